/*
 * Caches typed errors in a static Vector and reports each as a "clientException" whose "type" is
 * the entry's errType; unlike the general error event, there is no message filter. Each accepted
 * error is appended, the whole list is saved to ConfigMng under this class's key, and a new
 * instance is queued. Reports are allowed only once an hour has passed since the last success, and
 * success clears both copies and stamps KEY_TIME.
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

public class SpeechTextErrorEvent extends ReportAgent {
    /**
     * 错误类型
     */
    public static String EXTRACT_VIDEO_ERR = "extractVideoError";
    public static String UPLOAD_GCS_ERR = "uploadGcsError";
    public static String SPEECH_TEXT_ERR = "speechTextError";
    public static String INSERT_TEXT_ERR = "insertTextError";
    /**
     * This list is separate from ExceptionErrorEvent's. Because it is static, each instance
     * created by onEvent reports the same entries.
     */
    private static Vector<ErrorInfo> cacheErrorInfo = new Vector<>();
    /**
     * Last accepted time, held in memory only; it starts at 0, so the first call in a process
     * passes the throttle.
     */
    private static long lastCacheTime;
    public String KEY_TIME = SpeechTextErrorEvent.class.getName() + "_TIME";

    public static void cacheErrorInfo(String errType, int code, String message, String trace) {
        // Code -65534 and any code above 1000 are dropped before the cache is touched.
        if (code == -65534) {
            return;
        }

        if (code > 1000) {
            return;
        }
        try {

            long curTime = System.currentTimeMillis();
            // At most one entry per 50,000 ms: an error 20,000 ms after the last accepted one is
            // lost, while one at 60,000 ms is cached.
            if ((curTime - lastCacheTime) < 50 * 1000) {
                return;
            }

            if (cacheErrorInfo == null) {
                cacheErrorInfo = new Vector<>();
            }

            // The persisted list is loaded before the first append, so saveCache rewrites old and
            // new entries together instead of replacing them.
            if (cacheErrorInfo.size() == 0) {
                String info = ConfigMng.getInstance().getString(getKey(), null);
                if (!TextUtils.isEmpty(info)) {
                    Gson gson = new Gson();
                    cacheErrorInfo = gson.fromJson(info, new TypeToken<Vector<ErrorInfo>>() {}.getType());
                }
            }

            ErrorInfo errorInfo = new ErrorInfo(errType, code, message, trace, System.currentTimeMillis());
            cacheErrorInfo.add(errorInfo);
            lastCacheTime = System.currentTimeMillis();
            saveCache();
            onEvent();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private static String getKey() {
        return SpeechTextErrorEvent.class.getName() + "_cache_info_20202101";
    }

    private JsonArray newBody(Context mContext) {
        if (cacheErrorInfo == null || cacheErrorInfo.size() == 0) {
            return null;
        }

        JsonArray jsonList = new JsonArray();
        for (ErrorInfo errorInfo : cacheErrorInfo) {
            JsonObject json = new JsonObject();
            json.addProperty("event", "clientException");
            // type is the caller's errType, for example "uploadGcsError"; a null errType is added
            // as JSON null.
            json.addProperty("type", errorInfo.errType);
            json.addProperty("code", Integer.valueOf(errorInfo.code));
            json.addProperty("message", errorInfo.message);
            // The cache time in milliseconds goes into stack_trace, while timestamp is the time
            // the body is built.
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
        SpeechTextErrorEvent event = new SpeechTextErrorEvent();
        AnalyticsAgent.getInstance().onEvent(event);
    }

    public static void saveCache() {
        try {
            // An empty list is not written, so only the remove2 call in success deletes the stored
            // copy.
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

        // Requires more than 3,600,000 ms since the last success, or no stored time at all;
        // otherwise this returns false even when entries are waiting.
        if ((System.currentTimeMillis() - cacheTime) > (60 * 60 * 1000)) {
            if (cacheErrorInfo == null || cacheErrorInfo.size() == 0) {
                String info = ConfigMng.getInstance().getString(getKey(), null);
                if (!TextUtils.isEmpty(info)) {
                    Gson gson = new Gson();
                    cacheErrorInfo = gson.fromJson(info, new TypeToken<Vector<ErrorInfo>>() {}.getType());
                }
            }
            // Returns true only if memory or the reloaded store holds at least one entry.
            return cacheErrorInfo != null && cacheErrorInfo.size() != 0;
        }
        return false;
    }

    @Override
    public void success(Context mContext) {
        ConfigMng.getInstance().remove2(getKey());
        if (cacheErrorInfo != null) {
            cacheErrorInfo.clear();
        }
        // This stamp restarts the one-hour wait that isReportImmediately checks.
        ConfigMng.getInstance().putLong2(KEY_TIME, System.currentTimeMillis());
        ConfigMng.getInstance().apply();
    }

    @Override
    public void failed(Context mContext, String msg) {

    }
}
