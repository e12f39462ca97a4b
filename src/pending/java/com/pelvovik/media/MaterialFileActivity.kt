/*
 * Shows the materials stored in one material folder as a three-column grid and lets the user
 * either pick items for editing or, in a second mode, move and delete them. The folder id, name
 * and a JSON list of preselected paths arrive through the launching intent. The presenter loads
 * the folder's records, and a worker thread matches each record against the device gallery to
 * build the grid data, flagging unmatched records as deleted. Picking an item builds a
 * MediaObject, opens a trim or crop editor, and stores the returned result in mediaObjectMap and
 * in the horizontal checked strip, which can be reordered by dragging. Import turns every checked
 * MediaObject into its own Scene and starts the edit screen, while back returns the checked source
 * paths as JSON.
 */
package com.pelvovik.media

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.module.CoreService
import com.base.utils.DensityUtils
import com.base.utils.KeyboardUtils
import com.base.utils.Logger
import com.common.ui.DrawableTintUtil
import com.common.ui.dialog.DialogUtil
import com.common.ui.dialog.adapter.StringListAdapter
import com.common.ui.sdk.ActivityHelper
import com.common.widget.utils.AnimUtils
import com.common.widget.utils.SimpleTextWatcher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvovik.R
import com.pelvovik.activity.EditActivity
import com.pelvovik.activity.ExtPhotoActivity
import com.pelvovik.api.SdkEntry
import com.pelvovik.listener.FileSelectCallback
import com.pelvovik.media.adapter.FileSelectListAdapter
import com.pelvovik.media.adapter.MaterialFileAdapter
import com.pelvovik.media.adapter.MediaCheckedAdapter
import com.pelvovik.media.gallery.GalleryImage
import com.pelvovik.media.gallery.GalleryVideo
import com.pelvovik.media.gallery.ImageManager
import com.pelvovik.media.model.FileItem
import com.pelvovik.media.model.MaterialItem
import com.pelvovik.media.presenter.MaterialFilePresenter
import com.pelvovik.media.presenter.impl.MaterialFilePresenterImpl
import com.pelvovik.model.ExtPicInfo
import com.pelvovik.model.IImageInfo
import com.pelvovik.model.IVideoInfo
import com.pelvovik.model.ImageDateItem
import com.pelvovik.model.ImageItem
import com.pelvovik.model.VideoOb
import com.pelvovik.utils.DialogUtils
import com.pelvovik.utils.FastClickUtils
import com.pelvovik.utils.TimeFormatUtils
import com.pelvovik.utils.TimeUtils
import com.alvaza.VirtualVideo
import com.alvaza.base.cache.GalleryImageFetcher
import com.alvaza.base.cache.ImageCache
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.alvaza.models.Scene
import h.h_2
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import app.common.base.util.ToastUtil
import app.editor.material.gallery.GalleryImageSet
import kotlin.jvm.internal.Ref

/**
 * Implements the presenter's view callbacks, the grid adapter's callback and the folder picker
 * callback, so the presenter, MaterialFileAdapter and the FileSelectFragment all report back into
 * this one activity.
 */
class MaterialFileActivity : BaseActivity<MaterialFilePresenter>(), MaterialFilePresenter.MaterialFileView,
    MaterialFileAdapter.Callback, FileSelectCallback {

    companion object {
        /**
         * Starts this screen for a result; context must be an Activity, otherwise the cast throws.
         * selList is the JSON string array that readIntentExtras parses back into selectList, and
         * it uses the same format onBackPressed returns.
         */
        fun start(context: Context, fileId: Long, fileName: String, selList: String?, requestCode: Int) {
            val intent = Intent(context, MaterialFileActivity::class.java)
            intent.putExtra("intent_fileid", fileId)
            intent.putExtra("intent_filename", fileName)
            intent.putExtra("intent_select_list", selList)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Drag-only reordering for the checked strip: a long press starts a drag, no swipe directions
     * are enabled, and each move swaps the two entries in the checked adapter's own data list.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        // Drag directions follow the layout manager: all four for a grid, left and right for a
        // horizontal linear list (the strip is set up that way in initViews), up and down for a
        // vertical one, and none otherwise. The grid test must come first because
        // GridLayoutManager is a subclass of LinearLayoutManager. Swipe flags are always 0.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlags: Int
            if (recyclerView.layoutManager is GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else if (recyclerView.layoutManager is LinearLayoutManager) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                dragFlags = if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                } else {
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
            } else {
                dragFlags = 0
            }
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            try {
                // Both positions are read before the swap, so the same pair drives the list swap
                // and the move notification. An exception from the swap, such as a -1 position, is
                // swallowed, and the move is still reported as handled.
                val dragPos = viewHolder.adapterPosition
                val targetPos = target.adapterPosition
                Collections.swap(checkedAdapter?.getDataList(), dragPos, targetPos)
                checkedAdapter?.run {
                    notifyItemMoved(dragPos, targetPos)
                }
            } catch (e: Exception) {

            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        // Vibrates for 70 ms whenever a drag or other non-idle action starts; the return to idle
        // that ends a drag does not vibrate.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(70)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        // After the drop, the strip rebind is posted so it runs after clearView returns rather
        // than inside RecyclerView's drag cleanup. The grid is rebound at once so the values it
        // reads through getCheckedIndex reflect the new order.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            recyclerView.post {
                checkedAdapter?.run {
                    notifyDataSetChanged()
                }
            }
            materialAdapter?.run {
                notifyDataSetChanged()
            }
        }
    })
    /**
     * Folder whose materials are shown. It is read from the intent, passed to the presenter, and
     * left out of the move-target list in onFileListLoaded.
     */
    private var fileId: Long = 0
    /**
     * Title shown in tvFileTitle; the rename dialog overwrites it and pre-fills its field with it.
     */
    private var fileName = ""
    private var fileSelectFragment: FileSelectFragment? = null
    // 1：浏览选择素材，2：移动/删除素材
    private var mode = 1
    private var materialAdapter: MaterialFileAdapter? = null
    /**
     * Holds the chosen MaterialItem entries in display order; its contents drive the bottom bar,
     * the import and the JSON returned on back.
     */
    private var checkedAdapter: MediaCheckedAdapter? = null
    private var imageFetcher: GalleryImageFetcher? = null
    /**
     * Grid item last sent to an editor; findExistingItem tries it first when matching an editor
     * result.
     */
    private var currentItem: ImageItem? = null
    /**
     * Edited MediaObjects keyed by imageItemKey, which this code compares with path hash codes. An
     * entry exists only while updateMediaItem sees a real change, and isEdited reports its
     * presence.
     */
    private val mediaObjectMap = HashMap<Int, MediaObject>()
    /**
     * Path that resolveMediaObject is converting. It is non-null only during the
     * TimeUtils.convertMedia call, so openMediaEditor can wait and retry instead of opening the
     * same path while it converts.
     */
    private var pendingMediaPath: String? = null
    /**
     * Strip position whose editor result is awaited for request codes 989, 990 and 993; -1 means
     * none, and those results are then ignored.
     */
    private var pendingIndex = -1
    private var fileSelectAdapter: FileSelectListAdapter? = null
    /**
     * Pending bulk action: 1 after a move, 2 after a delete, 0 otherwise. The next
     * onFileListLoaded consumes a nonzero value and clears all selections.
     */
    private var operateType: Int = 0
    private var renameDialog: Dialog? = null
    private var createDialog: Dialog? = null
    private var menuDialog: Dialog? = null
    /**
     * Preselected source paths from the intent; scanImagesAndRefresh applies them once.
     */
    private val selectList = ArrayList<String>()

    fun getMaterialAdapter() = materialAdapter

    /**
     * Runs after a move or delete reload. It drops the selected items from the grid, resets the
     * selection and the move/delete tint, empties the folder picker choice, and shows the empty
     * view if no item is left.
     */
    private fun clearAllSelections() {
        materialAdapter?.removeSelectedItems()
        materialAdapter?.clearSelected()
        onSelectChanged()
        clearFileSelection()
        updateEmptyState()
    }

    override fun createPresenter() =
        MaterialFilePresenterImpl(this)

    /**
     * Matches each stored material record against the whole gallery on a worker thread. A record
     * whose path equals a gallery entry's dataPath becomes a type 2 ImageDateItem holding that
     * entry, and a record with no match becomes a type 2 item marked isDel. The gallery query
     * itself runs on the calling thread, and the work grows as records times gallery size, because
     * every record rescans the full set.
     */
    override fun onMaterialListLoaded(materialList: ArrayList<MyMaterialInfo>) {
        val imageSet = ImageManager.queryImages(
            contentResolver,
            ImageManager.createImageListDefault(true, true)
        )
        // Filled on the worker thread and read only inside the callback passed to h_2.b.
        val imageList = ArrayList<ImageDateItem>()
        imageSet?.let { set ->
            ThreadPoolUtils.executeEx {
                set.run {
                    if (!isEmpty) {
                        if (materialList.isNotEmpty()) {
                            materialList.forEach { item ->
                                Logger.log(logTag, "getMaterialToImageDate:path:${item.path}")
                                var hasPath = false
                                for (i in 0 until count) {
                                    var galleryImage: GalleryImage? = null
                                    try {
                                        galleryImage = getImageAt(i)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // An entry is skipped when it can't be read, has no path, has
                                    // a non-positive id, is missing on disk, ends in .wmv, or is a
                                    // video under 100 in both the gallery and item durations. A
                                    // record whose only entry is skipped therefore ends up flagged
                                    // isDel.
                                    galleryImage ?: continue
                                    if (TextUtils.isEmpty(galleryImage.dataPath)) {
                                        continue
                                    }
                                    if (galleryImage.id <= 0) {
                                        continue
                                    }
                                    val file = File(galleryImage.dataPath)
                                    if (!file.exists()) {
                                        continue
                                    }
                                    if (file.name.endsWith(".wmv")) {
                                        continue
                                    }
                                    val imageItem = ImageItem(galleryImage)
                                    // updateTime comes from the file's modification time, not from
                                    // the gallery record.
                                    imageItem.updateTime = file.lastModified()
                                    if (galleryImage is GalleryVideo) {
                                        if (galleryImage.duration < 100 && imageItem.duration < 100) {
                                            continue
                                        }
                                    }
                                    // Matching continues over the rest of the set after a hit, so
                                    // every gallery entry with this path adds its own item.
                                    if (item.path == galleryImage.dataPath) {
                                        val imageDateItem = ImageDateItem()
                                        imageDateItem.imageItem = imageItem
                                        imageDateItem.type = 2
                                        imageDateItem.fileId = item.fileGroupId
                                        imageDateItem.itemId = item.index
                                        imageList.add(imageDateItem)
                                        hasPath = true
                                    }
                                }
                                if (!hasPath) {
                                    val imageDateItem = ImageDateItem()
                                    imageDateItem.type = 2
                                    imageDateItem.fileId = item.fileGroupId
                                    imageDateItem.itemId = item.index
                                    imageDateItem.isDel = true
                                    imageList.add(imageDateItem)
                                }
                            }
                        }
                        // The set is closed before results are handed over. With an empty gallery
                        // no data is set, so the grid keeps what it had and only the loading state
                        // is cleared.
                        close()
                        // The grid is filled first, then the empty state is derived from its
                        // count, and only then does scanImagesAndRefresh apply the preselected
                        // paths, so the items it checks already exist in the grid.
                        h_2.b({
                            hideLoading()
                            materialAdapter?.setData(imageList)

                            updateEmptyState()
                            scanImagesAndRefresh()
                            null
                        }, h_2.j)
                    } else {
                        close()
                        hideLoading()
                    }
                }
            }
        }
    }

    // 只在首次加载时把传入的已选路径加入已选列表
    private var canReload = true
    /**
     * Turns the intent's preselected paths into checked entries. On the first scan of a non-empty
     * gallery, each path in selectList is matched to gallery entries with the same filters as the
     * grid load, and each match gets a MediaObject and joins the strip. canReload is cleared on
     * the worker thread, so later calls add nothing.
     */
    private fun scanImagesAndRefresh() {
        val set = ImageManager.queryImages(
            contentResolver,
            ImageManager.createImageListDefault(true, true)
        )
        val itemSelList = ArrayList<ImageItem>()
        set?.let {
            ThreadPoolUtils.executeEx {
                if (!it.isEmpty) {
                    if (canReload) {
                        canReload = false

                        if (selectList.isNotEmpty()) {
                            selectList.forEach { pp ->
                                for (ii in 0 until it.count) {
                                    var galleryImage: GalleryImage? = null
                                    try {
                                        galleryImage = it.getImageAt(ii)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    galleryImage ?: continue
                                    if (TextUtils.isEmpty(galleryImage.dataPath)) {
                                        continue
                                    }
                                    if (galleryImage.id <= 0) {
                                        continue
                                    }
                                    val file = File(galleryImage.dataPath)
                                    if (!file.exists()) {
                                        continue
                                    }
                                    if (file.name.endsWith(".wmv")) {
                                        continue
                                    }
                                    val imageItem = ImageItem(galleryImage)
                                    imageItem.updateTime = file.lastModified()
                                    if (galleryImage is GalleryVideo) {
                                        if (galleryImage.duration < 100 && imageItem.duration < 100) {
                                            continue
                                        }
                                    }
                                    if (pp == galleryImage.dataPath) {
                                        itemSelList.add(imageItem)
                                    }
                                }
                            }
                        }
                    }
                    it.close()

                    // Items are added in selectList order, and a path with several matching
                    // entries is added once per match; an item for which createMediaObject returns
                    // null is skipped.
                    h_2.b({
                        itemSelList.forEach { fileItem ->
                            val mediaObject = createMediaObject(fileItem)

                            mediaObject?.let { obj ->
                                addItemAndRefresh(fileItem, obj)
                            }
                        }
                        null
                    }, h_2.j)
                }
            }
        }
    }

    /**
     * Works out which grid item an editor result belongs to. It tries, in order: currentItem whose
     * imageItemKey equals the hash of the result path, currentItem whose own path has the same
     * hash, and currentItem when the result path contains "temp", in which case the item's path is
     * rewritten to the result path. Last, it looks the path up in the grid adapter.
     */
    fun findExistingItem(mediaObject: MediaObject): ImageItem? {
        currentItem?.run {
            if (!TextUtils.isEmpty(mediaObject.mediaPath)) {
                if (this.imageItemKey == mediaObject.mediaPath.hashCode()) {
                    return this
                }
            }
        }

        currentItem?.run {
            if (!TextUtils.isEmpty(mediaObject.mediaPath)) {
                if (!TextUtils.isEmpty(this.path) && (this.path?.hashCode() ?: 0) == mediaObject.mediaPath.hashCode()) {
                    return this
                }
            }
        }

        currentItem?.let {
            if (mediaObject.mediaPath.contains("temp")) {
                it.path = mediaObject.mediaPath
                return it
            }
        }

        return materialAdapter?.findItemByPath(mediaObject.mediaPath)
    }

    /**
     * Records whether an edit really changed the item. For a video the trimmed length in ms is
     * (trimEnd − trimStart) × 1000, so a trim from 2.5 to 7.5 gives 5000. If that equals the
     * original duration and the angle is unchanged, the map entry is removed; otherwise the edited
     * object is stored. For an image only a changed angle keeps an entry. When no item is found
     * the map is untouched and null is returned.
     */
    fun updateMediaItem(mediaObject: MediaObject): ImageItem? {
        val existingItem = findExistingItem(mediaObject)

        existingItem?.let { item ->
            when {
                mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE -> {
                    val originalDuration = (item.image as GalleryVideo).duration
                    val updatedDuration = ((mediaObject.trimEnd - mediaObject.trimStart) * 1000).toLong()

                    if (updatedDuration == originalDuration && mediaObject.showAngle == item.angle)
                        mediaObjectMap.remove(item.imageItemKey)
                    else
                        mediaObjectMap[item.imageItemKey] = mediaObject
                }
                mediaObject.showAngle != item.angle -> {
                    mediaObjectMap[item.imageItemKey] = mediaObject
                }
                else -> {
                    mediaObjectMap.remove(item.imageItemKey)
                }
            }
        }

        // Runs even when no item was found; it rebinds the grid only when currentItem matches the
        // result path.
        refreshItemIfChecked(mediaObject)

        return existingItem
    }

    /**
     * An image whose path already contains "cache_media_" is added at once. Any other image is
     * first converted by MediaResolveTask on a background AsyncTask, and a video is added directly
     * without conversion.
     */
    fun handleItemChecked(item: ImageItem, mediaObject: MediaObject) {
        if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (!TextUtils.isEmpty(item.path) && item.path.contains("cache_media_")) {
                addItemAndRefresh(item, mediaObject)
            } else {
                MediaResolveTask(item, mediaObject).execute()
            }
        } else {
            addItemAndRefresh(item, mediaObject)
        }
    }

    private fun addItemAndRefresh(imageItem: ImageItem, mediaObject: MediaObject?) {
        addToChecked(imageItem, mediaObject)
        updateBottomBar()
    }

    /**
     * Handles results from editors opened from the strip. If the strip already holds an entry with
     * the same path hash, the entry at index is replaced; otherwise a new one is appended.
     * checkedAdapter must already exist, which initViews ensures.
     */
    fun replaceOrAddMedia(index: Int, mediaObject: MediaObject?) {
        if (mediaObject == null) return

        val updatedItem = updateMediaItem(mediaObject)

        if (checkedAdapter?.containsPathHash(mediaObject.mediaPath.hashCode())!!) {
            checkedAdapter?.replaceItem(index, MaterialItem(updatedItem, mediaObject))
        } else {
            addToChecked(updatedItem, mediaObject)
        }
    }

    /**
     * Returns an edited object from mediaObjectMap when one is stored under the hash of the source
     * dataPath or of the item's current path. Otherwise it builds a fresh MediaObject from
     * item.path, or from the source dataPath when that is empty. If the constructor throws
     * InvalidArgumentException the result is null, and callers then skip the item.
     */
    private fun createMediaObject(item: ImageItem): MediaObject? {
        var mediaObject: MediaObject? = null

        try {
            mediaObject = mediaObjectMap[item.image.dataPath.hashCode()]

            if (mediaObject == null) {
                if (!TextUtils.isEmpty(item.path)) {
                    mediaObject = mediaObjectMap[item.path.hashCode()]
                }

                if (mediaObject == null) {
                    mediaObject = if (!TextUtils.isEmpty(item.path)) {
                        MediaObject(this, item.path)
                    } else {
                        MediaObject(this, item.image.dataPath)
                    }

                    val imageInfo = item.image
                    // Only fresh objects get a VideoOb tag carrying the pay flag from the gallery
                    // info. Objects taken from the map keep their tag, and an image implementing
                    // neither interface gets none.
                    when (imageInfo) {
                        is IImageInfo -> {
                            mediaObject.tag = VideoOb(mediaObject).apply {
                                setNeedPay((item.image as IImageInfo).isNeedPay)
                            }
                        }
                        is IVideoInfo -> {
                            mediaObject.tag = VideoOb(mediaObject).apply {
                                setNeedPay((item.image as IVideoInfo).isNeedPay)
                            }
                        }
                    }

                    // A fresh still image gets a 4-second intrinsic duration and a 0–4 time range,
                    // the same 4 s that updateBottomBar counts per still image; motion images keep
                    // their own duration.
                    if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                        if (!mediaObject.isMotionImage) {
                            val defaultDuration = 4f
                            mediaObject.setIntrinsicDuration(defaultDuration)
                            mediaObject.setTimeRange(0f, defaultDuration)
                        }
                    }

                    // The item adopts the new object's angle and path, so later map and strip
                    // lookups by this item's path find the same object.
                    item.angle = mediaObject.showAngle
                    item.path = mediaObject.mediaPath
                }
            }
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }

        return mediaObject
    }

    /**
     * Wraps the object in a one-media Scene and opens the crop/rotate editor under request 990,
     * which onActivityResult routes to replaceOrAddMedia at pendingIndex.
     */
    private fun openCropRotate(sourceObject: MediaObject) {
        val scene = VirtualVideo.createScene().apply {
            addMedia(sourceObject)
        }
        CropRotateImageMirrorActivity.startForResult(this, scene, 990)
    }

    override fun hasTitleBar() = false

    /**
     * Must run after initViews, because it uses fileSelectAdapter, the title view and, through
     * updateBottomBar, checkedAdapter. A non-empty selList must be a JSON string array, or Gson
     * throws here. The method ends by showing loading and asking the presenter for the folder
     * list, which arrives in onFileListLoaded.
     */
    fun readIntentExtras() {
        fileId = intent.getLongExtra("intent_fileid", 0)
        fileName = intent.getStringExtra("intent_filename") ?: ""
        val selList = intent.getStringExtra("intent_select_list")
        if (!selList.isNullOrEmpty()) {
            val strList = Gson().fromJson<List<String>>(selList, object : TypeToken<List<String>>() {}.type)

            if (strList.isNotEmpty()) {
                selectList.addAll(strList)
            }
        }

        fileSelectAdapter?.setCurrentFileId(fileId)
        findViewById<TextView>(R.id.tvFileTitle).text = fileName
        updateBottomBar()
        showLoading()
        getPresenter().setFileId(fileId)
        getPresenter().getFileList()
    }

    /**
     * Syncs the bottom area with mode and the strip. In mode 1 the import bar is shown and import
     * is enabled only when the strip has entries. The total sums video durations, motion-image
     * durations and 4 s per still image, so two stills and a 10 s video give 18 s. Mode 2 swaps in
     * the move/delete bar and hides the menu button.
     */
    fun updateBottomBar() {
        materialAdapter?.setMode(mode)

        if (mode == 1) {
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivClose).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rlAlbumBottomBar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBottomMove).visibility = View.GONE

            if (checkedAdapter?.copyData()?.isEmpty()!!) {
                findViewById<TextView>(R.id.tvMediaHint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.importBtn).isEnabled = false
                findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.ivMore).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.importBtn).isEnabled = !checkedAdapter?.copyData()?.isEmpty()!!
                findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivMore).visibility = View.GONE
            }
            var duration = 0f
            var countVideo = 0
            var countImage = 0
            val imageList = checkedAdapter?.copyData()

            imageList?.run {
                for (i in 0 until imageList.size) {
                    if (this[i].mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                        duration += this[i].mediaObject.duration
                        countVideo++
                    } else {
                        duration += when {
                            this[i].mediaObject.isMotionImage -> this[i].mediaObject.duration
                            else -> 4f
                        }
                    }
                }
                countImage = imageList.size - countVideo
            } ?: run {
                countVideo = 0
                countImage = 0
            }
            updateImportTime(countVideo, countImage, duration)
        } else {
            findViewById<AppCompatImageView>(R.id.ivMore).visibility = View.GONE
            findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivClose).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rlAlbumBottomBar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBottomMove).visibility = View.VISIBLE
        }
    }

    /**
     * initViews must come before readIntentExtras, which reads adapters and views created there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_file)
        initViews()
        readIntentExtras()
    }

    /**
     * Thumbnail fetcher sized to one grid cell and backed by a cache named video_thumbnails that
     * may use up to 5% of memory. The checked strip adapter shares it.
     */
    fun initImageCache() {
        val cacheParams = ImageCache.ImageCacheParams(this, "video_thumbnails").apply {
            setMemCacheSizePercent(0.05f)
        }
        imageFetcher = GalleryImageFetcher(
            this,
            resources.getDimensionPixelSize(R.dimen.video_list_grid_item_width),
            resources.getDimensionPixelSize(R.dimen.video_list_grid_item_height)
        )
        imageFetcher?.run {
            setLoadingImage(null)
            addImageCache(this@MaterialFileActivity, cacheParams)
        }
    }

    fun initViews() {
        initImageCache()

        // The picker fragment comes from the layout and is hidden at once; showFileSelectList
        // shows it again when Move is tapped with items selected.
        fileSelectFragment = supportFragmentManager.findFragmentById(R.id.frFileSelect) as FileSelectFragment
        fileSelectFragment?.run {
            setAddText(getString(R.string.library_txt_move1))
        }
        showFileFragment(supportFragmentManager.findFragmentById(R.id.frFileSelect)!!, false)

        // The strip reuses the grid's thumbnail fetcher, so initImageCache has to run before this
        // line.
        checkedAdapter = MediaCheckedAdapter(R.layout.item_media_checked_layout, arrayListOf(), imageFetcher)
        findViewById<RecyclerView>(R.id.rvCheckedMedia).apply {
            layoutManager = LinearLayoutManager(this@MaterialFileActivity, RecyclerView.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
        }.adapter = checkedAdapter
        checkedAdapter?.run {
            setListener(object : MediaCheckedAdapter.OnItemListener {
                // Remembers the tapped strip index for the result, makes its item current, and
                // opens the editor for its kind. A video opens trim (989), an image whose VideoOb
                // tag has an extpic opens ExtPhotoActivity (993), and any other image opens
                // crop/rotate (990). A fast repeat tap only updates the remembered index and item.
                override fun onItemClick(position: Int) {
                    pendingIndex = position
                    if (pendingIndex < 0) return
                    val data = checkedAdapter?.getItem(position) as MaterialItem?
                    currentItem = data?.imageItem
                    data?.let {
                        if (FastClickUtils.isFastClick()) return
                        if (it.mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE)
                            TrimMediaActivity.startForResult(this@MaterialFileActivity, it.mediaObject, 989)
                        else {
                            if (it.mediaObject.tag is VideoOb && (it.mediaObject.tag as VideoOb).extpic != null) {
                                ExtPhotoActivity.startForResult(this@MaterialFileActivity, (it.mediaObject.tag as VideoOb).extpic, 993)
                            } else {
                                openCropRotate(it.mediaObject)
                            }
                        }
                    }
                }

                // Unchecks the same path in the grid and recomputes the bottom bar totals.
                override fun onItemDelete(position: Int, mediaObject: MediaObject?) {
                    mediaObject?.let {
                        materialAdapter!!.unCheckItem(it.mediaPath)
                    }
                    updateBottomBar()
                }
            })
            setEditable(true)
        }

        // Attaches the drag reordering defined above to the horizontal strip, so only left and
        // right drags apply.
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.rvCheckedMedia))

        materialAdapter = MaterialFileAdapter(this)
        materialAdapter?.setCallback(this)
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 素材占一格，其他条目占满一行
                return if (materialAdapter?.getItemViewType(position) == 2) 1 else 3
            }
        }
        findViewById<RecyclerView>(R.id.viewRecycler)?.let {
            it.layoutManager = gridLayoutManager
            it.adapter = materialAdapter
        }

        // Folder picker list with a 20 dp blank footer; Add is enabled whenever at least one
        // folder is selected.
        fileSelectAdapter = FileSelectListAdapter(R.layout.item_file_select, ArrayList())
        fileSelectAdapter?.run {
            val footView = View(this@MaterialFileActivity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(20f))
            }
            addFooterView(footView)
            setOnSelectListener(object : FileSelectListAdapter.OnSelectListener {
                override fun onSelect(fileInfo: FileItem) {
                    fileSelectFragment?.setAddEnabled(fileSelectAdapter?.getSelectedIds()?.size!! > 0)
                }
            })
        }

        // Move and Delete act only when the grid has selected items; otherwise the tap does
        // nothing.
        findViewById<LinearLayout>(R.id.llMove).setOnClickListener {
            if (materialAdapter?.getSelectedItems()?.size!! > 0) {
                showFileSelectList()
            }
        }

        findViewById<LinearLayout>(R.id.llDel).setOnClickListener {
            if (materialAdapter?.getSelectedItems()?.size!! > 0) {
                showDeleteFilesDialog()
            }
        }

        findViewById<TextView>(R.id.importBtn).setOnClickListener {
            onImportClicked()
        }

        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            onBackPressed()
        }

        // Opens a list dialog with Move, Delete and Rename. Move switches to mode 2, Delete goes
        // ahead only if canDeleteFileGroup passes, and Rename opens the input dialog. The menu
        // icon stays hidden while the dialog is up, and cancelling restores it through
        // updateBottomBar.
        findViewById<AppCompatImageView>(R.id.ivMore).setOnClickListener {
            AgentEvent.report("library_menu")

            findViewById<AppCompatImageView>(R.id.ivMore).visibility = View.GONE

            val arrStr = arrayOf(
                getString(R.string.library_txt_move),
                getString(R.string.library_txt_delete),
                getString(R.string.library_txt_rename)
            )

            val adapter = StringListAdapter(this, arrStr)

            menuDialog = DialogUtil.createListDialog(this, null, adapter, AdapterView.OnItemClickListener { _, _, which, _ ->
                when (which) {
                    0 -> {
                        mode = 2
                        updateBottomBar()
                    }

                    1 -> {
                        if (!getPresenter().canDeleteFileGroup()) {
                            return@OnItemClickListener
                        }
                        showDeleteConfirm()
                    }

                    2 -> {
                        showRenameDialog()
                    }

                    else -> {
                    }
                }
            })

            menuDialog?.setOnCancelListener {
                updateBottomBar()
            }

            menuDialog?.show()

            // When the folder can't be deleted, the Delete row (child 1) is greyed and its click
            // listener removed 200 ms after showing, once the list has laid out its rows.
            if (!getPresenter().canDeleteFileGroup()) {
                findViewById<AppCompatImageView>(R.id.ivClose).postDelayed({
                    val mListView = menuDialog?.findViewById<ListView>(R.id.dialog_custom_listview) as ListView
                    (mListView.getChildAt(1).findViewById<TextView>(R.id.dialog_list_item_tv) as TextView).run {
                        setTextColor(resources.getColor(R.color.item_art_txcolor))
                        setOnClickListener(null)
                    }
                }, 200)
            }
        }
    }

    /**
     * Empties the picked target folders, rebinds the picker and disables Add.
     */
    fun clearFileSelection() {
        fileSelectAdapter?.run {
            getSelectedIds()?.clear()
            notifyDataSetChanged()
            fileSelectFragment?.setAddEnabled(false)
        }
    }

    /**
     * Confirming deletes the whole folder through the presenter and leaves through onBackPressed,
     * which in mode 1 returns the checked paths. Cancelling only restores the menu icon.
     */
    private fun showDeleteConfirm() {
        AgentEvent.report("library_menu_delete1")
        val dialog = DialogUtil.createConfirmDialog(this, getString(R.string.library_txt_delete3),
            getString(R.string.index_btn_confirm), getString(R.string.index_btn_cancel), { di, _ ->
                di.dismiss()
                getPresenter().deleteFileGroup(fileId)
                onBackPressed()
            }, { di, _ ->
                updateBottomBar()
                di.dismiss()
            })
        dialog.setOnCancelListener {
            updateBottomBar()
        }
        dialog.show()
    }

    /**
     * Deletes the selected materials, sets operateType to 2 and reloads the folder list.
     * onFileListLoaded then sees the nonzero type and clears all selections.
     */
    private fun showDeleteFilesDialog() {
        DialogUtil.createMessageDialog(this, getString(R.string.library_txt_delete2),
            getString(R.string.library_txt_delete1), R.string.index_btn_confirm, R.string.index_btn_cancel, { di, _ ->
                AgentEvent.report("library_menu_delete")
                getPresenter().deleteMaterials(materialAdapter?.getSelectedItems())
                operateType = 2
                showLoading()
                getPresenter().getFileList()
                di.dismiss()
            }, null).show()
    }

    /**
     * Confirm hides the keyboard, dismisses the dialog, then reads the text, renames the folder
     * through the presenter and updates the title locally. OK starts disabled and grey, and the
     * text watcher enables it only for non-empty text. setText runs after the watcher is attached,
     * so a non-empty current name enables OK at once. The cursor goes to the end, and the keyboard
     * is requested 200 ms later.
     */
    private fun showRenameDialog() {
        AgentEvent.report("library_menu_rename")
        renameDialog = DialogUtil.createInputDialog(
            this@MaterialFileActivity, R.string.index_btn_rename,
            R.string.index_btn_confirm, R.string.index_btn_cancel, false, 50,
            { di, _ ->
                updateBottomBar()
                KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                di.dismiss()
                val et = renameDialog?.findViewById<EditText>(R.id.edt_pwd)
                fileName = et?.text.toString()
                getPresenter().renameFileGroup(fileId, fileName)
                findViewById<TextView>(R.id.tvFileTitle).text = fileName
            }, { di, _ ->
                updateBottomBar()
                KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
                di.dismiss()
            })
        renameDialog?.show()
        val et = renameDialog?.findViewById<EditText>(R.id.edt_pwd)
        renameDialog?.setOnCancelListener {
            updateBottomBar()
        }
        et?.hint = getString(R.string.library_txt_character)
        val tvOk = renameDialog?.findViewById<TextView>(R.id.dialog_btn_ok)
        tvOk?.isEnabled = false
        tvOk?.setTextColor(resources.getColor(R.color.grade_t2))
        et?.addTextChangedListener((SimpleTextWatcher(this, object : SimpleTextWatcher.OnTextChangedListener {
            override fun onTextChanged(s: CharSequence?) {
                if (s != null) {
                    if (s.toString().isNotEmpty()) {
                        tvOk?.setTextColor(resources.getColor(R.color.t6))
                        tvOk?.isEnabled = true
                    } else {
                        tvOk?.setTextColor(resources.getColor(R.color.grade_t2))
                        tvOk?.isEnabled = false
                    }
                }
            }
        })))
        et?.setText(fileName)
        et?.requestFocus()
        et?.run {
            text?.let { setSelection(it.length) }
        }
        et?.postDelayed({
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(et, 0)
        }, 200)
    }

    /**
     * duration is in seconds and is formatted from milliseconds, so 18.5 becomes 18500 ms. A zero
     * duration hides the time and divider, but updateImportInfo runs afterwards and sets them
     * again by count, so a positive count shows them anyway. The count text uses videos plus
     * images.
     */
    fun updateImportTime(videoCount: Int, imageCount: Int, duration: Float) {
        if (duration != 0f) {
            findViewById<TextView>(R.id.importTime).apply {
                visibility = View.VISIBLE
                text = TimeFormatUtils.formatTime((duration * 1000).toLong())
            }
            findViewById<View>(R.id.importLine).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.importTime).visibility = View.GONE
            findViewById<View>(R.id.importLine).visibility = View.GONE
        }
        val total = videoCount + imageCount
        updateImportInfo(total)
        findViewById<TextView>(R.id.importInfoText)?.run {
            this.text = getString(R.string.index_txt_selected, total.toString())
        }
    }

    /**
     * Toggles the selected-list panel only when its state changes. On showing, it slides in over
     * 300 ms and the bottom background switches after 150 ms. On hiding, it slides out and becomes
     * GONE when the animation ends, and the rounded background returns after 150 ms. The hint is
     * shown only when nothing is selected.
     */
    fun updateImportInfo(amount: Int) {
        if (amount > 0) {
            findViewById<TextView>(R.id.importInfoText).run {
                setTextColor(ContextCompat.getColor(this@MaterialFileActivity, R.color.white))
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.importTime).visibility = View.VISIBLE
            findViewById<View>(R.id.importLine).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.flSelectList).run {
                if (visibility == View.GONE) {
                    visibility = View.VISIBLE
                    postDelayed({
                        this@MaterialFileActivity.findViewById<RelativeLayout>(R.id.rl_bottom)
                            .setBackgroundResource(R.color.color_media_bottom_bg)
                    }, 150)
                    AnimUtils.animateIn(this, 300)
                }
            }
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.importInfoText).run {
                setTextColor(ContextCompat.getColor(this@MaterialFileActivity, R.color.white30))
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.importTime).visibility = View.GONE
            findViewById<View>(R.id.importLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.flSelectList).run {
                if (visibility == View.VISIBLE) {
                    postDelayed({
                        this@MaterialFileActivity.findViewById<RelativeLayout>(R.id.rl_bottom)
                            .setBackgroundResource(R.drawable.shape_212226_top_radius20)
                    }, 150)
                    AnimUtils.animateOut(this, 300, object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}
                        override fun onAnimationEnd(animation: Animation?) {
                            this@MaterialFileActivity.findViewById<LinearLayout>(R.id.flSelectList).visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                    })
                }
            }
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.VISIBLE
        }
    }

    /**
     * The picker's create request opens the folder-name dialog.
     */
    override fun onCreateFolder() {
        showCreateFolderDialog()
    }

    /**
     * Shows the picker fragment and hands it this activity's adapter each time it opens.
     */
    private fun showFileSelectList() {
        showFileFragment(
            supportFragmentManager.findFragmentById(R.id.frFileSelect)!!,
            true
        )
        fileSelectAdapter?.run {
            fileSelectFragment?.setAdapterAndClear(this)
        }
    }

    /**
     * Set up like the rename dialog, except that Confirm ignores an empty name and leaves the
     * dialog open, and a created folder is added as a picker target. createDialog is assigned
     * right after creation, because the button lambdas read the text field through it.
     */
    fun showCreateFolderDialog() {
        AgentEvent.report("library_folder_create")
        val dialog: Dialog? = DialogUtil.createInputDialog(
                    this@MaterialFileActivity, R.string.library_txt_create,
                    R.string.index_btn_confirm, R.string.index_btn_cancel, false, 50,
                    { di, _ ->
                        val createName = createDialog?.findViewById<EditText>(R.id.edt_pwd)?.text.toString()
                        if (TextUtils.isEmpty(createName)) {
                            return@createInputDialog
                        }
                        KeyboardUtils.hideSoftInput(createDialog?.findViewById<EditText>(R.id.edt_pwd))
                        addNewFolder(createName)
                        AgentEvent.report("library_folder_create_success")
                        di.dismiss()
                    }, { di, _ ->
                        KeyboardUtils.hideSoftInput(createDialog?.findViewById<EditText>(R.id.edt_pwd))
                        di.dismiss()
                    })

        createDialog = dialog
        dialog?.show()

        val et = createDialog?.findViewById<EditText>(R.id.edt_pwd)
        val tvOk = createDialog?.findViewById<TextView>(R.id.dialog_btn_ok)

        et?.run {
            this.hint = getString(R.string.library_txt_character)
        }
        tvOk?.run {
            this.isEnabled = false
        }
        tvOk?.run {
            this.setTextColor(resources.getColor(R.color.grade_t2))
        }

        et?.run {
            this.addTextChangedListener(SimpleTextWatcher(this@MaterialFileActivity, object : SimpleTextWatcher.OnTextChangedListener {
                override fun onTextChanged(s: CharSequence?) {
                    s?.let {
                        if (it.toString().isNotEmpty()) {
                            tvOk?.run {
                                setTextColor(this@MaterialFileActivity.resources.getColor(R.color.t6))
                                isEnabled = true
                            }
                        } else {
                            tvOk?.run {
                                setTextColor(this@MaterialFileActivity.resources.getColor(R.color.grade_t2))
                                isEnabled = false
                            }
                        }
                    }
                }
            }))
        }

        et?.run {
            this.requestFocus()
            this.text?.let { setSelection(it.length) }
        }

        et?.postDelayed({
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(et, 0)
        }, 200)
    }

    /**
     * Creates the folder through the file group manager. On success the folder is inserted at the
     * top of the picker and preselected, so Add becomes enabled. A null result changes nothing.
     */
    private fun addNewFolder(name: String) {
        CoreService.getInstance().getFileGroupManager().createFileGroup(name).run {
            if (this == null) return

            val fileInfo = FileItem()
            fileInfo.fileName = this.fileName
            fileInfo.fileGroupId = this.fileGroupId
            fileSelectAdapter?.addData(0, fileInfo)
            fileSelectAdapter?.getSelectedIds()?.add(this.fileGroupId)
            fileSelectAdapter?.notifyDataSetChanged()
            updateBottomBar()
            fileSelectFragment?.setAddEnabled(fileSelectAdapter?.getSelectedIds()?.size!! > 0)
        }
    }

    /**
     * onoff true shows the fragment and false hides it, in one committed transaction.
     */
    fun showFileFragment(f: Fragment, onoff: Boolean) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (onoff) {
            beginTransaction.show(f)
        } else {
            beginTransaction.hide(f)
        }
        beginTransaction.commit()
    }

    /**
     * The picker is hidden, then the move reads the selected folder ids, and only after that are
     * they cleared. Clearing them before moveSelectedFiles would leave it with no targets.
     */
    override fun onAdd() {
        showFileFragment(supportFragmentManager.findFragmentById(R.id.frFileSelect)!!, false)
        moveSelectedFiles()
        fileSelectAdapter?.run {
            getSelectedIds()?.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Id 0 is dropped from the targets. operateType 1 makes the following reload in
     * onFileListLoaded clear every selection.
     */
    fun moveSelectedFiles() {
        AgentEvent.report("library_menu_move")
        val groupIds = ArrayList<Long>()
        fileSelectAdapter?.getSelectedIds()?.forEach {
            if (it != 0L) {
                groupIds.add(it)
            }
        }
        getPresenter().moveMaterials(groupIds, materialAdapter?.getSelectedItems())
        operateType = 1
        showLoading()
        getPresenter().getFileList()
    }

    /**
     * Discards the picked folders and hides the picker without moving anything.
     */
    override fun onClose() {
        fileSelectAdapter?.run {
            getSelectedIds()?.clear()
            notifyDataSetChanged()
        }
        showFileFragment(supportFragmentManager.findFragmentById(R.id.frFileSelect)!!, false)
    }

    /**
     * 把已选素材生成场景列表，跳转到编辑页
     */
    private fun onImportClicked() {
        // If the app key check fails and there is no network, a toast is shown and import stops.
        // With network, the key is rechecked, and import calls itself again 500 ms later only if
        // the key has become valid; otherwise nothing more happens.
        if (SdkEntry.appKeyIsInvalid(this)) {
            if (CoreUtils.checkNetworkInfo(this) == 0) {
                showToast(R.string.index_txt_tips18)
                return
            } else {
                DialogUtils.showLoading(this@MaterialFileActivity, "")
                ActivityHelper.checkAppKey(this)

                findViewById<TextView>(R.id.importBtn).postDelayed({
                    DialogUtils.dismissLoading()
                    if (!(SdkEntry.appKeyIsInvalid(this))) {
                        onImportClicked()
                    }
                }, 500)
                return
            }
        }

        // An empty strip shows a tip dialog instead of importing.
        if (checkedAdapter?.copyData()?.isEmpty()!!) {
            val dialog = DialogUtils.createTipDialog(this@MaterialFileActivity, getString(R.string.media_select),
                getString(R.string.album_no_all), getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { di, _ -> di.dismiss() }, null, null)
            dialog?.show()
            return
        }

        val length = checkedAdapter?.copyData()!!.size
        val imageList = checkedAdapter?.copyData()!!

        if (length == 0) {
            val dialog = DialogUtils.createTipDialog(this@MaterialFileActivity, getString(R.string.media_select),
                getString(R.string.unsupport_video_o_photo), getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { di, _ -> di.dismiss() }, null, null)
            dialog?.show()
            return
        }

        // Import is disabled so a second tap cannot start a second editor.
        findViewById<TextView>(R.id.importBtn).isEnabled = false

        val mediaObjects = ArrayList<MediaObject>()
        val sceneList = ArrayList<Parcelable>()
        var imageBl = false
        var videoBl = false
        // Each checked object becomes its own single-media Scene in strip order, which is the
        // order the user set by dragging.
        for (i in 0 until length) {
            val checked = imageList[i]
            if (checked.mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                imageBl = true
            } else {
                videoBl = true
            }
            val scene = VirtualVideo.createScene()
            scene.addMedia(checked.mediaObject)
            sceneList.add(scene)

            mediaObjects.add(checked.mediaObject)
        }

        if (imageBl) {
            AgentEvent.report("add_photo")
        }
        if (videoBl) {
            AgentEvent.report("add_video")
        }

        // The same intent is set as this activity's result and used to start the editor. finish()
        // follows at once, so the caller receives RESULT_OK with these scenes.
        val info = Intent()
        info.putParcelableArrayListExtra("intent_extra_scene", sceneList)
        info.setClass(this@MaterialFileActivity, EditActivity::class.java)
        info.putExtra("action_source", 0)
        info.putExtra("action_source_index", 0)
        info.putExtra("result_has_finish", true)
        this@MaterialFileActivity.setResult(Activity.RESULT_OK, info)
        this@MaterialFileActivity.startActivityForResult(info, 10)
        finish()
    }

    /**
     * Handles results from editors opened from the grid (9991, 992). It updates the edit map, then
     * replaces the strip entry with the same path through updateItem, or appends a new one.
     */
    fun addMediaFromResult(mediaObject: MediaObject?) {
        mediaObject ?: return

        val imageItem = updateMediaItem(mediaObject)
        Logger.e("mediaObject.mediaPath ${mediaObject.mediaPath}")
        if (checkedAdapter?.containsPathHash(mediaObject.mediaPath.hashCode())!!) {
            checkedAdapter?.updateItem(MaterialItem(imageItem, mediaObject))
        } else {
            addToChecked(imageItem, mediaObject)
        }
    }

    /**
     * Appends to the strip and marks the grid item checked when the object has a path. After
     * layout it scrolls the strip to its end, then refreshes the bottom bar.
     */
    fun addToChecked(imageItem: ImageItem?, mediaObject: MediaObject?) {
        checkedAdapter?.addItem(MaterialItem(imageItem, mediaObject))
        materialAdapter?.run {
            if (mediaObject != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
                checkItem(imageItem)
            }
        }

        // Posted so the scroll happens after the new entry is laid out; itemCount points just past
        // the last index.
        findViewById<RecyclerView>(R.id.rvCheckedMedia).post {
            checkedAdapter?.let {
                val itemCount = it.itemCount
                findViewById<RecyclerView>(R.id.rvCheckedMedia).smoothScrollToPosition(itemCount)
            }
        }
        updateBottomBar()
    }

    /**
     * Rebinds the whole grid only when the result belongs to currentItem.
     */
    fun refreshItemIfChecked(mediaObject: MediaObject) {
        currentItem?.let {
            if (it.imageItemKey == mediaObject.mediaPath.hashCode()) {
                materialAdapter?.run {
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onItemClick(position: Int, item: ImageItem?) {
        toggleItemSelected(position, item)
    }

    /**
     * 切换图片的选中状态，并打开对应的编辑页
     *
     * @param position 点击图片的序号
     * @param item     position对应的图片item
     */
    fun toggleItemSelected(position: Int, item: ImageItem?) {
        // An empty grid ignores taps. The selected flag flips first, then the editor opens.
        // openMediaEditor returns 0 when it opened an editor, scheduled a retry or absorbed a fast
        // click, and 2 when no MediaObject could be built; with 2 the grid is not rebound.
        val imageList = materialAdapter
        if (imageList == null || imageList.itemCount <= 0) {
            return
        }
        item?.let {
            it.selected = !it.selected
            if (openMediaEditor(it) == 0) {
                materialAdapter?.run {
                    notifyDataSetChanged()
                }
            }
            updateBottomBar()
        }
    }

    /**
     * If the object's path is the one resolveMediaObject is converting, a loading dialog is shown
     * and the call retries every 200 ms until the conversion ends. Paths containing cache_media_
     * are used as they are, and other paths go through resolveMediaObject. Videos open trim (9991)
     * and images open crop/rotate (992); both results come back through addMediaFromResult.
     */
    fun openMediaEditor(item: ImageItem): Int {
        var mediaObject = createMediaObject(item) ?: return 2

        if (!TextUtils.isEmpty(pendingMediaPath) && pendingMediaPath == mediaObject.mediaPath) {
            DialogUtils.showLoading(this, "")
            findViewById<RecyclerView>(R.id.rvCheckedMedia).postDelayed({
                openMediaEditor(item)
            }, 200)
            return 0
        }

        mediaObject = if (!TextUtils.isEmpty(item.path) && item.path.contains("cache_media_")) {
            mediaObject
        } else {
            resolveMediaObject(mediaObject)
        }

        // currentItem is set before the editor opens, so findExistingItem can match the editor's
        // result to it.
        item.path = mediaObject.mediaPath
        currentItem = item
        DialogUtils.dismissLoading()
        // A fast repeat tap stops here, after the item has already taken the resolved path and
        // become current, so no editor opens.
        if (FastClickUtils.isFastClick()) return 0
        if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE)
            TrimMediaActivity.startForResult(this@MaterialFileActivity, mediaObject, 9991)
        else {
            val scene = VirtualVideo.createScene().apply {
                addMedia(mediaObject)
            }
            CropRotateImageMirrorActivity.startForResult(this@MaterialFileActivity, scene, 992)
        }
        return 0
    }

    /**
     * Reuses the strip's object when a strip entry has the same source path, so an edited version
     * is not converted again. Otherwise it runs TimeUtils.convertMedia with pendingMediaPath set
     * for the length of the call.
     */
    private fun resolveMediaObject(mediaObject: MediaObject): MediaObject {
        checkedAdapter?.copyData()?.let {
            for (checked in it) {
                val path = checked.imageItem?.image?.dataPath
                if (path == mediaObject.mediaPath) {
                    return checked.mediaObject
                }
            }
        }
        pendingMediaPath = mediaObject.mediaPath
        // convertMedia runs on the caller's thread: a worker thread when called from
        // MediaResolveTask, the main thread when called from openMediaEditor.
        val resolved = TimeUtils.convertMedia(mediaObject)
        pendingMediaPath = null
        return if (resolved !== mediaObject) resolved else mediaObject
    }

    /**
     * 在后台线程转换图片对应的[MediaObject]，完成后加入已选列表.
     */
    inner class MediaResolveTask(var imageItem: ImageItem?, var mediaObject: MediaObject?) : AsyncTask<MediaObject, Int, Any>() {
        /**
         * Converts on the AsyncTask worker thread; params is ignored and the object given to the
         * constructor is used.
         */
        override fun doInBackground(vararg params: MediaObject): Any {
            mediaObject = resolveMediaObject(mediaObject!!)
            return mediaObject!!
        }

        /**
         * Runs on the main thread, so the strip and bottom bar can be updated here; the item takes
         * the converted path before it is added.
         */
        override fun onPostExecute(o: Any) {
            super.onPostExecute(o)
            if (mediaObject == null) {
                return
            }
            if (imageItem != null) {
                imageItem!!.path = mediaObject!!.mediaPath
                addItemAndRefresh(imageItem!!, mediaObject)
            }
        }
    }

    /**
     * True when mediaObjectMap holds an edited object under this key, that is, when
     * updateMediaItem found a real change.
     */
    override fun isEdited(key: Int): Boolean {
        if (mediaObjectMap[key] != null) {
            return true
        }
        return false
    }

    /**
     * Returns the 1-based strip position of the entry whose item has this key, or 0 when there is
     * none; the third strip entry returns 3.
     */
    override fun getCheckedIndex(key: Int): Int {
        var index = 0
        checkedAdapter?.getDataList()?.forEach {
            index++
            if (it.imageItem?.imageItemKey == key) {
                return index
            }
        }
        return 0
    }

    /**
     * Unchecking removes the object from the strip, and checking goes through handleItemChecked.
     * If no MediaObject can be built, nothing changes.
     */
    override fun onItemChecked(item: ImageItem, isCheck: Boolean) {
        createMediaObject(item)?.let {
            if (!isCheck) {
                checkedAdapter?.removeItem(it)
                updateBottomBar()
            } else {
                handleItemChecked(item, it)
            }
        }
    }

    /**
     * Removes the record through the presenter and recomputes the empty view from the grid's
     * count.
     */
    override fun onMaterialRemoved(id: Long) {
        getPresenter().removeMaterial(id)
        updateEmptyState()
    }

    private fun updateEmptyState() {
        if (materialAdapter?.itemCount == 0) {
            showEmptyView()
        } else {
            showContentView(false)
        }
    }

    /**
     * Only RESULT_OK is handled. 9991 and 992 come from grid taps and update by path. 989, 990 and
     * 993 come from strip taps, need pendingIndex and reset it to -1 after use. 10 passes the
     * editor's data on and finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    9991 -> {
                        val info = data?.getParcelableExtra<Parcelable>("intent_extra_scene") as Scene?
                        info?.let {
                            addMediaFromResult(it.allMedia[0])
                        }
                    }

                    992 -> {
                        val info = data?.getParcelableExtra<Parcelable>("intent_extra_scene") as Scene?
                        info?.let {
                            addMediaFromResult(it.allMedia[0])
                        }
                    }

                    989 -> {
                        // A result that arrives with no remembered strip index is ignored.
                        if (pendingIndex < 0) return

                        val info = data?.getParcelableExtra<Parcelable>("intent_extra_scene") as Scene?
                        info?.let {
                            val mediaObject = it.allMedia[0]
                            replaceOrAddMedia(pendingIndex, mediaObject)
                        }
                        pendingIndex = -1
                    }

                    990 -> {
                        if (pendingIndex < 0) return

                        val info = data?.getParcelableExtra<Parcelable>("intent_extra_scene") as Scene?
                        info?.let {
                            val mediaObject = it.allMedia[0]
                            replaceOrAddMedia(pendingIndex, mediaObject)
                        }
                        pendingIndex = -1
                    }

                    993 -> {
                        val mediaObject = data?.getParcelableExtra<MediaObject>("extra_media_objects")
                        if (mediaObject != null) {
                            // The tag is rebuilt from the trim range and the returned picture
                            // info, so the strip entry keeps the extpic that later strip taps
                            // check for.
                            mediaObject.tag = VideoOb(mediaObject.trimStart, mediaObject.trimEnd, mediaObject.trimStart,
                                mediaObject.trimEnd, mediaObject.trimStart, mediaObject.trimEnd, 1,
                                data?.getParcelableExtra<Parcelable>("extra_ext_pic_info") as ExtPicInfo, 1)
                            if (pendingIndex < 0) return

                            replaceOrAddMedia(pendingIndex, mediaObject)
                            pendingIndex = -1
                        }
                    }

                    // 编辑
                    10 -> {
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the rename keyboard so it does not stay up while this screen is paused.
        KeyboardUtils.hideSoftInput(renameDialog?.findViewById<EditText>(R.id.edt_pwd))
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the grid only when the presenter's checkDeleted reports true for the grid's data
        // list.
        if (getPresenter().checkDeleted(materialAdapter?.dataList!!)) {
            materialAdapter?.run {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Main reload path after the first load, a move or a delete. As in onMaterialListLoaded, it
     * matches each record to gallery entries by path, but it does not skip short videos and it
     * does not apply preselected paths. It also builds the move targets from every folder except
     * the current one. With an empty gallery the grid receives an empty list, while the targets
     * are still set.
     */
    override fun onFileListLoaded(fileList: List<FileGroupInfo>, materialList: ArrayList<MyMaterialInfo>) {
        val imageSet = ImageManager.queryImages(
            contentResolver,
            ImageManager.createImageListDefault(true, true)
        )
        val imageList = ArrayList<ImageDateItem>()
        imageSet?.let { set ->
            ThreadPoolUtils.executeEx {
                // 可移动到的其他文件夹
                val fileItems = ArrayList<FileItem>()
                fileList.forEach { group ->
                    if (group.fileGroupId != fileId) {
                        val fileInfo = FileItem()
                        fileInfo.fileName = group.fileName
                        fileInfo.fileGroupId = group.fileGroupId
                        fileItems.add(fileInfo)
                    }
                }
                if (!set.isEmpty) {
                    materialList.forEach { item ->
                        var hasPath = false
                        for (i in 0 until set.count) {
                            var galleryImage: GalleryImage? = null
                            try {
                                galleryImage = set.getImageAt(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            galleryImage ?: continue
                            if (TextUtils.isEmpty(galleryImage.dataPath) || galleryImage.id <= 0) {
                                continue
                            }
                            val file = File(galleryImage.dataPath)
                            if (!file.exists() || file.name.endsWith(".wmv")) {
                                continue
                            }
                            val imageItem = ImageItem(galleryImage)
                            imageItem.updateTime = file.lastModified()
                            if (item.path == galleryImage.dataPath) {
                                val imageDateItem = ImageDateItem()
                                imageDateItem.imageItem = imageItem
                                imageDateItem.type = 2
                                imageDateItem.fileId = item.fileGroupId
                                imageDateItem.itemId = item.index
                                imageList.add(imageDateItem)
                                hasPath = true
                            }
                        }
                        if (!hasPath) {
                            val imageDateItem = ImageDateItem()
                            imageDateItem.type = 2
                            imageDateItem.fileId = item.fileGroupId
                            imageDateItem.itemId = item.index
                            imageDateItem.isDel = true
                            imageList.add(imageDateItem)
                        }
                    }
                }
                set.close()
                // Loading is hidden before the lists are replaced. A nonzero operateType is
                // consumed once and clears every selection; otherwise only the empty state is
                // updated.
                h_2.b({
                    hideLoading()
                    fileSelectAdapter?.setList(fileItems)
                    materialAdapter?.setData(imageList)
                    if (operateType != 0) {
                        operateType = 0
                        clearAllSelections()
                    } else {
                        updateEmptyState()
                    }
                    null
                }, h_2.j)
            }
        }
    }

    /**
     * Brightens the Move and Delete icons and labels when at least one grid item is selected, and
     * dims them when none are.
     */
    override fun onSelectChanged() {
        materialAdapter?.getSelectedItems()?.run {
            if (size > 0) {
                DrawableTintUtil.setTint(findViewById<AppCompatImageView>(R.id.ivMove), R.color.t1)
                DrawableTintUtil.setTint(findViewById<AppCompatImageView>(R.id.ivDel), R.color.t1)
                findViewById<TextView>(R.id.tvMove).setTextColor(resources.getColor(R.color.t2))
                findViewById<TextView>(R.id.tvDel).setTextColor(resources.getColor(R.color.t2))
            } else {
                DrawableTintUtil.setTint(findViewById<AppCompatImageView>(R.id.ivMove), R.color.t3)
                DrawableTintUtil.setTint(findViewById<AppCompatImageView>(R.id.ivDel), R.color.t3)
                findViewById<TextView>(R.id.tvMove).setTextColor(resources.getColor(R.color.t3))
                findViewById<TextView>(R.id.tvDel).setTextColor(resources.getColor(R.color.t3))
            }
        }
    }

    /**
     * In mode 2, back leaves move/delete mode and clears the selection without finishing. In mode
     * 1 it returns RESULT_OK with result_select_material holding the strip's source dataPaths as a
     * JSON array, or an empty string when the strip is empty. That is the format start() accepts
     * as selList on the next launch.
     */
    override fun onBackPressed() {
        if (mode == 2) {
            mode = 1
            materialAdapter?.clearSelected()
            updateBottomBar()
        } else {
            val selectJsonPath = if (checkedAdapter?.copyData()?.isNotEmpty()!!) {
                val itemSelList: ArrayList<String> = ArrayList()
                checkedAdapter?.copyData()?.forEach {
                    it.imageItem?.run {
                        image?.dataPath?.let { path ->
                            itemSelList.add(path)
                        }
                    }
                }
                Gson().toJson(itemSelList)
            } else {
                ""
            }

            val intent = Intent()
            intent.putExtra("result_select_material", selectJsonPath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Type token for List<String>, the same type readIntentExtras parses with an anonymous token.
     */
    class StringListTypeToken : TypeToken<List<String>>()
    /**
     * 每项占一格
     */
    class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Gives every position one cell, so a three-span grid shows three items per row regardless
         * of view type.
         */
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }
    /**
     * Runnable form of the gallery matching. It reads the set and result list through Ref holders,
     * matches each material record by path, flags unmatched records as isDel and closes the set.
     * Then, in the callback passed to h_2.b, it finishes a pending move (1, with a success toast)
     * or delete (2), and rebuilds the picker list from fileList and the results through the
     * presenter's buildFileItems.
     */
    class MaterialImageScanTask(
        private val activity: MaterialFileActivity,
        private val imageSet: Ref.ObjectRef<GalleryImageSet?>,
        private val materials: ArrayList<MyMaterialInfo>,
        private val resultRef: Ref.ObjectRef<ArrayList<ImageDateItem>>,
        private val fileList: MutableList<MaterialItem>
    ) : Runnable {
        override fun run() {
            val set = imageSet.element
            if (set != null && !set.isEmpty) {
                // 遍历素材库中需要匹配的素材
                if (materials.isNotEmpty()) {
                    materials.forEach {
                        Logger.log(activity.TAG, "getMaterialToImageDate:path:${it.getPath()}")
                        // 是否存在标记
                        var exists = false
                        val count = set.getCount()
                        for (index in 0 until count) {
                            var image: GalleryImage? = null
                            try {
                                image = set.getImageAt(index)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (image == null) {
                                continue
                            }
                            val path = image.getDataPath()
                            val imageId = image.getId()
                            if (!TextUtils.isEmpty(path) && imageId > 0) {
                                val file = File(path)
                                if (file.exists()) {
                                    val name: String = file.getName()
                                    // This pass drops any name containing .wmv, not only names
                                    // ending with it, and matched items get no itemId, unlike the
                                    // unmatched ones below.
                                    if (name.contains(".wmv")) {
                                        continue
                                    }


                                    // 扫描出来的图片
                                    val item = ImageItem(image)
                                    item.updateTime = file.lastModified()
                                    // 跳过时长过短的视频
                                    if (image is GalleryVideo && image.getDuration() < 100 && item.duration < 100) {
                                        continue
                                    }
                                    if (it.getPath() == image.getDataPath()) {
                                        val info = ImageDateItem()
                                        info.imageItem = item
                                        info.type = 2
                                        info.fileId = it.getFileGroupId()
                                        resultRef.element.add(info)
                                        exists = true
                                    }
                                }
                            }
                        }
                        // 是否存在标记，不存在，则删除对应的记录
                        if (!exists) {
                            val info = ImageDateItem()
                            info.type = 2
                            info.fileId = it.getFileGroupId()
                            info.itemId = it.getIndex()
                            info.isDel = true
                            resultRef.element.add(info)
                        }
                    }
                }

                imageSet.element?.run {
                    this.close()
                }

                h_2.b({
                    if (activity.operateType == 1) {
                        activity.hideLoading()
                        activity.operateType = 0
                        activity.runClearAll()
                        ToastUtil.show(R.string.index_txt_success)
                    } else if (activity.operateType == 2) {
                        activity.hideLoading()
                        activity.operateType = 0
                        activity.runClearAll()
                    }
                    // Here the picker list is built by the presenter from fileList and the scan
                    // results, whereas onFileListLoaded builds it from the folder groups.
                    val presenter = activity.getSupportPresenter()
                    val list = presenter.buildFileItems(fileList, resultRef.element)
                    activity.fileSelectAdapter?.setList(list)
                    null
                }, h_2.j)
            }
        }
    }

    /**
     * Clears the dialog held by DialogUtils, then dismisses the given one; CancelDialogListener
     * below does the same.
     */
    object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            DialogUtils.clearDialog()
            dialog.dismiss()
        }
    }
    object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            DialogUtils.clearDialog()
            dialog.dismiss()
        }
    }

    /**
     * Shows the soft keyboard for the given field when run, so it can be posted once a dialog has
     * opened.
     */
    class ShowInputRunnable(private val editText: EditText) : Runnable {
        override fun run() {
            KeyboardUtils.showSoftInput(editText)
        }
    }
}
