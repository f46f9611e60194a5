/*
 * Reacts to status callbacks from the FileDownloader library, and every callback ends by
 * refreshing the shared MyApplication.mDownloadFileInfos list. Several callbacks also write a
 * status code for the file name through DatabaseHelper. On completion it reports the download
 * count to the server. It then works on MyApplication.fixedThreadPool to remove other records and
 * files of the same package and to copy the finished file into FILE_USER. Failures show a toast,
 * and the context passed in serves string lookups, toasts and the FileUtils helpers.
 */
package com.dalmelia.download;

import android.content.Context;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.utils.CommonUtils;
import com.dalmelia.utils.ToastUtils;
import com.app.appstoreclient.R;

import java.io.File;
import java.util.List;

import com.dalmelia.entity.ApkStatus;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

public class DownloadFileListener implements OnRetryableFileDownloadStatusListener, Contants {

    /**
     * Used for string lookups, toasts, the server count request and, through FileUtils, for
     * reading package names from archives.
     */
    public Context context;

    public DownloadFileListener(Context context) {
        this.context = context;
    }

    /**
     * Called at the end of every status callback: it empties the list the shared field holds, then
     * points the field at the library's current list.
     */
    public void updateShow() {
        // 1. 清空之前的的下载文件信息
        MyApplication.mDownloadFileInfos.clear();
        // 2. 获取最新的下载文件信息
        MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
    }

    /**
     * Returns true only when the entry was added. A null entry, one already in the list by equals,
     * or one whose URL matches an existing entry's URL all give false. Null elements in the list
     * are skipped during the URL scan.
     */
    public boolean addNewDownloadFileInfo(DownloadFileInfo newDownloadFileInfo) {
        if (newDownloadFileInfo == null || MyApplication.mDownloadFileInfos.contains(newDownloadFileInfo)) {
            return false;
        }
        boolean isFind = false;
        for (DownloadFileInfo findDownloadFileInfo : MyApplication.mDownloadFileInfos) {
            if (findDownloadFileInfo != null && findDownloadFileInfo.getUrl().equals(newDownloadFileInfo.getUrl())) {
                isFind = true;
                break;
            }
        }

        if (isFind) {
            return false;
        }
        MyApplication.mDownloadFileInfos.add(newDownloadFileInfo);
        return true;
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        MyApplication.isupdateInfo = true;
        String fileName = downloadFileInfo.getFileName();
        DatabaseHelper.updateStatus(fileName, "2");
        if (fileName != null) {
            DatabaseHelper.updateStatus(fileName, "2");
        }
        // 更新下载次数: counted here, once for each download, whichever screens are open
        ApkStatus downloaded = DatabaseHelper.query(fileName);
        // The count is sent only when the database has a row for this file name that carries a
        // package name; updateDownTimes posts it on its own thread.
        if (downloaded != null && downloaded.getPackageName() != null) {
            FileUtils.updateDownTimes(downloaded.getPackageName(), context);
        }

        // The file work runs on the shared pool, so updateShow at the end runs without waiting and
        // the copy may finish after the refresh. Inside, the steps run in order: remove other
        // rows, rename, delete older copies, copy.
        MyApplication.fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                String packageName2 = downloaded.getPackageName();

                if (packageName2 != null) {
                    // 删除同一包名下其他文件的记录
                    List<String> queryFileName = DatabaseHelper.queryFileName(packageName2);
                    for (int i = 0; i < queryFileName.size(); i++) {
                        String fileName2 = queryFileName.get(i);
                        // The record of the file that just finished is kept, and every other file
                        // name stored under the same package is deleted.
                        if (!fileName2.equals(fileName)) {
                            DatabaseHelper.delete(fileName2);
                        }
                    }
                }
                //更改文件名称
                String rename = CommonUtils.renameFile(context, FILE_DOWNLOAD_PATH + File.separator + fileName, fileName);

                //查询出 文件中所有应用
                File[] listFiles = FileUtils.getFiles(FILE_USER + "/");
                if (listFiles != null && listFiles.length > 0) {
                    for (int j = 0; j < listFiles.length; j++) {
                        File file = listFiles[j];
                        // Constructing FileUtils stores context in its static field, which
                        // getPackageName reads. Without it, getPackageName catches the null and
                        // returns an empty string, so no file would match.
                        new FileUtils(context);
                        String pbagName = FileUtils.getPackageName(file);
                        // Files in FILE_USER whose archive reports this package are removed, which
                        // clears older copies before the copy below.
                        if (pbagName.equals(packageName2)) {
                            file.delete();
                        }
                    }
                }

                //复制到文件
                boolean copyFile = CommonUtils.copyFile(context, FILE_DOWNLOAD_PATH + "/" + fileName, FILE_USER + "/" + rename, new File(FILE_USER));
                LogMgr.e("是否复制成功", "" + copyFile);
            }
        });


        updateShow();
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
        int progress = 0;
        String fileName = downloadFileInfo.getFileName();
        if (fileName != null) {
            // Both sizes are scaled to megabytes, and the scaling cancels in the ratio. Example:
            // 1.5 MB of 4 MB gives 37.5. Times 100 this rounds to 3750, long division by 100 gives
            // 37, and floor leaves 37, so progress is 37.
            double downloadedSizeLong = (downloadFileInfo.getDownloadedSizeLong()) / 1024f / 1024f;
            double fileSizeLong = (downloadFileInfo.getFileSizeLong()) / 1024f / 1024f;
            double baifen = (downloadedSizeLong / fileSizeLong) * 100;
            baifen = Math.floor(Math.round(baifen * 100) / 100);
            progress = (int) baifen;
        }
        // 更新文件下载信息
        updateShow();
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
                                           OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
        String fileName = downloadFileInfo.getFileName();
        // Status "3" is written for every failure, before any null check.
        DatabaseHelper.updateStatus(fileName, "3");
        // The toast needs both a file name and a reason; otherwise only the refresh runs.
        if (fileName != null && failReason != null) {
            String failMsg;
            // Every branch resolves the same string resource, so the toast text is the same
            // whatever the reason type.
            if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
                failMsg = context.getString(R.string.main__download_error);
            } else if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failReason.getType())) {
                failMsg = context.getString(R.string.main__download_error);
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
                failMsg = context.getString(R.string.main__download_error);
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failReason.getType())) {
                failMsg = context.getString(R.string.main__download_error);
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failReason.getType())) {
                failMsg = context.getString(R.string.main__download_error);
            } else if (FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason.getType())
                    || FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())
                    || FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())
                    || FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equals(failReason.getType())) {

                failMsg = context.getString(R.string.main__download_error);
            } else {
                failMsg = context.getString(R.string.main__download_error);
            }
            // 显示下载失败信息
            ToastUtils.showToast(context, failMsg);
        }
        updateShow();
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        // A pause writes status "5" for the file name.
        DatabaseHelper.updateStatus(downloadFileInfo.getFileName(), "5");
        updateShow();
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        updateShow();
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        downloadFileInfo.getFileName();
        updateShow();
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        // The entry is added to the shared list just before updateShow points the field at the
        // library's own list.
        addNewDownloadFileInfo(downloadFileInfo);
        downloadFileInfo.getFileName();
        updateShow();
    }

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
        // Like the prepared and preparing callbacks, a retry only refreshes the shared list, and
        // retryTimes is not used.
        updateShow();
    }

}
