/*
 * Carries texture settings (an OES flag, a texture unit and an index) for a CanvasSource renderer
 * built through ShaderRendererFactory. It installs the given CanvasListener on that renderer and
 * on any target set later.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.shader.FShader;

public class TransformVertexShader extends FShader<CanvasSource> {

    private final CanvasSource.CanvasListener shaderConfig;
    private final boolean oesTexture;
    private final int texUnit;
    private final int texIndex;

    public TransformVertexShader(CanvasSource.CanvasListener shaderConfig, boolean oesTexture, int texUnit, int texIndex) {
        // All fields are assigned before the factory call and setTarget, because the factory
        // receives this and the override reads shaderConfig.
        this.shaderConfig = shaderConfig;
        this.oesTexture = oesTexture;
        this.texUnit = texUnit;
        this.texIndex = texIndex;
        CanvasSource vsr = ShaderRendererFactory.createRenderer(this);
        setTarget(vsr);
    }

    @Override
    public void setTarget(CanvasSource target) {
        super.setTarget(target);
        target.setListener(shaderConfig);
    }

    public int getTexUnit() {
        return texUnit;
    }

    public int getTexIndex() {
        return texIndex;
    }

    public boolean isOesTexture() {
        return oesTexture;
    }
}
