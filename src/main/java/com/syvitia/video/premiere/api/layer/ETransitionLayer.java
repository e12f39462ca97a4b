/*
 * Lets transition shaders added to this shader layer call back into it through one shared helper.
 * The constructor builds the helper, stores the composition layer and adds a BlendShader. Both add
 * methods hand the helper to each TransitionFilter or TransitionShaderBase before passing the
 * shaders on to the parent class. Through the helper, a shader can read this layer's lock state
 * and ask the composition layer to render a snapshot for a given index and time.
 */
package com.syvitia.video.premiere.api.layer;

import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FShaderLayer;
import com.syvitia.video.framework.api.shader.FCommonShader;

import java.util.ArrayList;

import vdeg.filter.BlendShader;
import vdeg.filter.TransitionFilter;
import vdeg.filter.TransitionShaderBase;

public class ETransitionLayer extends FShaderLayer {
    public interface TransitionLayerHelper {
        boolean isImgAsyncLoad();

        int renderFrame(int index, long time);
    }

    private final TransitionLayerHelper helper;

    private final FCompositionLayer compositionLayer;


    public ETransitionLayer(FCompositionLayer fCompositionLayer) {
        // The helper is assigned first because the addShader call at the end of this constructor
        // injects it. The helper reads the composition layer only when renderFrame runs, and by
        // then the field below is set.
        this.helper = new TransitionLayerHelper() {
            @Override
            public boolean isImgAsyncLoad() {
                return ETransitionLayer.this.isLock();
            }

            @Override
            public int renderFrame(int index, long time) {
                return ETransitionLayer.getCompositionLayer(ETransitionLayer.this).renderSnapshot(index, time);
            }
        };
        this.compositionLayer = fCompositionLayer;
        addShader(new BlendShader());
    }

    public static FCompositionLayer getCompositionLayer(ETransitionLayer eTransitionLayer) {
        return eTransitionLayer.compositionLayer;
    }

    @Override
    public void addShader(FCommonShader fCommonShader) {
        // Because this is an else-if, a shader that is a TransitionFilter gets only
        // setTransitionHelper, even if it is also a TransitionShaderBase.
        if (fCommonShader instanceof TransitionFilter) {
            ((TransitionFilter) fCommonShader).setTransitionHelper(this.helper);
        } else if (fCommonShader instanceof TransitionShaderBase) {
            ((TransitionShaderBase) fCommonShader).setLayerHelper(this.helper);
        }
        super.addShader(fCommonShader);
    }

    @Override
    public void addShaders(ArrayList<FCommonShader> newShaders) {
        for (FCommonShader fCommonShader : newShaders) {
            if (fCommonShader instanceof TransitionFilter) {
                ((TransitionFilter) fCommonShader).setTransitionHelper(this.helper);
            }
            else if (fCommonShader instanceof TransitionShaderBase) {
                ((TransitionShaderBase) fCommonShader).setLayerHelper(this.helper);
            }
        }
        super.addShaders(newShaders);
    }
}
