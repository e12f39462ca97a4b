package com.syvitia.live;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * A service that keeps one piece of work alive: each start asks the subclass whether to stop, and
 * otherwise starts the work unless it already runs. When the service is destroyed while it should
 * keep working, a restart is set for a minute later; cancelJobAlarmSub takes that back.
 */
public abstract class AbsWorkService extends Service {
    private static final long RESTART_DELAY = 60_000;
    private static Context appContext;
    private static Class<? extends AbsWorkService> serviceClass;

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        serviceClass = getClass();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
        scheduleRestart();
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        scheduleRestart();
        super.onDestroy();
    }

    private void scheduleRestart() {
        if (Boolean.TRUE.equals(shouldStopService(null, 0, 0))) {
            return;
        }
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_DELAY, restartIntent(this, getClass()));
    }

    private static PendingIntent restartIntent(Context context, Class<? extends AbsWorkService> cls) {
        return PendingIntent.getService(context, 0, new Intent(context, cls), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Takes back the restart set when the service was destroyed, if any. */
    public static void cancelJobAlarmSub() {
        if (appContext == null || serviceClass == null) {
            return;
        }
        AlarmManager alarms = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(restartIntent(appContext, serviceClass));
    }
}
