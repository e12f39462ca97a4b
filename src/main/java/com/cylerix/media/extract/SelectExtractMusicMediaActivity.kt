/*
 * Lets the user pick a video from the device and extract its audio track, then hands the resulting
 * file path back to the caller through setResult. A ViewPager hosts the video picker fragment. Its
 * selection and clip callbacks resolve each ImageItem to a MediaObject and store it as the current
 * selectedItem/selectedMedia pair. Trimmed media comes back through onActivityResult and
 * updateMediaSelection, which keeps mediaByKey limited to edited media. A bucket dropdown under
 * the first tab title is filled by a background scan. The extract button either opens the VIP page
 * or runs MusicExtractor, spending one stored free extraction for non-VIP accounts.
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

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.gallery.IImage
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.gallery.Image
import com.cylerix.core.gallery.ImageManager
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.framework.view.pageview.CustomViewPager
import com.cylerix.media.BaseSelectFragment
import com.cylerix.media.TrimMediaActivity
import com.cylerix.media.VideoSelectFragment
import com.cylerix.media.adapter.BucketListAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.ImageItem
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.google.android.gms.common.api.GoogleApiClient
import com.dordavia.edit.music.fragment.ExtractMusicDataFragment

import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.dialog.Dialogs
import app.ui.lifecycle.LifecycleListener
import app.ads.AdManager
import app.media.FileCheckUtils
import app.extract.MusicExtractor
import app.model.info.ImageMediaPair
import app.model.info.ResourceInfo
import app.model.info.TrackInfo
import app.editor.host.Selectable
import app.view.gesture.TouchHandler

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.roundToLong

class SelectExtractMusicMediaActivity : BaseActivity<LifecycleListener>(), BaseSelectFragment.SelectHost, Selectable, MediaListAdapter.SelectListener, TouchHandler {

    /**
     * Shared with BucketScanTask, which closes and replaces it from a worker thread while it walks
     * the buckets.
     */
    private var imageList: IImageList? = null
    /**
     * Set before a scan starts and cleared in the task's finally block, so repeated taps during a
     * scan are ignored rather than queuing parallel scans.
     */
    private var bucketsLoading = false
    private var bucketAdapter: BucketListAdapter? = null
    /**
     * Both views are captured from the index-0 tab title in initNavigator and stay null until the
     * navigator has built its titles.
     */
    private var bucketTitleView: TextView? = null
    private var arrowView: AppCompatImageView? = null
    /**
     * Page shown when the pager is first set up; nothing in this class changes it from 0.
     */
    private var initialPage = 0

    /**
     * One string resource per pager tab; its size is the tab count reported to the navigator.
     */
    var tabTitles = arrayOf<Int>(
        R.string.index_txt_video
    )

    /**
     * Both launchers start the screen for a result; launch casts the context to Activity, so it
     * must be called with an Activity context.
     */
    companion object ExtractLauncher {
        @JvmStatic
        fun launch(
            context: Context,
            requestCode: Int
        ) {
            val intent = Intent(context, SelectExtractMusicMediaActivity::class.java)
            (context as Activity).startActivityForResult(intent, requestCode)
        }

        // The fragment variant routes the result to the fragment's own onActivityResult instead of
        // the activity's.
        fun launchFromFragment(
            fragment: Fragment,
            requestCode: Int
        ) {
            val intent = Intent(
                fragment.context,
                SelectExtractMusicMediaActivity::class.java
            )
            fragment.startActivityForResult(intent, requestCode)
        }
    }
    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_close_1
    }

    /**
     * Used when the music fragment reports a chosen track: its local path, name and AudioMusicInfo
     * are returned with RESULT_OK and the screen closes.
     */
    private val extractCallback: ExtractMusicDataFragment.ICallback =
        object : ExtractMusicDataFragment.ICallback {
            override fun onExtractUse(
                info: WebMusicInfo,
                audioMusicInfo: AudioMusicInfo
            ) {
                // A single-element list keeps the "album_result" extra in the same list shape that
                // onGoExtract returns.
                val list: ArrayList<String?> = ArrayList()
                list.add(info.localPath)

                val intent = Intent()
                intent.putStringArrayListExtra(
                    "album_result",
                    list
                )

                intent.putExtra(
                    "extract_name_result",
                    info.musicName
                )
                intent.putExtra(
                    "musicinfo.....",
                    audioMusicInfo
                )
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    /**
     * Only videoFragment is added to the pager; musicFragment is created and configured but is not
     * placed in fragments.
     */
    private var videoFragment: VideoSelectFragment? = null
    private var musicFragment: ExtractMusicDataFragment? = null

    /**
     * Backing list for ExtractPagerAdapter; its size also sets the pager's offscreen page limit.
     */
    private var fragments: ArrayList<Fragment> = arrayListOf()
    private var navigator: CommonNavigator? = null

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_media_select_background)
    }

    /**
     * Item most recently sent to the trim screen by openTrim; findImageItem matches the returned
     * MediaObject against it.
     */
    private var pendingItem: ImageItem? = null
    /**
     * selectedItem and selectedMedia are the current choice passed to MusicExtractor; each new
     * selection replaces both, and a null selectedMedia keeps the extract button disabled unless
     * no free extractions remain.
     */
    private var selectedItem: ImageItem? = null

    private var selectedMedia:MediaObject ?= null

    /**
     * Keyed by a path hashCode (imageItemKey); holds only media whose trim or rotation differs
     * from the untouched item, and isConfirmed reads it.
     */
    private var mediaByKey = HashMap<Int, MediaObject>()

    /**
     * Looks up a stored edit first by the image's dataPath hash, then by the item's path hash, and
     * only builds a fresh MediaObject when both miss. Any exception is printed and whatever was
     * found so far, possibly null, is returned.
     */
    private fun getOrCreateMediaObject(item: ImageItem): MediaObject? {
        var mediaObject: MediaObject? = null
        try {
            mediaObject =
                mediaByKey.get(item.image.dataPath.hashCode())
            if (mediaObject == null) {
                if (!TextUtils.isEmpty(item.path)) {
                    mediaObject = mediaByKey.get(item.path.hashCode())
                }
                if (mediaObject == null) {
                    val pathId = item.image.dataPath
                    // Anything that is not an Image is treated as video.
                    val type = when(item.image) {
                        is Image -> MediaType.MEDIA_IMAGE_TYPE
                        else -> MediaType.MEDIA_VIDEO_TYPE
                    }
                    mediaObject = MediaObject(pathId, type)
                    // Copying the new object's rotation and path back into the item gives
                    // updateMediaSelection the baseline it compares edits against.
                    item.angle = mediaObject.rotation
                    item.path = mediaObject.mediaPath
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mediaObject
    }

    /**
     * Stores or drops the returned media in mediaByKey depending on whether it differs from the
     * untouched item, then refreshes the list if it was the pending item; returns the matched item
     * or null.
     */
    private fun updateMediaSelection(mediaObject: MediaObject): ImageItem? {
        val imageItem = findImageItem(mediaObject)
        imageItem?.let {
            if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                // Trim bounds are multiplied by 1000 before the comparison, so a trim of 0 to 12.5
                // matches a video.duration of 12500.
                val video = it.image as IVideo
                // An untouched video keeps its full length and angle, so it needs no stored edit
                if (((mediaObject.trimEnd - mediaObject.trimStart) * 1000).roundToLong() == video.duration && mediaObject.showAngle == imageItem.angle) {
                    mediaByKey.remove(it.imageItemKey)
                } else {
                    mediaByKey.set(it.imageItemKey, mediaObject)
                }
            } else {
                // An image counts as edited only when its rotation differs from the angle recorded
                // on the item.
                if (mediaObject.rotation != it.angle) {
                    mediaByKey.set(it.imageItemKey, mediaObject)
                } else {
                    mediaByKey.remove(it.imageItemKey)
                }
            }
        }
        // Runs even when no item matched, because refreshSelectedItem does its own key check.
        refreshSelectedItem(mediaObject)
        return imageItem
    }

    /**
     * Tries three matches against pendingItem in turn: its key equals the media path hash, its own
     * path hash equals it, or the media path contains "temp". If none match, the fragment is asked
     * to find the item by path.
     */
    private fun findImageItem(mediaObject: MediaObject): ImageItem? {
        if (pendingItem != null && !TextUtils.isEmpty(mediaObject.mediaPath) &&
            pendingItem!!.imageItemKey == mediaObject.mediaPath.hashCode()
        ) {
            return pendingItem
        }

        if (pendingItem != null && !TextUtils.isEmpty(mediaObject.mediaPath) && !TextUtils.isEmpty(
                pendingItem!!.path
            ) &&
            pendingItem?.path.hashCode() == mediaObject.mediaPath.hashCode()
        ) {
            return pendingItem
        }

        // A path containing "temp" is accepted as the pending item's new path, and the item is
        // updated in place so later lookups by path find it.
        if (pendingItem != null && mediaObject.mediaPath?.contains("temp") == true) {
            pendingItem?.path = mediaObject.mediaPath
            return pendingItem
        }

        return videoFragment?.getSelectItem(mediaObject.mediaPath)
    }

    /**
     * Flips the arrow's selected flag and rotates it (180 degrees while selected), then plays the
     * hide animation. The list is set GONE only when the animation ends, so it stays visible while
     * it slides out.
     */
    private fun collapseBucketList() {
        arrowView?.let {
            it.isSelected = !it.isSelected
        }
        arrowView?.animate()!!.rotation(if(arrowView?.isSelected!!) 180f else 0f)

        val animator = AnimatorInflater.loadAnimator(this, R.animator.bucketlist_hide) as AnimatorSet
        animator.addListener(object :Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                findViewById<RecyclerView>(R.id.viewBucketList).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

        })
        animator.setTarget(findViewById(R.id.viewBucketList))
        animator.start()
    }

    /**
     * Adapter data for the bucket dropdown; handleArrowClick uses its size to choose between
     * expanding and rescanning, and each load clears it first.
     */
    private val bucketList = arrayListOf<ResourceInfo>()


    /**
     * Queries the default media list on the calling thread, then hands the per-bucket counting to
     * a heavy background task.
     */
    private fun loadMediaBuckets(autoExpand: Boolean) {
        if (bucketsLoading) return
        bucketsLoading = true
        val param = ImageManager.createImageListDefault(true, true)
        imageList = ImageManager.queryImages(contentResolver, param)

        bucketList.clear()

        ThreadPoolUtils.executeHeavy(BucketScanTask(this, param, autoExpand))
    }

    /**
     * Builds one ResourceInfo per non-empty bucket: name is the bucket id, path is the map value
     * shown as the title, status is the item count and url is the first qualifying file. An "all"
     * entry totalling every bucket is put first.
     */
    class BucketScanTask(
        private val activity: SelectExtractMusicMediaActivity,
        private val param: ImageManager.ImageListParam,
        private val autoExpand: Boolean
    ) : Runnable {
        override fun run() {
            try {
                val datas = ArrayList<ResourceInfo>()
                val buckets = activity.imageList?.getBuckets()
                if(buckets != null) {
                    val all = ResourceInfo()   //全部媒体文件的ResourceInfo
                    var total = 0
                    // Entries with a null key are skipped because the id is needed to requery that
                    // bucket.
                    for((bucketId, _) in buckets) {
                        if(bucketId == null) continue
                        param.bucketId = bucketId
                        // The previous cursor-backed list is closed before each requery; the last
                        // one is closed after the loop.
                        activity.imageList?.close()
                        activity.imageList = ImageManager.queryImages(activity.contentResolver, param)

                        if(activity.imageList == null)
                            continue

                        val ri = ResourceInfo()

                        var len: Int = activity.imageList!!.getCount()
                        var count = 0
                        for (i in 0 until len) {
                            val mInfo: IImage? = activity.imageList!!.getImage(i)
                            // Entries without a path or with a non-positive id are not counted.
                            if (mInfo == null || TextUtils.isEmpty(mInfo.getDataPath()) || mInfo.getId() <= 0) continue
                            val type = mInfo.getMimeType()
                            // Any MIME type containing "image" is skipped, so only non-image media
                            // is counted.
                            if (type.indexOf("image") >= 0) {
                                continue
                            }
                            val realPath = mInfo.getDataPath()
                            if (!FileCheckUtils.isValidPath(realPath)) {
                                continue
                            }
                            // The first qualifying file in each bucket, and the first one overall
                            // for the "all" entry, becomes the url.
                            if (ri.url == null) {
                                ri.url = mInfo.getDataPath()
                            }
                            if (all.url == null) {
                                all.url = mInfo.getDataPath()
                            }
                            ++count
                        }
                        // Empty buckets are left out and add nothing to the total: buckets with 3
                        // and 0 videos give one entry with status 3 and an "all" status of 3.
                        if(count < 1) continue
                        total += count
                        ri.name = bucketId
                        ri.status = count
                        ri.path = buckets[bucketId]
                        datas.add(ri)
                    }
                    all.status = total
                    //再把全部媒体文件的ResourceInfo插入到0的位置
                    datas.add(0, all)
                    activity.imageList?.close()
                }

                //查询完成之后刷新Bucket Adapter的ui界面
                activity.findViewById<AppCompatImageView>(R.id.ivTitle).post(BucketScanResultRunnable(datas))
            } catch (e: Exception) {
            } finally {
                // Cleared in finally so a failed scan still lets a later tap start a new one.
                activity.bucketsLoading = false
            }
        }

        /**
         * Only acts when autoExpand is true: it replaces the adapter data and opens the dropdown.
         * loadMediaBuckets is only called with true in this class.
         */
        inner class BucketScanResultRunnable(private val list: java.util.ArrayList<ResourceInfo>) :
            Runnable {
            override fun run() {
                if (autoExpand) {
                    activity.bucketAdapter?.replaceBuckets(list)
                    activity.expandBucketList()
                }
            }
        }
    }

    /**
     * Builds one custom title per tab in adjust mode; the index-0 title's text and arrow views are
     * kept for the bucket dropdown.
     */
    private fun initNavigator() {
        navigator = CommonNavigator(this)

        navigator?.isAdjustMode = true
        navigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                val customLayout = LayoutInflater.from(context)
                    .inflate(R.layout.item_extractmusic_top, null)
                var titleText = customLayout.findViewById<View>(R.id.title_text) as TextView
                var ivIcon = customLayout.findViewById<View>(R.id.ivTitle) as AppCompatImageView
                if (index == 0) {
                    bucketTitleView = titleText
                    arrowView = ivIcon
                }

                titleText.text = getString(tabTitles[index])

                commonPagerTitleView.setContentView(customLayout)
                commonPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Tapping the first tab while it is already current toggles the bucket
                        // dropdown; any tap then selects that page.
                        if (findViewById<CustomViewPager>(R.id.vpContent).currentItem == index && index == 0) {
                            handleArrowClick()
                        }

                        findViewById<CustomViewPager>(R.id.vpContent).currentItem = index
                    }
                })
                return commonPagerTitleView
            }

            // Returning null draws no indicator under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).setNavigator(navigator)
        // Binding keeps the indicator's selected title in step with the pager's page changes.
        ViewPagerHelper.bind(findViewById(R.id.magicIndicator), findViewById(R.id.vpContent))
    }

    /**
     * The fragments must be in the list before the adapter is set, and the navigator is built
     * after that so its titles attach to a populated pager.
     */
    private fun initViews() {
        AgentEvent.report("extract")
        setupToolbar(
            findViewById<Toolbar>(R.id.viewToolbar),
            true
        )

        videoFragment = VideoSelectFragment()
        musicFragment = ExtractMusicDataFragment()
        musicFragment!!.setICallback(extractCallback)

        // The source type is copied from MusicActivity's launcher before the fragment is used.
        musicFragment!!.setSourceType(MusicActivity.launcher.getSourceType())

        fragments.add(videoFragment!!)

        // Setting the limit to the page count keeps every page's fragment alive when switching
        // tabs.
        findViewById<CustomViewPager>(R.id.vpContent).offscreenPageLimit = fragments.size
        findViewById<CustomViewPager>(R.id.vpContent).adapter =
            ExtractPagerAdapter(supportFragmentManager, fragments)

        initNavigator()
        findViewById<CustomViewPager>(R.id.vpContent).setScanScroll(false)
        findViewById<CustomViewPager>(R.id.vpContent).currentItem = initialPage

        findViewById<RecyclerView>(R.id.viewBucketList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        bucketAdapter = BucketListAdapter(R.layout.item_bucketlist, bucketList)
        // A 20dp footer view adds space below the last bucket row.
        val view = View(this)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtil.dpToPx(20f)
        )
        bucketAdapter?.addFooterView(view)
        findViewById<RecyclerView>(R.id.viewBucketList).adapter = bucketAdapter
        // Choosing a bucket closes the dropdown, shows the bucket's path as the tab title and
        // opens that bucket id in the video fragment.
        bucketAdapter?.setListener(object : BucketListAdapter.OnBucketClickListener {
            override fun onBucketClick(videoInfo: ResourceInfo) {
                collapseBucketList()
                bucketTitleView?.apply {
                    setText(videoInfo.path)
                }
                videoFragment?.openFolder(videoInfo.name)
            }

            override fun onBucketLongClick(videoInfo: ResourceInfo): Boolean {
                return false
            }
        })

        // Called with false so the button starts disabled until media is chosen, except when no
        // free extractions remain.
        updateExtractButton(false)
    }

    /**
     * The argument is applied first and then overridden. VIP: disabled without a selection, both
     * labels hidden. Non-VIP with no free count: always enabled, VIP label shown, so a tap opens
     * the VIP page. Non-VIP with a count: disabled without a selection and the memo shows the
     * count. For example, a count of 1 and no selection gives a disabled button with the memo
     * ending ":1".
     */
    private fun updateExtractButton(enabled:Boolean) {
        findViewById<LinearLayout>(R.id.tvGoExtract).setEnabled(enabled)
        val module = CoreService.getInstance().getAccountModule()
        if(module.hasVipPrivilege()) {
            if(selectedMedia == null)
                findViewById<LinearLayout>(R.id.tvGoExtract).setEnabled(false)
            findViewById<TextView>(R.id.tvGoExtractVip).visibility = View.GONE
            findViewById<TextView>(R.id.tvExtractMemo).visibility = View.GONE
        } else {
            // A missing key reads as 1, so a new install starts with one free extraction.
            val freeCount = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
            if(freeCount <= 0) {
                findViewById<LinearLayout>(R.id.tvGoExtract).setEnabled(true)
                findViewById<TextView>(R.id.tvGoExtractVip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtractMemo).visibility = View.GONE
            } else {
                if(selectedMedia == null)
                    findViewById<LinearLayout>(R.id.tvGoExtract).setEnabled(false)
                findViewById<TextView>(R.id.tvGoExtractVip).visibility = View.GONE
                findViewById<TextView>(R.id.tvExtractMemo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtractMemo).text = getString(R.string.index_txt_free) + ":" + freeCount
            }
        }
    }

    /**
     * Refreshes the fragment only when the media belongs to the pending item; a null media path is
     * compared as hash 0.
     */
    private fun refreshSelectedItem(mediaObject: MediaObject) {
        if(pendingItem != null && pendingItem!!.imageItemKey == (mediaObject.mediaPath?.hashCode() ?: 0)) {
            videoFragment?.refreshData()
        }
    }

    /**
     * The list is made visible before the show animation so the animation has a visible target.
     */
    private fun expandBucketList() {
        arrowView?.let {
            it.isSelected = !it.isSelected
        }
        arrowView?.animate()!!.rotation(if(arrowView?.isSelected!!) 180f else 0f)

        findViewById<RecyclerView>(R.id.viewBucketList).visibility = View.VISIBLE
        val animator = AnimatorInflater.loadAnimator(this, R.animator.bucketlist_show) as AnimatorSet
        animator.setTarget(findViewById(R.id.viewBucketList))
        animator.start()
    }

    /**
     * A selected arrow means the dropdown is open. When closed, the dropdown opens straight away
     * if buckets are loaded; otherwise a scan is started, which opens it when done.
     */
    private fun handleArrowClick() {
        if(arrowView?.isSelected!!) {
            collapseBucketList()
        } else {
            if(bucketList.size > 0) {
                expandBucketList()
            } else{
                loadMediaBuckets(true)
            }
        }
    }

    /**
     * Serves the given fragments by position; the list is not copied, so it reflects the
     * activity's list.
     */
    class ExtractPagerAdapter(
        fm: FragmentManager,
        val fragments: List<Fragment>
    ) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Views are set up before registering, so a VIP event cannot arrive before the extract button
     * exists; onDestroy unregisters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_extractmusic_media)
        initViews()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A VIP change recomputes the button; the true argument is still overridden to disabled when
     * nothing is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        if (event.getAction() === ActionEnum.VIP) {
           updateExtractButton(true)
        }
    }

    /**
     * A visible VIP label means no free extractions remain, so the tap opens the VIP page instead
     * of extracting.
     */
    final fun onGoExtract(view: View) {
        var tvGoExtractVip: TextView = findViewById(R.id.tvGoExtractVip)
        if(tvGoExtractVip.visibility == View.VISIBLE) {
            AgentEvent.report("extract_subscription")
            AgentEvent.report("subscription")
            AgentEvent.report("extract_start_vip")
            AdManager.openVipPage(this, 0x16)
        } else {
            AgentEvent.report("extract_start")
            val module = CoreService.getInstance().getAccountModule()
            // Non-VIP accounts spend one free extraction before the extractor starts, clamped at
            // 0: a stored 1 becomes 0 and is committed.
            if(!module.hasVipPrivilege()) {
                var freeCount = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
                freeCount--
                if(freeCount <= 0) {
                    freeCount = 0
                }
                ConfigMng.getInstance().putInt2("key_free_extract_count", freeCount)
                ConfigMng.getInstance().commit()
            }

            // The extractor receives the current selection pair, so it runs even if the pair was
            // changed by a later tap.
            MusicExtractor(this).start(selectedItem, selectedMedia, object: MusicExtractor.ExtractCallback{
                override fun onExtracted(audioPath: String?, recordInfo: TrackInfo?) {
                    // The callback can arrive after the screen has closed; nothing is done then.
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    // A missing path, a file that does not exist or a zero duration counts as
                    // failure. The dialog is posted with runOnUiThread so it is built on the main
                    // thread whichever thread calls back.
                    if (audioPath == null || !FileUtils2.pathExists(audioPath) || VirtualUtils.getVideoDuration(
                            audioPath
                        ) == 0
                    ) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                Dialogs.showWithIconButton(
                                    this@SelectExtractMusicMediaActivity,
                                    R.string.index_txt_tips50,
                                    R.string.feature_btn_gotit,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(
                                            dialog: DialogInterface?,
                                            which: Int
                                        ) {
                                            dialog?.dismiss()
                                            // Here intent is the activity's launching intent,
                                            // handed back with RESULT_CANCELED.
                                            setResult(Activity.RESULT_CANCELED, intent)
                                            finish()
                                        }
                                    }
                                )
                                    .show()
                            }
                        })
                        return
                    }

                    // Success uses the same "album_result" list shape as the music fragment's
                    // callback.
                    val list: ArrayList<String?> = ArrayList()
                    list.add(audioPath)

                    val intent = Intent()
                    intent.putStringArrayListExtra(
                        "album_result",
                        list
                    )
                    setResult(RESULT_OK, intent)
                    finish()

                }

            },false)



        }

    }

    /**
     * Most of the host overrides below return fixed values; only item clicks, selection changes,
     * clip clicks and isConfirmed use this activity's state.
     */
    override fun isMultiSelectEnabled(): Boolean {
        return true
    }

    override fun setGoogleApiClient(googleApiClient: GoogleApiClient) {
    }

    override fun isShowCamera(): Boolean {
        return false
    }

    override fun isSelected(): Boolean {
        return false
    }

    override fun canPreview(): Boolean {
        return true
    }

    /**
     * Item clicks are handed straight back to the video fragment.
     */
    override fun onItemClick(
        index: Int,
        item: ImageItem?
    ) {
        videoFragment?.onMediaItemClick(index, item)
    }

    override fun onItemTouch(
        index: Int,
        view: View?
    ): Boolean {
        return true
    }

    /**
     * The fragment's previous selection is removed before the new one replaces it. A null item
     * clears both fields, after which the button is recomputed.
     */
    override fun onItemSelectChanged(
        item: ImageItem?,
        selectMode: Boolean
    ) {
        val media: MediaObject? =
            item?.let { getOrCreateMediaObject(it) }
        if (this.selectedMedia != null) {
            videoFragment?.removeSelectedMedia(this.selectedMedia)
        }
        this.selectedMedia = media
        this.selectedItem = item
        if (media != null) {
            videoFragment?.applyMedia(item, media)
        }
        updateExtractButton(true)
    }

    override fun onFragmentReady() {
    }

    override fun onSelectionCleared() {
    }

    override fun getMinDuration(): Long {
        return 0
    }

    override fun isPathSelected(path: String?): Boolean {
        return false
    }

    /**
     * A clip tap sends the item to the trim screen.
     */
    override fun onClipClick(position: Int, imageItem: ImageItem) {
        openTrim(imageItem)
    }

    override fun isItemClickSelect(): Boolean = true

    override fun isMaterialInputMode(): Boolean = false

    override fun isCheckMarkEnabled(): Boolean = false

    // Returns 0 when the trim screen was opened, 2 when the item could not be used
    fun openTrim(image: ImageItem?): Int {
        // pendingItem is set before launching so the trim result can be matched back to this item;
        // request code 9991 is the one onActivityResult checks.
        image?.also {
            val mediaObject = getOrCreateMediaObject(image)
            if(mediaObject != null) {
                pendingItem = image
                TrimMediaActivity.startForResult(this, mediaObject, false, 9991)
                return 0
            }
        }
        return 2
    }

    override fun isTouchEnabled(): Boolean {
        return true
    }

    override fun getSelectionList(): MutableList<ImageMediaPair>? {
        return null
    }

    /**
     * True only for paths whose media has a stored edit in mediaByKey.
     */
    override fun isConfirmed(pathHash: Int): Boolean {
        return mediaByKey.get(pathHash) != null
    }

    override fun isClipSupported(): Boolean {
        return true
    }

    override fun getSelectIndex(position: Int): Int {
        return 0
    }

    override fun isSelectVisible(): Boolean {
        return false
    }

    override fun getEntryType(): Int {
        return -1
    }

    override fun isClipEnabled(): Boolean {
        return true
    }

    /**
     * Only a successful trim result (9991) is used, and only the Scene's first media object is
     * taken from it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 9991) {
                val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")
                if (scene != null) {
                    val mediaObject = scene.firstMediaObject()
                    onMediaPicked(mediaObject)
                }
            }
        }
    }

    /**
     * Performs the same replacement as onItemSelectChanged, but the item comes from
     * updateMediaSelection and may be null.
     */
    private fun onMediaPicked(media:MediaObject?) {
        media?: return
        val imageItem = updateMediaSelection(media)
        if (selectedMedia != null) {
            videoFragment?.removeSelectedMedia(selectedMedia)
        }
        selectedMedia = media
        selectedItem = imageItem
        videoFragment?.applyMedia(imageItem, media)
        updateExtractButton(true)
    }

    /**
     * On page 1, while the music fragment reports an edit in progress, back resets that edit
     * instead of leaving. Otherwise the screen closes with RESULT_OK and its launching intent.
     */
    override fun onBackPressed() {
        if(findViewById<CustomViewPager>(R.id.vpContent).currentItem == 1) {
            if(musicFragment?.getIsDeling()!!) {
                musicFragment?.setRestEditing()
                return
            }
        }

        setResult(RESULT_OK, intent)
        finish()
    }
}
