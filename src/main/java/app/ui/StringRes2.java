/*
 * Exposes string resource ids from R under their R names, plus one id taken from another class.
 */
package app.ui;

import com.cylerix.android.videoeditor.R;

/**
 * Texts of the shared toasts, lists, footers and permission prompts.
 */
public final class StringRes2 {
    public static final int NO_DATA = R.string.NO_DATA;
    public static final int defaultToastText = R.string.defaultToastText;
    public static final int default_tip = R.string.default_tip;
    public static final int emptyContentText = R.string.emptyContentText;
    public static final int emptyFailureText = R.string.emptyFailureText;
    public static final int empty_data = R.string.empty_data;
    public static final int error_message = R.string.error_message;
    public static final int footer_failure = R.string.footer_failure;
    public static final int footer_loading = R.string.footer_loading;
    public static final int footer_no_more = R.string.footer_no_more;
    public static final int footer_pull_up = R.string.footer_pull_up;
    public static final int footer_refreshing = R.string.footer_refreshing;
    public static final int footer_release = R.string.footer_release;
    public static final int footer_success = R.string.footer_success;
    /**
     * netError and network_error are separate resources, as are NO_DATA, noData and empty_data.
     * Each constant keeps its R name exactly.
     */
    public static final int netError = R.string.netError;
    public static final int network_error = R.string.network_error;
    public static final int noData = R.string.noData;
    public static final int permission_confirm = R.string.permission_confirm;
    public static final int permission_rationale = R.string.permission_rationale;
    public static final int permission_settings = R.string.permission_settings;
    public static final int permission_title = R.string.permission_title;
    /**
     * Fully qualified because this class has the same simple name, StringRes2. The value comes
     * from the app.ui2 class, not from R directly.
     */
    public static final int stringId = app.ui2.StringRes2.StringId;
}
