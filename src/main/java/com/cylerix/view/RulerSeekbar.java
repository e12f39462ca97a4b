/*
 * Progress is a float kept in 0..max by setProgress(). A touch maps its x linearly across the full
 * view width, with no padding, and sets the progress. The listener is then called by action type
 * with the clamped value. onDraw() draws 11 ticks on a baseline, a mark bar at the progress and
 * the listener's text above it. The text stays at least 20 dp from either edge.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.log.DisplayUtil;

/**
 * A ruler that a finger drags along: ticks across the width, the mark at the current progress and the
 * text that the listener gives for it. Progress runs from 0 at the left edge to max at the right edge;
 * a press, each move and the lift report it to the listener.
 */
public class RulerSeekbar extends View {

    public interface OnSeekListener {
        void onSeekStart(float progress, int max);

        void onSeek(float progress, int max);

        void onSeekEnd(float progress, int max);

        String getCurrentTxt(float progress, int max);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to 100; setMax() stores any value as given, and a max of 0 is handled in onDraw().
     */
    private int max = 100;
    private float progress;
    private OnSeekListener listener;

    public RulerSeekbar(Context context) {
        this(context, null);
    }

    public RulerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DisplayUtil.dpToPx(12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // A value above max is stored as max and one below 0 as 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // Ticks, mark and text all rise from this line, three quarters of the way down the view.
        float baseline = getHeight() * 0.75f;
        // one tick per tenth of the range, longer at the half
        for (int i = 0; i <= 10; i++) {
            float x = width * i / 10f;
            // i = 0, 5 and 10 give the 12 dp ticks; the other eight are 6 dp.
            float top = baseline - (i % 5 == 0 ? DisplayUtil.dpToPx(12) : DisplayUtil.dpToPx(6));
            canvas.drawLine(x, top, x, baseline, paint);
        }
        canvas.drawLine(0, baseline, width, baseline, paint);
        // With width 400, max 100 and progress 25, the mark sits at x = 100. Max 0 puts it at the
        // left edge instead of dividing by zero.
        float markX = max == 0 ? 0 : width * progress / max;
        canvas.drawRect(markX - DisplayUtil.dpToPx(1), baseline - DisplayUtil.dpToPx(18), markX + DisplayUtil.dpToPx(1),
                baseline + DisplayUtil.dpToPx(4), paint);
        if (listener != null) {
            // The text is centred on the mark but held within 20 dp of each edge, so it is not cut
            // off when the mark is at either end.
            canvas.drawText(listener.getCurrentTxt(progress, max), Math.max(DisplayUtil.dpToPx(20),
                    Math.min(width - DisplayUtil.dpToPx(20), markX)), baseline - DisplayUtil.dpToPx(22), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would divide by zero in the progress mapping below.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        // x 150 on a 300 px view with max 100 gives 50. A finger past either edge is clamped to
        // max or 0 by setProgress().
        setProgress(event.getX() * max / getWidth());
        if (listener == null) {
            // Still consumes the event, so the drag keeps moving the mark even with no listener.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onSeekStart(progress, max);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onSeek(progress, max);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is reported as an end too, so a listener always gets a closing call for a
                // gesture it saw start.
                listener.onSeekEnd(progress, max);
                break;
            default:
                break;
        }
        return true;
    }
}
