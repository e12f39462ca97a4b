/*
 * Init callback that, when the module's initialization check reports code 0, requests the typeface
 * category list with the module's request head and an empty parameter map. Any other code goes
 * straight to callback with null data. Both subscription and observation run on the io scheduler.
 */
package com.cylerix.core.module.shopping;

import com.cylerix.core.api.ApiClient;
import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.CategoryEntitises;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

public class ShoppingModule$2 implements CoreServiceModule.InitCallBack {

    /**
     * Must be set before onResult runs, because it supplies the request head.
     */
    public ShoppingModule module;

    /**
     * Must be set before onResult runs; it receives both the failure code and the network result.
     */
    public ApiCallback callback;

    @Override
    public void onResult(int pResultCode) {
        if (pResultCode != 0) {
            callback.onResult(pResultCode, null);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        ApiClient.getDataService().getTypefaceCategoryList(module.getRequestHead(), params).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new DefaultResponseCallback<CategoryEntitises>(callback) {

            @Override
            public CategoryEntitises transfer(int code, String msg, int ret, BaseData<CategoryEntitises> data) {
                return super.transfer(code, msg, ret, data);
            }
        });
    }
}
