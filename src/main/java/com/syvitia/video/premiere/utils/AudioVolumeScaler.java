/*
 * Changes the loudness of 16-bit little-endian PCM audio by multiplying each sample by a factor
 * and clamping the result. scaleSamples splits the bytes into shorts, runs each one through
 * scaleSample, and packs them back in the same byte order. An odd trailing byte is dropped,
 * because the conversion yields length / 2 samples.
 */
package com.syvitia.video.premiere.utils;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class AudioVolumeScaler {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final byte[] scaleSamples(byte[] inputBytes, float factor) {
            Intrinsics.checkNotNullParameter(inputBytes, "inputBytes");
            short[] shortArray = ShortBytesConverter.bytesToShortsLittleEndian(inputBytes);
            ArrayList<Short> arrayList = new ArrayList<>();
            Intrinsics.checkNotNullExpressionValue(shortArray, "shortArray");
            for (short sample : shortArray) {
                arrayList.add(Short.valueOf(AudioVolumeScaler.Companion.scaleSample(sample, factor)));
            }
            byte[] shortToBytes = ShortBytesConverter.shortsToBytesLittleEndian(CollectionsKt.toShortArray(arrayList));
            Intrinsics.checkNotNullExpressionValue(shortToBytes, "ByteUtil.shortToBytes(ha…eShorList.toShortArray())");
            return shortToBytes;
        }

        public final short scaleSample(short sample, float factor) {
            // The cast truncates toward zero, so 1001 * 0.5 = 500.5 becomes 500.
            int scaled = (int) (sample * factor);
            short result = (short) 32512;
            short min = (short) -32512;
            // Clamp the scaled sample to [-32512, 32512]
            if (scaled < min) {
                result = min;
            } else if (scaled <= result) {
                result = (short) scaled;
            }
            // Splitting into low and high bytes and reading them back little-endian returns the
            // same short value.
            byte[] srcByte = {(byte) (result & 255), (byte) ((result >> 8) & 255)};
            return ShortBytesConverter.bytesToShortsLittleEndian(srcByte)[0];
        }
    }
}
