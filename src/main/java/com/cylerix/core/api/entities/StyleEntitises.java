/*
 * Models one page of styles, with field names that differ from their JSON keys.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StyleEntitises {
    public class Entities {
        /**
         * The JSON keys id and name map to cid and cname; number stays a String as sent.
         */
        @SerializedName("id")
        public int cid;
        @SerializedName("name")
        public String cname;
        @SerializedName("number")
        public String number;
        @SerializedName("icon_url")
        public String iconUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("pay_status")
        public int payStatus;
    }

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("next_page")
    public int nextPage;
}
