/*
 * Shows a four-tab shop in a swipe-locked pager with a title indicator and a VIP button.
 * onViewCreated builds the pages and hands each the current paySource, links the indicator to the
 * pager, and either hides its own toolbar inside MainActivity or installs it on the
 * ShoppingActivity host. The host calls showTab and setPaySource; if showTab comes before the view
 * exists, it only records the tab for setupPager to apply. The VIP icon is checked again on
 * resume, on presenter refresh and on VIP events from EventBus, which is registered in
 * onViewCreated and unregistered in onDestroy.
 */
package com.cylerix.videoeditor.ui.main.shopping

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.common.res.view.indicator.CommonCustomNavigator
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.videoeditor.ui.main.MainActivity
import com.cylerix.videoeditor.ui.main.shopping.item.ShoppingBackgroundFragment
import com.cylerix.videoeditor.ui.main.shopping.item.ShoppingNewestFragment
import com.cylerix.videoeditor.ui.main.shopping.item.ShoppingStickerFragment
import com.cylerix.videoeditor.ui.main.shopping.item.ShoppingTextSubFragment
import com.cylerix.videoeditor.ui.widget.AppBarStateChangeListener
import app.ui.tabs.OnTabClickListener
import app.ui.tabs.TitleAdapter
import app.pay.PayNavigator
import app.macaron.callback.VisibilityToggle
import app.progress.listener.ProgressListener
import app.scan.view.PageView
import app.tools.config.ConfigPresenter
import app.statusbar.StatusBarUtils
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingFragment : BaseFragment<PageView>(), PageView.RefreshListener, ProgressListener {

    private val fragments = ArrayList<Fragment>()

    /**
     * setupPager reads this when it builds the pages, so a value set after onViewCreated does not
     * reach them; it stays 3 if never set.
     */
    private var paySource = 3
    /**
     * Holds a tab requested before the pager view existed; setupPager selects it.
     */
    private var tabIndex = 0
    private var listener: VisibilityToggle? = null
    private lateinit var pageAdapter: VideoPageAdapter
    /**
     * When true, refreshVipIcon keeps the VIP icon hidden whatever the account state.
     */
    private var toolbarMode = false
    private var offset = AppBarStateChangeListener.State.EXPANDED//标题栏状态
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * index must be within the four tab titles, or the title lookup throws; with singleTab the
     * pager stops scrolling, the toolbar shows that tab's title, and the indicator and VIP icon
     * are hidden.
     */
    fun showTab(index: Int, singleTab: Boolean) {
        toolbarMode = singleTab
        // Before the view exists, only tabIndex and toolbarMode are kept.
        if (getCachedView(R.id.viewVideoPage) == null) {
            tabIndex = index
            return
        }
        if (singleTab) {
            (getCachedView(R.id.viewVideoPage) as RtlViewPager).setNoScroll(true)
            (getCachedView(R.id.viewToolbar) as Toolbar)
                    .setTitle(getTabTitles()[index])
            getCachedView(R.id.magicIndicator)!!.visibility = View.GONE
            getCachedView(R.id.ivVip)!!.visibility = View.GONE
        }
        (getCachedView(R.id.viewVideoPage) as RtlViewPager).currentItem = index
    }

    fun setPaySource(source: Int) {
        paySource = source
    }

    fun refreshVipIcon() {
        // Returns early when the activity is gone or the view is not built.
        if (safeActivity == null || safeActivity!!.isDestroyed) {
            return
        }
        if (getCachedView(R.id.ivVip) == null) {
            return
        }
        // The icon is visible only outside toolbar mode and for accounts without VIP privilege.
        if (toolbarMode) {
            (getCachedView(R.id.ivVip) as ImageView).visibility = View.GONE
        } else {
            if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
                (getCachedView(R.id.ivVip) as ImageView).visibility = View.GONE
            } else {
                (getCachedView(R.id.ivVip) as ImageView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The progress value is used directly as the page index.
     */
    override fun onProgress(progress: Int) {
        (getCachedView(R.id.viewVideoPage) as RtlViewPager).currentItem = progress
    }

    override fun onRefresh() {
        UiLogger.logLink("=======onInitComplete=")
        refreshVipIcon()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // listener is set only when the host implements VisibilityToggle; otherwise it stays null.
        if (context is VisibilityToggle) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_shopping, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; only the VIP action is handled and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        when (event.action) {
            ActionEnum.VIP -> refreshVipIcon()
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        refreshVipIcon()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding equal to the status bar height keeps the content below it.
        view.setPadding(0, StatusBarUtils.getStatusBarHeight(safeActivity), 0, 0)

        setupPager(view)
        setupVipButton(view)
        // Any host other than MainActivity is cast to ShoppingActivity, so any other host activity
        // would throw here.
        if (context is MainActivity) {
            getCachedView(R.id.viewToolbar)!!.visibility = View.GONE
        } else {
            refreshVipIcon()
            val lp = getCachedView(R.id.viewVideoPage)!!.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = 0
            (context as ShoppingActivity).setupToolbar(
                getCachedView(R.id.viewToolbar) as Toolbar,
                false
            )
        }
        // The check stops a second registration when the view is created again, which EventBus
        // would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun bindPresenter(): PageView? {
        return ConfigPresenter(this)
    }

    /**
     * The order must match the order of pages added in setupPager, since both the indicator and
     * showTab index into it.
     */
    fun getTabTitles(): Array<String> {
        return arrayOf(
            getString(R.string.index_txt_all),
            getString(R.string.text_txt_font),
            getString(R.string.index_txt_sticker),
            getString(R.string.index_txt_background)
        )
    }

    fun setupVipButton(view: View) {
        (getCachedView(R.id.ivVip) as AppCompatImageView).setOnClickListener {
            AgentEvent.report("home_subscription")
            AgentEvent.report("subscription")
            PayNavigator.openSubscriptionVipWithCount(safeActivity!!, 1)
        }
    }

    fun setupPager(view: View) {
        val shoppingNewestFragment = ShoppingNewestFragment()
        shoppingNewestFragment.setPageListener(this)
        val shoppingTextSubFragment = ShoppingTextSubFragment()
        val shoppingStickerFragment = ShoppingStickerFragment()
        val shoppingBackgroundFragment = ShoppingBackgroundFragment()
        // Each page receives paySource before it is attached, so the value must be set before
        // onViewCreated.
        shoppingNewestFragment.resetPage(paySource)
        //发送数据
        shoppingTextSubFragment.onPageChanged(paySource)
        shoppingStickerFragment.onPageChanged(paySource)
        shoppingBackgroundFragment.updatePage(paySource)
        //添加ui
        fragments.clear()
        fragments.add(shoppingNewestFragment)
        fragments.add(shoppingTextSubFragment)
        fragments.add(shoppingStickerFragment)
        fragments.add(shoppingBackgroundFragment)
        val titles = getTabTitles()
        // The adapter uses the child fragment manager, and the offscreen limit equal to the page
        // count keeps all four pages alive; scrolling is locked, so tabs change only through the
        // indicator or code.
        pageAdapter =
            VideoPageAdapter(titles, fragments, this.childFragmentManager, 1)
        (getCachedView(R.id.viewVideoPage) as RtlViewPager).adapter = pageAdapter
        (getCachedView(R.id.viewVideoPage) as ViewPager).offscreenPageLimit =
            fragments.size
        (getCachedView(R.id.viewVideoPage) as RtlViewPager).setNoScroll(true)
        val natorl = CommonCustomNavigator(context)
        natorl.setIndicatorHeight(DisplayUtil.dpToPx(6f))
        natorl.setScrollPivotX(0.35f)
        // Tapping a title switches the pager to that index.
        natorl.setAdapter(TitleAdapter(titles, object : OnTabClickListener {
            override fun onTabClick(index: Int) {
                (getCachedView(R.id.viewVideoPage) as RtlViewPager).currentItem = index
            }
        }))
        (getCachedView(R.id.magicIndicator) as MagicIndicator).setNavigator(natorl)
        // Binding keeps the indicator's selection in step with pager page changes.
        ViewPagerHelper.bind(
            getCachedView(R.id.magicIndicator) as MagicIndicator,
            getCachedView(R.id.viewVideoPage) as RtlViewPager
        )
        (getCachedView(R.id.viewVideoPage) as RtlViewPager).currentItem = tabIndex
    }

    /**
     * Called from onDestroyView so the cache does not keep views from a destroyed hierarchy.
     */
    fun clearCachedViews() {
        viewCache?.clear()
    }

    // Looks up a view of the fragment by id and keeps it until the view is destroyed
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        if (found == null) {
            // Returns null without caching when the fragment has no view, which showTab and
            // refreshVipIcon rely on to detect an unbuilt view.
            val root = view ?: return null
            found = root.findViewById(id)
            viewCache!![id] = found
        }
        return found
    }

    /**
     * Later lookups after a new view is created fill the cache again from the new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
