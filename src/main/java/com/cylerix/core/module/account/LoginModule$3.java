/*
 * Gives login-entity replies the base class's default handling, because transfer simply delegates
 * to super.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.LoginEntities;

public class LoginModule$3 extends DefaultResponseCallback<LoginEntities> {

    @Override
    public LoginEntities transfer(int code, String result, int location, BaseData<LoginEntities> baseData) {
        return super.transfer(code, result, location, baseData);
    }

    /**
     * Passes null to the base constructor, so no listener receives the result.
     */
    protected LoginModule$3() {
        super((ApiCallback) null);
    }
}
