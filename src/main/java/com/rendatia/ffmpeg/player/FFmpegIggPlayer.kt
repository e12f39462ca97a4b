/*
 * Declares two private native methods: one takes a URL and a surface and returns a Long, and the
 * other takes a Long handle.
 */
package com.rendatia.ffmpeg.player

class FFmpegIggPlayer {
    private external fun initNative(url: String, surface: Any): Long

    private external fun playNative(handle: Long)

}
