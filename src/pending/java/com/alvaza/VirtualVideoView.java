/*
 * Hosts an EnhancePlaybackView that previews a VirtualVideo. Above it sits a PreviewFrameLayout
 * holding a caption layer (wordLayout). Playback calls (start, pause, seekTo, stop) go to the
 * playback view, with times converted between seconds and milliseconds. Internal playback, seek
 * and info callbacks are wrapped and relayed to the caller's listeners, and progress and seek also
 * drop caption editing outside the current time. Objects wait in pendingObjects until applyObjects
 * hands them to the playback view. build resets playback and asks the VirtualVideo given to
 * setBuildVirtualVideo to build into this view; without it, build only resets.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.ErrorHelper;
import com.alvaza.utils.internal.LibraryLoader;
import com.alvaza.utils.internal.VideoViewExtension;
import com.alvaza.utils.internal.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 控制画面的View，跟VirtualVideo对应。
 */
public final class VirtualVideoView extends FrameLayout implements PlayerControl {
    /**
     * Seek options for seekTo(float, int); seekTo ORs the option with 2, so CLOSEST_SYNC is sent
     * as 2 and CLOSEST as 3.
     */
    public final static int SEEK_OPTION_CLOSEST_SYNC = 0;
    public final static int SEEK_OPTION_CLOSEST = 1;
    /**
     * Final, so the constructor assigns it on every path, including a failed library load.
     */
    private final EnhancePlaybackView playbackView;
    /**
     * Namespace used to read android:background from the XML attributes.
     */
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    private PreviewFrameLayout previewFrame;
    private VideoViewExtension extVirtualVideoView;

    private VirtualVideo virtualVideo;
    private PlayerListener playerListener;
    private OnSeekCompleteListener seekCompleteListener;
    /**
     * Stays 0 until setPreviewAspectRatio runs; only the getter reads it here.
     */
    private float previewAspectRatio = 0.0F;
    /**
     * A value of 0 or less means no explicit maximum: getPreviewMaxWH then derives one from the
     * screen width, and setPreviewParams may set its own maximum.
     */
    private int previewMaxWH = 0;
    /**
     * Children tagged with a CaptionObject are caption views; any other child is removed at the
     * next removeInactiveCaptions call.
     */
    private FrameLayout wordLayout;
    /**
     * applyObjects does not empty this list; only cleanUp and reset clear it, so a second
     * applyObjects adds the same objects again.
     */
    private List<M> pendingObjects = new ArrayList<M>();

    /**
     * Set only by setBackgroundColor; setViewBackgroundColor does not change it.
     */
    private int backgroundColor;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

    /**
     * If the library is not yet initialized it is loaded first; a load failure is only printed,
     * and the finally block still creates the playback view.
     */
    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AlvaZa.isInitialized())
            playbackView = new EnhancePlaybackView(context, attrs);
        else {
            try {
                LibraryLoader.load(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            } finally {
                playbackView = new EnhancePlaybackView(context, attrs);
            }
        }
        // A background given as a resource reference is resolved through getResources, otherwise
        // read as a raw int, defaulting to black. A RuntimeException, including one from a null
        // attrs, leaves the default background in place.
        try {
            int color = attrs.getAttributeResourceValue(androidNamespace, "background", -1);
            if (color != -1)
                setViewBackgroundColor(getResources().getColor(color));
            else
                setViewBackgroundColor(attrs.getAttributeIntValue(androidNamespace, "background",
                        Color.BLACK));
        } catch (RuntimeException whatever) {

        }
        // Registered up front so seek completions reach seekCompleteListener as soon as one is
        // set.
        registerSeekListener();
        extVirtualVideoView = new VideoViewExtension(this, playbackView);
        // -1 is MATCH_PARENT and -2 WRAP_CONTENT: the playback view fills this layout, and
        // previewFrame, added later and so drawn on top, spans the width, wraps its height and is
        // centered.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        addView(playbackView, lp);
        previewFrame = new PreviewFrameLayout(context, null);
        wordLayout = new FrameLayout(context);
        lp = new FrameLayout.LayoutParams(-1, -2);
        lp.gravity = Gravity.CENTER;
        previewFrame.addView(wordLayout, new LayoutParams(-1, -1));
        addView(previewFrame, lp);
        // Audio focus is requested by default, and the software decoder area comes from the global
        // AlvaZa setting.
        setRequestAudioFocus(true);
        this.playbackView.setSWDecoderSize(AlvaZa.getSWDecoderArea());
    }

    /**
     * 移除所有当前时间之外的贴纸入场对象.
     *
     * @param currentTime 当前时间(s).
     * @see CaptionObject#quitEditCaptionMode(boolean, boolean)
     */
    private void removeInactiveCaptions(float currentTime) {
        // Walks backwards because removeView shifts the indices of later children.
        int count = wordLayout.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View childView = wordLayout.getChildAt(i);
            // Null children are skipped.
            if (childView == null) continue;
            Object tag = childView.getTag();
            if (tag instanceof CaptionObject) {
                CaptionObject captionObject = (CaptionObject) tag;
                // The range is inclusive: for a caption from 2 s to 5 s, 5.0 keeps it, while 5.1
                // makes it leave edit mode; its view stays in the layout.
                if (!(captionObject.getTimelineStart() <= currentTime && currentTime <= captionObject.getTimelineEnd())) {
                    captionObject.quitEditCaptionMode(false, false);
                }
            } else {
                wordLayout.removeView(childView);
            }
        }
    }

    private void registerSeekListener() {
        // Converts the editor's milliseconds to seconds (1500 becomes 1.5) and reads the field
        // when the callback fires, so a later listener replacement takes effect.
        this.playbackView.setOnSeekCompleteListener(new EnhanceVideoEditor.EditorSeekListener() {
            @Override
            public void onSeek(final EnhanceVideoEditor editor, final int msec) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(msec / 1000F);
                }
            }
        });
    }

    public void applyObjects() {
        // Holds the playback view's lock while adding every queued object.
        synchronized (playbackView) {
            for (M object : pendingObjects) {
                playbackView.addObject(object);
            }
        }
    }

    public void setPreviewParams(int maximumWH, float aspectRatio, boolean calcSquare) {
        // The maximum is applied only while no explicit previewMaxWH is set. The ratio and
        // calcSquare always apply, but previewAspectRatio is not updated.
        if (previewMaxWH <= 0)
            playbackView.setMaximumWH(maximumWH);
        playbackView.setFixedAspectRatio(aspectRatio);
        playbackView.setCalcSquare(calcSquare);
    }

    /**
     * @param a     音频对象
     * @param force 是否强制加载
     */
    public void addAudio(AudioObject a, boolean force) {
        playbackView.addAudio(a, force);
    }

    /**
     * 不能立刻生效
     *
     * @param object 贴纸,需要调用{@link #applyObjects()}生效
     */
    public void addObject(M object) {
        // Only queued; nothing reaches the playback view until applyObjects.
        pendingObjects.add(object);
    }

    public void bind(ViewBinder binder) {
        binder.bind(this, playbackView);
    }

    public boolean onPlayerError(int what, int extra, String msg) {
        if (playerListener != null) {
            // Known codes pass through unchanged. Any other code is reported as what = -101 with
            // the original code moved into extra, so the incoming extra is dropped; with no
            // listener the result is false.
            if (ErrorHelper.isKnownError(what))
                return playerListener.onPlayerError(what, extra, msg);
            return playerListener.onPlayerError(-101, what, msg);
        }
        return false;
    }

    public boolean applyTransition(VisualM current, VisualM next, boolean create, boolean pipMode) {
        return this.extVirtualVideoView.applyTransition(current, next, create, pipMode);
    }

    public boolean applyVisual(VisualM current, boolean pipMode) {
        return extVirtualVideoView.applyVisual(current, pipMode);
    }

    @Override
    public void build() {
        // Playback is reset first. An InvalidStateException from building is reported to the
        // listener as error -11 with its message rather than thrown.
        playbackView.resetPlayback();
        try {
            if (null != virtualVideo)
                virtualVideo.build(this);
        } catch (InvalidStateException e) {
            if (null != playerListener)
                playerListener.onPlayerError(-11, 0, e.getMessage());
        }
    }

    public void cleanUp() {
        Log.i("AlvaZa(VirtualVideoView)", "cleanUp ");
        // Clears the queue, the playback view, the fit mode and the playback listener and video.
        // seekCompleteListener and the extension's video are kept.
        pendingObjects.clear();
        playbackView.cleanUp();
        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
        playerListener = null;
        this.virtualVideo = null;
    }

    @Override
    public void finalize() throws Throwable {
        // Runs cleanUp when the view is garbage collected; super.finalize runs even if cleanUp
        // throws.
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @param ms EnhanceCovert时间戳(ms)
     * @return 修正后时间戳(ms)
     */
    public int getCorrectTimeStamp(int ms) {
        // Snaps a time to the nearest frame boundary. At 30 fps, 1020 ms gives 30.6 frames,
        // rounded to 31; then 31 * 1000 / 30 = 1033 with integer division.
        float fTimeStamp = ms * playbackView.getPreviewFrameRate();
        fTimeStamp /= 1000F;
        int timeStamp = (int) (fTimeStamp + 0.5f);
        timeStamp = timeStamp * 1000 / playbackView.getPreviewFrameRate();
        return timeStamp;
    }

    /**
     * @param s EnhanceCovert时间戳(s)
     * @return 修正后时间戳(s)
     */

    public float getCorrectTimeStampS(float s) {
        // Seconds are truncated to whole milliseconds first: 1.0205 s becomes 1020 ms, then 1033
        // ms, returned as 1.033.
        return getCorrectTimeStamp((int) (s * 1000)) / 1000F;
    }

    @Override
    public float getCurrentPosition() {
        // The playback view reports milliseconds; this returns seconds.
        return playbackView.getCurrentPosition() / 1000F;
    }

    @Override
    public float getDuration() {
        return playbackView.getDuration() / 1000F;
    }

    public VideoViewExtension getExtVirtualVideoView() {
        return extVirtualVideoView;
    }

    public EnhancePlaybackView getPlaybackPreview() {
        return playbackView;
    }

    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    /**
     * 获取设置的预览最大宽高值
     */
    public int getPreviewMaxWH() {
        // An explicit maximum wins. Otherwise a 1080-pixel screen gives 960, a 720-pixel screen
        // gives 640, and a 480-pixel screen gives 480.
        if (previewMaxWH > 0)
            return previewMaxWH;
        int w = Math.min(CoreUtils.getMetrics().widthPixels, 960);
        // 屏幕宽度不足960时限制在640以内
        if (w < 960)
            w = Math.min(640, CoreUtils.getMetrics().widthPixels);
        return w;
    }

    public int getVideoHeight() {
        return playbackView.getVideoHeight();
    }

    public int getVideoWidth() {
        return playbackView.getVideoWidth();
    }

    public FrameLayout getWordLayout() {
        return wordLayout;
    }

    public boolean isBuilt() {
        return playbackView.isBuilt();
    }

    @Override
    public boolean isPlaying() {
        return playbackView.isPlaying();
    }

    @Deprecated
    public boolean isReleasePlaybackOnPause() {// 不释放
        // Always false; the setter below does nothing.
        return false;
    }

    @Override
    public void pause() {
        Log.i("AlvaZa(VirtualVideoView)", "pause");
        playbackView.pause();
    }
    public void refresh(){
        playbackView.isEditorActive();
    }
    /**
     * 注册自定义滤镜
     *
     * @param filter 自定义滤镜
     */
    public int registerCustomFilter(VisualCustomFilter filter) {
        // Registers the filter's internal form and returns whatever int the playback view gives
        // back.
        return this.playbackView.registerCustomFilter(filter.getFilterInternl());
    }

    /**
     * 恢复状态
     */
    @Override
    public void reset() {
        // Unlike cleanUp, this keeps the listeners and fit mode, but it also detaches the extra
        // draw listener.
        playbackView.setExtraDrawListener(null);
        playbackView.resetPlayback();
        pendingObjects.clear();
        this.virtualVideo = null;
    }

    /**
     * 定位到指定时间戳的图像
     *
     * @param second 秒
     */
    @Override
    public void seekTo(float second) {
        // Uses option 5, which is none of the named constants; ORed with 2 it becomes 7.
        seekTo(second, 5);
    }

    /**
     * 定位到指定的时间戳<br/>
     * 同时移除当前时间之外的字幕编辑状态
     *
     * @param second         s
     * @param seekCloseOnSeq 定位选项
     */
    public void seekTo(float second, int seekCloseOnSeq) {
        Log.d("AlvaZa(VirtualVideoView)", String.format(Locale.getDefault(), "seekTo:%.4f", second));

        // Captions are pruned even for a negative time, but the seek and sync happen only for
        // times of 0 or more. Seconds are truncated to milliseconds, so 1.2345 s seeks to 1234 ms.
        removeInactiveCaptions(second);
        if (second >= 0) {
            playbackView.seekTo((int) (second * 1000), 2 | seekCloseOnSeq);
            // Once the seek is requested, the built VirtualVideo's position is synced.
            if (virtualVideo != null)
                virtualVideo.syncPosition();
        }
    }

    /**
     * 设置长宽比的模式:全屏，保持视频长宽比,满屏
     *
     * @param mode 缩放模式
     */
    public void setAspectRatioFitMode(final AspectRatioFitMode mode) {
        Log.i("AlvaZa(VirtualVideoView)", "AspectRatioFitMode :" + (null != mode ? mode : "null"));

        // A null mode, or one not listed below, is stored but leaves the playback view's layout
        // mode unchanged.
        aspectRatioFitMode = mode;
        if (mode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            playbackView.setLayoutMode(0);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            playbackView.setLayoutMode(1);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            playbackView.setLayoutMode(2);
        }

    }

    public void setAutoRepeat(boolean autoRepeat) {
        Log.i("AlvaZa(VirtualVideoView)", "setAutoRepeat :" + autoRepeat);
        playbackView.setAutoRepeat(autoRepeat);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides the View method and sends the color to the playback view instead of the
        // FrameLayout's own background.
        backgroundColor = color;
        playbackView.setBackgroundColor(color);
    }

    /**
     * 将编辑选择的VirtualVideo结果对象传入该控制面板
     *
     * @param virtualVideo 编辑结果对象
     */

    public void setBuildVirtualVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
        // The extension needs the same video for applyTransition and applyVisual.
        this.extVirtualVideoView.setVirtualVideo(virtualVideo);
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        // Null detaches the info callback; otherwise the wrapper drops the editor argument.
        if (listener == null)
            playbackView.setOnInfoListener(null);
        else
            playbackView.setOnInfoListener(new EnhanceVideoEditor.EditorInfoListener() {

                @Override
                public boolean onInfo(EnhanceVideoEditor ed, int what, int extra, Object object) {
                    return listener.onInfo(what, extra, object);
                }
            });
    }

    @Override
    public void setOnPlaybackListener(PlayerListener l) {
        // Null detaches the internal listener but keeps the stored playerListener, so
        // onPlayerError still reaches it.
        if (null == l) {
            playbackView.setOnPlaybackListener(null);
            return;
        }
        playerListener = l;
        this.playbackView.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {

            @Override
            public void onProgress(EnhancePlaybackView ed, int msec) {
                // Runs on every progress tick, so caption editing outside the current time ends
                // during playback, not just on seek.
                float ts = msec * 1F / 1000F;
                removeInactiveCaptions(ts);
                if (playerListener != null)
                    playerListener.onGetCurrentPosition(ts);
            }

            @Override
            public void onPrepared(final EnhancePlaybackView ed) {
                // With expanding mode the frame takes the view's own proportions, otherwise the
                // video's; + 0.0F forces float division, so 1920 by 1080 gives about 1.778.
                if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    if (previewFrame != null)
                        previewFrame.setAspectRatio(playbackView.getWidth() / (playbackView.getHeight() + 0.0F));
                } else {
                    if (previewFrame != null)
                        previewFrame
                                .setAspectRatio(playbackView.getVideoWidth() / (playbackView.getVideoHeight() + 0.0F));
                }
                if (null != playerListener)
                    playerListener.onPlayerPrepared();
            }

            @Override
            public boolean onError(EnhancePlaybackView ed, int what, int extra) {
                // Playback errors go through onPlayerError with a null message, so unknown codes
                // become -101 there.
                return VirtualVideoView.this.onPlayerError(what, extra, null);
            }

            @Override
            public void onCompletion(EnhancePlaybackView ed) {
                // The position is synced before the listener hears of completion.
                if (virtualVideo != null)
                    virtualVideo.syncPosition();
                if (null != playerListener)
                    playerListener.onPlayerCompletion();
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        // A non-null listener is stored and is reached through the internal seek callback, which is
        // registered again here. Null detaches that callback itself.
        if (listener != null) {
            this.seekCompleteListener = listener;
            registerSeekListener();
        } else
            this.playbackView.setOnSeekCompleteListener(null);
    }

    /**
     * 设置预览宽高比
     *
     * @param aspectRatio 宽/高比
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        // Passes 0, which clears previewMaxWH so getPreviewMaxWH falls back to the screen-based
        // value.
        setPreviewAspectRatio(0, aspectRatio);
    }

    /**
     * 设置预览宽高比,maximumWH:预览宽高最大值,大于0时生效.
     *
     * @param maximumWH   预览宽高最大值
     * @param aspectRatio 宽/高比
     */
    public void setPreviewAspectRatio(int maximumWH, float aspectRatio) {
        previewMaxWH = maximumWH;
        playbackView.setFixedAspectRatio(aspectRatio);
        // A maximum of 0 or less leaves the playback view's earlier maximum untouched.
        if (previewMaxWH > 0)
            playbackView.setMaximumWH(maximumWH);
        this.previewAspectRatio = aspectRatio;
    }

    public void setPreviewFrameRate(int frameRate) {
        // The rate is clamped to 0..30. 0 selects the playback view's default rate, so the divisor
        // in getCorrectTimeStamp is never 0.
        frameRate = Math.min(30, Math.max(0, frameRate));
        playbackView.setPreviewFrameRate(frameRate);
    }

    @Deprecated
    public void setReleasePlaybackOnPause(boolean release) {
    }

    public void setRequestAudioFocus(boolean focus) {
        playbackView.setRequestAudioFocus(focus);
    }

    /**
     * 设置软解码时的分辨率(面积),EG：640*480为307200
     */
    @Deprecated
    public void setSWDecoderSize(int area) {
        playbackView.setSWDecoderSize(area);
    }

    public void setViewBackgroundColor(int color) {
        playbackView.setViewBackgroundColor(color);
    }

    public void setZOrder(boolean onTop, boolean mediaOverlay) {
        // Both settings go to the playback view, not to this FrameLayout.
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(mediaOverlay);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        playbackView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * 设置VideoView是否置顶
     */
    public void setZOrderOnTop(boolean onTop) {
        playbackView.setZOrderOnTop(onTop);
    }

    @Override
    public void start() {
        Log.i("AlvaZa(VirtualVideoView)", "start ");
        playbackView.start();
    }

    @Override
    public void start(float timestamp) {
        // Seeks with option 3 (2 | SEEK_OPTION_CLOSEST) and then starts; a negative timestamp
        // skips the seek and starts from the current position.
        seekTo(timestamp, SEEK_OPTION_CLOSEST);
        Log.i("AlvaZa(VirtualVideoView)", "start ");
        playbackView.start();
    }

    @Override
    public void stop() {
        Log.i("AlvaZa(VirtualVideoView)", "stop");
        // Playback stops first, then the built VirtualVideo is told to stop.
        playbackView.stop();
        if (virtualVideo != null)
            virtualVideo.stopPlayback();
    }
}
