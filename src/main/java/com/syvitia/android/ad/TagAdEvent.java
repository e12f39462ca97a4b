/*
 * Builds one ad tracking event as JSON from an AdBodyParam and sends it together with events
 * cached for the same channel. It keeps that batch so success or failure can remove it from the
 * cache. getBody must run before success or failed, since both act on the batch it stores in
 * jaEvents. failed also asks for a channel retry unless the response is "NetWorkError".
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.model.AdBodyParam;
import com.syvitia.android.ad.statistics.ADBaseEvent;
import com.syvitia.android.ad.statistics.AdEventCache;

import java.util.Map;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

public class TagAdEvent extends ADBaseEvent {

    private static final String TAG = "TagAdEvent";
    private AdBodyParam adBodyParam;
    /**
     * The batch that getBody built last. success and failed pass it to AdEventCache so the events
     * that were sent are the ones removed.
     */
    private JsonArray jaEvents;

    /**
     * Adds the property only for a non-null value, so an unset optional field is left out of the
     * JSON.
     */
    private static void addNoNullProperty(JsonObject jObjReportData, String name, String value) {
        if (value != null) {
            jObjReportData.addProperty(name, value);
        }
    }

    /**
     * Number overload for boxed numeric fields, with the same rule of skipping null.
     */
    private static void addNoNullProperty(JsonObject jObjReportData, String name, Number value) {
        if (value != null) {
            jObjReportData.addProperty(name, value);
        }
    }

    /**
     * Returns null when no AdBodyParam is set. Core fields are written unconditionally and
     * optional ones go through addNoNullProperty. currency, precision and ad_network are added
     * only when paid_value is non-empty.
     */
    private JsonObject getEventJson() {
        if (adBodyParam == null) {
            return null;
        }
        JsonObject jObjReportData = new JsonObject();
        jObjReportData.addProperty("event", adBodyParam.getEvent());
        jObjReportData.addProperty("ad_id", adBodyParam.getAdId());
        jObjReportData.addProperty("ad_app_id", adBodyParam.getAd_app_id());
        jObjReportData.addProperty("ad_type", adBodyParam.getAd_type());
        jObjReportData.addProperty("ad_name", adBodyParam.getAdName());
        jObjReportData.addProperty("source", adBodyParam.getSource());
        jObjReportData.addProperty("ad_position", adBodyParam.getAdUnitid());
        jObjReportData.addProperty("uuid", adBodyParam.getUuid());
        jObjReportData.addProperty("pos_name", adBodyParam.getPos_name());

        addNoNullProperty(jObjReportData, "show_length", adBodyParam.getShow_length());
        addNoNullProperty(jObjReportData, "code", adBodyParam.getCode());
        addNoNullProperty(jObjReportData, "ad_feature", adBodyParam.getAd_feature());
        addNoNullProperty(jObjReportData, "app_feature", adBodyParam.getApp_feature());
        addNoNullProperty(jObjReportData, "app_ad_position", adBodyParam.getApp_ad_position());
        if (!TextUtils.isEmpty(adBodyParam.getPaid_value())) {
            jObjReportData.addProperty("paid_value", adBodyParam.getPaid_value());
            jObjReportData.addProperty("currency", adBodyParam.getCurrency());
            jObjReportData.addProperty("precision", adBodyParam.getPrecision());
            jObjReportData.addProperty("ad_network", adBodyParam.getAd_network());
        }
        addNoNullProperty(jObjReportData, "is_finish", adBodyParam.getIs_finish());
        jObjReportData.addProperty("online_time", adBodyParam.getOnline_time());
        jObjReportData.addProperty("category", adBodyParam.getCategory());
        jObjReportData.addProperty("timestamp", adBodyParam.getTimestamp());

        addNoNullProperty(jObjReportData, "game_id", adBodyParam.getGame_id());
        addNoNullProperty(jObjReportData, "game_ad_position", adBodyParam.getGame_ad_position());
        addNoNullProperty(jObjReportData, "game_cp_ad_position", adBodyParam.getGame_cp_ad_position());

        // Extra parameters are added last, so one that shares a name with a field above replaces
        // it.
        if (adBodyParam.extParam != null) {
            for (Map.Entry<String, JsonElement> entry : adBodyParam.extParam.entrySet()) {
                if (entry != null) {
                    jObjReportData.add(entry.getKey(), entry.getValue());
                }
            }
        }

        return jObjReportData;
    }

    @Override
    public void failed(Context context, String response) {
        UiLogger.logDebug(TAG, "failed: " + response);
        // Removes the sent batch with flag false, where success passes true.
        AdEventCache.removeEventCache(context, jaEvents, eventChannel, false);
        // A "NetWorkError" response skips the retry; any other failure asks AdEventCache to retry
        // the channel with the current retry count.
        if (!"NetWorkError".equals(response)) {
            AdEventCache.retryChannel(eventChannel, getRetryCount());
        }
    }

    public AdBodyParam getAdBodyParam() {
        return adBodyParam;
    }

    @Override
    public JsonArray getBody(Context context) {
        // The current event is saved to the channel cache before the cached events are gathered,
        // and it is appended to the batch after them. If getEventJson returns null, the batch
        // holds only cached events.
        JsonArray jaEvents = new JsonArray();
        this.jaEvents = jaEvents;
        JsonObject jsonObject = this.getEventJson();
        AdEventCache.saveEvent(context, jsonObject, eventChannel);
        AdEventCache.fillCacheEvents(jaEvents, eventChannel);

        if (jsonObject != null) {
            jaEvents.add(jsonObject);
            if (StartupFlags.initialized) {
                UiLogger.logDebug(TAG, "send: " + jaEvents.toString());
            }
        }

        if (StartupFlags.initialized) {
            UiLogger.logDebug(TAG, "send list: " + jaEvents.size() + " - " + jaEvents.toString());
        }
        return jaEvents;
    }

    public void setAdBodyParam(AdBodyParam adBodyParam) {
        this.adBodyParam = adBodyParam;
    }

    @Override
    public void success(Context context) {
        UiLogger.logDebug(TAG, "success");
        AdEventCache.removeEventCache(context, jaEvents, eventChannel, true);
    }

    @Override
    public boolean isReportImmediately(Context context) {
        // Returns true for every context.
        return true;
    }
}
