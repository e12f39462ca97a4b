/*
 * Lists the three ways ReverseHandler can treat audio: keep the original, remove it, or reverse
 * it.
 */
package com.rendatia.ffmpeg.enums

enum class ReverseType {
    KEEP_AUDIO, REMOVE_AUDIO, REVERSE_AUDIO
}
