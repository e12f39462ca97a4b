package com.cylerix.media

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.adapter.VideoPageAdapter
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.gallery.IImageList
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
import com.cylerix.model.ImageItem
import app.ui.lifecycle.LifecycleListener
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.view.gesture.TouchHandler
import app.permission.AnimatorUtils
import app.share.ViewAnimations
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import app.model.info.ImageMediaPair
import app.dialog.CancelableDialog
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class SelectMediaActivity : BaseActivity<LifecycleListener>(), BaseSelectFragment.Callback,
    Selectable, TouchHandler, ActionListener, MediaListAdapter.SelectListener {
    /**
     * All four tab index fields, including googlePhotoTabIndex, are 0, so currentTab matches every
     * one of them at once. In the if/else and when chains that test them, only the first branch
     * listed can run.
     */
    private val materialTabIndex = 0
    private val gifTabIndex = 0
    private val myMaterialTabIndex = 0

    @JvmField
    var maxLimit = 0

    @JvmField
    var selectMode = 0

    @JvmField
    var autoFinish = false

    @JvmField
    var currentPageIndex = 0

    @JvmField
    var imageList: IImageList? = null

    @JvmField
    var currentTab = 0

    lateinit var allowedSuffixes: ArrayList<String>

    @JvmField
    var maxVideoDuration = 0

    @JvmField
    var autoSubmit = false

    @JvmField
    var isLimitedDuration = false

    @JvmField
    var lastClickTime: Long = 0

    @JvmField
    var actionCode = 0

    @JvmField
    var previewIndex = 0

    /**
     * Page indexes follow the order setupTabs adds pages in combined mode: 0 is all media
     * (videoPhotoPageIndex), 1 is video, 2 is photo.
     */
    private val photoPageIndex = 2
    private val videoPageIndex = 1
    private var isPanelShown = false
    private var videoPhotoPageIndex = 0

    @JvmField
    var videoChangePhotoIsPanelShown = false
    private var bucketListAdapter: BucketListAdapter? = null
    private var fileSelectAdapter: FileSelectListAdapter? = null
    private var videoFragment: VideoSelectFragment? = null
    private var photoSelectFragment: PhotoSelectFragment? = null
    private var videoPhotoSelectFragment: VideoPhotoSelectFragment? = null
    private var fileGroupChanged = false
    private var materialMainFragment: MaterialMainFragment? = null
    private var isAlbumBottomBarHidden = false
    private var templateInfo: AETemplateInfo? = null
    private var myMaterialMainFragment: MyMaterialMainFragment? = null
    private var gifMainFragment: GifMainFragment? = null
    private val googlePhotoTabIndex = 0
    private var googlePhotoFragment: GooglePhotoFragment? = null
    private var checkedAdapter: MediaCheckedAdapter? = null
    private var isFirstLoad = true
    private var pendingAction: Runnable? = null
    private var cacheManager: CancelableDialog? = null
    fun setupTabs() {
        var tabNames = arrayOf(
            this.resources.getString(R.string.index_txt_all),
            this.resources.getString(R.string.index_txt_video),
            this.resources.getString(R.string.index_txt_photo)
        )
        val fragments = ArrayList<Fragment>()
        // Modes 1 and 2 build a single page. Any other value builds all three, in the order the
        // page index fields assume.
        when (selectMode) {
            1 /* SELECT_ONLY_VIDEO */ -> {
                videoFragment = VideoSelectFragment().apply {
                    setMaxSize(currentPageIndex)
                }
                fragments.add(videoFragment!!)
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
        // Every page is kept alive so notifyMediaSelected can reach fragments that are not on
        // screen. With three pages, none is torn down on swipe.
        findViewById<RtlViewPager>(R.id.mVpMedia).offscreenPageLimit = fragments.size
        if (isFirstLoad) {
            // This is posted so the jump to the photo page runs after the adapter set above is
            // attached, without a scroll animation.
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

    override val maxDuration: Long
        get() = if (isLimitedDuration) lastClickTime else 0

    override fun getStatusBarColor(): Int {
        // Alpha F2 (242 of 255) gives a nearly opaque black bar.
        return Color.parseColor("#F2000000")
    }

    fun collapseIfHasSelection() {
        fileSelectAdapter?.run {
            // Nothing is added when no item is checked.
            if (checkedItems.size > 0) {
                addSelectedToLibrary()
            }
        }
    }

    fun onMediaChecked(path: ImageItem, obj: MediaObject) {
        notifyMediaSelected(path, obj)
        // In auto-submit or limited-duration mode, a single check confirms the whole selection at
        // once.
        if (autoSubmit || isLimitedDuration) {
            confirmSelection()
        }
    }

    override fun isFileAllowed(filePath: String): Boolean {
        // An empty path or an empty suffix list rejects every file. Matching is case-sensitive:
        // ".mp4" accepts "clip.mp4" but not "clip.MP4".
        if (!TextUtils.isEmpty(filePath) && allowedSuffixes.isNotEmpty()) {
            for (strSuffix in allowedSuffixes) {
                if (filePath.endsWith(strSuffix)) {
                    return true
                }
            }
        }
        return false
    }

    override fun onItemTouch(dy: Int, target: View?): Boolean {
        target ?: return false
        when {
            // A drag only counts once it passes three touch slops. Upward (negative dy) shows the
            // bar and downward hides it. maxVideoDuration counts these drags and is reset to 0
            // when the bar collapses.
            dy < -ViewConfiguration.getTouchSlop() * 3 -> {
                handleSwipeToShow(target)
                maxVideoDuration--
            }
            dy > ViewConfiguration.getTouchSlop() * 3 -> {
                hideTopBar(target)
                maxVideoDuration++
            }
        }
        // This is true while the top bar is still enabled or its collapse animation is running.
        return findViewById<LinearLayout>(R.id.llSelectTop).isEnabled || isPanelShown
    }

    fun notifyMediaSelected(item: ImageItem, media: MediaObject) {
        checkedAdapter?.addItem(ImageMediaPair(item, media))
        // The item always goes into the checked list. When the album bottom bar is hidden, pages,
        // tabs and selection state are left untouched.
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
                    materialMainFragment?.selectMedia2(item, media)
                } else if (currentTab == gifTabIndex) {
                    gifMainFragment?.applyItemToCurrent(item, media)
                } else if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyMediaChanged(item, media)
                } else if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.updateItem(item, media)
                }
            }
        }
        // Scrolling is posted so it runs after the checked list has taken in the new item. It is
        // skipped if the adapter is null.
        findViewById<RecyclerView>(R.id.rvCheckedMedia).post(object : Runnable {
            override fun run() {
                val itemCount =
                    checkedAdapter?.itemCount
                        ?: return
                findViewById<RecyclerView>(R.id.rvCheckedMedia).smoothScrollToPosition(itemCount)

                refreshTabContent()
            }
        })
        updateSelectionState()
    }

    override val themeColor: Int
        get() = ContextCompat.getColor(this, R.color.white)

    fun clearSelection() {
        fileSelectAdapter?.run {
            checkedItems.clear()
            notifyDataSetChanged()
        }
        showFileSelect()
    }

    /**
     * This is a shared completion callback for animations that need no follow-up work.
     */
    private object NoOpRunnable : Runnable {
        override fun run() {
            // 空方法
        }
    }

    fun hideTopBar(target: View): Boolean {
        // The bar is already collapsed when it is disabled and has zero height, so there is
        // nothing to hide.
        if (findViewById<LinearLayout>(R.id.llSelectTop) == null || (!findViewById<LinearLayout>(R.id.llSelectTop).isEnabled && findViewById<LinearLayout>(R.id.llSelectTop).layoutParams.height == DisplayUtil.dpToPx(
                0f
            ))
        ) {
            return false
        }

        // isPanelShown is true only while the collapse animation runs, so drags arriving during it
        // change nothing.
        if (!isPanelShown) {
            if (target is RecyclerView) {
                // The bar stays expanded while the list shows its first item. This cast requires a
                // RecyclerView target to use a LinearLayoutManager or a subclass.
                if ((target.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 0) {
                    return false
                }
            }
            UiLogger.logDebug(
                    startTime,
                    "onScroll:onHideTopTab:" + maxVideoDuration
            )
            isPanelShown = true
            maxVideoDuration = 0
            AnimatorUtils.fadeIn(findViewById<TextView>(R.id.tvAlbum), 500L, null, 0.0f, 1.0f)

            // This shrinks the top bar from 54dp to 0 over 350 ms. Only when it ends is the bar
            // disabled and the flag cleared, which is the state the first check in this method
            // tests.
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
}
