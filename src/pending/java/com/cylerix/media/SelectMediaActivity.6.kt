package com.cylerix.media

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.agent.MaterialUseEvent
import com.cylerix.core.exception.InvalidArgumentException
import com.cylerix.core.gallery.Image
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.module.CoreService
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.media.adapter.FileSelectListAdapter
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.model.IImageInfo
import com.cylerix.model.IVideoInfo
import com.cylerix.model.ImageItem
import com.cylerix.model.VideoOb
import com.cylerix.view.SelectMediaTopItem
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.editor.log.UiLogger
import app.media.MediaUtils
import app.media.PathUtils
import app.model.info.ImageMediaPair
import app.ui.lifecycle.LifecycleListener
import app.view.gesture.TouchHandler

class SelectMediaActivity : BaseActivity<LifecycleListener>(), BaseSelectFragment.FragmentCallback,
    Selectable, MediaListAdapter.SelectListener, TouchHandler, ActionListener {
    var emptyView2: View? = null
    var templateInfo: AETemplateInfo? = null
    val photoPageIndex: Int
    var checkedAdapter: MediaCheckedAdapter? = null
    var selectMode : Int = 0
    var expectedState: Int = 0
    var currentTab = 0
    var bucketListStartY: Float = 0f
    var isBottomTitleVisible = false
    var isMultiMode = false
    val videoPageIndex: Int
    var videoPhotoPageIndex: Int = 0
    var autoFinish = false
   var actionCode = 0
    var dragStartPosition = 0
    var dragTargetPosition = 0
   var mediaObjectCache: HashMap<Int, MediaObject> = HashMap()
    var videoFragment: VideoSelectFragment? = null
    var photoSelectFragment: PhotoSelectFragment? = null
    var videoPhotoSelectFragment: VideoPhotoSelectFragment? = null
    /**
     * Any touch first removes the emptyView2 overlay from the decor view, then still passes the
     * event on through super, so the overlay never swallows the gesture.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        (window.decorView as FrameLayout).apply {
            try {
                removeView(emptyView2)
                // Nulled after removal so later touches only attempt removeView on null; failures
                // are caught and logged so dispatch always continues.
                emptyView2 = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return super.dispatchTouchEvent(event)
    }
    override fun getCheckedList(): List<ImageMediaPair>? {
        return checkedAdapter?.mediaListCopy
    }
    /**
     * Looks up the cache under the dataPath hash, then under the item.path hash; on a miss it
     * builds a new MediaObject here without storing it in the cache.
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
                    // Only Image and IImageInfo count as images; every other image type is treated
                    // as video.
                    val mct =
                        if (item.image is Image || item.image is IImageInfo) MediaType.MEDIA_IMAGE_TYPE else MediaType.MEDIA_VIDEO_TYPE
                    // A non-empty item.path takes priority over dataPath as the media source.
                    if (!TextUtils.isEmpty(item.path)) {
                        mObject = MediaObject(item.path, mct)
                    } else {
                        mObject = MediaObject(item.image.dataPath, mct)
                    }
                    // Both info kinds get a VideoOb tag so the pay flag travels with the
                    // MediaObject.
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
                    // Still images have no natural length, so each gets a fixed 4s duration
                    // trimmed 0..4s; GIFs and videos keep their own timing.
                    if (mObject.mediaType === MediaType.MEDIA_IMAGE_TYPE && !mObject.isGif) {
                        mObject.intrinsicDuration = 4.0f
                        mObject.setTrim(
                            0.0f,
                            4.0f
                        )
                    }
                    // Writes the resolved angle and path back so the item matches the object it
                    // produced.
                    item.angle = mObject.showAngle
                    item.path = mObject.mediaPath
                }
            }
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }
        return mObject
    }
    var fileSelectAdapter: FileSelectListAdapter? = null

    fun addSelectedToLibrary() {
        // An empty checked list exits without reporting or finishing.
        if (checkedAdapter?.mediaListCopy?.isEmpty() == true) {
            return
        }
        if (fileSelectAdapter == null) {
            return
        }
        // The success event is reported before any save is attempted.
        AgentEvent.report("library_add_success")
        checkedAdapter?.mediaListCopy?.forEach {
                fileSelectAdapter?.getSelectedIds()?.forEach { id ->
                    if (id.toLong() != 0L) {
                        CoreService.getInstance()
                            .materialModule
                            .saveMyMaterial(it.imageItem?.image?.dataPath, id.toLong())
                    }
                }
        }
        // The result carries no data, so the caller only learns that the add finished.
        setResult(Activity.RESULT_OK, Intent())
        finish()

    }
    /**
     * 上报素材库的使用
     */
    fun reportLibraryUse(pairs: List<ImageMediaPair>) {
        // Reporting is limited to bottom-title mode or actionCode 0; one matching path is enough,
        // and the event is sent at most once per call.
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
        // Image info is checked first, so a pair yields at most one stock_add event.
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
    override fun isSelectionEnabled(): Boolean {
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
        // Counts above 1 show as a range, e.g. 3 -> "1~3"; 1 and 0 stay "1" and "0".
        // dragStartPosition drives the picture count and dragTargetPosition the video count.
        var dragTargetPositionStr =
            if (dragTargetPosition > 1) "1~${dragTargetPosition}" else "${dragTargetPosition}"
        var dragStartPositionStr =
            if (dragStartPosition > 1) "1~${dragStartPosition}" else "${dragStartPosition}"
        if (isBottomTitleVisible) {
            templateInfo?.let {
                // For templates with a non-zero aiFlag in bottom-title mode, the picture count
                // always shows "1".
                if (it.aiFlag != 0) {
                    dragStartPositionStr = "1"
                }
            }
        }
        // Both counts at zero fall through to the final branch, which shows both icons.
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
        // Only acts while currentTab matches expectedState; the checked data goes only to the
        // fragment on the visible pager page.
        if (checkedAdapter != null && currentTab == expectedState) {
            if ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem == videoPhotoPageIndex) {
                videoPhotoSelectFragment?.updateData(checkedAdapter?.data)
                videoPhotoSelectFragment?.notifyDataChanged()
                videoPhotoSelectFragment?.onShow()
            } else if ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem == videoPageIndex) {
                videoFragment?.updateData(checkedAdapter?.data)
                videoFragment?.notifyDataChanged()
                videoFragment?.onShow()
            } else if ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem == photoPageIndex) {
                photoSelectFragment?.updateData(checkedAdapter?.data)
                photoSelectFragment?.notifyDataChanged()
                photoSelectFragment?.onShow()
            }
            updateCheckedState(false)
        }
    }

    /**
     * Shows or hides without animation.
     */
    fun showFragment(fragment: Fragment, isShow: Boolean) {
        switchFragment(fragment, isShow, false)
    }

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
                // Hiding uses alpha_out for both enter and exit.
                fragmentTransaction.setCustomAnimations(R.anim.alpha_out, R.anim.alpha_out)
            }
            fragmentTransaction.hide(fragment)
        }
        // commit() schedules the transaction, so the show/hide takes effect asynchronously.
        fragmentTransaction.commit()
    }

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
        // Bottom-title mode always shows the combined count and hides the duration.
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
                    MediaUtils.formatDuration((1000 * time).toLong())
                (findCachedViewById(R.id.importLine) as View).visibility = View.VISIBLE
            }
            // Mode 1 counts photos only, mode 2 videos only; any other mode uses the sum.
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
        if (scenes.isNullOrEmpty()){
            return
        }

        var isMaterial = false
        var isGif = false
        scenes?.forEach {
            // Null scenes and scenes with an empty first path are skipped.
            if (it == null) {
                return@forEach
            }
            val path = it.firstMediaObject()?.mediaPath
            if (TextUtils.isEmpty(path)) {
                return@forEach
            }
            // A path under the material directory is not checked against the GIF path.
            if (it.firstMediaObject()?.mediaPath!!.contains(PathUtils.getMaterialPath())) {
                isMaterial = true
            } else if (it.firstMediaObject()?.mediaPath!!.contains(PathUtils.getGifPath(null))) {
                isGif = true
            }
        }
        // Each event is reported at most once, however many scenes match.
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
        // The list slides from bucketListStartY up to 0 over 200 ms.
        val animator = ObjectAnimator.ofFloat(
            findCachedViewById(R.id.viewBucketList) as RecyclerView,
            "translationY",
            bucketListStartY,
            0f
        )
        animator.duration = 200L
        animator.start()
        // The visible fragment is notified only when currentTab matches expectedState.
        if (currentTab == expectedState) {
            when ((findCachedViewById(R.id.mVpMedia) as RtlViewPager).currentItem) {
                videoPhotoPageIndex -> videoPhotoSelectFragment?.onShow()
                videoPageIndex -> videoFragment?.onShow()
                photoPageIndex -> photoSelectFragment?.onShow()
            }
        }
    }

    override fun finish() {
        // The fragment is notified after super.finish(); it is still reachable because finish()
        // does not destroy the activity immediately.
        super.finish()
        photoSelectFragment?.onBackPressed()
    }
}
