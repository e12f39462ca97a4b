/*
 * Supplies a GLSL ES fragment shader that samples inputImageTexture and scales only the alpha by
 * the alphaFactor uniform, leaving RGB as sampled.
 */
package vdeg.framework;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

public class AlphaFragmentScript implements FShaderScript {
    @Override
    public String getScript(Context context) {
        // The context argument is not used; a texel alpha of 0.8 with alphaFactor 0.5 comes out as
        // 0.4.
        return "precision highp float;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "uniform float alphaFactor;\n" +
                "\n" +
                "void main(){\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    color.a = color.a * alphaFactor;\n" +
                "    gl_FragColor = color;\n" +
                "}";
    }
}
