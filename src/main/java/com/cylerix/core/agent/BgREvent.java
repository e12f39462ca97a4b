/*
 * Reports a home-resource event for one source id, tagged as either a festival download or a
 * festival use. Each static helper builds an instance and passes it to AnalyticsAgent. getBody
 * turns the two fields into a one-element JSON array. isReportImmediately always returns true, and
 * success and failed do nothing.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class BgREvent extends ReportAgent {
    private int source_id;
    private String source_type;

    public BgREvent(int sourceId, String type) {
        this.source_id = sourceId;
        this.source_type = type;
    }

    public static void onEventDownload(int sourceId) {
        BgREvent event = new BgREvent(sourceId, "festival_download");
        AnalyticsAgent.getInstance().onEvent(event);
    }

    public static void onEventUse(int sourceId) {
        BgREvent event = new BgREvent(sourceId, "festival_use");
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", "homeResource");
        // source_id is written as a JSON string, so 12 goes out as "12", not as a number.
        jsonObject.addProperty("source_id", String.valueOf(source_id));
        jsonObject.addProperty("source_type", source_type);
        jsonObject.addProperty("timestamp", System.currentTimeMillis());
        jsonArray.add(jsonObject);

        // The body is printed to the debug log only when StartupFlags.initialized is set.
        if (StartupFlags.initialized) {
            UiLogger.logDebug("IGGAgentEvent", "PosterBehaviorEvent：" + jsonArray.toString());
        }

        return jsonArray;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public void success(Context context) {
    }

    @Override
    public void failed(Context context, String msg) {

    }
}
