/*
 * Holds an ordered list of FCommonShader objects and renders a frame by passing a texture id
 * through each of them in turn. Adding shaders takes effect at once unless the layer is locked.
 * Clearing, deleting and replacing shaders are always queued with runOnDraw and release the
 * shaders they remove. Lifecycle calls such as init, resize, timeline updates and release are
 * passed to every shader, and an optional event listener is notified around them. isReady and
 * isDone report whether every shader has been initialized or released.
 */
package com.syvitia.video.framework.api.layer;

import android.content.Context;

import com.syvitia.video.framework.api.shader.FCommonShader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * 可以由shader控制绘制的Layer，支持多个Shader对象
 */
public class FShaderLayer extends FLayer {
    private static final String TAG = "FShaderLayer";
    /**
     * Order matters: during rendering, each shader receives the previous shader's output texture.
     */
    public final ArrayList<FCommonShader> shaders = new ArrayList<>();

    @Override
    public int renderFrame2(int textureId, long time, long endTime) {
        if (this.eventListener != null) {
            this.eventListener.onDrawFrame(time);
        }
        // A -1 texture id means there is no input, so it is passed through without running any
        // shader.
        if (textureId == -1) {
            return textureId;
        }
        Iterator<FCommonShader> it = this.shaders.iterator();
        int textureId2 = textureId;
        while (it.hasNext()) {
            // Each shader is given the frame's start and end times and returns the texture id that
            // the next shader will use.
            textureId2 = it.next().drawInTimeline(textureId2, time, endTime);
        }
        return textureId2;
    }

    public void addShader(final FCommonShader commonShader) {
        getId();
        commonShader.getId();
        // While locked, the addition is queued instead of changing the list that may be in use;
        // the bulk addShaders follows the same rule.
        if (locked) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    shaders.add(commonShader);
                }
            });
        } else {
            this.shaders.add(commonShader);
        }
    }

    public void addShaders(final ArrayList<FCommonShader> newShaders) {
        StringBuilder sb = new StringBuilder();
        Iterator<FCommonShader> it = newShaders.iterator();
        while (it.hasNext()) {
            sb.append(it.next().getId()).append(",");
        }
        getId();
        if (locked) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    shaders.addAll(newShaders);
                }
            });
        } else {
            this.shaders.addAll(newShaders);
        }
    }

    public final void clearShaders() {
        getId();
        // Unlike addShader, this is queued even when the layer is not locked; every queued shader
        // is released before the list is emptied.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Iterator<FCommonShader> it = shaders.iterator();
                while (it.hasNext()) {
                    it.next().release();
                }
                shaders.clear();
            }
        });
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("{shaders= ");
        for (int i = 0; i < shaders.size(); i++) {
            sb.append(i + 1).append(".").append(shaders.get(i).describe()).append(",");
        }
        sb.append("}");
        return super.describe() + sb.toString();
    }

    public final void delShader(final FCommonShader commonShader) {
        getId();
        commonShader.getId();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Iterator<FCommonShader> it = shaders.iterator();
                while (it.hasNext()) {
                    // Shaders are matched by id, not by reference. Only the first match is
                    // removed, and it stops the loop, so nothing is released when no id matches.
                    if (it.next().getId() == commonShader.getId()) {
                        it.remove();
                        commonShader.release();
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (this.eventListener != null) {
            this.eventListener.onSizeChange(width, height);
        }
        getId();
        Iterator<FCommonShader> it = this.shaders.iterator();
        while (it.hasNext()) {
            it.next().resize(width, height);
        }
    }

    @Override
    public void init(Context context) {
        if (this.eventListener != null) {
            this.eventListener.onInit(context);
        }
        getId();
        Iterator<FCommonShader> it = this.shaders.iterator();
        while (it.hasNext()) {
            FCommonShader next = it.next();
            // Shaders that are already initialized are skipped, so calling init again only sets up
            // shaders added since the last call.
            if (!next.isInitialized()) {
                next.init(context);
            }
        }
    }

    @Override
    public void applyTimelineRange(long from, long to) {
        super.applyTimelineRange(from, to);
        getId();
        Iterator<FCommonShader> it = this.shaders.iterator();
        while (it.hasNext()) {
            it.next().setTimelineRange(from, to);
        }
    }

    @Override
    public boolean isReady() {
        Iterator<FCommonShader> it = this.shaders.iterator();
        // An empty list counts as ready, and in isDone as done.
        while (it.hasNext()) {
            if (!it.next().isInitialized()) {
                getId();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isDone() {
        Iterator<FCommonShader> it = this.shaders.iterator();
        while (it.hasNext()) {
            if (!it.next().isReleased()) {
                getId();
                return false;
            }
        }
        return true;
    }

    public final void replaceShader(final FCommonShader oldShader, final FCommonShader newShader) {
        getId();
        oldShader.getId();
        newShader.getId();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ListIterator<FCommonShader> listIterator = shaders.listIterator();
                while (listIterator.hasNext()) {
                    // The matching shader is released and swapped in place, keeping its position
                    // in the order. If no id matches, the list and both shaders are left
                    // untouched.
                    if (listIterator.next().getId() == oldShader.getId()) {
                        oldShader.release();
                        listIterator.set(newShader);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        getId();
        Iterator<FCommonShader> it = this.shaders.iterator();
        while (it.hasNext()) {
            FCommonShader next = it.next();
            // Shaders that are already released are skipped; the listener is told about the
            // release only after every shader has been handled.
            if (!next.isReleased()) {
                next.release();
            }
        }
        if (this.eventListener != null) {
            this.eventListener.onRelease();
        }
    }
}
