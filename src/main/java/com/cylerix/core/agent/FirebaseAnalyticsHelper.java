/*
 * Static wrapper over Firebase Analytics. init tags the Firebase instance with the account user
 * id, onEvent sends a named event with an optional Bundle, and onFirstEvent sends a name only
 * while its stored flag is unset. While StartupFlags.initialized is set, events are written only
 * to Logcat and never reach Firebase. The once-only flags live in ConfigUserMng under the class
 * name followed by the event name.
 */
package com.cylerix.core.agent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigUserMng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.editor.log.StartupFlags;

public class FirebaseAnalyticsHelper {
    public static final String INIT_FAIL = "init_fail";
    public static final String INIT_SUCCESS_USERID0 = "init_success_userid0";
    public static final String INIT_FAIL_NEWUSER = "init_fail_newuser";
    public static final String INIT_FAIL_TIMEOUT = "init_fail_timeout";
    public static final String INIT_SUCCESS_TOKEN_NULL = "init_success_token_null";
    public static final String EVENT_LOADING_FAIL = "loading_guest_fail";

    public static void init(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // A user id of 0 is sent as the string "0" rather than being skipped.
        firebaseAnalytics.setUserId(String.valueOf(CoreService.getInstance().getAccountModule().getUserId()));
        FirebaseApp.initializeApp(context);
    }

    public static boolean isFirst(String key) {
        // A missing key defaults to true, so an event name that has never been stored counts as
        // first.
        return ConfigUserMng.getInstance().getBoolean(FirebaseAnalyticsHelper.class.getName() + key, true);
    }

    public static void onEvent(Context context, String name) {
        onEvent(context, name, new Bundle());
    }

    public static void onFirstEvent(Context context, String name) {
        if (StartupFlags.initialized) {
            return;
        }
        if (!isFirst(name)) {
            return;
        }
        onEvent(context, name);
        // The flag is cleared only after the event has been handed to onEvent, and commit writes
        // it out before the method returns.
        ConfigUserMng.getInstance().putBoolean2(FirebaseAnalyticsHelper.class.getName() + name, false);
        ConfigUserMng.getInstance().commit();
    }

    public static void onEvent(Context context, String name, Bundle bundle) {
        if (StartupFlags.initialized) {
            Log.d("FirebaseAnalytics", "event:" + name);
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }
}
