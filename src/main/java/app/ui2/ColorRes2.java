/*
 * Exposes colour resource ids from the app's generated R class as static int constants, so views
 * can name a colour through this class instead of through R directly. Each value is a resource id,
 * not an ARGB colour, so it has to be resolved through Resources or a Context before it is
 * painted; backgroundColor and textColor are meant to be used as a pair on the label views.
 */
package app.ui2;

import com.cylerix.android.videoeditor.R;

/**
 * Colours of the placeholders (ImageDefaults), the tab titles and the common label views.
 */
public final class ColorRes2 {
    public static final int b = R.color.app_c_b;
    public static final int c = R.color.app_c_c;
    public static final int d = R.color.app_c_d;
    public static final int e = R.color.app_c_e;
    public static final int f = R.color.app_c_f;
    public static final int g = R.color.app_c_g;
    public static final int h = R.color.app_c_h;
    public static final int i = R.color.app_c_i;
    public static final int j = R.color.app_c_j;
    public static final int k = R.color.app_c_k;
    public static final int l = R.color.app_c_l;
    public static final int m = R.color.app_c_m;
    public static final int n = R.color.app_c_n;
    public static final int o = R.color.app_c_o;
    public static final int p = R.color.app_c_p;
    public static final int q = R.color.app_c_q;
    public static final int r = R.color.app_c_r;
    public static final int s = R.color.app_c_s;
    public static final int u = R.color.app_c_u;
    public static final int backgroundColor = R.color.app_label_background;
    public static final int textColor = R.color.app_label_text;
}
