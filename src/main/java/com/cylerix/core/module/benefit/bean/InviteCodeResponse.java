/*
 * Gson target holding the invite code string from a code request.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.gson.annotations.SerializedName;

public class InviteCodeResponse {
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
