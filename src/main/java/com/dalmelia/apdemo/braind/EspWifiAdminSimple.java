package com.dalmelia.apdemo.braind;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 手机当前 WIFI 的状态、SSID 与 BSSID
 */
public class EspWifiAdminSimple {

    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        // Keeps the application context, so this object doesn't hold on to the caller's Activity.
        mContext = context.getApplicationContext();
    }

    public boolean isConnectWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False when there is no WIFI network info or WIFI isn't connected. Both getters then
        // return null.
        return info != null && info.isConnected();
    }

    /** 当前 WIFI 的 SSID（去掉引号），不在 WIFI 上时为 null */
    public String getWifiConnectedSsid() {
        WifiInfo info = connectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        // Android reports UTF-8 SSIDs in quotes: "\"home\"" becomes "home". The length check
        // leaves a lone quote character untouched.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getWifiConnectedBssid() {
        WifiInfo info = connectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * Returns null unless WIFI is connected, so the SSID and BSSID are never read from a stale
     * connection.
     */
    private WifiInfo connectionInfo() {
        if (!isConnectWifi()) {
            return null;
        }
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }
}
