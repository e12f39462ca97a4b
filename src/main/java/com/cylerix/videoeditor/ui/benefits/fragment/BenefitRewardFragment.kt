/*
 * Shows exchangeable rewards in a two-column grid and drives the exchange flow through
 * RewardExchangePresenter. Once the view exists, the presenter is asked to refresh, and
 * onRewardInfoLoaded builds the list. Tapping an item opens a RewardHintDialog, and its onCancel
 * asks the presenter to exchange that item. The presenter's callbacks then either update points,
 * report an event and show the success dialog, or show a hint dialog or log a message, depending
 * on the error code.
 */
package com.cylerix.videoeditor.ui.benefits.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.ViewIds
import app.log.logMessage
import app.benefit.contract.RewardView
import app.dialog.benefit.RewardHintDialog
import app.benefit.presenter.RewardExchangePresenter
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.ExchangeRewardResponse
import com.cylerix.core.module.benefit.bean.RewardInfo
import com.cylerix.videoeditor.ui.benefits.BenefitActivity
import com.cylerix.videoeditor.ui.benefits.adapter.BenefitRewardAdapter
import com.cylerix.videoeditor.ui.main.MainActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 奖励兑换界面Fragment
 */
open class BenefitRewardFragment : BaseFragment<RewardView>(), RewardView.RewardCallback,
    OnItemClickListener {
    /**
     * Stays null until the first reward data arrives. setupRewardList checks it, so the grid is
     * built only once.
     */
    private var adapter: BenefitRewardAdapter? = null

    override fun onRewardEmpty() {
        logMessage(getString(R.string.index_txt_tips18))
    }

    override fun onRewardItemClick(item: RewardInfo.RewardInfoItem, errorCode: Int) {
        val resultCode: Int = errorCode
        // Only -5013 opens the hint dialog, in its non-success form (false). Every other code only
        // logs the tips message.
        when (resultCode) {
            -5013 -> { // 特定错误码时显示提示弹窗
                 RewardHintDialog
                    .create(safeActivity)
                    .bindHint(item, false, RewardDialogCallback())
            }
            else -> {
                logMessage(getString(R.string.index_txt_tips18))
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because BenefitRewardAdapter is built from RewardInfo.getRewardItems().
        val item = adapter.getItem(position) as RewardInfo.RewardInfoItem
        val dialog = RewardHintDialog.create(safeActivity)
        dialog.bindGift(item, object : RewardHintDialog.RewardHintCallback {
            // 进行兑换
            override fun onCancel() {
                // The dialog's onCancel sends the item to the presenter for exchange. onConfirm
                // does nothing in this dialog.
                supportPresenter?.showRewardItem(item)
            }

            // 确认
            override fun onConfirm(isDirect: Boolean) {

            }
        })
        dialog.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.benefit_reward_list_view, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onRewardInfoLoaded is the callback that turns the loaded data into the list.
        supportPresenter?.refreshRewards()
    }

    // 兑换成功
    override fun onExchangeSuccess(result: ExchangeRewardResponse, item: RewardInfo.RewardInfoItem) {
        // Requires the host activity to be a BenefitActivity, or the cast throws.
        result?.let {
            // 更新积分
            (safeActivity as BenefitActivity).updatePoints(it.point)
        }
        // 根据类型上报，然后显示对话框
        when (item.type) {
            // Only types 1 and 2 are reported. Other types skip reporting but still get the
            // success dialog below.
            1 -> {
                AgentEvent.report("reward_1dayvip")
            }
            2 -> {
                AgentEvent.report("reward_3dayvip")
            }
        }
        // Success form of the dialog (true). Its confirm is handled by RewardDialogCallback.
        RewardHintDialog
            .create(safeActivity)
            .bindHint(item, true, RewardDialogCallback())
    }

    override fun bindPresenter(): RewardView? {
        return RewardExchangePresenter(this)
    }

    // 初始化列表
    private fun setupRewardList(it: RewardInfo) {
        // Keeps the first adapter, so a later onRewardInfoLoaded does not replace the items shown.
        if (null != adapter) {
            return
        }
        // 设置布局管理器
        requireView().findViewById<RecyclerView>(ViewIds.rv_benefit_reward_List)
            .layoutManager = GridLayoutManager(context, 2)
        val list = it.getRewardItems()
        val adapter = BenefitRewardAdapter(R.layout.item_benefit_reward_item, list)
        this.adapter = adapter
        // The fragment itself handles taps in onItemClick.
        adapter?.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(ViewIds.rv_benefit_reward_List)
            .setAdapter(adapter)
    }

    override fun onRewardInfoLoaded(info: RewardInfo) {
        setupRewardList(info)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 弹窗回调
    inner class RewardDialogCallback : RewardHintDialog.RewardHintCallback {
        override fun onCancel() {
        }

        override fun onConfirm(isDirect: Boolean) {
            safeActivity?.let {
                // 返回第一个界面，若isDirect为true需要跳转到主界面
                it as BenefitActivity
                // When isDirect is true, MainActivity opens on tab 0. Otherwise the
                // BenefitActivity switches back to its first page.
                if (isDirect) {
                    MainActivity.launchWithTab(safeActivity, 0)
                } else {
                    it.selectFirstPage()
                }
            }
        }
    }
}
