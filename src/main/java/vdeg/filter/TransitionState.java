/*
 * Holds the per-transition textures and timing for TransitionShaderBase. loadTextures gives each
 * media a texture for the frame at the cut, the end of media 1 and the start of media 2, taken
 * from a disk cache, decoded from the video at once, or left empty while a worker thread fetches a
 * snapshot. The worker hands bitmaps over through volatile fields, and prepareFrame on the draw
 * side uploads them into the existing textures before choosing which half is playing. The released
 * flag tells workers to skip or recycle their snapshots.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syvitia.video.framework.api.FEngine;
import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.layer.ETransitionLayer;
import com.syvitia.video.premiere.api.model.ETransitionObject;
import com.syvitia.video.premiere.utils.BitmapUtils2;

/**
 * 转场状态。
 */
public class TransitionState {
    private static final String TAG = "o0oO0Ooo";

    /**
     * 转场对象。根据转场对象提供的信息进行渲染
     */
    public final ETransitionObject transitionObject;
    /**
     * 当前着色器。用于获取精确时间
     */
    private final FCommonShader shader;
    /**
     * 转场图层渲染助手
     */
    public ETransitionLayer.TransitionLayerHelper layerHelper;

    /**
     * 文件1截帧
     */
    public volatile Bitmap media1Bitmap;
    /**
     * 文件2截帧
     */
    public volatile Bitmap media2Bitmap;

    public int texture1Id = -1;
    public int texture2Id = -1;
    /**
     * 用于 from/to 采样的纹理：
     * 可以是原始的 {@link #texture1Id}、{@link #texture2Id}，
     * 也可以是经{@link #layerHelper}渲染后的结果。
     */
    public int renderedFromTexture = -1;
    public int renderedToTexture = -1;

    /**
     * 是否位于中心点之前
     */
    public boolean isFirstHalf = true;
    /**
     * 是否已释放
     */
    public volatile boolean released = false;


    public TransitionState(FCommonShader shader, ETransitionObject transitionObject) {
        this.shader = shader;
        this.transitionObject = transitionObject;
        // The shader's timeline range is set here from the transition object, and computeProgress
        // measures from its start.
        shader.setTimelineRange(transitionObject.getTimelineFrom(), transitionObject.getTimelineTo());
    }

    public static String getTag() {
        return TAG;
    }

    public float computeProgress(long timelineTimeMs) {
        // Fraction of the transition elapsed: timeline start 2000, duration 1000 and time 2500
        // give 0.5. Values outside the range are not clamped, and because the division is done in
        // float, a zero duration yields a non-finite result instead of an exception.
        return (float) (timelineTimeMs - shader.getTimelineFrom()) / transitionObject.getDuration();
    }

    /**
     * 准备本帧的帧图
     */
    public void prepareFrame(FShaderHelper shaderHelper, long maxTimelineMs, long timelineFromMs) {

        // 导入图片位图
        if (media1Bitmap != null) {
            transitionObject.getMedia1Path();
            // Each bitmap is uploaded once and then recycled and cleared, so later frames skip
            // this step.
            shaderHelper.attachImgToTexture(texture1Id, media1Bitmap);
            media1Bitmap.recycle();
            media1Bitmap = null;
        }
        if (media2Bitmap != null) {
            transitionObject.getMedia2Path();
            shaderHelper.attachImgToTexture(texture2Id, media2Bitmap);
            media2Bitmap.recycle();
            media2Bitmap = null;
        }

        // 更新帧渲染状态
        long centerMs = transitionObject.getCenterPosition();
        // Only the side not shown live is prepared. Before the centre, the to texture is media 2
        // rendered through layerHelper at one past the centre; after it, the from texture is media
        // 1 rendered at one before. Without a helper the raw texture is used.
        isFirstHalf = shader.getExcatPositionMs() < centerMs;
        if (isFirstHalf) {
            renderedToTexture = layerHelper != null ? layerHelper.renderFrame(texture2Id, centerMs + 1L) : texture2Id;
        } else {
            renderedFromTexture = layerHelper != null ? layerHelper.renderFrame(texture1Id, centerMs - 1L) : texture1Id;
        }
    }

    /**
     * 1、优先使用缓存的截帧位图
     * 2、否则异步截帧，或直接从视频创建纹理
     */
    public void loadTextures(FShaderHelper shaderHelper, Context context) {
        String media1Path = transitionObject.getMedia1Path();
        // An empty path leaves the texture id at -1. The cache key is the path, an underscore and
        // the time, the same key loadSnapshotAsync writes, so a snapshot fetched once is found by
        // later loads.
        if (!TextUtils.isEmpty(media1Path)) {
            long time1 = transitionObject.getMedia1EndTime();
            Bitmap bitmap = BitmapDiskCache.getBitmap(context, media1Path + "_" + time1);
            if (bitmap != null) {
                texture1Id = shaderHelper.createTextureFromBitmap(bitmap);
            } else {
                // Synchronous decoding is used only when a helper is set and reports no async
                // loading; with no helper the snapshot is fetched asynchronously. The time is
                // multiplied by 1000 for createTextureFromVideo, so 3000 becomes 3000000.
                if (layerHelper != null && !layerHelper.isImgAsyncLoad()) {
                    texture1Id = shaderHelper.createTextureFromVideo(context, media1Path, time1 * 1000);
                } else {
                    // An empty texture id is allocated now so prepareFrame has a target when the
                    // bitmap arrives.
                    texture1Id = shaderHelper.createTextureIds(1)[0];
                    loadSnapshotAsync(context, media1Path, time1, true);
                }
            }
        }

        String media2Path = transitionObject.getMedia2Path();
        if (!TextUtils.isEmpty(media2Path)) {
            long time2 = transitionObject.getMedia2StartTime();
            Bitmap bitmap = BitmapDiskCache.getBitmap(context, media2Path + "_" + time2);
            if (bitmap != null) {
                texture2Id = shaderHelper.createTextureFromBitmap(bitmap);
            } else {
                if (layerHelper != null && !layerHelper.isImgAsyncLoad()) {
                    texture2Id = shaderHelper.createTextureFromVideo(context, media2Path, time2 * 1000);
                } else {
                    texture2Id = shaderHelper.createTextureIds(1)[0];
                    loadSnapshotAsync(context, media2Path, time2, false);
                }
            }
        }
    }

    private void loadSnapshotAsync(final Context context, final String path, final long position,
                                   final boolean isMaterial1) {
        TransitionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getTag();
                // After release no snapshot is taken at all.
                if (released) {
                    getTag();
                    return;
                }
                Bitmap bitmap = FEngine.getSnapShot(context, path, position, false);
                getTag();
                if (bitmap != null) {
                    byte[] jpegBytes = BitmapUtils2.bitmapToJpegBytes(bitmap);
                    BitmapDiskCache.putBitmap(context, path + "_" + position, jpegBytes);
                    getTag();
                }
                // A null snapshot is stored too; prepareFrame skips null, so the texture stays
                // empty.
                if (isMaterial1) {
                    media1Bitmap = bitmap;
                } else {
                    media2Bitmap = bitmap;
                }
                // Checked again after the store because release can happen while the snapshot is
                // taken; the bitmap is then recycled instead of handed to prepareFrame.
                if (released && bitmap != null) {
                    bitmap.recycle();
                }
            }
        });
    }


}
