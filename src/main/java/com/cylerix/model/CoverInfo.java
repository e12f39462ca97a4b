package com.cylerix.model;

/**
 * A blend-mode cover of the picture-in-picture panel: its name and picture (a file or a
 * drawable).
 */
public class CoverInfo {
    private final String name;
    private final String path;
    private int resId;

    public CoverInfo(String path, String name) {
        this.name = name;
        this.path = path;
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

    public CoverInfo setResId(int resId) {
        this.resId = resId;
        return this;
    }
}
