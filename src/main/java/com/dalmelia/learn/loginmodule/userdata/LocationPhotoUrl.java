/*
 * Stores and reads one string in its own private preferences file: the value saved for the cached
 * avatar.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;

/**
 * 已缓存头像对应的地址（其 hashCode）
 */
public class LocationPhotoUrl {

    private static final String PREFS = "lm_location_photo";

    public static class OldPhotoUrlData {
        public String locationPhoto;
    }

    public static OldPhotoUrlData getLocationPhoto(Context context) {
        OldPhotoUrlData data = new OldPhotoUrlData();
        // Null until something is saved, so callers must treat null as no cached photo.
        data.locationPhoto = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("locationPhoto", null);
        return data;
    }

    public static void setLocationPhoto(Context context, String urlHash) {
        // commit writes synchronously, so a read right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("locationPhoto", urlHash).commit();
    }
}
