/*
 * Shows a two-column grid of rewards and runs their redemption through a presenter. Once the view
 * exists, the presenter loads rewards and calls onRewardLoaded, which builds the list. Tapping an
 * item opens a RewardDialog, and closing that dialog asks the presenter to redeem the item. The
 * presenter answers through onExchangeSuccess, onRewardClick or showTip. The result dialogs then
 * use RewardDialogCallback to send the user to the main screen or the host's first page.
 */
package com.cylerix.videoeditor.benefits.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.ExchangeRewardResponse
import com.cylerix.core.module.benefit.bean.RewardInfo
import com.cylerix.videoeditor.benefits.BenefitActivity
import com.cylerix.videoeditor.benefits.adapter.BenefitRewardAdapter
import com.cylerix.videoeditor.ui.main.MainActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.shared.common.ToastUtil
import app.shared.common.ViewIds
import app.shared.common.benefit.dialog.RewardDialog
import app.shared.common.benefit.presenter.BenefitRewardPresenterImpl
import app.shared.common.benefit.contract.BenefitRewardPresenter

class BenefitRewardFragment : BaseFragment<BenefitRewardPresenter>(),
    BenefitRewardPresenter.RewardView, OnItemClickListener {
    /**
     * Stays null until the first load and then marks the list as built.
     */
    private var adapter: BenefitRewardAdapter? = null

    override fun onRewardLoaded(rewardList: RewardInfo) {
        setupRewardList(rewardList)
    }

    override fun bindPresenter(): BenefitRewardPresenter = BenefitRewardPresenterImpl(this)

    private fun setupRewardList(rewardList: RewardInfo) {
        // Any later load is ignored, so the grid keeps showing the first list it received.
        if (adapter != null) return
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.rv_benefit_reward_List)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        adapter = BenefitRewardAdapter(R.layout.item_benefit_reward_item, rewardList.list)
        adapter?.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(ViewIds.rv_benefit_reward_List).adapter = adapter
    }

    override fun showTip() {
        ToastUtil.show(getString(R.string.index_txt_tips18))
    }

    override fun onRewardClick(
        item: RewardInfo.RewardInfoItem,
        rewardSource: Int
    ) {
        // Only this code opens the confirm dialog in its non-success form; every other value shows
        // the same tip as showTip.
        if (rewardSource == -5013) {
            RewardDialog.create(safeActivity).confirm(item, false, RewardDialogCallback())
        } else {
            ToastUtil.show(getString(R.string.index_txt_tips18))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.benefit_reward_list_view, null)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts after the view is created because setupRewardList calls requireView,
        // which throws before that point.
        supportPresenter?.loadRewards()
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The cast assumes the adapter holds only RewardInfoItem entries.
        val item = adapter.getItem(position) as RewardInfo.RewardInfoItem
        val builder = RewardDialog.create(safeActivity)
        builder.setRewardItem(item, object : RewardDialog.Listener {
            override fun onDialogResult(confirm: Boolean) {
            }

            // Redemption is requested whenever the dialog closes, because onDialogResult ignores
            // the user's choice.
            override fun onDialogDismiss() {
                supportPresenter?.redeemReward(item)
            }
        })
        builder.show()
    }

    override fun onExchangeSuccess(
        bene: ExchangeRewardResponse?,
        item: RewardInfo.RewardInfoItem
    ) {
        // Points are updated only when the response is non-null, and the host must be a
        // BenefitActivity or the cast throws.
        bene?.run {
            (safeActivity as BenefitActivity).updatePoints(this.points)
        }
        // Only types 1 and 2 report an event; other types report nothing.
        when (item.type) {
            1 -> AgentEvent.report("reward_1dayvip")
            2 -> AgentEvent.report("reward_3dayvip")
        }
        RewardDialog.create(safeActivity).confirm(item, true, RewardDialogCallback())
    }

    inner class RewardDialogCallback : RewardDialog.Listener {

        override fun onDialogResult(confirm: Boolean) {
            // Returns without action if the fragment has no activity; confirming opens
            // MainActivity with 0, and declining selects the host's first page.
            val activity = (safeActivity ?: return) as BenefitActivity
            if (confirm) {
                MainActivity.start(safeActivity, 0)
            } else {
                activity.selectFirstPage()
            }
        }

        override fun onDialogDismiss() {
        }
    }
}
