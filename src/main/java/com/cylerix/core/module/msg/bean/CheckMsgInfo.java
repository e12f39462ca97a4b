/*
 * Gson-mapped response holding only the "new_msg_id" string, read through getNewMsgId.
 */
package com.cylerix.core.module.msg.bean;

import com.google.gson.annotations.SerializedName;

public class CheckMsgInfo {

    @SerializedName("new_msg_id")
    private String newMsgId;

    public String getNewMsgId() {
        return newMsgId;
    }
}
