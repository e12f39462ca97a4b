/*
 * Drives a subscription purchase screen that shows product tiles in a two-column grid, a looping
 * background video, a discount countdown and a retention dialog on back press. The presenter from
 * createPresenter loads user wealth, products and config, and calls showPayItems, onWealthLoaded
 * and onPayResult back on this activity. The separate PurchaseManager held in presenter4 tracks
 * the item list, the selection and the pay source, runs purchases and restores, and reports
 * through payDialogCallback. Start-up runs initViews, then initData, then initVideo. Two Handlers
 * share the main thread: one for the three-second loading timeout and one for the one-second
 * countdown tick, and onDestroy clears both.
 */
package com.cylerix.videoeditor.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.common.pay.model.PaySubBannerItem
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.pay.adapter.PayItemTwoAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemTwoAdapter
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import kotlinx.android.synthetic.main.activity_pay_3.*
import java.text.NumberFormat
import java.util.Arrays
import java.util.Random
import app.pay.contract.PayContract
import app.dialog.PayDialog
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.share.SafeParser
import app.editor.log.DateUtils
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import app.pay.presenter.PayPresenter
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

/**
 * 付费 - VIP
 */
class PayVip3Activity : BaseActivity<PayContract>(), PayContract.PayView {
    /**
     * Entry points for launching this screen; startWithSource stores the source under the key that
     * initData reads back, and start leaves it unset, so initData falls back to source 1.
     */
    companion object {
        private const val PAY_SOURCE_KEY = "key_pay_source"
        private const val PAY_SOURCES_KEY = "key_pay_sources"
        private const val TAG = "PayVipTwoActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, PayVip3Activity::class.java))
        }

        fun startWithSource(context: Context, source: Int) {
            val intent = Intent(context, PayVip3Activity::class.java)
            intent.putExtra(getPaySourceKey(), source)
            context.startActivity(intent)
        }

        fun getPaySourceKey(): String {
            return PAY_SOURCE_KEY
        }
    }

    /**
     * Countdown state shown by updateCountdown; showDiscountCountdown sets it and each tick counts
     * it down by one second.
     */
    private var secondsLeft: Int = 0
    private var daysLeft: Int = 0
    private var hoursLeft: Int = 0
    private var minutesLeft: Int = 0
    /**
     * Re-posted by updateCountdown itself, so after the first call the countdown ticks until
     * onDestroy clears countdownHandler.
     */
    var countdownRunnable: Runnable = object : Runnable {
        override fun run() {
            updateCountdown()
        }
    }
    override fun createPresenter(): PayContract {
        return PayPresenter(this)
    }

    /**
     * Delay in milliseconds before loadingTimeoutRunnable reveals the product grid, whether or not
     * products have arrived.
     */
    val loadingTimeoutMillis = 3000L

    private var payItemAdapter: PayItemTwoAdapter? = null
    private var presenter4: PurchaseManager? = null
    private val handler = Handler()
    /**
     * Posted in initData; showPayItems does not cancel it, so unless onError or onDestroy runs
     * first it still fires after three seconds.
     */
    private val loadingTimeoutRunnable: Runnable = object : Runnable {
        override fun run() {
            showCommonList() // 显示原先的商品列表
        }
    }
    /**
     * This class sets the grid's visibility only here, so the product tiles appear either when the
     * loading timeout fires or when the purchase manager reports onError.
     */
    private fun showCommonList() {
        showLoading(false)
        mRvCommonList.visibility = View.VISIBLE
        handler.removeCallbacks(loadingTimeoutRunnable) // 确保移除超时检查
    }

    /**
     * Presenter callback with the product list: adjusts prices, picks the default selection,
     * starts the discount countdown and hands sorted SKU ids to the purchase manager.
     */
    override fun showPayItems(payItemInfos: List<PayItemInfo>) {
        showLoading(false)
        val configService = ConfigService.getInstance()
        // Remote switch that picks the default plan: 1 selects the monthly item, and any other
        // value selects the twelve-month item.
        val month = configService.getToolsModule().getFunctionSwitchValue("default_pay_month")

        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 2
        var maxPromotionom = 0
        var beforePrice: String? = null

        // The first pass finds the original price of a non-promoted monthly item and the longest
        // remaining promotion time in seconds.
        for (payItemInfo in payItemInfos) {
            // 处理折扣
            payItemInfo.googleCurrency = payItemInfo.currency
            // A monthly item without a promotion supplies the reference price, taking beforePrice
            // when set and afterPrice otherwise; if several qualify, the last one wins.
            if (payItemInfo.promotionEndTime <= 0
                && payItemInfo.monthType == 1
            ) {
                beforePrice = if (TextUtils.isEmpty(payItemInfo.beforePrice)) {
                    payItemInfo.afterPrice
                } else {
                    payItemInfo.beforePrice
                }
            }

            // The comparison always subtracts serverTime, while the stored value uses device time
            // when serverTime is not positive.
            if (payItemInfo.promotionEndTime > 0
                && payItemInfo.promotionEndTime - payItemInfo.serverTime > maxPromotionom
            ) {
                maxPromotionom = if (payItemInfo.serverTime > 0) {
                    payItemInfo.promotionEndTime - payItemInfo.serverTime
                } else {
                    (payItemInfo.promotionEndTime - System.currentTimeMillis() / 1000).toInt()
                }
            }
        }
        // The second pass rewrites each non-promoted six- or twelve-month item to a per-month
        // price, with the monthly price as its struck-through price.
        var pirce = 0F
        var isEuroTip = false
        for (payItemInfo in payItemInfos) {
            if (payItemInfo.promotionEndTime <= 0
                && (payItemInfo.monthType == 12 || payItemInfo.monthType == 6)
            ) {
                payItemInfo.beforePrice = beforePrice
                // A comma after the first character is read as a decimal separator and turned into
                // a dot so SafeParser.toFloat can parse it; isEuroTip then stays true for the rest
                // of the loop.
                if (payItemInfo.afterPrice.indexOf(",", 0, false) > 0) {
                    payItemInfo.afterPrice = payItemInfo.afterPrice.replace(",", ".")
                    isEuroTip = true
                }
                // Worked example: an afterPrice of "119.88" on a twelve-month item gives 9.99, and
                // the formatter keeps at most two fraction digits.
                pirce = if (payItemInfo.monthType == 12) {
                    SafeParser.toFloat(payItemInfo.afterPrice) / 12
                } else if (payItemInfo.monthType == 6) {
                    SafeParser.toFloat(payItemInfo.afterPrice) / 6
                } else {
                    0F
                }
                // NumberFormat follows the default locale and may print a comma, so the comma is
                // replaced to keep dots in the shown price.
                if (isEuroTip) {
                    val tipPrice = nf.format(pirce)
                    payItemInfo.afterPrice = tipPrice.replace(",", ".")
                } else {
                    payItemInfo.afterPrice = nf.format(pirce)
                }

            }
        }
        // The purchase manager takes the adjusted list; the selection, adapter refresh and itemIds
        // sizing below all read from the manager's items.
        presenter4?.setPayItems(payItemInfos)

        // Counts loop steps up to and including the matched item, so with a match it ends on that
        // item's index in payItemInfos.
        var selectPos = -1
        for (payItemInfo in payItemInfos) {
            selectPos += 1
            if (month == 1) {
                if (payItemInfo.monthType == 1) {
                    if (payItemInfo.promotionBeginTime <= 0) { // 没有promotion则 选中
                        updateTrialButton(payItemInfo)
                        presenter4?.setSelectedItem(payItemInfo)
                        break
                    }
                }
            } else {
                if (payItemInfo.monthType == 12) {
                    if (payItemInfo.promotionBeginTime <= 0) { // 没有promotion则 选中
                        updateTrialButton(payItemInfo)
                        presenter4?.setSelectedItem(payItemInfo)
                        break
                    }
                }
            }
        }
        // The countdown appears only when at least one item has promotion time left.
        if (maxPromotionom > 0) {
            showDiscountCountdown(maxPromotionom)
        }
        presenter4?.setSelectedPosition(selectPos)
        payItemAdapter?.setSelectedPosition(selectPos)
        payItemAdapter?.notifyDataSetChanged()
        // Slots for every product id plus two fixed ids, filled in list order and then sorted
        // before being passed on.
        val itemIds: Array<String?> = arrayOfNulls(
            presenter4?.payItems!!
                .size + 2
        )
        var i = 0
        for (payItemInfo in payItemInfos) {
            itemIds[i] = payItemInfo.itemId
            i += 1
        }
        // The two fixed ids take the last two slots, after the product ids.
        itemIds[presenter4?.payItems!!.size] = "ve.1week"
        itemIds[presenter4?.payItems!!.size + 1] = "ve.halfyear"
        // Sorting uses natural String order, so the sequence sent to setSubSkus is independent of
        // the server's order.
        Arrays.sort(itemIds)
        presenter4?.setSubSkus(itemIds)
        // Runs after setSubSkus, so it works with the SKU list just set.
        presenter4?.consumeSubs()
    }

    override fun onWealthLoaded() {}

    /**
     * Forwards the presenter's verify result, with its source, to the purchase manager.
     */
    override fun onPayResult(code: Int, source: Int) {
        presenter4?.onVerifyResult(code, source)
    }

    private var countdownHandler: Handler = Handler()
    /**
     * Shows the current values first and then decrements, so the first tick displays the starting
     * time unchanged.
     */
    private fun updateCountdown() {
        ftDay.text = formatTimeUnit(daysLeft)
        ftHour.text = formatTimeUnit(hoursLeft)
        ftMin.text = formatTimeUnit(minutesLeft)
        ftSec.text = formatTimeUnit(secondsLeft)

        // The borrow chain: seconds below zero wrap to 59 and take a minute, minutes to 59 and
        // take an hour, hours to 23 and take a day.
        secondsLeft--
        if (secondsLeft < 0) {
            secondsLeft = 60 - 1
            minutesLeft--
            if (minutesLeft < 0) {
                minutesLeft = 60 - 1
                hoursLeft--
                if (hoursLeft < 0) {
                    hoursLeft = 24 - 1
                    daysLeft--

                }
            }
        }
        // Reschedules itself one second later; the only removal is in onDestroy.
        countdownHandler.postDelayed(countdownRunnable, 1000)
    }


    /**
     * Decides whether back press shows the retention dialog; it allows at most one dialog per
     * calendar date by storing today's date when it returns true.
     */
    private fun shouldShowRetentionPopup(): Boolean {
        val returnTimeString =
            ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")
        return if (presenter4 != null && presenter4!!.paySource == 2) {
            val configService = ConfigService.getInstance()
            val i = configService.getToolsModule().getFunctionSwitchValue("subscription_retention")
            // Percentage gate for source 2: nextInt(101) yields 0 to 100, so a switch value of 30
            // passes for 31 of 101 outcomes.
            if (Random().nextInt(101) <= i) {
                // 当前日期与上次弹出日期不同
                if (returnTimeString != DateUtils.getCurrentDate()) {
                    ConfigMng.getInstance().putString2(
                        "key_subscription_retention_pop_up_time",
                        DateUtils.getCurrentDate()
                    )
                    ConfigMng.getInstance().commit()
                    return true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            // Other sources skip the random gate and only check the once-per-day date.
            if (returnTimeString != DateUtils.getCurrentDate()) {
                ConfigMng.getInstance().putString2(
                    "key_subscription_retention_pop_up_time",
                    DateUtils.getCurrentDate()
                )
                ConfigMng.getInstance().commit()
                return true
            } else {
                false
            }
        }
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private fun formatTimeUnit(timeUnit: Int): String? {
        return if (timeUnit >= 10) timeUnit.toString() else "0$timeUnit"
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    /**
     * Set-up order matters: initViews creates presenter4 and the adapter, which initData and later
     * callbacks rely on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_pay_3)
        initViews()
        initData()
        initVideo()
    }


    override fun onResume() {
        super.onResume()
        resumeVideo()
    }

    override fun onPause() {
        super.onPause()
        onVideoPause()
    }


    /**
     * Clears both handlers so no loading-timeout or countdown runnable runs after destroy; any
     * exception from endConnection is swallowed so video release still runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null) // 移除所有的回调
        countdownHandler.removeCallbacksAndMessages(null)
        try {
            presenter4?.endConnection()
        } catch (e: Exception) {
        }
        releaseVideo()
    }

    /**
     * With a selected item and a passing retention check, the dialog opens instead of closing; its
     * onClose finishes the activity and its onPay starts a purchase.
     */
    override fun onBackPressed() {
        if (presenter4?.selectedItem != null) {
            if (shouldShowRetentionPopup()) {
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                // Result source 30 marks purchases begun from the retention dialog, whereas payGo
                // uses -1.
                presenter4?.setPayResultSource(30)

                val payDialog = PayDialog.show(this, presenter4?.selectedItem)
                payDialog.setListener(dialogListener)
                payDialog.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Description: 初始化所有控件
     */
    private fun initViews() {
        setupToolbar(toolbar, true)

        // The purchase manager is created here; every later use goes through the nullable
        // presenter4.
        presenter4 = PurchaseManager()
        presenter4?.setDataListener(payDialogCallback)

        val gridLayoutManager = GridLayoutManager(this, 2)
        mRvCommonList.layoutManager = gridLayoutManager

        // 普通商品
        presenter4?.resetPayItems()

        // The adapter is built on the manager's own item list, which it shows once showPayItems
        // calls notifyDataSetChanged.
        payItemAdapter = PayItemTwoAdapter(this, presenter4?.payItems!!)
        payItemAdapter?.setAdapterCallback(itemClickListener)
        // Two columns share the screen width minus 60 dp; with 60 dp at 180 px, a 1080 px screen
        // gives (1080 - 180) / 2 = 450 px per tile.
        val itemWidth: Int =
            (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(
                60f,
            )) / 2
        payItemAdapter?.setItemSize(itemWidth, DisplayUtil.dpToPx(120f))

        mRvCommonList.adapter = payItemAdapter


        val scaleAnimation: Animation = AnimationUtils.loadAnimation(
            this,
            com.cylerix.android.videoeditor.R.anim.scale_vip_btn
        )

        tvPayGo.startAnimation(scaleAnimation)

        // Banner items are fetched and an adapter is built, but the adapter is not kept or
        // attached to a view here.
        val bannerItems: ArrayList<PaySubBannerItem> = getPresenter().getBannerItems()
        PaySubBannerItemTwoAdapter(this, bannerItems)
    }

    private fun initData() {
        // Pay source defaults to 1 when the intent has none; the sources list and TAG go to the
        // manager with this activity.
        presenter4?.init(
            intent.getIntExtra(PAY_SOURCE_KEY, 1),
            intent.getIntegerArrayListExtra(PAY_SOURCES_KEY),
            TAG, this
        )
        getPresenter().loadUserWealth()
        getPresenter().loadPayItems()

        // One second after start-up, the manager shows its grace dialog and runs its in-app check.
        tvPayGo.postDelayed(object : Runnable {
            override fun run() {
                presenter4?.showGraceDialog()
                presenter4?.checkInappInApp()
            }
        }, 1000)
        // The loading indicator and its three-second timeout start together; showCommonList ends
        // both.
        showLoading()
        handler.postDelayed(loadingTimeoutRunnable, loadingTimeoutMillis)
    }

    /**
     * Actions from the retention dialog: pay starts a purchase of the given item, and close leaves
     * the screen.
     */
    private val dialogListener: PayDialog.PayListener =
        object : PayDialog.PayListener {
            override fun onPay(payItemInfo: PayItemInfo?) {
                startPay(payItemInfo)
            }

            override fun onClose() {
                finish()
            }
        }

    /**
     * A tile tap updates the button text and makes that item the manager's selection, which payGo
     * then buys.
     */
    private val itemClickListener: PayItemTwoAdapter.PayItemTwoSelectListener =
        object : PayItemTwoAdapter.PayItemTwoSelectListener {
            override fun onItemSelected(position: Int, payItemInfo: PayItemInfo) {
                updateTrialButton(payItemInfo)
                presenter4?.setSelectedItem(payItemInfo)
            }
        }

    /**
     * Plays a bundled raw video on a silent loop with touch and fullscreen off, and keeps the
     * cover image until playback reports a first frame.
     */
    private fun initVideo() {
        videoPlayer.hideControlView()
        videoPlayer.ivCover.visibility = View.VISIBLE
        val url = RawResourceDataSource.buildRawResourceUri(R.raw.vip_mb).toString()
        GSYVideoOptionBuilder().setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setNeedShowWifiTip(false)
            .setUrl(url)
            .setCacheWithPlay(true)
            .setLooping(true)
            .setOnTouchIntercept(false)
            .setGSYVideoProgressListener(object : GSYVideoProgressListener {
                override fun onProgress(
                    firstFrameTime: Int,
                    videoWidth: Int,
                    videoHeight: Int,
                    videoRatio: Int
                ) {
                    // Hides the cover once a positive first-frame time is reported; the visibility
                    // check avoids setting it again on later progress calls.
                    if (firstFrameTime > 0) {
                        if (videoPlayer.ivCover.visibility == View.VISIBLE) {
                            videoPlayer.ivCover.visibility = View.GONE
                        }
                    }
                }
            })
            .setVideoAllCallBack(VideoAllCallback())
            .build(videoPlayer)


        videoPlayer.startPlayLogic()
    }

    /**
     * The button shows the trial-days text when the item has a trial, and the plain continue text
     * otherwise.
     */
    private fun updateTrialButton(payItemInfo: PayItemInfo) {
        if (payItemInfo.trialDay > 0) {
            tvPayGo.text = resources.getString(
                com.cylerix.android.videoeditor.R.string.index_txt_trial,
                payItemInfo.trialDay.toString()
            )
        } else {
            tvPayGo.text =
                resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_continue)
        }
    }

    /**
     * Description: 显示 Loading
     */
    private fun showLoading() {
        showLoading(true)
    }

    /**
     * Splits a remaining time in seconds into days, hours, minutes and seconds, then starts the
     * tick loop.
     */
    private fun showDiscountCountdown(leftTime: Int) {
        llDiscount.visibility = View.VISIBLE

        // Worked example: 90061 seconds gives 1 day, 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1 minute
        // and 1 second.
        daysLeft = leftTime / (3600 * 24)
        hoursLeft = leftTime / 3600 - daysLeft * 24
        minutesLeft = leftTime / 60 - daysLeft * 24 * 60 - hoursLeft * 60
        secondsLeft =
            leftTime - daysLeft * 24 * 60 * 60 - hoursLeft * 3600 - minutesLeft * 60
        updateCountdown()
    }

    /**
     * Click handler that asks the purchase manager to restore earlier purchases.
     */
    fun onConsume(view: View) {
        presenter4?.restorePurchases()
    }


    fun onPolice(view: View) {
        BrowseWebActivity.startWithUrlAndTitle(
            this,
            getPresenter().getConfigEntities().privacyPolicy,
            getString(R.string.index_txt_privacy),
            false
        )
    }

    fun onTerm(view: View) {
        BrowseWebActivity.startWithUrlAndTitle(
            this,
            getPresenter().getConfigEntities().termsService,
            getString(R.string.index_txt_service),
            false
        )
    }

    private fun startPay(payItemInfo: PayItemInfo?) {
        presenter4?.startPurchase(payItemInfo)
    }

    /**
     * Buy-button handler: sets result source -1 and purchases the current selection, which may be
     * null if none was picked.
     */
    fun payGo(view: View) {
        presenter4?.setPayResultSource(-1)
        startPay(presenter4?.selectedItem)
    }

    /**
     * Adds topSpacing above every item except the one at adapter position 0.
     */
    class SpaceItemDecoration() : RecyclerView.ItemDecoration() {
        private var topSpacing = 0
        private var position = 0
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.top = topSpacing
            }
        }

    }

    override fun getDefaultIconRes(): Int {
        return com.cylerix.android.videoeditor.R.drawable.svg_close_1
    }

    /**
     * Purchase manager events: success shows the wait dialog, failure hides the loading state,
     * order results go to the presenter for VIP processing, disconnect closes the screen and
     * errors reveal the grid.
     */
    private val payDialogCallback: PayCallback = object : PayCallback {
        override fun onPurchaseResult(
            success: Boolean,
            requestType: String?,
            isRefresh: Boolean
        ) {
            UiLogger.logDebug("pay", "onShowWaitDlg$success")
            if (success) {
                showLoadingWithTextAndFlag(success, requestType, isRefresh)
            } else {
                showLoading(false)
            }
        }


        override fun onOrderResult(
            payType: String?,
            skusType: String?,
            result: String?,
            type: Int
        ) {
            // Hands the store's order result to the presenter, which leads back here through
            // onPayResult.
            getPresenter().purchaseVip(payType, skusType, result, type)
        }

        override fun onDisconnected() {
            finish()
        }

        // Refreshes the tiles and reveals the grid, also cancelling the loading timeout, so an
        // error does not leave a blank loading screen.
        override fun onError() {
            payItemAdapter?.notifyDataSetChanged()
            showCommonList()
        }

        override fun onConnected() {
        }

        override fun onRestore() {
        }
    }

    /**
     * Resumes playback and hides the cover right away, without waiting for a first frame.
     */
    fun resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.onVideoResume()
            videoPlayer.ivCover.visibility = View.GONE
        }
    }

    fun onVideoPause() {
        videoPlayer?.onVideoPause()
    }

    /**
     * Stops the player through the GSY video manager singleton.
     */
    fun releaseVideo() {
        if (videoPlayer != null) {
            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().stop()
        }
    }


    /**
     * Playback callback that passes each event on to the base class unchanged.
     */
    class VideoAllCallback : GSYSampleCallBack() {
        override fun onClickStartIcon(url: String, vararg objects: Any?) {
            super.onClickStartIcon(url, *objects)
        }

        override fun onPrepared(url: String, vararg objects: Any?) {
            super.onPrepared(url, *objects)
        }

        override fun onAutoComplete(url: String, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
        }

        override fun onStartPrepared(url: String, vararg objects: Any?) {
            super.onStartPrepared(url, *objects)
        }
    }

}
