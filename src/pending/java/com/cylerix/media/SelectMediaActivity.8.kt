package com.cylerix.media

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.media.DialogToastUtils
import app.media.EditorUtils
import app.base.media.PathUtils
import app.editor.host.TextAndScaleSource
import app.model.info.ImageMediaPair
import app.model.info.ResourceInfo
import app.dialog.CancelableDialog
import app.ui.lifecycle.LifecycleListener
import app.view.gesture.TouchHandler
import app.editor.log.DisplayUtil
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.model.ImageItem
import com.cylerix.view.ad.LoadingADHelper
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import kotlinx.android.synthetic.main.activity_select_media.*
import kotlin.math.min
import kotlin.text.StringsKt__StringsKt

class SelectMediaActivity : BaseActivity<LifecycleListener>(),
    BaseSelectFragment.Callback, Selectable, MediaListAdapter.SelectListener,
    TouchHandler, ActionListener {

    private var keyword: String? = null
    private var isAlbumBottomBarHidden = false
    private var isBottomTitleVisible = false
    private var autoEditEnabled = false
    private val myMaterialTabIndex: Int
    private val videoPageIndex: Int
    private var videoFragment: VideoSelectFragment? = null
    private val googlePhotoTabIndex: Int
    private var emptyView2: View? = null
    private var maxCount = 0
    private var currentImageItem: ImageItem? = null
    private var isEditFlow = false
    private var isPanelAnimating = false
    private val materialTabIndex: Int
    private var isAnimationEnabled = false
    private var mediaObjectCache = HashMap<Int, MediaObject>()
    private var checkedAdapter: MediaCheckedAdapter? = null
    private val gifTabIndex: Int
    private var currentTab = 0
    private var expectedState = 0
    private val bucketList = ArrayList<ResourceInfo>()

    // Sorts the scenes into gif, oversized image and oversized video work lists and
    // processes them one stage after another: long gifs, short gifs, images, videos.
    fun prepareScenes(scenes: ArrayList<Scene>, onFinish: Runnable) {
        val gifScenes = ArrayList<Scene>()
        val largeVideoScenes = ArrayList<Scene>()
        val largeImageScenes = ArrayList<Scene>()
        val longGifScenes = ArrayList<Scene>()

        scenes.forEach { scene ->
            val media = scene.firstMediaObject()!!
            if (media.isGif) {
                if (media.intrinsicDuration > 30) longGifScenes += scene
                else gifScenes += scene
            } else if (isAnimationEnabled && media.mediaType == MediaType.MEDIA_IMAGE_TYPE &&
                (media.width > EditorUtils.maxSize || media.height > EditorUtils.maxSize)) {
                largeImageScenes += scene
            } else if (media.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                val info = VirtualUtils.getVideoInfo(media.mediaPath)
                // && binds tighter than ||, so this reads: shorter side above 1080, or (duration
                // above 10000 and videoRate above 1.71E7). A 1920x1080 clip has a shorter side of
                // exactly 1080, so it is queued only when both the duration and rate limits are
                // exceeded.
                if (min(info.width, info.height) > 1080 || info.duration > 10000 && info.videoRate > 1.71E7) {
                    largeVideoScenes += scene
                }
            }
        }

        isPanelAnimating = false
        val processVideos = Runnable {
            // processVideos may run on a background thread, so the dialog work is posted to the UI
            // thread while loadMediaAtPosition is called directly.
            runOnUiThread {
                if (largeVideoScenes.size > 0) {
                    DialogToastUtils.dismissProgress()
                    // Cancelling stops the running export, sets isPreview and re-enables the
                    // import button.
                    cacheManager = CancelableDialog(this, true, object : CancelableDialog.CancelListener {
                        override fun onCancel() {
                            isPreview = true
                            editingVideo?.cancelExport()
                            importBtn.isEnabled = true
                        }
                    })
                    cacheManager?.show()
                    // The progress starts at "0%" and "(0/N)", where N is the number of queued
                    // videos.
                    cacheManager?.setMessage(getString(R.string.index_txt_compression, "0%") + String.format("(%s/%s)", 0, largeVideoScenes.size))
                }
            }
            loadMediaAtPosition(largeVideoScenes.size, largeVideoScenes, onFinish)
        }

        val processImages = Runnable {
            // With no large images, videos start at once on the current thread. Otherwise they
            // start on the background thread after the downscaling.
            if (largeImageScenes.size == 0) processVideos.run()
            else {
                DialogToastUtils.showProgressWithMessage(this, "")
                ThreadPoolUtils.executeBackground {
                    largeImageScenes.forEach { scene ->
                        val media = scene.firstMediaObject()!!
                        media.clipRect = null
                        scene.replaceMediaObject(EditorUtils.downscaleImage(media, this))
                    }
                    processVideos.run()
                }
            }
        }

        // Stages run strictly in sequence: long gifs, short gifs, images, videos. Each stage
        // starts the next only when done, and onFinish is reached only through
        // loadMediaAtPosition.
        processScenes(longGifScenes) {
            if (gifScenes.size == 0) processImages.run()
            else {
                // Posted with runOnUiThread because this continuation is not assumed to run on the
                // main thread.
                runOnUiThread { DialogToastUtils.showProgressWithMessage(this, "") }
                ThreadPoolUtils.executeBackground {
                    gifScenes.forEach { scene ->
                        val media = scene.firstMediaObject()!!
                        val gifPath = PathUtils.getConvertedGifPath(media.mediaPath)
                        // The source is converted into the derived path, and that path is then
                        // stored in gifListPath.
                        VirtualUtils.convertGif(gifPath, media.mediaPath)
                        media.gifListPath = gifPath
                    }
                    processImages.run()
                }
            }
        }
    }

    fun resetTitleState() {
        llMediaSelect.visibility = View.GONE
        tvAlbum.setText(R.string.index_txt_album)
        siPhoto.setTvNameText(R.string.index_txt_album)
        siPhoto.setSelect(true)
    }

    // One-based position of the checked item with this key, 0 when it is not checked.
    override fun getPositionByKey(key: Int) =
        checkedAdapter?.mediaList?.indexOfFirst { it.imageItem != null && it.imageItem.imageItemKey == key }?.plus(1) ?: 0

    fun toggleSelection(media: MediaObject): ImageItem? {
        val item = findImageItem(media)
        if (item != null) {
            if (media.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                val video = item.image as IVideo
                // The trim values are scaled by 1000 to compare with duration: trimming 0 to 5.0
                // gives 5000, which matches a 5000 duration. Only media that is trimmed or rotated
                // stays cached, and untouched media is removed.
                if (((media.trimEndValue - media.trimStartValue) * 1000).toLong() != video.duration ||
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
        // The preview is refreshed even when no matching item is found. In that case null is
        // returned.
        refreshPreviewForItem(media)
        return item
    }

    fun handleBackPress() {
        // Back first closes an open bucket list. If buckets exist, it shows them instead. It
        // finishes only when there are no buckets.
        when {
            rlBucketList.visibility == View.VISIBLE -> hideBucketList()
            bucketList.size > 0 -> showBucketList()
            else -> finishSelect(true)
        }
    }

    override fun isBarHidden() = isAlbumBottomBarHidden

    /**
     * Returns 1 when a single-pick auto edit adds the item directly, 0 while retrying or while
     * more can be selected, and 2 when the limit is reached or no media object exists.
     */
    override fun onSelectItem(item: ImageItem): Int {
        val media = getMediaObject(item)
        media?.let {
            if (canSelectMore()) {
                if ((autoEditEnabled || intent.getBooleanExtra("lottie_image", false)) && maxCount == 1) {
                    checkedAdapter?.addItem(ImageMediaPair(item, media))
                    return 1
                }
                // The media is still being prepared: retry shortly.
                if (keyword.isNullOrEmpty().not() && q.f0.p.p(keyword, media.mediaPath, false, 2, null)) {
                    DialogToastUtils.showProgressWithMessage(this, "")
                    // This re-enters every 200 ms until the check clears, with the progress dialog
                    // showing meanwhile.
                    rvCheckedMedia.postDelayed({ this.onSelectItem(item) }, 200L)
                    return 0
                }
                // An empty path always goes through toMediaObject. A non-empty path does too,
                // unless the check against "cache_media_" holds.
                if (item.path.isNullOrEmpty().not()) {
                    if (StringsKt__StringsKt.B(item.path, "cache_media_", false, 2, null).not()) {
                        toMediaObject(it)
                    }
                } else {
                    toMediaObject(it)
                }
                item.path = it.mediaPath
            }

            // The path is set even when the limit was already reached.
            item.path = media.mediaPath
            currentImageItem = item
            if (isEditFlow) {
                if (isBottomTitleVisible) {
                    onMediaChecked(item, it)
                } else {
                    DialogToastUtils.dismissProgress()
                    // The fast-click guard keeps a double tap from opening the editor twice.
                    if (!TextAndScaleSource.isFastClick()) {
                        if (it.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            TrimMediaActivity.start(this, it, 9991)
                        } else {
                            val scene = Scene()
                            scene.replaceMediaObject(it)
                            CropRotateImageMirrorActivity.start(this, scene, 992)
                        }
                    }
                }
            } else {
                DialogToastUtils.dismissProgress()
                notifyMediaSelected(item, it)
            }
            // The limit is checked again because this selection may have filled it.
            return if (!canSelectMore()) 2 else 0
        }
        return 2
    }

    fun loadNativeAd() {
        LoadingADHelper.showNativeAD(this, rl_ad, 1,
            R.layout.view_custom_native_media, object : SimpleGoogleAdmob() {
                override fun loadAdSuccess(adType: Int, status: Int) {
                    super.loadAdSuccess(adType, status)
                    // The grid is refreshed so the loaded ad's slot is drawn.
                    refreshMediaGrid()
                }
            })
    }

    fun updateTabSelection() {
        // Branches are tested in order, so the first matching index wins. An index that matches
        // none leaves the views unchanged. The photo tab hides all four containers.
        if (currentTab == expectedState) {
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
            // Only the Google tab touches rl_bottom.
            rl_bottom.visibility = View.VISIBLE
        }
    }

    /**
     * True only for items that toggleSelection cached as trimmed or rotated.
     */
    override fun isSelectedKey(key: Int) = mediaObjectCache[key] != null

    fun showSortTip() {
        // The tip needs at least two checked items and is shown at most once, as controlled by the
        // stored flag.
        if (checkedAdapter?.mediaListCopy == null || checkedAdapter!!.mediaListCopy!!.size < 2) return
        if (!ConfigMng.getInstance().getBoolean("key_is_show_sort_tip", true)) return

        emptyView2 = LayoutInflater.from(this).inflate(R.layout.layout_pop_sort_tips, null)
        // Position 1 is the second checked item. If it is not laid out yet, the method returns
        // before the flag is cleared, so a later call tries again.
        val target = rvCheckedMedia.layoutManager?.findViewByPosition(1) ?: return
        val parent = window.decorView as FrameLayout
        if (parent.indexOfChild(emptyView2) == -1) {
            val params = FrameLayout.LayoutParams(-2, -2)
            val location = IntArray(2)
            target.getLocationInWindow(location)
            // location ends up holding screen coordinates, because this call runs last.
            target.getLocationOnScreen(location)
            // Measured with mode 0 (unspecified) to get the tip's natural size before it is
            // positioned.
            emptyView2?.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
            // The tip is centred on the item's vertical middle and shifted down 10dp. Its left
            // edge sits 25dp left of the item's centre.
            params.topMargin = location[1] - target.height / 2 - emptyView2!!.measuredHeight / 2 + DisplayUtil.dpToPx(10f)
            params.leftMargin = location[0] - DisplayUtil.dpToPx(25f) + target.width / 2
            parent.addView(emptyView2, params)
        }
        ConfigMng.getInstance().putBoolean2("key_is_show_sort_tip", false)
        ConfigMng.getInstance().apply()
    }
}
