/*
 * Adds at most one ImageView with the launcher icon to the system window manager, at the right
 * edge and centred vertically. Once floatView is set, later calls return at once.
 */
package app.base.util.common.window.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cylerix.android.videoeditor.R;

/**
 * The app's floating button over other apps: shown once the user has allowed drawing over them;
 * a tap opens the app.
 */
public final class FloatWindowManager {
    private static View floatView;

    public static void start(Context context) {
        // The application context is used so that the view and its click listener do not hold an
        // activity that may end.
        final Context app = context.getApplicationContext();
        // From API 23 the overlay needs the user's permission; without it start returns and adds
        // nothing. Below 23 no check is made.
        if (floatView != null || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(app))) {
            return;
        }
        ImageView view = new ImageView(app);
        view.setImageResource(R.mipmap.ic_launcher_icon);
        view.setOnClickListener(v -> {
            // getLaunchIntentForPackage can return null, and then a tap does nothing. NEW_TASK is
            // needed because the activity is started from a non-activity context.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        });
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE sends key
        // input to the app underneath the button.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        floatView = view;
    }
}
