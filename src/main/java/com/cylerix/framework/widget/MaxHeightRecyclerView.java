/*
 * Recycler view whose height can be capped by a layout attribute: when maxHeight is positive,
 * onMeasure replaces the parent's height spec with an at-most spec of that size, so the list wraps
 * its content up to the cap.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.AttrIds;

public class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeight;
    public final void readAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.maxHeightRecyclerView);
        maxHeight = a.getLayoutDimension(AttrIds.maxHeightRecyclerViewMaxHeight, maxHeight);
        a.recycle();
    }

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int newSpec = heightSpec;
        // The one-argument constructor reads no attributes and leaves zero, and layout constants
        // such as match_parent are negative, so in both cases the parent's spec is used unchanged.
        if (maxHeight > 0) {
            newSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, newSpec);
    }

}
