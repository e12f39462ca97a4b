/*
 * Holds one mask entry: a numeric index (the shown list uses MaskManager's type constants), a
 * display name, a drawable icon id, and the asset path of its zip, which is null for the "none"
 * entry. Every field can be changed through a plain setter.
 */
package com.cylerix.function.mask.model;

public class MaskBean {

    private int index;
    private String name;
    private int iconId;
    private String resourcePath;

    public MaskBean(int index, String name, int iconId, String path) {
        this.index = index;
        this.name = name;
        this.iconId = iconId;
        this.resourcePath = path;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
