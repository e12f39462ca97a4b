/*
 * Generic wrapper around a GlRenderer target that decides whether, and at which time, a frame is
 * drawn. The draw overloads always draw; drawInTimeline draws only when the real time lies in
 * [timelineFrom, timelineTo), unless the shader is global, and clamps the draw time into that
 * window. A skipped frame returns the input texture, or -1 for the two-texture form. Every drawing
 * path calls prepare immediately before the renderer call, and every delegating method falls back
 * to a default once release has set target to null.
 */
package com.syvitia.video.framework.api.shader;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FDrawRunnable;
import com.syvitia.video.framework.utils.IdGenerator;

import vdeg.framework.GlRenderer;

public abstract class FShader<T extends GlRenderer> {

    /**
     * Taken once per instance from IdGenerator and shown by getId and describe.
     */
    private final int shaderId = IdGenerator.nextId();
    /**
     * When true, drawInTimeline skips both the window check and the clamping.
     */
    private boolean global = false;
    private long timelineFrom = 0;
    /**
     * The default window is [0, 3000) ms until setTimelineRange accepts a new one.
     */
    private long timelineTo = 3000;
    /**
     * Holds the last realTimeMs given to drawInTimeline, recorded even when the frame is skipped
     * or the shader is global.
     */
    private long excatPositionMs = 0;

    /**
     * Null after release; every method checks it before delegating.
     */
    public T target = null;

    public FShader() {}

    /**
     * 重新规划position的范围
     */
    private long clampToTimeline(long drawTimeMs, long realTimeMs) {
        long timelineFrom = getTimelineFrom();
        long timelineTo = getTimelineTo();
        // Clamps only while the real time is inside the window, e.g. with window [1000, 4000) and
        // real time 2000, a draw time of 5000 becomes 3999 and 500 becomes 1000.
        if (timelineFrom <= realTimeMs && realTimeMs < timelineTo) {
            if (drawTimeMs < timelineFrom) {
                drawTimeMs = timelineFrom;
            } else if (drawTimeMs >= timelineTo) {
                drawTimeMs = timelineTo - 1;
            }
        }
        return drawTimeMs;
    }

    /**
     * 绘制纹理图像
     */
    public int draw(int textureId) {
        if (target == null) {
            return textureId;
        }
        // Draws at time 0 with prepare(0, 0); without a target the input texture passes through.
        prepare(0, 0);
        return target.drawTexture(textureId, 0);
    }

    /**
     * 绘制纹理图像
     */
    public int draw(int textureId, int textureId1) {
        if (target == null) {
            // The two-texture forms return -1 when there is no target, unlike the single-texture
            // forms, which return the input.
            return -1;
        }
        prepare(0, 0);
        return target.drawFrame(textureId, textureId1, 0);
    }

    /**
     * 绘制纹理图像
     */
    public int draw(int textureId, int textureId1, long drawTimeMs) {
        if (target == null) {
            return -1;
        }
        // There is no separate real time here, so prepare receives the draw time for both
        // arguments.
        prepare(drawTimeMs, drawTimeMs);
        return target.drawFrame(textureId, textureId1, drawTimeMs);
    }

    /**
     * 绘制纹理图像，返回-1代表此shader未处理此帧
     */
    public int drawInTimeline(int textureId, int textureId1, long drawTimeMs, long realTimeMs) {
        excatPositionMs = realTimeMs;
        if (global) {
            return draw(textureId, textureId1, drawTimeMs);
        }
        if (target == null) {
            // 空shader
            return -1;
        }
        // The window is half-open, so a real time equal to timelineTo is skipped.
        if (realTimeMs < timelineFrom || realTimeMs >= timelineTo) {
            return -1;
        }
        drawTimeMs = clampToTimeline(drawTimeMs, realTimeMs);
        // prepare gets the clamped draw time together with the unclamped real time.
        prepare(drawTimeMs, realTimeMs);
        return target.drawFrame(textureId, textureId1, drawTimeMs);
    }

    /**
     * 绘制纹理图像
     */
    public int draw(int textureId, long drawTimeMs) {
        if (target == null) {
            return textureId;
        }
        prepare(drawTimeMs, drawTimeMs);
        return target.drawTexture(textureId, drawTimeMs);
    }

    /**
     * 绘制纹理图像，未处理此帧时返回原纹理
     */
    public int drawInTimeline(int textureId, long drawTimeMs, long realTimeMs) {
        excatPositionMs = realTimeMs;
        if (global) {
            return draw(textureId, drawTimeMs);
        }
        if (target == null) {
            // 空shader
            return textureId;
        }
        if (realTimeMs < timelineFrom || realTimeMs >= timelineTo) {
            return textureId;
        }
        drawTimeMs = clampToTimeline(drawTimeMs, realTimeMs);
        prepare(drawTimeMs, realTimeMs);
        return target.drawTexture(textureId, drawTimeMs);
    }

    public final int getId() {
        return shaderId;
    }

    public final long getTimelineFrom() {
        return timelineFrom;
    }

    public final long getTimelineTo() {
        return timelineTo;
    }

    public final FShader<T> setTimelineRange(long timelineFrom, long timelineTo) {
        // A range is accepted only when from is non-negative and to is more than 20 ms after from,
        // e.g. (1000, 1020) is ignored and (1000, 1021) is kept. A rejected range leaves the old
        // window without any signal.
        if (timelineFrom >= 0 && timelineTo > timelineFrom + 20) {
            this.timelineFrom = timelineFrom;
            this.timelineTo = timelineTo;
        }
        return this;
    }

    public String describe() {
        return getClass().getSimpleName() + "[id=" + getId() + "]";
    }

    public void init(Context context) {
        if (target == null) {
            return;
        }
        // Repeated init calls do not initialise the renderer twice.
        if (!target.isInitialized()) {
            target.init(context);
        }
    }

    public void setTarget(final T target) {
        this.target = target;
    }

    /**
     * 设置渲染窗口对象的宽高
     */
    public void resize(int world_width, int world_height) {
        if (target == null) {
            return;
        }
        target.setSize(world_width, world_height);
    }

    /**
     * 每次绘制之前调用，子类可重写
     */
    public void prepare(long msDrawTime, long msOrigTime) {}

    public final void runOnDraw(FDrawRunnable runnable) {
        if (target == null) {
            return;
        }
        // The runnable is handed to the renderer's queue; without a target it is dropped.
        target.queueRunnable(runnable);
    }

    public final int getWorldWidth() {
        if (target == null) {
            return 0;
        }
        return target.getWidth();
    }

    public final int getWorldHeight() {
        if (target == null) {
            return 0;
        }
        return target.getHeight();
    }

    public boolean isInitialized() {
        if (target == null) {
            // Without a target this reports true, so a released shader counts as both initialised
            // and released.
            return true;
        }
        return target.isInitialized();
    }

    public boolean isReleased() {
        if (target == null) {
            return true;
        }
        return target.isReleased();
    }

    public void release() {
        if (target == null) {
            return;
        }
        // The renderer is released unless it already was, and dropping the reference makes later
        // calls return early.
        if (!target.isReleased()) {
            target.release();
        }
        target = null;
    }

    public final void changeTextureCoord(float[] points) {
        if (target == null) {
            return;
        }
        target.setTextureCoords(points);
    }

    public final void changeVertexCoord(float[] points) {
        if (target == null) {
            return;
        }
        target.setVertexCoords(points);
    }

    public final long getExcatPositionMs() {return excatPositionMs;}

    public final void setGlobal(boolean global) {this.global = global;}

}
