package com.rendatia.soundtouch

import android.util.Log
import app.codec.ShortByteCodec

class SoundTouchHandler(pitch: Float) {

    private var handle: Long

    private val logTag = "SoundTouchMgr"

    private external fun newHandler(pitch: Float): Long
    private external fun releaseNative(handle: Long)
    private external fun updatePitchNative(handle: Long, pitch: Float)

    /**
     * Returns the number of samples processed, and modifies the
     * array buffer.
     */
    private external fun getBytesNative(handle: Long, buffer: ShortArray): Int

    /**
     * @param buffer Raw audio array of linear pcm
     */
    private external fun putBytesNative(handle: Long, buffer: ShortArray, count: Int)

    init {
        System.loadLibrary("igg_soundtouch")
        // handle is created once here and passed to every later native call.
        handle = newHandler(pitch)
        Log.i(logTag, "本地handle值为" + handle)
    }

    fun setPitch(pitch: Float) {
        updatePitchNative(handle, pitch)
    }

    fun release() {
        Log.i(logTag, "releaseData调用，线程为" + Thread.currentThread().id)
        releaseNative(handle)
    }

    /**
     * @param byteArray Raw audio array of linear pcm
     */
    fun processAudio(byteArray: ByteArray): ByteArray {
        Log.i(logTag, "whine调用，线程为" + Thread.currentThread().id)
        // Empty input is returned as is, without reaching the native side.
        if (byteArray.isEmpty()) return byteArray
        val startTime = System.currentTimeMillis()
        val shortArray = ShortByteCodec.toShortArray(byteArray)
        // Shorts are treated as interleaved stereo, so the count is per channel: 4096 shorts give
        // 2048 samples.
        val sampleSize = shortArray.size / 2 //默认的channelCount为2
        putBytesNative(
            handle,
            shortArray,
            sampleSize
        )
        val bufLen = shortArray.size
        // Output is sized like the input; only the samples the native side returns are kept,
        // two shorts each, so a call that returns fewer (its latency) adds no silence.
        val resultBuf = ShortArray(bufLen)
        val received = getBytesNative(
            handle,
            resultBuf
        )
        val handledArray = ShortByteCodec.toByteArray(resultBuf.copyOf(received * 2))
        val endTime = System.currentTimeMillis()
        Log.i(logTag, "handledArray大小为${handledArray.size};变声处理时长为:${endTime - startTime}")
        return handledArray
    }
}
