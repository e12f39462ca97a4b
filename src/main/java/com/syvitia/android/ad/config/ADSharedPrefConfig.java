package com.syvitia.android.ad.config;

/**
 * Build settings of the ad library.
 */
public class ADSharedPrefConfig {
    /** Debug builds use the test app id and test devices; release builds the real ones. */
    public enum BuildConfigAd {
        DEBUG,
        RELEASE
    }
}
