/*
 * Reply carrying a download count, held as a string.
 */
package com.dalmelia.entity;

/**
 * 下载次数
 */
public class UpdateDownTimes {
    private String times;

    public String getTimes() {
        return times;
    }
}
