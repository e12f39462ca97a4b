/*
 * Drives the home "create" screen. It builds a sideways main-menu row and a two-column tool grid
 * from the presenter, shows the first draft in the draft list as a card, and routes taps into
 * editors, media pickers and recording screens. Most entry points first store a numeric code in
 * pendingAction and then call requestStoragePermission. Once storage permission is held,
 * startPendingAction reads that code and launches the matching screen, so the code must be set
 * before the request. That can happen at once, after the system dialog, after the rationale dialog
 * or after returning from settings. Draft actions change the draft store and then call
 * refreshDraftCard, and EventBus events or activity results let other screens push the VIP tag,
 * menu row, draft card or extraction flow back into this fragment.
 */
package com.cylerix.videoeditor.ui.main.works

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.videoeditor.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.models.media.Scene
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.core.utils.ConfigMng
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.draft.data.ShortVideoInfoImp
import com.cylerix.edit.EditActivity
import com.cylerix.function.recording.RecordListActivity
import com.cylerix.media.SelectMediaActivity
import com.cylerix.media.extract.SelectExtractMusicMediaActivityFromMain
import com.cylerix.media.material.MaterialManageActivity
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.SoundInfo
import com.cylerix.music.MusicActivity
import com.cylerix.videoeditor.App
import com.cylerix.videoeditor.ui.main.adapter.WorksItemAdapter
import com.cylerix.videoeditor.ui.main.guide.GuidePageActivity
import com.cylerix.videoeditor.ui.main.macaron.MacaronActivity
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.msg.ChatActivity
import com.syvitia.imageshow.ImageShow
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_video_new_list.*
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.ui2.ImageDefaults
import app.permission.PermissionUtils
import app.permission.TimeFormatter
import app.draft.save.DraftUpdateDialog
import draft.cache.DraftStore
import app.edit.launcher.EditLauncher
import app.permission2.PermissionManager
import app.media.AppContext
import app.media.EditorUtils
import app.media.ImageLoader2
import app.media.SpeechTextManager
import app.media.StorageUtils
import app.log.logCode
import app.dialog4.SelectExtractDialog
import app.macaron.callback.VisibilityToggle
import app.works.contract.WorksMenuContract
import app.works.presenter.WorksPresenter
import app.pay.PayNavigator
import app.editor.log.DeviceUtil
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.editor.log.KeyboardUtils
import app.editor.log.UiLogger
import app.draft.transfer.DraftTransfer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener

/**
 * The fragment is its own grant, rationale and result listener, so it passes itself straight to
 * PermissionRequest. As the WorksMenuView it also receives presenter callbacks such as
 * showMessageCheck and refreshView.
 */
class CreateWorksFFragment : BaseFragment<WorksMenuContract>(), GrantListener, RationaleListener, ResultListener,
    WorksMenuContract.WorksMenuView, ViewTreeObserver.OnGlobalLayoutListener {

    // ── Guide activity request codes ──
    companion object {
        /**
         * Handed to GuidePageActivity for menu item "1". On RESULT_OK, onActivityResult calls
         * requestStoragePermission again, and pendingAction is still 2 at that point.
         */
        private const val REQUEST_GUIDE_1 = 502
        /**
         * Same as REQUEST_GUIDE_1 but for menu item "2", whose pendingAction is 6.
         */
        private const val REQUEST_GUIDE_2 = 503
    }

    // ── Fields ──
    private var hostCallback: VisibilityToggle? = null
    /**
     * When set, the next touch routed through dispatchTouchEvent removes this view from the
     * activity's decor view and clears the field, so it is removed at most once.
     */
    private var overlayView: View? = null

    /**
     * Replaced by a fresh list on every reload and filled in place by presenter.fillMenuItems. The
     * adapter built in loadMenuItems keeps the first list, and later lists reach it only through
     * setList.
     */
    private var menuItems: MutableList<HomeItemBean> = ArrayList<HomeItemBean>()
    /**
     * Null until loadMenuItems runs inside initViews. bindListeners runs afterwards, so its
     * setListener call reaches a real adapter, and reloads keep this adapter and its listener.
     */
    private var menuAdapter: WorksItemAdapter? = null
    /**
     * Stays null when the presenter returns no tool items, and the safe-call in bindListeners then
     * skips attaching a listener.
     */
    private var toolAdapter: WorksItemAdapter? = null

    /** Deferred action after permission granted */
    private var pendingAction: Int = -1

    /** Currently displayed main menu item IDs */
    private var mainMenuItemIds: MutableList<String>? = ArrayList<String>()

    /** Extract mode state: 0=none, 1=record, 2=audio, 3=video */
    private var extractMode = -1

    /**
     * Holds the latest rename dialog so its button listeners can look up the edit field; each
     * renameDraft call overwrites it.
     */
    private var renameDialog: Dialog? = null

    /**
     * The host is kept only when the attaching context implements VisibilityToggle; otherwise
     * hostCallback stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VisibilityToggle) {
            this.hostCallback = context
        }
    }

    /**
     * The synthetic view properties used throughout the fragment, such as rv_list and viewEdit,
     * resolve against the view returned here. They are usable from onViewCreated onward.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_new_list, null)
    }

    /**
     * initViews must run before bindListeners, because initViews creates the adapters that
     * bindListeners attaches click listeners to. With the order swapped, the safe-calls would skip
     * both adapters and menu taps would do nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This string is the log tag used by the permission callbacks and onActivityResult.
        TAG = "javaClass"
        initViews(view)
        bindListeners(view)
        // Registration here pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering before the view is torn down stops GlobalEvent handlers, which touch synthetic
     * views, from running against a destroyed view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The presenter gets this fragment as its view and reports back through the contract methods
     * at the end of the class.
     */
    override fun bindPresenter(): WorksMenuContract {
        return WorksPresenter(this)
    }

    /**
     * The VIP tag is updated at once and again one second later through refreshView. After that,
     * the presenter is asked for the message state, and its answer arrives in showMessageCheck.
     */
    override fun onResume() {
        super.onResume()
        if (safeActivity == null) {
            return
        }

        updateVipTag()

        // The delay pushes the VIP and tutorial refresh one second past onResume. refreshView
        // may then run after the view is gone, which is why both updates check their views first.
        viewTitle.postDelayed(object : Runnable {
            override fun run() {
                refreshView()
            }
        }, 1000.toLong())

        if (safeActivity == null) {
            return
        }
        // The answer comes back through showMessageCheck, which can show the new-message arrow
        // next to ivGoMe and the red dot.
        if (getSupportPresenter() != null) {
            getSupportPresenter().checkMsgInfo(safeActivity.getApplicationContext(), false)
        }
    }

    /**
     * VIP holders get the tag hidden. Everyone else sees it, and a tap reports two analytics
     * events and opens the subscription screen with a count of 1. The listener is reattached on
     * every call, replacing the previous one.
     */
    private fun updateVipTag() {
        if (vipTag == null || safeActivity == null || safeActivity.isDestroyed()) {
            return
        }

        val isVip = CoreService.getInstance().getAccountModule().hasVipPrivilege()
        if (isVip) {
            vipTag.setVisibility(View.GONE)
        } else {
            vipTag.setVisibility(View.VISIBLE)
            vipTag.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AgentEvent.report("home_subscription")
                    AgentEvent.report("subscription")
                    // This is checked again at click time because the tap can come long after the
                    // listener was set, when the activity may already be gone.
                    if (this@CreateWorksFFragment.safeActivity == null || this@CreateWorksFFragment.safeActivity.isDestroyed()) {
                        return
                    }
                    PayNavigator.openSubscriptionVipWithCount(this@CreateWorksFFragment.safeActivity, 1)
                }
            })
        }
    }

    /**
     * Registered in bindListeners, this removes itself on the first layout pass, so each
     * registration fires once and does no other work.
     */
    override fun onGlobalLayout() {
        val scrollView = viewScroll
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
    }

    /**
     * Runs from the delayed runnable in onResume and as a contract callback. It re-reads the
     * account's VIP state and the remote tutorial switch.
     */
    override fun refreshView() {
        UiLogger.logError("=onInitComplete=")
        updateVipTag()
        updateTutorialIcon()
    }

    private fun updateTutorialIcon() {
        // The synthetic lookup returns null once the fragment's view is gone. That is why the
        // delayed refresh from onResume checks for null before touching the icon.
        val tutorialIcon = iv_tutorials
        if (tutorialIcon == null) {
            return
        }

        // Visibility follows the remote tools switch "tutorial_show" each time this runs, so a
        // config change shows up on the next resume.
        if (ConfigService.getInstance().getToolsModule().isFunctionEnabled("tutorial_show")) {
            tutorialIcon.setVisibility(View.VISIBLE)
        } else {
            tutorialIcon.setVisibility(View.GONE)
        }
    }

    // ── Event handlers ──

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // ThreadMode.MAIN delivers events on the main thread, so the views can be changed
        // directly. Actions not listed here are ignored.
        if (event.action == ActionEnum.VIP) {
            updateVipTag()
        } else if (event.action == ActionEnum.MAINITEM) {
            // These are the same steps as reloadMenuItems: a fresh list, ids from the presenter
            // with null read as empty, then fill and hand the list to the existing adapter.
            menuItems = emptyList<HomeItemBean>().toMutableList()
            val presenter = getSupportPresenter()
            mainMenuItemIds = presenter.getMainMenuItems() ?: ArrayList()
            presenter.fillMenuItems(menuItems, mainMenuItemIds!!, true)
            menuAdapter?.setList(menuItems)
        } else if (event.action == ActionEnum.MAINSELECTSPEECH) {
            // Resetting extractMode to 0 means a later result with request code 601 or 604 no
            // longer matches the extract branches in onActivityResult.
            extractMode = 0
        } else if (event.action == ActionEnum.REFDRAFT) {
            refreshDraftCard()
        } else if (event.action == ActionEnum.OPENMEDIA) {
            val context = this.getContext()
            if (context != null) {
                // This is the same album call that startPendingAction makes for code 9, but it is
                // made without the storage permission check.
                SelectMediaActivity.startAlbumWithWebp(context, true, 2, 1, false, false, 55, true)
            }
        }
    }

    // ── Initialization ──

    private fun initViews(view: View) {
        // Ensure core is initialized before showing the UI
        if (!SdkEntry.isInitialized()) {
            (context?.getApplicationContext() as App).initCore()
        }

        // Sets the trial label's text with white for both colour arguments and a size of 14dp
        // converted to pixels.
        tvTrial.setContent(resources.getString(R.string.index_txt_trial3), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), DisplayUtil.dpToPx(14f))

        // Create button sizing (320:112 ratio)
        val originalWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(32f)
        // The height keeps the 320:112 ratio using integer math. For example, a 1080 px screen at
        // density 3 loses 96 px for 32dp, giving a width of 984 and a height of 984*112/320 = 344,
        // because the fraction is dropped.
        val originalHeight = originalWidth * 112 / 320
        val createLayout = viewEdit
        createLayout.getLayoutParams().width = originalWidth
        createLayout.getLayoutParams().height = originalHeight

        // Main menu list (single horizontal row)
        val menuList = rv_list
        // A GridLayoutManager with one span in HORIZONTAL orientation lays the menu out as a
        // single row that scrolls sideways.
        menuList.setLayoutManager(GridLayoutManager(safeActivity, 1, RecyclerView.HORIZONTAL, false))
        menuList.setHasFixedSize(true)
        // Nested scrolling is off so vertical drags over the list are handled by the outer
        // NestedScrollView, which scrolls the whole page.
        menuList.setNestedScrollingEnabled(false)
        menuList.setItemAnimator(DefaultItemAnimator())

        // Tool grid (2 columns)
        val toolList = rv_phototool_list
        // The two-span vertical grid grows to its full height inside the scroll view, with nested
        // scrolling turned off as for the menu row.
        toolList.setLayoutManager(GridLayoutManager(safeActivity, 2))
        toolList.setHasFixedSize(true)
        toolList.setNestedScrollingEnabled(false)
        toolList.setItemAnimator(DefaultItemAnimator())

        // This sets the first state of the tutorial icon; refreshView repeats the check after
        // resume.
        updateTutorialIcon()

        // Load main menu items
        loadMenuItems()

        // Load tool items
        loadToolItems()

        // New message notification arrow
        val newMsgView = snmv_video_new
        // A tap hides the arrow and the red dot and then opens the chat screen, so the indicator
        // is cleared even if the chat screen fails to open.
        newMsgView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                snmv_video_new.dismiss()
                val redDot = ivGoMeRed
                redDot.setVisibility(View.GONE)
                val ctx = this@CreateWorksFFragment.safeActivity
                ChatActivity.start(ctx)
            }
        })
    }

    /**
     * This must run after initViews. The menu row and the tool grid share one handler, so a tool
     * item's menuId is dispatched exactly like a main-menu id.
     */
    private fun bindListeners(view: View) {
        // ── Menu item click (main menu grid) ──
        menuAdapter?.setListener(object : WorksItemAdapter.OnItemClickListener {
            override fun onItemClick(view: View, info: HomeItemBean) {
                handleMenuItemClick(info)
            }
        })

        // ── Tool item click ──
        toolAdapter?.setListener(object : WorksItemAdapter.OnItemClickListener {
            override fun onItemClick(view: View, info: HomeItemBean) {
                handleMenuItemClick(info)
            }
        })

        // ── Main create button ──
        viewEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Code 1 makes startPendingAction call EditLauncher.openSelectMedia once storage
                // permission is held.
                pendingAction = 1
                AgentEvent.report("index_create")
                val btn = viewEdit
                // The button is disabled before the permission request, so a second tap within two
                // seconds cannot start a second request.
                this@CreateWorksFFragment.disableViewBriefly(btn)
                this@CreateWorksFFragment.requestStoragePermission()
            }
        })

        // ── My works icon (red dot indicator) ──
        ivGoMe.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (this@CreateWorksFFragment.safeActivity == null) {
                    return
                }
                // The screen opens before the icon is disabled and the red dot hidden; opening my
                // works clears the new-works indicator.
                MyWorksActivity.startWithIntent(this@CreateWorksFFragment.safeActivity)
                val icon = ivGoMe
                this@CreateWorksFFragment.disableViewBriefly(icon)
                val redDot = ivGoMeRed
                redDot.setVisibility(View.GONE)
            }
        })

        // ── Recent draft card ──
        llDraft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (this@CreateWorksFFragment.safeActivity == null) {
                    return
                }
                // The draft card as a whole leads to the works list; the inner llItem opens the
                // draft itself.
                MyWorksActivity.startWithIntent(this@CreateWorksFFragment.safeActivity)
                val draftCard = llDraft
                this@CreateWorksFFragment.disableViewBriefly(draftCard)
            }
        })

        // ── All tools entry ──
        llAllTool.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (this@CreateWorksFFragment.safeActivity == null) {
                    return
                }
                // Opens the menu-editing screen. Changes made there return through the MAINITEM
                // event, which rebuilds the menu row.
                WorksMenuEditActivity.start(this@CreateWorksFFragment.safeActivity)
                val worksCard = llAllTool
                this@CreateWorksFFragment.disableViewBriefly(worksCard)
            }
        })

        // ── Scroll view listener (header alpha) ──
        val scrollView = viewScroll
        // This fragment's onGlobalLayout removes the listener again on the first layout pass.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this)
        scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (v == null) {
                    return
                }
                val child = v.getChildAt(0)
                // The header background fades in with scroll, up to 0.6 alpha at the bottom. For
                // example, content 3000 px tall in a 2000 px view gives a maximum of 1000, so a
                // scrollY of 500 gives alpha 0.3.
                val maxScrollY = child.getMeasuredHeight() - v.getMeasuredHeight()
                val titleBg = viewTitleBg
                titleBg.setAlpha(0.6f * scrollY / maxScrollY)
                when (scrollY) {
                    // At the very top the background is set fully transparent, whatever the
                    // formula produced.
                    0 -> {
                        Log.e("=====", "滑倒顶部")
                        titleBg.setAlpha(0f)
                    }
                }
            }
        })
    }

    // ── Menu item loading ──

    private fun loadMenuItems() {
        // Null ids from the presenter become an empty list, so fillMenuItems always gets a
        // non-null list and the !! below cannot throw.
        menuItems = emptyList<HomeItemBean>().toMutableList()
        val presenter = getSupportPresenter()
        mainMenuItemIds = presenter.getMainMenuItems() ?: ArrayList()
        presenter.fillMenuItems(menuItems, mainMenuItemIds!!, true)
        // Two items fit per screen width after 44dp of margins, at a 158:90 ratio. For example, at
        // 1080 px and density 3 that is (1080-132)/2 = 474 wide and 474*90/158 = 270 high.
        val itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(44f)) / 2
        val itemHeight = itemWidth * 90 / 158
        // The adapter is created only here. Later rebuilds go through setList on this same
        // instance, so the listener from bindListeners stays attached.
        menuAdapter = WorksItemAdapter(R.layout.item_my_work_main_menu_layout, menuItems)
        menuAdapter!!.setItemSize(itemWidth, itemHeight)
        val menuList = rv_list
        menuList.setAdapter(menuAdapter)

        // Also refresh recent draft thumbnail
        refreshDraftCard()
    }

    /**
     * This keeps the existing adapter and only swaps its list. If loadMenuItems has not run yet,
     * the safe-call makes the adapter update a no-op, although the fields are still refilled.
     */
    fun reloadMenuItems() {
        menuItems = emptyList<HomeItemBean>().toMutableList()
        val presenter = getSupportPresenter()
        mainMenuItemIds = presenter.getMainMenuItems() ?: ArrayList()
        presenter.fillMenuItems(menuItems, mainMenuItemIds!!, true)
        menuAdapter?.setList(menuItems)
    }

    private fun loadToolItems() {
        // A null or empty list hides the whole tool section and leaves toolAdapter null.
        val toolItems = getSupportPresenter().getHomeItems()
        if (toolItems != null && toolItems.size > 0) {
            val toolLayout = llImageTool
            toolLayout.setVisibility(View.VISIBLE)
            // Uses the same sizing rule as the main menu items, so both sets of tiles have equal
            // dimensions.
            val itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(44f)) / 2
            val itemHeight = itemWidth * 90 / 158
            toolAdapter = WorksItemAdapter(R.layout.item_my_work_main_menu_layout, toolItems)
            toolAdapter!!.setItemSize(itemWidth, itemHeight)
            val toolList = rv_phototool_list
            toolList.setAdapter(toolAdapter)
        } else {
            val toolLayout = llImageTool
            toolLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Does nothing when iv_red cannot be found, for example after the fragment's view is gone.
     */
    fun setRedDotVisible(visible: Boolean) {
        val redDot = iv_red
        if (redDot != null) {
            redDot.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    /**
     * The draft list is fetched before the view check. Only entry 0 is shown, and an empty or null
     * list hides the card.
     */
    private fun refreshDraftCard() {
        val draftList = SdkEntry.getDraftList(context)
        val draftCard = llDraft
        if (draftCard == null) {
            return
        }

        if (draftList != null && draftList.size > 0) {
            draftCard.setVisibility(View.VISIBLE)
            val draft = draftList.get(0)
            val thumbnailSize = DisplayUtil.dpToPx(64f)
            val cornerRadius = DisplayUtil.dpToPx(5f)

            // Load cover image
            if (FileUtils2.pathExists(draft.getCover())) {
                val thumbnail = ivCover
                ImageLoader2.loadThumbnail(context, thumbnail, draft.getCover(), thumbnailSize, thumbnailSize)
            } else if (draft is ShortVideoInfoImp) {
                if (draft.getSceneList().size > 0 && (draft.getSceneList().get(0) as Scene).firstMediaObject() != null) {
                    val media = (draft.getSceneList().get(0) as Scene).firstMediaObject()
                    ImageShow.getInstance().loadFileResized(context, media?.mediaPath, ivCover, ImageDefaults.createCornerDrawable(context, cornerRadius), cornerRadius, thumbnailSize, thumbnailSize)
                }
            }
            tvName.setText(draft.getName())
            tvCreateTime.setText(ImageLoader2.formatDate(draft.getCreateTime()))
            // The duration is multiplied by 1000 before formatting. The second flag is true only
            // when that product is below 1000, so 0.5 gives 500 and true, while 12.3 gives 12300
            // and false.
            val duration = TimeFormatter.formatDuration((draft.getDuration() * 1000).toLong(), draft.getDuration() * 1000 < 1000, true)
            tvDuration.setText(duration)

            // Draft menu button
            ivMore.setOnClickListener(DraftMenuClickListener(draft))

            // Draft card click → open draft editor
            llItem.setOnClickListener(DraftItemClickListener(draft))
        } else {
            draftCard.setVisibility(View.GONE)
        }
    }

    // ── Click handlers ──

    /**
     * Dispatch click from WorksItemAdapter based on menu_id.
     */
    private fun handleMenuItemClick(info: HomeItemBean) {
        // Ids 1, 2, 3, 5, 6, 7, 9 and 10 store a pendingAction code and go through the storage
        // permission. Id 8 opens the extract dialog and 99 opens the More screen, neither of which
        // checks permission. Any other id does nothing.
        when (info.menuId) {
            "1" -> {
                pendingAction = 2
                AgentEvent.report("auto_click_total")
                // The runnable calls requestStoragePermission. If the guide page is shown instead
                // and returns RESULT_OK under REQUEST_GUIDE_1, onActivityResult makes the same
                // call, and pendingAction 2 is still set either way.
                GuidePageActivity.startFromFragmentIfNeeded(this, 1, Runnable { this@CreateWorksFFragment.requestStoragePermission() }, REQUEST_GUIDE_1)
            }

            "2" -> {
                AgentEvent.report("easycut")
                pendingAction = 6
                GuidePageActivity.startFromFragmentIfNeeded(this, 2, Runnable { this@CreateWorksFFragment.requestStoragePermission() }, REQUEST_GUIDE_2)
            }

            "3" -> {
                AgentEvent.report("home_intelligent")
                pendingAction = 5
                requestStoragePermission()
            }

            "5" -> {
                pendingAction = 8
                // Only the first tap clears the persisted "new" flag, which defaults to true. The
                // in-memory badge is cleared and the list redrawn one second later, while the
                // permission request runs at once.
                if (ConfigMng.getInstance().getBoolean("key_main_menu_items_isnew_5", true)) {
                    ConfigMng.getInstance().putBoolean2("key_main_menu_items_isnew_5", false)
                    ConfigMng.getInstance().commit()
                    rv_list.postDelayed(object : Runnable {
                        override fun run() {
                            info.isNew = false
                            if (menuAdapter != null) {
                                menuAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }, 1000.toLong())
                }
                requestStoragePermission()
            }

            "6" -> {
                pendingAction = 7
                requestStoragePermission()
            }

            "7" -> {
                AgentEvent.report("home_extract")
                pendingAction = 3
                requestStoragePermission()
            }

            "8" -> {
                // The badge is cleared and the list redrawn immediately and then again after one
                // second, and the flag is committed before openExtractTextMenu runs.
                if (ConfigMng.getInstance().getBoolean("key_main_menu_items_isnew_8", true)) {
                    ConfigMng.getInstance().putBoolean2("key_main_menu_items_isnew_8", false)
                    ConfigMng.getInstance().commit()
                    info.isNew = false
                    if (menuAdapter != null) {
                        menuAdapter!!.notifyDataSetChanged()
                    }
                    rv_list.postDelayed(object : Runnable {
                        override fun run() {
                            info.isNew = false
                            if (menuAdapter != null) {
                                menuAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }, 1000.toLong())
                }
                openExtractTextMenu()
            }

            "9" -> {
                AgentEvent.report("home_library")
                pendingAction = 4
                requestStoragePermission()
            }

            "10" -> {
                AgentEvent.report("macaron")
                AgentEvent.report("create")
                pendingAction = 9
                requestStoragePermission()
            }

            "99" -> {
                // One second after a tap on a badged More item, the badge is recalculated. It
                // stays on if item 8 is still new, speech is disabled, the More list string
                // contains "8" and "app_is_update" is set. Failing that, it stays on if item 5 is
                // still new, speech is disabled and the string contains "5".
                if (info.isNew) {
                    rv_list.postDelayed(object : Runnable {
                        override fun run() {
                            val moreItems = ConfigMng.getInstance().getString("key_main_more_menu_items", "")
                            val config = ConfigMng.getInstance()
                            var isNewMore = false
                            if (config.getBoolean("key_main_menu_items_isnew_8", true) && SpeechTextManager.isSpeechDisabled()) {
                                if (moreItems.indexOf(8.toString()) >= 0 && config.getBoolean("app_is_update", false)) {
                                    isNewMore = true
                                }
                            }
                            if (!isNewMore) {
                                if (config.getBoolean("key_main_menu_items_isnew_5", true) && SpeechTextManager.isSpeechDisabled()) {
                                    if (moreItems.indexOf(5.toString()) >= 0) {
                                        isNewMore = true
                                    }
                                }
                            }
                            info.isNew = isNewMore
                            if (menuAdapter != null) {
                                menuAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }, 1000.toLong())
                }
                AgentEvent.report("more")
                val ctx = safeActivity
                // The More screen opens at once; the delayed badge recalculation above runs after
                // it.
                WorksMenuMoreActivity.launcher.open(ctx)
            }
        }
    }

    /**
     * Disables a view for 2 seconds to prevent rapid re-taps.
     */
    private fun disableViewBriefly(view: View) {
        // The view is re-enabled after 2000 ms only if the fragment is not hidden at that moment;
        // the null check covers the captured parameter.
        view.setEnabled(false)
        view.postDelayed(object : Runnable {
            override fun run() {
                if (!this@CreateWorksFFragment.isHidden()) {
                    if (view != null) {
                        view.setEnabled(true)
                    }
                }
            }
        }, 2000.toLong())
    }

    // ── Permission handling ──

    private fun requestStoragePermission() {
        // Both write and read storage must be held to skip the request, but only
        // WRITE_EXTERNAL_STORAGE is asked for, with code 101. If the app key is reported invalid,
        // the core is initialised again before the pending action runs.
        val hasPermissions = PermissionManager.getInstance().checkPermissions(context, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
        if (hasPermissions) {
            // Ensure the core SDK is initialized with the correct app key
            if (SdkEntry.appKeyIsInvalid(context)) {
                (context?.getApplicationContext() as App).initCore()
            }
            startPendingAction()
        } else {
            // Trigger the system permission dialog
            PermissionRequest.with(safeActivity).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).requestCode(101).rationaleListener(this).resultListener(this).grantListener(this).request()
        }
    }

    /**
     * onResult also calls this with its permissionType. Code 102 opens the extract-music screen
     * directly; every other code replays pendingAction.
     */
    override fun onGranted(requestCode: Int) {
        UiLogger.logDebug(TAG, "permissionGranted " + requestCode)
        // Ensure core SDK is initialized when storage permission is granted
        if (!SdkEntry.isInitialized()) {
            (context?.getApplicationContext() as App).initCore()
        }
        if (requestCode == 102) {
            // Extract music request
            SelectExtractMusicMediaActivityFromMain.start(safeActivity)
        } else {
            startPendingAction()
        }
    }

    /**
     * Only logs. pendingAction is left as it is, so the next successful request replays the last
     * code that was stored.
     */
    override fun onDenied(requestCode: Int) {
        UiLogger.logDebug(TAG, "permissionDenied")
    }

    override fun onShowRationale(requestCode: Int) {
        UiLogger.logDebug(TAG, "permissionCustomRationale")
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                // After the rationale dialog, the same permission is requested again with code
                // 101, so onGranted replays pendingAction.
                PermissionRequest.with(this@CreateWorksFFragment.safeActivity).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).grantListener(this@CreateWorksFFragment).requestCode(101).request()
            }
        }
        Dialogs.showTwoButtons(context, getString(R.string.NSPhotoLibraryUsageDescription), getString(R.string.index_btn_allow), getString(R.string.index_btn_cancel), listener, null).show()
    }

    /**
     * pendingAction is never reset here, so it keeps its value after a launch. The initial -1 and
     * any code outside 1 to 9 match the empty else branch.
     */
    private fun startPendingAction() {
        if (safeActivity == null || safeActivity.isDestroyed()) {
            return
        }
        // When the free-space check fails, a toast is shown and nothing launches; the stored code
        // stays for the next attempt.
        if (StorageUtils.hasFreeSpace(AppContext.get(), 20)) {
            when (pendingAction) {
                1 -> EditLauncher.openSelectMedia(safeActivity)
                2 -> EditLauncher.openSelectMediaWithSource(safeActivity, 60)
                3 -> SelectExtractMusicMediaActivityFromMain.start(safeActivity)
                4 -> MaterialManageActivity.startWithCheck(safeActivity)
                5 -> EditLauncher.openSelectMediaWithSource(safeActivity, 83)
                6 -> EditLauncher.openSelectMediaWithSource(safeActivity, 85)
                7 -> {
                    AgentEvent.report("teleprompter")
                    RecordListActivity.start(safeActivity)
                }

                8 -> {
                    AgentEvent.report("autobeat")
                    AgentEvent.report("create")
                    EditLauncher.openEditor(safeActivity, 88)
                }

                // This is the same album call as the OPENMEDIA event handler.
                9 -> SelectMediaActivity.startAlbumWithWebp(safeActivity, true, 2, 1, false, false, 55, true)
                else -> {}
            }
        } else {
            AgentEvent.report("storage")
            onToast(R.string.index_txt_tips30)
        }
    }

    // ── Extract text menu (menu_id 8) ──

    private fun openExtractTextMenu() {
        // Opens a dialog with 3 options
        AgentEvent.report("extractext")
        // None of the three choices goes through the storage permission. Audio sets extractMode 2
        // and launches the music picker with 604, which onActivityResult handles only while
        // extractMode is still 2. Video sets 3, and record sets 1 and opens the editor at once.
        val dialog = SelectExtractDialog.show(safeActivity, 0.3f)
        dialog.setListener(object : SelectExtractDialog.ChoiceListener {
            override fun onAudioSelected() {
                // Audio → open music selection
                AgentEvent.report("extractext_audio")
                extractMode = 2
                val ctx = this@CreateWorksFFragment.safeActivity
                MusicActivity.launcher.launchForResult(ctx, 1, 0, 604)
            }

            override fun onVideoSelected() {
                // Video → open media selection
                AgentEvent.report("extractext_video")
                extractMode = 3
                val ctx = this@CreateWorksFFragment.safeActivity
                EditLauncher.openSelectMediaWithSource(ctx, 9998)
            }

            override fun onRecordSelected() {
                // Record → open the editor with speech extract
                AgentEvent.report("extractext_record")
                extractMode = 1
                val intent = Intent()
                intent.setClass(this@CreateWorksFFragment.safeActivity, EditActivity::class.java)
                intent.putExtra("intent_extra_is_select_extract_speech", true)
                this@CreateWorksFFragment.startActivity(intent)
            }
        })
    }

    // ── Draft management ──

    private fun transferDraft(info: ShortVideoInfoImp) {
        // Shows an update dialog before opening the draft
        val dialog = DraftUpdateDialog.showDialog(safeActivity, 0.55f)
        // Only the update choice is handled. The transfer needs a network connection, and its
        // completion runnable writes the draft back to the store before opening it in the editor.
        // Without a connection only an error message is shown.
        dialog.setListener(object : DraftUpdateDialog.UpdateListener {
            override fun onUpdate() {
                if (DeviceUtil.isNetworkConnected(this@CreateWorksFFragment.safeActivity)) {
                    DraftTransfer.startTransfer(this@CreateWorksFFragment.safeActivity, info, true, object : Runnable {
                        override fun run() {
                            DraftStore.getInstance().update(info)
                            EditLauncher.openDraft(this@CreateWorksFFragment.safeActivity, info, 700)
                        }
                    })
                } else {
                    logCode(R.string.index_txt_error4)
                }
            }
        })
    }

    private fun copyDraft(info: IShortVideoInfo) {
        // Creates a copy of the draft via DraftStore.insert()
        if (DraftStore.getInstance().insert(info) >= 0) {
            logCode(R.string.index_txt_tips4)
            refreshDraftCard()
        } else {
            logCode(R.string.index_txt_faild)
        }
    }

    private fun confirmDeleteDraft(info: IShortVideoInfo) {
        // Confirmation dialog → SdkEntry.deleteDraft() → showMsg → refresh
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                SdkEntry.deleteDraft(context, info)
                AgentEvent.report("draft_delete_success")
                logCode(com.cylerix.R.string.index_txt_tips3)
                refreshDraftCard()
            }
        }
        Dialogs.showTwoButtons(context, getString(com.cylerix.R.string.index_txt_delete), getString(R.string.index_btn_confirm), getString(R.string.index_btn_cancel), listener, null).show()
    }

    private fun renameDraft(info: IShortVideoInfo) {
        // Shows an input dialog with BlankInputFilter and length limit 50
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The keyboard is hidden before dismiss, because the field is reached through
                // renameDialog rather than through the dialog argument.
                KeyboardUtils.hideKeyboard(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                // Dismiss the dialog explicitly
                dialog.dismiss()

                val etPwd = renameDialog?.findViewById<EditText>(R.id.edt_pwd)
                // The name is taken exactly as entered. BlankInputFilter only blocks blank input
                // at the start, so deleting every character still leaves an empty string.
                info.setName(etPwd?.getText().toString())
                val result = DraftStore.getInstance().update(info)
                if (result >= 0) {
                    refreshDraftCard()
                    AgentEvent.report("draft_rename_success")
                    logCode(R.string.index_txt_success)
                } else {
                    logCode(R.string.index_txt_faild)
                }
            }
        }

        val canelListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                KeyboardUtils.hideKeyboard(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                // Dismiss the dialog explicitly
                dialog.dismiss()
            }
        }

        // The dialog is stored in renameDialog before the listeners can fire, since both listeners
        // read the field through it.
        this.renameDialog = Dialogs.showInputDialog(context, com.cylerix.R.string.index_txt_name, R.string.index_btn_confirm, R.string.index_btn_cancel, false, 50, listener, canelListener)
        renameDialog?.show()

        val etPwd = renameDialog?.findViewById<EditText>(R.id.edt_pwd)
        etPwd?.setText(info.getName())
        etPwd?.requestFocus()
        if (etPwd != null) {
            val text = etPwd.getText()
            if (text != null) {
                etPwd.setSelection(text.length)
            }
        }
        // The keyboard request is posted 200 ms later, so it comes after the dialog has been shown
        // and the field has focus.
        etPwd?.postDelayed(ShowInputRunnable(etPwd), 200.toLong())

        // setFilters replaces any filters already on the field and applies only to later edits.
        // The prefilled name set above is not trimmed or cut to 50 characters by them.
        val filters = arrayOfNulls<InputFilter>(2)
        filters[0] = BlankInputFilter()
        filters[1] = InputFilter.LengthFilter(50)
        etPwd?.setFilters(filters)
    }

    /**
     * Each touch passed in first removes a pending overlay, then reaches the new-message view only
     * while it is visible, and finally goes to the base class.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (overlayView != null) {
            val window = safeActivity.getWindow()
            val decorView = window.getDecorView() as FrameLayout
            decorView.removeView(overlayView)
            overlayView = null
        }
        val newMsgView = snmv_video_new
        if (newMsgView.getVisibility() == View.VISIBLE) {
            newMsgView.onParentTouch(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Only the new-message flag is used; the CheckMsgInfo details are ignored.
     */
    override fun showMessageCheck(info: CheckMsgInfo?, hasNewMsg: Boolean) {
        showNewMsgArrow(hasNewMsg)
    }

    private fun showNewMsgArrow(show: Boolean) {
        if (show) {
            // Posting to ivGoMe waits until it has been laid out, so the arrow can be placed
            // against its position using the two dimension offsets.
            ivGoMe.post(object : Runnable {
                override fun run() {
                    val offsetX = resources.getDimension(R.dimen.iv_go_me_margin_start)
                    val offsetY = resources.getDimension(R.dimen.iv_go_me_to_new_msg_top_margin)
                    snmv_video_new.showAt(ivGoMe, offsetX, offsetY)
                }
            })
        }
        val redDot = ivGoMeRed
        redDot.setVisibility(View.VISIBLE)
    }

    /**
     * Called when returning from the system permission page. If both permissions are now held, the
     * grant path runs as if onGranted had fired. Otherwise a dialog offers to start the given settings
     * intent.
     */
    override fun onResult(permissionType: Int, intent: Intent) {
        val hasPermissions = PermissionManager.getInstance().checkPermissions(context, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
        if (hasPermissions) {
            // permissionType is passed as the request code, so 102 opens the extract-music screen
            // and any other value replays pendingAction.
            onGranted(permissionType)
        } else {
            UiLogger.logDebug(TAG, "pageIntent " + permissionType)
            val openSettings = object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    this@CreateWorksFFragment.startActivity(intent)
                }
            }
            Dialogs.showTwoButtons(context, getString(R.string.permission_txt_storage1), getString(R.string.index_btn_setting), getString(R.string.index_btn_cancel), openSettings, null).show()
        }
    }

    override fun onNeverAskAgain(requestCode: Int) {
    }

    /**
     * Works updates from the presenter are not shown on this screen.
     */
    override fun showWorkUpdated(info: ExportWorksInfo?) {
    }

    /**
     * Works lists from the presenter are not shown on this screen.
     */
    override fun showWorks(list: List<ExportWorksInfo>?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult:" + requestCode)
        // Both guide codes and 504 continue into the storage permission request on RESULT_OK. The
        // early return keeps these codes out of the branches below.
        if ((requestCode == REQUEST_GUIDE_1 || requestCode == REQUEST_GUIDE_2 || requestCode == 504) && resultCode == Activity.RESULT_OK) {
            requestStoragePermission()
            return
        }

        // While extractMode is 2 or 3, code 601 resets it to 0 and shows the extract choice dialog
        // again.
        if (requestCode == 601 && (extractMode == 3 || extractMode == 2)) {
            extractMode = 0
            openExtractTextMenu()
        } else if (requestCode == 604 && extractMode == 2) {
            // Music selected for speech extraction
            extractMode = 0
            if (data != null) {
                // A null intent or a missing extra ends the branch, with extractMode already reset
                // to 0.
                val audioMusicInfo = data.getParcelableExtra<AudioMusicInfo?>("musicinfo.....")
                if (audioMusicInfo != null) {
                    val soundInfo = SoundInfo()
                    // The trim window comes from the picked music, and the clip sits at timeline 0
                    // with a length of trimEnd minus trimStart. For example, a start of 2000 and
                    // an end of 9000 give a timeline end of 7000.
                    val endMs = audioMusicInfo.getEnd()
                    val resolvedName = audioMusicInfo.getName()
                    soundInfo.setName(resolvedName)
                    soundInfo.setAddTime(System.currentTimeMillis())
                    soundInfo.setTrimStart(audioMusicInfo.getStart())
                    soundInfo.setTrimEnd(endMs)
                    val generatedId = EditorUtils.millisSuffix()
                    soundInfo.setId(generatedId)
                    soundInfo.setStart(0)
                    val endTime = (0 + soundInfo.getTrimEnd() - soundInfo.getTrimStart())
                    UiLogger.logError("onAddMusic endTime:" + endTime)
                    soundInfo.setEnd(endTime)
                    soundInfo.setPath(audioMusicInfo.getPath())
                    soundInfo.setMode(32)
                    val intent = Intent()
                    intent.setClass(safeActivity, EditActivity::class.java)
                    intent.putExtra("intent_extra_audio", soundInfo)
                    intent.putExtra("intent_extra_is_chagne_text", false)
                    this.startActivity(intent)
                }
            }
        } else if (requestCode == 55 && data != null) {
            // Only the first selected path is passed to MacaronActivity; any further paths are
            // dropped, and an empty list does nothing.
            val selectPaths = data.getStringArrayListExtra("album_result")
            if (selectPaths != null && selectPaths.size > 0) {
                MacaronActivity.start(safeActivity, selectPaths.get(0))
            }
        }
    }

    // ── Custom input filter: disallow leading blanks ──

    private class BlankInputFilter : InputFilter {
        /**
         * Input that is entirely whitespace is rejected when the replaced range ends at 0, that
         * is, at the start of the field. Typing " " into an empty field is dropped. Typing " "
         * after "ab" (dend 2) is kept, and so is pasting " x" at the start, because it trims to
         * "x". Returning null keeps the source unchanged.
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            if (source != null && source.trim().length == 0 && dend == 0) {
                return ""
            }
            return null
        }
    }

    // ── Inner click listener classes ──

    private inner class DraftMenuClickListener(private val info: IShortVideoInfo) : View.OnClickListener {
        /**
         * The item order rename, copy, delete must match positions 0, 1 and 2 in
         * DraftMenuItemClickListener; reordering one means reordering the other.
         */
        override fun onClick(v: View?) {
            AgentEvent.report("draft_menu")
            val items = arrayOf<String?>(getString(R.string.index_btn_rename), getString(R.string.index_btn_copy), getString(R.string.index_btn_delete))
            val adapter = TextListAdapter(context, items)
            val listener = DraftMenuItemClickListener()
            Dialogs.showList(context, null, adapter, listener).show()
        }

        /**
         * Being an inner class of the listener lets it reach that listener's info as well as the
         * fragment's draft methods.
         */
        private inner class DraftMenuItemClickListener : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        AgentEvent.report("draft_rename")
                        renameDraft(info)
                    }

                    1 -> {
                        AgentEvent.report("draft_copy")
                        copyDraft(info)
                    }

                    2 -> {
                        AgentEvent.report("draft_delete")
                        confirmDeleteDraft(info)
                    }

                    else -> {}
                }
            }
        }
    }

    private inner class DraftItemClickListener(private val info: IShortVideoInfo) : View.OnClickListener {
        /**
         * Opening a draft uses PermissionUtils with its own runnable, not pendingAction, so draft
         * taps never replay a menu action.
         */
        override fun onClick(v: View?) {
            if (this@CreateWorksFFragment.safeActivity == null) {
                return
            }
            PermissionUtils.requestStoragePermission(this@CreateWorksFFragment.safeActivity, DraftOpenRunnable())
        }

        private inner class DraftOpenRunnable : Runnable {
            override fun run() {
                // Drafts that report needTransfer go through the update dialog; all others open
                // directly in the editor.
                if (info is ShortVideoInfoImp && info.needTransfer()) {
                    UiLogger.logError("onClickItem transfer")
                    transferDraft(info)
                } else {
                    EditLauncher.openDraft(this@CreateWorksFFragment.safeActivity, info, 700)
                }
            }
        }
    }

    /**
     * Posted 200 ms after the rename dialog is shown, so the keyboard opens for a field that
     * already has focus.
     */
    inner private class ShowInputRunnable(private val text: EditText?) : Runnable {
        override fun run() {
            KeyboardUtils.showKeyboard(text)
        }
    }

}
