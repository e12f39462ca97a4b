/*
 * Gson model of an author profile. The annotations map JSON keys such as head_url and address_url
 * onto these camel-case fields.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class AuthorInfo {
    @SerializedName("id")
    public int authorId;
    @SerializedName("name")
    public String name;
    @SerializedName("head_url")
    public String headUrl;  //头像地址
    @SerializedName("cover_url")
    public String coverUrl; //封面地址
    @SerializedName("account_type")
    public int accountType; //账号类型
    @SerializedName("account")
    public String account;
    @SerializedName("address_url")
    public String addressUrl; //详情页地址
}
