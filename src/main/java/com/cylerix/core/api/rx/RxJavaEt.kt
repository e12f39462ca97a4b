/*
 * Supplies reusable RxJava transformers that choose the subscribe and observe schedulers for a
 * stream, plus pass-through flatMap functions for BaseData and GiphyBaseData responses. The
 * general handles chain the pass-through function with IO subscription and main-thread delivery,
 * so upstream work runs off the UI thread while results reach Android's main thread.
 */
package com.cylerix.core.api.rx

import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.core.api.entities.GiphyBaseData

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class RxJavaEt {
    companion object {
        /**
         * Subscribes on the main thread and delivers downstream on the IO scheduler, the reverse
         * of getIo2MainObsT.
         */
        fun <T : Any?> getMain2IoObsT(): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream ->
                upstream
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
            }
        }

        fun <T : Any?> getIo2MainObsT(): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream ->
                upstream
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }

        /**
         * Each subscription creates a new thread for upstream work, while results still arrive on
         * the main thread.
         */
        fun <T : Any?> getNewThread2MainObsT(): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream ->
                upstream
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }

        /**
         * 抽取 一般的http请求 数据转化流程
         */
        fun <T : Any?> getResultHandleFunction(): Function<BaseData<T>, ObservableSource<BaseData<T>>> {
            // Wraps each response unchanged in Observable.just, so the flatMap in getGeneralHandle
            // emits exactly the items it receives, one for one.
            return Function { tBaseData -> Observable.just(tBaseData) }
        }

        /**
         * 封装同用的处理网络返回结果：
         * 指定线程，统一使用IO线程做数据处理。
         */
        fun <T : Any?> getGeneralHandle(): ObservableTransformer<BaseData<T>, BaseData<T>> {
            return ObservableTransformer { upstream ->
                upstream
                    .flatMap(getResultHandleFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }

        /**
         * 封装同用的处理网络返回结果：
         * 指定线程，统一使用IO线程做数据处理。
         */
        fun <T : Any?> getGeneralGiphyHandle(): ObservableTransformer<GiphyBaseData<T>, GiphyBaseData<T>> {
            // Same chain as getGeneralHandle, typed for GiphyBaseData.
            return ObservableTransformer { upstream ->
                upstream
                    .flatMap(getResultGiphyHandleFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }

        /**
         * 抽取 一般的http请求 数据转化流程
         */
        fun <T : Any?> getResultGiphyHandleFunction(): Function<GiphyBaseData<T>, ObservableSource<GiphyBaseData<T>>> {
            return Function { tBaseData -> Observable.just(tBaseData) }
        }
    }

}
