/*
 * Loads and shows a rewarded ad for ad type 4, either through the older Google RewardedAd API or
 * as a self-served ad in selfAdInfo. loadThirdAd creates the RewardedAd, keeps it in rewardedAd at
 * once and attaches a paid-event listener before loading; the load callback only reports success
 * or failure. showRewardedAd branches on getLoadedChannel: channel 2 shows the Google ad with a
 * RewardedAdCallback that tracks isClose and gotReward, while other channels play a self video or
 * open the ad's URL. Closing the Google ad calls destroy, which clears the listener and the ad.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfRewarded;

import app.editor.ui.ids.leftHandleBitmap;

/**
 * 激励广告
 */

public class ShowAdViewReward extends ShowAdView {

    private static final String TAG = "ShowAdViewReward";
    /**
     * Holds the ad from creation on, not only after it loads, which is why showRewardedAd also
     * checks isLoaded.
     */
    public RewardedAd rewardedAd;
    /**
     * Set only in onUserEarnedReward and handed to closeRewarded on close, so the caller learns
     * whether the reward was earned. gotReward is only ever set to true in this class; isClose is
     * reset to false before each show.
     */
    private boolean gotReward = false;
    private boolean isClose = false;

    public ShowAdViewReward(Context context, int _app_ad_position, IGoogleAdmob iAdCallback)
            throws AdInitException {
        super(context, _app_ad_position, iAdCallback, 4);
    }

    public ShowAdViewReward(Context context, int _app_ad_position, AdChannel adChannel, IGoogleAdmob iAdCallback)
            throws AdInitException {
        super(context, _app_ad_position, adChannel, iAdCallback, 4);
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            if (getLoadedChannel() == 2) {
                if (rewardedAd != null) {
                    // The paid listener is removed before the reference is dropped, so the
                    // released ad keeps no callback into this view.
                    rewardedAd.setOnPaidEventListener(null);
                    rewardedAd = null;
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

    public void loadRewardedAd() throws AdInitException {
        loadAd();
    }

    @Override
    public void loadThirdAd() {
        // The paid listener captures the local ad, so revenue reports use this instance even if
        // rewardedAd is later replaced or set to null.
        RewardedAd ad = new RewardedAd(context, getCurrentADSrcID());
        rewardedAd = ad;
        ad.setOnPaidEventListener(adValue -> reportRewardedPaid(ad, adValue));
        RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.e(TAG, "RewardedAd onRewardedAdLoaded ");
                notifyAndReportLoadSuccess();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.e(TAG, "RewardedAd onRewardedAdFailedToLoad errorCode = " + errorCode);
                loadAdFail(errorCode);
            }
        };
        ad.loadAd(getAdRequestBuilder(context).build(), rewardedAdLoadCallback);
        reportThridAdReq();
    }

    /**
     * Forwards the paid value together with the ad's response info to the shared reportPaidEvent.
     */
    private void reportRewardedPaid(RewardedAd rewardedAd, AdValue adValue) {
        reportPaidEvent(adValue, rewardedAd.getResponseInfo());
    }

    /**
     * 在指定的activity 上下文环境中展示广告
     *
     * @param activity ：广告上下文activity
     */
    public void showRewardedAd(final Activity activity, final ViewGroup container) {
        if (getLoadedChannel() == 2) {
            // Needs both a non-null ad and isLoaded; if either check fails nothing is shown or
            // reported.
            if (rewardedAd != null && isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        notifyAdShow();
                        reportShowEvent(activity, getAgentAdInfo(), () -> isNotClosed());
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Order on close: isClose is set, listeners hear of the close, the caller
                        // receives gotReward, then the close is reported and destroy drops
                        // rewardedAd, so another show needs loadRewardedAd again.
                        isClose = true;
                        notifyAdClose();
                        if (iAdCallback != null) {
                            iAdCallback.closeRewarded(null, gotReward);
                        }
                        AgentApi.adClose(activity, unitid, AgentApi.GOOGLESOURCE, null);
                        destroy();
                    }

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Setting gotReward here makes the later close callback pass true; the
                        // reward is reported to the listener with type 4 and its amount, then
                        // recorded both as a click and as an excitation event passing 1.
                        gotReward = true;
                        if (iAdCallback != null) {
                            iAdCallback.onUserEarnedReward(4, unitid, rewardItem.getAmount());
                        }
                        SelfAdInfo adInfo = getAgentAdInfo();
                        AgentApi.adClick(activity, unitid, AgentApi.GOOGLESOURCE, adInfo, uuid);
                        AgentApi.excitationEvent(activity, adInfo, uuid, unitid, AgentApi.GOOGLESOURCE, getCurrentADSrcID(), 1);
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {

                    }

                    private Boolean isNotClosed() {
                        return !isClose;
                    }
                };
                // Resetting isClose right before show makes isNotClosed read true for this
                // showing, even after an earlier close.
                isClose = false;
                rewardedAd.show(activity, adCallback);
            }
        } else {
            //自有广告
            if (selfAdInfo != null) {
                Log.e(TAG, "RewardedAd showRewardedAd adself ");

                // Sub type 1 plays as a video through AdSelfRewarded in the given container; every
                // other sub type opens the ad's URL instead, and an empty URL returns silently.
                if (selfAdInfo.getSub_type() == 1) {
                    //视频
                    Log.e(TAG, "RewardedAd showRewardedAd adself video");
                    AdSelfRewarded adSelfSplash = new AdSelfRewarded(activity, selfAdInfo, uuid, iAdCallback);
                    adSelfSplash.app_ad_position = app_ad_position;
                    adSelfSplash.adChannel = adChannel;
                    adSelfSplash.initAdRewarded(unitid, container);
                    notifyAdShow();

                } else {
                    // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity;
                    // resolveActivity checks first that some app handles the URI, and only after a
                    // start are agent parameters updated and the click reported.
                    final Context mContext = activity.getApplication();
                    String url = selfAdInfo.getAnd_url();

                    if (TextUtils.isEmpty(url)) {
                        return;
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
            }
        }
    }


    /**
     * 自定义 广告界面
     *
     * @param activity
     * @return
     */
    @Override
    public AdSelfRewarded showSelfAdActivity(Activity activity) {
        // Mirrors the self branch of showRewardedAd, but finds the container in the activity by
        // leftHandleBitmap.adContainer; only sub type 1 returns a view, and the URL path returns
        // null even after opening.
        if (selfAdInfo != null) {
            if (selfAdInfo.getSub_type() == 1) {
                //视频
                AdSelfRewarded adSelfSplash = new AdSelfRewarded(activity, selfAdInfo, uuid, iAdCallback);
                adSelfSplash.app_ad_position = app_ad_position;
                adSelfSplash.adChannel = adChannel;
                adSelfSplash.initAdRewarded(unitid, activity.findViewById(leftHandleBitmap.adContainer));
                notifyAdShow();
                return adSelfSplash;

            } else {
                String url = selfAdInfo.getAnd_url();

                if (TextUtils.isEmpty(url)) {
                    return null;
                }

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
                if (componentName != null) {
                    activity.startActivity(intent);
                    updateAgentParam(selfAdInfo);
                    AgentApi.adClick(activity, unitid, AgentApi.SELFSOURCE, selfAdInfo, uuid);
                }
            }
        }
        return null;
    }
}
