/*
 * A native ad template view whose setNativeAd lets the base template bind the ad first. It then
 * shows the ad's body text in the secondary text view, hides the rating bar and registers that
 * text view as the ad's body view.
 */
package com.cylerix.common.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.view.nativetemplates.TemplateView;

/**
 * 广告样式重写
 */

public class TemplateOverWriteView extends TemplateView {
  public TemplateOverWriteView(Context context) {
    super(context);
  }

  public TemplateOverWriteView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public TemplateOverWriteView(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  @Override
  public void setNativeAd(UnifiedNativeAd nativeAd) {
    super.setNativeAd(nativeAd);
    String store = nativeAd.getBody();
    secondaryView.setVisibility(View.VISIBLE);
    ratingBar.setVisibility(GONE);
    secondaryView.setText(store);
    nativeAdView.setBodyView(secondaryView);
  }
}
