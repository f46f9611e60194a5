/*
 * Shows the downloader's entries as list rows, split into a downloading list and a downloaded list
 * and optionally narrowed to one app type through each file's DatabaseHelper record. The filtered
 * entries live in the static MyApplication.mDownloadFileInfos, which initDownloadFileInfos
 * rebuilds and which getCount, getItem and getView all read, so updateShow must rebuild it before
 * notifying the view. Each row gets an icon, text fields, an install or open button, and a
 * swipe-out delete action; these handlers share the open sliding menu and touched position through
 * MyApplication statics. Status callbacks from FileDownloader rebuild the list, and progress
 * callbacks are limited to one rebuild per three seconds.
 */
package com.dalmelia.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.activity.DownloadActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.app.appstoreclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * Registered as a retryable download status listener, so the downloader drives refreshes through
 * the callbacks further down as well as through explicit updateShow calls.
 */
public class DownloadFileListAdapter extends BaseAdapter implements OnRetryableFileDownloadStatusListener, Contants {
    private static final String TAG = DownloadFileListAdapter.class.getSimpleName();
    private Context mActivity;

    /**
     * Compared against MODE_DOWNLOADING and MODE_DOWNLOADED in the filter, the count, the sort and
     * the install button handler.
     */
    private int mode;
    /**
     * Values for mode: initDownloadFileInfos keeps entries with status 5 for MODE_DOWNLOADED and
     * every other entry for MODE_DOWNLOADING.
     */
    public static int MODE_DOWNLOADING = 0;
    public static int MODE_DOWNLOADED = 1;
    /**
     * Unless it equals APP_TYPE_ALL, only entries whose ApkStatus design equals this string are
     * kept, and entries with no database record are dropped.
     */
    private String appType;
    private DownloadActivity mdDownloadActivity;

    private TypeToStringUtils typeToStringUtils;
    /**
     * Built once and reused: shown when a delete is confirmed and dismissed in both the success
     * and the failure delete callback.
     */
    private ProgressDialog pd;
    private ImageLoader imageLoader;
    /**
     * Icon display options that getView passes to imageLoader for every row.
     */
    DisplayImageOptions options1;
    ImageLoader mImageLoader;
    private ApkStatus appstatus;
    private Toast mToast;
    private boolean isScan;
    private DatabaseHelper db;
    private ScanUtils mScanUtils;
    private File[] files;
    /**
     * Holds the time of the last progress-driven refresh, not of a click; starting at 0 lets the
     * first downloading callback refresh at once.
     */
    private long lastClickTime = 0;
    /**
     * Least gap in milliseconds between two refreshes triggered by
     * onFileDownloadStatusDownloading.
     */
    public static final int MIN_CLICK_DELAY_TIME = 3000;
    /**
     * The mode, appType and isScan values are fixed for the adapter's life; only the shared entry
     * list changes afterwards.
     */
    public DownloadFileListAdapter(Context activity, int mode, String appType, DownloadActivity downloadActivity, boolean isScan) {
        mActivity = activity;
        this.mode = mode;
        this.appType = appType;
        this.mdDownloadActivity = downloadActivity;
        this.isScan = isScan;
        typeToStringUtils = new TypeToStringUtils(mActivity);
        pd = new ProgressDialog(mActivity);
        pd.setMessage(mActivity.getResources().getString(R.string.refreshing));
        pd.setCanceledOnTouchOutside(false);
        imageLoader = ImageLoader.getInstance();
        // The same waitnet drawable is shown while loading, for an empty URI and on failure;
        // images are cached in memory and on disk and decoded as RGB_565.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.waitnet) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.waitnet) // resource or
                // drawable
                .showImageOnFail(R.drawable.waitnet) // resource or
                // drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        db = MyApplication.db;
        // Filtering here means the shared list already matches this adapter's mode and type before
        // the list view first asks for a count.
        initDownloadFileInfos();
        mScanUtils = new ScanUtils(mActivity);
    }

    /**
     * Replaces the shared static list with a new list holding only this adapter's entries, so any
     * other adapter that uses MyApplication.mDownloadFileInfos sees the same filtered data.
     */
    private void initDownloadFileInfos() {
        // clear() empties the old list object itself, so anyone still holding that reference sees
        // it empty before the reassignment below.
        MyApplication.mDownloadFileInfos.clear();
        MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
        List<DownloadFileInfo> downloadFileInfos = new ArrayList<>();

        // The type filter needs a database record per file name; in the APP_TYPE_ALL branch only
        // the status test decides.
        if (!appType.equals(APP_TYPE_ALL)) {
            for (int i = 0; i < MyApplication.mDownloadFileInfos.size(); i++) {
                DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos.get(i);
                String apkName = downloadFileInfo.getFileName();
                // Looked up by file name; a null result keeps the entry out of a type-filtered
                // list even when its status matches.
                ApkStatus apkStatus = DatabaseHelper.query(apkName);
                // the downloaded mode keeps the finished files (status 5), the downloading mode the others
                if (mode == MODE_DOWNLOADED ? downloadFileInfo.getStatus() == 5 : downloadFileInfo.getStatus() != 5) {
                    if (apkStatus != null && appType.equals(apkStatus.getDesign())) {
                        downloadFileInfos.add(downloadFileInfo);
                    }
                }
            }
        } else {
            for (int i = 0; i < MyApplication.mDownloadFileInfos.size(); i++) {
                DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos.get(i);
                String apkName = downloadFileInfo.getFileName();
                ApkStatus apkStatus = DatabaseHelper.query(apkName);
                if (mode == MODE_DOWNLOADED ? downloadFileInfo.getStatus() == 5 : downloadFileInfo.getStatus() != 5) {
                    downloadFileInfos.add(downloadFileInfo);
                }
            }
        }
        // From here on the shared list holds only entries that match the mode and, when set, the
        // type.
        MyApplication.mDownloadFileInfos = downloadFileInfos;
    }

    /**
     * Sorts in place and only in downloading mode: the comparator puts lhs after rhs whenever lhs
     * has status 5 and before it otherwise; in other modes the list comes back untouched.
     */
    private List<DownloadFileInfo> SortDownloadFileInfos(List<DownloadFileInfo> downloadFileInfos) {
        if (mode == MODE_DOWNLOADING) {
            Collections.sort(downloadFileInfos, new Comparator<DownloadFileInfo>() {
                @Override
                public int compare(DownloadFileInfo lhs, DownloadFileInfo rhs) {
                    return (lhs.getStatus() == 5 ? 1 : -1);
                }
            });
        }
        return downloadFileInfos;
    }

    /**
     * Counts matching entries, and getCount returns the result. Example in downloaded mode:
     * statuses 5, 5, 2 give 2. In downloading mode with APP_TYPE_ALL, the same list gives 1.
     */
    private int getDownloadedFileNum(List<DownloadFileInfo> downloadFileInfos) {
        int downloadedFileNum = 0;
        if (mode == MODE_DOWNLOADING) {
            if (!appType.equals(APP_TYPE_ALL)) {
                // This branch reads index i of both the argument and the shared list; getCount
                // passes the shared list itself, so both are the same entry there.
                for (int i = 0; i < MyApplication.mDownloadFileInfos.size(); i++) {
                    if (downloadFileInfos.get(i).getStatus() != 5) {
                        DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos.get(i);
                        String apkName = downloadFileInfo.getFileName();
                        // The database is queried again for each row, so a record deleted since
                        // the last rebuild lowers the count.
                        ApkStatus apkStatus = DatabaseHelper.query(apkName);
                        if (apkStatus != null && appType.equals(apkStatus.getDesign())) {
                            downloadedFileNum++;
                        }
                    }
                }
            } else {
                for (int i = 0; i < downloadFileInfos.size(); i++) {
                    if (downloadFileInfos.get(i).getStatus() != 5) {
                        downloadedFileNum++;
                    }
                }
            }
        } else if (mode == MODE_DOWNLOADED) {
            for (int i = 0; i < downloadFileInfos.size(); i++) {
                if (downloadFileInfos.get(i).getStatus() == 5) {
                    downloadedFileNum++;
                }
            }
        }
        return downloadedFileNum;
    }

    //更新列表显示
    public void updateShow() {
        initDownloadFileInfos();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts matching entries instead of using size(); because the list was already filtered,
        // this stays at or below its size, which keeps getItem's positions in range.
        return getDownloadedFileNum(MyApplication.mDownloadFileInfos);
    }

    @Override
    public DownloadFileInfo getItem(int position) {
        return MyApplication.mDownloadFileInfos.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Returns the entry at this position in the filtered shared list, so positions follow the
        // order of the last rebuild.
        final DownloadFileInfo downloadFileInfo = getItem(position);
        String types = "";
        String version = "";
        String appname = "";
        String packagename = "";
        String uuid = "";
        // A null entry gets an empty placeholder view with no listeners.
        if (downloadFileInfo == null) {
            return new View(parent.getContext());
        }
        String url = downloadFileInfo.getUrl();
        // A fresh row is inflated on every call and convertView is never reused, so every listener
        // and label below is set up from scratch.
        convertView = View.inflate(parent.getContext(), R.layout.item_download, null);

        final SlidingMenu sm_item = (SlidingMenu) convertView.findViewById(R.id.sm_item);
        LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
        LinearLayout ll_dele = (LinearLayout) convertView.findViewById(R.id.ll_dele);
        TextView tv_del = (TextView) convertView.findViewById(R.id.tv_del);
        ImageView iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
        TextView tv_apkname = (TextView) convertView.findViewById(R.id.tv_apkname);
        TextView tv_types = (TextView) convertView.findViewById(R.id.tv_types);
        TextView tv_vcode = (TextView) convertView.findViewById(R.id.tv_vcode);
        TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
        final TextView tv_install = (TextView) convertView.findViewById(R.id.tv_install);

        LinearLayout ll_robot_version = (LinearLayout) convertView.findViewById(R.id.ll_robot_version);
        TextView tv_robot_version = (TextView) convertView.findViewById(R.id.tv_robot_version);
        TextView tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
        RelativeLayout rl_install = (RelativeLayout) convertView.findViewById(R.id.rl_install);
        ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.pb_down);
        TextView tv_cancel_list = (TextView) convertView.findViewById(R.id.tv_cancel);
        TextView down_num = (TextView) convertView.findViewById(R.id.down_num);
        tv_update_time.setVisibility(View.GONE);
        // Clears the remembered position and the scroll flag once the row at that position is
        // built again.
        if ((MyApplication.postion_now == position) && MyApplication.isscrollok) {
            MyApplication.postion_now = -1;
            MyApplication.isscrollok = false;
        }

        String apkName = downloadFileInfo.getFileName();
        // With no database record the name, type, version and package stay empty and the icon is
        // not requested.
        ApkStatus apkStatus = DatabaseHelper.query(apkName);
        if (apkStatus != null) {
            // The icon URL is the IMGURL_ICON prefix followed by the stored icon value.
            String imgUrl = IMGURL_ICON + apkStatus.getIcon();
            imageLoader.displayImage(imgUrl, iv_app_icon, options1);

            String type = apkStatus.getType();
            types = new TypeToStringUtils(mActivity).getTypeStr(type);
            tv_types.setText(types);
            version = apkStatus.getVersion();
            tv_vcode.setText(version);
            appname = apkStatus.getAppName();
            tv_apkname.setText(appname);
            packagename = apkStatus.getPackageName();
            uuid = apkStatus.getUuid();
        }
        // The robot version row appears only in scan mode, and only when MyUtils returns a
        // non-empty version for this app name.
        if (!isScan) {
            ll_robot_version.setVisibility(View.GONE);
        } else {
            String fileVersion = MyUtils.getInstance().getRobotFileVersion(appname);
            if (!fileVersion.isEmpty()) {
                ll_robot_version.setVisibility(View.VISIBLE);
                tv_robot_version.setText(fileVersion);
            } else {
                ll_robot_version.setVisibility(View.GONE);
            }
        }
        // Converts bytes to megabytes and keeps two decimals: 1,234,567 bytes gives 1.1774, times
        // 100 rounds to 118, and 118 / 100 shows as "1.18M".
        double fileSize = (downloadFileInfo.getFileSizeLong() / (float) 1024) / (float) 1024;
        tv_size.setText(String.valueOf(Math.round(fileSize * 100) / 100f) + "M");

        // For each shared entry with the same file name, the row's views are passed to setDownTxt
        // along with this row's own entry.
        if (MyApplication.mDownloadFileInfos != null && MyApplication.mDownloadFileInfos.size() > 0) {
            for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
                DownloadFileInfo downloadFileInfo1 = MyApplication.mDownloadFileInfos.get(j);
                if (downloadFileInfo1.getFileName().equals(apkName)) {
                    new TypeToStringUtils(mActivity).setDownTxt(downloadFileInfo, tv_install, down_num,
                            apkName, packagename, version, pb, rl_install);
                }
            }
        }
        // Runs after setDownTxt so it can replace the button label with the open string. Design
        // "1" tests isfileInstalled; any other design needs the package installed and isneedupdate
        // to return false.
        if (apkStatus != null && MyUtils.getInstance().apkisdown(apkName)) {
            String design = apkStatus.getDesign();
            if ("1".equals(design)) {
                if (MyUtils.getInstance().isfileInstalled(appname, apkName, mActivity)) {
                    tv_install.setText(mActivity.getString(R.string.open));
                }

            } else {
                if (apkisinstall(apkName)) {
                    if (!MyUtils.getInstance().isneedupdate(mActivity, apkName)) {
                        tv_install.setText(mActivity.getString(R.string.open));
                    }
                }
            }
        }

        // Final copies so the anonymous handlers below can capture them.
        final ApkStatus finalapkStatus = apkStatus;
        final String finalapkName = apkName;
        tv_install.setOnClickListener(new NodoubleClickListener() {

            @Override
            public void NodoubleClickListener(View v) {
                // Every button press closes this row's sliding menu and clears the shared
                // open-menu state before acting.
                sm_item.clear();
                MyApplication.postion_now = -1;
                MyApplication.slidingMenu = null;
                if (mode == MODE_DOWNLOADED) {
                    if (finalapkStatus != null && "1".equals(finalapkStatus.getDesign())) {

                        // The label set in getView acts as the state here: only a row labelled
                        // with the open string shows the dialog.
                        if (tv_install.getText().toString().equals(mActivity.getString(R.string.open))) {
                            LayoutInflater inflater = (LayoutInflater) mActivity
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setView(viewdialog);
                            builder.create();
                            final AlertDialog dialog = builder.show();
                            // The size is set through the window attributes after show(), from the
                            // y910 and y480 dimension resources.
                            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = mActivity.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
                            params.height = mActivity.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
                            dialog.getWindow().setAttributes(params);
                            TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
                            tv_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            if (finalapkStatus != null) {
                                String appname = finalapkStatus.getVersion();
                                String type = finalapkStatus.getType();
                                String use_model = finalapkStatus.getUse_model();
                            }
                        }
                    }
                } else if (mode == MODE_DOWNLOADING) {
                    // In downloading mode the button starts the download again by URL; the status
                    // callbacks then refresh the list.
                    FileDownloader.start(downloadFileInfo.getUrl());
                }
            }

        });
        // Tapping the row body only closes an open sliding menu; it does not start or open
        // anything.
        ll_item.setOnClickListener(new NodoubleClickListener() {

            @Override
            public void NodoubleClickListener(View v) {
                sm_item.clear();
                MyApplication.postion_now = -1;
                MyApplication.slidingMenu = null;
            }

        });
        ll_dele.setOnClickListener(new NodoubleClickListener() {

            @Override
            public void NodoubleClickListener(View v) {
                // Resets the shared scroll value and menu state before the confirmation dialog
                // opens.
                MyApplication.Sckoll = 0;
                sm_item.clear();
                MyApplication.postion_now = -1;
                MyApplication.slidingMenu = null;
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewdialog = inflater.inflate(R.layout.dialog_double, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setView(viewdialog);
                builder.create();
                final AlertDialog dialog = builder.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = mActivity.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
                params.height = mActivity.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

                TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
                TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
                TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
                tv_message.setText(mActivity.getResources().getString(R.string.download_action_del_dialog_title));
                tv_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The progress dialog stays up until one of the delete callbacks dismisses
                        // it.
                        pd.show();
                        FileDownloader.delete(downloadFileInfo.getUrl(), true, new OnDeleteDownloadFileListener() {
                            @Override
                            public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
                                // Rebuilds the list first, then removes the database record for
                                // the deleted file and sets MyApplication.refreshdata.
                                updateShow();
                                DatabaseHelper.delete(downloadFileInfo.getFileName());
                                ToastUtils.showToast(mActivity, "删除成功");
                                MyApplication.refreshdata = true;
                                pd.dismiss();
                            }

                            @Override
                            public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {

                            }

                            @Override
                            public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
                                // On failure only a toast is shown; the list and the database
                                // record stay as they were.
                                ToastUtils.showToast(mActivity, "删除失败");
                                pd.dismiss();
                            }
                        });
                    }
                });

                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        });
        // On ACTION_DOWN with a menu open, touching the remembered row sets the position to -1 and
        // any other row records its own position; the menu is then closed. With no menu open the
        // position is simply recorded.
        ll_item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        SlidingMenu sm = MyApplication.slidingMenu;
                        if (sm != null) {
                            if (position == MyApplication.postion_now)
                                MyApplication.postion_now = -1;
                            else
                                MyApplication.postion_now = position;
                            sm.clear();
                            MyApplication.slidingMenu = null;
                            MyApplication.Sckoll = 0;
                        } else
                            MyApplication.postion_now = position;
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listeners on the same
                // view still fire.
                return false;
            }
        });
        return convertView;
    }

    /**
     * Adds the entry only if it is non-null, not already contained and its URL matches no listed
     * entry; returns true only when it was added.
     */
    public boolean addNewDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
        boolean result = false;
        if (null != downloadFileInfo && !MyApplication.mDownloadFileInfos.contains(downloadFileInfo)) {
            boolean isFind = false;
            for (DownloadFileInfo info : MyApplication.mDownloadFileInfos) {
                // Also catches a different object for the same download, so one URL never shows
                // twice.
                if (null != info && info.getUrl().equals(downloadFileInfo.getUrl())) {
                    isFind = true;
                    break;
                }
            }
            if (isFind) {
                return result;
            }
            MyApplication.mDownloadFileInfos.add(downloadFileInfo);
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        // A new entry is appended and the view refreshed; when it is already listed or null-free
        // but a duplicate by URL, the whole list is rebuilt instead.
        if (null != downloadFileInfo) {
            if (addNewDownloadFileInfo(downloadFileInfo)) {
                notifyDataSetChanged();
            } else {
                updateShow();
            }
        }
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        // Throttle example: a refresh at t = 10,000 ms stores that time; a callback at 12,000 is
        // skipped and one at 13,001 refreshes, because the gap must exceed 3,000.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            updateShow();
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        // Sets the shared isupdateInfo flag; the rebuild then applies the status filter again, so
        // a finished entry leaves the downloading list and can enter the downloaded one.
        MyApplication.isupdateInfo = true;
        updateShow();
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {

    }

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {

    }

    //检测是否已经安装
    public boolean apkisinstall(String apkNamess) {
        boolean isinstall = false;
        if (apkNamess != null && apkNamess.length() > 0) {
            ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
            if (apkStatus != null) {
                String headPackage = apkStatus.getPackageName();
                isinstall = isAppInstalled(headPackage);
            }
        }
        return isinstall;
    }

    /**
     * getPackageInfo throws for a package that is not installed; any exception here is logged and
     * counted as not installed. The package manager comes from the DownloadActivity, not from
     * mActivity.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = mdDownloadActivity.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            Log.i("error", "DownloadFileListAdapter_787");
            installed = false;
        }
        return installed;
    }
}
