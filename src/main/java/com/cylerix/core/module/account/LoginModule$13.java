/*
 * Handles a reply that carries login entities. transfer returns baseData unchanged, logging the
 * account out first only when code is 0 and type is 2. onResponse then hands the datasets entry to
 * callback.
 */
package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.LoginEntities;

public class LoginModule$13 extends TransferNotRetResponseCallback<LoginEntities> {
    public int type;
    public LoginModule module;
    public ApiCallback callback;

    @Override
    public BaseData<LoginEntities> transfer(int code, String result, int location, BaseData<LoginEntities> baseData) {
        if (code == 0) {
            // Types 0, 1 and 3 take no action here, and any other value falls through the switch
            // with no action either.
            switch (type) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    LoginModule.getChangeCoreService(module).getAccountModule().logout();
                    break;
                case 3:
                    break;
            }
        }
        return baseData;
    }

    @Override
    public void onResponse(int code, String result, int location, BaseData<LoginEntities> baseData) {
        // The base handling runs before callback is told. A null baseData gives callback null data
        // together with the same code.
        super.onResponse(code, result, location, baseData);
        LoginEntities data = null;
        if (baseData != null) {
            data = baseData.getDatasets();
        }
        callback.onResult(code, data);
    }
}
