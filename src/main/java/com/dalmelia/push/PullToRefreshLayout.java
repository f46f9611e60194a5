/*
 * Sees every touch before its children do and drags the first PullableListView child by half the
 * finger's travel: down when the list is at its top, up when it is at its bottom. On release past
 * the trigger distance it marks a refresh or load as running, calls the listener and keeps the
 * list shifted until refreshFinish or loadmoreFinish puts it back. Otherwise the list snaps back
 * at once. Each running flag blocks a second pull in its own direction until the matching finish
 * call.
 */
package com.dalmelia.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 下拉刷新、上拉加载的容器：把其中的 PullableListView 拉过一段距离后松手即回调 OnRefreshListener，
 * 结束时调用 refreshFinish / loadmoreFinish（0 成功，1 失败）
 */
public class PullToRefreshLayout extends RelativeLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * In dp; it is converted to pixels on release.
     */
    private static final float TRIGGER_DP = 60;

    private OnRefreshListener listener;
    private float downY;
    /**
     * The list's current shift in pixels, positive when dragged down and negative when dragged up.
     */
    private float pulled;
    private boolean refreshing;
    private boolean loading;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The list is looked up on each use. The first PullableListView child wins, and with none the
     * layout only passes touches on.
     */
    private PullableListView list() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PullableListView) {
                return (PullableListView) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PullableListView list = list();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (list != null && ((dy > 0 && list.canPullDown() && !refreshing) || (dy < 0 && list.canPullUp() && !loading))) {
                    // Halving gives resistance: 300 px of finger travel moves the list 150 px.
                    pulled = dy / 2;
                    list.setTranslationY(pulled);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At density 2 this is 120 px of shift, so the finger must travel more than 240
                // px.
                float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
                if (pulled > trigger && listener != null) {
                    refreshing = true;
                    listener.onRefresh(this);
                } else if (-pulled > trigger && listener != null) {
                    loading = true;
                    listener.onLoadMore(this);
                }
                // After a trigger the shift stays, so the pulled gap remains visible while the
                // work runs.
                if (list != null && !refreshing && !loading) {
                    list.setTranslationY(0);
                }
                pulled = 0;
                break;
            default:
                break;
        }
        // The event is always passed on, so the list keeps scrolling normally.
        return super.dispatchTouchEvent(ev);
    }

    /** 刷新结束 */
    public void refreshFinish(int result) {
        refreshing = false;
        settle();
    }

    /** 加载结束 */
    public void loadmoreFinish(int result) {
        loading = false;
        settle();
    }

    /**
     * Returns the list to its resting position.
     */
    private void settle() {
        View list = list();
        if (list != null) {
            list.setTranslationY(0);
        }
    }
}
