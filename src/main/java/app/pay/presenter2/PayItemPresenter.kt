/*
 * Loads pay items from the pay module and passes the view only those whose itemId matches a
 * requested type. Before filtering, each returned item gets its display price and the response's
 * server time. With no network, the view receives an empty list at once and no request is made.
 */
package app.pay.presenter2

import app.pay.contract2.PayItemsView
import app.pay.presenter.PayPresenter
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.api.entities.PayItemRs
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.module.CoreService

class PayItemPresenter(override val view: PayItemsView.PayItemsCallback) : PayPresenter(view), PayItemsView {

    fun loadPayItemsByType(type: Int) {
        if (CoreUtils.getNetworkType(context) == 0) {
            view.onItemsLoaded(emptyList())
            return
        }
        CoreService.getInstance().payModule.fetchPayItems(3, object : ApiCallback<PayItemRs>(DefaultApiRecycler()) {
            override fun onResult(code: Int, result: PayItemRs?) {
                // Only code 0 reaches the view; a nonzero code, or a non-null result whose item
                // list is null, produces no callback.
                if (code == 0) {
                    if (result != null) {
                        val payItemInfos = result.payItemList
                        if (payItemInfos != null) {
                            val filtered = mutableListOf<PayItemInfo>()
                            for (item in payItemInfos) {
                                // The price prefers firstPrice when it is non-null and non-empty,
                                // and otherwise uses afterPrice. For example, firstPrice "" with
                                // afterPrice "9.99" gives price "9.99". Each item is changed in
                                // place.
                                if (!item.firstPrice.isNullOrEmpty()) {
                                    item.price = item.firstPrice
                                } else {
                                    item.price = item.afterPrice
                                }
                                item.serverTime = result.serverTime
                                if (matchesType(type, item)) {
                                    filtered.add(item)
                                }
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
     * Types 0, 1 and 2 require itemId to contain "a", "b" or "c" respectively, so type 1 keeps an
     * id such as "x.b" and drops any id without "b". A null itemId, or any other type, never
     * matches.
     */
    private fun matchesType(type: Int, item: PayItemInfo): Boolean {
        return when (type) {
            0 -> {
                val itemId = item.itemId
                itemId != null && itemId.contains("a")
            }
            1 -> {
                val itemId = item.itemId
                itemId != null && itemId.contains("b")
            }
            2 -> {
                val itemId = item.itemId
                itemId != null && itemId.contains("c")
            }
            else -> false
        }
    }
}
