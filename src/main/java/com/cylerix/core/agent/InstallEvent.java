/*
 * Reports an install event once. isReportImmediately stays true until success stores a flag in
 * ConfigMng under the class name, and after that it returns false. failed leaves the flag unset,
 * so a later attempt can report again. The static onEvent does nothing.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import analytics.ReportAgent;

public class InstallEvent extends ReportAgent {

    public static void onEvent() {
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", "install");
        jsonObject.addProperty("timestamp", System.currentTimeMillis());
        jsonArray.add(jsonObject);

        if (StartupFlags.initialized) {
            UiLogger.logDebug("IGGAgentEvent", "InstallEvent：" + jsonArray.toString());
        }

        return jsonArray;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        // With no stored flag, the default false is negated, giving true.
        return !ConfigMng.getInstance().getBoolean(InstallEvent.class.getName(), false);
    }

    @Override
    public void success(Context context) {
        ConfigMng.getInstance().putBoolean2(InstallEvent.class.getName(), true);
        ConfigMng.getInstance().apply();
    }

    @Override
    public void failed(Context context, String msg) {

    }
}
