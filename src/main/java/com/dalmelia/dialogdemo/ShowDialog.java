/*
 * Self-update for the store app. loadVersion asks the update server on a background thread whether
 * a newer build exists; if the reply has code "1" and a file name, download saves that file as
 * skillstore.apk under FILE_DOWNLOAD_PATH while a notification shows progress. Notification
 * changes and the final success or failure callback are posted to the main thread, and they reach
 * the Context only if it implements UpdateBrainDCallback. MyApplication.update_version is set once
 * a download starts and cleared on failure or cancel; cancelDownNotification sets a flag that the
 * download loop checks between reads.
 */
package com.dalmelia.dialogdemo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.NotificationUtil;
import com.app.appstoreclient.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 商店应用自身的升级：向服务器查询本应用有无新版本，有则下载为 skillstore.apk（通知栏显示进度），
 * 下载完成后告诉实现了 UpdateBrainDCallback 的页面
 */
public class ShowDialog implements Contants {

    /**
     * A fixed id, so every progress change updates the same notification.
     */
    private static final int NOTIFICATION_ID = 0x5301;
    /**
     * Created lazily; getDialog is synchronized so two threads cannot create two instances.
     */
    private static ShowDialog dialog;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * volatile so a cancel set on the caller's thread is seen by the download thread.
     */
    private volatile boolean cancelled;
    /**
     * Assigned by download on the worker thread and read by posted main-thread tasks and by
     * cancelDownNotification; it stays null until a download starts.
     */
    private NotificationUtil notification;

    public static synchronized ShowDialog getDialog() {
        if (dialog == null) {
            dialog = new ShowDialog();
        }
        return dialog;
    }

    /** 查询并下载本应用的新版本 */
    public void loadVersion(final Context context) {
        // Clears any earlier cancel so that this check can download again.
        cancelled = false;
        final String version = GetApkVersion.getAppVersionCodeorName(context, 0);
        final String url = UPDATE_STOREAPK_URL + "?package_name=" + context.getPackageName() + "&version=" + version;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    JSONObject reply;
                    try (InputStream in = connection.getInputStream()) {
                        reply = new JSONObject(new String(readAll(in), "UTF-8"));
                    }
                    // Only code "1" with a non-empty appfilename starts a download; any other
                    // reply ends with no callback at all.
                    if ("1".equals(reply.optString("code")) && !reply.optString("appfilename").isEmpty()) {
                        download(context, UPDATE_APK_URL + reply.optString("appfilename"));
                    }
                } catch (Exception e) {
                    // Network, JSON and download errors all end here, and the exception text
                    // becomes the failure reason.
                    fail(context, e.toString());
                }
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void download(final Context context, String url) throws Exception {
        // Set before the notification and download begin; only fail and cancelDownNotification
        // reset it.
        MyApplication.update_version = true;
        notification = new NotificationUtil(context, NOTIFICATION_ID);
        // The notification is only ever changed on the main thread, so every change is posted
        // there.
        main.post(new Runnable() {
            @Override
            public void run() {
                notification.showCustomizeNotification(R.drawable.app_log, context.getString(R.string.app_name));
            }
        });
        File dir = new File(FILE_DOWNLOAD_PATH);
        // The mkdirs result is not checked; if the folder cannot be made, FileOutputStream throws
        // and the error reaches fail.
        dir.mkdirs();
        final File apk = new File(dir, "skillstore.apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The length is -1 when the server sends none, and progress then stays at 0 until the
        // final 100.
        long total = connection.getContentLengthLong();
        long done = 0;
        int shown = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                // Checked after each read; on cancel the partial file is deleted and no callback
                // is sent.
                if (cancelled) {
                    apk.delete();
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // Shows a change only when it is at least 5 points above the last one shown and
                // below 100: with total 1000, 3 is skipped, 5 is shown, and the next shown value
                // is at least 10.
                if (progress >= shown + 5 && progress < 100) {
                    shown = progress;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            notification.changeProgressStatus(progress);
                        }
                    });
                }
            }
        }
        // Posted after the streams are closed, so the file is fully written when onSuccessCallback
        // receives its absolute path.
        main.post(new Runnable() {
            @Override
            public void run() {
                notification.changeProgressStatus(100);
                if (context instanceof UpdateBrainDCallback) {
                    ((UpdateBrainDCallback) context).onSuccessCallback(apk.getAbsolutePath());
                }
            }
        });
    }

    private void fail(final Context context, final String reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                MyApplication.update_version = false;
                // notification is still null when the failure happened before any download, such
                // as during the version query.
                if (notification != null) {
                    notification.changeProgressStatus(NotificationUtil.DOWNLOAD_FAIL);
                }
                if (context instanceof UpdateBrainDCallback) {
                    ((UpdateBrainDCallback) context).onFailCallback(reason);
                }
            }
        });
    }

    /** 取消正在下载的新版本及其通知 */
    public void cancelDownNotification() {
        // The download loop stops at its next read, but the update mark and the notification are
        // cleared right away.
        cancelled = true;
        MyApplication.update_version = false;
        if (notification != null) {
            notification.removeNotification();
        }
    }
}
