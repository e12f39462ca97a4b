package com.cylerix.core.api.core.api.callback;

import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.SoftApiCallback;

/**
 * Hands the payload of an answer to the callback unchanged: datasets, or null when there is no
 * answer.
 */
public class DefaultResponseCallback<T> extends TransferResponseCallback<T, T> {

    public DefaultResponseCallback(ApiCallback<T> callback) {
        super(callback);
    }

    public DefaultResponseCallback(SoftApiCallback<T> callback) {
        super(callback);
    }

    @Override
    public T transfer(int code, String msg, int what, BaseData<T> orgObj) {
        return orgObj == null ? null : orgObj.getDatasets();
    }
}
