/*
 * Mutable holder for one ad event's fields, each exposed through a getter and setter pair, plus a
 * public event name and two transient extension fields. No value is validated: unset strings other
 * than uuid stay null, and unset numbers stay 0. Two accessor pairs share one backing field, so
 * writes through either pair are visible through both.
 */
package com.syvitia.android.ad.model;

import com.google.gson.JsonObject;

import java.util.Map;

public class AdBodyParam {
    private String ad_app_id;
    private int ad_type;
    private String ad_feature;
    private String app_feature;
    private String source;
    private String category;
    private String game_id;
    private String code;
    private String paid_value;
    private String precision;
    private String currency;
    /**
     * Starts non-null, unlike the other string fields, so getUuid returns non-null unless
     * setUuid(null) is called.
     */
    private String uuid = "";
    private String ad_id;
    /**
     * Kept as an int rather than a boolean, so the caller picks the encoding; it is 0 until set.
     */
    private int is_finish;
    /**
     * This field and the other long fields are stored exactly as passed, with no unit conversion,
     * and default to 0.
     */
    private long show_length;
    private long timestamp;
    private String ad_network;
    private String game_ad_position;
    private String app_ad_position;
    private String pos_name;
    private String game_cp_ad_position;
    private String ad_name;
    /**
     * Backs both the AdUnitid and the Ad_position accessor pairs. For example, setAdUnitid(7)
     * followed by getAd_position() returns 7, and whichever setter runs last wins.
     */
    private int ad_position;
    private long online_time;

    public String getAdId() {
        return ad_id;
    }

    public String getAdName() {
        return ad_name;
    }

    /**
     * Reads the same field as getAd_position.
     */
    public int getAdUnitid() {
        return ad_position;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public String getAd_feature() {
        return ad_feature;
    }

    public String getAd_network() {
        return ad_network;
    }

    public int getAd_position() {
        return ad_position;
    }

    public int getAd_type() {
        return ad_type;
    }

    public String getApp_ad_position() {
        return app_ad_position;
    }

    public String getApp_feature() {
        return app_feature;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Reads the public event field declared near the end of the class, which callers may also
     * assign directly.
     */
    public String getEvent() {
        return event;
    }

    public String getGame_ad_position() {
        return game_ad_position;
    }

    public String getGame_cp_ad_position() {
        return game_cp_ad_position;
    }

    public String getGame_id() {
        return game_id;
    }

    public int getIs_finish() {
        return is_finish;
    }

    public long getOnline_time() {
        return online_time;
    }

    public String getPaid_value() {
        return paid_value;
    }

    public String getPos_name() {
        return pos_name;
    }

    public String getPrecision() {
        return precision;
    }

    public long getShow_length() {
        return show_length;
    }

    public String getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAdId(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAdName(String ad_name) {
        this.ad_name = ad_name;
    }

    /**
     * Overwrites any value written earlier through setAd_position.
     */
    public void setAdUnitid(int ad_unitid) {
        this.ad_position = ad_unitid;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public void setAd_feature(String ad_feature) {
        this.ad_feature = ad_feature;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }

    public void setAd_position(int ad_position) {
        this.ad_position = ad_position;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public void setApp_ad_position(String app_ad_position) {
        this.app_ad_position = app_ad_position;
    }

    public void setApp_feature(String app_feature) {
        this.app_feature = app_feature;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Equivalent to assigning the public event field directly.
     */
    public void setEvent(String event) {
        this.event = event;
    }

    public void setGame_ad_position(String game_ad_position) {
        this.game_ad_position = game_ad_position;
    }

    public void setGame_cp_ad_position(String game_cp_ad_position) {
        this.game_cp_ad_position = game_cp_ad_position;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public void setOnline_time(long online_time) {
        this.online_time = online_time;
    }

    public void setPaid_value(String paid_value) {
        this.paid_value = paid_value;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public void setShow_length(long show_length) {
        this.show_length = show_length;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Public and not transient, unlike the two fields below, so it can be reached without the
     * accessors and is included in any reflective serialization of this object.
     */
    public String event;

    /**
     * Marked transient, so Java serialization and Gson's default reflection skip it. It holds data
     * only in memory and stays null until a caller assigns it.
     */
    public transient Map<String, Object> extendParams;

    /** Extra fields the caller adds to the reported event. */
    public transient JsonObject extParam;
}
