package com.cylerix.model;

/**
 * A filter of the filter panel; a built-in one has a drawable (resId), a downloaded one a file.
 */
public class WebFilterInfo extends IApiInfo {
    private int resId;

    public WebFilterInfo(String url, String cover, String name, String localPath, long time) {
        super(url, cover, name, localPath, time);
    }

    public int getResId() {
        return resId;
    }
}
