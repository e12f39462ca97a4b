/*
 * Passes a status bar color to StatusBarUtils.setStatusBarColor and does nothing when the context
 * is null.
 */
package app.share;

import android.content.Context;
import android.view.Window;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import app.statusbar.StatusBarUtils;

public class StatusBarColors {

    public static void setStatusBarColorRes(Context context, Window window, @ColorRes int colorRoed) {
        if (context == null) {
           return;
        }

        int color = ContextCompat.getColor(context, colorRoed);
        StatusBarUtils.setStatusBarColor(context, window, color, 0);
    }

    /**
     * Despite the parameter name, the value is forwarded as a color. setStatusBarColorRes, by
     * contrast, first resolves a resource ID through ContextCompat.
     */
    public static void setStatusBarColor(Context context, Window window, int colorRes) {
        if (context == null) {
            return;
        }
        StatusBarUtils.setStatusBarColor(context, window, colorRes, 0);
    }
}
