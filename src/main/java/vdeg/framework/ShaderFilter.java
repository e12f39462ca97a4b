/*
 * An offscreen shader pass that forwards its draw hooks to an optional listener. onPreDraw and
 * onPostDraw pass the render helper, texture id and timestamp to onBeforeDraw and onAfterDraw.
 * Constructors given only a fragment script supply a DefaultVertexScript.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.listener.FShaderScript;

public class ShaderFilter extends DefaultOffscreenRenderer implements ShaderSource {

    private ShaderListener listener;

    public ShaderFilter(FShaderScript fShaderScript) {
        this(new DefaultVertexScript(), fShaderScript);
    }

    public ShaderFilter(FShaderScript vertexScript, FShaderScript fShaderScript) {
        super(vertexScript, fShaderScript);
    }

    public ShaderFilter(FShaderScript vertexScript, FShaderScript fShaderScript, boolean holdAlpha) {
        super(vertexScript, fShaderScript, holdAlpha);
    }

    public ShaderFilter(FShaderScript fShaderScript, boolean holdAlpha) {
        this(new DefaultVertexScript(), fShaderScript, holdAlpha);
    }

    /**
     * Holds one listener at a time; setting null turns both hooks into no-ops. The hooks are
     * final, so subclasses cannot bypass the listener.
     */
    @Override
    public final void setListener(ShaderListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPostDraw(int texId, long timestamp) {
        if (listener != null) {
            listener.onAfterDraw(getRenderHelper(), texId, timestamp);
        }
    }

    @Override
    public final void onPreDraw(int texId, long timestamp) {
        if (listener != null) {
            listener.onBeforeDraw(getRenderHelper(), texId, timestamp);
        }
    }

}
