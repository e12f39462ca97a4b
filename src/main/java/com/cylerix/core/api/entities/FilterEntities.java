/*
 * Gson model of one page of filters. The items match the effect model except that they have no
 * static icon.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterEntities {

    /**
     * 分页的下一页
     */
    @SerializedName("next_page")
    public int nextPage;

    @SerializedName("list")
    public List<Entities> list;

    public class Entities {
        /**
         * The id is a String here, unlike the int ids of material items.
         */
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
        @SerializedName("icon_url")
        public String icon;
    }


}
