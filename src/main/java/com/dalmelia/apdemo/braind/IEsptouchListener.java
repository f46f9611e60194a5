package com.dalmelia.apdemo.braind;

/**
 * 每有一台设备配网成功时回调
 */
public interface IEsptouchListener {
    /**
     * Runs on the thread executing executeForResults, before it returns.
     */
    void onEsptouchResultAdded(IEsptouchResult result);
}
