/*
 * Adds style paging and pay-guide loading to the pay presenter. loadPage chains requests the same
 * way as StylePresenter: each success whose nextPage differs from the requested page asks for
 * page+1 and then shows the current list, and a nonzero code reports onLoadError. loadWelraRel
 * fetches the guides once and passes either the list or the raw error code to the view.
 */
package app.macaron.style.presenter

import app.editor.log.UiLogger
import app.macaron.style.contract.WelraRelContract
import app.pay.presenter.PayPresenter
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.api.entities.StyleEntitises
import com.cylerix.core.module.ConfigService

class WelraRelPresenter(override val view: WelraRelContract.WelraRelView) : PayPresenter(view), WelraRelContract {
    fun loadPage(page: Int) {
        ConfigService.getInstance().toolsModule.getStyleList2(page, object : ApiCallback<StyleEntitises>(apiRecycler) {

            override fun onResult(code: Int, data: StyleEntitises?) {
                if (code == 0) {
                    run {
                        // keep loading until the server reports this page as the next one
                        if (data != null && data.nextPage != page) {
                            // For example, page 2 with nextPage 3 requests page 3, while a reply
                            // whose nextPage equals the page stops the chain.
                            loadPage(page + 1)
                        }
                        UiLogger.logDebug("loadMacaronList", "loadMacaronList:$page")
                        view.showStyles(data?.list)
                    }
                } else if (code != 0) {
                    view.onLoadError()
                }
            }
        })
    }

    fun loadWelraRel() {
        // Uses a new DefaultApiRecycler rather than the presenter's apiRecycler, so this callback
        // is not tied to that recycler.
        ConfigService.getInstance().toolsModule.getWelraRel2(object : ApiCallback<WelraRelEntities>(DefaultApiRecycler()) {
            override fun onResult(code: Int, data: WelraRelEntities?) {
                if (code == 0) {
                    // A null data object reaches the view as a null list.
                    view.showPayGuides(data?.list)
                } else {
                    view.onWelraRelError(code)
                }
            }
        })
    }
}
