package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Tutorial guides of /sys/guide: title, cover image and the page to open.
 */
public class GuideEntities {
    public static class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("title")
        public String title;
        @SerializedName("cover")
        public String cover;
        @SerializedName("html_url")
        public String htmlUrl;
    }

    @SerializedName("list")
    public ArrayList<Entities> list;
}
