/*
 * Gson model of a banner list. Each item carries jump settings, an image address, a display
 * position and text content, and may embed a template entry.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerEntities {

    @SerializedName("list")
    public List<Entities> list;

    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("url")
        public String url;//跳转地址或落地页地址
        @SerializedName("jump_type")
        public int jumpType;//跳转类型
        @SerializedName("images")
        public String images;//图片资源地址
        @SerializedName("show_position")
        public int showPosition;//首页滚动位置
        @SerializedName("jump_page")
        public int jumpPage;
        @SerializedName("content")
        public String content;

        /**
         * The nested object under template_info is parsed with the template item model.
         */
        @SerializedName("template_info")
        public TemplateEntities.Entities templateInfo;
    }


}
