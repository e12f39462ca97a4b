package com.syvitia.android.ad.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * Context, URL and network checks for the ad views.
 */
public class UIUtil {
    /** Null when the context is a finishing or destroyed activity, so nothing is loaded into it. */
    public static Context getAvalidContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        return context;
    }

    /** A full URL as it is; a relative one gets the ad domain in front. */
    public static String getAvalidUrl(String domain, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return (domain == null ? "" : domain) + url;
    }

    public static boolean isAvailableNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
