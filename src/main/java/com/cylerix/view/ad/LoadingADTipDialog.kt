/*
 * Shows one modal dialog before an ad, either a tip with OK and close buttons or a loading screen
 * of animated icons, and reports what happens through IADTipsCallback. show picks the path from
 * two config flags. Each showLoading or showAdTips call replaces the single dialog field, and
 * showLoadSuccess, isShowing and hide then act on that current dialog. The delayed flag records
 * which path the last show took and is exposed through delayedTime.
 */
package com.cylerix.view.ad

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.R
import com.cylerix.common.widget.LoadingButton
import com.cylerix.core.utils.ConfigMng
import com.syvitia.android.ad.AdUtils

import app.codes.ServiceCodes
import app.editor.log.DisplayUtil

class LoadingADTipDialog(var context: Context) {

    private var dialog: Dialog? = null
    /**
     * Used only by showLoading. The three-argument show sets it, and the two-argument show never
     * resets it, so the value carries over to later calls.
     */
    private var cancelable = true
    private var delayed: Boolean = false

    interface IADTipsCallback {
        fun onShowLoading()
        fun onLoadAd()
        fun onClickOk()
        fun onClickCancel()
    }

    /**
     * 1000 ms after the tip path and 0 after the loading path. It is also 0 before any show call.
     */
    val delayedTime: Long
        get() = if (delayed) 1000L else 0

    /**
     * 是否显示广告提示弹窗
     */
    fun isAdTipEnabled(isNeedPay: Boolean): Boolean {
        // Paid and free flows read separate keys. Both pass true as the default, so the tip is
        // shown unless the config turns it off.
        return if (isNeedPay) {
            ConfigMng.getInstance().getBoolean("key_is_show_ad_tips_pay", true)
        } else {
            ConfigMng.getInstance().getBoolean("key_is_show_ad_tips_free", true)
        }
    }

    /**
     * 显示loading提示
     */
    fun showLoading(callback: IADTipsCallback) {
        val mainView = LayoutInflater.from(context).inflate(R.layout.layout_loading_ad, null)
        // 100 dp in pixels. For example, at density 2.0 this is 200 px. Every slide in this dialog
        // uses this distance.
        val offSet = 100f * context.resources.displayMetrics.density
        val animation = TranslateAnimation(0f, 0f, 0f, offSet)
        animation.duration = 1600
        animation.interpolator = AnticipateOvershootInterpolator()
        mainView.findViewById<ImageView>(R.id.ivDownloadStatus1).startAnimation(animation)
        // The first icon plays once for 1600 ms and is hidden when it ends, leaving the looping
        // icons below.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                mainView.findViewById<ImageView>(R.id.ivDownloadStatus1).visibility = View.GONE
            }
        })
        // After 900 ms, icons 2 and 3 share one endlessly repeating linear slide, but only if the
        // dialog is showing at that moment.
        mainView.postDelayed({
            val isShowing = dialog?.isShowing
            if (isShowing!!) {
                val animation = TranslateAnimation(0f, 0f, 0f, offSet)
                animation.duration = 900
                animation.repeatCount = Animation.INFINITE
                animation.interpolator = LinearInterpolator()
                mainView.findViewById<ImageView>(R.id.ivDownloadStatus2)
                    .startAnimation(animation)
                mainView.findViewById<ImageView>(R.id.ivDownloadStatus3)
                    .startAnimation(animation)
            }
        }, 900)
        // The dialog is always built, but it is only shown when no ad is loaded yet. In that case
        // onShowLoading fires first.
        dialog = Dialog(context, R.style.AdDialogStyle).apply {
            setContentView(mainView)
            window!!.attributes.gravity = Gravity.CENTER
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
        }
        val adUtils = AdUtils.getInstance()
        if (!adUtils.isLoadedAd(ServiceCodes.getAlternateCode())) {
            callback.onShowLoading()
            dialog?.show()
        }
    }

    /**
     * 显示广告提示
     */
    fun showAdTips(isNeedPay: Boolean, callback: IADTipsCallback) {
        // The paid and free flows use different tip texts.
        val tips = if (isNeedPay)
            context.getString(R.string.index_txt_ads1)
        else
            context.getString(R.string.index_txt_ads)
        val mainView = LayoutInflater.from(context).inflate(R.layout.layout_loading_ad_tips, null)
        val tvMessage = mainView.findViewById<TextView>(R.id.tvTips)
        tvMessage.text = tips
        mainView.findViewById<ImageView>(R.id.ivClose)
            .apply {
                // Close dismisses the dialog before reporting the cancel.
                setOnClickListener {
                    dialog?.dismiss()
                    callback.onClickCancel()
                }
            }
        mainView.findViewById<LoadingButton>(R.id.tvOk)
            .apply {
                rippleColor = 0x33FFFFFF
                setTextColor(ContextCompat.getColor(this@LoadingADTipDialog.context, R.color.text_color_b1_selector))
                textSize = 16
                typeface = Typeface.SERIF
                cornerRadius = this@LoadingADTipDialog.context.resources.getDimension(R.dimen.bottom_radius_b1_b2)
                // Disabling the button blocks repeated taps. The dialog stays open with the
                // downloading text and the button's loading state, so that showLoadSuccess can
                // update it later.
                setOnClickListener {
                    this.isEnabled = false
                    tvMessage.text = this@LoadingADTipDialog.context.resources.getString(R.string.index_txt_downloading1)
                    startLoading()
                    callback.onClickOk()
                }
            }
        // The tip dialog is never cancelable, whatever the cancelable field holds, so the user
        // must choose close or OK.
        dialog = Dialog(context, R.style.AdDialogStyle).apply {
            setContentView(mainView)
            window!!.attributes.gravity = Gravity.CENTER
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        // The width is the screen width less DisplayUtil.dpToPx(45f). It is set on the window
        // attributes before show.
        var wlp = dialog?.window?.attributes
        wlp?.width = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(45f))
        wlp?.gravity = Gravity.CENTER
        dialog?.show()
    }

    fun show(isNeedPay: Boolean, cancelable: Boolean, listener: IADTipsCallback) {
        this.cancelable = cancelable
        // Delegates to the two-argument show after storing the flag.
        show(isNeedPay, listener)
    }

    /**
     * 显示广告提示
     */
    fun show(isNeedPay: Boolean, listener: IADTipsCallback) {
        // On the tip path, the ad load waits for the user's OK. On the loading path, onLoadAd
        // fires right after showLoading, so any onShowLoading call comes before it.
        if (isAdTipEnabled(isNeedPay)) {
            delayed = true
            showAdTips(isNeedPay, listener)
        } else {
            delayed = false
            showLoading(listener)
            listener.onLoadAd()
        }
    }

    fun showLoadSuccess() {
        // Each lookup is null-safe. Nothing happens if there is no dialog or the current layout
        // lacks the view.
        dialog?.window?.findViewById<TextView>(R.id.tvTips)
            ?.apply { text = this@LoadingADTipDialog.context.resources.getString(R.string.index_txt_success) }
        dialog?.window?.findViewById<LoadingButton>(R.id.tvOk)?.stopLoading()
    }


    fun isShowing(): Boolean {
        // Returns false when no dialog has been created yet.
        dialog?.run {
            if (isShowing) return true
        }
        return false
    }

    fun hide() {
        // The dialog field keeps the dismissed dialog, so isShowing returns false afterwards.
        dialog?.dismiss()
    }
}
