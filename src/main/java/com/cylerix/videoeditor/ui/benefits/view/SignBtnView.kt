/*
 * Shows a sign-in button whose look switches between three sign states taken from SignInfo.
 * bindSignInfo forwards signStatus to updateState, which sets the enabled state, label text, text
 * color and an optional leading play icon, and in states 1 and 2 starts a countdown over
 * millisUntilReset. The countdown is held in one field, so starting a new one, moving to state 0
 * or detaching from the window stops the previous timer. When a countdown finishes, the registered
 * OnCountDownFinishedListener is notified.
 */
package com.cylerix.videoeditor.ui.benefits.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.autosize.ScreenAdapter
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.benefit.bean.SignInfo
import com.cylerix.core.utils.DateTimeUtil
import com.syvitia.android.ad.common.CountDownTimer
import java.util.concurrent.TimeUnit

class SignBtnView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
        inflateLayout(context)
    }

    constructor(context: Context, attrSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrSet,
        defStyleAttr
    ) {
        inflateLayout(context)
    }

    fun inflateLayout(context: Context) {
        inflate(context, R.layout.view_benefit_sign_btn_layout, this)
    }

    /**
     * Holds the current timer; only cancelCountDown sets it back to null, so it stays non-null
     * after a timer finishes on its own.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Called from onFinish; when it is null, a finished countdown has no further effect.
     */
    var iCountDownFinished: OnCountDownFinishedListener? = null

    fun startCountDown(millisInFuture: Long, state: Int) {
        // Stops any earlier timer first so two timers never write to the same label or fire
        // onFinish twice.
        cancelCountDown()
        countDownTimer =
            object : CountDownTimer(millisInFuture, TimeUnit.SECONDS.toMillis(1)) {
                override fun onTick(millisRemaining: Long) {
                    // In state 1 the label keeps its double-reward text, so ticks write nothing
                    // and only onFinish matters; in state 2 each tick rewrites the label.
                    if (state == 1) return
                    // Formats whole seconds of millisRemaining. For example,
                    // 10000 ms total with 7000 ms remaining gives 7 seconds.
                    findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).text =
                        String.format(
                            context.getString(com.cylerix.R.string.gift_txt_back),
                            DateTimeUtil.formatDuration(
                                TimeUnit.MILLISECONDS.toSeconds(
                                    millisRemaining
                                ).toInt()
                            )
                        )
                }

                // Fires in both states 1 and 2 once the time runs out.
                override fun onFinish(millisFinished: Long) {
                    iCountDownFinished?.onCountDownFinished()
                }
            }
        countDownTimer?.start()
    }

    /**
     * Does nothing when no timer is held, so repeated calls have no further effect.
     */
    fun cancelCountDown() {
        countDownTimer?.let {
            it.stop()
            countDownTimer = null
        }
    }

    /**
     * Stops the timer so ticks do not keep rewriting the label of a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountDown()
    }

    fun bindSignInfo(signInfo: SignInfo) {
        updateState(signInfo.signStatus, signInfo)
    }

    /**
     * Handles states 0, 1 and 2; any other value leaves the view unchanged. When signInfo is null,
     * no countdown starts in states 1 and 2.
     */
    fun updateState(state: Int, signInfo: SignInfo?) {
        when (state) {
            0 -> {
                // State 0 enables the button, cancels any countdown and clears compound drawables,
                // which removes a play icon left by state 1.
                cancelCountDown()
                isEnabled = true
                findViewById<ImageView>(R.id.iv_benefit_sign_btn_bg).isEnabled = true
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).text =
                    context.getText(com.cylerix.R.string.gift_txt_signin)
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).setTextColor(
                    context.resources.getColor(
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
            }
            1 -> {
                // State 1 keeps the button enabled and puts a play icon at the start of the label.
                isEnabled = true
                findViewById<ImageView>(R.id.iv_benefit_sign_btn_bg).isEnabled = true
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).text =
                    context.getText(com.cylerix.R.string.gift_txt_double)
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).setTextColor(
                    context.resources.getColor(R.color.white)
                )
                val playIcon =
                    AppCompatResources.getDrawable(context, R.drawable.svg_sign_btn_play_icon)
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint)
                    .setCompoundDrawablesWithIntrinsicBounds(playIcon, null, null, null)
                // The icon is first set at its intrinsic bounds and then passed to
                // scaleCompoundDrawables with the ScreenAdapter's current scale.
                var screenAdapter = ScreenAdapter
                screenAdapter.scaleCompoundDrawables(
                    findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint),
                    screenAdapter.getScale()
                )
                // The countdown runs here only for its onFinish, because onTick returns early for
                // state 1.
                signInfo?.also {
                    startCountDown(it.millisUntilReset, state)
                }
            }
            2 -> {
                // State 2 disables both the view and its background image and dims the label with
                // white30.
                isEnabled = false
                findViewById<ImageView>(R.id.iv_benefit_sign_btn_bg).isEnabled = false
                // This raw format string stays as the label until a tick replaces it with the
                // formatted remaining time.
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).text =
                    context.getText(com.cylerix.R.string.gift_txt_back)
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).setTextColor(
                    context.resources.getColor(R.color.white30)
                )
                findViewById<TextView>(R.id.tv_benefit_sign_btn_text_hint).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
                signInfo?.also {
                    startCountDown(it.millisUntilReset, state)
                }
            }
        }
    }

    /**
     * Implemented by the owner to react when a countdown started by startCountDown ends.
     */
    interface OnCountDownFinishedListener {
        fun onCountDownFinished()
    }
}
