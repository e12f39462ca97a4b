/*
 * Records from an AudioRecord on a worker thread, streaming raw bytes into a WAV file while the
 * running flag holds. Each buffer read is written after a 44-byte placeholder header and reduced
 * to its peak amplitude. That peak is appended to the caller's list and announced to the
 * main-thread callback and the wave view. Stop clears the flag, stops and joins the thread, then
 * releases the recorder. The thread rewrites the header once the data length is known.
 */
package com.cylerix.view.widgets.wave.draw;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Runs a microphone take: reads the AudioRecord's 16-bit PCM on a thread into dir/name.wav, and for
 * every buffer adds its peak volume to the given list, redraws the wave view and tells the callback
 * (what = list size). Stop ends the take and completes the WAV header.
 */
public class VolumeDeal {
    private volatile boolean running;
    private Thread thread;
    private AudioRecord audioRecord;

    public void Start(final AudioRecord record, float startPosition, final View waveView, final int bufferSize,
                      String name, String dir, final Handler.Callback callback, Context context,
                      final List<Short> volumes) {
        audioRecord = record;
        final File file = new File(dir, name + ".wav");
        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        record.startRecording();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // At least one 16-bit sample fits, even if bufferSize is below 2.
                byte[] buffer = new byte[Math.max(bufferSize, 2)];
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(0);
                    // Reserves room for the header, which needs the final data length and is
                    // written last.
                    out.write(new byte[44]);
                    long dataLength = 0;
                    while (running) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            continue;
                        }
                        out.write(buffer, 0, read);
                        dataLength += read;
                        short peak = 0;
                        for (int i = 0; i + 1 < read; i += 2) {
                            // Little-endian 16-bit sample: the low byte is masked to unsigned and
                            // the high byte keeps the sign.
                            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                            // Math.abs of -32768 is 32768, which does not fit a short, so it is
                            // capped at 32767.
                            peak = (short) Math.max(peak, Math.min(Math.abs((int) sample), Short.MAX_VALUE));
                        }
                        volumes.add(peak);
                        // The message's what is the list size, the count of buffers recorded so
                        // far.
                        handler.sendEmptyMessage(volumes.size());
                        if (waveView != null) {
                            waveView.postInvalidate();
                        }
                    }
                    out.seek(0);
                    out.write(wavHeader(dataLength, record.getSampleRate(), record.getChannelCount()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void Stop() {
        running = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        if (thread != null) {
            try {
                // Waits up to 2 s so the thread can write the header before the recorder is
                // released.
                thread.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private static byte[] wavHeader(long dataLength, int sampleRate, int channels) {
        // For 44100 Hz mono, the byte rate is 88200 and the block align 2.
        long byteRate = sampleRate * channels * 2L;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, dataLength + 36);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) (channels * 2);
        h[34] = 16;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLength);
        return h;
    }

    /**
     * Writes the low 32 bits little-endian, as the RIFF fields require.
     */
    private static void putInt(byte[] b, int at, long v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
