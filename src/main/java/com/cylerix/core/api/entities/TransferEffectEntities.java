/*
 * Wraps a single effect item under the item key rather than a list.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class TransferEffectEntities {
    public class Entities {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("category_id")
        public String sortId;
        @SerializedName("url")
        public String url;
        @SerializedName("pay_status")
        public int payStatus;
        /**
         * Starts at 1 for instances made in code; a type key in the JSON replaces it.
         */
        @SerializedName("type")
        public int configType = 1;
    }

    @SerializedName("item")
    public Entities item;
}
