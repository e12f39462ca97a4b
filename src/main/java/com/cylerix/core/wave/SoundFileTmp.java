/*
 * Decodes the first audio track of a file to 16-bit PCM with MediaExtractor and MediaCodec,
 * optionally limited by startTime and endTime in extractor microseconds, and reduces the samples
 * to per-frame peak gains for a waveform. create filters out missing or unsupported files, then
 * decodeFile fills the PCM buffer, the sample count and the three frame arrays in one pass.
 * getSamplesPerPixel ties the number of frames to durationSec, so it gives its final value only
 * after decoding sets numSamples. A progress listener can stop decoding early, and the decoded
 * fields are then left unset.
 */
package com.cylerix.core.wave;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

import app.editor.log.UiLogger;

/**
 * The constructor is private, so instances come only from create.
 */
public class SoundFileTmp {
    private SoundFileTmp() {
    }

    public ShortBuffer samples;
    public int sampleRate;
    public int channels;

    /**
     * Holds the track duration in seconds divided by pixelsPerSecond, or quality when
     * pixelsPerSecond is not positive; getSamplesPerPixel divides numSamples by it.
     */
    public int durationSec;
    public int numSamples;
    public File file = null;

    public int fileSize;
    public int bitrate;

    public int[] frameGains;
    public int numFrames;
    public int[] frameLengths;
    public int[] frameOffsets;

    public ProgressListener progressListener = null;

    /**
     * Raw decoded PCM; after decoding, samples is a little-endian short view over this buffer.
     */
    public ByteBuffer mDecodedBytes;

    /**
     * Returns null rather than throwing when the file is missing, has no extension or has an
     * unlisted one; the name is lowercased first, so "Song.MP3" passes.
     */
    public static SoundFileTmp create(String fileName, int quality, long startTime, long endTime, float pixelsPerSecond, ProgressListener listener) throws FileNotFoundException, IOException, InvalidInputException {
        File inputFile = new File(fileName);
        if (!inputFile.exists()) {
            return null;
        }
        String[] components = inputFile.getName().toLowerCase().split("\\.");
        if (components.length < 2) {
            return null;
        }
        if (!Arrays.asList(getSupportedExtensions()).contains(
                components[components.length - 1])) {
            return null;
        }
        SoundFileTmp soundFile = new SoundFileTmp();
        soundFile.setProgressListener(listener);
        soundFile.decodeFile(inputFile, quality, startTime, endTime, pixelsPerSecond);
        return soundFile;
    }

    public static String[] getSupportedExtensions() {
        return new String[]{"mp3", "wav", "3gpp", "3gp", "amr",
                "aac", "m4a", "ogg", "mp4", "flac"};
    }

    /**
     * Non-static inner class, so creating one needs an enclosing SoundFileTmp instance.
     */
    public class InvalidInputException extends Exception {
        private static final long serialVersionUID = -2505698991597837165L;

        public InvalidInputException(String message) {
            super(message);
        }
    }

    /**
     * Returning false makes decodeFile stop and return before any samples or frames are built.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public final void decodeFile(File inputFile, int quality, long startTime, long endTime, float pixelsPerSecond)
            throws FileNotFoundException, IOException, InvalidInputException {

        MediaExtractor extractor = new MediaExtractor();
        try {
        MediaFormat format = null;
        int i;
        file = inputFile;
        String[] components = file.getPath().split("\\.");
        String ext = components[components.length - 1];
        fileSize = (int) file.length();
        extractor.setDataSource(file.getPath());
        int numTracks = extractor.getTrackCount();
        // find and select the first audio track present in the file.
        for (i = 0; i < numTracks; i++) {
            format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                break;
            }
        }
        // The loop ends with i equal to numTracks only when no break happened, meaning no audio
        // track was found.
        if (i == numTracks) {
            throw new InvalidInputException("No audio track found in " + file);
        }
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        long duration = format.getLong(MediaFormat.KEY_DURATION);// 这个参数是时间总长 微秒单位
        // Example: a 60,000,000 microsecond track with pixelsPerSecond 2 gives 60 / 2 = 30.
        if (pixelsPerSecond > 0) {
            durationSec = (int) (duration / 1000000f / pixelsPerSecond);
        } else {
            durationSec = quality;
        }
        // Rounded expected sample-frame count, such as 10 s at 44100 Hz giving 441000; decoding
        // stops once that many frames are stored.
        int estimatedNumSamples = (int) (((format.getLong(MediaFormat.KEY_DURATION)) / 1000000f) * sampleRate + 0.5f);
        // create the mime decoder
        final MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long st = System.currentTimeMillis();
        // Starts at 1 MiB and grows below as output arrives.
        mDecodedBytes = ByteBuffer.allocate(1024 * 1024);
        UiLogger.logDebug("SoundFileTmp", "SoundFileTmp:mDecodedBytes:" + mDecodedBytes.position());
        int decodedSize = 0;
        // size tracks the capacity of buf, which is reallocated only when a larger output chunk
        // arrives.
        int size = 0;
        // set once the end of the input stream has been queued
        boolean inputDone = false;
        // set when a sample past the end time has been queued
        boolean isEnd = false;
        boolean isFirst = true;

        byte[] buf = null;
        // main loop
        while (true) {
            // feed the decoder... if it has input buffers
            int inIndex = codec.dequeueInputBuffer(100);
            if (!inputDone && inIndex >= 0) {
                int sampleSize = extractor.readSampleData(codecInputBuffers[inIndex], 0);
                boolean isskip = false;
                // On the first input buffer with startTime set, the sample just read is not
                // queued; the extractor jumps to the sync point before startTime and later reads
                // continue from there.
                if (startTime > 0 && isFirst) {
                    isskip = true;
                    long start = startTime;
                    extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } else if (isFirst && format.getString(MediaFormat.KEY_MIME).equals("audio/mp4a-latm") && sampleSize == 2) {
                    // Skip a first 2-byte AAC sample without feeding the decoder
                    extractor.advance();
                    decodedSize += sampleSize;
                    isskip = true;
                }
                if (!isskip) {
                    if (sampleSize < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        long sampleTime = extractor.getSampleTime();
                        // An endTime of 0 means no limit; the sample past endTime is still queued,
                        // and the loop stops only after this iteration's output step.
                        if (sampleTime > endTime && endTime != 0) {
                            isEnd = true;
                        }
                        codec.queueInputBuffer(inIndex, 0, sampleSize, sampleTime, 0);
                        extractor.advance();
                        decodedSize += sampleSize;
                        // Progress is the fraction of compressed bytes read against the file size,
                        // not decoded audio time.
                        if (progressListener != null) {
                            boolean keepGoing = progressListener
                                    .reportProgress(decodedSize / (float) fileSize);
                            if (!keepGoing) {
                                extractor.release();
                                codec.stop();
                                codec.release();
                                return;
                            }
                        }
                    }
                }
                isFirst = false;
            }
            // Get decoded stream from the decoder output buffers
            int outIndex = codec.dequeueOutputBuffer(info, 100);
            if (outIndex >= 0 && info.size > 0) {
                // buf is reused across output chunks and grows only when a chunk is bigger than
                // before.
                if (size < info.size) {
                    buf = new byte[info.size];
                    size = info.size;
                }
                codecOutputBuffers[outIndex].get(buf, 0, info.size);
                ((Buffer) codecOutputBuffers[outIndex]).clear();
                if (mDecodedBytes.remaining() < info.size) {
                    int position = mDecodedBytes.position();
                    // Projects the final PCM size from bytes read so far plus 20 percent, with at
                    // least 5 MiB of room past this chunk; e.g. position 2 MiB after reading 1 MB
                    // of a 4 MB file gives 8 MiB times 1.2, about 9.6 MiB.
                    int newSize = (int) ((position * (1.0 * fileSize / decodedSize)) * 1.2);
                    if (newSize - position < info.size + 5 * (1024 * 1024)) {
                        newSize = position + info.size + 5 * (1024 * 1024);
                    }
                    ByteBuffer tmpBuffer = null;
                    // Up to ten tries; if all fail, the main loop ends and only the audio decoded
                    // so far is kept.
                    for (int attemptsLeft = 10; attemptsLeft > 0; attemptsLeft--) {
                        try {
                            tmpBuffer = ByteBuffer.allocate(newSize);
                            break;
                        } catch (OutOfMemoryError e) {
                            // retry the allocation
                            tmpBuffer = null;
                        }
                    }
                    if (tmpBuffer == null) {
                        break;
                    }
                    ((Buffer) mDecodedBytes).rewind();
                    // After rewind, the whole old buffer up to its limit is copied, then the
                    // position is restored so appends continue after the stored data.
                    tmpBuffer.put(mDecodedBytes);
                    mDecodedBytes = tmpBuffer;
                    ((Buffer) mDecodedBytes).position(position);
                }
                mDecodedBytes.put(buf, 0, info.size);
                codec.releaseOutputBuffer(outIndex, false);
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // With the array-based buffer API, a changed output set must be fetched again
                // before the next index is used.
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // Stop at the end of the output stream, once the expected samples
            // are decoded, or after a sample past the end time
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            } else if (mDecodedBytes.position() / (channels * 2) >= estimatedNumSamples) {
                break;
            } else if (isEnd) {
                break;
            }
        }

        numSamples = mDecodedBytes.position() / (channels * 2); // One sample = 2 bytes per channel.
        UiLogger.logDebug("SoundFileTmp", "SoundFileTmp1:mDecodedBytes:" + mDecodedBytes.position() + " time:" + (System.currentTimeMillis() - st) + " fileSize:" + file.length());
        ((Buffer) mDecodedBytes).rewind();
        // The byte order must be set before asShortBuffer, since the view takes the order in force
        // when it is created.
        mDecodedBytes.order(ByteOrder.LITTLE_ENDIAN);
        samples = mDecodedBytes.asShortBuffer();
        float durationInSec = ((float) sampleRate / (float) numSamples);
        bitrate = (int) ((fileSize * 8) * durationInSec / 1000);
        extractor.release();
        codec.stop();
        codec.release();

        if (startTime > 0 && endTime != 0) {
            // With both a start and an end time, the frame count is scaled by the share (endTime -
            // startTime) / duration of the track.
            numFrames = (int) (numSamples * ((float) ((endTime - startTime) / (float) duration))) / getSamplesPerPixel() - 1;
        } else {
            numFrames = numSamples / getSamplesPerPixel() - 1;
        }
        // A partial group of samples left over at the end still gets a frame.
        if (numSamples % getSamplesPerPixel() != 0)
            numFrames++;
        frameGains = new int[numFrames];
        frameLengths = new int[numFrames];
        frameOffsets = new int[numFrames];

        // Bytes per frame, estimated from the bitrate and the time one frame covers.
        int block = (int) (bitrate * 1000 / 8 * ((float) getSamplesPerPixel() / sampleRate));
        for (i = 0; i < numFrames; i++) {
            int gain, value;
            // Each frame's value is the peak, over getSamplesPerPixel sample frames, of the
            // absolute values averaged across channels; starting at -1 lets an all-silent frame
            // end at 0, and samples past the end count as 0.
            int sum = -1;
            for (int j = 0; j < getSamplesPerPixel(); j++) {
                int oneSum = 0;
                for (int k = 0; k < channels; k++) {
                    if (samples.remaining() > 0) {
                        oneSum += Math.abs(samples.get());
                    }
                }
                value = oneSum / channels;
                if (sum < value) {
                    sum = value;
                }
            }
            // Square root compresses the range: a peak of 10000 gives a gain of 100.
            gain = (int) Math.sqrt(sum);

            frameGains[i] = gain;
            frameLengths[i] = block;
            // The byte offset grows linearly with the frame index, using the same per-frame size
            // as block.
            frameOffsets[i] = (int) (1000 * bitrate / 8 * i * ((float) getSamplesPerPixel() / sampleRate));
        }

        ((Buffer) samples).rewind();
        } finally {
            extractor.release();
        }
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /**
     * Falls back to 1024 while durationSec or numSamples is 0; otherwise, e.g., 441000 samples
     * over 30 gives 14700.
     */
    public int getSamplesPerPixel() {
        return 0 != durationSec && 0 != numSamples ? numSamples / durationSec : 1024;
    }

    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
