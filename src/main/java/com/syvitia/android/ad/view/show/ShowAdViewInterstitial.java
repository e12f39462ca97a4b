/*
 * Loads and shows a full-screen interstitial, either a Google Mobile Ads InterstitialAd or a
 * self-served ad from SelfAdInfo. loadInterstitialAd starts the inherited loadAd; loadThirdAd
 * builds and requests the InterstitialAd and maps its listener events onto the inherited notify
 * and report methods. showInterstitialAd branches on getLoadedChannel(): for 2 it calls show() on
 * the InterstitialAd, otherwise it starts AdActivity with the self ad. Closing the ad calls
 * destroy, so another load must run before the next show.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfInterstitial;

import app.editor.log.UiLogger;

public class ShowAdViewInterstitial extends ShowAdView {

    private final String TAG = "ShowAdViewInterstitial";
    private InterstitialAd mInterstitialAd;
    /**
     * Set true on close and false on open; the show report reads it later through isNotClosed to
     * learn whether the ad is still on screen.
     */
    private boolean isClose = false;

    public ShowAdViewInterstitial(Context context, int type, IGoogleAdmob mAdCallback) throws AdInitException {
        super(context, type, mAdCallback, 2);
    }

    public ShowAdViewInterstitial(Context context, int type, AdChannel adChannel, IGoogleAdmob mAdCallback) throws AdInitException {
        super(context, type, adChannel, mAdCallback, 2);

    }

    /**
     * Logs the value in micros, then forwards it with the ad's response info for the revenue
     * report.
     */
    private void onInterstitialPaidEvent(InterstitialAd interstitialView, AdValue value) {
        Log.d(TAG, "InterstitialAd onPaidEvent : " + value.getValueMicros());
        reportPaidEvent(value, interstitialView.getResponseInfo());
    }

    @Override
    public void destroy() {
        // InterstitialAd is not destroyed itself here; its listeners are cleared and the reference
        // is dropped, so showInterstitialAd logs that nothing is loaded.
        super.destroy();
        try {
            if (getLoadedChannel() == 2) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.setAdListener(null);
                    mInterstitialAd.setOnPaidEventListener(null);
                    mInterstitialAd = null;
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

    /*
        加载loadInterstitial广告
     */
    public void loadInterstitialAd() throws AdInitException {
        loadAd();
    }

    @Override
    public void loadThirdAd() {
        InterstitialAd google_interstitialView = new InterstitialAd(context);
        // Stored before the currentUnit check, so the field holds the new InterstitialAd even when
        // the method returns without requesting.
        this.mInterstitialAd = google_interstitialView;
        String currentADSrcID = getCurrentADSrcID();
        UiLogger.logDebug(TAG, "InterstitialAd UnitId: " + currentADSrcID);
        // With no current unit, no unit id, listener or request is set and no request is reported.
        if (currentUnit == null) return;
        google_interstitialView.setAdUnitId(currentADSrcID);
        google_interstitialView.setOnPaidEventListener(value -> onInterstitialPaidEvent(google_interstitialView, value));
        google_interstitialView.setAdListener(new AdListener() {
            // Records that onAdClicked already reported a click, so onAdLeftApplication does not
            // report the same click again.
            public boolean isClick = false;

            // Reads the outer isClose when called, so the show report sees the state at check time
            // rather than at open time.
            private Boolean isNotClosed() throws Exception {
                return !isClose;
            }

            @Override
            public void onAdClicked() {
                isClick = true;
                notifyAndReportAdClick();
            }

            @Override
            public void onAdClosed() {
                isClose = true;
                isClick = false;
                notifyAdClose();
                AgentApi.adClose(context, unitid, AgentApi.GOOGLESOURCE, null);
                // Releases the InterstitialAd right after close, so the same ad cannot be shown
                // twice.
                destroy();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "InterstitialAd onAdFailedToLoad errorCode = " + errorCode);
                loadAdFail(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app counts as a click only if none was reported; a click then leave
                // gives one report, a leave alone also gives one.
                if (!isClick) notifyAndReportAdClick();
                isClick = false;
            }

            @Override
            public void onAdLoaded() {
                UiLogger.logDebug(TAG, "InterstitialAd onAdLoaded success");
                notifyAndReportLoadSuccess();
            }

            @Override
            public void onAdOpened() {
                // Both flags are reset on open so state from an earlier showing does not carry
                // over.
                isClick = false;
                isClose = false;
                notifyAdShow();
                // The supplier lets reportShowEvent check later whether the ad is still open.
                reportShowEvent(context, getAgentAdInfo(), () -> isNotClosed());
            }

        });
        google_interstitialView.loadAd(getAdRequestBuilder(context).build());
        reportThridAdReq();
    }

    @Override
    public AdSelfInterstitial showSelfAdActivity(Activity activity) {
        if (null != selfAdInfo) {
            AdSelfInterstitial interstitial = new AdSelfInterstitial(activity, selfAdInfo, uuid, iAdCallback);
            interstitial.app_ad_position = app_ad_position;
            interstitial.adChannel = adChannel;
            interstitial.initAdInterstitial(unitid, activity);
            notifyAdShow();
            return interstitial;
        }
        return null;
    }

    /*
        显示loadInterstitial广告
     */
    public boolean showInterstitialAd() {
        // Returns true for channel 2 once initialised and loaded; the self-served path returns
        // false even after starting AdActivity, as does the case of no init or no load.
        if (IGGAds.getIGGAds().isInited() && isLoaded()) {
            if (getLoadedChannel() == 2) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show();
                } else {
                    UiLogger.logDebug(TAG, "The interstitial wasn't loaded yet.");
                }
                return true;
            } else {
                if (null != selfAdInfo) {
                    // Agent parameters are updated from the self ad before AdActivity starts, so
                    // statistics carry this ad's details.
                    updateAgentParam(selfAdInfo);
                    AdActivity.startAdActivity(context, unitid, app_ad_position, selfAdInfo);
                }
            }
        }
        return false;
    }

    /**
     * Null before loadThirdAd runs and after destroy.
     */
    public InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }
}
