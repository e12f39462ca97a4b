package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The trash area shown while an item is dragged over the preview; PriviewLayout hands it every
 * touch while forced.
 */
public class DraggedTrashLayout extends FrameLayout {

    public DraggedTrashLayout(Context context) {
        super(context);
    }

    public DraggedTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
