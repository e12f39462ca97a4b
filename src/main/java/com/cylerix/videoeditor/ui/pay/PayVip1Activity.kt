/*
 * Runs a subscription purchase screen. The presenter loads plan items, which are turned into
 * per-month prices and a default selection before going to a PurchaseManager that holds billing
 * state. onCreate builds the views and the PurchaseManager first, then starts loading data, then
 * plays a looping intro video. The plan list stays behind a loading indicator until items arrive,
 * an error is reported or a three-second timeout fires. Purchases start from the buy button or
 * from a retention dialog shown on back press. PurchaseManager callbacks pass orders to the
 * presenter, and verification results come back through onPayResult.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.common.pay.model.PaySubBannerItem
import com.cylerix.common.res.view.font.FontTextView
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.videoeditor.ui.pay.adapter.PayItemTwoAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemTwoAdapter
import com.cylerix.view.video.VideoPlayer
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import app.dialog.PayDialog
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.log.ViewIds
import app.pay.contract.PayContract
import app.pay.presenter.PayPresenter
import app.share.SafeParser
import app.editor.log.DateUtils
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import java.text.NumberFormat
import java.util.Random
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/**
 * Subscription purchase screen: plan grid, scrolling banner, promotion countdown and intro video.
 */
class PayVip1Activity : BaseActivity<PayContract>(), PayContract.PayView {
    private var payItemAdapter: PayItemTwoAdapter? = null
    private var bannerAdapter: PaySubBannerItemTwoAdapter? = null
    /**
     * Created in initViews, which onCreate runs before initData, so init and the loading callbacks
     * find it set.
     */
    private var purchaseManager: PurchaseManager? = null
    private var bannerLayoutManager: LinearLayoutManager? = null
    /**
     * Shared by the banner scroll loop and the loading timeout; onDestroy clears both with
     * removeCallbacksAndMessages(null).
     */
    private val handler = Handler()
    /**
     * Milliseconds before showListRunnable reveals the plan list and hides loading, even if no
     * items have arrived.
     */
    private val hideLoadingDelay = 3000L
    /**
     * Countdown state: showDiscount splits the promotion length into these four values, and
     * updateCountdown shows and decrements them on each tick.
     */
    private var seconds: Int = 0
    private var days: Int = 0
    private var hours: Int = 0
    private var minutes: Int = 0

    companion object {
        const val KEY_PAY_SOURCE = "key_pay_source"
        const val KEY_PAY_SOURCES = "key_pay_sources"
        const val TAG = "PayVipTwoActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, PayVip1Activity::class.java))
        }

        /**
         * initData reads the source back and uses 1 when the extra is missing.
         */
        fun startWithSource(context: Context, source: Int) {
            val intent = Intent(context, PayVip1Activity::class.java)
            intent.putExtra(getSourceKey(), source)
            context.startActivity(intent)
        }

        fun getSourceKey(): String {
            return KEY_PAY_SOURCE
        }

        fun getTag(): String {
            return TAG
        }
    }

    /**
     * Called by the presenter with the plan list. It works out the promotion countdown, rewrites
     * 6- and 12-month prices as per-month amounts, picks the default plan and registers SKUs with
     * PurchaseManager.
     */
    override fun showPayItems(payItemInfos: List<PayItemInfo>) {
        showLoading(false)
        val configEntities = ConfigService.getInstance()
        // A switch value of 1 preselects the monthly plan; any other value preselects the yearly
        // plan.
        val defaultInt = configEntities.getToolsModule().getFunctionSwitchValue("default_pay_month")
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 2
        // Holds the longest remaining promotion in seconds. It stays 0 when no item has
        // promotionEndTime > 0, so the discount banner stays hidden.
        var countDownSeconds = 0
        // 获取促销减免前的全价
        var beforePrice: String? = null
        // First pass: take the full price from a non-promotional monthly plan, with the last such
        // plan winning, and keep the largest remaining promotion time.
        for (item in payItemInfos) {
            item.googleCurrency = item.currency
            if (item.promotionEndTime <= 0 && item.monthType == 1) {
                if (TextUtils.isEmpty(item.beforePrice)) {
                    beforePrice = item.afterPrice
                } else {
                    beforePrice = item.beforePrice
                }
            }
            if (item.promotionEndTime > 0) {
                if (item.promotionEndTime - item.serverTime > countDownSeconds) {
                    // Server time is preferred; when it is 0 or less, the device clock in seconds
                    // is used. Example: end 1000 and server 400 give 600 seconds.
                    if (item.serverTime > 0) {
                        countDownSeconds = item.promotionEndTime - item.serverTime
                    } else {
                        val tsLong = System.currentTimeMillis() / 1000
                        countDownSeconds = (item.promotionEndTime - tsLong).toInt()
                    }
                }
            }
        }
        // Declared outside the loop, so once one price with a comma is found, later items also get
        // commas in their formatted result turned into dots.
        var hadDounHao = false
        for (item in payItemInfos) {
            // Second pass touches only non-promotional 6- and 12-month plans: each gets the
            // monthly full price, and afterPrice becomes a per-month amount.
            if (item.promotionEndTime <= 0 && (item.monthType == 12 || item.monthType == 6)) {
                // 促销减免前的全价
                item.beforePrice = beforePrice
                // A comma decimal such as "47,88" is rewritten as "47.88" before parsing.
                if (item.afterPrice.indexOf(",") > 0) {
                    item.afterPrice = item.afterPrice.replace(",", ".")
                    hadDounHao = true
                }
                if (item.monthType == 12) {
                    // Example: 47.88 / 12 = 3.99, formatted with at most two decimals; when the
                    // input had a comma, a comma in the output is turned back into a dot.
                    val fPrice = SafeParser.toFloat(item.afterPrice)
                    val price3 = fPrice / 12
                    if (hadDounHao) {
                        item.afterPrice = nf.format(price3).replace(",", ".")
                    } else {
                        item.afterPrice = nf.format(price3)
                    }
                } else if (item.monthType == 6) {
                    val fPrice = SafeParser.toFloat(item.afterPrice)
                    val price6 = fPrice / 6
                    if (hadDounHao) {
                        item.afterPrice = nf.format(price6).replace(",", ".")
                    } else {
                        item.afterPrice = nf.format(price6)
                    }
                }
            }
        }
        // Registered before selection, so the selected item and position refer to this list.
        purchaseManager?.setPayItems(payItemInfos)
        // selectPos ends at the index of the first matching plan with promotionBeginTime <= 0.
        // Example: with [weekly, monthly, yearly] and the yearly default it goes 0, then 1, then
        // matches at 2. With no match it ends at size - 1 and no item is selected; an empty list
        // leaves -1.
        var selectPos = -1
        for (item in payItemInfos) {
            if (defaultInt == 1) { // 默认月订阅
                if (item.monthType == 1 && item.promotionBeginTime <= 0) {
                    updateButtonText(item)
                    purchaseManager?.setSelectedItem(item)
                    selectPos++
                    break
                }
                selectPos++
            } else { // 年订阅
                if (item.monthType == 12 && item.promotionBeginTime <= 0) {
                    updateButtonText(item)
                    purchaseManager?.setSelectedItem(item)
                    selectPos++
                    break
                }
                selectPos++
            }
        }
        if (countDownSeconds > 0) {
            showDiscount(countDownSeconds)
        }
        // The same index goes to PurchaseManager and to the adapter, so the highlighted cell and
        // the stored selection agree.
        purchaseManager?.setSelectedPosition(selectPos)
        payItemAdapter?.setSelectedPosition(selectPos)
        payItemAdapter?.notifyDataSetChanged()
        val purchItems = purchaseManager?.getPayItems()!!
        // SKUs of the loaded items plus the weekly and half-year plans, sorted
        val subSkus = arrayOfNulls<String>(purchItems.size + 2)
        var skusIndex = 0
        for (info in payItemInfos) {
            subSkus[skusIndex++] = info.itemId
        }
        subSkus[purchItems.size] = "ve.1week"
        subSkus[purchItems.size + 1] = "ve.halfyear"
        @Suppress("UNCHECKED_CAST")
        purchaseManager?.setSubSkus((subSkus as Array<String>).apply { sort() })
        // Runs only after the SKU list has been registered.
        purchaseManager?.consumeSubs()
    }

    /**
     * Receives the presenter's verification result and hands it to PurchaseManager.
     */
    override fun onPayResult(result: Int, subStatus: Int) {
        purchaseManager?.onVerifyResult(result, subStatus)
    }

    /**
     * A tap on a plan updates the button label and the stored item; unlike showPayItems, it does
     * not pass the position to PurchaseManager.
     */
    private val onItemClickListener = object : PayItemTwoAdapter.PayItemTwoSelectListener {
        override fun onItemSelected(position: Int, item: PayItemInfo) {
            updateButtonText(item)
            purchaseManager?.setSelectedItem(item)
        }

    }

    /**
     * Billing events from PurchaseManager. A lost connection closes the screen, an error reveals
     * the list instead of leaving the loading state, and a finished order goes to the presenter's
     * purchaseVip.
     */
    private val payCallback = object : PayCallback {
        override fun onConnected() {

        }

        override fun onDisconnected() {
            finish()
        }

        override fun onError() {
            payItemAdapter?.notifyDataSetChanged()
            showList()
        }

        // With isShowWait true, the indicator shows desc and the showFail flag; with false, it is
        // hidden.
        override fun onPurchaseResult(isShowWait: Boolean, desc: String?, showFail: Boolean) {
            UiLogger.logDebug("pay", "onShowWaitDlg" + isShowWait)
            if (isShowWait) {
                showLoadingWithTextAndFlag(isShowWait, desc, showFail)
            } else {
                showLoading(false)
            }
        }

        override fun onOrderResult(orderId: String?, purchaseTime: String?, sku: String?, type: Int) {
            getPresenter().purchaseVip(orderId, purchaseTime, sku, type)
        }

        override fun onRestore() {

        }


    }

    override fun createPresenter(): PayContract {
        return PayPresenter(this)
    }

    /**
     * Shared end of loading for the timeout and onError; removing showListRunnable stops a pending
     * timeout from running it a second time.
     */
    private fun showList() {
        showLoading(false)
        val v = findViewById<RecyclerView>(ViewIds.mRvCommonList)
        v.visibility = View.VISIBLE
        handler.removeCallbacks(showListRunnable)
    }

    private val showListRunnable = Runnable {
        showList()
    }
    private val scrollRunnable = Runnable {
        scrollBanner()
    }

    /**
     * Used by the retention dialog: paying buys the dialog's item, and closing it leaves the
     * screen.
     */
    private val dialogListener: PayDialog.PayListener = object : PayDialog.PayListener {
        override fun onPay(vipInfo: PayItemInfo?) {
            startPay(vipInfo)
        }

        override fun onClose() {
            finish()
        }
    }

    private val countdownHandler = Handler()

    private val countdownRunnable = Runnable {
        updateCountdown()
    }

    /**
     * Shows the current values, then decrements with borrowing: 1 day 00:00:00 becomes 0 days
     * 23:59:59. Reposts itself every second until onDestroy clears countdownHandler.
     */
    private fun updateCountdown() {
        findViewById<FontTextView>(ViewIds.ftDay).text = formatTwoDigits(days)
        findViewById<FontTextView>(ViewIds.ftHour).text = formatTwoDigits(hours)
        findViewById<FontTextView>(ViewIds.ftMin).text = formatTwoDigits(minutes)
        findViewById<FontTextView>(ViewIds.ftSec).text = formatTwoDigits(seconds)
        seconds--
        if (seconds < 0) {
            minutes--
            seconds = 59
            if (minutes < 0) {
                minutes = 59
                hours--
                if (hours < 0) {
                    hours = 23
                    days--
                }
            }
        }
        countdownHandler.postDelayed(countdownRunnable, 1000)
    }

    /**
     * Allows the retention dialog at most once per calendar day by storing today's date whenever
     * it returns true, so each call can change stored state. For pay source 2 a random draw from 0
     * to 100 also gates it: a retention of 30 passes for 31 of the 101 values.
     */
    private fun shouldShowRetentionPopup(): Boolean {
        val isOneDayShowed = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")
        if (purchaseManager?.getPaySource() == 2) {
            val configEntities = ConfigService.getInstance()
            val retention = configEntities.getToolsModule().getFunctionSwitchValue("subscription_retention")
            val t = Random().nextInt(101)
            if (t <= retention && isOneDayShowed != DateUtils.getCurrentDate()) {
                ConfigMng.getInstance().putString2("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate())
                ConfigMng.getInstance().commit()
                return true
            } else {
                return false
            }
        } else {
            if (isOneDayShowed != DateUtils.getCurrentDate()) {
                ConfigMng.getInstance().putString2("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate())
                ConfigMng.getInstance().commit()
                return true
            } else {
                return false
            }
        }
    }


    /**
     * Example: 7 gives "07" and 12 gives "12".
     */
    private fun formatTwoDigits(input: Int): String {
        return if (input >= 10) {
            "$input"
        } else {
            "0$input"
        }
    }

    /**
     * Needs purchaseManager from initViews. It starts loading wealth and plans, shows loading with
     * a three-second fallback and starts banner scrolling after 500 ms.
     */
    private fun initData() {
        // 获取支付模块，初始化
        purchaseManager?.init(
            intent.getIntExtra(KEY_PAY_SOURCE, 1),
            intent.getIntegerArrayListExtra(
                KEY_PAY_SOURCES
            ),
            TAG,
            this
        )
        getPresenter().loadUserWealth()
        getPresenter().loadPayItems()
        // Posted on the button view, so the grace dialog and in-app check run one second after
        // setup.
        val goV: TextView = findViewById<TextView>(ViewIds.tvPayGo)
        goV.postDelayed({
            purchaseManager?.showGraceDialog()
            purchaseManager?.checkInappInApp()
        }, 1000L)
        handler.postDelayed(scrollRunnable, 500)
        showLoadingDialog()
        handler.postDelayed(showListRunnable, hideLoadingDelay)
    }

    /**
     * Plays a bundled raw video on a loop with touch, rotation and fullscreen handling turned off;
     * the cover image stays visible until the first progress update above 0 hides it.
     */
    private fun initVideo() {
        val videoPlayer: VideoPlayer = findViewById(ViewIds.videoPlayer)
        videoPlayer.hideControlView()
        videoPlayer.ivCover.visibility = View.VISIBLE
        val url = RawResourceDataSource.buildRawResourceUri(R.raw.vip_mb).toString()
        val gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption.setIsTouchWiget(false)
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
            .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                if (progress > 0) {
                    val cover: VideoPlayer = findViewById(ViewIds.videoPlayer)
                    if (cover.ivCover.visibility == View.VISIBLE) {
                        cover.ivCover.visibility = View.GONE
                    }
                }
            }
            .setVideoAllCallBack(object : VideoAllCallback() {

            })
            .build(videoPlayer
            )
        videoPlayer.startPlayLogic()
    }

    private fun initViews() {
        setupToolbar(findViewById<Toolbar>(ViewIds.toolbar), true)
        purchaseManager = PurchaseManager()
        purchaseManager?.setDataListener(payCallback)
        // Two-column grid for the plan cards.
        val rv = findViewById<RecyclerView>(ViewIds.mRvCommonList)
        rv.layoutManager = GridLayoutManager(this, 2)
        purchaseManager?.resetPayItems()
        val items: ArrayList<PayItemInfo> = purchaseManager?.getPayItems()!!
        // 创建适配器对象
        payItemAdapter = PayItemTwoAdapter(this, items)
        payItemAdapter?.setAdapterCallback(onItemClickListener)
        // Card width is the screen width minus 60 dp, halved for two columns. Example: 1080 px at
        // density 3 gives (1080 - 180) / 2 = 450 px; height is 120 dp.
        val screenWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(60f)) / 2
        payItemAdapter?.setItemSize(screenWidth, DisplayUtil.dpToPx(120f))
        findViewById<RecyclerView>(ViewIds.mRvCommonList).adapter = payItemAdapter
        val pulse: Animation = AnimationUtils.loadAnimation(this, com.cylerix.android.videoeditor.R.anim.scale_vip_btn)
        findViewById<TextView>(ViewIds.tvPayGo).startAnimation(pulse)
        // Horizontal banner strip that scrollBanner moves continuously.
        val banner: ArrayList<PaySubBannerItem> = getPresenter().getBannerItems()
        bannerAdapter = PaySubBannerItemTwoAdapter(this, banner)
        bannerLayoutManager = LinearLayoutManager(this)
        bannerLayoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(ViewIds.mRvBannerList).layoutManager = bannerLayoutManager
        findViewById<RecyclerView>(ViewIds.mRvBannerList).adapter = bannerAdapter
    }

    /**
     * Splits seconds into days, hours, minutes and seconds. Example: 90061 gives 1 day, 1 hour, 1
     * minute and 1 second. It then shows the banner and starts the ticking.
     */
    private fun showDiscount(countDownSeconds: Int) {
        val layout = findViewById<RelativeLayout>(ViewIds.llDiscount)
        layout.visibility = View.VISIBLE
        days = countDownSeconds / 60 / 60 / 24
        hours = countDownSeconds / 60 / 60 - days * 24
        minutes = countDownSeconds / 60 - days * 24 * 60 - hours * 60
        seconds = countDownSeconds - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60
        updateCountdown()
    }

    /**
     * Click handler that only asks PurchaseManager to restore purchases.
     */
    fun onConsume(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseManager?.restorePurchases()
    }

    /**
     * Stops playback through the shared GSYVideoManager instance, only when the player view is
     * found.
     */
    private fun stopVideo() {
        val videoPlayer: VideoPlayer? = findViewById(ViewIds.videoPlayer)
        videoPlayer?.let {
            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().stop()
        }
    }

    fun onVideoPause() {
        val videoPlayer: VideoPlayer? = findViewById(ViewIds.videoPlayer)
        videoPlayer?.let {
            videoPlayer.onVideoPause()
        }
    }

    /**
     * Also hides the cover image, since playback resumes on an already loaded video.
     */
    private fun resumeVideo() {
        val videoPlayer: VideoPlayer? = findViewById(ViewIds.videoPlayer)
        videoPlayer?.let {
            videoPlayer.onVideoResume()
            it.ivCover.visibility = View.GONE
        }
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun getDefaultIconRes(): Int = com.cylerix.android.videoeditor.R.drawable.svg_close_1

    private fun startPay(item: PayItemInfo?) {
        purchaseManager?.startPurchase(item)
    }

    /**
     * Buy button: it sets pay result source -1, while the retention dialog path sets 30 before
     * buying.
     */
    fun payGo(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseManager?.setPayResultSource(-1)
        startPay(purchaseManager?.getSelectedItem())
    }

    /**
     * Moves 3 px every 20 ms, with a negative step for "ar" and "arb" so the strip runs the other
     * way; reposts itself until onDestroy.
     */
    private fun scrollBanner() {
        if (LanguageUtil.getCurrentLanguage() == "ar" || LanguageUtil.getCurrentLanguage() == "arb") {
            findViewById<RecyclerView>(ViewIds.mRvBannerList).scrollBy(-3, 0)
        } else {
            findViewById<RecyclerView>(ViewIds.mRvBannerList).scrollBy(3, 0)
        }
        handler.postDelayed(scrollRunnable, 20)
    }

    /**
     * Plans with trial days show the trial label with the day count; all others show the continue
     * label.
     */
    private fun updateButtonText(item: PayItemInfo) {
        if (item.trialDay > 0) {
            findViewById<TextView>(ViewIds.tvPayGo).text = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_trial, item.trialDay.toString())
        } else {
            findViewById<TextView>(ViewIds.tvPayGo).text = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_continue)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_pay_1)
        initViews()
        initData()
        initVideo()
    }

    private fun showLoadingDialog() {
        showLoading(true)
    }

    /**
     * Failures from endConnection are ignored, so stopVideo still runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        countdownHandler.removeCallbacksAndMessages(null)
        try {
            purchaseManager?.endConnection()
        } catch (_: Exception) {

        }
        stopVideo()
    }

    /**
     * With a selected plan, back may open the retention dialog after two analytics reports and pay
     * result source 30; otherwise, or with no selection, the screen closes.
     */
    override fun onBackPressed() {
        val selectedItem = purchaseManager?.getSelectedItem()
        if (selectedItem != null) {
            if (shouldShowRetentionPopup()) {
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                purchaseManager?.setPayResultSource(30)
                val payDialog: PayDialog = PayDialog.show(this, purchaseManager?.getSelectedItem())
                payDialog.setListener(dialogListener)
                payDialog.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        resumeVideo()
    }

    /**
     * Opens the terms URL from the presenter's config in BrowseWebActivity.
     */
    fun onTerm(@Suppress("UNUSED_PARAMETER") view: View) {
        BrowseWebActivity.startWithUrlAndTitle(
            this,
            getPresenter().getConfigEntities().termsService,
            getString(R.string.index_txt_service),
            false
        )
    }

    /**
     * Opens the privacy policy URL from the presenter's config the same way.
     */
    fun onPolice(@Suppress("UNUSED_PARAMETER") view: View) {
        BrowseWebActivity.startWithUrlAndTitle(
            this,
            getPresenter().getConfigEntities().privacyPolicy,
            getString(R.string.index_txt_privacy),
            false
        )
    }

    override fun onWealthLoaded() {

    }

    /**
     * Adds topOffset pixels above every item after adapter position 0; position is overwritten on
     * each call, so it holds only the last measured view.
     */
    internal class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        private var topOffset = 0
        private var position = 0

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.top = topOffset
            }
        }
    }
}
