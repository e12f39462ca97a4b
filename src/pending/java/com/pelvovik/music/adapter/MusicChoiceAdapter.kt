/*
 * Shows a list of downloadable or local music tracks, where each row offers a download button, a
 * waiting icon, a progress ring or a "use" button, depending on its state. The row whose index
 * equals startPlayPosition expands to show a waveform and a horizontal scroller. That scroller
 * seeks one MusicPlayer shared by the whole adapter. A row tap goes through bindItemView, which
 * cancels or dequeues a download, starts one through MusicThreadUtils, or loads the track with
 * setupPlayer and toggles playback. Download results come back through onDownloadFinished and
 * onDownloadCancel, which post to a main-looper Handler that refreshes rows and moves the queue
 * on. In select mode, check boxes feed selectList and selectMaps instead. Call releasePlayer when
 * done; after that the Handler is null and no further download messages are posted.
 */
package com.pelvovik.music.adapter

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
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.agent.AgentEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.model.AudioInfo
import com.pelvovik.model.AudioMusicInfo
import com.pelvovik.model.MusicLineProgress
import com.pelvovik.model.SoundInfo
import com.pelvovik.model.WebMusicInfo
import com.pelvovik.model.timedata.TimeDataInfo
import com.pelvovik.music.MusicActivity
import com.pelvovik.music.model.MusicChangeNotifi
import com.pelvovik.ui.CircularProgressView
import com.pelvovik.ui.ExpRangeSeekBar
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
import h.h_2
import app.common.ui.DrawableTintUtil
import app.common.ui.util.TimeFormatUtil
import app.common.ui.util.ToastUtil
import app.common.ui.util.ViewAnimUtil
import app.common.system.util.ClipboardUtil
import app.logging.core.Logger
import app.editor.listener.PositionListener
import app.editor.listener.ScrollViewListener
import app.editor.utils.Config
import app.editor.utils.MusicThreadUtils
import app.editor.utils.StorageDir
import app.editor.utils.StorageUtils
import app.editor.utils.TimeUtils
import s.c.a.c

/**
 * layoutResId is the row layout inflated for every item, and mWebMusicInfos becomes the adapter's
 * data list. Every index stored below (selectedPosition, startPlayPosition) is an index into that
 * list. headerLayoutCount must be added before using one as an adapter position.
 */
class MusicChoiceAdapter(layoutResId: Int, mWebMusicInfos: ArrayList<WebMusicInfo>) : BaseQuickAdapter<WebMusicInfo, BaseViewHolder>(layoutResId, mWebMusicInfos) {

    /**
     * Set by setCallback. computeScroll and the download-done branch apply !! to answers read
     * through it, so it must be set before scrolling or download completion can reach them.
     */
    private var callback: MusicAdapterCallback? = null
    /**
     * When true, convert shows check boxes and hides download/use controls, and row taps toggle
     * selection instead of playing or downloading.
     */
    var selectMode = false
    /**
     * One player serves every row. setupPlayer or preparePlayer create it on first need; after
     * that they stop and reset it rather than building a new one.
     */
    private var musicPlayer: MusicPlayer? = null

    /**
     * When true, preparedListener starts playback as soon as the player reports it is prepared.
     * Scrolling and togglePlayback set it; onPlayFinished clears it so the rebuilt player stays
     * paused.
     */
    var autoPlay = false
    /**
     * Gates the branch of togglePlayback that builds a player when none exists, and bindItemView
     * copies it into autoPlay. pausePlayback and stopPlayback clear it.
     */
    private var pendingPlay = false

    /**
     * Rebinds every row so the check boxes appear or disappear. The current selection is kept;
     * clearSelection empties it.
     */
    fun setSelect(select: Boolean) {
        selectMode = select
        notifyDataSetChanged()
    }

    /**
     * Length in milliseconds of the loaded track, never below 1000 after any recomputation. It
     * bounds scroll seeks and sets the seek-bar range and the scroller width.
     */
    private var musicDuration = 0
    /**
     * Last absolute play position in ms (timeRangeStart plus the player's reported value). The
     * progress listener writes it; convert uses it to restore the seek bar when the expanded row
     * is rebound.
     */
    private var playProgress = 0
    /**
     * Start of the range set on the player, in ms. Every shown call of setupPlayer and
     * preparePlayer passes 0.
     */
    private var timeRangeStart = 0
    /**
     * Marks a cancel the user caused (a tap on the ring or waiting icon, or stopPlayback), so the
     * next onDownloadCancel skips its failure toast and analytics event. onDownloadCancel clears
     * it each time.
     */
    private var isCancelled = false

    /**
     * Millisecond offset the user scrolled the waveform to. It becomes the start of the
     * AudioMusicInfo when the track is used. It returns to 0 when another row is loaded or when a
     * finished download auto-expands its row.
     */
    private var startPosition = 0
    private val NO_POSITION = -1
    /**
     * Row index of the last tapped or used item, or NO_POSITION when nothing is selected.
     */
    var selectedPosition = NO_POSITION   //选中相关
    /**
     * Snapshot of selectedPosition taken at every scroll change. computeScroll acts only when it
     * equals startPlayPosition.
     */
    var scrollPosition = -1
    /**
     * Row whose track the player holds. convert expands a row only when that row's index equals
     * this value, and the player listeners update this row's views.
     */
    private var startPlayPosition = NO_POSITION  // 开始播放的位置

    /**
     * End of the player's time range in ms. It stays 10000 until a track is loaded, and convert
     * passes it back to setTimeRange on rebind.
     */
    private var maxDuration: Int = 10000  // 最大的持续时间

    /**
     * Selected items in tap order. selectMaps holds the same items keyed by localPath, so convert
     * can re-check a recycled row; two items with the same localPath share one map entry.
     */
    val selectList = ArrayList<WebMusicInfo>()
    private val selectMaps = HashMap<String, WebMusicInfo>()
    /**
     * Picks the analytics event names in several methods and the notification type built in
     * notifyMusicUsed.
     */
    private var musicType: Int = MusicActivity.typeTwo

    fun setMusicType(musictype: Int) {
        this.musicType = musictype
    }

    fun setCallback(callback: MusicAdapterCallback) {
        this.callback = callback
    }

    /**
     * Attached only to the expanded row's scroller; convert and bindItemView detach it from rows
     * that collapse.
     */
    private val scrollListener: ScrollViewListener  = object : ScrollViewListener {

        // Runs when a scroll settles at a millisecond position. The position is clamped to the
        // track length: with musicDuration 30000, a progress of 45000 becomes startPosition 30000.
        // The player is then rebuilt at that point, and the row switches to its playing look.
        override fun computeScroll(progress: Int) {
            // Stops seeking once the host reports it is finishing, so no player is rebuilt for a
            // closing screen.
            if(callback?.isActivityFinish!!) {
                return
            }
            Logger.d("onSeekTo","onSeekTo2: progress:$progress checkid:$selectedPosition scrollId:$scrollPosition")
            // Ignores scrolls that reach this listener while a different row is the one loaded in
            // the player.
            if (scrollPosition != startPlayPosition) {
                return
            }

            startPosition = if (progress > musicDuration) {
                musicDuration
            } else{
                progress
            }

            // Reloads startPlayPosition's file with range 0..musicDuration and, because sync is
            // true, seeks to startPosition when it is above 0. autoPlay, set in onScrollChanged,
            // makes the prepared player start.
            preparePlayer(context, 0, musicDuration, startPosition, sync = true)
            // Each view lookup returns null when the row is not on screen, and that single update
            // is then skipped.
            if (startPlayPosition != NO_POSITION) {
                val info = getMusicInfo(startPlayPosition)
                if (info != null) {
                    // getItemPosition turns the item back into its index in data;
                    // headerLayoutCount shifts it to the adapter position that getViewByPosition
                    // expects.
                    val pos = getItemPosition(info)
                    getViewByPosition(pos + headerLayoutCount, R.id.tvCurTime)?.let {
                        (it as TextView).text = TimeFormatUtil.formatTime(startPosition)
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

        override fun onActionUp() {
        }

        override fun isIntercept(): Boolean {
            return false
        }

        // Called while the user drags. It arms autoPlay for the player that computeScroll will
        // rebuild, pauses the current audio, and shows the dragged-to time on the expanded row.
        override fun onScrollChanged(left: Int, top: Int, clampedX: Boolean, clampedY: Boolean) {
            autoPlay = true
            if (musicPlayer?.isPlaying!!) {
                pauseIfPlaying()
            }

            if (startPlayPosition != NO_POSITION) {
                val info = getMusicInfo(startPlayPosition)
                if (info != null) {
                    val pos = getItemPosition(info)
                    getViewByPosition(pos + headerLayoutCount, R.id.waveVolume)?.let {
                        (it as MusicVolumeLineGroup).start = musicDuration
                    }
                    val tvCurTime = getViewByPosition(pos + headerLayoutCount, R.id.tvCurTime)
                    val scroll = getViewByPosition(pos + headerLayoutCount, R.id.thsv)

                    if (tvCurTime != null && scroll != null) {
                        // Negative scroll progress is taken as its magnitude and capped at the
                        // track length; for example -1200 shows 1200 ms, and 50000 on a 30000 ms
                        // track shows 30000.
                        var curPos = Math.abs((scroll as ThumbHorizontalScrollView).progress)
                        if (curPos > musicDuration) {
                            curPos = musicDuration
                        }
                        (tvCurTime as TextView).text = TimeFormatUtil.formatTime(curPos)
                    }
                }
            }

            // Records which row was selected during this drag, so computeScroll can tell whether
            // the drag belongs to the loaded row.
            scrollPosition = selectedPosition
        }
    }

    /**
     * Supplies the callbacks MusicVolumeLineGroup needs. Only getCurrentItemTime, getScroll and
     * getMaxWdith read real state, and isCanScroll answers true; every other member returns an
     * empty, zero or false answer or does nothing.
     */
    private val thumbNailListener: OnThumbNailListener  = object : OnThumbNailListener {
        override fun getCoordinates(type: Int, defaultVal: Int): Int {
            return 0
        }

        override fun getDataGroupList(): ArrayList<TimeDataInfo<Any?>>?{
            return arrayListOf()
        }

        override fun getMusicDataGroupList(): ArrayList<TimeDataInfo<Any?>>? {
            return arrayListOf()
        }

        override fun onScene(position: Int) {
        }

        override fun onAiScene(position: Int) {
        }

        override fun onSaveMediaStep(path: String?, type: Int) {
        }

        override fun onMute(isMute: Boolean): Boolean {
            return false
        }

        override fun onSaveDraft(editType: Int) {
        }

        override fun getCurrentItemTime(): Float {
            // Shares the global time-per-item value that the scroller width formula also divides
            // by.
            return Config.itemTime
        }

        override fun getIndexStartTime(index: Int): Int {
            return 0
        }

        override fun checkActionEnable(isMarkMenu: Boolean): Boolean {
            return false
        }

        override fun getCover(): CaptionLiteObject? {
            return CaptionLiteObject(null,null)
        }

        override fun unregisterPositionListener(listener: PositionListener?) {
        }

        override fun getEnding(): MediaObject? {
            return MediaObject()
        }

        override fun getSceneList(): MutableList<Scene>? {
            return arrayListOf()
        }

        override fun getTransitionIndex(): Int {
            return 0
        }

        override fun isRemaining(): Boolean {
            return false
        }

        // Returns the expanded row's scroller, or null when no row is loaded or that row is off
        // screen.
        override fun getScroll(): ThumbHorizontalScrollView? {
            if (startPlayPosition != NO_POSITION) {
                val info = getMusicInfo(startPlayPosition)
                if (info != null) {
                    val position = getItemPosition(info)
                    getViewByPosition(position + headerLayoutCount, R.id.thsv)?.let {
                        return it as ThumbHorizontalScrollView
                    }
                }
            }
            return null
        }

        override fun isLoadThumb(): Boolean {
            return false
        }

        override fun isFromBatch(): Boolean {
            return false
        }

        override fun isShowMenu(): Boolean {
            return false
        }

        override fun setDisallowInterceptTouch(disallowIntercept: Boolean) {
        }

        override fun refreshMeasuredDimension(oldW: Int, oldH: Int) {
        }

        override fun onLoad(position: Int, isScroll: Boolean) {
        }

        override fun onBeginRecord(position: Int) {
        }

        override fun isBatchOpen(): Boolean {
            return false
        }

        override fun onLongUp(isMove: Boolean, index: Int) {
        }

        override fun onTransition(position: Int) {
        }

        override fun isCanTrim(isVideo: Boolean, trimTotalTime: Float): Boolean {
            return false
        }

        override fun isCanLongPress(): Boolean {
            return false
        }

        override fun onLongSort(position: Int, action: Int) {
        }

        override fun getRightSpace(): Int {
            return 0
        }

        override fun getMode(): Int {
            return 0
        }

        override fun isCanScroll(): Boolean {
            return true
        }

        override fun isWelt(): Boolean {
            return false
        }

        override fun onSeekTo(index: Int, timeMs: Int, isEditMode: Boolean) {

        }

        override fun onEnding() {
        }

        override fun refreshMatchCut(index: Int) {
        }

        override fun onClickCover() {
        }

        override fun onLongBegin(position: Int) {
        }

        override fun checkShowTransitionTip(view: RectF?) {
        }

        override fun onTrimTipsShow(menuRect: RectF?, deleteRect: RectF?) {
        }

        // Width in pixels of the expanded row's scroller, or 0 when it cannot be found.
        override fun getMaxWdith(): Int {
            if (startPlayPosition != NO_POSITION) {
                val info = getMusicInfo(startPlayPosition)
                if (info != null) {
                    val position = getItemPosition(info)
                    getViewByPosition(position + headerLayoutCount, R.id.thsv)?.let {
                        return it.width
                    }
                }
            }
            return 0
        }

        override fun setSceneList(list: MutableList<Scene>?) {
        }

        override fun setSceneList(list: MutableList<Scene>?, currentIndex: Int) {
        }

        override fun registerPositionListener(listener: PositionListener?) {
        }

    }

    /**
     * Registered on each player build and each rebind of the expanded row.
     */
    private val completionListener: MusicPlayer.OnCompletionListener = object : MusicPlayer.OnCompletionListener {
        override fun onCompletion(musicPlayer: MusicPlayer?) {
            onPlayFinished()
        }
    }

    /**
     * Turns the player's reported value into an absolute millisecond position by adding
     * timeRangeStart, then moves the waveform cursor on the row at startPlayPosition.
     * startPlayPosition is used directly as the row index, so it must match the playing item.
     */
    private val progressListener: MusicPlayer.OnProgressListener = object : MusicPlayer.OnProgressListener {
        override fun onProgress(player: MusicPlayer?, value: Float) {
            if (musicPlayer != null) {
                val pos = startPlayPosition + headerLayoutCount
                playProgress = timeRangeStart + TimeUtils.toMillis(value)
                getViewByPosition(pos, R.id.waveVolume)?.let {
                    (it as MusicVolumeLineGroup).progress = playProgress
                }
            }
        }
    }

    /**
     * Fires when the player has been built. With autoPlay set it starts playback and aligns the
     * waveform's start with the player's current position; otherwise the track waits for
     * togglePlayback.
     */
    private val preparedListener: MusicPlayer.OnPreparedListener = MusicPlayer.OnPreparedListener {
        if (autoPlay) {
            resumePlayback()
            getViewByPosition(startPlayPosition + headerLayoutCount, R.id.waveVolume)?.let {
                if (musicPlayer != null) {
                    (it as MusicVolumeLineGroup).start = TimeUtils.toMillis(musicPlayer!!.currentPosition)
                }
            }
        }
    }

    /**
     * Installed on the use button by bindItemView, replacing the lambda convert set. It relies on
     * selectedPosition already pointing at the row.
     */
    private val useClickListener: View.OnClickListener = View.OnClickListener {
        useSelectedMusic()
    }

    /**
     * The Handler runs on the main looper, so download callbacks arriving on other threads reach
     * the views here. releasePlayer sets it to null, after which onDownloadFinished and
     * onDownloadCancel post nothing.
     */
    private val MSG_DOWNLOAD_DONE = 2002
    private val MSG_DOWNLOAD_CANCEL = 2003
    private var handler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // A finished download is reported to the host and removed from the queue. When other
            // entries remain, a type 9 MusicChangeNotifi carrying the next queued id goes to
            // c.c().j.
            if (msg.what == MSG_DOWNLOAD_DONE) {
                val info = msg.obj as WebMusicInfo?
                if (callback != null && info != null) {
                    callback?.onAddDownLoadMusic(info)
                }
                val mlist = MusicThreadUtils.getInstance().downloadingUrls
                Logger.d("MusicChoiceAdapter", "onDownloadProgress:mDownloading:${mlist.size} info:${info?.musicName}")
                if (mlist.isNotEmpty()) {
                    MusicThreadUtils.getInstance().removeDownloadInfo(info)
                    Logger.d("MusicChoiceAdapter", "onDownloadProgress:mDownloading1:${mlist.size}")
                }
                if (mlist.isNotEmpty() && MusicThreadUtils.getInstance().downloadInfo.isNotEmpty()) {
                    c.c().j(MusicChangeNotifi().apply {
                        type = 9
                        mMusicId = MusicThreadUtils.getInstance().downloadInfo[0].id
                    })
                }
                val pos = getItemPosition(info)
                // If the queue is now empty and the host is in front, the finished row is expanded
                // and played by bindSelectedItem. The previously loaded row is refreshed before
                // and after, so it redraws collapsed. Otherwise only the finished row is
                // refreshed.
                if (mlist.size <= 0 && callback?.getIsFront()!!) {
                    startPosition = 0
                    Logger.d("MusicChoiceAdapter", "finish:MSG_FINISHED:checkId:$selectedPosition position:${pos + headerLayoutCount} selectid:$startPlayPosition")
                    var item = NO_POSITION
                    // The old index is saved before bindSelectedItem, because bindSelectedItem can
                    // change the selection and player state.
                    if (startPlayPosition > NO_POSITION && startPlayPosition < data.size) {
                        item = startPlayPosition
                        notifyItemChanged(startPlayPosition + headerLayoutCount)
                    }
                    bindSelectedItem(pos, info)
                    if (item != NO_POSITION) {
                        notifyItemChanged(item + headerLayoutCount)
                    }
                    return
                }
                if (pos != -1) {
                    notifyItemChanged(pos + headerLayoutCount)
                }
            } else if (msg.what == MSG_DOWNLOAD_CANCEL) {
                val downloadingUrls = MusicThreadUtils.getInstance().downloadingUrls
                val info = msg.obj as WebMusicInfo?
                selectedPosition = NO_POSITION
                MusicThreadUtils.getInstance().removeDownloadInfo(info)
                val pos = getItemPosition(info)
                if (pos != -1) {
                    notifyItemChanged(pos + headerLayoutCount)
                }
                if (downloadingUrls.isNotEmpty() && MusicThreadUtils.getInstance().downloadInfo.isNotEmpty()) {
                    if (MusicThreadUtils.getInstance().downloadingUrls.isNotEmpty() && MusicThreadUtils.getInstance().downloadInfo.isNotEmpty()) {
                        selectedPosition = getItemPosition(MusicThreadUtils.getInstance().downloadInfo[0])
                    }
                    c.c().j(MusicChangeNotifi().apply {
                        type = 9
                    })
                }
            }
        }
    }

    /**
     * Does nothing when the item is not in data. Otherwise it hands h_2 a block, with 400L, that
     * rebinds the item's row.
     */
    fun notifyItemDelayed(info: WebMusicInfo?) {
        var pos = getItemPosition(info)
        if (pos != -1) {
            h_2.k(400L).i({
                Logger.d("MusicChoiceAdapter", "finish:MSG_FINISHED:delay,position:$pos")
                notifyItemChanged(pos + headerLayoutCount)
                null
            }, h_2.j)
        }
    }

    /**
     * Only for items with no waveform yet. After computing it, the host is told through
     * onAddDownLoadMusic and the row is scheduled for a rebind.
     */
    fun prepareMusicWave(info: WebMusicInfo) {
        if (info.waveList.isEmpty()) {
            computeWaveform(info)
            callback?.onAddDownLoadMusic(info)
            notifyItemDelayed(info)
        }
    }

    /**
     * 使用选中的音乐
     */
    private fun useSelectedMusic() {
        // Needs selectedPosition set. The file's existence is checked again first. If the row's
        // waveform panel is collapsed, musicDuration may belong to another track, so it is read
        // from this file. An existing file is passed on as an AudioMusicInfo starting at
        // startPosition. A missing file shows a toast and puts the row back to its download
        // button.
        if (selectedPosition != NO_POSITION) {
            val info = getMusicInfo(selectedPosition)
            if (info != null) {
                val pos = getItemPosition(info)
                info.checkExists()
                val llMusicWave = getViewByPosition(pos + headerLayoutCount, R.id.llMusicWave)
                llMusicWave?.let {
                    if (it.visibility == View.GONE) {
                        musicDuration = TimeUtils.toMillis(VirtualVideo.getMediaInfo(info.localPath, null))
                        // Very short clips are treated as one second, so a 400 ms effect still
                        // gets a 1000 ms range and scroller.
                        if (musicDuration < 1000) {
                            musicDuration = 1000
                        }
                    }
                }
                if (info.exists()) {
                    // The AudioMusicInfo receives the local path, the name, the scroll offset, and
                    // the item's duration in both of its last two arguments.
                    notifyMusicUsed(AudioMusicInfo(info.localPath, info.musicName, startPosition, info.getDuration().toInt(), info.getDuration().toInt()))
                } else {
                    ToastUtil.showToast(context.getResources().getString(R.string.index_txt_error6))
                    val tvUse = getViewByPosition(pos + headerLayoutCount, R.id.tvUse)
                    val flSuspend = getViewByPosition(pos + headerLayoutCount, R.id.flSuspend)
                    val ivDownload = getViewByPosition(pos + headerLayoutCount, R.id.ivDownload)
                    if (tvUse != null && flSuspend != null && ivDownload != null) {
                        tvUse.visibility = View.GONE
                        flSuspend.visibility = View.GONE
                        ivDownload.visibility = View.VISIBLE
                        llMusicWave?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 清理多选
     */
    fun clearSelection() {
        // Clears isSel on every item and empties both selection containers. Rows are not rebound,
        // so the caller must refresh them to hide check marks.
        data.forEach { it.isSel = false }
        selectList.clear()
        selectMaps.clear()
    }

    /**
     * 计算波形数据
     */
    fun computeWaveform(info: WebMusicInfo?) {
        // Builds the waveform on the calling thread; onDownloadFinished calls it before posting to
        // the main thread. Samples are taken every 0.05 units of the track's intrinsic duration,
        // so a duration of 12 gives 240 points. Each point is the average of the left and right
        // channel maxima.
        val currentTimeMillis = System.currentTimeMillis()
        if (info != null && !TextUtils.isEmpty(info.localPath)) {
            val path = info.localPath
            val soundInfo = buildSoundInfo(path)
            val list = ArrayList<Float>()
            val mediumSampleRate = 0.050f
            val time = soundInfo.music.intrinsicDuration
            val sampleCount = (time / mediumSampleRate).toInt()
            val waveFormData = VirtualAudio.getWavePointInfo(soundInfo.path, 0f, mediumSampleRate, sampleCount)
            if (waveFormData != null) {
                val points = waveFormData.wavePoints
                val size = points.size
                var maxVal = 0f
                var minVal = 0f
                for (i in 0 until size) {
                    val point = points[i]
                    val value = ((point.leftCHMaximum + point.rightCHMaximum).toFloat()) / 2
                    list.add(value)
                    if (value > maxVal) {
                        maxVal = value

                    }
                    if (minVal == 0f || value < maxVal) {
                        minVal = value
                    }
                }
                //限定缩放范围
                val defaultHeight: Float = CoreUtils.dip2px(context, 30f) * 3f / 4
                // The curve is scaled as ratio * value^3, with the ratio chosen so the loudest
                // point reaches three quarters of 30 dp. For example, a point at half the maximum
                // ends at 1/8 of that height, which widens the contrast between loud and quiet
                // parts. If every point is 0, the ratio is 0 and the line is flat.
                val ratio: Float = if (maxVal > 0f) (defaultHeight / Math.pow(maxVal.toDouble(), 3.0)).toFloat() else 0f
                //使波形图更加明显，添加指数函数进行处理
                val count = list.size
                for (i in 0 until count) {
                    list.set(i, (ratio * Math.pow(list.get(i).toDouble(), 3.0)).toFloat())
                }
                soundInfo.wavePoints = list
                // An empty result leaves the item's existing waveList untouched.
                if (!list.isEmpty()) {
                    info.waveList = list
                }
                Logger.d("MusicChoiceAdapter", "setWavePoint:" + (System.currentTimeMillis() - currentTimeMillis))
            }
        }
    }

    /**
     * With a player, it pauses when playing, or otherwise records the row and starts. With no
     * player and pendingPlay set, it builds one for the row's file. With neither, nothing happens.
     */
    fun togglePlayback(position: Int) {
        if (musicPlayer != null) {
            if (musicPlayer!!.isPlaying) {
                musicPlayer!!.pause()
            } else {
                // startPlayPosition is set before start, so the progress listener and the next
                // convert target this row.
                startPlayPosition = position
                musicPlayer!!.start()
                autoPlay = true
            }
        } else if (pendingPlay) {
            startPlayPosition = position
            autoPlay = true
            val info = getMusicInfo(startPlayPosition)
            if (info != null) {
                val path = info.localPath
                if (!TextUtils.isEmpty(path)) {
                    musicDuration = TimeUtils.toMillis(VirtualVideo.getMediaInfo(path, null))
                    if (musicDuration < 1000) {
                        musicDuration = 1000
                    }
                    if (musicDuration > 10) {
                        setupPlayer(context, 0, musicDuration)
                    }
                }
            }
        }
    }

    /**
     * Fully binds a row. Every control is reset first because holders are reused. Only the row at
     * startPlayPosition gets the waveform, the scroller and the player listeners; other rows
     * detach those listeners so a recycled view cannot drive the shared player. Download, use or
     * check-box controls are then chosen from selectMode, file existence and the download queue.
     */
    override fun convert(holder: BaseViewHolder, info: WebMusicInfo) {
        val llMain = holder.getView<LinearLayout>(R.id.llMain)
        val tvPosition = holder.getView<TextView>(R.id.tvPosition)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val tvSize = holder.getView<TextView>(R.id.tvSize)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
        val cpSuspend = holder.getView<CircularProgressView>(R.id.cpSuspend)
        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        val ivDownload = holder.getView<AppCompatImageView>(R.id.ivDownload)
        val ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)
        val mRangseekbar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        val waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val ivCheck = holder.getView<CommonB11_1>(R.id.ivCheck)
        val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        val tvCurTime = holder.getView<TextView>(R.id.tvCurTime)
        val llMusicWave = holder.getView<LinearLayout>(R.id.llMusicWave)
        val animaMusic = holder.getView<LottieAnimationView>(R.id.animaMusic)
        val tvMusicName = holder.getView<TextView>(R.id.tvMusicName)
        val tvMusician = holder.getView<TextView>(R.id.tvMusician)
        val tvPromp = holder.getView<TextView>(R.id.tvPromp)
        val llMusician = holder.getView<LinearLayout>(R.id.llMusician)
        val ivCollect = holder.getView<ImageView>(R.id.ivCollect)
        val tvCopy = holder.getView<TextView>(R.id.tvCopy)
        val ivPlay = holder.getView<ImageView>(R.id.ivPlay)

        ivCheck.visibility = View.GONE
        flSuspend.visibility = View.GONE
        tvUse.visibility = View.GONE
        ivDownload.visibility = View.GONE
        ivHistory.visibility = View.GONE
        ivDownload.visibility = View.GONE
        animaMusic.visibility = View.GONE
        ivPlay.visibility = View.GONE
        tvPosition.visibility = View.VISIBLE

        // This is the loaded row. The listeners and the time range are set on the player again so
        // the rebound views keep receiving progress.
        if (startPlayPosition == getItemPosition(info)) {
            mRangseekbar.setDuration(musicDuration)
            mRangseekbar.setHandleValue(0, musicDuration)
            mRangseekbar.progress = playProgress
            mRangseekbar.setAutoScroll()

            musicPlayer?.setTimeRange(timeRangeStart / 1000f, maxDuration / 1000f)
            musicPlayer?.setOnCompletionListener(completionListener)
            musicPlayer?.setProgressListener(progressListener)
            musicPlayer?.setOnPreparedListener(preparedListener)

            val waveList = info.waveList
            waveVolume.setDataList(waveList, buildSoundInfo(info.localPath))
            waveVolume.start = startPosition
            waveVolume.setListener(thumbNailListener)

            thsv.setScrollViewListener(scrollListener)
            thsv.setDuration(musicDuration)
            // The scroller width is the track length in seconds divided by Config.itemTime and
            // multiplied by Config.itemWidth, rounded up. For example, if TimeUtils.toSeconds
            // gives 30, itemTime is 2 and itemWidth is 100, the width is 1500.
            thsv.lineWidth = Math.ceil((TimeUtils.toSeconds(musicDuration) / Config.itemTime * Config.itemWidth).toDouble()).toInt()
            tvCurTime.text = TimeFormatUtil.formatTime(startPosition)

            llMusicWave.visibility = View.VISIBLE
            // The animation shows while playing and the play icon shows while paused. The index
            // number is hidden either way.
            if (musicPlayer != null) {
                if (musicPlayer?.isPlaying!!) {
                    animaMusic.visibility = View.VISIBLE
                    tvPosition.visibility = View.GONE
                    ivPlay.visibility = View.GONE
                } else {
                    animaMusic.visibility = View.GONE
                    tvPosition.visibility = View.GONE
                    ivPlay.visibility = View.VISIBLE
                }
            }
        } else {
            waveVolume.setListener(null)
            thsv.setScrollViewListener(null)
            llMusicWave.visibility = View.GONE
        }

        // Filled icon tinted c6 for favourites, outline tinted t1 otherwise; payload 100 in the
        // partial convert applies the same rule.
        if (info.isCollect) {
            DrawableTintUtil.setTint(ivCollect, R.drawable.svg_favorites_02, R.color.c6)
        } else {
            DrawableTintUtil.setTint(ivCollect, R.drawable.svg_favorites_01, R.color.t1)
        }

        // With a musician, the row shows name and musician lines, which tvCopy copies; without
        // one, it shows the prompt text.
        if (!TextUtils.isEmpty(info.musician)) {
            llMusician.visibility = View.VISIBLE
            tvPromp.visibility = View.GONE
            tvMusicName.text = context.getString(R.string.audio_txt_music1, java.lang.String.format("%s",info.musicName))
            tvMusician.text = context.getString(R.string.audio_txt_musician, java.lang.String.format("%s",info.musician))
        } else {
            llMusician.visibility = View.GONE
            tvPromp.visibility = View.VISIBLE
        }


        ivHistory.visibility = View.GONE
        ivCheck.visibility = View.GONE

        tvPosition.tag = info
        tvTitle.text = info.musicName
        // Existence is refreshed before exists() drives the control choice below.
        info.checkExists()
        // Rows display a 1-based index, so the first item reads 1.
        val level = getItemPosition(info) + 1
        tvPosition.text = level.toString()
        tvTime.text = TimeFormatUtil.formatTime(info.getDuration())
        tvSize.text = info.size
        ivCheck.isSelected = false

        Logger.d("MusicChoiceAdapter", "convert11:position:${getItemPosition(info)}")

        if (selectMode) {
            if (ivCheck.visibility == View.GONE) {
                ViewAnimUtil.alpha(ivCheck, 500L, null, 0f, 1f)
            }
            ivCheck.visibility = View.VISIBLE
            flSuspend.visibility = View.GONE
            tvUse.visibility = View.GONE
            ivDownload.visibility = View.GONE
            ivHistory.visibility = View.GONE
            // A row counts as checked if its localPath is in selectMaps, and otherwise keeps the
            // item's own isSel flag.
            if (selectMaps.containsKey(info.localPath)) {
                ivCheck.isSelected = true
                info.isSel = true
            } else {
                ivCheck.isSelected = info.isSel
            }
            ivCollect.visibility = View.GONE
        } else {
            ivCheck.visibility = View.GONE
            ivCollect.visibility = View.VISIBLE
            // Outside select mode, a local file shows the use button. Otherwise the queue decides:
            // queued but not first shows the waiting icon, first in the queue shows the progress
            // ring, and anything else shows the download button.
            if (info.exists()) {
                flSuspend.visibility = View.GONE
                tvUse.visibility = View.VISIBLE
                ivDownload.visibility = View.GONE
                ivHistory.visibility = View.GONE
            } else {
                var mlist = MusicThreadUtils.getInstance().downloadingUrls
                Logger.d("MusicChoiceAdapter", "convert:${info.musicName} url:${info.musicUrl} mDownloading:${mlist.size} position:${findPositionById(info.id)}")
                if (mlist.size > 0 && mlist[0] != info.musicUrl && mlist.contains(info.musicUrl)) {
                    Logger.d("MusicChoiceAdapter", "convert1:")
                    ivDownload.visibility = View.GONE
                    ivHistory.visibility = View.VISIBLE
                } else if (mlist.size > 0 && mlist[0] == info.musicUrl) {
                    Logger.d("MusicChoiceAdapter", "convert2:")
                    ivDownload.visibility = View.GONE
                    flSuspend.visibility = View.VISIBLE
                    // The queue head shows the download button instead of the ring when
                    // progressMap has no entry for it.
                    if (MusicThreadUtils.getInstance().progressMap[info.id] != null) {
                        cpSuspend.progress = MusicThreadUtils.getInstance().progressMap[info.id]!!.progress
                    } else {
                        flSuspend.visibility = View.GONE
                        ivDownload.visibility = View.VISIBLE
                    }
                } else {
                    Logger.d("MusicChoiceAdapter", "convert3:")
                    ivDownload.visibility = View.VISIBLE
                }
            }
        }

        // Ignored unless select mode is on and a callback is set. The toggle is mirrored into
        // isSel, selectList and selectMaps before the host is told.
        ivCheck.setOnClickListener {
            if (!selectMode || callback == null) {
                return@setOnClickListener
            }
            ivCheck.isSelected = !ivCheck.isSelected
            info.isSel = ivCheck.isSelected
            if (ivCheck.isSelected) {
                selectList.add(info)
                selectMaps[info.localPath] = info
            } else {
                selectList.remove(info)
                selectMaps.remove(info.localPath)
            }
            callback?.onSelect(ivCheck.isSelected, info)
        }

        // Flips the favourite flag and rebinds with payload 100, so only the icon is redrawn, not
        // the waveform or player views. The host is told last.
        ivCollect.setOnClickListener {
            info.isCollect = !info.isCollect
            val pos = getItemPosition(info)
            //更新收藏状态
            notifyItemChanged(pos + headerLayoutCount, 100)
            if (info.isCollect) {
                ToastUtil.showToast(R.string.template_txt_collected)
            } else {
                ToastUtil.showToast(R.string.template_txt_collected1)
            }
            callback?.onCollectItem(info)
        }

        // Outside select mode, or with no callback, the tap goes to the play/download logic in
        // bindItemView; otherwise it toggles selection exactly like the check box.
        holder.getView<LinearLayout>(R.id.llMain)?.setOnClickListener {
            if (!selectMode || callback == null) {
                bindItemView(holder, info)
            } else {
                ivCheck.isSelected = !ivCheck.isSelected
                info.isSel = ivCheck.isSelected
                if (ivCheck.isSelected) {
                    selectList.add(info)
                    selectMaps[info.localPath] = info
                } else {
                    selectList.remove(info)
                    selectMaps.remove(info.localPath)
                }
                callback?.onSelect(ivCheck.isSelected, info)
            }
        }
        // Returns true in every case so the long press never also fires the click, even when it is
        // ignored in select mode.
        llMain.setOnLongClickListener {
            if (!selectMode && callback != null) {
                callback?.onLongClickItem(info)
            }
            true
        }
        tvUse.setOnClickListener {
            // useSelectedMusic reads selectedPosition, so the row is selected before the call.
            selectedPosition = getItemPosition(info)
            useSelectedMusic()
        }
        tvCopy.setOnClickListener {
            // Copies the formatted name and musician lines joined by a run of spaces, then
            // confirms with a toast.
            var text = context.getString(R.string.audio_txt_music1, java.lang.String.format("%s",info.musicName))
            text =text+"          "+context.getString(R.string.audio_txt_musician, java.lang.String.format("%s",info.musician))
            ClipboardUtil.copy(context, text)
            ToastUtil.showToast(R.string.index_txt_tips4)
        }
        Logger.d("MusicChoiceAdapter", "convert12:position:${getItemPosition(info)}")
    }

    /**
     * Partial rebind. Each payload must be an Int: 100 redraws the favourite icon, 200 reloads the
     * waveform and puts the scroller back to 0, and 300 shows the playing look and the use button
     * when the file exists. Other codes change nothing.
     */
    override fun convert(holder: BaseViewHolder, item: WebMusicInfo, payloads: List<Any>) {
        val waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        val ivCollect = holder.getView<ImageView>(R.id.ivCollect)
        val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        val animaMusic = holder.getView<LottieAnimationView>(R.id.animaMusic)
        val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
        val tvPosition = holder.getView<TextView>(R.id.tvPosition)

        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        val flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
        val ivDownload = holder.getView<AppCompatImageView>(R.id.ivDownload)
        val ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)

        for (payload in payloads) {
            val update = payload as Int
            if (update == 100) {
                if (item.isCollect) {
                    DrawableTintUtil.setTint(ivCollect, R.drawable.svg_favorites_02, R.color.c6)
                } else {
                    DrawableTintUtil.setTint(ivCollect, R.drawable.svg_favorites_01, R.color.t1)
                }
            } else if (update == 200) {
                val waveList = item.waveList
                waveVolume.setDataList(waveList, buildSoundInfo(item.localPath))
                waveVolume.start = startPosition
                waveVolume.setListener(thumbNailListener)
                thsv.setDuration(musicDuration)
                thsv.lineWidth = Math.ceil((TimeUtils.toSeconds(musicDuration) / Config.itemTime * Config.itemWidth).toDouble()).toInt()
                thsv.appScrollTo(0, false)
            } else if (update == 300) {
                animaMusic.visibility = View.VISIBLE
                ivPlay.visibility = View.GONE
                tvPosition.visibility = View.GONE
                if (item.exists()) {
                    tvUse.visibility = View.VISIBLE
                    flSuspend.visibility = View.GONE
                    ivDownload.visibility = View.GONE
                    ivHistory.visibility = View.GONE
                }
            }
        }


    }

    /**
     * Returns null for NO_POSITION or any out-of-range index, so callers can pass stored indices
     * without checking them.
     */
    private fun getMusicInfo(position: Int): WebMusicInfo? {
        if (position >= 0 && position < itemCount) {
            return super.getItem(position)
        }
        return null
    }

    /**
     * An id of 0 never matches. If several items share an id, the last one wins. Callers treat -1
     * as not found.
     */
    fun findPositionById(id: Long): Int {
        var currentItem: WebMusicInfo? = null
        for (temp in data) {
            if (id != 0L && temp.id == id) {
                currentItem = temp
            }
        }
        return getItemPosition(currentItem)
    }

    /**
     * Returns the index of the first item whose non-empty musicUrl equals url, or -1.
     */
    fun findPositionByUrl(url: String): Int {
        var position: Int = 0
        for (temp in data) {
            if (!TextUtils.isEmpty(temp.musicUrl) && temp.musicUrl == url) {
                return position
            }
            position++
        }
        return -1
    }

    /**
     * Each call makes a new AudioInfo id, with the end record time set to the file's duration.
     */
    private fun buildSoundInfo(path: String): SoundInfo {
        val audioInfo = AudioInfo(TimeUtils.createId(), path)
        audioInfo.setEndRecordTime(TimeUtils.toMillis(VirtualVideo.getMediaInfo(path, null)))
        val soundInfo = SoundInfo(audioInfo)
        return soundInfo
    }

    /**
     * An unexpected cancel is counted as a failed download and toasted, while one flagged through
     * isCancelled is silent. The flag is cleared in both cases. The row update happens on the main
     * thread through the Handler, and only while the item is found and the Handler has not been
     * released.
     */
    fun onDownloadCancel(id: Long) {
        if (!isCancelled) {
            if (musicType == MusicActivity.typeTwo) {
                AgentEvent.report("music_download_faild")
            } else if (musicType == MusicActivity.typeThree) {
                AgentEvent.report("soundeffects_download_faild")
            }
            ToastUtil.showToast(context.getResources().getString(R.string.index_txt_error5))
        }
        isCancelled = false
        val position = findPositionById(id)
        if (position != -1) {
            val info = data[position]
            Logger.d("MusicChoiceAdapter", "onDownloadProgress:onCancel:info:${info.musicName}")
            if (handler != null) {
                val msg = handler!!.obtainMessage(MSG_DOWNLOAD_CANCEL, info)
                msg?.sendToTarget()
            }
        }
    }

    // region Player

    /**
     * 停止播放
     */
    fun stopPlayback() {
        // Flags isCancelled, so a cancel callback arriving after this stop stays silent.
        isCancelled = true
        pendingPlay = false
        musicPlayer?.stop()
    }

    /**
     * autoPlay is cleared first, so the player rebuilt at startPosition stays paused; a later tap
     * resumes from the scroll point instead of the end. The selected row then shows the play icon
     * again.
     */
    private fun onPlayFinished() {
        Logger.e("onCompleted")
        autoPlay = false
        preparePlayer(context, 0, musicDuration, startPosition, sync = true)
        if (selectedPosition != NO_POSITION) {
            val info = getMusicInfo(selectedPosition)
            info?.let {
                val pos = getItemPosition(info)
                getViewByPosition(pos + headerLayoutCount, R.id.animaMusic)?.let {
                    it.visibility = View.GONE
                }
                getViewByPosition(pos + headerLayoutCount, R.id.ivPlay)?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    fun releasePlayer() {
        // With the Handler gone, download callbacks arriving later post nothing to this adapter.
        handler = null
        musicPlayer?.setOnCompletionListener(null)
        musicPlayer?.stop()
        musicPlayer?.release()
    }

    /**
     * 下载操作
     */
    fun startDownload(info: WebMusicInfo?) {
        // Space check: the item's size is added to MusicThreadUtils' cache size, counting 0 for a
        // URL already queued, and the sum divided by 1024 goes to StorageUtils.checkSpace. For
        // example, isize 3072 with cache 1024 checks 4. A network type of 0 stops with a toast.
        if (info == null || TextUtils.isEmpty(info.musicUrl)) {
            return
        }

        var mlist = MusicThreadUtils.getInstance().downloadingUrls
        var isize = if (mlist.contains(info.getMusicUrl())) 0 else info.getIsize()

        val usedCapacity = isize + MusicThreadUtils.getInstance().cacheSize
        if (!StorageUtils.checkSpace(StorageDir.getDir(), usedCapacity / 1024)) {
            AgentEvent.report("storage")
            ToastUtil.showToast(R.string.index_txt_tips29)
            return
        }

        if (CoreUtils.checkNetworkInfo(context) == 0) {
            ToastUtil.showToast(R.string.index_txt_error4)
            return
        }
        Logger.d("MusicChoiceAdapter", "onDownloadProgress:mDownloading4:${mlist.size}")
        // A new URL joins the queue with a progress entry of 1. Only the queue head actually
        // starts downloading; others wait behind it and show the waiting icon on rebind.
        if (!mlist.contains(info.musicUrl)) {
            Logger.d("MusicChoiceAdapter", "onDownloadProgress:mDownloading5:${mlist.size}")
            MusicThreadUtils.getInstance().addDownloadInfo(info)
            MusicThreadUtils.getInstance().putProgress(info.id, MusicLineProgress(info.musicUrl, 1))
        }
        if (mlist.size > 0 && mlist[0] == info.musicUrl) {
            if (mlist[0] == info.musicUrl) {
                Logger.d("MusicChoiceAdapter", "onDownloadProgress:mDownloading6:${mlist.size}")
                MusicThreadUtils.getInstance().startDownload(context, info.id, info.musicUrl)
            }
        }
        val position = getItemPosition(info)
        if (position != -1) {
            notifyItemChanged(position + headerLayoutCount)
        }
    }

    /**
     * Starts the head of downloadInfo whenever downloadingUrls is non-empty, so the two lists must
     * stay in the same order.
     */
    fun startNextDownload() {
        val mlist = MusicThreadUtils.getInstance().downloadingUrls
        if (mlist.size > 0) {
            startDownload(MusicThreadUtils.getInstance().downloadInfo[0])
        }
    }

    /**
     * Maps the id through progressMap to its URL and row. The ring is shown only when that row is
     * on screen. The ring only moves forward: at 40, a later report of 35 leaves it at 40.
     */
    fun updateDownloadProgress(id: Long) {
        val progressInfo = MusicThreadUtils.getInstance().progressMap.get(id)
        if (progressInfo != null) {
            val url = progressInfo.url
            val position = findPositionByUrl(url)
            if (position != -1) {
                val info = getMusicInfo(position)
                getViewByPosition(position + headerLayoutCount, R.id.ivHistory)?.let {
                    it.visibility = View.GONE
                    getViewByPosition(position + headerLayoutCount, R.id.flSuspend)?.let {
                        val flSuspend = it as FrameLayout
                        flSuspend.visibility = View.VISIBLE
                        val cpSuspend = getViewByPosition(position + headerLayoutCount, R.id.cpSuspend) as CircularProgressView
                        var localProgressInfo = if (info != null) MusicThreadUtils.getInstance().progressMap[info.id] else null
                        Logger.d("MusicChoiceAdapter", "onDownloadProgress:position:$position old:${cpSuspend.progress} progress:${localProgressInfo?.progress}")
                        if (cpSuspend.progress < (localProgressInfo?.progress ?: 0)) {
                            cpSuspend.progress = localProgressInfo?.progress ?: 0
                        }
                    }
                }
            }
        }
    }

    /**
     * The file is checked and the waveform built on the calling thread. Only the view work is
     * passed to the Handler as a MSG_DOWNLOAD_DONE message.
     */
    fun onDownloadFinished(id: Long) {
        val position = findPositionById(id)
        Logger.d("MusicChoiceAdapter", "onDownloadProgress:position:100")
        if (position != -1) {
            val info = data[position]
            info.checkExists()
            computeWaveform(info)
            handler?.let {
                val msg = it.obtainMessage(MSG_DOWNLOAD_DONE, info)
                msg?.sendToTarget()
            }
        }
    }
    // endregion


    /**
     * 显示选中状态
     */
    private fun bindItemView(holder: BaseViewHolder, info: WebMusicInfo) {
        // Handles a row tap outside select mode, with the checks in order: a visible progress ring
        // cancels that download; a visible waiting icon removes the item from the queue; tapping
        // the selected row plays or pauses it, or reverts it when its file is gone; a row with its
        // panel already open toggles. Otherwise the old row collapses and the tapped row is
        // selected, then downloaded or loaded and played. With nothing selected, the code skips
        // straight to that final part.
        info.checkExists()
        if (selectedPosition != NO_POSITION) {
            val flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
            val ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)
            val llMusicWave = holder.getView<LinearLayout>(R.id.llMusicWave)
            val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
            val tvPosition = holder.getView<TextView>(R.id.tvPosition)
            val waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
            val animaMusic = holder.getView<LottieAnimationView>(R.id.animaMusic)

            // isCancelled is set only when a running download object exists, so that download's
            // cancel callback stays silent. The selection is left as it is.
            if (flSuspend.visibility == View.VISIBLE) { //取消下载
                val downloadUtils = MusicThreadUtils.getInstance().getDownloadUtils(info.musicUrl)
                if (downloadUtils != null) {
                    if (musicType == MusicActivity.typeTwo) {
                        AgentEvent.report("music_download_cancel")
                    } else if (musicType == MusicActivity.typeThree) {
                        AgentEvent.report("soundeffects_download_cancel")
                    }
                    isCancelled = true
                    downloadUtils.setCancel()
                }
                MusicThreadUtils.getInstance().removeDownloadInfo(info)
                if (selectedPosition != NO_POSITION) {
                    val curInfo = getMusicInfo(selectedPosition)
                    if (curInfo != null) {
                        val pos = getItemPosition(curInfo)
                        getViewByPosition(pos + headerLayoutCount, R.id.flSuspend)?.let {
                            it.visibility = View.GONE
                        }
                    }
                }
                return
            } else if (ivHistory.visibility == View.VISIBLE) {//等待中
                val mlist = MusicThreadUtils.getInstance().downloadingUrls
                if (mlist.isNotEmpty()) {
                    if (musicType == MusicActivity.typeTwo) {
                        AgentEvent.report("music_waiting_cancel")
                    } else if (musicType == MusicActivity.typeThree) {
                        AgentEvent.report("soundeffects_waiting_cancel")
                    }
                    val downloadUtils = MusicThreadUtils.getInstance().getDownloadUtils(info.musicUrl)
                    if (downloadUtils != null) {
                        isCancelled = true
                        downloadUtils.setCancel()
                    }
                    MusicThreadUtils.getInstance().removeDownloadInfo(info)
                }

                ivHistory.visibility = View.GONE
                holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.VISIBLE
                return
            } else if (selectedPosition == getItemPosition(info)) {
                if (info.exists()) { //已经存在
                    val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
                    musicDuration = TimeUtils.toMillis(VirtualVideo.getMediaInfo(info.localPath, null))
                    if (musicDuration < 1000) {
                        musicDuration = 1000
                    }
                    selectedPosition = getItemPosition(info)
                    // When the selected row is not the one loaded in the player, the loaded row
                    // collapses and drops its listeners. The tapped row gets a waveform, which is
                    // computed if missing, and a fresh player. If it is already loaded, the panel
                    // is only reopened.
                    if (startPlayPosition != selectedPosition) {
                        startPosition = 0
                        getViewByPosition(startPlayPosition + headerLayoutCount, R.id.llMusicWave)?.let {
                            (it as LinearLayout).visibility = View.GONE
                            getViewByPosition(startPlayPosition + headerLayoutCount, R.id.waveVolume)?.let {
                                (it as MusicVolumeLineGroup).setListener(null)
                            }
                            getViewByPosition(startPlayPosition + headerLayoutCount, R.id.thsv)?.let {
                                (it as ThumbHorizontalScrollView).setScrollViewListener(null)
                            }
                        }


                        llMusicWave.visibility = View.VISIBLE
                        prepareMusicWave(info)
                        if (waveVolume != null) {
                            val waveList = info.waveList
                            waveVolume.setDataList(waveList, buildSoundInfo(info.localPath))
                            waveVolume.setListener(thumbNailListener)
                        }
                        thsv.setScrollViewListener(scrollListener)
                        setupPlayer(context, 0, musicDuration)
                    } else {
                        llMusicWave.visibility = View.VISIBLE
                    }
                    // Playback toggles first, and the icons then follow the player's resulting
                    // state.
                    togglePlayback(getItemPosition(info))
                    if (musicPlayer != null) {
                        if (musicPlayer?.isPlaying!!) {
                            animaMusic.visibility = View.VISIBLE
                            ivPlay.visibility = View.GONE
                            tvPosition.visibility = View.GONE
                        } else {
                            animaMusic.visibility = View.GONE
                            ivPlay.visibility = View.VISIBLE
                            tvPosition.visibility = View.GONE
                        }
                    }
                    return
                } else {
                    // The file vanished after selection. When the use button was showing, a toast
                    // appears and the row drops back to the download button with its panel hidden.
                    if (selectedPosition != NO_POSITION) {
                        val curInfo = getMusicInfo(selectedPosition)
                        if (curInfo != null) {
                            val pos = getItemPosition(curInfo)
                            val tvUse = getViewByPosition(pos + headerLayoutCount, R.id.tvUse)
                            val flSuspend = getViewByPosition(pos + headerLayoutCount, R.id.flSuspend)
                            val ivDownload = getViewByPosition(pos + headerLayoutCount, R.id.ivDownload)
                            val llMusicWave = getViewByPosition(pos + headerLayoutCount, R.id.llMusicWave)
                            if (tvUse != null && tvUse.visibility == View.VISIBLE) {
                                ToastUtil.showToast(context.getResources().getString(R.string.index_txt_error6))
                                tvUse.visibility = View.GONE
                                if (flSuspend != null && ivDownload != null && llMusicWave != null) {
                                    flSuspend.visibility = View.GONE
                                    ivDownload.visibility = View.VISIBLE
                                    llMusicWave.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            } else {
                // This row's panel is open although another row is selected, so the tap only
                // pauses or resumes.
                if (llMusicWave.visibility == View.VISIBLE) {
                    togglePlayback(getItemPosition(info))
                    if (musicPlayer != null) {
                        if (musicPlayer?.isPlaying!!) {
                            animaMusic.visibility = View.VISIBLE
                            ivPlay.visibility = View.GONE
                            tvPosition.visibility = View.GONE
                        } else {
                            animaMusic.visibility = View.GONE
                            ivPlay.visibility = View.VISIBLE
                            tvPosition.visibility = View.GONE
                        }
                    }
                    return
                }

                // This path collapses the previously loaded row; pos is that row's adapter
                // position, taken from startPlayPosition, not the tapped one.
                autoPlay = pendingPlay
                Logger.d("MusicChoiceAdapter", "finish:MSG_FINISHED:click,position:${startPlayPosition}")
                val pos = startPlayPosition + headerLayoutCount
                // When the tapped row shows its use button, the old row's panel closes, its
                // listeners are detached, and its time and scroller go back to 0.
                if (holder.getView<LinearLayout>(R.id.tvUse).visibility == View.VISIBLE) {
                    getViewByPosition(pos, R.id.mRangseekbar)?.let {
                        val rangeSeekBar = getViewByPosition(pos, R.id.mRangseekbar) as ExpRangeSeekBar
                        rangeSeekBar.setOnRangeSeekBarChangeListener(null)
                        val llMusicWave = getViewByPosition(pos, R.id.llMusicWave) as LinearLayout
                        llMusicWave.visibility = View.GONE
                        val musicWave = getViewByPosition(pos, R.id.waveVolume) as MusicVolumeLineGroup
                        musicWave.setListener(null)
                        val waveVolume = getViewByPosition(pos, R.id.animaMusic) as LottieAnimationView
                        waveVolume.visibility = View.GONE
                        val ivPlay = getViewByPosition(pos, R.id.ivPlay) as ImageView
                        ivPlay.visibility = View.GONE
                        val tvPosition = getViewByPosition(pos, R.id.tvPosition) as TextView
                        tvPosition.visibility = View.VISIBLE
                        val tvCurTime = getViewByPosition(pos, R.id.tvCurTime) as TextView
                        tvCurTime.text = TimeFormatUtil.formatTime(0)
                        val scrollView = getViewByPosition(pos, R.id.thsv) as ThumbHorizontalScrollView
                        scrollView.progress = 0
                        scrollView.setScrollViewListener(null)
                    }
                }
                // If the tapped track exists and the old row is on screen with neither ring nor
                // waiting icon, the old row's use button is shown again.
                if (info.exists() && getViewByPosition(pos, R.id.flSuspend) != null) {
                    getViewByPosition(pos, R.id.flSuspend)?.let {
                        if (it.visibility == View.GONE) {
                            getViewByPosition(pos, R.id.ivHistory)?.let {
                                if (it.visibility == View.GONE) {
                                    getViewByPosition(pos, R.id.tvUse)?.let {
                                        it.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The selection moves to the tapped row. A missing file is counted and queued for
        // download; the DONE branch of the Handler can later expand it.
        selectedPosition = getItemPosition(info)

        if (!info.exists()) {
            if (musicType == MusicActivity.typeTwo) {
                AgentEvent.report("music_download")
            } else if(musicType == MusicActivity.typeThree) {
                AgentEvent.report("soundeffects_download")
            }
            startDownload(info)
            return
        }
        musicDuration = TimeUtils.toMillis(VirtualVideo.getMediaInfo(info.localPath, null))
        if (musicDuration < 1000) {
            musicDuration = 1000
        }
        // The full track becomes the player range end.
        maxDuration = musicDuration
        val mRangseekbar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        mRangseekbar?.setDuration(musicDuration)
        mRangseekbar?.setHandleValue(0, musicDuration)
        mRangseekbar?.resetProgress()
        mRangseekbar?.setAutoScroll()

        val thsv = holder.getView<ThumbHorizontalScrollView>(R.id.thsv)
        var waveVolume = holder.getView<MusicVolumeLineGroup>(R.id.waveVolume)
        if (waveVolume != null) {
            val waveList = info.waveList
            waveVolume.setDataList(waveList, buildSoundInfo(info.localPath))
            waveVolume.start = startPosition
            waveVolume.setListener(thumbNailListener)
        }
        if (thsv != null) {
            thsv.setScrollViewListener(scrollListener)
            thsv.setDuration(musicDuration)
            val lineWidth = Math.ceil((TimeUtils.toSeconds(musicDuration) / Config.itemTime * Config.itemWidth).toDouble()).toInt()
            thsv.lineWidth = lineWidth
            thsv.appScrollTo(0, false)
        }

        // setupPlayer loads the file at selectedPosition, which was assigned above. togglePlayback
        // then records startPlayPosition and starts the freshly built player.
        setupPlayer(context, 0, musicDuration)
        holder.getView<LinearLayout>(R.id.llMusicWave).visibility = View.VISIBLE
        holder.getView<LottieAnimationView>(R.id.animaMusic).visibility = View.VISIBLE
        holder.getView<ImageView>(R.id.ivPlay).visibility = View.GONE
        holder.getView<TextView>(R.id.tvPosition).visibility = View.GONE

        holder.getView<LinearLayout>(R.id.tvUse)?.let {
            it.visibility = View.VISIBLE
            // The use button now goes through useClickListener, which reads selectedPosition set
            // above.
            it.setOnClickListener(useClickListener)
        }
        togglePlayback(getItemPosition(info))
    }

    private fun resumePlayback() {
        musicPlayer?.start()
    }

    /**
     * Public pause; it also clears pendingPlay, so togglePlayback will not rebuild a missing
     * player.
     */
    fun pausePlayback() {
        pendingPlay = false
        musicPlayer?.pause()
    }

    /**
     * Pauses only when the player reports playing; the player must already exist, since isPlaying
     * is unwrapped with !!.
     */
    private fun pauseIfPlaying() {
        if (musicPlayer?.isPlaying!!) {
            musicPlayer?.pause()
        }
    }

    /**
     * Loads the track at selectedPosition, not at a row passed in. The player is created or
     * stopped and reset, then given the file and a range of start..end ms divided into seconds;
     * end 30000 becomes 30.0. With no selected item or an empty path, it returns leaving the
     * player reset and empty.
     */
    fun setupPlayer(context: Context, start: Int, end: Int) {
        if (musicPlayer == null) {
            musicPlayer = MusicPlayer(context)
        } else {
            musicPlayer?.stop()
            musicPlayer?.reset()
        }
        val info = getMusicInfo(selectedPosition)
        info?.let {
            val localPath = info.localPath
            if (TextUtils.isEmpty(localPath)) {
                return
            }
            musicPlayer?.setDataSource(localPath)
            musicDuration = TimeUtils.toMillis(VirtualVideo.getMediaInfo(localPath, null))
            if (musicDuration < 1000) {
                musicDuration = 1000
            }
            timeRangeStart = start
            maxDuration = end
            musicPlayer?.setTimeRange(start / 1000f, end / 1000f)
            musicPlayer?.setOnCompletionListener(completionListener)
            musicPlayer?.setProgressListener(progressListener)
            musicPlayer?.setOnPreparedListener(preparedListener)
            musicPlayer?.build()
        }
    }

    /**
     * Like setupPlayer, but loads the track at startPlayPosition and caps end at the track length:
     * end 45000 on a 30000 ms file uses 30000. With sync true and pr above 0, it seeks to (pr -
     * start) / 1000; start 0 and pr 12500 seek to 12.5.
     */
    private fun preparePlayer(context: Context, start: Int, end: Int, pr: Int, sync: Boolean?) {
        Logger.e("onPrepare")
        if (musicPlayer == null) {
            musicPlayer = MusicPlayer(context)
        } else {
            musicPlayer?.stop()
            musicPlayer?.reset()
        }
        val info = getMusicInfo(startPlayPosition)
        info?.let {
            Logger.d("onSeekTo", "onSeekTo2: pr:$pr")
            val path = info.getLocalPath()
            if (TextUtils.isEmpty(path)) {
                return
            }
            musicPlayer?.setDataSource(path)
            musicDuration = TimeUtils.toMillis(VirtualVideo.getMediaInfo(path, null))
            if (musicDuration < 1000) {
                musicDuration = 1000
            }
            timeRangeStart = start
            maxDuration = end
            musicPlayer?.setTimeRange(MiscUtils.ms2s(start), MiscUtils.ms2s(end.coerceAtMost(musicDuration)))
            musicPlayer?.setOnCompletionListener(completionListener)
            musicPlayer?.setProgressListener(progressListener)
            musicPlayer?.setOnPreparedListener(preparedListener)
            musicPlayer?.build()
            if (sync != null && sync && pr > 0) {
                musicPlayer?.seekTo(((pr - start) / 1000f))
            }
        }
    }

    // endregion

    // region Utils

    private fun notifyMusicUsed(info: AudioMusicInfo) {
        // typeTwo and typeFour emit a type 3 notification, and every other musicType a type 6 one.
        // The analytics event names also depend on whether musicDuration differs from info.end,
        // which decides between the "cut" and plain use events.
        if (musicType == MusicActivity.typeTwo || musicType == MusicActivity.typeFour) {
            if (musicType == MusicActivity.typeTwo) {
                AgentEvent.report("audio_use")
                if (musicDuration != info.end) {
                    AgentEvent.report("music_cut_use")
                } else {
                    AgentEvent.report("music_use")
                }
            } else {
                AgentEvent.report("audio_use")
                if (musicDuration != info.end) {
                    AgentEvent.report("local_cut_use")
                } else {
                    AgentEvent.report("local_use")
                }
            }
            c.c().j(MusicChangeNotifi().apply {
                type = 3
                mTempWebMusic = info
            })
        } else {
            AgentEvent.report("soundeffects_clickuse")
            AgentEvent.report("audio_use", true)
            c.c().j(MusicChangeNotifi().apply {
                type = 6
                mTempWebMusic = info
            })
        }
    }

    /**
     * Expands and plays the row at pos, but only when every looked-up control of that row is on
     * screen; if any lookup is null, nothing changes. A collapsed panel closes the previously
     * loaded row, selects pos, fills the waveform and scroller, then builds and starts the player.
     * An open panel only toggles playback.
     */
    fun bindSelectedItem(pos: Int, info: WebMusicInfo?) {
        val llMusicWave = getViewByPosition(pos + headerLayoutCount, R.id.llMusicWave)
        val rangeSeekBar = getViewByPosition(pos + headerLayoutCount, R.id.mRangseekbar)
        if (rangeSeekBar != null) {
            val waveVolume = getViewByPosition(pos + headerLayoutCount, R.id.waveVolume)
            if (waveVolume != null) {
                val thsv = getViewByPosition(pos + headerLayoutCount, R.id.thsv)
                if (thsv != null) {
                    val musicWave = waveVolume as MusicVolumeLineGroup
                    val scrollView = thsv as ThumbHorizontalScrollView
                    val tvPosition = getViewByPosition(pos + headerLayoutCount, R.id.tvPosition)
                    if (tvPosition != null) {
                        val animaMusic = getViewByPosition(pos + headerLayoutCount, R.id.animaMusic)
                        if (animaMusic != null) {
                            val ivPlay = getViewByPosition(pos + headerLayoutCount, R.id.ivPlay)
                            if (ivPlay != null) {
                                val tvUse = getViewByPosition(pos + headerLayoutCount, R.id.tvUse)
                                if (tvUse != null) {
                                    val flSuspend = getViewByPosition(pos + headerLayoutCount, R.id.flSuspend)
                                    if (flSuspend != null) {
                                        val ivDownload = getViewByPosition(pos + headerLayoutCount, R.id.ivDownload)
                                        if (ivDownload != null) {
                                            val ivHistory = getViewByPosition(pos + headerLayoutCount, R.id.ivHistory)
                                            if (ivHistory != null) {
                                                animaMusic.visibility = View.VISIBLE
                                                ivPlay.visibility = View.GONE
                                                tvPosition.visibility = View.GONE
                                                val path = info?.getLocalPath()
                                                musicDuration = TimeUtils.toMillis(VirtualVideo.getMediaInfo(path, null))
                                                if (musicDuration < 1000) {
                                                    musicDuration = 1000
                                                }
                                                if (llMusicWave != null) {
                                                    tvPosition.visibility = View.GONE
                                                    animaMusic.visibility = View.VISIBLE
                                                    ivPlay.visibility = View.GONE
                                                    if (info != null && info.exists()) {
                                                        tvUse.visibility = View.VISIBLE
                                                        flSuspend.visibility = View.GONE
                                                        ivDownload.visibility = View.GONE
                                                        ivHistory.visibility = View.GONE
                                                    }
                                                    if (llMusicWave.visibility == View.GONE) { //收起态
                                                        if (startPlayPosition != NO_POSITION) {
                                                            val oldPos = startPlayPosition + headerLayoutCount
                                                            getViewByPosition(oldPos, R.id.llMusicWave)?.let {
                                                                (it as LinearLayout).visibility = View.GONE
                                                            }
                                                            getViewByPosition(oldPos, R.id.waveVolume)?.let {
                                                                (it as MusicVolumeLineGroup).setListener(null)
                                                            }
                                                            getViewByPosition(oldPos, R.id.thsv)?.let {
                                                                (it as ThumbHorizontalScrollView).setScrollViewListener(null)
                                                            }
                                                        }
                                                        // selectedPosition must point at pos before
                                                        // setupPlayer, which loads the file from that index.
                                                        selectedPosition = pos
                                                        llMusicWave.visibility = View.VISIBLE
                                                        val waveList = info?.waveList
                                                        musicWave.setDataList(waveList, buildSoundInfo(info!!.localPath))
                                                        musicWave.start = startPosition
                                                        musicWave.setListener(thumbNailListener)

                                                        scrollView.setDuration(musicDuration)
                                                        scrollView.lineWidth = Math.ceil((TimeUtils.toSeconds(musicDuration) / Config.itemTime * Config.itemWidth).toDouble()).toInt()
                                                        scrollView.appScrollTo(0, false)
                                                        scrollView.setScrollViewListener(scrollListener)
                                                        // requestLayout makes the scroller re-measure after
                                                        // its lineWidth changed.
                                                        scrollView.requestLayout()
                                                        Logger.e("ThumbHorizontalScrollView :width1:" + Math.ceil((TimeUtils.toSeconds(musicDuration) / Config.itemTime * Config.itemWidth).toDouble()).toString())

                                                        setupPlayer(context, 0, musicDuration)
                                                        togglePlayback(getItemPosition(info))
                                                    } else { //展开态
                                                        llMusicWave.visibility = View.VISIBLE
                                                        togglePlayback(getItemPosition(info))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops and resets the player, forgets the selection, then rebinds every row so no panel stays
     * expanded.
     */
    fun resetAll() {
        stopAndResetPlayer()
        clearSelectedPosition()
        notifyDataSetChanged()
    }

    fun clearSelectedPosition() {
        selectedPosition = NO_POSITION
    }

    /**
     * Resets everything when the selected item's id appears in list; an empty list or no selection
     * leaves state alone.
     */
    fun resetIfSelectedIn(list: ArrayList<WebMusicInfo>) {
        if (selectedPosition != NO_POSITION && list.isNotEmpty()) {
            val info = getMusicInfo(selectedPosition)
            for (temp in list) {
                if (info != null && temp.id == info.id) {
                    resetAll()
                    return
                }
            }
        }
    }

    /**
     * Clearing startPlayPosition first means no row counts as expanded on its next rebind. The
     * selected row's panel is hidden at once. The player is stopped only if it is playing, but it
     * is reset whenever it exists.
     */
    fun stopAndResetPlayer() {
        startPlayPosition = NO_POSITION
        if (selectedPosition != NO_POSITION) {
            val info = getMusicInfo(selectedPosition)
            info?.let {
                val pos = getItemPosition(info)
                val llMusicWave = getViewByPosition(pos + headerLayoutCount, R.id.llMusicWave)
                llMusicWave?.visibility = View.GONE
            }
        }
        musicPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.reset()
        }
    }

    /**
     * Host hooks. getIsFront decides whether a finished download auto-expands its row.
     * isActivityFinish stops scroll seeks. onSelect follows every check toggle. onAddDownLoadMusic
     * follows a finished download and a newly computed waveform. onCollectItem follows each
     * favourite toggle.
     */
    interface MusicAdapterCallback {
        fun getIsFront(): Boolean
        val isActivityFinish: Boolean

        fun onSelect(isSelected: Boolean, webMusicInfo: WebMusicInfo?)

        fun onLongClickItem(webMusicInfo: WebMusicInfo?)

        fun onAddDownLoadMusic(webMusicInfo: WebMusicInfo?)

        fun onCollectItem(webMusicInfo: WebMusicInfo?)
    }

}
