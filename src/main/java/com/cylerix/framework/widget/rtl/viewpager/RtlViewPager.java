/*
 * Gates ViewPager's touch handling on one flag. While noScroll is set, both touch hooks return
 * false and drags do nothing, but setCurrentItem still changes pages because it bypasses touch.
 */
package com.cylerix.framework.widget.rtl.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager whose swiping can be switched off with setNoScroll; pages still change through
 * setCurrentItem.
 */
public class RtlViewPager extends ViewPager {
    private boolean noScroll;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while noScroll is set leaves the gesture to the child views instead of
        // the pager.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
