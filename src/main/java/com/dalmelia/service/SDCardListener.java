package com.dalmelia.service;

import android.os.FileObserver;

import com.dalmelia.download.DatabaseHelper;

/**
 * 监听下载目录：用户在目录里删掉的安装包，其下载记录也一并删除
 */
public class SDCardListener extends FileObserver {

    public SDCardListener(String path) {
        // Moving a file out of the folder counts as deleting it.
        super(path, DELETE | MOVED_FROM);
        // the folder is watched from the start, before the first download creates it
        new java.io.File(path).mkdirs();
    }

    @Override
    public void onEvent(int event, String path) {
        // path is relative to the watched folder and can be null.
        if (path != null && path.endsWith(".apk")) {
            DatabaseHelper.delete(path);
        }
    }
}
