/*
 * Describes one purchasable item as parsed by Gson, with prices kept as server strings and a few
 * fields that have no JSON key mapping of their own.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class PayItemInfo {
    @SerializedName("item_id")
    public String itemId;
    @SerializedName("power_type")
    public int powerType;
    @SerializedName("month_type")
    public int monthType;
    @SerializedName("name")
    public String itemName;
    @SerializedName("consume_count")
    public int consumeCount;
    @SerializedName("discount")
    public String discount;
    @SerializedName("currency")
    public String currency;
    @SerializedName("first_price")
    public String firstPrice;
    @SerializedName("before_price")
    public String beforePrice;
    @SerializedName("after_price")
    public String afterPrice;
    @SerializedName("trial_day")
    public int trialDay;

    @SerializedName("promotion_begin_time")
    public int promotionBeginTime;
    @SerializedName("promotion_end_time")
    public int promotionEndTime;

    public int serverTime;  // 服务器时间
    public String price;
    public boolean isSel;
    public String googleCurrency;
}
