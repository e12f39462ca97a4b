/*
 * Gson model of one Giphy search hit. The original rendition's url, size and dimensions are nested
 * under images.original.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class GiphySearchEntities {
    @SerializedName("title")
    public String title;
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("images")
    public Image images;

    public class Image {
        @SerializedName("original")
        public Original original;
    }

    public class Original {
        @SerializedName("url")
        public String url;
        /**
         * Width, height and size are typed as String, so any numeric use needs parsing.
         */
        @SerializedName("width")
        public String width;
        @SerializedName("height")
        public String height;
        @SerializedName("size")
        public String size;

    }

}
