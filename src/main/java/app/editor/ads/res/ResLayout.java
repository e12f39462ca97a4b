package app.editor.ads.res;

import com.cylerix.android.videoeditor.R;

/**
 * Layout of the self-served splash ad.
 */
public final class ResLayout {
    public static final int ad_self_splash = R.layout.ad_self_splash;
}
