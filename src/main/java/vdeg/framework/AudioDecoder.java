/*
 * Turns the segments of an OutputTrackInfo into one continuous stream of 16-bit stereo PCM, handed
 * out in pieces by repeated readPcm calls until isFinished is true, after which release frees the
 * decoder. For each segment with audio, openCurrentClip builds a MediaExtractor and MediaCodec and
 * discards decoded data before the trim start. readPcm then drains the codec, passing each buffer
 * through remapChannels, the segment's optional PcmTransformer and Sonic. Segments without audio
 * become runs of silence sized from trimmed durations. clipIndex, elapsedUs, limitUs, inputEnded
 * and finished carry progress from one readPcm call to the next.
 */
package vdeg.framework;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.syvitia.android.exoplayer2.audio.Sonic;
import com.syvitia.video.framework.composer.model.OutputTrackInfo;
import com.syvitia.video.framework.utils.ByteArrayConverter;
import com.syvitia.video.framework.utils.MediaUtil;
import com.syvitia.video.framework.utils.PcmUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.TimeUnit;

/**
 * 音频解码器：按segment依次解码出双声道PCM，没有音轨的segment用静音填充，
 * 每次读取一个固定时长的块，通过data长度控制
 */
public class AudioDecoder {
    public static long fallbackDurationUs = 23220L; // 1024个采样在44100Hz下的时长
    public static int sampleRate = 44100;
    /**
     * Wait limit for each dequeueInputBuffer and dequeueOutputBuffer call, in microseconds (10
     * ms).
     */
    private static final long TIMEOUT_US = 10000L;
    /**
     * Target length of audio per readPcm call; both limitUs and the byte threshold minSizePerTime
     * are derived from it.
     */
    public static long chunkDurationUs = TimeUnit.SECONDS.toMicros(5);
    public static long bufferDurationUs = TimeUnit.MILLISECONDS.toMicros(200);
    public static final String TAG = AudioDecoder.class.getSimpleName();


    private MediaExtractor extractor;
    private OutputTrackInfo clipModel;
    /**
     * Codec and format of the most recently opened segment with audio; a silent segment leaves
     * them as they were because openCurrentClip returns early for it.
     */
    private MediaCodec codec;
    private MediaFormat format;
    /**
     * Index into getMediaInfos of the segment being read; it only moves forward.
     */
    private int clipIndex = 0;
    /**
     * Output time already accounted for, in microseconds: it grows by a segment's getDurationUs
     * when that segment's decoder ends, and by the length of each silence run.
     */
    private long elapsedUs = 0L;
    /**
     * Running time limit: readPcm adds chunkDurationUs on every call, and silence is filled no
     * further than this value.
     */
    private long limitUs = 0L;
    private boolean finished;
    /**
     * End of stream is queued to the current segment's decoder; its pending output is still drained.
     */
    private boolean inputEnded;
    /**
     * Speed changer rebuilt for each segment with audio, at 44100 Hz, 2 channels and the segment's
     * speed.
     */
    private Sonic sonic;
    /**
     * Opens segment 0 at once, so getMediaInfos must hold at least one segment; an unreadable
     * first file surfaces here as IOException.
     */
    public AudioDecoder(OutputTrackInfo clipModel) throws IOException {
        this.clipModel = clipModel;
        openCurrentClip();
    }

    // 获取当前模型
    private MediaSegment getCurrentClip() {
        return clipModel.getMediaInfos().get(clipIndex);
    }

    // 当前片段是否没有可用的音轨
    private boolean isSilentClip(MediaSegment currentClip) throws IOException {
        // A segment is treated as silent when its path is empty, its type is 2, or MediaUtil finds
        // no audio track in the file; only that last check touches the file.
        return TextUtils.isEmpty(currentClip.getMediaPath())
            || currentClip.getType() == 2
            || !MediaUtil.hasAudioTrack(currentClip.getMediaPath());
    }


    /**
     * 把声道数统一为双声道
     */
    private byte[] remapChannels(int channelCount, byte[] mono) {
        String message = "重采样，通道数为:" + channelCount;
        // Stereo input comes back as the same array, without copying.
        if (channelCount == 2) return mono;

        if (channelCount == 1) {
            // Mono: each 16-bit sample is written twice, once for left and once for right, so the
            // output is twice as long; bytes [a0 a1 b0 b1] become [a0 a1 a0 a1 b0 b1 b0 b1].
            byte[] out = new byte[mono.length * 2];

            for (int i = 0; i < mono.length / 2; i++) {
                int srcIdx = i * 2;
                int dstIdx = i * 4;

                // L
                out[dstIdx] = mono[srcIdx];
                out[dstIdx + 1] = mono[srcIdx + 1];

                // R
                out[dstIdx + 2] = mono[srcIdx];
                out[dstIdx + 3] = mono[srcIdx + 1];
            }

            return out;
        }

        // 其他声道数：只取每帧的前两个声道
        byte[] out = new byte[mono.length / (channelCount * 2) * 4];
        for (int i = 0; i < out.length / 4; i++) {
            System.arraycopy(mono, i * channelCount * 2, out, i * 4, 4);
        }
        return out;
    }

    /**
     * 变速
     */
    private byte[] applySonic(byte[] chunk, Sonic sonic) {
        // The whole chunk is run through Sonic as a finished stream. It is copied into a
        // native-order direct buffer and viewed as shorts, then queued with end of stream so Sonic
        // emits everything it holds. The output is pulled out and Sonic is reset by flush, so no
        // samples carry over into the next chunk.
        ByteBuffer buffer = ByteBuffer.allocateDirect(chunk.length).order(ByteOrder.nativeOrder());
        buffer.put(chunk);
        ((Buffer) buffer).flip();
        // The flip before this line makes the short view span exactly the bytes just written;
        // without it the view would be empty.
        sonic.queueInput(buffer.asShortBuffer());
        sonic.queueEndOfStream();
        // Output is collected in pieces of at most chunk.length / 2 shorts, so a slowed-down
        // segment that yields more samples takes several getOutput rounds.
        ShortBuffer outputBuffer = ByteBuffer.allocateDirect(chunk.length).order(ByteOrder.nativeOrder()).asShortBuffer();
        short[] array = new short[0];
        while (true) {
            sonic.getOutput(outputBuffer);
            ((Buffer) outputBuffer).flip();
            // An empty read after the flip means Sonic has nothing left for this chunk.
            if (!outputBuffer.hasRemaining()) break;
            short[] merged = new short[array.length + outputBuffer.remaining()];
            System.arraycopy(array, 0, merged, 0, array.length);
            outputBuffer.get(merged, array.length, merged.length - array.length);
            // Each piece is appended after the earlier ones in a newly grown array, keeping sample
            // order.
            array = merged;
            ((Buffer) outputBuffer).clear();
        }
        // Clears Sonic's state, including the end-of-stream mark, so the same instance can take
        // the next chunk.
        sonic.flush();

        return ByteArrayConverter.toBytes(array);
    }


    /**
     * 当前片段之前所有片段的裁剪时长之和
     */
    private long getPrecedingDurationUs() {
        long total = 0L;
        if (clipIndex != 0) {
            for (int i = 0; i <= clipIndex - 1; i++) {
                MediaSegment clip = clipModel.getMediaInfos().get(i);
                total += clip.getEndPositionUs() - clip.getStartPositionUs();
            }
        }

        return total;
    }

    /**
     * 到当前片段为止（含）所有片段的裁剪时长之和
     */
    private long getElapsedDurationUs() {
        // Trimmed length (end minus start) summed over segments 0 through clipIndex, which is the
        // timeline end of the current segment; trims of 2 s and 3 s with clipIndex 1 give
        // 5,000,000.
        long total = 0L;
        for (int i = 0; i <= clipIndex; i++) {
            MediaSegment clip = clipModel.getMediaInfos().get(i);
            total += clip.getEndPositionUs() - clip.getStartPositionUs();
        }
        return total;
    }

    /**
     * 打开当前的segment并配置解码器，然后跳到其起点；没有音轨时什么都不做
     */
    private void openCurrentClip() throws IOException {
        // Silent segments return before touching the extractor, codec, format or sonic.
        MediaSegment currentClip = getCurrentClip();
        if (isSilentClip(currentClip)) return;
        // 设置解码器
        String message = "resetContext,音频地址为:" + currentClip.getMediaPath();
        sonic = new Sonic(44100, 2, currentClip.getSpeed(), 1.0f, 44100);
        if (extractor != null) {
            extractor.release();
        }
        // A new extractor is created for every opened segment, after the previous one is released.
        extractor = new MediaExtractor();
        extractor.setDataSource(currentClip.getMediaPath());
        int audioTrack = -1;
        format = null;
        // Picks the first track whose MIME type starts with audio/; format keeps that track's
        // format for readPcm.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                audioTrack = i;
                break;
            }
        }
        extractor.selectTrack(audioTrack);
        if (codec != null) {
            codec.release();
            // 释放旧的解码器
        }
        // The previous codec was released above, so only one decoder exists at a time.
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // 音频解码不需要surface
        codec.configure(format, null, null, 0);
        codec.start();
        // Must be reset for the new codec; otherwise readPcm would never dequeue input for it and
        // would wait on output alone.
        inputEnded = false;
        // 跳到裁剪起点
        feedUntilStartTime();
    }

    /**
     * 丢弃起点之前的数据，直到抽取器到达当前segment的起点
     */
    private void feedUntilStartTime() {
        // The extractor is not seeked. It reads from the start of the file, every sample before
        // the trim start is fed to the decoder, and each output buffer dequeued in this loop is
        // released without being read.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaSegment currentClip = getCurrentClip();
        while (extractor.getSampleTime() < currentClip.getStartPositionUs()) {
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer buf = codec.getInputBuffer(inIndex);
                int size = extractor.readSampleData(buf, 0);
                if (size < 0) {
                    codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    long pts = extractor.getSampleTime();
                    // Samples here carry the key-frame flag taken from the extractor's sync flag,
                    // unlike those queued in readPcm.
                    boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;

                    codec.queueInputBuffer(inIndex, 0, size, pts, flags);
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

    /*
     * 读取一块双声道PCM数据，长度超过阈值或所有片段都处理完后返回。
     * 整个过程仅使用一个音频解码器对象，在片段之间切换。*/
    public byte[] readPcm() throws IOException {
        limitUs += chunkDurationUs; // 给一个固定的块时间
        byte[] result = new byte[0];
        long startTime = System.currentTimeMillis();
        // Byte threshold for one chunk, computed by PcmUtil from chunkDurationUs and sampleRate.
        long minSizePerTime = PcmUtil.microsToBytes(chunkDurationUs, sampleRate); // build as 2 channels 默认
        // Each outer pass handles the current segment once, either draining its decoder or adding
        // a silence run, then re-checks the threshold. The comparison is strict, so the result
        // must grow past the threshold.
        while (!finished && result.length <= minSizePerTime) {
            MediaSegment currentClip = getCurrentClip();
            if (!isSilentClip(currentClip)) {
                // Rate and channel count come from the extractor's track format and are read
                // before any buffers are handled.
                int sRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int cCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                while (true) {
                    // After end of stream has been queued, no more input is taken and the pass
                    // only drains output.
                    int inIndex = inputEnded ? -1 : codec.dequeueInputBuffer(TIMEOUT_US);
                    String inputMessage = "音频,inputBufferIndex为" + inIndex;

                    // This is checked before the sample is read. When the extractor's next sample
                    // lies past getEndPositionUsUnSpeed, that sample is queued with the
                    // end-of-stream flag, which ends this segment's decoding without reading the
                    // rest of the file.
                    boolean isLastBuffer = extractor.getSampleTime() > currentClip.getEndPositionUsUnSpeed();

                    // ===== input =====
                    if (inIndex >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buf, 0);
                        if (size < 0) {
                            // The file ran out before the end position, so an empty end-of-stream
                            // buffer is queued instead.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        } else {
                            long pts = extractor.getSampleTime();
                            // Audio samples are queued without the key-frame flag; the first past the
                            // segment's end carries end of stream.
                            int flags = isLastBuffer ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
                            codec.queueInputBuffer(inIndex, 0, size, pts, flags);
                            extractor.advance();
                            inputEnded = isLastBuffer;
                        }
                    }

                    // ===== output =====
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                    // True only for a real output buffer carrying end of stream; negative indices
                    // such as timeouts leave it false.
                    boolean outputEnded = outIndex >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (outIndex >= 0) {
                        // 按照顺序堆叠起来的
                        ByteBuffer rawBuffer = codec.getOutputBuffer(outIndex);
                        // Valid bytes lie between the position and the limit of the output buffer.
                        int len = rawBuffer.limit() - rawBuffer.position();
                        String lengthMessage = "音频,len值为:" + len;

                        byte[] pcmChunk = new byte[len];
                        rawBuffer.get(pcmChunk);
                        ((Buffer) rawBuffer).clear();

                        // 先统一为双声道，再重采样
                        pcmChunk = remapChannels(cCount, pcmChunk);

                        // Resampling happens only when the source rate differs from 44100 and a
                        // PcmTransformer exists; otherwise the data stays at the source rate.
                        if (sRate != sampleRate) {
                            if (currentClip.getPcmTransformer() != null) {
                                String resampleStartMessage = "音频,重采样开始，采样率为:" + sRate + ";数组大小为" + pcmChunk.length;
                                pcmChunk = currentClip.getPcmTransformer().onResampling(pcmChunk, sRate);
                                String resampleEndMessage = "音频,重采样结束，采样率为:" + sRate + ";数组大小为" + pcmChunk.length;
                            }
                        }

                        if (currentClip.getPcmTransformer() != null) {
                            // onRender gets this buffer's presentation time from the decoder, on
                            // the source file's timeline.
                            pcmChunk = currentClip.getPcmTransformer().onRender(pcmChunk, info.presentationTimeUs);
                        }

                        // sonic exists once any segment with audio has been opened; channel
                        // remapping above means it and the transformer always see stereo.
                        if (sonic != null) {
                            pcmChunk = applySonic(pcmChunk, sonic);
                        }

                        byte[] mergedBuffer = new byte[result.length + pcmChunk.length];
                        System.arraycopy(result, 0, mergedBuffer, 0, result.length);
                        System.arraycopy(pcmChunk, 0, mergedBuffer, result.length, pcmChunk.length);
                        result = mergedBuffer;

                        // The buffer goes back to the codec only after its bytes were copied out;
                        // the false argument is used because audio has no surface to render to.
                        codec.releaseOutputBuffer(outIndex, false);
                    }

                    // 只有到达一定的量了，才进入到下面的分段中去
                    String.format("音频,现有大小为%d,阈值为%d", result.length, minSizePerTime);
                    // Once past the threshold, return and keep the current segment open for the
                    // next call, unless the decoder has given back its end of stream.
                    if (result.length > minSizePerTime && !outputEnded) break;

                    // 当前片段还没结束，继续解码
                    if (!outputEnded) {
                        continue;
                    }

                    // 当前的视频结束,要移动到后一个视频上了
                    int currentClipIndex = clipIndex;
                    // Reached only when the decoder has given back end of stream for this segment.
                    int clipSize = clipModel.getMediaInfos().size();
                    int lastClipIndex = clipSize - 1;
                    // 无论最后剩多少都会跳出去，算作一个循环动作完成
                    elapsedUs += currentClip.getDurationUs();
                    // elapsedUs has just advanced by the segment's getDurationUs. The last segment
                    // sets finished; otherwise the next segment is opened, which may be silent,
                    // and the break returns to the outer loop to re-check the threshold.
                    if (currentClipIndex == lastClipIndex) {
                        finished = true;
                    } else {
                        clipIndex++;
                        openCurrentClip();
                    }
                    break;
                }
            } else {
                // 没有音轨的片段用静音填充
                long totalMillis = getElapsedDurationUs();
                // Silent segment: when its timeline end (totalMillis, in microseconds) lies more
                // than one chunk beyond elapsedUs, the result is padded exactly up to
                // minSizePerTime and the call returns with clipIndex unchanged. Take a 12 s silent
                // segment, empty results and 5 s chunks: calls one and two pad to the threshold,
                // moving elapsedUs to about 5 s and then 10 s. On call three, 12 s is not beyond
                // 15 s, so the code below fills the last 2 s.
                if (totalMillis > elapsedUs + chunkDurationUs) {
                    // 用静音补足到本次的阈值
                    int dataLength = (int) (minSizePerTime - result.length);
                    byte[] silent = new byte[dataLength];
                    result = PcmUtil.concat(result, silent);
                    // elapsedUs moves by the duration of the bytes actually added, which is less
                    // than a chunk when result already held data.
                    elapsedUs += PcmUtil.bytesToMicros(dataLength, sampleRate);
                    break;
                }

                // 填充静默
                long cmpTime = Math.min(totalMillis, limitUs);
                // Fills from elapsedUs up to the nearer of the segment end and limitUs, then moves
                // on. There is no break after opening the next segment, so the same call can go on
                // decoding or filling.
                long fillTimeUs = cmpTime - elapsedUs;
                byte[] silent = PcmUtil.allocatePcmBuffer(fillTimeUs, sampleRate);
                result = PcmUtil.concat(result, silent);
                currentClip.getDurationUs();
                elapsedUs += fillTimeUs;
                int clipSize = clipModel.getMediaInfos().size() - 1;
                // Last segment: nothing more to produce.
                if (clipIndex == clipSize) {
                    // 当前解码完毕
                    finished = true;
                    break;
                } else {
                    // 切到下一个片段
                    clipIndex++;
                    openCurrentClip();
                }
            }
        }

        String timeMessage = "音频解码结束," + "时间(毫秒)为" + (System.currentTimeMillis() - startTime);
        String sizeMessage = "--音频,原始数组大小为:" + result.length;
        return result;
    }



    /**
     * Frees the current codec and extractor; call once when done reading.
     */
    public void release() {
        if (codec != null) {
            codec.release();
        }
        if (extractor != null) {
            extractor.release();
        }
    }

    /**
     * True once the last segment has been fully handled.
     */
    public boolean isFinished() {
        return finished;
    }
}
