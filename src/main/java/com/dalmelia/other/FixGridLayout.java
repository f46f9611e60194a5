/*
 * Lays out visible children row by row in cells of one fixed size, fitting as many columns as the
 * width allows. The two setters store the cell size and request a new layout. onMeasure measures
 * each visible child to exactly the cell and sizes the layout to the full width and as many rows
 * as are needed. onLayout places each child by its order among the visible ones, and GONE children
 * take no cell.
 */
package com.dalmelia.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定格子大小的网格：每行放得下几格就放几格，依次排开
 */
public class FixGridLayout extends ViewGroup {

    private int mCellWidth;
    private int mCellHeight;

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmCellWidth(int width) {
        mCellWidth = width;
        requestLayout();
    }

    public void setmCellHeight(int height) {
        mCellHeight = height;
        requestLayout();
    }

    private int columns(int width) {
        // Columns are the width divided by the cell width, at least 1; with no cell width set
        // there is one column. Example: 1000 wide with 300-pixel cells gives 3.
        return mCellWidth <= 0 ? 1 : Math.max(1, width / mCellWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no cell width set, each child gets the whole width.
        int cellWidth = mCellWidth > 0 ? mCellWidth : width;
        int childWidth = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        // With no cell height set, children choose their own height, but the layout's own height
        // is still rows times mCellHeight.
        int childHeight = MeasureSpec.makeMeasureSpec(mCellHeight, mCellHeight > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
                shown++;
            }
        }
        // Rounds up: 7 visible children in 3 columns make 3 rows.
        int rows = (shown + columns(width) - 1) / columns(width);
        setMeasuredDimension(width, rows * mCellHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns(r - l);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The position comes from the index among visible children. With 3 columns and
            // 300-pixel cells, index 4 sits in column 1 and row 1, at left 300 and top one cell
            // height.
            int left = (index % columns) * mCellWidth;
            int top = (index / columns) * mCellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            index++;
        }
    }
}
