/*
 * Immutable pair of a cover path and a time in milliseconds, both fixed at construction and read
 * back through the getters.
 */
package com.syvitia.video.framework.api.model;

public class CoverInfo {

    private final String coverPath;
    private final long coverMs;

    public CoverInfo(String coverPath, long coverMs) {
        this.coverPath = coverPath;
        this.coverMs = coverMs;
    }

    public final long getCoverMs() {
        return coverMs;
    }

    public final String getCoverPath() {
        return coverPath;
    }

}
