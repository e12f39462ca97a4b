/*
 * Horizontal ruler whose per-tick step grows by a factor of scaleBase at each level, with a value
 * label every labelInterval ticks. Dragging, flinging and snapping work on scrollOffset: moveBy
 * clamps and applies a move and sends onSeek, snapToTick rounds to a tick and sends onSeekEnd, and
 * ACTION_DOWN sends onSeekStart. Each callback passes the tick index scrollOffset / tickSpacing
 * with its display value from getSpeedValueToProgress, which onDraw also uses for labels, while
 * getSpeedValueToIndex maps a value back to an index.
 */
package com.pelvovik.ui.scaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import app.common.utils.DensityUtils;

import java.math.BigDecimal;

/**
 * 刻度尺
 */
public class ScrollSpeedView extends View {

    public OnSpeedScrollListener listener;

    public GestureDetector gestureDetector;//手势检测
    public Paint linePaint, textPaint = new TextPaint();

    public int bigTickLength = DensityUtils.dpToPx(24);  //长刻度线长度
    public int smallTickLength = DensityUtils.dpToPx(14);//短刻度线长度
    public int progress;

    public float beginValue = 0, endValue = 100;//开始值  结束值
    public int scaleBase = 10;  //分级基数 例 0.1,1,10,100...
    public int levelCount = 0;  //范围层级数 例 10^0-10^2  0.02~100=>levelCount=2
    /**
     * Per-tick step at level 0; at level n each tick adds valueStep * scaleBase^n.
     */
    public float valueStep = 0.02f; //每一刻度值得变化值
    public String unit = "";  //单位

    public int tickCount = 101; //实际刻度个数
    public int tickSpacing = DensityUtils.dpToPx(8);//刻度间距

    public int labelInterval = 5; //密度 = labelInterval-1

    public int scrollOffset;
    public boolean scrolling = true;


    /// beginValue,endValue,scaleBase,levelCount
    public ScrollSpeedView(Context context, float beginValue, float endValue, int scaleBase, int levelCount, String unit, OnSpeedScrollListener listener) {
        super(context);

        this.listener = listener;
        scrollOffset = progress * tickSpacing;

        this.beginValue = beginValue;
        this.endValue = endValue;
        this.levelCount = levelCount;
        this.scaleBase = scaleBase;
        this.unit = unit;
        // With scaleBase 10, labelInterval 5 and levelCount 2 this is 2 * (50 - 5) + 1 = 91 ticks,
        // indexes 0 to 90.
        tickCount = levelCount * (scaleBase * labelInterval - labelInterval) + 1; //个数

        initPaints();
    }

    public final void initPaints() {
        linePaint = new Paint();
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(1));
        linePaint.setTextSize(DensityUtils.dpToPx(10));

        textPaint.setColor(getResources().getColor(R.color.t1));
        textPaint.setTextSize(CoreUtils.dpToPixel(10));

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
                // Clearing scrolling lets the handler chain keep moving until onDown sets it
                // again; the first step is velocity / 20, handled on the view's thread.
                scrolling = false;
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
                    int velocityX = (int) msg.arg1;
                    if (Math.abs(velocityX) < 1 || scrolling) {
                        snapToTick();
                        return;
                    }
                    // Negated so a leftward fling raises scrollOffset; a clamped move ends the
                    // chain at an end tick without calling snapToTick.
                    if (moveBy(-velocityX)) {
                        return;
                    }
                    Message message = handler.obtainMessage();
                    message.what = 100;
                    // The step shrinks by 1.1 per 20 ms message until its magnitude drops below 1,
                    // and then snapToTick sends onSeekEnd.
                    message.arg1 = (int) (velocityX / 1.1);
                    handler.sendMessageDelayed(message, 20);
                    break;

            }
        }
    };


    //获取每个刻度值转显示值
    public float getSpeedValueToProgress(int index) {
        float result;
        // Each level holds labelInterval * (scaleBase - 1) ticks, as in tickCount.
        int i = scaleBase * labelInterval - labelInterval; //整度整个范围的个数

        // The level is index / i when that lies between 1 and levelCount, else 0. With scaleBase
        // 10, labelInterval 5 (i = 45), levelCount 2 and beginValue 0.1: index 20 is level 0 and
        // gives 0.1 + 0.02 * 20 = 0.5; index 55 is level 1 and gives 0.1 * 10 + 0.2 * 10 = 3;
        // index 90 is level 2 and gives 10.
        int mLevel = 0; //获取处于第几个档里
        for (int level = 1; level <= levelCount; level++) {
            if (index / i == level) {
                mLevel = level;
                break;
            }
        }
        if (mLevel <= 0)   //原始刻度增长
            result = beginValue + valueStep * (index - i * mLevel);
        else   //第n个档刻度增长 = 起始值*(10^i) + 增长步长*10^(n)*(刻度值递增的个数)
            result = (float) (beginValue * Math.pow(scaleBase, (mLevel)) + valueStep * Math.pow(scaleBase, (mLevel)) * (index - i * mLevel));
        // Values of 10 or more are truncated to whole numbers and smaller ones are rounded half-up
        // to two decimals, which hides float error left by the sums above.
        if (result >= 10)  //>10的去长度
            result = (int) result;
        else {
            //保留2位小数
            BigDecimal bigDecimal = new BigDecimal(result);
            result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }

        return result;
    }

    //获取value对应的Index
    public int getSpeedValueToIndex(float value) {
        int i = scaleBase * labelInterval - labelInterval; //整度整个范围的个数
        int mLevel = 0; //获取处于第几个档里
        // endValue is matched exactly and mapped to the last tick.
        if (value == endValue) {  //最大值
            return tickCount - 1;
        } else {
            // mLevel becomes the first k with value < scaleBase^k, so with scaleBase 10 a value
            // below 1 gets level 0 and one in [1, 10) gets level 1; a value matching no k keeps 0.
            for (int k = 0; k < levelCount; k++) {
                if (value < Math.pow(scaleBase, (k))) {
                    mLevel = k;
                    break;
                }
            }
            // Subtracting labelInterval undoes beginValue when beginValue equals labelInterval *
            // valueStep, as 0.1 does: 0.5 gives 25 - 5 = 20 and 3 gives 15 - 5 + 45 = 55, the
            // inverses of the trace in getSpeedValueToProgress.
            if (mLevel <= 0)
                return (int) (value / valueStep) - labelInterval;
            else {
                return (int) (value / (valueStep * Math.pow(scaleBase, mLevel))) - labelInterval + i * mLevel;
            }
        }
    }

    public final String formatLabel(int index) {
        // Values of 1 or more drop their fraction, so 3.0 shows as 3 while 0.5 keeps its decimals.
        float progress = getSpeedValueToProgress(index);
        if (progress >= 1)
            return (int) progress + unit;
        return progress + unit;
    }

    //设置
    public void setProgress(int progress) {
        this.progress = progress;
        // The old scroll is undone first so the view's scroll matches the reset offset of 0;
        // moveBy then clamps progress ticks into range.
        scrollBy(-scrollOffset, 0);
        scrollOffset = 0;
        moveBy(progress * tickSpacing);
    }

    public final boolean moveBy(int distanceX) {
        boolean mayEdge = false;

        if (scrollOffset + distanceX < 0) {
            distanceX = -scrollOffset;
            mayEdge = true;
        }

        if (scrollOffset + distanceX > (tickCount - 1) * tickSpacing) {
            distanceX = (tickCount - 1) * tickSpacing - scrollOffset;
            mayEdge = true;
        }

        scrollOffset += distanceX;

        scrollBy(distanceX, 0);

        // max is endValue truncated to an int, sent on every move including clamped ones.
        if (listener != null)
            listener.onSeek(getSpeedValueToProgress(scrollOffset / tickSpacing), (int) endValue, scrollOffset / tickSpacing);
        Log.e("=========", "move1: " + scrollOffset / tickSpacing);
        return mayEdge;
    }


    public final void snapToTick() {
        int mod = scrollOffset % tickSpacing;
        if (mod < tickSpacing / 2) {
            scrollOffset -= mod;
            scrollBy(-mod, 0);
        } else {
            scrollOffset += (tickSpacing - mod);
            scrollBy(tickSpacing - mod, 0);
        }
        Log.e("=========", "move2: " + scrollOffset / tickSpacing);
        if (listener != null)
            listener.onSeekEnd(getSpeedValueToProgress(scrollOffset / tickSpacing), (int) endValue, scrollOffset / tickSpacing);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = getWidth() / 2;
        // The baseline sits 50 dp from the top, equal to ScrollViewCenter's measured height, so
        // the centre line ends level with the ticks when both are laid out from the same top.
        int y = DensityUtils.dpToPx(50);
        for (int k = 0; k < tickCount; k++) {
            if (k % labelInterval == 0) {
                canvas.drawLine(x, y - bigTickLength, x, y, linePaint);
                //draw label
                String label = formatLabel(k);
                Rect rect = new Rect();
                textPaint.getTextBounds(label, 0, label.length(), rect);
                // Text bounds are relative to the baseline, so subtracting centerX and adding
                // centerY (negative for text above the baseline) centres the label on x and on a
                // point 20 dp below the ticks.
                canvas.drawText(label, x - rect.centerX(), y + CoreUtils.dpToPixel(20) + rect.centerY(), textPaint);
            } else {
                canvas.drawLine(x, y - smallTickLength, x, y, linePaint);
            }
            x += tickSpacing;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null)
                listener.onSeekStart(getSpeedValueToProgress(scrollOffset / tickSpacing), (int) endValue, scrollOffset / tickSpacing);
        }
        // ACTION_DOWN reports the value before any movement of this touch; ACTION_UP snaps and
        // sends onSeekEnd before the detector can start a fling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            snapToTick();
        }
        return gestureDetector.onTouchEvent(event);
    }
}
