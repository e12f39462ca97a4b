package app.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Theme attributes that the common widgets take their colours from (the AppCompat theme's own).
 */
public final class ThemeAttrs {
    public static final int clearIconTint = R.attr.colorControlNormal;
    public static final int switchThumbChecked = R.attr.colorAccent;
    public static final int switchThumbUnchecked = R.attr.colorSwitchThumbNormal;
    public static final int switchTrackChecked = R.attr.colorControlActivated;
    public static final int switchTrackUnchecked = R.attr.colorControlNormal;
}
