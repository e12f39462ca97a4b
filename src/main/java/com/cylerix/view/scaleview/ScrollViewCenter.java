/*
 * Draws a fixed-size vertical marker line, coloured from R.color.c5, that the group views place at
 * the horizontal centre above the ruler.
 */
package com.cylerix.view.scaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cylerix.R;

import app.editor.log.DisplayUtil;

public class ScrollViewCenter extends View {

    private Paint centerPaint;
    private int lineLength = DisplayUtil.dpToPx(30.0F);

    public ScrollViewCenter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public ScrollViewCenter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScrollViewCenter(Context context) {
        super(context);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: always 10 px wide and dpToPx(50) tall, the same
        // height at which ScrollSpeedView draws its tick baseline.
        setMeasuredDimension(10, DisplayUtil.dpToPx(50.0F));
    }

    private void initPaint() {
        centerPaint = new Paint();
        centerPaint.setColor(getContext().getResources().getColor(R.color.c5));
        centerPaint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The line runs 30 dp up from the bottom edge at the horizontal centre, so its lower end
        // meets the tick baseline.
        canvas.drawLine(getWidth() / 2, height - lineLength, getWidth() / 2, height, centerPaint);
    }

}
