/*
 * Scales 16-bit PCM samples held in a byte array by a volume factor, clamping each result before
 * converting back to bytes.
 */
package vdeg.framework;

import com.syvitia.video.framework.utils.ByteArrayConverter;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class VolumeProcessor {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        private final short scaleSample(short sample, float volume) {
            // 限幅到 [-32512, 32512]
            int result = (int) (sample * volume);
            // The cast truncates toward zero, so 1001 at volume 0.5 gives 500, while 20000 at 2.0
            // gives 40000, which is clamped to 32512.
            if (result < -32512) {
                result = -32512;
            } else if (result > 32512) {
                result = 32512;
            }
            // The value is split low byte first and read back through ByteArrayConverter, so the
            // result follows that converter's byte order.
            byte[] sampleBytes = new byte[2];
            sampleBytes[0] = ((byte) (result & 0xff));
            sampleBytes[1] = ((byte) (result >> 8 & 0xff));
            return ByteArrayConverter.toShorts(sampleBytes)[0];
        }

        public final byte[] scaleBytes(byte[] inputBytes, float volume) {
            short[] inputShortArray = ByteArrayConverter.toShorts(inputBytes);
            ArrayList<Short> handleShortList = new ArrayList<Short>();
            for (short sample : inputShortArray) {
                handleShortList.add(VolumeProcessor.Companion.scaleSample(sample, volume));
            }
            return ByteArrayConverter.toBytes(CollectionsKt.toShortArray(handleShortList));
        }
    }
}
