// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which Maven Central does not serve:
// a player view: inflates the subclass's layout, shows the video on a TextureView and plays it
// with the shared GSYVideoManager, reporting progress and events to the options' listeners.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public abstract class GSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    protected String mUrl;
    protected boolean mLooping;
    protected boolean mTouchWidget = true;
    protected GSYSampleCallBack mCallBack;
    protected GSYVideoProgressListener mProgressListener;
    private MediaPlayer player;
    private Surface surface;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            GSYVideoManager manager = getGSYVideoManager();
            if (!manager.isCurrent(player)) {
                return;
            }
            int duration = manager.getDuration();
            int position = (int) manager.getCurrentPosition();
            if (mProgressListener != null && duration > 0) {
                // The second argument is always 100 here. In GSYVideoPlayer it reports the percent
                // buffered, so anything that draws a buffer bar from it will show the whole video
                // as loaded.
                mProgressListener.onProgress(position * 100 / duration, 100, position, duration);
            }
            postDelayed(this, 300);
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /**
     * fullFlag is ignored here. In GSYVideoPlayer it marks the view as the full-screen copy of a
     * player.
     */
    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
    }

    /** The controls laid over the video. */
    public abstract int getLayoutId();

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public void setUp(String url, boolean looping, boolean touchWidget, GSYSampleCallBack callBack,
                      GSYVideoProgressListener progressListener) {
        mUrl = url;
        mLooping = looping;
        mTouchWidget = touchWidget;
        mCallBack = callBack;
        mProgressListener = progressListener;
    }

    /** Prepares the source and starts playing it once ready. */
    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        final MediaPlayer mp = getGSYVideoManager().newPlayer();
        player = mp;
        if (mCallBack != null) {
            mCallBack.onStartPrepared(mUrl);
        }
        try {
            mp.setDataSource(mUrl);
            mp.setLooping(mLooping);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setOnPreparedListener(p -> {
                getGSYVideoManager().setPrepared(p);
                p.start();
                onPlayStateChanged(true);
                if (mCallBack != null) {
                    mCallBack.onPrepared(mUrl);
                }
                removeCallbacks(progressTask);
                post(progressTask);
            });
            mp.setOnCompletionListener(p -> {
                onPlayStateChanged(false);
                if (mCallBack != null) {
                    mCallBack.onAutoComplete(mUrl);
                }
            });
            mp.setOnErrorListener((p, what, extra) -> {
                onPlayStateChanged(false);
                if (mCallBack != null) {
                    mCallBack.onPlayError(mUrl, what, extra);
                }
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            onPlayStateChanged(false);
            if (mCallBack != null) {
                mCallBack.onPlayError(mUrl, e);
            }
        }
    }

    /** Called when playback starts or stops, for the controls. */
    protected void onPlayStateChanged(boolean playing) {
    }

    protected boolean isCurrentPlayer() {
        return getGSYVideoManager().isCurrent(player);
    }

    public void onVideoPause() {
        if (isCurrentPlayer()) {
            getGSYVideoManager().pause();
            onPlayStateChanged(false);
        }
    }

    /** True when this player's video went on playing. */
    public boolean onVideoResume() {
        if (isCurrentPlayer()) {
            getGSYVideoManager().start();
            onPlayStateChanged(true);
            return true;
        }
        return false;
    }

    public int getDuration() {
        return isCurrentPlayer() ? getGSYVideoManager().getDuration() : 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressTask);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (isCurrentPlayer()) {
            getGSYVideoManager().setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (isCurrentPlayer()) {
            getGSYVideoManager().setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
