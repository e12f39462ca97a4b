/*
 * Draws a centred row of dots, one per page: the dot at currentIndex is filled in selectedColor at
 * selectedRadius, and the rest are stroked in normalColor. Every size field is in dp and is
 * multiplied by the display density only when drawing. Every setter invalidates, so the next frame
 * uses the new value.
 */
package com.cylerix.videoeditor.ui.widget.cycleviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots under a Banner: one per page, the current one drawn in the selected colour and radius,
 * the others as outlined dots of the normal colour. Sizes are in dp.
 */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once at construction.
     */
    private final float density;
    /**
     * Only the outlined dots show it, since a filled dot ignores the paint's stroke width.
     */
    private float strokeWidth = 1f;
    private float radius = 3f;
    private float selectedRadius = 3f;
    private float gap = 3f;
    private float spacing = 5f;
    private int normalColor = 0x80FFFFFF;
    private int selectedColor = 0xFFFFFFFF;
    private int count;
    /**
     * Not checked against count; an index outside 0..count-1 leaves every dot outlined.
     */
    private int currentIndex;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; invalidate(); }
    public void setRadius(float radius) { this.radius = radius; invalidate(); }
    public void setSelectedRadius(float selectedRadius) { this.selectedRadius = selectedRadius; invalidate(); }
    public void setGap(float gap) { this.gap = gap; invalidate(); }
    public void setSpacing(float spacing) { this.spacing = spacing; invalidate(); }
    public void setNormalColor(int normalColor) { this.normalColor = normalColor; invalidate(); }
    public void setSelectedColor(int selectedColor) { this.selectedColor = selectedColor; invalidate(); }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One page or none draws no dots.
        if (count <= 1) {
            return;
        }
        // Distance between centres: the larger diameter plus spacing plus gap. With the defaults
        // of 3, 3, 5 and 3 dp this is 14 dp, or 28 px at density 2.
        float step = (Math.max(radius, selectedRadius) * 2 + spacing + gap) * density;
        // First centre, chosen so the row is centred: with 5 dots, a 28 px step and a 200 px wide
        // view, the centres fall at 44, 72, 100, 128 and 156.
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(strokeWidth * density);
        for (int i = 0; i < count; i++) {
            boolean selected = i == currentIndex;
            paint.setColor(selected ? selectedColor : normalColor);
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, (selected ? selectedRadius : radius) * density, paint);
            x += step;
        }
    }
}
