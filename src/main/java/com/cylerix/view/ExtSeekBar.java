/*
 * Seek bar whose onDraw fully replaces the platform drawing without calling super. It draws a
 * rounded track, the orange progress fill up to the thumb, a label background drawable centred
 * over the thumb, the thumb drawable centred on the bar, and the text minValue + progress inside
 * the label. The vertical layout uses fixed pixel offsets: the label starts 10 px from the top,
 * and the bar is 10 px tall, 25 px below the label's bottom. Drawables, paints and sizes are
 * loaded once in the constructor and reused on every draw.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.utils.PaintUtils;

/**
 * ExtSeekBar.
 */
public class ExtSeekBar extends SeekBar {
    public Paint textPaint = null;
    public Paint progressPaint;
    public Paint trackPaint;
    public Drawable textBackground;
    public Drawable thumbDrawable;
    public int textBackgroundWidth = 0;
    public int textBackgroundHeight = 0;
    public int thumbWidth = 0;
    public int thumbHeight = 0;
    public int trackPadding = 0;
    /**
     * Added to the progress only for the displayed text; it does not change the thumb position or
     * getProgress.
     */
    public int minValue = 400;

    public ExtSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        final int orangeColor = getResources().getColor(R.color.main_orange);
        textPaint.setColor(orangeColor);
        textPaint.setTextSize(CoreUtils.dpToPxRounded(14.0F));
        textBackground = getResources().getDrawable(R.drawable.config_sbar_text_bg);
        thumbDrawable = getResources().getDrawable(R.drawable.config_sbar_thumb_p);
        textBackgroundWidth = textBackground.getIntrinsicWidth();
        textBackgroundHeight = textBackground.getIntrinsicHeight();
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        // Split evenly, half of this is the empty margin at each end of the bar.
        trackPadding = CoreUtils.dpToPxRounded(40.0F);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(orangeColor);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(getResources().getColor(R.color.config_titlebar_bg));
    }

    @Override
    public synchronized void onDraw(final Canvas canvas) {
        final int progress = getProgress();
        // Multiplies before dividing so integer math keeps precision, and needs getMax to be
        // nonzero; width 500, padding 120, progress 50 of 100 gives 380 * 50 / 100 + 60 = 250.
        final int thumbX = (getWidth() - trackPadding) * progress / getMax() + trackPadding / 2;
        final Rect textBgRect = new Rect(thumbX - textBackgroundWidth / 2, 10, thumbX + textBackgroundWidth / 2, textBackgroundHeight + 10);
        // The fill runs from the left margin to the thumb, so it is empty at progress 0.
        final RectF progressRect = new RectF(trackPadding / 2, textBgRect.bottom + 25, thumbX, textBgRect.bottom + 25 + 10);
        // Shares the fill's vertical band and is drawn before it, so the fill lies on top.
        final RectF trackRect = new RectF(trackPadding / 2, progressRect.top, getWidth() - trackPadding / 2, progressRect.bottom);
        canvas.drawRoundRect(trackRect, 5, 5, trackPaint);
        canvas.drawRoundRect(progressRect, 5, 5, progressPaint);
        textBackground.setBounds(textBgRect);
        textBackground.draw(canvas);
        // Centres the thumb both on thumbX and on the bar's vertical centre.
        final Rect thumbRect = new Rect(thumbX - thumbWidth / 2, (int) progressRect.centerY() - thumbHeight / 2, thumbX + thumbWidth / 2, (int) progressRect.centerY() + thumbHeight / 2);
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);
        // For example, minValue 400 and progress 50 show "450".
        final String s = Integer.toString(minValue + getProgress());
        // Subtracting half the measured width centres the text on the thumb.
        final int textX = thumbX - PaintUtils.measureTextWidth(textPaint, s) / 2;
        final int[] fontSize = PaintUtils.getFontSize(textPaint);
        // The baseline sits inside the label: half of the label height less 6, plus the label's 10
        // px top offset, plus the second value from PaintUtils.getFontSize.
        canvas.drawText(s, (float) textX, (float) ((textBackgroundHeight - 6) / 2 + 10 + fontSize[1]), textPaint);
        canvas.drawText(s, (float) textX, (float) ((textBackgroundHeight - 6) / 2 + 10 + fontSize[1]), textPaint);
    }

    public void setMinValue(final int minValue) {
        this.minValue = minValue;
    }
}
