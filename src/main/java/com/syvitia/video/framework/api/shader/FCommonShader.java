/*
 * Base for single-texture GL shaders built from a vertex and a fragment script. The constructor
 * obtains a ShaderSource renderer from ShaderRendererFactory, and setTarget routes that renderer's
 * before- and after-draw callbacks to the abstract hooks. init, resize, prepare and release each
 * pair the base behaviour with the matching subclass hook, passing the renderer's FShaderHelper.
 * Once release has cleared target, no further callbacks reach the subclass.
 */
package com.syvitia.video.framework.api.shader;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.listener.FShaderScript;

import java.util.Locale;

import vdeg.framework.ShaderRendererFactory;
import vdeg.framework.ShaderSource;

/**
 * 通用着色器
 */
public abstract class FCommonShader extends FShader<ShaderSource> {

    private final FShaderScript vertexScript;
    private final FShaderScript fragmentScript;
    /**
     * Defaults to true through the two-argument constructor and is exposed only through isShared.
     */
    private final boolean shared;

    public FCommonShader(FShaderScript vertexScript, FShaderScript fragmentScript) {
        this(vertexScript, fragmentScript, true);
    }

    public FCommonShader(FShaderScript vertexScript, FShaderScript fragmentScript, boolean shared) {
        this.vertexScript = vertexScript;
        this.fragmentScript = fragmentScript;
        this.shared = shared;
        // Calling setTarget here registers the renderer listener before any draw can happen.
        setTarget(ShaderRendererFactory.createRenderer(FCommonShader.this));
    }

    @Override
    public String describe() {
        String vextName = vertexScript.getClass().getSimpleName();
        String fragName = fragmentScript.getClass().getSimpleName();
        // The base part gives the class name and id, and the script class names are appended, e.g.
        // "GrayShader[id=3][vext=BaseVertex,frag=GrayFrag]".
        return String.format(Locale.getDefault(), super.describe() + "[vext=%s,frag=%s]", vextName, fragName);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // super.init initialises the renderer only if it is not yet initialised, but onInit runs
        // on every init call.
        onInit(target.getRenderHelper(), context);
    }

    @Override
    public void setTarget(final ShaderSource target) {
        super.setTarget(target);
        // The first texture id goes to onBeforeDraw and the second to onAfterDraw, both with the
        // renderer's helper and draw position.
        target.setListener(new ShaderSource.ShaderListener() {
            @Override
            public void onBeforeDraw(FShaderHelper helper, int textureId0, long positionMs) {
                FCommonShader.this.onBeforeDraw(helper, textureId0, positionMs);
            }

            @Override
            public void onAfterDraw(FShaderHelper helper, int textureId1, long positionMs) {
                FCommonShader.this.onAfterDraw(helper, textureId1, positionMs);
            }
        });
    }

    @Override
    public void resize(int world_width, int world_height) {
        super.resize(world_width, world_height);
        // The renderer size is set first, so onSizeChange sees the new world size through the
        // helper.
        onSizeChange(target.getRenderHelper(), world_width, world_height);
    }

    /**
     * 每次绘制之前由 prepare 调用
     */
    public void onPreProgram(FShaderHelper helper, long positionMs, long duration) {}

    @Override
    public void prepare(long positionMs, long duration) {
        // FShader's draw methods call this right before drawing; its duration argument carries
        // FShader's original time, e.g. drawInTimeline passes the clamped draw time and the real
        // time, while draw(textureId) passes 0 and 0.
        onPreProgram(target.getRenderHelper(), positionMs, duration);
    }

    @Override
    public void release() {
        // After a first release target is null, so repeated calls return here and onRelease runs
        // once.
        if (target == null) {
            return;
        }
        onRelease(target.getRenderHelper());
        // The listener is detached after onRelease but before super.release destroys the renderer
        // and clears target.
        target.setListener(null);
        super.release();
    }

    public FShaderScript getVertexScript() {return vertexScript;}

    public FShaderScript getFragmentScript() {return fragmentScript;}

    public boolean isShared() {return shared;}

    public abstract void onInit(FShaderHelper helper, Context context);

    public abstract void onSizeChange(FShaderHelper helper, int world_width, int world_height);

    public abstract void onBeforeDraw(FShaderHelper helper, int textureId, long positionMs);

    public abstract void onAfterDraw(FShaderHelper helper, int textureId, long positionMs);

    public abstract void onRelease(FShaderHelper helper);

}
