/*
 * Detects a two-finger pinch over this layout and reports it to an OnZoomListener as a ratio of
 * finger distances. onInterceptTouchEvent takes the gesture away from child views when a second
 * pointer appears within 200 ms of the first touch, or when interception is already active, and
 * hands the event to onTouchEvent. onTouchEvent records the starting distance when the second
 * pointer goes down, reports ratios while the fingers move, and reports onUp when a pointer lifts.
 * The fields lastSpan and zooming carry state between these events.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EditZoomRelativeLayout extends RelativeLayout {
    /**
     * Distance between the two fingers in pixels, measured at the last ACTION_POINTER_DOWN.
     * getPointerSpan also returns it when it cannot measure a new distance.
     */
    public double lastSpan;
    public boolean intercepting = true;
    public boolean zooming = false;
    public OnZoomListener listener;

    public EditZoomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取两个手指间的距离
     */
    public final double getPointerSpan(MotionEvent event) {
        //获取多点触碰id
        int count = event.getPointerCount();
        // Callers only reach this while exactly two pointers are down, so pointer id 1 exists.
        int id1 = event.findPointerIndex(event.getPointerId(0)), id2 = event.findPointerIndex(event.getPointerId(1));

        //判断是否有效触碰点位
        if (id1 > count || id2 > count) {
            return lastSpan;
        }
        try {
            // Coordinates are cut to whole pixels before subtracting. For example, points (10.7,
            // 0) and (40.2, 40) give deltas of 30 and 40 and a span of 50.
            int deltaX = Math.abs((int) event.getX(id1) - (int) event.getX(id2));
            int deltaY = Math.abs((int) event.getY(id1) - (int) event.getY(id2));
            return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastSpan;
    }

    public long downTime;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            intercepting = false;
            // Wall-clock time of the first touch. It decides whether a second finger arrives soon
            // enough to count as a pinch.
            downTime = System.currentTimeMillis();
        }
        // A second finger within 200 ms of the first touch starts interception. Once intercepting
        // is true, the time limit no longer applies to later two-pointer events.
        if (event.getPointerCount() == 2 && (System.currentTimeMillis() - downTime < 200 || intercepting)) {
            intercepting = true;
            return onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, whatever its pointer count, goes to onOtherAction before any zoom handling.
        if (listener != null)
            listener.onOtherAction(event);
        int i = event.getPointerCount();
        int action = event.getAction();
        if (i == 2 && listener != null) {
            int maskedAction = (action & MotionEvent.ACTION_MASK);
            if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
                //重置
                zooming = true;
                listener.onDown();
                //标记上一个跨度
                lastSpan = getPointerSpan(event);
            } else if (maskedAction == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Lifting either finger ends the zoom, and this event alone returns false instead
                // of true.
                listener.onUp();
                zooming = false;
                performClick();
                return false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                //获取当前跨度
                double currentSpan = getPointerSpan(event);
                //超过最小滑动距离
                if (Math.abs(lastSpan - currentSpan) > 20 && zooming) {
                    // This runs only once the span differs from the starting span by more than 20
                    // px. The ratio is old over new: spreading the fingers from 100 to 200 px
                    // gives 0.5, and pinching from 200 to 100 gives 2.0. lastSpan is not updated
                    // on moves, so each ratio is relative to the pinch start.
                    double scale = lastSpan / currentSpan;
                    this.listener.onZoom(scale);
                }

            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }

    public interface OnZoomListener {
        public void onZoom(double scale);

        public void onDown();

        public void onUp();

        public void onOtherAction(MotionEvent event);
    }
}
