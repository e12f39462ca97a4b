/*
 * Models one page of material update records, each naming the material's type and id along with
 * cover, url and creation time.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateRecordListEntitises {

    @SerializedName("list")
    public List<Entities> list;
    @SerializedName("next_page")
    public int nextPage;
    /**
     * Boxed Long, so it is null when the key is absent, and unboxing it then throws
     * NullPointerException; createTime below behaves the same way.
     */
    @SerializedName("newRecordTime")
    public Long newRecordTime;

    public class Entities {
        @SerializedName("id")
        public int id;
        @SerializedName("material_type")
        public int materialType;
        @SerializedName("material_id")
        public int materialId;
        @SerializedName("name")
        public String name;
        @SerializedName("cover_url")
        public String coverUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("create_time")
        public Long createTime;
        @SerializedName("pay_status")
        public int payStatus;
        @SerializedName("is_vip")
        public int isVip;
    }
}
