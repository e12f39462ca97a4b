/*
 * Runs a subscription purchase screen with a two-column grid of pay items, a horizontal banner
 * that scrolls on its own, and a promotion countdown. onCreate builds the PurchaseManager and
 * adapters first, then initData starts the presenter loads and posts the delayed tasks. The
 * presenter later calls showPayItems, which rewrites prices, picks a default item, starts the
 * countdown and hands product ids to the manager. PayCallback reports purchase progress back, and
 * the presenter receives orders through purchaseVip. Two Handlers drive the banner, the list
 * fallback and the countdown, and onDestroy clears them.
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

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.videoeditor.ui.pay.adapter.PayItemTwoAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemTwoAdapter

import java.text.NumberFormat
import java.util.Random

import app.dialog.PayDialog
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.share.SafeParser
import app.pay.contract.PayContract
import app.pay.presenter.PayPresenter
import app.editor.log.DateUtils
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger

class PayVipTwoActivity : BaseActivity<PayContract>(), PayContract.PayView {
    private var purchaseManager: PurchaseManager? = null
    private var payItemAdapter: PayItemTwoAdapter? = null
    private var bannerAdapter: PaySubBannerItemTwoAdapter? = null
    /**
     * When the user taps a grid item, restore mode is reset to 1, the button label is changed to
     * match the item, and the item becomes the manager's selection, which payGo later buys.
     */
    private val onItemClickListener: PayItemTwoAdapter.PayItemTwoSelectListener = object : PayItemTwoAdapter.PayItemTwoSelectListener {
        override fun onItemSelected(position: Int, payBean: PayItemInfo) {
            purchaseManager?.setRestoreMode(1)
            updateButtonText(payBean)
            purchaseManager?.setSelectedItem(payBean)
        }
    }

    override fun createPresenter(): PayContract {
        return PayPresenter(this)
    }

    override fun showPayItems(payItemInfos: List<PayItemInfo>) {
        showLoading(false)
        // A value of 1 makes the monthly item the default, and any other value makes the yearly
        // item the default.
        val defaultPayMonth = ConfigService.getInstance().toolsModule.getFunctionSwitchValue("default_pay_month")
        val mNumberFormat = NumberFormat.getInstance()
        mNumberFormat.maximumFractionDigits = 2
        // longest remaining promotion time in seconds
        var remainingSeconds = 0
        // Taken from the last monthly item with no promotion end time, preferring beforePrice over
        // afterPrice. It becomes the reference price shown on the longer plans.
        var monthlyPrice: String? = null
        for (pay in payItemInfos) {
            pay.googleCurrency = pay.currency
            if (pay.promotionEndTime <= 0 && pay.monthType == 1) {
                monthlyPrice = if (TextUtils.isEmpty(pay.beforePrice)) pay.afterPrice else pay.beforePrice
            }
            // Only items whose promotion has not ended take part. When serverTime is 0, the device
            // clock in seconds is used instead. For example, end 1000 and server 400 gives 600
            // seconds.
            if (pay.promotionEndTime > 0 && pay.promotionEndTime - pay.serverTime > remainingSeconds) {
                remainingSeconds = if (pay.serverTime > 0) {
                    pay.promotionEndTime - pay.serverTime
                } else {
                    (pay.promotionEndTime - System.currentTimeMillis() / 1000).toInt()
                }
            }
        }
        // yearly and half-yearly items show their price per month
        var oldPrice = 0f
        var hasComma = false
        for (pay in payItemInfos) {
            // A yearly or half-yearly item with no promotion gets the monthly price as
            // beforePrice, and its afterPrice becomes a per-month figure. For example, "59,88"
            // becomes "59.88", then 59.88 / 12 = 4.99, which is formatted with at most two
            // decimals. Once a comma has been seen, commas in the formatted output are turned into
            // dots.
            if (pay.promotionEndTime <= 0 && (pay.monthType == 12 || pay.monthType == 6)) {
                pay.beforePrice = monthlyPrice
                if (pay.afterPrice.indexOf(",") > 0) {
                    pay.afterPrice = pay.afterPrice.replace(",", ".")
                    hasComma = true
                }
                if (pay.monthType == 12) {
                    oldPrice = SafeParser.toFloat(pay.afterPrice) / 12
                } else if (pay.monthType == 6) {
                    oldPrice = SafeParser.toFloat(pay.afterPrice) / 6
                }
                if (hasComma) {
                    pay.afterPrice = mNumberFormat.format(oldPrice).replace(",", ".")
                } else {
                    pay.afterPrice = mNumberFormat.format(oldPrice)
                }
            }
        }
        // The rewritten prices must reach the manager before selection and SKU setup, because both
        // read from its list.
        purchaseManager?.setPayItems(payItemInfos)
        // The loop counts the index and stops on the first default item that has no promotion
        // begin time. For example, [monthly, yearly] with default 12 gives 0 and then 1. If
        // nothing matches, the count ends at the last index and no item is selected.
        var selectPosition = -1
        for (pay in payItemInfos) {
            val isDefaultItem = if (defaultPayMonth == 1) pay.monthType == 1 else pay.monthType == 12
            if (isDefaultItem && pay.promotionBeginTime <= 0) {
                updateButtonText(pay)
                purchaseManager?.setSelectedItem(pay)
                selectPosition++
                break
            }
            selectPosition++
        }
        if (remainingSeconds > 0) {
            startCountdown(remainingSeconds)
        }
        purchaseManager?.setSelectedPosition(selectPosition)
        payItemAdapter?.setSelectedPosition(selectPosition)
        payItemAdapter?.notifyDataSetChanged()
        // The array has two slots more than the loaded items. The loop fills the leading slots
        // with item ids, and the two fixed ids fill the last two. requireNoNulls then throws if
        // any slot is still empty.
        val productIds = arrayOfNulls<String>(purchaseManager?.getPayItems()!!.size + 2)
        var index = 0
        for (pay in payItemInfos) {
            productIds[index] = pay.itemId
            index++
        }
        productIds[purchaseManager?.getPayItems()!!.size] = "ve.1week"
        productIds[purchaseManager?.getPayItems()!!.size + 1] = "ve.halfyear"
        purchaseManager?.setSubSkus(productIds.requireNoNulls())
        // Runs only after setSubSkus, so that it works on the complete id list.
        purchaseManager?.consumeSubs()
    }

    /**
     * Passes the presenter's verification result on to the purchase manager.
     */
    override fun onPayResult(code: Int, status: Int) {
        purchaseManager?.onVerifyResult(code, status)
    }

    /**
     * The manager must exist and be reset before the adapter is built, because the adapter
     * receives the manager's own item list.
     */
    private fun initViews() {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), true)
        purchaseManager = PurchaseManager()
        purchaseManager?.setRestoreMode(1)
        purchaseManager?.setDataListener(payCallback)
        val list = findViewById<RecyclerView>(R.id.mRvCommonList)
        list.setLayoutManager(GridLayoutManager(this, 2))
        purchaseManager?.resetPayItems()
        payItemAdapter = PayItemTwoAdapter(this, purchaseManager?.getPayItems()!!)
        payItemAdapter!!.setAdapterCallback(onItemClickListener)
        // Each grid cell is half of the screen width minus 60dp. For example, 1080px minus 180px
        // at 3x density, divided by 2, gives 450px.
        val mWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(60f)) / 2
        payItemAdapter?.setItemSize(mWidth, DisplayUtil.dpToPx(120f))
        (findViewById<RecyclerView>(R.id.mRvCommonList) as RecyclerView).setAdapter(payItemAdapter)
        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.scale_vip_btn)
        findViewById<TextView>(R.id.tvPayGo)!!.startAnimation(animation)
        bannerAdapter = PaySubBannerItemTwoAdapter(this, getPresenter().getBannerItems())
        bannerLayoutManager = LinearLayoutManager(this)
        bannerLayoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.mRvBannerList).setLayoutManager(bannerLayoutManager)
        (findViewById<RecyclerView>(R.id.mRvBannerList)!! as RecyclerView).setAdapter(bannerAdapter)
    }

    /**
     * The pay source defaults to 1 when the intent has no extra. The restore check waits 1 second,
     * and banner scrolling starts after 500ms. showListRunnable reveals the list after 3 seconds
     * even if onConnected never arrives.
     */
    private fun initData() {
        purchaseManager?.init(intent.getIntExtra(KEY_PAY_SOURCE, 1), intent.getIntegerArrayListExtra(KEY_PAY_SOURCES), TAG, this)
        getPresenter().loadPayItems()
        getPresenter().loadUserWealth()
        findViewById<TextView>(R.id.tvPayGo).postDelayed({
            purchaseManager?.checkInappInApp()
            purchaseManager?.restorePurchases()
        }, 1000)
        handler.postDelayed(scrollRunnable, 500)
        showLoading()
        handler.postDelayed(showListRunnable, hideLoadingDelay)
    }

    private fun startPay(payBean: PayItemInfo?) {
        purchaseManager?.startPurchase(payBean)
    }

    override fun onWealthLoaded() {

    }

    /**
     * Moves the banner 3px every 20ms by posting itself again, so it keeps going until the
     * handler's callbacks are removed. Arabic locales scroll the opposite way.
     */
    private fun scrollBanner() {
        if (LanguageUtil.getCurrentLanguage() == "ar" || LanguageUtil.getCurrentLanguage() == "arb") {
            findViewById<RecyclerView>(R.id.mRvBannerList).scrollBy(-3, 0)
        } else {
            findViewById<RecyclerView>(R.id.mRvBannerList).scrollBy(3, 0)
        }
        handler.postDelayed(scrollRunnable, 20)
    }

    //倒计时更新
    private fun updateCountdown() {
        //更新超惠价_时间
        //天数至少两位，时分秒两位
        (findViewById<TextView>(R.id.ftDay) as TextView).text = formatTwoDigits(days)
        (findViewById<TextView>(R.id.ftHour) as TextView).text = formatTwoDigits(hours)
        (findViewById<TextView>(R.id.ftMin) as TextView).text = formatTwoDigits(minutes)
        (findViewById<TextView>(R.id.ftSec) as TextView).text = formatTwoDigits(seconds)
        // The values are shown before they are decremented, with borrows carried upward. For
        // example, 1 day 00:00:00 becomes 0 days 23:59:59 on the next tick.
        if (--seconds < 0) {
            seconds = 59
            if (--minutes < 0) {
                minutes = 59
                if (--hours < 0) {
                    hours = 23
                    days--
                }
            }
        }
        // Posts itself again every second, so the countdown keeps running until onDestroy clears
        // countdownHandler.
        countdownHandler.postDelayed(countdownRunnable, 1000)
    }

    //格式化成两位数
    private fun formatTwoDigits(value: Int): String {
        // Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
        return if (value >= 10) value.toString() else "0$value"
    }

    /**
     * Adds topOffset above every item except the one at adapter position 0. The position field is
     * overwritten on each call.
     */
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            //normal
            position = parent.getChildAdapterPosition(view)
            if (position > 0) {
                outRect.top = topOffset
            }
        }

        var position = 0
        var topOffset = 0
    }

    /**
     * Receives the purchase manager's events. It shows or hides the loading state, forwards orders
     * to the presenter, closes the screen after a restore, and reveals the list once connected.
     */
    private val payCallback: PayCallback = object : PayCallback {
        override fun onDisconnected() {

        }

        override fun onPurchaseResult(show: Boolean, message: String?, isSubs: Boolean) {
            UiLogger.logDebug("pay", "onShowWaitDlg$show")
            // Passes the message and the subscription flag on when showing the loading state, and
            // hides it otherwise.
            if (show) showLoadingWithTextAndFlag(show, message, isSubs) else showLoading(false)
        }

        override fun onOrderResult(purchaseReceipt: String?, purchaseToken: String?, purchaseData: String?, landingPage: Int) {
            // Hands the receipt, token and purchase data to the presenter, together with the
            // landing page value given by the manager.
            getPresenter().purchaseVip(purchaseReceipt, purchaseToken, purchaseData, landingPage)
        }

        override fun onError() {

        }

        override fun onRestore() {
            finish()
        }

        override fun onConnected() {
            // Refreshes the grid so it shows the manager's current items, then shows the list
            // ahead of the 3-second fallback.
            payItemAdapter?.notifyDataSetChanged()
            showList()
        }
    }

    /**
     * The retention dialog can only appear when an item is selected. Its purchases are tagged with
     * pay result source 30, while payGo uses -1.
     */
    override fun onBackPressed() {
        if (purchaseManager?.getSelectedItem() != null) {
            if (shouldShowRetentionPopup()) {
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                purchaseManager?.setPayResultSource(30)
                val dialog: PayDialog = PayDialog.show(this, purchaseManager?.getSelectedItem())
                //关闭监听
                dialog.setListener(dialogListener!!)
                dialog.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    private fun showLoading() {
        showLoading(true)
    }

    /**
     * Removing the pending runnable makes sure the list is revealed only once, whether onConnected
     * or the 3-second fallback comes first.
     */
    private fun showList() {
        showLoading(false)
        //显示列表
        findViewById<RecyclerView>(R.id.mRvCommonList)!!.visibility = View.VISIBLE
        handler.removeCallbacks(showListRunnable)
    }

    fun onTerm(view: View) {
        // Opens the terms URL taken from the presenter's config entities.
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().termsService, getString(com.cylerix.R.string.index_txt_service), false)
    }

    fun onPolice(view: View) {
        // Opens the privacy policy URL taken from the same config entities.
        BrowseWebActivity.startWithUrlAndTitle(this, getPresenter().getConfigEntities().privacyPolicy, getString(com.cylerix.R.string.index_txt_privacy), false)
    }

    fun onConsume(view: View) {
        // Asks the purchase manager to consume in-app purchases.
        purchaseManager?.consumeInapp()
    }

    fun payGo(view: View) {
        // Marks the purchase as started from the main button before buying the current selection.
        purchaseManager?.setPayResultSource(-1)
        startPay(purchaseManager?.getSelectedItem())
    }


    /**
     * initViews must run before initData, because initData uses the manager and the views created
     * there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_two)
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the banner loop, the list fallback and the countdown, so none of them touch the
        // views after destroy.
        handler.removeCallbacksAndMessages(null)
        countdownHandler.removeCallbacksAndMessages(null)
        try {
            // Exceptions from closing the connection are swallowed, so destroy still finishes.
            purchaseManager?.endConnection()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private val TAG: String = "PayVipTwoActivity"
        private val KEY_PAY_SOURCE = "key_pay_source"
        private val KEY_PAY_SOURCES = "key_pay_sources"
        fun getKeyPaySource(): String {
            return KEY_PAY_SOURCE
        }

        fun getTag(): String {
            return TAG
        }

        fun start(context: Context) {
            val intent = Intent(context, PayVipTwoActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Stores the source under the key that initData reads. Plain start leaves it out, so the
         * default of 1 is used.
         */
        fun startWithSource(context: Context, source: Int) {
            val intent = Intent(context, PayVipTwoActivity::class.java)
            intent.putExtra(getKeyPaySource(), source)
            context.startActivity(intent)
        }
    }
    /**
     * Set by startCountdown and decremented by updateCountdown. Hours stay within 0–23, and
     * minutes and seconds within 0–59.
     */
    private var hours = 0
    private var minutes = 0
    private var seconds = 0
    private var days = 0
    private var bannerLayoutManager: LinearLayoutManager? = null
    /**
     * Shared by the banner scroll and the list fallback, so clearing it stops both.
     */
    private var handler: Handler = Handler()
    private val hideLoadingDelay: Long = 3000
    private var scrollRunnable: Runnable = Runnable { scrollBanner() }
    private var showListRunnable: Runnable = Runnable { showList() }

    private var countdownHandler: Handler = Handler()
    private val countdownRunnable: Runnable = Runnable {
        updateCountdown()
    }

    /**
     * Makes the discount panel visible and splits the seconds into units. For example, 90061 gives
     * 1 day, which leaves 3661, then 1 hour, which leaves 61, then 1 minute and 1 second. It then
     * shows the first tick.
     */
    private fun startCountdown(remainingSeconds: Int) {
        (findViewById<RelativeLayout>(R.id.llDiscount) as RelativeLayout).visibility = View.VISIBLE
        var temp = remainingSeconds
        days = temp / (24 * 60 * 60)
        temp %= (24 * 60 * 60)
        hours = temp / (60 * 60)
        temp %= (60 * 60)
        minutes = temp / 60
        temp %= 60
        seconds = temp
        updateCountdown()
    }

    /**
     * 是否显示挽留pop up
     *
     * @return true 需要弹出；否则 false
     */
    private fun shouldShowRetentionPopup(): Boolean {
        // 是否已经显示过 挽留Pop up
        val date = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")
        // For pay source 2, the popup appears only when a draw from 0 to 100 is at most the
        // configured percent, so 30 passes for the 31 values 0–30. Other sources skip the draw. In
        // both cases the popup appears at most once per day, because today's date is saved and
        // committed before returning true, and a later back press that day just finishes.
        if (purchaseManager != null && purchaseManager?.getPaySource() == 2) {
            val percent = ConfigService.getInstance().toolsModule.getFunctionSwitchValue("subscription_retention")
            val random = Random()
            val randomInt = random.nextInt(101)
            if (randomInt <= percent && date != DateUtils.getCurrentDate()) {
                // 当天未显示过挽留Pop up
                // 记录显示日期
                ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate())
                ConfigMng.getInstance().commit()
                return true
            }
            //   不弹窗
        } else {
            if (date != DateUtils.getCurrentDate()) {
                // 当天未显示过挽留Pop up
                // 记录显示日期
                ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate())
                ConfigMng.getInstance().commit()
                return true
            }
            //   不弹窗
        }
        return false
    }

    /**
     * Buying from the retention dialog uses the dialog's item, and closing the dialog leaves the
     * screen.
     */
    private var dialogListener: PayDialog.PayListener? = object : PayDialog.PayListener {
        override fun onPay(payBean: PayItemInfo?) {
            startPay(payBean)
        }

        override fun onClose() {
            finish()
        }
    }

    /**
     * Items with trial days show a trial label with the day count, and all other items show the
     * continue label.
     */
    private fun updateButtonText(payItemInfo: PayItemInfo) {
        val btn: TextView = findViewById<TextView>(R.id.tvPayGo)
        if (payItemInfo.trialDay > 0) {
            btn.text = (resources.getString(R.string.index_txt_trial, payItemInfo.trialDay.toString()))

        } else {
            btn.text = (resources.getString(R.string.index_txt_continue))
        }
    }

    /**
     * Turns off the base activity's immersive mode for this screen.
     */
    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun getDefaultIconRes(): Int {
        // Supplies the close icon resource to the base activity.
        return R.drawable.svg_close_1
    }

}
