/*
 * Sends a one-element "userExtendedAttribute" event with a fixed source of "deeplink" and an empty
 * abtest value, and queues a new instance through AnalyticsAgent on each onEvent call. Nothing is
 * stored, isReportImmediately always returns true, and success and failed are empty.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class UserExtendedAttributeEvent extends ReportAgent {

    public static void onEvent() {
        UserExtendedAttributeEvent event = new UserExtendedAttributeEvent ();
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context mContext) {
        JsonArray jsonList = new JsonArray();
        JsonObject json = new JsonObject();
        json.addProperty("event", "userExtendedAttribute");
        // abtest is always sent as an empty string; the only value that changes per report is the
        // timestamp taken when getBody runs.
        json.addProperty("abtest", "");
        json.addProperty("source", "deeplink");
        json.addProperty("timestamp", Long.valueOf(System.currentTimeMillis()));
        jsonList.add(json);
        if (StartupFlags.initialized) {
            UiLogger.logDebug("SampleAgentEvent", "UserExtendedAttributeEvent：" + jsonList.toString());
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
