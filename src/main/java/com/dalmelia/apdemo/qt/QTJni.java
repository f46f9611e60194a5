package com.dalmelia.apdemo.qt;

import com.dalmelia.apdemo.util.LogMgr;

/**
 * 通知 Qt 宿主的出口。没有 Qt 宿主时信号只写进日志。
 */
public class QTJni {

    public static void SendSignal(String channel, String message) {
        // Logged at info level, so GlobalConfig.LOG_LEVEL above 2 hides these signals.
        LogMgr.i("QTJni", channel + ":" + message);
    }
}
