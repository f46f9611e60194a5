/*
 * A FrameLayout holding one centered ProgressBar; showing or hiding toggles the whole layout.
 */
package com.dalmelia.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中：一个转圈的进度条，showLoading 显示，hideLoading 隐藏
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // It is added in the constructor, so a layout inflated from XML gets the ProgressBar ahead
        // of any children declared there.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // GONE rather than INVISIBLE, so the hidden view takes no space in its parent.
        setVisibility(GONE);
    }
}
