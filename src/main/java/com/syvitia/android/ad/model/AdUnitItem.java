/*
 * The class has only getters. Its fields start as null or 0, and no method here changes them.
 */
package com.syvitia.android.ad.model;

import java.util.ArrayList;

/**
 * One ad slot in the ad config reply: the self-served unit, third-party units and their order.
 */
public class AdUnitItem {
    /**
     * unitId is the only field named in camel case and is a String; SelfAdInfo keeps its unitId as
     * an int, so comparing the two needs a conversion.
     */
    private String unitId;
    private String ad_app_id;
    private String app_feature;
    private int is_backup;
    private int is_preload;
    private String name;
    private int type;
    private int priority;
    private int is_allow_switch;
    /**
     * The third-party units come back in the order they are stored. Nothing here sorts them by
     * their sort value.
     */
    private ArrayList<ThirdAdInfo> third_ad_info;

    public String getUnitId() {
        return unitId;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public String getApp_feature() {
        return app_feature;
    }

    public int getIs_backup() {
        return is_backup;
    }

    public int getIs_preload() {
        return is_preload;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public int getIs_allow_switch() {
        return is_allow_switch;
    }

    public ArrayList<ThirdAdInfo> getThirdAdInfo() {
        return third_ad_info;
    }
}
