package com.cylerix.core.api.entities.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /push/push_user: the push token of this device.
 */
public class PushUserRequest {
    @SerializedName("fcm_token")
    public String fcmToken;
}
