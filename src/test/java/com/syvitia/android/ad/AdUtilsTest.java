/*
 * Asks AdUtils for an interstitial in a fresh Robolectric application, before any ad set-up, and
 * checks the answer. Each listener callback appends its name to a list, so the test can assert
 * that exactly one call came and what its arguments were. The list is checked right after the
 * request, with no looper run in between, so the answer must arrive during the call itself.
 */
package com.syvitia.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.ad.view.AdSelfRewardedInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens ask for ads and go on when none comes: before the ad SDK is set up, a request answers
 * initAdFail at once, so the caller never waits.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    @Test
    public void interstitialBeforeInitFailsAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // Unit id 7 is requested with null in the third argument.
        AdUtils.getInstance().loadInterstitialAd(context, 7, null, new IGoogleAdmob() {
            public void onAdmobPreLoaded(int adType, String adSrcId, int level) { calls.add("preloaded"); }
            public void loadAdFail(int adType, int unitid, int errorCode) { calls.add("loadAdFail"); }
            public void loadAdSuccess(int adType, int unitid) { calls.add("loadAdSuccess"); }
            public void onShowAd(int adType, int unitid) { calls.add("show"); }
            public void onClickedAd(int adType, int unitid) { calls.add("click"); }
            public void close(int adType, int unitid) { calls.add("close"); }
            // The arguments are recorded so the assertion can check their values as well as that
            // the call came.
            public void initAdFail(int adType, int unitid, int errorCode) { calls.add("initAdFail " + adType + " " + unitid + " " + errorCode); }
            public void closeRewarded(AdSelfRewarded rewarded, boolean gotReward) { }
            public void closeRewardedInterstitial(AdSelfRewardedInterstitial interstitial, boolean gotReward) { }
            public void onNativeAdOpen(int unitid) { }
            public void onUserEarnedReward(int adType, int unitid, int amount) { }
        });
        // The one call is initAdFail with ad type 2, the requested unit 7 and error code -10001.
        assertEquals(List.of("initAdFail 2 7 -10001"), calls);
        // The failed unit is not counted as loaded.
        assertFalse(AdUtils.getInstance().isLoadedAd(7));
    }
}
