/*
 * Reads and writes typed values in the single private SharedPreferences file named by
 * IggConfig.agentName. Every accessor resolves that file through getPreferences. When the context
 * is null or the lookup fails, getters fall back to the caller's default (an empty string for
 * getString), and writers do nothing. Writes use commit, so they are done before the method
 * returns.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config.IggConfig;

/** 
* @Description: 本地保存工具类 
*/
public class PrefsUtils {

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences sp = getPreferences(context);
		return sp != null ? sp.getBoolean(key, defaultValue) : defaultValue;
	}
	
	/**
	 * Returns a boxed Integer, but never null: the default is autoboxed when preferences are
	 * missing.
	 */
	public static Integer getInteger(Context context, String key, int defaultValue) {
		SharedPreferences sp = getPreferences(context);
		return sp != null ? sp.getInt(key, defaultValue) : defaultValue;
	}
	
	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences sp = getPreferences(context);
		return sp != null ? sp.getLong(key, defaultValue) : defaultValue;
	}

	/**
	 * Returns null rather than throwing when the context is null or the lookup throws, which lets
	 * every caller degrade to its default.
	 */
	public static SharedPreferences getPreferences(Context context) {
		try {
			return context != null ? context.getSharedPreferences(IggConfig.agentName, Context.MODE_PRIVATE) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getString(Context context, String key) {
		SharedPreferences sp = getPreferences(context);
		return sp != null ? sp.getString(key, "") : "";
	}

	public static String getStringOrDefault(Context context, String key,String  defaultValue) {
		SharedPreferences sp = getPreferences(context);
		return sp != null ? sp.getString(key, defaultValue) : defaultValue;
	}
	
	
	public static void putBoolean(Context context, String key, boolean value) {
		// Empty or null keys are ignored, as in putInt, putLong and remove.
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences sp = getPreferences(context);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putBoolean(key, value);
					editor.commit();
				}
			}
		}
	}
	
	public static void putInt(Context context, String key, int value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences sp = getPreferences(context);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putInt(key, value);
					editor.commit();
				}
			}
		}
	}

	public static void putLong(Context context, String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences sp = getPreferences(context);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putLong(key, value);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Unlike the other writers, this does not reject empty keys. It returns commit's result, so
	 * false means either that no preferences were available or that the write failed.
	 */
	public static boolean putString(Context context, String key, String value) {
		SharedPreferences sp = getPreferences(context);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, value);
				return editor.commit();
			}
		}

		return false;
	}
	
	public static void remove(Context context, String key) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences sp = getPreferences(context);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.remove(key).commit();
				}
			}
		}
	}
}
