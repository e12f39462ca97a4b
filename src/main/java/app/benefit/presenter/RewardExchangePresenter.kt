/*
 * Exchanges reward items and loads the reward list through the core benefit module, and reports
 * each outcome to a RewardCallback view. Both requests build their callbacks with null rather than
 * getApiRecycler(). The item is captured in the exchange callback so each view call can name which
 * item it was about.
 */
package app.benefit.presenter

import app.benefit.contract.RewardView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.ExchangeRewardResponse
import com.cylerix.core.module.benefit.bean.RewardInfo

class RewardExchangePresenter(mView: RewardView.RewardCallback) : DisposableLifecycleDelegate(),
    RewardView {

    private var view: RewardView.RewardCallback = mView

    fun getView(): RewardView.RewardCallback = view

    /**
     * This sends an exchange request for item.type rather than only showing the item.
     */
    override fun showRewardItem(item: RewardInfo.RewardInfoItem) {
        CoreService.getInstance().benefitModule.exchangeReward(object : ApiCallback<ExchangeRewardResponse?>(null) {
            override fun onResult(code: Int, response: ExchangeRewardResponse?) {
                if (code == 0) {
                    // Code 0 passes the response together with the item that was exchanged.
                    getView().onExchangeSuccess(response!!, item)
                } else if (code == -5013) {
                    // Only this error code is reported back to the view
                    getView().onRewardItemClick(item, code)
                }
            }
        }, item.type)
    }

    /**
     * Any nonzero code, or code 0 with no body, ends in onRewardEmpty, and the code is not passed
     * on.
     */
    override fun refreshRewards() {
        CoreService.getInstance().benefitModule.requestRewardInfo2(object : ApiCallback<RewardInfo?>(null) {
            override fun onResult(code: Int, info: RewardInfo?) {
                if (code == 0 && info != null) {
                    getView().onRewardInfoLoaded(info)
                } else {
                    getView().onRewardEmpty()
                }
            }
        })
    }
}
