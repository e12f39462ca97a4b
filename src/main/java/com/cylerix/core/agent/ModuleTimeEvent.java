/*
 * Reports how long a module was used. onEvent wraps the duration and module name in an event for
 * AnalyticsAgent, and getBody writes them under the event name moduleTime with a timestamp.
 * isReportImmediately always returns true, and success and failed are ignored.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class ModuleTimeEvent extends ReportAgent {
    private long duration;
    private String moduleType;

    public ModuleTimeEvent(long duration, String moduleType) {
        this.duration = duration;
        this.moduleType = moduleType;
    }

    public static void onEvent(long duration, String moduleType) {
        ModuleTimeEvent event = new ModuleTimeEvent(duration, moduleType);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", "moduleTime");
        jsonObject.addProperty("module", moduleType);
        // The duration goes out as a JSON number exactly as passed in, and this class does not
        // check its unit or sign.
        jsonObject.addProperty("duration", duration);
        jsonObject.addProperty("timestamp", System.currentTimeMillis());
        jsonArray.add(jsonObject);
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
