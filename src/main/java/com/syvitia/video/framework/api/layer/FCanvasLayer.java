/*
 * Layer whose frames are drawn by a caller-supplied FCanvasDrawer, wrapped in a
 * TransformVertexShader callback that passes it the canvas, the time and this layer's timeline
 * bounds. Each frame, renderFrame2 checks the timeline range, has the renderer draw, runs the
 * result through the inherited background, matrix and blend steps, and returns the texture id.
 * init, onSizeChanged and release reach both the renderer and the drawer, applyTimelineRange
 * reaches the renderer, and readiness and completion require the renderer's state before the base
 * class is asked.
 */
package com.syvitia.video.framework.api.layer;

import android.content.Context;

import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.framework.api.shader.FCommonShader;

import java.util.ArrayList;

import vdeg.framework.TransformVertexShader;

/**
 * 渲染层，由开发者主动绘制帧
 */
@SuppressWarnings("unused")
public class FCanvasLayer extends FMediaLayer {

    private static final String TAG6 = "FCanvasLayer";

    private FCanvasDrawer drawer;
    private final TransformVertexShader renderer;

    /**
     * 构造函数
     * @param drawer 帧绘制回调接口
     */
    public FCanvasLayer(FCanvasDrawer drawer) {
        this(drawer, false, -1, -1);
    }

    /**
     * 构造函数，总是以true作为useGlobalSharedContext
     * @param canvasWidth 基于画板的宽度
     * @param canvasHeight 基于画板的高度
     * @param useGlobalSharedContext 未使用
     */
    public FCanvasLayer(boolean useGlobalSharedContext, int canvasWidth, int canvasHeight) {
        this(null, true, canvasWidth, canvasHeight);
    }

    /**
     * 构造函数
     * @param drawer 帧绘制回调接口
     * @param canvasWidth 基于画板的宽度
     * @param canvasHeight 基于画板的高度
     * @param useGlobalSharedContext 是否使用全局共享上下文
     */
    public FCanvasLayer(FCanvasDrawer drawer, boolean useGlobalSharedContext, int canvasWidth, int canvasHeight) {
        super();
        getId();
        setCanvasDrawer(drawer);

        // The callback reads this.drawer each time a frame is drawn, not at construction, so a
        // drawer set later through setCanvasDrawer takes effect; while there is no drawer the
        // callback does nothing.
        renderer = new TransformVertexShader((canvas, currentTimeMills) -> {
            if (this.drawer != null) {
                this.drawer.onDrawFrame(canvas, currentTimeMills, getTimelineFrom(), getTimelineTo());
            }
        }, useGlobalSharedContext, canvasWidth, canvasHeight);
    }

    @Override
    public int renderFrame2(int textureId, long currentTimeMills, long timelineMills) {
        // The listener fires before the range check, so it is notified even for frames this layer
        // skips.
        if (eventListener != null) {
            eventListener.onDrawFrame(currentTimeMills);
        }
        // A global layer ignores its range and draws every frame with the unclamped time;
        // otherwise frames outside [from, to) return the incoming texture untouched.
        if (!global) {
            long from = getTimelineFrom();
            long to = getTimelineTo();
            if (timelineMills < from || timelineMills >= to) {
                return textureId;
            }
            currentTimeMills = clampToTimeline(currentTimeMills, timelineMills);
        }
        // -1 is passed as the input texture because the frame comes from the drawer callback;
        // sourceTid keeps this untransformed output for the background shader below.
        final int sourceTid = renderer.draw(-1, currentTimeMills);
        int tid = sourceTid;
        //matrix transform
        tid = applyBackgroundBeforeMatrix(tid, currentTimeMills, timelineMills);
        if (matrixDrawer != null) {
            tid = matrixWrapper.draw(tid, currentTimeMills);
        }
        if (backgroundShader != null) {
            tid = defaultBlendShader.draw(backgroundShader.draw(sourceTid, currentTimeMills), tid);
        }
        tid = applyBackgroundAfterMatrix(tid, currentTimeMills, timelineMills);
        // -1 means no texture, so blending only happens when there is both an incoming frame and a
        // drawn one.
        if (blendShader != null && textureId != -1 && tid != -1) {
            tid = blendShader.draw(textureId, tid);
        }
        return tid;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        getId();
        super.onSizeChanged(width, height);
        if (drawer != null) {
            drawer.onSizeChange(width, height);
        }
        renderer.resize(width, height);
    }

    @Override
    public void init(Context context) {
        getId();
        super.init(context);
        // init may run more than once; checking the renderer's initialized flag keeps
        // drawer.onInit from running again once the renderer is set up, and onInit runs before
        // renderer.init.
        if (!renderer.isInitialized()) {
            if (drawer != null) {
                drawer.onInit(context);
            }
            renderer.init(context);
        }
    }

    @Override
    public void applyTimelineRange(long timelineFrom, long timelineTo) {
        super.applyTimelineRange(timelineFrom, timelineTo);
        renderer.setTimelineRange(timelineFrom, timelineTo);
    }

    @Override
    public boolean isReady() {
        if (renderer.isInitialized()) {
            return super.isReady();
        }
        getId();
        return false;
    }

    @Override
    public boolean isDone() {
        if (renderer.isReleased()) {
            return super.isDone();
        }
        getId();
        return false;
    }

    @Override
    public void release() {
        getId();
        // drawer.onRelease is called only when the renderer was not yet released, right after
        // releasing it; super.release runs in every case.
        if (!renderer.isReleased()) {
            renderer.release();
            if (drawer != null) {
                drawer.onRelease();
            }
        }
        super.release();
    }

    @Override
    public final void addShader(FCommonShader shader) {
        // Added shaders are given the timeline range current at the time of adding.
        shader.setTimelineRange(getTimelineFrom(), getTimelineTo());
        super.addShader(shader);
    }

    @Override
    public final void addShaders(ArrayList<FCommonShader> shaders) {
        for (FCommonShader shader : shaders) {
            shader.setTimelineRange(getTimelineFrom(), getTimelineTo());
        }
        super.addShaders(shaders);
    }

    /**
     * 获取帧绘制回调接口
     * @return 帧绘制回调接口
     */
    public final FCanvasDrawer getCanvasDrawer() {
        return drawer;
    }

    /**
     * 设置帧绘制回调接口，null会被忽略
     * @param drawer 帧绘制回调接口
     */
    public final void setCanvasDrawer(FCanvasDrawer drawer) {
        // Because null is ignored, a drawer once set cannot be cleared through this method.
        if (drawer != null) {
            this.drawer = drawer;
        }
    }

    /**
     * 无参数的构造函数
     */
    public FCanvasLayer() {
        this(null, false, -1, -1);
    }
}
