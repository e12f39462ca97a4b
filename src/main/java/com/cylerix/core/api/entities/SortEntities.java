/*
 * Models one page of categories, with a next page marker and a record time.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SortEntities {
    public class Entities {
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("name")
        public String name;
        @SerializedName("icon_url")
        public String icon;
        @SerializedName("cover_url")
        public String cover;
        /**
         * is_vip and pay_status are separate int flags read as sent; an absent key leaves 0.
         */
        @SerializedName("is_vip")
        public int isVip;
        @SerializedName("pay_status")
        public int payStatus;
    }

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("next_page")
    public int nextPage;
    /**
     * Read as int here, while UpdateRecordListEntitises reads the same key as a nullable Long.
     */
    @SerializedName("newRecordTime")
    public int newRecordTime;
}
