/*
 * Gson model holding only the creation time of the newest template, nested under newest_template.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class NewestTemplateEntities {
    @SerializedName("newest_template")
    public Entities entities;

    public class Entities {
        @SerializedName("create_time")
        public long createTime;
    }
}
