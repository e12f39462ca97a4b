package com.cylerix.model;

/**
 * One voice effect of the voice changer list: its title, icon and the MusicFilterType ordinal it
 * applies.
 */
public class MusicEffectInfo {
    public String name;
    public int iconRes;
    public int typeId;

    public MusicEffectInfo(String name, int iconRes, int typeId) {
        this.name = name;
        this.iconRes = iconRes;
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTypeId() {
        return typeId;
    }
}
