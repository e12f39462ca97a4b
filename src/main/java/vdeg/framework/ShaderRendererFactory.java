/*
 * Maps a shader description to a new renderer instance. It picks the renderer class by testing the
 * shader's runtime type in a fixed order and passes on the scripts, factors or parameters that
 * type carries.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.framework.api.shader.FCustomBlendShader;
import com.syvitia.video.framework.api.shader.FFactorBlendShader;
import com.syvitia.video.framework.api.shader.FShader;

public class ShaderRendererFactory {
    @SuppressWarnings("unchecked")
    public static <T extends GlRenderer> T createRenderer(FShader<T> shader) {
        T renderer;
        
        if (shader instanceof FCommonShader) {
            FCommonShader commonShader = (FCommonShader) shader;
            
            renderer = (T) new ShaderFilter(commonShader.getVertexScript(), commonShader.getFragmentScript(), commonShader.isShared());
        } else if (shader instanceof FFactorBlendShader) {
            FFactorBlendShader coeffBlendShader = (FFactorBlendShader) shader;
            
            renderer = (T) new BlendFilter(coeffBlendShader.getSourceFactor(), coeffBlendShader.getDestFactor());
        } else if (shader instanceof FCustomBlendShader) {
            FCustomBlendShader cusBlendshader = (FCustomBlendShader) shader;

            renderer = (T) new ScriptShaderFilter(cusBlendshader.getVertexScript(), cusBlendshader.getFragmentScript(), cusBlendshader.isShared());
        } else if (shader instanceof ParamShader) {
            // No values are read from a ParamShader; only its type selects this renderer.
            renderer = (T) new MatrixFilter();
        } else if (shader instanceof ScriptShader) {
            ScriptShader fileShader = (ScriptShader) shader;
            
            renderer = (T) new FileTextureFilter(fileShader.getScript());
        } else if (shader instanceof SizedShader) {
            SizedShader oesShader = (SizedShader) shader;
            
            renderer = (T) new OesOffsetFilter(oesShader.getWidth(), oesShader.getHeight());
        
        } else if (shader instanceof TransformVertexShader) {
            TransformVertexShader erosionShader = (TransformVertexShader) shader;
            
            renderer = (T) new CanvasTextureFilter(erosionShader.isOesTexture(),
                    erosionShader.getTexUnit(), erosionShader.getTexIndex());
        } else if (shader instanceof SlotShader) {
            SlotShader slotShader = (SlotShader) shader;
            
            renderer = (T) new RotatedTextureFilter(slotShader.getSlot());
        } else {
            renderer = null;
        }

        return renderer;
    }
}
