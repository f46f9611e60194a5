package com.dalmelia.apdemo.interfaced;

/**
 * TCP 收到一帧或出错时的回调
 */
public interface TCPResultCallback {
    void onSuccess(byte[] data);

    void onFailure(String msg);
}
