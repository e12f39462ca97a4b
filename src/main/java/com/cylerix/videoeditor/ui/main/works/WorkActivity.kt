/*
 * Hosts a two-page pager with drafts at index 0 and finished works at index 1, plus a tab
 * indicator whose subtitles show item counts and a single edit button that switches the visible
 * page's fragment in and out of its manage mode. Both fragments get this activity as their
 * StatusListener, through which setLevel, reset and release refresh the counts and the edit
 * button. initViews must run after setContentView, because it looks views up by id and creates the
 * fragments that most later methods dereference with !!. Views found by id are cached for the
 * activity's lifetime.
 */
package com.cylerix.videoeditor.ui.main.works

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cylerix.common.base.ui.BaseActivity
import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.PushOpenEvent
import app.log.ViewIds
import app.ui2.ActivityLauncher
import app.ui.tabs2.TabTitleAdapter
import app.macaron.callback.StatusListener
import app.macaron.callback.VisibilityToggle
import app.base.util.DensityUtils
import app.editor.log.UiLogger
import com.pelvovik.R
import com.cylerix.adapter.VideoPageAdapter
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.cylerix.android.videoeditor.R as AppR

class WorkActivity : BaseActivity<LifecycleListener>(), StatusListener {

    private var draftFragment: DraftListFragment? = null
    private var worksFragment: WorksListFragment? = null
    /**
     * The pager's pages, in the order added by initViews.
     */
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: VideoPageAdapter? = null
    private var navigator: CommonNavigator? = null
    private var editMenu: VisibilityToggle? = null
    /**
     * Page that initNavigator selects when the pager is set up; 0 opens the drafts tab.
     */
    private var currentPage = 0

    // 视图缓存
    private var viewCache: java.util.HashMap<Int, View?>? = null

    /**
     * Recomputes the count subtitles, writes them straight into the existing tab views, then
     * notifies the navigator adapter so it redraws. It requires initNavigator to have set the
     * navigator's adapter first.
     */
    override fun setLevel(currentPage: Int) {
        val adapter = navigator?.adapter as TabTitleAdapter
        val counts = updateTabCounts(adapter)

        val childCount = adapter.count
        for (i in 0..childCount) {
            // The count text is assumed to be the second child of each tab's first inner group, so
            // this depends on the tab layout built by TabTitleAdapter.
            val group = navigator?.titleContainer?.getChildAt(i) as ViewGroup?
            val innerGroup = group?.getChildAt(0) as ViewGroup?
            (innerGroup?.getChildAt(1) as TextView?)?.text = counts[i]
        }
        // 强制刷新导航器
        navigator?.adapter?.notifyDataSetChanged()
    }

    // 按 id 缓存查找视图
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = java.util.HashMap<Int, View?>()
        }

        // A cached null counts as a miss, so an id missing from the layout is searched for again
        // on every call rather than being remembered.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        /**
         * Builds an explicit intent for this screen and passes it, with requestCode, to
         * ActivityLauncher's transition helper.
         */
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, WorkActivity::class.java)
            ActivityLauncher.startActivityWithTransition(activity, intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppR.layout.activity_work)
        // This comes after setContentView because initViews looks up the pager, indicator and
        // buttons by id.
        initViews()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // If the back press only left delete mode, it is consumed here. Otherwise the
            // PushOpenEvent is reported and the activity finishes.
            if (handleBackPress()) {
                return true
            }
            PushOpenEvent.onEvent()
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    // 处理返回键：处于删除模式时先退出编辑状态
    fun handleBackPress(): Boolean {
        // Page 0 with the draft delete button showing, or page 1 with the works delete state
        // showing, leads to release. That toggles only the visible page's manage mode and returns
        // true.
        val currentItem = findViewCached(ViewIds.home_works_vp).let { (it as ViewPager).currentItem }
        if (currentItem == 0 && draftFragment?.isDeleteButtonVisible()!!) {
            release()
            return true
        }
        if ((findViewCached(ViewIds.home_works_vp) as ViewPager).currentItem == 1 && worksFragment?.isDeleteVisible()!!) {
            release()
            return true
        }
        return false
    }

    /**
     * StatusListener callback that reruns updateEditState for the current page, so the edit
     * button's visibility and icon follow the fragments' data.
     */
    override fun reset() {
        if (!draftFragment?.hasDrafts(this)!! && !worksFragment?.hasWorks()!!) {
        }
        // 更新编辑按钮状态
        updateEditState(findViewCached(ViewIds.home_works_vp).let { (it as ViewPager).currentItem })
    }

    /**
     * Toggles manage mode only on the fragment of the visible page. Its result is used as the new
     * mode: true shows the close icon, false the list icon.
     */
    override fun release() {
        UiLogger.logDebug(logTag, "changeEditState")
        val currentItem = findViewCached(ViewIds.home_works_vp).let { (it as ViewPager).currentItem }
        val isEditMode = if (currentItem == 0) {
            draftFragment?.toggleManageMode()!!
        } else {
            worksFragment?.toggleManageMode()!!
        }

        if (isEditMode) {
            editMenu?.setSelected(true)
            (findViewCached(ViewIds.home_works_im_edit) as ImageView).setImageResource(AppR.drawable.svg_close_1)
        } else {
            editMenu?.setVisible(true)
            (findViewCached(ViewIds.home_works_im_edit) as ImageView).setImageResource(AppR.drawable.svg_align_right_1)
        }
    }

    fun initViews() {
        // Each fragment receives this activity as its listener, which lets it call back into
        // setLevel, reset and release.
        draftFragment = DraftListDFragment.factory.create()
        draftFragment?.setListener(this)

        worksFragment = WorksListDFragment.Companion().create()
        worksFragment?.setListener(this)

        // The order added here fixes the page indices that handleBackPress, release and
        // updateEditState compare against: drafts are 0 and works are 1.
        fragments.add(draftFragment!!)
        fragments.add(worksFragment!!)

        val titles = getTabTitles()

        pagerAdapter = VideoPageAdapter(titles, fragments, supportFragmentManager, 1)
        (findViewCached(ViewIds.home_works_vp) as ViewPager).adapter = pagerAdapter

        // 指示器
        initNavigator(titles)
        // Tying the indicator to the pager makes it follow swipes. Tab taps go the other way,
        // through the TabClickListener set in initNavigator.
        ViewPagerHelper.bind(
            findViewCached(ViewIds.home_work_indicator) as MagicIndicator,
            findViewCached(ViewIds.home_works_vp) as ViewPager
        )

        (findViewCached(ViewIds.home_works_vp) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Every page change reruns updateEditState, which also takes the other page out of
            // delete mode. Landing on works additionally reports the index_portfolio event.
            override fun onPageSelected(position: Int) {
                updateEditState(position)
                if (position == 1) {
                    AgentEvent.report("index_portfolio")
                }
            }
        })

        // 事件监听
        (findViewCached(ViewIds.home_works_im_back) as AppCompatImageView).setOnClickListener {
            finish()
        }
        (findViewCached(ViewIds.home_works_im_edit) as ImageView).setOnClickListener {
            release()
        }
    }

    /**
     * Builds the tab adapter with titles and count subtitles. The fragments must already exist,
     * because updateTabCounts reads their counts with !!.
     */
    fun initNavigator(tabTitles: Array<String>) {
        navigator = CommonNavigator(this)
        val commonNavigatorAdapter = TabTitleAdapter(14f, 16f, object :
            TabTitleAdapter.TabClickListener {
            override fun onClick(index: Int) {
                val vp = findViewCached(ViewIds.home_works_vp)
                (vp as ViewPager).setCurrentItem(index)
            }
        })
        with(commonNavigatorAdapter) {
            setLineHeight(0)
            setItemPadding(DensityUtils.dp2px(30f))
            setSelectedColor(AppR.color.t1)
            setNormalColor(AppR.color.t3)
            setTitles(tabTitles)
            // 更新计数数据
            updateTabCounts(this)
        }

        navigator?.adapter = commonNavigatorAdapter

        val vp = findViewCached(ViewIds.home_works_vp)
        (findViewCached(ViewIds.home_work_indicator) as MagicIndicator).setNavigator(navigator)
        (vp as ViewPager).setCurrentItem(currentPage)
    }

    /**
     * Caps each count for display: 5 gives "5" and 98 gives "98", but 99 or more gives "99+"
     * because the test is strictly below 99. The strings are set as subtitles and returned in tab
     * order, drafts first.
     */
    fun updateTabCounts(adapter: TabTitleAdapter): Array<String> {
        val draftCount = draftFragment?.draftCount
        val workCount = worksFragment?.getWorksCount()

        val draftCountStr = if (draftCount!! < 99) draftCount.toString() else "99+"
        val workCountStr = if (workCount!! < 99) workCount.toString() else "99+"
        val countData = arrayOf(draftCountStr, workCountStr)

        adapter.setSubTitles(countData)
        return countData
    }

    fun getTabTitles(): Array<String> {
        return arrayOf(
            getString(R.string.index_txt_draft),
            getString(R.string.index_txt_portfolio)
        )
    }

    /**
     * Either page being in delete mode selects the edit menu. Both flags are read before any
     * toggling, so the icon chosen below reflects the mode the shown page had on arrival.
     */
    fun updateEditState(page: Int) {
        val isDraftDeleteMode = draftFragment?.isDeleteButtonVisible()!!
        val isWorksDeleteMode = worksFragment?.isDeleteVisible()!!
        val isInDeleteMode = isDraftDeleteMode || isWorksDeleteMode

        if (isInDeleteMode) {
            editMenu?.setSelected(true)
        } else {
            editMenu?.setVisible(true)
        }

        // On the page shown, the edit button is hidden when that page has no items. It shows the
        // close icon when that page is in delete mode and the list icon otherwise.
        if (page == 0) {
            // 草稿页面
            if (isWorksDeleteMode) {
                // 如果作品页在删除模式下切换到草稿页面，取消其删除模式
                worksFragment?.toggleManageMode()
            }
            (findViewCached(ViewIds.home_works_im_edit) as ImageView).visibility =
                if (!(draftFragment?.hasDrafts(this)!!)) View.GONE else View.VISIBLE
            (findViewCached(ViewIds.home_works_im_edit) as ImageView).setImageResource(
                if (isDraftDeleteMode) AppR.drawable.svg_close_1 else AppR.drawable.svg_align_right_1
            )
        } else {
            // 作品页面
            if (isDraftDeleteMode) {
                // 如果草稿页在删除模式下切换到作品页面，取消其删除模式
                draftFragment?.toggleManageMode()
            }
            (findViewCached(ViewIds.home_works_im_edit) as ImageView).visibility =
                if (!(worksFragment?.hasWorks()!!)) View.GONE else View.VISIBLE
            (findViewCached(ViewIds.home_works_im_edit) as ImageView).setImageResource(
                if (isWorksDeleteMode) AppR.drawable.svg_close_1 else AppR.drawable.svg_align_right_1
            )
        }
    }

    /**
     * On pause, both fragments' manage state is reset through their own methods and the list icon
     * is put back.
     */
    override fun onPause() {
        super.onPause()
        draftFragment?.resetManageMode()
        worksFragment?.clearSelection()
        (findViewCached(ViewIds.home_works_im_edit) as ImageView).setImageResource(AppR.drawable.svg_align_right_1)
    }
}
