/*
 * Decodes the video tracks of an OutputTrackInfo's segments onto a Surface in timeline order, one
 * segment and one MediaCodec at a time. Callers run prepare once, then call step with a target
 * time until isEnded is true; each step returns a StepResult. playTimeUs tracks output time: it
 * grows by frameDurationUs divided by the segment's speed per decoded frame, or by frameIntervalUs
 * per step through segments without video. A decoded frame is rendered only once playTimeUs has
 * reached the target. When a segment's stream ends or passes its end position, the next segment is
 * opened.
 */
package vdeg.framework;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.syvitia.video.framework.composer.model.OutputTrackInfo;
import com.syvitia.video.framework.utils.MediaUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 按时间轴把各段视频解码到Surface上。
 * 视频有多少帧就取多少帧，即每次有帧时间差的时候，才渲染一帧，这样保证了渲染不重复
 */
public class FrameDecoder {
    /**
     * render starts true; step clears it when the target time is not reached, for steps through
     * segments without video, and when a segment finishes.
     */
    public class StepResult {
        private boolean render = true;

        public void setRender(boolean render) {
            this.render = render;
        }

        public boolean isRender() {
            return render;
        }
    }
    public static final String TAG = "Oooo0";
    private static final long TIMEOUT_US = 10000L; // 10ms
    private OutputTrackInfo clipModel;
    private Surface surface;
    // 解码器相关
    private MediaExtractor extractor;
    private MediaCodec codec;
    // 状态
    private int currentIndex = 0; // 当前 chunk 下标
    private boolean ended = false;
    private long frameIntervalUs = 0L; // 无视频内容时每步前进的间隔
    private long frameDurationUs = 0L; // 当前视频每帧的时长
    /**
     * Output timeline position reached so far, in microseconds, compared against the target in
     * step.
     */
    private long playTimeUs = 0L;
    public  FrameDecoder(OutputTrackInfo clipModel, Surface surface, int fps) {
        this.clipModel = clipModel;
        this.surface = surface;
        // Integer division: 30 fps gives 33,333 µs, and an fps of 0 throws ArithmeticException.
        frameIntervalUs = 1000000 / fps;
        String message = "decoderSurface实例为" + surface;
    }

    /**
     * 获取当前的segment
     */
    private MediaSegment getCurrentClip() {
        return clipModel.getMediaInfos().get(currentIndex);
    }

    /**
     * 当前的segment是否没有视频内容
     */
    private boolean isNoVideo(MediaSegment currentClip) {
        // No video when the path is empty or the type is 2; the file itself is not probed.
        return TextUtils.isEmpty(currentClip.getMediaPath()) || currentClip.getType() == 2;
    }

    // 到当前segment为止（含）的裁剪时长之和
    private long getTotalDurationUs() {
        // Sum of trimmed lengths of segments 0 through currentIndex, which is the timeline end of
        // the current segment.
        long total = 0L;
        for (int i = 0; i <= currentIndex; i++) {
            MediaSegment clip = clipModel.getMediaInfos().get(i);
            total += clip.getEndPositionUs() - clip.getStartPositionUs();
        }
        return total;
    }

    /**
     * Must run before the first step: it opens the first segment's decoder, or opens nothing when
     * that segment has no video.
     */
    public void prepare() throws IOException {
        if (isNoVideo(getCurrentClip())) {
            String message = "prepare无声视频，实例为" + this;
            prepareSilence();
        } else {
            String message = "prepare正常视频，实例为" + this;
            openCurrentClip();
        }
    }

    private void prepareSilence() {

    }


    /**
     * 打开当前的segment并配置解码器，然后跳到其起点
     */
    private void openCurrentClip() throws IOException {
        // 获取当前模型
        MediaSegment currentClip = getCurrentClip();
        // 设置解码器
        extractor = new MediaExtractor();
        // A new extractor is created on every call; the previous one was released when its segment
        // ended.
        String message = "resetContext,视频地址为:" + currentClip.getMediaPath();
        extractor.setDataSource(currentClip.getMediaPath());
        MediaFormat format = null;
        int videoTrack = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            if (format .getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                videoTrack = i;
                // 获取视频所在轨道
                int frameRate = MediaUtil.getFrameRate(format, currentClip.getMediaPath());
                // Source frame duration by integer division; for example, 25 fps gives 40,000 µs.
                // It sets how far playTimeUs moves per decoded frame.
                frameDurationUs = (1000000 / frameRate);

                // Surface color format, since frames go to the Surface rather than to byte
                // buffers.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                break;
            }
        }
        extractor.selectTrack(videoTrack);

        if (codec != null) {
            // The old codec, already stopped at its segment's end, is reset and then released.
            codec.reset();
            codec.release();
        }
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();

        // 跳到裁剪起点
        feedUntilStartTime();
    }

    /**
     * 丢弃起点之前的帧，直到抽取器到达当前segment的起点
     */
    private void feedUntilStartTime() {
        // Decodes from the file's start up to the trim start and releases each output with render
        // false, so those frames never reach the Surface.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaSegment currentClip = getCurrentClip();
        while (extractor.getSampleTime() < currentClip.getStartPositionUs()) {
            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                int size = extractor.readSampleData(inputBuffer, 0);

                if (size < 0) {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    long time = extractor.getSampleTime();
                    boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    codec.queueInputBuffer(inputIndex, 0, size, time, flags);
                    // 读取完一个，提前去读下一个
                    extractor.advance();
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);

            if (outIndex >= 0) {
                codec.releaseOutputBuffer(outIndex, false);
            }
        }
        String message = "开始时间戳为:" + extractor.getSampleTime();
    }

    /**
     * 解码到给定的时间点（毫秒），到点的帧渲染到Surface上
     */
    public StepResult step(long durationUs) throws IOException {
        // The argument is multiplied by 1000 and compared with playTimeUs in microseconds, so it
        // is read as milliseconds: step(100) targets 100,000 µs.
        String message = "step的时长为:" + durationUs;
        StepResult result = new StepResult();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            MediaSegment currentClip = getCurrentClip();
            // Segment without video: once playTimeUs passes its timeline end, the next segment is
            // prepared or, on the last one, decoding ends. Otherwise playTimeUs moves by
            // frameIntervalUs and the step returns without rendering, whatever the target time; a
            // 2 s gap at 30 fps takes about 60 steps.
            if (isNoVideo(currentClip)) {
                // 无声视频段
                if (playTimeUs > getTotalDurationUs()) {
                    if (currentIndex == clipModel.getMediaInfos().size() - 1) {
                        // 到了最后
                        ended = true;
                        result.setRender(false);
                        break;
                    } else {
                        currentIndex++;
                        // A fresh BufferInfo keeps the previous segment's end-of-stream flag from
                        // being seen again, since a dequeue that returns no buffer does not
                        // overwrite it.
                        info = new MediaCodec.BufferInfo();
                        if (isNoVideo(getCurrentClip())) {
                            prepareSilence();
                        } else {
                            openCurrentClip();
                        }
                    }
                } else {
                    playTimeUs += frameIntervalUs; // 无视频内容，不乘倍速
                    result.setRender(false);
                    break;
                }
            } else {
                long invokeTime = durationUs * 1000;
                // When output time is already ahead of the target, nothing is decoded or rendered,
                // so frames are not produced faster than the caller's clock.
                if (invokeTime < playTimeUs) {
                    result.setRender(false);
                    break;
                }

                result.setRender(true);
                // 有内容那就正常走解码流程

                // ===== input =====
                int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);

                if (inIndex >= 0) {
                    ByteBuffer buf = codec.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buf, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        long pts = extractor.getSampleTime();
                        boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                        int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;

                        codec.queueInputBuffer(inIndex, 0, size, pts, flags);
                        extractor.advance();
                        String sizeMessage = "sampleSize为:" + size;
                    }
                }

                // ===== output =====
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                String outputMessage = "outputBufferIndex为:" + outIndex;

                if (outIndex >= 0) {
                    String playTimeMessage = "mPlayTimeUs为" + playTimeUs;
                    // Each decoded frame advances output time by its duration divided by the
                    // speed: 40,000 µs at speed 2 adds 20,000.
                    float minusTimeUs = frameDurationUs / currentClip.getSpeed();
                    playTimeUs += minusTimeUs;

                    // 还没到目标时间的帧不渲染
                    if (playTimeUs < invokeTime) {
                        // Frames still before the target are released unrendered and decoding
                        // continues, catching up within one step. From playTimeUs 0, step(100)
                        // with 40,000 µs frames drops the frames reaching 40,000 and 80,000 and
                        // renders the one reaching 120,000.
                        codec.releaseOutputBuffer(outIndex, false);
                        continue;
                    }
                    // Rendering sends this frame to the Surface.
                    codec.releaseOutputBuffer(outIndex, true);
                }

                // A segment finishes on decoder end of stream, or when a frame's presentation time
                // passes getEndPositionUsUnSpeed, which stops at the trim end without decoding the
                // rest of the file.
                boolean isStreamEnd = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean isOverTime = info.presentationTimeUs > currentClip.getEndPositionUsUnSpeed();
                if (isStreamEnd || isOverTime) {
                    // ===== 收尾 =====
                    result.setRender(false);
                    // The codec is stopped and the extractor freed. openCurrentClip later releases
                    // the stopped codec; on the last segment it is released here.
                    codec.stop();
                    extractor.release();
                    String endMessage = "decode buffer stream end, " + "isStreamEnd " + isStreamEnd + ";isOverTime:" + isOverTime;
                    if (currentIndex == clipModel.getMediaInfos().size() - 1) {
                        ended = true;
                        codec.release();
                        break;
                    } else {
                        currentIndex++;
                        info = new MediaCodec.BufferInfo();
                        if (isNoVideo(getCurrentClip())) {
                            prepareSilence();
                        } else {
                            openCurrentClip();
                        }
                    }
                }

                // A step returns only after handling an output buffer with a valid index.
                // Otherwise it keeps feeding input.
                if (outIndex >= 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True after the last segment has finished.
     */
    public boolean isEnded() {
        return ended;
    }
}
