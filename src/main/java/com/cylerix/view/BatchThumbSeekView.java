/*
 * Draws a seek bar as a vertical line at the progress position, from the top of the view down to
 * lineY, plus a handle drawable under it while selected; both take the select color when selected.
 * Touches in the active area go to the seek bar only while it is selected and not centered. All
 * other touches go to an optional listener. setShowCenter pins the bar to its midpoint and blocks
 * progress updates until setSelect clears that mode.
 */
package com.cylerix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cylerix.R;

import app.ui.res.DrawableTints;
import app.media.ScreenConfig;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

/**
 * Thumb play bar
 */
public class BatchThumbSeekView extends AppCompatSeekBar {
    public Paint linePaint;
    public RectF lineRect = new RectF();
    public int lineWidth;
    /**
     * Bottom of the progress line and top of the handle, equal to the thumb height from
     * ScreenConfig plus 4 dp. Touches at or below it reach the seek bar.
     */
    public int lineY;
    public Drawable handle;
    public int handleWidth;
    public int handleHeight;
    public Rect handleBounds = new Rect();

    /**
     * Inset on both sides, set through setProMargin; progress maps onto the width between the
     * insets.
     */
    public int horizontalMargin;
    public int pointColor;
    public int selectPointColor;
    public boolean selected;
    public BatchThumbSeekListener touchListener;

    public interface BatchThumbSeekListener {
        boolean onTouchEvent(MotionEvent event);
    }


    /**
     * True from setShowCenter until the next setSelect. While it is set, setProgress ignores calls
     * and touches bypass the seek bar.
     */
    public boolean centered = false;

    public BatchThumbSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public final void initAttributes(AttributeSet attrs) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BatchThumbProgressView);
        handle = a.getDrawable(R.styleable.BatchThumbProgressView_batch_seek_point);
        if (handle == null) {
            handle = DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_handle_progress,
                    R.color.white);
        }
        handleWidth = handle.getIntrinsicWidth();
        handleHeight = handle.getIntrinsicHeight();
        pointColor = a.getColor(R.styleable.BatchThumbProgressView_batch_seek_point_color,
                getResources().getColor(R.color.white));
        selectPointColor = a.getColor(R.styleable.BatchThumbProgressView_batch_seek_point_select_color,
                getResources().getColor(R.color.c6));
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(pointColor);
        lineY = ScreenConfig.thumbHeight + DisplayUtil.dpToPx(4f);
        lineWidth = DisplayUtil.dpToPx(2f);
        a.recycle();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        linePaint.setColor(selected ? selectPointColor : pointColor);
        // The handle is rewrapped and retinted on every draw so it follows the current selection
        // color.
        handle = DrawableTints.wrapAndTint(handle, selected ? selectPointColor : pointColor, null);

        float width = getWidth() - horizontalMargin * 2;
        int lineYFix = lineY;
        // With a 1000 px view, 50 px margins and progress 50 of 100, x is 450 + 50 = 500. ceil
        // rounds fractional positions up.
        int centerX = (int) Math.ceil(getProgress() * width / getMax() + horizontalMargin);
        lineRect.set(centerX - lineWidth / 2, 0, centerX + lineWidth / 2, lineYFix);
        canvas.drawRect(lineRect, linePaint);
        if (selected) {
            handleBounds.set(centerX - handleWidth / 2, lineYFix, centerX + handleWidth / 2, lineYFix + handleHeight);
            handle.setBounds(handleBounds);
            handle.draw(canvas);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch reaches the seek bar if it is at or below the line or between the margins, but
        // only when the view is selected and not centered.
        if ((event.getY() >= lineY || (event.getX() >= horizontalMargin && event.getX() <= getWidth() - horizontalMargin)) && selected && !centered) {
            return super.onTouchEvent(event);
        }
        // Without a listener, the event is not consumed.
        if (touchListener != null)
            return touchListener.onTouchEvent(event);
        return false;
    }

    public void setOnSeekTouchListener(BatchThumbSeekListener listener) {
        this.touchListener = listener;
    }

    public void setProMargin(int marginHorizontal) {
        this.horizontalMargin = marginHorizontal;
    }

    @Override
    public synchronized void setProgress(int progress) {
        UiLogger.logLink("BatchThumbSeekView " + progress);
        // While centered, only the direct super.setProgress in setShowCenter moves the bar.
        if (!centered) {
            super.setProgress(progress);
        }
    }

    /**
     * 是否被选中
     *
     * @param select 是否被选中
     */
    public void setSelect(boolean select) {
        setSelect(select, true, 0);
    }


    /**
     * @param select             是否被选中
     * @param shouldInvalidate   重绘
     * @param centerCloseToState 选中时要设置的进度，0 表示不设置
     */
    public void setSelect(boolean select, boolean shouldInvalidate, int centerCloseToState) {
        this.selected = select;
        setEnabled(true);
        // Cleared before setProgress so the override lets the new value through.
        centered = false;
        // A centerCloseToState of 0 means no progress change; any other value is applied only when
        // selecting.
        if (centerCloseToState != 0 && select) {
            setProgress(centerCloseToState);
        }
        if (shouldInvalidate)
            invalidate();
    }

    public void setShowCenter() {
        centered = true;
        setEnabled(false);
        // Calls the superclass directly because the override now drops updates. With max 100, the
        // bar sits at 50.
        super.setProgress(getMax() / 2);
    }
}
