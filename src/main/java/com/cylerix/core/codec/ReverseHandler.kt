/*
 * Runs one video reversal at a time through an FFmpeg-backed reverse handler and reports an
 * estimated percentage to a CommonListener. startReverse first waits on a background thread for
 * any unfinished earlier task. It then resets timing state through setSource, starts the native
 * handler, seeds an estimate and runs this object on a light thread, where run polls elapsed time
 * against the estimate. Progress callbacks from the native handler refine the estimate from how
 * long completed splits took. The finished and stopped flags end both the wait and the polling
 * loop.
 */
package com.cylerix.core.codec

import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import app.progress.TaskListener
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.listener.CommonListener
import com.cylerix.core.models.media.VideoInfo
import com.cylerix.core.models.type.VReverseType
import com.cylerix.core.utils.VirtualUtils

class ReverseHandler : Runnable {

    companion object {
        /**
         * Created lazily on first read, so getInstance returns the same non-null object each time.
         */
        private var shared: ReverseHandler? = null
            get() {
                if (field == null) {
                    field = ReverseHandler()
                }
                return field
            }

        fun getInstance(): ReverseHandler {
            return shared!!
        }
    }

    private val tag = "ReverseCoreHandler"
    /**
     * Starts true so the first startReverse does not wait; setSource sets it false, and the cancel
     * and complete callbacks set it back.
     */
    private var finished = true
    private var ffmpegHandler: com.rendatia.ffmpeg.reverse.ReverseHandler? = null
    private var listener: CommonListener? = null

    fun stop() {
        stopped = true
        ffmpegHandler?.cancel()
    }

    private val splitSeconds = 10
    private var baseTime = 1500L
    private var totalEstimateMs = 0L
    private var stopped = false
    private var startTimeMs = 0L
    private var lastUpdateTime = 0L
    /**
     * -1 means no estimate yet; estimateTime computes it on its first call after setSource.
     */
    private var splitSize = -1
    private var completedSplits = 1
    private var lastProgress = -1f

    private var videoInfo: VideoInfo? = null

    private val ffListener = object : TaskListener {
        override fun onStart() {
            finished = true
            listener?.onError(-1, "")
            UiLogger.logDebug(tag, "倒放失败")
        }

        // Only multi-split progress updates the estimate; with a single split the initial estimate
        // stays in force.
        override fun onProgress(iSplitSize: Int, index: Int, progress: Float) {
            if (iSplitSize > 1) {
                splitSize = iSplitSize
                completedSplits = index + 1
                lastUpdateTime = System.currentTimeMillis()
                estimateTime()
                UiLogger.logDebug(
                    tag,
                    "倒放进度：$progress  iSplitSize:$iSplitSize index:$index"
                )
            }
        }

        override fun onCancel() {
            finished = true
            UiLogger.logDebug(tag, "取消成功")
        }

        override fun onComplete() {
            finished = true
            listener?.onSuccess()
            UiLogger.logDebug(tag, "倒放成功")
        }

    }

    private fun estimateTime() {
        if (splitSize == -1) {
            // One split per started 10 seconds of duration: for example, 25000 / 10000 = 2.5,
            // rounded up to 3.
            splitSize = Math.ceil((videoInfo?.duration!! / (splitSeconds * 1000f)).toDouble()).toInt()

            val minSize = Math.min(videoInfo!!.height, videoInfo!!.width)
            if (minSize >= 1080) {
                // For 1080p or larger the base grows with bitrate: for example, videoRate
                // 8,000,000 gives 8,000,000 / 1000 / 2 = 4000 ms per split, above the 1500
                // default. Three splits then give an estimate of 12000 ms.
                baseTime = Math.max(videoInfo!!.videoRate / 1000 / 2L, baseTime)
            }

            totalEstimateMs = Math.max(splitSize * baseTime, baseTime)

            UiLogger.logDebug(
                tag,
                "码率：${videoInfo!!.videoRate}"
            )
            if (splitSize >= 2) {
                totalEstimateMs *= (1L)
            }
            startTimeMs = System.currentTimeMillis()
        }

        if (splitSize >= 2) {
            if (lastUpdateTime > 0) {
                // Extrapolates from the measured time per completed split: for example, 8000 ms
                // after 2 of 3 splits gives 8000 / 2 * 3 = 12000 ms.
                totalEstimateMs =
                    ((lastUpdateTime - startTimeMs) * 1f / completedSplits * splitSize).toLong()
            }
        }

        UiLogger.logDebug(
            tag,
            "预估耗时：$totalEstimateMs"
        )

    }

    override fun run() {
        while (!finished && !stopped) {
            val progress =
                (System.currentTimeMillis() - startTimeMs) * 1f / totalEstimateMs
            val minProgress = Math.min(
                progress,
                99f
            )
            // Reports only increases, so listeners never see progress go backwards. For example,
            // 6000 ms elapsed of a 12000 ms estimate gives 0.5, reported as 50.
            if (minProgress > lastProgress) {
                listener?.onProgress(100 * minProgress)
                lastProgress = minProgress
            }
            Thread.sleep(100)
        }
    }

    fun setSource(filePath: String) {
        // Resets all per-task estimate state so a new task does not inherit the previous one's
        // splits, timings or last reported progress.
        finished = false
        videoInfo = VirtualUtils.getVideoInfo(filePath)
        totalEstimateMs = 0L
        splitSize = -1
        startTimeMs = 0L
        lastUpdateTime = 0L
        completedSplits = 1
        lastProgress = -1f
        UiLogger.logDebug(
            "ReverseCoreHandler",
            "原视频时长：${videoInfo?.duration}"
        )
    }

    fun startReverse(
        mediaPath: String,
        mediaPathDest: String,
        type: VReverseType,
        listener: CommonListener
    ) {
        this.listener = listener
        if (!FileUtils2.pathExists(mediaPath)) {
            listener.onError(-1, "")
            return
        }
        listener.onStart()
        stopped = false
        ThreadPoolUtils.executeBackground {
            // wait for a previous reverse task to finish
            while (ffmpegHandler != null && !finished) {
                Thread.sleep(300)
                UiLogger.logDebug(
                    tag, "还有任务未结束"
                )
                // A stop request ends the wait and also keeps a new task from starting.
                if (stopped) {
                    break
                }
            }
            if (!stopped) {
                setSource(mediaPath)
                ffmpegHandler =
                    com.rendatia.ffmpeg.reverse.ReverseHandler(
                        mediaPath,
                        mediaPathDest,
                        VReverseType.toEType(type),
                        ffListener
                    )
                ffmpegHandler?.start()
                // Must run before the polling loop starts so that startTimeMs and totalEstimateMs
                // are set for the division in run.
                estimateTime()
                ThreadPoolUtils.executeLight(this)
            }
        }
    }


}
