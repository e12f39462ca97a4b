package com.cylerix.view.extrangseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.core.VirtualVideo;

/**
 * Trim to a fixed length: the whole clip as a strip of thumbnails (ms across the width) with a box of
 * the fixed length over it. Dragging moves the box (when the box may move); the listener hears the
 * pause on touch, each new range and seek, and the end of the drag.
 */
public class VideoTrimFixedView extends View {

    public interface OnChangeListener {
        void OnChanged(long start, long end);

        void OnChangedFinish();

        void OnPause();

        void OnSeek(long position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChangeListener listener;
    private VirtualVideo video;
    private float ratio = 1f;
    private long duration;
    private long fixedDuration;
    private long start;
    private long progress;
    private boolean canMoveInBox;
    private Bitmap[] thumbs = new Bitmap[0];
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
        this.ratio = ratio > 0 ? ratio : 1f;
        this.video = video;
        this.duration = video.getDuration();
        this.fixedDuration = Math.min(fixedDuration, duration);
        this.start = Math.max(0, Math.min(start, duration - this.fixedDuration));
        this.progress = this.start;
        invalidate();
    }

    /** Loads the strip's thumbnails, one a frame width, in the background. */
    public void setStartThumb() {
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::setStartThumb);
            return;
        }
        final VirtualVideo source = video;
        if (source == null || duration <= 0) {
            return;
        }
        final int h = getHeight();
        final int w = Math.max(1, (int) (h * ratio));
        final int count = (getWidth() + w - 1) / w;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] loaded = new Bitmap[count];
                for (int i = 0; i < count; i++) {
                    loaded[i] = source.getSnapshot(getContext(), duration * i / count, w, h);
                }
                thumbs = loaded;
                postInvalidate();
            }
        }).start();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public void recycle() {
        for (Bitmap bitmap : thumbs) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbs = new Bitmap[0];
    }

    private float toX(long ms) {
        return duration <= 0 ? 0 : (float) getWidth() * ms / duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        int w = Math.max(1, (int) (h * ratio));
        for (int i = 0; i < thumbs.length; i++) {
            Bitmap bitmap = thumbs[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, new Rect(i * w, 0, (i + 1) * w, h), null);
            }
        }
        RectF box = new RectF(toX(start), 0, toX(start + fixedDuration), h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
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
                    long shift = (long) ((event.getX() - downX) / Math.max(1, getWidth()) * duration);
                    long newStart = Math.max(0, Math.min(duration - fixedDuration, downStart + shift));
                    if (newStart != start) {
                        start = newStart;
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
        return super.onTouchEvent(event);
    }
}
