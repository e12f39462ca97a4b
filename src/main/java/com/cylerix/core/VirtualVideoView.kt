/*
 * Hosts an FPreview player that fills this layout, forwards its callbacks to a
 * PlayerListener.Listener, and can lay an ImageView cover over it until real frames appear. play()
 * sets playRequested and calls startPlayback(), which arms a 4-second watchdog (this Runnable)
 * before starting the preview. Each progress tick goes through checkCompletion(), which cancels
 * the watchdog and reports an error through run() if the position stays the same for 16 ticks.
 * When the player is prepared, fixCover() runs on a background pool, picks the scene at buildTime
 * and builds a thumbnail or polls snapshots, posting cover changes back to the main thread.
 * setVirtualListener() must be called before preparation, or fixCover() finds no scene or engine.
 */
package com.cylerix.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.editor.log.DisplayUtil
import app.editor.log.UiLogger
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.listener.VirtualListener
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.type.AspectRatioFitMode
import com.cylerix.core.utils.ScaleBitmapUtils
import com.syvitia.video.framework.api.FPreview
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class VirtualVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), Runnable, PlayerListener {

    /**
     * Receives prepared, completion, error and progress callbacks; while null they are dropped.
     */
    private var playbackListener: PlayerListener.Listener? = null
    /**
     * Each assignment is pushed to the preview at once.
     */
    var previewAspectRatio: Float = 1f
        set(value) {
            field = value
            preview.setPreviewAspectRatio(value)
        }
    private var preview: FPreview
    private val logTag: String = "VirtualVideoView"
    private var onInfoListener: PlayerListener.OnInfoListener? = null
    /**
     * True from play() until completion, error, stop, pause, release, reset or a progress tick at
     * or past duration; while true, progress ticks may hide the cover and snapshot polling stops.
     */
    private var playRequested = false
    /**
     * Armed by startPlayback(); cleared once checkCompletion() sees the position move, when stop()
     * or pause() pass -1, or by run() on timeout.
     */
    private var progressTracking = false

    private var cover: ImageView? = null
    /**
     * Mode of the current cover ImageView; a different mode in showCoverMode() makes a new view.
     */
    private var coverMode: Int = 1
    /**
     * Timeline time in milliseconds, set with the listener; it selects the scene and snapshot time
     * and is the reference for the 100 ms rule in hideCover().
     */
    private var buildTime: Long = 0L
    private var virtualListener: VirtualListener? = null
    private var lastPosition: Long = 0L
    private var completeCount: Int = 0

    var fitMode: AspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING

    var autoRepeat: Boolean = false

    /**
     * Last measured preview size, so onInfo fires only when the size changes.
     */
    private var previewSize = Point(0, 0)

    init {
        preview = FPreview(context, attrs, true)
        // -1 is MATCH_PARENT and gravity 17 is Gravity.CENTER.
        val layoutParams = LayoutParams(-1, -1)
        layoutParams.gravity = 17
        addView(preview, layoutParams)
        setupListeners()
    }

    val view: FPreview get() = preview
    /**
     * Milliseconds to seconds, so 2500 gives 2.5.
     */
    val currentPositionForSS: Float get() = currentPosition / 1000F
    val duration: Int get() = preview.duration.toInt()
    val currentPosition: Long
        get() {
            // The main thread reads playerCurrentPosition; any other thread reads currentPosition.
            return if (Looper.getMainLooper() == Looper.myLooper()) {
                preview.playerCurrentPosition
            } else {
                preview.currentPosition
            }
        }

    val videoHeight: Int get() = preview.videoHeight

    val videoWidth: Int get() = preview.videoWidth

    /**
     * A screen width of 960 or more gives 960; narrower screens get min(640, width), so 720 gives
     * 640 and 480 gives 480.
     */
    val previewMaxWH: Int
        get() {
            var maxWH = DisplayUtil.getScreenWidth()
            if (maxWH < xMaxPreviewWH) {
                // 低于设定值xMaxPreviewWH时，最大取640
                maxWH = if (maxWH < xMaxPreviewWH) {
                    min(640, DisplayUtil.getScreenWidth())
                } else {
                    maxWH
                }
            } else {
                // 超过设定值xMaxPreviewWH,取设定值xMaxPreviewWH
                maxWH = xMaxPreviewWH
            }
            return maxWH
        }

    /**
     * Does nothing unless tracking. Each call cancels the pending watchdog. While lastPosition is
     * 0, any position but -1 becomes the baseline, so ticks stuck at 0 never count as stalls. A
     * later position that differs from the baseline ends tracking. An equal one adds to
     * completeCount, and the 16th call runs run(). A -1 from stop() or pause() never equals the
     * baseline, so it ends tracking.
     */
    private fun checkCompletion(currentPosition: Long) {
        if (progressTracking) {
            removeCallbacks(this)
            if (lastPosition == 0L && currentPosition != -1L) {
                lastPosition = currentPosition
                return
            }

            val isExceptionPosition = currentPosition == lastPosition
            if (!isExceptionPosition) {
                UiLogger.logDebug(logTag, "complete start")
                progressTracking = false // 正常播放完毕
            } else {
                UiLogger.logDebug(logTag, "check complete count：$completeCount")
                UiLogger.logDebug(logTag, "check complete position：$currentPosition")
                completeCount++
                if (completeCount >= 16) { // 毫无状态变化，超时
                    run()
                }
            }
        }
    }

    /**
     * 隐藏封面
     */
    fun hideCover(currentTime: Long) {
        // -1 forces the hide; otherwise the time must be at least 100 ms from buildTime, so with
        // buildTime 5000 a tick at 5050 keeps the cover and one at 5100 hides it.
        if (cover != null && cover?.visibility != View.GONE) {
            if ((currentTime == -1L || abs(buildTime - currentTime) >= 100)) {
                preview.visibility = View.VISIBLE
                cover?.visibility = View.GONE
                UiLogger.logDebug(logTag, "hideCover buildBeforeTime:${buildTime} currentTime:$currentTime")
            }
        }
    }

    private fun setupListeners() {
        preview.setPlayerListener(object : FPreview.PlayerListener {
            // Shared by scheduleSnapshot() and fixCover(), and reset to 0 before each polling run.
            private var retryCount = 0

            /**
             * 启动轮询获取渲染画面
             */
            private fun scheduleSnapshot() {
                // Each pass runs on the light pool, and each retry is posted to the main thread,
                // which sends the next pass back to the pool.
                ThreadPoolUtils.executeLight(Runnable {
                    // Polling ends, and the cover is hidden, once no cover is showing or playback
                    // has been requested.
                    if (cover == null || cover?.visibility == View.GONE || playRequested) {
                        UiLogger.logDebug(logTag, "fixCover：snapshot return")
                        post {
                            hideCover(-1L)
                        }
                        return@Runnable
                    }
                    // Size not known yet: retry in 200 ms without counting a retry.
                    if (videoWidth == 0 || videoHeight == 0) {
                        UiLogger.logDebug(logTag, "fixCover：getVideoWidth() == 0 || getVideoHeight() == 0")
                        postDelayed({ scheduleSnapshot() }, 200)
                        return@Runnable
                    }
                    val engine = virtualListener?.getEngine()
                    val snapshot = engine?.getSnapshot(preview.context, buildTime, videoWidth, videoHeight, true)
                    if (snapshot != null) {
                        // 全空或纯色的截屏视为画面尚未渲染
                        val emptyBitmap = Bitmap.createBitmap(snapshot.width, snapshot.height, snapshot.config)
                        val solidColorBitmap = Bitmap.createBitmap(snapshot.width, snapshot.height, snapshot.config)
                        val hasRendered = !(emptyBitmap.sameAs(snapshot) || solidColorBitmap.also {
                            val color = snapshot.getPixel(0, 0)
                            it.eraseColor(Color.rgb(color and 0x00FF0000 shr 16, color and 0x0000FF00 shr 8, color and 0x000000FF))
                        }.sameAs(snapshot))
                        if (hasRendered) {
                            UiLogger.logDebug(logTag, "fixCover：已有渲染画面，隐藏封面")
                            post {
                                hideCover(-1L)
                            }
                            return@Runnable
                        }
                    }
                    UiLogger.logDebug(logTag, "fixCover：等待画面渲染出来")
                    // Retries run every 100 ms. Every third retry nudges the seek by retryCount /
                    // 4 ms in integer math, so retry 3 moves 0 ms and retry 12 moves 3 ms. Within
                    // 300 ms of the end it seeks back, clamped at 0; otherwise it seeks forward,
                    // clamped at duration.
                    retryCount++
                    postDelayed({
                        if (retryCount % 3 == 0) {
                            if (duration - currentPosition < 300) {
                                UiLogger.logDebug(logTag, "fixCover：画面未渲染出来，seek - ${retryCount / 4}")
                                preview.seekTo(max(0L, currentPosition - retryCount / 4))
                            } else {
                                UiLogger.logDebug(logTag, "fixCover：画面未渲染出来，seek + ${retryCount / 4}")
                                preview.seekTo(min(currentPosition + retryCount / 4, duration.toLong()))
                            }
                        }
                        scheduleSnapshot()
                    }, 100)
                })
            }

            /**
             * 判断是否需要截屏,生成缩略图,修改封面
             */
            private fun fixCover() {
                // Adds scene durations to find the scene holding buildTime. Bounds are inclusive
                // and the loop does not stop, so a buildTime on a boundary takes the later scene.
                // A matching scene with no first media object throws.
                val scenes = virtualListener?.getScenes()
                var copyMediaObject: MediaObject? = null
                var startTime: Long = 0
                if (scenes != null) {
                    for (scene in scenes) {
                        if (buildTime >= startTime && buildTime <= startTime + scene.getDurationMillis()) {
                            copyMediaObject = scene.firstMediaObject()!!.copy()
                        }
                        startTime += scene.getDurationMillis()
                    }
                }
                // With no matching scene, polling runs only if a cover is already visible.
                if (copyMediaObject == null) {
                    if (cover != null && cover?.visibility == View.VISIBLE) {
                        scheduleSnapshot()
                    }
                    return
                }
                // A clip or show rect, or a ratio mismatch such as 1920x1080 video against a
                // 1080x1920 media object, skips the thumbnail and polls rendered frames directly.
                val hasMatrix = copyMediaObject.clipRectCopy.isEmpty.not() || copyMediaObject.showRectCopy.isEmpty.not()
                val hasResized = videoWidth != 0 && videoHeight != 0 && (videoWidth * 1f / videoHeight) != (copyMediaObject.width * 1f / copyMediaObject.height)
                if (hasMatrix || hasResized) {
                    UiLogger.logDebug(logTag, "fixCover：比例不一致或者有做过矩阵，直接截屏不获取缩略图")
                    UiLogger.logDebug(logTag, "fixCover：开始提取渲染画面")
                    retryCount = 0
                    scheduleSnapshot()
                    return
                }
                UiLogger.logDebug(logTag, "fixCover：getSnapshot:${buildTime}")
                val bitmap = virtualListener?.getEngine()?.getSnapshot(preview.context, buildTime, -1, -1, false)
                // Rotation is reset only on the copy, before it shapes the thumbnail, which is
                // capped by previewMaxWH.
                copyMediaObject.setRotation(0)
                val thumb = ScaleBitmapUtils.createThumbnailFromBitmap(copyMediaObject, bitmap, previewMaxWH, context)
                // showCover() touches views, so it runs on the main thread; a null thumbnail hides
                // the cover and starts no polling.
                post {
                    showCover(thumb)
                    if (thumb != null) {
                        UiLogger.logDebug(logTag, "fixCover：开始提取渲染画面")
                        retryCount = 0
                        scheduleSnapshot()
                    }
                }
            }

            override fun onPlayerCompletion() {
                playRequested = false
                playbackListener?.onCompletion()
            }

            override fun onPlayerError(what: Int, extra: Int, errorInfo: String) {
                playRequested = false
                playbackListener?.onErrorWithMessage(what, extra, errorInfo)
            }

            override fun onPlayerPrepared() {
                playbackListener?.onPrepared()
                // Listeners hear onPrepared first; cover work then runs off the main thread.
                ThreadPoolUtils.executeLight(Runnable { fixCover() })
            }
        })
        preview.setOnProgressListener(object : FPreview.OnProgressListener {
            override fun onProgress(currentPosition: Long) {
                // false marks a tick from the player; notifyProgress() sends true.
                playbackListener?.onPlayStateChanged(currentPosition.toInt(), false)
                if (virtualListener?.isReady() == false || playRequested) {
                    hideCover(currentPosition)
                }
                checkCompletion(currentPosition)
                // Clearing the flag at the end lets play() rewind to 0 next time.
                if (currentPosition >= duration) {
                    playRequested = false
                }
            }
        })
    }

    fun stop() {
        playRequested = false
        preview.stop()
        // Passing -1 ends tracking and cancels the watchdog.
        checkCompletion(-1)
    }

    fun isPlayRequested(): Boolean {
        return playRequested
    }

    val isPlaying: Boolean
        get() = preview.isPlaying

    fun pause() {
        playRequested = false
        preview.pause()
        checkCompletion(-1)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (previewSize.x != preview.measuredWidth || previewSize.y != preview.measuredHeight) {
            previewSize.set(preview.measuredWidth, preview.measuredHeight)
            onInfoListener?.onInfo(preview.measuredWidth, preview.measuredHeight)
        }
    }

    fun refreshPreview() {
        preview.refresh()
    }

    fun releasePlayer() {
        playRequested = false
        preview.release()
    }

    fun resetPlayer() {
        playRequested = false
        preview.reset()
    }

    /**
     * Watchdog: it fires 4 s after startPlayback() unless checkCompletion() removed it, or
     * directly after 16 stalled ticks. It reports error -100 and resets the stall counters.
     */
    override fun run() {
        if (progressTracking) {
            UiLogger.logDebug(logTag, "播放器出现异常")
            progressTracking = false
            lastPosition = 0
            completeCount = 0
            playbackListener?.onErrorWithMessage(-100, 0, "")
        }
    }

    fun seekToFraction(time: Float) {
        // time is in seconds and the player takes milliseconds: 1.5 gives 1500.
        preview.seekTo((time * 1000).toLong())
    }

    fun setAspectRatioFitMode(aspectRatioFitMode: AspectRatioFitMode) {
        fitMode = aspectRatioFitMode
    }

    fun setOnInfoListener(listener: PlayerListener.OnInfoListener?) {
        onInfoListener = listener
    }

    fun setOnPlaybackListener(listener: PlayerListener.Listener?) {
        playbackListener = listener
    }

    fun setVirtualListener(virtualListener: VirtualListener, buildTime: Long) {
        this.virtualListener = virtualListener
        this.buildTime = buildTime
    }

    fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {
        preview.setZOrderMediaOverlay(isMediaOverlay)
    }

    fun setZOrderOnTop(onTop: Boolean) {
        preview.setZOrderOnTop(onTop)
    }

    fun seekToFractionAlt(time: Float, pos: Int) {
        preview.seekTo((time * 1000).toLong())
    }

    fun seekToPosition(pos: Long) {
        preview.seekTo(pos)
    }

    /**
     * Forwards an outside position with the true flag, unlike player ticks.
     */
    fun notifyProgress(pos: Long) {
        playbackListener?.onPlayStateChanged(pos.toInt(), true)
    }

    fun showCover(bitmap: Bitmap?) {
        showCoverMode(bitmap, 1)
    }

    /**
     * A null bitmap hides the cover. A new ImageView is made when there is none or the mode
     * changes, and it is added last, so it draws above the preview.
     */
    fun showCoverMode(bitmap: Bitmap?, mode: Int) {
        UiLogger.logDebug(logTag, "showCover")
        if (bitmap == null) {
            hideCover(-1)
            return
        }
        if (cover == null || mode != coverMode) {
            val coverLayoutParams = ViewGroup.LayoutParams(-1, -1)
            if (cover != null) removeView(cover)
            cover = ImageView(context)
            cover?.scaleType = ImageView.ScaleType.FIT_CENTER
            addView(cover, coverLayoutParams)
            coverMode = mode
        }
        cover?.setImageBitmap(bitmap)
        cover?.visibility = View.VISIBLE
    }

    fun play() {
        playRequested = true
        // A position at or past the duration rewinds to 0 before starting.
        if (duration <= currentPosition.toInt()) {
            seekToPosition(0)
        }
        startPlayback()
    }

    /**
     * Resets the stall counters and arms the watchdog before starting; calling it directly skips
     * the playRequested flag and the rewind.
     */
    fun startPlayback() {
        UiLogger.logDebug(logTag, "starting")
        lastPosition = 0
        completeCount = 0
        progressTracking = true
        postDelayed(this, 4000L)
        preview.start()
    }

    companion object {
        /**
         * Cap for previewMaxWH on screens at least this wide.
         */
        private const val xMaxPreviewWH = 960
    }
}
