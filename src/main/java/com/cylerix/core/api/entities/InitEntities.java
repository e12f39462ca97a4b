/*
 * Gson model of the init reply: a token and domain, the user record, the user's wealth and VIP
 * state, and the policy and terms addresses.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class InitEntities {
    @SerializedName("token")
    public String token;
    @SerializedName("domain")
    public String domain;
    @SerializedName("user")
    public User user;

    @SerializedName("userWealth")
    public UserWealth userWealth;

    @SerializedName("privacy_policy")
    public String privacyPolicy;

    @SerializedName("terms_service")
    public String termsService;

    /**
     * User identity and timing: the id, join time, last time and account type, plus a new-user
     * flag.
     */
    public class User {
        @SerializedName("id")
        public long id;
        @SerializedName("join_time")
        public long joinTime;
        /**
         * last_time is stored in syncTime.
         */
        @SerializedName("last_time")
        public long syncTime;
        @SerializedName("is_new_user")
        public int isNewUser;
        @SerializedName("account_type")
        public int accountType;
    }
    /**
     * Counts, seconds left, expiry times and flags for the VIP and low-VIP tiers, plus the
     * subscription status, all read as int.
     */
    public class UserWealth {
        @SerializedName("sound_text_count")
        public int soundTextCount;
        @SerializedName("vip_left_second")
        public int vipLeftSecond;
        @SerializedName("vip_expire_time")
        public int vipExpireTime;
        @SerializedName("is_vip")
        public int isVip;
        @SerializedName("low_vip_left_second")
        public int lowVipLeftSecond;
        @SerializedName("low_vip_expire_time")
        public int lowVipExpireTime;
        @SerializedName("is_low_vip")
        public int isLowVip;
        @SerializedName("subscription_status")
        public int subscriptionStatus;
    }
}
