/*
 * Exposes the ObservableTransformer and Function instances held by the RxJavaEt companion object
 * as static Java methods. Java callers can then apply them with compose or flatMap without going
 * through the Kotlin companion.
 */
package com.cylerix.core.api.core.api;

import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.api.entities.GiphyBaseData;
import com.cylerix.core.api.rx.RxJavaEt;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Desc:
 * <p>
 * RxJava api thead handler
 **/

public class RxHandler {

    public static <T> ObservableTransformer<T, T> newThread2Main() {
        return RxJavaEt.Companion.getNewThread2MainObsT();
    }

    public static <T> ObservableTransformer<T, T> main2Io() {
        return RxJavaEt.Companion.getMain2IoObsT();
    }

    public static <T> ObservableTransformer<T, T> io2Main() {
        return RxJavaEt.Companion.getIo2MainObsT();
    }

    /**
     * Typed to BaseData, so it composes only onto observables that emit BaseData. The Giphy
     * variant below does the same for GiphyBaseData.
     */
    public static <T> ObservableTransformer<BaseData<T>, BaseData<T>> generalHandle() {
        return RxJavaEt.Companion.getGeneralHandle();
    }

    public static <T> ObservableTransformer<GiphyBaseData<T>, GiphyBaseData<T>> generalGiphyHandle() {
        return RxJavaEt.Companion.getGeneralGiphyHandle();
    }

    /**
     * Shaped as a flatMap function: each BaseData maps to a new ObservableSource of the same type.
     */
    public static <T> Function<BaseData<T>, ObservableSource<BaseData<T>>> getResultHandleFunction() {
        return RxJavaEt.Companion.getResultHandleFunction();
    }

}
