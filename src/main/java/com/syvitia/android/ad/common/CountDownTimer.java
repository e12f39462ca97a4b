package com.syvitia.android.ad.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused (cancel) and resumed (start) where it stood; stop ends it.
 * onTick gets the time left every interval, onFinish when it runs out.
 */
public abstract class CountDownTimer {
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long endTime;
    private boolean running;
    private boolean stopped;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                stopped = true;
                remaining = 0;
                onFinish(0);
                return;
            }
            onTick(left);
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        remaining = millisInFuture;
        interval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish(long millisUntilFinished);

    public synchronized void start() {
        if (running || stopped) {
            return;
        }
        running = true;
        endTime = SystemClock.elapsedRealtime() + remaining;
        handler.post(tick);
    }

    /** Pauses; start goes on from here. */
    public synchronized void cancel() {
        if (running) {
            remaining = Math.max(0, endTime - SystemClock.elapsedRealtime());
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    public synchronized void stop() {
        cancel();
        stopped = true;
    }
}
