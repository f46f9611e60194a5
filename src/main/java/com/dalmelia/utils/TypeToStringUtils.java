/*
 * Maps server-side type values to display text and keeps an app's download button in step with the
 * downloader and the local database. setDownTxt reads a FileDownloader entry's status, then
 * updates the button, progress bar and install layout, and for several statuses records a status
 * string through DatabaseHelper. On completion it also caches the button text in
 * MyApplication.statusMaps and calls deleteOldVersion. noDownFile handles apps that have no
 * downloader entry, reusing that cached text or the package's older database records. Most
 * methods, including the static updateDownTimes, read the static context, so a constructor taking
 * a Context must have run first.
 */
package com.dalmelia.utils;

import com.dalmelia.apdemo.util.Parse;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.UpdateDownTimes;
import com.app.appstoreclient.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * Implementing Contants lets the type constants and APKURL be used unqualified.
 */
public class TypeToStringUtils implements  Contants {
    /**
     * Static and shared by every instance; all methods use whichever Context was last passed to
     * the one-argument constructor.
     */
    public static Context context;

    public TypeToStringUtils(Context context) {
        TypeToStringUtils.context = context;
    }

    /**
     * Leaves context untouched, so methods that use it work only after some earlier instance was
     * built with a Context.
     */
    public TypeToStringUtils() {
    }

    /**
     * 将后台返回的类型 转换成中文显示方式
     *
     * @param str 后台返回的类型
     * @return 返回类型
     */
    public String getTypeStr(String str) {
        // A value matching none of the seven type constants returns this empty string; a null str
        // throws at the first equals.
        String Typestr = "";
        if (str.equals(TYPE_TY)) {
            Typestr = context.getResources()
                    .getString(R.string.tongyong);
        } else if (str.equals(TYPE_C)) {
            Typestr = context.getResources().getString(R.string.ke);
        } else if (str.equals(TYPE_M)) {
            Typestr = context.getResources().getString(
                    R.string.aokeliusi);
        } else if (str.equals(TYPE_H)) {
            Typestr = context.getResources().getString(
                    R.string.zhumulangma);
        } else if (str.equals(TYPE_F)) {
            Typestr = context.getResources().getString(
                    R.string.hongwan);
        } else if (str.equals(TYPE_S)) {
            Typestr = context.getResources().getString(
                    R.string.boya);
        } else if (str.equals(TYPE_AF)) {
            Typestr = context.getResources().getString(R.string.ya);
        }
        return Typestr;
    }

    /*
     * 设置下载状态 参数downloadFileInfo 文件下载信息
     * detail_download 下载状态按钮, down_num 下载进度 u 文件下载地址
     */
    public String setDownTxt(DownloadFileInfo downloadFileInfo, TextView detail_download, TextView down_num, String u, String packagename, String newversion, ProgressBar pb, RelativeLayout rl_install) {
        // Cases 4 and 5 and unlisted statuses leave this empty; every other handled status returns
        // the same text it puts on the button.
        String statusstr = "";
        String urlapkName = u;
        // With no downloader entry, nothing on screen changes and the result is empty.
        if (downloadFileInfo != null) { //开始同步信息数据库
            String file = downloadFileInfo.getFileName();
            String filenames = "";
            if (u.length() > 0) {
                // A path such as a/b/c/app.apk splits into four parts, so the file name becomes
                // app.apk; a URL made of scheme, the empty segment after the double slash, host
                // and file name also gives four parts, while any other part count keeps the whole
                // string.
                String[] apkNames = u.split("/");
                if (apkNames.length == 4) {
                    filenames = apkNames[3];
                } else {
                    filenames = u;
                }
            }
            // When a database record exists for the package, its stored apk name can replace the
            // name derived from the URL as the file this button tracks.
            ApkStatus apkStatus1 = DatabaseHelper.querypackagename(packagename);
            if (apkStatus1 != null && apkStatus1.getApkName() != u) {
                filenames = apkStatus1.getApkName();
            }

            // The status is applied only when the downloader's file name equals the chosen name; a
            // mismatch returns an empty string and changes nothing.
            if (file.equals(filenames)) {
                switch (downloadFileInfo.getStatus()) {
                    case 0:
                        // 下载状态未知
                        LogMgr.e("下载：DOWNLOAD_STATUS_UNKNOWN");
                        // Restarts the task from the untrimmed u argument prefixed with APKURL.
                        FileDownloader.start(APKURL + urlapkName);
                        detail_download.setText(context.getString(R.string.down_connecting));
                        detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        statusstr = context.getString(R.string.down_connecting);
                        break;
                    case 1:
                        // 等待下载
                        if (rl_install != null) {
                            rl_install.setVisibility(View.GONE);
                        }
                        detail_download.setVisibility(View.VISIBLE);
                        detail_download.setText(context.getString(R.string.down_wait));
                        detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        // Each branch that writes the database keys the row by the downloader's
                        // file name: waiting stores "4", paused "5", failed "3" and completed "2".
                        DatabaseHelper.updateStatus(file, "4");
                        statusstr = context.getString(R.string.down_wait);
                        break;
                    case 2:
                        if (rl_install != null) {
                            rl_install.setVisibility(View.GONE);
                        }
                        detail_download.setVisibility(View.VISIBLE);
                        detail_download.setText(context.getString(R.string.down_connecting));
                        detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        statusstr = context.getString(R.string.down_connecting);
                        break;
                    case 3:
                        // 下载状态连接中
                        detail_download.setText(context.getString(R.string.down_connecting));
                        detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        statusstr = context.getString(R.string.down_connecting);
                        break;
                    case 4:
                        // 下载状态下载中
                        long totalSize = downloadFileInfo.getFileSizeLong();
                        long downedSize = downloadFileInfo.getDownloadedSizeLong();
                        // Integer percent, for example 512 of 2048 bytes gives 25; 0 while the size
                        // is unknown. This branch leaves statusstr empty.
                        int percentage = totalSize > 0 ? (int) (downedSize * 100 / totalSize) : 0;
                        // With an install layout present, the percentage goes to the progress bar
                        // and down_num while the button is hidden; without one, the button itself
                        // shows the percentage.
                        if (rl_install != null) {
                            rl_install.setVisibility(View.VISIBLE);
                            detail_download.setText("...");
                            detail_download.setVisibility(View.GONE);
                            pb.setProgress(percentage);
                            down_num.setText(percentage + "%");
                        } else {
                            detail_download.setText(percentage + "%");
                        }
                        break;
                    case 6:
                        // 下载状态暂停中
                        if (rl_install != null) {
                            rl_install.setVisibility(View.GONE);
                        }
                        detail_download.setVisibility(View.VISIBLE);
                        detail_download.setText(context.getString(R.string.down_pause));
                        detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        DatabaseHelper.updateStatus(file, "5");
                        statusstr = context.getString(R.string.down_pause);
                        break;
                    case 7:
                        // 下载状态错误
                        if (rl_install != null) {
                            rl_install.setVisibility(View.GONE);
                        }
                        detail_download.setVisibility(View.VISIBLE);
                        detail_download.setText(context.getString(R.string.down_fail));
                        detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        DatabaseHelper.updateStatus(file, "3");
                        statusstr = context.getString(R.string.down_fail);
                        break;
                    case 5:
                        // 下载状态已完成
                        if (rl_install != null) {
                            rl_install.setVisibility(View.GONE);
                        }
                        detail_download.setVisibility(View.VISIBLE);
                        // With no record for the package the button falls back to the download
                        // label; otherwise the label depends on whether the app is installed.
                        ApkStatus apkStatus = DatabaseHelper.querypackagename(packagename);
                        if (apkStatus != null) {
                            String appName = apkStatus.getAppName();
                            String design = apkStatus.getDesign();
                            // Design "1" is checked by app name and URL through isfileInstalled;
                            // any other design asks AppIntent whether the APK is installed and
                            // MyUtils whether an update is needed, and the button shows open only
                            // when the app is installed and no update is needed.
                            if (design.equals("1")) {
                                boolean isinstall = MyUtils.getInstance().isfileInstalled(appName, u,context);
                                if (isinstall) {//已安装
                                    detail_download.setText(context.getString(R.string.open));
                                    detail_download.setTextColor(context.getResources().getColor(R.color.open));
                                } else {
                                    detail_download.setText(context.getString(R.string.down_success));
                                    detail_download.setTextColor(context.getResources().getColor(R.color.install));
                                }
                            } else {
                                AppIntent appIntent = new AppIntent(context,detail_download,design,appName,u);
                                boolean isinstall = AppIntent.apkisinstall(context,u);
                                if (isinstall) {
                                    boolean canupdate = MyUtils.getInstance().isneedupdate(context,u);
                                    if (!canupdate) {//不需要更新
                                        detail_download.setText(context.getString(R.string.open));
                                        detail_download.setTextColor(context.getResources().getColor(R.color.open));
                                    } else {//已有旧版本安装。需要安装最新版本
                                        detail_download.setText(context.getString(R.string.down_success));
                                        detail_download.setTextColor(context.getResources().getColor(R.color.install));
                                    }
                                } else {
                                    detail_download.setText(context.getString(R.string.down_success));
                                    detail_download.setTextColor(context.getResources().getColor(R.color.install));
                                }
                            }
                            // Caches the final button text under the app name; noDownFile reads
                            // this map back using its apptitle argument to restore the label once
                            // the downloader entry is gone.
                            MyApplication.statusMaps.put(appName, detail_download.getText().toString());
                            AppIntent appIntent = new AppIntent(context, detail_download, design, appName, u);
                            // Passes the package and new version on to an AppIntent that holds the
                            // same button view.
                            appIntent.downText(packagename, newversion);
                        } else {
                            detail_download.setText(context.getString(R.string.download));
                            detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        }
                        //完成过后更新提示数据库为安装状态
                        DatabaseHelper.updateStatus(file, "2");
                        //删除之前下载的文件
                        deleteOldVersion(file, packagename);
                        // After completion, other files stored for this package are deleted,
                        // keeping only this file.
                        break;
                    // Cases 8 and 9 set the button and return its text without touching the
                    // database.
                    case 8:
                        detail_download.setText(context.getString(R.string.open));
                        detail_download.setTextColor(context.getResources().getColor(R.color.open));
                        statusstr = context.getString(R.string.open);
                        break;
                    case 9:
                        detail_download.setText(context.getString(R.string.down_connecting));
                        detail_download.setTextColor(context.getResources().getColor(R.color.blues));
                        statusstr = context.getString(R.string.down_connecting);
                        break;
                    default:
                        break;
                }
            }
        }
        return statusstr;
    }

    /*
     * 没有下载文件
     * detail_download 下载状态按钮 u 下载的应用url ， packagename 包名, newversion 版本,rl_install 分享布局,apptitle 应用名称
     */
    public void noDownFile(TextView detail_download, String u, String packagename, String newversion,RelativeLayout rl_install, String apptitle) {
        // Trims u to its last segment when it splits into exactly four parts, the same rule
        // setDownTxt uses, so the database lookups run by file name.
        if(u.length()>0){
            String[] apkNames = u.split("/");
            if (apkNames.length == 4) {
                u = apkNames[3];
            }
        }
        // A database row for this file name takes this branch: the button is shown, and the label
        // cached by setDownTxt is restored when one exists.
        ApkStatus apk = DatabaseHelper.query(u);
        if (apk != null) {
            if (rl_install != null) {
                rl_install.setVisibility(View.GONE);
            }
            detail_download.setVisibility(View.VISIBLE);
            Map<String,String> statusMap = MyApplication.statusMaps;
            if(statusMap != null && statusMap.size()>0){
                // Looks up the text cached under the app title; an empty result leaves the button
                // text as it was.
                String appstatus = Parse.getInstance().isNull(statusMap.get(apptitle));
                if(appstatus.length()>0){
                    detail_download.setText(appstatus);
                    // Only the exact open label gets the open colour; every other cached text gets
                    // the install colour.
                    if(appstatus.equals(context.getString(R.string.open))){
                        detail_download.setTextColor(context.getResources().getColor(R.color.open));
                    }else{
                        detail_download.setTextColor(context.getResources().getColor(R.color.install));
                    }
                }
            }
        } else {//查询列表看此应用是否已下载
            if(u.length()>0){
                String[] apkNames = u.split("/");
                if (apkNames.length == 4) {
                    u = apkNames[3];
                }
            }
            // Without a row for the current file, the package's other stored files decide the
            // label.
            List<String> fileNames = DatabaseHelper.queryFileName(packagename);
            String designs = "";
            String newversions = "";
            if (fileNames != null && fileNames.size() > 0) {
                // Each non-matching file overwrites designs and newversions, so the last one in
                // the list wins; with a.apk and then b.apk stored besides u, b.apk's values are
                // kept.
                for (int i = 0; i < fileNames.size(); i++) {
                    String fileName = fileNames.get(i);
                    if(!fileName.equals(u)) {
                        ApkStatus apkStatus = DatabaseHelper.query(fileName);
                            designs = apkStatus.getDesign();
                            newversions = apkStatus.getVersion();
                    }
                    }
            }
            // A non-empty version means an earlier version of the package was stored, so the
            // button goes to an AppIntent built with that record's design.
            if(newversions != null && newversions.length()>0){
                //有下载过老版本
                AppIntent appIntent = new AppIntent(context, detail_download, designs, apptitle, u);
                appIntent.downText(packagename, newversion);
            }else{
                //没有下载过老版本
                LogMgr.d("下载状态获取"+apptitle+",没有老版本");
                if (rl_install != null) {
                    rl_install.setVisibility(View.GONE);
                }
                detail_download.setVisibility(View.VISIBLE);
                // Otherwise the app counts as never downloaded: the install layout is hidden and
                // the plain download label is shown.
                detail_download.setText(context.getString(R.string.download_txt));
                detail_download.setTextColor(context.getResources().getColor(R.color.blues));
            }


        }

    }


    /*
     * 删除老版本文件
     */
    public void deleteOldVersion(String u, String packagename) {
        // Removes every file stored for the package except u, which setDownTxt passes as the file
        // that has just completed.
        List<String> fileNames = DatabaseHelper.queryFileName(packagename);
        if (fileNames != null && fileNames.size() > 0) {
            for (int i = 0; i < fileNames.size(); i++) {
                // Declared final so the anonymous listener below can still use this name after the
                // loop moves on.
                final String fileName = fileNames.get(i);
                if (!fileName.equals(u)) {
                    ApkStatus oldStatus = DatabaseHelper.query(fileName);
                    // The downloader entry is addressed by APKURL plus the stored filename, or by
                    // the list's file name when no row exists; the outcome arrives through the
                    // listener.
                    FileDownloader.delete(APKURL + (oldStatus != null ? oldStatus.getFilename() : fileName), true, new OnDeleteDownloadFileListener() {
                        @Override
                        public void onDeleteDownloadFilePrepared(DownloadFileInfo needDelFileInfo) {

                        }

                        @Override
                        public void onDeleteDownloadFileSuccess(DownloadFileInfo needDelFileInfo) {
                            // The database row is removed only after the downloader reports
                            // success, and the local APK under FILE_DOWNLOAD_PATH is deleted only
                            // when that removal affected at least one row; a failed delete leaves
                            // both in place.
                            int size = DatabaseHelper.delete(fileName);
                            if (size > 0) {
                                File apk = new File(Contants.FILE_DOWNLOAD_PATH + "/" + fileName);
                                apk.delete();
                            }
                        }

                        @Override
                        public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {

                        }
                    });
                }
            }
        }
    }


    /**
     * Linear search that returns the first entry whose URL equals URL exactly, or null when none
     * matches or the list is empty.
     */
    public DownloadFileInfo getDownInfo(List<DownloadFileInfo> mDownloadFileInfos, String URL) {
        DownloadFileInfo temp = null;
        for (int i = 0; i < mDownloadFileInfos.size(); i++) {
            temp = mDownloadFileInfos.get(i);
            if (temp.getUrl().equals(URL)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 更新应用下载次数
     * @param uuid 需要更新的任务应用uuid
     */
    public static void updateDownTimes(String uuid) {
        // uuid is appended to the endpoint path as given, and the request uses the static context,
        // so an instance with a Context must have been built first.
        String url = "http://admin.shop.example:81/api/appstore/apps/download"+uuid;
        AsyncHttpUtils.get(context,url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try{
                    // The reply's info array is mapped to UpdateDownTimes; only the first element
                    // is checked, and a times value of "0" counts as success.
                    if (bytes != null && bytes.length > 0){
                        Class<UpdateDownTimes> c= UpdateDownTimes.class;
                        JSONObject json = new JSONObject(new String(bytes));
                        JSONArray infoArray = json.getJSONArray("info");
                        List<UpdateDownTimes> list = JsonUtils.getInstance(c,infoArray);
                        if (list!=null&&list.size()>0){
                            UpdateDownTimes timeback = list.get(0);
                            if (timeback.getTimes().equals("0")){
                                System.out.println("下载次数更新成功");
                            }else {
                                System.out.println("下载次数更新失败");
                            }
                        }
                    }
                }catch (Exception e){

                }

            }

            // Network failures are ignored, as are the parse errors caught above; the outcome only
            // reaches standard output.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
