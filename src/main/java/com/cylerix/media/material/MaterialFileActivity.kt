/*
 * Shows the media of one material folder as a grid and lets the user gather items into a
 * horizontal strip, edit them in the trim or crop screens, and send them to EditActivity. A
 * move/delete mode lets the user work on the folder instead. The screen reads a folder id, name
 * and pre-selected paths from its intent and asks the presenter for the folder list. The view
 * callbacks showFileGroups and showGroupMaterials then match stored material paths against the
 * device gallery on a pool thread and post the results to the grid and folder list on the UI
 * thread. State is shared across these steps: checkedAdapter holds the strip, mediaObjectMap keeps
 * edited media keyed by item key, viewMode picks the bottom bar, and pendingMode tells the next
 * list refresh that a move or delete has just happened.
 */
package com.cylerix.media.material

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.gallery.IImage
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.gallery.ImageManager
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.module.CoreService
import com.cylerix.edit.EditActivity
import com.cylerix.function.crop.CropRotateMirrorActivity
import com.cylerix.media.FileSelectFragment
import com.cylerix.media.TrimMediaActivity
import com.cylerix.media.adapter.FileSelectListAdapter
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.material.adapter.MaterialFileAdapter
import com.cylerix.model.ExtPicInfo
import com.cylerix.model.IImageInfo
import com.cylerix.model.IVideoInfo
import com.cylerix.model.ImageDateItem
import com.cylerix.model.ImageItem
import com.cylerix.model.VideoOb
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable
import bolts.Task
import kotlinx.android.synthetic.main.activity_material_file.*
import app.ui.res.DrawableTints
import app.ui.res.ViewIds
import app.ads.AdManager
import app.dialog.Dialogs
import app.dialog2.TextListAdapter
import app.editor.host.ActionListener
import l.d.n.material.view.MaterialFileView
import app.material.presenter.MaterialFilePresenter
import app.model.info.ImageMediaPair
import app.model.info.ItemDetail
import app.share.LeadingSpaceWatcher
import app.share.ViewAnimations
import app.media.DialogToastUtils
import app.media.EditorUtils
import app.common.StoreUtils
import app.permission.TimeFormatter
import app.editor.log.DeviceUtil
import app.editor.log.DisplayUtil
import app.editor.log.KeyboardUtils
import app.editor.log.UiLogger
import app.permission.ToastUtil
import task.TaskRunner
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong

/**
 * 素材文件夹详情页面
 */
class MaterialFileActivity : BaseActivity<MaterialFileView>(), MaterialFileView.MaterialFileViewCallback,
    MaterialFileAdapter.MaterialFileListener, ActionListener {

    /**
     * Id of the folder being shown, taken from the intent (0 when absent); it is sent to the
     * presenter and used to rename and delete the folder.
     */
    private var fileId = 0L
    private var fileName = ""
    /**
     * 0 means nothing is pending, 1 means a move and 2 means a delete. It is set before
     * getFileList and reset to 0 by the first refresh that handles it, either the posted callable
     * in showFileGroups or LoadListCallable, so the success toast for a move appears once.
     */
    private var pendingMode = 0
    /**
     * Media path currently being downscaled by findOrCopyMediaObject; while it matches,
     * selectImageItem shows progress and retries every 200 ms.
     */
    private var pendingPath: String? = null
    /**
     * 1 is the normal pick-and-import mode, 2 is the move/delete mode. updateBottomBar passes it
     * to the grid adapter, and the back key turns 2 into 1.
     */
    private var viewMode = 1
    private var renameDialog: Dialog? = null

    private var moreMenuDialog: Dialog? = null
    private var createFolderDialog: Dialog? = null

    /**
     * Gallery paths pre-selected by the caller through INTENT_SELECT_LIST; loadImageList restores
     * them into the strip once.
     */
    private val selectedPaths = ArrayList<String>()

    var materialAdapter: MaterialFileAdapter? = null
        private set
    private var checkedAdapter: MediaCheckedAdapter? = null
    private var fileSelectFragment: FileSelectFragment? = null
    private var fileSelectAdapter: FileSelectListAdapter? = null
    /**
     * Lets only the first loadImageList restore selectedPaths, so later reloads don't add them
     * again.
     */
    private var canLoadSelected = true
    /**
     * Grid item last opened in the trim or crop screen; findImageItem matches the returned media
     * object against it first.
     */
    private var currentItem: ImageItem? = null
    /**
     * Strip index being re-edited from a strip click, or -1 when none; each edit result handler
     * resets it after use.
     */
    private var checkedPosition = -1

    /**
     * Edited media objects keyed by item key or path hash code. updateMediaCache removes an entry
     * when the edit matches the original media, and isItemSelected reports true only while an
     * entry exists.
     */
    private var mediaObjectMap: HashMap<Int, MediaObject> = HashMap()

    //操作数据的监听
    private val dragHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        // Returns drag directions only; the value named swipeFlags is passed as the drag argument
        // and swiping is 0. GridLayoutManager is a subclass of LinearLayoutManager, so it must be
        // tested first. The strip uses a horizontal LinearLayoutManager, so it gets LEFT | RIGHT.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val swipeFlags = when (val layoutManager = recyclerView.layoutManager) {
                is GridLayoutManager -> {
                    //左右上下
                    ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
                }
                is LinearLayoutManager -> {
                    //横向上下
                    if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                    } else {
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    }
                }
                else -> {
                    0
                }
            }
            return makeMovementFlags(swipeFlags, 0)
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        // Swaps the two entries in the strip list itself and animates the move. A position out of
        // range makes swap throw; the exception is swallowed and the list stays as it was. It
        // always reports the move as done.
        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            try {
                val fromPosition = source.adapterPosition
                val toPosition = target.adapterPosition

                Collections.swap(checkedAdapter?.mediaList, fromPosition, toPosition)
                checkedAdapter?.notifyItemMoved(fromPosition, toPosition)
            } catch (e: Exception) {
            }
            return true
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        // After a drop the strip is fully rebound on a later frame, and the grid is rebound so the
        // numbers from getItemNumber follow the new order.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            recyclerView.post { checkedAdapter?.notifyDataSetChanged() }
            materialAdapter?.notifyDataSetChanged()
        }

        // Vibrates for 70 ms whenever a drag or other non-idle state starts.
        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                val vib = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vib.vibrate(70)
            }
            super.onSelectedChanged(holder, actionState)
        }
    })

    /**
     * initView must run first because loadIntentData uses fileSelectAdapter and the views it sets
     * up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_file)
        initView()
        loadIntentData()
    }

    private fun loadIntentData() {
        fileId = intent.getLongExtra(INTENT_FILEID, 0)
        fileName = intent.getStringExtra(INTENT_FILENAME) ?: ""

        val selectListStr = intent.getStringExtra(INTENT_SELECT_LIST)
        // The extra is a JSON array of path strings, parsed with Gson; an empty or missing extra
        // leaves selectedPaths empty.
        if (!TextUtils.isEmpty(selectListStr)) {
            val data: List<String> =
                Gson().fromJson(
                    selectListStr,
                    object : TypeToken<ArrayList<String>>() {}.type
                )
            if (data.isNotEmpty()) {
                selectedPaths.addAll(data)
            }
        }
        fileSelectAdapter?.setCurrentId(fileId)
        tvFileTitle.text = fileName

        updateBottomBar()

        applyDefaultStatusBar()

        // The presenter needs the folder id before the list request that leads to the
        // showFileGroups/showGroupMaterials callbacks.
        getPresenter().setFileId(fileId)
        getPresenter().getFileList()

    }

    private fun initView() {
        // The folder picker fragment comes from the layout and starts hidden; showFileSelect
        // reveals it.
        val sceneFragment =
            supportFragmentManager.findFragmentById(R.id.frFileSelect) as FileSelectFragment
        fileSelectFragment = sceneFragment
        fileSelectFragment?.setAddText(getString(R.string.library_txt_move1))
        showFragment(
            supportFragmentManager.findFragmentById(R.id.frFileSelect)!!,
            false
        )

        // The strip of picked media, laid out horizontally and reorderable by long-press drag.
        checkedAdapter = MediaCheckedAdapter(R.layout.item_media_checked_layout, ArrayList<ImageMediaPair>())
        val checkedLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvCheckedMedia.layoutManager = checkedLayoutManager
        rvCheckedMedia.itemAnimator = DefaultItemAnimator()

        checkedAdapter?.listener = (object : MediaCheckedAdapter.ItemActionListener {

            // Removing a strip entry also clears its selection in the grid by media path, then
            // refreshes the counts.
            override fun onItemDeleted(position: Int, info: MediaObject?) {
                if (info != null) {
                    materialAdapter!!.removeSelectedImage(info.mediaPath)
                }
                updateBottomBar()
            }

            // Re-edits a strip entry: a video opens TrimMediaActivity and anything else opens the
            // cropper. The result replaces the entry at checkedPosition in onActivityResult. A
            // double click within the StoreUtils window is ignored.
            override fun onItemClicked(position: Int) {
                checkedPosition = position
                if (checkedPosition >= 0) {
                    val adapter = checkedAdapter
                    val data: ImageMediaPair? = adapter?.getItem(position)
                    currentItem = data?.imageItem
                    if (data != null && !StoreUtils.isDoubleClick()) {
                        if (data.mediaObject.mediaType === MediaType.MEDIA_VIDEO_TYPE) {
                            TrimMediaActivity.startForResult(this@MaterialFileActivity, data.mediaObject, REQ_VIDEO_TRIM)
                        } else {
                            data.mediaObject.tag
                            openCropper(data.mediaObject)
                        }
                    }
                }
            }
        })

        checkedAdapter?.hideTypeIcon = true
        rvCheckedMedia.adapter = checkedAdapter
        dragHelper.attachToRecyclerView(rvCheckedMedia)

        materialAdapter = MaterialFileAdapter(this)
        // Grid of 3 columns. getSpanSize gives 1 cell for type 2 material items and the full row
        // of 3 for any other item type. For example, type 2 gets 1, another type gets 3, and a
        // position with no item gets 1.
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 非素材项占满一行
                val item = materialAdapter?.items?.getOrNull(position)
                return if (item != null && item.type != 2) 3 else 1
            }
        }
        val adapter = materialAdapter
        adapter!!.setListener(this)
        viewRecycler.layoutManager = layoutManager
        viewRecycler.adapter = materialAdapter

        // A 20 dp footer view gives the folder list empty space at its end.
        fileSelectAdapter = FileSelectListAdapter(R.layout.item_file_select, arrayListOf())
        val vv = View(this)
        vv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(20f))
        fileSelectAdapter?.addFooterView(vv)
        val listener = object : FileSelectListAdapter.OnFileClickListener {
            override fun onFileClick(fileInfo: ItemDetail) {
                // The picker's add button is enabled only while at least one folder is selected.
                fileSelectFragment?.setAddEnabled(fileSelectAdapter?.getSelectedIds()?.size!! > 0)
            }
        }
        fileSelectAdapter?.setListener(listener)

        // Move and delete act only when at least one grid item is selected.
        llMove.setOnClickListener {
            if (materialAdapter?.getSelectedItems()?.size!! > 0) {
                showFileSelect()
            }
        }

        llDel.setOnClickListener {
            if (materialAdapter?.getSelectedItems()?.size!! > 0) {
                showDeleteConfirm()
            }
        }

        importBtn.setOnClickListener {
            onImportClick()
        }

        ivClose.setOnClickListener { onBackPressed() }

        tvCancel.setOnClickListener { onBackPressed() }

        // More menu: row 0 switches to move mode, row 1 deletes the folder only when the presenter
        // reports more than one group, and row 2 renames. The menu button stays hidden until
        // updateBottomBar runs again.
        ivMore.setOnClickListener {
            AgentEvent.report("library_menu")
            ivMore.visibility = View.GONE
            val items = arrayOf(
                getString(R.string.library_txt_move),
                getString(R.string.library_txt_delete),
                getString(R.string.library_txt_rename)
            )
            val listener1 = AdapterView.OnItemClickListener { parent, view, position, id ->
                when (position) {
                    0 -> {
                        viewMode = 2
                        updateBottomBar()
                    }
                    1 -> {
                        if (getPresenter().hasMultipleGroups()) {
                            showDeleteDialog()
                        }
                    }
                    2 -> {
                        showRenameDialog()
                    }
                }
            }
            moreMenuDialog =
                Dialogs.showList(this, null, TextListAdapter(this, items), listener1)
            moreMenuDialog?.setOnCancelListener {
                updateBottomBar()
            }
            moreMenuDialog?.show()

            // 不可删除时置灰删除项
            if (!getPresenter().hasMultipleGroups()) {
                // When the folder can't be deleted, after 200 ms (once the list rows exist) the
                // second row is greyed and its click listener cleared. The row 1 handler checks
                // hasMultipleGroups as well.
                ivClose.postDelayed(object : Runnable {
                    override fun run() {
                        val lv: ListView = moreMenuDialog?.findViewById<ListView>(ViewIds.listView) as ListView
                        val content: TextView = lv.getChildAt(1).findViewById<View>(ViewIds.itemText) as TextView
                        content.setTextColor(resources.getColor(R.color.item_art_txcolor))
                        content.setOnClickListener(null)
                    }
                }, 200)
            }
        }
    }

    override fun createPresenter(): MaterialFileView {
        return MaterialFilePresenter(this)
    }

    override fun isNotchSupported(): Boolean {
        return false
    }

    /**
     * Matches every material against every gallery entry on a pool thread (materials × entries
     * checks) and posts the folder list, the grid items and any pending refresh to the UI. On the
     * same pool thread it then runs BuildImageDateRunnable, which owns and closes the cursor. A
     * null cursor does nothing; an empty cursor gives an empty grid.
     */
    override fun showFileGroups(fileList: List<FileGroupInfo>, materialList: ArrayList<MyMaterialInfo>) {
        val cursor = ImageManager.makeImageList(
            this.contentResolver, ImageManager.createImageListDefault(
                true,
                true
            )
        )
        val mediaList = ArrayList<ImageDateItem>()
        if (cursor != null) {
            ThreadPoolUtils.execute(Runnable {
                if (!cursor.isEmpty) {
                    for (materialInfo in materialList) {
                        for (j in 0 until cursor.count) {
                            var image: IImage? = null
                            try {
                                image = cursor.getImage(j)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (image != null && materialInfo.path == image.dataPath) {
                                val currentData = ImageDateItem()
                                currentData.imageItem = ImageItem(image)
                                // Type 2 marks a material cell, which the span lookup keeps at one
                                // column.
                                currentData.type = 2
                                currentData.fileId = materialInfo.fileGroupId
                                currentData.itemId = materialInfo.index
                                mediaList.add(currentData)
                            }
                        }
                    }
                }
                Task.call(
                    Callable<Any?> {
                        hideLoading()
                        val files = ArrayList<ItemDetail>()
                        for (fileInfo in fileList) {
                            val item = ItemDetail()
                            item.title = fileInfo.fileName
                            // The folder id travels in ItemDetail.durationMs; addFolderItem stores
                            // it in the same field.
                            item.durationMs = fileInfo.fileGroupId
                            files.add(item)
                        }
                        fileSelectAdapter?.setList(files)
                        materialAdapter?.setItems(mediaList)
                        // 移动或删除后刷新选择状态
                        if (pendingMode != 0) {
                            if (pendingMode == 1) {
                                ToastUtil.showResId(R.string.index_txt_success)
                            }
                            refreshAllViews()
                            pendingMode = 0
                        }
                        updateHintVisibility()
                        null
                    },
                    Task.UI_THREAD_EXECUTOR
                )
                // The move list's counts and covers, from the materials of every folder, follow the bare entries; the
                // runnable closes the cursor.
                BuildImageDateRunnable(this, Ref.ObjectRef<IImageList?>().apply { element = cursor }, ArrayList(CoreService.getInstance().materialModule.listMyMaterialInfos(0)),
                    Ref.ObjectRef<ArrayList<ImageDateItem>>().apply { element = ArrayList() }, fileList).run()
            })
        }
    }

    /**
     * For each material, scans the whole cursor for an entry with the same path that passes the
     * filters: a non-empty path, a positive id, the file exists on disk, is not .wmv, and is not a
     * video with both durations under 100. Each match becomes a grid cell. A material with no
     * match gets a placeholder with isDel set. The UI step sets the grid and then runs
     * loadImageList. An empty cursor is closed and loading hidden without changing the grid.
     */
    override fun showGroupMaterials(data: ArrayList<MyMaterialInfo>) {

        val cursor = ImageManager.makeImageList(
            this.contentResolver, ImageManager.createImageListDefault(
                true,
                true
            )
        )
        val mediaList = ArrayList<ImageDateItem>()
        if (cursor == null) {
            return
        }
        ThreadPoolUtils.execute(Runnable {
            if (!cursor.isEmpty) {
                if (data.isNotEmpty()) {
                    for (materialInfo in data) {
                        UiLogger.logDebug(TAG, "getMaterialToImageDate:path:" + materialInfo.path)
                        var isExist = false
                        for (j in 0 until cursor.count) {
                            var image: IImage? = null
                            try {
                                image = cursor.getImage(j)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (image != null && !TextUtils.isEmpty(image.dataPath) && image.id > 0) {
                                val file = File(image.dataPath)

                                if (file.exists() && !file.name.endsWith(".wmv")) {
                                    val imgItem = ImageItem(image)
                                    imgItem.updateTime = file.lastModified()
                                    // filter file 100ms
                                    if (image is IVideo) {
                                        // A video is skipped only when both durations are below
                                        // 100; for example 50 and 50 is skipped, and 50 and 200 is
                                        // kept. continue skips only this cursor entry.
                                        if (image.getDuration() < 100 && imgItem.duration < 100) {
                                            continue
                                        }
                                    }
                                    if (materialInfo.path == image.dataPath) {
                                        isExist = true
                                        val currentData = ImageDateItem()
                                        currentData.imageItem = imgItem
                                        currentData.type = 2
                                        currentData.fileId = materialInfo.fileGroupId
                                        currentData.itemId = materialInfo.index
                                        mediaList.add(currentData)
                                    }
                                }
                            }
                        }
                        // No cursor entry matched this material's path, so a deleted placeholder
                        // keeps its folder and index.
                        if (!isExist) {
                            val currentData = ImageDateItem()
                            currentData.type = 2
                            currentData.fileId = materialInfo.fileGroupId
                            currentData.itemId = materialInfo.index
                            currentData.isDel = true
                            mediaList.add(currentData)
                        }
                    }
                }
                cursor.close()
                Task.call(
                    Callable<Any?> {
                        hideLoading()
                        materialAdapter?.setItems(mediaList)
                        updateHintVisibility()
                        loadImageList()
                        null
                    },
                    Task.UI_THREAD_EXECUTOR
                )
                return@Runnable
            }
            cursor.close()
            hideLoading()
        })
    }

    /**
     * Tints the move and delete buttons as active (t1/t2) when any grid item is selected, and
     * dimmed (t3) otherwise.
     */
    override fun onSelectionChanged() {
        val selectedItems = materialAdapter?.getSelectedItems()
        if (selectedItems != null) {
            if (selectedItems.size > 0) {
                DrawableTints.tintImageViewRes(ivMove, R.color.t1)
                DrawableTints.tintImageViewRes(ivDel, R.color.t1)
                tvMove.setTextColor(resources.getColor(R.color.t2))
                tvDel.setTextColor(resources.getColor(R.color.t2))
            } else {
                DrawableTints.tintImageViewRes(ivMove, R.color.t3)
                DrawableTints.tintImageViewRes(ivDel, R.color.t3)
                tvMove.setTextColor(resources.getColor(R.color.t3))
                tvDel.setTextColor(resources.getColor(R.color.t3))
            }
        }
    }

    /**
     * Unchecking removes the item's media object from the strip. Checking goes through
     * prepareMediaItem, which may downscale in the background before adding.
     */
    override fun onImageSelected(item: ImageItem, isChecked: Boolean) {
        createMediaObject(item)?.let { mediaObject ->
            if (!isChecked) {
                checkedAdapter?.removeItem(mediaObject)
                updateBottomBar()
            } else {
                prepareMediaItem(item, mediaObject)
            }
        }
    }

    override fun onItemClicked(position: Int, item: ImageItem) {
        toggleItemSelected(position, item)
    }

    /**
     * Returns the 1-based strip position of the item with this key, or 0 when absent; for example,
     * the third entry gives 3. The return inside forEachIndexed leaves the whole method.
     */
    override fun getItemNumber(key: Int): Int {
        var position = 0
        checkedAdapter?.mediaList?.forEachIndexed { index, imageMediaPair ->
            if (imageMediaPair.imageItem?.imageItemKey == key) {
                position = index + 1
                return position
            }
        }
        return 0
    }

    override fun isItemSelected(key: Int): Boolean {
        return mediaObjectMap[key] != null
    }

    /**
     * Flips the item's selected flag and opens it for editing through selectImageItem. The grid is
     * rebound only when that returns 0.
     */
    private fun toggleItemSelected(position: Int, item: ImageItem?) {
        if (materialAdapter != null) {
            val currentItem = item
            if (materialAdapter!!.itemCount > 0 && currentItem != null) {
                currentItem.selected = !currentItem.selected
                val result = selectImageItem(currentItem)
                if (result == 0) {
                    materialAdapter!!.notifyDataSetChanged()
                }

                updateBottomBar()
            }
        }
    }

    //添加了多少了
    private fun updateImportInfo(selectSize: Int) {
        if (selectSize > 0) {
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white))
            importInfoText.visibility = View.VISIBLE

            importTime.visibility = View.VISIBLE

            importLine.visibility = View.VISIBLE

            if (flSelectList.visibility == View.GONE) {
                flSelectList.visibility = View.VISIBLE

                flSelectList.postDelayed({
                    rl_bottom.setBackgroundResource(R.color.color_media_bottom_bg)
                }, 150)
                ViewAnimations.slideUp(flSelectList, 300L)
            }

            //底部的提示文案
            tvMediaHint.visibility = View.GONE
        } else {
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white30))
            importInfoText.visibility = View.GONE

            importTime.visibility = View.GONE

            importLine.visibility = View.GONE

            if (flSelectList.visibility == View.VISIBLE) {
                flSelectList.postDelayed({
                    rl_bottom.setBackgroundResource(R.drawable.shape_212226_top_radius20)
                }, 150)

                ViewAnimations.slideDown(flSelectList, 300L, object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        flSelectList.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animation) {
                    }
                })
            }

            //底部的提示文案
            tvMediaHint.visibility = View.VISIBLE
        }
    }

    /**
     * Reuses a media object from mediaObjectMap, looked up first by the hash of image.dataPath and
     * then by the hash of item.path. Otherwise it builds one from item.path, or from dataPath when
     * path is empty. IImageInfo and IVideoInfo items get a VideoOb tag carrying their isNeedPay
     * flag. A new object is not stored in the map. On an exception, whatever was found so far,
     * possibly null, is returned.
     */
    private fun createMediaObject(item: ImageItem): MediaObject? {
        var mediaObject: MediaObject? = null
        try {
            mediaObject = mediaObjectMap[item.image.dataPath.hashCode()]
            if (mediaObject == null && !TextUtils.isEmpty(item.path)) {
                mediaObject = mediaObjectMap[item.path.hashCode()]
            }
            if (mediaObject == null) {
                val createdMediaObject = if (!TextUtils.isEmpty(item.path)) {
                    MediaObject(item.path, if (item.image is IVideo) MediaType.MEDIA_VIDEO_TYPE else MediaType.MEDIA_IMAGE_TYPE)
                } else {
                    MediaObject(item.image.dataPath, if (item.image is IVideo) MediaType.MEDIA_VIDEO_TYPE else MediaType.MEDIA_IMAGE_TYPE)
                }
                mediaObject = createdMediaObject
                if (item.image is IImageInfo) {
                    val tag = VideoOb(createdMediaObject)
                    tag.isNeedPay = (item.image as IImageInfo).isNeedPay()
                    createdMediaObject.tag = tag
                } else if (item.image is IVideoInfo) {
                    val tag = VideoOb(createdMediaObject)
                    tag.isNeedPay = (item.image as IVideoInfo).isNeedPay()
                    createdMediaObject.tag = tag
                }
                // Non-GIF still images get a fixed length of 4 seconds, trimmed from 0 to 4;
                // updateBottomBar counts such images as 4 s each.
                if (createdMediaObject.mediaType === MediaType.MEDIA_IMAGE_TYPE && !createdMediaObject.gif) {
                    createdMediaObject.intrinsicDuration = 4.0f
                    createdMediaObject.setTrim(0.0f, 4.0f)
                }
                // The new object's angle and path are written back to the item, so later lookups
                // by item.path find the same media.
                item.angle = createdMediaObject.showAngle
                item.path = createdMediaObject.mediaPath
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mediaObject
    }

    override fun onItemRemoved(id: Long) {
        getPresenter().deleteMaterial(id)
        updateHintVisibility()
    }

    /**
     * An invalid app key first requires a network connection: with none, a toast is shown and
     * nothing else happens. With a connection it shows progress, closes the ad and retries after
     * 500 ms, but only if the key has become valid by then. With a valid key and a non-empty
     * strip, each strip entry becomes one Scene and the list goes to EditActivity.
     */
    private fun onImportClick() {
        if (SdkEntry.appKeyIsInvalid(this)) {
            if (!DeviceUtil.isNetworkConnected(this)) {
                showToastRes(R.string.index_txt_tips18)
                return
            }
            DialogToastUtils.showProgressWithMessage(this, "")
            AdManager.closeAd(this)
            importBtn.postDelayed(object : Runnable {
                override fun run() {
                    DialogToastUtils.dismissProgress()
                    if (!SdkEntry.appKeyIsInvalid(this@MaterialFileActivity)) {
                        onImportClick()
                    }
                }
            }, 500)
            return
        }

        val isEmpty = checkedAdapter?.getMediaListCopy()?.isEmpty()!!

        if (isEmpty) {
            DialogToastUtils.showAlertDialogSafe(
                this@MaterialFileActivity, getString(R.string.media_select), getString(R.string.album_no_all),
                getString(R.string.album_dialog_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null, null
            ).show()
            return
        }

        val selectedCount = checkedAdapter?.getMediaListCopy()!!.size
        val mediaListCopy = checkedAdapter?.getMediaListCopy()!!
        if (selectedCount == 0) {
            DialogToastUtils.showAlertDialogSafe(
                this@MaterialFileActivity, getString(R.string.media_select), getString(R.string.unsupport_video_o_photo),
                getString(R.string.album_dialog_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null, null
            ).show()
            return
        }
        importBtn.isEnabled = false

        val mediaInfoList = arrayListOf<MediaObject?>()
        val scenes = arrayListOf<Scene?>()
        var hasPhoto = false
        var hasVideo = false
        for (i in 0 until selectedCount) {
            val data = mediaListCopy[i]
            // Any media type other than image counts as video for the analytics events.
            if (data.mediaObject.mediaType === MediaType.MEDIA_IMAGE_TYPE) {
                hasPhoto = true
            } else {
                hasVideo = true
            }

            scenes.add(Scene().also {
                it.replaceMediaObject(data.mediaObject)
            })
            mediaInfoList.add(data.mediaObject)
        }
        if (hasPhoto) {
            AgentEvent.report("add_photo")
        }
        if (hasVideo) {
            AgentEvent.report("add_video")
        }

        val intent = Intent()
        // The scene list is both set as this activity's result and passed to EditActivity;
        // RESULT_CODE_TO_EDIT is handled in onActivityResult by forwarding the editor's data.
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
        intent.setClass(this@MaterialFileActivity, EditActivity::class.java)
        intent.putExtra("action_source", 0)
        intent.putExtra("action_source_index", 0)
        intent.putExtra("result_has_finish", true)
        setResult(Activity.RESULT_OK, intent)
        startActivityForResult(intent, RESULT_CODE_TO_EDIT)
        finish()
    }

    /**
     * Adds the pair to the strip and marks it selected in the grid when it has a non-empty path.
     * The scroll is posted so it runs after the adapter has taken the new item.
     */
    private fun addToChecked(item: ImageItem?, mediaObject: MediaObject?) {
        mediaObject?.let { checkedAdapter?.addItem(ImageMediaPair(item, it)) }
        if (materialAdapter != null && mediaObject != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            materialAdapter!!.putSelectedImage(item)
        }
        rvCheckedMedia.post(object : Runnable {
            override fun run() {
                val size: Int? = checkedAdapter?.itemCount
                if (size != null) {
                    rvCheckedMedia.smoothScrollToPosition(size)
                }
            }
        })
        updateBottomBar()
    }

    /**
     * Images whose path already contains "cache_media_" skip downscaling; other images go through
     * MediaLoadTask, and videos are added directly.
     */
    private fun prepareMediaItem(item: ImageItem, mediaObject: MediaObject) {
        if (mediaObject.mediaType === MediaType.MEDIA_IMAGE_TYPE) {
            if (!TextUtils.isEmpty(item.path) && item.path.contains("cache_media_")) {
                addAndUpdate(item, mediaObject)
            } else {
                MediaLoadTask(item, mediaObject).execute()
            }
        } else {
            addAndUpdate(item, mediaObject)
        }
    }

    /**
     * doInBackground swaps in the result of findOrCopyMediaObject off the UI thread;
     * onPostExecute, on the UI thread, stores its path on the item and adds it to the strip.
     */
    inner class MediaLoadTask(private val imageItem: ImageItem, private var mediaObject: MediaObject) : AsyncTask<MediaObject, Int, Any>() {

        override fun doInBackground(vararg params: MediaObject): Any {
            mediaObject = findOrCopyMediaObject(mediaObject)
            return mediaObject
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            imageItem.path = mediaObject.mediaPath
            addAndUpdate(imageItem, mediaObject)
        }
    }

    /**
     * In move mode the back key only returns to normal mode and clears the selection. Otherwise it
     * finishes with RESULT_OK and the strip's original gallery paths as a JSON array ("" when the
     * strip is empty), the same shape loadIntentData reads.
     */
    override fun onBackPressed() {
        if (viewMode == 2) {
            viewMode = 1
            materialAdapter?.clearSelectedItems()
            updateBottomBar()
        } else {
            val originalSceneStr = if (checkedAdapter?.getMediaListCopy()?.isNotEmpty()!!) {
                val originalScenes = ArrayList<String>()
                checkedAdapter?.getMediaListCopy()?.let {
                    it.forEach { mediaObject ->
                        mediaObject.imageItem?.let { imageItem ->
                            imageItem.image?.dataPath?.let { path -> originalScenes.add(path) }
                        }
                    }
                }
                Gson().toJson(originalScenes)
            } else ""
            val intent = Intent()
            intent.putExtra(RESULT_SELECT_MATERIAL, originalSceneStr)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard of the rename field, if a rename dialog exists.
        KeyboardUtils.hideKeyboard(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
    }

    override fun onResume() {
        super.onResume()
        // The presenter prunes items whose media is gone; the grid is rebound only when it reports
        // a change.
        if (getPresenter().clearMissingImages(materialAdapter?.items!!)) {
            materialAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateHintVisibility() {
        if (materialAdapter != null && materialAdapter!!.itemCount == 0) {
            showEmptyFailure()
        } else {
            setEmptyVisible(false)
        }
    }

    /**
     * Restores the caller's pre-selected paths once. For each path, every cursor entry that passes
     * the same filters as showGroupMaterials and has that path becomes an ImageItem. Then, on the
     * UI thread, each gets a media object and is added to the strip in the order of selectedPaths.
     * The cursor is closed on both branches.
     */
    private fun loadImageList() {

        val selection: ImageManager.ImageListParam =
            ImageManager.createImageListDefault(
                true,
                true
            )
        val cursor: IImageList? =
            ImageManager.makeImageList(contentResolver, selection)
        val mediaList = ArrayList<ImageItem>()
        if (cursor != null) {
            ThreadPoolUtils.execute(Runnable {
                if (!cursor.isEmpty) {
                    if (canLoadSelected) {
                        canLoadSelected = false
                        if (selectedPaths.isNotEmpty()) {
                            for (path in selectedPaths) {
                                for (i in 0 until cursor.count) {
                                    var image: IImage? = null
                                    try {
                                        image = cursor.getImage(i)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    if (image != null && !TextUtils.isEmpty(image.dataPath) && image.id > 0) {
                                        val file = File(image.dataPath)

                                        if (file.exists() && !file.name.endsWith(".wmv")) {
                                            val imgItem = ImageItem(image)
                                            imgItem.updateTime = file.lastModified()
                                            // filter file 100ms
                                            if (image is IVideo) {
                                                if (image.getDuration() < 100 && imgItem.duration < 100) {
                                                    continue
                                                }
                                            }
                                            if (path == image.dataPath) {
                                                mediaList.add(imgItem)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    cursor.close()
                    Task.call(
                        Callable<Any?> {
                            if (mediaList.isNotEmpty()) {
                                for (data in mediaList) {
                                    createMediaObject(data)?.let { mediaObject ->
                                        addAndUpdate(data, mediaObject)
                                    }
                                }
                            }
                            null
                        },
                        Task.UI_THREAD_EXECUTOR
                    )
                } else {
                    cursor.close()
                }
            })
        }
    }

    /**
     * Finds the grid item that an edited media object belongs to. It tries currentItem by key,
     * then currentItem by path hash, then any path containing "temp" (which also rewrites
     * currentItem's path). Failing those, it searches the grid adapter by path.
     */
    private fun findImageItem(mediaObject: MediaObject): ImageItem? {
        return if (currentItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)
            && currentItem?.imageItemKey == (mediaObject.mediaPath?.hashCode() ?: 0)
        ) {
            currentItem
        } else if (currentItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)
            && !TextUtils.isEmpty(currentItem?.path) && currentItem?.path.hashCode() == (mediaObject.mediaPath?.hashCode() ?: 0)
        ) {
            currentItem
        } else if (currentItem != null && mediaObject.mediaPath!!.contains("temp")) {
            currentItem?.path = mediaObject.mediaPath
            currentItem
        } else {
            materialAdapter?.findImageItem(mediaObject.mediaPath)
        }
    }

    /**
     * Returns 2 when no media object can be built, and 0 otherwise. Downscaling here runs
     * synchronously on the calling thread, unlike MediaLoadTask. After the path is updated and
     * currentItem is set, a video opens the trimmer and an image opens the cropper with the _ADD
     * request codes, so the result is added to the strip.
     */
    fun selectImageItem(item: ImageItem): Int {
        var createMediaObject = createMediaObject(item) ?: return 2
        // The same path is still being downscaled, so this call retries after 200 ms with a
        // progress dialog shown.
        if (!TextUtils.isEmpty(pendingPath) && pendingPath.equals(createMediaObject.mediaPath)) {
            DialogToastUtils.showProgressWithMessage(this, "")
            rvCheckedMedia.postDelayed(object : Runnable {
                override fun run() {
                    selectImageItem(item)
                }
            }, 200)
            return 0
        }
        if (!TextUtils.isEmpty(item.path)) {
            if (!item.path.contains("cache_media_")) {
                createMediaObject = findOrCopyMediaObject(createMediaObject)
            }
        } else {
            createMediaObject = findOrCopyMediaObject(createMediaObject)
        }
        item.path = createMediaObject.mediaPath
        item.path = createMediaObject.mediaPath
        currentItem = item
        DialogToastUtils.dismissProgress()
        if (!StoreUtils.isDoubleClick()) {
            if (createMediaObject.mediaType === MediaType.MEDIA_VIDEO_TYPE) {
                TrimMediaActivity.startForResult(this, createMediaObject, REQ_VIDEO_TRIM_ADD)
            } else {
                val scene = Scene()
                scene.replaceMediaObject(createMediaObject)
                CropRotateMirrorActivity.launch(this, scene, -1f, false, REQ_PICTURE_CROP_ADD)
            }
        }
        return 0
    }

    /**
     * Updates the edit cache, then replaces the strip entry at position when the strip already
     * holds this path's hash; otherwise it appends the media as a new entry.
     */
    private fun replaceSelected(position: Int, mediaObject: MediaObject?) {
        if (mediaObject == null) return
        val checkedItem = updateMediaCache(mediaObject)
        if (checkedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)!!) {
            checkedAdapter?.replaceItem(position, ImageMediaPair(checkedItem, mediaObject))
        } else {
            addToChecked(checkedItem, mediaObject)
        }
    }

    /**
     * Rebinds the grid when the edited media belongs to currentItem, so its cell shows the new
     * state.
     */
    private fun refreshItemIfCurrent(mediaObject: MediaObject) {
        if (currentItem != null && currentItem?.imageItemKey == (mediaObject.mediaPath?.hashCode() ?: 0)) {
            materialAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns the strip's existing media object whose item dataPath equals this path. Otherwise
     * pendingPath is set while EditorUtils downscales, and the result is the new instance when one
     * is returned, else the input.
     */
    private fun findOrCopyMediaObject(mediaObject: MediaObject): MediaObject {
        checkedAdapter?.getMediaListCopy()?.let {
            for (pair in it) {
                val dataPath = pair.imageItem?.image?.dataPath
                if (dataPath.equals(mediaObject.mediaPath)) {
                    return pair.mediaObject
                }
            }
        }
        // 复制过程中记录路径，避免重复处理
        pendingPath = mediaObject.mediaPath
        var result = mediaObject
        val tmpObject = EditorUtils.downscaleImage(mediaObject, this)
        if (tmpObject !== mediaObject) {
            result = tmpObject
        }
        pendingPath = null
        return result
    }

    /**
     * This ActionListener callback opens the create-folder dialog.
     */
    override fun onDismiss() {
        showCreateFolderDialog()
    }

    /**
     * Clears the folder selection and hides the picker without moving anything.
     */
    override fun onClose() {
        fileSelectAdapter?.getSelectedIds()?.clear()
        fileSelectAdapter?.notifyDataSetChanged()
        showFragment(
            supportFragmentManager.findFragmentById(R.id.frFileSelect)!!,
            false
        )
    }

    /**
     * moveToFolders must read the selected folder ids before they are cleared on the next lines.
     */
    override fun onAdd() {
        showFragment(
            supportFragmentManager.findFragmentById(R.id.frFileSelect)!!,
            false
        )
        moveToFolders()
        fileSelectAdapter?.getSelectedIds()?.clear()
        fileSelectAdapter?.notifyDataSetChanged()
    }

    /**
     * Folder id 0 is skipped. pendingMode 1 makes the list reload show the success toast and clear
     * the grid selection.
     */
    private fun moveToFolders() {
        AgentEvent.report("library_menu_move")
        val fileIds = ArrayList<Long>()
        fileSelectAdapter?.getSelectedIds()?.let {
            for (id in it) {
                if (id != 0L) {
                    fileIds.add(id)
                }
            }
        }
        getPresenter().removeFilesFromGroup(fileIds, materialAdapter?.getSelectedItems())
        pendingMode = 1
        applyDefaultStatusBar()
        getPresenter().getFileList()
    }

    /**
     * Only RESULT_OK is handled. The _ADD codes add or replace every matching strip entry, the
     * plain trim and crop codes replace the entry at checkedPosition, and RESULT_CODE_TO_EDIT
     * passes the editor's result to this screen's caller and finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_VIDEO_TRIM_ADD) {
                val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                if (scene != null) {
                    addEditedMedia(scene.firstMediaObject())
                }
            } else if (requestCode == REQ_PICTURE_CROP_ADD) {
                val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                if (scene != null) {
                    addEditedMedia(scene.firstMediaObject())
                }
            } else if (requestCode == REQ_VIDEO_TRIM) {
                if (checkedPosition >= 0) {
                    val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) {
                        val mediaObject: MediaObject? = scene.firstMediaObject()
                        replaceSelected(checkedPosition, mediaObject)
                    }
                    checkedPosition = -1
                }
            } else if (requestCode == REQ_PICTURE_CROP) {
                if (checkedPosition >= 0) {
                    val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) {
                        val mediaObject: MediaObject? = scene.firstMediaObject()
                        replaceSelected(checkedPosition, mediaObject)
                    }
                    checkedPosition = -1
                }
            } else if (requestCode == REQ_PICTURE_EXT) {
                // The returned media gets a VideoOb built from its trim start and end (passed as
                // three pairs) and the optional ExtPicInfo; it replaces a strip entry only when
                // checkedPosition is set.
                val mediaObject: MediaObject? = data?.getParcelableExtra("extra_media_objects")
                if (mediaObject != null) {
                    val extPicInfo: ExtPicInfo? = data?.getParcelableExtra("extra_ext_pic_info")
                    val vOb = VideoOb(
                        mediaObject.trimStartValue, mediaObject.trimEndValue, mediaObject.trimStartValue,
                        mediaObject.trimEndValue, mediaObject.trimStartValue, mediaObject.trimEndValue,
                        1, extPicInfo, 1
                    )
                    mediaObject.tag = vOb
                    if (checkedPosition >= 0) {
                        replaceSelected(checkedPosition, mediaObject)
                        checkedPosition = -1
                    }
                }
            } else if (requestCode == RESULT_CODE_TO_EDIT) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    private fun addAndUpdate(item: ImageItem, mediaObject: MediaObject) {
        addToChecked(item, mediaObject)
        updateBottomBar()
    }

    /**
     * Like replaceSelected, but replaces every strip entry that matches the path instead of one
     * position; a null object is ignored.
     */
    private fun addEditedMedia(mediaObject: MediaObject?) {
        if (mediaObject == null) return
        val checkedItem = updateMediaCache(mediaObject)
        UiLogger.logLink("mediaObject.mediaPath ${mediaObject.mediaPath}")
        if (checkedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)!!) {
            checkedAdapter?.replaceAllMatching(ImageMediaPair(checkedItem, mediaObject))
        } else {
            addToChecked(checkedItem, mediaObject)
        }
    }

    /**
     * Records whether an edit changed the media. A video counts as unchanged when its trimmed
     * length equals the item's full duration and its angle is the same; an image counts as
     * unchanged when only the angle matches. Unchanged media removes the map entry, and changed
     * media stores it.
     */
    private fun updateMediaCache(mediaObject: MediaObject): ImageItem? {
        val checkedItem = findImageItem(mediaObject)
        if (checkedItem != null) {
            if (mediaObject.mediaType === MediaType.MEDIA_VIDEO_TYPE) {
                // The cast assumes that a video's ImageItem wraps an IVideo. The product is
                // rounded to a Long before the exact comparison.
                if (((mediaObject.trimEndValue - mediaObject.trimStartValue) * 1000).roundToLong() == (checkedItem.image as IVideo).getDuration()
                    && mediaObject.showAngle == checkedItem.angle
                ) {
                    // Example: a trim from 2.0 to 14.5 gives 12500, so a getDuration() of 12500
                    // with the same angle drops the entry.
                    mediaObjectMap.remove(checkedItem.imageItemKey)
                } else {
                    mediaObjectMap[checkedItem.imageItemKey] = mediaObject
                }
            } else if (mediaObject.showAngle != checkedItem.angle) {
                mediaObjectMap[checkedItem.imageItemKey] = mediaObject
            } else {
                mediaObjectMap.remove(checkedItem.imageItemKey)
            }
        }
        refreshItemIfCurrent(mediaObject)
        return checkedItem
    }

    /**
     * Uses REQ_PICTURE_CROP, so the result replaces the strip entry at checkedPosition.
     */
    private fun openCropper(mediaObject: MediaObject) {
        val scene = Scene()
        scene.replaceMediaObject(mediaObject)
        CropRotateMirrorActivity.launch(this, scene, -1f, false, REQ_PICTURE_CROP)
    }

    /**
     * After a move or delete: drops the selected items from the grid list, clears the grid and
     * folder selections, re-tints the buttons and updates the empty hint.
     */
    private fun refreshAllViews() {
        materialAdapter?.removeSelectedFromItems()
        materialAdapter?.clearSelectedItems()
        onSelectionChanged()
        clearSelection()
        updateHintVisibility()
    }

    private fun clearSelection() {
        fileSelectAdapter?.let {
            it.getSelectedIds().clear()
            it.notifyDataSetChanged()
            fileSelectFragment?.setAddEnabled(false)
        }
    }

    /**
     * The confirm button stays disabled until the field holds text, as reported by
     * LeadingSpaceWatcher. Confirming hides the keyboard, sends the new name to the presenter with
     * this folder id and updates the title. The field starts with the current name, the cursor at
     * the end, and the keyboard shown after 200 ms.
     */
    private fun showRenameDialog() {
        AgentEvent.report("library_menu_rename")
        renameDialog = Dialogs.showInputDialog(this,
            R.string.index_btn_rename,
            R.string.index_btn_confirm,
            R.string.index_btn_cancel,
            false,
            50,
            DialogInterface.OnClickListener { dialog, which ->
                updateBottomBar()
                KeyboardUtils.hideKeyboard(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                dialog.dismiss()
                fileName = renameDialog?.findViewById<EditText>(R.id.edt_pwd)?.text.toString()
                getPresenter().addFileToGroup(fileId, fileName)
                tvFileTitle.text = fileName
            },
            DialogInterface.OnClickListener { dialog, which ->
                updateBottomBar()
                KeyboardUtils.hideKeyboard(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                dialog.dismiss()
            }
        )

        renameDialog?.show()

        val tv1: EditText? = renameDialog?.findViewById(R.id.edt_pwd)
        renameDialog?.setOnCancelListener {
            updateBottomBar()
        }
        tv1?.hint = getString(R.string.library_txt_character)
        val tv2: TextView? = renameDialog?.findViewById(R.id.dialog_btn_ok)
        tv2?.isEnabled = false
        tv2?.setTextColor(resources.getColor(R.color.grade_t2))
        tv1?.addTextChangedListener(LeadingSpaceWatcher(this, object : LeadingSpaceWatcher.TextChangeListener {
            override fun onValueChanged(s: CharSequence?) {
                if (s != null) {
                    if (s.toString().isNotEmpty()) {
                        tv2?.setTextColor(resources.getColor(R.color.t6))
                        tv2?.isEnabled = true
                    } else {
                        tv2?.setTextColor(resources.getColor(R.color.grade_t2))
                        tv2?.isEnabled = false
                    }
                }
            }

        }))

        tv1?.setText(fileName)
        tv1?.requestFocus()
        if (tv1 != null) {
            val text1 = tv1.text
            if (text1 != null) {
                tv1.setSelection(text1.length)
            }
        }

        tv1?.postDelayed(object : Runnable {
            override fun run() {
                val ipm = this@MaterialFileActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                ipm.showSoftInput(tv1, 0)
            }
        }, 200)
    }

    /**
     * Confirming with empty text leaves the dialog open; otherwise the folder is created through
     * addFolderItem and the dialog closes.
     */
    private fun showCreateFolderDialog() {
        AgentEvent.report("library_folder_create")
        createFolderDialog = Dialogs.showInputDialog(this,
            R.string.library_txt_create,
            R.string.index_btn_confirm,
            R.string.index_btn_cancel,
            false,
            50,
            DialogInterface.OnClickListener { dialog, which ->
                val name: EditText? = createFolderDialog?.findViewById(R.id.edt_pwd)
                val value = name?.text.toString()
                if (TextUtils.isEmpty(value)) {
                    return@OnClickListener
                }
                KeyboardUtils.hideKeyboard(createFolderDialog?.findViewById<EditText>(R.id.edt_pwd))
                addFolderItem(value)
                AgentEvent.report("library_folder_create_success")
                dialog.dismiss()
            },
            DialogInterface.OnClickListener { dialog, which ->
                KeyboardUtils.hideKeyboard(createFolderDialog?.findViewById<EditText>(R.id.edt_pwd))
                dialog.dismiss()
            }
        )

        createFolderDialog?.show()

        val edt: EditText? = createFolderDialog?.findViewById(R.id.edt_pwd)
        edt?.hint = getString(R.string.library_txt_character)

        val tv2: TextView? = createFolderDialog?.findViewById(R.id.dialog_btn_ok)
        tv2?.isEnabled = false
        tv2?.setTextColor(resources.getColor(R.color.grade_t2))
        edt?.addTextChangedListener(LeadingSpaceWatcher(this, object : LeadingSpaceWatcher.TextChangeListener {
            override fun onValueChanged(s: CharSequence?) {
                if (s != null) {
                    if (s.toString().isNotEmpty()) {
                        tv2?.setTextColor(resources.getColor(R.color.t6))
                        tv2?.isEnabled = true
                    } else {
                        tv2?.setTextColor(resources.getColor(R.color.grade_t2))
                        tv2?.isEnabled = false
                    }
                }
            }

        }))

        edt?.requestFocus()

        if (edt != null) {
            val text1 = edt.text
            if (text1 != null) {
                edt.setSelection(text1.length)
            }
        }

        edt?.postDelayed(object : Runnable {
            override fun run() {
                val ipm = this@MaterialFileActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                ipm.showSoftInput(edt, 0)
            }
        }, 200)
    }

    /**
     * A null result from createFileGroup does nothing. A new folder is inserted at the top of the
     * picker, already selected, so the add button becomes enabled.
     */
    private fun addFolderItem(value: String) {
        val material = CoreService.getInstance()
        val data: FileGroupInfo? = material.getMaterialModule().createFileGroup(value)
        if (data != null) {
            val item = ItemDetail()
            item.title = data.fileName
            item.durationMs = data.fileGroupId
            fileSelectAdapter?.addData(0, item)
            fileSelectAdapter?.getSelectedIds()?.add(data.fileGroupId)
            fileSelectAdapter?.notifyDataSetChanged()
            updateBottomBar()
            fileSelectFragment?.setAddEnabled(fileSelectAdapter?.getSelectedIds()?.size!! > 0)
        }
    }

    /**
     * Only hides or shows the fragment; its state and adapter stay in place.
     */
    private fun showFragment(fragment: Fragment, isShow: Boolean) {
        val supportFragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (isShow) transaction.show(fragment) else transaction.hide(fragment)
        transaction.commit()
    }

    /**
     * Mode 1 shows the import bar. An empty strip hides the strip bar, disables import and shows
     * the more button; otherwise the more button is hidden. Totals add each video's duration, each
     * GIF's duration and 4 s per other image. For example, 2 photos and one 10.5 s video give 18.5
     * s, 2 images and 1 video. Mode 2 shows only the move/delete bar.
     */
    fun updateBottomBar() {
        materialAdapter?.setSelectMode(viewMode)

        if (viewMode == 1) {
            tvCancel.visibility = View.GONE
            ivClose.visibility = View.VISIBLE

            llBottomMove.visibility = View.GONE
            // 底部
            rlAlbumBottomBar.visibility = View.VISIBLE
            val isEmpty = checkedAdapter?.getMediaListCopy()?.isEmpty()!!
            if (isEmpty) {
                tvMediaHint.visibility = View.VISIBLE
                importBtn.isEnabled = false
                rl_bottom.visibility = View.GONE

                ivMore.visibility = View.VISIBLE
            } else {
                importBtn.isEnabled = !checkedAdapter?.getMediaListCopy()?.isEmpty()!!
                rl_bottom.visibility = View.VISIBLE

                ivMore.visibility = View.GONE
            }

            var imageCount = 0
            var videoCount = 0
            var totalVideoDuration = 0f
            val mediaList = checkedAdapter?.getMediaListCopy()
            if (mediaList != null) {
                for (mediaContent in mediaList) {
                    if (mediaContent.mediaObject.mediaType === MediaType.MEDIA_VIDEO_TYPE) {
                        totalVideoDuration += mediaContent.mediaObject.duration
                        videoCount++
                    } else {
                        totalVideoDuration += if (mediaContent.mediaObject.gif) {
                            mediaContent.mediaObject.duration
                        } else {
                            4f
                        }
                    }
                }
                imageCount = mediaList.size - videoCount
            }
            updateSelectionSummary(videoCount, imageCount, totalVideoDuration)
        } else {
            ivMore.visibility = View.GONE
            tvCancel.visibility = View.VISIBLE
            ivClose.visibility = View.GONE

            // 底部
            rlAlbumBottomBar.visibility = View.GONE
            llBottomMove.visibility = View.VISIBLE
        }
    }

    /**
     * The duration row is hidden at 0 s. updateImportInfo runs afterwards and shows it again for
     * any non-empty selection.
     */
    private fun updateSelectionSummary(videoCount: Int, imageCount: Int, totalVideoDuration: Float) {
        if (totalVideoDuration == 0F) {
            importTime.visibility = View.GONE
            importLine.visibility = View.GONE
        } else {
            importTime.visibility = View.VISIBLE
            importTime.text = TimeFormatter.formatDuration((totalVideoDuration * 1000).toLong())
            importLine.visibility = View.VISIBLE
        }

        val selectSize = videoCount + imageCount
        updateImportInfo(selectSize)
        importInfoText.text = getString(R.string.index_txt_selected, selectSize.toString())
    }

    /**
     * Confirming deletes this folder through the presenter and leaves through onBackPressed, which
     * returns the strip selection when in mode 1. Cancelling restores the bottom bar.
     */
    private fun showDeleteDialog() {
        AgentEvent.report("library_menu_delete1")
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            getPresenter().deleteGroup(fileId)
            onBackPressed()
        }
        val cancelListener = DialogInterface.OnClickListener { dialog, which ->
            updateBottomBar()
            dialog.dismiss()
        }
        val showTwo = Dialogs.showTwoButtons(
            this,
            getString(R.string.library_txt_delete3), getString(R.string.index_btn_confirm), getString(R.string.index_btn_cancel),
            listener, cancelListener
        )
        showTwo.setOnCancelListener {
            updateBottomBar()
        }
        showTwo.show()
    }

    /**
     * Deletes the selected materials, then reloads the folder list with pendingMode 2 so the
     * selection is cleared once the data returns.
     */
    private fun showDeleteConfirm() {
        Dialogs.showWithMessageAndTitle(
            this, getString(R.string.library_txt_delete2), getString(R.string.library_txt_delete1),
            R.string.index_btn_confirm,
            R.string.index_btn_cancel,
            DialogInterface.OnClickListener { dialog, which ->
                AgentEvent.report("library_menu_delete")
                getPresenter().deleteMaterials(materialAdapter?.getSelectedItems())
                pendingMode = 2
                applyDefaultStatusBar()
                getPresenter().getFileList()

                dialog.dismiss()
            }, null
        ).show()
    }

    /**
     * Shows the picker and gives it the folder adapter with its selection cleared.
     */
    private fun showFileSelect() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frFileSelect)
        showFragment(fragment!!, true)
        fileSelectAdapter?.let { fileSelectFragment?.setAdapterAndClearSelection(it) }
    }

    /**
     * Dismisses both the progress dialog and the dialog that was clicked.
     */
    public class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, msg: Int) {
            DialogToastUtils.dismissProgress();
            di.dismiss();
        }


    }

    /**
     * Same action as DismissClickListener: dismisses the progress dialog and the clicked dialog.
     */
    public class ConfirmDismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, msg: Int) {
            DialogToastUtils.dismissProgress();
            di.dismiss();
        }

    }

    /**
     * Shows the soft keyboard for the given field when run, for example from a postDelayed call.
     */
    class ShowKeyboardRunnable : Runnable {
        private var text: EditText;

        constructor(text: EditText) {
            this.text = text;
        }

        override fun run() {
            KeyboardUtils.showSoftInput(this.text);
        }

    }

    /**
     * Run directly on the pool thread that made the cursor, after the grid data is built. It
     * matches every material of every folder against the cursor with the same filters as
     * showGroupMaterials and adds a matched item or a deleted placeholder to itemListRef. It
     * closes the cursor and posts LoadListCallable to the UI thread.
     */
    class BuildImageDateRunnable : Runnable {
        private var activity: MaterialFileActivity;
        private var itemListRef: Ref.ObjectRef<ArrayList<ImageDateItem>>;
        private var imageListRef: Ref.ObjectRef<IImageList?>;
        private var infoList: ArrayList<MyMaterialInfo>;
        private var groupList: List<FileGroupInfo>;

        constructor(
            activity: MaterialFileActivity,
            imageListRef: Ref.ObjectRef<IImageList?>,
            infoList: ArrayList<MyMaterialInfo>,
            itemListRef: Ref.ObjectRef<ArrayList<ImageDateItem>>,
            groupList: List<FileGroupInfo>
        ) {
            this.activity = activity

            this.imageListRef = imageListRef;
            this.infoList = infoList;
            this.itemListRef = itemListRef;
            this.groupList = groupList;
        }

        class LoadListCallable : Callable<Any> {
            private var runnable: BuildImageDateRunnable;

            constructor(runnable: BuildImageDateRunnable) {
                this.runnable = runnable;
            }

            /**
             * On the UI thread, finishes any pending move (with toast) or delete, then has the
             * presenter build the picker entries from the folders and the collected items.
             */
            override fun call(): Any? {
                if (runnable.activity.pendingMode == 1) {
                    runnable.activity.hideLoading()
                    runnable.activity.pendingMode = 0
                    runnable.activity.refreshAllViews();
                    ToastUtil.showResId(R.string.index_txt_success);
                } else if (runnable.activity.pendingMode == 2) {
                    runnable.activity.hideLoading()
                    runnable.activity.pendingMode = 0
                    runnable.activity.refreshAllViews();
                }
                var groupList = runnable.activity.getPresenter().buildFileGroups(
                    runnable.groupList,
                    runnable.itemListRef.element
                )
                runnable.activity.fileSelectAdapter?.setList(groupList)
                return null;
            }
        }

        override fun run() {
            // An empty list is closed, and an empty or null list returns before the UI callback is posted.
            if (this.imageListRef.element == null || this.imageListRef.element?.isEmpty() != false) {
                this.imageListRef.element?.close();
                return;
            }
            if (this.infoList.isNotEmpty()) {
                for (item in this.infoList) {
                    var isReplaced = false;
                    UiLogger.logDebug(
                        TAG, "getMaterialToImageDate:path:" + item.getPath()
                    );
                    // Each cursor entry is checked separately, so one material can collect several
                    // items when more than one entry has its path.
                    for (i in 0 until this.imageListRef.element?.count!!) {
                        var image: IImage? = null;
                        try {
                            image = this.imageListRef.element?.getImage(i);
                        } catch (e: Exception) {
                            e.printStackTrace();
                            image = null;
                        }

                        if (image == null || TextUtils.isEmpty(image.getDataPath()) || image.id <= 0L) {
                            continue;
                        }
                        val file = File(image.getDataPath())
                        if (!file.exists()) {
                            continue;
                        }
                        if (file.name.endsWith(".wmv")) {
                            continue;
                        }

                        val imageItem = ImageItem(image);
                        imageItem.updateTime = file.lastModified();
                        if (image is IVideo && image.getDuration() < 100 && imageItem.duration < 100) {
                            continue;
                        }
                        if (item.getPath() != image.getDataPath()) {
                            continue;
                        }

                        isReplaced = true;
                        val temp = ImageDateItem();
                        temp.imageItem = imageItem;
                        temp.type = 2;
                        temp.fileId = item.getFileGroupId();
                        this.itemListRef.element.add(temp);
                    }
                    // No gallery file matches this material any more: mark it as deleted
                    if (!isReplaced) {
                        val temp = ImageDateItem();
                        temp.type = 2;
                        temp.fileId = item.getFileGroupId();
                        temp.itemId = item.getIndex();
                        temp.isDel = true;
                        this.itemListRef.element.add(temp);
                    }
                }
            }
            this.imageListRef.element?.close();

            TaskRunner.call(LoadListCallable(this), TaskRunner.UI_THREAD_EXECUTOR);

        }

    }

    /**
     * Span lookup that gives every position a single cell.
     */
    public class InitViewSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }

    }
    /**
     * Gson type token for a list of nullable strings.
     */
    class StringListTypeToken : TypeToken<List<String?>?>() {}

    companion object {
        private const val TAG = "MaterialFileActivity"
        private const val INTENT_FILEID = "intent_fileid"
        private const val INTENT_FILENAME = "intent_filename"
        private const val INTENT_SELECT_LIST = "intent_select_list"
        private const val RESULT_SELECT_MATERIAL = "result_select_material"

        /**
         * Each code selects a branch in onActivityResult: the _ADD codes add edited media to the
         * strip, and the plain trim and crop codes replace the entry at checkedPosition.
         */
        private const val REQ_VIDEO_TRIM = 989
        private const val REQ_PICTURE_CROP = 990
        private const val REQ_VIDEO_TRIM_ADD = 9991
        private const val REQ_PICTURE_CROP_ADD = 992
        private const val REQ_PICTURE_EXT = 993
        private const val RESULT_CODE_TO_EDIT = 10

        /**
         * context is cast to Activity, so it must be one. selectJsonList is a JSON array of
         * gallery paths, or null, and is read by loadIntentData. The caller gets either the strip
         * paths under RESULT_SELECT_MATERIAL or the editor's forwarded result.
         */
        fun start(
            context: Context, id: Long, fileName: String,
            selectJsonList: String?, requestCode: Int
        ) {
            val intent = Intent(context, MaterialFileActivity::class.java)
            intent.putExtra(INTENT_FILEID, id)
            intent.putExtra(INTENT_FILENAME, fileName)
            intent.putExtra(INTENT_SELECT_LIST, selectJsonList)
            (context as Activity).startActivityForResult(
                intent, requestCode
            )
        }
    }
}
