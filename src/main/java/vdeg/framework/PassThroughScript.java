/*
 * Supplies a GLSL fragment shader that outputs the color of inputImageTexture at textureCoordinate
 * unchanged; BlendFilter binds its textures to that sampler.
 */
package vdeg.framework;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

public
class PassThroughScript implements FShaderScript {
    @Override
    public String getScript(Context context) {
        return
                "precision highp float;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}"
        ;
    }




}
