/*
 * Runs a batch editor over an ordered list of scenes. It loads a ShortBatchImp draft by id or
 * builds one from scenes passed in the intent, then shows one list row per scene above a progress
 * bar and a VirtualVideoView that plays all scenes joined end to end. Sort, split, delete, add and
 * crop each store a copy of the scene list on the undo stack through recordUndo, change
 * batchData.scenes and rebuild the player with updateVideoAfterChange. After the rebuild,
 * onPrepared seeks to the pending seekTime and updateSelectionAtTime matches list rows to the
 * playhead, using each BatchItem's track as that scene's start on the joined timeline. Drafts are
 * saved by saveOrExit, which first renders cover snapshots on a TaskQueue task, and export goes
 * through a lazily built ExportController whose callback hands copies of the scenes to
 * EditActivity.
 */
package com.cylerix.edit.batch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.BaseInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.FileUtil
import app.base.util.DensityUtils
import app.editor.log.UiLogger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.codes.ServiceCodes
import app.dialog.Dialogs
import app.ads.AdManager
import app.permission.ImageSaver
import app.permission.MessageUtils
import app.media.FileCheckUtils
import app.permission.AnimatorUtils
import app.share.ViewAnimations
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvitia.android.ad.AdUtils
import com.syvitia.imageshow.GlideImageView
import com.cylerix.R
import com.cylerix.function.crop.CropMirrorActivity
import com.cylerix.edit.EditActivity
import com.cylerix.api.SdkEntry
import com.cylerix.base.BasePayActivity
import com.cylerix.edit.batch.adapter.BatchEditAdapter
import com.cylerix.edit.batch.mode.BatchItem
import app.welrarel.contract.WelraRelContract
import app.welrarel.presenter.WelraRelPresenter
import draft.cache.DraftStore
import app.export.callback.NoOpExportCallback
import app.export.ExportHandler
import app.export.ui.ExportController
import app.export.resolution.ExportSettingDialog
import com.cylerix.config.ExportConfiguration
import com.cylerix.media.SelectMediaActivity
import com.cylerix.model.ExtPicInfo
import com.cylerix.model.ExtSceneParam
import com.cylerix.model.RunnablePriority
import com.cylerix.draft.data.ShortBatchImp
import com.cylerix.model.UndoInfo
import com.cylerix.model.VideoOb
import app.editor.host.Task2
import com.cylerix.view.BatchProgressView
import com.cylerix.view.dialog.FrequencyPayTipDialog
import app.media.ScreenConfig
import app.media.IntentCache
import app.media.DialogToastUtils
import app.media.PathUtils
import app.edit.utils.SceneValidator
import app.media.TaskQueue
import com.cylerix.core.utils.MiscUtils
import app.thumbcache.ThumbCache
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.VirtualVideo
import com.cylerix.core.VirtualVideoView
import com.cylerix.core.models.Size
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.view.PreviewFrameLayout
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.base.lib.utils.FileUtils
import com.cylerix.core.models.type.AspectRatioFitMode
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.models.media.Scene
import java.util.ArrayList
import java.util.Collections
import java.util.Deque
import java.util.HashMap
import java.util.concurrent.LinkedBlockingDeque
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class BatchEditActivity : BasePayActivity<WelraRelContract>(),
    WelraRelContract.WelraRelView {
    /**
     * Draft data read from the loaded draft. On a discard exit, a non-empty value is written back
     * with updateWithData, while an empty value makes the draft be deleted instead.
     */
    private var rawData: String? = null
    /**
     * Creation time of the loaded draft. It is restored before a discard write-back, because
     * saveBatchData stamps the current time on every save.
     */
    private var createTime = 0L

    /**
     * Row whose scene plays on its own after togglePlay or a trim. onPlayStateChanged pauses
     * playback near that row's end. The play button and hideMoreMenus clear it, so full-timeline
     * playback runs without stopping.
     */
    private var selectedHolder: BatchEditAdapter.BatchHolderView? = null

    /**
     * Adapter position of a scroll that scrollToPosition could not finish because the row was not
     * laid out. onScrolled reads it once and then resets it. -1 means no scroll is pending.
     */
    private var scrollTarget = -1

    private var layoutManager: LinearLayoutManager? = null

    private var togglePending = false

    /**
     * Three-state flag: null means leave the row as it is. True is set when a split or togglePlay
     * hits a checked row. updateSelectionAtTime passes it to the matched row's showMore and then
     * resets it to null.
     */
    private var pendingShowMore: Boolean? = null

    /**
     * Built on the first startExport call and reused by every later export.
     */
    private var exportManager: ExportController? = null

    //支付后是否继续完成导出
    private var pendingPayCheck = false

    /**
     * Last settings dialog that was opened. saveBatchData stores its setting as JSON in the draft,
     * and startExport dismisses it.
     */
    private var resolutionPicker: ExportSettingDialog? = null

    /**
     * Set true by edits that already refreshed the rows before rebuilding the player. onPrepared
     * reads it together with seekTime and then resets it to false.
     */
    var needsRefresh: Boolean = false

    /**
     * When this view is visible, a back press hides it instead of opening the exit prompt.
     */
    private var panelView: View? = null

    /**
     * Row that updateSelectionAtTime last scrolled to. Comparing against it avoids starting a new
     * smooth scroll to the same row on every playback tick.
     */
    private var lastScrollPosition = 0

    /**
     * Sort-tip overlay added to the decor view. dispatchTouchEvent removes it on the next touch.
     */
    var mPopTips: View? = null

    /**
     * Attached to the list in initViews. setDisallowInterceptTouch detaches and reattaches it
     * while a row handles its own gesture.
     */
    val touchHelper = ItemTouchHelper(DragCallback(this))

    /**
     * Drag callback that keeps batchData.scenes in the same order as the dragged rows. Only
     * vertical drags apply, because isItemViewSwipeEnabled returns false even though swipe flags
     * are declared.
     */
    val sortCallback = object : ItemTouchHelper.Callback() {

        override fun isItemViewSwipeEnabled(): Boolean = false

        // Moves the scene by swapping neighbours one step at a time, so the scenes in between keep
        // their order. For A B C D, moving position 1 to 3 swaps (1,2) and then (2,3), which gives
        // A C D B. Any exception is swallowed and the method still returns true.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            try {
                val fromPosition = viewHolder.adapterPosition//拖动的position
                val toPosition = target.adapterPosition//目标position
                if (fromPosition < toPosition) {
                    for (index in fromPosition until toPosition) {
                        UiLogger.logDebug("Batch", "index:$index")
                        Collections.swap(batchData?.scenes, index, index + 1)
                    }
                } else {
                    for (index in fromPosition downTo toPosition + 1) {
                        Collections.swap(batchData?.scenes, index, index - 1)
                    }
                }
                // Only a real move pauses playback, records a SORT_CHANGE undo step, marks the
                // rows as refreshed and notifies the adapter.
                if (fromPosition != toPosition) {
                    onVideoPause()
                    recordUndoStep(SORT_CHANGE)
                    needsRefresh = true
                    recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition);//交换位置
                    // If the selected row is one of the two ends of the move, its menu state is
                    // refreshed on the holder now at toPosition. The cast throws when that holder
                    // is not laid out, and the surrounding catch absorbs it.
                    if (fromPosition == selectedHolder?.layoutPosition || toPosition == selectedHolder?.layoutPosition) {
                        refreshMoreState(findViewById<RecyclerView>(R.id.viewList).findViewHolderForLayoutPosition(toPosition) as BatchEditAdapter.BatchHolderView)
                    }
                    // Recomputes every track after the reorder and marks the earlier of the two
                    // positions as selected.
                    refreshBatchItems(min(fromPosition, toPosition))
                    val scenes = batchData?.scenes
                    SceneValidator.getInstance().validate(this@BatchEditActivity, scenes) {
                        updateVideoAfterChange()
                    }
                }
            } catch (e: Exception) {
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        // Called whenever the helper queries movement flags, so any open row menus are collapsed
        // before a drag can start.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            hideAllMoreMenus()
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        // After a drop, a checked row gets its expanded menu back. Every other row is reset to its
        // plain state.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if ((viewHolder as BatchEditAdapter.BatchHolderView).mBeatchItem.isChecked) {
                viewHolder.showMore(true)
            } else {
                viewHolder.reSetState()
            }
        }
    }

    /**
     * Length of the joined timeline in milliseconds. updateVideoAfterChange sets it from the scene
     * durations and onPrepared replaces it with the player's own duration. Progress ratios and
     * seek clamping divide or cap by it.
     */
    private var totalDuration = 0

    private var videoEditor: VirtualVideo? = null

    private var outputSize: Size? = null
    // FiexVideo 高度
    var videoHeight = 0
        private set
    // 如果seekTime不等于-1，则seekTo之后  seekTo的位置  currentPosition有可能会发生变化
    var seekTime = -1f

    var adapter: BatchEditAdapter? = null
        private set

    var batchData: ShortBatchImp? = null
    //视频编辑的 undo
    private var undoStack: Deque<UndoInfo> = LinkedBlockingDeque(500)
    //视频编辑的 redo
    private var redoStack: Deque<UndoInfo> = LinkedBlockingDeque(500)

    private var coverPath = ""

    private var coverPaths = HashMap<Int, String>()

    val welraRelList: ArrayList<WelraRelEntities.Entities> = ArrayList()

    // 设置 滚动播放器，不按段被选中时 准确的id
    private var selectedIndex = -1

    /**
     * The order matters. Views and the adapter must exist before loadInitialData writes the
     * resolution label, and initPlayer needs batchData. If loading fails, the activity finishes
     * and no player is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_edit)
        initViews()
        bindListeners()
        if (!loadInitialData()) return
        initPlayer()
    }

    /**
     * 加载初始数据，包括从配置、本地存储或Intent中初始化批量数据
     * @return 如果数据加载成功则返回true，否则返回false
     */
    private fun loadInitialData(): Boolean {
        // The thumbnail cache, task queue and draft store are set up before any draft lookup.
        // exitEditor later cancels the queue and releases the cache.
        initPayFlow()
        ThumbCache.getInstance().open(PathUtils.getTempDir())
        TaskQueue.getInstance().reset()
        DraftStore.getInstance().init(this)

        // -1 means no draft id was passed, so the scene list extra is used instead.
        val id = intent.getIntExtra("intent_extra_short_id", -1)
        if (id != -1) {
        //根据 ID 加载已有批量数据
            batchData = DraftStore.getInstance().getById(id) as ShortBatchImp?
            if (batchData == null) {
                exitEditor()
                return false
            }
            coverPath = batchData?.cover ?: ""
            totalDuration = MiscUtils.secondsToMillis(batchData?.duration!!)
            rawData = batchData?.rawData
            createTime = batchData?.createTime!!
            // Clears transient row state stored in each restored scene's BatchItem, so a reopened
            // draft starts with no selection.
            batchData?.scenes?.forEach {
                (it.tag as? ExtSceneParam)?.batchItem?.reset()
            }
        } else {
            // 从 Intent 获取场景列表并创建新数据
            val sceneList = intent.getParcelableArrayListExtra<Scene>("intent_extra_scene")
            // A missing or empty scene list finishes the activity, because there is nothing to
            // edit.
            if (sceneList.isNullOrEmpty()) {
                exitEditor()
                return false
            }
            AgentEvent.report("easycut_add")
            AgentEvent.report("operate")
            // Each new scene gets an ExtSceneParam holding a BatchItem filled from its first
            // media. Still images are set to a fixed length by initSceneMedia.
            sceneList.forEach {
                val sceneParam = ExtSceneParam()
                it.tag = sceneParam
                sceneParam.batchItem = BatchItem()
                sceneParam.batchItem.updateFromMedia(it.firstMediaObject())
                initSceneMedia(it)
            }
            // 创建新的批量数据
            batchData = ShortBatchImp(System.currentTimeMillis(), 0f)
            // A new draft is kept in memory only at first. saveBatchData inserts it into the store
            // once its id is -1, which onPrepared triggers after the first build.
            batchData?.setScenes(sceneList)
            // The default export setting for type 1 is copied into the draft as JSON, so later
            // reads and the dialog use the draft's own setting.
            val json = Gson().toJson(ExportSettingDialog.ExportSetting.load(1))

            batchData?.setBeanSetJson(json)
        }

        val json = batchData?.beanSetJson
        val resolutionTextView = findViewById<TextView>(R.id.tvResolution)

        // The label comes from the draft's setting when one is stored, otherwise from the type-1
        // default.
        if (!TextUtils.isEmpty(json)) {
            val bean: ExportSettingDialog.ExportSetting = Gson().fromJson(json, BatchItemTypeToken().type)
            resolutionTextView.text = bean.getResolutionText(this)
        } else {
            resolutionTextView.text = ExportSettingDialog.ExportSetting.load(1).getResolutionText(this)
        }
        return true
    }

    /**
     * Still images that are not gifs get a fixed 0 to 4 s range with image animation cleared. Gifs
     * and videos keep their own range. Every media item is set to keep its aspect ratio.
     */
    private fun initSceneMedia(scene: Scene) {
        val mediaList = scene.mediaObjects.filterNotNull()
        for (media in mediaList) {
            if (media.mediaType == MediaType.MEDIA_IMAGE_TYPE && !media.gif) {
                media.clearImageAnimation = true
                val duration = 4f
                media.intrinsicDuration = duration
                media.setTimeRange(0f, duration)
            }
            media.aspectFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO
        }
    }

    /**
     * 初始化播放器，配置媒体对象及进度监听器
     */
    private fun initPlayer() {
        // Builds the editor, tags each scene's first media, applies a 16:9 preview ratio and
        // installs the listeners. It then either shows the ending card or builds the player from
        // the scenes.
        videoEditor = VirtualVideo()

        // initVideoTag only tags media that have no tag yet, so media restored from a draft keep
        // their VideoOb.
        for (scene in batchData?.scenes!!) {
            val mediaObject = scene.firstMediaObject()!!
            initVideoTag(mediaObject, 0, null)
        }
        updatePreviewSize(1.7777778f)
        findViewById<VirtualVideoView>(R.id.viewVideo).setOnPlaybackListener(object : PlayerListener.Listener() {

            // Maps the player position onto the progress bar as position over totalDuration times
            // the bar's max, rounded up. With a quarter of the timeline played and a max of 1000,
            // the bar shows 250.
            override fun onPlayStateChanged(position: Int, fromUser: Boolean) {
                val currentTime = MiscUtils.millisToSeconds(position)
                val ratio = MiscUtils.secondsToMillis(currentTime) * 1.0f / totalDuration
                val progress = Math.ceil((ratio * findViewById<BatchProgressView>(R.id.viewProgress).max).toDouble()).toInt()
                findViewById<BatchProgressView>(R.id.viewProgress).setProgress(progress)
                var curTime = currentTime
                // While one row plays on its own, playback stops slightly before that row's end:
                // cutEnd is track plus duration minus 0.5% of the duration. For a row starting at
                // 10 s with 4 s, cutEnd is 13.98 s. An overshoot past 14 s seeks back there, so
                // the row stays selected.
                if (selectedHolder != null) {
                    val duration = selectedHolder?.item?.duration ?: 0f
                    val cutEnd = MiscUtils.millisToSeconds(selectedHolder!!.mBeatchItem.track) + duration - 0.005f * duration
                    if (curTime >= cutEnd) {
                        onVideoPause()
                        if (curTime > MiscUtils.millisToSeconds(selectedHolder!!.mBeatchItem.track) + duration) {
                            seekTo(cutEnd)
                            curTime = cutEnd
                        }
                    }
                }
                updateSelectionAtTime(curTime, true)
            }

            // Called after each rebuild. It dismisses the progress dialog, takes the player's
            // duration as totalDuration and redraws the scene segments on the bar. It then
            // restores a pending seekTime, or selects the scene at 0 when no row is selected.
            override fun onPrepared() {
                DialogToastUtils.dismissProgress()
                totalDuration = findViewById<VirtualVideoView>(R.id.viewVideo).duration
                findViewById<BatchProgressView>(R.id.viewProgress).setSceneList(batchData?.scenes, totalDuration)
                // In the first branch seekTime is cleared inside the posted block, so the deferred
                // updateSelectionAtTime still reads the target time.
                if (seekTime != -1f) {
                    seekTo(seekTime)
                    UiLogger.logLink("BatchEditActivity seekTo $seekTime")
                    // The rows are refreshed here only when the caller did not already refresh
                    // them; seekTime is cleared in either case.
                    if (!needsRefresh) {
                        refreshBatchItems(-1)
                        findViewById<RecyclerView>(R.id.viewList).post {
                            UiLogger.logLink("preSeekTime $seekTime")
                            updateSelectionAtTime(seekTime)
                            seekTime = -1f
                        }
                    } else {
                        seekTime = -1f
                    }
                    needsRefresh = false
                } else if (selectedHolder == null) {
                    findViewById<RecyclerView>(R.id.viewList).post {
                        updateSelectionAtTime(0f)
                    }
                }
                // A draft that has never been stored is saved once here, after its first
                // successful build, so it gets an id.
                if (batchData?.id == -1) {
                    saveOrExit(true, false)
                }
            }

            // At the end of playback, open menus are collapsed when no row was playing on its own.
            // Otherwise the single row stays selected at the final position.
            override fun onCompletion() {
                onVideoPause()
                if (selectedHolder == null) {
                    hideAllMoreMenus()
                } else {
                    updateSelectionAtTime(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS, true)
                }
            }
        })
        findViewById<BatchProgressView>(R.id.viewProgress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            // Only user drags seek. Progress is mapped back to seconds as progress times total
            // seconds over max, so 500 of 1000 on a 20 s timeline gives 10 s.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    onVideoPause()
                    val time = progress * MiscUtils.millisToSeconds(totalDuration) / findViewById<BatchProgressView>(R.id.viewProgress).max
                    findViewById<VirtualVideoView>(R.id.viewVideo).seekToPosition(MiscUtils.secondsToMillis(time).toLong())
                    updateSelectionAtTime(time, false)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
        })
        // The validation callback switches to the UI thread before refreshing the rows.
        SceneValidator.getInstance().validate(this, batchData?.scenes) {
            runOnUiThread { refreshBatchItems(-1) }
        }
        // With no scenes there is nothing to build, so the ending image plays instead and the
        // controls are disabled.
        if (batchData?.scenes?.size == 0) {
            showEndingCard()
        } else {
            updateVideoAfterChange()
        }
    }

    /**
     * Re-enables the controls that disableControls turned off, then pauses and resets the player
     * and the editor. It adds every scene in list order, summing their durations into
     * totalDuration, and builds again. onPrepared fires afterwards, so callers set seekTime and
     * needsRefresh before calling this.
     */
    fun updateVideoAfterChange() {
        val view = findViewById<BatchProgressView>(R.id.viewProgress)
        view.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.btnPlay).isEnabled = true
        findViewById<TextView>(R.id.btnExport).isEnabled = true
        onVideoPause()
        findViewById<VirtualVideoView>(R.id.viewVideo).resetPlayer()
        videoEditor?.reset()
        var duration = 0
        val list = batchData?.scenes!!
        for (scene in list) {
            videoEditor?.addScene(scene)
            duration += MiscUtils.secondsToMillis(scene.duration)
        }
        totalDuration = duration
        videoEditor?.build(findViewById<VirtualVideoView>(R.id.viewVideo))
        findViewById<AppCompatImageView>(R.id.btnFullScreen).visibility = View.VISIBLE
    }

    // 没有场景时显示片尾图片
    private fun showEndingCard() {
        findViewById<AppCompatImageView>(R.id.btnFullScreen).visibility = View.GONE
        onVideoPause()
        findViewById<VirtualVideoView>(R.id.viewVideo).resetPlayer()
        videoEditor?.reset()
        // The ending image asset is copied to the cache only when no valid file exists there yet.
        // It plays as a single image scene that is never added to batchData.
        val path = PathUtils.getCacheFilePath("ending", ".jpg")
        if (!FileCheckUtils.isValidPath(path)) {
            CoreUtils.copyAssetToFile(assets, "ending.jpg", path)
        }
        val scene = Scene()
        scene.importMedia(path, MediaType.MEDIA_IMAGE_TYPE)
        videoEditor?.addScene(scene)
        totalDuration = MiscUtils.secondsToMillis(scene.duration)
        videoEditor?.build(findViewById<VirtualVideoView>(R.id.viewVideo))
        refreshBatchItems(-1)
        disableControls()
    }

    /**
     * Hides the progress bar and disables play and export. The next updateVideoAfterChange
     * reverses all three.
     */
    private fun disableControls() {
        findViewById<BatchProgressView>(R.id.viewProgress).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.btnPlay).isEnabled = false
        findViewById<TextView>(R.id.btnExport).isEnabled = false
    }

    // 重新计算每个场景的起始时间，并标记选中的场景
    fun refreshBatchItems(selectPosition: Int) {
        // Walks the scenes in order. track is the running sum of scene durations, which is the
        // start on the joined timeline, and index is the running sum of the first media's
        // intrinsic durations. For durations of 4 s and 2.5 s the tracks are 0 and 4 s, converted
        // with secondsToMillis. Missing tags or items are created, and selectPosition -1 selects
        // nothing.
        val sceneList = batchData?.scenes
        if (sceneList != null) {
            var start = 0f
            var sourceStart = 0f
            for ((index, scene) in sceneList.withIndex()) {
                val sceneParam = if (scene.tag == null) ExtSceneParam() else scene.tag as ExtSceneParam
                scene.tag = sceneParam
                val item = if (sceneParam.batchItem == null) BatchItem() else sceneParam.batchItem
                item.track = MiscUtils.secondsToMillis(start)
                item.updateFromMedia(scene.firstMediaObject())
                item.isSelected = index == selectPosition
                val holder = findViewById<RecyclerView>(R.id.viewList).findViewHolderForAdapterPosition(index)
                if (holder is BatchEditAdapter.BatchHolderView) {
                    holder.mBeatchItem = item
                }
                sceneParam.batchItem = item
                item.index = MiscUtils.secondsToMillis(sourceStart)
                start += scene.duration
                sourceStart += scene.firstMediaObject()!!.intrinsicDuration
            }
        }
        adapter?.setList(batchData?.scenes)
        // Posted so the first row has a laid-out view before the tip is placed next to it.
        findViewById<RecyclerView>(R.id.viewList).post {
            showSortTips()
        }
    }

    // 首次进入时提示可拖动排序
    private fun showSortTips() {
        // The flag is cleared only after the tip has been added or was already present. If row 0
        // is not laid out yet, the early return leaves the flag set, so the tip is tried again on
        // the next refresh.
        if (!ConfigMng.getInstance().getBoolean("key_batch_is_show_sort_tip_20210528", true)) {
            return
        }
        mPopTips = LayoutInflater.from(this).inflate(R.layout.layout_pop_batch_sort_tips, null)
        val firstView = findViewById<RecyclerView>(R.id.viewList).layoutManager?.findViewByPosition(0) ?: return
        val decorView = window.decorView as FrameLayout
        if (decorView.indexOfChild(mPopTips) == -1) {
            mPopTips?.measure(-2, -2)
            val params = FrameLayout.LayoutParams(-1, -2)
            val location = IntArray(2)
            firstView.findViewById<View>(R.id.thumbnailView).getLocationInWindow(location)
            firstView.findViewById<View>(R.id.thumbnailView).getLocationOnScreen(location)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            mPopTips?.measure(widthSpec, heightSpec)
            // The screen position overwrites the window position read just before. The tip is
            // centred on a point half a row above the thumbnail's top and then moved 30 dp down.
            val top = location[1] - firstView.height / 2
            params.topMargin = top - mPopTips!!.measuredHeight / 2 + DensityUtils.dp2px(30f)
            decorView.addView(mPopTips, params)
        }
        ConfigMng.getInstance().putBoolean("key_batch_is_show_sort_tip_20210528", false)
        ConfigMng.getInstance().commit()
    }

    /**
     * Any touch removes the sort tip before normal dispatch. Removal errors are ignored, so touch
     * delivery always continues.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        try {
            if (mPopTips != null) {
                (window.decorView as FrameLayout).removeView(mPopTips)
                mPopTips = null
            }
        } catch (e: Exception) {
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns the row's track plus one thousandth of its duration, a point just inside the scene's
     * start. For a 4 s scene that is 0.004 s past its track. Callers seek there to select a row.
     */
    private fun getSceneEndTime(holder: BatchEditAdapter.BatchHolderView): Int {
        val duration = holder.item?.duration ?: 0f
        return holder.mBeatchItem.track + MiscUtils.secondsToMillis(duration * 0.001f)
    }

    //显示场景调整项，（分割，删除，调整，裁剪，等）
    private fun refreshMoreState(viewHolder: BatchEditAdapter.BatchHolderView) {
        // Visible rows other than viewHolder are reset, and viewHolder expands its menu only when
        // its item is checked. The footer is excluded from the count, and rows without a laid-out
        // holder are skipped.
        val count = adapter?.itemCount!! - adapter?.footerLayoutCount!!
        for (n in 0 until count) {
            val holder = findViewById<RecyclerView>(R.id.viewList).findViewHolderForLayoutPosition(n) ?: continue
            holder as BatchEditAdapter.BatchHolderView
            if (holder != viewHolder) {
                holder.reSetState()
            } else {
                val more = viewHolder.mBeatchItem.isChecked
                holder.showMore(more)
            }
        }
    }

    /**
     * 设置滑动控制器的 SeekTo 位置
     */
    private fun seekTo(time: Float) {
        seekTo(time, true)
    }

    /**
     * The player seek is clamped to the range from 0 to the timeline length, so -1 s seeks to 0
     * and 30 s on a 20 s timeline seeks to 20. The bar is set from the unclamped time. With
     * computeProgress false the bar is left as it is, as when the caller is the bar itself.
     */
    private fun seekTo(time: Float, computeProgress: Boolean) {
        val curTime = max(0f, min(time, MiscUtils.millisToSeconds(totalDuration)))
        findViewById<VirtualVideoView>(R.id.viewVideo).seekToPosition(MiscUtils.secondsToMillis(curTime).toLong())
        if (computeProgress) {
            val progress: Float
            progress = MiscUtils.secondsToMillis(time) * 1f / totalDuration
            findViewById<BatchProgressView>(R.id.viewProgress).setProgress(Math.ceil((progress * findViewById<BatchProgressView>(R.id.viewProgress).max).toDouble()).toInt())
        }
    }


    /**
     * Runs the check that onRecoveryClick deferred until the user comes back from the VIP page: a
     * VIP exports, anyone else sees the popup again.
     */
    override fun onResume() {
        super.onResume()
        if (pendingPayCheck) {
            pendingPayCheck = false
            if (CoreService.getInstance().accountModule.isVip()) {
                startExport()
            } else {
                showVipPopup()
            }
        }
    }

    /**
     * Playback never continues while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        onVideoPause()
    }

    private fun initViews() {
        // The help icon is shown only when a tutorial URL for id 2 is configured.
        findViewById<GlideImageView>(R.id.ivFaq).visibility = if (TextUtils.isEmpty(ConfigService.getInstance().toolsModule.getTutorialUrl(2))) {
            View.GONE
        } else {
            View.VISIBLE
        }
        EditActivity.fromBatchEdit = true
        setupToolbar(findViewById<Toolbar>(R.id.viewToolbar), true)
        findViewById<TextView>(R.id.tvResolution).text = ExportSettingDialog.ExportSetting.load(1).getResolutionText(this)
        findViewById<AppCompatImageView>(R.id.btnUndo).isEnabled = false
        findViewById<AppCompatImageView>(R.id.btnReduction).isEnabled = false
        // Both video frames start at the 16:9 height. The hide and fullscreen animations change
        // these layout params later.
        videoHeight = ((DensityUtils.getScreenWidth() * 9f / 16).toInt())
        findViewById<FrameLayout>(R.id.flVideo).layoutParams.height = videoHeight
        findViewById<PreviewFrameLayout>(R.id.pflVideo).layoutParams.height = videoHeight

        outputSize = Size(0, 0)

        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.viewList).layoutManager = layoutManager
        // A large view cache keeps more row holders alive, so the many findViewHolderFor calls in
        // this class find them more often.
        findViewById<RecyclerView>(R.id.viewList).setItemViewCacheSize(100)
        adapter = BatchEditAdapter(R.layout.item_batch_scene, ArrayList())

        // A blank 130 dp footer follows the last row. The list's touch listener uses its height to
        // tell touches on rows from touches below them.
        val footer = View(this)
        footer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(130f))
        adapter?.addFooterView(footer, 0)
        findViewById<RecyclerView>(R.id.viewList).adapter = adapter
        touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.viewList))
    }

    override fun getDefaultIconRes(): Int {
        return R.drawable.svg_close_1
    }

    override fun isImmersiveEnabled(): Boolean {
        return true
    }

    fun isKeepScreenOn(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_edit_background)
    }

    override fun createPresenter(): WelraRelContract {
        return WelraRelPresenter(this)
    }


    /**
     * Wires the toolbar buttons, the list gestures, the adapter's row callbacks, undo and redo,
     * and export.
     */
    private fun bindListeners() {
        findViewById<GlideImageView>(R.id.ivFaq).setOnClickListener {
            AdManager.showAdSimple(this, 2);
        }
        //生成草稿
        findViewById<GlideImageView>(R.id.ivSave).setOnClickListener {
            // Cover generation runs first, then the draft is saved and the editor exits with a
            // toast.
            saveOrExit(true, true)
            AgentEvent.report("easycut_save1")
        }
        //播放、暂停
        findViewById<AppCompatImageView>(R.id.btnPlay).setOnClickListener {
            // Clearing the single-row selection lets playback run across the whole timeline
            // without the end-of-row stop.
            selectedHolder = null
            if (findViewById<VirtualVideoView>(R.id.viewVideo).isPlaying) {
                onVideoPause()
            } else {
                onVideoStart()
            }
            updateSelectionAtTime(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS)
        }
        //折叠收窄
        findViewById<AppCompatImageView>(R.id.btnHideVideo).setOnClickListener {
            // The button is disabled for the 230 ms animation, so a second tap cannot start the
            // opposite animation midway.
            findViewById<AppCompatImageView>(R.id.btnHideVideo).isEnabled = false
            // The button's tag marks the collapsed state. Collapsing pauses playback, shrinks the
            // progress bar from 30 dp to 0, fades the play and fullscreen buttons and shrinks the
            // video frame to 0. Expanding reverses this and also clears the fullscreen tag.
            if (findViewById<AppCompatImageView>(R.id.btnHideVideo).tag == null) {
                onVideoPause()
                updateSelectionAtTime(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS, true)
                findViewById<AppCompatImageView>(R.id.btnHideVideo).tag = true
                ViewAnimations.animateSize(findViewById<BatchProgressView>(R.id.viewProgress), true, 230, null, DensityUtils.dp2px(30f).toFloat(), 0f)
                AnimatorUtils.fadeIn(findViewById<AppCompatImageView>(R.id.btnFullScreen), 230L, null, 1f, 0f)
                AnimatorUtils.fadeIn(findViewById<AppCompatImageView>(R.id.btnPlay), 230L, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<AppCompatImageView>(R.id.btnHideVideo).setImageResource(R.drawable.svg_more_down)
                        findViewById<AppCompatImageView>(R.id.btnPlay).visibility = View.GONE
                        findViewById<BatchProgressView>(R.id.viewProgress).visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.btnFullScreen).visibility = View.GONE
                    }
                }, 1f, 0f)
                findViewById<FrameLayout>(R.id.flVideo).layoutParams.width = DensityUtils.getScreenWidth()
                ViewAnimations.animateSize(findViewById<FrameLayout>(R.id.flVideo), true, 230, Runnable {
                    findViewById<AppCompatImageView>(R.id.btnHideVideo).isEnabled = true
                }, videoHeight.toFloat(), 0f)
            } else {
                findViewById<AppCompatImageView>(R.id.btnFullScreen).tag = null
                findViewById<AppCompatImageView>(R.id.ivAdd).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.btnHideVideo).tag = null
                findViewById<AppCompatImageView>(R.id.btnPlay).visibility = View.VISIBLE
                findViewById<BatchProgressView>(R.id.viewProgress).visibility = View.VISIBLE
                ViewAnimations.animateSize(findViewById<BatchProgressView>(R.id.viewProgress), true, 230, null, 0f, DensityUtils.dp2px(30f).toFloat())
                AnimatorUtils.fadeIn(findViewById<AppCompatImageView>(R.id.btnPlay), 230L, null, 0f, 1f)
                AnimatorUtils.fadeIn(findViewById<AppCompatImageView>(R.id.btnFullScreen), 230L, null, 0f, 1f)
                ViewAnimations.animateSize(findViewById<FrameLayout>(R.id.flVideo), true, 230, Runnable {
                    findViewById<AppCompatImageView>(R.id.btnHideVideo).setImageResource(R.drawable.svg_more_up)
                    findViewById<BatchProgressView>(R.id.viewProgress).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.btnHideVideo).isEnabled = true
                    findViewById<AppCompatImageView>(R.id.btnFullScreen).visibility = View.VISIBLE
                }, 0f, videoHeight.toFloat())
            }
        }
        //全屏与退出全屏
        findViewById<AppCompatImageView>(R.id.btnFullScreen).setOnClickListener {
            // The fullscreen button's tag is true while fullscreen is on and null otherwise.
            if (findViewById<AppCompatImageView>(R.id.btnFullScreen).tag == null) {
                enterFullScreen()
            } else {
                exitFullScreen()
            }
        }
        //编辑细节选择
        findViewById<LinearLayout>(R.id.llResolution).setOnClickListener {
            // The dialog reads its starting setting from the draft's JSON, reports the chosen
            // label and asks for the timeline length. Closing it saves the draft, updates the
            // label from the dialog's setting and rotates the arrow back.
            val iv = findViewById<ImageView>(R.id.ivResolution)
            iv.animate().setDuration(200L).rotation(180f)
            val pos = findViewById<FrameLayout>(R.id.flVideo).top
            resolutionPicker = ExportSettingDialog.create(this, object : ExportSettingDialog.SettingSource {
                override fun getSavedSetting(): ExportSettingDialog.ExportSetting? {
                    val json = batchData?.beanSetJson
                    return if (!TextUtils.isEmpty(json)) {
                        Gson().fromJson(json, BatchItemTypeToken().type)
                    } else null
                }

                override fun onResolutionSelected(name: String) {
                    findViewById<TextView>(R.id.tvResolution)?.text = name
                }

                override fun getDuration(): Int {
                    return totalDuration
                }

                override fun getType(): Int {
                    return 1
                }
            })
            // Creation can return null, and then no dialog is shown.
            if (resolutionPicker == null) {
                return@setOnClickListener
            }
            resolutionPicker?.show(pos)
            resolutionPicker?.setOnDismissListener {
                saveDraft()
                val bean = resolutionPicker?.getSetting()
                findViewById<TextView>(R.id.tvResolution).text = bean?.getResolutionText(this)
                iv.animate().setDuration(300L).rotation(0f)
            }
        }
        // Opens media selection with request code 601. onActivityResult inserts the picked media
        // after the current row.
        findViewById<AppCompatImageView>(R.id.ivAdd).setOnClickListener {
            SelectMediaActivity.startAppendAlbum(this, 0, false, -1, 601)
        }
        // A tap seeks just inside the tapped row's start and selects that row by index once the
        // list has laid out. This happens only when the playhead is not already inside that row.
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onVideoPause()
                val viewHolder = findViewById<RecyclerView>(R.id.viewList).findViewHolderForLayoutPosition(position) ?: return
                val holder = viewHolder as BatchEditAdapter.BatchHolderView
                if (canSelectHolder(position, holder)) {
                    seekTo(MiscUtils.millisToSeconds(getSceneEndTime(holder)))
                    selectedIndex = holder.getLayoutPosition();
                    findViewById<RecyclerView>(R.id.viewList).post {
                        updateSelectionAtTime(MiscUtils.millisToSeconds(getSceneEndTime(holder)))
                    }
                }
            }
        })
        // Touches below the rows, in the footer area, always pause playback and collapse the
        // menus. On the rows, that happens only when no row is expanded, or when the touch falls
        // outside an expanded and enabled row.
        findViewById<RecyclerView>(R.id.viewList).setOnTouchListener { _, event ->
            val newY: Float = event.getY()
            val fullHeight = findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollRange() - findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollOffset()
            val footerHeight = adapter?.footerLayout?.height!!
            // fullHeight is the content height left below the current scroll offset. Subtracting
            // the footer gives the bottom edge of the last row.
            if (newY < fullHeight - footerHeight) {
                // 触摸在场景列表内时，只有展开的选中项外部才重置选中状态
                var shouldReset = adapter?.showHolder == null
                // An expanded row keeps its menu open while the touch lands inside its own bounds.
                if (adapter?.showHolder?.mBeatchItem?.isEnabled == true) {
                    val itemView = findViewById<RecyclerView>(R.id.viewList).layoutManager?.findViewByPosition(adapter?.showHolder?.layoutPosition ?: 0)
                    if (itemView != null && (event.y < itemView.top || event.y > itemView.bottom)) {
                        shouldReset = true
                    }
                }
                if (!shouldReset) {
                    super.onTouchEvent(event)
                    return@setOnTouchListener false
                }
            }
            UiLogger.logLink("=viewList.setOnTouchListener=")
            onVideoPause()
            hideAllMoreMenus()
            super.onTouchEvent(event)
        }
        findViewById<RecyclerView>(R.id.viewList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Finishes a scroll that scrollToPosition began toward a row that was not laid
                // out. Once the row is a child of the list, the list scrolls by the row's top
                // offset, capped at the distance that remains scrollable.
                if (scrollTarget != -1) {
                    val targetPosition = scrollTarget - layoutManager!!.findFirstVisibleItemPosition();
                    if (targetPosition >= 0 && targetPosition < recyclerView.childCount) {
                        scrollTarget = -1;
                        var top = findViewById<RecyclerView>(R.id.viewList).getChildAt(targetPosition).top;
                        val remainingHeight = findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollRange() - findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollOffset() - findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollExtent();
                        if (top > remainingHeight) {
                            top = remainingHeight;
                        }
                        recyclerView.smoothScrollBy(0, top , LinearInterpolator());
                    }
                    // Reset on the first scroll callback even when the target is not on screen
                    // yet, so the correction is tried only once.
                    scrollTarget = -1;
                }
            }
        });
        adapter?.setListener(object : BatchEditAdapter.OnBatchEditListener {

            // Opens crop with request code 606. It passes the preview's width-to-height ratio and
            // the playhead's offset inside this row.
            override fun onCrop(holder: BatchEditAdapter.BatchHolderView) {
                val width = findViewById<VirtualVideoView>(R.id.viewVideo).videoWidth
                val height = findViewById<VirtualVideoView>(R.id.viewVideo).videoHeight
                val time = MiscUtils.millisToSeconds(MiscUtils.secondsToMillis(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS) - holder.mBeatchItem.track)
                CropMirrorActivity.startWithAspect(this@BatchEditActivity, holder.item, width * 1f / height, time, 606)
            }

            override val isPlaying: Boolean get() {
                return findViewById<VirtualVideoView>(R.id.viewVideo).isPlaying
            }

            // While a row handles a gesture itself, the drag helper is detached so a row drag
            // cannot start.
            override fun setDisallowInterceptTouch(disallowIntercept: Boolean) {
                if (disallowIntercept) {
                    touchHelper.attachToRecyclerView(null)
                } else {
                    touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.viewList))
                }
            }

            // After a trim, the tracks are recomputed directly in milliseconds without
            // refreshBatchItems, so selection flags stay untouched. The bar's segments are then
            // redrawn for the new total.
            override fun onTrimEnd(holder: BatchEditAdapter.BatchHolderView, confirm: Boolean) {
                UiLogger.logLink("==onTrimEnd==")
                selectedHolder = holder
                onVideoPause()
                saveDraft()
                var start = 0
                batchData?.scenes?.forEachIndexed { index, scene ->
                    val sceneParam = if (scene.tag == null) ExtSceneParam() else scene.tag as ExtSceneParam
                    scene.tag = sceneParam
                    val item = if (sceneParam.batchItem == null) BatchItem() else sceneParam.batchItem
                    item.track = start
                    val viewHolder = findViewById<RecyclerView>(R.id.viewList).findViewHolderForAdapterPosition(index)
                    if (viewHolder is BatchEditAdapter.BatchHolderView) {
                        viewHolder.mBeatchItem = item
                    }
                    sceneParam.batchItem = item
                    start += MiscUtils.secondsToMillis(scene.duration)
                }
                findViewById<BatchProgressView>(R.id.viewProgress).setSceneList(batchData?.scenes, start)
                // A confirmed trim seeks 10 ms after the row's start. Otherwise the seek goes to
                // 50 ms before its end, so with track 6000 and a duration that converts to 3000
                // the target is 8950.
                if (confirm) {
                    val trimMs = holder.mBeatchItem.track + 10
                    findViewById<BatchProgressView>(R.id.viewProgress).setProgress(Math.ceil((trimMs * 1f / start * findViewById<BatchProgressView>(R.id.viewProgress).max).toDouble()).toInt())
                    seekTime = MiscUtils.millisToSeconds(trimMs)
                } else if (holder.item != null) {
                    val trimMs = holder.mBeatchItem.track + MiscUtils.secondsToMillis(holder.item!!.duration) - 50
                    findViewById<BatchProgressView>(R.id.viewProgress).setProgress(Math.ceil((trimMs * 1f / start * findViewById<BatchProgressView>(R.id.viewProgress).max).toDouble()).toInt())
                    seekTime = MiscUtils.millisToSeconds(trimMs)
                }
                // The rows were already updated above, so onPrepared only restores seekTime.
                needsRefresh = true
                updateVideoAfterChange()
            }

            override fun onSeekTo(time: Int, isClick: Boolean) {
                seekTo(MiscUtils.millisToSeconds(time), isClick)
            }

            override fun onDeleteItem(holder: BatchEditAdapter.BatchHolderView) {
                holder.mBeatchItem.isChecked = false
                holder.mBeatchItem.isSelected = false
                // The undo step is recorded before the scene is removed, and the count is kept for
                // choosing the next row.
                onSaveStep(DELETE)
                AgentEvent.report("easycut_delete")
                val itemCount = batchData?.scenes?.size
                batchData?.scenes?.remove(holder.item)
                // Chooses the row to select next. When the last row was deleted, the previous one
                // is chosen. Otherwise the same position is chosen, which now holds the following
                // scene. With five rows, deleting index 4 selects 3, and deleting 2 selects the
                // former index 3 at 2.
                SceneValidator.getInstance().validate(this@BatchEditActivity, batchData?.scenes) {
                    if (itemCount == null || batchData?.scenes?.size == 0) return@validate
                    val position = if (holder.layoutPosition == itemCount - 1) holder.layoutPosition - 1 else holder.layoutPosition
                    if ((batchData?.scenes?.size ?: 0) < position - 1 || position < 0) {
                        return@validate
                    }
                    val scene = batchData?.scenes?.get(position)
                    val sceneParam = scene?.tag as? ExtSceneParam ?: return@validate
                    refreshBatchItems(position)
                    if (sceneParam.batchItem != null) {
                        // Seeks 0.2% of the scene's duration past its start, for example 0.008 s
                        // into a 4 s scene.
                        seekTime = MiscUtils.millisToSeconds(sceneParam.batchItem.track) + scene!!.duration * 0.002f
                    }
                    findViewById<RecyclerView>(R.id.viewList).post {
                        scrollToPosition(position)
                    }
                }
                saveDraft()
                // When the last scene is deleted, fullscreen is left and the ending card plays.
                if (batchData?.scenes?.size == 0) {
                    exitFullScreen()
                    showEndingCard()
                } else {
                    needsRefresh = true
                    updateVideoAfterChange()
                }
            }

            override fun onSplit(holder: BatchEditAdapter.BatchHolderView) {
                splitScene(holder)
            }

            override fun onVideoPause() {
                this@BatchEditActivity.onVideoPause()
            }

            // A pending seekTime wins over the player position. While the player rebuilds, the
            // adapter therefore sees the position it will return to.
            override val currentPosition: Float get() {
                return if (seekTime != -1f) {
                    seekTime
                } else findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS
            }

            override fun onSaveStep(mode: Int) {
                recordUndoStep(mode)
            }

            // Returns true when it only paused, which happens when the video was playing inside
            // this same row. Otherwise it selects the row, expands its menus when it is checked,
            // positions the playhead and plays without vibration. selectedHolder then enables the
            // stop at the row's end.
            override fun togglePlay(holder: BatchEditAdapter.BatchHolderView, item: Scene): Boolean {
                var paused = false
                if (findViewById<VirtualVideoView>(R.id.viewVideo).isPlaying && !canSelectHolder(holder.getLayoutPosition(), holder)) {
                    UiLogger.logLink("togglePlay 1");
                    onVideoPause()
                    updateSelectionAtTime(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS)
                    paused = true
                } else {
                    UiLogger.logLink("togglePlay 2");
                    holder.item = item
                    onVideoPause()
                    refreshMoreState(holder)
                    togglePending = true
                    if (holder.mBeatchItem.isChecked) {
                        pendingShowMore = true
                    }
                    selectedIndex = holder.getLayoutPosition();
                    val duration = holder.item?.duration ?: 0f
                    // 点击的是当前 item 并且已经播放到最后
                    if (holder.getLayoutPosition() == findViewById<BatchProgressView>(R.id.viewProgress).index) {
                        // For the row already under the playhead, the seek back to its start
                        // happens only in the last 2% of the row. A 4 s row starting at 10 s
                        // restarts from 13.92 s and otherwise resumes where it is.
                        val videoCurrentTime = findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS
                        if (videoCurrentTime >= MiscUtils.millisToSeconds(holder.mBeatchItem.track) + duration - duration * 0.02f) {
                            findViewById<VirtualVideoView>(R.id.viewVideo).seekToPosition(MiscUtils.secondsToMillis(MiscUtils.millisToSeconds(getSceneEndTime(holder))).toLong());
                        }
                    } else {
                        findViewById<VirtualVideoView>(R.id.viewVideo).seekToPosition(MiscUtils.secondsToMillis(MiscUtils.millisToSeconds(getSceneEndTime(holder))).toLong());
                    }
                    playVideo(false)
                    selectedHolder = holder
                }
                return paused
            }

            override fun onReFresh() {
                updateSelectionAtTime(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS, false);
            }

            override fun onProportion(holder: BatchEditAdapter.BatchHolderView) {
                openProportionSetting(holder)
            }
        })
        findViewById<AppCompatImageView>(R.id.btnUndo).setOnClickListener { undo() }
        findViewById<AppCompatImageView>(R.id.btnReduction).setOnClickListener { redo() }
        //点击进入到视频输出流程
        findViewById<TextView>(R.id.btnExport).setOnClickListener { startExport() }

    }

    override fun showError(code: Int) {
        DialogToastUtils.dismissProgress()
        MessageUtils.showError(code)
    }

    /**
     * Makes sure the pay helper exists before the popup uses it. The dialog factory can return
     * null, and then nothing is shown.
     */
    private fun showVipPopup() {
        if (null == payHelper) {
            initPayFlow()
        }
        AgentEvent.report("easycut_vippopout")
        payHelper!!.init(50, null, logTag, this)
        val dialog = FrequencyPayTipDialog.getInstance(this, welraRelList, 0.8f)
        if (dialog != null) {
            dialog.setOnClickListener(object : FrequencyPayTipDialog.OnClickListener {
                override fun onTryClick() {
                    dialog.dismiss()
                    AgentEvent.report("subscription")
                    AgentEvent.report("easycut_subscription")
                    // With pay guides loaded, the first guide's item is bought directly. Without
                    // them the VIP page opens instead.
                    if (welraRelList.isNotEmpty()) {
                        payHelper!!.setSubSkus(arrayOf(welraRelList[0].payItem.itemId))
                        payHelper!!.startPurchase(welraRelList[0].payItem)
                        return
                    }
                    AdManager.openVipPage(this@BatchEditActivity, 50)
                }

                // Sets pendingPayCheck, so onResume re-checks VIP status after the VIP page
                // closes.
                override fun onRecoveryClick() {
                    dialog.dismiss()
                    AgentEvent.report("easycut_vippopout_more")
                    AgentEvent.report("subscription")
                    AdManager.openVipPage(this@BatchEditActivity, 50)
                    pendingPayCheck = true
                }
            })
        }
    }

    /**
     * Presenter callback that follows loadWelraRel, which is started from the export cancel path.
     * It replaces the guide list and then shows the popup.
     */
    override fun showPayGuides(guides: List<WelraRelEntities.Entities>?) {
        welraRelList.clear()
        guides?.let {
            welraRelList.addAll(it)
        }
        DialogToastUtils.dismissProgress()
        showVipPopup()
    }


    /**
     * VIP users go straight on to export, and other users get the popup.
     */
    override fun onWealthLoaded() {
        super.onWealthLoaded()
        if (CoreService.getInstance().accountModule.isVip()) {
            startExport()
        } else {
            // 非VIP
            showVipPopup()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results that arrive before the player and draft exist are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return
        }
        if (null == findViewById<VirtualVideoView>(R.id.viewVideo) || null == videoEditor || batchData == null) {
            return
        }
        if (requestCode == 601) {
            val medias = data.getParcelableArrayListExtra<MediaObject>("extra_media_list") ?: return
            recordUndoStep(ADD)
            DialogToastUtils.showProgressWithMessage(this, null)
            val size = medias.size;
            // 调整index,让插入的媒体在 当前选中的Item后面
            var index = findViewById<BatchProgressView>(R.id.viewProgress).index
            // New media go after the row at the progress bar's index. An index out of range falls
            // back to the last row.
            if (index < 0 || index >= batchData?.scenes?.size!!) {
                index = batchData?.scenes?.size!! - 1
            }
            // With an empty list insertIndex stays -1, so the media start at position 0. With
            // three scenes and index 1, they go to positions 2, 3 and so on.
            var insertIndex = -1
            if (batchData?.scenes?.size != 0) {
                insertIndex = index
            }
            val scenes = ArrayList<Scene>();
            var startTime = 0f
            for (n in 0 until size) {
                val media = medias.get(n)
                if (media.mediaType == MediaType.MEDIA_IMAGE_TYPE && !media.gif) {
                    val duration = 4f
                    media.intrinsicDuration = duration
                    media.setTimeRange(0f, duration)
                }
                val scene = Scene()
                scene.replaceMediaObject(media)
                initSceneMedia(scene)
                scenes.add(scene)
                media.duration
                batchData?.scenes?.add(insertIndex + n + 1, scene)
                initVideoTag(scene.firstMediaObject()!!, 0, null)
            }
            // insertIndex now points at the first inserted scene. The loop sums first-media
            // durations until it reaches that position, and once there, neither n nor startTime
            // advances. For durations of 4 s and 2 s followed by an insert at 2, seekTime is 6.01
            // s.
            insertIndex++
            // 设置seekto 位置为 刚刚插入的第一个媒体
            val sceneList = batchData?.scenes
            if (sceneList != null) {
                var n = 0
                for (scene in sceneList) {
                    if (n == insertIndex) {
                        seekTime = 0.01f + startTime
                        continue
                    }
                    n++
                    startTime += scene.firstMediaObject()!!.duration
                }
            }
            SceneValidator.getInstance().validate(this, batchData?.scenes) {
                runOnUiThread { updateVideoAfterChange() }
            }
            UiLogger.logLink("BatchEditActivity addMedia")
            return
        }
        if (606 == requestCode) {
            applyCropResult(resultCode, data)
        } else if (731 == requestCode && resultCode == RESULT_OK) {
            val mediaAsp = adapter?.showHolder?.mBeatchItem?.proportion ?: -1f
            adapter?.showHolder?.mBeatchItem?.proportion = data.getFloatExtra("media_asp", mediaAsp)
            val beginTime = MiscUtils.millisToSeconds(adapter?.showHolder?.mBeatchItem?.track ?: 0)
            val currPlayTime = beginTime + data.getFloatExtra("extra_ext_progress", findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS)
            if (currPlayTime != findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS) {
                updateSelectionAtTime(currPlayTime)
            }
            seekTo(currPlayTime)
        }
    }

    override fun onBackPressed() {
        // A visible panel is closed first, and only a later back press reaches the exit prompt.
        val view = panelView
        if (view != null && view.visibility == View.VISIBLE) {
            hidePanel()
            return
        }
        confirmExit()
    }

    private fun hidePanel() {
        // Fades the panel and slides its content down. The panel becomes GONE only when the slide
        // ends.
        AnimatorUtils.fadeIn(panelView, 200L, null, 1f, 0f)
        ViewAnimations.slideDown(panelView?.findViewById<View>(R.id.llContent), 300L, object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                panelView?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    private fun confirmExit() {
        // Without a toolbar to anchor the dialog, the editor exits with no prompt.
        if (null == findViewById<Toolbar>(R.id.viewToolbar)) {
            exitEditor()
            return
        }
        val service = LayoutInflater.from(this)
        val view = service.inflate(R.layout.layout_edit_exit_tips, null, false)
        val dialog = Dialogs.createViewCancelable(this, view, false)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val window = dialog.window
        val params = window!!.attributes
        params.gravity = Gravity.TOP
        // The prompt is placed just under the toolbar, 10 dp wider than the screen.
        params.width = DensityUtils.getScreenWidth() + DensityUtils.dp2px(10f)
        params.y = findViewById<Toolbar>(R.id.viewToolbar).bottom
        params.x = 0
        dialog.show()
        view.setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            AgentEvent.report("easycut_save")
            dialog.dismiss()
            saveOrExit(true, true)
        }
        view.findViewById<View>(R.id.btnExit).setOnClickListener {
            dialog.dismiss()
            AgentEvent.report("easycut_discard")
            // Discarding deletes a draft that has no stored data, including one inserted
            // automatically in onPrepared. A draft with data is restored from rawData under its
            // original creation time.
            if (TextUtils.isEmpty(rawData)) {
                if (batchData != null) {
                    batchData?.id?.let { DraftStore.getInstance().deleteById(it) }
                }
            } else if (batchData != null) {
                batchData?.setCreateTime(createTime)
                DraftStore.getInstance().updateWithData(batchData, rawData)
            }
            showInterstitialAd()
            exitEditor()
        }
    }

    fun showInterstitialAd() {
        // Active VIP users never see it. Otherwise it shows only when an ad is loaded and no load
        // is in progress.
        if (CoreService.getInstance().accountModule.isVipActive(false)) {
            return
        }
        if (AdUtils.getInstance().isLoadedAd(ServiceCodes.getPrimaryCode()) && !AdUtils.getInstance().isAdLoading(ServiceCodes.getPrimaryCode())) {
            AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456")
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }

    private fun startExport() {
        AgentEvent.report("easycut_export")
        AgentEvent.report("export_click")
        onVideoPause()
        resolutionPicker?.dismiss()
        // Index-based callbacks below take 1-based indices and read scenes[index - 1]. An index
        // above the scene count gets a fallback value.
        if (exportManager == null) {
            exportManager = ExportController(this, object : NoOpExportCallback() {

                // -1 or an index past the end returns the whole timeline length. Any other index
                // returns that scene's duration in milliseconds.
                override fun getTime(curr: Int): Long {
                    if (curr == -1) {
                        return totalDuration.toLong()
                    }
                    val list = batchData?.scenes
                    return if (list == null || curr > list.size) {
                        totalDuration.toLong()
                    } else MiscUtils.secondsToMillis(list.get(curr - 1).duration).toLong()
                }

                /**
                 * 导出调用
                 *
                 */
                override fun setTitle(outputPath: String?) {
                    super.setTitle(outputPath);
                    AgentEvent.report("easycut_export_success")
                    AgentEvent.report("export_success")
                    // Reports the success events, then hands EditActivity deep copies of the
                    // scenes with cloned params. The copies go both in the intent and in
                    // IntentCache. The first scene's proportion is passed only when it is not -1,
                    // and this activity finishes.
                    val scenes = ArrayList<Scene>()
                    batchData?.scenes?.forEach { sour ->
                        val scene = sour.copy()
                        if (scene.tag is ExtSceneParam) {
                            scene.tag = (scene.tag as ExtSceneParam).clone()
                        }
                        scenes.add(scene)
                    }
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
                    val firstScene = batchData?.scenes!![0]
                    val sceneParam = firstScene.tag as ExtSceneParam
                    val proportion = sceneParam.batchItem.proportion
                    if (proportion != -1f) {
                        intent.putExtra("extra_media_proportion", proportion)
                    }
                    intent.setClass(this@BatchEditActivity, EditActivity::class.java)
                    IntentCache.getInstance().put("intent_extra_scene", scenes)
                    startActivity(intent)
                    finish()
                }

                override fun start() {
                    super.start()
                    AgentEvent.report("export_share")
                    AgentEvent.report("easycut_export_share")
                }

                override fun cancel() {
                    super.cancel()
                    // With no pay guide loaded, it is requested first. onWelraRelLoaded then shows
                    // the popup.
                    if (welraRelList.isEmpty()) {
                        DialogToastUtils.showProgressWithMessage(this@BatchEditActivity, "")
                        (presenter as WelraRelPresenter).loadWelraRel()
                        return
                    }
                    showVipPopup()
                }

                // Keeps the current position and rebuilds the preview player.
                override fun setMuted(exported: Boolean) {
                    super.setMuted(exported)
                    seekTime = findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS
                    updateVideoAfterChange()
                }

                // Returns the draft's stored setting, or the type-1 default when none is stored.
                override fun getSelectedState(): ExportSettingDialog.ExportSetting {
                    val json = batchData?.beanSetJson;
                    val bean: ExportSettingDialog.ExportSetting
                    if (!TextUtils.isEmpty(json)) {
                        bean = Gson().fromJson(json, BatchItemTypeToken().type)
                    } else {
                        bean = ExportSettingDialog.ExportSetting.load(1)
                    }
                    return bean
                }

                override fun removeItem(success: Int) {
                    super.removeItem(success)
                    if (success == 1) {
                        AgentEvent.report("easycut_export_success")
                    }
                }

                override fun getCount(): Int {
                    return 6
                }

                fun isTemplate(): Boolean {
                    return false
                }

                fun getBackgroundRes(): Int {
                    return android.R.color.black
                }

                // Uses the row's stored proportion when the scene has a BatchItem. Otherwise it
                // computes the ratio from the scene's fitted size, and it returns 1 for
                // out-of-range indices.
                override fun getScale(index: Int): Float {
                    val scenes = batchData?.scenes
                    if (null != scenes && index <= scenes.size) {
                        val scene = scenes[index - 1]
                        val tag = scene.tag
                        if (tag != null) {
                            val sceneParam = tag as ExtSceneParam
                            if (sceneParam.batchItem != null) {
                                sceneParam.batchItem.proportion
                                return sceneParam.batchItem.proportion
                            }
                        }
                        val listSc = ArrayList<Scene>()
                        listSc.add(scene)
                        val size = Size(0, 0)
                        VirtualUtils.fitSize(listSc, 0f, size)
                        return size.width * 1f / size.height
                    }
                    return 1.0f
                }

                override fun getSceneList(): List<Scene>? {
                    return batchData?.scenes
                }

                override fun getSize(index: Int): Size? {
                    val scenes = batchData?.scenes
                    if (null != scenes && index <= scenes.size) {
                        val size = Size(0, 0)
                        val listSc = ArrayList<Scene>()
                        listSc.add(scenes[index - 1])
                        VirtualUtils.fitSize(listSc, 0f, size)
                        return size
                    }
                    return null
                }

                // Adds every scene to the export editor and reports their summed duration in
                // milliseconds.
                override fun startExportTask(virtualVideo: VirtualVideo, isNativeExternalLibrary: Boolean, loadTemplate: Boolean, previewSize: Size?, callback: ExportHandler.ExportReadyCallback) {
                    var nativeDuration = 0
                    for (scene in batchData?.scenes!!) {
                        virtualVideo.addScene(scene)
                        nativeDuration += MiscUtils.secondsToMillis(scene.duration)
                    }
                    callback.onReady(nativeDuration)
                }

                // Adds the single scene at the 1-based index, but returns the whole timeline
                // length.
                override fun findIndex(editor: VirtualVideo?, index: Int): Int {
                    val scenes = batchData?.scenes
                    if (null != scenes && index <= scenes.size) {
                        editor?.addScene(scenes[index - 1])
                    }
                    return totalDuration
                }

                override fun hasItem(enterType: Int): Boolean {
                    return enterType == 1
                }

                override fun getExportConfig(outSize: Int): ExportConfiguration {
                    return SdkEntry.getSdkService().getExportConfig();
                }

                override fun setFlags(isVideoMode: Boolean, isSuccess: Boolean) {
                    if (isVideoMode && isSuccess) {
                        AgentEvent.report("export_cancel")
                        AgentEvent.report("easycut_export_cancel")
                    }
                }

                // Uses the scene's own cover when generateCovers produced one, otherwise the first
                // scene's cover.
                override fun getName(i: Int): String? {
                    val scenes = batchData?.scenes
                    if (null != scenes && i <= scenes.size) {
                        return if (!TextUtils.isEmpty(coverPaths[i - 1])) {
                            coverPaths[i - 1]
                        } else coverPath
                    }
                    return null
                }

                // A non-empty row label replaces the default path, and out-of-range indices return
                // an empty string.
                override fun getPath(index: Int): String? {
                    val scenes = batchData?.scenes
                    if (null != scenes && index <= scenes.size) {
                        val tag = batchData?.scenes?.get(index - 1)?.tag
                        if (tag is ExtSceneParam && !TextUtils.isEmpty(tag.batchItem.label)) {
                            return tag.batchItem.label
                        }
                        return super.getPath(index)
                    }
                    return ""
                }

                override fun pause() {
                    super.pause()
                    AdManager.showInterstitialWithFlag(this@BatchEditActivity, 0, 1, true)
                }

                // Every failure is reported, and two specific error codes each add their own extra
                // event.
                override fun setQuality(errorCode: Int) {
                    super.setQuality(errorCode)
                    AgentEvent.report("easycut_export_faild")
                    if (errorCode == -401) {
                        AgentEvent.report("generate_faild_key")
                    } else if (errorCode == -281) {
                        AgentEvent.report("export_faild_storage")
                        AgentEvent.report("easycut_export_faild_storage")
                    }
                }
            })
        }
        exportManager?.showExportDialog()
    }

    /**
     * Cancels queued tasks, including any pending cover generation, and releases what
     * loadInitialData opened before finishing.
     */
    fun exitEditor() {
        TaskQueue.getInstance().cancelAll()
        SceneValidator.getInstance().release()
        ThumbCache.getInstance().release()
        finish()
    }

    /**
     * Splits the scene at the progress bar's index at the playhead. The first part keeps the
     * original Scene object, and a copy holding the remainder is inserted right after it.
     */
    private fun splitScene(holder: BatchEditAdapter.BatchHolderView) {
        val scene = batchData?.scenes?.get(findViewById<BatchProgressView>(R.id.viewProgress).index)

        // start is the playhead's offset inside the row in seconds. In a 4 s row with the playhead
        // 1.5 s in, the parts become 1.5 s and 2.5 s.
        val start = findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS - MiscUtils.millisToSeconds(holder.mBeatchItem.track)
        // Splits closer than 0.1 s to either end are refused with a toast. The end check subtracts
        // 0.1% of the duration as slack.
        if (start > 0.1f) {
            if (holder.item != null && holder.item!!.duration - start - holder.item!!.duration * 0.001f <= 0.1f) {
                showToast(getString(R.string.index_txt_tips45, String.format("%s", 0.1f)))
                return
            }

            recordUndoStep(SPLIT)
            if (holder.mBeatchItem.isChecked) {
                pendingShowMore = true
            }

            val newScene = scene?.copy()
            val mediaObject0 = scene!!.firstMediaObject()!!
            val mediaObject1 = newScene?.firstMediaObject()!!

            // Images are split by intrinsic duration. The match cut points, in milliseconds, are
            // divided between the parts: points before the split stay, points up to the old end
            // move to the second part shifted by the split time, and later points are dropped.
            if (mediaObject0.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                val duration = mediaObject0.intrinsicDuration
                mediaObject0.intrinsicDuration = start
                val newDuration = duration - start
                mediaObject1.intrinsicDuration = newDuration
                val videoOb0: VideoOb
                val videoOb1: VideoOb

                if (mediaObject0.tag != null) {
                    videoOb0 = mediaObject0.tag as VideoOb
                    videoOb1 = mediaObject1.tag as VideoOb
                } else {
                    videoOb0 = VideoOb(mediaObject0)
                    videoOb1 = VideoOb(mediaObject1)
                }

                // With a 4 s image, cuts at 500, 2000 and 3500 ms and a split at 1.5 s, the first
                // part keeps 500 and the second gets 500 and 2000.
                val cutPoints = videoOb0.matchCutPoints!!
                val cutPoints0 = ArrayList<Int>()
                val cutPoints1 = ArrayList<Int>()
                for (cut in cutPoints) {

                    if (cut < MiscUtils.secondsToMillis(mediaObject0.intrinsicDuration))
                        cutPoints0.add(cut)
                    else if (cut < MiscUtils.secondsToMillis(duration))
                        cutPoints1.add(cut - MiscUtils.secondsToMillis(mediaObject0.intrinsicDuration))
                }

                if (cutPoints.size > 0) {
                    videoOb0.matchCutPoints = cutPoints0
                    videoOb1.matchCutPoints = cutPoints1
                }

                videoOb0.setSplit(true)
                videoOb0.setSpStart(0f)
                videoOb0.setSpEnd(start)

                videoOb1.setSplit(true)
                videoOb1.setSpStart(0f)
                videoOb1.setSpEnd(newDuration)

                mediaObject0.tag = videoOb0
                mediaObject1.tag = videoOb1

            } else {
                // Videos are split by trim range. For trimStart 2, trimEnd 10 and start 3, the
                // parts become 2 to 5 and 5 to 10.
                mediaObject0.setTimeRange(mediaObject0.trimStart, mediaObject0.trimStart + start)
                mediaObject1.setTimeRange(mediaObject1.trimStart + start, mediaObject1.trimEnd)

                val videoOb0: VideoOb
                val videoOb1: VideoOb
                if (mediaObject0.tag != null) {
                    videoOb0 = mediaObject0.tag as VideoOb
                    videoOb1 = mediaObject1.tag as VideoOb
                } else {
                    videoOb0 = VideoOb(mediaObject0)
                    videoOb1 = VideoOb(mediaObject1)
                }

                videoOb0.setSplit(true)
                videoOb0.setSpStart(mediaObject0.trimStart)
                videoOb0.setSpEnd(mediaObject0.trimEnd)

                videoOb1.setSplit(true)
                videoOb1.setSpStart(mediaObject1.trimStart)
                videoOb1.setSpEnd(mediaObject1.trimEnd)

                mediaObject0.tag = videoOb0
                mediaObject1.tag = videoOb1
            }
            // Clearing the copy's tag lets refreshBatchItems create a fresh ExtSceneParam and
            // BatchItem for the new part.
            newScene!!.tag = null
            batchData?.scenes?.apply { this[findViewById<BatchProgressView>(R.id.viewProgress).index] = scene }
            batchData?.scenes?.add(findViewById<BatchProgressView>(R.id.viewProgress).index + 1, newScene)
            // The seek goes to just before the playhead, which stays in the first part.
            // needsRefresh is false, so onPrepared refreshes the rows and selects the row again.
            seekTime = findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS - scene.duration * 0.001f
            needsRefresh = false
            saveDraft()
            refreshBatchItems(findViewById<BatchProgressView>(R.id.viewProgress).index)
            SceneValidator.getInstance().validate(this, batchData?.scenes) {
                updateVideoAfterChange()
            }
        } else {
            showToast(getString(R.string.index_txt_tips45, String.format("%s", 0.1f)))
        }
    }

    //分割时判断能否加入修改到记录表
    private fun recordUndoStep(mode: Int) {
        recordUndo(mode, null)
    }

    //记录修改时绑定此item
    fun recordUndo(mode: Int, list: ArrayList<Scene>?) {
        // The label is shown in the undo and redo toasts. Unknown modes get an empty label.
        val modeName = when (mode) {
            DELETE -> getString(R.string.index_btn_delete)
            SPLIT -> getString(R.string.index_txt_split)
            TRIM -> getString(R.string.index_txt_trim)
            REMARK -> getString(R.string.easycut_txt_remarks1)
            ADD -> getString(R.string.index_btn_add)
            SORT_CHANGE -> getString(R.string.index_txt_sort)
            CROP -> getString(R.string.index_txt_crop)
            else -> ""
        }
        // The deques hold at most 500 entries and push adds at the head. Dropping the oldest entry
        // from the tail first keeps a full deque from rejecting the push. Any new step clears redo
        // history.
        if (undoStack.size >= 500) undoStack.pollLast()
        undoStack.push(UndoInfo(mode, modeName, list ?: copyScenes(batchData?.scenes)))
        findViewById<AppCompatImageView>(R.id.btnReduction).isEnabled = false
        findViewById<AppCompatImageView>(R.id.btnUndo).isEnabled = true
        redoStack.clear()
    }

    /**
     * Deep-copies scenes and their params with checked and selected cleared, so restored lists
     * carry no stale row selection. A null input returns null.
     */
    fun copyScenes(scenes: List<Scene>?): ArrayList<Scene>? {
        val newList = scenes ?: return null
        val list = ArrayList<Scene>()
        for (i in newList.indices) {
            val scene = newList[i].copy()
            if (scene.tag is ExtSceneParam) {
                scene.tag = (scene.tag as ExtSceneParam).clone()
                if ((scene.tag as ExtSceneParam).batchItem != null) {
                    (scene.tag as ExtSceneParam).batchItem.isChecked = false
                    (scene.tag as ExtSceneParam).batchItem.isSelected = false
                }
            }
            list.add(scene)
        }
        return list
    }

    //视频调整的撤销功能
    private fun undo() {
        // The current list goes onto the redo stack under the popped step's mode and label. The
        // scene list is replaced in place, so the adapter and export callback still hold the same
        // list object.
        if (undoStack.size == 0) {
            findViewById<AppCompatImageView>(R.id.btnUndo).isEnabled = false
            return
        }
        val pop = undoStack.pollFirst()
        val perMod = pop.mode//获取移除场景过程中最后一次的修改
        val prevModeName = pop.name//修改的场景名字
        val currList = copyScenes(batchData?.scenes)//记录场景list 后mode操作后加入到redo

        redoStack.push(UndoInfo(perMod, prevModeName, currList))
        findViewById<AppCompatImageView>(R.id.btnReduction).isEnabled = true

        batchData?.scenes?.clear()
        batchData?.scenes?.addAll(pop.list as ArrayList<Scene>)
        needsRefresh = true
        // The selected index is clamped to the restored size, and an empty list skips the lookup.
        // The seek goes 0.1% of the scene's duration past that row's start.
        var index = findViewById<BatchProgressView>(R.id.viewProgress).index
        if (index > batchData?.scenes!!.size - 1) {
            index = batchData?.scenes!!.size - 1
        }
        val tag = if (batchData?.scenes!!.size > 0) batchData?.scenes?.get(index)?.tag else null
        if (tag is ExtSceneParam && tag.batchItem != null) {
            refreshBatchItems(index)
            val duration = batchData?.scenes?.get(index)?.duration ?: 0f
            seekTime = MiscUtils.millisToSeconds(tag.batchItem.track) + duration * 0.001f
        }
        // Undoing a REMARK step changes only row data, so the rows are refreshed without
        // rebuilding the player.
        if (pop.mode != REMARK) {
            val sceneList = batchData?.scenes
            if (sceneList!!.size > 0) {
                updateVideoAfterChange()
            } else {
                showEndingCard()
            }
        } else {
            adapter?.setList(batchData?.scenes)
            findViewById<RecyclerView>(R.id.viewList).post {
                updateSelectionAtTime(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS, true)
            }
        }
        findViewById<AppCompatImageView>(R.id.btnUndo).isEnabled = undoStack.size != 0
        showToast(String.format("%s%s", getString(R.string.index_txt_revoke, ""), pop.name))
    }

    //视频调整的重做功能
    private fun redo() {
        // Mirrors undo: the current list goes back onto the undo stack and the stored list
        // replaces it in place. The index lookup is wrapped in a try because the clamped index is
        // -1 when the list is empty.
        if (redoStack.size == 0) {
            findViewById<AppCompatImageView>(R.id.btnReduction).isEnabled = false
            return
        }
        val pop = redoStack.pollFirst()
        val perMod = pop.mode
        val prevModeName = pop.name
        val currList = copyScenes(batchData?.scenes)
        val info = UndoInfo(perMod, prevModeName, currList)
        undoStack.push(info)
        batchData?.scenes?.clear()
        batchData?.scenes?.addAll(pop.list as ArrayList<Scene>)
        seekTime = findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS
        needsRefresh = true
        var index = findViewById<BatchProgressView>(R.id.viewProgress).index
        if (index > batchData?.scenes!!.size - 1) {
            index = batchData?.scenes!!.size - 1
        }

        var scene: Scene? = null
        try {
            scene = batchData?.scenes?.get(index)
        } catch (ignore: Exception) {
        }
        if (scene != null) {
            (scene.tag as? ExtSceneParam)?.let {
                if (it.batchItem != null) {
                    refreshBatchItems(index)
                    val duration = batchData?.scenes?.get(index)?.duration ?: 0f
                    seekTime = MiscUtils.millisToSeconds(it.batchItem.track) + duration * 0.001f
                }
            }

        }
        needsRefresh = true
        if (pop.mode != REMARK) {
            val sceneList = batchData?.scenes
            if (sceneList!!.size > 0) {
                updateVideoAfterChange()
            } else {
                showEndingCard()
            }
        } else {
            adapter?.setList(batchData?.scenes)
            findViewById<RecyclerView>(R.id.viewList).post {
                updateSelectionAtTime(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS, true)
            }
        }

        findViewById<AppCompatImageView>(R.id.btnReduction).isEnabled = redoStack.size != 0
        findViewById<AppCompatImageView>(R.id.btnUndo).isEnabled = true
        showToast(String.format("%s%s", getString(R.string.index_txt_restore, ""), info.name))
    }

    /**
     * Media that already carry a tag keep it. New media get a VideoOb built from their current
     * trim range, repeated three times, plus the given trim time and picture info.
     */
    private fun initVideoTag(mediaObject: MediaObject, trimTime: Int, picInfo: ExtPicInfo?) {
        if (mediaObject.tag == null) {
            val videoOb = VideoOb(mediaObject.trimStart, mediaObject.trimEnd, mediaObject.trimStart, mediaObject.trimEnd, mediaObject.trimStart, mediaObject.trimEnd, trimTime, picInfo, 1)
            mediaObject.tag = videoOb
        }
    }

    /**
     * outputSize is seeded with the preview's maximum size as width and 0 as height, and fitSize
     * fills it for the given proportion. The resulting ratio, for example 1920/1080 ≈ 1.78, is
     * applied to both the frame and the player.
     */
    private fun updatePreviewSize(proportion: Float) {
        outputSize!!.setSize(findViewById<VirtualVideoView>(R.id.viewVideo).previewMaxWH, 0)
        VirtualUtils.fitSize(batchData?.scenes, proportion, outputSize)
        val ratio = outputSize!!.width.toFloat() / (outputSize!!.height + 0f)
        findViewById<PreviewFrameLayout>(R.id.pflVideo).setAspectRatio(ratio.toDouble())
        findViewById<VirtualVideoView>(R.id.viewVideo).previewAspectRatio = ratio
    }

    /**
     * Stores the dialog's setting when one exists, the cover and the duration in seconds (0 for an
     * empty list), with the current time as createTime. A draft with id -1 is inserted and takes
     * the new id unless the insert returned -1. Any other draft is updated.
     */
    fun saveBatchData() {
        if (resolutionPicker != null && resolutionPicker?.getSetting() != null) {
            val json = Gson().toJson(resolutionPicker?.getSetting())
            batchData?.setBeanSetJson(json)
        }
        batchData?.setCover(coverPath)
        batchData?.setDuration(if (batchData?.scenes?.size == 0) 0f else MiscUtils.millisToSeconds(totalDuration))
        batchData?.setCreateTime(System.currentTimeMillis())
        if (batchData?.id == -1) {
            batchData?.setName(getString(R.string.easycut_txt_easycut))
            val newID = DraftStore.getInstance().insertAndGetId(batchData)
            if (newID != -1) {
                batchData?.setId(newID)
            }
        } else {
            DraftStore.getInstance().update(batchData)
        }
    }


    /**
     * Returns false only when the row is the bar's current row and the playhead lies within its
     * start and end inclusive. Taps on that row therefore do not seek back to its start.
     */
    private fun canSelectHolder(position: Int, holder: BatchEditAdapter.BatchHolderView): Boolean {
        if (position == findViewById<BatchProgressView>(R.id.viewProgress).index) {
            if (holder.mBeatchItem.track <= MiscUtils.secondsToMillis(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS)
                && holder.mBeatchItem.track + MiscUtils.secondsToMillis((holder.item!!.duration)) >= MiscUtils.secondsToMillis(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS)
            ) {
                return false
            }
        }
        return true
    }

    private fun updateSelectionAtTime(selectTime: Float) {
        updateSelectionAtTime(selectTime, false)
    }

    // 根据选中当前位置时间 ，同步刷新选中的场景
    private fun updateSelectionAtTime(selectTime: Float, notifyByUser: Boolean) {
        // Walks the rows while summing endTime. By time, a row matches when selectTime is greater
        // than its start and at most its end, and time 0 matches the first row. With durations 4
        // and 3, 4 s selects row 0, 4.01 s selects row 1 and 0 selects row 0.
        val count = adapter?.itemCount!!
        var showHolder: BatchEditAdapter.BatchHolderView? = null
        adapter?.showHolder = null
        val footerCount = adapter?.footerLayoutCount!!
        val roundCount = count - footerCount
        var endTime = 0f
        for (n in 0 until roundCount) {
            val itemData = adapter?.getItem(n)
            val isBatch: Boolean
            // A pending selectedIndex from a tap overrides the time match and picks that row
            // directly.
            if (selectedIndex == -1) {
                isBatch = (selectTime > endTime || selectTime == 0f && selectTime == endTime) && selectTime <= (itemData?.duration!! + endTime)
            } else {
                isBatch = n == selectedIndex
            }
            val viewHolder = findViewById<RecyclerView>(R.id.viewList).findViewHolderForAdapterPosition(n)
            if (null == viewHolder) {
                UiLogger.logLink("notifyCurrentPosition viewHolder = null")
                // If the matching row has no holder yet, the list scrolls to it and the whole
                // method runs again after layout. The first scroll to that row is skipped when it
                // is already the first visible row.
                if (isBatch) {
                    if (lastScrollPosition == n) {
                        val layoutManager = findViewById<RecyclerView>(R.id.viewList).layoutManager as LinearLayoutManager
                        if (layoutManager.findFirstVisibleItemPosition() != n) {
                            scrollToPosition(n)
                        }
                    } else {
                        scrollToPosition(n)
                    }
                    lastScrollPosition = n
                    findViewById<RecyclerView>(R.id.viewList).post {
                        updateSelectionAtTime(selectTime, notifyByUser)
                    }
                    return
                }
                // Rows that are off screen and do not match have their checked flag cleared.
                endTime += itemData?.duration!!
                if (itemData.tag != null) {
                    (itemData.tag as ExtSceneParam).batchItem.isChecked = false
                }
            } else {
                val holder = viewHolder as BatchEditAdapter.BatchHolderView
                if (itemData?.tag is ExtSceneParam) {
                    holder.mBeatchItem = (itemData.tag as ExtSceneParam).batchItem
                }
                // 如果 选中了 item
                if (isBatch) {
                    // The matching row takes the pending showMore state. Its selected look is set
                    // after layout so it reflects the player's playing state.
                    showHolder = holder
                    holder.showMore(pendingShowMore)
                    pendingShowMore = null
                    findViewById<RecyclerView>(R.id.viewList).post {
                        holder.setSelectState(itemData, selectTime, findViewById<VirtualVideoView>(R.id.viewVideo).isPlaying)
                    }
                    // For user-driven calls the walk stops at the first match, so later rows keep
                    // their current state.
                    if (notifyByUser) {
                        break
                    }
                } else {
                    holder.reSetState()
                }
                endTime += itemData?.duration!!

            }
        }
        // The tap override applies to one call only.
        selectedIndex = -1
        val target = showHolder
        if (target != null) {
            if (lastScrollPosition != target.layoutPosition) {
                findViewById<RecyclerView>(R.id.viewList).post {
                    scrollToPosition(target.layoutPosition)
                }
            }
            lastScrollPosition = target.layoutPosition
        }
    }

    private fun enterFullScreen() {
        AnimatorUtils.fadeIn(findViewById<AppCompatImageView>(R.id.ivAdd), 230L, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<AppCompatImageView>(R.id.ivAdd).visibility = View.GONE
            }
        }, 1f, 0f)
        findViewById<AppCompatImageView>(R.id.btnHideVideo).visibility = View.GONE
        val progressRect = Rect()
        findViewById<BatchProgressView>(R.id.viewProgress).getHitRect(progressRect)
        val llRootRect = Rect()
        findViewById<LinearLayout>(R.id.lRoot).getHitRect(llRootRect)
        // The frame grows from videoHeight by the space between the progress bar's bottom and the
        // root's bottom, minus 150 dp.
        val flHeight = llRootRect.bottom - progressRect.bottom - DensityUtils.dp2px(150f)
        // During the animation the preview frame follows the new height and the aspect ratio is
        // recomputed as screen width over height. At the end the icon switches, the list scrolls
        // to the expanded row and the player rebuilds 200 ms later at the same position.
        ViewAnimations.animateSizeWithCallbacks(findViewById<FrameLayout>(R.id.flVideo), true, 300, Runnable {
            findViewById<AppCompatImageView>(R.id.btnFullScreen).setImageResource(R.drawable.svg_fold_video_1)
            if (adapter?.showHolder != null) {
                scrollToPosition(adapter?.showHolder!!.layoutPosition)
            }
            findViewById<RecyclerView>(R.id.viewList).postDelayed({
                seekTime = findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS
                needsRefresh = true
                updateVideoAfterChange()
            }, 200L)
        }, Runnable {
            findViewById<PreviewFrameLayout>(R.id.pflVideo).layoutParams.height = findViewById<FrameLayout>(R.id.flVideo).layoutParams.height
            updatePreviewSize(DensityUtils.getScreenWidth() * 1f / findViewById<PreviewFrameLayout>(R.id.pflVideo).layoutParams.height)
        }
        , videoHeight.toFloat(),
            (videoHeight + flHeight).toFloat())//viewVideo高度与点击后视频高度 videoHeight + flHeight
        findViewById<AppCompatImageView>(R.id.btnFullScreen).tag = true
    }
    //退出视频全屏
    private fun exitFullScreen() {
        // Does nothing unless fullscreen is on, so the delete path can call it unconditionally.
        if (findViewById<AppCompatImageView>(R.id.btnFullScreen).tag == null) {
            return
        }
        findViewById<AppCompatImageView>(R.id.ivAdd).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.btnHideVideo).visibility = View.VISIBLE
        AnimatorUtils.fadeIn(findViewById<AppCompatImageView>(R.id.ivAdd), 230L, null, 0f, 1f)
        ViewAnimations.animateSizeWithCallbacks(findViewById<FrameLayout>(R.id.flVideo), true, 300, Runnable {
            findViewById<AppCompatImageView>(R.id.btnFullScreen).setImageResource(R.drawable.svg_fullscreen_1)
            findViewById<RecyclerView>(R.id.viewList).postDelayed({
                seekTime = findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS
                needsRefresh = true
                updateVideoAfterChange()
            }, 100L)
        },
        Runnable {
            findViewById<PreviewFrameLayout>(R.id.pflVideo).layoutParams.height =
                findViewById<FrameLayout>(R.id.flVideo).layoutParams.height
            updatePreviewSize(DensityUtils.getScreenWidth() * 1f / findViewById<PreviewFrameLayout>(R.id.pflVideo).layoutParams.height)
        }
        , findViewById<FrameLayout>(R.id.flVideo).height.toFloat(), videoHeight.toFloat())
        findViewById<AppCompatImageView>(R.id.btnFullScreen).tag = null
    }


    /**
     * Handles three cases. Rows at or above the first visible one use smoothScrollToPosition and
     * remember the target when it is strictly above, so onScrolled can correct it. Visible rows
     * are scrolled by their top offset, capped at the remaining range. Rows below the last visible
     * one are scrolled to and remembered.
     */
    private fun scrollToPosition(n: Int) {
        UiLogger.logLink("scrollToPosition position:$n")
        val firstItem = layoutManager?.findFirstVisibleItemPosition()
        val lastItem = layoutManager?.findLastVisibleItemPosition()
        if (n <= firstItem!!) {
            if (n < firstItem) scrollTarget = n;
            UiLogger.logLink("scrollToPosition n <= firstItem")
            findViewById<RecyclerView>(R.id.viewList).smoothScrollToPosition(n)
        } else if (n <= lastItem!!) {
            UiLogger.logLink("scrollToPosition n <= lastItem")
            val holderTop = findViewById<RecyclerView>(R.id.viewList).findViewHolderForAdapterPosition(firstItem)?.itemView?.top ?: 0
            val targetHolderTop = findViewById<RecyclerView>(R.id.viewList).findViewHolderForAdapterPosition(n)?.itemView?.top
            var top = targetHolderTop ?: (0 - holderTop)
            if (top == 0) {
                top = findViewById<RecyclerView>(R.id.viewList).getChildAt(n - firstItem).top
            }
            val max = findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollRange() - findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollOffset() - findViewById<RecyclerView>(R.id.viewList).computeVerticalScrollExtent()
            if (top > max) {
                top = max
            }
            try {
                // More than one row away on API 22 or later, an accelerate-decelerate curve is
                // used, otherwise a linear one. An Error from the interpolator overload falls back
                // to the plain smoothScrollBy.
                val interpolator: BaseInterpolator = if (abs(n - firstItem) > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    AccelerateDecelerateInterpolator()
                else
                    LinearInterpolator()
                findViewById<RecyclerView>(R.id.viewList).smoothScrollBy(0, top, interpolator)
            } catch (err: Error) {
                findViewById<RecyclerView>(R.id.viewList).smoothScrollBy(0, top)
            }
        } else {
            UiLogger.logLink("scrollToPosition 滑动到指定的item")
            // The target is not laid out yet, so onScrolled aligns it once it appears.
            scrollTarget = n;
            findViewById<RecyclerView>(R.id.viewList).smoothScrollToPosition(n)
        }
    }

    /**
     * Holds the undo modes stored in UndoInfo and two launch helpers. Undo and redo of REMARK skip
     * the player rebuild.
     */
    companion object {

        // 撤销记录的操作类型
        private const val DELETE = 1
        private const val SPLIT = 2
        private const val TRIM = 3
        private const val REMARK = 4
        private const val ADD = 5
        private const val SORT_CHANGE = 6
        private const val CROP = 7

        /**
         * The extra key matches the id lookup in loadInitialData.
         */
        fun startWithId(context: Context, id: Int) {
            val intent = Intent(context, BatchEditActivity::class.java)
            intent.putExtra("intent_extra_short_id", id)
            context.startActivity(intent)
        }

        /**
         * The extra key matches the scene list read in loadInitialData when no id is passed.
         */
        fun startWithScenes(context: Context, scenes: ArrayList<Scene>) {
            val intent = Intent(context, BatchEditActivity::class.java)
            intent.putExtra("intent_extra_scene", scenes)
            context.startActivity(intent)
        }
    }


    /**
     * Turns off bar vibration, pauses the player and shows the play icon. Nearly every edit calls
     * it before changing scenes.
     */
    fun onVideoPause() {
        findViewById<BatchProgressView>(R.id.viewProgress).setVibration(false);
        findViewById<VirtualVideoView>(R.id.viewVideo).pause()
        findViewById<AppCompatImageView>(R.id.btnPlay).setImageResource(R.drawable.svg_play2_2_22dp)
    }

    fun onVideoStart() {
        playVideo(true)
    }

    /**
     * The vibration flag goes to the progress bar. The play button passes true and row playback
     * passes false.
     */
    fun playVideo(vibration: Boolean) {
        findViewById<BatchProgressView>(R.id.viewProgress).setVibration(vibration);
        findViewById<VirtualVideoView>(R.id.viewVideo).play()
        findViewById<AppCompatImageView>(R.id.btnPlay).setImageResource(R.drawable.svg_suspend2_1)
    }

    private fun hideAllMoreMenus() {
        hideMoreMenus(-1)
    }

    /**
     * Clears the single-row selection and collapses the menus of every visible row except
     * position, where -1 means all rows.
     */
    private fun hideMoreMenus(position: Int) {
        selectedHolder = null
        val count = adapter?.itemCount!! - adapter?.footerLayoutCount!!
        for (n in 0 until count) {
            if (position == -1 || n != position) {
                val holder = findViewById<RecyclerView>(R.id.viewList).findViewHolderForLayoutPosition(n)
                holder?.let {
                    (it as BatchEditAdapter.BatchHolderView).hideMore()
                }
            }
        }
    }

    private fun saveDraft() {
        saveOrExit(true, false)
    }

    /**
     * Works in two passes. A save request first renders covers on the task queue, then calls back
     * with saveMode false, which persists the draft. For example, saveDraft goes through
     * saveOrExit(true, false), then cover generation, then saveOrExit(false, false), which reaches
     * saveBatchData.
     */
    private fun saveOrExit(saveMode: Boolean, showSaveTip: Boolean) {
        if (batchData == null) {
            return
        }

        // A save with the toast skips regeneration when a cover already exists. A save with the
        // toast also shows ads and exits.
        if (!saveMode || (showSaveTip && !TextUtils.isEmpty(coverPath))) {
            saveBatchData()
            if (showSaveTip) {
                showToastRes(R.string.template_txt_tips4)
                AdManager.showInterstitialWithFlag(this, 0, 0, true)
                showInterstitialAd()
                exitEditor()
            }
            return
        }
        // The blocking progress dialog appears only for a save that will exit.
        if (showSaveTip) {
            DialogToastUtils.showProgressDialog(this, "", false, null);
        }
        generateCovers(Runnable {
            runOnUiThread {
                DialogToastUtils.dismissProgress()
                saveOrExit(false, showSaveTip)
            }
        })
    }

    // 为每个场景生成封面图
    private fun generateCovers(done: Runnable?) {
        // Runs as a priority-30 queued task. It iterates over a copy of the scene list, so edits
        // made meanwhile cannot disturb the iteration, and it resets one editor for each scene.
        TaskQueue.getInstance().addTask(RunnablePriority(30, Task2 {
            try {
                UiLogger.logDebug(logTag, "refreshCover 2");
                if (!isDestroyed && batchData?.scenes != null && batchData?.scenes!!.size != 0) {
                    val editor = VirtualVideo();
                    val iterator = ArrayList(batchData?.scenes!!).iterator()
                    var index = 0
                    try {
                    while (iterator.hasNext()) {
                        val scene = iterator.next()
                        // After destruction the task stops without running done, and the finally
                        // block still clears the editor.
                        if (isDestroyed) return@Task2;
                        editor.reset();
                        editor.addScene(scene);
                        val size = Size(0, 0);
                        val listSc = ArrayList<Scene>();
                        listSc.add(scene);
                        VirtualUtils.fitSize(listSc, 0f, size);
                        val ratio = size.width * 1f / size.height
                        val coverSize = Size(0, 0);
                        // The cover's longer side is ScreenConfig.coverSize and the other side follows
                        // the scene's aspect. A 16:9 scene gets COVER_SIZE by COVER_SIZE / 1.777.
                        if (ratio > 1) {
                            coverSize.width = ScreenConfig.coverSize;
                            coverSize.height = (coverSize.width / ratio).toInt();
                        } else {
                            coverSize.width = (ScreenConfig.coverSize * ratio).toInt();
                            coverSize.height = ScreenConfig.coverSize;
                        }
                        // Snapshots are taken at 0.1 s. Shorter scenes use their midpoint instead,
                        // so a 0.06 s scene is captured at 0.03 s.
                        var snapshotTime = 0.1f;
                        if (scene.duration < 0.1) {
                            snapshotTime = scene.duration / 2;
                        }
                        val bitmap = editor.getSnapshot(this@BatchEditActivity, MiscUtils.secondsToMillis(snapshotTime).toLong(), coverSize.width, coverSize.height)
                        if (bitmap != null) {
                            val path = PathUtils.getFilePath(FileUtil.getTempFolder(), "cover_$index", "jpg");
                            ImageSaver.saveBitmap(bitmap, path);
                            bitmap.recycle();
                            coverPaths[index] = path;
                            // The first scene's snapshot also becomes the draft's cover.
                            if (index == 0) {
                                coverPath = path;
                            }
                        }
                        index++
                    }
                    } finally {
                        editor.clearAll();
                    }
                    // done also runs for an empty list and after an exception, so the caller's
                    // progress dialog is always dismissed unless the activity is destroyed.
                    done?.run();
                    return@Task2
                }
                done?.run();
            } catch (e: Exception) {
                e.printStackTrace();
                done?.run();
            }
        }))
    }

    /**
     * 关于按比例播放等
     */
    private fun openProportionSetting(holder: BatchEditAdapter.BatchHolderView) {
        // Passes the row's current proportion and the playhead's offset inside the row. The 731
        // result is handled in onActivityResult.
        val proportion = holder.mBeatchItem.proportion
        val time = MiscUtils.millisToSeconds(MiscUtils.secondsToMillis(findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS) - holder.mBeatchItem.track)
        ProportionSetActivity.launch(this@BatchEditActivity, holder.item, proportion, time, 731)
    }
    // 裁剪界面生成页面
    private fun applyCropResult(resultCode: Int, data: Intent?) {
        // Copies crop mode, clip rect, show rect, angle and flip from the returned scene's first
        // media onto the expanded row's first media. A CROP undo step is recorded at most once, at
        // the first difference found.
        if (resultCode != RESULT_OK || data == null) return
        val scene = data.getParcelableExtra<Scene>("intent_extra_scene") ?: return
        val src = scene.firstMediaObject()!!
        val holder = adapter?.showHolder ?: return
        val object0 = holder.item?.firstMediaObject() ?: return

        var hasChanged = false
        val srcVideoOb = src.tag as VideoOb
        val dstVideoOb = object0.tag as VideoOb

        // 原来的裁剪时间是否不一样。
        if (dstVideoOb != null) {
            // The crop-mode check records the undo step before the mode is overwritten, so the
            // snapshot holds the old state.
            if (dstVideoOb.cropMode != srcVideoOb.cropMode) {
                recordUndoStep(CROP)
                hasChanged = true
            }
            dstVideoOb.cropMode = srcVideoOb.cropMode
        } else {
            object0.tag = srcVideoOb
        }
        if (!hasChanged) {
            val ret = object0.clipRectCopy == src.clipRectCopy
            if (!ret) {
                recordUndoStep(CROP)
                hasChanged = true
            }
        }
        object0.setClipRect(src.clipRect)
        val srcRectF = src.clipRectCopy;
        val srcRectFShow = object0.showRectCopy;
        // When the clip's aspect differs from the shown rect's aspect, a new show rect is built
        // from the same left and top.
        if (srcRectF.width() / srcRectF.height() != srcRectFShow.width() / srcRectFShow.height()) {
            val objectShowRectF = RectF(0f, 0f, 0f, 0f);
            val width: Float
            val height: Float
            // Portrait media keep the shown width and derive the height from the clip aspect,
            // scaled by the preview frame's aspect, while landscape media keep the height. With a
            // 1080×607 frame, a shown width of 0.5 and a square clip, the height is 540/607 ≈
            // 0.89.
            if (object0.width < object0.height) {
                width = srcRectFShow.width();
                height = findViewById<PreviewFrameLayout>(R.id.pflVideo).width * width * srcRectF.height() / srcRectF.width() / findViewById<PreviewFrameLayout>(R.id.pflVideo).height;
            } else {
                height = srcRectFShow.height();
                width = findViewById<PreviewFrameLayout>(R.id.pflVideo).height * height * srcRectF.width() / srcRectF.height() / findViewById<PreviewFrameLayout>(R.id.pflVideo).width;
            }
            val left = srcRectFShow.left
            val top = srcRectFShow.top
            objectShowRectF.set(left, top, width + left, height + top);
            // If nothing has changed so far, a new show rect that does not fit inside the old one
            // counts as a change. A zero-height returned rect is ignored.
            if (!hasChanged && src.showRectCopy.height() != 0f) {
                if (!object0.showRectCopy.contains(src.showRectCopy)) {
                    recordUndoStep(CROP)
                    hasChanged = true
                }
            }
            object0.setShowRect(objectShowRectF);
        }
        if (src.showAngle != object0.showAngle) {
            if (!hasChanged) {
                recordUndoStep(CROP)
                hasChanged = true
            }
            object0.setShowAngle(src.showAngle)
        }
        // 是否有切换上下翻转
        if (object0.flipType != src.flipType) {
            if (!hasChanged) {
                recordUndoStep(CROP)
                hasChanged = true
            }
            object0.flipType = src.flipType
        }
        // 更新时间。
        var progressPosition = 0;
        // Seeks to the row's start plus the offset returned by the crop screen, then rebuilds the
        // player with the rows already refreshed.
        adapter?.showHolder?.mBeatchItem?.let {
            progressPosition = it.track
        }
        val time = MiscUtils.millisToSeconds(progressPosition) + data.getFloatExtra("extra_ext_progress", findViewById<VirtualVideoView>(R.id.viewVideo).currentPositionForSS)
        seekTime = time
        needsRefresh = true
        // 更新视频流程
        updateVideoAfterChange()
    }

}
