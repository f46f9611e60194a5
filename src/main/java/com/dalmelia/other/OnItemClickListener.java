/*
 * A callback for a click on one item, given the view, list and position.
 */
package com.dalmelia.other;

import android.view.View;

import java.util.ArrayList;

/**
 * 轮播图中某一项被点击
 */
public interface OnItemClickListener {
    void itemClick(View v, ArrayList list, int position);
}
