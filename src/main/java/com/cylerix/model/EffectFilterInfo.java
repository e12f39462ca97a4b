package com.cylerix.model;

/**
 * A special effect of the effects panel, with its kind (the sort's type) and its default length
 * in seconds.
 */
public class EffectFilterInfo extends IApiInfo {
    private final String type;
    private float duration;

    public EffectFilterInfo(String name, String url, String cover, long time, String type) {
        super(url, cover, name, null, time);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
