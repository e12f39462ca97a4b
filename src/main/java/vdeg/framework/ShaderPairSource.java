/*
 * A renderer whose listener is called around each draw with the shader helper, two input texture
 * ids and the frame time, to bind inputs and uniforms.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public interface ShaderPairSource extends GlRenderer {

    /**
     * Set shader listener
     *
     * @param listener Shader listener
     */
    void setListener(ShaderPairListener listener);

    interface ShaderPairListener {

        void onBeforeDraw(FShaderHelper helper, int texture, int texture2, long positionUs);

        void onAfterDraw(FShaderHelper helper, int texture, int texture2, long positionUs);
    }
}
