/*
 * Draws 16 bars, each followed by an equal gap, across the view's width, with heights following a
 * sine offset by a phase counter. While running, each draw advances the phase and schedules
 * another draw 80 ms later, so the pattern scrolls. After stopView, onDraw returns early and
 * schedules nothing, which ends the loop and leaves the view blank.
 */
package com.cylerix.function.recording;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The moving bars shown while the teleprompter records: startView sets them running, stopView
 * stops and clears them.
 */
public class AudioWaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int phase;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4D6A);
    }

    public void startView() {
        running = true;
        invalidate();
    }

    public void stopView() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        int bars = 16;
        float w = getWidth() / (float) (bars * 2);
        for (int i = 0; i < bars; i++) {
            // Height ranges from 20% to 100% of the view height.
            float h = getHeight() * (0.2f + 0.8f * Math.abs((float) Math.sin((i + phase) * 0.6)));
            float x = i * 2 * w;
            canvas.drawRect(x, (getHeight() - h) / 2, x + w, (getHeight() + h) / 2, paint);
        }
        phase++;
        postInvalidateDelayed(80);
    }
}
