/*
 * FrameLayout that, while forceToTarget is set, sends every touch event straight to its second
 * child when that child is a DraggedTrashLayout, skipping normal dispatch to the other children.
 * In any other case, dispatch is unchanged.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PriviewLayout extends FrameLayout {

    public boolean forceToTarget = false;

    public PriviewLayout(Context context) {
        this(context,null);
    }

    public PriviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PriviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (forceToTarget){
            // getChildAt returns null when there are fewer than two children, so the instanceof
            // check fails and normal dispatch runs.
            View childAt = getChildAt(1);
            if (childAt instanceof DraggedTrashLayout){
                return ((DraggedTrashLayout)childAt).dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setForceToTarget(boolean forceToTarget) {
        this.forceToTarget = forceToTarget;
    }
}
