/*
 * Runs a VIP purchase screen: a two-column grid of pay items, a banner carousel under an animated
 * buy button, and a retention dialog shown when the user backs out. Two presenters share the work.
 * The PayVipPresenter from createPresenter loads config and banners and verifies purchases, while
 * the PayPresenter created in initView selects items, prices them and runs billing, reporting back
 * through payCallback. onCreate must call initView before initData, because initData relies on the
 * billing presenter existing. onPayItemsLoaded then picks a default item, builds the product id
 * list and asks for prices.
 */
package com.cylerix.videoeditor.ui.pay

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.videoeditor.ui.pay.adapter.PayItemOneAdapter
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemOneAdapter
import com.cylerix.videoeditor.ui.widget.cycleviewpager.Banner
import com.cylerix.videoeditor.ui.widget.cycleviewpager.IndicatorView
import lib.base.utils.DateUtils
import lib.base.utils.ScreenUtils
import lib.common.core.utils.NumberUtils
import lib.common.pay.billing.PayPresenter
import lib.common.pay.billing.callback.PayCallback
import lib.common.pay.dialog.RetentionDialog
import app.log.ViewIds
import lib.editor.ui.pay.contract.PayVipContract
import lib.editor.ui.pay.contract.presenter.PayVipPresenter
import net.lucode.hackware.magicindicator.buildins.UIUtil
import java.util.Random

class PayVipOneActivity : BaseActivity<PayVipContract>(), PayVipContract.View {

    private var payItemAdapter: PayItemOneAdapter? = null

    private var bannerAdapter: PaySubBannerItemOneAdapter? = null

    /**
     * Billing presenter, separate from contractPresenter(). It stays null until initView, and
     * because every call goes through ?. any call made before initView does nothing.
     */
    private var presenter: PayPresenter? = null

    override fun getNavigationIcon(): Int {
        return R.drawable.svg_close_1
    }

    override fun createPresenter(): PayVipContract? {
        return PayVipPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_one)
        initView()
        initData()
    }

    /**
     * A tap only records the selection in the billing presenter; the purchase itself starts from
     * payGo or from the retention dialog.
     */
    private val payItemClickListener =
        object : PayItemOneAdapter.ItemClickListener {
            override fun onItemClick(position: Int, info: PayItemInfo) {
                presenter?.selectItem(info)
            }
        }

    private val payCallback = object : PayCallback {
        override fun onStart() {
        }

        override fun onResult(success: Boolean, orderId: String?, isSub: Boolean) {
            if (success) {
                onPaySuccess(true, orderId, isSub)
            } else {
                onPayFailed(false)
            }
        }

        // Hands the purchase's product id, order number, receipt and index to the contract
        // presenter's startPayment for verification.
        override fun onVerify(productId: String?, orderNo: String?, receipt: String?, index: Int) {
            contractPresenter().startPayment(productId!!, orderNo, receipt, index)
        }

        override fun onFinish() {
            finish()
        }

        // Redraws the whole grid so that the adapter picks up whatever the billing presenter has
        // changed, such as prices.
        override fun onRefresh() {
            payItemAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Returns true at most once per day, because the stored date under the key must differ from
     * DateUtils.today(), and a true result writes and commits today's date. For pay type 2 a
     * random roll is also required. nextInt(101) gives 0..100, so a setting of 30 passes on 31 of
     * 101 values, 0 still passes on one value and 100 always passes. A failed roll stamps nothing,
     * so the next back press rolls again.
     */
    fun shouldShowRetentionPopup(): Boolean {
        val lastShownDate =
            ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "")
        if (presenter?.getPayType() == 2) {
            val probability =
                ConfigService.getInstance().settings.getInt("subscription_retention")
            val randomValue = Random().nextInt(101) // 生成0到100之间的随机数
            if (randomValue <= probability && lastShownDate != DateUtils.today()) {
                ConfigMng.getInstance()
                    .putString("key_subscription_retention_pop_up_time", DateUtils.today())
                ConfigMng.getInstance().commit()
                return true
            }
        } else if (lastShownDate != DateUtils.today()) {
            ConfigMng.getInstance()
                .putString("key_subscription_retention_pop_up_time", DateUtils.today())
            ConfigMng.getInstance().commit()
            return true
        }
        return false
    }

    /**
     * Choosing an item in the dialog starts its purchase immediately; closing the dialog ends the
     * screen.
     */
    private var dialogListener: RetentionDialog.Listener = object : RetentionDialog.Listener {
        override fun onPayItemSelected(info: PayItemInfo) {
            choosePayItem(info)
        }

        override fun onClose() {
            finish()
        }

    }

    /**
     * With no selected item, or when the popup is not due, the screen finishes directly. The
     * retention path sets pay state 30 before showing the dialog, whereas payGo sets -1, so the
     * two purchase entry points leave different pay states.
     */
    override fun onBackPressed() {
        if (presenter?.getSelectedItem() != null) {
            if (shouldShowRetentionPopup()) {
                AgentEvent.report("subscription")
                AgentEvent.report("stay_subscription")
                presenter?.setPayState(30)
                val dialog = RetentionDialog.create(this, presenter?.getSelectedItem())
                dialog.setListener(dialogListener)
                dialog.show()
            } else {
                finish()
            }
        } else {
            finish()
        }

    }

    /**
     * Starts loading with the intent's pay source (default 1), the optional source list and TAG.
     * Products and the countdown start one second later, posted on the buy button's view.
     */
    fun initData() {
        presenter?.load(
            intent.getIntExtra(KEY_PAY_SOURCE, 1), intent.getIntegerArrayListExtra(
                KEY_PAY_SOURCES
            ), TAG, this
        )
        contractPresenter().loadPayConfig()
        contractPresenter().loadBanners()

        // Page width is screen width minus 92dp, and height is 3/4 of it using integer division.
        // For example, 1080px at density 3 gives 1080 - 276 = 804 and 804 / 4 * 3 = 603, a ratio
        // of about 1.333.
        val bannerWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(92f)
        val bannerHeight = bannerWidth / 4 * 3
        //设置全屏宽度
        findViewById<Banner>(ViewIds.banner).layoutParams.width = ScreenUtils.getScreenWidth()
        findViewById<Banner>(ViewIds.banner).layoutParams.height = bannerHeight
        bannerAdapter =
            PaySubBannerItemOneAdapter(this, contractPresenter().getBannerItems()).apply {
                setItemSize(
                    bannerWidth,
                    bannerHeight,
                    (NumberUtils.toFloat(bannerWidth) / NumberUtils.toFloat(bannerHeight))
                )
            }
        findViewById<Banner>(ViewIds.banner).setAdapter(bannerAdapter)
        findViewById<TextView>(ViewIds.tvVip).postDelayed(object : Runnable {
            override fun run() {
                presenter?.loadProducts()
                presenter?.startCountdown()
            }
        }, 1000)
    }

    /**
     * Adds topSpacing above every item except adapter position 0. position is overwritten on each
     * call, and NO_POSITION (-1) gets no offset.
     */
    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        var topSpacing: Int = 0
        var position: Int = 0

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

    /**
     * Builds the billing presenter and attaches payCallback first, so that initData and the
     * adapters can use it. The grid adapter is given the presenter's pay item list right after
     * loadPayItems.
     */
    fun initView() {
        setupToolbar(findViewById<Toolbar>(ViewIds.toolbar), true)

        presenter = PayPresenter()
        presenter?.setCallback(payCallback)

        findViewById<RecyclerView>(ViewIds.mRvCommonList).layoutManager = GridLayoutManager(this, 2)
        presenter?.loadPayItems()
        payItemAdapter = PayItemOneAdapter(this, presenter?.getPayItems()!!)
        payItemAdapter?.setOnItemClickListener(payItemClickListener)

        // Right-to-left layout is used only for the language codes "ar" and "arb".
        payItemAdapter?.setRtl(LanguageUtil.getLanguage() == "ar" || LanguageUtil.getLanguage() == "arb")
        // Two columns share the screen minus 60dp. For example, 1080px at density 3 gives (1080 -
        // 180) / 2 = 450, and items are square at 450x450.
        val itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(60f)) / 2
        // narrow screens get taller items
        if (ScreenUtils.getScreenWidth() <= 480) {
            var itemHeight = itemWidth
            itemHeight += ScreenUtils.dp2px(20f)
            payItemAdapter?.setItemSize(itemWidth, itemHeight)
        } else {
            payItemAdapter?.setItemSize(itemWidth, itemWidth)
        }
        findViewById<RecyclerView>(ViewIds.mRvCommonList).adapter = payItemAdapter

        //设置进入动画
        val animation = AnimationUtils.loadAnimation(this, R.anim.scale_vip_btn)

        findViewById<TextView>(ViewIds.tvVip).startAnimation(animation)

        val indicator = findViewById<View>(R.id.indicator2) as IndicatorView
        indicator.setStrokeWidth(1f)
        indicator.setRadius(4f)
        indicator.setGap(3f)
        indicator.setSelectedRadius(4f)
        indicator.setSpacing(5f)
        indicator.setCurrentIndex(1)
        indicator.setNormalColor(Color.parseColor("#4cffffff"))
        indicator.setSelectedColor(Color.parseColor("#ffffff"))
        findViewById<Banner>(ViewIds.banner).apply {
            isAutoPlay = false//设置是否自动播放
            setIndicator(indicator, false)//设置指示器
            setCurrentItem(0)//设置起始显示的item
            interval = 800//设置轮播切换间隔
            // The side padding lets neighbouring pages show beside the current one.
            setPagePadding(
                UIUtil.dip2px(this@PayVipOneActivity, 30.0),
                UIUtil.dip2px(this@PayVipOneActivity, 16.0)
            )
            addOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // The adapter is told the new centre position and is fully redrawn so that every
                // visible page can restyle itself.
                override fun onPageSelected(position: Int) {
                    Log.e("aa", "onPageSelected position " + position)
                    bannerAdapter?.setCurrentPosition(position)
                    bannerAdapter?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Button handler: it buys whatever item is currently selected, passing null to pay when
     * nothing is selected.
     */
    fun payGo(view: View) {
        presenter?.setPayState(-1)
        choosePayItem(presenter?.getSelectedItem())
    }

    fun choosePayItem(info: PayItemInfo?) {
        presenter?.pay(info)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * KEY_PAY_SOURCE and KEY_PAY_SOURCES are the intent extras that initData reads; TAG is passed
     * to the billing presenter's load.
     */
    companion object {
        const val TAG = "PayVipOneActivity"
        const val KEY_PAY_SOURCE = "key_pay_source"
        const val KEY_PAY_SOURCES = "key_pay_sources"
    }

    /**
     * Selects the first item without a promotion start time whose monthType is 1 when
     * default_pay_month is 1, and 12 otherwise.
     */
    override fun onPayItemsLoaded(payItemInfos: List<PayItemInfo>) {
        val defaultPay = ConfigService.getInstance().settings.getInt("default_pay_month")
        // defaultIndex rises once per item examined, including the matching one, so it ends at the
        // match's index. For items with monthType [12, 1] and a setting of 1 it goes -1, 0, 1. An
        // empty list leaves -1. When nothing matches, it ends at the last index without selectItem
        // being called.
        var defaultIndex = -1
        presenter?.setPayItems(payItemInfos)

        for (info in payItemInfos) {
            if (defaultPay == 1) {
                if (info.monthType == 1 && info.promotionBeginTime <= 0) {
                    presenter?.selectItem(info)
                    defaultIndex += 1
                    break
                }
            } else {
                if (info.monthType == 12 && info.promotionBeginTime <= 0) {
                    presenter?.selectItem(info)
                    defaultIndex += 1
                    break
                }
            }
            defaultIndex += 1
        }
        presenter?.setDefaultIndex(defaultIndex)
        payItemAdapter?.setSelectedIndex(defaultIndex)
        payItemAdapter?.notifyDataSetChanged()
        // The array holds every loaded item id followed by two fixed ids. For 3 items, slots 0-2
        // hold item ids, slot 3 holds "ve.1week" and slot 4 holds "ve.halfyear". Its size comes
        // from the presenter's list, which setPayItems has just filled from payItemInfos.
        val mProductIds = arrayOfNulls<String>((presenter?.getPayItems()!!.size + 2))
        var num = 0
        payItemInfos.forEach {
            mProductIds[num++] = it.itemId
        }
        mProductIds[presenter?.getPayItems()!!.size] = "ve.1week"
        mProductIds[presenter?.getPayItems()!!.size + 1] = "ve.halfyear"
        presenter?.setProductIds(mProductIds as Array<String>)
        // Prices are requested only after the product ids have been set.
        presenter?.loadPrices()
    }

    /**
     * Button handler: it asks the billing presenter to restore earlier purchases.
     */
    fun onConsume(view: View) {
        presenter?.restorePurchases()
    }

    /**
     * Opens the privacy policy URL from the app config in the in-app browser, titled with the
     * privacy string.
     */
    fun onPolice(view: View) {
        BrowseWebActivity.start(
            this,
            contractPresenter().getAppConfig().privacyPolicy,
            getString(com.pelvovik.R.string.index_txt_privacy),
            false
        )
    }

    /**
     * Opens the terms of service URL from the app config in the same way.
     */
    fun onTerm(view: View) {
        BrowseWebActivity.start(
            this,
            contractPresenter().getAppConfig().termsService,
            getString(com.pelvovik.R.string.index_txt_service),
            false
        )
    }

    /**
     * Countdown values are passed straight on to the billing presenter, which owns the countdown
     * state.
     */
    override fun onCountdownUpdate(
        endTimeYearAndMonth: Int,
        endTimeDayAndHour: Int
    ) {
        presenter?.updateCountdown(endTimeYearAndMonth, endTimeDayAndHour)
    }

}
