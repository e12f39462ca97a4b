package com.cylerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A rounded, checkable image cell with a download pie (ExtRoundRectView) that can also mark its
 * image as a GIF.
 */
public class ExtRoundRectSimpleDraweeView extends ExtRoundRectView {
    private final Paint gifPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean gif;

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gifPaint.setColor(Color.WHITE);
        gifPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBackColor(int color) {
        setBackGroundColor(color);
    }

    /** Marks the image as a GIF with a small label in its corner. */
    public void setGIF(boolean gif) {
        this.gif = gif;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gif) {
            canvas.drawText("GIF", getWidth() - gifPaint.measureText("GIF") - 4, getHeight() - 4, gifPaint);
        }
    }
}
