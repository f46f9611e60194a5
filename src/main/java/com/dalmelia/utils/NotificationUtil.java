/*
 * Posts and updates a single status-bar notification, using the NotificationManager fetched in the
 * constructor and an ID fixed for each instance. One of the two show methods must run before
 * changeProgressStatus or changeNotificationText, because both reuse the Notification object those
 * methods create. A progress update redraws the shared RemoteViews layout and re-notifies under
 * the same ID, so the system replaces the earlier entry instead of adding another.
 */
package com.dalmelia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.dalmelia.application.MyApplication;
import com.app.appstoreclient.R;

public class NotificationUtil {
    int notificationID;
    NotificationManager nm;
    Notification notification;
    Context mContext;
    int iconID;
    String titleStr;
    String contentStr;
    PendingIntent contentIntent;
    /**
     * Set once when the instance is created, so every notification it posts carries that same
     * timestamp.
     */
    long when = System.currentTimeMillis();
    public  static  final int  DOWNLOAD_FAIL = -1;
    public static  final  int DOWNLOAD_COMPLETE = -2;
    RemoteViews remoteView = null;

    public NotificationUtil(Context context, int notificationID) {
        mContext = context;
        this.notificationID = notificationID;
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void showCustomizeNotification(int icoId, String titleStr ) {
        this.titleStr = titleStr;
        notification = new Notification(R.drawable.app_log, titleStr, when);
        // Alerts only on the first post, so the repeated notify calls from progress updates stay
        // silent; auto-cancel removes the entry when it is tapped.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The layout is built once per instance, and each new Notification gets it.
        if (remoteView == null) {
            remoteView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_contentview);
            remoteView.setImageViewResource(R.id.iv_icon,icoId);
            remoteView.setTextViewText(com.dalmelia.apdemo.R.id.tv_title, titleStr);
            // The bar starts at 0 of a maximum of 100, matching the percent values
            // changeProgressStatus receives.
            remoteView.setProgressBar(R.id.pBar, 100, 0, false);
        }
        notification.contentView = remoteView;
        nm.notify(notificationID, notification);
    }

    public void changeProgressStatus(int  progress){
        // Stays null after showDefaultNotification, and then the existing notification is only
        // reposted unchanged.
        if (notification.contentView != null){
         if (progress == DOWNLOAD_FAIL){
                notification.contentView.setTextViewText(R.id.tv_progress,  mContext.getResources().getText(R.string.down_failure));
                MyApplication.update_version = false;
            }else if (progress==100){
                notification.contentView.setTextViewText(R.id.tv_progress, "OK");
                MyApplication.update_version = false;
            }else {
                notification.contentView.setTextViewText(R.id.tv_progress, ":" + progress + "%");
            }
            notification.contentView.setProgressBar(R.id.pBar, 100, progress, false);
        }
        nm.notify(notificationID, notification);
    }

    public void showDefaultNotification(int icoId, String titleStr, String content) {
        this.titleStr = titleStr;
        this.contentStr = content;
        this.iconID = icoId;
        notification = new Notification();
        notification.tickerText = this.titleStr;
        notification.icon = iconID;
        notification.flags = Notification.FLAG_INSISTENT;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // This assignment replaces the two flags set above, so the posted notification carries
        // only FLAG_ONLY_ALERT_ONCE.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        changeNotificationText(contentStr);
    }

    public void changeNotificationText(String text) {
        // Reposts the current Notification under this instance's ID, so the system updates the
        // existing entry in place.
        nm.notify(notificationID, notification);
    }

    public void removeNotification() {
        nm.cancel(notificationID);
    }
}
