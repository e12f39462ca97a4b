/*
 * Constants equal to the app's view ids of the same names, so the ad templates find their views
 * through this class.
 */
package sdk.ad.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Views of the native template, self banner and self interstitial ads.
 */
public final class Ids {
    public static final int ad_container = R.id.ad_container;
    public static final int ad_content = R.id.ad_content;
    public static final int ad_image = R.id.ad_image;
    public static final int big_template = R.id.big_template;
    public static final int small_template = R.id.small_template;
    public static final int iv_close = R.id.iv_close;
    public static final int player_view = R.id.player_view;
    /**
     * These hold the same values as the rewarded-ad constants with those names, since both classes
     * read the app's one R class.
     */
    public static final int progress_bar = R.id.progress_bar;
    public static final int tv_countdown = R.id.tv_countdown;
}
