package com.cylerix.model;

/**
 * A text file or folder offered for import into the recorder's script (type 1 a folder), and
 * whether it is selected.
 */
public class TextInputInfo {
    public String name;
    public String path;
    public int type;
    public boolean isSelect;

    public TextInputInfo(String name, String path) {
        this(name, path, 0, false);
    }

    public TextInputInfo(String name, String path, int type) {
        this(name, path, type, false);
    }

    public TextInputInfo(String name, String path, int type, boolean isSelect) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.isSelect = isSelect;
    }
}
