/*
 * Shape mask filter driven by an effect config. The constructor copies scalar and two-element
 * float uniforms from the config into fields, and the setters queue changes through runOnDraw.
 * onBeforeDraw sets ONE / ONE_MINUS_SRC_ALPHA blending, calls drawTextures, then uploads the
 * fields as uniforms. size, center, degrees, distance and cornerRadius are uploaded only once they
 * hold a value; aspectRatio, featherStep and invert are sent on every draw. Config textures are
 * bound in onInit and released in onRelease.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.PointF;
import android.util.SizeF;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.model.BlendFactorType;
import com.syvitia.video.premiere.parse.model.EffectConfig;
import com.syvitia.video.premiere.parse.model.UniformValue;

import java.util.Map;

public class MaskShapeFilter extends KeyframeShader {
    /**
     * Defaults to 1; in onBeforeDraw it also scales distance when it is at most 1.
     */
    private float aspectRatio = 1.0f;
    /**
     * Null until the config or setSize supplies a width/height pair; setSize allocates the array
     * on first use and then writes into it in place.
     */
    private float[] size = null;

    /**
     * Same rules as size: null until set, then the x/y pair is written in place by setCenter.
     */
    private float[] center = null;
    /**
     * Boxed so that null can mean "not set"; only non-null values are uploaded.
     */
    private Float degrees = null;
    private Float distance = null;
    private Float cornerRadius = null;
    private float featherStep = 0;
    /**
     * Kept as a float: setInvert writes 1 or 0, isInverted tests for exactly 1, and any config
     * value is uploaded as it stands, so 0.5 is sent but reads as not inverted.
     */
    private float invert = 0;

    public MaskShapeFilter(EffectConfig model) {
        super(model);
        parseParams();
    }

    /**
     * Returns null when parser.loadModel gives no model; otherwise the constructor parses the
     * uniforms.
     */
    public static MaskShapeFilter load(String dirPath) {
        ShaderModelParser parser = new ShaderModelParser(dirPath);
        EffectConfig model = parser.loadModel();
        if (model != null) {
            model.getUniforms();
            return new MaskShapeFilter(model);
        }
        return null;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                MaskShapeFilter.this.aspectRatio = aspectRatio;
            }
        });
    }

    /**
     * A null point is ignored rather than clearing the center. x and y are read only when the
     * queued runnable runs, so changes made to the same PointF before then are picked up.
     */
    public void setCenter(PointF centerValue) {
        if (centerValue != null) {
            runOnDraw(new FDrawRunnable() {
                @Override
                public void run(FShaderHelper helper) {
                    if (center == null) {
                        center = new float[2];
                    }
                    center[0] = centerValue.x;
                    center[1] = centerValue.y;
                }
            });
        }
    }

    /**
     * Follows setCenter: null is ignored, and the first applied call allocates the pair.
     */
    public void setSize(SizeF sizeValue) {
        if (sizeValue != null) {
            runOnDraw(new FDrawRunnable() {
                @Override
                public void run(FShaderHelper helper) {
                    if (size == null) {
                        size = new float[2];
                    }
                    size[0] = sizeValue.getWidth();
                    size[1] = sizeValue.getHeight();
                }
            });
        }
    }

    public void setInvert(final boolean invertValue) {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                MaskShapeFilter.this.invert = invertValue ? 1 : 0;
            }
        });
    }

    /**
     * Like every setter here, this only queues the change; the matching getter returns the old
     * value until the runnable has run.
     */
    public void setCornerRadius(float cornerRadiusValue) {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                cornerRadius = cornerRadiusValue;
            }
        });
    }

    public void setDegrees(float degreesValue) {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                degrees = degreesValue;
            }
        });
    }

    public void setDistance(float distanceValue) {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                distance = distanceValue;
            }
        });
    }

    public void setFeatherStep(final float featherStepValue) {
        runOnDraw(new FDrawRunnable() {
            @Override
            public void run(FShaderHelper helper) {
                featherStep = featherStepValue;
            }
        });
    }

    /**
     * Reads only the first UniformValue of each entry, so each entry must hold at least one; only
     * float[] values are used. A one-element array fills a scalar field by name and a two-element
     * array fills size or center. For example, center [0.5] is skipped because no one-element name
     * matches, while center [0.5, 0.5] is stored. Unknown names, other lengths and other types are
     * skipped.
     */
    @Override
    public void parseParams() {
        Map<String, UniformValue[]> uniforms = config.getUniforms();
        if (uniforms != null && uniforms.size() != 0) {
            for (Map.Entry<String, UniformValue[]> entry : uniforms.entrySet()) {
                String name = entry.getKey();
                Object rawValue = entry.getValue()[0].getValue();
                if (rawValue instanceof float[]) {
                    float[] values = (float[]) rawValue;
                    if (values.length == 1) {
                        if ("aspectRatio".equals(name)) {
                            this.aspectRatio = values[0];
                        } else if ("degrees".equals(name)) {
                            this.degrees = values[0];
                        } else if ("distance".equals(name)) {
                            this.distance = values[0];
                        } else if ("cornerRadius".equals(name)) {
                            this.cornerRadius = values[0];
                        } else if ("featherStep".equals(name)) {
                            this.featherStep = values[0];
                        } else if ("invert".equals(name)) {
                            this.invert = values[0];
                        }
                    } else if (values.length == 2) {
                        if ("size".equals(name)) {
                            this.size = values;
                        } else if ("center".equals(name)) {
                            this.center = values;
                        }
                    }
                }
            }
        }
    }

    public float[] getCenter() {
        return center;
    }

    public Float getCornerRadius() {
        return cornerRadius;
    }

    public Float getDegrees() {
        return degrees;
    }

    public float getFeatherStep() {
        return featherStep;
    }

    public Float getDistance() {
        return distance;
    }

    public float[] getSize() {
        return size;
    }

    public boolean isInverted() {
        return invert == 1;
    }

    @Override
    public void onAfterDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        gpuHelper.releaseTexture2D();
    }

    @Override
    public void onBeforeDraw(FShaderHelper gpuHelper, int textureId, long renderTime) {
        // This blend pair expects shader output that carries premultiplied alpha.
        gpuHelper.setBlendFactor(BlendFactorType.BLEND_GL_ONE, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA);
        // Progress is always 0 for this filter.
        drawTextures(gpuHelper, textureId, renderTime, 0);
        gpuHelper.setFloat("aspectRatio", aspectRatio);
        if (this.size != null) {
            gpuHelper.setFloatVec2("size", this.size);
        }
        if (center != null) {
            gpuHelper.setFloatVec2("center", center);
        }
        if (degrees != null) {
            gpuHelper.setFloat("degrees", degrees);
        }
        if (distance != null) {
            // When aspectRatio is at most 1, distance is scaled by it: 0.4 with aspectRatio 0.5 is
            // sent as 0.2, while with aspectRatio 2 it stays 0.4.
            gpuHelper.setFloat("distance", aspectRatio > 1 ? distance : distance * aspectRatio);
        }
        if (cornerRadius != null) {
            gpuHelper.setFloat("cornerRadius", cornerRadius);
        }
        gpuHelper.setFloat("featherStep", featherStep);
        gpuHelper.setFloat("invert", invert);
    }

    @Override
    public void onInit(FShaderHelper gpuHelper, Context context) {
        bindTextures(gpuHelper);
    }

    @Override
    public void onRelease(FShaderHelper gpuHelper) {
        releaseTextures(gpuHelper);
    }

    @Override
    public void onSizeChange(FShaderHelper gpuHelper, int width, int height) {
    }
}
