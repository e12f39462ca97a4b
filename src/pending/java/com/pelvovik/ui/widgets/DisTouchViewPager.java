/*
 * An RTL-aware view pager that requests a fresh layout each time it is attached to a window. Touch
 * events pass straight to the base class.
 */
package com.pelvovik.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;

public class DisTouchViewPager extends RtlViewPager {

    public DisTouchViewPager(Context context) {
        super(context);
    }

    public DisTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces a new measure and layout pass after every reattachment.
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
