/*
 * Shows toasts app-wide through static state. A public show method stores the text, gravity and
 * duration, then posts to a main-looper Handler that builds the toast via ToastCompat, swaps in a
 * custom layout and shows it. Each request cancels the previous toast, and a runnable posted 5
 * seconds after the latest request cancels and clears it. init must supply the context first, and
 * while suppressed is set no toast is shown.
 */
package app.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.editor.log.DisplayUtil;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import app.ui.toast.ToastCompat;
import app.ui.IdRes2;
import app.ui.LayoutRes2;
import app.ui.StringRes2;

public class ToastUtil {

    /**
     * Shared by all callers and read only when the handler runs, so two requests posted before it
     * runs both show the later text.
     */
    public static String message;

    public static Toast toast;

    public static Context context;

    public static int gravity = Gravity.CENTER;

    public static volatile boolean suppressed;

    public static String getMessage() {
        return message;
    }

    public static Toast getToast() {
        return toast;
    }

    public static Toast setToast(Toast toast) {
        ToastUtil.toast = toast;
        return toast;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static void showToast(int resId) {
        showResId(resId);
    }

    public static void showToastView(int togType) {
        View layout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                LayoutRes2.toastLayout, null);
        TextView title = layout.findViewById(IdRes2.toastTitle);
        title.setText(message);
        TextView tvDes = layout.findViewById(IdRes2.toastDescription);
        tvDes.setVisibility(View.GONE);
        // Must run after ToastCompat.makeToast has set toast, since it changes that instance.
        toast.setView(layout);
        // Only bottom gravity is lifted, by a fifth of the screen height; for example, a screen
        // 2000 px tall gives a 400 px offset. Other gravities use 0.
        final int desOffset = Gravity.BOTTOM == gravity ? DisplayUtil.getScreenHeight() / 5 : 0;
        toast.setGravity(gravity, 0, desOffset);
        toast.setDuration(togType);
    }

    public static volatile Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Null text, blank text and the literal text "null" are skipped without cancelling
                // the current toast.
                if (getMessage() != null && !TextUtils.isEmpty(getMessage().trim()) && !"null".equals(getMessage())) {
                    // The message's what field carries the toast duration sent by showInternal.
                    int toastType = msg.what;
                    if (getToast() != null) {
                        getToast().cancel();
                    }

                    if (getContext() != null) {
                        if (StartupFlags.initialized) {
                            UiLogger.logError("ToastUtil: " + getMessage());
                        }
                        if (!isSuppressed()) {
                            setToast(ToastCompat.makeToast(getContext(), getMessage(), toastType));
                            showToastView(toastType);
                            getToast().show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static Runnable cancelToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (getToast() != null) {
                getToast().cancel();
                setToast(null);
            }
        }
    };

    public static void init(Context context) {
        ToastUtil.context = context;
    }

    public static void showResId(int resId) {
        showResIdWithOptions(resId, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showResIdWithOptions(int resId, int type, int gravity) {
        // Needs init to have set context first; the resource is turned into text here, on the
        // calling thread.
        showInternal(context.getString(resId), type, gravity);
    }

    public static void showText(String message) {
        showInternal(message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showTextWithOptions(String message, int type, int gravity) {
        showInternal(message, type, gravity);
    }

    public static void showDefaultMessage() {
        showResId(StringRes2.defaultToastText);
    }

    public static void showInternal(String message, int type, int _gravity) {
        gravity = _gravity;
        // Removing the pending cancel first means only the timer of the most recent request ever
        // fires.
        handler.removeCallbacks(cancelToastRunnable);
        ToastUtil.message = message;
        handler.sendEmptyMessage(type);
        handler.postDelayed(cancelToastRunnable, 5000);
    }


    public static void show(int resId) {
        showResId(resId);
    }

    public static void show(String message) {
        showText(message);
    }

    public static void showToast(String message) {
        showText(message);
    }

    public static void showMessage(String message) {
        showText(message);
    }

    public static void showMessageRes(int resId) {
        showResId(resId);
    }

    public static void showError() {
        showResId(StringRes2.error_message);
    }

}
