/*
 * Loads an image file into a 2D texture at init and draws it with replace blending (ONE/ZERO) on
 * each frame, ignoring the texture id passed to the draw hooks. release deletes the loaded
 * texture.
 */
package vdeg.framework;

import android.content.Context;
import android.opengl.GLES30;

public class FileTextureFilter extends DefaultOffscreenRenderer implements RenderFilterSource {

    /**
     * Path
     */
    private final String path;

    private int textureId;

    public FileTextureFilter(String path) {
        super(new DefaultVertexScript(), new PassThroughScript());
        this.path = path;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        textureId = getRenderHelper().createTextureFromPath(path);
    }

    @Override
    public void onPostDraw(int textureId, long positionUs) {
        getRenderHelper().releaseTexture2D();
    }

    @Override
    public void onPreDraw(int textureId, long positionUs) {
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ZERO);
        // this.textureId is the file texture, not the textureId parameter, so the upstream input
        // is never sampled.
        getRenderHelper().activateTexture2D(this.textureId, 0, "inputImageTexture");
    }

    @Override
    public void release() {
        super.release();
        if (getRenderHelper()==null){
            return;
        }
        getRenderHelper().deleteTextureIds(new int[]{textureId});
    }
}
