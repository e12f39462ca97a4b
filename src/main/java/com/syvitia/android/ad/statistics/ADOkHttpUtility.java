/*
 * Builds one OkHttpClient on first use, with 15-second connect and read timeouts, and reuses it
 * after that. The method is synchronized, so concurrent first calls still create only one client.
 */
package com.syvitia.android.ad.statistics;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client of the ad library.
 */
public class ADOkHttpUtility {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
