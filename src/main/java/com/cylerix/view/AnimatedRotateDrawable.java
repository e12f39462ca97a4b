/*
 * Draws a wrapped drawable rotated about the centre of its bounds by an angle that run() advances
 * 30 degrees per frame. start() schedules run() through the host's callback, and run() reschedules
 * itself while the running flag stays set. The wrapped drawable's callback is this object, so its
 * invalidate and schedule requests pass on to whatever holds this drawable. Size, alpha, colour
 * filter and opacity come straight from the wrapped drawable.
 */
package com.cylerix.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Turns a drawable round its centre, a twelfth of a turn every 80 ms, while it runs.
 */
public class AnimatedRotateDrawable extends Drawable implements Drawable.Callback, Runnable, Animatable {
    private static final long FRAME_MS = 80;
    private final Drawable drawable;
    /**
     * Degrees, kept within 0..359 by run(): 330 + 30 gives 360 % 360 = 0.
     */
    private float angle;
    private boolean running;

    public static class AnimatedRotateState {
        final Drawable drawable;

        AnimatedRotateState(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    public static AnimatedRotateState defaultAnimatedRotateState(Drawable drawable) {
        return new AnimatedRotateState(drawable);
    }

    public AnimatedRotateDrawable(AnimatedRotateState state, Resources res) {
        drawable = state.drawable;
        // Makes the inner drawable's invalidate and schedule calls arrive at the three callback
        // methods at the end, which forward them to this drawable's own host.
        drawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Saving and restoring to this count keeps the rotation from carrying over to whatever the
        // caller draws next.
        int save = canvas.save();
        canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void start() {
        // Without this guard a second start() would queue a second runnable and the turning would
        // run twice as fast.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        // Removes a frame already queued, so no further step lands after stop().
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        angle = (angle + 30) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
