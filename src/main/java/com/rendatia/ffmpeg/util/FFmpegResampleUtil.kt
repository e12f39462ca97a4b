/*
 * Loads the igg_ffmpeg native library when the companion first initialises, then resamples 16-bit
 * PCM bytes natively from a given rate to 44100 Hz.
 */
package com.rendatia.ffmpeg.util

class FFmpegResampleUtil {

    companion object {
        init {
            System.loadLibrary("igg_ffmpeg")
        }

        /*
        inputByteArrayPCM16 为 16位
         */
        public fun resample(
            inputByteArrayPCM16: ByteArray,
            inRate: Int
        ) = resmpleNative(inputByteArrayPCM16, inRate, 44100)

        external fun resmpleNative(input: ByteArray, inRate: Int, outRate: Int): ByteArray
    }

}
