/*
 * Runs a subscription purchase screen that shows pay items in a two-column grid, plays a looping
 * promo video and hands purchases to a PurchaseManager. The PayContract presenter loads items and
 * delivers them to showPayItems. That method rewrites 6- and 12-month prices as monthly averages,
 * picks a default item, starts a discount countdown if any promotion is running, and passes sorted
 * SKU ids to the manager. The manager reports back through presenterListener, which drives the
 * loading state, forwards orders to the presenter, and closes the screen on disconnect. initView
 * must run before initData, because it creates presenter3, which initData and every callback use.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.log.DateUtils
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import app.dialog.PayDialog
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.pay.contract.PayContract
import app.pay.presenter.PayPresenter
import app.share.SafeParser
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.common.res.view.font.FontTextView
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.pay.adapter.PayItemTwoAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemTwoAdapter
import com.cylerix.view.video.VideoPlayer
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import java.text.NumberFormat
import java.util.Random
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

class PayVip2Activity : BaseActivity<PayContract>(), PayContract.PayView {
    /**
     * Hold the remaining discount time split into units. showDiscount fills them, and
     * tickCountdown displays and decrements them once a second.
     */
    private var countdownSeconds: Int = 0
    private var countdownDays: Int = 0
    private var countdownHours: Int = 0
    private var countdownMinutes: Int = 0
    private var adapter: PayItemTwoAdapter? = null
    private var tvMemo: TextView? = null
    /**
     * Used only for the delayed showListRunnable, and cleared in onDestroy.
     */
    private var handler: Handler = Handler()
    /**
     * Fallback delay after which showList reveals the grid, even if no item list or error has
     * arrived.
     */
    private val delayMillis = 3000L
    private val showListRunnable = Runnable { showList() }
    /**
     * When the user taps a grid cell, the button label and the manager's selected item both follow
     * it.
     */
    private val payItemListener = object : PayItemTwoAdapter.PayItemTwoSelectListener {
        override fun onItemSelected(position: Int, info: PayItemInfo) {
            updatePayButton(info)
            presenter3?.setSelectedItem(info)
        }
    }

    /**
     * Created in initView and null before that, so every use goes through ?. or !!.
     */
    private var presenter3: PurchaseManager? = null

    private val presenterListener = object : PayCallback {
        override fun onConnected() {
        }

        override fun onDisconnected() {
            // Losing the purchase connection closes the screen.
            finish()
        }

        // Reveals the grid at once instead of waiting for the 3 s fallback.
        override fun onError() {
            adapter?.notifyDataSetChanged()
            showList()
        }

        // When show is true, errorCode and loading go to BaseActivity's loading helper; when it is
        // false, only the spinner is hidden.
        override fun onPurchaseResult(show: Boolean, errorCode: String?, loading: Boolean) {
            UiLogger.logDebug("pay", "onShowWaitDlg" + show)
            if (show) {
                showLoadingWithTextAndFlag(show, errorCode, loading)
            } else {
                showLoading(false)
            }
        }

        override fun onRestore() {
        }

        // Hands the finished order's goods id, price, signed data and pay type to the PayContract
        // presenter.
        override fun onOrderResult(goodsId: String?, price: String?, signedData: String?, payType: Int) {
            getPresenter().purchaseVip(goodsId, price, signedData, payType)
        }
    }

    override fun onWealthLoaded() {

    }

    override fun showPayItems(payItemInfos: List<PayItemInfo>) {
        showLoading(false)
        // A switch value of 1 selects the 1-month item; any other value selects the 12-month item.
        val defaultMonth: Int = ConfigService.getInstance().toolsModule.getFunctionSwitchValue("default_pay_month")
        var lastIndex = -1
        var discountTime = 0
        var currency: String? = null
        val format: NumberFormat = NumberFormat.getInstance()
        format.setMaximumFractionDigits(2)

        //赋值本地化货币符号
        for (payItemInfo in payItemInfos) {
            payItemInfo.googleCurrency = payItemInfo.currency
            // Despite its name, currency ends up holding a price string: that of the last
            // non-promotional 1-month item, preferring beforePrice over afterPrice. The second
            // loop uses it as the struck-through price of the 6- and 12-month items.
            if (payItemInfo.promotionEndTime <= 0 && payItemInfo.monthType == 1) {
                currency = if (TextUtils.isEmpty(payItemInfo.beforePrice))
                    payItemInfo.afterPrice
                else
                    payItemInfo.beforePrice
            }
            // discountTime keeps the largest remaining promotion time in seconds, e.g.
            // promotionEndTime 1000 and serverTime 400 give 600. When serverTime is 0, the device
            // clock is used instead.
            var temp = payItemInfo.promotionEndTime
            if (temp > 0) {
                if (temp - payItemInfo.serverTime > discountTime) {
                    discountTime = if (payItemInfo.serverTime > 0) {
                        (temp - payItemInfo.serverTime)
                    } else {
                        (temp - System.currentTimeMillis() / 1000).toInt()
                    }
                }

            }
        }

        // 12 and 6 month items show the monthly average price, with "," turned into "."
        var avg = 0f
        // need is never reset, so once one item's price contains a comma, every later averaged
        // price also has its commas replaced.
        var need: Boolean = false
        for (payItemInfo in payItemInfos) {
            // Only non-promotional 6- and 12-month items are rewritten; beforePrice becomes null
            // if no 1-month price was found.
            if (payItemInfo.promotionEndTime <= 0) {
                if (payItemInfo.monthType == 12 || payItemInfo.monthType == 6) {
                    payItemInfo.beforePrice = currency
                } else {
                    continue
                }
            } else {
                continue
            }

            // indexOf > 0 ignores a comma at position 0.
            if (payItemInfo.afterPrice.indexOf(",") > 0) {
                payItemInfo.afterPrice = payItemInfo.afterPrice.replace(",", ".")
                need = true
            }
            // Example: "71,88" on a 12-month item becomes "71.88", then 71.88 / 12 ≈ 5.99,
            // formatted to at most 2 decimals. In a comma locale that gives "5,99", which need
            // turns into "5.99".
            if (payItemInfo.monthType == 12) {
                avg = (SafeParser.toFloat(payItemInfo.afterPrice) / 12)
            } else if (payItemInfo.monthType == 6) {
                avg = (SafeParser.toFloat(payItemInfo.afterPrice) / 6)
            }
            if (need) {
                var formatted: String? = format.format(avg)
                payItemInfo.afterPrice = formatted!!.replace(",", ".")
            } else {
                payItemInfo.afterPrice = format.format(avg)
            }
        }

        // The manager gets the list before selection, so setSelectedItem and setSelectedPosition
        // refer to it.
        presenter3?.setPayItems(payItemInfos)
        for (payItemInfo in payItemInfos) {
            // lastIndex ends as the matched item's index. Each skipped item adds 1 after the when
            // block, and the match adds 1 before break, e.g. [1-month, 12-month] with default 12
            // gives 0 then 1. Items with a promotionBeginTime are never chosen. If nothing
            // matches, lastIndex is size - 1 and no item is selected.
            when (defaultMonth) {
                1   -> //1个月份 默认选中
                    if (payItemInfo.monthType == 1 && payItemInfo.promotionBeginTime <= 0) {
                        lastIndex++
                        updatePayButton(payItemInfo)
                        presenter3?.setSelectedItem(payItemInfo)
                        break
                    }
                else -> //12个月份 默认选中
                    if (payItemInfo.monthType == 12 && payItemInfo.promotionBeginTime <= 0) {
                        lastIndex++
                        updatePayButton(payItemInfo)
                        presenter3?.setSelectedItem(payItemInfo)
                        break
                    }
            }
            lastIndex++
        }

        // The countdown banner appears only when some promotion had positive remaining time.
        if (discountTime > 0) {
            showDiscount(discountTime)
        }

        // The same index goes to the manager and the adapter, so the highlighted cell and the
        // purchasable item agree.
        presenter3?.setSelectedPosition(lastIndex)
        adapter?.setSelectedPosition(lastIndex)
        adapter?.notifyDataSetChanged()
        val purchaseManager = presenter3?.payItems
        // The array has one slot per manager item plus two fixed SKU ids at the end, and it is
        // sorted before being handed to the manager.
        val subSkus = arrayOfNulls<String>(purchaseManager!!.size + 2)
        var i = 0
        for (item in payItemInfos) {
            subSkus[i] = item.itemId
            i++
        }
        subSkus[presenter3?.payItems!!.size] = "ve.1week"
        subSkus[presenter3?.payItems!!.size + 1] = "ve.halfyear"

        presenter3?.let {
            subSkus.sort()
            it.setSubSkus(subSkus)
        }
        presenter3?.consumeSubs()
    }

    override fun createPresenter(): PayContract {
        return PayPresenter(this)
    }

    /**
     * Passes the payment verification status and result on to the PurchaseManager.
     */
    override fun onPayResult(payStatus: Int, payResult: Int) {
        presenter3?.onVerifyResult(payStatus, payResult)
    }

    /**
     * Also cancels the pending fallback, so an error-triggered reveal is not repeated 3 s after
     * start.
     */
    private fun showList() {
        showLoading(false)
        val rcv_items = findViewById<RecyclerView>(com.cylerix.android.videoeditor.R.id.mRvCommonList)
        rcv_items.visibility = View.VISIBLE
        handler.removeCallbacks(showListRunnable)
    }

    private var countdownHandler: Handler = Handler()
    private var countdownRunnable: Runnable = object : Runnable {
        override fun run() {
            tickCountdown()
        }
    }

    /**
     * Displays first and then decrements with borrow. For example, 0d 0h 1m 0s is shown as
     * 00/00/01/00 and then becomes 0m 59s. It reposts itself every second until onDestroy clears
     * countdownHandler.
     */
    private fun tickCountdown() {
        findViewById<FontTextView>(com.cylerix.android.videoeditor.R.id.ftDay).text = formatTwoDigits(countdownDays)
        findViewById<FontTextView>(com.cylerix.android.videoeditor.R.id.ftHour).text = formatTwoDigits(countdownHours)
        findViewById<FontTextView>(com.cylerix.android.videoeditor.R.id.ftMin).text = formatTwoDigits(countdownMinutes)
        findViewById<FontTextView>(com.cylerix.android.videoeditor.R.id.ftSec).text = formatTwoDigits(countdownSeconds)
        countdownSeconds--

        if (countdownSeconds < 0) {
            countdownMinutes--
            countdownSeconds = 59
            if (countdownMinutes < 0) {
                countdownMinutes = 59
                countdownHours--

                if (countdownHours < 0) {
                    countdownHours = 23
                    countdownDays--
                }
            }
        }

        countdownHandler.postDelayed(countdownRunnable, 1000L)
    }

    /**
     * For pay source 2, the dialog shows when a roll of 0..100 is at most the
     * "subscription_retention" switch value; a value of 30 passes 31 of 101 rolls. Other sources
     * skip the roll. Either way, today's date is stored on success, so a second back press on the
     * same date returns false.
     */
    private fun shouldShowRetentionPop(): Boolean {
        var popUpTime = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")
        if (presenter3 != null && presenter3!!.paySource == 2) {
            //判断挽留弹窗的
            //挽留弹窗出现比例
            var subscriptionRetention = ConfigService.getInstance().toolsModule.getFunctionSwitchValue("subscription_retention")
            //结果比例
            var result = Random().nextInt(101)
            if (result <= subscriptionRetention && popUpTime != DateUtils.getCurrentDate()) {
                ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate())
                ConfigMng.getInstance().commit()
                return true
            }
        } else if (popUpTime != DateUtils.getCurrentDate()) {
            ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate())
            ConfigMng.getInstance().commit()
            return true
        }
        return false
    }

    /**
     * Adds topSpace above every item except adapter position 0. topSpace is 0 unless set, and
     * lastPosition records the last position measured.
     */
    private class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        var topSpace: Int = 0
        var lastPosition: Int = 0

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            lastPosition = parent.getChildAdapterPosition(view)
            //如果当前的位置索引大于0既不是第一个元素则设置顶部的距离
            if (lastPosition > 0) {
                outRect.top = topSpace
            }
        }


    }

    /**
     * Pads single digits for the countdown, e.g. 7 → "07" and 12 → "12".
     */
    private fun formatTwoDigits(num: Int): String {
        if (num >= 10) {
            return num.toString()
        } else {
            return "0" + num
        }
    }

    /**
     * Starting without a source extra defaults to 1, as start(context) does. The list extra is
     * read too, but neither start method puts it, so it is null then. The grace dialog and in-app
     * check run 1 s later on tvPayGo's queue, while the spinner shows until items arrive or the 3
     * s fallback fires.
     */
    private fun initData() {
        //来源
        var payType = intent.getIntExtra(KEY_PAY_SOURCE, 1)
        var payTypeList = intent.getIntegerArrayListExtra(KEY_PAY_SOURCES);
        presenter3?.init(payType, payTypeList, TAG, this);
        getPresenter().loadUserWealth();
        getPresenter().loadPayItems();
        findViewById<TextView>(com.cylerix.android.videoeditor.R.id.tvPayGo).postDelayed({
            presenter3?.showGraceDialog()
            presenter3?.checkInappInApp()
        }, 1000)
        showLoading()
        handler.postDelayed(showListRunnable, delayMillis)
    }

    override fun getDefaultIconRes(): Int {
        return com.cylerix.android.videoeditor.R.drawable.svg_close_1
    }

    /**
     * resetPayItems runs before the adapter is built on presenter3.payItems. Each cell is half of
     * (screen width − 60 dp), e.g. 1080 px at 3x density gives (1080 − 180) / 2 = 450 px, and is
     * 120 dp tall.
     */
    private fun initView() {
        setupToolbar(findViewById<Toolbar>(com.cylerix.android.videoeditor.R.id.toolbar), true)
        tvMemo = findViewById(com.cylerix.android.videoeditor.R.id.tv_vipmemo)
        tvMemo?.setText(resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_vipbenefits1))

        presenter3 = PurchaseManager();
        presenter3?.setDataListener(presenterListener);
        val rcv_items = findViewById<RecyclerView>(com.cylerix.android.videoeditor.R.id.mRvCommonList)
        rcv_items.setLayoutManager(GridLayoutManager(this, 2))
        presenter3?.resetPayItems();
        adapter = PayItemTwoAdapter(this, presenter3!!.payItems)
        adapter!!.setAdapterCallback(payItemListener)
        var itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(30 * 2f)) / 2
        val itemHeight = DisplayUtil.dpToPx(120f)
        adapter?.setItemSize(itemWidth, itemHeight)
        rcv_items.setAdapter(adapter)
        val animation = AnimationUtils.loadAnimation(
                this@PayVip2Activity, com.cylerix.android.videoeditor.R.anim.scale_vip_btn)
        findViewById<TextView>(com.cylerix.android.videoeditor.R.id.tvPayGo).startAnimation(animation)

        val subBanners = getPresenter().getBannerItems()
        PaySubBannerItemTwoAdapter(this, subBanners)
    }



    /**
     * Plays the raw vip_mb clip looping with touch and full-screen features off. The cover image
     * stays visible until the first progress above 0 hides it.
     */
    private fun initVideo() {
        findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).hideControlView()
        findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).ivCover.visibility = View.VISIBLE
        val url: String = RawResourceDataSource.buildRawResourceUri(R.raw.vip_mb).toString()
        com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder().setIsTouchWiget(false)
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
                    override fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
                        if (progress > 0) {
                            if (findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).ivCover.visibility == View.VISIBLE) {
                                findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).ivCover.visibility = View.GONE
                            }
                        }

                    }
                })
                .setVideoAllCallBack(object : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                    override fun onAutoComplete(url: String, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                    }

                    override fun onStartPrepared(url: String, vararg objects: Any?) {
                        super.onStartPrepared(url, *objects)
                    }

                    override fun onClickStartIcon(url: String, vararg objects: Any?) {
                        super.onClickStartIcon(url, *objects)
                    }

                    override fun onPrepared(url: String, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                    }
                })
                .build(findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player))

        findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).startPlayLogic()
    }

    /**
     * Follows the activity lifecycle; resumeVideo also hides the cover, since the clip has already
     * started.
     */
    private fun onVideoPause() {
        if (findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player) != null) {
            findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).onVideoPause()
        }
    }

    private fun resumeVideo() {
        if (findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player) != null) {
            findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).onVideoResume()
            findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player).ivCover.visibility = View.GONE
        }
    }

    /**
     * Stops the shared GSYVideoManager instance, not just this view.
     */
    private fun releaseVideo() {
        if (findViewById<VideoPlayer>(com.cylerix.android.videoeditor.R.id.video_player) != null) {
            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().stop()
        }
    }

    /**
     * 挽留弹窗的回调
     */
    private val dialogListener = object : PayDialog.PayListener {
        // "Pay" in the retention dialog buys the item it offers, and "close" leaves the screen.
        override fun onPay(payItemInfo: PayItemInfo?) {
            selectPayItem(payItemInfo)
        }

        override fun onClose() {
            finish()
        }
    }

    /**
     * The item may be null here, e.g. when nothing was selected before payGo.
     */
    fun selectPayItem(payItemInfo: PayItemInfo?) {
        presenter3?.startPurchase(payItemInfo)
    }

    /**
     * Items with trial days show the trial-length label; others show the plain continue text.
     */
    private fun updatePayButton(item: PayItemInfo) {
        if (item.trialDay > 0) {
            findViewById<TextView>(com.cylerix.android.videoeditor.R.id.tvPayGo).setText(resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_trial, item.trialDay.toString()))
        } else {
            findViewById<TextView>(com.cylerix.android.videoeditor.R.id.tvPayGo).setText(resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_continue))
        }
    }

    //	辅助方法
    private fun showLoading() {
        showLoading(true)
    }

    /**
     * Example: second = 90061 gives days 1, hours 25 − 24 = 1, minutes 1501 − 1440 − 60 = 1 and
     * seconds 90061 − 86400 − 3600 − 60 = 1. tickCountdown then starts the once-a-second display
     * at once.
     */
    fun showDiscount(second: Int) {
        findViewById<RelativeLayout>(com.cylerix.android.videoeditor.R.id.llDiscount).visibility = View.VISIBLE
        countdownDays = (second / (24 * 60 * 60)).toInt()
        countdownHours = (second / 3600 - countdownDays * 24).toInt()
        countdownMinutes = (second / 60 - countdownDays * 24 * 60 - countdownHours * 60).toInt()
        countdownSeconds = (second - countdownDays * 24 * 60 * 60 - countdownHours * 60 * 60 - countdownMinutes * 60).toInt()

        tickCountdown()
    }

    override fun onBackPressed() {
        // The retention dialog is considered only when an item is selected. It reports two events
        // and marks the result source as 30 before offering that item.
        if (presenter3?.selectedItem != null) {
            if (shouldShowRetentionPop()) {
                //出现挽留弹窗
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                presenter3?.setPayResultSource(30)
                val show = PayDialog.show(this@PayVip2Activity, presenter3?.selectedItem)
                show.setListener(dialogListener)
                show.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    fun payGo(view: View) {
        // Marks a button purchase with source −1, unlike the 30 set before the retention dialog.
        presenter3?.setPayResultSource(-1)
        selectPayItem(presenter3?.selectedItem)
    }

    fun onTerm(view: View) {
        // The terms and privacy URLs come from the presenter's config entities and open in
        // BrowseWebActivity.
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().termsService, getString(R.string.index_txt_service), false)
    }

    fun onPolice(view: View) {
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().privacyPolicy, getString(R.string.index_txt_privacy), false)
    }

    fun onConsume(view: View) {
        // Asks the PurchaseManager to restore earlier purchases.
        presenter3?.restorePurchases()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_pay_2)
        // The order matters: initView creates presenter3 and the adapter that initData's calls
        // rely on, and the video starts last.
        initView()
        initData()
        initVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both handlers stops delayed runnables from touching views after destruction.
        // Exceptions from endConnection are swallowed, so video release still runs.
        handler.removeCallbacksAndMessages(null)
        countdownHandler.removeCallbacksAndMessages(null)
        try {
            presenter3?.endConnection()
        } catch (e: java.lang.Exception) {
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

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    companion object {
        val KEY_PAY_SOURCE = "key_pay_source"
        private val KEY_PAY_SOURCES = "key_pay_sources"
        val TAG = "PayVipTwoActivity"

        /**
         * The pay type travels as KEY_PAY_SOURCE and is read back in initData.
         */
        fun start(context: Context, payType: Int) {
            val intent = Intent(context, PayVip2Activity::class.java)
            intent.putExtra(KEY_PAY_SOURCE, payType)
            context.startActivity(intent)
        }

        fun start(context: Context) {
            val intent = Intent(context, PayVip2Activity::class.java)
            context.startActivity(intent)
        }
    }

}
