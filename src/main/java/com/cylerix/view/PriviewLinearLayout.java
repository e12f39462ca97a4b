/*
 * LinearLayout that can block touch for its whole subtree. With enableTouch false, it intercepts
 * every event away from its children and then declines it in onTouchEvent, so the gesture goes
 * back to the parent. It is true by default, which keeps normal behavior.
 */
package com.cylerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PriviewLinearLayout extends LinearLayout {

    public boolean enableTouch = true;

    public PriviewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTouch(boolean enableTouch){
        this.enableTouch = enableTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enableTouch){
            return super.onInterceptTouchEvent(ev);
        }
        // Intercepting here keeps all events from reaching any child.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableTouch){
            return super.onTouchEvent(event);
        }
        // Returning false declines the gesture, so this layout does not consume it either.
        return false;
    }
}
