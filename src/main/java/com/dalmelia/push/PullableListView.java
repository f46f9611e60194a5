/*
 * A ListView that tells its pull container whether it sits at its top or its bottom, so that a
 * drag there becomes a pull.
 */
package com.dalmelia.push;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表
 */
public class PullableListView extends ListView {

    public boolean isLoadMore;
    public boolean isRefresh;

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 列表在顶端 */
    boolean canPullDown() {
        // An empty list always allows pulling down; otherwise the first item must be shown with
        // its top not cut off.
        return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0);
    }

    /** 列表在底端 */
    boolean canPullUp() {
        if (getCount() == 0) {
            return false;
        }
        int last = getLastVisiblePosition();
        // getChildAt takes an index among the shown rows, so the last item's view is at last minus
        // the first visible position, and it must end within the list's height.
        return last == getCount() - 1 && getChildAt(last - getFirstVisiblePosition()) != null
                && getChildAt(last - getFirstVisiblePosition()).getBottom() <= getHeight();
    }
}
