/*
 * On attach, performs the base attach and then obtains the context's default shared preferences;
 * the returned instance is discarded.
 */
package com.cylerix.core.module.setting;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cylerix.core.module.base.BaseModuleService;
import com.cylerix.core.module.base.ConfigServiceModule;

public class SettingModule extends ConfigServiceModule implements Setting {

    @Override
    public void onAttach(BaseModuleService coreService, Context context) {
        super.onAttach(coreService, context);
        PreferenceManager.getDefaultSharedPreferences(context);
    }


}
