/*
 * Lets the user enter a friend's invite code and send it through InviteCodePresenter. The reward
 * amount arrives as an intent extra written by start. On success the screen shows a
 * congratulations dialog, and closing that dialog finishes this screen and opens BenefitActivity.
 * On failure it hides the loading state and shows a message chosen by error code. Launch through
 * start so the reward extra is set; without it the amount falls back to 0.
 */
package com.cylerix.videoeditor.ui.benefits

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.SubmitInviteCodeResponse
import app.permission.ToastUtil
import app.benefit.contract.InviteCodeView
import app.benefit.presenter.InviteCodePresenter
import app.dialog.benefit.CongratsDialog
import app.editor.log.KeyboardUtils
import kotlinx.android.synthetic.main.invitation_code_friend_layout.*

class BenefitInvitationCodeActivity : BaseActivity<InviteCodeView>(), InviteCodeView.InviteCodeCallback {
    // Reward shown in the congratulations dialog, read once in onCreate; 0 if the launching intent
    // lacks the extra.
    private var rewardPoint: Int = 0

    override fun createPresenter() = InviteCodePresenter(this)

    override fun isImmersiveEnabled() = false

    override fun getDefaultIconRes() = com.cylerix.android.videoeditor.R.drawable.svg_close_1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.cylerix.android.videoeditor.R.layout.invitation_code_friend_layout)

        // The key must match the one start writes, or rewardPoint silently stays 0.
        rewardPoint = intent.getIntExtra("com.cylerix.videoeditor.ui.benefits.acquireRewardPoint", 0)
        // Puts the code field in focus as the screen opens, so typing goes straight into it.
        edt_benefit_invite_code.requestFocus()
        setupListeners()
    }

    fun setupListeners() {
        btn_next.setOnClickListener {
            val code = edt_benefit_invite_code.text.toString()
            // The empty check runs on the trimmed text, and the trimmed text is what gets
            // submitted.
            if (TextUtils.isEmpty(code.trim())) {
                // A blank entry such as three spaces trims to "" and only shows this toast; no
                // request is sent.
                ToastUtil.showText(getString(R.string.task_txt_invitecode1))
            } else {
                applyDefaultStatusBar()
                getPresenter().submitInviteCode(code.trim())
            }
        }

        iv_cancel.setOnClickListener { finish() }

        // A tap on the background hides the keyboard and drops focus only while the keyboard is
        // shown; otherwise the tap does nothing.
        layout_root_container.setOnClickListener {
            if (KeyboardUtils.isKeyboardVisible(applicationContext)) {
                KeyboardUtils.hideKeyboard(edt_benefit_invite_code)
                edt_benefit_invite_code.clearFocus()
            }
        }
    }

    // Presenter callback for a successful submission: it ends the loading state, reports the
    // event, then builds the dialog with this screen's rewardPoint and attaches the dismiss
    // handler that leads on to BenefitActivity.
    override fun onInviteCodeSubmitted(response: SubmitInviteCodeResponse) {
        hideLoading()
        AgentEvent.report("gift_invitecode")
        response?.also {
            CongratsDialog.create(this).also { dialog ->
                dialog.bindAward(rewardPoint, false)
                dialog.setOnDismissListener(InviteDismissListener(dialog, this, it))
            }
        }

    }

    companion object InvitationCodeLauncher {

        fun start(context: Context, rewardPoint: Int) {
            val intent = Intent(context, BenefitInvitationCodeActivity::class.java)
            intent.putExtra("com.cylerix.videoeditor.ui.benefits.acquireRewardPoint", rewardPoint)
            context.startActivity(intent)
        }

    }

    // A nested class with no inner modifier, so it reaches the screen only through the activity it
    // is given, and it keeps the response for the next screen.
    private class InviteDismissListener(private val dialog: CongratsDialog, private val activity: BenefitInvitationCodeActivity, private val response: SubmitInviteCodeResponse) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            // Detaches itself from the dialog before acting, so a later dismiss on the same dialog
            // does not finish and relaunch a second time.
            dialog.setOnDismissListener(null)
            activity.finish()
            // Hands the server's point value from the response, not rewardPoint, to
            // BenefitActivity together with the true flag.
            BenefitActivity.startWithInvite(activity, response.point, true)
        }
    }

    // Presenter callback for a failed submission; loading is hidden before the toast. For example,
    // -5011 and -5012 show the same message, and an unlisted code such as -1 falls through to the
    // general tip.
    override fun onInviteCodeError(errCode: Int) {
        Log.i("BenefitInvitationCode", "onRequestInviteCodeFailed: errCode: $errCode")
        hideLoading()
        // Server error codes picked out for their own messages
        when (errCode) {
            -5017 -> ToastUtil.showText(getString(R.string.task_txt_invitecode3))
            -5012, -5011 -> ToastUtil.showText(getString(R.string.task_txt_invitecode4))
            else -> ToastUtil.showText(getString(R.string.index_txt_tips25))
        }
    }
}
