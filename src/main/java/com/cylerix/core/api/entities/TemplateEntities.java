/*
 * Models one page of templates; its element type is also reused by TemplateDetailsEntities, so a
 * field added here is parsed for both the list and the detail response.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateEntities {
    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("jump_url")
        public String jumpUrl;
        @SerializedName("name")
        public String name;
        @SerializedName("url")
        public String url;
        /**
         * The webp_cover_url key lands in gifCoverUrl, kept separate from cover_url, which is held
         * in icon.
         */
        @SerializedName("webp_cover_url")
        public String gifCoverUrl;
        @SerializedName("video_url")
        public String videoUrl;
        @SerializedName("text_need")
        public int textCount;
        @SerializedName("picture_need")
        public int pictureCount;
        @SerializedName("video_need")
        public int videoCount;
        @SerializedName("cover_url")
        public String icon;
        @SerializedName("cover_width")
        public int width;
        @SerializedName("cover_height")
        public int height;
        @SerializedName("category_id")
        public String sortId;
        @SerializedName("pay_status")
        public int payStatus;
        /**
         * category_type, is_top and ai_flag are int flags taken as sent; an absent key leaves 0.
         */
        @SerializedName("category_type")
        public int dataType;//模板类型
        @SerializedName("is_top")
        public int isTop;//是否置顶
        @SerializedName("ai_flag")
        public int aiFlag; // 是否支持AI
        @SerializedName("ai_number")
        public String aiNumber;
        /**
         * Parsed from author_info as a nested object; it stays null when the key is absent.
         */
        @SerializedName("author_info")
        public AuthorInfo authorInfo; // 作者信息
    }

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("next_page")
    public int nextPage;
}
