package com.syvitia.android.exoplayer2.audio;

import java.nio.ShortBuffer;

/**
 * Stand-in for the ExoPlayer fork's public Sonic (real ExoPlayer keeps its Sonic package-private).
 * Plain speed change: the queued 16-bit interleaved frames are resampled linearly by speed (the
 * pitch moves with the speed; the pitch argument is not applied).
 */
public final class Sonic {

    private final int channels;
    private final float step;
    private short[] input = new short[0];
    private short[] output = new short[0];
    private int outputRead;

    public Sonic(int inputSampleRateHz, int channelCount, float speed, float pitch, int outputSampleRateHz) {
        channels = channelCount;
        step = speed * inputSampleRateHz / outputSampleRateHz;
    }

    public void queueInput(ShortBuffer buffer) {
        short[] more = new short[input.length + buffer.remaining()];
        System.arraycopy(input, 0, more, 0, input.length);
        buffer.get(more, input.length, buffer.remaining());
        input = more;
    }

    public void queueEndOfStream() {
        int frames = input.length / channels;
        int outFrames = (int) (frames / step);
        output = new short[outFrames * channels];
        for (int i = 0; i < outFrames; i++) {
            float pos = i * step;
            int a = Math.min((int) pos, frames - 1);
            int b = Math.min(a + 1, frames - 1);
            float fraction = pos - (int) pos;
            for (int c = 0; c < channels; c++) {
                output[i * channels + c] = (short) (input[a * channels + c] * (1 - fraction) + input[b * channels + c] * fraction);
            }
        }
        input = new short[0];
        outputRead = 0;
    }

    public void getOutput(ShortBuffer buffer) {
        int n = Math.min(buffer.remaining(), output.length - outputRead);
        buffer.put(output, outputRead, n);
        outputRead += n;
    }

    public void flush() {
        input = new short[0];
        output = new short[0];
        outputRead = 0;
    }
}
