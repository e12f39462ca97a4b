/*
 * Requests the guide entities from the tools module and routes the result to the view: code 0
 * delivers the result, which may be null, and any other code delivers only the code.
 */
package app.pay.presenter2

import app.pay.contract2.WelraRelView
import app.pay.presenter.PayPresenter
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.module.ConfigService

class WelraRelPresenter(override val view: WelraRelView.WelraRelCallback) : PayPresenter(view), WelraRelView {

    fun loadWelraRel() {
        // Unlike the pay presenters, no network check is made before this request.
        ConfigService.getInstance().toolsModule.getWelraRel2(object : ApiCallback<WelraRelEntities>(DefaultApiRecycler()) {
            override fun onResult(code: Int, result: WelraRelEntities?) {
                if (code == 0) {
                    view.onGuideLoaded(result)
                } else {
                    view.onGuideError(code)
                }
            }
        })
    }

}
