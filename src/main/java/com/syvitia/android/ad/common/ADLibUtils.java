package com.syvitia.android.ad.common;

/**
 * Switches of the ad library.
 */
public class ADLibUtils {
    /** Set from the build config at start-up; turns on the ad library's debug behaviour. */
    public static boolean IS_DEBUG_MODE = false;
}
