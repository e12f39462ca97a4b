/*
 * Gson model of a check for newer data: a new-record flag and the record time.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class CheckNewRecord {
    @SerializedName("newRecord")
    public int newRecord;//是否有新数据
    @SerializedName("newRecordTime")
    public long newRecordTime;
}
