/*
 * Holds a user's profile: avatar url, nickname, id, type, email with its validation flag, and
 * creation time.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class UserInfoEntities {
    @SerializedName("head_url")
    public String headUrl;
    @SerializedName("nick_name")
    public String nickName;
    /**
     * user_id is long here, but int in UserWealthRs.
     */
    @SerializedName("user_id") public long userId;
    @SerializedName("user_type") public int userType;
    @SerializedName("email_validate") public int emailValidate;
    @SerializedName("email") public String email;
    @SerializedName("create_time") public long createTime;

}
