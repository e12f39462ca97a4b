/*
 * Reads and writes the ad library's persisted values in one private preferences file, with each
 * value under its own key. Every setter uses apply, so the change is visible in memory at once and
 * written to disk later. Getters return fixed defaults for keys never written.
 */
package com.syvitia.android.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The ad library's stored state: the ad config and its time, the ad domain, the report switch and
 * rule, the splash list and its request time, backup lists per unit and the last install report.
 */
public class SharedprefApi {
    private static final String PREFS = "igg_ad_config";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app. Each call looks the preferences up by name, and
        // Android returns the same instance for the same name.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAdConfig(Context context) {
        // Null when no config was stored or after removeAdConfig.
        return prefs(context).getString("ad_config", null);
    }

    public static void setAdConfig(Context context, String config) {
        prefs(context).edit().putString("ad_config", config).apply();
    }

    public static void removeAdConfig(Context context) {
        prefs(context).edit().remove("ad_config").apply();
    }

    public static long getLastConfigTime(Context context) {
        // 0 when no config time has been stored.
        return prefs(context).getLong("last_config_time", 0L);
    }

    public static void setLastConfigTime(Context context, long time) {
        prefs(context).edit().putLong("last_config_time", time).apply();
    }

    public static String getAdDomain(Context context) {
        // An empty string, not null, until a domain is set.
        return prefs(context).getString("ad_domain", "");
    }

    public static void setAdDomain(Context context, String domain) {
        prefs(context).edit().putString("ad_domain", domain).apply();
    }

    public static int getIsReport(Context context) {
        // 0 until a value is set.
        return prefs(context).getInt("is_report", 0);
    }

    public static void setIsReport(Context context, int isReport) {
        prefs(context).edit().putInt("is_report", isReport).apply();
    }

    public static List<Integer> getReportShowadRule(Context context) {
        // The rule is kept as a JSON array string; for example [1,3,5] is read back as the list 1,
        // 3, 5. No stored string gives null.
        String json = prefs(context).getString("report_showad_rule", null);
        return json == null ? null : GsonUtil.getGson().fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
    }

    public static void setReportShowadRule(Context context, List<Integer> rule) {
        // A null rule stores a null string, which SharedPreferences treats as removing the key, so
        // the getter returns null again.
        prefs(context).edit().putString("report_showad_rule", rule == null ? null : GsonUtil.getGson().toJson(rule)).apply();
    }

    public static String getAdSplashList(Context context) {
        return prefs(context).getString("ad_splash_list", null);
    }

    public static void setAdSplashList(Context context, String list) {
        prefs(context).edit().putString("ad_splash_list", list).apply();
    }

    public static long getAdSplashReqtime(Context context) {
        return prefs(context).getLong("ad_splash_reqtime", 0L);
    }

    public static void setAdSplashReqtime(Context context, long time) {
        prefs(context).edit().putLong("ad_splash_reqtime", time).apply();
    }

    public static String getBackupListConfig(Context context, String unitId) {
        // Each unit has its own key: unit 42 reads backup_list_42.
        return prefs(context).getString("backup_list_" + unitId, null);
    }

    public static void setBackupListConfig(Context context, String unitId, String list) {
        prefs(context).edit().putString("backup_list_" + unitId, list).apply();
    }

    public static void setLastReportInstallTime(Context context, long time) {
        prefs(context).edit().putLong("last_report_install_time", time).apply();
    }
}
