/*
 * Downloads one file over HTTP into Android/data/Dalmelia on external storage on its own thread
 * and reports events through a DownloadEventCallback. The constructor creates the folder and
 * deletes any file of the same name. The listener must be set before start() for onStart to reach
 * it. run streams the body in 1024-byte chunks, reports progress only when it rises, and marks the
 * file finished only after the size and CRC32 checks pass. interuptThread sets a volatile flag
 * that run checks before each read; this ends the loop with no success or error callback.
 */
package com.dalmelia.apdemo.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.util.FileUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadTask extends Thread {

    public static final String TAG = "DownFileThread";
    private Context context;
    private String urlStr;
    private File saveFile;
    private String mFileName;
    private DownloadEventCallback mListener;
    /********* crc 校验 *************/
    private long mCrc = 0; // 文件对应的CRC
    /**
     * Declared volatile so that a value set by another thread through interuptThread is seen by
     * the read loop in run.
     */
    volatile boolean interupted = false;
    /**
     * Set to true only in run, after the length and CRC checks pass; getApkFile depends on it.
     */
    boolean isFinished;

    public DownLoadTask(Context mContext, String urlStr, String fileName, long crc) {
        this.context = mContext;
        this.urlStr = urlStr;
        mFileName = fileName;
        mCrc = crc;
        LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
        try {
            String sdpath = Environment.getExternalStorageDirectory() + "/";
            String mSavePath = sdpath+ "Android/data/Dalmelia";
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
            File mSave = new File(mSavePath);
            if (!mSave.exists()) {
                mSave.mkdirs();
            }
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
            saveFile = new File(mSavePath + "/" + mFileName);
            // A file left from an earlier run with the same name is removed, so the download
            // always writes a fresh file.
            if (saveFile.exists()) {
            	saveFile.delete();
            }
            
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc savePath = " + saveFile.getAbsolutePath());
            isFinished = false;
        } catch (Exception e) {
            // If setup fails before saveFile is assigned, saveFile stays null, new
            // FileOutputStream(null) in run throws, and the listener gets onError(4401).
            e.printStackTrace();
        }
    }

    public void setDownloadListener(DownloadEventCallback listener) {
        mListener = listener;
    }

    /**
     * Returns null until run has completed a download that passed both checks.
     */
    public File getApkFile() {
        if (isFinished) {
            return saveFile;
        }
        return null;
    }
    public boolean isFinished(){
    	return isFinished;
    }
    public void interuptThread(){
    	// The loop stops before its next read and no callback fires; the partly written file stays
    	// on disk.
    	interupted = true;
    }

    /**
     * 检测文件crc 校验
     */
    private boolean checkCrc(File file, long crcCode) {
        boolean result = true;
        // Example: with mCrc = 0 the file is not read and the result is true; with mCrc > 0 the
        // file's CRC32 must equal crcCode, which run passes as mCrc.
        if (mCrc > 0) {
            long crc = FileUtils.getCRC32(file);
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc crc = " + crc + "  server CRC = " + mCrc);
            if (crc != crcCode) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void run() {
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            InputStream is = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
            try {
                URL url = null;
                try {
                    url = new URL(urlStr);
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc url = " + url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                    // Timeouts are in milliseconds: 5 s to connect and 20 s between reads. A
                    // timeout throws and ends in onError(4401).
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(20000);
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                    is = conn.getInputStream();
                    fos = new FileOutputStream(saveFile);
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                    bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                    // getContentLength returns -1 when the server sends no length; the int is
                    // widened to long.
                    long fileSize = conn.getContentLength();
                    int temp = 0;
                    long total = 0;
                    int lastProgress = 0;
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                    if (mListener != null) mListener.onStart();
                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                    while (!interupted && (temp = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, temp);
                        total += temp;
                        int progress = Utils.getPorgress(total, fileSize);
                        // A value equal to or below the previous one is not reported, so each rise
                        // is sent to the listener once.
                        if (progress > lastProgress && mListener != null) {
                            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc progress = " + progress);
                            mListener.onProgress(progress);
                        }
                        lastProgress = progress;
                    }
                    // A reply without a length (-1) is complete at the end of the stream.
                    if (!interupted && (total == fileSize || fileSize < 0)) {
                        if (checkCrc(saveFile, mCrc)) {
                            isFinished = true;
                            if (mListener != null) {
                                mListener.onSuccess(saveFile.getAbsolutePath());
                            }
                        } else {
                            if (mListener != null) {
                                // 4402 means the size matched but the CRC did not; isFinished
                                // stays false, so getApkFile still returns null.
                                mListener.onError(4402);
                            }
                        }
                    }
                } catch (Exception ex) {

                    LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc" + ex.getMessage());
                    // Any failure while connecting, reading, writing or checking the CRC is
                    // reported as 4401.
                    if (mListener != null) mListener.onError(4401);
                    ex.printStackTrace();
                    Log.i("DownloadTask", "下载异常：" + ex);
                }

            } finally {
                Log.i("DownloadTask", "finally");
                // Each stream is closed in its own try, so a failing close does not prevent the
                // rest from being closed.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
            }
        } else {
            Log.e("DownloadTask", "下载失败：sdcard异常");
        }
    }

}
