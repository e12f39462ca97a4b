/*
 * onDraw() lets the stock seek bar draw first, then adds a small dot at the default value and,
 * when a listener is set, the listener's text for the current progress. xOf() maps a value to its
 * x position across the padded track. The constructor raises the top padding to 16 dp, which
 * leaves room for that text above the bar.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar of the filter and toning panels: it marks the default value on the track and draws
 * the current value, as its listener formats it, above the thumb.
 */
public class ExtFilterSeekBar extends AppCompatSeekBar {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no mark; onDraw() draws the dot only for values of 0 or more.
     */
    private int defaultValue = -1;
    private SeekBarListener seekBarListener;

    public interface SeekBarListener {
        String format(int progress);
    }

    public ExtFilterSeekBar(Context context) {
        this(context, null);
    }

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        markPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Only the top padding changes; the text baseline in onDraw() sits just inside this space.
        setPadding(getPaddingLeft(), (int) (16 * density), getPaddingRight(), getPaddingBottom());
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        invalidate();
    }

    public void setSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
        invalidate();
    }

    private float xOf(int value) {
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // With width 300, padding 10 each side, max 100 and value 50: 10 + 280 * 50 / 100 = 150.
        // The max-of-0 case returns the left padding instead of dividing by zero.
        return getPaddingLeft() + (getMax() == 0 ? 0 : track * value / (float) getMax());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (defaultValue >= 0) {
            canvas.drawCircle(xOf(defaultValue), centerY, 3 * getResources().getDisplayMetrics().density, markPaint);
        }
        if (seekBarListener != null) {
            // The baseline is lifted by the font's descent, so descenders end at the top padding
            // edge rather than running into the bar.
            canvas.drawText(seekBarListener.format(getProgress()), xOf(getProgress()), getPaddingTop() - textPaint.descent(), textPaint);
        }
    }
}
