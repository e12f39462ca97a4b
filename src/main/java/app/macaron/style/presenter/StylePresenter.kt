/*
 * Fetches pages of the style list from the tools module and passes each page's list to the view. A
 * success whose nextPage differs from the requested page starts a request for page+1 before the
 * current list is shown, so pages chain one request at a time. A nonzero code ends the chain with
 * onLoadError. The callback is tied to apiRecycler from LifecycleDelegate.
 */
package app.macaron.style.presenter

import app.editor.log.UiLogger
import app.macaron.style.contract.StyleContract
import app.ui.lifecycle.LifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.entities.StyleEntitises
import com.cylerix.core.module.ConfigService

class StylePresenter(val view: StyleContract.StyleView) : LifecycleDelegate(), StyleContract {
    override fun loadPage(page: Int) {
        ConfigService.getInstance().toolsModule.getStyleList2(page, object : ApiCallback<StyleEntitises>(apiRecycler) {

            override fun onResult(code: Int, data: StyleEntitises?) {
                if (code == 0) {
                    run {
                        // keep loading while pages arrive, until the server reports this page as the next one
                        if (data != null && data.nextPage != page) {
                            // For example, page 1 with nextPage 2 requests page 2, while page 3
                            // with nextPage 3 ends the chain.
                            loadPage(page + 1)
                        }
                        UiLogger.logDebug("loadMacaronList", "loadMacaronList:$page")
                        // Also reached when data is null, which passes a null list to the view.
                        view.showStyles(data?.list)
                    }
                } else if (code != 0) {
                    view.onLoadError()
                }

            }
        })
    }
}
