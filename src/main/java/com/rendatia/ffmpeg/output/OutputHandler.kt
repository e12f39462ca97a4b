/*
 * Declares two private native methods: one takes source and target paths and returns a Long, and
 * the other takes a Long.
 */
package com.rendatia.ffmpeg.output

class OutputHandler {

    private external fun initNative(source: String, target: String): Long

    private external fun handleTrackNative(track: Long)

}
