/*
 * Stores encoded image bytes in a single shared DiskLruCache and reads them back as decoded
 * Bitmaps. Both getBitmap and putBitmap hash the caller's key with CacheKeyUtils.generateKey, so a
 * key written by one is found by the other. Both also go through openCache, so whichever runs
 * first opens the shared instance. Failures are swallowed: a failed open or read gives null, and a
 * failed write is discarded.
 */
package vdeg.filter;

import android.content.Context;
import com.jakewharton.disklrucache.DiskLruCache;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapDiskCache {
    private static final String TAG = "OooO0o";
    /**
     * Shared by all callers. It stays null if opening failed, so every later call tries to open it
     * again.
     */
    private static DiskLruCache diskCache;

    public static Bitmap getBitmap(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        DiskLruCache diskCache = openCache(context);
        if (diskCache == null) {
            return null;
        }
        String diskLruKey = com.syvitia.video.premiere.utils.CacheKeyUtils.generateKey(key.getBytes());
        // 从磁盘中获取位图
        try {
            // The snapshot is null when no entry exists for the key. Each entry has one value, at
            // index 0, because the cache is opened with a value count of 1.
            DiskLruCache.Snapshot value = diskCache.get(diskLruKey);
            if (value != null) {
                InputStream asStream = value.getInputStream(0);
                Bitmap bitmap = BitmapFactory.decodeStream(asStream);
                value.close();
                // If the bytes do not decode, the bitmap is null and the method falls through to
                // the final null return.
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    private static DiskLruCache openCache(Context context) {
        if (diskCache == null) {
            // Locks on the DiskLruCache class so that concurrent first calls open only one
            // instance. The inner check skips the open when another thread finished it while this
            // one waited.
            synchronized (DiskLruCache.class) {
                if (diskCache == null) {
                    try {
                        // Opens the cache in the "TrsIgCache" directory with one value per entry
                        // and a 1024 * 1024 * 80 = 83,886,080-byte size limit. Passing the app
                        // version makes the library discard existing entries when that version
                        // changes.
                        diskCache = DiskLruCache.open(com.syvitia.video.premiere.utils.CacheUtils.getDiskCacheDir(context, "TrsIgCache"), com.syvitia.video.premiere.utils.CacheUtils.getAppVersion(context), 1, 1024 * 1024 * 80);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return diskCache;
    }

    public static void putBitmap(Context context, String key, byte[] bitmap) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DiskLruCache diskCache = openCache(context);
        if (diskCache == null) {
            return;
        }
        String diskLruKey = com.syvitia.video.premiere.utils.CacheKeyUtils.generateKey(key.getBytes());
        DiskLruCache.Editor diskLruEditor = null;
        try {
            // edit returns null while another edit of the same entry is open, and in that case
            // this write is silently skipped.
            diskLruEditor = diskCache.edit(diskLruKey);
            if (diskLruEditor != null) {
                OutputStream diskLruOut = diskLruEditor.newOutputStream(0);
                diskLruOut.write(bitmap);
                diskLruOut.flush();
                diskLruOut.close();
                diskLruEditor.commit();
                diskCache.flush();
            }
        } catch (Exception e) {
            // Any failure aborts the edit so the entry is not left locked in an unfinished state.
            if (diskLruEditor != null) {
                try {
                    diskLruEditor.abort();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
