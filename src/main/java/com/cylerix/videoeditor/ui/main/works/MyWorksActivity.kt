/*
 * Hosts a two-page pager with drafts on page 0 and exported works on page 1, plus a tab indicator
 * that shows each page's item count as a subtitle. onCreate runs init to build the fragments,
 * pager and navigator, then bindListeners, then reset. The page fragments, the shared bottom
 * delete bar, the batch-edit icon and the select-all checkbox stay in step through release, the
 * two updateEditButtons variants and GlobalEvent events from EventBus. Tools open only after a
 * storage permission check, and openPendingTool picks the tool from pendingAction.
 */
package com.cylerix.videoeditor.ui.main.works

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.android.videoeditor.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.SelectChangeNotifyBean
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.framework.widget.ImageViewCrop
import com.cylerix.function.recording.RecordListActivity
import com.cylerix.media.extract.SelectExtractMusicMediaActivityFromMain
import com.cylerix.media.material.MaterialManageActivity
import com.cylerix.videoeditor.App
import com.cylerix.videoeditor.ui.benefits.BenefitActivity
import com.cylerix.videoeditor.ui.msg.ChatActivity
import com.cylerix.videoeditor.ui.msg.view.NewMsgRightArrowView
import com.cylerix.videoeditor.ui.setting.SettingActivity
import com.cylerix.videoeditor.ui.widget.MeasureViewPager
import com.cylerix.view.MainShareView
import com.cylerix.view.widgets.LinearGradientTextView

import app.dialog.Dialogs
import draft.cache.DraftStore
import app.edit.launcher.EditLauncher
import app.log.ViewIds
import app.media.AppContext
import app.media.StorageUtils
import app.permission2.PermissionManager
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import app.ui.tabs2.TabTitleAdapter
import app.macaron.callback.StatusListener
import app.works.contract.WorksMenuContract
import app.works.presenter.WorksPresenter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import task.Action1
import task.TaskRunner

import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener

/**
 * Serves as the permission-library callback target (rationale, result, grant), the fragments'
 * status listener, the presenter's view and a one-shot global layout listener.
 */
class MyWorksActivity : BaseActivity<WorksMenuContract>(),
    RationaleListener,
    ResultListener,
    GrantListener,
    StatusListener, WorksMenuContract.WorksMenuView,
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Both fragments are created in init; many later calls apply !! to their results, so those
     * calls must come after init.
     */
    private var draftFragment: DraftListFFragment? = null
    private var worksFragment: WorksListFFragment? = null
    private var overlayView: View? = null
    private var pagerAdapter: VideoPageAdapter? = null
    private var navigator: CommonNavigator? = null
    /**
     * The list order fixes the page index (0 drafts, 1 works), and every currentItem check in this
     * class relies on it.
     */
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    /**
     * Page index to show. It is applied in init, again after the 300 ms delay in initNavigator,
     * and in onNewIntent.
     */
    private var selectedTab = 0
    /**
     * Selects the tool openPendingTool opens; -1 matches no branch, so nothing opens.
     */
    private var pendingAction = -1

    /** Refresh tab titles, draft & works count */
    fun updateTabBadges(adapter: TabTitleAdapter): Array<String> {
        // Counts are capped for display: 42 gives "42", while 99 and above give "99+" because the
        // test is strictly below 99.
        val draftCount = draftFragment?.draftCount
        val worksCount = worksFragment?.totalCount
        val draftText = if (draftCount!! < 99) draftCount.toString() else "99+"
        val worksText = if (worksCount!! < 99) worksCount.toString() else "99+"
        // Draft text comes first and works second, matching the tab order, because setLevel
        // indexes this array by tab position.
        val result = arrayOf(draftText, worksText)
        adapter.setSubTitles(result)
        return result
    }

    /**
     * Empty; init calls it last.
     */
    fun initTabIndicator() {
    }

    fun bindListeners() {
        // Flips the select-all checkbox, then pushes the new state to the fragment of the current
        // page.
        findViewById<CommonB11_1>(ViewIds.ivCheckDraft).setOnClickListener {
            run {
                findViewById<CommonB11_1>(ViewIds.ivCheckDraft).isSelected =
                    !findViewById<CommonB11_1>(ViewIds.ivCheckDraft).isSelected
                setAllSelected(findViewById<CommonB11_1>(ViewIds.ivCheckDraft).isSelected)
            }
        }

        findViewById<TextView>(ViewIds.btnDel).setOnClickListener {
            triggerDeleteClick()
        }
        // The batch-edit icon toggles manage mode on the current page through release.
        findViewById<ImageView>(ViewIds.ivBatchEdit).setOnClickListener { release() }
        findViewById<MeasureViewPager>(ViewIds.viewVideoPage).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // On a page switch, refreshes the new page's ad item, then leaves manage mode on the
            // other page and hides the delete bar. Selecting page 1 also reports an analytics
            // event.
            override fun onPageSelected(position: Int) {
                refreshCurrentPageState()
                updateEditButtonsForPage(position)
                when (position) {
                    1 -> {
                        AgentEvent.report("index_portfolio")
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        findViewById<AppCompatImageView>(ViewIds.iv_setting).let { settingButton ->
            settingButton.setOnClickListener {
                // Closes any open delete bar before leaving this screen.
                hideDeleteBar()
                SettingActivity.start(this)
            }
        }
        findViewById<AppCompatImageView>(ViewIds.iv_close).setOnClickListener {
            finish()
        }

        val imgMsg = findViewById<AppCompatImageView>(ViewIds.iv_msg)
        imgMsg.setOnClickListener {
            ChatActivity.start(this@MyWorksActivity)
            // The red dot is hidden once chat opens; showMessageRedDot shows it again when the
            // presenter reports messages.
            findViewById<AppCompatImageView>(ViewIds.iv_msg_red).visibility = View.GONE
        }
    }

    /**
     * Recomputes the badge texts and writes each one into its tab view: child 0 of each title view
     * holds the subtitle TextView at child index 1.
     */
    override fun setLevel(position: Int) {
        val adapter = navigator?.adapter as TabTitleAdapter
        val result = updateTabBadges(adapter)
        val count = adapter.getCount()
        for (i in 0..count) run {
            // The nullable casts turn a missing child into null, so that tab's update is skipped.
            val ll = navigator?.titleContainer?.getChildAt(i) as ViewGroup?
            (ll?.getChildAt(0) as ViewGroup?)?.let {
                (it.getChildAt(1) as TextView?)?.setText(result[i])
            }
        }
    }

    /**
     * Shows the delete bar while either page is in delete mode. Then it ends manage mode on the
     * other page, shows the batch-edit icon only if the current page has items, and uses the close
     * icon while the current page is in delete mode.
     */
    fun updateEditButtons(pageIndex: Int) {
        val draftDeleteMode = draftFragment?.isDeleteVisible()!!
        val worksDeleteMode = worksFragment?.isDeleteButtonVisible()!!
        when {
            draftDeleteMode || worksDeleteMode -> showDeleteBar()
            else -> hideDeleteBar()
        }
        if (pageIndex == 0) {
            if (worksDeleteMode) worksFragment?.toggleManageMode()
            findViewById<ImageView>(ViewIds.ivBatchEdit).visibility =
                if (draftFragment?.hasDrafts(this)!!) View.VISIBLE else View.GONE
            findViewById<ImageView>(ViewIds.ivBatchEdit).setImageResource(if (draftDeleteMode) R.drawable.svg_close_1 else R.drawable.svg_align_right_1)
        } else {
            if (draftDeleteMode) draftFragment?.toggleManageMode()
            findViewById<ImageView>(ViewIds.ivBatchEdit).visibility =
                if (worksFragment?.hasWorks()!!) View.VISIBLE else View.GONE
            findViewById<ImageView>(ViewIds.ivBatchEdit).setImageResource(if (worksDeleteMode) R.drawable.svg_close_1 else R.drawable.svg_align_right_1)
        }
    }

    /**
     * Same as updateEditButtons, but hides the delete bar without conditions; used on page
     * switches.
     */
    fun updateEditButtonsForPage(pageIndex: Int) {
        val draftDeleteMode = draftFragment?.isDeleteVisible()!!
        val worksDeleteMode = worksFragment?.isDeleteButtonVisible()!!
        hideDeleteBar()
        if (pageIndex == 0) {
            if (worksDeleteMode) worksFragment?.toggleManageMode()
            findViewById<ImageView>(ViewIds.ivBatchEdit).visibility =
                if (draftFragment?.hasDrafts(this)!!) View.VISIBLE else View.GONE
            findViewById<ImageView>(ViewIds.ivBatchEdit).setImageResource(if (draftDeleteMode) R.drawable.svg_close_1 else R.drawable.svg_align_right_1)
        } else {
            if (draftDeleteMode) draftFragment?.toggleManageMode()
            findViewById<ImageView>(ViewIds.ivBatchEdit).visibility =
                if (worksFragment?.hasWorks()!!) View.VISIBLE else View.GONE
            findViewById<ImageView>(ViewIds.ivBatchEdit).setImageResource(if (worksDeleteMode) R.drawable.svg_close_1 else R.drawable.svg_align_right_1)
        }
    }

    fun readTabFromIntent(intent: Intent) {
        // -1 marks a missing extra, and then the current selectedTab stays as it was.
        val targetTab = intent.getIntExtra("intent_key_tab_select", -1)
        if (targetTab != -1) selectedTab = targetTab
    }

    override fun isImmersiveEnabled(): Boolean {
        return false//沉浸式
    }

    /**
     * The presenter gets this activity as its view, and its results come back through
     * showMessageCheck and the other view callbacks.
     */
    override fun createPresenter(): WorksMenuContract {
        return WorksPresenter(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.fragment_video_my_new)
        logTag = "javaClass"
        // Order matters: init creates the fragments and pager that bindListeners and
        // reset use. The EventBus subscription starts last and ends in onDestroy.
        readTabFromIntent(intent)
        init()
        bindListeners()
        reset()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the gift animation before the activity goes away.
        findViewById<LottieAnimationView>(ViewIds.lav_gift)?.pauseAnimation()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        if (event.action == ActionEnum.VIP) {
            if ((findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem) == 0) {
                draftFragment?.refreshAdItem()
            } else {
                worksFragment?.refreshAd()
            }
            updateBenefitEntry()
        } else if (event.action == ActionEnum.SELDRAFT) {
            findViewById<CommonB11_1>(ViewIds.ivCheckDraft).isSelected =
                (event.bean as SelectChangeNotifyBean).selected
            findViewById<TextView>(ViewIds.btnDel).isEnabled =
                (event.bean as SelectChangeNotifyBean).count > 0
        }
    }

    fun hideDeleteBar() {
        // Also called on every page switch and before opening settings.
        UiLogger.logLink("onShowBottomTab")
        findViewById<RelativeLayout>(ViewIds.llDelWork).visibility = View.GONE
    }

    /**
     * Runs when the activity is reused. It jumps the pager to the requested tab; without the
     * extra, the pager goes to the tab already stored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            readTabFromIntent(intent)
            findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem = selectedTab
        }
    }

    /**
     * Lines up the delete bar and the batch-edit icon with the current page; only the last call
     * changes views.
     */
    override fun reset() {
        val hasDrafts = draftFragment?.hasDrafts(this)!!
        if (!hasDrafts) {
            worksFragment?.hasWorks()!!
        }
        updateEditButtons(findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem)
    }

    /**
     * Delete mode always starts with select-all unchecked and delete disabled until a SELDRAFT
     * event reports a count above 0.
     */
    fun showDeleteBar() {
        findViewById<CommonB11_1>(ViewIds.ivCheckDraft).isSelected = false
        findViewById<TextView>(ViewIds.btnDel).isEnabled = false
        findViewById<RelativeLayout>(ViewIds.llDelWork).visibility = View.VISIBLE
    }

    fun updateBenefitEntry() {
        // The presenter's isShowGuide decides visibility. The gift container and its animation
        // always share it, and the click handler is attached only when shown.
        getPresenter()?.let { p ->
            val show = p.isShowGuide()
            val visibility = if (show) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(ViewIds.cl_gift)?.visibility = visibility
            findViewById<LottieAnimationView>(ViewIds.lav_gift)?.visibility = visibility
            if (show) {
                findViewById<ConstraintLayout>(ViewIds.cl_gift)?.setOnClickListener {
                    BenefitActivity.start(this@MyWorksActivity)
                    AgentEvent.report("minegift")
                }
            }
        }
    }

    fun refreshCurrentPageState() {
        if ((findViewById<MeasureViewPager>(ViewIds.viewVideoPage)).currentItem == 0) {
            draftFragment?.refreshAdItem()
        } else {
            worksFragment?.refreshAd()
        }
    }

    override fun onResume() {
        super.onResume()
        // refreshView runs one second later on the pager's message queue.
        findViewById<MeasureViewPager>(ViewIds.viewVideoPage).postDelayed({
            refreshView()
        }, 1000L)
        val pager = findViewById<MeasureViewPager>(ViewIds.viewVideoPage)
        // A hidden pager means the edit buttons may be out of step, so reset runs them again.
        if (pager.visibility == View.GONE) {
            reset()
        }

        updateBenefitEntry()
        // The presenter's answer arrives through showMessageCheck.
        getPresenter()?.checkMsgInfo(applicationContext, true)
    }

    override fun refreshView() {
    }

    /**
     * If both storage permissions are held, the core is initialized when the SDK key is reported
     * invalid, and then the pending tool opens. Otherwise only write permission is requested, with
     * code 101, in strict mode, and all three listeners route back to this activity.
     */
    fun checkStoragePermission() {
        if (PermissionManager.getInstance().checkPermissions(
                this, arrayOf(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
                )
            )
        ) {
            if (SdkEntry.appKeyIsInvalid(this)) {
                (applicationContext as App).initCore()
            }
            openPendingTool()
        } else {
            PermissionRequest.with(this).permission(
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ).requestCode(101).rationaleListener(this).setStrict(true).resultListener(this).grantListener(this)
                .request()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(logTag, "onActivityResult")
        // Every result goes to the share view first so it can feed its callback manager, before
        // the request code is checked.
        findViewById<MainShareView>(ViewIds.msv_my_work_share_view)?.setFbCallBackManager(
            requestCode,
            resultCode,
            data
        )
        // A REQUEST_CODE_STORAGE result with RESULT_OK runs the permission check again; code 103
        // reloads both lists.
        when (requestCode) {
            REQUEST_CODE_STORAGE -> {
                when (resultCode) {
                    RESULT_OK -> {
                        checkStoragePermission()
                    }
                }
            }
            103 -> refreshBothLists()
        }
    }

    override fun showWorkUpdated(work: ExportWorksInfo?) {
    }

    override fun showWorks(worksList: List<ExportWorksInfo>?) {
    }

    /**
     * Both arguments are ignored; any call shows the red dot.
     */
    override fun showMessageCheck(activityInfo: CheckMsgInfo?, hasNewMessage: Boolean) {
        showMessageRedDot()
    }

    fun initNavigator(tabs: Array<String>) {
        navigator = CommonNavigator(this)
        // The text sizes are 14 for normal titles and 16 for the selected one. Tapping a title
        // moves the pager to that position.
        val adapter = TabTitleAdapter(14f, 16f, object : TabTitleAdapter.TabClickListener {
            override fun onClick(position: Int) {
                findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem = position
            }
        }).apply {
            setLineHeight(0)
            setItemPadding(DisplayUtil.dpToPx(30f))
            setSelectedColor(R.color.t1)
            setNormalColor(R.color.t2)
            setTitles(tabs)
            // DraftStore is initialized before updateTabBadges reads the first counts.
            DraftStore.getInstance().init(this@MyWorksActivity)
            updateTabBadges(this)
        }
        navigator?.adapter = adapter
        findViewById<MagicIndicator>(ViewIds.tabView).navigator = navigator
        // After 300 ms on the UI executor, applies selectedTab again and reloads both lists. The
        // lambda returns null as the continuation's result.
        TaskRunner.delay(300L).continueWith(Action1<Void, Any?> {
            findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem = selectedTab
            refreshBothLists()
            null
        }, TaskRunner.UI_EXECUTOR)
    }

    /**
     * Title order must match fragmentList: drafts, then portfolio.
     */
    fun getTabTitles(): Array<String> {
        return arrayOf(
            getString(com.cylerix.R.string.index_txt_draft),
            getString(com.cylerix.R.string.index_txt_portfolio)
        )
    }

    fun init() {
        // Reads the extra again with default 0, so a missing extra resets selectedTab to 0 here,
        // whatever readTabFromIntent left.
        selectedTab = intent.getIntExtra("intent_key_tab_select", 0)
        findViewById<AppCompatImageView>(ViewIds.iv_close).visibility = View.VISIBLE
        draftFragment = DraftListFFragment.newInstance()?.apply {
            setStatusListener(this@MyWorksActivity)
        }
        worksFragment = WorksListFFragment.newInstance()?.apply {
            setListener(this@MyWorksActivity)
        }
        // The casts assume both newInstance calls returned a fragment.
        fragmentList.add(draftFragment as DraftListFFragment)
        fragmentList.add(worksFragment as WorksListFFragment)
        val titles = getTabTitles()
        pagerAdapter = VideoPageAdapter(titles, fragmentList, supportFragmentManager, 1)
        findViewById<MeasureViewPager>(ViewIds.viewVideoPage).adapter = pagerAdapter
        //防止核心库没有初始化。UI页面直接打开调核心
        if (!SdkEntry.isInitialized()) {
            (applicationContext as App).initCore()
        }
        // The navigator and its adapter must exist before the indicator is bound to the pager.
        initNavigator(titles)
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(ViewIds.tabView),
            findViewById<MeasureViewPager>(ViewIds.viewVideoPage)
        )
        findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem = selectedTab
        initTabIndicator()

        findViewById<LinearGradientTextView>(ViewIds.tv_trial).setContent(
            resources.getString(R.string.index_txt_trial3),
            Color.parseColor("#ffffff"), Color.parseColor("#ffffff"),
            DisplayUtil.dpToPx(14f)
        )
        findViewById<ImageViewCrop>(ViewIds.iv_trial_bg).setAlignMode(1)
        updateBenefitEntry()
        // Hide the share container when touching outside the share view
        findViewById<ConstraintLayout>(ViewIds.cstl_share_contain_view).setOnTouchListener(object :
            View.OnTouchListener {
            // Builds the share view's rectangle in screen coordinates: the drawing rect gives its
            // size, and the on-screen location shifts it. For example, a view at (0, 1200) sized
            // 1080x600 becomes (0,1200)-(1080,1800), so a touch at rawY 900 hides the container.
            // Returning true makes the container consume every touch.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val rw = Rect()
                findViewById<MainShareView>(ViewIds.msv_my_work_share_view).getDrawingRect(rw)
                val location = IntArray(2)
                findViewById<MainShareView>(ViewIds.msv_my_work_share_view).getLocationOnScreen(location)
                rw.left = location[0]
                rw.top = location[1]
                rw.right += location[0]
                rw.bottom += location[1]
                if (!rw.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    findViewById<ConstraintLayout>(ViewIds.cstl_share_contain_view).visibility = View.GONE
                }
                return true
            }
        })
        // The share view gets its container so it can control it itself.
        findViewById<MainShareView>(ViewIds.msv_my_work_share_view).container = findViewById<ConstraintLayout>(ViewIds.cstl_share_contain_view)
    }

    /**
     * Sends the delete tap to the current page; any page other than 0 or 1 is ignored.
     */
    fun triggerDeleteClick() {
        if (findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem == 0) {
            draftFragment?.triggerDeleteClick()
        } else if ((findViewById<MeasureViewPager>(ViewIds.viewVideoPage).currentItem) == 1) {
            worksFragment?.clickDeleteButton()
        }
    }

    /**
     * Toggles manage mode on the current page. The Boolean it returns decides between showing the
     * delete bar with the close icon and hiding the bar with the align-right icon.
     */
    override fun release() {
        UiLogger.logDebug(logTag, "changeEditState")
        val activated = if (
            (findViewById<MeasureViewPager>(ViewIds.viewVideoPage)).currentItem == 0
        ) {
            draftFragment?.toggleManageMode()
        } else {
            worksFragment?.toggleManageMode()
        }
        if (activated!!) {
            showDeleteBar()
            findViewById<ImageView>(ViewIds.ivBatchEdit).setImageResource(R.drawable.svg_close_1)
        } else {
            hideDeleteBar()
            findViewById<ImageView>(ViewIds.ivBatchEdit).setImageResource(R.drawable.svg_align_right_1)
        }
    }

    fun shareToThirdApp(videoPath: String?, isMacron: Boolean) {
        // A null path only logs, and the share sheet stays closed.
        if (videoPath == null) {
            Log.i(logTag, "shareToThirdApp: video path is null")
            return
        }
        // The path and the macron flag are set before the container and the view become visible.
        findViewById<MainShareView>(ViewIds.msv_my_work_share_view).setVideoPath(videoPath)
        findViewById<MainShareView>(ViewIds.msv_my_work_share_view).setIsMacron(isMacron)
        findViewById<ConstraintLayout>(ViewIds.cstl_share_contain_view).visibility = View.VISIBLE
        findViewById<MainShareView>(ViewIds.msv_my_work_share_view).visibility = View.VISIBLE
    }

    fun showMessageRedDot() {
        findViewById<AppCompatImageView>(ViewIds.iv_msg_red).visibility = View.VISIBLE
    }

    /**
     * Each touch first removes the overlay view from the decor view, if there is one. While the
     * message arrow is visible, it may dismiss itself on a touch outside it. Then the normal
     * dispatch runs.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 移除覆盖的 view
        overlayView?.let {
            (window.decorView as FrameLayout).removeView(overlayView)
            overlayView = null
        }
        if ((findViewById<NewMsgRightArrowView>(ViewIds.snm_video_my_new)).visibility == View.VISIBLE) {
            (findViewById<NewMsgRightArrowView>(ViewIds.snm_video_my_new)).dismissIfOutside(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Leaving the screen ends manage mode on both pages and resets the batch-edit icon.
     */
    override fun onPause() {
        super.onPause()
        draftFragment?.resetManageMode()
        worksFragment?.exitManageMode()
        findViewById<ImageView>(ViewIds.ivBatchEdit).setImageResource(R.drawable.svg_align_right_1)
    }

    /**
     * Reloads both pages; used after the first navigator delay, after result 103 and on the first
     * global layout.
     */
    fun refreshBothLists() {
        draftFragment?.reloadDraftList()
        worksFragment?.loadWorks()
    }

    /**
     * Only pages 0 and 1 receive the select-all state.
     */
    fun setAllSelected(selectAll: Boolean) {
        if ((findViewById<MeasureViewPager>(ViewIds.viewVideoPage)).currentItem == 0) {
            draftFragment?.setAllSelected(selectAll)
        } else {
            if ((findViewById<MeasureViewPager>(ViewIds.viewVideoPage)).currentItem == 1) {
                worksFragment?.selectAll(selectAll)
            }
        }
    }

    /**
     * 通知当前工具通过权限监测
     */
    fun openPendingTool() {
        // Continues only if StorageUtils.hasFreeSpace accepts the limit 20. Otherwise it reports
        // "storage" and shows a toast. Values 1 to 7 of pendingAction each open one tool, and any
        // other value does nothing.
        if (//文件系统check
            StorageUtils.hasFreeSpace(
                AppContext.get(),
                20
            )) {
            when (pendingAction) {
                1 -> EditLauncher.openSelectMedia(this)
                2 -> EditLauncher.openSelectMediaWithSource(this, 60)
                3 -> SelectExtractMusicMediaActivityFromMain.start(this)
                4 -> {
                    MaterialManageActivity.start(this)
                }
                5 -> EditLauncher.openSelectMediaWithSource(this@MyWorksActivity, 83)
                6 -> EditLauncher.openSelectMediaWithSource(this@MyWorksActivity, 85)
                7 -> {
                    AgentEvent.report("teleprompter")
                    RecordListActivity.start(this)
                }
            }
        } else {

            AgentEvent.report("storage")
            showToastRes(R.string.index_txt_tips30)
        }
    }

    /**
     * Explains the need for storage access. "Allow" asks for write permission again with code 101
     * and only the grant listener; cancel just closes the dialog.
     */
    override fun onShowRationale(requestCode: Int) {
        UiLogger.logDebug(logTag, "permissionCustomRationale")
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            PermissionRequest.with(this).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .grantListener(this).requestCode(101).request()
        }
        Dialogs.showTwoButtons(
            this,
            getString(R.string.NSPhotoLibraryUsageDescription),
            getString(R.string.index_btn_allow),
            getString(R.string.index_btn_cancel),
            listener,
            null
        ).show()
    }

    /**
     * Offers to open the settings screen through the intent the permission library passes in.
     */
    override fun onResult(requestCode: Int, pageIntent: Intent) {
        UiLogger.logDebug(logTag, "pageIntent $requestCode")
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            startActivity(pageIntent)
        }
        Dialogs.showTwoButtons(
            this,
            getString(R.string.permission_txt_storage1),
            getString(R.string.index_btn_setting),
            getString(R.string.index_btn_cancel),
            listener, null
        ).show()
    }

    override fun onDenied(requestCode: Int) {
        UiLogger.logDebug(logTag, "permissionDenied")
    }

    override fun onNeverAskAgain(requestCode: Int) {
    }

    /**
     * Initializes the core if needed. Code 102 opens music extraction directly and stops there;
     * other codes refresh the works fragment and then open the pending tool.
     */
    override fun onGranted(requestCode: Int) {
        UiLogger.logDebug(logTag, "permissionGranted $requestCode")
        if (!SdkEntry.isInitialized()) (applicationContext as App).initCore()
        if (requestCode == 102) {
            SelectExtractMusicMediaActivityFromMain.start(this)
            return
        }

        worksFragment?.onResume()
        openPendingTool()
    }

    /**
     * Removes itself before reloading, so later layout passes cause no further reloads.
     */
    override fun onGlobalLayout() {
        val view = findViewById<NestedScrollView>(ViewIds.viewScroll)
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        refreshBothLists()
    }

    companion object Companion {

        /**
         * The tab value goes in the same extra that readTabFromIntent and init read.
         */
        fun start(context: Context, tab: Int) {
            val starter = Intent(context, MyWorksActivity::class.java)
            starter.putExtra("intent_key_tab_select", tab)
            context.startActivity(starter)
        }

        /**
         * Copies all extras of the given intent, including any tab selection it carries.
         */
        fun startWithIntent(context: Context, intent: Intent? = null) {
            val starter = Intent(context, MyWorksActivity::class.java)
            if (intent != null) {
                starter.putExtras(intent)
            }
            context.startActivity(starter)
        }

        /**
         * Request code checked in onActivityResult to run the storage permission check again.
         */
        const val REQUEST_CODE_STORAGE = 502
    }
}
