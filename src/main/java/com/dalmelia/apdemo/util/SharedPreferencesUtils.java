/*
 * Reads and writes string, int and boolean settings in one private preferences file named by
 * FILE_NAME. Every method opens that file through prefs, and each getter returns the caller's
 * default when the key is absent.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 库自己的配置存储
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "dalmelia_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is stored; its
        // boolean result is not checked here or in the other setters.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
