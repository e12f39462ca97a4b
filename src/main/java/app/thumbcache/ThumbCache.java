/*
 * Keeps thumbnail bitmaps in two cache layers: an in-memory LRU of ThumbInfo entries, bounded by
 * bitmap byte count, backed by an on-disk LRU of JPEG files. getOrLoad checks memory first, and on
 * a miss it decodes the disk entry and promotes it into memory. Puts go to memory and can also go
 * to disk. Disk methods do nothing until open has created diskCache. One shared instance comes
 * from getInstance, and release tears both layers down.
 */
package app.thumbcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.cylerix.core.AlvaZa;
import com.cylerix.model.ThumbInfo;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThumbCache {
    public LruCache<String, ThumbInfo> memCache;
    public DiskLruCache diskCache;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * threads that read it outside the lock.
     */
    public static volatile ThumbCache instance;

    public static ThumbCache getInstance() {
        if (instance == null) {
            synchronized (ThumbCache.class) {
                if (instance == null) {
                    instance = new ThumbCache();
                }
            }
        }
        return instance;
    }

    public void put(String key, Bitmap bmp) {
        putWithDisk(key, bmp, true);
    }

    public void putWithDisk(String key, Bitmap bmp, boolean putToDisk) {
        // get may read from disk and promote, so a key already present on either layer makes this
        // call a no-op.
        if (get(key) != null) return;
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        ThumbInfo info = new ThumbInfo(bmp);
        info.setIsloading(false);
        memCache.put(key, info);
        if (putToDisk) {
            ThumbCache.getInstance().writeToDisk(key, bmp);
        }
    }

    public void putInfo(String key, ThumbInfo info) {
        // Lazy creation lets a put succeed even if open was never called.
        if (memCache == null) {
            initMemCache();
        }
        memCache.put(key, info);
    }

    public void syncDisk() {
        if (diskCache != null) {
            try {
                diskCache.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void flush() {
        if (diskCache != null) {
            try {
                diskCache.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final Bitmap loadFromDisk(String key) {
        Bitmap bmp = null;
        if (diskCache != null && !diskCache.isClosed()) {
            DiskLruCache.Snapshot snapShot = null;
            try {
                snapShot = diskCache.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null snapshot means no entry or a failed read, so bmp stays null. decodeStream
            // also yields null for undecodable data.
            if (snapShot != null) {
                InputStream is = snapShot.getInputStream(0);
                bmp = BitmapFactory.decodeStream(is);
                snapShot.close();
            }
        }
        return bmp;
    }

    public Bitmap get(String key) {
        return getOrLoad(key, true);
    }

    /**
     * Calls are serialized. The result is null when memory has no entry and either loadFile is
     * false or disk has nothing decodable.
     */
    public synchronized Bitmap getOrLoad(String key, boolean loadFile) {
        if (memCache == null) {
            initMemCache();
        }
        ThumbInfo info = memCache.get(key);
        Bitmap bmp = null;
        if (info == null) {
            if (loadFile) {
                bmp = loadFromDisk(key);
                if (bmp != null && !bmp.isRecycled()) {
                    putInfo(key, new ThumbInfo(bmp));
                }
            }
        } else {
            bmp = info.getBmp();
        }
        return bmp;
    }

    /**
     * Never touches disk, and a cache freshly created here holds nothing, so that path returns
     * null.
     */
    public ThumbInfo getInfo(String key) {
        ThumbInfo info = null;
        if (memCache == null) {
            initMemCache();
        } else {
            info = memCache.get(key);
        }
        return info;
    }

    public void open(String path) {
        if (diskCache == null && !TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The disk layer opens only when more than 209,715,200 bytes are usable. With 150 MiB
            // free, diskCache stays null and the class runs memory-only.
            long appSize = dir.getUsableSpace();
            if (appSize > 200 * 1024 * 1024) {
                try {
                    long maxSize = 200 * 1024 * 1024;
                    // One value per entry. A different version code makes the library discard
                    // existing entries.
                    diskCache = DiskLruCache.open(dir, AlvaZa.getVersionCode(), 1, maxSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        initMemCache();
    }

    /**
     * open calls this, so reopening drops every memory entry, and evictAll recycles each bitmap
     * through entryRemoved.
     */
    public final void initMemCache() {
        if (memCache != null) {
            memCache.evictAll();
            memCache = null;
        }
        // The limit is 104,857,600 bytes as counted by sizeOf. A 200x200 ARGB_8888 bitmap counts
        // 160,000 bytes, so about 655 fit before the least recently used entry is evicted.
        memCache = new LruCache<String, ThumbInfo>(100 * 1024 * 1024) {
            @Override
            public int sizeOf(String key, ThumbInfo value) {
                int temp = 0;
                if (value != null) {
                    Bitmap bmp = value.getBmp();
                    if (bmp != null && !bmp.isRecycled()) {
                        temp = bmp.getByteCount();
                    }
                }
                return temp;
            }

            @Override
            public void entryRemoved(boolean evicted, String key, ThumbInfo oldValue, ThumbInfo newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // This runs on eviction, removal and replacement, so any ThumbInfo leaving the
                // cache is recycled. Callers must not use its bitmap afterwards.
                if (oldValue != null) {
                    oldValue.recycle();
                }
            }
        };
    }

    public final void writeToDisk(String key, Bitmap bmp) {
        if (diskCache == null || bmp == null || bmp.isRecycled() || diskCache.isClosed()) {
            return;
        }
        try {
            DiskLruCache.Editor editor = diskCache.edit(key);
            // edit returns null while another edit of this key is open, and the write is then
            // skipped.
            if (editor == null) {
                return;
            }
            OutputStream outputStream = editor.newOutputStream(0);
            // Quality 100 JPEG, so any alpha channel is not kept on disk.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (memCache != null) {
            try {
                memCache.evictAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            memCache = null;
        }

        // diskCache is nulled only after a successful close. The disk methods also check isClosed.
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.close();
                diskCache = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getDiskSize() {
        try {
            // Bytes the library reports as stored, or 0 when no disk cache was opened.
            return diskCache != null ? diskCache.size() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
