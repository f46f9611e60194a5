/*
 * Forwards error logs unchanged to LogMgr.e.
 */
package com.dalmelia.utils;

import com.dalmelia.apdemo.util.LogMgr;

/**
 * 日志
 */
public class L {
    public static void e(String tag, String msg) {
        LogMgr.e(tag, msg);
    }
}
