package com.cylerix.model;

/**
 * A caption animation choice: the animation id of a list entry, or the in and out animation ids
 * picked for a caption.
 */
public class TextAnimInfo {
    public int inAnimId;
    public int outAnimId;
    private int animId;

    public int getAnimId() {
        return animId;
    }

    public void setAnimId(int animId) {
        this.animId = animId;
    }
}
