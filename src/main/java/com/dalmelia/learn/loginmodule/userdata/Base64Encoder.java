/*
 * Encodes bytes as one Base64 line, since NO_WRAP adds no line breaks.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Encoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
