package com.syvitia.android.ad.common;

import com.google.gson.Gson;

/**
 * The one Gson of the ad library.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
