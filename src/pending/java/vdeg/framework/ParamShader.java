package vdeg.framework;

import com.syvitia.video.framework.api.shader.FShader;

public class ParamShader extends FShader<ParamRenderer> {

    private final ParamRenderer.Listener config;

    /**
     * config is assigned before the renderer is created, so the setTarget override passes a set
     * listener.
     */
    public ParamShader(ParamRenderer.Listener config) {
        this.config = config;
        ParamRenderer vsr = ShaderRendererFactory.createRenderer(this);
        setTarget(vsr);
    }

    @Override
    public void setTarget(ParamRenderer target) {
        super.setTarget(target);
        target.setListener(config);
    }
}
