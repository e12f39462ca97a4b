/*
 * Models a list of recommendation entries, each nesting the template it points at under
 * template_info. Both levels carry cover_url, cover_width, cover_height and video_url, each read
 * from its own JSON object, so the entry's cover and the template's cover can differ.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendTemplateEntities {
    /**
     * Non-static inner class: code that builds one outside Gson needs an outer instance, as in
     * outer.new EntitiesInfo().
     */
    public class EntitiesInfo {
        @SerializedName("id")
        public int id;
        @SerializedName("cover_url")
        public String icon;
        @SerializedName("cover_width")
        public int width;
        @SerializedName("cover_height")
        public int height;
        @SerializedName("name")
        public String name;
        @SerializedName("jump_url")
        public String jumpUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("video_url")
        public String videoUrl;
        @SerializedName("text_need")
        public int textCount;
        @SerializedName("picture_need")
        public int pictureCount;
        @SerializedName("video_need")
        public int videoCount;
        /**
         * category_id is kept as a String here, while the sticker and transition entities read the
         * same key as int.
         */
        @SerializedName("category_id")
        public String sortId;
        @SerializedName("pay_status")
        public int payStatus;
    }

    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("template_id")
        public int templateId;
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        @SerializedName("cover_url")
        public String coverUrl;
        @SerializedName("cover_width")
        public int coverWidth;
        @SerializedName("cover_height")
        public int coverHeight;
        @SerializedName("template_info")
        public EntitiesInfo entitiesInfo;
        @SerializedName("show_position")
        public int showPosition;
        @SerializedName("video_url")
        public String videoUrl;
    }

    @SerializedName("list")
    public List<Entities> list;
}
