package com.dalmelia.apdemo.braind;

import java.util.List;

/**
 * 配网任务：把路由器的 SSID、BSSID 和密码交给机器人
 */
public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    /** 阻塞直到收到 expectCount 台设备的应答或超时；列表至少有一项 */
    List<IEsptouchResult> executeForResults(int expectCount);

    /**
     * May be called from another thread to end executeForResults early.
     */
    void interrupt();
}
