package com.cylerix.model;

/**
 * An animation of a sticker or clip: its name, cover (a url or a drawable id written as a
 * number) and duration in seconds.
 */
public class AnimInfo {
    private String name;
    private String cover;
    private float animDuration;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public float getAnimDuration() {
        return animDuration;
    }
}
