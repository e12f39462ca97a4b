package com.cylerix.media

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.permission.AnimatorUtils
import app.ui.lifecycle.LifecycleListener
import app.view.gesture.TouchHandler
import app.editor.log.UiLogger
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.push.PushHelper
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.media.adapter.FileSelectListAdapter
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.google.GooglePhotoFragment
import com.cylerix.media.material.MaterialPicActivity
import com.cylerix.media.material.MaterialPlayActivity
import com.cylerix.media.material.MyMaterialMainFragment
import com.cylerix.model.ImageItem
import com.cylerix.view.SelectMediaTopItem
import java.io.File

class SelectMediaActivity : BaseActivity<LifecycleListener>(), BaseSelectFragment.Callback,
    Selectable, MediaListAdapter.SelectListener, TouchHandler, ActionListener {
    var initialTabType: Int = 0

    var videoFragment: VideoSelectFragment? = null

    var photoSelectFragment: PhotoSelectFragment? = null

    var videoPhotoSelectFragment: VideoPhotoSelectFragment? = null

    var fileSelectFragment: FileSelectFragment? = null
    var fileSelectAdapter: FileSelectListAdapter? = null

    var pendingImageItem: ImageItem? = null
    var templateInfo: AETemplateInfo? = null
    var myMaterialMainFragment: MyMaterialMainFragment? = null
    var googlePhotoFragment: GooglePhotoFragment? = null
    var checkedAdapter: MediaCheckedAdapter? = null
    var selectMode: Int = 0
    var maxCount: Int = 0
    var isAlbumBottomBarHidden: Boolean = false
    var isLimitedDuration: Boolean = false
    var hideMyMaterial: Boolean = false
    var autoSubmit: Boolean = false
    var isBottomTitleVisible: Boolean = false
    var isShowingHint: Boolean = false
    var videoPhotoPageIndex: Int = 0
    var expectedState: Int = 0
    val photoPageIndex: Int
    val videoPageIndex: Int
    val materialTabIndex: Int
    val gifTabIndex: Int
    val myMaterialTabIndex: Int
    val googlePhotoTabIndex: Int
    var tabIndex: Int = 0
    var currentTab: Int = 0
    var dragStartPosition: Int = 0
    var dragTargetPosition: Int = 0
    var actionCode: Int = 0

    fun showGifTop(path: String) {
        mGifTop = LayoutInflater.from(this).inflate(R.layout.layout_gif_top, null)
        // This cast assumes the window's decor view is a FrameLayout and throws otherwise.
        val decorView: FrameLayout =
            window.decorView as FrameLayout
        // mGifTop was just reassigned to a freshly inflated view, so this check is made against
        // that new instance.
        if (decorView.indexOfChild(mGifTop) == -1) {
            val gifView = mGifTop?.findViewById<View>(R.id.gifView) as ImageView
            val llGif = mGifTop?.findViewById<View>(R.id.llGif) as LinearLayout
            gifView.setImageURI(Uri.fromFile(File(path)))
            // Tapping the overlay detaches it and clears mGifTop.
            llGif.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    decorView.removeView(mGifTop)
                    mGifTop = null
                }
            })
            decorView.addView(mGifTop)
            // The overlay fades in from alpha 0 to 1 over 300 ms.
            AnimatorUtils.fadeIn(mGifTop, 300L, null, 0f, 1f)
        }
    }

    fun selectAlbumTab() {
        val mediaSelectLayout = findViewById<LinearLayout>(R.id.llMediaSelect)
        mediaSelectLayout.visibility = View.GONE
        findViewById<TextView>(R.id.tvAlbum).setText(R.string.index_txt_album)
        findViewById<SelectMediaTopItem>(R.id.siPhoto)
            .setTvNameText(R.string.index_txt_album)
        findViewById<SelectMediaTopItem>(R.id.siPhoto).setSelect(true)
    }

    override fun onItemSelected(imageItem: ImageItem, isSelected: Boolean) {
        val mediaObject = getMediaObject(imageItem)
        // Auto-submit and duration-limited modes skip every count and template limit. The pick is
        // passed on as is, and deselection is not handled here.
        if (autoSubmit || isLimitedDuration) {
            if (mediaObject != null) {
                onImageItemUpdated(imageItem, mediaObject)
            }
            return
        }
        // Without the bottom bar nothing is collected: each pick is confirmed at once.
        if (isAlbumBottomBarHidden) {
            if (mediaObject != null) {
                onImageItemUpdated(imageItem, mediaObject)
                confirmSelection()
            }
        } else {
            if (mediaObject == null) {
                return
            }
            if (isSelected) {
                if (isBottomTitleVisible && !isShowingHint) {
                    val chooseSize = checkedAdapter?.mediaListCopy?.size!!
                    // With dragStartPosition 0, dragTargetPosition is the whole cap. For example,
                    // with a target of 3 and three items already checked, the new pick is refused.
                    if (dragStartPosition == 0) {
                        if (chooseSize >= dragTargetPosition) {
                            showToast(getString(R.string.index_txt_tips41));
                            dispatchSelectedMedia(mediaObject)
                            return
                        }
                        // A null templateInfo also makes this comparison true, so such a selection
                        // stops after one item.
                        if (templateInfo?.aiFlag != 0 && chooseSize >= 1) {
                            showToast(getString(R.string.index_txt_tips41));
                            dispatchSelectedMedia(mediaObject)
                            return
                        }
                    } else {
                        val videoSize = checkedAdapter?.countVideos()!!
                        // With a non-zero dragStartPosition the total cap is dragStartPosition +
                        // dragTargetPosition. For example, 2 and 3 allow five picks, and the sixth
                        // is refused.
                        if (chooseSize >= dragStartPosition + dragTargetPosition) {
                            showToast(getString(R.string.index_txt_tips41));
                            dispatchSelectedMedia(mediaObject)
                            return
                        }

                        if (templateInfo?.aiFlag != 0 && chooseSize >= 1) {
                            showToast(getString(R.string.index_txt_tips41));
                            dispatchSelectedMedia(mediaObject)
                            return
                        }
                        if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            // In this mode videos alone are capped at dragTargetPosition. With
                            // dragTargetPosition 3, a fourth video is refused even while the total
                            // is under the cap.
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
                    // Only multi-select refuses outright. With maxCount 1 the code falls through,
                    // drops the earlier pick and then adds the new one.
                    if (maxCount != 1) {
                        dispatchSelectedMedia(mediaObject)
                        refreshCheckedList()
                        return
                    }
                    // Single selection: the earlier pick is replaced
                    val originItem = checkedAdapter?.mediaListCopy?.get(0)
                    val item: MediaObject? = originItem?.mediaObject
// 更新原来的选中的UI
                    if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPhotoPageIndex) {
                        videoPhotoSelectFragment?.updateSelectState(item)
                    } else if (item?.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                        videoFragment?.updateSelectState(item)
                    } else {
                        photoSelectFragment?.updateSelectState(item)
                    }
                    checkedAdapter?.removeItem(item)
                    refreshCheckedList()
                }
                UiLogger.logLink("Media:onSelect")
                onImageItemUpdated(imageItem, mediaObject)
            } else {
                checkedAdapter?.removeItem(mediaObject)
                refreshCheckedList()
// 更新原来的选中的UI
                if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPhotoPageIndex) {
                    videoPhotoSelectFragment?.updateSelectState(mediaObject)
                } else {
                    if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == videoPageIndex) {
                        videoFragment?.updateSelectState(mediaObject)
                    } else {
                        if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == photoPageIndex) {
                            photoSelectFragment?.updateSelectState(mediaObject)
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

    fun refreshPhotoSelect() {
        photoSelectFragment?.cancelLoad()
    }

    fun showFileSelect() {
        AgentEvent.report("library_folder_choose")
        // This throws if the layout has no fragment in frFileSelect.
        val fragment = supportFragmentManager.findFragmentById(R.id.frFileSelect)!!
        switchFragment(fragment, true, true)
        fileSelectAdapter?.let { adapter ->
            fileSelectFragment?.setAdapterAndSelectFirst(adapter)
        }
    }

    fun canSelectMore(): Boolean {
        // A maxCount of 0 means no limit.
        if (maxCount == 0) {
            return true
        }
        // This throws if checkedAdapter or its list copy is null.
        val currentCount = checkedAdapter?.mediaListCopy?.size!!

        if (currentCount < maxCount) {
            return true
        }
        // No toast is shown for single selection, because the caller replaces the earlier pick
        // silently.
        if (maxCount > 1) {
            showToast(getString(R.string.once_un_exceed_num, maxCount))
        }
        return false
    }

    fun updateTopItems() {
        // On the initial tab type, the stock material and GIF tabs and their fragments are hidden.
        if (tabIndex == initialTabType) {
            findViewById<LinearLayout>(R.id.siMaterial).visibility = View.GONE;
            findViewById<LinearLayout>(R.id.siGif).visibility = View.GONE;
            showFragment(
                supportFragmentManager.findFragmentById(R.id.frMaterial)!!,
                false
            )
            showFragment(supportFragmentManager.findFragmentById(R.id.frGif)!!, false)
            // My Material is hidden either when actionCode is 60 or when hideMyMaterial is set.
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

        // The Google Photos tab is shown only when Google services are available on the device.
        if (PushHelper.isGoogleServiceAvailable(this)) {
            findViewById<LinearLayout>(R.id.siGoogle).visibility = View.VISIBLE;
        } else {
            findViewById<LinearLayout>(R.id.siGoogle).visibility = View.GONE;
        }
    }

    var mGifTop: View? = null


    override fun onItemClick(i: Int, item: ImageItem?) {

        // Modes 1 and 2 send the click to the video or photo fragment whatever page is showing.
        // The My Material and Google Photos tabs are also told when they are current.
        when (selectMode) {
            1 -> {
                videoFragment?.onMediaItemClick(i, item)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.updateSelectItem(i, item);
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.toggleSelection(i, item)
                }
            }

            2 -> {
                photoSelectFragment?.onMediaItemClick(i, item)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.updateSelectItem(i, item);
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.toggleSelection(i, item)
                }
            }

            else -> {
                // Route the click by the current top tab
                when (currentTab) {
                    expectedState -> {
                        // On the media tab, the click goes to whichever pager page is visible. Any
                        // other page index ignores it.
                        when (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem) {
                            videoPhotoPageIndex -> videoPhotoSelectFragment?.onMediaItemClick(i, item)
                            videoPageIndex -> videoFragment?.onMediaItemClick(i, item)
                            photoPageIndex -> photoSelectFragment?.onMediaItemClick(i, item)
                        }
                    }

                    materialTabIndex -> {
                        item?.let {
                            // The clicked item is kept so it can be matched when the preview
                            // screen returns. Both previews use request code 994.
                            pendingImageItem = it
                            AgentEvent.report("stock_detail")

                            if (it.image is IVideo) {
                                // If no MediaObject can be built for a video, the whole click is
                                // dropped and no preview opens.
                                val obj = getMediaObject(it) ?: return
                                MaterialPlayActivity.start(
                                    this@SelectMediaActivity,
                                    obj,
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
                        // A GIF item without a data path is ignored.
                        item?.image?.dataPath?.let {
                            AgentEvent.report("gif_detail")
                            showGifTop(it)
                        }
                    }

                    myMaterialTabIndex -> {
                        myMaterialMainFragment?.updateSelectItem(i, item);
                    }

                    googlePhotoTabIndex -> {
                        googlePhotoFragment?.toggleSelection(i, item)
                    }
                }
            }
        }
    }
}
