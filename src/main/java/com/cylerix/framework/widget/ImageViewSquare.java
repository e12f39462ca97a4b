/*
 * RoundImageView subclass kept square by replacing the height spec with an exact spec equal to the
 * offered width, so the parent's height constraint is ignored.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewSquare extends RoundImageView {

    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height follows width to keep the view square
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
