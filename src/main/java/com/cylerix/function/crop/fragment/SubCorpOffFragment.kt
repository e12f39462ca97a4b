/*
 * Lets the user pick a section of a clip to cut out, using a range seek bar over a thumbnail
 * strip, while previewing in the presenter's player. onDataReady copies the presenter's media into
 * mediaObject, builds thumbnails once and sets a default cut of the middle third. The seek bar
 * listener pauses playback on drag, seeks the preview while dragging, and on release writes the
 * trim onto mediaObject and passes it to the presenter through setCurrentMedia. onTimeUpdated
 * moves the progress marker, jumps past the cut span and parks playback at the end. setPresenter
 * and onViewCreated must both run before data arrives, or onDataReady returns without doing
 * anything.
 */
package com.cylerix.function.crop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.editor.log.UiLogger
import app.player.callback.FrameCallback
import app.player.callback.MediaPlayerCallback
import app.ui.lifecycle.LifecycleListener
import app.permission.TimeFormatter
import app.media.EditorUtils
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.VirtualVideo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.model.VideoOb
import com.cylerix.view.VideoThumbNailAlterView
import com.cylerix.view.extrangseekbar.RangSeekBarBase
import com.cylerix.view.extrangseekbar.TrimCropOffSeekbarPlus

class SubCorpOffFragment : BaseFragment<LifecycleListener>(), FrameCallback,
    View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(): SubCorpOffFragment {
            return SubCorpOffFragment()
        }
    }

    /**
     * Source of the media, player and volume; while null, seeking, data loading and time updates
     * do nothing.
     */
    private var presenter: MediaPlayerCallback? = null
    private var thumbView: VideoThumbNailAlterView? = null
    private var rangeSeekBar: TrimCropOffSeekbarPlus? = null
    /**
     * A copy of the presenter's media whose trim is edited here and handed back by applyTrimRange.
     */
    private var mediaObject: MediaObject? = null
    /**
     * Only updated while thumbnails are being built, so later onDataReady calls keep the last
     * value.
     */
    private var isSplitMode = false
    /**
     * Last playback position in bar milliseconds; -1 until the first onDataReady sets it to 0.
     */
    private var currentPosition: Long = -1L
    /**
     * The first onDataReady neither seeks nor applies the trim; later calls do both.
     */
    private var isFirstLoadData = true

    private fun formatTime(time: Int): String {
        // Negative times are clamped to 0 before formatting.
        return TimeFormatter.format(0.coerceAtLeast(time).toLong(), true, true)
    }

    private val listener: RangSeekBarBase.OnRangeSeekBarChangeListener =
        object : RangSeekBarBase.OnRangeSeekBarChangeListener {
            // Code passed to beginTouch; 1 and 2 edit the range, 3 seeks. It is reset to 0 on
            // release, so change callbacks without a new touch do nothing.
            var touch = 0
            override fun onLimitOut(isLeft: Boolean) {
            }

            // Returns false for code 0, and for code 3 when playback had to be paused; otherwise
            // true.
            override fun beginTouch(isTouch: Int): Boolean {
                touch = isTouch
                if (isTouch == 0) {
                    return false
                }
                // Pause playback while a handle is dragged
                if (presenter?.mediaPlayer != null && presenter?.mediaPlayer?.isPlayRequested()!!) {
                    presenter?.onVideoPause()
                    return touch != 3
                }
                return true
            }

            // Codes 1 and 2 commit the bar's selected range and reseek to the remembered position;
            // code 3 seeks to the released value and stores it as the new position.
            override fun rangeSeekBarValuesChanged(minValue: Long, maxValue: Long, type: Long) {
                when (touch) {
                    1 -> {
                        applyTrimRange(
                            rangeSeekBar?.selectedMinValue!!,
                            rangeSeekBar?.selectedMaxValue!!
                        )
                        seekPlayer(currentPosition, true)
                    }
                    2 -> {
                        applyTrimRange(
                            rangeSeekBar?.selectedMinValue!!,
                            rangeSeekBar?.selectedMaxValue!!
                        )
                        seekPlayer(currentPosition, true)
                    }
                    3 -> {
                        seekPlayer(type, true)
                        currentPosition = type
                    }
                }
                touch = 0
            }

            // While dragging, only the preview position and the remaining-time label follow the
            // handle; the trim is committed in rangeSeekBarValuesChanged.
            override fun rangeSeekBarValuesChanging(type: Long, isMove: Boolean) {
                when (touch) {
                    1 -> {
                        val minValue = rangeSeekBar?.selectedMinValue!!
                        val maxValue = rangeSeekBar?.selectedMaxValue!!
                        seekPlayer(type, true)
                        updateRemainingText(minValue, maxValue)
                    }
                    2 -> {
                        val minValue = rangeSeekBar?.selectedMinValue!!
                        val maxValue = rangeSeekBar?.selectedMaxValue!!
                        seekPlayer(type, true)
                        updateRemainingText(minValue, maxValue)
                    }
                    3 -> {
                        seekPlayer(type, true)
                    }
                }
            }

            override fun getCurrentTime(isLeft: Int): String? {
                // No time label is shown
                return null
            }
        }

    private fun updateRemainingText(minValue: Long, maxValue: Long) {
        if (mediaObject != null) {
            // Split mode uses the bar's length, which is the split segment divided by speed;
            // otherwise the whole clip length divided by speed.
            val duration = if (isSplitMode) {
                rangeSeekBar?.duration!!
            } else {
                EditorUtils.secondsToMillis(mediaObject?.intrinsicDuration!! / mediaObject?.speed!!).toLong()
            }
            // With a 9 s clip at speed 1, duration is 9000 ms; selecting 3000–6000 leaves 6000 ms,
            // which is shown in the label.
            val remainDuration = duration - (maxValue - minValue)
            UiLogger.logLink("#################### onTrimText：(max - min)：${maxValue - minValue},$remainDuration,dun:$duration")
            requireView().findViewById<TextView>(R.id.tvRemainDuration).text =
                resources.getString(
                    R.string.index_txt_selected1,
                    formatTime(
                        remainDuration.toInt()
                    )
                )
        }
    }

    private fun applyTrimRange(minValue: Long, maxValue: Long) {
        if (mediaObject != null) {
            // Bar values are ms of playback; the media trim is in seconds of media, speed times more.
            val startTime = EditorUtils.longMillisToSeconds(minValue) * mediaObject?.speed!!
            val endTime = EditorUtils.longMillisToSeconds(maxValue) * mediaObject?.speed!!
            mediaObject?.setTrim(startTime, endTime)
            updateRemainingText(minValue, maxValue)
            // The same object is passed on after setTrim, so the presenter receives the new trim.
            presenter?.setCurrentMedia(mediaObject)
        }
    }

    /**
     * Every call here passes isSync true, so startTime stays 0 and the player seeks to the bar
     * value in seconds; with false the trim start would be subtracted.
     */
    private fun seekPlayer(times: Long, isSync: Boolean) {
        if (presenter != null && presenter?.mediaPlayer != null && mediaObject != null) {
            val seekValue = times.toInt()
            var startTime = 0f
            if (!isSync) {
                startTime = mediaObject?.trimStartValue!!
            }
            presenter?.mediaPlayer?.seekToFraction(
                EditorUtils.millisToSeconds(seekValue) - startTime
            )
        }
    }

    fun setPresenter(listener: MediaPlayerCallback) {
        presenter = listener
    }

    /**
     * Shows the handles again once a frame is ready; onTimeUpdated hides them while playback is
     * requested.
     */
    override fun onFrameReady() {
        rangeSeekBar?.let {
            it.setIsHideHand(false)
        }
    }

    /**
     * Called with the playback time in bar milliseconds.
     */
    override fun onTimeUpdated(time: Long) {
        if (presenter != null && rangeSeekBar != null) {
            if (presenter?.mediaPlayer?.isPlayRequested() == true) {
                rangeSeekBar?.setIsHideHand(true)
            }
            UiLogger.logLink("################ setCurrentPosition:$time,mRangeSeekBar?.duration:${rangeSeekBar?.duration}")
            currentPosition = time
            rangeSeekBar?.setProgress(time)
            // Skip over the section that is cut out
            if (mediaObject != null && time >= EditorUtils.secondsToMillis(
                    mediaObject?.trimStartValue!! / mediaObject?.speed!!
                ) && time < EditorUtils.secondsToMillis(
                    mediaObject?.trimEndValue!! / mediaObject?.speed!!
                )
            ) {
                presenter?.mediaPlayer?.seekToFraction(mediaObject?.trimEndValue!! / mediaObject?.speed!!)
                rangeSeekBar?.setProgress(
                    EditorUtils.secondsToMillis(
                        mediaObject?.trimEndValue!! / mediaObject?.speed!!
                    ).toLong()
                )
            }
            if (mediaObject != null) {
                // Within 100 ms of the bar's end, playback is paused and both player and marker
                // are parked at the end.
                if (currentPosition >= rangeSeekBar?.duration!! - 100) {
                    presenter?.onVideoPause()
                    presenter?.mediaPlayer?.seekToFraction(
                        EditorUtils.longMillisToSeconds(
                            rangeSeekBar?.duration!!
                        )
                    )
                    rangeSeekBar?.setProgress(rangeSeekBar!!.duration)
                }
            }
        }
    }

    override fun onDataReady(type: Int, data: Any?) {
        // Reloads are ignored while the bar is focused, so an ongoing drag is not reset.
        if (rangeSeekBar != null && rangeSeekBar!!.isFocusing) {
            return
        }
        if (presenter == null || thumbView == null) {
            return
        }
        // Thumbnails are built only while the view has none loaded: a one-scene video is made from
        // a copy of the selected media with its animations removed.
        if (!thumbView!!.isLoadThumb) {
            val video = VirtualVideo()
            val scene = Scene()
            var clip = presenter?.selectedMedia?.copy()
            clip?.setAnimations(null)
            // The clip's tag is reused as its VideoOb when present; otherwise a new VideoOb wraps
            // the clip.
            val videoOb: VideoOb = if (clip?.tag != null) {
                clip.tag as VideoOb
            } else {
                VideoOb(clip)
            }
            isSplitMode = videoOb.isSplit
            // A split clip shows only its spStart–spEnd segment of the current media; otherwise
            // the whole clip is shown.
            if (isSplitMode) {
                clip = presenter?.currentMedia?.copy()
                clip?.setTrim(videoOb.spStart, videoOb.spEnd)
            } else {
                clip?.setTrim(0f, clip.intrinsicDuration)
            }
            scene.replaceMediaObject(clip)
            video.addScene(scene)
            video.buildSnapshot()
            thumbView?.recycle()
            thumbView?.setVirtualVideo(presenter?.volume!!, video)
            thumbView?.setStartThumb()
        }

        // mediaObject comes from the same source as the thumbnails: current media when split,
        // selected media otherwise.
        mediaObject = if (isSplitMode) {
            presenter?.currentMedia?.copy()
        } else {
            presenter?.selectedMedia?.copy()
        }

        // Length in media seconds: the split segment, or the whole clip.
        val allDuration = if (isSplitMode) {
            val videoOb: VideoOb = if (mediaObject?.tag != null) {
                mediaObject?.tag as VideoOb
            } else {
                VideoOb(mediaObject)
            }
            videoOb.spEnd - videoOb.spStart
        } else {
            mediaObject?.intrinsicDuration!!
        }
        // Default split into three segments
        val sub = allDuration / 3f
        // For example, allDuration 9 s gives a trim of 3–6 s.
        mediaObject?.setTrim(sub, sub * 2)

        rangeSeekBar?.cancelSelectHand()
        // Bar length is media seconds divided by speed: 9 s at speed 1.5 gives 6000 ms, with
        // handles at 2000 and 4000.
        rangeSeekBar?.setDuration(
            EditorUtils.secondsToMillis(allDuration / mediaObject?.speed!!).toLong()
        )
        // The pressed range spans the whole bar, from 0 to its duration.
        rangeSeekBar?.setPressedValues(0, rangeSeekBar!!.duration)
        rangeSeekBar?.setSeekBarRangeValues(
            EditorUtils.secondsToMillis(mediaObject?.trimStartValue!! / mediaObject?.speed!!).toLong(),
            EditorUtils.secondsToMillis(
                mediaObject?.trimEndValue!! / mediaObject?.speed!!
            ).toLong()
        )
        if (currentPosition < 0) {
            currentPosition = 0L
        }
        // On later loads, the marker and player return to the saved position and the default trim
        // is committed to the presenter; on the first load the presenter's media is left
        // unchanged.
        if (!isFirstLoadData) {
            rangeSeekBar?.setProgress(currentPosition)
            presenter?.mediaPlayer?.seekToFraction(EditorUtils.longMillisToSeconds(currentPosition))
            applyTrimRange(
                EditorUtils.secondsToMillis(
                    mediaObject?.trimStartValue!! / mediaObject?.speed!!
                ).toLong(), EditorUtils.secondsToMillis(
                    mediaObject?.trimEndValue!! / mediaObject?.speed!!
                ).toLong()
            )
        }
        isFirstLoadData = false
    }

    private fun initView() {
        // Both views must exist before onDataReady, which returns early while thumbView is null.
        thumbView = findViewById(R.id.split_videoview) as VideoThumbNailAlterView
        rangeSeekBar = findViewById(R.id.m_extRangeSeekBar) as TrimCropOffSeekbarPlus
        rangeSeekBar?.isHorizontalFadingEdgeEnabled = false
        rangeSeekBar?.run {
            // Connects the drag callbacks above to the bar.
            setOnRangSeekBarChangeListener(this@SubCorpOffFragment.listener)
        }
    }

    override fun onClick(v: View?) {
        if (presenter != null && v != null) {
            v.id
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it; the fragment framework adds it to the
        // container.
        mRoot = inflater.inflate(R.layout.fragment_corpoff_sub, container, false)
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are looked up before the afterInitView hook runs.
        initView()
        afterInitView()
    }

    fun afterInitView() {
    }
}
