/*
 * Gson target holding the point value returned after submitting an invite code.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.gson.annotations.SerializedName;

public class SubmitInviteCodeResponse {
    @SerializedName("point")
    private int point;

    public int getPoint() {
        return point;
    }
}
