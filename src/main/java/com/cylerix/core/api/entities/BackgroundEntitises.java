/*
 * Gson model of one page of background items, with the next page number and a record time
 * alongside the list.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BackgroundEntitises {

    /**
     * 分页的下一页
     */
    @SerializedName("next_page")
    public int nextPage;
    @SerializedName("list")
    public List<Entities> list;

    @SerializedName("newRecordTime")
    public Long newRecordTime;

    /**
     * One list item. The last two fields carry no annotation, so Gson reads them from keys named
     * isAdded and addTime.
     */
    public class Entities {
        @SerializedName("id")
        public int cid;
        @SerializedName("name")
        public String cname;
        @SerializedName("url")
        public String url;
        @SerializedName("pay_status")
        public int payStatus;//是否付费
        @SerializedName("cover_url")
        public String coverUrl;
        @SerializedName("is_vip")
        public int isVip;//是否vip


        //是否添加过
        public Boolean isAdded = false;
        /**
         * 使用时间
         */
        public long addTime;
    }


}
