/*
 * Flip options for media, with a conversion to EFlipType and a lookup from a stored integer.
 */
package com.cylerix.core.models.type

import com.syvitia.video.premiere.api.model.type.EFlipType

enum class FlipType {
    FLIP_TYPE_NONE,
    FLIP_TYPE_HORIZONTAL,
    FLIP_TYPE_VERTICAL,
    FLIP_TYPE_VERTICAL_HORIZONTAL;
    companion object {
        @JvmStatic
        fun toEType(type: FlipType): EFlipType {
            return when (type) {
                FLIP_TYPE_NONE -> EFlipType.FLIP_TYPE_NONE
                FLIP_TYPE_HORIZONTAL -> EFlipType.FLIP_TYPE_HORIZONTAL
                FLIP_TYPE_VERTICAL -> EFlipType.FLIP_TYPE_VERTICAL
                FLIP_TYPE_VERTICAL_HORIZONTAL -> EFlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                else -> EFlipType.FLIP_TYPE_NONE
            }
        }

        @JvmStatic
        fun valueOf(value: Int): FlipType {
            return if (value in values().indices) {
                values()[value]
            } else {
                FLIP_TYPE_NONE
            }
        }
    }
}
