/*
 * Draws a rounded button entirely in onDraw. It paints a filled rounded rectangle, adds a
 * ripple-coloured overlay while pressed, and then shows either the centred text or a rotating
 * 270-degree arc. The arc appears between startLoading and stopLoading and turns by redrawing
 * itself each animation frame. Every setter stores its value and calls invalidate, so the next
 * draw picks it up.
 */
package com.cylerix.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded button with a text (android:text) that can turn into a spinning loading arc until
 * stopLoading. Pressed, it shows its ripple colour over the fill.
 */
public class LoadingButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private CharSequence text;
    private int textColor = Color.WHITE;
    private int textSize = 14;
    private Typeface typeface = Typeface.DEFAULT;
    private int rippleColor = 0x33FFFFFF;
    private int fillColor = 0xFF5A34D1;
    private float cornerRadius;
    private boolean loading;
    private float sweepStart;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A one-element attribute array, so the android:text value sits at index 0; the TypedArray
        // is recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getText(0);
        a.recycle();
        // Makes the view take touches, so it gets a pressed state and click events without a
        // listener being set first.
        setClickable(true);
    }

    public int getRippleColor() {
        return rippleColor;
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /** In sp. */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void startLoading() {
        loading = true;
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and enabled changes reach the view here; redrawing adds or removes the ripple
        // overlay.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The style is reset to FILL on every draw, because the loading branch leaves the paint
        // set to STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // setAlpha must follow setColor, since setColor replaces the alpha. A disabled button
        // draws at half opacity (128), unless it is loading.
        paint.setAlpha(isEnabled() || loading ? 255 : 128);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        if (isPressed()) {
            paint.setColor(rippleColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        if (loading) {
            // For a height of 48 px, r is 12, the stroke is 4 px and the arc spans a 24 px circle
            // centred in the view.
            float r = getHeight() / 4f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 3);
            paint.setColor(textColor);
            canvas.drawArc(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r,
                    sweepStart, 270, false, paint);
            // Each frame moves the arc start by 12 degrees, so one full turn takes 30 frames; the
            // modulo keeps the angle in 0 to 359.
            sweepStart = (sweepStart + 12) % 360;
            // Schedules the next frame, so the arc keeps turning only while loading stays true.
            postInvalidateOnAnimation();
        } else if (text != null) {
            paint.setColor(textColor);
            paint.setTypeface(typeface);
            // Converts sp to pixels; for example, 14 sp at a scaledDensity of 2 gives 28 px.
            paint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down and centres the glyphs vertically.
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, y, paint);
        }
    }
}
