package vdeg.framework;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio decoder that walks a playlist of audio segments.
 *
 * <p>The decoder can decode sequentially, seek to a timestamp on the concatenated timeline, and
 * detect sources whose first audio sample after time zero starts late ("big frame").</p>
 */
public class MediaFrameDecoder {

    public static final String TAG = "o00Oo00";
    /**
     * Each dequeue waits at most 10 000 µs (10 ms); a timed-out dequeue returns a negative index
     * and the loops try again on their next pass.
     */
    private static final long TIMEOUT_US = 10000L;

    private MediaExtractor extractor;
    private MediaFormat format;
    private MediaCodec codec;
    /**
     * Keyed by media path, so segments that share a file are checked once; an empty or null path
     * is cached as skipped.
     */
    private Map<String, Boolean> skipCache = new HashMap<>();
    /**
     * Keyed by media path, so each file is probed for a big first frame at most once.
     */
    private Map<String, Boolean> bigFrameCache = new HashMap<>();

    private List<PlayInfoAudioItem> segments = new ArrayList<>();
    /** Index of the segment currently owned by {@link #extractor} and {@link #codec}. */
    private int currentIndex = 0;
    /**
     * Set only when the last segment ends or is passed; seekTo and rewind clear it.
     */
    private boolean finished = false;
    /**
     * The same list is handed out through StepResult and cleared at the start of every stepToTime,
     * so callers must read the frames before the next step.
     */
    private List<byte[]> frames = new ArrayList<>();

    /**
     * @param adList playlist to decode; it is only read and cannot be {@code null}
     */
    public MediaFrameDecoder(List<PlayInfoAudioItem> adList) {
        segments = adList;
    }


    /**
     * Requires that the segment at currentIndex is not skipped. Opens its file on the first track
     * whose MIME starts with "audio/", then positions at the segment start.
     */
    private void openCurrentSegment() throws IOException {
        MediaSegment media = segments.get(currentIndex).getMediaInfo();
        String resetLog = "resetContext,视频地址为:" + media.getMediaPath();
        extractor = new MediaExtractor();
        extractor.setDataSource(media.getMediaPath());
        int audioTrackIndex = -1;
        format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                audioTrackIndex = i;
                break;
            }
        }
        extractor.selectTrack(audioTrackIndex);
        // The codec from the previous segment is released before the reference is replaced.
        if (codec != null) {
            codec.release();
        }

        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));

        // The decoder is configured for 44100 Hz stereo whatever the track format reports.
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        codec.configure(format, null, null, 0);

        codec.start();
        seekToSegmentStart();
    }

    /**
     * The time is in milliseconds while durations are in µs, hence the factor of 1000. With
     * durations of 2 000 000 and 3 000 000 µs, 2000 ms maps to index 0 and 2001 ms to index 1. A
     * time past the whole timeline also yields 0.
     */
    private int findSegmentIndex(long time) {
        int segmentIndex = 0;
        long totalDuration = 0;
        for (int i = 0; i < segments.size(); i++) {
            MediaSegment media = segments.get(i).getMediaInfo();
            totalDuration += media.getEndPositionUs() - media.getStartPositionUs();
            if (totalDuration >= time * 1000) {
                segmentIndex = i;
                break;
            }
        }
        return segmentIndex;
    }

    /**
     * Uses its own extractor, released before returning, so the decoder state is left alone.
     */
    private boolean hasAudioTrack(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int audioTrackIndex = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat fmt = extractor.getTrackFormat(i);
            if (fmt.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                audioTrackIndex = i;
                break;
            }
        }
        extractor.release();
        return audioTrackIndex != -1;
    }

    /** Sources without a path, of type 2, or without an audio track are skipped; cached per path. */
    private boolean shouldSkipSource(MediaSegment curItem) throws IOException {
        // Tests for null because an unseen path is not in the map.
        if (skipCache.get(curItem.getMediaPath()) == null) {
            boolean skip = TextUtils.isEmpty(curItem.getMediaPath())
                    || curItem.getType() == 2
                    || !hasAudioTrack(curItem.getMediaPath());
            skipCache.put(curItem.getMediaPath(), skip);
            return skip;
        } else {
            return skipCache.get(curItem.getMediaPath());
        }
    }

    /**
     * Timeline offset of the current segment in µs. With durations of 2 s and 3 s and currentIndex
     * 2, this is 5 000 000; with currentIndex 0 it is 0.
     */
    private long elapsedBeforeCurrent() {
        long elapsed = 0;
        if (currentIndex != 0) {
            for (int i = 0; i < currentIndex; i++) {
                MediaSegment media = segments.get(i).getMediaInfo();
                elapsed += (media.getEndPositionUs() - media.getStartPositionUs());
            }
        }
        return elapsed;
    }

    /**
     * Like elapsedBeforeCurrent but also counts the current segment, so it gives the timeline end
     * of that segment. With durations of 2 s and 3 s and currentIndex 1, this is 5 000 000.
     */
    private long elapsedThroughCurrent() {
        long elapsed = 0;
        for (int i = 0; i <= currentIndex; i++) {
            MediaSegment media = segments.get(i).getMediaInfo();
            elapsed += (media.getEndPositionUs() - media.getStartPositionUs());
        }
        return elapsed;
    }

    /**
     * Reports whether the first audio sample after time zero of the current source lies beyond
     * 40 ms; the result is cached per path.
     */
    private boolean probeBigFrame() throws IOException {
        MediaSegment media = currentSource();
        if (bigFrameCache.get(media.getMediaPath()) != null) {
            return bigFrameCache.get(media.getMediaPath());
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(media.getMediaPath());
        int audioTrackIndex = -1;
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                audioTrackIndex = i;
                break;
            }
        }
        extractor.selectTrack(audioTrackIndex);

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        codec.configure(format, null, null, 0);
        codec.start();

        int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        do {
            codec.queueInputBuffer(
                    inputBufferIndex,
                    0,
                    extractor.readSampleData(
                            codec.getInputBuffer(inputBufferIndex),
                            0),
                    extractor.getSampleTime(),
                    0);
            extractor.advance();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufferIndex >= 0) {
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
        } while (extractor.getSampleTime() <= 0);
        long firstSampleTimeUs = extractor.getSampleTime();
        // The threshold is 40 000 µs, that is 40 ms.
        boolean isBigFrame = firstSampleTimeUs > 40000;
        bigFrameCache.put(media.getMediaPath(), isBigFrame);
        extractor.release();
        String probeLog = "firstSampleTimeUs为:" + firstSampleTimeUs + ";是否大帧:" + isBigFrame;
        return isBigFrame;
    }

    /**
     * Only clears the references. A skipped segment has no extractor or codec, and the skip path
     * of stepToTime never touches them.
     */
    private void releaseResources() {
        extractor = null;
        codec = null;
    }

    /**
     * Seeks to the source-local start timestamp for {@link #currentIndex} and discards decoded
     * output until that position is reached.
     */
    private void seekToSegmentStart() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaSegment media = segments.get(currentIndex).getMediaInfo();
        // Audio is decoded forward from the previous sync sample, and the output is thrown away
        // until the extractor reaches the segment start.
        extractor.seekTo(media.getStartPositionUs(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (extractor.getSampleTime() < media.getStartPositionUs()) {
            int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                if (sampleSize >= 0) {
                    // Only the key-frame flag is passed on to the codec.
                    int sampleFlags = (extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.getSampleTime(), sampleFlags);
                    extractor.advance();
                } else {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }

            int outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufferIndex >= 0) {
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
        }
        String startLog = "开始时间戳为:" + extractor.getSampleTime();
    }

    public MediaSegment currentSource() {
        return segments.get(currentIndex).getMediaInfo();
    }

    public List<PlayInfoAudioItem> getSegments() {
        return segments;
    }

    /**
     * Seeks to the source-local position for a caller timestamp in milliseconds.
     *
     * @param milliseconds timestamp relative to the start of the concatenated audio timeline
     * @throws IOException if the source cannot be opened or the codec cannot be created
     */
    public void seekTo(long milliseconds) throws IOException {
        // Cleared so that a seek after the end lets stepping resume.
        finished = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        currentIndex = findSegmentIndex(milliseconds);
        String seekLog = "seek,ptsMs为:" + milliseconds + ";mCurrentIndex为:" + currentIndex + ";当前片段为:" + currentSource();
        // A skipped segment is left with no codec, and stepToTime then emits silence for it.
        if (shouldSkipSource(currentSource())) {
            releaseResources();
            return;
        }
        openCurrentSegment();
        // Converts to µs and removes the preceding segments. With durations of 2 s and 3 s, 3500
        // ms gives index 1 and pts 1 500 000.
        long pts = milliseconds * 1000 - elapsedBeforeCurrent();
        extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (extractor.getSampleTime() < pts) {
            int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                if (sampleSize >= 0) {
                    int sampleFlags = (extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.getSampleTime(), sampleFlags);
                    extractor.advance();
                } else {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    // At end of stream the sample time stays below pts, so the loop would not end
                    // without this break.
                    break;
                }
            }
            int outputBufferIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputBufferIndex >= 0) {
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
        }
    }

    /**
     * Decodes audio up to the requested presentation time.
     *
     * <p>When the current source is skipped, or it starts with a big frame and the requested time
     * lies before the extractor position, the result holds a single silent placeholder buffer and
     * is marked as not ended.</p>
     *
     * @param ptsMs desired output time in milliseconds
     * @return decoded frame batch or placeholder batch
     * @throws IOException if a source cannot be opened or decoded
     */
    public StepResult stepToTime(long ptsMs) throws IOException {

        String tagName = Thread.currentThread().getName();
        String stepLog = "step,目标时间为:" + ptsMs + ";线程为:" + tagName;
        long stime = System.currentTimeMillis();
        frames.clear();
        StepResult stepResult = new StepResult();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Each pass returns, breaks after one output buffer or end of playlist, or moves on to the
        // next segment and loops.
        while (true) {
            long pts;
            MediaSegment media = currentSource();
            long elapsed = elapsedThroughCurrent();
            // A skipped source yields one 4096-byte zero buffer marked not ended, standing in for
            // decoded audio.
            if (shouldSkipSource(media)) {
                List<byte[]> emptyFrames = new ArrayList<>();
                emptyFrames.add(new byte[4096]);
                stepResult.setFrames(emptyFrames);
                stepResult.setEnded(false);
                pts = ptsMs * 1000;
                // While the target lies inside this segment's span, silence is returned without
                // advancing.
                if (pts <= elapsed) {
                    return stepResult;
                }
                if (currentIndex == segments.size() - 1) {
                    finished = true;
                    break;
                }
                // Moves on to the next segment, keeping the placeholder already set on the result.
                currentIndex++;
                info = new MediaCodec.BufferInfo();
                if (shouldSkipSource(currentSource())) {
                    releaseResources();
                } else {
                    openCurrentSegment();
                }
            } else {
                boolean isBigFrame = probeBigFrame();
                long elapsedBefore = elapsedBeforeCurrent();
                // Timeline position, in µs, of the next sample the extractor will read.
                long audioPts = elapsedBefore + extractor.getSampleTime();
                pts = ptsMs * 1000;
                String spanLog = "时间跨度相关:pts为:" + pts + ";音频相关为:" + audioPts;
                // When a big-frame source has not yet reached the target, silence is returned
                // instead of audio decoded early.
                if (isBigFrame && pts < audioPts) {
                    ArrayList<byte[]> emptyFrames = new ArrayList<>();
                    emptyFrames.add(new byte[4096]);
                    stepResult.setFrames(emptyFrames);
                    stepResult.setEnded(false);
                    return stepResult;
                }
                int inputBufferId = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    if (sampleSize < 0) {
                        codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        codec.queueInputBuffer(inputBufferId, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
                int outputBufferId = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                String dequeueLog = "1.解码器出队，outputBufferIndex为" + outputBufferId + "ptsUs为:" + info.presentationTimeUs + ";线程为:" + tagName;
                if (outputBufferId >= 0) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferId);
                    // Copies only the valid range, because the codec buffer is returned to the
                    // codec below.
                    int remaining = outputBuffer.limit() - outputBuffer.position();
                    byte[] pcm = new byte[remaining];
                    outputBuffer.get(pcm);
                    ((Buffer) outputBuffer).clear();
                    String frameLengthLog = "一帧的长度为:" + remaining + ";线程为:" + tagName;
                    // The transformer may replace the PCM array and receives the codec's
                    // source-local time.
                    if (media.getPcmTransformer() != null) {
                        pcm = media.getPcmTransformer().onRender(pcm, info.presentationTimeUs);
                    }
                    frames.add(pcm);
                    // For big-frame sources each decoded buffer is returned at once.
                    if (isBigFrame) {
                        String bigFrameLog = "大帧，线程为:" + tagName;
                        stepResult.setFrames(frames);
                        codec.releaseOutputBuffer(outputBufferId, false);
                    } else if (elapsedBefore + info.presentationTimeUs < pts) {
                        String keepLog = "非大帧，继续存数组;线程为:" + tagName;
                        codec.releaseOutputBuffer(outputBufferId, false);
                        continue;
                    } else {
                        String processLog = "非大帧，音频处理;线程为:" + tagName;
                        stepResult.setFrames(frames);
                        codec.releaseOutputBuffer(outputBufferId, false);
                    }
                } else if (outputBufferId == -2) {
                    codec.getOutputFormat();
                }
                MediaSegment curItem = segments.get(currentIndex).getMediaInfo();
                boolean isEnd = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // presentationTimeUs is source-local, so it is compared with the segment's own end
                // position.
                boolean isOver = info.presentationTimeUs > curItem.getEndPositionUs();
                if (isEnd || isOver) {
                    // Stops this segment's codec and extractor before the next segment is opened
                    // or the playlist ends.
                    codec.stop();
                    extractor.release();
                    String endLog = "decode buffer stream end, isStreamEnd " + isEnd + ";isOverTime:" + isOver;
                    if (currentIndex != segments.size() - 1) {
                        currentIndex++;
                        info = new MediaCodec.BufferInfo();
                        if (shouldSkipSource(currentSource())) {
                            releaseResources();
                        } else {
                            openCurrentSegment();
                        }
                    } else {
                        finished = true;
                        break;
                    }
                }
                // No output this pass, from a timeout or a format change, means another pass.
                if (outputBufferId >= 0) {
                    break;
                }
            }
        }
        String costLog = "step返回,耗时:" + (System.currentTimeMillis() - stime) + ";线程为:" + tagName;
        return stepResult;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns to the first segment, opening it unless it is skipped.
     */
    public void rewind() throws IOException {
        frames.clear();
        finished = false;
        currentIndex = 0;
        if (shouldSkipSource(segments.get(0).getMediaInfo())) {
            releaseResources();
        } else {
            openCurrentSegment();
        }
    }

    /**
     * The null checks cover a current segment that was skipped and so holds no extractor or codec.
     */
    public void release() {
        if (extractor != null) {
            extractor.release();
        }
        if (codec != null) {
            codec.stop();
            codec.release();
        }
    }

    /**
     * ended defaults to true; only the silent placeholder paths set it to false. frames stays null
     * when no path sets it.
     */
    public class StepResult {
        private List<byte[]> frames;
        private boolean ended = true;


        public List<byte[]> getFrames() {
            return frames;
        }

        public void setFrames(List<byte[]> frames) {
            this.frames = frames;
        }

        public void setEnded(boolean ended) {
            this.ended = ended;
        }

        public boolean isEnded() {
            return ended;
        }
    }

}
