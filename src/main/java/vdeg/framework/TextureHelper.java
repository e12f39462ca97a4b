/*
 * Creates and configures GL_TEXTURE_2D textures for GLES 3.0. Each create or load method generates
 * one texture name and, when it is nonzero, hands it with a Bitmap to applyBitmapToTexture. That
 * method sets linear filtering and edge clamping, uploads the pixels and recycles the bitmap. A
 * null bitmap still yields the texture ID, with its parameters set but no image. The other methods
 * bind textures to units for shaders, re-upload pixels, delete textures and map blend-factor types
 * to GL constants; all of them need a current GL context.
 */
package vdeg.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import com.syvitia.video.framework.api.model.BlendFactorType;
import com.syvitia.video.framework.utils.BitmapUtil;

/**
 * OpenGL ES 纹理操作工具类
 * <p>提供常用的纹理创建、配置管理功能，支持从资源、Bitmap等方式创建纹理：</p>
 * <ul>
 *   <li>线性过滤模式</li>
 *   <li>边缘夹取包装模式</li>
 *   <li>绑定纹理到指定纹理单元</li>
 * </ul>
 *
 */
public class TextureHelper {
    /**
     * 创建空纹理（不填充数据）
     * @return 新创建的纹理ID，失败返回0
     */
    public static int createEmptyTexture() {
        // Name 0 is GL's default texture, so a 0 here means no texture was generated, and it is
        // returned unconfigured.
        final int[] textureHandle = generateTextures(1);

        if (textureHandle[0] != 0) {
            // With no bitmap, no storage is allocated yet; a later upload such as uploadBitmap
            // supplies the image.
            applyBitmapToTexture(textureHandle, null);
        }

        return textureHandle[0];
    }

    /**
     * 加载纹理
     * @param context 上下文对象
     * @param assetName 图片名称
     * @return 新创建的纹理ID，失败返回0
     */
    public static int loadTexture(final Context context, final String assetName) {
        final int[] textureHandle = generateTextures(1);

        if (textureHandle[0] != 0) {
            // If the asset bitmap comes back null, the texture is returned with parameters but no
            // image.
            applyBitmapToTexture(textureHandle, BitmapUtil.loadAssetBitmap(context, assetName));
        }

        return textureHandle[0];
    }

    /**
     * 加载纹理（指定时间点）
     * @param context 上下文
     * @param uri 资源地址
     * @param time 时间点
     * @return 新创建的纹理ID，失败返回0
     */
    public static int loadTextureWithOffset(Context context, String uri, long time) {
        final int[] textureHandle = generateTextures(1);
        if (textureHandle[0] != 0) {
            applyBitmapToTexture(textureHandle, BitmapUtil.extractFrameWithContext(context, uri, time));
        }
        return textureHandle[0];
    }

    /**
     * 从Bitmap创建纹理（上传后Bitmap会被回收）
     * @return 新创建的纹理ID，失败返回0
     */
    public static int createTextureFromBitmap(final Bitmap bitmap) {
        final int[] textureHandle = generateTextures(1);

        if (textureHandle[0] != 0) {
            // The caller's bitmap is recycled inside applyBitmapToTexture, so the caller must not
            // draw or reuse it after this call.
            applyBitmapToTexture(textureHandle, bitmap);
        }

        return textureHandle[0];
    }

    /**
     * 将混合因子类型转换为对应的OpenGL常量，未知类型返回0
     */
    public static int getBlendFactor(final BlendFactorType type) {
        // Switching on a null type throws NullPointerException. Any constant other than the three
        // handled falls through to the GL_ZERO return.
        switch (type) {
            case BLEND_GL_ONE:
                return GLES30.GL_ONE;
            case BLEND_GL_ONE_MINUS_SRC_ALPHA:
                return GLES30.GL_ONE_MINUS_SRC_ALPHA;
            case BLEND_GL_SRC_ALPHA:
                return GLES30.GL_SRC_ALPHA;
        }
        return GLES30.GL_ZERO;
    }

    /**
     * 根据路径加载纹理
     * @param path 图片路径
     * @return 新创建的纹理ID，失败返回0
     */
    public static int loadTextureFromPath(final String path) {
        final int[] textureHandle = generateTextures(1);

        if (textureHandle[0] != 0) {
            // 根据文件路径解码位图
            applyBitmapToTexture(textureHandle, BitmapUtil.decodeBitmapFile(path));
        }

        return textureHandle[0];
    }

    /**
     * 设置当前活动纹理单元并绑定纹理
     * @param textureTarget 纹理类型（GL_TEXTURE_2D）
     * @param textureHandle 纹理句柄（必须有效）
     * @param textureIndex 目标纹理单元索引
     * @param textureUniform 纹理采样器uniform的位置
     */
    public static void bindTextureToUnit(int textureTarget, int textureHandle, int textureIndex, int textureUniform) {
        // 激活当前指定的纹理单元（GL_TEXTURE0 + i）
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + textureIndex);
        // 将纹理句柄绑定到当前激活的纹理目标（如 GL_TEXTURE_2D）
        GLES30.glBindTexture(textureTarget, textureHandle);
        // 设置着色器中纹理采样器（uniform）的索引，告诉着色器从这个纹理单元（即 i）采样
        GLES30.glUniform1i(textureUniform, textureIndex);

        // 配置当前绑定纹理的过滤和包装行为（仅针对当前绑定的纹理单元 i）
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        // These four parameters match those set in applyBitmapToTexture, so binding a loaded
        // texture here leaves its sampling unchanged. For example, textureIndex 2 activates
        // GL_TEXTURE2 and points the sampler uniform at unit 2.
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
    }

    /**
     * 用Bitmap更新指定纹理
     * @param textureHandle 纹理句柄（必须有效）
     * @param bitmap 新的纹理数据
     */
    public static void uploadBitmap(int textureHandle, Bitmap bitmap) {
        // Binds on whichever unit is currently active, then unbinds with 0 so later GL_TEXTURE_2D
        // calls cannot alter this texture. Unlike the create methods, this leaves the bitmap
        // unrecycled, so the caller keeps it.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle);
        // Re-specifies level 0 at the bitmap's own size and format, replacing any earlier storage.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
    }

    /**
     * 删除OpenGL纹理资源
     * @param textureHandles 包含要删除的纹理句柄的数组
     * @see GLES30#glDeleteTextures(int, int[], int)
     */
    public static void deleteTextures(int[] textureHandles) {
        // Deletes every handle in the array; GL ignores zeros and names that are not textures.
        GLES30.glDeleteTextures(textureHandles.length, textureHandles, 0);
    }

    /**
     * 应用Bitmap到纹理并设置渲染参数
     * <p>执行以下操作：
     * <ul>
     *   <li>绑定纹理到GL_TEXTURE_2D目标</li>
     *   <li>设置线性过滤参数</li>
     *   <li>设置边缘夹取包装模式</li>
     *   <li>上传纹理内容并回收Bitmap资源</li>
     * </ul>
     *
     * @param textureHandle 有效的纹理句柄（非0）
     * @param bitmap 要应用的纹理数据（为null时只设置参数）
     */
    private static void applyBitmapToTexture(int[] textureHandle, Bitmap bitmap) {
        // The texture stays bound to GL_TEXTURE_2D on the active unit after this method returns.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);

        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        if (null != bitmap) {
            // GLUtils takes the format and type from the bitmap and uploads it as mip level 0 with
            // border 0.
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
            // Recycling is safe only after the upload, because texImage2D copies the pixels into
            // GL memory.
            bitmap.recycle();
        }

    }

    /**
     * 生成新的纹理对象
     * @param numTextures 需要创建的纹理数量
     * @return 包含新生成纹理ID的数组
     */
    public static int[] generateTextures(int numTextures) {
        int[] handles = new int[numTextures];

        // Each slot starts at 0, and glGenTextures writes a new texture name into it.
        GLES30.glGenTextures(numTextures, handles, 0);

        return handles;
    }
}
