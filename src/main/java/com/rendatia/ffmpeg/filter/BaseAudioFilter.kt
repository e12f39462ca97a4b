/*
 * Every construction of a subclass loads the igg_ffmpeg native library, and two private native
 * methods each take a config string, one of them also taking and returning a byte array.
 */
package com.rendatia.ffmpeg.filter

abstract class BaseAudioFilter {

    init {
        System.loadLibrary("igg_ffmpeg")
        this.javaClass.simpleName
    }

    private external fun filterNative(config: String, data: ByteArray): ByteArray

    private external fun initNative(config: String)

}
