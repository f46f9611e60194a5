/*
 * A callback for a click on a view, given the clicked View.
 */
package com.dalmelia.other;

import android.view.View;

/**
 * 轮播图片被点击
 */
public interface OnClickListener {
    void onClick(View v);
}
