/*
 * Shows ads around a loading step: the companion shows or loads native ads into a container, and
 * each instance runs a reward ad behind a shared LoadingADTipDialog. show() checks isNeedShowAd,
 * then opens the tip dialog, whose callbacks call loadAd. loadAd checks the activity and network,
 * polls every 100 ms until the ad SDK is initialised, and then loads a reward ad. If that load or
 * its init fails, it falls back to loadInterstitialAd2. Results go back through IADCallback, and
 * isShowLoadingDialog records whether the dialog reached its loading state.
 */
package com.cylerix.view.ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.codes.ServiceCodes
import app.permission.ToastUtil
import app.media.DialogToastUtils
import app.editor.log.UiLogger
import com.cylerix.R
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.Contrl
import com.syvitia.android.ad.IGGAds
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.syvitia.android.ad.view.AdNative
import com.syvitia.android.ad.view.AdSelfRewarded
import com.syvitia.android.ad.view.nativetemplates.TemplateView

class LoadingADHelper(var context: Activity?, var rewardView: View?) {

    companion object {
        fun newInstance(activity: Activity?, view: View?): LoadingADHelper = LoadingADHelper(activity, view)

        /**
         * 广告
         *
         * @param activity
         */
        fun showNativeAD(activity: Activity, view: ViewGroup, style: Int, listener: SimpleGoogleAdmob) {
            // Always asks for type 2, the large ad in the type rule below.
            showNativeAD(activity, view, 2, style, listener)
        }

        /**
         * The same as the overload above, but it can skip the VIP check. A four-argument call
         * resolves to the overload above, because Kotlin prefers the one that needs no default.
         */
        fun showNativeAD(activity: Activity, view: ViewGroup, style: Int, listener: SimpleGoogleAdmob, ignoreVipCheck: Boolean = false) {
            showNativeAD(activity, view, 2, style, listener, ignoreVipCheck)
        }

        /**
         * type : 1 为android 小广告，2为 大广告
         */
        fun showNativeAD(activity: Activity, view: ViewGroup, type: Int, style: Int, listener: SimpleGoogleAdmob, ignoreVipCheck: Boolean = false) {
            // A destroyed activity gets no ad and no listener call.
            if (activity.isDestroyed) {
                return
            }
            if (!ignoreVipCheck) {
                // An active VIP account suppresses native ads unless ignoreVipCheck is set.
                if (CoreService.getInstance().accountModule.isVipActive(false)) return
            }
            // Type 1 uses the tertiary code and any other type uses the secondary code; for
            // example, type 2 gives getSecondaryCode().
            var adCode: Int = ServiceCodes.getSecondaryCode()
            if (type == 1) {
                adCode = ServiceCodes.getTertiaryCode()
            }
            // If an ad is already loaded, it is shown at once and the next load starts with no
            // listener. Otherwise only a load starts, with the caller's listener, and nothing is
            // shown on this call.
            if (AdUtils.getInstance().isLoadedAd(adCode)) {
                AdUtils.getInstance().showNativeAdCustomLayout(view, adCode, type, style, R.layout.view_native_self_cus, 0, "123456", null, object : AdNative.ICallback {
                    override fun onPreSetNativeAd(templateView: TemplateView?, unifiedNativeAd: UnifiedNativeAd?) {}
                })
                AdUtils.getInstance().loadNativeAd(activity, adCode, type, null, null)
            } else {
                AdUtils.getInstance().loadNativeAd(activity, adCode, type, null, listener)
            }
        }

        fun isShowNativeAd(context: Context?) = if (context == null) {
            false
        } else {
            Contrl.getAdUnitConfig(context, ServiceCodes.getSecondaryCode()) != null
        }

        /**
         * Like isShowNativeAd but for the tertiary code: a null context gives false, and otherwise
         * any ad unit config for the code gives true.
         */
        fun isShowNativeAdSmall(context: Context?) = if (context == null) {
            false
        } else {
            Contrl.getAdUnitConfig(context, ServiceCodes.getTertiaryCode()) != null
        }
    }

    /**
     * Set to true by the dialog's onShowLoading. The delayed show after a load succeeds also runs
     * when this is false.
     */
    var isShowLoadingDialog = false
    var mLoadingADTipDialog: LoadingADTipDialog? = null
    /**
     * Builds the dialog lazily on the first call and caches it. With a null context it returns
     * null, so every dialog call through it is skipped.
     */
    fun getOrCreateTipDialog(): LoadingADTipDialog? = (mLoadingADTipDialog ?: context?.let {
        LoadingADTipDialog(it).apply { mLoadingADTipDialog = this }
    })

    /**
     * onPlayClose(false) is used for cancel, unavailable ads and interstitials, and
     * onPlayClose(isRewarded) is used after a reward ad closes.
     */
    interface IADCallback {
        fun onPlayClose(isRewarded: Boolean)
        fun loadAdFail()
        fun onRewardAdClose()
        fun onInterstitialAdClose()
    }

    /**
     * Before the SDK is initialised this returns true, so the flow goes on and loadAd waits for
     * init. After that it needs a config for either the reward (alternate) or interstitial
     * (primary) code.
     */
    fun isNeedShowAd(): Boolean {
        if (!IGGAds.getIGGAds().isInited) {
            return true
        } else {
            return Contrl.getAdUnitConfig(context, ServiceCodes.getAlternateCode()) != null ||
                Contrl.getAdUnitConfig(context, ServiceCodes.getPrimaryCode()) != null
        }
    }

    fun preLoadAd() {
        loadAd(null)
    }

    /**
     * @param isPaid 是否是付费情况下展示的
     */
    fun show(isPaid: Boolean, isLastAdShowFail: Boolean, callback: IADCallback?) {
        // With no ad unit configured, the caller gets an unrewarded close right away and no dialog
        // appears.
        if (!isNeedShowAd()) {
            callback?.onPlayClose(false)
            return
        }

        // OK and Cancel both save the tip as dismissed for the paid or free case. OK then loads,
        // and Cancel reports an unrewarded close.
        getOrCreateTipDialog()?.show(isPaid, isLastAdShowFail, object : LoadingADTipDialog.IADTipsCallback {
            override fun onLoadAd() {
                loadAd(callback)
            }

            override fun onShowLoading() {
                isShowLoadingDialog = true
            }

            override fun onClickOk() {
                setAdTipDismissed(isPaid)
                loadAd(callback)
            }

            override fun onClickCancel() {
                setAdTipDismissed(isPaid)
                callback?.onPlayClose(false)
            }
        })
    }

    /**
     * The same flow as the overload above, except that no isLastAdShowFail is passed to the
     * dialog.
     */
    fun show(isPaid: Boolean, callback: IADCallback?) {
        if (!isNeedShowAd()) {
            callback?.onPlayClose(false)
            return
        }

        getOrCreateTipDialog()?.show(isPaid, object : LoadingADTipDialog.IADTipsCallback {
            override fun onLoadAd() {
                loadAd(callback)
            }

            override fun onShowLoading() {
                isShowLoadingDialog = true
            }

            override fun onClickOk() {
                setAdTipDismissed(isPaid)
                loadAd(callback)
            }

            override fun onClickCancel() {
                setAdTipDismissed(isPaid)
                callback?.onPlayClose(false)
            }
        })
    }

    fun loadInterstitialAd2(callback: IADCallback?) {
        UiLogger.logLink("LoadingADHelper loadAdFail 1")
        // The fallback uses the primary code with the same callback as the failed reward load.
        AdUtils.getInstance().loadInterstitialAd(context, ServiceCodes.getPrimaryCode(), object : SimpleGoogleAdmob() {
            override fun close(rewardSource: Int, medationSrc: Int) {
                super.close(rewardSource, medationSrc)
                rewardView?.visibility = View.GONE
                // Reports only the interstitial close, because onPlayClose(false) was already sent
                // just before the ad was shown.
                callback?.onInterstitialAdClose()
            }


            override fun loadAdSuccess(rewardSource: Int, medationSrc: Int) {
                super.loadAdSuccess(rewardSource, medationSrc)
                // With a null callback, as in preLoadAd, the ad stays loaded and is not shown.
                if (callback == null) return
                DialogToastUtils.dismissProgress()
                getOrCreateTipDialog()?.showLoadSuccess()
                getOrCreateTipDialog()?.delayedTime?.let {
                    rewardView?.postDelayed({
                        // The ad is shown only if the dialog is still open or never entered its
                        // loading state. A dialog closed after loading began suppresses the ad.
                        if (getOrCreateTipDialog()?.isShowing()!! || !isShowLoadingDialog) {
                            getOrCreateTipDialog()?.hide()
                            // An interstitial never grants a reward, so the caller hears false
                            // before it appears.
                            callback.onPlayClose(false)
                            AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456")
                        }
                    }, it)
                }
            }
            override fun loadAdFail(rewardSource: Int, medationSrc: Int, errCode: Int) {
                super.loadAdFail(rewardSource, medationSrc, errCode)
                UiLogger.logLink("LoadingADHelper loadAdFail 2")
                getOrCreateTipDialog()?.hide()
                //无网络
                callback?.let {
                    // With network type 0, a no-network toast replaces loadAdFail.
                    if (CoreUtils.getNetworkType(context) == 0) {
                        ToastUtil.showResId(R.string.index_txt_tips18)
                    } else {
                        it.loadAdFail()
                    }
                }
            }
            override fun initAdFail(rewardSource: Int, medationSrc: Int, errCode: Int) {
                super.initAdFail(rewardSource, medationSrc, errCode)
                UiLogger.logLink("LoadingADHelper loadAdFail 4")
                getOrCreateTipDialog()?.hide()
                // Only error code -10002 reports an unrewarded close, and other init failures just
                // hide the dialog with no callback.
                if (errCode == -10002) {
                    callback?.onPlayClose(false)
                }
            }
        })
    }

    fun loadAd(callback: IADCallback?) {
        var ctx = context
        // A missing, destroyed or finishing activity hides the dialog and ends with no callback.
        if (ctx == null || ctx.isDestroyed || ctx.isFinishing) {
            getOrCreateTipDialog()?.hide()
            return
        }
        // Offline, it shows a toast and hides the dialog, with no callback.
        if (CoreUtils.getNetworkType(ctx) == 0) {
            ToastUtil.showResId(R.string.index_txt_tips18)
            getOrCreateTipDialog()?.hide()
            return
        }

        if (!isNeedShowAd()) {
            callback?.onPlayClose(false)
            return
        }
        val iggAds = IGGAds.getIGGAds()
        if (!iggAds.isInited) {
            // Calls itself again every 100 ms on the decor view until the SDK is initialised,
            // while the activity is alive.
            ctx.window?.decorView?.postDelayed({
                if (context != null && context?.isDestroyed == false && context?.isFinishing == false) {
                    loadAd(callback)
                }
            }, 100)
            return
        }
        // Reward ads use the alternate code.
        AdUtils.getInstance().loadRewardAd(ctx, ServiceCodes.getAlternateCode(), object : SimpleGoogleAdmob() {
            // This hides the dialog and reward view only, and the result reaches the caller
            // through closeRewarded.
            override fun close(rewardSource: Int, medationSrc: Int) {
                super.close(rewardSource, medationSrc)
                UiLogger.logLink("loadRewardAd close")
                DialogToastUtils.dismissProgress()
                getOrCreateTipDialog()?.hide()
                rewardView?.visibility = View.GONE
            }

            override fun closeRewarded(rewarded: AdSelfRewarded?, isRewarded: Boolean) {
                super.closeRewarded(rewarded, isRewarded)
                DialogToastUtils.dismissProgress()
                rewardView?.visibility = View.GONE
                // Marks the rewarded ad as played before closing it.
                rewarded?.setPlay(true)
                rewarded?.close()
                UiLogger.logLink("loadRewardAd closeRewarded 1")
                // onPlayClose carries the reward flag and is called before onRewardAdClose.
                callback?.onPlayClose(isRewarded)
                callback?.onRewardAdClose()
            }

            override fun loadAdFail(rewardSource: Int, medationSrc: Int, errCode: Int) {
                super.loadAdFail(rewardSource, medationSrc, errCode)
                // A failed reward load falls back to an interstitial with the same callback.
                loadInterstitialAd2(callback)
            }
            override fun initAdFail(rewardSource: Int, medationSrc: Int, errCode: Int) {
                super.initAdFail(rewardSource, medationSrc, errCode)
                UiLogger.logLink("initAdFail unitid:" + medationSrc + " errorCode:" +errCode)
                loadInterstitialAd2(callback)
            }
            override fun loadAdSuccess(rewardSource: Int, medationSrc: Int) {
                super.loadAdSuccess(rewardSource, medationSrc)
                UiLogger.logLink("loadRewardAd loadAdSuccess $medationSrc")
                DialogToastUtils.dismissProgress()
                // Shows the ad only when a reward view and a callback exist and rewardSource is 4,
                // so a preload with a null callback only caches it.
                if (rewardView != null && callback != null && rewardSource == 4) {
                    getOrCreateTipDialog()?.showLoadSuccess()
                    getOrCreateTipDialog()?.delayedTime?.let {
                        rewardView?.postDelayed({
                            if (getOrCreateTipDialog()?.isShowing()!! || !isShowLoadingDialog) {
                                getOrCreateTipDialog()?.hide()
                                // rewardView must be a ViewGroup here or the cast throws.
                                AdUtils.getInstance().showRewardAd(context, rewardView as ViewGroup?, ServiceCodes.getAlternateCode(), "123456")
                                context?.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
                            }
                        }, it)
                    }
                }
            }
        })
    }

    fun setAdTipDismissed(isPaid: Boolean) {
        if (isPaid) {
            // Paid and free cases use separate keys, so dismissing one leaves the other's flag as
            // it was, and apply() then saves the change.
            ConfigMng.getInstance().putBoolean2("key_is_show_ad_tips_pay", false)
        } else {
            ConfigMng.getInstance().putBoolean2("key_is_show_ad_tips_free", false)
        }
        ConfigMng.getInstance().apply()
    }
}
