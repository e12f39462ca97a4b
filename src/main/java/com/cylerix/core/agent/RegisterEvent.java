/*
 * Reports a single "register" event and remembers, in ConfigMng under the class name, that it was
 * sent. isReportImmediately returns false once that flag is true, and success sets and commits it,
 * so after one successful send the event is not reported again.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.UiLogger;
import analytics.ReportAgent;

public class RegisterEvent extends ReportAgent {
    private String zoneId = "GMT-5";

    @Override
    public JsonArray getBody(Context mContext) {
        JsonArray arr = new JsonArray();
        JsonObject json = new JsonObject();
        json.addProperty("event", "register");
        // is_new and register_type are fixed values; the timestamp is the only value that changes
        // between reports.
        json.addProperty("is_new", 1);
        json.addProperty("register_type", -1);
        json.addProperty("timestamp", Long.valueOf(System.currentTimeMillis()));
        arr.add(json);
        return arr;
    }

    @Override
    public boolean isReportImmediately(Context mContext) {
        // The flag defaults to false, so a config with no stored flag reports once.
        if (ConfigMng.getInstance().getBoolean(RegisterEvent.class.getName(), false)) {
            return false; // 是否上报过
        }
        UiLogger.logLink("RegisterEvent");
        return true;
    }

    public static void onEvent() {
    }

    @Override
    public void success(Context mContext) {
        ConfigMng.getInstance().putBoolean2(RegisterEvent.class.getName(), true);
        ConfigMng.getInstance().commit();
    }

    @Override
    public void failed(Context mContext, String msg) {

    }
}
