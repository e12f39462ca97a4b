/*
 * Lets the trim bar switch between dragging its handles and dragging the whole selected window.
 * While moveMode is true, no onRangDurationListener is set or the inherited duration is not
 * positive, every touch goes to the inherited handle logic. Otherwise a gesture pauses playback on
 * down and shifts the window by the finger's travel on move, keeping its length. On up it reports
 * either the finished move or, for a tap, a seek to the window start.
 */
package com.cylerix.view.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The trim bar with two modes: in move mode the handles are dragged (as TrimCropSeekbarPlus); otherwise
 * the window keeps its item duration and is dragged as a whole, reported to the onRangDurationListener.
 */
public class TrimRangeSeekbarPlus extends TrimCropSeekbarPlus {

    public interface onRangDurationListener {
        void onItemVideoChanged(long minValue, long maxValue);

        void onItemVideoChanging(long minValue, long maxValue);

        void onItemVideoPasue(int progress);

        void onSeekto(long progress);
    }

    public boolean moveMode = true;
    public onRangDurationListener itemVideoListener;
    private float downX;
    private long downMin;
    private boolean moved;

    public TrimRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
    }

    public void setItemVideo(onRangDurationListener listener) {
        this.itemVideoListener = listener;
    }

    public void setItemDuration(long itemDuration) {
        setItemDuration((int) itemDuration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moveMode || itemVideoListener == null || duration <= 0) {
            return super.onTouchEvent(event);
        }
        long length = selectedMaxValue - selectedMinValue;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downMin = selectedMinValue;
                moved = false;
                itemVideoListener.onItemVideoPasue((int) selectedMinValue);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger travel is scaled by the track width between the handles: width 1000,
                // handleWidth 50 and duration 9000 ms make 90 px worth 900 ms. It is measured from
                // the down point and added to downMin, so rounding does not build up across moves.
                long shift = (long) ((event.getX() - downX) / (getWidth() - handleWidth * 2.0) * duration);
                // Clamping to [0, duration - length] keeps the window's length inside the clip:
                // duration 9000, length 3000, downMin 5000 and shift 2000 give 6000.
                long min = Math.max(0, Math.min(duration - length, downMin + shift));
                if (min != selectedMinValue) {
                    moved = true;
                    setSeekBarRangeValues(min, min + length);
                    itemVideoListener.onItemVideoChanging(min, min + length);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never changed the window counts as a tap and seeks to the window
                // start.
                if (moved) {
                    itemVideoListener.onItemVideoChanged(selectedMinValue, selectedMaxValue);
                } else {
                    itemVideoListener.onSeekto(selectedMinValue);
                }
                invalidate();
                return true;
        }
        return true;
    }
}
