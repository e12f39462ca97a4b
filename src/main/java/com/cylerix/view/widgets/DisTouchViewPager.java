/*
 * RtlViewPager subclass that requests a new layout each time it is attached to a window and passes
 * touch events straight to the base class.
 */
package com.cylerix.view.widgets;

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
        // Requesting layout after attach makes the pager measure and lay out again once it has a
        // window.
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
