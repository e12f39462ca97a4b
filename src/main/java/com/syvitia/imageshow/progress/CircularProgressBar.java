/*
 * Draws a circular progress indicator: a background circle, an optional whole-number percentage in
 * the middle, and a clockwise arc from the top whose sweep is progress divided by max. Callers
 * push values through setProgress, which caps the value at max, notifies the listener, requests a
 * redraw and hides the view once max is reached. One Paint is shared by all three drawing steps,
 * so onDraw sets color and style before each one. strokeHalf is derived from circleWidth and used
 * for the insets, and textOffset is derived from the text size to center the number vertically.
 */
package com.syvitia.imageshow.progress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import lib.sdk.image.ProgressAttrs;

public class CircularProgressBar extends View
{
    /**
     * Read by the two-argument constructor, whose getters use positions in this array: 0 text
     * size, 1 text color, 2 primary color, 3 background color, 4 background style (read as the
     * filled flag). Reordering it changes which value lands where.
     */
    public static int[] attrs = {android.R.attr.textSize, android.R.attr.textColor, ProgressAttrs.primaryColor, ProgressAttrs.backgroundColor, ProgressAttrs.backgroundStyle};
    public int backgroundColor;
    public float circleWidth;
    public RectF arcBounds;
    public boolean drawEnabled;
    public boolean filled;
    public OnProgressChangeListener listener;
    public Paint paint;
    public int primaryColor;
    public int progress;
    public int maxProgress;
    public boolean showText;
    public int textColor;
    public float strokeHalf;
    public float textOffset;
    
    public CircularProgressBar(final Context context) {
        super(context);
        this.maxProgress = 100;
        this.progress = 0;
        this.paint = new Paint();
        this.arcBounds = new RectF();
        // Integer.MIN_VALUE is 0x80000000 in ARGB, which is black at about half alpha. -1 is
        // opaque white for the arc, and a text color of 0 keeps the percentage from being drawn.
        this.backgroundColor = Integer.MIN_VALUE;
        this.primaryColor = -1;
        this.textColor = 0;
        // The result is cast to int, so the fraction is dropped: 3dp at density 2.0 gives 6px.
        this.circleWidth = dpToPx(3.0f);
        this.filled = true;
        this.drawEnabled = true;
        this.showText = true;
        this.init();
    }
    
    public CircularProgressBar(final Context context, final AttributeSet set) {
        super(context, set);
        this.maxProgress = 100;
        this.progress = 0;
        this.paint = new Paint();
        this.arcBounds = new RectF();
        this.backgroundColor = Integer.MIN_VALUE;
        this.primaryColor = -1;
        this.textColor = 0;
        this.circleWidth = dpToPx(3.0f);
        this.filled = true;
        this.drawEnabled = true;
        this.showText = true;
        // A size of 0 counts as unset, so the paint keeps its default size and textOffset stays 0.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, CircularProgressBar.attrs);
        final float dimension = obtainStyledAttributes.getDimension(0, 0.0f);
        if (dimension != 0.0f) {
            this.setTextSize(dimension);
        }
        this.textColor = obtainStyledAttributes.getColor(1, 0);
        this.primaryColor = obtainStyledAttributes.getColor(2, this.primaryColor);
        this.backgroundColor = obtainStyledAttributes.getColor(3, this.backgroundColor);
        this.filled = obtainStyledAttributes.getBoolean(4, this.filled);
        obtainStyledAttributes.recycle();
        this.init();
    }
    
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
    
    /**
     * Uses the system display metrics, not the view's own context.
     */
    public static int dpToPx(final float dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }
    
    public final void init() {
       this.paint.setDither(true);
       this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
       this.paint.setAntiAlias(true);
       this.paint.setStrokeWidth(this.circleWidth);
       // Derives strokeHalf from the starting width, because onDraw needs it for the outline
       // radius and the arc insets.
       this.setCircleWidth(this.circleWidth);
    }
    
    public void hide(final int n) {
        this.setVisibility(GONE);
    }
    
    public int getMax() {
        return this.maxProgress;
    }
    
    public int getProgress() {
        return this.progress;
    }
    
    /**
     * Float division: progress 25 of max 100 gives 0.25, which onDraw turns into both the arc
     * sweep and the percentage.
     */
    public float getRateOfProgress() {
        return this.progress / (float)this.maxProgress;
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
        final int measuredWidth = this.getMeasuredWidth();
        final int measuredHeight = this.getMeasuredHeight();
        // The radius fits the smaller half-dimension, so a 100x80 view gives 40. An outline
        // shrinks it by strokeHalf (a 6px width gives 37) so the stroke stays inside the view.
        float min = Math.min(measuredWidth / 2.0f, measuredHeight / 2.0f);
        final float centerX = measuredWidth / 2.0f;
        final float centerY = measuredHeight / 2.0f;
        final float rateOfProgress = this.getRateOfProgress();
        this.paint.setColor(this.backgroundColor);
        Paint.Style paintStyle;
        if(this.filled){
           paintStyle = Paint.Style.FILL;
        } else {
          paintStyle = Paint.Style.STROKE;
        }
        this.paint.setStyle(paintStyle);
        if (!this.filled) {
            min -= this.strokeHalf;
        }
        canvas.drawCircle(centerX, centerY, min, this.paint);
        // The percentage is truncated, not rounded: progress 1 of max 3 shows 33. textOffset is
        // negative for typical fonts, so subtracting it moves the baseline down.
        if (this.textColor != 0 && this.showText) {
            this.paint.setColor(this.textColor);
            this.paint.setStyle(Paint.Style.FILL);
            final String percentText = String.valueOf((int)(100.0f * rateOfProgress));
            canvas.drawText(percentText, centerX - this.paint.measureText(percentText) / 2.0f, centerY - this.textOffset, this.paint);
        }
        // The bounds use the full width and height inset by strokeHalf, so a non-square view gets
        // an oval arc. The arc starts at -90 degrees (the top) and sweeps clockwise: a rate of
        // 0.25 gives 90 degrees.
        if (rateOfProgress > 0.0f) {
            this.paint.setColor(this.primaryColor);
            this.paint.setStyle(Paint.Style.STROKE);
            this.arcBounds.left = this.strokeHalf;
            this.arcBounds.right = measuredWidth - this.strokeHalf;
            this.arcBounds.top = this.strokeHalf;
            this.arcBounds.bottom = measuredHeight - this.strokeHalf;
            canvas.drawArc(this.arcBounds, -90.0f, rateOfProgress * 360.0f, false, this.paint);
        }
    }
    
    @Override
    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public void setBackgroundStyle(final boolean filled) {
        this.filled = filled;
    }
    
    public void setCircleWidth(final float circleWidth) {
        this.circleWidth = circleWidth;
        this.strokeHalf = this.circleWidth / 2.0f;
        
    }
    
    public void setEnableRageText(final boolean showText) {
        this.showText = showText;
    }
    
    /**
     * Negative values are stored as 0.
     */
    public void setMax(int maxProgress) {
        if (maxProgress < 0) {
            maxProgress = 0;
        }
        this.maxProgress = maxProgress;
    }
    
    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        this.listener = listener;
    }
    
    public void setPrimaryColor(final int primaryColor) {
        this.primaryColor = primaryColor;
    }
    
    /**
     * Values above max are capped. The listener runs on the caller's thread before the redraw is
     * requested, and postInvalidate can be called off the UI thread.
     */
    public void setProgress(int progress) {
        if (progress > this.maxProgress) {
            progress = this.maxProgress;
        }
        this.progress = progress;
        if (this.listener != null) {
            this.listener.onProgressChanged(this.maxProgress, this.progress, this.getRateOfProgress());
        }
        this.postInvalidate();
        // Runs after the listener and redraw request, so the listener still sees the final value
        // before the view hides. The hide is posted, as the UI thread alone may change visibility.
        if (progress >= this.maxProgress) {
            this.post(() -> this.hide(this.maxProgress));
        }
    }
    
    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }
    
    /**
     * textOffset is the midpoint of ascent and descent: ascent -30 with descent 8 gives -11, so
     * onDraw puts the baseline 11px below center.
     */
    public void setTextSize(final float textSize) {
        this.paint.setTextSize(textSize);
        final Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        this.textOffset = (fontMetrics.ascent + fontMetrics.descent) / 2.0f;
        this.invalidate();
    }
    
    /**
     * setProgress calls this with max, the capped progress and their ratio.
     */
    public interface OnProgressChangeListener
    {
        void onProgressChanged(final int maxProgress, final int progress, final float rateOfProgress);
    }
}
