/*
 * Supplies a one-pass fragment shader that smooths jagged edges in a full-frame image. It measures
 * luma at the four diagonal neighbours and the centre, and derives a blur direction from their
 * differences. It then samples along that direction and keeps either a narrow or a wide average,
 * depending on whether the wide one stays inside the local luma range. The Context argument is not
 * used.
 */
package vdeg.framework;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

/**
 * Every sample offset is a pixel offset divided by the uniform FBS. FBS must therefore be set to
 * the target's width and height in pixels before drawing. If it is left at zero, the divisions
 * give non-finite offsets.
 */
public class FxaaScript implements FShaderScript {
    @Override
    public String getScript(Context context) {
        // Worked case: in a flat area where all four corner lumas are 1.0, dir is zero and
        // dirReduce is max(4 * 0.25 * 0.125, 1/128) = 0.125. Every tap then lands on the centre,
        // so the output equals the input. Near an edge, dir * rcpDirMin stretches the direction so
        // its smaller component is about one pixel, then it is clamped to ±8 pixels. rgbA averages
        // taps at -1/6 and +1/6 of dir. rgbB is rgbA/2 plus a quarter each of taps at ±1/2. If
        // rgbB's luma leaves the five-sample min-max, rgbA is used.
        return
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n"+
                        "uniform sampler2D inputImageTexture;\n"+
                        "uniform vec2 FBS;// Frame Buffer Size\n" +
                        "// Calculates the luminosity of a sample.\n" +
                        "float FxaaLuma(vec3 rgb) { return rgb.y * (0.587/0.299) + rgb.x; }\n" +
                        "void main() {\n" +
                        "    float FXAA_SPAN_MAX = 8.0;\n" +
                        "    float FXAA_REDUCE_MUL = 1.0/8.0;\n" +
                        "    float FXAA_REDUCE_MIN = 1.0/128.0;\n" +
                        "    // Sample 4 texels including the middle one.\n" +
                        "    // Since the texture is in UV coordinate system, the Y is\n" +
                        "    // therefore, North direction is \u2013ve and south is +ve.\n" +
                        "    vec3 rgbNW = texture2D(inputImageTexture, textureCoordinate+(vec2(-1., -1.)/FBS)).xyz;\n" +
                        "    vec3 rgbNE = texture2D(inputImageTexture, textureCoordinate+(vec2(1., -1.)/FBS)).xyz;\n" +
                        "    vec3 rgbSW = texture2D(inputImageTexture, textureCoordinate+(vec2(-1., 1.)/FBS)).xyz;\n" +
                        "    vec3 rgbSE = texture2D(inputImageTexture, textureCoordinate+(vec2(1., 1.)/FBS)).xyz;\n" +
                        "    vec3 rgbM = texture2D(inputImageTexture, textureCoordinate).xyz;\n" +
                        "\n" +
                        "    float lumaNW = FxaaLuma(rgbNW);// Top-Left\n" +
                        "    float lumaNE = FxaaLuma(rgbNE);// Top-Right\n" +
                        "    float lumaSW = FxaaLuma(rgbSW);// Bottom-Left\n" +
                        "    float lumaSE = FxaaLuma(rgbSE);// Bottom-Right\n" +
                        "    float lumaM = FxaaLuma(rgbM);// Middle\n" +
                        "\n" +
                        "    // Get the edge direction, since the y components are inverted\n" +
                        "    // be careful to invert the resultant x\n" +
                        "    vec2 dir;\n" +
                        "    dir.x = -((lumaNW + lumaNE) - (lumaSW + lumaSE));\n" +
                        "    dir.y = ((lumaNW + lumaSW) - (lumaNE + lumaSE));\n" +
                        "\n" +
                        "    // Now, we know which direction to blur,\n" +
                        "    // But far we need to blur in the direction?\n" +
                        "    float dirReduce = max((lumaNW + lumaNE + lumaSW + lumaSE) *\n" +
                        "    (0.25 * FXAA_REDUCE_MUL), FXAA_REDUCE_MIN);\n" +
                        "    float rcpDirMin = 1.0/(min(abs(dir.x), abs(dir.y))+dirReduce);\n" +
                        "\n" +
                        "    dir = min(vec2(FXAA_SPAN_MAX, FXAA_SPAN_MAX), max(vec2(-\n" +
                        "    FXAA_SPAN_MAX, -FXAA_SPAN_MAX), dir*rcpDirMin))/FBS;\n" +
                        "\n" +
                        "    vec3 rgbA = (1.0/2.0)*(texture2D(inputImageTexture, textureCoordinate.xy + dir *\n" +
                        "    (1.0/3.0 - 0.5)).xyz + texture2D(inputImageTexture, textureCoordinate.xy\n" +
                        "    + dir * (2.0/3.0 - 0.5)).xyz);\n" +
                        "    vec3 rgbB = rgbA * (1.0/2.0) + (1.0/4.0) * (texture2D(inputImageTexture,\n" +
                        "    textureCoordinate.xy + dir * (0.0/3.0 - 0.5)).xyz + texture2D\n" +
                        "    (inputImageTexture, textureCoordinate.xy + dir * (3.0/3.0 - 0.5)).xyz);\n" +
                        "\n" +
                        "    float lumaB = FxaaLuma(rgbB);\n" +
                        "    float lumaMin = min(lumaM, min(min(lumaNW, lumaNE),\n" +
                        "    min(lumaSW, lumaSE)));\n" +
                        "    float lumaMax = max(lumaM, max(max(lumaNW, lumaNE),\n" +
                        "    max(lumaSW, lumaSE)));\n" +
                        "\n" +
                        "    if ((lumaB < lumaMin) || (lumaB > lumaMax)){\n" +
                        "        vec4 color = vec4(rgbA, 1.0);\n" +
                        "        gl_FragColor = color;\n" +
                        "    } else {\n" +
                        "        vec4 color =  vec4(rgbB, 1.0);\n" +
                        "        gl_FragColor = color;\n" +
                        "    }\n" +
                        "}";
    }
}
