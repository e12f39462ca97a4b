package app.editor.ads.res;

import com.cylerix.android.videoeditor.R;

/**
 * Ids of the ad slots in host screens.
 */
public final class AdIds {
    public static final int adContainer = R.id.ad_container;
}
