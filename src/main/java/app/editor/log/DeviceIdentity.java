/*
 * Produces a pair of identifiers, an advertising id and a device uid, and hands it to every
 * callback waiting in a shared queue. requestIdentity queues the caller's callback, and only the
 * caller that flips the fetching flag does the work. That caller first tries the ids already
 * stored in shared preferences. If they are incomplete, it computes fresh ones through a
 * TaskRunner task and delivers them from the continuation. The static fields cache the ids in
 * memory after a read, and the preference writers persist what is derived.
 */
package app.editor.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import task.Action1;
import task.TaskRunner;

public class DeviceIdentity implements DeviceUtil.IdentitySource {

    /**
     * Volatile so a value written by one thread is seen by others. getCachedAdvertisingId refills
     * advertisingId while it is empty, and getDeviceUid refills deviceUid only while it is null.
     */
    public static volatile String advertisingId, deviceUid;
    /**
     * Allows one fetch at a time. Callers that lose the compareAndSet only leave their callback in
     * the queue for the running fetch to drain.
     */
    public final static AtomicBoolean fetching = new AtomicBoolean(false);

    public static class IdPair {
        public IdPair(String deviceUid, String advertisingId) {
            super();
        }
    }

    public interface IdCallback {
        public void onIdentity(IdPair ids);
    }

    /**
     * Read and changed only while holding its own monitor.
     */
    public final static LinkedList<IdCallback> pendingCallbacks = new LinkedList<>();

    public static void requestIdentity(final Context context, IdCallback idCallback) {
        if (idCallback != null) {
            synchronized (pendingCallbacks) {
                pendingCallbacks.add(idCallback);
            }
        }

        // Example: two callers arrive together. Both callbacks are queued, one wins the flag, and
        // its drain delivers the same IdPair to both.
        if (fetching.compareAndSet(false, true)) {
            IdPair existingIds = loadCachedIdentity(context);
            if (existingIds != null) {
                onIdentityReady(existingIds);
                fetching.set(false);
            } else {
                TaskRunner.runAsync(new Callable<IdPair>() {
                    @Override
                    public IdPair call() {
                        // createIdentity makes the Play services advertising-id call, which that
                        // client library requires off the main thread.
                        return createIdentity(context);
                    }
                }).continueWith(new Action1<IdPair, Void>() {
                    @Override
                    public Void then(TaskRunner<IdPair> taskResult) {
                        onIdentityReady(taskResult.getResult());
                        fetching.set(false);
                        // Re-checks the queue after clearing the flag. A callback added while this
                        // fetch ran lost the compareAndSet, so a new request with no callback of
                        // its own is started to serve it.
                        boolean more;
                        synchronized (pendingCallbacks) {
                            more = !pendingCallbacks.isEmpty();
                        }
                        if (more) {
                            requestIdentity(context, null);
                        }
                        return null;
                    }
                }, TaskRunner.CONTINUATION_EXECUTOR);
            }
        }
    }

    public static void onIdentityReady(IdPair ids) {
        drainCallbacks(ids);
    }

    public static AtomicBoolean getFetching() {
        return fetching;
    }

    public static IdPair obtainIdentity(Context context) {
        return createIdentity(context);
    }

    public static IdPair createIdentity(Context context) {
        // These locals shadow the static fields. A freshly created identity is therefore saved to
        // preferences but not placed in the in-memory cache.
        String adId = null, deviceUid = null;
        adId = fetchAdvertisingId(context);
        // With no advertising id at all, nothing is saved and the pair carries a null uid.
        if (!TextUtils.isEmpty(adId)) {
            saveAdvertisingId(context, adId);

            deviceUid = resolveDeviceUid(context, adId);
            saveDeviceUid(context, deviceUid);
        }
        return new IdPair(deviceUid, adId);
    }

    /**
     * Prefers the Play services advertising id. Only when that comes back empty is
     * DeviceUtil.generateDeviceId asked, with true.
     */
    public static String fetchAdvertisingId(Context context) {
        String generatedId = readGoogleAdvertisingId(context);
        if (TextUtils.isEmpty(generatedId)) {
            generatedId = DeviceUtil.generateDeviceId(context, true);
        }
        return generatedId;
    }

    public static String readGoogleAdvertisingId(Context context) {
        String generatedId = null;
        try {
            // The client is called only when Play services reports SUCCESS. Any exception from the
            // lookup leaves the result null.
            if (isPlayServicesAvailable(context)) {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                generatedId = adInfo.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return generatedId;
    }

    /**
     * Returns null unless an advertising id is cached. A missing uid is derived from that id and
     * saved, and null is still returned if the derivation yields nothing.
     */
    public static IdPair loadCachedIdentity(Context context) {
        String adId = getCachedAdvertisingId(context);
        if (!TextUtils.isEmpty(adId)) {
            String deviceUid = getDeviceUid(context);
            boolean hasUid = !TextUtils.isEmpty(deviceUid);
            if (!hasUid) {
                deviceUid = resolveDeviceUid(context, adId);
                saveDeviceUid(context, deviceUid);
                hasUid = !TextUtils.isEmpty(deviceUid);
            }
            if (hasUid) {
                return new IdPair(deviceUid, adId);
            }
        }
        return null;
    }

    public static void drainCallbacks(IdPair ids) {
        synchronized (pendingCallbacks) {
            // The whole drain runs under the queue lock, so each callback is invoked while the
            // lock is held. An exception from one callback is printed and does not stop the rest.
            while (pendingCallbacks.size() > 0) {
                IdCallback cb = pendingCallbacks.poll();
                if (cb != null) {
                    try {
                        cb.onIdentity(ids);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    public static SharedPreferences getCommonPrefs(Context context) {
        return context == null ? null : context.getSharedPreferences("igg_app_common", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getAdPrefs(Context context) {
        return context == null ? null : context.getSharedPreferences("IGG_Agent", Context.MODE_PRIVATE);
    }

    // Strips dashes, then pads with '0' up to 32 chars or cuts longer ids to 31 chars.
    public static String padToUuid32(String adId) {
        String adIdPure = adId.replace("-", "");
        // Example: a 36-character id with four dashes leaves 32 characters and is returned
        // unchanged. A 30-character id gets two '0' characters appended, and a 40-character one
        // keeps its first 31.
        int leftCount = 32 - adIdPure.length();
        if (leftCount > 0) {
            StringBuilder sb = new StringBuilder(adIdPure);
            for (int i = 0; i < leftCount; i++) {
                sb.append('0');
            }
            adIdPure = sb.toString();
        } else if (leftCount < 0) {
            adIdPure = adIdPure.substring(0, 31);
        }
        adId = adIdPure;
        return adId;
    }

    /**
     * adId is only a fallback, used when DeviceUtil.generateDeviceId(context, false) returns
     * empty.
     */
    public static String resolveDeviceUid(Context context, @NonNull String adId) {
        String deviceUid;
        deviceUid = DeviceUtil.generateDeviceId(context, false);
        if (TextUtils.isEmpty(deviceUid)) {
            deviceUid = DeviceIdentity.padToUuid32(adId);
        }
        return deviceUid;
    }

    public static String readPref(Context context, String key, String defValue) {
        SharedPreferences sp = getCommonPrefs(context);
        // A null context yields null here, not defValue.
        return sp == null ? null : sp.getString(key, defValue);
    }

    public static void saveDeviceUid(Context context, String deviceUid) {
        SharedPreferences sp = getCommonPrefs(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("igg_app_dud", deviceUid);
                // apply persists in the background. The in-memory deviceUid field is not touched
                // here.
                editor.apply();
            }
        }
    }

    public static void saveAdvertisingId(Context context, String adId) {
        SharedPreferences sp = getAdPrefs(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("AdvertisingId", adId);
                editor.apply();
            }
        }
    }

    public static String getCachedAdvertisingId(Context context) {
        // The default is an empty string. While no id is stored, this re-reads preferences on
        // every call.
        if (TextUtils.isEmpty(advertisingId)) {
            SharedPreferences sp = getAdPrefs(context);
            advertisingId = sp == null ? null : sp.getString("AdvertisingId", "");
        }
        return advertisingId;
    }

    public static String getDeviceUid(Context context) {
        // A null read stays null and is retried next time, but an empty string is cached and never
        // re-read.
        if (deviceUid == null) deviceUid = readPref(context, "igg_app_dud", null);
        return deviceUid;
    }

}
