/*
 * Four flip choices (none, horizontal, vertical, both), each mapped by toNew to the same-named
 * constant of the core model enum.
 */
package com.alvaza.models;

/**
 * 反转类型
 */
public enum FlipType {
    /**
     * 不反转
     */
    FLIP_TYPE_NONE,
    /**
     * 水平反转
     */
    FLIP_TYPE_HORIZONTAL,
    /**
     * 垂直反转
     */
    FLIP_TYPE_VERTICAL,
    /**
     * 水平和垂直反转
     */
    FLIP_TYPE_VERTICAL_HORIZONTAL;

    /**
     * @hide
     */
    public static com.cylerix.core.models.type.FlipType toNew(FlipType flipType) {
        // Switching on a null flipType throws a NullPointerException.
        switch (flipType) {
            case FLIP_TYPE_NONE:
                return com.cylerix.core.models.type.FlipType.FLIP_TYPE_NONE;
            case FLIP_TYPE_HORIZONTAL:
                return com.cylerix.core.models.type.FlipType.FLIP_TYPE_HORIZONTAL;
            case FLIP_TYPE_VERTICAL:
                return com.cylerix.core.models.type.FlipType.FLIP_TYPE_VERTICAL;
            case FLIP_TYPE_VERTICAL_HORIZONTAL:
                return com.cylerix.core.models.type.FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        }
        // All four constants return above, so this fallback is reached only if a constant is added
        // without a case.
        return com.cylerix.core.models.type.FlipType.FLIP_TYPE_NONE;
    }
}
