/*
 * Keyframe-driven effect shader built from an EffectConfig, usually produced by loadModel from a
 * model file path. Textures are bound and params parsed once at init. Each draw uploads progress,
 * elapsed time and, once a size is known, the surface resolution. It then passes the same progress
 * to the inherited texture and uniform helpers.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.premiere.parse.model.EffectConfig;

import java.nio.FloatBuffer;

public class ModelAnimationShader extends KeyframeShader {

    /**
     * Remains null until the first onSizeChange, so draws before that skip the resolution uniform.
     */
    private FloatBuffer resolution = null;

    public ModelAnimationShader(EffectConfig effectConfig) {
        super(effectConfig);
    }

    @Override
    public void onInit(FShaderHelper helper, Context context) {
        bindTextures(helper);
        parseParams();
    }


    @Override
    public void onAfterDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        helper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int inputTextureId, long timestamp) {
        float progress = getProgress(timestamp);
        helper.setFloat("progress", progress);
        if (resolution != null) {
            helper.setFloatVec2("resolution", resolution);
        }
        // Elapsed time since the timeline start divided by 1000; a frame 2500 units after the
        // start sends 2.5.
        helper.setFloat("time", (timestamp - getTimelineFrom()) / 1000.0f);

        // Both helpers get the same progress value computed above, so textures and uniforms stay
        // in step within one frame.
        drawTextures(helper, inputTextureId, timestamp, progress);
        applyUniforms(helper, inputTextureId, timestamp, progress);
    }

    @Override
    public void onSizeChange(FShaderHelper helper, int surfaceWidth, int surfaceHeight) {
        resolution = FloatBuffer.wrap(new float[]{(float) surfaceWidth, (float) surfaceHeight});
    }

    @Override
    public void onRelease(FShaderHelper helper) {
        releaseTextures(helper);
    }

    /**
     * Returns null instead of a shader when the parser yields no config, so callers must check the
     * result.
     */
    public static ModelAnimationShader loadModel(String path) {
        ShaderModelParser modelParser = new ShaderModelParser(path);
        EffectConfig effectConfig = modelParser.loadModel();
        if (effectConfig != null) {
            return new ModelAnimationShader(effectConfig);
        }
        return null;
    }
}
