/*
 * Draws the drawable as a rounded-corner picture and, while progress is below 100, a stroked
 * pie-slice outline over it. Each onDraw converts the current drawable to a fresh Bitmap through
 * GraphicsHelper, draws it with cornersRadius and an inset of half the border width, then recycles
 * it. The progress, color and radius fields are shared between the setters and onDraw; setProgress
 * and setProgressColor trigger a redraw, and the paint is set up once in the constructor.
 */
package com.cylerix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;

import app.media.GraphicsHelper;
import app.editor.log.DisplayUtil;

/**
 * 圆角图片.
 * <p>
 * 这是一个自定义的 ImageView，它可以：
 * - 根据设置的 cornersRadius 属性，绘制圆角的图片
 * - 绘制完成后回收 Bitmap
 * - 根据设置的 progress 属性，绘制进度条
 */
public class ExtRoundRectSquareProgress extends AppCompatImageView {
    public int borderWidth = 4;
    public int progressColor = 0;
    /**
     * Percent in 0..100; at 100 or above onDraw skips the arc entirely.
     */
    public int progress = 100;
    public Paint progressPaint;
    public int cornersRadius = 20;

    public ExtRoundRectSquareProgress(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtRoundRect);
        final Resources resources = getResources();
        progressColor = a.getInt(R.styleable.ExtRoundRect_roundRectProgressColor, resources.getColor(R.color.c5));
        final int checkColor = a.getInt(R.styleable.ExtRoundRect_roundRectCheckColor, resources.getColor(R.color.c5));
        // Falls back to 0 when the attribute is absent, which draws the image with square corners.
        cornersRadius = (int) a.getDimension(R.styleable.ExtRoundRect_roundRectRadius, 0);
        // Read as a dimension in pixels, or as a plain integer as the attribute also allows. It
        // sets the stroke width, and half of it is the inset passed when drawing the image.
        final TypedValue borderValue = a.peekValue(R.styleable.ExtRoundRect_roundRectBorderWidth);
        borderWidth = borderValue != null && borderValue.type == TypedValue.TYPE_DIMENSION
                ? a.getDimensionPixelSize(R.styleable.ExtRoundRect_roundRectBorderWidth, DisplayUtil.dpToPx(3f))
                : a.getInt(R.styleable.ExtRoundRect_roundRectBorderWidth, DisplayUtil.dpToPx(3f));
        //progressPaint
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE); // 设置空心
        progressPaint.setStrokeWidth(borderWidth); // 边框宽度
        a.recycle();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final Drawable drawable = getDrawable();
        // Without a drawable the default ImageView drawing runs and no progress arc is drawn
        // either.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = null;
        try {
            // A new Bitmap is made on every draw and recycled right after use; if conversion or
            // drawing throws, the image is skipped but the arc below is still drawn.
            bitmap = GraphicsHelper.drawableToBitmap(drawable);
            if (bitmap != null) {
                // The inset is integer half of borderWidth, so a width of 5 gives 2.
                GraphicsHelper.drawAvatarWithProgress(canvas, getWidth(), getHeight(), bitmap, cornersRadius, borderWidth / 2, 0, 0, false, 0);
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
        if (progress < 100) {
            drawProgressArc(canvas);
        }
    }

    public final void drawProgressArc(final Canvas canvas) {
        final double distance = Math.sqrt(2);                    // 对角线长度
        final double centralLength = (distance - 1) * 2 * cornersRadius;        // 中央的方形的边长
        // The oval is grown past the view so its visible slice reaches the rounded corners; with
        // width 100 and radius 20: centralLength = 0.414 * 40 = 16.57, then (141.42 - 16.57 - 100)
        // / 2 = 12.43, rounded up to 13.
        final int outsideDiff = (int) Math.ceil((distance * getWidth() - centralLength - getWidth()) / 2);    // 画的时候，圆要在方形的外面
        // Both axes use getWidth, so the oval is a circle sized to the width even when the height
        // differs.
        final Rect rect = new Rect(-outsideDiff, -outsideDiff, getWidth() + outsideDiff, getWidth() + outsideDiff);
        // Starts at 270 degrees, the top, and sweeps clockwise; integer math makes progress 25
        // sweep 90 and progress 1 sweep only 3 degrees.
        canvas.drawArc(new RectF(rect), 270, progress * 360 / 100, true, progressPaint);
    }

    public void setCornersRadius(final int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public void setProgress(final int progress) {
        // Only the upper bound is clamped: 150 becomes 100, which hides the arc.
        this.progress = Math.min(100, progress);
        invalidate();
    }

    public void setProgressColor(final int progressColor) {
        this.progressColor = progressColor;
        this.progressPaint.setColor(progressColor);
        invalidate();
    }
}
