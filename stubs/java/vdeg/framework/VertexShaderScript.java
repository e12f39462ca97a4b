// Stand-in for the engine's encrypted GLSL shader VertexShaderScript, which the first commit lacks; GL drawing
// does not run under Robolectric, so it hands the GL program no source.
package vdeg.framework;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

public class VertexShaderScript implements FShaderScript {
    @Override
    public String getScript(Context context) {
        return "";
    }
}
