/*
 * Bridges an RxJava BaseData observer to an ApiCallback. Every reply or error goes through
 * onResponse, which logs, caches non-zero codes, converts the body with the subclass's transfer
 * and hands the converted value to a SoftApiCallback. The soft callback posts delivery to the UI
 * thread and can be detached or released beforehand, so the ApiCallback runs at most once, or not
 * at all. setLog and callbackWhenRet configure logging and conditional delivery, and each returns
 * this for chaining.
 */
package com.cylerix.core.api.core.api.callback;

import com.cylerix.core.api.core.api.CacheErrorInfo;
import com.cylerix.core.api.core.api.ObserverErrorUtil;
import com.cylerix.core.api.core.api.PacketResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.SoftApiCallback;

import app.editor.log.UiLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Desc: callback
 **/

public abstract class TransferResponseCallback<ORG_T, NEW_T> implements PacketResponseCallback<BaseData<ORG_T>>, Observer<BaseData<ORG_T>> {
    private String mLogTag;
    private String mLog;

    private boolean mHasCondRet;
    private int mCondRet;

    private SoftApiCallback<NEW_T> mSoftApiCallback;

    /**
     * Wrapping registers the soft callback with the ApiCallback's recycler, if it has one. A null
     * callback leaves mSoftApiCallback null; results are then converted but never delivered.
     */
    public TransferResponseCallback(ApiCallback<NEW_T> callback) {
        mSoftApiCallback = SoftApiCallback.wrap(callback);
    }

    public TransferResponseCallback(SoftApiCallback<NEW_T> callback)
    {
        mSoftApiCallback = callback;
    }

    public TransferResponseCallback<ORG_T, NEW_T> setLog(String tag, String msg) {
        mLogTag = tag;
        mLog = msg;
        return this;
    }

    /**
     * Once this is set, only a reply whose code equals callbackCondRet is delivered. For example,
     * with 0 set, a reply with code 5 detaches the callback instead of delivering.
     */
    public TransferResponseCallback<ORG_T, NEW_T> callbackWhenRet(int callbackCondRet) {
        mHasCondRet = true;
        mCondRet = callbackCondRet;
        return this;
    }

    /**
     * detaches the softCallback from its recycler and drops the wrapped {@link ApiCallback}
     */
    public void consumed() {
        if (mSoftApiCallback != null) {
            mSoftApiCallback.detach();
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(BaseData<ORG_T> result) {
        onResponse(result.getCode(), result.getMsg(), 0, result);
    }

    @Override
    public void onError(Throwable throwable) {
        onResponse(ObserverErrorUtil.getErrCode(throwable), throwable.getMessage(), 0, null);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onResponse(int code, String msg, int what, BaseData<ORG_T> result) {
        if (mLog != null) {
            // The log text grows on each call, so a second reply appends another " ret: " suffix
            // after the first.
            mLog += " ret: " + code;
            if (mLogTag != null) {
                UiLogger.logDebug(mLogTag, mLog);
            } else {
                UiLogger.logLink(mLog);
            }
        }
        if (code != 0) {
            CacheErrorInfo.getInstance().addErrInfo(code, msg);
        }
        // transfer runs even for errors, where result is null, so implementations must accept a
        // null orgObj.
        final NEW_T newResult = transfer(code, msg, what, result);
        if (mSoftApiCallback != null) {
            if (!mHasCondRet || code == mCondRet) {
                mSoftApiCallback.deliver(code, newResult);
            } else {
                mSoftApiCallback.detach();
            }
        }
    }

    public abstract NEW_T transfer(int code, String msg, int what, BaseData<ORG_T> orgObj);


}
