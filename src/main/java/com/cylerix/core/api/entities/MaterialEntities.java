/*
 * Gson model of one page of material items: the media url, duration, video flag, cover url with
 * its width and height, and pay status.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MaterialEntities {

    /**
     * 分页的下一页
     */
    @SerializedName("next_page")
    public int nextPage;
    @SerializedName("list")
    public List<Entities> list;

    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("url")
        public String url;
        @SerializedName("times")
        public long times;//时长
        /**
         * is_video is an int flag, not a boolean.
         */
        @SerializedName("is_video")
        public int isVideo;//是否视频
        @SerializedName("cover_url")
        public String coverUrl;
        @SerializedName("cover_width")
        public int coverWidth;
        @SerializedName("cover_height")
        public int coverHeight;
        @SerializedName("pay_status")
        public int payStatus;//是否付费
    }


}
