package app.export;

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
        // The callback must be non-null here. This runs whether or not the user cancelled.
        listener.callback.onScene(null);
    }
}
