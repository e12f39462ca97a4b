/*
 * Shows a two-page pager with a rule page and a history page, and a tab strip kept in step with
 * it. onCreate sets the layout and then calls initViewPager, which builds the fragments, the pager
 * adapter, the tab navigator and the binding between indicator and pager. Tab titles and fragments
 * are matched by index, so index 0 is the rule page and index 1 the history page. The screen's
 * presenter is an AwardPresenter made in createPresenter.
 */
package com.cylerix.videoeditor.ui.benefits

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.res.view.indicator.CommonCustomNavigator
import com.cylerix.videoeditor.ui.benefits.adapter.BenefitDetailPageAdapter
import com.cylerix.videoeditor.ui.benefits.fragment.BenefitDetailHistoryFragment
import com.cylerix.videoeditor.ui.benefits.fragment.BenefitDetailRuleFragment
import app.ui.tabs.OnTabClickListener
import app.ui.tabs.TitleAdapter
import app.benefit.contract.AwardView
import app.benefit.presenter.AwardPresenter
import app.editor.log.DisplayUtil
import kotlinx.android.synthetic.main.benefit_detail_layout.*
import net.lucode.hackware.magicindicator.ViewPagerHelper

class BenefitDetailActivity : BaseActivity<AwardView>(), AwardView.AwardCallback {

    private var pageAdapter: BenefitDetailPageAdapter? = null
    /**
     * Filled only by initViewPager; its order must match getTabTitles so that tab i shows fragment
     * i.
     */
    private val fragments = arrayListOf<Fragment>()

    override fun createPresenter() = AwardPresenter(this)

    override fun isNotchSupported(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initViewPager, because the synthetic accessors toolbar, viewVideoPage
        // and magicIndicator look their views up in this layout.
        setContentView(com.cylerix.android.videoeditor.R.layout.benefit_detail_layout)

        initViewPager()
    }

    /**
     * Order is fixed to match the fragments list: rule title at index 0, history title at index 1.
     */
    fun getTabTitles(): Array<String> = arrayOf(getString(R.string.gift_txt_rule),
            getString(R.string.gift_txt_history))

    fun initViewPager() {
        setupToolbar(toolbar, true)
        fragments.add(BenefitDetailRuleFragment())
        fragments.add(BenefitDetailHistoryFragment())
        val tabTitles = getTabTitles()
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED, and
        // the other page is held at STARTED.
        pageAdapter = BenefitDetailPageAdapter(tabTitles, fragments, supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewVideoPage.adapter = pageAdapter
        // The limit equals the page count (2), so neither page is torn down when the user swipes
        // between them.
        viewVideoPage.offscreenPageLimit = fragments.size

        val navigator = CommonCustomNavigator(this)
        navigator.indicatorHeight = DisplayUtil.dpToPx(6f)
        navigator.scrollPivotX = 0.35f

        val adapter = TitleAdapter(tabTitles, object : OnTabClickListener {
            // A tab tap moves the pager, and the binding below then moves the indicator to match.
            override fun onTabClick(index: Int) {
                viewVideoPage?.also {
                    it.currentItem = index
                }
            }
        })
        adapter.setTextSize(15f)
        navigator.adapter = adapter
        magicIndicator.navigator = navigator
        // Forwards the pager's scroll and selection events to the indicator, so swipes move the
        // tab highlight too.
        ViewPagerHelper.bind(magicIndicator, viewVideoPage)
        viewVideoPage.currentItem = 0
    }

    companion object BenefitDetailLauncher {

        fun start(context: Context) {
            // The screen is started with a plain intent that carries no extras.
            context.startActivity(Intent(context, BenefitDetailActivity::class.java))
        }

    }

}
