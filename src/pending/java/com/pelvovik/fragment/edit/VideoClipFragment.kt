/*
 * Lets the user trim the first media object of the host's current scene, with a live preview and a
 * range seek bar over a thumbnail strip. onViewCreated runs initData, then initView, then
 * loadTrimData. initData reads the trim settings, initView wires the seek bar and the confirm and
 * cancel buttons, and loadTrimData snapshots the media, registers for playback positions and
 * rebuilds the preview. Seek bar callbacks write the chosen range into videoOb through applyRange
 * and move the preview through seekPreviewFrame. Confirm copies that range back into the scene,
 * while cancel leaves the scene alone. Both then ask the host to hide this fragment.
 */
package com.pelvovik.fragment.edit

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.pelvovik.R
import com.pelvovik.api.SdkEntry
import com.pelvovik.manager.TrimConfiguration
import com.pelvovik.model.VideoOb
import com.pelvovik.ui.VideoThumbNailAlterView
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase
import com.pelvovik.ui.extrangseekbar.TrimRangeSeekbarPlus
import com.pelvovik.ui.extrangseekbar.VideoTrimFixedView
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.exception.InvalidStateException
import com.alvaza.models.EffectInfo
import com.alvaza.models.MediaObject
import com.alvaza.models.Scene

import app.common.base.mvp.presenter.BasePresenter
import app.log.core.Logger
import app.multitrack.model.param.ParamHandler
import app.multitrack.effect.EffectUtils
import app.multitrack.listener.PositionListener
import app.multitrack.listener.EditActivityCallback
import app.multitrack.util.TimeFormatUtils
import app.multitrack.util.TimeUtils

import n.b0.g

import java.util.ArrayList

import kotlin.math.abs
import kotlin.math.max

/**
 * Shared state is videoOb, sourceMedia and the startTime/endTime snapshot. Confirm and cancel
 * compare against that snapshot to tell whether the range moved.
 */
class VideoClipFragment: BaseFragment<BasePresenter>() {
    /**
     * Reads the seek bar's selected bounds and passes them to durationListener, which commits them
     * with applyRange. showThumbnails calls it last, so videoOb matches the bar once the bar is
     * shown.
     */
    @SuppressLint("ResourceType")
    fun notifyRangeChanged() {
        val startPosition: Long = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMinValue
        val endPosition: Long = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMaxValue
        durationListener.onItemVideoChanged(startPosition, endPosition)
    }
    /**
     * 修剪单段时长
     */
    private var fixedDurationMs = 0
    /**
     * Assigned in initView. updateRemainingText dereferences it with !!, so no range callback may
     * run before initView.
     */
    private var remainDurationText: TextView? = null
    /**
     * 播放器引用
     */
    private var editorView: VirtualVideoView? = null
    /**
     * 编辑主回调
     */
    private var editorHost: EditActivityCallback? = null
    /**
     * 修剪固定时长
     */
    private var trimSingleFixDuration = 0f
    /**
     * 修剪配置
     */
    private var trimConfig: TrimConfiguration? = null
    /**
     * 修剪类型
     */
    private var trimType = 0
    /**
     * 源媒体副本
     */
    private var sourceMedia: MediaObject? = null
    /**
     * 播放媒体副本
     */
    private var copiedMedia: MediaObject? = null
    /**
     * 媒体时间范围记录
     */
    private var videoOb: VideoOb? = null
    /**
     * 媒体旋转角度
     */
    private var angle = 0
    /**
     * 合成引擎
     */
    private var editorVideo: VirtualVideo? = null
    /**
     * 当前场景
     */
    private lateinit var scene: Scene
    /**
     * 特效列表
     */
    private var effectInfos: ArrayList<EffectInfo>? = null
    /**
     * 开始
     */
    private var startTime = 0f
    /**
     * 结束
     */
    private var endTime = 0f
    /**
     * 重置播放监听
     */
    private var ignorePosition = false

    /**
     * Message id for the thumbnail request that loadTrimData posts. Posting defers showThumbnails
     * until after the current call has returned.
     */
    private val messageWhat = 106
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                // msg.obj is the sourceMedia that loadTrimData passed to obtainMessage.
                showThumbnails(msg.obj as MediaObject)
            }
        }
    }

    /**
     * 单槽拖动
     */
    private var lastRangeValue: Long = 0
    /**
     * Position in ms of the last seek that seekPreviewFrame actually performed. It is used to skip
     * seeks that land close to it.
     */
    private var lastSeekTime: Long = 0

    /**
     * Installed with setItemVideo when trimType is not 0. notifyRangeChanged also calls it
     * directly, whatever the mode.
     */
    private val durationListener: TrimRangeSeekbarPlus.onRangDurationListener =
            object : TrimRangeSeekbarPlus.onRangDurationListener {
                override fun onItemVideoChanged(startTime: Long, endTime: Long) {
                    applyRange(startTime, endTime)
                }

                // While the user is still moving, only the text and the preview frame change.
                // videoOb is updated only in onItemVideoChanged.
                override fun onItemVideoChanging(startTime: Long, endTime: Long) {
                    updateRemainingText(startTime, endTime)
                    if (sourceMedia != null) {
                        seekPreviewFrame(startTime)
                    }
                }

                override fun onItemVideoPasue(position: Int) {
                    pauseAndResetPlayButton()
                    seekPreviewFrame(position.toLong())
                }

                override fun onSeekto(position: Long) {
                    seekPreviewFrame(position)
                }
            }

    /**
     * Used in move mode (trimType 0). seekMode keeps the type from beginTouch: mode 1 follows the
     * min value, mode 2 follows the max value, and mode 3 follows the dragged timestamp.
     */
    private val rangeSeekBarListener: RangSeekBarBase.OnRangeSeekBarChangeListener =
            object : RangSeekBarBase.OnRangeSeekBarChangeListener {

                private var seekMode = 0
                // Type 0 refuses the touch. If the player is running, it is paused, and the touch
                // is refused only for mode 3. For example, a type 3 touch during playback pauses
                // the player and returns false.
                override fun beginTouch(type: Int): Boolean {
                    seekMode = type

                    if (type == 0) {
                        return false
                    }
                    if (editorView!!.isPlaying) {
                        pauseAndResetPlayButton()
                        return seekMode != 3
                    }
                    return true
                }

                override fun onLimitOut(b: Boolean) {
                }

                override fun getCurrentTime(current: Int): String? {
                return null
                }

                // Called on release. Modes 1 and 2 commit the bar's current bounds through
                // applyRange, while mode 3 only moves the preview.
                override fun rangeSeekBarValuesChanged(
                        minValue: Long, maxValue: Long, dragTimestamp: Long
                ) {
                    when (seekMode) {
                        1 -> {
                            seekPreviewFrame(minValue)
                            val startValue = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMinValue
                            val endValue = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMaxValue
                            applyRange(startValue, endValue)
                            lastRangeValue = minValue
                        }

                        2 -> {
                            seekPreviewFrame(maxValue)
                            val startValue2 = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMinValue
                            val endValue2 = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMaxValue
                            applyRange(startValue2, endValue2)
                            lastRangeValue = maxValue
                        }

                        3 -> {
                            seekPreviewFrame(dragTimestamp)
                            lastRangeValue = dragTimestamp
                        }
                    }
                    // Clearing the mode means later changing callbacks do nothing until beginTouch
                    // sets it again.
                    seekMode = 0
                }

                // During a handle drag the text shows the live span, but videoOb is not touched
                // until rangeSeekBarValuesChanged.
                override fun rangeSeekBarValuesChanging(value: Long, isReleased: Boolean) {
                    when (seekMode) {
                        1, 2 -> {
                            seekPreviewFrame(value)
                            val startValue = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMinValue
                            val endValue = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar).selectedMaxValue
                            updateRemainingText(startValue, endValue)
                        }

                        3 -> {
                            seekPreviewFrame(value)
                        }
                    }
                }
            }

    /**
     * Registered in loadTrimData and unregistered when the fragment is hidden. Callbacks are
     * ignored while hidden, and after confirm or cancel set ignorePosition.
     */
    private val positionListener: PositionListener = object : PositionListener {
        override fun onGetPosition(position: Int, task: Boolean): Boolean {
            if (isHidden || ignorePosition) {
                return true
            }
            // The position arrives in ms and is converted to seconds. seekToPosition converts it
            // back to ms to compare with the bar.
            val time = TimeUtils.millisToSeconds(position)
            seekToPosition(time)
            return true
        }

        // At the end of playback the play icon is reset and the player goes back to the selected
        // start nStart.
        override fun onPlayerCompletion() {
            if (isHidden || ignorePosition) {
                return
            }
            activity?.findViewById<ImageView>(R.id.btn_play)
                    ?.setImageResource(R.drawable.svg_play2_1)
            videoOb?.let { editorView?.seekTo(it.nStart) }
        }
    }


    /**
     * 格式化时间(单位：毫秒)
     */
    fun formatTime(total: Int): String {
        // Negative totals are clamped to 0 before formatting, so -20 is shown the same as 0.
        return TimeFormatUtils.formatMillis(max(0, total).toLong(), true, true)
    }

    fun formatDuration(total: Long): String {
        return formatTime(total.toInt())
    }

    /**
     * Requires videoOb and editorVideo to be set, since both are dereferenced with !!. The
     * TStart/TEnd snapshot taken here is what confirm and cancel later compare against.
     */
    fun rebuildPreviewScene() {
        startTime = videoOb!!.TStart
        endTime = videoOb!!.TEnd
        // Host progress shifted by the trimmed start. For example, a progress of 2 plus a
        // startTime of 3.5 seeks the rebuilt preview to 5.5. It is null when there is no host or
        // no progress, and then no seek is made.
        val initialOffset =
                editorHost?.getCurrentProgress()?.plus(startTime)
        val editor = editorHost?.editor
        editor?.reset()
        editorVideo?.reset()
        val previewScene: Scene = VirtualVideo.createScene()
        copiedMedia = sourceMedia?.copy()
        // The copy drops its clip and show rects and the clip rect but keeps the rotation. The
        // preview therefore shows the whole frame, turned as in the source.
        copiedMedia?.setClipRectF(null)
        copiedMedia?.setShowRectF(null)
        copiedMedia?.setAngle(angle)
        copiedMedia?.setClipRect(null)
        // The preview spans the whole intrinsic duration, not the trimmed part, so the bar can
        // reach any point of the source.
        copiedMedia?.let { it.setTimeRange(0.0f, it.intrinsicDuration) }
        previewScene.addMedia(copiedMedia)
        editorVideo!!.addScene(previewScene)
        try {
            // If build throws InvalidStateException, the trace is printed and the initial seek is
            // skipped.
            editorVideo?.build(editor)
            if (initialOffset != null) {
                editor?.seekTo(initialOffset.toFloat(),1)
            }
        } catch (e3: InvalidStateException) {
            e3.printStackTrace()
        }
    }

    fun loadTrimData() {
        // mRoot is set in onCreateView. Without it there is no view to fill, so nothing is loaded.
        if (mRoot == null) {
            return
        }
        // Turns position tracking back on after an earlier confirm or cancel turned it off.
        ignorePosition = false
        scene = editorHost?.getCurrentScene()!!
        // Works on the result of copy(). The scene's own media object is written only in the
        // confirm handler.
        sourceMedia = (scene.allMedia[0] as MediaObject).copy()
        // The tag holds the VideoOb stored by an earlier confirm, which keeps the previous range.
        if (sourceMedia?.tag != null) {
            videoOb = (sourceMedia?.tag as VideoOb?)!!
        }
        effectInfos = ArrayList()
        if (sourceMedia?.effectInfos != null) {
            effectInfos!!.addAll(sourceMedia!!.effectInfos)
        }
        // Without a stored VideoOb, a new one is built from the media's trimStart and trimEnd
        // repeated three times, plus 0, null and 1.
        if (videoOb == null) {
            Logger.e("EditZoomFragment mOb == null")
            videoOb = VideoOb(
                    sourceMedia!!.trimStart,
                    sourceMedia!!.trimEnd,
                    sourceMedia!!.trimStart,
                    sourceMedia!!.trimEnd,
                    sourceMedia!!.trimStart,
                    sourceMedia!!.trimEnd,
                    0,
                    null,
                    1
            )
        }
        // The working copy is limited to the recorded TStart..TEnd range before its rotation is
        // read.
        sourceMedia?.setTimeRange(videoOb!!.TStart, videoOb!!.TEnd)
        angle = sourceMedia!!.angle
        editorVideo = editorHost?.editorVideo
        editorHost?.registerPositionListener(positionListener)
        rebuildPreviewScene()
        handler.sendMessage(handler.obtainMessage(messageWhat, sourceMedia))
    }

    /**
     * Target is in seconds. The bar progress follows it first. A position more than 50 ms before
     * nStart jumps to nStart: with nStart at 2.0 s, 1900 ms is below 1950 and jumps. At or past
     * nEnd, or within 50 ms of the bar's max value, playback loops back to nStart and pauses.
     */
    fun seekToPosition(target: Float) {
        val seekBar = view?.findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar) ?: return
        val millis = TimeUtils.secondsToMillis(target)
        seekBar.setProgress(millis.toLong())
        if (millis < TimeUtils.secondsToMillis(videoOb!!.nStart) - 50) {
            editorView!!.seekTo(videoOb!!.nStart)
        }
        if (millis >= TimeUtils.secondsToMillis(videoOb!!.nEnd)
            || millis >= seekBar.selectedMaxValue - 50) {
            editorView!!.seekTo(videoOb!!.nStart)
            seekBar.setProgress(TimeUtils.secondsToMillis(videoOb!!.nStart).toLong())
            editorView!!.pause()
            activity!!.findViewById<ImageView>(R.id.btn_play).setImageResource(R.drawable.svg_play2_1)
        }
    }

    /**
     * Shows the formatted result of g.d applied to 100 and the selected span, end minus start.
     */
    private fun updateRemainingText(start: Long, end: Long) {
        remainDurationText!!.text =
                resources.getString(
                        R.string.index_txt_selected1,
                        formatDuration(g.d(100, end - start))
                )
    }

    /**
     * Pauses only if playing, but always resets the play icon.
     */
    private fun pauseAndResetPlayButton() {
        if (editorView!!.isPlaying) {
            editorView!!.pause()
        }
        activity!!.findViewById<ImageView>(R.id.btn_play).setImageResource(R.drawable.svg_play2_1)
    }

    /**
     * nStart and nEnd take the bar values as seconds. The r and T pairs are scaled by speed. For
     * example, 1000..4000 ms at speed 2 gives absolute values of 2000..8000 before conversion.
     * Nothing happens while sourceMedia or videoOb is null, as after the fragment is hidden.
     */
    private fun applyRange(startValue: Long, endValue: Long) {
        if (sourceMedia != null && videoOb != null) {
            videoOb!!.nStart = TimeUtils.longMillisToSeconds(startValue)
            videoOb!!.nEnd = TimeUtils.longMillisToSeconds(endValue)
            val speed = sourceMedia!!.speed
            // toInt truncates the scaled value toward zero.
            val absoluteStart = (startValue * speed).toInt()
            videoOb!!.rStart = TimeUtils.millisToSeconds(absoluteStart)
            val absoluteEnd = (endValue * speed).toInt()
            videoOb!!.rEnd = TimeUtils.millisToSeconds(absoluteEnd)
            videoOb!!.TStart = TimeUtils.millisToSeconds(absoluteStart)
            videoOb!!.TEnd = TimeUtils.millisToSeconds(absoluteEnd)
            updateRemainingText(startValue, endValue)
        }
    }

    /**
     * Defaults that initData overwrites from the trim configuration.
     */
    private var maxDuration = 2
    private var maxDurationMs = 2

    /**
     * The *Ms fields are the configured values times 1000. For example, a fixed duration of 2.5
     * becomes 2500 ms. Must run before initView, which branches on trimType.
     */
    fun initData() {
        trimConfig = SdkEntry.getSdkService().trimConfig
        maxDuration = trimConfig!!.trimDuration1
        trimSingleFixDuration = trimConfig!!.trimSingleFixDuration.toFloat()
        trimType = trimConfig!!.trimType
        maxDurationMs = maxDuration * 1000
        fixedDurationMs = (trimSingleFixDuration * 1000).toInt()
        trimType = 0
    }

    /**
     * editorView comes from editorHost, so onAttach must have run. trimType 0 uses move mode with
     * rangeSeekBarListener; any other type uses durationListener.
     */
    @SuppressLint("ResourceType")
    fun initView() {
        val vtv_fixed = requireView().findViewById<VideoTrimFixedView>(R.id.vtfv_fixed)
        editorView = editorHost?.editor
        val seekBar = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar)
        seekBar.setHorizontalFadingEdgeEnabled(false)
        if (trimType == 0) {
            seekBar.setMoveMode(true)
            seekBar.setOnRangSeekBarChangeListener(rangeSeekBarListener)
        } else {
            seekBar.setMoveMode(false)
            seekBar.setItemVideo(durationListener)
        }
        remainDurationText = requireView().findViewById<TextView>(R.id.tvRemainDuration)
        // Confirm first saves an undo step. It then stops position tracking and writes
        // nStart..nEnd into the scene's first media and background. It also tags that media with
        // videoOb, restores the rotation and pushes the scene to the engine.
        requireView().findViewById<AppCompatImageView>(R.id.ivSure).setOnClickListener { _: View ->
            editorHost?.getParamHandler()?.saveStep(getString(R.string.index_txt_edit), 1)
            try {
                ignorePosition = true
                var mediaObject: MediaObject?
                if (videoOb != null) {
                    mediaObject = scene.allMedia[0] as MediaObject?
                    if (mediaObject != null) {
                        mediaObject.setTimeRange(videoOb!!.nStart, videoOb!!.nEnd)
                    }
                    mediaObject = scene.allMedia[0] as MediaObject?
                    mediaObject?.tag = videoOb
                    val background = scene.background
                    if (background != null) {
                        background.setTimeRange(videoOb!!.nStart, videoOb!!.nEnd)
                    }
                }
                // The saved effect list is applied to sourceMedia, the working copy.
                EffectUtils.applyEffects(sourceMedia, effectInfos)
                mediaObject = scene.allMedia[0] as MediaObject?
                mediaObject?.setAngle(angle)
                editorHost?.editorVideo?.updateScene(scene)
                // True when videoOb is null or either T bound differs from the snapshot taken in
                // rebuildPreviewScene. The host progress is then set to 50 and the trim is
                // reported. Otherwise the current position is mapped back to host progress.
                if ((videoOb == null || videoOb!!.TStart != startTime) || (videoOb == null || videoOb!!.TEnd != endTime)) {
                    editorHost?.seekToProgress(50)
                    AgentEvent.report("trim_use", true)
                } else {
                    syncEditorPosition()
                }
                editorHost?.hideEditFragment(false, false)
            } catch (e11: InvalidArgumentException) {
                e11.printStackTrace()
            }
        }
        // Cancel runs in a post on the button, changes nothing in the scene and uses the same
        // test. Because dragging already changed videoOb, a moved range still leads to
        // seekToProgress(50).
        requireView().findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
            requireView().findViewById<AppCompatImageView>(R.id.ivCancel).post {
                ignorePosition = true
                if ((videoOb == null || videoOb!!.TStart != startTime) || (videoOb == null || videoOb!!.TEnd != endTime)) {
                    editorHost?.seekToProgress(50)
                } else {
                    syncEditorPosition()
                }
                editorHost?.hideEditFragment(false, false)
            }
        }
    }

    /**
     * The aspect ratio is taken from the player's video size. When there is no player, the ratio
     * stays null and setVirtualVideo is skipped. The strip is fed by a separate VirtualVideo built
     * from a new MediaObject for the same path.
     */
    private fun showThumbnails(sourceMedia: MediaObject) {
        val source = editorView
        var ratio: Float? = null
        if (source != null) {
            ratio = (source.videoWidth + 0.0f) / source.videoHeight!!
        }
        val video = VirtualVideo()
        val scene = VirtualVideo.createScene()
        scene.addMedia(MediaObject(sourceMedia.mediaPath))
        video.addScene(scene)
        val thumb = requireView().findViewById<VideoThumbNailAlterView>(R.id.split_videoview)
        thumb.recycle()
        if (ratio != null) {
            thumb.setVirtualVideo(ratio, video)
        }
        thumb.setStartThumb()
        var rangeDuration = 0
        val seekBar = requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar)
        // rangeDuration is the recorded T span in ms divided by speed. For example, TStart 2 and
        // TEnd 8 at speed 2 give 6000 / 2 = 3000. Type 1 caps it at fixedDurationMs and type 2 at
        // maxDurationMs, so with a 2000 ms cap the bar gets 2000.
        if (videoOb != null) {
            val ms = videoOb!!.TEnd
            val displayedDuration =
                    TimeUtils.secondsToMillis(ms - videoOb!!.TStart).toFloat()
            rangeDuration = (displayedDuration / this.sourceMedia!!.speed).toInt()
            if (trimType == 1) {
                val uiRange =
                        if (rangeDuration < fixedDurationMs) rangeDuration else fixedDurationMs
                seekBar.setItemDuration(uiRange)
            } else if (trimType == 2) {
                val uiRange2 =
                        if (rangeDuration < maxDurationMs) rangeDuration else maxDurationMs
                seekBar.setItemDuration(uiRange2)
            }
        }
        thumb.setVisibility(View.VISIBLE)
        seekBar.setVisibility(View.VISIBLE)
        // Once the bar is set up, its range is pushed into videoOb.
        notifyRangeChanged()
    }

    /**
     * Throttles seeks. At 500 ms or later, a position within 150 ms of the last performed seek is
     * skipped. For example, after a seek at 1000, a move to 1100 is skipped but 1200 seeks.
     * Positions under 500 always seek.
     */
    private fun seekPreviewFrame(position: Long) {
        val intPosition: Int = position.toInt()
        if (intPosition >= 500 && abs(lastSeekTime - intPosition) <= 150) return
        editorView?.seekTo(TimeUtils.millisToSeconds(intPosition))
        lastSeekTime = intPosition.toLong()
    }

    /**
     * Maps the player position back to host progress by removing startTime. For example, 5.5 minus
     * 3.5 leaves 2 seconds, which is converted to ms.
     */
    private fun syncEditorPosition() {
        editorHost?.editor?.currentPosition?.apply {
            editorHost?.seekToProgress(TimeUtils.secondsToMillis(this - startTime))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement EditActivityCallback.
        editorHost = context as EditActivityCallback
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mRoot = inflater.inflate(R.layout.fragment_clip_meida, container, false)
        return mRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On hide the fragment stops tracking playback and clears the handle and the strip. Clearing
     * videoOb turns applyRange into a no-op until loadTrimData runs again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            editorHost?.unregisterPositionListener(positionListener)
            videoOb = null
            val seekBar =
                    requireView().findViewById<TrimRangeSeekbarPlus>(R.id.m_extRangeSeekBar)
            seekBar.setHandle(seekBar.HANDLE_NONE)
            val trimView =
                    requireView().findViewById<VideoThumbNailAlterView>(R.id.split_videoview)
            trimView?.recycle()
        }
    }

    /**
     * The order matters. initData sets trimType before initView picks a listener. initView sets
     * editorView and remainDurationText before loadTrimData leads to showThumbnails and
     * notifyRangeChanged.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AgentEvent.report("edit_videocut")
        initData()
        initView()
        loadTrimData()
    }


}
