/*
 * Supplies a fragment shader that samples an external OES texture, such as one filled by a
 * SurfaceTexture, and outputs it unchanged; CanvasTextureFilter uses it in surface mode.
 */
package vdeg.framework;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

public class PassthroughOesScript implements FShaderScript {
    @Override
    public String getScript(Context context) {
        return "#extension GL_OES_EGL_image_external : require\n" +
                "\n" +
                "precision highp float;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";
    }
}
