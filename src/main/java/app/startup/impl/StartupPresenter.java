/*
 * A startup presenter that reloads account data, requests the init config and reports the outcome
 * through the StartupCallback given at construction. It also answers whether a user is logged in.
 */
package app.startup.impl;

import android.text.TextUtils;

import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.InitEntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;

import app.startup.StartupContract;
import app.ui.lifecycle.LifecycleDelegate;

public class StartupPresenter extends LifecycleDelegate implements StartupContract {

    public StartupCallback callback;

    public StartupPresenter(StartupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initCore() {
        CoreService.getInstance().getAccountModule().reloadAccountInfo();
    }

    @Override
    public void loadInitConfig() {
        ConfigService.getInstance().getToolsModule().requestInit(
                new ApiCallback<InitEntities>(getApiRecycler()) {
                    @Override
                    public void onResult(int code, InitEntities initEntities) {
                        // Code 0 is the only success; any other code, including a negative one,
                        // goes to onError unchanged.
                        if (code == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onError(code);
                        }
                    }
                }, true);
    }

    @Override
    public boolean isLoggedIn() {
        // Both checks must pass: the login module reports logged in, and the account token is
        // neither null nor empty. A login with a missing token therefore counts as logged out.
        return CoreService.getInstance().getLoginModule().isLoggedIn() && !TextUtils.isEmpty(CoreService.getInstance().getAccountModule().getToken());
    }
}
