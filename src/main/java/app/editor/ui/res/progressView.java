package app.editor.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Layout of the full-screen ad host.
 */
public final class progressView {
    public static final int layoutId = R.layout.ad_activity;
}
