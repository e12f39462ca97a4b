/*
 * Process-wide holder for one Resources object, created lazily by the nested holder class;
 * getResources returns null until initResources has received a Context.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.content.res.Resources;

public final class Resource {
    public Resources resources;

    public static Resource getInstance() {
        return Resource.SingletonHelper.getInstance();
    }

    public Resources getResources() {
        return this.resources;
    }


    public void initResources(Context context) {
        this.resources = context.getResources();
    }

    public static final class SingletonHelper {
        public static final Resource instance = new Resource();

        private SingletonHelper() {
        }

        public static Resource getInstance() {
            return instance;
        }
    }
}
