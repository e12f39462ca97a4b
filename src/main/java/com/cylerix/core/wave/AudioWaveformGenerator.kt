/*
 * Serves as an asynchronous MediaCodec callback that decodes audio and reduces the PCM output to
 * RMS points for a waveform. Input buffers are filled from a MediaExtractor until it returns no
 * data, and then end of stream is queued. Output buffers are parsed by bit depth, reading only the
 * first channel of stereo frames. Samples are grouped into RMS values whose group size comes from
 * the output format, durationUs and expectPoints. When the end-of-stream flag arrives on output,
 * onFinish receives the points with their max and min.
 */
package com.cylerix.core.wave

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import app.editor.log.UiLogger
import java.nio.ByteBuffer
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 音频波形图生成器
 */
class AudioWaveformGenerator : MediaCodec.Callback() {

    private var tag = "AudioWaveformGenerator"
    /**
     * lateinit: reading it in onInputBufferAvailable before it is assigned throws.
     */
    private lateinit var extractor: MediaExtractor
    private var samples = arrayListOf<Float>()
    private var onFinish: (ArrayList<Float>, Float, Float) -> Unit = { _, _, _ -> }

    /**
     * Set once the extractor yields no data, so later input callbacks queue nothing after end of
     * stream.
     */
    private var inputEnded = false

    // 音频属性
    private var sampleRate = 0
    private var channelCount = 0
    private var bitsPerSample = 0
    private var isFloatPcm = false
    private var totalFrames = 0L
    private var durationUs = 0L

    // 计算用
    private var samplesPerPoint = 0L
    /**
     * samplesInGroup counts the samples in the current RMS group, and sumSquares holds the sum of
     * their squares.
     */
    private var samplesInGroup = 0L
    private var sumSquares = 0.0
    private var maxValue = 0f
    private var minValue = 0f
    private var expectPoints = 0
    // 累积单个样本
    private fun accumulateSample(sample: Float) {
        // 重置累积器
        if(samplesInGroup == samplesPerPoint) {
            val rms = sqrt(sumSquares / samplesPerPoint).toFloat()
            samples.add(rms)
            if(rms > maxValue) maxValue = rms
            if(rms < minValue) minValue = rms
            samplesInGroup = 0L
            sumSquares = 0.0
        }
        samplesInGroup++
        sumSquares += sample.toDouble().pow(2.0)
    }

    private fun readPcm16(count: Int, buffer: ByteBuffer){
        // The low byte is masked and the high byte sign-extended, giving signed 16-bit values,
        // e.g. bytes 0x00, 0x40 give 16384/32768 = 0.5. Stereo frames skip the second channel's
        // two bytes.
        val divider = if(channelCount == 2) 4 else 2
        for(i in 0 until (count / divider)) {
            val sample = (((buffer.get().toInt() and 0xFF) or (buffer.get().toInt() shl 8)) / 32768.0f)
            if (channelCount == 2) {
                buffer.get(); buffer.get()
            }
            accumulateSample(sample)
        }
    }

    private fun readPcm32(count: Int, buffer: ByteBuffer){
        // Four little-endian bytes are combined; float PCM reinterprets the bits, and integer PCM
        // divides by 2^31. Channel counts other than 2 are read as mono.
        val divider = if(channelCount == 2) 8 else 4
        for(i in 0 until (count / divider)) {
            val raw = ((buffer.get().toLong() and 0xFF) or ((buffer.get().toLong() and 0xFF) shl 8)
                    or ((buffer.get().toLong() and 0xFF) shl 16) or (buffer.get().toLong() shl 24))
            val sample = if (isFloatPcm) Float.fromBits(raw.toInt()) else raw / 2147483648f
            if (channelCount == 2) {
                buffer.get(); buffer.get(); buffer.get(); buffer.get()
            }
            accumulateSample(sample)
        }
    }

    private fun readPcm8(count: Int, buffer: ByteBuffer){
        // Stereo frames take two bytes and the second is skipped; a byte of 192 gives
        // (192-128)/128 = 0.5.
        val divider = if(channelCount == 2) 2 else 1
        for(i in 0 until (count / divider)) {
            // The unsigned byte is centred on 128 and divided by 128.
            val sample = ((buffer.get().toInt() and 0xFF) - 128) / 128.0f
            if (channelCount == 2) {
                buffer.get()
            }
            accumulateSample(sample)
        }
    }


    /**
     * Errors are only logged and onFinish is not called.
     */
    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        Log.e(tag, "onError", e)
    }

    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        if(inputEnded) return
        val buffer = codec.getInputBuffer(index) ?: return
        // A result of zero or below (the extractor reports -1 at the end) ends input.
        val bufferSize = extractor.readSampleData(buffer, 0)
        if (bufferSize > 0) {
            codec.queueInputBuffer(index, 0, bufferSize, extractor.sampleTime, 0)
            extractor.advance()
        } else {
            inputEnded = true
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            UiLogger.logDebug(tag, "inputEof allcount:${samples.size}")
        }
    }

    override fun onOutputBufferAvailable(
        codec: MediaCodec,
        index: Int,
        info: MediaCodec.BufferInfo
    ) {
        if (info.size > 0) {
            Log.d(tag, "onOutputBufferAvailable:index:$index info:${info.presentationTimeUs}")

            val outputBuffer:ByteBuffer? = codec.getOutputBuffer(index)
            outputBuffer?.let { buffer ->
                val size = info.size
                // Reads start at the decoded data's offset and cover info.size bytes.
                buffer.position(info.offset)
                when(bitsPerSample){
                    16 -> readPcm16(size, buffer)
                    32 -> readPcm32(size, buffer)
                    8 -> readPcm8(size, buffer)
                }
            }
        }
        // Every buffer is released, including empty ones, before the end-of-stream check.
        codec.releaseOutputBuffer(index, false)
        // Fires once decoding ends, after all output has been read.
        if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // The callback receives the live samples list, not a copy.
            onFinish.invoke(samples, maxValue, minValue)
        }
    }

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

        // The pcm-encoding key is only read on API 24 and later. Otherwise, or for unknown
        // encodings, 16-bit is assumed.
        bitsPerSample = if (Build.VERSION.SDK_INT >= 24 && format.containsKey("pcm-encoding")) {
            when (format.getInteger("pcm-encoding")) {
                2 -> 16 // AudioFormat.ENCODING_PCM_16BIT
                3 -> 8 // AudioFormat.ENCODING_PCM_8BIT
                4-> 32 // AudioFormat.ENCODING_PCM_FLOAT
                else -> 16
            }
        } else {
            16
        }
        // Only encoding 4 sets this, and it also maps to 32 bits, so readPcm32 reinterprets those
        // bits as floats.
        isFloatPcm = Build.VERSION.SDK_INT >= 24 && format.containsKey("pcm-encoding") &&
                format.getInteger("pcm-encoding") == 4
        // Example: 44100 Hz and 2,000,000 µs give 88200 frames, and 100 expected points give 882
        // samples per point. An expectPoints of 0 makes this division throw ArithmeticException.
        totalFrames = sampleRate * durationUs / 1_000_000L
        samplesPerPoint = totalFrames / expectPoints
    }
}
