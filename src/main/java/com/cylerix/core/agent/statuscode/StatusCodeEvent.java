/*
 * Collects failed API calls as JSON entries in a static array. The array is loaded lazily from the
 * ConfigMng string under KEY_CACHE, saved back as one JSON string, and sent as a single immediate
 * analytics event. All static methods lock the class, so adding, saving and sending do not
 * interleave.
 */
package com.cylerix.core.agent.statuscode;

import android.content.Context;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import analytics.AnalyticsAgent;
import analytics.ReportAgent;

/**
 * Reports the failed API calls: cacheErrorInfo collects them, saveCache keeps them in the app's
 * settings across a restart, onEvent sends them (event "statusCode") and clears the cache.
 */
public class StatusCodeEvent extends ReportAgent {
    public static final String KEY_CACHE = "key_status_code_cache";
    /**
     * Shared by all callers and null until the first getCache call.
     */
    public static JsonArray cache;

    public JsonArray body;

    public static synchronized JsonArray getCache() {
        if (cache == null) {
            String saved = ConfigMng.getInstance().getString(KEY_CACHE, "");
            // An empty stored string starts a new array; anything else is parsed as the array
            // saved by saveCache.
            cache = saved.isEmpty() ? new JsonArray() : JsonParser.parseString(saved).getAsJsonArray();
        }
        return cache;
    }

    public static synchronized void cacheErrorInfo(int code, String url, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("event", "statusCode");
        json.addProperty("timestamp", System.currentTimeMillis());
        json.addProperty("code", code);
        json.addProperty("url", url);
        json.addProperty("message", message);
        // Only adds to memory; the entry survives a restart only after saveCache.
        getCache().add(json);
    }

    public static synchronized void saveCache() {
        ConfigMng.getInstance().putString(KEY_CACHE, getCache().toString());
        ConfigMng.getInstance().apply();
    }

    public static synchronized void onEvent() {
        // An empty cache sends nothing.
        if (getCache().size() == 0) {
            return;
        }
        StatusCodeEvent event = new StatusCodeEvent();
        // The event takes the current array, and a new empty one replaces it. Saving at this point
        // writes the empty array, so the sent entries are not stored again.
        event.body = cache;
        cache = new JsonArray();
        saveCache();
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        return body;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        // Asks for this event to be sent at once rather than batched.
        return true;
    }

    @Override
    public void success(Context context) {
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
