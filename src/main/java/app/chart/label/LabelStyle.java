/*
 * Holds the display settings for a chart label: alignment, text size and color, a visibility flag
 * and a suffix string.
 */
package app.chart.label;

import android.graphics.Color;
import android.graphics.Paint;

public class LabelStyle {

    /**
     * 对齐方式
     */
    public Paint.Align align;
    /**
     * label后缀显示内容，默认“%”
     */
    public String suffix = "%";
    /**
     * 文字颜色，默认color Black
     */
    public int textColor = Color.BLACK;
    /**
     * label文字大小
     */
    public float textSize;
    /**
     * 是否显示lable
     */
    public boolean showLabel;

    /**
     * Sets only alignment, size and visibility; suffix stays "%" and textColor stays black unless
     * the public fields are assigned afterwards.
     */
    public LabelStyle(Paint.Align align, float textSize, boolean showLabel) {
        this.align = align;
        this.textSize = textSize;
        this.showLabel = showLabel;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isShowLabel() {
        return showLabel;
    }
}
