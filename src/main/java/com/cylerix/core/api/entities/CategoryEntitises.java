/*
 * Gson model of a category list, where each item has an id, a name and a pay status.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryEntitises {

    @SerializedName("list")
    public List<Entities> list;

    public class Entities {
        /**
         * The id and name keys land in cid and cname.
         */
        @SerializedName("id")
        public int cid;
        @SerializedName("name")
        public String cname;
        @SerializedName("pay_status")
        public int payStatus;//是否付费
    }


}
