/*
 * A View that clamps progress to 0..100 and, on each draw, builds a closed rectangular path around
 * its bounds and strokes only the leading fraction of it.
 */
package com.cylerix.common.res.view.progress.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress (0..100) drawn along the view's border, clockwise from the top-left corner.
 */
public class SquareProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path border = new Path();
    private final Path done = new Path();
    private double progress;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke, converted to pixels through the display density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF4D6A);
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((double) progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the stroke width keeps the whole
        // line inside the view's bounds.
        float inset = paint.getStrokeWidth() / 2;
        border.reset();
        border.moveTo(inset, inset);
        border.lineTo(getWidth() - inset, inset);
        border.lineTo(getWidth() - inset, getHeight() - inset);
        border.lineTo(inset, getHeight() - inset);
        border.close();
        PathMeasure measure = new PathMeasure(border, false);
        done.reset();
        // The path is rebuilt on every draw, so size changes are followed. Example: a 100x100 px
        // view with a 6 px stroke has 94 px sides and a 376 px perimeter; progress 50 draws 188
        // px, which covers the top and right edges.
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), done, true);
        canvas.drawPath(done, paint);
    }
}
