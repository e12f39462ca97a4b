/*
 * Wraps an FAudioPlayer to play, trim and export a list of music layers, and builds audio waveform
 * data off the main thread. Callers add layers with addMusic or loadMusic, hand them to the player
 * with commitMusicList, then drive playback with start, pause, seekTo and stop. While playing is
 * true, a single-thread executor posts a progress message every 100 ms to a main-looper handler,
 * which reports the player's current position to the registered listener. The player's own
 * callbacks also feed that listener. Export copies the layers and merges their clips through
 * VideoClipper on a background thread.
 */
package com.cylerix.core

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.ffmpeg.MediaEditor
import app.ffmpeg.VideoClipper
import app.ffmpeg.VideoClipper.Companion.ClipSegment
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.cache.FunctionDataMange
import com.cylerix.core.listener.AudioWaveListener
import com.cylerix.core.listener.ExportListener
import com.cylerix.core.listener.PlayerListener
import com.cylerix.core.models.media.Music
import com.cylerix.core.models.shader.ExportAudioConfig
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.core.wave.AudiaWaveUtil
import com.cylerix.core.wave.AudioWaveInfo
import com.syvitia.video.framework.api.FAudioPlayer
import com.syvitia.video.framework.api.FPreview
import com.syvitia.video.framework.api.layer.FMusicLayer
import com.syvitia.video.framework.api.layer.FShaderLayer
import com.syvitia.video.premiere.api.function.IFunction
import com.syvitia.video.premiere.api.function.impl.audio.EPcm
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VirtualAudio(context: Context) : PlayerListener {
    /**
     * Read by progressTask on the executor thread; setting it to false ends the progress loop.
     */
    private var playing = false
    private val player = FAudioPlayer(context, true)
    private var listener: PlayerListener.Listener? = null
    private val progressMessageWhat = 100
    /**
     * Layers staged by addMusic; the player only sees them after commitMusicList.
     */
    private val musicList: ArrayList<FMusicLayer> = ArrayList<FMusicLayer>()
    /**
     * Runs progress loops one at a time, so a second start queues its loop behind one that is
     * still running.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        // Property initializers run in declaration order, so player is already built when this
        // registers its callbacks.
        setupPlayerListeners()
    }

    private val progressTask: Runnable = object : Runnable {
        override fun run() {
            // The loop exits within about 100 ms after pause, stop, reset, completion or an error
            // clears playing.
            while (playing) {
                val msg = Message()
                msg.what = progressMessageWhat
                handler.sendMessage(msg)
                try {
                    Thread.sleep( 100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }


    private val handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // Position updates are delivered on the main thread, and only while a listener is set.
            if (msg.what == progressMessageWhat && listener != null) {
                listener?.onPlayStateChanged(player.currentPosition.toInt(), false)
            }
            return false
        }
    })

    private val dataManager =
        FunctionDataMange(object : FunctionDataMange.LayerListener {
            override fun onLayersChanged() {
                TODO("Not yet implemented")
            }

            override fun findLayer(function: IFunction): FShaderLayer {
                TODO("Not yet implemented")
            }

        })

    fun addMusic(
        music: Music
    ) {
        val emusic = music.toEMusic()
        val musicLayer = FMusicLayer(music.musicPath)
        val pcm = EPcm(emusic)
        musicLayer.setPcmTransformer(pcm.pcmTransformer)
        // The new layer is placed at the position VirtualUtils reports for the current list, not
        // at zero.
        val maxTimelineTo = VirtualUtils.getMusicMaxTimelineTo(musicList, 0, null)
        // The span is the duration times 1000; for example, a duration of 2.5 and a start of 0
        // give the range 0 to 2500.
        musicLayer.setTimelineRange(maxTimelineTo, maxTimelineTo + (music.duration * 1000f).toLong())
        musicLayer.speed = emusic.speed
        musicLayer.startTime = emusic.startTime
        // The layer id is copied back so that both music objects can be matched to this layer
        // later.
        music.id = musicLayer.id
        emusic.id = musicLayer.id
        dataManager.registerFunction(pcm)
        musicList.add(musicLayer)
    }

    fun commitMusicList() {
        // Needed after any addMusic or loadMusic, otherwise the player keeps its previous layers.
        player.musicList = musicList
        player.build()
    }

    fun isPlaying() = playing
    fun pause() {
        player.pause()
        playing = false
    }

    fun release() {
        // Resetting first clears playing so the progress loop ends; shutdownNow then interrupts
        // its sleep.
        reset()
        executor.shutdownNow()
    }

    fun reset() {
        player.reset()
        musicList.clear()
        playing = false
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
    }

    fun loadMusic(path: String) {
        // Replaces the whole list with one layer, but the caller still has to call
        // commitMusicList.
        reset()
        val music = VirtualUtils.createMusic(path)
        addMusic(music)
    }

    fun setListener(listener: PlayerListener.Listener?) {
        this.listener = listener
    }

    companion object {
        private val className = VirtualAudio::class.java.simpleName
        val tag: String
            get() = className

        @JvmStatic
        fun getWavePointInfo(
            path: String,
            startTimeSecond: Float,
            durationSecond: Float,
            pointNum: Int,
            listener: AudioWaveListener
        ) {
            ThreadPoolUtils.executeLight(Runnable {
                // Converts seconds to microseconds; a start of 2.0 s becomes 2,000,000.
                val base = 1000000F
                val startTime = (startTimeSecond * base).toLong()
                // the range end lies pointNum * durationSecond seconds after the start
                val duration = (pointNum * durationSecond * base).toLong()
                val wave = AudiaWaveUtil(path, pointNum, startTime, startTime + duration, durationSecond)
                wave.generate { data, secStart, secEnd -> listener.onWaveUpdate(AudioWaveInfo(path, data, secStart, secEnd)) }
            })
        }

        @JvmStatic
        fun getWavePointInfo(path: String, pointNum: Int, listener: AudioWaveListener) {
            ThreadPoolUtils.executeLight(Runnable {
                // Without a range, the whole file at path is sampled into pointNum points.
                val wave = AudiaWaveUtil(path, pointNum)
                wave.generate { data, secStart, secEnd -> listener.onWaveUpdate(AudioWaveInfo(path, data, secStart, secEnd)) }
            })
        }
    }

    fun start() {
        player.start()
        playing = true
        // After release the executor rejects new tasks, so in that case playback starts without
        // progress polling.
        if (!executor.isShutdown) {
            executor.execute(progressTask)
        }
    }

    fun setTimelineRange2(start: Float, end: Float) {
        // This only applies when there is exactly one layer. For example, start 1.5 and end 4.0
        // set the range 0 to 2500 and the start time to 1500.
        if (musicList.size in 1..1) {
            musicList[0].setTimelineRange(0, ((end - start) * 1000).toLong())
            musicList[0].startTime = (start * 1000).toLong()
        }
    }

    /**
     * @desc 获取单个音轨裁剪起点
     */
    fun getSingleMusicStartTime(): Long {
        // Returns 0 when there are no layers or there are several.
        return if (musicList.size in 1..1) {
            musicList[0].startTime
        } else {
            0
        }
    }

    /**
     * @desc 导出音频
     * @param videoConfig 音频的导出配置
     */
    fun exportAudio(
        context: Activity,
        filePath: String,
        videoConfig: ExportAudioConfig,
        listener: ExportListener
    ) {
        // Copies the list so that later calls to addMusic or reset on the caller's thread do not
        // change the layers being exported.
        val layers = ArrayList(musicList)
        ThreadPoolUtils.executeBackground(Runnable {
            val segmentList = mutableListOf<ClipSegment>()
            layers.forEach {
                val clipSegment = ClipSegment()
                clipSegment.path = it.musicPath
                clipSegment.start = it.getStartTime()
                clipSegment.duration = it.duration
                segmentList.add(clipSegment)
            }
            VideoClipper.clipAndMerge(segmentList, filePath,
                object : MediaEditor.TaskCallback {
                    override fun onSuccess() {
                        // A code of 0 signals success and 1 signals failure; results are posted
                        // through the Activity's UI thread.
                        context.runOnUiThread(Runnable { listener.onExportEnd(0, 0, "") })
                    }

                    override fun onFailure() {
                        context.runOnUiThread(Runnable { listener.onExportEnd(1, 0, "") })
                    }

                    override fun onProgress(progress: Float) {
                        // Progress is truncated to an int and reported against a total of 100.
                        context.runOnUiThread(Runnable { listener.onExporting(progress.toInt(), 100) })
                    }
                })
        })
    }

    fun stop() {
        player.stop()
        playing = false
    }

    fun setupPlayerListeners() {
        player.setPlayerListener(object : FPreview.PlayerListener {
            override fun onPlayerPrepared() {
                listener?.onCompletion()
            }

            override fun onPlayerCompletion() {
                playing = false
                listener?.onPrepared()
            }

            override fun onPlayerError(what: Int, extra: Int, msg: String?) {
                playing = false
                listener?.onPrepared()
                listener?.onErrorWithMessage(what, extra, msg)
            }
        })
        // This reports positions directly alongside the 100 ms polling, so the listener can
        // receive both.
        player.setOnProgressListener { pos -> listener?.onPlayStateChanged(pos.toInt(), false) }
    }

}
