/*
 * Implements the shader-listener helper with plain GLES20 calls. Uniform setters look the name up
 * in the program set by setProgram and write the value, while texture creation, loading and upload
 * go to TextureHelper. Each uniform setter returns false without writing when no program is set or
 * the name has no active location, so a shader may skip uniforms it does not declare. Locations
 * come from the stored program, but glUniform writes to the program currently in use, so
 * setProgram must name the program the renderer has made current.
 */
package vdeg.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.model.BlendFactorType;

import java.nio.FloatBuffer;

/**
 * Uniform and texture access for the program a renderer is drawing with (set by setProgram; -1
 * when none), handed to the shader listeners.
 */
public class GlShaderHelper implements FShaderHelper {
    /**
     * Stays -1 until setProgram is called, which keeps every uniform setter returning false.
     */
    private int program = -1;

    public void setProgram(int program) {
        this.program = program;
    }

    private int location(String uniformName) {
        // Looked up on every call, not cached; glGetUniformLocation gives -1 for names the program
        // lacks or that the compiler dropped.
        return program < 0 ? -1 : GLES20.glGetUniformLocation(program, uniformName);
    }

    /**
     * When the sampler uniform is missing nothing is bound, so no texture unit changes.
     */
    private boolean bind(int target, int textureId, int unit, String uniformName) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        TextureHelper.bindTextureToUnit(target, textureId, unit, location);
        return true;
    }

    @Override
    public boolean activateTexture2D(int textureId, int unit, String uniformName) {
        return bind(GLES20.GL_TEXTURE_2D, textureId, unit, uniformName);
    }

    @Override
    public boolean activateTextureOES(int textureId, int unit, String uniformName) {
        return bind(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, unit, uniformName);
    }

    @Override
    public int[] createTextureIds(int number) {
        return TextureHelper.generateTextures(number);
    }

    @Override
    public boolean deleteTextureIds(int[] textureIds) {
        // Reports true whatever TextureHelper does.
        TextureHelper.deleteTextures(textureIds);
        return true;
    }

    @Override
    public int createTextureFromBitmap(Bitmap bitmap) {
        return TextureHelper.createTextureFromBitmap(bitmap);
    }

    @Override
    public int createTextureFromPath(String imagePath) {
        return TextureHelper.loadTextureFromPath(imagePath);
    }

    @Override
    public int createTextureFromVideo(Context context, String videoPath, long time) {
        return TextureHelper.loadTextureWithOffset(context, videoPath, time);
    }

    @Override
    public void attachImgToTexture(int textureHandle, Bitmap bitmap) {
        TextureHelper.uploadBitmap(textureHandle, bitmap);
    }

    @Override
    public int createTextureFromAssets(Context context, String assetsFile) {
        return TextureHelper.loadTexture(context, assetsFile);
    }

    @Override
    public boolean setInteger(String uniformName, int uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        GLES20.glUniform1i(location, uniformValue);
        return true;
    }

    @Override
    public boolean releaseTexture2D() {
        // Unbinds only on the active texture unit; other units keep their bindings.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return true;
    }

    @Override
    public boolean releaseTextureOES() {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return true;
    }

    @Override
    public boolean setFloat(String uniformName, float uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        GLES20.glUniform1f(location, uniformValue);
        return true;
    }

    @Override
    public boolean setFloatArray(String uniformName, float[] uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        // Writes uniformValue.length floats, starting at element 0 of a float-array uniform.
        GLES20.glUniform1fv(location, uniformValue.length, uniformValue, 0);
        return true;
    }

    @Override
    public boolean setFloatVec2(String uniformName, float[] uniformValue) {
        // Copies the array into a new direct buffer on each call; with a count of 1, only the
        // first two floats are read.
        return setFloatVec2(uniformName, FloatBufferUtils.toFloatBuffer(uniformValue));
    }

    @Override
    public boolean setFloatVec2(String uniformName, FloatBuffer uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        GLES20.glUniform2fv(location, 1, uniformValue);
        return true;
    }

    @Override
    public boolean setFloatVec3(String uniformName, float[] uniformValue) {
        // Works like the vec2 form, but reads three floats.
        return setFloatVec3(uniformName, FloatBufferUtils.toFloatBuffer(uniformValue));
    }

    @Override
    public boolean setFloatVec3(String uniformName, FloatBuffer uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        GLES20.glUniform3fv(location, 1, uniformValue);
        return true;
    }

    @Override
    public boolean setFloatVec4(String uniformName, float[] uniformValue) {
        // Only the first four floats are read, so a colour {r, g, b, a} is read whole.
        return setFloatVec4(uniformName, FloatBufferUtils.toFloatBuffer(uniformValue));
    }

    @Override
    public boolean setFloatVec4(String uniformName, FloatBuffer uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        GLES20.glUniform4fv(location, 1, uniformValue);
        return true;
    }

    @Override
    public boolean setUniformMatrix3f(String uniformName, float[] uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        // Passed without transposing, so the values are taken in column-major order, as GL stores
        // matrices.
        GLES20.glUniformMatrix3fv(location, 1, false, uniformValue, 0);
        return true;
    }

    @Override
    public boolean setUniformMatrix4f(String uniformName, float[] uniformValue) {
        int location = location(uniformName);
        if (location < 0) {
            return false;
        }
        GLES20.glUniformMatrix4fv(location, 1, false, uniformValue, 0);
        return true;
    }

    @Override
    public void setBlendFactor(BlendFactorType sfactor, BlendFactorType dfactor) {
        // Blending stays enabled afterwards; TextureHelper maps the factors to GL constants.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(TextureHelper.getBlendFactor(sfactor), TextureHelper.getBlendFactor(dfactor));
    }
}
