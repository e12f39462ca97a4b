/*
 * Caches strings on disk with a one-minute lifetime. The constructor opens a DiskCache in an
 * "okhttp3" folder under the external cache directory, but only when enough space is free.
 * Otherwise diskCache stays null, reads return null, and writes and removals do nothing.
 * writeCache wraps the value in a CacheInfo stamped with its expiry, marshals it with ParcelUtils
 * and stores it under the key. getCache reads it back and returns the data only if it has not
 * expired, removing the entry otherwise. init must run before the first getInstance call, or the
 * constructor receives null and leaves the cache closed.
 */
package com.pelvovik.utils.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.AlvaZa;
import com.alvaza.base.http.MD5;

import app.core.utils.ParcelUtils;
import app.core.utils.cache.DiskCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件缓存
 */
public class CacheManager {
    /**
     * Application context set by init and used by the singleton constructor and by closeCache.
     */
    public static Context appContext;
    /**
     * Declared volatile so the double-checked getInstanceSafe publishes a fully constructed
     * instance.
     */
    public static volatile CacheManager instance;
    public DiskCache diskCache;

    /**
     * Each early return below leaves diskCache null.
     */
    public CacheManager(Context context) {
        if (context == null) {
            return;
        }
        File file = getCacheDir(context, "okhttp3");
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        long usableSpace = file.getUsableSpace();
        // The threshold is 1024*1024*10 = 10,485,760 bytes, and the same value is passed to
        // DiskCache.open as the last argument.
        if (usableSpace > 1024 * 1024 * 10) {//大于10M时可用
            try {
                diskCache = DiskCache.open(file, AlvaZa.getVersionCode(), 1, 1024 * 1024 * 10);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks and creates the instance without locking, while getInstanceSafe repeats the null
     * check inside a lock on the class.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager(appContext);
        }
        return instance;
    }

    public static CacheManager getInstanceSafe() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null)
                    instance = new CacheManager(appContext);
            }
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 删缓存
     */
    public void closeCache() {
        // Does nothing if init was never called. Otherwise it deletes the files, closes the cache
        // and clears the singleton, so the next getInstance builds a new manager. Exceptions are
        // printed, not thrown.
        try {
            Context context = appContext;
            if (context == null) {
                return;
            }
            clearCache(context);
            if (diskCache != null) {
                diskCache.close();
            }
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearCache(Context context) {
        File file = getCacheDir(context, "okhttp3");
        // Files are deleted only when a disk cache was actually opened.
        if (diskCache != null && file != null && file.exists()) {
            try {
                DiskCache.deleteContents(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCache(String key) {
        String cacheData = readFromDisk(key);
        return readValid(key, cacheData);
    }

    /**
     * 读缓存，没过期，当作有效，否则删除
     */
    public final String readValid(String key, String cacheData) {
        CacheInfo cacheInfo = ParcelUtils.unmarshall(cacheData, CacheInfo.CREATOR);
        if (cacheInfo != null) {
            long expireTime = cacheInfo.expireTime;
            // An entry written at time t expires at t+60000. A read at t+59999 returns the data,
            // while a read at t+60000 removes the entry and returns null.
            if (expireTime > System.currentTimeMillis()) {
                return cacheInfo.data;
            } else {
                removeCache(key);
            }
        }
        return null;
    }

    public final File getCacheDir(Context context, String name) {
        File cacheDir = context.getExternalCacheDir();
        // Null when the external cache directory is unavailable, which leaves the cache disabled.
        if (cacheDir == null) {
            return null;
        }
        String cachePath = cacheDir.getPath();
        return new File(cachePath + File.separator + name);
    }

    public String hashKey(String key) {
        return MD5.getMD5(key);
    }

    /**
     * 从硬盘读取
     */
    public final String readFromDisk(String key) {
        // Reads value index 0 in full through a 1 KB buffer and decodes it with the platform
        // default charset, the same one json.getBytes uses in writeCache. A missing entry or any
        // exception yields null.
        if (diskCache == null) {
            return null;
        }
        DiskCache.Snapshot snapshot = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            fis = (FileInputStream) snapshot.getInputStream(0);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            byte[] data = bos.toByteArray();
            String str = new String(data);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void writeCache(String key, String jsonData) {
        // Writes are serialized on this instance.
        synchronized (this) {
            if (diskCache != null) {
                OutputStream os = null;
                try {
                    DiskCache.Editor editor = null;
                    editor = diskCache.edit(key);
                    // A null editor skips the write, but the cache is flushed either way.
                    if (editor != null) {
                        os = editor.newOutputStream(0);
                        if (os != null) {
                            CacheInfo nCacheInfo = new CacheInfo(jsonData);
                            String json = ParcelUtils.marshall(nCacheInfo);
                            os.write(json.getBytes());
                            os.flush();
                        }
                        // commit runs even when no output stream was obtained.
                        editor.commit();
                    }
                    diskCache.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public final void removeCache(String key) {
        if (diskCache != null) {
            try {
                diskCache.remove(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * writeToParcel writes expireTime, then data, and the Parcel constructor must read them in
     * that order.
     */
    public static class CacheInfo implements Parcelable {
        public long expireTime;
        public String data;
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(expireTime);
            dest.writeString(data);
        }

        public CacheInfo(Parcel in) {
            expireTime = in.readLong();
            data = in.readString();
        }

        public CacheInfo(String data) {
            this.data = data;
            // Expiry is fixed at creation time plus 60,000 ms.
            expireTime = System.currentTimeMillis() + 60 * 1000;
        }
    }
}
