/*
 * Shows an FEngine composition on an OpenGL surface. setupComposition turns the engine's
 * composition layer and music list into segment playlists, gives them to a MultiTrackPlayer and
 * attaches a CompositionRenderer that draws frames on demand. Each time the renderer asks the
 * TimeSource for a time, a main-thread message reads the player position into currentPosition and
 * notifies the progress listener, so progress moves only while frames are drawn. start() only sets
 * a pending flag; pollPlayerStart then waits until the player is prepared and the first frame is
 * drawn before it starts the player. setEngine or build must run before start, and reset clears
 * the engine's layer and music.
 */
package com.syvitia.video.framework.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.syvitia.video.framework.player.exoplayer.CompositePlayer;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import vdeg.framework.CompositionRenderer;
import vdeg.framework.MediaPlayerImpl;
import vdeg.framework.MediaSegment;
import vdeg.framework.MultiTrackPlayer;
import vdeg.framework.PlayerCallback;
import vdeg.framework.TimelineUtils;

public class FPreview extends GLSurfaceView {

    private static final String TAG = FPreview.class.getSimpleName();

    /** The multiple track mediaplayer for playback */
    private final MultiTrackPlayer player;

    /** The composition renderer */
    private CompositionRenderer renderer;

    /** The composition engine */
    private FEngine engine;

    /** The progress listener */
    private OnProgressListener progressListener;

    /** The player listener */
    private PlayerListener playerListener;

    /** The preview width and height aspect ratio */
    private float previewAspectRatio = -1;

    /** while start scheduled and pending */
    private boolean playing = false;

    /** The last reported playback position */
    private volatile long currentPosition = 0;

    /** The progress refreshing message: MSG_UPDATE_PROGRESS */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS) {
                // The field is volatile because this main-thread write is read by the TimeSource
                // on the GL thread.
                currentPosition = player.getCurrentPosition();
                if (progressListener != null) {
                    progressListener.onProgress(currentPosition);
                }
            }
            // The Handler is not subclassed, so returning false does not change how the message is
            // handled.
            return false;
        }
    });

    public FPreview(Context context) {
        super(context);
        player = new CompositePlayer();
        initView(context);
    }

    public FPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new CompositePlayer();
        initView(context);
    }

    public FPreview(Context context, AttributeSet attrs, boolean advanced) {
        super(context, attrs);
        // A true advanced flag picks CompositePlayer and false picks MediaPlayerImpl; the
        // two-argument constructors always use CompositePlayer.
        player = advanced ? new CompositePlayer() : new MediaPlayerImpl();
        initView(context);
    }

    public FPreview(Context context, boolean advanced) {
        super(context);
        player = advanced ? new CompositePlayer() : new MediaPlayerImpl();
        initView(context);
    }

    private void initView(Context context) {
        setEGLContextClientVersion(3);

        // Requests 8 bits for each RGBA channel with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        // Creating and destroying the context here keeps the pair symmetric; destroyContext frees
        // only the context this factory made.
        setEGLContextFactory(new EGLContextFactory() {
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                int[] atts = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE};
                EGLContext ctx = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                        atts);
                return ctx;
            }

            public void destroyContext(EGL10 egl, EGLDisplay display,
                                       EGLContext context) {
                egl.eglDestroyContext(display, context);
            }
        });

        setEGLWindowSurfaceFactory(new GLSurfaceView.EGLWindowSurfaceFactory() {
            public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
                                                  EGLConfig config, Object nativeWindow) {
                // The attribute list holds no settings, only the EGL_NONE terminator.
                int[] att = {
                        EGL10.EGL_NONE
                };
                return egl.eglCreateWindowSurface(display, config, nativeWindow, att);
            }

            public void destroySurface(EGL10 egl, EGLDisplay display,
                                       EGLSurface surface) {
                egl.eglDestroySurface(display, surface);
            }
        });

        // The renderer calls getTime while drawing; it returns the cached position and queues a
        // refresh, so a frame uses the value from the previous refresh and the player is only read
        // on the main thread.
        renderer = new CompositionRenderer(this, new CompositionRenderer.TimeSource() {
            @Override
            public long getTime() {
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                return currentPosition;
            }
        });

        setRenderer(renderer);

        // Frames are drawn only on requestRender until pollPlayerStart switches to continuous
        // mode; completion, stop and pause switch back.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Setup the composition
     */
    private void setupComposition() {
        // Without an engine or a composition layer nothing is built, and the player keeps its
        // previous sources.
        if (engine == null) {
            return;
        }
        if (engine.getCompositionLayer() != null) {
            TimelineUtils.dumpLayerTree(engine.getCompositionLayer(), 1);
            // The layer is locked before its segments are read, and the layer tree is dumped at
            // depth 1 for logging.
            engine.getCompositionLayer().lock();

            ArrayList<ArrayList<MediaSegment>> playlists = TimelineUtils.buildVideoSegments(
                    engine.getCompositionLayer(), engine.getMusicList(), true);
            if (playlists == null) {
                return;
            }

            ArrayList<ArrayList<MediaSegment>> musicSegments = null;
            // An empty or null music list leaves musicSegments null, so only the video playlists
            // are set.
            if (engine.getMusicList() != null && engine.getMusicList().size() > 0) {
                musicSegments = TimelineUtils.buildMusicSegments(engine.getMusicList());
            }

            try {
                player.setListener(new PlayerCallback() {
                    @Override
                    public void onPrepared() {
                        if (playerListener != null) {
                            playerListener.onPlayerPrepared();
                        }
                    }

                    @Override
                    public void onCompletion() {
                        // On completion the view stops redrawing continuously, so the last frame
                        // stays on screen.
                        setRenderMode(RENDERMODE_WHEN_DIRTY);
                        if (playerListener != null) {
                            playerListener.onPlayerCompletion();
                        }
                    }
                });
                player.setDataSources(getContext(), playlists, musicSegments);

                // Posting to the view's queue runs attach after setDataSources has returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        renderer.attach(player, engine.getCompositionLayer());
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void prepareMusic() {
        if (engine == null) {
            return;
        }
        ArrayList<ArrayList<MediaSegment>> musicSegments = null;
        // A null or empty list passes null music segments to the player.
        if (engine.getMusicList() == null || engine.getMusicList().size() <= 0) {
            // no music to prepare
        } else {
            musicSegments = TimelineUtils.buildMusicSegments(engine.getMusicList());
        }

        try {
            player.setListener(new PlayerCallback() {
                @Override
                public void onPrepared() {
                    if (playerListener != null) {
                        playerListener.onPlayerPrepared();
                    }
                }

                @Override
                public void onCompletion() {
                    setRenderMode(RENDERMODE_WHEN_DIRTY);
                    if (playerListener != null) {
                        playerListener.onPlayerCompletion();
                    }
                }
            });

            // Only the music sources are set here; the video playlists are not rebuilt.
            player.setDataSources(getContext(), musicSegments);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 50 ms. If the player is prepared but the renderer has textures and no drawn
     * frame yet, it requests a render and keeps polling. The waitTime array lets the runnable
     * update its counter. After 80 reposts waitTime reaches 4000, and the next tick reports error
     * -100 with 4000 as the position. If pause or stop clears playing, the next tick ends quietly.
     */
    void pollPlayerStart() {
        final int delay = 50;
        final int timeout = 4000;

        final int[] waitTime = {0};
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playing && player.isPrepared()) {
                    if (renderer.isTexturesReady()) {
                        if (renderer.isFrameRendered()) {
                            setRenderMode(RENDERMODE_CONTINUOUSLY);
                            player.start();
                            playing = false;
                            return;
                        } else {
                            requestRender();
                        }
                    }
                }

                if (waitTime[0] < timeout && playing) {
                    postDelayed(this, delay);
                    waitTime[0] += delay;
                    return;
                }

                if (playing && waitTime[0] >= timeout) {
                    if (playerListener != null) {
                        playerListener.onPlayerError(-100, waitTime[0], "Player start delay");
                    }
                }

                playing = false;
            }
        }, delay);
    }

    /**
     * Also true while a start is still pending and the player has not started yet.
     */
    public final boolean isPlaying() {
        return player.isPlaying() || playing;
    }

    public final void start() {
        // A second start while one is pending does not begin another poll loop.
        if (playing) {
            return;
        }

        playing = true;
        pollPlayerStart();
    }

    public final void stop() {
        playing = false;
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        player.stop();
    }

    public final void pause() {
        // Pausing during a pending start only cancels it; the player is not touched.
        if (playing) {
            playing = false;
            return;
        }

        setRenderMode(RENDERMODE_WHEN_DIRTY);
        player.pause();
    }

    /**
     * Stops, rewinds, prepares the player again and schedules the renderer's release. It then
     * clears the engine's transformers, layer and music, so build does nothing until a new layer
     * is set.
     */
    public final void reset() {
        stop();
        seekTo(0);
        player.prepare();
        currentPosition = 0;
        renderer.scheduleRelease();

        if (engine != null) {
            engine.releaseAllTransformers();
            engine.setCompositionLayer(null);
            engine.setMusicList(null);
        }
    }

    /**
     * Unlike reset, this leaves the engine's composition and music in place.
     */
    public final void release() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        player.prepare();

        renderer.scheduleRelease();
    }

    public final void seekTo(long msec) {
        player.seekTo(msec);
        // The new position is redrawn only when the renderer already has textures; otherwise the
        // screen is left as it is.
        if (renderer.isTexturesReady()) {
            requestRender();
        }
    }

    public final void refresh() {
        requestRender();
    }

    public final void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public final void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * reset runs right away, while renderer.reset is posted to run after detaching finishes.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        reset();
        post(new Runnable() {
            @Override
            public void run() {
                renderer.reset();
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Shrinks one side to fit the ratio. With 1080x1920 and ratio 16/9 (1.78 > 0.5625), height
        // becomes 1080/1.78 = 607. With ratio 0.5 (< 0.5625), width becomes 1920*0.5 = 960.
        if (previewAspectRatio > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            float wh = width / (float) height;
            if (previewAspectRatio > wh) {
                height = (int) (width / previewAspectRatio);
            } else {
                width = (int) (height * previewAspectRatio);
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Requests a render and returns the renderer's bitmap.
     */
    public Bitmap captureFrame() throws InterruptedException {
        // Blocks the calling thread for 150 ms to give the GL thread time to draw, then returns
        // whatever bitmap the renderer holds at that point.
        requestRender();
        Thread.sleep(150);
        return renderer.getBitmap();
    }

    /**
     * seek to first frame and prepare sound
     */
    public void rewind() {
        if (engine == null) {
            return;
        }
        // Pauses, returns to the first frame and rebuilds only the music sources through
        // prepareMusic.
        pause();
        seekTo(0);
        currentPosition = 0;
        prepareMusic();
    }

    /**
     * Sets the engine and builds the preview from it.
     */
    public void setEngine(FEngine engine) {
        // Setting the engine builds the composition right away.
        this.engine = engine;
        build();
    }

    /**
     * Builds the playback from the {@link FEngine}'s composition layer.
     */
    public final void build() {
        if (engine == null) {
            return;
        }
        setupComposition();
    }

    /**
     * The cached value changes only when the renderer asks for time; getPlayerCurrentPosition
     * reads the player directly.
     */
    public final long getCurrentPosition() {
        return currentPosition;
    }

    private static final int MSG_UPDATE_PROGRESS = 1;

    public final long getDuration() {
        return player.getDuration();
    }

    public final long getPlayerCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * The default of -1, like any value of zero or less, means the measured size is not changed.
     */
    public final float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    /** The progress listener */
    public interface OnProgressListener {

        void onProgress(long currentPosition);
    }

    /**
     * onPlayerError is called with code -100 and the milliseconds waited when a start times out.
     */
    public interface PlayerListener {

        /**
         * player ready to play
         */
        void onPlayerPrepared();

        /**
         * playback complete
         */
        void onPlayerCompletion();

        /**
         * player error occur
         */
        void onPlayerError(int errorCode, int currentPosition, String msg);
    }

    public final void setPreviewAspectRatio(float previewAspectRatio) {
        this.previewAspectRatio = previewAspectRatio;
        // requestLayout makes onMeasure run again with the new ratio.
        this.requestLayout();
    }

    public final int getVideoWidth() {
        // Reports the measured view width, which already includes the aspect-ratio fitting.
        return getMeasuredWidth();
    }

    public final int getVideoHeight() {
        return getMeasuredHeight();
    }
}
