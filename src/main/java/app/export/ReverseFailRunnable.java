/*
 * Runs on the UI thread after a failed scene reverse: it closes and forgets the listener's
 * progress dialog, lets the screen sleep again, and reports a null Scene.
 */
package app.export;

import android.view.WindowManager;

public class ReverseFailRunnable implements Runnable {
    public final ReverseListener listener;

    public ReverseFailRunnable(ReverseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.getProgressDialog() != null) {
            listener.getProgressDialog().dismiss();
            listener.setProgressDialog(null);
        }
        listener.reverser.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        listener.callback.onScene(null);
    }
}
