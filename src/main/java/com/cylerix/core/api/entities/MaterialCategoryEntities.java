/*
 * Gson model of the material category list, where each entry is an id and a name.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MaterialCategoryEntities {

    @SerializedName("list")
    public List<Entities> list;

    public class Entities {
        @SerializedName("id")
        public int id;//分类id
        @SerializedName("name")
        public String name;
    }


}
