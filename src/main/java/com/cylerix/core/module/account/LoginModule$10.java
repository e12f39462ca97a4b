/*
 * Handles the reply to a nickname change. On code 0, transfer stores value through the module's
 * account module and returns null; onResponse passes only the code on to callback.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

public class LoginModule$10 extends TransferNotRetResponseCallback<JsonObject> {

    /**
     * Nickname written to the account module on success; it must be set before the reply arrives.
     */
    public String value;

    public LoginModule module;
    public ApiCallback callback;

    @Override
    public BaseData<JsonObject> transfer(int code, String result, int location, BaseData<JsonObject> baseData) {
        if (code == 0) {
            LoginModule.getNameCoreService(module).getAccountModule().updateNickName(value);
        }
        return null;
    }

    @Override
    public void onResponse(int code, String result, int location, BaseData<JsonObject> baseData) {
        callback.onResult(code, null);
    }
}
