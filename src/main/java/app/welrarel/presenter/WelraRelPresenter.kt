/*
 * Presenter that requests the list from the tools module's getWelraRel2 and hands it to the view,
 * as ShopPresenter.loadPayGuides does but without the refresh flag. Code 0 sends the list, which
 * may be null, to showPayGuides; any other code goes to showError.
 */
package app.welrarel.presenter

import app.pay.presenter.PayPresenter
import app.welrarel.contract.WelraRelContract
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.module.ConfigService

class WelraRelPresenter(override val view: WelraRelContract.WelraRelView) : PayPresenter(view), WelraRelContract {
    fun loadWelraRel() {
        // Each call builds a new DefaultApiRecycler rather than using the inherited one.
        ConfigService.getInstance().toolsModule.getWelraRel2(object : ApiCallback<WelraRelEntities>(DefaultApiRecycler()) {
            override fun onResult(code: Int, rs: WelraRelEntities?) {
                if (code == 0) {
                    view.showPayGuides(rs?.list)
                } else {
                    view.showError(code)
                }
            }
        })
    }
}
