/*
 * Adapts an RxJava observer of GiphyBaseData into a single onResult callback for subclasses.
 * Successful items are passed straight through. Any error becomes a GiphyBaseData whose Meta
 * status is -65534, with null payload and an empty string, so success and failure are both handled
 * in one method. Completion does nothing.
 */
package com.cylerix.core.api.callback

import com.cylerix.core.api.core.api.entities.GiphyBaseData
import com.cylerix.core.api.entities.Meta

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import io.reactivex.observers.DisposableObserver

/**
 * <pre>
 *     desc   : giphy
 * </pre>
 */
abstract class GiphyHttpCallback<T : Any> : DisposableObserver<GiphyBaseData<T>>() {

    override fun onNext(t: GiphyBaseData<T>) {
        onResult(t)
    }

    override fun onError(e: Throwable) {
        val data: GiphyBaseData<T>?
        val meta = Meta()
        // All three branches set status -65534 and build the same empty data, so the result does
        // not depend on the exception type.
        when (e) {
            is SocketTimeoutException -> {
                //请求超时
                meta.status = -65534
                data = GiphyBaseData(meta, null, "", null)
            }
            is UnknownHostException -> {
                //无网络连接
                meta.status = -65534
                data = GiphyBaseData(meta, null, "", null)
            }
            else -> {
                //其他错误
                meta.status = -65534
                data = GiphyBaseData(meta, null, "", null)
            }
        }
        onResult(data)
    }

    abstract fun onResult(data: GiphyBaseData<T>)

    override fun onComplete() {

    }
}
