/*
 * Draws a rounded-rectangle overlay that is cut away by a pie slice swept clockwise from
 * startAngle, or a small badge when progress is zero. onSizeChanged computes the shared geometry:
 * the padded content rectangle, its rounded clip path, the center, and a circle through the
 * corners with the point where the sweep starts. onDraw clips to the rounded rectangle, removes
 * the sector for the current percentage and fills what remains, and setProgress triggers a redraw.
 */
package com.cylerix.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.ui.res.DrawableTints;
import lib.common.ui.res.Colors;
import lib.common.ui.res.Drawables;
import app.ui.StyleableIds;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.permission.ImageSaver;

/**
 *    RoundProgress : 圆角+圆形进度条
 */

public class RoundProgress extends View {
    public Path progressPath = new Path();
    public Path clipPath = new Path();
    public Paint progressPaint = new Paint();
    public Paint indicatorPaint = new Paint();
    /**
     * progress is a percentage, where 100 sweeps the full 360 degrees. startAngle is in degrees
     * clockwise from the positive x axis, as the canvas measures angles, and radius is the corner
     * radius in pixels.
     */
    public int progress, radius, startAngle, progressColor, viewWidth, viewHeight, indicatorSize;
    public float circleRadius;
    public PointF startPoint, center;
    public RectF circleBounds, contentBounds;
    public Bitmap icon;

    public RoundProgress(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * Builds a triangle from the center to the start point and to the point at endAngle, plus the
     * arc between them on circleBounds, which a fill closes along its chord. endAngle is absolute,
     * so the sweep is endAngle minus startAngle.
     */
    public final Path buildSectorPath(float endAngle) {
        progressPath.reset();
        progressPath.moveTo(center.x, center.y);
        progressPath.lineTo(startPoint.x, startPoint.y);
        progressPath.lineTo((float) (center.x + circleRadius * Math.cos(Math.PI * endAngle / 180)), (float) (center.y + circleRadius * Math.sin(Math.PI * endAngle / 180)));
        progressPath.close();
        progressPath.addArc(circleBounds, startAngle, endAngle - startAngle);
        return progressPath;
    }

    public RoundProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.roundProgressAttrs);
        progress = a.getInt(StyleableIds.progressIndex, 0);
        radius = a.getDimensionPixelOffset(StyleableIds.radiusIndex, DisplayUtil.dpToPx(8.0f));
        // With the default of 315 degrees, the start point lies toward the upper right of the
        // center.
        startAngle = a.getInt(StyleableIds.startAngleIndex, 315);
        progressColor = a.getColor(StyleableIds.progressColorIndex, ContextCompat.getColor(getContext(), Colors.progressDefault));
        a.recycle();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        indicatorSize = DisplayUtil.dpToPx(16.0f);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), Colors.indicatorBackground));
        indicatorPaint.setStyle(Paint.Style.FILL);
        Drawable offerBadge = DrawableTints.getTintedDrawable(getContext(), Drawables.progressIcon, Colors.iconTint);
        int w = DisplayUtil.dpToPx(8.0f);
        icon = ImageSaver.scaleDrawableToBitmap(offerBadge, w, w);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At zero nothing is swept, so a badge is drawn instead: a circle 16 dp wide, inset by 2
        // px, with the 8 dp icon centered on it.
        if (progress == 0) {
            int margin = DisplayUtil.dpToPx(8.0f);
            int top = DisplayUtil.dpToPx(6.0f);
            // The badge position is measured from the parent's width, 20 dp in from its right
            // edge, not from this view's own bounds.
            int right = ((View) getParent()).getWidth() - DisplayUtil.dpToPx(12.0f) - margin;
            canvas.drawCircle(right - indicatorSize + (indicatorSize / 2), top + (indicatorSize / 2), (indicatorSize / 2) - 2, indicatorPaint);
            RectF rectF = new RectF();
            rectF.left = right - indicatorSize + (indicatorSize / 2) - icon.getWidth() / 2;
            rectF.right = right - indicatorSize + (indicatorSize / 2) + icon.getWidth() / 2;
            rectF.top = top + (indicatorSize / 2) - icon.getHeight() / 2;
            rectF.bottom = top + (indicatorSize / 2) + icon.getHeight() / 2;
            canvas.drawBitmap(icon, null, rectF, null);
            return;
        }
        UiLogger.logLink("mProgress " + progress);
        canvas.save();
        canvas.clipPath(clipPath);
        // This relies on the geometry set in onSizeChanged. For example, progress 25 with
        // startAngle 315 gives endAngle 405, a 90 degree sweep; that slice is excluded, so the
        // fill covers the remaining three quarters.
        canvas.clipPath(buildSectorPath(360 * progress / 100.0f + startAngle), Region.Op.DIFFERENCE);
        canvas.drawRoundRect(contentBounds, radius, radius, progressPaint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        float halfWidth = (viewWidth - getPaddingStart() - getPaddingEnd()) / 2.0f;
        float halfHeight = (viewHeight - getPaddingTop() - getPaddingBottom()) / 2.0f;
        // Half the diagonal, so the circle reaches every corner and a full sweep covers the whole
        // rectangle. A 100 by 60 content area gives sqrt(50*50 + 30*30), about 58.3.
        circleRadius = (float) Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
        center = new PointF(getPaddingStart() + halfWidth, getPaddingTop() + halfHeight);
        startPoint = new PointF((float) (center.x + circleRadius * Math.cos(Math.PI * startAngle / 180)), (float) (center.y + circleRadius * Math.sin(Math.PI * startAngle / 180)));
        contentBounds = new RectF(getPaddingStart(), getPaddingTop(), viewWidth - getPaddingEnd(), viewHeight - getPaddingBottom());
        circleBounds = new RectF(center.x - circleRadius, center.y - circleRadius, center.x + circleRadius, center.y + circleRadius);
        clipPath.reset();
        clipPath.addRoundRect(contentBounds, radius, radius, Path.Direction.CW);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Nothing is clamped here; invalidate schedules onDraw to repaint with the new value.
        invalidate();
    }
}
