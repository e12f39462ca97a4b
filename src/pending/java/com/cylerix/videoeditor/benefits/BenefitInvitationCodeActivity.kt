/*
 * Collects an invitation code and submits it through the presenter. On success a RewardDialog is
 * shown, and its dismissal finishes this screen and reopens BenefitActivity with the response's
 * points. On failure the error code is mapped to a toast. The point count shown in the dialog
 * comes from the launch extra read in onCreate, not from the response.
 */
package com.cylerix.videoeditor.benefits

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.SubmitInviteCodeResponse
import com.cylerix.videoeditor.ToastUtil
import com.cylerix.videoeditor.ViewIds
import com.cylerix.videoeditor.benefits.contract.InviteCodePresenter
import com.cylerix.videoeditor.benefits.dialog.RewardDialog
import com.cylerix.videoeditor.benefits.presenter.InviteCodePresenterImpl
import com.common.utils.KeyboardUtils
import com.pelvovik.R

class BenefitInvitationCodeActivity : BaseActivity<InviteCodePresenter>(), InviteCodePresenter.InviteCodeView {
    /**
     * Read from the acquireRewardPoint extra in onCreate, and stays 0 when the extra is absent.
     */
    private var rewardPoint: Int = 0

    override fun createPresenter(): InviteCodePresenter {
        return InviteCodePresenterImpl(this)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.invitation_code_friend_layout)
        this.rewardPoint = getIntent().getIntExtra("com.cylerix.videoeditor.benefits.acquireRewardPoint", 0)
        // The input starts focused, and tapping the root while the keyboard shows clears that
        // focus.
        findViewById<EditText>(ViewIds.edt_benefit_invite_code).requestFocus()
        bindListeners()
    }

    /**
     * The event is reported and loading is hidden even for a null response. Only a non-null
     * response opens the dialog, so only then does the screen close through DismissListener.
     */
    override fun onSubmitInviteCodeSuccess(response: SubmitInviteCodeResponse?) {
        hideLoading()
        AgentEvent.report("gift_invitecode")
        if(response != null) {
            val gongxiExpDialog = RewardDialog.newInstance(this)
            gongxiExpDialog.showReward(this.rewardPoint, false)
            gongxiExpDialog.setOnDismissListener(BenefitInvitationCodeActivity.DismissListener(gongxiExpDialog, this, response))
        }
    }

    override fun onSubmitInviteCodeFailed(errCode: Int) {
        Log.i(TAG, "onRequestInviteCodeFailed: errCode: " + errCode)
        hideLoading()
        // -5017 gets its own message, -5011 and -5012 share another, and every other code falls
        // back to a general one.
        if(errCode == -5017) {
            (ToastUtil.show(getString(R.string.task_txt_invitecode3)))
        } else if(errCode != -5012 && errCode != -5011) {
            (ToastUtil.show(getString(R.string.index_txt_tips25)))
        } else {
            (ToastUtil.show(getString(R.string.task_txt_invitecode4)))
        }
    }

    override fun showTitleBar(): Boolean {
        return false
    }

    override fun getBackIconRes(): Int {
        return com.cylerix.android.videoeditor.R.drawable.svg_close_1
    }

    fun bindListeners() {
        findViewById<TextView>(ViewIds.tv_benefit_invite_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val code = findViewById<EditText>(ViewIds.edt_benefit_invite_code).getText().toString()
                if(TextUtils.isEmpty(code.trim() as CharSequence?)) {
                    ToastUtil.show(getString(R.string.task_txt_invitecode1))
                    return
                } else {
                    showLoading()
                    val presenter = getPresenter()
                    // The empty check runs on the trimmed text, and the trimmed text is what gets
                    // submitted.
                    presenter?.submitInviteCode(code.trim())
                }
            }
        })
        findViewById<ImageView>(ViewIds.iv_invite_code_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<ConstraintLayout>(ViewIds.cl_invite_code_root).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping outside the input hides a visible soft keyboard.
                if(KeyboardUtils.isSoftInputShown(getApplicationContext())) {
                    KeyboardUtils.hideSoftInput(this@BenefitInvitationCodeActivity)
                    findViewById<EditText>(ViewIds.edt_benefit_invite_code).clearFocus()
                }
            }
        })
    }

    /**
     * Holds the response so its points reach BenefitActivity. It first detaches itself from the
     * dialog, so a later dismissal does not repeat the hand-off. It then finishes this activity
     * and starts BenefitActivity with the invite-code-done flag set, which triggers a task refresh
     * there.
     */
    class DismissListener(private val dialog: RewardDialog, private val activity: BenefitInvitationCodeActivity, private val response: SubmitInviteCodeResponse) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            this.dialog.setOnDismissListener(null as DialogInterface.OnDismissListener?)
            this.activity.finish()
            BenefitActivity.startWithReward(this.activity, response.points, true)
        }
    }

    /**
     * The acquiredPoint extra becomes rewardPoint, the value shown in the success dialog.
     */
    companion object InviteCodeLauncher {
        fun start(context: Context, acquiredPoint: Int) {
            var inviteCodeIntent = Intent(context, BenefitInvitationCodeActivity::class.java)
            inviteCodeIntent.putExtra("com.cylerix.videoeditor.benefits.acquireRewardPoint", acquiredPoint)
            context.startActivity(inviteCodeIntent)
        }
    }
}
