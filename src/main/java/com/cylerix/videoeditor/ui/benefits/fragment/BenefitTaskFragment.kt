/*
 * Shows the benefit task page: it loads the task list through the presenter and shows each task's
 * reward and progress. Taps on the page start ad playback, send reward requests or open other
 * screens. onViewCreated binds the listeners and asks for the list, and the presenter answers
 * through onTaskInfoLoaded or onTaskError; updateTaskViews then hands each task item to its own
 * area updater. A watch-video reward stores a two-minute cooldown in prefs under watchTimeKey,
 * which updateWatchVideoArea reads to run the single countDownTimer; onDestroyView stops that
 * timer.
 */
package com.cylerix.videoeditor.ui.benefits.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.Group
import app.benefit.contract.TaskRewardView
import app.dialog.benefit.CongratsDialog
import app.log.logMessage
import app.prefs2.PrefsUtils
import app.ui.autosize.ScreenAdapter
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo
import com.cylerix.core.module.benefit.bean.ReceiveRewardResponse
import com.cylerix.core.utils.DateTimeUtil
import com.cylerix.videoeditor.ui.benefits.BenefitActivity
import com.cylerix.videoeditor.ui.benefits.BenefitInvitationCodeActivity
import com.cylerix.videoeditor.ui.benefits.BenefitInviteFriendActivity
import com.cylerix.view.ad.LoadingADHelper
import com.syvitia.android.ad.common.CountDownTimer
import java.util.concurrent.TimeUnit
import app.benefit.presenter.BenefitTaskPresenter

class BenefitTaskFragment : BaseFragment<TaskRewardView>(), TaskRewardView.TaskRewardCallback {

    /**
     * The one running cooldown timer, or null; stopCountDown both stops it and clears this field,
     * so a new timer never runs beside an old one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Pref key holding the epoch millis when the watch-video button becomes usable again; -1 means
     * no cooldown is pending.
     */
    private val watchTimeKey = "benefit_task_next_watch_time"

    /**
     * The presenter is built with this fragment as its TaskRewardCallback, so its results come
     * back through the on... overrides below.
     */
    override fun bindPresenter(): TaskRewardView {
        return BenefitTaskPresenter(this)
    }

    /**
     * 隐藏邀请码入口
     */
    fun hideInviteEnterCode() {
        // Invoked once the task fetched with getTaskItem(5) is complete, so the enter-code entry
        // no longer shows.
        requireView().findViewById<Layer>(R.id.layer_benefit_task_invite_enter_code).visibility = View.GONE
        requireView().findViewById<Layer>(R.id.layer_benefit_task_invite_enter_code).requestLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.benefit_task_view_layout, null)
    }

    /**
     * Stopping the timer here keeps its callbacks from calling requireView after the view is gone,
     * which would throw IllegalStateException.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopCountDown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // The listeners are bound before loading starts. Because also is called on the safe-call
        // result, the loading indicator shows even when there is no presenter.
        supportPresenter?.loadTaskList().also {
            showPageLoading()
        }
    }

    private fun bindClickListeners() {
        // Expands or collapses the share-video details. If the details were visible, they are
        // hidden, the background is set to a scaled height of 72 and the arrow keeps scaleY 1.
        // Otherwise the details show, the height becomes 121 and the arrow flips to -1.
        requireView().findViewById<Layer>(R.id.layer_benefit_task_share_video).setOnClickListener {
            val oldVisibility =
                requireView().findViewById<TextView>(R.id.tv_shared_video_detailed).visibility == View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_shared_video_detailed).visibility =
                if (oldVisibility) View.GONE else View.VISIBLE
            val shareVideoBg = requireView().findViewById<ImageView>(R.id.iv_benefit_task_share_video_bg)
            val layoutParams = shareVideoBg.layoutParams
            layoutParams.height = ScreenAdapter.scaleDimension(
                if (oldVisibility) 72F else 121F
            ).toInt()
            requireView().findViewById<ImageView>(R.id.iv_benefit_task_share_video_bg).layoutParams = layoutParams
            requireView().findViewById<ImageView>(R.id.iv_benefit_shared_video_arrow).scaleY =
                if (oldVisibility) 1f else -1f
        }
        requireView().findViewById<ImageView>(R.id.ibtn_shared_video).setOnClickListener {
            (safeActivity as BenefitActivity).openMyWorks()
        }
        // 看视频
        requireView().findViewById<ImageView>(R.id.ibtn_watch_video).setOnClickListener {

            if (safeActivity == null) {
                return@setOnClickListener
            }
            val benefitActivity = safeActivity as BenefitActivity

            LoadingADHelper.newInstance(
                safeActivity,
                benefitActivity.findViewById<RelativeLayout>(R.id.rlt_benefit_ad)
            )
                .show(
                    false,
                    object : LoadingADHelper.IADCallback {
                        override fun loadAdFail() {
                            benefitActivity.findViewById<RelativeLayout>(R.id.rlt_benefit_ad).visibility =
                                View.GONE
                            logMessage(getString(R.string.index_txt_tips18))
                        }

                        // Closing the interstitial requests the reward for the task item fetched
                        // with getTaskItem(2); the answer arrives in onReceiveRewardSuccess or
                        // onTaskRewardClaimed.
                        override fun onInterstitialAdClose() {
                            supportPresenter?.apply {
                                updateTaskState(getTaskItem(2), false)
                            }
                        }

                        // byClose false only hides the ad container. A close by the user makes the
                        // same reward request as the interstitial close.
                        override fun onPlayClose(byClose: Boolean) {
                            if (!byClose) {
                                benefitActivity.findViewById<RelativeLayout>(R.id.rlt_benefit_ad)
                                        .visibility =
                                    View.GONE
                            } else {
                                supportPresenter?.apply {
                                    updateTaskState(getTaskItem(2), false)
                                }
                            }

                        }

                        override fun onRewardAdClose() {

                        }

                    })
        }
        // 领取新手大礼包
        requireView().findViewById<ImageView>(R.id.ibtn_new_award).setOnClickListener {
            // 领取奖励
            // 1. 拿到任务
            supportPresenter?.let {
                // Sends the reward request for the item from getTaskItem(3); on success, the type
                // 3 branch of onReceiveRewardSuccess hides the gift group.
                it.updateTaskState(
                    it.getTaskItem(3),
                    false
                )
            }
        }
        // 邀请好友
        requireView().findViewById<Layer>(R.id.layer_benefit_task_invite_friend).setOnClickListener {
            BenefitInviteFriendActivity.start(safeActivity)
        }
        requireView().findViewById<Layer>(R.id.layer_benefit_task_invite_enter_code).setOnClickListener {
            supportPresenter?.let{
                // The invitation-code screen receives the step value the presenter reports for
                // task 5.
                BenefitInvitationCodeActivity.start(safeActivity, it.getTaskStep(5))
            }
        }
    }

    /**
     * true swaps the watch button for the countdown label, and false swaps them back; only one of
     * the two is ever visible.
     */
    private fun showWatchVideoCountdown(show: Boolean) {
        requireView().findViewById<ImageView>(R.id.ibtn_watch_video).visibility =
            if (show) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_watch_video_countdown).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * The label is shown first and any old timer is stopped before a new one starts. Example:
     * nextTimeMills = now + 120000 gives a 120000 ms timer ticking each 1000 ms, so the first tick
     * shows formatShortDuration(119) or near it.
     */
    private fun startCountDown(nextTimeMills: Long) {
        showWatchVideoCountdown(true)
        stopCountDown()
        val countdown = nextTimeMills - System.currentTimeMillis()
        if (countdown > 0) {
            countDownTimer = object : CountDownTimer(countdown, TimeUnit.SECONDS.toMillis(1)) {
                // On finish, the button is enabled again, the stored time is reset to -1 so a
                // later reload shows no countdown, and the label gives way to the button.
                override fun onFinish(millisUntilFinished: Long) {
                    requireView().findViewById<ImageView>(R.id.ibtn_watch_video).isEnabled = true
                    PrefsUtils.putLong(context, watchTimeKey, -1L)
                    showWatchVideoCountdown(false)
                    stopCountDown()
                }

                override fun onTick(millisUntilFinished: Long) {
                    requireView().findViewById<TextView>(R.id.tv_watch_video_countdown).text =
                        DateTimeUtil.formatShortDuration((millisUntilFinished / 1000).toInt())
                }
            }

            countDownTimer?.start()
        }
    }

    private fun stopCountDown() {
        countDownTimer?.also {
            it.stop()
            countDownTimer = null
        }
    }

    /**
     * Task rewards are matched by position to the TextViews referenced by group_tvPoints. Tasks
     * past the number of referenced ids get no label; for example, 6 tasks and 5 ids leave the
     * sixth task unshown.
     */
    private fun showTaskPoints(data: BenefitTaskInfo) {
        // 更新得的金币数量
        data.taskList.forEachIndexed { index, taskItem ->
            requireView().findViewById<Group>(R.id.group_tvPoints).referencedIds.let {
                if (index < it.size) {
                    requireView().findViewById<TextView>(it[index])
                        .text = "+ ${taskItem.reward}"
                }
            }
        }
    }

    private fun hideInviteEnterCodeIfDone(taskItem: BenefitTaskInfo.TaskItem?) {
        // 邀请码
        if (taskItem != null && taskItem.isComplete()) {
            hideInviteEnterCode()
        }
    }

    private fun updateNewAwardGroup(taskItem: BenefitTaskInfo.TaskItem?) {
        if (taskItem != null) {
            requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.gp_new_award).visibility =
                if (taskItem.isComplete()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The hint shows 1 of totalCount when the task is complete and 0 otherwise. A null item sets
     * the hint text to null and leaves the button state unchanged.
     */
    private fun updateShareVideoArea(taskItem: BenefitTaskInfo.TaskItem?) {
        val count = if (taskItem != null && taskItem.isComplete()) {
            1
        } else {
            0
        }
        requireView().findViewById<TextView>(R.id.tv_benefit_task_share_video_txt_hint).text =
            taskItem?.let { String.format(resources.getString(com.cylerix.R.string.task_txt_share), count, it.totalCount) }
        if(taskItem != null){
            // Once the task is complete, the share button is disabled so it cannot be tapped
            // again.
            requireView().findViewById<ImageView>(R.id.ibtn_shared_video).isEnabled = !taskItem.isComplete()
        }
    }

    override fun onTaskError(code: Int) {
        hidePageLoading()
        setNetError()
    }

    /**
     * Task ids map to areas: 1 is share video, 2 is watch video, 3 is the new-user gift and 5 is
     * the invitation code. A missing item leaves its area unchanged.
     */
    private fun updateTaskViews(data : BenefitTaskInfo) {
        showTaskPoints(data)
        updateShareVideoArea(data.getTaskItem(1))
        updateWatchVideoArea(data.getTaskItem(2))
        updateNewAwardGroup(data.getTaskItem(3))
        hideInviteEnterCodeIfDone(data.getTaskItem(5))
    }

    /**
     * The hint shows completeCount and totalCount. An incomplete task shows the countdown only
     * while the stored time is still in the future; a stored time that is past or -1 is reset to
     * -1 and the button shows instead. A complete task hides the countdown and disables the
     * button.
     */
    private fun updateWatchVideoArea(tv : BenefitTaskInfo.TaskItem?) {
        tv?: return
        requireView().findViewById<TextView>(R.id.tv_benefit_task_watch_video_hint).text =
            String.format(resources.getString(com.cylerix.R.string.task_txt_view), tv.completeCount, tv.totalCount)
        Log.i(TAG, "updateWatchVideoArea: isComplete: ${tv.isComplete()}")
        if (!tv.isComplete()) {
            requireView().findViewById<ImageView>(R.id.ibtn_watch_video).isEnabled = true
            val nextTime: Long = PrefsUtils.getLong(context, watchTimeKey, -1L)
            Log.i(
                TAG,
                "updateWatchVideoArea: nextTime: ${DateTimeUtil.formatDateTime(nextTime)}"
            )
            if (nextTime != -1L) {
                if (nextTime - System.currentTimeMillis() > 0) {
                    startCountDown(nextTime)
                } else {
                    PrefsUtils.putLong(context, watchTimeKey, -1L)
                    showWatchVideoCountdown(false)
                }
            } else {
                PrefsUtils.putLong(context, watchTimeKey, -1L)
                showWatchVideoCountdown(false)
            }
        } else {
            showWatchVideoCountdown(false)
            requireView().findViewById<ImageView>(R.id.ibtn_watch_video).isEnabled = false
        }
    }

    /**
     * A list with no tasks shows the empty view and skips all area updates.
     */
    override fun onTaskInfoLoaded(data: BenefitTaskInfo) {
        hidePageLoading()
        data?.apply {
            if (hasNoTasks()) {
                setEmptyViewShow(true)
            } else {
                setEmptyViewShow(false)
                updateTaskViews(data)
            }
        }

    }

    /**
     * The activity's point total is updated from the response before the per-type handling.
     */
    override fun onReceiveRewardSuccess(
        data: ReceiveRewardResponse,
        taskItem: BenefitTaskInfo.TaskItem,
        showReward: Boolean
    ) {
        // 更新总积分
        data?.apply {
            (safeActivity as BenefitActivity).updatePoints(point)
        }

        taskItem ?: return

        when (taskItem.type) {
            // 看视频
            2 -> {
                // Example: a reward at time T stores T + 120000 ms. updateWatchVideoArea then
                // finds it in the future and starts a two-minute countdown, and the same stored
                // value restores the countdown if the page is reloaded within those two minutes.
                val nextTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2)
                PrefsUtils.putLong(context, watchTimeKey, nextTime)
                taskItem.advance(2)
                updateWatchVideoArea(taskItem)
                AgentEvent.report("gift_video")
            }
            // 新手礼包
            3 -> {
                //隐藏新手礼包区域
                requireView().findViewById<Group>(R.id.gp_new_award).visibility = View.GONE
                AgentEvent.report("gift_new")
            }
        }

        // The dialog is given the task's reward only when a presenter exists.
        val df = CongratsDialog.create(safeActivity)
        supportPresenter?.let {
            df.bindAward(taskItem.reward, false)
        }
    }

    /**
     * Every claim result that ends here shows the same tips18 message that a failed ad load shows.
     */
    override fun onTaskRewardClaimed(code: Int, taskItem: BenefitTaskInfo.TaskItem, showReward: Boolean) {
        Log.i(TAG, "onRequestReceiveRewardFailed: taskItemType:$taskItem")
        logMessage(resources.getString(R.string.index_txt_tips18))
    }
}
