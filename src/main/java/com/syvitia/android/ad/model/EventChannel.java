package com.syvitia.android.ad.model;

/**
 * Which app's statistics an ad event belongs to; events are cached and resent per app id.
 */
public class EventChannel {
    public Integer appId;

    public EventChannel(Integer appId) {
        this.appId = appId;
    }

    /** Null for the default channel. */
    public static Integer getAppId(EventChannel eventChannel) {
        return eventChannel == null ? null : eventChannel.appId;
    }
}
