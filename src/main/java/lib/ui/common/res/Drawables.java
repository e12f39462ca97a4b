package lib.ui.common.res;

import com.cylerix.android.videoeditor.R;

/**
 * Drawables of the in-app browser.
 */
public final class Drawables {
    public static final int ic_close = R.drawable.ic_close;
}
