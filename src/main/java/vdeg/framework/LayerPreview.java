/*
 * Renders a layer composition, and optionally a cover image, from several video streams that
 * arrive through per-stream SurfaceTextures. The constructor makes one GL texture, SurfaceTexture
 * and Surface per video and binds each texture to the matching video layers. Producers write into
 * getSurfaces, awaitFrame blocks until any stream signals a frame, and drawFrame latches every
 * texture and draws the composition through the blend filter. The constructor, draw methods and
 * release issue GL calls, so they need a current GL context.
 */
package vdeg.framework;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.util.Size;
import android.view.Surface;

import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FImageLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;

import java.util.ArrayList;

public class LayerPreview {
    private static final String TAG = "o0000";
    /**
     * Guards frameReady, a single flag shared by every SurfaceTexture, so a frame from any stream
     * wakes awaitFrame.
     */
    private final Object frameLock = new Object();

    private int width, height;
    private boolean frameReady;
    private FCompositionLayer compositionLayer;
    private BlendFilter2 overlayLayer;
    private FImageLayer coverLayer = null;

    private final ArrayList<Surface> surfaces = new ArrayList<>();
    private final ArrayList<SurfaceTexture> textures = new ArrayList<>();
    private int[] textureIds;

    /**
     * 预览效果构造方法
     *
     * @param cxt          安卓运行环境
     * @param size         视频尺寸
     * @param layer        总图层
     * @param videoNumber  视频个数
     */
    public LayerPreview(Context cxt, Size size, FCompositionLayer layer, int videoNumber, FImageLayer coverLayer) {
        this.width = size.getWidth();
        this.height = size.getHeight();

        compositionLayer = layer;
        compositionLayer.lock();
        overlayLayer = new BlendFilter2();
        this.coverLayer = coverLayer;

        // textureIds[i] backs textures.get(i) and surfaces.get(i) and goes to video layers with
        // loop count i + 1; for videoNumber 2, index 0 serves loop count 1 and index 1 loop count
        // 2.
        textureIds = TextureHelper.generateTextures(videoNumber);

        for (int i = 0; i < textureIds.length; i++) {
            int textureId = textureIds[i];
            bindVideoLayers(compositionLayer, i + 1, textureId);
            SurfaceTexture st = new SurfaceTexture(textureId);
            textures.add(st);
            st.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (frameLock) {
                        frameReady = true;
                        frameLock.notifyAll();
                    }
                }
            });

            surfaces.add(new Surface(st));
        }

        // Sets transparent black as the clear color for later clears on this context.
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        if (compositionLayer != null) {
            compositionLayer.init(cxt);
            compositionLayer.onSizeChanged(width, height);
        }
        if (overlayLayer != null) {
            overlayLayer.init(cxt);
            overlayLayer.setSize(width, height);
        }
        if (coverLayer != null) {
            coverLayer.init(cxt);
            coverLayer.onSizeChanged(width, height);
        }
    }

    /**
     * 关联图层
     *
     * @param layer     图层
     * @param loopIndex 当前循环次数
     * @param textureId 纹理
     */
    private void bindVideoLayers(FCompositionLayer layer, int loopIndex, int textureId) {
        // Walks nested compositions depth first and gives textureId to each video layer whose loop
        // count equals loopIndex; a loop count above the number of videos gets no texture here.
        ArrayList<FLayer> layers = layer.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            FLayer l = layers.get(i);
            if (l instanceof FCompositionLayer) {
                bindVideoLayers((FCompositionLayer) l, loopIndex, textureId);
            } else if (l instanceof FVideoLayer) {
                FVideoLayer videoLayer = (FVideoLayer) l;
                if (videoLayer.getLoopCount() == loopIndex) {
                    videoLayer.setTextureId(textureId);
                }
            }
        }
    }

    public void drawCover(long timeUs) {
        String message = "drawCover, positionMs为" + timeUs;
        if (coverLayer != null) {
            // Renders the cover to a texture, passing -1 first as drawFrame does, and hands it to
            // the blend filter; without a cover nothing is drawn.
            int flatCover = coverLayer.renderFrame2(-1, timeUs, timeUs);
            if (overlayLayer != null) {
                overlayLayer.drawTexture(flatCover, timeUs);
            }
        }
    }

    /**
     * Waits up to 10 seconds, throws RuntimeException on timeout or interrupt, then clears the
     * flag so the next call needs a new frame; since the flag is shared, one frame from any stream
     * releases one call.
     */
    public void awaitFrame() {
        synchronized (frameLock) {
            while (!frameReady) {
                try {
                    frameLock.wait(10 * 1000);
                    if (!frameReady) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }

            frameReady = false;
        }
    }

    /**
     * 绘制
     *
     * @param timeUs 当前解析的帧时间
     */
    public void drawFrame(long timeUs) {
        String message = "drawImage 0,positionMs为" + timeUs;
        // Latches the newest frame of every stream, not only the one that signalled, before the
        // composition reads the textures.
        for (int i = 0; i < textures.size(); i++) {
            textures.get(i).updateTexImage();
        }

        if (compositionLayer != null) {
            int flatVideo = compositionLayer.renderFrame2(-1, timeUs, timeUs);
            if (overlayLayer != null) {
                overlayLayer.drawTexture(flatVideo, timeUs);
            }
        }
    }

    /**
     * Returns the live list in texture order; release empties it.
     */
    public ArrayList<Surface> getSurfaces() {
        return surfaces;
    }

    /**
     * 释放
     */
    public void release() {
        // Releases the layers, then the GL textures, then the Surfaces and SurfaceTextures, and
        // clears both lists; nulled fields make a second call skip the layer releases.
        if (compositionLayer != null) {
            compositionLayer.release();
            compositionLayer = null;
        }
        if (overlayLayer != null) {
            overlayLayer.release();
            overlayLayer = null;
        }
        if (coverLayer != null) {
            coverLayer.release();
            coverLayer = null;
        }

        if (textureIds != null && textureIds.length > 0) {
            TextureHelper.deleteTextures(textureIds);
        }

        for (Surface surface : surfaces) {
            surface.release();
        }
        for (SurfaceTexture texture : textures) {
            texture.release();
        }

        surfaces.clear();
        textures.clear();
    }
}
