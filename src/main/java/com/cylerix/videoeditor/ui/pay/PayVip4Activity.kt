/*
 * Runs a subscription paywall screen that plays a looping muted-style promo video, auto-scrolls a
 * banner strip, lists purchasable plans and shows a promotion countdown. The screen presenter from
 * createPresenter loads config, banners and plan data, and a PurchaseManager held in presenter5
 * drives billing, selection and purchase callbacks back through payViewListener. onCreate must
 * call initViews before initData, because initViews creates presenter5 and initData then
 * initializes it. Two handlers carry repeating work: mainHandler for banner scrolling and the
 * delayed list reveal, countdownHandler for the one-second countdown tick, and onDestroy clears
 * both before ending the billing connection and stopping playback.
 */
package com.cylerix.videoeditor.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.common.res.view.font.FontTextView
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.videoeditor.ui.pay.adapter.PayItemAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemTwoAdapter
import com.cylerix.view.video.VideoPlayer
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

import app.editor.log.DateUtils
import app.editor.log.UiLogger
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.dialog.PayDialog
import app.pay.contract.PayContract
import app.pay.presenter.PayPresenter
import app.share.SafeParser
import app.log.ViewIds

import java.text.NumberFormat
import java.util.Random

class PayVip4Activity : BaseActivity<PayContract>(), PayContract.PayView {
    private var payItemAdapter: PayItemAdapter? = null
    private var bannerAdapter: PaySubBannerItemTwoAdapter? = null
    /**
     * Created in initViews; every use goes through a safe call, so calls made before that point do
     * nothing.
     */
    private var presenter5: PurchaseManager? = null
    private var bannerLayoutManager: LinearLayoutManager? = null
    private var countdownHandler: Handler = Handler()
    /**
     * Each run repaints the countdown and posts itself again, so the tick keeps going until
     * onDestroy clears countdownHandler.
     */
    private var countdownRunnable: Runnable = Runnable {
        updateCountdownNew()
    }
    /**
     * Remaining promotion time split into units; showDiscountCountdown sets them and
     * updateCountdownNew decrements them with borrowing.
     */
    private var daysLeft: Int = 0
    private var secondsLeft: Int = 0
    private var minutesLeft: Int = 0
    private var hoursLeft: Int = 0
    private val mainHandler: Handler = Handler()
    /**
     * Milliseconds after initData before the plan list is forced visible, even if loading has not
     * finished.
     */
    private val listShowDelay = 3000L
    /**
     * Moves the banner list 3 pixels every 20 ms, which is about 150 pixels per second; for the
     * languages "ar" and "arb" it moves the other way so the strip runs with right-to-left text.
     * It reposts itself with no stop condition other than onDestroy.
     */
    private val scrollRunnable: Runnable = object : Runnable { override fun run() {
        if (LanguageUtil.getCurrentLanguage() == "ar" || LanguageUtil.getCurrentLanguage() == "arb") {
            findViewById<RecyclerView>(ViewIds.mRvBannerList).scrollBy(-3, 0)
        } else {
            findViewById<RecyclerView>(ViewIds.mRvBannerList).scrollBy(3, 0)
        }
        mainHandler.postDelayed(this, 20)
    } }
    private val showListRunnable: Runnable = Runnable {
        showCommonList()
    }
    /**
     * Expects a non-null item, because data!! throws on null. It updates the pay button label
     * first and then records the choice in presenter5, so payGo buys what was last tapped.
     */
    private val itemClickListener: PayItemAdapter.OnItemClickListener = object : PayItemAdapter.OnItemClickListener {
        override fun onItemClick(index: Int, data: PayItemInfo?) {
            upDateButton(data!!)
            presenter5?.setSelectedItem(data)
        }
    }

    override fun createPresenter(): PayContract = PayPresenter(this)

    override fun getDefaultIconRes() = com.cylerix.android.videoeditor.R.drawable.svg_close_1

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_pay_4)
        initViews()
        initData()
        initVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Handlers are cleared first so that no scroll or countdown tick touches views after the
        // screen is gone.
        mainHandler.removeCallbacksAndMessages(null)
        countdownHandler.removeCallbacksAndMessages(null)
        // Any exception from endConnection is ignored so that releaseVideo still runs.
        try {
            presenter5?.endConnection()
        } catch (e: Exception) {
        }
        releaseVideo()
    }

    override fun onPause() {
        super.onPause()
        onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        resumeVideo()
    }

    fun onConsume(view: View) {
        presenter5?.restorePurchases()
    }

    fun onPolice(view: View) {
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().privacyPolicy, getString(R.string.index_txt_privacy), false)

    }

    fun onTerm(view: View) {
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().termsService, getString(R.string.index_txt_service), false)
    }

    fun payGo(view: View) {
        // A source of -1 marks a purchase started from the main button; onBackPressed sets 30
        // before the retention dialog path.
        presenter5?.setPayResultSource(-1)
        sendItemToPresenter(presenter5?.getSelectedItem())
    }

    private fun resumeVideo() {
        // Playback calls are skipped when the layout has no player view.
        if (findViewById<VideoPlayer>(ViewIds.videoPlayer) != null) {
            findViewById<VideoPlayer>(ViewIds.videoPlayer)?.onVideoResume()
            // The cover image is hidden on resume because playback continues from the paused
            // frame.
            findViewById<VideoPlayer>(ViewIds.videoPlayer)?.getIvCover()?.visibility = View.GONE
        }
    }

    private fun onVideoPause() {
        if (findViewById<VideoPlayer>(ViewIds.videoPlayer) != null) {
            findViewById<VideoPlayer>(ViewIds.videoPlayer)?.onVideoPause()
        }
    }

    private fun releaseVideo() {
        if (findViewById<VideoPlayer>(ViewIds.videoPlayer) == null)
            return
        GSYVideoManager.instance().stop()
    }

    private fun initVideo() {
        // The cover stays visible until the progress listener sees playback move, so no blank
        // frame shows while the raw video loads.
        findViewById<VideoPlayer>(ViewIds.videoPlayer).hideControlView()
        findViewById<VideoPlayer>(ViewIds.videoPlayer).getIvCover().visibility = View.VISIBLE
        // The promo clip is bundled as a raw resource, and its resource URI serves as the player
        // URL.
        val rawPath = RawResourceDataSource.buildRawResourceUri(R.raw.vip_mb).toString()
        GSYVideoOptionBuilder().setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setNeedShowWifiTip(false)
            .setUrl(rawPath)
            .setCacheWithPlay(true)
            .setLooping(true)
            .setOnTouchIntercept(false)
            .setGSYVideoProgressListener(object : GSYVideoProgressListener {
                override fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
                    // Hides the cover once progress is above zero; the visibility check means the
                    // change is applied only once.
                    if (progress > 0 && findViewById<VideoPlayer>(ViewIds.videoPlayer)?.getIvCover()?.visibility == View.VISIBLE) {
                        findViewById<VideoPlayer>(ViewIds.videoPlayer)?.getIvCover()?.visibility = View.GONE
                    }
                }
            })
            .setVideoAllCallBack(VideoEventListener())
            .build(findViewById<VideoPlayer>(ViewIds.videoPlayer))
        findViewById<VideoPlayer>(ViewIds.videoPlayer).startPlayLogic()
    }

    /**
     * Each override passes straight to the base callback without extra handling.
     */
    private class VideoEventListener : GSYSampleCallBack() {
        override fun onClickStartIcon(url: String, vararg objects: Any?) {
            super.onClickStartIcon(url, *objects)
        }

        override fun onPrepared(url: String, vararg objects: Any) {
            super.onPrepared(url, *objects)
        }

        override fun onStartPrepared(url: String, vararg objects: Any?) {
            super.onStartPrepared(url, *objects)
        }

        override fun onAutoComplete(url: String, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
        }
    }

    override fun onWealthLoaded() {
    }

    /**
     * Prepares the plan list for display and picks a default plan. The first pass finds the
     * monthly reference price and the longest promotion. The second pass turns 6- and 12-month
     * prices into per-month prices. Then the default item is selected, the countdown starts if a
     * promotion is running, and the subscription ID list is sent to presenter5.
     */
    override fun showPayItems(skuItems: List<PayItemInfo>) {
        showLoading(false)

        val toolsModule = ConfigService.getInstance().toolsModule
        // When this switch equals 1 the default plan is the monthly one; any other value makes it
        // the 12-month plan.
        val defaultMonthType = toolsModule.getFunctionSwitchValue("default_pay_month")


        var monthPriceStr: String? = null
        var maxdead = 0
        val fmt = NumberFormat.getInstance()
        fmt.maximumFractionDigits = 2
        // Records the price of the last non-promotional monthly item, using beforePrice if present
        // and otherwise afterPrice. It also keeps the largest remaining promotion time in seconds.
        // Example: promotionEndTime 1000 with serverTime 400 gives 600. When serverTime is not
        // positive, the device clock in seconds is the reference.
        skuItems.forEach {
            it.googleCurrency = it.currency
            if (it.promotionEndTime <= 0) {
                if (it.monthType == 1) {
                    monthPriceStr = if (TextUtils.isEmpty(it.beforePrice)) it.afterPrice else it.beforePrice
                }
            }
            val dead = it.promotionEndTime - it.serverTime
            if (it.promotionEndTime > 0 && dead > maxdead) {
                if (it.serverTime > 0) {
                    maxdead = it.promotionEndTime - it.serverTime
                } else {
                    maxdead = (it.promotionEndTime - System.currentTimeMillis() / 1000).toInt()
                }
            }
        }
        var avgPrice = 0.0f
        var hascomma = false
        // Promotional items are skipped. For 6- and 12-month plans, the monthly price becomes the
        // struck-through price and afterPrice becomes a per-month average with at most two
        // fraction digits. Example: afterPrice "71,88" on a 12-month item becomes "71.88", which
        // divides to 5.99.
        skuItems.forEach {
            if (it.promotionEndTime > 0)
                return@forEach
            if (it.monthType == 12 || it.monthType == 6) {
                it.beforePrice = monthPriceStr
                // A comma is swapped for a dot so SafeParser can read the number. Once any item
                // had a comma, hascomma stays set, and later items also get commas in their
                // formatted result turned into dots.
                if (it.afterPrice.indexOf(",") > 0) {
                    it.afterPrice = it.afterPrice.replace(",", ".")
                    hascomma = true
                }
                avgPrice = when (it.monthType) {
                    12 -> SafeParser.toFloat(it.afterPrice) / 12
                    6 -> SafeParser.toFloat(it.afterPrice) / 6
                    else -> 0.0f
                }
                if (hascomma) {
                    it.afterPrice = fmt.format(avgPrice).replace(",", ".")
                } else {
                    it.afterPrice = fmt.format(avgPrice)
                }
            }
        }
        // ends on the chosen item's index, or on the last index when none matches
        var selPos = -1
        presenter5?.setPayItems(skuItems)
        // Only items whose promotionBeginTime is not positive qualify. Example: three items with
        // the match at index 2 move selPos through -1, 0, 1 and the match makes it 2.
        for (item in skuItems) {
            if (defaultMonthType == 1) {
                if (item.monthType == 1 && item.promotionBeginTime <= 0) {
                    upDateButton(item)
                    presenter5?.setSelectedItem(item)
                    selPos++
                    break
                }
            } else {
                if (item.monthType == 12 && item.promotionBeginTime <= 0) {
                    upDateButton(item)
                    presenter5?.setSelectedItem(item)
                    selPos++
                    break
                }
            }
            selPos++
        }

        if (maxdead > 0) {
            showDiscountCountdown(maxdead)
        }
        presenter5?.setSelectedPosition(selPos)
        payItemAdapter?.setSelectedPosition(selPos)
        payItemAdapter?.notifyDataSetChanged()
        // Two extra slots hold fixed subscription IDs that come after the item IDs. The whole
        // array is sorted before it is handed over, so its order does not follow the item list
        // order.
        val basicArray = arrayOfNulls<String?>(presenter5?.getPayItems()!!.size + 2)
        var count = 0
        skuItems.forEach {
            basicArray[count++] = it.itemId
        }
        basicArray[presenter5?.getPayItems()!!.size] = "ve.1week"
        basicArray[presenter5?.getPayItems()!!.size + 1] = "ve.halfyear"
        presenter5?.setSubSkus(
            basicArray
                .also { it.sort() }
        )
        // Runs after the SKU list is set, so the consume step works against the updated IDs.
        presenter5?.consumeSubs()
    }

    /**
     * Forwards the server verification result to the billing manager, which reports back through
     * payViewListener.
     */
    override fun onPayResult(code: Int, errorCode: Int) {
        presenter5?.onVerifyResult(code, errorCode)
    }

    private fun showWaitDialog() {
        showLoading(true)
    }

    private fun sendItemToPresenter(data: PayItemInfo?) {
        presenter5?.startPurchase(data)
    }

    private fun initViews() {
        setupToolbar(findViewById<Toolbar>(ViewIds.toolbar), true)
        presenter5 = PurchaseManager()
        // The listener must be attached before any billing call so that errors and purchase states
        // reach this screen.
        presenter5?.setDataListener(payViewListener)

        findViewById<RecyclerView>(ViewIds.mRvCommonList).layoutManager = LinearLayoutManager(this)
        // The adapter is built on the list returned after the reset; showPayItems later calls
        // setPayItems and notifyDataSetChanged to refresh what it shows.
        presenter5?.resetPayItems()
        payItemAdapter = PayItemAdapter(this, presenter5?.getPayItems()!!)
        payItemAdapter?.setCallback(itemClickListener)
        findViewById<RecyclerView>(ViewIds.mRvCommonList).adapter = payItemAdapter

        // The pay button keeps a scale animation from the moment the screen opens.
        val anim = AnimationUtils.loadAnimation(this, com.cylerix.android.videoeditor.R.anim.scale_vip_btn)
        findViewById<TextView>(ViewIds.tvPayGo).startAnimation(anim)

        bannerAdapter =
            PaySubBannerItemTwoAdapter(this, getPresenter()
                .getBannerItems())
        bannerLayoutManager = LinearLayoutManager(this)
        bannerLayoutManager?.orientation =
            LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(ViewIds.mRvBannerList).layoutManager = bannerLayoutManager
        findViewById<RecyclerView>(ViewIds.mRvBannerList).adapter = bannerAdapter
    }

    private fun initData() {
        // The pay source defaults to 1 when the launching intent has none, which is the case for
        // start(context). Neither starter puts the sources list, so that extra is null when the
        // screen opens through them.
        presenter5?.init(
            intent.getIntExtra(KEY_PAY_SOURCE, 1),
            intent.getIntegerArrayListExtra(KEY_PAY_SOURCES),
            PayVip1Activity.getTag(),
            this)
        getPresenter().loadUserWealth()
        getPresenter().loadPayItems()
        // Posted on the button view so the grace dialog and in-app check run one second after
        // startup, once the window is attached.
        findViewById<TextView>(ViewIds.tvPayGo).postDelayed({
            presenter5?.showGraceDialog()
            presenter5?.checkInappInApp()
        }, 1000)
        mainHandler.postDelayed(scrollRunnable, 500)
        // A loading overlay covers the screen until showPayItems, an error, or the 3-second
        // showListRunnable hides it.
        showWaitDialog()
        mainHandler.postDelayed(showListRunnable, listShowDelay)
    }

    private fun showCommonList() {
        showLoading(false)
        findViewById<RecyclerView>(ViewIds.mRvCommonList).visibility = View.VISIBLE
        // Removing the pending reveal makes a call from onError or from the timer take effect only
        // once.
        mainHandler.removeCallbacks(showListRunnable)
    }

    private fun upDateButton(data: PayItemInfo) {
        // Plans with a free trial show the trial day count on the button; all other plans show the
        // plain continue label.
        if (data.trialDay > 0) {
            findViewById<TextView>(ViewIds.tvPayGo).text = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_trial, data.trialDay.toString())
        } else {
            findViewById<TextView>(ViewIds.tvPayGo).text = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_continue)
        }
    }

    private val payViewListener: PayCallback = object : PayCallback {
        override fun onError() {
            payItemAdapter?.notifyDataSetChanged()
            showCommonList()
        }

        // When ishow is true, the overlay shows btnText and the subscription flag; otherwise it is
        // hidden.
        override fun onPurchaseResult(ishow: Boolean, btnText: String?, hasSub: Boolean) {
            UiLogger.logDebug("pay", "onShowWaitDlg$ishow")
            if (ishow) {
                showLoadingWithTextAndFlag(ishow, btnText, hasSub)
            } else {
                showLoading(false)
            }
        }

        override fun onRestore() {
        }

        override fun onOrderResult(sku: String?, moneyamount: String?, currency: String?, days: Int) {
            // After the billing manager has an order, the screen presenter records the VIP
            // purchase with its price, currency and duration.
            getPresenter().purchaseVip(sku, moneyamount, currency, days)
        }

        // Losing the billing connection closes the paywall.
        override fun onDisconnected() {
            finish()
        }

        override fun onConnected() {

        }

    }

    /**
     * Used by the retention dialog: paying there starts the same purchase path as the main button,
     * and closing it leaves the screen.
     */
    private val closeListener = object : PayDialog.PayListener {
        override fun onPay(item: PayItemInfo?) {
            sendItemToPresenter(item)
        }

        override fun onClose() {
            finish()
        }
    }

    /**
     * Returns whether the retention dialog may show now, and stores today's date whenever it
     * returns true, so each call can change the answer for later calls that day. For pay source 2,
     * a draw from 0 to 100 must not exceed the configured rate. Example: a rate of 30 passes on 31
     * of 101 values, and only if the dialog was not shown today. For other sources it allows one
     * showing per day.
     */
    private fun shouldShowRetentionPopup(): Boolean {
        val lastDate = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")
        val isOpen = if (presenter5 != null && presenter5?.getPaySource() == 2) {
            val retenRate =
                ConfigService.getInstance().toolsModule.getFunctionSwitchValue("subscription_retention")
            val isTodayShow = Random().nextInt(101) <= retenRate && lastDate != DateUtils.getCurrentDate()
            if (isTodayShow) {
                ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils
                    .getCurrentDate())
                ConfigMng.getInstance().commit()
                true
            } else {
                false
            }
        } else {
            if (lastDate == DateUtils.getCurrentDate()) {
                false
            } else {
                ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils
                    .getCurrentDate())
                ConfigMng.getInstance().commit()
                true
            }
        }
        return isOpen
    }

    override fun onBackPressed() {

        // The retention dialog is offered only when a plan is selected; otherwise back closes the
        // screen at once.
        if (presenter5?.getSelectedItem() != null) {
            if (shouldShowRetentionPopup()) {
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                if (presenter5 != null) {
                    // A source of 30 tags purchases that start from the retention dialog.
                    presenter5?.setPayResultSource(30)
                }
                val payDialog =
                    if (presenter5 != null)
                        PayDialog.show(this, presenter5?.getSelectedItem())
                    else
                        PayDialog.show(this, null)

                payDialog.setListener(closeListener)
                payDialog.show()
            } else {
                finish()
            }
            return
        }
        finish()
    }

    /**
     * Writes the current values first and then decrements one second with borrowing. Example: 0
     * days 01:00:00 becomes 0 days 00:59:59, because seconds wrap to 59, minutes to 59 and hours
     * borrow one.
     */
    private fun updateCountdownNew() {
        findViewById<FontTextView>(ViewIds.ftDay).text = formatTwoDigits(daysLeft)
        findViewById<FontTextView>(ViewIds.ftHour).text = formatTwoDigits(hoursLeft)
        findViewById<FontTextView>(ViewIds.ftMin).text = formatTwoDigits(minutesLeft)
        findViewById<FontTextView>(ViewIds.ftSec).text = formatTwoDigits(secondsLeft)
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
        // Re-arms the tick each second; this loop is never cancelled except by onDestroy.
        countdownHandler.postDelayed(countdownRunnable, 1000)
    }

    /**
     * Pads single digits with a leading zero, so 5 gives "05" and 12 gives "12".
     */
    private fun formatTwoDigits(time: Int): String {
        return if (time < 10) {
            "0$time"
        } else {
            time.toString()
        }
    }

    /**
     * Splits a span in seconds into days, hours, minutes and seconds. Example: 93784 gives 1 day,
     * 26 minus 24 is 2 hours, 1563 minus 1440 minus 120 is 3 minutes, and 4 seconds, which
     * displays as 01 02 03 04.
     */
    private fun showDiscountCountdown(countdown: Int) {
        findViewById<RelativeLayout>(ViewIds.llDiscount).visibility = View.VISIBLE
        daysLeft = countdown / 3600 / 24
        hoursLeft = countdown / 3600 - daysLeft * 24
        minutesLeft = countdown / 60 - daysLeft * 24 * 60 - hoursLeft * 60
        secondsLeft = countdown - daysLeft * 24 * 60 * 60 - hoursLeft * 60 * 60 - minutesLeft * 60
        updateCountdownNew()
    }

    /**
     * Adds topSpacing above every child except the first; a view with no adapter position gets -1
     * and also gets no spacing.
     */
    class SpaceItemDecoration(val topSpacing: Int) : RecyclerView.ItemDecoration() {
        private var position: Int = 0

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.top = topSpacing
            }
        }
    }

    companion object {

        val KEY_PAY_SOURCE = "key_pay_source"
        private val KEY_PAY_SOURCES = "key_pay_sources"

        /**
         * Opens the paywall with no source extra, so initData falls back to source 1.
         */
        fun start(context: Context) {
            val intent = Intent(context, PayVip4Activity::class.java)
            context.startActivity(intent)
        }

        fun startWithSource(context: Context, payFrom: Int) {
            val intent = Intent(context, PayVip4Activity::class.java)
            intent.putExtra(KEY_PAY_SOURCE, payFrom)
            context.startActivity(intent)
        }

    }
}
