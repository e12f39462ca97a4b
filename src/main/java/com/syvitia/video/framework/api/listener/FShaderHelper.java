/*
 * Toolkit that drawing code uses to work with GL shaders. It can bind 2D or OES external textures
 * to a uniform location, and it creates or deletes texture ids. It builds textures from a bitmap,
 * an image path, an asset file, or a video frame at a given time. Uniforms are set by name through
 * typed setters for ints, floats, vectors and 3x3 or 4x4 matrices, and the blend factors pair can
 * be set as well. The vector setters accept either a float array or a FloatBuffer.
 */
package com.syvitia.video.framework.api.listener;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvitia.video.framework.api.model.BlendFactorType;

import java.nio.FloatBuffer;

public interface FShaderHelper {

    boolean activateTexture2D(int textureId, int uniformLocation, String hint);

    boolean activateTextureOES(int textureId, int uniformLocation, String hint);

    int[] createTextureIds(int number);

    boolean deleteTextureIds(int[] textureIds);

    int createTextureFromBitmap(final Bitmap bitmap);

    int createTextureFromPath(String imagePath);

    /**
     * The frame is chosen by the time argument, and the Context is passed along for reading the
     * video.
     */
    int createTextureFromVideo(Context context, String videoPath, long time);

    //attach bitmap to textureHandle
    void attachImgToTexture(final int textureHandle, final Bitmap bitmap);

    int createTextureFromAssets(Context context, String assetsFile);

    boolean setInteger(String uniformName, int uniformValue);

    boolean releaseTexture2D();

    boolean releaseTextureOES();

    boolean setFloat(String uniformName, float uniformValue);
    boolean setFloatArray(String uniformName, float[] uniformValue);
    boolean setFloatVec2(String uniformName, float[] uniformValue);
    boolean setFloatVec2(String uniformName, FloatBuffer uniformValue);
    boolean setFloatVec3(String uniformName, float[] uniformValue);
    boolean setFloatVec3(String uniformName, FloatBuffer uniformValue);
    boolean setFloatVec4(String uniformName, float[] uniformValue);
    boolean setFloatVec4(String uniformName, FloatBuffer uniformValue);
    boolean setUniformMatrix3f(String uniformName, float[] uniformValue);
    boolean setUniformMatrix4f(String uniformName, float[] uniformValue);

    public void setBlendFactor(BlendFactorType sfactor, BlendFactorType dfactor);
}
