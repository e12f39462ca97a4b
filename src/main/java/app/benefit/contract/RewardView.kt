/*
 * Contract for a reward list view that refreshes rewards and shows one item. Its callback covers
 * empty and loaded info, item clicks with their position, and successful exchanges.
 */
package app.benefit.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.benefit.bean.ExchangeRewardResponse
import com.cylerix.core.module.benefit.bean.RewardInfo

interface RewardView : LifecycleListener {
    fun refreshRewards()
    fun showRewardItem(item: RewardInfo.RewardInfoItem)

    interface RewardCallback {
        fun onRewardEmpty()
        fun onRewardInfoLoaded(data: RewardInfo)
        fun onExchangeSuccess(data: ExchangeRewardResponse, item: RewardInfo.RewardInfoItem)
        fun onRewardItemClick(item: RewardInfo.RewardInfoItem, position: Int)
    }
}
