/*
 * Runs the subscription purchase screen: it lists subscription plans, shows a looping promotional
 * video and counts down any running discount. onCreate calls initViews to build the
 * PurchaseManager (presenter6) and the plan list adapter, then calls loadPayData to initialise
 * that manager from intent extras and ask the contract presenter to load wealth and plans.
 * showPayItems receives the plans, rewrites prices, picks the default plan, starts the countdown
 * and hands the sku list to the manager. Purchases go through selectPayItem to the manager, whose
 * callback passes orders to purchaseVip. Two Handlers drive the loading fallback and the
 * per-second countdown, and onDestroy clears both.
 */
package com.cylerix.videoeditor.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.PayDialog
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.pay.contract.PayContract
import app.pay.presenter.PayPresenter
import app.share.SafeParser
import app.editor.log.DateUtils
import app.editor.log.UiLogger
import com.cylerix.R
import com.cylerix.android.videoeditor.R as AppR
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.common.res.view.font.FontTextView
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.pay.adapter.PayItemAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemTwoAdapter
import com.cylerix.view.video.VideoPlayer
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import java.text.NumberFormat
import java.util.Random
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * @Description: 订阅的activity方式实现
 */
class PayVip5Activity : BaseActivity<PayContract>(), PayContract.PayView {

    /**
     * Adapter over the manager's plan list; it is created in initViews, and showPayItems sets its
     * selected row.
     */
    private var payItemAdapter: PayItemAdapter? = null

    /**
     * Purchase manager that holds the plans, the selection and the purchase flow. It must exist
     * before loadPayData calls init on it, which is why onCreate runs initViews first.
     */
    private var presenter6: PurchaseManager? = null

    private var tvVipMemo: TextView? = null


    /**
     * Posts hideLoadingRunnable after delayMillis, so the list appears after three seconds even if
     * no plans have arrived.
     */
    private var handler = Handler()

    private val delayMillis: Long = 3000

    /**
     * Countdown state: updateCountdownView shows these values, then decrements them, borrowing
     * from the next larger unit.
     */
    private var secondsLeft: Int = 0
    private var daysLeft: Int = 0
    private var hoursLeft: Int = 0
    private var minutesLeft: Int = 0
    private val countdownHandler = Handler()

    /**
     * Fallback used when plan loading takes longer than delayMillis.
     */
    private val hideLoadingRunnable = Runnable {
        showPayList()
    }

    private val itemClickListener = object : PayItemAdapter.OnItemClickListener {
        // Relabels the pay button and records the tapped plan in the manager; info is asserted
        // non-null.
        override fun onItemClick(position: Int, info: PayItemInfo?) {
            updatePayButton(info!!)
            presenter6?.setSelectedItem(info)
        }
    }

    private val presenterCallback = object : PayCallback {
        // When isShow is true, the loading view is shown with the text and flag; when false,
        // loading is simply hidden.
        override fun onPurchaseResult(isShow: Boolean, text: String?, payClose: Boolean) {
            UiLogger.logDebug("pay", "onShowWaitDlg${isShow}")
            if (isShow) {
                showLoadingWithTextAndFlag(isShow, text, payClose)
            } else {
                showLoading(false)
            }
        }

        // Forwards the order details returned by the purchase flow to the contract presenter's
        // purchaseVip.
        override fun onOrderResult(
            orderNo: String?,
            skuId: String?,
            price: String?,
            payState: Int
        ) {
            getPresenter().purchaseVip(orderNo, skuId, price, payState)
        }

        // The screen closes when the manager reports a disconnect.
        override fun onDisconnected() {
            finish()
        }

        // Redraws the list and reveals it, which also cancels the pending loading fallback.
        override fun onError() {
            payItemAdapter?.notifyDataSetChanged()
            showPayList()
        }

        override fun onConnected() {

        }

        override fun onRestore() {

        }
    }


    /**
     * Listener for the retention dialog: paying starts the purchase of the dialog's plan, and
     * closing finishes the activity.
     */
    private val dialogListener: PayDialog.PayListener = object : PayDialog.PayListener {
        override fun onPay(item: PayItemInfo?) {
            selectPayItem(item)
        }

        override fun onClose() {
            finish()
        }
    }

    override fun createPresenter(): PayContract = PayPresenter(this)


    /**
     * Removes the pending fallback so that, once the list is shown, hideLoadingRunnable does not
     * run again later.
     */
    private fun showPayList() {
        showLoading(false)
        val rvPayItems = findViewById<ViewGroup>(AppR.id.mRvCommonList)
        rvPayItems.visibility = View.VISIBLE
        handler.removeCallbacks(hideLoadingRunnable)
    }

    /**
     * Receives the loaded plans. It rewrites prices, chooses the default plan, starts the discount
     * countdown if one applies and passes every sku to the manager.
     */
    override fun showPayItems(items: List<PayItemInfo>) {
        showLoading(false)
        val configService = ConfigService.getInstance()
        val defaultPayMonth =
            configService.toolsModule.getFunctionSwitchValue("default_pay_month")
        // 折算月均价格，使用两位小数规则
        val format = NumberFormat.getInstance()
        // Rounds to at most two fraction digits using the default locale, e.g. 47.88 / 12 = 3.99
        // formats as "3.99".
        format.maximumFractionDigits = 2


        // Largest number of seconds left among plans with an active promotion; it stays 0 when no
        // plan has a positive remainder.
        var maxCountDownSecond = 0
        // Reference price taken from a non-promotional one-month plan: its beforePrice, or its
        // afterPrice when beforePrice is empty. A later matching plan overwrites it, and it stays
        // null if none matches.
        var testDdition : String? = null
        for (item in items) {
            item.googleCurrency = item.currency
            if (item.promotionEndTime <= 0) {
                if (item.monthType == 1) {
                    testDdition = if (TextUtils.isEmpty(item.beforePrice)) {
                        item.afterPrice
                    } else {
                        item.beforePrice
                    }
                }
            }
            if (item.promotionEndTime > 0) {
                // Uses the server time when it is positive, otherwise the device clock in seconds.
                // For example, end 1000 and server 400 give 600 seconds.
                val temp =
                    if (item.serverTime > 0) (item.promotionEndTime - item.serverTime) else (item.promotionEndTime - (System.currentTimeMillis() / 1000)).toInt()
                if (temp > maxCountDownSecond) {
                    maxCountDownSecond = if (item.serverTime > 0) {
                        (item.promotionEndTime - item.serverTime)
                    } else {
                        (item.promotionEndTime - (System.currentTimeMillis() / 1000)).toInt()
                    }
                }
            }
        }
        // needRep stays true for all later plans once any 6- or 12-month price has contained a
        // comma.
        var needRep = false
        var numerator: Float = 0f
        for (item in items) {
            if (item.promotionEndTime > 0) {
                continue
            }

            // Turns the total price of a 6- or 12-month plan into a monthly figure and gives the
            // plan the one-month reference price as its beforePrice. For example, "71,88" on a
            // 12-month plan becomes "71.88", then 5.99, then "5.99".
            if (item.monthType == 12 || item.monthType == 6) {
                item.beforePrice = testDdition
                // A comma separator is changed to a dot before parsing, and needRep makes the
                // formatted result use a dot as well.
                if (item.afterPrice.indexOf(",") > 0) {
                    needRep = true
                    item.afterPrice = item.afterPrice.replace(",", ".")
                }
                if (item.monthType == 12) {
                    numerator = SafeParser.toFloat(item.afterPrice) / 12
                } else if (item.monthType == 6) {
                    numerator = SafeParser.toFloat(item.afterPrice) / 6
                }

                item.afterPrice = if (needRep) {
                    format.format(numerator).replace(",", ".")
                } else {
                    format.format(numerator)
                }
            }
        }

        // The manager receives the same plan objects whose prices were just rewritten.
        presenter6?.setPayItems(items)
        // index ends at the position of the chosen default plan. For example, with defaultPayMonth
        // 1 and plans [12-month, 1-month], the first pass gives index 0, the second matches and
        // gives index 1. If no plan matches, index ends at the last position and nothing is
        // selected.
        var index = -1
        for (item in items) {
            if (defaultPayMonth == 1) {
                if (item.monthType == 1 && item.promotionBeginTime <= 0) {
                    updatePayButton(item)
                    presenter6?.setSelectedItem(item)
                    index += 1
                    break
                } else {
                    index += 1
                }
            } else {
                if (item.monthType == 12 && item.promotionBeginTime <= 0) {
                    updatePayButton(item)
                    presenter6?.setSelectedItem(item)
                    index += 1
                    break
                } else {
                    index += 1
                }
            }
        }

        // The discount banner and countdown appear only when some promotion still has time left.
        if (maxCountDownSecond > 0) {
            showDiscountCountdown(maxCountDownSecond)
        }
        presenter6?.setSelectedPosition(index)
        payItemAdapter?.setSelectedPosition(index)
        payItemAdapter?.notifyDataSetChanged()


        // Collects every plan id plus two fixed ids, sorts them and gives them to the manager
        // before consumeSubs is called.
        val subSkus = arrayOfNulls<String>(presenter6?.getPayItems()!!.size + 2)
        var index1 = 0
        for (item in items) {
            subSkus[index1] = item.itemId
            index1++
        }
        subSkus[presenter6?.getPayItems()!!.size] = "ve.1week"
        subSkus[presenter6?.getPayItems()!!.size + 1] = "ve.halfyear"
        presenter6?.let { presenterLocal ->
            subSkus.sort()
            presenterLocal.setSubSkus(subSkus as Array<String>)
        }
        presenter6?.consumeSubs()
    }

    /**
     * Passes the verification result from the contract presenter back to the manager.
     */
    override fun onPayResult(paySource: Int, resultCode: Int) {
        presenter6?.onVerifyResult(paySource, resultCode)
    }

    /**
     * Shows the current values, steps the time back by one second and reposts itself every second.
     * For example, 0 days 01:00:00 becomes 00:59:59 on the next tick. Only onDestroy stops this
     * loop.
     */
    private fun updateCountdownView() {
        findViewById<FontTextView>(AppR.id.ftDay).text = formatTwoDigits(daysLeft)
        findViewById<FontTextView>(AppR.id.ftHour).text = formatTwoDigits(hoursLeft)
        findViewById<FontTextView>(AppR.id.ftMin).text = formatTwoDigits(minutesLeft)
        findViewById<FontTextView>(AppR.id.ftSec).text = formatTwoDigits(secondsLeft)

        secondsLeft--
        if (secondsLeft < 0) {
            minutesLeft--
            secondsLeft = 59
            if (minutesLeft < 0) {
                minutesLeft = 59
                hoursLeft--
                if (hoursLeft < 0) {
                    hoursLeft = 23
                    daysLeft--
                }
            }
        }

        countdownHandler.postDelayed(countdownRunnable, 1000)
    }

    private val countdownRunnable = Runnable {
        updateCountdownView()
    }


    /**
     * Back press offers the retention dialog only when a plan is selected and
     * shouldShowRetentionPopup agrees; otherwise the screen closes.
     */
    override fun onBackPressed() {
        if (presenter6?.getSelectedItem() != null) {
            // shouldShowRetentionPopup stores today's date when it returns true, so calling it
            // uses up that day's popup.
            if (shouldShowRetentionPopup()) {
                // 上报订阅挽留弹窗展示的事件
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                // Result source 30 marks purchases made from the retention dialog, whereas payGo
                // uses -1.
                presenter6?.setPayResultSource(30)
                val dialog = PayDialog.show(this, presenter6?.getSelectedItem())
                dialog.setListener(dialogListener)
                dialog.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    // 传入数字格式化为两位数字符串，如果是个位数则前面补0
    private fun formatTwoDigits(value: Int): String {
        return if (value >= 10) {
            value.toString()
        } else {
            "0$value"
        }
    }

    /**
     * Allows the popup at most once per stored day. For pay source 2 it also needs
     * Random().nextInt(101) to be at most the configured rate; a rate of 30 passes 31 of the 101
     * possible values. The date is written and committed before returning true.
     */
    private fun shouldShowRetentionPopup(): Boolean {
        val lastPopUpTime =
            ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")
        return if (presenter6?.getPaySource() == 2) {
            val configService = ConfigService.getInstance()
            val retentionRate = configService.toolsModule.getFunctionSwitchValue("subscription_retention")
            if (Random().nextInt(101) <= retentionRate
                && lastPopUpTime != DateUtils.getCurrentDate()
            ) {
                ConfigMng.getInstance()
                    .putString2(
                        "key_subscription_retention_pop_up_time",
                        DateUtils.getCurrentDate()
                    )
                ConfigMng.getInstance().commit()
                true
            } else {
                false
            }
        } else {
            if (lastPopUpTime != DateUtils.getCurrentDate()) {
                ConfigMng.getInstance()
                    .putString2(
                        "key_subscription_retention_pop_up_time",
                        DateUtils.getCurrentDate()
                    )
                ConfigMng.getInstance().commit()
                true
            } else {
                false
            }
        }
    }

    /**
     * The order matters: views and the manager first, then the data load that uses the manager,
     * then the video.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppR.layout.activity_pay_2)
        initViews()
        loadPayData()
        initVideoPlayer()
    }

    /**
     * 初始化普通控件
     */
    private fun initViews() {
        // Wires the toolbar, the benefits text, the purchase manager, the plan list and the pay
        // button animation.
        val toolbar = findViewById<Toolbar>(AppR.id.toolbar)
        setupToolbar(toolbar, true)
        tvVipMemo = findViewById<TextView>(AppR.id.tv_vipmemo)
        tvVipMemo?.text = resources.getString(AppR.string.index_txt_vipbenefits1)

        presenter6 = PurchaseManager()
        presenter6!!.setDataListener(presenterCallback)

        presenter6 = PurchaseManager()
        presenter6!!.setDataListener(presenterCallback)
        val payItemRecycler = findViewById<RecyclerView>(AppR.id.mRvCommonList)
        payItemRecycler.layoutManager = LinearLayoutManager(this)
        // The adapter is built over the list that getPayItems returns after resetPayItems.
        presenter6?.resetPayItems()
        payItemAdapter = PayItemAdapter(this, presenter6?.getPayItems()!!)
        payItemAdapter!!.setShowBadge(false)
        payItemAdapter!!.setCallback(itemClickListener)
        payItemRecycler.adapter = payItemAdapter

        val payBtnAnim =
            AnimationUtils.loadAnimation(this, AppR.anim.scale_vip_btn)
        // The pay button runs the scale_vip_btn animation.
        findViewById<TextView>(AppR.id.tvPayGo).startAnimation(payBtnAnim)

        val banner = getPresenter().getBannerItems()
        val adapter = PaySubBannerItemTwoAdapter(this, banner)
    }

    /**
     * Adds topOffset above every row except adapter position 0; topOffset is 0 until it is set.
     */
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        var position = 0
        var topOffset = 0
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.top = topOffset
            }
        }
    }
    /**
     * Initialises the purchase parameters from the intent, requests wealth and plans, and starts
     * the loading fallback.
     */
    private fun loadPayData() {
        // 初始化购买参数
        val paySource = intent.getIntExtra(keySource, 1)
        val mul = intent.getIntegerArrayListExtra(keySources)
        val promotionBensBean = PayVip2Activity.TAG
        presenter6?.init(paySource, mul, promotionBensBean, this)
        //load user wealth
        getPresenter().loadUserWealth()
        getPresenter().loadPayItems()

        val payBtn = findViewById<TextView>(AppR.id.tvPayGo)
        // After a one-second delay, the manager shows its grace dialog and runs its in-app check.
        payBtn.postDelayed({
            presenter6?.showGraceDialog()
            presenter6?.checkInappInApp()
        }, 1000)
        // Loading stays visible until showPayItems, onError or the three-second fallback hides it.
        showLoading()
        handler.postDelayed(hideLoadingRunnable, delayMillis)
    }

    private fun showLoading() {
        showLoading(true)
    }

    override fun onWealthLoaded() {

    }

    /**
     * Plays the raw vip_mb clip in a loop with touch and controls disabled, showing the cover
     * image until playback makes progress.
     */
    private fun initVideoPlayer() {
        findViewById<VideoPlayer>(AppR.id.video_player).hideControlView()


        findViewById<VideoPlayer>(AppR.id.video_player).ivCover.visibility = View.VISIBLE
        val uriString =
            RawResourceDataSource.buildRawResourceUri(R.raw.vip_mb).toString()
        com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setNeedShowWifiTip(false)
            .setUrl(uriString)
            .setCacheWithPlay(true)
            .setLooping(true)
            .setOnTouchIntercept(false)
            .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                // 视频开始播放后隐藏封面
                if (progress > 0) {

                    // The cover is hidden once, on the first positive progress; the visibility
                    // check skips later progress events.
                    if (findViewById<VideoPlayer>(AppR.id.video_player).ivCover.visibility == View.VISIBLE) {

                        findViewById<VideoPlayer>(AppR.id.video_player).ivCover.visibility = View.GONE
                    }
                }
            }
            .setVideoAllCallBack(PlayerCallback())
            .build(findViewById<VideoPlayer>(AppR.id.video_player))

        findViewById<VideoPlayer>(AppR.id.video_player).startPlayLogic()
    }

    /**
     * Shared entry point for starting a purchase, used by both the pay button and the retention
     * dialog.
     */
    fun selectPayItem(info: PayItemInfo?) {
        presenter6?.startPurchase(info)
    }

    /**
     * Shows the trial text with the plan's trial days when trialDay is positive, otherwise the
     * continue text.
     */
    private fun updatePayButton(info: PayItemInfo) {
        if (info.trialDay > 0) {
            findViewById<TextView>(AppR.id.tvPayGo).text = resources.getString(
                AppR.string.index_txt_trial,
                info.trialDay.toString()
            )
        } else {
            findViewById<TextView>(AppR.id.tvPayGo).text =
                resources.getString(AppR.string.index_txt_continue)
        }
    }


    /**
     * Opens the privacy policy URL from the presenter's config in the in-app browser.
     */
    fun onPolice(v: View) {
        BrowseWebActivity.startWithUrlAndTitle(
            this,
            getPresenter().getConfigEntities().privacyPolicy,
            getString(R.string.index_txt_privacy),
            false
        )
    }

    /**
     * Each video helper checks that the player view exists before using it.
     */
    fun onVideoPause() {
        if (findViewById<VideoPlayer>(AppR.id.video_player) != null) {
            findViewById<VideoPlayer>(AppR.id.video_player).onVideoPause()
        }
    }

    fun resumeVideoPlayer() {
        if (findViewById<VideoPlayer>(AppR.id.video_player) != null) {
            findViewById<VideoPlayer>(AppR.id.video_player).onVideoResume()
            // Resuming also hides the cover, since playback continues where it paused.
            findViewById<VideoPlayer>(AppR.id.video_player).ivCover.visibility = View.GONE
        }
    }

    fun releaseVideoPlayer() {
        if (findViewById<VideoPlayer>(AppR.id.video_player) != null) {
            // Stops the shared GSYVideoManager instance rather than a single player.
            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().stop()
        }
    }

    /**
     * Pausing the activity pauses the video, and onResume resumes it.
     */
    override fun onPause() {
        super.onPause()
        onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        resumeVideoPlayer()
    }

    fun onTerm(view: View) {
        BrowseWebActivity.startWithUrlAndTitle(
            this,
            getPresenter().getConfigEntities().termsService,
            getString(R.string.index_txt_service),
            false
        )
    }

    /**
     * Resets the result source to -1 before buying the current selection.
     */
    fun payGo(view: View) {
        presenter6?.setPayResultSource(-1);
        selectPayItem(presenter6?.getSelectedItem())
    }

    /**
     * Asks the manager to restore earlier purchases.
     */
    fun onConsume(view: View) {
        presenter6?.restorePurchases();
    }


    /**
     * Clearing both handlers stops the loading fallback and the countdown loop. Any exception
     * thrown by endConnection is swallowed so that the video player is still stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        countdownHandler.removeCallbacksAndMessages(null)
        try {
            presenter6?.endConnection()
        } catch (e: Exception) {
        }
        releaseVideoPlayer()
    }

    override fun getDefaultIconRes(): Int {
        return AppR.drawable.svg_close_1
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }


    /**
     * Splits the remaining seconds into days, hours, minutes and seconds, e.g. 90061 gives 1 day,
     * 1 h, 1 min, 1 s, and then starts the ticking loop.
     */
    fun showDiscountCountdown(itemTime: Int) {
        findViewById<RelativeLayout>(AppR.id.llDiscount).visibility = View.VISIBLE

        val remainingTime = itemTime

        // 计算倒计时的各个部分
        daysLeft = remainingTime / (24 * 60 * 60)
        hoursLeft = (remainingTime / (60 * 60)) - (daysLeft * 24)
        minutesLeft = (remainingTime / 60) - (daysLeft * 24 * 60) - (hoursLeft * 60)
        secondsLeft =
            remainingTime - (daysLeft * 24 * 60 * 60) - (hoursLeft * 60 * 60) - (minutesLeft * 60)
        updateCountdownView()
    }

    /**
     * Each override only delegates to the base callback.
     */
    class PlayerCallback : GSYSampleCallBack() {


        override fun onAutoComplete(url: String, vararg objects: Any) {
            super.onAutoComplete(url, *objects)
        }

        override fun onPrepared(url: String, vararg objects: Any) {
            super.onPrepared(url, *objects)
        }

        override fun onStartPrepared(url: String, vararg objects: Any) {
            super.onStartPrepared(url, *objects)
        }

        override fun onClickStartIcon(url: String, vararg objects: Any) {
            super.onClickStartIcon(url, *objects)
        }
    }

    companion object {
        /**
         * Intent extra keys: keySource carries the pay source, and keySources carries an integer
         * list read in loadPayData.
         */
        private val keySource = "key_pay_source"
        private val keySources = "key_pay_sources"

        fun getKey(): String = keySource

        /**
         * 打开订阅页
         * @param context Context
         */
        public fun start(context: Context) {
            // Opens the screen without a source, so loadPayData uses pay source 1.
            val intent = Intent(context, PayVip5Activity::class.java)
            context.startActivity(intent)
        }

        fun startWithSource(baseActivity: Context, source: Int) {
            val intent =
                Intent(baseActivity, PayVip5Activity::class.java)
            // Stores the source under the same key that loadPayData reads.
            intent.putExtra(getKey(), source)
            baseActivity.startActivity(intent)
        }
    }
}
