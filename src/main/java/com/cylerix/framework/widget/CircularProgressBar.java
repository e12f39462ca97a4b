/*
 * Round progress indicator drawn entirely in onDraw. It draws a background disc or ring, an
 * optional whole-number percentage in the centre, and a clockwise arc from twelve o'clock whose
 * sweep is progress/max of a full turn. Most setters only store fields, while setProgress clamps,
 * notifies the listener, requests a redraw and hides the view once max is reached. One shared
 * Paint is reconfigured for each shape in turn, and initPaint derives the half-stroke inset that
 * keeps the ring and arc inside the view.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import app.widget.res.Attrs;

public class CircularProgressBar extends View {
    public int max = 100;
    public int progress = 0;
    public Paint paint = new Paint();
    public RectF arcBounds = new RectF();
    public int circleColor = 0x80000000;
    public int primaryColor = Color.WHITE;
    /**
     * Zero doubles as the off switch: onDraw draws the percentage only when this is non-zero and
     * rageTextEnabled is set, so fully transparent black can't serve as a text colour.
     */
    public int textColor = 0;
    public float textOffset;
    public float circleWidth = dpToPx(3); // 边缘所占宽度
    /**
     * Inset by half the stroke, so a stroked ring or arc, centred on its path, stays inside the
     * view bounds.
     */
    public float strokeHalfWidth;
    public boolean filled = true; // 中间填充
    public boolean drawEnabled = true; // 是否绘制
    public boolean rageTextEnabled = true; // 是否绘制百分数文字


    /**
     * The positions in this array are the indices the XML constructor reads, so reordering it
     * changes which attribute feeds which field.
     */
    public static int[] styleAttrs = {
            android.R.attr.textSize,    // 0
            android.R.attr.textColor,   // 1
            Attrs.progressPrimaryColor,      // 2
            Attrs.progressBackgroundColor, // 3
            Attrs.progressBackgroundFilled    // 4
    };

    public CircularProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public static int dpToPx(float dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(){
        return Resources.getSystem().getDisplayMetrics();
    }

    public final void initPaint() {
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // Stroke width is applied to the paint only here; setCircleWidth on its own changes just
        // the inset used for geometry.
        paint.setStrokeWidth(circleWidth);
        this.setCircleWidth(circleWidth);
    }

    public void hide(int progress) {
        this.setVisibility(GONE);
    }

    /**
     * 进度最大值
     * @return
     */
    public int getMax() {
        return this.max;
    }

    /**
     * 进度
     * @return
     */
    public int getProgress() {
        return this.progress;
    }

    /**
     * 进度占总进度当比率
     * @return
     */
    public float getRateOfProgress() {
        return this.progress/(float)this.max;
    }

    public int getTextColor() {
        return this.textColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.drawEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        final float parcelableWidth= width /2f;
        final float parcelableHeight = height /2f;
        final float radius = Math.min(parcelableWidth, parcelableHeight);

        final float rateOfProgress= getRateOfProgress();

        // 绘制圆环背景
        paint.setColor(this.circleColor);
        paint.setStyle(this.filled ? Paint.Style.FILL : Paint.Style.STROKE);
        // A filled disc uses the full radius; a stroked ring is drawn at radius minus half the
        // stroke, so its outer edge meets the bounds.
        canvas.drawCircle(parcelableWidth,parcelableHeight, this.filled ? radius : radius - this.strokeHalfWidth, paint);

        // 绘制百分比文字
        if (this.textColor != 0 && this.rageTextEnabled) {
            paint.setColor(this.textColor);
            paint.setStyle(Paint.Style.FILL);
            // The cast truncates, so a rate of 0.999 shows 99 and only a full rate shows 100.
            String progressStr = String.valueOf((int)(rateOfProgress*100));
            canvas.drawText(progressStr, parcelableWidth - paint.measureText(progressStr)/2, parcelableHeight-this.textOffset, paint);
        }

        // 绘制进度弧形
        if (rateOfProgress > 0) {
            paint.setColor(primaryColor);
            paint.setStyle(Paint.Style.STROKE);
            // arcBounds 就是需要绘制的弧形的范围
            arcBounds.left   = parcelableWidth - radius + this.strokeHalfWidth;
            arcBounds.right  = parcelableWidth + radius - this.strokeHalfWidth;
            arcBounds.top    = parcelableHeight - radius + this.strokeHalfWidth;
            arcBounds.bottom = parcelableHeight + radius - this.strokeHalfWidth;
            // A start angle of -90 is twelve o'clock, and a positive sweep runs clockwise, so a
            // rate of 0.25 ends at three o'clock.
            canvas.drawArc(arcBounds, -90f, rateOfProgress*360, false, paint);
        }
    }

    @Override
    public void setBackgroundColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * 设置背景样式
     * @param filled 是否为填充色
     *
     */
    public void setBackgroundStyle(boolean filled) {
        this.filled = filled;
    }

    public void setCircleWidth(float circleWidth) {
        this.circleWidth = circleWidth;
        this.strokeHalfWidth = circleWidth/2f;
    }

    /**
     * 开启和禁止绘制进度百分比文字
     *
     * @param enabled
     */
    public void setEnableRageText(boolean enabled) {
        this.rageTextEnabled = enabled;
    }

    /**
     * 设置进度最大值
     *
     * @param max
     */
    public void setMax(int max) {
        this.max = max < 0 ? 0 : max;
    }

    /**
     * 进度变化监听器
     */
    public interface ProgressListener {
        void onProgressChange(int max, int progress, float scale);
    }

    public ProgressListener progressListener;

    public void setOnProgressChangeListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setProgress(int progress) {
        // Only the upper bound is clamped; a negative value is stored as given and draws no arc.
        // Example: with max 100, a progress of 150 becomes 100, the listener gets rate 1.0, and
        // the hide is posted.
        if (progress > this.max) {
            progress = this.max;
        }
        this.progress = progress;
        if (this.progressListener != null) {
            this.progressListener.onProgressChange(this.max, this.progress, this.getRateOfProgress());
        }
        postInvalidate();
        // The view goes GONE once progress reaches max, that is on completion; the hide is
        // posted, as the UI thread alone may change visibility.
        if (progress >= this.max) {
            post(() -> hide(this.max));
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }
    public void setTextSize(float textSize) {
        this.paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative and larger than descent, so the offset is negative. Example: an
        // ascent of -30 and a descent of 8 give -11, putting onDraw's baseline 11 px below centre
        // so the glyphs sit centred.
        this.textOffset = (fontMetrics.ascent + fontMetrics.descent) / 2;
        invalidate();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleAttrs);
        // 获取TextSize
        float textSize = typedArray.getDimension(0, 0f);
        // A zero dimension means the attribute was absent, so the paint keeps its default size and
        // textOffset stays zero.
        if (textSize!=0) this.setTextSize(textSize);
        // 获取TextColor
        this.textColor = typedArray.getColor(1, 0);
        // 获取primaryColor
        this.primaryColor = typedArray.getColor(2, this.primaryColor);
        // 获取circleColor
        this.circleColor = typedArray.getColor(3, this.circleColor);
        // 环形背景填充
        this.filled = typedArray.getBoolean(4, this.filled);

        typedArray.recycle();

        // This constructor does not delegate to the one-argument one, so it calls initPaint
        // itself.
        initPaint();
    }
}
