/*
 * Lets the user pick a canvas aspect ratio for one scene while previewing it, then returns the
 * choice to the calling activity. launch starts it with a scene, a starting ratio and a playback
 * position. onCreate copies the scene, then runs initMediaFromIntent, initViews and initPlayer in
 * that order, because each one reads fields the earlier one sets (mediaObject, canvasSize,
 * videoView, originalAspect). Ratio buttons go through setAspectRatio, which recomputes canvasSize
 * and pushes the ratio to the preview frame and the player. The confirm button does nothing until
 * onPrepared has faded in the video, and both exit paths return the playback position under the
 * same extra keys used to launch.
 */
package com.cylerix.edit.batch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.model.VideoOb;
import com.cylerix.view.PreviewFrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.ui.lifecycle.LifecycleListener;
import app.media.DialogToastUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.ui.res.DrawableTints;

/**
 * 视频比例设置
 */
public class ProportionSetActivity extends BaseActivity<LifecycleListener> {
    /**
     * Button that currently has the selected background; onProportionSelected and
     * highlightSelectedProportion swap it.
     */
    public View selectedProportionView;
    public VirtualVideo virtualVideo;
    public VirtualVideoView videoView;
    public ImageView playButton;
    public TextView progressText;
    /**
     * Chosen ratio as width over height. -1 marks the original-ratio button, and 0 (the default
     * when no "media_asp" extra is sent) makes applyAspectRatio use canvasSize's own proportions
     * instead.
     */
    public float aspectRatio = -1.0F;
    public PreviewFrameLayout previewFrame;
    public Scene scene;
    public List<Scene> sceneList;
    public MediaObject mediaObject;
    /**
     * Player position captured in loadScene before the rebuild, so the new build can seek back to
     * it; onPrepared writes the start time text only while this is 0.
     */
    public float currentPosition;
    /**
     * Holds the built video's total duration in milliseconds, set in onPrepared and shown in the
     * total-time label.
     */
    public int currentTimeMs;
    /**
     * Part of the incoming show angle beyond a multiple of 90, split off in initMediaFromIntent.
     */
    public int rotationRemainder;
    /**
     * Created once in initMediaFromIntent; updateCanvasSize overwrites it on each ratio change.
     */
    public Size canvasSize;
    /**
     * Width over height of the media's own frame, worked out in initViews.
     */
    public float originalAspect;
    /**
     * Gates the confirm button; it becomes true only when the cover fade ends and false on cancel.
     */
    public boolean confirmEnabled;

    private void dispatchClick(View view) {
        clickView(view);
    }

    /**
     * Pausing first keeps the player from running while the preview frame changes shape. Each
     * button maps to a fixed ratio, e.g. 16:9 is 1.7777778F and 3:4 is 0.75F. These literals must
     * match highlightSelectedProportion exactly, since it compares floats with ==.
     */
    private void onProportionSelected(View view) {
        pausePlayer();

        int viewId = view.getId();
        if (viewId == R.id.rbCropOriginal) {
            // The frame is laid out at the media's own ratio, then the field is reset to -1. This
            // makes finishWithResult report "original" rather than a number, and a later launch
            // with -1 maps back to the same path in initPlayer.
            setAspectRatio(originalAspect);
            this.aspectRatio = -1.0F;
        } else if (viewId == R.id.rbProportion1x1) {
            setAspectRatio(1.0F);
        } else if (viewId == R.id.rbProportion169) {
            setAspectRatio(1.7777778F);
        } else if (viewId == R.id.rbProportion916) {
            setAspectRatio(0.5625F);
        } else if (viewId == R.id.rbProportion43) {
            setAspectRatio(1.3333334F);
        } else if (viewId == R.id.rbProportion34) {
            setAspectRatio(0.75F);
        } else if (viewId == R.id.rbProportion45) {
            setAspectRatio(0.8F);
        }

        // Only one button has the selected background at a time, so the previous one is cleared
        // before the tapped one is marked.
        if (this.selectedProportionView != null) {
            this.selectedProportionView.setSelected(false);
            this.selectedProportionView.setBackgroundResource(R.drawable.shape_common_select_normal);
        }

        view.setBackgroundResource(R.drawable.shape_common_select_select);
        view.setSelected(true);
        this.selectedProportionView = view;
    }

    private void togglePlayback(View view) {
        if (videoView.isPlayRequested()) {
            pausePlayer();
        } else {
            playPlayer();
        }
    }

    /**
     * Runs 400 ms after showVideoWithFade starts the fade. 8 is View.GONE, so the cover stops
     * taking space and touches, and confirm becomes usable.
     */
    private void onCoverAnimationEnd(View view) {
        confirmEnabled = true;
        view.setVisibility(8);
    }

    /**
     * The context is cast to Activity, so it must be one for startActivityForResult. The keys
     * "extra_ext_progress" and "media_asp" also come back in the result intent.
     */
    public static void launch(Context context, Scene scene, float mediaAspect, float progress, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ProportionSetActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("media_asp", mediaAspect);
        intent.putExtra("extra_ext_progress", progress);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public final boolean isVerticalMedia() {
        return mediaObject.isUpright();
    }

    /**
     * When the ratio is 0, the frame and the player take canvasSize's width over height, e.g. a
     * 1280x720 canvas gives 1.7777778. Any other value, including -1, is passed through as is.
     */
    public final void applyAspectRatio(boolean animated) {
        if (aspectRatio == 0.0F) {
            float ratio = (float) canvasSize.getWidth() / canvasSize.getHeight();
            previewFrame.setAspectRatio(ratio);
            videoView.setPreviewAspectRatio(ratio);
        } else {
            previewFrame.setAspectRatio(aspectRatio);
            videoView.setPreviewAspectRatio(aspectRatio);
        }
    }


    /**
     * Stores the ratio before updateCanvasSize, which reads it. For ratio 0 with a rotated,
     * upright first media object, width and height are swapped so the canvas follows the turned
     * picture.
     */
    public final void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        updateCanvasSize();

        if (aspectRatio == 0.0F) {
            MediaObject mediaObject = sceneList.get(0).firstMediaObject();
            if (mediaObject.getShowAngle() != 0 && mediaObject.isUpright()) {
                canvasSize.setSize(canvasSize.getHeight(), canvasSize.getWidth());
            }
        }

        applyAspectRatio(false);
    }

    public final void updateCanvasSize() {
        // Width starts at the preview's maximum side and height at 0; VirtualUtils.fitSize then
        // adjusts canvasSize from the scene list and the current ratio.
        canvasSize.setSize(videoView.getPreviewMaxWH(), 0);
        VirtualUtils.fitSize(sceneList, aspectRatio, canvasSize);
    }

    public final void initMediaFromIntent(Intent intent) {
        mediaObject = scene.firstMediaObject();

        VideoOb videoData;
        // Reuses a VideoOb already attached to the media object as its tag, or else creates one
        // and attaches it.
        if (mediaObject.getTag() != null) {
            videoData = (VideoOb) mediaObject.getTag();
        } else {
            videoData = new VideoOb(mediaObject);
            mediaObject.setTag(videoData);
        }

        int initialAngle = mediaObject.getShowAngle();
        // Snaps the show angle down to a multiple of 90 and keeps the rest: 100 gives remainder 10
        // and angle 90. Java's % keeps the sign, so -100 gives -10 and angle -90.
        if (initialAngle != 0) {
            int diff = initialAngle % 90;
            if (diff != 0) {
                UiLogger.logLink("CropMirrorActivity iDifferenceAngle 0:" + initialAngle);
                rotationRemainder = diff;
                UiLogger.logLink("CropMirrorActivity iDifferenceAngle 1:" + rotationRemainder);
                mediaObject.setShowAngle(initialAngle - rotationRemainder);
                UiLogger.logLink("CropMirrorActivity iDifferenceAngle 2:" + mediaObject.getShowAngle());
            }
        }

        mediaObject.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);

        List<AnimationGroup> animGroups = mediaObject.getAnimGroups();
        if (animGroups != null && animGroups.size() == 1
                && ((AnimationGroup) mediaObject.getAnimGroups().get(0)).hasAnimationObjects()) {
            AnimationObject animObj = ((AnimationGroup) mediaObject.getAnimGroups().get(0)).getAnimationObjects().get(0);
        }

        mediaObject.setAnimations(null);
        // canvasSize is created here, so this method must run before the first setAspectRatio call
        // in initPlayer.
        canvasSize = new Size(0, 0);
    }

    public final void bindConfirmButtons() {
        // Cancel and confirm share one listener that forwards to clickView.
        View.OnClickListener listener = this::dispatchClick;
        findView(R.id.ivCancel).setOnClickListener(listener);
        findView(R.id.ivSure).setOnClickListener(listener);
    }

    public final void initPlayer() {
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerListener.Listener() {
            @Override
            public void onPlayStateChanged(int current, boolean fromUser) {
                String formattedTime = getFormattedString(current);
                progressText.setText(formattedTime);
            }

            @Override
            public void onCompletion() {
                playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            }

            // Returning true marks the error as handled after the toast.
            @Override
            public boolean onError(int errorType, int arg2) {
                showToastRes(R.string.preview_error);
                return true;
            }

            @Override
            public void onPrepared() {
                DialogToastUtils.dismissProgress();

                float videoDuration;
                // 视频初始播放位置
                if (videoView.getTag() == null) {
                    // The view's tag acts as a once-only flag. The first preparation seeks to the
                    // launch progress (0.1 when the extra is absent, clamped to 0 if negative) and
                    // sets the tag; later preparations leave videoDuration at 0.
                    videoDuration = getIntent().getFloatExtra("extra_ext_progress", 0.1F);
                    if (videoDuration < 0.0F) {
                        videoDuration = 0.0F;
                    }

                    UiLogger.logLink("CropMirrorActivity seekTo:" + videoDuration);
                    videoView.seekToFraction(videoDuration);
                    videoView.setTag(true);
                } else {
                    videoDuration = 0.0F;
                }


                // Converts the duration reported by virtualVideo from seconds to milliseconds.
                currentTimeMs = MiscUtils.secondsToMillis(virtualVideo.getDurationSeconds());

                if (currentPosition == 0.0F) {
                    // The launch value times 1000 becomes the initial time text, e.g. 2.5 is
                    // formatted from 2500.
                    String formattedTime = getFormattedString((int) (videoDuration * 1000.0F));
                    progressText.setText(formattedTime);
                }

                // 显示视频
                showVideoWithFade();

                TextView totalTime = findViewById(R.id.tvTotalTime);
                totalTime.setText("/" + getFormattedStringWithFlag(currentTimeMs, false));
            }
        });
        // A launch value of -1 means "original": the frame takes originalAspect but the field
        // returns to -1, just as when that button is tapped. A missing extra gives 0, which sizes
        // from canvasSize. loadScene builds the player only after the ratio is set.
        float mediaAsp = getIntent().getFloatExtra("media_asp", 0.0F);
        if (mediaAsp == -1.0F) {
            setAspectRatio(originalAspect);
            this.aspectRatio = -1.0F;
        } else {
            setAspectRatio(mediaAsp);
        }
        loadScene();
    }

    public final void bindProportionButtons() {
        // All seven ratio buttons share one listener that switches on the view id.
        View.OnClickListener listener = this::onProportionSelected;
        View cropOriginalView = findView(R.id.rbCropOriginal);
        View prop1x1View = findView(R.id.rbProportion1x1);
        View prop169View = findView(R.id.rbProportion169);
        View prop916View = findView(R.id.rbProportion916);
        View prop43View = findView(R.id.rbProportion43);
        View prop34View = findView(R.id.rbProportion34);
        View prop45View = findView(R.id.rbProportion45);
        cropOriginalView.setOnClickListener(listener);
        prop1x1View.setOnClickListener(listener);
        prop169View.setOnClickListener(listener);
        prop916View.setOnClickListener(listener);
        prop43View.setOnClickListener(listener);
        prop34View.setOnClickListener(listener);
        prop45View.setOnClickListener(listener);
    }

    public final void initViews() {
        // 将标题设置为“画布”
        TextView tvBottomTitle = (TextView) findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.index_txt_canvas);

        // 设置预览区域的高度
        int clipHeight = (int) (DisplayUtil.getScreenHeight() * 1.0f / 3.5) + DisplayUtil.dpToPx(10.0F);
        ViewGroup.LayoutParams params = findView(R.id.mRCLayout).getLayoutParams();
        params.height = clipHeight;

        videoView = (VirtualVideoView) findView(R.id.vvMediaPlayer);
        previewFrame = (PreviewFrameLayout) findView(R.id.rlVideoCropFramePreview);
        progressText = (TextView) findView(R.id.tvProgress);
        playButton = (ImageView) findView(R.id.btnPlay);

        playButton.setOnClickListener(this::togglePlayback);

        DrawableTints.setImageResourceTinted(findView(R.id.ivSure), R.drawable.svg_checkmark_1_24dp, R.color.c5);
        DrawableTints.setImageResourceTinted(findView(R.id.ivCancel), R.drawable.svg_close_1_24dp, R.color.t1);


        // Upright media divides height by width, other media width by height; e.g. a 1280x720
        // object that is not upright gives about 1.778. The cast to double keeps the division from
        // truncating to an integer.
        if (isVerticalMedia()) {
            originalAspect = (float) ((double) mediaObject.getHeight() / mediaObject.getWidth());
        } else {
            originalAspect = (float) ((double) mediaObject.getWidth() / mediaObject.getHeight());
        }

        // At this point the field still holds its initial -1; initPlayer sets the real ratio
        // afterward.
        previewFrame.setAspectRatio(aspectRatio);

        // Tapping the preview toggles play and pause, the same as the play button.
        previewFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlayRequested()) {
                    pausePlayer();
                } else {
                    playPlayer();
                }
            }
        });
    }

    @Override
    public void clickView(View view) {
        // Cancel works even while confirm is disabled. Every other id is ignored until the cover
        // fade has finished, and pauses playback before acting.
        int id = view.getId();
        if (id == R.id.ivCancel) {
            confirmEnabled = false;
            onBackPressed();
        } else {
            if (!confirmEnabled) {
                return;
            }

            pausePlayer();
            if (id == R.id.ivSure) {
                finishWithResult();
            }
        }
    }

    public final void finishWithResult() {
        Intent result = new Intent();
        // -1 is Activity.RESULT_OK. The position and the ratio (-1 for the original choice) go
        // back under the launch keys, so the caller can reopen the screen with the same values.
        result.putExtra("extra_ext_progress", videoView.getCurrentPositionForSS());
        result.putExtra("media_asp", aspectRatio);
        setResult(-1, result);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Reapplies the button highlight from the ratio chosen in initPlayer. The cover fades over 400
     * ms, and the same delay schedules onCoverAnimationEnd.
     */
    public final void showVideoWithFade() {
        videoView.setVisibility(View.VISIBLE);
        highlightSelectedProportion();

        View coverView = findView(R.id.ivVideoCover);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        fadeOut.setDuration(400L);
        coverView.startAnimation(fadeOut);
        coverView.postDelayed(() -> onCoverAnimationEnd(coverView), 400L);
    }

    public final void loadScene() {
        // The position is read before reset so the rebuilt video can seek back to it. Failures
        // from build are printed and swallowed, which leaves the time text unchanged.
        currentPosition = videoView.getCurrentPositionForSS();
        virtualVideo.reset();
        Scene newScene = new Scene();
        newScene.replaceMediaObject(mediaObject);
        virtualVideo.addScene(newScene);

        try {
            virtualVideo.build(videoView);
            videoView.seekToFraction(currentPosition);
            String formattedTime = getFormattedString(MiscUtils.secondsToMillis(currentPosition));
            progressText.setText(formattedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored ratio back to its button by exact float comparison. A ratio that matches
     * none, such as 0, keeps the previous button and redraws it as selected. Only backgrounds
     * change here, not the selected state.
     */
    public final void highlightSelectedProportion() {
        if (selectedProportionView != null) {
            selectedProportionView.setBackgroundResource(R.drawable.shape_common_select_normal);
        }

        if (aspectRatio == -1.0F) {
            selectedProportionView = findView(R.id.rbCropOriginal);
        } else if (aspectRatio == 1.0F) {
            selectedProportionView = findView(R.id.rbProportion1x1);
        } else if (aspectRatio == 1.7777778F) {
            selectedProportionView = findView(R.id.rbProportion169);
        } else if (aspectRatio == 0.5625F) {
            selectedProportionView = findView(R.id.rbProportion916);
        } else if (aspectRatio == 1.3333334F) {
            selectedProportionView = findView(R.id.rbProportion43);
        } else if (aspectRatio == 0.75F) {
            selectedProportionView = findView(R.id.rbProportion34);
        } else if (aspectRatio == 0.8F) {
            selectedProportionView = findView(R.id.rbProportion45);
        }

        if (selectedProportionView != null) {
            selectedProportionView.setBackgroundResource(R.drawable.shape_common_select_select);
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // 0 is Activity.RESULT_CANCELED; the position is still returned, so the caller can resume
        // where the preview stopped.
        result.putExtra("extra_ext_progress", videoView.getCurrentPositionForSS());
        setResult(0, result);

        if (videoView != null) {
            videoView.stop();
        }

        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "CropRotateMirrorActivity";
        setContentView(R.layout.activity_video_proportion_set);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");

        // Without a scene extra the activity closes at once.
        if (scene == null) {
            finish();
            return;
        }

        // Edits go to the object returned by scene.copy(); sceneList wraps it for updateCanvasSize
        // and setAspectRatio.
        scene = scene.copy();

        sceneList = new ArrayList<>();
        sceneList.add(scene);

        initMediaFromIntent(intent);
        bindProportionButtons();
        initViews();
        initPlayer();
        bindConfirmButtons();
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // Releasing the player and nulling the view turns later pausePlayer calls into no-ops.
            videoView.releasePlayer();
            videoView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        pausePlayer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when the view is gone or not playing, so repeated calls are harmless; otherwise
     * it switches the icon back to play.
     */
    public final void pausePlayer() {
        if (videoView != null && videoView.isPlayRequested()) {
            playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            videoView.pause();
        }
    }

    /**
     * Swaps the icon to the pause image after starting playback.
     */
    public final void playPlayer() {
        videoView.play();
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }
}
