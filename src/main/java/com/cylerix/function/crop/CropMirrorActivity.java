/*
 * Lets the user rotate, mirror and crop the first media object of a scene passed in by intent,
 * with a live preview on a VirtualVideoView, and returns the edited scene as the activity result.
 * onCreate copies the scene, and readIntentExtras trims the media's angle to a multiple of 90 and
 * picks the crop mode and any starting clip rect. initVideoPlayer then turns the stored clip rect
 * into display coordinates in cropF, records the reset baseline and clears the media's clip, so
 * the player always renders the full frame and the crop exists only in cropF and the crop view.
 * Rotate, mirror and ratio actions push a SnapshotState onto an undo stack first; undo and redo
 * swap whole media copies back in and rebuild the player through prepareVideoPreview. confirmCrop
 * maps the crop view's rectangle back to source coordinates and adds the trimmed angle back.
 */
package com.cylerix.function.crop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.models.type.FlipType;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.function.crop.view.CropView;
import com.cylerix.model.MediaAnimParam;
import com.cylerix.model.VideoOb;
import com.cylerix.view.PreviewFrameLayout;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.ui.res.DrawableTints;
import app.ui.lifecycle.LifecycleListener;
import app.media.DialogToastUtils;
import app.media.EditorUtils;

import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 视频裁剪页面
 */
public class CropMirrorActivity extends BaseActivity<LifecycleListener> {

    /**
     * Starts the page for a result with the scene, a default crop aspect and a start time in
     * seconds. The player listener's onCompletion seeks to that start time, and readIntentExtras
     * reads the aspect. The context is cast to Activity, so it must be one.
     */
    public static void startWithAspect(Context context, Scene scene, float aspect, float startTime, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CropMirrorActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("param_default_crop_asp", aspect);
        intent.putExtra("extra_ext_progress", startTime);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Same launch, but with the hide_play flag, which initViews uses to hide the play bar. No
     * aspect is passed, so defaultCropAspect reads -1 and readIntentExtras skips its free-mode
     * override.
     */
    public static void startWithHidePlay(Context context, Scene scene, boolean hidePlay, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CropMirrorActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("hide_play", hidePlay);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Overlay where the user drags the crop; confirmCrop reads its rectangle as the final crop in
     * display coordinates.
     */
    private CropView cropView;
    private VirtualVideoView videoView;
    /**
     * Plays a one-media scene built in initPlayer; prepareVideoPreview resets it and rebuilds it
     * after each structural edit.
     */
    private VirtualVideo virtualVideo;

    /**
     * Working copy of the incoming scene; it is what confirmCrop returns, and restoreState puts
     * swapped-in media back into it.
     */
    private Scene scene;
    /**
     * Media under edit; undo and redo replace this reference with snapshot copies, so never cache
     * it elsewhere.
     */
    private MediaObject media;
    private AnimationObject animationObject;
    /**
     * Per-media state kept as the media's tag, holding the crop mode and animation parameters;
     * each snapshot carries its own copy.
     */
    private VideoOb videoOb;

    // 初始化的裁剪区域
    private RectF initialCropRect;
    /**
     * Preview aspect: height over width when the media is upright, otherwise width over height.
     */
    private double aspectRatio;

    private double initialAspectRatio;
    /**
     * Overwritten in readIntentExtras with the intent value, or -1 when absent; only a positive
     * value allows the free-mode override, and it is also passed to applyAnimation.
     */
    private float defaultCropAspect = 1.0F;
    /**
     * Playback position in seconds taken just before each rebuild, so initPlayer can seek back to
     * it; 0 means no seek.
     */
    private float initialProgress;

    // 进入页面的初始旋转角度
    private int initialAngle;
    // 进入页面的初始翻转类型
    private FlipType initialFlipType;
    // 当前的裁剪区域
    private RectF cropF;
    // 进入页面的初始裁剪模式
    private int initialCropMode;
    /**
     * Remainder of the incoming angle modulo 90, removed while editing and added back in
     * confirmCrop; e.g. 100 becomes 90 here with extraAngle 10.
     */
    private int extraAngle;

    /**
     * Both stacks use push and pollFirst on the head, so they act as LIFO stacks. Each entry holds
     * a media copy with its own VideoOb, the angle and a cropF copy; a new edit clears redo.
     */
    private Deque<SnapshotState> undoStack = new LinkedBlockingDeque<>(), redoStack = new LinkedBlockingDeque<>();
    private PreviewFrameLayout previewFrame;
    /**
     * When false, the ratio row is hidden and applyCropMode locks the crop to the current cropF
     * ratio instead of a preset.
     */
    private boolean showProportion = true;
    /**
     * When true, the crop overlay stays hidden after the player listener's onCompletion.
     */
    private boolean hideCropView = false;

    /**
     * This flag and the next only decide whether confirmCrop sends the usage reports.
     */
    private boolean cropMoved;
    private boolean ratioChanged;
    /**
     * When true, a watermark is added over the preview, and confirmCrop hands the media to
     * onExportMediaReady instead of returning a result.
     */
    private boolean needExport = false;
    private boolean hidePlay = false;

    private TextView progressText;
    /**
     * Total duration in milliseconds, shown after a slash in tvTotalTime.
     */
    private int totalTime;
    private ImageView playButton;

    private View resetButton;
    private View undoButton;
    private View redoButton;
    /**
     * Highlighted ratio button; updateRatioSelection and onRatioSelected reset its background
     * before moving the highlight.
     */
    private View selectedRatioView;

    /**
     * Created only when needExport is set and nulled when the user removes it, so every use checks
     * for null first.
     */
    private View watermarkView;
    private RelativeLayout cropFrameLayout;

    /**
     * Posted 200 ms after the crop view is reinitialized, so it runs once the crop view has a new
     * rectangle; it shows the watermark and moves it to the crop's bottom-right corner.
     */
    private Runnable watermarkRunnable = new Runnable() {
        @Override
        public void run() {
            if (watermarkView != null) {
                watermarkView.setVisibility(View.VISIBLE);
            }
            repositionWatermark();
        }
    };

    /**
     * The call order matters. readIntentExtras sets media and hidePlay, which initViews reads.
     * initViews finds videoView, which initVideoPlayer needs. bindClickListeners uses the undo and
     * redo buttons found in initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "CropRotateMirrorActivity";
        setContentView(R.layout.activity_video_rotate_crop);

        Intent intent = getIntent();

        final Scene tmpScene = intent.getParcelableExtra("intent_extra_scene");
        // Without a scene there is nothing to edit, so the page closes before any view is touched.
        if (tmpScene == null) {
            finish();
            return;
        }
        // All edits go to the result of copy(), and that object is what confirmCrop returns.
        this.scene = tmpScene.copy();
        AgentEvent.report("crop");
        readIntentExtras(intent);
        bindRatioListeners();
        initViews();
        initVideoPlayer();
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Playback is paused whenever the page leaves the foreground.
     */
    @Override
    public void onPause() {
        if (cropView != null) {
            cropView.getCrop();
        }

        pauseVideo();
        super.onPause();
    }

    /**
     * Releasing the player and nulling the field makes the null checks in pauseVideo and
     * startPlayback skip it afterwards.
     */
    @Override
    public void onDestroy() {
        if (videoView != null) {
            videoView.releasePlayer();
            videoView = null;
        }
        super.onDestroy();
    }

    /**
     * Result code 0 is Activity.RESULT_CANCELED; the current position still goes back so the
     * caller can resume there.
     */
    @Override
    public void onBackPressed() {
        Intent intentResult = new Intent();
        intentResult.putExtra("extra_ext_progress", videoView.getCurrentPositionForSS());
        setResult(0, intentResult);
        if (videoView != null) {
            videoView.stop();
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

    }

    /**
     * Cancel leaves at once; every other action pauses playback first, so the preview is still
     * while the state changes.
     */
    @Override
    public void clickView(View v) {
        final int id = v.getId();
        if (id == R.id.ivCancel) {
            onBackPressed();
        } else {
            pauseVideo();
            if (id == R.id.tvResetAll) {
                // Reset restores the crop, angle, flip and mode recorded in initVideoPlayer. The
                // clip and show rects are cleared because the preview must show the full frame,
                // and the player is then rebuilt and played.
                cropF = new RectF(initialCropRect);
                media.setShowAngle(initialAngle);
                media.setFlipType(initialFlipType);
                applyCropMode(initialCropMode);
                media.setShowRect(null);
                media.setClipRect(null);
                previewFrame.setAspectRatio(initialAspectRatio);
                setResetClickable(false);
                prepareVideoPreview();
                playVideo();
            } else if (id == R.id.btn_undo) {
                undoEdit();
            } else if (id == R.id.btn_reduction) {
                redoEdit();
            } else if (id == R.id.ivRotate) {
                // Rotate and both mirror actions snapshot the state before changing it, so undo
                // can return to it, and each one enables reset.
                ratioChanged = true;
                pauseVideo();
                saveEditState();
                // false selects the quarter-turn branch, which subtracts 90 from the angle.
                rotateMedia(false);
                setResetClickable(true);
                AgentEvent.report("crop_flipe");
            } else if (id == R.id.ivMirrorUpdown) {
                ratioChanged = true;
                pauseVideo();
                saveEditState();
                mirrorMedia(true);
                setResetClickable(true);
                AgentEvent.report("crop_portrait");
            } else if (id == R.id.ivMirrorLeftright) {
                ratioChanged = true;
                pauseVideo();
                saveEditState();
                mirrorMedia(false);
                setResetClickable(true);
                AgentEvent.report("crop_scape");
            } else if (id == R.id.ivSure) {
                confirmCrop();
            }
        }

    }

    /**
     * Keeps the button icon in step with the player; pauseVideo acts only when a play has been
     * requested and the view still exists.
     */
    private void playVideo() {
        videoView.play();
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }

    private void pauseVideo() {
        if (videoView != null && videoView.isPlayRequested()) {
            playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            videoView.pause();
        }
    }

    /**
     * Ensures the media has a VideoOb tag, trims its angle to a multiple of 90, reads the flags,
     * sets up the watermark and picks the crop mode and the starting clip rect.
     */
    private void readIntentExtras(Intent intent) {
        media = this.scene.firstMediaObject();
        if (media.getTag() != null) {
            videoOb = (VideoOb) media.getTag();
        } else {
            videoOb = new VideoOb(media);
            media.setTag(videoOb);
        }
        int iDifferenceAngle = media.getShowAngle();
        // Java's remainder keeps the sign, so 100 gives extraAngle 10 and angle 90, and -100 gives
        // -10 and -90.
        if (iDifferenceAngle != 0 && iDifferenceAngle % 90 != 0) {
            UiLogger.writeLog("CropMirrorActivity iDifferenceAngle 0:" + iDifferenceAngle);
            extraAngle = iDifferenceAngle % 90;
            UiLogger.writeLog("CropMirrorActivity iDifferenceAngle 1:" + extraAngle);
            media.setShowAngle(iDifferenceAngle - extraAngle);
            UiLogger.writeLog("CropMirrorActivity iDifferenceAngle 2:" + media.getShowAngle());
        }
        media.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        this.media.copy();

        videoOb = (VideoOb) this.media.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(this.media.getMediaPath());
            this.media.setTag(videoOb);
        }
        // Only a lone animation group is inspected, and its first object is remembered. All
        // animations are then stripped for the preview; confirmCrop reapplies them from VideoOb
        // only when that object was found.
        List<AnimationGroup> animGroups = media.getAnimGroups();
        if (animGroups != null && animGroups.size() == 1) {
            if (media.getAnimGroups().get(0).hasAnimationObjects()) {
                animationObject = media.getAnimGroups().get(0).getAnimationObjects().get(0);
            }
        }
        media.setAnimations(null);
        // -1 stands for "not given"; the override below needs a positive value.
        defaultCropAspect = intent.getFloatExtra("param_default_crop_asp", -1);

        showProportion = intent.getBooleanExtra("show_proportion", true);
        hideCropView = intent.getBooleanExtra("hide_crop_view", false);

        hidePlay = intent.getBooleanExtra("hide_play", false);

        needExport = intent.getBooleanExtra("need_export", false);

        // The watermark is pinned to the bottom-right of the preview frame and stays invisible
        // until watermarkRunnable places it over the crop.
        if (needExport) {
            cropFrameLayout = (RelativeLayout) findViewById(R.id.rlVideoCropFramePreview);
            watermarkView = LayoutInflater.from(this).inflate(R.layout.watermark_layout, null);
            RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            wlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            wlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            watermarkView.setVisibility(View.INVISIBLE);

            cropFrameLayout.addView(watermarkView, wlp);
            watermarkView.findViewById(R.id.ivWatermarkClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveWatermarkDialog();
                }
            });
        }

        // hide_mirror hides the whole rotate and mirror panel.
        boolean hideDegree = intent.getBooleanExtra("hide_mirror", false);
        LinearLayout llAnglePanel = (LinearLayout) findView(R.id.llRotateMirror);
        if (hideDegree) {
            llAnglePanel.setVisibility(View.GONE);
        }
        if (!showProportion) {
            findView(R.id.ivProportionLayout).setVisibility(View.GONE);
        }
        // -1 means no media_asp extra was given.
        float cropSize = intent.getFloatExtra("media_asp", -1.0F);
        // A positive default aspect switches to free mode (1) when the current mode is 0 or 1 and
        // the clip rect is null, empty, or within 1 px of the full frame in either orientation.
        // For example, on 1920x1080 media, a 1080x1920 clip still counts as full.
        if (defaultCropAspect > 0 && (videoOb.getCropMode() == 1 ||
                videoOb.getCropMode() == 1
                || videoOb.getCropMode() == 0)
                && (media.getClipRect() == null || media.getClipRect().isEmpty() ||
                (Math.abs(media.getClipRect().width() - media.getWidth()) < 1
                        && Math.abs(media.getClipRect().height() - media.getHeight()) < 1)
                || (Math.abs(media.getClipRect().width() - media.getHeight()) < 1
                        && Math.abs(media.getClipRect().height() - media.getWidth()) < 1))) {
            videoOb.setCropMode(1);
        }

        // Without a real clip rect, a given media_asp is fitted into the media size and used as
        // the clip rect. cropF is only a placeholder here; initVideoPlayer rebuilds it from the
        // clip rect.
        if (media.getClipRect() == null || media.getClipRect().isEmpty() ||
                (media.getClipRect().width() == media.getWidth() &&
                        media.getClipRect().height() == media.getHeight())) {
            if (-1.0F != cropSize) {
                cropF = new RectF();
                Rect rect = new Rect();
                MiscUtils.fitRectToSize(cropSize, media.getWidth(), media.getHeight(), rect);
                media.setClipRect(new RectF(rect));
            }
        } else if (-1.0F != cropSize) {
            cropF = new RectF();
        }
    }

    private void onToolClick(View v) {
        clickView(v);
    }

    /**
     * Every tool button goes through clickView, so the pause-first rule there covers all of them.
     */
    private void bindClickListeners() {
        View.OnClickListener c = v -> onToolClick(v);

        findView(R.id.ivCancel).setOnClickListener(c);//取消
        findView(R.id.tvResetAll).setOnClickListener(c);//重置
        setResetClickable(false);
        findView(R.id.ivRotate).setOnClickListener(c);//旋转
        findView(R.id.ivMirrorUpdown).setOnClickListener(c);//垂直翻转
        findView(R.id.ivMirrorLeftright).setOnClickListener(c);//水平翻转
        findView(R.id.ivSure).setOnClickListener(c);
        undoButton.setOnClickListener(c);
        redoButton.setOnClickListener(c);
    }

    private void initViews() {
        double allViewHeight = DisplayUtil.getDensity() * 1.0f / 3.5;
        findView(R.id.mRCLayout).getLayoutParams().height = (int) allViewHeight + DisplayUtil.dpToPx(10.0F);

        videoView = (VirtualVideoView) findView(R.id.vvMediaPlayer);
        cropView = (CropView) findView(R.id.cvVideoCrop);
        resetButton = findView(R.id.tvResetAll);
        previewFrame = (PreviewFrameLayout) findView(R.id.rlVideoCropFramePreview);
        playLayout = (RelativeLayout) findView(R.id.rl_play);
        if (hidePlay) {
            playLayout.setVisibility(View.GONE);
        }
        undoButton = findView(R.id.btn_undo);
        undoButton.setEnabled(false);
        redoButton = findView(R.id.btn_reduction);
        redoButton.setEnabled(false);

        progressText = (TextView) findView(R.id.tvProgress);
        playButton = (ImageView) findView(R.id.btnPlay);

        playButton.setOnClickListener(v -> onPlayButtonClick(v));

        DrawableTints.setImageResourceTinted(findView(R.id.ivSure), R.drawable.svg_checkmark_1_24dp, R.color.c5);

        DrawableTints.setImageResourceTinted(findView(R.id.ivCancel), R.drawable.svg_close_1_24dp, R.color.t1);

        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Each drag marks cropMoved and enables reset once the crop no longer equals the media's
        // width and height; the watermark follows the crop.
        cropView.setIcropListener(new CropView.ICropListener() {
            @Override
            public void onCropChanged() {
                cropMoved = true;
                if (!resetButton.isClickable() && (cropView.getCrop().width() != media.getWidth() || cropView.getCrop().height() != media.getHeight())) {
                    setResetClickable(true);
                }
                repositionWatermark();
            }

            @Override
            public void onCropEnd() {
            }
        });

        // For upright media the ratio is height over width: 1920 wide by 1080 high gives 0.5625,
        // otherwise 1.78.
        if (this.isPortrait()) {
            initialAspectRatio = media.getHeight() * 1.0 / media.getWidth();
        } else {
            initialAspectRatio = media.getWidth() * 1.0 / media.getHeight();
        }
        previewFrame.setAspectRatio(initialAspectRatio);
        aspectRatio = initialAspectRatio;


        // Tapping the preview toggles play and pause, like the play button.
        previewFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlayRequested()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        });
    }

    /**
     * Reveals the video once the player is ready, syncs the ratio highlight and reapplies the crop
     * mode so the crop view picks up cropF. The cover fades out over 300 ms and is then removed
     * from layout.
     */
    private void showVideoAndHideCover() {
        videoView.setVisibility(View.VISIBLE);
        updateRatioSelection();
        applyCropMode(videoOb.getCropMode());
        final View ivVideoCover = findView(R.id.ivVideoCover);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        ivVideoCover.startAnimation(animation);
        ivVideoCover.postDelayed(() -> ivVideoCover.setVisibility(View.GONE), 300);
    }

    /**
     * Maps the crop mode to its button; any mode not listed, including 0, highlights the
     * original-ratio button.
     */
    private void updateRatioSelection() {
        if (selectedRatioView != null) {
            selectedRatioView.setBackgroundResource(R.drawable.shape_common_select_normal);
        }
        if (videoOb.getCropMode() == 1) {//自由
            selectedRatioView = findView(R.id.rbCropFree);
        } else if (videoOb.getCropMode() == 2) {
            selectedRatioView = findView(R.id.rbProportion1x1);
        } else if (videoOb.getCropMode() == -1) {
            selectedRatioView = findView(R.id.rbProportion169);
        } else if (videoOb.getCropMode() == -2) {
            selectedRatioView = findView(R.id.rbProportion916);
        } else if (videoOb.getCropMode() == 3) {
            selectedRatioView = findView(R.id.rbProportion43);
        } else if (videoOb.getCropMode() == 4) {
            selectedRatioView = findView(R.id.rbProportion34);
        } else if (videoOb.getCropMode() == 5) {
            selectedRatioView = findView(R.id.rbProportion45);
        } else {
            selectedRatioView = findView(R.id.rbCropOriginal);
        }
        selectedRatioView.setBackgroundResource(R.drawable.shape_common_select_select);

    }

    /**
     * The rect from getCropF is scaled by the frame size, so it is treated as fractions of the
     * frame. For example, right 0.75 and bottom 0.5 in an 800x600 frame put the watermark's
     * bottom-right corner at (600, 300).
     */
    private void repositionWatermark() {
        if (watermarkView == null || cropView == null) {
            return;
        }
        RectF watermarkRect = cropView.getCropF();
        int watermarkWidth = this.cropFrameLayout.getWidth();
        int watermarkHeight = this.cropFrameLayout.getHeight();
        watermarkRect.left *= watermarkWidth;
        watermarkRect.right *= watermarkWidth;
        watermarkRect.top *= watermarkHeight;
        watermarkRect.bottom *= watermarkHeight;
        watermarkView.layout((int) (watermarkRect.right - watermarkView.getWidth()),
                (int) (watermarkRect.bottom - watermarkView.getHeight()),
                (int) watermarkRect.right,
                (int) watermarkRect.bottom);

    }

    /**
     * Builds a fresh scene holding only the edited media. When a position was saved it seeks back
     * and updates the label, since initialProgress is in seconds, as the secondsToMillis call
     * shows. The preview refresh runs 200 ms later; a build failure only shows a toast.
     */
    private void initPlayer() {
        Scene scene = new Scene();
        scene.replaceMediaObject(media);
        virtualVideo.addScene(scene);
        try {
            virtualVideo.build(videoView);
            if (initialProgress != 0) {
                videoView.seekToFraction(initialProgress);
                String showTime = getFormattedString(MiscUtils.secondsToMillis(initialProgress));
                progressText.setText(showTime);
            }
            videoView.postDelayed(() -> startPlayback(), 200);
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.preview_error);
        }
    }

    /**
     * Wires the player listener, turns the stored clip rect into display coordinates, records the
     * reset baseline, clears the media's clip so the whole frame renders, and starts the first
     * build.
     */
    private void initVideoPlayer() {
        virtualVideo = new VirtualVideo();

        videoView.setOnPlaybackListener(new PlayerListener.Listener() {
            @Override
            public void onPlayStateChanged(int msec, boolean playing) {
                String _msec = getFormattedString(msec);
                progressText.setText(_msec);
            }

            @Override
            public void onPrepared() {
                playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            }

            @Override
            public boolean onError(int what,  int extra) {
                showToastRes(R.string.preview_error);
                return true;
            }

            // Shows the crop overlay and schedules the watermark. Only on the first pass, while
            // the view's tag is null, it seeks to the intent progress, default 0.1 s and negative
            // values clamped to 0, capped at the duration minus 0.1 s. E.g. 12.0 with 10 000 ms
            // gives 9.9. The tag is then set, so later passes keep their position.
            @Override
            public void onCompletion() {
                DialogToastUtils.dismissProgress();
                if (!hideCropView) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }
                if (watermarkView != null) {
                    watermarkView.removeCallbacks(watermarkRunnable);
                    watermarkView.postDelayed(watermarkRunnable, 200);
                }
                float seekTo = 0.0F;
                if (videoView.getTag() == null) {
                    float iProgress = getIntent().getFloatExtra("extra_ext_progress", 0.1f);
                    if (iProgress < 0) {
                        iProgress = 0F;
                    }
                    seekTo = Math.min(iProgress, videoView.getDuration() * 1.0f / 1000 - 0.1f);

                    UiLogger.writeLog("CropMirrorActivity seekTo:" + seekTo);

                    videoView.seekToFraction(seekTo);
                    videoView.setTag(true);
                }
                // The duration comes in seconds and is converted to milliseconds for the label.
                totalTime = MiscUtils.secondsToMillis(virtualVideo.getDurationSeconds());
                if (initialProgress == 0) {
                    String showTime = getFormattedString((int) (seekTo * 1000));
                    progressText.setText(showTime);
                }
                showVideoAndHideCover();
                ((TextView) findViewById(R.id.tvTotalTime)).setText("/" + getFormattedStringWithFlag(totalTime, false));
            }
        });

        // 按旋转角度把裁剪区域换算到显示坐标
        if (this.media.getShowAngle() != 0 && this.media.getClipRect() != null) {
            int mediaWidth = this.media.getWidth();
            int mediaHeight = this.media.getHeight();
            RectF clipRect = this.media.getClipRect();
            RectF mTranRect = new RectF();

            // At 90 degrees on 1920x1080 media, clip (100,200,700,600) becomes
            // (200,1220,600,1820): width and height swap, and the top is measured back from the
            // media width. Any angle other than 90, 180 or 270 copies the rect unchanged.
            if (this.media.getShowAngle() == 90) {
                mTranRect.set(clipRect.top, mediaWidth - clipRect.right,
                        clipRect.top + clipRect.height(),
                        mediaWidth - clipRect.right + clipRect.width());
            } else if (this.media.getShowAngle() == 180) {
                mTranRect.set(mediaWidth - clipRect.right, mediaHeight - clipRect.bottom,
                        mediaWidth - clipRect.right + clipRect.width(),
                        mediaHeight - clipRect.bottom + clipRect.height());
            } else if (this.media.getShowAngle() == 270) {
                mTranRect.set(mediaHeight - clipRect.bottom, clipRect.left,
                        mediaHeight - clipRect.bottom + clipRect.height(),
                        clipRect.left + clipRect.width());
            } else {
                mTranRect.set(clipRect);
            }
            cropF = new RectF(mTranRect);
        } else {
            cropF = new RectF(media.getClipRect());
        }

        // The reset baseline is captured after the conversion, so reset returns to display
        // coordinates.
        initialCropRect = new RectF(cropF);
        setResetClickable(false);
        initialAngle = media.getShowAngle();

        initialCropMode = videoOb.getCropMode();
        initialFlipType = media.getFlipType();
        // From here on the media's clip stays cleared while editing; confirmCrop sets it again.
        media.setClipRect(null);
        media.setShowRect(null);
        prepareVideoPreview();

        // Looping keeps the preview running while the user adjusts the crop.
        videoView.setAutoRepeat(true);
    }

    private void setResetClickable(boolean clickable) {
        if (clickable) {
            resetButton.setClickable(true);
        } else {
            resetButton.setClickable(false);
        }
    }

    /**
     * The current state goes onto undo without clearing redo, unlike a fresh edit, and then the
     * newest redo entry is restored.
     */
    private void redoEdit() {
        if (redoStack.size() == 0) {
            redoButton.setEnabled(false);
            return;
        }
        pushEditState(false);
        SnapshotState snapshotState = redoStack.pollFirst();
        restoreState(snapshotState);
        redoButton.setEnabled(redoStack.size() == 0 ? false : true);
    }

    /**
     * Mirror of redoEdit: the current state is copied onto redo, then the newest undo entry is
     * restored.
     */
    private void undoEdit() {
        if (undoStack.size() == 0) {
            undoButton.setEnabled(false);
            return;
        }
        MediaObject reWri = media.copy();
        reWri.setTag(new VideoOb(videoOb));
        UiLogger.writeLog("mMedia Angle Reduction add " + media.getShowAngle());
        SnapshotState snapshotState = new SnapshotState(reWri, media.getShowAngle(), new RectF(cropF));

        redoStack.push(snapshotState);
        redoButton.setEnabled(true);

        snapshotState = undoStack.pollFirst();
        restoreState(snapshotState);
        undoButton.setEnabled(undoStack.size() == 0 ? false : true);
    }

    /**
     * true adds 180 to the angle. false subtracts 90, hides the watermark and empties cropF, so
     * applyCropMode refills it with the full rotated frame. The preview ratio is recomputed
     * because upright and non-upright frames swap width and height.
     */
    private void rotateMedia(boolean flipVertical) {

        if (null == media) {
            return;
        }
        int rotateDepress = media.getShowAngle();

        media.setShowRect(null);
        media.setClipRect(null);

        if (flipVertical) {
            media.setShowAngle(rotateDepress + 180);
        } else {
            if (null != watermarkView) {
                watermarkView.setVisibility(View.INVISIBLE);
            }
            media.setShowAngle(rotateDepress - 90);
            cropF = cropView.getCrop();
            cropF.setEmpty();
        }

        if (isPortrait()) {
            aspectRatio = media.getHeight() * 1.0 / media.getWidth();
            previewFrame.setAspectRatio(aspectRatio);
            videoView.setPreviewAspectRatio((float) aspectRatio);
        } else {
            aspectRatio = media.getWidth() * 1.0 / media.getHeight();
            previewFrame.setAspectRatio(aspectRatio);
            videoView.setPreviewAspectRatio((float) aspectRatio);
        }

        virtualVideo.updateMediaObject(media);
        applyCropMode(videoOb.getCropMode());

    }

    /**
     * A user-driven edit invalidates redo history, so the stack is cleared.
     */
    private void saveEditState() {
        pushEditState(true);
    }

    /**
     * The snapshot copies the media, its VideoOb and cropF, so later edits to the live objects
     * don't change it. Redo is always disabled here; only a fresh edit clears the stack.
     */
    private void pushEditState(boolean isClear) {
        undoButton.setEnabled(true);
        MediaObject reWri = media.copy();
        reWri.setTag(new VideoOb(videoOb));
        UiLogger.writeLog("mMedia Angle add " + media.getShowAngle());
        SnapshotState snapshotState = new SnapshotState(reWri, media.getShowAngle(), new RectF(cropF));
        undoStack.push(snapshotState);
        redoButton.setEnabled(false);
        if (isClear) {
            redoStack.clear();
        }
    }

    /**
     * The full rect swaps width and height for upright media, and an empty cropF becomes that full
     * rect before the crop view is initialized. The second argument of setAspectRatio is height
     * over width: mode 0 on 1920x1080 gives (1, 0.5625), and mode -1 gives 9/16 for 16:9. Without
     * the ratio row, the crop is locked to cropF's own ratio and made movable.
     */
    private void applyCropMode(int cropMode) {
        if (null != watermarkView) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        RectF fullRect;
        if (isPortrait()) {
            fullRect = new RectF(0F, 0F, this.media.getHeight(), this.media.getWidth());

        } else {
            fullRect = new RectF(0F, 0F, this.media.getWidth(), this.media.getHeight());
        }
        videoOb.setCropMode(cropMode);
        if (cropF.isEmpty()) {
            cropF = new RectF(fullRect);
        }
        cropView.initCrop(cropF, fullRect, 0);
        if (showProportion) {
            cropView.setHintText(getText(R.string.preview_crop).toString());
            if (cropMode == 2) {
                cropView.setSquare();
            } else if (cropMode == 0) {
                cropView.setAspectRatio(1.0f, 1.0f / (fullRect.width() / fullRect.height()));
            } else if (cropMode == -1) {
                cropView.setAspectRatio(1.0f, 9 / 16f);
            } else if (cropMode == -2) {
                cropView.setAspectRatio(1.0f, 16 / 9f);
            } else if (cropMode == 3) {
                cropView.setAspectRatio(1.0f, 3 / 4f);
            } else if (cropMode == 4) {
                cropView.setAspectRatio(1.0f, 4 / 3f);
            } else if (cropMode == 5) {
                cropView.setAspectRatio(1.0f, 5 / 4f);
            } else {
                cropView.setFree();
            }
        } else {
            cropView.setAspectRatio(1.0f, 1.0f / (cropF.width() / cropF.height()));
            cropView.setCanMove(true);
        }

        if (null != watermarkView) {
            watermarkView.removeCallbacks(watermarkRunnable);
            watermarkView.postDelayed(watermarkRunnable, 200);
        }
    }

    private RelativeLayout playLayout;

    private boolean isPortrait() {
        return this.media.isUpright();
    }


    /**
     * The position is saved before the reset so the rebuild in initPlayer, run from the reset
     * callback, can seek back to it.
     */
    private void prepareVideoPreview() {
        initialProgress = videoView.getCurrentPositionForSS();
        virtualVideo.resetWithCallback(() -> initPlayer());
    }

    private void startPlayback() {
        if (videoView != null) {
            videoView.refreshPreview();
        }
    }

    /**
     * Snapshots first, then empties cropF so applyCropMode starts from the full frame at the new
     * ratio. In this method only the original and 1:1 choices enable reset, and every choice
     * except original and free is reported.
     */
    private void onRatioSelected(View v) {
        pauseVideo();
        int selectID = v.getId();
        ratioChanged = true;
        cropMoved = true;
        saveEditState();
        cropF.setEmpty();
        if (selectID != R.id.rbCropOriginal && selectID != R.id.rbCropFree) {
            AgentEvent.report("crop_ratio");
        }

        if (selectID == R.id.rbCropOriginal) {
            applyCropMode(0);
            setResetClickable(true);
        } else if (selectID == R.id.rbCropFree) {
            applyCropMode(1);
        } else if (selectID == R.id.rbProportion1x1) {
            applyCropMode(2);
            setResetClickable(true);
        } else if (selectID == R.id.rbProportion169) {
            applyCropMode(-1);
        } else if (selectID == R.id.rbProportion916) {
            applyCropMode(-2);
        } else if (selectID == R.id.rbProportion43) {
            applyCropMode(3);
        } else if (selectID == R.id.rbProportion34) {
            applyCropMode(4);
        } else if (selectID == R.id.rbProportion45) {
            applyCropMode(5);
        }

        // Moves the highlight and selected state from the old button to the tapped one.
        if (selectedRatioView != null) {
            selectedRatioView.setSelected(false);
            selectedRatioView.setBackgroundResource(R.drawable.shape_common_select_normal);
        }
        v.setBackgroundResource(R.drawable.shape_common_select_select);
        v.setSelected(true);
        selectedRatioView = v;
    }

    private void bindRatioListeners() {
        View.OnClickListener ratioClick = v -> onRatioSelected(v);

        findView(R.id.rbCropOriginal).setOnClickListener(ratioClick);//原始
        findView(R.id.rbCropFree).setOnClickListener(ratioClick);//自由
        findView(R.id.rbProportion1x1).setOnClickListener(ratioClick);//一比一
        findView(R.id.rbProportion169).setOnClickListener(ratioClick);//16比9
        findView(R.id.rbProportion916).setOnClickListener(ratioClick);//9比16
        findView(R.id.rbProportion43).setOnClickListener(ratioClick);//4比3
        findView(R.id.rbProportion34).setOnClickListener(ratioClick);//3比4
        findView(R.id.rbProportion45).setOnClickListener(ratioClick);
    }

    /**
     * The snapshot's media becomes the live object and goes back into the scene, with its tag as
     * VideoOb. The crop view and video are hidden behind the cover until the rebuild finishes.
     * applyCropMode runs before cropF is replaced, so the restored crop only reaches the crop view
     * on the next applyCropMode call, such as the one in showVideoAndHideCover.
     */
    private void restoreState(SnapshotState snapshotState) {
        media = snapshotState.media;
        media.setShowAngle(snapshotState.angle);

        scene.firstMediaObject();
        scene.replaceMediaObject(media);

        UiLogger.writeLog("mMedia Angle " + media.getShowAngle());
        videoOb = (VideoOb) media.getTag();

        cropView.setVisibility(View.INVISIBLE);
        findView(R.id.ivVideoCover).setVisibility(View.VISIBLE);
        if (null != watermarkView) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        videoView.setVisibility(View.GONE);

        applyCropMode(videoOb.getCropMode());
        cropF = new RectF(snapshotState.cropRect);
        media.setShowRect(null);
        media.setClipRect(null);

        if (this.isPortrait()) {
            aspectRatio = media.getHeight() * 1.0 / media.getWidth();
            previewFrame.setAspectRatio(aspectRatio);
        } else {
            aspectRatio = media.getWidth() * 1.0 / media.getHeight();
            previewFrame.setAspectRatio(aspectRatio);
        }
        prepareVideoPreview();
    }

    /**
     * Toggles one flip axis and updates the player in place, without the full rebuild that
     * rotation uses.
     */
    private void mirrorMedia(boolean vertical) {
        if (vertical) {
            media.setFlipType(EditorUtils.toggleFlipVertical(media));
        } else {
            media.setFlipType(EditorUtils.toggleFlipHorizontal(media));
        }

        virtualVideo.updateMediaObject(media);
    }

    /**
     * The angle is stored beside the media copy and reapplied on restore.
     */
    private class SnapshotState {
        MediaObject media;
        int angle;
        RectF cropRect;

        SnapshotState(MediaObject media, int angle, RectF cropRect) {
            this.media = media;
            this.angle = angle;
            this.cropRect = cropRect;
        }
    }

    /**
     * Inverts the conversion in initVideoPlayer, mapping the crop view's display rect back to
     * source coordinates. At 90 degrees on 1920x1080 media, (200,1220,600,1820) maps to
     * (1920-1820, 200, 100+600, 200+400) = (100,200,700,600).
     */
    private void confirmCrop() {
        RectF newCropF = cropView.getCrop();
        int orgSizeW = media.getWidth();
        int orgSizeH = media.getHeight();
        RectF tranRect = new RectF();
        if (media.getShowAngle() == 90) {
            tranRect.set(orgSizeW - newCropF.bottom, newCropF.left, orgSizeW - newCropF.bottom + newCropF.height(), newCropF.left + newCropF.width());
        } else if (media.getShowAngle() == 180) {
            tranRect.set(orgSizeW - newCropF.right, orgSizeH - newCropF.bottom,
                    orgSizeW - newCropF.right + newCropF.width(),
                    orgSizeH - newCropF.bottom + newCropF.height());
        } else if (media.getShowAngle() == 270) {
            tranRect.set(newCropF.top, orgSizeH - newCropF.right,
                    newCropF.top + newCropF.height(),
                    orgSizeH - newCropF.right + newCropF.width());
        } else {
            tranRect.set(newCropF.left, newCropF.top, newCropF.right, newCropF.bottom);
        }

        // The remainder trimmed in readIntentExtras is added back, so an incoming 100 returns as
        // 100 when no rotation was made.
        media.setShowAngle(media.getShowAngle() + extraAngle);
        media.setClipRect(tranRect);

        if (needExport) {
            onExportMediaReady(media);
        } else {
            // Reports are sent only when the ratio, rotation or mirror changed or the crop was
            // dragged.
            if (ratioChanged || cropMoved) {
                AgentEvent.report("trim_use", true);
                AgentEvent.report("crop_save");
            }

            // The result carries the display-space crop plus the scene, whose media object was set
            // in readIntentExtras or restoreState.
            media.setShowRect(null);
            Intent intent = new Intent();
            intent.putExtra("extra_ext_clip_rect", new RectF(newCropF));
            intent.putExtra("intent_extra_scene", scene);

            // Animations stripped for the preview are reapplied only when VideoOb has parameters
            // and an animation object was found on entry.
            if (null != videoOb) {
                MediaAnimParam mediaAnimParam = videoOb.getAnimParam();
                if (mediaAnimParam != null && animationObject != null) {
                    EditorUtils.applyAnimation(this, scene.firstMediaObject(), mediaAnimParam, defaultCropAspect);
                }
            }

            intent.putExtra("extra_ext_progress", videoView.getCurrentPositionForSS());
            intent.putExtra("extra_ext_type", 3);//3是裁剪类型
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Same toggle as tapping the preview frame.
     */
    private void onPlayButtonClick(View v) {
        if (videoView.isPlayRequested()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Deleting removes the watermark from the frame and nulls the field, so the null checks
     * elsewhere skip all later watermark work.
     */
    private void showRemoveWatermarkDialog() {
        DialogToastUtils.showAlertDialogByRes(this,
                R.string.alert_remove_watermark,
                R.string.del, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cropFrameLayout.removeView(watermarkView);
                        watermarkView = null;
                    }
                },
                R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private void onExportMediaReady(MediaObject media) {
    }
}
