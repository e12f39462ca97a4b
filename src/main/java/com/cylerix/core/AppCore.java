package com.cylerix.core;

import android.content.Context;

import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.BaseModuleService;

import java.util.HashMap;

/**
 * Starts and hands out the app's services (CoreService, ConfigService). init(context) gives it
 * the application context; start() is called again by every activity and starts nothing twice.
 */
public class AppCore implements IAppServiceManager {
    public static final AppCore INSTANCE = new AppCore();

    public Context context;
    public final ModuleManager moduleManager = new ModuleManager();
    public final HashMap<Class<?>, BaseModuleService> services = new HashMap<>();
    public boolean started;

    public static AppCore getInstance() {
        return INSTANCE;
    }

    public static AppCore get() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CoreUtils.init(this.context);
        start();
    }

    /**
     * Starts the services once there is a context: the database and the stored account
     * (CoreService), and the last config the server sent (ConfigService), so the first screen
     * reads them without a request.
     */
    public synchronized void start() {
        if (!started && context != null) {
            started = true;
            CoreService.getInstance().getAccountModule().reloadAccountInfo();
            ConfigService.getInstance().getToolsModule().ensureConfigLoaded();
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseModuleService> T getService(Class<T> c) {
        BaseModuleService service = services.get(c);
        if (service == null) {
            try {
                service = c.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            service.init(this);
            services.put(c, service);
        }
        return (T) service;
    }

    public <T extends BaseModuleService> T getAppService(Class<T> c) {
        return getService(c);
    }
}
