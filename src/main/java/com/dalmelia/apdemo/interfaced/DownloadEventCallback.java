package com.dalmelia.apdemo.interfaced;

/**
 * 固件下载事件；onError 的 code：4401 下载异常，4402 CRC 不符
 */
public interface DownloadEventCallback {
    void onStart();

    void onProgress(int progress);

    void onError(int code);

    void onSuccess(String path);
}
