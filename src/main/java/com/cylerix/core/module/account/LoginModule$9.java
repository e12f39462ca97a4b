/*
 * Handles a logout reply. On code 0, transfer logs the account module out and returns null; for
 * any code, onResponse passes the code to callback with null data.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

public class LoginModule$9 extends TransferNotRetResponseCallback<JsonObject> {

    public LoginModule module;
    /**
     * Called in onResponse without a null check, so it must be set before the reply arrives.
     */
    public ApiCallback callback;

    @Override
    public BaseData<JsonObject> transfer(int code, String result, int location, BaseData<JsonObject> baseData) {
        if (code == 0) {
            LoginModule.getLogoutCoreService(module).getAccountModule().logout();
        }
        return null;
    }

    @Override
    public void onResponse(int code, String result, int location, BaseData<JsonObject> baseData) {
        callback.onResult(code, null);
    }
}
