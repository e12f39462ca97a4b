/*
 * ViewPager whose canScrollHorizontally returns false in both directions, so any view that asks
 * it, such as a parent pager deciding whether to leave a swipe to a child, treats it as unable to
 * scroll.
 */
package com.cylerix.framework.view.pageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomSubNoScanScrollViewPager extends ViewPager {
    public CustomSubNoScanScrollViewPager(Context context) {
        super(context);
    }

    public CustomSubNoScanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
