/*
 * Adapts an RxJava stream of BaseData replies to the PacketResponseCallback onResponse hook, and
 * lets a subclass rewrite each reply with transfer before it is reported. Each emission runs
 * transfer on the emitting thread, then posts error caching and onResponse to the UI thread
 * through Bolts. Errors skip transfer and report a null result. The base onResponse only logs.
 */
package com.cylerix.core.api.core.api.callback;

import com.cylerix.core.api.core.api.CacheErrorInfo;
import com.cylerix.core.api.core.api.ObserverErrorUtil;
import com.cylerix.core.api.core.api.PacketResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;

import java.util.concurrent.Callable;

import app.editor.log.UiLogger;
import bolts.Task;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Desc: callback
 **/

public abstract class TransferNotRetResponseCallback<ORG_T> implements PacketResponseCallback<BaseData<ORG_T>>, Observer<BaseData<ORG_T>> {
    private String mLogTag;
    private String mLog;

    private boolean mHasCondRet;
    private int mCondRet;

    public TransferNotRetResponseCallback() {

    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    /**
     * transfer runs on the calling thread before anything is posted. Error caching and onResponse
     * run later, inside the callable handed to Task.call.
     */
    @Override
    public void onNext(BaseData<ORG_T> result) {
        // transfer runs synchronously here, so it must tolerate whatever thread the observable
        // emits on. The reported code and message still come from the original result, not the
        // transformed one.
        final BaseData<ORG_T> newResult = transfer(result.getCode(), result.getMsg(), 0, result);
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Non-zero codes are cached from the original result. For example, code 1003 with
                // its message can later be looked up by 1003.
                if (result.getCode() != 0) {
                    CacheErrorInfo.getInstance().addErrInfo(result.getCode(), result.getMsg());
                }
                onResponse(result.getCode(), result.getMsg(), 0, newResult);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onError(final Throwable throwable) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The code is derived from the throwable by ObserverErrorUtil, and the message may
                // be null. The result is null, so onResponse overrides must handle a missing body.
                onResponse(ObserverErrorUtil.getErrCode(throwable), throwable.getMessage(), 0, null);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onResponse(int code, String msg, int what, BaseData<ORG_T> result) {
        if (mLog != null) {
            mLog += " ret: " + code;
            if (mLogTag != null) {
                UiLogger.logDebug(mLogTag, mLog);
            } else {
                UiLogger.logLink(mLog);
            }
        }
    }


    public abstract BaseData<ORG_T> transfer(int code, String msg, int what, BaseData<ORG_T> orgObj);


}
