package com.dalmelia.apdemo.util;

/**
 * 通用工具
 */
public class Utils {

    /** 协议长度字段（2字节，高位在前）转 int */
    public static int ProtocolByteToInt(byte[] lenByte) {
        return ((lenByte[0] & 0xFF) << 8) | (lenByte[1] & 0xFF);
    }
}
