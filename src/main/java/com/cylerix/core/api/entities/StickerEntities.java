/*
 * Models one page of stickers, each with an icon, a static icon and a resource url.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerEntities {
    public class Entities {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("img")
        public String icon;
        @SerializedName("static_icon_url")
        public String staticIcon;
        @SerializedName("url")
        public String url;
        /**
         * category_id is parsed as int here, so a value that is not a number fails Gson parsing.
         */
        @SerializedName("category_id")
        public int sortId;
        @SerializedName("pay_status")
        public int payStatus;  // 是否免费
    }

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("next_page")
    public int nextPage;

}
