/*
 * Abstract base that only forwards its two constructors to OffscreenRenderer, so a subclass gets
 * texture-backed framebuffer rendering, with flipped vertex coordinates unless told otherwise.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.listener.FShaderScript;

public abstract class DefaultOffscreenRenderer extends OffscreenRenderer {
    public DefaultOffscreenRenderer(FShaderScript vertexScript, FShaderScript fragmentScript) {
        super(vertexScript, fragmentScript);
    }
    
    public DefaultOffscreenRenderer(FShaderScript vertexScript, FShaderScript fragmentScript, boolean useFlipped) {
        super(vertexScript, fragmentScript, useFlipped);
    }
}
