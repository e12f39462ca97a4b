/*
 * Compiles GLES 3.0 vertex and fragment shaders and links them into a program. Each step returns 0
 * instead of a handle when creation, compilation or linking fails. Callers compile both shaders,
 * pass the two handles to linkProgram, and later release them with deleteShaders and
 * deleteProgram. Every call needs a current GL context on the calling thread.
 */
package vdeg.framework;

import android.opengl.GLES30;

public class ShaderHelper {
    private static final String TAG = "oo0oOO0";

    /**
     * Returns 0 when glCreateShader returns 0 or when compilation fails; on a compile failure the
     * shader object is deleted before returning.
     */
    private static int compileShader (int type, String sh) {
        // 创建新的着色器
        final int shaderHandle = GLES30.glCreateShader(type);

        if (shaderHandle != 0) {
            GLES30.glShaderSource(shaderHandle, sh);
            GLES30.glCompileShader(shaderHandle);

            // 检查编译状态
            final int[] compileStatus = new int[1];
            GLES30.glGetShaderiv(shaderHandle, GLES30.GL_COMPILE_STATUS, compileStatus, 0);

            if (compileStatus[0] == 0) {
                GLES30.glGetShaderInfoLog(shaderHandle);
                GLES30.glDeleteShader(shaderHandle);
                return 0;
            }
        }

        return shaderHandle;
    }
    public static int compileFragmentShader (String fragmentShader) {
        return compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentShader);
    }

    public static void deleteProgram (int programHandle) {
        GLES30.glDeleteProgram(programHandle);
    }

    /**
     * GL only marks a shader that is still attached to a program for deletion, and frees it once
     * it is detached or the program is deleted.
     */
    public static void deleteShaders (int vertexShaderHandle, int fragmentShaderHandle) {
        GLES30.glDeleteShader(vertexShaderHandle);
        GLES30.glDeleteShader(fragmentShaderHandle);
    }

    public static int linkProgram (int vertexShaderHandle, int fragmentShaderHandle) {
        final int programHandle = GLES30.glCreateProgram();

        if (programHandle != 0) {
            // 绑定顶点着色器
            GLES30.glAttachShader(programHandle, vertexShaderHandle);
            // 绑定片元着色器
            GLES30.glAttachShader(programHandle, fragmentShaderHandle);
            // 链接着色器到程序中
            GLES30.glLinkProgram(programHandle);

            // 检查链接状态
            final int[] linkStatus = new int[1];
            GLES30.glGetProgramiv(programHandle, GLES30.GL_LINK_STATUS, linkStatus, 0);

            // On a link failure only the program is deleted. The two shaders stay alive and remain
            // the caller's to delete.
            if (linkStatus[0] == 0) {
                GLES30.glGetProgramInfoLog(programHandle);
                GLES30.glDeleteProgram(programHandle);
                return 0;
            }
        }

        return programHandle;
    }

    public static int compileVertexShader(String vertexShader) {
        return compileShader(GLES30.GL_VERTEX_SHADER, vertexShader);
    }
}
