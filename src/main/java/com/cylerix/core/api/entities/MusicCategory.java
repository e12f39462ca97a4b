/*
 * Gson model of a music category: its name, id and icon address.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

public class MusicCategory {

    @SerializedName("name")
    public String categoryName;//类别名称
    @SerializedName("id")
    public int categoryId;//类别ID
    @SerializedName("icon")
    public String categoryIcon;//类别图标地址

}
