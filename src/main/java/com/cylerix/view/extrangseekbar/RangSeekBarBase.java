package com.cylerix.view.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the trim range seek bars: a view whose handles report to an OnRangeSeekBarChangeListener.
 */
public abstract class RangSeekBarBase extends View {

    public interface OnRangeSeekBarChangeListener {
        /** handle: 0 none, 1 start, 2 end, 3 progress or the span between the handles. */
        boolean beginTouch(int handle);

        /** The dragged handle hit the minimum length; true for the end handle. */
        void onLimitOut(boolean isRight);

        void rangeSeekBarValuesChanging(long value, boolean fromUser);

        void rangeSeekBarValuesChanged(long minValue, long maxValue, long currentValue);

        /** The label of a time, or null for the default format. */
        String getCurrentTime(int time);
    }

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
