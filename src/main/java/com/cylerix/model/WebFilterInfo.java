package com.cylerix.model;

/**
 * A filter of the filter panel; a built-in one has a drawable (resId), a downloaded one a file.
 */
public class WebFilterInfo extends IApiInfo {
    private int resId;

    public WebFilterInfo(String url, String cover, String name, String localPath, long time) {
        super(url, cover, name, localPath, time);
    }

    /** The "none" entry at the head of the first page: an empty url, so its id is 0 and the lists can key it. */
    public WebFilterInfo(int id, int resId, String name) {
        super("", null, name, null, 0);
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
