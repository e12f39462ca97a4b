/*
 * Draws one dot per page, centred as a row, and marks the dot of the selected page. Dots sit at a
 * fixed pitch of the selected diameter plus spacing. startX computes that layout for both drawing
 * and hit testing, so a tap rounds to the nearest dot's index. Only onPageSelected moves the mark.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A MagicIndicator navigator of page dots: the current page's dot is larger and in the selected
 * colour, and tapping a dot reports its index.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float selectedRadius;
    private final float spacing;
    private int circleCount;
    private int current;
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;
    private OnCircleClickListener circleClickListener;

    public ScaleCircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes in dp converted to pixels: density 2 gives radius 6, selected radius 8 and spacing
        // 16.
        radius = 3 * density;
        selectedRadius = 4 * density;
        spacing = 8 * density;
    }

    public void setCircleCount(int count) {
        // The new count takes effect at the next draw, which notifyDataSetChanged triggers.
        circleCount = count;
    }

    public void setNormalCircleColor(int color) {
        normalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        selectedCircleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    private float startX() {
        // Every dot reserves the selected diameter, so the row's width does not depend on the
        // current page. With the sizes above, three dots take 48 + 32 = 80 px. In a 200 px view
        // the first centre is at 60 + 8 = 68, and the others follow at 100 and 132.
        float total = circleCount * selectedRadius * 2 + Math.max(0, circleCount - 1) * spacing;
        return (getWidth() - total) / 2 + selectedRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = startX();
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == current ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(x, y, i == current ? selectedRadius : radius, paint);
            x += selectedRadius * 2 + spacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleClickListener == null || circleCount == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Rounds to the nearest dot centre: a tap at x 110 gives (110 - 68) / 32 = 1.31, so
            // index 1. Taps beyond the row fail the bounds check.
            int index = Math.round((event.getX() - startX()) / (selectedRadius * 2 + spacing));
            if (index >= 0 && index < circleCount) {
                circleClickListener.onClick(index);
            }
        }
        // Every event, the down included, is consumed, so the up of the gesture reaches this view.
        return true;
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
