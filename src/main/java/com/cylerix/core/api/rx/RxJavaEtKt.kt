/*
 * Kotlin extension shortcuts for the RxJavaEt transformers: one applies the pass-through flatMap
 * with IO-to-main scheduling to a BaseData stream, the other subscribes while discarding every
 * item and error.
 */
package com.cylerix.core.api.rx

import com.cylerix.core.api.core.api.entities.BaseData

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

import io.reactivex.functions.Consumer

fun <T> Observable<BaseData<T>>.composeGeneralHandle(): Observable<BaseData<T>> {
    return this.compose(ObservableTransformer<BaseData<T>, BaseData<T>> {
        it.flatMap(RxJavaEt.getResultHandleFunction<T>())
            .compose(RxJavaEt.getIo2MainObsT<BaseData<T>>())
    })
}

/**
 * 订阅但不处理数据和错误
 */
fun <T> Observable<T>.subscribeEmpty() {
    this.subscribe(Consumer<T> { }, Consumer<Throwable> { })
}
