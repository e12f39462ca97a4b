/*
 * A process-wide singleton over one shared-preferences file that keeps a launch counter.
 */
package com.cylerix.core.utils;

import android.content.Context;

import com.cylerix.core.module.CoreService;

public class ConfigMng extends ConfigUtil {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile ConfigMng instance;

    public ConfigMng(Context context) {
        super(context, "MingleConfig");
    }

    public static ConfigMng getInstance() {
        if (null == instance) {
            synchronized (ConfigMng.class) {
                if (null == instance) {
                    // Built from the context held by CoreService, which must be ready by the first
                    // call.
                    instance = new ConfigMng(CoreService.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private static final String KEY_LAUNCH_COUNT = "key_launch_count";

    public void incrementLaunchCount() {
        // Reads the count, adds one and writes it back, starting from 0 when nothing is stored.
        // apply then saves asynchronously.
        int launchCount = getLaunchCount();
        putInt(KEY_LAUNCH_COUNT, launchCount+1);
        apply();
    }

    public int getLaunchCount() {
        return this.getInt(KEY_LAUNCH_COUNT, 0);
    }
}
