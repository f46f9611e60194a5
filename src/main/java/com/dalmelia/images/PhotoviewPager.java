/*
 * ViewPager subclass for paging full-size screenshots; it adds only the XML-inflation constructor.
 */
package com.dalmelia.images;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 截图大图的翻页容器
 */
public class PhotoviewPager extends ViewPager {

    public PhotoviewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
