package com.cylerix.model;

/**
 * A row of the font manager: a font (ttfInfo) or an entry with a name and icon.
 */
public class TextManageInfo {
    public String name;
    public int drawbleId;
    public TtfInfo ttfInfo;

    public TextManageInfo(String name) {
        this.name = name;
    }

    public TextManageInfo(String name, int drawbleId) {
        this.name = name;
        this.drawbleId = drawbleId;
    }
}
