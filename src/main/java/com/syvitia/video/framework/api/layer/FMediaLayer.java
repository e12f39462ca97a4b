/*
 * Adds a background shader stage, a matrix stage and a blend shader to a shader layer, and manages
 * their setup and teardown. The matrix stage is a ParamShader whose listener forwards each matrix
 * and time to an optional FMatrixDrawer, together with the layer's timeline bounds. The flag
 * shaderDrawAfterMatrix decides which of the two applyBackground calls actually runs
 * drawBackground. init, onSizeChanged, isReady, isDone and release each walk the same stages in
 * the same order, and each stage is handled only when its owner object is set. While the layer is
 * locked, swapping the blend or background shader is deferred through runOnDraw.
 */
package com.syvitia.video.framework.api.layer;

import android.content.Context;

import com.syvitia.video.framework.api.listener.matrix.FMatrix;
import com.syvitia.video.framework.api.listener.matrix.FMatrixDrawer;
import com.syvitia.video.framework.api.model.BlendFactorType;
import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.framework.api.shader.FCustomBlendShader;
import com.syvitia.video.framework.api.shader.FFactorBlendShader;
import com.syvitia.video.framework.api.shader.FShader;

import java.util.Iterator;
import java.util.Locale;

import vdeg.framework.MatrixSource;
import vdeg.framework.ParamShader;

/**
 * 支持矩阵绘制和背景绘制
 */
public abstract class FMediaLayer extends FShaderLayer {
    private static final String TAG2 = FCanvasLayer.class.getSimpleName();
    /**
     * The listener only draws when matrixDrawer is set, so the wrapper stays inert until
     * setMatrixDrawer gives it a drawer.
     */
    public final ParamShader matrixWrapper;
    /**
     * The lifecycle methods below handle this shader only while backgroundShader is non-null.
     */
    public final FFactorBlendShader defaultBlendShader;
    public FCommonShader backgroundShader;
    public FMatrixDrawer matrixDrawer;
    /**
     * Starts as its own factor blend instance, separate from defaultBlendShader, and can be
     * replaced through setBlendShader.
     */
    public FShader<?> blendShader;
    private boolean shaderDrawAfterMatrix;

    public FMediaLayer() {
        this.defaultBlendShader = new FFactorBlendShader(BlendFactorType.BLEND_GL_ONE, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA);
        this.matrixWrapper = new ParamShader(new MatrixSource.MatrixListener() {
            @Override
            public void onDraw(FMatrix matrix, long time) {
                if (matrixDrawer != null) {
                    matrixDrawer.onDrawFrame(matrix, time, getTimelineFrom(), getTimelineTo());
                }
            }
        });
        this.blendShader = new FFactorBlendShader(BlendFactorType.BLEND_GL_ONE, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA);
        this.shaderDrawAfterMatrix = false;
    }

    /**
     * Both methods are meant to be called, one before and one after the matrix stage. Exactly one
     * of them runs drawBackground, depending on shaderDrawAfterMatrix, and the other returns the
     * texture unchanged.
     */
    public int applyBackgroundAfterMatrix(int textureId, long frameContext, long bitmapId) {
        return this.shaderDrawAfterMatrix ? drawBackground(textureId, frameContext, bitmapId) : textureId;
    }

    public int applyBackgroundBeforeMatrix(int textureId, long frameContext, long bitmapId) {
        return !this.shaderDrawAfterMatrix ? drawBackground(textureId, frameContext, bitmapId) : textureId;
    }

    /**
     * When locked, the swap is queued and the old shader is released as it is replaced. When
     * unlocked, the field is overwritten at once and the previous shader is not released here.
     */
    private void applyBlendShader(final FShader shader) {
        if (locked) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    blendShader.release();
                    blendShader = shader;
                }
            });
        } else {
            this.blendShader = shader;
        }

    }

    @Override
    public String describe() {
        String format = String.format(Locale.getDefault(), "{MatrixDrawer=%s}{bgShader=%s}", new Object[]{this.matrixDrawer != null ? matrixWrapper.describe() : "null", this.backgroundShader != null ? this.backgroundShader.describe() : "null"});
        return super.describe() + format;
    }

    /**
     * Chains every shader in the shaders list with draw(texture, frameContext), passing each one's
     * output texture to the next, in list order.
     */
    public int drawBackground(int textureId, long frameContext, long bitmapId) {
        Iterator<FCommonShader> it = this.shaders.iterator();
        int textureId2 = textureId;
        while (it.hasNext()) {
            textureId2 = it.next().draw(textureId2, frameContext);
        }
        return textureId2;
    }

    public final FShader<?> getBlendShader() {
        return this.blendShader;
    }

    @Override
    public void applyTimelineRange(long from, long to) {
        super.applyTimelineRange(from, to);
        // Keeps the blend shader's range in step with the layer's range after the superclass has
        // applied it.
        if (this.blendShader != null) {
            this.blendShader.setTimelineRange(from, to);
        }
    }

    @Override
    public boolean isReady() {
        // Reports not ready as soon as any configured stage is not yet initialized, and checks the
        // superclass only after all of them pass; isDone applies the same order to released state.
        if (this.backgroundShader != null && !this.backgroundShader.isInitialized()) {
            getId();
            return false;
        } else if (this.backgroundShader != null && !this.defaultBlendShader.isInitialized()) {
            getId();
            return false;
        } else if (this.matrixDrawer != null && !matrixWrapper.isInitialized()) {
            getId();
            return false;
        } else if (this.blendShader != null && !this.blendShader.isInitialized()) {
            getId();
            return false;
        } else {
            return super.isReady();
        }
    }

    @Override
    public boolean isDone() {
        if (this.backgroundShader != null && !this.backgroundShader.isReleased()) {
            getId();
            return false;
        } else if (this.backgroundShader != null && !this.defaultBlendShader.isReleased()) {
            getId();
            return false;
        } else if (this.matrixDrawer != null && !matrixWrapper.isReleased()) {
            getId();
            return false;
        } else if (this.blendShader != null && !this.blendShader.isReleased()) {
            getId();
            return false;
        } else {
            return super.isDone();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The superclass resizes first; the matrix drawer is told about the new size before its
        // wrapper is resized.
        super.onSizeChanged(width, height);
        getId();
        if (this.backgroundShader != null) {
            this.backgroundShader.resize(width, height);
        }
        getId();
        if (this.backgroundShader != null) {
            this.defaultBlendShader.resize(width, height);
        }
        getId();
        if (this.matrixDrawer != null) {
            this.matrixDrawer.onSizeChange(width, height);
            this.matrixWrapper.resize(width, height);
        }
        getId();
        if (this.blendShader != null) {
            this.blendShader.resize(width, height);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        getId();
        if (this.backgroundShader != null && !this.backgroundShader.isInitialized()) {
            this.backgroundShader.init(context);
        }
        getId();
        if (this.backgroundShader != null && !this.defaultBlendShader.isInitialized()) {
            this.defaultBlendShader.init(context);
        }
        getId();
        if (this.matrixDrawer != null && !matrixWrapper.isInitialized()) {
            // The drawer is initialized before the wrapper, and both are skipped once the wrapper
            // is initialized.
            this.matrixDrawer.onInit(context);
            matrixWrapper.init(context);
        }
        getId();
        if (this.blendShader != null && !this.blendShader.isInitialized()) {
            this.blendShader.init(context);
        }
    }

    @Override
    public void release() {
        // Own stages are released before super.release(). For the matrix stage, the wrapper is
        // released before its drawer is notified.
        if (this.backgroundShader != null && !this.backgroundShader.isReleased()) {
            getId();
            this.backgroundShader.release();
        }
        if (this.backgroundShader != null && !this.defaultBlendShader.isReleased()) {
            getId();
            this.defaultBlendShader.release();
        }
        if (this.matrixDrawer != null && !this.matrixWrapper.isReleased()) {
            getId();
            matrixWrapper.release();
            this.matrixDrawer.onRelease();
        }
        if (this.blendShader != null && !this.blendShader.isReleased()) {
            getId();
            this.blendShader.release();
        }
        super.release();
    }

    public final void setBackgroundShader(final FCommonShader shader) {
        getId();
        if (shader != null) {
            shader.getId();
        }
        if (shader != null) {
            // The new shader takes the layer's current timeline range before it is installed.
            shader.setTimelineRange(getTimelineFrom(), getTimelineTo());
        }
        // When locked, the swap is queued and any previous background shader is released at that
        // point. Otherwise the field is set at once without releasing the old one, and a null
        // argument clears the stage.
        if (locked) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (backgroundShader != null) {
                        backgroundShader.release();
                    }
                    backgroundShader = shader;
                }
            });
        } else {
            this.backgroundShader = shader;
        }
    }

    public final void setBlendShader(FCustomBlendShader shader) {
        getId();
        applyBlendShader(shader);
    }

    public final void setBlendShader(FFactorBlendShader shader) {
        getId();
        applyBlendShader(shader);
    }

    public final void setDefaultBlendShader() {
        getId();
        // A fresh instance is created on every call and goes through the same locked or unlocked
        // swap as setBlendShader.
        setBlendShader(new FFactorBlendShader(BlendFactorType.BLEND_GL_ONE, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA));
    }

    public final void setMatrixDrawer(FMatrixDrawer drawer) {
        getId();
        this.matrixDrawer = drawer;
    }

    public final void setShaderDrawAfterMatrix(boolean after) {
        this.shaderDrawAfterMatrix = after;
    }
}
