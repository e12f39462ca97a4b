/*
 * Layer that owns an ordered list of child layers and chains them into one frame: each child's
 * renderFrame2 receives the previous child's output, and the composite then goes through the
 * inherited background, matrix and blend steps. Lifecycle calls (init, onSizeChanged, lock,
 * unlock, runPendingTasks, release) are forwarded to the children, and readiness or completion
 * needs every child to agree. Additions and clearing apply directly when unlocked and are queued
 * with runOnDraw while locked; deletion and replacement are always queued until the next
 * runPendingTasks.
 */
package com.syvitia.video.framework.api.layer;

import android.content.Context;

import com.syvitia.video.framework.api.shader.FCommonShader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import vdeg.framework.TimelineUtils;

/**
 * 合成层，用于代理和管理多个子层
 */
public class FCompositionLayer extends FMediaLayer {

    private static final String TAG3 = "FCompositionLayer";

    public final ArrayList<FLayer> layers;

    /**
     * 构造函数
     * @param templateLayers 子层集合，直接作为本层的子层集合使用
     */
    public FCompositionLayer(ArrayList<FLayer> templateLayers) {
        super();
        getId();
        // No copy is made, so later addLayer or clearLayers calls also modify the caller's list.
        this.layers = templateLayers;
    }

    /**
     * 构造函数
     * @param initialCapacity 子层集合的初始容量
     */
    public FCompositionLayer(int initialCapacity) {
        super();
        getId();
        layers = new ArrayList<>(initialCapacity);
    }

    /**
     * 构造函数
     */
    public FCompositionLayer() {
        super();
        getId();
        layers = new ArrayList<>();
    }

    @Override
    public int renderFrame2(int textureId, long currentTimeMills, long timelineMills) {
        if (eventListener != null) {
            eventListener.onDrawFrame(currentTimeMills);
        }
        // Children start from -1 (no texture) rather than textureId, so the incoming frame is only
        // merged in by the final blend.
        int tid = -1;
        for (FLayer layer : layers) {
            tid = layer.renderFrame2(tid, currentTimeMills, timelineMills);
        }
        // When no child produced a texture, the incoming texture is returned unchanged and this
        // layer's own background and matrix steps are skipped.
        if (tid == -1) {
            return textureId;
        }
        final int sourceTid = tid;

        //matrix transform
        tid = applyBackgroundBeforeMatrix(tid, currentTimeMills, timelineMills);
        if (matrixDrawer != null) {
            tid = matrixWrapper.draw(tid, currentTimeMills);
        }
        if (backgroundShader != null) {
            tid = defaultBlendShader.draw(backgroundShader.draw(sourceTid, currentTimeMills), tid);
        }
        tid = applyBackgroundAfterMatrix(tid, currentTimeMills, timelineMills);
        // The extra textureId != tid check skips blending a texture with itself.
        if (blendShader != null && textureId != -1 && tid != -1 && textureId != tid) {
            tid = blendShader.draw(textureId, tid);
        }
        return tid;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        getId();
        super.onSizeChanged(width, height);
        for (FLayer layer : layers) {
            layer.onSizeChanged(width, height);
        }
    }

    @Override
    public void init(Context context) {
        getId();
        super.init(context);
        for (FLayer layer : layers) {
            // Only children not yet ready are initialized; a child added or swapped in after the
            // first init is set up on a later init call.
            if (!layer.isReady()) {
                layer.init(context);
            }
        }
    }

    /**
     * 依次用各个shader绘制
     * @param textureId 纹理id
     * @param currentTimeMills 时间戳
     * @param timelineMills 时间线基准
     * @return 绘制后的纹理id
     */
    @Override
    public int drawBackground(int textureId, long currentTimeMills, long timelineMills) {
        int tid = textureId;
        // With no shaders the texture is returned unchanged.
        for (FCommonShader shader : shaders) {
            tid = shader.drawInTimeline(tid, currentTimeMills, timelineMills);
        }
        return tid;
    }

    @Override
    public void applyTimelineRange(long timelineFrom, long timelineTo) {
        // Only this layer's range changes; the children keep their own ranges.
        super.applyTimelineRange(timelineFrom, timelineTo);
    }

    @Override
    public boolean isReady() {
        for (FLayer layer : layers) {
            if (!layer.isReady()) {
                getId();
                return false;
            }
        }
        return super.isReady();
    }

    @Override
    public boolean isDone() {
        for (FLayer layer : layers) {
            if (!layer.isDone()) {
                getId();
                return false;
            }
        }
        return super.isDone();
    }

    @Override
    public void lock() {
        super.lock();
        for (FLayer layer : layers) {
            layer.lock();
        }
    }

    @Override
    public void runPendingTasks() {
        // This layer's queued tasks run first, so a queued add, delete or replace has already
        // changed the list when the children's queues are drained.
        super.runPendingTasks();
        for (FLayer layer : layers) {
            layer.runPendingTasks();
        }
    }

    @Override
    public void release() {
        getId();
        for (FLayer layer : layers) {
            // Children already done are skipped so their release is not repeated; all children
            // stay in the list.
            if (!layer.isDone()) {
                layer.release();
            }
        }
        super.release();
    }

    @Override
    public void unlock() {
        super.unlock();
        for (FLayer layer : layers) {
            layer.unlock();
        }
    }

    /**
     * 添加子层
     * @param sl 子层
     */
    public final void addLayer(FLayer sl) {
        getId();
        sl.getId();
        // While locked the add is deferred to runPendingTasks; otherwise the list changes at once.
        if (locked) {
            runOnDraw(() -> layers.add(sl));
        } else {
            layers.add(sl);
        }
    }

    /**
     * 添加多个子层
     * @param sls 子层集合
     */
    public final void addLayers(final ArrayList<FLayer> sls) {
        StringBuilder ids = new StringBuilder();
        for (FLayer layer : sls) {
            ids.append(layer.getId()).append(",");
        }
        getId();
        if (locked) {
            runOnDraw(() -> layers.addAll(sls));
        } else {
            layers.addAll(sls);
        }
    }

    /**
     * 清空子层
     */
    public final void clearLayers() {
        getId();
        if (locked) {
            // Every child is released before the list is emptied; when locked both steps are
            // queued together.
            runOnDraw(() -> {
                for (FLayer layer : layers) {
                    layer.release();
                }
                layers.clear();
            });
        } else {
            for (FLayer layer : layers) {
                layer.release();
            }
            layers.clear();
        }
    }

    /**
     * 删除子层
     * @param sl 子层
     */
    public final void delLayer(FLayer sl) {
        getId();
        sl.getId();
        // Queued even when unlocked, so removal waits for runPendingTasks. Matching is by id, only
        // the first match is removed, and if no child matches, sl is neither removed nor released.
        runOnDraw(() -> {
            Iterator<FLayer> iterator = layers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == sl.getId()) {
                    iterator.remove();
                    sl.release();
                    break;
                }
            }
        });
    }

    /**
     * 获取子层集合
     * @return 子层集合
     */
    public final ArrayList<FLayer> getLayers() {
        return layers;
    }

    /**
     * 把指定纹理交给此刻的视频层，合成此刻的单帧
     * @param textureId 交给视频层的纹理id
     * @param timelineMills 时间戳
     * @return 绘制后的纹理id
     */
    public final int renderSnapshot(int textureId, long timelineMills) {
        // The given texture is lent to the video layer active at timelineMills, the frame is
        // rendered with both times equal to timelineMills, then the texture is reset to -1 so
        // later frames do not reuse it; without such a video layer the frame renders without it.
        FVideoLayer vl = TimelineUtils.findVideoLayerAt(this, timelineMills);
        if (vl != null) {
            vl.setTextureId(textureId);
        }
        int sourceTid = renderFrame2(-1, timelineMills, timelineMills);
        if (vl != null) {
            vl.setTextureId(-1);
        }
        return sourceTid;
    }

    /**
     * 替换子层
     * @param oldLayer 被替换子层
     * @param newLayer 替换子层
     */
    public final void replaceLayer(FLayer oldLayer, FLayer newLayer) {
        getId();
        oldLayer.getId();
        newLayer.getId();
        // Always queued. oldLayer is released before newLayer takes its slot. newLayer is not initialized here;
        // the next init call does that, because newLayer is not ready.
        runOnDraw(() -> {
            ListIterator<FLayer> iterator = layers.listIterator();
            while (iterator.hasNext()) {
                // If no child has oldLayer's id, nothing changes and newLayer is never added.
                if (iterator.next().getId() == oldLayer.getId()) {
                    oldLayer.release();
                    iterator.set(newLayer);
                    break;
                }
            }
        });
    }
}
