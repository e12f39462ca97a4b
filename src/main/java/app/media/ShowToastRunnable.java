/*
 * Posted to the main handler by ShowToastTask, it shows the toast that the task describes while
 * holding the shared toast lock. Whatever the state of lastToast, every branch ends in makeToast,
 * which makes and stores a new toast, and the stored toast is then shown again.
 */
package app.media;

import android.os.Build;
import android.widget.Toast;

public class ShowToastRunnable implements Runnable {
    public final ShowToastTask task;

    public ShowToastRunnable(ShowToastTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (DialogToastUtils.getLock()) {
            if (DialogToastUtils.getLastToast() != null) {

                // Before Ice Cream Sandwich, the previous toast is cancelled before a new one is
                // made.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        && DialogToastUtils.getLastToast().get() != null) {
                    ((Toast) DialogToastUtils.getLastToast().get()).cancel();
                }

                if (DialogToastUtils.getLastToast().get() != null) {
                    DialogToastUtils.showCustomToast(task.context, task.title, task.message, task.duration);
                } else {
                    DialogToastUtils.showToast(task.context, task.title, task.message, task.duration);
                }
            } else {
                DialogToastUtils.showToast(task.context, task.title, task.message, task.duration);
            }

            if (DialogToastUtils.getLastToast().get() != null) {
                ((Toast) DialogToastUtils.getLastToast().get()).show();
            }
        }
    }
}
