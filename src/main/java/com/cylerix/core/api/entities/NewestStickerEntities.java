/*
 * Gson model holding only the creation time of the newest sticker, nested under newest_sticker.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class NewestStickerEntities {
    @SerializedName("newest_sticker")
    public Entities entities;

    public class Entities {
        @SerializedName("create_time")
        public long createTime;
    }
}
