/*
 * Builds its renderer through ShaderRendererFactory and installs the given MatrixListener on it
 * and on any later target.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.shader.FShader;

public class ParamShader extends FShader<MatrixSource> {

    private final MatrixSource.MatrixListener config;

    public ParamShader(MatrixSource.MatrixListener config) {
        // Must come before setTarget, whose override reads config.
        this.config = config;
        MatrixSource vsr = ShaderRendererFactory.createRenderer(this);
        setTarget(vsr);
    }

    @Override
    public void setTarget(MatrixSource target) {
        super.setTarget(target);
        target.setListener(config);
    }
}
