/*
 * Holds a user's balances and vip state; getIsVip folds the two vip tiers into one answer.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class UserWealthInfo {
    @SerializedName("sound_text_count")
    public int soundTextCount;
    @SerializedName("template_count") public int templateCount;
    @SerializedName("is_vip") public int isVip;
    @SerializedName("vip_expire_time") public int vipExpireTime;    // vip过期时间
    @SerializedName("vip_left_second") public int vipLeftSecond;    // vip剩余时间
    @SerializedName("is_low_vip") public int isLowVip;
    @SerializedName("low_vip_expire_time") public int lowVipExpireTime;   // 低端vip过期时间
    @SerializedName("low_vip_left_second") public int lowVipLeftSecond; // 低端vip剩余时间
    @SerializedName("subscription_status") public int subscriptionStatus;   // 0:无 1:有

    /**
     * True when either flag equals exactly 1: isVip 0 with isLowVip 1 gives true, while isVip 2
     * with isLowVip 0 gives false.
     */
    public boolean getIsVip() {
        return isVip == 1 || isLowVip == 1;
    }
}
