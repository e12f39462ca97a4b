/*
 * Models a single font's details under info, adding the category id and name that the font list
 * entries lack.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class TextFontDetailsEntities {
    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("category_id")
        public int categoryId;
        @SerializedName("category_name")
        public String categoryName;
        @SerializedName("name")
        public String name;
        @SerializedName("cover_url")
        public String icon;
        @SerializedName("url")
        public String url;
        @SerializedName("is_vip")
        public int isVip;
        @SerializedName("pay_status")
        public int payStatus;
    }

    /**
     * A single object, not a list; it is null when the response has no info key.
     */
    @SerializedName("info")
    public Entities info;
}
