/*
 * Reports a client exception as a one-element JSON array holding event "clientException", type
 * "error", a code that defaults to "initerror", the ad type, optional ad_app_id and ad_position,
 * requestBody as message, and a timestamp. It always asks to be reported immediately, and its
 * success and failure callbacks do nothing.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class TagException  extends ADBaseEvent {
    private final String event = "clientException";

    private String         type    = "error";
    public int          adType;
    public String       ad_app_id;
    public String       code    = "initerror";
    public String       unitId;
    public String       requestBody;

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();

        try {
            JsonObject object = new JsonObject();
            object.addProperty("event", event);
            object.addProperty("type", type);
            object.addProperty("code", code);
            object.addProperty("ad_type", adType);

            // ad_app_id and ad_position are left out when null or empty, while message is added
            // even when requestBody is null.
            if (!TextUtils.isEmpty(ad_app_id)) {
                object.addProperty("ad_app_id", ad_app_id);
            }

            if (!TextUtils.isEmpty(unitId)) {
                object.addProperty("ad_position", unitId);
            }
            object.addProperty("app_version", 12000046);
            object.addProperty("message", requestBody);

            object.addProperty("timestamp", System.currentTimeMillis());

            array.add(object);
        } catch (Throwable t) {
        }

        return array;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public void failed(Context context, String failMessage) {

    }

    @Override
    public void success(Context context) {

    }
}
