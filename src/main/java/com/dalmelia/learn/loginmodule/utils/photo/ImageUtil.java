/*
 * Writes a Bitmap to a file path as JPEG, creating any missing parent folders first.
 */
package com.dalmelia.learn.loginmodule.utils.photo;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class ImageUtil {

    /** 把图片以 JPEG 存到 path，返回是否成功 */
    public static boolean savePicToSdcard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // The result of mkdirs isn't checked; if the folders can't be made, opening the stream
        // fails and the method returns false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; the result is compress's own success flag, and the stream closes
            // on return.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
