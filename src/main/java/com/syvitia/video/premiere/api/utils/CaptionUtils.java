/*
 * Measures caption text with Android TextPaint and StaticLayout to size a display rectangle and to
 * pick font sizes that fit a height or width. Every method builds its own TextPaint from the given
 * typeface, so calls share no state. The three font-size methods binary-search sizes from 1 up to
 * preFontSize. Along the way they record the size whose offset from the limit was positive, below
 * 20 and smallest. They return that size instead of the search result when the search result lands
 * farther from the limit.
 */
package com.syvitia.video.premiere.api.utils;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class CaptionUtils {

    private static final String NEWLINE = "\n";

    /**
     * Re-centers showRect on its current center, giving it the text box width and the wrapped text
     * height, each divided by the canvas size, so showRect is treated as fractions of the canvas.
     * The height comes from a StaticLayout wrapped at width with spacing multiplier 1 and no extra
     * spacing.
     */
    public static void changeShowTextShowRect(float fontSize, RectF canvasSize, String content, float width, Layout.Alignment alignment, RectF showRect, float lineSpacing, Typeface typeface) {
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTypeface(typeface);
        mTextPaint.setTextSize(fontSize);
        StaticLayout mStaticLayout = new StaticLayout(content, mTextPaint, (int) width, alignment, 1.0F, 0.0f, true);
        final float centerX = showRect.centerX();
        final float centerY = showRect.centerY();

        // For example, width 540 on a 1080-wide canvas gives 0.5, so the rect spans centerX - 0.25
        // to centerX + 0.25.
        float marginWith = width / canvasSize.width();
        showRect.left = centerX - marginWith / 2;
        showRect.right = centerX + marginWith / 2;

        float marginHeight = mStaticLayout.getHeight() / canvasSize.height();
        showRect.top = centerY - marginHeight / 2;
        showRect.bottom = centerY + marginHeight / 2;
    }

    /**
     * Returns the widest line of text, each measured with a dash appended, never less than 100 and
     * never more than maxWidth, with maxWidth winning when it is below 100. Lines measuring 80 and
     * 150 with maxWidth 120 give 120.
     */
    public static float getEditTextMaxWidth(String text, float fontSize, float maxWidth, Typeface typeface) {
        float editTextWidth = 100;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTypeface(typeface);
        mTextPaint.setTextSize(fontSize);

        if (text.contains(NEWLINE)) {
            float textWidth;
            final String[] items = text.split(NEWLINE);
            for (String item : items) {
                textWidth = mTextPaint.measureText(item + "-");
                if (textWidth > editTextWidth) {
                    editTextWidth = textWidth;
                }
            }
        } else {
            float lastTwoWith = mTextPaint.measureText(text + "-");
            if (lastTwoWith > 100) {
                editTextWidth = lastTwoWith;
            }

        }

        if (editTextWidth > maxWidth) {
            editTextWidth = maxWidth;
        }

        return editTextWidth;
    }

    /**
     * Binary-searches sizes from 1 to preFontSize against the height of a StaticLayout wrapped at
     * maxWidth. A layout exactly maxHeight tall counts as fitting. Returns 0 when preFontSize is
     * below 1, since the loop never runs.
     */
    public static int getFontSizeByHeight(float maxWidth, float maxHeight, int preFontSize,
                                          String text, Layout.Alignment alignment, Typeface typeface) {
        int min = 1, max = preFontSize, result = 0;
        int fitFontSize = 0;
        float spacingMultiplier = 1.0f;
        float spacingAdd = 0.0f;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTypeface(typeface);
        float fitMinOffset = 20;
        while (min <= max) {
            int mid = (max + min) / 2;
            mTextPaint.setTextSize(mid);
            StaticLayout tempStaticLayout = new StaticLayout(text, mTextPaint, (int) maxWidth,
                    alignment, spacingMultiplier, spacingAdd, true);
            final float tmpMinOffset = tempStaticLayout.getHeight() - maxHeight;
            // Here the recorded candidate is a size whose layout is taller than maxHeight, by less
            // than 20 and by less than any earlier candidate.
            if (0 < tmpMinOffset && fitMinOffset > tmpMinOffset) {
                fitFontSize = mid;
                fitMinOffset = tmpMinOffset;
            }

            // On overflow result takes the lowered max; on a fit it takes min's value from before
            // min moves past mid.
            if (tempStaticLayout.getHeight() > maxHeight) {
                max = mid - 1;
                result = max;
            } else {
                result = min;
                min = mid + 1;
            }
        }

        // 可能因为最大值结束循环，避免这种情况
        mTextPaint.setTextSize(result);
        StaticLayout tmpStaticLayout = new StaticLayout(text, mTextPaint, (int) maxWidth,
                alignment, spacingMultiplier, spacingAdd, true);

        // For example, with maxHeight 100, a final layout 70 tall and a recorded candidate 108
        // tall, 8 is under 30, so the candidate size is returned.
        if (fitMinOffset < Math.abs(tmpStaticLayout.getHeight() - maxHeight)) {
            if (fitFontSize != 0) {
                result = fitFontSize;
            }
        }


        return result;
    }

    /**
     * Single-line variant: height is the paint's descent minus ascent, and tmpRect gets the
     * measured text width in right and that height in bottom. A null tmpRect is replaced by a
     * local RectF the caller never sees. tmpRect keeps the measures for the search result even
     * when fitFontSize is returned.
     */
    public static int getFontSizeByHeight(float maxHeight, int preFontSize,
                                          String text, RectF tmpRect, Typeface typeface) {
        if (tmpRect == null) {
            tmpRect = new RectF();
        }
        int min = 1, max = preFontSize, result = 0;
        int fitFontSize = 0;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTypeface(typeface);
        float fitMinOffset = 20;

        while (min <= max) {
            result = (max + min) / 2;
            mTextPaint.setTextSize(result);
            float fontHeight = mTextPaint.descent() - mTextPaint.ascent();
            tmpRect.right = mTextPaint.measureText(text);
            tmpRect.bottom = fontHeight;

            float tmpOffset = maxHeight - fontHeight;
            if (0 < tmpOffset && fitMinOffset > tmpOffset) {
                fitMinOffset = tmpOffset;
                fitFontSize = result;
            }

            // Candidates here are sizes shorter than maxHeight, and a height exactly equal to
            // maxHeight falls to the else branch as too tall.
            if (fontHeight < maxHeight) {
                int oldMin = min;
                min = result + 1;
                result = oldMin;
            } else {
                max = result - 1;
                result = max;
            }
        }

        // 可能因为最大值结束循环，避免这种情况
        mTextPaint.setTextSize(result);
        float lastFontHeight = mTextPaint.descent() - mTextPaint.ascent();
        tmpRect.right = mTextPaint.measureText(text);
        tmpRect.bottom = lastFontHeight;
        if (fitMinOffset < Math.abs(maxHeight - lastFontHeight)) {
            if (fitFontSize != 0) {
                result = fitFontSize;
            }
        }

        return result;
    }

    /**
     * Width variant: sizes are tested by measureText on the text plus a dash, truncated to int,
     * and candidates are sizes narrower than maxWidth.
     */
    public static int getFontSizeByWidth(float maxWidth, int preFontSize,
                                         String text, Typeface typeface) {
        int min = 1, max = preFontSize, result = 0;
        int fitFontSize = 0;
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTypeface(typeface);
        text += "-";
        float fitMinOffset = 20;

        while (min <= max) {
            result = (max + min) / 2;
            mTextPaint.setTextSize(result);
            int textWith = (int) mTextPaint.measureText(text);

            final float tmpMinOffset = maxWidth - textWith;
            if (0 < tmpMinOffset && fitMinOffset > tmpMinOffset) {
                fitFontSize = result;
                fitMinOffset = tmpMinOffset;
            }

            if (textWith < maxWidth) {
                int oldMin = min;
                min = result + 1;
                result = oldMin;
            } else {
                max = result - 1;
                result = max;
            }
        }

        // 可能因为最大值结束循环，避免这种情况
        mTextPaint.setTextSize(result);
        int lastWith = (int) mTextPaint.measureText(text);
        if (fitMinOffset < Math.abs(maxWidth - lastWith)) {
            if (fitFontSize != 0) {
                result = fitFontSize;
            }
        }

        return result;
    }
}
