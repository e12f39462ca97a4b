/*
 * Drives a list of WebMusicInfo rows that can be selected, downloaded, previewed over a trimmed
 * range and handed on for use. A row tap goes to bindItem, which cancels or dequeues a download,
 * switches the previewed row, toggles playback, or calls startDownload. Download results come back
 * through the main-looper handler, which updates the three pending lists and may open the range
 * bar through showRangeForPosition. One shared MusicPlayer is rebuilt by preparePlayer or
 * preparePlayerWithSeek for the item at currentPosition, and its progress, completion and prepared
 * listeners write into the ExpRangeSeekBar of currentHolder or of playingPosition.
 * currentPosition, currentHolder, playingPosition, duration, rangeStart and rangeEnd are shared by
 * all these paths, so currentPosition must point at the intended item before a player is prepared.
 */
package com.pelvovik.music.adapter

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
import app.common.base.util.TimeFormatUtil
import app.common.base.util.ToastUtil
import app.common.base.util.ViewAnimUtil
import app.core.util.PathUtils
import app.core.util.StorageUtils
import app.core.util.TimeUtils
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.agent.AgentEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovik.R
import com.pelvovik.model.AudioMusicInfo
import com.pelvovik.model.WebMusicInfo
import com.pelvovik.music.MusicActivity
import com.pelvovik.music.model.MusicChangeNotifi
import com.pelvovik.ui.CircularProgressView
import com.pelvovik.ui.ExpRangeSeekBar
import com.pelvovik.ui.RangeSeekBar
import com.alvaza.MusicPlayer
import com.alvaza.VirtualVideo
import com.alvaza.base.downfile.utils.DownLoadUtils
import com.alvaza.base.downfile.utils.IDownFileListener
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.utils.MiscUtils
import com.dordavia.edit.music.fragment.MusicSubFragment
import java.io.File
import s.c.a.c

/**
 * 功能：音乐
 */

class MusicAdapter(
    layoutResId: Int,
    mWebMusicInfos: ArrayList<WebMusicInfo>,
) : BaseQuickAdapter<WebMusicInfo, BaseViewHolder>(layoutResId, mWebMusicInfos) {

    /**
     * Single flag shared by every download. It is set when the user cancels or release runs, so
     * the next Canceled callback skips the failure report and toast; Canceled then sets it back to
     * false.
     */
    private var cancelled: Boolean = false

    /**
     * Receives selection, long-click, extract and downloaded-item events. The selection click
     * handlers do nothing while it is null.
     */
    private var callback: AdapterCallback? = null
    /**
     * Holder recorded by a successful download's Finished callback. showRangeForPosition makes it
     * currentHolder and toggles playback on it.
     */
    private var pendingHolder: BaseViewHolder? = null

    /**
     * 保存当前播放器
     */
    private var musicPlayer: MusicPlayer? = null

    /**
     * 播放
     */
    private var playing: Boolean = false
    /**
     * Passed to setPlaying when another row is chosen, and checked by togglePlayback when no
     * player exists yet. The shown code only ever sets it to false.
     */
    private var autoPlay: Boolean = false
    /**
     * Set by release. After that the handler stops sending type 9 notifications and stops moving
     * currentPosition to the next queued item.
     */
    private var released: Boolean = false

    /**
     * 上一个保存播放的holder
     */
    private var currentHolder: BaseViewHolder? = null

    /**
     * 音乐的总时长
     */
    private var duration = 0

    /**
     * 播放位置
     */
    private var currentProgress = 0

    /**
     * range的结束位置
     */
    private var rangeEnd: Int = 10000

    /**
     * range的开始位置
     */
    private var rangeStart = 0

    /**
     * 是否是选择模式
     */
    private var selectMode = false

    /**
     * 选择的音乐
     */
    private var selectedMusics: ArrayList<WebMusicInfo> = ArrayList<WebMusicInfo>()

    /**
     * 正在播放的位置
     */
    private var playingPosition = -1

    /**
     * 当前选中的位置
     */
    private var currentPosition: Int = -1

    /**
     * 常量-1
     */
    private val invalidPosition = -1

    /**
     * 正在下载的url
     */
    private var pendingUrls = ArrayList<String>()
    /**
     * pendingUrls, pendingHolders and pendingInfos form the download queue. startDownload adds an
     * entry to each (the holder only when non-null); bindItem and the handler remove entries at
     * the same index from each; index 0 is the item that downloads. downloaders maps a URL to its
     * DownLoadUtils so bindItem can cancel it by URL.
     */
    private var pendingHolders = ArrayList<BaseViewHolder>()
    private var pendingInfos = ArrayList<WebMusicInfo>()

    /**
     * 各自下载那连接
     */
    private var downloaders: MutableMap<String, DownLoadUtils> = HashMap<String, DownLoadUtils>()


    /**
     * Forgets the focused row. The next bindItem then skips the cancel, dequeue, switch and replay
     * checks, because currentPosition equals invalidPosition.
     */
    fun clearCurrent() {
        currentHolder = null
        currentPosition = -1
    }

    /**
     * Acts only when a row is focused. It clears playingPosition so convert stops showing that
     * row's range bar, hides the bar, and stops a playing player before reset so it can be
     * prepared again.
     */
    fun resetCurrentPlayer() {
        currentHolder?.run {
            playingPosition = -1
            getView<FrameLayout>(R.id.llRangeSeekBar)?.visibility = View.GONE
            musicPlayer?.apply {
                if (this.isPlaying()) {
                    this.stop()
                }
                this.reset()
            }
        }
    }

    /**
     * 是否是提取使用的模式
     */
    private var extractMode = false

    fun setCallback(adapterCallback: AdapterCallback) {
        this.callback = adapterCallback
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    fun setCurrentHolder(currentHolder: BaseViewHolder?) {
        this.currentHolder = currentHolder
    }

    fun setCurrentPosition(position: Int) {
        this.currentPosition = position
    }


    /**
     * Rebinds every row so that convert shows or hides the check boxes for the new mode.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        this.notifyDataSetChanged()
    }

    fun setExtractMode(extractMode: Boolean) {
        this.extractMode = extractMode
    }


    fun setPendingHolder(pendingHolder: BaseViewHolder?) {
        this.pendingHolder = pendingHolder
    }

    /**
     * Renames only the first item whose id matches. The title goes into both musicName and
     * artName, then all rows are rebound.
     */
    fun updateTitle(id: Long, title: String) {
        for (t in data) {
            if (id == t.id) {
                t.musicName = title
                t.artName = title
                break
            }
        }
        notifyDataSetChanged()
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    /**
     * Decides three things: whether items are matched by localPath or musicUrl, whether the
     * one-row offset is added to playingPosition (TypeSix), and which analytics events are
     * reported.
     */
    private var sourceType = MusicActivity.Companion.getTypeTwo()

    /**
     * 功能：拖动条的回调
     */
    private val rangeListener: RangeSeekBar.OnRangeSeekBarChangeListener =
        object : RangeSeekBar.OnRangeSeekBarChangeListener {
            /** 开始  */
            private var start = 0

            /** 结束  */
            private var end = 0
            // Keeps the listener's own start and end in step with the adapter's rangeStart and
            // rangeEnd while the handles move.
            override fun onRangeSeekBarValuesChanged(
                bar: RangeSeekBar,
                start: Int,
                end: Int,
            ) {
                this.start = start
                this.end = end
                this@MusicAdapter.rangeStart = start
                this@MusicAdapter.rangeEnd = end
            }

            // Touching the bar clears the focused row's progress marker and pauses playback, so
            // the handle can be dragged without the player moving.
            override fun onActionDown(touchPosition: Int) {
                var currentHolder = this@MusicAdapter.currentHolder
                currentHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)?.resetProgress()
                pauseIfPlaying()
            }

            // Sets playing before the player is rebuilt so that preparedListener starts it. The
            // range end passed is the listener's stored end; this call's own end argument becomes
            // the seek position.
            override fun onPlay(
                start: Int,
                end: Int,
                playTimes: Boolean?,
            ) {
                this.start = start
                this@MusicAdapter.rangeStart = start
                this@MusicAdapter.playing = true
                this@MusicAdapter.preparePlayerWithSeek(
                    this@MusicAdapter.context,
                    this.start,
                    this.end,
                    end,
                    playTimes,
                )
            }
        }

    /**
     * 展示range 和 播放按钮
     */
    override fun convert(holder: BaseViewHolder, info: WebMusicInfo) {
        // Rows are recycled, so every optional control is first forced to GONE and then shown
        // again from the current state. Without this, a reused holder would keep another item's
        // buttons.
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
        // range handler
        val llRangeSeekBar = holder.getView<FrameLayout>(R.id.llRangeSeekBar)
        val rangeSeekbar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        val ivCheck = holder.getView<CommonB11_1>(R.id.ivCheck)
        ivCheck.visibility = View.GONE
        flSuspend.visibility = View.GONE
        tvUse.visibility = View.GONE
        ivDownload.visibility = View.GONE
        ivHistory.visibility = View.GONE
        ivDownload.visibility = View.GONE

        // Only the row at playingPosition gets the range bar, reset to the full duration. The
        // shared player's range and listeners are attached again because this rebind may follow a
        // bar that lost them.
        if (this.playingPosition.toLong() == getItemPosition(info).toLong()) {
            llRangeSeekBar.visibility = View.VISIBLE
            rangeSeekbar.setDuration(duration)
            rangeSeekbar.setHandleValue(0, duration)
            rangeSeekbar.setProgress(currentProgress)
            rangeSeekbar.setAutoScroll()
            rangeSeekbar.setOnRangeSeekBarChangeListener(rangeListener)
            // setTimeRange takes seconds: rangeStart 2500 and rangeEnd 8000 become 2.5f and 8.0f.
            musicPlayer?.setTimeRange(
                rangeStart / 1000f,
                rangeEnd / 1000f,
            )
            musicPlayer?.setOnCompletionListener(completionListener)
            musicPlayer?.setProgressListener(progressListener)
            musicPlayer?.setOnPreparedListener(preparedListener)
        } else {
            llRangeSeekBar.visibility = View.GONE
        }
        ivHistory.visibility = View.GONE
        ivCheck.visibility = View.GONE
        tvPosition.tag = info
        tvTitle.text = info.musicName
        info.checkExists()
        // The shown number is one-based: the item at position 0 displays 1.
        tvPosition.text = (getItemPosition(info) + 1).toString()
        tvTime.text = (TimeFormatUtil.formatDuration(info.duration.toLong()))
        tvSize.text = info.size
        ivCheck.isSelected = false
        // In select mode the download, use and waiting controls stay hidden and only the check box
        // shows.
        if (selectMode) {
            if (ivCheck.visibility == View.GONE) {
                ViewAnimUtil.alphaAnimate(ivCheck, 500, null, 0f, 1f)
            }
            ivCheck.visibility = View.VISIBLE
            flSuspend.visibility = View.GONE
            tvUse.visibility = View.GONE
            ivDownload.visibility = View.GONE
            ivHistory.visibility = View.GONE
            ivDownload.visibility = View.GONE
            // An item whose localPath is in mSelectedByPath is shown checked and gets isSel back,
            // so a selection survives a rebind.
            if (mSelectedByPath.containsKey(info.localPath)) {
                ivCheck.isSelected = true
                info.isSel = true
            } else {
                ivCheck.isSelected = info.isSel
            }
        } else {
            ivCheck.visibility = View.GONE
            // A file already on disk shows the use button. Otherwise the icon reflects the item's
            // place in the download queue.
            if (info.exists()) {
                flSuspend.visibility = View.GONE
                tvUse.visibility = View.VISIBLE
                ivDownload.visibility = View.GONE
                ivHistory.visibility = View.GONE
            } else { // 不存在
                // Waiting state: the URL is queued but is not the head of
                // MusicSubFragment.mDownloading, so the waiting icon replaces the download button.
                if (pendingUrls.size > 0 && MusicSubFragment.mDownloading.size > 0 && MusicSubFragment.mDownloading.get(
                        0,
                    ) != info.musicUrl &&
                    pendingUrls.contains(info.musicUrl)
                ) { // 等待下载
                    ivDownload.visibility = View.GONE
                    ivHistory.visibility = View.VISIBLE
                } else if (pendingUrls.size > 0 && MusicSubFragment.mDownloading.size > 0 && MusicSubFragment.mDownloading.get(0) == info.musicUrl) {
                    ivDownload.visibility = View.GONE
                    flSuspend.visibility = View.VISIBLE
                    var progress = progressMap.get(info.id)
                    if (progress != null) {
                        cpSuspend.progress = progress!!.progress
                    } else {
                        flSuspend.visibility = View.GONE
                        ivDownload.visibility = View.VISIBLE
                    }
                } else {
                    ivDownload.visibility = View.VISIBLE
                }
            }
        }
        // 点击事件
        ivCheck.setOnClickListener(object : View.OnClickListener {
            // Flips both the view and info.isSel, then mirrors the choice in selectedMusics and
            // mSelectedByPath. Nothing happens unless select mode is on and a callback is set.
            override fun onClick(v: View?) {
                if (selectMode && callback != null) {
                    ivCheck.isSelected = !ivCheck.isSelected
                    info.isSel = ivCheck.isSelected
                    if (ivCheck.isSelected) {
                        selectedMusics.add(info)
                        mSelectedByPath.put(info.localPath, info)
                    } else {
                        selectedMusics.remove(info)
                        mSelectedByPath.remove(info.localPath)
                    }
                    callback?.onSelect(ivCheck.isSelected, info)
                }
            }
        })
        // 点击事件
        llMain.setOnClickListener(object : View.OnClickListener {
            // Outside select mode a tap goes to bindItem, which chooses between cancelling,
            // dequeuing, switching, replaying and downloading.
            override fun onClick(v: View?) {
                if (selectMode && callback != null) {
                    ivCheck.isSelected = !ivCheck.isSelected
                    info.isSel = ivCheck.isSelected
                    if (ivCheck.isSelected) {
                        selectedMusics.add(info)
                        mSelectedByPath.put(info.localPath, info)
                    } else {
                        selectedMusics.remove(info)
                        mSelectedByPath.remove(info.localPath)
                    }
                    callback?.onSelect(ivCheck.isSelected, info)
                } else {
                    bindItem(holder, info, false)
                }
            }
        })
        // Always returns true so the long press is consumed. It is reported to the callback only
        // outside select mode.
        llMain.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (!selectMode && callback != null) {
                    callback?.onLongClickItem(info)
                }
                return true
            }
        })

        // Points currentPosition and currentHolder at this row before onUseClick, which reads the
        // item and the range bar from them.
        tvUse.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                currentPosition = getItemPosition(info)
                currentHolder = holder

                onUseClick()
            }
        })
    }


    /**
     * 清空
     */
    fun clearSelect() {
        // Clears isSel on both the data list and the selected list, since selected items may no
        // longer be in data, then empties both selection stores.
        for (t in data) t.isSel = false
        for (t in selectedMusics) t.isSel = false
        selectedMusics.clear()
        mSelectedByPath.clear()
    }

    fun getCurrentHolder(): BaseViewHolder? {
        return this.currentHolder
    }

    /**
     * Starts at -1 and adds one for each item up to and including the match, so a match at the
     * third item returns 2. TypeSix compares localPath; every other source type compares musicUrl.
     */
    fun findItemIndex(tmp: WebMusicInfo): Int {
        var index = -1
        for (item: WebMusicInfo in getData()) {
            if (sourceType == MusicActivity.Companion.getTypeSix()) { // localPath
                if (item.localPath == tmp.localPath) {
                    ++index
                    break
                }
            } else { // url
                if (item.musicUrl == tmp.musicUrl) {
                    ++index
                    break
                }
            }
            ++index
        }
        return index
    }

    // 索引无效时返回null
    fun getItemOrNull(index: Int): WebMusicInfo? {
        // Returns null for -1 or any index past the end. This lets callers pass currentPosition
        // without checking it first.
        if (index >= 0 && index < itemCount) {
            return super.getItem(index)
        }
        return null
    }

    /**
     * 获取选中的
     */
    fun getSelectedList(): ArrayList<WebMusicInfo> {
        // Returns selectedMusics itself, so callers see later changes and can alter the selection.
        return selectedMusics
    }

    /**
     * 功能：播放器的播放进度回调
     */
    private val progressListener: MusicPlayer.OnProgressListener =
        object : MusicPlayer.OnProgressListener {
            override fun onProgress(
                musicPlayer: MusicPlayer?,
                value: Float,
            ) {
                // Uses the adapter's focused holder. Callbacks are ignored when no row is focused
                // or no player was ever created.
                var currentHolder = this@MusicAdapter.currentHolder
                //根据自身播放的总时长比例，计算得出它自己应处的位置，并按比例显示
                if (currentHolder == null || this@MusicAdapter.musicPlayer == null) {
                    return
                }
                // Looks the bar up by adapter position, shifted by one for TypeSix. The lookup
                // returns null when that row is not on screen, and the update is then skipped.
                var flSuspend = getViewByPosition(
                    if (sourceType == MusicActivity.Companion.getTypeSix()) playingPosition + 1 else playingPosition,
                    R.id.mRangseekbar,
                )
                if (flSuspend != null) {
                    // value is converted by TimeUtils.secondsToMs and offset by rangeStart. With
                    // rangeStart 3000 and a converted value of 1500, the marker moves to 4500.
                    currentProgress = rangeStart + TimeUtils.secondsToMs(value)
                    var rangeSeekBar = flSuspend as ExpRangeSeekBar
                    rangeSeekBar!!.setProgress(currentProgress)
                }
            }
        }

    /**
     * 功能：播放器的播放完成的回调
     */
    private val completionListener: MusicPlayer.OnCompletionListener =
        object : MusicPlayer.OnCompletionListener {
            // Completion rewinds instead of releasing the player, so the same row can be replayed
            // without preparing again.
            override fun onCompletion(musicPlayer: MusicPlayer?) {
                //重置为初始状态
                this@MusicAdapter.resetToStart()
            }
        }

    /**
     * Clears playing and seeks to 0f. It puts the focused row's handles back on the saved range
     * and resets the marker; rangeStart and rangeEnd themselves are kept.
     */
    private fun resetToStart() {
        this.playing = false
        this.musicPlayer?.seekTo(0f)
        var currentHolder = this@MusicAdapter.currentHolder
        var listView = currentHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        listView?.setHandleValue(rangeStart, rangeEnd)
        listView?.resetProgress()
    }

    /**
     * 功能：当播放器准备好了回调
     */
    private val preparedListener: MusicPlayer.OnPreparedListener =
        object : MusicPlayer.OnPreparedListener {
            // Once the source is ready, the handles are redrawn from rangeStart and rangeEnd.
            // Playback starts only if a caller set playing before build.
            override fun onPrepared(musicPlayer: MusicPlayer?) {
                applySeekBarRange()

                //如果是播放状态 - 那么自动播放伴奏
                if (playing) {
                    startPlayback()
                }
            }
        }

    /**
     * Restarts the head of the queue with isResume true. That lets startDownload go on even though
     * the URL is already pending.
     */
    fun resumeFirstDownload() {
        if (pendingUrls.size > 0) {
            val holder = pendingHolders[0]
            val item = pendingInfos[0]
            startDownload(holder, item, true)
        }
    }

    /**
     * Checks space and network, then enqueues the item if it is new. It only downloads when the
     * item is at the head of both pendingUrls and MusicSubFragment.mDownloading; any other item is
     * left showing the waiting icon.
     */
    fun startDownload(holder: BaseViewHolder?, item: WebMusicInfo?, isResume: Boolean) {
        // Nothing happens for a null item or one without a musicUrl.
        if (item == null || TextUtils.isEmpty(item.musicUrl)) return
        // 检查存储空间
        var totalISize = 0

        // 当前项的大小
        val currentItemSize = if (!pendingUrls.contains(item.musicUrl)) item.isize else 0
        // An item that is already pending counts 0 here, because it is also summed in the loop
        // below. Example: a new item of isize 3000 plus two queued items of 2000 gives 7000.
        totalISize += currentItemSize

        // 队列中其他项的大小
        for (queuedItem in pendingInfos) {
            totalISize += queuedItem.isize
        }

        // 检查存储空间是否足够
        val spaceEnough = StorageUtils.hasEnoughSpace(PathUtils.getRootPath(), totalISize / 1024)
        if (!spaceEnough) {
            AgentEvent.report("storage")
            ToastUtil.showMessageRes(R.string.index_txt_tips29)
            return
        }
        // checkNetworkInfo returning 0 is treated as no network: a toast is shown and nothing is
        // queued.
        if (CoreUtils.checkNetworkInfo(context) == 0) { //没有网络
            ToastUtil.showMessageRes(R.string.index_txt_error4)
            return
        } else {
            // 检查所有必要条件
            val isUrlInPendingList = pendingUrls.contains(item.musicUrl)

            // 如果不是恢复模式，且URL已在等待列表中，直接返回
            if (!isResume && isUrlInPendingList) {
                // A second tap on a URL that is already queued is ignored, unless the call comes
                // from resumeFirstDownload.
                return
            }
            // The item is added only when neither MusicSubFragment.mDownloading nor pendingUrls
            // holds its URL, so the same URL is never queued twice here.
            val isUrlInDownloadingList = MusicSubFragment.mDownloading.contains(
                item.musicUrl,
            )

            // 添加到等待列表（如果还没有添加）
            if (!isUrlInPendingList && !isUrlInDownloadingList) {
                pendingUrls.add(item.musicUrl!!)
                MusicSubFragment.mDownloading.add(item.musicUrl)
                holder?.apply { pendingHolders.add(this) }
                pendingInfos.add(item)
                // Progress is keyed by item.id and records the adapter position at enqueue time.
                // updateDownloadProgress uses that position to find the row's views.
                progressMap.put(
                    (item!!.id),
                    DownloadProgress(getItemPosition(item), 0x0001),
                )
            }
            // 不是队首任务时显示等待状态
            if (!(pendingUrls.size > 0 && pendingUrls[0] == item.musicUrl && MusicSubFragment.mDownloading.get(
                    0,
                ) == item.musicUrl)
            ) {
                // An item that is not first in both pendingUrls and MusicSubFragment.mDownloading
                // only shows the waiting icon and returns. It starts once it is at index 0 and
                // startDownload runs for it again, as resumeFirstDownload does.
                holder?.getView<ImageView>(R.id.ivDownload)?.visibility = View.GONE
                holder?.getView<ImageView>(R.id.ivHistory)?.visibility = View.VISIBLE
                return
            }
            // 创建新的下载工具并注册到映射中
            val downloader = DownLoadUtils(context, item.id.toLong(), item.musicUrl, "mp3")
            downloader.setMethod(false)
            downloaders.put(item.musicUrl.toString(), downloader)
            // The row's views are changed only when the holder's position still matches this item.
            // A recycled holder would otherwise show another row's progress.
            if (holder != null && holder.position == getItemPosition(item)) {
                val ivDownload = holder.getView<AppCompatImageView>(R.id.ivDownload)
                ivDownload.visibility = View.GONE
                val ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)
                ivHistory.visibility = View.GONE
                val cpSuspend = holder.getView<CircularProgressView>(R.id.cpSuspend)
                if (cpSuspend != null) {
                    val flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
                    flSuspend.visibility = View.VISIBLE
                    cpSuspend.visibility = View.VISIBLE
                    cpSuspend.progress = 1
                    cpSuspend.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (sourceType == MusicActivity.Companion.getTypeTwo()) {
                                AgentEvent.report("music_download_cancel")
                            } else if (sourceType == MusicActivity.Companion.getTypeThree()) {
                                AgentEvent.report("soundeffects_download_cancel")
                            }
                            // cancelled is set before setCancel so that a Canceled callback that
                            // follows reports no failure. The ring is hidden and the download
                            // button restored right away.
                            cancelled = true
                            downloader.setCancel()
                            flSuspend.visibility = View.GONE
                            ivDownload.visibility = View.VISIBLE
                        }
                    })
                }
            }
            // Callbacks look their requestID up in progressMap, which is keyed by item.id, the
            // same id given to this downloader.
            downloader.DownFile(object : IDownFileListener {
                override fun onProgress(requestID: Long, progress: Int) {
                    // Progress is ignored when the entry is gone, for example after Finished or
                    // Canceled removed it.
                    val downloadProgress: DownloadProgress? = progressMap.get(
                        requestID,
                    )
                    if (null != downloadProgress) {
                        downloadProgress.progress = progress
                        progressMap.put(requestID, downloadProgress)
                        updateDownloadProgress(requestID)
                    }

                }

                // The downloaded file is moved to item.localPath. Any old file there is deleted
                // first, and a failed rename is handled the same way as a cancellation.
                override fun Finished(requestID: Long, localPath: String) {
                    if (sourceType == MusicActivity.Companion.getTypeTwo()) {
                        AgentEvent.report("music_download_success")
                    } else if (sourceType == MusicActivity.Companion.getTypeThree()) {
                        AgentEvent.report("soundeffects_download_success")
                    }
                    val future = File(item.localPath)
                    val original = File(localPath)
                    FileUtils.deleteAll(future)
                    if (original.renameTo(future)) {
                        setPendingHolder(holder)
                        item.checkExists()
                        progressMap.remove(requestID)
                        // View updates go through handler, which runs on the main looper, rather
                        // than being made inside this callback.
                        handler.obtainMessage(
                            downloadSuccessMsg,
                            item,
                        ).sendToTarget()
                    } else {
                        progressMap.remove(requestID)
                        Canceled(requestID)
                    }
                }

                override fun Canceled(requestID: Long) {
                    // Failure is reported and shown in a toast only when no user cancel or release
                    // has set cancelled.
                    if (!cancelled) {
                        if (sourceType == MusicActivity.Companion.getTypeTwo()) {
                            AgentEvent.report("music_download_faild")
                        } else if (sourceType == MusicActivity.Companion.getTypeThree()) {
                            AgentEvent.report("soundeffects_download_faild")
                        }
                        ToastUtil.showMessage(this@MusicAdapter.context.resources.getString(R.string.index_txt_error5))
                    }
                    progressMap.remove(requestID)
                    // cancelled is used up here, so one cancel silences only one Canceled call.
                    cancelled = false
                    handler.obtainMessage(
                        downloadFailedMsg,
                        item,
                    ).sendToTarget()
                }
            })
        }
    }

    /**
     * Progress for each download, keyed by item.id. An entry is added when the item is queued and
     * removed in Finished or Canceled.
     */
    private val progressMap: LongSparseArray<DownloadProgress> =
        LongSparseArray<DownloadProgress>()

    /**
     * position is the adapter position captured when the item was queued. progress holds the
     * latest value reported by onProgress.
     */
    inner class DownloadProgress(
        val position: Int,
        progress: Int,
    ) {
        var progress: Int = 0

        init {
            this.progress = progress
        }
    }

    /**
     * Paints one download's progress into its row. It returns early when the row's ivHistory or
     * flSuspend is not bound on screen, and shows 0 when the item at that position has no entry.
     */
    private fun updateDownloadProgress(requestID: Long) {
        var downloadProgress: DownloadProgress? = progressMap.get(requestID)
        if (downloadProgress != null) {
            val item = downloadProgress!!.position?.let { getItemOrNull(it) }
            val downloadProgressRatio = getViewByPosition(
                downloadProgress.position,
                R.id.ivHistory,
            )
            // Hiding ivHistory also serves as the on-screen check: a null view means the row is
            // not bound, and nothing else is updated.
            if (downloadProgressRatio != null) {
                downloadProgressRatio.visibility = View.GONE
            } else {
                return
            }
            val flViewByPosition: View = getViewByPosition(
                downloadProgress.position,
                R.id.flSuspend,
            ) ?: return
            flViewByPosition.visibility = View.VISIBLE
            val cpViewByPosition = getViewByPosition(
                downloadProgress.position,
                R.id.cpSuspend,
            )
            var progress: DownloadProgress? = null
            if (item != null) {
                progress = progressMap.get(item.id)
            }
            (cpViewByPosition as CircularProgressView).progress = progress?.progress ?: 0
        }
    }

    /**
     * Entry point for a row tap outside select mode. When a row is already focused, the tapped
     * row's state decides: a visible progress ring cancels the download, a visible waiting icon
     * removes the item from the queue, a different row (or isLong) releases the previous row's
     * bar, and the same row toggles playback. The switch case and the same-row missing-file case
     * fall through to the code below, which focuses the row and then either downloads or prepares
     * playback.
     */
    private fun bindItem(holder: BaseViewHolder, item: WebMusicInfo?, isLong: Boolean) {
        item!!.checkExists()
        if (currentPosition != invalidPosition) {
            val flSuspend = holder.getView<FrameLayout>(R.id.flSuspend)
            val ivHistory = holder.getView<AppCompatImageView>(R.id.ivHistory)
            // A visible progress ring means this row is downloading. Its downloader is cancelled
            // and dropped from downloaders, and because cancelled is set first the failure path
            // stays quiet.
            if (flSuspend.visibility == View.VISIBLE) {
                //is downloading
                val downloader = downloaders.get(item.musicUrl)
                if (downloader != null) {
                    if (sourceType == MusicActivity.Companion.getTypeTwo()) { //音乐下载
                        AgentEvent.report("music_download_cancel")
                    } else if (sourceType == MusicActivity.Companion.getTypeThree()) { //音效下载
                        AgentEvent.report("soundeffects_download_cancel")
                    }
                    cancelled = true
                    //downloader取消下载
                    downloader.setCancel()
                    //从映射中移除
                    downloaders.remove(item.musicUrl)
                }
                currentHolder?.getView<FrameLayout>(R.id.flSuspend)?.visibility = View.GONE
                return
            } else if (ivHistory.visibility == View.VISIBLE) {
                if (sourceType == MusicActivity.Companion.getTypeTwo()) { //等待下载取消
                    AgentEvent.report("music_waiting_cancel")
                } else if (sourceType == MusicActivity.Companion.getTypeThree()) { //等待下载取消
                    AgentEvent.report("soundeffects_waiting_cancel")
                }
                // The waiting item is removed at the same index from all three pending lists and
                // from MusicSubFragment.mDownloading, so it will not start later.
                val pendingIndex = pendingUrls.indexOf(item.musicUrl)
                if (pendingIndex >= 0) {
                    pendingUrls.removeAt(pendingIndex)
                    if (pendingIndex < pendingHolders.size) pendingHolders.removeAt(pendingIndex)
                    if (pendingIndex < pendingInfos.size) pendingInfos.removeAt(pendingIndex)
                }
                MusicSubFragment.mDownloading.remove(item.musicUrl)
                ivHistory.visibility = View.GONE
                holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.VISIBLE
                return
            } else if ((currentPosition != findItemIndex(item) || isLong)) { //启动播放
                setPlaying(autoPlay)
                // 如果不想运行，也还是重置因为选择了其他的item,清除上一个的状态
                if (currentHolder != null) {
                    var llRangeSeekBar: FrameLayout
                    // playingPosition is an item index. For TypeSix the view lookup needs one
                    // more, so item 4 is looked up at 5.
                    var postion = playingPosition
                    if ((holder.getView<LinearLayout>(R.id.tvUse).visibility == View.VISIBLE)) {
                        if (sourceType == MusicActivity.Companion.getTypeSix()) {
                            postion++
                        }
                        var rangeSeekBar: ExpRangeSeekBar
                        if ((getViewByPosition(postion, R.id.mRangseekbar) != null)) {
                            rangeSeekBar =
                                getViewByPosition(postion, R.id.mRangseekbar) as ExpRangeSeekBar
                            rangeSeekBar!!.setOnRangeSeekBarChangeListener(null)
                            llRangeSeekBar = getViewByPosition(postion, R.id.llRangeSeekBar) as FrameLayout
                            llRangeSeekBar.visibility = View.GONE
                        }
                    }
                    // The previous row gets its use button back only when this item's file exists
                    // and that row shows neither a progress ring nor a waiting icon.
                    if (item.exists() && (getViewByPosition(
                            postion,
                            R.id.flSuspend,
                        ) != null) && getViewByPosition(
                            postion,
                            R.id.flSuspend,
                        )
                            ?.visibility == View.GONE &&
                        getViewByPosition(
                            postion,
                            R.id.ivHistory,
                        )
                            ?.visibility == View.GONE
                    ) {
                        getViewByPosition(postion, R.id.tvUse)?.visibility = View.VISIBLE
                    }
                }
            } else { // 重播
                // Same row tapped again with the file present. Duration is measured again and
                // never kept below 1000: a measured 400 becomes 1000.
                if (item.exists()) {
                    val llRangeSeekBar = holder.getView<FrameLayout>(R.id.llRangeSeekBar)
                    val mRangseekbar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
                    duration = TimeUtils.secondsToMs(VirtualVideo.getMediaInfo(item.localPath, null))
                    if (duration < 1000) {
                        duration = 1000
                    }
                    // When this row's bar is hidden, the bars of the playing row and of
                    // currentHolder are hidden and unhooked first, so only one bar drives the
                    // shared player. This row is then focused and a fresh player prepared over the
                    // full length.
                    if (llRangeSeekBar.getVisibility() == View.GONE) {
                        val mPlayingTempPosition = if (sourceType == MusicActivity.Companion.getTypeSix()) playingPosition + 1 else playingPosition
                        var viewByPosition = getViewByPosition(
                            mPlayingTempPosition,
                            R.id.llRangeSeekBar,
                        )
                        if (viewByPosition != null) {
                            viewByPosition.visibility = View.GONE
                            viewByPosition = getViewByPosition(
                                mPlayingTempPosition,
                                R.id.mRangseekbar,
                            )
                            if (viewByPosition != null) {
                                var rangeSeekBar = viewByPosition as ExpRangeSeekBar
                                rangeSeekBar!!.setOnRangeSeekBarChangeListener(null)
                            }
                        }
                        viewByPosition = currentHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)
                        var rangeSeekBarContainer = currentHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
                        if (viewByPosition != null) {
                            viewByPosition.visibility = View.GONE
                            rangeSeekBarContainer?.setOnRangeSeekBarChangeListener(null)
                        }
                        llRangeSeekBar.visibility = View.VISIBLE
                        currentPosition = getItemPosition(item)
                        currentHolder = holder
                        if (mRangseekbar != null) {
                            mRangseekbar.setDuration(duration)
                            mRangseekbar.setHandleValue(0, duration)
                            mRangseekbar.resetProgress()
                            mRangseekbar.setAutoScroll()
                            mRangseekbar.setOnRangeSeekBarChangeListener(rangeListener)
                        }
                        preparePlayer(context, 0, duration)
                        togglePlayback(holder, getItemPosition(item))
                    } else {
                        // The bar is already showing, so playback is only paused or resumed; the
                        // chosen range and player are kept.
                        llRangeSeekBar.visibility = View.VISIBLE
                        togglePlayback(holder, getItemPosition(item))
                    }
                    return
                } else {
                    // Same row but the file is missing. The local item here is the focused row's
                    // use button: if it was showing, a toast appears and the row returns to the
                    // download state. The method then continues below and starts the download.
                    val item = currentHolder?.getView<LinearLayout>(R.id.tvUse)
                    if (item != null) {
                        if (item.visibility == View.VISIBLE) {
                            ToastUtil.showMessage(context.resources.getString(R.string.index_txt_error6))
                            item.visibility = View.GONE
                            currentHolder?.getView<FrameLayout>(R.id.flSuspend)?.visibility = View.GONE
                            currentHolder?.getView<AppCompatImageView>(R.id.ivDownload)?.visibility = View.VISIBLE
                            currentHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)?.visibility = View.GONE
                        }
                    }
                }
            }
        }


        // From here the tapped row is the focus. This has to happen before preparePlayer, which
        // loads the item at currentPosition.
        this.currentPosition = getItemPosition(item)
        this.currentHolder = holder

        // A missing file reports the download event and queues or starts its download. Playback is
        // not prepared.
        if (!item.exists()) {
            if (sourceType == MusicActivity.Companion.getTypeTwo()) {
                AgentEvent.report("music_download")
            } else if (sourceType == MusicActivity.Companion.getTypeThree()) {
                AgentEvent.report("soundeffects_download")
            }
            startDownload(holder, item, false)
            return
        }

        //显示range seek bar
        duration = TimeUtils.secondsToMs(VirtualVideo.getMediaInfo(item.localPath, null))
        if (duration < 1000) {
            duration = 1000
        }
        // The whole track is selected: rangeEnd becomes duration, and preparePlayer below sets
        // rangeStart to 0.
        rangeEnd = duration
        val rangeSeekBar = holder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        if (rangeSeekBar != null) {
            rangeSeekBar.setDuration(duration)
            rangeSeekBar.setHandleValue(0, duration)
            rangeSeekBar.resetProgress()
            rangeSeekBar.setAutoScroll()
            rangeSeekBar.setOnRangeSeekBarChangeListener(rangeListener)
        }

        //预备加载播放器
        this.preparePlayer(context, 0, duration)

        //显示range
        val llRangeSeekBar = holder.getView<FrameLayout>(R.id.llRangeSeekBar)

        llRangeSeekBar.visibility = View.VISIBLE

        //显示选中 - 使用按钮
        val tvUse = holder.getView<LinearLayout>(R.id.tvUse)
        tvUse.visibility = View.VISIBLE

        // Replaces the listener that convert set on tvUse with the shared one; both call
        // onUseClick.
        tvUse.setOnClickListener(this.useClickListener)

        // Now that preparePlayer has created the player, togglePlayback either pauses it or starts
        // it and records this row as playingPosition.
        togglePlayback(holder, getItemPosition(item))
    }


    /**
     * 使用按钮的点击
     */
    private val useClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View?) {
                onUseClick()
            }
        }


    /**
     * 播放
     */
    private fun startPlayback() {
        // Does nothing when no player has been created yet.
        this.musicPlayer?.start()
    }

    /**
     * 暂停
     */
    fun pausePlayback() {
        // Also clears autoPlay, so a later row switch passes false to setPlaying.
        this.autoPlay = false
        this.musicPlayer?.pause()
    }

    /**
     * 正在播放时暂停
     */
    private fun pauseIfPlaying() {
        if (this.musicPlayer?.isPlaying()!!) {
            this.musicPlayer?.pause()
        }
    }

    /**
     * 播放/停止
     */
    fun togglePlayback(holder: BaseViewHolder, position: Int) {
        // Three cases. A playing player is paused. An idle player is started and this position is
        // recorded as playingPosition. With no player at all, autoPlay alone decides whether one
        // is prepared for currentPosition.
        val player = this.musicPlayer
        if (player != null && player.isPlaying()) {
            player.pause()
        } else if (player != null) {
            playingPosition = position
            startPlayback()
            setPlaying(true)
        } else if (autoPlay) { //预播放
            setPlaying(true)
            val item: WebMusicInfo? = currentPosition?.let { getItemOrNull(it) };
            if (item != null) {
                val path = item.localPath
                if (!TextUtils.isEmpty(path)) {
                    val duration = TimeUtils.secondsToMs(VirtualVideo.getMediaInfo(path, null))
                    this.duration = duration
                    if (duration < 1000) {
                        this.duration = 1000
                    }

                    if (this.duration > 10) {
                        preparePlayer(context, 0, this.duration)
                    }
                }
            }
        }
    }

    /**
     * 功能：使用点击事件
     */
    private fun onUseClick() {
        // Works only on currentHolder and the item at currentPosition. It returns when no row is
        // focused or that row has no range bar.
        val currentHolder = this.currentHolder
        if (currentHolder == null) {
            return
        }
        val rangeSeekBar = currentHolder.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
        if (rangeSeekBar == null) {
            return
        }
        val item = this@MusicAdapter.currentPosition?.let { getItemOrNull(it) }
        item?.checkExists()

        // 范围条未显示时先初始化
        val lineRange = currentHolder.getView<FrameLayout>(R.id.llRangeSeekBar)
        // A row whose bar was never opened first gets a full-length range, so the selected values
        // read below cover the whole track.
        if (lineRange != null && (lineRange.visibility == View.GONE)) {
            val duration = TimeUtils.secondsToMs(VirtualVideo.getMediaInfo(item?.localPath, null))
            this.duration = duration
            if (this.duration < 1000) {
                this.duration = 1000
            }
            rangeSeekBar.setDuration(this.duration)
            rangeSeekBar.setHandleValue(0, this.duration)
            rangeSeekBar.resetProgress()
            rangeSeekBar.setAutoScroll()
            rangeSeekBar.setOnRangeSeekBarChangeListener(rangeListener)
        }
        // When the item or its file is missing, a toast is shown and the row is reset to the
        // download button instead of being used.
        if (item == null || !item.exists()) {
            ToastUtil.showMessage(context.getResources().getString(R.string.index_txt_error6))
            currentHolder.getView<LinearLayout>(R.id.tvUse)?.visibility = View.GONE
            currentHolder.getView<FrameLayout>(R.id.flSuspend)?.visibility = View.GONE
            currentHolder.getView<AppCompatImageView>(R.id.ivDownload)?.visibility = View.VISIBLE
            currentHolder.getView<FrameLayout>(R.id.llRangeSeekBar)?.visibility = View.GONE
            return
        }
        // The range bar's selected min and max become the start and end of the AudioMusicInfo. In
        // extract mode it goes to the callback; otherwise reportUse sends it on.
        if (extractMode) {
            callback?.onExtractUse(
                item,
                AudioMusicInfo(
                    item.localPath,
                    item.musicName,
                    rangeSeekBar.getSelectedMinValue()!!.toLong().toInt(),
                    rangeSeekBar.getSelectedMaxValue()!!.toLong().toInt(),
                    item.duration.toLong().toInt(),
                ),
            )
        } else {
            reportUse(
                AudioMusicInfo(
                    item.localPath, item.musicName, rangeSeekBar.getSelectedMinValue()!!.toLong().toInt(), rangeSeekBar.getSelectedMaxValue()!!.toLong().toInt(),
                    item.duration.toLong().toInt(),
                ),
            )
        }
    }

    /**
     * 切换到选择模式
     */
    fun toggleSelectMode(): Boolean {
        // Returns the new mode after rebinding every row.
        this.selectMode = !this.selectMode
        this.notifyDataSetChanged()
        return this.selectMode
    }


    /**
     * 播放
     */
    fun preparePlayer(context: Context?, rangeStart: Int, rangeEnd: Int) {
        //预备加载播放器
        if (musicPlayer == null) {
            // One player is reused across rows. It is created once; later calls stop and reset it
            // before new data is set.
            musicPlayer = MusicPlayer(context)
        } else {
            musicPlayer!!.stop()
            musicPlayer!!.reset()
        }
        // Loads the item at currentPosition, not one passed in. With an invalid position or an
        // empty path, the player stays reset and no listener is attached.
        val item: WebMusicInfo? = currentPosition?.let { getItemOrNull(it) }
        if (item != null) {
            val path = item.localPath
            if (!TextUtils.isEmpty(path)) {
                musicPlayer!!.setDataSource(path)
                //预设播放区域为片段时长， 并且能够自动播放
                val duration: Int = TimeUtils.secondsToMs(VirtualVideo.getMediaInfo(path, null))
                this.duration = duration
                if (duration < 1000) {
                    this.duration = 1000
                }
                this.rangeStart = rangeStart
                this.rangeEnd = rangeEnd
                // The range is stored in milliseconds and passed in seconds: 0 and 6000 become 0f
                // and 6.0f.
                musicPlayer!!.setTimeRange(
                    rangeStart / 1000f,
                    rangeEnd / 1000f,
                )
                musicPlayer!!.setOnCompletionListener(completionListener)
                musicPlayer!!.setProgressListener(progressListener)
                musicPlayer!!.setOnPreparedListener(preparedListener)

                // build comes last, after the source, range and all three listeners are set. When
                // preparedListener is called, it redraws the bar and starts playback if playing is
                // set.
                musicPlayer!!.build()
            }
        }
    }

    /**
     * Like preparePlayer, but it caps the range end at the track duration and can seek inside the
     * range. It is called from rangeListener.onPlay.
     */
    private fun preparePlayerWithSeek(
        context: Context?,
        rangeStart: Int,
        rangeEnd: Int,
        seekPosition: Int,
        playTimes: Boolean?,
    ) {
        //预备加载播放器
        if (musicPlayer == null) {
            musicPlayer = MusicPlayer(context)
        } else {
            musicPlayer!!.stop()
            musicPlayer!!.reset()
        }
        val item: WebMusicInfo? = currentPosition?.let { getItemOrNull(it) }
        if (item != null) {
            val path = item.localPath
            if (!TextUtils.isEmpty(path)) {
                musicPlayer!!.setDataSource(path)
                //预设播放区域为片段时长， 并且能够自动播放
                val duration: Int = TimeUtils.secondsToMs(VirtualVideo.getMediaInfo(path, null))
                this.duration = duration
                if (duration < 1000) {
                    this.duration = 1000
                }
                this.rangeStart = rangeStart
                this.rangeEnd = rangeEnd
                // The end is capped at duration: a rangeEnd of 10000 on a track of 6000 gives
                // 6000, which is then converted by MiscUtils.ms2s.
                musicPlayer!!.setTimeRange(
                    MiscUtils.ms2s(rangeStart),
                    MiscUtils.ms2s(Math.min(rangeEnd, this.duration)),
                )
                musicPlayer!!.setOnCompletionListener(completionListener)
                musicPlayer!!.setProgressListener(progressListener)
                musicPlayer!!.setOnPreparedListener(preparedListener)
                musicPlayer!!.build()

                // Seeks relative to the range start, and only when playTimes is true and the
                // position is above 0. seekPosition 8000 with rangeStart 3000 seeks to 5.0f.
                if (playTimes == true && seekPosition > 0) {
                    musicPlayer!!.seekTo((seekPosition - rangeStart) / 1000f)
                }
            }
        }
    }

    /**
     * 按路径保存选中的音乐
     */
    private var mSelectedByPath: MutableMap<String, WebMusicInfo> = HashMap<String, WebMusicInfo>()

    /**
     * 把最后的信息分发到对应的地方去
     */
    fun reportUse(info: AudioMusicInfo) {
        // TypeTwo and TypeFour share one path: it reports audio_use plus a cut or plain event and
        // sends a type 3 notification. Every other source type reports sound-effect events and
        // sends type 6.
        if (sourceType == MusicActivity.Companion.getTypeTwo() || sourceType == MusicActivity.Companion.getTypeFour()) {
            // 片段时长与选中的结束时间不一致时按剪切后使用上报
            if (sourceType == MusicActivity.Companion.getTypeTwo()) {
                AgentEvent.report("audio_use")
                // Cut versus plain depends only on the selection end. Duration 180000 with end
                // 60000 counts as a cut; end 180000 counts as plain whatever the start is.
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


            //通知到主界面添加它
            val notifi = MusicChangeNotifi()
            notifi.type = 3
            notifi.mTempWebMusic = info
            c.c().j(notifi)
        } else {
            AgentEvent.report("soundeffects_clickuse")
            AgentEvent.report("audio_use", true)

            //通知到主界面添加它
            val notifi = MusicChangeNotifi()
            notifi.type = 6
            notifi.mTempWebMusic = info
            c.c().j(notifi)
        }
    }

    /**
     * Stops playback and every download. cancelled keeps the resulting failures silent, released
     * stops later handler notifications, and autoPlay is cleared.
     */
    fun release() {
        cancelled = true
        autoPlay = false
        released = true
        musicPlayer?.stop()
        currentHolder?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)?.resetProgress()
        DownLoadUtils.forceCancelAll()
        // Only pendingUrls is emptied. Both handler branches need a non-empty pendingUrls, so
        // afterwards the handler only forwards successes to onAddDownLoadMusic.
        pendingUrls.clear()
    }


    /**
     * The what codes for handler messages. Both kinds carry the WebMusicInfo as obj.
     */
    private val downloadSuccessMsg: Int = 2002
    private val downloadFailedMsg: Int = 2003

    /**
     * 处理下载完成或失败的消息。Handler 在主线程中运行，用于处理消息并更新视图。
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper. This is where queue bookkeeping and row changes happen after a
        // download ends.
        override fun handleMessage(msg: Message) {
            if (msg.what == downloadSuccessMsg) {
                val item = msg.obj as WebMusicInfo
                // The callback hears about every success, including those that arrive after
                // release.
                if (callback != null) {
                    callback!!.onAddDownLoadMusic(item)
                }

                // 使用 URL 作为标识符查找等待列表中的条目
                if (pendingUrls.size > 0) {
                    // Counts the same way as findItemIndex: a URL at index 1 gives position 1.
                    var position = -1
                    // 遍历 URL 列表查找下载的音乐对应的条目
                    for (url: String in pendingUrls) {
                        if (item.musicUrl == url) {
                            ++position
                            break
                        }
                        ++position
                    }

                    // The bounds check against pendingHolders guards the index, because that list
                    // gets no entry when startDownload had a null holder.
                    if ((pendingHolders!!.size - 1 >= position) && (position >= 0)) {
                        val holder = pendingHolders!![position]
                        val tmpInfo = pendingInfos!![position]
                        // 更新 UI：显示最新的条目
                        notifyItemChanged(findItemIndex(tmpInfo))
                        // After its row is rebound, the finished item leaves all three queue lists
                        // and MusicSubFragment.mDownloading.
                        pendingUrls!!.removeAt(position) // 移除条目
                        MusicSubFragment.mDownloading.remove(tmpInfo.musicUrl)
                        pendingHolders!!.removeAt(position) // 移除条目
                        pendingInfos!!.removeAt(position)
                        if (!released) {
                            val notifi = MusicChangeNotifi()
                            notifi.type = 9
                            c.c().j(notifi)
                        }
                        // The finished item is opened for preview only when
                        // MusicSubFragment.mDownloading holds no download at all.
                        if (MusicSubFragment.mDownloading.size <= 0) {
                            this@MusicAdapter.showRangeForPosition(
                                getItemPosition(item),
                                item,
                            )
                        }
                    }
                }
            } else if (msg.what == downloadFailedMsg) {
                // A failed or cancelled download puts its row back to the download button, clears
                // the focus, and drops the entry from every queue list.
                val item = msg.obj as WebMusicInfo
                // 使用 URL 作为标识符查找等待列表中的条目
                if (pendingUrls.size > 0) {
                    var position = -1
                    // 遍历 URL 列表查找下载的音乐对应的条目
                    for (url: String in pendingUrls) {
                        if (item.musicUrl == url) {
                            ++position
                            break
                        }
                        ++position
                    }
                    if (position >= 0) {
                        val holder = pendingHolders[position]
                        val tmpInfo = pendingInfos!![position]
                        holder.getView<FrameLayout>(R.id.flSuspend).visibility = View.GONE
                        holder.getView<CircularProgressView>(R.id.cpSuspend).visibility = View.GONE
                        holder.getView<LinearLayout>(R.id.tvUse).visibility = View.GONE
                        holder.getView<AppCompatImageView>(R.id.ivDownload).visibility = View.VISIBLE
                        holder.getView<AppCompatImageView>(R.id.ivHistory).visibility = View.GONE
                        this@MusicAdapter.setCurrentPosition(this@MusicAdapter.invalidPosition)
                        pendingUrls!!.removeAt(position)
                        MusicSubFragment.mDownloading.remove(tmpInfo.musicUrl)
                        pendingHolders!!.removeAt(position)
                        pendingInfos!!.removeAt(position)
                    }
                    // Unless released, focus moves to the new head of the queue when one remains,
                    // and a type 9 notification is sent.
                    if (!released) {
                        if (pendingUrls!!.size > 0) {
                            this@MusicAdapter.setCurrentPosition(
                                getItemPosition(pendingInfos!![0]),
                            )
                        }
                        val notifi = MusicChangeNotifi()
                        notifi.type = 9
                        c.c().j(notifi)
                    }
                }
            }
        }
    }


    /**
     * 展示拖动隐藏的handler
     */
    fun showRangeForPosition(
        pos: Int,
        item: WebMusicInfo?,
    ) {
        // Opens the range bar on row pos after a download, and returns when that row's bar is not
        // on screen. Otherwise it either moves the preview from the playing row to this one or,
        // when the bar already shows, only toggles playback.
        val viewByPosition =
            getViewByPosition(pos, R.id.llRangeSeekBar)
        var rangeSeekBar =
            getViewByPosition(pos, R.id.mRangseekbar) as ExpRangeSeekBar? ?: return
        // Duration comes from the downloaded file and is floored at 1000.
        duration = TimeUtils.secondsToMs(VirtualVideo.getMediaInfo(item?.localPath, null))
        if (duration < 1000) {
            duration = 1000
        }
        if (viewByPosition != null) {
            if (viewByPosition.visibility == View.GONE) {
                // Same one-row shift for TypeSix as in bindItem.
                var mPlayingTempPosition: Int =
                    if (sourceType == MusicActivity.Companion.getTypeSix()) this.playingPosition + 1 else this.playingPosition
                val tempViewByPosition =
                    getViewByPosition(mPlayingTempPosition, R.id.llRangeSeekBar)
                if (tempViewByPosition != null) {
                    tempViewByPosition.visibility = View.GONE
                    val tempRangeSeekBar =
                        getViewByPosition(mPlayingTempPosition, R.id.mRangseekbar)
                    if (tempRangeSeekBar != null) {
                        var tempRangeSeekBar = tempRangeSeekBar as ExpRangeSeekBar?
                        tempRangeSeekBar!!.setOnRangeSeekBarChangeListener(null)
                    }
                }
                val tempViewByPosition2 =
                    currentHolder?.getView<FrameLayout>(R.id.llRangeSeekBar)
                var tempRangeSeekBar2 =
                    currentHolder
                        ?.getView<ExpRangeSeekBar>(R.id.mRangseekbar)
                if (tempViewByPosition2 != null) {
                    tempViewByPosition2.visibility = View.GONE
                    tempRangeSeekBar2?.setOnRangeSeekBarChangeListener(null)
                }

                viewByPosition.visibility = View.VISIBLE
                currentPosition = pos
                // pendingHolder, set in Finished, becomes the focus, so the player and listeners
                // act on the holder that started the download.
                currentHolder = pendingHolder

                if (rangeSeekBar != null) {
                    rangeSeekBar.setDuration(duration)
                    rangeSeekBar.setHandleValue(0, duration)
                    rangeSeekBar.resetProgress()
                    rangeSeekBar.setAutoScroll()
                    rangeSeekBar.setOnRangeSeekBarChangeListener(rangeListener)
                }
                // preparePlayer reads currentPosition, which was just set to pos.
                preparePlayer(context, 0, duration)
                pendingHolder?.let {
                    togglePlayback(
                        it,
                        getItemPosition(item),
                    )
                }
            } else {
                viewByPosition.visibility = View.VISIBLE
                pendingHolder?.let {
                    togglePlayback(
                        it,
                        getItemPosition(item),
                    )
                }
            }
        }
    }

    /**
     * 把当前的范围应用到拖动条
     */
    private fun applySeekBarRange() {
        // Called from preparedListener. It draws the saved range on the focused row's bar and
        // resets the marker; nothing happens when no row is focused.
        val currentHolderRef = this.currentHolder
        if (currentHolderRef != null) {
            currentHolderRef.getView<ExpRangeSeekBar>(R.id.mRangseekbar)?.let {
                it.setDuration(duration)
                it.setHandleValue(this.rangeStart, this.rangeEnd)
                it.setAutoScroll()
                it.resetProgress()
            }
        }
    }


    /**
     * Implemented by the owner of the list. Calls come from the selection and long-click handlers,
     * from onUseClick in extract mode, and from the handler after a successful download.
     */
    interface AdapterCallback {
        /**
         * 下载完成后添加音乐
         */
        fun onAddDownLoadMusic(m: WebMusicInfo?)

        /**
         * 功能：长按事件
         */
        fun onLongClickItem(item: WebMusicInfo)

        /**
         * 功能：选中事件
         */
        fun onSelect(selected: Boolean, item: WebMusicInfo)

        /**
         * 功能：提取使用
         */
        fun onExtractUse(music: WebMusicInfo?, info: AudioMusicInfo?)
    }

}
