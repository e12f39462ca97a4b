// Stand-in for the engine's missing renderer that draws a decoded video frame (an OES texture) at
// the layer size; a plain pass-through, as GL drawing does not run under Robolectric.
package vdeg.framework;

public class OesOffsetFilter extends DefaultOffscreenRenderer implements RenderSurface {

    public OesOffsetFilter(int width, int height) {
        super(new DefaultVertexScript(), new PassthroughOesScript());
        setSize(width, height);
    }

    @Override
    public void onPreDraw(int textureId, long positionUs) {
        getRenderHelper().activateTextureOES(textureId, 0, "inputImageTexture");
    }

    @Override
    public void onPostDraw(int textureId, long positionUs) {
        getRenderHelper().releaseTextureOES();
    }
}
