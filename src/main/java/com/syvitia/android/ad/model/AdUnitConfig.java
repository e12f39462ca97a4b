/*
 * Holds one ad slot's settings: name, domain, ad app id, feature, priority, type, preload and
 * backup flags as ints, and a list of AdUnit entries. The getters keep the underscored field
 * names, but the setters use camel case (getAd_app_id pairs with setAdAppId, getIs_backup with
 * setIsBackup). Search for both forms when you change a field.
 */
package com.syvitia.android.ad.model;

import java.util.ArrayList;

public class AdUnitConfig {
    private String name;
    private String domain;
    private String ad_app_id;
    private String app_feature;
    private int priority;
    private int type;
    private int is_preload;
    private int is_backup;
    /**
     * Unlike AdUnitItem, whose list holds ThirdAdInfo code-and-sort pairs, this list holds AdUnit
     * objects, which also carry an integer key.
     */
    private ArrayList<AdUnit> third_ad_info;

    public String getAd_app_id() {
        return ad_app_id;
    }

    public String getApp_feature() {
        return app_feature;
    }

    public String getDomain() {
        return domain;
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

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this config. It is null until
     * setThirdAdInfo runs.
     */
    public ArrayList<AdUnit> getThirdAdInfo() {
        return third_ad_info;
    }

    public int getType() {
        return type;
    }

    public void setAdAppId(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public void setAppFeature(String app_feature) {
        this.app_feature = app_feature;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIsBackup(int is_backup) {
        this.is_backup = is_backup;
    }

    public void setIsPreload(int is_preload) {
        this.is_preload = is_preload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setThirdAdInfo(ArrayList<AdUnit> third_ad_info) {
        this.third_ad_info = third_ad_info;
    }

    public void setType(int type) {
        this.type = type;
    }
}
