/*
 * Plays a list of editor items and audio tracks inside a GL surface view by driving an
 * EnhanceVideoEditor. Items and audio are collected in itemQueue and audioObjects before any
 * editor exists. startEditor then builds a fresh editor, feeds it everything and calls prepare,
 * which completes later through the ready listener. onEditorReady sets ready and replays any seek,
 * start or pause that arrived while the editor was being prepared. While playing, progressRunnable
 * reports the position to the PlaybackListener. Most state changes are synchronized on the view
 * itself.
 */
package com.alvaza.internal.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ItemSpec;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.view.GL2ViewBase;

import java.util.ArrayList;
import java.util.Iterator;

public class EnhancePlaybackView extends GL2ViewBase implements EditorViewListener {
    /**
     * Receives prepared, progress, error and completion events. stopEditor nulls it when called
     * with callable true.
     */
    public EnhancePlaybackView.PlaybackListener playbackListener;
    public int videoWidth, videoHeight;

    public interface PlaybackListener {
        void onPrepared(EnhancePlaybackView view);

        void onProgress(EnhancePlaybackView view, int msec);

        boolean onError(EnhancePlaybackView view, int whatError, int extra);

        void onCompletion(EnhancePlaybackView view);
    }

    private ArrayList<AudioObject> audioObjects;
    private SurfaceRenderer renderer;
    private EnhanceVideoEditor editor;
    private EnhanceVideoEditor.MediaItemQueue itemQueue;
    private EnhanceVideoEditor.EditorSeekListener seekListener;
    /**
     * editorPrepared is true from the prepare() call until the ready or error callback, and blocks
     * startEditor from preparing a second time meanwhile.
     */
    private boolean fixedOutput, editorPrepared, showPreview;
    private AudioManager audioManager;
    private EnhanceVideoEditor.ExtraDrawListener extraDrawListener;
    private EnhanceVideoEditor.EditorInfoListener infoListener;
    private boolean autoRepeat;
    private int progressDelayTime;

    private boolean releasing;
    private boolean audioFocusEnabled;

    private EnhanceVideoEditor.EditorReadyListener editorReadyListener = new EnhanceVideoEditor.EditorReadyListener() {
        @Override
        public void onReady(EnhanceVideoEditor editor) {
            onEditorReady(editor);
        }
    };
    private EnhanceVideoEditor.VideoSizeListener videoSizeListener = new EnhanceVideoEditor.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(EnhanceVideoEditor editor, int i, int i1) {
            videoWidth = i;
            videoHeight = i1;

            if (renderer != null) {
                renderer.setAspectRatio(videoWidth / (float) videoHeight);
            }
        }
    };
    private EnhanceVideoEditor.EditorStopListener stopListener = new EnhanceVideoEditor.EditorStopListener() {
        @Override
        public void onStop(EnhanceVideoEditor editor) {
            onEditorStop(editor);
        }
    };
    public boolean playbackEnded;
    /**
     * Marks playback as ended so onEditorStop skips its final progress report, and stops progress
     * updates. Returns the listener's answer, or false when no listener is set.
     */
    private EnhanceVideoEditor.ErrorListener errorListener = new EnhanceVideoEditor.ErrorListener() {
        @Override
        public boolean onError(EnhanceVideoEditor editor, int i, int i1) {
            editorPrepared = false;

            playbackEnded = true;

            removeCallbacks(progressRunnable);
            if (playbackListener != null) {
                return playbackListener.onError(EnhancePlaybackView.this, i, i1);
            }
            return false;
        }
    };
    private boolean ready;
    /**
     * A pendingSeekPosition of -1 means no seek is waiting for the editor to become ready.
     */
    private int pendingSeekPosition = -1, pendingSeekFlag = 0, lastSeekFlag;
    private boolean pendingStart, pausedWhileIdle;
    private float fixedAspectRatio = 0.0f;

    /**
     * Defaults: 720 px for the largest output side, 409600 for the software decoder size, and
     * previewFrameRate 0, which means the default frame rate is used.
     */
    private int maximumWH = 720;
    private int swDecoderSize = 409600;
    private boolean calcSquare = true;
    private int previewFrameRate = 0;

    /**
     * Reports progress and reposts itself every progressDelayTime ms, but only while a listener
     * exists and the editor is playing. Otherwise the chain ends until playInternal posts it
     * again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playbackListener != null) {
                playbackListener.onProgress(EnhancePlaybackView.this, getCurrentPosition());
                if (isPlaying()) {
                    postDelayed(this, progressDelayTime);
                }
            }
        }
    };

    /**
     * A transient loss pauses playback if it is playing. A full loss pauses and gives focus up. A
     * gain does nothing. AUDIOFOCUS_NONE pauses while playing, and any other change returns
     * without acting.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (!isPlaying()) {
                    return;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                return;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (isPlaying()) {
                    pause();
                }
                abandonAudioFocus();
                return;
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (!isPlaying()) {
                    return;
                }
            } else {
                if (focusChange != AudioManager.AUDIOFOCUS_NONE || !isPlaying()) {
                    return;
                }
            }

            pause();
        }
    };

    /**
     * Used whenever previewFrameRate is 0 or negative: 30 fps on high-performance devices, 20
     * otherwise.
     */
    public static int defaultPreviewFrameRate() {
        return EditorUtils.isHighPerformance() ? 30 : 20;
    }

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 16 ms progress interval gives about 60 reports per second while playing.
        progressDelayTime = 16;
        audioObjects = new ArrayList<AudioObject>();

        previewFrameRate = 0;
        // From Marshmallow the typed getSystemService overload is used; older releases look the
        // service up by name.
        audioManager = (AudioManager) (EditorUtils.hasMarshmallow()
                ? context.getSystemService(AudioManager.class) : context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Tears down the current editor. callable also drops the listeners and progressRunnable. reset
     * clears deferred seek, start and pause requests. While this runs, releasing makes startEditor
     * return early.
     */
    private void stopEditor(boolean callable, boolean reset) {
        synchronized (this) {
            releasing = true;
            playbackEnded = false;
            if (reset) {
                pausedWhileIdle = false;
                pendingStart = false;
                pendingSeekPosition = -1;
            }
            if (editor != null) {
                if (editor.isPlaying()) {
                    editor.stop();
                }
                editor.cleanUp();
                editor.release();
                editor = null;
                removeCallbacks(progressRunnable);

                ready = false;
                editorPrepared = false;
            }
            // Once callable has nulled progressRunnable, later removeCallbacks and postDelayed
            // calls receive null.
            if (callable) {
                this.progressRunnable = null;
                this.playbackListener = null;

                this.infoListener = null;

                EnhanceVideoEditor.releaseCache(5);

            }

            setKeepScreenOn(false);
            releasing = false;

            abandonAudioFocus();
        }
    }


    /**
     * Applies an update to the running editor and returns false until it is ready. A transition
     * that is a T, or a VisualM whose getGroup() is null, counts as a key-point update. In that
     * case a background that has a group is dropped, otherwise it is reset. If no background is
     * left, a T supplies its own background and forceUpdate is forced on. The queue is updated
     * first, and a missing item is looked up by the transition's id.
     */
    private boolean applyItem(M item, M transition, VisualM background, boolean forceUpdate, boolean deleteSelected) {
        synchronized (this) {
            if (!ready || editor == null) {
                return false;
            }
            boolean keyPointUpdate = false;

            VisualM handleBg = background;
            if (transition != null && (transition instanceof T || (transition instanceof VisualM && ((VisualM) transition).getGroup() == null))) {
                keyPointUpdate = true;
                if (handleBg != null) {
                    if (handleBg.getGroup() != null) {
                        handleBg = null;
                    } else {
                        handleBg.reset();
                    }
                }
                if (handleBg == null && transition instanceof T) {
                    T to = (T) transition;
                    handleBg = to.getBackground();
                    forceUpdate = true;
                }

                itemQueue.updateTransition(transition, handleBg, forceUpdate);

                if (item == null) {
                    item = itemQueue.findById(transition.getId());
                }

            }

            // When this is not a key-point update and item and transition share an id, only the
            // transition is passed on.
            if (!keyPointUpdate && item != null && transition != null && transition.getId() == item.getId()) {
                item = null;
            }

            boolean playing = editor.isPlaying();
            // Playback is paused around updateItem and restarted in finally, so it resumes even if
            // the update throws.
            try {
                if (playing) {
                    editor.pause();
                }
                return editor.updateItem(item, transition, handleBg, forceUpdate, deleteSelected);
            } finally {
                // After a key-point update, an item whose id differs from the transition's is
                // taken out of the queue.
                if (keyPointUpdate && item != null && item.getId() != transition.getId()) {
                    itemQueue.removeItem(item);
                }
                if (playing) {
                    editor.start();
                }
            }
        }

    }

    /**
     * Does nothing while a prepare is in flight, during teardown, or before any item was added. An
     * empty queue is reported as error -275 and sets playbackEnded.
     */
    private void startEditor() {
        synchronized (this) {
            if (editorPrepared || releasing) {
                return;
            }
            if (itemQueue != null) {
                if (itemQueue.size() <= 0) {
                    editorPrepared = false;

                    playbackEnded = true;

                    removeCallbacks(progressRunnable);
                    if (playbackListener != null) {
                        playbackListener.onError(this, -275, 0);
                    }
                    return;
                }
                if (infoListener != null) {
                    infoListener.onInfo(null, 2, 0, null);
                }
                // Neither flag is set, so pending seek, start and pause requests and the listeners
                // survive the old editor's teardown.
                stopEditor(false, false);

                editor = new EnhanceVideoEditor();
                editor.setEditorReadyListener(editorReadyListener);
                editor.setVideoSizeListener(videoSizeListener);
                editor.setStopListener(stopListener);
                editor.setErrorListener(errorListener);
                editor.setInfoListener(infoListener);
                editor.setSeekListener(seekListener);
                editor.setExtraDrawListener(extraDrawListener);
                editor.setShowPreview(this.showPreview);

                // Queue items are added before audio objects, in queue order.
                EnhanceVideoEditor.prepareItems(itemQueue);
                for (int i = 0; i < itemQueue.size(); i++) {
                    editor.addItem((M) itemQueue.get(i));
                }
                for (AudioObject as : audioObjects) {
                    editor.addItem(as);
                }

                editor.setRenderer(renderer);

                editor.setMaximumWH(maximumWH);

                int frame_decoder = getPreviewFrameRate();

                editor.prepare(autoRepeat, this.fixedAspectRatio, frame_decoder, this.swDecoderSize,
                        fixedOutput, getCalcSquare());

                editorPrepared = true;
                // ready stays false until onReady fires for this editor. Until then calls are
                // deferred or ignored.
                ready = false;
            }
        }
    }

    private void releaseEditor(boolean releaseAll) {
        stopEditor(releaseAll, true);
    }

    /**
     * Only an Activity context can redirect the hardware volume keys, so other contexts are
     * skipped.
     */
    private void setVolumeStream(int volumeStream) {
        if (getContext() instanceof Activity) {
            Activity a = (Activity) getContext();
            a.setVolumeControlStream(volumeStream);
        }
    }

    private void abandonAudioFocus() {
        if (audioFocusEnabled) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Returns false when focus handling is disabled, so false does not always mean the request was
     * denied.
     */
    private boolean requestAudioFocus() {
        if (audioFocusEnabled) {
            int result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        return false;
    }


    /**
     * With the flag false, as start passes, this also takes audio focus, keeps the screen on,
     * restarts progress reports and routes the volume keys to music. If the editor is not ready,
     * the start is recorded in pendingStart and preparation begins. onEditorReady then calls start
     * again. Exceptions are only printed.
     */
    private void playInternal(boolean calcSquare) {
        try {
            if (ready && editor != null) {
                if (!calcSquare) {
                    requestAudioFocus();
                    setKeepScreenOn(true);

                    removeCallbacks(progressRunnable);
                    postDelayed(progressRunnable, progressDelayTime);
                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }
                if (!isPlaying()) {
                    editor.start();
                }
            } else {
                pendingStart = true;
                startEditor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (editor != null) {
            editor.refresh();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback pauses and the renderer is flagged before the base class drops the surface.
        // surfaceCreated refreshes the editor when a surface returns.
        if (editor != null && editor.isPlaying()) {
            editor.pause();
        }
        if (renderer != null) {
            renderer.setSurfaceDestroyed(true);
        }

        super.surfaceDestroyed(holder);
    }

    /**
     * Order matters: stop, then clear the queue with a soft editor release, then free the
     * renderer. The final releaseEditor(true) also drops the listeners and releases the editor
     * cache.
     */
    public void release() {
        stopPlayback();

        clear();

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        releaseEditor(true);
    }

    /**
     * Recycles and empties the queued items, forgets audio, and releases the editor with reset
     * true, so every deferred request is cancelled.
     */
    public void clear() {
        if (itemQueue != null) {
            itemQueue.recycle();
            itemQueue.clear();
            itemQueue = null;
        }
        audioObjects.clear();
        removeCallbacks(progressRunnable);
        releaseEditor(false);
    }

    public boolean isPlaying() {
        if (editor != null) {
            return editor.isPlaying();
        }
        return false;
    }

    public int getItemInfo(ItemSpec spec) {
        if (isEditorReady()) {
            return editor.getItemInfo(spec);
        }
        // -4 is returned whenever the editor is missing or not yet ready.
        return -4;
    }


    /**
     * Before ready, the seek is stored and preparation starts. onEditorReady replays it, with the
     * stored mode, once ready. After ready it goes straight to the editor, and the mode is
     * remembered in lastSeekFlag.
     */
    public void seekTo(int position, int mode) {
        if (!ready) {
            startEditor();
            pendingSeekPosition = position;
            pendingSeekFlag = mode;
        } else if (editor != null) {
            editor.seekTo(position, mode);
            lastSeekFlag = mode;
        }
    }

    /**
     * Sends the duration as a last progress tick unless playback ended through an error or an
     * empty queue, then signals completion and restores the default volume stream.
     */
    public void onEditorStop(EnhanceVideoEditor nle) {
        if (playbackListener != null) {
            if (!playbackEnded) {
                playbackListener.onProgress(this, getDuration());
            }
            playbackListener.onCompletion(this);
        }
        removeCallbacks(progressRunnable);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void setShowPreview(boolean b) {
        this.showPreview = b;
    }


    /**
     * Needs the editor library initialised first, or it throws. It requests an OpenGL ES 3
     * context. Renderer status 1 is forwarded as info code 3, status 2 as info code 4, and other
     * statuses are dropped.
     */
    @Override
    public void initRenderer(boolean keepScale, int pixFormat, int colorDepth) {
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        setEGLContextClientVersion(3);

        setupEGLConfig(keepScale, pixFormat, colorDepth);

        renderer = new SurfaceRenderer(this);

        renderer.setRenderListener(new SurfaceRenderer.RenderListener() {
            @Override
            public void onRenderInfo(SurfaceRenderer renderer, int status, int errorCode, Object message) {
                if (infoListener != null) {
                    if (status == 1) {
                        infoListener.onInfo(editor, 3, errorCode, message);
                    } else if (status == 2) {
                        infoListener.onInfo(editor, 4, errorCode, message);
                    }
                }
            }
        });
        setRenderer(renderer);
    }

    public int getGetProgressDelayTime() {
        return progressDelayTime;
    }

    public boolean getCalcSquare() {
        return calcSquare;
    }

    /**
     * For example, with previewFrameRate 0 on a device that is not high-performance, this returns
     * 20. After setPreviewFrameRate(24) it returns 24.
     */
    public int getPreviewFrameRate() {
        return previewFrameRate <= 0 ? defaultPreviewFrameRate() : previewFrameRate;
    }

    public EnhancePlaybackView setPreviewFrameRate(int frameRate) {
        this.previewFrameRate = frameRate;
        return this;
    }


    /**
     * With multiAudio true, all audio already in the queue and the list is replaced. Matches are
     * collected first so the queue is not changed while being iterated. A null track then just
     * clears. The track stays in audioObjects so a later startEditor adds it again. Returns false
     * when there is no editor yet.
     */
    public boolean setAudio(AudioObject as, boolean multiAudio) {
        synchronized (this) {
            if (multiAudio && itemQueue != null) {
                ArrayList<M> temp = new ArrayList<>();
                for (Iterator iterator = itemQueue.iterator(); iterator.hasNext(); ) {
                    M el = (M) iterator.next();
                    if (el instanceof AudioObject) {
                        temp.add(el);
                    }
                }
                for (M el : temp) {
                    itemQueue.removeItem(el);
                }
            }
            if (multiAudio) {
                audioObjects.clear();
            }
            if (as != null) {
                audioObjects.add(as);
            }
            if (editor == null) {
                return false;
            }
            return editor.setAudio(as, multiAudio);
        }
    }


    /**
     * Items can only be queued before the editor is ready. Later changes go through applyItem. A
     * null item is rejected, and the queue is created on first use.
     */
    @Override
    public boolean addItem(M nleIn) {
        synchronized (this) {
            if (ready) {
                return false;
            }
            if (nleIn != null) {
                if (itemQueue == null) {
                    itemQueue = new EnhanceVideoEditor.MediaItemQueue();
                }
                return itemQueue.addItem(nleIn);
            }
        }
        return false;
    }

    public boolean applyTransition(T transition, VisualM background, boolean force, boolean append) {
        return applyItem(null, transition, background, force, append);
    }

    public boolean applyTransition(T transition, boolean append) {
        return applyTransition(transition, null, false, append);
    }



    /**
     * position goes in as the transition argument and mediaobject as the background. The
     * two-argument form below passes position as the item instead.
     */
    public boolean applyVisual(VisualM position, VisualM mediaobject, boolean forceUpdate, boolean append) {
        return applyItem(null, position, mediaobject, forceUpdate, append);
    }

    public boolean applyVisual(VisualM position, boolean append) {
        return applyItem(position, null, null, false, append);
    }

    /**
     * Before ready, this starts preparation and sets pausedWhileIdle, so onEditorReady seeks to 0
     * and pauses. After ready it pauses at once and stops progress and keep-screen-on.
     */
    public void pause() {
        if (!ready) {
            startEditor();
            pausedWhileIdle = true;
        } else if (editor != null) {
            editor.pause();
            removeCallbacks(progressRunnable);
            setKeepScreenOn(false);
            pausedWhileIdle = false;
        }
    }

    public void start() {
        playInternal(false);
    }

    @Override
    public void finalize() throws Throwable {
        // Runs the full release when the object is finalized. super.finalize runs even if release
        // throws.
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public boolean getAutoRepeat() {
        return this.autoRepeat;
    }

    /**
     * Reports 0 until the editor is ready, whereas getDuration asks the editor as soon as one
     * exists.
     */
    public int getCurrentPosition() {
        if (ready && editor != null) {
            return editor.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (editor != null) {
            return editor.getDuration();
        }
        return 0;
    }

    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    public int getMaximumＷＨ() {
        return maximumWH;
    }

    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return editor;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void stopPlayback() {
        if (ready && editor != null) {
            editor.stop();
        }
        removeCallbacks(progressRunnable);

        setKeepScreenOn(false);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * Returns the result of editor.refresh(), or false before the editor is ready.
     */
    public boolean isEditorActive() {
        if (ready && editor != null) {
            return editor.refresh();
        }
        return false;
    }

    /**
     * Stored for the next prepare, and pushed to a ready editor immediately.
     */
    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        if (ready && editor != null) {
            editor.setAutoRepeat(autoRepeat);
        }
    }

    /**
     * Drawable backgrounds are ignored. Colours reach the renderer through setBackgroundColor or
     * setViewBackgroundColor.
     */
    @Override
    public void setBackground(Drawable background) {

    }

    @Override
    public void setBackgroundColor(int colorBack) {
        if (renderer != null) {
            renderer.setBackgroundColor(colorBack);
        }
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    @Override
    public void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener listener) {
        extraDrawListener = listener;
    }

    public void setFixedAspectRatio(float ratio) {
        this.fixedAspectRatio = ratio;
    }

    public void setLayoutMode(int layout) {
        if (renderer != null) {
            renderer.setLayoutMode(layout);
        }
    }

    /**
     * Caps the value at the screen's longer side. For example, on a 1080x2340 screen a request of
     * 4096 becomes 2340 and 720 stays 720. The renderer gets it now; the editor gets it at the
     * next prepare.
     */
    public void setMaximumWH(int maximumWH) {
        this.maximumWH = Math.min(maximumWH, Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels));
        if (renderer != null) {
            renderer.setMaximumWH(this.maximumWH);
        }
    }

    public void setOnInfoListener(EnhanceVideoEditor.EditorInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPlaybackListener(EnhancePlaybackView.PlaybackListener listener) {
        this.playbackListener = listener;
    }

    public void setOnSeekCompleteListener(EnhanceVideoEditor.EditorSeekListener listener) {
        this.seekListener = listener;
    }

    public void setRequestAudioFocus(boolean enabled) {
        this.audioFocusEnabled = enabled;
    }

    public void setSWDecoderSize(int size) {
        this.swDecoderSize = size;
    }

    /**
     * Unlike setBackgroundColor, this paints both the view itself and the renderer.
     */
    public void setViewBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (renderer != null) {
            renderer.setViewBackgroundColor(color);
        }
    }

    public boolean setTransition(T transitionObject, boolean append){
        // The T is passed as the item argument with no transition, so applyItem takes the plain
        // update path.
        return applyItem(transitionObject, null, null, false, append);
    }

    /**
     * Replays deferred requests in a fixed order. A pending seek wins and cancels a deferred
     * pause. With nothing pending, playback is positioned at 0. Then a deferred start runs, then a
     * deferred pause seeks to 0 and pauses. onPrepared comes last. For example, seekTo(5000, 1)
     * followed by start() before ready gives editor.seekTo(5000, 1) and then start().
     */
    public void onEditorReady(EnhanceVideoEditor nle) {
        synchronized (this) {
            ready = true;
            editorPrepared = false;
            if (pendingSeekPosition >= 0) {
                seekTo(pendingSeekPosition, pendingSeekFlag);
                pendingSeekPosition = -1;
                pendingSeekFlag = 0;
                pausedWhileIdle = false;
            } else if (!pausedWhileIdle && !pendingStart) {
                seekTo(0, 0);
            }

            if (pendingStart) {
                pendingStart = false;
                start();
            }
            if (pausedWhileIdle) {
                seekTo(0, 0);
                pause();
            }
            if (playbackListener != null) {
                playbackListener.onPrepared(this);
            }
        }
    }


    public boolean isEditorReady() {
        return ready && editor != null;
    }


}
