/*
 * Shows a material library as a three-column grid plus a horizontal strip of chosen media, lets
 * the user trim or crop chosen items, and hands the chosen media to EditActivity as one Scene
 * each. The activity is the presenter's MaterialView and the grid adapter's MaterialListener.
 * onMaterialFilesSelected matches stored material paths and preselected paths against the device
 * gallery on a pool thread, then fills the grid and rebuilds the strip. Selecting goes
 * createMediaObject, prepareAndApply, addToChecked, updateSelectionState. Editor results come back
 * through onActivityResult, and pendingItem and pendingIndex must be set before an editor starts
 * so the result can be matched.
 */
package com.pelvovik.media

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
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.base.sdk.ActivityHelper
import app.common.base.text.RtlUtils
import app.common.base.work.TaskRunner
import app.common.design.anim.AnimUtils
import app.core.util.DensityUtils
import app.core.util.Logger
import app.multitrack.media.gallery.GalleryImage
import app.multitrack.media.gallery.GalleryVideoLike
import app.multitrack.media.model.MaterialItem
import app.multitrack.media.presenter.MaterialPresenter
import app.multitrack.media.presenter.impl.MaterialPresenterImpl
import app.multitrack.utils.DialogUtils
import app.multitrack.utils.FastClickUtils
import app.multitrack.utils.TimeFormatUtils
import app.multitrack.utils.TimeUtils
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvovik.R
import com.pelvovik.activity.EditActivity
import com.pelvovik.activity.ExtPhotoActivity
import com.pelvovik.api.SdkEntry
import com.pelvovik.media.adapter.MaterialManageAdapter
import com.pelvovik.media.adapter.MediaCheckedAdapter
import com.pelvovik.media.gallery.ImageManager
import com.pelvovik.model.ExtPicInfo
import com.pelvovik.model.IImageInfo
import com.pelvovik.model.IVideoInfo
import com.pelvovik.model.ImageDateItem
import com.pelvovik.model.ImageItem
import com.pelvovik.model.VideoOb
import com.alvaza.VirtualVideo
import com.alvaza.base.cache.GalleryImageFetcher
import com.alvaza.base.cache.ImageCache
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.alvaza.models.Scene
import kotlinx.android.synthetic.main.activity_material_manage.*
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.Callable
import kotlin.math.roundToLong

/**
 * Grid taps arrive through MaterialListener; presenter results arrive through MaterialView. Both
 * adapters are created in onInitView, so every callback assumes onInitView has run.
 */
class MaterialManageActivity : BaseActivity<MaterialPresenter>(), MaterialPresenter.MaterialView,
    MaterialManageAdapter.MaterialListener {

    /**
     * 左右列表适配器列表
     */
    private var materialAdapter: MaterialManageAdapter? = null
    /**
     * The order of this adapter's data list is the order getSelectionOrder reports and the order
     * of the scenes built in importSelectedMedia.
     */
    private var checkedAdapter: MediaCheckedAdapter? = null

    /**
     * 右侧选中列表的条目帮助器，可以拖拽
     */
    private val dragHelper = ItemTouchHelper(object :
        ItemTouchHelper.Callback() {

        // After a drag ends, the strip is refreshed on the next frame, once the RecyclerView has
        // settled the dragged view. The grid is refreshed at once, because the strip order is what
        // getSelectionOrder reports for grid items.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            recyclerView.post {
                checkedAdapter?.notifyDataSetChanged()
            }
            materialAdapter?.notifyDataSetChanged()
        }

        // Only drag flags are set and the swipe flags are 0, so onSwiped is never reached. The
        // strip uses a horizontal LinearLayoutManager, so it resolves to LEFT or RIGHT. A layout
        // manager of any other type gets 0, which makes its items undraggable.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlags : Int
            val layoutManager = recyclerView.layoutManager
            dragFlags = when {
                layoutManager is GridLayoutManager -> {
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                }
                layoutManager is LinearLayoutManager -> {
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
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        // Each call swaps only the two adjacent positions, so dragging an item across three slots
        // produces three swaps. Any exception is swallowed, and true is returned in every case.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            try {
                val fromPosition: Int = viewHolder.adapterPosition
                val toPosition: Int = target.adapterPosition
                Collections.swap(checkedAdapter?.getDataList(), fromPosition, toPosition)
                checkedAdapter?.notifyItemMoved(fromPosition, toPosition)
            } catch (e: Exception) {
                return true
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        // Any non-idle state vibrates for 70 ms, which here means the moment a long press picks an
        // item up, since swiping is disabled.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(70)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

    })

    /**
     * 缩略图加载器
     */
    private var imageFetcher: GalleryImageFetcher? = null
    /**
     * 正在转化的文件路径
     */
    private var convertingPath: String? = null
    /**
     * 正在编辑的条目
     */
    private var pendingItem: ImageItem? = null
    /**
     * 条目重新编辑的索引
     */
    private var pendingIndex = -1
    /**
     * Both tip views are added straight to the decor view. dispatchTouchEvent removes them and
     * nulls these fields on the next touch.
     */
    private var popTips: View? = null
    private var clickTips: View? = null

    /**
     * 保存额外编辑的素材信息，key：素材条目id（uniqueID），value：编辑出来的媒体对象
     */
    private val mediaObjects = HashMap<Int, MediaObject>()

    companion object {

        // start is wrapped in a Runnable and given to TaskRunner.runWithPermission, so the screen
        // opens only if that helper invokes it.
        fun launchWithPermission(activity: Activity) {
            TaskRunner.runWithPermission(activity, Runnable {
                start(activity)
            })
        }

        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException. The screen is started without a request code.
        fun start(context: Context) {
            val starter = Intent(context, MaterialManageActivity::class.java)
            (context as Activity).startActivity(starter)
        }

    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    /**
     * The layout must be set before onInitView reads the synthetic views. The adapters must exist
     * before initPresenterData triggers presenter callbacks that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_manage)
        onInitView()
        initPresenterData()
    }

    /**
     * 初始化控件
     */
    fun onInitView() {
        // This must run first, because the strip adapter receives imageFetcher when it is
        // constructed and would otherwise get null.
        initImageCache()
        /** ****************************右侧已选择文件 start***************************** */
        checkedAdapter = MediaCheckedAdapter(
        R.layout.item_media_checked_layout, arrayListOf(), imageFetcher).apply {
            setOnItemActionListener(object : MediaCheckedAdapter.OnItemActionListener {
                // pendingIndex and pendingItem are stored before the fast-click guard returns, so
                // a swallowed fast click still overwrites them. The request code chooses the
                // result branch: 989 for video trim, 993 for an extra picture, and 990 (through
                // openCropRotate) for crop. All three replace the strip slot at pendingIndex.
                override fun onItemClick(position: Int) {
                    // 如果当前的下标为-1，则没有可以编辑的条目
                    pendingIndex = position
                    if (pendingIndex < 0) return
                    val materialItem = checkedAdapter?.getItem(position) as MaterialItem?
                    pendingItem = materialItem?.imageItem
                    if (materialItem == null || FastClickUtils.isFastClick()) return

                    if (materialItem.mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE)
                        // 视频裁剪
                        TrimMediaActivity.startForResult(this@MaterialManageActivity, materialItem.mediaObject, 989)
                    else {
                        // 查看图片是否是额外图片
                        val obj = materialItem.mediaObject.tag
                        // Only a VideoOb tag with a non-null extpic goes to ExtPhotoActivity. The
                        // 993 result branch builds exactly such a tag, so an item edited there
                        // reopens in ExtPhotoActivity next time.
                        if (obj != null && obj is VideoOb
                            && obj.extpic != null) {
                            ExtPhotoActivity.startForResult(
                                this@MaterialManageActivity,
                                obj.extpic,
                                993
                            )
                        } else // 裁剪旋转
                            openCropRotate(materialItem.mediaObject)
                    }
                }

                // The grid deselects by media path, not by position, then the counters and bottom
                // bar are recomputed from the strip.
                override fun onItemDelete(position: Int, mediaObject: MediaObject?) {
                    mediaObject?.let {
                        materialAdapter!!.removeSelectedItem(it.mediaPath)
                    }
                    updateSelectionState()
                }

            })
            // 是否显示编辑图标
            setHideEditIcon(true)
        }
        // 当前所选择的媒体文件
        this.rvCheckedMedia.run {
            val linearLayoutManager = LinearLayoutManager(
                this@MaterialManageActivity,
                RecyclerView.HORIZONTAL, false
            )
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = checkedAdapter
            // Attaching the drag helper enables long-press reordering. With this horizontal
            // manager, getMovementFlags allows only LEFT and RIGHT.
            dragHelper.attachToRecyclerView(this)
        }
        /** ****************************右侧已选择文件 end***************************** */

        materialAdapter = MaterialManageAdapter(this@MaterialManageActivity)
        // Items whose view type is 1 take all 3 spans and so fill a row of their own; every other
        // item takes one column.
        val gmlm = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (materialAdapter!!.getItemViewType(position) == 1) spanCount
                    else 1
                }
            }
        }
        materialAdapter!!.setMaterialListener(this@MaterialManageActivity)
        // 媒体文件
        viewRecycler.run {
            layoutManager = gmlm
            adapter = materialAdapter
        }

        importBtn.setOnClickListener {
            importSelectedMedia()
        }

        llAdd.setOnClickListener {
            AgentEvent.report("library_add")
            // Request 994 returns to onActivityResult, which reloads materials while keeping the
            // currently checked paths.
            SelectMediaActivity.startForResult(this@MaterialManageActivity, 0, 994)
        }

        ivClose.setOnClickListener {
            finish()
        }
        showMaterialTip()
    }

    /**
     * 判断是否选中
     */
    override fun isItemSelected(key: Int): Boolean {
        // Returns true only when mediaObjects holds an object for the key. updateFromMediaObject
        // stores one only for items whose edit differs from the original, and strip membership is
        // never consulted.
        return mediaObjects[key] != null
    }

    /**
     * 查看选中顺序
     */
    override fun getSelectionOrder(key: Int): Int {
        // Returns the 1-based position of the first strip item whose imageItemKey equals key; for
        // example, a match at index 2 returns 3. It returns 0 when there is no match or when the
        // adapter or its list is null.
        return checkedAdapter?.run {
            getDataList()?.forEachIndexed { index, materialItem ->
                val imageItem = materialItem.imageItem
                if (imageItem?.imageItemKey == key) return index + 1
            }
            0
        } ?: 0
    }

    /**
     * 初始化图片缓存
     */
    private fun initImageCache() {
        // init image cache params
        val cacheParams = ImageCache.ImageCacheParams(this, "video_thumbnails")
        cacheParams.setMemCacheSizePercent(0.05f) // Set memory cache to 5% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        this.imageFetcher = GalleryImageFetcher(this, resources.getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                resources.getDimensionPixelSize(R.dimen.video_list_grid_item_height))
        this.imageFetcher?.setLoadingImage(null)
        this.imageFetcher?.addImageCache(this, cacheParams)
    }

    /**
     * The loading indicator shown here is hidden in onMaterialFilesSelected. The three folder
     * names are passed in the order folder2, folder1, folder. The empty list means no paths are
     * preselected on first load.
     */
    fun initPresenterData() {
        showLoading()
        CoreService.getInstance().materialManager.initFolderNames(
            getString(R.string.library_txt_folder2),
            getString(R.string.library_txt_folder1),
            getString(R.string.library_txt_folder)
        )
        presenter.loadMaterials(ArrayList())
    }

    override fun createPresenter(): MaterialPresenter {
        return MaterialPresenterImpl(this)
    }

    /**
     * 触摸主窗体时，清除提示弹窗
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch event, including the first down, removes both tips before dispatching.
        // Nulling popTips also cancels a pending add in showMaterialTip, which checks getPopTips()
        // for null. Errors are printed and the event is still dispatched.
        val contentLayout = window.decorView as FrameLayout
        try {
            contentLayout.removeView(popTips)
            popTips = null
            contentLayout.removeView(clickTips)
            clickTips = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 展示点击提示
     */
    private fun showClickTip() {
        // The config flag is cleared only after the code passes both early returns (no first
        // photo, or no laid-out view for it). Until then, the tip is retried on each later load.
        if (!ConfigMng.getInstance().getBoolean("key_is_show_material_click_tip", true)) {
            return
        }
        val firstIndex = materialAdapter!!.indexOfFirstPhoto()
        if (firstIndex == -1) return

        clickTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_material_click_tips, null)
        val contentLayout: FrameLayout = window.decorView as FrameLayout
        if (contentLayout.indexOfChild(clickTips) == -1) {
            clickTips?.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val targetView = viewRecycler.layoutManager?.findViewByPosition(firstIndex) ?: return
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // In RTL layouts the 30dp inset is applied as marginEnd instead of marginStart, so the
            // tip keeps the same distance from the leading edge.
            if (RtlUtils.isRtl()) {
                params.marginEnd = DensityUtils.dp2px(30f)
            } else {
                params.marginStart = DensityUtils.dp2px(30f)
            }
            // The target's position is taken in window coordinates, which match the decor view.
            // The tip sits 48dp below the middle of the first photo.
            val location = IntArray(2)
            targetView.getLocationInWindow(location)
            // For example, with the photo's top at 400px, a height of 300px and density 3,
            // topMargin is 400 + 150 + 144 = 694px.
            params.topMargin = location[1] + targetView.height / 2 + DensityUtils.dp2px(48f)
            contentLayout.addView(clickTips, params)
        }

        ConfigMng.getInstance().setBoolean("key_is_show_material_click_tip", false)
        ConfigMng.getInstance().commit()
    }

    /**
     * 展示素材提示
     */
    private fun showMaterialTip() {
        // The flag is cleared right away, before the delayed add. If a touch within the 500 ms
        // nulls popTips, or the activity is destroyed first, the tip is never offered again.
        if (!ConfigMng.getInstance().getBoolean("key_is_show_material_tip", true)) {
            return
        }
        popTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_material_tips, null)
        val contentLayout: FrameLayout = window.decorView as FrameLayout
        contentLayout.postDelayed({
            // The delayed block re-checks destruction, a tip already removed by a touch, and a tip
            // already attached, so it adds the view at most once.
            if (isDestroyed || getPopTips() == null) return@postDelayed
            if (contentLayout.indexOfChild(getPopTips()) != -1) return@postDelayed

            val llAdd = findViewById<LinearLayout>(R.id.llAdd)
            // The overlay starts 16dp from the top and is 8dp shorter than llAdd's top offset. For
            // example, at density 2 with llAdd.top at 1500px, the height is 1484px and the top
            // margin is 32px.
            val height = llAdd.top - DensityUtils.dp2px(8f)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            params.topMargin = DensityUtils.dp2px(16f)
            contentLayout.addView(getPopTips(), params)
        }, 500L)

        ConfigMng.getInstance().setBoolean("key_is_show_material_tip", false)
        ConfigMng.getInstance().commit()
    }

    /**
     * 素材监听选中
     */
    override fun onItemSelected(item: ImageItem, selected: Boolean) {
        // If no media object can be built, the event is ignored. Deselection removes the object
        // from the strip. Selection may first convert a still image in the background through
        // prepareAndApply.
        val mediaObject = createMediaObject(item) ?: return
        if (!selected) {
            checkedAdapter?.removeItem(mediaObject)
            updateSelectionState()
        } else {
            prepareAndApply(item, mediaObject)
        }
    }

    /**
     * 这是对收藏夹的具体图片进行操作的监听，例如点击等。
     * @param position 所点击的下标
     * @param item 图片信息
     */
    override fun onItemClick(position: Int, item: ImageItem?) {
        onItemToggled(position, item)
    }

    /**
     * 文件夹点击（具体时间下面的文件列表）
     */
    override fun onDateClick(item: ImageDateItem?) {
        // The strip's image dataPaths are serialized as a JSON string array and sent to
        // MaterialFileActivity with request 996. Items without an imageItem or a dataPath are
        // skipped, and no JSON is built when the strip is empty. item must be non-null, since
        // fileId is force-unwrapped.
        val checkedList = checkedAdapter?.copyData()
        var selectResults = ""
        if (checkedList!!.isNotEmpty()) {
            val stringList = ArrayList<String>()
            checkedList.forEach {
                val imageItem = it.imageItem
                if (imageItem != null) {
                    imageItem.image?.dataPath?.let { path -> stringList.add(path) }
                }
            }
            selectResults = Gson().toJson(stringList)
        }
        MaterialFileActivity.start(this@MaterialManageActivity,
            item?.fileId!!, item.date,
            selectResults, 996)
    }

    /**
     * 删除素材
     * @param materialId Long 素材ID
     */
    override fun onMaterialRemoved(materialId: Long) {
        presenter.deleteMaterial(materialId)
    }

    /**
     * 选择素材后回调
     */
    override fun onMaterialFilesSelected(
        selectPathList: MutableList<String>,
        fileList: ArrayList<ImageDateItem>,
        materialList: ArrayList<MyMaterialInfo>
    ) {
        // Builds the device gallery listing. When the listing is null, loading is hidden and
        // nothing else changes.
        val bundle = ImageManager.getImageListParam(true, true)
        val iterator = ImageManager.makeImageList(contentResolver, bundle)
        val imageDateList = ArrayList<ImageDateItem>()
        val selectList = ArrayList<ImageItem>()
        if (iterator == null) {
            hideLoading()
            return
        }
        ThreadPoolUtils.executeEx(
            Runnable {
                // An empty listing closes the iterator and hides loading without touching the
                // grid.
                if (iterator != null && !iterator.isEmpty) {
                    try {
                    if (!materialList.isNullOrEmpty()) {
                        materialList.forEach { materialInfo ->
                            Logger.log(TAG, "getMaterialToImageDate:path:${materialInfo.path}")
                            var isVideoItem = false
                            // Each material entry scans the whole gallery, so m materials and n
                            // gallery items cost m times n lookups. A path present twice in the
                            // gallery yields two grid entries.
                            for (i in 0 until iterator.count) {
                                var galleryImage: GalleryImage?
                                try {
                                    galleryImage = iterator.getImageAt(i)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    galleryImage = null
                                }
                                // The same filters run in both passes: entries with a null or
                                // empty path, an id of 0 or less, a missing file, or a .wmv name
                                // are skipped.
                                if (galleryImage == null
                                    || TextUtils.isEmpty(galleryImage.dataPath)
                                ) {
                                    continue
                                }
                                if (galleryImage.id <= 0) {
                                    continue
                                }
                                val targetFile = File(galleryImage.dataPath)
                                if (!targetFile.exists()) continue

                                //正常排除wmv格式文件
                                if (targetFile.name.endsWith(".wmv")) continue

                                val imageItem = ImageItem(galleryImage)
                                imageItem.updateTime = targetFile.lastModified()
                                // A video-like entry is dropped only when both getDuration() and
                                // imageItem.duration are under 100. For example, values of 50 and
                                // 3000 keep the entry.
                                if (galleryImage is GalleryVideoLike
                                    && galleryImage.getDuration() < 100
                                    && imageItem.duration < 100
                                ) continue

                                if (materialInfo.path == galleryImage.dataPath) {
                                    val itemDate = ImageDateItem()
                                    itemDate.imageItem = imageItem
                                    // Matched materials become type 2 entries that carry the
                                    // material's group id as fileId and its index as itemId.
                                    itemDate.type = 2
                                    itemDate.fileId = materialInfo.fileGroupId
                                    itemDate.itemId = materialInfo.index
                                    imageDateList.add(itemDate)
                                    isVideoItem = true
                                }
                            }
                            // When no gallery file matches the stored path, a type 2 placeholder
                            // flagged isDel is added, so the missing material still has an entry
                            // with its group and index.
                            if (!isVideoItem) {
                                val imageItem = ImageDateItem()
                                imageItem.type = 2
                                imageItem.fileId = materialInfo.fileGroupId
                                imageItem.itemId = materialInfo.index
                                imageItem.isDel = true
                                imageDateList.add(imageItem)
                            }
                        }
                    }

                    // Second pass: each preselected path is resolved to an ImageItem from the
                    // gallery. Paths that are not found, or that fail the filters, are dropped
                    // silently.
                    if (selectPathList.isNotEmpty()) {
                        selectPathList.forEach {s->
                            for (i in 0 until iterator.count) {
                                var galleryImage: GalleryImage?
                                try {
                                    galleryImage = iterator.getImageAt(i)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    galleryImage = null
                                }
                                if (galleryImage == null
                                    || TextUtils.isEmpty(galleryImage.dataPath)
                                ) {
                                    continue
                                }
                                if (galleryImage.id <= 0) {
                                    continue
                                }
                                val targetFile = File(galleryImage.dataPath)
                                if (!targetFile.exists()) continue

                                //正常排除wmv格式文件
                                if (targetFile.name.endsWith(".wmv")) continue

                                val imageItem = ImageItem(galleryImage)
                                imageItem.updateTime = targetFile.lastModified()
                                if (galleryImage is GalleryVideoLike
                                    && galleryImage.getDuration() < 100
                                    && imageItem.duration < 100
                                ) continue

                                if (s == galleryImage.dataPath) {
                                    selectList.add(imageItem)
                                }
                            }
                        }
                    }
                    } catch (e: Exception) {
                        // The iterator is closed before the exception propagates. The normal path
                        // closes it after both passes.
                        iterator.close()
                        throw e
                    }
                    iterator.close()

                    h.h.b(Callable<Any?> {
                        // Merges fileList with the matched entries through the presenter and
                        // replaces the grid's source. It then empties the strip and the grid
                        // selection before replaying selectList, so the strip ends up holding the
                        // found preselected items in selectList order.
                        hideLoading()

                        imageDateList.let {
                            val imageDateList = presenter.mergeMaterialItems(fileList, imageDateList)
                            materialAdapter?.setSourceItems(imageDateList)
                            // 清空选中
                            checkedAdapter?.data?.clear()
                            materialAdapter?.clearSelection()
                            // data.clear() empties the list without notifying the adapter, so the
                            // empty case notifies explicitly and recomputes the counters.
                            if (selectList.isNullOrEmpty()) {
                                checkedAdapter?.notifyDataSetChanged()
                                updateSelectionState()
                            } else {
                                selectList.forEach {item->
                                    createMediaObject(item)?.let {
                                        applyMediaItem(item, it)
                                    }
                                }
                            }
                        }
                        // The 500 ms delay gives the grid time to lay out, because showClickTip
                        // needs findViewByPosition to return a view.
                        viewRecycler.postDelayed({ showClickTip() }, 500L)
                        null
                    }, h.h.j)
                } else {
                    iterator?.close()
                    hideLoading()
                }
            }
        )
    }

    /**
     * 由素材条目创建媒体对象，已编辑过的条目使用保存的媒体对象
     */
    private fun createMediaObject(item: ImageItem): MediaObject? {
        var mediaObject: MediaObject? = null
        try {
            // Lookup order: an edited object stored under the hash of the gallery dataPath, then
            // one stored under the hash of item.path (a converted copy), and only then a new
            // object.
            mediaObject = mediaObjects[item.image.dataPath.hashCode()]
            if (mediaObject == null) {
                if (!TextUtils.isEmpty(item.path)) {
                    mediaObject = mediaObjects[item.path.hashCode()]
                }
                if (mediaObject == null) {
                    // A new object is built from item.path when one is set, otherwise from the
                    // gallery dataPath.
                    mediaObject = if (!TextUtils.isEmpty(item.path)) {
                        MediaObject(this, item.path)
                    } else {
                        MediaObject(this, item.image.dataPath)
                    }
                    val image = item.image
                    // Only image and video info types get a VideoOb tag carrying their isNeedPay
                    // value. Any other image type leaves the tag unset.
                    if (image is IImageInfo) {
                        val videoOb = VideoOb(mediaObject)
                        videoOb.setNeedPay((item.image as IImageInfo).isNeedPay)
                        mediaObject.tag = videoOb
                    } else if (image is IVideoInfo) {
                        val videoOb = VideoOb(mediaObject)
                        videoOb.setNeedPay((item.image as IVideoInfo).isNeedPay)
                        mediaObject.tag = videoOb
                    }
                    // 静态图片默认时长 4 秒
                    if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage) {
                        val duration = 4f
                        mediaObject.setIntrinsicDuration(duration)
                        mediaObject.setTimeRange(0f, duration)
                    }
                    // The new object's angle and path are written back into the item, so later
                    // lookups and comparisons use them. A reused stored object does not rewrite
                    // the item.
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
     * 点击 item 编辑
     */
    fun openItemEditor(item: ImageItem): Int {
        // Returns 2 when no media object can be built, and 0 otherwise, including when a retry is
        // scheduled. While resolveMediaObject is converting this path, for example inside
        // PrepareMediaTask off the main thread, convertingPath matches. The method then shows
        // loading and retries every 200 ms until the conversion clears it.
        val mediaObject = createMediaObject(item) ?: return 2
        if (!TextUtils.isEmpty(convertingPath)
            && convertingPath.equals(mediaObject.mediaPath)) {
            DialogUtils.showLoadingDialog(this, "")
            rvCheckedMedia.postDelayed({ openItemEditor(item) }, 200)
            return 0
        }

        //将其转换为可裁剪的对象
        var newMediaObject = mediaObject
        // A path containing "cache_media_" counts as already converted and is used as is. Any
        // other path, or no path, goes through resolveMediaObject, which reuses a strip object or
        // converts.
        if (!TextUtils.isEmpty(item.path)) {
            if (!item.path!!.contains("cache_media_")) {
                newMediaObject = resolveMediaObject(newMediaObject)
            }
        } else {
            newMediaObject = resolveMediaObject(newMediaObject)
        }
        item.path = newMediaObject.mediaPath
        item.path = newMediaObject.mediaPath
        pendingItem = item

        DialogUtils.dismissLoadingDialog()

        // The fast-click check comes after pendingItem is set and any conversion is done, so a
        // swallowed click still updates both.
        if (FastClickUtils.isFastClick()) return 0
        // Both editors return through addMediaObject, 9991 for video and 992 for images. That path
        // adds or updates by path, not by strip index.
        if (newMediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
            // 视频裁剪
            TrimMediaActivity.startForResult(this, newMediaObject, 9991)
        } else {
            // 裁剪旋转
            val scene: Scene = VirtualVideo.createScene()
            scene.addMedia(newMediaObject)
            CropRotateImageMirrorActivity.startForResult(this, scene, 992)
        }
        return 0
    }

    /**
     * 查找关联的素材对象
     * @param mediaObject MediaObject 媒体对象
     */
    private fun findItemFor(mediaObject: MediaObject): ImageItem? {
        // Match order: pendingItem when its key equals the hash of the returned path, then
        // pendingItem when its own path hashes the same. Next, any returned path containing "temp"
        // is attributed to pendingItem, and pendingItem.path is rewritten to it. Only after these
        // checks is the grid adapter searched by key or path.
        if (pendingItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)
                && pendingItem?.imageItemKey == mediaObject.mediaPath.hashCode()) {
            return pendingItem
        }

        if (pendingItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)
                && !TextUtils.isEmpty(pendingItem?.path) && pendingItem?.path.hashCode() == mediaObject.mediaPath.hashCode()) {
            return pendingItem
        }

        if (pendingItem != null && mediaObject.mediaPath.contains("temp")) {
            pendingItem?.path = mediaObject.mediaPath
            return pendingItem
        }
        return materialAdapter?.findItemByKeyOrPath(mediaObject.mediaPath)
    }

    /**
     * 根据媒体对象更新
     * @param mediaObject MediaObject 媒体对象
     */
    private fun updateFromMediaObject(mediaObject: MediaObject): ImageItem? {
        // Decides whether to keep the returned object as an edit override in mediaObjects, keyed
        // by the matched item's imageItemKey. With no matched item, nothing is stored but the grid
        // may still refresh.
        val matchedItem = findItemFor(mediaObject)
        matchedItem?.let {
            if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                // 视频
                val videoInfo = it.image as GalleryVideoLike
                // The trim span is multiplied by 1000, rounded to the nearest Long and compared exactly with
                // videoInfo.duration. For example, trimStart 2.0 and trimEnd 14.5 give 12500, so
                // the edit counts as unchanged only if duration is exactly 12500. The cast also
                // requires the matched item's image to be a GalleryVideoLike.
                val durationSame = ((mediaObject.trimEnd - mediaObject.trimStart) * 1_000).roundToLong() == videoInfo.duration
                if (durationSame && mediaObject.showAngle == it.angle) {
                    // Removing the override lets createMediaObject rebuild an unedited object from
                    // the original path next time.
                    mediaObjects.remove(it.imageItemKey)
                } else {
                    mediaObjects[it.imageItemKey] = mediaObject
                }
            } else {
                // 照片
                if (mediaObject.showAngle != it.angle) {
                    mediaObjects[it.imageItemKey] = mediaObject
                } else {
                    mediaObjects.remove(it.imageItemKey)
                }
            }
        }
        refreshItemIfSelected(mediaObject)
        return matchedItem
    }

    private fun refreshItemIfSelected(mediaObject: MediaObject) {
        // Checks pendingItem rather than strip membership: the grid is refreshed only when the
        // returned path's hash equals the pending item's key.
        if (pendingItem?.imageItemKey == mediaObject.mediaPath.hashCode()) {
            materialAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 初始化素材与已选列表
     * @param mediaObject MediaObject 媒体对象
     */
    private fun applyMediaItem(item: ImageItem, mediaObject: MediaObject) {
        addToChecked(item, mediaObject)
        updateSelectionState()
    }

    private fun prepareAndApply(item: ImageItem, mediaObject: MediaObject) {
        // Still images whose path lacks "cache_media_" are converted by PrepareMediaTask and reach
        // the strip only when the task finishes. Videos and already-cached images are added at
        // once.
        if (mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (!TextUtils.isEmpty(item.path) && item.path!!.contains("cache_media_")) {
                applyMediaItem(item, mediaObject)
            } else {
                PrepareMediaTask(item, mediaObject).execute()
            }
        } else {
            applyMediaItem(item, mediaObject)
        }
    }

    /**
     * 切换条目选中状态并打开编辑
     */
    fun onItemToggled(position: Int, item: ImageItem?) {
        // item.selected is flipped before the editor opens. If openItemEditor returns 2, the flag
        // stays flipped but the grid is not refreshed.
        if (materialAdapter == null
                || materialAdapter!!.itemCount <= 0
                || item == null) return

        item.selected = !item.selected
        if (openItemEditor(item) == 0) {
            // 刷新条目
            materialAdapter!!.notifyDataSetChanged()
        }
        updateSelectionState()
    }

    /**
     * 刷新选中状态与底部信息
     */
    fun updateSelectionState() {
        // Counts and totals are rebuilt from the strip on every call. Videos and motion images add
        // their own duration, and other stills add 4, matching createMediaObject's default. For
        // example, one 12.5 video and two stills give 20.5 over 3 items.
        val empty = checkedAdapter!!.copyData().isEmpty()
        if (empty) {
            tvMediaHint.visibility = View.VISIBLE
            importBtn.isEnabled = false
            rl_bottom.visibility = View.GONE
            llAdd.visibility = View.VISIBLE
        } else {
            importBtn.isEnabled = !checkedAdapter!!.copyData().isEmpty()
            rl_bottom.visibility = View.VISIBLE
            llAdd.visibility = View.GONE
        }
        var durationMs = 0f
        var videoCount = 0
        var imageCount = 0
        checkedAdapter?.copyData()?.forEach {
            val mediaObject = it.mediaObject
            if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                durationMs += mediaObject.duration
                videoCount++
            } else {
                durationMs += if (mediaObject.isMotionImage) {
                    mediaObject.duration
                } else {
                    4f
                }
                imageCount++
            }
        }

        updateTimeInfo(videoCount, imageCount, durationMs)
    }

    /**
     * When the strip already holds the returned path's hash, the slot at index is replaced, not
     * the slot that matched. A result whose path is new, such as a converted copy, is appended
     * instead.
     */
    private fun updateCheckedAt(index: Int, mediaObject: MediaObject?) {
        if (mediaObject == null) return
        val item = updateFromMediaObject(mediaObject)
        val containsPathHash = checkedAdapter!!.containsPathHash(mediaObject.mediaPath.hashCode())
        if (containsPathHash) {
            checkedAdapter?.replaceItem(index, MaterialItem(item, mediaObject))
        } else {
            addToChecked(item, mediaObject)
        }
    }

    /**
     * Like updateCheckedAt, except that an existing entry is updated through updateItem rather
     * than replaced at a fixed index.
     */
    private fun addMediaObject(mediaObject: MediaObject?) {
        if (mediaObject == null) return
        val item = updateFromMediaObject(mediaObject)
        Logger.print("mediaObject.mediaPath " + mediaObject.mediaPath)
        val containsPathHash = checkedAdapter!!.containsPathHash(mediaObject.mediaPath.hashCode())
        if (containsPathHash) {
            checkedAdapter?.updateItem(MaterialItem(item, mediaObject))
        } else {
            addToChecked(item, mediaObject)
        }
    }

    /**
     * The grid marks the item selected only when the object has a non-empty path. The strip scroll
     * is posted so it runs after the new item is laid out.
     */
    private fun addToChecked(item: ImageItem?, mediaObject: MediaObject?) {
        checkedAdapter?.addItem(MaterialItem(item, mediaObject))
        materialAdapter?.let {
            if (mediaObject != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
                it.putSelectedItem(item, mediaObject)
            }
        }
        rvCheckedMedia.post {
            checkedAdapter?.itemCount?.let { itemCount ->
                rvCheckedMedia.smoothScrollToPosition(itemCount)
            }
        }
        updateSelectionState()
    }

    /**
     * 按钮点击（导入点击按钮）
     */
    private fun importSelectedMedia() {
        // With an invalid app key, a missing network shows a toast. Otherwise the SDK is
        // initialised, and after 500 ms the import is retried once, only if the key has become
        // valid; if it is still invalid, nothing further happens.
        if (SdkEntry.appKeyIsInvalid(this)) {
            if (CoreUtils.checkNetworkInfo(this@MaterialManageActivity) == 0) {
                showToast(R.string.index_txt_tips18)
                return
            }
            DialogUtils.showLoadingDialog(this, "")
            ActivityHelper.initSdk(this)
            importBtn.postDelayed({
                DialogUtils.dismissLoadingDialog()
                if (!SdkEntry.appKeyIsInvalid(this)) {
                    importSelectedMedia()
                }
            }, 500L)
            return
        }
        if (checkedAdapter!!.copyData().isEmpty()) {
            DialogUtils.createAlertDialog(this, getString(R.string.media_select),
                getString(R.string.album_no_all),
                getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { dialog, _ ->
                    DialogUtils.dismissLoadingDialog()
                    dialog.dismiss()
                },
                null, null).show()
            return
        }
        checkedAdapter!!.copyData().size
        val mList: List<MaterialItem> = checkedAdapter!!.copyData()
        val mSize = mList.size
        if (mSize == 0) {
            DialogUtils.createAlertDialog(this, getString(R.string.media_select),
                getString(R.string.unsupport_video_o_photo),
                getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { dialog, _ ->
                    DialogUtils.dismissLoadingDialog()
                    dialog.dismiss()
                },
                null, null).show()
            return
        }
        // Disabling the button blocks a second tap while the scenes are built and the activity
        // finishes.
        importBtn.isEnabled = false

        val hasImage: Boolean

        //剪辑跳转
        val mediaObjectList = ArrayList<MediaObject>()
        var hasImage1 = false
        var hasVideo = false
        val sceneList = ArrayList<Scene>()
        // Builds one single-media Scene per strip item in strip order. The video and photo flags
        // only choose which usage events are reported.
        for (i in 0 until mSize) {
            val mediaItem = mList[i]
            if (mediaItem.mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                hasImage1 = true
            } else {
                hasVideo = true
            }
            val scene: Scene = VirtualVideo.createScene()
            scene.addMedia(mediaItem.mediaObject)
            sceneList.add(scene)
            mediaObjectList.add(mediaItem.mediaObject)
        }
        hasImage = hasImage1
        if (hasImage) {
            AgentEvent.report("add_photo")
        }
        if (hasVideo) {
            AgentEvent.report("add_video")
        }
        val intent = Intent()
        intent.putParcelableArrayListExtra("intent_extra_scene", sceneList)

        intent.setClass(this, EditActivity::class.java)
        intent.putExtra("action_source", 0)
        intent.putExtra("action_source_index", 0)
        // The result is set and the activity finishes right after EditActivity is started with
        // request 10, so this screen closes as the editor opens.
        setResult(Activity.RESULT_OK, intent)
        startActivityForResult(intent, 10)
        finish()
    }

    private fun updateTimeInfo(videoCount: Int, imageCount: Int, durationMs: Float) {
        // A total of 0 hides the time label. Otherwise the total is multiplied by 1000 before
        // formatting, so 20.5 is passed as 20500.
        if (durationMs == 0f) {
            importTime.visibility = View.GONE
            importLine.visibility = View.GONE
        } else {
            importTime.visibility = View.VISIBLE
            importTime.text = TimeFormatUtils.formatDuration((durationMs * 1000).toLong())
            importLine.visibility = View.VISIBLE
        }
        // Receives the total of videos and images, not only images.
        updateImportHeader(videoCount + imageCount)

        val info = getString(R.string.index_txt_selected,
            (videoCount + imageCount).toString())
        importInfoText.text = info
    }

    private fun updateImportHeader(imageCount: Int) {
        Logger.log(TAG, "refreshImportTextColor:imageCount:$imageCount")
        // The list panel animates only when its visibility actually changes. Repeated calls in the
        // same state just reset the text colour and labels. In both directions, the bottom
        // background is swapped 150 ms after the 300 ms animation starts.
        if (imageCount > 0) {
            importInfoText.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            importInfoText.visibility = View.VISIBLE
            importTime.visibility = View.VISIBLE
            importLine.visibility = View.VISIBLE
            Logger.log(TAG, "refreshImportTextColor1:" + flSelectList.visibility)
            if (flSelectList.visibility == View.GONE) {
                flSelectList.visibility = View.VISIBLE

                flSelectList.postDelayed({rl_bottom.setBackgroundResource(R.color.color_media_bottom_bg)
                }, 150L)

                AnimUtils.showAnim(flSelectList, 300)
            }
            tvMediaHint.visibility = View.GONE
        } else {
            importInfoText.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white30
                )
            )
            importInfoText.visibility = View.GONE
            importTime.visibility = View.GONE
            importLine.visibility = View.GONE
            if (flSelectList.visibility == View.VISIBLE) {
                flSelectList.postDelayed({rl_bottom.setBackgroundResource(R.drawable.shape_212226_top_radius20)
                }, 150L)

                // GONE is set only when the hide animation ends, so the panel stays visible while
                // it fades.
                AnimUtils.hideAnim(flSelectList, 300, object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        flSelectList.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
            }
            tvMediaHint.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from another screen asks the presenter whether the grid's date items changed,
        // and replaces the source only when they did. dateItems is force-unwrapped, so it must be
        // non-null here.
        if (presenter.isDataChanged(materialAdapter?.dateItems!!)) {
            val imageDateList = presenter.refreshDateItems(materialAdapter?.dateItems!!)
            materialAdapter?.setSourceItems(imageDateList)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The thumbnail cache is cleaned and the strip adapter's executor released, after which
        // the fetcher reference is dropped.
        imageFetcher?.cleanUpCache()
        imageFetcher = null
        checkedAdapter?.releaseExecutor()
    }

    /**
     * 处理各页面返回的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Canceled or failed results are ignored, which leaves pendingIndex unchanged for the next
        // strip click to overwrite.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // Results from openItemEditor: the first media of the returned scene is added or
            // updated by path.
            9991 -> {
                val scene: Scene = data?.getParcelableExtra("intent_extra_scene") ?: return
                addMediaObject(scene.allMedia[0])
            }
            992 -> {
                val scene: Scene = data?.getParcelableExtra("intent_extra_scene") ?: return
                addMediaObject(scene.allMedia[0])
            }
            // Strip-click results replace the slot saved in pendingIndex, then reset it to -1 so a
            // later result cannot reuse a stale slot.
            989 -> {
                if (pendingIndex < 0) return
                val scene: Scene? = data?.getParcelableExtra("intent_extra_scene")
                if (scene != null) {
                    updateCheckedAt(pendingIndex, scene.allMedia[0])
                }
                pendingIndex = -1
            }
            990 -> {
                if (pendingIndex < 0) return
                val scene: Scene? = data?.getParcelableExtra("intent_extra_scene")
                if (scene != null) {
                    updateCheckedAt(pendingIndex, scene.allMedia[0])
                }
                pendingIndex = -1
            }
            // The tag is rebuilt with the trim bounds and the returned ExtPicInfo, so onItemClick
            // sends this item back to ExtPhotoActivity. The cast throws if the extra is missing.
            // The tag is set even when pendingIndex is negative and the result is then dropped.
            993 -> {
                val mediaObject = data?.getParcelableExtra<MediaObject>("extra_media_objects") ?: return
                val startTime = mediaObject.trimStart
                val endTime =  mediaObject.trimEnd

                mediaObject.tag = VideoOb(
                    startTime, endTime,
                    mediaObject.trimStart, mediaObject.trimEnd,
                    mediaObject.trimStart, mediaObject.trimEnd,
                    1,
                    data?.getParcelableExtra<ExtPicInfo>("extra_ext_pic_info") as ExtPicInfo,
                    1
                )

                if (pendingIndex < 0) return
                updateCheckedAt(pendingIndex, mediaObject)
                pendingIndex = -1
            }

            // Passes the strip's current dataPaths as the preselection, so onMaterialFilesSelected
            // restores the same picks after the reload.
            994 -> {
                val list = ArrayList<String>()
                val checkedList = checkedAdapter?.copyData()
                if (checkedList!!.isNotEmpty()) {
                    checkedList.forEach {
                        val imageItem = it.imageItem
                        if (imageItem != null) {
                            imageItem.image?.dataPath?.let { path -> list.add(path) }
                        }
                    }
                }
                presenter.loadMaterials(list)
            }

            // With result_has_finish true, the data is passed up and this screen closes. Otherwise
            // the JSON path list from MaterialFileActivity becomes the preselection for a reload,
            // and a blank or empty list reloads with nothing preselected.
            996 -> {
                val isFinish = data?.getBooleanExtra("result_has_finish", false)
                if (isFinish != null && isFinish) {
                    // 强制退出
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    val strData = data?.getStringExtra("result_select_material")
                    val list = ArrayList<String>()
                    if (!TextUtils.isEmpty(strData)) {
                        val selectResults: List<String> =
                            Gson().fromJson(strData, object : TypeToken<List<String>>() {}.type)
                        if (selectResults.isNotEmpty()) {
                            list.addAll(selectResults)
                        }
                    }
                    presenter.loadMaterials(list)
                }
            }

            // The EditActivity result is handed to this activity's caller unchanged.
            10 -> {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

    }

    /**
     * The conversion runs on a background thread and the strip is updated on the main thread. The
     * execute parameters are ignored; the work uses the mediaObject field.
     */
    inner class PrepareMediaTask (var imageItem: ImageItem?,
        var mediaObject: MediaObject?) : AsyncTask<MediaObject, Int, Any?>() {

        override fun doInBackground(vararg params: MediaObject): Any? {
            mediaObject = resolveMediaObject(mediaObject!!)
            return mediaObject
        }

        /**
         * The item's path is switched to the converted object's path before applying, so later
         * lookups and openItemEditor's "cache_media_" check see the converted file.
         */
        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            if (mediaObject != null && imageItem != null) {
                imageItem?.path = mediaObject?.mediaPath
                applyMediaItem(imageItem!!, mediaObject!!)
            }
        }
    }

    /**
     * A strip item whose image dataPath equals the object's path is reused without converting.
     * Otherwise convertingPath is set for the duration of TimeUtils.convertMediaObject, so
     * openItemEditor waits for the conversion. The converted object is used only when it is not
     * equal to the input.
     */
    private fun resolveMediaObject(mediaObject: MediaObject): MediaObject {
        checkedAdapter?.copyData()?.forEach { item ->
            val path = item.imageItem?.image?.dataPath
            if (path.equals(mediaObject.mediaPath)) {
                return item.mediaObject
            }
        }
        // 记录正在转换的路径
        convertingPath = mediaObject.mediaPath
        var result = mediaObject
        val tmpObject = TimeUtils.convertMediaObject(mediaObject)
        if (tmpObject != mediaObject) {
            result = tmpObject
        }
        convertingPath = null
        return result
    }

    /**
     * 运行交互式裁剪活动
     * @param mediaObject MediaObject 媒体对象
     */
    private fun openCropRotate(mediaObject: MediaObject) {
        // Wraps the media in a single-media scene. The crop result returns under request 990 and
        // replaces the strip slot at pendingIndex.
        val scene: Scene = VirtualVideo.createScene()
        scene.addMedia(mediaObject)
        CropRotateImageMirrorActivity.startForResult(this, scene, 990)
    }

    /**
     * Read by the delayed block in showMaterialTip to learn whether a touch has already cleared
     * the tip.
     */
    fun getPopTips(): View?
    {
        return popTips
    }

    /**
     * Replaces the tip references directly. dispatchTouchEvent removes whatever views these hold
     * from the decor view.
     */
    fun setMPopTips(u:View?){
        popTips = u;
    }

    fun setMClickTips(v:View?){
        clickTips = v;
    }

    /**
     * Returns null until onInitView has created the grid adapter.
     */
    fun getMaterialAdapter(): MaterialManageAdapter? {
        return materialAdapter
    }

}
