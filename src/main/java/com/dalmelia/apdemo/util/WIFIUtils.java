/*
 * Classifies WIFI security into the four codes below and builds WifiConfiguration objects for a
 * network. The code for an SSID comes from the latest scan results when the network is visible,
 * and otherwise from the saved configuration that isExsits finds; the system keeps that SSID in
 * quotes. createWifiInfo turns an SSID, password and code into a configuration but does not add it
 * to the system.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WIFI 状态与配置；加密类型：0 无密码，1 WEP，2 WPA/WPA2-PSK，3 EAP
 */
public class WIFIUtils {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 由扫描结果的 capabilities 得出加密类型 */
    public static int getSecurity(String capabilities) {
        if (capabilities == null) {
            return SECURITY_NONE;
        }
        // Markers are checked in the order WEP, PSK, EAP, so a string with more than one marker
        // gets the first; "[WPA2-PSK-CCMP][ESS]" gives 2 and "[ESS]" gives 0.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /** 某个 SSID 的加密类型：先看扫描结果，再看已保存的配置，都没有时为 0 */
    public static int getSecurity(Context context, String ssid) {
        List<ScanResult> results = wifiManager(context).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Scan results hold unquoted SSIDs, so ssid is compared as given; the first
                // matching entry decides even when several access points share the name, and ssid
                // must not be null.
                if (ssid.equals(result.SSID)) {
                    return getSecurity(result.capabilities);
                }
            }
        }
        WifiConfiguration config = isExsits(context, ssid);
        return config == null ? SECURITY_NONE : getSecurity(config);
    }

    /** 当前连接的 WIFI 的加密类型 */
    public static int getCurrentSecurity(Context context) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return SECURITY_NONE;
        }
        // getSSID wraps the name in quotes, which are stripped before the scan and
        // saved-configuration lookups; a name found in neither gives 0.
        return getSecurity(context, info.getSSID().replace("\"", ""));
    }

    private static int getSecurity(WifiConfiguration config) {
        // PSK is checked before EAP, and WEP only when no WPA key management is set, so a saved
        // network with a first WEP key and no WPA bits gives 1.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return config.wepKeys[0] != null ? SECURITY_WEP : SECURITY_NONE;
    }

    /** 已保存的该 SSID 配置，没有时为 null */
    public static WifiConfiguration isExsits(Context context, String ssid) {
        List<WifiConfiguration> configs = wifiManager(context).getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configurations hold the SSID in quotes, so the plain ssid is wrapped
                // before comparing.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static WifiConfiguration createWifiInfo(Context context, String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        switch (security) {
            case SECURITY_WEP:
                // WEP uses key slot 0 as the transmit key, with shared-key authentication and no
                // WPA key management.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case SECURITY_PSK:
            // Code 3 falls through to the PSK branch, so the password is stored as a pre-shared
            // key exactly as for code 2.
            case SECURITY_EAP:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                // Code 0 and any unknown code build an open network.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }
}
