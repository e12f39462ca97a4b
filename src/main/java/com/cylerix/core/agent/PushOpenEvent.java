/*
 * Tracks the opening of a push message in two steps. cache stores the push id and type in
 * ConfigMng. The static onEvent later reads them back, reports one pushOpen event through
 * AnalyticsAgent and deletes both keys. When cache is called while an id is already stored, that
 * stored id is reported first.
 */
package com.cylerix.core.agent;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class PushOpenEvent extends ReportAgent {
    private String push_id;
    private String push_type;

    public PushOpenEvent(String push_id, String push_type) {
        this.push_id = push_id;
        this.push_type = push_type;
    }

    public static void cache(String push_id, String push_type) {
        // An empty id, or one equal to the fixed string, is dropped without touching storage.
        if (TextUtils.isEmpty(push_id) || "__ChadronAlwaysEqualString".equals(push_id)) {
            return;
        }
        String old = ConfigMng.getInstance().getString(PushOpenEvent.class.getName() + "_cache_info", null);
        if (!TextUtils.isEmpty(old)) {
            // The pending id is flushed first, and onEvent deletes it from storage. If the new id
            // matches, returning here leaves nothing cached, so the same push is not reported
            // twice.
            PushOpenEvent.onEvent();
            if (push_id.equals(old)) {
                return;
            }
        }
        UiLogger.logLink("PushOpenEvent cache pushId:" + push_id);
        ConfigMng.getInstance().putString2(PushOpenEvent.class.getName() + "_cache_info", push_id);
        ConfigMng.getInstance().putString2(PushOpenEvent.class.getName() + "_cache_info_type", push_type);
        ConfigMng.getInstance().apply();
    }

    public static void onEvent() {
        String push_id = ConfigMng.getInstance().getString(PushOpenEvent.class.getName() + "_cache_info", null);
        if (TextUtils.isEmpty(push_id)) {
            return;
        }
        String push_type = ConfigMng.getInstance().getString(PushOpenEvent.class.getName() + "_cache_info_type", null);
        UiLogger.logLink("PushOpenEvent report pushId:" + push_id);
        PushOpenEvent event = new PushOpenEvent(push_id, push_type);
        AnalyticsAgent.getInstance().onEvent(event);
        // The keys are removed right after the event is handed off, not in success, so a failed
        // send is not retried from the cache.
        ConfigMng.getInstance().remove2(PushOpenEvent.class.getName() + "_cache_info");
        ConfigMng.getInstance().remove2(PushOpenEvent.class.getName() + "_cache_info_type");
        ConfigMng.getInstance().apply();
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jo = new JsonObject();
        jo.addProperty("event", "pushOpen");
        jo.addProperty("push_id", push_id);
        // push_type is left out of the body when it is empty, for example when no type was cached.
        if (!TextUtils.isEmpty(push_type)) {
            jo.addProperty("push_type", push_type);
        }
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
        UiLogger.logLink("PushOpenEvent success");
    }

    @Override
    public void failed(Context context, String msg) {

    }
}
