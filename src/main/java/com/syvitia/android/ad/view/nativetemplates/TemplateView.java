/*
 * Builds its whole view tree in code. The other two constructors lead to the three-argument one,
 * which nests a vertical column of headline text, a second line and a small rating bar inside the
 * native ad view. setNativeAd fills only the headline, so the second line and rating bar stay
 * empty. setStyles reads only the main background and the first two text colours.
 */
package com.syvitia.android.ad.view.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * A native ad template: a native ad view holding the headline (primary), a second line and a
 * rating bar. setNativeAd shows the ad's headline; setStyles applies the template's colours.
 */
public class TemplateView extends FrameLayout {
    protected UnifiedNativeAdView nativeAdView;
    protected TextView primaryView;
    protected TextView secondaryView;
    protected RatingBar ratingBar;
    protected UnifiedNativeAd nativeAd;
    private int iconRoundSize;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The column goes inside nativeAdView because any asset view registered with the native ad
        // view must be one of its descendants.
        nativeAdView = new UnifiedNativeAdView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        primaryView = new TextView(context);
        secondaryView = new TextView(context);
        // ratingBarStyleSmall is passed as the default style attribute, which gives the compact,
        // indicator-only rating bar.
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        column.addView(primaryView);
        column.addView(secondaryView);
        column.addView(ratingBar);
        nativeAdView.addView(column);
        // MATCH_PARENT width with WRAP_CONTENT height, so the template is only as tall as its
        // texts and rating bar.
        addView(nativeAdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A null style throws NullPointerException. A null drawable or a 0 colour leaves the
        // current look unchanged, so a second call overrides only what that second style sets.
        if (styles.mainBackgroundColor != null) {
            setBackground(styles.mainBackgroundColor);
        }
        if (styles.primaryTextTypefaceColor != 0) {
            primaryView.setTextColor(styles.primaryTextTypefaceColor);
        }
        if (styles.secondaryTextTypefaceColor != 0) {
            secondaryView.setTextColor(styles.secondaryTextTypefaceColor);
        }
    }

    public void setIconRoundSize(int iconRoundSize) {
        this.iconRoundSize = iconRoundSize;
    }

    /**
     * A null ad throws at getHeadline. The headline view is registered before
     * nativeAdView.setNativeAd binds the ad, so the registration is in place when binding happens.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        primaryView.setText(nativeAd.getHeadline());
        nativeAdView.setHeadlineView(primaryView);
        nativeAdView.setNativeAd(nativeAd);
    }
}
