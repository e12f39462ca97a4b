/*
 * Callbacks that an ad slot sends to its listener. Most take the numeric ad type and an int unit
 * id, and the two failure callbacks add an error code.
 */
package com.syvitia.android.ad.model;

import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.ad.view.AdSelfRewardedInterstitial;

/**
 * Events of one ad slot. Ad types: 1 banner, 2 interstitial, 3 native, 4 rewarded, 5 splash/open,
 * 6 rewarded interstitial.
 */
public interface IGoogleAdmob {
    /**
     * Unlike the other callbacks, this one names the ad by a string source id and a level, not by
     * an int unit id.
     */
    void onAdmobPreLoaded(int adType, String adSrcId, int level);

    void loadAdFail(int adType, int unitid, int errorCode);

    void loadAdSuccess(int adType, int unitid);

    void onShowAd(int adType, int unitid);

    void onClickedAd(int adType, int unitid);

    void close(int adType, int unitid);

    void initAdFail(int adType, int unitid, int errorCode);

    /**
     * The two rewarded close callbacks pass the ad view itself and whether the reward was earned,
     * instead of a type and unit id.
     */
    void closeRewarded(AdSelfRewarded rewarded, boolean gotReward);

    void closeRewardedInterstitial(AdSelfRewardedInterstitial interstitial, boolean gotReward);

    void onNativeAdOpen(int unitid);

    void onUserEarnedReward(int adType, int unitid, int amount);
}
