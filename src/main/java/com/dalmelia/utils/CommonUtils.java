/*
 * Holds static helpers for an app-wide double-tap check, for naming a downloaded APK after the app
 * it contains, and for copying a file into a folder.
 */
package com.dalmelia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载文件的命名与复制
 */
public class CommonUtils {

    /**
     * Shared by every caller of isFastDoubleClick.
     */
    private static long lastClickTime;

    /** 距上次调用不到 800 毫秒时为真 */
    public static synchronized boolean isFastDoubleClick() {
        long now = android.os.SystemClock.uptimeMillis();
        // The time is stored even for a fast call, so taps every 500 ms keep returning true after
        // the first.
        boolean fast = now - lastClickTime < 800;
        lastClickTime = now;
        return fast;
    }

    /** 用户目录里的文件名："应用名_版本名.apk"；读不出安装包信息时用原文件名 */
    public static String renameFile(Context context, String path, String fileName) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return fileName;
        }
        // Pointing both source paths at the archive lets loadLabel read the label from that file,
        // giving a name such as "Piano Pad_2.0.apk".
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        CharSequence label = info.applicationInfo.loadLabel(context.getPackageManager());
        return label + "_" + info.versionName + ".apk";
    }

    /** 复制文件，目标目录不存在时建立 */
    public static boolean copyFile(Context context, String from, String to, File destDir) {
        // An existing folder is used as it is; otherwise the folder must be created, or the copy
        // is refused.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            return false;
        }
        // Both streams close on every exit, and an existing target is overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A partly written target can remain after a failure.
            return false;
        }
    }
}
