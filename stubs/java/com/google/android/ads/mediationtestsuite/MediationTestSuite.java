// Stand-in for the AdMob Mediation Test Suite (com.google.android.ads:mediation-test-suite, not
// served): there are no ad networks to test here, so it only logs the request.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

public class MediationTestSuite {
    public static void launch(Context context, String appId) {
        Log.i("MediationTestSuite", "no ad networks to test for " + appId);
    }
}
