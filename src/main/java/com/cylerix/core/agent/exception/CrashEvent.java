/*
 * Sends the text of the app's log file as a "clientException" crash event, at most once an hour.
 * isReportImmediately reads the file into trace, getBody turns trace into the payload, and success
 * deletes the file and stores the send time under KEY_TIME. These three must therefore run in that
 * order on the same instance.
 */
package com.cylerix.core.agent.exception;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.editor.log.AppInfo;
import app.editor.log.StartupFlags;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import analytics.ReportAgent;
import analytics.AnalyticsAgent;

public class CrashEvent extends ReportAgent {
    /**
     * Although this is an instance field, every instance builds the same string, so all CrashEvent
     * objects share one stored time.
     */
    public String KEY_TIME = CrashEvent.class.getName() + "_TIME";
    private String trace;

    private JsonArray newBody(Context mContext) {
        // trace stays empty until isReportImmediately has read the file, so a body built before
        // that is null.
        if (TextUtils.isEmpty(trace)) {
            return null;
        }
        JsonArray jsonList = new JsonArray();
        JsonObject json = new JsonObject();
        json.addProperty("event", "clientException");
        json.addProperty("type", "crash");
        json.addProperty("stack_trace", trace);
        json.addProperty("app_version", Integer.valueOf(AppInfo.loadVersionCode(mContext)));
        json.addProperty("timestamp", Long.valueOf(System.currentTimeMillis()));
        jsonList.add(json);
        if (StartupFlags.initialized) {
            UiLogger.logDebug("SampleAgentEvent", "CrashEvent：" + jsonList.toString());
        }
        return jsonList;
    }

    public static void onEvent() {
        CrashEvent event = new CrashEvent();
        AnalyticsAgent.getInstance().onEvent(event);
    }

    @Override
    public JsonArray getBody(Context mContext) {
        return newBody(mContext);
    }

    @Override
    public boolean isReportImmediately(Context mContext) {
        long cacheTime = ConfigMng.getInstance().getLong(KEY_TIME, 0L);
        // Reports only when more than 3,600,000 ms have passed since the last success and
        // StartupFlags.enabled is set. A time that was never stored reads as 0 and always passes;
        // an empty read result still keeps the event unreported.
        if ((System.currentTimeMillis() - cacheTime) > (60 * 60 * 1000) && StartupFlags.enabled) {
            trace = FileUtil.readFileText(FileUtil.getLogTxtPath(mContext));
            if (!TextUtils.isEmpty(trace)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void success(Context mContext) {
        // The log file is deleted only after a successful send, so text that failed to send stays
        // for the next hourly attempt.
        FileUtils2.deletePath(FileUtil.getLogTxtPath(mContext));
        ConfigMng.getInstance().putLong2(KEY_TIME, System.currentTimeMillis());
        ConfigMng.getInstance().apply();
    }

    @Override
    public void failed(Context mContext, String msg) {

    }
}
