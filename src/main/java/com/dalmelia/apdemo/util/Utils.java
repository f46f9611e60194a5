/*
 * Static helpers shared across the library: decoding and checking robot protocol frames,
 * formatting bytes for logs, resolving resource ids by name, choosing the interface language, and
 * finding the device's IPv4 address, its last part and its /24 broadcast address.
 * getResourceIdByName and getLocalIp reach the process Application through getApplicationContext,
 * so they need no Context argument. Resource ids that are found stay cached in RESOURCE_IDS across
 * calls.
 */
package com.dalmelia.apdemo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalmelia.apdemo.enums.RobotEnum;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用工具
 */
public class Utils {

    /**
     * Maps "R.type.name" to its id and is safe to read and write from several threads. Only
     * non-zero ids are stored, so a name that does not resolve is looked up again on every call.
     */
    private static final Map<String, Integer> RESOURCE_IDS = new ConcurrentHashMap<>();

    /** 协议长度字段（2字节，高位在前）转 int */
    public static int ProtocolByteToInt(byte[] lenByte) {
        // Big-endian: bytes 0x01 0x2C give (1 << 8) | 44 = 300. Masking with 0xFF stops sign
        // extension, so 0xFF 0xFF gives 65535 rather than -1. The array must hold at least two
        // bytes.
        return ((lenByte[0] & 0xFF) << 8) | (lenByte[1] & 0xFF);
    }

    /**
     * 按 "R.type.name" 取运行中应用的资源 id，没有时返回 0；可在任意线程调用
     */
    public static int getResourceIdByName(String name) {
        Integer cached = RESOURCE_IDS.get(name);
        if (cached != null) {
            return cached;
        }
        Context context = getApplicationContext();
        // The limit of 3 keeps any further dots inside the name part; "R.style.BaseDialog" splits
        // into "R", "style" and "BaseDialog", and parts[0] is not checked.
        String[] parts = name.split("\\.", 3);
        if (context == null || parts.length < 3) {
            return 0;
        }
        // getIdentifier returns 0 when the package has no resource of that type and name.
        int id = context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
        if (id != 0) {
            RESOURCE_IDS.put(name, id);
        }
        return id;
    }

    /** 当前进程的 Application（库没有自己的 Context 入口） */
    private static Context getApplicationContext() {
        try {
            // ActivityThread.currentApplication is reached by reflection; any failure is logged
            // and gives null, which callers treat as having no context.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogMgr.e("currentApplication: " + e);
            return null;
        }
    }

    /** 按 CallbackConfig.CurrLang 设置界面语言 */
    public static void updateLanguage(Activity activity) {
        // CurrLang is first recomputed from the system locale, so whatever value it held before
        // this call is replaced.
        SetCurrLang(activity);
        Locale locale;
        // 0 maps to simplified Chinese, 2 to traditional Chinese, and 1 or any other value to
        // English.
        if (CallbackConfig.CurrLang == 0) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (CallbackConfig.CurrLang == 2) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = Locale.ENGLISH;
        }
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // This changes the activity's Resources, so strings loaded from them afterwards use the
        // new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** 由系统语言得出 CurrLang：0 简体中文，1 英文，2 繁体中文 */
    public static void SetCurrLang(Activity activity) {
        Locale locale = activity.getResources().getConfiguration().locale;
        // Any language other than Chinese gives 1; Chinese with country CN gives 0; Chinese with
        // any other country, such as TW, gives 2.
        if (!"zh".equals(locale.getLanguage())) {
            CallbackConfig.CurrLang = 1;
        } else if ("CN".equals(locale.getCountry())) {
            CallbackConfig.CurrLang = 0;
        } else {
            CallbackConfig.CurrLang = 2;
        }
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 应用是否在前台 */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list counts as not being in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name exactly, at foreground importance,
            // counts.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** 本机 IPv4 地址（4字节）：优先取 WIFI 地址 */
    public static byte[] getLocalIp() {
        Context context = getApplicationContext();
        if (context != null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // getIpAddress is 0 when WIFI has no address, which sends the search on to the network
            // interfaces.
            if (info != null && info.getIpAddress() != 0) {
                int ip = info.getIpAddress();
                return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
            }
        }
        try {
            // The first non-loopback IPv4 address on any interface is returned, in the order the
            // system lists interfaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogMgr.e("getLocalIp: " + e);
        }
        return new byte[]{127, 0, 0, 1};
    }

    /** 本机 IPv4 地址，点分形式 */
    public static String getLocalHostIp() {
        byte[] ip = getLocalIp();
        // Masking turns signed bytes into 0..255, so the byte -64 prints as 192.
        return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
    }

    /** IP 的最后一段 */
    public static int getLocalIpSuffix(String ip) {
        return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
    }

    /** 所在网段（/24）的广播地址 */
    public static String getBroadCastIP(String ip) {
        return ip.substring(0, ip.lastIndexOf('.') + 1) + "255";
    }

    /** 日志用十六进制串 */
    public static String bytesToString(byte[] data) {
        return data == null ? "null" : bytesToString(data, data.length);
    }

    public static String bytesToString(byte[] data, int len) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // A len larger than the array is capped, so asking for 100 bytes of a 3-byte array prints
        // three, such as "AA 55 0C".
        for (int i = 0; i < Math.min(len, data.length); i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        return sb.toString().trim();
    }

    /** 校验一帧：AA 55 头、长度字段与实际长度一致、校验和正确 */
    public static boolean isValidateData(byte[] data) {
        // Twelve bytes is the shortest frame accepted, and it must start with 0xAA then 0x55.
        if (data == null || data.length < 12 || data[0] != (byte) 0xAA || data[1] != (byte) 0x55) {
            return false;
        }
        // Bytes 2 and 3 give len; the checksum sits at index len + 3, so len = 8 means bytes 0..10
        // are summed and compared with byte 11 of a 12-byte frame.
        int len = ProtocolByteToInt(new byte[]{data[2], data[3]});
        if (data.length < len + 4) {
            return false;
        }
        byte check = 0;
        for (int i = 0; i < len + 3; i++) {
            // Byte addition wraps modulo 256, so the check is the low 8 bits of the sum of every
            // byte before the checksum.
            check += data[i];
        }
        return check == data[len + 3];
    }

    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    /** 百分比进度 0..100 */
    public static int getPorgress(long done, long total) {
        // A zero or negative total gives 0 instead of dividing by zero.
        if (total <= 0) {
            return 0;
        }
        // 50 of 200 gives 25, and a done value above total is capped at 100.
        return (int) Math.min(100, done * 100 / total);
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        // The result holds all of first's bytes followed by all of second's; neither array may be
        // null.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** 由二维码热点名中的型号（如 "C1"）得出机器人类型值，未知型号为 N */
    public static int analysisRobotType(String name) {
        // Names are compared without regard to case, so "c1" matches "C1"; the first match in enum
        // order wins.
        for (RobotEnum type : RobotEnum.values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type.getValue();
            }
        }
        return RobotEnum.N.getValue();
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** 通知媒体库重新扫描外部存储下的目录 */
    public static void reScanFile(Context context, String dir) {
        // Sends one scan broadcast per entry directly inside the folder, without walking into
        // subfolders; listFiles gives null for a missing folder, and then nothing is sent.
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }
}
