/*
 * Measures text with a Paint, rounding fractional pixel sizes up to whole ints.
 */
package com.cylerix.core.utils;

import android.graphics.Paint;
import android.text.TextUtils;

public final class PaintUtils {

    /**
     * Returns {top-to-bottom height, descent}, each rounded up; null paint gives {0,0}.
     */
    public static int[] getFontSize(Paint paint) {
        if (paint == null) {
            return new int[]{0, 0};
        } else {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int[] sizes = new int[]{(int) Math.ceil(fontMetrics.bottom - fontMetrics.top), (int) Math.ceil(fontMetrics.descent)};
            return sizes;
        }
    }

    /**
     * Each character width is rounded up before summing, so 3.2 and 4.1 give 9; null paint or
     * empty text gives 0.
     */
    public static int measureTextWidth(Paint paint, String text) {
        int width = 0;
        if (paint != null && !TextUtils.isEmpty(text)) {
            int len = text.length();
            float[] array = new float[len];
            paint.getTextWidths(text, array);

            for (int i = 0; i < len; ++i) {
                width += (int) Math.ceil(array[i]);
            }
        }

        return width;
    }
}
