package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in user: id and profile.
 */
public class LoginEntities {
    @SerializedName("user_id")
    public Long userId;
    @SerializedName("user_info")
    public UserInfoEntities userInfo;
}
