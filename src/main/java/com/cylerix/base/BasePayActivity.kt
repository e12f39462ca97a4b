/*
 * Base for activities that sell purchases, wiring a PurchaseManager to the activity's PayContract
 * presenter. initPayFlow must be called first: it creates the manager once, registers payCallback,
 * and asks the presenter to load user wealth. After a delay it triggers the grace dialog and the
 * in-app check. Billing events reach the open hooks through payCallback, and orders go to the
 * presenter's purchaseVip unless blocked. onPayResult hands the verification outcome back to the
 * manager.
 */
package com.cylerix.base

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.api.entities.PayItemInfo
import app.editor.log.UiLogger
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.pay.contract.PayContract
import bolts.Continuation
import bolts.Task

abstract class BasePayActivity<T : PayContract> : BaseActivity<T>(), PayContract.PayView {

    /**
     * When true, onOrderResult drops orders instead of passing them to the presenter; it changes
     * only through setBlocked.
     */
    private var blocked: Boolean = false

    var payHelper: PurchaseManager? = null

    open fun onVipResumed() {
    }

    open fun onPayCancelled() {
    }

    open fun onPayError() {
    }

    open fun onPaySuccess() {
    }

    fun initPayFlow() {
        if (payHelper == null) {
            payHelper = PurchaseManager()
        }
        // Registers again on every call, so a repeated initPayFlow reuses the same manager.
        payHelper!!.setDataListener(payCallback)
        getPresenter()!!.loadUserWealth()
        // Runs on the UI thread after a 1000 ms delay and does nothing once the activity is
        // finishing or destroyed.
        Task.delay(1000L).continueWith(object : Continuation<Void, Any?> {
            override fun then(task: Task<Void>): Any? {
                if (!isDestroyed && !isFinishing) {
                    payHelper!!.showGraceDialog()
                    payHelper!!.checkInappInApp()
                }
                return null
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    private val payCallback = object : PayCallback {
        override fun onConnected() {
            UiLogger.logLink("################## onResume4444444444 : isVip:")
            onVipResumed()
        }

        override fun onRestore() {
            onPaySuccess()
        }
        override fun onPurchaseResult(
                isLoading: Boolean,
                id: String?,
                isVip: Boolean
        ) {
            // While loading, the activity shows a loading state carrying the product id and VIP
            // flag; otherwise the indicator is hidden.
            if (isLoading) {
                showLoadingWithTextAndFlag(true, id, isVip)
            } else {
                showLoading(false)
            }
        }

        override fun onOrderResult(
                packageName: String?,
                orderNo: String?,
                productId: String?,
                orderAmount: Int
        ) {
            if (isBlocked()) return
            // A null packageName falls back to this app's own package name.
            getPresenter().purchaseVip(packageName ?: getPackageName(), orderNo, productId, orderAmount)
        }

        override fun onDisconnected() {
            onPayError()
        }

        override fun onError() {
            onPayCancelled()
        }
    }

    override fun showPayItems(list: List<PayItemInfo>) {
    }

    override fun onWealthLoaded() {
    }

    fun isBlocked(): Boolean {
        return blocked
    }

    fun setBlocked(blocked: Boolean) {
        this.blocked = blocked
    }

    override fun onPayResult(orderState: Int, nextRetryDelay: Int) {
        // Skipped when initPayFlow has not created the manager yet.
        payHelper?.apply {
            onVerifyResult(orderState, nextRetryDelay)
        }
    }


}
