/*
 * A card container whose measured height is capped at a limit derived from the screen height. The
 * constructors that take attributes first read the ratio and an optional fixed cap from the
 * layout. updateMaxHeight then folds these into one pixel limit, and onMeasure clamps the height
 * spec to it before the card measures its children.
 */
package com.cylerix.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.cardview.widget.CardView;

import lib.common.ui.WidgetAttrs;

public class MaxHeightView extends CardView {
    public float maxHeightRatio = 0.6f;
    /**
     * A value of zero or less means no fixed cap was given, so updateMaxHeight replaces it with
     * the screen-derived limit.
     */
    public float maxHeight = 0;

    public MaxHeightView(Context context) {
        super(context);
        updateMaxHeight();
    }

    public final int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Keeps the smaller of the fixed cap and the screen height times the ratio. For a 2000 px
     * screen, ratio 0.6 and a 1500 px cap, the result is min(1500, 1200) = 1200.
     */
    public final void updateMaxHeight() {
        if (maxHeight <= 0) {
            maxHeight = getScreenHeight(getContext()) * maxHeightRatio;
        } else {
            maxHeight = Math.min(maxHeight, getScreenHeight(getContext()) * maxHeightRatio);
        }
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, WidgetAttrs.maxHeightViewAttrs);
        maxHeightRatio = typedArray.getFloat(WidgetAttrs.maxHeightRatioIndex, 0.6f);
        maxHeight = typedArray.getDimension(WidgetAttrs.maxHeightIndex, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                heightSpecSize = heightSpecSize > maxHeight ? (int) maxHeight : heightSpecSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                heightSpecSize = heightSpecSize > maxHeight ? (int) maxHeight : heightSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                heightSpecSize = heightSpecSize > maxHeight ? (int) maxHeight : heightSpecSize;
                break;
        }
        // The mode is kept and only the size is lowered, so a spec of 1800 under a 1200 cap
        // becomes 1200 in any mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        updateMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        updateMaxHeight();
    }
}
