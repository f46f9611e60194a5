/*
 * A horizontal scroll row whose single child holds the row content first and an action menu
 * second. onMeasure makes the content as wide as the view, so the menu starts off to the right and
 * is revealed by scrolling. On release the row snaps fully open or shut, and
 * MyApplication.slidingMenu remembers the one open row so a touch on another row closes it.
 * keepOpen lets a reused row be laid out already open.
 */
package com.dalmelia.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.dalmelia.application.MyApplication;

/**
 * 列表行：向左滑出右侧的操作菜单。打开的一行记在 MyApplication.slidingMenu，
 * 滑动结束时置 MyApplication.isscrollok；clear() 收起菜单
 */
public class SlidingMenu extends HorizontalScrollView {

    /**
     * When true, each layout scrolls the row open again; clear resets it.
     */
    private boolean keepOpen;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** 第二个子视图（菜单）的宽度 */
    private int menuWidth() {
        ViewGroup row = (ViewGroup) getChildAt(0);
        // Zero until the menu has been laid out, or when the row has no menu.
        return row != null && row.getChildCount() > 1 ? row.getChildAt(1).getWidth() : 0;
    }

    /** 第一个子视图（行的内容）与本视图同宽，菜单在其右侧 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup row = (ViewGroup) getChildAt(0);
        if (row != null && row.getChildCount() > 0 && MeasureSpec.getSize(widthMeasureSpec) > 0) {
            // Without this the content would size to itself, and part of the menu could show while
            // the row is at rest.
            row.getChildAt(0).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (keepOpen) {
            // scrollTo rather than smoothScrollTo, so a reused row appears open without animating.
            scrollTo(menuWidth(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Snaps at half the menu: with a 200 px menu, releasing at 120 opens it and releasing
            // at 80 closes it.
            if (getScrollX() > menuWidth() / 2) {
                open();
            } else {
                clear();
            }
            MyApplication.isscrollok = true;
            // The release is consumed here and never reaches HorizontalScrollView, so its fling
            // doesn't run and the snap stands.
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && MyApplication.slidingMenu != null
                && MyApplication.slidingMenu != this) {
            // Keeps a single row open: touching another row closes the one recorded.
            MyApplication.slidingMenu.clear();
        }
        return super.onTouchEvent(ev);
    }

    private void open() {
        smoothScrollTo(menuWidth(), 0);
        MyApplication.slidingMenu = this;
    }

    /** 收起菜单 */
    public void clear() {
        keepOpen = false;
        smoothScrollTo(0, 0);
        if (MyApplication.slidingMenu == this) {
            MyApplication.slidingMenu = null;
        }
    }

    /** 复用的行保持菜单打开（true）或收起 */
    public void setbool(boolean open) {
        keepOpen = open;
        if (open) {
            MyApplication.slidingMenu = this;
        }
        // The new layout runs onLayout, which applies keepOpen.
        requestLayout();
    }
}
