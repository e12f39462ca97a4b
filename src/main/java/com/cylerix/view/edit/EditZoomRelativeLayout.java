/*
 * Detects two-finger pinches over its children and reports them through OnZoomListener as the
 * ratio of the starting finger distance to the current one. It also forwards every event it
 * handles to onOtherAction. onInterceptTouchEvent takes over a gesture only when a second finger
 * lands within 200 ms of the first, or once it has already started intercepting, and then feeds
 * the event to onTouchEvent. onTouchEvent keeps the pinch state in pinching and initialSpan.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EditZoomRelativeLayout extends RelativeLayout {

    private OnZoomListener listener;

    private boolean intercepting = true;
    private boolean pinching = false;
    private long downTime;

    public EditZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private double initialSpan;

    /**
     * Returns the distance between the first two pointers, computed on coordinates truncated to
     * whole pixels; for example (0,0) and (30,40) give 50. It returns initialSpan when an index is
     * out of range or reading a coordinate throws. It needs at least two pointers, because
     * getPointerId(1) is read first.
     */
    private double getFingerSpan(MotionEvent event) {
        //获得有多少个触摸点
        final int pointerCount = event.getPointerCount();
        //获得其中两个触摸点的id
        int id0 = event.findPointerIndex(event.getPointerId(0));
        int id1 = event.findPointerIndex(event.getPointerId(1));
        if (id0 > pointerCount || id1 > pointerCount) {
            return initialSpan;
        }
        try {
            int deltaX = Math.abs((int) event.getX(id0) - (int) event.getX(id1));
            int deltaY = Math.abs((int) event.getY(id0) - (int) event.getY(id1));
            return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        } catch (Exception e) {
            e.printStackTrace();
            return initialSpan;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new down resets interception, so each gesture must earn it again through the 200
            // ms window.
            intercepting = false;
            downTime = System.currentTimeMillis();
        }
        if (ev.getPointerCount() == 2) {
            // Once set, intercepting stays true for the rest of the gesture, so later two-finger
            // events keep reaching onTouchEvent even after the window has passed.
            if (System.currentTimeMillis() - downTime < 200 || intercepting) {
                intercepting = true;
                return onTouchEvent(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for every event before any pinch handling, including single-finger ones.
        if (listener != null) {
            listener.onOtherAction(event);
        }
        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        if (pointerCount == 2 && listener != null) {
            // 多触点使用
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    pinching = true;
                    listener.onDown();
                    //计算2个手指间的距离
                    initialSpan = getFingerSpan(event);
                    break;
                }
                // Lifting either finger ends the pinch; returning false stops this view from
                // consuming that event.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    listener.onUp();
                    pinching = false;
                    performClick();
                    return false;
                }
                case MotionEvent.ACTION_MOVE:
                    //计算2个手指间的距离
                    double currentSpan = getFingerSpan(event);
                    // Changes of 20 px or less are ignored. initialSpan is not updated during the
                    // pinch, so each ratio is measured from where the pinch started: spreading
                    // from 100 to 200 px reports 0.5, and closing to 50 px reports 2.
                    if (Math.abs(initialSpan - currentSpan) > 20 && pinching) {
                        double scaleNum = initialSpan / currentSpan;
                        listener.onZoom(scaleNum);
                    }
                    break;
            }
        }
        return true;
    }

    public boolean performClick() {
        return super.performClick();
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }

    public interface OnZoomListener {
        void onDown();

        void onUp();

        void onZoom(double scaleNum);

        void onOtherAction(MotionEvent event);
    }

    public EditZoomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
