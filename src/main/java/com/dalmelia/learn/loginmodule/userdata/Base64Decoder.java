/*
 * Decodes Base64 text and reads the bytes as UTF-8; malformed input throws
 * IllegalArgumentException.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 解码为 UTF-8 文字
 */
public class Base64Decoder {
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
