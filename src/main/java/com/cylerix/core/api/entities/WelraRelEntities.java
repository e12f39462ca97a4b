/*
 * Lists entries that each embed a full PayItemInfo under commodity_item with a verify status, plus
 * one guide image url.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelraRelEntities {
    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("commodity_item")
        public PayItemInfo payItem;
        @SerializedName("verify_status")
        public int verifyStatus;
    }

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("guide_img")
    public String guideImg;
}
