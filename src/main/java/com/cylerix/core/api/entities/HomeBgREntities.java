/*
 * Gson model of home background images, each with an id, an image address, and begin and end
 * times.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeBgREntities {

    @SerializedName("list")
    public List<Entities> list;

    /**
     * A static nested class, so items can be created without an outer instance.
     */
    public static class Entities {
        @SerializedName("id")
        public int id;//id
        @SerializedName("url")
        public String url;//图片地址
        @SerializedName("begin_time")
        public long beginTime;//开始时间
        @SerializedName("end_time")
        public long endTime;//结束时间
    }


}
