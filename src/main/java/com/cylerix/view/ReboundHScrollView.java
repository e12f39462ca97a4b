/*
 * A HorizontalScrollView that adds nothing beyond the two standard constructors, for building in
 * code or inflating from a layout.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the editor's menu row.
 */
public class ReboundHScrollView extends HorizontalScrollView {

    public ReboundHScrollView(Context context) {
        super(context);
    }

    public ReboundHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
