/*
 * Keeps a crop box in the coordinates of a full rect and shows it in this view at one uniform
 * scale, with the full rect centred (viewScale and toView). Drawing and hit tests map the box into
 * view pixels on every call. Touches go the other way: move deltas are divided by the scale before
 * they change the box. One gesture shares lastX, lastY, dragCorner and moved across its events.
 * Down picks the delete handle, a corner or a plain drag; move resizes, or offsets and clamps; up
 * or cancel reports an end or a click. Until initCrop gives a non-empty full rect, neither mask
 * nor box is drawn.
 */
package com.cylerix.function.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop box drawn over a preview. The box lives in the coordinates of the "full" rect given to
 * initCrop (source pixels, or view pixels for the mosaic), is shown scaled into this view, can be
 * dragged (when movable) and resized by its corners (unless its size is locked or the border is
 * disabled), and keeps an aspect ratio unless it is free. getCrop gives the box in full
 * coordinates, getCropF as fractions of the full rect.
 */
public class CropView extends View {
    /** Crop changes; implementers override the events they need. */
    public interface ICropListener {
        void onCropChanged();

        default void onCropEnd() {
        }

        default void onCropClick() {
        }
    }

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();

        void onMove();
    }

    public interface OnDelListener {
        void onDelete();
    }

    /**
     * Touch size in dp. cornerAt multiplies it by density and uses it as the half-width of each
     * corner's square hit zone, while onDraw uses half of it as the radius of the delete handle.
     */
    public static final float CORNER_TOUCH_DP = 24f;
    public final RectF full = new RectF();
    public final RectF crop = new RectF();
    public final Paint maskPaint = new Paint();
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Height over width of the box; 0 means free. */
    public float aspect;
    public boolean canMove = true;
    public boolean lockSize;
    public boolean borderEnabled = true;
    public boolean drawFrame = true;
    public boolean showDel;
    public String hintText;
    public Bitmap stateBitmap;
    public ICropListener cropListener;
    public TouchListener touchListener;
    public OnDelListener delListener;
    /**
     * Index of the corner being resized in the current gesture, as returned by cornerAt; -1 means
     * a move gesture or none. It is cleared on up or cancel.
     */
    public int dragCorner = -1;
    /**
     * Previous touch point in view pixels; each move event is measured from the previous event,
     * not from the down point.
     */
    public float lastX;
    public float lastY;
    /**
     * True once a move event changed the box since down; on up it decides between onCropEnd and
     * onCropClick.
     */
    public boolean moved;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels, so the border looks the same thickness on every screen
        // density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        // 12 sp, so the hint text follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the box (in full coordinates) and the full rect; angle is the media rotation. */
    public void initCrop(RectF cropRect, RectF fullRect, int angle) {
        full.set(fullRect);
        // A null or empty box falls back to the whole full rect.
        crop.set(cropRect == null || cropRect.isEmpty() ? fullRect : cropRect);
        // Clips the box to the full rect; per RectF.intersect, a box that does not overlap it at
        // all is left as it was.
        crop.intersect(full);
        invalidate();
    }

    /** Box height over width is h / w; the box shrinks about its centre to fit inside the full rect. */
    public void setAspectRatio(float w, float h) {
        // A zero width gives 0 (free) instead of an infinite ratio; for example setAspectRatio(16,
        // 9) stores 9 / 16 = 0.5625.
        aspect = w == 0 ? 0 : h / w;
        applyAspect();
    }

    public void setSquare() {
        setAspectRatio(1f, 1f);
    }

    public void setFree() {
        // Only stops later resizes from following a ratio; the current box keeps its shape.
        aspect = 0;
        invalidate();
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    /** The corners no longer resize the box. */
    public void setUnAbleBorder() {
        borderEnabled = false;
    }

    /** Colour laid over the full rect outside the box (0 draws nothing). */
    public void setOverlayShadowColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }

    public void setEnableDrawSelectionFrame(boolean enable) {
        drawFrame = enable;
        invalidate();
    }

    /** A delete handle on the box's top-right corner; tapping it calls the delete listener. */
    public void setShowDel(boolean show) {
        showDel = show;
        invalidate();
    }

    public void setHintText(String text) {
        hintText = text;
        invalidate();
    }

    /** A picture drawn inside the box until it is set back to null. */
    public void setStatebmp(Bitmap bitmap) {
        stateBitmap = bitmap;
        invalidate();
    }

    public void setIcropListener(ICropListener listener) {
        cropListener = listener;
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setOnDelListener(OnDelListener listener) {
        delListener = listener;
    }

    public RectF getCrop() {
        return new RectF(crop);
    }

    public RectF getCropF() {
        // An empty full rect would divide by zero, so an all-zero rect is returned instead.
        if (full.isEmpty()) {
            return new RectF();
        }
        // Offsets from the full rect's origin divided by its size; for example, full (100, 0, 300,
        // 200) and crop (150, 50, 250, 150) give (0.25, 0.25, 0.75, 0.75).
        return new RectF((crop.left - full.left) / full.width(), (crop.top - full.top) / full.height(),
                (crop.right - full.left) / full.width(), (crop.bottom - full.top) / full.height());
    }

    /**
     * Keeps the box's centre and width and derives the height, then shrinks to fit; for example,
     * with a 400x300 full rect, a 400-wide box and aspect 1, h = 400 > 300, so h = 300 and w =
     * 300.
     */
    public void applyAspect() {
        if (aspect > 0 && !crop.isEmpty()) {
            float cx = crop.centerX();
            float cy = crop.centerY();
            float w = crop.width();
            float h = w * aspect;
            if (h > full.height()) {
                h = full.height();
                w = h / aspect;
            }
            // The second check catches a box whose width alone already exceeds the full rect.
            if (w > full.width()) {
                w = full.width();
                h = w * aspect;
            }
            crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            // Centring on the old centre can push the new box past an edge; keepInside slides it
            // back without resizing it.
            keepInside();
        }
        invalidate();
    }

    public void keepInside() {
        // Positive when the box sticks out on the left, negative when it sticks out on the right;
        // for example, full 0..100 and crop -10..50 give dx = 10. This only translates the box, so
        // a box larger than the full rect still overhangs.
        float dx = Math.max(full.left - crop.left, 0) - Math.max(crop.right - full.right, 0);
        float dy = Math.max(full.top - crop.top, 0) - Math.max(crop.bottom - full.bottom, 0);
        crop.offset(dx, dy);
    }

    /** View pixels per full unit. */
    public float viewScale() {
        // Before layout the view size is 0, so 1 is returned; onTouchEvent divides by this value.
        if (full.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        // The smaller ratio fits the whole full rect into the view; for example, a 1000x500 view
        // and a 2000x2000 full rect give min(0.5, 0.25) = 0.25.
        return Math.min(getWidth() / full.width(), getHeight() / full.height());
    }

    public RectF toView(RectF r) {
        float s = viewScale();
        // Centres the scaled full rect inside the view on both axes.
        float ox = (getWidth() - full.width() * s) / 2;
        float oy = (getHeight() - full.height() * s) / 2;
        return new RectF(ox + (r.left - full.left) * s, oy + (r.top - full.top) * s,
                ox + (r.right - full.left) * s, oy + (r.bottom - full.top) * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (full.isEmpty()) {
            return;
        }
        RectF box = toView(crop);
        // The outer rect runs clockwise and the box counter-clockwise, so with the default winding
        // fill the box becomes a hole and only the area outside it is darkened.
        Path mask = new Path();
        mask.addRect(toView(full), Path.Direction.CW);
        mask.addRect(box, Path.Direction.CCW);
        canvas.drawPath(mask, maskPaint);
        if (stateBitmap != null) {
            // The bitmap is stretched to fill the box, whatever its own aspect.
            canvas.drawBitmap(stateBitmap, null, box, null);
        }
        if (drawFrame) {
            canvas.drawRect(box, borderPaint);
        }
        if (showDel) {
            // Radius is half the touch size in pixels, centred on the box's top-right corner; the
            // two lines form a cross reaching r / 2 each way.
            float r = CORNER_TOUCH_DP / 2 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(box.right, box.top, r, borderPaint);
            canvas.drawLine(box.right - r / 2, box.top - r / 2, box.right + r / 2, box.top + r / 2, borderPaint);
            canvas.drawLine(box.right - r / 2, box.top + r / 2, box.right + r / 2, box.top - r / 2, borderPaint);
        }
        if (hintText != null) {
            // Align.CENTER centres x, but y is the text baseline, so the text sits just above the
            // box centre.
            canvas.drawText(hintText, box.centerX(), box.centerY(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Converts finger travel in view pixels into full units.
        float s = viewScale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                // The delete tap is tested before any corner, using corner 1's hit zone
                // (top-right), and consumes the down without notifying the touch listener.
                if (showDel && delListener != null && cornerAt(event.getX(), event.getY()) == 1) {
                    delListener.onDelete();
                    return true;
                }
                // A -1 here makes the gesture a drag of the whole box.
                dragCorner = borderEnabled && !lockSize ? cornerAt(event.getX(), event.getY()) : -1;
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, at scale 0.25 a 20 px finger move shifts the box by 80 full units.
                float dx = (event.getX() - lastX) / s;
                float dy = (event.getY() - lastY) / s;
                lastX = event.getX();
                lastY = event.getY();
                if (dragCorner >= 0) {
                    resizeCorner(dragCorner, dx, dy);
                } else if (canMove) {
                    crop.offset(dx, dy);
                    keepInside();
                } else {
                    // The event is consumed, but moved stays false and no listener runs, so
                    // lifting the finger reports a click.
                    return true;
                }
                moved = true;
                invalidate();
                if (cropListener != null) {
                    cropListener.onCropChanged();
                }
                if (touchListener != null) {
                    touchListener.onMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (cropListener != null) {
                    // Cancel is reported the same way as up.
                    if (moved) {
                        cropListener.onCropEnd();
                    } else {
                        cropListener.onCropClick();
                    }
                }
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                // The delete path returns before choosing a corner, so this reset keeps a later
                // gesture from reusing an old corner.
                dragCorner = -1;
                return true;
            default:
                // Other actions, such as extra pointers, fall back to the default View handling.
                return super.onTouchEvent(event);
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    public int cornerAt(float x, float y) {
        RectF box = toView(crop);
        // Full touch size in pixels. Corners are tested in order 0 to 3, so on a box small enough
        // for the zones to overlap, the lower index wins.
        float r = CORNER_TOUCH_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{box.left, box.top}, {box.right, box.top}, {box.right, box.bottom}, {box.left, box.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < r && Math.abs(y - corners[i][1]) < r) {
                return i;
            }
        }
        return -1;
    }

    public void resizeCorner(int corner, float dx, float dy) {
        // Smallest side allowed while resizing, one tenth of the full rect's shorter side; for
        // example, a 1000x600 full rect gives 60.
        float min = Math.min(full.width(), full.height()) / 10f;
        // Works on a copy, so an aborted resize leaves the box untouched.
        RectF r = new RectF(crop);
        if (corner == 0 || corner == 3) {
            // The left edge follows dx but stays between full.left and right - min.
            r.left = Math.max(full.left, Math.min(r.left + dx, r.right - min));
        } else {
            r.right = Math.min(full.right, Math.max(r.right + dx, r.left + min));
        }
        // With a ratio, dy is ignored: the height follows the new width, and the edge opposite the
        // dragged corner stays fixed.
        if (aspect > 0) {
            float h = r.width() * aspect;
            if (corner == 0 || corner == 1) {
                r.top = r.bottom - h;
            } else {
                r.bottom = r.top + h;
            }
            if (r.top < full.top || r.bottom > full.bottom) {
                // If the derived height would leave the full rect, the whole step is dropped and
                // the box keeps its previous size.
                return;
            }
        } else if (corner == 0 || corner == 1) {
            r.top = Math.max(full.top, Math.min(r.top + dy, r.bottom - min));
        } else {
            r.bottom = Math.min(full.bottom, Math.max(r.bottom + dy, r.top + min));
        }
        crop.set(r);
    }
}
