/*
 * Models one page of text styles, each holding a cover and a param_map of rendering values for
 * colors, offsets and edge blur.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TextFunnyWordEntities {
    /**
     * Every value is a String, so numbers and booleans sent by the server arrive as text, for
     * example true becomes "true", and any parsing is left to the reader.
     */
    public class ParamEntities {
        @SerializedName("font_color")
        public String fontColor;
        @SerializedName("stroke_color")
        public String strokeColor;
        @SerializedName("shadow_color")
        public String shadowColor;
        @SerializedName("background_color")
        public String backgroundColor;
        @SerializedName("font_color_offset")
        public String fontColorOffset;
        @SerializedName("shadow_color_offset")
        public String shadowColorOffset;
        @SerializedName("is_edge_blur")
        public String isEdgeBlur;
    }

    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("cover_url")
        public String icon;
        @SerializedName("pay_status")
        public int payStatus;
        @SerializedName("param_map")
        public ParamEntities paramMap;
    }

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("next_page")
    public int nextPage;
}
