/*
 * Lists tutorial entries, each giving an id, a show type and an HTML page url, with no paging
 * field.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TutorialEntities {
    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("show_type")
        public int showType;
        @SerializedName("html_url")
        public String htmlUrl;
    }

    @SerializedName("list")
    public List<Entities> list;
}
