/*
 * Keeps one module per class. getModule asks the given service to create a module only when none
 * is stored, and release shuts every stored module down and empties the map, so later calls build
 * new ones.
 */
package com.cylerix.core;

import android.content.Context;

import com.cylerix.core.module.base.BaseModule;
import com.cylerix.core.module.base.BaseModuleService;

import java.util.HashMap;

/**
 * Holds one module of each class, made by its service on first use.
 */
public class ModuleManager {
    public final HashMap<Class<?>, BaseModule> modules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseModule> T getModule(Context context, Class<T> c, BaseModuleService service) {
        BaseModule module = modules.get(c);
        if (module == null) {
            module = service.createModule(c);
            // A null result is not stored, so the next call for that class asks the service again.
            if (module != null) {
                modules.put(c, module);
            }
        }
        return (T) module;
    }

    public synchronized void release() {
        for (BaseModule module : modules.values()) {
            module.release();
        }
        modules.clear();
    }
}
