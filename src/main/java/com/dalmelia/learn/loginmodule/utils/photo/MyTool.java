/*
 * Loads an image file as a small Bitmap in two passes. It first reads only the size, then decodes
 * at a power-of-two sample that brings the longest side to 600 pixels or less, then scales the
 * result down to at most 300.
 */
package com.dalmelia.learn.loginmodule.utils.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 照片缩略
 */
public class MyTool {

    private static final int MAX_SIDE = 300;

    /** 读出照片并缩小到最长边不超过 300 像素 */
    public static Bitmap smallImageFromFile(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Example: for 4000×3000 the longest side goes 4000, 2000, 1000, then 500, which stops the
        // loop, so sample is 8.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // For that 500×375 decode the scale is 0.6, giving 300×225; an image whose longest side is
        // 300 or less comes back unscaled.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max(1, …) keeps a very thin image from rounding a side down to 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
