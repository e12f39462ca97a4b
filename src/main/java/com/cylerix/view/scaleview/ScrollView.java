/*
 * Horizontal tick ruler that scrolls its own content and reports the tick index under its centre.
 * Drags from the GestureDetector go through moveBy, which clamps scrollOffset to the ruler's
 * length, calls scrollBy and notifies the listener. A fling instead starts a chain of handler
 * messages that call moveBy with a shrinking step until the step fades, an end is hit or a new
 * touch arrives. snapToTick rounds scrollOffset to the nearest tick, and dividing scrollOffset by
 * tickSpacing gives every reported index.
 */
package com.cylerix.view.scaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.base.util.DensityUtils;

/**
 * 刻度尺
 */
public class ScrollView extends View {
    public OnScrollListener listener;

    public GestureDetector gestureDetector;//手势检测
    public Paint linePaint;

    public int bigTickLength = DensityUtils.dpToPx(24);  //长刻度线长度
    public int smallTickLength = DensityUtils.dpToPx(14);//短刻度线长度
    public int progress;
    public float avgValue = 0;

    public int maxCount = 101;
    public int tickSpacing = DensityUtils.dpToPx(8);//刻度间距
    public int majorTickInterval = 10;

    public int scrollOffset;
    /**
     * Set by onDown and cleared by onFling; when true, the next fling message snaps instead of
     * moving, so a new touch halts a running fling.
     */
    public boolean scrolling = true;

    public ScrollView(Context context, float beginValue, float endValue, float avgValue, OnScrollListener listener) {
        super(context);

        this.listener = listener;
        scrollOffset = progress * tickSpacing;
        Log.e("=========", "22 avgValue:" + avgValue);
        this.avgValue = avgValue;
        // One tick per avgValue step, both ends included: begin 0, end 100, avg 1 gives (100 + 1 -
        // 0) / 1 = 101 ticks; avgValue is the divisor and must be nonzero.
        maxCount = (int) ((endValue + avgValue - beginValue) / avgValue);

        initPaint();
    }

    public final void initPaint() {
        linePaint = new Paint();
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(1));
        linePaint.setTextSize(DensityUtils.dpToPx(10));

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrolling = true;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.e("=========", "onShowPress: ");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.e("=========", "onSingleTapUp: ");
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveBy((int) distanceX);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
                Log.e("=========", "onFling: " + velocityX);
                scrolling = false;
                // The Handler belongs to the thread that built the view, so the message posted
                // from this thread is handled there, as is every moveBy of the fling.
                new Thread() {
                    @Override
                    public void run() {
                        Message message = handler.obtainMessage();
                        message.what = 100;
                        message.arg1 = (int) velocityX / 20;
                        handler.sendMessage(message);
                    }
                }.start();
                return true;
            }
        });

    }


    //抬起
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    int velocityX = msg.arg1;
                    if (Math.abs(velocityX) < 1 || scrolling) {
                        snapToTick();
                        return;
                    }
                    // Negated because a leftward fling has negative velocity yet must raise
                    // scrollOffset like a leftward drag; a true result means moveBy clamped at an
                    // end, which already lies on a tick, so the chain stops.
                    if (moveBy(-velocityX)) {
                        return;
                    }
                    Message message = handler.obtainMessage();
                    message.what = 100;
                    // Starting from velocity / 20 (-2000 px/s gives -100), the step shrinks by 1.1
                    // every 20 ms, truncated: -100, -90, -81, -73, and so on until its magnitude
                    // drops below 1.
                    message.arg1 = (int) (velocityX / 1.1);
                    handler.sendMessageDelayed(message, 20);
                    break;

            }
        }
    };

    //设置
    public void setProgress(int progress) {
        this.progress = progress;
        scrollOffset = 0;
        moveBy(progress * tickSpacing);
    }

    /**
     * Returns true when the move was clamped; with tickSpacing 8 and maxCount 101, a move of 20 at
     * offset 790 is cut to 10, ending at 800, index 100.
     */
    public final boolean moveBy(int distanceX) {
        boolean mayEdge = false;

        if (scrollOffset + distanceX < 0) {
            distanceX = -scrollOffset;
            mayEdge = true;
        }

        if (scrollOffset + distanceX > (maxCount - 1) * tickSpacing) {
            distanceX = (maxCount - 1) * tickSpacing - scrollOffset;
            mayEdge = true;
        }

        scrollOffset += distanceX;

        scrollBy(distanceX, 0);

        if (listener != null)
            listener.onScroll(scrollOffset / tickSpacing);

        Log.e("=========", "move1: " + scrollOffset / tickSpacing + ",avgValue:" + avgValue + " ,value:" + scrollOffset / tickSpacing * avgValue);
        return mayEdge;
    }

    public final void snapToTick() {
        int mod = scrollOffset % tickSpacing;
        // Half a spacing or more rounds up: with tickSpacing 8, offset 27 goes to 24 and offset 29
        // to 32; both ends are multiples of tickSpacing, so the result stays in range.
        if (mod < tickSpacing / 2) {
            scrollOffset -= mod;
            scrollBy(-mod, 0);
        } else {
            scrollOffset += (tickSpacing - mod);
            scrollBy(tickSpacing - mod, 0);
        }
        Log.e("=========", "move2: " + scrollOffset / tickSpacing + ",avgValue:" + avgValue + " ,value:" + scrollOffset / tickSpacing * avgValue);
        if (listener != null)
            listener.onScroll(scrollOffset / tickSpacing);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Tick 0 starts at the horizontal centre, so after scrolling by scrollOffset the tick at
        // scrollOffset / tickSpacing sits under it.
        int x = getWidth() / 2;
        int y = getHeight();
        for (int k = 0; k < maxCount; k++) {
            if (k % majorTickInterval == 0) {
                canvas.drawLine(x, y - bigTickLength, x, y, linePaint);
            } else {
                // Half-interval ticks are drawn long too, so interval 10 gives long ticks at 0, 5,
                // 10, 15; majorTickInterval below 2 would make this a modulo by zero.
                if (k % (majorTickInterval / 2) == 0) {
                    canvas.drawLine(x, y - bigTickLength, x, y, linePaint);
                } else {
                    canvas.drawLine(x, y - smallTickLength, x, y, linePaint);
                }
            }
            x += tickSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Snapping comes before the detector sees the event, so a fling on this same release
        // starts from the snapped position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            snapToTick();
        }
        return gestureDetector.onTouchEvent(event);
    }
}
