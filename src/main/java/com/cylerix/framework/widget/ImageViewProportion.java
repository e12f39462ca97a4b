/*
 * Image view whose height is its offered width times aspectRatio, read from the ratio attribute
 * with a default of 1, which makes the view square.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.resource.AttrIds;

public class ImageViewProportion extends AppCompatImageView {
    public float aspectRatio;

    public ImageViewProportion(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                AttrIds.imageViewProportion,
                0, 0);

        aspectRatio = a.getFloat(AttrIds.imageViewProportionRatio, 1.0f);

        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width  = MeasureSpec.getSize(widthMeasureSpec);

        // Apply the aspect ratio.
        final int height = (int)(width * aspectRatio);

        final int newHeightMeasureSpec = MeasureSpec
                .makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
