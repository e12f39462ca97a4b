/*
 * Exports an edit to a MediaMuxer by encoding video and audio at the same time. The calling thread
 * steps one FrameDecoder per video track onto the LayerPreview surfaces, draws each composed frame
 * (cover frames first, when a CoverInfo is set) through the EGL window surface and writes the
 * encoded buffers. A worker thread meanwhile mixes PCM from one AudioDecoder per track into an AAC
 * encoder. Both paths share the muxer, which may only start after both have added their tracks, so
 * each calls tryStartMuxer on its encoder's format change, and error paths set the ready flags so
 * the other side does not wait forever. Progress from both paths is merged into one weighted value
 * for the ExportListener, and cancel sets a flag that both loops poll; export blocks until both
 * paths end.
 */
package vdeg.framework;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.syvitia.video.framework.api.listener.ExportListener;
import com.syvitia.video.framework.api.model.CoverInfo;
import com.syvitia.video.framework.composer.model.OutputTrackInfo;
import com.syvitia.video.framework.utils.MediaUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Volatile fields are written by one thread and polled by the other; the progress parts are
 * written by one thread each and combined inside reportProgress.
 */
public class VideoExporter2 {
    public static final String TAG = "OooOo00";
    /**
     * Poll timeout in microseconds (30 ms) for every dequeue except the blocking end-of-stream
     * input dequeue in encodeAudio.
     */
    private static final long DEQUEUE_TIMEOUT_US = 30000;
    private MediaMuxer muxer;
    private ExportListener listener;
    //每条轨道一个
    private List<OutputTrackInfo> audioTracks = new ArrayList<>();
    private List<OutputTrackInfo> videoTracks = new ArrayList<>();
    private long videoDurationUs;
    private long totalDurationUs;
    /**
     * Milliseconds of cover already drawn; once the cover phase ends it stays fixed and offsets
     * every later video timestamp and the video progress base.
     */
    private long coverElapsedMs = 0;
    /**
     * Source-timeline position in ms that decoders are stepped to; it advances one frame period
     * only when a non-cover encoded buffer is written.
     */
    private long videoTimeMs = 0;
    /**
     * Presentation time in µs given to the next mixed PCM chunk; it moves forward by
     * AudioDecoder.chunkDurationUs per chunk.
     */
    private long audioPtsUs = 0;
    private LayerPreview frameRenderer;
    private EglWindowSurface timestampSetter;
    private MediaCodec videoEncoder;
    private int frameRate;
    private CoverInfo coverInfo;
    private boolean audioEnabled = true;//是否导出音频
    /**
     * Static, so the value set by updateAudioEnabled is shared by all instances; the two weights
     * sum to the total passed to onExporting.
     */
    private static int videoWeight = 50;
    private static int audioWeight = 50;
    private int videoProgress = 0;//0-videoWeight
    private int audioProgress = 0;//0-audioWeight
    /**
     * Last value sent to the listener, used to drop repeats and decreases.
     */
    private int progressLast = 0;
    /**
     * Presentation time of the last encoded audio buffer written, used as a lower bound for the
     * next input timestamp.
     */
    private long lastAudioPtsUs = 0;
    /**
     * Set by the side that has added its track or will never add one; tryStartMuxer polls both
     * from different threads.
     */
    private volatile boolean videoTrackReady = false;
    private volatile boolean audioTrackReady = false;
    private volatile boolean muxerStarted = false;
    /**
     * Set by cancel or by a video failure; checked by both encode loops and by the audio input
     * retry loop.
     */
    private volatile boolean finished = false;

    /**
     * Only stores the collaborators; nothing is started here, and the muxer is started later by
     * tryStartMuxer.
     */
    public VideoExporter2(MediaMuxer muxer, EglWindowSurface timestampSetter, LayerPreview frameRenderer,
                          MediaCodec videoEncoder, int frameRate, CoverInfo coverInfo) {

        this.muxer = muxer;
        this.timestampSetter = timestampSetter;
        this.frameRenderer = frameRenderer;
        this.videoEncoder = videoEncoder;
        this.coverInfo = coverInfo;
        this.frameRate = frameRate;
        String.format("初始化,帧率为%d", this.frameRate);
        if (coverInfo != null) {
            String coverMessage = "初始化,封面时间为" + coverInfo.getCoverMs();
        }
        audioTracks.clear();
        videoTracks.clear();
    }

    /**
     * Synchronized because both encode threads call it. It sums the two parts, skips unchanged
     * values, ignores drops so the listener sees a non-decreasing value, and clamps to the total;
     * video 30 plus audio 26 gives onExporting(56, 100).
     */
    private synchronized void reportProgress() {
        if (listener != null) {
            int progress = videoProgress + audioProgress;
            if (progress == progressLast)
                return;
            if (progress < progressLast) {
                String.format("回调进度有误,progress大于mProgressTotalLast,%d,%d", progress, progressLast);
            } else {
                if (progress > videoWeight + audioWeight) {
                    String.format("回调进度有误,超出,%d,%d", progress, videoWeight + audioWeight);
                    // Clamp, e.g. 103 with a total of 100 is reported as 100.
                    progress = videoWeight + audioWeight;
                }
                String.format("回调进度:%d;视频占比%d;音频占比:%d", progress, videoWeight, audioWeight);
                listener.onExporting(progress, videoWeight + audioWeight);
                progressLast = progress;
            }
        }
    }

    /**
     * Mixes all audio tracks into one AAC stream. Each pass reads one PCM block from every
     * unfinished decoder, combines them, queues the result at audioPtsUs, then drains encoder
     * output into the muxer until output passes the chunk or end of stream arrives. Returns on
     * cancel, when no decoder has data left, or at once, after marking audio ready, when audio is
     * disabled.
     */
    private void encodeAudio(List<OutputTrackInfo> audioTracks) throws IOException {
        MediaCodec audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        // Stereo at AudioDecoder.sampleRate; the mixed PCM is queued as-is, so the decoders must
        // deliver it in this rate and channel count.
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AudioDecoder.sampleRate, 2);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 200000);
        // Input buffers of up to 12 MiB are requested because each mixed chunk is put into a
        // single input buffer whole.
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 12 * 1024 * 1024);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
        // Muxer track index, valid only after INFO_OUTPUT_FORMAT_CHANGED below has added the
        // track.
        int audioTrackEncode = 0;

        List<AudioDecoder> audioDecoders = new ArrayList<>();
        try {
        for (OutputTrackInfo track : audioTracks) {
            audioDecoders.add(new AudioDecoder(track));
        }
        while (!finished) {
            // Checked inside the try after the decoders are created, so the finally block still
            // releases them; the muxer then starts with the video track only.
            if (!audioEnabled) {
                audioTrackReady = true;
                tryStartMuxer();
                return;
            }
            List<byte[]> trackBuffers = new ArrayList<>();
            boolean audioTracksEnded = true;
            for (AudioDecoder decoder : audioDecoders) {

                // Finished decoders are skipped, so a shorter track drops out of the mix while the
                // others continue.
                if (decoder.isFinished()) {
                    continue;
                }
                trackBuffers.add(decoder.readPcm());

                // A decoder can finish on the read above, so this is checked after reading; the
                // block it returned is still mixed.
                if (!decoder.isFinished()) {
                    audioTracksEnded = false;
                }
            }

            // Empty when every decoder had already finished before this pass, which includes the
            // case of no tracks at all.
            if (trackBuffers.isEmpty()) {
                break;
            }
            // PcmUtils.averageBuffers combines the per-track blocks into the single block queued
            // below.
            byte[] output = PcmUtils.averageBuffers(trackBuffers);
            //写入
            String.format("音频,数据准备完毕,开始写，数据大小为%d", output.length);
            int inputBufferIndexEncode = audioEncoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
            // Retries until an input buffer frees up; cancel ends the retry with a negative index,
            // which skips this pass.
            while (inputBufferIndexEncode < 0 && !finished) {
                inputBufferIndexEncode = audioEncoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
            }
            String.format("音频,inputBufferIndexEncode为%d", inputBufferIndexEncode);
            if (inputBufferIndexEncode >= 0) {
                ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferIndexEncode);
                inputBuffer.put(output);
                // Keeps input times from going behind encoded output: with the last output at
                // 2,000,000 µs and audioPtsUs at 1,900,000, the chunk is queued at 2,000,000 plus
                // AudioDecoder.fallbackDurationUs.
                if (audioPtsUs < lastAudioPtsUs) {
                    audioPtsUs = lastAudioPtsUs + AudioDecoder.fallbackDurationUs;
                    String.format("音频时间有误校正:%d,%d", audioPtsUs, lastAudioPtsUs);
                }
                audioEncoder.queueInputBuffer(inputBufferIndexEncode, 0, output.length, audioPtsUs, 0);
                // End of stream is queued right after the last data, with a blocking dequeue, so
                // the drain loop below can run until the encoder hands back the end-of-stream
                // flag.
                if (audioTracksEnded) {
                    int inputBufferIndexEncodeEnd = audioEncoder.dequeueInputBuffer(-1);
                    String.format("音频,inputBufferIndexEncodeEnd为%d", inputBufferIndexEncodeEnd);
                    audioEncoder.queueInputBuffer(inputBufferIndexEncodeEnd, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }

                MediaCodec.BufferInfo bufferInfoEncode = new MediaCodec.BufferInfo();
                long ptsUs = 0;
                // Writes every ready output buffer, adds the track on the format change, and
                // leaves either at end of stream or once output has moved past the current chunk.
                while (true) {
                    int outputBufferIndexEncode = audioEncoder.dequeueOutputBuffer(bufferInfoEncode, DEQUEUE_TIMEOUT_US);
                    String.format("音频,outputBufferIndexEncode为%d;flags为%d", outputBufferIndexEncode, bufferInfoEncode.flags);
                    // Checked before the index; data carried by the end-of-stream buffer is still
                    // written to the muxer.
                    if ((bufferInfoEncode.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (outputBufferIndexEncode >= 0) {
                            if (bufferInfoEncode.size > 0) {
                                muxer.writeSampleData(audioTrackEncode, audioEncoder.getOutputBuffer(outputBufferIndexEncode), bufferInfoEncode);
                            }
                            audioEncoder.releaseOutputBuffer(outputBufferIndexEncode, false);
                        }
                        break;
                    }
                    if (outputBufferIndexEncode >= 0) {
                        ByteBuffer outputBufferEncode = audioEncoder.getOutputBuffer(outputBufferIndexEncode);
                        ptsUs = bufferInfoEncode.presentationTimeUs;
                        lastAudioPtsUs = ptsUs;
                        String.format("音频,写入,size为:%d,ptsUs为:%d", bufferInfoEncode.size, ptsUs);
                        muxer.writeSampleData(audioTrackEncode, outputBufferEncode, bufferInfoEncode);
                        audioEncoder.releaseOutputBuffer(outputBufferIndexEncode, false);
                        // Measured against the longest audio track: pts 3,000,000 µs of a
                        // 12,000,000 µs total gives 0.25 × 50 = 12.
                        float progressPercentage = (float) bufferInfoEncode.presentationTimeUs / totalDurationUs;
                        audioProgress = (int) (progressPercentage * audioWeight);
                        reportProgress();
                    } else if (outputBufferIndexEncode == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The format change comes before the first data buffer, so the track is
                        // added and the muxer started (blocking until video is ready too) before
                        // any writeSampleData here.
                        audioTrackEncode = muxer.addTrack(audioEncoder.getOutputFormat());
                        String.format("音频,audio format changed : " + audioTrackEncode);
                        audioTrackReady = true;
                        tryStartMuxer();
                    } else if (outputBufferIndexEncode == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        String.format("音频,本次写入流结束，-1，时间为:%d", ptsUs);
                        //未结束且输出时间已越过当前块时，推进音频时间并取下一块
                        if (!audioTracksEnded && ptsUs > audioPtsUs + AudioDecoder.chunkDurationUs - AudioDecoder.bufferDurationUs) {
                            audioPtsUs += AudioDecoder.chunkDurationUs;
                            break;
                        }
                    }
                }
            }
        }
        } finally {
            // Decoders and the encoder are released on every exit, including cancel and exceptions.
            for (AudioDecoder decoder : audioDecoders) {
                decoder.release();
            }
            // stop has its own try so release still runs if stop throws.
            try {
                audioEncoder.stop();
            } finally {
                audioEncoder.release();
            }
        }
    }

    /**
     * Longest audio track in µs, where a track's length is the sum of its segments' end minus
     * start: segments 0–2,000,000 and 5,000,000–6,000,000 give 3,000,000, gaps not counted.
     * Returns 0 with no tracks.
     */
    private long computeMaxAudioDurationUs() {
        long maxDurationUs = 0;
        for (OutputTrackInfo info : audioTracks) {
            List<MediaSegment> mediaInfo = info.getMediaInfos();
            long durationUs = 0;
            for (MediaSegment media : mediaInfo) {
                durationUs += (media.getEndPositionUs() - media.getStartPositionUs());
            }
            if (durationUs > maxDurationUs) {
                maxDurationUs = durationUs;
            }
        }
        return maxDurationUs;
    }

    /**
     * Same rule over videoTracks; gives the video progress base and the point where encodeVideo
     * stops once every decoder has ended.
     */
    private long computeMaxVideoDurationUs() {
        long maxDurationUs = 0;
        for (OutputTrackInfo info : videoTracks) {
            List<MediaSegment> mediaInfo = info.getMediaInfos();
            long durationUs = 0;
            for (MediaSegment media : mediaInfo) {
                durationUs += (media.getEndPositionUs() - media.getStartPositionUs());
            }
            if (durationUs > maxDurationUs) {
                maxDurationUs = durationUs;
            }
        }
        return maxDurationUs;
    }

    /**
     * MediaMuxer.start must follow every addTrack, so this polls every 100 ms until both sides are
     * ready. Being synchronized, a second caller waits for the first to start the muxer and then
     * returns on muxerStarted, so start runs once. An interrupt is printed and the wait goes on.
     */
    private synchronized void tryStartMuxer() {
        if (muxerStarted) {
            return;
        }
        while (!audioTrackReady || !videoTrackReady) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        muxer.start();
        muxerStarted = true;
    }

    /**
     * Turns audio export off, and its progress weight to 0, when no segment of type 3 or 1 in
     * allMediaInfos has an audio track according to MediaUtil.hasAudioTrack; progress totals are
     * then 50 instead of 100.
     */
    private void updateAudioEnabled(ArrayList<ArrayList<MediaSegment>> videoMediaInfos,
                                    ArrayList<ArrayList<MediaSegment>> allMediaInfos) throws IOException {
        //所有视频类型的轨道都没音频
        boolean noAudioTrack = true;
        for (ArrayList<MediaSegment> tracks : allMediaInfos) {
            for (MediaSegment segment : tracks) {
                if (segment.getType() == 3 || segment.getType() == 1) {
                    if (MediaUtil.hasAudioTrack(segment.getMediaPath())) {
                        noAudioTrack = false;
                        // Leaves only the inner loop; later tracks are still scanned but cannot
                        // reset the flag.
                        break;
                    }
                }
            }
        }
        if (noAudioTrack) {
            audioWeight = 0;
            audioEnabled = false;
        } else {
            audioWeight = 50;
            audioEnabled = true;
        }
    }

    /**
     * Runs on the calling thread. Each pass steps every live decoder to videoTimeMs, draws one
     * composed frame (a cover frame while the cover lasts) and swaps it out through
     * timestampSetter, then takes at most one encoded buffer and writes it with a timestamp
     * rebuilt from the counters.
     */
    private void encodeVideo(List<OutputTrackInfo> videoTracks) throws IOException {

        //如果无轨道返回
        if (videoTracks.isEmpty()) {
            // No video tracks: marked ready so tryStartMuxer can start the muxer with audio only.
            videoTrackReady = true;
            return;
        }

        boolean hasContent;
        List<Surface> surfaces = frameRenderer.getSurfaces();
        List<FrameDecoder> decoders = new ArrayList<>();
        // Decoder i renders onto surface i of frameRenderer, so the renderer must expose at least
        // as many surfaces as there are tracks.
        for (int i = 0; i < videoTracks.size(); i++) {
            OutputTrackInfo track = videoTracks.get(i);
            Surface surface = surfaces.get(i);
            FrameDecoder decoder = new FrameDecoder(track, surface, frameRate);
            decoder.prepare();
            decoders.add(decoder);
        }

        //视频轨道号
        int videoTrackEncode = 0;

        while (!finished) {
            //处理轨道
            hasContent = false;
            List<FrameDecoder.StepResult> stepResults = new ArrayList<>();
            //已结束的轨道数
            int bufferEofCount = 0;
            for (int i = 0; i < decoders.size(); i++) {
                FrameDecoder decoder = decoders.get(i);
                if (decoder.isEnded()) {
                    bufferEofCount++;
                    continue;
                }
                // Live decoders advance toward the current time and report whether they rendered a
                // new frame.
                FrameDecoder.StepResult stepResult = decoder.step(videoTimeMs);
                //判断是否写帧
                stepResults.add(stepResult);
            }
            //取编码时间
            long drawPtsUs = videoTimeMs * 1000L;
            // Once every decoder has ended, drawing continues until the draw time reaches the
            // longest video track.
            if (bufferEofCount == decoders.size()) {
                long longVideoPtsUs = computeMaxVideoDurationUs();
                String.format("packVideo，轨道全结束，drawPtsUs为%d;longVideoPtsUs为:%d", drawPtsUs, longVideoPtsUs);
                if (drawPtsUs >= longVideoPtsUs) {
                    break;
                }
            }
            for (FrameDecoder.StepResult stepResult : stepResults) {
                if (stepResult.isRender()) hasContent = true;
            }
            String.format("video,hasContent为%b;drawPtsUs为%d", hasContent, drawPtsUs);
            // While coverElapsedMs is below the cover length, frames come from drawCover and
            // source time stays put. At 30 fps (1000/30 = 33 ms) with a 100 ms cover, cover frames
            // are drawn at 0, 33, 66 and 99 ms, then coverElapsedMs stays at 132.
            boolean isCover = coverInfo != null && coverElapsedMs < coverInfo.getCoverMs();
            if (isCover) {
                String.format("走视频封面流程，mTotalTimeMsCover为%d", coverElapsedMs);
                frameRenderer.drawCover(coverElapsedMs);
                timestampSetter.setPresentationTime(coverElapsedMs * 1000);
                timestampSetter.swapBuffers();
                coverElapsedMs += (1000 / frameRate);
            } else {
                // Waits for new frames to reach the renderer only when at least one decoder
                // rendered, so passes with nothing new don't wait.
                if (hasContent) {
                    frameRenderer.awaitFrame();
                }
                frameRenderer.drawFrame(drawPtsUs / 1000);
                timestampSetter.setPresentationTime(drawPtsUs * 1000 + coverElapsedMs * 1000);
                timestampSetter.swapBuffers();
            }

            MediaCodec.BufferInfo bufferInfoEncode = new MediaCodec.BufferInfo();
            // At most one output buffer per drawn frame; when none is ready the next pass redraws
            // without advancing videoTimeMs.
            int outputBufferIndexEncode = videoEncoder.dequeueOutputBuffer(bufferInfoEncode, DEQUEUE_TIMEOUT_US);
            String.format("video,编码outputBufferIndexEncode为:%d", outputBufferIndexEncode);
            if (outputBufferIndexEncode >= 0) {
                // Codec config data is dropped because the muxer receives it through the format
                // added on INFO_OUTPUT_FORMAT_CHANGED.
                if ((bufferInfoEncode.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    videoEncoder.releaseOutputBuffer(outputBufferIndexEncode, false);
                } else {
                    ByteBuffer outputBufferEncode = videoEncoder.getOutputBuffer(outputBufferIndexEncode);
                    // The encoder's own timestamp is replaced: videoTimeMs 500 after a 132 ms
                    // cover gives 632,000 µs.
                    bufferInfoEncode.presentationTimeUs = videoTimeMs * 1000 + (coverElapsedMs * 1000);
                    muxer.writeSampleData(videoTrackEncode, outputBufferEncode, bufferInfoEncode);
                    String.format("video,写入,size为:%d;ptsUs为:%d", bufferInfoEncode.size, bufferInfoEncode.presentationTimeUs);
                    // The base includes the cover: 632,000 over 10,000,000 + 132,000 µs with
                    // weight 50 gives 3.
                    float progressPercentage = (float) bufferInfoEncode.presentationTimeUs / (videoDurationUs + (coverElapsedMs * 1000));
                    videoProgress = (int) (progressPercentage * videoWeight);
                    reportProgress();
                    videoEncoder.releaseOutputBuffer(outputBufferIndexEncode, false);
                    // Cover passes leave videoTimeMs alone; normal passes advance it one frame
                    // only after a frame is written.
                    if (!isCover) videoTimeMs += (1000 / frameRate);
                }
            } else if (outputBufferIndexEncode == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Adds the video track and waits in tryStartMuxer for audio, so video writes begin
                // only once the muxer runs.
                videoTrackEncode = muxer.addTrack(videoEncoder.getOutputFormat());
                String.format("video format changed : %d", videoTrackEncode);
                videoTrackReady = true;
                tryStartMuxer();
            }

        }
    }

    public void setExportListener(ExportListener l) {
        listener = l;
    }

    /**
     * Forwards the error through onExportEnd with first argument 1 and second 0; does nothing
     * without a listener.
     */
    public void reportError(String error) {
        if (listener != null) {
            String errorMessage = "回调错误:" + error;
            listener.onExportEnd(1, 0, error);
        }
    }

    /**
     * Audio tracks come from allMediaInfos followed by videoMediaInfos, video tracks only from
     * videoMediaInfos. Audio runs on its own thread and video here; this returns only after
     * joining the audio thread, rethrowing a video exception as is and wrapping an audio one in a
     * RuntimeException with only its message.
     */
    public void export(ArrayList<ArrayList<MediaSegment>> allMediaInfos, ArrayList<ArrayList<MediaSegment>> videoMediaInfos) throws Exception {
        //数据准备
        ArrayList<ArrayList<MediaSegment>> videoMediaInfosList = new ArrayList<>(videoMediaInfos);
        ArrayList<ArrayList<MediaSegment>> speedMediaInfos = new ArrayList<>(allMediaInfos);
        speedMediaInfos.addAll(videoMediaInfosList);

        updateAudioEnabled(videoMediaInfosList, speedMediaInfos);

        // One-element array lets the anonymous thread hand its exception back; the join orders
        // that write before the read below.
        final Exception[] exception = new Exception[1];
        Thread audioWriteThread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < speedMediaInfos.size(); i++) {
                    ArrayList<MediaSegment> trackMediaInfos = speedMediaInfos.get(i);
                    OutputTrackInfo trackInfo = new OutputTrackInfo();
                    trackInfo.setTrackId(i);
                    trackInfo.setMediaInfos(trackMediaInfos);
                    audioTracks.add(trackInfo);
                }
                for (int i = 0; i < audioTracks.size(); i++) {
                    OutputTrackInfo trackInfo = audioTracks.get(i);
                    String trackMessage = "初始化数据，音频轨道" + i + ":" + trackInfo;
                }
                totalDurationUs = computeMaxAudioDurationUs();
                String.format("初始化数据，最长音频轨道为:%d", totalDurationUs);

                try {
                    encodeAudio(audioTracks);
                } catch (Exception e) {
                    exception[0] = e;
                    // Marks audio ready on failure so a video thread waiting in tryStartMuxer is
                    // released.
                    audioTrackReady = true;
                    e.printStackTrace();
                }
            }
        };
        audioWriteThread.start();

        for (int i = 0; i < videoMediaInfosList.size(); i++) {
            ArrayList<MediaSegment> trackMediaInfos = videoMediaInfosList.get(i);
            OutputTrackInfo trackInfo = new OutputTrackInfo();
            trackInfo.setTrackId(i);
            trackInfo.setMediaInfos(trackMediaInfos);
            videoTracks.add(trackInfo);
        }
        // Set before encodeVideo, which uses it as the video progress base.
        videoDurationUs = computeMaxVideoDurationUs();
        for (int i = 0; i < videoTracks.size(); i++) {
            OutputTrackInfo trackInfo = videoTracks.get(i);
            String trackMessage = "初始化数据，视频轨道" + i + ":" + trackInfo;
        }

        try {
            encodeVideo(videoTracks);
        } catch (Exception e) {
            // Stops the audio loop and releases its wait in tryStartMuxer before joining, so the
            // join can return.
            finished = true;
            videoTrackReady = true;
            audioWriteThread.join();
            throw e;
        }

        audioWriteThread.join();

        // Checked only after a successful video pass; if both fail, the video exception is the one
        // thrown.
        if (exception[0] != null) {
            throw new RuntimeException("音频错误:" + exception[0].getLocalizedMessage());
        }
    }

    /**
     * Only sets the shared flag; both loops stop at their next check, and export then returns once
     * the audio thread is joined.
     */
    public void cancel() {
        finished = true;
    }
}
