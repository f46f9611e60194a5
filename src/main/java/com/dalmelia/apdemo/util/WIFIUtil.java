/*
 * Works on the current WIFI connection through WifiManager: it computes the subnet broadcast
 * address from the DHCP data, and it disconnects after disabling the saved network the connection
 * belongs to.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * WIFI 广播地址与断开
 */
public class WIFIUtil {

    /** 当前 WIFI 网段的广播地址（4字节），没有 DHCP 信息时为 255.255.255.255 */
    public static byte[] getBroadcastAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255};
        }
        // A zero netmask falls back to 0x00FFFFFF, which is a /24 mask in the low-byte-first order
        // that DhcpInfo uses.
        int mask = dhcp.netmask == 0 ? 0x00FFFFFF : dhcp.netmask;
        int broadcast = (dhcp.ipAddress & mask) | ~mask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // DhcpInfo ints hold the first octet in their lowest byte, so shifts of 0, 8, 16 and
            // 24 yield the octets in dotted order.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return quads;
    }

    /** 断开当前 WIFI */
    public static void disConnect(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int netId = wm.getConnectionInfo() == null ? -1 : wm.getConnectionInfo().getNetworkId();
        // -1 means no saved network is linked to the connection, so only disconnect is called.
        if (netId != -1) {
            wm.disableNetwork(netId);
        }
        wm.disconnect();
    }
}
