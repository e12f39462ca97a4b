/*
 * Gson target for a reward exchange reply: the point value plus a nested snapshot of the user's
 * membership flags, expiry values and remaining counts, all read through plain getters.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.gson.annotations.SerializedName;

public class ExchangeRewardResponse {
    @SerializedName("point")
    private int point;

    @SerializedName("userWealth")
    private UserWealthItem userWealth;

    public int getPoint() {
        return point;
    }

    public UserWealthItem getUserWealth() {
        return userWealth;
    }

    /**
     * Every field is an int returned exactly as parsed; unlike the history and sign beans, no
     * getter here converts a time to milliseconds, so callers must handle the unit themselves.
     */
    public static class UserWealthItem {
        @SerializedName("is_vip")
        private int isVip;

        @SerializedName("vip_expire_time")
        private int vipExpireTime;

        @SerializedName("vip_left_second")
        private int vipLeftSecond;

        @SerializedName("subscription_status")
        private int subscriptionStatus;

        @SerializedName("template_count")
        private int templateCount;

        @SerializedName("sound_text_count")
        private int soundTextCount;

        /**
         * The low VIP fields form a second set parallel to is_vip, vip_expire_time and
         * vip_left_second above, each with its own getter.
         */
        @SerializedName("is_low_vip")
        private int isLowVip;

        @SerializedName("low_vip_expire_time")
        private int lowVipExpireTime;

        @SerializedName("low_vip_left_second")
        private int lowVipLeftSecond;

        public int getIsLowVip() {
            return isLowVip;
        }

        public int getIsVip() {
            return isVip;
        }

        public int getLowVipExpireTime() {
            return lowVipExpireTime;
        }

        public int getLowVipLeftSecond() {
            return lowVipLeftSecond;
        }

        public int getSoundTextCount() {
            return soundTextCount;
        }

        public int getSubscriptionStatus() {
            return subscriptionStatus;
        }

        public int getTemplateCount() {
            return templateCount;
        }

        public int getVipExpireTime() {
            return vipExpireTime;
        }

        public int getVipLeftSecond() {
            return vipLeftSecond;
        }
    }
}
