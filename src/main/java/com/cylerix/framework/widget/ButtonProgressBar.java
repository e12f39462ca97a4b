/*
 * Paints a filled bar behind the text whose width is the progress share of the view width, then
 * lets the text draw over it. setProgress and setProgressColor both redraw at once, and reset
 * empties the bar.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A button whose background fills from the left with its download progress (0..100).
 */
public class ButtonProgressBar extends AppCompatTextView {
    private final Paint paint = new Paint();
    private int progress;

    public ButtonProgressBar(Context context) {
        this(context, null);
    }

    public ButtonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4D6A);
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100 so the bar never runs past either edge, e.g. 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Float division keeps partial pixels, e.g. width 200 at progress 30 fills 60px; the bar
        // is drawn before super.onDraw so the text stays on top.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
