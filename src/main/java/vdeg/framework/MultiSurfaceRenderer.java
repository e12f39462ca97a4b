/*
 * Composites several video tracks into one frame and captures it as a Bitmap. The constructor
 * creates a texture, SurfaceTexture and Surface for each track and binds each texture to the
 * matching FVideoLayer entries in the composition tree. It also initializes the composition layer
 * and the snapshot filter at the output size. Producers write into the Surfaces from getSurfaces,
 * and waitForFrames polls the per-track flags set by frame callbacks. drawFrame then latches every
 * SurfaceTexture, renders the composition and captures the result, which getSnapshot returns.
 */
package vdeg.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.util.Size;
import android.view.Surface;

import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;

import java.util.ArrayList;

/**
 * 多Surface渲染器
 * <p>
 * 功能：管理多个 Surface 的渲染，根据视频轨道数绘制，并将各轨道合图。
 */
public class MultiSurfaceRenderer {
    private static final String TAG = "o000OO";

    private int width;          // 画布宽度
    private int height;         // 画布高度
    private FCompositionLayer compositionLayer;  // 合成层，负责多轨视频的合图

    private SnapshotFilter snapshotFilter;      // 快照滤镜，用于生成当前帧的 Bitmap 快照

    /**
     * Index i in surfaces, surfaceTextures and frameAvailable refers to track i + 1 and to
     * textureIds[i].
     */
    private final ArrayList<Surface> surfaces = new ArrayList<>();  // Surface 列表，长度根据视频轨数
    private final ArrayList<SurfaceTexture> surfaceTextures = new ArrayList<>();  // SurfaceTexture 列表
    private int[] textureIds;   // 纹理 ID 列表
    private boolean[] frameAvailable;  // 标记每个提供视频帧的 Surface 是否有数据，数据存在，为true

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param size    输出尺寸
     * @param layer   合成层
     * @param loops   视频轨道数
     */
    public MultiSurfaceRenderer(Context context, Size size, FCompositionLayer layer, int loops) {
        width = size.getWidth();
        height = size.getHeight();
        compositionLayer = layer;
        compositionLayer.lock();

        snapshotFilter = new SnapshotFilter();  // 快照过滤器可以用于导出Bitmap进行输出
        textureIds = TextureHelper.generateTextures(loops);  // 生成纹理ID
        frameAvailable = new boolean[loops];  // 标记每个提供视频帧的 Surface 是否有数据，数据存在，为true
        for (int i = 0; i < textureIds.length; i++) {
            int textureId = textureIds[i];
            // Tracks are numbered from 1, so with loops = 3, textureIds[0..2] go to layers with
            // loop count 1, 2 and 3; layers with any other loop count get no texture.
            assignTextureToLayers(compositionLayer, i + 1, textureId);  // 为对应轨道的 VideoLayer 绑定纹理
            SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);  // 绑定该纹理的 SurfaceTexture，写入的视频帧进入该纹理
            surfaceTextures.add(surfaceTexture);
            final int frameIndex = i;
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    // Flags are written under the array's lock, matching the reads in
                    // waitForFrames and the resets in drawFrame, since the callback may come from
                    // another thread.
                    synchronized (frameAvailable) {
                        frameAvailable[frameIndex] = true;  // 标记某个Surface可获取更新帧
                    }
                }
            });
            surfaces.add(new Surface(surfaceTexture));
        }

        //background
        GLES30.glClearColor(0, 0, 0, 0);

        // init
        if (compositionLayer != null) {
            compositionLayer.init(context);
            compositionLayer.onSizeChanged(width, height);
        }
        if (snapshotFilter != null) {
            snapshotFilter.init(context);
            snapshotFilter.setSize(width, height);

        }
    }

    /**
     * 递归遍历合成层，为轨道号匹配的 FVideoLayer 绑定外部生成的纹理ID
     *
     * @param textureId 要绑定的纹理 ID
     */
    private void assignTextureToLayers(FCompositionLayer compositionLayer, int loop, int textureId) {
        ArrayList<FLayer> layers = compositionLayer.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            FLayer layerItem = layers.get(i);
            // Nested compositions are searched recursively, so a track's texture reaches matching
            // video layers at any depth; every matching layer gets the same texture id.
            if (layerItem instanceof FCompositionLayer) {
                assignTextureToLayers((FCompositionLayer) layerItem, loop, textureId);
            } else if (layerItem instanceof FVideoLayer) {
                FVideoLayer videoLayer = (FVideoLayer) layerItem;
                if (videoLayer.getLoopCount() == loop) {
                    videoLayer.setFrameIndex(textureId);
                }
            }
        }
    }

    /**
     * 更新各 SurfaceTexture 并渲染一帧
     */
    public void drawFrame(long frameTime) {   // 渲染某一帧
        String str = "drawImage 0," + "positionMs为" + frameTime;
        // Each flag is cleared before updateTexImage latches the pending frame, so the next
        // waitForFrames waits for frames posted after this one.
        for (int i = 0; i < surfaceTextures.size(); i++) {
            synchronized (frameAvailable) {
                frameAvailable[i] = false;
            }
            surfaceTextures.get(i).updateTexImage();
        }

        // CompositionLayer 合图层
        if (compositionLayer != null) {
            // The texture id returned by the composition is drawn by the snapshot filter, whose
            // post-draw step reads the pixels into the Bitmap that getSnapshot returns.
            int composite = compositionLayer.renderFrame2(-1, frameTime, frameTime);
            // snapshot 快照层
            if (snapshotFilter != null) {
                snapshotFilter.drawTexture(composite, frameTime);
            }
        }
    }

    /**
     * Polls every 20 ms until every flag is true, giving up after 10000 ms of accumulated sleep
     * (500 polls). It returns without saying whether frames arrived, and elapsed time counts only
     * the sleep intervals.
     */
    public void waitForFrames() {  // 确保每个surface都准备好数据
        final long maxWaitTimeMs = 10000; // 最大等待时间
        long elapsedTime = 0;
        final long pollIntervalMs = 20; // 每次轮询间隔

        while (elapsedTime < maxWaitTimeMs) {
            boolean isAvailable = true;
            synchronized (frameAvailable) {
                for (boolean frame : frameAvailable) {  // 确保每个surface都准备好数据
                    // An empty flag array (zero tracks) leaves isAvailable true, so the wait
                    // returns at once.
                    if (frame && isAvailable) {  // 如果其中一个surface没有准备好，则break
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                        break;
                    }
                }
            }

            if (isAvailable) {
                break;
            }
            elapsedTime += pollIntervalMs;
            try {
                Thread.sleep(pollIntervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getSnapshot() {  // 获取当前帧的 Bitmap
        // Returns null before the first drawFrame, because SnapshotFilter starts with no capture.
        return snapshotFilter.getSnapshot();

    }

    public ArrayList<Surface> getSurfaces() {
        // The live list is returned, so release clears the list that callers hold.
        return surfaces;
    }

    /**
     * The layer and filter fields are nulled and the lists cleared, so a repeated call skips those
     * releases.
     */
    public void release() {
        if (compositionLayer != null) {
            compositionLayer.release();
            compositionLayer = null;
        }
        if (snapshotFilter != null) {
            snapshotFilter.release();
            snapshotFilter = null;
        }
        if (textureIds != null && textureIds.length > 0) {
            TextureHelper.deleteTextures(textureIds);
        }
        for (Surface surface : surfaces) {
            surface.release();
        }
        for (SurfaceTexture surfaceTexture : surfaceTextures) {
            surfaceTexture.release();
        }
        surfaces.clear();
        surfaceTextures.clear();
    }
}
