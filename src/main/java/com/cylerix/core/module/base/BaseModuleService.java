/*
 * Base for services that own modules. init must run first, because it stores the service manager
 * and copies that manager's module manager and context, and the other instance methods read those
 * fields. getModule asks the shared module manager for a module. createModule instead builds a new
 * module by reflection and binds it to this service through init2. The static getService looks up
 * services through the AppCore singleton.
 */
package com.cylerix.core.module.base;

import android.content.Context;

import com.cylerix.core.AppCore;
import com.cylerix.core.IAppServiceManager;
import com.cylerix.core.ModuleManager;
import com.cylerix.core.model.CatchedException;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

import org.acra.ACRA;

/**
 * 服务类超类 用于管理 Module 之间相互关系
 * 自定义内容之上请自己添加
 */
public class BaseModuleService {

    public IAppServiceManager serviceManager;

    public Context context;

    public ModuleManager moduleManager;

    public static <T extends BaseModuleService> T getService(Class<T> s) {
        return AppCore.getInstance().getService(s);
    }

    public final Context getContext() {
        return context;
    }

    /**
     * 获取模块
     *
     * @param c 模块的class
     * @param <T> 模块
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseModule> T getModule(Class<T> c) {
        return moduleManager.getModule(serviceManager.getContext(), c, this);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseModule> T createModule(Class<T> c) {
        try {
            // Needs an accessible no-argument constructor. Any exception, including one thrown
            // from init2, is printed and reported to ACRA as a CatchedException, and the method
            // then returns null, so callers must check for null.
            BaseModule module = c.newInstance();
            module.init2(this, context);
            return (T)module;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ACRA.getErrorReporter()
                        .handleException(new CatchedException(e), StartupFlags.initialized);
            } catch (Throwable f) {
                // If the ACRA report itself throws, only that throwable's message is logged.
                UiLogger.logError(f.getMessage());

            }
            return null;
        }
    }

    public void init(IAppServiceManager serviceManager) {
        this.serviceManager = serviceManager;
        moduleManager = serviceManager.getModuleManager();
        context = serviceManager.getContext();
    }

    public void destroy() {
        // Releases the module manager taken from the service manager in init, which may be shared
        // beyond this service.
        moduleManager.release();
    }
}
