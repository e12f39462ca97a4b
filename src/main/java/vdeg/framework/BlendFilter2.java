/*
 * Draws an input 2D texture through FxaaScript with blending on but set to ONE/ZERO, so source
 * pixels overwrite the target. setSize passes the frame size to the shader as the FBS vec2
 * uniform.
 */
package vdeg.framework;

import android.opengl.GLES30;

import java.nio.FloatBuffer;

public class BlendFilter2 extends GlRendererBase {

    private FloatBuffer sizeBuffer;
    public BlendFilter2() {
        super(new DefaultVertexScript(), new FxaaScript(), false);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        float[] FBS = new float[]{width, height};
        sizeBuffer = FloatBuffer.wrap(FBS);
    }

    @Override
    public void onPostDraw(int textureId, long positionUs) {
        getRenderHelper().releaseTexture2D();

        GLES30.glDisable(GLES30.GL_BLEND);
    }

    @Override
    public void onPreDraw(int textureId, long positionUs) {
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ZERO);
        getRenderHelper().activateTexture2D(textureId, 0, "inputImageTexture");
        // FBS is only uploaded once setSize has run; until then the uniform is left unset.
        if(this.sizeBuffer!=null){
            getRenderHelper().setFloatVec2("FBS",sizeBuffer);
        }
    }

}
