/*
 * Holds the point value Gson parses from a sign-in reply.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.gson.annotations.SerializedName;

public class SignInResponse {
    @SerializedName("point")
    private int point;
}
