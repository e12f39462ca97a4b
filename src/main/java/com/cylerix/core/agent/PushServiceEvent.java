/*
 * Reports that a push with the given id reached the client. onEvent skips a null or empty id, logs
 * the id and passes a new event to AnalyticsAgent. getBody fixes push_type to feature and
 * source_from to client. isReportImmediately always returns true, and success only writes a log
 * line.
 */
package com.cylerix.core.agent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class PushServiceEvent extends ReportAgent {
    private String push_id;

    public PushServiceEvent(String push_id) {
        this.push_id = push_id;
    }

    public static void onEvent(String push_id) {
        if (TextUtils.isEmpty(push_id)) {
            return;
        }
        UiLogger.logLink("PushServiceEvent report pushId:" + push_id);
        PushServiceEvent event = new PushServiceEvent(push_id);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jo = new JsonObject();
        jo.addProperty("event", "pushServerEvent");
        // The id is sent as given. Unlike PushOpenEvent, nothing is cached, so every call with a
        // non-empty id creates a report.
        jo.addProperty("push_id", push_id);
        jo.addProperty("push_type", "feature");
        jo.addProperty("source_from", "client");
        jo.addProperty("timestamp", System.currentTimeMillis());
        jsonArray.add(jo);
        return jsonArray;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public void success(Context context) {
        UiLogger.logLink("PushServiceEvent success");
    }

    @Override
    public void failed(Context context, String msg) {

    }
}
