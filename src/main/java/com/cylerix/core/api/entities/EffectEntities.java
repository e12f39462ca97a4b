/*
 * Gson model of one page of effects, each with an id, category, name, url, pay status and two icon
 * addresses.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EffectEntities {

    /**
     * 分页的下一页
     */
    @SerializedName("next_page")
    public int nextPage;
    @SerializedName("list")
    public List<Entities> list;

    public class Entities {
        @SerializedName("id")
        public String id;
        /**
         * category_id is stored in sortId.
         */
        @SerializedName("category_id")
        public int sortId;
        @SerializedName("name")
        public String name;
        @SerializedName("url")
        public String url;
        @SerializedName("pay_status")
        public int payStatus;//是否付费
        /**
         * icon_url and static_icon_url fill icon and staticIcon.
         */
        @SerializedName("icon_url")
        public String icon;
        @SerializedName("static_icon_url")
        public String staticIcon;
    }


}
