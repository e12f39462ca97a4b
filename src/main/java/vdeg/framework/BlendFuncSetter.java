/*
 * Renderer contract that also lets callers set the source and destination blend factors.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.model.BlendFactorType;

public interface BlendFuncSetter extends GlRenderer {
    void setBlendFunc(BlendFactorType src, BlendFactorType dst);
}
