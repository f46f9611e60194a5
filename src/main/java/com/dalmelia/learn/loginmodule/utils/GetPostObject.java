/*
 * Gathers device and app identity for request parameters. getInstance keeps a single instance tied
 * to the Context it was last given and replaces it whenever a different Context is passed.
 * getGeneralMap builds a fresh map of brand, platform, device id, OS release and app version from
 * that Context. The static helpers read the device id, which is cached after it is first computed,
 * plus package metadata, version info and the SHA-1 fingerprint of the signing certificate.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

public class GetPostObject {
    /**
     * Holds the instance built for the most recent Context passed to getInstance.
     */
    private static GetPostObject instance = null;

    private Context act1;

    private HashMap<String, String> map1;
    /**
     * Cache for getDeviceId; an empty string means it has not been computed yet.
     */
    private static String sDeviceId = "";

    private GetPostObject(Context act) {
        super();
        this.act1 = act;
    }

    public static GetPostObject getInstance(Context act) {
        if (instance == null) {
            instance = new GetPostObject(act);
        } else {
            // Contexts are compared by identity, so passing another Activity or the application
            // context builds a new instance and drops the old one.
            if (instance.act1 != act) {
                instance = new GetPostObject(act);
            }
        }

        return instance;
    }

    public HashMap<String, String> getGeneralMap() {
        // Each call creates a new map, so a caller adding request-specific keys does not change
        // the map returned by later calls.
        map1 = new HashMap<String, String>();
        map1.put("brand_name", getBrand());
        map1.put("device_type", "android");
        map1.put("device_id", getDeviceId(act1));

        map1.put("os_version", getVersion());
        map1.put("app_version", getVersionName(act1));

        return map1;
    }

    public static String getDeviceId(Context context) {
        if (sDeviceId.isEmpty()) {
            // Serial and MAC read the same on every device since Android 6, so the device's own id
            // is used where the platform has one.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID is preferred; only when it is null is the id built from serial and MAC
            // joined by "-", e.g. serial "S1" and MAC "aa:bb" give "S1-aa_bb".
            sDeviceId = androidId != null ? androidId : Build.SERIAL + "-" + getMacAddress(context);
        }

        return sDeviceId;
    }

    private static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Colons become underscores, e.g. "aa:bb:cc" becomes "aa_bb_cc".
        return wm.getConnectionInfo().getMacAddress().replace(':', '_');
    }

    /**
     * 获取百度定位KEY值，在AndroidManifest.xml 中配置
     *
     * @param context
     * @return
     */
    public static String getBaiduKeyValue(Context context) {
        String rtnvalue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The result stays "" when the package lookup fails; an absent meta-data key gives
            // Bundle.getString's null.
            rtnvalue = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rtnvalue;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取VersionCode
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns the package info, or null if the lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * 获取Sha1值
     *
     * @param context
     * @return
     */
    public static String getSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Each byte is masked to 0..255 and written as uppercase hex, padded to two
                // digits, e.g. byte 0x0A gives "0A".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                // A colon goes between bytes but not after the last, so bytes 0x0A, 0xFF give
                // "0A:FF"; a full SHA-1 digest gives 20 pairs.
                if (publicKey.length - 1 == i)
                    break;
                hexString.append(":");
            }
            return hexString.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    //手机型号
    public static String getModel() {
        return Build.MODEL;
    }

    //手机品牌
    public static String getBrand() {
        return Build.BRAND;
    }

    //android系统版本号
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

}
