/*
 * Draws an editable mask outline over a media rectangle and turns touch gestures into mask
 * geometry: one finger moves, stretches, rounds corners, feathers or spins the shape, and two
 * fingers pinch and twist it. Setters such as setInitData, setRectData and setMode write the
 * shared geometry fields (center, radiusX/Y, scale, rotateAngle, filletRatio, gradientDistance).
 * onDraw then turns those fields into outRect and the handle rectangles. onTouchEvent hit-tests
 * against the rectangles from the last draw and edits the fields. notifyRectChange converts the
 * drawn geometry into values normalized against baseRect and passes them to the OnMaskListener.
 * baseRect must be set before any touch or notification. Rotation snaps to multiples of 90 degrees
 * and is then held for 500 ms through a delayed handler message.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.core.models.shader.MaskObject;

import app.ui.res.DrawableTints;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class MaskMediaView extends View {
    private static String TAG = "MaskMediaView";
    private float[] touchPoint;
    private double startDistance;
    /**
     * Shape selector: 0 means no mask, and onDraw then resets the reported state; 1 to 9 pick the
     * outline drawn in drawShape.
     */
    private int mode = 0;
    /**
     * Media rectangle in view coordinates. The center is clamped inside it, radii default from its
     * shorter side, and reported center and size are relative to it.
     */
    private RectF baseRect;
    /**
     * Bounds of the scaled shape in the unrotated frame, recomputed on every draw;
     * notifyRectChange and the spin gesture read the last drawn value.
     */
    private RectF outRect = new RectF();
    /**
     * Half extents of the shape before scale is applied; the stretch handles edit them
     * independently.
     */
    private float radiusX = 0;
    private float radiusY = 0;
    private float filletRadius = 0;
    private int margin;
    private RectF handleRect = new RectF();
    private RectF handleRectOuter = new RectF();
    private PointF center = new PointF(0, 0);
    private PointF normalizedCenter = new PointF(0, 0);
    /**
     * Width and height of outRect relative to baseRect, recomputed by notifyRectChange;
     * setRectData seeds them from the mask object's size.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotateAngle;
    /**
     * Turn direction last seen near 0 (or 180 for the spin handle). It decides whether the angle
     * label wraps to its negative or positive form.
     */
    private boolean angleMode = true;
    /**
     * Uniform multiplier on both radii; gestures clamp it to [0.1, 5].
     */
    private float scale = 0.5f;
    private Paint linePaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Diagonal offset of the corner handle, kept at or below 0; its magnitude divided by
     * maxFilletMove gives filletRatio.
     */
    private float cornerMoveDistance = 0f;
    private float maxFilletMove;
    private float filletRatio;
    /**
     * Downward offset of the feather handle, kept in [0, maxGradient]; the listener receives
     * gradientDistance / maxGradient.
     */
    private float gradientDistance = 0f;
    private float maxGradient;
    private Bitmap gradientIcon, filletIcon, stretchIcon, stretchIcon2, spinIcon;
    private Bitmap starBitmap, loveBitmap;
    private float startAngle;
    private boolean showFilletHandle = false, showStretchTop = false, showStretchSide = false, showSpinHandle = true,
            showGradientHandle = true;
    /**
     * Cached origin of baseRect, used by moveCenter to clamp the center in base-relative pixels.
     */
    private float baseTop, baseLeft;
    /**
     * Records which handle the ACTION_DOWN landed on; the flags stay fixed for the rest of that
     * drag.
     */
    private boolean touchOnFillet = false, touchOnTop = false, touchOnSide = false, touchOnSpin = false, touchOnGradient = false;
    /**
     * Handle bounds are written by drawControls in the unrotated frame, so touch points are
     * rotated back into that frame before contains() is checked.
     */
    private RectF filletRect = new RectF();
    private RectF topRect = new RectF();
    private RectF sideRect = new RectF();
    private RectF spinRect = new RectF();
    private RectF gradientRect = new RectF();
    /**
     * Half of 60 dp: the feather handle sits this far left of the shape's center line and the spin
     * handle this far right.
     */
    private int handleOffsetX = 0;
    private Matrix matrix = new Matrix();
    private float[] downMappedPoint;
    private boolean hidden = false;
    /**
     * Set by setters so the next onDraw reports to the listener after outRect has been recomputed
     * from the new fields.
     */
    private boolean pendingNotify = false;
    /**
     * One-shot flag: the first touch after setShowText(true) calls onShowText(false) and clears
     * it.
     */
    private boolean textVisible = true;
    /**
     * True only for a drag that began with one finger; a second finger clears it, so leftover
     * single-finger moves only notify and do not reuse a stale down point.
     */
    private boolean dragActive = false;
    private float touchX = 0, touchY = 0;
    private float moveX = 0, moveY = 0;
    private float startFilletMove = 0, startGradientOffset = 0;
    private float startScale = 1f;
    private float startDiagonal = 0;
    private float rotateText;
    /**
     * Angle of the line between the two fingers when the pinch started, in whole degrees.
     */
    private int startDegree = 0;
    private float startRadiusY, startRadiusX;
    private float angleText;
    private PointF startCenter = new PointF(0, 0);
    /**
     * True while the rotation is held at a snapped multiple of 90. It is cleared by message 22
     * after 500 ms, on finger release, by a pinch beyond ±30%, or by a twist of more than 15
     * degrees.
     */
    private boolean snapPending = false;
    /**
     * Main-thread callback: message 22 ends the snap hold and message 23 vibrates for 100 ms. It
     * returns false in every case.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 22:
                    snapPending = false;
                    break;
                case 23:
                    vibrate(100);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private Context context;
    private OnMaskListener listener;
    /**
     * Mask rotation as reported to the listener, initRotate minus rotateAngle.
     */
    private float rotationOffset;
    /**
     * Rotation of the media rectangle. Center clamping and normalization undo it around baseRect's
     * center before working in base coordinates.
     */
    private float initRotate;
    /**
     * Used as the half-length of the line modes, so the lines cross the whole view at any
     * rotation.
     */
    private int screenHeight;

    /**
     * Chains to the two-argument constructor first, so the paints and icons exist before the
     * geometry is set. maxFilletMove is the diagonal of a square built on the 40 dp local just
     * above, not on the 60 dp field; if that local were 100 px, maxFilletMove would be about
     * 141.4.
     */
    public MaskMediaView(Context context, float initRotate, RectF rect) {
        this(context, null);
        this.initRotate = initRotate;
        rotateAngle = initRotate;
        baseRect = new RectF(rect);
        baseLeft = rect.left;
        baseTop = rect.top;
        center.x = rect.centerX();
        center.y = rect.centerY();
        getRadius();
        //按下的View区域
        handleOffsetX = DisplayUtil.dpToPx(60f) / 2;
        margin = DisplayUtil.dpToPx(8f);
        maxGradient = DisplayUtil.dpToPx(60f);
        float maxGradient = DisplayUtil.dpToPx(40f);
        maxFilletMove = (float) Math.sqrt(maxGradient * maxGradient + maxGradient * maxGradient);
    }

    /**
     * The layout-inflation path leaves baseRect null; setInitData or setRectData must run before
     * touches or notifications.
     */
    public MaskMediaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(final Context context) {
        // Configures a stroke paint for outlines and a fill paint for the center dot, decodes the
        // handle icons, and builds the star and heart bitmaps tinted with the outline color.
        this.context = context;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setColor(this.context.getResources().getColor(R.color.b1_normal_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);//像素
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(this.context.getResources().getColor(R.color.color_000000));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(4);//像素

        filletIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fillet);
        stretchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stretch);
        stretchIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stretch2);
        spinIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_spin);
        gradientIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gradient);

        starBitmap = DrawableTints.createBitmapFromDrawable(DrawableTints.getTintedDrawableById(this.context, R.drawable.mask_svg_star1, this.context.getResources().getColor(R.color.b1_normal_color)));
        loveBitmap = DrawableTints.createBitmapFromDrawable(DrawableTints.getTintedDrawableById(this.context, R.drawable.mask_svg_love1, this.context.getResources().getColor(R.color.b1_normal_color)));
    }

    /**
     * 设置圆半径
     */
    private void getRadius() {
        // Sets both radii to half the shorter side of baseRect, so each shape starts inscribed in
        // the media. For example, 400×300 gives 150 for both. Does nothing while baseRect is null.
        if (baseRect != null) {
            if ((baseRect.right - baseRect.left) > (baseRect.bottom - baseRect.top)) {
                radiusX = radiusY = (baseRect.bottom - baseRect.top) / 2;
            } else {
                radiusX = radiusY = (baseRect.right - baseRect.left) / 2;
            }
        }
    }

    /**
     * 绘制遮罩形状
     */
    private void drawShape(Canvas canvas) {
        // Besides drawing the outline, sets the show flags that drawControls reads during the same
        // draw, so it must run before drawControls. The 16 px gap around the center in mode 1
        // matches the 16 px center dot.
        switch (mode) {
            case 1://中心横线
                resetModeFlags();
                canvas.drawLine(-screenHeight, center.y, center.x - 16, center.y, linePaint);
                canvas.drawLine(center.x + 16, center.y, screenHeight, center.y, linePaint);
                break;
            case 2://上下两条横线
                resetModeFlags();
                canvas.drawLine(-screenHeight, outRect.top, screenHeight, outRect.top, linePaint);
                canvas.drawLine(-screenHeight, outRect.bottom, screenHeight, outRect.bottom, linePaint);
                break;
            case 3://圆
                showFilletHandle = false;
                showStretchTop = true;
                showStretchSide = true;
                // A full 360-degree arc inside outRect draws the inscribed ellipse, which is a
                // circle when the radii are equal.
                canvas.drawArc(outRect, 0, 360, false, linePaint);
                break;
            case 4://圆角矩形
                showFilletHandle = true;
                showStretchTop = true;
                showStretchSide = true;
                // filletRadius is in pixels and is recomputed from filletRatio whenever the scale
                // or corner handle changes.
                canvas.drawRoundRect(outRect, filletRadius, filletRadius, linePaint);
                break;
            case 5://心
                resetModeFlags();
                if (starBitmap != null && !starBitmap.isRecycled()) {
                    // The bitmap is stretched into outRect, so it scales with the shape.
                    canvas.drawBitmap(loveBitmap, null, outRect, linePaint);
                }
                break;
            case 6://星星
                resetModeFlags();
                if (starBitmap != null && !starBitmap.isRecycled()) {
                    canvas.drawBitmap(starBitmap, null, outRect, linePaint);
                }
                break;
            case 7:
            case 8:
            case 9:
                resetModeFlags();
                break;
            default:
                break;
        }
    }

    /**
     * Hides only the corner and stretch handles; the feather and spin handles are controlled by
     * their own flags.
     */
    private void resetModeFlags() {
        showFilletHandle = false;
        showStretchTop = false;
        showStretchSide = false;
    }

    /**
     * 绘制所控制按钮
     */
    private void drawControls(Canvas canvas) {
        // Places every handle in the unrotated frame relative to outRect (or to center in mode 1)
        // and stores each rectangle for hit-testing on the next touch.
        if (showFilletHandle) {//四角按住
            UiLogger.logDebug(TAG, "mFilletRadius1:" + "mCornerBtnMovingDistance:" + cornerMoveDistance + " " + ((-filletIcon.getWidth() * 1f + outRect.left - margin / 2)) + " Radius:" + Math.min(radiusX, radiusY) + " mDisf:" + scale);

            // The condition reduces to cornerMoveDistance > 0, so a positive offset is reset to 0
            // before drawing.
            if (((-filletIcon.getWidth() * 1f + outRect.left - margin / 2) + cornerMoveDistance) > (-filletIcon.getWidth() * 1f + outRect.left - margin / 2)) {
                cornerMoveDistance = 0;
            }

            // Keeps the handle in line with filletRatio: once the offset's magnitude reaches
            // maxFilletMove * filletRatio it is set to exactly that, negated. With a ratio of 0.5
            // and maxFilletMove 140, the handle sits 70 px up and left.
            if (Math.abs(cornerMoveDistance) >= (maxFilletMove * filletRatio)) {
                cornerMoveDistance = (-1 * maxFilletMove * filletRatio);
            }
            // The corner handle sits just outside outRect's top-left corner and moves along the
            // diagonal by the same amount in x and y, so a larger radius pushes it further out.
            filletRect.set(-filletIcon.getWidth() * 1f + outRect.left - margin / 2 + cornerMoveDistance,
                    -filletIcon.getHeight() * 1f + outRect.top - margin / 2 + cornerMoveDistance,
                    -filletIcon.getWidth() * 0 + outRect.left - margin / 2 + cornerMoveDistance,
                    -filletIcon.getHeight() * 0 + outRect.top - margin / 2 + cornerMoveDistance);
            canvas.drawBitmap(filletIcon, null, filletRect, bitmapPaint);
        }
        if (showStretchTop) {//顶部拖动按住
            // Both dimensions use the icon width, so the top handle is square and sits margin
            // pixels above outRect.
            topRect.set(-stretchIcon.getWidth() * 0.5f + outRect.centerX(),
                    -stretchIcon.getWidth() * 1f - margin + outRect.top,
                    stretchIcon.getWidth() * 0.5f + outRect.centerX(),
                    -stretchIcon.getWidth() * 0f - margin + outRect.top);
            canvas.drawBitmap(stretchIcon, null, topRect, bitmapPaint);
            UiLogger.logDebug(TAG, "canvasHeigetBtn:" + "mOutRect:" + outRect.centerX() +
                    " mHeigetBtn:" + stretchIcon.getWidth() +
                    " mHeigetRectF:left：" + topRect.left +
                    " top:" + topRect.top +
                    " mHeigetRectF:right：" + topRect.right +
                    " bottom:" + topRect.bottom);
        }
        if (showStretchSide) {//旁边拖动按住
            sideRect.set(
                    outRect.right + stretchIcon2.getWidth() * 0f + margin,
                    outRect.centerY() - stretchIcon2.getWidth() * 0.5f,
                    outRect.right + stretchIcon2.getWidth() * 1f + margin,
                    outRect.centerY() + stretchIcon2.getWidth() * 0.5f);
            canvas.drawBitmap(stretchIcon2, null, sideRect, bitmapPaint);
        }
        if (showGradientHandle) {   //羽化拖动
            // Clamps the feather offset to [0, maxGradient] before positioning, which also bounds
            // any value set through setGradientPer.
            if (Math.abs(gradientDistance) > maxGradient) {
                gradientDistance = maxGradient;
            }
            if (gradientDistance < 0) {
                gradientDistance = 0;
            }
            // Mode 1 has no extent, so both lower handles hang below the center; other modes hang
            // them below outRect.bottom. The spin handle also moves down by gradientDistance and
            // stays level with the feather handle.
            if (mode == 1) {
                gradientRect.set(center.x - gradientIcon.getWidth() * 0.5f - handleOffsetX,
                        center.y + gradientIcon.getWidth() * 0f + margin + gradientDistance,
                        center.x + gradientIcon.getWidth() * 0.5f - handleOffsetX,
                        center.y + gradientIcon.getWidth() * 1f + margin + gradientDistance);

            } else {
                gradientRect.set(outRect.centerX() - gradientIcon.getWidth() * 0.5f - handleOffsetX,
                        outRect.bottom + gradientIcon.getWidth() * 0f + margin + gradientDistance,
                        outRect.centerX() + gradientIcon.getWidth() * 0.5f - handleOffsetX,
                        outRect.bottom + gradientIcon.getWidth() * 1f + margin + gradientDistance);
            }
            canvas.drawBitmap(gradientIcon, null, gradientRect, bitmapPaint);
        }

        if (showSpinHandle) {  //旋转拖动
            if (mode == 1) {
                spinRect.set(center.x - spinIcon.getWidth() * 0.5f + handleOffsetX,
                        center.y + spinIcon.getWidth() * 0f + margin + gradientDistance,
                        center.x + spinIcon.getWidth() * 0.5f + handleOffsetX,
                        center.y + spinIcon.getWidth() * 1f + margin + gradientDistance);
            } else {
                spinRect.set(outRect.centerX() - spinIcon.getWidth() * 0.5f + handleOffsetX,
                        outRect.bottom + spinIcon.getWidth() * 0f + margin + gradientDistance,
                        outRect.centerX() + spinIcon.getWidth() * 0.5f + handleOffsetX,
                        outRect.bottom + spinIcon.getWidth() * 1f + margin + gradientDistance);
            }


            canvas.drawBitmap(spinIcon, null, spinRect, bitmapPaint);
        }
    }


    /**
     * Rotates the canvas by rotateAngle around the center and draws everything in the unrotated
     * frame, so shape and handles turn together. The mode 0 branch resets the reported values to
     * their defaults. A pending notification is sent only after outRect has been recomputed.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hidden) return;
        if (mode != 0) {
            matrix.reset();
            // Stops a NaN angle from reaching the matrix and the later notifications.
            if (Float.isNaN(rotateAngle)) {
                rotateAngle = 0f;
            }
            matrix.postRotate(rotateAngle, center.x, center.y);
            canvas.save();
            // setMatrix replaces the canvas transform; the save/restore pair brings back the
            // previous one.
            canvas.setMatrix(matrix);
            handleRect.set(center.x - 16, center.y - 16, center.x + 16, center.y + 16);
            handleRectOuter.set(center.x - 16, center.y - 16, center.x + 16, center.y + 16);
            // Example: center (500,400), radii 150 and scale 0.5 give outRect (425,325)-(575,475).
            outRect.set(center.x - radiusX * scale, center.y - radiusY * scale, center.x + radiusX * scale, center.y + radiusY * scale);
            // Stretch drags can make a radius negative. Collapsing the inverted side onto the
            // center keeps the width and height at zero or above.
            if (outRect.right <= outRect.left) {
                outRect.left = outRect.right = center.x;
            }
            if (outRect.bottom <= outRect.top) {
                outRect.top = outRect.bottom = center.y;
            }

            canvas.drawArc(handleRectOuter, 0, 360, false, fillPaint);
            canvas.drawArc(handleRect, 0, 360, false, linePaint);
            drawShape(canvas);
            drawControls(canvas);
            canvas.restore();

        } else {
            // Mode 0: hidden values return to the defaults that setRectData(MaskObject) uses.
            // Nothing is redrawn or notified from here unless pendingNotify was already set.
            pendingNotify = false;
            showFilletHandle = false;
            showStretchTop = false;
            showStretchSide = false;
            normalizedCenter.x = 0;
            normalizedCenter.y = 0;
            rotationOffset = 0f;
            scale = 0.5f;
            filletRatio = 0f;
            scaleX = 1f;
            scaleY = 1f;
        }

        if (pendingNotify) {
            notifyRectChange();
            pendingNotify = false;
        }
    }

    /**
     * Exactly two pointers with a mask active are handled as pinch and twist; anything else goes
     * to the single-finger path. ACTION_DOWN returns true so the later moves arrive; other events
     * return the superclass result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hidden) {
            return false;
        }
        /**
         * 两根手指触摸,缩放、旋转
         */
        if (event.getPointerCount() == 2 && mode != 0) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                // Captures the pinch and twist baselines at the second finger's down. Clearing
                // dragActive stops the later single-finger moves from dragging against the old
                // down point.
                case MotionEvent.ACTION_POINTER_DOWN://第二个手指下去
                    dragActive = false;
                    startAngle = rotateAngle;
                    startScale = scale;
                    touchX = event.getX();
                    touchY = event.getY();
                    startDistance = getPointerDistance(event);
                    startDegree = getTouchAngle(event);
                    // The listener is called without a null check here, so it must already be set
                    // while textVisible is true.
                    if (textVisible) {
                        textVisible = false;
                        listener.onShowText(false);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting a finger ends any snap hold and drops the pending release message.
                    snapPending = false;
                    handler.removeMessages(22);
                    break;
                case MotionEvent.ACTION_MOVE://缩放事件
                    double distance = getPointerDistance(event);//当前两点间的距离

                    /**
                     * 缩放事件
                     */
                    if (touchX == -1000 && touchY == -1000) {
                        startDistance = distance;
                        startDegree = getTouchAngle(event);
                        startAngle = rotateAngle;
                        startScale = scale;
                        touchX = 0;
                        touchY = 0;
                    }
                    // Pinch ratio, for example fingers that started 200 px apart and are now 300
                    // px apart give 1.5, so scale becomes startScale * 1.5.
                    float sca = (float) (distance / startDistance);
                    // While a snap is held, scaling resumes only once the pinch leaves the 0.7 to
                    // 1.3 band, so a small pinch does not break the snap.
                    if (snapPending) {//放大缩小对角度响应的影响，先取消角度响应
                        if (sca < 0.7 || sca > 1.3) {
                            snapPending = false;
                            handler.removeMessages(22);
                            scale = startScale * sca;//缩放比例
                        }
                    } else {
                        //缩放
                        scale = startScale * sca;//缩放比例
                    }
                    if (scale <= .1f) {
                        scale = .1f;
                    } else if (scale >= 5f) {
                        scale = 5f;
                    }
                    // Keeps the corner radius the same fraction of the scaled shorter radius.
                    filletRadius = filletRatio * (Math.min(radiusX, radiusY) * scale);
                    /**
                     * 旋转事件
                     */
                    float angle = startAngle + getTouchAngle(event) - startDegree;//旋转角度
                    if (snapPending && Math.abs(getTouchAngle(event) - startDegree) > 15) {//角度变动过大，取消角度响应
                        snapPending = false;
                        handler.removeMessages(22);
                    }
                    // Both angles are measured relative to initRotate, so snapping aligns the mask
                    // to the media's own axes.
                    float oldAngle = rotateAngle - initRotate;
                    float nowAngle = angle - initRotate;
                    UiLogger.logDebug(TAG, "onTouchEvent1:"
                            + "oldAngle:" + oldAngle
                            + " nowAngle:" + nowAngle
                            + " angle:" + angle
                            + " mInitRotateAngle:" + initRotate
                            + " mTempAngle:" + startAngle
                            + " getDeg(event):" + getTouchAngle(event)
                            + " mStartAngle:" + startDegree);
                    if (mode != 3//圆形不做角度响应
                            && !snapPending) {
                        // Snaps only on entering the band within 5 degrees of a multiple of 90
                        // from outside it. Examples: nowAngle 87 becomes 90, 3 becomes 0, and -87
                        // becomes -90. The integer division truncates toward zero before the
                        // multiple is rebuilt.
                        if ((Math.abs(oldAngle % 90) >= 5 && Math.abs(oldAngle % 90) <= 85)
                                && (Math.abs(nowAngle % 90) < 5 || Math.abs(nowAngle % 90) > 85)
                        ) {
                            int newAngle = (int) nowAngle;
                            UiLogger.logDebug(TAG, "onTouchEvent3:"
                                    + "newAngle:" + newAngle
                                    + " nowAngle:" + nowAngle
                                    + " angle:" + angle
                                    + " mInitRotateAngle:" + initRotate);

                            if (newAngle > 0) {
                                if ((newAngle % 90) >= 5) {
                                    if ((newAngle % 90) > 85) {
                                        newAngle = newAngle / 90 * 90 + 90;
                                    }
                                } else {
                                    newAngle = newAngle / 90 * 90;
                                }
                            } else {
                                if ((newAngle % 90) <= -5) {
                                    if ((newAngle % 90) < -85) {
                                        newAngle = newAngle / 90 * 90 - 90;
                                    }
                                } else {
                                    newAngle = newAngle / 90 * 90;
                                }
                            }
                            // Vibrates, holds the snapped angle for 500 ms through message 22, and
                            // marks the baselines for rebasing on the next move.
                            vibrate(100);
                            snapPending = true;//进入角度响应模式
                            handler.sendEmptyMessageDelayed(22, 500);
                            touchX = -1000;
                            touchY = -1000;
                            // The % 360 keeps the angle within (-360, 360) but keeps its sign.
                            rotateAngle = (newAngle + initRotate) % 360;
                            UiLogger.logDebug(TAG, "onTouchEvent4:"
                                    + "mRotateAngle:" + rotateAngle
                                    + " mRotateText1:" + angleText
                                    + " mIsAngle:" + angleMode
                                    + " ");
                            //修改度数范围
                            if ((angleText <= 0 && rotateAngle > 0 && !angleMode)) {
                                angleText = (rotateAngle - 360) % 360;
                            } else if (angleText >= 0 && rotateAngle < 0 && angleMode) {
                                angleText = (rotateAngle + 360) % 360;
                            } else {
                                angleText = rotateAngle;
                            }
                            UiLogger.logDebug(TAG, "onTouchEvent4:"
                                    + "mRotateText1:" + angleText);
                            if (listener != null) {
                                listener.onShowAngleText((Math.round(angleText)) + "°");
                            }
                        }
                    }
                    // Free rotation, used when no snap is held. The turn direction is sampled only
                    // while the label is within 5 degrees of zero, which is where the wrap choice
                    // matters.
                    if (!snapPending) {//角度响应模式下不改变角度值
                        rotateAngle = angle % 360;
                        if (Math.abs(angleText) < 5) {
                            angleMode = getTouchAngle(event) - startDegree > 0;
                        }
                        UiLogger.logDebug(TAG, "onTouchEvent:"
                                + "mRotateAngle:" + rotateAngle
                                + " mRotateText1:" + angleText
                                + " mIsAngle:" + angleMode
                                + " " + ((getTouchAngle(event) - startDegree)));
                        //修改度数范围
                        if ((angleText <= 0 && rotateAngle > 0 && !angleMode)) {
                            angleText = (rotateAngle - 360) % 360;
                        } else if (angleText >= 0 && rotateAngle < 0 && angleMode) {
                            angleText = (rotateAngle + 360) % 360;
                        } else {
                            angleText = rotateAngle;
                        }
                        UiLogger.logDebug(TAG, "onTouchEvent:"
                                + "mRotateText1:" + angleText);
                        if (listener != null) {
                            listener.onShowAngleText((Math.round(angleText)) + "°");
                        }
                    }

                    invalidate();
                    notifyRectChange();
                    break;
            }
        } else {
            if (mode != 0) {
                switch (event.getAction()) {
                    // Snapshots every value a drag may change, so each move is computed from the
                    // down state and errors do not build up. startDiagonal is the down point's
                    // distance from a point 1.5 spin-icon widths right of and below outRect's
                    // center, and it is the denominator for spin scaling.
                    case MotionEvent.ACTION_DOWN:
                        dragActive = true;
                        startRadiusY = radiusY;
                        startRadiusX = radiusX;
                        startFilletMove = cornerMoveDistance;
                        startGradientOffset = gradientDistance;
                        startCenter.x = center.x;
                        startCenter.y = center.y;
                        rotateText = startAngle = rotateAngle;
                        startScale = scale;
                        moveX = moveY = 0;
                        touchX = event.getX();
                        touchY = event.getY();
                        startDiagonal = (float) Math.sqrt((touchX - outRect.centerX() - spinIcon.getWidth() * 1.5) * (touchX - outRect.centerX() - spinIcon.getWidth() * 1.5) + (event.getY() - outRect.centerY() - spinIcon.getWidth() * 1.5) * (touchY - outRect.centerY() - spinIcon.getWidth() * 1.5));
                        // Rotates the touch back by rotateAngle around the center into the frame
                        // where drawControls stored the handle rectangles.
                        matrix.reset();
                        matrix.postRotate(-rotateAngle, center.x, center.y);
                        touchPoint = new float[]{touchX, touchY};
                        downMappedPoint = new float[2];
                        matrix.mapPoints(downMappedPoint, touchPoint);

                        // More than one flag can be true. The move handler's order then decides:
                        // top, then side, feather, spin, and otherwise a plain move.
                        touchOnFillet = filletRect.contains(downMappedPoint[0], downMappedPoint[1]);
                        touchOnTop = topRect.contains(downMappedPoint[0], downMappedPoint[1]);
                        touchOnSide = sideRect.contains(downMappedPoint[0], downMappedPoint[1]);
                        touchOnSpin = spinRect.contains(downMappedPoint[0], downMappedPoint[1]);
                        touchOnGradient = gradientRect.contains(downMappedPoint[0], downMappedPoint[1]);
                        if (textVisible) {
                            textVisible = false;
                            listener.onShowText(false);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Maps the current point the same way, so moveX and moveY are deltas along
                        // the shape's own axes. For example, dragging "up" on a rotated shape
                        // still changes radiusY. This relies on downMappedPoint from ACTION_DOWN.
                        matrix.reset();
                        matrix.postRotate(-rotateAngle, center.x, center.y);
                        float[] mappedPoint = new float[]{event.getX(), event.getY()};
                        float[] related = new float[2];
                        matrix.mapPoints(related, mappedPoint);
                        moveX = related[0] - downMappedPoint[0];
                        moveY = related[1] - downMappedPoint[1];
                        // After a two-finger gesture only the notification runs; the geometry is
                        // left unchanged.
                        if (!dragActive) {
                            notifyRectChange();
                            break;
                        }
                        // The corner branch runs only when the corner handle was hit in a mode
                        // other than 5 or 6. Those two modes also skip stretching, so they fall
                        // through to feather, spin or move.
                        if (!touchOnFillet || mode == 5 || mode == 6) {
                            if (touchOnTop && (mode != 5 && mode != 6)) {//改变上下  上拉变大
                                // Dividing by scale keeps the edge under the finger. For example,
                                // a 30 px upward drag at scale 0.5 adds 60 to radiusY, so the
                                // drawn half-height (radiusY * scale) grows by 30.
                                radiusY = startRadiusY - moveY / scale;
                            } else if (touchOnSide && (mode != 5 && mode != 6)) {//改变左右   右拉变大
                                radiusX = startRadiusX + moveX / scale;
                            } else if (touchOnGradient) {//羽化
                                // The offset follows the vertical drag; it is capped at
                                // maxGradient when dragging down and floored at 0 when dragging
                                // up.
                                gradientDistance = startGradientOffset + moveY;
                                if (moveY > 0) {
                                    if (Math.abs(gradientDistance) > maxGradient) {
                                        gradientDistance = maxGradient;
                                    }
                                } else if (gradientDistance < 0) {
                                    gradientDistance = 0;
                                }
                            } else if (touchOnSpin) {//角度变换
                                // In every mode except 1, with movement on both axes, the spin
                                // handle also scales: scale becomes startScale times the current
                                // distance to an offset point divided by startDiagonal, clamped to
                                // [0.1, 5].
                                if (mode != 1 && moveY != 0 && moveX != 0) {
                                    int mid_x = (int) (baseRect.right - baseRect.left) / 2;
                                    int mid_y = (int) (baseRect.bottom - baseRect.top) / 2;
                                    double model_distance = Math.sqrt((float) (mid_x * mid_x + mid_y * mid_y));
                                    float start_touch_distance = (float) Math.sqrt(
                                            (event.getX() - outRect.centerX() - spinIcon.getWidth() * 1 - margin)
                                                    * (event.getX() - outRect.centerX() - spinIcon.getWidth() * 1 - margin)
                                                    +
                                                    (event.getY() - outRect.centerY() - spinIcon.getWidth() * 1 - margin)
                                                            * (event.getY() - outRect.centerY() - spinIcon.getWidth() * 1 - margin)
                                            );

                                    scale = startScale * (start_touch_distance * 1F / startDiagonal);
                                    if (scale <= .1f) {
                                        scale = .1f;
                                    } else if (scale >= 5f) {
                                        scale = 5f;
                                    }
                                }

                                // Law of cosines at the shape's center, between the down point and
                                // the current point. With all three sides equal to 100, cos is 0.5
                                // and the angle is 60 degrees. Capping cos at 1 keeps acos from
                                // returning NaN when rounding pushes it past 1.
                                double len = pointDistance(outRect.centerX(), outRect.centerY(), touchX, touchY);
                                double endLen = pointDistance(event.getX(), event.getY(), touchX, touchY);
                                double lineLen = pointDistance(outRect.centerX(), outRect.centerY(), event.getX(), event.getY());
                                double cos = (len * len + lineLen * lineLen - endLen * endLen) / (2 * len * lineLen);
                                double arc = Math.acos(cos > 1 ? 1 : cos);
                                float angle = (float) radiansToDegrees(arc);
                                PointF oldPoint = new PointF(touchX - outRect.centerX(), touchY - outRect.centerY());
                                PointF newPoint = new PointF(event.getX() - outRect.centerX(), event.getY() - outRect.centerY());
                                // The 2D cross product sign gives the turn direction, and a
                                // negative value makes the angle negative.
                                float result = oldPoint.x * newPoint.y - oldPoint.y * newPoint.x;
                                if (result < 0) {
                                    angle = -angle;
                                }
                                //旋转角度
                                float newAngle = startAngle + angle;
                                float oldAngle = rotateAngle - initRotate;
                                if (mode != 3//圆形不做角度响应
                                        && !snapPending) {
                                    // Applies the same 90-degree snapping as the pinch path, with
                                    // slightly different edge tests. For example, newAngle 86
                                    // snaps to 90 and 4 snaps to 0. The result is stored as
                                    // rotateAngle % 360, and the label is wrapped the same way.
                                    if ((Math.abs(oldAngle % 90) >= 5 && Math.abs(oldAngle % 90) <= 85)
                                            && (Math.abs(newAngle % 90) < 5 || Math.abs(newAngle % 90) > 85)
                                    ) {
                                        int angleInt = (int) newAngle;

                                        if (angleInt > 0) {
                                            if ((angleInt % 90) > 5) {
                                                if ((angleInt % 90) >= 85) {
                                                    angleInt = angleInt / 90 * 90 + 90;
                                                }
                                            } else {
                                                angleInt = angleInt / 90 * 90;
                                            }
                                        } else {
                                            if ((angleInt % 90) < -5) {
                                                if ((angleInt % 90) <= -85) {
                                                    angleInt = angleInt / 90 * 90 - 90;
                                                }
                                            } else {
                                                angleInt = angleInt / 90 * 90;
                                            }
                                        }
                                        UiLogger.logDebug(TAG, "onTouchEvent2:"
                                                + "newAngle:" + angleInt);
                                        vibrate(100);
                                        snapPending = true;
                                        handler.sendEmptyMessageDelayed(22, 500);
                                        rotateAngle = angleInt % 360;
                                        if (rotateText < 0 && rotateAngle > 0 && !angleMode) {
                                            rotateText = (rotateAngle - 360) % 360;
                                        } else if (rotateText > 0 && rotateAngle < 0 && angleMode) {
                                            rotateText = (rotateAngle + 360) % 360;
                                        } else {
                                            rotateText = rotateAngle;
                                        }
                                        UiLogger.logDebug(TAG, "onTouchEvent11:"
                                                + "mRotateText:" + rotateText);
                                        if (listener != null) {
                                            listener.onShowAngleText((Math.round(rotateText)) + "°");
                                        }
                                        invalidate();
                                        notifyRectChange();
                                    }
                                }
                                // Free rotation from the spin handle. The turn direction is
                                // resampled only when the label is within 3 degrees of 0 or ±180,
                                // using the cross product of the mapped down point and the current
                                // point around the center.
                                if (!snapPending) {
                                    filletRadius = filletRatio * (Math.min(radiusX, radiusY) * scale);
                                    rotateAngle = (startAngle + angle) % 360;
                                    if (Math.abs(rotateText) < 3 || Math.abs(Math.abs(rotateText) - 180) < 3) {
                                        angleMode = (related[0] - outRect.centerX()) * (downMappedPoint[1] - outRect.centerY())
                                                < (related[1] - outRect.centerY()) * (downMappedPoint[0] - outRect.centerX());
                                    }
                                    UiLogger.logDebug(TAG, "onTouchEvent:"
                                            + "mRotateAngle:" + rotateAngle
                                            + " mRotateText:" + rotateText
                                            + " mIsAngle:" + angleMode
                                            + " result:" + result);

                                    //修改度数范围
                                    if ((rotateText < 0 && rotateAngle > 0 && !angleMode)) {
                                        rotateText = (rotateAngle - 360) % 360;
                                    } else if (rotateText > 0 && rotateAngle < 0 && angleMode) {
                                        rotateText = (rotateAngle + 360) % 360;
                                    } else {
                                        rotateText = rotateAngle;
                                    }
                                    UiLogger.logDebug(TAG, "onTouchEvent12:"
                                            + "mRotateText:" + rotateText);
                                    if (listener != null) {
                                        listener.onShowAngleText((Math.round(rotateText)) + "°");
                                    }
                                }
                            } else {
                                // Plain move: the center follows the finger in screen coordinates
                                // from its down position, and moveCenter clamps it to the media.
                                moveCenter(startCenter.x + event.getX() - touchX, startCenter.y + event.getY() - touchY);
                            }
                        } else {
                            // The corner offset follows only the horizontal drag, kept within
                            // [-maxFilletMove, 0]. For example, an offset of -70 with
                            // maxFilletMove 140 gives a ratio of 0.5, so the radius is half the
                            // scaled shorter radius.
                            cornerMoveDistance = startFilletMove + moveX;
                            UiLogger.logDebug(TAG, "mFilletRadius:" + startFilletMove + " mMoveX:" + moveX + " mCornerBtnMovingDistance:" + cornerMoveDistance + " Radius:" + Math.min(radiusX, radiusY));

                            if (moveX > 0) {
                                if (cornerMoveDistance > 0) {
                                    cornerMoveDistance = 0;
                                }
                            } else {
                                if (Math.abs(cornerMoveDistance) > maxFilletMove) {
                                    cornerMoveDistance = -1 * maxFilletMove;
                                }
                            }

                            // Using the filletRect from the last draw, this expression equals
                            // minus the offset that was drawn. The ratio therefore updates
                            // whenever that offset was zero or negative.
                            if ((outRect.left - filletRect.left - filletIcon.getWidth() * 1f - margin / 2) >= 0) {
                                filletRatio = Math.abs(cornerMoveDistance / maxFilletMove);
                                filletRadius = filletRatio * (Math.min(radiusX, radiusY) * scale);
                                UiLogger.logDebug(TAG, "mFilletRadius:" + filletRadius + " mCornerBtnMovingDistance:" + cornerMoveDistance);
                            }
                        }

                        invalidate();
                        notifyRectChange();
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance between two points.
     */
    private double pointDistance(float startX, float startY, float endX, float endY) {
        return Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
    }

    //计算两点间的距离
    private double getPointerDistance(MotionEvent event) {
        // Distance between the first two pointers after truncating the coordinates to whole
        // pixels. For example, (0,0) and (30,40) give 50.
        int midX = Math.abs((int) event.getX(0) - (int) event.getX(1));
        int midY = Math.abs((int) event.getY(0) - (int) event.getY(1));
        return Math.sqrt(midX * midX + midY * midY);
    }

    //计算角度
    private int getTouchAngle(MotionEvent event) {
        // Direction from pointer 0 to pointer 1 in whole degrees, in the range -180 to 180, with
        // screen y pointing down.
        Point point1 = new Point((int) event.getX(0), (int) event.getY(0));
        Point point2 = new Point((int) event.getX(1), (int) event.getY(1));

        float x = point2.x - point1.x;
        float y = point2.y - point1.y;
        double rad = Math.atan2(y, x);
        return (int) (rad * 180 / Math.PI);
    }

    /**
     * With a null object, resets the center and radii to the media's defaults and keeps the
     * current scale. Otherwise restores a saved mask. Rotation becomes initRotate minus the mask's
     * degrees, the center comes from its normalized position, scale is fixed at 1, and the radii
     * come from its size times the base dimensions. For example, a 400×300 base with size
     * (0.5,0.5) gives radii 100 and 75. The mode must be set first for the mode 5/6 equalizing to
     * apply.
     */
    public void setRectData(float initRotate, RectF rect, MaskObject maskObject) {
        pendingNotify = true;
        baseRect = new RectF(rect);
        baseLeft = rect.left;
        baseTop = rect.top;
        if (maskObject == null) {
            this.initRotate = initRotate;
            rotateAngle = initRotate;
            this.center.x = rect.centerX();
            this.center.y = rect.centerY();
            getRadius();
        } else {
            rotationOffset = maskObject.getDegrees();
            this.initRotate = initRotate;
            rotateAngle = (initRotate - rotationOffset);
            syncCenterFromObject(maskObject);
            // Clamps the restored center so it lies inside the media.
            moveCenter(center.x, center.y);
            scale = 1f;
            scaleX = maskObject.getSize().x;
            scaleY = maskObject.getSize().y;

            if (mode == 6 || mode == 5) {
                if (scaleY < scaleX) {
                    scaleY = scaleX;
                } else {
                    scaleX = scaleY;
                }
            }
            radiusX = baseRect.width() * scaleX / 2;
            radiusY = baseRect.height() * scaleY / 2;
            filletRatio = maskObject.getCornerRadius();
            filletRadius = filletRatio * (Math.min(radiusX, radiusY) * scale);
            if (mode == 5 || mode == 6) {
                radiusY = radiusX;
            }
            // The feather step and corner ratio are turned back into handle offsets, so the
            // handles are drawn where the saved values put them.
            float gradientPer = maskObject.getFeatherStep();
            gradientDistance = maxGradient * gradientPer;
            cornerMoveDistance = (-1 * maxFilletMove * filletRatio);
            // The mask keeps no pinch scale of its own (its size holds it), so scale stays 1.
        }
        invalidate();
    }


    /**
     * 移动中心点
     */
    private void moveCenter(float x, float y) {
        // Undoes initRotate around the media center, clamps to whole pixels within [0, width-1] ×
        // [0, height-1] of baseRect, then rotates back. For example, with no rotation and a base
        // from x=100 to x=500, an x of 600 becomes 499.
        matrix.reset();
        matrix.postRotate(-initRotate, baseRect.centerX(), baseRect.centerY());
        float[] src = new float[]{x, y};
        float[] dst = new float[2];
        matrix.mapPoints(dst, src);

        int newX = (int) Math.max(0, Math.min(baseRect.right - baseRect.left - 1, dst[0] - baseLeft));
        int newY = (int) Math.max(0, Math.min(baseRect.bottom - baseRect.top - 1, dst[1] - baseTop));
        newX += baseLeft;
        newY += baseTop;

        src[0] = newX;
        src[1] = newY;
        matrix.reset();
        matrix.postRotate(initRotate, baseRect.centerX(), baseRect.centerY());
        matrix.mapPoints(dst, src);
        center.x = dst[0];
        center.y = dst[1];
    }

    /**
     * 遮罩参数
     */
    public interface OnMaskListener {
        /**
         * @param center        [-1,1]
         * @param rotateAngle   旋转角度
         * @param scale         缩放比例
         * @param filletRatio   [0-1] 圆角比例
         * @param scaleX        横向比例
         * @param scaleY        纵向比例
         * @param gradientRatio [0-1]  毛化比例
         */
        void onRectChange(PointF center, float rotateAngle, float scale, float filletRatio, float scaleX, float scaleY, float gradientRatio);

        /**
         * Called with false on the first touch after setShowText(true).
         */
        void onShowText(boolean isShow);

        /**
         * Receives the rounded angle with a degree sign, for example "-45°".
         */
        void onShowAngleText(String text);
    }

    /**
     * Converts the drawn state into listener values. The center is un-rotated and mapped so that
     * baseRect spans [-1,1]; for example, a base from x=100 to x=500 maps x=300 to 0. Out-of-range
     * values are clamped. The size ratios come from the last drawn outRect, and filletRatio is
     * capped at 1 in place. Does nothing without a listener.
     */
    private void notifyRectChange() {
        if (listener != null) {
            matrix.reset();
            matrix.postRotate(-initRotate, baseRect.centerX(), baseRect.centerY());
            float[] src = new float[]{center.x, center.y};
            float[] dst = new float[2];
            matrix.mapPoints(dst, src);
            normalizedCenter.x = 2 * (dst[0] - baseRect.left) / (baseRect.right - baseRect.left) - 1;
            normalizedCenter.y = 2 * (dst[1] - baseRect.top) / (baseRect.bottom - baseRect.top) - 1;
            if (normalizedCenter.x > 1) {
                normalizedCenter.x = 1;
            }
            if (normalizedCenter.x < -1) {
                normalizedCenter.x = -1;
            }
            if (normalizedCenter.y > 1) {
                normalizedCenter.y = 1;
            }
            if (normalizedCenter.y < -1) {
                normalizedCenter.y = -1;
            }
            if (filletRatio > 1) {
                filletRatio = 1;
            }
            rotationOffset = -rotateAngle + initRotate;
            // Both differences are negative, so the ratio is positive: the drawn width divided by
            // the base width.
            scaleX = 1f * (outRect.left - outRect.right) / (baseRect.left - baseRect.right);
            scaleY = 1f * (outRect.bottom - outRect.top) / (baseRect.bottom - baseRect.top);
            UiLogger.logDebug(TAG, "mFillet:" + filletRatio + " outrect:" + (outRect.left - outRect.right) + " mRect:" + (baseRect.left - baseRect.right));
            // The band mode reports only its height ratio on both axes.
            if (mode == 2) {//上下两条横线 只取纵向比例
                scaleX = scaleY;
            }
            // Star and heart modes report the larger ratio on both axes, so their shape is never
            // distorted.
            if (mode == 6 || mode == 5) {//星星、心形遮罩 宽高一致
                if (scaleY < scaleX) {
                    scaleY = scaleX;
                } else {
                    scaleX = scaleY;
                }
            }
            listener.onRectChange(normalizedCenter, rotationOffset, scale, filletRatio, scaleX, scaleY, gradientDistance / maxGradient);
        }
    }

    /**
     * Ignores repeated values. While hidden, onDraw draws nothing and touches return false, so
     * they pass through to the views below.
     */
    public void setHide(boolean hide) {
        if (hidden == hide) {
            return;
        }
        hidden = hide;
        invalidate();
    }

    /**
     * Ignores the current mode. A change resets both radii to half the media's shorter side, which
     * discards any stretch, and queues a notification for the next draw; scale is kept.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            pendingNotify = true;
            this.mode = mode;
            getRadius();
            invalidate();
        }
    }

    /**
     * 设置遮罩数据
     */
    public void setRectData(MaskObject maskObject) {
        // A non-null object writes a (0,0) center into that object and resets every value to the
        // defaults: no rotation, scale 0.5, no corner radius, no feathering. A null object makes
        // the current rotationOffset the new initRotate and rotateAngle. baseRect must already be
        // set.
        pendingNotify = true;
        if (maskObject != null) {
            rotationOffset = 0;
            this.initRotate = 0;
            rotateAngle = 0 - rotationOffset;
            maskObject.setCenter(new PointF(0, 0));
            syncCenterFromObject(maskObject);
            moveCenter(center.x, center.y);
            scale = 0.5f;
            scaleX = 1f;
            scaleY = 1f;
            filletRatio = 0f;
            filletRadius = 0f;
            gradientDistance = 0f;
            cornerMoveDistance = 0f;
            getRadius();
        } else {
            this.initRotate = rotationOffset;
            rotateAngle = rotationOffset;
            getRadius();
        }
        invalidate();
    }

    private void syncCenterFromObject(MaskObject maskObject) {
        // Inverse of the normalization in notifyRectChange. For example, a center x of 0.5 on a
        // base from x=100 to x=500 gives 1.5*200+100 = 400, which is then rotated by initRotate
        // around the media center.
        float newX = (1 + maskObject.getCenter().x) * baseRect.width() / 2 + baseRect.left;
        float newY = (1 + maskObject.getCenter().y) * baseRect.height() / 2 + baseRect.top;

        matrix.reset();
        matrix.postRotate(initRotate, baseRect.centerX(), baseRect.centerY());
        float[] mappedPoint = new float[]{newX, newY};
        float[] related = new float[2];
        matrix.mapPoints(related, mappedPoint);
        center.x = related[0];
        center.y = related[1];
    }

    /**
     * true:下次触摸时通知隐藏文字
     */
    public void setShowText(boolean show) {
        // Only arms or disarms the flag; the onShowText call waits for the next touch.
        textVisible = show;
    }

    /**
     * Sets the same geometry as the first constructor but leaves the handle sizes as they are, and
     * neither redraws nor notifies.
     */
    public void setInitData(float initRotate, RectF rect) {
        this.initRotate = initRotate;
        rotateAngle = initRotate;
        baseRect = new RectF(rect);
        baseLeft = rect.left;
        baseTop = rect.top;
        center.x = rect.centerX();
        center.y = rect.centerY();
        getRadius();
    }

    public void setListener(OnMaskListener listener) {
        this.listener = listener;
    }

    /**
     * 直接设置羽化
     */
    public void setGradientPer(float per) {
        // per is not clamped here; the next draw limits the offset to [0, maxGradient]. For
        // example, 0.5 places the feather handle halfway.
        gradientDistance = maxGradient * per;
        invalidate();
    }

    private void vibrate(int time) {
        // Sends a one-shot vibration of the given milliseconds, using VibrationEffect on API 26
        // and above and the older duration call below that. Returns quietly if no vibrator service
        // is available.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // 震动milliseconds毫秒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(time);
        }
    }

    private double radiansToDegrees(double num) {
        // Converts radians to degrees, for example π/3 gives 60.
        return 180 * num / Math.PI;
    }
}
