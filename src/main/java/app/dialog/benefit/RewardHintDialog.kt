/*
 * Shows a centered, full-width hint dialog about a reward, with a close link and a confirm button,
 * and reports the user's choice through RewardHintCallback. After create() shows the dialog,
 * callers chain bindGift() or bindHint(); both return the dialog and store the callback. Until
 * bindHint() runs, the confirm button dismisses and reports onCancel. bindHint() swaps in a
 * listener that reports onConfirm with the hint flag. The close text only dismisses and fires no
 * callback.
 */
package app.dialog.benefit

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.dialog2.AppDialog
import app.log.ViewIds
import com.cylerix.R
import com.cylerix.core.module.benefit.bean.RewardInfo

/**
 * 获得奖励提示弹窗
 */
class RewardHintDialog(context: Context) :
        AppDialog(context, R.style.CommonDialogStyle) {

    companion object {
        /**
         * The height wraps the content instead of filling the screen. show() runs first so the
         * content view exists before any bind call.
         */
        fun create(context: Context): RewardHintDialog {
            val dialog = RewardHintDialog(context)
            dialog.show()
            val window: Window? = dialog.window
            window?.run {
                val params = attributes
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this.setGravity(Gravity.CENTER)
                this.decorView?.setPadding(0, 0, 0, 0)
                this.attributes = params
            }
            return dialog
        }
    }

    private val TAG = RewardHintDialog::class.java.simpleName

    private var callback: RewardHintCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.dialog_benefit_reward_hint_layout)
        // Closing only dismisses; the callback is not told.
        findViewById<TextView>(ViewIds.tv_benefit_reward_hint_close).setOnClickListener { dismiss() }
        // The confirm button acts as a cancel until bindHint() replaces this listener.
        findViewById<TextView>(ViewIds.tv_benefit_reward_hint_confirm).setOnClickListener(CancelClickListener())
    }

    inner class CancelClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            dismiss()
            callback?.onCancel()
        }
    }

    inner class ConfirmClickListener : View.OnClickListener {
        /**
         * bindHint() sets this to its withHint argument, and it is passed on to onConfirm.
         */
        var checked = false

        override fun onClick(v: View?) {
            // This reports before dismissing, whereas CancelClickListener dismisses first and then
            // reports.
            callback?.onConfirm(checked)
            dismiss()
        }
    }

    /**
     * A null gift returns at once and leaves the callback and the title unchanged. Type 1 takes
     * the first prefix and any other type takes the second. For example, type 2 with reward 30
     * formats the title template with the second prefix and 30.
     */
    fun bindGift(gift: RewardInfo.RewardInfoItem?, iBenefitRewardHintConfirm: RewardHintCallback): RewardHintDialog {
        gift ?: return this
        this.callback = iBenefitRewardHintConfirm
        val prefix = if (gift.type == 1) {
            context.getString(R.string.gift_txt_gift1)
        } else {
            context.getString(R.string.gift_txt_gift2)
        }
        findViewById<TextView>(ViewIds.tv_benefit_reward_hint_title).text =
                String.format(context.getString(R.string.gift_txt_gift5), prefix, gift.reward)
        return this
    }

    /**
     * This always replaces the stored callback, even with null, and in both branches rebinds the
     * confirm button to a ConfirmClickListener that carries withHint.
     */
    fun bindHint(hintGift: RewardInfo.RewardInfoItem?, withHint: Boolean, callback: RewardHintCallback?): RewardHintDialog {
        this.callback = callback
        val confirmClickListener = ConfirmClickListener()
        confirmClickListener.checked = withHint
        // Without a hint, the title is fixed text and the button shows the plain confirm label.
        if (!withHint) {
            findViewById<TextView>(ViewIds.tv_benefit_reward_hint_title).text = context.getString(R.string.gift_txt_gift6)
            findViewById<TextView>(ViewIds.tv_benefit_reward_hint_confirm).text =
                    context.getString(com.cylerix.android.videoeditor.R.string.index_btn_confirm)
        } else {
            // With withHint true but a null hintGift, both texts stay as they were and only the
            // button listener changes.
            hintGift?.run {
                // Types other than 1 and 2 get an empty prefix here, while bindGift() gives them
                // the second prefix.
                val prefix = when (this.type) {
                    1 -> {
                        context.getString(R.string.gift_txt_gift1)
                    }
                    2 -> {
                        context.getString(R.string.gift_txt_gift2)
                    }
                    else -> ""
                }
                findViewById<TextView>(ViewIds.tv_benefit_reward_hint_confirm).text = context.getString(R.string.index_btn_agree)
                findViewById<TextView>(ViewIds.tv_benefit_reward_hint_title).text =
                        String.format(context.getString(R.string.gift_txt_gift7), prefix)
            }
        }
        findViewById<TextView>(ViewIds.tv_benefit_reward_hint_confirm).setOnClickListener(confirmClickListener)
        return this
    }

    interface RewardHintCallback {
        fun onConfirm(hint: Boolean)
        fun onCancel()
    }
}
