package com.cylerix.media

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.permission.NotchUtils
import app.dialog.CancelableDialog
import app.ui.lifecycle.LifecycleListener
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.model.info.ItemDetail
import app.model.info.ResourceInfo
import base.app.util.ClickUtils
import app.view.gesture.TouchHandler
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.type.MediaType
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
import com.cylerix.view.SelectMediaTopItem

/**
 * This activity hosts the media picker tabs and the bucket and file lists. It keeps a strip of
 * checked media in step with whichever tab fragment owns the selection.
 */
class SelectMediaActivity :
    BaseActivity<LifecycleListener>(),
    BaseSelectFragment.SelectCallback,
    Selectable,
    MediaListAdapter.SelectListener,
    TouchHandler,
    ActionListener {


    private var bucketListAdapter: BucketListAdapter? = null
    private var fileSelectAdapter: FileSelectListAdapter? = null

    @JvmField
    var templateInfo: AETemplateInfo? = null

    private var gifMainFragment: GifMainFragment? = null
    private lateinit var emptyView2: View

    /**
     * This is a public field set by the caller before the views are built.
     */
    @JvmField
    var isMultiSelectEnabled: Boolean = false

    private var cacheManager: CancelableDialog? = null

    private var checkedAdapter: MediaCheckedAdapter? = null

    @JvmField
    var autoFinish: Boolean = false

    private var selectIndex: Int = 0

    @JvmField
    var isBottomTitleVisible: Boolean = false

    private val presetValue: Int

    /**
     * This is compared only against 1 in initViews. Any other value leaves the selection list and
     * import summary shown.
     */
    @JvmField
    var bottomBarMode: Int = 0

    @JvmField
    var isAlbumBottomBarHidden: Boolean = false

    @JvmField
    var hideMyMaterial: Boolean = false

    private var itemTouchHelper: ItemTouchHelper? = null


    /**
     * This sets up the horizontal strip of checked media. Its item clicks and deletes are routed
     * back to the tab fragments.
     */
    fun initCheckedMedia() {
        this.checkedAdapter = MediaCheckedAdapter(R.layout.item_media_checked_layout, ArrayList())
        // The orientation argument 0 is LinearLayoutManager.HORIZONTAL, so checked items form a
        // single scrolling row.
        val layoutManager = LinearLayoutManager(this, 0, false)
        findViewById<RecyclerView>(R.id.rvCheckedMedia).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.rvCheckedMedia).setItemAnimator(DefaultItemAnimator())
        val adapter = this.checkedAdapter
        adapter?.setListener(object : MediaCheckedAdapter.ItemActionListener {
            // The drag-from position is stored first. A negative position fails the check below
            // and does nothing further.
            override fun onItemClicked(position: Int) {
                setDragFromPosition(position)
                if (isTabSwipeEnabled() && getDragFromPosition() >= 0) {
                    val adapter = getCheckedAdapter()
                    val item1 = adapter?.getItem(position)
                    // The last clicked item is recorded even when a fast click suppresses the
                    // action below.
                    setLastClickedItem(item1?.getImageItem())
                    // ClickUtils.isFastClick drops repeated taps, so one tap opens at most one
                    // trim screen or one re-add.
                    if (item1 != null && !ClickUtils.isFastClick()) {
                        if (item1.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                            initMediaData()
                            val mediaObject = item1.getMediaObject()
                            // 989 is the request code for the trim screen
                            TrimMediaActivity.startForResult(
                                this@SelectMediaActivity,
                                mediaObject,
                                989
                            )
                        } else {
                            // Items that are not video are handed straight to addSelectedMedia
                            // instead of opening the trim screen.
                            val mediaObject2 = item1.getMediaObject()
                            mediaObject2.getTag()
                            initMediaData()
                            val mediaObject3 = item1.getMediaObject()
                            addSelectedMedia(mediaObject3)
                        }
                    }
                }
            }

            // Removal is routed to the fragment behind the current tab. On the fallback tab, a
            // pending type of 1 or 2 wins over the pager page. When no branch matches, nothing is
            // removed, but the strip is still refreshed.
            override fun onItemDeleted(position: Int, mediaObject: MediaObject?) {
                if (mediaObject != null) {
                    if (getCurrentTabType() == getFallbackTabType()) {
                        if (getPendingTabType() == 1) {
                            val videoSelectFragment = getVideoSelectFragment()
                            videoSelectFragment?.removeSelectedMedia(mediaObject)
                        } else if (getPendingTabType() == 2) {
                            val photoSelectFragment = getPhotoSelectFragment()
                            photoSelectFragment?.removeSelectedMedia(mediaObject)
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).getCurrentItem() == getVideoPhotoPageIndex()) {
                            val videoPhotoSelectFragment = getVideoPhotoSelectFragment()
                            videoPhotoSelectFragment?.removeSelectedMedia(mediaObject)
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).getCurrentItem() == getVideoTab()) {
                            val videoSelectFragment2 = getVideoSelectFragment()
                            videoSelectFragment2?.removeSelectedMedia(mediaObject)
                        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).getCurrentItem() == getPhotoTab()) {
                            val photoSelectFragment2 = getPhotoSelectFragment()
                            photoSelectFragment2?.removeSelectedMedia(mediaObject)
                        }
                    } else if (getCurrentTabType() == getMaterialTab()) {
                        val materialMainFragment = getMaterialMainFragment()
                        materialMainFragment?.removeMaterialMedia(mediaObject)
                    } else if (getCurrentTabType() == getGifTab()) {
                        val gifMainFragment = getGifMainFragment()
                        gifMainFragment?.removeGifMedia(mediaObject)
                    } else if (getCurrentTabType() == getMyMaterialTab()) {
                        val myMaterialMainFragment = getMyMaterialMainFragment()
                        myMaterialMainFragment?.removeMyMaterialMedia(mediaObject)
                    } else if (getCurrentTabType() == getGoogleTab()) {
                        val googlePhotoFragment = getGooglePhotoFragment()
                        googlePhotoFragment?.removeGoogleMedia(mediaObject)
                    }
                }
                // This runs even when mediaObject is null, so the strip always re-syncs after a
                // delete.
                updateCheckedMedia()
            }
        })
    }

    /**
     * The three adapters and all tab listeners are created here. The flags read at the end must
     * already be set before this runs.
     */
    fun initViews() {
        setupToolbar(findViewById<Toolbar>(R.id.viewToolbar), true)
        // Only devices without a notch get 12dp of top padding on the toolbar. Notched devices
        // keep the layout's padding.
        if (!NotchUtils.hasNotch(this)) {
            findViewById<Toolbar>(R.id.viewToolbar).setPadding(0, DisplayUtil.dpToPx(12.0f), 0, 0)
        }
        findViewById<RtlViewPager>(R.id.mVpMedia).addOnPageChangeListener(pageChangeListener)
        findViewById<TextView>(R.id.importBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                syncTabSelection()
            }
        })
        findViewById<TextView>(R.id.tvAddMaterial).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                resetPageState()
            }
        })
        // The orientation argument 1 is LinearLayoutManager.VERTICAL, so buckets are listed top to
        // bottom.
        findViewById<RecyclerView>(R.id.viewBucketList).setLayoutManager(LinearLayoutManager(this, 1, false))
        this.bucketListAdapter = BucketListAdapter(
            R.layout.item_bucketlist,
            ArrayList()
        )
        // This is a 20dp blank footer after the last bucket row.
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
        this.bucketListAdapter?.setOnBucketListener(object : BucketListAdapter.OnBucketListener {
            // Whether this bucket is the one the select fragments currently show
            override
            // A bucket with a null or empty name counts as checked only when the video fragment
            // has no folder, including when that fragment is absent. A named bucket is checked
            // when it equals the video fragment's folder, the photo fragment's path or the
            // video-photo fragment's path.
            fun isBucketChecked(videoInfo: ResourceInfo): Boolean {
                if (videoInfo.getName().isNullOrEmpty()) {
                    val folder = getVideoSelectFragment()?.getCurrentFolder()
                    if (folder.isNullOrEmpty()) {
                        return true
                    }
                }
                if (videoInfo.getName()?.isNotEmpty() == true) {
                    val currentFolder = getVideoSelectFragment()?.getCurrentFolder()
                    if (videoInfo.getName().equals(currentFolder)) {
                        return true
                    }
                }
                if (videoInfo.getName()?.isNotEmpty() == true) {
                    val currentPath = getPhotoSelectFragment()?.getCurrentPath()
                    if (videoInfo.getName().equals(currentPath)) {
                        return true
                    }
                }
                // This is reached with a null or empty name only when a video folder is set, so
                // such a bucket is not checked.
                if (videoInfo.getName()?.isNotEmpty() != true) {
                    return false
                }
                val currentPath2 = getVideoPhotoSelectFragment()?.getCurrentPath()
                return videoInfo.getName().equals(currentPath2)
            }

            // The selection state is reset before the folder changes. The label shows the bucket's
            // path, but the fragments are loaded by its name. Only fragments that exist are
            // reloaded.
            override fun onBucketClick(videoInfo: ResourceInfo) {
                resetSelectionState()
                val view = findViewById<TextView>(R.id.tvAlbum)
                view.setText(videoInfo.getPath())
                val selectMediaTopItem = findViewById<SelectMediaTopItem>(R.id.siPhoto)
                // The second argument is true only while the file tab is active.
                selectMediaTopItem.setTvNameText(videoInfo.getPath(), getTabIndex() == getFileTab())

                val videoSelectFragment = getVideoSelectFragment()
                videoSelectFragment?.openFolder(videoInfo.getName())

                val videoPhotoSelectFragment: VideoPhotoSelectFragment? = getVideoPhotoSelectFragment()
                videoPhotoSelectFragment?.loadFolder(videoInfo.getName())

                val photoSelectFragment = getPhotoSelectFragment()
                photoSelectFragment?.changePathAndLoad(videoInfo.getName())
                // This runs after the fragments switch folders, so isBucketChecked compares each
                // row against the new folder or path.
                val bucketListAdapter = getBucketListAdapter()
                bucketListAdapter?.notifyDataSetChanged()
            }
        })
        this.fileSelectAdapter = FileSelectListAdapter(
            R.layout.item_file_select,
            ArrayList()
        )
        // The file list gets the same 20dp blank footer as the bucket list.
        val view2 = View(this)
        view2.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(20.0f)
            )
        )
        val fileSelectListAdapter = this.fileSelectAdapter
        fileSelectListAdapter?.addFooterView(view2)
        val fileSelectListAdapter2 = this.fileSelectAdapter
        fileSelectListAdapter2?.setOnFileSelectListener(object : FileSelectListAdapter.OnFileSelectListener {
            override
            fun onFileSelected(fileInfo: ItemDetail) {
                val absFragment = getFileSelectFragment()
                if (absFragment != null) {
                    val fileSelectListAdapter = getFileSelectListAdapter()
                    // The !! throws a NullPointerException if the file adapter or its selected id
                    // list is null. Add is enabled only when at least one id is selected.
                    absFragment.setAddEnabled(fileSelectListAdapter?.getSelectedIds()?.size!! > 0)
                }
            }
        })
        val selectMediaTopItem2 = findViewById<SelectMediaTopItem>(R.id.siPhoto)
        selectMediaTopItem2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Unlike the other top items, this one ignores whether the bucket list is open.
                // Re-tapping the fallback tab calls updateTabTitles before it is reselected.
                if (getCurrentTabType() == getFallbackTabType()) {
                    updateTabTitles()
                }
                setCurrentTabType(getFallbackTabType())
                updateSelectionCount()
                refreshFragmentSelections()
            }
        })
        val materialItem = findViewById<SelectMediaTopItem>(R.id.siMaterial)
        materialItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A visibility of 0 is View.VISIBLE. While the bucket list is open, tapping this
                // item only calls updateTabTitles and stays on the current tab.
                if (findViewById<RelativeLayout>(R.id.rlBucketList).getVisibility() == 0) {
                    updateTabTitles()
                } else {
                    // The "stock" event is sent only when switching into the material tab, not
                    // when it is tapped again.
                    if (getCurrentTabType() != getMaterialTab()) {
                        AgentEvent.report("stock")
                    }
                    setCurrentTabType(getMaterialTab())
                    updateSelectionCount()
                    refreshFragmentSelections()
                }
            }
        })
        val materialFileItem = findViewById<SelectMediaTopItem>(R.id.siMyMaterial)
        materialFileItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<RelativeLayout>(R.id.rlBucketList).getVisibility() == 0) {
                    updateTabTitles()
                } else {
                    // My-material reports the same "stock" event as the material tab, and also
                    // only on an actual switch.
                    if (getCurrentTabType() != getMyMaterialTab()) {
                        AgentEvent.report("stock")
                    }
                    setCurrentTabType(getMyMaterialTab())
                    updateSelectionCount()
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
                    updateTabTitles()
                } else {
                    if (getCurrentTabType() != getGoogleTab()) {
                    }
                    setCurrentTabType(getGoogleTab())
                    updateSelectionCount()
                    refreshFragmentSelections()
                }
            }
        })
        val gifItem = findViewById<SelectMediaTopItem>(R.id.siGif)
        gifItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<RelativeLayout>(R.id.rlBucketList).getVisibility() == 0) {
                    updateTabTitles()
                } else {
                    // The "gif1" event is sent only on a switch into the GIF tab.
                    if (getCurrentTabType() != getGifTab()) {
                        AgentEvent.report("gif1")
                    }
                    setCurrentTabType(getGifTab())
                    updateSelectionCount()
                    refreshFragmentSelections()
                }
            }
        })
        val rlBucketList = findViewById<RelativeLayout>(R.id.rlBucketList)
        rlBucketList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                updateTabTitles()
            }
        })
        // Mode 1 hides both the selected-media list and the import summary texts and divider.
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
        // The bottom title replaces the import summary, and each flag hides the other's views. The
        // bottom title is hidden whenever the flag is false.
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
        // This hides the album bottom bar, the same as isAlbumBottomBarHidden does. It also shows
        // the add-my-material row, with its button disabled.
        if (this.hideMyMaterial) {
            val rlAlbumBottomBar = findViewById<LinearLayout>(R.id.rlAlbumBottomBar)
            rlAlbumBottomBar.setVisibility(View.GONE)

            val llAddMyMaterial = findViewById<RelativeLayout>(R.id.llAddMyMaterial)
            llAddMyMaterial.setVisibility(View.VISIBLE)

            val tvAddMaterial = findViewById<TextView>(R.id.tvAddMaterial)
            tvAddMaterial.setEnabled(false)
        }
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener

}
