/*
 * Runs a semi-transparent screen that checks a benefit task and, when asked, plays an ad over it.
 * onCreate asks the presenter to refresh tasks, and the presenter answers through the task
 * callbacks, which either close the screen or call applyTaskEnabled. When a task is clicked, a
 * CongratsDialog opens with this activity as its listener, so its onDouble, onPlay and onConfirm
 * calls come back here. onDouble shows an ad through LoadingADHelper, and the ad's outcome leads
 * to onAdFinished or finish.
 */
package com.cylerix.videoeditor.ui.benefits

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import app.log.logCode
import app.log.logMessage
import app.benefit.contract.BenefitTaskView
import app.dialog.benefit.CongratsDialog
import app.benefit.presenter.AdBackgroundPresenter
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo
import com.cylerix.view.ad.LoadingADHelper
import kotlinx.android.synthetic.main.activity_ad_background_layout.*

class AdTransparentProxyActivity : BaseActivity<BenefitTaskView>(), BenefitTaskView.TaskCallback,
    CongratsDialog.CongratsDialogListener {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AdTransparentProxyActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, so this
            // flag lets start be called from any context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): BenefitTaskView {
        return AdBackgroundPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent30)))
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_ad_background_layout)
        val presenter = getPresenter()
        // If there is no presenter or the task is disabled, the screen closes at once; otherwise
        // it stays open until a task callback decides.
        if (presenter != null) {
            if (presenter.isTaskEnabled()) {
                presenter.refreshTasks()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onTaskListEmpty() {
        logCode(com.cylerix.android.videoeditor.R.string.index_txt_tips18)
        finish()
    }

    override fun onTaskListLoaded(taskInfo: BenefitTaskInfo?) {
        if (taskInfo == null) {
            logCode(com.cylerix.android.videoeditor.R.string.index_txt_tips18)
            finish()
            return
        }
        // Only the task item with key 1 is checked; a missing or completed item closes the screen,
        // and a pending one leaves it open.
        val taskItem = taskInfo.getTaskItem(1)
        if (taskItem == null || taskItem.isComplete) {
            Log.i(logTag, "onCreate: share video task is complete")
            finish()
            return
        }
        getPresenter()?.applyTaskEnabled(false)
    }

    override fun onDouble() {
        // 显示广告
        val helper = LoadingADHelper.newInstance(this, rlt_ad_background)
        // onRewardAdClose does nothing here; only an interstitial close, or a play close after a
        // click, counts as a finished ad.
        helper.show(false, object : LoadingADHelper.IADCallback {
            override fun onRewardAdClose() {
            }

            override fun loadAdFail() {
                logMessage(getString(R.string.index_txt_tips25))
                finish()
            }

            /**
             * 插屏广告广告关闭回调
             */
            override fun onInterstitialAdClose() {
                onAdFinished(true)
            }

            override fun onPlayClose(hasClicked: Boolean) {
                if (hasClicked) {
                    onAdFinished(true)
                } else {
                    finish()
                }
            }
        })
    }

    override fun onPlay() {
        // 关闭自己
        finish()
    }

    override fun onConfirm() {
        finish()
    }

    fun onAdFinished(success: Boolean) {
        val presenter = getPresenter()
        // The screen stays open only when a presenter exists and applyTaskEnabled(success) returns
        // false; with no presenter, or when the call returns true, it finishes.
        if (presenter != null && !presenter.applyTaskEnabled(success)) {
            return
        }
        finish()
    }

    override fun onTaskClicked(share: Boolean, taskItem: BenefitTaskInfo.TaskItem) {
        val dialog = CongratsDialog.create(this)
        // bindAward receives the inverse of share, and the analytics event name also depends on
        // share.
        dialog.bindAward(taskItem.reward, !share)
        dialog.listener = this

        AgentEvent.report(if (share) "gift_share_double" else "gift_share")
    }

    override fun onTaskStatusChanged(success: Boolean, task: BenefitTaskInfo.TaskItem) {
        logMessage(getString(R.string.index_txt_tips25))
        finish()
    }
}
