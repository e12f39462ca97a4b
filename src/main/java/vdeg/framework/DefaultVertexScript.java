/*
 * Supplies a pass-through vertex shader that keeps each quad vertex position unchanged and hands
 * its texture coordinate on to the fragment stage.
 */
package vdeg.framework;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FShaderScript;

public class DefaultVertexScript implements FShaderScript {
    @Override
    public String getScript(Context context) {
        // The attribute names here are the ones GlRendererBase.init looks up by string, so
        // renaming either one breaks attribute binding.
        return
                "precision highp float;\n" +

                "\n" +
                
                "attribute vec4 position;\n" +

                "\n" +

                "attribute vec2 inputTextureCoordinate;\n" +

                "\n"+

                "varying vec2 textureCoordinate;\n" +

                "\n" +

                "void main() {\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";
    }
}
