// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads; the version with this API is not served). Ads have no fill here:
// start-up and settings; initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Settings stay in static fields; initialize only makes an empty status, and the listener form
 * posts its callback to the main thread, while the real SDK first starts its adapters.
 */
public class MobileAds {
    private static InitializationStatus status;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted;

    public static void initialize(Context context) {
        status = new InitializationStatus();
    }

    public static void initialize(Context context, String applicationId) {
        initialize(context);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialize(context);
        NoFill.post(() -> listener.onInitializationComplete(status));
    }

    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
