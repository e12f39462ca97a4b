/*
 * Two layout ids as constants: the general native-ad template and the self-served native one.
 */
package app.editor.ads.res;

import com.cylerix.android.videoeditor.R;

/**
 * Layouts of native ads.
 */
public final class AdLayouts {
    public static final int nativeAdTemplate = R.layout.ad_native_template;
    public static final int selfNativeAdTemplate = R.layout.ad_self_native;
}
