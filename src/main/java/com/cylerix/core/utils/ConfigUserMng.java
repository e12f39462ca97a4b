/*
 * A singleton preferences store whose file name includes the current user id, giving each account
 * its own settings file.
 */
package com.cylerix.core.utils;

import android.content.Context;

import com.cylerix.core.module.CoreService;

public class ConfigUserMng extends ConfigUtil {
    public static volatile ConfigUserMng instance;

    public ConfigUserMng(Context context) {
        // The user id is read once, at construction, so this instance stays bound to that user's
        // file.
        super(context, String.format("MingleConfig_%s", CoreService.getInstance().getAccountModule().getUserId()));
    }

    public static void clearInstance() {
        // Drops the cached instance so the next getInstance opens the file for whichever user is
        // signed in then.
        instance = null;
    }

    public static ConfigUserMng getInstance() {
        if (null == instance) {
            synchronized (ConfigUserMng.class) {
                if (null == instance) {
                    instance = new ConfigUserMng(CoreService.getInstance().getContext());
                }
            }
        }
        return instance;
    }
}
