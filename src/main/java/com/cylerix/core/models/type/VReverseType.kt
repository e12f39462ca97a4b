/*
 * Audio handling choices for a reversed video, mapped one to one onto the ffmpeg ReverseType.
 */
package com.cylerix.core.models.type

import com.rendatia.ffmpeg.enums.ReverseType

enum class VReverseType {
    KEEP_AUDIO,
    REMOVE_AUDIO,
    REVERSE_AUDIO;

    companion object {
        @JvmStatic
        fun toEType(value: VReverseType): ReverseType {
            // There is no else branch, so adding a constant without a mapping fails to compile.
            return when (value) {
                KEEP_AUDIO -> ReverseType.KEEP_AUDIO
                REMOVE_AUDIO -> ReverseType.REMOVE_AUDIO
                REVERSE_AUDIO -> ReverseType.REVERSE_AUDIO
            }
        }
    }
}
