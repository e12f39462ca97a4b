/*
 * Constants equal to the app's ids of the same names, for the support page's status bar, web view
 * and progress bar.
 */
package lib.sdk.feedback.res;

import com.cylerix.android.videoeditor.R;

/**
 * Views of the support-ticket page.
 */
public final class ViewIds {
    public static final int statusBarView = R.id.statusBarView;
    public static final int webView = R.id.webView;
    public static final int progressBar = R.id.progressBar;
}
