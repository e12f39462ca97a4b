package lib.ui.common.res;

import com.cylerix.android.videoeditor.R;

/**
 * View ids of the in-app browser and its error page.
 */
public final class Ids {
    public static final int toolbar = R.id.toolbar;
    public static final int frame = R.id.frame;
    public static final int btn_retry = R.id.btn_retry;
}
