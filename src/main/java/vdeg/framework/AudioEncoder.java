/*
 * Mixes several audio tracks into one AAC track and writes it to a MediaMuxer supplied by the
 * caller. export wraps each segment list into an OutputTrackInfo and takes the longest track as
 * the total duration for progress, then runs encodeAudio. That loop reads one PCM chunk from each
 * unfinished AudioDecoder and averages the chunks with PcmUtils. It feeds the mix to the encoder
 * at the running timestamp ptsOffsetUs, then drains encoded output into the muxer until the output
 * passes the end of that chunk. The muxer track is added and the muxer started here when the
 * encoder reports its format, so any other track must already be added by then.
 */
package vdeg.framework;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.syvitia.video.framework.api.listener.ExportListener;
import com.syvitia.video.framework.composer.model.OutputTrackInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 只负责处理音频数据
 */
public class AudioEncoder {

    public static final String TAG = AudioEncoder.class.getSimpleName();

    private MediaMuxer muxer;
    private List<OutputTrackInfo> tracks = new ArrayList<>(); //多轨道
    private long ptsOffsetUs = 0; //音频编码持续更新的时间戳
    private static final long TIMEOUT_US = 1000000; // 1秒超时
    private long totalDurationUs; //更新总时长，用于进度计算
    private static final int MAX_PROGRESS = 100; // 最大进度
    private ExportListener listener;
    /**
     * Set by cancel from another thread and checked between chunks and while waiting for an input
     * buffer; volatile so the encoding thread sees the change.
     */
    private volatile boolean cancelled = false;

    public AudioEncoder(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    /**
     * 通知进度更新
     */
    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onExporting(progress, MAX_PROGRESS);
        }
    }

    /**
     * 重点！！！均衡地调用每个音轨的 readPcm()，
     * 以同步全局时间为基准，而不是等某个音轨读完才轮到下个音轨
     */
    private void encodeAudio(List<OutputTrackInfo> tracks) throws IOException, InterruptedException {
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        ArrayList<AudioDecoder> decoderList = new ArrayList<>();
        try {
        // The output is fixed at 44,100 Hz stereo AAC-LC at 96 kbps, and the mixed PCM is queued
        // as it is, so the decoders' PCM has to match this rate and channel count.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 96000); // 根据需求设置比特率
        // Asks for input buffers of up to 20 MiB so that a whole mixed chunk fits in one buffer,
        // since each chunk is queued with a single put.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 20 * 1024 * 1024);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        // 配置编码器
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        // 用于存储每个数据流的PCM数据，用于混合
        for (OutputTrackInfo aTrack : tracks) {
            decoderList.add(new AudioDecoder(aTrack));
        }

        // Stays 0 until the encoder reports its output format, when the muxer returns the real
        // index.
        int audioTrackIndex = 0;

        // Each pass handles one chunk: read, mix, queue, then drain until the encoder has caught
        // up with that chunk.
        while (!cancelled) {
            ArrayList<byte[]> buffers = new ArrayList<>();
            boolean allDecodersFinished = true;
            for (AudioDecoder decoder : decoderList) {
                // Finished decoders are skipped, so once a track ends the mix averages only the
                // tracks still running; a decoder that finishes on this read still adds its last
                // buffer.
                if (decoder.isFinished()) {
                    continue;
                }
                buffers.add(decoder.readPcm());
                if (!decoder.isFinished()) {
                    allDecodersFinished = false;
                }
            }
            // Normally reached on the pass after end-of-stream has been queued and drained; with
            // no tracks at all it happens on the first pass, and no end-of-stream is queued.
            if (buffers.isEmpty()) {
                break;
            }

            //混合同一时刻的所有数据
            byte[] pcmDataMixed = PcmUtils.averageBuffers(buffers);
            // 获取输入缓冲区
            int inputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            // Retries every second until a buffer frees up or the export is cancelled; on cancel
            // the chunk is dropped and the outer loop exits.
            while (inputBufferIndex < 0 && !cancelled) {
                inputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            }
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = encoder.getInputBuffer(inputBufferIndex);
                inputBuffer.put(pcmDataMixed);
                // The chunk is stamped with ptsOffsetUs, the start of the chunk on the shared
                // timeline, so all tracks share one clock.
                encoder.queueInputBuffer(inputBufferIndex, 0, pcmDataMixed.length, ptsOffsetUs, 0);

                // End-of-stream goes in a separate empty buffer right after the last chunk;
                // dequeueInputBuffer(-1) waits for that buffer without a time limit.
                if (allDecodersFinished) {
                    int inputBufferIndexEncodeEnd = encoder.dequeueInputBuffer(-1);
                    String mMessage = "音频," + "inputBufferIndexEncodeEnd为" + inputBufferIndexEncodeEnd;
                    encoder.queueInputBuffer(inputBufferIndexEncodeEnd, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }

                // 获取编码后的数据
                while (true) {
                    // 获取输出缓冲区
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Each drain pass ends on the end-of-stream flag or once output reaches the
                    // end of the current chunk; try-again results just loop.
                    int outputBufferIndexEncode = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                    String mMessage = "音频," + "outputBufferIndexEncode为" + outputBufferIndexEncode + ";flags为" + bufferInfo.flags;

                    //本次写入流结束，写入剩余数据后跳出
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (outputBufferIndexEncode >= 0) {
                            if (bufferInfo.size > 0) {
                                muxer.writeSampleData(audioTrackIndex, encoder.getOutputBuffer(outputBufferIndexEncode), bufferInfo);
                            }
                            encoder.releaseOutputBuffer(outputBufferIndexEncode, false);
                        }
                        break;
                    }

                    if (outputBufferIndexEncode >= 0) {
                        ByteBuffer outputBuffer = encoder.getOutputBuffer(outputBufferIndexEncode);
                        // currPTS drives both the progress percent and the chunk test below; e.g.
                        // an output at 2,500,000 µs of a 10,000,000 µs total reports 25 of 100.
                        long currPTS = bufferInfo.presentationTimeUs;
                        bufferInfo.presentationTimeUs = currPTS;

                        mMessage = "3.audio,size为:" + bufferInfo.size + "写入文件pts为:" + currPTS;
                        muxer.writeSampleData(audioTrackIndex, outputBuffer, bufferInfo);
                        encoder.releaseOutputBuffer(outputBufferIndexEncode, false);

                        // 更新进度
                        notifyProgress((int) (((float) bufferInfo.presentationTimeUs / totalDurationUs) * MAX_PROGRESS));

                        // 已编码到当前分片末尾附近时，推进时间戳并读取下一块数据
                        if (!allDecodersFinished && currPTS > (ptsOffsetUs + AudioDecoder.chunkDurationUs - AudioDecoder.bufferDurationUs)) {
                            ptsOffsetUs += AudioDecoder.chunkDurationUs;
                            break;
                        }
                    } else if (outputBufferIndexEncode == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat audioOutputFormat = encoder.getOutputFormat();
                        // MediaCodec reports its format before the first encoded buffer, so
                        // audioTrackIndex is set before the first write.
                        audioTrackIndex = muxer.addTrack(audioOutputFormat);
                        mMessage = "audio format changed : " + audioTrackIndex;
                        muxer.start();
                    } else if (outputBufferIndexEncode == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        mMessage = "音频," + "本次写入流结束，-1，不处理，时间为:" + bufferInfo.presentationTimeUs;
                    }
                }
            }
        }

        } finally {
            // Decoders are released on every exit, including cancel and exceptions.
            for (AudioDecoder decoder : decoderList) {
                decoder.release();
            }
            try {
                // stop runs inside try so that release still runs if stop throws.
                encoder.stop();
            } finally {
                encoder.release();
            }
        }
    }

    /**
     * 计算所有轨道中最长的轨道时长
     */
    private long computeMaxTrackDuration() {
        // Sums end minus start over each track's segments and keeps the largest sum; e.g. segments
        // of 0–3 s and 5–6 s give 4 s, which beats a 3.5 s track. With no tracks the result is 0.
        long maxTrackDuration = 0;
        for (OutputTrackInfo track : tracks) {
            long trackDuration = 0;
            for (MediaSegment info : track.getMediaInfos()) {
                trackDuration += info.getEndPositionUs() - info.getStartPositionUs();
            }
            if (trackDuration > maxTrackDuration) {
                maxTrackDuration = trackDuration;
            }
        }

        return maxTrackDuration;
    }

    public void cancel() {
        // Only raises the flag; encodeAudio notices it at its next check, and its finally block
        // releases the codecs.
        this.cancelled = true;
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public void export(ArrayList<ArrayList<MediaSegment>> mediaInfos) throws Exception {
        // Track ids follow list order from 0. Tracks are appended to the field, which nothing here
        // clears, so a second call on the same instance also encodes the tracks of the first.
        for (int i = 0; i < mediaInfos.size(); i++) {
            ArrayList<MediaSegment> subMediaInfos = mediaInfos.get(i);
            OutputTrackInfo t = new OutputTrackInfo();
            t.setTrackId(i);
            t.setMediaInfos(subMediaInfos);
            tracks.add(t);
        }

        String m;
        for (int j = 0; j < tracks.size(); j++) {
            m = "准备的原数据,轨道" + j + ":" + tracks.get(j).getMediaInfos();
        }

        // Must follow filling the tracks and precede encoding, since progress divides by it.
        totalDurationUs = computeMaxTrackDuration();

        encodeAudio(tracks);
    }
}
