package com.dalmelia.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：间隔内的再次点击被忽略，其余交给 NodoubleClickListener(View)
 */
public abstract class NodoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 800;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            NodoubleClickListener(v);
        }
    }

    public abstract void NodoubleClickListener(View v);
}
