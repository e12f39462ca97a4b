/*
 * Runs a screen where the user picks one video and extracts its audio, then returns the extracted
 * file path to the caller as an activity result. A tap on a video goes through checkSelectState,
 * which opens the trim screen with request code 9991. Its result goes through onActivityResult,
 * onMediaPicked and updateEditedMedia, and sets currentItem and currentMedia. onGoExtract passes
 * that pair to MusicExtractor, or opens the VIP page when the free extraction count has run out.
 * The first tab's title doubles as a folder picker: ScanBucketsTask builds the folder list on a
 * pool thread and ApplyBucketsTask shows it on the main thread.
 */
package com.pelvovik.media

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
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.account.AccountModule
import com.cylerix.core.utils.ConfigMng
import com.google.android.gms.common.api.GoogleApiClient
import com.pelvovik.R
import com.pelvovik.api.SdkEntry
import com.pelvovik.media.adapter.BucketListAdapter
import com.pelvovik.media.adapter.MediaListAdapter
import com.pelvovik.media.gallery.ImageManager
import com.pelvovik.model.AudioMusicInfo
import com.pelvovik.model.ImageItem
import com.pelvovik.model.WebMusicInfo
import com.pelvovik.music.MusicActivity
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.lib.utils.ThreadPoolUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.alvaza.models.Scene
import com.dordavia.edit.music.fragment.ExtractMusicDataFragment

import com.common.base.dialog.DialogUtil
import com.common.base.mvp.presenter.BasePresenter
import com.common.base.router.ActivityHelper
import com.common.edit.ui.view.scroll.listener.FragmentScrollCallback
import com.library.utils.DensityUtils
import com.library.utils.FileHelper
import com.pelvovik.media.bean.ExtractResult
import com.pelvovik.media.bean.MaterialItem
import com.pelvovik.media.bean.VideoBucket
import com.pelvovik.media.extract.MusicExtractor
import com.pelvovik.media.gallery.GalleryImageSet
import com.pelvovik.media.gallery.IVideo
import com.pelvovik.selection.SelectionConfig

import kotlinx.android.synthetic.main.activity_select_extractmusic_media.*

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

/**
 * 提取音乐时选择视频的页面
 */
class SelectExtractMusicMediaActivity : BaseActivity<BasePresenter>(),
    BaseSelectFragment.SelectionListener, SelectionConfig,
    MediaListAdapter.OnItemActionListener,  FragmentScrollCallback {

    companion object {

        /**
         * 开始Activity来选择媒体
         *
         * @param context     请求活动的环境
         * @param requestCode 请求代码
         */
        @JvmStatic
        fun launch(context: Context, requestCode: Int) {
            // The context must be an Activity, because it is cast to one so that the result comes
            // back through startActivityForResult; any other Context throws ClassCastException.
            val intent = Intent(context, SelectExtractMusicMediaActivity::class.java)
            (context as Activity).startActivityForResult(intent, requestCode)
        }

        /**
         * Same as launch, but the result is delivered to the given fragment's onActivityResult
         * rather than an activity's.
         */
        fun startForFragment(context: Fragment, requestCode: Int) {
            val intent = Intent(context.context, SelectExtractMusicMediaActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * These SelectionConfig answers are fixed constants, except getBackgroundColor and isHideText:
     * video only, single selection, no camera, no images, and duration checking on.
     */
    override fun isShowTitle(): Boolean {
        return true
    }

    override fun getMaterialItems(): MutableList<MaterialItem>? {
        return null
    }

    override fun isEditable(): Boolean {
        return true
    }

    override fun isVideoOnly(): Boolean {
        return true
    }

    override fun isShowImage(): Boolean {
        return false
    }

    override fun getSelectIndex(position: Int): Int {
        return  0
    }

    override fun getMaxSelectCount(): Int {
        return -1
    }

    override fun getBackgroundColor(): Int {
        return ContextCompat.getColor(this, R.color.color_media_select_background)
    }

    override fun getCloseIcon(): Int {
        return R.drawable.svg_close_1
    }

    override fun isHideText(): Boolean {
        // The SDK UI config is read on every call, so a change to isHideText there takes effect
        // the next time the selection UI asks.
        val sdkService = SdkEntry.getSdkService()
        val uiConfig = sdkService.uiConfig
        return uiConfig.isHideText
    }

    override fun isShowVideo(): Boolean {
        return true
    }

    override fun isEdited(path: Int): Boolean {
        // editedMedia is keyed by path hash codes, so the argument here is such a hash and not a
        // list position.
        if (editedMedia[path] != null) return true
        return false
    }

    /**
     * Adapter for the folder dropdown; its footer and click listener are set in initViews.
     */
    private var bucketAdapter: BucketListAdapter? = null

    /**
     * Pages of the view pager, in tab order; only videoFragment is added.
     */
    private val fragments = mutableListOf<Fragment>()

    /**
     * Title and arrow views of tab 0, captured in getTitleView; the title shows the chosen folder
     * name and the arrow's selected state tracks whether the folder list is open.
     */
    private var titleView: TextView? = null

    private var arrowView: AppCompatImageView? = null

    /**
     * Page shown first in initViews.
     */
    private var initialTab: Int = 0

    private var videoFragment: VideoSelectFragment? = null


    private var musicFragment : ExtractMusicDataFragment? = null

    private var navigator: CommonNavigator? = null

    /**
     * Trimmed or rotated media, keyed by a path's hashCode (imageItemKey on the item side); an
     * entry is removed again when the trim covers the whole video and the angle is unchanged.
     */
    private var editedMedia: HashMap<Int, MediaObject> = HashMap()
    private val buckets = mutableListOf<VideoBucket>()
    /**
     * Item whose trim screen was last opened; findImageItem matches returned media against it
     * first.
     */
    private var selectedItem: ImageItem? = null
    /**
     * The pair that onGoExtract hands to the extractor; both are replaced together on each pick.
     */
    private var currentItem: ImageItem? = null
    private var currentMedia: MediaObject? = null

    /**
     * Open gallery query shared between loadBuckets and ScanBucketsTask; the task closes and
     * replaces it once per folder.
     */
    private var imageQuery: GalleryImageSet? = null

    /**
     * Guard against overlapping scans; set in loadBuckets and cleared only in ApplyBucketsTask on
     * the main thread.
     */
    private var bucketsLoading = false

    private var tabTitles = arrayOf(R.string.index_txt_video)

    override fun isShowCamera(): Boolean {
        return false
    }

    override fun onSelectionChanged() {

    }

    override fun onSelectLimitReached() {

    }

    override fun onGoogleApiClientReady(googleApiClient: GoogleApiClient) {

    }

    /**
     * When the item converts to a MediaObject, it becomes selectedItem and the trim screen opens,
     * and 0 is returned. A null item or a failed conversion returns 2.
     */
    override fun checkSelectState(item: ImageItem?): Int {
        item?.let {
            val mediaObject = toMediaObject(it)
            if (mediaObject != null) {
                selectedItem = it
                TrimMediaActivity.launchForResult(this, mediaObject, false, 9991)
                return 0
            }
        }
        return 2
    }

    override fun onItemLongClick(position: Int, mediaObject: View?): Boolean {
        return true
    }

    override fun onItemPicked(item: ImageItem?, singlePick: Boolean) {
        // A null item gives a null mediaObject, so currentMedia is cleared.
        val mediaObject = item?.let {
            toMediaObject(it)
        }

        // The previous pick is removed from the fragment before the new one is shown, so at most
        // one item is marked at a time.
        currentMedia?.let {
            videoFragment?.removeItem(it)
        }
        currentMedia = mediaObject
        currentItem = item

        mediaObject?.let {
            videoFragment?.updateItem(item, it)
        }
        // With a null pick, updateGoButton still disables the button for VIP users, because
        // currentMedia is null.
        updateGoButton(true)

    }

    override fun onItemClick(position: Int, item: ImageItem?) {
        videoFragment?.onItemSelected(position, item)

    }

    /**
     * Used when the music data fragment supplies a ready track: it returns the track's local path
     * under the same "album_result" key that onGoExtract uses, plus its name and audio info, then
     * finishes.
     */
    private val callback: ExtractMusicDataFragment.ICallback =
        object : ExtractMusicDataFragment.ICallback {

            override fun onExtractUse(info: WebMusicInfo, audioMusicInfo: AudioMusicInfo) {
                val strings: ArrayList<String> = ArrayList()
                strings.add(info.getLocalPath())
                val data = Intent()
                data.putStringArrayListExtra("album_result", strings)
                data.putExtra("extract_name_result", info.getMusicName())
                data.putExtra(MusicActivity.getAudioMusicInfoKey(), audioMusicInfo)
                setResult(Activity.RESULT_OK, data)
                finish()
            }

        }

    /**
     * Looks up an edited version first by the data path's hash, then by item.path's hash when that
     * is set. Only when both miss does it build a fresh MediaObject, and it copies that object's
     * angle and media path back onto the item. If InvalidArgumentException is thrown, the result
     * is null, which callers treat as an unselectable item.
     */
    private fun toMediaObject(item: ImageItem): MediaObject? {
        var mediaObject: MediaObject? = null

        try {
            mediaObject = editedMedia[item.image.dataPath.hashCode()]
            if (mediaObject == null) {
                if (!TextUtils.isEmpty(item.path)) mediaObject = editedMedia[item.path.hashCode()]
                if (mediaObject == null) {
                    mediaObject = MediaObject(this, item.image.dataPath)
                    item.angle = mediaObject.angle
                    item.path = mediaObject.mediaPath
                }
            }
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }

        return mediaObject
    }

    /**
     * Records or forgets an edit for the matching item. A video stays in editedMedia only if its
     * trim length or shown angle differs from the original. For example, trimStart 1.5 and trimEnd
     * 4.0 give (4.0 - 1.5) * 1000 = 2500, which counts as unedited only when video.duration is
     * also 2500 and the angle matches. Other media are kept only when their angle changed.
     */
    private fun updateEditedMedia(mediaObject: MediaObject): ImageItem? {
        var item: ImageItem? = findImageItem(mediaObject)

        item?.let {
            if (mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                val video = it.image as IVideo
                if (((mediaObject.trimEnd - mediaObject.trimStart) * 1000).roundToLong() == video.duration
                    && mediaObject.showAngle == it.angle
                ) {
                    editedMedia.remove(it.imageItemKey)
                } else {
                    editedMedia[it.imageItemKey] = mediaObject
                }
            } else {
                if (mediaObject.angle != it.angle) {
                    editedMedia[it.imageItemKey] = mediaObject
                } else {
                    editedMedia.remove(it.imageItemKey)
                }
            }

        }
        // Runs even when no item was found; refreshSelection then does nothing unless
        // selectedItem's key matches.
        refreshSelection(mediaObject)
        return item
    }

    /**
     * Tries, in order: selectedItem's key equal to the media path hash; selectedItem's path hash
     * equal to it; and any media path containing "temp", which also rewrites selectedItem.path to
     * that path. Only then does it ask videoFragment to search by path. It returns null when
     * nothing matches or the fragment is absent.
     */
    private fun findImageItem(mediaObject: MediaObject): ImageItem? {
        if (selectedItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)
            && selectedItem!!.imageItemKey == mediaObject.mediaPath.hashCode()
        ) {
            return selectedItem
        }

        if (selectedItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)
            && !TextUtils.isEmpty(selectedItem!!.path)
            && selectedItem!!.path.hashCode() == mediaObject.mediaPath.hashCode()
        ) {
            return selectedItem
        }

        if (selectedItem != null && mediaObject.mediaPath.contains("temp")) {
            selectedItem!!.path = mediaObject.mediaPath
            return selectedItem
        }

        return if (videoFragment != null) videoFragment!!.findImageItem(mediaObject.mediaPath) else null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Canceled results are ignored, so an aborted trim leaves the current pick unchanged.
        if (resultCode != Activity.RESULT_OK) return
        // 9991 is the request code passed to TrimMediaActivity in checkSelectState; only the first
        // media of the returned scene is used.
        if (requestCode == 9991) {
            val scene = data?.getParcelableExtra<Scene>("intent_extra_scene")

            if (scene != null) {
                onMediaPicked(scene.allMedia[0])
            }
        }
    }

    /**
     * Mirrors onItemPicked, but it first records the trimmed media in editedMedia and resolves its
     * item through findImageItem; item may be null here.
     */
    private fun onMediaPicked(mediaObject: MediaObject?) {
        if (mediaObject == null) return

        val item = updateEditedMedia(mediaObject)

        currentMedia?.let {
            videoFragment?.removeItem(it)
        }
        currentMedia = mediaObject
        currentItem = item
        videoFragment?.updateItem(item, mediaObject)
        updateGoButton(true)
    }

    /**
     * Serves the given list by index; the list is held as passed, not copied.
     */
    class FragmentListAdapter(fm: FragmentManager, data: List<Fragment>) :
        FragmentPagerAdapter(fm) {

        val fragments: List<Fragment> = data

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_extractmusic_media)

        initViews()
        // Registered after initViews, so the VIP event handler always finds the button views in
        // place.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // A VIP change re-runs updateGoButton, so a purchase made from the VIP page hides the VIP
        // button and free-count text on return.
        if (event.getAction() === ActionEnum.VIP) updateGoButton(true)
    }

    private fun initViews() {
        // Both fragments are created here, but only videoFragment becomes a page; musicFragment is
        // only configured with the callback and source type.
        AgentEvent.report("extract")
        val toolbar: Toolbar = findViewById(R.id.viewToolbar)
        initToolbar(toolbar, true)

        videoFragment = VideoSelectFragment()
        musicFragment = ExtractMusicDataFragment()
        musicFragment?.setICallback(callback)
        musicFragment?.setSourceType(MusicActivity.getExtractSourceType())
        fragments.add(videoFragment!!)

        // An offscreen limit equal to the page count keeps every page alive while switching tabs.
        vpContent.setOffscreenPageLimit(fragments.size)
        vpContent.setAdapter(FragmentListAdapter(supportFragmentManager, fragments))
        initNavigator()
        vpContent.setScanScroll(false)
        vpContent.setCurrentItem(initialTab)

        viewBucketList.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        bucketAdapter = BucketListAdapter(R.layout.item_bucketlist ,buckets)
        val view = View(this)
        // A 20dp blank footer leaves empty space below the last folder row.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(20f))
        bucketAdapter?.addFooterView(view)
        viewBucketList.setAdapter(bucketAdapter)

        bucketAdapter?.setListener(object : BucketListAdapter.BucketActionListener {
            // Picking a folder closes the list, shows the folder name in the tab-0 title and
            // reloads the video grid for that bucket id.
            override fun onBucketClick(videoInfo: VideoBucket) {
                hideBucketList()
                titleView?.text = videoInfo.getName()

                videoFragment?.reloadBucket(videoInfo.getBucketId())
            }

            override fun isBucketSelected(videoInfo: VideoBucket): Boolean {
                return false
            }
        })

        // The button starts disabled until an item is picked; the VIP and free-count views are
        // also set up here.
        updateGoButton(false)
    }

    private fun initNavigator() {
        navigator = CommonNavigator(this)
        navigator?.setAdjustMode(true)
        navigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }

            // Each tab uses a custom layout of text plus arrow. Tab 0's views are kept in fields
            // so that the folder picker can change them later.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleContainer = CommonPagerTitleView(context)

                val customLayout = LayoutInflater.from(context)
                    .inflate(R.layout.item_extractmusic_top, null)
                val titleText = customLayout.findViewById<TextView>(R.id.title_text)
                val ivTitle =
                    customLayout.findViewById<AppCompatImageView>(R.id.ivTitle)
                if (index == 0) {
                    titleView = titleText
                    arrowView = ivTitle
                }
                titleText.text = getString(tabTitles[index])

                titleContainer.setContentView(customLayout)
                titleContainer.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Tapping tab 0 while it is already shown toggles the folder list; tapping
                        // any other tab only switches pages.
                        if (vpContent.getCurrentItem() == index) {
                            if (index == 0) {
                                onArrowClick()
                            }
                        }
                        vpContent.setCurrentItem(index)
                    }

                })
                return titleContainer
            }

        }

        magicIndicator.setNavigator(navigator)
        ViewPagerHelper.bind(magicIndicator, vpContent)
    }

    /**
     * The arrow's selected state means the list is open. If the list is closed, it shows cached
     * buckets when there are any, and otherwise starts a scan that opens the list once it
     * finishes.
     */
    private fun onArrowClick() {
        if (arrowView?.isSelected!!) {
            hideBucketList()
        } else if (buckets.size > 0) {
            showBucketList()
        } else {
            loadBuckets(true)
        }
    }

    /**
     * The enabled argument can be overridden. VIP users with no pick get a disabled button.
     * Non-VIP users with a free count of 0 or less get an enabled button and the VIP button shown.
     * With a positive count, for example 2, the memo shows the free label followed by ":2". The
     * count defaults to 1 when no value is stored.
     */
    private fun updateGoButton(enabled: Boolean) {
        tvGoExtract.setEnabled(enabled)
        val configService = CoreService.getInstance()
        val accountModule: AccountModule = configService.getAccountModule()
        if (accountModule.isVip()) {
            if (currentMedia == null) {
                tvGoExtract.setEnabled(false)
            }
            tvGoExtractVip.visibility = View.GONE
            tvExtractMemo.visibility = View.GONE
        } else {
            val freeCount = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
            if (freeCount <= 0) {
                tvGoExtract.setEnabled(true)
                tvGoExtractVip.visibility = View.VISIBLE
                tvExtractMemo.visibility = View.GONE
            } else {
                tvGoExtractVip.visibility = View.GONE
                tvExtractMemo.visibility = View.VISIBLE
                tvExtractMemo.text = getString(R.string.index_txt_free) + ":" + freeCount
            }
        }
    }

    fun onGoExtract(view: View) {
        // The VIP button being visible is the sign that free extractions are used up, so the tap
        // goes to the VIP page instead of extracting.
        if (tvGoExtractVip.visibility == View.VISIBLE) {
            AgentEvent.report("extract_subscription")
            AgentEvent.report("subscription")
            AgentEvent.report("extract_start_vip")

            ActivityHelper.startVipPage(this, 22)
        } else {
            AgentEvent.report("extract_start")
            val configService = CoreService.getInstance()
            val accountModule: AccountModule = configService.getAccountModule()
            if (!accountModule.isVip()) {
                // The count is decremented and clamped at zero, so 1 becomes 0 and 0 stays 0. It
                // is committed before extract is called, independent of the extraction's outcome.
                var freeCount = ConfigMng.getInstance().getInt("key_free_extract_count", 1)
                freeCount--
                if (freeCount <= 0) freeCount = 0

                ConfigMng.getInstance().putInt("key_free_extract_count", freeCount)
                ConfigMng.getInstance().commit()
            }
            val extractor = MusicExtractor(this)
            extractor.extract(currentItem, currentMedia, object : MusicExtractor.ExtractCallback {
                override fun onExtracted(filePath: String?, result: ExtractResult?) {
                    // The callback may arrive after the screen has closed; it then returns without
                    // touching the result or the UI.
                    if (this@SelectExtractMusicMediaActivity.isFinishing || this@SelectExtractMusicMediaActivity.isDestroyed
                    ) return

                    if (!FileHelper.isFileExists(filePath)) {
                        // runOnUiThread lets the dialog be shown whatever thread delivers this
                        // callback; dismissing it cancels with the activity's launch intent.
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                DialogUtil.buildTipsDialog(
                                    this@SelectExtractMusicMediaActivity,
                                    R.string.index_txt_tips50,
                                    R.string.feature_btn_gotit,
                                    DialogInterface.OnClickListener { dialogInterface, i ->
                                        dialogInterface?.dismiss()
                                        setResult(Activity.RESULT_CANCELED, intent)
                                        finish()
                                    }).show()
                            }
                        })
                        return
                    }

                    val strings: ArrayList<String> = ArrayList()
                    // The file exists at this point, so filePath is non-null for the !! here.
                    strings.add(filePath!!)
                    val data = Intent()
                    data.putStringArrayListExtra("album_result", strings)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }

            }, false)

        }
    }


    override fun isSelectedPath(s1: String?): Boolean {
        return false
    }

    override fun isMultiSelect(): Boolean {
        return false
    }

    override fun isCheckDuration(): Boolean {
        return true
    }

    private fun refreshSelection(mediaObject: MediaObject) {
        // The fragment's adapter is refreshed only when the returned media belongs to the item
        // whose trim screen was opened.
        if (selectedItem != null && selectedItem!!.imageItemKey == mediaObject.mediaPath.hashCode()) {
            videoFragment?.refreshAdapter()
        }
    }

    private fun showBucketList() {
        arrowView?.let {
            // The selected state is flipped and the arrow rotates to 180 degrees when it is
            // selected; this method and hideBucketList each flip it once.
            arrowView!!.isSelected = !arrowView!!.isSelected
        }
        arrowView?.animate()!!.rotation(if (arrowView?.isSelected!!) 180f else 0f)
        viewBucketList.visibility = View.VISIBLE
        val animator = AnimatorInflater.loadAnimator(this, R.animator.bucketlist_show) as AnimatorSet
        animator.setTarget(viewBucketList)
        animator.start()
    }

    private fun hideBucketList() {
        arrowView?.let { arrowView!!.isSelected = !arrowView!!.isSelected }
        arrowView?.animate()!!.rotation(if (arrowView?.isSelected!!) 180f else 0f)
        val animator =
            AnimatorInflater.loadAnimator(this, R.animator.bucketlist_hide) as AnimatorSet
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                // The list is set to GONE only when the hide animation ends, so the animation
                // stays visible while it plays.
                viewBucketList.visibility = View.GONE
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }

        })
        animator.setTarget(viewBucketList)
        animator.start()
    }


    private fun loadBuckets(expandAfter: Boolean) {
        // The flag is cleared only by ApplyBucketsTask, so taps during a scan are ignored.
        if (bucketsLoading) return
        bucketsLoading = true
        val param = ImageManager.createImageListDefault(true, true)
        // This first query, with the default parameters, supplies the bucketIds map that
        // ScanBucketsTask iterates over.
        imageQuery = ImageManager.queryImages(contentResolver, param)
        buckets.clear()

        ThreadPoolUtils.executeEx(ScanBucketsTask(this, param, expandAfter))
    }


    override fun onBackPressed() {
        // On page index 1, if musicFragment reports getIsDeling, setRestEditing is called and the
        // screen stays open; in all other cases it finishes with RESULT_OK and its own launch
        // intent.
        if (vpContent.currentItem == 1) {

            musicFragment?.takeIf {
                it.getIsDeling()
            }?.apply {
                setRestEditing()
                return
            }
        }

        this.setResult(Activity.RESULT_OK, this.intent)
        finish()
    }


    /**
     * Builds the bucket list off the main thread. Index 0 is an aggregate entry holding the total
     * count and the first qualifying file as its cover. Buckets with no qualifying file are
     * skipped. Any exception aborts the scan and posts an empty list.
     */
    private class ScanBucketsTask(
        val activity: SelectExtractMusicMediaActivity,
        val param: ImageManager.ImageListParam,
        val expandAfter: Boolean
    ) : Runnable {

        override fun run() {
            try {
                val list = mutableListOf<VideoBucket>()
                // labels maps bucket id to display name; null keys are skipped, and the name is
                // read back with labels[label].
                val labels = activity.imageQuery?.bucketIds

                if (labels != null) {
                    val allInfo = VideoBucket()
                    var count = 0
                    for ((k, _) in labels) {
                        val label = k ?: continue

                        param.bucketId = label
                        // The shared query is closed and replaced for each folder, so after the
                        // loop activity.imageQuery points at the last folder's cursor until it is
                        // closed below.
                        activity.imageQuery?.close()
                        activity.imageQuery = ImageManager.queryImages(
                            activity.contentResolver,
                            param
                        )
                        if (activity.imageQuery == null) continue
                        val bucket = VideoBucket()

                        var subCount = 0
                        for (i in 0 until activity.imageQuery!!.count) {
                            val image = activity.imageQuery!!.getImageAt(i) ?: continue
                            if (TextUtils.isEmpty(image.dataPath) || image.id <= 0) continue

                            val mimeType = image.mimeType
                            // only non-image media that still exist on disk are counted
                            if (mimeType.indexOf("image", 0, false) < 0 && FileUtils.isExist(image.dataPath)) {

                                if (bucket.getCoverPath() == null) {
                                    bucket.setCoverPath(image.dataPath)
                                }
                                if (allInfo.getCoverPath() == null) {
                                    allInfo.setCoverPath(image.dataPath)
                                }
                                count++
                                subCount++
                            }
                        }

                        // For example, if folder A has three existing videos and folder B holds
                        // only images, B is skipped and the list becomes [aggregate with count 3,
                        // A with count 3].
                        if (subCount < 1) continue
                        bucket.setBucketId(label)
                        bucket.setCount(subCount)
                        bucket.setName(labels[label])
                        list.add(bucket)
                    }

                    allInfo.setCount(count)
                    list.add(0, allInfo)
                    activity.imageQuery?.close()
                }
                // Posting through a view of the activity moves ApplyBucketsTask onto the main
                // thread; an empty labels map still posts a list, with no aggregate entry.
                activity.findViewById<View>(R.id.ivTitle).post(ApplyBucketsTask(this, list))
            } catch (e: Exception) {
                e.printStackTrace()
                activity.findViewById<View>(R.id.ivTitle).post(ApplyBucketsTask(this, mutableListOf()))
            }
        }

        private class ApplyBucketsTask(val scanTask: ScanBucketsTask, val list: MutableList<VideoBucket>) : Runnable {
            override fun run() {
                // The flag is reset whatever the outcome. The scanned list reaches the adapter
                // only when the scan was asked to expand afterwards, which is the only way
                // loadBuckets is called here.
                scanTask.activity.bucketsLoading = false
                if (scanTask.expandAfter) {
                    scanTask.activity.bucketAdapter?.replaceBuckets(list)
                    scanTask.activity.showBucketList()
                }
            }
        }
    }
}
