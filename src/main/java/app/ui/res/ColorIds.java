/*
 * Gives the colour resource ids of R to dialogs, lists and tabs under their R names.
 */
package app.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Colours of the dialogs, lists and tabs.
 */
public final class ColorIds {
    /**
     * checkMarkTint and color_check_tint are two separate colour resources despite their similar
     * roles.
     */
    public static final int checkMarkTint = R.color.checkMarkTint;
    public static final int color_check_tint = R.color.color_check_tint;
    public static final int color_checked_bg = R.color.color_checked_bg;
    public static final int color_normal = R.color.color_normal;
    public static final int color_ring = R.color.color_ring;
    public static final int color_ring_secondary = R.color.color_ring_secondary;
    public static final int counterColor = R.color.counterColor;
    public static final int indicatorLine = R.color.indicatorLine;
    public static final int tabTitle = R.color.tabTitle;
    public static final int primaryColor = R.color.primaryColor;
    public static final int statusBarColor = R.color.statusBarColor;
    /**
     * A resource of its own, separate from statusBarColor above.
     */
    public static final int defaultStatusBarColor = R.color.defaultStatusBarColor;
    public static final int defaultThemeColor = R.color.defaultThemeColor;
}
