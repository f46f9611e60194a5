/*
 * Forwards a click to onNoDoubleClick only when at least 800 ms of uptime have passed since the
 * last forwarded click, so subclasses put their action there.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：间隔内的第二次点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 800;
    /**
     * Starting at minus the interval lets the very first click pass, because uptimeMillis is never
     * negative.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Dropped clicks leave lastClickTime alone: clicks at 0, 500 and 900 ms forward the first
        // and the third.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
