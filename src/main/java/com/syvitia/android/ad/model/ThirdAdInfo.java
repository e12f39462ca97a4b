package com.syvitia.android.ad.model;

/**
 * A third-party ad unit of a slot in the ad config, in its sort order.
 */
public class ThirdAdInfo {
    private String code;
    private int sort;

    public String getCode() {
        return code;
    }

    public int getSort() {
        return sort;
    }
}
