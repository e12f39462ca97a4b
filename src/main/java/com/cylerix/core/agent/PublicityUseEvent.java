/*
 * Reports a click on a publicity item. onEvent ignores a null or empty id and otherwise passes a
 * new event to AnalyticsAgent. isReportImmediately always returns true.
 */
package com.cylerix.core.agent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class PublicityUseEvent extends ReportAgent {
    private String publicityId;

    public PublicityUseEvent(String publicityId) {
        this.publicityId = publicityId;
    }

    public static void onEvent(String publicityId) {
        // TextUtils.isEmpty covers both null and the empty string, so neither one creates an
        // event.
        if (TextUtils.isEmpty(publicityId)) {
            return;
        }
        PublicityUseEvent event = new PublicityUseEvent(publicityId);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jo = new JsonObject();
        jo.addProperty("event", "publicity");
        jo.addProperty("publicity_id", publicityId);
        // This value is fixed, so this class cannot report any other kind of publicity use.
        jo.addProperty("publicity_type", "click");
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
    }

    @Override
    public void failed(Context context, String msg) {

    }
}
