/*
 * Base for every module: init2 stores the owning service and the Android context, and the getters
 * return them, so both are null until init2 runs.
 */
package com.cylerix.core.module.base;

import android.content.Context;

/**
 * 所有模块的基类
 *
 */
public abstract class BaseModule<MS extends BaseModuleService> {

    public Context context;

    public MS service;

    public void release() {
    }

    public void init2(MS service, Context context) {
        this.service = service;
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public MS getService() {
        return service;
    }
}
