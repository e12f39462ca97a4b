/*
 * Contract for the shop screen that adds wealth loading to the payment contract. Its view shows
 * wealth, pay guides, a separate error for each, and new-sticker news, and receives the refresh
 * flag back with each result.
 */
package app.shop.contract

import app.pay.contract.PayContract
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.api.entities.UserWealthInfo

interface ShopContract : PayContract {
    fun loadWealth(refresh: Boolean)

    interface ShopView : PayContract.PayView {
        fun showPayGuides(guides: List<WelraRelEntities.Entities>?, refresh: Boolean)
        fun showWealth(wealth: UserWealthInfo?, refresh: Boolean)
        fun showError(code: Int)
        fun showWealthError(code: Int)
        fun onNewStickerFound()
    }
}
