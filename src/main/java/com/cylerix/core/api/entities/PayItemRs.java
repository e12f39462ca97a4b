/*
 * Wraps a pay item list with the single server time sent alongside it.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayItemRs {
    @SerializedName("list")
    public List<PayItemInfo> payItemList;
    @SerializedName("server_time")
    public int serverTime;
}
