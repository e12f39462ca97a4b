/*
 * Checks GoogleBillingUtil where Play billing cannot be reached under Robolectric. A listener
 * under the tag "pay" records each callback. build() and refresh("pay") then start the connection,
 * and the main looper runs. The only callback must be a SETUP failure with isSelf true. Billing
 * must also be not ready, with no purchases.
 */
package com.syvitia.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.billing.listener.OnGoogleBillingListener;

/**
 * Where Play billing cannot be reached, setup fails for the caller and nothing counts as bought.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingUtilTest {

    @Test
    public void withoutPlayBillingNothingIsBought() {
        List<String> calls = new ArrayList<>();
        GoogleBillingUtil util = GoogleBillingUtil.getInstance();
        // The same tag is passed to refresh below.
        util.addOnGoogleBillingListener("pay", new OnGoogleBillingListener() {
            @Override
            public void onSetupSuccess(boolean isSelf) {
                calls.add("ready " + isSelf);
            }

            @Override
            public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, String errorMessage, boolean isSelf) {
                calls.add(tag + " " + isSelf);
            }
        });
        util.build(RuntimeEnvironment.getApplication()).refresh("pay");
        // The main looper runs before the checks so that any callback posted to it is delivered.
        ShadowLooper.idleMainLooper();

        // Exactly one call: a SETUP failure marked true, and no success.
        assertEquals(List.of("SETUP true"), calls);
        assertFalse(GoogleBillingUtil.isBillingReady());
        assertTrue(util.queryPurchases().isEmpty());
    }
}
