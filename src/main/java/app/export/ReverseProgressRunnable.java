/*
 * Carries one progress value to the UI thread and shows it on the listener's dialog as a whole
 * percentage out of 100; does nothing if no dialog is open.
 */
package app.export;

public class ReverseProgressRunnable implements Runnable {
    public final ReverseListener listener;
    public final float progress;

    public ReverseProgressRunnable(ReverseListener listener, float progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (listener.getProgressDialog() != null) {
            listener.getProgressDialog().setProgress((int) progress);
            listener.getProgressDialog().setMax(100);
        }
    }
}
