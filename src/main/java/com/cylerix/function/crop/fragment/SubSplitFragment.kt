/*
 * Hosts the split step of a clip editor: it shows a thumbnail strip and a split seek bar for the
 * media the player callback has selected, and lets the user drop split points at the playhead. The
 * host must call setListener first, because onTimeUpdated returns early and onDataReady does
 * nothing while player is null. onDataReady copies the selected media, sets the bar's duration,
 * restores the playhead and clears split points. onTimeUpdated then drives the bar from playback
 * and pauses near the end. Dragging the bar's handle seeks the player back. The fields position,
 * mediaObject and firstLoad carry this state between those callbacks.
 */
package com.cylerix.function.crop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.VirtualVideo
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.view.VideoThumbNailAlterView
import com.cylerix.view.extrangseekbar.RangSeekBarBase
import com.cylerix.view.extrangseekbar.TrimSplitSeekbarPlus

import kotlinx.android.synthetic.main.fragment_split_sub.*

import app.player.callback.FrameCallback
import app.player.callback.MediaPlayerCallback
import app.ui.lifecycle.LifecycleListener
import app.permission.TimeFormatter
import app.permission.ToastUtil
import app.media.EditorUtils
import app.editor.log.DisplayUtil

class SubSplitFragment : BaseFragment<LifecycleListener>(), FrameCallback,
    View.OnClickListener {
    private var player: MediaPlayerCallback? = null
    private var thumbView: VideoThumbNailAlterView? = null
    private var splitSeekBar: TrimSplitSeekbarPlus? = null
    private var mediaObject: MediaObject? = null
    /**
     * Playhead in milliseconds, measured from the trimmed start, since onTimeUpdated compares it
     * with trimEnd minus trimStart. -1 means not yet known, and onDataReady then takes it from the
     * player.
     */
    private var position: Long = -1

    /**
     * The first onDataReady leaves the bar and player where they are. Every later call reapplies
     * position to both.
     */
    private var firstLoad = true


    /**
     * Negative times are clamped to 0 before formatting, so -5 is shown as 0.
     */
    fun formatTime(time: Int): String? {
        return TimeFormatter.format(0.coerceAtLeast(time).toLong(), true, true)
    }

    /**
     * The reset button stays disabled and grey until a split point exists. Pressing it clears
     * every point and disables it again.
     */
    fun bindSplitButtons() {
        tvSplitReSet.setOnClickListener {
            tvSplitReSet.isEnabled = false
            tvSplitReSet.setTextColor(resources.getColor(R.color.split_btn_color))
            splitSeekBar?.reSetSplitPoint()
        }

        tvSplit.setOnClickListener {
            AgentEvent.report("split_multiple")
            AgentEvent.report("trim_use")

            // A split is only attempted between 100 ms and 100 ms before the end of the trimmed
            // range. For example, a trim from 2 s to 10 s gives 8000 ms, so progress must be 100
            // to 7899. Anything else shows the tip toast.
            if (splitSeekBar != null && mediaObject != null
                && splitSeekBar!!.progree > 99
                && splitSeekBar!!.progree
                < (EditorUtils.secondsToMillis(
                    mediaObject!!.trimEndValue
                ) - EditorUtils.secondsToMillis(
                    mediaObject!!.trimStartValue
                ) - 100)
            ) {
                if (splitSeekBar?.setSplitPoint(splitSeekBar!!.progree) != true) {
                    position = 0
                    splitSeekBar?.setProgress(position)
                    player?.mediaPlayer?.seekToFraction(EditorUtils.longMillisToSeconds(position))
                    player?.setDurations(splitSeekBar?.splitPoint)
                } else {
                    ToastUtil.showToast(
                        safeActivity.resources.getString(
                            R.string.index_txt_tips45,
                            "0.1"
                        )
                    )
                }

                // The reset button is enabled once the bar reports at least one split point,
                // whichever branch above ran.
                if ((splitSeekBar?.splitPointSize ?: 0) > 0) {
                    tvSplitReSet.isEnabled = true
                    tvSplitReSet.setTextColor(resources.getColor(R.color.c5))
                }
            } else {
                ToastUtil.showToast(
                    safeActivity.resources.getString(
                        R.string.index_txt_tips45,
                        "0.1"
                    )
                )
            }
        }
    }

    fun updateRemainDuration() {
        mediaObject?.run {
            // The media duration in seconds is converted to milliseconds for the label. Nothing is
            // shown until onDataReady has set mediaObject.
            val rDuration = EditorUtils.secondsToMillis(duration).toInt()
            tvRemainDuration.text =
                resources.getString(R.string.index_txt_selected1, formatTime(rDuration))
        }
    }

    fun seekVideo(time: Long, isReSet: Boolean) {
        if (player?.mediaPlayer != null) {
            val dur: Int = time.toInt()
            // With isReSet, time is used as-is. Otherwise trimStartValue seconds are subtracted, so time
            // is taken as relative to the untrimmed media. The seek bar listener always passes
            // true.
            val startOffset = if (isReSet) 0f else mediaObject?.trimStartValue!!
            player?.mediaPlayer?.seekToFraction(
                EditorUtils.millisToSeconds(dur) - startOffset
            )
        }
    }

    /**
     * The bar follows each playback tick. Playback pauses within 50 ms of the trimmed end or the
     * bar's end, and the bar is then pushed 50 ms further so it reaches the end. For example, with
     * a trimmed length of 8000 and time 7960, 7960 is not below 7950, so the player pauses and
     * progress becomes 8010.
     */
    override fun onTimeUpdated(time: Long) {
        if (player == null || mediaObject == null) {
            return
        }
        position = time
        splitSeekBar?.setProgress(time)
        // Keep playing until the end of the trimmed range or of the seek bar is reached
        if (position < EditorUtils.secondsToMillis(mediaObject!!.trimEndValue)
            - EditorUtils.secondsToMillis(mediaObject!!.trimStartValue) - 50
            && position < splitSeekBar!!.duration - 50) {
            return
        }
        player?.onVideoPause()
        splitSeekBar?.setProgress(position + 50)
    }

    private val seekBarListener: RangSeekBarBase.OnRangeSeekBarChangeListener =
        object : RangSeekBarBase.OnRangeSeekBarChangeListener {
            // Holds the index passed to beginTouch. Only index 3 makes drags seek the player, and
            // the value is set back to 0 on release.
            var touchState = 0
            // Index 0 returns false. If playback was requested, the player is paused and the
            // result is false for index 3 and true otherwise. With the player idle the result is
            // true.
            override fun beginTouch(index: Int): Boolean {
                touchState = index
                return if (index == 0) {
                    false
                } else if (player?.mediaPlayer != null && player?.mediaPlayer?.isPlayRequested() == true) {
                    player?.onVideoPause()
                    touchState != 3
                } else {
                    true
                }
            }

            override fun onLimitOut(isRight: Boolean) {}
            override fun rangeSeekBarValuesChanged(minValue: Long, maxValue: Long, currentValue: Long) {
                if (touchState == 3) {
                    seekVideo(currentValue, true)
                    position = currentValue
                }
                touchState = 0
            }

            override fun rangeSeekBarValuesChanging(value: Long, fromUser: Boolean) {
                if (touchState == 3) {
                    seekVideo(value, true)
                }
            }

            override fun getCurrentTime(progress: Int): String? {
                return null
            }
        }

    /**
     * Refreshes are ignored while the bar has focus, so a drag in progress is not overwritten.
     */
    override fun onDataReady(code: Int, error: Any?) {
        if (splitSeekBar?.isFocusing == true) {
            return
        }
        if (player != null && thumbView != null) {
            // Thumbnails are built only while the view reports none loaded. They come from a copy
            // of the current media with animations removed, wrapped in a one-scene VirtualVideo.
            if (thumbView!!.isLoadThumb == false) {
                val video = VirtualVideo()
                val scene = Scene()
                scene.replaceMediaObject(player?.currentMedia?.copy()?.setAnimations(null))
                video.addScene(scene)
                video.buildSnapshot()
                thumbView?.recycle()
                thumbView?.setVirtualVideo(player?.volume!!, video)
                thumbView?.setStartThumb()
            }

            // The fragment works on a copy of the selected media, so later reads of trim values
            // come from this snapshot.
            mediaObject = player?.selectedMedia?.copy()
            splitSeekBar?.setDuration(EditorUtils.secondsToMillis(mediaObject?.duration!!).toLong())
            // Only a position still at -1 is replaced from the player's current position. This
            // keeps the user's playhead across later refreshes.
            if (position < 0) {
                position =
                    EditorUtils.secondsToMillis(player?.mediaPlayer?.currentPositionForSS!!).toLong()
            }
            if (!firstLoad) {
                splitSeekBar?.setProgress(position)
                player?.mediaPlayer?.seekToFraction(EditorUtils.longMillisToSeconds(position))
            }
            firstLoad = false
            tvSplitReSet.isEnabled = false
            tvSplitReSet.setTextColor(resources.getColor(R.color.split_btn_color))

            // Every data refresh drops all split points and disables reset, so the earlier splits
            // are not kept.
            splitSeekBar?.reSetSplitPoint()
            updateRemainDuration()
        }
    }


    override fun onFrameReady() {}
    fun initView() {
        thumbView = findViewById(R.id.split_videoview) as VideoThumbNailAlterView

        splitSeekBar = findViewById(R.id.m_extRangeSeekBar) as TrimSplitSeekbarPlus
        splitSeekBar!!.isHorizontalFadingEdgeEnabled = false
        splitSeekBar!!.setOnRangSeekBarChangeListener(seekBarListener)

        tvSplitReSet.isEnabled = false
        tvSplitReSet.setTextColor(resources.getColor(R.color.split_btn_color))
        // Measuring is posted so it runs after layout. Both buttons get the width of the wider
        // label plus 24 dp, which keeps them the same size.
        tvSplitReSet.post {
            val splitWidth =
                tvSplit.paint.measureText(resources.getString(R.string.index_txt_split1)) + DisplayUtil.dpToPx(24f)
            val reSetWidth =
                tvSplitReSet.paint.measureText(resources.getString(R.string.index_txt_reset)) + DisplayUtil.dpToPx(
                    24f
                )
            if (splitWidth > reSetWidth) {
                tvSplit.layoutParams.width = splitWidth.toInt()
                tvSplitReSet.layoutParams.width = splitWidth.toInt()
            } else {
                tvSplit.layoutParams.width = reSetWidth.toInt()
                tvSplitReSet.layoutParams.width = reSetWidth.toInt()
            }
        }
    }

    override fun onClick(v: View?) {
        if (player == null || v == null) {
            return
        }
        v.id
    }

    /**
     * Stores the player callback. Until this is called, the playback and data callbacks have no
     * effect.
     */
    fun setListener(listener: MediaPlayerCallback) {
        this.player = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_split_sub, container, false)
        return mRoot
    }

    /**
     * initView and bindSplitButtons use the layout's views, so they run here, after inflation,
     * with the seek bar wired before the buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        bindSplitButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(): SubSplitFragment = SubSplitFragment()
    }
}
