/*
 * Wraps one private SharedPreferences file with getters and setters that tolerate a missing file,
 * plus JSON list storage through Gson. Setters stage changes on one cached editor, created lazily
 * by getEditor, and nothing reaches the file until apply or commit is called. When no context is
 * available, the failure is reported to ACRA and preferences stays null. From then on every getter
 * returns its default and every setter does nothing.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.log.AppInfo;
import app.editor.log.StartupFlags;

import org.acra.ACRA;

public class ConfigUtil {
    public final Context context;

    public SharedPreferences preferences;

    public SharedPreferences.Editor editor;

    public ConfigUtil(Context context, String configName) {
        this.context = AppInfo.getAppContext(context);
        // Without a context the file is never opened. The report is wrapped so that a failing
        // reporter cannot break construction.
        if (null == this.context) {
            try {
                ACRA.getErrorReporter().handleException(new Exception("ConfigUtil mContext = null"), StartupFlags.initialized);
            } catch (Exception ignore) {
            }
        } else {
            // Mode 0 is Context.MODE_PRIVATE.
            this.preferences = this.context.getSharedPreferences(configName, 0);
        }
    }

    public void apply() {
        if (null != this.preferences) {
            // Reuses the cached editor, so every put staged since the last save is written
            // together.
            this.editor = this.getEditor();
        }
        if (null != this.editor) {
            this.editor.apply();
        }
    }

    public void commit() {
        // Uses the same cached editor as apply, but commit writes synchronously. Its boolean
        // result is ignored here.
        SharedPreferences.Editor editor = null;
        if (null != this.preferences) {
            editor = this.getEditor();
        }
        if (null != editor) {
            editor.commit();
        }
    }

    /**
     * Creates the editor once and keeps it, so staged puts accumulate across calls. Returns null
     * only when preferences is null.
     */
    public SharedPreferences.Editor getEditor() {
        if (null != this.preferences) {
            if (this.editor == null) {
                this.editor = this.preferences.edit();
            }
            return this.editor;
        }
        return null;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return null != this.preferences ? this.preferences.getBoolean(key, defValue) : defValue;
    }

    /**
     * A missing or empty value gives null, and malformed JSON is printed and also gives null. A
     * parsed array comes back as a new mutable ArrayList: the string [1,2] read with
     * Integer[].class gives [1, 2].
     */
    public <T> List<T> getList(String key, Class<T[]> cls) {
        try {
            String json = this.getString(key, "");
            T[] fromJson = null;
            if (!TextUtils.isEmpty(json)) {
                fromJson = (new Gson()).fromJson(json, cls);
            }
            return fromJson != null ? new ArrayList<>(Arrays.asList(fromJson)) : null;
        } catch (JsonSyntaxException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public int getInt(String key, int defValue) {
        return null != this.preferences ? this.preferences.getInt(key, defValue) : defValue;
    }

    public long getLong(String key, long defValue) {
        return null != this.preferences ? this.preferences.getLong(key, defValue) : defValue;
    }

    public String getString(String key, String defValue) {
        return null != this.preferences ? this.preferences.getString(key, defValue) : defValue;
    }

    public void remove(String key) {
        if (null != this.preferences) {
            this.getEditor().remove(key);
        }
    }

    public ConfigUtil putBoolean(String key, boolean value) {
        if (null != this.preferences) {
            this.getEditor().putBoolean(key, value);
        }
        return this;
    }

    public <T> void putList(String key, List<T> list) {
        // A null list leaves the stored value untouched. A serialization error is printed and
        // nothing is stored.
        if (null == list) {
            return;
        }
        try {
            T[] array = (T[]) list.toArray();
            String json = (new Gson()).toJson(array, (new TypeToken<T[]>() {
            }).getType());
            // This only stages the string; the caller must still call apply or commit.
            this.putString(key, json);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void putInt(String key, int value) {
        if (null != this.preferences) {
            this.getEditor().putInt(key, value);
        }
    }

    public void putLong(String key, long value) {
        if (null != this.preferences) {
            this.getEditor().putLong(key, value);
        }
    }

    public void putString(String key, String value) {
        if (null != this.preferences) {
            this.getEditor().putString(key, value);
        }
    }

    /**
     * The methods ending in 2 do the same as their counterparts but return this, so calls can be
     * chained.
     */
    public ConfigUtil putBoolean2(String key, boolean value) {
        return putBoolean(key, value);
    }

    public ConfigUtil putInt2(String key, int value) {
        putInt(key, value);
        return this;
    }

    public ConfigUtil putLong2(String key, long value) {
        putLong(key, value);
        return this;
    }

    public ConfigUtil putString2(String key, String value) {
        putString(key, value);
        return this;
    }

    public ConfigUtil remove2(String key) {
        remove(key);
        return this;
    }
}
