/*
 * Shows a drawable through an image matrix that the user can pinch-zoom, double-tap-zoom and drag,
 * and cuts the visible part of the bitmap out as a new bitmap. Every gesture edits the one shared
 * matrix field, clamps it with fixCenter or fixBounds, then pushes it to the view with
 * setImageMatrix. The first global layout centres the image at scale 1 unless setInitXY has
 * already restored a saved scale and offset. After that, dx and dy accumulate the distance the
 * image really moved while dragging, and getDx and getDy hand it back. onTouch sends events to the
 * double-tap detector first, then the pinch detector, then its own drag code.
 */
package com.cylerix.view.widgets.enjoycrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.editor.log.UiLogger;

/**
 * 手动实现缩放,拖动.可以获得裁剪后的bitmap
 */
@SuppressLint("AppCompatCustomView")
public class ScaleView extends ImageView implements
        ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {
    /**
     * Saved offset, with -1 marking it unset: setInitXY records its arguments only while it is -1,
     * and onTouch adds each drag step's real movement to it.
     */
    public float dx = -1;
    public float dy = -1;
    /**
     * Every method that sets the zoom bounds uses min 1, mid 2 × min and max maxScaleMultiple ×
     * min, e.g. 1, 2 and 5 by default.
     */
    public float minScale;
    public float midScale;
    public float maxScale;
    /**
     * Read only when the bounds are recomputed (setScale, setInitXY or first layout), so changing
     * it does not move maxScale until one of those runs.
     */
    public int maxScaleMultiple = 5;
    // 初始化
    public boolean initialized = false;
    public ScaleGestureDetector scaleDetector;

    /**
     * The single transform for the image. It is only post-multiplied, so each step composes with
     * the current placement, and it reaches the screen only through setImageMatrix.
     */
    public Matrix matrix;

    // 用于双击检测
    public GestureDetector gestureDetector;
    // 是否正在自动缩放
    public boolean animating;
    /**
     * True once the current drag has passed touchSlop; reset whenever the pointer count changes.
     */
    public boolean dragging;
    public int touchSlop;

    /**
     * Average pointer position at the previous event; drag deltas are measured from here.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Pointer count at the previous event. Up or cancel sets it to 0, so the next down re-anchors
     * lastTouchX and lastTouchY.
     */
    public int lastPointerCount;

    /**
     * Set on each drag step from whether the image is at least as wide or tall as the view;
     * fixBounds clamps only the axes these allow.
     */
    public boolean canMoveHorizontal;
    public boolean canMoveVertical;
    /**
     * Gets onCancal when touch ends and onScale on double tap and on every move.
     */
    public OnViewListener listener;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        // 设置ImageView的初始ScaleType
        setOnTouchListener(this);
        matrix = new Matrix();
        // The matrix scale type is what makes setImageMatrix take effect on drawing.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        // Double tap toggles: below midScale it zooms to midScale around the tapped point,
        // otherwise back to minScale, and taps during an animation are swallowed. The listener
        // hears the target scale before the animation runs, and ScaleRunnale clears animating when
        // it finishes.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (animating) {
                    return true;
                }
                float x = e.getX();
                float y = e.getY();
                if (getScale() < midScale) {
                    // 以双击的点为中心缩放
                    postDelayed(new ScaleRunnale(x, y, midScale, maxScale), 16);
                    if (listener != null) {
                        listener.onScale(midScale);
                    }
                    animating = true;
                } else {
                    postDelayed(new ScaleRunnale(x, y, minScale, maxScale), 16);
                    if (listener != null) {
                        listener.onScale(minScale);
                    }
                    animating = true;
                }
                return true;
            }
        });
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onGlobalLayout fires on every layout pass while registered, but it acts only until
        // initialized is set.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * 获取图片缩放时所处边框的宽、高及左、右、上、下的坐标
     *
     * @return
     */
    public RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        // With no drawable this stays an empty rect at the origin, so callers see zero width and
        // height.
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 获取当前缩放的值
     *
     * @return
     */
    public float getScale() {
        // 用于存放矩阵的9个值
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        // Only MSCALE_X is read; this is the full scale because every postScale here uses the same
        // factor for both axes and nothing rotates.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 在当前缩放的位置长生缩放的指定放大比例
     *
     * @param percent 【用户控制缩放】
     */
    public void setScale(float percent, int mViewWidth, int mViewHeight) {
        // The bounds are reset before the drawable check, so they change even when there is no
        // image.
        minScale = 1.0f;
        midScale = 2 * minScale;
        maxScale = maxScaleMultiple * minScale;
        if (getDrawable() == null)
            return;

        int x = mViewWidth / 2;
        int y = mViewHeight / 2;
        // Zooms about the view centre toward percent with a step of maxScale, e.g. from scale 1 to
        // 2 it first jumps to 5, then rescales by 2/5 to land on 2.
        ScaleView.ScaleRunnale scaleRunnale = new ScaleView.ScaleRunnale(x, y, percent, maxScale);
        postDelayed(scaleRunnale, 16);
    }

    public void setInitXY(float mInitScale, float dx, float dy) {
        minScale = 1.0f;
        midScale = 2 * minScale;
        maxScale = maxScaleMultiple * minScale;
        int mViewWidth = getWidth();
        int mViewHeight = getHeight();

        if (getDrawable() == null) {
            return;
        }

        // Post-multiplied, so this composes with whatever the matrix already holds; the pivot is
        // 0,0 if the view has no size yet.
        matrix.postScale(mInitScale, mInitScale, mViewWidth / 2, mViewHeight / 2);

        //　还原至上一次选择位置
        if (this.dx == -1) {
            this.dx = dx;
            this.dy = dy;
        }

        // The translation uses the arguments even when an earlier saved dx and dy were kept.
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        // Setting initialized stops onGlobalLayout from later re-centring over this restored
        // position.
        initialized = true;
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onGlobalLayout() {
        // 无缩放的过程中的操作(缩放过程中通过matrix的xy的偏移量减去)
        if (!initialized) {
            int mViewWidth = getWidth();
            int mViewHeight = getHeight();
            Drawable d = getDrawable();
            if (d == null)
                return;

            int mIntrinsicWidth = d.getIntrinsicWidth();
            int mIntrinsicHeight = d.getIntrinsicHeight();

            float scale = 1.0f;
            minScale = scale;
            midScale = 2 * scale;
            maxScale = maxScaleMultiple * scale;

            // Integer division centres the image at scale 1, e.g. a 1080-wide view and an 801-wide
            // image give 540 - 400 = 140.
            float dx = mViewWidth / 2 - mIntrinsicWidth / 2;
            float dy = mViewHeight / 2 - mIntrinsicHeight / 2;

            // With scale fixed at 1 this postScale leaves the matrix unchanged.
            matrix.postScale(scale, scale, mViewWidth / 2, mViewHeight / 2);
            matrix.postTranslate(dx, dy);

            // fixBounds shifts only axes marked movable, and those flags are set only by a drag in
            // onTouch.
            fixBounds();
            setImageMatrix(matrix);
            initialized = true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Applies the pinch step only when it moves toward the open side of the range: growing
        // below maxScale or shrinking above minScale. The factor is clamped so the result lands
        // exactly on a bound. For example, scale 4.5 with factor 1.2 would give 5.4, so the factor
        // becomes 5/4.5 ≈ 1.11 and the scale stops at 5.
        if (getDrawable() == null) {
            return true;
        }

        float scaleFactor = detector.getScaleFactor();
        float scale = getScale();
        if ((scale < maxScale && scaleFactor > 1.0f)
                || (scale > minScale && scaleFactor < 1.0f)) {
            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            }
            if (scale * scaleFactor > maxScale) {
                scaleFactor = maxScale / scale;
            }
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),
                    detector.getFocusY());
            // Keeps edges the image fills from showing a gap, and centres it on an axis it does
            // not fill.
            fixCenter();
            setImageMatrix(matrix);
        }
        return true;
    }

    /**
     * 清理中点
     */
    public final void fixCenter() {
        // On an axis the image fills, an edge that has come inside the view is pulled back, e.g. a
        // rect from 50 to 1550 in a 1000-wide view moves by -50. On an axis it does not fill, it
        // is centred: left 100, right 600 in a 1000-wide view gives 500 - 600 + 250 = 150, moving
        // it to 250..750. Only matrix changes; the caller must call setImageMatrix.
        RectF rect = getMatrixRectF();
        int mViewWidth = getWidth();
        int mViewHeight = getHeight();

        float deltaX = 0;
        float deltaY = 0;
        // 缩放时进行边界检测，防止出现白边
        if (rect.width() >= mViewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < mViewWidth) {
                deltaX = mViewWidth - rect.right;
            }
        }
        if (rect.height() >= mViewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < mViewHeight) {
                deltaY = mViewHeight - rect.bottom;
            }
        }
        if (rect.width() < mViewWidth) {
            deltaX = mViewWidth / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() < mViewHeight) {
            deltaY = mViewHeight / 2f - rect.bottom
                    + rect.height() / 2f;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 变换中移动边界
     */
    public final void fixBounds() {
        // Same edge pull-back as fixCenter but without centring, and only on allowed axes; if both
        // tests on one axis hold, the later one wins. Only matrix changes.
        RectF rect = getMatrixRectF();
        int mViewWidth = getWidth();
        int mViewHeight = getHeight();
        float deltaX = 0;
        float deltaY = 0;
        // 缩放时进行边界检测，防止出现白边
        if (rect.top > 0 && canMoveVertical) {
            deltaY = -rect.top;
        }
        if (rect.bottom < mViewHeight && canMoveVertical) {
            deltaY = mViewHeight - rect.bottom;
        }
        if (rect.left > 0 && canMoveHorizontal) {
            deltaX = -rect.left;
        }
        if (rect.right < mViewWidth && canMoveHorizontal) {
            deltaX = mViewWidth - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 是否可以移动超出阀值
     *
     * @param x
     * @param y
     * @return
     */
    public final boolean isBeyondTouchSlop(float x, float y) {
        // Euclidean length of the move, e.g. (6, 8) gives 10, which passes a slop of 8 but not one
        // of 10.
        double slop = Math.sqrt((x * x) + (y * y));
        return slop > touchSlop;
    }

    /** 双击放大以及缩小 */

    /**
     * 此类适用于设置一个软件延迟绘制
     */
    public class ScaleRunnale implements Runnable {

        /**
         * Starts at 5, but the constructor always overwrites it with its fourth argument.
         */
        public float zoomFactor = 5;
        /**
         * 要到达的目标缩放值
         */
        public float targetScale;
        /**
         * 双击时的焦点x坐标
         */
        public float focusX;
        public float focusY;
        /**
         * 自动放大以及缩小所用
         */
        public float stepScale;

        /**
         * Growing uses the step zoomFactor. Shrinking uses a step of 1, so run goes straight to
         * the final rescale, e.g. from 2 to 1 the rate is 1/2.
         */
        public ScaleRunnale(float x, float y, float ts, float midScale) {
            this.focusX = x;
            this.focusY = y;
            this.targetScale = ts;
            this.zoomFactor = midScale;
            if (getScale() < targetScale) {
                stepScale = zoomFactor;
            } else {
                stepScale = 1F;
            }
        }

        @Override
        public void run() {
            // Each frame multiplies by stepScale around the focus, re-centres and shows the
            // result.
            matrix.postScale(stepScale, stepScale, focusX, focusY);

            fixCenter();
            setImageMatrix(matrix);

            float curScale = getScale();
            // 如果缩放不足阀值或途中调整普通缩放
            if ((stepScale > 1.0f && curScale < targetScale)
                    || (stepScale < 1.0f && curScale > targetScale)) {
                // Reposts itself for another frame while the target has not yet been reached in
                // the step's direction.
                postDelayed(this, 16);
            } else {
                // 设置到达目标值缩放
                float rate = targetScale / curScale;
                matrix.postScale(rate, rate, focusX, focusY);

                fixCenter();
                setImageMatrix(matrix);

                // Clearing the flag lets the next double tap start a new animation.
                animating = false;
            }
        }
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to report onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // When the gesture detector reports an event handled, such as a double tap, the pinch and
        // drag code does not see it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // 传递TouchEvent
        scaleDetector.onTouchEvent(event);

        // The drag position is the average of all pointers, so a two-finger pinch also pans by the
        // movement of its midpoint.
        float x = 0, y = 0;
        // 获得本次触摸的中心坐标
        final int n = event.getPointerCount();
        for (int i = 0; i < n; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / n;
        y = y / n;

        // A finger going down or up shifts the average; re-anchoring here keeps that jump from
        // being applied as a drag.
        if (lastPointerCount != n) {
            dragging = false;
            lastTouchX = x;
            lastTouchY = y;
        }
        lastPointerCount = n;

        RectF rect = getMatrixRectF();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent is barred from intercepting only while the image is wider than the
                // view.
                if (rect.width() > getWidth()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                if (!dragging) {
                    // 是否足够移动
                    dragging = isBeyondTouchSlop(dx, dy);
                }

                if (dragging) {
                    if (getDrawable() == null) {
                        return true;
                    }
                    // 是否可以水平移动
                    canMoveHorizontal = true;
                    // 是否可以垂直移动
                    canMoveVertical = true;
                    // An axis the image does not fill gets no movement, and fixBounds leaves it
                    // alone.
                    if (rect.width() < getWidth()) {
                        canMoveHorizontal = false;
                        dx = 0;
                    }
                    if (rect.height() < getHeight()) {
                        canMoveVertical = false;
                        dy = 0;
                    }
                    matrix.postTranslate(dx, dy);
                    fixBounds();
                    setImageMatrix(matrix);
                    RectF moved = getMatrixRectF();
                    dx = moved.left - rect.left;
                    dy = moved.top - rect.top;
                } else {
                    // The anchor is still updated below, so the slop test compares each event with
                    // the one before it.
                    dx = 0;
                    dy = 0;
                }
                // Adds the movement the image actually made, after the fixBounds correction.
                ScaleView.this.dx += dx;
                ScaleView.this.dy += dy;
                UiLogger.logError("#################### mLastX:" + ScaleView.this.dx + ",mLastY:" + ScaleView.this.dy + ",mInitScale:" + getScale());
                lastTouchX = x;
                lastTouchY = y;
                // The listener hears the current scale on every move, dragging or not.
                if (listener != null) {
                    listener.onScale(this.getScale());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to 0 makes the next down re-anchor, since any real pointer count
                // differs from 0.
                lastPointerCount = 0;
                if (listener != null) {
                    listener.onCancal();
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so this view receives the whole gesture.
        return true;
    }

    public Bitmap crop() {
        // Expects a BitmapDrawable; the result is the part of the bitmap under the view, in bitmap
        // pixels.
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        if (bitmap == null) {
            UiLogger.logError("bitmap is null");
            return null;
        }
        double scale = getScale();
        // The view spans viewWidth / scale bitmap pixels, e.g. 500 / 2 = 250.
        int cropWidth = (int) (getWidth() * 1.0 / scale);
        int cropHeight = (int) (getHeight() * 1.0 / scale);
        // Starts from the bitmap centre and moves against the image's on-screen offset from the
        // view centre, converted to bitmap pixels. For example, a 1000-wide bitmap at scale 2 with
        // its centre 100 px right of the view's gives 500 - 50 - 125 = 325.
        int offSetX = (int) ((bitmap.getWidth() / 2) - (getScrollX() + getActuallyScrollX()) / scale - (cropWidth / 2));
        int offSetY = (int) ((bitmap.getHeight() / 2) - (getScrollY() + getActuallyScrollY()) / scale - (cropHeight / 2));
        // The output keeps the unclamped size and is filled black first, so any area past the
        // bitmap's right or bottom edge stays black.
        Bitmap cutBitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(cutBitmap);
        canvas.drawColor(Color.BLACK);

        int endX = offSetX + cropWidth;
        int endY = offSetY + cropHeight;
        // Clamping shrinks only the source and destination rects; the output bitmap was already
        // created at full size.
        if (endX > bitmap.getWidth()) {
            endX = bitmap.getWidth();
            cropWidth = bitmap.getWidth() - offSetX;
        }
        if (endY > bitmap.getHeight()) {
            endY = bitmap.getHeight();
            cropHeight = bitmap.getHeight() - offSetY;
        }
        Rect src = new Rect(offSetX, offSetY, endX, endY);
        Rect desc = new Rect(0, 0, cropWidth, cropHeight);
        canvas.drawBitmap(bitmap, src, desc, new Paint());
        return cutBitmap;
    }

    private RectF getCurrentRectF() {
        // Maps the bitmap's pixel bounds through getImageMatrix, the matrix the ImageView draws
        // with, rather than through the matrix field.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix m = getImageMatrix();
        m.mapRect(rect);
        return rect;
    }

    public float getActuallyScrollX() {
        double centerX = (getWidth() * 1.0) / 2;
        // Positive when the image centre lies right of the view centre; the x centre is truncated
        // to a whole pixel first, while the y version is not.
        return (float) ((int) getCurrentRectF().centerX() - centerX);
    }

    public float getActuallyScrollY() {
        double centerY = (getHeight() * 1.0) / 2;
        return (float) (getCurrentRectF().centerY() - centerY);
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    /**
     * onCancal fires on up or cancel; onScale carries the double-tap target or, during moves, the
     * current scale.
     */
    public interface OnViewListener {
        void onCancal();
        void onScale(float scale);
    }

    public void setListenter(OnViewListener listenter) {
        this.listener = listenter;
    }

    public void setMaxScaleMultiple(int maxScaleMultiple) {
        // Takes effect the next time the bounds are recomputed.
        this.maxScaleMultiple = maxScaleMultiple;
    }

}
