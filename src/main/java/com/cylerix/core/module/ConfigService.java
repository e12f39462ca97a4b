/*
 * Service giving access to ToolsModule, resolved through AppCore's service registry whenever
 * getInstance is called.
 */
package com.cylerix.core.module;

import com.cylerix.core.AppCore;
import com.cylerix.core.IAppServiceManager;
import com.cylerix.core.module.base.BaseModuleService;
import com.cylerix.core.module.tools.ToolsModule;

public class ConfigService extends BaseModuleService {

    /**
     * Nothing is cached here; each call asks AppCore for the registered instance.
     */
    public static ConfigService getInstance(){
        return AppCore.get().getAppService(ConfigService.class);
    }

    @Override
    public void init(IAppServiceManager serviceManager) {
        super.init(serviceManager);
    }

    public ToolsModule getToolsModule(){
        return getModule(ToolsModule.class);
    }
}
