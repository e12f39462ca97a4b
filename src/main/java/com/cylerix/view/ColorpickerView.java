package com.cylerix.view;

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

/**
 * A colour dropper over the preview: it holds a snapshot of the media placed where the media shows,
 * and a ring that the finger drags over it. The colour under the ring is handed to the listener on
 * every move; the ring shows while dragging (or always, when asked to).
 */
public class ColorpickerView extends View {

    public interface ColorListener {
        void onColorSelected(int color);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private Bitmap originalBitmap;
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private float cycleX = -1;
    private float cycleY = -1;
    private boolean cycleVisible;
    private boolean showAlways;
    private boolean showZoom = true;
    private int selectedColor;
    private ColorListener listener;

    public ColorpickerView(Context context) {
        this(context, null);
    }

    public ColorpickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 24 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(radius / 6);
        ringPaint.setColor(Color.WHITE);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /** Swaps the snapshot and keeps its placement. */
    public void setOriginalDrawable(Bitmap bitmap) {
        originalBitmap = bitmap;
        if (bitmap != null) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The snapshot fills the part of a width x height container that is left inside the margins. */
    public void setOriginalDrawable(Bitmap bitmap, int left, int top, int width, int height) {
        setOriginalDrawable(bitmap);
        dstRect.set(left, top, width - left, height - top);
    }

    /**
     * The media shows at showRectF (fractions of the width x height container); clipRectF is the
     * part of the snapshot it shows, when set.
     */
    public void setOriginalDrawable(Bitmap bitmap, RectF showRectF, RectF clipRectF, int width, int height) {
        setOriginalDrawable(bitmap);
        dstRect.set(showRectF.left * width, showRectF.top * height, showRectF.right * width, showRectF.bottom * height);
        if (bitmap != null && clipRectF != null && !clipRectF.isEmpty()) {
            Rect clip = new Rect();
            clipRectF.round(clip);
            if (clip.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                srcRect.set(clip);
            }
        }
    }

    /** The snapshot is drawn at width x height from the given offsets. */
    public void setOriginalDrawable(Bitmap bitmap, RectF showRectF, int width, int height, float offsetX, float offsetY) {
        setOriginalDrawable(bitmap);
        dstRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
    }

    /** The snapshot (already turned by angle) is drawn at width x height from the given offsets. */
    public void setOriginalDrawable(Bitmap bitmap, int angle, int width, int height, float offsetX, float offsetY) {
        setOriginalDrawable(bitmap);
        dstRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
    }

    public void setIsShowAlways(boolean showAlways) {
        this.showAlways = showAlways;
    }

    public void setShowZoom(boolean showZoom) {
        this.showZoom = showZoom;
    }

    /** Shows the ring, at the middle of the snapshot the first time. */
    public void showCycleNow() {
        if (cycleX < 0) {
            cycleX = dstRect.isEmpty() ? getWidth() / 2f : dstRect.centerX();
            cycleY = dstRect.isEmpty() ? getHeight() / 2f : dstRect.centerY();
        }
        cycleVisible = true;
        invalidate();
    }

    public void hideCycleNow() {
        cycleVisible = false;
        invalidate();
    }

    public int getSelectedPureColor() {
        return selectedColor | 0xFF000000;
    }

    public void recycler() {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
    }

    private int colorAt(float x, float y) {
        if (originalBitmap == null || originalBitmap.isRecycled() || dstRect.isEmpty()) {
            return selectedColor;
        }
        int bx = (int) (srcRect.left + (x - dstRect.left) / dstRect.width() * srcRect.width());
        int by = (int) (srcRect.top + (y - dstRect.top) / dstRect.height() * srcRect.height());
        bx = Math.max(srcRect.left, Math.min(srcRect.right - 1, bx));
        by = Math.max(srcRect.top, Math.min(srcRect.bottom - 1, by));
        return originalBitmap.getPixel(bx, by);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                cycleX = Math.max(dstRect.left, Math.min(dstRect.right, event.getX()));
                cycleY = Math.max(dstRect.top, Math.min(dstRect.bottom, event.getY()));
                cycleVisible = true;
                selectedColor = colorAt(cycleX, cycleY);
                if (listener != null) {
                    listener.onColorSelected(selectedColor);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cycleVisible = showAlways;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!cycleVisible || cycleX < 0) {
            return;
        }
        if (showZoom) {
            fillPaint.setColor(getSelectedPureColor());
            canvas.drawCircle(cycleX, cycleY, radius, fillPaint);
        }
        canvas.drawCircle(cycleX, cycleY, radius, ringPaint);
    }
}
