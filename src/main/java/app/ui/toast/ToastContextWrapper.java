package app.ui.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

/**
 * The context a toast is made with on Android 7.1 (see ToastCompat); it keeps the toast it made.
 */
public class ToastContextWrapper extends ContextWrapper {

    public Toast toast;

    public ToastContextWrapper(Context base) {
        super(base);
    }

    public void setToast(Toast toast) {
        this.toast = toast;
    }
}
