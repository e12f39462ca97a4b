// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the version with this API is not served). Ads have no fill here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
