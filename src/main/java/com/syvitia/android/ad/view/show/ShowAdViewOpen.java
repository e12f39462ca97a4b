/*
 * Loads and shows an app-open ad for ad type 5, either as a Google Mobile Ads AppOpenAd or as a
 * self-served ad held in selfAdInfo. loadOpenAd runs the inherited loadAd, and loadThirdAd issues
 * the Google request; its callback stores the ad and records channel 2 with setAdLoaded.
 * showOpenAd branches on getLoadedChannel: channel 2 shows the stored AppOpenAd, and any other
 * channel starts OpenAdActivity for the self ad. The full-screen callback tracks isShowingOpenAd
 * and isClose, and on dismissal calls destroy, so another show needs a fresh load.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.model.AdUnit;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.SplashTheme;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfSplash;

import app.editor.log.UiLogger;

/**
 * 显示 OpenAd
 */
public class ShowAdViewOpen extends ShowAdView {

    private static final String TAG = "ShowAdViewOpen";

    private AppOpenAd appOpenAd = null;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * isShowingOpenAd turns true only in onAdShowedFullScreenContent and false on dismissal or
     * show failure; showOpenAd checks it so an ad already on screen is not shown again.
     */
    private boolean isShowingOpenAd;
    private boolean isClose = false;

    public ShowAdViewOpen(Context context, int _app_ad_position, IGoogleAdmob iAdCallback)
            throws AdInitException {
        super(context, _app_ad_position, iAdCallback, 5);
    }

    @Override
    public void destroy() {
        // After the superclass cleanup, only the reference for the channel that loaded is dropped
        // here: a channel 2 load clears appOpenAd, and any other clears selfAdInfo.
        super.destroy();
        try {
            if (getLoadedChannel() == 2) {
                if (appOpenAd != null) {
                    appOpenAd = null;
                }
            } else {
                if (selfAdInfo != null) {
                    selfAdInfo = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadHandleSelf(SelfAdInfo selfAdInfo) {
        super.loadHandleSelf(selfAdInfo);
    }

    public void loadOpenAd() throws AdInitException {
        loadAd();
    }

    @Override
    public void loadThirdAd() {
        // currentUnit is read once into a local, so the load callback reports the same unit code
        // it requested; with no unit the method returns before any request or report.
        AdUnit adUnit = currentUnit;
        UiLogger.logDebug(TAG, "InterstitialAd UnitId: " + (adUnit != null ? adUnit.getCode() : "null"));
        if (adUnit == null) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                Log.d(TAG, "==============openad loaded===");
                appOpenAd = ad;
                // Channel 2 is recorded before listeners are told, because showOpenAd and destroy
                // branch on this value.
                setAdLoaded(2);
                if(iAdCallback != null) {
                    iAdCallback.loadAdSuccess(5, unitid);
                    iAdCallback.onAdmobPreLoaded(5, adUnit.getCode(), level);
                }
                AgentApi.adFill(context, unitid, AgentApi.GOOGLESOURCE, getAgentAdInfo(), uuid);
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Log.e(TAG, "==============load openad fail==" + loadAdError.getCode());
                loadAdFail(loadAdError.getCode());
            }
        };

        AdRequest request = getAdRequestBuilder(context).build();
        // Requests a portrait-only app-open ad; the result arrives later in loadCallback, while
        // reportThridAdReq runs at once, before the outcome is known.
        AppOpenAd.load(
                context, adUnit.getCode(), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        reportThridAdReq();
    }

    /**
     * 在指定的activity 上下文环境中展示广告。
     *
     * @param activity ：广告上下文activity
     */
    public boolean showOpenAd(Activity activity, SplashTheme splashTheme) {
        if (IGGAds.getIGGAds().isInited() && isLoaded()) {
            // The splash theme is stored on any existing self ad before the channel branch,
            // whichever channel loaded.
            if (selfAdInfo != null) {
                selfAdInfo.splashTheme = splashTheme;
            }
            // Returns true on channel 2 even when the guard below skips the show; every other
            // path, including a started OpenAdActivity, returns false.
            if (getLoadedChannel() == 2) {
                if (!isShowingOpenAd && appOpenAd != null) {
                    FullScreenContentCallback fullScreenContentCallback =
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    isShowingOpenAd = false;
                                    isClose = true;
                                    notifyAdClose();
                                    AgentApi.adClose(context, unitid, AgentApi.GOOGLESOURCE, null);
                                    destroy();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.e(TAG, "==============disp openad fail==" + adError.getCode());
                                    // On show failure only the showing flag is reset; no close is
                                    // reported and the ad is kept.
                                    isShowingOpenAd = false;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    isShowingOpenAd = true;
                                    isClose = false;
                                    if(iAdCallback != null) {
                                        iAdCallback.onShowAd(5, unitid);
                                    }
                                    // A supplier is passed instead of a snapshot, so each call
                                    // reads the current isClose and turns false once dismissal
                                    // sets it.
                                    reportShowEvent(context, getAgentAdInfo(), () -> isNotClosed());
                                }

                                private Boolean isNotClosed() {
                                    return !isClose;
                                }
                            };
                    appOpenAd.show(activity, fullScreenContentCallback);
                } else {
                    UiLogger.logDebug(TAG, "The openad wasn't loaded yet.");
                }
                return true;
            } else {
                if (selfAdInfo != null) {
                    updateAgentParam(selfAdInfo);
                    OpenAdActivity.startAdActivity(context, unitid, app_ad_position, adChannel);
                }
            }
        }

        return false;
    }
	
	 /**
     * 自定义 广告界面
     *
     * @param activity
     * @return
     */
    @Override
    public AdSelfSplash showSelfAdActivity(Activity activity) {
        // Copies unitid into the new AdSelfSplash before initAdSelfSplash, reports the show with
        // type 5 and returns the view; without selfAdInfo it returns null and reports nothing.
        if (selfAdInfo != null) {
            AdSelfSplash adSelfSplash = new AdSelfSplash(activity, selfAdInfo, uuid, iAdCallback);
            adSelfSplash.unitid = unitid;
            adSelfSplash.initAdSelfSplash(unitid, activity);

            if(iAdCallback != null) {
                iAdCallback.onShowAd(5, unitid);
            }
            return adSelfSplash;
        }
        return null;
    }

}
