/*
 * Connects Google Play billing and completes purchases that were paid but not yet acknowledged.
 * initBilling stores the context, registers one shared listener under a fixed tag and builds the
 * billing helper. When setup succeeds for that tag, queryAndConsumePurchases queries purchases
 * through TaskRunner, then passes each one to handlePurchase if it is purchased, unacknowledged
 * and the account has VIP privilege. A failure tagged SUBSCOMSUME schedules the same query again
 * after one minute. The context, billing helper and listener are companion state shared by every
 * caller, so a later initBilling replaces the earlier ones.
 */
package app.payment

import android.content.Context
import android.os.Handler
import android.util.Log
import app.billing.listener.OnGoogleBillingListener
import com.android.billingclient.api.Purchase
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.syvitia.googlepay.GoogleBillingUtil
import task.Action1
import task.TaskRunner
import java.util.concurrent.Callable

class PayUtils {
    companion object {
        private const val TAG = "PayUtils"
        private var context: Context? = null

        /**
         * Created on first access, which happens when initBilling registers it, so every
         * registration gets the same instance.
         */
        private val billingListener by lazy {
            object : OnGoogleBillingListener() {
                override fun onFail(tag: GoogleBillingUtil.GoogleBillingListenerTag, responseCode: Int, errorMessage: String?, isSelf: Boolean) {
                    super.onFail(tag, responseCode, errorMessage, isSelf)
                    val sb = StringBuffer()
                        .append("失败 ,responseCode:$responseCode,errmsg:$errorMessage,tag$tag")
                    Log.e("PayVipActivity", "onGoogleBillingListener onFail :$sb")

                    // Only failures tagged SUBSCOMSUME are retried, after 1000 × 60 = 60,000 ms.
                    // Handler() binds to the calling thread's looper and throws when that thread
                    // has none. The catch swallows that case, so no retry is scheduled then.
                    if (tag == GoogleBillingUtil.GoogleBillingListenerTag.SUBSCOMSUME) {
                        try {
                            val handler = Handler()
                            handler.postDelayed(RetryRunnable, 1000L * 60)
                        } catch (e: Exception) {
                            /* no-op */
                        }
                    }
                }

                override fun onSetupSuccess(isSelf: Boolean) {
                    super.onSetupSuccess(isSelf)
                    // Events with isSelf false are ignored. The query also waits until initBilling
                    // has stored a context.
                    if (!isSelf) {
                        return
                    }
                    if (getContext() == null) {
                        return
                    }
                    Log.e(TAG, "onGoogleBillingListener onSetupSuccess  GoogleBillingListenerTag:$TAG,isSelf:$isSelf")
                    queryAndConsumePurchases()
                }
            }
        }

        private object RetryRunnable : Runnable {
            override fun run() {
                queryAndConsumePurchases()
            }
        }

        /**
         * Runs on TaskRunner.EXECUTOR after the query; a null list is skipped. handlePurchase is
         * reached only when the purchase state is 1 (purchased), it is not yet acknowledged and the account has VIP privilege.
         */
        private object ConsumePurchasesTask : Action1<List<Purchase>?, Any?> {
            override fun then(task: TaskRunner<List<Purchase>?>?): Any? {
                if (task?.getResult() != null) {
                    val list = task.getResult() as List<Purchase>
                    for (purchase in list) {
                        if (purchase.purchaseState == 1) {
                            if (!purchase.isAcknowledged) {
                                val accountModule = CoreService.getInstance().accountModule
                                if (accountModule.hasVipPrivilege()) {
                                    // If billingUtil was never set, this does nothing, even for an
                                    // eligible purchase.
                                    billingUtil?.handlePurchase(TAG, purchase.purchaseToken, purchase.orderId)
                                }
                            }
                        }
                    }
                }

                return null
            }
        }

        private object QueryPurchasesCallable : Callable<List<Purchase>?> {
            override fun call(): List<Purchase>? {
                // Yields null when initBilling has not run, and the consume step then skips the
                // whole list.
                return billingUtil?.queryPurchases()
            }
        }

        /**
         * The query step runs first, and the consume step continues on TaskRunner.EXECUTOR with
         * its result. Errors thrown while scheduling are swallowed, so callers never see them.
         */
        fun queryAndConsumePurchases() {
            try {
                TaskRunner.call(QueryPurchasesCallable).continueWith(ConsumePurchasesTask, TaskRunner.EXECUTOR)
            } catch (e: Exception) {
                /* no-op */
            }
        }

        /**
         * True for any nonzero config value. It is false when the key is absent, because the
         * default is 0.
         */
        val isSubscribePopupTest: Boolean
            get() = ConfigMng.getInstance().getInt("key_subscribe_popup_test", 0) != 0

        private var billingUtil: GoogleBillingUtil? = null

        /**
         * The order matters here. The context is set before building because onSetupSuccess
         * returns early without it. The listener is added before build so the setup callback can
         * reach it. Errors from refresh are swallowed, and the returned helper may be null.
         */
        fun initBilling(context: Context): GoogleBillingUtil? {
            setContext(context)
            val gu = GoogleBillingUtil.getInstance()
            gu.addOnGoogleBillingListener(getTag(), getBillingListener())
            setBillingUtil(gu.build(getContext()))
            try {
                getBillingUtil()?.refresh(getTag())
            } catch (e: Exception) {
                /* no-op */
            }
            return getBillingUtil()
        }

        fun getBillingUtil(): GoogleBillingUtil? {
            return billingUtil
        }

        fun setBillingUtil(billingUtil: GoogleBillingUtil?) {
            this.billingUtil = billingUtil
        }

        fun getContext(): Context? {
            return context
        }

        fun setContext(context: Context?) {
            this.context = context
        }

        fun getBillingListener(): OnGoogleBillingListener {
            return billingListener
        }

        fun getTag(): String {
            return TAG
        }
    }
}
