/*
 * Its one helper builds missing parent directories too, through mkdirs; a plain file already at
 * the path yields false.
 */
package com.dalmelia.learn.loginmodule.userdata;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /** 目录不存在时建立，返回目录是否存在 */
    public static boolean creatDirsIfNeed(String dir) {
        File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }
}
