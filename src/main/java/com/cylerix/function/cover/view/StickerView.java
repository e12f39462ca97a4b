/*
 * Draws a list of cover stickers over a cropped cover image and lets the user move, scale, rotate,
 * focus and delete them by touch. setCoverData must run before the first draw, because onDraw
 * reads coverData and coverRect to compute viewScale, and every sticker matrix is built with that
 * scale. onDraw paints the stickers and, for the focused one, a frame plus delete and controller
 * icons, storing the icon bounds in deleteRect and controllerRect. onTouch hit-tests against those
 * stored bounds on down. On move it either translates the focused sticker or rotates and scales it
 * about its center, snapping to right angles. On release it turns taps into focus changes or
 * deletion.
 */
package com.cylerix.function.cover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cylerix.R;
import com.cylerix.function.cover.model.CoverStickerInfo;

import java.util.ArrayList;

import app.cover.edit.CoverEditState;

public class StickerView extends View implements View.OnTouchListener {
    public Context context;
    /**
     * List order is draw order, so a later sticker paints over an earlier one. findStickerAt scans
     * from the end to match this. addSticker caps the list at 80 entries.
     */
    public ArrayList<CoverStickerInfo> stickers = new ArrayList<>();
    public CoverEditState coverData;
    /**
     * Sticker the current gesture acts on. The move branches dereference it without a check, which
     * holds because checkTouchTarget sets a touching flag only when it is non-null.
     */
    public CoverStickerInfo focusSticker;
    public RectF coverRect;
    public Paint paint;
    public Bitmap deleteBitmap = null;
    /**
     * Filled by drawSticker for the focused sticker on each frame and read by checkTouchTarget, so
     * hit-testing uses the icon position from the last draw.
     */
    public RectF deleteRect = new RectF();
    public Bitmap controllerBitmap = null;
    public RectF controllerRect = new RectF();
    public boolean dirty = false;
    /**
     * Recomputed in onDraw as view width / coverRect width / cover width. For example, 1080 / 0.5
     * / 1080 gives 2.
     */
    public float viewScale = 1.0f;

    public float downX;
    public float downY;
    public float startAngle;
    /**
     * Becomes true once the finger strays more than 10 px from the down point, or after the 1000
     * ms long-press timer fires. While it is false, a release counts as a tap.
     */
    public boolean moved;

    public boolean touchingSticker = false;
    public boolean touchingDelete = false;
    public boolean touchingController = false;
    public float startScale;
    public PointF lastTouch = new PointF(0, 0);
    public Runnable longPressRunnable;
    /**
     * Degrees of rotation not yet written to the sticker. It resets to 0 whenever the angle is
     * applied, so during a snap hold it grows until it passes 10 and breaks the hold.
     */
    public float accumulatedAngle = 0;
    /**
     * True for 500 ms after a snap, or until the user moves far enough to break out. While it is
     * true, angle and scale stay frozen.
     */
    public boolean snapping;
    public Handler handler;
    public float startCenterX;
    public float startCenterY;
    public PointF viewCenter = new PointF();
    /**
     * Scale ratio captured at the moment of a snap and reused while the hold lasts.
     */
    public float lastScaleRatio;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.subtitle_effect_delete_new);
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2);

        this.setOnTouchListener(this);

        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // A press held this long no longer counts as a tap
                moved = true;
            }
        };

        // Message 101 is posted 500 ms after a snap and ends the hold. Returning false lets
        // default handling continue.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 101) {
                    snapping = false;
                }
                return false;
            }
        });
    }

    /**
     * Appends the sticker, marks the view dirty and makes the new sticker the focused one. At 80
     * stickers it shows a toast and adds nothing.
     */
    public void addSticker(CoverStickerInfo sticker) {
        if (stickers.size() < 80) {
            stickers.add(sticker);
            dirty = true;
            focusSticker = sticker;
            setFocusSticker(focusSticker);
            invalidate();
        } else {
            Toast.makeText(context, "Sticker max" + 80, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only on a sticker whose focus flag is set. onTouch calls it for focusSticker after a
     * tap on the delete icon.
     */
    public void removeSticker(CoverStickerInfo sticker) {
        if (!sticker.isFocus()) {
            return;
        } else {
            Bitmap bitmap = sticker.getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
            stickers.remove(sticker);
            invalidate();
        }
    }

    /**
     * Clears every focus flag but leaves the focusSticker field as it is. Callers reset that field
     * themselves, as onTouch does.
     */
    public void clearStickerFocus() {
        for (int i = 0; i < stickers.size(); i++) {
            stickers.get(i).setFocus(false);
        }
        invalidate();
    }

    public void clearStickers() {
        for (int i = 0; i < this.stickers.size(); i++) {
            CoverStickerInfo sticker = stickers.get(i);
            Bitmap bitmap = sticker.getBitmap();

            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        this.stickers.clear();
        invalidate();
    }

    /**
     * Returns the live list, so a caller's changes appear on the next draw.
     */
    public ArrayList<CoverStickerInfo> getStickerList() {
        return this.stickers;
    }

    /**
     * Replaces the stickers with the contents of list and resets dirty. A null or empty list
     * leaves the view with no stickers.
     */
    public void setCoverData(CoverEditState coverData, ArrayList<CoverStickerInfo> list) {
        stickers.clear();
        this.dirty = false;
        this.coverData = coverData;
        if (list != null && list.size() > 0) {
            stickers.addAll(list);
        }
        // Copied into a new RectF so the drag and scale math keeps its own crop rect.
        this.coverRect = new RectF(coverData.getCropRect());
        invalidate();
    }

    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Computed before any sticker matrix is built. Touch handling reuses the value from the
        // last frame.
        viewScale = getWidth() / coverRect.width() / coverData.getWidth();

        // The focused sticker is drawn last so it stays on top
        CoverStickerInfo topMostSticker = null;
        for (int i = 0; i < stickers.size(); i++) {
            CoverStickerInfo sticker = stickers.get(i);
            if (sticker.isFocus()) {
                topMostSticker = sticker;
            } else {
                drawSticker(canvas, sticker);
            }
        }
        if (topMostSticker != null) {
            drawSticker(canvas, topMostSticker);
        }

    }

    /**
     * Draws the bitmap through the sticker's matrix at viewScale. For the focused sticker it maps
     * the bitmap corners to screen space, draws an outline pushed 30 px outward, and places the
     * delete icon at the top-left corner and the controller icon at the bottom-right.
     */
    public final void drawSticker(Canvas canvas, CoverStickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        Bitmap bitmap = sticker.getStickerBitmap();
        Matrix matrix = new Matrix(sticker.getMatrix(viewScale));
        canvas.drawBitmap(bitmap, matrix, paint);
        if (sticker.isFocus()) {
            // Holds the corners in order top-left, top-right, bottom-right, bottom-left, followed
            // by the center.
            float[] src = new float[10];
            src[0] = 0;
            src[1] = 0;
            src[2] = bitmap.getWidth();
            src[3] = 0;
            src[4] = bitmap.getWidth();
            src[5] = bitmap.getHeight();
            src[6] = 0;
            src[7] = bitmap.getHeight();
            src[8] = bitmap.getWidth() / 2f;
            src[9] = bitmap.getHeight() / 2f;
            float[] dst = src.clone();
            matrix.mapPoints(dst, src);

            // Each corner is shifted 30 px along the screen axes rather than along the rotated
            // edges. For example, a top-left corner at (100,100) becomes (70,70).
            canvas.drawLine(dst[0] - 30, dst[1] - 30, dst[2] + 30, dst[3] - 30, paint);
            canvas.drawLine(dst[2] + 30, dst[3] - 30, dst[4] + 30, dst[5] + 30, paint);
            canvas.drawLine(dst[4] + 30, dst[5] + 30, dst[6] - 30, dst[7] + 30, paint);
            canvas.drawLine(dst[6] - 30, dst[7] + 30, dst[0] - 30, dst[1] - 30, paint);

            // The icon is centered on the top-left corner shifted by (-30,-30). With the corner at
            // (100,100) and a 60x60 icon, the bounds are (40,40,100,100).
            deleteRect.set(dst[0] - deleteBitmap.getWidth() / 2f - 30, dst[1] - deleteBitmap.getHeight() / 2f - 30, dst[0] + deleteBitmap.getWidth() / 2f - 30, dst[1] + deleteBitmap.getHeight() / 2f - 30);
            canvas.drawBitmap(deleteBitmap, null, deleteRect, paint);
            // Mirrors the delete icon: centered on the bottom-right corner shifted by (+30,+30).
            controllerRect.set(dst[4] - controllerBitmap.getWidth() / 2f + 30, dst[5] - controllerBitmap.getHeight() / 2f + 30, dst[4] + controllerBitmap.getWidth() / 2f + 30, dst[5] + controllerBitmap.getHeight() / 2f + 30);

            canvas.drawBitmap(controllerBitmap, null, controllerRect, paint);

        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                snapping = false;
                lastTouch.set(event.getX(), event.getY());
                // Decides which part the finger hit, using the focused sticker and the icon bounds
                // from the last draw.
                checkTouchTarget(event);
                removeCallbacks(longPressRunnable);
                // Removing the pending runnable first keeps at most one timer per gesture. After
                // 1000 ms it sets moved, so a long press is not treated as a tap.
                postDelayed(longPressRunnable, 1000);
                if (focusSticker != null) {
                    // The sticker center in view pixels is the stored center times the cover size
                    // times viewScale. The start values are captured so moves are measured from
                    // the gesture start, not added up event by event.
                    viewCenter.set(focusSticker.getCenterX() * coverData.getWidth() * viewScale, focusSticker.getCenterY() * coverData.getHeight() * viewScale);
                    startScale = focusSticker.getScale();
                    startCenterX = focusSticker.getCenterX();
                    startCenterY = focusSticker.getCenterY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.touchingSticker) {
                    // The pixel offset from the down point is scaled by coverRect size over view
                    // size and added to the starting center. A 100 px drag in a 1000 px wide view
                    // with a coverRect width of 0.5 adds 0.05.
                    float moveX = event.getX() - downX;
                    float moveY = event.getY() - downY;
                    focusSticker.setCenter(startCenterX + moveX * coverRect.width() / getWidth(), startCenterY + moveY * coverRect.height() / getHeight());
                } else if (touchingController) {
                    startAngle = focusSticker.getAngle();
                    // r is the distance from the down point to the center, and scaleRatio is the
                    // relative change in that distance. With r = 100 and a current distance of
                    // 150, scaleRatio is 0.5 and the scale becomes 1.5 times startScale.
                    double r = Math.sqrt(Math.pow(downX - viewCenter.x, 2) + Math.pow(downY - viewCenter.y, 2));
                    float scaleRatio = (float) ((Math.sqrt(Math.pow(event.getX() - viewCenter.x, 2) + Math.pow(event.getY() - viewCenter.y, 2)) - r) / r);
                    // During a hold the scale stays at lastScaleRatio unless the ratio's magnitude
                    // exceeds 0.3. Passing that limit cancels the hold and its pending message.
                    if (snapping) {
                        if (Math.abs(scaleRatio) > 0.3) {
                            handler.removeMessages(101);
                            snapping = false;
                        } else {
                            scaleRatio = lastScaleRatio;
                        }
                    }
                    double a1 = Math.atan2(event.getY() - viewCenter.y, event.getX() - viewCenter.x);
                    double a2 = Math.atan2(lastTouch.y - viewCenter.y, lastTouch.x - viewCenter.x);
                    // Angle swept since the previous touch, in degrees. startAngle is re-read on
                    // each event, so rotation is applied step by step.
                    float rAngle = (float) ((float) (a1 - a2) * 180 / Math.PI);
                    accumulatedAngle = accumulatedAngle + rAngle;
                    float newAngle = startAngle + accumulatedAngle;
                    if (snapping && Math.abs(accumulatedAngle) > 10) {
                        handler.removeMessages(101);
                        snapping = false;
                    }
                    // Snap only when the rotation crosses into 5 degrees of a right angle
                    boolean needSnap = false;
                    // Snapping requires the starting angle to sit between 5 and 85 degrees from a
                    // right angle, and the new angle to land within 5 degrees of one. Start 30
                    // with new 87 snaps; start 2 never does, so the user can rotate away from an
                    // aligned angle.
                    if (!snapping) {
                        if (Math.abs(startAngle % 90) >= 5 && Math.abs(startAngle % 90) <= 85) {
                            needSnap = true;
                        }
                        if (needSnap) {
                            float deltaAngle = newAngle % 90;
                            if (Math.abs(deltaAngle) >= 5 && Math.abs(deltaAngle) <= 85) {
                                needSnap = false;
                            }
                        }
                    }


                    if (needSnap) {
                        // Java's % keeps the sign of the dividend and (int) truncates toward zero,
                        // so each sign is handled on its own. Examples: 87 becomes 90, 183 becomes
                        // 180, -87 becomes -90, and -182 becomes -180.
                        if (newAngle > 0) {
                            if (newAngle % 90 < 5) {
                                newAngle = 90 * (int) (newAngle / 90f);
                            } else if (newAngle % 90 > 85) {
                                newAngle = 90 * (int) (newAngle / 90f) + 90;
                            }
                        } else {
                            if (newAngle % 90 > -5) {
                                newAngle = 90 * (int) (newAngle / 90f);
                            } else if (newAngle % 90 < -85) {
                                newAngle = 90 * (int) (newAngle / 90f) - 90;
                            }
                        }
                        Vibrator vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
                        // VibrationEffect exists from API 26; older devices use the plain duration
                        // call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(40);
                        }
                        // Applies the snapped angle and held scale once and starts a 500 ms hold.
                        // accumulatedAngle resets so the 10-degree breakout counts from the snap.
                        snapping = true;
                        handler.sendEmptyMessageDelayed(101, 500);
                        focusSticker.setAngle(newAngle);
                        focusSticker.setScale((scaleRatio + 1) * startScale);
                        accumulatedAngle = 0;
                        lastScaleRatio = scaleRatio;
                    }
                    // Outside a hold, each move writes angle and scale directly. During a hold
                    // nothing is written and accumulatedAngle keeps growing.
                    if (!snapping) {
                        focusSticker.setAngle(newAngle);
                        focusSticker.setScale((scaleRatio + 1) * startScale);
                        accumulatedAngle = 0;
                    }
                }
                // Stored after both branches so the next move measures rotation from this point.
                lastTouch.set(event.getX(), event.getY());
                if (!moved && (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10)) {
                    moved = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only taps change focus. A tap on the delete icon removes the sticker, and a tap
                // inside the focused sticker's frame refocuses it. A tap elsewhere, off the
                // controller, selects the topmost sticker under the finger, or none.
                if (focusSticker != null) {
                    if (!moved) {
                        if (touchingDelete) {
                            removeSticker(focusSticker);
                            focusSticker = null;
                        } else if (touchingSticker) {
                            if (!focusSticker.isFocus()) {
                                setFocusSticker(focusSticker);
                            }
                        } else if (!touchingController) {
                            focusSticker = null;
                            clearStickerFocus();
                            focusSticker = findStickerAt(event.getX(), event.getY());
                            setFocusSticker(focusSticker);
                        }
                    }
                } else if (!moved) {
                    focusSticker = findStickerAt(event.getX(), event.getY());
                    setFocusSticker(focusSticker);
                }
            // UP and CANCEL fall through to here, so every event ends with a redraw and is
            // consumed.
            default:
                invalidate();
                return true;
        }
    }

    /**
     * Matches by identity, so exactly the given sticker gets the flag. Passing null clears every
     * flag.
     */
    public void setFocusSticker(CoverStickerInfo sticker) {
        for (int i = 0; i < stickers.size(); i++) {
            CoverStickerInfo item = stickers.get(i);
            if (item == sticker) {
                item.setFocus(true);
            } else {
                item.setFocus(false);
            }
        }
    }

    /**
     * Resets the touching flags and per-gesture rotation state, then tests the delete bounds, the
     * controller bounds and the sticker body, in that order. The first hit wins.
     */
    public final void checkTouchTarget(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        touchingSticker = false;
        touchingDelete = false;
        touchingController = false;
        accumulatedAngle = 0;
        lastScaleRatio = 0;
        if (focusSticker == null) {
            return;
        }
        if (event.getX() > deleteRect.left && event.getX() < deleteRect.right && event.getY() > deleteRect.top && event.getY() < deleteRect.bottom) {
            touchingDelete = true;
            return;
        }
        if (event.getX() > controllerRect.left && event.getX() < controllerRect.right && event.getY() > controllerRect.top && event.getY() < controllerRect.bottom) {
            touchingController = true;
            return;
        } else {
            // Maps the touch back into bitmap pixels through the inverse matrix, so rotation and
            // scale are accounted for. The 30-unit margin is measured in bitmap pixels.
            float[] src = new float[2];
            src[0] = event.getX();
            src[1] = event.getY();

            Matrix matrix = new Matrix(focusSticker.getMatrix(viewScale));
            Matrix inverse = new Matrix();
            // If the matrix cannot be inverted, invert returns false and leaves inverse as the
            // identity.
            matrix.invert(inverse);
            inverse.mapPoints(src, src);

            Bitmap stickerBitmap = focusSticker.getStickerBitmap();
            if (src[0] > -30 && src[0] < stickerBitmap.getWidth() + 30 && src[1] > -30 && src[1] < stickerBitmap.getHeight() + 30) {
                touchingSticker = true;
            } else {
                touchingSticker = false;
            }
            return;
        }
    }

    /**
     * Returns the last-listed sticker whose bitmap strictly contains the point, with no margin, or
     * null if none does.
     */
    public CoverStickerInfo findStickerAt(float x, float y) {
        float[] dst = new float[2];
        float[] src = new float[2];
        src[0] = x;
        src[1] = y;

        for (int i = stickers.size() - 1; i >= 0; i--) {
            CoverStickerInfo subtitle = stickers.get(i);
            Matrix matrix = new Matrix(subtitle.getMatrix(viewScale));
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(dst, src);
            Bitmap subtitleBitmap = subtitle.getStickerBitmap();
            if (dst[0] > 0 && dst[0] < subtitleBitmap.getWidth() && dst[1] > 0 && dst[1] < subtitleBitmap.getHeight()) {
                return subtitle;
            }
        }
        return null;
    }
}
