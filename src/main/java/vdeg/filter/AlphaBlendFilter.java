/*
 * Composites a masked layer over what is already drawn, rendering through the base vertex shader
 * and MaskSimpleShader with premultiplied-alpha blending.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;
import com.syvitia.video.framework.api.model.BlendFactorType;

/**
 * Alpha通道合成
 */
public class AlphaBlendFilter extends BaseFilter {

    public AlphaBlendFilter() {
        super(new BaseVertexShader(), new MaskSimpleShader());
    }

    @Override
    public void onBeforeDraw(FShaderHelper helper, int position, long timeStamp) {
        super.onBeforeDraw(helper, position, timeStamp);
        // Source color times one plus destination color times one minus source alpha.
        helper.setBlendFactor(BlendFactorType.BLEND_GL_ONE, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA);

    }


}
