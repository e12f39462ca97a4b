/*
 * Drives a self-rescheduling callback on the main thread. start posts the runnable immediately.
 * Each later run happens only when the listener calls fireTick, which notifies TickObserver
 * through Observable, and the observer posts the runnable again after intervalMillis. init must
 * come before start. stop nulls the handler and runnable, so start returns null and fireTick does
 * nothing until init is called again.
 */
package app.heartbeat;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class PeriodicTask {
    public TaskListener listener;
    public Handler handler;
    public TaskRunnable runnable;
    public TickObserver tickObserver;
    public TickSignal tickSignal;
    public long intervalMillis;

    public PeriodicTask() {
    }

    public PeriodicTask start() {
        if (handler != null && runnable != null) {
            // A zero or negative interval falls back to 120,000 ms, which is two minutes.
            if (intervalMillis <= 0) {
                intervalMillis = 120000L;
            }

            // Removing first keeps a repeated start from leaving a second copy of the runnable
            // queued.
            this.handler.removeCallbacks(this.runnable);
            this.handler.post(this.runnable);
            return this;
        } else {
            return null;
        }
    }

    public PeriodicTask init(int intervalsSeconds) {
        // The multiplication is done in int, so an interval above 2,147,483 seconds overflows
        // before it is widened to long.
        intervalMillis = intervalsSeconds * 1000;

        this.handler = new Handler(Looper.getMainLooper());
        this.runnable = new TaskRunnable(this);
        this.tickObserver = new TickObserver();
        this.tickSignal = new TickSignal();
        this.tickSignal.addObserver(this.tickObserver);


        return this;
    }

    public void stop() {
        if (this.handler != null && this.runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

    public static class TaskRunnable implements Runnable {
        /**
         * A weak reference means a queued runnable does not keep the task reachable. If the task
         * was collected, run does nothing.
         */
        public WeakReference<PeriodicTask> ref;

        public TaskRunnable(PeriodicTask task) {
            ref = new WeakReference<>(task);
        }

        @Override
        public void run() {
            PeriodicTask task = ref.get();
            if (task!=null&&task.listener != null) {
                task.listener.onTick(task);
            }
        }
    }

    public class TickObserver implements Observer {
        public TickObserver() {
        }

        @Override
        public void update(Observable o, Object arg) {
            if (runnable == null || handler == null) {
                return;
            }

            handler.postDelayed(runnable, intervalMillis);
        }
    }

    public class TickSignal extends Observable {
        public TickSignal() {
        }

        public void notifyTick() {
            // Observable only notifies observers after setChanged, so without this call no tick
            // would be rescheduled.
            setChanged();
            notifyObservers();
        }
    }

    public void fireTick() {
        tickSignal.notifyTick();
    }

    public interface TaskListener {
        void onTick(PeriodicTask task);
    }

    public PeriodicTask setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }
}
