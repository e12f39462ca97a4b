/*
 * Static helpers for device state: copying an asset to a file, screen metrics and orientation,
 * navigation bar detection, network classification and dp-to-pixel conversion. The static fields
 * density, displayMetrics and lastOrientation are a shared cache that init and
 * updateDisplayMetrics fill from the system Resources. getDisplayMetrics2 and dpToPxRounded read
 * that cache, while dpToPx reads live metrics on each call.
 */
package com.cylerix.core.base.lib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.ChecksSdkIntAtLeast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class CoreUtils {
    /**
     * Stays 1 until updateDisplayMetrics runs, so dpToPxRounded returns unscaled values before
     * init.
     */
    public static float density = 1;
    /**
     * Starts at 0, the undefined orientation, so a first getDisplayMetrics2 call without init
     * refreshes the cache.
     */
    public static int lastOrientation;
    public static DisplayMetrics displayMetrics;

    /**
     * Copies in 1024-byte chunks and overwrites savePath; returns false for a null manager, an
     * empty asset path or any IOException.
     */
    public static boolean copyAssetToFile(AssetManager assetManager, String assetPath, String savePath) {
        if (assetManager == null || TextUtils.isEmpty(assetPath))
            return false;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = new FileOutputStream(savePath);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            is = assetManager.open(assetPath);
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes both streams when an exception is thrown before the
            // closes in the try block.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void updateDisplayMetrics() {
        Resources res = Resources.getSystem();
        displayMetrics = res.getDisplayMetrics();
        if (displayMetrics != null) {
            density = displayMetrics.density;
        }
    }

    /**
     * Starts from the framework resource config_showNavigationBar, or false if it is absent. The
     * qemu.hw.mainkeys property, read through reflection, overrides it: "1" means no bar, "0"
     * means a bar, and anything else keeps the resource value.
     */
    public static boolean hasNavigationBar() {
        boolean hasNavigation;
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            hasNavigation = res.getBoolean(resourceId);
        } else {
            hasNavigation = false;
        }

        try {
            String value;
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            value = (String) m.invoke(c, "qemu.hw.mainkeys");
            if ("1".equals(value)) {
                hasNavigation = false;
            } else if ("0".equals(value)) {
                hasNavigation = true;
            }
        } catch (Exception e) {
            // SystemProperties not accessible; keep the resource value
        }
        return hasNavigation;
    }

    /**
     * Returns 3 for a null context, 0 with no active or available network, 2 when Wi-Fi is
     * connected, 1 when only mobile is connected, and 3 otherwise. Wi-Fi is checked first, so it
     * wins when both are connected.
     */
    public static int getNetworkType(Context context) {
        if (context == null)
            return 3;
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return 0;
        } else {
            NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;
            NetworkInfo mobNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobNetworkInfo != null) {
                mobileState = mobNetworkInfo.getState();
            }
            NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;
            NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                wifiState = wifiNetworkInfo.getState();
            }
            if (wifiState.equals(NetworkInfo.State.CONNECTED))
                return 2;
            if (mobileState.equals(NetworkInfo.State.CONNECTED))
                return 1;
        }
        return 3;
    }

    /**
     * Adds 0.5 and truncates to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the cached density, not the live one.
     */
    public static int dpToPxRounded(float dip) {
        return Math.round(dip * density);
    }

    /**
     * Refreshes when the orientation differs from the one last recorded, so the metrics follow
     * rotation, or when nothing is cached yet.
     */
    public static DisplayMetrics getDisplayMetrics2() {
        int configChange = getOrientation();
        if (lastOrientation != configChange) {
            updateDisplayMetrics();
            lastOrientation = configChange;
        }

        if (displayMetrics == null) {
            updateDisplayMetrics();
        }

        return displayMetrics;
    }

    public static int getOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }


    /**
     * Gets the screen density.
     */
    public static float getDensity() {
        return density;
    }

    @ChecksSdkIntAtLeast(api = 14)
    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * context must not be null; records the orientation after refreshing so getDisplayMetrics2
     * reuses the cache until the next rotation.
     */
    public static void init(Context context) {
        context.getApplicationContext();
        updateDisplayMetrics();
        lastOrientation = getOrientation();
    }
}
