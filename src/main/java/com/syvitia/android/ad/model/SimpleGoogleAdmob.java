/*
 * Implements all eleven IGoogleAdmob methods with empty bodies. A subclass or anonymous class
 * overrides only the events it handles, and every other event is silently dropped.
 */
package com.syvitia.android.ad.model;

import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.ad.view.AdSelfRewardedInterstitial;

/**
 * An ad slot listener that ignores every event; callers override the ones they need.
 */
public class SimpleGoogleAdmob implements IGoogleAdmob {
    /**
     * This class does not implement IGoogleAdmobPaidEvent, so a listener that wants paid values
     * must add that interface and its onPaidEvent itself.
     */
    @Override
    public void onAdmobPreLoaded(int adType, String adSrcId, int level) {
    }

    @Override
    public void loadAdFail(int adType, int unitid, int errorCode) {
    }

    @Override
    public void loadAdSuccess(int adType, int unitid) {
    }

    @Override
    public void onShowAd(int adType, int unitid) {
    }

    @Override
    public void onClickedAd(int adType, int unitid) {
    }

    @Override
    public void close(int adType, int unitid) {
    }

    @Override
    public void initAdFail(int adType, int unitid, int errorCode) {
    }

    /**
     * Override this to act on gotReward; left empty, closing a rewarded ad gives the caller no
     * signal about the reward.
     */
    @Override
    public void closeRewarded(AdSelfRewarded rewarded, boolean gotReward) {
    }

    @Override
    public void closeRewardedInterstitial(AdSelfRewardedInterstitial interstitial, boolean gotReward) {
    }

    @Override
    public void onNativeAdOpen(int unitid) {
    }

    @Override
    public void onUserEarnedReward(int adType, int unitid, int amount) {
    }
}
