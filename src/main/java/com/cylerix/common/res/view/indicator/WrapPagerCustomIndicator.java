package com.cylerix.common.res.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;

/**
 * The rounded box behind the selected tab of the app's tab bars.
 */
public class WrapPagerCustomIndicator extends WrapPagerIndicator {
    private int[] gradientColors;

    public WrapPagerCustomIndicator(Context context) {
        super(context);
    }

    /**
     * Fills the box from left to right with startColor to endColor instead of the fill colour.
     */
    public void setGradientColor(int startColor, int endColor) {
        gradientColors = new int[]{startColor, endColor};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradientColors != null) {
            paint.setShader(new LinearGradient(box.left, 0, box.right, 0, gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
    }
}
