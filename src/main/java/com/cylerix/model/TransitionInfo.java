package com.cylerix.model;

import android.text.TextUtils;

import com.cylerix.core.models.type.TransitionType;

import java.io.File;

/**
 * A transition of the transitions panel: a built-in engine transition with its preview, or a
 * downloaded one with its file and config type.
 */
public class TransitionInfo extends IApiInfo {
    private final TransitionType type;
    private int resId;

    public TransitionInfo(TransitionType type, String name, String cover) {
        super(null, cover, name, null, 0);
        this.type = type;
    }

    /** The "none" entry at the head of the first page: a drawable and a name. */
    public TransitionInfo(int resId, String name) {
        super(null, null, name, null, 0);
        this.type = null;
        this.resId = resId;
    }

    public TransitionInfo(String url, String cover, String name, String localPath, long time, int configType) {
        super(url, cover, name, localPath, time);
        this.type = null;
    }

    public boolean isBuiltIn() {
        return type != null;
    }

    public TransitionType getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public boolean isExistFile() {
        return isBuiltIn() || (!TextUtils.isEmpty(getLocalPath()) && new File(getLocalPath()).exists());
    }
}
