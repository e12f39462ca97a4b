/*
 * Runs a media-library screen with a three-column grid of saved material and a horizontal strip of
 * checked media that can be reordered by long-press drag. Ticking a grid item builds a
 * MediaObject. Still images not yet under a "cache_media_" path are downscaled first, then added
 * to the strip. Tapping a strip entry, or toggling through toggleSelect, opens a trim page for
 * video or a crop page for images for a result. onActivityResult merges the edited object back and
 * records it in selectedObjects when it differs from the source. pendingItem, pendingPosition and
 * pendingPath carry state between launching those pages, background compression and the returned
 * results. Import wraps each checked object in its own Scene and starts EditActivity.
 */
package com.cylerix.media.material

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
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
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.gallery.IImage
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.gallery.Image
import com.cylerix.core.gallery.ImageManager
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.edit.EditActivity
import com.cylerix.function.crop.CropRotateMirrorActivity
import com.cylerix.media.SelectMediaActivity
import com.cylerix.media.TrimMediaActivity
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.material.adapter.MaterialManageAdapter
import com.cylerix.model.ExtPicInfo
import com.cylerix.model.IImageInfo
import com.cylerix.model.IVideoInfo
import com.cylerix.model.ImageDateItem
import com.cylerix.model.ImageItem
import com.cylerix.model.VideoOb
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.util.Collections
import java.util.concurrent.Callable
import kotlin.math.roundToLong

import app.ads.AdManager
import app.editor.log.DeviceUtil
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import app.material.presenter.SelectPresenter
import app.media.DialogToastUtils
import app.media.EditorUtils
import lib.common.grade.util.ClickUtils
import app.permission.TimeFormatter
import app.model.info.ImageMediaPair
import app.permission.PermissionUtils
import app.share.ViewAnimations
import app.text.SlashSpanBuilder
import bolts.Task
import l.d.n.material.view.MaterialSelectView
import kotlinx.android.synthetic.main.activity_material_manage.*

/**
 * 素材管理页：选择素材、拖拽排序已选素材、裁剪/剪辑后导入编辑页。
 */
class MaterialManageActivity
    : BaseActivity<MaterialSelectView>(), MaterialSelectView.SelectViewCallback, MaterialManageAdapter.ListItemListener {

    companion object {
        /**
         * The screen is started only from the permission callback, so it never opens until the
         * storage request has granted access.
         */
        fun startWithCheck(activity: Activity) {
            PermissionUtils.requestStoragePermission(activity, Runnable { start(activity) })
        }

        /**
         * The context must be an Activity; the cast throws for any other context.
         */
        fun start(context: Context) {
            val intent = Intent(context, MaterialManageActivity::class.java)
            (context as Activity).startActivity(intent)
        }
    }

    // The item whose trim or crop page was last opened; findImageItem checks it first when mapping
    // a returned MediaObject back to its grid item.
    private var pendingItem: ImageItem? = null;
    // Index in the checked strip of the tapped entry; -1 means none. Results 989, 990 and 993
    // apply only while it is 0 or more, and then reset it to -1.
    private var pendingPosition = -1
    // Source path currently being downscaled. It is set before compression and cleared after, and
    // handleImageItem keeps retrying while the same path is set.
    private var pendingPath: String? = null
    /** 以 imageItemKey 为键，记录裁剪/剪辑后与原素材不同的 MediaObject */
    private val selectedObjects = HashMap<Int, MediaObject>()
    // log tag
    private val startTime = "MaterialManageActivity"
    // Created in initView; many later calls use !! on it, so they must not run before initView.
    var materialAdapter: MaterialManageAdapter? = null
        private set
    private var checkedAdapter: MediaCheckedAdapter? = null
    // Overlay views added straight to the window's decor view; dispatchTouchEvent removes both on
    // the next touch.
    var mClickTips: View? = null
    var mPopTips: View? = null

    /** 拖拽排序已选列表 */
    private val dragHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        // Long press starts a drag. No swipe direction is ever returned by getMovementFlags, so
        // onSwiped has nothing to do.
        override fun isLongPressDragEnabled(): Boolean = true
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        // After a drop, the strip is refreshed on the next frame and the grid at once, so the
        // order numbers from getSelectNumber match the new order.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            recyclerView.post { checkedAdapter?.notifyDataSetChanged() }
            materialAdapter?.notifyDataSetChanged()
        }

        // Grid layouts may drag in all four directions, horizontal lists only left or right, and
        // vertical lists only up or down; the strip here is horizontal.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            var dragFlags = 0
            when (recyclerView.layoutManager) {
                is GridLayoutManager -> dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                is LinearLayoutManager -> if ((recyclerView.layoutManager as LinearLayoutManager).orientation == LinearLayoutManager.HORIZONTAL) dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
        }

        // The helper calls this each time the dragged view crosses a neighbour, so a long drag
        // becomes a chain of adjacent swaps in the backing list. Dragging from 0 to 2 swaps 0↔1
        // and then 1↔2. Any exception is caught, and true is returned either way.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            try {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                Collections.swap(checkedAdapter?.mediaList, fromPosition, toPosition)
                checkedAdapter?.notifyItemMoved(fromPosition, toPosition)
            } catch (e: Exception) {
            }
            return true
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // Every non-idle state, which here means a drag start, gives a 70 ms vibration.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(70.toLong())
            }
            super.onSelectedChanged(viewHolder, actionState)
        }
    })

    // Every touch anywhere first detaches both tips and nulls their fields, so each tip lasts only
    // until the first touch. A touch before showTip's delayed runnable runs also cancels that tip,
    // because the runnable checks for null.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = window.decorView as FrameLayout
        try {
            view.removeView(mPopTips)
            mPopTips = null
            view.removeView(mClickTips)
            mClickTips = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun isNotchSupported(): Boolean = false

    override fun createPresenter() = SelectPresenter(this)

    // initView runs before initData so both adapters exist before any data load begins.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_manage)
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the executor owned by the checked-strip adapter.
        checkedAdapter?.releaseExecutor()
    }

    override fun onResume() {
        super.onResume()
        // The grid is rebuilt from filterPhotoItems over its source items only when
        // clearMissingImages reports a change; otherwise it is left as is. sourceItems is asserted
        // non-null.
        if (getPresenter().clearMissingImages(materialAdapter?.sourceItems!!)) {
            materialAdapter?.setData(getPresenter().filterPhotoItems(materialAdapter?.sourceItems!!))
        }
    }

    fun initData() {
        applyDefaultStatusBar()
        // Sets up the default material groups with three localized folder names before the first
        // load.
        CoreService.getInstance().getMaterialModule().initDefaultGroups(getString(R.string.library_txt_folder2), getString(R.string.library_txt_folder1), getString(R.string.library_txt_folder))
        // An empty path list means the first load starts with nothing checked.
        getPresenter().loadSelectedFiles(ArrayList<String>())
    }

    fun initView() {
        // The checked strip starts empty; entries pair an ImageItem with the MediaObject that will
        // be imported.
        checkedAdapter = MediaCheckedAdapter(R.layout.item_media_checked_layout, ArrayList())
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvCheckedMedia.layoutManager = linearLayoutManager
        rvCheckedMedia.itemAnimator = DefaultItemAnimator()
        checkedAdapter?.listener = (object : MediaCheckedAdapter.ItemActionListener {
            override fun onItemClicked(position: Int) {
                pendingPosition = position
                // A negative position, as given for an unbound holder, is ignored after being
                // stored.
                if (pendingPosition < 0) {
                    return
                }
                val selected = checkedAdapter?.getItem(position)
                pendingItem = selected?.imageItem
                selected?.let {
                    // Guards against opening two trim or crop pages from a double tap.
                    if (!ClickUtils.isFastClick()) {
                        // Video goes to the trim page with request 989 and images to crop with
                        // 990. Both results replace the strip entry at pendingPosition.
                        if (it.mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            TrimMediaActivity.startForResult(
                                this@MaterialManageActivity,
                                it.mediaObject,
                                989
                            )
                        } else {
                            it.mediaObject.tag
                            openCrop(it.mediaObject)
                        }
                    }
                }
            }

            // Clears the grid's selected mark by path so the grid and the strip stay in step, then
            // refreshes the bottom bar.
            override fun onItemDeleted(position: Int, removedObject: MediaObject?) {
                removedObject?.let {
                    materialAdapter!!.removeSelected(removedObject.mediaPath)
                }
                updateBottomBar()
            }
        })
        checkedAdapter?.hideTypeIcon = true
        rvCheckedMedia.adapter = checkedAdapter
        // Attaching the helper enables the long-press reordering defined in dragHelper.
        dragHelper.attachToRecyclerView(rvCheckedMedia)

        materialAdapter = MaterialManageAdapter(this)
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 1 rows take the full three-column width; every other item takes one
                // cell.
                return if (materialAdapter!!.getItemViewType(position) == 1) gridLayoutManager.spanCount else 1
            }
        }
        materialAdapter!!.setListener(this)
        viewRecycler.layoutManager = gridLayoutManager
        viewRecycler.adapter = materialAdapter

        importBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onImport()
            }
        })
        llAdd.setOnClickListener {
            AgentEvent.report("library_add")
            // Opens the album with request 994; on return the screen reloads and keeps the current
            // checked paths.
            SelectMediaActivity.startMyMaterialAlbum(this@MaterialManageActivity, 0, 994)
        }
        ivClose.setOnClickListener { finish() }
        showTip()
    }

    /**
     * 切换素材选中状态，并进入剪辑/裁剪页。
     */
    fun toggleSelect(position: Int, item: ImageItem?) {
        // Returns without change when there is no adapter, the adapter is empty, or the item is
        // null.
        val adapter = materialAdapter ?: return
        if (adapter.getItemCount() <= 0) return
        if (item == null) return
        // The selected flag is flipped before any processing. When handleImageItem returns 2 the
        // grid is not refreshed, but the bottom bar still is.
        item.selected = !item.selected
        if (handleImageItem(item) == 0) {
            adapter.notifyDataSetChanged()
        }
        updateBottomBar()
    }

    /** 构建 MediaObject 后进入视频剪辑或图片裁剪页；无法构建时返回 2。 */
    fun handleImageItem(item: ImageItem): Int {
        // Returns 2 when no MediaObject can be built; every other path returns 0.
        val mediaObject = buildMediaObject(item) ?: return 2
        // findOrImport sets and clears pendingPath within one call, so a matching value here comes
        // from a MediaLoadTask that has not yet finished.
        if (!TextUtils.isEmpty(pendingPath) && pendingPath == mediaObject.mediaPath) {
            // 同一素材仍在压缩中，稍后重试
            DialogToastUtils.showProgressWithMessage(this, "")
            // Polls every 200 ms while a compression of the same path is still running
            // (pendingPath is set only while a compression runs). The progress dialog stays up until a
            // retry gets past this check.
            rvCheckedMedia.postDelayed({ handleImageItem(item) }, 200L)
            return 0
        }
        var replaced = mediaObject
        // Paths containing "cache_media_" count as already processed. Others go through
        // findOrImport, which reuses a strip entry or downscales synchronously on this thread.
        if (TextUtils.isEmpty(item.path) || !item.path.contains("cache_media_")) {
            replaced = findOrImport(mediaObject)
        }
        item.path = replaced.mediaPath
        item.path = replaced.mediaPath
        pendingItem = item

        // Closes the progress dialog that a polling retry may have opened.
        DialogToastUtils.dismissProgress()
        if (ClickUtils.isFastClick()) {
            return 0
        }
        // Trim is request 9991 and crop is 992; both results come back through addFromCamera.
        if (replaced.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
            TrimMediaActivity.startForResult(this, replaced, 9991)
        } else {
            val scene = Scene()
            scene.replaceMediaObject(replaced)
            CropRotateMirrorActivity.launch(this, scene, -1f, false, 992)
        }
        return 0
    }

    // Seconds are summed over the strip. Video and GIF add their own duration, and every other
    // image adds 4. One 10.5 s video plus two still photos gives 18.5 s, and the call becomes
    // updateTimeInfo(1, 2, 18.5f).
    private fun updateTimeInfo() {
        var count = 0
        // A missing adapter or list is reported as zero media, which hides the time text.
        if (checkedAdapter == null || checkedAdapter!!.mediaList == null) {
            updateTimeInfo(0, 0, 0f)
            return
        }
        var totalTime = 0f
        val mediaSize = checkedAdapter!!.mediaList.size
        var videoCount = 0
        var i = 0
        while (i < mediaSize) {
            count++
            if (checkedAdapter!!.mediaList[i].mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                totalTime += checkedAdapter!!.mediaList[i].mediaObject.duration
                videoCount++
            } else {
                totalTime += if(checkedAdapter!!.mediaList[i].mediaObject.gif)
                    checkedAdapter!!.mediaList[i].mediaObject.duration
                else
                    4f
            }
            i++
        }
        updateTimeInfo(videoCount, count - videoCount, totalTime)
    }

    // time is in seconds and is turned into milliseconds for formatting; 18.5 becomes 18500.
    fun updateTimeInfo(videos: Int, photos: Int, time: Float) {
        if (time == 0f) {
            importTime.visibility = View.GONE
            importLine.visibility = View.GONE
        } else {
            importTime.visibility = View.VISIBLE
            importTime.text = TimeFormatter.formatDuration((time * 1000).toLong())
            importLine.visibility = View.VISIBLE
        }
        val all = videos + photos
        // updateImportBar runs after the branch above, and for a non-zero count it sets the time
        // and divider visible again.
        updateImportBar(all)
        importInfoText.text =getString(R.string.index_txt_selected, all.toString())
    }

    // Lookup order is selectedObjects by the hash of image.dataPath, then by the hash of
    // item.path. A hit returns that edited object unchanged, and only a miss builds a new one.
    private fun buildMediaObject(item: ImageItem): MediaObject? {
        var existing: MediaObject? = null
        try {
            existing = selectedObjects[item.image.dataPath.hashCode()]
            if (existing == null) {
                if (!TextUtils.isEmpty(item.path)) {
                    existing = selectedObjects[item.path.hashCode()]
                }
                if (existing == null) {
                    // It is treated as an image when it is an Image or its MIME type contains
                    // "image/"; everything else becomes video.
                    val isImage = item.image is Image || (item.image.mimeType != null && item.image.mimeType.contains("image/"))
                    val type = if (isImage) MediaType.MEDIA_IMAGE_TYPE else MediaType.MEDIA_VIDEO_TYPE
                    // Prefers item.path, which may already point at a compressed copy, over the
                    // original data path.
                    val path = if (!TextUtils.isEmpty(item.path)) item.path else item.image.dataPath
                    val mediaObject = MediaObject(path, type)
                    existing = mediaObject
                    val image = item.image
                    // Both info types get a VideoOb tag that carries their needPay flag; other
                    // image types get no tag.
                    if (image is IImageInfo) {
                        val tag = VideoOb(mediaObject)
                        tag.setNeedPay(image.isNeedPay)
                        mediaObject.tag = tag
                    } else if (image is IVideoInfo) {
                        val tag = VideoOb(mediaObject)
                        tag.setNeedPay(image.isNeedPay)
                        mediaObject.tag = tag
                    }
                    // Still images get a fixed 4-second length and trim range, matching the 4
                    // seconds counted in updateTimeInfo.
                    if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                        if (!mediaObject.gif) {
                            mediaObject.intrinsicDuration = 4f
                            mediaObject.setTrim(0f, 4f)
                        }
                    }
                    // The item's angle and path are synced to the new object; updateSelectedObject
                    // later compares against this angle.
                    item.angle = mediaObject.showAngle
                    item.path = mediaObject.mediaPath
                }
            }
        } catch (e: Exception) {
            // On an exception, whatever existing holds is returned. That is null if it failed
            // before construction, or the partly set-up object if it failed after.
            e.printStackTrace()
        }
        return existing
    }

    /** 按剪辑结果更新已选记录：与原素材一致时移除，否则记录。 */
    fun updateSelectedObject(mediaObject: MediaObject): ImageItem? {
        // A null item skips the record update, but refreshPendingItem still runs.
        val item = findImageItem(mediaObject)
        if (item != null) {
            if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                // For video results, item.image must be an IVideo or the cast throws.
                val video = item.image as IVideo
                // Trim length in seconds is scaled to milliseconds and rounded before comparing. A
                // trim from 0 to 12.3456 gives 12346, and with the same angle and duration 12346
                // the entry is dropped as unedited.
                if (((mediaObject.trimEndValue - mediaObject.trimStartValue) * 1000).roundToLong() == video.duration && mediaObject.showAngle == item.angle) {
                    selectedObjects.remove(item.imageItemKey)
                } else {
                    selectedObjects[item.imageItemKey] = mediaObject
                }
            } else if (mediaObject.showAngle != item.angle) {
                selectedObjects[item.imageItemKey] = mediaObject
            } else {
                selectedObjects.remove(item.imageItemKey)
            }
        }
        refreshPendingItem(mediaObject)
        return item
    }

    fun findImageItem(mediaObject: MediaObject): ImageItem? {
        // Matches pendingItem first by its key, then by its current path, each against the hash of
        // the result path.
        if (pendingItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            if (pendingItem!!.imageItemKey == (mediaObject.mediaPath?.hashCode() ?: 0)) {
                return pendingItem
            } else if (!TextUtils.isEmpty(pendingItem!!.path) && (pendingItem!!.path?.hashCode() ?: 0) == (mediaObject.mediaPath?.hashCode() ?: 0)) {
                return pendingItem
            }
        }
        if (pendingItem != null) {
            // Once pendingItem is set, mediaPath must be non-null. A path containing "temp" is
            // taken to belong to pendingItem, which adopts that path.
            if (mediaObject.mediaPath!!.contains("temp")) {
                pendingItem!!.path = mediaObject.mediaPath
                return pendingItem
            }
        }
        // Falls back to the grid adapter's own lookup by path.
        return materialAdapter?.findImageItem(mediaObject.mediaPath)
    }

    fun refreshPendingItem(mediaObject: MediaObject) {
        val item = pendingItem
        // The grid is redrawn only when the result path hashes to the pending item's key, so its
        // highlight can change.
        if (item != null && item.imageItemKey == (mediaObject.mediaPath?.hashCode() ?: 0)) {
            materialAdapter?.notifyDataSetChanged()
        }
    }

    private fun openCrop(mediaObject: MediaObject) {
        val scene = Scene()
        scene.replaceMediaObject(mediaObject)
        // Crop results for strip entries return as request 990.
        CropRotateMirrorActivity.launch(this@MaterialManageActivity, scene, -1f, false, 990)
    }

    override fun onDateClicked(item: ImageDateItem?) {
        // Requires checkedAdapter to exist, because the result is asserted with !!.
        val hasSelected = checkedAdapter?.mediaList?.isNotEmpty()
        // Checked items are passed on as a JSON array of their original data paths. An empty
        // string means nothing is checked.
        val json = if (hasSelected!!) {
            val paths = ArrayList<String>()
            checkedAdapter?.mediaList?.forEach {
                it.imageItem?.image?.dataPath?.let { path -> paths.add(path) }
            }
            Gson().toJson(paths)
        } else {
            ""
        }
        // item must be non-null; the result returns as request 996.
        MaterialFileActivity.start(this, item?.fileId!!, item.date, json, 996)
    }

    override fun showSelectedFiles(
        selectPathList: List<String>, fileList: ArrayList<ImageDateItem>,
        materialList: ArrayList<MyMaterialInfo>
    ) {
        // The image list is queried on the calling thread, and the scan of it runs on the heavy
        // pool.
        val listParam = ImageManager.createImageListDefault(true, true)
        val list: IImageList? = ImageManager.makeImageList(contentResolver, listParam)
        val selectDateList = ArrayList<ImageDateItem>()
        val imageList = ArrayList<ImageItem>()
        if (list != null) {
            ThreadPoolUtils.executeHeavy {
                // An empty library closes the list and hides loading without updating either
                // adapter.
                if (list.isEmpty()) {
                    list.close()
                    hideLoading()
                    return@executeHeavy
                }
                // Each material record yields one type-2 entry per image whose path matches it. If
                // none matches, it yields a single entry flagged isDel, so no record is dropped.
                if (!materialList.isEmpty()) {
                    for (myMaterialInfo in materialList) {
                        UiLogger.logDebug(
                            startTime,
                            "getMaterialToImageDate:path:" + myMaterialInfo.getPath()
                        )
                        var isFind = false
                        for (i in 0 until list.count) {
                            var image: IImage? = null
                            try {
                                image = list.getImage(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (image != null && !TextUtils.isEmpty(image.getDataPath())) {
                                // Skips images with id ≤ 0, missing files, ".wmv" files, and
                                // videos whose two durations are both under 100. The second pass
                                // uses the same filters.
                                if (image.getId() <= 0) continue
                                val mediaFile = File(
                                    image.getDataPath()
                                )
                                if (mediaFile.exists()) {
                                    if (mediaFile.name
                                        .endsWith(".wmv")
                                    ) {
                                        continue
                                    }
                                    val imageItem = ImageItem(image)
                                    imageItem.updateTime = mediaFile.lastModified()
                                    if (image is IVideo) {
                                        if (image.getDuration() < 100 && imageItem.duration < 100) {
                                            continue
                                        }
                                    }
                                    if (myMaterialInfo.getPath() == image.getDataPath()) {
                                        isFind = true
                                        val itemDate = ImageDateItem()
                                        itemDate.imageItem = imageItem
                                        itemDate.type = 2
                                        itemDate.fileId = myMaterialInfo.getFileGroupId()
                                        itemDate.itemId = myMaterialInfo.getIndex()
                                        selectDateList.add(itemDate)
                                    }
                                }
                            }
                        }
                        if (!isFind) {
                            val itemDate = ImageDateItem()
                            itemDate.type = 2
                            itemDate.fileId = myMaterialInfo.getFileGroupId()
                            itemDate.itemId = myMaterialInfo.getIndex()
                            itemDate.isDel = true
                            selectDateList.add(itemDate)
                        }
                    }
                }
                // Finds the ImageItem for each path to be pre-checked, scanning the whole list
                // once per path.
                if (selectPathList.isNotEmpty()) {
                    for (path in selectPathList) {
                        for (i in 0 until list.count) {
                            var image: IImage? = null
                            try {
                                image = list.getImage(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (image != null && !TextUtils.isEmpty(image.getDataPath())) {
                                if (image.getId() <= 0) continue
                                val mediaFile = File(
                                    image.getDataPath()
                                )
                                if (mediaFile.exists()) {
                                    if (mediaFile.name
                                            .endsWith(".wmv")
                                    ) {
                                        continue
                                    }
                                    val imageItem = ImageItem(image)
                                    imageItem.updateTime = mediaFile.lastModified()
                                    if (image is IVideo) {
                                        if (image.getDuration() < 100 && imageItem.duration < 100) {
                                            continue
                                        }
                                    }
                                    if (path == image.getDataPath()) {
                                        imageList.add(imageItem)
                                    }
                                }
                            }
                        }
                    }
                }

                // The list is closed before switching threads; the lists built above are only read
                // after this point.
                list.close()
                // Adapter updates run on the UI thread through the bolts UI executor.
                Task.call(Callable<Void?> {
                    hideLoading()
                    val allList = getPresenter().attachMaterialsToItems(fileList, selectDateList)
                    materialAdapter?.setData(allList)
                    // Clears both the strip and the grid's selection before re-adding, so a reload
                    // replaces the selection instead of merging into it.
                    checkedAdapter?.data?.clear()
                    materialAdapter?.clearSelected()
                    if (!imageList.isEmpty()) {
                        var i = 0
                        val size = imageList.size
                        // Entries are re-added in selectPathList order, which becomes the strip
                        // order.
                        while (i < size) {
                            val imageData2 =
                                buildMediaObject(imageList[i])
                            imageData2?.let { addAndRefresh(imageList[i], it) }
                            i++
                        }
                    } else {
                        checkedAdapter?.notifyDataSetChanged()
                        updateBottomBar()
                    }
                    // The delay gives the grid time to lay out. If the first photo cell is still
                    // not found, showClickTip returns without marking the tip as shown, so it can
                    // appear on a later load.
                    viewRecycler.postDelayed({ showClickTip() }, 500)
                    null
                }, Task.UI_THREAD_EXECUTOR)
            }
        } else {
            hideLoading()
        }
    }

    private fun onImport() {
        // With an invalid app key and no network, only a toast is shown. Otherwise the ad is
        // closed and the check is retried once after 500 ms, and the method stops silently if the
        // key is still invalid.
        if (SdkEntry.appKeyIsInvalid(this)) {
            if (!DeviceUtil.isNetworkConnected(this)) {
                showToastRes(R.string.index_txt_tips18)
                return
            }
            DialogToastUtils.showProgressWithMessage(this, "")
            AdManager.closeAd(this)
            importBtn.postDelayed(Runnable {
                DialogToastUtils.dismissProgress()
                if (SdkEntry.appKeyIsInvalid(this)) {
                    return@Runnable
                }
                onImport()
            }, 500)
            return
        }
        val noneSelected = checkedAdapter?.mediaList?.isEmpty()
        // Requires checkedAdapter; an empty strip shows a dialog instead of importing.
        if (noneSelected!!) {
            DialogToastUtils.showAlertDialogSafe(
                this,
                getString(R.string.media_select) ,
                getString(R.string.album_no_all),

                getString(R.string.album_dialog_ok),
                UnsupportedDialogListener, null, null
            ).show()
            return
        }
        val selectList = checkedAdapter?.mediaList!!
        val selectCount = selectList.size
        if (selectCount == 0) {
            DialogToastUtils.showAlertDialogSafe(
                this,
                getString(R.string.media_select) ,
                getString(R.string.unsupport_video_o_photo),
                getString(R.string.album_dialog_ok),
                NoMediaDialogListener, null, null
            ).show()
            return
        }
        // Disabled so a second tap cannot start another import.
        importBtn.isEnabled = false
        val mList = java.util.ArrayList<MediaObject>()
        val tmpList = java.util.ArrayList<Scene>()
        var video = false
        var image = false
        for (i in 0 until selectCount) {
            if (selectList[i].mediaObject.mediaType ==
                MediaType.MEDIA_IMAGE_TYPE) {
                image=true
            }else{
                video=true
            }

            // Each checked object is wrapped in its own Scene, in strip order.
            val scene=Scene()
            scene.replaceMediaObject(selectList[i].mediaObject)
            tmpList.add(scene)
            mList.add(selectList[i].mediaObject)
        }
        if (image) {
            AgentEvent.report("add_photo")
        }
        if (video) {
            AgentEvent.report("add_video")
        }

        val intent = Intent()
        intent.putParcelableArrayListExtra("intent_extra_scene", tmpList)
        intent.setClass(this, EditActivity::class.java)
        intent.putExtra("action_source", 0)
        intent.putExtra("action_source_index", 0)
        // The result is set with the same intent before finish, so a caller that started this
        // screen for a result also gets the scenes.
        setResult(Activity.RESULT_OK, intent)
        startActivityForResult(intent, 10)
        finish()
    }

    /** 已选列表中已有同路径素材则复用，否则压缩图片后使用。 */
    private fun findOrImport(mediaObject: MediaObject): MediaObject {
        val mediaList = checkedAdapter?.mediaList
        if (mediaList != null) {
            for (it in mediaList) {
                if (it.imageItem?.image?.getDataPath() == mediaObject.mediaPath) {
                    return it.mediaObject
                }
            }
        }
        // pendingPath is set and cleared around a blocking downscale on the calling thread.
        pendingPath = mediaObject.mediaPath
        val downloadMedia: MediaObject = EditorUtils.downscaleImage(mediaObject, this@MaterialManageActivity)
        pendingPath = null
        return downloadMedia
    }

    override fun isHighlighted(imageItemKey: Int): Boolean {
        // An item is highlighted only when an edited result is recorded under its key.
        return selectedObjects[imageItemKey] != null
    }

    override fun getSelectNumber(imageItemKey: Int): Int {
        // Returns the 1-based position of the first strip entry with this key; the third entry
        // gives 3. An item that is not in the strip gives 0.
        checkedAdapter?.let {
            val list = it.mediaList
            if (list != null) {
                var no = 0
                for (pair in list) {
                    no++
                    val imageItem = pair.imageItem
                    if (imageItem != null && imageItem.imageItemKey == imageItemKey) {
                        return no
                    }
                }
            }
        }
        return 0
    }

    override fun onItemSelected(item: ImageItem, selected: Boolean) {
        val mediaObject = buildMediaObject(item) ?: return
        // Unticking removes the built object from the strip; ticking goes through addImageItem,
        // which may compress first.
        if (!selected) {
            checkedAdapter?.removeItem(mediaObject)
            updateBottomBar()
            return
        }
        addImageItem(item, mediaObject)
    }

    override fun onItemRemoved(position: Long) {
        getPresenter().deleteMaterial(position)
    }

    override fun onClipClicked(position: Int, item: ImageItem) {
        toggleSelect(position, item)
    }

    // A null result is ignored. The edit is recorded first, then the entry at checkIndex is
    // replaced when the strip already has the result's path hash; a new path is appended instead.
    fun replaceSelected(checkIndex: Int, mediaObject: MediaObject?) {
        if (mediaObject == null) {
            return
        }
        val item = updateSelectedObject(mediaObject)
        if (checkedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)!!) {
            checkedAdapter?.replaceItem(checkIndex, ImageMediaPair(item, mediaObject))
        } else {
            addToChecked(item, mediaObject)
        }
    }


    // Like replaceSelected, but it replaces every strip entry with a matching path rather than one
    // index; used for requests 9991 and 992.
    fun addFromCamera(mediaObject: MediaObject?) {
        if (mediaObject == null) {
            return
        }
        val realItem = updateSelectedObject(mediaObject)
        UiLogger.logLink("mediaObject.mediaPath ${mediaObject.mediaPath}")
        if (checkedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)!!) {
            checkedAdapter?.replaceAllMatching(
                ImageMediaPair(
                    realItem,
                    mediaObject
                )
            )
        } else {
            addToChecked(realItem, mediaObject)
        }
    }

    private fun addAndRefresh(item: ImageItem, mediaObject: MediaObject) {
        addToChecked(item, mediaObject)
        updateBottomBar()
    }

    /** 预览区追加、记录已选结果并滚动到末尾。 */
    fun addToChecked(item: ImageItem?, mediaObject: MediaObject?) {
        // With a null mediaObject nothing is added, but the scroll and bar refresh still run.
        mediaObject?.let { checkedAdapter?.addItem(ImageMediaPair(item, it)) }
        materialAdapter?.let {
            if (mediaObject != null && !TextUtils.isEmpty(mediaObject.mediaPath))
                it.putSelected(item, mediaObject) //记录已选结果
        }
        // Posted so the scroll runs after the adapter has taken the new entry.
        rvCheckedMedia.post {
            checkedAdapter?.let {
                rvCheckedMedia.smoothScrollToPosition(it.itemCount)
            }
        }
        updateBottomBar()
    }

    /** 图片（非缓存路径）先在后台压缩再加入预览，其余直接加入。 */
    fun addImageItem(item: ImageItem, mediaObject: MediaObject) {
        if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (!TextUtils.isEmpty(item.path) && item.path.contains("cache_media_")) {
                addAndRefresh(item, mediaObject)
            } else {
                MediaLoadTask(item, mediaObject).execute()
            }
        } else {
            addAndRefresh(item, mediaObject)
        }
    }

    // Compresses one image off the UI thread. onPreExecute and onPostExecute run on the UI thread
    // and doInBackground on a worker thread, so pendingPath is set and cleared on the UI thread
    // around the compression.
    private inner class MediaLoadTask(private var imageItem: ImageItem, private var mediaObject: MediaObject) : AsyncTask<MediaObject, Int, Any>() {
        private var reused = false

        override fun onPreExecute() {
            super.onPreExecute()
            // If the strip already holds an entry with the same original path, its object is
            // reused and compression is skipped.
            checkedAdapter?.mediaList?.firstOrNull { it.imageItem?.image?.getDataPath() == mediaObject.mediaPath }?.let {
                mediaObject = it.mediaObject
                reused = true
            }
            // Setting pendingPath makes handleImageItem poll for this path until onPostExecute
            // clears it.
            if (!reused) pendingPath = mediaObject.mediaPath
        }

        override fun doInBackground(vararg objects: MediaObject?): Any {
            if (!reused) mediaObject = EditorUtils.downscaleImage(mediaObject, this@MaterialManageActivity)
            return mediaObject
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            if (!reused) pendingPath = null
            // The item now points at the compressed copy, so later taps skip compression through
            // the "cache_media_" check.
            imageItem.path = mediaObject.mediaPath
            addAndRefresh(imageItem, mediaObject)
        }
    }

    fun updateBottomBar() {
        // Requires both the adapter and its list; an empty strip shows the hint and the add
        // button, and hides the bottom bar.
        val noneSelected = checkedAdapter!!.mediaList!!.isEmpty()
        if (noneSelected) {
            tvMediaHint.visibility = View.VISIBLE
            importBtn.isEnabled = false
            rl_bottom.visibility = View.GONE
            llAdd.visibility = View.VISIBLE
        } else {
            importBtn.isEnabled = !checkedAdapter!!.mediaList!!.isEmpty()
            rl_bottom.visibility = View.VISIBLE
            llAdd.visibility = View.GONE
        }
        // updateTimeInfo recounts the strip and then updates the import bar and the count text.
        updateTimeInfo()
    }

    fun updateImportBar(no: Int) {
        UiLogger.logDebug(startTime, "refreshImportTextColor:imageCount:$no")
        // A count above zero shows the import info and slides the strip panel up if it is hidden;
        // the background swaps 150 ms later.
        if (no > 0) {
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white))
            importInfoText.visibility = View.VISIBLE
            importTime.visibility = View.VISIBLE
            importLine.visibility = View.VISIBLE
            UiLogger.logDebug(startTime, "refreshImportTextColor1:" + flSelectList.visibility)
            if (flSelectList.visibility == View.GONE) {
                flSelectList.visibility = View.VISIBLE
                flSelectList.postDelayed({ rl_bottom.setBackgroundResource(R.color.color_media_bottom_bg) }, 150)
                ViewAnimations.slideUp(flSelectList, 300)
            }
            tvMediaHint.visibility = View.GONE
        } else {
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white30))
            importInfoText.visibility = View.GONE
            importTime.visibility = View.GONE
            importLine.visibility = View.GONE
            // At zero the panel slides down and is set to GONE only when the animation ends, so it
            // stays visible while sliding.
            if (flSelectList.visibility == View.VISIBLE) {
                flSelectList.postDelayed({ rl_bottom.setBackgroundResource(R.drawable.shape_212226_top_radius20) }, 150)
                ViewAnimations.slideDown(flSelectList, 300, object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        flSelectList.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            tvMediaHint.visibility = View.VISIBLE
        }
    }

    fun showTip() {
        // Shown once. The flag is cleared as soon as the tip is scheduled, so a touch that removes
        // it before it appears still uses it up.
        if (!ConfigMng.getInstance().getBoolean("key_is_show_material_tip", true)) {
            return
        }
        mPopTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_material_tips, null)
        val view = window.decorView as FrameLayout
        // Delayed so llAdd has been laid out and its top is known. The tip's height is llAdd.top
        // minus 8 dp, with a 16 dp top margin.
        view.postDelayed(Runnable {
            // Skips adding when the activity is gone, or when a touch has already nulled the tip.
            if (isDestroyed || mPopTips == null) {
                return@Runnable
            }
            if (view.indexOfChild(mPopTips) == -1) {
                val height = llAdd.top - DisplayUtil.dpToPx(8f)
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
                )
                layoutParams.topMargin = DisplayUtil.dpToPx(16f)
                view.addView(mPopTips, layoutParams)
            }
        }, 500)
        ConfigMng.getInstance().putBoolean("key_is_show_material_tip", false)
        ConfigMng.getInstance().apply()
    }

    private fun showClickTip() {
        if (!ConfigMng.getInstance().getBoolean("key_is_show_material_click_tip", true)) {
            return
        }
        // Requires materialAdapter. With no photo in the grid it returns without clearing the
        // flag, so the tip can show on a later load.
        val firstImageIndex = materialAdapter?.findFirstPhotoIndex()!!
        if (firstImageIndex == -1) {
            return
        }
        mClickTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_material_click_tips, null)
        val view = window.decorView as FrameLayout
        if (view.indexOfChild(mClickTips) == -1) {
            mClickTips?.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val item = viewRecycler.layoutManager?.findViewByPosition(firstImageIndex)
                ?: return
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The 30 dp inset goes on the start or end side to match the layout direction.
            if (SlashSpanBuilder.isRtl()) {
                layoutParams.marginEnd = DisplayUtil.dpToPx(30f)
            } else {
                layoutParams.marginStart = DisplayUtil.dpToPx(30f)
            }
            // Places the tip 48 dp below the vertical centre of the first photo cell, taken in
            // window coordinates, which match the decor view.
            val location = IntArray(2)
            item.getLocationInWindow(location)
            layoutParams.topMargin = location[1] + item.height / 2 + DisplayUtil.dpToPx(48f)
            view.addView(mClickTips, layoutParams)
        }
        // The flag is cleared only after the tip was actually added.
        ConfigMng.getInstance().putBoolean("key_is_show_material_click_tip", false)
        ConfigMng.getInstance().apply()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; cancelled pages leave the strip and pendingPosition
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            var mediaObject: MediaObject?
            if (requestCode == 9991) {
                val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                if (scene != null) addFromCamera(scene.firstMediaObject())
            } else if (requestCode == 992) {
                val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                if (scene != null) addFromCamera(scene.firstMediaObject())
            } else if (requestCode == 989) {
                // 989 and 990 come from strip taps. The result replaces the entry at
                // pendingPosition, which is then reset.
                if (pendingPosition >= 0) {
                    val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) replaceSelected(pendingPosition, scene.firstMediaObject())
                    pendingPosition = -1
                }
            } else if (requestCode == 990) {
                if (pendingPosition >= 0) {
                    val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) replaceSelected(pendingPosition, scene.firstMediaObject())
                    pendingPosition = -1
                }
            } else if (requestCode == 993) {
                // Rebuilds a VideoOb tag from the returned trim range and extra info before
                // replacing the strip entry at pendingPosition.
                mediaObject = data?.getParcelableExtra("extra_media_objects")
                if (mediaObject != null) {
                    val extVideoInfo = data?.getParcelableExtra<ExtPicInfo>("extra_ext_pic_info")
                    val vo = VideoOb(
                        mediaObject.trimStartValue,
                        mediaObject.trimEndValue,
                        mediaObject.trimStartValue,
                        mediaObject.trimEndValue,
                        mediaObject.trimStartValue,
                        mediaObject.trimEndValue,
                        1,
                        extVideoInfo,
                        1
                    )
                    mediaObject.tag = vo
                    if (pendingPosition >= 0) {
                        replaceSelected(pendingPosition, mediaObject)
                        pendingPosition = -1
                    }
                }
            } else if (requestCode == 994) {
                // After the album returns, the data is reloaded with the current checked paths, so
                // the existing selection is rebuilt after reloading.
                val localMaterialList = ArrayList<String>()
                val hasSelected = checkedAdapter?.mediaList?.isNotEmpty()
                if (hasSelected!!) {
                    checkedAdapter?.mediaList?.forEach {
                        it.imageItem?.let {
                            it.image?.let {
                                it.dataPath?.let {
                                    localMaterialList.add(it)
                                }
                            }
                        }
                    }
                }
                getPresenter().loadSelectedFiles(localMaterialList)
            } else if (requestCode == 996) {
                val hasFinish =
                    data?.getBooleanExtra("result_has_finish", false)
                // A finish flag forwards the data to this screen's caller and closes it. Otherwise
                // the JSON array of paths is parsed and used as the new pre-checked set.
                if (hasFinish == true) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    val selectMaterial = data?.getStringExtra("result_select_material")
                    val localMaterialList = ArrayList<String>()
                    if (!TextUtils.isEmpty(selectMaterial)) {
                        val slist: List<String> = Gson().fromJson<List<String>>(
                            selectMaterial,
                            object : TypeToken<List<String>>() {}.type
                        )
                        if (slist.isNotEmpty()) {
                            localMaterialList.addAll(slist)
                        }
                    }
                    getPresenter().loadSelectedFiles(localMaterialList)
                }
            } else if (requestCode == 10) {
                // A successful edit page result is passed up to this screen's caller.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    // Both dialog handlers close any progress dialog as well as the alert. As nested objects they
    // hold no reference to the activity.
    private object NoMediaDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            DialogToastUtils.dismissProgress()
            dialog.dismiss()
        }
    }

    private object UnsupportedDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            DialogToastUtils.dismissProgress()
            dialog.dismiss()
        }
    }
}
