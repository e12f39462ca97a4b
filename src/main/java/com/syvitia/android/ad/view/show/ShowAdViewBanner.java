/*
 * Loads and shows a banner ad from one of two sources: a Google Mobile Ads AdView built in
 * loadThirdAd, or a self-served ad described by a SelfAdInfo whose banner image is preloaded in
 * loadHandleSelf. Loading goes through the inherited loadAd, after loadBanner optionally sets
 * adSize. Both the AdView and the self banner item read adSize, so it must be set before loading.
 * showBanner and destroy branch on getLoadedChannel(): for 2 they act on mAdView, otherwise on
 * selfAdInfo.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IDestroyable;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfBanner;
import com.syvitia.android.ad.view.BaseView;

import app.editor.ads.res.AdIds;
import app.editor.log.AppInfo;

public class ShowAdViewBanner extends ShowAdView {

    private static final String TAG = "ShowAdViewBanner";
    public AdView mAdView;
    /**
     * Stays LARGE_BANNER unless loadBanner replaces it before the load starts.
     */
    private AdSize adSize = AdSize.LARGE_BANNER;
    public ShowAdViewBanner(Context context, int type, IGoogleAdmob adCallback) throws AdInitException {
        super(context, type, adCallback, 1);
    }

    public ShowAdViewBanner(Context context, int type, AdChannel adChannel, IGoogleAdmob adCallback) throws AdInitException {
        super(context, type, adChannel, adCallback, 1);
    }


    /**
     * Passes the AdView's response info along with the value so the revenue report carries the
     * details of the serving response.
     */
    private void onBannerPaidEvent(AdView adView, AdValue value) {
        reportPaidEvent(value, adView.getResponseInfo());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Exceptions during release are printed and swallowed, so destroy never throws to its
        // caller.
        try {
            if (getLoadedChannel() == 2) {
                if (mAdView != null) {
                    // The view is detached from its container before being destroyed, so no layout
                    // keeps showing a destroyed AdView.
                    ViewParent parent = mAdView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mAdView);
                    }
                    // Listeners are cleared so no late SDK callback reaches this object after
                    // destroy.
                    mAdView.setAdListener(null);
                    mAdView.setOnPaidEventListener(null);
                    mAdView.destroy();
                    // Nulling the field makes showBanner's null check skip this banner until a new
                    // load creates another AdView.
                    mAdView = null;
                }
            } else {
                if (null != selfAdInfo) {
                    selfAdInfo = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the size and then loads; calling loadAd directly keeps whatever adSize the last load
     * used.
     */
    public void loadBanner(AdSize bannerSize) throws AdInitException {
        this.adSize = bannerSize;
        loadAd();
    }

    @Override
    public void loadHandleSelf(SelfAdInfo selfAdInfo) {
        super.loadHandleSelf(selfAdInfo);

        // The current adSize is passed in before getBannerItem is read, so the item returned
        // depends on the requested size.
        selfAdInfo.initBannerAdListItem(adSize);
        SelfAdImage image = selfAdInfo.getBannerItem();
        if (null != image) {
            String imgUrl = image.getUrl();
            // The stored URL is relative; the ad domain is prefixed to form the full address that
            // is preloaded.
            imgUrl = Contrl.getAdDomain(context) + imgUrl;
            // Preloading caches the image so it can appear without a fetch when the self banner is
            // shown later.
            MediaPreloadUtils.preloadImage(context, imgUrl);
        }
    }

    @Override
    public void loadThirdAd() {
        AdView adView = new AdView(AppInfo.getAppContext(context));
        // Stored before the request is issued, so destroy and showBanner can reach the AdView
        // while its load is still pending.
        this.mAdView = adView;
        // Size and unit id are set before loadAd, as the AdView needs both before it can load.
        adView.setAdSize(adSize);
        String currentADSrcID = getCurrentADSrcID();

        adView.setAdUnitId(currentADSrcID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                notifyAdClose();
                AgentApi.adClose(context, unitid, AgentApi.GOOGLESOURCE, null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "BannerAd onAdFailedToLoad errorCode = " + errorCode);
                loadAdFail(errorCode);
            }

            @Override
            public void onAdLoaded() {
                notifyAndReportLoadSuccess();
            }

            @Override
            public void onAdOpened() {
                notifyAdShow();
                notifyAndReportAdClick();
            }

        });
        // The lambda captures the local adView, so paid events keep using this AdView's response
        // info even if mAdView is later replaced or nulled.
        adView.setOnPaidEventListener(value -> onBannerPaidEvent(adView, value));
        adView.loadAd(getAdRequestBuilder(context).build());
        // The request is reported after loadAd has been issued.
        reportThridAdReq();
    }

    @Override
    public BaseView showSelfAdActivity(Activity activity) {
        // Returns null when no self-served ad has been loaded.
        if (null != selfAdInfo) {
            updateAgentParam(selfAdInfo);
            AdSelfBanner banner = new AdSelfBanner(activity, selfAdInfo, uuid, iAdCallback);
            banner.unitid = unitid;
            banner.app_ad_position = app_ad_position;
            banner.adChannel = adChannel;
            // The banner goes into the activity view with id AdIds.adContainer; the cast requires
            // that view to be a ViewGroup.
            banner.showSelfBanner((ViewGroup) activity.findViewById(AdIds.adContainer));
            notifyAdShow();
            return banner;
        }
        return null;
    }

    /**
     * 显示Banner
     */
    public IDestroyable showBanner(ViewGroup viewGroup) {
        // Nothing is shown unless the SDK is initialised and an ad has loaded, yet this object is
        // still returned.
        if (IGGAds.getIGGAds().isInited()) {
            if (isLoaded()) {
                if (getLoadedChannel() == 2) {
                    if (mAdView != null) {
                        // An AdView can have only one parent, and addView throws if mAdView still
                        // sits in another container, so it is detached first; clearing the container
                        // then leaves it holding only this banner.
                        ViewParent parent = mAdView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(mAdView);
                        }
                        viewGroup.removeAllViews();
                        viewGroup.addView(mAdView);
                        // The show report is given the attached view along with the ad info.
                        reportShowEventByView(getContext(), getAgentAdInfo(), mAdView);
                    }
                } else {
                    if (null != selfAdInfo) {
                        // A new AdSelfBanner is built on each call, using this loader's context
                        // rather than the container's.
                        AdSelfBanner banner = new AdSelfBanner(context, selfAdInfo, uuid, iAdCallback);
                        banner.unitid = unitid;
                        banner.app_ad_position = app_ad_position;
                        banner.adChannel = adChannel;
                        banner.showSelfBanner(viewGroup);
                        notifyAdShow();
                    }
                }
            }
        }

        // The returned IDestroyable is this loader, so calling destroy on it releases the AdView
        // or self ad through destroy above.
        return this;
    }
}
