package com.cylerix.model;

/**
 * A blend-mode cover of the picture-in-picture panel: its name and picture (a file or a
 * drawable).
 */
public class CoverInfo {
    private final String name;
    private final String path;
    private final int resId;

    public CoverInfo(String name, String path, int resId) {
        this.name = name;
        this.path = path;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }
}
