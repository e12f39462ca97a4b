/*
 * Binds a list of WebMusicInfo rows for picking music, and drives one shared VirtualAudio player,
 * the per-row waveform and scroll strip, and a download queue held by MusicDownloadManager. A tap
 * goes through onItemClick: a missing file is queued with downloadMusic, and an existing file is
 * loaded by preparePlayer and started by togglePlay. Download callbacks (updateDownloadProgress,
 * onDownloadComplete, onDownloadFailed) update rows in place and pass results to a main-looper
 * handler, which either moves to the next queued item or opens the finished row and plays it.
 * Three data indexes are shared: checkedPosition (row last tapped), playPosition (row whose
 * waveform and player are bound) and scrollPosition (row being scrolled). Each needs
 * headerLayoutCount added before a view lookup. Choosing a track posts a MusicChangeNotifi on
 * EventBus.
 */
package com.cylerix.music.adapter

import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.airbnb.lottie.LottieAnimationView
import com.cylerix.R
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.VirtualAudio
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.listener.AudioWaveListener
import com.cylerix.core.wave.AudioWaveInfo
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.models.media.CaptionLiteObject
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.model.AudioInfo
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.MusicLineProgress
import com.cylerix.model.SoundInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.model.timedata.TimeDataInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.model.MusicChangeNotifi
import com.cylerix.view.CircularProgressView
import com.cylerix.view.ExpRangeSeekBar
import com.cylerix.view.edit.MusicVolumeLineGroup
import com.cylerix.view.edit.listener.OnThumbNailListener
import com.cylerix.view.widgets.ThumbHorizontalScrollView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList
import java.util.HashMap

import bolts.Continuation
import bolts.Task

import app.ui.res.DrawableTints
import app.activity.ActivityStack
import app.permission.AnimatorUtils
import app.permission.TimeFormatter
import app.permission.ToastUtil
import app.download.OkHttpToolkit
import app.share.MarketUtils
import app.editor.host.PositionListener
import app.editor.host.ScrollInterceptor
import app.media.AppContext
import app.media.EditorUtils
import app.media.PathUtils
import app.media.MusicDownloadManager
import app.media.ScreenConfig
import app.media.StorageUtils
import app.editor.log.DeviceUtil
import app.editor.log.UiLogger

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus

/**
 * Items are addressed by data index, but getViewByPosition takes layout positions, so every lookup
 * adds headerLayoutCount. A lookup yields null for a row that isn't currently laid out, which is
 * why most lookups are null-checked or cast with as?.
 */
class MusicChoiceAdapter(layoutResId: Int, mWebMusicInfos: ArrayList<WebMusicInfo>) : BaseQuickAdapter<WebMusicInfo, BaseViewHolder>(layoutResId, mWebMusicInfos) {
    /**
     * computeScroll and the download-finished handler apply !! to results from this callback, so
     * it must be set through setAdapterCallback before scrolling or downloads report back.
     */
    var callback: AdapterCallback? = null
    /**
     * Created on first use by preparePlayer or preparePlayerAt, then reused for every row: each
     * later load stops and resets it first. It stays null until some row is prepared.
     */
    var audio: VirtualAudio? = null
    //是否开始播放
    private var playActive = false
    //是否等待开始播放
    private var pendingPlay = false
    /**
     * Re-read from the file on every load and never kept below 1000; a file reporting 600 is
     * treated as 1000. It also caps scroll offsets and sizes the scroll strip.
     */
    var duration: Int = 0
    /**
     * Start of the player's timeline range from the last prepare call. Every shown caller passes
     * 0. It is added to player progress to form seekProgress.
     */
    private var startTime: Int = 0

    //是否取消下载
    private var cancelled = false

    //是否是编辑模式
    private var editMode = false


    /**
     * Timeline position (startTime plus player progress). It is pushed to the waveform on each
     * state change and restored into the range bar when the playing row rebinds.
     */
    private var seekProgress: Int = 0
    /**
     * Offset the user scrolled to, capped at duration in computeScroll. It serves as the waveform
     * start, the time label, the seek target on re-prepare and the start handed to useMusic. It is
     * reset to 0 when a different row takes over.
     */
    private var startOffset = 0
    /**
     * "No row" marker for checkedPosition, scrollPosition and playPosition. It equals the -1 that
     * getItemPosition and getPositionById return for a missing item.
     */
    private val noPosition = -1
    private var checkedPosition = noPosition //选中position
    private var scrollPosition = noPosition //滑动的position
    /**
     * Starts at 10 * 1000 = 10000 and is replaced by the track length whenever a row is prepared.
     */
    var endTime = 10 * 1000
    /**
     * Items ticked in edit mode, in tap order. selectedPaths holds the same items keyed by
     * localPath so convert can show them ticked after a rebind. The click handlers and
     * clearSelected always change both together.
     */
    private var selectedMusics = ArrayList<WebMusicInfo>()
    var selectedPaths: HashMap<String, WebMusicInfo> = HashMap()
    /**
     * Picks the analytics event names (modePick versus pageLocal) and the notification type that
     * useMusic posts.
     */
    private var musicType = MusicActivity.modePick
    /**
     * Only this row is expanded by convert, and playerListener updates only this row's views.
     */
    var playPosition = noPosition
    /**
     * Attached only to the playing row's strip; convert detaches it from every other row so a
     * recycled holder can't move the player.
     */
    private val scrollListener: ScrollInterceptor = object : ScrollInterceptor {
        override fun onActionDown() {

        }

        override fun onActionUp() {
        }

        // While the strip moves: pauses playback, keeps the waveform start and the time label in
        // step with scroll progress, and records the checked row as the scrolled row. The label
        // uses abs(progress) capped at duration: -300 shows 300, and 15000 with duration 12000
        // shows 12000.
        override fun onScrollChanged(loc: Int, canMeasure: Boolean, animate: Boolean) {
            playActive = true
            if (audio?.isPlaying()!!) {
                stopPlay()
            }
            if (playPosition != noPosition) {
                val adapterItem = findItem(playPosition)
                if (adapterItem != null) {
                    val position = getItemPosition(adapterItem)
                    val rangeSeekBar = getViewByPosition(headerLayoutCount + position, R.id.waveVolume) as? MusicVolumeLineGroup
                    // The waveform start follows the strip's raw progress, 0 when the strip isn't
                    // bound.
                    rangeSeekBar?.setStart((getViewByPosition(headerLayoutCount + position, R.id.thsv) as? ThumbHorizontalScrollView)?.progress ?: 0)
                    val timeTV = this@MusicChoiceAdapter.getViewByPosition(headerLayoutCount + position, R.id.tvCurTime) as? TextView
                    val thsv = getViewByPosition(headerLayoutCount + position, R.id.thsv) as? ThumbHorizontalScrollView
                    if (timeTV != null && thsv != null) {
                        val progress = abs(thsv.progress)
                        val showP = if (progress > duration) {
                            duration
                        } else {
                            progress
                        }
                        timeTV.text = TimeFormatter.format(showP.toLong())
                    }
                }
            }
            // scrollPosition takes checkedPosition, and computeScroll acts only when that equals
            // playPosition.
            val checkId: Int = getCheckedPosition()
            scrollPosition = checkId
        }

        override fun isIntercept(): Boolean {
            return false
        }

        // Re-prepares the playing row at the scrolled offset and resumes from there. It does
        // nothing while the host finishes, when no activity runs, or when the scrolled row isn't
        // the playing row. Example: progress 15000 with duration 12000 gives startOffset 12000,
        // and preparePlayerAt seeks to 12000 and starts. With progress 0 there is neither seek nor
        // start, because preparePlayerAt acts only on offsets above 0.
        override fun computeScroll(progress: Int) {
            if (callback?.isActivityFinish()!! || !ActivityStack.getInstance().hasRunningActivity()) {
                return
            }
            val checkId: Int = getCheckedPosition()
            UiLogger.logDebug("onSeekTo", "onSeekTo2: progress:$progress checkid:$checkId scrollId:${getScrollPosition()}")
            if (getScrollPosition() != playPosition) {
                return
            }
            if (progress > duration) {
                startOffset = duration
            } else {
                startOffset = progress
            }
            // isPlay true and isStop false: seek to startOffset and start playing.
            preparePlayerAt(context, 0, duration, startOffset, true, false)
            if (playPosition != noPosition) {
                val adapterItem = findItem(playPosition)
                if (adapterItem != null) {
                    val position = getItemPosition(adapterItem)
                    val timeTV = this@MusicChoiceAdapter.getViewByPosition(headerLayoutCount + position, R.id.tvCurTime) as? TextView
                    timeTV?.text = TimeFormatter.format(startOffset.toLong())

                    // Show the playing animation in place of the row number and the play button.
                    val positionView = getViewByPosition(headerLayoutCount + position, R.id.tvPosition)
                    positionView?.visibility = View.GONE
                    val animationView = getViewByPosition(headerLayoutCount + position, R.id.animaMusic)
                    animationView?.visibility = View.VISIBLE
                    val playView = getViewByPosition(headerLayoutCount + position, R.id.ivPlay)
                    playView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Minimal OnThumbNailListener for the waveform view. Most members do nothing or return 0,
     * false or empty lists, and checks such as isCanTrim and isCanLongPress say false. getScroll
     * and getMaxWdith look up the playing row's strip, and getCurrentItemTime reports the shared
     * ScreenConfig zoom time.
     */
    private val thumbListener: OnThumbNailListener = object : OnThumbNailListener {
        override fun getDataGroupList(): ArrayList<TimeDataInfo<Any>> = arrayListOf()

        override fun getTransitionIndex(): Int = 0

        override fun getRightSpace(): Int = 0


        override fun getCurrentItemTime(): Float = ScreenConfig.zoomTime.toFloat()

        override fun getMusicDataGroupList(): ArrayList<TimeDataInfo<Any>> = arrayListOf()

        override fun checkActionEnable(isMove: Boolean): Boolean = false

        override fun onSeekTo(position: Int, progress: Int, latestSeek: Boolean) {}

        override fun onScene(position: Int) {}

        override fun getCoordinates(position: Int, startTime: Int): Int = 0

        // Null when no row is playing or the playing row isn't laid out.
        override fun getScroll(): ThumbHorizontalScrollView? {
            if (playPosition != noPosition) {
                val adapterItem = findItem(playPosition)
                if (adapterItem != null) {
                    val position = getItemPosition(adapterItem)
                    val thsv = getViewByPosition(position + headerLayoutCount, R.id.thsv) as? ThumbHorizontalScrollView
                    if (thsv != null) {
                        return thsv
                    }
                }
            }
            return null

        }

        // Width of the playing row's strip, or 0 under the same conditions as getScroll.
        override fun getMaxWdith(): Int {
            if (playPosition != noPosition) {
                val adapterItem = findItem(playPosition)
                if (adapterItem != null) {
                    val position = getItemPosition(adapterItem)
                    val thsv = getViewByPosition(position + headerLayoutCount, R.id.thsv) as? ThumbHorizontalScrollView
                    if (thsv != null) {
                        return thsv.width
                    }
                }
            }
            return 0
        }

        override fun onLongSort(from: Int, to: Int) {
        }

        override fun onMute(isMute: Boolean): Boolean = false
        override fun registerPositionListener(listener: PositionListener?) {
        }

        override fun getIndexStartTime(index: Int): Int = 0

        override fun unregisterPositionListener(listener: PositionListener?) {
        }

        override fun isShowMenu(): Boolean = false

        override fun onTransition(position: Int) {
        }

        override fun getCover(): CaptionLiteObject = CaptionLiteObject("")

        override fun onAiScene(position: Int) {
        }

        override fun onEnding() {
        }

        override fun isFromBatch(): Boolean = false

        override fun isCanTrim(isMoveRight: Boolean, cutTime: Float): Boolean = false
        override fun isLoadThumb(): Boolean = false

        override fun isBatchOpen(): Boolean = false

        override fun isRemaining(): Boolean = false

        override fun getEnding(): MediaObject = MediaObject()


        override fun setSceneList(list: MutableList<Scene>?, immediate: Boolean) {
        }

        override fun setSceneList(list: MutableList<Scene>?, position: Int) {
        }

        override fun getSceneList(): MutableList<Scene> = arrayListOf()

        override fun checkShowTransitionTip(entireRect: RectF?) {

        }

        override fun onTrimTipsShow(leftTrimRect: RectF?, rightTrimRect: RectF?) {
        }

        // The only Boolean member of this listener that returns true.
        override fun isCanScroll(): Boolean {
            return true
        }

        override fun setDisallowInterceptTouch(disallow: Boolean) {
        }

        override fun isCanLongPress(): Boolean = false

        override fun refreshMatchCut(timestamp: Int) {
        }

        override fun isWelt(): Boolean = false

        override fun onLongBegin(curPos: Int) {
        }

        override fun onLongUp(isScroll: Boolean, minuteTime: Int, scrollLeft: Runnable) {
        }

        override fun onLoad(timestamp: Int, immediate: Boolean) {
        }

        override fun onSaveDraft(timestamp: Int) {

        }

        override fun onSaveMediaStep(key: String?, timestamp: Int) {

        }

        override fun refreshMeasuredDimension(timestamp: Int, width: Int) {
        }

        override fun onBeginRecord(timestamp: Int) {
        }

        override fun getMode(): Int {
            return 0
        }

        override fun onClickCover() {

        }
    }
    /**
     * Registered by each prepare call and by convert on the playing row. All three callbacks
     * address the row at playPosition.
     */
    private val playerListener: PlayerListener.Listener = object : PlayerListener.Listener() {

        // Moves the waveform cursor to the timeline position: with startTime 0 and progress 1200,
        // seekProgress and the cursor become 1200.
        override fun onPlayStateChanged(progress: Int, isPlaying: Boolean) {
            val position = playPosition + headerLayoutCount
            if (audio != null) {
                seekProgress = startTime + progress
                val rangeSeekBar = getViewByPosition(position, R.id.waveVolume) as? MusicVolumeLineGroup
                rangeSeekBar?.setProgress(seekProgress.toFloat())
            }
        }

        // After a track is prepared, playActive is cleared and the player is re-prepared at
        // startOffset with isStop set, so it is positioned but left paused.
        override fun onPrepared() {
            resetPlayState()
        }

        // Loops the track while playActive is set, and moves the waveform start to the player's
        // reported start time.
        override fun onCompletion() {
            if (playActive) {
                startPlay()
                val rangeSeekBar = getViewByPosition(playPosition + headerLayoutCount, R.id.waveVolume) as? MusicVolumeLineGroup
                if (rangeSeekBar != null) {
                    if (audio != null) {
                        rangeSeekBar.setStart(audio?.getSingleMusicStartTime()?.toInt()!!)
                    }
                }
            }
        }
    }

    /**
     * Shared listener that onItemClick puts on the use button when a tapped row starts playing; it
     * applies the checked row.
     */
    private val useClickListener: View.OnClickListener = View.OnClickListener {
        useCheckedMusic()
    }
    /**
     * what-codes for the handler below. msgProgress carries a finished download and msgCancel a
     * failed one; both carry the WebMusicInfo in obj.
     */
    private val msgProgress = 2002
    private val msgCancel = 2003

    /**
     * Runs download results on the main looper, where notifyItemChanged and view changes belong.
     * releasePlayer sets it to null, and both wave-loading callbacks check for that, so results
     * that arrive after release are dropped.
     */
    private var handler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Finished download: tell the callback, drop the item from the queue, and announce
                // the next queued item. Then either rebind the row or, when the queue is empty and
                // the host is in front, open the finished row and play it.
                msgProgress -> {
                    val webMusicInfo: WebMusicInfo? = msg.obj as WebMusicInfo?
                    if (callback != null && webMusicInfo != null) {
                        callback?.onAddDownLoadMusic(webMusicInfo)
                    }
                    val mDownloading = MusicDownloadManager.getInstance().musicUrls
                    UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:mDownloading:" + mDownloading.size + " info:" + webMusicInfo?.musicName)
                    // The finished item is removed only while the URL list still has entries.
                    if (mDownloading != null && mDownloading.isNotEmpty()) {
                        MusicDownloadManager.getInstance().removeDownload(webMusicInfo)
                        UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:mDownloading1:" + mDownloading.size)
                    }
                    // If items remain, post a type-9 notification carrying the id of the first
                    // entry in musicList.
                    if (!mDownloading.isEmpty() && !MusicDownloadManager.getInstance().musicList.isEmpty()) {
                        val notifi = MusicChangeNotifi()
                        notifi.type = 9
                        val mTempWebMusic = MusicDownloadManager.getInstance().musicList[0]
                        notifi.mMusicId = mTempWebMusic.id.toLong()
                        EventBus.getDefault().post(notifi)
                    }
                    val position = getItemPosition(webMusicInfo)
                    // A download is still pending or the host is in the background: only rebind
                    // the row. Otherwise the finished row becomes the playing one, starting from
                    // offset 0.
                    if (mDownloading.size > 0 || !callback?.getIsFront()!!) {
                        if (position != -1) {
                            notifyItemChanged(position + headerLayoutCount)
                        }
                    } else {
                        startOffset = 0
                        UiLogger.logDebug("MusicChoiceAdapter", "finish:MSG_FINISHED:checkId:" + getCheckedPosition() + " position:" + (position + headerLayoutCount) + " selectid:" + playPosition)
                        var lastPosition = noPosition
                        // The old playing row is rebound before and again after showPlayingItem,
                        // which may move playPosition through togglePlay. The second rebind lets
                        // the old row render collapsed.
                        if (playPosition > noPosition && playPosition < data.size) {
                            lastPosition = playPosition
                            notifyItemChanged(playPosition + headerLayoutCount)
                        }
                        showPlayingItem(position, webMusicInfo)
                        if (lastPosition != noPosition) {
                            notifyItemChanged(lastPosition + headerLayoutCount)
                        }
                    }
                }
                // Failed download: clear the checked row, drop the item from the queue and rebind
                // its row. If entries remain, the head of musicList becomes checked and a type-9
                // notification is posted without an id.
                msgCancel -> {
                    val mDownloading = MusicDownloadManager.getInstance().musicUrls
                    val webMusicInfo: WebMusicInfo? = msg.obj as WebMusicInfo?
                    clearCheckedPosition()
                    MusicDownloadManager.getInstance().removeDownload(webMusicInfo)
                    val position = getItemPosition(webMusicInfo)
                    if (position != -1) {
                        notifyItemChanged(position + headerLayoutCount)
                    }
                    if (mDownloading.isEmpty() || MusicDownloadManager.getInstance().musicList.isEmpty()) {
                    } else {
                        val mDownloading1 = MusicDownloadManager.getInstance().musicUrls
                        if (mDownloading1!!.size > 0 && MusicDownloadManager.getInstance().musicList.size > 0) {
                            setCheckedPosition(getItemPosition(MusicDownloadManager.getInstance().musicList[0]))
                        }

                        val notifi = MusicChangeNotifi()
                        notifi.type = 9
                        EventBus.getDefault().post(notifi)
                    }

                }
            }

        }
    }


    // whether online rows show the collect (favourite) button
    var useCollect = true

    fun getCheckedPosition(): Int = checkedPosition

    fun setAdapterCallback(adapterCallback: AdapterCallback) {
        this.callback = adapterCallback
    }

    /**
     * Bounds-checked lookup. noPosition (-1) and other out-of-range indexes give null instead of
     * throwing.
     */
    private fun findItem(position: Int): WebMusicInfo? {
        var item: WebMusicInfo? = null
        if (position in 0 until itemCount) {
            item = super.getItem(position)
        }
        return item
    }

    fun setPlayActive(play: Boolean) {
        this.playActive = play
    }

    /**
     * Index of the last item with this id, or -1. An id of 0 never matches, so it always yields
     * -1.
     */
    fun getPositionById(webMusicId: Long): Int {
        return getItemPosition(this.data.findLast { webMusicId != 0L && it.id.toLong() == webMusicId })
    }

    fun setCheckedPosition(checkedPosition: Int) {
        this.checkedPosition = checkedPosition
    }

    /**
     * Rebinds every row so each one switches between the selection control and the download/use
     * controls.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    fun setScrollPosition(position: Int) {
        scrollPosition = position
    }

    fun setMusicType(musicType: Int) {
        this.musicType = musicType
    }


    /**
     * Requests waveform samples for the downloaded file, one per 0.05 of the track's duration
     * value (a value of 30 asks for 600 points). It stores them in info.waveList and runs the
     * runnable from the wave callback. Nothing happens when localPath is empty.
     */
    fun loadWavePoints(info: WebMusicInfo?, runnable: Runnable?) {

        val start = System.currentTimeMillis()
        if (info != null && !TextUtils.isEmpty(info.localPath)) {
            val mediaObject = createSoundInfo(info.localPath)
            val points = (mediaObject.music.duration / 0.05f).toInt()
            VirtualAudio.getWavePointInfo(mediaObject.path, points, object : AudioWaveListener {
                override fun onWaveUpdate(waveInfo: AudioWaveInfo) {
                    info.waveList = waveInfo.getPoints()
                    runnable?.run()
                }
            })
            val end = System.currentTimeMillis()
            UiLogger.logDebug("MusicChoiceAdapter", "setWavePoint:" + (end - start))
        }
    }

    /**
     * With a player: pause if it is playing; otherwise mark this row as playing and start. Without
     * a player, the file is loaded only when pendingPlay is set. In that case preparePlayer reads
     * checkedPosition, not the position passed in.
     */
    fun togglePlay(position: Int) {
        UiLogger.logLink("MusicChoiceAdapter mPlayPosition 1>$playPosition")
        if (audio != null) {
            if (audio?.isPlaying()!!) {
                audio?.pause()
            } else {
                playPosition = position
                audio?.start()
                setPlayActive(true)
            }
        } else if (pendingPlay) {
            playPosition = position
            setPlayActive(true)
            val mediaObj = findItem(playPosition)
            if (mediaObj != null) {
                val newpath = mediaObj.localPath
                if (!TextUtils.isEmpty(newpath)) {
                    duration = VirtualUtils.getVideoDuration(newpath)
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

    /**
     * First index whose non-empty musicUrl equals url, or -1. Progress entries store only a URL,
     * so updateDownloadProgress finds its row this way.
     */
    fun getPositionByUrl(url: String): Int {
        data.forEachIndexed { index, info ->
            if (!TextUtils.isEmpty(info.musicUrl) && info.musicUrl == url) {
                return index
            }
        }
        return -1
    }

    fun getScrollPosition(): Int = scrollPosition

    fun getSelectedMusics(): ArrayList<WebMusicInfo> = selectedMusics

    /**
     * Wraps a path in a SoundInfo whose record end time is the file's length, for the waveform
     * views. Each call builds a new AudioInfo with a fresh millisSuffix key.
     */
    fun createSoundInfo(path: String): SoundInfo {
        val info = AudioInfo(EditorUtils.millisSuffix(), path)
        info.setEndRecordTime(VirtualUtils.getVideoDuration(path))
        return SoundInfo(info)
    }

    /**
     * Reports and shows the failure unless it followed a deliberate cancel, then clears the flag.
     * The item goes to the handler's cancel path, which clears its row and checks the next queued
     * item.
     */
    fun onDownloadFailed(musicId: Long) {
        if (!cancelled) {
            if (musicType == MusicActivity.modePick) {
                AgentEvent.report("music_download_faild")
            } else if (musicType == MusicActivity.pageLocal) {
                AgentEvent.report("soundeffects_download_faild")
            }
            ToastUtil.showText(context.resources.getString(R.string.index_txt_error5))
        }
        cancelled = false
        val position = getPositionById(musicId)
        if (position != -1) {
            val info = data[position]
            UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:onCancel:info:" + info.musicName)
            handler?.obtainMessage(msgCancel, info)?.sendToTarget()
        }
    }

    /**
     * Sets cancelled so the next failure callback stays quiet, and stops the player without
     * releasing it.
     */
    fun stopPlayback() {
        cancelled = true
        pendingPlay = false
        audio?.stop()
    }

    /**
     * Besides re-preparing paused at startOffset, swaps the checked row's animation back to the
     * play icon.
     */
    private fun resetPlayState() {
        setPlayActive(false)
        preparePlayerAt(context, 0, duration, startOffset, true, true)
        if (checkedPosition != noPosition) {
            val mediaObj = findItem(checkedPosition)
            if (mediaObj != null) {
                val position = getItemPosition(mediaObj)
                getViewByPosition(headerLayoutCount + position, R.id.animaMusic)?.visibility = View.GONE
                getViewByPosition(position + headerLayoutCount, R.id.ivPlay)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Teardown. Nulling the handler drops later download results, and detaching the listener stops
     * player callbacks into this adapter before stop and release.
     */
    fun releasePlayer() {
        handler = null
        audio?.setListener(null)
        audio?.stop()
        audio?.release()
    }

    /**
     * Full bind of one row. Every control is first hidden, then three states are layered. The
     * playing row (playPosition) gets the range bar, waveform, strip and player listener. Edit
     * mode shows the selection control. Otherwise the download state picks the use button, the
     * queue icon, the progress ring or the download icon. Click listeners are recreated on each
     * bind so they capture this row's info.
     */
    override fun convert(holder: BaseViewHolder, info: WebMusicInfo) {
        val llMainRL = holder.getView<LinearLayout>(R.id.llMain)
        val tvPosition = holder.getView<TextView>(R.id.tvPosition)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val tvSize = holder.getView<TextView>(R.id.tvSize)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
        val cpSuspend = holder.getView<CircularProgressView>(R.id.cpSuspend)
        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        val ivDownload = holder.getView<AppCompatImageView>(R.id.ivDownload)
        val ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)
        val mVerticalSeekBar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        val waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val commonB11 = holder.getView<CommonB11_1>(R.id.ivCheck)
        val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        val mTVCurTime = holder.getView<TextView>(R.id.tvCurTime)
        val mMusicWaveRL = holder.getView<LinearLayout>(R.id.llMusicWave)
        val removeAnimation = holder.getView<LottieAnimationView>(R.id.animaMusic)
        val mTVMusicName = holder.getView<TextView>(R.id.tvMusicName)
        val mTVMusician = holder.getView<TextView>(R.id.tvMusician)
        val tvPromp = holder.getView<TextView>(R.id.tvPromp)
        val llMusician = holder.getView<LinearLayout>(R.id.llMusician)
        val ivCollect = holder.getView<ImageView>(R.id.ivCollect)
        val tvCopy = holder.getView<TextView>(R.id.tvCopy)
        val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
        // Recycled holders keep the visibility left by a previous row, so everything is reset
        // first.
        commonB11.visibility = View.GONE
        flSuspend.visibility = View.GONE
        tvUse.visibility = View.GONE
        ivDownload.visibility = View.GONE
        ivHistory.visibility = View.GONE
        ivDownload.visibility = View.GONE
        removeAnimation.visibility = View.GONE
        ivPlay.visibility = View.GONE
        tvPosition.visibility = View.VISIBLE
        // Only the playing row expands; every other row drops the listeners so a recycled holder
        // can't drive the player.
        if (playPosition == getItemPosition(info)) {
            mVerticalSeekBar.setDuration(duration)
            mVerticalSeekBar.setHandleValue(0, duration)
            mVerticalSeekBar.setProgress(seekProgress)
            mVerticalSeekBar.setAutoScroll()
            // Reapplies the timeline range in seconds: startTime 0 and endTime 12000 become 0f and
            // 12f.
            audio?.setTimelineRange2(startTime / 1000f, endTime / 1000f)
            audio?.setListener(playerListener)
            waveVolume.setDataList(info.waveList, createSoundInfo(info.localPath!!))
            waveVolume.setStart(startOffset)
            waveVolume.setListener(thumbListener)
            thsv.setScrollViewListener(scrollListener)
            thsv.setDuration(duration)
            // Strip width is millisToSeconds(duration) divided by zoomTime, times itemSize,
            // rounded up. For example 30 / 2 * 100 gives 1500.
            val lineWidth = Math.ceil((EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble())
            thsv.setLineWidth(lineWidth.toInt())
            mTVCurTime.text = TimeFormatter.format(startOffset.toLong())
            mMusicWaveRL.visibility = View.VISIBLE
            // Animation while playing, play icon while paused; the row number stays hidden in both
            // cases.
            if (audio != null) {
                if (audio?.isPlaying()!!) {
                    removeAnimation.visibility = View.VISIBLE
                    tvPosition.visibility = View.GONE
                    ivPlay.visibility = View.GONE
                } else {
                    removeAnimation.visibility = View.GONE
                    tvPosition.visibility = View.GONE
                    ivPlay.visibility = View.VISIBLE
                }
            }
        } else {
            waveVolume.setListener(null)
            thsv.setScrollViewListener(null)
            mMusicWaveRL.visibility = View.GONE
        }
        // Collected items get the _02 icon tinted c6, others the _01 icon tinted t1. The
        // payload-100 rebind repeats this.
        if (info.isCollect) {
            DrawableTints.setImageResourceTinted(ivCollect, R.drawable.svg_favorites_02, R.color.c6)
        } else {
            DrawableTints.setImageResourceTinted(ivCollect, R.drawable.svg_favorites_01, R.color.t1)
        }
        // Name and musician lines when a musician is known, otherwise the prompt text.
        if (!TextUtils.isEmpty(info.musician)) {
            llMusician.visibility = View.VISIBLE
            tvPromp.visibility = View.GONE
            mTVMusicName.text = context.getString(R.string.audio_txt_music1, String.format("%s", info.musicName))
            mTVMusician.text = context.getString(R.string.audio_txt_musician, String.format("%s", info.musician))
        } else {
            llMusician.visibility = View.GONE
            tvPromp.visibility = View.VISIBLE
        }
        ivHistory.visibility = View.GONE
        commonB11.visibility = View.GONE
        tvPosition.tag = info
        tvTitle.text = info.musicName
        // Called before exists() is read further down.
        info.checkExists()
        // Numbers are 1-based: index 0 shows "1".
        tvPosition.text = (getItemPosition(info) + 1).toString()
        tvTime.text = TimeFormatter.format(info.duration.toLong())
        tvSize.text = info.size

        commonB11.isSelected = false
        UiLogger.logDebug("MusicChoiceAdapter", "convert11:position:" + getItemPosition(info))

        if (editMode) {
            if (commonB11.visibility == View.GONE) {
                AnimatorUtils.fadeIn(commonB11, 500L, null, 0f, 1f)
            }
            commonB11.visibility = View.VISIBLE
            flSuspend.visibility = View.GONE
            tvUse.visibility = View.GONE
            ivDownload.visibility = View.GONE
            ivHistory.visibility = View.GONE
            // An item whose localPath is in selectedPaths is drawn ticked and gets isSel set, so
            // ticks survive rebinding.
            if (selectedPaths.containsKey(info.localPath)) {
                commonB11.isSelected = true
                info.isSel = true
            } else {
                commonB11.isSelected = info.isSel
            }
            ivCollect.visibility = View.GONE
        } else {
            commonB11.visibility = View.GONE
            ivCollect.visibility = if (useCollect) View.VISIBLE else View.GONE
            if (info.exists()) {
                flSuspend.visibility = View.GONE
                tvUse.visibility = View.VISIBLE
                ivDownload.visibility = View.GONE
                ivHistory.visibility = View.GONE

            } else {
                // The first URL in the manager's list is the active download. An item queued
                // behind it shows the history icon. The active item shows the ring when a progress
                // entry exists, otherwise the download icon. Any other item shows the download
                // icon.
                val mDownloading = MusicDownloadManager.getInstance().musicUrls
                UiLogger.logDebug("MusicChoiceAdapter", "convert:" + info.musicName + " url:" + info.musicUrl + " mDownloading:" + mDownloading.size + " position:" + getPositionById(info.id.toLong()))
                if (mDownloading?.size!! > 0 && mDownloading[0] != info.musicUrl && mDownloading.contains(info.musicUrl)) {
                    UiLogger.logDebug("MusicChoiceAdapter", "convert1:")
                    ivDownload.visibility = View.GONE
                    ivHistory.visibility = View.VISIBLE
                } else if (mDownloading.size > 0 && mDownloading[0] == info.musicUrl) {
                    UiLogger.logDebug("MusicChoiceAdapter", "convert2:")
                    ivDownload.visibility = View.GONE
                    flSuspend.visibility = View.VISIBLE
                    if (MusicDownloadManager.getInstance().getProgressMap()[info.id.toLong()] != null) {
                        cpSuspend.progress = MusicDownloadManager.getInstance().getProgressMap()[info.id.toLong()]?.progress!!
                    } else {
                        flSuspend.visibility = View.GONE
                        ivDownload.visibility = View.VISIBLE
                    }
                } else {
                    UiLogger.logDebug("MusicChoiceAdapter", "convert3:")
                    ivDownload.visibility = View.VISIBLE
                }
            }

        }
        // The selection control and an edit-mode row tap toggle selection the same way. They keep
        // selectedMusics, selectedPaths and info.isSel in step, then notify the callback.
        commonB11.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (editMode && callback != null) {
                    commonB11.isSelected = !commonB11.isSelected
                    info.isSel = commonB11.isSelected
                    if (commonB11.isSelected) {
                        selectedMusics.add(info)
                        selectedPaths.put(info.localPath!!, info)
                    } else {
                        selectedMusics.remove(info)
                        selectedPaths.remove(info.localPath)
                    }
                    callback?.onSelect(commonB11.isSelected, info)
                }
            }
        })
        // Flips the favourite flag and rebinds only the icon through payload 100, handled by the
        // payload convert at the end of the class.
        ivCollect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                info.isCollect = !info.isCollect
                val position: Int = getItemPosition(info)
                notifyItemChanged(position + headerLayoutCount, 100)
                if (info.isCollect) {
                    ToastUtil.showResId(R.string.template_txt_collected)
                } else {
                    ToastUtil.showResId(R.string.template_txt_collected1)
                }
                if (callback != null) {
                    callback?.onCollectItem(info)
                }
            }
        })
        // Outside edit mode a row tap is handled by onItemClick.
        llMainRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (editMode && callback != null) {
                    commonB11.isSelected = !commonB11.isSelected
                    info.isSel = commonB11.isSelected
                    if (commonB11.isSelected) {
                        selectedMusics.add(info)
                        selectedPaths.put(info.localPath!!, info)
                    } else {
                        selectedMusics.remove(info)
                        selectedPaths.remove(info.localPath)
                    }
                    callback?.onSelect(commonB11.isSelected, info)
                } else {
                    onItemClick(holder, info)
                }
            }
        })
        // The long press is consumed in every mode, but it reaches the callback only outside edit
        // mode.
        llMainRL.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (!editMode && callback != null) {
                    callback?.onLongClickItem(info)
                }
                return true
            }
        })
        // checkedPosition is set to this row first because useCheckedMusic reads it.
        tvUse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setCheckedPosition(getItemPosition(info))
                useCheckedMusic()
            }
        })
        // Copies the formatted name line and musician line, joined by a run of spaces, to the
        // clipboard.
        tvCopy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var copy = context.getString(R.string.audio_txt_music1, String.format("%s", info.musicName))
                copy = copy + "          " + context.getString(R.string.audio_txt_musician, String.format("%s", info.musician))
                MarketUtils.copyToClipboard(context, copy)
                ToastUtil.showResId(R.string.index_txt_tips4)
            }
        })
        UiLogger.logDebug("MusicChoiceAdapter", "convert12:position:" + getItemPosition(info))
    }

    /**
     * Queues the URL unless it is already listed, and starts it only when it heads the queue;
     * later items wait for downloadNext. It first checks free space for the queue total plus this
     * file (0 if already queued). For example, totalSize 3145728 plus isize 1048576 is 4194304,
     * passed as 4096. Without a network it only shows a toast.
     */
    fun downloadMusic(info: WebMusicInfo?) {
        if (info != null && !TextUtils.isEmpty(info.musicUrl)) {
            val mDownloading = MusicDownloadManager.getInstance().musicUrls
            val allSize: Int = if (!(mDownloading?.contains(info.musicUrl))!!) {
                info.isize

            } else {
                0
            }
            val size = MusicDownloadManager.getInstance().totalSize + allSize
            if (!StorageUtils.hasEnoughSpace(PathUtils.getMusicDir(), (size / 1024).toLong())) {
                AgentEvent.report("storage")
                ToastUtil.showResId(R.string.index_txt_tips29)
                return
            }
            if (!DeviceUtil.isNetworkConnected(context)) {
                ToastUtil.showResId(R.string.index_txt_error4)
            } else {
                UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:mDownloading4:" + mDownloading.size)
                if (!(mDownloading?.contains(info.musicUrl))!!) {
                    UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:mDownloading5:" + mDownloading.size)
                    MusicDownloadManager.getInstance().addMusic(info)
                    // A starting progress of 1 gives convert a progress entry, so the row shows
                    // the ring instead of the download icon.
                    MusicDownloadManager.getInstance().putProgress(info.id.toLong(), MusicLineProgress(info.musicUrl, 1))
                }

                // Only the head of the queue is started here.
                if (mDownloading?.size!! > 0 && mDownloading[0] == info.musicUrl) {
                    if (mDownloading[0] == info.musicUrl) {
                        UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:mDownloading6:" + mDownloading.size)
                        MusicDownloadManager.getInstance().startDownload(context, info.id.toLong(), info.musicUrl)
                    }
                }
                val position: Int = getItemPosition(info)
                if (position != -1) {
                    notifyItemChanged(position + headerLayoutCount)
                }
            }
        }
    }

    //下载排队中
    fun downloadNext() {
        // Starts the head of musicList while URLs remain queued. downloadMusic won't add it twice
        // because its URL is already listed.
        val mDownloading = MusicDownloadManager.getInstance().musicUrls
        if (mDownloading != null && mDownloading.size > 0) {
            val info = MusicDownloadManager.getInstance().musicList[0]
            downloadMusic(info)
        }
    }

    //更新进度条
    fun updateDownloadProgress(musicId: Long) {
        // Finds the row from the progress entry's URL and updates its ring in place, without a
        // rebind, and only while the row is laid out. The ring never moves backwards: a value of
        // 40 arriving after 55 is ignored.
        val mCMLineProgress = MusicDownloadManager.getInstance().getProgressMap()[musicId]
        if (mCMLineProgress != null) {
            val url = mCMLineProgress.url
            val position = getPositionByUrl(url)
            if (position == -1) { //已经移除
                return
            }
            val info = findItem(position)
            val imageView = getViewByPosition(headerLayoutCount + position, R.id.ivHistory)
            if (imageView != null) {
                imageView.visibility = View.GONE
                val suspend = getViewByPosition(headerLayoutCount + position, R.id.flSuspend)
                if (suspend != null) {
                    suspend.visibility = View.VISIBLE
                    val cpSuspend = getViewByPosition(headerLayoutCount + position, R.id.cpSuspend) as CircularProgressView
                    val mCMLineProgref = if (info != null) MusicDownloadManager.getInstance().getProgressMap()[info.id.toLong()] else null
                    UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:position:" + position + " old:" + cpSuspend.progress + " progress:" + mCMLineProgref?.progress)
                    if (cpSuspend.progress < (mCMLineProgref?.progress ?: 0)) {
                        cpSuspend.progress = mCMLineProgref?.progress ?: 0
                    }
                }
            }
        }
    }

    //下载完成
    fun onDownloadComplete(musicId: Long) {
        // The waveform of the finished file is loaded first, and msgProgress is posted from the
        // wave callback, so the row opens with its samples ready. Ids not in the list are ignored.
        val position = getPositionById(musicId)
        UiLogger.logDebug("MusicChoiceAdapter", "onDownloadProgress:position:100")
        if (position != -1) {
            val info: WebMusicInfo? = data[position]
            info?.checkExists()
            loadWavePoints(info, object : Runnable {
                override fun run() {
                    if (handler == null) {
                        return
                    }
                    val msgObj = handler?.obtainMessage(msgProgress, info)
                    msgObj?.sendToTarget()
                }
            })
        }
    }

    //播放相关
    private fun onItemClick(holder: BaseViewHolder, info: WebMusicInfo) {
        // Handles a tap outside edit mode. If a row was tapped before, the tapped holder's state
        // decides what happens, and each of these cases returns early: an active download is
        // cancelled, a queued one is removed, a re-tap on a downloaded checked row toggles
        // playback, and a tap on an expanded row toggles playback. Every other case falls through:
        // the tapped row becomes checked and is then downloaded, or loaded and started.
        info.checkExists()
        val position = getItemPosition(info)
        val oldPosition = checkedPosition
        if (oldPosition != noPosition) {
            val suspend = holder.getView<FrameLayout>(R.id.flSuspend)//进度条
            val history = holder.getView<AppCompatImageView>(R.id.ivHistory)
            val llmusic = holder.getView<LinearLayout>(R.id.llMusicWave)
            val iPlay = holder.getView<ImageView>(R.id.ivPlay)
            val tvPosition = holder.getView<TextView>(R.id.tvPosition)
            val line = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
            val removeAnimation = holder.getView<LottieAnimationView>(R.id.animaMusic)
            // cancelled is set before the task is cancelled so the failure callback that results
            // stays quiet.
            if (suspend.visibility == View.VISIBLE) {
                //如果是在下载中的点击了进度条则取消任务
                val task = MusicDownloadManager.getInstance().getTask(info.musicUrl)
                if (task != null) {
                    if (musicType == MusicActivity.modePick) {
                        AgentEvent.report("music_download_cancel")
                    } else if (musicType == MusicActivity.pageLocal) {
                        AgentEvent.report("soundeffects_download_cancel")
                    }
                    cancelled = true
                    OkHttpToolkit.cancel(task.taskId)
                }
                MusicDownloadManager.getInstance().removeDownload(info)
                if (checkedPosition != noPosition) {
                    val oldAdapterItem = findItem(checkedPosition)
                    if (oldAdapterItem != null) {
                        val pos = getItemPosition(oldAdapterItem)
                        getViewByPosition(pos + headerLayoutCount, R.id.flSuspend)?.visibility = View.GONE
                    }
                }
                return
            } else if (history.visibility == View.VISIBLE) {
                //如果是在排队中的点击了进度条则取消任务
                val mDownloading = MusicDownloadManager.getInstance().musicUrls
                //无后台下载歌曲
                if (mDownloading == null || mDownloading.isEmpty()) {
                } else {
                    if (musicType == MusicActivity.modePick) {
                        AgentEvent.report("music_waiting_cancel")
                    } else if (musicType == MusicActivity.pageLocal) {
                        AgentEvent.report("soundeffects_waiting_cancel")
                    }
                    val task = MusicDownloadManager.getInstance().getTask(info.musicUrl)
                    if (task != null) {
                        cancelled = true
                        OkHttpToolkit.cancel(task.taskId)
                    }
                    MusicDownloadManager.getInstance().removeDownload(info)
                }
                history.visibility = View.GONE
                holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.VISIBLE //可以下载
                return
            } else if (checkedPosition == position) {
                if (info.exists()) {

                    val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
                    duration = VirtualUtils.getVideoDuration(info.localPath)
                    if (duration < 1000) {
                        duration = 1000
                    }
                    checkedPosition = position
                    if (playPosition == position) {
                        llmusic.visibility = View.VISIBLE
                    } else {
                        //显示波形图
                        startOffset = 0
                        val adapterPosition = playPosition + headerLayoutCount
                        val llMusicWave = getViewByPosition(adapterPosition, R.id.llMusicWave)
                        if (llMusicWave != null) {
                            llMusicWave.visibility = View.GONE
                            val musicVolumeLineGroup = getViewByPosition(adapterPosition, R.id.waveVolume) as? MusicVolumeLineGroup
                            musicVolumeLineGroup?.setListener(null)
                            val scrollView = getViewByPosition(adapterPosition, R.id.thsv) as? ThumbHorizontalScrollView
                            scrollView?.setScrollViewListener(null)
                        }
                        llmusic.visibility = View.VISIBLE
                        //重新设置波形图
                        setWavePoint(info)
                        line.setDataList(info.waveList, createSoundInfo(info.localPath!!))
                        line.setListener(thumbListener)
                        thsv.setScrollViewListener(scrollListener)
                        playPosition = position
                        preparePlayer(context, 0, duration)
                    }

                    togglePlay(position)
                    if (audio != null) {
                        if (audio?.isPlaying()!!) {
                            removeAnimation.visibility = View.VISIBLE
                            iPlay.visibility = View.GONE
                            tvPosition.visibility = View.GONE
                        } else {
                            removeAnimation.visibility = View.GONE
                            iPlay.visibility = View.VISIBLE
                            tvPosition.visibility = View.GONE
                        }
                    }
                    return
                } else {
                    // The checked file is gone: show a toast and turn the old row back to the
                    // download icon, then fall through and download again.
                    if (checkedPosition != noPosition) {
                        val oldAdapterItem = findItem(checkedPosition)
                        if (oldAdapterItem != null) {
                            val pos = getItemPosition(oldAdapterItem)

                            val ad1 = getViewByPosition(headerLayoutCount + pos, R.id.tvUse)
                            val ad2 = getViewByPosition(headerLayoutCount + pos, R.id.flSuspend)
                            val ad3 = getViewByPosition(headerLayoutCount + pos, R.id.ivDownload)
                            val ad4 = getViewByPosition(pos + headerLayoutCount, R.id.llMusicWave)
                            if (ad1 != null && ad1.visibility == View.VISIBLE) {
                                ToastUtil.showText(context.resources.getString(R.string.index_txt_error6))
                                ad1.visibility = View.GONE
                                if (ad2 != null && ad3 != null && ad4 != null) {
                                    ad2.visibility = View.GONE
                                    ad3.visibility = View.VISIBLE//点击下载
                                    ad4.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            } else {
                // A different row whose waveform panel is open: toggle playback.
                if (llmusic.visibility == View.VISIBLE) {
                    togglePlay(position)
                    if (audio != null) {
                        if (audio?.isPlaying()!!) {
                            removeAnimation.visibility = View.VISIBLE
                            iPlay.visibility = View.GONE
                            tvPosition.visibility = View.GONE
                        } else {
                            removeAnimation.visibility = View.GONE
                            iPlay.visibility = View.VISIBLE
                            tvPosition.visibility = View.GONE
                        }
                    }
                    return
                } else {
                    if (pendingPlay) {
                        setPlayActive(true)
                    } else {
                        setPlayActive(false)
                    }
                    UiLogger.logDebug("MusicChoiceAdapter", "finish:MSG_FINISHED:click,position:" + playPosition)

                    // 收起当前正在播放的条目
                    val adapterPosition = playPosition + headerLayoutCount
                    // The playing row is collapsed, with its strip and timer reset to 0, only when
                    // this holder shows the use button and that row is laid out.
                    if ((holder.getView<LinearLayout>(R.id.tvUse)).visibility == View.VISIBLE) {
                        if (getViewByPosition(adapterPosition, R.id.mRangseekbar) != null) {
                            (getViewByPosition(adapterPosition, R.id.mRangseekbar) as ExpRangeSeekBar).setOnRangeSeekBarChangeListener(null)
                            (getViewByPosition(adapterPosition, R.id.llMusicWave) as LinearLayout).visibility = View.GONE
                            (getViewByPosition(adapterPosition, R.id.waveVolume) as MusicVolumeLineGroup).setListener(null)
                            (getViewByPosition(adapterPosition, R.id.animaMusic) as LottieAnimationView).visibility = View.GONE
                            (getViewByPosition(adapterPosition, R.id.ivPlay) as ImageView).visibility = View.GONE
                            (getViewByPosition(adapterPosition, R.id.tvPosition) as TextView).visibility = View.VISIBLE
                            val mTVCurTime = getViewByPosition(adapterPosition, R.id.tvCurTime) as TextView
                            mTVCurTime.text = TimeFormatter.format(0L)
                            val view = getViewByPosition(adapterPosition, R.id.thsv) as ThumbHorizontalScrollView
                            view.setProgress(0)
                            view.setScrollViewListener(null)
                        }
                    }
                    // The slot at the old playing position shows the use button again when it has
                    // neither a ring nor a queue icon.
                    if (info.exists()) {
                        if (getViewByPosition(adapterPosition, R.id.flSuspend) != null) {
                            if (getViewByPosition(adapterPosition, R.id.flSuspend)?.visibility == View.GONE) {
                                if (getViewByPosition(adapterPosition, R.id.ivHistory)?.visibility == View.GONE) {
                                    getViewByPosition(adapterPosition, R.id.tvUse)?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
        //点击了条目进行播放
        checkedPosition = position
        // A missing file is queued for download. A present file gets its range bar, waveform and
        // strip bound from 0, is loaded and started, and the use button is wired.
        if (!info.exists()) {
            //下载
            if (musicType == MusicActivity.modePick) {
                AgentEvent.report("music_download")
            } else if (musicType == MusicActivity.pageLocal) {
                AgentEvent.report("soundeffects_download")
            }

            downloadMusic(info)
        } else {
            duration = VirtualUtils.getVideoDuration(info.localPath)

            if (duration < 1000) {
                duration = 1000
            }
            // The range covers the whole track, so the player runs from 0 to duration.
            endTime = duration
            //进度条
            val rangeSeekbar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
            rangeSeekbar.setDuration(duration)
            rangeSeekbar.setHandleValue(0, duration)
            rangeSeekbar.resetProgress()
            rangeSeekbar.setAutoScroll()
            var thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
            var waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
            //重新设置波形图
            waveVolume.setDataList(info.waveList, createSoundInfo(info.localPath!!))
            waveVolume.setStart(startOffset)
            waveVolume.setListener(thumbListener)
            thsv.setScrollViewListener(scrollListener)
            thsv.setDuration(duration)
            val lineWidth = Math.ceil((EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble())
            thsv.setLineWidth(lineWidth.toInt())
            // Scroll the strip back to its start without animation.
            thsv.appScrollTo(0, false)
            playPosition = position
            preparePlayer(context, 0, duration)

            (holder.getView<LinearLayout>(R.id.llMusicWave)).visibility = View.VISIBLE
            (holder.getView<LottieAnimationView>(R.id.animaMusic)).visibility = View.VISIBLE
            (holder.getView<ImageView>(R.id.ivPlay)).visibility = View.GONE
            (holder.getView<TextView>(R.id.tvPosition)).visibility = View.GONE
            val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
            tvUse.visibility = View.VISIBLE
            tvUse.setOnClickListener(useClickListener)
            // audio is non-null after preparePlayer, so togglePlay takes its first branch.
            togglePlay(position)
        }
    }

    private fun startPlay() {
        audio?.start()
    }

    fun pausePlay() {
        pendingPlay = false
        audio?.pause()
    }

    /**
     * Pause rather than stop; onScrollChanged calls this while the strip moves.
     */
    private fun stopPlay() {
        if (audio?.isPlaying()!!) {
            audio?.pause()
        }
    }

    /**
     * Loads the checked row's file (not playPosition's) into the shared player. It reuses the
     * player after stop and reset, refreshes duration, stores the range and sets the timeline in
     * seconds, so 0 and 12000 become 0f and 12f. Nothing is loaded when the checked row has no
     * localPath.
     */
    private fun preparePlayer(context: Context, startMillis: Int, endMillis: Int) {
        if (audio == null) {
            audio = VirtualAudio(context)
        } else {
            audio?.stop()
            audio?.reset()
        }
        val mediaObj = findItem(checkedPosition)
        if (mediaObj != null) {
            val newpath = mediaObj.localPath
            if (!TextUtils.isEmpty(newpath)) {
                audio?.loadMusic(newpath)
                duration = VirtualUtils.getVideoDuration(newpath)
                if (duration < 1000) {
                    duration = 1000
                }
                startTime = startMillis
                endTime = endMillis
                audio?.setTimelineRange2(startMillis / 1000f, endMillis / 1000f)
                audio?.setListener(playerListener)
                audio?.commitMusicList()
                UiLogger.logLink("MusicChoiceAdapter mPlayPosition 2>$playPosition")
                UiLogger.logLink("MusicChoiceAdapter build")
            }
        }
    }

    /**
     * Like preparePlayer, but loads the playing row and can position the player. The end is capped
     * at duration: endMillis 15000 with duration 12000 uses 12000. When isPlay is true and pr is
     * above 0, it seeks to pr - startMillis (pr 4500, start 0 gives 4500) and starts unless
     * isStop.
     */
    private fun preparePlayerAt(context: Context, startMillis: Int, endMillis: Int, pr: Int, isPlay: Boolean?, isStop: Boolean) {
        if (audio == null) {
            audio = VirtualAudio(context)
        } else {
            audio?.stop()
            audio?.reset()
        }
        val mediaObj = findItem(playPosition)
        if (mediaObj != null) {
            UiLogger.logDebug("onSeekTo", "onSeekTo2: pr:$pr")
            val newpath = mediaObj.localPath
            if (!TextUtils.isEmpty(newpath)) {
                audio?.loadMusic(newpath)
                duration = VirtualUtils.getVideoDuration(newpath)
                if (duration < 1000) {
                    duration = 1000
                }
                startTime = startMillis
                endTime = endMillis
                val start = EditorUtils.millisToSeconds(startMillis)
                val end = EditorUtils.millisToSeconds(endMillis.coerceAtMost(duration))
                audio?.setTimelineRange2(start, end)
                audio?.setListener(playerListener)
                audio?.commitMusicList()

                if (isPlay != null && isPlay && pr > 0) {
                    audio?.seekTo((pr - startMillis).toLong())
                    if (!isStop) {
                        audio?.start()
                    }
                }
            }
        }
    }

    /**
     * Reports the cut or full use event by comparing duration with info.end, then posts the choice
     * on EventBus. Type 3 goes out for modePick and pageCollect, type 6 for every other musicType.
     */
    private fun useMusic(info: AudioMusicInfo) {
        if (musicType == MusicActivity.modePick || musicType == MusicActivity.pageCollect) {
            if (musicType == MusicActivity.modePick) {
                AgentEvent.report("audio_use")
                if (duration != info.end) {
                    AgentEvent.report("music_cut_use")
                } else {
                    AgentEvent.report("music_use")
                }
            } else {
                AgentEvent.report("audio_use")
                if (duration != info.end) {
                    AgentEvent.report("local_cut_use")
                } else {
                    AgentEvent.report("local_use")
                }
            }
            val notifi = MusicChangeNotifi()
            notifi.type = 3
            notifi.mTempWebMusic = info
            EventBus.getDefault().post(notifi)
        } else {
            AgentEvent.report("soundeffects_clickuse")
            AgentEvent.report("audio_use", true)
            val notifi = MusicChangeNotifi()
            notifi.type = 6
            notifi.mTempWebMusic = info
            EventBus.getDefault().post(notifi)

        }


    }

    /**
     * Cancels each queued URL through OkHttpToolkit, passing the URL itself, then clears the
     * manager's shared URL list in place. cancelled is set first so the next failure callback
     * stays quiet.
     */
    fun cancelDownloads() {
        cancelled = true
        pendingPlay = false
        audio?.stop()
        val tasks = MusicDownloadManager.getInstance().musicUrls
        if (tasks != null && !tasks.isEmpty()) {
            for (task in tasks) {
                OkHttpToolkit.cancel(task)
            }
            tasks.clear()
        }
    }

    /**
     * 使用音乐
     */
    private fun useCheckedMusic() {
        // Applies the checked row. If its waveform panel is collapsed, duration is re-read from
        // the file. A present file goes to useMusic starting at startOffset; a missing one gets a
        // toast and its row turns back to the download icon.
        val mediaObj = findItem(checkedPosition)
        if (mediaObj != null) {
            val position = getItemPosition(mediaObj)
            mediaObj.checkExists()
            val llmusic = getViewByPosition(position + headerLayoutCount, R.id.llMusicWave)
            if (llmusic != null) {
                if (llmusic.visibility == View.GONE) {
                    duration = VirtualUtils.getVideoDuration(mediaObj.localPath)
                    if (duration < 1000) {
                        duration = 1000
                    }
                }
            }
            if (mediaObj.exists()) {
                useMusic(AudioMusicInfo(mediaObj.localPath, mediaObj.musicName, startOffset, mediaObj.duration.toInt(), mediaObj.duration.toInt()))
            } else {

                ToastUtil.showText(context.resources.getString(R.string.index_txt_error6))
                val ad1 = getViewByPosition(position + headerLayoutCount, R.id.tvUse)
                val ad2 = getViewByPosition(position + headerLayoutCount, R.id.flSuspend)
                val ad3 = getViewByPosition(position + headerLayoutCount, R.id.ivDownload)
                if (ad1 != null && ad2 != null && ad3 != null) {
                    ad1.visibility = View.GONE
                    ad2.visibility = View.GONE
                    ad3.visibility = View.VISIBLE //点击下载
                    llmusic?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Opens a row and plays it once its download finished, and returns early unless all its needed
     * views are laid out. If the panel was collapsed: the previous playing row is collapsed and
     * detached, this row becomes checked, its waveform and strip are bound from 0, and the player
     * is loaded and toggled. If the panel was already open, playback is only toggled.
     */
    fun showPlayingItem(position: Int, info: WebMusicInfo?) {
        val llmusic = getViewByPosition(position + headerLayoutCount, R.id.llMusicWave)
        getViewByPosition(headerLayoutCount + position, R.id.mRangseekbar) ?: return
        val rangeSeekBar = getViewByPosition(headerLayoutCount + position, R.id.waveVolume) as? MusicVolumeLineGroup
        val thsv = getViewByPosition(headerLayoutCount + position, R.id.thsv) as? ThumbHorizontalScrollView
        if (rangeSeekBar == null || thsv == null) {
            return
        }
        val timeTV = this@MusicChoiceAdapter.getViewByPosition(headerLayoutCount + position, R.id.tvPosition) ?: return
        val rl = getViewByPosition(headerLayoutCount + position, R.id.animaMusic)
                ?: return
        val iplay = getViewByPosition(headerLayoutCount + position, R.id.ivPlay)
                ?: return
        val tvuse = getViewByPosition(headerLayoutCount + position, R.id.tvUse)
                ?: return
        val suspend = getViewByPosition(headerLayoutCount + position, R.id.flSuspend)
                ?: return

        val ivDownload = getViewByPosition(headerLayoutCount + position, R.id.ivDownload)
                ?: return
        val history = getViewByPosition(headerLayoutCount + position, R.id.ivHistory)
                ?: return

        rl.visibility = View.VISIBLE
        iplay.visibility = View.GONE
        timeTV.visibility = View.GONE
        duration = VirtualUtils.getVideoDuration(info?.localPath)
        if (duration < 1000) {
            duration = 1000
        }
        if (llmusic != null) {
            timeTV.visibility = View.GONE
            rl.visibility = View.VISIBLE
            iplay.visibility = View.GONE
            //更新其他布局
            if (info != null && info.exists()) {
                tvuse.visibility = View.VISIBLE
                suspend.visibility = View.GONE
                ivDownload.visibility = View.GONE
                history.visibility = View.GONE
            }
            if (llmusic.visibility == View.GONE) {
                if (playPosition != noPosition) {
                    val i = playPosition + headerLayoutCount
                    val item = getViewByPosition(i, R.id.llMusicWave)
                    item?.visibility = View.GONE
                    val item1 = getViewByPosition(i, R.id.waveVolume) as? MusicVolumeLineGroup
                    item1?.setListener(null)
                    val item2 = getViewByPosition(i, R.id.thsv) as? ThumbHorizontalScrollView
                    item2?.setScrollViewListener(null)
                }
                checkedPosition = position


                llmusic.visibility = View.VISIBLE
                val waveData = info?.waveList
                rangeSeekBar.setDataList(waveData, createSoundInfo(info!!.localPath))
                rangeSeekBar.setStart(startOffset)
                rangeSeekBar.setListener(thumbListener)

                thsv.setDuration(duration)
                val lineWidth = Math.ceil((EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble())
                thsv.setLineWidth(lineWidth.toInt())
                thsv.appScrollTo(0, false)
                thsv.setScrollViewListener(scrollListener)
                thsv.requestLayout()
                UiLogger.logLink("ThumbHorizontalScrollView :width1:" + Math.ceil((EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble()).toString())
                preparePlayer(context, 0, duration)
                togglePlay(getItemPosition(info))
            } else {
                llmusic.visibility = View.VISIBLE
                //播放音乐
                togglePlay(getItemPosition(info))
            }
        }
    }

    fun clearSelected() {
        selectedMusics.clear()
        selectedPaths.clear()
    }

    /**
     * Stops the player, forgets the checked row and rebinds everything, so every row renders
     * collapsed.
     */
    fun resetAll() {
        resetPlayer()
        clearCheckedPosition()
        notifyDataSetChanged()
    }

    fun clearCheckedPosition() {
        checkedPosition = noPosition
    }

    /**
     * Resets everything only when the deleted list holds the checked item, matched by id.
     */
    fun onMusicsDeleted(list: ArrayList<WebMusicInfo>) {
        if (checkedPosition == noPosition || list.isEmpty()) {
            return
        } else {//删除选中选项
            val selectedItem = findItem(checkedPosition)
            for (item in list) {
                if (selectedItem != null) {
                    if (item.id == selectedItem.id) {
                        resetAll()
                        return
                    }
                }
            }
        }
    }

    /**
     * Forgets the playing row, hides the checked row's waveform panel, stops the player if it is
     * playing, and resets it. The player object is kept for reuse.
     */
    fun resetPlayer() {
        playPosition = noPosition
        if (checkedPosition != noPosition) {
            val oldAdapterItem = findItem(checkedPosition)
            if (oldAdapterItem != null) {
                val pos1 = getItemPosition(oldAdapterItem)
                getViewByPosition(pos1 + headerLayoutCount, R.id.llMusicWave)?.visibility = View.GONE
            }
        }
        if (audio != null) {
            if (audio?.isPlaying()!!) {
                audio?.stop()
            }
            audio?.reset()
        }
    }

    /**
     * Rebinds the item's row 400 ms later on the UI thread through Bolts. The position is taken
     * before the delay.
     */
    private fun refreshItemDelayed(info: WebMusicInfo) {
        val position = getItemPosition(info)
        if (position != -1) {
            Task.delay(400).continueWith(Continuation<Void, Any?> {
                UiLogger.logDebug("MusicChoiceAdapter", "finish:MSG_FINISHED:delay,position:" + position)
                notifyItemChanged(position + headerLayoutCount)
                null
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    /**
     * Loads samples only when the list is empty. Once loaded, the row is refreshed after the delay
     * and the callback is told, unless releasePlayer has nulled the handler.
     */
    fun setWavePoint(info: WebMusicInfo) {
        if (info.waveList.isEmpty()) {
            loadWavePoints(info, object : Runnable {
                override fun run() {
                    if (handler == null) {
                        return
                    }
                    refreshItemDelayed(info)
                    callback?.onAddDownLoadMusic(info)
                }
            })
        }
    }

    /**
     * Host hooks. onSelect reports edit-mode ticks. isActivityFinish and getIsFront gate scroll
     * playback and auto-play after a download. onLongClickItem and onCollectItem forward row
     * actions. onAddDownLoadMusic reports an item whose file and waveform are ready.
     */
    interface AdapterCallback {
        fun onSelect(isChecked: Boolean, info: WebMusicInfo)
        fun isActivityFinish(): Boolean
        fun onLongClickItem(info: WebMusicInfo)
        fun onCollectItem(info: WebMusicInfo)
        fun getIsFront(): Boolean
        fun onAddDownLoadMusic(mCurrentEditWebMusic: WebMusicInfo)
    }

    /**
     * Partial rebind driven by payloads, each read as an Int code. 100 refreshes only the
     * favourite icon and is posted by the favourite button. 200 rebinds the waveform and strip
     * from 0. 300 shows the playing state, plus the use button for a downloaded file.
     */
    override fun convert(holder: BaseViewHolder, item: WebMusicInfo, payloads: List<Any>) {
        val waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val ivCollect = holder.getView<ImageView>(R.id.ivCollect)
        val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        val removeAnimation = holder.getView<LottieAnimationView>(R.id.animaMusic)
        val iplay = holder.getView<ImageView>(R.id.ivPlay)
        val timeTV = holder.getView<TextView>(R.id.tvPosition)
        val tvuse = holder.getView<LinearLayout>(R.id.tvUse)
        val suspend = holder.getView<FrameLayout>(R.id.flSuspend)
        val ivDownload = holder.getView<AppCompatImageView>(R.id.ivDownload)
        val history = holder.getView<AppCompatImageView>(R.id.ivHistory)
        for (i in payloads) {
            if ((i as Int) == 100) {
                if (item.isCollect) {
                    DrawableTints.setImageResourceTinted(ivCollect, R.drawable.svg_favorites_02, R.color.c6)
                } else {
                    DrawableTints.setImageResourceTinted(ivCollect, R.drawable.svg_favorites_01, R.color.t1)
                }
            } else if (i == 200) {
                waveVolume.setDataList(item.waveList, createSoundInfo(item.localPath!!))
                waveVolume.setStart(startOffset)
                waveVolume.setListener(thumbListener)
                thsv?.apply {
                    setDuration(duration)
                    val lineWidth = Math.ceil((EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize).toDouble())
                    setLineWidth(lineWidth.toInt())
                    appScrollTo(0, false)
                }
            } else if (i == 300) {
                removeAnimation.visibility = View.VISIBLE
                iplay.visibility = View.GONE
                timeTV.visibility = View.GONE
                if (item.exists()) {
                    tvuse.visibility = View.VISIBLE
                    suspend.visibility = View.GONE
                    ivDownload.visibility = View.GONE//点击下载
                    history.visibility = View.GONE
                }
            }
        }
    }
}
