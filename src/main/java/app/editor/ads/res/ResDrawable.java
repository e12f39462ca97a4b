/*
 * Three drawable ids: the close icon, and a pair for the sound toggle in its off and on states.
 */
package app.editor.ads.res;

import com.cylerix.android.videoeditor.R;

/**
 * Icons of the self-served splash ad.
 */
public final class ResDrawable {
    public static final int ic_close = R.drawable.ad_ic_close;
    public static final int ic_sound_off = R.drawable.ad_ic_sound_off;
    public static final int ic_sound_on = R.drawable.ad_ic_sound_on;
}
