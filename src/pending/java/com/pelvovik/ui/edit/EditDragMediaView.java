/*
 * Shows an editable rectangle for a media item and turns touch gestures into moves, pinch-zoom,
 * rotation and handle drags of it. showRect holds the unrotated box, and angle plus tranX/tranY
 * place it; onDraw rebuilds a matrix from these on every frame. onTouchEvent updates showRect and
 * angle from snapshots taken when a gesture starts and reports each change to the OnDragListener,
 * which also supplies the parent size used for limits. Angles near a multiple of 90 degrees, and
 * sizes near the parent's width or height, snap with a short vibration; snapPending then holds the
 * result until a delayed handler message releases it. No touch is handled until a listener is set.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import common.ui.util.DensityUtils;

import java.util.Locale;

/**
 * <p>拖拽特效view</p>
 */

public class EditDragMediaView extends View {

    /**
     * 需要绘制的矩形框
     */
    public RectF showRect;
    /**
     * Reused both to draw and to scale originRect into showRect; every use resets it first, so no
     * state carries between them.
     */
    public Matrix matrix;

    /**
     * Extra offset added to showRect when drawing and when computing the on-screen center and
     * corners.
     */
    public float tranX = 0, tranY = 0; //偏移位置
    /**
     * Rotation in degrees about the rectangle's center; positive values turn clockwise on screen,
     * and gesture updates reduce it with % 360, so it keeps its sign.
     */
    public float angle = 0 ; //角度
    /** 锁定角度*/
    public boolean lockAngle = false;
    /** 锁定大小 */
    public boolean lockSize = false;
    /**
     * The handle bitmaps are drawn with this paint too, so its alpha applies to them as well as to
     * the outline.
     */
    public Paint strokePaint; //描边
    public Paint textPaint;
    public boolean showAngle = false;
    public Context context;

    /**
     * When true, onDraw adds the two corner handles and single-finger drags may act on them; it
     * also decides whether two fingers are handled when twoFingerEnabled is false.
     */
    public boolean drawControl = false;
    /**
     * Handle hit by the last single-finger down: 1 top-left, 4 bottom-right, -1 none.
     */
    public int touchMode = -1;
    /**
     * Accumulated drag on the top-left handle, compared with 5 dp on release to tell a tap from a
     * drag.
     */
    public int moveDistance = 0;

    /**
     * Down position of a single-finger drag; the value (-1000, -1000) is also set after a snap
     * during a pinch, so the next two-finger move takes a fresh start distance, angle and rect.
     */
    public PointF touchDownPoint = new PointF();
    /**
     * Snapshot of showRect at gesture start; scaling and moving are computed from it, so errors do
     * not build up across move events.
     */
    public RectF originRect = new RectF();
    /**
     * Scale factor relative to originRect, not to the previous frame.
     */
    public float scale = 1f;
    public Bitmap deleteBitmap;

    public Bitmap controlBitmap;

    /** 微小磁化 */
    public boolean snapPending = false;
    /**
     * Angle in whole degrees of the line between the two fingers at pinch start.
     */
    public int startPinchAngle = 0;
    /**
     * Set on single-finger down to angle plus the bearing of the bottom-right corner seen from the
     * center, so the handle-rotation code can tie the angle to how far the finger turns.
     */
    public int rotationOffset;
    /**
     * Finger distance at pinch start; the divisor for pinch scale and the fallback of
     * getPointerDistance.
     */
    public double startPinchDistance;

    /**
     * Set by a second finger and cleared only by the next single-finger down, so the finger left
     * after a pinch does not drag.
     */
    public boolean pinching = false;
    /**
     * Angle at pinch start, or, during a handle drag, the angle the finger currently points to
     * before snapping.
     */
    public float baseAngle = 0;

    /**
     * 手势识别器
     */
    public GestureDetector gestureDetector;

    /**
     * 是否允许双指操作
     */
    public boolean twoFingerEnabled = true;

    /**
     * 移动的矩形的距离
     */
    public float moveDx, moveDy;

    /**
     * Without it onTouchEvent returns false at once.
     */
    public OnDragListener dragListener;
    /**
     * Message 22 ends the 500 ms hold after a snap; every snap posts it, and a broken hold or a
     * lifted finger removes it.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if(msg.what == 22) {
                snapPending = false;
            }
            return false;
        }
    });

    /**
     * Both constructors call init, so the paints, the matrix and the gesture detector exist before
     * any draw or touch.
     */
    public EditDragMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditDragMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The stroke color here matches setShowStroke(true); the text size is 16 dp converted to
     * pixels.
     */
    public final void init(Context context) {
        this.context = context;
        showRect = new RectF();
        matrix = new Matrix();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white90));
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 16));

        // Used only for confirmed single taps, which are passed on to the listener.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An empty or inverted rect, as after reset, draws nothing, not even the angle text.
        if(showRect.width() <= 0){
            return;
        }
        // Rotation comes first, about the untranslated center, then the translation, so the box
        // turns in place and is then moved by tranX/tranY.
        matrix.reset();
        matrix.postRotate(angle, showRect.centerX(), showRect.centerY());
        matrix.postTranslate(tranX, tranY);
        canvas.save();
        // setMatrix replaces the canvas transform instead of adding to it; save/restore puts the
        // old one back before the text is drawn.
        canvas.setMatrix(matrix);
        canvas.drawRect(showRect, strokePaint);
        if(drawControl) {
            // Handle bitmaps are centered on the unrotated top-left and bottom-right corners, so
            // the matrix carries them along with the rotation; hitTestHandle computes the same
            // corner positions on screen.
            drawHandle(canvas, getDeleteBitmap(), new Point((int) showRect.left, (int) showRect.top));
            drawHandle(canvas, getControlBitmap(), new Point((int) showRect.right, (int) showRect.bottom));
        }
        canvas.restore();

        if(showAngle) {
            // Drawn after restore, so the label is not rotated: whole degrees, horizontally
            // centered, 130 px from the top; for example 45.6 shows as "46°".
            canvas.drawText(String.format(Locale.CHINA,"%.0f°", angle), getWidth() / 2, 130, textPaint);
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragListener == null)
            return false;
        // The detector sees every event first, so taps reach MyGestureDetector whichever branch
        // follows.
        gestureDetector.onTouchEvent(event);
        final int pointerCount = event.getPointerCount();
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
            dragListener.onDown();
        }
        float parentWidth = dragListener.getWidth();
        float parentHeight = dragListener.getHeight();
        // Other cases (three or more fingers, or two fingers with the handles shown and
        // twoFingerEnabled off) fall through and return false.
        if (pointerCount == 2 && (twoFingerEnabled || !drawControl)) {
            // Pointer-down carries a pointer index in its high bits, so the action is masked here;
            // the single-finger switch below compares the raw value.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Clears any snap hold and snapshots the angle, rect, finger distance and
                    // finger angle as the base for the moves that follow.
                    snapPending = false;
                    pinching = true;
                    // 如果只了两个触点，开始计算缩放参数和旋转角度
                    baseAngle = angle;
                    originRect.set(showRect);
                    startPinchDistance = getPointerDistance(event);
                    startPinchAngle = getPointerAngle(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    double distance = getPointerDistance(event);
                    // 如果只有两个触点，计算缩放比率和角度
                    if(touchDownPoint.x == -1000 && touchDownPoint.y == -1000){
                        // The sentinel was left by a snap: the pinch restarts from the snapped
                        // state, so at the current finger position the scale is 1 and the angle
                        // change is 0.
                        startPinchDistance = distance;
                        startPinchAngle = getPointerAngle(event);
                        baseAngle = angle;
                        originRect.set(showRect);
                        touchDownPoint.set(0, 0);
                    }
                    // Scale relative to the rect at pinch start; for example, fingers 300 px apart
                    // at start and 450 px now give 1.5.
                    float newScale = (float) (distance / startPinchDistance);

                    // During a snap hold the size stays put unless the pinch leaves the 0.7–1.3
                    // band, which also ends the hold early.
                    if(snapPending) {
                        if (newScale < 0.7 || newScale > 1.3) {
                            handler.removeMessages(22);
                            snapPending = false;
                            scale = newScale;
                        }
                    } else {
                        scale = newScale;
                    }

                    //锁定大小
                    if (lockSize) {
                        scale = 1f;
                    }

                    // Adds the turn of the finger line to the start angle; for example, a base of
                    // 30 with the finger line going from 10 to 25 degrees gives 45.
                    float newAngle = baseAngle + getPointerAngle(event) - startPinchAngle;
                    // Turning the fingers more than 15 degrees from their start angle breaks a
                    // snap hold.
                    if(snapPending && Math.abs(getPointerAngle(event) - startPinchAngle) > 15) {
                        handler.removeMessages(22);
                        snapPending = false;
                    }
                    if (lockAngle) {
                        newAngle = baseAngle;
                    } else if(!snapPending && (Math.abs(this.angle % 90) >= 5 && Math.abs(this.angle % 90) <= 85) && (Math.abs(newAngle % 90) < 5 || Math.abs(newAngle % 90) > 85)) {
                        // Snaps only on entering the zone: the previous angle is at least 5
                        // degrees from every multiple of 90 and the new one is within 5. The value
                        // is truncated to int, and integer % keeps the sign: 87.6 gives 90, 3
                        // gives 0, -3 gives 0 and -88 gives -90.
                        int current = (int) newAngle;
                        if (current > 0) {
                            if(current % 90 < 5)
                                current = (current / 90) * 90;
                            else if(current % 90 > 85)
                                current = (current / 90) * 90 + 90;
                        } else{
                            if(current % 90 > -5)
                                current = (current / 90) * 90;
                            else if(current % 90 < -85)
                                current = (current / 90) * 90 - 90;
                        }
                        angle = current;
                        // Gives haptic feedback, starts the hold and sets the sentinel so the next
                        // move re-baselines from the snapped angle and size.
                        vibrate2();
                        snapPending = true;
                        handler.sendEmptyMessageDelayed(22, 500);

                        touchDownPoint.set(-1000, -1000);
                        // Keeps the angle within ±360 with its sign, then rescales from originRect
                        // with the current scale before notifying.
                        angle = angle %  360;
                        matrix.reset();
                        matrix.postScale(scale, scale, originRect.centerX(), originRect.centerY());
                        matrix.mapRect(showRect, originRect);
                        dragListener.onRectChange(showRect, angle, true);
                        // Skips the size and bounds logic for this event; the view still redraws
                        // below.
                        break;
                    }

                    // While a snap hold is active, the rectangle and angle are left unchanged.
                    if(!snapPending){
                        // These test whether the previous size was more than 15 px from each
                        // parent dimension. They are taken before rescaling, so the edge snap
                        // below fires only when a side crosses into the 15 px band, not while it
                        // stays there.
                        boolean vW = Math.abs(showRect.width() - parentWidth) > 15, rW = Math.abs(showRect.height() - parentWidth) > 15;
                        boolean vH = Math.abs(showRect.width() - parentHeight) > 15, rH = Math.abs(showRect.height() - parentHeight) > 15;
                        this.angle = newAngle %  360;

                        matrix.reset();
                        matrix.postScale(scale, scale, originRect.centerX(), originRect.centerY());
                        matrix.mapRect(showRect, originRect);

                        // Clamps the size about its center, keeping the aspect ratio, to 5%–300%
                        // of the parent. Width is checked before height and only the first breach
                        // is fixed; for example, with a parent width of 1000 a 40×20 rect becomes
                        // 50×25.
                        float ratio = showRect.width() / showRect.height();
                        if(showRect.width() < parentWidth * 0.05f) {
                            float w = 0.05f * parentWidth;
                            showRect.set(showRect.centerX() - w / 2, showRect.centerY() - (w / ratio) / 2, showRect.centerX() + w / 2, showRect.centerY() + (w / ratio) / 2);
                        }else if(showRect.height() < parentHeight * 0.05f) {
                            float h = 0.05f * parentHeight;
                            showRect.set(showRect.centerX() - (h * ratio) / 2, showRect.centerY() - h / 2, showRect.centerX() + (h * ratio) / 2, showRect.centerY() + h / 2);
                        }else if(showRect.width() > parentWidth * 3) {
                            float w = 3 * parentWidth;
                            showRect.set(showRect.centerX() - w / 2, showRect.centerY() - (w / ratio) / 2, showRect.centerX() + w / 2, showRect.centerY() + (w / ratio) / 2);
                        }else if(showRect.height() > parentHeight * 3) {
                            float h = 3 * parentHeight;
                            showRect.set(showRect.centerX() - (h * ratio) / 2, showRect.centerY() - h / 2, showRect.centerX() + (h * ratio) / 2, showRect.centerY() + h / 2);
                        }

                        // The edge snap applies only at exact multiples of 90 degrees, which the
                        // angle snap produces; at 0 or 180 the width is matched to the parent
                        // width, otherwise the height to the parent height.
                        if((Math.abs(this.angle) == 0 || Math.abs(this.angle) == 180)) {
                            if (vW && Math.abs(showRect.width() - parentWidth) < 15) {
                                // Moves each side by half the gap, keeping the ratio: a 1090×545
                                // rect with a parent width of 1080 gives addX 5 and addY 2.5, so
                                // 1080×540.
                                float addX = (showRect.width() - parentWidth) / 2;
                                float addY = (showRect.height() - parentWidth / (showRect.width() / showRect.height())) / 2;
                                showRect.left += addX;
                                showRect.right -= addX;
                                showRect.top += addY;
                                showRect.bottom -= addY;
                                vibrate2();
                                snapPending = true;
                                handler.sendEmptyMessageDelayed(22, 500);

                                touchDownPoint.set(-1000, -1000);
                            }else if (rH && Math.abs(showRect.height() - parentHeight) < 15) {
                                float addX = (showRect.width() - parentHeight * (showRect.width() / showRect.height())) / 2;
                                float addY = (showRect.height() - parentHeight) / 2;
                                showRect.left += addX;
                                showRect.right -= addX;
                                showRect.top += addY;
                                showRect.bottom -= addY;
                                vibrate2();
                                snapPending = true;
                                handler.sendEmptyMessageDelayed(22, 500);
                                touchDownPoint.set(-1000, -1000);

                            }
                        }else if ((Math.abs(this.angle) == 90 || Math.abs(this.angle) == 270)) {
                            // At 90 or 270 the box is turned, so its width is compared with the
                            // parent height and its height with the parent width.
                            if (vH && Math.abs(showRect.width() - parentHeight) < 15) {
                                float addX = (showRect.width() - parentHeight) / 2;
                                float addY = (showRect.height() - parentHeight / (showRect.width() / showRect.height())) / 2;
                                showRect.left += addX;
                                showRect.right -= addX;
                                showRect.top += addY;
                                showRect.bottom -= addY;
                                vibrate2();
                                snapPending = true;
                                handler.sendEmptyMessageDelayed(22, 500);
                                touchDownPoint.set(-1000, -1000);

                            } else if (rW && Math.abs(showRect.height() - parentWidth) < 15) {

                                float addX = (showRect.width() - parentWidth * (showRect.width() / showRect.height())) / 2;
                                float addY = (showRect.height() - parentWidth) / 2;
                                showRect.left += addX;
                                showRect.right -= addX;
                                showRect.top += addY;
                                showRect.bottom -= addY;
                                vibrate2();
                                snapPending = true;
                                handler.sendEmptyMessageDelayed(22, 500);
                                touchDownPoint.set(-1000, -1000);
                            }
                        }

                        // In two-finger mode the view redraws whatever the listener returns.
                        dragListener.onRectChange(showRect, angle, true);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Lifting either finger ends the gesture for the listener and returns false
                    // without a redraw; pinching stays set.
                    snapPending = false;
                    handler.removeMessages(22);
                    dragListener.onTouchUp();
                    return false;
                }
            }
            invalidate();
            return true;
        }else if(pointerCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Single-finger down resets the drag state and takes a fresh originRect;
                    // pinching is cleared only here.
                    touchDownPoint.set(event.getX(), event.getY());
                    moveDx = moveDy = 0;
                    originRect.set(showRect);
                    pinching = false;

                    // Hit-tests the handles even when they are hidden; touchMode is acted on only
                    // when drawControl is true.
                    touchMode = hitTestHandle((int) event.getX(), (int) event.getY());
                    moveDistance = 0;
                    PointF rightBottom = getMapRightBottom();
                    // atan2 takes (dx, dy) here, measuring the bearing from the downward y axis.
                    // The handle code subtracts the same measure for the finger, so a finger on
                    // the corner gives back the current angle, and the angle then follows the
                    // finger's turn around the center.
                    rotationOffset = (int)(angle) + (int) (Math.atan2(rightBottom.x - getCenter().x, rightBottom.y - getCenter().y) * 180 / Math.PI) ;

                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // Ignores the finger left over from a pinch until the next down.
                    if(pinching) {
                        return false;
                    }
                    // Start position of the rect, used to measure the top-left handle's drag.
                    float left = originRect.left;
                    float top = originRect.top;

                    if(drawControl && touchMode == 4){
                        float centerX = getCenter().x;
                        float centerY = getCenter().y;
                        if (!lockAngle) {
                            double radian = Math.atan2(event.getX() - centerX, event.getY() - centerY);
                            baseAngle = rotationOffset - (float) ((radian  * 180 / Math.PI));
                            // A handle drag breaks a snap hold once the finger angle is more than
                            // 10 degrees from the snapped angle.
                            if (snapPending && Math.abs(baseAngle - angle) > 10) {
                                handler.removeMessages(22);
                                snapPending = false;
                            }

                            // Uses the same enter-the-zone snap as pinching, done on the float:
                            // 87.5 becomes 90 and -2 becomes 0.
                            if (!snapPending && Math.abs(angle % 90) >= 5 && Math.abs(angle % 90) <= 85 && (Math.abs(baseAngle % 90) < 5 || Math.abs(baseAngle % 90) > 85)) {
                                if(baseAngle > 0) {
                                    if(baseAngle % 90 < 5)
                                        baseAngle = (int) (baseAngle / 90) * 90;
                                    else if(baseAngle % 90 > 85)
                                        baseAngle = (int) (baseAngle / 90) * 90 + 90;
                                }else{
                                    if(baseAngle % 90 > -5)
                                        baseAngle = (int) (baseAngle / 90) * 90;
                                    else if(baseAngle % 90 < -85)
                                        baseAngle = (int) (baseAngle / 90) * 90 - 90;
                                }
                                angle = baseAngle;
                                try {
                                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                snapPending = true;
                                handler.sendEmptyMessageDelayed(22, 500);
                                // Reports the snapped angle at once; whether it redraws depends on
                                // the listener's answer.
                                if (dragListener.onRectChange(showRect, angle, true)) {
                                    invalidate();
                                }
                            } else {
                                angle = baseAngle;
                            }
                        }

                        if (!lockSize) {
                            // Half the diagonal of the start rect, which is the center-to-corner
                            // distance at scale 1. For example, a 200×100 rect gives about 111.8,
                            // so a finger 223.6 px from the center gives scale 2 and a 400×200
                            // rect on the same center.
                            double length = Math.sqrt(originRect.width() * originRect.width() / 4 + originRect.height() * originRect.height() / 4);
                            // A zero-sized start rect would divide by zero, so its size is then
                            // left as is.
                            if (length != 0) {
                                scale = (float) (Math.sqrt((event.getX() - centerX) * (event.getX() - centerX) + (event.getY() - centerY) * (event.getY() - centerY)) / length);
                                matrix.reset();
                                matrix.postScale(scale, scale, originRect.centerX(), originRect.centerY());
                                matrix.mapRect(showRect, originRect);
                            }
                        }
                    }else {
                        // Any other single-finger drag, including one that starts on the top-left
                        // handle, moves the rect by the finger's offset from the down point.
                        moveDx = event.getX() - touchDownPoint.x;
                        moveDy = event.getY() - touchDownPoint.y;
                        showRect.set(originRect.left + (moveDx), originRect.top + moveDy, originRect.right + (moveDx), originRect.bottom + moveDy);
                    }

                    if(drawControl && touchMode == 1) {
                        // Adds the rect's current offset from its start on every move event, so
                        // the total can exceed the finger's real travel; it only has to stay under
                        // 5 dp for a tap.
                        moveDistance += (int) Math.max(Math.abs(showRect.left - left), Math.abs(showRect.top - top));
                    }

                    // Keeps at least 1 px of the rect inside the parent, fixing only the first
                    // side that is out of range; with a parent width of 1000, a left of 1020
                    // shifts the rect back 21 px to 999. This is skipped during a snap hold, as is
                    // the listener call.
                    if(!snapPending) {
                        if (showRect.left > parentWidth - 1) {
                            float offset = showRect.left - parentWidth + 1;
                            showRect.set(showRect.left - offset, showRect.top, showRect.right - offset, showRect.bottom);
                        } else if (showRect.right < 1) {
                            float offset = showRect.right - 1;
                            showRect.set(showRect.left - offset, showRect.top, showRect.right - offset, showRect.bottom);
                        } else if (showRect.top > parentHeight - 1) {
                            float offset = showRect.top - parentHeight + 1;
                            showRect.set(showRect.left, showRect.top - offset, showRect.right, showRect.bottom - offset);
                        } else if (showRect.bottom < 1) {
                            float offset = showRect.bottom - 1;
                            showRect.set(showRect.left, showRect.top - offset, showRect.right, showRect.bottom - offset);
                        }
                        // The listener decides whether this move is redrawn.
                        if (dragListener.onRectChange(showRect, angle, true)) {
                            invalidate();
                        }
                    }

                }break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // The release of the last finger after a pinch is not handled here.
                    if(pinching) {
                        return false;
                    }
                    moveDx = moveDy = 0;
                    dragListener.onTouchUp();
                    // A release on the top-left handle with less than 5 dp of accumulated drag
                    // counts as a tap on it, reported only to an OnDragControlListener.
                    if(drawControl && touchMode == 1) {
                        if (moveDistance < DensityUtils.dpToPx(5f) && dragListener instanceof OnDragControlListener) {
                            ((OnDragControlListener)dragListener).onClickLeftTop();
                        }
                    }
                    moveDistance = 0;
                }
                // Reached only by up and cancel; the move case breaks before it and down returns
                // earlier.
                invalidate();
                break;

            }
            return true;
        }
        return false;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * On-screen center: rotation is about the rect's own center, so only the translation moves it.
     */
    public PointF getCenter() {
        return new PointF(showRect.centerX() + tranX, showRect.centerY() + tranY);
    }

    public OnDragListener getListener() {
        return dragListener;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getTranX() {
        return tranX;
    }

    public float getTranY() {
        return tranY;
    }

    /**
     * A 40 ms one-shot at default amplitude, using VibrationEffect from API 26 and the older call
     * below that; does nothing when there is no vibrator service.
     */
    public final void vibrate2(){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }
    }

    public boolean isLockAngle() {
        return lockAngle;
    }

    public boolean isLockSize() {
        return lockSize;
    }

    /**
     * Removes any pending hold-release message, so the handler will no longer clear snapPending.
     */
    public void recycler() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the angle without reducing it mod 360 and redraws.
     */
    public void setAngle(float angle) {
       this.angle = angle;
       invalidate();
    }

    /**
     * A null rect keeps the current one; the angle and stroke visibility are applied either way.
     */
    public void setData(RectF rectF, float angle, boolean showStroke) {

        if(rectF != null)
            showRect.set(rectF);
        this.angle = angle;

        setShowStroke(showStroke);

        invalidate();
    }

    /**
     * postInvalidate lets this be called from outside the UI thread.
     */
    public void setDrawControl(boolean drawControl) {
        this.drawControl = drawControl;
        postInvalidate();
    }

    public void setListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setLockAngle(boolean lockAngle) {
        this.lockAngle = lockAngle;
    }

    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    /**
     * Sets the coordinates directly and redraws; tranX/tranY are unchanged.
     */
    public void setMoveShowRect(float l, float t, float r, float b) {
        showRect.set(l, t, r, b);
        invalidate();
    }

    /**
     * set show angle
     * @param showAngle showAngle
     */
    public void setShowAngle(boolean showAngle) {
        // Takes effect on the next redraw; no invalidate is issued here.
        this.showAngle = showAngle;
    }


    /**
     * <p>设置显示矩形</p>
     * @param rectF rectF
     */
    public void setShowRect(RectF rectF) {
        if(rectF != null)
            showRect.set(rectF);
        invalidate();
    }

    /**
     * <p>设置是否显示描边</p>
     * @param is true 显示描边颜色
     */
    public void setShowStroke(boolean is) {
        // Only the color changes; style and width stay as set in init.
        if(is)
            strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white90));
        else
            strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    /**
     * <p>调整X,Y坐标</p>
     */
    public void setTranX(float x, float y) {
        // Changes the drawing offset without requesting a redraw.
        this.tranX = x;
        this.tranY = y;
    }

    /**
     * Rotates the top-left corner about the center: distance is half the diagonal, and rotation is
     * the corner's direction adjusted by the angle in radians. At angle 0 this gives the center
     * minus (w/2, h/2); for a square at 90 degrees the corner lands at the top-right.
     */
    private PointF getMapLeftTop() {
        float width = showRect.width();
        float height = showRect.height();
        double distance = Math.sqrt(width * width / 4 + height * height / 4);
        double rotation = Math.PI - Math.atan2(height, width) - (float) (angle * Math.PI / 180);
        float x = (float) (distance * Math.cos(rotation) + getCenter().x);
        float y = (float) (-distance * Math.sin(rotation) + getCenter().y);
        return new PointF(x, y);
    }

    /**
     * Reflects the top-left result through the center, hence the flipped signs.
     */
    private PointF getMapRightBottom() {
        float width = showRect.width();
        float height = showRect.height();
        double distance = Math.sqrt(width * width / 4 + height * height / 4);
        double rotation = Math.PI - Math.atan2(height, width) - (float) (angle *  Math.PI / 180);
        float x = (float) (-distance * Math.cos(rotation) + getCenter().x);
        float y = (float) (distance * Math.sin(rotation) + getCenter().y);
        return new PointF(x, y);
    }

    /**
     * Centers the bitmap on the point and skips a missing or recycled bitmap.
     */
    public final void drawHandle(Canvas canvas, Bitmap bitmap, Point pt) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        canvas.drawBitmap(bitmap, pt.x - bitmap.getWidth() / 2, pt.y - bitmap.getHeight() / 2, strokePaint);
    }

    /**
     * Decoded once on first use and kept; hitTestHandle also uses its width as the handle size.
     */
    private Bitmap getDeleteBitmap() {
        if (deleteBitmap == null)
            deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);
        return deleteBitmap;
    }

    private Bitmap getControlBitmap() {
        if (controlBitmap == null)
            controlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        return controlBitmap;
    }

    /**
     * 1: 左上角按钮, 4: 右下角按钮, -1: 未命中
     */
    public final int hitTestHandle(int downX, int downY) {
        // Uses the same corner math as getMapLeftTop and getMapRightBottom. A hit lies within half
        // the delete bitmap's width of a corner, with that one size used for both handles; a 60 px
        // bitmap gives a 30 px radius, compared squared as 900. The top-left is tested first, so
        // it wins where the two overlap.
        float width = showRect.width();
        float height = showRect.height();
        double distance = Math.sqrt(width * width / 4 + height * height / 4);
        double rotation = Math.PI - Math.atan2(height, width) - (float) (angle * Math.PI / 180);
        int distance2 = getDeleteBitmap().getWidth() * getDeleteBitmap().getWidth() / 4;
        double x = distance * Math.cos(rotation) + getCenter().x;
        double y = -distance * Math.sin(rotation) + getCenter().y;
        double d = (x - downX) * (x - downX) + (y - downY) * (y - downY);
        if (d < distance2)
            return 1;
        else {
            x = -distance * Math.cos(rotation) + getCenter().x;
            y = distance * Math.sin(rotation) + getCenter().y;
            if ((x - downX) * (x - downX) + (y - downY) * (y - downY) < distance2) {
                return 4;
            } else {
                return -1;
            }
        }
    }

    /**
     * Direction from the first to the second pointer in whole degrees, in -180..180 from atan2; on
     * any exception it returns 0.
     */
    public final int getPointerAngle(MotionEvent event) {
        try {
            Point point1 = new Point((int) (event.getX(0)), (int) (event.getY(0)));
            Point point2 = new Point((int) (event.getX(1)), (int) (event.getY(1)));
            return  (int) ((Math.atan2(point2.y - point1.y, point2.x - point1.x) * 180)/Math.PI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Distance between the first two pointers from truncated pixel coordinates; if an index check
     * or read fails it returns startPinchDistance, which makes the pinch scale 1.
     */
    public final double getPointerDistance(MotionEvent event) {
        int count = event.getPointerCount();
        int pointerID0 = event.getPointerId(0);
        int pointerID1 = event.getPointerId(1);
        if (event.findPointerIndex(pointerID0) < count && event.findPointerIndex(pointerID1) < count) {
            try {
                int x0 = (int) event.getX(event.findPointerIndex(pointerID0));
                int x1 = (int) event.getX(event.findPointerIndex(pointerID1));
                int y0 = (int) event.getY(event.findPointerIndex(pointerID0));
                int y1 = (int) event.getY(event.findPointerIndex(pointerID1));
                int x = Math.abs(x0 - x1);
                int y = Math.abs(y0 - y1);
                return Math.sqrt(x * x + y * y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return startPinchDistance;
    }

    /**
     * Zero width makes onDraw draw nothing until a new rect is set.
     */
    public void reset() {
        showRect.set(0, 0, 0, 0);
        invalidate();
    }

    /**
     * getWidth and getHeight give the parent area used for size limits, edge snapping and bounds;
     * the result of onRectChange decides redraws only in the single-finger path.
     */
    public interface OnDragListener {

        float getWidth();

        float getHeight();
        /**
         * <p>显示矩形更改，保持当前角度</p>
         * @param rect 当前矩形
         * @param angle 当前角度
         * @param is true,需要更新数据
         */
        boolean onRectChange(RectF rect, float angle, boolean is);

        void onTouchUp();

        void onDown();

        /**
         * Receives (-1, -1) for a tap inside the rect, otherwise the tap position.
         */
        void onClick(float x, float y);
    }

    public interface OnDragControlListener extends OnDragListener{
        void onClickLeftTop();
    }

    /**
     * Tests the tap against showRect as stored, without the angle or tranX/tranY applied.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(showRect.contains(e.getX(), e.getY())){
                dragListener.onClick(-1, -1);
            }else {
                dragListener.onClick(e.getX(), e.getY());
            }
            return true;
        }
    }


}
