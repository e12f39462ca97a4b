/*
 * Lets the user pick a fixed-length segment of a replacement clip and returns the clip with the
 * new trim. start3 passes the scene list through IntentCache and the media and fixed length as
 * Intent extras. onCreate reads them, builds the views, attaches the player listener and loads the
 * preview, in that order. Once the player is prepared, onPrepared sets up the range bar and posts
 * message 106 to setupPreview, which fills the fixed-length trim view. Trim edits rewrite the
 * shared trimInfo through onTrimChanged. The player listener keeps playback between nStart and
 * nEnd, and the OK button writes TStart and TEnd back to the media and returns it.
 */
package com.cylerix.function.replace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.model.VideoOb;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.VideoThumbNailAlterView;
import com.cylerix.view.extrangseekbar.TrimRangeSeekbarPlus;
import com.cylerix.view.extrangseekbar.VideoTrimFixedView;

import java.util.List;

import app.editor.log.UiLogger;
import app.ui.lifecycle.LifecycleListener;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.IntentCache;
import app.permission.TimeFormatter;

public class ReplaceActivity extends BaseActivity<LifecycleListener> {
    /**
     * The context must be an Activity because of the cast. The scene list travels through
     * IntentCache rather than the Intent, and the caller gets the result through onActivityResult
     * with requestCode.
     */
    public static void start3(Context context, List<Scene> sceneList, MediaObject mediaObject, float fixDuration, int requestCode) {
        Intent intent = new Intent(context, ReplaceActivity.class);
        IntentCache.getInstance().put("intent_extra_scene", sceneList);
        intent.putExtra("extra_replace", mediaObject);
        intent.putExtra("param_singlefixtrim_duration", fixDuration);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public PreviewFrameLayout previewLayout;
    public VirtualVideoView videoView;


    /**
     * Cleared on the first onPrepared, so onResume restarts playback only after the player has
     * been prepared once.
     */
    public boolean firstPlay = true;
    /**
     * Last position in milliseconds that seekTo actually sent to the player; seekTo compares new
     * requests against it.
     */
    public long lastProgress = 0;

    public TextView okButton;
    public ImageView closeButton;
    public TextView durationText;
    public VideoTrimFixedView fixedTrimView;
    public TrimRangeSeekbarPlus rangeSeekBar;
    public VideoThumbNailAlterView thumbView;
    /**
     * Segment length in seconds. onCreate lowers it to the clip's real duration when that is
     * shorter.
     */
    public float fixedDuration = 0;
    /**
     * Requested segment length in milliseconds, taken before fixedDuration is clamped. A 5 s
     * request on a 3 s clip leaves fixedDuration at 3 and this at 5000.
     */
    public int maxDurationMs = 0;
    public float aspectRatio;
    /**
     * Trim state shared by all callbacks: nStart and nEnd are playback positions, while rStart,
     * rEnd, TStart and TEnd are those positions scaled by the clip speed.
     */
    public VideoOb trimInfo;
    public MediaObject sourceMedia;
    public MediaObject editMedia;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 106:
                    // Message 106 is posted from onPrepared with a copy trimmed to TStart..TEnd.
                    // Handling it here runs setupPreview after the prepare callback has returned.
                    ReplaceActivity.this.setupPreview((MediaObject) msg.obj);
                    break;
            }
        }
    };

    private void onPlayButtonClick(View v) {
        togglePlayback();
    }

    public View.OnClickListener clickListener = (view) -> ReplaceActivity.this.onPlayButtonClick(view);

    public ImageView playButton;
    public VirtualVideo virtualVideo;
    public TrimRangeSeekbarPlus.onRangDurationListener rangeListener = new TrimRangeSeekbarPlus.onRangDurationListener() {
        @Override
        public void onItemVideoChanged(long start, long end) {
            ReplaceActivity.this.onTrimChanged(start, end);
        }

        @Override
        public void onItemVideoChanging(long start, long end) {
            // While a handle is dragged the duration text and preview follow the start edge;
            // trimInfo is updated only on onItemVideoChanged.
            ReplaceActivity.this.updateDurationText(start, end);
            if (ReplaceActivity.this.sourceMedia != null) {
                ReplaceActivity.this.seekTo(start);
            }
        }

        @Override
        public void onItemVideoPasue(int progress) {
            ReplaceActivity.this.pausePlayback();
            ReplaceActivity.this.seekTo(progress);
        }

        @Override
        public void onSeekto(long progress) {
            ReplaceActivity.this.seekTo(progress);
        }
    };

    public final void notifyRangeChanged() {
        // Pushes the range bar's current selection through the listener, so onTrimChanged rewrites
        // trimInfo from it.
        long start = rangeSeekBar.getSelectedMinValue();
        long end = rangeSeekBar.getSelectedMaxValue();
        rangeListener.onItemVideoChanged(start, end);
    }

    public final String formatDuration(long durationMs) {
        // Negative durations are shown as zero.
        return TimeFormatter.formatTime(Math.max(0, durationMs), true, true);
    }

    public final void prepareVideo() {
        // Resets the player and builds a one-scene preview from a copy of the source. The copy has
        // its clip and show rects cleared and its trim opened to the full intrinsic duration. The
        // trim range is enforced later by the playback listener, not by the media.
        videoView.resetPlayer();
        virtualVideo.reset();
        Scene scene = new Scene();
        editMedia = sourceMedia.copy();
        editMedia.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        editMedia.setClipRect(null);
        editMedia.setShowRect(null);
        editMedia.setTrim(0.0F, editMedia.getIntrinsicDuration());
        scene.replaceMediaObject(editMedia);
        virtualVideo.addScene(scene);
        // With auto-repeat off, reaching the end triggers onCompletion instead of looping.
        videoView.setAutoRepeat(false);
        virtualVideo.build(videoView);
    }

    public final void setupPlayerListener() {
        videoView.setOnPlaybackListener(new PlayerListener.Listener() {
            @Override
            public void onPlayStateChanged(int progress, boolean playing) {
                rangeSeekBar.setProgress((long) progress);
                // A position more than 50 ms before the trim start is moved back to nStart, so
                // playback does not run ahead of the segment.
                if (progress < (EditorUtils.secondsToMillis(trimInfo.nStart) - 50)) {
                    videoView.seekToFraction(trimInfo.nStart);
                }

                // Past the trim end: jump back to the start and pause
                if (progress > EditorUtils.secondsToMillis(trimInfo.nEnd)) {
                    videoView.seekToFraction(trimInfo.nStart);
                    // The shown progress is clamped to the trim end even though the player has
                    // moved back to the start.
                    progress = EditorUtils.secondsToMillis(trimInfo.nEnd);
                    rangeSeekBar.setProgress((long) progress);
                    pausePlayback();
                    fixedTrimView.setProgress((long) progress);
                } else {
                    fixedTrimView.setProgress((long) progress);
                }
            }

            @Override
            public void onCompletion() {
                UiLogger.logDebug("ReplaceActivity", "onPlayerCompletion");
                // Completion rewinds to nStart, the playback-time start.
                videoView.seekToFraction(trimInfo.nStart);
                pausePlayback();
                playButton.setImageResource(R.drawable.svg_play2_2_22dp);
                playButton.setVisibility(View.VISIBLE);
                rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
            }

            @Override
            public boolean onError(int extra, int error) {
                Log.e("ReplaceActivity", "Player error:" + extra + "," + error);
                DialogToastUtils.dismissProgress();
                DialogToastUtils.showAlertDialogSafe(ReplaceActivity.this, "", ReplaceActivity.this.getString(R.string.preview_error), ReplaceActivity.this.getString(R.string.sure), null, null, null);
                return false;
            }

            @Override
            public void onPrepared() {
                if (ReplaceActivity.this.firstPlay) {
                    ReplaceActivity.this.firstPlay = false;
                }

                if (ReplaceActivity.this.trimInfo != null) {
                    // The bar spans the clip in playback time: a 10 s clip at speed 2 gives a 5 s
                    // span.
                    int maxMs = EditorUtils.secondsToMillis(ReplaceActivity.this.sourceMedia.getIntrinsicDuration() / ReplaceActivity.this.sourceMedia.getSpeed());
                    ReplaceActivity.this.rangeSeekBar.setDuration((long) maxMs);
                    ReplaceActivity.this.rangeSeekBar.setSeekBarRangeValues((long) EditorUtils.secondsToMillis(ReplaceActivity.this.trimInfo.nStart), (long) EditorUtils.secondsToMillis(ReplaceActivity.this.trimInfo.nEnd));
                    ReplaceActivity.this.rangeSeekBar.setProgress((long) EditorUtils.secondsToMillis(ReplaceActivity.this.trimInfo.nStart));
                    ReplaceActivity.this.updateDurationText((long) EditorUtils.secondsToMillis(ReplaceActivity.this.trimInfo.nStart), (long) EditorUtils.secondsToMillis(ReplaceActivity.this.trimInfo.nEnd));
                    // The copy carries the speed-scaled TStart..TEnd trim that setupPreview
                    // receives.
                    MediaObject copy = ReplaceActivity.this.sourceMedia.copy();
                    copy.setTrim(ReplaceActivity.this.trimInfo.TStart, ReplaceActivity.this.trimInfo.TEnd);
                    ReplaceActivity.this.handler.sendMessage(ReplaceActivity.this.handler.obtainMessage(106, copy));
                }

            }
        });
    }

    public final void initViews() {
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);

        okButton = (TextView) findView(R.id.tvOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceActivity.this.finishWithResult();
            }
        });
        closeButton = (ImageView) findView(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceActivity.this.finish();
            }
        });
        playButton = (ImageView) findView(R.id.ivPlayerState);
        playButton.setOnClickListener(clickListener);
        durationText = (TextView) findView(R.id.tvRemainDuration);
        thumbView = (VideoThumbNailAlterView) findView(R.id.split_videoview);
        rangeSeekBar = (TrimRangeSeekbarPlus) findView(R.id.m_extRangeSeekBar);
        fixedTrimView = (VideoTrimFixedView) findView(R.id.vtfv_fixed);
        // The fixed-length trim view is the visible selector; setupPreview later hides the range
        // bar and thumbnails.
        fixedTrimView.setCanMoveInBox(true);
        fixedTrimView.setVisibility(View.VISIBLE);
        fixedTrimView.setListener(new VideoTrimFixedView.OnChangeListener() {
            @Override
            public void OnChanged(long start, long end) {
                ReplaceActivity.this.onTrimChanged(start, end);
            }

            @Override
            public void OnChangedFinish() {
                // When a drag ends, playback resumes if it is not already running.
                if (videoView != null && !videoView.isPlayRequested()) {
                    startPlayback();
                }
            }

            @Override
            public void OnPause() {
                ReplaceActivity.this.pausePlayback();
            }

            @Override
            public void OnSeek(long position) {
                // Seeks from the trim view are ignored while playback is running.
                if (videoView.isPlayRequested()) return;
                ReplaceActivity.this.seekTo(position);
            }
        });
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setMoveMode(false);
        rangeSeekBar.setItemVideo(rangeListener);
        // aspectRatio must already be set from the source media, so this runs after onCreate reads
        // the extras.
        previewLayout.setAspectRatio(aspectRatio);
        previewLayout.setOnClickListener(clickListener);
    }

    public final void loadTrimInfo() {
        // Without a saved VideoOb the three start/end pairs are all seeded from the media's
        // current trim, so n, r and T values begin equal.
        if (trimInfo == null) {
            trimInfo = new VideoOb(sourceMedia.getTrimStart(),
                    sourceMedia.getTrimEnd(),
                    sourceMedia.getTrimStart(),
                    sourceMedia.getTrimEnd(),
                    sourceMedia.getTrimStart(),
                    sourceMedia.getTrimEnd(),
                    0,
                    null
                    , 1);
        }
        sourceMedia.setTrim(trimInfo.TStart, trimInfo.TEnd);
        // virtualVideo has to exist before prepareVideo, which resets it and adds the scene.
        virtualVideo = new VirtualVideo();
        prepareVideo();
    }

    public final void updateDurationText(long start, long end) {
        // The label never shows less than one second: a 400 ms range is displayed as 1000 ms.
        long duration = Math.max(1000, end - start);
        durationText.setText(getResources().getString(R.string.index_txt_second, formatDuration(duration)));
    }


    public final void init() {
        loadTrimInfo();
    }

    public final void pausePlayback() {
        // The player is paused only if playback was requested, but the icon is always reset to the
        // play image.
        if (videoView.isPlayRequested()) videoView.pause();
        playButton.setImageResource(R.drawable.svg_play2_2_22dp);
        playButton.setVisibility(View.VISIBLE);
    }

    public final void togglePlayback() {
        // Keeps the button drawn above the preview so it stays tappable.
        playButton.bringToFront();
        if (videoView.isPlayRequested()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    public final void startPlayback() {
        videoView.play();
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }

    public final void onTrimChanged(long start, long end) {
        if (sourceMedia != null && trimInfo != null) {
            trimInfo.nStart = EditorUtils.longMillisToSeconds(start);
            trimInfo.nEnd = EditorUtils.longMillisToSeconds(end);
            float speed = sourceMedia.getSpeed();
            // Playback positions are scaled by speed to get media positions. Start 2000 ms and end
            // 5000 ms at speed 2 give 4000 and 10000 ms, stored in both the r and T fields.
            int rStartMs = (int) ((float) start * speed);
            trimInfo.rStart = EditorUtils.millisToSeconds(rStartMs);
            int rEndMs = (int) ((float) end * speed);
            trimInfo.rEnd = EditorUtils.millisToSeconds(rEndMs);
            trimInfo.TStart = EditorUtils.millisToSeconds(rStartMs);
            trimInfo.TEnd = EditorUtils.millisToSeconds(rEndMs);
            updateDurationText(start, end);
        }
    }

    public final void seekTo(long position) {
        int progress = (int) position;
        // Skip small jumps, except near the start
        if (progress < 500 || Math.abs(lastProgress - (long) progress) > 150L) {
            if (videoView != null) {
                videoView.seekToFraction(EditorUtils.millisToSeconds(progress));
            }

            lastProgress = (long) progress;
        }
    }

    public final void setupPreview(MediaObject media) {
        if (videoView == null) return;
        // The thumbnail ratio comes from the player's decoded width and height, not from
        // aspectRatio.
        float ratio = ((float) videoView.getVideoWidth() + 0.0F) / (float) videoView.getVideoHeight();
        // A separate snapshot video of the full, untrimmed clip feeds the trim view's thumbnails,
        // leaving the playing preview untouched.
        VirtualVideo video = new VirtualVideo();
        Scene scene = new Scene();
        MediaObject copy = sourceMedia.copy();
        copy.setClipRect(null);
        copy.setTrim(0.0F, copy.getIntrinsicDuration());
        scene.replaceMediaObject(copy);
        video.addScene(scene);
        video.buildSnapshot();
        if (trimInfo != null) {
            // When trimInfo exists, the trim view opens at TStart; otherwise it uses its own start
            // position.
            fixedTrimView.setVirtualVideo(ratio, video, EditorUtils.secondsToMillis(fixedDuration), EditorUtils.secondsToMillis(trimInfo.TStart));
        } else {
            fixedTrimView.setVirtualVideo(ratio, video, EditorUtils.secondsToMillis(fixedDuration));
        }

        fixedTrimView.setStartThumb();
        if (trimInfo != null) {
            // The item duration is the trimmed length in playback time, capped at maxDurationMs.
            // TStart 1 s and TEnd 7 s at speed 2 give 3000 ms, which a 2000 ms cap reduces to
            // 2000.
            int trimmedMs = (int) ((float) EditorUtils.secondsToMillis(trimInfo.TEnd - trimInfo.TStart) / sourceMedia.getSpeed());
            int itemDuration = trimmedMs;
            if (trimmedMs >= maxDurationMs) {
                itemDuration = maxDurationMs;
            }

            rangeSeekBar.setItemDuration((long) itemDuration);
        }

        // Only the fixed trim view stays visible after this point.
        thumbView.setVisibility(View.GONE);
        rangeSeekBar.setVisibility(View.GONE);
        videoView.seekToFraction(trimInfo.nStart + 0.25F);
        // Syncs trimInfo with the range bar's selection once the preview is ready.
        notifyRangeChanged();
    }

    public final void finishWithResult() {
        if (trimInfo != null) {
            // The result carries the speed-scaled TStart and TEnd, not nStart and nEnd.
            this.sourceMedia.setTrim(trimInfo.TStart, trimInfo.TEnd);
        }
        Intent intent = new Intent();
        intent.putExtra("extra_media_objects", this.sourceMedia);
        // -1 is Activity.RESULT_OK; the caller reads the media under "extra_media_objects".
        setResult(-1, intent);
        this.onBackPressed();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace);
        List<Scene> scenes = IntentCache.getInstance().get("intent_extra_scene");
        // Without scenes in IntentCache the screen closes at once and nothing is set up.
        if (scenes != null && scenes.size() > 0) {
            // Defaults to 1 second when the caller passed no duration.
            fixedDuration = getIntent().getFloatExtra("param_singlefixtrim_duration", 1.0f);
            maxDurationMs = (int) (fixedDuration * 1000);
            sourceMedia = getIntent().getParcelableExtra("extra_replace");
            // A VideoOb stored as the media's tag restores the previous trim state; loadTrimInfo
            // builds one only when this is absent.
            if (sourceMedia.getTag() != null) {
                trimInfo = (VideoOb) sourceMedia.getTag();
            }
            aspectRatio = (float) sourceMedia.getWidth() / (float) sourceMedia.getHeight();
            float videoDuration = VirtualUtils.getVideoDuration(sourceMedia.getMediaPath());
            if (videoDuration > 0) {
                // Only a positive probed duration can shorten the segment; a zero or failed probe
                // leaves the requested length.
                fixedDuration = Math.min(videoDuration, fixedDuration);
            }
            initViews();
            setupPlayerListener();
            init();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Views are released and their fields nulled; seekTo and setupPreview check videoView for
        // null before using it.
        if (videoView != null) {
            videoView.releasePlayer();
            videoView = null;
        }
        if (thumbView != null) {
            thumbView.recycle();
            thumbView = null;
        }

        if (fixedTrimView != null) {
            fixedTrimView.recycle();
            fixedTrimView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!firstPlay) {
            startPlayback();
        }
    }
}
