/*
 * Drives a native video recorder from its own HandlerThread. Start, stop and encode requests are
 * posted as messages and run on that thread, while the state flags are read and written under the
 * object's monitor. Native code reports back through postEventFromNative: error codes trigger a
 * stop plus listener and RecordManager notices, and progress codes update the frame count. Preview
 * code feeds overlay models through pushFrames, which hands them to native and queues an encode.
 * applyFeatures sends configuration only while not recording, and release stops the thread before
 * freeing native state.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.Log;

import java.lang.ref.WeakReference;

/**
 * 录制模块
 */
public class Recorder implements Handler.Callback {
    /**
     * starting runs from start() until doStart() finishes; recording is true only between a
     * successful native start and stopRecording; simulated makes doStart skip the native start and
     * queue a stop; frameSync must be true for pushFrames to forward anything.
     */
    private boolean starting, recording, mirrored, simulated, frameSync;
    /**
     * Set from native progress events (what == 2) and reset to 0 by start().
     */
    private int frameCount;
    private Listener listener;
    /**
     * release() calls native_release only when this is non-zero.
     */
    private long m_lNativeContext;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * paused is set by pause() and cleared by resume() or a stop; stopRequested blocks duplicate
     * stop messages and makes pushFrames drop frames until stopRecording clears it.
     */
    private boolean paused, stopRequested;

    private final static int MSG_START = 1, MSG_STOP = 2, MSG_ENCODE = 3;

    public native static void native_init();

    public native static int apiIsRDEncyptVideo(String file);

    public native static int apiRDVideoEncypt(String playName);

    private native void native_setup(Object Recorder_this, boolean isSupport, int exchangeNotify);

    private native void native_release();

    private native int native_startRecord();

    private native int native_stopRecord();

    private native void native_encodeFrames();

    private native int native_pauseRecord();

    private native int native_continueRecord();

    private native int native_audioMixEncodeAndTransmit(int audioType, byte[] data, float volume, int volumeIndex, int channels);

    public native int audioEncodeAndTransmit(short[] data, int sampleCount);

    private native int native_initializeTransmit(long EGL14_sharedContext);

    public native int uninitializeTransmit();

    /**
     * Generic feature switch keyed by the first argument; this class uses codes 1 to 9 through the
     * setters below.
     */
    private native Object native_applyFeature(int feature, int type, int isFrontCamera, Object obj);

    private native int native_setRecordFrames(Object[] overlays, long time);

    public Recorder(Context context, int exchangeNotify) {
        // Native code gets only a weak reference, so holding it does not keep this Recorder
        // reachable; postEventFromNative drops events once it is collected.
        native_setup(new WeakReference<Recorder>(this), RecordManager.getInstance().isNativeEnabled(), exchangeNotify);
        handlerThread = new HandlerThread("RecorderThread-" + hashCode() + "(" + exchangeNotify + ")");
        handlerThread.start();
        // Every handleMessage step (doStart, stopRecording, native_encodeFrames) runs on this one
        // thread, so start, stop and encoding never overlap each other.
        handler = new Handler(handlerThread.getLooper(), this);
    }

    public void release() {
        if (handlerThread != null) {
            // Queued encode requests are dropped before the thread is asked to quit.
            handler.removeMessages(MSG_ENCODE);
            handler = null;
        }
        if (handlerThread != null) {
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                // quitSafely needs API 18; it lets messages already due, such as a pending stop,
                // run first, while quit on older platforms discards them.
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            // Joining from the looper thread itself would wait forever, so the join is skipped
            // when release runs there.
            if (Thread.currentThread() != handlerThread) {
                try {
                    handlerThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see it.
                    Thread.currentThread().interrupt();
                }
            }
            handlerThread = null;
        }
        // Native state is freed last, after the thread has been told to quit.
        if (m_lNativeContext != 0) native_release();
    }

    /**
     * what 1 carries an error code in arg1; what 2 is progress, storing arg1 as the frame count
     * and passing both args to RecordManager.onProgress; any other code is ignored. Always returns
     * null.
     */
    private static Object postEventFromNative(Object Recorder_ref,
                                              int what, int arg1, int arg2, Object obj) {
        Recorder mr = ((WeakReference<Recorder>) Recorder_ref).get();
        if (mr == null) {
            return null;
        }

        final Recorder recorder = (Recorder) mr;
        if (what == 1) {
            recorder.onError(arg1);
        } else if (what == 2) {
            recorder.frameCount = arg1;
            RecordManager.getInstance().onProgress(arg1, arg2);
        }

        return null;
    }

    /**
     * Maps a native code through ErrorInfo when known, then stops with callbacks before notifying
     * the listener and RecordManager. A final code of 0 is turned into -1 so 0 never reaches them
     * as an error status.
     */
    private void onError(int what) {
        String info = "";
        ErrorInfo errorInfo = ErrorInfo.fromCode(what);
        if (errorInfo != null) {
            what = errorInfo.code;
            info = errorInfo.message;
        }
        RecordTrace.Logger.log("Recorder got error:" + what + ",info:" + info);
        if (what == 0) what = -1;
        // Stops directly on the calling thread instead of through requestStop, so the stop
        // completes before anyone is notified.
        stopRecording(true);
        if (listener != null) listener.onStatus(what, info);
        RecordManager.getInstance().onError(what, info);
    }

    /**
     * Handles MSG_START on the recorder thread. A native status above 0 means success; 0 or below
     * is an error mapped through ErrorInfo when known and given to the listener. In simulated mode
     * no native call is made, so status stays 0, the start counts as failed, and a stop is queued
     * instead of telling RecordManager.
     */
    private void doStart() {
        int status = 0;
        String info = "";

        if (!simulated) {
            // Audio mode uses the filter enum's ordinal as its code; background mode is sent only
            // for values above 0; both go out before native_startRecord.
            final MusicFilterType filterType = RecordManager.getInstance().getMusicFilterType();
            if (null != filterType)
                setAudioMode(filterType.ordinal());
            final int type = RecordManager.getInstance().getBackgroundMode();
            if (type > 0) setBackgroundMode(type);
            status = native_startRecord();
        }

        // 成功时上报1，失败时上报错误码
        int result = 1;
        if (status <= 0) {
            final ErrorInfo errorInfo = ErrorInfo.fromCode(status);
            if (null != errorInfo) {
                info = errorInfo.message;
                status = errorInfo.code;
                RecordTrace.Logger.log("onStartRecord:" + status + "," + info);
                Log.e("RecorderCore(R)", "onStartRecord:" + status + "," + info);
            } else {
                RecordTrace.Logger.log("onStartRecord:" + status);
            }

            if (listener != null) listener.onStatus(status, info);
            result = status;
        } else {
            setRecording(true);
        }
        // starting is cleared whether the start succeeded or not.
        synchronized (this) {
            starting = false;
        }
        if (!simulated) {
            RecordManager.getInstance().onStarted(result, info);
        } else
            requestStop(false);

    }

    private void setRecording(boolean recording) {
        synchronized (this) {
            this.recording = recording;
        }
    }

    public void onStop() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Runs for MSG_STOP or directly from onError. When not recording it only clears stopRequested
     * so a later requestStop can queue again. With callback set, a status of 0 or below is mapped
     * through ErrorInfo or else reported as -1 to RecordManager.onStopped; positive statuses pass
     * unchanged.
     */
    private void stopRecording(boolean callback) {
        synchronized (this) {
            if (!recording) {
                stopRequested = false;
                return;
            }
        }
        String info = "";
        // Queued encode requests are dropped before the native stop.
        if (handler != null) handler.removeMessages(MSG_ENCODE);
        int status = native_stopRecord();
        if (callback) {
            if (status <= 0) {
                final ErrorInfo errorInfo = ErrorInfo.fromCode(status);
                if (null != errorInfo) {
                    info = errorInfo.message;
                    status = errorInfo.code;
                } else
                    status = -1;
            }
            RecordManager.getInstance().onStopped(status, info);
        }

        synchronized (this) {
            // starting, stopRequested and paused are reset together under the lock before
            // recording is cleared.
            starting = stopRequested = paused = false;
        }
        setRecording(false);
    }

    /**
     * Returns the native pause result, or -1 when not recording; queued encodes are dropped first
     * so none runs while paused.
     */
    public int pause() {
        if (isRecording()) {
            if (handler != null) handler.removeMessages(MSG_ENCODE);
            paused = true;
            return native_pauseRecord();
        }
        return -1;
    }

    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    public boolean isStarting() {
        synchronized (this) {
            return starting;
        }
    }

    /**
     * Returns false if a stop is already pending. isCancel travels as arg1 = 1, and handleMessage
     * passes arg1 == 1 as callback=true, so only a cancel request makes stopRecording call
     * RecordManager.onStopped.
     */
    public boolean requestStop(boolean isCancel) {
        synchronized (this) {
            if (stopRequested) return false;
            stopRequested = true;
            if (handler != null) {
                handler.removeMessages(MSG_STOP);
                handler.obtainMessage(MSG_STOP, isCancel ? 1 : 0, 0)
                        .sendToTarget();
            }
        }
        return true;
    }

    /**
     * Returns -1 when not paused, otherwise the native continue result.
     */
    public int resume() {
        if (isPaused()) {
            paused = false;
            return native_continueRecord();
        }
        return -1;
    }

    /**
     * Only audioType values above 0 reach native; anything else returns -1.
     */
    public int encodeAudio(int audioType, byte[] data, float levelPercent,
                           int volumeIndex, int sampleRateInHz) {
        if (audioType > 0)
            return native_audioMixEncodeAndTransmit(audioType, data, levelPercent, volumeIndex, sampleRateInHz);
        return -1;
    }

    /**
     * Uses type 0, full volume and zeros for the rest, going straight to native without the
     * audioType check.
     */
    public int encodeAudio(byte[] data) {
        return native_audioMixEncodeAndTransmit(0, data, 1f, 0, 0);
    }

    /**
     * Throws code -4 if already recording. Only queues MSG_START, replacing any queued one;
     * recording turns true later on the recorder thread, so isRecording is still false right after
     * this returns.
     */
    public void start() throws RecordException {
        if (isRecording()) throw new RecordException(-4, "Recording...");
        synchronized (this) {
            setStarting(true);
            handler.removeMessages(MSG_START);
            handler.obtainMessage(MSG_START).sendToTarget();
        }
        frameCount = 0;
    }

    private RecordConfig getConfig() {
        return RecordManager.getInstance().getConfig();
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setSpeedLevel(int speedLevel) {
        native_applyFeature(4, speedLevel, 0, null);
    }

    public void setAudioMode(int mode) {
        native_applyFeature(6, mode, 0, null);
    }

    /**
     * 设置录制过程中镜像
     */
    public void setMirrored(boolean mirror) {
        this.mirrored = mirror;
        native_applyFeature(5, mirror ? 1 : 0, 0, null);
    }

    public void setBackgroundMode(int type) {
        native_applyFeature(7, type, 0, null);
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setFilter(String vertexShader, String fragmentShader, double value) {
        // value is scaled to ten-thousandths and truncated, e.g. 0.25 becomes 2500 and 0.00005
        // becomes 0.
        native_applyFeature(8, (int) (value * 10000), 0, new Object[]{vertexShader, fragmentShader});
    }

    public boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }

    /**
     * Sends video config with the front-mirror flag (1), audio config (2), the hardware flag (3)
     * and the renderer (9); skipped entirely while recording, so changes made during a recording
     * are not sent.
     */
    public void applyFeatures(SurfaceRenderer renderer) {
        if (!isRecording()) {
            native_applyFeature(1, getConfig().isEnableFrontMirror() ? 1 : 0, 0, getConfig().getVideoConfiguration().getNativeConfig());
            native_applyFeature(2, 0, 0, getConfig().getAudioConfig().getNativeConfig());
            native_applyFeature(3, getConfig().isEnableHW() ? 1 : 0, 0, null);
            native_applyFeature(9, 0, 0, renderer);
        }
    }

    public boolean isSupported() {
        return false;
    }

    /**
     * Called by the preview each rendered frame. Frames are dropped while a stop is pending, when
     * not recording, when frameSync is off or when paused. A native result below 1 means nothing
     * to encode; otherwise an encode message is queued so encoding runs on the recorder thread.
     */
    public void pushFrames(M[] ms, long time) {
        if (stopRequested) return;
        if (!recording || !frameSync || isPaused()) return;
        final int mTargetCount = native_setRecordFrames(ms, time);

        if (mTargetCount < 1) return;
        if (handler != null) {
            handler.obtainMessage(MSG_ENCODE).sendToTarget();
        }
    }

    public void onFrame(int frameIndex, int frameRate) {

    }

    public void onTimestamp(long time) {

    }

    public void onIdle() {

    }

    /**
     * Returning false for unknown codes lets Handler fall back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_START:
                doStart();
                break;

            case MSG_STOP:
                stopRecording(msg.arg1 == 1);
                break;

            case MSG_ENCODE:
                native_encodeFrames();
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns false below API 18. From API 21 the context's 64-bit native handle is passed,
     * earlier the int handle widened to long; a non-negative native status counts as success.
     */
    public boolean initializeTransmit(EGLContext EGL10_sharedContext) {
        if (!CoreUtils.hasJELLY_BEAN_MR2()) return false;
        final int status = native_initializeTransmit(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        EGL10_sharedContext.getNativeHandle() :
                        EGL10_sharedContext.getHandle());
        return status >= 0;
    }

    /**
     * 录制状态回调
     */
    public interface Listener {
        void onStatus(int status, String info);
    }

    public synchronized void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    /**
     * Returns this for chaining.
     */
    public Recorder setStarting(boolean starting) {
        synchronized (this) {
            this.starting = starting;
        }
        return this;
    }

    /**
     * Until this is true, pushFrames ignores every frame.
     */
    public void setFrameSync(boolean frameSync) {
        synchronized (this) {
            this.frameSync = frameSync;
        }
    }
}
