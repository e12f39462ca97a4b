/*
 * Lets the user pick one local video, optionally trim it, and extract its audio.
 * VideoSelectFragment reports picks through checkSelectState and onItemSelected, which build or
 * reuse a MediaObject via mediaCache; checkSelectState also opens TrimMediaActivity with request
 * code 9991. onActivityResult feeds the trimmed result back through applyTrimmedMedia and enables
 * the extract button. onGoExtract then hands currentItem and currentMedia to MusicExtractor and
 * opens ExtractAudioActivity on success. Separately, tapping the first tab title toggles a bucket
 * (folder) list, which is loaded off the main thread by LoadBucketsTask and applied on the UI
 * thread by BucketsPostRunnable.
 */
package com.pelvovik.media

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.CoreService
import com.cylerix.framework.view.pageview.CustomViewPager
import com.common.app.context.AppContext
import com.common.app.dialog.DialogUtil
import com.common.app.mvp.presenter.BasePresenter
import com.common.app.util.ActivityHelper
import com.common.editor.select.gallery.selected.listener.FragmentScrollCallback
import com.google.android.gms.common.api.GoogleApiClient
import com.syvitia.android.ad.AdUtils
import com.pelvovik.R
import com.pelvovik.api.SdkEntry
import com.pelvovik.media.adapter.BucketListAdapter
import com.pelvovik.media.adapter.MediaListAdapter
import com.pelvovik.media.extract.MusicExtractor
import com.pelvovik.media.gallery.GalleryImageSet
import com.pelvovik.media.gallery.GalleryVideo
import com.pelvovik.media.gallery.ImageManager
import com.pelvovik.media.info.BucketInfo
import com.pelvovik.media.info.ExtractedAudio
import com.pelvovik.media.info.MaterialItem
import com.pelvovik.model.ImageItem
import com.pelvovik.select.SelectionConfig
import com.tools.util.DensityUtils
import com.tools.util.FileHelper
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.alvaza.models.Scene
import java.util.ArrayList
import java.util.HashMap
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * Select a local video to extract its audio.
 */
class SelectExtractMusicMediaActivityFromMain : BaseActivity<BasePresenter>(),
        BaseSelectFragment.SelectionListener,
        SelectionConfig,
        MediaListAdapter.OnItemActionListener,
        FragmentScrollCallback {

    //<editor-fold desc="View">

    private var commonNavigator: CommonNavigator? = null
    /**
     * The adapter is built over `buckets`; a finished load hands it a fresh list through
     * replaceBuckets.
     */
    private var bucketAdapter: BucketListAdapter? = null
    /**
     * Captured from the tab-0 title view in getTitleView, so it stays null until the indicator has
     * built its views; bucket clicks write the bucket name here.
     */
    private var titleView: TextView? = null
    /**
     * Its isSelected flag doubles as the open/closed state of the bucket list; onTitleClick reads
     * it with !!, so it must have been captured first.
     */
    private var arrowView: AppCompatImageView? = null
    /**
     * The only page in the pager, and the target of every item update, removal and bucket reload.
     */
    private var videoFragment: VideoSelectFragment? = null

    //</editor-fold desc="  View">

    //<editor-fold desc="Data">

    private var imageList: GalleryImageSet? = null
    /**
     * currentMedia and currentItem are the pair passed to MusicExtractor; onItemSelected and
     * applyTrimmedMedia replace them together.
     */
    private var currentMedia: MediaObject? = null
    private var currentItem: ImageItem? = null
    /**
     * Remembers the item last sent to the trim screen, so findImageItem can match the returned
     * MediaObject back to it.
     */
    private var selectedItem: ImageItem? = null
    /**
     * onTitleClick reads its size to choose between showing the list and starting a load;
     * loadImages clears it.
     */
    private val buckets = ArrayList<BucketInfo>()

    /**
     * A single title, so the navigator and pager have exactly one tab, at index 0.
     */
    private val tabTitleRes = arrayOf(R.string.index_txt_video)
    private val fragments = ArrayList<Fragment>()
    private var startPage: Int = 0
    /**
     * Keyed by an item's imageItemKey or a path hash code. An entry exists only while the media
     * differs from the original file, and that is what isEdited reports.
     */
    private val mediaCache = HashMap<Int, MediaObject>()

    /**
     * Makes sure ExtractAudioActivity is launched at most once per activity instance, even if the
     * extraction callback fires more than once.
     */
    private var extractStarted: Boolean = false

    /**
     * Set by loadImages and cleared on the UI thread when the task ends, so repeated title taps
     * don't start overlapping loads.
     */
    private var bucketsLoading: Boolean = false

//</editor-fold desc="  Data">
    //<editor-fold desc="override Ext">

    override fun isPathSelected(path: String?): Boolean = false

    /**
     * An item counts as edited only while updateMediaItem keeps a cached MediaObject for its key.
     */
    override fun isEdited(key: Int): Boolean = mediaCache[key] != null

    override fun onSelectionReset() {

    }

    override fun onSelectionFinished() {

    }

    /**
     * The selection config allows a single choice of videos only; images, camera and multi-select
     * are switched off.
     */
    override fun isSingleChoice() = true
    override fun isImageEnabled() = false

    override fun getSelectedIndex(key: Int): Int = 0

    override fun getMaterialList(): List<MaterialItem>?= null


    override fun isHideText(): Boolean {
        val uiConfiguration = SdkEntry.getSdkService().uiConfig
        return uiConfiguration.isHideText
    }

    override fun getNavigationIcon(): Int = R.drawable.svg_close_1
    override fun isShowBack(): Boolean = true
    override fun isShowCamera() = false
    override fun isShowTitle(): Boolean = true
    override fun isImmersive(): Boolean = true
    override fun isMultiSelect(): Boolean = false
    override fun isVideoEnabled(): Boolean = true
    override fun onItemAction(itemId: Int, view: View?) = true
    /**
     * Returns 2 when the item is null or no MediaObject can be made for it. Otherwise it records
     * selectedItem, opens the trim screen with request code 9991 and returns 0.
     */
    override fun checkSelectState(select: ImageItem?): Int {
        val media = select?.let { getOrCreateMediaObject(it) } ?: return 2
        selectedItem = select
        TrimMediaActivity.startForResult(this, media, false, 9991)
        return 0
    }

    override fun getMediaMode(): Int = 1

    override fun getBackgroundColor(): Int = ContextCompat.getColor(this, R.color.color_media_select_background)

    /**
     * Clicks are forwarded unchanged to the video page.
     */
    override fun onItemClick(position: Int, item: ImageItem?) {
        videoFragment?.onMediaItemClick(position, item)
    }

    //</editor-fold desc="override Ext">

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every setup step looks views up with
        // findViewById.
        setContentView(R.layout.activity_select_extractmusic_media_from_main)
        initViews()
    }

    private fun initIndicator() {
        commonNavigator = CommonNavigator(this)
        commonNavigator?.isAdjustMode = true
        // Title views are built lazily by the navigator, so titleView and arrowView are only set
        // once this adapter's getTitleView runs for index 0.
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabTitleRes.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val view: CommonPagerTitleView = CommonPagerTitleView(context)
                // Inflated without a parent; CommonPagerTitleView then takes it as its content.
                val item: View = LayoutInflater.from(context).inflate(R.layout.item_extractmusic_top, null)
                val tv = item.findViewById<TextView>(R.id.title_text)
                val ivArrow = item.findViewById<AppCompatImageView>(R.id.ivTitle)
                if (index == 0) {
                    titleView = tv
                    arrowView = ivArrow
                }
                tv.text = getString(tabTitleRes[index])
                view.setContentView(item)
                // Tapping the already-current first tab toggles the bucket list; any other tap
                // just switches the pager to that tab.
                view.setOnClickListener {
                    val currentItem: Int = findViewById<CustomViewPager>(R.id.vpContent).currentItem
                    if (currentItem == index && index == 0) {
                        onTitleClick()
                    }
                    findViewById<CustomViewPager>(R.id.vpContent).currentItem = index
                }
                return view
            }

            // No indicator drawable is returned, so no underline is drawn under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        // Binding keeps the title strip and the pager in sync while paging.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<CustomViewPager>(R.id.vpContent))
    }

    private fun setExtractEnable( enable: Boolean) {
        // The extract button stays disabled until a video has been selected or trimmed.
        findViewById<LinearLayout>(R.id.tvGoExtract).isEnabled = enable
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    override fun onGoogleApiConnected(googleApiClient: GoogleApiClient) {
    }

    private fun initViews() {
        AgentEvent.report("extract")

        initToolbar(findViewById<Toolbar>(R.id.viewToolbar), true)
        videoFragment = VideoSelectFragment()
        fragments.add(videoFragment!!)
        // Setting the limit to the page count keeps every fragment alive, so videoFragment is
        // never recreated while off screen.
        findViewById<CustomViewPager>(R.id.vpContent).offscreenPageLimit = fragments.size
        // ExtractPagerAdapter serves the fragments list as built here.
        findViewById<CustomViewPager>(R.id.vpContent).adapter = ExtractPagerAdapter(supportFragmentManager, fragments)
        initIndicator()
        findViewById<CustomViewPager>(R.id.vpContent).setScanScroll(false)
        findViewById<CustomViewPager>(R.id.vpContent).currentItem = startPage
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.viewBucketList).layoutManager = layoutManager
        bucketAdapter = BucketListAdapter(R.layout.item_bucketlist, buckets)
        // Adds a 20 dp empty footer view as bottom spacing under the last bucket row.
        var view = View(this)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(20f))
        view.layoutParams = layoutParams
        bucketAdapter?.addFooterView(view)

        findViewById<RecyclerView>(R.id.viewBucketList).adapter = bucketAdapter
        bucketAdapter?.setListener(object : BucketListAdapter.BucketActionListener {
            override fun onBucketLongClick(videoInfo: BucketInfo): Boolean {
                return false
            }

            // Picking a bucket closes the list, shows the bucket name as the tab title and makes
            // the video page reload only that bucket.
            override fun onBucketClick(videoInfo: BucketInfo) {
                animateBucketListHide()
                titleView?.text = videoInfo.getBucketName()
                videoFragment?.reloadBucket(videoInfo.getBucketId())
            }
        })

        setExtractEnable(false)

    }

    /**
     * Starts extraction on whatever currentItem and currentMedia hold; the button is disabled
     * until one of the selection paths has set them.
     */
    fun onGoExtract(view: View) {
        AgentEvent.report("extract_start")
        val extractor = MusicExtractor(this)
        extractor.extract(currentItem, currentMedia, object : MusicExtractor.ExtractCallback {
            override fun onResult(path: String?, item: ExtractedAudio?) {
                // The result may arrive after the user has left, so it is dropped once the
                // activity is finishing or destroyed.
                if (isFinishing || isDestroyed) {
                    return
                }
                // Success needs both a returned ExtractedAudio and an existing file at its path;
                // anything else shows the tip dialog.
                if (item != null && FileHelper.exists(item.getPath())) {
                    if (!extractStarted) {
                        extractStarted = true
                        ExtractAudioActivity.start(this@SelectExtractMusicMediaActivityFromMain, item)
                    }
                    // The activity closes on every success, including a repeated callback where
                    // the next screen was already started.
                    finish()
                } else {
                    // Builds and shows the dialog through runOnUiThread, so it appears on the UI
                    // thread whichever thread delivers the callback.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            DialogUtil.createTipDialog(this@SelectExtractMusicMediaActivityFromMain, R.string.index_txt_tips50, R.string.feature_btn_gotit, DialogDismissListener()).show()
                        }
                    })
                }
            }
        }, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the trim screen's result, request code 9991 with RESULT_OK, is handled;
        // cancellations leave the current selection unchanged.
        if (resultCode == RESULT_OK && requestCode == 9991) {
            val scene: Scene? = data?.getParcelableExtra("intent_extra_scene")
            if (scene != null) {
                // Only the first media of the returned scene is used.
                applyTrimmedMedia(scene.allMedia[0])
            }
        }
    }

    /**
     * A null result is ignored. Otherwise the old currentMedia is removed from the fragment before
     * the trimmed one is shown, so at most one item carries an applied edit.
     */
    private fun applyTrimmedMedia(s: MediaObject?) {
        if (s == null) return
        val img = updateMediaItem(s)

        currentMedia?.let {
            videoFragment?.removeItem(it)
        }
        currentMedia = s
        currentItem = img
        videoFragment?.updateItem(currentItem, s)
        setExtractEnable( true)
    }

    /**
     * For a video, the trim span is multiplied by 1000 and truncated to Long, then compared with
     * the gallery duration. Example: trimStart 0, trimEnd 12.0 and duration 12000 with an
     * unchanged angle gives 12000, which equals the duration, so the cache entry is dropped. With
     * trimEnd 8.5 the span becomes 8500, which differs, so the object is cached. Other media types
     * are compared only on angle.
     */
    private fun updateMediaItem(obj: MediaObject): ImageItem? {
        val item = findImageItem(obj)
        item?.let { it ->
            if (obj.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                val video = it.image as GalleryVideo
                if (((obj.trimEnd - obj.trimStart) * 1000).toLong() == video.duration && obj.showAngle == it.angle) {
                    mediaCache.remove(it.imageItemKey)
                } else {
                    mediaCache[it.imageItemKey] = obj
                }
            } else {
                if (obj.angle != it.angle) {
                    mediaCache[it.imageItemKey] = obj
                } else {
                    mediaCache.remove(it.imageItemKey)
                }
            }
        }

        // Runs even when no matching item was found, so the list refreshes whenever the selected
        // item's key equals the result's path hash.
        notifyFragmentIfSelected(obj)
        return item
    }

    private fun notifyFragmentIfSelected(obj: MediaObject) {
        if (selectedItem?.imageItemKey == obj.mediaPath.hashCode()) {
            videoFragment?.refreshAdapter()
        }
    }

    /**
     * Tries selectedItem three ways: key against the path hash, then path hash against path hash,
     * then any path containing "temp", in which case selectedItem's path is rewritten to the new
     * one. Only when all three fail does it ask the fragment to look up the path.
     */
    private fun findImageItem(obj: MediaObject): ImageItem? {
        if (selectedItem != null && TextUtils.isEmpty(obj.mediaPath) == false && selectedItem?.imageItemKey == obj.mediaPath.hashCode()) {
            return selectedItem
        }
        if (selectedItem != null && TextUtils.isEmpty(obj.mediaPath) == false && TextUtils.isEmpty(selectedItem?.path) == false && selectedItem?.path.hashCode() == obj.mediaPath.hashCode()) {
            return selectedItem
        }
        if (selectedItem != null && obj.mediaPath.contains("temp")) {
            selectedItem?.path = obj.mediaPath
            return selectedItem
        }

        return videoFragment?.findImageItem(obj.mediaPath)
    }

    /**
     * Looks up the cache by the hash of the file's dataPath, then by the hash of item.path. On a
     * miss it builds a new MediaObject and copies its angle and mediaPath into the item. The new
     * object is not cached here; only updateMediaItem adds entries. InvalidArgumentException from
     * the constructor yields null.
     */
    private fun getOrCreateMediaObject(item: ImageItem): MediaObject? {
        try {
            var handler = mediaCache[item.image.dataPath.hashCode()]
            if (handler == null) {
                if (TextUtils.isEmpty(item.path) == false) {
                    handler = mediaCache[item.path.hashCode()]
                }
                if (handler == null) {
                    handler = MediaObject(this, item.image.dataPath)
                    item.angle = handler.angle
                    item.path = handler.mediaPath
                }
            }
            return handler
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * The previous media is removed from the fragment first, so only one item ever carries an
     * update; the fragment is updated only when a MediaObject could be made.
     */
    override fun onItemSelected(item: ImageItem?, hasAdapter: Boolean) {
        val handler: MediaObject? = item?.let { getOrCreateMediaObject(it) }
        val prev = currentMedia
        if (prev != null) {
            videoFragment?.removeItem(prev)
        }
        currentMedia = handler
        currentItem = item
        if (handler != null) {
            videoFragment?.updateItem(item, handler)
        }
        setExtractEnable( true)
    }

    /**
     * Toolbar actions, including the close icon, first give the interstitial a chance, then fall
     * through to default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        showAdIfNeeded()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Skipped when ads are disabled or the user has paid. An ad is shown only when one is loaded
     * and no load is in progress, followed by a fade transition.
     */
    private fun showAdIfNeeded() {
        if (ActivityHelper.isAdEnabled() == false) return
        val service = CoreService.getInstance()
        val isPay = service.getUserModule().isPaidUser(false)
        if (isPay) return
        val show = AdUtils.getInstance().isLoadedAd(AppContext.get()) && !AdUtils.getInstance().isAdLoading(AppContext.get())
        if (show) {
            AdUtils.getInstance().showInterstitialAd(AppContext.get(), "123456")
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }

    /**
     * Calls finish directly instead of super, so the ad check always runs before leaving.
     */
    override fun onBackPressed() {
        showAdIfNeeded()
        finish()
    }

    /**
     * When the list is open, a tap closes it. When it is closed, a tap opens it if buckets are
     * already known, or starts a load if none is running; that load opens the list itself when
     * done.
     */
    private fun onTitleClick() {
        val selected = arrowView?.isSelected!!
        if (selected) {
            animateBucketListHide()
        } else {
            if (buckets.size > 0) {
                animateBucketListShow()
            } else if (!bucketsLoading) {
                loadImages(true)
            }
        }
    }

    /**
     * The all-media query runs on the calling thread; the per-bucket counting runs on the thread
     * pool. Every call passes refresh as true, so a finished load always opens the list.
     */
    private fun loadImages(refresh: Boolean) {
        val params = ImageManager.createImageListDefault(true, true)
        bucketsLoading = true
        imageList = ImageManager.queryImages(this@SelectExtractMusicMediaActivityFromMain.contentResolver, params)
        buckets.clear()
        ThreadPoolUtils.executeEx(LoadBucketsTask(this, params, refresh))
    }

    //加载完buckets 更新UI
    class LoadBucketsTask(private val activity: SelectExtractMusicMediaActivityFromMain?,
                          private val param: ImageManager.ImageListParam?,
                          private val refresh: Boolean) : Runnable {

        /**
         * Builds one entry per bucket that holds at least one existing non-image file, plus a
         * combined entry placed first. The combined entry's count is the sum of the others, and
         * its cover is the first such file found.
         */
        override fun run() {
            try {
                val buckets = java.util.ArrayList<BucketInfo>()
                // Keys are bucket ids and values are the display names later given to
                // setBucketName.
                val bucketMap = activity?.imageList?.bucketIds
                if (bucketMap != null) {
                    val albumRoll = BucketInfo()
                    var total_count = 0
                    for (key in bucketMap.keys) {
                        if (key != null) {
                            // The shared param is reused for each query, with only its bucket id
                            // changed.
                            param?.bucketId = (key)
                            // Each per-bucket query uses its own list, which is closed once
                            // counted.
                            val list = ImageManager.queryImages(activity?.contentResolver, param)
                            if (list == null) {
                                continue
                            }
                            val details = BucketInfo()
                            var video_count = 0;
                            val n = list.count
                            var index = 0
                            while (index < n) {
                                val image = list.getImageAt(index)
                                if (image != null && TextUtils.isEmpty(image.dataPath) == false && image.id > 0) {
                                    // A file is counted when its MIME type lacks "image" and it
                                    // still exists on disk. The first such file in each bucket
                                    // becomes that bucket's cover.
                                    if (image.mimeType.indexOf("image") < 0 && FileUtils.isExist(image.dataPath)) {
                                        if (details.getCoverPath() == null) {
                                            details.setCoverPath(image.dataPath)
                                        }
                                        if (albumRoll.getCoverPath() == null) {
                                            albumRoll.setCoverPath(image.dataPath)
                                        }
                                        video_count++
                                    }

                                }
                                index++
                            }
                            list.close()
                            // Buckets with no counted videos are left out of the list and out of
                            // the total.
                            if (video_count<1) {//大部分情况下只为有图或者现在无图的文件夹
                                continue
                            }
                            total_count += video_count
                            details.setBucketId(key)
                            details.setCount(video_count)
                            details.setBucketName(bucketMap[key])
                            buckets.add(details)
                        }
                    }

                    albumRoll.setCount(total_count)
                    // The combined entry goes to index 0, so it is always the first row.
                    buckets.add(0, albumRoll)
                    activity?.imageList?.close()
                }
                // Posting through a view runs the result on the UI thread; a null activity or view
                // means nothing is applied.
                this.activity?.findViewById<AppCompatImageView>(R.id.ivTitle)?.post(BucketsPostRunnable(this, buckets))
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.imageList?.close()
                // On failure no list is shown; only the loading flag is reset, on the UI thread,
                // so the next title tap can retry.
                activity?.let { a -> a.findViewById<AppCompatImageView>(R.id.ivTitle)?.post { a.bucketsLoading = false } }
            }
        }

        class BucketsPostRunnable(
                private val task: LoadBucketsTask,
                private val buckets: java.util.ArrayList<BucketInfo>) : Runnable {

            /**
             * Always clears the loading flag. Only a refresh load replaces the adapter's data and
             * opens the list.
             */
            override fun run() {
                task.activity?.bucketsLoading = false
                if (task.refresh) {
                    task.activity?.bucketAdapter?.replaceBuckets(buckets)
                    task.activity?.animateBucketListShow()

                }
            }
        }
    }

    /**
     * Flips the arrow state and rotates it to 180 degrees when selected, then makes the list
     * visible before the show animation starts.
     */
    private fun animateBucketListShow() {
        arrowView?.isSelected = !arrowView?.isSelected!!
        arrowView?.animate()!!.rotation(if (arrowView?.isSelected!!) 180f else 0f)
        findViewById<RecyclerView>(R.id.viewBucketList).visibility = View.VISIBLE
        val animator = AnimatorInflater.loadAnimator(this, R.animator.bucketlist_show) as AnimatorSet
        animator.setTarget(findViewById<RecyclerView>(R.id.viewBucketList))
        animator.start()

    }

    /**
     * Flips the arrow back, and sets the list to GONE only when the hide animation ends, so it
     * stays visible while animating out.
     */
    private fun animateBucketListHide() {
        arrowView?.isSelected = !arrowView?.isSelected!!
        arrowView?.animate()!!.rotation(if (arrowView?.isSelected!!) 180f else 0f)
        val animator = AnimatorInflater.loadAnimator(this, R.animator.bucketlist_hide) as AnimatorSet
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<RecyclerView>(R.id.viewBucketList).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        animator.setTarget(findViewById<RecyclerView>(R.id.viewBucketList))
        animator.start()
    }

    companion object {

        /**
         * Opens the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SelectExtractMusicMediaActivityFromMain::class.java))
        }
    }


    //<editor-fold desc="Internal">

    class DialogDismissListener : DialogInterface.OnClickListener {
        /**
         * Used by the extraction-failure tip dialog; it only dismisses the dialog.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Serves a fixed list of fragments, so the page count is the list size at construction.
     */
    class ExtractPagerAdapter(fm: FragmentManager, data: List<Fragment>) : FragmentPagerAdapter(fm) {
        private val fragments: List<Fragment> = data
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }
    }

    //</editor-fold desc="  Internal">
}
