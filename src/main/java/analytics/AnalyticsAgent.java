package analytics;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.AppCore;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Sends the app's analytics: ReportAgent events are posted to the report endpoint of the app's
 * server (signed by SignedRequest), named events are collected by BehaviorCollector and sent in
 * batches.
 */
public class AnalyticsAgent {
    public static final String REPORT_PATH = "agent/report";
    public static final AnalyticsAgent INSTANCE = new AnalyticsAgent();
    public String userId = "0";

    public static AnalyticsAgent getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppCore.getInstance().getContext();
    }

    public void onEvent(ReportAgent event) {
        event.report(getContext());
    }

    public void onEvent(String event) {
        BehaviorCollector.getInstance().addBehavior(getContext(), event, null, 20);
    }

    public void bindUser(String userId) {
        this.userId = userId;
    }

    public void flush() {
        BehaviorCollector.getInstance().flushIfNotEmpty(getContext());
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getUrl(Context context) {
        return ServiceAddress.getBaseUrl() + REPORT_PATH;
    }

    public static int getAppId(Context context) {
        return ServiceAddress.getAppId();
    }

    public static String getAppKey(Context context) {
        return ServiceAddress.getAppKey();
    }

    public static String getUserId(Context context) {
        return String.valueOf(CoreService.getInstance().getAccountModule().getUserId());
    }

    /**
     * An id made once per install and kept in the app's settings (there is no advertising id).
     */
    public static synchronized String getAdvertisingId(Context context) {
        String id = ConfigMng.getInstance().getString("key_advertising_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            ConfigMng.getInstance().putString("key_advertising_id", id);
            ConfigMng.getInstance().commit();
        }
        return id;
    }
}
