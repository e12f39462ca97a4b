/*
 * Converts between durations in microseconds and byte counts at a given sample rate, and builds
 * silent buffers and joined buffers.
 */
package com.syvitia.video.framework.utils;

/**
 * Sizes of 16-bit stereo PCM, the engine's mixing format.
 */
public class PcmUtil {
    /**
     * Two channels of two bytes each.
     */
    private static final int BYTES_PER_FRAME = 2 * 2;

    public static long microsToBytes(long us, int sampleRate) {
        // Multiplies before dividing to keep precision: one second at 44100 Hz is 44100 frames, or
        // 176400 bytes.
        return us * sampleRate / 1000000L * BYTES_PER_FRAME;
    }

    public static long bytesToMicros(long bytes, int sampleRate) {
        // Bytes are divided into whole frames first, so a partial frame adds no time.
        return bytes / BYTES_PER_FRAME * 1000000L / sampleRate;
    }

    /**
     * Silence lasting us microseconds.
     */
    public static byte[] allocatePcmBuffer(long us, int sampleRate) {
        // A negative duration gives an empty buffer; Java zero-fills new arrays, which is silence
        // for signed PCM.
        return new byte[(int) Math.max(0, microsToBytes(us, sampleRate))];
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
