/*
 * Shows a two-column grid of extra home-menu entries and starts the feature each entry stands for.
 * A tap stores the item and an action code in pendingAction. It may pass through a guide page
 * first (request codes 502–504), then through the storage-permission check, before
 * launchMenuAction turns the stored code into a screen launch. The "extract text" entry instead
 * opens a choice dialog and tracks the chosen source in extractSource, which onActivityResult and
 * the EventBus subscriber read back. onCreate must build the RecyclerView, then load the items,
 * then attach listeners, because the adapter only exists after loading.
 */
package com.cylerix.videoeditor.ui.main.works

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.videoeditor.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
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
import com.cylerix.videoeditor.ui.main.adapter.WorksItemAdapter
import com.cylerix.videoeditor.ui.main.guide.GuidePageActivity
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.SoundInfo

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
import app.permission2.PermissionManager
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页菜单"更多"列表页
 * 显示菜单项，提供编辑入口
 */
class WorksMenuMoreActivity : BaseActivity<WorksMenuContract>(),
    ResultListener, RationaleListener, GrantListener,
    WorksMenuContract.WorksMenuView {

    /**
     * Kept so that, after a guide page returns OK, onActivityResult can reset this item's
     * tutorialsId and refresh the grid.
     */
    private var selectedItem: HomeItemBean? = null
    private lateinit var menuItems: MutableList<HomeItemBean>
    private var adapter: WorksItemAdapter? = null
    /**
     * -1 means no action chosen. It is set on tap and read later by launchMenuAction, possibly
     * only after a permission grant, so it must be set before any permission request starts.
     */
    private var pendingAction: Int = -1
    /**
     * Ids returned by the presenter's getMoreMenuItems, replaced by an empty list when that
     * returns null.
     */
    private var selectedIds: MutableList<String> = ArrayList()
    /**
     * Source picked in the extract-text dialog: 1 record, 2 audio, 3 video. It is reset to 0 after
     * the result is handled or on MAINSELECTSPEECH, and only 2 or 3 let results 601/604 act.
     */
    private var extractSource: Int = -1

    companion object {
        /**
         * Shared launcher; the "99" menu entry uses it to open another instance of this screen.
         */
        val launcher = Launcher()
    }

    override fun createPresenter(): WorksMenuContract {
        return WorksPresenter(this)
    }

    fun initData() {
        loadMenuItems()
    }

    /**
     * Must run after initData: the adapter is null until loadMenuItems runs, and the safe call
     * would then silently attach no click listener.
     */
    fun setupListeners() {
        this.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            AgentEvent.report("more_edit")
            WorksMenuEditActivity.start(this)
        }

        adapter?.setListener(object : WorksItemAdapter.OnItemClickListener {
            override fun onItemClick(view: View, item: HomeItemBean) {
                onMenuItemSelected(item)
            }
        })
    }

    /**
     * 加载菜单项列表
     */
    private fun loadMenuItems() {
        // The same list instance is handed to fillMenuItems and then to the adapter, so whatever
        // the presenter puts in it is what the grid shows.
        val allHomeMenuItems = emptyList<HomeItemBean>()
        menuItems = allHomeMenuItems.toMutableList()

        // 获取"更多"列表ID
        selectedIds = getPresenter().getMoreMenuItems() ?: ArrayList()
        getPresenter().fillMenuItems(menuItems, selectedIds, false)

        // 计算item宽度：屏幕宽度 - dpToPx(44) 后均分两列
        val itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(44F)) / 2
        // 保持 158:90 的宽高比
        val itemHeight = (itemWidth * 90) / 158

        // 初始化适配器
        adapter = WorksItemAdapter(R.layout.item_my_work_menu_layout, menuItems)
        // The size computed above is integer math. For example, a 1080 px screen where 44 dp is
        // 132 px gives a width of (1080-132)/2 = 474 and a height of 474*90/158 = 270.
        adapter?.setItemSize(itemWidth, itemHeight)
        // The layout manager was already set in initRecyclerView, so the grid is ready when the
        // adapter arrives.
        this.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
    }

    /**
     * 处理菜单项点击
     */
    private fun onMenuItemSelected(item: HomeItemBean) {
        selectedItem = item
        // Each branch reports an analytics event and sets pendingAction before anything can call
        // launchMenuAction. For example, menuId "5" sets 8, which ends in openEditor(this, 88).
        // Ids not listed do nothing.
        when (item.menuId) {
            "1" -> {
                pendingAction = 2
                AgentEvent.report("auto_click_total")
                // The Runnable and request code 502 tie this guide to the branch in
                // onActivityResult that continues with the permission request on RESULT_OK.
                GuidePageActivity.startIfNeeded(this, 1, Runnable { requestStoragePermission() }, 502)
            }
            "2" -> {
                AgentEvent.report("easycut")
                pendingAction = 6
                GuidePageActivity.startIfNeeded(this, 2, Runnable { requestStoragePermission() }, 503)
            }
            "3" -> {
                AgentEvent.report("home_intelligent")
                pendingAction = 5
                requestStoragePermission()
            }
            "5" -> {
                // 自动踩点
                AgentEvent.report("autobeat")
                AgentEvent.report("create")
                pendingAction = 8
                // The flag defaults to true, so only the first tap ever clears it. It is persisted
                // as false before the delayed task hides the NEW badge.
                if (ConfigMng.getInstance().getBoolean("key_main_menu_items_isnew_5", true)) {
                    ConfigMng.getInstance().putBoolean2("key_main_menu_items_isnew_5", false)
                    ConfigMng.getInstance().commit()
                    // 移除 NEW 标签
                    val recyclerView = this.findViewById<RecyclerView>(R.id.rv_list)
                    // After one second the task clears isNew on this same item object and posts a
                    // global event, so the list can refresh.
                    recyclerView.postDelayed(AutoBeatNewFlagTask(item), 1000)
                }
                requestStoragePermission()
            }
            "6" -> {
                // 提词器
                pendingAction = 7
                GuidePageActivity.startIfNeeded(this, 6, Runnable { requestStoragePermission() }, 504)
            }
            "7" -> {
                // 提取音乐
                AgentEvent.report("home_extract")
                pendingAction = 3
                requestStoragePermission()
            }
            "8" -> {
                // 提取文案
                if (ConfigMng.getInstance().getBoolean("key_main_menu_items_isnew_8", true)) {
                    ConfigMng.getInstance().putBoolean2("key_main_menu_items_isnew_8", false)
                    ConfigMng.getInstance().commit()
                    val recyclerView = this.findViewById<RecyclerView>(R.id.rv_list)
                    // Same first-tap badge clearing as entry "5". This entry sets no pendingAction
                    // and goes straight to the dialog without the storage check.
                    recyclerView.postDelayed(ExtractTextNewFlagTask(item), 1000)
                }
                showExtractTextDialog()
            }
            "9" -> {
                // 素材库
                AgentEvent.report("home_library")
                pendingAction = 4
                requestStoragePermission()
            }
            "99" -> {
                launcher.open(this)
            }
        }
    }

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        // Both write and read access are checked, but only WRITE is requested below; onGranted
        // checks both again before continuing.
        val hasPermission = PermissionManager.getInstance().checkPermissions(
            this,
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
        )
        if (!hasPermission) {
            // Uses requestCode 101, so a grant comes back through onGranted into
            // launchMenuAction.
            PermissionRequest.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .requestCode(101)
                .rationaleListener(this).setStrict(true).resultListener(this).grantListener(this).request()
        } else {
            launchMenuAction()
        }
    }

    /**
     * Must run before initData. The two-column GridLayoutManager matches the halved item width
     * computed in loadMenuItems.
     */
    fun initRecyclerView() {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), true)
        this.findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            GridLayoutManager(this, 2)
        this.findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled = false
        this.findViewById<RecyclerView>(R.id.rv_list).itemAnimator = DefaultItemAnimator()
    }

    /**
     * 显示提取文案对话框
     */
    private fun showExtractTextDialog() {
        AgentEvent.report("extractext")
        AgentEvent.report("create")
        // Every choice sets extractSource before launching, so the returning result can tell which
        // path it belongs to.
        SelectExtractDialog.show(this, 0.3f).setListener(object : SelectExtractDialog.ChoiceListener {
            override fun onAudioSelected() {
                AgentEvent.report("extractext_audio")
                extractSource = 2
                // Request code 604 brings the picked audio back to onActivityResult, which builds
                // the editor intent from it.
                MusicActivity.launchSpeechForResult(this@WorksMenuMoreActivity, 1, 0, true, 604)
            }
            override fun onVideoSelected() {
                AgentEvent.report("extractext_video")
                extractSource = 3
                EditLauncher.openSelectMediaWithSource(this@WorksMenuMoreActivity, 9998)
            }
            override fun onRecordSelected() {
                AgentEvent.report("extractext_record")
                extractSource = 1
                // Recording opens the editor only after the storage permission callback runs,
                // flagged to select speech extraction.
                PermissionUtils.requestStoragePermission(this@WorksMenuMoreActivity, Runnable {
                    val intent = Intent()
                    intent.setClass(this@WorksMenuMoreActivity, EditActivity::class.java)
                    intent.putExtra("intent_extra_is_select_extract_speech", true)
                    startActivity(intent)
                })
            }
        })
    }

    /**
     * These view and list callbacks are left empty; this screen takes no action on them.
     */
    override fun refreshView() {}

    override fun showWorks(data: List<ExportWorksInfo>?) {}

    override fun showWorkUpdated(item: ExportWorksInfo?) {}

    fun onItemUpdated(position: Int) {}

    fun onItemRemoved(position: Int) {}

    /**
     * 检查存储空间并执行所选菜单操作
     */
    private fun launchMenuAction() {
        // On low space it returns before the dispatch, leaving pendingAction unchanged, so a later
        // call retries the same action.
        if (!StorageUtils.hasEnoughSpace(AppContext.getStorageDir(), 20)) {
            AgentEvent.report("storage")
            showToastRes(R.string.index_txt_tips30)
            return
        }
        // -1 or any unlisted code launches nothing.
        when (pendingAction) {
            2 -> EditLauncher.openSelectMediaWithSource(this, 60)
            6 -> EditLauncher.openSelectMediaWithSource(this, 85)
            5 -> EditLauncher.openSelectMediaWithSource(this, 83)
            1 -> EditLauncher.openSelectMedia(this)
            3 -> SelectExtractMusicMediaActivityFromMain.start(this)
            4 -> MaterialManageActivity.start(this)
            8 -> EditLauncher.openEditor(this, 88)
            7 -> {
                AgentEvent.report("teleprompter")
                RecordListActivity.start(this)
            }
        }
    }

    /**
     * Denial launches nothing and leaves pendingAction set.
     */
    override fun onDenied(requestCode: Int) {}

    override fun onNeverAskAgain(requestCode: Int) {}

    override fun onGranted(requestCode: Int) {
        // The grant may cover WRITE only. If READ is still missing, nothing runs.
        val hasPermission = PermissionManager.getInstance().checkPermissions(
            this,
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
        )
        if (!hasPermission) return

        AppContext.init(this)
        // Storage root: the video dir when FileUtil returns a non-empty path, otherwise the app's
        // external files dir "VideoEditor".
        val modelDir = if (TextUtils.isEmpty(FileUtil.getVideoDir())) {
            null
        } else {
            File(FileUtil.getVideoDir())
        }
        PathUtils.setRootDir(this, modelDir ?: getExternalFilesDir("VideoEditor"))
        // Core setup runs only if the SDK is not yet initialised, so repeated grants do not start
        // it twice.
        if (!SdkEntry.isInitialized()) {
            (applicationContext as App).initCore()
        }
        // Code 102 goes straight to music extraction; every other code resumes the stored menu
        // action.
        if (requestCode == 102) {
            SelectExtractMusicMediaActivityFromMain.start(this)
        } else {
            launchMenuAction()
        }
    }

    override fun showMessageCheck(checkMsgInfo: CheckMsgInfo?, isFocus: Boolean) {}

    /**
     * On "allow" it requests WRITE again with code 101, registering only the grant listener, so a
     * grant still reaches onGranted.
     */
    override fun onShowRationale(permissionTag: Int) {
        Dialogs.showTwoButtons(
            this,
            this.getString(R.string.NSPhotoLibraryUsageDescription),
            this.getString(R.string.index_btn_allow),
            this.getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                PermissionRequest.with(this)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .grantListener(this)
                    .requestCode(101)
                    .request()
            },
            null
        ).show()
    }

    /**
     * Offers to open the intent supplied by the permission library, after asking the user to
     * enable storage access there.
     */
    override fun onResult(permissionTag: Int, intent: Intent) {
        Dialogs.showTwoButtons(
            this,
            this.getString(R.string.permission_txt_storage1),
            this.getString(R.string.index_btn_setting),
            this.getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                this.startActivity(intent)
            },
            null
        ).show()
    }

    override fun isImmersiveEnabled(): Boolean = false

    override fun getDefaultIconRes(): Int = R.drawable.svg_close_1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Guide pages 502–504: on OK, a positive tutorialsId becomes -1 and the grid redraws, then
        // the permission flow resumes. The return keeps these codes out of the branches below.
        if (requestCode == 502 || requestCode == 503 || requestCode == 504) {
            if (resultCode == Activity.RESULT_OK) {
                val item = selectedItem
                if (item != null && item.tutorialsId!! > 0) {
                    selectedItem?.tutorialsId = -1
                    adapter?.notifyDataSetChanged()
                }
                requestStoragePermission()
            }
            return
        }
        // Reopens the extract dialog only when the user had chosen video or audio, and resets the
        // source first so it shows once.
        if (requestCode == 601) {
            if (extractSource == 3 || extractSource == 2) {
                extractSource = 0
                showExtractTextDialog()
            }
        } else if (requestCode == 604) {
            // 选择音频返回
            if (extractSource == 2) {
                extractSource = 0
                if (data != null) {
                    val audioMusicInfo = data.getParcelableExtra<AudioMusicInfo>("musicinfo.....")
                    if (audioMusicInfo != null) {
                        // The clip is placed at 0 in the editor, with the picked range kept as
                        // trimStart/trimEnd.
                        val soundInfo = SoundInfo()
                        val endTime = audioMusicInfo.end
                        soundInfo.name = audioMusicInfo.name
                        soundInfo.addTime = System.currentTimeMillis()
                        soundInfo.trimStart = audioMusicInfo.start
                        soundInfo.trimEnd = endTime
                        soundInfo.id = EditorUtils.millisSuffix()
                        soundInfo.start = 0
                        // The length is the trimmed span. For example, start 2000 and end 9000
                        // give an end of 7000.
                        val newEndTime = soundInfo.trimEnd + 0 - soundInfo.trimStart
                        UiLogger.logLink("onAddMusic endTime:$newEndTime")
                        soundInfo.end = newEndTime
                        soundInfo.path = audioMusicInfo.path
                        soundInfo.mode = 32
                        val editIntent = Intent()
                        editIntent.setClass(this, EditActivity::class.java)
                        editIntent.putExtra("intent_extra_audio", soundInfo)
                        editIntent.putExtra("intent_extra_is_chagne_text", false)
                        startActivity(editIntent)
                    }
                }
            }
        }
    }

    /**
     * Layout, then RecyclerView setup, then data (which creates the adapter), then listeners.
     * EventBus registration here is paired with unregistering in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_works_menu_more)
        initRecyclerView()
        initData()
        setupListeners()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // MAINITEM rebuilds the list the same way loadMenuItems does, but keeps the existing
        // adapter and hands it the new list via setList.
        when (event.getAction()) {
            ActionEnum.MAINITEM -> {
                // 更新数据源并通知适配器
                val allHomeMenuItems = emptyList<HomeItemBean>()
                menuItems = allHomeMenuItems.toMutableList()
                selectedIds = getPresenter().getMoreMenuItems() ?: ArrayList()
                getPresenter().fillMenuItems(menuItems, selectedIds, false)
                adapter?.setList(menuItems)
            }
            ActionEnum.MAINSELECTSPEECH -> {
                // Resetting to 0 makes later 601/604 results skip their extract handling.
                extractSource = 0
            }
            else -> {}
        }
    }

    class Launcher {
        fun open(context: Context) {
            val intent = Intent(context, WorksMenuMoreActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the tapped item so the delayed run changes that exact object before posting the
     * refresh event.
     */
    private class AutoBeatNewFlagTask(private val item: HomeItemBean) : Runnable {
        override fun run() {
            item.isNew = false
            EventBus.getDefault().post(GlobalEvent.create(MainItemEventBean()))
        }
    }

    /**
     * Same delayed badge clearing as AutoBeatNewFlagTask, used by the extract-text entry.
     */
    private class ExtractTextNewFlagTask(private val item: HomeItemBean) : Runnable {
        override fun run() {
            item.isNew = false
            EventBus.getDefault().post(GlobalEvent.create(MainItemEventBean()))
        }
    }
}
