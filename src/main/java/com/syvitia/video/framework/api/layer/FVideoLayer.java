/*
 * Wraps one video file as a timeline layer. The constructor reads the clip's size, rotation and
 * duration from its metadata, rejects any file it cannot measure, and sets the layer's range to
 * cover the whole clip. For each frame, renderFrame2 picks a texture: an externally set texture
 * id, or else a frame drawn by the sized player. It rotates that texture by the recorded angle,
 * then runs it through the inherited background, matrix and blend stages. The player and the
 * optional rotation shader follow the layer's lifecycle, so init, resize, timeline range,
 * readiness, release and done checks reach them before the superclass does.
 */
package com.syvitia.video.framework.api.layer;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.syvitia.video.framework.api.exception.FInvalidArgumentException;
import com.syvitia.video.framework.api.listener.audio.FPcmTransformer;
import com.syvitia.video.framework.api.shader.FCommonShader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import vdeg.framework.SizedShader;
import vdeg.framework.SlotShader;

/**
 * 视频片段
 */
public class FVideoLayer extends FMediaLayer {

    private static final String TAG = "FVideoLayer";

    /**
     * Only stored and returned here; it stays -1 until setLoopCount is called.
     */
    private int loopCount = -1;

    /**
     * -1 means unset. renderFrame2 draws through the player with this index only when textureId is
     * negative.
     */
    private int frameIndex = -1;
    /**
     * When this is zero or more, renderFrame2 uses it directly as the frame and ignores
     * frameIndex.
     */
    private int textureId = -1;

    private final String mediaPath;
    /**
     * Raw metadata size before rotation; getWidth and getHeight swap the two when the angle is 90
     * or 270.
     */
    private final int width, height;
    private final int originalAngle; //原始角度
    private long startTime;

    /**
     * Measured in milliseconds, taken from the retriever's duration key or from the bitrate
     * estimate below.
     */
    private final long intrinsicDuration; //原始时长、<=0时，不能合成此视频
    private float speed; //加速

    private final SizedShader videoPlayer;
    /**
     * Built only when the angle is above zero, so every use checks for null first.
     */
    private final SlotShader rotationShader;
    private FPcmTransformer pcmTransformer;

    //================== 公开方法 ===============================

    public FVideoLayer(String mediaPath) throws FInvalidArgumentException {
        this.mediaPath = mediaPath;
        if (mediaPath == null) {
            throw new FInvalidArgumentException(" mediaPath is null");
        }
        this.startTime = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration;
        try {
            retriever.setDataSource(this.mediaPath);
            // A missing key gives null, and parsing null throws NumberFormatException, which is an
            // IllegalArgumentException, so the catch below reports the file as not a video.
            this.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            this.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            this.originalAngle = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (duration == 0f) {
                // 没有时长信息时，按文件大小和码率估算
                long rate = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                // A zero bitrate leaves duration at 0, which the check after the try block
                // rejects.
                if (rate > 0) {
                    // Bits divided by bits per second, scaled to milliseconds: 1,000,000 bytes at
                    // 800,000 bps gives 8,000,000,000 / 800,000 = 10,000 ms.
                    duration = (new File(mediaPath).length() * 8 * 1000 / rate);
                }
            }
            this.intrinsicDuration = duration;
            retriever.release();

        } catch (IllegalArgumentException | java.io.IOException e) {
            // A failure while releasing is swallowed, so the caller sees the argument error rather
            // than the cleanup error.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            throw new FInvalidArgumentException(this.mediaPath + " is not a video");
        }
        // Catches both a zero estimate and a negative metadata value.
        if (this.intrinsicDuration <= 0) {
            throw new FInvalidArgumentException(this.mediaPath + " IntrinsicDuration Error");
        }
        this.videoPlayer = new SizedShader(this.width, this.height);
        this.rotationShader = (this.originalAngle > 0) ? new SlotShader(this.originalAngle) : null;
        this.speed = 1;
        getId();

        // The initial range is [0, intrinsicDuration), so the layer spans the whole clip.
        applyTimelineRange(this.startTime, this.intrinsicDuration);
    }

    //开始时间 (非变速时间)
    public final void setStartTime(long time) {
        // Negative values clamp to 0 and values past the end wrap around: with a 5000 ms clip,
        // 12000 becomes 2000. The timeline range is not recomputed here.
        if (time < 0) {
            this.startTime = 0;
        } else if (time >= this.intrinsicDuration) {
            this.startTime = time % this.intrinsicDuration;
        } else {
            this.startTime = time;
        }
    }

    //加速
    public final float getSpeed() {
        return speed;
    }

    public final void setSpeed(float speed) {
        // A zero or negative speed is ignored and the previous value is kept.
        if (speed > 0) {
            this.speed = speed;
        }
    }

    //媒体文件路径
    public final String getMediaPath() {
        return mediaPath;
    }

    public final long getIntrinsicDuration() {
        return intrinsicDuration;
    }

    //原始时长 (非变速时间)
    public final long getActualDuration() {
        // The layer's range length scaled by speed: a 4000 ms range at speed 2 gives 8000.
        return (long) (this.duration * this.speed);
    }

    //音频转换器
    public final FPcmTransformer getPcmTransformer() {
        return pcmTransformer;
    }

    public final void setPcmTransformer(FPcmTransformer pcmTransformer) {
        this.pcmTransformer = pcmTransformer;
    }

    //原始角度
    public final int getOriginalAngle() {
        return originalAngle;
    }

    //按原始角度旋转后的宽
    public final int getWidth() {
        // Width and height swap at 90 and 270 degrees: a 1920x1080 clip at 90 degrees reports a
        // width of 1080.
        return (originalAngle % 180 == 0) ? width : height;
    }

    //按原始角度旋转后的高
    public final int getHeight() {
        return (originalAngle % 180 == 0) ? height : width;
    }

    //起始时间 (非变速时间)
    public final long getStartTime() {
        return startTime;
    }

    @Override
    public final void addShader(FCommonShader shader) {
        // The shader gets the layer's range as it stands when this is called.
        shader.setTimelineRange(this.getTimelineFrom(), this.getTimelineTo());
        super.addShader(shader);
    }

    @Override
    public final void addShaders(ArrayList<FCommonShader> shaders) {
        for (FCommonShader shader : shaders) {
            shader.setTimelineRange(this.getTimelineFrom(), this.getTimelineTo());
        }
        super.addShaders(shaders);
    }

    //================== 继承 ===========================

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        getId();

        // Both shaders are resized to the output size passed in, not to the clip's own size.
        this.videoPlayer.resize(width, height);
        if (this.rotationShader != null) {
            getId();
            this.rotationShader.resize(width, height);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The guard means repeated init calls leave already initialized shaders untouched.
        if (!videoPlayer.isInitialized()) {
            getId();
            videoPlayer.init(context);
        }

        if (this.rotationShader != null && !this.rotationShader.isInitialized()) {
            getId();
            this.rotationShader.init(context);
        }
    }

    @Override
    public int renderFrame2(int inputTexture, long timelineRenderTime, long layerRenderTime) {
        // The listener fires before the range check, so it is called for frames outside the layer
        // too.
        if (this.eventListener != null) {
            this.eventListener.onDrawFrame(timelineRenderTime);
        }

        final long from = getTimelineFrom();
        final long to = getTimelineTo();
        // The range is half-open [from, to): when layerRenderTime equals to, the input passes
        // through unchanged.
        if (from > layerRenderTime || layerRenderTime >= to) {
            return inputTexture;
        }

        long realTime = clampToTimeline(timelineRenderTime, layerRenderTime);
        //drawer
        int frameTexture = this.textureId;
        // A preset textureId takes priority. If neither it nor frameIndex is set, the input is
        // returned as is.
        if (frameTexture < 0) {
            if (this.frameIndex < 0) {
                return inputTexture;
            }
            frameTexture = this.videoPlayer.draw(this.frameIndex, realTime);
        }
        // Rotation runs before the background and matrix stages, so they receive the rotated
        // frame.
        if (this.rotationShader != null) {
            frameTexture = this.rotationShader.draw(frameTexture);
        }
        int outputTexture = applyBackgroundBeforeMatrix(frameTexture, realTime, layerRenderTime);


        //layer
        if (this.matrixDrawer != null) {
            outputTexture = this.matrixWrapper.draw(outputTexture, realTime);
        }
        if (this.backgroundShader != null) {
            // The background is drawn from the rotated frame rather than the matrix output, then
            // combined with the matrix output by the default blend shader.
            int backgroundTexture = this.backgroundShader.draw(frameTexture, realTime);
            outputTexture = this.defaultBlendShader.draw(backgroundTexture, outputTexture);
        }
        outputTexture = applyBackgroundAfterMatrix(outputTexture, realTime, layerRenderTime);

        // Blending with the incoming texture is skipped when either side is -1, and the layer
        // output is returned alone.
        if (this.blendShader != null && inputTexture != -1 && outputTexture != -1) {
            outputTexture = this.blendShader.draw(inputTexture, outputTexture);
        }
        return outputTexture;
    }

    @Override
    public String describe() {
        // Reports the raw width and height, before any rotation swap.
        return super.describe() +
                String.format(Locale.getDefault(), "{Path=%s}"
                                + "{w=%s}{h=%s}"
                                + "{start=%d}"
                        , this.mediaPath
                        , this.width, this.height
                        , this.startTime);
    }


    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public void applyTimelineRange(long from, long to) {
        // duration is derived as to minus from. The range then goes to the player and the rotation
        // shader before the superclass.
        this.timelineFrom = from;
        this.timelineTo = to;
        this.duration = this.timelineTo - this.timelineFrom;
        getId();
        this.videoPlayer.setTimelineRange(this.timelineFrom, this.timelineTo);
        if (this.rotationShader != null) {
            this.rotationShader.setTimelineRange(this.timelineFrom, this.timelineTo);
        }
        super.applyTimelineRange(this.timelineFrom, this.timelineTo);
    }

    @Override
    public boolean isReady() {
        // The layer is not ready until every owned shader is initialized; only then does the
        // superclass decide.
        if (!this.videoPlayer.isInitialized()) {
            getId();
            return false;
        }
        if (this.rotationShader != null && !this.rotationShader.isInitialized()) {
            getId();
            return false;
        }
        return super.isReady();
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public boolean isDone() {
        // Mirrors isReady, but checks release: the layer is done only once each owned shader is
        // released.
        if (!this.videoPlayer.isReleased()) {
            getId();
            return false;
        }
        if (this.rotationShader != null && !this.rotationShader.isReleased()) {
            getId();
            return false;
        }
        return super.isDone();
    }

    @Override
    public void release() {
        // Each shader is released only if it has not been already, so a second release call skips
        // them.
        if (!this.videoPlayer.isReleased()) {
            getId();
            this.videoPlayer.release();
        }
        if (this.rotationShader != null && !this.rotationShader.isReleased()) {
            getId();
            this.rotationShader.release();
        }

        super.release();
    }

    public int getLoopCount() {
        return this.loopCount;
    }

}
