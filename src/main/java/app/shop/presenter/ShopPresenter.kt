/*
 * Presenter for the shop screen that requests wealth, pay guides and the newest-sticker check, and
 * routes each response to the view. Code 0 counts as success; any other code goes to the matching
 * error method, except in the sticker check, which stays silent on failure. The refresh flag is
 * only echoed back to the view.
 */
package app.shop.presenter

import app.pay.presenter.PayPresenter
import app.shop.contract.ShopContract
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.api.entities.UserWealthRs
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng

class ShopPresenter(override val view: ShopContract.ShopView) : PayPresenter(view), ShopContract {
    override fun loadWealth(refresh: Boolean) {
        // Each call builds a new DefaultApiRecycler, unlike checkNewSticker, which uses the
        // inherited apiRecycler.
        CoreService.getInstance().payModule.fetchUserWealth(object : ApiCallback<UserWealthRs>(DefaultApiRecycler()) {
            override fun onResult(code: Int, rs: UserWealthRs?) {
                if (code == 0) {
                    view.showWealth(rs?.userWealth, refresh)
                } else {
                    view.showWealthError(code)
                }
            }
        })
    }

    fun loadPayGuides(refresh: Boolean) {
        ConfigService.getInstance().toolsModule.getWelraRel2(object : ApiCallback<WelraRelEntities>(DefaultApiRecycler()) {
            override fun onResult(code: Int, rs: WelraRelEntities?) {
                if (code == 0) {
                    view.showPayGuides(rs?.list, refresh)
                } else {
                    view.showError(code)
                }
            }
        })
    }

    fun checkNewSticker() {
        CoreService.getInstance().stickerModule.checkNewestSticker2(object : ApiCallback<Boolean>(apiRecycler) {
            override fun onResult(code: Int, b: Boolean?) {
                if (code == 0) {
                    // A false or null answer, like a nonzero code, produces no view call.
                    if (b == true) {
                        view.onNewStickerFound()
                    }
                }
            }
        })
    }

    fun hasNewSticker(): Boolean {
        // Missing keys read as 0. For example, a sticker time of 500 with a refresh time of 400
        // gives true, while with neither key stored, 0 > 0 gives false.
        return ConfigMng.getInstance().getLong("key_shop_new_sticker_time", 0L) > ConfigMng.getInstance().getLong("key_shop_new_sticker_refresh_time", 0L)
    }
}
