/*
 * Reports only the reply code to callback: transfer discards the body by returning null, and
 * onResponse always passes null data.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

public class LoginModule$6 extends TransferNotRetResponseCallback<JsonObject> {

    public ApiCallback callback;

    @Override
    public void onResponse(int code, String result, int location, BaseData<JsonObject> baseData) {
        // callback is used without a null check, so it must be assigned first.
        callback.onResult(code, null);
    }

    @Override
    public BaseData<JsonObject> transfer(int code, String result, int location, BaseData<JsonObject> baseData) {
        return null;
    }
}
