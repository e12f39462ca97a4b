/*
 * Handles a service-switch reply. For any code it logs the account out, unbinds push, picks the
 * service address from flag, then runs mockLogin, whose result goes to callback.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.push.PushHelper;
import com.google.gson.JsonObject;

public class LoginModule$12 extends TransferNotRetResponseCallback<JsonObject> {
    public LoginModule module;
    public Boolean flag;
    public ApiCallback callback;

    @Override
    public BaseData<JsonObject> transfer(int code, String result, int location, BaseData<JsonObject> baseData) {
        LoginModule.getSwitchCoreService(module).getAccountModule().logout();
        PushHelper.getInstance(LoginModule.getAppContext(module)).unbindPush();
        // A null flag leaves the current address alone; true selects setOutService and false
        // selects setDevService.
        if (flag != null) {
            if (flag) {
                ServiceAddress.setOutService();
            } else {
                ServiceAddress.setDevService();
            }
        }
        // Passes true as isNewInstall; mockLogin reports code 0 to callback only when callback is
        // not null.
        module.mockLogin(true, callback);
        return null;
    }
}
