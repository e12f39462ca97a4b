/*
 * Paints one hue's saturation/value square as two linear gradients multiplied together. The
 * top-left corner is white, the top-right is the pure hue and the bottom edge is black.
 */
package com.cylerix.view.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value plate of the colour picker for one hue: saturation grows from left to
 * right, value falls from top to bottom.
 */
public class ColorPlateView extends View {
    private final Paint paint = new Paint();
    /**
     * HSV triple whose saturation and value stay 1, so HSVToColor gives the fully saturated hue.
     */
    private final float[] color = {1f, 1f, 1f};

    public ColorPlateView(Context context) {
        super(context);
    }

    public ColorPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHue(float hue) {
        color[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shaders are rebuilt on each draw from the measured size, so a resize or a new hue
        // needs only invalidate. Halfway down, every colour is multiplied by mid-grey.
        Shader value = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }
}
