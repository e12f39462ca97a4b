/*
 * Builds a one-element "updateVersion" event that carries only the current time, and queues a new
 * instance through AnalyticsAgent on each onEvent call. isReportImmediately always returns true,
 * and success and failed do nothing, so no state is kept between reports.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class UpdateVersionEvent extends ReportAgent {

    public static void onEvent() {
        UpdateVersionEvent event = new UpdateVersionEvent();
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context mContext) {
        JsonArray jsonList = new JsonArray();
        JsonObject json = new JsonObject();
        json.addProperty("event", "updateVersion");
        json.addProperty("timestamp", Long.valueOf(System.currentTimeMillis()));
        jsonList.add(json);
        // The payload is written to the debug log only once StartupFlags.initialized is set.
        if (StartupFlags.initialized) {
            UiLogger.logDebug("SampleAgentEvent", "updateVersion：" + jsonList.toString());
        }
        return jsonList;
    }

    @Override
    public boolean isReportImmediately(Context mContext) {
        return true;
    }

    @Override
    public void success(Context mContext) {

    }

    @Override
    public void failed(Context mContext, String msg) {

    }

}
