package com.dalmelia.apdemo.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that hands each message to a settable IHandler
 */
public class HandlerUtils extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    private IHandler iHandler;

    public HandlerUtils(Looper looper) {
        super(looper);
    }

    public void setHandler(IHandler handler) {
        this.iHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving while no IHandler is set are dropped. They run on the looper passed to
        // the constructor.
        if (iHandler != null) {
            iHandler.handleMessage(msg);
        }
    }
}
