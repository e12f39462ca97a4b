/*
 * Image view that adds a checked border, a filled rounded background and a pie-slice progress
 * fill. onDraw draws the image first, then, when checked, a stroked rounded border inset by half
 * its stroke, then the background round rect inset by borderPadding over the image, and last, if
 * progress is below 100, a solid wedge from the top. setProgress also marks the view checked once
 * progress is positive, so a progress update makes the border visible. Colors, radii, widths and
 * padding come from the ExtRoundRect attributes, with dp or resource defaults.
 */
package com.cylerix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

/**
 * 圆角图片.
 */
public class ExtRoundRectView extends AppCompatImageView implements Checkable {
    public int borderWidth = 4;
    public int checkColor = 0;
    public int progressColor = 0;
    public int progress = 100;
    public boolean checked = false;
    public Paint progressPaint;
    public Paint checkPaint;
    public Paint backgroundPaint;
    public int cornersRadius = 20;
    public int backgroundCornersRadius = 20;
    public int backgroundColor = 0;
    /**
     * Inset of the background round rect from each edge, in pixels; 0 makes it cover the whole
     * view.
     */
    public int borderPadding = 0;

    public ExtRoundRectView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();
        checkPaint = new Paint();
        backgroundPaint = new Paint();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtRoundRect);
        //是否默认选上
        checked = a.getBoolean(R.styleable.ExtRoundRect_roundRectChecked, false);
        final Resources resources = getResources();
        progressColor = a.getColor(R.styleable.ExtRoundRect_roundRectProgressColor, resources.getColor(R.color.c5));
        checkColor = a.getColor(R.styleable.ExtRoundRect_roundRectCheckColor, resources.getColor(R.color.c5));
        // Radius of the checked border; the background uses backgroundCornersRadius, so the two
        // can differ.
        cornersRadius = (int) a.getDimension(R.styleable.ExtRoundRect_roundRectRadius, CoreUtils.dpToPx(12.0F));
        backgroundCornersRadius = (int) a.getDimension(R.styleable.ExtRoundRect_roundBackgroundRectRadius, CoreUtils.dpToPx(8.0F));
        // The default of 4 is raw pixels, not dp, unlike the radius defaults.
        borderWidth = (int) a.getDimension(R.styleable.ExtRoundRect_roundRectBorderWidth, 4f);
        backgroundColor = a.getColor(R.styleable.ExtRoundRect_roundRectBackGroundColor, resources.getColor(R.color.c3));
        borderPadding = (int) a.getDimension(R.styleable.ExtRoundRect_roundRectBorderPadding, 0f);
        //progressPaint
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        // FILL together with useCenter in drawArc gives a solid wedge rather than an outline.
        progressPaint.setStyle(Paint.Style.FILL); // 设置实心
        //checkPaint
        checkPaint.setAntiAlias(true);
        checkPaint.setColor(checkColor);
        checkPaint.setStyle(Paint.Style.STROKE); // 设置空心
        checkPaint.setStrokeWidth(borderWidth); // 边框宽度
        //backgroundPaint
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL); // 设置实心
        a.recycle();
    }

    public final void drawProgressArc(final Canvas canvas) {
        final double distance = Math.sqrt(2);                    // 对角线长度
        final double centralLength = (distance - 1) * 2 * cornersRadius;        // 中央的方形的边长
        final int outsideDiff = (int) Math.ceil((distance * getWidth() - centralLength - getWidth()) / 2);    // 画的时候，圆要在方形的外面
        final Rect rect = new Rect(-outsideDiff, -outsideDiff, getWidth() + outsideDiff, getWidth() + outsideDiff);
        // Sweep is progress * 360 / 100 in integer math, clockwise from the top; progress 50 gives
        // a half disc.
        canvas.drawArc(new RectF(rect), 270, progress * 360 / 100, true, progressPaint);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            // Insetting by half the stroke keeps the whole stroke inside the view; borderWidth 4
            // gives a rect from 2 to width - 2.
            canvas.drawRoundRect(new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2), cornersRadius, cornersRadius, checkPaint);
        }
        // Drawn after super.onDraw, so this filled rect paints over the image within the
        // borderPadding inset.
        canvas.drawRoundRect(new RectF(borderPadding, borderPadding, getWidth() - borderPadding, getHeight() - borderPadding), backgroundCornersRadius, backgroundCornersRadius, backgroundPaint);
        // The wedge is drawn last, over both the border and the background.
        if (progress < 100) {
            drawProgressArc(canvas);
        }
    }

    public void setBackGroundColor(final int backgroundColor) {
        // The paint is null only before the constructor has created it, so such an early call
        // changes nothing.
        if (null == backgroundPaint) {
            return;
        }
        this.backgroundColor = backgroundColor;
        this.backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setCheckColor(final int checkColor) {
        this.checkColor = checkColor;
        this.checkPaint.setColor(checkColor);
        invalidate();
    }

    @Override
    public void setChecked(final boolean b) {
        checked = b;
        invalidate();
    }

    /**
     * Does not call invalidate; the new radius shows on the next redraw.
     */
    public void setCornersRadius(final int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public void setProgress(final int progress) {
        // Only the upper bound is clamped: 120 becomes 100 and hides the wedge.
        this.progress = Math.min(100, progress);
        // Tests the unclamped argument; any positive value checks the view, and nothing here
        // clears checked again.
        if (progress > 0 && !checked) {
            checked = true;
        }
        invalidate();
    }

    public void setProgressColor(final int progressColor) {
        this.progressColor = progressColor;
        this.progressPaint.setColor(progressColor);
        invalidate();
    }

    @Override
    public void toggle() {
    }
}
