/*
 * Pairs a user id with the wealth object under the camelCase userWealth key.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class UserWealthRs {
    @SerializedName("user_id") public int userId;
    @SerializedName("userWealth") public UserWealthInfo userWealth;
}
