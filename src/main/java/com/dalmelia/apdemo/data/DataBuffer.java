package com.dalmelia.apdemo.data;

/**
 * 调试用的连接状态文字
 */
public class DataBuffer {
    /**
     * Debug text only.
     */
    public static String showtext = "";
    public static String showtext0 = "";
}
