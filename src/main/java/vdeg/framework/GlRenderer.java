/*
 * Contract for a shader pass that draws a full-viewport quad from an input texture: its program is
 * built in init and freed in release, it is sized by setSize, and per-draw work is fed in through
 * queueRunnable.
 */
package vdeg.framework;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.api.listener.FShaderHelper;

public interface GlRenderer {
    public void init(Context context);

    public void setSize(int width, int height);

    public int getWidth();

    public int getHeight();

    /**
     * GlRendererBase returns -1 here; the offscreen renderers return the texture they drew into.
     */
    public int drawTexture(int textureId, long timestampUs);
    
    public int drawFrame(int textureId, int textureUnit, long timestampUs);

    public boolean isReleased();

    public void release();

    public void setTextureCoords(float[] textureCoords);

    public void setVertexCoords(float[] vertexCoords);

    public void queueRunnable(FDrawRunnable r);

    public FShaderHelper getRenderHelper();

    public boolean isInitialized();
}
