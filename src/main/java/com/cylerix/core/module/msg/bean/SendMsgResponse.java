/*
 * Gson-mapped send result: the server's "msg_id" through a getter and its "create_time" as a
 * public field.
 */
package com.cylerix.core.module.msg.bean;

import com.google.gson.annotations.SerializedName;

public class SendMsgResponse {

    @SerializedName("msg_id")
    private String msgId;

    @SerializedName("create_time")
    public long createTime;

    public String getMsgId() {
        return msgId;
    }
}
