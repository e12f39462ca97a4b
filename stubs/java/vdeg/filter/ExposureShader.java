// Stand-in for the engine's encrypted GLSL shader ExposureShader, which the first commit lacks; GL drawing
// does not run under Robolectric, so it hands the GL program no source.
package vdeg.filter;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

public class ExposureShader implements FShaderScript {
    @Override
    public String getScript(Context context) {
        return "";
    }
}
