/*
 * Loads and shows a rewarded interstitial for ad type 6, either through Google
 * RewardedInterstitialAd or as a self-served ad in selfAdInfo. loadThirdAd starts the asynchronous
 * load; on success the callback stores the ad, attaches the paid listener and the full-screen
 * callback, and only then reports load success. showRewardedInterstitialAd branches on
 * getLoadedChannel: channel 2 shows the stored ad with a reward listener that sets gotReward,
 * while other channels start AdActivity or open the ad's URL. Dismissal hands gotReward to
 * closeRewarded and calls destroy.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfRewardedInterstitial;

/**
 * 激励插屏广告
 */

public class ShowAdViewRewardedInterstitial extends ShowAdView {

    private static final String TAG = "ShowAdViewRI";
    public RewardedInterstitialAd mRewardedInterstitialAd;
    /**
     * gotReward is set only by the reward listener and never reset in this class; isClose is reset
     * before each show and set on dismissal.
     */
    private boolean gotReward = false;
    private boolean isClose = false;

    public ShowAdViewRewardedInterstitial(Context context, int _app_ad_position, IGoogleAdmob iAdCallback)
            throws AdInitException {
        super(context, _app_ad_position, iAdCallback, 6);
    }

    public ShowAdViewRewardedInterstitial(Context context, int _app_ad_position, AdChannel adChannel, IGoogleAdmob iAdCallback)
            throws AdInitException {
        super(context, _app_ad_position, adChannel, iAdCallback, 6);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Both references are cleared whichever channel loaded.
        mRewardedInterstitialAd = null;
        selfAdInfo = null;
    }

    public void loadRewardedInterstitialAd() throws AdInitException {
        loadAd();
    }

    @Override
    public void loadThirdAd() {
        RewardedInterstitialAdLoadCallback rewardedInterstitialAdLoadCallback = new RewardedInterstitialAdLoadCallback() {
            private void reportRewardedInterstitialPaid(RewardedInterstitialAd rewardedAd, AdValue adValue) {
                reportPaidEvent(adValue, rewardedAd.getResponseInfo());
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e(TAG, "onAdFailedToLoad errorCode = " + loadAdError.getCode());
                loadAdFail(loadAdError.getCode());
            }

            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                Log.e(TAG, "onAdLoaded");
                // The ad, its paid listener and its full-screen callback are all in place before
                // notifyAndReportLoadSuccess, so a listener that shows the ad at once gets every
                // callback.
                mRewardedInterstitialAd = rewardedInterstitialAd;
                rewardedInterstitialAd.setOnPaidEventListener(adValue -> reportRewardedInterstitialPaid(rewardedInterstitialAd, adValue));
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                notifyAdShow();
                                reportShowEvent(context, getAgentAdInfo(), () -> isNotClosed());
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                isClose = true;

                                if (iAdCallback != null) {
                                    // closeRewarded runs before notifyAdClose, so the reward
                                    // result reaches the caller first; destroy then clears the ad,
                                    // and the next show needs a new load.
                                    iAdCallback.closeRewarded(null, gotReward);
                                }
                                notifyAdClose();
                                AgentApi.adClose(context, unitid, AgentApi.GOOGLESOURCE, null);
                                destroy();
                            }


                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A show failure goes through loadAdFail with the error code, the
                                // same path as a failed load.
                                loadAdFail(adError.getCode());
                            }

                            private Boolean isNotClosed() {
                                return !isClose;
                            }
                        };
                rewardedInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                notifyAndReportLoadSuccess();
            }
        };

        // reportThridAdReq runs right after the request is issued, before its outcome is known.
        RewardedInterstitialAd.load(context, getCurrentADSrcID(), getAdRequestBuilder(context).build(), rewardedInterstitialAdLoadCallback);
        reportThridAdReq();
    }

    /**
     * 在指定的activity 上下文环境中展示广告
     *
     * @param activity ：广告上下文activity
     */
    public boolean showRewardedInterstitialAd(final Activity activity) {
        // Returns true on channel 2 even when the ad is missing or not loaded and nothing is
        // shown; this branch does not check whether IGGAds is initialised.
        if (getLoadedChannel() == 2) {
            if (mRewardedInterstitialAd != null && isLoaded()) {
                isClose = false;
                mRewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Marks the reward for the dismissal callback, tells the listener with
                        // type 6 and the amount, and records a click plus an excitation event
                        // passing 1.
                        gotReward = true;
                        if (iAdCallback != null) {
                            iAdCallback.onUserEarnedReward(6, unitid, rewardItem.getAmount());
                        }
                        SelfAdInfo agentAdInfo = getAgentAdInfo();
                        AgentApi.adClick(activity, unitid, AgentApi.GOOGLESOURCE, agentAdInfo, uuid);
                        AgentApi.excitationEvent(activity, agentAdInfo, uuid, unitid, AgentApi.GOOGLESOURCE, getCurrentADSrcID(), 1);
                    }
                });
            }
            return true;
        } else {
            // 自有广告
            if (!IGGAds.getIGGAds().isInited() || !isLoaded() || selfAdInfo == null) {
                return false;
            }
            Log.e(TAG, "adself ");
            int mediaType = selfAdInfo.getMediaType();
            // Media types 1 and 2 open AdActivity and return false even though it starts; other
            // types open the URL and return true even when the URL is empty or no app handles it.
            if (mediaType == 2 || mediaType == 1) {
                Log.e(TAG, "adself video");
                updateAgentParam(selfAdInfo);
                AdActivity.startAdActivity(activity, unitid, app_ad_position, selfAdInfo);
                return false;
            } else {
                // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the
                // click is reported only after resolveActivity finds a handler and the start runs.
                final Context mContext = activity.getApplication();
                String url = selfAdInfo.getAnd_url();

                if (TextUtils.isEmpty(url)) {
                    return true;
                }

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = intent.resolveActivity(mContext.getPackageManager());
                if (componentName != null) {
                    mContext.startActivity(intent);
                    updateAgentParam(selfAdInfo);
                    AgentApi.adClick(mContext, unitid, AgentApi.SELFSOURCE, selfAdInfo, uuid);
                }
            }
            return true;
        }
    }

    /**
     * 自定义 广告界面
     *
     * @param activity
     * @return
     */
    @Override
    public AdSelfRewardedInterstitial showSelfAdActivity(Activity activity) {
        if (selfAdInfo != null) {
            // Copies position and channel into the new view before initAdRewarded, reports the
            // show and returns the view; without selfAdInfo it returns null.
            AdSelfRewardedInterstitial adSelfSplash = new AdSelfRewardedInterstitial(activity, selfAdInfo, uuid, iAdCallback);
            adSelfSplash.app_ad_position = app_ad_position;
            adSelfSplash.adChannel = adChannel;
            adSelfSplash.initAdRewarded(unitid, activity);
            notifyAdShow();
            return adSelfSplash;
        }
        return null;
    }
}
