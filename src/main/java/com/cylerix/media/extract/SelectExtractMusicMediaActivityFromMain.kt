/*
 * Lets the user pick one video from the device's media, optionally trim it, and hand it to
 * MusicExtractor, opening the audio screen when extraction yields a playable track. A single
 * VideoSelectFragment sits in a one-tab pager. Tapping that tab again toggles an animated folder
 * list, which BucketLoader builds on a background thread. Selection callbacks from the fragment
 * and the result of TrimMediaActivity both end in selectedItem and selectedMedia, which
 * onGoExtract passes on. editedMedia holds MediaObjects whose trim or rotation differ from the
 * source, and pendingItem ties a trim result back to the item that was sent for editing.
 */
package com.cylerix.media.extract

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.gallery.Image
import com.cylerix.core.gallery.ImageManager
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.media.BaseSelectFragment
import com.cylerix.media.TrimMediaActivity
import com.cylerix.media.VideoSelectFragment
import com.cylerix.media.adapter.BucketListAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.model.ImageItem
import com.google.android.gms.common.api.GoogleApiClient

import app.editor.host.Selectable
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.extract.MusicExtractor
import app.media.FileCheckUtils
import app.dialog.Dialogs
import app.model.info.ImageMediaPair
import app.model.info.ResourceInfo
import app.model.info.TrackInfo
import app.ui.lifecycle.LifecycleListener
import app.view.gesture.TouchHandler

import kotlinx.android.synthetic.main.activity_select_extractmusic_media_from_main.*
import kotlinx.android.synthetic.main.item_extractmusic_top.ivTitle
import kotlin.math.roundToLong

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * Implements the host, selection, list and touch callbacks that VideoSelectFragment and
 * MediaListAdapter call back into. Most overrides return constants: the camera, check marks and
 * select marks are off, while clipping and preview are on.
 */
class SelectExtractMusicMediaActivityFromMain : BaseActivity<LifecycleListener>(), BaseSelectFragment.HostCallback, Selectable, MediaListAdapter.SelectListener, TouchHandler {
    /**
     * titleView and arrowView are taken from the first tab's custom view in setupTabs. arrowView's
     * selected state also serves as the record of whether the folder list is open.
     */
    private var titleView: TextView? = null
    private var arrowView: AppCompatImageView? = null
    private var bucketAdapter: BucketListAdapter? = null
    private var navigator: CommonNavigator? = null
    private var videoFragment: VideoSelectFragment? = null

    /**
     * Page the pager opens on; only 0 exists, since there is one fragment.
     */
    private var startPage = 0
    /**
     * Guards against launching ExtractAudioActivity a second time if the extractor reports success
     * more than once.
     */
    private var extractStarted = false


    /**
     * Item most recently sent to TrimMediaActivity by onEditItem; findImageItem and
     * refreshSelectedItem match the returned media against it.
     */
    private var pendingItem: ImageItem? = null
    /**
     * The current choice handed to MusicExtractor. On each new selection or trim result, the
     * previous media is removed from the fragment before these are replaced.
     */
    private var selectedItem: ImageItem? = null
    private var selectedMedia: MediaObject? = null

    /**
     * Media list queried by loadBuckets and then re-queried per folder by BucketLoader, which
     * closes each list it replaces.
     */
    private var imageList: IImageList? = null

    /**
     * Set on the UI thread and cleared in BucketLoader's finally block on a pool thread, hence
     * volatile; while true, loadBuckets returns without starting a second scan.
     */
    @Volatile
    private var bucketsLoading = false

    /**
     * One title, so the navigator shows one tab; getCount reads this size.
     */
    private val tabTitles = arrayOf(
        R.string.index_txt_video
    )
    private val fragments = ArrayList<Fragment>()
    /**
     * Shared by reference with BucketListAdapter. loadBuckets clears it, and onBucketTitleClick
     * uses its size to decide between showing the list and scanning.
     */
    private val buckets = ArrayList<ResourceInfo>()
    override fun getStatusBarColor() = ContextCompat.getColor(this, R.color.color_media_select_background)

    /**
     * Keyed by the hash code of a media path (the item's imageItemKey). An entry exists only while
     * that item's media differs from its source, and isConfirmed reads it.
     */
    val editedMedia = HashMap<Int, MediaObject>()

    /**
     * First looks for an edited MediaObject under the hash of the image's dataPath, then under the
     * hash of item.path. If neither exists, it builds a fresh one and copies its rotation and path
     * back onto the item. Any exception is printed, and whatever was found so far, possibly null,
     * is returned.
     */
    private fun getMediaObject(item: ImageItem): MediaObject? {
        var media: MediaObject? = null
        try {
            media = editedMedia[item.image.dataPath.hashCode()]
            if (media == null) {
                if (!TextUtils.isEmpty(item.path)) {
                    media = editedMedia[item.path.hashCode()]
                }
                if (media == null) {
                    // Anything that is not an Image is treated as video.
                    val type = if (item.image is Image) MediaType.MEDIA_IMAGE_TYPE else MediaType.MEDIA_VIDEO_TYPE
                    media = MediaObject(item.image.dataPath, type)
                    item.angle = media.rotation
                    item.path = media.mediaPath
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return media
    }

    /**
     * Decides whether the returned media still counts as edited. For video, the trim span is
     * scaled by 1000 and compared with the source duration, and showAngle with the item's angle.
     * Example: trimStart 2.0 and trimEnd 12.5 give 10500, against a duration of 30000, so the
     * media is stored. An untouched span removes the entry instead. Images compare rotation only.
     */
    private fun updateMediaItem(media: MediaObject): ImageItem? {
        val item = findImageItem(media)
        item?.let {
            if (media.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                val isUpdate = (((media.trimEnd - media.trimStart) * 1000).roundToLong() != (it.image as IVideo).duration) ||
                        media.showAngle != it.angle
                if (isUpdate) {
                    editedMedia[it.imageItemKey] = media
                } else {
                    editedMedia.remove(it.imageItemKey)
                }
            } else {
                if (media.rotation != it.angle) {
                    editedMedia[it.imageItemKey] = media
                } else {
                    editedMedia.remove(it.imageItemKey)
                }
            }
        }
        // Runs even when no item was found; it does its own matching against pendingItem.
        refreshSelectedItem(media)
        return item
    }

    /**
     * Tries pendingItem three ways before asking the fragment: its key equals the media path's
     * hash, its path's hash equals that hash, or the media path contains "temp".
     */
    private fun findImageItem(media: MediaObject): ImageItem? {
        if (pendingItem != null && !TextUtils.isEmpty(media.mediaPath)) {
            if (pendingItem!!.imageItemKey == (media.mediaPath?.hashCode() ?: 0)) {
                return pendingItem
            }
        }
        if (pendingItem != null && !TextUtils.isEmpty(media.mediaPath)) {
            if (!TextUtils.isEmpty(pendingItem?.path)) {
                if ((pendingItem?.path?.hashCode() ?: 0) == (media.mediaPath?.hashCode() ?: 0)) {
                    return pendingItem
                }
            }
        }
        // a trimmed copy lives in a temp path, so it still belongs to the item being edited
        if (pendingItem != null && media.mediaPath!!.contains("temp")) {
            // Rewriting the item's path lets later getMediaObject lookups by the hash of item.path
            // reach the trimmed entry.
            pendingItem?.path = media.mediaPath
            return pendingItem
        }
        return videoFragment?.getSelectItem(media.mediaPath)
    }

    /**
     * Flips the arrow back and rotates it to 0 degrees, then plays the hide animator. The list is
     * set to GONE only when the animation ends, so it stays visible while it animates out.
     */
    private fun hideBucketList() {
        arrowView?.isSelected = !arrowView?.isSelected!!
        arrowView?.animate()!!.rotation(if (arrowView?.isSelected!!) 180f else 0f)
        (AnimatorInflater.loadAnimator(this, R.animator.bucketlist_hide) as AnimatorSet).run {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator?) {}
                override fun onAnimationCancel(animator: Animator?) {}
                override fun onAnimationStart(animator: Animator?) {}
                override fun onAnimationEnd(animator: Animator?) {
                    viewBucketList.visibility = View.GONE
                }
            })
            setTarget(viewBucketList)
            start()
        }
    }

    /**
     * Queries the root media list on the calling thread and empties buckets, then scans the
     * folders on the heavy thread pool. The params object is handed to the loader, which
     * overwrites its bucketId per folder.
     */
    private fun loadBuckets(isShowFileList: Boolean) {
        if (bucketsLoading) return
        bucketsLoading = true
        val params = ImageManager.createImageListDefault(true, true)
        imageList = ImageManager.queryImages(contentResolver, params)
        buckets.clear()
        ThreadPoolUtils.executeHeavy(BucketLoader(this, params, isShowFileList))
    }

    /**
     * Builds the folder list. An "all" entry comes first, whose status is the total count of valid
     * items and whose url is the first valid path seen. After it come entries for folders with at
     * least one valid item, each with its own count and first path.
     */
    private class BucketLoader(activity: SelectExtractMusicMediaActivityFromMain, param: ImageManager.ImageListParam, isShowAfterLoad: Boolean) : Runnable {
        private val activity: SelectExtractMusicMediaActivityFromMain
        private val param: ImageManager.ImageListParam
        private val isShowAfterLoad: Boolean
        override fun run() {
            try {
                val buckets = ArrayList<ResourceInfo>()

                val rootList = activity.imageList
                val bucketList = rootList?.buckets
                bucketList?.let {
                    val allItem = ResourceInfo()
                    var total = 0
                    for (bucket in bucketList) {
                        bucket.key?.let {
                            param.bucketId = it
                            // param is shared and its bucketId is overwritten for each bucket.
                            // activity.imageList is replaced each time; each replaced bucket list
                            // is closed here, and the last one below.
                            if (activity.imageList !== rootList) activity.imageList?.close()
                            activity.imageList = ImageManager.queryImages(activity.contentResolver, param)

                            activity.imageList?.let { list ->
                                val bucketItem = ResourceInfo()

                                var count = 0
                                for (index in 0 until list.count) {
                                    val item = activity.imageList!!.getImage(index)
                                    // An item counts only if it is non-null, has a non-empty
                                    // dataPath and a positive id, its mime type lacks "image", and
                                    // its file passes FileCheckUtils. For example, "video/mp4"
                                    // passes the mime test, while "image/jpeg" does not.
                                    val isValid = if (item != null && !TextUtils.isEmpty(item.dataPath) && item.id > 0 && item.mimeType.indexOf("image") < 0) {
                                        FileCheckUtils.isValidPath(item.dataPath)
                                    } else {
                                        false
                                    }
                                    if (isValid) {
                                        count++
                                        if (bucketItem.url == null) {
                                            bucketItem.url = item.dataPath
                                        }
                                        if (allItem.url == null) {
                                            allItem.url = item.dataPath
                                        }
                                    }
                                }

                                // Empty folders are left out, but the "all" entry is always added,
                                // even when total is 0.
                                if (count >= 1) {
                                    total += count
                                    bucketItem.run {
                                        name = bucket.key
                                        status = count
                                        path = bucket.value
                                    }
                                    buckets.add(bucketItem)
                                }
                            }
                        }
                    }

                    allItem.status = total
                    // Inserted at index 0 so the combined entry heads the list.
                    buckets.add(0, allItem)

                    // Closes the last per-folder list. The root list is closed separately only
                    // when it was replaced; if no folder had a key, imageList is still the root
                    // list and is closed once here.
                    activity.imageList?.close()
                    if (activity.imageList !== rootList) rootList?.close()
                }

                // The new list reaches the adapter only when isShowAfterLoad is set; otherwise the
                // scan result is dropped and buckets stays empty.
                val callback = Runnable {
                    if (isShowAfterLoad) {
                        activity.bucketAdapter?.replaceBuckets(buckets)
                        activity.showBucketList()
                    }
                }

                // Posting through a view runs the callback on the UI thread.
                activity.ivTitle?.post(callback)
            } catch (e: Exception) {
                // a failed scan leaves the bucket list as it is
            } finally {
                // Cleared even after a failure, so the next title tap can start a new scan.
                activity.bucketsLoading = false
            }
        }

        init {
            this.activity = activity
            this.param = param
            this.isShowAfterLoad = isShowAfterLoad
        }
    }

    /**
     * Makes the list visible before starting the show animator, so the animation is seen; the
     * arrow turns to 180 degrees.
     */
    private fun showBucketList() {
        arrowView?.isSelected = !arrowView?.isSelected!!
        arrowView?.animate()!!.rotation(if (arrowView?.isSelected!!) 180f else 0f)
        viewBucketList.visibility = View.VISIBLE
        (AnimatorInflater.loadAnimator(this, R.animator.bucketlist_show) as AnimatorSet).run {
            setTarget(viewBucketList)
            start()
        }
    }

    /**
     * Each tab gets the custom title layout, but only position 0's title and arrow are kept.
     * Tapping the already-current first tab toggles the folder list. No indicator is drawn, and
     * ViewPagerHelper keeps the navigator and pager in step.
     */
    private fun setupTabs() {

        navigator = CommonNavigator(this)
        navigator?.setAdjustMode(true)
        navigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabTitles.size

            override fun getTitleView(context: Context, pos: Int): IPagerTitleView {
                val titleView = CommonPagerTitleView(context)
                val customView = LayoutInflater.from(context).inflate(R.layout.item_extractmusic_top, null)
                val title = customView.findViewById<TextView>(R.id.title_text)
                val arrow = customView.findViewById<AppCompatImageView>(R.id.ivTitle)

                if (pos == 0) {
                    this@SelectExtractMusicMediaActivityFromMain.titleView = title
                    arrowView = arrow
                }

                title.text = getString(tabTitles[pos])
                titleView.setContentView(customView)
                titleView.setOnClickListener {
                    if (vpContent.currentItem == pos && pos == 0) {
                        onBucketTitleClick()
                    }
                    vpContent.currentItem = pos
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? = null
        }

        magicIndicator.navigator = navigator

        ViewPagerHelper.bind(magicIndicator, vpContent)
    }

    /**
     * The pager adapter must exist before setupTabs binds the indicator to vpContent. The extract
     * button starts disabled until something is selected.
     */
    private fun initViews() {
        AgentEvent.report("extract")
        setupToolbar(viewToolbar, true)

        val fragment = VideoSelectFragment().apply {
            videoFragment = this
        }

        fragments.add(fragment)

        // A limit equal to the page count keeps every page alive.
        vpContent.offscreenPageLimit = fragments.size

        vpContent.adapter = FragmentListAdapter(supportFragmentManager, fragments)
        setupTabs()

        vpContent.setScanScroll(false)
        vpContent.currentItem = startPage

        viewBucketList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        bucketAdapter = BucketListAdapter(R.layout.item_bucketlist, buckets)

        val footerView = View(this)
        // -1 is MATCH_PARENT; the 20dp footer pads the end of the folder list.
        footerView.layoutParams = ViewGroup.LayoutParams(-1, DisplayUtil.dpToPx(20f))
        bucketAdapter?.addFooterView(footerView)
        viewBucketList.adapter = bucketAdapter
        bucketAdapter?.setListener(object : BucketListAdapter.OnBucketClickListener {
            // The title shows the folder's path (bucket.value from the loader), while the fragment
            // opens it by name (bucket.key).
            override fun onBucketClick(videoInfo: ResourceInfo) {
                hideBucketList()
                titleView?.text = videoInfo.path
                videoFragment?.openFolder(videoInfo.name)
            }

            override fun onBucketLongClick(videoInfo: ResourceInfo): Boolean {
                return false
            }
        })

        setExtractEnabled(false)
    }

    private fun setExtractEnabled(enabled: Boolean) {
        tvGoExtract.isEnabled = enabled
    }

    /**
     * Reloads the fragment's data only when the returned media's path hash equals pendingItem's
     * key.
     */
    private fun refreshSelectedItem(media: MediaObject) {
        pendingItem?.let {
            if (it.imageItemKey == (media.mediaPath?.hashCode() ?: 0)) {
                videoFragment?.refreshData()
            }
        }
    }


    override fun isClipSupported(): Boolean = true
    override fun getDefaultIconRes(): Int = R.drawable.svg_close_1

    override fun onBackPressed() {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSelectionCleared() {
    }

    override fun onItemTouch(ev: Int, event: View?): Boolean {
        return true
    }

    override fun isShowCamera(): Boolean {
        return false
    }

    override fun getMinDuration(): Long {
        return 0
    }

    override fun isPathSelected(path: String?): Boolean {
        return false
    }

    override fun onItemsLoaded() {
    }

    override fun getSelectionList(): MutableList<ImageMediaPair>? {
        return null
    }


    override fun isClipEnabled() = true

    override fun setGoogleApiClient(googleApiClient: GoogleApiClient) {}

    override fun isPreviewEnabled(): Boolean = true

    override fun isSelected(): Boolean {
        return false
    }

    override fun getSelectIndex(count: Int): Int {
        return 0
    }

    override fun isSelectVisible() = false
    override fun isItemClickSelect() = true
    override fun getEntryType() = 1
    override fun isTouchEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_extractmusic_media_from_main)
        initViews()
    }

    /**
     * Replaces the current selection with the item's media, whatever isChecked is, and enables the
     * extract button on every call.
     */
    override fun onItemSelectChanged(item: ImageItem?, isChecked: Boolean) {
        val media = item?.let { getMediaObject(item) }
        selectedMedia?.let {
            videoFragment?.removeSelectedMedia(it)
        }
        selectedMedia = media
        selectedItem = item
        media?.let {
            videoFragment?.applyMedia(item, it)
        }
        setExtractEnabled(true)
    }

    override fun onItemClick(pos: Int, item: ImageItem?) {
        videoFragment?.onMediaItemClick(pos, item)
    }

    override fun onClipClick(position: Int, imageItem: ImageItem) {
        onEditItem(imageItem)
    }

    override fun isMaterialInputMode(): Boolean = false

    override fun isCheckMarkEnabled(): Boolean = false

    /**
     * Returns 2 when no media can be built, including for a null item, and 0 once the trim screen
     * is launched. pendingItem is set first so the result can be matched; 9991 is the request code
     * that onActivityResult checks.
     */
    fun onEditItem(item: ImageItem?): Int {
        val media = item?.let { getMediaObject(it) } ?: return 2
        pendingItem = item
        TrimMediaActivity.startForResult(this, media, false, 9991)
        return 0
    }

    /**
     * The position is used directly as a key into editedMedia.
     */
    override fun isConfirmed(position: Int): Boolean = editedMedia[position] != null

    /**
     * Same replacement steps as onItemSelectChanged, but the item comes from updateMediaItem,
     * which also records or clears the edit, and may be null.
     */
    private fun applyTrimmedMedia(media: MediaObject?) {
        media ?: return
        val item = updateMediaItem(media)
        selectedMedia?.let {
            videoFragment?.removeSelectedMedia(it)
        }
        selectedMedia = media
        selectedItem = item
        videoFragment?.applyMedia(item, media)
        setExtractEnabled(true)
    }

    /**
     * Cancelled or failed results are ignored. A trim result carries a Scene, and only its first
     * media object is applied.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            9991 -> {
                val scene: Scene? = data?.getParcelableExtra("intent_extra_scene")
                scene?.let {
                    applyTrimmedMedia(it.firstMediaObject())
                }
            }
        }
    }

    /**
     * A selected arrow means the list is open, so it is hidden. Otherwise cached folders are
     * shown, or a scan is started that shows the list when done.
     */
    private fun onBucketTitleClick() {
        if (arrowView?.isSelected!!) {
            hideBucketList()
        } else {
            if (buckets.size > 0) {
                showBucketList()
            } else {
                loadBuckets(true)
            }
        }
    }


    /**
     * Serves a fixed, pre-built list of fragments instead of creating them on demand.
     */
    class FragmentListAdapter(fm: FragmentManager, data: List<Fragment>) : FragmentPagerAdapter(fm) {
        val fragments: List<Fragment> = data

        override fun getCount(): Int = fragments.size

        override fun getItem(pos: Int): Fragment {
            return fragments[pos]
        }
    }

    /**
     * Takes a View argument so a layout click attribute can call it. Success requires a non-null
     * TrackInfo whose file exists and whose video duration is nonzero. The audio screen is then
     * opened at most once, and this activity finishes whether or not it was just opened.
     */
    fun onGoExtract(view: View) {
        AgentEvent.report("extract_start")
        MusicExtractor(this)
            .start(selectedItem, selectedMedia, object : MusicExtractor.ExtractCallback {
                override fun onExtracted(path: String?, trackInfo: TrackInfo?) {
                    if (isFinishing || isDestroyed) return
                    if (trackInfo != null && FileUtils2.pathExists(trackInfo.fileName) && VirtualUtils.getVideoDuration(trackInfo.fileName) != 0) {
                        if (!extractStarted) {
                            extractStarted = true
                            ExtractAudioActivity.start(this@SelectExtractMusicMediaActivityFromMain, trackInfo)
                        }
                        finish()
                    } else {
                        // Shows the dialog through runOnUiThread, so it runs on the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread {
                            Dialogs.showWithIconButton(this@SelectExtractMusicMediaActivityFromMain, R.string.index_txt_tips50,
                                R.string.feature_btn_gotit, DismissClickListener()).show()
                        }
                    }
                }
            }, true)
    }

    /**
     * Closes the dialog on its button and does nothing else.
     */
    private class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
            dialogInterface?.dismiss()
        }

    }

    /**
     * Starts the activity with a plain intent; the screen reads no extras.
     */
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, SelectExtractMusicMediaActivityFromMain::class.java))
        }
    }

}
