/*
 * ViewPager subclass for the banner carousel that only passes through the layout-inflation
 * constructor and adds no behaviour.
 */
package com.dalmelia.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图的翻页容器
 */
public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
