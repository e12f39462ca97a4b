package com.syvitia.android.ad.model;

/**
 * The splash list reply; code 0 is success.
 */
public class SelfSplashAdResponse {
    private int code;
    private SelfSplashAdConfig data;

    public int getCode() {
        return code;
    }

    public SelfSplashAdConfig getData() {
        return data;
    }
}
