package com.syvitia.video.framework.api.layer;

import android.content.Context;

import com.syvitia.video.framework.api.listener.FLayerEventListener;
import com.syvitia.video.framework.utils.IdGenerator;

import java.util.LinkedList;
import java.util.Locale;

/**
 * 渲染层基类
 */
@SuppressWarnings("unused")
public abstract class FLayer {
    /**
     * Assigned once at construction. FCompositionLayer matches children by this id when deleting
     * or replacing them.
     */
    private final int layerId = IdGenerator.nextId();
    // tasks queued by runOnDraw, run by runPendingTasks
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    public FLayerEventListener eventListener;
    //while locked, changes to the layer are queued through runOnDraw
    public boolean locked = false;
    //a global layer may be drawn outside its own timeline range
    public boolean global = false;
    /**
     * Default range is 0 to 3000. duration is kept equal to timelineTo - timelineFrom.
     */
    public long timelineFrom = 0;
    public long timelineTo = 3000;
    public long duration = 3000;

    /**
     * 获取时间线长度
     * @return 时间线长度
     */
    public final long getDuration() {
        return duration;
    }

    /**
     * 获取layerId
     * @return layerId
     */
    public final int getId() {
        return layerId;
    }

    /**
     * 获取timelineFrom
     * @return timelineFrom
     */
    public final long getTimelineFrom() {
        return timelineFrom;
    }

    /**
     * 获取timelineTo
     * @return timelineTo
     */
    public final long getTimelineTo() {
        return timelineTo;
    }

    /**
     * 返回locked
     * @return locked
     */
    public final boolean isLock() {
        return locked;
    }

    /**
     * 加入待执行任务队列，在runPendingTasks时执行
     * @param runnable runnable
     */
    public final void runOnDraw(Runnable runnable) {
        // Synchronized so tasks can be queued from another thread while the draw side drains the
        // queue.
        synchronized (pendingTasks) {
            pendingTasks.addLast(runnable);
        }
    }

    /**
     * 设置eventListener
     * @param eventListener eventListener
     */
    public final void setEventListener(FLayerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 设置global
     * @param global global
     */
    public final void setGlobal(boolean global) {
        this.global = global;
    }

    /**
     * 设置timelineFrom、timelineTo，from需不小于0且to需大于from + 20，否则忽略
     * @param from timelineFrom
     * @param to timelineTo
     * @return 当前对象
     */
    public final FLayer setTimelineRange(long from, long to) {
        // The range must be longer than 20. For example, (100, 121) is accepted and (100, 120) is
        // ignored, as is any negative from.
        if (from >= 0 && to > from + 20) {
            applyTimelineRange(from, to);
        }
        return this;
    }

    /**
     * Clamps only while timelineMills is inside [from, to). For example, with range 1000 to 4000,
     * 4200 becomes 3999 and 500 becomes 1000. Outside the range the value is returned unchanged.
     */
    public long clampToTimeline(long currentTimeMills, long timelineMills) {
        long from = getTimelineFrom();
        long to = getTimelineTo();
        if (timelineMills >= from && timelineMills < to) {
            if (currentTimeMills < from) {
                return from;
            } else if (currentTimeMills >= to) {
                return to - 1;
            }
            return currentTimeMills;
        }
        return currentTimeMills;
    }

    public String describe() {
        return String.format(Locale.getDefault(), "%s{id=%d,duration=%d,from=%d,to=%d}",
                this.getClass().getSimpleName(), layerId, duration, timelineFrom, timelineTo);
    }

    /**
     * 尺寸变化时回调
     * @param width width
     * @param height height
     */
    public abstract void onSizeChanged(int width, int height);

    /**
     * 渲染初始化，可能被多次触发，需要进行状态判断来缓存初始化结果
     * @param context context
     */
    public abstract void init(Context context);

    /**
     * 更新时间线从timelineFrom到timelineTo
     * @param timelineFrom timelineFrom
     * @param timelineTo timelineTo
     */
    public void applyTimelineRange(long timelineFrom, long timelineTo) {
        // Performs no validation; setTimelineRange is the checked entry point.
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        this.duration = timelineTo - timelineFrom;
    }

    /**
     * @return 是否准备就绪
     */
    public abstract boolean isReady();

    /**
     * @return 是否完成
     */
    public abstract boolean isDone();

    /**
     * 上锁
     */
    public void lock() {
        // Only sets the flag. Whether a change is queued depends on callers checking locked.
        this.locked = true;
    }

    /**
     * 执行任务
     */
    public void runPendingTasks() {
        synchronized (pendingTasks) {
            // The lock is held while tasks run. A task that queues another on this layer from the
            // same thread has it run in this same loop, while other threads wait.
            while (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
    }

    /**
     * 渲染帧，由子类实现
     * @param textureId textureId
     * @param currentTimeMills currentTimeMills
     * @param timelineMills timelineMills
     * @return 渲染结果
     */
    public abstract int renderFrame2(int textureId, long currentTimeMills, long timelineMills);

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 解锁
     */
    public void unlock() {
        this.locked = false;
    }
}
