/*
 * Shows a subscription paywall: a looping background video, a list of plans, a purchase button, an
 * optional discount countdown and a retention dialog on back press. onCreate runs initView,
 * loadData and initVideoPlayer in that order, and every purchase step goes through the
 * PurchaseManager created in initView. The presenter delivers plans to showPayItems, which
 * rewrites prices, picks the default plan, starts the countdown and hands product ids to the
 * manager. Purchase progress returns through payCallback, and order results are forwarded to the
 * presenter, whose verification comes back through onPayResult. Two handlers drive delayed work:
 * one reveals the list after a timeout, the other ticks the countdown once a second.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.pay.adapter.PayItemAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemTwoAdapter
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import app.pay.contract.PayContract
import app.pay.presenter.PayPresenter
import app.dialog.PayDialog
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.share.SafeParser
import app.editor.log.UiLogger
import app.editor.log.DateUtils
import kotlinx.android.synthetic.main.activity_pay_6.*
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import java.text.NumberFormat
import java.util.Random

class PayVip6Activity : BaseActivity<PayContract>(), PayContract.PayView {
    /**
     * The four countdown fields hold the time left to show on the next tick;
     * startDiscountCountdown splits a total into them and updateCountdown decrements them with
     * borrowing.
     */
    private var countdownDays = 0 // 天数
    private var countdownHours = 0 // 小时数
    private var countdownMinutes = 0 // 分钟数
    private var countdownSeconds = 0 // 秒数
    private var adapter: PayItemAdapter? = null
    private var manager: PurchaseManager? = null
    /**
     * Only schedules showListRunnable; onDestroy clears everything on it so the list reveal cannot
     * fire after the activity is gone.
     */
    private var handler = Handler()
    private val delayMillis: Long = 3000
    /**
     * Fallback reveal: loadData posts this after delayMillis so the list and loading state are
     * released even if plans never arrive.
     */
    private var showListRunnable = Runnable { showPayList() }
    /**
     * Keeps the button label and the manager's selection in step with the tapped row; a null info
     * throws NullPointerException at the non-null assertion.
     */
    private val itemClickListener: PayItemAdapter.OnItemClickListener = object : PayItemAdapter.OnItemClickListener {
        override fun onItemClick(index: Int, info: PayItemInfo?) {
            updatePayButtonText(info!!)
            manager?.setSelectedItem(info)
        }
    }
    /**
     * Receives billing events from the PurchaseManager; a lost connection closes the screen, and
     * an error refreshes the list and reveals it at once.
     */
    private val payCallback: PayCallback = object : PayCallback {
        override fun onConnected() {}
        override fun onDisconnected() {
            finish()
        }

        override fun onError() {
            adapter?.notifyDataSetChanged()
            showPayList()
        }

        override fun onRestore() {}

        // The store's order data goes to the presenter for verification; its answer comes back
        // through onPayResult and on to manager.onVerifyResult.
        override fun onOrderResult(productId: String?, orderId: String?, purchaseToken: String?, type: Int) {
            getPresenter().purchaseVip(productId, orderId, purchaseToken, type)
        }

        // When the purchase has finished, the flow passes to showLoadingWithTextAndFlag with the
        // order id and success flag; otherwise the loading indicator is simply hidden.
        override fun onPurchaseResult(isFinish: Boolean, orderId: String?, isSuccess: Boolean) {
            UiLogger.logDebug("pay", "onShowWaitDlg$isFinish")

            if (isFinish) {
                showLoadingWithTextAndFlag(isFinish, orderId, isSuccess)
            } else {
                showLoading(false)
            }
        }
    }

    /**
     * Used only by the retention dialog: paying there starts a purchase of the item it passes
     * back, and closing it ends the activity.
     */
    private var dialogListener: PayDialog.PayListener = object : PayDialog.PayListener {
        override fun onPay(selectedItem: PayItemInfo?) {
            selectPayItemInfo(selectedItem)
        }

        override fun onClose() {
            finish()
        }
    }

    private var timerHandler = Handler()
    private var countdownRunnable: Runnable = Runnable {
        // 更新倒计时显示
        updateCountdown()
    }

    companion object {
        private val TAG = "PayVipTwoActivity"
        private val KEY_PAY_SOURCE = "key_pay_source"
        private val KEY_PAY_SOURCES = "key_pay_sources" // 多来源传递
        /**
         * startWithSource writes the source under this key, and loadData reads it back with a
         * default of 1 when it is absent.
         */
        val sourceKey get() = KEY_PAY_SOURCE

        fun start(context: Context) {
            val intent = Intent(context, PayVip6Activity::class.java)
            context.startActivity(intent)
        }

        fun startWithSource(context: Context, source: Int) {
            val intent = Intent(context, PayVip6Activity::class.java)
            intent.putExtra(sourceKey, source)
            context.startActivity(intent)
        }
    }

    /**
     * Example of the rewrite: in a locale that formats with a dot, a 12-month plan priced 35.88
     * becomes a per-month figure of 2.99, and its beforePrice becomes the monthly plan's price.
     */
    override fun showPayItems(payItemInfos: List<PayItemInfo>) {
        showLoading(false)

        val cfgService = ConfigService.getInstance()
        val defaultPayMonth = cfgService.toolsModule.getFunctionSwitchValue("default_pay_month") // 默认月

        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 2
        var discountEndTime = 0
        var monthPrice: String? = null
        var priceWithComma = false
        // Two things are gathered here: the price of the non-promotional monthly plan, preferring
        // beforePrice, and the longest remaining promotion in seconds across all items.
        for (i in payItemInfos) {
            i.googleCurrency = i.currency
            if (i.promotionEndTime <= 0 && i.monthType == 1) {
                if (TextUtils.isEmpty(i.beforePrice)) {
                    monthPrice = i.afterPrice
                } else {
                    monthPrice = i.beforePrice
                }
            }
            if (i.promotionEndTime > 0) {
                // The comparison uses promotionEndTime minus serverTime, while the stored value
                // falls back to the device clock in seconds when serverTime is not positive.
                if (i.promotionEndTime - i.serverTime > discountEndTime) {
                    if (i.serverTime > 0) {
                        discountEndTime = i.promotionEndTime - i.serverTime
                    } else {
                        discountEndTime = (i.promotionEndTime - System.currentTimeMillis() / 1000).toInt()
                    }
                }
            }
        }

        var discountPrice = 0.0f
        // Each non-promotional 6- or 12-month plan gets the monthly price as its crossed-out price
        // and its own total divided into a per-month amount.
        for (info in payItemInfos) {
            if (info.promotionEndTime <= 0 && (info.monthType == 12 || info.monthType == 6)) {
                info.beforePrice = monthPrice
                // A comma only counts as a decimal separator when it is not the first character;
                // once one is seen, priceWithComma stays set for every later item in the loop.
                if (info.afterPrice.indexOf(",") > 0) {
                    info.afterPrice = info.afterPrice.replace(",", ".")
                    priceWithComma = true
                }
                if (info.monthType == 12) {
                    discountPrice = SafeParser.toFloat(info.afterPrice) / 12
                } else if (info.monthType == 6) {
                    discountPrice = SafeParser.toFloat(info.afterPrice) / 6
                }
                if (priceWithComma) {
                    info.afterPrice = nf.format(discountPrice).replace(",", ".")
                } else {
                    info.afterPrice = nf.format(discountPrice)
                }
            }
        }

        manager?.setPayItems(payItemInfos)
        // avPos ends as the index of the chosen plan: it starts at -1, the skipped items raise it,
        // and the match raises it once more before the break, so a match at index 2 gives 2. With
        // no match it ends at the last index, and no item is passed to setSelectedItem.
        var avPos = -1
        for (i in payItemInfos) {
            // The default_pay_month switch picks the default plan: 1 selects the monthly plan, and
            // any other value selects the yearly plan, each skipping promotional entries.
            if (defaultPayMonth == 1) {
                if (i.monthType == 1 &&
                        i.promotionBeginTime <= 0) {
                    updatePayButtonText(i)
                    manager?.setSelectedItem(i)
                    ++avPos
                    break
                }
            } else {
                if (i.monthType == 12 && i.promotionBeginTime <= 0) {
                    updatePayButtonText(i)
                    manager?.setSelectedItem(i)
                    ++avPos
                    break
                }
            }
            ++avPos
        }
        // The countdown and its banner only appear when at least one item had a promotion still
        // running.
        if (discountEndTime > 0) {
            startDiscountCountdown(discountEndTime)
        }
        manager?.setSelectedPosition(avPos)
        adapter?.setSelectedPosition(avPos)
        adapter?.notifyDataSetChanged()

        // google消耗套餐
        val items = arrayOfNulls<String>(manager?.payItems!!.size + 2)
        payItemInfos.forEachIndexed { index, payItemInfo ->
            items[index] = payItemInfo.itemId
        }

        items[manager?.payItems!!.size] = "ve.1week"
        items[manager?.payItems!!.size + 1] = "ve.halfyear"
        manager?.let {
            items.sort()
            @Suppress("UNCHECKED_CAST")
            it.subSkus = items as Array<String>
        }
        manager?.consumeSubs()
    }

    override fun createPresenter(): PayContract {
        return PayPresenter(this)
    }

    override fun onWealthLoaded() {
    }

    /**
     * Hides the loading indicator, shows the plan list and cancels any pending fallback, so an
     * early call from onError stops the delayed call from repeating the work.
     */
    private fun showPayList() {
        showLoading(false)
        mRvCommonList.visibility = View.VISIBLE
        handler.removeCallbacks(showListRunnable)
    }

    override fun getDefaultIconRes(): Int {
        return com.cylerix.android.videoeditor.R.drawable.svg_close_1
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    /**
     * Forwards the presenter's verification result so the manager can finish the purchase it
     * started.
     */
    override fun onPayResult(isSuc: Int, payResultSource: Int) {
        manager?.onVerifyResult(isSuc, payResultSource)
    }

    // 更新倒计时显示
    private fun updateCountdown() {
        ftDay.text = formatTwoDigits(countdownDays)

        ftHour.text = formatTwoDigits(countdownHours)

        ftMin.text = formatTwoDigits(countdownMinutes)

        ftSec.text = formatTwoDigits(countdownSeconds)

        if (countdownDays <= 0 && countdownHours <= 0 && countdownMinutes <= 0 && countdownSeconds <= 0) {
            return
        }

        // 准备下一秒的数据
        countdownSeconds--

        // 处理借位逻辑
        if (countdownSeconds < 0) {
            countdownMinutes--
            countdownSeconds = 59

            if (countdownMinutes < 0) {
                countdownHours--
                countdownMinutes = 59

                if (countdownHours < 0) {
                    countdownDays--
                    countdownHours = 23
                }
            }
        }

        // 每秒更新一次
        timerHandler.postDelayed(countdownRunnable, 1000)
    }

    // 判断是否显示挽留券弹窗
    private fun shouldShowRetentionPopup(): Boolean {
        val today = DateUtils.getCurrentDate()
        val lastShowDate = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")

        if (manager != null && manager?.paySource == 2) {
            // 获取是否展示挽留券
            val cfgService = ConfigService.getInstance()
            val propFilter = cfgService.toolsModule.getFunctionSwitchValue("subscription_retention")
            val randomNumber = Random().nextInt(101) // 生成0-100之间的随机数

            // 检查随机数是否在范围内且今天还未显示过
            if (randomNumber <= propFilter) {
                if (lastShowDate != today) {
                    ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", today)
                    ConfigMng.getInstance().commit()
                    return true
                }
            }
        } else {
            if (lastShowDate != today) {
                ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", today)
                ConfigMng.getInstance().commit()
                return true
            }
        }

        return false
    }

    // 辅助方法：格式化数字为两位数字符串
    private fun formatTwoDigits(number: Int): String {
        return if (number < 10) "0$number" else "$number"
    }

    /**
     * The manager must already exist, since every call here uses a safe call that silently does
     * nothing on null. Loading stays visible until plans arrive or the 3-second fallback reveals
     * the list; the grace dialog and in-app check run one second later.
     */
    private fun loadData() {
        manager?.init(
                intent.getIntExtra(KEY_PAY_SOURCE, 1),
                intent.getIntegerArrayListExtra(KEY_PAY_SOURCES), TAG, this)
        getPresenter().loadUserWealth()
        getPresenter().loadPayItems()

        tvPayGo.postDelayed({
            manager?.showGraceDialog()
            manager?.checkInappInApp()
        }, 1000)
        showLoading()
        handler.postDelayed(showListRunnable, delayMillis)
    }

    /**
     * Plays the bundled raw video on a loop with touch and fullscreen handling turned off; the
     * cover image stays up until progress reports a position above zero.
     */
    private fun initVideoPlayer() {
        videoPlayerPay.hideControlView()
        videoPlayerPay.ivCover.visibility = View.VISIBLE

        //设置
        val sourceUrl = RawResourceDataSource.buildRawResourceUri(R.raw.vip_mb).toString()
        com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setNeedShowWifiTip(false)
                .setUrl(sourceUrl)
                .setCacheWithPlay(true)
                .setLooping(true)
                .setOnTouchIntercept(false)
                .setGSYVideoProgressListener(object : GSYVideoProgressListener {
                    override fun onProgress(currentTimeMs: Int, totalTimeMs: Int, loadPercent: Int, soloPercent: Int) {
                        // 视频加载到有进度了
                        if (currentTimeMs > 0 && videoPlayerPay.ivCover.visibility == View.VISIBLE) {
                            videoPlayerPay.ivCover.visibility = View.GONE
                        }
                    }
                })
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String, vararg objects: Any) {
                        super.onPrepared(url, *objects)
                    }

                    override fun onClickStartIcon(url: String, vararg objects: Any) {
                        super.onClickStartIcon(url, *objects)

                    }

                    override fun onStartPrepared(url: String, vararg objects: Any) {
                        super.onStartPrepared(url, *objects)
                    }

                    override fun onAutoComplete(url: String, vararg objects: Any) {
                        super.onAutoComplete(url, *objects)
                    }
                })
                .build(videoPlayerPay)
        videoPlayerPay.startPlayLogic()
    }

    //初始化订单相关
    private fun initView() {
        setupToolbar(toolbarView, true)
        // 初始化manager
        manager = PurchaseManager()
        manager?.setDataListener(payCallback)

        // 设置内容列表
        mRvCommonList.layoutManager = LinearLayoutManager(this)

        manager?.resetPayItems()
        // 获取pay items
        val datas = manager?.payItems!!

        adapter = PayItemAdapter(this, datas)
        adapter?.setShowBadge(false)
        adapter?.setCallback(itemClickListener)
        mRvCommonList.adapter = adapter

        // 按钮动画
        val payButtonAnimation: Animation = AnimationUtils.loadAnimation(this,
                com.cylerix.android.videoeditor.R.anim.scale_vip_btn)
        tvPayGo.startAnimation(payButtonAnimation)

        // Banner
        val bannerList = getPresenter().getBannerItems()
        PaySubBannerItemTwoAdapter(this, bannerList)
    }

    fun onPolice(v: View) {
        BrowseWebActivity.startWithUrlAndTitle(
                this,
                getPresenter().getConfigEntities().privacyPolicy,
                getString(R.string.index_txt_privacy),
                false
        )
    }

    fun onTerm(v: View) {
        BrowseWebActivity.startWithUrlAndTitle(this,
                getPresenter().getConfigEntities().termsService,
                getString(R.string.index_txt_service),
                false
        )
    }

    /**
     * Clears the result source to -1 before buying, so a purchase from the main button is told
     * apart from one started by the retention dialog, which sets 30.
     */
    fun payGo(view: View) {
        manager?.setPayResultSource(-1)
        selectPayItemInfo(manager?.selectedItem)
    }

    private fun selectPayItemInfo(item: PayItemInfo?) {
        manager?.startPurchase(item)
    }

    private fun releaseVideo() {
        if (videoPlayerPay != null) {
            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().stop()
        }
    }

    private fun showLoading() {
        showLoading(true)
    }

    /**
     * A plan with trial days shows the trial label with the day count; any other plan shows the
     * continue label.
     */
    private fun updatePayButtonText(info: PayItemInfo) {
        if (info.trialDay > 0) {
            tvPayGo.text = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_trial,
                    info.trialDay.toString())
        } else {
            tvPayGo.text = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_continue)
        }
    }

    /**
     * The order matters: loadData and later callbacks use the manager and adapter created in
     * initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_pay_6)
        // 界面初始化
        initView()
        // 数据加载
        loadData()
        // 视频加载
        initVideoPlayer()
    }

    /**
     * Both handlers are cleared so neither the list fallback nor the countdown runs after
     * destruction; any exception from closing the billing connection is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null) //取消延迟
        // 取消定时器
        timerHandler.removeCallbacksAndMessages(null)

        try {
            manager?.endConnection()
        } catch (e: Exception) {
        }
        releaseVideo()
    }

    override fun onPause() {
        super.onPause()
        onVideoPause()
    }

    /**
     * Splits total seconds into fields, e.g. 90061 gives 1 day, 1 hour, 1 minute and 1 second,
     * then starts the one-second chain.
     */
    private fun startDiscountCountdown(discountSeconds: Int) {
        llDiscount.visibility = View.VISIBLE
        countdownDays = discountSeconds / 86400
        countdownHours = discountSeconds / 3600 - countdownDays * 24
        countdownMinutes = discountSeconds / 60 - countdownDays * 24 * 60 - countdownHours * 60
        countdownSeconds = discountSeconds - countdownDays * 24 * 60 * 60 - countdownHours * 60 * 60 - countdownMinutes * 60

        // 开始倒计时
        updateCountdown()
    }

    /**
     * Back press only offers the retention dialog when a plan is selected and
     * shouldShowRetentionPopup passes; that check records the day, so the dialog appears at most
     * once per day. In every other case the activity just finishes.
     */
    override fun onBackPressed() {
        // 检查是否已选择商品
        if (manager?.selectedItem != null) {
            // 判断是否需要显示挽留券弹窗
            if (shouldShowRetentionPopup()) {
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                // 显示挽留券弹窗
                manager?.setPayResultSource(30)
                val retentionPop = PayDialog.show(this, manager?.selectedItem)
                retentionPop.setListener(dialogListener)
                retentionPop.show()
            } else {
                // 正常退出逻辑
                finish()
            }
        } else {
            // 没有选择商品，直接退出
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        resumeVideo()
    }

    /**
     * Resuming hides the cover immediately instead of waiting for playback progress as the first
     * start does.
     */
    private fun resumeVideo() {
        if (videoPlayerPay != null) {
            videoPlayerPay.onVideoResume()
            videoPlayerPay.ivCover.visibility = View.GONE
        }
    }

    fun onVideoPause() {
        if (videoPlayerPay != null) {
            videoPlayerPay.onVideoPause()
        }
    }

    /**
     * Asks the manager to restore earlier purchases; results arrive through payCallback.
     */
    fun onConsume(v: View) {
        manager?.restorePurchases()
    }

    /**
     * Adds topSpacing above every row except adapter position 0, and above no row while topSpacing
     * is left at its default of 0.
     */
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        var topSpacing: Int = 0
        var position: Int = 0
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.top = topSpacing
            }
        }
    }
}
