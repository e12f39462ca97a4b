/*
 * Image view in matrix mode that, on its first draw after a fit is requested, scales the drawable
 * to cover a square of side getDiameter. That side is twice a radius that defaults to a quarter of
 * the screen's shorter side. onDraw calls refreshFit, which skips views without a drawable and
 * then calls fitToDiameter. fitToDiameter runs only while pendingFit is set and clears it, so the
 * fit happens once. setPostTranslate re-arms the fit with a preset offset to use instead of the
 * computed one.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class GesturePhotoView extends AppCompatImageView {

    /**
     * Static scratch buffer shared by every instance; getScale and getMatrixValue refill it from
     * the matrix before reading one entry.
     */
    public static final float[] matrixValues = new float[9];

    /** 正方形的半径（可用、可截取图片的区域） */
    public int radius;

    public Matrix matrix = new Matrix();

    public float translateX;
    public float translateY;

    public boolean pendingFit = true;

    public GesturePhotoView(Context context) {
        this(context, null);
    }

    public GesturePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GesturePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new PointF();

        // 设置默认可视区域大小为屏幕尺寸的四分之一
        radius = getDefaultRadius(getContext());

        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Example: a 1080×2340 screen gives 1080/4 = 270, so the covered square is 540 pixels wide.
     */
    public static int getDefaultRadius(Context context){
        int w = getScreenWidth(context);
        int h = getScreenHeight(context);
        return Math.min(w, h) / 4;
    }


    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float scaledDensity = dm.density;
        int Height = dm.heightPixels;

        return Height;
    }

    /**
     * 从系统中获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float scaledDensity = dm.density;
        int Width = dm.widthPixels;
        return Width;
    }


    // 获取Matrix的当前的宽高
    private RectF getMatrixRectF() {

        Matrix matrix = this.matrix;

        // Maps the drawable's intrinsic bounds through the current matrix to give the displayed
        // rectangle; without a drawable the rectangle stays empty.
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();

        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }

        return rectF;
    }

    // 获取当前的scale
    private float getScale() {
        float[] values = this.matrixValues;
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public final float getMatrixValue(int cnst) {
        float[] values = matrixValues;
        matrix.getValues(values);
        return values[cnst];
    }


    /**
     * 检查并修正缩放和位置
     */
    public final void refreshFit() {
        if (getDrawable() == null) {
            return;
        }

        // 先根据边界修正缩放
        fitToDiameter();

    }

    /**
     * fitScale
     */
    public final void fitToDiameter() {
        // Precondition: a drawable is set, which refreshFit checks before calling this.
        if(pendingFit){
            Drawable draw = getDrawable();

            int vw = getWidth();
            int vh = getHeight();
            int dw = draw.getIntrinsicWidth();
            int dh = draw.getIntrinsicHeight();
            int diameter = getDiameter();

            boolean viewTooSmall = false;

            // Fit to Width
            float scaleX;
            if (vw < diameter) {
                viewTooSmall = true;
                scaleX = getDiameter() * 1.f / vw;
            } else {
                scaleX = 1f;
            }
            // Fit to Height
            float scaleY;
            if (vh < getDiameter()) {
                viewTooSmall = true;
                scaleY = getDiameter() * 1.f / vh;
            } else {
                scaleY = 1f;
            }

            // 设置 缩放 与 位移
            float scale = Math.max(scaleX, scaleY);
            // When the view can hold the square, the scale makes the image's shorter side equal
            // the diameter. Example: a diameter of 540 and a 1080×720 image give max(0.5, 0.75) =
            // 0.75, for an 810×540 result.
            if (!viewTooSmall) {
                scale = Math.max(getDiameter() * 1.f / dw, getDiameter() * 1.f / dh);
            }
            // postScale composes with whatever the matrix already holds, so each re-armed fit
            // builds on the previous transform.
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

            // Center the image
            if(translateX == 0 && translateY == 0){
                matrix.postTranslate(scale * (vw - dw) / 2, scale * (vh - dh) / 2);
            }else{
                matrix.postTranslate(translateX, translateY);
            }
            // The matrix is set after super.onDraw has drawn, so the fitted image shows from the
            // next frame.
            setImageMatrix(matrix);
            pendingFit = false;
        }

    }

    public int getDiameter() {
        return radius * 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refreshFit();
    }

    // 初始时移动图像
    public void setPostTranslate(float x, float y){
        pendingFit = true;
        translateX = x;
        translateY = y;
    }
}
