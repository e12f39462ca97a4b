/*
 * Lets the user arrange home menu entries between two grids, a pinned "index" grid and an "all"
 * grid, and launches the feature behind each entry. onCreate sizes and configures both
 * RecyclerViews, asks the presenter for each grid's id list and its matching HomeItemBeans, and
 * then binds listeners. In edit mode, taps move an entry between the paired id and item lists, and
 * drags reorder the index grid. Save joins each id list with commas into ConfigMng, posts
 * MainItemEventBean and finishes. Outside edit mode, a tap records pendingItem and pendingAction,
 * may pass through a guide page and the storage permission flow, and ends in performPendingAction.
 * The extract entry instead uses a dialog whose choice is carried in pendingType until
 * onActivityResult.
 */
package com.cylerix.videoeditor.ui.main.works

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper

import com.cylerix.android.videoeditor.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.MainItemEventBean
import com.cylerix.core.module.msg.bean.CheckMsgInfo
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.FileUtil
import com.cylerix.edit.EditActivity
import com.cylerix.function.recording.RecordListActivity
import com.cylerix.media.extract.SelectExtractMusicMediaActivityFromMain
import com.cylerix.media.material.MaterialManageActivity
import com.cylerix.music.MusicActivity
import com.cylerix.videoeditor.App
import com.cylerix.videoeditor.ui.main.adapter.ItemTouchHelperCallback
import com.cylerix.videoeditor.ui.main.adapter.WorksMainAllItemAdapter
import com.cylerix.videoeditor.ui.main.adapter.WorksMainItemAdapter
import com.cylerix.videoeditor.ui.main.guide.GuidePageActivity
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.SoundInfo

import java.io.File

import app.permission2.PermissionManager
import app.dialog.Dialogs
import app.permission.PermissionUtils
import app.edit.launcher.EditLauncher
import app.dialog4.SelectExtractDialog
import app.works.contract.WorksMenuContract
import app.works.presenter.WorksPresenter
import app.media.AppContext
import app.media.EditorUtils
import app.media.PathUtils
import app.media.StorageUtils
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger

import kotlinx.android.synthetic.main.activity_works_menu_edit.*

import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener

import org.greenrobot.eventbus.EventBus

/**
 * The activity implements the grant, rationale and result listeners itself so that
 * requestStoragePermission and onShowRationale can pass `this` to PermissionRequest and get the
 * outcome back here.
 */
class WorksMenuEditActivity : BaseActivity<WorksMenuContract>(), GrantListener, RationaleListener, ResultListener, WorksMenuContract.WorksMenuView {

    /**
     * Both sizes are 0 until initRecyclerViews computes them, and the adapters read them through
     * setItemSize when they are created.
     */
    private var itemWidth = 0
    private var itemHeight = 0
    /**
     * indexItems and indexMenuIds are kept parallel: position i of the id list is the id of the
     * bean at position i. Every move and reorder updates both lists, so the ids saved on exit
     * match what the grid shows.
     */
    private var indexItems: MutableList<HomeItemBean>? = null
    private var indexAdapter: WorksMainItemAdapter? = null
    private var allItems: MutableList<HomeItemBean>? = null
    private var allAdapter: WorksMainAllItemAdapter? = null
    private var touchHelper: ItemTouchHelper? = null

    /**
     * 获得存储权限后要执行的入口动作
     */
    private var pendingAction = -1
    /**
     * Last tapped entry; after a guide page returns RESULT_OK, onActivityResult clears its
     * tutorialsId marker.
     */
    private var pendingItem: HomeItemBean? = null
    // 提取入口所选的类型：1 录音，2 音频，3 视频
    private var pendingType = -1

    /**
     * These start as empty lists, but initIndexMenuList and initAllMenuList replace them with the
     * presenter's lists, or with a new empty list when the presenter returns null.
     */
    private var indexMenuIds: MutableList<String>? = ArrayList()
    private var allMenuIds: MutableList<String>? = ArrayList()

    override fun showWorkUpdated(info: ExportWorksInfo?) {
    }

    override fun showWorks(it: List<ExportWorksInfo>?) {
    }

    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_close_1
    }

    fun useEventBus(): Boolean {
        return false
    }

    /**
     * The presenter supplies the stored id lists and builds the HomeItemBeans used by both grids.
     */
    override fun createPresenter(): WorksMenuContract? {
        return WorksPresenter(this)
    }

    fun onItemRemoved(position: Int) {
    }

    fun onItemUpdated(position: Int) {
    }

    /**
     * Order matters: initRecyclerViews must set itemWidth, itemHeight and the layout managers
     * before the adapters are built, and bindListeners must run after the adapters exist, because
     * its setListener calls go through ?. and would be skipped on a null adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_works_menu_edit)
        initRecyclerViews()
        initMenuLists()
        bindListeners()
    }

    /**
     * Maps an entry's menuId to a pendingAction code that performPendingAction later reads. For
     * example, tapping "3" stores 5, and once storage permission is held this opens
     * openSelectMediaWithSource(this, 83). Ids not listed here only update pendingItem.
     */
    private fun onMenuItemClick(item: HomeItemBean) {
        pendingItem = item
        when (item.menuId) {
            "1" -> {
                pendingAction = 2
                AgentEvent.report("auto_click_total")
                // The Runnable and request code 502 go to GuidePageActivity. If the guide screen
                // returns RESULT_OK for 502, onActivityResult also calls requestStoragePermission,
                // so the pending action survives the trip.
                GuidePageActivity.startIfNeeded(this, 1, Runnable {
                    requestStoragePermission()
                }, 502)
            }

            "2" -> {
                AgentEvent.report("easycut")
                pendingAction = 6
                GuidePageActivity.startIfNeeded(this, 2, Runnable {
                    requestStoragePermission()
                }, 503)
            }

            "3" -> {
                AgentEvent.report("home_intelligent")
                pendingAction = 5
                requestStoragePermission()
            }

            "5" -> {
                AgentEvent.report("autobeat")
                AgentEvent.report("create")
                pendingAction = 8
                // The "new" badge is one-shot. On the first tap the stored flag is set false and
                // committed, and a second later the bean's isNew is cleared and MainItemEventBean
                // is posted so other screens refresh. A missing key defaults to true, so it counts
                // as new.
                if (ConfigMng.getInstance().getBoolean("key_main_menu_items_isnew_5", true)) {
                    ConfigMng.getInstance().putBoolean("key_main_menu_items_isnew_5", false)
                    ConfigMng.getInstance().commit()
                    rv_all.postDelayed({
                        item.isNew = false
                        EventBus.getDefault().post(GlobalEvent.create(MainItemEventBean()))
                    }, 1000)
                }
                requestStoragePermission()
            }

            "6" -> {
                pendingAction = 7
                GuidePageActivity.startIfNeeded(this, 6, Runnable {
                    requestStoragePermission()
                }, 504)
            }

            "7" -> {
                AgentEvent.report("home_extract")
                pendingAction = 3
                requestStoragePermission()
            }

            "8" -> {
                // Same one-shot badge handling as "5". This entry then opens the extract dialog
                // without setting pendingAction or checking storage first.
                if (ConfigMng.getInstance().getBoolean("key_main_menu_items_isnew_8", true)) {
                    ConfigMng.getInstance().putBoolean("key_main_menu_items_isnew_8", false)
                    ConfigMng.getInstance().commit()
                    rv_all.postDelayed({
                        item.isNew = false
                        EventBus.getDefault().post(GlobalEvent.create(MainItemEventBean()))
                    }, 1000)
                }
                showExtractMenu()
            }

            "9" -> {
                // 素材库
                AgentEvent.report("home_library")
                pendingAction = 4
                requestStoragePermission()
            }

            "99" -> {
                // "99" opens the more-menu screen directly, with no permission check.
                WorksMenuMoreActivity.launcher.open(this)
            }
        }
    }

    private fun initMenuLists() {
        initIndexMenuList()
        initAllMenuList()
    }

    private fun bindListeners() {
        // The button's label holds the mode. While it reads the edit text, a tap switches both
        // adapters into edit mode and relabels it as save; otherwise the tap saves and closes.
        tvEdit.setOnClickListener {
            if (tvEdit.text == resources.getString(R.string.index_txt_edit)) {
                tvEdit.text = resources.getString(R.string.index_btn_save)
                indexAdapter?.setEditMode(true)
                allAdapter?.setEditMode(true)
                indexAdapter?.notifyDataSetChanged()
                allAdapter?.notifyDataSetChanged()

            } else {
                //  保存，退出
                if (indexMenuIds != null && indexMenuIds!!.size > 0) {
                    // Joins the ids with commas; for example ["1","5","9"] builds "1,5,9," and the
                    // substring drops the trailing comma to give "1,5,9". The size check keeps
                    // substring from being called with an end of -1 on an empty list, which is
                    // stored as "".
                    var ids = ""
                    indexMenuIds!!.forEach {
                        ids += "$it,"
                    }
                    ids = ids.substring(0, ids.length - 1)
                    ConfigMng.getInstance().putString("key_main_menu_items", ids)
                } else {
                    ConfigMng.getInstance().putString("key_main_menu_items", "")
                }
                if (allMenuIds != null && allMenuIds!!.size > 0) {
                    var ids = ""
                    allMenuIds!!.forEach {
                        ids += "$it,"
                    }
                    ids = ids.substring(0, ids.length - 1)
                    ConfigMng.getInstance().putString("key_main_more_menu_items", ids)
                } else {
                    ConfigMng.getInstance().putString("key_main_more_menu_items", "")
                }
                // One commit covers both keys, and the event is posted only after it, so receivers
                // reading ConfigMng see the new order.
                ConfigMng.getInstance().commit()
                EventBus.getDefault().post(GlobalEvent.create(MainItemEventBean()))
                finish()
            }
        }

        indexAdapter?.setListener(object : WorksMainItemAdapter.OnItemActionListener {
            override fun onItemClick(view: View, homeItemBean: HomeItemBean, editMode: Boolean) {
                if (editMode) {
                    moveToAllMenu(homeItemBean)
                } else {
                    // 功能入口点击
                    onMenuItemClick(homeItemBean)
                }
            }

            // Repeats the drag on both parallel lists. The entry is read before it is removed,
            // then inserted at toPosition; for example, moving 0 to 2 in [A,B,C] gives [B,C,A].
            // Moves outside edit mode leave the data unchanged.
            override fun onItemMoveCompleted(fromPosition: Int, toPosition: Int, editMode: Boolean) {
                if (editMode) {
                    val item = indexItems!![fromPosition]
                    indexItems?.removeAt(fromPosition)
                    indexItems?.add(toPosition, item)
                    val id = indexMenuIds!![fromPosition]
                    indexMenuIds?.removeAt(fromPosition)
                    indexMenuIds?.add(toPosition, id)
                }
            }

            // A long press starts a drag through the ItemTouchHelper, which is attached only to
            // rv_index.
            override fun onItemLongClick(holder: BaseViewHolder, editMode: Boolean) {
                if (editMode) {
                    touchHelper?.startDrag(holder)
                } else {
                    touchHelper?.startDrag(holder)

                }
            }
        })

        allAdapter?.setListener(object : WorksMainAllItemAdapter.OnAllItemClickListener {
            override fun onItemClick(view: View, homeItemBean: HomeItemBean, editMode: Boolean) {
                if (editMode) {
                    // 移动到首页菜单
                    moveToIndexMenu(homeItemBean)
                } else {
                    // 功能入口点击
                    onMenuItemClick(homeItemBean)
                }
            }
        })

    }

    /**
     * Starts from an empty mutable list, which the presenter fills with one bean per id in
     * allMenuIds. The adapter is given that same list, so later edits to allItems show after
     * notifyDataSetChanged.
     */
    private fun initAllMenuList() {
        allItems = emptyList<HomeItemBean>().toMutableList()
        allMenuIds = getPresenter().getMoreMenuItems() ?: ArrayList()

        getPresenter().fillMenuItems(allItems, allMenuIds!!, false)
        allAdapter = WorksMainAllItemAdapter(R.layout.item_my_work_menu_edit_all, allItems!!)
        allAdapter?.setItemSize(itemWidth,itemHeight)
        rv_all.adapter = allAdapter
    }

    /**
     * Same build as initAllMenuList, but for the pinned grid and its own id list and layout.
     */
    private fun initIndexMenuList() {
        indexItems = emptyList<HomeItemBean>().toMutableList()
        indexMenuIds = getPresenter().getMainMenuItems() ?: ArrayList()

        getPresenter().fillMenuItems(indexItems, indexMenuIds!!, false)

        indexAdapter = WorksMainItemAdapter(R.layout.item_my_work_menu_edit, indexItems!!)
        indexAdapter?.setItemSize(itemWidth,itemHeight)
        rv_index.adapter = indexAdapter
    }

    /**
     * Both read and write storage must already be held to run the action at once. Otherwise only
     * write is requested, with code 101, and this activity handles the rationale, the result and
     * the grant; on a grant the flow continues in onGranted.
     */
    private fun requestStoragePermission() {
        val hasPermission = PermissionManager.getInstance().checkPermissions(this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE))
        if (hasPermission) {
            performPendingAction()
        } else {
            PermissionRequest.with(this)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .requestCode(101)
                    .rationaleListener(this)
                    .resultListener(this)
                    .grantListener(this)
                    .request()
        }
    }

    override fun onDenied(requestCode: Int) {}

    override fun onNeverAskAgain(requestCode: Int) {}

    /**
     * Both permissions are rechecked because only write was requested. AppContext, the root
     * directory and the SDK core are set up before any screen is launched, because those screens
     * run on that state.
     */
    override fun onGranted(requestCode: Int) {
        val hasPermission = PermissionManager.getInstance().checkPermissions(this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE))
        if (hasPermission) {
            AppContext.init(this)

            // The root dir is FileUtil.getVideoDir() when it is non-empty. An empty value maps to
            // null, and the elvis operator then falls back to the app's external files dir
            // "VideoEditor".
            PathUtils.setRootDir(this, (if (TextUtils.isEmpty(FileUtil.getVideoDir())) null else File(FileUtil.getVideoDir()))
                    ?: getExternalFilesDir("VideoEditor"))
            if (!SdkEntry.isInitialized()) {
                // 初始化sdk
                (applicationContext as App).initCore()
            }
            // Code 102 opens the extract media screen directly; every other code, including 101,
            // runs the stored pendingAction.
            if (requestCode == 102) {
                SelectExtractMusicMediaActivityFromMain.start(this)
            } else {
                performPendingAction()
            }
        }
    }

    /**
     * Removes the entry from the all grid by id and by bean, then appends it to the end of the
     * index grid. moveToAllMenu does the reverse, inserting at position 0, so both pairs of lists
     * stay aligned.
     */
    private fun moveToIndexMenu(item: HomeItemBean) {
        allMenuIds?.remove(item.menuId)
        allItems?.remove(item)
        allAdapter?.notifyDataSetChanged()

        indexMenuIds?.add("${item.menuId}")
        indexItems?.add(item)
        indexAdapter?.notifyDataSetChanged()
    }

    private fun moveToAllMenu(item: HomeItemBean) {
        indexMenuIds?.remove(item.menuId)
        indexItems?.remove(item)
        indexAdapter?.notifyDataSetChanged()

        allMenuIds?.add(0, "${item.menuId}")
        allItems?.add(0, item)
        allAdapter?.notifyDataSetChanged()
    }

    override fun refreshView() {
    }

    /**
     * If the user chooses Allow, write permission is requested again with code 101. This time only
     * the grant listener is registered, so onGranted is still where the flow resumes.
     */
    override fun onShowRationale(requestCode: Int) {
        Dialogs.showTwoButtons(this, getString(R.string.NSPhotoLibraryUsageDescription), getString(R.string.index_btn_allow), getString(R.string.index_btn_cancel), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            PermissionRequest.with(this)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .grantListener(this)
                    .requestCode(101)
                    .request()
        }, null).show()
    }

    /**
     * Shows a dialog that opens the supplied intent, the system settings screen for the app's
     * permissions, when the settings button is pressed.
     */
    override fun onResult(requestCode: Int, intent: Intent) {
        Dialogs.showTwoButtons(this, getString(R.string.permission_txt_storage1),
                getString(R.string.index_btn_setting), getString(R.string.index_btn_cancel), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // 进入设置系统应用权限界面
            startActivity(intent)
        }, null).show()
    }

    private fun initRecyclerViews() {
        setupToolbar(toolbar, true)
        // The two columns share the screen width minus 44dp, and the height keeps a 158:90 ratio.
        // For example, a 1080px screen at 3x density loses 132px, giving a width of (1080-132)/2 =
        // 474 and a height of 474*90/158 = 270 in integer math.
        itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(44f))/2
        itemHeight = itemWidth*90/158
        rv_index.layoutManager = GridLayoutManager(this, 2)
        rv_index.setHasFixedSize(true)
        rv_index.isNestedScrollingEnabled = false
        rv_index.itemAnimator = DefaultItemAnimator()
        // Only rv_index gets the touch helper, so entries in the all grid cannot be dragged.
        val itemTouchHelperCallback = ItemTouchHelperCallback(1)
        touchHelper = ItemTouchHelper(itemTouchHelperCallback)
        touchHelper!!.attachToRecyclerView(rv_index)
        rv_all.layoutManager = GridLayoutManager(this, 2)
        rv_all.setHasFixedSize(true)
        rv_all.isNestedScrollingEnabled = false
        rv_all.itemAnimator = DefaultItemAnimator()
        // Sets the starting label that the edit button's listener compares against to pick its
        // mode.
        tvEdit.text = resources.getString(R.string.index_txt_edit)
    }

    /**
     * Each choice stores its pendingType before leaving this screen. Video starts media selection
     * with 9998, and audio starts MusicActivity with 604, whose result is turned into an editor
     * launch in onActivityResult. Record runs the EditActivity launch inside
     * PermissionUtils.requestStoragePermission.
     */
    private fun showExtractMenu() {
        AgentEvent.report("extractext")
        AgentEvent.report("create")
        SelectExtractDialog.show(this, 0.3f).setListener(object : SelectExtractDialog.ChoiceListener {
            override fun onRecordSelected() {
                AgentEvent.report("extractext_record")
                pendingType = 1
                PermissionUtils.requestStoragePermission(this@WorksMenuEditActivity, Runnable {
                    val i = Intent()
                    i.setClass(this@WorksMenuEditActivity, EditActivity::class.java)
                    i.putExtra("intent_extra_is_select_extract_speech", true)
                    startActivity(i)
                })
            }

            override fun onVideoSelected() {
                AgentEvent.report("extractext_video")
                pendingType = 3
                EditLauncher.openSelectMediaWithSource(this@WorksMenuEditActivity, 9998)
            }

            override fun onAudioSelected() {
                AgentEvent.report("extractext_audio")
                pendingType = 2
                MusicActivity.launchSpeechForResult(this@WorksMenuEditActivity, 1, 0, true, 604)
            }

        })
    }

    /**
     * The action runs only when StorageUtils.hasFreeSpace passes with 20; otherwise a toast is
     * shown and nothing is launched. Values with no branch here, such as the initial -1, do
     * nothing.
     */
    private fun performPendingAction() {
        //到这个位置才是真正的跳转主入口
        if (!StorageUtils.hasFreeSpace(AppContext.getContext(), 20)) {
            AgentEvent.report("storage")
            showToastRes(R.string.index_txt_tips30)
        } else {
            when (pendingAction) {
                1 -> {
                    EditLauncher.openSelectMedia(this)
                }
                2 -> {
                    EditLauncher.openSelectMediaWithSource(this, 60)
                }
                3 -> {
                    SelectExtractMusicMediaActivityFromMain.start(this)
                }
                4 -> {
                    MaterialManageActivity.start(this)
                }
                5 -> {
                    EditLauncher.openSelectMediaWithSource(this, 83)
                }
                6 -> {
                    EditLauncher.openSelectMediaWithSource(this, 85)
                }
                7 -> {
                    AgentEvent.report("teleprompter")
                    RecordListActivity.start(this)
                }
                8 -> {
                    EditLauncher.openEditor(this, 88)
                }
            }
        }
    }

    /**
     * Three cases are handled. A guide page (502, 503 or 504) returning OK continues into the
     * permission flow. Code 601 reopens the extract dialog while the video or audio choice is
     * pending. Code 604 with the audio choice opens the editor. Other results, including a
     * cancelled guide page, drop the pending action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 502 || requestCode == 503 ||
                        requestCode == 504) && resultCode == Activity.RESULT_OK) {
            if (pendingItem != null) {
                // A positive tutorialsId is reset to -1 and both grids are redrawn after the guide
                // has been seen.
                if (pendingItem?.tutorialsId!! > 0) {
                    pendingItem?.tutorialsId = -1
                    indexAdapter?.notifyDataSetChanged()
                    allAdapter?.notifyDataSetChanged()
                }
            }
            requestStoragePermission()
        } else if (requestCode == 601 && (pendingType == 3 || pendingType == 2)) {
            // pendingType is reset to 0 before the dialog is reopened, so a repeat of the same
            // result code does not reopen it again.
            pendingType = 0
            showExtractMenu()
        } else if (requestCode == 604) {
            if (pendingType == 2) {
                pendingType = 0
                if (data != null) {
                    val musicInfo = data.getParcelableExtra<AudioMusicInfo>("musicinfo.....")
                    if (musicInfo != null) {
                        // 直接跳转编辑页
                        val music = SoundInfo()
                        // The SoundInfo is placed at 0 in the timeline with length trimEnd -
                        // trimStart. For example, a clip with start 2000 and end 9000 gets
                        // trimStart 2000, trimEnd 9000, start 0 and end 7000.
                        val endTime = musicInfo.end
                        music.name = musicInfo.name
                        music.addTime = System.currentTimeMillis()
                        music.trimStart = musicInfo.start
                        music.trimEnd = endTime
                        // The id comes from EditorUtils.millisSuffix(), and addTime is the current
                        // wall-clock time.
                        music.id = EditorUtils.millisSuffix()
                        music.start = 0
                        val end = music.trimEnd - music.trimStart

                        UiLogger.logLink("onAddMusic endTime:$end")
                        music.end = end
                        music.path = musicInfo.path
                        music.mode = 32
                        val it = Intent()
                        it.setClass(this, EditActivity::class.java)
                        it.putExtra("intent_extra_audio", music)
                        it.putExtra("intent_extra_is_chagne_text", false)
                        startActivity(it)
                    }
                }
            }
        }
    }

    override fun showMessageCheck(checkMsgInfo: CheckMsgInfo?, isCanceled: Boolean) {
    }

    companion object {
        /**
         * Starts this screen from any Activity with a plain explicit intent and no extras.
         */
        fun start(context: Activity) {
            val i = Intent(context, WorksMenuEditActivity::class.java)
            context.startActivity(i)
        }
    }
}
