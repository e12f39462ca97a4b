/*
 * Finds the cache folder for a named disk cache and reads the app's version code for cache
 * versioning.
 */
package com.syvitia.video.premiere.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class CacheUtils {

    /**
     * name inside the external cache folder, or the internal one when there is none.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, name);
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Read from the installed package's own info.
            return info.versionCode;
        } catch (Exception e) {
            // Any failure to read the package info falls back to version 1.
            return 1;
        }
    }
}
