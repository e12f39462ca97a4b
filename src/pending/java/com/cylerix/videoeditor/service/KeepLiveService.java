package com.cylerix.videoeditor.service;

import android.content.Intent;
import android.os.IBinder;

import com.syvitia.live.AbsWorkService;

import app.ads.AdManager;
import app.editor.log.UiLogger;

/**
 * The flags are static, so they are shared across instances. i sets workRunning, e clears it, and
 * requestStart sets workRequested before calling AbsWorkService.a.
 */
public class KeepLiveService extends AbsWorkService {
    public static boolean workRequested;
    public static boolean workRunning;
    public static String logTag = "KeepLiveService";

    @Override
    public Boolean b(Intent intent, int flags, int startId) {
        UiLogger.logDebug(logTag, "isWorkRunning");
        return workRunning;
    }

    @Override
    public void e(Intent intent) {
        workRunning = false;
        UiLogger.logDebug(logTag, "onServiceKilled");
    }

    @Override
    public Boolean g(Intent intent, int flags, int startId) {
        return workRequested;
    }

    @Override
    public void i(Intent intent, int flags, int startId) {
        UiLogger.logDebug(logTag, "startWork");
        AdManager.initAd(this);
        workRunning = true;
    }

    @Override
    public void k(Intent intent, int flags, int startId) {
        // Only sets workRequested again and calls AbsWorkService.a.
        requestStart();
    }

    public static void requestStart() {
        workRequested = true;
        AbsWorkService.a();
    }

    @Override
    public IBinder c(Intent intent, Void aVoid) {
        return null;
    }
}
