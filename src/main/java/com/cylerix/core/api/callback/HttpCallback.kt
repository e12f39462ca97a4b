/*
 * Turns a stream of BaseData responses into one onResult callback for subclasses: items are
 * forwarded as they arrive, and an error becomes a BaseData with code -65534, an empty message and
 * null data.
 */
package com.cylerix.core.api.callback

import com.cylerix.core.agent.statuscode.StatusCodeEvent
import com.cylerix.core.api.core.api.entities.BaseData

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import io.reactivex.observers.DisposableObserver

abstract class HttpCallback<T> : DisposableObserver<BaseData<T>>() {
    override fun onNext(t: BaseData<T>) {
        onResult(t)
    }

    override fun onError(e: Throwable) {
        val data: BaseData<T>?
        val message = e.message
        data = when (e) {
            is SocketTimeoutException -> {
                //请求超时
                BaseData(-65534, "", null)
            }
            is UnknownHostException -> {
                //无网络连接
                BaseData(-65534, "", null)
            }
            else -> {
                //其他错误
                BaseData(-65534, "", null)
            }
        }
        // Before the subscriber sees the error result, the exception message is recorded through
        // StatusCodeEvent with code -1.
        StatusCodeEvent.cacheErrorInfo(-1, null, message)
        onResult(data)
    }

    abstract fun onResult(baseData: BaseData<T>)

    override fun onComplete() {}
}
