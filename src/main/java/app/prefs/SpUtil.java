/*
 * Reads and writes int, long and boolean values in one private SharedPreferences file named by
 * PREFER_NAME. Every method goes through getPreferences, so a null context makes writes do nothing
 * and makes reads return the given default.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static final String PREFER_NAME = "IGG_Agent";

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt(key, value);
                // commit writes synchronously on the calling thread, and its success result is
                // ignored.
                editor.commit();
            }
        }
    }

    /**
     * Returns a boxed Integer that always holds a value, either the stored one or the default.
     */
    public static Integer getInt(Context context, String key, int defValue) {
        int result = defValue;
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            // If the key holds a value of a different type, SharedPreferences throws
            // ClassCastException instead of returning the default.
            result = sharedPreferences.getInt(key, defValue);
        }
        return result;
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putLong(key, value);
                editor.commit();
            }
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        long result = defValue;
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            result = sharedPreferences.getLong(key, defValue);
        }
        return result;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Returns null for a null context, and every caller checks for null before use.
        if (context == null) return null;
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean(key, value);
                editor.commit();
            }
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        boolean result = defValue;
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean(key, defValue);
        }
        return result;
    }
}
