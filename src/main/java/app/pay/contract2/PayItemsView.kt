/*
 * Declares the view callback that receives the pay items a presenter has loaded and filtered.
 */
package app.pay.contract2

import app.pay.contract.PayContract
import com.cylerix.core.api.entities.PayItemInfo

interface PayItemsView : PayContract {
    interface PayItemsCallback : PayContract.PayView {
        fun onItemsLoaded(items: List<PayItemInfo>)
    }
}
