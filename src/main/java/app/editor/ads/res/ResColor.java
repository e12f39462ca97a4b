package app.editor.ads.res;

import com.cylerix.android.videoeditor.R;

/**
 * Colours of the self-served splash ad.
 */
public final class ResColor {
    public static final int ad_background = R.color.ad_background;
}
