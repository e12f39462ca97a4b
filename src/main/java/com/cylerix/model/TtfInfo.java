package com.cylerix.model;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * One font of the text panel and the font store: its name (code), file url and icon, where the
 * downloaded file lies, its ids, category, pay status and display fields. Passed between
 * screens as JSON.
 */
public class TtfInfo {
    public long pid;
    public int id;
    public int fid;
    public int index;
    public int categoryId;
    public String categoryName;
    public String code;
    public String url;
    public String icon;
    public String local_path;
    public boolean isdownloaded;
    public int payStatus;
    public String fontLan;
    public int fontSource;
    public int fontShow;
    public int orderIndex;
    public String fontBackGroundColor;

    /** The colour behind the font's preview: "#rrggbb" or the colour int as MaterialStorePresenter writes it; none given reads as 0 (transparent). */
    public int getBgColor() {
        return TextUtils.isEmpty(fontBackGroundColor) ? Color.TRANSPARENT : fontBackGroundColor.startsWith("#")
                ? Color.parseColor(fontBackGroundColor) : Integer.parseInt(fontBackGroundColor);
    }
}
