/*
 * Keeps pending ad events per app id in memory and mirrors them to a JSON file under the app's
 * files directory, so unsent events survive a restart. Events enter through saveEvent.
 * fillCacheEvents copies them into an outgoing batch, and removeEventCache settles that batch
 * afterwards: it drops the events on success or moves them into the cache on failure, and any
 * change rewrites the file. checkEventCache merges the file into memory once and asks for a resend
 * per non-empty channel, while retryChannel schedules delayed resends with exponential backoff.
 * Every access to the shared map locks on the map itself, disk writes included.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.ad.TagAdEvent;
import com.syvitia.android.ad.common.GsonUtil;
import com.syvitia.android.ad.model.EventChannel;
import com.syvitia.android.ad.statistics.model.EventCache;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import bolts.Task;

public class AdEventCache {
    private static final String TAG = "AdEventCache";

    /**
     * Keyed by EventChannel.getAppId, and the key may be null. Callers of addNewEventCache,
     * loadDiskCache and getEventCaches rely on this same object being the lock.
     */
    private static final Map<Integer, EventCache> eventCacheMap = new ArrayMap<>();

    /**
     * Set to true before the file is read, even when no file exists, so the disk is merged at most
     * once per successful load. It is cleared again on a read or parse failure so the next
     * loadDiskCache call retries.
     */
    private static volatile boolean isLoadedCache = false;
    /**
     * When false, getEventCaches skips the entry with a null app id. That entry is then neither
     * written to disk nor returned to checkEventCache for resending.
     */
    public static boolean DefaultChannelDiskCache = true;

    /**
     * The caller must hold the eventCacheMap lock. Any existing entry for the same appId is
     * replaced.
     */
    private static EventCache addNewEventCache(EventChannel eventChannel, Integer appId) {
        EventCache eventCache = new EventCache();
        eventCache.eventChannel = eventChannel;
        eventCacheMap.put(appId, eventCache);

        return eventCache;
    }

    public static void checkEventCache(Context context) {
        try {
            System.currentTimeMillis();
            List<EventCache> eventCaches;
            synchronized (eventCacheMap) {
                // With true, loadDiskCache returns copies from getEventCaches, so the loop below
                // runs outside the lock. On the first call with no file on disk it returns null,
                // and nothing is resent.
                eventCaches = loadDiskCache(context, true);
            }
            if (eventCaches != null) {
                for (EventCache eventCache : eventCaches) {
                    if (eventCache != null && !eventCache.isEmpty()) {
                        // A retry count of 0 is not set on the event, so the resend starts without
                        // a count.
                        resend(eventCache.eventChannel, 0);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies this channel's cached events into the outgoing array and cancels its pending delayed
     * retry through cancelRetry. It does nothing for a null array, an empty map or an unknown app
     * id.
     */
    public static void fillCacheEvents(JsonArray sending, EventChannel eventChannel) {
        if (sending == null)
            return;

        synchronized (eventCacheMap) {
            if (eventCacheMap.size() == 0)
                return;

            Integer appId = EventChannel.getAppId(eventChannel);
            EventCache eventCache = eventCacheMap.get(appId);
            if (eventCache != null) {
                eventCache.fillSending(sending);

                UiLogger.logDebug(TAG, "fillCacheEvents - size: " + sending.size());

                eventCache.cancelRetry();
            }
        }
    }

    /**
     * A null or empty name gives "ad_events", and ".temp" gives "ad_events.temp". Both files sit
     * in the igg_ad_data folder under the app files directory.
     */
    private static File getEventCacheFile(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            name = "ad_events";
        } else {
            name = "ad_events" + name;
        }

        File root = new File(context.getFilesDir(), "igg_ad_data");
        return new File(root, name);
    }

    /**
     * Returns cloneAll copies, so callers can serialize or iterate without touching live entries.
     * The lock is reentrant, so callers that already hold it can call this.
     */
    private static List<EventCache> getEventCaches() {
        synchronized (eventCacheMap) {
            List<EventCache> eventCaches = new ArrayList<>(eventCacheMap.size());
            for (Map.Entry<Integer, EventCache> entry : eventCacheMap.entrySet()) {
                if (!DefaultChannelDiskCache && entry.getKey() == null)
                    continue;

                EventCache eventCache = entry.getValue();
                if (eventCache != null) {
                    eventCaches.add(eventCache.cloneAll());
                }
            }

            return eventCaches;
        }
    }

    /**
     * The delay is 2000 ms times 2 to the power of retryCount, with the count capped at 10. For
     * example, 0 gives 2000 ms, 3 gives 16000 ms, and 10 or more gives 2,048,000 ms.
     */
    private static int getRetryTime(int retryCount) {
        if (retryCount > 10) {
            retryCount = 10;
        }
        return (int) (2 * 1000 * Math.pow(2, retryCount));
    }

    /**
     * On the first successful call it parses the file and merges it into the map. Unknown app ids
     * are inserted and existing ones go through mergeDiskCache, so events saved before loading are
     * kept. With isReturnEvents it returns copies of every cache; otherwise it returns the parsed
     * list or null.
     */
    private static List<EventCache> loadDiskCache(Context context, boolean isReturnEvents) {
        UiLogger.logDebug(TAG, "loadDiskCache: " + isReturnEvents);

        List<EventCache> cacheList = null;

        if (!isLoadedCache) {
            isLoadedCache = true;

            File file = getEventCacheFile(context, null);
            // If the main file is missing but a temp file exists, the temp file is promoted. This
            // covers a stop in updateDiskCache between deleting the main file and renaming the
            // temp file.
            if (!file.exists()) {
                File tmpFile = getEventCacheFile(context, ".temp");
                if (tmpFile.exists()) {
                    tmpFile.renameTo(file);
                }
            }
            if (file.exists()) {
                UiLogger.logDebug(TAG, "loadDiskCache: exist");
                FileReader fileReader = null;
                try {
                    fileReader = new FileReader(file);
                    cacheList = GsonUtil.getGson().fromJson(fileReader, new TypeToken<List<EventCache>>() {
                    }.getType());

                    UiLogger.logDebug(TAG, "loadDiskCache - size: " + cacheList.size());

                    synchronized (eventCacheMap) {
                        for (EventCache eventCache : cacheList) {
                            if (eventCache != null && !eventCache.isEmpty()) {
                                Integer appId = EventChannel.getAppId(eventCache.eventChannel);
                                EventCache cache = eventCacheMap.get(appId);
                                if (cache == null) {
                                    eventCacheMap.put(appId, eventCache);
                                } else {
                                    cache.mergeDiskCache(eventCache);
                                }
                            }
                        }

                        if (isReturnEvents) {
                            cacheList = getEventCaches();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Lets a later call read the file again instead of treating it as loaded.
                    isLoadedCache = false;
                } finally {
                    FileUtils2.closeQuietly(fileReader);
                }
            }
        } else if (isReturnEvents) {
            synchronized (eventCacheMap) {
                cacheList = getEventCaches();
            }
        }

        return cacheList;
    }

    /**
     * Called with a batch after a send attempt, and does nothing for a null or empty batch. The
     * batch is first removed from the channel's sending list. On success an emptied entry is
     * dropped; on failure the entry is created if needed and the batch is added with addToCache.
     * The file is rewritten only when something changed.
     */
    public static void removeEventCache(Context context, JsonArray sending, EventChannel eventChannel, boolean result) {
        if (sending == null || sending.size() <= 0)
            return;

        UiLogger.logDebug(TAG, "removeEventCache - " + result);

        synchronized (eventCacheMap) {
            boolean modified = false;

            Integer appId = EventChannel.getAppId(eventChannel);
            EventCache eventCache = eventCacheMap.get(appId);
            if (eventCache != null) {
                modified = eventCache.removeSending(sending);

                // Only a successful send may drop the entry; a failed one keeps it so its events
                // can be resent.
                if (result && eventCache.isEmpty()) {
                    try {
                        eventCacheMap.remove(appId);
                        modified = true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!result) {
                if (eventCache == null) {
                    eventCache = addNewEventCache(eventChannel, appId);
                }

                eventCache.addToCache(sending);
                modified = true;
            }

            if (modified) {
                updateDiskCache(context);
            }
        }
    }

    /**
     * Builds a TagAdEvent that carries only the channel and hands it to the agent's onEvent.
     */
    private static void resend(EventChannel eventChannel, int retryCount) {
        ADBaseEvent adBaseEvent = new TagAdEvent();
        adBaseEvent.setEventChannel(eventChannel);

        if (retryCount > 0) {
            adBaseEvent.setRetryCount(retryCount);
        }

        ADIGGAgent.getIGGAgent().onEvent(adBaseEvent);
    }

    /**
     * Makes sure the channel has an entry, so a cancel token exists, then resends with retryCount
     * + 1 after the backoff delay. For example, retryCount 2 waits 8000 ms and resends with count
     * 3. Cancelling the token, as fillCacheEvents does, stops the continuation.
     */
    public static void retryChannel(EventChannel eventChannel, int retryCount) {
        int retryTime = getRetryTime(retryCount);

        Integer appId = EventChannel.getAppId(eventChannel);
        EventCache cache;

        synchronized (eventCacheMap) {
            cache = eventCacheMap.get(appId);
            if (cache == null) {
                cache = addNewEventCache(eventChannel, appId);
            }
        }

        final EventCache eventCache = cache;

        Task.delay(retryTime).continueWith(task -> {
            resend(eventChannel, retryCount + 1);
            return null;
        }, eventCache.getRetryCancelToken());
    }

    /**
     * Adds one event to the channel's sending list, creating the entry if needed, and rewrites the
     * whole file on every call. A null event is ignored.
     */
    public static void saveEvent(Context context, JsonObject event, EventChannel eventChannel) {
        if (event == null)
            return;

        synchronized (eventCacheMap) {
            Integer appId = EventChannel.getAppId(eventChannel);
            EventCache eventCache = eventCacheMap.get(appId);
            if (eventCache == null) {
                eventCache = addNewEventCache(eventChannel, appId);
            }
            eventCache.addToSending(event);

            updateDiskCache(context);
        }
    }

    /**
     * A null context skips the write, so the events stay in memory only.
     */
    private static void updateDiskCache(Context context) {
        if (context == null)
            return;

        synchronized (eventCacheMap) {
            // Merges any unread disk contents first, so the write below does not overwrite events
            // from an earlier run.
            loadDiskCache(context, false);

            FileWriter writer = null;
            FileWriter tmpWriter;
            try {
                File tmpFile = getEventCacheFile(context, ".temp");
                FileUtils2.getFileIfReady(tmpFile);
                tmpWriter = new FileWriter(tmpFile);
                writer = tmpWriter;
                List<EventCache> cacheList = getEventCaches();
                GsonUtil.getGson().toJson(cacheList, tmpWriter);
                // Cleared once the JSON is written, so the finally block closes the writer only
                // when toJson threw.
                writer = null;
                FileUtils2.closeQuietly(tmpWriter);

                File file = getEventCacheFile(context, null);
                // The old file is deleted before the rename; loadDiskCache promotes the temp file
                // if the process stops in between.
                FileUtils2.deleteFileOrDir(file);
                tmpFile.renameTo(file);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                FileUtils2.closeQuietly(writer);
            }
        }
    }

}
