package com.dalmelia.apdemo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * 文件工具：机器人端上传路径与 CRC32
 */
public class FileUtils {

    /**
     * 机器人端的目标路径：targetDir/类型目录/文件名；不支持的文件类型返回 null
     */
    public static String getUploadDirPath(String targetDir, String localFilePath) {
        String name = new File(localFilePath).getName();
        int dot = name.lastIndexOf('.');
        // Without an extension the file type is unknown. "file." gives an empty extension and also
        // returns null.
        if (dot < 0) {
            return null;
        }
        // Lower-cased with Locale.US so "PHOTO.JPG" maps to image regardless of device locale.
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        String kind;
        switch (ext) {
            case "mp3": case "wav": case "aac": case "amr": case "ogg":
                kind = "audio";
                break;
            case "mp4": case "3gp": case "avi": case "mkv":
                kind = "video";
                break;
            case "jpg": case "jpeg": case "png": case "bmp": case "gif":
                kind = "image";
                break;
            default:
                return null;
        }
        // The name keeps its case: "/a/song.MP3" with targetDir "/r" gives "/r/audio/song.MP3".
        return targetDir + "/" + kind + "/" + name;
    }

    public static long getCRC32(File file) {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
        } catch (IOException e) {
            LogMgr.e("getCRC32: " + e);
            // An unreadable file returns 0, the same value as the CRC32 of an empty file.
            return 0;
        }
        return crc.getValue();
    }
}
