/*
 * A process-wide singleton. init stores the context, keys and build config. onEvent then posts the
 * event's JSON body through HttpUtils to the URL the analytics agent gives, and calls the event's
 * success or failed when the reply comes back. Events are dropped without calling success or
 * failed in two cases: before init, and when the body is null or empty. Such an event gets no
 * callback to drive a retry.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.syvitia.android.ad.config.ADSharedPrefConfig;

import java.io.IOException;

import analytics.AnalyticsAgent;
import app.http.HttpUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Sends ad statistics events to the app's report endpoint, the same one its analytics agent uses,
 * and tells each event whether it went out. Nothing is sent before init.
 */
public class ADIGGAgent {
    private static final ADIGGAgent INSTANCE = new ADIGGAgent();
    /**
     * context also serves as the initialised flag. onEvent copies it into a local once, so the
     * same context reaches the callbacks even if init runs again in the meantime.
     */
    private Context context;
    private String gameKey;
    private String versionCode;
    private String secret;
    private ADSharedPrefConfig.BuildConfigAd buildConfig;

    public static ADIGGAgent getIGGAgent() {
        return INSTANCE;
    }

    public void init(Context context, String gameKey, String versionCode, String secret, ADSharedPrefConfig.BuildConfigAd buildConfig) {
        this.context = context;
        this.gameKey = gameKey;
        this.versionCode = versionCode;
        this.secret = secret;
        this.buildConfig = buildConfig;
    }

    public void onEvent(final ADBaseEvent event) {
        final Context context = this.context;
        if (context == null) {
            Log.w("ADIGGAgent", "not initialised, event dropped");
            return;
        }
        JsonArray body = event.getBody(context);
        if (body == null || body.size() == 0) {
            return;
        }
        HttpUtils.postJson(context, body, AnalyticsAgent.getUrl(context), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Any IOException, including a timeout, is reported as the fixed text NetWorkError
                // rather than the exception message.
                event.failed(context, "NetWorkError");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read before the status check so that failed gets the server's text;
                // a missing body gives an empty string.
                String text = response.body() == null ? "" : response.body().string();
                // OkHttp counts any status from 200 to 299 as successful, so a 200 reply whose
                // body reports an error still calls success.
                if (response.isSuccessful()) {
                    event.success(context);
                } else {
                    event.failed(context, text);
                }
            }
        });
    }
}
