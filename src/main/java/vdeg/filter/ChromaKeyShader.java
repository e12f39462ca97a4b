/*
 * Chroma-key shader whose key colour and two thresholds live in fields and reach the fragment
 * script as uniforms in onBeforeDraw. setKeyColor does not change them directly: it queues a
 * runnable with runOnDraw, so the new values are converted and stored on the draw thread and apply
 * from the next draw. Until then the key is white, with an upper threshold of 0.5 and a lower
 * threshold of 0.25.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Color;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.shader.FCommonShader;

import java.nio.FloatBuffer;

/**
 * 色度键控 Shader
 */
public class ChromaKeyShader extends FCommonShader {

    private FloatBuffer keyColorBuffer = FloatBuffer.wrap(new float[]{1.0f, 1.0f, 1.0f});
    private float upperThreshold = 0.5f, lowerThreshold = 0.25f;
    private FloatBuffer textureSizeBuffer = FloatBuffer.wrap(new float[]{1.0f, 1.0f});

    public ChromaKeyShader() {
        super(new ChromaKeyingVertexShader(), new ChromaKeyingShader());
    }

    public static float setUpperThreshold(ChromaKeyShader shader, float value) {
        shader.upperThreshold = value;
        return value;
    }

    public static FloatBuffer setKeyColorBuffer(ChromaKeyShader shader, FloatBuffer value) {
        shader.keyColorBuffer = value;
        return value;
    }

    public static float setLowerThreshold(ChromaKeyShader shader, float value) {
        shader.lowerThreshold = value;
        return value;
    }

    /**
     * Linear blend with no clamping: progress 0 gives start and 1 gives end.
     */
    public float interpolate(float progress, float start, float end) {
        return start + (end - start) * progress;
    }

    /**
     * 在绘制线程上设置键控颜色与阈值。
     *
     * @param color       键控颜色
     * @param upPercent   阈值上限，百分比
     * @param downPercent 阈值下限，百分比（映射至 0 到 0.5）
     */
    public void setKeyColor(final int color, final int upPercent, final int downPercent) {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper shaderHelper) {
                // Channels are scaled from 0-255 to 0-1, so Color.rgb(0, 255, 0) becomes {0, 1,
                // 0}. Percentages are not clamped: upPercent 80 gives an upper threshold of 0.8,
                // and downPercent 50 gives a lower threshold of 0.25.
                float redPercentage = Color.red(color) / 255.0f;
                float greenPercentage = Color.green(color) / 255.0f;
                float bluePercentage = Color.blue(color) / 255.0f;
                setKeyColorBuffer(ChromaKeyShader.this, FloatBuffer.wrap(new float[]{redPercentage, greenPercentage, bluePercentage}));
                float upperPerPcentage = (float) upPercent / 100;
                float lowerPerPcentage = (float) downPercent / 100;
                setUpperThreshold(ChromaKeyShader.this, interpolate(upperPerPcentage, 0, 1));
                setLowerThreshold(ChromaKeyShader.this, 0.5f * lowerPerPcentage);
            }
        });
    }

    @Override
    public void onAfterDraw(FShaderHelper shaderHelper, int texId, long timestampUs) {
        shaderHelper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int texId, long timestampUs) {
        shaderHelper.activateTexture2D(texId, 0, "u_RGBTexture");
        // The same colour goes to both key uniforms and the edge size is fixed at 0.
        // textureSizeBuffer is never reassigned in this class, so the script always sees a texture
        // size of 1 by 1.
        shaderHelper.setFloatVec3("keyRGB1", keyColorBuffer);
        shaderHelper.setFloatVec3("keyRGB2", keyColorBuffer);
        shaderHelper.setFloat("edgeSize", 0);
        shaderHelper.setFloatVec2("textureSize", textureSizeBuffer);
        shaderHelper.setFloat("thresholdUpper", upperThreshold);
        shaderHelper.setFloat("thresholdLower", lowerThreshold);
    }

    @Override
    public void onInit(FShaderHelper shaderHelper, Context context) {
    }

    @Override
    public void onRelease(FShaderHelper shaderHelper) {
    }

    @Override
    public void onSizeChange(FShaderHelper shaderHelper, int width, int height) {
    }
}
