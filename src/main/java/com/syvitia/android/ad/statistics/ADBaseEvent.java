package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syvitia.android.ad.model.EventChannel;

/**
 * An event for the ad statistics agent: its body, whether it goes out at once, and what happens
 * when sending succeeds or fails. Events are sent per statistics channel, with a retry count.
 */
public abstract class ADBaseEvent {
    protected EventChannel eventChannel;
    private int retryCount;

    public void setEventChannel(EventChannel eventChannel) {
        this.eventChannel = eventChannel;
    }

    public EventChannel getEventChannel() {
        return eventChannel;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public abstract JsonArray getBody(Context context);

    public abstract boolean isReportImmediately(Context context);

    public abstract void success(Context context);

    public abstract void failed(Context context, String response);
}
