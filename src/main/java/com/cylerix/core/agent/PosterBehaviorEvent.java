/*
 * Reports a poster behavior as a type and action pair through four static helpers, each of which
 * builds one event and passes it to AnalyticsAgent. getBody sends both codes as strings together
 * with a timestamp, and isReportImmediately always returns true.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class PosterBehaviorEvent extends ReportAgent {
    private int type;
    private int action;

    public PosterBehaviorEvent(int type, int action) {
        this.type = type;
        this.action = action;
    }

    /**
     * By the helper names, type 1 means work and 2 means draft, and action 1 means add and 2 means
     * delete, so deleting a draft sends type "2" and action "2".
     */
    public static void onEventWorkAdd() {
        PosterBehaviorEvent event = new PosterBehaviorEvent(1, 1);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    public static void onEventWorkDelete() {
        PosterBehaviorEvent event = new PosterBehaviorEvent(1, 2);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    public static void onEventDraftAdd() {
        PosterBehaviorEvent event = new PosterBehaviorEvent(2, 1);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    public static void onEventDraftDelete() {
        PosterBehaviorEvent event = new PosterBehaviorEvent(2, 2);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", "posterBehavior");
        // String.valueOf turns the codes into JSON strings rather than numbers.
        jsonObject.addProperty("type", String.valueOf(type));
        jsonObject.addProperty("action", String.valueOf(action));
        jsonObject.addProperty("timestamp", System.currentTimeMillis());
        jsonArray.add(jsonObject);

        // The debug line is labeled PosterBehaviorEvent and is written only when
        // StartupFlags.initialized is set.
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
