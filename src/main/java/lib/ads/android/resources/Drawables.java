/*
 * Gives the ad code the app's drawable ids; ad_sound_close is the sound-off icon and
 * ad_volume_open the sound-on icon.
 */
package lib.ads.android.resources;

import com.cylerix.android.videoeditor.R;

/**
 * Images of the self-served rewarded ad.
 */
public final class Drawables {
    public static final int ad_dialog_background = R.drawable.ad_dialog_background;
    public static final int ad_sound_close = R.drawable.ad_ic_sound_off;
    public static final int ad_volume_open = R.drawable.ad_ic_sound_on;
}
