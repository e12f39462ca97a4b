/*
 * A horizontal scroll view that maps values in the units of duration onto pixels, with lineWidth
 * pixels spanning the whole duration, and shifts its content right by trimLeft pixels. setProgress
 * and getProgress convert between that value and the scroll position, and setTrimLeft moves both
 * the child layout and the scroll offset. Touches are reported to a ScrollInterceptor, which can
 * swallow them, while a separate intercept flag decides whether this view takes events from its
 * children. computeScroll watches the scroll position and, through a handler, sends debounced
 * progress and scroll-end callbacks to the same interceptor 200 ms after movement stops.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.editor.log.UiLogger;
import app.editor.host.ScrollInterceptor;

public class ThumbHorizontalScrollView extends HorizontalScrollView {
    public ScrollInterceptor mScrollViewListener;
    public GestureDetector gestureDetector;
    /**
     * Read by onInterceptTouchEvent and reset to false on every up or cancel in
     * dispatchTouchEvent, so setIntercept(true) lasts only until the current gesture ends.
     */
    public boolean intercept = false;
    public int duration = 0;
    /**
     * The pixel width that spans duration. It is kept as a double so the conversions below use
     * floating-point division before truncating to int.
     */
    public double lineWidth = 1;
    public Handler handler;

    public ThumbHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler(context);
    }

    public boolean touching = false;//是否正在手指滑动

    public int trimLeft = 0;//trim的left偏移

    public void setLineWidth(int width) {
        lineWidth = width + .0;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setTrimLeft(float left) {
        UiLogger.logLink("setTrimLeft " + left);
        // Negative offsets clamp to 0. The scroll then jumps, without animation, to the current X
        // plus the new offset: for example, scrollX 100 and left 40 give scrollTo(140).
        trimLeft = (int) Math.max(0, left);
        requestLayout();
        appScrollTo(getScrollX()+ trimLeft, false);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            //获取子View的宽高
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            UiLogger.logLink("ThumbHorizontalScrollView :width:" + cWidth);
            // After the default layout, each child is placed trimLeft pixels right of the origin
            // and keeps its measured size.
            childView.layout(trimLeft, 0, cWidth + trimLeft, cHeight);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            // The third argument is false for ordinary scroll changes; only scrollEndTask sends
            // true.
            mScrollViewListener.onScrollChanged(l, touching, false);
        }
    }


    /**
     * 设置滚动接口
     *
     * @param scrollViewListener
     */
    public void setScrollViewListener(ScrollInterceptor scrollViewListener) {
        this.mScrollViewListener = scrollViewListener;
    }

    /**
     * 设置手势监听
     *
     * @param listener
     */
    public void setGestureDetector(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    /**
     * 设置父类视图消费事件
     *
     * @param flag
     */
    public void setDisallowInterceptTouch(boolean flag) {
        getParent().requestDisallowInterceptTouchEvent(flag);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN goes to onTouchEvent before normal dispatch, so touching is set and the
        // interceptor is told even when a child takes the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up and cancel clear both flags here, even when a child consumes the event and
            // onTouchEvent never sees it.
            intercept = false;
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (mScrollViewListener != null) {
            // While the interceptor reports isIntercept, each event is consumed here without
            // reaching the gesture detector or the default scrolling.
            if (mScrollViewListener.isIntercept()) {
                return true;
            }
        }

        // getAction is compared unmasked, so multi-touch pointer actions fall to default and reach
        // only the gesture detector and super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onActionUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        UiLogger.logLink("onInterceptTouchEvent " + intercept);
        // HorizontalScrollView's own drag interception is bypassed, so children keep their events
        // unless intercept was set for this gesture.
        return intercept;
    }

    public int getDuration() {
        return duration;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public int getScrollX(int us) {
        // Converts a duration value to pixels as us * lineWidth / duration, truncated toward zero.
        return (int) (us * lineWidth / duration);
    }

    public int getProgress() {
        // This subtracts the trim offset, then scales pixels back into duration units; the inverse
        // is setProgress.
        return (int) ((getScrollX() - trimLeft) * (duration / lineWidth));
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // With lineWidth 1000, duration 10000 and trimLeft 50, progress 2500 scrolls smoothly to
        // 250 + 50 = 300, and getProgress at 300 gives (300 - 50) * 10 = 2500.
        appScrollTo((int) (progress * lineWidth / duration) + trimLeft, true);
    }

    public void appScrollBy(int dxUs, boolean isSmooth) {
        if (isSmooth) {
            smoothScrollBy(dxUs, 0);
        } else {
            scrollBy(dxUs, 0);
        }
    }

    public void appScrollTo(int dxUs, boolean isSmooth) {
        // Returns early when already at the target, so no log line or scroll call is made.
        if (getScrollX() == dxUs) return;
        UiLogger.logLink("appScrollTo " + dxUs);
        if (isSmooth) {
            smoothScrollTo(dxUs, 0);
        } else {
            scrollTo(dxUs, 0);
        }
    }

    public final void initHandler(Context context) {
        handler = new Handler();
    }

    //上一次记录的X值
    public int lastScrollX;

    public final void scheduleScrollCallbacks() {
        //取消滚动停止结束的runnable
        handler.removeCallbacks(scrollEndTask);
        if (!touching) {
            //滑动停止时发消息通知
            handler.postDelayed(scrollEndTask, 200);//滑动间隔
        }
        //取消滚动过程中的runnable
        handler.removeCallbacks(scrollProgressTask);
        //滑动过程中发消息通知
        handler.postDelayed(scrollProgressTask, 200);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        //获取当前X值
        int scrollX = getScrollX();
        // lastScrollX starts at 0, so nothing is scheduled until the position first moves away
        // from 0.
        if (lastScrollX != scrollX) {
            //说明是在滚动中的状态
            lastScrollX = scrollX;
            appScrollTo(scrollX, true);
            scheduleScrollCallbacks();
        }
    }

    public Runnable scrollEndTask = new Runnable() {

        @Override
        public void run() {
            if (mScrollViewListener != null) {
                // The final position is reported with true as the third argument, marking the end
                // of the scroll.
                mScrollViewListener.onScrollChanged(getScrollX(), touching, true);
            }
        }
    };

    public Runnable scrollProgressTask = new Runnable() {

        @Override
        public void run() {
            if (mScrollViewListener != null) {
                // The interceptor receives the position as a progress value through getProgress,
                // not in raw pixels.
                mScrollViewListener.computeScroll(getProgress());
            }
        }
    };
}
