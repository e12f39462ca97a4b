/*
 * Base for two-texture blend shaders built from a vertex and a fragment script. The constructor
 * obtains a ShaderPairSource renderer from ShaderRendererFactory, and setTarget forwards its
 * before- and after-draw callbacks, carrying both texture ids, to the abstract hooks. init,
 * resize, prepare and release run the base behaviour and hand the renderer's FShaderHelper to
 * onInit, onSizeChange, onPreProgram and onRelease. Drawing goes through FShader's two-texture
 * draw and drawInTimeline forms.
 */
package com.syvitia.video.framework.api.shader;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;

import java.util.Locale;

import vdeg.framework.ShaderPairSource;
import vdeg.framework.ShaderRendererFactory;

/**
 * 自定义混合着色器
 */
public abstract class FCustomBlendShader extends FShader<ShaderPairSource> {

    private final FShaderScript vertexScript;
    private final FShaderScript fragmentScript;
    /**
     * Defaults to true through the two-argument constructor and is exposed only through isShared.
     */
    private final boolean shared;

    public FCustomBlendShader(FShaderScript vertexScript, FShaderScript fragmentScript) {
        this(vertexScript, fragmentScript, true);
    }

    public FCustomBlendShader(FShaderScript vertexScript, FShaderScript fragmentScript, boolean shared) {
        this.vertexScript = vertexScript;
        this.fragmentScript = fragmentScript;
        this.shared = shared;
        // setTarget runs during construction, so the pair listener is in place before the first
        // draw.
        setTarget(ShaderRendererFactory.createRenderer(FCustomBlendShader.this));
    }

    @Override
    public String describe() {
        String vextName = vertexScript.getClass().getSimpleName();
        String fragName = fragmentScript.getClass().getSimpleName();
        // Appends the script class names to the base name and id, e.g.
        // "MixShader[id=7][vext=BaseVertex,frag=MixFrag]".
        return String.format(Locale.getDefault(), super.describe() + "[vext=%s,frag=%s]", vextName, fragName);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // onInit is called on every init, even when super.init skipped an already initialised
        // renderer.
        onInit(target.getRenderHelper(), context);
    }

    @Override
    public void setTarget(final ShaderPairSource target) {
        super.setTarget(target);
        // Both texture ids reach both hooks, so a subclass can read either input before and after
        // the draw.
        target.setListener(new ShaderPairSource.ShaderPairListener() {
            @Override
            public void onBeforeDraw(FShaderHelper helper, int textureId0, int textureId1, long positionMs) {
                FCustomBlendShader.this.onBeforeDraw(helper, textureId0, textureId1, positionMs);
            }

            @Override
            public void onAfterDraw(FShaderHelper helper, int textureId0, int textureId1, long positionMs) {
                FCustomBlendShader.this.onAfterDraw(helper, textureId0, textureId1, positionMs);
            }
        });
    }

    @Override
    public void resize(int world_width, int world_height) {
        super.resize(world_width, world_height);
        // Runs after the renderer takes the new size, so the helper already reflects it.
        onSizeChange(target.getRenderHelper(), world_width, world_height);
    }

    /**
     * 每次绘制之前由 prepare 调用
     */
    public void onPreProgram(FShaderHelper helper, long positionMs, long duration) {}

    @Override
    public void prepare(long positionMs, long duration) {
        // Called by FShader's draw paths right before drawing, with draw time and real time as
        // positionMs and duration.
        onPreProgram(target.getRenderHelper(), positionMs, duration);
    }

    @Override
    public void release() {
        // A second release finds target null and returns, so onRelease runs at most once.
        if (target == null) {
            return;
        }
        // The listener is cleared before onRelease here, so no draw callback can arrive while the
        // subclass frees its resources.
        target.setListener(null);
        onRelease(target.getRenderHelper());
        super.release();
    }

    public FShaderScript getVertexScript() {return vertexScript;}

    public FShaderScript getFragmentScript() {return fragmentScript;}

    public boolean isShared() {return shared;}

    public abstract void onInit(FShaderHelper helper, Context context);

    public abstract void onSizeChange(FShaderHelper helper, int world_width, int world_height);

    public abstract void onBeforeDraw(FShaderHelper helper, int textureId0, int textureId1, long positionMs);

    public abstract void onAfterDraw(FShaderHelper helper, int textureId0, int textureId1, long positionMs);

    public abstract void onRelease(FShaderHelper helper);

}
