/*
 * Compiles shaders and links programs, logging the GL info log and returning 0 on failure, and
 * uploads vertex data into static array buffers.
 */
package vdeg.framework;

import android.opengl.GLES20;
import android.util.Log;

public class GlUtils {
    private static final String TAG = "GlUtils";

    /**
     * Compiles one shader; 0 when compiling fails.
     */
    public static int loadShader(String source, int type) {
        // 0 is never a valid shader name, so callers can test the result against 0.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int createProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        // The shaders stay attached and are not deleted here; freeing them is left to the caller.
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            // A program that fails to link is deleted before 0 is returned.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * A static array buffer holding data.
     */
    public static int createBuffer(float[] data) {
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // The size is given in bytes, four per float; the array-buffer binding is reset to 0
        // afterwards.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, FloatBufferUtils.toFloatBuffer(data), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return buffers[0];
    }
}
