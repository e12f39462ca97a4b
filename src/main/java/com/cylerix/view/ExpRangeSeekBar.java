package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The music row's range bar: a RangeSeekBar that shows the play cursor moving once auto scroll is on.
 */
public class ExpRangeSeekBar extends RangeSeekBar {

    public ExpRangeSeekBar(Context context) {
        super(context);
    }

    public ExpRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the play cursor, which then follows setProgress. */
    public void setAutoScroll() {
        autoScroll = true;
        invalidate();
    }
}
