/*
 * Holds six strings (an address, a key, a language, two app ids and a token), each with a getter
 * and setter. There is no logic, so nothing checks these values and each one stays null until it
 * is set.
 */
package com.syvitia.android.ad.model;

/**
 * What every ad-server request is signed with, and where it goes.
 */
public class AdHeadParam {
    private String url;
    private String key;
    /**
     * The getters and setters keep the underscored field names (getApp_lang, setApp_lang), so
     * renaming a field means renaming its accessors too.
     */
    private String app_lang;
    private String app_id;
    private String ad_app_id;
    private String token;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getApp_lang() {
        return app_lang;
    }

    public void setApp_lang(String app_lang) {
        this.app_lang = app_lang;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
