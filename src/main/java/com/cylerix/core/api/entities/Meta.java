/*
 * Gson model of a reply's meta block. GiphyBaseData.isSuccess treats a status of 200 as success.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class Meta {
    /**
     * 请求状态编号
     */
    @SerializedName("status")
    public int status;
    /**
     * 关联的消息标识符
     */
    @SerializedName("msg")
    public String msg;
    /**
     * 请求响应的唯一标识符
     */
    @SerializedName("response_id")
    public String responseId;

}
