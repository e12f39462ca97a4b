/*
 * Holds one process-wide DiskLruCache kept in an "okhttp3" folder under the app's external cache
 * directory. init must be called first to store the application context, because getInstance
 * builds the singleton from that static field on first use, and the constructor opens no cache
 * when given null. The cache is opened only when the folder has more than 10 MiB usable, so
 * diskCache may stay null and callers must check it. release deletes the on-disk cache and clears
 * the singleton. CacheInfo is a small Parcelable pair of a timestamp and a key.
 */
package com.cylerix.utils.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.core.AlvaZa;

import java.io.File;
import java.io.IOException;

import com.jakewharton.disklrucache.DiskLruCache;

/**
 * @desc 缓存管理器
 */
public class CacheManager {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a partly constructed instance.
     */
    public static volatile CacheManager instance = null;
    public static Context appContext;
    public DiskLruCache diskCache;

    public CacheManager(Context context) {
        if (context == null) {
            return;
        }
        File diskCacheDir = getCacheFile(context, "okhttp3");
        if (diskCacheDir == null) return;
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        // Both the free-space check and the size limit are 10 * 1024 * 1024 = 10,485,760 bytes; on
        // a fuller disk diskCache stays null.
        if (diskCacheDir.getUsableSpace() > 10 * 1024 * 1024) {
            try {
                // The cache is tied to the app version code with one value per entry; DiskLruCache
                // discards an existing cache written under a different version.
                diskCache = DiskLruCache.open(diskCacheDir, AlvaZa.getVersionCode(), 1, 10 * 1024 * 1024L);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new CacheManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * 先行调用
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }


    public void release() {
        try {
            // Without a stored context nothing is released and instance stays set.
            if (appContext == null) return;
            clearDiskCache(appContext);
            if (diskCache != null) {
                diskCache.close();
            }
            // Clearing instance lets the next getInstance build a new manager and reopen the
            // cache.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearDiskCache(Context mContext) {
        File diskCacheDir = getCacheFile(mContext, "okhttp3");
        // Files are only deleted when a cache was actually opened in this instance; the deleted
        // cache is closed and diskCache left null, as when none could be opened.
        if (diskCache != null && diskCacheDir != null && diskCacheDir.exists()) {
            try {
                diskCache.delete();
                diskCache = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param uniqueName 用于区分不同目录名
     */
    public final File getCacheFile(Context context, String uniqueName) {
        // getExternalCacheDir returns null when external storage is unavailable; the constructor
        // and clearDiskCache then do nothing.
        File file = context.getExternalCacheDir();
        if (file == null) return null;
        String cachePath = file.getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static class CacheInfo implements Parcelable {
        public long timestamp;
        public String key;

        public CacheInfo(Parcel in) {
            // Reads must follow the order writeToParcel writes: timestamp first, then key.
            timestamp = in.readLong();
            key = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(timestamp);
            dest.writeString(key);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CacheInfo> CREATOR = new Creator<CacheInfo>() {
            @Override
            public CacheInfo createFromParcel(Parcel in) {
                return new CacheInfo(in);
            }

            @Override
            public CacheInfo[] newArray(int size) {
                return new CacheInfo[size];
            }
        };
    }
}
