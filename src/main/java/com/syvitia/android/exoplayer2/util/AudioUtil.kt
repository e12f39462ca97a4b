package com.syvitia.android.exoplayer2.util

import com.syvitia.video.premiere.utils.ShortBytesConverter

class AudioUtil {

    companion object {
        /**
         * Clamps to [-32512, 32512] before narrowing, e.g. 20000 × 2 = 40000 becomes 32512.
         */
        fun scaleSample(data: Short, scale: Float): Short {
            val newData = (data * scale).toInt()
            // Can't be smaller than this.
            val MIN_SHORT_VALUE_PLUS_SCALE = Short.MIN_VALUE + 256
            // Clamp the values before narrowing to a short
            val clamped = (if (newData < MIN_SHORT_VALUE_PLUS_SCALE) MIN_SHORT_VALUE_PLUS_SCALE
            else if (newData > Short.MAX_VALUE - 255) Short.MAX_VALUE - 255
            else newData).toShort()
            // The clamped value is split into its low byte and then its high byte, and the result
            // is read back through ShortBytesConverter.bytesToShortsLittleEndian.
            return ShortBytesConverter.bytesToShortsLittleEndian(
                byteArrayOf(
                    (clamped.toInt() and 0xff).toByte(),
                    (clamped.toInt() shr 8 and 0xff).toByte()
                )
            )[0]
        }

        fun changeVolumePCM(inputBytes: ByteArray, scale: Float): ByteArray {
            val input = ShortBytesConverter.bytesToShortsLittleEndian(inputBytes)
            val list: MutableList<Short> = mutableListOf()
            input.forEach {
                list.add(scaleSample(it, scale))
            }
            val output = ShortBytesConverter.shortsToBytesLittleEndian(list.toShortArray())
            return output
        }
    }

}
