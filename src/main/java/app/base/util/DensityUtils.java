package app.base.util;

import app.editor.log.DisplayUtil;

/**
 * dp to px and the screen size, under the names the views call; DisplayUtil does the work.
 */
public final class DensityUtils {

    public static int dpToPx(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int dp(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int dpToPixel(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int floatDpToPx(float dp) {
        return DisplayUtil.dpToPx(dp);
    }

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight();
    }
}
