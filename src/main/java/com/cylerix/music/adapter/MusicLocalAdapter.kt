/*
 * Lists local music files; tapping a row selects it, loads its waveform when missing, expands a
 * scrollable waveform panel and plays the file through one shared VirtualAudio. checkId holds the
 * selected data index and playPosition holds the row bound to the player. Rows are reached by
 * getViewByPosition with headerLayoutCount added, and each lookup may return null for rows not
 * laid out. Loaded waveforms come back through WaveLoadListener and a main-looper Handler to
 * updateLoadedItem. Scrolling a panel pauses playback, computeScroll restarts the player at the
 * scrolled time, and the use button reports analytics and posts a MusicChangeNotifi.
 */
package com.cylerix.music.adapter

import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.editor.host.PositionListener
import app.editor.host.ScrollInterceptor
import app.editor.log.UiLogger
import app.media.EditorUtils
import app.media.ScreenConfig
import app.permission.TimeFormatter
import app.permission.ToastUtil
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.R
import com.cylerix.core.VirtualAudio
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.models.media.CaptionLiteObject
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Music
import com.cylerix.core.models.media.Scene
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.model.AudioInfo
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.SoundInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.model.timedata.TimeDataInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.model.MusicChangeNotifi
import com.cylerix.view.ExpRangeSeekBar
import com.cylerix.view.edit.MusicVolumeLineGroup
import com.cylerix.view.edit.listener.OnThumbNailListener
import com.cylerix.view.widgets.ThumbHorizontalScrollView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import bolts.Task
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

/**
 * The constructor list becomes the adapter's data, and getItemPosition on an element gives the
 * data index that checkId and playPosition are compared with.
 */
class MusicLocalAdapter constructor(layoutResId: Int, mWebMusicInfos: ArrayList<WebMusicInfo>) :
    BaseQuickAdapter<WebMusicInfo, BaseViewHolder>(layoutResId, mWebMusicInfos) {
    /**
     * Set true by panel scrolls and by playAt, set false by refreshAfterStop, and copied from
     * autoPlay when another row is tapped; while true, onCompletion restarts playback and realigns
     * the waveform start.
     */
    private var isScrolling: Boolean = false
    /**
     * Lets playAt build a player when none exists yet; cleared by stopPlayback.
     */
    private var autoPlay: Boolean = false
    /**
     * Length in ms of the file being handled, read from VirtualUtils.getVideoDuration and raised
     * to at least 1000 at every assignment, so a 600 ms file is treated as 1000 ms.
     */
    private var duration: Int = 0
    /**
     * Start of the playback range in ms, as last given to startPlayback or prepareAudio;
     * onPlayStateChanged adds it to the player's progress.
     */
    private var startTime: Int = 0
    /**
     * Last playback position within the file in ms, written by onPlayStateChanged and put on the
     * range seek bar by convert.
     */
    private var progress: Int = 0
    /**
     * Scrolled position in ms in the bound file; reset to 0 when a row is bound fresh, capped at
     * duration in computeScroll, and passed as the start offset in useCurrent's AudioMusicInfo.
     */
    private var currentTime: Int = 0
    /**
     * Sentinel -1 meaning no row, compared with checkId and playPosition.
     */
    private var noPosition: Int = -1
    /**
     * Data index of the selected row, or -1 when nothing is selected.
     */
    private var checkId: Int = -1
    /**
     * Copied from checkId on every scroll step; computeScroll acts only when it equals
     * playPosition, so a scroll made while another row was selected does not restart playback.
     */
    private var scrollId: Int = -1
    /**
     * End of the playback range in ms; holds 10000 until a row sets it.
     */
    private var endTime: Int = 10000
    private val selArr = ArrayList<Int>()
    private val selPosMap = HashMap<Int,String>()
    /**
     * Launcher mode that chooses the analytics events and the notification type in reportUse;
     * starts as pick mode and can be changed through setSourceType.
     */
    private var sourceType = MusicActivity.launcher.getModePick()
    /**
     * Host hooks, set through setAdapterCallback.
     */
    private var adapterCallback: AdapterCallback?=null
    /**
     * One player for all rows, created on first use by startPlayback or prepareAudio and
     * afterwards stopped and reset rather than replaced when another file is loaded.
     */
    private var virtualAudio: VirtualAudio? = null
    /**
     * Data index of the row whose panel is bound to the player, or -1; playAt sets it when it
     * starts playback, and resetPlayback clears it.
     */
    private var playPosition: Int = -1


    /**
     * Attached to the scroll view of the bound row; convert, bindItemViews and updateLoadedItem
     * detach it from rows they collapse.
     */
    private val scrollListener = object : ScrollInterceptor {
        override fun computeScroll(scrollPos: Int) {
            // Stops once the host reports it is finishing, before any player or view work.
            if (adapterCallback?.isActivityFinish()!!){
                return
            }
            UiLogger.logDebug(
                "onSeekTo",
                "onSeekTo2: progress:$scrollPos checkid:$checkId scrollId:$scrollId"
            )
            // Restarts playback only when the last scroll happened while the selection matched the
            // bound row.
            if (scrollId == playPosition) {
                // Caps the scroll position at the file length: a scrollPos of 7200 with a 5000 ms
                // duration gives currentTime 5000.
                if (scrollPos > duration) {
                    currentTime = duration
                } else {
                    currentTime = scrollPos
                }

                // Rebuilds the player for the playPosition file over 0..duration and seeks to
                // currentTime when it is above 0.
                startPlayback(context, 0, duration, currentTime, true)
                // Shows the row as playing: current time label set, index and play icon hidden,
                // animation shown.
                if (playPosition != noPosition) {
                    val itemAt = getItemAt(playPosition)
                    itemAt?.let {
                        val pos = getItemPosition(itemAt)
                        getViewByPosition(pos + headerLayoutCount, R.id.tvCurTime)?.let {
                            (it as TextView).text = TimeFormatter.formatTime(currentTime.toLong())
                        }
                        getViewByPosition(pos + headerLayoutCount, R.id.tvPosition)?.let {
                            it.visibility = View.GONE
                        }
                        getViewByPosition(pos + headerLayoutCount, R.id.animaMusic)?.let {
                            it.visibility = View.VISIBLE
                        }
                        getViewByPosition(pos + headerLayoutCount, R.id.ivPlay)?.let {
                            it.visibility = View.GONE
                        }
                    }
                }
            }
        }

        override fun onActionDown() {

        }

        override fun onActionUp() {

        }

        override fun isIntercept(): Boolean {
            return false
        }

        // Runs on each scroll step: flags scrolling, pauses any playback, and moves the waveform
        // start and the time label to the scroll view's progress.
        override fun onScrollChanged(scrollPos: Int, bottom: Boolean, top: Boolean) {
            isScrolling = true
            if (virtualAudio?.isPlaying()!!) {
                pauseIfPlaying()
            }
            if (playPosition != noPosition) {
                val itemAt = getItemAt(playPosition)
                itemAt?.let {
                    val pos = getItemPosition(itemAt)
                    var moveScroll: Int
                    getViewByPosition(pos + headerLayoutCount, R.id.waveVolume)?.let {
                        val musicLineGroup = it as MusicVolumeLineGroup
                        // scrollPos is in pixels; the start is the scrolled time in ms.
                        musicLineGroup.setStart((getViewByPosition(pos + headerLayoutCount, R.id.thsv) as ThumbHorizontalScrollView?)?.progress ?: 0)
                    }
                    val timeTv = getViewByPosition(pos + headerLayoutCount, R.id.tvCurTime)
                    val thvs =
                        getViewByPosition(pos + headerLayoutCount, R.id.thsv) as ThumbHorizontalScrollView?
                    if (timeTv != null && thvs != null) {
                        // Progress is taken as a magnitude and capped at duration: -300 shows as
                        // 300 ms, and 12000 with a 9000 ms file shows 9000 ms.
                        moveScroll = Math.abs(thvs.progress)
                        if (moveScroll > duration) moveScroll = duration
                        (timeTv as TextView).text = TimeFormatter.formatTime(
                            moveScroll.toLong()
                        )
                    }
                }
            }
            // Records which selection this scroll belongs to, for the check in computeScroll.
            scrollId = checkId
        }

    }

    /**
     * Handed to the bound row's MusicVolumeLineGroup; only getScroll, getMaxWdith and
     * getCurrentItemTime return values that depend on state, and the other members return fixed
     * values or do nothing.
     */
    private val thumbNailListener = object : OnThumbNailListener {
        override fun isShowMenu(): Boolean {
            return false
        }

        override fun onScene(index: Int) {

        }

        override fun onTransition(index: Int) {

        }

        override fun onEnding() {

        }


        override fun checkActionEnable(isMenu: Boolean): Boolean {
            return false
        }

        override fun isFromBatch(): Boolean {
            return false
        }

        override fun getCover(): CaptionLiteObject {
            return CaptionLiteObject("")
        }

        override fun isBatchOpen(): Boolean {
            return false
        }

        override fun isRemaining(): Boolean {
            return false
        }

        override fun getEnding(): MediaObject {
            return MediaObject()
        }

        override fun getCoordinates(coordinate: Int, endTime: Int): Int {
            return 0
        }

        override fun checkShowTransitionTip(endX: RectF) {}

        override fun onTrimTipsShow(fromRect: RectF, toRect: RectF) {

        }

        override fun onClickCover() {

        }

        override fun getMusicDataGroupList(): java.util.ArrayList<TimeDataInfo<Any>> {
            return ArrayList()
        }

        override fun getDataGroupList(): java.util.ArrayList<TimeDataInfo<Any>> {
            return ArrayList()
        }


        override fun getSceneList(): MutableList<Scene> {
            return ArrayList()
        }

        // Returns the bound row's scroll view, or null when no row is bound, the index is out of
        // range or the row is not laid out.
        override fun getScroll(): ThumbHorizontalScrollView? {
            if (playPosition != noPosition) {
                val itemAt = getItemAt(playPosition)
                itemAt?.let {
                    val pos = getItemPosition(itemAt)
                    val thvs =
                        getViewByPosition(pos + headerLayoutCount, R.id.thsv) as ThumbHorizontalScrollView?
                    if (thvs != null) {
                        return thvs
                    }
                }
            }
            return null
        }

        // Width in pixels of the bound row's scroll view, or 0 under the same conditions as
        // getScroll.
        override fun getMaxWdith(): Int {
            if (playPosition != noPosition) {
                val itemAt = getItemAt(playPosition)
                itemAt?.let {
                    val pos = getItemPosition(itemAt)
                    val thvs = getViewByPosition(pos + headerLayoutCount, R.id.thsv)
                    if (thvs != null) {
                        return thvs.width
                    }
                }
            }
            return 0
        }

        override fun isCanLongPress(): Boolean {
            return false
        }

        override fun isCanScroll(): Boolean {
            // The only Boolean member of this listener that returns true.
            return true;
        }

        override fun refreshMatchCut(viewPosition: Int) {

        }

        override fun onBeginRecord(duration: Int) {

        }

        override fun getRightSpace(): Int {
            return 0
        }

        override fun isWelt(): Boolean {
            return false
        }

        override fun onLongBegin(position: Int) {

        }

        override fun onLongSort(from: Int, to: Int) {

        }

        override fun isCanTrim(isLeft: Boolean, X0: Float): Boolean {
            return false
        }

        override fun onLongUp(shouldAnimator: Boolean, targetX: Int, runnable: Runnable) {

        }

        override fun onLoad(progress: Int, isSuccess: Boolean) {

        }

        override fun setSceneList(sceneList: MutableList<Scene>, position: Int) {

        }

        override fun registerPositionListener(listener: PositionListener) {

        }

        override fun unregisterPositionListener(listener: PositionListener) {

        }

        override fun setDisallowInterceptTouch(disallow: Boolean) {

        }

        override fun isLoadThumb(): Boolean {
            return false
        }

        override fun getMode(): Int {
            return 0
        }

        override fun getCurrentItemTime(): Float {
            // Reports the global zoom time, the same value convert and bindItemViews divide by
            // when sizing the scroll line.
            return ScreenConfig.zoomTime
        }

        override fun onMute(isMute: Boolean): Boolean {
            return false
        }

        override fun refreshMeasuredDimension(width: Int, height: Int) {

        }

        override fun onAiScene(showMode: Int) {

        }

        override fun getIndexStartTime(index: Int): Int {
            return 0
        }

        override fun onSaveDraft(type: Int) {

        }

        override fun onSeekTo(progress: Int, duration: Int, isPlay: Boolean) {

        }

        override fun onSaveMediaStep(stepMsg: String, position: Int) {

        }

        override fun getTransitionIndex(): Int {
            return 0
        }

        override fun setSceneList(sceneList: MutableList<Scene>, isScroll: Boolean) {

        }
    }

    /**
     * Message code for a finished waveform load; the message object carries the WebMusicInfo.
     */
    private val loadedMessageWhat = 2002

    /**
     * Runs on the main looper, so the view updates in updateLoadedItem happen on the main thread
     * whichever thread posted the message.
     */
    private var loadHandler: Handler? = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            if (msg.what == loadedMessageWhat) {
                val webMusicInfo = msg.obj as WebMusicInfo
                val itemPosition = getItemPosition(webMusicInfo)
                val checkPos = getCheckId()
                // Skips items no longer in the list (-1) and loads that finished after the user
                // selected another row; the points stay on the item for its next tap.
                if (itemPosition != -1 && checkPos == itemPosition) {
                    var oldPlayPosition = noPosition
                    UiLogger.logDebug(
                        "MusicLocalAdapter",
                        "MSG_FINISHED_LOAD:postion:${itemPosition} mPlayPosition:${playPosition}"
                    )
                    // A valid previous row (0 <= playPosition < data.size) is saved before
                    // updateLoadedItem, which can reassign playPosition through playAt, and that
                    // row is rebound both before and after.
                    if (playPosition > noPosition && playPosition < data.size) {
                        oldPlayPosition = playPosition
                        notifyItemChanged(playPosition + headerLayoutCount)
                    }
                    updateLoadedItem(itemPosition, webMusicInfo)
                    if (oldPlayPosition != noPosition) {
                        notifyItemChanged(oldPlayPosition + headerLayoutCount)
                    }
                }

            }
        }
    }

    /**
     * Rebinds a row from scratch: visibilities are reset first because holders are reused, then
     * the waveform panel is filled only for playPosition and stripped of listeners on every other
     * row.
     */
    override fun convert(holder: BaseViewHolder, info: WebMusicInfo) {
        val mMusicLine = holder.getView<LinearLayout>(R.id.llMain)
        val tvPosition = holder.getView<TextView>(R.id.tvPosition)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val tvSize = holder.getView<TextView>(R.id.tvSize)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        val mExpRangeSeekBar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        val waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val thvs = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        val tvCurTime = holder.getView<TextView>(R.id.tvCurTime)
        val llMusicWave = holder.getView<LinearLayout>(R.id.llMusicWave)
        val animaMusic = holder.getView<LottieAnimationView>(R.id.animaMusic)
        val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
        val pbload = holder.getView<ProgressBar>(R.id.pbLoad)

        tvUse.visibility = View.GONE
        animaMusic.visibility = View.GONE
        ivPlay.visibility = View.GONE
        tvPosition.visibility = View.VISIBLE
        pbload.visibility = View.GONE

        // Compares data indexes; while playPosition is -1 no row in the list matches, so every
        // panel is collapsed.
        if (playPosition == getItemPosition(info)) {
            mExpRangeSeekBar.let {
                it.setDuration(duration)
                it.setHandleValue(0, duration)
                it.progress = progress
                /**控制自动滚动 */
                it.setAutoScroll()
            }
            // The range goes in as seconds: an endTime of 10000 gives 10.0.
            virtualAudio?.setTimelineRange2(startTime / 1000.0f, endTime / 1000.0f)
            virtualAudio?.setListener(playerListener)
            waveVolume.let {
                it.setDataList(info.waveList, createSoundInfo(info.localPath))
                it.setStart(currentTime)
                it.setListener(thumbNailListener)
            }
            thvs.let {
                it.setScrollViewListener(scrollListener)
                it.setDuration(duration)
                // Line width in pixels is ceil(seconds / zoomTime * itemSize): if millisToSeconds
                // gives 30 for a 30000 ms file, a zoomTime of 2 and an itemSize of 50 make 750.
                it.setLineWidth(Math.ceil((EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble()).toInt())
            }
            tvCurTime.text = TimeFormatter.formatTime(currentTime.toLong())
            llMusicWave.visibility = View.VISIBLE
            // The bound row shows the animation while the player reports playing, and the play
            // icon otherwise.
            if (virtualAudio != null) {
                if (virtualAudio?.isPlaying()!!) {
                    animaMusic?.visibility = View.VISIBLE
                    tvPosition?.visibility = View.GONE
                    ivPlay?.visibility = View.GONE
                } else {
                    animaMusic?.visibility = View.GONE
                    tvPosition?.visibility = View.GONE
                    ivPlay?.visibility = View.VISIBLE
                }
            }
        } else {
            // Detaching here stops a holder reused from the bound row from forwarding its waveform
            // and scroll callbacks.
            waveVolume.setListener(null)
            thvs.setScrollViewListener(null)
            llMusicWave.visibility = View.GONE
        }
        tvPosition.tag = info

        tvTitle.text = info.musicName
        info.checkExists()
        // Numbering is 1-based from the data index, so the first item shows 1.
        tvPosition.text = (getItemPosition(info) + 1).toString()
        tvTime.text = TimeFormatter.formatTime(info.duration.toLong())
        tvSize.text = info.size

        // The use button appears only for items whose exists() is true.
        if (info.exists()) {
            tvUse.visibility = View.VISIBLE
        }

        // Tapping the row body selects it, expands it or toggles playback through bindItemViews.
        mMusicLine.setOnClickListener {
            bindItemViews(holder,info)
        }
        tvUse.setOnClickListener {
            // Selects this row first, because useCurrent acts on checkId.
            checkId=getItemPosition(info)
            useCurrent()
        }

        UiLogger.logDebug("MusicLocalAdapter", "convert12:position:${getItemPosition(info)}")

    }

    /**
     * Handles a tap on a row. A tap on the selected row binds or reopens its panel and toggles
     * playback, starts the waveform load, or reports a missing file. A tap on another row
     * collapses the previously bound and selected rows, selects this one, and then either starts
     * the load or binds the panel fresh, prepares the player from 0 and starts it.
     */
    private fun bindItemViews(helper:BaseViewHolder,position: WebMusicInfo) {
        position.checkExists()
        val llMusicWave = helper.getView<LinearLayout>(R.id.llMusicWave)
        val ivPlay = helper.getView<ImageView>(R.id.ivPlay)
        val tvPosition = helper.getView<TextView>(R.id.tvPosition)
        val waveVolume = helper.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val animaMusic = helper.getView<LottieAnimationView>(R.id.animaMusic)
        val pbLoad = helper.getView<ProgressBar>(R.id.pbLoad)
        // Branch for a tap on the row that is already selected.
        if (checkId == getItemPosition(position)) {
            if (position.exists()) {
                // The waveform is already loaded, so the panel can be shown and played at once.
                if (position.waveList != null && position.waveList.isNotEmpty()) {
                    val thvs = helper.getView<ThumbHorizontalScrollView>(R.id.thsv)
                    duration = VirtualUtils.getVideoDuration(position.localPath)
                    if (duration < 1000) duration = 1000
                    // The panel is not yet bound to the player: collapse the previously bound row
                    // and bind this one from time 0.
                    if (playPosition != checkId) {
                        checkId = getItemPosition(position)
                        currentTime = 0
                        // headerLayoutCount converts a data index to an adapter position; with one
                        // header, data index 2 is adapter position 3.
                        val p = playPosition + headerLayoutCount
                        val waveLinearLayout = getViewByPosition(p, R.id.llMusicWave)
                        if (waveLinearLayout != null) {
                            waveLinearLayout.visibility = View.GONE
                            getViewByPosition(p, R.id.waveVolume)?.let {
                                (it as MusicVolumeLineGroup).setListener(null)
                            }
                            getViewByPosition(p, R.id.thsv)?.let {
                                (it as ThumbHorizontalScrollView).setScrollViewListener(null)
                            }
                        }
                        llMusicWave.visibility = View.VISIBLE
                        pbLoad.visibility = View.GONE
                        if (waveVolume != null) {
                            waveVolume.setDataList(position.waveList, createSoundInfo(position.localPath))
                            waveVolume.setListener(thumbNailListener)
                        }
                        thvs?.setScrollViewListener(scrollListener)
                        // Loads this file into the player over its full length; the playAt call
                        // below then toggles it.
                        prepareAudio(context, 0, duration)
                    } else {
                        llMusicWave.visibility = View.VISIBLE
                    }
                    // playAt pauses a playing player; otherwise it records playPosition and starts
                    // the player.
                    playAt(getItemPosition(position))
                    if (virtualAudio != null) {
                        val playing: Boolean? = virtualAudio?.isPlaying()
                        if (playing!!) {
                            animaMusic?.visibility = View.VISIBLE
                            ivPlay?.visibility = View.GONE
                            tvPosition?.visibility = View.GONE
                        } else {
                            animaMusic?.visibility = View.GONE
                            ivPlay?.visibility = View.VISIBLE
                            tvPosition?.visibility = View.GONE
                        }
                    }
                    return
                }
                // No waveform yet: show the spinner and start the load; the Handler expands the
                // panel when points arrive.
                checkId = getItemPosition(position)
                pbLoad.visibility = View.VISIBLE
                loadWaveIfNeeded(position)
                llMusicWave.visibility = View.GONE
                return
            }
            // Missing file: the toast shows only while the use button is still visible, and hiding
            // the button keeps a second tap from showing it again.
            if (checkId != noPosition) {
                val itemAt = getItemAt(checkId)
                itemAt?.let {
                    val pos = getItemPosition(itemAt)
                    val tvUse = getViewByPosition(pos + headerLayoutCount, R.id.tvUse)
                    if (tvUse != null && tvUse.visibility == View.VISIBLE) {
                        ToastUtil.showText(
                            context.resources.getString(R.string.index_txt_error6)
                        )
                        tvUse.visibility = View.GONE
                        llMusicWave.visibility = View.GONE
                    }
                }
                return
            }
        } else {
            /***没有选中的情况下*/
            if (llMusicWave.visibility == View.VISIBLE) {
                // This row's panel is open though checkId points elsewhere, so the tap only
                // toggles playback.
                playAt(getItemPosition(position))
                if (virtualAudio != null) {
                    val playing: Boolean? = virtualAudio?.isPlaying()
                    if (playing!!) {
                        animaMusic?.visibility = View.VISIBLE
                        ivPlay?.visibility = View.GONE
                        tvPosition?.visibility = View.GONE
                    } else {
                        animaMusic?.visibility = View.GONE
                        ivPlay?.visibility = View.VISIBLE
                        tvPosition?.visibility = View.GONE
                    }
                }
                return
            }

            // Carries autoPlay into isScrolling, which decides whether onCompletion restarts
            // playback.
            if (autoPlay) {
                setScrolling(true)
            } else {
                setScrolling(false)
            }
            // Collapses and resets the previously bound row, but only while this row's use button
            // shows and a row is selected.
            val playP = playPosition + headerLayoutCount
            val tvUse = helper.getView<LinearLayout>(R.id.tvUse)
            if (tvUse.visibility == View.VISIBLE && checkId != noPosition) {
                UiLogger.logDebug("MusicLocalAdapter", "onclick:playP:$playP  ${getViewByPosition(playP, R.id.mRangseekbar) == null}")
                // A non-null range seek bar is taken as the sign that the old row is laid out; its
                // other views are then cast without null checks.
                if (getViewByPosition(playP,R.id.mRangseekbar)!= null){
                    val exRangeSeekBar = getViewByPosition(playP, R.id.mRangseekbar) as ExpRangeSeekBar
                    exRangeSeekBar.setOnRangeSeekBarChangeListener(null)
                    val pb = getViewByPosition(playP, R.id.pbLoad) as ProgressBar
                    pb.visibility = View.GONE
                    val view = getViewByPosition(playP, R.id.llMusicWave) as LinearLayout
                    view.visibility = View.GONE
                    val wave_volume = getViewByPosition(playP, R.id.waveVolume) as MusicVolumeLineGroup
                    wave_volume.setListener(null)
                    val animaMusic = getViewByPosition(playP, R.id.animaMusic) as LottieAnimationView
                    animaMusic.visibility = View.GONE
                    val ivPlay = getViewByPosition(playP, R.id.ivPlay) as ImageView
                    ivPlay.visibility = View.GONE
                    val tvPosition = getViewByPosition(playP, R.id.tvPosition) as TextView
                    tvPosition.visibility = View.VISIBLE
                    val tvCurTime = getViewByPosition(playP, R.id.tvCurTime) as TextView
                    tvCurTime.text = TimeFormatter.formatTime(0L)
                    val thsv = getViewByPosition(playP, R.id.thsv) as ThumbHorizontalScrollView
                    thsv.progress = 0
                    thsv.setScrollViewListener(null)
                }

            }
            // Also hides the spinner and panel of the previously selected row, which may differ
            // from the bound one.
            val playF: Int = checkId + headerLayoutCount
            if (tvUse.visibility == View.VISIBLE && checkId != noPosition) {
                UiLogger.logDebug("MusicLocalAdapter", "onclick:playF:$playF  ${getViewByPosition(playF,R.id.mRangseekbar) == null}")
                if (getViewByPosition(playF,R.id.mRangseekbar)!= null){
                    (getViewByPosition(playF, R.id.pbLoad) as ProgressBar).let {
                        it.visibility = View.GONE
                    }

                    (getViewByPosition(playF, R.id.llMusicWave) as LinearLayout).let {
                        it.visibility = View.GONE
                    }
                }

            }
            // Selects this row; if its waveform is missing, starts the load and returns, leaving
            // the panel for the Handler to open.
            if (position.exists()) {
                checkId = getItemPosition(position)
                if (position.waveList == null||position.waveList.isEmpty()) {
                    pbLoad.visibility = View.VISIBLE
                    loadWaveIfNeeded(position)
                    llMusicWave.visibility = View.GONE
                    return
                }
            } else {
                // Missing file: the same toast-and-hide handling as in the selected branch, and
                // checkId keeps its old value.
                val itemAt = getItemAt(getItemPosition(position))
                itemAt?.let {
                    val pos = getItemPosition(itemAt)
                    val tvUse = getViewByPosition(pos + headerLayoutCount, R.id.tvUse)
                    if (tvUse != null && tvUse.visibility == View.VISIBLE) {
                        ToastUtil.showText(
                            context.resources.getString(R.string.index_txt_error6)
                        )
                        tvUse.visibility = View.GONE
                        llMusicWave.visibility = View.GONE
                    }
                }
                return
            }

        }
        // Fresh bind of this row's panel: full-length range, time 0 and scroll at the start.
        duration = VirtualUtils.getVideoDuration(position.localPath)
        if (duration < 1000) duration = 1000
        // The range end follows the file, replacing the initial 10000.
        endTime = duration
        currentTime = 0
        val thvs = helper.getView<ThumbHorizontalScrollView>(R.id.thsv)

        if (waveVolume != null) {
            waveVolume.setDataList(position.waveList, createSoundInfo(position.localPath))
            waveVolume.setStart(currentTime)
            waveVolume.setListener(thumbNailListener)
        }

        if (thvs != null) {
            thvs.setScrollViewListener(scrollListener)
            thvs.setDuration(duration)
            thvs.setLineWidth(Math.ceil((EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble()).toInt())
            // Puts the scroll view back at the start so the panel matches currentTime 0.
            thvs.appScrollTo(0, false)
        }
        // prepareAudio reads the item at checkId, which was set to this row above.
        prepareAudio(context, 0, duration)
        helper.getView<LinearLayout>(R.id.llMusicWave).visibility = View.VISIBLE
        helper.getView<LottieAnimationView>(R.id.animaMusic).visibility = View.VISIBLE
        helper.getView<ImageView>(R.id.ivPlay).visibility = View.GONE
        helper.getView<TextView>(R.id.tvPosition).visibility = View.GONE
        helper.getView<LinearLayout>(R.id.tvUse).visibility = View.VISIBLE
        // Rebinds the use button to useClickListener, which depends on checkId already pointing at
        // this row.
        helper.getView<LinearLayout>(R.id.tvUse).setOnClickListener(useClickListener)
        // Starts playback and records this row as playPosition, unless the player reports it is
        // already playing.
        playAt(getItemPosition(position))
    }

    private val useClickListener = View.OnClickListener {
        useCurrent()
    }

    /**
     * Starts a load only for an item with no points; when points arrive, the callback tells
     * adapterCallback and then posts loadedMessageWhat with the item.
     */
    fun loadWaveIfNeeded(info: WebMusicInfo) {
        if (info.waveList.isEmpty()) {
            val musicInfo = info
            loadWaveData(info, object : Runnable {
                override fun run() {
                    // The host is told before the message is posted, so the host hears of the load
                    // before the row expands.
                    adapterCallback?.onAddDownLoadMusic(musicInfo)
                    val msg = loadHandler?.obtainMessage(loadedMessageWhat, musicInfo)
                    msg?.sendToTarget()
                }
            })
        }
    }

    /**
     * Null items and empty paths start nothing, so the callback never runs for them.
     */
    private fun loadWaveData(musicInfo: WebMusicInfo?, callback: Runnable) {
        if (musicInfo != null && !TextUtils.isEmpty(musicInfo.localPath)) {
            // Ref.ObjectRef lets WaveLoadListener write the points into the same SoundInfo built
            // here.
            val soundInfo = Ref.ObjectRef<SoundInfo>()
            soundInfo.element = createSoundInfo(musicInfo.localPath)
            val music: Music = soundInfo.element.music
            // Asks for one point per 0.05 of intrinsicDuration: 12.5 yields 250.
            val queryTime: Int = (music.intrinsicDuration / 0.05f).toInt()
            VirtualAudio.getWavePointInfo(
                soundInfo.element.path,
                queryTime,
                WaveLoadListener(soundInfo, musicInfo, callback)
            )
        }
    }

    /**
     * @param position 播放位置
     * 暂停后再次播放走这里
     */
    private fun playAt(position: Int) {
        // With a player, this toggles; playPosition changes only when starting, so a pause keeps
        // the bound row.
        if (virtualAudio != null) {
            virtualAudio?.isPlaying()!!.let {
                if (it) virtualAudio?.pause() else {
                    playPosition = position
                    virtualAudio?.start()
                    setScrolling(true)
                }
            }
        } else {
            // Without a player nothing happens unless autoPlay is set; then prepareAudio builds
            // and loads the player but does not start it.
            if (autoPlay) {
                playPosition = position
                setScrolling(true)
                val item = getItemAt(playPosition)
                if (null != item && !TextUtils.isEmpty(item?.localPath)) {
                    duration = VirtualUtils.getVideoDuration(item?.localPath)
                    if (duration < 1000) duration = 1000
                    if (duration > 10) {
                        prepareAudio(context, 0, duration)
                    }
                }

            }
        }
    }

    /**
     * Restarts the existing player; onCompletion uses it while scrolling is flagged.
     */
    private fun resumeAudio() {
        virtualAudio?.start()
    }

    /**
     * Acts on the selected row: a file that still exists is reported with currentTime as its
     * start, otherwise the error toast shows and the use button and panel are hidden.
     */
    private fun useCurrent() {
        if (checkId != noPosition) {
            val item = getItemAt(checkId)
            item?.let {
                val pos = getItemPosition(it)
                it.checkExists()
                val llMusicWave = getViewByPosition(headerLayoutCount + pos, R.id.llMusicWave)
                // A collapsed panel means duration may have been set by another file, so it is
                // reread for this one before reportUse compares it.
                if (llMusicWave != null && llMusicWave.visibility == View.GONE) {
                    duration = VirtualUtils.getVideoDuration(it.localPath)
                    if (duration < 1000) duration = 1000
                }
                if (item.exists()) {
                    // Passes the path, the name, currentTime as the start, and the item's duration
                    // in the last two slots.
                    reportUse(
                        AudioMusicInfo(
                            item.localPath,
                            item.musicName, currentTime, item.duration.toInt(), item.duration.toInt()
                        )
                    )

                } else {
                    ToastUtil.showText(context.resources.getString(R.string.index_txt_error6))
                    val tvUse = getViewByPosition(pos + headerLayoutCount, R.id.tvUse)
                    if (tvUse != null) {
                        tvUse.visibility = View.GONE
                        llMusicWave?.visibility = View.GONE
                    }

                }
            }
        }
    }

    /**
     * Pauses only a playing player; called on every scroll step.
     */
    private fun pauseIfPlaying() {
        if (virtualAudio?.isPlaying()!!) {
            virtualAudio?.pause()
        }
    }

    /**
     * Pick mode and the collect page both post a type 3 MusicChangeNotifi, with music_* events for
     * pick and local_* events for collect; any other source type reports sound-effect events and
     * posts type 6.
     */
    private fun reportUse(localPath: AudioMusicInfo) {
        if (sourceType == MusicActivity.launcher.getModePick() || sourceType == MusicActivity.launcher.getPageCollect()) {
            if (sourceType == MusicActivity.launcher.getModePick()) {
                AgentEvent.report("audio_use")
                // The cut event fires when duration differs from the info's end; a 600 ms item has
                // duration raised to 1000, so it counts as cut if its end is 600.
                if (duration != localPath.end) {//截过
                    AgentEvent.report("music_cut_use")
                } else {
                    AgentEvent.report("music_use")
                }
            } else {
                AgentEvent.report("audio_use")
                if (duration != localPath.end) {//截过
                    AgentEvent.report("local_cut_use")
                } else {
                    AgentEvent.report("local_use")
                }
            }

            val music = MusicChangeNotifi()
            music.type = 3
            music.mTempWebMusic = localPath
            EventBus.getDefault().post(music)
        } else {
            AgentEvent.report("soundeffects_clickuse")
            AgentEvent.report("audio_use",true)
            val music = MusicChangeNotifi()
            music.type = 6
            music.mTempWebMusic = localPath
            EventBus.getDefault().post(music)
        }
    }

    /**
     * Rebuilds the player for the file at playPosition, whereas prepareAudio uses checkId: stop
     * and reset or create, load, cap the range end at the file length, commit and optionally seek;
     * it never calls start.
     */
    private fun startPlayback(
        context: Context,
        start: Int,
        end: Int,
        progress: Int,
        isSeek: Boolean?
    ) {
        // The existing player is reused after stop and reset, so listeners and state from the
        // previous file do not carry over through a new instance.
        if (virtualAudio == null) virtualAudio = VirtualAudio(context) else {
            virtualAudio?.stop()
            virtualAudio?.reset()
        }
        val item = getItemAt(playPosition)
        item?.let {
            UiLogger.logDebug("onSeekTo", "onSeekTo2: pr:$progress")
            // An empty path returns with the player already reset and nothing loaded.
            if (TextUtils.isEmpty(it.localPath)) {
                return
            }
            virtualAudio?.loadMusic(it.localPath)
            duration = VirtualUtils.getVideoDuration(it.localPath)

            if (duration < 1000) {
                duration = 1000
            }

            startTime = start
            endTime = end
            // The end is capped at the file length: end 12000 with a 9000 ms file passes 9000 ms
            // to millisToSeconds.
            virtualAudio?.setTimelineRange2(
                EditorUtils.millisToSeconds(start),
                EditorUtils.millisToSeconds(end.coerceAtMost(duration))
            )
            virtualAudio?.setListener(playerListener)
            virtualAudio?.commitMusicList()

            // Seeks only for an explicit true and a positive progress, so a null isSeek or a
            // progress of 0 starts at the range start; the target is relative to start, so
            // progress 4000 with start 0 seeks to 4000.
            if (isSeek != null && isSeek == true && progress > 0) {
                virtualAudio?.seekTo((progress - start).toLong())
            }
        }

    }

    /**
     * Same sequence as startPlayback but for the selected row at checkId, with no cap on the end
     * and no seek; the range goes in as seconds, 0..30000 ms becoming 0.0..30.0.
     */
    fun prepareAudio(context: Context, start: Int, end: Int) {
        if (virtualAudio == null) {
            virtualAudio = VirtualAudio(context)
        } else {
            virtualAudio?.stop()
            virtualAudio?.reset()
        }
        val item = getItemAt(checkId)
        item?.let {
            val url = it.localPath
            if (TextUtils.isEmpty(url)) {
                return
            }
            virtualAudio?.loadMusic(url)
            duration = VirtualUtils.getVideoDuration(url)
            if (duration < 1000) {
                duration = 1000
            }
            startTime = start
            endTime = end
            virtualAudio?.setTimelineRange2(start / 1000.0f, end / 1000.0f)
            virtualAudio?.setListener(playerListener)
            virtualAudio?.commitMusicList()
        }
    }

    /**
     * Wraps the path in a SoundInfo whose end record time is the file duration, read again on
     * every call, under an id from EditorUtils.millisSuffix().
     */
    private fun createSoundInfo(path: String): SoundInfo {
        val info = AudioInfo(
            EditorUtils.millisSuffix(),
            path
        )
        info.setEndRecordTime(VirtualUtils.getVideoDuration(path))
        return SoundInfo(info)
    }

    /**
     * Receives events from the shared player; progress and completion update the playPosition row.
     */
    private val playerListener = object : PlayerListener.Listener() {

        override fun onPlayStateChanged(progress: Int, isEndPlay: Boolean) {
            if (virtualAudio != null) {
                val posI = playPosition + headerLayoutCount
                // Adds startTime so the waveform cursor is a position within the file: progress
                // 1500 with startTime 2000 gives 3500.
                this@MusicLocalAdapter.progress = progress + startTime
                getViewByPosition(posI, R.id.waveVolume)?.let {
                    (it as MusicVolumeLineGroup).setProgress(
                        this@MusicLocalAdapter.progress.toFloat()
                    )
                }
            }
        }

        // Each prepare goes through refreshAfterStop, which reloads the file at currentTime and
        // shows the play icon on the selected row.
        override fun onPrepared() {
            refreshAfterStop()

        }

        override fun onCompletion() {
            // While scrolling is flagged, completion restarts the player and realigns the waveform
            // start with the player's music start time.
            if (isScrolling) {
                resumeAudio()
                val waveVolume = getViewByPosition(
                    playPosition + headerLayoutCount,
                    R.id.waveVolume
                )
                if (waveVolume != null && virtualAudio != null) {
                    (waveVolume as MusicVolumeLineGroup).setStart(virtualAudio?.getSingleMusicStartTime()!!.toInt())
                }
            }
        }
    }

    /**
     * Pauses without resetting, and clears autoPlay so playAt will not build a player on its own.
     */
    fun stopPlayback() {
        autoPlay = false
        virtualAudio?.pause()
    }

    /**
     * Clears scrolling first so a later completion does not restart playback, then reloads the
     * playPosition file seeking to currentTime and switches the selected row to its play icon.
     */
    private fun refreshAfterStop() {
        setScrolling(false)
        startPlayback(context, 0, duration, currentTime, true)
        if (checkId != noPosition) {
            val item = getItemAt(checkId)
            item?.let {
                val pos = getItemPosition(it)
                getViewByPosition(pos + headerLayoutCount, R.id.animaMusic)?.let {
                    it.visibility = View.GONE
                }

                getViewByPosition(pos + headerLayoutCount, R.id.ivPlay)?.let {
                    it.visibility = View.VISIBLE
                }
            }

        }
    }

    /**
     * Unbinds playback, clears the selection, then rebinds every row so convert collapses all
     * panels while playPosition is -1.
     */
    fun reset() {
        resetPlayback()
        clearCheckId()
        notifyDataSetChanged()
    }

    fun clearCheckId() {
        checkId = -1
    }

    /**
     * playPosition is cleared first; the selected row's panel is hidden, and the player is stopped
     * if playing and reset, but kept for reuse.
     */
    fun resetPlayback() {
        playPosition = -1
        if (checkId != noPosition) {
            val item = getItemAt(checkId)
            item?.let {
                val pos = getItemPosition(it)
                getViewByPosition(pos + headerLayoutCount, R.id.llMusicWave)?.let {
                    it.visibility = View.GONE
                }
            }

        }
        if (virtualAudio != null) {
            val playing: Boolean? = virtualAudio?.isPlaying()
            if (playing!!) {
                virtualAudio?.stop()
            }
            virtualAudio?.reset()

        }
    }

    /**
     * Expands row pos once its waveform has loaded. Returns silently if any of the row's views is
     * not laid out; the waveform stays stored on the item for the next bind.
     */
    fun updateLoadedItem(pos: Int, musicData: WebMusicInfo?) {
        // The panel is held in a Ref.ObjectRef so ShowViewContinuation can show it after the
        // delay.
        val timeLineLL = Ref.ObjectRef<View?>()
        timeLineLL.element = getViewByPosition(pos + headerLayoutCount, R.id.llMusicWave)
        val wave_volume = getViewByPosition(pos + headerLayoutCount, R.id.waveVolume) ?: return
        val trimRecorderView = getViewByPosition(pos + headerLayoutCount, R.id.thsv) ?: return
        val wv = wave_volume as MusicVolumeLineGroup
        val trimRecorderHSV = trimRecorderView as ThumbHorizontalScrollView
        val tvPosition = getViewByPosition(pos + headerLayoutCount, R.id.tvPosition) ?: return
        val animaMusic = getViewByPosition(pos + headerLayoutCount, R.id.animaMusic) ?: return
        val ivPlay = getViewByPosition(pos + headerLayoutCount, R.id.ivPlay) ?: return
        val tvUse = getViewByPosition(pos + headerLayoutCount, R.id.tvUse) ?: return
        val pbLoad = getViewByPosition(pos + headerLayoutCount, R.id.pbLoad) ?: return

        // Shows the row as playing before its panel appears.
        animaMusic.visibility = View.VISIBLE
        ivPlay.visibility = View.GONE
        tvPosition.visibility = View.GONE
        pbLoad.visibility = View.GONE
        duration = VirtualUtils.getVideoDuration(musicData?.localPath)
        if (duration < 1000) duration = 1000
        if (timeLineLL.element != null) {
            tvPosition.visibility = View.GONE
            animaMusic.visibility = View.VISIBLE
            ivPlay.visibility = View.GONE
            if (musicData != null && musicData.exists()) {
                tvUse.visibility = View.VISIBLE
            }

            val view = timeLineLL.element
            // A collapsed panel is bound fresh after the previously bound row is unbound; an open
            // panel only becomes visible and toggles playback.
            if (view != null && view.visibility == View.GONE) {
                if (playPosition != noPosition) {
                    val p = playPosition + headerLayoutCount
                    getViewByPosition(p, R.id.llMusicWave)?.let {
                        it.visibility = View.GONE
                    }

                    getViewByPosition(p, R.id.waveVolume)?.let {
                        (it as MusicVolumeLineGroup).setListener(null)
                    }

                    getViewByPosition(p, R.id.thsv)?.let {
                        (it as ThumbHorizontalScrollView).setScrollViewListener(null)
                    }

                }
                val data = musicData?.waveList
                val path = musicData!!.localPath
                wv.setDataList(data, createSoundInfo(path))
                currentTime = 0
                wv.setStart(currentTime)
                wv.setListener(thumbNailListener)
                trimRecorderHSV.setDuration(duration)
                trimRecorderHSV.setLineWidth(
                    Math.ceil(
                        (EditorUtils.millisToSeconds(duration) /
                                ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble()
                    ).toInt()
                )
                trimRecorderHSV.appScrollTo(0, false)
                trimRecorderHSV.setScrollViewListener(scrollListener)
                UiLogger.logLink(
                    "ThumbHorizontalScrollView :width1:" + Math.ceil(
                        (EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble()
                    )
                )
                // prepareAudio loads the item at checkId, which the Handler has already matched to
                // pos.
                prepareAudio(context, 0, duration)
                playAt(getItemPosition(musicData))
                // The panel becomes visible 100 ms later on the UI thread, after the player and
                // views are set up.
                Task.delay(100L).continueWith(ShowViewContinuation<Void, Any>(timeLineLL), Task.UI_THREAD_EXECUTOR)
            } else {
                view?.visibility = View.VISIBLE
                playAt(getItemPosition(musicData))
            }
        }
    }

    fun setAdapterCallback(adapterCallback: AdapterCallback) {
        this.adapterCallback = adapterCallback
    }

    /**
     * onAddDownLoadMusic runs when a waveform load delivers points, before the Handler message is
     * sent; isActivityFinish gates computeScroll.
     */
    interface AdapterCallback {
        fun onAddDownLoadMusic(musicData: WebMusicInfo)
        fun isActivityFinish():Boolean
    }

    fun setScrolling(isScrolling: Boolean) {
        this.isScrolling = isScrolling
    }

    /**
     * Sets the selection without touching views or the player; the next bind or tap reads it.
     */
    fun setCheckId(checkId: Int) {
        this.checkId = checkId
    }

    fun getCheckId(): Int {
        return checkId
    }

    /**
     * Sets the value computeScroll compares with playPosition; the next scroll step overwrites it
     * with checkId.
     */
    fun setScrollId(scrollId: Int) {
        this.scrollId = scrollId
    }

    fun getItemAt(checkId: Int): WebMusicInfo? {
        // Negative indexes, including -1, and indexes at or past itemCount give null; an empty
        // list gives null for any index, since 0..-1 is empty.
        if (checkId in 0..(itemCount - 1)) {
            return getItem(checkId)
        }
        return null
    }

    fun getScrollId(): Int {
        return scrollId
    }

    /**
     * Changes which branch reportUse takes for later uses.
     */
    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

}
