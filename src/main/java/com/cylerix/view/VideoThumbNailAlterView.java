package com.cylerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.core.VirtualVideo;

/**
 * The trim screens' thumbnail strip. The replace and template trim screens hide it in favour of
 * the fixed-length trim view and release it when they close; the crop screen's trim, cut-off and
 * split pages draw the clip's frames in it (setVirtualVideo, then setStartThumb).
 */
public class VideoThumbNailAlterView extends View {

    private VirtualVideo video;
    private float ratio = 1f;
    private Bitmap[] thumbs = new Bitmap[0];

    public VideoThumbNailAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ratio: width / height of a frame. */
    public void setVirtualVideo(float ratio, VirtualVideo video) {
        this.ratio = ratio > 0 ? ratio : 1f;
        this.video = video;
    }

    public boolean isLoadThumb() {
        return thumbs.length > 0;
    }

    /** Loads the strip's thumbnails, one a frame width, in the background. */
    public void setStartThumb() {
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::setStartThumb);
            return;
        }
        final VirtualVideo source = video;
        final int duration = source == null ? 0 : (int) source.getDuration();
        if (duration <= 0) {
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

    /** Releases the strip's frames. */
    public void recycle() {
        for (Bitmap bitmap : thumbs) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbs = new Bitmap[0];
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
    }
}
