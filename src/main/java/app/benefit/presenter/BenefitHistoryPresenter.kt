/*
 * Loads a page of benefit history through the core benefit module and reports it to a
 * HistoryCallback view. The caller's refresh flag is passed back unchanged on success and on
 * failure, so the view gets it with either result.
 */
package app.benefit.presenter

import app.benefit.contract.BenefitHistoryView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.BenefitHistoryInfo

class BenefitHistoryPresenter(mView: BenefitHistoryView.HistoryCallback) :
    DisposableLifecycleDelegate(), BenefitHistoryView {

    private var view: BenefitHistoryView.HistoryCallback = mView

    fun getView(): BenefitHistoryView.HistoryCallback = view

    /**
     * The page number goes straight to requestBenefitHistory, and the callback is tied to
     * getApiRecycler(), the same as the other presenters here.
     */
    override fun showHistoryPage(page: Int, refresh: Boolean) {
        CoreService.getInstance().benefitModule.requestBenefitHistory(
            object : ApiCallback<BenefitHistoryInfo>(
                getApiRecycler()
            ) {
                override fun onResult(code: Int, info: BenefitHistoryInfo?) {
                    if (code == 0) {
                        // Code 0 hands the body and the refresh flag to onHistoryLoaded.
                        getView().onHistoryLoaded(info!!, refresh)
                    } else {
                        // On failure the view receives the requested page instead of data.
                        getView().onHistoryPageChanged(page, refresh)
                    }
                }

            }, page)
    }

}
