/*
 * Models one page of fonts, each with a cover, resource url, vip flag and pay status.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TextFontEntities {
    public class Entities {
        @SerializedName("id")
        public int id;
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

    @SerializedName("list")
    public List<Entities> list;
    /**
     * next_page is read as int and stays 0 when the key is absent.
     */
    @SerializedName("next_page")
    public int nextPage;
}
