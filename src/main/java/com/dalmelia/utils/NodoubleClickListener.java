/*
 * Keeps its parent's 800 ms click gate and routes each accepted click to the abstract method named
 * like the class.
 */
package com.dalmelia.utils;

import android.view.View;

import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;

/**
 * 防止连续点击：与登录模块的 NoDoubleClickListener 相同，点击交给 NodoubleClickListener(View)
 */
public abstract class NodoubleClickListener extends NoDoubleClickListener {

    @Override
    protected void onNoDoubleClick(View v) {
        NodoubleClickListener(v);
    }

    public abstract void NodoubleClickListener(View v);
}
