/*
 * Turns the crop bar into a single playhead over the whole clip, with split marks. setDuration
 * selects the full range. Touches map x to a time, move the playhead through setProgress and
 * report to the inherited listener. setSplitPoint stores marks in insertion order, and onDraw
 * paints them at their times.
 */
package com.cylerix.view.extrangseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The split page's bar: the whole clip with a playhead (progree, in ms) the user drags (touch code
 * 3 to the listener), and the split points set at the playhead, drawn as marks.
 */
public class TrimSplitSeekbarPlus extends TrimCropSeekbarPlus {

    public long progree;
    private final Map<String, Long> splitPoint = new LinkedHashMap<>();
    private final Paint pointPaint = new Paint();

    public TrimSplitSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        isHandHidden = true;
        pointPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        // The selection stays at the whole clip, so the playhead and the marks share one
        // 0..duration scale.
        setSeekBarRangeValues(0, duration);
    }

    @Override
    public void setProgress(long progress) {
        // progree is stored before the inherited call, so it already holds the new time while that
        // call runs.
        progree = progress;
        super.setProgress(progress);
    }

    /** Adds a split point; true when it is refused for lying within 100 ms of another one. */
    public boolean setSplitPoint(long point) {
        // Each stored point is checked in turn. A point within 100 ms of one already held, such as
        // 5050 beside 5000, is refused, as is an exact repeat, so the string keys stay unique.
        for (long p : splitPoint.values()) {
            if (Math.abs(p - point) < 100) {
                return true;
            }
        }
        splitPoint.put(String.valueOf(point), point);
        invalidate();
        return false;
    }

    public Map<String, Long> getSplitPoint() {
        return splitPoint;
    }

    public int getSplitPointSize() {
        return splitPoint.size();
    }

    public void reSetSplitPoint() {
        splitPoint.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration <= 0) {
            return;
        }
        for (long p : splitPoint.values()) {
            // Inverse of the touch mapping: with width 1000, handleWidth 50 and duration 9000, a
            // point at 4500 ms lands at x 500. Each mark is a bar 4 px wide.
            float x = handleWidth + (getWidth() - handleWidth * 2f) * p / duration;
            canvas.drawRect(x - 2, trackTop + heightMargin, x + 2, trackBottom, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        // x is mapped across the track between the handle widths and clamped to [0, duration], so
        // a touch in the left margin gives 0.
        long value = (long) ((event.getX() - handleWidth) / (getWidth() - handleWidth * 2f) * duration);
        value = Math.max(0, Math.min(duration, value));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on the down lets the listener veto the drag; the view then gets
                // no further events of that gesture.
                if (listener != null && !listener.beginTouch(3)) {
                    return false;
                }
                focusing = true;
                setProgress(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value);
                if (listener != null) {
                    listener.rangeSeekBarValuesChanging(value, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                focusing = false;
                setProgress(value);
                if (listener != null) {
                    listener.rangeSeekBarValuesChanged(0, duration, value);
                }
                return true;
            default:
                return true;
        }
    }
}
