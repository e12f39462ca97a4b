/*
 * Wraps one BroadcastReceiver registered on the given context for three screen actions. The
 * started flag makes start and stop safe to repeat: the receiver is never registered twice or
 * unregistered while not registered. The receiver reads the listener at each broadcast, so it can
 * be set or replaced at any time.
 */
package app.base.business.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the system's screen-on, screen-off and user-present broadcasts from start() until
 * stop() and hands each to the listener.
 */
public class ScreenStatusController {
    private final Context context;
    private ScreenStatusListener listener;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before setListener, or after the listener is set to null, are
            // dropped.
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenStatusController(Context context) {
        this.context = context;
    }

    public void setListener(ScreenStatusListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
        // The flag is set only after registerReceiver returns, so a failed registration leaves the
        // controller stopped and a later start tries again.
        started = true;
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }
}
