/*
 * Buffers interleaved samples from putSamples until flush, which resamples all of them in one pass
 * into an output buffer that receiveSamples drains. At each flush, output not yet read is kept
 * ahead of the new samples.
 */
package vdeg.filter;

import java.nio.ShortBuffer;

/**
 * Tempo and volume stage for interleaved 16-bit PCM: samples put in are resampled linearly by the
 * tempo (1.0 keeps the length) and scaled by the volume, clamped to the 16-bit range.
 */
public class TempoProcessor {

    private final int channels;
    private final float rateRatio;
    private float tempo = 1f;
    private float volume = 1f;
    private short[] input = new short[0];
    private short[] output = new short[0];
    private int outputRead;

    public TempoProcessor(int inputSampleRate, int channelCount, float pitch, int outputSampleRate) {
        channels = channelCount;
        // Input frames consumed per output frame at tempo 1: 44100 in and 48000 out give 0.91875.
        rateRatio = (float) inputSampleRate / outputSampleRate;
    }

    public void setTempoChange(float tempo, float volume) {
        this.tempo = tempo;
        this.volume = volume;
    }

    public void putSamples(ShortBuffer buffer) {
        // Appends by reallocating, and consumes every remaining sample of the buffer.
        short[] more = new short[input.length + buffer.remaining()];
        System.arraycopy(input, 0, more, 0, input.length);
        buffer.get(more, input.length, buffer.remaining());
        input = more;
    }

    public void flush() {
        float step = tempo * rateRatio;
        int frames = input.length / channels;
        // With tempo 2, equal rates and 1000 frames, step is 2 and 500 frames come out; output
        // frame i reads input position i * step.
        int outFrames = (int) (frames / step);
        short[] out = new short[output.length - outputRead + outFrames * channels];
        int n = output.length - outputRead;
        System.arraycopy(output, outputRead, out, 0, n);
        for (int i = 0; i < outFrames; i++) {
            float pos = i * step;
            // Both neighbours are capped at the last frame, so the final positions blend against
            // it instead of reading past the end; a fraction of 0.25 weights them 0.75 and 0.25.
            int a = Math.min((int) pos, frames - 1);
            int b = Math.min(a + 1, frames - 1);
            float fraction = pos - (int) pos;
            for (int c = 0; c < channels; c++) {
                float v = (input[a * channels + c] * (1 - fraction) + input[b * channels + c] * fraction) * volume;
                out[n + i * channels + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
        }
        output = out;
        outputRead = 0;
        input = new short[0];
    }

    public void receiveSamples(ShortBuffer buffer) {
        // Copies no more than the buffer has room for; the rest waits for the next call.
        int n = Math.min(buffer.remaining(), output.length - outputRead);
        buffer.put(output, outputRead, n);
        outputRead += n;
    }

    public void clear() {
        input = new short[0];
        output = new short[0];
        outputRead = 0;
    }
}
