package lib.ui.common.res;

import com.cylerix.android.videoeditor.R;

/**
 * Layouts of the in-app browser and its error page.
 */
public final class Layouts {
    public static final int app_browser_activity_web = R.layout.app_browser_activity_web;
    public static final int layout_error_page = R.layout.layout_error_page;
}
