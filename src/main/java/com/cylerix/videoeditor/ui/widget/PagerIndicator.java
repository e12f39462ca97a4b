/*
 * Sizes come from the view itself: each dot's radius is half the view height and the gap between
 * dots equals one diameter, so a taller view gives larger and more widely spaced dots.
 */
package com.cylerix.videoeditor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager: setCount sets how many, setIndicator which one is drawn solid.
 * The row is centred in the view.
 */
public class PagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    /**
     * Not checked against count; an index outside the range leaves every dot dim.
     */
    private int selected;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setIndicator(int index) {
        this.selected = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // Example: a height of 10 px with 3 dots gives radius 5, gap 10 and a row 50 px wide; in a
        // 100 px view the centres fall at 30, 50 and 70.
        float radius = getHeight() / 2f;
        float gap = radius * 2;
        float width = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - width) / 2f + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, radius, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
