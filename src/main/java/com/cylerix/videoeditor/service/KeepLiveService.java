/*
 * Implements the AbsWorkService hooks with two static flags: isWorkRunning reports workRunning,
 * shouldStopService reports workRequested, and startWork initializes ads before it marks the work
 * as running.
 */
package com.cylerix.videoeditor.service;

import android.content.Intent;
import android.os.IBinder;

import com.syvitia.live.AbsWorkService;

import app.ads.AdManager;
import app.editor.log.UiLogger;

/**
 * The flags are static, so they are shared across instances. startWork sets workRunning,
 * onServiceKilled clears it, and requestStart sets workRequested before calling
 * AbsWorkService.cancelJobAlarmSub.
 */
public class KeepLiveService extends AbsWorkService {
    public static boolean workRequested;
    public static boolean workRunning;
    public static String logTag = "KeepLiveService";

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        UiLogger.logDebug(logTag, "isWorkRunning");
        // Because the flag is static, it keeps its value across instances until onServiceKilled
        // clears it.
        return workRunning;
    }

    @Override
    public void onServiceKilled(Intent intent) {
        workRunning = false;
        UiLogger.logDebug(logTag, "onServiceKilled");
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        // Once requestStart has run this returns true, and nothing in this class sets
        // workRequested back to false.
        return workRequested;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        UiLogger.logDebug(logTag, "startWork");
        // Ads are initialized on every startWork call, before the running flag is set.
        AdManager.initAd(this);
        workRunning = true;
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        // Only sets workRequested again and calls AbsWorkService.cancelJobAlarmSub.
        requestStart();
    }

    public static void requestStart() {
        workRequested = true;
        AbsWorkService.cancelJobAlarmSub();
    }

    @Override
    public IBinder onBind(Intent intent, Void aVoid) {
        return null;
    }
}
