/*
 * Values are milliseconds in 0..duration, mapped to x across a track inset by handleRadius on each
 * side. A press picks a target (start handle, end handle or the span between) and records the
 * values at that moment. Each move applies the shift from the press position to those recorded
 * values, clamped so that 0 <= min <= max <= duration holds. Lift or cancel puts the cursor at the
 * range start, reports the range and then calls onPlay. The cursor is drawn only when autoScroll
 * is set, and it is clamped into the range.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over a music clip (ms): two handles choose the part to use, and a cursor shows the
 * play position. Releasing a handle reports the new range and asks to play from its start.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        /** thumb: 0 start handle, 1 end handle, 2 the part between them. */
        void onActionDown(int thumb);

        void onPlay(int minValue, int seekTime, Boolean isDragingRange);

        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private OnRangeSeekBarChangeListener listener;
    /**
     * Never below 0. At 0, touch is refused and toX() puts every value at the left end.
     */
    private int duration;
    private int selectedMinValue;
    private int selectedMaxValue;
    private int progress;
    /** Whether the play cursor is drawn. */
    protected boolean autoScroll;
    /**
     * -1 while no gesture is active; otherwise one of the thumb codes listed for onActionDown.
     */
    private int touchThumb = -1;
    /**
     * downX and the two values below are recorded at the press. Moves work from them, so shifts
     * are not added up event by event and rounding does not drift.
     */
    private float downX;
    private int downMin;
    private int downMax;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 8 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = Math.max(0, duration);
        invalidate();
    }

    public void setHandleValue(int minValue, int maxValue) {
        selectedMinValue = Math.max(0, Math.min(minValue, duration));
        // The end never falls below the start: with duration 10000, setHandleValue(5000, 3000)
        // gives 5000..5000.
        selectedMaxValue = Math.max(selectedMinValue, Math.min(maxValue, duration));
        invalidate();
    }

    public int getSelectedMinValue() {
        return selectedMinValue;
    }

    public int getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Stored as given; onDraw() clamps it into the range only when drawing the cursor.
        this.progress = progress;
        invalidate();
    }

    /** Puts the cursor back at the range start. */
    public void resetProgress() {
        setProgress(selectedMinValue);
    }

    private float left() {
        return getPaddingLeft() + handleRadius;
    }

    private float trackWidth() {
        // At least 1, so toValue() never divides by zero on a view with no width yet.
        return Math.max(1, getWidth() - getPaddingRight() - handleRadius - left());
    }

    private float toX(int value) {
        // With left 20, track 200 and duration 10000, value 2500 maps to 20 + 200 * 2500 / 10000 =
        // 70.
        return duration <= 0 ? left() : left() + trackWidth() * value / duration;
    }

    private int toValue(float dx) {
        // Converts a distance rather than a position: dx 50 on a 200 px track with duration 10000
        // gives 2500 ms.
        return Math.round(dx / trackWidth() * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(handleRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left(), y, left() + trackWidth(), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(toX(selectedMinValue), y, toX(selectedMaxValue), y, paint);
        canvas.drawCircle(toX(selectedMinValue), y, handleRadius, paint);
        canvas.drawCircle(toX(selectedMaxValue), y, handleRadius, paint);
        if (!autoScroll) {
            return;
        }
        paint.setColor(Color.YELLOW);
        float px = toX(Math.max(selectedMinValue, Math.min(progress, selectedMaxValue)));
        canvas.drawLine(px, y - handleRadius, px, y + handleRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to other views.
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float minX = toX(selectedMinValue), maxX = toX(selectedMaxValue);
                // The start handle wins if the press is within two radii of it and, when both
                // handles coincide, either the end already sits at duration (so only the start can
                // move) or the press is left of the start and the start can still move left. When
                // the handles differ, it wins if it is the nearer one.
                if (Math.abs(x - minX) <= handleRadius * 2 && (minX == maxX
                        ? selectedMaxValue == duration || (selectedMinValue > 0 && x < minX)
                        : Math.abs(x - minX) <= Math.abs(x - maxX))) {
                    touchThumb = 0;
                } else if (Math.abs(x - maxX) <= handleRadius * 2) {
                    touchThumb = 1;
                } else if (x > minX && x < maxX) {
                    touchThumb = 2;
                } else {
                    touchThumb = -1;
                    return false;
                }
                downX = x;
                downMin = selectedMinValue;
                downMax = selectedMaxValue;
                // Keeps a scrolling parent from taking over the drag once a target is chosen.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onActionDown(touchThumb);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Shift in ms from the press position, applied below to the values recorded at the
                // press.
                int shift = toValue(x - downX);
                if (touchThumb == 0) {
                    selectedMinValue = Math.max(0, Math.min(downMin + shift, selectedMaxValue));
                } else if (touchThumb == 1) {
                    selectedMaxValue = Math.min(duration, Math.max(downMax + shift, selectedMinValue));
                } else if (touchThumb == 2) {
                    // Clamped so the span keeps its length: with range 1000..4000, duration 5000
                    // and shift 3000, the shift is cut to 1000, giving 2000..5000.
                    shift = Math.max(-downMin, Math.min(shift, duration - downMax));
                    selectedMinValue = downMin + shift;
                    selectedMaxValue = downMax + shift;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that picked a target on the press reports anything.
                if (touchThumb >= 0) {
                    progress = selectedMinValue;
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
                        // The range start goes in as both the start and the seek time; the flag is
                        // true only when the whole span was dragged.
                        listener.onPlay(selectedMinValue, selectedMinValue, touchThumb == 2);
                    }
                }
                touchThumb = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
