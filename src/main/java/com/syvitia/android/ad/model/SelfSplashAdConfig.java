package com.syvitia.android.ad.model;

import java.util.List;

/**
 * The data of the splash list reply.
 */
public class SelfSplashAdConfig {
    private String domain;
    private List<SelfAdInfo> adList;

    public String getDomain() {
        return domain;
    }

    public List<SelfAdInfo> getAdList() {
        return adList;
    }
}
