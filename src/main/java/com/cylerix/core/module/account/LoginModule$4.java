/*
 * Gives JSON-object replies the base class's default handling, because transfer simply delegates
 * to super.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

public class LoginModule$4 extends DefaultResponseCallback<JsonObject> {

    @Override
    public JsonObject transfer(int code, String result, int location, BaseData<JsonObject> baseData) {
        return super.transfer(code, result, location, baseData);
    }

    /**
     * Passes null to the base constructor, so no result listener is attached.
     */
    protected LoginModule$4() {
        super((ApiCallback) null);
    }
}
