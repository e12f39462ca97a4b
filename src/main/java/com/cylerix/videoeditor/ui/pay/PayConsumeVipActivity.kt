/*
 * Shows a screen for spending or buying VIP consumption credit. It has a carousel of head cards, a
 * tab strip and a lower pager of purchase pages, with one card, tab and page per category: speech
 * text always, and templates only for special accounts. onCreate inflates the layout, then
 * initView builds the cards, tabs and PurchaseManager, then requestPayData initialises the
 * purchase and builds the lower pager. onConsume sets consuming and starts a purchase; payCallback
 * forwards order results to the presenter while that flag is set, and onPayResult clears it. The
 * account counts on the cards are redrawn by onWealthLoaded and by the listener passed to the page
 * adapter.
 */
package com.cylerix.videoeditor.ui.pay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.module.CoreService
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.model.ISortApi
import com.cylerix.videoeditor.ui.pay.adapter.PayConsumeHeadAdatper
import com.cylerix.videoeditor.ui.pay.adapter.PayConsumeMainPageAdapter
import com.syvitia.imageshow.ImageShow
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import app.pay.PayNavigator
import app.pay.contract.PayContract
import app.pay.presenter.PayPresenter
import app.payment.PurchaseManager
import app.payment.listener.PayCallback
import app.player.callback.RefreshCallback
import app.player.callback.RefreshCallbackImpl
import app.sort.ui.BadgeTabAdapter
import app.ui2.ImageDefaults
import kotlinx.android.synthetic.main.activity_consume_pay.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 消费VIP页面
 */
class PayConsumeVipActivity : BaseActivity<PayContract>(), PayContract.PayView {

    /**
     * Index of the selected lower page, written by page selection and tab clicks; onPayResult
     * forwards verification only while it is 0.
     */
    var currentPage = 0
    private var mainPageAdapter: PayConsumeMainPageAdapter? = null
    /**
     * Copied from PayNavigator.consumeNumber; 0 and 1 pick the two-style head layout, any other
     * value the plain one, and only 2 and 3 load a cover image.
     */
    private var headStyle = 0
    /**
     * Copied from PayNavigator.consumeTemplateNumber and passed unchanged to the main page
     * adapter.
     */
    private var pageMode = 0
    /**
     * Keeps the two consume events to at most one report per activity instance.
     */
    private var consumeReported = false
    /**
     * True from onConsume until onPayResult; order results arriving while it is false are dropped.
     */
    private var consuming = false
    private var speechType = 0

    /**
     * Moves the lower pager without animation when a head card is selected, so swiping the cards
     * switches the purchase page.
     */
    private val headPageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(position: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            scrollToPage(position)
        }
    }

    private val payCallback = object : PayCallback {
        // A true first flag shows the loading dialog carrying the token and update flag; false
        // hides it.
        override fun onPurchaseResult(currentVersion: Boolean, billToken: String?, forceUpdate: Boolean) {
            UiLogger.logDebug("pay", "onShowWaitDlg${currentVersion}")
            if (currentVersion) {
                showLoadingWithTextAndFlag(currentVersion, billToken, forceUpdate)
            } else {
                showLoading(false)
            }
        }

        // Only orders started through onConsume reach the presenter, because consuming gates them.
        override fun onOrderResult(orderId: String?, purchaseToken: String?, googleBillToken: String?, type: Int) {
            if (consuming) {
                getPresenter().purchaseVip(orderId, purchaseToken, googleBillToken, type)
            }
        }

        override fun onRestore() {
        }

        override fun onError() {
        }

        override fun onDisconnected() {
        }

        override fun onConnected() {
        }
    }

    /**
     * Tab ids as strings; they also match page indexes, because the text tab is always added first
     * and the template tab second.
     */
    private val textSortId = 0
    private val templateSortId = 1

    companion object {
        private const val paySourceKey = "key_pay_source"
        private const val speechTypeKey = "key_speech_type"
        /**
         * Getters expose the private keys so other code can build or read this screen's intent.
         */
        val paySourceExtra: String get() = paySourceKey

        val speechTypeExtra: String get() = speechTypeKey
        /**
         * speechType defaults to 0, which requestPayData handles like any value other than 44.
         */
        fun start(context: Context, paySource: Int, speechType: Int = 0) {
            val intent = Intent(context, PayConsumeVipActivity::class.java)
            intent.putExtra(paySourceExtra, paySource)
            intent.putExtra(speechTypeExtra, speechType)
            context.startActivity(intent)
        }
    }

    private var headAdapter: PayConsumeHeadAdatper? = null
    private val pageViews = ArrayList<View>()
    var timeView: TextView? = null
        private set
    var exportView: TextView? = null
        private set

    /**
     * Created in initView, initialised in requestPayData and its connection ended in onDestroy.
     */
    private var payPresenter: PurchaseManager? = null

    private var indicatorAdapter: BadgeTabAdapter? = null
    private val sortApis = ArrayList<com.cylerix.model.ISortApi>()
    private var currentSortId = textSortId.toString()


    /**
     * Clears consuming first so later order results are ignored; the result reaches
     * PurchaseManager only on the first page, and elsewhere it is not verified here.
     */
    override fun onPayResult(requestCode: Int, resultCode: Int) {
        consuming = false
        payPresenter?.takeUnless { currentPage != 0 }?.onVerifyResult(requestCode, resultCode)
    }

    override fun createPresenter(): PayContract {
        return PayPresenter(this)
    }

    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_upper_level_1
    }

    /**
     * Indexes sortApis by position, so the lower pager must never have more pages than sortApis
     * has entries.
     */
    fun createPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPage = position
                currentSortId = sortApis[position].id
                indicatorAdapter!!.selectById(currentSortId)
                // Keeps the head carousel on the same index; the head listener then calls
                // scrollToPage with the position that is already current.
                viewpager.setCurrentItem(position, false)

                // Reported on the first page selection after creation, only for special accounts.
                if (CoreService.getInstance().accountModule.isSpecialAccount && !consumeReported) {
                    consumeReported = true
                    AgentEvent.report("template_consume1")
                    AgentEvent.report("consume")
                }

                // The FAQ icon is shown only on the first (text) page.
                if (currentPage == 0) {
                    ivFAQ.visibility = View.VISIBLE
                } else {
                    ivFAQ.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Gives the page adapter a way to redraw the head cards; soundTextCount is shown in whole
     * minutes by integer division, e.g. 150 becomes 2. Without VIP privilege the export line shows
     * the template count, with it a fixed text.
     */
    fun createTimeListener(): RefreshCallback {
        return object : RefreshCallbackImpl() {
            override fun onRefresh() {
                if (timeView != null) {
                    timeView!!.text = this@PayConsumeVipActivity.resources.getString(R.string.speech_txt_time) + " : " + CoreService.getInstance().accountModule.soundTextCount / 60
                }
                if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
                    exportView?.text = this@PayConsumeVipActivity.resources.getString(R.string.template_txt_export1)
                } else {
                    exportView?.let {
                        it.text = this@PayConsumeVipActivity.resources.getString(R.string.template_txt_export) + CoreService.getInstance().accountModule.templateCount
                    }
                }

            }
        }
    }


    /**
     * Must follow initView, which creates payPresenter and indicatorAdapter and fills sortApis.
     * Speech type 44 passes 55 to init, any other value 40; tab 0 is then selected before the
     * lower pager is built.
     */
    fun requestPayData() {
        speechType = intent.getIntExtra(speechTypeKey, 0)
        if (speechType == 44) {
            payPresenter?.init(55, null, PayVipTwoActivity.getTag(), this)
        } else {
            payPresenter?.init(40, null, PayVipTwoActivity.getTag(), this)
        }
        indicatorAdapter?.setItemsWithSelection(sortApis, 0)
        initViewPager()
    }

    override fun showPayItems(payItemInfos: List<PayItemInfo>) {

    }

    /**
     * Redraws the same card texts as the time listener once account data has loaded; exportView
     * stays null without the template card, so only the time line changes.
     */
    override fun onWealthLoaded() {
        if (timeView != null) {
            timeView!!.text = this@PayConsumeVipActivity.resources.getString(R.string.speech_txt_time) + " : " + CoreService.getInstance().accountModule.soundTextCount / 60
        }

        if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
            exportView?.text = this@PayConsumeVipActivity.resources.getString(R.string.template_txt_export1)
        } else {
            exportView?.let {
                it.text = this@PayConsumeVipActivity.resources.getString(R.string.template_txt_export) + CoreService.getInstance().accountModule.templateCount
            }
        }
    }


    /**
     * Fills pageViews and sortApis in the same order so head card i, tab i and lower page i
     * describe one category.
     */
    fun initHeadViews() {
        val layoutId = when (headStyle) {
            0, 1 -> com.cylerix.android.videoeditor.R.layout.item_pay_consume_head_two
            else -> com.cylerix.android.videoeditor.R.layout.item_pay_consume_head
        }
        // 12 dp, used both as the cover corner size and for the placeholder drawable.
        val dp = DisplayUtil.dpToPx(12f).toInt()

        val view = View.inflate(this, layoutId, null)
        val titleView = view.findViewById<TextView>(com.cylerix.android.videoeditor.R.id.tvTitle)
        val ivCover = view.findViewById<ImageView>(com.cylerix.android.videoeditor.R.id.ivCover)
        when (headStyle) {
            2 -> {
                ImageShow.getInstance().loadResourceTransformedActivity(this, R.drawable.ic_img_speech_to_text, ivCover, dp, ImageDefaults.createCornerDrawable(this, dp))
            }
            3 -> {
                ImageShow.getInstance().loadResourceTransformedActivity(this, R.drawable.ic_img_speech_to_text, ivCover, dp, ImageDefaults.createCornerDrawable(this, dp))
            }
        }
        // tvMemo on the text card becomes timeView, which onWealthLoaded and the time listener
        // update later.
        timeView = view.findViewById(com.cylerix.android.videoeditor.R.id.tvMemo)
        titleView.text = this@PayConsumeVipActivity.resources.getString(R.string.speech_txt_speech1)
        if (timeView != null) {
            timeView?.text = this@PayConsumeVipActivity.resources.getString(R.string.speech_txt_time) + " : " + CoreService.getInstance().accountModule.soundTextCount / 60
        }
        pageViews.add(view)

        if (CoreService.getInstance().accountModule.isSpecialAccount) {
            val view2 = View.inflate(this, layoutId, null)
            val titleView2 = view2.findViewById<TextView>(com.cylerix.android.videoeditor.R.id.tvTitle)
            val ivCover2 = view2.findViewById<ImageView>(com.cylerix.android.videoeditor.R.id.ivCover)
            when (headStyle) {
                2 -> {
                    ImageShow.getInstance().loadResourceTransformedActivity(this, R.drawable.ic_img_video_template, ivCover2, dp, ImageDefaults.createCornerDrawable(this, dp))
                }
                3 -> {
                    ImageShow.getInstance().loadResourceTransformedActivity(this, R.drawable.ic_img_video_template, ivCover2, dp, ImageDefaults.createCornerDrawable(this, dp))
                }
            }
            // exportView is set only here, so it stays null for accounts that are not special.
            exportView = view2.findViewById(com.cylerix.android.videoeditor.R.id.tvMemo)
            titleView2.text = this@PayConsumeVipActivity.resources.getString(com.cylerix.android.videoeditor.R.string.vip_txt_vip5)

            if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
                exportView?.text = this@PayConsumeVipActivity.resources.getString(R.string.template_txt_export1)
            } else {
                exportView?.let {
                    it.text = this@PayConsumeVipActivity.resources.getString(R.string.template_txt_export) + CoreService.getInstance().accountModule.templateCount
                }
            }
            pageViews.add(view2)
        }

        // sortApis is rebuilt from empty, so the tab list always starts with the text tab.
        sortApis.clear()
        val tabApi1 = com.cylerix.model.ISortApi()
        tabApi1.id = textSortId.toString()
        tabApi1.name = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_text)
        tabApi1.type = textSortId.toString()
        sortApis.add(tabApi1)

        if (CoreService.getInstance().accountModule.isSpecialAccount()) {
            val tabApi2 = com.cylerix.model.ISortApi()
            tabApi2.id = templateSortId.toString()
            tabApi2.name = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_template)
            tabApi2.type = templateSortId.toString()
            sortApis.add(tabApi2)
        }

        // With a single category the tab strip is hidden, since there is nothing to switch.
        if (sortApis.size > 1) {
            tabTopView.visibility = View.VISIBLE
        } else {
            tabTopView.visibility = View.GONE
        }
    }


    /**
     * The adapter is built once and reused, keeping the currentPage, headStyle, speechType and
     * pageMode it was given. A limit of 3 keeps every page alive, since there are at most two.
     */
    fun initViewPager() {
        if (mainPageAdapter == null) {
            mainPageAdapter = PayConsumeMainPageAdapter(supportFragmentManager, sortApis,
                    currentPage, headStyle, speechType, pageMode, createTimeListener())
        }
        viewpagerItem.adapter = mainPageAdapter
        viewpagerItem.setCurrentItem(currentPage, false)
        viewpagerItem.offscreenPageLimit = 3
        viewpagerItem.addOnPageChangeListener(createPageChangeListener())
    }

    /**
     * Head views must exist before PayConsumeHeadAdatper is made from pageViews; the tab adapter
     * gets its items later, in requestPayData.
     */
    fun initView() {
        // Pay sources 39 and 54 each report their own event; other sources report nothing.
        val paySource = intent.getIntExtra(paySourceKey, 0)
        if (paySource == 39) {
            AgentEvent.report("identifytext_consume1")
        } else if (paySource == 54) {
            AgentEvent.report("identifyrecord_consume1")
        }
        headStyle = PayNavigator.consumeNumber
        pageMode = PayNavigator.consumeTemplateNumber

        setupToolbar(toolbar, true)
        payPresenter = PurchaseManager()
        // Restore mode 2 is set here and again in onConsume before each purchase.
        payPresenter?.restoreMode = 2
        payPresenter?.dataListener = payCallback
        payPresenter?.resetPayItems()

        initHeadViews()
        headAdapter = PayConsumeHeadAdatper(pageViews)
        viewpager.adapter = headAdapter
        viewpager.pageMargin = DisplayUtil.dpToPx(14f).toInt()
        viewpager.addOnPageChangeListener(headPageListener)


        val commonNavigator = CommonNavigator(this)
        indicatorAdapter = BadgeTabAdapter(16f, 16f, DisplayUtil.dpToPx(14f).toInt(), true,
                ContextCompat.getColor(this, com.cylerix.android.videoeditor.R.color.t2),
                ContextCompat.getColor(this, R.color.payconsume_select_text),
                ContextCompat.getColor(this, R.color.payconsume_select_text),
                object : BadgeTabAdapter.OnTabClickListener {
                    // Animates the lower pager to the clicked tab; the page change listener then
                    // updates the tab selection and FAQ icon.
                    override fun onClick(index: Int) {
                        val sortId = sortApis[index].id
                        currentSortId = sortId
                        if (viewpagerItem.currentItem != index) {
                            viewpagerItem.setCurrentItem(index, true)
                        }
                        currentPage = index
                    }
                })
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = indicatorAdapter
        tabTopView.navigator = commonNavigator
        // Binding keeps the tab indicator in step with the lower pager's scrolling.
        ViewPagerHelper.bind(tabTopView, viewpagerItem)

        // The FAQ icon opens the rules screen.
        ivFAQ.setOnClickListener {
            PayConsumeRuleActivity.start(this@PayConsumeVipActivity)
        }
    }

    fun scrollToPage(pagePosition: Int) {
        viewpagerItem.setCurrentItem(pagePosition, false)
    }

    /**
     * consuming is set before purchase() so that the order result from this purchase passes the
     * check in onOrderResult.
     */
    fun onConsume(view: View) {
        consuming = true
        payPresenter?.restoreMode = 2
        payPresenter?.purchase()
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    /**
     * The layout must be set before initView touches the synthetic views, and initView must run
     * before requestPayData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_consume_pay)
        initView()
        requestPayData()
    }

    /**
     * Errors while closing the purchase connection are ignored so teardown can finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            payPresenter?.endConnection()
        } catch (e: Exception) {
        }
    }
}
