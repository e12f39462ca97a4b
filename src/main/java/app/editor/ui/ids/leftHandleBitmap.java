package app.editor.ui.ids;

import com.cylerix.android.videoeditor.R;

/**
 * Id of the ad slot in host screens.
 */
public final class leftHandleBitmap {
    public static final int adContainer = R.id.ad_container;
}
