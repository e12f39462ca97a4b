/*
 * Plays a list of video segments as one timeline whose length is the sum of each segment's end
 * minus start position, decoding frames onto a Surface. Millisecond positions are mapped to a
 * segment index and a file time inside that segment. A valid segment gets a fresh MediaExtractor
 * and MediaCodec, while a segment with no path or of type 2 gets neither and is reported as
 * invalid. Callers set the surface, call prepare or seekTo, call stepBy repeatedly until
 * isFinished, then call release.
 */
package vdeg.framework;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoDecoder {
    /**
     * Replaced by the constructor's list, which is stored as given and returned by getSegments.
     */
    private List<PlayInfoVideoItem> segments = new ArrayList<>();
    private Surface surface; // 解码后的画面输出 surface

    private MediaExtractor extractor;
    private MediaCodec codec;

    private int segmentIndex = 0; // 表示解码播放到了哪一个 segment 里了
    private boolean eof = false; // 表示是否解码结束了
    private static final long TIMEOUT_US = 10000;
    private static final String TAG = "o0O00o0";

    // 传入所有分段 segment
    public VideoDecoder(List<PlayInfoVideoItem> segments) {
        this.segments = segments;
    }

    /**
     * Opens the current segment's file, selects its first video track and asks for surface output.
     * It then replaces any previous codec with a decoder for the track's MIME type bound to
     * surface, so the surface must already be set. It ends by decoding up to the segment's start
     * position.
     */
    private void openCurrentSegment() throws IOException{
        MediaSegment segment = currentSegment();

        if (extractor != null) {
            extractor.release();
        }
        extractor = new MediaExtractor();
        String s = "resetContext," + "视频地址为:" + segment.getMediaPath();
        extractor.setDataSource(segment.getMediaPath());

        MediaFormat format = null;
        int trackCount = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                trackCount = i;
                int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                break;
            }
        }
        extractor.selectTrack(trackCount);

        if (codec != null) {
            codec.reset();
            codec.stop();
            codec.release();
        }
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();

        decodeToSegmentStart();
    }

    /**
     * 根据回放时间戳来确定属于哪个分片
     */
    private int segmentIndexAt(long ptsMs) {
        // Sums durations until the total reaches the position, so a boundary belongs to the
        // earlier segment. With durations 3 s and 2 s, 3000 ms gives 0 and 3001 ms gives 1. A
        // position past the total gives 0, which seekTo avoids by checking the total first.
        int targetSegIndex = 0;
        long tempPreTimeUs = 0;
        for (int i = 0; i < segments.size(); i++) {
            MediaSegment segment = segments.get(i).getMediaInfo();
            // 如果没到当前回放时间所在分段，就继续累计
            tempPreTimeUs += segment.getEndPositionUs() - segment.getStartPositionUs();
            if(tempPreTimeUs >= 1000L * ptsMs) {
                targetSegIndex = i;
                break;
            }
        }
        return targetSegIndex;
    }

    private MediaSegment currentSegment() {
        return segments.get(segmentIndex).getMediaInfo();
    }

    /**
     * Segments matching this get no extractor or codec, and stepBy reports their span as invalid
     * frames.
     */
    private boolean isInvalidSegment(MediaSegment segment)
    {
        return TextUtils.isEmpty(segment.getMediaPath()) || segment.getType() == 2;
    }

    /**
     * Timeline offset where the current segment begins, which is 0 for the first segment.
     */
    private long elapsedBeforeCurrent()
    {
        long preElapsedUs = 0;
        if(segmentIndex != 0)
        {
            for(int i = 0; i < segmentIndex; i++)
            {
                MediaSegment tmpSegment = segments.get(i).getMediaInfo();
                preElapsedUs += tmpSegment.getEndPositionUs() - tmpSegment.getStartPositionUs();
            }
        }
        return preElapsedUs;
    }

    /**
     * Timeline offset where the current segment ends; stepBy counts positions up to and including
     * it as inside the segment.
     */
    private long elapsedThroughCurrent()
    {
        long endElapsedUs = 0;
        for(int i = 0; i <= segmentIndex; i++)
        {
            MediaSegment tmpSegment = segments.get(i).getMediaInfo();
            endElapsedUs += tmpSegment.getEndPositionUs() - tmpSegment.getStartPositionUs();
        }
        return endElapsedUs;
    }

    private long totalDurationUs()
    {
        long durationUs = 0;
        for(int i = 0; i < segments.size(); i++)
        {
            MediaSegment tmpSegment = segments.get(i).getMediaInfo();
            durationUs += tmpSegment.getEndPositionUs() - tmpSegment.getStartPositionUs();
        }
        return durationUs;
    }

    /**
     * Nulls both references so later null checks skip objects that were already freed.
     */
    private void releaseCodec()
    {
        if(codec != null) {
            codec.reset();
            codec.stop();
            codec.release();
        }
        if(extractor != null) {
            extractor.release();
        }
        extractor = null;
        codec = null;
    }

    /**
     * Feeds samples and drops every decoded frame unrendered until the next sample reaches the
     * segment's start position, so a start of 0 skips the loop. Samples keep their key-frame flag.
     */
    private void decodeToSegmentStart() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaSegment segment = segments.get(segmentIndex).getMediaInfo();
        // 快进到指定位置, 关键帧
        while (extractor.getSampleTime() < segment.getStartPositionUs()) { // 记得要带上 Unit: US
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(inIndex);
                int sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    extractor.advance();
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {
                codec.releaseOutputBuffer(outIndex, false); // 到达出画位置才渲染，不进行渲染
            }
        }

        //确认首帧
        String s = "开始时间戳为:" + extractor.getSampleTime();
    }

    /**
     * Must be called before any segment is opened, because the codec takes the surface only when
     * it is configured.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public List<PlayInfoVideoItem> getSegments() {
        return segments;
    }

    /**
     * Positions past the total are ignored, though eof is still cleared. An invalid target segment
     * only frees the codec. Otherwise the segment is reopened and the extractor is moved to the
     * sync sample at or before the target, so decoding starts from a key frame. Frames are then
     * decoded and dropped until the next sample reaches the target or the file ends, and stepBy
     * drops any earlier frames still pending.
     */
    public void seekTo(long ptsMs) throws IOException {
        eof = false;
        String s = "seek,ptsMs为:" + ptsMs;
        long ptsUs = ptsMs * 1000;
        if(ptsUs > totalDurationUs())
        {
            return;
        }
        // 快进到指定位置
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        segmentIndex = segmentIndexAt(ptsMs);
        //提前开启codec
        if(isInvalidSegment(currentSegment()))
        {
            releaseCodec();
            return;
        }
        openCurrentSegment();

        // Offset inside the segment plus the segment's start, as a file time. With durations 3 s
        // and 2 s and zero starts, seeking to 4000 ms gives index 1 and 1,000,000 us.
        long unitPtsUs = ptsUs - elapsedBeforeCurrent() + currentSegment().getStartPositionUs();
        extractor.seekTo(unitPtsUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        s = "seek,unitPtsUs为:" + unitPtsUs + ";片段索引为:" + segmentIndex;
        s = "seek，处理完pts，unitPtsUs为:" + unitPtsUs;
        while (true) {
            if (extractor.getSampleTime() >= unitPtsUs) {
                break;
            }
            s = "seek,快进,sampleTime为:" + extractor.getSampleTime();
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(inIndex);
                int sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                } else {
                    boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    extractor.advance();
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {
                codec.releaseOutputBuffer(outIndex, false); // 快进时直接跳过，不会进行渲染（送入到 Surface）。
            }
        }
    }

    /**
     * 按给定的播放时间（毫秒）解码，
     * 返回渲染时间戳和当前分段是否有效。
     */
    public FrameResult stepBy(long ptsMs) throws IOException {
        // ptsMs is a position on the combined timeline. Each pass feeds at most one sample and
        // takes at most one output buffer; frames earlier than the position are dropped, and the
        // first frame at or after it is rendered and ends the call. Positions at or past the total
        // set eof and return valid true with time 0. Inside an invalid segment the call returns
        // valid false with the current time.
        String s = "step的时长为:" + ptsMs;

        // 判断结束了吗
        boolean isStreamEnd = false;
        boolean isOverTime = false;
        FrameResult result = new FrameResult();

        long playPtsUs = ptsMs * 1000;
        if(playPtsUs >= totalDurationUs())
        {
            eof = true;
            return result;
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            MediaSegment segment = currentSegment();
            long endElapsed = elapsedThroughCurrent();
            if(isInvalidSegment(segment)) //是无声视频
            {
                s = "是无效的视频,索引为" + segmentIndex;
                if(playPtsUs <= endElapsed)
                {
                    result.setTimeNs(System.nanoTime());
                    result.setValid(false);
                    return result;
                }else{
                    if(segmentIndex == segments.size() - 1)//已经到结尾
                    {
                        eof = true;
                        return result;
                    }
                    else//不是末尾，切换到下一个分段
                    {
                        // Opens the next segment, which also decodes to its start, or frees the
                        // codec if that segment is invalid too; the loop then checks it again.
                        segmentIndex++;
                        info = new MediaCodec.BufferInfo();
                        if(isInvalidSegment(currentSegment()))
                        {
                            releaseCodec();
                        }else{
                            openCurrentSegment();
                        }
                        continue;
                    }
                }
            }

            result.setValid(true);

            // Once an earlier call has set eof, valid segments return without decoding.
            if (eof) {
                return result;
            }
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(inIndex);
                int sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    extractor.advance();
                    s = "sampleSize为:" + sampleSize;
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            s = "outputBufferIndex为:" + outIndex;
            if (outIndex >= 0) {
                // 丢弃早于播放时间的帧
                long playTimeUsExcludeCurrent = elapsedBeforeCurrent();
                // Compares on the combined timeline. At index 1 with 3,000,000 elapsed, a frame
                // 500,000 past the segment start maps to 3,500,000 and is dropped for a request of 4000 ms.
                if(info.presentationTimeUs - segment.getStartPositionUs() + playTimeUsExcludeCurrent < playPtsUs)
                {
                    s = "抛弃帧，playTimeUsExcludeCurrent为:" + playTimeUsExcludeCurrent + "pts为:" + info.presentationTimeUs;
                    codec.releaseOutputBuffer(outIndex, false);
                    continue;
                }

                long playTimeNs = System.nanoTime();
                s = "渲染到Surface:" + surface + ";时间为:" + playTimeNs;
                result.setTimeNs(playTimeNs);
                // The nanosecond timestamp asks the codec to render the frame to the surface at
                // that time, which is also the time returned.
                codec.releaseOutputBuffer(outIndex, playTimeNs); // 按时间戳渲染到 Surface
            }
            // 所有数据都已经取出
            isStreamEnd = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // A frame past the segment's end position also ends the segment, since later file
            // content lies outside its span.
            isOverTime = info.presentationTimeUs > segment.getEndPositionUs();

            // The last segment sets eof and leaves the loop. Otherwise the next segment is opened,
            // or the codec is freed, and decoding continues.
            if (isStreamEnd || isOverTime) {
                codec.stop();
                extractor.release();
                s = "decode buffer stream end, isStreamEnd " + isStreamEnd + ";isOverTime:" + isOverTime;
                if(segmentIndex == segments.size() - 1)
                {
                    eof = true;
                    break;
                }else{
                    segmentIndex++;
                    info = new MediaCodec.BufferInfo();
                    if(isInvalidSegment(currentSegment()))
                    {
                        releaseCodec();
                    }else{
                        openCurrentSegment();
                    }
                }
            }
            // Reached with a buffer only after a frame was rendered, so the call returns; a pass
            // with no output keeps looping.
            if(outIndex >= 0)
            {
                return result;
            }
        }
        return result;
    }

    /**
     * 到达文件末尾，停止解码和播放。
     */
    public boolean isFinished() {
        // Set by stepBy at the end of the last segment or for a position past the total; cleared
        // by prepare and seekTo.
        return eof;
    }

    /**
     * 准备渲染第一帧
     */
    public void prepare() throws IOException {
        // Restarts from the first segment, leaving the decoder at that segment's start, or with no
        // codec when the segment is invalid.
        segmentIndex = 0;
        eof = false;
        if(isInvalidSegment(currentSegment()))
        {
            String s = "prepare无声视频，实例为" + this;
            releaseCodec();
        }else{
            String s = "prepare正常视频，实例为" + this;
            openCurrentSegment();
        }
    }

    /**
     * 调用以释放解码资源
     */
    public void release() {
        // Extractor and codec are null when the current segment is invalid.
        if (extractor != null) {
            extractor.release();
        }
        if (codec != null) {
            codec.stop();
            codec.release();
        }
    }


    /**
     * Outcome of one stepBy call. valid is false while the position falls in an invalid segment.
     * timeNs is the System.nanoTime at which a frame was rendered or reported, and stays 0 when
     * there was none.
     */
    public class FrameResult {
        private boolean valid = true;
        private long timeNs = 0; // 实际渲染时间戳
        public long getTimeNs() {
            return timeNs;
        }
        public void setTimeNs(long timeNs) {
            this.timeNs = timeNs;
        }
        public void setValid(boolean valid)
        {
            this.valid = valid;
        }
        public boolean isValid()
        {
            return valid;
        }
    }
}
