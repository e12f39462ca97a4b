/*
 * Transition between two inputs, driven by an effect config loaded from the transition's resource
 * path. A TransitionState decides which texture feeds each input and computes progress. Each
 * frame, onPreProgram lets the state prepare; onBeforeDraw then uploads progress and resolution,
 * binds both inputs and applies the config uniforms. onInit must run first to load the state's and
 * config's textures and parse the parameters.
 */
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.premiere.api.layer.ETransitionLayer;
import com.syvitia.video.premiere.api.model.ETransitionObject;
import com.syvitia.video.premiere.parse.model.EffectConfig;

import java.nio.FloatBuffer;

public class TransitionFilter extends KeyframeShader {
    private FloatBuffer resolution = null;
    private final TransitionState layerHelper;

    public TransitionFilter(EffectConfig model, ETransitionObject arg) {
        super(model);
        this.layerHelper = new TransitionState(this, arg);
    }

    /**
     * Returns null when parser.loadModel yields no model.
     */
    public static TransitionFilter create(ETransitionObject arg) {
        TransitionShaderParser parser = new TransitionShaderParser(arg.getResourcePath());
        EffectConfig model = parser.loadModel();
        if (model != null) {
            return new TransitionFilter(model, arg);
        }
        return null;
    }

    /**
     * The timeline bounds are read when the queued runnable runs, so the transition object's
     * values at draw time are used.
     */
    public void updateTimelineRange() {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                setTimelineRange(layerHelper.transitionObject.getTimelineFrom(), layerHelper.transitionObject.getTimelineTo());
            }
        });
    }

    /**
     * In the first half, slot 0 gets the live frame and slot 1 gets renderedToTexture. In the
     * second half, slot 0 gets renderedFromTexture and slot 1 gets the live frame. Actions past
     * index 1 receive nothing.
     */
    @Override
    public void drawTextures(FShaderHelper gpuHelper, int textureId, long renderTime, float progress) {
        for (int i = 0; i < textureActions.size(); i++) {
            FloatParamApplier action = textureActions.get(i);
            switch (i) {
                case 0: {
                    action.applyParam(gpuHelper, layerHelper.isFirstHalf ? textureId : layerHelper.renderedFromTexture, renderTime, progress);
                }
                break;
                case 1: {
                    action.applyParam(gpuHelper, layerHelper.isFirstHalf ? layerHelper.renderedToTexture : textureId, renderTime, progress);
                }
                break;
            }
        }
    }

    public void setTransitionHelper(ETransitionLayer.TransitionLayerHelper layerHelper) {
        this.layerHelper.layerHelper = layerHelper;
    }

    @Override
    public void onAfterDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        gpuHelper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        float progress = layerHelper.computeProgress(renderTime);
        gpuHelper.setFloat("progress", progress);
        if (resolution != null) {
            gpuHelper.setFloatVec2("resolution", resolution);
        }
        drawTextures(gpuHelper, textureId, renderTime, progress);
        applyUniforms(gpuHelper, textureId, renderTime, progress);
    }

    @Override
    public void onInit(FShaderHelper gpuHelper, Context context) {
        layerHelper.loadTextures(gpuHelper, context);
        bindTextures(gpuHelper);
        parseParams();
    }

    @Override
    public void onPreProgram(final FShaderHelper gpuHelper, long timePresentation, long timeMediaGlobal) {
        layerHelper.prepareFrame(gpuHelper, timePresentation, timeMediaGlobal);
    }

    @Override
    public void onRelease(FShaderHelper gpuHelper) {
        layerHelper.released = true;
        releaseTextures(gpuHelper);
    }

    @Override
    public void onSizeChange(FShaderHelper gpuHelper, int width, int height) {
        // Until the first size change, resolution stays null and no resolution uniform is sent.
        resolution = FloatBuffer.wrap(new float[]{width, height});
    }
}
