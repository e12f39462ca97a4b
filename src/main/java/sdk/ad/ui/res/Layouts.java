package sdk.ad.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Layouts of the native template, self banner and self interstitial ads.
 */
public final class Layouts {
    public static final int native_template = R.layout.ad_native_template;
    public static final int self_banner = R.layout.ad_self_banner;
    public static final int self_interstitial = R.layout.ad_self_interstitial;
}
