package com.cylerix.model;

/**
 * A material category shown in the category list: its name.
 */
public class MaterialCategoryInfo {
    public String name;

    public MaterialCategoryInfo(String name) {
        this.name = name;
    }
}
