/*
 * Fixed-size marker that draws a vertical line at its horizontal centre, rising lineHeight from
 * its bottom edge, to point at the selected ruler tick.
 */
package com.pelvovik.ui.scaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;

import app.common.utils.DensityUtils;

/**
 * 中线
 */
public class ScrollViewCenter extends View {
    public Paint paint;
    public int lineHeight = DensityUtils.dpToPx(30);

    public ScrollViewCenter(Context context) {
        super(context);
        initPaint();
    }

    public ScrollViewCenter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScrollViewCenter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.c5));
        paint.setStrokeWidth(5);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always 10 px wide and 50 dp tall, matching
        // ScrollSpeedView's tick baseline, so a parent cannot stretch it.
        setMeasuredDimension(10, DensityUtils.dpToPx(50));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        canvas.drawLine(getWidth() / 2, height - lineHeight, getWidth() / 2, height, paint);
    }
}
