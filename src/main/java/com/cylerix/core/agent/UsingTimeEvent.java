/*
 * Reports, as a "usingTime" event, how long has passed since a start time stored in ConfigUserMng
 * under the class name. isReportImmediately must run before getBody, because it is what fills
 * useTime. It also resets the stored start to 0, so the same span is not counted twice.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.utils.ConfigUserMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import analytics.ReportAgent;

public class UsingTimeEvent extends ReportAgent {
    private long useTime;

    public static void onEvent() {
    }

    public static void saveStartTime() {
    }

    @Override
    public JsonArray getBody(Context mContext) {
        JsonArray jsonList = new JsonArray();
        JsonObject json = new JsonObject();
        json.addProperty("event", "usingTime");
        json.addProperty("duration", Long.valueOf(useTime));
        json.addProperty("timestamp", Long.valueOf(System.currentTimeMillis()));
        jsonList.add(json);
        return jsonList;
    }

    @Override
    public boolean isReportImmediately(Context mContext) {
        if (useTime == 0) { //未设置时间
            // Example: a stored start 1,800,000 ms before now gives a useTime of 1,800,000, which
            // passes the check below. A stored value of 0 gives the whole epoch time, which is far
            // above the limit, so nothing is reported.
            useTime = System.currentTimeMillis() - ConfigUserMng.getInstance().getLong(UsingTimeEvent.class.getName(), 0L);
            ConfigUserMng.getInstance().putLong2(UsingTimeEvent.class.getName(), 0L);
            ConfigUserMng.getInstance().apply();
        }
        // The limit is 10,800,000 ms; a longer duration is dropped, not sent.
        if (useTime > (3 * 60 * 60 * 1000)) { //数据大于3小时不上报
            return false;
        }
        return true;
    }

    @Override
    public void success(Context mContext) {

    }

    @Override
    public void failed(Context mContext, String msg) {

    }
}
