package com.cylerix.media

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import app.ui.lifecycle.LifecycleListener
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.media.DialogToastUtils
import app.editor.media.PathUtils
import app.view.gesture.TouchHandler
import bolts.Continuation
import bolts.Task
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.config.UIConfiguration
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.ImageManager
import com.cylerix.core.listener.CommonListener
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.utils.MD5Utils
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.gif.GifMainFragment
import com.cylerix.media.google.GooglePhotoFragment
import com.cylerix.media.material.MaterialMainFragment
import com.cylerix.media.material.MyMaterialMainFragment
import com.cylerix.view.SelectMediaTopItem
import kotlin.jvm.internal.Ref

// 媒体选择页面，支持照片、视频、Gif、文件、谷歌相册、素材、我的素材多种来源的展示与选择
class SelectMediaActivity : BaseActivity<LifecycleListener>(),
    BaseSelectFragment.Listener,
    Selectable,
    MediaListAdapter.SelectListener,
    TouchHandler,
    ActionListener {

    @JvmField
    var initialTabType: Int = 0

    @JvmField
    var bucketListStartY: Float = 0f

    @JvmField
    var isPaused: Boolean = false

    @JvmField
    var materialMainFragment: MaterialMainFragment? = null

    @JvmField
    var templateInfo: AETemplateInfo? = null

    @JvmField
    var myMaterialMainFragment: MyMaterialMainFragment? = null

    @JvmField
    var gifMainFragment: GifMainFragment? = null

    @JvmField
    var fileSelectFragment: FileSelectFragment? = null

    @JvmField
    var googlePhotoFragment: GooglePhotoFragment? = null

    @JvmField
    var isMultiSelectEnabled: Boolean = false

    @JvmField
    var isFirstLoad: Boolean = false

    @JvmField
    var selectMode: Int = 0

    @JvmField
    var autoEditEnabled: Boolean = false

    @JvmField
    var maxCount: Int = 0

    @JvmField
    var uiConfig: UIConfiguration? = null

    @JvmField
    var isAlbumBottomBarHidden: Boolean = false

    @JvmField
    var isLimitedDuration: Boolean = false

    //外部传入，被替换素材的时长
    @JvmField
    var lastClickTime: Long = 0L

    @JvmField
    var hideMyMaterial: Boolean = false

    @JvmField
    var currentPageIndex: Int = 0

    @JvmField
    var maxLimit: Int = 0

    @JvmField
    var isExportMode: Boolean = false

    @JvmField
    var checkedAdapter: MediaCheckedAdapter? = null

    @JvmField
    var autoFinish: Boolean = false

    @JvmField
    var autoSubmit: Boolean = false

    @JvmField
    var tabId: Int = 0

    @JvmField
    var isBucketListLoading: Boolean = false

    @JvmField
    var isBucketListReloadPending: Boolean = false

    @JvmField
    var isBottomTitleVisible: Boolean = false

    @JvmField
    var isShowingHint: Boolean = false

    @JvmField
    var minTotalLimit: Int = 0

    // 图片数据源
    @JvmField
    var imageList: IImageList? = null

    @JvmField
    val photoPageIndex: Int

    @JvmField
    val videoPageIndex: Int

    @JvmField
    val fileTab: Int

    @JvmField
    var shouldRefresh: Boolean = false

    @JvmField
    var tabIndex: Int = 0

    @JvmField
    var bottomBarMode: Int = 0

    @JvmField
    var isMultiMode: Boolean = false

    lateinit var allowedSuffixes: ArrayList<String>

    @JvmField
    var isAnimationEnabled: Boolean = false

    @JvmField
    var isEditFlow: Boolean = false

    @JvmField
    val invalidPosition: Int

    @JvmField
    var dragStartPosition: Int = 0

    @JvmField
    var dragTargetPosition: Int = 0

    @JvmField
    var actionCode: Int = 0

    @JvmField
    var previewIndex: Int = 0

    lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Consumes the caller's list head-first, one scene per step, and runs the runnable only once
     * the list is empty. An empty list runs it at once.
     */
    fun convertVideoScenes(list: ArrayList<Scene>, runnable: Runnable) {
        if (list.size == 0) {
            runnable.run()
            return
        }
        val scene: Scene = list.get(0)
        val srcPath = scene.firstMediaObject()!!.mediaPath
        // The cache name is the MD5 of the source path, so the same source always maps to the same
        // file. A scene already extracted earlier skips extraction.
        val dstPath = PathUtils.getCachePath(MD5Utils.getMD5(srcPath))
        if (FileUtils2.pathExists(dstPath)) {
            scene.importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
            // The head is removed only after import, so the recursive call always works on the
            // next unconverted scene.
            list.removeAt(0)
            convertVideoScenes(list, runnable)
            return
        }
        VirtualUtils.extractAudio(this, srcPath, dstPath, object : CommonListener {
            override fun onStart() {
                DialogToastUtils.showProgressWithMessage(this@SelectMediaActivity, "")
            }

            override fun onSuccess() {
                // Nothing is removed from the list until this import runs, so list[0] is still the
                // scene this extraction started for.
                list[0].importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
                list.removeAt(0)
                convertVideoScenes(list, runnable)
            }

            // On error the chain stops here. The runnable never runs, and the unconverted scenes
            // stay in the list.
            override fun onError(errorCode: Int, str: String) {
                DialogToastUtils.dismissProgress()
            }

            override fun onProgress(progress: Float) {}
        })
    }

    /**
     * Slides the list from 0 down to bucketListStartY over 200 ms, then removes the container from
     * layout once the animation ends.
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
     * Re-entry guard. While a load is in progress, this call is retried on the UI thread every 100
     * ms until isBucketListLoading is false again.
     */
    fun initBucketList(showList: Boolean) {
        UiLogger.info(TAG, "initBucketList:start")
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
        // Mode 1 lists videos only and mode 2 images only. Any other mode follows the current
        // pager page, and pages other than photo or video list all media.
        paramRef.element = when (selectMode) {
            1 -> ImageManager.getVideoListParam(true, true)
            2 -> ImageManager.getImageListParam(true)
            else -> {
                val currentItem = findViewById<RtlViewPager>(R.id.mVpMedia).currentItem
                if (currentItem == videoPageIndex) {
                    ImageManager.getVideoListParam(true, true)
                } else if (currentItem == photoPageIndex) {
                    ImageManager.getImageListParam(true)
                } else {
                    ImageManager.getAllListParam(true, true)
                }
            }
        }
        // The list height is two thirds of the screen, e.g. 1920 px gives 1920*2/3 = 1280 px. The
        // same value is the slide-out offset in hideBucketList, so the bottom-aligned list moves
        // fully below its own position.
        bucketListStartY = (DisplayUtil.getScreenHeight() * 2 / 3).toFloat()
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            bucketListStartY.toInt()
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        findViewById<RecyclerView>(R.id.viewBucketList).layoutParams = params
        // The image list is built on the calling thread before the loader is handed to the pool.
        // The loader receives the same paramRef.
        imageList = ImageManager.makeImageList(contentResolver, paramRef.element)
        UiLogger.info(TAG, "initBucketList:middle")
        ThreadPoolUtils.execute(BucketListLoader(this, paramRef, showList))
    }

    override fun isHideMyMaterial(): Boolean {
        return hideMyMaterial
    }

    /**
     * Must run before applyIntentFormat, which reads autoEditEnabled and uiConfig. allowedSuffixes
     * must already be initialized, or the adds below throw UninitializedPropertyAccessException.
     */
    fun parseIntentExtras(): Intent {
        val intent = intent
        minTotalLimit = intent.getIntExtra("param_limit_min", 0)
        isBottomTitleVisible = intent.getBooleanExtra("PARAM_AE_MEDIA_detail", false)
        if (isBottomTitleVisible) { //模板详情导入工程
            // Both counts fall back to invalidPosition when the extras are missing.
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

        // A suffix is added only when its show flag is explicitly false. The flags default to
        // true, so nothing is added when the extras are absent.
        if (!intent.getBooleanExtra("album_is_show_gif", true)) {
            allowedSuffixes.add(".gif")
        }
        if (!intent.getBooleanExtra("album_is_show_webp", true)) {
            allowedSuffixes.add(".webp")
        }
        isMultiMode = intent.getBooleanExtra("album_is_show_crop", true)
        hideMyMaterial = intent.getBooleanExtra("add_mymaterial", false)
        if (autoEditEnabled) {
            isEditFlow = false
            isMultiSelectEnabled = false
        } else {
            isEditFlow = true
        }
        // -1 when absent. initViews replaces maxCount with this only when it is above -1.
        bottomBarMode = intent.getIntExtra("append_max", -1)
        uiConfig = UIConfiguration.Builder()
            .get()
        maxLimit = intent.getIntExtra("album_max_size_image", 0)
        currentPageIndex = intent.getIntExtra("album_max_size_video", 0)
        return intent
    }

    fun applyIntentFormat(intent: Intent) {
        isFirstLoad = intent.getBooleanExtra("edit.addmenu.addimage", false)
        shouldRefresh = intent.getBooleanExtra("show.edit.addmenu.addimage", true)
        actionCode = intent.getIntExtra("action_source", -1)
        previewIndex = intent.getIntExtra("action_source_index", -1)

        // selectMode is read with a default of -1. The ae_media path reads it again with a default
        // of 0. Action codes 0 and 60 keep the extra as given. Any other code falls back only
        // while it is still -1: lottie_image gives 2, album-only reads the extra again, and
        // otherwise the config format is used. The uiConfig!! needs parseIntentExtras to have run
        // first.
        selectMode = intent.getIntExtra("album_format_type", -1)
        if (intent.getBooleanExtra("ae_media", false)) {
            isExportMode = true
            selectMode = intent.getIntExtra("album_format_type", 0)
        } else if (actionCode == 0) {
            selectMode = intent.getIntExtra("album_format_type", -1)
        } else if (actionCode == 60) {
            selectMode = intent.getIntExtra("album_format_type", -1)
        } else {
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

    fun initViews() {
        isAnimationEnabled = intent.getBooleanExtra("compress_pic", true)
        autoSubmit = intent.getBooleanExtra("album_is_compress", false)
        intent.getBooleanExtra("show_select", true)

        if (autoEditEnabled) { //底栏设置
            isMultiSelectEnabled = false
            // maxCount is only assigned further down in the non-template branch, so this check
            // sees whatever value maxCount held on entry. A value of 1 hides the bottom bar and
            // keeps single selection.
            if (maxCount == 1) {
                findViewById<View>(R.id.rlAlbumBottomBar).visibility = View.GONE
            } else {
                isMultiSelectEnabled = true
            }
            checkedAdapter?.setHideDuration(true)
        } else {
            isMultiSelectEnabled = true
        }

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
        // The fragments are looked up before setFilter and showFragment use them. The casts assume
        // each container holds that fragment type.
        materialMainFragment = supportFragmentManager.findFragmentById(R.id.frMaterial) as MaterialMainFragment
        gifMainFragment = supportFragmentManager.findFragmentById(R.id.frGif) as GifMainFragment
        myMaterialMainFragment = supportFragmentManager.findFragmentById(R.id.frMyMaterial) as MyMaterialMainFragment
        fileSelectFragment = supportFragmentManager.findFragmentById(R.id.frFileSelect) as FileSelectFragment
        googlePhotoFragment = supportFragmentManager.findFragmentById(R.id.frGoogle) as GooglePhotoFragment

        googlePhotoFragment?.setFilter(selectMode, allowedSuffixes)

        // The file and Google Photos panes start hidden. The photo tab is selected.
        showFragment(supportFragmentManager.findFragmentById(R.id.frFileSelect), false)
        showFragment(supportFragmentManager.findFragmentById(R.id.frGoogle), false)
        updateTopItems()
        findViewById<SelectMediaTopItem>(R.id.siPhoto).setSelect(true)

        if (isBottomTitleVisible) {
            checkedAdapter?.setItemClickEnabled(false)
            checkedAdapter?.setHideDuration(true)
            isExportMode = true
            // A template that asks for zero videos forces image-only mode.
            if (dragTargetPosition == 0) {
                selectMode = 2
            }
            autoEditEnabled = false
            autoFinish = true
            isEditFlow = true
            checkedAdapter?.setHideDuration(true)
            findViewById<View>(R.id.tvMediaHint).visibility = View.GONE
            findViewById<View>(R.id.llBottomTitle).visibility = View.VISIBLE
            updateMediaHint()
            findViewById<View>(R.id.tvDesc).visibility = View.GONE
            findViewById<View>(R.id.llCheckedMediaHead).visibility = View.VISIBLE
            findViewById<View>(R.id.ivHeadVideo).visibility = View.VISIBLE
            findViewById<View>(R.id.tvHeadVideoCount).visibility = View.VISIBLE
            findViewById<View>(R.id.ivHeadPic).visibility = View.VISIBLE
            findViewById<View>(R.id.tvHeadPicCount).visibility = View.VISIBLE
            // Counts above 1 are shown as a range, e.g. 3 gives "1~3". A count of 1 gives "1" and
            // 0 gives "0".
            val videoCount =
                if (dragTargetPosition > 1) "1~$dragTargetPosition" else dragTargetPosition.toString()
            var photoCount =
                if (dragStartPosition > 1) "1~$dragStartPosition" else dragStartPosition.toString()

            if (isBottomTitleVisible) {
                // A template with a nonzero aiFlag always shows the picture count as "1".
                if (templateInfo != null && templateInfo!!.aiFlag != 0) {
                    photoCount = "1"
                }
            }
            // Three layouts: pictures only, videos only, or both counts side by side.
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

            // The description mirrors the hint text chosen above, so it must be set after the
            // branches.
            findViewById<TextView>(R.id.tvDesc).text = findViewById<TextView>(R.id.tvMediaHint).text
            (findViewById<View>(R.id.importInfoText).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DisplayUtil.dpToPx(16f)
        } else {
            // The config limit applies unless append_max is at least 0, e.g. append_max 5 gives
            // maxCount 5. Absent (-1) keeps the config value.
            maxCount = uiConfig?.mediaCountLimit!!
            if (bottomBarMode > -1) {
                maxCount = bottomBarMode
            }
        }
        checkedAdapter?.setHideTypeIcon(true)

        findViewById<RecyclerView>(R.id.rvCheckedMedia).adapter = checkedAdapter
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvCheckedMedia))
        // State retained across a configuration change restores isFirstLoad. The cast assumes a
        // Boolean was stored.
        val data = lastCustomNonConfigurationInstance
        if (data != null) {
            isFirstLoad = data as Boolean
        }
        // Android M以上 --> 6.0, 运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
        // The bucket list and file groups are loaded whether or not permissions were just
        // requested.
        initBucketList(false)
        loadFileGroups()
    }

    /**
     * Export mode always hides text. Otherwise the UI configuration decides.
     */
    override fun isHideText(): Boolean {
        var hideText = isExportMode
        if (!hideText) {
            hideText = UIConfiguration.Builder().get().isHideText
        }
        return hideText
    }
}
