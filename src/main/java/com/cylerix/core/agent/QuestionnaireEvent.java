/*
 * Reports a questionnaire event for an integer type. onEvent wraps the type and passes it to
 * AnalyticsAgent, and getBody writes it with the event name and a timestamp. isReportImmediately
 * always returns true, and success and failed do nothing.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class QuestionnaireEvent extends ReportAgent {
    private int type;

    public QuestionnaireEvent(int type) {
        this.type = type;
    }

    public static void onEvent(int type) {
        QuestionnaireEvent event = new QuestionnaireEvent(type);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", "questionnaire");
        // The type goes out as a JSON number, unlike PosterBehaviorEvent, which converts its codes
        // to strings.
        jsonObject.addProperty("type", type);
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
