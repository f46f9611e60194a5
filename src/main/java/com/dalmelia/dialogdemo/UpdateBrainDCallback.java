/*
 * Implemented by the Context passed to loadVersion; it receives, on the main thread, either the
 * path of the downloaded update or the failure reason.
 */
package com.dalmelia.dialogdemo;

/**
 * 商店应用自身的新版本下载结果
 */
public interface UpdateBrainDCallback {
    void onSuccessCallback(String result);

    void onFailCallback(String result);
}
