/*
 * Holds a shader source string and, at construction, builds its RenderFilterSource renderer
 * through ShaderRendererFactory, passing itself.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.shader.FShader;

/**
 * 脚本shader
 */
public class ScriptShader extends FShader<RenderFilterSource> {

    private final String script;

    public ScriptShader(String script) {
        this.script = script;
        RenderFilterSource vsr = ShaderRendererFactory.createRenderer(this);
        setTarget(vsr);
    }

    public String getScript() {
        return script;
    }

}
