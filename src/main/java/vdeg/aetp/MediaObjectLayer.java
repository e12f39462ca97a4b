/*
 * Turns one media object into a composition layer. The constructor builds a video or image media
 * layer, gives it the object's own matrix drawer, puts a rect or corner-pin drawer on the
 * composition, and turns each effect render into a shader or a parameter holder. Per frame,
 * callers feed setAnimData and updateEffects, which push animation values into the drawer and the
 * effect controllers; setBounds supplies the rectangle that the rect drawer uses.
 * effectControllers holds one entry per render in render order, which is what lets updateEffects
 * pair them by index.
 */
package vdeg.aetp;

import android.graphics.RectF;

import com.cylerix.lottie.animation.keyframe.effect.ColorTint;
import com.cylerix.lottie.animation.keyframe.effect.CornerPin;
import com.cylerix.lottie.animation.keyframe.effect.EffectKeyframeAnimation;
import com.cylerix.lottie.animation.keyframe.effect.EffectKeyframeAnimation.EffectRender;
import com.cylerix.lottie.animation.keyframe.effect.GaussianBlur;
import com.cylerix.lottie.animation.keyframe.effect.MotionBlur;
import com.cylerix.lottie.animation.keyframe.effect.RadialBlur;
import com.cylerix.lottie.model.AnimData;
import com.syvitia.video.framework.api.exception.FInvalidArgumentException;
import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FImageLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FMediaLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;
import com.syvitia.video.framework.api.listener.canvas.FLayerCanvas;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.impl.audio.EPcm;
import com.syvitia.video.premiere.api.function.impl.media.EMatrix;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.api.model.type.EMediaType;

import java.util.ArrayList;
import java.util.List;

public class MediaObjectLayer implements LayerSource {

    private static final String TAG = "OooOOO";

    private final EMediaObject mediaObject;

    private final FCompositionLayer compositionLayer;

    /**
     * Null when no effect renders were given; otherwise it has the same length and order as the
     * renders list.
     */
    private final ArrayList<ShaderParameter> effectControllers;

    /**
     * One drawer serves the whole composition; a corner-pin parameter from addEffects is attached
     * to it.
     */
    private final MatrixDrawerBase matrixDrawer;

    private final FMediaLayer mediaLayer;

    private final int width;
    private final int height;
    private final int effectWidth;
    private final int effectHeight;
    private final long startTime;
    private final long endTime;

    public MediaObjectLayer(EMediaObject eMediaObject,
                            long startTime,
                            long endTime,
                            int width,
                            int height,
                            int effectWidth,
                            int effectHeight,
                            long realStart,
                            long realEnd,
                            boolean forceUseRectDrawer,
                            List<EffectRender> effectRenders) throws FInvalidArgumentException {
        this.mediaObject = eMediaObject;
        this.startTime = startTime;
        this.endTime = endTime;
        this.width = width;
        this.height = height;
        this.effectWidth = effectWidth;
        this.effectHeight = effectHeight;
        compositionLayer = new FCompositionLayer(2);

        // The rect drawer takes corners from the bounds; the corner-pin drawer takes them from a
        // pin effect or from the effect width and height.
        if (forceUseRectDrawer) {
            matrixDrawer = new RectDrawer(width, height);
        } else {
            matrixDrawer = new CornerPinDrawer(width, height, effectWidth, effectHeight);
        }
        compositionLayer.setMatrixDrawer(matrixDrawer);

        if (eMediaObject.getMediaType() == EMediaType.MEDIA_VIDEO_TYPE) {
            FVideoLayer videoLayer = new FVideoLayer(eMediaObject.getMediaPath());
            videoLayer.setStartTime(eMediaObject.getStartTime());
            videoLayer.setPcmTransformer(new EPcm(eMediaObject).getPcmTransformer());
            mediaLayer = videoLayer;
            // The video occupies exactly realStart..realEnd on the timeline.
            mediaLayer.setTimelineRange(realStart, realEnd);
        } else {
            mediaLayer = new FImageLayer(eMediaObject.getMediaPath());
            // Images get 100 extra on each side, clamped to startTime..endTime: realStart 500,
            // realEnd 1500, startTime 450 and endTime 2000 give 450..1600.
            mediaLayer.setTimelineRange(Math.max(realStart - 100, startTime), Math.min(realEnd + 100, endTime));
        }
        // Set before the shaders are added, so the effect shaders follow the matrix step.
        mediaLayer.setShaderDrawAfterMatrix(true);
        mediaLayer.setMatrixDrawer(new EMatrix(eMediaObject).getMatrixDrawer());
        // A null or empty list leaves effectControllers null and skips addEffects, whose add calls
        // need a list.
        if (effectRenders != null && effectRenders.size() > 0) {
            effectControllers = new ArrayList<>();
            addEffects(effectRenders);
        } else {
            effectControllers = null;
        }
        // The media layer joins the composition only after its range, matrix drawer and shaders
        // are set.
        compositionLayer.addLayer(mediaLayer);
    }

    @SuppressWarnings("unchecked")
    private void addEffects(List<EffectRender> effectRenders) {
        // Each render adds exactly one controller, so the list length equals the number of
        // renders.
        for (EffectRender effectRender : effectRenders) {
            FCommonShader shader = null;
            // The first matching branch picks the filter; a render of any other type leaves shader
            // null.
            if (effectRender instanceof GaussianBlur) {
                shader = new DirectionalBlurFilter(effectWidth, effectHeight);
            } else if (effectRender instanceof ColorTint) {
                shader = new LevelsFilter();
            } else if (effectRender instanceof RadialBlur) {
                shader = new SwirlFilter(effectWidth, effectHeight);
            } else if (effectRender instanceof MotionBlur) {
                shader = new RotationalBlurFilter(effectWidth, effectHeight);
            }
            if (shader != null) {
                // The raw-type cast lets the shader go into the ShaderParameter list without a
                // compile-time check; updateEffects later calls setParams on it.
                mediaLayer.addShader(shader);
                // the shader also takes the effect's parameters
                ((ArrayList) effectControllers).add(shader);
            } else if (effectRender instanceof CornerPin) {
                // The same parameter object goes into both the controller list and the drawer, so
                // values set through updateEffects become the drawer's pin; with several CornerPin
                // renders, the last one wins.
                FloatArrayParameter parameter = new FloatArrayParameter();
                effectControllers.add(parameter);
                matrixDrawer.setCornerPin(parameter);
            } else {
                // Unhandled effects still take a slot so entry i keeps matching render i.
                effectControllers.add(new FloatArrayParameter());
            }
        }
    }

    @Override
    public FLayer getLayer() {
        return compositionLayer;
    }

    /**
     * The rect drawer reads these bounds each frame, and their width and height become the media
     * object's parent size.
     */
    public void setBounds(RectF rectF) {
        matrixDrawer.setBounds(rectF);
        mediaObject.setParentSize(rectF.width(), rectF.height());
    }

    /**
     * Parameters are paired by index, render i to controller i, only when the counts match; 3
     * controllers and 2 renders, or a null animation, clear every controller instead.
     */
    public void updateEffects(EffectKeyframeAnimation animation) {
        if (animation != null) {
            List<EffectRender> effects = animation.getRenders();
            if (effects != null
                    && effectControllers != null
                    && effectControllers.size() == effects.size()) {
                for (int i = 0; i < effects.size(); i++) {
                    // Each render's getValues result is handed to setParams as is.
                    effectControllers.get(i).setParams(effects.get(i).getValues());
                }
                return;
            }
        }
        if (effectControllers != null) {
            for (int i = 0; i < effectControllers.size(); i++) {
                effectControllers.get(i).clear();
            }
        }
    }

    public void setAnimData(AnimData animData) {
        matrixDrawer.setAnimData(animData);
    }

    @Override
    public void draw(FLayerCanvas canvas) {
        canvas.drawLayer(compositionLayer);
    }


    public FMediaLayer getMediaLayer() {
        return mediaLayer;
    }

    public EMediaObject getMediaObject() {
        return mediaObject;
    }
}
