/*
 * Drives a video export. It opens an MP4 MediaMuxer and picks and configures a video encoder whose
 * input is a Surface wrapped in an EglWindowSurface. It also builds video and music segment lists
 * from the layer tree. A LayerPreview compositor and the encoder are handed to a VideoExporter2,
 * which gets both segment lists; the muxer is stopped afterwards. The finally block releases
 * compositor, surface, encoder and muxer in that order, nulling each, and cancel is forwarded to
 * the VideoExporter2 once it exists.
 */
package vdeg.framework;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Size;

import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FImageLayer;
import com.syvitia.video.framework.api.layer.FMusicLayer;
import com.syvitia.video.framework.api.listener.ExportListener;
import com.syvitia.video.framework.api.model.CoverInfo;
import com.syvitia.video.framework.composer.model.VideoFormatMimeType;

import java.util.ArrayList;

public class VideoExporter {

    private static final String TAG = VideoExporter.class.getSimpleName();

    private static final long TIMEOUT_SECONDS = 5;

    private EglWindowSurface encoderSurface;
    private LayerPreview frameComposer;
    private ExportListener listener;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean encoderStarted;
    private boolean released;
    private volatile boolean cancelled;
    private MediaFormat format;
    private long totalDurationUs;
    private VideoExporter2 videoTrackWriter;
    private long timestampOffset;

    // 选择编码格式
    private static MediaFormat chooseVideoFormat(VideoFormatMimeType videoFormatMimeType, int bitrate, Size outputVideoSize) {
        // 0 is MediaCodecList.REGULAR_CODECS.
        MediaCodecList codecList = new MediaCodecList(0);
        // AUTO tries AVC, then HEVC, then MPEG-4, and returns the first format some encoder
        // accepts; if none does, H.263 is used without a check. Any other choice is built without
        // looking for an encoder.
        if (videoFormatMimeType == VideoFormatMimeType.AUTO) {
            MediaFormat mediaFormat;

            mediaFormat = buildVideoFormat(VideoFormatMimeType.AVC.getFormat(), bitrate, outputVideoSize);
            String avcEncoderName = codecList.findEncoderForFormat(mediaFormat);
            if (avcEncoderName != null) {
                return mediaFormat;
            }

            mediaFormat = buildVideoFormat(VideoFormatMimeType.HEVC.getFormat(), bitrate, outputVideoSize);
            String hevcEncoderName = codecList.findEncoderForFormat(mediaFormat);
            if (hevcEncoderName != null) {
                return mediaFormat;
            }

            mediaFormat = buildVideoFormat(VideoFormatMimeType.MPEG4.getFormat(), bitrate, outputVideoSize);
            String mpeg4EncoderName = codecList.findEncoderForFormat(mediaFormat);
            if (mpeg4EncoderName != null) {
                return mediaFormat;
            }

            videoFormatMimeType = VideoFormatMimeType.H263;
        }

        return buildVideoFormat(videoFormatMimeType.getFormat(), bitrate, outputVideoSize);
    }

    private static MediaFormat buildVideoFormat(String mimeType, int bitrate, Size size) {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, size.getWidth(), size.getHeight());
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // Frame rate is left out of the format on API 21 only; export sets it again after the
        // choice, so the configured encoder gets one on every version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        }
        // A key frame every second, and the Surface color format because frames arrive through the
        // encoder's input surface rather than byte buffers.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    public void cancel() {
        cancelled = true;
        // A local copy so the null check and the call use the same reference.
        VideoExporter2 writer = videoTrackWriter;
        if (writer != null) {
            writer.cancel();
        }
    }


    /**
     * 将合成层与音乐层编码导出为视频文件
     */
    public void export(Context context, String dstMediaPath, int bitrate, int frameRate,
                       Size outputVideoSize, VideoFormatMimeType mimeType,
                       FCompositionLayer rootLayer,
                       ArrayList<FMusicLayer> musicLayers,
                       FImageLayer coverImageLayer,
                       CoverInfo coverInfo) throws Exception {
        long startTime = System.currentTimeMillis();

        try {
            String mMessage = "输出文件地址为:" + dstMediaPath;

            muxer = new MediaMuxer(dstMediaPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat format = chooseVideoFormat(mimeType, bitrate, outputVideoSize);
            // The requested rate replaces the 25 fps set while choosing the format.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.toString();

            String mime = format.getString(MediaFormat.KEY_MIME);
            encoder = MediaCodec.createEncoderByType(mime);

            // 设置编码输出文件的各项参数
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface can only be made between configure and start; makeCurrent binds
            // the EGL context to this thread so later GL drawing reaches the encoder.
            encoderSurface = new EglWindowSurface(encoder.createInputSurface(), null);
            encoderSurface.makeCurrent();

            encoder.start();
            // Recorded so the finally block stops only an encoder that was started.
            encoderStarted = true;

            TimelineUtils.dumpLayerTree(rootLayer, 1);

            // 获取视频层信息
            ArrayList<ArrayList<MediaSegment>> videoSegments = TimelineUtils.buildVideoSegments(rootLayer, musicLayers, false);

            ArrayList<ArrayList<MediaSegment>> musicSegments = TimelineUtils.buildMusicSegments(musicLayers);

            totalDurationUs = 0;
            // At least one video list must exist, since get(0) throws on an empty list. Each
            // duration is divided by 1000 before summing, e.g. segments of 2,000,000 and 3,000,000
            // give 5,000.
            ArrayList<MediaSegment> video = videoSegments.get(0);
            for (MediaSegment segment : video) {
                totalDurationUs += segment.getDurationUs() / 1000;
            }

        /*---------------------------------------------------------------------------------
         * 构造绘制对象，将预览的界面画到MediaCodec的surface上，编码生成mp4文件
         *---------------------------------------------------------------------------------*/

            CoverInfo c = null;
            if (coverImageLayer == null) {
                // 只有设置了封面Layer，CoverInfo才有效
                c = null;
            } else if (coverInfo == null) {
                // 封面图片的持续时间默认是layer的持续时间
                c = new CoverInfo(coverImageLayer.getMediaPath(), coverImageLayer.getDuration());
            } else {
                c = coverInfo;
            }

            // 创建合成器
            frameComposer = new LayerPreview(context, outputVideoSize, rootLayer, videoSegments.size(), coverImageLayer);

            // 默认：编码帧率=需要的帧率；
            videoTrackWriter = new VideoExporter2(muxer, encoderSurface, frameComposer, encoder, frameRate, c);
            // The listener is copied to the writer only here, so setExportListener must be called
            // before export.
            videoTrackWriter.setExportListener(listener);

            videoTrackWriter.export(musicSegments, videoSegments);
            // Stopped only on success; on failure the muxer is released below without a stop.
            muxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors raised before the writer exists are rethrown without a listener callback.
            if (videoTrackWriter != null) {
                videoTrackWriter.reportError(e.getLocalizedMessage());
            }
            throw e;
        } finally {
            long endTime = System.currentTimeMillis();
            String message = "compose--------------------release" + "--------------------，" + "本次时间为:" + ((endTime - startTime) / 1000.0f) + "秒";

            // One catch wraps all the releases, so a RuntimeException from one of them skips the
            // releases after it.
            try {
                if (frameComposer != null) {
                    frameComposer.release();
                    frameComposer = null;
                }

                if (encoderSurface != null) {
                    encoderSurface.release();
                    encoderSurface = null;
                }

                if (encoder != null) {
                    if (encoderStarted) {
                        encoderStarted = false;
                        try {
                            encoder.stop();
                        } catch (RuntimeException stopError) {
                            // the codec is still released below
                        }
                    }
                    encoder.release();
                    encoder = null;
                }

                if (muxer != null) {
                    muxer.release();
                    muxer = null;
                }

            } catch (RuntimeException e) {
                // minor error, do nothing...
            }
        }
    }

    public void setExportListener(ExportListener listener) {
        this.listener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
