package com.cylerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Centre guides shown while a picture-in-picture is dragged: a horizontal and a vertical line
 * through the middle, each drawn only while it is switched on.
 */
public class DragBorderLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean horLine;
    private boolean verLine;

    public DragBorderLineView(Context context) {
        this(context, null);
    }

    public DragBorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFD54F);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void drawHorLine(boolean show) {
        horLine = show;
        invalidate();
    }

    public void drawVerLine(boolean show) {
        verLine = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (horLine) {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        }
        if (verLine) {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        }
    }
}
