/*
 * Gson target holding the point value returned after receiving a reward.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.gson.annotations.SerializedName;

public class ReceiveRewardResponse {
    @SerializedName("point")
    private int point;

    public int getPoint() {
        return point;
    }
}
