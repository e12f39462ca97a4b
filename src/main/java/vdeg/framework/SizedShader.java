package vdeg.framework;

import com.syvitia.video.framework.api.shader.FShader;

/**
 * Shader of a video layer: its renderer draws the decoded frame at width x height.
 */
public class SizedShader extends FShader<RenderSurface> {
    private final int width;
    private final int height;

    public SizedShader(int width, int height) {
        this.width = width;
        this.height = height;
        RenderSurface vsr = ShaderRendererFactory.createRenderer(this);
        setTarget(vsr);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
