package com.cylerix.view.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cut-off page's bar: the crop bar whose two handles mark the part to cut out; the handles
 * stay within the span given by setPressedValues.
 */
public class TrimCropOffSeekbarPlus extends TrimCropSeekbarPlus {

    private long pressedMin;
    private long pressedMax = Long.MAX_VALUE;

    public TrimCropOffSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressedValues(long min, long max) {
        pressedMin = min;
        pressedMax = max;
    }

    @Override
    public void setMin(long leftPoint) {
        super.setMin(Math.max(pressedMin, leftPoint));
    }

    @Override
    public void setMax(long rightPoint) {
        super.setMax(Math.min(pressedMax, rightPoint));
    }
}
