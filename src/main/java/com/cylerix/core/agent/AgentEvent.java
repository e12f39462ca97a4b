/*
 * Fans one event name out to several analytics back ends, and every overload ends in the
 * three-argument report, whose two flags choose the optional AppsFlyer and Facebook destinations.
 * The AppsFlyer path attaches the account user id, the device id and the advertising id, all read
 * through CoreService at call time, and writes the event name to the link log. No instance state
 * is kept, so callers use only the static methods.
 */
package com.cylerix.core.agent;

import com.appsflyer.AppsFlyerLib;
import com.cylerix.core.module.CoreService;

import java.util.HashMap;
import java.util.Map;

import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;
import analytics.AnalyticsAgent;

public class AgentEvent {
    /**
     * Map keys for the extra values attached to the AppsFlyer event in report.
     */
    private static final String USERID = "userid";
    private static final String DEVICEID = "deviceid";
    private static final String GUID = "guid";

    public AgentEvent() {
    }

    /**
     * Plain report: AnalyticsAgent and Firebase only.
     */
    public static void report(final String event) {
        AgentEvent.report(event, false);
    }

    public static void reportAndFB(final String event) {
        // Sends to AnalyticsAgent, Firebase and Facebook, with AppsFlyer left off.
        AgentEvent.report(event, false, true);
    }

    public static void report(final String event, boolean isAppFlyerReport) {
        report(event, isAppFlyerReport, false);
    }

    /**
     * Every event goes to AnalyticsAgent and Firebase. AppsFlyer and Facebook get it only when their flag
     * is set. Facebook drops it silently until its helper has run init.
     */
    public static void report(final String event, boolean isAppFlyerReport, boolean isFBReport) {
        AnalyticsAgent.getInstance().onEvent(event);
        FirebaseAnalyticsHelper.onEvent(CoreService.getInstance().getContext(), event);

        // appsflyer
        if (isAppFlyerReport) {
            // A new map is built on each call, so the ids are read when the event fires, not
            // cached.
            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put(USERID, CoreService.getInstance().getAccountModule().getUserId());
            eventMap.put(DEVICEID, DeviceUtil.getDeviceId(CoreService.getInstance().getContext()));
            eventMap.put(GUID, AnalyticsAgent.getAdvertisingId(CoreService.getInstance().getContext()));
            AppsFlyerLib.getInstance().logEvent(CoreService.getInstance().getContext(), event, eventMap);

            UiLogger.logLink("prev_event_name:" + event);
        }

        if(isFBReport){
            FacebookAnalyticsHelper.getInstance().onEvent(event);
        }
    }
}
