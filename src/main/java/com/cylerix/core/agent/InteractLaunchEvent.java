/*
 * Reports an interact-launch event and throttles it through the static lastReportTime to at most
 * one accepted report every two seconds. Only the three-argument onEvent with isInter set creates
 * an event and hands it to AnalyticsAgent. The other overloads return without reporting. The body
 * holds only the event name and a timestamp, so launchType is stored but never sent.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.module.CoreService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class InteractLaunchEvent extends ReportAgent {

    private boolean isUseIdEmpty;
    private String launchType;
    /**
     * This field is static, so every instance of the class shares the same throttle.
     */
    private static long lastReportTime;

    public InteractLaunchEvent(String launchType, boolean isUseIdEmpty) {
        this.isUseIdEmpty = isUseIdEmpty;
        this.launchType = launchType;
    }

    public InteractLaunchEvent(String launchType) {
        this.launchType = launchType;
    }

    public static void onEvent(final String launchType, boolean isUseIdEmpty) {
        onEvent(launchType, isUseIdEmpty, false);
    }

    public static void onEvent(final String launchType, boolean isUseIdEmpty, boolean isInter) {
        if (!isInter) {
            return;
        }
        InteractLaunchEvent logEvent = new InteractLaunchEvent(launchType, isUseIdEmpty);
        AnalyticsAgent.getInstance().onEvent(logEvent);
    }

    public static void onEvent(final String launchType) {
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", "interact_launch");
        jsonObject.addProperty("timestamp", System.currentTimeMillis());
        jsonArray.add(jsonObject);
        return jsonArray;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        // A user id of 0 blocks the report unless the event was built with isUseIdEmpty set.
        if (CoreService.getInstance().getAccountModule().getUserId() == 0 && !isUseIdEmpty) {
            return false;
        }

        // For example, a call 1500 ms after the last accepted one returns false and leaves
        // lastReportTime unchanged. A call 2000 ms or more after it passes and resets the
        // timestamp.
        if (System.currentTimeMillis() - lastReportTime < 2 * 1000) {
            return false;
        }
        lastReportTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void success(Context context) {
    }

    @Override
    public void failed(Context context, String msg) {

    }
}
