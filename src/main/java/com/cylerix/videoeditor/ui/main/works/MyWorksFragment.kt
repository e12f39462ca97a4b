/*
 * Hosts a two-page pager whose page 0 lists drafts and page 1 lists exported works, with a tab
 * strip that shows item counts under each title, a batch-edit button that toggles manage mode on
 * whichever page is current, a VIP tag and a benefit banner. Setup runs in onViewCreated:
 * initFragments creates both child fragments before initListeners and reset, because later calls
 * read those fragments with !! and throw if they are missing. Storage access flows from
 * checkStoragePermission either straight to executePendingAction or through PermissionRequest,
 * which calls back into onGranted, onShowRationale or onResult on this fragment. The EventBus
 * subscription lives from onViewCreated to onDestroyView.
 */
package com.cylerix.videoeditor.ui.main.works

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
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
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.framework.widget.ImageViewCrop
import com.cylerix.function.recording.RecordListActivity
import com.cylerix.media.extract.SelectExtractMusicMediaActivityFromMain
import com.cylerix.media.material.MaterialManageActivity
import com.cylerix.videoeditor.App
import com.cylerix.videoeditor.ui.benefits.BenefitActivity
import com.cylerix.videoeditor.ui.setting.SettingActivity
import com.cylerix.videoeditor.ui.widget.MeasureViewPager
import com.cylerix.view.widgets.LinearGradientTextView

import draft.cache.DraftStore
import app.edit.launcher.EditLauncher
import app.permission2.PermissionManager
import app.media.AppContext
import app.media.StorageUtils
import app.ui.tabs2.TabTitleAdapter
import app.macaron.callback.StatusListener
import app.macaron.callback.VisibilityToggle
import app.works.contract.WorksMenuContract
import app.works.presenter.WorksPresenter
import app.pay.PayNavigator
import app.dialog.Dialogs
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyWorksFragment :
    BaseFragment<WorksMenuContract>(),
    ViewTreeObserver.OnGlobalLayoutListener,
    WorksMenuContract.WorksMenuView,
    GrantListener,
    RationaleListener,
    ResultListener,
    StatusListener {
    /**
     * The host activity, kept only when it implements VisibilityToggle; when it is null, the
     * banner update and the setVisible/setSelected calls do nothing.
     */
    private var listener: VisibilityToggle? = null
    private var pageAdapter: VideoPageAdapter? = null
    /**
     * Created in initFragments; release, updateEditButton, onPageChanged and buildTabTitles use !!
     * on calls to it, so they must not run before initFragments.
     */
    private var worksFragment: WorksListFFragment? = null
    private var draftFragment: DraftListFFragment? = null

    /**
     * Pager index selected at the end of setupTabNavigator; 0 is the drafts page because drafts
     * are added to fragments first.
     */
    private var initialPage = 0
    /**
     * Action code dispatched by executePendingAction; the initial -1 matches no branch, so nothing
     * is launched.
     */
    private var pendingAction = -1

    private var navigator: CommonNavigator? = null

    /**
     * List order sets the page indexes: drafts at 0 and works at 1. The currentItem == 0 checks
     * throughout rely on this order.
     */
    private val fragments = arrayListOf<Fragment>()
    /**
     * Extra view attached to the activity's decor view; dispatchTouchEvent detaches it on the next
     * touch.
     */
    private var overlayView: View? = null

    init {
        DisplayUtil.getScreenWidth()
        DisplayUtil.getScreenWidth()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_my, null)
    }

    /**
     * Captures the activity as VisibilityToggle before any view exists, so updateBenefitBanner can
     * use it from initFragments.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VisibilityToggle) {
            listener = context
        }
    }

    /**
     * Order matters: reset reads both child fragments' manage state, so initFragments must have
     * created them first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TAG = "javaClass"
        initFragments(view)
        initListeners(view)
        reset()
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    fun getTabTitles(): Array<String> {
        return arrayOf(
            getString(com.cylerix.R.string.index_txt_draft),
            getString(com.cylerix.R.string.index_txt_portfolio)
        )
    }

    /**
     * Builds both pages, binds them to the pager and the tab indicator, and styles the VIP label
     * and background image.
     */
    fun initFragments(view: View) {
        updateBenefitBanner()
        draftFragment = DraftListFFragment.newInstance()
        draftFragment?.setStatusListener(this)
        worksFragment = WorksListFFragment.newInstance()
        worksFragment?.setListener(this)
        fragments.add(draftFragment as DraftListFFragment)
        fragments.add(worksFragment as WorksListFFragment)
        val pageTitles = getTabTitles()
        pageAdapter = VideoPageAdapter(pageTitles, fragments, childFragmentManager, 1)
        view.findViewById<MeasureViewPager>(R.id.viewVideoPage).adapter = pageAdapter
        // The cast requires the application context to be App; the core is started only when the
        // SDK reports it is not initialised.
        if (!SdkEntry.isInitialized()) {
            (context?.applicationContext as App).initCore()
        }
        // Must follow fragment creation, because buildTabTitles reads draftCount and totalCount
        // from the children with !!.
        setupTabNavigator(pageTitles)
        ViewPagerHelper.bind(
            view.findViewById<MagicIndicator>(R.id.tabView),
            view.findViewById<MeasureViewPager>(R.id.viewVideoPage)
        )
        view.findViewById<LinearGradientTextView>(R.id.lgtv_vip).setContent(
            resources.getString(R.string.index_txt_trial3), Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"), DisplayUtil.dpToPx(14f)
        )
        val ivBg = view.findViewById<ImageViewCrop>(R.id.iv_bg)
        ivBg.setAlignMode(1)
    }

    /**
     * Wires the batch-edit button to release, page changes to onPageChanged, and the settings icon
     * to SettingActivity.
     */
    fun initListeners(view: View) {
        view.findViewById<ImageView>(R.id.ivBatchEdit).setOnClickListener { release() }
        val listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Every page change re-syncs the batch-edit icon; the analytics event fires only when
            // the works page (index 1) is selected.
            override fun onPageSelected(position: Int) {
                onPageChanged(position)
                if (position == 1) AgentEvent.report("index_portfolio")
            }
        }
        view.findViewById<MeasureViewPager>(R.id.viewVideoPage).addOnPageChangeListener(listener)
        view.findViewById<AppCompatImageView>(R.id.iv_setting).setOnClickListener {
            SettingActivity.start(getSafeActivity())
        }
    }

    /**
     * Rebuilds the count subtitles and writes each one into the TextView found at titleContainer
     * child i, then its child 0, then that view's child 1, so it depends on the TabTitleAdapter
     * item layout.
     */
    override fun setLevel(n: Int) {
        val adapter = navigator?.adapter as TabTitleAdapter
        val text = buildTabTitles(adapter)
        for (i in 0..adapter.count) {
            val tab = (navigator?.titleContainer?.getChildAt(i) as ViewGroup?)
                ?.getChildAt(0) as ViewGroup?
            (tab?.getChildAt(1) as TextView?)?.text = text[i]
        }
    }

    /**
     * Request 102 goes straight to music extraction and returns, skipping the works refresh and
     * the pending action; any other granted code refreshes the works list and then runs
     * executePendingAction.
     */
    override fun onGranted(permission: Int) {
        UiLogger.logDebug(TAG, "permissionGranted $permission")
        if (!SdkEntry.isInitialized()) {
            (context?.applicationContext as App).initCore()
        }
        if (permission == 102) {
            SelectExtractMusicMediaActivityFromMain.start(getSafeActivity())
            return
        }
        worksFragment?.onResume()
        executePendingAction()
    }

    override fun onDenied(permission: Int) {
        UiLogger.logDebug(TAG, "permissionDenied")
    }

    /**
     * Confirming the dialog re-requests only write storage with code 101 and attaches only the
     * grant listener, so this second request does not reach onShowRationale or onResult.
     */
    override fun onShowRationale(permission: Int) {
        UiLogger.logDebug(TAG, "permissionCustomRationale")
        val confirmListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            PermissionRequest.with(safeActivity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .grantListener(this).requestCode(101).request()
        }
        val dialog = Dialogs.showTwoButtons(
            context,
            getString(R.string.NSPhotoLibraryUsageDescription),
            getString(R.string.index_btn_allow),
            getString(R.string.index_btn_cancel),
            confirmListener,
            null
        )
        dialog.show()
    }

    override fun onNeverAskAgain(permission: Int) {
    }

    /**
     * Clears the overlay reference after removal, so later touches skip the removal and pass
     * straight to the default dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (overlayView != null) {
            (getSafeActivity().window.decorView as FrameLayout).removeView(overlayView)
            overlayView = null
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Banner and Lottie view share one visibility. The click handler is attached only when the
     * banner is shown; with no VisibilityToggle nothing changes.
     */
    fun updateBenefitBanner() {
        listener?.let { toggle ->
            val showBenefit = toggle.isBenefitVisible()
            val visibility = if (showBenefit) View.VISIBLE else View.GONE
            view?.findViewById<ConstraintLayout>(R.id.benefitLayout)?.visibility = visibility
            view?.findViewById<LottieAnimationView>(R.id.lottieView)?.visibility = visibility
            if (showBenefit) {
                view?.findViewById<ConstraintLayout>(R.id.benefitLayout)?.setOnClickListener {
                    BenefitActivity.start(getSafeActivity())
                    AgentEvent.report("minegift")
                }
            }
        }
    }

    /**
     * Toggles manage mode on the current page's fragment and uses the returned flag: true shows
     * the close icon and calls setSelected, false shows the align icon and calls setVisible.
     */
    override fun release() {
        UiLogger.logDebug(TAG, "changeEditState")
        val flag = if (requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).currentItem == 0) {
            draftFragment?.toggleManageMode()!!
        } else {
            worksFragment?.toggleManageMode()!!
        }
        if (flag) {
            listener?.setSelected(true)
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(R.drawable.svg_close_1)
        } else {
            listener?.setVisible(true)
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(R.drawable.svg_align_right_1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")
        // Any return from app settings rechecks storage. Request 103 reloads both lists
        // whatever the result.
        if (requestCode == REQUEST_CODE_APP_SETTINGS) {
            checkStoragePermission()
        } else if (requestCode == 103) {
            refreshAllFragments()
        }
    }

    /**
     * Reloads both lists no matter which page is showing.
     */
    fun refreshAllFragments() {
        draftFragment?.reloadDraftList()
        worksFragment?.loadWorks()
    }

    /**
     * Removes itself before refreshing, so each registration triggers exactly one reload of both
     * lists.
     */
    override fun onGlobalLayout() {
        requireView().findViewById<NestedScrollView>(R.id.viewScroll)
            .viewTreeObserver.removeOnGlobalLayoutListener(this)
        refreshAllFragments()
    }

    /**
     * Leaves manage mode on both pages and restores the default icon, so a resumed screen starts
     * in normal browsing state.
     */
    override fun onPause() {
        super.onPause()
        draftFragment?.resetManageMode()
        worksFragment?.exitManageMode()
        requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(R.drawable.svg_align_right_1)
    }

    override fun onResume() {
        super.onResume()
        updateVipTag()
        // Refreshes the VIP tag and banner one second later, on the UI thread, through the pager's
        // handler.
        requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).postDelayed({
            refreshView()
        }, 1000)
        // Re-syncs the edit button only while the pager is hidden.
        if (requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).visibility == View.GONE) {
            reset()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pauses the banner animation only if the view is still reachable here.
        view?.findViewById<LottieAnimationView>(R.id.lottieView)?.pauseAnimation()
    }

    /*EventBus*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // On a VIP change the tag is updated and the ad is removed only from the page that is
        // currently shown.
        if (event.action == ActionEnum.VIP) {
            updateVipTag()
            if (requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).currentItem == 0) {
                draftFragment?.removeAdItem()
            } else {
                worksFragment?.hideAd()
            }
        }
    }

    override fun bindPresenter(): WorksMenuContract {
        return WorksPresenter(this)
    }

    override fun showWorks(list: List<ExportWorksInfo>?) {
    }

    override fun showWorkUpdated(info: ExportWorksInfo?) {
    }

    /**
     * Re-evaluates the VIP tag and benefit banner; onResume calls it after its delay.
     */
    override fun refreshView() {
        UiLogger.logLink("=onInitComplete=")
        updateVipTag()
        updateBenefitBanner()
    }

    /**
     * Syncs the batch-edit button with the current page.
     */
    override fun reset() {
        updateEditButton(requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).currentItem)
    }

    override fun showMessageCheck(info: CheckMsgInfo?, flag: Boolean) {
    }

    /**
     * Returns early when the tag view is missing or the activity is null or destroyed (!= false
     * covers both). VIP users get the tag hidden; everyone else sees it, and tapping it opens the
     * subscription screen.
     */
    fun updateVipTag() {
        if (view?.findViewById<RelativeLayout>(R.id.vipTag) == null) {
            return
        }
        if (safeActivity?.isDestroyed != false) {
            return
        }
        if (CoreService.getInstance().accountModule.hasVipPrivilege()) {
            view?.findViewById<RelativeLayout>(R.id.vipTag)?.visibility = View.GONE
            return
        }
        view?.findViewById<RelativeLayout>(R.id.vipTag)?.visibility = View.VISIBLE
        view?.findViewById<RelativeLayout>(R.id.vipTag)?.setOnClickListener {
            AgentEvent.report("home_subscription")
            AgentEvent.report("subscription")
            // Checked again at tap time because the activity may have been destroyed after the
            // listener was set.
            if (safeActivity?.isDestroyed == false) {
                PayNavigator.openSubscriptionVipWithCount(safeActivity, 1)
            }
        }
    }

    /**
     * Needs a live activity, then checks free storage against 20 before launching. Codes 1 to 7
     * each start one screen; for example, pendingAction 2 opens media selection with source 60.
     * When space is short, a storage event is reported and a toast is shown.
     */
    fun executePendingAction() {
        if (safeActivity?.isDestroyed != false) return
        if (StorageUtils.hasFreeSpace(AppContext.getContext(), 20)) {
            when (pendingAction) {
                1 -> EditLauncher.openSelectMedia(getSafeActivity())

                2 -> EditLauncher.openSelectMediaWithSource(getSafeActivity(), 60)

                3 -> SelectExtractMusicMediaActivityFromMain.start(getSafeActivity())

                4 -> MaterialManageActivity.startWithCheck(getSafeActivity())

                5 -> EditLauncher.openSelectMediaWithSource(getSafeActivity(), 83)

                6 -> EditLauncher.openSelectMediaWithSource(getSafeActivity(), 85)

                7 -> {
                    AgentEvent.report("teleprompter")
                    RecordListActivity.start(getSafeActivity())
                }
            }
            return
        } else {
            AgentEvent.report("storage")
            onToast(R.string.index_txt_tips30)
        }
    }

    /**
     * Checks both read and write storage but requests only write. When both are held, the core is
     * restarted if the app key is invalid and the pending action runs at once.
     */
    fun checkStoragePermission() {
        if (PermissionManager.getInstance().checkPermissions(
                context,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        ) {
            if (SdkEntry.appKeyIsInvalid(context)) {
                (context?.applicationContext as App).initCore()
            }
            executePendingAction()
        } else {
            // Rationale goes to onShowRationale and the settings prompt to onResult,
            // because this fragment is passed as interceptor and page-intent handler.
            PermissionRequest.with(safeActivity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCode(101)
                .rationaleListener(this).resultListener(this).grantListener(this).request()
        }
    }

    /**
     * Tab clicks set the pager's current item directly. Titles come from pageTitles, and the count
     * subtitles are filled in before the adapter is attached, so the first layout already shows
     * counts. DraftStore is initialised just before those counts are read.
     */
    fun setupTabNavigator(pageTitles: Array<String>) {
        navigator = CommonNavigator(context)
        val commonNavigatorAdapter =
            TabTitleAdapter(14f, 16f, object : TabTitleAdapter.TabClickListener {
                override fun onClick(position: Int) {
                    requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).currentItem = position
                }
            })
        commonNavigatorAdapter.lineHeight = 0
        commonNavigatorAdapter.itemPadding = DisplayUtil.dpToPx(30f)
        commonNavigatorAdapter.selectedColor = R.color.t1
        commonNavigatorAdapter.normalColor = R.color.t2
        commonNavigatorAdapter.titles = pageTitles
        DraftStore.getInstance().init(context)

        buildTabTitles(commonNavigatorAdapter)
        navigator?.adapter = commonNavigatorAdapter
        requireView().findViewById<MagicIndicator>(R.id.tabView).navigator = navigator
        requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).currentItem = initialPage
    }

    /**
     * Refreshes only the ad on the page currently shown.
     */
    fun refreshCurrentFragment() {
        if (requireView().findViewById<MeasureViewPager>(R.id.viewVideoPage).currentItem == 0) {
            draftFragment?.refreshAdItem()
        } else {
            worksFragment?.refreshAd()
        }
    }

    /**
     * Handles the permission library's page intent: a two-button dialog whose settings button
     * launches the supplied intent and whose cancel button has no listener.
     */
    override fun onResult(requestCode: Int, intent: Intent) {
        UiLogger.logDebug(TAG, "pageIntent $requestCode")
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            startActivity(intent)
        }
        val dialog = Dialogs.showTwoButtons(
            context,
            getString(R.string.permission_txt_storage1),
            getString(R.string.index_btn_setting),
            getString(R.string.index_btn_cancel),
            listener,
            null
        )
        dialog.show()
    }

    /**
     * For the page at position, the other page is taken out of manage mode, the button is shown
     * only if this page has items, and the icon follows this page's mode. Example: position 0 with
     * works in manage mode toggles works off, shows the button only if drafts exist, and picks the
     * align icon unless drafts are in manage mode.
     */
    fun updateEditButton(position: Int) {
        val isDraftManageMode = draftFragment?.isDeleteVisible()!!
        val isWorksManageMode = worksFragment?.isDeleteButtonVisible()!!
        if (!isDraftManageMode && !isWorksManageMode) {
            listener?.setVisible(true)
        } else {
            listener?.setSelected(true)
        }

        val iconResId = if (position == 0) {
            if (isWorksManageMode) worksFragment?.toggleManageMode()
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).visibility =
                if (draftFragment?.hasDrafts(context)!!) View.VISIBLE else View.GONE
            if (!isDraftManageMode) R.drawable.svg_align_right_1 else R.drawable.svg_close_1
        } else {
            if (isDraftManageMode) draftFragment?.toggleManageMode()
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).visibility =
                if (worksFragment?.hasWorks()!!) View.VISIBLE else View.GONE
            if (!isWorksManageMode) R.drawable.svg_align_right_1 else R.drawable.svg_close_1
        }
        requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(iconResId)
    }

    /**
     * Same icon and visibility logic as updateEditButton, except that setVisible is always called,
     * even when a page is in manage mode.
     */
    fun onPageChanged(position: Int) {
        val isDraftManageMode = draftFragment?.isDeleteVisible()!!
        val isWorksManageMode = worksFragment?.isDeleteButtonVisible()!!
        listener?.setVisible(true)

        val iconResId = if (position == 0) {
            if (isWorksManageMode) worksFragment?.toggleManageMode()
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).visibility =
                if (draftFragment?.hasDrafts(context)!!) View.VISIBLE else View.GONE
            if (!isDraftManageMode) R.drawable.svg_align_right_1 else R.drawable.svg_close_1
        } else {
            if (isDraftManageMode) draftFragment?.toggleManageMode()
            requireView().findViewById<ImageView>(R.id.ivBatchEdit).visibility =
                if (worksFragment?.hasWorks()!!) View.VISIBLE else View.GONE
            if (!isWorksManageMode) R.drawable.svg_align_right_1 else R.drawable.svg_close_1
        }
        requireView().findViewById<ImageView>(R.id.ivBatchEdit).setImageResource(iconResId)
    }

    /**
     * Counts below 99 are shown as numbers and anything else as "99+": 5 gives "5", while 99 and
     * 120 both give "99+". A null count from either fragment throws at the !!.
     */
    fun buildTabTitles(commonNavigatorAdapter: TabTitleAdapter): Array<String> {
        val draftCount = draftFragment?.draftCount
        val worksCount = worksFragment?.totalCount
        val draftText = if (draftCount!! < 99) draftCount.toString() else "99+"
        val worksText = if (worksCount!! < 99) worksCount.toString() else "99+"
        val pageTitles = arrayOf(draftText, worksText)
        commonNavigatorAdapter.subTitles = pageTitles
        return pageTitles
    }

    companion object {
        /**
         * Request code matched in onActivityResult to recheck storage access after the user
         * returns from the app settings.
         */
        const val REQUEST_CODE_APP_SETTINGS: Int = 502
    }
}
