// Stand-in for Firebase Analytics (not served on Maven Central): events are kept in memory
// (events()) instead of being sent to Google.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = new ArrayList<>();
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps only the event name and drops params, whereas Firebase Analytics sends the parameters
     * along with the event.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(name);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Task<String> getAppInstanceId() {
        return Task.forResult(appInstanceId);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }
}
