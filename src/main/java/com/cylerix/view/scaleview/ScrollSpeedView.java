/*
 * Draws a horizontal speed ruler whose ticks scroll past the view's centre, and maps tick indexes
 * to speed values in stages that each grow by a factor of stepBase. Touches go through
 * onTouchEvent to a GestureDetector: a drag calls scrollByDelta, and a fling posts a velocity to
 * handler, which calls scrollByDelta again every 20 ms with a shrinking velocity. scrollOffset and
 * the View's own scroll position move together, and each scrollByDelta call reports onSeek with a
 * value from getSpeedValueToProgress. ACTION_DOWN reports onSeekStart. snapToTick ends a gesture
 * by rounding to the nearest tick and reporting onSeekEnd.
 */
package com.cylerix.view.scaleview;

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

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import java.math.BigDecimal;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

/**
 * 自定义滚动刻度尺视图
 */
public class ScrollSpeedView extends View {
    private OnSpeedScrollListener seekListener; // 滚动监听器
    private Paint textPaint = new TextPaint();//文本画笔
    private int majorTickLength = DisplayUtil.dpToPx(24.0F);//长刻度
    private int minorTickLength = DisplayUtil.dpToPx(14.0F); //短刻度
    private Paint tickPaint; //刻度画笔
    /**
     * Value at tick 0. Stage c starts at baseSpeed * stepBase^c, so with baseSpeed 0.1 and
     * stepBase 10, stage 1 starts at 1.
     */
    private float baseSpeed = 0f; //开始速度
    /**
     * Value added per tick in stage 0. Stage c multiplies it by stepBase^c, so stage 1 with
     * stepBase 10 adds 0.2 per tick.
     */
    private float speedStep = 0.02f; // 步进增量节点差值
    private float maxSpeed = 100f;// 最大值
    /**
     * Also sets the ticks per stage, (stepBase - 1) * ticksPerMajor. It must exceed 1, because
     * stepBase 1 makes that count 0, and getSpeedValueToProgress divides by it.
     */
    private int stepBase = 10;// 每次增量节点标准值
    /**
     * Number of stages. tickCount is stageCount * ticksPerStage + 1, so 0 leaves a single tick.
     */
    private int stageCount = 0;// 每次增量分阶段次数
    private String unit = "";// 单位
    /**
     * Replaced in the constructor. For example, stepBase 10 with stageCount 2 gives 91 ticks,
     * indexes 0 to 90.
     */
    private int tickCount = 101; // 总格数
    private int tickSpacing = DisplayUtil.dpToPx(5.0F); // 每格间距
    private int ticksPerMajor = 5; //每5个短刻度一个长刻度

    /**
     * Pixels scrolled, kept by scrollByDelta within 0 to (tickCount - 1) * tickSpacing. The
     * current index is scrollOffset / tickSpacing, rounded down.
     */
    private int scrollOffset; //滚动偏移量
    private GestureDetector gestureDetector; //手势检测器
    private int progress = 0;


    /**
     * 跳到对应速度的index
     *
     * @param  val 对应速度小数
     * @return     滚动索引值
     */
    public int getSpeedValueToIndex(float val) {
        // Each stage holds stepBase * ticksPerMajor - ticksPerMajor ticks, as in tickCount. For
        // example, stepBase 10 gives 45 ticks per stage.
        int oneStepMaxIndex = stepBase * ticksPerMajor - ticksPerMajor; //每阶段最大索引值
        // An exact float match on maxSpeed goes to the last tick. Every other value goes through
        // the stage formulas.
        if (val == maxSpeed) {
            return tickCount - 1;
        } else {
            int countTmp1 = 0; //当前对应步阶次数
            // Picks the first stage i below stageCount with val < stepBase^i, where i = 0 covers
            // val < 1. A value that is not below any of these bounds keeps stage 0. With stepBase
            // 10 and stageCount 3, val 5 is not below 1 but is below 10, so it is in stage 1.
            for (int i = 0; i < stageCount; i++) {
                if (val < Math.pow(stepBase, i)) {
                    countTmp1 = i;
                    break;
                }
            }

            if (countTmp1 <= 0) {
                float stepVal = speedStep;
                // This inverts getSpeedValueToProgress only when baseSpeed is 0.1, since 0.1 /
                // 0.02 = ticksPerMajor. For example, val 0.5 gives 25 - 5 = 20, and index 20 maps
                // back to 0.1 + 20 * 0.02 = 0.5.
                return (int) (val / stepVal) - ticksPerMajor;
            } else {
                double stepVal1 = speedStep * Math.pow(stepBase, countTmp1);
                // Stage c steps by speedStep * stepBase^c. Val 5 with stepBase 10 uses step 0.2,
                // giving 25 - 5 + 45 * 1 = 65, and index 65 maps back to 1 + 20 * 0.2 = 5. The int
                // cast floors, so a value between two ticks goes to the lower one.
                int toIndex = (int) (val / stepVal1) - ticksPerMajor + oneStepMaxIndex * countTmp1;
                return toIndex;
            }

        }
    }

    /**
     * 速度对应刻度上的值
     *
     * @param  index 索引值
     * @return       对应刻度值
     */
    public float getSpeedValueToProgress(int index) {
        int oneStepMaxIndex = stepBase * ticksPerMajor - ticksPerMajor; //每阶段最大索引值
        int countTmp = 0; //当前对应步阶次数
        // The stage is index / oneStepMaxIndex when that lands in 1 to stageCount, otherwise 0.
        // With 45 ticks per stage, index 50 is in stage 1, and the last index, stageCount * 45,
        // falls in stage stageCount at offset 0.
        for (int i = 1; i <= stageCount; i++) {
            if (index / oneStepMaxIndex == i) {
                countTmp = i;
                break;
            }
        }

        float speedValue = 0f;
        if (countTmp <= 0) {
            speedValue = baseSpeed + (index - countTmp * oneStepMaxIndex) * speedStep;
        } else {
            // Stage start plus ticks into the stage times the stage's step. With baseSpeed 0.1 and
            // stepBase 10, index 50 gives 1 + 5 * 0.2 = 2.0.
            speedValue = (float) (baseSpeed * Math.pow(stepBase, countTmp) + (index - countTmp * oneStepMaxIndex) * (speedStep * Math.pow(stepBase, countTmp)));
        }

        float leve = 0f;
        // Values of 10 or more are truncated to whole numbers. Smaller ones are rounded half-up to
        // two decimals through BigDecimal, which starts from the float's exact binary value, so
        // float noise around 0.5 comes back as 0.5.
        if (speedValue >= 10) {
            leve = (int) speedValue;
        } else {
            BigDecimal bigDecimal = new BigDecimal(speedValue);
            leve = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); //2位小数
        }
        UiLogger.logLink("####################### getSpeedValueToIndex:index:" + index + " ,speedValue:" + leve + ", countTmp:" + countTmp);
        return leve;
    }

    /**
     * 初始化刻度尺
     *
     * @param  context             上下文
     * @param  baseSpeed           刻度尺基准速度
     * @param  maxSpeed            刻度尺最大速度
     * @param  stepBase            每次增量节点标准值
     * @param  stageCount          每次增量分阶段次数
     * @param  unit                单位
     * @param  seekListener        滚动监听回调方法
     */
    public ScrollSpeedView(Context context, float baseSpeed, float maxSpeed, int stepBase, int stageCount, String unit, OnSpeedScrollListener seekListener) {
        super(context);
        this.seekListener = seekListener;
        // progress is still 0 here, so every ruler starts at offset 0 on tick 0 until setProgress
        // moves it.
        this.scrollOffset = progress * tickSpacing;
        this.baseSpeed = baseSpeed;
        this.maxSpeed = maxSpeed;
        this.stageCount = stageCount;
        this.stepBase = stepBase;
        this.unit = unit;
        // Stages share their boundary ticks, plus one final tick. stageCount 2 with stepBase 10
        // gives 2 * 45 + 1 = 91.
        this.tickCount = stageCount * (stepBase * ticksPerMajor - ticksPerMajor) + 1; // 初始化刻度尺
        initView();
    }

    private void initView() {
        tickPaint = new Paint();
        tickPaint.setTextAlign(Paint.Align.CENTER);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(DisplayUtil.dpToPx(1.0F)); // 设置画笔宽度
        tickPaint.setTextSize(DisplayUtil.dpToPx(10.0F)); // 设置文字大小
        // 初始化文本画笔
        textPaint.setColor(getResources().getColor(R.color.t1));
        textPaint.setTextSize(CoreUtils.dpToPxRounded(10.0F));
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            public boolean onDown(@NonNull MotionEvent motionEvent) {
                // With scrollEnabled true, the next fling message snaps instead of moving, so a
                // touch during a fling stops it on a tick.
                scrollEnabled = true; // 按下时停止惯性滚动
                // Returning true claims the gesture. If ACTION_DOWN returned false, this view
                // would not receive the move and up events.
                return true;
            }

            public void onShowPress(@NonNull MotionEvent motionEvent) {
                Log.e("=========", "onShowPress: ");
            }

            public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
                Log.e("=========", "onSingleTapUp: ");
                return true;
            }

            public boolean onScroll(@NonNull MotionEvent motionEvent, @NonNull MotionEvent motionEvent2, float v, float v2) {
                // distanceX is the previous x minus the current x, so dragging left increases
                // scrollOffset and brings higher ticks to the centre.
                scrollByDelta((int) v); // 手势控制移动
                return true;
            }

            public void onLongPress(@NonNull MotionEvent motionEvent) {}

            public boolean onFling(@NonNull MotionEvent motionEvent, @NonNull MotionEvent motionEvent2, float velocityX, float velocityY) {
                Log.e("=========", "onFling: " + velocityX); // 快速滑动
                // Cleared so that handler keeps stepping. onDown sets it again.
                scrollEnabled = false; // 开始惯性滚动
                (new Thread() {
                    public void run() {
                        // handler was created with the view, so its steps run on that thread's
                        // looper, not on this thread.
                        Message message = handler.obtainMessage();
                        message.what = 100;
                        // The cast happens before the division. A fling of -2000 px/s makes the
                        // first step -100, and the handler negates it, adding 100 px to the
                        // offset.
                        message.arg1 = (int) velocityX / 20;
                        handler.sendMessage(message);
                    }
                }).start();
                return true;
            }
        });
    }

    private boolean scrollEnabled = true; // 为true时停止惯性滚动

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 100) {
                int velocityX = msg.arg1;
                if (Math.abs(velocityX) >= 1 && !scrollEnabled) {
                    // A clamped move ends the loop with a snap, as its other end does, so the edge's
                    // speed reaches onSeekEnd.
                    if (!scrollByDelta(-velocityX)) {
                        Message message = handler.obtainMessage();
                        message.what = 100;
                        // Each step shrinks the velocity by 1.1 with truncation, every 20 ms: 100,
                        // 90, 81, 73 and so on. Once it is below 1, the outer else snaps.
                        message.arg1 = (int) (velocityX / 1.1);
                        handler.sendMessageDelayed(message, 20);
                    } else {
                        snapToTick();
                    }
                } else {
                    // Also reached after onDown has set scrollEnabled, so a press during a fling
                    // snaps and reports onSeekEnd.
                    snapToTick(); // 自动吸附到刻度
                }
            }
        }
    };

    /**
     * Returns true when the move had to be clamped to either end. onSeek fires on every call,
     * including a clamped call that moves 0 px.
     */
    private boolean scrollByDelta(int deltaX) {
        boolean isScroll = false;
        int newOffset = scrollOffset + deltaX;

        if (newOffset < 0) {
            isScroll = true;
            deltaX = -scrollOffset;
        }
        if (newOffset > (tickCount - 1) * tickSpacing) {
            isScroll = true;
            deltaX = (tickCount - 1) * tickSpacing - scrollOffset;
        }

        scrollOffset += deltaX;
        // Scrolling the content by the same amount puts the tick at index scrollOffset /
        // tickSpacing under the view's centre.
        scrollBy(deltaX, 0);
        if (this.seekListener != null) {
            this.seekListener.onSeek(getSpeedValueToProgress(scrollOffset / tickSpacing), (int) maxSpeed, scrollOffset / tickSpacing);
        }
        Log.e("=========", "move1: " + scrollOffset / tickSpacing);


        return isScroll;
    }

    /**
     * 自动滚动至最近刻度
     */
    private void snapToTick() {
        // scrollOffset is never negative, so the remainder is 0 to tickSpacing - 1. With a 10 px
        // spacing, 47 rounds up to 50 (tick 5) and 43 rounds down to 40. The maximum offset is a
        // whole number of ticks, so rounding stays in range.
        int offset = scrollOffset % tickSpacing;
        if (offset < tickSpacing / 2) {
            scrollOffset -= offset;
            scrollBy(-offset, 0);
        } else {
            scrollOffset += tickSpacing - offset;
            scrollBy(tickSpacing - offset, 0);
        }
        Log.e("=========", "move2: " + scrollOffset / tickSpacing);
        if (this.seekListener != null) {
            // Fires even when the remainder was 0 and nothing moved.
            this.seekListener.onSeekEnd(getSpeedValueToProgress(scrollOffset / tickSpacing), (int) maxSpeed, scrollOffset / tickSpacing);
        }

    }

    private String formatSpeedLabel(int avgIndex) {
        float avgValue = getSpeedValueToProgress(avgIndex);

        // Values of 1 and up drop their decimals, so 2.4 shows as "2" plus the unit. Smaller
        // values keep float text such as "0.5".
        if (avgValue >= 1) {
            return (int) avgValue + unit;
        } else {
            return avgValue + unit;
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Tick i is drawn at width / 2 + i * tickSpacing in content coordinates, so tick 0 sits at
        // the centre when the offset is 0.
        int startX = getWidth() / 2;
        int y = DisplayUtil.dpToPx(50.0F);
        for (int i = 0; i < tickCount; i++) {
            // Every fifth tick (0, 5, 10 and so on) is long and carries a value label.
            if (i % ticksPerMajor == 0) { // 画长刻度
                canvas.drawLine(startX, y - majorTickLength, startX, y, tickPaint);
                String text = formatSpeedLabel(i);
                Rect bounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                // Subtracting the bounds' centre x centres the text horizontally on its tick,
                // because textPaint aligns text left.
                canvas.drawText(text, startX - bounds.centerX(), CoreUtils.dpToPxRounded(20.0F) + y + bounds.centerY(), textPaint);
            } else {
                canvas.drawLine(startX, y - minorTickLength, startX, y, tickPaint);
            }
            startX += tickSpacing;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.seekListener != null) {
                // Reports the tick the ruler rests on before the detector sees the press.
                this.seekListener.onSeekStart(getSpeedValueToProgress(scrollOffset / tickSpacing), (int) maxSpeed, scrollOffset / tickSpacing);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Snaps on every lift. If the detector then finds a fling in this same event, the
            // fling loop later snaps and reports onSeekEnd a second time.
            snapToTick();
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Returns the content to 0, then moves through scrollByDelta. An out-of-range progress is
        // clamped to the ends, and the move reports onSeek, not onSeekEnd. For example, progress
        // 20 leaves the offset at 20 * tickSpacing.
        scrollBy(-scrollOffset, 0);
        scrollOffset = 0;
        scrollByDelta(progress * tickSpacing);
    }
}
