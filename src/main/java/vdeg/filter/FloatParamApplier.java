/*
 * Callback that applies one float parameter to a shader for a frame's input texture and timeline
 * time.
 */
package vdeg.filter;

import com.syvitia.video.framework.api.listener.FShaderHelper;

public interface FloatParamApplier {
    void applyParam(FShaderHelper shader, int inputTexture, long timelineUs, float fParam);
}
