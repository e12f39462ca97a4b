package com.cylerix.media

import android.app.Dialog
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.config.UIConfiguration
import com.cylerix.core.VirtualVideo
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.gallery.IImage
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.gallery.ImageManager
import com.cylerix.core.models.media.MediaObject
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.media.adapter.BucketListAdapter
import com.cylerix.media.adapter.FileSelectListAdapter
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.gif.GifMainFragment
import com.cylerix.media.google.GooglePhotoFragment
import com.cylerix.media.material.MaterialMainFragment
import com.cylerix.media.material.MyMaterialMainFragment
import com.cylerix.model.ImageDateItem
import com.cylerix.model.ImageItem
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.api.GoogleApiClient
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.model.info.ResourceInfo
import app.dialog.CancelableDialog
import app.ui.lifecycle.LifecycleListener
import app.view.gesture.TouchHandler
import java.io.File
import java.util.Collections

class SelectMediaActivity : BaseActivity<LifecycleListener>(), BaseSelectFragment.Listener, Selectable,
    MediaListAdapter.SelectListener, TouchHandler, ActionListener {

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            refreshPage(position)
        }
    }

    private val pictureRequestCode = 2
    private val bucketList = ArrayList<ResourceInfo>()
    private var bucketListStartY = 0f
    private var isShowingHint = false
    private var shouldRefresh = true
    private var hasChanged = false
    private var autoFinish = false
    private var isMultiMode = true
    private var maxCount = 0
    private var isEditFlow = true
    private var allowedSuffixes = ArrayList<String>()
    private var minTotalLimit = 0
    private var selectMode = 0
    private var maxLimit = 0
    private var autoEditEnabled = false
    private var autoSubmit = false
    private var isExportMode = false
    private var isAnimationEnabled = true
    private var isLimitedDuration = false
    private var maxVideoDuration = 0
    private var previewIndex = -1
    private var compressingVideo: VirtualVideo? = null
    private var initialTabType = 0
    private var imageList: IImageList? = null
    private var cacheManager: CancelableDialog? = null
    private var actionCode = -1
    private var isPreview = false

    /**
     * Copied once at construction, so it starts at 0 and does not follow later changes to
     * initialTabType.
     */
    private var tabIndex = initialTabType
    private var fileSelectFragment: FileSelectFragment? = null
    private var photoSelectFragment: PhotoSelectFragment? = null
    private var videoFragment: VideoSelectFragment? = null

    private var videoPhotoPageIndex = 0
    private val photoPageIndex = 2
    private val videoPageIndex = 1
    private val fileTab = 1
    private var emptyView2: View? = null
    private var emptyView: View? = null

    private var videoPhotoSelectFragment: VideoPhotoSelectFragment? = null

    private var materialMainFragment: MaterialMainFragment? = null
    private val materialTabIndex = 1

    private var gifMainFragment: GifMainFragment? = null
    private val gifTabIndex = 2

    private var myMaterialMainFragment: MyMaterialMainFragment? = null
    private val myMaterialTabIndex = 3

    private var googlePhotoFragment: GooglePhotoFragment? = null
    private val googlePhotoTabIndex = 4
    private var hideMyMaterial = false

    private var isEditFile = false
    private var mediaObjectCache = HashMap<Int, MediaObject>()

    private var minDuration: Int = 0

    private var templateInfo: AETemplateInfo? = null

    private var dragFromPosition = -1
    private val invalidPosition = -1

    private var uiConfig: UIConfiguration? = null
    private val isDragEnabled = true
    private var currentTabIndex: Int = -1
    private var isSlidePanelVisible = false
    private var isAnimating = false
    private var currentImageItem: ImageItem? = null
    private var pendingAction: Runnable? = null
    private var expectedState = 0
    /**
     * The tab starts at expectedState, the local media tab.
     */
    private var currentTab = expectedState
    private var needReloadData: Boolean = false
    private var isBottomTitleVisible: Boolean = false
    private var isAlbumBottomBarHidden = false
    private var currentDailyMode = -1
    private var createFolderDialog: Dialog? = null
    private var pendingImageItem: ImageItem? = null
    private var bottomBarMode = -1
    private var keyword: String? = null

    private var checkedAdapter: MediaCheckedAdapter? = null
    private var fileSelectAdapter: FileSelectListAdapter? = null
    private var bucketListAdapter: BucketListAdapter? = null
    private var isMultiSelectEnabled: Boolean = false
    private var lastClickTime = 0L
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
                //表格布局，则上下左右都可以拖动
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else if (recyclerView.layoutManager is LinearLayoutManager) {
                //列表布局
                val manager = recyclerView.layoutManager as LinearLayoutManager
                if (manager.orientation == LinearLayoutManager.HORIZONTAL) {
                    //水平列表，则可左右拖动
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                } else {
                    //垂直列表，则可上下拖动
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
            } else {
                // Any other layout manager gets no drag directions, so its items cannot be moved.
                0
            }
            // Swipe flags are 0, so only dragging is possible and onSwiped is never reached.
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // A null media list or an invalid adapter position makes the swap throw. The exception
            // is swallowed, and true is still returned, so the helper treats the move as done.
            try {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // The list is swapped before notifyItemMoved so that the data already matches when
                // the view moves.
                Collections.swap(
                    checkedAdapter?.getMediaList(),
                    fromPosition,
                    toPosition
                ) //交换集合中拖动前和拖动后的数据位置
                checkedAdapter?.notifyItemMoved(fromPosition, toPosition) //交换RecyclerView列表中拖动前和拖动后的位置
            } catch (e: Exception) {
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // Any drag start gives a 70 ms vibration. Returning to idle does not vibrate.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {//状态改变时
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(70)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)
            // The full rebind is posted so that it runs after clearView returns, not while the
            // helper is still resetting the dragged view.
            recyclerView.post {
                checkedAdapter?.notifyDataSetChanged()
            }
            // After a drop, the source list is refreshed so it shows the new order of the checked
            // items. Modes 1 and 2 refresh a fixed fragment, and any other mode goes by the
            // current tab.
            when (selectMode) {
                // 视频选择模式
                1 -> {
                    videoFragment?.refreshData()
                    if (currentTab == myMaterialTabIndex) {
                        myMaterialMainFragment?.refreshSelectFragments()
                    }
                    if (currentTab == googlePhotoTabIndex) {
                        googlePhotoFragment?.refreshAdapter()
                    }
                }

                // 图片选择模式
                2 -> {
                    photoSelectFragment?.refreshData()
                    if (currentTab == myMaterialTabIndex) {
                        myMaterialMainFragment?.refreshSelectFragments()
                    }
                    if (currentTab == googlePhotoTabIndex) {
                        googlePhotoFragment?.refreshAdapter()
                    }
                }

                else -> {
                    // expectedState is 0, the tab that holds the local media pager.
                    if (currentTab == expectedState) {
                        // Page indices 0, 1 and 2 pick the combined, video and photo fragments.
                        if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPhotoPageIndex) {
                            videoPhotoSelectFragment?.refreshData()
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == photoPageIndex) {
                            photoSelectFragment?.refreshData()
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPageIndex) {
                            videoFragment?.refreshData()
                        }
                    } else if (currentTab == materialTabIndex) {
                        materialMainFragment?.reloadFragments()
                    } else if (currentTab == gifTabIndex) {
                        gifMainFragment?.reloadFragments()
                    } else if (currentTab == myMaterialTabIndex) {
                        myMaterialMainFragment?.refreshSelectFragments()
                    } else if (currentTab == googlePhotoTabIndex) {
                        googlePhotoFragment?.refreshAdapter()
                    }
                }
            }
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }
    })

    /**
     * Confirming needs multi-select on and the album bottom bar shown.
     */
    override fun canConfirmSelection(): Boolean {
        return isMultiSelectEnabled && !isAlbumBottomBarHidden
    }

    override fun startGoogleSignIn(googleApiClient: GoogleApiClient) {
        // The sign-in result comes back under request code 996.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 996)
    }

    // =========================================================================
    //  资源加载
    // =========================================================================
    fun loadMediaAndMaterials(fileList: List<FileGroupInfo>, materialList: List<MyMaterialInfo>) {
        val param = ImageManager.createListParam(true, true)
        val list = ImageManager.queryImageList(contentResolver, param)
        val imageDateItems = ArrayList<ImageDateItem>()
        if(list != null){
            // The query runs on the calling thread, but the per-item scan, which touches files on
            // disk, runs on a background thread.
            ThreadPoolUtils.executeBackground {
                if (list != null && !list.isEmpty) {
                    if (materialList.isNotEmpty()) {
                        materialList.forEach {
                            // The whole media list is scanned once per material, so 3 materials
                            // and 200 media items make 600 getImage calls.
                            for (i in 0 until list.count){
                                var image: IImage? = null
                                try {
                                    image = list.getImage(i)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // An entry needs a positive id and a non-empty path. An entry
                                // whose file is gone from disk is dropped on the next line.
                                if (image != null && !TextUtils.isEmpty(image.dataPath) && image.id > 0) {
                                    val file = File(image.dataPath)
                                    if (!file.exists())
                                        continue
                                    if (file.name.endsWith(".wmv")) {
                                        continue
                                    }
                                    val imageItem = ImageItem(image).apply {
                                        // The file's modification time is used as the update time.
                                        updateTime = file.lastModified()
                                    }
                                    // A video is skipped only when both its own duration and the
                                    // ImageItem's duration are under 100; either value at 100 or
                                    // more keeps it.
                                    if (image is IVideo && image.duration < 100 && imageItem.duration < 100)
                                        continue
                                    // Only media whose data path equals a material's path are
                                    // added. If two materials share a path, that item is added
                                    // once for each of them.
                                    if (it.path == image.dataPath){
                                        // Matched items are tagged with type 2 and carry the
                                        // material's file group id, which links them to their
                                        // group.
                                        val info = ImageDateItem().apply {
                                            this.imageItem = imageItem
                                            this.type = 2
                                            this.fileId = it.fileGroupId
                                        }
                                        imageDateItems.add(info)
                                    }
                                }
                            }
                        }
                    }
                    // The list is closed only after every material has been matched against it.
                    // With an empty list, nothing is closed and the adapter keeps its old data.
                    list.close()
                    // When materialList is empty, imageDateItems stays empty and the groups are
                    // built from fileList alone.
                    val list2 = buildFileGroupItems(fileList, imageDateItems)
                    fileSelectAdapter?.setList(list2)
                }
            }
        }
    }

}
