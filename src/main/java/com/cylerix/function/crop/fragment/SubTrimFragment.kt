/*
 * Drives a trim screen where a thumbnail strip and a range seek bar edit the trim of a copy of the
 * media a MediaPlayerCallback plays. The host passes in the player with setPlayer. onDataReady
 * then copies the player's media, builds the thumbnail VirtualVideo once, sizes the bar, places
 * its handles and progress, and applies the trim. Drags on the bar go through rangeListener into
 * seekPlayerTo and applyTrim, which writes the trim to currentMedia and hands it back to the
 * player. onTimeUpdated moves the progress during playback and wraps to the trim start, pausing,
 * at the trim end.
 */
package com.cylerix.function.crop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.editor.log.UiLogger
import app.media.EditorUtils
import app.permission.TimeFormatter
import app.player.callback.FrameCallback
import app.player.callback.MediaPlayerCallback
import app.ui.lifecycle.LifecycleListener
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.VirtualVideo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.model.VideoOb
import com.cylerix.view.VideoThumbNailAlterView
import com.cylerix.view.extrangseekbar.RangSeekBarBase
import com.cylerix.view.extrangseekbar.TrimCropSeekbarPlus

/**
 * onTimeUpdated, onDataReady and onClick return early while player is null, so setPlayer must be
 * called before they do anything.
 */
class SubTrimFragment : BaseFragment<LifecycleListener?>(), FrameCallback, View.OnClickListener {
    private var player: MediaPlayerCallback? = null
    protected var thumbView: VideoThumbNailAlterView? = null
    protected var seekBar: TrimCropSeekbarPlus? = null
    /**
     * Playhead on the bar in millis. Zero or less means unset, and onDataReady then derives it
     * from the player's current position.
     */
    protected var position: Long = 0

    //重设置精度的media cuttedmedia
    protected var currentMedia: MediaObject? = null

    //是否是精度切割
    protected var isSplit = false

    //切割前的sourcemedia
    protected var sourceMedia: MediaObject? = null
    /**
     * Set in onDataReady from the media tag, or built from the media. Its spStart is the offset
     * subtracted when trims are mapped to bar millis.
     */
    protected var videoOb: VideoOb? = null
    /**
     * Negative times are clamped to 0 before formatting.
     */
    private fun formatTime(time: Int): String? {
        return TimeFormatter.format(
            0.coerceAtLeast(time).toLong(),
            true,
            true
        )
    }

    /**
     * Shows the selected length, end - start. Example: 1000 and 4500 give 3500.
     */
    private fun showRemainDuration(start: Long, end: Long) {
        // Looked up through requireView on every call, so this throws if the fragment has no view.
        val tvRemainDuration: TextView = requireView().findViewById(R.id.tvRemainDuration)

        tvRemainDuration.text = resources.getString(
            R.string.index_txt_selected1, //剩余xxx
            formatTime((end - start).toInt())
        )
    }

    /**
     * start and end are bar positions in millis. Adding sourceMedia.trimStartValue (spStart when
     * split, otherwise 0) turns them into media seconds. Example: start = 1500, spStart = 2.0 gives trimStart
     * = 3.5. Throws if sourceMedia is still null.
     */
    private fun applyTrim(start: Long, end: Long) {
        // Does nothing until onDataReady has set currentMedia.
        if (currentMedia != null) {
            currentMedia?.let {
                val trimStart =
                    EditorUtils.longMillisToSeconds(start) + sourceMedia?.trimStartValue!!
                val trimEnd =
                    EditorUtils.longMillisToSeconds(end) + sourceMedia?.trimStartValue!!
                // Round trip with onDataReady when sourceMedia starts at spStart: trimStart 3.5
                // with spStart 2.0 becomes bar value 1500, and adding 2.0 back gives 3.5, so the
                // initial call keeps the trim.
                it.setTrim(trimStart,trimEnd)
            }

            showRemainDuration(start, end)

            player?.setCurrentMedia(currentMedia)
        }
    }

    override fun onFrameReady() {
        if (seekBar != null) {
            // Shows the hand again after onTimeUpdated hid it while playback was requested.
            seekBar?.setIsHideHand(false)
        }
    }

    /**
     * Converts bar millis to seconds. When the isSplit parameter, which shadows the field, is
     * false, currentMedia's trim start is subtracted first. The range listener always passes true,
     * so it seeks to the bar value unchanged. Does nothing without a media player or currentMedia.
     */
    private fun seekPlayerTo(millis: Long, isSplit: Boolean) {
        if (player != null && player?.getMediaPlayer() != null) {
            val media = currentMedia
            if (media != null) {
                var preMediaTo = 0f
                if (!isSplit) {
                    preMediaTo = currentMedia!!.trimStartValue
                }
                player?.mediaPlayer?.seekToFraction(
                    EditorUtils.millisToSeconds(millis.toInt()) - preMediaTo
                )
            }
        }
    }

    fun setPlayer(listener: MediaPlayerCallback) {
        this.player = listener
    }

    override fun onTimeUpdated(millTime: Long) {
        if (player == null || seekBar == null) return
        UiLogger.logLink("################### setCurrentPosition @@ :$millTime")

        // 精度切割时，切割的起点不是 mediaTime 的起点，用 videoOb.getSpStart() 作为偏移
        var startOffsetTime = 0f
        if (isSplit) {
            startOffsetTime =
                videoOb!!.spStart
        }

        // Hides the hand while playback is requested; onFrameReady shows it again.
        if (player?.getMediaPlayer() != null && player!!.mediaPlayer.isPlayRequested()) {
            if (seekBar != null) {
                seekBar?.setIsHideHand(true)
            }
        }
        position = millTime
        seekBar?.setProgress(millTime)
        // Within 50 ms of the trim end, the clip wraps to its trim start and pauses. Example:
        // trimEnd 5.0 s with offset 2.0 gives 3000, so any update from 2950 on triggers the wrap.
        if (currentMedia != null && position >= EditorUtils.secondsToMillis(
                currentMedia!!.trimEndValue - startOffsetTime
            ) - 50
        ) {
            if (player != null && player?.getMediaPlayer() != null) {
                player?.mediaPlayer?.seekToFraction(
                    currentMedia!!.trimStartValue - startOffsetTime
                )
            }
            if (seekBar != null) {
                seekBar?.setProgress(
                    EditorUtils.secondsToMillis(
                        currentMedia!!.trimStartValue - startOffsetTime
                    ).toLong()
                )
            }
            player?.onVideoPause()
        }
    }

    /**
     * Thumbnails, sourceMedia, videoOb and isSplit are set only while thumbView has not loaded
     * thumbs. currentMedia, the bar duration, the handles, the progress and the trim are refreshed
     * on every call.
     */
    override fun onDataReady(type: Int, data: Any?) {
        // Skipped while the bar reports focusing, so its handles stay as they are.
        if (seekBar?.isFocusing == true) {
            return
        }
        if (player == null || thumbView == null) {
            return
        }

        //设置VirtualVideo用来显示
        if (!thumbView!!.isLoadThumb) {
            val vv = VirtualVideo()
            val scene = Scene()

            //复制出一个副本
            sourceMedia = player?.selectedMedia?.copy()
            sourceMedia?.setAnimations(null)

            // The cast throws if the tag is set but is not a VideoOb.
            videoOb =
                if (sourceMedia?.tag != null) sourceMedia?.tag as VideoOb else VideoOb(
                    sourceMedia
                )

            //是否存在分割操作，切割则使用 精度切割后的 媒体
            isSplit = videoOb!!.isSplit
            // A split clip shows thumbnails of the player's currentMedia limited to
            // spStart..spEnd. Otherwise the selected media is shown whole, from 0 to
            // intrinsicDuration.
            if (isSplit) {
                sourceMedia =
                    player?.currentMedia?.copy()
                sourceMedia?.setTrim(
                    videoOb?.spStart!!, videoOb?.spEnd!!
                )
            } else {
                sourceMedia?.setTrim(0f, sourceMedia!!.intrinsicDuration)
            }
            scene.replaceMediaObject(sourceMedia)
            vv.addScene(scene)
            vv.buildSnapshot()
            // Old thumbnails are recycled before the new video is set, and setStartThumb then
            // loads them.
            thumbView?.recycle()
            thumbView?.setVirtualVideo(
                player?.volume!!,
                vv
            )
            //加载视频缩略图
            thumbView?.setStartThumb()
        }
        // Uses the same split-dependent source as the thumbnails, but is refreshed on every call.
        if (isSplit) {
            currentMedia = player?.currentMedia?.copy()
        } else {
            currentMedia = player?.selectedMedia?.copy()
        }
        // Example, not split: the player at 1.2 s with trimStart 3.0 gives 4200 ms. When split,
        // the player position is used as it is.
        if (position <= 0) {
            position =
                if (isSplit) EditorUtils.secondsToMillis(player?.mediaPlayer?.currentPositionForSS!!).toLong() else EditorUtils.secondsToMillis(
                    player?.mediaPlayer?.currentPositionForSS!! + currentMedia?.trimStartValue!!
                ).toLong()
        }

        // Bar length in media seconds: the split span from currentMedia's own tag, or the full
        // intrinsic duration.
        val total = if (isSplit) {
            val videoOb = if (currentMedia?.tag != null) currentMedia?.tag as VideoOb else VideoOb(
                currentMedia
            )
            videoOb.spEnd - videoOb.spStart
        } else {
            currentMedia!!.intrinsicDuration
        }
        if (seekBar != null) {
            seekBar?.cancelSelectHand()
        }
        if (seekBar != null) {
            // Scaled by speed, so 10 s at speed 2 gives a 5000 ms bar.
            seekBar?.setDuration(EditorUtils.secondsToMillis(total / currentMedia!!.speed).toLong())
            if (isSplit) {
                // Split handles sit relative to spStart: trimStart 3.5 and trimEnd 6.0 with
                // spStart 2.0 give 1500 and 4000.
                seekBar?.setSeekBarRangeValues(
                    EditorUtils.secondsToMillis(currentMedia!!.trimStartValue - videoOb!!.spStart)
                        .toLong(),
                    EditorUtils.secondsToMillis(
                        currentMedia!!.trimEndValue - videoOb!!.spStart
                    ).toLong()
                )
            } else {
                seekBar?.setSeekBarRangeValues(
                    EditorUtils.secondsToMillis(currentMedia!!.trimStartValue).toLong(),
                    EditorUtils.secondsToMillis(
                        currentMedia!!.trimEndValue
                    ).toLong()
                )
            }
        }

        // Keeps the saved position only if it lies in [trimStart, trimEnd) after the shift by
        // spStart. Otherwise the progress snaps to the shifted trim start.
        if (position > 0 && EditorUtils.longMillisToSeconds(position) < currentMedia!!.trimEndValue - videoOb!!.spStart && EditorUtils.longMillisToSeconds(
                position
            ) >= currentMedia!!.trimStartValue - videoOb!!.spStart
        ) {
            if (seekBar != null) {
                seekBar?.setProgress(position)
            }
            if (seekBar != null) {
                // The seek runs 200 ms later on the bar's handler and reads position when it runs,
                // not when it is posted.
                seekBar?.postDelayed(Runnable {
                    if (player?.getMediaPlayer() != null) {
                        player?.mediaPlayer?.seekToFraction(
                            EditorUtils.longMillisToSeconds(
                                position
                            )
                        )
                    }
                }, 200)
            }
        } else {
            if (seekBar != null) {
                seekBar?.setProgress(
                    EditorUtils.secondsToMillis(
                        currentMedia!!.trimStartValue - videoOb!!.spStart
                    ).toLong()
                )
            }
            if (seekBar != null) {
                seekBar?.postDelayed(Runnable {
                    if (player?.getMediaPlayer() != null) {
                        player?.mediaPlayer?.seekToFraction(
                            currentMedia!!.trimStartValue - videoOb!!.spStart
                        )
                    }
                }, 200)
            }
        }
        // Re-applies the current trim through bar millis, which also refreshes the label and hands
        // currentMedia to the player.
        applyTrim(
            EditorUtils.secondsToMillis(
                currentMedia!!.trimStartValue - videoOb!!.spStart
            ).toLong(),
            EditorUtils.secondsToMillis(
                currentMedia!!.trimEndValue - videoOb!!.spStart
            ).toLong()
        )
    }

    private val rangeListener: RangSeekBarBase.OnRangeSeekBarChangeListener =
        object : RangSeekBarBase.OnRangeSeekBarChangeListener {
            // Handle id from beginTouch, kept until rangeSeekBarValuesChanged resets it to 0. At
            // 0, both change callbacks do nothing.
            private var touchType = 0
            override fun beginTouch(handle: Int): Boolean {
                touchType = handle
                if (handle == 0) {
                    return false
                }
                // A touch during playback pauses first. Handle 3 then returns false, and any other
                // handle returns true.
                if (player?.mediaPlayer != null && player?.mediaPlayer!!.isPlayRequested()) {
                    player?.onVideoPause()
                    return touchType != 3
                }
                return true
            }

            override fun onLimitOut(error: Boolean) {}
            override fun rangeSeekBarValuesChanging(value: Long, fromUser: Boolean) {
                when (touchType) {
                    // Handles 1 and 2 only preview the dragged value and update the label; the
                    // trim is written when the drag ends.
                    1, 2 -> {
                        val minValue = seekBar!!.selectedMinValue!!
                        val maxValue = seekBar!!.selectedMaxValue!!
                        seekPlayerTo(value, true)
                        showRemainDuration(minValue, maxValue)
                    }
                    3 -> seekPlayerTo(value, true)
                }
            }

            override fun rangeSeekBarValuesChanged(minValue: Long, maxValue: Long, currentValue: Long) {
                when (touchType) {
                    // Handles 1 and 2 both commit the trim and seek to the selected minimum.
                    // position takes minValue for 1 and maxValue for 2.
                    1 -> {
                        applyTrim(seekBar!!.selectedMinValue!!, seekBar!!.selectedMaxValue!!)
                        seekPlayerTo(seekBar!!.selectedMinValue!!, true)
                        position = minValue
                    }
                    2 -> {
                        applyTrim(seekBar!!.selectedMinValue!!, seekBar!!.selectedMaxValue!!)
                        seekPlayerTo(seekBar!!.selectedMinValue!!, true)
                        position = maxValue
                    }
                    3 -> {
                        seekPlayerTo(currentValue, true)
                        position = currentValue
                    }
                }
                touchType = 0
            }

            override fun getCurrentTime(position: Int): String? {
                return null
            }
        }

    override fun onClick(view: View?) {
        if (player == null || view == null) return
        when (view.id) {
        }
    }

    /**
     * Must run before the player callbacks, which return early without seekBar or thumbView. The
     * casts throw if an id resolves to another view type.
     */
    protected fun initView() {
        thumbView = findViewById(R.id.split_videoview) as VideoThumbNailAlterView
        seekBar = findViewById(R.id.m_extRangeSeekBar) as TrimCropSeekbarPlus
        if (seekBar != null) {
            seekBar?.isHorizontalFadingEdgeEnabled = false
        }
        if (seekBar != null) {
            seekBar?.setOnRangSeekBarChangeListener(rangeListener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_trim_sub, container, false)
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are bound before initData runs.
        initView()
        initData()
    }

    protected fun initData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(): SubTrimFragment {
            return SubTrimFragment()
        }
    }
}
