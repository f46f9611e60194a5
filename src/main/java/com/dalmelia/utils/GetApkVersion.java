/*
 * Reads version information from the package manager, either for this app or for another installed
 * package.
 */
package com.dalmelia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class GetApkVersion {

    /** which 为 0 时返回本应用的版本名，否则返回版本号 */
    public static String getAppVersionCodeorName(Context context, int which) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A which of 0 gives the name, such as "2.0"; any other value gives the code as text;
            // a failed lookup gives "".
            return which == 0 ? info.versionName : String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 已安装应用的版本号，未安装为 -1 */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return -1;
        }
    }
}
