package lib.app.common.res;

import com.cylerix.android.videoeditor.R;

/**
 * Colours of the common list row.
 */
public final class ColorRes {
    public static final int colorDefault = R.color.colorDefault;
}
