// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the version with this API is not served). Ads have no fill here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
