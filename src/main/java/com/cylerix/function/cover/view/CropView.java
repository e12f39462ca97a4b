/*
 * Interactive crop editor view: it draws a source bitmap transformed by the scale, rotation, flips
 * and pan offsets held in a CoverEditState, and frames the crop area with a border, a
 * rule-of-thirds grid and a dimming mask. onTouchEvent sends one-finger events to onSingleTouch,
 * which pans the image, rotates it from a band below the crop area, or toggles a lock. It sends
 * two-finger events to onMultiTouch, which pinches to scale and twists to rotate. Both gesture
 * paths write straight into dataModel and call invalidate, and onDraw reads the model back on
 * every frame. The on-screen crop bounds are cached in fields that onDraw fills lazily and
 * resetCropState clears, so any layout change goes through a reset. Rotation snaps to multiples of
 * 90 degrees and holds there until a delayed handler message clears the snapping flag.
 */
package com.cylerix.function.cover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import app.cover.edit.CoverEditState;
import app.editor.log.DisplayUtil;

/**
 * Expects setDataModel before setBitmap, because setBitmap reads its starting values from the
 * model; until both are set, onDraw paints only the black background.
 */
public class CropView extends View {
    /**
     * 自定义可移动，可加解锁处理的 裁剪的 控件
     */

    public CropListener listener;
    public float offsetX = 0.5f;       //原图x偏移量,基于宽度的百分比(中心点为0.5)
    public float offsetY = 0.5f;       //原图y偏移量,基于高度的百分比(中心点为0.5)
    public float rotation = 0;            //旋转角度
    public float scale = 1;            //缩放
    public boolean flipVertical = false;
    public boolean flipHorizontal = false;
    public RectF cropArea = new RectF();   //裁剪区域
    /**
     * Holds the model's background color, copied in setBitmap and written back by syncToModel.
     */
    public int orientation;
    /**
     * init replaces this default with dpToPx(0); onDraw subtracts it from the usable height and
     * uses it to lift the crop area.
     */
    public int bottomPadding = 100;      //下方留多少空

    /**
     * Margin subtracted from the view width, and also from the height, when fitting the crop area;
     * init sets it to 40 dp.
     */
    public int sidePadding = 60;

    public Context context;
    /**
     * Set by setBitmap; drawImage and the handle-release math use its pixel size as the coordinate
     * space for pan offsets.
     */
    public Bitmap sourceBitmap;
    public Paint backgroundPaint;
    public Paint bitmapPaint;
    public Paint maskPaint;        //裁剪区外 遮罩 画笔
    public Paint strokePaint;
    public Paint gridPaint;
    public Paint textPaint;
    public Paint fillPaint;
    public Paint labelPaint;
    public Bitmap lockIcon;
    public Bitmap unlockIcon;
    /**
     * Decoded in init in the order top-left, top-right, bottom-left, bottom-right; release
     * recycles every entry.
     */
    public Bitmap[] cropCornerBitmaps;
    /**
     * Shared working state while editing: gestures write into it and onDraw reads from it every
     * frame.
     */
    public CoverEditState dataModel;
    public Bitmap cachedBitmap;
    /**
     * Hit box for the long-press lock gesture in the down handler; its bounds are compared
     * strictly, so points on the edges do not count.
     */
    public Rect touchRect;
    /**
     * Full-view rectangle captured on the first draw that has a nonzero width.
     */
    public Rect viewRect = new Rect();

    //======================= 遮罩 ========================
    public Bitmap overlayBitmap;
    /**
     * Integer copy of the crop bounds, filled by onDraw when its width is zero and used to paint
     * the crop background.
     */
    public Rect cropRect;
    /**
     * Spans the full view width from the top down to the crop bottom; filled together with
     * cropRect and zeroed by resetCropState.
     */
    public Rect outerRect;
    /**
     * Screen bounds of the crop area, computed in onDraw; the hit tests in both touch handlers
     * read them, so they reflect the last completed layout.
     */
    public int cropLeft;
    public int cropTop;
    public float cropRight;
    public float cropBottom;
    /**
     * On-screen crop size in pixels; zero means onDraw must recompute the layout, which
     * resetCropState forces.
     */
    public float displayWidth;
    public float displayHeight;
    /**
     * Equal to cropBottom after layout; the rotation band reaches 40 px below it.
     */
    public float bottomBoundary;
    /**
     * When true, the rotation band is disabled and pinches scale without rotating; a quick tap on
     * the lock hit box toggles it, and setBitmap clears it.
     */
    public boolean aspectLocked = false;
    /**
     * Screen pixels per bitmap pixel, recomputed by drawImage on every frame.
     */
    public float displayScale = 1f;

    //====================== 操作变量
    public boolean touching = false;
    /**
     * Its meaning depends on the gesture: the down point during rotation or long press, the
     * previous point while panning, a clamped corner while dragging a handle, and the -1000 marker
     * after a two-finger snap.
     */
    public float lastX;
    public float lastY;
    /**
     * True when the down landed in the rotation band; later moves then rotate the image instead of
     * panning it.
     */
    public boolean rotating = false;
    public boolean longPressing = false;
    /**
     * Set when the finger strays more than 10 px or the long-press timer fires; an up toggles the
     * lock only while it is still false.
     */
    public boolean moved = false;

    //====================== 裁剪区拖动手柄
    public int dragHandle = 0; //0=无, 1=左上, 2=右上, 3=左下, 4=右下
    public int handleSize = 200; //手柄拖动时保留的最小尺寸（px）
    /**
     * Read by the handle-release math as the new crop size in screen pixels.
     */
    public float minCropWidth, minCropHeight;
    /**
     * While true, the angle is held at a multiple of 90; message 22, a deviation of more than 10
     * degrees, or a finger lift clears it.
     */
    public boolean snapping = false; //吸附
    /**
     * Integer angle of the two-finger line at the pinch baseline.
     */
    public int startAngle = 0;
    /**
     * Model angle when the current rotation gesture or pinch baseline started.
     */
    public float startRotation = 0;
    public float startScale = 1.0f;
    /**
     * Finger distance at the pinch baseline; it is also returned as the fallback distance when
     * fewer than two pointers are present.
     */
    public double pinchStartDistance;


    /**
     * Both constructors run init, which decodes the icon and corner bitmaps and sets up the
     * paints.
     */
    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;

        // Snapshot the model into local fields; syncToModel writes this same snapshot back.
        offsetX = dataModel.getPivotX();
        offsetY = dataModel.getPivotY();
        rotation = dataModel.getAngle();
        scale = dataModel.getPlaybackSpeed();
        flipVertical  = dataModel.isFlipVertical();
        flipHorizontal = dataModel.isFlipHorizontal();
        cropArea = new RectF(dataModel.getCropRect());
        orientation = dataModel.getBackgroundColor();

        aspectLocked = false; // reset mode on new bitmap
        // Zeroing the cached layout makes the next onDraw fit the crop area to the new values.
        resetCropState(0);

        invalidate();
    }

    /**
     * Only stores the reference; call it before setBitmap, which reads from the model.
     */
    public void setDataModel(CoverEditState dataModel) {
        this.dataModel = dataModel;
        invalidate();
    }

    public final boolean onSingleTouch(MotionEvent ev) {
        int action = ev.getAction();
        float currentX, currentY;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                moved = false;
                longPressing = false;
                rotating = false;
                touching = true;
                snapping = false;
                // Rotation sweeps are added to the angle the model had at touch-down.
                startRotation = dataModel.getAngle();
                dragHandle = 0;
                boolean outside = false;

                //Important validation
                if ((!this.isTouchDisabled() && lastX < cropLeft) || lastX > cropRight || lastY < cropTop || lastY > cropBottom) {
                    outside = true;
                }

                if (outside) {

                    // Rotation band: below the crop bottom by less than 40 px and within 40% of
                    // the crop width either side of the view's horizontal center; ignored while
                    // aspectLocked. Example: a view 1080 wide with displayWidth 960 accepts x from
                    // 156 to 924.
                    if (!aspectLocked && lastY < bottomBoundary + 40 && lastY > cropBottom &&
                            Math.abs(lastX - (float) getWidth() / 2) < displayWidth * 0.4f) {
                        rotating = true;
                    } else if (lastX > touchRect.left && lastX < touchRect.right &&
                            lastY > touchRect.top && lastY < touchRect.bottom) {
                        //点住底部移动位置的图标1秒 锁住它
                        longPressing = true;
                        // Any pending run is cleared first so only one timer is live; after 1000
                        // ms it marks the gesture as moved.
                        removeCallbacks(longPressRunnable);
                        postDelayed(longPressRunnable, 1000);
                    } else {
                        // Returning false leaves the touch unconsumed, so the rest of this gesture
                        // is not delivered here.
                        return false;
                    }
                    // Consumed so that later moves and the release reach the rotate or lock logic.
                    return true;
                }

                if (this.dragHandle != 0) {
                    if (null != listener) {
                        listener.onCropTouched();
                    }
                }

                break;
            // Moves are ignored once a second finger has cleared touching, until the next down.
            case MotionEvent.ACTION_MOVE:
                //旋转拖动时
                if (!touching)
                    return false;

                if (rotating) { // rotating
                    currentX = ev.getX();
                    currentY = ev.getY();

                    // k is the angle swept around the view center from the down point to the
                    // current point, in degrees, plus the angle at touch-down; lastX and lastY
                    // keep the down point during rotation, so the sweep is absolute. Example: on a
                    // 1000x1000 view, a down at (900,500) and a move to (500,900) sweep
                    // atan2(400,0) - atan2(0,400) = 90 degrees.
                    float k = (float) ((float) (Math.atan2(currentY - (float) getHeight() / 2, currentX - (float) getWidth() / 2)
                            - Math.atan2(lastY - (float) getHeight() / 2, lastX - (float) getWidth() / 2)) * 180 / Math.PI) + startRotation;

                    //吸附状态下偏离超过10°就取消吸附
                    if (snapping && Math.abs(dataModel.getAngle() - k) > 10.0f) {
                        // The pending release is not needed once snapping is cleared here.
                        handler.removeMessages(22);
                        snapping = false;
                    }
                    // A snap fires only on entry: the held model angle must be at least 5 degrees
                    // from a multiple of 90, while the new angle k is within 5 of one. Java's %
                    // keeps the sign of k, so the tests use absolute values.
                    boolean shouldSnap = false;


                    //判断是否锁住到吸附刻度
                    if (!snapping &&
                            ((Math.abs(dataModel.getAngle() % 90) >= 5 && Math.abs(dataModel.getAngle() % 90) <= 85) &&
                                    ((Math.abs(k % 90) < 5 || Math.abs(k % 90) > 85)))) {
                        shouldSnap = true;
                    }

                    //锁住刻度执行修改
                    if (shouldSnap) { //强制吸附到90度增量。
                        float r;
                        // Round k to the nearest multiple of 90 on its own side of zero. k = 87
                        // gives remainder 87 > 85, so r = 0 + 90 = 90. k = 183 gives remainder 3,
                        // so r = 2 * 90 = 180. k = -88 gives remainder -88 < -85, so r = 0 - 90 =
                        // -90.
                        if (k > 0) {
                            if (k % 90 < 5) {
                                r = (int) (k / 90) * 90;
                            } else if (k % 90 > 85) {
                                r = (int) (k / 90) * 90 + 90;
                            } else {
                                r = k;
                            }
                        } else {
                            if (k % 90 > -5) {
                                r = (int) (k / 90) * 90;
                            } else if (k % 90 < -85) {
                                r = (int) (k / 90) * 90 - 90;
                            } else {
                                r = k;
                            }
                        }

                        // Haptic tick on snap: API 26 and later use VibrationEffect, and older
                        // releases use the millisecond overload.
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(40);
                        }
                        snapping = true;
                        k = r;
                        // Restart the 500 ms timer; when message 22 arrives, the handler clears
                        // snapping and the finger angle takes over again.
                        handler.removeMessages(22);
                        handler.sendEmptyMessageDelayed(22, 500);
                        dataModel.setAngle(k);
                    }

                    // While snapping, the model angle stays at the snapped value and k is
                    // discarded.
                    if (!snapping) {//无吸附，直接更新刻度线
                        dataModel.setAngle(k);
                    }
                } else if (this.dragHandle != 0) {
                    // ===== 拖动裁剪手柄：将触点限制在裁剪区内 =====
                    float ex = ev.getX();
                    float ey = ev.getY();
                    // Handle drag: the touch point is clamped so the dragged corner stays inside
                    // the current crop area and at least handleSize px from the two opposite
                    // edges. Example: for the top-left handle with cropLeft 60, cropRight 1020 and
                    // handleSize 200, x is held between 60 and 820.
                    lastX = ex;
                    lastY = ey;
                    if (dragHandle == 1) { // 左上
                        // x方向
                        if (lastX < cropLeft) {
                            lastX = cropLeft;
                        }else if (lastX > cropRight - handleSize){
                            lastX = cropRight - handleSize;
                        }
                        // y方向
                        if (lastY < cropTop) {
                            lastY = cropTop;
                        }else if (lastY > cropBottom - handleSize){
                            lastY = cropBottom - handleSize;
                        }
                    } else if (dragHandle == 2) { // 右上

                        if (lastX < cropLeft + handleSize) {
                            lastX = cropLeft + handleSize;
                        }else if (lastX > cropRight){
                            lastX = cropRight;
                        }
                        if (lastY < cropTop) {
                            lastY = cropTop;
                        }else if (lastY > cropBottom - handleSize){
                            lastY = cropBottom - handleSize;
                        }
                    } else if (dragHandle == 3) { // 左下

                        if (lastX < cropLeft) {
                            lastX = cropLeft;
                        }else if (lastX > cropRight - handleSize){
                            lastX = cropRight - handleSize;
                        }

                        if (lastY < cropTop + handleSize) {
                            lastY = cropTop + handleSize;
                        }else if (lastY > cropBottom){
                            lastY = cropBottom;
                        }
                    } else if (dragHandle == 4) { // 右下



                        if (lastX < cropLeft + handleSize) {
                            lastX = cropLeft + handleSize;
                        }else if (lastX > cropRight){
                            lastX = cropRight;
                        }


                        if (lastY < cropTop + handleSize) {
                            lastY = cropTop + handleSize;
                        }else if (lastY > cropBottom){
                            lastY = cropBottom;
                        }
                    }

                } else {
                    // Pan: screen deltas become pivot deltas by scaling with crop width over
                    // display width, the inverse of drawImage's horizontal mapping. Example: with
                    // cropRect width 0.5 and displayWidth 960, a 96 px drag adds 0.05 to the
                    // pivot, which drawImage turns back into 0.05 * 960 / 0.5 = 96 px.
                    if (!longPressing) {
                        float dx = ev.getX() - lastX;
                        float dy = ev.getY() - lastY;

                        dx = dx * this.dataModel.getCropRect().width() / displayWidth;
                        dy = dy * this.dataModel.getCropRect().height() / displayHeight;

                        dataModel.setPivotX(dataModel.getPivotX() + dx);
                        dataModel.setPivotY(dataModel.getPivotY() + dy);

                        // Advancing the reference point keeps each move incremental; while
                        // longPressing, the image is left alone.
                        lastX = ev.getX();
                        lastY = ev.getY();
                    }
                }

                // The pan branch has already moved lastX and lastY to this event, so this test
                // detects motion only while they still hold an earlier point, as during rotation,
                // a held long press, or a clamped handle.
                if (!moved) {
                    if (Math.abs(ev.getX() - lastX) > 10 || Math.abs(ev.getY() - lastY) > 10)
                        moved = true;
                }

                invalidate();

                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release before the 1000 ms runnable fires, with no 10 px movement, toggles
                // aspectLocked; holding past a second sets moved, so nothing toggles.
                if (!moved && longPressing) {
                    aspectLocked = !aspectLocked;
                }
                //手柄拖动结束：根据裁剪区比例重新居中，并反推偏移
                if (this.dragHandle != 0) {
                    // 原始裁剪区
                    RectF oldRect = new RectF(this.dataModel.getCropRect());
                    // Handle release rebuilds the normalized crop rect from minCropWidth by
                    // minCropHeight, anchored at the origin with its longer side at 1. Example:
                    // newWidth 0.6 and newHeight 0.3 give ratio 2, so the rect becomes (0, 0, 1,
                    // 0.5).
                    float newWidth = minCropWidth / displayWidth * oldRect.right;
                    float newHeight = minCropHeight / displayHeight * oldRect.bottom;
                    float ratio = newWidth / newHeight;

                    if (ratio > 1){
                        //太宽了
                        dataModel.setCropRect(new RectF(0f, 0f, 1f, newHeight / newWidth));

                    }else{
                        //太长了
                        dataModel.setCropRect(new RectF(0f, 0f, ratio, 1f));
                    }

                    // 新裁剪区缩放比例
                    float scaleFactor = this.dataModel.getCropRect().width() / (minCropWidth * oldRect.width() / displayWidth);

                    // 原始中心
                    float cx0 = sourceBitmap.getWidth() / 2f, cy0 = sourceBitmap.getHeight() / 2f;
                    // 新裁剪区中心
                    float centerX = sourceBitmap.getWidth() * this.dataModel.getCropRect().centerX();
                    float centerY = sourceBitmap.getHeight() * this.dataModel.getCropRect().centerY();

                    // The anchor is the midpoint between the clamped corner and the opposite crop
                    // edges, in screen pixels; for any other handle value it falls back to the new
                    // crop center in bitmap pixels.
                    float cx, cy;
                    //求出锚定位置
                    if (dragHandle == 1) { // 左上
                        cx = (cropRight + lastX) / 2;
                        cy = (cropBottom + lastY) / 2;
                    } else if (dragHandle == 2) { // 右上
                        cx = (cropLeft + lastX) / 2;
                        cy = (cropBottom + lastY) / 2;
                    } else if (dragHandle == 3) { // 左下
                        cx = (cropRight + lastX) / 2;
                        cy = (cropTop + lastY) / 2;
                    } else if (dragHandle == 4){ // 右下
                        cx = (cropLeft + lastX) / 2;
                        cy = (cropTop + lastY) / 2;
                    } else {
                        cx = centerX;
                        cy = centerY;
                    }

                    // Convert the anchor to bitmap pixels by undoing the display scale and the
                    // current pan, which relies on displayScale from the last drawImage; the point
                    // is then scaled by scaleFactor about the bitmap center.
                    float wxMemo = ((cx - cropLeft) / displayScale - (dataModel.getPivotX() - 0.5f) * sourceBitmap.getWidth());
                    float wyMemo = ((cy - cropTop) / displayScale - (dataModel.getPivotY() - 0.5f) * sourceBitmap.getHeight());
                    float wx = (wxMemo - cx0) * scaleFactor + cx0;
                    float wy = (wyMemo - cy0) * scaleFactor + cy0;
                    //反推偏移
                    float xMemo = (wx - centerX) / sourceBitmap.getWidth();
                    float yMemo = (wy - centerY) / sourceBitmap.getHeight();
                    dataModel.setPivotX(0.5f - xMemo);
                    dataModel.setPivotY(0.5f - yMemo);
                    // 更新缩放
                    dataModel.setPlaybackSpeed(dataModel.getPlaybackSpeed() * scaleFactor);
                    // 清理
                    resetCropState(0);
                }
                // Cleared on every up or cancel, so the next gesture starts with no handle.
                dragHandle = 0;
                break;
            default:
                break;
        }

        // Downs inside the crop area and releases end here and return true, which keeps the
        // gesture coming to this view.
        invalidate();
        return true;
    }

    /***
     * 双指缩放旋转
     * @param ev 多手指触控ACTION_POINTER_DOWN,ACTION_POINTER_UP,ACTION_MOVE
     * @return
     */
    public final boolean onMultiTouch(MotionEvent ev) {

        int action = ev.getAction();

        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // for any finger.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Clearing touching stops onSingleTouch from acting on moves until a fresh down;
                // the start values become the baseline that each move's ratio and angle difference
                // are measured against.
                touching = false;
                snapping = false;
                dragHandle = 0;
                startScale = dataModel.getPlaybackSpeed();
                startRotation = dataModel.getAngle();
                pinchStartDistance = getPointerDistance(ev);
                startAngle = getPointerAngle(ev);
                lastX = ev.getX(0);
                lastY = ev.getY(0);

                // Both fingers must start inside the crop area, otherwise the event returns false;
                // the baselines above are recorded either way.
                if (lastX < cropLeft || lastX > cropRight || lastY < cropTop || lastY > cropBottom)
                    return false;

                lastX = ev.getX(1);
                lastY = ev.getY(1);

                if (lastX < cropLeft || lastX > cropRight || lastY < cropTop || lastY > cropBottom)
                    return false;

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: // 手指抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Any finger lift ends the snap hold and cancels its timer.
                snapping = false;
                handler.removeMessages(22);
                return false;
            }
            case MotionEvent.ACTION_MOVE: { // 拖动时
                //双指拖动
                double distance = getPointerDistance(ev);
                float scale = dataModel.getPlaybackSpeed();
                // lastX and lastY both at -1000 mark that a snap just happened: the first move
                // after it rebases distance, angle, rotation and scale on the current fingers,
                // then clears the marker.
                if (lastX == -1000.0f && lastY == -1000.0f) {
                    pinchStartDistance = distance;
                    startAngle = getPointerAngle(ev);
                    startRotation = dataModel.getAngle();
                    startScale = dataModel.getPlaybackSpeed();
                    lastX = 0.0f;
                    lastY = 0.0f;
                }

                // ds is the pinch ratio from the baseline: fingers going from 200 to 300 px apart
                // give 1.5, so scale becomes startScale * 1.5. While snapping, scale changes only
                // once ds leaves the range 0.7 to 1.3, which also ends the hold.
                float ds = (float) (distance / pinchStartDistance);
                if (snapping) {
                    if (ds < 0.7 || ds > 1.3) {
                        snapping = false;
                        handler.removeMessages(22);
                        scale = startScale * ds;
                    }
                } else {
                    scale = startScale * ds;
                }

                //缩放最小限制
                if (scale <= 0.3f) {
                    // Scale is clamped to the range 0.3 to 3 before it is written.
                    scale = 0.3f;
                    //缩放的限制值
                } else if (scale >= 3f) {
                    scale = 3f;
                }

                // 更新放大缩小
                if (this.aspectLocked) {
                    // Lock mode: only scale changes, and the angle stays put.
                    dataModel.setPlaybackSpeed(scale);
                } else {
                    //更新刻度的属性值
                    float r = startRotation + getPointerAngle(ev) - startAngle;


                    //偏离超过10°取消吸附
                    if (snapping && Math.abs(getPointerAngle(ev) - startAngle) > 10) {
                        handler.removeMessages(22);
                        snapping = false;
                    }

                    // The angle is truncated to whole degrees, so integer % and / give the same
                    // rounding as the one-finger path: 93 leaves remainder 3 and snaps to 90, and
                    // -87 leaves remainder -87 and snaps to -90.
                    int angle = (int) r;
                    boolean shouldSnap = false;

                    //当前值不在刻度线上，且在刻度临近范围,开启吸附
                    if ((Math.abs(dataModel.getAngle() % 90) >= 5 && Math.abs(dataModel.getAngle() % 90) <= 85) &&
                            (Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85)
                    ) {
                        shouldSnap = true;
                    }

                    // The entry test runs even while snapping, but the snap itself fires only when
                    // no hold is active.
                    if (!snapping && shouldSnap) {
                        int snappedAngle = angle;
                        if (angle > 0) {
                            if (angle % 90 < 5) {
                                snappedAngle = angle / 90 * 90;
                            } else if (angle % 90 > 85) {
                                snappedAngle = angle / 90 * 90 + 90;
                            } else {
                                snappedAngle = angle;
                            }
                        } else {
                            if (angle % 90 > -5) {
                                snappedAngle = angle / 90 * 90;
                            } else if (angle % 90 < -85) {
                                snappedAngle = angle / 90 * 90 - 90;
                            } else {
                                snappedAngle = angle;
                            }
                        }

                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // A 30 ms vibration using the millisecond overload on every API level.
                        vibrator.vibrate(30);
                        snapping = true;
                        r = snappedAngle;
                        // Setting the marker makes the next move rebase its baseline on the
                        // snapped state.
                        lastX = -1000.0f;
                        lastY = -1000.0f;
                        handler.sendEmptyMessageDelayed(22, 500);
                        dataModel.setPlaybackSpeed(scale);
                        dataModel.setAngle(snappedAngle);
                    }

                    // Outside a snap hold, scale and the truncated angle are written together.
                    if (!snapping) {
                        dataModel.setPlaybackSpeed(scale);
                        dataModel.setAngle((int) r);
                    }
                }
                break;
            }
        }

        invalidate();

        return true;
    }

    /***
     * 销毁
     */
    public void release() {
        // Frees the decoded bitmaps and any pending handler messages; afterwards
        // cropCornerBitmaps, lockIcon and unlockIcon are null.
        for (int i = 0; i < cropCornerBitmaps.length; i++) {
            cropCornerBitmaps[i].recycle();
            cropCornerBitmaps[i] = null;
        }
        cropCornerBitmaps = null;

        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        this.lockIcon.recycle();
        lockIcon = null;

        this.unlockIcon.recycle();
        unlockIcon = null;

        handler.removeCallbacksAndMessages(null);
    }

    /***
     * 为 true 时不检查裁剪区左边界
     * @return
     */
    public final boolean isTouchDisabled() {
        // As written, this always returns false.
        return false;
    }

    /***
     * 两指连线的角度
     *
     * @param ev
     * @return
     */
    public final int getPointerAngle(MotionEvent ev) {
        // Coordinates are truncated to whole pixels. atan2 on screen axes, with y pointing down,
        // gives degrees in the range -180 to 180 that grow clockwise, truncated to int. Example: a
        // second finger directly below the first gives 90.
        Point p0 = new Point((int) ev.getX(0), (int) ev.getY(0));
        Point p1 = new Point((int) ev.getX(1), (int) ev.getY(1));
        float w = p1.x - p0.x;
        float h = p1.y - p0.y;
        double a = Math.atan2(h, w) * 180 / Math.PI;
        return (int) a;
    }

    /***
     * 两指距离 sqrt(a*a+b*b)
     * @param ev
     * @return
     */
    public final double getPointerDistance(MotionEvent ev) {
        // With fewer than two pointers, the last baseline, or 1 if there is none, is returned so
        // the caller's ratio stays finite.
        if (ev.getPointerCount() < 2) {
            return pinchStartDistance > 0 ? pinchStartDistance : 1;
        }

        int a = 0;
        int b = 0;
        try {
            // Pixel-truncated differences; for example, (0,0) and (30,40) give 50. If reading a
            // pointer throws, the caught exception leaves the unset differences at 0.
            a = Math.abs((int) ev.getX(0) - (int) ev.getX(1));
            b = Math.abs((int) ev.getY(0) - (int) ev.getY(1));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return (double) Math.sqrt(a * a + b * b);
    }

    /***
     * 初始化
     * @param context
     */
    public final void init(Context context) {
        // Stores the context for vibrator lookups and replaces the padding defaults with
        // density-scaled values.
        this.context = context;
        bottomPadding = CoreUtils.dpToPx(0f);
        sidePadding = CoreUtils.dpToPx(40f);

        cropCornerBitmaps = new Bitmap[4];
        cropCornerBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_top_left);
        cropCornerBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_top_right);
        cropCornerBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_bottom_left);
        cropCornerBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.video_crop_bottom_right);


        int remindX = cropCornerBitmaps[0].getWidth() / 2;
        int remindY = cropCornerBitmaps[0].getHeight() / 2;


        lockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.picture_locking);
        unlockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.picture_locking_no);

        CoreUtils.dpToPx(22f);

        touchRect = new Rect();

        cropRect = new Rect();
        outerRect = new Rect();

        // backgroundPaint's color is reset in every onDraw: black for the whole view, then the
        // model's background color for the crop area.
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xFF000000);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(1);
        // maskPaint dims everything outside the crop border.
        maskPaint.setColor(getResources().getColor(R.color.color_80000000));
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);
        strokePaint.setColor(0xFFFFFFFF);

        // gridPaint is shared by the crop border and the thirds grid; drawCropOverlay sets its
        // width and color before each use.
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(8);
        gridPaint.setColor(0xFF000000);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setStrokeWidth(6);
        textPaint.setTextSize(30f);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
        new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(30);

    }

    /**
     * 吸附结束，取消吸附状态
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 22 ends the snap hold posted 500 ms after a snap; the Handler is bound to
            // the looper of the thread that constructs the view.
            switch (msg.what) {
                case 22:
                    snapping = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /***
     * 重置裁剪状态
     */
    public void resetCropState(int type) {
        // Types 0 and 3 drop the cached overlay, display size and rect caches, so the next onDraw
        // recomputes the layout and rebuilds the overlay; 1, 2 and any other value only trigger a
        // redraw.
        if (type == 0) {
            if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
                this.overlayBitmap.recycle();
                this.overlayBitmap = null;
            }

            this.displayWidth = 0;
            this.displayHeight = 0;

            this.cropRect.set(0, 0, 0, 0);
            this.outerRect.set(0, 0, 0, 0);
            this.dragHandle = 0;
        } else if (type == 1) {

        } else if (type == 2) {

        } else if (type == 3) {
            if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
                this.overlayBitmap.recycle();
                this.overlayBitmap = null;
            }

            this.displayWidth = 0;
            this.displayHeight = 0;

            this.cropRect.set(0, 0, 0, 0);
            this.outerRect.set(0, 0, 0, 0);
            this.dragHandle = 0;
        }
        invalidate();
    }

    /***
     * 绘制操作
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Clears the view to black; viewRect is captured on the first draw that has a nonzero
        // size.
        backgroundPaint.setColor(Color.parseColor("#000000"));

        if (viewRect.width() == 0) {
            viewRect.set(0, 0, getWidth(), getHeight());
        }

        canvas.drawRect(viewRect, backgroundPaint);

        // Nothing else is drawn until both the model and the bitmap are set.
        if (dataModel == null || sourceBitmap == null)
            return;

        if (this.displayWidth == 0 || displayHeight == 0) {
            //图片所在View的宽高
            RectF rect = dataModel.getCropRect();

            //0-1矩形宽度 x width=当前状态下的width
            displayWidth = rect.width() * dataModel.getWidth();
            //0-1矩形高度 x height=当前状态下的height
            displayHeight = rect.height() * dataModel.getHeight();
            // s is the crop aspect ratio in model pixels; the area is fitted to the available
            // space by its longer side, then shrunk again if the other side overflows. Example:
            // with sidePadding 120, bottomPadding 0 and a 1080x1920 view, a crop of 1.0 x 0.5 on a
            // 1920x1080 model gives 1920x540 and s of about 3.56, so displayWidth is 960 and
            // displayHeight is 270.
            float s = displayWidth / displayHeight;
            // 可用的宽高
            int widthOk = getWidth() - sidePadding;
            int heightOk = getHeight() - sidePadding - bottomPadding;

            if (displayWidth > displayHeight) {
                displayWidth = widthOk;
                displayHeight = displayWidth / s;
                if (displayHeight > getHeight() - sidePadding - bottomPadding) {
                    displayHeight = getHeight() - sidePadding - bottomPadding;
                    displayWidth = displayHeight * s;
                }
            } else {
                displayHeight = heightOk;
                displayWidth = displayHeight * s;
                if (displayWidth > getWidth() - sidePadding) {
                    displayWidth = getWidth() - sidePadding;
                    displayHeight = displayWidth / s;
                }
            }
            // Center horizontally, and vertically within the height above bottomPadding: the
            // example gives cropLeft 60 and cropTop (1920 - 270) / 2 = 825.
            cropLeft = (int) ((getWidth() - displayWidth) / 2);
            cropTop = (int) ((getHeight() - bottomPadding - displayHeight) / 2);
            cropRight = cropLeft + displayWidth;
            cropBottom = cropTop + displayHeight;
            // The rotation band in onSingleTouch is measured from here.
            bottomBoundary = cropBottom;
        }

        // The rect caches are filled only when resetCropState has zeroed them.
        if (cropRect.width() == 0 || outerRect.width() == 0) {
            cropRect.set(cropLeft, cropTop, (int) cropRight, (int) cropBottom);
            outerRect.set(0, 0, getWidth(), (int) cropBottom);
        }

        // 裁剪区背景色
        backgroundPaint.setColor(dataModel.getBackgroundColor());
        // The crop area gets the model's background color; the image is drawn over it and the
        // overlay last, so the mask dims the image outside the crop.
        canvas.drawRect(cropRect, backgroundPaint);

        drawImage(canvas);
        drawCropOverlay(canvas);

    }


    // 遮罩层
    public final void drawCropOverlay(Canvas canvas) {
        canvas.save();

        // A view with no size draws no overlay.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        // The border layer is built once at full view size and reused until resetCropState
        // recycles it, so a change of crop bounds needs a reset to redraw the border.
        if ((overlayBitmap == null || overlayBitmap.isRecycled())) {


            overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas ovc = new Canvas(overlayBitmap);
            ovc.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Path cropPath = new Path();
            cropPath.moveTo(cropLeft, cropTop);
            cropPath.lineTo(cropLeft, cropBottom);
            cropPath.lineTo(cropRight, cropBottom);
            cropPath.lineTo(cropRight, cropTop);
            cropPath.close();
            // A 3 dp border in the c5 color, stroked centered on the crop edges.
            gridPaint.setStrokeWidth(DisplayUtil.dpToPx(3));
            gridPaint.setColor(getResources().getColor(R.color.c5));
            ovc.drawPath(cropPath, gridPaint);
        }

        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        // The thirds grid is redrawn each frame: two vertical and two horizontal 1 px lines at one
        // and two thirds of the crop width and height.
        Path path = new Path();
        //画中间的网格
        path.moveTo((cropRight - cropLeft) / 3 + cropLeft, cropTop);
        path.lineTo((cropRight - cropLeft) / 3 + cropLeft, cropBottom);

        path.moveTo((cropRight - cropLeft) / 3 * 2 + cropLeft, cropTop);
        path.lineTo((cropRight - cropLeft) / 3 * 2 + cropLeft, cropBottom);

        path.moveTo(cropLeft, (cropBottom - cropTop) / 3 + cropTop);
        path.lineTo(cropRight, (cropBottom - cropTop) / 3 + cropTop);

        path.moveTo(cropLeft, (cropBottom - cropTop) / 3 * 2 + cropTop);
        path.lineTo(cropRight, (cropBottom - cropTop) / 3 * 2 + cropTop);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(getResources().getColor(R.color.color_4Dffffff));
        canvas.drawPath(path, gridPaint);

        // Four strips cover the view outside the crop: top, bottom, then left and right between
        // them. Each stops half the 3 dp border width beyond the crop edge, so the mask meets the
        // border's outer edge and leaves the border undimmed.
        Path ppp = new Path();
        // 裁剪区外的上、下、左、右四块
        ppp.moveTo(0, 0);
        ppp.lineTo(getWidth(), 0);
        ppp.lineTo(getWidth(), cropTop - DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(0, cropTop - DisplayUtil.dpToPx(3) / 2);

        ppp.moveTo(0, cropBottom + DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(getWidth(), cropBottom + DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(getWidth(), getHeight());
        ppp.lineTo(0, getHeight());

        ppp.moveTo(0, cropTop - DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(cropLeft - DisplayUtil.dpToPx(3) / 2, cropTop - DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(cropLeft - DisplayUtil.dpToPx(3) / 2, cropBottom + DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(0, cropBottom + DisplayUtil.dpToPx(3) / 2);

        ppp.moveTo(cropRight + DisplayUtil.dpToPx(3) / 2, cropTop - DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(getWidth(), cropTop - DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(getWidth(), cropBottom + DisplayUtil.dpToPx(3) / 2);
        ppp.lineTo(cropRight + DisplayUtil.dpToPx(3) / 2, cropBottom + DisplayUtil.dpToPx(3) / 2);

        //边框遮罩
        canvas.drawPath(ppp, maskPaint);
        canvas.restore();
    }


    /***
     * 绘制图片
     * @param canvas
     */
    public final void drawImage(Canvas canvas) {
        // Builds the bitmap-to-screen matrix in steps: flips, rotation and the model scale about
        // the bitmap center, then the pan offset in bitmap pixels, then displayScale, then a
        // translation that puts the bitmap center at the view center.
        Matrix m = new Matrix();
        //0-1 矩形下的 水平 垂直 翻转
        boolean flipH = dataModel.isFlipVertical();
        boolean flipW = dataModel.isFlipHorizontal();

        // 水平翻转
        if (flipW) {
            m.postScale(-1, 1, (float) sourceBitmap.getWidth() / 2, (float) sourceBitmap.getHeight() / 2);
        }
        // 垂直翻转
        if (flipH) {
            m.postScale(1, -1, (float) sourceBitmap.getWidth() / 2, (float) sourceBitmap.getHeight() / 2);
        }
        // 旋转
        m.postRotate(dataModel.getAngle(), (float) sourceBitmap.getWidth() / 2, (float) sourceBitmap.getHeight() / 2);
        // fullWidth is the on-screen width of the whole normalized 0-1 frame; dividing it by the
        // bitmap width gives screen pixels per bitmap pixel. Example: displayWidth 960 and crop
        // width 0.5 give 1920, and a 3840 px bitmap then gives displayScale 0.5. The
        // handle-release math reads this field.
        float fullWidth = displayWidth / dataModel.getCropRect().width();
        dataModel.getCropRect().height();
        displayScale = fullWidth / sourceBitmap.getWidth();

        //乘以缩放比例
        m.postScale(dataModel.getPlaybackSpeed(), dataModel.getPlaybackSpeed(), (float) sourceBitmap.getWidth() / 2, (float) sourceBitmap.getHeight() / 2);
        // A pivot of 0.5 means no pan; a pivot of 0.6 shifts the image by a tenth of the bitmap
        // width or height before display scaling.
        m.postTranslate((dataModel.getPivotX() - 0.5f) * sourceBitmap.getWidth(),
                (dataModel.getPivotY() - 0.5f) * sourceBitmap.getHeight());

        m.postScale(displayScale, displayScale);

        // The crop area shares the view's horizontal center, and its vertical center too when
        // bottomPadding is zero.
        m.postTranslate((getWidth() - displayScale * sourceBitmap.getWidth()) / 2,
                (getHeight() - displayScale * sourceBitmap.getHeight()) / 2);

        canvas.drawBitmap(sourceBitmap, m, bitmapPaint);
    }

    /**
     * The down handler calls onCropTouched only when dragHandle is nonzero.
     */
    public interface CropListener {
        /***
         * picture view changed
         */
        void onCropTouched();

    }

    /**
     * Writes back the snapshot taken in setBitmap; the gesture handlers change dataModel directly
     * and never these fields, so calling this restores the model to its state at the last
     * setBitmap.
     */
    public void syncToModel() {
        dataModel.setPivotX(offsetX);
        dataModel.setPivotY(offsetY);
        dataModel.setAngle(rotation);
        dataModel.setPlaybackSpeed(scale);
        dataModel.setCropRect(cropArea);
        dataModel.setFlipHorizontal(flipHorizontal);
        dataModel.setFlipVertical(flipVertical);
        dataModel.setBackgroundColor(orientation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dispatch by pointer count: exactly two pointers go to the pinch path, one goes to the
        // single-finger path, and three or more are not consumed.
        if (event.getPointerCount() == 2) {
            return onMultiTouch(event);
        } else if (event.getPointerCount() == 1) { // 单一
            return onSingleTouch(event);
        }
        return false;
    }

    // 长按锁图标后标记为已移动
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 1000 ms after a down on the lock hit box; setting moved stops the following up
            // from toggling aspectLocked.
            moved = true;
        }
    };
}
