/*
 * Turns a JSON reply into an integer for callback. transfer keeps baseData as it is, and
 * onResponse reads the "result" field only when code is 0.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

public class LoginModule$5 extends TransferNotRetResponseCallback<JsonObject> {

    public ApiCallback callback;

    @Override
    public void onResponse(int code, String result, int location, BaseData<JsonObject> baseData) {
        // Nonzero codes leave the default of 0. For example, code 0 with {"result": 4} yields 4,
        // while code 2 yields 0 whatever the body holds.
        int data = 0;
        if (code == 0) {
            data = baseData.getDatasets().get("result").getAsInt();
        }
        callback.onResult(code, data);
    }

    @Override
    public BaseData<JsonObject> transfer(int code, String result, int location, BaseData<JsonObject> baseData) {
        return baseData;
    }
}
