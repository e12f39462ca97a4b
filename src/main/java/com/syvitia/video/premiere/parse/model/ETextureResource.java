/*
 * Describes a named texture input for an effect: a type constant, alias, wrap and filter modes,
 * and an ordered list of tagged texture ids. Shorter constructors default to ClampToEdge wrap and
 * Linear filter. addResource appends a sub-resource, switches the type to TYPE_MULTI and returns
 * this so calls can chain. getSubResources returns the stored list itself, so changes through it
 * alter this resource.
 */
package com.syvitia.video.premiere.parse.model;

import java.util.ArrayList;

public class ETextureResource {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTI = 2;
    private final ArrayList<TextureSubResource> subResources = new ArrayList<>();
    private final String name;
    /**
     * Not final because addResource upgrades it to TYPE_MULTI.
     */
    private int textureType;
    private final ETextureWarpMode wrapMode;
    private final ETextureFilterMode filterMode;
    private String alias;

    public ETextureResource(String name, int type, String alias, ETextureWarpMode wrapMode, ETextureFilterMode filterMode) {
        this.name = name;
        this.textureType = type;
        this.alias = alias;
        this.wrapMode = wrapMode;
        this.filterMode = filterMode;
    }

    public ETextureResource(String name, int type, String alias, ETextureWarpMode wrapMode) {
        this(name, type, alias, wrapMode, ETextureFilterMode.Linear);
    }

    /**
     * Leaves alias null and starts as TYPE_SINGLE until a sub-resource is added.
     */
    public ETextureResource(String name) {
        this.name = name;
        this.textureType = TYPE_SINGLE;
        this.wrapMode = ETextureWarpMode.ClampToEdge;
        this.filterMode = ETextureFilterMode.Linear;
    }

    /**
     * Marks the texture TYPE_MULTI up front, even before any sub-resource exists.
     */
    public ETextureResource(String name, String alias) {
        this(name, TYPE_MULTI, alias, ETextureWarpMode.ClampToEdge, ETextureFilterMode.Linear);
    }

    public ETextureFilterMode getFilterMode() {
        return filterMode;
    }

    public ETextureResource addResource(String tag, int textureId) {
        subResources.add(new TextureSubResource(tag, textureId));
        textureType = TYPE_MULTI;
        return this;
    }

    public String getName() {
        return name;
    }

    public int getTextureType() {
        return textureType;
    }

    public String getAlias() {
        return alias;
    }

    public ETextureWarpMode getWrapMode() {
        return wrapMode;
    }

    public ArrayList<TextureSubResource> getSubResources() {
        return subResources;
    }

    public enum ETextureFilterMode {
        Nearest, Linear
    }

    public enum ETextureWarpMode {
        ClampToEdge, Repeat, MirroredRepeat
    }

    /**
     * Built only through addResource, since its constructor is private; the int texture id is
     * widened and stored as a long index.
     */
    public static class TextureSubResource {
        private final String name;
        private final long index;

        private TextureSubResource(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public long getIndex() {
            return index;
        }
    }
}
