/*
 * Renders each preview frame and keeps the ordered overlay list behind it. renderFrame throttles
 * calls to the configured frame rate, draws the simulate processor into a RenderNode, advances the
 * camera, log, drawer and extra processors with one clock, then hands the overlay model array to
 * native preview and, in real recording, to the Recorder. The frames array mirrors overlayList and
 * is rebuilt whenever an overlay is inserted or removed; the watermark is kept at the end. In
 * simulated recording, adjustTime turns elapsed time into speed-scaled progress and a
 * frames-per-second estimate reported to RecordManager.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.TextureHolder;
import com.alvaza.internal.editor.modal.ItemSpec;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.Overlay;
import com.alvaza.recorder.modal.OverlayManager;
import com.alvaza.recorder.modal.SimulateProcessor;
import com.alvaza.recorder.modal.VideoConfig2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *  预览绘制核心类
 *
 */
public class RecorderPreviewUtil {
    /**
     * release() calls native_release only when this is non-zero and then zeroes it, so a second
     * release skips the native call.
     */
    private long m_lNativeContext;
    private SimulateProcessor simulateProcessor;
    private Drawer drawer;
    private RecordLog recordLog;
    private CameraProcessor cameraProcessor;
    private Recorder recorder; // 录制控制
    /**
     * Models of overlayList in the same order, passed as-is to native each frame.
     */
    private M[] frames;
    private List<Overlay> overlayList;
    private Handler handler;
    /**
     * Only consulted when simulated recording is enabled; see isActive.
     */
    private boolean simulating;
    private RenderNode renderNode;
    private Overlay watermarkOverlay;
    private Overlay.Listener overlayListener;
    private OverlayManager overlayManager;

    /**
     * After construction the list is [overlayListener, overlayManager, simulateProcessor]: the
     * simulate processor is appended into the empty list, and each later addOverlay inserts just
     * before it.
     */
    public RecorderPreviewUtil(Context context, SurfaceRenderer renderer, Recorder recorder, Handler handler) {
        this.handler = handler;
        overlayList = new ArrayList<>();
        recordLog = new RecordLog(this);
        cameraProcessor = new CameraProcessor(this);
        drawer = new Drawer(this);
        simulateProcessor = Overlay
                .createSimulateProcessor(0, 0, this);
        addOverlay(simulateProcessor);
        // Starts undrawn; renderFrame then sets this each frame from renderOverlays.
        simulateProcessor.setDrawn(false);
        // The listener overlay is first sized to the output video dimensions; applyCamera later
        // resizes it to the camera size.
        overlayManager = OverlayManager
                .create(this, new Overlay[]{
                        overlayListener = Overlay.Listener
                                .create(getConfig().getVideoConfiguration().getWidth(), getConfig().getVideoConfiguration().getHeight(), this)});
        addOverlay(overlayListener);
        addOverlay(overlayManager);
        renderNode = RenderNode.createRootNode();

        native_setup(new WeakReference<RecorderPreviewUtil>(this), renderer);
        this.recorder = recorder;
    }

    /**
     * Receives milliseconds from renderFrame. In simulated recording it returns time since the
     * first active call divided by speed and reports progress; otherwise it returns
     * RecordManager's recorded duration plus the Recorder's frame count, or 0 without a Recorder.
     */
    private long adjustTime(long nanoTime) {
        if (getConfig().isEnableSimulateRecord()) {
            if (isActive() && simulateStart == -1) {
                simulateStart = nanoTime;
                secondFrames = 0;
                lastSecond = 0;
            }
            // Dividing milliseconds by 1000 gives whole seconds since lastSecond: 999 ms gives 0
            // and the frame is counted, 1000 ms gives 1 and that second's count becomes
            // framesPerSecond.
            final int time = (int) ((nanoTime - lastSecond) / 1000);
            if (time >= 1) {
                lastSecond = nanoTime;
                framesPerSecond = secondFrames;
                secondFrames = 0;
            } else
                secondFrames++;

            // E.g. 4000 ms after simulateStart at speed 2 gives 2000.
            final long currentTime = (long) ((nanoTime - simulateStart) / speed);
            if (framesPerSecond > 0) {
                // Progress is reported only after a full second with frames, capped at the
                // configured frame rate.
                framesPerSecond = Math.min(framesPerSecond, RecordManager.getInstance().getConfig().getVideoFrameRate());
                RecordManager.getInstance().onProgress((int) currentTime, framesPerSecond);
            }

            nanoTime = currentTime;

        } else {
            nanoTime = recorder == null ? 0 : RecordManager.getInstance().getRecordedDuration() + recorder.getFrameCount();
        }
        return nanoTime;
    }

    /**
     * speed divides the simulated clock; simulateStart stays -1 until the first active frame and
     * is reset by setSimulating(false).
     */
    private double speed = 1;
    private long simulateStart = -1, lastSecond = 0;
    private int secondFrames = 0, framesPerSecond;

    public static native void native_init();

    private native void native_setup(Object RecorderPreviewUtil_this, Object renderer);

    private native void native_release();

    private native Object native_applyFeature(int feature, int type, int isFrontCamera, Object obj);

    private native int native_setPreviewFrames(Object[] overlays, long time);

    // 原生回调的事件不做处理
    private static Object postEventFromNative(Object RecorderPreviewUtil_ref,
                                              int what, int arg1, int arg2, Object obj) {
        RecorderPreviewUtil mr = ((WeakReference<RecorderPreviewUtil>) RecorderPreviewUtil_ref)
                .get();
        if (mr == null) {
            return null;
        }

        return null;
    }

    /**
     * Destroys the render node, frees native state at most once, then releases and clears every
     * overlay.
     */
    public void release() {
        if (renderNode != null) {
            renderNode.destroy();
        }
        if (m_lNativeContext != 0) {
            native_release();
            m_lNativeContext = 0;
        }
        for (Overlay overlay : overlayList)
            overlay.release();
        overlayList.clear();
    }

    public RecordLog getRecordLog() {
        return recordLog;
    }

    private RecordConfig getConfig() {
        return RecordManager.getInstance().getConfig();
    }

    /**
     * 跟随倍速做更改
     */
    private void applySpeed(double speed) {
        recordLog.setSpeed(speed);
        ((BaseDrawer) drawer).setSpeed(speed);
        RecordManager.getInstance().getExtraProcessor().setSpeed(speed);
    }

    /**
     * Also read by adjustTime as the divisor of the simulated clock.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
        applySpeed(speed);
    }

    public CameraProcessor getCameraProcessor() {
        return cameraProcessor;
    }

    public Drawer getDrawer() {
        return drawer;
    }

    /**
     * Native feature 2 gets the configured output size and the render node, while width and height
     * size only the simulate processor's canvas. Effect specs are serialised to one byte array
     * each and sent as feature 4 only when at least one exists.
     */
    public void setPreviewSize(final int width, final int height) {
        final VideoConfig2 videoConfig = RecordManager.getInstance().getConfig().getVideoConfiguration();
        native_applyFeature(2, videoConfig.getOutputWidth(), videoConfig.getOutputHeight(), renderNode);

        simulateProcessor.setSize(width, height);
        final List<ItemSpec> effects = EnhanceVideoEditor.getEffectSpecs();
        if (effects.size() > 0) {
            byte[][] ds = new byte[effects.size()][];
            int i = 0;
            for (ItemSpec v : effects) {
                ds[i] = v.toBytes();
                i++;
            }
            native_applyFeature(4, 0, 0, ds);
        }
    }

    /**
     * With auto clip enabled, the clip rect is computed from the camera aspect against the video
     * size and any crop rect is cleared.
     */
    public void applyCamera(int rotation, CameraMedia media) {
        int width = getConfig().getCameraWidth();
        int height = getConfig().getCameraHeight();
        overlayListener.setSize(width, height);
        overlayListener.setRotation(rotation);
        if (getConfig().isEnableCameraAutoClip()) {
            Rect rect = new Rect();
            // Cast before dividing so a 1280x720 camera gives 1.777… instead of 1; at rotation 90
            // the value used is 0.5625.
            float ratio = (float) width / height;
            // 旋转90/270度时宽高比取倒数
            M.calcClipRect(rotation % 180 != 0 ? 1.0F / ratio : ratio, getConfig().getVideoWidth(), getConfig().getVideoHeight(), rect);
            overlayListener.setClipRect(rect);
            overlayListener.setCropRect((Rect) null);
        }
        if (media != null) {
            media.refresh();
        }
    }

    public SimulateProcessor getSimulateProcessor() {
        return simulateProcessor;
    }

    public void applyMaskFeature(Overlay overlay) {
        // Scaled to ten-thousandths and truncated, e.g. 0.5 becomes 5000.
        final int threshold = (int) (overlay.getThreshold() * 10000);
        final VisualM m = overlay.getModel();
        native_applyFeature(3, threshold, 0, m);
    }

    /**
     * Does nothing if the overlay is already present. Position 2 inserts before the listener
     * overlay, which must then be in the list; position 1 inserts before the simulate processor
     * when present. Otherwise the overlay is appended, except that a non-watermark overlay goes
     * before an existing watermark so the watermark stays last.
     */
    public synchronized void insertOverlay(Overlay overlay, int position) {
        if (!overlayList.contains(overlay)) {
            final int index = overlayList.indexOf(simulateProcessor);
            if (position == 2) {
                final int overlayIndex = overlayList.indexOf(overlayListener);
                overlayList.add(overlayIndex, overlay);
            } else if (position == 1 && index >= 0)
                overlayList.add(index, overlay);
            else {
                if (overlay == watermarkOverlay
                        || watermarkOverlay == null) {
                    overlayList.add(overlay);
                } else {
                    final int overlayIndex = overlayList.indexOf(watermarkOverlay);
                    overlayList.add(overlayIndex, overlay);
                }
            }
            frames = new M[overlayList.size()];
            for (int i = 0; i < overlayList.size(); i++) {
                frames[i] = overlayList.get(i).getModel();
            }
        }
    }

    /**
     * 只是加入list
     */
    public synchronized void addOverlay(Overlay overlay) {
        insertOverlay(overlay, 1);
    }

    /**
     * Removing an overlay that is not in the list changes nothing there but still rebuilds frames.
     */
    public synchronized void removeOverlay(Overlay overlay) {
        overlayList.remove(overlay);
        frames = new M[overlayList.size()];
        for (int i = 0; i < overlayList.size(); i++)
            frames[i] = overlayList.get(i).getModel();
    }

    /**
     * Feature 1 with type 0; getSurfaceTexture inspects this result for a TextureHolder.
     */
    public Object applyOverlay(Overlay overlay) {
        return native_applyFeature(1, 0, 0, overlay.getModel());
    }

    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public Overlay.Listener getOverlayListener() {
        return overlayListener;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Draws under the simulate processor's monitor, so other code locking it cannot change it
     * mid-draw. Returns true only when it is drawable and drew without throwing; the canvas is
     * ended in finally either way.
     */
    private boolean renderOverlays(long time) {
        synchronized (simulateProcessor) {
            if (simulateProcessor.isDrawable()) {
                final Canvas canvas = renderNode
                        .start(simulateProcessor.getWidth(), simulateProcessor.getHeight());
                try {
                    simulateProcessor.draw(canvas, time);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    renderNode.end(canvas);
                }

                return true;
            }
        }
        return false;
    }

    private long startNanos;

    /**
     * startNanos of 0 marks the first call, and getSurfaceTexture resets it to restart the clock.
     */
    public void renderFrame() {
        if (0 == startNanos) startNanos = SystemClock.elapsedRealtimeNanos();
        long nanoTime = SystemClock.elapsedRealtimeNanos() - startNanos;
        long millisecond = nanoTime / 1000000;

        // Elapsed ms become a frame number, e.g. at 30 fps 100 ms gives frame 3; a frame number
        // not above the last one is dropped, except at 0 ms.
        double frame = Math.round(millisecond / 1000.0 * RecordManager.getInstance().getConfig().getVideoFrameRate());
        if (frame <= lastFrame && millisecond > 0) {
            return;
        }
        lastFrame = (int) frame;
        // When active, the adjusted time replaces millisecond for every processor below; otherwise
        // time is -1 and the raw preview clock is used.
        long time = isActive() ? adjustTime(millisecond) : -1;
        try {
            // Features 5 and 6 bracket the frame's work; 6 runs in finally even if a step throws.
            native_applyFeature(5, 0, 0, null);
            if (isActive()) {
                millisecond = time;
            }
            final boolean as = renderOverlays(millisecond);
            if (as) {
                simulateProcessor.setDrawn(true);
            } else
                simulateProcessor.setDrawn(false);

            cameraProcessor.update(millisecond);
            recordLog.update(millisecond);

            drawer.update(millisecond);
            RecordManager.getInstance().getExtraProcessor().update(millisecond);
            native_setPreviewFrames(frames, millisecond);

            // Only non-simulated recording forwards frames, and the Recorder gets raw elapsed
            // nanoseconds, not the adjusted milliseconds.
            if (!getConfig().isEnableSimulateRecord() && recorder != null)
                recorder.pushFrames(frames, nanoTime);
        } finally {
            native_applyFeature(6, 0, 0, null);
        }
    }


    /**
     * The old watermark is removed and released first, then a new one is built from
     * RecordManager's model and appended with position 0 so it sits last; a null model leaves no
     * watermark.
     */
    public void setWatermark(Context context) {
        final Watermark model = RecordManager.getInstance().getWatermark();
        if (watermarkOverlay != null) {
            removeOverlay(watermarkOverlay);
            watermarkOverlay.release();
        }

        if (model == null) {
            watermarkOverlay = null;
            return;
        }
        watermarkOverlay = Overlay.createWatermark(context, model, this);
        if (watermarkOverlay != null)
            insertOverlay(watermarkOverlay, 0);
    }

    /**
     * Deactivates all five processors with the second argument true; setEnabled activates them,
     * passing all through.
     */
    public void setSuspended() {
        cameraProcessor.setActive(false, true);
        recordLog.setActive(false, true);
        ((BaseDrawer) drawer).setActive(false, true);
        simulateProcessor.setActive(false, true);
        RecordManager.getInstance().getExtraProcessor().setActive(false, true);
    }

    public void setEnabled(boolean all) {
        cameraProcessor.setActive(true, all);
        recordLog.setActive(true, all);
        ((BaseDrawer) drawer).setActive(true, all);
        simulateProcessor.setActive(true, all);
        RecordManager.getInstance().getExtraProcessor().setActive(true, all);
    }

    public boolean attachOverlay(Overlay overlay) {
        // Same feature as applyOverlay but type 1; success means a null native result.
        return native_applyFeature(1, 1, 0, overlay.getModel()) == null;
    }

    /**
     * Turning simulation off resets simulateStart so the next active frame restarts the simulated
     * clock at 0.
     */
    public void setSimulating(boolean enable) {
        if (enable)
            simulating = true;
        else {
            simulating = false;
            simulateStart = -1;
        }
    }

    public void flush() {
        overlayManager.flush();
    }

    /**
     * Simulated recording uses the simulating flag; otherwise it is active only while a Recorder
     * exists and is recording.
     */
    public boolean isActive() {
        if (getConfig().isEnableSimulateRecord())
            return simulating;

        return recorder != null && recorder.isRecording();
    }

    public SurfaceTexture getSurfaceTexture() {
        // Restarts the preview clock, then returns the texture only when native answers with a
        // TextureHolder, else null.
        startNanos = 0;
        final Object texture = applyOverlay(overlayListener);
        if (texture instanceof TextureHolder) return ((TextureHolder) texture).getSurfaceTexture();
        return null;
    }

    public void resetFeatures() {
        recordLog.reset();
        cameraProcessor.reset();
        simulateProcessor.reset();
        drawer.reset();
        RecordManager.getInstance().getExtraProcessor().reset();
    }

    /**
     * Frame number of the last rendered frame, used by renderFrame's throttle.
     */
    private int lastFrame;
}
