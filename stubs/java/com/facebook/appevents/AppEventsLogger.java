// Stand-in for Facebook app events (com.facebook.android:facebook-core is not served): logged
// events are kept in memory (events()) instead of being sent to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        synchronized (events) {
            events.add(eventName);
        }
    }

    /** The value and parameters go with the event to Facebook; here only its name is kept. */
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        logEvent(eventName);
    }

    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
