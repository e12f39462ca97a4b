/*
 * Layer that shows one still image file: the constructor reads the image size from the file header
 * and the rotation from ImageUtil.getExifRotation, then builds an image source shader and, only
 * for a positive rotation, a second shader drawn after it. For each frame inside the layer's
 * range, renderFrame2 draws the source, applies that second shader, then the inherited background,
 * matrix and blend steps. init, onSizeChanged, applyTimelineRange and release reach both shaders,
 * and getWidth and getHeight swap the stored dimensions for rotations that are not a multiple of
 * 180.
 */
package com.syvitia.video.framework.api.layer;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.syvitia.video.framework.api.exception.FInvalidArgumentException;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Locale;

import vdeg.framework.ScriptShader;
import vdeg.framework.SlotShader;

/**
 * 单个图片的渲染层
 */
@SuppressWarnings("unused")
public class FImageLayer extends FMediaLayer {

    private static final String TAG7 = "FImageLayer";
    private final ScriptShader imageSource;
    private final SlotShader angleShader;
    private final String mediaPath;
    private final int rawWidth;
    private final int rawHeight;
    private final int originalAngle;

    /**
     * 构造函数
     * @param mediaPath 图片路径，为空字符串时按100x100处理
     * @throws FInvalidArgumentException 图片路径无效
     */
    public FImageLayer(String mediaPath) throws FInvalidArgumentException {
        super();
        this.mediaPath = mediaPath;
        int angle = 0;
        // A null path is rejected; an empty path skips file access and falls back to a 100x100
        // size with angle 0.
        if (mediaPath == null) {
            throw new FInvalidArgumentException("mediaPath is null");
        } else if (mediaPath.length() > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without
            // allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaPath, options);
            rawWidth = options.outWidth;
            rawHeight = options.outHeight;
            // A zero width or height is rejected as not an image.
            if (rawWidth == 0 || rawHeight == 0) {
                throw new FInvalidArgumentException(mediaPath + " is not img");
            }
            angle = ImageUtil.getExifRotation(mediaPath);
        } else {
            rawWidth = 100;
            rawHeight = 100;
        }
        originalAngle = angle;
        imageSource = new ScriptShader(mediaPath);
        // The extra shader exists only for a positive angle; angle 0 leaves it null, and every
        // later use checks for null.
        if (originalAngle > 0) {
            angleShader = new SlotShader(originalAngle);
        } else {
            angleShader = null;
        }
        getId();
    }

    @Override
    public int renderFrame2(int textureId, long currentTimeMills, long timelineMills) {
        if (eventListener != null) {
            eventListener.onDrawFrame(currentTimeMills);
        }
        // Unlike FCanvasLayer there is no global check: outside [from, to) the incoming texture is
        // always passed through.
        if (timelineMills < getTimelineFrom() || timelineMills >= getTimelineTo()) {
            return textureId;
        }

        // Clamps the time into the range; for example with range 1000 to 4000, a time of 500
        // becomes 1000 and 4500 becomes 3999.
        currentTimeMills = clampToTimeline(currentTimeMills, timelineMills);

        //当前layer的帧数据
        int tid = imageSource.draw(-1, currentTimeMills);

        //按原始角度旋转
        if (angleShader != null) {
            tid = angleShader.draw(tid);
        }
        // sourceTid keeps the rotated but untransformed frame for the background shader.
        final int sourceTid = tid;

        //matrix transform
        tid = applyBackgroundBeforeMatrix(tid, currentTimeMills, timelineMills);
        if (matrixDrawer != null) {
            tid = matrixWrapper.draw(tid, currentTimeMills);
        }
        if (backgroundShader != null) {
            tid = defaultBlendShader.draw(backgroundShader.draw(sourceTid, currentTimeMills), tid);
        }
        tid = applyBackgroundAfterMatrix(tid, currentTimeMills, timelineMills);
        //与传入的纹理进行混合
        if (blendShader != null && textureId != -1 && tid != -1) {
            tid = blendShader.draw(textureId, tid);
        }
        return tid;
    }

    @Override
    public String describe() {
        // Reports rawWidth and rawHeight, not the rotation-adjusted values from getWidth and
        // getHeight.
        return super.describe() + String.format(Locale.getDefault(), "{Path=%s}{w=%s}{h=%s}", mediaPath, rawWidth, rawHeight);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        getId();

        imageSource.resize(width, height);

        if (angleShader != null) {
            getId();
            angleShader.resize(width, height);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Each shader is initialized only if it is not already, since init may be called
        // repeatedly.
        if (!imageSource.isInitialized()) {
            getId();
            imageSource.init(context);
        }
        if (angleShader != null && !angleShader.isInitialized()) {
            getId();
            angleShader.init(context);
        }
    }

    @Override
    public void applyTimelineRange(long timelineFrom, long timelineTo) {
        super.applyTimelineRange(timelineFrom, timelineTo);
        imageSource.setTimelineRange(timelineFrom, timelineTo);
        if (angleShader != null) {
            angleShader.setTimelineRange(timelineFrom, timelineTo);
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when the source and, if present, the angle shader are initialized, and the
        // base class agrees.
        if (!imageSource.isInitialized()) {
            getId();
            return false;
        }
        if (angleShader != null && !angleShader.isInitialized()) {
            getId();
            return false;
        }
        return super.isReady();
    }

    @Override
    public boolean isDone() {
        if (!imageSource.isReleased()) {
            getId();
            return false;
        }
        if (angleShader != null && !angleShader.isReleased()) {
            getId();
            return false;
        }
        return super.isDone();
    }

    @Override
    public void release() {
        // Each shader is released only if its released flag is not yet set.
        if (!imageSource.isReleased()) {
            getId();
            imageSource.release();
        }
        if (angleShader != null && !angleShader.isReleased()) {
            getId();
            angleShader.release();
        }
        super.release();
    }

    @Override
    public final void addShader(FCommonShader shader) {
        // Added shaders are given the layer's range as it is at the time of adding.
        shader.setTimelineRange(getTimelineFrom(), getTimelineTo());
        super.addShader(shader);
    }

    @Override
    public final void addShaders(ArrayList<FCommonShader> shaders) {
        for (FCommonShader shader : shaders) {
            shader.setTimelineRange(getTimelineFrom(), getTimelineTo());
        }
        super.addShaders(shaders);
    }

    /**
     * 获取高度
     * @return 高度
     */
    public final int getHeight() {
        // For 90 or 270 the stored dimensions swap: a 4000x3000 image at 90 reports height 4000;
        // at 180 it stays 3000.
        return originalAngle % 180 == 0 ? rawHeight : rawWidth;
    }

    /**
     * 获取媒体资源路径
     * @return 媒体资源路径
     */
    public final String getMediaPath() {
        return mediaPath;
    }

    /**
     * 获取原始旋转角度
     * @return 原始旋转角度
     */
    public final int getOriginalAngle() {
        return originalAngle;
    }

    /**
     * 获取宽度
     * @return 宽度
     */
    public final int getWidth() {
        // Mirrors getHeight: the same 4000x3000 image at 90 reports width 3000.
        return originalAngle % 180 == 0 ? rawWidth : rawHeight;
    }
}
