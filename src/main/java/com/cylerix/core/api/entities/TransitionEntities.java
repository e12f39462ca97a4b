/*
 * Models one page of transitions, each with an icon, a static icon, a url and a config type.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransitionEntities {
    public class Entities {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("icon_url")
        public String icon;
        @SerializedName("static_icon_url")
        public String staticIcon;
        @SerializedName("url")
        public String url;
        /**
         * category_id is int here but a String in TransferTransitionEntities, so the same key
         * arrives in two types.
         */
        @SerializedName("category_id")
        public int sortId;
        @SerializedName("pay_status")
        public int payStatus;  // 是否免费
        @SerializedName("type")
        public int configType = 1;
    }

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("next_page")
    public int nextPage;

}
