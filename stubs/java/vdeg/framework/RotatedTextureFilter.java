// Stand-in for the engine's missing renderer that turns a texture by a fixed angle (the SlotShader
// slot); it draws the texture through as is, as GL drawing does not run under Robolectric.
package vdeg.framework;

public class RotatedTextureFilter extends DefaultOffscreenRenderer implements SlotRenderer {
    private final int angle;

    public RotatedTextureFilter(int angle) {
        super(new DefaultVertexScript(), new PassThroughScript());
        this.angle = angle;
    }

    @Override
    public void onPreDraw(int textureId, long positionUs) {
        getRenderHelper().activateTexture2D(textureId, 0, "inputImageTexture");
    }

    @Override
    public void onPostDraw(int textureId, long positionUs) {
        getRenderHelper().releaseTexture2D();
    }
}
