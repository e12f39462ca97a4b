/*
 * Holds process-wide core state in a companion object: the application context and a private
 * preferences file named coreData. init sets both and must run before the timestamp helpers do
 * anything. The object also reports fixed version and debug values, checks that an app key is
 * configured, and stores and compares millisecond timestamps under caller keys.
 */
package com.cylerix.core

import android.content.Context
import android.content.SharedPreferences
import com.cylerix.core.api.ServiceAddress

class AlvaZa {
    companion object {
        private val debug = false
        private var context: Context? = null
        private var prefs: SharedPreferences? = null

        @JvmStatic
        fun init(ctx: Context) {
            setContext(ctx)
            setPreferences(ctx.getSharedPreferences("coreData", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun isDebug(): Boolean {
            return debug
        }

        @JvmStatic
        fun getVersionName(): String {
            return "1.0.1"
        }

        @JvmStatic
        fun getVersionCode(): Int {
            return 10
        }

        /** The engine's licence check: the editor base is enabled only for an app that carries its app key. */
        @JvmStatic
        fun checkAppKey(context: Context?): Boolean {
            // True only for a non-null, non-empty key from ServiceAddress.
            return !ServiceAddress.getAppKey().isNullOrEmpty()
        }

        fun getApplicationContext(): Context? {
            return getContext()
        }

        @JvmStatic
        fun getContext(): Context? {
            return context
        }

        fun getPreferences(): SharedPreferences? {
            return prefs
        }

        fun setContext(ctx: Context?) {
            context = ctx
        }

        fun setPreferences(preferences: SharedPreferences?) {
            prefs = preferences
        }

        @JvmStatic
        fun saveTimestamp(key: String?) {
            // Before init there are no preferences, so the call does nothing.
            val sp = getPreferences() ?: return
            val editor = sp.edit()
            editor?.apply {
                putLong(key, System.currentTimeMillis())
                apply()
            }
        }

        @JvmStatic
        fun hasTimeReached(key: String?, minTime: Long): Boolean {
            val sp = getPreferences() ?: return false
            // A missing key reads as 0, so the result is then true only when minTime is 0 or less.
            // Otherwise it is true when minTime is at or before the stored millis.
            return minTime <= sp.getLong(key, 0)
        }
    }

}
