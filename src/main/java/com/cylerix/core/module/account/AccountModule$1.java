/*
 * Callback for a nickname change: it copies the new nickname into the local account, then passes
 * the status code, with no data, to the caller's ApiCallback.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

public class AccountModule$1 extends TransferNotRetResponseCallback<JsonObject> {
    /**
     * Public fields with no constructor here; accountModule must be set before transfer runs.
     */
    public AccountModule accountModule;
    public ApiCallback callback;
    public String nickName;

    @Override
    public BaseData<JsonObject> transfer(int statusCode, String message, int url, BaseData<JsonObject> data) {
        // updateNickName skips an empty name or a missing account; data is returned unchanged.
        this.accountModule.updateNickName(this.nickName);
        return data;
    }

    @Override
    public void onResponse(int statusCode, String message, int url, BaseData<JsonObject> baseData) {
        super.onResponse(statusCode, message, url, baseData);
        if (this.callback != null) {
            this.callback.onResult(statusCode, null);
        }
    }
}
