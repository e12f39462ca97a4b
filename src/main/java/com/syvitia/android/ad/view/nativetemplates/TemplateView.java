package com.syvitia.android.ad.view.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The frame a native ad is shown in: it takes the template's colours; its text rows are the
 * TextViews it holds, in order (primary, secondary, tertiary).
 */
public class TemplateView extends FrameLayout {
    private UnifiedNativeAd nativeAd;
    private int iconRoundSize;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.mainBackgroundColor != null) {
            setBackground(styles.mainBackgroundColor);
        }
        int[] colors = {styles.primaryTextTypefaceColor, styles.secondaryTextTypefaceColor, styles.tertiaryTextTypefaceColor};
        int row = 0;
        for (int i = 0; i < getChildCount() && row < colors.length; i++) {
            if (getChildAt(i) instanceof TextView) {
                if (colors[row] != 0) {
                    ((TextView) getChildAt(i)).setTextColor(colors[row]);
                }
                row++;
            }
        }
    }

    public void setIconRoundSize(int iconRoundSize) {
        this.iconRoundSize = iconRoundSize;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }
}
