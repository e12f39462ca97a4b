package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of text styles of /material/v1/styleList; nextPage is the page to ask for next.
 */
public class TextStyleEntities {
    public static class Entities {
        @SerializedName("id")
        public long id;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public String icon;
        @SerializedName("url")
        public String url;
    }

    @SerializedName("next_page")
    public int nextPage;
    @SerializedName("list")
    public ArrayList<Entities> list;
}
