/*
 * Shows a full-screen reward dialog with an award amount and one or two buttons, and reports the
 * tapped button through a listener. Callers get an instance from create(), which calls show() so
 * that onCreate has set the content view, and then call bindAward() to fill in the amount and pick
 * either the confirm-only layout or the double-or-play layout. Every button handler calls the
 * listener first and then dismisses, and dismiss() drops the listener, so the dialog stops
 * reporting once it is closed.
 */
package app.dialog.benefit

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.dialog2.AppDialog
import app.log.ViewIds
import com.cylerix.android.videoeditor.R

/**
 * 恭喜获得弹窗
 */
class CongratsDialog(context: Context) :
        AppDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    companion object {
        /**
         * Window attributes are applied after show(). They set full width and height, center the
         * dialog and clear the decor padding, so the layout fills the screen.
         */
        fun create(context: Context): CongratsDialog {
            val dialog = CongratsDialog(context)
            dialog.show()
            val window: Window? = dialog.window
            window?.run {
                val params = attributes
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                params?.height = ViewGroup.LayoutParams.MATCH_PARENT
                this.setGravity(Gravity.CENTER)
                this.decorView?.setPadding(0, 0, 0, 0)
                this.attributes = params
            }
            return dialog
        }
    }

    /**
     * Null until a caller assigns it. It is cleared again on dismiss, so every callback goes
     * through a safe call.
     */
    var listener: CongratsDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_benefit_congrats_layout)

        // The down button starts as a confirm button. bindAward() replaces its listener with the
        // play action when doubling is allowed.
        findViewById<ImageView>(ViewIds.iv_benefit_congrate_down_btn).setOnClickListener(confirmClickListener)
    }

    override fun dismiss() {
        // Clearing the listener after closing means the dialog no longer holds the caller's
        // listener.
        super.dismiss()
        listener = null
    }

    /**
     * Each handler calls the listener before dismiss(), because dismiss() sets listener to null.
     */
    private val doubleClickListener = View.OnClickListener {
        listener?.onDouble()
        dismiss()
    }

    private val playClickListener = View.OnClickListener {
        listener?.onPlay()
        dismiss()
    }

    private val confirmClickListener = View.OnClickListener {
        listener?.onConfirm()
        dismiss()
    }

    /**
     * Must run after onCreate, which create() ensures through show(), because findViewById needs
     * the content view. Example: award 50 with canDouble false shows "+ 50", makes the up button
     * confirm, and hides the play icon and the down-button group.
     */
    fun bindAward(award: Int, canDouble: Boolean) {
        findViewById<TextView>(ViewIds.tv_benefit_congats_dlg_award_value).text = "+ $award"
        // When doubling is allowed, the up button doubles, the down button plays, and the play
        // icon and down-button group are shown.
        if (canDouble) {
            findViewById<ImageView>(ViewIds.iv_benefit_congrate_up_btn).setOnClickListener(doubleClickListener)
            findViewById<ImageView>(ViewIds.iv_benefit_congrate_down_btn).setOnClickListener(playClickListener)
            findViewById<ImageView>(ViewIds.iv_benefit_congrate_play_icon).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.iv_benefit_congrate_up_text_hint).text =
                    context.resources.getString(com.cylerix.R.string.gift_txt_double)
            findViewById<Group>(ViewIds.gp_benefit_down_btn).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.iv_benefit_congrate_up_btn).setOnClickListener(confirmClickListener)
            findViewById<ImageView>(ViewIds.iv_benefit_congrate_play_icon).visibility = View.GONE
            findViewById<TextView>(ViewIds.iv_benefit_congrate_up_text_hint).text =
                    context.resources.getString(R.string.index_btn_confirm)
            findViewById<Group>(ViewIds.gp_benefit_down_btn).visibility = View.GONE
        }
    }

    interface CongratsDialogListener {
        fun onConfirm()
        fun onPlay()
        fun onDouble()
    }
}
