/*
 * Shows a list of local music tracks in which the selected row expands into a waveform strip with
 * a horizontal scroller, and plays that row's track through one shared MusicPlayer. A click on a
 * row goes to setOptItem. It either toggles playback of a row that is already expanded, or starts
 * an asynchronous waveform extraction whose result returns through mHandler to showPlayingItem, or
 * lays out the waveform and prepares the player directly. mSelectedPosition marks the row the user
 * picked and mPlayPosition the row bound to the player. duration, mit, mPlayStart and mEnd hold
 * the current track's length and offsets in milliseconds and are shared by the bind code, the
 * scroll listener and the player callbacks. Scrolling the strip pauses playback, then rebuilds the
 * player seeked to the scrolled time. The use button reports analytics events and posts a
 * MusicChangeNotifi carrying the track and its start offset.
 */
package com.pelvovik.music.adapter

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
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.core.agent.AgentEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.model.AudioInfo
import com.pelvovik.model.AudioMusicInfo
import com.pelvovik.model.SoundInfo
import com.pelvovik.model.WebMusicInfo
import com.pelvovik.model.timedata.TimeDataInfo
import com.pelvovik.music.MusicActivity
import com.pelvovik.music.model.MusicChangeNotifi
import com.pelvovik.ui.ExpRangeSeekBar
import com.pelvovik.ui.RangeSeekBar
import com.pelvovik.ui.edit.MusicVolumeLineGroup
import com.pelvovik.ui.edit.listener.OnThumbNailListener
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView
import com.alvaza.MusicPlayer
import com.alvaza.VirtualAudio
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.models.MediaObject
import com.alvaza.models.Scene
import com.alvaza.models.caption.CaptionLiteObject
import com.alvaza.utils.MiscUtils
import h.g_2
import h.h_2
import lib.core.app.util.TimeFormatUtil
import lib.core.app.util.ToastUtil
import lib.editor.listener.PositionListener
import lib.editor.listener.ScrollViewListener
import lib.editor.util.Config
import lib.editor.util.TimeUtils
import lib.log.base.Logger
import java.util.concurrent.Callable
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.pow
import s.c.a.c

/**
 * The constructor list becomes the adapter data, so getItemPosition returns an index into that
 * list. Every view lookup adds headerLayoutCount to that index to reach the adapter position of
 * the row.
 */
class MusicLocalAdapter(
    layoutResId: Int,
    mWebMusicInfos: ArrayList<WebMusicInfo>
) : BaseQuickAdapter<WebMusicInfo, BaseViewHolder>(layoutResId, mWebMusicInfos) {

    /**
     * Host hooks. onAddDownLoadMusic receives each item right after its waveform extraction runs.
     * isActivityFinish is read with a non-null assertion in computeScroll, so setCallbackFor has
     * to be called before any waveform scroll reaches that method.
     */
    interface AdapterCallback {
        fun onAddDownLoadMusic(webMusicInfo: WebMusicInfo)
        fun isActivityFinish(): Boolean
    }

    /**
     * A continuation that makes the held view visible when it is invoked. showPlayingItem hands it
     * the waveform container of the row it is showing.
     */
    class ViewShowContinuation constructor(
        private val ref: View?
    ) : g_2<Void?, Any?> {

        /**
         * The task argument is ignored, and the result is always null.
         */
        override fun a(task: h_2<Void?>): Any? {
            ref?.visibility = View.VISIBLE
            return null
        }
    }

    /**
     * Length of the current track in ms, recomputed from VirtualVideo.getMediaInfo (seconds)
     * through s2ms each time a track is prepared or shown, and never left below 1000. For example,
     * a 0.4 s clip gives 400 ms, which is raised to 1000.
     */
    private var duration = 0
    /**
     * Start of the player's time range in ms. progressListener adds it to the player's progress to
     * get an absolute position.
     */
    private var mPlayStart = 0
    /**
     * Absolute playback position in ms, pushed to the waveform and restored on the range bar when
     * the row is rebound.
     */
    private var mProgress = 0
    /**
     * Scrolled start point in ms, capped at duration and reset to 0 whenever a new track is laid
     * out. useSelectedMusic sends it as the start of the chosen music.
     */
    private var mit = 0
    /**
     * Sentinel for "no row". clearPosition and stopPlayback write the literal -1, which is the
     * same value.
     */
    private val mInvaild = -1
    /**
     * Data index of the row the user last clicked or pressed use on. preparePlayer loads its
     * track.
     */
    var mSelectedPosition = mInvaild
    /**
     * Set from mSelectedPosition on every scroll change. computeScroll only seeks when it equals
     * mPlayPosition.
     */
    var mScrollPosition = mInvaild
    /**
     * End of the player's time range in ms, 10000 until a track is prepared.
     */
    private var mEnd = 10000
    /**
     * Chooses which analytics events and which notification type postMusicChange sends.
     */
    private var mSourceType = MusicActivity.typeTwo
    /**
     * The single player shared by all rows. It is created on first use and afterwards reused
     * through stop and reset.
     */
    private var mPlayer: MusicPlayer? = null
    /**
     * Data index of the row whose views show the playback state. progressListener and
     * preparePlayerAt work on this row.
     */
    private var mPlayPosition = mInvaild
    private var mCallback: AdapterCallback? = null
    /**
     * When true, preparedListener starts playback as soon as the player is prepared. togglePlayAt
     * and scrolling set it, and onPlayComplete clears it.
     */
    private var mIsAutoPlay = false
    /**
     * Copied into mIsAutoPlay when a different row is clicked. pause() clears it, and togglePlayAt
     * only builds a player from scratch while it is true.
     */
    private var mAutoPlay = false

    /**
     * Attached only to the scroller of the row that is laid out for playback. convert and the
     * clean-up paths detach it from every other row.
     */
    private val mScrollViewListener: ScrollViewListener = object : ScrollViewListener {
        override fun onScrollChanged(x: Int, y: Int, appScroll: Boolean, isUser: Boolean) {
            // Marks that the next prepared player should start by itself, so the rebuild done
            // later in computeScroll resumes audio from the scrolled point.
            mIsAutoPlay = true
            // Audio is paused while the strip moves, and playback starts again only through the
            // prepare in computeScroll.
            if (mPlayer?.isPlaying!!) {
                pauseIfPlaying()
            }

            if (mPlayPosition != mInvaild) {
                getItemAt(mPlayPosition)?.let { play ->
                    val playPostion = getItemPosition(play)
                    getViewByPosition(headerLayoutCount + playPostion, R.id.waveVolume)?.let {
                        (it as MusicVolumeLineGroup).setStart(duration)
                    }
                    val tvTime = getViewByPosition(headerLayoutCount + playPostion, R.id.tvCurTime)
                    val thsv =
                        getViewByPosition(headerLayoutCount + playPostion, R.id.thsv)
                    if (tvTime != null && thsv != null) {
                        // Scroll progress can be negative, so its absolute value is capped at
                        // duration. A progress of -3200 on a 3000 ms track shows 3000 ms.
                        val progress = abs((thsv as ThumbHorizontalScrollView).progress)
                        val tt = if (progress > duration) {
                            duration
                        } else {
                            progress
                        }
                        (tvTime as TextView).text =
                            TimeFormatUtil.formatTime(tt.toLong())
                    }
                }
            }
            // Records which row was selected when this scroll happened, for the check in
            // computeScroll.
            mScrollPosition = mSelectedPosition
        }

        override fun onActionUp() {
        }

        override fun isIntercept(): Boolean {
            return false
        }

        // progress is compared with duration, so it is handled as milliseconds along the track.
        override fun computeScroll(progress: Int) {
            var isAc = mCallback?.isActivityFinish()
            if (isAc!!) return
            Logger.debug(
                "onSeekTo",
                "onSeekTo2: progress:$progress checkid:$mSelectedPosition scrollId:$mScrollPosition"
            )
            // Only the playing row's own scroll may move the player. A scroll recorded while
            // another row was selected is ignored.
            if (mScrollPosition != mPlayPosition) return
            // Clamps the seek target, so that progress 5200 on a 4000 ms track gives mit 4000.
            mit = if (progress > duration) {
                duration
            } else {
                progress
            }
            // Rebuilds the player over the whole track and seeks to mit. The mIsAutoPlay flag set
            // in onScrollChanged makes preparedListener start it.
            preparePlayerAt(
                context,
                0,
                duration,
                mit,
                true
            )
            if (mPlayPosition != mInvaild) {
                getItemAt(mPlayPosition)?.let { play ->
                    val playPostion = getItemPosition(play)
                    val tvCurTime = getViewByPosition(headerLayoutCount + playPostion, R.id.tvCurTime)
                    if (tvCurTime != null) {
                        (tvCurTime as TextView).text =
                            TimeFormatUtil.formatTime(mit.toLong())
                    }
                    // The number label and play icon give way to the playing animation, because
                    // playback resumes after the seek.
                    getViewByPosition(headerLayoutCount + playPostion, R.id.tvPosition)?.visibility =
                        View.GONE
                    getViewByPosition(headerLayoutCount + playPostion, R.id.animaMusic)?.visibility =
                        View.VISIBLE
                    getViewByPosition(headerLayoutCount + playPostion, R.id.ivPlay)?.visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * Most members are empty or return fixed defaults. Only getMaxWdith and getScroll look at the
     * playing row, and getCurrentItemTime reports the shared Config.itemTime used for the
     * line-width formula.
     */
    private val thumbNailListener: OnThumbNailListener = object : OnThumbNailListener {
        override fun refreshMeasuredDimension(curDuration: Int, type: Int) {

        }

        override fun getMusicDataGroupList(): ArrayList<TimeDataInfo<Any>> {
            return arrayListOf()
        }

        override fun getDataGroupList(): ArrayList<TimeDataInfo<Any>> {
            return arrayListOf()
        }

        override fun getCurrentItemTime(): Float {
            return Config.itemTime
        }

        override fun isWelt(): Boolean {
            return false
        }

        override fun isFromBatch(): Boolean {
            return false
        }

        override fun refreshMatchCut(x: Int) {}

        override fun getIndexStartTime(index: Int): Int = 0

        override fun getEnding(): MediaObject {
            return MediaObject()
        }

        override fun getCoordinates(index: Int, time: Int): Int = 0

        override fun setDisallowInterceptTouch(intercept: Boolean) {

        }

        override fun getSceneList(): MutableList<Scene> {
            return arrayListOf()
        }

        override fun getTransitionIndex(): Int {
            return 0
        }

        override fun setSceneList(sceneList: MutableList<Scene>?) {

        }

        override fun registerPositionListener(listener: PositionListener?) {

        }

        override fun getRightSpace(): Int {
            return 0
        }

        override fun checkShowTransitionTip(rectF: RectF?) {

        }

        override fun onTrimTipsShow(clipRectf: RectF?, transitionRectF: RectF?) {

        }

        override fun onClickCover() {

        }

        override fun onEnding() {

        }

        override fun setSceneList(sceneList: MutableList<Scene>?, y: Int) {

        }

        override fun onTransition(index: Int) {

        }

        override fun checkActionEnable(isR: Boolean): Boolean {
            return false
        }

        override fun getMode(): Int {
            return 0
        }

        override fun onSaveMediaStep(step: String?, index: Int) {

        }

        override fun isLoadThumb(): Boolean {
            return false
        }

        override fun isShowMenu(): Boolean {
            return false
        }

        // Width of the playing row's scroller, or 0 when no row plays or that row's view is not on
        // screen.
        override fun getMaxWdith(): Int {
            if (mPlayPosition != mInvaild) {
                getItemAt(mPlayPosition)?.let { play ->
                    val playPostion = getItemPosition(play)
                    getViewByPosition(headerLayoutCount + playPostion, R.id.thsv)?.run {
                        return this.width
                    }
                }
            }
            return 0
        }

        override fun onMute(isSelect: Boolean): Boolean {
            return false
        }

        override fun onSeekTo(progress: Int, time: Int, type: Boolean) {
        }

        override fun onLoad(index: Int, status: Boolean) {

        }

        override fun onLongUp(isOnClick: Boolean, index: Int) {

        }

        override fun isCanTrim(isLeft: Boolean, time: Float): Boolean {
            return false
        }

        override fun isCanLongPress(): Boolean {
            return false
        }

        // The only permissive answer here: the strip may scroll, but trimming, long press and
        // batch actions are all refused.
        override fun isCanScroll(): Boolean {
            return true
        }

        override fun isRemaining(): Boolean {
            return false
        }

        override fun isBatchOpen(): Boolean {
            return false
        }

        override fun onSaveDraft(index: Int) {

        }

        override fun onAiScene(index: Int) {

        }

        override fun onScene(index: Int) {

        }

        override fun onLongSort(x: Int, y: Int) {

        }

        override fun onLongBegin(index: Int) {

        }

        override fun getCover(): CaptionLiteObject {
            return CaptionLiteObject(null, null)
        }

        override fun unregisterPositionListener(listener: PositionListener?) {

        }

        override fun onBeginRecord(duration: Int) {

        }

        // Returns the playing row's scroller, or null when no row is playing or its view is not
        // attached.
        override fun getScroll(): ThumbHorizontalScrollView? {
            if (mPlayPosition != mInvaild) {
                getItemAt(mPlayPosition)?.let { play ->
                    val playPostion = getItemPosition(play)
                    getViewByPosition(headerLayoutCount + playPostion, R.id.thsv)?.run {
                        return this as ThumbHorizontalScrollView
                    }
                }
            }
            return null
        }
    }

    /**
     * Runs onPlayComplete once the time range finishes.
     */
    private val completionListener = MusicPlayer.OnCompletionListener {
        onPlayComplete()
    }

    /**
     * The player reports progress in seconds, which is converted to ms and offset by mPlayStart.
     * With mPlayStart 0 and progress 2.5, mProgress becomes 2500.
     */
    private val progressListener = MusicPlayer.OnProgressListener { _, progress ->
        mPlayer?.let { _ ->
            val gotoPosition = mPlayPosition + headerLayoutCount
            mProgress = mPlayStart + TimeUtils.s2ms(progress)
            getViewByPosition(gotoPosition, R.id.waveVolume)?.let {
                (it as MusicVolumeLineGroup).setProgress(mProgress)
            }
        }
    }

    /**
     * Nothing plays after a build unless mIsAutoPlay is set. When it starts, the waveform start is
     * aligned to the player's current position in ms.
     */
    private val preparedListener = MusicPlayer.OnPreparedListener {
        if (mIsAutoPlay) {
            start()
            getViewByPosition(mPlayPosition + headerLayoutCount, R.id.waveVolume)?.let {
                mPlayer?.let { player ->
                    (it as MusicVolumeLineGroup).setStart(TimeUtils.s2ms(player.currentPosition))
                }
            }
        }
    }

    /**
     * setOptItem puts this on the use button in place of the lambda from convert. It uses whatever
     * row is selected at click time.
     */
    private val useClickListener = View.OnClickListener { v ->
        useSelectedMusic()
    }

    init {
        ArrayList<WebMusicInfo>()
        HashMap<WebMusicInfo, View?>()
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread. It receives
     * MSG_FINISHED_LOAD with the WebMusicInfo whose waveform loadWaveformAsync has just filled.
     */
    private var mHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_FINISHED_LOAD) {
                val musicInfo = msg.obj as WebMusicInfo
                val itemPosition = getItemPosition(musicInfo)
                // The result is dropped if the item has left the list, or if the user has selected
                // another row since the load started.
                if (itemPosition != -1 && mSelectedPosition == itemPosition) {
                    var lastPlayPosition = mInvaild
                    Logger.debug(
                        "MusicLocalAdapter",
                        "MSG_FINISHED_LOAD:postion:$itemPosition mPlayPosition:$mPlayPosition"
                    )
                    // lastPlayPosition keeps the previous playing row, which is rebound both
                    // before and after showPlayingItem moves playback to the loaded row.
                    if (mPlayPosition > mInvaild && mPlayPosition < data.size) {
                        lastPlayPosition = mPlayPosition
                        notifyItemChanged(mPlayPosition + headerLayoutCount)
                    }
                    showPlayingItem(itemPosition, musicInfo)
                    if (lastPlayPosition != mInvaild) {
                        notifyItemChanged(lastPlayPosition + headerLayoutCount)
                    }
                }
            }
        }
    }
    /**
     * The message code shared by loadWaveformAsync and mHandler.
     */
    private val MSG_FINISHED_LOAD = 2002

    /**
     * Rebuilds the player at the scrolled point without auto start, so the next tap replays from
     * mit. It also swaps the animation for the play icon on the selected row.
     */
    private fun onPlayComplete() {
        mIsAutoPlay = false
        preparePlayerAt(context, 0, duration, mit, true)
        if (mSelectedPosition != mInvaild) {
            getItemAt(mSelectedPosition)?.let { play ->
                val playPostion = getItemPosition(play)
                getViewByPosition(headerLayoutCount + playPostion, R.id.animaMusic)?.visibility =
                    View.GONE
                getViewByPosition(
                    headerLayoutCount + playPostion,
                    R.id.ivPlay
                )?.visibility =
                    View.VISIBLE
            }
        }

    }

    /**
     * Holders are recycled, so every bind first resets the indicator views. Only the row equal to
     * mPlayPosition gets the player listeners, waveform and scroller back; any other row has its
     * listeners removed so a recycled holder cannot drive the player.
     */
    override fun convert(holder: BaseViewHolder, item: WebMusicInfo) {
        val itemMain = holder.getView<LinearLayout>(R.id.llMain)
        val tvPosition = holder.getView<TextView>(R.id.tvPosition)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val tvSize = holder.getView<TextView>(R.id.tvSize)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        val rangeSeekBar: RangeSeekBar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        val musicVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        val tvCurTime = holder.getView<TextView>(R.id.tvCurTime)
        val llMusicWave = holder.getView<LinearLayout>(R.id.llMusicWave)
        val anima = holder.getView<LottieAnimationView>(R.id.animaMusic)
        val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
        val pbLoad = holder.getView<ProgressBar>(R.id.pbLoad)
        tvUse.visibility = View.GONE
        anima.visibility = View.GONE
        ivPlay.visibility = View.GONE
        tvPosition.visibility = View.VISIBLE
        pbLoad.visibility = View.GONE
        if (mPlayPosition == getItemPosition(item)) {
            rangeSeekBar.setDuration(duration)
            rangeSeekBar.setHandleValue(0, duration)
            rangeSeekBar.setProgress(mProgress)
            rangeSeekBar.setAutoScroll()
            // The range is given in seconds. mPlayStart 0 and mEnd 8000 become 0.0 to 8.0.
            mPlayer?.setTimeRange(
                mPlayStart / 1000.0f,
                mEnd / 1000.0f
            )
            mPlayer?.setOnCompletionListener(completionListener)
            mPlayer?.setProgressListener(progressListener)
            mPlayer?.setOnPreparedListener(preparedListener)
            musicVolume.setDataList(
                item.waveList,
                createSoundInfo(item.localPath)
            )

            musicVolume.setStart(mit)
            musicVolume.setListener(thumbNailListener)
            thsv.setScrollViewListener(mScrollViewListener)
            thsv.setDuration(duration)
            // Strip width is seconds divided by Config.itemTime, times Config.itemWidth, rounded
            // up. With itemTime 2.0 and itemWidth 60, a 12000 ms track gives 360.
            thsv.setLineWidth(
                ceil(TimeUtils.ms2s(duration) / Config.itemTime * Config.itemWidth.toFloat()).toInt()
            )
            tvCurTime.text = TimeFormatUtil.formatTime(mit.toLong())
            llMusicWave.visibility = View.VISIBLE
            mPlayer?.let { bl ->
                if (bl.isPlaying) {
                    anima.visibility = View.VISIBLE
                    tvPosition.visibility = View.GONE
                    ivPlay.visibility = View.GONE
                } else {
                    anima.visibility = View.GONE
                    tvPosition.visibility = View.GONE
                    ivPlay.visibility = View.VISIBLE
                }
            }
        } else {
            musicVolume.setListener(null)
            thsv.setScrollViewListener(null)
            llMusicWave.visibility = View.GONE
        }
        tvPosition.tag = item
        tvTitle.text = item.musicName
        // exists() is read further down, so the file state is refreshed first.
        item.checkExists()
        // The label is 1-based, so data index 0 shows "1".
        tvPosition.text = (getItemPosition(item) + 1).toString()
        tvTime.text = TimeFormatUtil.formatTime(item.duration)
        tvSize.text = item.size
        if (item.exists()) {
            tvUse.visibility = View.VISIBLE
        }
        itemMain.setOnClickListener {
            setOptItem(holder, item)
        }
        // Selects this row before use, so useSelectedMusic works on the row whose button was
        // pressed.
        tvUse.setOnClickListener {
            mSelectedPosition = getItemPosition(item)
            useSelectedMusic()
        }
        Logger.debug("MusicLocalAdapter", "convert12:position:" + getItemPosition(item))
    }

    /**
     * Handles a click on a row. If the row is already selected, it either reuses its loaded
     * waveform or starts a load. If another row is clicked, it toggles when this row's strip is
     * showing; otherwise it clears the old row, then loads or lays out this one. The shared tail
     * at the end prepares the player for a fresh, already-loaded track.
     */
    private fun setOptItem(
        holder: BaseViewHolder,
        item: WebMusicInfo
    ) {
        item.checkExists()
        val llMusicWave = holder.getView<LinearLayout>(R.id.llMusicWave)
        val tvp = holder.getView<ImageView>(R.id.ivPlay)
        val tvPosition = holder.getView<TextView>(R.id.tvPosition)
        val musicVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val anima = holder.getView<LottieAnimationView>(R.id.animaMusic)
        val pbLoad = holder.getView<ProgressBar>(R.id.pbLoad)
        if (mSelectedPosition == getItemPosition(item)) {
            if (item.exists()) {
                // The waveform is already loaded, so the strip can be shown without a load.
                if (item.waveList?.isNotEmpty() == true) {
                    val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
                    duration =
                        TimeUtils.s2ms(VirtualVideo.getMediaInfo(item.localPath, null))
                    if (duration < 1000) {
                        duration = 1000
                    }
                    // The selected row is not the one playing. The old row's strip and listeners
                    // are cleared and a new player is prepared for this track.
                    if (mPlayPosition != mSelectedPosition) {
                        mSelectedPosition = getItemPosition(item)
                        mit = 0
                        // 清除上一个
                        getViewByPosition(headerLayoutCount + mPlayPosition, R.id.llMusicWave)?.let { play ->
                            play.visibility = View.GONE
                            // musicVolume
                            getViewByPosition(headerLayoutCount + mPlayPosition, R.id.waveVolume)?.let {
                                (it as MusicVolumeLineGroup).setListener(null)
                            }
                            getViewByPosition(headerLayoutCount + mPlayPosition, R.id.thsv)?.let {
                                (it as ThumbHorizontalScrollView).setScrollViewListener(null)
                            }
                        }

                        // play go on
                        llMusicWave.visibility = View.VISIBLE
                        pbLoad.visibility = View.GONE
                        musicVolume.let { mv ->
                            mv.setDataList(
                                item.waveList,
                                createSoundInfo(item.localPath)
                            )
                            mv.setListener(thumbNailListener)
                        }
                        thsv.let {
                            it.setScrollViewListener(mScrollViewListener)
                        }
                        // preparePlayer loads the item at mSelectedPosition, which is this row
                        // here.
                        preparePlayer(context, 0, duration)
                    } else {
                        llMusicWave.visibility = View.VISIBLE
                    }
                    // 显示播放
                    togglePlayAt(getItemPosition(item))
                    // The state is read after the toggle, so the icon matches what the player is
                    // now doing.
                    val bl = mPlayer?.isPlaying
                    mPlayer?.let {
                        if (bl!!) {
                            anima.visibility = View.VISIBLE
                            tvp.visibility = View.GONE
                            tvPosition.visibility = View.GONE
                        } else {
                            anima.visibility = View.GONE
                            tvp.visibility = View.VISIBLE
                            tvPosition.visibility = View.GONE
                        }
                    }
                    return
                }
                // No waveform yet. The spinner shows, and the strip appears when mHandler receives
                // the loaded item.
                mSelectedPosition = getItemPosition(item)
                pbLoad.visibility = View.VISIBLE
                loadWaveformAsync(item)
                llMusicWave.visibility = View.GONE
                return
            }
            // The file is missing. If the selected row still shows its use button, a toast is
            // raised and the button and strip are hidden.
            if (mSelectedPosition != mInvaild) {
                getItemAt(mSelectedPosition)?.let { oldItem ->
                    getViewByPosition(
                        headerLayoutCount + getItemPosition(oldItem),
                        R.id.tvUse
                    )?.let {
                        if (it.visibility == View.VISIBLE) {
                            ToastUtil.showToast(context.resources.getString(R.string.index_txt_error6))
                            it.visibility = View.GONE
                            llMusicWave.visibility = View.GONE
                        }
                    }
                }
                return
            }
        } else {
            // This row's strip is still showing from earlier, so the click only toggles playback.
            if (llMusicWave.visibility == View.VISIBLE) {
                togglePlayAt(getItemPosition(item))
                val bl = mPlayer?.isPlaying
                mPlayer?.let {
                    if (bl!!) {
                        anima.visibility = View.VISIBLE
                        tvp.visibility = View.GONE
                        tvPosition.visibility = View.GONE
                    } else {
                        anima.visibility = View.GONE
                        tvp.visibility = View.VISIBLE
                        tvPosition.visibility = View.GONE
                    }
                }
                return
            }
            // A new row takes its auto-start behaviour from mAutoPlay.
            mIsAutoPlay = mAutoPlay

            // 上一个
            val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
            // Resets the old playing row's views to the idle state (number shown, time 0, scroller
            // at 0, listeners removed). This happens only when its range bar is still on screen.
            if (tvUse.visibility == View.VISIBLE) {
                if (mSelectedPosition != mInvaild) {
                    Logger.debug(
                        "MusicLocalAdapter", "onclick:playP:" + (headerLayoutCount + mPlayPosition) + "  " + (null == getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.mRangseekbar
                        ))
                    )
                    // 没删除了才更新
                    if (null != getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.mRangseekbar
                        )
                    ) {
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.mRangseekbar
                        ) as ExpRangeSeekBar).setOnRangeSeekBarChangeListener(null)
                        (getViewByPosition(headerLayoutCount + mPlayPosition, R.id.pbLoad) as ProgressBar).visibility =
                            View.GONE
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.llMusicWave
                        ) as LinearLayout).visibility = View.GONE
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.waveVolume
                        ) as MusicVolumeLineGroup).setListener(null)
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.animaMusic
                        ) as LottieAnimationView).visibility = View.GONE
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.ivPlay
                        ) as ImageView).visibility = View.GONE
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.tvPosition
                        ) as TextView).visibility = View.VISIBLE

                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.tvCurTime
                        ) as TextView).text = TimeFormatUtil.formatTime(0L)
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.thsv
                        ) as ThumbHorizontalScrollView).progress = 0
                        (getViewByPosition(
                            headerLayoutCount + mPlayPosition,
                            R.id.thsv
                        ) as ThumbHorizontalScrollView).setScrollViewListener(
                            null
                        )
                    }

                }

            }

            // Hides the spinner and strip of the previously selected row when its view is still
            // attached.
            if (tvUse.visibility == View.VISIBLE) {
                if (mSelectedPosition != mInvaild) {
                    Logger.debug(
                        "MusicLocalAdapter", "onclick:playF:" + (headerLayoutCount + mSelectedPosition) + "  " + (null == getViewByPosition(
                            headerLayoutCount + mSelectedPosition,
                            R.id.mRangseekbar
                        ))
                    )
                    // 没删除了才更新
                    if (null != getViewByPosition(
                            headerLayoutCount + mSelectedPosition,
                            R.id.mRangseekbar
                        )
                    ) {
                        (getViewByPosition(
                            headerLayoutCount + mSelectedPosition,
                            R.id.pbLoad
                        ) as ProgressBar).visibility = View.GONE
                        (getViewByPosition(
                            headerLayoutCount + mSelectedPosition,
                            R.id.llMusicWave
                        ) as LinearLayout).visibility = View.GONE
                    }

                }

            }

            // The clicked file exists. A null or empty waveform starts an asynchronous load and
            // returns; a loaded one falls through to the shared tail.
            if (item.exists()) {
                mSelectedPosition = getItemPosition(item)
                if (item.waveList == null) {
                    // 加载动画
                    pbLoad.visibility = View.VISIBLE
                    loadWaveformAsync(item)
                    llMusicWave.visibility = View.GONE
                    return
                }
                if (item.waveList.isEmpty()) {
                    pbLoad.visibility = View.VISIBLE
                    loadWaveformAsync(item)
                    llMusicWave.visibility = View.GONE
                    return
                }
            } else {
                // The clicked file is missing. The previously selected row's use button is hidden
                // with a toast, and nothing is prepared.
                if (mSelectedPosition != mInvaild) {
                    getItemAt(mSelectedPosition)?.let { oldItem ->
                        getViewByPosition(
                            headerLayoutCount + getItemPosition(oldItem),
                            R.id.tvUse
                        )?.let {
                            if (it.visibility == View.VISIBLE) {
                                ToastUtil.showToast(context.resources.getString(R.string.index_txt_error6))
                                it.visibility = View.GONE
                                llMusicWave.visibility = View.GONE
                            }
                        }
                    }
                    return
                }
            }
        }
        // Shared tail, reached for a different row whose file exists and whose waveform is loaded.
        // The whole track becomes the range and playback starts from 0.
        duration =
            TimeUtils.s2ms(VirtualVideo.getMediaInfo(item.localPath, null))
        if (duration < 1000) {
            duration = 1000
        }
        mEnd = duration
        mit = 0
        val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        musicVolume.let {
            it.setDataList(
                item.waveList,
                createSoundInfo(item.localPath)
            )
            it.setStart(mit)
            it.setListener(thumbNailListener)
        }
        thsv.let {
            it.setScrollViewListener(mScrollViewListener)
            it.setDuration(duration)
            it.setLineWidth(
                ceil(TimeUtils.ms2s(duration) / Config.itemTime * Config.itemWidth.toFloat()).toInt()
            )
            // The view and `mit` start at the beginning of the track.
            it.appScrollTo(0, false)
        }
        // Uses mSelectedPosition, which was set to this row a few steps above.
        preparePlayer(context, 0, duration)

        llMusicWave.visibility = View.VISIBLE
        anima.visibility = View.VISIBLE
        tvp.visibility = View.GONE
        tvPosition.visibility = View.GONE
        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        tvUse.visibility = View.VISIBLE
        tvUse.setOnClickListener(useClickListener)
        // Makes this row the playing row and starts the freshly prepared player, unless the player
        // already reports it is playing.
        togglePlayAt(getItemPosition(item))
    }

    /**
     * typeTwo and typeFour send notification type 3 with music or local event names. Any other
     * source is sent as a sound effect with type 6. A use counts as a cut when the info end
     * differs from duration, for example an end of 4000 on a 5000 ms track.
     */
    private fun postMusicChange(info: AudioMusicInfo) {
        if (mSourceType == MusicActivity.typeTwo || mSourceType == MusicActivity.typeFour) {
            if (mSourceType == MusicActivity.typeTwo) {
                AgentEvent.report("audio_use")
                if (duration != info.getEnd()) {
                    AgentEvent.report("music_cut_use")
                } else {
                    AgentEvent.report("music_use")
                }
            } else {
                AgentEvent.report("audio_use")
                if (duration != info.getEnd()) {
                    AgentEvent.report("local_cut_use")
                } else {
                    AgentEvent.report("local_use")
                }
            }
            val musicNotify = MusicChangeNotifi()
            musicNotify.type = 3
            musicNotify.setMTempWebMusic(info)
            c.c().j(musicNotify)
        } else {
            AgentEvent.report("soundeffects_clickuse")
            AgentEvent.report("audio_use", true)
            val musicNotify = MusicChangeNotifi()
            musicNotify.type = 6
            musicNotify.setMTempWebMusic(info)
            c.c().j(musicNotify)
        }
    }

    /**
     * Builds an AudioMusicInfo for the selected row from its path, name, mit as start, and the
     * item duration in both remaining slots. It posts it only when the file still exists.
     */
    private fun useSelectedMusic() {
        if (mSelectedPosition != mInvaild) {
            getItemAt(mSelectedPosition)?.let { play ->
                val playPosition = getItemPosition(play)
                play.checkExists()
                val llMusicWave =
                    getViewByPosition(headerLayoutCount + playPosition, R.id.llMusicWave)
                // A hidden strip means duration may belong to another track, so it is recomputed
                // from this file before the comparison in postMusicChange.
                if (llMusicWave != null && llMusicWave.visibility == View.GONE) {
                    duration =
                        TimeUtils.s2ms(VirtualVideo.getMediaInfo(play.localPath, null))
                    if (duration < 1000) {
                        duration = 1000
                    }
                }
                if (play.exists()) {
                    val info = AudioMusicInfo(
                        play.localPath,
                        play.musicName,
                        mit,
                        play.duration.toInt(),
                        play.duration.toInt()
                    )
                    postMusicChange(info)
                } else {
                    // The file has vanished, so its use button and strip are hidden and nothing is
                    // posted.
                    ToastUtil.showToast(context.resources.getString(R.string.index_txt_error6))
                    getViewByPosition(headerLayoutCount + playPosition, R.id.tvUse)?.let {
                        it.visibility = View.GONE
                        llMusicWave?.visibility = View.GONE
                    }
                }
            }

        }
    }

    /**
     * Returns null for the -1 sentinel and any index outside the list, so callers can pass
     * mSelectedPosition or mPlayPosition unchecked.
     */
    private fun getItemAt(position: Int): WebMusicInfo? {
        if (position < 0 || position >= itemCount) {
            return null
        }
        return getItem(position)
    }

    /**
     * Also clears mAutoPlay, so later row clicks do not auto start.
     */
    fun pause() {
        mAutoPlay = false
        mPlayer?.pause()
    }

    private fun start() {
        mPlayer?.start()
    }

    private fun pauseIfPlaying() {
        if (mPlayer?.isPlaying!!) {
            mPlayer?.pause()
        }
    }

    /**
     * Reuses the player after stop and reset, then loads the track at mSelectedPosition with a
     * range in seconds and all three listeners. With no selection or an empty path, the player is
     * left reset and unbuilt.
     */
    private fun preparePlayer(context: Context, start: Int, end: Int) {
        mPlayer = if (null == mPlayer) {
            MusicPlayer(context)
        } else {
            mPlayer?.stop()
            mPlayer?.reset()
            mPlayer
        }
        getItemAt(mSelectedPosition)?.let { mWebMedia ->
            mWebMedia.localPath?.let {
                if (!TextUtils.isEmpty(it)) {
                    mPlayer?.setDataSource(it)
                    duration = TimeUtils.s2ms(VirtualVideo.getMediaInfo(it, null))
                    if (duration < 1000) {
                        duration = 1000
                    }
                    mPlayStart = start
                    mEnd = end
                    mPlayer?.setTimeRange(
                        start / 1000.0f,
                        end / 1000.0f
                    )
                    mPlayer?.setOnCompletionListener(completionListener)
                    mPlayer?.setProgressListener(progressListener)
                    mPlayer?.setOnPreparedListener(preparedListener)
                    mPlayer?.build()
                }
            }

        }
    }

    /**
     * Like preparePlayer, but it loads the row at mPlayPosition and caps the range end at
     * duration. After the build it seeks to pr relative to start: start 0 and pr 4500 seek to 4.5
     * s.
     */
    private fun preparePlayerAt(context: Context, start: Int, end: Int, pr: Int, seekTo: Boolean?) {
        mPlayer = if (null == mPlayer) {
            MusicPlayer(context)
        } else {
            mPlayer?.stop()
            mPlayer?.reset()
            mPlayer
        }
        getItemAt(mPlayPosition)?.let { mWebMedia ->
            Logger.debug("onSeekTo", "onSeekTo2: pr:$pr")
            mWebMedia.localPath?.let {
                if (!TextUtils.isEmpty(it)) {
                    mPlayer?.setDataSource(it)
                    duration = TimeUtils.s2ms(VirtualVideo.getMediaInfo(it, null))
                    if (duration < 1000) {
                        duration = 1000
                    }
                    mPlayStart = start
                    mEnd = end
                    mPlayer?.setTimeRange(
                        MiscUtils.ms2s(start),
                        MiscUtils.ms2s(Math.min(end, duration))
                    )
                    mPlayer?.setOnCompletionListener(completionListener)
                    mPlayer?.setProgressListener(progressListener)
                    mPlayer?.setOnPreparedListener(preparedListener)
                    mPlayer?.build()
                    // A target of 0 needs no seek, because playback already begins at start.
                    if (seekTo == true && pr > 0) {
                        mPlayer?.seekTo(((pr - start) / 1000.0f).toFloat())
                    }
                }
            }

        }
    }

    /**
     * Stops playback, clears the selection, then rebinds every row so that no row keeps a strip or
     * player listeners.
     */
    fun resetPlayer() {
        stopPlayback()
        clearPosition()
        notifyDataSetChanged()
    }

    fun clearPosition() {
        mSelectedPosition = -1
    }

    /**
     * Drops the playing row first, hides the selected row's strip, then stops and resets the
     * player. The player is kept for reuse.
     */
    private fun stopPlayback() {
        mPlayPosition = -1
        if (mSelectedPosition != mInvaild) {
            getItemAt(mSelectedPosition)?.let { play ->
                val playPosition = getItemPosition(play)
                // 清除上一个

                getViewByPosition(
                    headerLayoutCount + playPosition,
                    R.id.llMusicWave
                )?.let {
                    it.visibility = View.GONE
                }
            }
        }
        mPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.reset()
        }
    }

    /**
     * With a player, a running one is paused and nothing else changes; otherwise the row is bound
     * and started. Without a player it acts only when mAutoPlay is set, preparing one for the row
     * so preparedListener can start it.
     */
    private fun togglePlayAt(position: Int) {
        if (mPlayer != null) {
            if (mPlayer!!.isPlaying) {
                mPlayer!!.pause()
                return
            }
            mPlayPosition = position
            mPlayer!!.start()
            mIsAutoPlay = true
        } else if (mAutoPlay) {
            mPlayPosition = position
            mIsAutoPlay = true
            getItemAt(mPlayPosition)?.let { mWebMedia ->
                mWebMedia.localPath?.let {
                    if (!TextUtils.isEmpty(it)) {
                        duration =
                            TimeUtils.s2ms(VirtualVideo.getMediaInfo(it, null))
                        if (duration < 1000) {
                            duration = 1000
                        }
                        if (duration > 10) {
                            preparePlayer(context, 0, duration)
                        }

                    }
                }
            }

        }
    }

    /**
     * Samples peak levels every 0.05 s, so a 3 s track gives 60 points, each the mean of the left
     * and right maxima. The values are cubed and scaled so the loudest point reaches three
     * quarters of 30 dp. The list is kept on the item only when it is not empty.
     */
    private fun extractWaveform(musicInfo: WebMusicInfo?) {
        if (null == musicInfo || TextUtils.isEmpty(musicInfo.localPath)) {
            return
        }

        val path = musicInfo.localPath
        val info = createSoundInfo(path!!)

        val waveList = java.util.ArrayList<Float>()
        // one wave point every 0.05 s
        val count = (info.music.intrinsicDuration / 0.05f).toInt()
        val wavePointInfo = VirtualAudio.getWavePointInfo(info.path, 0.0f, 0.05f, count)
        if (wavePointInfo == null) {
            return
        }
        val pointList = wavePointInfo.getWavePoints()
        var maxPoint = 0.0f
        var minPoint = 0.0f
        for (point in pointList) {
            val vol = (point.leftCHMaximum + point.rightCHMaximum).toFloat() / 2
            waveList.add(vol)
            maxPoint = if (vol > maxPoint) vol else maxPoint
            minPoint = if (minPoint == 0.0f || vol < maxPoint) vol else minPoint
        }
        // scale the cubed volumes to 3/4 of a 30dp high wave
        val height = CoreUtils.dip2px(context, 30.0f) * 3.0f / 4
        // With maxPoint 0.8 and a height of 67.5 px, rate is 67.5 / 0.512 ≈ 131.8, and a point of
        // 0.4 becomes 0.064 × 131.8 ≈ 8.4 px.
        val rate = (height.toDouble() / (maxPoint.toDouble().pow(3.0))).toFloat()

        for (i in 0 until waveList.size) {

            // Silent audio leaves maxPoint at 0, so every point is set to 0 instead of being
            // multiplied by the infinite rate.
            if (maxPoint.toDouble().pow(3.0) == 0.0) {
                waveList[i] = 0.0F
            } else {
                waveList[i] =
                    (waveList[i].toDouble().pow(3.0) * rate).toFloat()
            }

        }
        info.setWavePoints(waveList)
        // An empty result leaves waveList untouched, so later clicks try the load again.
        if (waveList.isNotEmpty()) {
            musicInfo.waveList = waveList
        }
    }

    fun setCallbackFor(adapterCallback: AdapterCallback) {
        mCallback = adapterCallback
    }

    fun setIsAutoPlay(isAutoPlay: Boolean) {
        mIsAutoPlay = isAutoPlay
    }

    fun setSourceType(sourceType: Int) {
        mSourceType = sourceType
    }

    /**
     * Does nothing when the item already has a waveform. Otherwise the callable extracts the
     * waveform and tells mCallback, and the continuation posts MSG_FINISHED_LOAD with the item to
     * mHandler.
     */
    private fun loadWaveformAsync(
        musicInfo: WebMusicInfo
    ) {
        if (musicInfo.waveList.isNullOrEmpty()) {
            h_2.d(Callable<WebMusicInfo> {
                extractWaveform(musicInfo)
                mCallback?.onAddDownLoadMusic(musicInfo)
                return@Callable musicInfo
            }
            ).i(
                g_2<WebMusicInfo, Any?> {
                    mHandler?.let {
                        val message =
                            it.obtainMessage(MSG_FINISHED_LOAD, musicInfo)
                        message?.sendToTarget()
                    }
                    null
                }, h_2.j)
        }
    }

    /**
     * Wraps the path in a SoundInfo whose end record time is the file length in ms, for the
     * waveform view and for extractWaveform's sampling.
     */
    private fun createSoundInfo(path: String): SoundInfo {
        val audioInfo = AudioInfo(TimeUtils.createId(), path)
        audioInfo.setEndRecordTime(TimeUtils.s2ms(VirtualVideo.getMediaInfo(path, null)))
        return SoundInfo(audioInfo)
    }

    /**
     * Called from mHandler once a waveform is loaded. It returns early unless all of the row's
     * views are attached. A hidden strip gets full setup (old row cleared, waveform and scroller
     * reset to 0, player prepared and toggled); a visible one only toggles.
     */
    private fun showPlayingItem(position: Int, item: WebMusicInfo?) {
        var llMusicWave = getViewByPosition(
            position + headerLayoutCount,
            R.id.llMusicWave
        )
        val musicVolume = getViewByPosition(
            position + headerLayoutCount,
            R.id.waveVolume
        )

        val thsv = getViewByPosition(
            position + headerLayoutCount,
            R.id.thsv
        )

        val tvPosition = getViewByPosition(
            position + headerLayoutCount,
            R.id.tvPosition
        )
        val anima = getViewByPosition(
            position + headerLayoutCount,
            R.id.animaMusic
        )

        val ivPlay = getViewByPosition(
            position + headerLayoutCount,
            R.id.ivPlay
        )

        val tvUse = getViewByPosition(
            position + headerLayoutCount,
            R.id.tvUse
        )


        val pbLoad = getViewByPosition(
            position + headerLayoutCount,
            R.id.pbLoad
        )

        if (null == musicVolume || null == thsv || null == tvPosition || null == anima || null == ivPlay || null == tvUse || null == pbLoad) {
            return
        }
        val group = musicVolume as MusicVolumeLineGroup
        val scrollView = thsv as ThumbHorizontalScrollView

        anima.visibility = View.VISIBLE
        ivPlay.visibility = View.GONE
        tvPosition.visibility = View.GONE
        pbLoad.visibility = View.GONE


        // Recomputed for this item before the strip width and player range are derived from it.
        duration =
            TimeUtils.s2ms(VirtualVideo.getMediaInfo(item?.localPath, null))
        if (duration < 1000) {
            duration = 1000
        }

        if (llMusicWave != null) {
            // reset
            tvPosition.visibility = View.GONE
            anima.visibility = View.VISIBLE
            ivPlay.visibility = View.GONE
            if (null != item && item.exists())
                tvUse.visibility = View.VISIBLE

            if (llMusicWave.visibility == View.GONE) {

                // 清除上一个
                if (mPlayPosition != mInvaild) {
                    getViewByPosition(
                        headerLayoutCount + mPlayPosition,
                        R.id.llMusicWave
                    )?.let {
                        it.visibility = View.GONE
                    }
                    getViewByPosition(
                        headerLayoutCount + mPlayPosition,
                        R.id.waveVolume
                    )?.let {
                        (it as MusicVolumeLineGroup).setListener(
                            null
                        )
                    }
                    getViewByPosition(
                        headerLayoutCount + mPlayPosition,
                        R.id.thsv
                    )?.let {
                        (it as ThumbHorizontalScrollView).setScrollViewListener(
                            null
                        )
                    }
                }
                // play go on
                mit = 0
                group.setDataList(
                    item?.waveList,
                    createSoundInfo(item!!.localPath)
                )
                group.setStart(mit)
                group.setListener(thumbNailListener)


                scrollView.setDuration(duration)
                scrollView.setLineWidth(
                    ceil(
                        TimeUtils.ms2s(duration) /
                                Config.itemTime *
                                Config.itemWidth.toFloat()
                    ).toInt()
                )
                scrollView.appScrollTo(
                    0,
                    false
                )
                scrollView.setScrollViewListener(mScrollViewListener)
                Logger.log(
                    "ThumbHorizontalScrollView :width1:" + ceil(
                        (TimeUtils.ms2s(duration) /
                                Config.itemTime *
                                Config.itemWidth.toFloat()).toDouble()
                    ).toString()
                )


                preparePlayer(context, 0, duration)
                togglePlayAt(getItemPosition(item))
                // The strip is handed to ViewShowContinuation rather than shown directly, while
                // the player prepares and starts.
                h_2.k(100L)
                    .i(
                        ViewShowContinuation(llMusicWave),
                        h_2.j
                    )

            } else {
                // The strip is already laid out, so it is only shown and playback toggled.
                llMusicWave.visibility = View.VISIBLE
                togglePlayAt(getItemPosition(item))
            }
        }
    }
}
