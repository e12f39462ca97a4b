/*
 * Hosts three template pages (a TemplateFragment, a TemplateCollectionFragment and a
 * TemplateUsedFragment) in a ViewPager with a tab indicator, and passes activity results and
 * refresh requests to the adapter's primary page. The title bar llTitle grows to 48dp or shrinks
 * to 0 as onItemTouch reports drag deltas. The titleHiding and titleShowing flags stop a second
 * animation of the same kind from starting. llTitle's enabled flag records which end state was
 * reached last. initPager must run before the forwarding methods, since pageAdapter stays null
 * until then, and the TemplateViewCallback methods are no-ops.
 */
package com.cylerix.videoeditor.ui.main.template

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.base.BasePayFragment
import com.cylerix.common.res.view.indicator.CommonCustomNavigator
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.module.CoreService
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.model.bean.TypeBean
import app.macaron.callback.VisibilityToggle
import app.view.gesture.TouchObserver
import app.pay.PayNavigator
import app.editor.log.DisplayUtil
import app.statusbar.StatusBarUtils
import app.share.ViewAnimations
import app.welrarel.TemplateView2 as TemplateView
import app.welrarel.impl.TemplatePresenter
import app.ui.tabs.TitleAdapter
import app.ui.tabs.OnTabClickListener
import kotlinx.android.synthetic.main.fragment_main_template.*
import net.lucode.hackware.magicindicator.ViewPagerHelper

class TemplateMainFragment : BasePayFragment<TemplateView>(), TouchObserver, TemplateView.TemplateViewCallback {

    /**
     * Null until initPager runs, so the forwarding methods do nothing before that through their
     * safe calls.
     */
    private var pageAdapter: VideoPageAdapter? = null

    private var host: VisibilityToggle? = null

    /**
     * True while the grow-to-48dp animation runs; onItemTouch treats it as the title being shown.
     */
    private var titleHiding = false
    private var titleShowing = false

    /**
     * The fragment can outlive its view, so this list persists and initPager clears it before
     * refilling to avoid duplicate pages.
     */
    private val fragments = ArrayList<Fragment>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // host stays null when the attaching context does not implement VisibilityToggle.
        if (context is VisibilityToggle) {
            host = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater
                .inflate(com.cylerix.android.videoeditor.R.layout.fragment_main_template, null)
    }

    override fun bindPresenter(): TemplateView {
        return TemplatePresenter(this)
    }

    override fun onResume() {
        super.onResume()

        // Re-evaluates VIP button visibility each time the fragment resumes, including after the
        // subscription screen opened by ivVip closes.
        onRefreshed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initPager sets the adapter and disables swiping for page 0 before initListeners adds the
        // listener that switches swiping per page.
        initPager(view)
        initListeners(view)
    }

    fun getTabTitles(): Array<String> {
        // The order must match the fragments list in initPager: index 0 template list, 1
        // collection, 2 used.
        return arrayOf(getString(R.string.template_txt_trend), getString(com.cylerix.android.videoeditor.R.string.template_txt_collect), getString(R.string.template_txt_used))
    }

    fun initListeners(view: View) {
        ivVip.setOnClickListener {
            AgentEvent.report("home_subscription")
            AgentEvent.report("subscription")
            PayNavigator.openSubscriptionVipWithCount(safeActivity, 1)
        }
        // 页码改变监听
        viewMainPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Swiping is off only on page 0: position 0 gives true, while positions 1 and 2
                // give false, so page 0 is left by tapping a tab.
                viewMainPager.setNoScroll(position < 1)

                // Page 0 reports no event.
                if (position == 1) {
                    AgentEvent.report("templatecollect")
                } else if (position == 2) {
                    AgentEvent.report("templateused")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    fun initPager(view: View) {
        // Top padding equal to the status bar height keeps the content below the status bar.
        rl_template.setPadding(0, StatusBarUtils.getStatusBarHeight(safeActivity), 0, 0)

        // 模板列表
        val templateFragment = TemplateFragment()
        // Only the first page receives this fragment as its callback.
        templateFragment.setCallback(this)
        fragments.clear()
        fragments.add(templateFragment)
        // 收藏列表
        fragments.add(TemplateCollectionFragment())
        fragments.add(TemplateUsedFragment())

        val titles = getTabTitles()
        pageAdapter = VideoPageAdapter(titles, fragments, childFragmentManager, 1)
        viewMainPager.adapter = pageAdapter
        // A limit equal to the page count (3) keeps every page alive while switching tabs.
        viewMainPager.offscreenPageLimit = fragments.size
        // Matches the page-0 rule in onPageSelected, which does not fire for this initial page.
        viewMainPager.setNoScroll(true)

        val navigator = CommonCustomNavigator(context)
        navigator.indicatorHeight = DisplayUtil.dpToPx(6f)
        navigator.scrollPivotX = 0.35f
        navigator.setAdapter(TitleAdapter(titles, object : OnTabClickListener {
            override fun onTabClick(index: Int) {
                // Tab taps move the pager directly, which also works on page 0 where swiping is
                // disabled.
                viewMainPager.currentItem = index
            }
        }))
        magicIndicator.navigator = navigator

        // Binds the indicator to the pager's scroll events so the selected tab follows page
        // changes.
        ViewPagerHelper.bind(magicIndicator, viewMainPager)
        viewMainPager.currentItem = 0
    }

    fun dispatchActivityResult(requestCode: Int, data: Intent?) {
        // Results reach a page only when it is a TemplateFragment; otherwise they are dropped.
        if (pageAdapter?.primaryFragment is TemplateFragment) {
            val fragment = pageAdapter?.primaryFragment as TemplateFragment
            fragment.forwardActivityResult(requestCode, data)
        }
    }

    // Expands the title bar; returns true when the animation was started.
    override fun isLongPressEnabled(): Boolean {
        // The synthetic llTitle reads null when the view is absent, for example after
        // onDestroyView.
        if (llTitle == null)
            return false
        // An enabled bar already at 48dp needs no animation; at density 3 that means height 144px.
        if (llTitle.isEnabled && llTitle.layoutParams.height.toFloat() == DisplayUtil.dpToPx(48f).toFloat()) {
            return false
        }

        if (!titleHiding) {
            titleHiding = true
            // The enabled flag flips only in the completion callback, so titleHiding covers the
            // running animation.
            ViewAnimations.animateSize(llTitle, true, 200, Runnable {
                titleHiding = false
                llTitle?.isEnabled = true
            }, DisplayUtil.dpToPx(48f).toFloat())
            return true
        }
        return false
    }

    // Collapses the title bar; returns true when the animation was started.
    fun showTitle(): Boolean {
        if (llTitle == null)
            return false
        // dpToPx(0f) yields 0, so this checks for a bar that is disabled and fully collapsed.
        if (!llTitle.isEnabled && llTitle.layoutParams.height.toFloat() == DisplayUtil.dpToPx(0f).toFloat()) {
            return false
        }

        if (!titleShowing) {
            titleShowing = true
            // Always animates from 48dp down to 0, whatever the current height.
            ViewAnimations.animateSize(llTitle, true, 200, Runnable {
                titleShowing = false
                llTitle?.isEnabled = false
            }, DisplayUtil.dpToPx(48f).toFloat(), 0f)
            return true
        }
        return false
    }

    fun refreshCurrentPage() {
        if (pageAdapter?.primaryFragment is TemplateFragment) {
            val fragment = pageAdapter?.primaryFragment as TemplateFragment
            fragment.refreshCurrentItem()
        }
    }

    fun reloadCurrentPage() {
        if (pageAdapter?.primaryFragment is TemplateFragment) {
            // Restores the title bar toward 48dp before updating the page; the result is ignored.
            isLongPressEnabled()
            val fragment = pageAdapter?.primaryFragment as TemplateFragment
            fragment.updateCurrentItem()
        }
    }

    fun updateCurrentPage(id: Int, isTemplateType: Boolean) {
        if (pageAdapter?.primaryFragment is TemplateFragment) {
            val fragment = pageAdapter?.primaryFragment as TemplateFragment
            fragment.selectTypeById(id, isTemplateType)
        }
    }

    override fun onRefreshed() {
        if (ivVip != null) {
            // Hidden for accounts with VIP privilege; the null check skips calls made while no
            // view exists.
            ivVip.visibility = if (CoreService.getInstance().accountModule.hasVipPrivilege()) View.GONE else View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unlike dispatchActivityResult, this forwards to a primary page of any type.
        pageAdapter?.primaryFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onItemTouch(direction: Int, view: View?): Boolean {
        if (view == null) {
            return false
        }
        // The threshold is three times the touch slop, e.g. slop 8 gives 24: direction -30 grows
        // the title and moves the view's top margin to 0, +30 shrinks it and sets the margin to
        // 6dp, and -24..24 does nothing.
        if (direction < -ViewConfiguration.getTouchSlop() * 3) {
            if (isLongPressEnabled()) {
                ViewAnimations.animateMargin(view, 2, 20, null, (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat(), DisplayUtil.dpToPx(0f).toFloat())
            }
        } else if (direction > ViewConfiguration.getTouchSlop() * 3 && showTitle()) {
            ViewAnimations.animateMargin(view, 2, 20, null, (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat(), DisplayUtil.dpToPx(6f).toFloat())
        }

        // True when the bar last reached 48dp or is growing toward it.
        return llTitle.isEnabled || titleHiding
    }

    /**
     * This and the following presenter callbacks are no-ops here.
     */
    override fun onTemplatesLoaded(list: List<AETemplateInfo>) {
    }

    override fun onTypesLoaded(list: List<TypeBean>) {
    }

    override fun onCategoryChanged(code: Int) {
    }

    override fun onPageError(code: Int) {
    }

    override fun onBannersLoaded(resultList: ArrayList<BannerEntities.Entities>) {
    }

    override fun onTemplatesPaged(list: List<AETemplateInfo>, isRefresh: Boolean, hasMore: Boolean,
                                removeList: ArrayList<AETemplateInfo>, index: Int) {
    }

    override fun onTemplatesAppended(loadTemplateCacheList: List<AETemplateInfo>) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
