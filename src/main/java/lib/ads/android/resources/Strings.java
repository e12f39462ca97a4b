/*
 * Text ids for the ad's close dialog; keep_watching maps to the app string continue_watching, the
 * one differing name.
 */
package lib.ads.android.resources;

import com.cylerix.android.videoeditor.R;

/**
 * Texts of the self-served rewarded ad.
 */
public final class Strings {
    public static final int ad_close_dialog_content = R.string.ad_close_dialog_content;
    public static final int close_ad = R.string.close_ad;
    public static final int keep_watching = R.string.continue_watching;
}
