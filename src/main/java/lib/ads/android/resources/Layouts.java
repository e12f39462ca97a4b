package lib.ads.android.resources;

import com.cylerix.android.videoeditor.R;

/**
 * Layouts of the self-served rewarded ad.
 */
public final class Layouts {
    public static final int ad_close_dialog = R.layout.ad_close_dialog;
    public static final int ad_self_rewarded = R.layout.ad_self_rewarded;
}
