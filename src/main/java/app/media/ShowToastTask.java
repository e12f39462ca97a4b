/*
 * Holds the arguments for one toast; when run on any thread, it posts a ShowToastRunnable to the
 * main handler so the toast is built on the UI thread.
 */
package app.media;

import android.content.Context;

public final class ShowToastTask implements Runnable {

    public final Context context;

    public final String title;

    public final String message;

    public final int duration;

    public ShowToastTask(Context context, String title, String message, int duration) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        DialogToastUtils.getMainHandler().post(new ShowToastRunnable(this));
    }


}
