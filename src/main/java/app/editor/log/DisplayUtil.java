/*
 * Reads the system-wide display metrics to report screen size and density, and converts dp or sp
 * values to whole pixels, truncating the fraction. Each call reads the metrics again rather than
 * storing them.
 */
package app.editor.log;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class DisplayUtil {

    public static float getDensity() {
        return getDisplayMetrics3().density;
    }

    public static DisplayMetrics getDisplayMetrics3() {
        final DisplayMetrics systemMetrics = Resources.getSystem().getDisplayMetrics();
        return systemMetrics;
    }


    public static int dpToPx(final float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, DisplayUtil.getDisplayMetrics3());
    }

    public static int getScreenHeight() {
        return getDisplayMetrics3().heightPixels;
    }

    // Returns the shorter side in pixels, whatever the current orientation.
    public static int getMinScreenSize() {
        final int width = getScreenWidth();
        final int height = getScreenHeight();
        return width < height ? width : height;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics3().widthPixels;
    }

    // Unlike dpToPx, this uses the metrics of the given Resources, so the scaled font size applied
    // is the one from that object.
    public static int spToPx(Resources res, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                res.getDisplayMetrics());
    }

}
