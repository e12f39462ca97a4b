/*
 * Re-exports six theme colour resource ids from R as static int constants; like any R.color value,
 * each one is an id to resolve through Resources, not a colour to paint directly.
 */
package app.ui2;

import com.cylerix.android.videoeditor.R;

/**
 * The theme colours ImageDefaults draws placeholders from.
 */
public final class ThemeColorRes {
    public static final int a = R.color.app_theme_a;
    public static final int b = R.color.app_theme_b;
    public static final int c = R.color.app_theme_c;
    public static final int d = R.color.app_theme_d;
    public static final int e = R.color.app_theme_e;
    public static final int f = R.color.app_theme_f;
}
