package com.cylerix.framework.widget.rtl.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The background panel's pager; it behaves as RtlViewPager.
 */
public class RtlArViewPager extends RtlViewPager {

    public RtlArViewPager(Context context) {
        super(context);
    }

    public RtlArViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
