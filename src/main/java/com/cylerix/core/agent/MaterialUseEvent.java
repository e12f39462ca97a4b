/*
 * Reports the use or download of one material item, identified by a module type, an item type and
 * an item id. onEvent drops empty or negative ids and then hands a new event to AnalyticsAgent.
 * getBody writes the three strings unchanged, and isReportImmediately always returns true. The
 * public constants are fixed event-type strings offered to callers; nothing in this class reads
 * them.
 */
package com.cylerix.core.agent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.share.SafeParser;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class MaterialUseEvent extends ReportAgent {
    private String moduleType;
    private String itemType;
    private String itemId;

    public static final String TYPE_DOWNLOAD_STICKER = "sticker_download";
    public static final String TYPE_DOWNLOAD_EFFECT = "effect_download";
    public static final String TYPE_DOWNLOAD_FILTER = "filter_download";
    public static final String TYPE_DOWNLOAD_BACKGROUND = "background_download";
    public static final String TYPE_DOWNLOAD_FONT = "font_download";
    public static final String TYPE_DOWNLOAD_TRANSITION = "transition_download";

    public static final String TYPE_USER_STICKER = "sticker_use";
    public static final String TYPE_USER_EFFECT = "effect_use";
    public static final String TYPE_USER_FILTER = "filter_use";
    public static final String TYPE_USER_BACKGROUND = "background_use";
    public static final String TYPE_USER_FONT = "font_use";
    public static final String TYPE_USER_TRANSITION = "transition_use";

    public static final String TYPE_TEMPLATE_USER = "template_use";
    public static final String TYPE_TEMPLATE_DETAIL = "template_detail";
    public static final String TYPE_TEMPLATE_DOWNLOAD = "template_download";
    public static final String TYPE_TEMPLATE_SUBSCRIPTION_SUCCESS = "template_subscription_success";
    public static final String TYPE_TEMPLATE_SUBSCRIPTION = "template_subscription";
    public static final String TYPE_TEMPLATE_CLICK_USER = "template_usenow";
    public static final String TYPE_TEMPLATE_SHARE = "tample_share";


    public static final String TYPE_MATERIAL_DOWNLOAD = "stock_download";
    public static final String TYPE_MATERIAL_ADD = "stock_add";


    /**
     * The constructor accepts any id; only the static onEvent filters ids.
     */
    public MaterialUseEvent(String moduleType, String itemType, String itemId) {
        this.moduleType = moduleType;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    /**
     * The second parameter is stored as itemType.
     */
    public static void onEvent(String moduleType, String typeType, String itemId) {
        // Ids that parse below zero, such as "-1", are dropped, and 0 passes because the test is
        // strictly less than zero.
        if (TextUtils.isEmpty(itemId) || SafeParser.toLong(itemId) < 0) {
            return;
        }
        MaterialUseEvent event = new MaterialUseEvent(moduleType, typeType, itemId);
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        final JsonObject jo = new JsonObject();
        jo.addProperty("event", "materialUse");
        // The JSON names differ from the field names: moduleType goes out as type, itemType as
        // type_id and itemId as content_id.
        jo.addProperty("type", moduleType);
        jo.addProperty("type_id", itemType);
        // The original string is sent, not the parsed number, so "007" goes out as "007".
        jo.addProperty("content_id", itemId);

        //公共属性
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
    }

    @Override
    public void failed(Context context, String msg) {

    }
}
