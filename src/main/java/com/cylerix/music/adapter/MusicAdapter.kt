/*
 * Drives a list of WebMusicInfo rows that can be downloaded, previewed on a range seek bar,
 * trimmed and then used, and also offers a multi-select mode. Tapping a row does one of three
 * things: it cancels a running or queued download, starts a download when the file is missing, or
 * loads the local file into the VirtualAudio player and shows the range bar. The range listener
 * restarts playback on the chosen range, and the player listener moves the bar's progress. Queued
 * downloads live in downloadList, holders, infos and the shared MusicSubFragment.mDownloading
 * list, and only the head of the queue actually downloads. Results reach a main-looper Handler,
 * which removes the entry, rebinds the row and posts a MusicChangeNotifi event.
 */
package com.cylerix.music.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.LongSparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.download.OkHttpToolkit
import app.editor.log.FileUtils2
import app.media.AppContext
import app.media.PathUtils
import app.media.StorageUtils
import app.permission.AnimatorUtils
import app.permission.TimeFormatter
import app.permission.ToastUtil
import com.cylerix.R
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.VirtualAudio
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.utils.MiscUtils
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.MusicActivity
import com.cylerix.music.model.MusicChangeNotifi
import com.cylerix.view.CircularProgressView
import com.cylerix.view.ExpRangeSeekBar
import com.cylerix.view.RangeSeekBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dordavia.edit.music.fragment.MusicSubFragment
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.UUID

/**
 * Passes the row layout and the initial list straight to BaseQuickAdapter, whose data list is what
 * findPosi, clearSelect and updateMusic walk.
 */
class MusicAdapter(mLayoutResId: Int, mWebMusicInfos: ArrayList<WebMusicInfo>) :
    BaseQuickAdapter<WebMusicInfo, BaseViewHolder>(mLayoutResId, mWebMusicInfos) {
    /**
     * Set when a download is cancelled by a tap or by release(), so the failure callback that
     * follows skips the failure report and toast. The failure path then sets it back to false.
     */
    private var downloadingError = false
    /**
     * Adapter position of the item last tapped or loaded; -1 (noPosition) means none. preparePlay,
     * startPlay, togglePlay and checkAndUse read their item through getItemAt with this value.
     */
    private var currentPlayPosi = -1

    private var callback: Callback? = null

    /**
     * Created on the first preparePlay or startPlay and reused after that, with stop and reset
     * before each new file is loaded.
     */
    private var mLocalPlayer: VirtualAudio? = null
    /**
     * While true, onCompletion restarts the player, which makes the preview loop; resetPlayState
     * and a tap on another item can clear it.
     */
    private var isPlay = false
    /**
     * Read by togglePlay when no player exists yet, and copied into isPlay when another item is
     * tapped; pause() and release() clear it.
     */
    private var isPreparePlay = false
    /**
     * Set only by release(). Once set, the download handler stops posting MusicChangeNotifi
     * events.
     */
    private var isReleaseAll = false
    /**
     * Holder of the row whose range bar is bound to the player; checkAndUse, refresh and
     * resetPlayState act on its views.
     */
    private var mPlayHolder: BaseViewHolder? = null
    /**
     * Holder of the row whose download last finished; selectItemDelayed makes it the play holder.
     */
    private var downloadHolder: BaseViewHolder? = null

    /**
     * Length of the loaded file in milliseconds, raised to at least 1000 wherever it is measured.
     */
    private var duration = 0
    /**
     * Absolute bar position in milliseconds, equal to startTime plus the player's progress inside
     * the range; convert restores it on rebind.
     */
    private var seekTime = 0
    /**
     * Selected range start in milliseconds.
     */
    private var startTime = 0
    /**
     * Selected range end in milliseconds; it starts at 10000 until a file or a range change sets
     * it.
     */
    private var endTime = 10000
    private var mutilpleSelect = false
    /**
     * Sentinel for "no item", shared by currentPlayPosi and currentPosi.
     */
    private val noPosition = -1
    /**
     * Position last passed to togglePlay when it started playback; convert shows the range bar
     * only on this row. In album mode the row's views are looked up at currentPosi + 1.
     */
    private var currentPosi = -1

    /**
     * 当前正在下载的音乐URL
     */
    private var downloadList: ArrayList<String>? = ArrayList()
    /**
     * Holders of queued rows, removed by the same index as downloadList. Only non-null holders are
     * added, so its size is checked on its own before indexing.
     */
    private var holders = ArrayList<BaseViewHolder>()
    /**
     * Items of queued downloads, appended together with downloadList and removed by the same
     * index.
     */
    private var infos = ArrayList<WebMusicInfo>()
    /**
     * Download requests keyed by music URL, so a tap on a row that shows progress can cancel its
     * own request.
     */
    private val mRequests = HashMap<String, OkHttpToolkit.DownloadRequest<Void>>()
    /**
     * Items picked in multi-select mode, in the order they were picked.
     */
    private var mMusicList: ArrayList<WebMusicInfo> = ArrayList()
    /**
     * Same selection keyed by localPath, so convert can restore a check mark after a row is
     * recycled.
     */
    private var mMusicListPos = HashMap<String, WebMusicInfo>()

    /**
     * Screen mode compared against MusicActivity.launcher values; it selects the report event
     * names, the event type sent on use, and the match key and row offset used in album mode.
     */
    @JvmField var musicType = MusicActivity.launcher.modePick

    /**
     * Download progress keyed by item id. The id also travels in the request's size field, so
     * callbacks can find their entry.
     */
    private val progressMap = LongSparseArray<DownloadState>()

    /**
     * Feeds range bar gestures back into the player. It keeps the last min and max it saw, because
     * onPlay only receives the start.
     */
    val rangeSeekBarListener = object : RangeSeekBar.OnRangeSeekBarChangeListener {
        private var minValue: Int = 0
        private var maxValue: Int = 0
        // Pauses playback and clears the progress marker on the play holder's bar as soon as a
        // thumb is touched.
        override fun onActionDown(thumb: Int) {
            if (getPlayHolder() != null) {
                val playHolder = getPlayHolder()
                val range: ExpRangeSeekBar? = playHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
                range?.resetProgress()
            }
            stopPlayback()
        }

        // Restarts playback from the new start and the max stored by onRangeSeekBarValuesChanged.
        // seekTime is only applied when the user was dragging.
        override fun onPlay(minValue: Int, seekTime: Int, isDragingRange: Boolean?) {
            this.minValue = minValue
            startTime = minValue
            isPlay = true
            startPlay(context, this.minValue, this.maxValue, seekTime, isDragingRange)
        }

        // Mirrors the range into startTime and endTime, which convert, refresh and resetPlayState
        // use to redraw the handles.
        override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar, minValue: Int, maxValue: Int) {
            this.minValue = minValue
            this.maxValue = maxValue
            startTime = minValue
            endTime = this.maxValue
        }
    }

    /**
     * Receives callbacks from VirtualAudio and reflects them on the current row's range bar.
     */
    val playerListener = object : PlayerListener.Listener() {
        // Progress is relative to the range start. For example, with startTime 5000 and progress
        // 1200 the bar moves to 6200. No bar is updated when there is no play holder or player.
        override fun onPlayStateChanged(progress: Int, b: Boolean) {
            if (getPlayHolder() != null && mLocalPlayer != null) {
                val position = if (musicType == MusicActivity.launcher.modeAlbum) currentPosi + 1 else currentPosi
                val mRangseekbar = getViewByPosition(position, R.id.mRangseekbar)
                if (mRangseekbar != null) {
                    seekTime = startTime + progress
                    (mRangseekbar as ExpRangeSeekBar).setProgress(seekTime)
                }
            }
        }

        // Each newly prepared file starts paused at 0, with handles on the stored range;
        // togglePlay starts it afterwards.
        override fun onPrepared() {
            resetPlayState()
        }

        // Redraws the bar for the current range, then starts again while isPlay is still set.
        override fun onCompletion() {
            refresh()
            // 循环播放
            if (isPlay) {
                resumePlay()
            }
        }
    }

    /**
     * Attached to a row's Use button after onItemClick prepares its file; it uses the current play
     * item's range.
     */
    val useClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            checkAndUse()
        }
    }

    /**
     * Message code for a finished download; its obj is the WebMusicInfo.
     */
    val downloadMsg: Int = 2002
    /**
     * Message code for a failed or cancelled download; its obj is the WebMusicInfo.
     */
    val downloadFailMsg: Int = 2003   // 下载失败

    /**
     * Runs on the main looper, so download results can touch views and queue lists from a single
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private var mHandler: Handler? = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // Index of the message's URL in downloadList, found by the loops below.
            var idx = -1
            when (msg.what) {
                // Success: notifies the callback first, then removes the item from the queue lists
                // and the shared list by index.
                downloadMsg -> {
                    val webMusicInfo = msg.obj as WebMusicInfo?
                    if (this@MusicAdapter.callback != null && webMusicInfo != null) {
                        this@MusicAdapter.callback?.onAddDownLoadMusic(webMusicInfo)
                    }
                    // The loop counts to the matching URL. For example, with [a, b, c] and b, idx
                    // becomes 1. If the URL is absent, idx ends on the last index.
                    if (downloadList == null || downloadList!!.size <= 0) return
                    for (url in downloadList!!) {
                        if (webMusicInfo!!.musicUrl == url) {
                            idx++
                            break
                        }
                        idx++
                    }
                    // holders may be shorter than downloadList, so an index outside it leaves the
                    // queue untouched.
                    if (!(holders.size - 1 >= idx && idx >= 0)) return
                    val webMusicInfo1 = infos[idx]
                    // Rebinds the finished row so convert shows its Use button.
                    notifyItemChanged(findPosi(webMusicInfo1))
                    downloadList?.removeAt(idx)
                    MusicSubFragment.mDownloading?.remove(webMusicInfo1.musicUrl)
                    holders.removeAt(idx)
                    infos.removeAt(idx)
                    if (!isReleaseAll) {
                        // Type 9 is posted after each queue change.
                        EventBus.getDefault().post(MusicChangeNotifi().apply { type = 9 })
                    }
                    // 下载队列为空时开始播放
                    if (MusicSubFragment.mDownloading!!.size <= 0) {
                        val posi = getItemPosition(webMusicInfo)
                        selectItemDelayed(posi, webMusicInfo)
                    }
                }

                // Failure: turns the row back to the download icon and drops the item from every
                // queue list at the same index.
                downloadFailMsg -> {
                    val webMusicInfo = msg.obj as WebMusicInfo?
                    if (downloadList == null || downloadList!!.size <= 0) return
                    for (url in downloadList!!) {
                        if (webMusicInfo!!.musicUrl == url) {
                            idx++
                            break
                        }
                        idx++
                    }
                    if (idx >= 0) {
                        val holder = holders[idx]
                        val info = infos[idx]
                        if (holder != null) {
                            holder.getView<FrameLayout>(R.id.flSuspend).visibility = View.GONE
                            holder.getView<CircularProgressView>(R.id.cpSuspend).visibility = View.GONE
                            holder.getView<LinearLayout>(R.id.tvUse).visibility = View.GONE
                            holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.VISIBLE
                            holder.getView<AppCompatImageView>(R.id.ivHistory).visibility = View.GONE
                        }
                        // No item is treated as current after a failure unless another download is
                        // still queued.
                        currentPlayPosi = noPosition
                        downloadList?.removeAt(idx)
                        MusicSubFragment.mDownloading?.remove(info.musicUrl)
                        holders.removeAt(idx)
                        infos.removeAt(idx)
                    }
                    if (!isReleaseAll) {
                        if (downloadList!!.size > 0) {
                            // The next queue head becomes the current item.
                            currentPlayPosi = getItemPosition(infos[0])
                        }
                        EventBus.getDefault().post(MusicChangeNotifi().apply { type = 9 })
                    }
                }
            }
        }
    }

    fun setPlayHolder(holder: BaseViewHolder?) {
        mPlayHolder = holder
    }

    fun getPlayHolder(): BaseViewHolder? {
        return mPlayHolder
    }

    fun setCurrentPlayPosi(position: Int) {
        currentPlayPosi = position
    }

    /**
     * Rebinds every row so check marks appear or disappear.
     */
    fun setMutilpleSelect(select: Boolean) {
        mutilpleSelect = select
        notifyDataSetChanged()
    }

    fun setDownloadHolder(holder: BaseViewHolder?) {
        downloadHolder = holder
    }

    fun setMusicType(type: Int) {
        musicType = type
    }

    fun setCallback(adapterCallback: Callback) {
        callback = adapterCallback
    }

    fun setPlay(play: Boolean) {
        isPlay = play
    }

    fun getMusicList(): ArrayList<WebMusicInfo> {
        return mMusicList
    }

    /**
     * Rebinds a row. Every state view is hidden first, then exactly one state is shown: the
     * multi-select check, Use for a downloaded file, the waiting icon for a queued URL, the
     * progress ring for the queue head, or the download icon.
     */
    override fun convert(holder: BaseViewHolder, info: WebMusicInfo) {

        var rlMusic = holder.getView<LinearLayout>(R.id.llMain)
        var mTvPosi = holder.getView<TextView>(R.id.tvPosition)
        var mTvTitle = holder.getView<TextView>(R.id.tvTitle)
        var mTvSize = holder.getView<TextView>(R.id.tvSize)
        var mTvTime = holder.getView<TextView>(R.id.tvTime)
        var flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
        var cpSuspend = holder.getView<CircularProgressView>(R.id.cpSuspend)
        var tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        var ivDownload = holder.getView<AppCompatImageView>(R.id.ivDownload)
        var ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)
        var llRangeSeekBar = holder.getView<FrameLayout>(R.id.llRangeSeekBar)
        var mRangseekbar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        var mImageView = holder.getView<CommonB11_1>(R.id.ivCheck)

        mImageView.visibility = View.GONE
        flSuspend.visibility = View.GONE
        tvUse.visibility = View.GONE
        ivDownload.visibility = View.GONE
        ivHistory.visibility = View.GONE
        ivDownload.visibility = View.GONE
        // Recycled views lose their state, so the current row gets back the stored duration, seek
        // position, range listener and the player's timeline range.
        if (currentPosi == getItemPosition(info)) {
            llRangeSeekBar.visibility = View.VISIBLE
            mRangseekbar.setDuration(duration)
            mRangseekbar.setHandleValue(0, duration)
            mRangseekbar.setProgress(seekTime)
            mRangseekbar.setAutoScroll()
            mRangseekbar.setOnRangeSeekBarChangeListener(rangeSeekBarListener)
            // The player takes seconds. For example, startTime 2500 becomes 2.5.
            mLocalPlayer?.setTimelineRange2(startTime.toFloat() / 1000, endTime.toFloat() / 1000)
            mLocalPlayer?.setListener(playerListener)
        } else {
            llRangeSeekBar.visibility = View.GONE
        }
        ivHistory.visibility = View.GONE
        mImageView.visibility = View.GONE

        mTvPosi.setTag(info)
        mTvTitle.text = info.musicName

        // Refreshes the item's existence flag before exists() is read below.
        info.checkExists()
        // Shows a 1-based number; position 0 reads "1".
        mTvPosi.text = "" + (getItemPosition(info) + 1)

        mTvTime.text = TimeFormatter.formatDuration(info.duration.toLong())
        mTvSize.text = info.size

        mImageView.isSelected = false
        if (mutilpleSelect) {
            if (mImageView.visibility == View.GONE) {
                AnimatorUtils.fadeIn(mImageView, 500L, null, 0.0f, 1.0f)
            }
            mImageView.visibility = View.VISIBLE
            flSuspend.visibility = View.GONE
            tvUse.visibility = View.GONE
            ivDownload.visibility = View.GONE
            ivHistory.visibility = View.GONE
            ivDownload.visibility = View.GONE
            // The localPath map wins over isSel, so an item picked earlier stays checked after a
            // rebind.
            if (mMusicListPos.containsKey(info.localPath)) {
                mImageView.isSelected = true
                info.isSel = true
            } else {
                mImageView.isSelected = info.isSel
            }
        } else {
            mImageView.visibility = View.GONE
            if (info.exists()) {  // 已存在，即下载完成
                flSuspend.visibility = View.GONE
                tvUse.visibility = View.VISIBLE
                ivDownload.visibility = View.GONE
                ivHistory.visibility = View.GONE
            } else {
                // Queued but not at the head of the shared list shows the waiting icon.
                if (downloadList?.size!! > 0 && (MusicSubFragment.mDownloading!!.size > 0) && (MusicSubFragment.mDownloading!![0] != info.musicUrl) && downloadList?.contains(info.musicUrl)!!) {
                    // 等待下载
                    ivDownload.visibility = View.GONE
                    ivHistory.visibility = View.VISIBLE
                } else if (downloadList?.size!! > 0 && (MusicSubFragment.mDownloading!!.size > 0) && (MusicSubFragment.mDownloading!![0] == info.musicUrl)) {
                    ivDownload.visibility = View.GONE
                    flSuspend.visibility = View.VISIBLE
                    if (progressMap.get(info.id.toLong()) != null) {
                        cpSuspend.progress = progressMap.get(info.id.toLong()).progress
                    } else {
                        flSuspend.visibility = View.GONE
                        ivDownload.visibility = View.VISIBLE
                    }
                } else {
                    ivDownload.visibility = View.VISIBLE
                }
            }
        }

        // Toggles the selection only in multi-select mode with a callback set, keeping the list,
        // the map and isSel in step before reporting.
        mImageView.setOnClickListener {
            if (mutilpleSelect && callback != null) {
                mImageView.isSelected = !mImageView.isSelected
                info.isSel = mImageView.isSelected
                if (mImageView.isSelected) {
                    mMusicList.add(info)
                    mMusicListPos[info.localPath] = info
                } else {
                    mMusicList.remove(info)
                    mMusicListPos.remove(info.localPath)
                }
                callback?.onSelect(mImageView.isSelected, info)
            }
        }

        // Applies the same toggle as the check icon in multi-select mode; otherwise the tap goes
        // to onItemClick as a manual tap.
        rlMusic.setOnClickListener {
            if (mutilpleSelect && callback != null) {
                mImageView.isSelected = !mImageView.isSelected
                info.isSel = mImageView.isSelected
                if (mImageView.isSelected) {
                    mMusicList.add(info)
                    mMusicListPos[info.localPath] = info
                } else {
                    mMusicList.remove(info)
                    mMusicListPos.remove(info.localPath)
                }
                callback?.onSelect(mImageView.isSelected, info)
            } else {
                onItemClick(holder, info, false)
            }
        }

        // Always returns true, so a long press never also fires the click.
        rlMusic.setOnLongClickListener {
            if (!mutilpleSelect && callback != null) {
                callback?.onLongClickItem(info)
            }
            true
        }

        // The Use button makes this row current before checkAndUse reads currentPlayPosi and
        // mPlayHolder.
        tvUse.setOnClickListener {
            currentPlayPosi = getItemPosition(info)
            mPlayHolder = holder
            checkAndUse()
        }
    }

    /**
     * 使用当前播放条目所选区间
     */
    private fun checkAndUse(): Unit {
        // If the range bar is still hidden, it is first set to the full length. The selected min
        // and max then become an AudioMusicInfo, which goes to onExtractUse in extractMode and to
        // reportAndUse otherwise. A missing file shows an error toast and returns the row to the
        // download icon.
        val playHolder = mPlayHolder
        if (playHolder != null) {
            val mRangseekbar: ExpRangeSeekBar? = playHolder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
            if (mRangseekbar != null) {
                val info = getItemAt(currentPlayPosi)
                info?.checkExists()
                val llRangeSeekBar = mPlayHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)
                if (llRangeSeekBar != null && llRangeSeekBar.visibility == View.GONE) {
                    duration = VirtualUtils.getVideoDuration(info?.localPath)
                    // Very short or unreadable files count as 1000 ms. For example, a 400 ms file
                    // gets a 1000 ms bar.
                    if (duration < 1000) duration = 1000
                    mRangseekbar.setDuration(duration)
                    mRangseekbar.setHandleValue(0, duration)
                    mRangseekbar.resetProgress()
                    mRangseekbar.setAutoScroll()
                    mRangseekbar.setOnRangeSeekBarChangeListener(rangeSeekBarListener)
                }
                if (info != null && info.exists()) {
                    // Start and end come from the bar in milliseconds; the last argument is the
                    // item's own duration.
                    val selectMusic = AudioMusicInfo(info.localPath, info.musicName, mRangseekbar.selectedMinValue.toInt(), mRangseekbar.selectedMaxValue.toInt(), info.duration.toInt())
                    if (extractMode) {
                        callback?.onExtractUse(info, selectMusic)
                    } else {
                        reportAndUse(selectMusic)
                    }
                } else {
                    ToastUtil.showText(context.resources.getString(R.string.index_txt_error6))
                    mPlayHolder?.getView<LinearLayout>(R.id.tvUse)?.visibility = View.GONE
                    mPlayHolder?.getView<FrameLayout>(R.id.flSuspend)?.visibility = View.GONE
                    mPlayHolder?.getView<AppCompatImageView>(R.id.ivDownload)?.visibility = View.VISIBLE
                    mPlayHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Flips multi-select, rebinds every row and returns the new state.
     */
    fun toggleMutilpleSelect(): Boolean {
        mutilpleSelect = !mutilpleSelect
        notifyDataSetChanged()
        return mutilpleSelect
    }

    fun clearSelect() {
        // Clears isSel on every item and both selection collections; rows are not rebound here.
        for (t in data) t.isSel = false
        mMusicList.clear()
        mMusicListPos.clear()
    }

    fun getItemAt(index: Int): WebMusicInfo? {
        // Returns null outside 0 until itemCount. For example, currentPlayPosi -1 gives null, so
        // callers skip their work.
        return if (index in 0 until itemCount) {
            super.getItem(index)
        } else null
    }

    /**
     * 未找到时返回最后一项的位置
     */
    fun findPosi(info: WebMusicInfo): Int {
        // Matches by localPath in album mode and by musicUrl otherwise. With data [a, b, c], b
        // gives 1; an empty list gives -1.
        var i = -1
        for (item in data) {
            if (if (musicType == MusicActivity.launcher.modeAlbum) item.localPath == info.localPath else item.musicUrl == info.musicUrl) {
                i++
                break
            }
            i++
        }
        return i
    }

    /**
     * 重置播放状态
     */
    private fun resetPlayState() {
        // Pauses and rewinds to 0, then puts the handles back on startTime and endTime and clears
        // the progress marker.
        isPlay = false
        mLocalPlayer?.pause()
        mLocalPlayer?.seekTo(0)
        val playHolder = mPlayHolder
        if (playHolder != null) {
            val range: ExpRangeSeekBar? = playHolder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
            if (range != null) {
                range.setHandleValue(startTime, endTime)
                range.resetProgress()
            }
        }
    }

    /**
     * 启动下载第一项
     */
    fun startDownloadFirstMusic() {
        // Downloads the queue head again with auto = true, which gets past the guard that stops a
        // manual second tap on a queued URL.
        if (downloadList != null && downloadList!!.size > 0) {
            val holder = holders[0]
            val info = infos[0]
            download(holder, info, true)
        }
    }

    /**
     * Checks space and network, queues the URL, and starts a transfer only when the URL is at the
     * head of both downloadList and the shared list. A non-head URL just shows the waiting icon.
     */
    fun download(holder: BaseViewHolder?, item: WebMusicInfo?, auto: Boolean) {
        if (item == null || TextUtils.isEmpty(item.musicUrl)) return

        // Sums isize over the queued items, plus this item if it is new. The sum divided by 1024
        // is passed to the space check; for example, 2,048,000 is passed as 2000.
        var tmpSize = 0
        if (!downloadList?.contains(item.musicUrl)!!) {
            tmpSize += item.isize
        }
        for (tmp in infos) {
            tmpSize += tmp.isize
        }
        if (!StorageUtils.hasEnoughSpace(PathUtils.getMusicDir(), tmpSize / 1024L)) {
            AgentEvent.report("storage")
            ToastUtil.showResId(R.string.index_txt_tips29)
            return
        }

        // A network type of 0 stops the download with a toast.
        if (CoreUtils.getNetworkType(context) == 0) {
            ToastUtil.showResId(R.string.index_txt_error4)
            return
        }

        if (downloadList == null) {
            downloadList = ArrayList()
        }

        /**
         * 下载重复问题
         */
        if (downloadList?.contains(item.musicUrl)!! && (!auto)) return
        // New URLs go into downloadList and the shared list together, with the holder, the item
        // and a progress entry at 1.
        if (!downloadList?.contains(item.musicUrl)!! && !MusicSubFragment.mDownloading?.contains(item.musicUrl)!!) {
            downloadList?.add(item.musicUrl)
            MusicSubFragment.mDownloading?.add(item.musicUrl)
            if (holder != null) holders.add(holder)
            infos.add(item)
            progressMap.put(item.id.toLong(), DownloadState(getItemPosition(item), 1))
        }
        // Any URL that is not the head of both lists waits. The finish handlers and
        // startDownloadFirstMusic bring the next head forward.
        if (downloadList?.size!! <= 0 || (downloadList!![0] != item.musicUrl) || MusicSubFragment.mDownloading!![0] != item.musicUrl) {
            holder?.getView<ImageView>(R.id.ivDownload)?.visibility = View.GONE
            holder?.getView<ImageView>(R.id.ivHistory)?.visibility = View.VISIBLE
            return
        }
        // ====================== 开始下载流程 ======================
        val request = OkHttpToolkit.DownloadRequest<Void>()
        // The transfer writes to a random .mp3 in the download directory and is renamed onto
        // localPath only on success.
        request.url = item.musicUrl
        val sb = StringBuffer(100).append(PathUtils.getDownloadDir()).append("/").append(UUID.randomUUID())
                .append(".mp3")
        request.target = File(sb.toString())
        // taskId is the URL, so cancelling by URL (as release() does) reaches this request.
        request.taskId = item.musicUrl
        // size carries the item id as the progressMap key for the listener.
        request.size = item.id.toLong()
        mRequests[item.musicUrl] = request

        // A recycled holder may now show another item, so the ring is only set up when its
        // position still matches.
        if (holder != null && holder.position == getItemPosition(item)) {
            holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.GONE
            holder.getView<AppCompatImageView>(R.id.ivHistory).visibility = View.GONE
            val cpSuspend = holder.getView<CircularProgressView>(R.id.cpSuspend)
            if (cpSuspend != null) {
                holder.getView<FrameLayout>(R.id.flSuspend).visibility = View.VISIBLE
                cpSuspend.visibility = View.VISIBLE
                cpSuspend.progress = 1
                // Cancelling sets downloadingError first, so the failure callback stays silent
                // except for the cleanup message.
                cpSuspend.setOnClickListener {
                    when (musicType) {
                        MusicActivity.launcher.modePick -> AgentEvent.report("music_download_cancel")
                        MusicActivity.launcher.pageLocal -> AgentEvent.report("soundeffects_download_cancel")
                    }
                    downloadingError = true
                    OkHttpToolkit.cancel(request.taskId)
                    holder.getView<FrameLayout>(R.id.flSuspend).visibility = View.GONE
                    holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.VISIBLE
                }
            }
        }

        // Local class so it can reach the request's target file and the adapter's progressMap and
        // handler.
        class MyDownloadListener(private val holder: BaseViewHolder?, private val info: WebMusicInfo) : OkHttpToolkit.SimpleDownloadListener<Void>() {

            /**
             * Computes a fraction and posts a percentage to the row. For example, 512 of 2048
             * gives 0.25, stored as 25. Without a holder nothing is posted.
             */
            override fun onProgress(downloadRequest: OkHttpToolkit.DownloadRequest<Void>?, totalSize: Long, previousTotal: Long, currentTotal: Long) {
                val floatProgress = currentTotal * 1f / totalSize
                holder?.itemView?.post {
                    val state = downloadRequest?.let { progressMap.get(it.size) }
                    if (state != null) {
                        state.progress = (floatProgress * 100).toInt()
                        progressMap.put(downloadRequest!!.size, state)
                        updateDownloadProgress(downloadRequest.size)
                    }
                }
            }

            /**
             * Success replaces any old file at localPath with the downloaded one before the
             * handler rebinds and plays it. Failure posts downloadFailMsg after an optional toast.
             */
            override fun onFinished(downloadRequest: OkHttpToolkit.DownloadRequest<Void>, success: Boolean, error: Throwable?, cancelled: Boolean) {
                if (success) {
                    holder?.itemView?.post {
                        when (musicType) {
                            MusicActivity.launcher.modePick -> AgentEvent.report("music_download_success")
                            MusicActivity.launcher.pageLocal -> AgentEvent.report("soundeffects_download_success")
                        }
                        val sourceFile = File(info.localPath)
                        val targetFile = request.target
                        FileUtils2.deleteFileOrDir(sourceFile)
                        targetFile.renameTo(sourceFile)
                        if (mHandler != null) {
                            setDownloadHolder(holder)
                            info.checkExists()
                            progressMap.remove(downloadRequest.size)
                            mHandler?.obtainMessage(downloadMsg, info)?.sendToTarget()
                        }
                    }
                } else {
                    // The toast and report are skipped when downloadingError marks a cancel; the
                    // flag is reset for the next download.
                    holder?.itemView?.post {
                        if (!downloadingError) {
                            when (musicType) {
                                MusicActivity.launcher.modePick -> AgentEvent.report("music_download_faild")
                                MusicActivity.launcher.pageLocal -> AgentEvent.report("soundeffects_download_faild")
                            }

                            ToastUtil.showText(context.resources.getString(R.string.index_txt_error5))
                        }
                        progressMap.remove(downloadRequest.size)
                        downloadingError = false
                        mHandler?.obtainMessage(downloadFailMsg, info)?.sendToTarget()
                    }
                }
            }
        }

        OkHttpToolkit.download(request, MyDownloadListener(holder, item))
    }

    /**
     * Row position at queue time and percentage shown on the ring.
     */
    class DownloadState(val position: Int, var progress: Int)

    /**
     * 在线音乐下载状态\进度更新
     * > 根据音乐id查找对应的View进度条,更新
     */
    private fun updateDownloadProgress(musicID: Long) {
        /**
         * Finds the row from the position stored at queue time. Rows off screen have no view and
         * are skipped; convert restores their ring from progressMap later.
         */
        progressMap[musicID]?.let {
            val item = getItemAt(it.position)
            val ivHistory = getViewByPosition(it.position, R.id.ivHistory)
            if (ivHistory != null) {
                ivHistory.visibility = View.GONE
                val flSuspend = getViewByPosition(it.position, R.id.flSuspend) ?: return
                (flSuspend as FrameLayout).visibility = View.VISIBLE
                val cpSuspend = getViewByPosition(it.position, R.id.cpSuspend) as CircularProgressView
                cpSuspend.progress = item?.let { info -> progressMap[info.id.toLong()]?.progress } ?: 0
            }
        }
    }

    /* 继续播放 */
    private fun resumePlay() {
        mLocalPlayer?.start()
    }

    /* 播放停止 */
    fun pause() {
        // Clears isPreparePlay, so a later togglePlay with no player does not prepare one.
        isPreparePlay = false
        mLocalPlayer?.pause()
    }

    /* 播放停止 */
    private fun stopPlayback() {
        // Pauses only while the player is playing.
        if (mLocalPlayer?.isPlaying()!!) {
            mLocalPlayer?.pause()
        }
    }

    /**
     * Loads the current play item's file and range, given in milliseconds, without starting
     * playback. togglePlay starts it.
     */
    fun preparePlay(context: Context, start: Int, end: Int) {

        if (mLocalPlayer == null) {
            mLocalPlayer = VirtualAudio(context)
        } else {
            mLocalPlayer?.stop()
            mLocalPlayer?.reset()
        }

        // Nothing is loaded when currentPlayPosi is outside the list or the item has no localPath.
        getItemAt(currentPlayPosi)?.let { item ->
            if (!TextUtils.isEmpty(item.localPath)) {
                mLocalPlayer?.loadMusic(item.localPath)
                duration = VirtualUtils.getVideoDuration(item.localPath)
                if (duration < 1000) duration = 1000

                startTime = start
                endTime = end
                mLocalPlayer?.setTimelineRange2(start / 1000f, end / 1000f)
                mLocalPlayer?.setListener(playerListener)
                mLocalPlayer?.commitMusicList()
            }
        }
    }

    /* 播放开始 */
    private fun startPlay(context: Context, start: Int, end: Int, seekTime: Int, isDragingRange: Boolean?) {
        // Same loading as preparePlay, but the end is capped at the file length and a seek is
        // applied when the range was dragged.
        if (mLocalPlayer == null) {
            mLocalPlayer = VirtualAudio(context)
        } else {
            mLocalPlayer?.stop()
            mLocalPlayer?.reset()
        }
        getItemAt(currentPlayPosi)?.let { item ->
            if (!TextUtils.isEmpty(item.localPath)) {
                mLocalPlayer?.loadMusic(item.localPath)
                duration = VirtualUtils.getVideoDuration(item.localPath)
                if (duration < 1000) duration = 1000
                startTime = start
                endTime = end
                var mEnd = end
                // For example, end 65000 on a 60000 ms file plays to 60000; endTime still keeps
                // 65000.
                if (end > duration) mEnd = duration
                mLocalPlayer?.setTimelineRange2(MiscUtils.millisToSeconds(start), MiscUtils.millisToSeconds(mEnd))
                mLocalPlayer?.setListener(playerListener)
                mLocalPlayer?.commitMusicList()
                // The seek is relative to the range start. For example, seekTime 8000 with start
                // 5000 seeks to 3000.
                if (isDragingRange == true && seekTime > 0) {
                    mLocalPlayer?.seekTo((seekTime - start).toLong())
                }
            }
        }
    }

    /**
     * Reports use events and posts the chosen range. modePick and pageCollect send type 3; every
     * other mode sends type 6.
     */
    fun reportAndUse(selectMusic: AudioMusicInfo) {
        if (musicType == MusicActivity.launcher.modePick || musicType == MusicActivity.launcher.pageCollect) {
            if (musicType == MusicActivity.launcher.modePick) {
                AgentEvent.report("audio_use")
                // An end that differs from the measured duration counts as a cut. For example,
                // duration 60000 with end 45000 reports a cut.
                if (duration != selectMusic.end) {
                    AgentEvent.report("music_cut_use")
                } else {
                    AgentEvent.report("music_use")
                }
            } else {
                AgentEvent.report("audio_use")
                if (duration != selectMusic.end) {
                    AgentEvent.report("local_cut_use")
                } else {
                    AgentEvent.report("local_use")
                }
            }
            EventBus.getDefault().post(MusicChangeNotifi().apply {
                type = 3
                mTempWebMusic = selectMusic
            })
        } else {
            AgentEvent.report("soundeffects_clickuse")
            AgentEvent.report("audio_use", true)
            EventBus.getDefault().post(MusicChangeNotifi().apply {
                type = 6
                mTempWebMusic = selectMusic
            })
        }
    }

    /**
     * Stops the player and cancels every queued download by URL. downloadingError and isReleaseAll
     * keep the resulting callbacks from showing toasts or posting events.
     */
    fun release() {
        downloadingError = true
        isPreparePlay = false
        isReleaseAll = true
        isPlay = false
        mLocalPlayer?.stop()
        val mRangseekbar: ExpRangeSeekBar? = mPlayHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        mRangseekbar?.resetProgress()
        if (downloadList != null) {
            downloadList?.forEach { url ->
                OkHttpToolkit.cancel(url)
            }
            downloadList?.clear()
        }
    }

    /**
     * Runs after a download completes. It needs the row's views to be on screen; otherwise it
     * returns without changing anything.
     */
    fun selectItemDelayed(position: Int, item: WebMusicInfo?) {
        val llRangeSeekBar = getViewByPosition(position, R.id.llRangeSeekBar)
        val rangeView = getViewByPosition(position, R.id.mRangseekbar) ?: return
        val mRangseekbar = rangeView as ExpRangeSeekBar
        duration = VirtualUtils.getVideoDuration(item?.localPath)
        if (duration < 1000) duration = 1000
        if (llRangeSeekBar != null) {
            if (llRangeSeekBar.visibility == View.GONE) {
                // Detaches the bar from the previously current row before opening this one, so
                // only one row listens to the player.
                var posi = if (musicType == MusicActivity.launcher.modeAlbum) currentPosi + 1 else currentPosi
                var llRangeSeekBarTmp = getViewByPosition(posi, R.id.llRangeSeekBar)
                if (llRangeSeekBarTmp != null) {
                    (llRangeSeekBarTmp as FrameLayout).visibility = View.GONE
                    var mRangseekbarTmp = getViewByPosition(posi, R.id.mRangseekbar)
                    if (mRangseekbarTmp != null) {
                        (mRangseekbarTmp as ExpRangeSeekBar).setOnRangeSeekBarChangeListener(null)
                    }
                }
                val playRange = mPlayHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)
                val playSeekBar: ExpRangeSeekBar? = mPlayHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
                playRange?.visibility = View.GONE
                playSeekBar?.setOnRangeSeekBarChangeListener(null)
                llRangeSeekBar.visibility = View.VISIBLE

                currentPlayPosi = position
                // The row whose download just finished becomes the play holder.
                mPlayHolder = downloadHolder

                mRangseekbar.setDuration(duration)
                mRangseekbar.setHandleValue(0, duration)
                mRangseekbar.resetProgress()
                mRangseekbar.setAutoScroll()
                mRangseekbar.setOnRangeSeekBarChangeListener(rangeSeekBarListener)
                // Prepares the whole file, 0 to duration, then starts it through togglePlay.
                preparePlay(context, 0, duration)
                if (downloadHolder != null) {
                    togglePlay(downloadHolder!!, getItemPosition(item))
                }
            } else {
                llRangeSeekBar.visibility = View.VISIBLE
                if (downloadHolder != null) {
                    togglePlay(downloadHolder!!, getItemPosition(item))
                }
            }
        }
    }

    private fun refresh() {
        // Redraws the play holder's bar with the current duration and range after playback
        // completes.
        val playHolder = mPlayHolder
        if (playHolder != null) {
            val mRangseekbar: ExpRangeSeekBar? = playHolder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
            mRangseekbar?.setDuration(duration)
            mRangseekbar?.setHandleValue(startTime, endTime)
            mRangseekbar?.setAutoScroll()
            mRangseekbar?.resetProgress()
        }
    }

    fun clearPlayHolder() {
        // Forgets the bound row and the current item; the player itself is left alone.
        mPlayHolder = null
        currentPlayPosi = -1
    }

    /**
     * 若播放器佩带当前视图, 隐藏并重置状态
     */
    fun onClearRangeSeekbar(): Unit {
        // Runs only when a row is bound. It hides that row's bar, resets currentPosi and empties
        // the player so the next preparePlay starts clean.
        val playHolder = mPlayHolder
        if (playHolder != null) {
            currentPosi = noPosition
            val llRangeSeekBar: FrameLayout? = playHolder.getView<FrameLayout>(R.id.llRangeSeekBar)
            llRangeSeekBar?.visibility = View.GONE
            if (mLocalPlayer != null) {
                if (mLocalPlayer?.isPlaying()!!) {
                    mLocalPlayer?.stop()
                }
                mLocalPlayer?.reset()
            }
        }
    }

    /**
     * 控制播放器
     */
    fun togglePlay(holder: BaseViewHolder, posi: Int): Unit {
        // With a player, a tap pauses it while playing and otherwise starts it and records posi as
        // currentPosi. With no player, it only prepares when isPreparePlay is set.
        if (mLocalPlayer != null) {
            if (mLocalPlayer!!.isPlaying()) {
                mLocalPlayer?.pause()
            } else {
                currentPosi = posi
                mLocalPlayer?.start()
                isPlay = true
            }
        } else if (isPreparePlay) {
            isPlay = true

            getItemAt(currentPlayPosi)?.let { item ->
                if (!TextUtils.isEmpty(item.localPath)) {
                    duration = VirtualUtils.getVideoDuration(item.localPath)
                    if (duration < 1000) duration = 1000
                    if (duration > 10) {
                        preparePlay(context, 0, duration)
                    }
                }
            }
        }
    }

    fun updateMusic(id: Long, title: String) {
        // Renames the first item with a matching id, setting both name fields, then rebinds every
        // row.
        for (item in data) {
            if (id == item.id.toLong()) {
                item.musicName = title
                item.artName = title
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Handles a row tap when multi-select is off. Before that, when an item is already current,
     * the row's state decides: cancel a download, drop it from the queue, replay or re-open the
     * same item, or close the previous row. After those checks, a new item either starts
     * downloading or is prepared and played.
     */
    private fun onItemClick(holder: BaseViewHolder, item: WebMusicInfo, auto: Boolean) {
        item.checkExists()
        // With no current item, the tap goes straight to the download-or-play steps at the end.
        if (currentPlayPosi != noPosition) {
            var flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
            var ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)
            // A visible progress ring means the tap cancels that row's download.
            if (flSuspend.visibility == View.VISIBLE) {
                val request = mRequests[item.musicUrl]
                if (request != null) {
                    when (musicType) {
                        MusicActivity.launcher.modePick -> AgentEvent.report("music_download_cancel")
                        MusicActivity.launcher.pageLocal -> AgentEvent.report("soundeffects_download_cancel")
                    }
                    downloadingError = true
                    OkHttpToolkit.cancel(request.taskId)
                    mRequests.remove(item.musicUrl)
                }
                mPlayHolder?.getView<FrameLayout>(R.id.flSuspend)?.visibility = View.GONE
                return
            } else if (ivHistory.visibility == View.VISIBLE) {
                if (downloadList != null) {
                    when (musicType) {
                        MusicActivity.launcher.modePick -> AgentEvent.report("music_waiting_cancel")
                        MusicActivity.launcher.pageLocal -> AgentEvent.report("soundeffects_waiting_cancel")
                    }
                    val idx = downloadList!!.indexOf(item.musicUrl)
                    downloadList?.remove(item.musicUrl)
                    MusicSubFragment.mDownloading?.remove(item.musicUrl)
                    if (idx in holders.indices) holders.removeAt(idx)
                    infos.remove(item)
                }
                ivHistory.visibility = View.GONE
                holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.VISIBLE
                return
            } else {
                // Tapping the current item again, when the call is not automatic, toggles
                // playback, opening its range bar first if it is hidden.
                if (currentPlayPosi == findPosi(item) && !auto) {
                    // 播放同一首
                    if (item.exists()) {
                        val llRangeSeekBar = holder.getView<FrameLayout>(R.id.llRangeSeekBar)
                        val mRangseekbar: ExpRangeSeekBar? = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
                        duration = VirtualUtils.getVideoDuration(item.localPath)
                        if (duration < 1000) duration = 1000
                        if (llRangeSeekBar.visibility == View.GONE) {
                            var posi = currentPosi
                            if (musicType == MusicActivity.launcher.modeAlbum) posi += 1 // 当前播放item位置
                            val llRangeSeekBarTmp = getViewByPosition(posi, R.id.llRangeSeekBar)
                            if (llRangeSeekBarTmp != null) {
                                (llRangeSeekBarTmp as FrameLayout).visibility = View.GONE
                                val mRangseekbarTmp = getViewByPosition(posi, R.id.mRangseekbar)
                                if (mRangseekbarTmp != null) {
                                    (mRangseekbarTmp as ExpRangeSeekBar).setOnRangeSeekBarChangeListener(null)
                                }
                            }
                            val playRange = mPlayHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)
                            val playSeekBar: ExpRangeSeekBar? = mPlayHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
                            playRange?.visibility = View.GONE
                            playSeekBar?.setOnRangeSeekBarChangeListener(null)
                            llRangeSeekBar.visibility = View.VISIBLE
                            currentPlayPosi = getItemPosition(item)
                            mPlayHolder = holder
                            if (mRangseekbar != null) {
                                mRangseekbar.setDuration(duration)
                                mRangseekbar.setHandleValue(0, duration)
                                mRangseekbar.resetProgress()
                                mRangseekbar.setAutoScroll()
                                mRangseekbar.setOnRangeSeekBarChangeListener(rangeSeekBarListener)
                            }
                            preparePlay(context, 0, duration)
                            togglePlay(holder, getItemPosition(item))
                        } else {
                            llRangeSeekBar.visibility = View.VISIBLE
                            togglePlay(holder, getItemPosition(item))
                        }
                        return
                    }
                    // The current item's file is gone, so its Use button is replaced by the
                    // download icon and an error toast.
                    val tvUse = mPlayHolder?.getView<LinearLayout>(R.id.tvUse)
                    if (tvUse != null && tvUse.visibility == View.VISIBLE) {
                        ToastUtil.showText(context.resources.getString(R.string.index_txt_error6))
                        tvUse.visibility = View.GONE
                        mPlayHolder?.getView<FrameLayout>(R.id.flSuspend)?.visibility = View.GONE
                        mPlayHolder?.getView<AppCompatImageView>(R.id.ivDownload)?.visibility = View.VISIBLE
                        mPlayHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)?.visibility = View.GONE
                    }
                } else {
                    // Another item was tapped, so the previous row's range bar is closed.
                    isPlay = isPreparePlay
                    if (mPlayHolder != null) {
                        var posi = currentPosi
                        if (holder.getView<LinearLayout>(R.id.tvUse).visibility == View.VISIBLE) {
                            if (musicType == MusicActivity.launcher.modeAlbum) posi += 1 // 当前播放item位置
                            if (getViewByPosition(posi, R.id.mRangseekbar) != null) {
                                val rangeSeekbar = getViewByPosition(posi, R.id.mRangseekbar) as ExpRangeSeekBar
                                rangeSeekbar.setOnRangeSeekBarChangeListener(null)
                                val llRangeSeekBar = getViewByPosition(posi, R.id.llRangeSeekBar) as FrameLayout
                                llRangeSeekBar.visibility = View.GONE
                            }
                        }
                        // The previous row gets its Use button back when its file exists and it
                        // shows neither a progress ring nor a waiting icon.
                        if (getItemAt(currentPlayPosi)?.let { prev -> prev.checkExists(); prev.exists() } == true && getViewByPosition(posi, R.id.flSuspend) != null) {
                            getViewByPosition(posi, R.id.flSuspend)?.apply {
                                if (this.visibility == View.GONE) {
                                    getViewByPosition(posi, R.id.ivHistory)?.apply {
                                        if (this.visibility == View.GONE) {
                                            getViewByPosition(posi, R.id.tvUse)?.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The tapped item becomes current before it either downloads or plays.
        currentPlayPosi = getItemPosition(item)
        mPlayHolder = holder

        // A missing file is downloaded as a manual tap; playback starts later from the download
        // handler.
        if (!item.exists()) {
            when (musicType) {
                MusicActivity.launcher.modePick -> AgentEvent.report("music_download")
                MusicActivity.launcher.pageLocal -> AgentEvent.report("soundeffects_download")
            }
            download(holder, item, false)
            return
        }

        // An existing file gets a full-length range, a prepared player, a visible Use button, and
        // then starts through togglePlay.
        duration = VirtualUtils.getVideoDuration(item.localPath)
        if (duration < 1000) duration = 1000
        endTime = duration
        val mRangseekbar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        if (mRangseekbar != null) {
            mRangseekbar.setDuration(duration)
            mRangseekbar.setHandleValue(0, duration)
            mRangseekbar.resetProgress()
            mRangseekbar.setAutoScroll()
            mRangseekbar.setOnRangeSeekBarChangeListener(rangeSeekBarListener)
        }
        preparePlay(context, 0, duration)
        holder.getView<FrameLayout>(R.id.llRangeSeekBar).visibility = View.VISIBLE
        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        tvUse.visibility = View.VISIBLE
        tvUse.setOnClickListener(useClickListener)
        togglePlay(holder, getItemPosition(item))
    }

    /**
     * Host hooks: a finished download, use in extract mode, a long press, and selection changes in
     * multi-select mode.
     */
    interface Callback {

        fun onAddDownLoadMusic(webMusicInfo: WebMusicInfo)

        fun onExtractUse(item: WebMusicInfo, musicData: AudioMusicInfo)

        fun onLongClickItem(item: WebMusicInfo)

        fun onSelect(selected: Boolean, item: WebMusicInfo)
    }

    /**
     * When set, the Use button hands the range to onExtractUse instead of reportAndUse.
     */
    var extractMode = false

}
