/*
 * Displays a self-served banner image inside a given container and reports its show, click and
 * close. showSelfBanner inflates the banner layout into this view and swaps it in as the
 * container's only child. It loads the banner image with Glide when one exists and wires clicks to
 * clickAd. close hides the view and reports the close.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;

import java.util.UUID;

import com.bumptech.glide.Glide;
import sdk.ad.ui.res.Ids;
import sdk.ad.ui.res.Layouts;

public class AdSelfBanner extends BaseView {
    private static String TAG = "AdBanner";


    public AdSelfBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfBanner(Context context, SelfAdInfo selfAdInfo, UUID uuid, IGoogleAdmob iGoogleAdmob) {
        super(context, selfAdInfo, uuid, iGoogleAdmob);
    }

    @Override
    public LifeListener getLifeListener() {
        // No lifecycle callbacks are needed, since the banner holds no player or timer.
        return null;
    }

    @Override
    public boolean close() {
        setVisibility(GONE);
        closeAdReport();
        isClose = true;
        return true;
    }

    private void onBannerClick(View view) {
        clickAd(1);
    }

    public void showSelfBanner(ViewGroup banner_view) {
        // Without a usable context nothing is inflated or reported.
        Context applicationContext = UIUtil.getAvalidContext(getContext());
        if (applicationContext == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) RelativeLayout.inflate(applicationContext, Layouts.self_banner, AdSelfBanner.this);
        mainView = parent.findViewById(Ids.ad_image);
        // The image stays hidden unless a banner item supplies a URL.
        mainView.setVisibility(GONE);
        banner_view.removeAllViews();
        banner_view.addView(this);
        banner_view.setVisibility(VISIBLE);
        if (selfAdInfo != null) {
            SelfAdImage image = selfAdInfo.getBannerItem();
            if (image != null) {
                ImageView bannerImg = (ImageView) mainView;
                String url = image.getUrl();
                String host = Contrl.getAdDomain(applicationContext);
                url = UIUtil.getAvalidUrl(host, url);
                Glide.with(applicationContext)
                        .load(url)
                        .into(bannerImg);
                mainView.setVisibility(VISIBLE);
                mainView.setOnClickListener(v -> onBannerClick(v));
            }

            // The show is reported whenever ad info exists, even when no banner image was found.
            reportShowEvent();
        }
    }
}
