/*
 * Hosts the media picker that lets the user choose photos, videos, gifs, stock material, personal
 * library items and Google Photos items, then prepares the picks and returns or forwards them.
 * Picks arrive from the page and tab fragments through onItemSelectChanged, onSelectItem and
 * onActivityResult. They land in checkedAdapter through notifyMediaSelected, which also marks the
 * pick in the fragment of the current tab, and updateSelectCount then redraws the bottom bar. The
 * shared state is checkedAdapter's ordered list, mediaObjectCache of edited media, tabIndex and
 * the ViewPager page. On confirm, confirmSelection builds one Scene per pick, and prepareScenes
 * converts gifs, downscales large images and compresses large videos before the result is sent.
 * onCreate must run parseIntentExtras before applyIntentFormat and afterCreate, because both read
 * the fields and uiConfig it sets.
 */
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
import com.cylerix.function.crop.CropRotateMirrorActivity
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
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import app.media.DialogToastUtils
import bolts.Continuation
import bolts.Task
import com.cylerix.core.listener.CommonListener
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import app.util.DigestUtils
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.view.SelectMediaTopItem
import kotlin.jvm.internal.Ref
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import app.permission.NotchUtils
import app.model.info.ItemDetail
import lib.common.grade.util.ClickUtils
import com.cylerix.core.agent.AgentEvent
import android.content.Context
import android.graphics.Color
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cylerix.adapter.VideoPageAdapter
import app.permission.AnimatorUtils
import app.share.ViewAnimations
import app.model.info.ImageMediaPair
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import android.content.DialogInterface
import android.view.animation.Animation
import app.ads.AdManager
import app.editor.log.DeviceUtil
import app.media.EditorUtils
import app.permission.ToastUtil
import com.cylerix.api.SdkEntry
import com.cylerix.edit.EditActivity
import com.cylerix.edit.batch.BatchEditActivity
import com.cylerix.edit.doge.DogeEditActivity
import com.cylerix.function.template.edit.TemplateAutoActivity
import kotlin.math.abs
import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cylerix.core.agent.MaterialUseEvent
import com.cylerix.core.exception.InvalidArgumentException
import com.cylerix.core.gallery.Image
import com.cylerix.core.module.CoreService
import com.cylerix.model.IImageInfo
import com.cylerix.model.IVideoInfo
import com.cylerix.model.VideoOb
import app.permission.TimeFormatter
import app.media.PathUtils
import android.net.Uri
import android.view.LayoutInflater
import android.widget.ImageView
import com.cylerix.core.push.PushHelper
import com.cylerix.media.material.MaterialPicActivity
import com.cylerix.media.material.MaterialPlayActivity
import app.editor.host.TextAndScaleSource
import com.cylerix.core.utils.ConfigMng
import com.cylerix.view.ad.LoadingADHelper
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import kotlinx.android.synthetic.main.activity_select_media.*
import kotlin.math.min
import kotlin.math.roundToLong
import android.os.Bundle
import android.util.Log
import com.cylerix.model.ExtPicInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import app.permission2.PermissionManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.dialog.Dialogs
import app.share.LeadingSpaceWatcher
import app.editor.log.KeyboardUtils
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.MainSeleteSpeechEventBean
import app.permission.PermissionUtils
import app.ui2.ActivityLauncher

// 媒体选择页面，支持照片、视频、Gif、文件、谷歌相册、素材、我的素材多种来源的展示与选择
class SelectMediaActivity : BaseActivity<LifecycleListener>(),
    BaseSelectFragment.Callback,
    Selectable,
    MediaListAdapter.SelectListener,
    TouchHandler,
    ActionListener {

    /**
     * Only page selection does any work here: it makes refreshPage push the checked list into the
     * page that just became visible. onDestroy unregisters this listener.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // refreshPage does not use the position it receives; it reads the pager's currentItem
            // again to pick the fragment.
            refreshPage(position)
        }
    }

    /**
     * Request code for a capture screen. Its result carries either intent_key_picture_path or
     * intent_key_video_path, and onActivityResult reloads the matching folders.
     */
    private val pictureRequestCode = 2
    /**
     * handleBackPress opens the bucket panel only while this list holds entries; when it is empty,
     * back finishes the activity.
     */
    val bucketList = ArrayList<ResourceInfo>()

    @JvmField
    var bucketListStartY: Float = 0f

    @JvmField
    var isShowingHint: Boolean = false

    var shouldRefresh = true
    var hasChanged = false
    // a running bucket scan (LoadBucketListTask) stops when this is set
    var scrolling = false

    /**
     * Read from action_append and forced true in template mode. It routes confirmSelection into
     * the branch that either starts TemplateAutoActivity or returns extra_media_list.
     */
    @JvmField
    var autoFinish: Boolean = false

    /**
     * Read from album_is_show_crop (default true) and reported through isClipSupported.
     */
    var isMultiMode = true

    /**
     * Pick limit used by canSelectMore, where 0 means unlimited. afterCreate takes it from
     * uiConfig.mediaCountLimit, and a non-negative append_max overrides that value.
     */
    @JvmField
    var maxCount: Int = 0

    /**
     * While true, onSelectItem opens the trim or crop screen before a pick is added; while false,
     * the pick is added directly. album_only turns it off, and template mode turns it back on.
     */
    var isEditFlow = true

    /**
     * Filled with ".gif" and ".webp" when the launch hides those formats. isFileAllowed matches
     * paths against it, and the Google Photos fragment receives it as its filter.
     */
    var allowedSuffixes = ArrayList<String>()

    /**
     * From param_limit_min. When nonzero, confirmSelection refuses to continue with fewer picks
     * than this.
     */
    @JvmField
    var minTotalLimit: Int = 0

    /**
     * From album_format_type. Mode 1 builds only the video page and mode 2 only the photo page;
     * any other value builds the combined, video and photo pages. Mode 3 also starts on fileTab.
     * applyIntentFormat can replace the raw value.
     */
    @JvmField
    var selectMode: Int = 0

    /**
     * From album_max_size_image. setupTabs passes it to the photo fragments as setMaxFileSizeKb
     * and as the first argument of setMaxSizes.
     */
    @JvmField
    var maxLimit: Int = 0

    /**
     * From album_only. It turns off the edit flow and, in afterCreate, multi-select when the limit
     * is one. With actionCode -1, confirmSelection returns plain album_result paths.
     */
    @JvmField
    var autoEditEnabled: Boolean = false

    /**
     * From album_is_compress. onItemSelectChanged hands each pick to onMediaChecked, which
     * confirms at once without any count checks.
     */
    @JvmField
    var autoSubmit: Boolean = false

    /**
     * Set by ae_media or by template mode. It makes isHideText return true regardless of the UI
     * configuration.
     */
    @JvmField
    var isExportMode: Boolean = false

    /**
     * From compress_pic (default true). prepareScenes downscales images larger than
     * EditorUtils.maxSize only while this is true.
     */
    var isAnimationEnabled = true

    /**
     * From album_from_replace. It makes getMinDuration return the requested duration and sends
     * confirmSelection into its single-replacement branch.
     */
    @JvmField
    var isLimitedDuration: Boolean = false

    /**
     * Net swipe counter used by onItemTouch, which decrements it on each upward step and
     * increments it on each downward step. handleSwipeToShow waits until its absolute value
     * reaches 5, and both animations reset it to 0.
     */
    @JvmField
    var maxVideoDuration = 0

    /**
     * From action_source_index; forwarded unchanged to EditActivity.
     */
    var previewIndex = -1
    /**
     * The running compression job. onDestroy and the progress dialog's cancel both stop it, and
     * compression callbacks chain on only while it is non-null and isPreview is false.
     */
    private var compressingVideo: VirtualVideo? = null

    /**
     * Index of the album tab. expectedState also starts at 0, so checks of currentTab against
     * expectedState test for this tab.
     */
    @JvmField
    var initialTabType: Int = 0

    // 图片数据源
    @JvmField
    var imageList: IImageList? = null

    /**
     * Cancelable progress dialog for video compression. prepareScenes creates it, compressVideos
     * updates its message, and it is hidden once the queue is empty.
     */
    private var cacheManager: CancelableDialog? = null

    /**
     * From action_source (default -1); it picks the confirm branch. 83 opens TemplateAutoActivity,
     * 85 the batch editor, 90 DogeEditActivity, any other value except -1 goes to EditActivity,
     * and -1 returns the picks. The value 60 also hides the my-material tab.
     */
    var actionCode = -1
    /**
     * Set when the compression dialog is canceled. It stops compressVideos from chaining to the
     * next scene, and prepareScenes clears it at the start of every run.
     */
    private var isPreview = false

    /**
     * Current top tab: 0 album, 1 material, 2 gif, 3 my material, 4 Google Photos, 5 fileTab. The
     * property currentTab reads and writes the same value.
     */
    var tabIndex = initialTabType

    @JvmField
    var fileSelectFragment: FileSelectFragment? = null

    private var photoSelectFragment: PhotoSelectFragment? = null

    var videoFragment: VideoSelectFragment? = null

    /**
     * Pager page numbers in the three-page layout are 0 combined, 1 video and 2 photo. The single
     * page of modes 1 and 2 also has index 0.
     */
    var videoPhotoPageIndex: Int = 0

    /**
     * setupTabs jumps to this page when isFirstLoad is set.
     */
    val photoPageIndex = 2

    val videoPageIndex = 1

    /** The album tab as the all-media launch (album_format_type 3) opens it: apart from the source tabs' indexes (1-4). */
    val fileTab = 5
    /**
     * Sort-tip popup that showSortTip attaches to the decor view; dispatchTouchEvent removes it on
     * the next touch.
     */
    var emptyView2: View? = null
    private var emptyView: View? = null

    private var videoPhotoSelectFragment: VideoPhotoSelectFragment? = null

    fun getVideoSelectFragment() = videoFragment

    fun getPhotoSelectFragment() = photoSelectFragment

    fun getVideoPhotoSelectFragment() = videoPhotoSelectFragment

    @JvmField
    var materialMainFragment: MaterialMainFragment? = null

    /**
     * Tab indexes 1 to 4 share tabIndex's numbering. updateTabSelection shows only the container
     * whose index matches and hides the other three.
     */
    val materialTabIndex = 1

    @JvmField
    var gifMainFragment: GifMainFragment? = null
    val gifTabIndex = 2

    @JvmField
    var myMaterialMainFragment: MyMaterialMainFragment? = null
    val myMaterialTabIndex = 3

    @JvmField
    var googlePhotoFragment: GooglePhotoFragment? = null
    val googlePhotoTabIndex = 4

    /**
     * From add_mymaterial. It hides the my-material tab and replaces the album bottom bar with the
     * add-to-library bar.
     */
    @JvmField
    var hideMyMaterial: Boolean = false

    private var isEditFile = false
   /**
    * Edited media keyed by int item keys. toggleSelection stores a media object only when its trim
    * or angle differs from the gallery item, getMediaObject reads the cache before building a new
    * object, and isConfirmed tests whether a key is present.
    */
   var mediaObjectCache: HashMap<Int, MediaObject> = HashMap()

    private var minDuration: Int = 0

    @JvmField
    var templateInfo: AETemplateInfo? = null

    /**
     * Strip position of the checked item the user tapped. Results 989, 990 and 993 replace the
     * item at this position and then reset it to -1.
     */
    private var dragFromPosition = -1

    /**
     * Default for the template picture and video counts when the intent lacks them.
     */
    val invalidPosition = -1

    /**
     * Built in parseIntentExtras. applyIntentFormat and afterCreate unwrap it with !!, so
     * parseIntentExtras must run first.
     */
    @JvmField
    var uiConfig: UIConfiguration? = null
    /**
     * Always true; it gates taps on checked items and the compression loop.
     */
    private val isDragEnabled = true
    private var currentTabIndex: Int = -1
    private var isSlidePanelVisible = false
    private var isAnimating = false

    /**
     * Last grid item opened or picked. findImageItem tries it before asking any fragment, and
     * refreshPreviewForItem compares its key with the edited media's path hash.
     */
    var currentImageItem: ImageItem? = null
    /**
     * Run by onRequestPermissionsResult when request code 2 comes back granted, then cleared.
     */
    private var pendingAction: Runnable? = null
    /**
     * Compared with currentTab to decide whether the album pages are the active source; at 0 it
     * matches the album tab.
     */
    var expectedState: Int = 0

    var currentTab: Int
        get() = tabIndex
        set(value) { tabIndex = value }
    private var needReloadData: Boolean = false

    /**
     * From PARAM_AE_MEDIA_detail; turns on template mode. In that mode the bottom title shows the
     * picture and video counts, pick limits follow the template, and import rules change.
     */
    @JvmField
    var isBottomTitleVisible: Boolean = false

    /**
     * From album_is_select_go. Every pick is confirmed immediately, isSelectVisible is false, and
     * isItemClickSelect is true.
     */
    @JvmField
    var isAlbumBottomBarHidden: Boolean = false
    private var currentDailyMode = -1

    private var createFolderDialog: Dialog? = null

    var pendingImageItem: ImageItem? = null

    /**
     * From append_max. When above -1 it overrides maxCount; the value 1 keeps the selected strip
     * and import info hidden.
     */
    var bottomBarMode = -1

    /**
     * When this equals a pick's path, onSelectItem shows progress and retries the pick 200 ms
     * later.
     */
    private var keyword: String? = null

    /**
     * Ordered list of picks as ImageMediaPair. Counts, limits, drag order and the order of scenes
     * on confirm all come from it.
     */
    @JvmField
    var checkedAdapter: MediaCheckedAdapter? = null

    /**
     * Library group list shown in the file-select panel. getSelectedIds holds the ids of the
     * groups chosen to receive picks.
     */
    var fileSelectAdapter: FileSelectListAdapter? = null

    var bucketListAdapter: BucketListAdapter? = null

    /**
     * Drives isCheckMarkEnabled and isSelected. It is false only for single-pick album_only
     * launches.
     */
    @JvmField
    var isMultiSelectEnabled: Boolean = false

    //外部传入，被替换素材的时长
    @JvmField
    var lastClickTime: Long = 0L
    // Log tag, set in onCreate
    var startTime: String? = null

    /**
     * Attached to rvCheckedMedia in afterCreate. A long press starts a drag that reorders the
     * checked picks, and release refreshes whichever fragment shows the current source so it
     * follows the new order.
     */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // rvCheckedMedia uses a horizontal LinearLayoutManager (see initCheckedMedia), so in
            // practice only LEFT and RIGHT drags apply.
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
                // Any other layout manager gets no drag directions, so no drag can start.
                0
            }
            // Swipe flags are 0, so swipe-to-dismiss is off and onSwiped never runs.
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // A failed swap, such as a stale position, is swallowed. Returning true reports the
            // move as done in every case.
            try {
                // ItemTouchHelper calls onMove each time the dragged item passes a neighbour, so
                // each call swaps one step. Dragging A from 0 to 2 in A B C swaps 0↔1, then 1↔2,
                // which gives B C A.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                Collections.swap(
                    checkedAdapter?.mediaList,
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
            // Vibrates for 70 ms when a drag begins. Release reports the idle state, so it does
            // not vibrate.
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
            // The full redraw is posted so that it runs after clearView returns instead of during
            // the drag cleanup.
            recyclerView.post {
                checkedAdapter?.notifyDataSetChanged()
            }
            // Uses the same routing as notifyMediaSelected, so that the fragment showing the
            // current source refreshes against the reordered list.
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
                    // On the album tab the visible pager page decides the fragment; each other tab
                    // reloads or refreshes its own fragment.
                    if (currentTab == expectedState) {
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

        // Dragging starts from a long press on any checked item; there is no separate handle.
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }
    })

    /**
     * The check UI appears only with multi-select on and without immediate-confirm mode.
     */
    override fun isSelectVisible(): Boolean {
        return isMultiSelectEnabled && !isAlbumBottomBarHidden
    }

    /**
     * Starts Google sign-in with request code 996 (RC_SIGN_IN); onActivityResult passes the result
     * on in both its OK and its canceled branches.
     */
    override fun setGoogleApiClient(googleApiClient: GoogleApiClient) {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 996)
    }

    // =========================================================================
    //  资源加载
    // =========================================================================
    fun loadMediaAndMaterials(fileList: List<FileGroupInfo>, materialList: List<MyMaterialInfo>) {
        // Queries every image and video, then matches each library material against them on a
        // background thread. Each material walks the whole cursor, so the work grows with
        // materials times media entries.
        val param = ImageManager.createImageListDefault(true, true)
        val list = ImageManager.queryImages(contentResolver, param)
        val imageDateItems = ArrayList<ImageDateItem>()
        // When the query returns no list, nothing is scheduled and the file adapter keeps its
        // current rows.
        if(list != null){
            ThreadPoolUtils.executeBackground {
                if (list != null && !list.isEmpty) {
                    if (materialList.isNotEmpty()) {
                        materialList.forEach {
                            for (i in 0 until list.count){
                                // A row that fails to load is logged and skipped.
                                var image: IImage? = null
                                try {
                                    image = list.getImage(i)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Rows are skipped when the path is empty, the id is not positive,
                                // the file is gone, the name ends in .wmv, or the item is a video
                                // whose durations are both under 100.
                                if (image != null && !TextUtils.isEmpty(image.dataPath) && image.id > 0) {
                                    val file = File(image.dataPath)
                                    if (!file.exists())
                                        continue
                                    if (file.name.endsWith(".wmv")) {
                                        continue
                                    }
                                    val imageItem = ImageItem(image).apply {
                                        updateTime = file.lastModified()
                                    }
                                    if (image is IVideo && image.duration < 100 && imageItem.duration < 100)
                                        continue
                                    // A material counts only when its stored path equals the media
                                    // row's path exactly. The match is stored as type 2 with the
                                    // material's group id.
                                    if (it.path == image.dataPath){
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
                    // With an empty list, it is closed at once and the adapter keeps its old data.
                    list.close()
                    // Group counts and covers are built off the main thread; only the adapter
                    // update is posted to the UI thread.
                    val list2 = buildFileGroupItems(fileList, imageDateItems)
                    runOnUiThread { fileSelectAdapter?.setList(list2) }
                } else {
                    // An empty list is closed without touching the adapter.
                    list?.close()
                }
            }
        }
    }

    @JvmField
    var isPaused: Boolean = false

    var isFirstLoad = true

    @JvmField
    var currentPageIndex: Int = 0

    @JvmField
    var tabId: Int = 0

    @JvmField
    var isBucketListLoading: Boolean = false

    @JvmField
    var isBucketListReloadPending: Boolean = false

    @JvmField
    var dragStartPosition: Int = 0

    @JvmField
    var dragTargetPosition: Int = 0

    /**
     * Works through the list one scene at a time, and each step finishes before the next starts.
     * It uses the file at the cache path derived from the source path when present, and otherwise
     * runs extractAudio to produce it. The list is emptied as it goes, and runnable runs once
     * nothing is left. prepareScenes feeds it the gifs longer than 30.
     */
    fun convertVideoScenes(list: ArrayList<Scene>, runnable: Runnable) {
        // An empty list runs the continuation at once, on the caller's thread.
        if (list.size == 0) {
            runnable.run()
            return
        }
        val scene: Scene = list.get(0)
        // A scene with no media object throws here.
        val srcPath = scene.firstMediaObject()!!.mediaPath
        // The destination name is the md5 of the source path, so the same source always maps to
        // the same cache file and a later call reuses it.
        val dstPath = PathUtils.getCachePath(DigestUtils.md5String(srcPath))
        if (FileUtils2.pathExists(dstPath)) {
            scene.importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
            list.removeAt(0)
            convertVideoScenes(list, runnable)
            return
        }
        VirtualUtils.extractAudio(this, srcPath, dstPath, object : CommonListener {
            override fun onStart() {
                // The progress dialog opened here is not closed on success, so it stays up through
                // the later prepareScenes stages until one of them dismisses it.
                DialogToastUtils.showProgressWithMessage(this@SelectMediaActivity, "")
            }

            override fun onSuccess() {
                // Index 0 is still this scene, because the removal happens after the import.
                list[0].importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
                list.removeAt(0)
                convertVideoScenes(list, runnable)
            }

            // On error the scene keeps its original media and the chain moves on to the next
            // scene.
            override fun onError(errorCode: Int, msg: String) {
                DialogToastUtils.dismissProgress()
                list.removeAt(0)
                convertVideoScenes(list, runnable)
            }

            override fun onProgress(progress: Float) {}
        })
    }

    /**
     * Slides the bucket panel from 0 down to bucketListStartY over 200 ms and hides the container
     * when the animation ends. The "more" arrow on the album item resets at once.
     */
    fun hideBucketList() {
        findViewById<SelectMediaTopItem>(R.id.siPhoto).setIvMoreStatus(false)
        val animator = ObjectAnimator.ofFloat(
            findViewById<RecyclerView>(R.id.viewBucketList),
            "translationY",
            0f,
            bucketListStartY
        )
        animator.duration = 200L
        animator.start()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<RelativeLayout>(R.id.rlBucketList).visibility = View.GONE
            }
        })
    }

    /**
     * Starts a bucket scan for the current mode. While a scan is loading, the call re-posts itself
     * on the UI thread every 100 ms until isBucketListLoading is cleared. showList is passed
     * through to LoadBucketListTask.
     */
    fun initBucketList(showList: Boolean) {
        UiLogger.logInfo(startTime, "initBucketList:start")
        if (isBucketListLoading) {
            // 正在加载时，100ms 后在主线程重新调用
            isBucketListReloadPending = true
            Task.delay(100L).continueWith(Continuation<Void, Any?> {
                initBucketList(showList)
                null
            }, Task.UI_THREAD_EXECUTOR)
            return
        }
        isBucketListLoading = true
        val paramRef = Ref.ObjectRef<ImageManager.ImageListParam>()
        // Mode 1 queries the video list and mode 2 the image list; other modes follow the visible
        // page, and the combined page gets the mixed list. The Ref holder lets the background task
        // read the same parameter.
        paramRef.element = when (selectMode) {
            1 -> ImageManager.createDrmListDefault(true, true)
            2 -> ImageManager.createDefaultList(true)
            else -> {
                val currentItem = findViewById<RtlViewPager>(R.id.mVpMedia).currentItem
                if (currentItem == videoPageIndex) {
                    ImageManager.createDrmListDefault(true, true)
                } else if (currentItem == photoPageIndex) {
                    ImageManager.createDefaultList(true)
                } else {
                    ImageManager.createImageListDefault(true, true)
                }
            }
        }
        // Example: with a 2400 px screen, both the panel height and its hidden offset become 1600
        // px.
        bucketListStartY = (DisplayUtil.getScreenHeight() * 2 / 3).toFloat()
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            bucketListStartY.toInt()
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        findViewById<RecyclerView>(R.id.viewBucketList).layoutParams = params
        // The list is built on the calling thread before the scan task starts.
        imageList = ImageManager.makeImageList(contentResolver, paramRef.element)
        UiLogger.logInfo(startTime, "initBucketList:middle")
        ThreadPoolUtils.execute(LoadBucketListTask(this, paramRef, showList))
    }

    override fun isHideMyMaterial(): Boolean {
        return hideMyMaterial
    }

    /**
     * Reads the launch extras into fields and returns the intent for applyIntentFormat. onCreate
     * calls it before super.onCreate, so it must not touch views.
     */
    fun parseIntentExtras(): Intent {
        val intent = intent
        minTotalLimit = intent.getIntExtra("param_limit_min", 0)
        isBottomTitleVisible = intent.getBooleanExtra("PARAM_AE_MEDIA_detail", false)
        if (isBottomTitleVisible) { //模板详情导入工程
            // dragStartPosition holds the template's picture count and dragTargetPosition its
            // video count; both are -1 when missing. Outside template mode they keep their field
            // default of 0.
            dragStartPosition = intent.getIntExtra("ae_media_pic_num", invalidPosition)
            dragTargetPosition = intent.getIntExtra("ae_media_video_num", invalidPosition)
            isShowingHint = intent.getBooleanExtra("ae_media_pic_repeat", false)
            templateInfo = intent.getParcelableExtra("ae_media_info")
        }
        autoFinish = intent.getBooleanExtra("action_append", false)
        autoEditEnabled = intent.getBooleanExtra("album_only", false)
        isAlbumBottomBarHidden = intent.getBooleanExtra("album_is_select_go", false)
        isLimitedDuration = intent.getBooleanExtra("album_from_replace", false)
        lastClickTime = intent.getLongExtra("album_replace_duration", 0)

        // A hidden format adds its suffix to allowedSuffixes; visible formats add nothing.
        if (!intent.getBooleanExtra("album_is_show_gif", true)) {
            allowedSuffixes.add(".gif")
        }
        if (!intent.getBooleanExtra("album_is_show_webp", true)) {
            allowedSuffixes.add(".webp")
        }
        isMultiMode = intent.getBooleanExtra("album_is_show_crop", true)
        hideMyMaterial = intent.getBooleanExtra("add_mymaterial", false)
        // album_only turns off the edit flow and multi-select; other launches keep the edit flow.
        if (autoEditEnabled) {
            isEditFlow = false
            isMultiSelectEnabled = false
        } else {
            isEditFlow = true
        }
        bottomBarMode = intent.getIntExtra("append_max", -1)
        uiConfig = UIConfiguration.Builder()
            .get()
        maxLimit = intent.getIntExtra("album_max_size_image", 0)
        // The video size limit is stored in currentPageIndex, which setupTabs later passes to the
        // video fragments.
        currentPageIndex = intent.getIntExtra("album_max_size_video", 0)
        return intent
    }

    /**
     * Resolves selectMode and the source fields. Example: a plain launch without
     * album_format_type, with action_source -1 and without lottie_image or album_only, gets
     * uiConfig.albumSupportFormatType; the same launch with lottie_image gets 2.
     */
    fun applyIntentFormat(intent: Intent) {
        isFirstLoad = intent.getBooleanExtra("edit.addmenu.addimage", false)
        shouldRefresh = intent.getBooleanExtra("show.edit.addmenu.addimage", true)
        actionCode = intent.getIntExtra("action_source", -1)
        previewIndex = intent.getIntExtra("action_source_index", -1)

        selectMode = intent.getIntExtra("album_format_type", -1)
        if (intent.getBooleanExtra("ae_media", false)) {
            isExportMode = true
            // For ae_media launches a missing album_format_type becomes 0 instead of -1.
            selectMode = intent.getIntExtra("album_format_type", 0)
        } else if (actionCode == 0) {
            selectMode = intent.getIntExtra("album_format_type", -1)
        } else if (actionCode == 60) {
            selectMode = intent.getIntExtra("album_format_type", -1)
        } else {
            // The fallbacks apply only when no type was passed.
            if (selectMode == -1) {
                selectMode = if (intent.getBooleanExtra("lottie_image", false)) {
                    2
                } else {
                    if (autoEditEnabled) {
                        intent.getIntExtra("album_format_type", -1)
                    } else {
                        uiConfig?.albumSupportFormatType!!
                    }
                }
            }
        }
    }

    /**
     * Finishes setup once views and adapters exist. It sets the bottom bar, the starting tab, the
     * fragment references, the template header, maxCount and the storage permissions, then starts
     * the bucket scan and the library group load. The pager pages are built only after the
     * permissions are granted.
     */
    fun afterCreate() {
        isAnimationEnabled = intent.getBooleanExtra("compress_pic", true)
        autoSubmit = intent.getBooleanExtra("album_is_compress", false)
        intent.getBooleanExtra("show_select", true)

        if (autoEditEnabled) { //底栏设置
            isMultiSelectEnabled = false
            // maxCount is only assigned further down in the non-template branch, so this check
            // uses the same source that assignment reads. A value of 1 hides the bottom bar and
            // keeps single selection.
            if ((if (bottomBarMode > -1) bottomBarMode else uiConfig?.mediaCountLimit) == 1) {
                findViewById<View>(R.id.rlAlbumBottomBar).visibility = View.GONE
            } else {
                isMultiSelectEnabled = true
            }
            checkedAdapter?.hideDuration = true
        } else {
            isMultiSelectEnabled = true
        }

        // Modes 1 and 2 start on the album tab with the album title; mode 3 starts on fileTab. Any
        // other mode starts on the album tab.
        when (selectMode) {
            1 -> {
                tabIndex = initialTabType
                resetTitleState()
            }

            2 -> {
                tabIndex = initialTabType
                selectAlbumTab()
            }

            3 -> {
                tabIndex = fileTab
                findViewById<SelectMediaTopItem>(R.id.siPhoto).setSelect(true)
            }
            else -> {
                tabIndex = initialTabType
                findViewById<SelectMediaTopItem>(R.id.siPhoto).setSelect(true)
            }
        }
        updateImportInfo(0, 0, 0f)
        // The tab fragments live in fixed containers of activity_select_media, and these casts
        // require each container to hold the expected type.
        materialMainFragment = supportFragmentManager.findFragmentById(R.id.frMaterial) as MaterialMainFragment
        gifMainFragment = supportFragmentManager.findFragmentById(R.id.frGif) as GifMainFragment
        myMaterialMainFragment = supportFragmentManager.findFragmentById(R.id.frMyMaterial) as MyMaterialMainFragment
        fileSelectFragment = supportFragmentManager.findFragmentById(R.id.frFileSelect) as FileSelectFragment
        googlePhotoFragment = supportFragmentManager.findFragmentById(R.id.frGoogle) as GooglePhotoFragment

        // The Google Photos tab receives the same mode and suffix filter as the gallery pages.
        googlePhotoFragment?.setFilter(selectMode, allowedSuffixes)

        // The file-select and Google Photos containers start hidden; updateTabSelection and
        // showFileSelect show them later.
        showFragment(supportFragmentManager.findFragmentById(R.id.frFileSelect)!!, false)
        showFragment(supportFragmentManager.findFragmentById(R.id.frGoogle)!!, false)
        updateTopItems()
        findViewById<SelectMediaTopItem>(R.id.siPhoto).setSelect(true)

        // Template mode forces export, auto-finish and the edit flow, and hides durations. A
        // template that needs no videos switches selectMode to photos only.
        if (isBottomTitleVisible) {
            checkedAdapter?.itemClickEnabled = false
            checkedAdapter?.hideDuration = true
            isExportMode = true
            if (dragTargetPosition == 0) {
                selectMode = 2
            }
            autoEditEnabled = false
            autoFinish = true
            isEditFlow = true
            checkedAdapter?.hideDuration = true
            findViewById<View>(R.id.tvMediaHint).visibility = View.GONE
            findViewById<View>(R.id.llBottomTitle).visibility = View.VISIBLE
            updateMediaHint()
            findViewById<View>(R.id.tvDesc).visibility = View.GONE
            findViewById<View>(R.id.llCheckedMediaHead).visibility = View.VISIBLE
            findViewById<View>(R.id.ivHeadVideo).visibility = View.VISIBLE
            findViewById<View>(R.id.tvHeadVideoCount).visibility = View.VISIBLE
            findViewById<View>(R.id.ivHeadPic).visibility = View.VISIBLE
            findViewById<View>(R.id.tvHeadPicCount).visibility = View.VISIBLE
            // Count text becomes a range above 1. For example, 3 videos shows "1~3", while 1 shows
            // "1" and 0 shows "0".
            val videoCount =
                if (dragTargetPosition > 1) "1~$dragTargetPosition" else dragTargetPosition.toString()
            var photoCount =
                if (dragStartPosition > 1) "1~$dragStartPosition" else dragStartPosition.toString()

            if (isBottomTitleVisible) {
                // A template with a nonzero aiFlag always shows one picture.
                if (templateInfo != null && templateInfo!!.aiFlag != 0) {
                    photoCount = "1"
                }
            }
            // Three layouts: pictures only hides the video icons, videos only hides the picture
            // icons, and anything else shows both counts.
            if (dragStartPosition > 0 && dragTargetPosition == 0) {
                findViewById<View>(R.id.ivVideo).visibility = View.GONE
                findViewById<View>(R.id.tvVideoCount).visibility = View.GONE
                findViewById<TextView>(R.id.tvPicCount).text = photoCount
                findViewById<View>(R.id.ivHeadVideo).visibility = View.GONE
                findViewById<View>(R.id.tvHeadVideoCount).visibility = View.GONE
                findViewById<TextView>(R.id.tvHeadPicCount).text = photoCount
                findViewById<TextView>(R.id.tvMediaHint).text =
                    getString(R.string.template_txt_add3, photoCount)
            } else if (dragStartPosition == 0 && dragTargetPosition > 0) {
                findViewById<View>(R.id.ivPic).visibility = View.GONE
                findViewById<View>(R.id.tvPicCount).visibility = View.GONE
                findViewById<TextView>(R.id.tvVideoCount).text = videoCount
                findViewById<View>(R.id.ivHeadPic).visibility = View.GONE
                findViewById<View>(R.id.tvHeadPicCount).visibility = View.GONE
                findViewById<TextView>(R.id.tvHeadVideoCount).text = videoCount
                findViewById<TextView>(R.id.tvMediaHint).text =
                    getString(R.string.template_txt_add5, videoCount)
            } else {
                findViewById<TextView>(R.id.tvPicCount).text = photoCount
                findViewById<TextView>(R.id.tvVideoCount).text = videoCount
                findViewById<TextView>(R.id.tvHeadPicCount).text = photoCount
                findViewById<TextView>(R.id.tvHeadVideoCount).text = videoCount
                findViewById<TextView>(R.id.tvMediaHint).text =
                    getString(R.string.template_txt_add7, videoCount, photoCount)
            }

            // tvDesc repeats the hint text built just above.
            findViewById<TextView>(R.id.tvDesc).text = findViewById<TextView>(R.id.tvMediaHint).text
            (findViewById<View>(R.id.importInfoText).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DisplayUtil.dpToPx(16f)
        } else {
            // Outside template mode the limit comes from the UI configuration, and append_max
            // replaces it when given. Example: startAlbumOnly passes 1, so maxCount becomes 1.
            maxCount = uiConfig?.mediaCountLimit!!
            if (bottomBarMode > -1) {
                maxCount = bottomBarMode
            }
        }
        checkedAdapter?.hideTypeIcon = true

        findViewById<RecyclerView>(R.id.rvCheckedMedia).adapter = checkedAdapter
        // Attaching here, after the adapter is set, enables drag reordering of the checked strip.
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvCheckedMedia))
        // After a configuration change, the Boolean handed back by the previous instance replaces
        // isFirstLoad.
        val data = lastCustomNonConfigurationInstance
        if (data != null) {
            isFirstLoad = data as Boolean
        }
        // Android M以上 --> 6.0, 运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects the storage permissions not yet granted and requests them with code 1.
            // onRequestPermissionsResult builds the pages only when all of them are granted, and
            // otherwise finishes.
            val list = ArrayList<String>()
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (!list.isEmpty()) {
                requestPermissions(list.toTypedArray(), 1)
            } else {
                setupTabs()
            }
        } else {
            setupTabs()
        }
        // The bucket scan starts hidden and the library groups load right away, before the
        // permission answer arrives.
        initBucketList(false)
        loadFileGroups()
    }

    /**
     * Export mode always hides text; otherwise the UI configuration decides.
     */
    override fun isHideText(): Boolean {
        var hideText = isExportMode
        if (!hideText) {
            hideText = UIConfiguration.Builder().get().isHideText
        }
        return hideText
    }

    private var selectIndex: Int = 0

    private val presetValue: Int = 0


    /**
     * Creates the horizontal checked strip (orientation 0) and its tap and delete handlers.
     */
    fun initCheckedMedia() {
        this.checkedAdapter = MediaCheckedAdapter(R.layout.item_media_checked_layout, ArrayList())
        val layoutManager = LinearLayoutManager(this, 0, false)
        findViewById<RecyclerView>(R.id.rvCheckedMedia).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.rvCheckedMedia).setItemAnimator(DefaultItemAnimator())
        val adapter = this.checkedAdapter
        adapter?.listener = (object : MediaCheckedAdapter.ItemActionListener {
            // A tap records the position for the result, ignores fast repeats, and opens trim
            // (989) for videos or crop (990) for anything else. The result replaces the item at
            // this position.
            override fun onItemClicked(position: Int) {
                dragFromPosition = position
                if (isDragEnabled && dragFromPosition >= 0) {
                    val adapter = checkedAdapter
                    val item1 = adapter?.getItem(position)
                    currentImageItem = item1?.imageItem
                    if (item1 != null && !ClickUtils.isFastClick()) {
                        if (item1.mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            val mediaObject = item1.mediaObject
                            // 989 is the request code for the trim screen
                            TrimMediaActivity.startForResult(
                                this@SelectMediaActivity,
                                mediaObject,
                                989
                            )
                        } else {
                            // Items that are not video open the crop screen (990), whose result
                            // replaces the item at dragFromPosition.
                            val mediaObject2 = item1.mediaObject
                            mediaObject2.tag
                            val mediaObject3 = item1.mediaObject
                            openCropRotate(mediaObject3)
                        }
                    }
                }
            }

            // After a checked item is deleted, the media goes to the fragment that shows it. On
            // album tabs the choice follows selectMode and then the pager page; other tabs use
            // their own fragment. The counts are recomputed in every case.
            override fun onItemDeleted(position: Int, mediaObject: MediaObject?) {
                if (mediaObject != null) {
                    if (tabIndex == initialTabType || tabIndex == fileTab) {
                        if (selectMode == 1) {
                            val videoSelectFragment = getVideoSelectFragment()
                            videoSelectFragment?.removeSelectedMedia(mediaObject)
                        } else if (selectMode == 2) {
                            val photoSelectFragment = getPhotoSelectFragment()
                            photoSelectFragment?.removeSelectedMedia(mediaObject)
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).getCurrentItem() == videoPhotoPageIndex) {
                            val videoPhotoSelectFragment = getVideoPhotoSelectFragment()
                            videoPhotoSelectFragment?.removeSelectedMedia(mediaObject)
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).getCurrentItem() == videoPageIndex) {
                            val videoSelectFragment2 = getVideoSelectFragment()
                            videoSelectFragment2?.removeSelectedMedia(mediaObject)
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).getCurrentItem() == photoPageIndex) {
                            val photoSelectFragment2 = getPhotoSelectFragment()
                            photoSelectFragment2?.removeSelectedMedia(mediaObject)
                        }
                    } else if (tabIndex == materialTabIndex) {
                        val materialMainFragment = materialMainFragment
                        materialMainFragment?.refreshCurrentMedia(mediaObject)
                    } else if (tabIndex == gifTabIndex) {
                        val gifMainFragment = gifMainFragment
                        gifMainFragment?.addMediaObject(mediaObject)
                    } else if (tabIndex == myMaterialTabIndex) {
                        val myMaterialMainFragment = myMaterialMainFragment
                        myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                    } else if (tabIndex == googlePhotoTabIndex) {
                        val googlePhotoFragment = googlePhotoFragment
                        googlePhotoFragment?.removeItem(mediaObject)
                    }
                }
                updateSelectCount()
            }
        })
    }

    fun initViews() {
        setupToolbar(findViewById<Toolbar>(R.id.viewToolbar), true)
        // Without a display notch, the toolbar gets 12 dp of top padding.
        if (!NotchUtils.hasNotch(this)) {
            findViewById<Toolbar>(R.id.viewToolbar).setPadding(0, DisplayUtil.dpToPx(12.0f), 0, 0)
        }
        findViewById<RtlViewPager>(R.id.mVpMedia).addOnPageChangeListener(pageChangeListener)
        // Import confirms the picks. The add-material button clears the chosen groups and opens
        // the file-select panel.
        findViewById<TextView>(R.id.importBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                confirmSelection()
            }
        })
        findViewById<TextView>(R.id.tvAddMaterial).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                clearSelection()
            }
        })
        // The bucket list is vertical (orientation 1), with a 20 dp footer spacer and a header
        // row.
        findViewById<RecyclerView>(R.id.viewBucketList).setLayoutManager(LinearLayoutManager(this, 1, false))
        this.bucketListAdapter = BucketListAdapter(
            R.layout.item_bucketlist,
            ArrayList()
        )
        val view = View(this)
        view.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(20.0f)
            )
        )
        val adapter = this.bucketListAdapter
        adapter?.addFooterView(view)
        val inflate: View = View.inflate(this, R.layout.item_select_header, null)
        val adapter2 = this.bucketListAdapter
        adapter2?.addHeaderView(inflate)
        findViewById<RecyclerView>(R.id.viewBucketList).setAdapter(this.bucketListAdapter)
        this.bucketListAdapter?.setListener(object : BucketListAdapter.OnBucketClickListener {
            // Whether this bucket is the one the select fragments currently show
            override
            // The nameless bucket is checked only while the video fragment has no folder. A named
            // bucket is checked when it matches the video fragment's folder, the photo fragment's
            // path or the combined fragment's path. Example: bucket "Camera" with the photo
            // fragment on "Camera" returns true.
            fun isBucketChecked(videoInfo: ResourceInfo): Boolean {
                if (videoInfo.name.isNullOrEmpty()) {
                    val folder = getVideoSelectFragment()?.getCurrentFolder()
                    if (folder.isNullOrEmpty()) {
                        return true
                    }
                }
                if (videoInfo.name?.isNotEmpty() == true) {
                    val currentFolder = getVideoSelectFragment()?.getCurrentFolder()
                    if (videoInfo.name.equals(currentFolder)) {
                        return true
                    }
                }
                if (videoInfo.name?.isNotEmpty() == true) {
                    val currentPath = getPhotoSelectFragment()?.getCurrentPath()
                    if (videoInfo.name.equals(currentPath)) {
                        return true
                    }
                }
                if (videoInfo.name?.isNotEmpty() != true) {
                    return false
                }
                val currentPath2 = getVideoPhotoSelectFragment()?.getCurrentPath()
                return videoInfo.name.equals(currentPath2)
            }

            // Closes the panel, shows the bucket path as the title, points every page fragment at
            // the bucket name and redraws so the check mark moves.
            override fun onBucketClick(videoInfo: ResourceInfo) {
                hideBucketList()
                val view = findViewById<TextView>(R.id.tvAlbum)
                view.setText(videoInfo.path)
                val selectMediaTopItem = findViewById<SelectMediaTopItem>(R.id.siPhoto)
                selectMediaTopItem.setTvNameText(videoInfo.path, tabIndex == fileTab)

                val videoSelectFragment = getVideoSelectFragment()
                videoSelectFragment?.openFolder(videoInfo.name)

                val videoPhotoSelectFragment: VideoPhotoSelectFragment? = getVideoPhotoSelectFragment()
                videoPhotoSelectFragment?.loadFolder(videoInfo.name)

                val photoSelectFragment = getPhotoSelectFragment()
                photoSelectFragment?.changePathAndLoad(videoInfo.name)
                val bucketListAdapter = bucketListAdapter
                bucketListAdapter?.notifyDataSetChanged()
            }
        })
        this.fileSelectAdapter = FileSelectListAdapter(
            R.layout.item_file_select,
            ArrayList()
        )
        val footerView = View(this)
        footerView.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(20.0f)
            )
        )
        val fileSelectListAdapter = this.fileSelectAdapter
        fileSelectListAdapter?.addFooterView(footerView)
        val fileSelectListAdapter2 = this.fileSelectAdapter
        fileSelectListAdapter2?.setListener(object : FileSelectListAdapter.OnFileClickListener {
            override
            // The add button of the file panel is enabled only while at least one group is chosen.
            fun onFileClick(fileInfo: ItemDetail) {
                val absFragment = fileSelectFragment
                if (absFragment != null) {
                    val fileSelectListAdapter = fileSelectAdapter
                    absFragment.setAddEnabled(fileSelectListAdapter?.getSelectedIds()?.size!! > 0)
                }
            }
        })
        val selectMediaTopItem2 = findViewById<SelectMediaTopItem>(R.id.siPhoto)
        selectMediaTopItem2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Unlike the other top items, this one ignores whether the bucket list is open.
                // Re-tapping the album tab (either index) opens or closes the bucket list.
                if (tabIndex == initialTabType || tabIndex == fileTab) {
                    handleBackPress()
                }
                // Whatever the panel did, a tap on the album item selects the album tab and
                // re-syncs every fragment's marks.
                tabIndex = initialTabType
                updateTabSelection()
                refreshFragmentSelections()
            }
        })
        val materialItem = findViewById<SelectMediaTopItem>(R.id.siMaterial)
        materialItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A value of 0 is View.VISIBLE: while the bucket panel is open, the first tap only
                // closes it and leaves the tab unchanged.
                if (findViewById<RelativeLayout>(R.id.rlBucketList).getVisibility() == 0) {
                    handleBackPress()
                } else {
                    if (tabIndex != materialTabIndex) {
                        // The event is reported only when the user arrives from another tab.
                        AgentEvent.report("stock")
                    }
                    tabIndex = materialTabIndex
                    updateTabSelection()
                    refreshFragmentSelections()
                }
            }
        })
        val materialFileItem = findViewById<SelectMediaTopItem>(R.id.siMyMaterial)
        materialFileItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<RelativeLayout>(R.id.rlBucketList).getVisibility() == 0) {
                    handleBackPress()
                } else {
                    if (tabIndex != myMaterialTabIndex) {
                        AgentEvent.report("stock")
                    }
                    tabIndex = myMaterialTabIndex
                    updateTabSelection()
                    refreshFragmentSelections()
                }
            }
        })
        val googleItem = findViewById<SelectMediaTopItem>(R.id.siGoogle)
        googleItem.setSelectChange(false)
        googleItem.setIvDrawable(getResources().getDrawable(R.drawable.svg_google_photos_12dp))
        googleItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<RelativeLayout>(R.id.rlBucketList).getVisibility() == 0) {
                    handleBackPress()
                } else {
                    if (tabIndex != googlePhotoTabIndex) {
                    }
                    tabIndex = googlePhotoTabIndex
                    updateTabSelection()
                    refreshFragmentSelections()
                }
            }
        })
        val gifItem = findViewById<SelectMediaTopItem>(R.id.siGif)
        gifItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<RelativeLayout>(R.id.rlBucketList).getVisibility() == 0) {
                    handleBackPress()
                } else {
                    if (tabIndex != gifTabIndex) {
                        AgentEvent.report("gif1")
                    }
                    tabIndex = gifTabIndex
                    updateTabSelection()
                    refreshFragmentSelections()
                }
            }
        })
        val rlBucketList = findViewById<RelativeLayout>(R.id.rlBucketList)
        // Tapping outside the list closes the panel, because handleBackPress hides it while it is
        // visible.
        rlBucketList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                handleBackPress()
            }
        })
        // A limit of one pick keeps the strip and import details hidden.
        if (this.bottomBarMode == 1) {
            val flSelectList = findViewById<LinearLayout>(R.id.flSelectList)
            flSelectList.setVisibility(View.GONE)

            val importInfoText = findViewById<TextView>(R.id.importInfoText)
            importInfoText.setVisibility(View.GONE)

            val importTime = findViewById<TextView>(R.id.importTime)
            importTime.setVisibility(View.GONE)

            val importLine = findViewById<View>(R.id.importLine)
            importLine.setVisibility(View.GONE)
        }
        // Template mode replaces the import details with the picture and video title.
        if (this.isBottomTitleVisible) {
            val importInfoText = findViewById<TextView>(R.id.importInfoText)
            importInfoText.setVisibility(View.GONE)

            val importTime = findViewById<TextView>(R.id.importTime)
            importTime.setVisibility(View.GONE)

            val importLine = findViewById<View>(R.id.importLine)
            importLine.setVisibility(View.GONE)

            val llBottomTitle = findViewById<LinearLayout>(R.id.llBottomTitle)
            llBottomTitle.setVisibility(View.VISIBLE)
        } else {
            val llBottomTitle = findViewById<LinearLayout>(R.id.llBottomTitle)
            llBottomTitle.setVisibility(View.GONE)
        }
        if (this.isAlbumBottomBarHidden) {
            val rlAlbumBottomBar = findViewById<LinearLayout>(R.id.rlAlbumBottomBar)
            rlAlbumBottomBar.setVisibility(View.GONE)
        }
        // The add-to-library bar starts disabled; updateSelectCount enables it once picks exist.
        if (this.hideMyMaterial) {
            val rlAlbumBottomBar = findViewById<LinearLayout>(R.id.rlAlbumBottomBar)
            rlAlbumBottomBar.setVisibility(View.GONE)

            val llAddMyMaterial = findViewById<RelativeLayout>(R.id.llAddMyMaterial)
            llAddMyMaterial.setVisibility(View.VISIBLE)

            val tvAddMaterial = findViewById<TextView>(R.id.tvAddMaterial)
            tvAddMaterial.setEnabled(false)
        }
    }
    /**
     * True while a top-bar collapse or expand animation runs; the animation's end callback clears
     * it. It keeps hideTopBar and isTouchEnabled from starting a second animation.
     */
    var isPanelShown = false

    @JvmField
    var videoChangePhotoIsPanelShown = false
    /**
     * Set by addFileGroup, after which back returns RESULT_OK so the caller can reload its groups.
     */
    private var fileGroupChanged = false
    /**
     * Builds the pager pages for selectMode and the indicator titles. offscreenPageLimit equals
     * the page count, so every page stays attached and the fragment fields stay in use.
     */
    fun setupTabs() {
        var tabNames = arrayOf(
            this.resources.getString(R.string.index_txt_all),
            this.resources.getString(R.string.index_txt_video),
            this.resources.getString(R.string.index_txt_photo)
        )
        val fragments = ArrayList<Fragment>()
        when (selectMode) {
            1 /* SELECT_ONLY_VIDEO */ -> {
                videoFragment = VideoSelectFragment().apply {
                    setMaxSize(currentPageIndex)
                }
                fragments.add(videoFragment!!)
                // Single-page modes show one title that matches their page.
                tabNames = arrayOf(this.resources.getString(R.string.index_txt_video))
            }
            2 /* SELECT_ONLY_PHOTO */ -> {
                photoSelectFragment = PhotoSelectFragment().apply {
                    setMaxFileSizeKb(maxLimit)
                }
                fragments.add(photoSelectFragment!!)
                tabNames = arrayOf(this.resources.getString(R.string.index_txt_photo))
            }
            else -> {
                videoPhotoSelectFragment = VideoPhotoSelectFragment().apply {
                    setMaxSizes(maxLimit, currentPageIndex)
                }
                videoFragment = VideoSelectFragment().apply {
                    setMaxSize(currentPageIndex)
                }
                photoSelectFragment = PhotoSelectFragment().apply {
                    setMaxFileSizeKb(maxLimit)
                }
                fragments.add(videoPhotoSelectFragment!!)
                fragments.add(videoFragment!!)
                fragments.add(photoSelectFragment!!)
            }
        }
        findViewById<RtlViewPager>(R.id.mVpMedia)?.run {
            adapter = VideoPageAdapter(tabNames, fragments, supportFragmentManager, 1)
        }
        findViewById<RtlViewPager>(R.id.mVpMedia).offscreenPageLimit = fragments.size
        // isFirstLoad opens the photo page; the call is posted so the adapter is in place first.
        // In single-page modes, ViewPager clamps index 2 to the only page.
        if (isFirstLoad) {
            findViewById<RtlViewPager>(R.id.mVpMedia)?.post(object : Runnable {
                override fun run() {
                    findViewById<RtlViewPager>(R.id.mVpMedia)?.setCurrentItem(
                        photoPageIndex,
                        false
                    )
                }
            })
        }

        val mCommonNavigator = CommonNavigator(this)
        mCommonNavigator.scrollPivotX = 0.35f
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabNames.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = WrapPagerIndicator(context)
                indicator.fillColor = ContextCompat.getColor(
                    this@SelectMediaActivity,
                    R.color.c3
                )
                indicator.horizontalPadding = DisplayUtil.dpToPx(12f)
                indicator.verticalPadding = DisplayUtil.dpToPx(3f)

                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)

                simplePagerTitleView.text = tabNames[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(
                    this@SelectMediaActivity,
                    R.color.t2
                )
                simplePagerTitleView.selectedColor = ContextCompat.getColor(
                    this@SelectMediaActivity,
                    R.color.t1
                )
                simplePagerTitleView.textSize = 13f
                simplePagerTitleView.setPadding(
                    DisplayUtil.dpToPx(
                        18f
                    ), 0, DisplayUtil.dpToPx(18f), 0
                )
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a title switches the page, and ViewPagerHelper.bind keeps the
                        // indicator in step when the user swipes.
                        findViewById<RtlViewPager>(R.id.mVpMedia).currentItem = index
                    }
                })
                return simplePagerTitleView
            }
        }
        findViewById<MagicIndicator>(R.id.magicTopIndicator).navigator = mCommonNavigator
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magicTopIndicator),
            findViewById<RtlViewPager>(R.id.mVpMedia)
        )
    }

    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_close_1
    }

    /**
     * In replace mode this is the requested duration in milliseconds; confirmSelection compares it
     * with the pick's duration.
     */
    override fun getMinDuration(): Long = if (isLimitedDuration) lastClickTime else 0

    override fun getStatusBarColor(): Int {
        return Color.parseColor("#F2000000")
    }

    /**
     * With groups chosen, the picks are saved into them and the activity finishes; otherwise
     * nothing happens.
     */
    fun collapseIfHasSelection() {
        fileSelectAdapter?.run {
            if (getSelectedIds().size > 0) {
                addSelectedToLibrary()
            }
        }
    }

    /**
     * Adds the pick, then confirms at once in auto-submit or replace mode.
     */
    fun onMediaChecked(item: ImageItem, mediaObject: MediaObject) {
        notifyMediaSelected(item, mediaObject)
        if (autoSubmit || isLimitedDuration) {
            confirmSelection()
        }
    }

    /**
     * True only when the path ends with one of the collected suffixes; with none collected, every
     * path returns false. Example: with ".gif" collected, "a.gif" gives true and "a.jpg" gives
     * false.
     */
    override fun isFileAllowed(filePath: String): Boolean {
        if (!TextUtils.isEmpty(filePath) && allowedSuffixes.isNotEmpty()) {
            for (strSuffix in allowedSuffixes) {
                if (filePath.endsWith(strSuffix)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Steps larger than three touch slops count as swipes. Negative dy tries to expand the top
     * bar, positive dy collapses it, and each step moves the counter that handleSwipeToShow
     * checks.
     */
    override fun onItemTouch(dy: Int, target: View?): Boolean {
        target ?: return false
        when {
            dy < -ViewConfiguration.getTouchSlop() * 3 -> {
                handleSwipeToShow(target)
                maxVideoDuration--
            }
            dy > ViewConfiguration.getTouchSlop() * 3 -> {
                hideTopBar(target)
                maxVideoDuration++
            }
        }
        // The result tells the caller whether the top bar is enabled or an animation is running.
        return findViewById<LinearLayout>(R.id.llSelectTop).isEnabled || isPanelShown
    }

    /**
     * Appends the pick to the strip, marks it in the fragment of the current source, scrolls the
     * strip to its end and recounts. The count runs both now and after the posted scroll.
     */
    fun notifyMediaSelected(item: ImageItem?, media: MediaObject) {
        checkedAdapter?.addItem(ImageMediaPair(item, media))
        // In immediate-confirm mode the caller confirms right away, so the fragments are not
        // marked.
        if (isAlbumBottomBarHidden) return
        when (selectMode) {
            1 /* SELECT_ONLY_VIDEO */ -> {
                this.videoFragment?.applyMedia(item, media)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyMediaChanged(item, media)
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.updateItem(item, media)
                }
            }
            2 /* SELECT_ONLY_PHOTO */ -> {
                this.photoSelectFragment?.applyMedia(item, media)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyMediaChanged(item, media)
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.updateItem(item, media)
                }
            }
            else -> {
                if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPhotoPageIndex) {
                    this.videoPhotoSelectFragment?.applyMedia(item, media)
                } else if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPageIndex) {
                    this.videoFragment?.applyMedia(item, media)
                } else if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == photoPageIndex) {
                    this.photoSelectFragment?.applyMedia(item, media)
                }
                if (currentTab == materialTabIndex) {
                    materialMainFragment?.selectMedia(item, media)
                } else if (currentTab == gifTabIndex) {
                    gifMainFragment?.updateCurrentItem(item, media)
                } else if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyMediaChanged(item, media)
                } else if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.updateItem(item, media)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvCheckedMedia).post(object : Runnable {
            override fun run() {
                val itemCount =
                    checkedAdapter?.itemCount
                        ?: return
                // Scrolling to the item count brings the newest pick into view.
                findViewById<RecyclerView>(R.id.rvCheckedMedia).smoothScrollToPosition(itemCount)

                updateSelectCount()
            }
        })
        updateSelectCount()
    }

    override fun getThemeColor(): Int = ContextCompat.getColor(this, R.color.white)

    /**
     * Clears the chosen groups and opens the file-select panel again.
     */
    fun clearSelection() {
        fileSelectAdapter?.run {
            getSelectedIds().clear()
            notifyDataSetChanged()
        }
        showFileSelect()
    }

    private object NoOpRunnable : Runnable {
        override fun run() {
            // 空方法
        }
    }

    /**
     * Collapses the top tabs from 54 dp to 0 and the page selector from 44 dp to 0 (after 100 ms),
     * fades in the title, and lets the active tab fragment adjust its header. Returns false when
     * already collapsed, when an animation runs, or when the list is still at its top.
     */
    fun hideTopBar(target: View): Boolean {
        // The bar counts as collapsed when it is disabled and its height is 0 dp.
        if (findViewById<LinearLayout>(R.id.llSelectTop) == null || (!findViewById<LinearLayout>(R.id.llSelectTop).isEnabled && findViewById<LinearLayout>(R.id.llSelectTop).layoutParams.height == DisplayUtil.dpToPx(
                0f
            ))
        ) {
            return false
        }

        if (!isPanelShown) {
            if (target is RecyclerView) {
                // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager.
                // Position 0 or less means the list is at its top, so nothing collapses.
                if ((target.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 0) {
                    return false
                }
            }
            UiLogger.logDebug(
                    startTime,
                    "onScroll:onHideTopTab:" + maxVideoDuration
            )
            // Blocks re-entry until the collapse callback clears the flag and disables the bar.
            isPanelShown = true
            maxVideoDuration = 0
            AnimatorUtils.fadeIn(findViewById<TextView>(R.id.tvAlbum), 500L, null, 0.0f, 1.0f)

            ViewAnimations.animateSize(findViewById<LinearLayout>(R.id.llSelectTop), true, 350, object : Runnable {
                override fun run() {
                    isPanelShown = false
                    if (findViewById<LinearLayout>(R.id.llSelectTop) != null) {
                        findViewById<LinearLayout>(R.id.llSelectTop).isEnabled = false
                    }
                    findViewById<TextView>(R.id.tvAlbum).visibility = View.VISIBLE
                }
            }, DisplayUtil.dpToPx(54f).toFloat(), 0f)

            ViewAnimations.animateSizeTo(
                findViewById<LinearLayout>(R.id.llMediaSelect), true, 250, 100, NoOpRunnable,
                DisplayUtil.dpToPx(44f).toFloat(), 0f
            )

            when (currentTab) {
                materialTabIndex -> {
                    materialMainFragment?.animateTitleIn()
                }

                gifTabIndex -> {
                    gifMainFragment?.animateTitleHide()
                }

                myMaterialTabIndex -> {
                    myMaterialMainFragment?.hideTitleBar()
                }

                googlePhotoTabIndex -> {
                    googlePhotoFragment?.showTitleBar()
                }
            }
            return true
        }
        return false
    }
    var batchOrder: Boolean = false
    var pendingRunnable: Runnable? = null
    var isRefreshPending: Boolean = false
    val fileTabIndex: Int = fileTab
    var pageIndex: Int = 0
    /**
     * Minimum pick count checked by confirmSelection in template repeat mode; at 0 that check
     * never refuses.
     */
    var minSelectCount: Int = 0

    /**
     * Checks the SDK key, the pick counts and the limits; builds one Scene per pick in strip
     * order; prepares the scenes; then returns or forwards them. Which path runs depends on
     * replace mode, album_only, autoFinish and actionCode. Every successful path ends in finish,
     * except the template-auto branch for source 83.
     */
    fun confirmSelection() {
        // 官方sdk 需要key激活才能导入
        if (SdkEntry.appKeyIsInvalid(this)) {
            // With an invalid key the network must be up. After 500 ms the progress closes, and
            // the method runs again only if the key has become valid.
            if (!DeviceUtil.isNetworkConnected(this)) {
                showToastRes(R.string.index_txt_tips18)
                return
            }
            DialogToastUtils.showProgressWithMessage(this, "")
            AdManager.closeAd(this)
            findViewById<TextView>(R.id.importBtn).postDelayed({
                DialogToastUtils.dismissProgress()
                if (!SdkEntry.appKeyIsInvalid(this)) {
                    confirmSelection()
                }
            }, 500)
            return
        }
        // Outside photo-only mode it returns quietly until setupTabs has created the video
        // fragment.
        if (selectMode != 2 && videoFragment == null) {
            return
        }
        // An empty strip shows an alert and stops.
        if (checkedAdapter?.getMediaListCopy()?.isEmpty()!!) {
            DialogToastUtils.showAlertDialogSafe(
                this, getString(R.string.media_select), getString(R.string.album_no_all),
                getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null, null
            ).show()
            return
        }
        // In template repeat mode, fewer picks than minSelectCount stop here with a toast.
        if (isBottomTitleVisible && isShowingHint && checkedAdapter?.getMediaListCopy()!!.size < minSelectCount) {
            showToast(getString(R.string.select_media_at_least_limit, minSelectCount))
            return
        }
        var selectedCount = checkedAdapter?.getMediaListCopy()!!.size
        // Example: a limit of 3 with 2 picks shows the at-least toast and stops.
        if (minTotalLimit != 0 && selectedCount < minTotalLimit) {
            showToast(getString(R.string.select_media_at_least_limit, minTotalLimit))
            return
        }

        // Photo loading is cancelled before the scenes are built.
        refreshPhotoSelect()

        val modelPairList: List<ImageMediaPair> = checkedAdapter?.getMediaListCopy()!!
        selectedCount = modelPairList.size
        val mediaObjects: ArrayList<MediaObject> = ArrayList()
        val scenes: ArrayList<Scene> = ArrayList()
        var isContainImage = false
        var isContainVideo = false
        for (i in 0 until selectedCount) {
            val pair = modelPairList[i]
            // 常规操作，缓存所有选中的素材
            copyMediaToCache(pair)
            if (pair.mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                isContainImage = true
            } else {
                isContainVideo = true
            }
            // Stock items report their use per pick.
            reportMaterialUse(pair)
            // Each pick gets its own scene, in the order shown in the strip.
            val scene = Scene()
            scene.replaceMediaObject(pair.mediaObject)
            scenes.add(scene)
            mediaObjects.add(pair.mediaObject)
        }

        if (isLimitedDuration && mediaObjects.size > 0) {
            // A video or GIF shorter than the required duration is rejected
            if (EditorUtils.secondsToMillis(mediaObjects[0].duration) < getMinDuration() &&
                (mediaObjects[0].mediaType == MediaType.MEDIA_VIDEO_TYPE ||
                        mediaObjects[0].mediaPath!!.endsWith(".gif"))
            ) {
                // A pick that is too short is removed from the strip and un-marked in the current
                // tab, and the activity stays open. Example: 5000 ms required, 3.2 s video gives
                // 3200 < 5000, so it is rejected.
                checkedAdapter?.removeItem(mediaObjects[0])
                DialogToastUtils.dismissProgress()
                ToastUtil.showResId(R.string.index_txt_tips56)
                if (currentTab == materialTabIndex) {
                    materialMainFragment?.refreshCurrentMedia(mediaObjects[0])
                } else if (currentTab == gifTabIndex) {
                    gifMainFragment?.addMediaObject(mediaObjects[0])
                    gifMainFragment?.addMediaToCurrent(mediaObjects[0])
                } else if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.removeItem(mediaObjects[0])
                }
                return
            } else if (mediaObjects[0].mediaType != MediaType.MEDIA_VIDEO_TYPE &&
                !mediaObjects[0].mediaPath!!.endsWith(".gif")
            ) {
                // A still image returns its path in album_result. Replace mode confirms after each
                // pick, so the list holds that single path.
                val paths = ArrayList<String>()
                for (i in 0 until selectedCount) {
                    paths.add(mediaObjects[0].mediaPath!!)
                }

                val result = Intent()
                result.putStringArrayListExtra("album_result", paths)
                setResult(RESULT_OK, result)
                finish()
                return
            } else {
                // A video or gif returns its scene, its media and the duration in seconds; 5000 ms
                // becomes 5.0.
                val result = Intent()
                result.putParcelableArrayListExtra("intent_extra_scene", scenes)
                result.putParcelableArrayListExtra("extra_media_list", mediaObjects)
                result.putExtra("param_singlefixtrim_duration", lastClickTime.toFloat() / 1000)
                result.putExtra("extra_replace_video", true)
                setResult(RESULT_OK, result)
                finish()
                return
            }
        }

        // 自动编辑...
        if (autoEditEnabled && actionCode == -1) {
            // album_only launches without a source prepare the scenes and return the prepared
            // paths in album_result.
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                val paths = ArrayList<String>()
                for (i in 0 until selectedCount) {
                    paths.add(scenes[i].firstMediaObject()!!.mediaPath!!)
                }

                val result = Intent()
                result.putStringArrayListExtra("album_result", paths)
                setResult(RESULT_OK, result)
                finish()
            })
            return
        } else if (selectedCount == 0) {
            DialogToastUtils.showAlertDialogSafe(
                this,
                getString(R.string.media_select),
                getString(R.string.unsupport_video_o_photo),
                getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null, null
            ).show()
            return
        }

        // Disabled so a second tap cannot start another run; onResume enables it again, and so
        // does canceling compression.
        findViewById<TextView>(R.id.importBtn).isEnabled = false
        if (isContainImage) {
            AgentEvent.report("add_photo")
        }
        if (isContainVideo) {
            AgentEvent.report("add_video")
        }
        reportLibraryUse(modelPairList)
        val intent = Intent()
        if (autoFinish) {
            // With both template counts nonzero (they stay 0 outside template mode) the prepared
            // media goes to TemplateAutoActivity with code 995; otherwise the media list is
            // returned.
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                mediaObjects.clear()
                for (scene in scenes) {
                    mediaObjects.add(scene.firstMediaObject()!!)
                }
                if (dragStartPosition != 0 || dragTargetPosition != 0) {
                    TemplateAutoActivity.Launcher.startForResultWithInfo(
                        this,
                        mediaObjects,
                        templateInfo,
                        995
                    )
                    if (dragStartPosition != 0 || dragTargetPosition != 0) {
                        finish()
                    }
                } else {
                    intent.putParcelableArrayListExtra("extra_media_list", mediaObjects)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
        } else if (actionCode == 83) {
            // Source 83 opens TemplateAutoActivity with code 20, and this activity stays open.
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                mediaObjects.clear()
                for (scene in scenes) {
                    mediaObjects.add(scene.firstMediaObject()!!)
                }
                TemplateAutoActivity.Launcher.startForResult(this, mediaObjects, 20)
            })
        } else if (actionCode == 85) {
            // Sources 85 and 90 set RESULT_OK, open their editor with the scenes and finish.
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                setResult(RESULT_OK, intent)
                BatchEditActivity.startWithScenes(
                    this, scenes
                )
                finish()
            })
        } else if (actionCode == 90) {
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                setResult(RESULT_OK, intent)
                DogeEditActivity.start(this@SelectMediaActivity, scenes)
                finish()
            })
        } else {
            if (actionCode != -1) {
                // Any other source opens EditActivity with the scenes, source and index, and
                // finishes at once. Source 60 also marks the scene source as 2.
                prepareScenes(scenes, Runnable {
                    DialogToastUtils.dismissProgress()
                    reportExportScenes(scenes)
                    intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
                    intent.setClass(this, EditActivity::class.java)
                    intent.putExtra("action_source", actionCode)
                    intent.putExtra("action_source_index", previewIndex)
                    if (actionCode == 60) {
                        intent.putExtra("intent_extra_scene_source", 2)
                    }
                    setResult(RESULT_OK, intent)
                    startActivityForResult(intent, 10)
                    finish()
                })
            } else {
                // Without a source, the prepared scenes and their media are returned to the
                // caller.
                prepareScenes(scenes, Runnable {
                    DialogToastUtils.dismissProgress()
                    val sceneMedia = ArrayList<MediaObject>()
                    for (i in 0 until selectedCount) {
                        sceneMedia.add(scenes[i].firstMediaObject()!!)
                    }
                    intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
                    intent.putParcelableArrayListExtra("extra_media_list", sceneMedia)
                    setResult(RESULT_OK, intent)
                    finish()
                })
            }
        }
    }

    /**
     * Reverse of hideTopBar: grows the page selector to 44 dp and, after 100 ms, the top tabs to
     * 54 dp, fades the title out, and restores the active tab's header. Returns false when the bar
     * is already expanded or an animation runs.
     */
    override fun isTouchEnabled(): Boolean {
        val llSelectTop = findViewById<LinearLayout>(R.id.llSelectTop) ?: return false
        if (llSelectTop.isEnabled && llSelectTop.layoutParams.height != DisplayUtil.dpToPx(0f)) {
            return false
        }
        if (!isPanelShown) {
            isPanelShown = true
            maxVideoDuration = 0
            AnimatorUtils.fadeIn(findViewById<TextView>(R.id.tvAlbum), 500L, null, 1f, 0f)
            ViewAnimations.animateSize(
                    findViewById<LinearLayout>(R.id.llMediaSelect),
                    true,
                    350,
                    Runnable {
                        isPanelShown = false
                        val selectTop = findViewById<LinearLayout>(R.id.llSelectTop)
                        if (selectTop != null) {
                            selectTop.isEnabled = true
                        }
                    },
                    DisplayUtil.dpToPx(44f).toFloat()
            )
            ViewAnimations.animateSizeTo(llSelectTop, true, 250, 100, null, DisplayUtil.dpToPx(54f).toFloat())
            if (currentTab == materialTabIndex) {
                materialMainFragment?.animateTitleOut()
            } else if (currentTab == gifTabIndex) {
                gifMainFragment?.animateTitleShow()
            } else if (currentTab == myMaterialTabIndex) {
                myMaterialMainFragment?.showTitleBar()
            } else if (currentTab == googlePhotoTabIndex) {
                googlePhotoFragment?.hideTitleBar()
            }

            return true
        }
        return false
    }

    /**
     * Expands only after at least five net swipe steps. Example: a counter of -5 has absolute
     * value 5, so isTouchEnabled runs.
     */
    fun handleSwipeToShow(view: View): Boolean {
        val llSelectTop = findViewById<LinearLayout>(R.id.llSelectTop) ?: return false
        if (llSelectTop.isEnabled && llSelectTop.layoutParams.height == DisplayUtil.dpToPx(54f)) {
            return false
        }
        if (!isPanelShown && abs(maxVideoDuration) >= 5) {
            return isTouchEnabled()
        }
        return false
    }

    /**
     * Reloads the page folders and gives each tab fragment a copy of the checked list, so its
     * marks match after a tab switch.
     */
    fun refreshFragmentSelections() {
        photoSelectFragment?.reloadCurrentFolder()
        videoFragment?.reloadCurrentFolder()
        videoPhotoSelectFragment?.reloadCurrentFolder()
        materialMainFragment?.notifyFragments(checkedAdapter?.getMediaListCopy() ?: emptyList())
        gifMainFragment?.updateFragmentItems(checkedAdapter?.getMediaListCopy() ?: emptyList())
        myMaterialMainFragment?.updateSelectList(checkedAdapter?.getMediaListCopy())
    }

    /**
     * With picks, shows the import info and slides the strip up; with none, hides them and slides
     * the strip down. The bottom background changes 150 ms later to follow the slide.
     */
    fun updateImportBar(selectedCount: Int) {
        if (selectedCount > 0) {
            val importInfoText = findViewById<TextView>(R.id.importInfoText)
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white))
            importInfoText.visibility = View.VISIBLE
            findViewById<TextView>(R.id.importTime).visibility = View.VISIBLE
            findViewById<View>(R.id.importLine).visibility = View.VISIBLE
            val flSelectList = findViewById<LinearLayout>(R.id.flSelectList)
            // The animation runs only when the strip's visibility actually changes, and never when
            // the limit is one pick.
            if (bottomBarMode != 1 && flSelectList.visibility == View.GONE) {
                flSelectList.visibility = View.VISIBLE
                flSelectList.postDelayed(
                    {
                        findViewById<RelativeLayout>(R.id.rl_bottom)
                            .setBackgroundResource(R.color.color_media_bottom_bg)
                    },
                    150
                )
                ViewAnimations.slideUp(flSelectList, 300L)
            }
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBottomTitle).visibility = View.GONE
        } else {
            val importInfoText = findViewById<TextView>(R.id.importInfoText)
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white30))
            importInfoText.visibility = View.GONE
            findViewById<TextView>(R.id.importTime).visibility = View.GONE
            findViewById<View>(R.id.importLine).visibility = View.GONE
            val flSelectList = findViewById<LinearLayout>(R.id.flSelectList)
            if (bottomBarMode != 1 && flSelectList.visibility == View.VISIBLE) {
                flSelectList.postDelayed(
                        {
                            findViewById<RelativeLayout>(R.id.rl_bottom)
                                .setBackgroundResource(R.drawable.shape_212226_top_radius20)
                        },
                        150
                )
                ViewAnimations.slideDown(flSelectList, 300L, object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<LinearLayout>(R.id.flSelectList).visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.VISIBLE
            if (isBottomTitleVisible) {
                updateMediaHint()
            }
        }
    }

    /**
     * Refreshes the visible page only when the edited media belongs to the last opened item, that
     * is, when its key equals the path hash (0 for a null path).
     */
    fun refreshPreviewForItem(item: MediaObject) {
        val imageItem = currentImageItem ?: return
        if (imageItem.imageItemKey == (item.mediaPath?.hashCode() ?: 0)) {
            val mVpMedia = findViewById<RtlViewPager>(R.id.mVpMedia)
            if (mVpMedia.currentItem == videoPhotoPageIndex) {
                videoPhotoSelectFragment?.refreshData()
            } else if (mVpMedia.currentItem == videoPageIndex) {
                videoFragment?.refreshData()
            } else {
                photoSelectFragment?.refreshData()
            }
        }
    }
    /**
     * Every touch removes the sort tip first, then dispatches as usual.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        (window.decorView as FrameLayout).apply {
            try {
                removeView(emptyView2)
                emptyView2 = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return super.dispatchTouchEvent(event)
    }
    /**
     * Returns the adapter's live list, not a copy.
     */
    override fun getSelectionList(): List<ImageMediaPair>? {
        return checkedAdapter?.mediaList
    }
    /**
     * Returns the cached edited media for the item, looked up by dataPath hash and then by path
     * hash. Otherwise it builds a new MediaObject: an image type for Image or IImageInfo items and
     * a video type for everything else. Paid material is tagged, and the new object is not added
     * to the cache.
     */
    fun getMediaObject(item: ImageItem): MediaObject? {
        var mObject: MediaObject? = null
        try {
            var filePath = item.image.dataPath
             mObject = mediaObjectCache[filePath.hashCode()]
            if (mObject == null) {
                if (!TextUtils.isEmpty(item.path)) {
                    filePath = item.path
                    mObject = mediaObjectCache[filePath.hashCode()]
                }
                if (mObject == null) {
                    val mct =
                        if (item.image is Image || item.image is IImageInfo) MediaType.MEDIA_IMAGE_TYPE else MediaType.MEDIA_VIDEO_TYPE
                    if (!TextUtils.isEmpty(item.path)) {
                        mObject = MediaObject(item.path, mct)
                    } else {
                        mObject = MediaObject(item.image.dataPath, mct)
                    }
                    if (item.image is IImageInfo) {
                        val ob =
                            VideoOb(mObject)
                        ob.isNeedPay = (item.image as IImageInfo).isNeedPay
                        mObject.tag = ob
                    } else if (item.image is IVideoInfo) {
                        val ob =
                            VideoOb(mObject)
                        ob.isNeedPay = (item.image as IVideoInfo).isNeedPay
                        mObject.tag = ob
                    }
                    // Still images get a 4 second duration trimmed 0 to 4; gifs keep their own
                    // duration.
                    if (mObject.mediaType === MediaType.MEDIA_IMAGE_TYPE && !mObject.gif) {
                        mObject.intrinsicDuration = 4.0f
                        mObject.setTrim(
                            0.0f,
                            4.0f
                        )
                    }
                    // Writing the path back lets later lookups hit the path-hash branch.
                    item.angle = mObject.showAngle
                    item.path = mObject.mediaPath
                }
            }
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }
        return mObject
    }

    /**
     * Saves every pick into every chosen group whose id is nonzero, then finishes with RESULT_OK.
     * Example: 2 picks and 3 groups make 6 saves.
     */
    fun addSelectedToLibrary() {
        if (checkedAdapter?.mediaList?.isEmpty() == true) {
            return
        }
        if (fileSelectAdapter == null) {
            return
        }
        AgentEvent.report("library_add_success")
        checkedAdapter?.mediaList?.forEach {
                fileSelectAdapter?.getSelectedIds()?.forEach { id ->
                    if (id.toLong() != 0L) {
                        CoreService.getInstance()
                            .materialModule
                            .saveMyMaterial(it.imageItem?.image?.dataPath, id.toLong())
                    }
                }
        }
        setResult(Activity.RESULT_OK, Intent())
        finish()

    }
    /**
     * 上报素材库的使用
     */
    fun reportLibraryUse(pairs: List<ImageMediaPair>) {
        // Reports library use only in template mode or for source 0, once if any pick's path
        // belongs to the library.
        if (isBottomTitleVisible || actionCode == 0) {
            var isMaterial = false
            if (pairs.isNotEmpty()) {
                pairs.forEach {
                    val path = it.mediaObject.mediaPath
                    if (null != path) {
                        if (CoreService.getInstance()
                                .materialModule
                                .hasMyMaterialPath(path)
                        ) {
                            isMaterial = true
                        }
                    }

                }
            }
            if (isMaterial) {
                AgentEvent.report("library_use")
            }
        }
    }

    /**
     * 素材上报
     */
    fun reportMaterialUse(pair: ImageMediaPair) {
        // Only stock items carry materialDBInfo; their sort id and service id are reported as
        // "stock_add".
        if (pair.imageItem?.image is IImageInfo && pair.imageItem?.image is IImageInfo && (pair.imageItem?.image as IImageInfo).materialDBInfo != null) {
            MaterialUseEvent.onEvent(
                "stock_add",
                (pair.imageItem?.image as IImageInfo).materialDBInfo.sortId,
                (pair.imageItem?.image as IImageInfo).materialDBInfo.serviceId.toString()
            )
        } else if (pair.imageItem?.image is IVideoInfo && pair.imageItem?.image is IVideoInfo && (pair.imageItem?.image as IVideoInfo).materialDBInfo != null) {
            MaterialUseEvent.onEvent(
                "stock_add",
                (pair.imageItem?.image as IVideoInfo).materialDBInfo.sortId,
                (pair.imageItem?.image as IVideoInfo).materialDBInfo.serviceId.toString()
            )
        }
    }
    override fun isClipSupported(): Boolean {
        return isMultiMode
    }


    /**
     * 更新底部提示搞
     */
    fun updateMediaHint() {
        (findCachedViewById(R.id.tvMediaHint) as TextView).visibility = View.GONE
        (findCachedViewById(R.id.llBottomTitle) as LinearLayout).visibility = View.VISIBLE
        (findCachedViewById(R.id.ivVideo) as AppCompatImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.tvVideoCount) as TextView).visibility = View.VISIBLE
        (findCachedViewById(R.id.ivPic) as AppCompatImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.tvPicCount) as TextView).visibility = View.VISIBLE
        // Same count formatting as afterCreate: above 1 becomes "1~N"; a nonzero aiFlag forces the
        // picture text to "1".
        var dragTargetPositionStr =
            if (dragTargetPosition > 1) "1~${dragTargetPosition}" else "${dragTargetPosition}"
        var dragStartPositionStr =
            if (dragStartPosition > 1) "1~${dragStartPosition}" else "${dragStartPosition}"
        if (isBottomTitleVisible) {
            templateInfo?.let {
                if (it.aiFlag != 0) {
                    dragStartPositionStr = "1"
                }
            }
        }
        if (dragStartPosition > 0 && dragTargetPosition == 0) {
            //只有图片
            (findCachedViewById(R.id.ivVideo) as AppCompatImageView).visibility = View.GONE
            (findCachedViewById(R.id.tvVideoCount) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.tvPicCount) as TextView).text = dragStartPositionStr
            (findCachedViewById(R.id.tvMediaHint) as TextView).text =
                getString(R.string.template_txt_add3, dragStartPositionStr)
        } else if (dragStartPosition == 0 && dragTargetPosition > 0) {
            //只有视频
            (findCachedViewById(R.id.ivPic) as AppCompatImageView).visibility = View.GONE
            (findCachedViewById(R.id.tvPicCount) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.tvVideoCount) as TextView).text = dragTargetPositionStr
            (findCachedViewById(R.id.tvMediaHint) as TextView).text =
                getString(R.string.template_txt_add5, dragTargetPositionStr)
        } else {
            (findCachedViewById(R.id.tvPicCount) as TextView).text = dragStartPositionStr
            (findCachedViewById(R.id.tvVideoCount) as TextView).text = dragTargetPositionStr
            (findCachedViewById(R.id.tvMediaHint) as TextView).text =
                getString(R.string.template_txt_add7, dragTargetPositionStr, dragStartPositionStr)
        }
    }

    /**
     * 更新页面
     */
    fun refreshPage(mediaType: Int) {
        // Works only on the album tab once the adapter exists. It gives the visible page the
        // checked data, refreshes it, calls onShow and recounts.
        if (checkedAdapter != null && currentTab == expectedState) {
            if ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem == videoPhotoPageIndex) {
                videoPhotoSelectFragment?.updateData(checkedAdapter?.data)
                videoPhotoSelectFragment?.refreshData()
                videoPhotoSelectFragment?.onShow()
            } else if ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem == videoPageIndex) {
                videoFragment?.updateData(checkedAdapter?.data)
                videoFragment?.refreshData()
                videoFragment?.onShow()
            } else if ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem == photoPageIndex) {
                photoSelectFragment?.updateData(checkedAdapter?.data)
                photoSelectFragment?.refreshData()
                photoSelectFragment?.onShow()
            }
            updateSelectCount()
        }
    }

    /**
     * Shows or hides the fragment without animation.
     */
    fun showFragment(fragment: Fragment, isShow: Boolean) {
        switchFragment(fragment, isShow, false)
    }

    /**
     * Hiding uses alpha_out for both animation slots. commit is asynchronous, so the change shows
     * on a later frame.
     */
    fun switchFragment(fragment: Fragment, isShow: Boolean, withAnim: Boolean) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (isShow) {
            if (withAnim) {
                fragmentTransaction.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
            }
            fragmentTransaction.show(fragment)
        } else {
            if (withAnim) {
                fragmentTransaction.setCustomAnimations(R.anim.alpha_out, R.anim.alpha_out)
            }
            fragmentTransaction.hide(fragment)
        }
        fragmentTransaction.commit()
    }

    /**
     * Closing the file panel's dialog opens the create-folder dialog.
     */
    override fun onDismiss() {
        showCreateFolderDialog()
    }

    /**
     * 更新导入栏的信息
     *
     * @param photoChecked
     * @param videoChecked
     * @param time 视频时长
     */
    fun updateImportInfo(photoChecked: Int, videoChecked: Int, time: Float) {
        // Template mode shows the total count and never shows the duration.
        if (isBottomTitleVisible) {
            val count = photoChecked + videoChecked
            (findCachedViewById(R.id.importInfoText) as TextView).text =
                getString(R.string.index_txt_selected, count.toString())
            updateImportBar(count)
            (findCachedViewById(R.id.importTime) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.importLine) as View).visibility = View.GONE
        } else {
            // 分割线以及时长
            if (time == 0f) {
                (findCachedViewById(R.id.importTime) as TextView).visibility = View.GONE
                (findCachedViewById(R.id.importLine) as View).visibility = View.GONE
            } else {
                (findCachedViewById(R.id.importTime) as TextView).visibility = View.VISIBLE
                (findCachedViewById(R.id.importTime) as TextView).text =
                    TimeFormatter.formatDuration((1000 * time).toLong())
                (findCachedViewById(R.id.importLine) as View).visibility = View.VISIBLE
            }
            // updateSelectCount passes the video count first and the non-video count second, so
            // mode 1 shows videos, mode 2 shows the rest, and other modes show the sum. Example:
            // 12.5 s total prints as a 12500 ms duration.
            when (selectMode) {
                1 -> {
                    updateImportBar(photoChecked)
                    (findCachedViewById(R.id.importInfoText) as TextView).text =
                        getString(R.string.index_txt_selected, photoChecked.toString())
                }

                2 -> {
                    updateImportBar(videoChecked)
                    (findCachedViewById(R.id.importInfoText) as TextView).text =
                        getString(R.string.index_txt_selected, videoChecked.toString())
                }

                else -> {
                    val count = photoChecked + videoChecked
                    updateImportBar(count)
                      (findCachedViewById(R.id.importInfoText) as TextView).text =
                          getString(R.string.index_txt_selected, count.toString())
                }
            }
        }
    }

    /**
     * 上报导出的资源
     *
     * @param scenes
     */
    fun reportExportScenes(scenes: ArrayList<Scene>?) {
        // Flags scenes whose path lies under the material directory, and otherwise those under the
        // gif directory, then reports each kind at most once.
        if (scenes.isNullOrEmpty()){
            return
        }

        var isMaterial = false
        var isGif = false
        scenes?.forEach {
            if (it == null) {
                return@forEach
            }
            val path = it.firstMediaObject()?.mediaPath
            if (TextUtils.isEmpty(path)) {
                return@forEach
            }
            if (it.firstMediaObject()?.mediaPath!!.contains(PathUtils.getMaterialPath())) {
                isMaterial = true
            } else if (it.firstMediaObject()?.mediaPath!!.contains(PathUtils.getGifPath(null))) {
                isGif = true
            }
        }
        if (isMaterial) {
            UiLogger.logDebug(logTag, "agentExport:hasMaterial")
            AgentEvent.report("stock_add")
        }
        if (isGif) {
            UiLogger.logDebug(logTag, "agentExport:hasGif")
            AgentEvent.report("gif_add")
        }
    }

    /**
     * 展开相册目录列表
     */
    fun showBucketList() {
        (findCachedViewById(R.id.siPhoto) as SelectMediaTopItem).setIvMoreStatus(true)
        (findCachedViewById(R.id.rlBucketList) as RelativeLayout).visibility = View.VISIBLE
        // Slides the panel up from bucketListStartY to 0 over 200 ms and tells the visible album
        // page it is shown.
        val animator = ObjectAnimator.ofFloat(
            findCachedViewById(R.id.viewBucketList) as RecyclerView,
            "translationY",
            bucketListStartY,
            0f
        )
        animator.duration = 200L
        animator.start()
        if (currentTab == expectedState) {
            when ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem) {
                videoPhotoPageIndex -> videoPhotoSelectFragment?.onShow()
                videoPageIndex -> videoFragment?.onShow()
                photoPageIndex -> photoSelectFragment?.onShow()
            }
        }
    }

    /**
     * The photo fragment's back handler runs after every finish.
     */
    override fun finish() {
        super.finish()
        photoSelectFragment?.onBackPressed()
    }

    /**
     * Inflates a gif preview over the whole window; tapping llGif removes the view held in
     * mGifTop, and so does back.
     */
    fun showGifTop(path: String) {
        mGifTop = LayoutInflater.from(this).inflate(R.layout.layout_gif_top, null)
        val decorView: FrameLayout =
            window.decorView as FrameLayout
        if (decorView.indexOfChild(mGifTop) == -1) {
            val gifView = mGifTop?.findViewById<View>(R.id.gifView) as ImageView
            val llGif = mGifTop?.findViewById<View>(R.id.llGif) as LinearLayout
            gifView.setImageURI(Uri.fromFile(File(path)))
            llGif.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    decorView.removeView(mGifTop)
                    mGifTop = null
                }
            })
            decorView.addView(mGifTop)
            AnimatorUtils.fadeIn(mGifTop, 300L, null, 0f, 1f)
        }
    }

    /**
     * Hides the page selector and labels the title and the album item as the album.
     */
    fun selectAlbumTab() {
        val mediaSelectLayout = findViewById<LinearLayout>(R.id.llMediaSelect)
        mediaSelectLayout.visibility = View.GONE
        findViewById<TextView>(R.id.tvAlbum).setText(R.string.index_txt_album)
        findViewById<SelectMediaTopItem>(R.id.siPhoto)
            .setTvNameText(R.string.index_txt_album)
        findViewById<SelectMediaTopItem>(R.id.siPhoto).setSelect(true)
    }

    /**
     * Main pick handler for the grid fragments. Template mode applies the template's total, video
     * and aiFlag limits. Other modes apply maxCount, and a limit of one replaces the earlier pick.
     * A deselection removes the media from the strip and un-marks it in the visible page or tab.
     */
    override fun onItemSelectChanged(imageItem: ImageItem, isSelected: Boolean) {
        val mediaObject = getMediaObject(imageItem)
        // Auto-submit and duration-limited modes skip every count and template limit. The pick is
        // passed on as is and confirmed (the replace picker has no import bar), and deselection is
        // not handled here.
        if (autoSubmit || isLimitedDuration) {
            if (mediaObject != null) {
                onMediaChecked(imageItem, mediaObject)
            }
            return
        }
        // In immediate-confirm mode the pick is added and confirmed at once.
        if (isAlbumBottomBarHidden) {
            if (mediaObject != null) {
                notifyMediaSelected(imageItem, mediaObject)
                confirmSelection()
            }
        } else {
            if (mediaObject == null) {
                return
            }
            if (isSelected) {
                // Example: a template with 2 pictures and 1 video allows 3 picks; a fourth shows
                // tips41, and a second video shows tips39 with "1". A videos-only template
                // (picture count 0) caps the total at the video count.
                if (isBottomTitleVisible && !isShowingHint) {
                    val chooseSize = checkedAdapter?.mediaList?.size!!
                    if (dragStartPosition == 0) {
                        if (chooseSize >= dragTargetPosition) {
                            showToast(getString(R.string.index_txt_tips41));
                            // The fragment has already marked the refused pick, so it is un-marked
                            // again.
                            dispatchSelectedMedia(mediaObject)
                            return
                        }
                        // A null templateInfo sets no limit here, so only a template with a
                        // nonzero aiFlag stops after one item.
                        if ((templateInfo?.aiFlag ?: 0) != 0 && chooseSize >= 1) {
                            showToast(getString(R.string.index_txt_tips41));
                            dispatchSelectedMedia(mediaObject)
                            return
                        }
                    } else {
                        val videoSize = checkedAdapter?.countVideos()!!
                        if (chooseSize >= dragStartPosition + dragTargetPosition) {
                            showToast(getString(R.string.index_txt_tips41));
                            dispatchSelectedMedia(mediaObject)
                            return
                        }

                        if ((templateInfo?.aiFlag ?: 0) != 0 && chooseSize >= 1) {
                            showToast(getString(R.string.index_txt_tips41));
                            dispatchSelectedMedia(mediaObject)
                            return
                        }
                        if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            if (videoSize >= dragTargetPosition) {
                                showToast(
                                    getString(
                                        R.string.index_txt_tips39,
                                        dragTargetPosition.toString()
                                    )
                                )
                                dispatchSelectedMedia(mediaObject)
                                return
                            }
                        }
                    }
                } else if (!canSelectMore()) {
                    // With a limit above one, the pick is refused; canSelectMore has already shown
                    // the toast.
                    if (maxCount != 1) {
                        dispatchSelectedMedia(mediaObject)
                        updateSelectCount()
                        return
                    }
                    // Single selection: the earlier pick is replaced
                    val originItem = checkedAdapter?.mediaList?.get(0)
                    val item: MediaObject? = originItem?.mediaObject
// 更新原来的选中的UI
                    if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPhotoPageIndex) {
                        videoPhotoSelectFragment?.removeSelectedMedia(item)
                    } else if (item?.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                        videoFragment?.removeSelectedMedia(item)
                    } else {
                        photoSelectFragment?.removeSelectedMedia(item)
                    }
                    checkedAdapter?.removeItem(item)
                    updateSelectCount()
                }
                // After any replacement, the new pick is added and marked.
                UiLogger.logLink("Media:onSelect")
                notifyMediaSelected(imageItem, mediaObject)
            } else {
                // Removal from the strip comes first so the recount sees the new size.
                checkedAdapter?.removeItem(mediaObject)
                updateSelectCount()
// 更新原来的选中的UI
                if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPhotoPageIndex) {
                    videoPhotoSelectFragment?.removeSelectedMedia(mediaObject)
                } else {
                    if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPageIndex) {
                        videoFragment?.removeSelectedMedia(mediaObject)
                    } else {
                        if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == photoPageIndex) {
                            photoSelectFragment?.removeSelectedMedia(mediaObject)
                        }
                    }
                }
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.removeItem(mediaObject)
                }
            }
        }
    }

    /**
     * Stops the photo fragment's loading before confirm builds the scenes.
     */
    fun refreshPhotoSelect() {
        photoSelectFragment?.cancelLoad()
    }

    /**
     * Fades the file-select panel in, gives it the group adapter and selects the first group.
     */
    fun showFileSelect() {
        AgentEvent.report("library_folder_choose")
        val fragment = supportFragmentManager.findFragmentById(R.id.frFileSelect)!!
        switchFragment(fragment, true, true)
        fileSelectAdapter?.let { adapter ->
            fileSelectFragment?.setAdapterAndSelectFirst(adapter)
        }
    }

    /**
     * A limit of 0 means unlimited. Example: limit 9 with 9 picks shows the exceed toast and
     * returns false; limit 1 returns false without a toast.
     */
    fun canSelectMore(): Boolean {
        if (maxCount == 0) {
            return true
        }
        val currentCount = checkedAdapter?.mediaList?.size!!

        if (currentCount < maxCount) {
            return true
        }
        if (maxCount > 1) {
            showToast(getString(R.string.once_un_exceed_num, maxCount))
        }
        return false
    }

    /**
     * On the album tab, the material and gif items are hidden, and my material also hides for
     * source 60 or in add-to-library mode. Google Photos shows only when Google Play services are
     * available.
     */
    fun updateTopItems() {
        if (tabIndex == initialTabType) {
            findViewById<LinearLayout>(R.id.siMaterial).visibility = View.GONE;
            findViewById<LinearLayout>(R.id.siGif).visibility = View.GONE;
            showFragment(
                supportFragmentManager.findFragmentById(R.id.frMaterial)!!,
                false
            )
            showFragment(supportFragmentManager.findFragmentById(R.id.frGif)!!, false)
            if (actionCode == 60 || hideMyMaterial) {
// 隐藏我的素材
                findViewById<LinearLayout>(R.id.siMyMaterial).visibility = View.GONE;
                showFragment(
                    supportFragmentManager.findFragmentById(R.id.frMyMaterial)!!,
                    false
                )
            } else {
// 显示我的素材
                findViewById<LinearLayout>(R.id.siMyMaterial).visibility = View.VISIBLE;
                updateTabSelection()
            }
        } else {
            findViewById<LinearLayout>(R.id.siMaterial).visibility = View.VISIBLE;
            findViewById<LinearLayout>(R.id.siGif).visibility = View.VISIBLE;
            findViewById<LinearLayout>(R.id.siMyMaterial).visibility = View.VISIBLE;
            updateTabSelection()
        }

        if (PushHelper.isGoogleServiceAvailable(this)) {
            findViewById<LinearLayout>(R.id.siGoogle).visibility = View.VISIBLE;
        } else {
            findViewById<LinearLayout>(R.id.siGoogle).visibility = View.GONE;
        }
    }

    var mGifTop: View? = null


    /**
     * Handles taps on a grid item itself rather than its check mark. On the material tab it opens
     * a detail screen with code 994 and remembers the item; on the gif tab it shows the gif
     * preview.
     */
    override fun onItemClick(position: Int, item: ImageItem?) {

        when (selectMode) {
            1 -> {
                videoFragment?.onMediaItemClick(position, item)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.updateSelectItem(position, item);
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.toggleSelection(position, item)
                }
            }

            2 -> {
                photoSelectFragment?.onMediaItemClick(position, item)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.updateSelectItem(position, item);
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.toggleSelection(position, item)
                }
            }

            else -> {
                // Route the click by the current top tab
                when (currentTab) {
                    expectedState -> {
                        when (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem) {
                            videoPhotoPageIndex -> videoPhotoSelectFragment?.onMediaItemClick(position, item)
                            videoPageIndex -> videoFragment?.onMediaItemClick(position, item)
                            photoPageIndex -> photoSelectFragment?.onMediaItemClick(position, item)
                        }
                    }

                    materialTabIndex -> {
                        item?.let {
                            pendingImageItem = it
                            AgentEvent.report("stock_detail")

                            if (it.image is IVideo) {
                                // Without a media object, the whole click handler returns.
                                val mediaObject = getMediaObject(it) ?: return
                                MaterialPlayActivity.start(
                                    this@SelectMediaActivity,
                                    mediaObject,
                                    it.image.dataPath,
                                    it.image.width,
                                    it.image.height,
                                    it.image.title,
                                    994
                                )
                            } else {
                                MaterialPicActivity.start(
                                    this@SelectMediaActivity,
                                    it.image.dataPath,
                                    it.image.width,
                                    it.image.height,
                                    it.image.title,
                                    994
                                )
                            }
                        }
                    }

                    gifTabIndex -> {
                        item?.image?.dataPath?.let {
                            AgentEvent.report("gif_detail")
                            showGifTop(it)
                        }
                    }

                    myMaterialTabIndex -> {
                        myMaterialMainFragment?.updateSelectItem(position, item);
                    }

                    googlePhotoTabIndex -> {
                        googlePhotoFragment?.toggleSelection(position, item)
                    }
                }
            }
        }
    }
    private var isPanelAnimating = false

    // Sorts the scenes into gif, oversized image and oversized video work lists and
    // processes them one stage after another: long gifs, short gifs, images, videos.
    fun prepareScenes(scenes: ArrayList<Scene>, onFinish: Runnable) {
        // Gifs over 30 are long; images larger than EditorUtils.maxSize are large only while
        // isAnimationEnabled. Videos are large when the shorter side exceeds 1080, or when
        // duration exceeds 10000 and the rate exceeds 1.71E7. Example: 3840×2160 is compressed;
        // 1920×1080 for 8 s is not.
        val gifScenes = ArrayList<Scene>()
        val largeVideoScenes = ArrayList<Scene>()
        val largeImageScenes = ArrayList<Scene>()
        val longGifScenes = ArrayList<Scene>()

        scenes.forEach { scene ->
            val media = scene.firstMediaObject()!!
            if (media.gif) {
                if (media.intrinsicDuration > 30) longGifScenes += scene
                else gifScenes += scene
            } else if (isAnimationEnabled && media.mediaType == MediaType.MEDIA_IMAGE_TYPE &&
                (media.width > EditorUtils.maxSize || media.height > EditorUtils.maxSize)) {
                largeImageScenes += scene
            } else if (media.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                val info = VirtualUtils.getVideoInfo(media.mediaPath)
                if (min(info.width, info.height) > 1080 || info.duration > 10000 && info.videoRate > 1.71E7) {
                    largeVideoScenes += scene
                }
            }
        }

        // Resets the cancel flag so that a new run is not stopped by an earlier cancel.
        isPanelAnimating = false
        isPreview = false
        // The dialog is created on the UI thread, but compression starts on the calling thread;
        // onProgress skips updates until the dialog exists.
        val processVideos = Runnable {
            runOnUiThread {
                if (largeVideoScenes.size > 0) {
                    DialogToastUtils.dismissProgress()
                    cacheManager = CancelableDialog(this, true, object : CancelableDialog.CancelListener {
                        override fun onCancel() {
                            isPreview = true
                            compressingVideo?.cancelExport()
                            importBtn.isEnabled = true
                        }
                    })
                    cacheManager?.show()
                    // The first message shows 0% and (0/N) for N large videos.
                    cacheManager?.setMessage(getString(R.string.index_txt_compression, "0%") + String.format("(%s/%s)", 0, largeVideoScenes.size))
                }
            }
            compressVideos(largeVideoScenes.size, largeVideoScenes, onFinish)
        }

        // Large images lose their clip rect and are replaced by downscaled copies on a background
        // thread before the video stage.
        val processImages = Runnable {
            if (largeImageScenes.size == 0) processVideos.run()
            else {
                DialogToastUtils.showProgressWithMessage(this, "")
                ThreadPoolUtils.executeBackground {
                    largeImageScenes.forEach { scene ->
                        val media = scene.firstMediaObject()!!
                        media.setClipRect(null)
                        scene.replaceMediaObject(EditorUtils.downscaleImage(media, this))
                    }
                    processVideos.run()
                }
            }
        }

        // Long gifs go first; short gifs are then converted in the background and given their
        // converted path before the image stage.
        convertVideoScenes(longGifScenes) {
            if (gifScenes.size == 0) processImages.run()
            else {
                runOnUiThread { DialogToastUtils.showProgressWithMessage(this, "") }
                ThreadPoolUtils.executeBackground {
                    gifScenes.forEach { scene ->
                        val media = scene.firstMediaObject()!!
                        val gifPath = PathUtils.getConvertedGifPath(media.mediaPath)
                        VirtualUtils.convertGif(gifPath, media.mediaPath)
                        media.setGifListPath(gifPath)
                    }
                    processImages.run()
                }
            }
        }
    }

    /**
     * Same title reset as selectAlbumTab, used for video-only mode.
     */
    fun resetTitleState() {
        llMediaSelect.visibility = View.GONE
        tvAlbum.setText(R.string.index_txt_album)
        siPhoto.setTvNameText(R.string.index_txt_album)
        siPhoto.setSelect(true)
    }

    // One-based position of the checked item with this key, 0 when it is not checked.
    override fun getSelectIndex(key: Int) =
        checkedAdapter?.mediaList?.indexOfFirst { it.imageItem != null && it.imageItem.imageItemKey == key }?.plus(1) ?: 0

    /**
     * Updates the cache for the item behind the edited media. A video is cached when its trimmed
     * length in milliseconds or its angle differs from the original; an image is cached only when
     * rotated. Example: a 10000 ms video trimmed 2.0 to 7.5 gives 5500, so it is cached.
     */
    fun toggleSelection(media: MediaObject): ImageItem? {
        val item = findImageItem(media)
        if (item != null) {
            if (media.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                val video = item.image as IVideo
                if (((media.trimEnd - media.trimStart) * 1000).roundToLong() != video.duration ||
                    media.showAngle != item.angle) {
                    mediaObjectCache[item.imageItemKey] = media
                } else {
                    mediaObjectCache.remove(item.imageItemKey)
                }
            } else if (media.showAngle != item.angle) {
                mediaObjectCache[item.imageItemKey] = media
            } else {
                mediaObjectCache.remove(item.imageItemKey)
            }
        }
        refreshPreviewForItem(media)
        return item
    }

    /**
     * Back closes an open bucket panel, opens it when buckets exist, and otherwise finishes.
     */
    fun handleBackPress() {
        when {
            rlBucketList.visibility == View.VISIBLE -> hideBucketList()
            bucketList.size > 0 -> showBucketList()
            else -> finish()
        }
    }

    override fun isItemClickSelect() = isAlbumBottomBarHidden

    /**
     * Trim results come back with code 9991 and go through toggleMediaSelection.
     */
    override fun onClipClick(position: Int, imageItem: ImageItem) {
        getMediaObject(imageItem)?.let { TrimMediaActivity.startForResult(this, it, 9991) }
    }

    override fun isMaterialInputMode() = false

    /**
     * Compares exact path strings against a copy of the picks.
     */
    override fun isPathSelected(path: String?) =
        checkedAdapter?.getMediaListCopy()?.any { it.mediaObject.mediaPath == path } == true

    // Trimming is offered in the edit flow, the check mark in multi-select
    override fun isClipEnabled() = isEditFlow

    override fun isCheckMarkEnabled() = isMultiSelectEnabled

    override fun getEntryType() = selectMode

    override fun isSelected() = isMultiSelectEnabled

    /**
     * Returns 1 when a single-pick album_only or lottie pick is added directly, 0 while picks
     * remain allowed or a retry is pending, and 2 when the limit is reached or no media could be
     * made.
     */
    override fun onSelectItem(item: ImageItem): Int {
        val media = getMediaObject(item)
        media?.let {
            if (canSelectMore()) {
                // Single-pick shortcut: the pick goes straight into the strip without the edit
                // screens.
                if ((autoEditEnabled || intent.getBooleanExtra("lottie_image", false)) && maxCount == 1) {
                    checkedAdapter?.addItem(ImageMediaPair(item, media))
                    return 1
                }
                // The media is still being prepared: retry shortly.
                if (keyword.isNullOrEmpty().not() && keyword.equals(media.mediaPath, false)) {
                    DialogToastUtils.showProgressWithMessage(this, "")
                    rvCheckedMedia.postDelayed({ this.onSelectItem(item) }, 200L)
                    return 0
                }
                if (item.path.isNullOrEmpty().not()) {
                    if (item.path.contains("cache_media_", false).not()) {
                        toMediaObject(it)
                    }
                } else {
                    toMediaObject(it)
                }
                item.path = it.mediaPath
            }

            item.path = media.mediaPath
            currentImageItem = item
            // In the edit flow, template mode checks the pick directly; otherwise videos open trim
            // (9991) and images open crop (992), and the results return through onActivityResult.
            if (isEditFlow) {
                if (isBottomTitleVisible) {
                    onMediaChecked(item, it)
                } else {
                    DialogToastUtils.dismissProgress()
                    if (!ClickUtils.isFastClick()) {
                        if (it.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            TrimMediaActivity.startForResult(this, it, 9991)
                        } else {
                            val scene = Scene()
                            scene.replaceMediaObject(it)
                            CropRotateMirrorActivity.launch(this, scene, -1f, false, 992)
                        }
                    }
                }
            } else {
                DialogToastUtils.dismissProgress()
                notifyMediaSelected(item, it)
            }
            return if (!canSelectMore()) 2 else 0
        }
        return 2
    }

    /**
     * Once the native ad has loaded, the visible page receives the checked list again.
     */
    fun loadNativeAd() {
        LoadingADHelper.showNativeAD(this, rl_ad, 1,
            R.layout.view_custom_native_media, object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(adType: Int, status: Int) {
                    super.loadAdSuccess(adType, status)
                    refreshPage(0)
                }
            })
    }

    fun updateTabSelection() {
        // Branches are tested in order, so the first matching index wins. An index that matches
        // none leaves the views unchanged. The photo tab (also as the all-media launch opens it)
        // hides all four containers.
        if (currentTab == expectedState || currentTab == fileTab) {
            showFragment(supportFragmentManager.findFragmentById(R.id.frMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGif)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frMyMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGoogle)!!, false)
            siPhoto.setSelect(true)
            siMaterial.setSelect(false)
            siGif.setSelect(false)
            siMyMaterial.setSelect(false)
            siGoogle.setSelect(false)
            tvAlbum.text = siPhoto.getTvNameText()
        } else if (currentTab == materialTabIndex) {
            showFragment(supportFragmentManager.findFragmentById(R.id.frMaterial)!!, true)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGif)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frMyMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGoogle)!!, false)
            siPhoto.setSelect(false)
            siMaterial.setSelect(true)
            siGif.setSelect(false)
            siMyMaterial.setSelect(false)
            siGoogle.setSelect(false)
            tvAlbum.text = siMaterial.getTvNameText()
        } else if (currentTab == gifTabIndex) {
            showFragment(supportFragmentManager.findFragmentById(R.id.frMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGif)!!, true)
            showFragment(supportFragmentManager.findFragmentById(R.id.frMyMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGoogle)!!, false)
            siPhoto.setSelect(false)
            siMaterial.setSelect(false)
            siGif.setSelect(true)
            siMyMaterial.setSelect(false)
            siGoogle.setSelect(false)
            tvAlbum.text = siGif.getTvNameText()
        } else if (currentTab == myMaterialTabIndex) {
            showFragment(supportFragmentManager.findFragmentById(R.id.frMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGif)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frMyMaterial)!!, true)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGoogle)!!, false)
            siPhoto.setSelect(false)
            siMaterial.setSelect(false)
            siGif.setSelect(false)
            siMyMaterial.setSelect(true)
            siGoogle.setSelect(false)
            tvAlbum.text = siMyMaterial.getTvNameText()
        } else if (currentTab == googlePhotoTabIndex) {
            showFragment(supportFragmentManager.findFragmentById(R.id.frMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGif)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frMyMaterial)!!, false)
            showFragment(supportFragmentManager.findFragmentById(R.id.frGoogle)!!, true)
            siPhoto.setSelect(false)
            siMaterial.setSelect(false)
            siGif.setSelect(false)
            siMyMaterial.setSelect(false)
            siGoogle.setSelect(true)
            tvAlbum.text = siGoogle.getTvNameText()
            // Only the Google Photos branch forces the bottom area visible.
            rl_bottom.visibility = View.VISIBLE
        }
    }

    /**
     * A key counts as confirmed once edited media is cached for it.
     */
    override fun isConfirmed(key: Int) = mediaObjectCache[key] != null

    /**
     * Shown once, as tracked by the config flag, when at least two picks exist and the second is
     * laid out. Example: an item at (200, 1800), 120 px square, a 60 px tip and 3× density give
     * top 1800-60-30+30=1740 and left 200-75+60=185.
     */
    fun showSortTip() {
        if (checkedAdapter?.mediaList == null || checkedAdapter!!.mediaList.size < 2) return
        if (!ConfigMng.getInstance().getBoolean("key_is_show_sort_tip", true)) return

        emptyView2 = LayoutInflater.from(this).inflate(R.layout.layout_pop_sort_tips, null)
        val target = rvCheckedMedia.layoutManager?.findViewByPosition(1) ?: return
        val parent = window.decorView as FrameLayout
        if (parent.indexOfChild(emptyView2) == -1) {
            val params = FrameLayout.LayoutParams(-2, -2)
            val location = IntArray(2)
            // The screen location overwrites the window location just read.
            target.getLocationInWindow(location)
            target.getLocationOnScreen(location)
            // Measured with unspecified specs (mode 0) to get the tip's natural height.
            emptyView2?.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
            params.topMargin = location[1] - target.height / 2 - emptyView2!!.measuredHeight / 2 + DisplayUtil.dpToPx(10f)
            params.leftMargin = location[0] - DisplayUtil.dpToPx(25f) + target.width / 2
            parent.addView(emptyView2, params)
        }
        ConfigMng.getInstance().putBoolean2("key_is_show_sort_tip", false)
        ConfigMng.getInstance().apply()
    }

    /**
     * Un-marks a refused pick. In single-source modes it goes to the page fragment plus my
     * material or Google Photos. In mixed mode a non-album tab is checked first, then the visible
     * pager page.
     */
    fun dispatchSelectedMedia(mediaObject: MediaObject) {
        when (selectMode) {
            1 -> {
                videoFragment?.removeSelectedMedia(mediaObject)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.removeItem(mediaObject)
                }
            }
            2 -> {
                photoSelectFragment?.removeSelectedMedia(mediaObject)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.removeItem(mediaObject)
                }
            }
            else -> {
                when {
                    currentTab == materialTabIndex -> materialMainFragment?.refreshCurrentMedia(mediaObject)
                    currentTab == gifTabIndex -> gifMainFragment?.addMediaObject(mediaObject)
                    currentTab == myMaterialTabIndex -> {
                        myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                    }
                    currentTab == googlePhotoTabIndex -> {
                        googlePhotoFragment?.removeItem(mediaObject)
                    }
                    mVpMedia.currentItem == videoPhotoPageIndex -> {
                        videoPhotoSelectFragment?.removeSelectedMedia(mediaObject)
                    }
                    mVpMedia.currentItem == videoPageIndex -> {
                        videoFragment?.removeSelectedMedia(mediaObject)
                    }
                    mVpMedia.currentItem == photoPageIndex -> {
                        photoSelectFragment?.removeSelectedMedia(mediaObject)
                    }
                }
            }
        }
    }

    override fun getSelectMode(): Int = selectMode

    /**
     * Compresses the queued videos one at a time. It reuses the cached output when that is at
     * least as long as the source; otherwise it deletes the output and encodes with the longer
     * side at 1080. Example: 1920×1080 has ratio 1.78, giving 1080×607; 1080×1920 gives 607×1080.
     */
    fun compressVideos(allSize: Int, scenes: ArrayList<Scene>, onFinished: Runnable) {
        if (scenes.size != 0 && isDragEnabled) {
            val mediaObject = scenes[0].firstMediaObject()!!
            val srcPath = mediaObject.mediaPath
            val dstPath = PathUtils.getCompressVideoPath(DigestUtils.md5String(srcPath))

            UiLogger.logDebug(startTime, "compressVideo:$dstPath")
            // Reuse an earlier compressed copy when it is at least as long as the source
            if (FileUtils2.pathExists(dstPath)) {
                if (VirtualUtils.getVideoDuration(dstPath) >= VirtualUtils.getVideoDuration(srcPath)
                ) {
                    scenes[0].importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
                    scenes.removeAt(0)
                    compressVideos(allSize, scenes, onFinished)
                    return
                } else {
                    FileUtils2.deletePath(dstPath)
                }
            }
            // Scale so that the longer side becomes 1080
            val mediaRatio = mediaObject.width * 1.0f / mediaObject.height
            var targetWidth = 1080
            var targetHeight = 1080
            if (mediaRatio > 1) {
                targetHeight = (1080 / mediaRatio).toInt()
            } else {
                targetWidth = (1080 * mediaRatio).toInt()
            }
            compressingVideo = VirtualUtils.compressVideo(this, srcPath, dstPath, targetWidth, targetHeight, 16.0f, 30, object : CommonListener {
                override fun onStart() {
                }

                override fun onSuccess() {
                    // A cancel or a cleared job stops the chain, and onFinished never runs.
                    if (compressingVideo != null && !isPreview) {
                        if (scenes.size >= 1) {
                            scenes[0].importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
                            scenes.removeAt(0)
                        }
                        compressVideos(allSize, scenes, onFinished)
                    }
                }

                // A failed encode deletes its partial file and drops the scene, which keeps its
                // original media.
                override fun onError(code: Int, msg: String) {
                    DialogToastUtils.dismissProgress()
                    if (compressingVideo != null && !isPreview) {
                        FileUtils2.deletePath(dstPath)
                        if (scenes.size >= 1) {
                            scenes.removeAt(0)
                        }
                        compressVideos(allSize, scenes, onFinished)
                    }
                }

                override fun onProgress(progress: Float) {
                    UiLogger.logDebug(startTime, "compressVideo $progress" + "allSize:" + allSize)
                    val cacheManager = cacheManager ?: return
                    val msg = getString(R.string.index_txt_compression, progress.toInt().toString() + "%")
                    // Done count is total minus remaining; with 3 total and 2 left it shows (1/3).
                    val info = String.format("(%s/%s)", allSize - scenes.size, allSize)
                    cacheManager.setMessage(msg + info)
                }
            })
        } else {
            // An empty queue hides the dialog on the UI thread, and onFinished runs on the current
            // thread.
            runOnUiThread(object : Runnable {
                override fun run() {
                    val cacheManager = cacheManager
                    if (cacheManager != null) {
                        cacheManager.hide()
                    }
                }
            })
            onFinished.run()
        }
    }

    /**
     * Used after editing a strip item: the cache is updated, then the item at position is replaced
     * when its path hash is already in the strip, or the media is appended otherwise.
     */
    fun toggleMediaSelection(position: Int, mediaObject: MediaObject?) {
        if (mediaObject == null) {
            return
        }
        val imageItem = toggleSelection(mediaObject)
        val isAdded = checkedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)
        if (isAdded!!) {
            checkedAdapter?.replaceItem(position, ImageMediaPair(imageItem, mediaObject))
        } else {
            notifyMediaSelected(imageItem, mediaObject)
        }
    }

    /**
     * 9991 and 992 come from grid edits, 989, 990 and 993 from strip edits, and 994 from the
     * material detail screen. 10 comes from EditActivity and 996 from Google sign-in. Every OK
     * result ends with a recount; a canceled result reloads the page folders.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                9991 -> {
                    val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) {
                        toggleMediaSelection(scene.firstMediaObject())
                    }
                }
                992 -> {
                    val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) {
                        toggleMediaSelection(scene.firstMediaObject())
                    }
                }
                989 -> {
                    if (dragFromPosition >= 0) {
                        val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                        if (scene != null) {
                            val mediaObject = scene.firstMediaObject()
                            toggleMediaSelection(dragFromPosition, mediaObject)
                        }
                        dragFromPosition = -1
                    }
                }
                990 -> {
                    if (dragFromPosition >= 0) {
                        val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                        if (scene != null) {
                            val mediaObject = scene.firstMediaObject()
                            toggleMediaSelection(dragFromPosition, mediaObject)
                        }
                        dragFromPosition = -1
                    }
                }
                993 -> {
                    val extPicInfo = intent?.getParcelableExtra<ExtPicInfo>("extra_ext_pic_info")
                    val mediaObject = intent?.getParcelableExtra<MediaObject>("extra_media_objects")
                    if (mediaObject != null) {
                        // Ext picture results are tagged with a VideoOb holding their trim bounds
                        // and ext info before they replace the strip item.
                        val tag = VideoOb(mediaObject.trimStart, mediaObject.trimEnd, mediaObject.trimStart, mediaObject.trimEnd, mediaObject.trimStart, mediaObject.trimEnd, 1, extPicInfo, 1)
                        mediaObject.tag = tag
                        if (dragFromPosition >= 0) {
                            toggleMediaSelection(dragFromPosition, mediaObject)
                            dragFromPosition = -1
                        }
                    }
                }
                105 -> {
                    val extPicInfo = intent?.getParcelableExtra<ExtPicInfo>("extra_ext_pic_info")
                    val mediaList = intent?.getParcelableArrayListExtra<MediaObject>("extra_media_list") as ArrayList<MediaObject>
                    val isextpic = intent?.getIntExtra("extra_media_objects_ext_isextpic", 0) ?: 0
                    val mediaObject = mediaList[0]
                    if (mediaObject != null) {
                        val tag = VideoOb(mediaObject.trimStart, mediaObject.trimEnd, mediaObject.trimStart, mediaObject.trimEnd, mediaObject.trimStart, mediaObject.trimEnd, isextpic, extPicInfo, 1)
                        mediaObject.tag = tag
                        toggleMediaSelection(mediaObject)
                    }
                }
                // A captured picture only reloads folders. A captured video is first added to the
                // media store, and the folders reload even when that fails.
                pictureRequestCode -> {
                    if (intent!!.hasExtra("intent_key_picture_path")) {
                        when (selectMode) {
                            0 -> {
                                photoSelectFragment?.reloadCurrentFolder()
                                videoFragment?.reloadCurrentFolder()
                                videoPhotoSelectFragment?.reloadCurrentFolder()
                            }
                            1 -> {
                                videoFragment?.reloadCurrentFolder()
                            }
                            2 -> {
                                photoSelectFragment?.reloadCurrentFolder()
                            }
                        }
                    } else {
                        val videoPath = intent.getStringExtra("intent_key_video_path")
                        if (!TextUtils.isEmpty(videoPath)) {
                            try {
                                val vi = VirtualUtils.getVideoInfo(videoPath)
                                EditorUtils.insertVideoMedia(this, videoPath, vi.duration, vi.width, vi.height)
                            } catch (e: Exception) {
                            } finally {
                                when (selectMode) {
                                    0 -> {
                                        photoSelectFragment?.reloadCurrentFolder()
                                        videoFragment?.reloadCurrentFolder()
                                        videoPhotoSelectFragment?.reloadCurrentFolder()
                                    }
                                    1 -> {
                                        videoFragment?.reloadCurrentFolder()
                                    }
                                    2 -> {
                                        photoSelectFragment?.reloadCurrentFolder()
                                    }
                                }
                            }
                        } else {
                            Log.d(startTime, "path  is  null")
                        }
                    }
                }
                // EditActivity's result is passed back to the caller as is.
                10 -> {
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                994 -> {
                    val hasCut = intent?.getBooleanExtra("key_has_cut", false)
                    // A cut in the detail screen adds the cut scene; a plain select adds the
                    // remembered item. The remembered item is cleared in both cases.
                    if (hasCut != null && hasCut) {
                        val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                        if (scene != null) {
                            toggleMediaSelection(scene.firstMediaObject())
                            updateSelectCount()
                        }
                        return
                    }

                    val hasSelect = intent?.getBooleanExtra("key_has_select", false)
                    if (hasSelect != null && hasSelect) {
                        val item = pendingImageItem
                        if (item != null) {
                            toggleMediaSelection(getMediaObject(item))
                        }
                    }
                    pendingImageItem = null
                }
                RC_SIGN_IN -> {
                    val result = GoogleSignIn.getSignedInAccountFromIntent(intent)
                    googlePhotoFragment?.handleSignInResult(result)
                }
            }
            updateSelectCount()
        } else {
            // A canceled EditActivity cancels this activity as well; a failed sign-in re-enables
            // the Google tab's loading.
            if (requestCode == 10) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else if (requestCode == RC_SIGN_IN) {
                try {
                    val result = GoogleSignIn.getSignedInAccountFromIntent(intent)
                    googlePhotoFragment?.handleSignInResult(result)
                } catch (e: Exception) {
                    googlePhotoFragment?.setLoadingEnabled(true)
                }
            }

            when (selectMode) {
                1 -> {
                    videoFragment?.reloadFolder(false)
                }
                2 -> {
                    photoSelectFragment?.reloadCurrentPath(false)
                }
                else -> {
                    photoSelectFragment?.reloadCurrentPath(false)
                    videoFragment?.reloadFolder(false)
                    videoPhotoSelectFragment?.reloadFolder(false)
                }
            }
        }
    }

    /**
     * Hides the file panel, saves the picks into the chosen groups if any (which finishes), then
     * clears the choice.
     */
    override fun onAdd() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frFileSelect)!!
        showFragment(fragment, false)

        collapseIfHasSelection()
        fileSelectAdapter?.getSelectedIds()?.clear()
        fileSelectAdapter?.notifyDataSetChanged()
    }

    /**
     * Back first closes the bucket panel, then the gif preview, and only then leaves, returning OK
     * when groups were created.
     */
    override fun onBackPressed() {
        if (rlBucketList.visibility == View.VISIBLE) {
            hideBucketList()
            return
        }
        if (mGifTop != null) {
            val view = window.decorView as FrameLayout
            val index = view.indexOfChild(mGifTop)
            if (index != -1) {
                view.removeView(mGifTop)
                mGifTop = null
            }
            return
        }

        AgentEvent.report("add_cancel")
        if (fileGroupChanged) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
            return
        }

        super.onBackPressed()
    }

    /**
     * Clears the chosen groups and fades the file panel out.
     */
    override fun onClose() {
        fileSelectAdapter?.getSelectedIds()?.clear()
        fileSelectAdapter?.notifyDataSetChanged()

        val fragment = supportFragmentManager.findFragmentById(R.id.frFileSelect)!!
        switchFragment(fragment, false, true)
    }

    /**
     * Extras are parsed before super.onCreate, views are wired before the format is resolved, and
     * the strip exists before afterCreate configures it. Without read access the activity finishes
     * before afterCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        startTime = "SelectMediaActivity"
        val intent = parseIntentExtras()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_media)
        if (SdkEntry.appKeyIsInvalid(this)) {
            AdManager.closeAd(this)
        }
        initViews()
        applyIntentFormat(intent)
        initCheckedMedia()
        if (!PermissionManager.getInstance().checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            finish()
            return
        }
        loadNativeAd()
        AgentEvent.report("add")
        afterCreate()
    }
    var mPopTips: View? = null

    /**
     * Frees the strip adapter's executor, stops compression and detaches the page listener.
     */
    override fun onDestroy() {
        super.onDestroy()

        checkedAdapter?.releaseExecutor()
        compressingVideo?.cancelExport()
        if (findViewById<RtlViewPager>(R.id.mVpMedia) != null) {
            findViewById<RtlViewPager>(R.id.mVpMedia).removeOnPageChangeListener(pageChangeListener)
        }
    }

    /**
     * Code 1 builds the pages only when every permission is granted (0); any denial shows a toast
     * and finishes. Code 2 runs pendingAction once when granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1) {
            for (i in permissions.indices) {
                if (grantResults[i] != 0) {
                    showToast(getString(R.string.NSPhotoLibraryUsageDescription))
                    finish()
                    return
                }
            }
            setupTabs()
        } else if (requestCode == 2) {
            if (grantResults.isNotEmpty()) {
                val runnable = pendingAction
                if (runnable != null && grantResults[0] == 0) {
                    runnable.run()
                    pendingAction = null
                    return
                }
            }
            showToast(getString(R.string.permission_camera_error))
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * On return, import is re-enabled when picks exist. In template mode with required pictures,
     * at least one image is needed; a picture count of -1 leaves it disabled.
     */
    override fun onResume() {
        super.onResume()
        val listCopy: List<ImageMediaPair>? = checkedAdapter?.getMediaListCopy()
        if (listCopy == null || listCopy.isEmpty()) {
            return
        }
        if (isBottomTitleVisible) {
            var enabled = false
            if (dragStartPosition == 0) {
                enabled = true
            } else if (dragStartPosition > 0) {
                enabled = checkedAdapter?.countImages()!! > 0
            }
            findViewById<TextView>(R.id.importBtn).isEnabled = enabled
        } else {
            findViewById<TextView>(R.id.importBtn).isEnabled = true
            findViewById<TextView>(R.id.tvAddMaterial).isEnabled = true
        }
    }

    /**
     * The OK button stays disabled until the name has text. An empty name leaves the dialog open,
     * and the keyboard opens 200 ms after show.
     */
    fun showCreateFolderDialog() {
        AgentEvent.report("library_folder_create")
        createFolderDialog = Dialogs.showInputDialog(
            this,
            R.string.library_txt_create, R.string.index_btn_confirm, R.string.index_btn_cancel,
            false, 50,
            DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                val folderName = createFolderDialog?.findViewById<EditText>(R.id.edt_pwd)?.text.toString()
                if (TextUtils.isEmpty(folderName)) {
                    return@OnClickListener
                }

                KeyboardUtils.hideKeyboard(createFolderDialog?.findViewById<EditText>(R.id.edt_pwd))
                addFileGroup(folderName)

                AgentEvent.report("library_folder_create_success")

                di.dismiss()
            },
            DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                KeyboardUtils.hideKeyboard(createFolderDialog?.findViewById<EditText>(R.id.edt_pwd))
                di.dismiss()
            })
        createFolderDialog?.show()

        val dialogBtnOk = createFolderDialog?.findViewById<TextView>(R.id.dialog_btn_ok)
        val editText = createFolderDialog?.findViewById<EditText>(R.id.edt_pwd)
        editText?.hint = getString(R.string.library_txt_character)
        dialogBtnOk?.setTextColor(resources.getColor(R.color.grade_t2))
        dialogBtnOk?.isEnabled = false
        if (editText != null) {
            val finalTvOk = dialogBtnOk
            editText.addTextChangedListener(LeadingSpaceWatcher(this, object :
                LeadingSpaceWatcher.TextChangeListener {
                override fun onValueChanged(s: CharSequence?) {
                    if (s != null) {
                        if (s.toString().length > 0) {
                            finalTvOk?.setTextColor(resources.getColor(R.color.t6))
                            finalTvOk?.isEnabled = true
                        } else {
                            finalTvOk?.setTextColor(resources.getColor(R.color.grade_t2))
                            finalTvOk?.isEnabled = false
                        }
                    }
                }
            }))
        }

        editText?.requestFocus()
        editText?.text?.length?.let { editText.setSelection(it) }
        if (editText != null)
            editText.postDelayed({
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            }, 200)
    }

    /**
     * Enables the buttons and totals the picks. Videos add their duration, gifs their own duration
     * and still images 4 s. Example: a 3.5 s video, a still and a 2 s gif give updateImportInfo(1,
     * 2, 9.5).
     */
    override fun updateSelectCount() {
        val isEmpty: Boolean = checkedAdapter?.getMediaListCopy()?.isEmpty()!!
        if (isEmpty && !isBottomTitleVisible) {
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.importBtn).isEnabled = false
            findViewById<TextView>(R.id.tvAddMaterial).isEnabled = false
            fileSelectFragment?.setAddEnabled(false)
        } else {
            var enabled = true

            if (isBottomTitleVisible) {
                // In template mode import stays disabled only while pictures are required and none
                // is picked. Example: 2 pictures required with zero images gives disabled.
                if (dragStartPosition <= 0 || checkedAdapter == null || checkedAdapter?.countImages() != 0) {
                    if (dragTargetPosition > 0) {
                        if (checkedAdapter?.getMediaListCopy()?.isEmpty()!!) {
                            enabled = false
                        }
                    }
                } else {
                    enabled = false
                }

                findViewById<TextView>(R.id.importBtn).isEnabled = enabled
            } else {
                val importEnabled =
                    if (isBottomTitleVisible && (dragStartPosition > 0 || dragTargetPosition > 0)) {
                        !checkedAdapter?.getMediaListCopy()?.isEmpty()!!
                    } else {
                        true
                    }
                findViewById<TextView>(R.id.importBtn).isEnabled = importEnabled
                // The add-to-library button follows whether any pick exists.
                findViewById<TextView>(R.id.tvAddMaterial).isEnabled =
                    !checkedAdapter?.getMediaListCopy()?.isEmpty()!!
                val fragment = fileSelectFragment
                if (fragment != null) {
                    // The file panel's add button needs both picks and at least one chosen group.
                    val integer = fileSelectAdapter?.getSelectedIds()?.size!!
                    fragment.setAddEnabled(if (integer <= 0) false else enabled)
                }
            }
        }

        val len: Int
        var sum = 0f
        val listCopyN: List<ImageMediaPair>? = checkedAdapter?.getMediaListCopy()
        if (listCopyN != null) {
            len = listCopyN.size
            // Videos-only templates count every pick as the first number and sum every duration.
            if (isBottomTitleVisible && dragStartPosition == 0) {
                for (i in 0 until len) {
                    sum += listCopyN[i].mediaObject.duration
                }
                updateImportInfo(len, 0, sum)
                return
            }

            var videoCount = 0
            var gifCount = 0
            for (i in 0 until len) {
                if (listCopyN[i].mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                    videoCount++
                    sum += listCopyN[i].mediaObject.duration
                } else {
                    gifCount++
                    // Still images count as 4 seconds
                    if (listCopyN[i].mediaObject.gif) {
                        sum += listCopyN[i].mediaObject.duration
                    } else {
                        sum += 4f
                    }
                }
            }
            updateImportInfo(videoCount, gifCount, sum)
        } else {
            updateImportInfo(0, 0, sum)
        }
    }

    /**
     * Used after a grid edit. The cache is updated, then every strip entry with the same path hash
     * is replaced, or the media is appended when none matches. Immediate-confirm mode then
     * confirms.
     */
    fun toggleMediaSelection(mediaObject: MediaObject?) {
        if (mediaObject == null)
            return

        val imageItem = toggleSelection(mediaObject)
        UiLogger.logLink("mediaObject.mediaPath " + mediaObject.mediaPath)

        if (checkedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)!!)
            checkedAdapter?.replaceAllMatching(
                ImageMediaPair(
                    imageItem,
                    mediaObject
                )
            )
        else
            notifyMediaSelected(imageItem, mediaObject)

        if (isAlbumBottomBarHidden)
            confirmSelection()
    }


    /**
     * Creates the group, inserts it at the top already chosen, and marks the groups as changed so
     * back returns OK. The group id is stored in durationMs, as buildFileGroupItems does.
     */
    fun addFileGroup(name: String) {
        fileGroupChanged = true
        val fileGroupInfo = CoreService.getInstance().materialModule.createFileGroup(name)
        if (fileGroupInfo != null) {
            val fileInfo = ItemDetail()

            fileInfo.title = fileGroupInfo.fileName
            fileInfo.durationMs = fileGroupInfo.fileGroupId
            fileSelectAdapter?.addData(0, fileInfo)
            fileSelectAdapter?.getSelectedIds()?.add(fileGroupInfo.fileGroupId)
            fileSelectAdapter?.notifyDataSetChanged()

            updateSelectCount()
        }
    }

    /**
     * ae_media and template launches are not the default mode.
     */
    override fun isDefaultMode(): Boolean {
        return if (intent.getBooleanExtra("ae_media", false)) {
            false
        } else !intent.getBooleanExtra(
            "PARAM_AE_MEDIA_detail",
            false
        )
    }

    /**
     * A path containing '#' is copied to a cache file named by its md5. The copy is made again
     * when it is missing or its duration differs, and the pair gets a new object keeping trim and
     * angle.
     */
    fun copyMediaToCache(imageMedia: ImageMediaPair) {
        val mediaPath: String = imageMedia.mediaObject.mediaPath!!
        if (mediaPath.contains("#")) {
            val dstFilePath: String = PathUtils.getCachePath(DigestUtils.md5String(mediaPath))
            if (!FileUtils2.pathExists(dstFilePath) || VirtualUtils.getVideoDuration(
                    dstFilePath
                ) != VirtualUtils.getVideoDuration(mediaPath)
            ) {
                FileUtils2.copyFile(File(mediaPath), File(dstFilePath))
            }
            val mediaObject = MediaObject(dstFilePath, imageMedia.mediaObject.mediaType)
            mediaObject.setTrim(imageMedia.mediaObject.trimStartValue, imageMedia.mediaObject.trimEndValue)
            mediaObject.setShowAngle(imageMedia.mediaObject.showAngle)
            imageMedia.mediaObject = mediaObject
        }
    }

    fun selectMedia(item: ImageItem, mediaObject: MediaObject) {
        onMediaChecked(item, mediaObject)
    }

    override fun onSelectConfirm() {
        confirmSelection()
    }

    /**
     * Keeps only materials whose group id equals groupId; a null group id never matches.
     */
    fun filterMaterialsByGroup(groupId: Long, list: List<MyMaterialInfo>): List<MyMaterialInfo> {
        val result = ArrayList<MyMaterialInfo>()
        if (!list.isEmpty()) {
            for (info in list) {
                val fileGroupId = info.fileGroupId
                if (fileGroupId == null || fileGroupId != groupId) {
                    continue
                }
                result.add(info)
            }
        }
        return result
    }

    fun openCropRotate(mediaObject: MediaObject) {
        val scene = Scene()
        scene.replaceMediaObject(mediaObject)
        CropRotateMirrorActivity.launch(this, scene, -1f, false, 990)
    }

    /**
     * Collects the materials of every listed group and loads them. An empty group list loads
     * nothing, and the adapter stays unchanged.
     */
    fun groupMaterials(list: List<FileGroupInfo>, materials: List<MyMaterialInfo>) {
        val grouped = ArrayList<MyMaterialInfo>()
        if (!list.isEmpty()) {
            for (fileInfo in list) {
                val groupItems = filterMaterialsByGroup(fileInfo.fileGroupId, materials)
                if (!groupItems.isEmpty()) {
                    grouped.addAll(groupItems)
                }
            }
            loadMediaAndMaterials(list, grouped)
        }
    }

    /**
     * Makes sure the three default groups exist, then loads every group and every material (id 0)
     * on the calling thread.
     */
    fun loadFileGroups() {
        CoreService.getInstance().materialModule.initDefaultGroups(
            getString(R.string.library_txt_folder2),
            getString(R.string.library_txt_folder1),
            getString(R.string.library_txt_folder)
        )
        val fileList: List<FileGroupInfo> = CoreService.getInstance().materialModule.listFileGroups()
        val myMaterialList: List<MyMaterialInfo> = CoreService.getInstance().materialModule.listMyMaterialInfos(0L)
        groupMaterials(fileList, myMaterialList)
    }

    /**
     * One row per group: videos counted into width, other items into height, the first match's
     * path as subtitle and the group id in durationMs. Example: two videos and one photo give
     * width 2 and height 1.
     */
    fun buildFileGroupItems(
        fileList: List<FileGroupInfo?>,
        materialList: ArrayList<ImageDateItem>
    ): ArrayList<ItemDetail> {
        val list = ArrayList<ItemDetail>()
        if (!fileList.isEmpty()) {
            for (info in fileList) {
                if (info != null) {
                    val fileInfo = ItemDetail()
                    var videoCount = 0
                    var imageCount = 0
                    var isFirst = true
                    for (model in materialList) {
                        val fileGroupId = info.fileGroupId
                        if (fileGroupId == null || fileGroupId != model.fileId) {
                            continue
                        }
                        val image = model.imageItem.image
                        if (image is IVideo) {
                            videoCount++
                        } else {
                            imageCount++
                        }
                        // The first matching item becomes the group's cover
                        if (isFirst) {
                            fileInfo.subtitle = image.dataPath
                            isFirst = false
                        }
                    }
                    fileInfo.durationMs = info.fileGroupId
                    fileInfo.title = info.fileName
                    fileInfo.width = videoCount
                    fileInfo.height = imageCount
                    list.add(fileInfo)
                }
            }
        }
        return list
    }

    /**
     * Looks for the item in this order: the last opened item by key, by path hash, or as a temp
     * path; then the active tab's fragment; then the visible pager page.
     */
    fun findImageItem(mediaObject: MediaObject): ImageItem? {
        if (currentImageItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            val item = currentImageItem
            if (item != null) {
                if (item.imageItemKey == (mediaObject.mediaPath?.hashCode() ?: 0)) {
                    return currentImageItem
                }
            }
        }
        if (currentImageItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            if (!TextUtils.isEmpty(currentImageItem?.path)) {
                val path = currentImageItem?.path
                if ((path?.hashCode() ?: 0) == (mediaObject.mediaPath?.hashCode() ?: 0)) {
                    return currentImageItem
                }
            }
        }
        if (currentImageItem != null) {
            // A temp path is taken as the last opened item, and that item's path is rewritten to
            // it.
            if (mediaObject.mediaPath!!.contains("temp")) {
                currentImageItem?.path = mediaObject.mediaPath
                return currentImageItem
            }
        }
        if (currentTab == materialTabIndex) {
            return materialMainFragment?.findImageItem(mediaObject.mediaPath)
        }
        if (currentTab == gifTabIndex) {
            return gifMainFragment?.findImageItem(mediaObject.mediaPath ?: "")
        }
        if (currentTab == myMaterialTabIndex) {
            return myMaterialMainFragment?.findImageItem(mediaObject.mediaPath)
        }
        if (currentTab == googlePhotoTabIndex) {
            return googlePhotoFragment?.findImageItem(mediaObject.mediaPath)
        }
        return if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPhotoPageIndex) {
            videoPhotoSelectFragment?.getSelectItem(mediaObject.mediaPath)
        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPageIndex) {
            videoFragment?.getSelectItem(mediaObject.mediaPath)
        } else {
            photoSelectFragment?.getSelectItem(mediaObject.mediaPath)
        }
    }

    var cachedViews: HashMap<Int, View?>? = null

    /**
     * Caches findViewById results; a null result is looked up again on the next call.
     */
    fun findCachedViewById(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view: View? = cachedViews!![id]
        if (view == null) {
            view = findViewById(id)
            cachedViews!![id] = view
        }
        return view
    }

    override fun isFullScreen(): Boolean {
        return false
    }


    override fun onSaveInstanceState(outState: Bundle) {

    }


    /**
     * Returns its argument unchanged.
     */
    fun toMediaObject(mediaObject: MediaObject): MediaObject {
        return mediaObject
    }

    companion object {
        /**
         * Request code for Google sign-in; it matches the one used in setGoogleApiClient.
         */
        private const val RC_SIGN_IN = 996
        /****
         *
         * @param context             展示 Activity
         * @param album_format_type   图片视频类型
         */

        fun startMyMaterialAlbum(context: Context, album_format_type: Int, request_code: Int) {
            // Opens the add-to-library flow: my material hidden and the add bar shown.
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //加入我的素材
            intent.putExtra("add_mymaterial", true)
            (context as Activity).startActivityForResult(intent, request_code)
        }

        @JvmStatic
        fun startReplaceAlbum(context: Context, album_format_type: Int, request_code: Int, videoDuration: Long, isCanAddImage: Boolean) {
            // Replace flow: one pick, auto-submit, immediate confirm, and a minimum duration in
            // milliseconds.
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", 1)
            intent.putExtra("album_is_compress", true)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_from_replace", true)
            intent.putExtra("album_replace_duration", videoDuration)
            intent.putExtra("edit.addmenu.addimage", isCanAddImage)

            (context as Activity).startActivityForResult(intent, request_code)
        }

        @JvmStatic
        fun startAppendAlbum(context: Context, album_format_type: Int, lottieImage: Boolean, append_max: Int, request_code: Int) {
            // Append launch with a pick limit and the lottie flag; the lottie flag makes
            // selectMode 2 when no type is passed.
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            //最大数.
            intent.putExtra("append_max", append_max)
            intent.putExtra("lottie_image", lottieImage)
            //图片视频
            intent.putExtra("album_format_type", album_format_type)

            (context as Activity).startActivityForResult(intent, request_code)
        }


        @JvmStatic
        fun startAlbumOnly(
                context: Context,
                album_format_type: Int,
                showSelect: Boolean,
                request_code: Int,
                isShowCrop: Boolean,
                isSelectGo: Boolean,
                isShowGif: Boolean
        ) {
            // Single-pick album_only launch with crop, immediate-confirm and gif choices.
            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", true)
            //最大数.
            intent.putExtra("append_max", 1)
            intent.putExtra("show_select", showSelect)
            intent.putExtra("album_format_type", album_format_type)
            intent.putExtra("album_is_show_crop", isShowCrop)
            intent.putExtra("album_is_select_go", isSelectGo)
            intent.putExtra("album_is_show_gif", isShowGif)
            (context as Activity).startActivityForResult(intent, request_code)
        }


        @JvmStatic
        fun startAlbumWithGif(context: Context, album_format_type: Int, action_append: Boolean, lottieImage: Boolean, append_max: Int, is_select_go: Boolean, request_code: Int) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtra("action_append", action_append)
            //最大数.
            intent.putExtra("append_max", append_max)
            //加入Lottie图片
            intent.putExtra("lottie_image", lottieImage)
            intent.putExtra("album_is_select_go", is_select_go)
            //图片类型
            intent.putExtra("album_format_type", album_format_type)
            (context as Activity).startActivityForResult(intent, request_code)
        }

        @JvmStatic
        fun startAlbumWithSizeLimits(context: Context, album_only: Boolean, album_format_type: Int, append_max: Int, max_size_image: Int, max_size_video: Int, is_show_gif: Boolean, isCanAddImage: Boolean, request_code: Int, isCompress: Boolean) {
            // A limit of one disables crop and confirms each pick at once.
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            //是否要压缩
            intent.putExtra("compress_pic", isCompress)
            intent.putExtra("album_max_size_image", max_size_image)
            intent.putExtra("album_max_size_video", max_size_video)
            intent.putExtra("album_is_show_gif", is_show_gif)
            intent.putExtra("edit.addmenu.addimage", isCanAddImage)
            if (append_max == 1) {
                intent.putExtra("album_is_show_crop", false)
                intent.putExtra("album_is_select_go", true)
            }
            (context as Activity).startActivityForResult(intent, request_code)
        }

        fun startAlbumWithWebp(context: Context, album_only: Boolean, album_format_type: Int, append_max: Int, is_show_gif: Boolean, is_show_webp: Boolean, request_code: Int, isCompress: Boolean) {
            // Same as the size-limited launch, with webp hiding instead of size limits.
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            //是否要压缩
            intent.putExtra("compress_pic", isCompress)
            intent.putExtra("album_is_show_gif", is_show_gif)
            intent.putExtra("album_is_show_webp", is_show_webp)
            if (append_max == 1) {
                intent.putExtra("album_is_show_crop", false)
                intent.putExtra("album_is_select_go", true)
            }
            (context as Activity).startActivityForResult(intent, request_code)
        }

        @JvmStatic
        fun startAlbumWithCrop(context: Context, album_only: Boolean, album_format_type: Int, append_max: Int, is_select_go: Boolean, is_show_gif: Boolean, is_show_crop: Boolean, request_code: Int) {
            // album_only launch with a caller-chosen limit, confirm mode, gif visibility and crop.
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)

            intent.putExtra("album_is_select_go", is_select_go)
            intent.putExtra("album_is_show_gif", is_show_gif)
            intent.putExtra("album_is_show_crop", is_show_crop)
            (context as Activity).startActivityForResult(intent, request_code)
        }

        /**
         * 不能选gif
         */

        @JvmStatic
        fun startAeMediaAlbum(context: Context?, album_only: Boolean, album_format_type: Int, append_max: Int, request_code: Int) {
            // A null context opens nothing. ae_media forces export mode, gifs are hidden and every
            // pick confirms at once.
            if (context == null) {
                return
            }
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            intent.putExtra("ae_media", true)
            intent.putExtra("album_is_show_gif", false)
            intent.putExtra("album_is_select_go", true)
            ActivityLauncher.startContextActivity(context, intent, request_code)
        }

        @JvmStatic
        fun startAeMediaAlbumWithGif(context: Context?, album_only: Boolean, is_show_gif: Boolean, album_format_type: Int, append_max: Int, request_code: Int) {
            // Like startAeMediaAlbum, but the caller chooses whether gifs show.
            if (context == null) {
                return
            }
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            intent.putExtra("ae_media", true)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_is_show_gif", is_show_gif)

            ActivityLauncher.startContextActivity(context, intent, request_code)
        }

        fun checkPermissionThenStart(context: Activity, album_format_type: Int, request_code: Int) {
            // Opens the add-to-library album after storage permission is granted.
            PermissionUtils.requestStoragePermission(context) {
                startMyMaterialAlbum(context, album_format_type, request_code)
            }
        }

        fun checkPermissionThenStartWithCrop(context: Activity, album_format_type: Int, request_code: Int, isShowCrop: Boolean, isContainSticker: Int) {
            // The Boolean argument becomes isAutoFinish and the Int becomes sourceIndex.
            PermissionUtils.requestStoragePermission(context) {
                startFromActivity(context, album_format_type, request_code, isShowCrop, isContainSticker)
            }
        }

        fun startFromActivity(context: Activity?, sourceType: Int, request_code: Int, isAutoFinish: Boolean, sourceIndex: Int) {
            // Sources 60, 9998 and 61/64/94 open video only (the last three also album_only); 0,
            // 31, 67 and 66 open type 3 starting on fileTab; 83 opens type 0. With isAutoFinish,
            // the calling activity finishes after the launch.
            if (context == null) {
                return
            }
            if (SdkEntry.appKeyIsInvalid(context)) {
                AdManager.closeAd(context)
            }
            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtra("action_append", false)
            intent.putExtra("append_max", UIConfiguration.Builder().get().mediaCountLimit)
            intent.putExtra("lottie_image", false)
            intent.putExtra("action_source", sourceType)
            intent.putExtra("action_source_index", sourceIndex)
            // album_format_type: 0 默认, 1 仅视频, 3 全部
            when (sourceType) {
                60 -> {
                    intent.putExtra("show.edit.addmenu.addimage", false)
                    intent.putExtra("album_format_type", 1)
                }
                61, 64, 94 -> {
                    //导视频
                    intent.putExtra("album_only", true)
                    intent.putExtra("album_format_type", 1)
                }
                0, 31, 67, 66 -> intent.putExtra("album_format_type", 3)
                83 -> intent.putExtra("album_format_type", 0)
                9998 -> {
                    AgentEvent.report("operate1", true)
                    intent.putExtra("show.edit.addmenu.addimage", false)
                    intent.putExtra("album_format_type", 1)
                    org.greenrobot.eventbus.EventBus.getDefault().post(GlobalEvent.create(MainSeleteSpeechEventBean()))
                    AgentEvent.report("extractext_video_add")
                }
                else -> {
                }
            }

            context.startActivityForResult(intent, request_code)
            if (isAutoFinish) {
                context.finish()
            }

        }

        /**
         * The album for picNum pictures and videoNum videos as a template's media are picked, but
         * without a template (repeat lets a picture be used again; type is the album format).
         */
        @JvmStatic
        fun startAlbum(activity: Activity, picNum: Int, videoNum: Int, repeat: Boolean, type: Int) {
            // Uses startActivity, so no result comes back to the caller.
            val intent = Intent(activity, SelectMediaActivity::class.java)
            intent.putExtra("PARAM_AE_MEDIA_detail", true)
            intent.putExtra("ae_media_pic_num", picNum)
            intent.putExtra("ae_media_video_num", videoNum)
            intent.putExtra("ae_media_pic_repeat", repeat)
            intent.putExtra("album_format_type", type)
            activity.startActivity(intent)
        }

        /**
         * Media for a template: picNum pictures and videoNum videos (repeat lets a picture be used
         * again), read back by parseIntentExtras; OpenTemplateAlbumRunnable builds the intent.
         */
        @JvmStatic
        fun startAeTemplate(activity: Activity, aeInfo: AETemplateInfo, picNum: Int, videoNum: Int, request_code: Int, repeat: Boolean) {
            PermissionUtils.requestStoragePermission(activity) {
                OpenTemplateAlbumRunnable(activity, picNum, videoNum, repeat, aeInfo, request_code).run()
            }
        }

        @JvmStatic
        fun startFromFragment(
                fragment: Fragment, append_max: Int, request_code: Int) {
            // Photo-only, album_only launch with immediate confirm, no crop and no gifs.
            val intent = Intent(fragment.context, SelectMediaActivity::class.java)
            intent.putExtra("album_format_type", 2)
            intent.putExtra("album_only", true)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_is_show_crop", false)
            intent.putExtra("append_max", append_max)
            intent.putExtra("album_is_show_gif", false)
            ActivityLauncher.startFragmentActivity(fragment, intent, request_code)
        }

        /**
         * 单个素材
         */

        @JvmStatic
        fun startSingleAlbum(context: Context, album_format_type: Int, action_append: Boolean, request_code: Int) {
            // Always one pick in album_only mode with immediate confirm; the action_append
            // argument is not read.
            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", true)
            intent.putExtra("append_max", 1)
            intent.putExtra("album_format_type", album_format_type)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_is_show_crop", false)
            (context as Activity).startActivityForResult(intent, request_code)
        }
    }
}
