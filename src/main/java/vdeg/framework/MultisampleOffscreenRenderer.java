/*
 * Draws into a 4-sample multisampled renderbuffer and resolves the result into a texture, whose id
 * each draw returns. setSize builds two framebuffers: framebuffers[0] holds the multisampled
 * colour renderbuffer, and resolveTextures[0] has textures[0] attached. A blit copies the first
 * into the second after each draw. setSize must come before drawTexture or drawFrame, because the
 * arrays are null until then. The two-argument constructor selects the flipped vertex coordinates.
 */
package vdeg.framework;

import static android.opengl.GLES30.*;

import com.syvitia.video.framework.api.listener.FShaderScript;

public abstract class MultisampleOffscreenRenderer extends GlRendererBase {
    /**
     * Only index 0 of each array is used. resolveTextures holds a framebuffer name, not a texture.
     */
    public int[] framebuffers;
    public int[] textures;
    public int[] renderbuffers;
    public int[] resolveTextures;
    
    public MultisampleOffscreenRenderer(FShaderScript vertexScript, FShaderScript fragmentScript) {
        super(vertexScript, fragmentScript, true);
    }
    
    public MultisampleOffscreenRenderer(FShaderScript vertexScript, FShaderScript fragmentScript, boolean useFlipped) {
        super(vertexScript, fragmentScript, useFlipped);
    }
    
    private void releaseFramebuffers() {
        // resolveTextures serves as the "allocated" flag, matching the check in setSize.
        if (resolveTextures != null) {
            GlResourceUtils.deleteFramebuffers(framebuffers);
            GlResourceUtils.deleteRenderbuffers(renderbuffers);
            GlResourceUtils.deleteFramebuffers(resolveTextures);
            GlResourceUtils.deleteTextures(textures);
            
            framebuffers = null;
            renderbuffers = null;
            resolveTextures = null;
            textures = null;
        }
    }

    @Override
    public final int drawTexture(int textureId, long timestampUs) {
        // The target is cleared to transparent black and drawn with source-alpha blending, so the
        // input's alpha composites over that cleared target.
        GlResourceUtils.bindFramebuffer(framebuffers[0]);
        glClearColor(0f, 0f, 0f, 0f);
        glClear(GL_COLOR_BUFFER_BIT);
        
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        super.drawTexture(textureId, timestampUs);
        glDisable(GL_BLEND);
        
        // Resolve the multisampled framebuffer into the texture-backed one
        GlResourceUtils.blitFramebuffer(framebuffers[0], resolveTextures[0], getWidth(), getHeight());
        
        GlResourceUtils.unbindFramebuffer();
        
        // The returned id stays valid until a resize or release replaces or deletes it.
        return textures[0];
    }

    /**
     * Skips the clear, blending and resolve, draws into whichever framebuffer is bound, and
     * returns -1.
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
        
        GlResourceUtils.blitFramebuffer(framebuffers[0], resolveTextures[0], getWidth(), getHeight());
        GlResourceUtils.unbindFramebuffer();
        
        return textures[0];
    }

    @Override
    public final void setSize(int width, int height) {
        // Computed before super.setSize overwrites the stored size. For example, going from
        // 1280x720 to 1920x1080 reallocates everything, while repeating 1280x720 changes only
        // nothing.
        boolean needCreate = (resolveTextures == null || getWidth() != width || getHeight() != height);
        
        super.setSize(width, height);
        
        if (!needCreate) {
            return;
        }
        
        if (resolveTextures != null) {
            releaseFramebuffers();
        }
        
        framebuffers = GlResourceUtils.generateFramebuffers();
        renderbuffers = GlResourceUtils.generateRenderbuffers();
        resolveTextures = GlResourceUtils.generateFramebuffers();
        textures = GlResourceUtils.createTexture(width, height);
        
        GlResourceUtils.bindRenderbuffer(renderbuffers[0]);
        // Storage is 4 samples of RGBA8 per pixel at the new size, matching the texture the blit
        // resolves into.
        glRenderbufferStorageMultisample(GL_RENDERBUFFER, 4, GL_RGBA8, width, height);
        GlResourceUtils.unbindRenderbuffer();
        
        GlResourceUtils.bindFramebuffer(framebuffers[0]);
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_RENDERBUFFER, renderbuffers[0]);
        GlResourceUtils.unbindFramebuffer();
        
        // This framebuffer renders into textures[0], the id that the draws return.
        GlResourceUtils.bindFramebuffer(resolveTextures[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D, textures[0], 0);
        GlResourceUtils.unbindFramebuffer();
    }
    
    @Override
    public void release() {
        // The GL objects are freed before the program; each step skips what is already gone.
        releaseFramebuffers();
        
        super.release();
    }
}
