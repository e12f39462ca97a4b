// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the version with this API is not served). Ads have no fill here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
