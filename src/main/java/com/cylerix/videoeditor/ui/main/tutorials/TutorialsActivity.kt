/*
 * Shows two tutorial lists in a swipeable pager with a tab strip above it. onCreate sets the
 * layout before building the pages, so each view lookup runs after the content exists. The pager
 * and the tab strip are both fetched through a per-activity map from id to view. Tab taps and page
 * swipes are linked in both directions, and the pager opens on the second page.
 */
package com.cylerix.videoeditor.ui.main.tutorials

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.res.view.indicator.CommonCustomNavigator
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager

import app.ui.lifecycle.LifecycleListener
import app.ui.tabs.OnTabClickListener
import app.ui.tabs.TitleAdapter
import app.log.ViewIds
import app.editor.log.DisplayUtil

import net.lucode.hackware.magicindicator.MagicIndicator

import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 教程
 */
class TutorialsActivity : BaseActivity<LifecycleListener>() {
    private var viewCache: HashMap<Int, View?>? = null
    private lateinit var pageAdapter: VideoPageAdapter
    private val fragments = arrayListOf<Fragment>()

    fun initViews() {
        setupToolbar(findCachedViewById(ViewIds.toolbar) as Toolbar, true)
        // Fragments for guide types 1 and 2 are added in the same order as the titles from
        // getTabTitles, so each tab index selects the fragment at the same position.
        val fragment1 = TutorialsListFragment(1)
        val fragment2 = TutorialsListFragment(2)
        fragments.add(fragment1)
        fragments.add(fragment2)
        val tabTitles = getTabTitles()
        // The pager's offscreen limit is set next to the fragment count (2), so neither page is
        // torn down while swiping and a loaded list stays loaded.
        pageAdapter = VideoPageAdapter(tabTitles, fragments, supportFragmentManager, 1)
        (findCachedViewById(ViewIds.viewVideoPage) as RtlViewPager).adapter = pageAdapter
        (findCachedViewById(ViewIds.viewVideoPage) as RtlViewPager).offscreenPageLimit = fragments.size
        val navigator = CommonCustomNavigator(this)
        navigator.setIndicatorHeight(DisplayUtil.dpToPx(6f))
        navigator.scrollPivotX = 0.35f
        // Tapping tab i selects pager page i. The other direction, from swipe to tab highlight,
        // comes from ViewPagerHelper.bind below.
        navigator.adapter = TitleAdapter(tabTitles, object: OnTabClickListener {
            override fun onTabClick(index: Int) {
                (findCachedViewById(ViewIds.viewVideoPage) as RtlViewPager).currentItem = index
            }
        })
        (findCachedViewById(ViewIds.magicIndicator) as MagicIndicator).navigator = navigator
        // bind forwards the pager's scroll and selection events to the indicator so its highlight
        // follows swipes.
        ViewPagerHelper.bind(findCachedViewById(ViewIds.magicIndicator) as MagicIndicator, findCachedViewById(ViewIds.viewVideoPage) as RtlViewPager)
        (findCachedViewById(ViewIds.viewVideoPage) as RtlViewPager).currentItem = 1
    }

    fun getTabTitles(): Array<String> =
        arrayOf(getString(R.string.feature_txt_basis), getString(R.string.index_txt_tutorials1))

    override fun isNotchSupported(): Boolean = false

    override fun getDefaultIconRes(): Int = com.cylerix.android.videoeditor.R.drawable.svg_close_1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_tutorials)
        initViews()
    }

    /**
     * Looks a view up once and keeps it by id. A lookup that finds nothing stores null, so that id
     * is searched again on the next call. The map is never cleared, which holds because the
     * content view is set only once.
     */
    fun findCachedViewById(targetId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!!.get(targetId)
        if (cachedView == null) {
            cachedView = this.findViewById(targetId)
            viewCache!!.put(targetId, cachedView)
        }
        return cachedView
    }
}
