package com.cylerix.function;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric's audio record with a microphone that hears a 440 Hz tone, read at the pace of its sample rate. Use with
 * {@code @Config(shadows = MicrophoneShadow.class)}. Its minimum buffer counts the channels, as the device's does:
 * Robolectric's own ShadowAudioRecord gives 2 * rate / 4 bytes for 16-bit whatever the channels (22050 for 44.1 kHz
 * stereo, not a whole number of 4-byte frames), which AudioRecord's constructor refuses.
 */
@Implements(AudioRecord.class)
public class MicrophoneShadow {
    @RealObject private AudioRecord record;
    private long frames;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        int bytes = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        return bytes * channelCount * sampleRate / 4; // a quarter of a second
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    /** 16-bit samples of the tone, the same on every channel; returns when the real time of that many samples has passed. */
    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        int channels = record.getChannelCount();
        int rate = record.getSampleRate();
        int count = size / (2 * channels);
        for (int i = 0; i < count; i++, frames++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * frames / rate));
            for (int c = 0; c < channels; c++) {
                int at = offset + (i * channels + c) * 2;
                data[at] = (byte) sample;
                data[at + 1] = (byte) (sample >> 8);
            }
        }
        try {
            Thread.sleep(1000L * count / rate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return count * 2 * channels;
    }
}
