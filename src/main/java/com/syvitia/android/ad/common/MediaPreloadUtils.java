/*
 * Warms ad media before display: images go through Glide's preload, and videos are downloaded on
 * one background thread into a cache file whose path videoFile computes. MediaPlay calls videoFile
 * too and plays that file only when it exists, so a cached video is used only after its download
 * has finished and been renamed into place.
 */
package com.syvitia.android.ad.common;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.syvitia.android.ad.statistics.ADOkHttpUtility;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches ad media ahead of showing: images into Glide's cache, videos into a file cache that the
 * player reads from (cacheDir/ad_video, named by the URL's hash).
 */
public class MediaPreloadUtils {
    /**
     * The single thread runs downloads one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void preloadImage(Context context, String url) {
        Glide.with(context.getApplicationContext()).load(url).preload();
    }

    public static File videoFile(Context context, String url) {
        // Example: a URL whose hashCode is -1 maps to ad_video/ffffffff under the cache directory.
        return new File(new File(context.getCacheDir(), "ad_video"), Integer.toHexString(url.hashCode()));
    }

    public static boolean isCached(Context context, String url) {
        return url != null && videoFile(context, url).isFile();
    }

    public static void preloadVideo(Context context, String url) {
        if (url == null || isCached(context, url)) {
            return;
        }
        final File target = videoFile(context, url);
        EXECUTOR.execute(() -> {
            // Bytes go to a .part file first, so isCached never sees a half-written video.
            File part = new File(target.getPath() + ".part");
            // Creates the ad_video folder on first use.
            target.getParentFile().mkdirs();
            try (Response response = ADOkHttpUtility.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // A failed response leaves nothing behind, since the .part file has not been
                // opened yet.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The rename happens after the output stream has closed, so the finished file
                // appears under the cached name in one step.
                part.renameTo(target);
            } catch (Exception e) {
                // On any failure the partial file is removed, so a later call can retry the
                // download.
                part.delete();
            }
        });
    }
}
