/*
 * Collects errors from static calls into a static Vector shared by all instances, mirrors it as
 * JSON in ConfigMng, and reports each entry as a "clientException" of type "error". cacheErrorInfo
 * filters and throttles input, appends the entry, saves the whole list and queues a new instance.
 * isReportImmediately allows a send only once an hour has passed since the last success, reloading
 * the stored list if memory is empty. success empties both the in-memory and stored copies and
 * stamps KEY_TIME.
 */
package com.cylerix.core.agent.exception;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.utils.ConfigMng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Vector;

import app.editor.log.AppInfo;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class ExceptionErrorEvent extends ReportAgent {
    private static Vector<ErrorInfo> cacheErrorInfo = new Vector<>();
    /**
     * Time of the last accepted entry, kept only in memory, so the first call after the process
     * starts is never throttled.
     */
    private static long lastCacheTime;
    public String KEY_TIME = ExceptionErrorEvent.class.getName() + "_TIME";

    public static void cacheErrorInfo(int code, String message, String trace) {
        // Entries with code -65534, or any code above 1000, are dropped before anything is read or
        // stored.
        if (code == -65534) {
            return;
        }

        if (code > 1000) {
            return;
        }
        try {
            // Continues only when message occurs inside "/pay/googleVerify", for example the whole
            // path or "googleVerify"; any other message returns here.
            if ("/pay/googleVerify".indexOf(message) == -1) {
                return;
            }

            long curTime = System.currentTimeMillis();
            // At most one entry is accepted per 40,000 ms; an error 30,000 ms after the last
            // accepted one is discarded, not queued.
            if ((curTime - lastCacheTime) < 40 * 1000) {
                return;
            }
            if (cacheErrorInfo == null) {
                cacheErrorInfo = new Vector<>();
            }
            // Reloading the stored list before the first append in this process keeps saveCache
            // from overwriting entries persisted by an earlier run.
            if (cacheErrorInfo.size() == 0) {
                String info = ConfigMng.getInstance().getString(getKey(), null);
                if (!TextUtils.isEmpty(info)) {
                    Gson gson = new Gson();
                    cacheErrorInfo = gson.fromJson(info, new TypeToken<Vector<ErrorInfo>>() {}.getType());
                }
            }

            ErrorInfo errorInfo = new ErrorInfo(code, message, trace, System.currentTimeMillis());
            cacheErrorInfo.add(errorInfo);
            lastCacheTime = System.currentTimeMillis();
            saveCache();
            onEvent();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is fixed per class, so this class and SpeechTextErrorEvent never share a stored
     * list.
     */
    private static String getKey() {
        return ExceptionErrorEvent.class.getName() + "_cache_info_20202101";
    }

    private JsonArray newBody(Context mContext) {
        if (cacheErrorInfo == null || cacheErrorInfo.size() == 0) {
            return null;
        }

        JsonArray jsonList = new JsonArray();
        for (ErrorInfo errorInfo : cacheErrorInfo) {
            JsonObject json = new JsonObject();
            json.addProperty("event", "clientException");
            json.addProperty("type", "error");
            json.addProperty("code", Integer.valueOf(errorInfo.code));
            json.addProperty("message", errorInfo.message);
            // stack_trace is prefixed with the entry's cache time in milliseconds, while timestamp
            // is the time the body is built, so the two differ for entries cached earlier.
            json.addProperty("stack_trace", "发生时间：" + errorInfo.time + "\n" + errorInfo.trace);
            json.addProperty("app_version", Integer.valueOf(AppInfo.loadVersionCode(mContext)));
            json.addProperty("timestamp", Long.valueOf(System.currentTimeMillis()));
            jsonList.add(json);
        }
        if (StartupFlags.initialized) {
            UiLogger.logDebug("SampleAgentEvent", "ExceptionErrorEvent：" + jsonList.toString());
        }
        return jsonList;
    }

    public static void onEvent() {
        ExceptionErrorEvent event = new ExceptionErrorEvent();
        AnalyticsAgent.getInstance().onEvent(event);
    }

    public static void saveCache() {
        try {
            // An empty list is never written, so clearing memory alone leaves the stored copy in
            // place; success removes it explicitly.
            if (cacheErrorInfo == null || cacheErrorInfo.size() == 0) {
                return;
            }
            if (StartupFlags.initialized) {
                UiLogger.logDebug("ExceptionErrorEvent", cacheErrorInfo.toString());
            }
            Gson gson = new Gson();
            ConfigMng.getInstance().putString2(getKey(), gson.toJson(cacheErrorInfo));
            ConfigMng.getInstance().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JsonArray getBody(Context mContext) {
        return newBody(mContext);
    }

    @Override
    public boolean isReportImmediately(Context mContext) {
        long cacheTime = ConfigMng.getInstance().getLong(KEY_TIME, 0L);

        // Example: if the last success was 3,000,000 ms ago, this returns false. After 3,600,001
        // ms, or when no time was ever stored, the check passes.
        if ((System.currentTimeMillis() - cacheTime) > (60 * 60 * 1000)) {
            if (cacheErrorInfo == null || cacheErrorInfo.size() == 0) {
                String info = ConfigMng.getInstance().getString(getKey(), null);
                if (!TextUtils.isEmpty(info)) {
                    Gson gson = new Gson();
                    cacheErrorInfo = gson.fromJson(info, new TypeToken<Vector<ErrorInfo>>() {}.getType());
                }
            }
            return cacheErrorInfo != null && cacheErrorInfo.size() != 0;
        }
        return false;
    }

    @Override
    public void success(Context mContext) {
        // Removes the stored and in-memory errors and stamps the time that starts the next one-hour window.
        if (cacheErrorInfo != null) {
            cacheErrorInfo.clear();
        }
        ConfigMng.getInstance().remove2(getKey());
        ConfigMng.getInstance().putLong2(KEY_TIME, System.currentTimeMillis());
        ConfigMng.getInstance().apply();
    }

    @Override
    public void failed(Context mContext, String msg) {

    }
}
