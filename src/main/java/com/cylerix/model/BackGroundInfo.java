package com.cylerix.model;

/**
 * A picture background picked in the background panel.
 */
public class BackGroundInfo {
    public String coverPath;

    public BackGroundInfo(String coverPath) {
        this.coverPath = coverPath;
    }
}
