package com.syvitia.android.ad.model;

import java.util.List;

/**
 * The self-served ad list reply; code 0 is success.
 */
public class SelfAdConfig {
    private int code;
    private List<SelfAdInfo> data;

    public int getCode() {
        return code;
    }

    public List<SelfAdInfo> getData() {
        return data;
    }
}
