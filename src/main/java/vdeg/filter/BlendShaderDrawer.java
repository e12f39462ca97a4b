/*
 * Draws with a mask shader resource and the default fragment shader, and before each draw sets the
 * blend factors ONE and ONE_MINUS_SRC_ALPHA, the usual premultiplied-alpha source-over blend.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.model.BlendFactorType;

public class BlendShaderDrawer extends BaseFilter {

    public BlendShaderDrawer() {
        super(new MaskShaderResource(), new DefaultFragmentShader());
    }

    @Override
    public void onBeforeDraw(FShaderHelper shaderHelper, int textureId, long timestamp) {
        super.onBeforeDraw(shaderHelper, textureId, timestamp);
        shaderHelper.setBlendFactor(BlendFactorType.BLEND_GL_ONE, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA);
    }
}
