package com.dalmelia.apdemo.braind;

import java.net.InetAddress;

/**
 * 一台设备的配网结果
 */
public interface IEsptouchResult {
    boolean isSuc();

    /**
     * True only on the failed result of a run ended by interrupt().
     */
    boolean isCancelled();

    /**
     * Null on a failed result.
     */
    String getBssid();

    InetAddress getInetAddress();
}
