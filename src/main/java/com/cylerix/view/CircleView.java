/*
 * Fills a circle in the chosen color, or draws nothing while the color is exactly 0 (fully
 * transparent); setColor stores the color and requests a redraw.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 圆
 */
public class CircleView extends View {

    public int color = Color.TRANSPARENT;
    public Paint paint;

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (0 != color) {
            paint.setColor(color);
            // Radius and both centre coordinates come from half the width (integer division, so
            // width 51 gives 25), so a view taller than wide gets the circle at its top.
            float radius = getWidth() / 2;
            canvas.drawCircle(radius, radius, radius, paint);
        }

    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
