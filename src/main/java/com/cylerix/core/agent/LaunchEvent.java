/*
 * Reports a launch event at most once per calendar day in zoneId, and the static isRequesting flag
 * allows only one launch report in flight. isReportImmediately checks the user id, then the stored
 * date, then that flag, and sets the flag when it accepts. success and failed both clear the flag,
 * and success also stores today's date in ConfigMng under the class name. onEventForNowPost builds
 * an event that skips the daily check. The one-argument and two-argument onEvent overloads report
 * nothing.
 */
package com.cylerix.core.agent;

import android.content.Context;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class LaunchEvent extends ReportAgent {
    public static final String LAUNCH_TYPE_PUSH = "push";
    public static final String LAUNCH_TYPE_AUTO = "auto";
    public static final String LAUNCH_TYPE_SHARE = "deeplink";

    private boolean isUseIdEmpty;
    private String launchType;
    public static final boolean isSDKReport = true;
    private String zoneId = "GMT-5";  //美国标准时间作为打点事件
    public boolean isNowPost;

    public static boolean isRequesting;  //记录当前是否还有launch事件正在请求

    /**
     * Formats the current time as day, abbreviated month and year in zoneId, the same form that
     * success stores and isReportImmediately compares. The pattern constructor uses the default
     * locale, so the month text depends on it.
     */
    private String getNowDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone(zoneId));
        String dateStr4GetUrl = sdf.format(Calendar.getInstance().getTime());
        return dateStr4GetUrl;
    }


    public LaunchEvent(String launchType, boolean isUseIdEmpty, boolean isNowPost) {
        this.isUseIdEmpty = isUseIdEmpty;
        this.launchType = launchType;
        this.isNowPost = isNowPost;
    }

    public LaunchEvent(String launchType) {
        this.launchType = launchType;
    }

    public static void onEvent(final String launchType, boolean isUseIdEmpty) {
        onEvent(launchType, isUseIdEmpty, false);
    }

    /**
     * 忽略一天一次的条件，立即上报
     */
    public static void onEventForNowPost(final String launchType, boolean isNowPost) {
        if (!isNowPost) {
            return;
        }
        // isUseIdEmpty is false here, so a user id of 0 still blocks this report.
        LaunchEvent logEvent = new LaunchEvent(launchType, false, true);
        AnalyticsAgent.getInstance().onEvent(logEvent);
    }

    public static void onEvent(final String launchType, boolean isUseIdEmpty, boolean isImmediately) {
        if (!isImmediately) {
            return;
        }
        LaunchEvent logEvent = new LaunchEvent(launchType, isUseIdEmpty, false);
        AnalyticsAgent.getInstance().onEvent(logEvent);
    }

    public static void onEvent(final String launchType) {
    }


    @Override
    public JsonArray getBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", "launch");
        jsonObject.addProperty("timestamp", System.currentTimeMillis());
        jsonArray.add(jsonObject);
        return jsonArray;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        if (CoreService.getInstance().getAccountModule().getUserId() == 0 && !isUseIdEmpty) {
            return false;
        }

        // Refuses when today's date is already stored, unless isNowPost forces a second report on
        // the same day.
        if (ConfigMng.getInstance().getString(LaunchEvent.class.getName(), "").equals(getNowDate()) && !isNowPost) {
            return false;
        }

        if (isRequesting) {
            return false;
        }
        // The flag is set before returning true, so every later launch report is refused until
        // success or failed runs.
        isRequesting = true;

        return true;
    }

    @Override
    public void success(Context context) {
        isRequesting = false;
        // The date is stored unless the event allowed a missing user and the id is still 0, so a
        // report made without a user does not use up the day.
        if (!isUseIdEmpty || CoreService.getInstance().getAccountModule().getUserId() != 0) {
            String nowDate = getNowDate();
            ConfigMng.getInstance().putString2(LaunchEvent.class.getName(), nowDate);
            ConfigMng.getInstance().apply();
        }
    }

    @Override
    public void failed(Context context, String msg) {
        isRequesting = false;
    }
}
