/*
 * Shows a clip's thumbnails with a box of fixed length that can slide along them. setVirtualVideo
 * sets the clip length and clamps the box. duration, fixedDuration, start and progress, all in ms,
 * are shared by the drawing and touch code, which map ms to x linearly across the full width. A
 * gesture pauses playback on down and moves the box only when canMoveInBox is set. Every up or
 * cancel ends with OnChangedFinish.
 */
package com.cylerix.view.extrangseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cylerix.core.VirtualVideo;
import com.cylerix.view.VideoThumbNailAlterView;

/**
 * Trim to a fixed length: the whole clip as a strip of thumbnails (ms across the width) with a box of
 * the fixed length over it. Dragging moves the box (when the box may move); the listener hears the
 * pause on touch, each new range and seek, and the end of the drag.
 */
public class VideoTrimFixedView extends VideoThumbNailAlterView {

    public interface OnChangeListener {
        void OnChanged(long start, long end);

        void OnChangedFinish();

        void OnPause();

        void OnSeek(long position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChangeListener listener;
    private long duration;
    private long fixedDuration;
    private long start;
    private long progress;
    private boolean canMoveInBox;
    private float downX;
    private long downStart;

    public VideoTrimFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setCanMoveInBox(boolean canMoveInBox) {
        this.canMoveInBox = canMoveInBox;
    }

    public void setVirtualVideo(float ratio, VirtualVideo video, int fixedDuration) {
        setVirtualVideo(ratio, video, fixedDuration, 0);
    }

    /** ratio: width / height of a frame; lengths in ms. */
    public void setVirtualVideo(float ratio, VirtualVideo video, int fixedDuration, int start) {
        setVirtualVideo(ratio, video);
        this.duration = video.getDuration();
        // The box can be no longer than the clip: a 15000 ms box on a 10000 ms clip becomes 10000,
        // and start then clamps to 0.
        this.fixedDuration = Math.min(fixedDuration, duration);
        // Keeps the whole box inside the clip: duration 10000, box 3000 and start 8000 give start
        // 7000.
        this.start = Math.max(0, Math.min(start, duration - this.fixedDuration));
        this.progress = this.start;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    private float toX(long ms) {
        // A zero or negative duration, as before any clip is set, maps every time to x 0.
        return duration <= 0 ? 0 : (float) getWidth() * ms / duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        RectF box = new RectF(toX(start), 0, toX(start + fixedDuration), h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Dims the parts outside the box with translucent black, then outlines the box in white
        // with a stroke one sixteenth of the height. The playhead line reuses that stroke paint.
        canvas.drawRect(0, 0, box.left, h, paint);
        canvas.drawRect(box.right, 0, getWidth(), h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h / 16f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(box, paint);
        float px = toX(progress);
        canvas.drawLine(px, 0, px, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downStart = start;
                if (listener != null) {
                    listener.OnPause();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canMoveInBox) {
                    // Here the whole width spans the clip, so width 1000 and duration 20000 make
                    // 50 px worth 1000 ms. Math.max keeps the divisor at least 1 px.
                    long shift = (long) ((event.getX() - downX) / Math.max(1, getWidth()) * duration);
                    long newStart = Math.max(0, Math.min(duration - fixedDuration, downStart + shift));
                    if (newStart != start) {
                        start = newStart;
                        // A moved box puts the playhead back at its start: the listener gets the
                        // new range, then a seek to that start.
                        progress = start;
                        if (listener != null) {
                            listener.OnChanged(start, start + fixedDuration);
                            listener.OnSeek(start);
                        }
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.OnChangedFinish();
                }
                return true;
        }
        // Other actions fall through to the thumbnail view's own handling.
        return super.onTouchEvent(event);
    }
}
