/*
 * apply removes any earlier cover, then sets the window's status bar colour and, for a nonzero
 * colour resource, adds a solid view across the top of the decor view. dismiss removes that view;
 * the cover field holds the one view this helper owns between calls.
 */
package lib.app.common.widget.status;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.statusbar.StatusBarUtils;

/**
 * Lays a colour over the status bar, and over the action bar too when covered, while a layer dims
 * the screen; applying colour 0 or dismissing takes it away.
 */
public class StatusBarHelper {
    private final Window window;
    private View cover;

    public StatusBarHelper(Window window) {
        this.window = window;
    }

    public void apply(ActionBar actionBar, @ColorRes int iconBarColor, int statusBarColor, boolean covered) {
        // Dismissing first keeps repeated apply calls from stacking covers.
        dismiss();
        if (statusBarColor != 0) {
            // statusBarColor is a colour value, not a resource id; 0 leaves the window's current
            // colour.
            window.setStatusBarColor(statusBarColor);
        }
        if (iconBarColor == 0) {
            return;
        }
        Context context = window.getContext();
        int height = StatusBarUtils.getStatusBarHeight(context);
        // Example: a 24 px status bar with a showing 56 px action bar and covered true gives an 80
        // px cover.
        if (covered && actionBar != null && actionBar.isShowing()) {
            height += actionBar.getHeight();
        }
        cover = new View(context);
        cover.setBackgroundColor(ContextCompat.getColor(context, iconBarColor));
        ((ViewGroup) window.getDecorView()).addView(cover,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    public void dismiss() {
        if (cover != null && cover.getParent() != null) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        cover = null;
    }
}
