// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk is not served): there is no
// attribution service here, so start reports an organic install to the conversion listener and
// logged events are kept in memory (events()).
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<String> events = new ArrayList<>();
    private AppsFlyerConversionListener listener;
    private String customerUserId;
    private String uninstallToken;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        if (listener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            listener.onConversionDataSuccess(data);
        }
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName);
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }
}
