package com.dalmelia.apdemo.interfaced;

/**
 * 对话框事件：用户取消重连
 */
public interface DialogEventCallback {
    void onCancelReconnect();
}
