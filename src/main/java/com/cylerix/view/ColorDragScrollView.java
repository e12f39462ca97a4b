package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cover doodle's colour strip: the scrolling ColorDragView.
 */
public class ColorDragScrollView extends ColorDragView {

    public ColorDragScrollView(Context context) {
        super(context);
    }

    public ColorDragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
