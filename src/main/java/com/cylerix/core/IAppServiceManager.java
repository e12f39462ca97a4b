package com.cylerix.core;

import android.content.Context;

/**
 * What a service (BaseModuleService) is given when it starts: the app context and the module
 * manager that holds its modules.
 */
public interface IAppServiceManager {
    Context getContext();

    ModuleManager getModuleManager();

    boolean isStarted();
}
