package com.dalmelia.apdemo.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：按 GlobalConfig.LOG_LEVEL 输出，导出期间同时写入 dalmelia/log/ 下的文件
 */
public class LogMgr {

    private static final String TAG = "Dalmelia";
    /**
     * Levels rise with severity. A message goes out only if its level is at least
     * GlobalConfig.LOG_LEVEL.
     */
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_ERROR = 3;

    private static FileWriter exportWriter;

    public static void d(String msg) {
        print(LEVEL_DEBUG, TAG, msg);
    }

    public static void e(String msg) {
        print(LEVEL_ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(LEVEL_ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(LEVEL_INFO, tag, msg);
    }

    /** 开始把日志导出到文件 */
    public static synchronized void startExportLog() {
        if (exportWriter != null) {
            // Starting twice keeps the current file.
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "dalmelia/log");
        // If the directory can't be created, export stays off with nothing logged.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // One file per start, named after the start time as yyyyMMdd_HHmmss.txt.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        try {
            exportWriter = new FileWriter(new File(dir, name), true);
        } catch (IOException e) {
            Log.e(TAG, "cannot export log", e);
        }
    }

    /** 停止导出 */
    public static synchronized void stopExportLog() {
        if (exportWriter == null) {
            return;
        }
        try {
            exportWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot close log", e);
        }
        exportWriter = null;
    }

    private static void print(int level, String tag, String msg) {
        // With LOG_LEVEL 2, d() is dropped and i() and e() are kept.
        if (level < GlobalConfig.LOG_LEVEL) {
            return;
        }
        // A null msg is logged as "null".
        String text = String.valueOf(msg);
        if (level == LEVEL_ERROR) {
            Log.e(tag, text);
        } else if (level == LEVEL_INFO) {
            Log.i(tag, text);
        } else {
            Log.d(tag, text);
        }
        // Same lock as startExportLog and stopExportLog, so the writer can't be closed halfway
        // through a line.
        synchronized (LogMgr.class) {
            if (exportWriter != null) {
                try {
                    exportWriter.write(tag + ": " + text + "\n");
                    // Flushed per line, so the file stays complete if the process dies.
                    exportWriter.flush();
                } catch (IOException e) {
                    Log.e(TAG, "cannot write log", e);
                }
            }
        }
    }
}
