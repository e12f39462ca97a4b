package com.cylerix.model;

/**
 * A row of the font manager: a font (ttfInfo) or an entry with a name and icon.
 */
public class TextManageInfo {
    public String name;
    public int drawbleId;
    /** 1 for an entry with a name and icon (more, import); 0 for a font. */
    public int type;
    public TtfInfo ttfInfo;

    public TextManageInfo(String name) {
        this.name = name;
    }

    public TextManageInfo(String name, int drawbleId) {
        this.name = name;
        this.drawbleId = drawbleId;
        this.type = 1;
    }
}
