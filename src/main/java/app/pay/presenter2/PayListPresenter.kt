/*
 * Loads pay items from the pay module, sets each item's display price and server time, and passes
 * the items to the view. The ve.30min.dis item is skipped when the key_ispay_dis_consume flag is
 * set. filterPayItems applies the same skip and price rule to a list the caller already holds and
 * reports through the separate filtered callback. With no network, loadPayItems2 reports an empty
 * list and makes no request.
 */
package app.pay.presenter2

import app.pay.contract2.PayListView
import app.pay.presenter.PayPresenter
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.api.entities.PayItemRs
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng

class PayListPresenter(override val view: PayListView.PayListCallback) : PayPresenter(view), PayListView {

    fun loadPayItems2() {
        if (CoreUtils.getNetworkType(context) == 0) {
            view.onItemsLoaded(emptyList())
            return
        }
        CoreService.getInstance().payModule.fetchPayItems(2, object : ApiCallback<PayItemRs>(DefaultApiRecycler()) {
            override fun onResult(code: Int, result: PayItemRs?) {
                // A nonzero code, or a non-null result whose payItemList is null, ends here with
                // no view call.
                if (code == 0) {
                    if (result != null) {
                        val payItemInfos = result.payItemList
                        if (payItemInfos != null) {
                            val filtered = mutableListOf<PayItemInfo>()
                            for (item in payItemInfos) {
                                // The flag is read from ConfigMng for each item and defaults to
                                // false, so when the key is unset every item, including
                                // ve.30min.dis, is kept.
                                if (item.itemId == "ve.30min.dis" && ConfigMng.getInstance().getBoolean("key_ispay_dis_consume", false)) {
                                    continue
                                }
                                if (!item.firstPrice.isNullOrEmpty()) {
                                    item.price = item.firstPrice
                                } else {
                                    item.price = item.afterPrice
                                }
                                item.serverTime = result.serverTime
                                filtered.add(item)
                            }
                            view.onItemsLoaded(filtered)
                        }
                    } else {
                        view.onItemsLoaded(emptyList())
                    }
                }
            }
        })
    }

    /**
     * Items are changed in place: price is overwritten on each kept item, but serverTime is left
     * as it was.
     */
    fun filterPayItems(items: List<PayItemInfo>) {
        val filtered = mutableListOf<PayItemInfo>()
        for (item in items) {
            if (item.itemId == "ve.30min.dis" && ConfigMng.getInstance().getBoolean("key_ispay_dis_consume", false)) {
                continue
            }
            if (!item.firstPrice.isNullOrEmpty()) {
                item.price = item.firstPrice
            } else {
                item.price = item.afterPrice
            }
            filtered.add(item)
        }
        view.onFilteredItemsLoaded(filtered)
    }

}
