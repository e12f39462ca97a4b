/*
 * Holds four strings about one impression's paid value: the amount, its currency, its precision
 * and the ad network. Each has a getter and setter. The amount and precision are kept as text, so
 * a caller must parse them before doing any arithmetic.
 */
package com.syvitia.android.ad.model;

/**
 * The paid value of one ad impression.
 */
public class AdPaid {
    private String paid_value;
    private String currency;
    private String precision;
    private String ad_network;

    public String getPaid_value() {
        return paid_value;
    }

    public void setPaid_value(String paid_value) {
        this.paid_value = paid_value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getAd_network() {
        return ad_network;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }
}
