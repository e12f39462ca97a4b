/*
 * View callback for the pay list, receiving fetched items and, separately, a locally refiltered
 * list.
 */
package app.pay.contract2

import app.pay.contract.PayContract
import com.cylerix.core.api.entities.PayItemInfo

interface PayListView : PayContract {
    interface PayListCallback : PayContract.PayView {
        fun onItemsLoaded(items: List<PayItemInfo>)
        fun onFilteredItemsLoaded(items: List<PayItemInfo>)
    }
}
