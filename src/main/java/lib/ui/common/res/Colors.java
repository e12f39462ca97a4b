package lib.ui.common.res;

import com.cylerix.android.videoeditor.R;

/**
 * Colours of the in-app browser.
 */
public final class Colors {
    public static final int icon_tint = R.color.icon_tint;
}
