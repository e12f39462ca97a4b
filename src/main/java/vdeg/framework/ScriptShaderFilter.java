/*
 * Runs a caller-supplied shader over two input textures. All per-draw texture and uniform setup is
 * delegated to a ShaderPairListener, which gets the render helper before and after each draw.
 * Without a listener, this class binds nothing.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.listener.FShaderScript;

public class ScriptShaderFilter extends DefaultOffscreenRenderer implements ShaderPairSource {

    /**
     * Shader listener
     */
    private ShaderPairListener listener;

    /**
     * Constructors without a vertex script use DefaultVertexScript, and isRGBA is passed unchanged
     * to the base renderer.
     */
    public ScriptShaderFilter(FShaderScript fragmentScript) {
        super(new DefaultVertexScript(), fragmentScript);
    }

    public ScriptShaderFilter(FShaderScript vertexScript, FShaderScript fragmentScript) {
        super(vertexScript, fragmentScript);
    }

    public ScriptShaderFilter(FShaderScript vertexScript, FShaderScript fragmentScript, boolean isRGBA) {
        super(vertexScript, fragmentScript, isRGBA);
    }

    public ScriptShaderFilter(FShaderScript fragmentScript, boolean isRGBA) {
        super(new DefaultVertexScript(), fragmentScript, isRGBA);
    }

    @Override
    public final void setListener(ShaderPairListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostDraw(int textureId1, int textureId2, long positionUs) {
        if (listener != null) {
            listener.onAfterDraw(getRenderHelper(), textureId1, textureId2, positionUs);
        }
    }

    @Override
    public void onPreDraw(int textureId1, int textureId2, long positionUs) {
        if (listener != null) {
            listener.onBeforeDraw(getRenderHelper(), textureId1, textureId2, positionUs);
        }
    }
}
