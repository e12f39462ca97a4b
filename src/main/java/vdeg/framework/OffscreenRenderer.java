/*
 * Draws the base class's quad into a texture-backed framebuffer and returns that texture's id for
 * use as input to a later pass. setSize creates the framebuffer and texture, or recreates them
 * when the size changes, and must be called before drawTexture or drawFrame. release frees them
 * and then the program.
 */
package vdeg.framework;

import static android.opengl.GLES30.*;

import com.syvitia.video.framework.api.listener.FShaderScript;

public abstract class OffscreenRenderer extends GlRendererBase {
    public int[] framebuffers;
    public int[] textures;
    
    public OffscreenRenderer(FShaderScript vertexScript, FShaderScript fragmentScript) {
        super(vertexScript, fragmentScript, true);
    }
    
    public OffscreenRenderer(FShaderScript vertexScript, FShaderScript fragmentScript, boolean useFlipped) {
        super(vertexScript, fragmentScript, useFlipped);
    }
    
    private void releaseFramebuffers() {
        if (framebuffers != null) {
            GlResourceUtils.deleteFramebuffers(framebuffers);
            GlResourceUtils.deleteTextures(textures);
            
            framebuffers = null;
            textures = null;
        }
    }

    @Override
    public final int drawTexture(int textureId, long timestampUs) {
        // The target is cleared to transparent black and drawn with alpha blending, as in the
        // multisample variant. The texture is attached directly, so no resolve step follows.
        GlResourceUtils.bindFramebuffer(framebuffers[0]);
        glClearColor(0f, 0f, 0f, 0f);
        glClear(GL_COLOR_BUFFER_BIT);
        
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        super.drawTexture(textureId, timestampUs);
        glDisable(GL_BLEND);

        GlResourceUtils.unbindFramebuffer();
        
        return textures[0];
    }

    /**
     * Skips the framebuffer, clear and blending, draws into whatever is bound, and returns -1.
     */
    public final int drawTextureDirect(int textureId, long timestampUs) {
        return super.drawTexture(textureId, timestampUs);
    }
    
    @Override
    public int drawFrame(int textureId, int textureUnit, long timestampUs) {
        GlResourceUtils.bindFramebuffer(framebuffers[0]);
        glClearColor(0f, 0f, 0f, 0f);
        glClear(GL_COLOR_BUFFER_BIT);
        
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        super.drawFrame(textureId, textureUnit, timestampUs);
        glDisable(GL_BLEND);

        GlResourceUtils.unbindFramebuffer();
        
        return textures[0];
    }

    @Override
    public final void setSize(int width, int height) {
        // Checked before super.setSize stores the new size. If the size is unchanged and
        // framebuffers exist, the method returns early and keeps the current texture.
        boolean needCreate = (framebuffers == null || getWidth() != width || getHeight() != height);
        
        super.setSize(width, height);
        
        if (!needCreate) {
            return;
        }
        
        if (framebuffers != null) {
            releaseFramebuffers();
        }
        
        framebuffers = GlResourceUtils.generateFramebuffers();
        // The texture is created at the new size, so the framebuffer's attachment matches the
        // viewport that setSize stored.
        textures = GlResourceUtils.createTexture(width, height);
        
        GlResourceUtils.bindFramebuffer(framebuffers[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D, textures[0], 0);
        GlResourceUtils.unbindFramebuffer();
    }
    
    @Override
    public void release() {
        releaseFramebuffers();
        
        super.release();
    }
}
