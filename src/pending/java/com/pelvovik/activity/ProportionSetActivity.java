/*
 * Lets the user pick an output aspect ratio for one media clip: the original ratio or one of six
 * fixed ones. It previews the result in a player and returns the chosen ratio and the playback
 * position to the caller. onCreate works on a copy of the incoming Scene and prepares its first
 * media. It then binds views, builds the player and applies the ratio passed in the intent. Each
 * ratio change recomputes outSize, resizes previewFrame, remaps media rects through
 * ProportionFragmentModel and rebuilds the VirtualVideo at the saved position. initMedia must run
 * before initViews, which reads media, and initPlayer must run last, because setCropRatio needs
 * videoView, previewFrame and outSize.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.common.base.ui.BaseActivity;
import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.ProportionFragmentModel;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import app.common.base.DrawableTintUtil;
import app.common.base.mvp.presenter.BasePresenter;
import app.core.utils.DensityUtils;
import app.core.utils.Logger;
import app.multitrack.activity.BindOnClickListener;
import app.multitrack.activity.CoverHideRunnable;
import app.multitrack.activity.PlayClickListener;
import app.multitrack.activity.ProportionSelectListener;
import app.multitrack.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProportionSetActivity extends BaseActivity<BasePresenter> {
    public ImageView btnPlay;
    /**
     * Updated both by handleProportionClick and by selectProportionButton, so only one ratio
     * button keeps the selected background.
     */
    public View selectedView;//当前选中的比例按钮

    public TextView tvProgress;

    public PreviewFrameLayout previewFrame;

    public VirtualVideo virtualVideo;//工程对象

    public VirtualVideoView videoView;


    /**
     * Width over height of the media as displayed, with the sides swapped when the media is
     * rotated to landscape; set in initViews.
     */
    public float originalRatio;//原始比例
    /**
     * -1 means the original ratio and a positive value is a fixed ratio. applyAspectRatio treats 0
     * as "take the ratio from outSize". This value is passed to getMediaObjectOutSize and returned
     * as "media_asp".
     */
    public float ratio = -1f;//裁剪比例
    /**
     * Remainder of the show angle modulo 90 that initMedia strips from the media, e.g. 100 gives
     * 10.
     */
    public int angleDiff;//角度差
    public boolean isChanged;
    /**
     * Position captured by rebuildPreview before the player is reset and sought back to after the
     * rebuild; while it is still 0, onPlayerPrepared shows the start progress.
     */
    public float currentPosition;

    /**
     * The context is cast to Activity, so it must be one; the result arrives through
     * onActivityResult under requestcode.
     */
    public static void start(Context context, Scene scene, float asp, float progress, int requestcode) {
        Intent intent = new Intent();
        intent.setClass(context, ProportionSetActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("media_asp", asp);
        intent.putExtra("extra_ext_progress", progress);
        ((Activity) context).startActivityForResult(intent, requestcode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public MediaObject media;

    public Scene scene;
    public List<Scene> sceneList;


    /**
     * Filled by computeOutSize and used for the preview frame ratio and for ratio2 in
     * setCropRatio.
     */
    public VirtualVideo.Size outSize;//工程输出比例宽高

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "CropRotateMirrorActivity";
        // Without an initialized AlvaZa engine none of the player objects can be used, so the
        // activity closes before inflating its layout.
        if (!AlvaZa.isInitialized()) {
            Log.e(logTag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_video_proportion_set);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            finish();
            return;
        }
        // Edits to media, filters and rects go to scene.copy(), which is also the only entry in
        // sceneList.
        scene = scene.copy();
        sceneList = new ArrayList<>();
        sceneList.add(scene);

        // Order matters: initMedia sets media and outSize, and initViews reads media for
        // originalRatio. initPlayer calls setCropRatio, which needs videoView and previewFrame
        // from initViews.
        initMedia(intent);//init数据
        bindProportionListeners();
        initViews();
        initPlayer();
        bindClickListeners();
    }


    /**
     * All seven ratio buttons share one ProportionSelectListener; handleProportionClick tells them
     * apart by view id.
     */
    public final void bindProportionListeners() {

        ProportionSelectListener rbListener = new ProportionSelectListener(this);
        View rb_originalClip = getViewById(R.id.rbCropOriginal);
        View rb_1x1 = getViewById(R.id.rbProportion1x1);
        View rl_169 = getViewById(R.id.rbProportion169);
        View rl_916 = getViewById(R.id.rbProportion916);
        View rl_43 = getViewById(R.id.rbProportion43);
        View rl_34 = getViewById(R.id.rbProportion34);
        View rl_45 = getViewById(R.id.rbProportion45);
        rb_originalClip.setOnClickListener(rbListener);
        rb_1x1.setOnClickListener(rbListener);
        rl_169.setOnClickListener(rbListener);
        rl_916.setOnClickListener(rbListener);
        rl_43.setOnClickListener(rbListener);
        rl_34.setOnClickListener(rbListener);
        rl_45.setOnClickListener(rbListener);
    }

    public final boolean isMediaLandRotate() {
        return media.checkIsLandRotate();
    }

    /**
     * With ratio 0 the frame follows outSize. Otherwise the raw ratio is applied, including -1 for
     * the original.
     */
    public final void applyAspectRatio(boolean includedClip) {
        if (ratio == 0)
            previewFrame.setAspectRatio(((float) outSize.getWidth()) / outSize.getHeight());

        else
            previewFrame.setAspectRatio(ratio);

    }

    public final void setCropRatio(final float ratio1) {
        final float ratio0 = ratio;
        ratio = ratio1;
        int w0;
        int h0;

        // MiscUtils.fixClipRect fills rect from the ratio and the view size. A non-positive ratio
        // (-1 for original) uses the whole view.
        if (ratio1 > 0) {
            Rect rect = new Rect();
            MiscUtils.fixClipRect(ratio1, videoView.getWidth(), videoView.getHeight(), rect);
            w0 = rect.width();
            h0 = rect.height();
        } else {
            w0 = videoView.getWidth();
            h0 = videoView.getHeight();
        }

        computeOutSize();

        // For ratio 0, a media turned to landscape by a nonzero angle gets its output width and
        // height swapped.
        if (ratio == 0f) {
            MediaObject media = sceneList.get(0).getAllMedia().get(0);
            if (media.getShowAngle() != 0 && media.checkIsLandRotate()) {
                outSize.set(outSize.height, outSize.width);
            }
        }
        applyAspectRatio(false);
        float ratio2 = outSize.width / (outSize.height + 0.0f);
        float s;
        // Example: ratio2 = 16/9 with w0 = 1080 gives h0 = (int)(1080 / 1.7778) = 607. A portrait
        // ratio instead keeps h0 and shrinks w0.
        if (ratio2 > 1f) {
            s = w0 / ratio2;
            h0 = (int) s;
        } else {
            s = h0 * ratio2;
            w0 = (int) s;
        }

        // When the output ratio equals the previous ratio, the cover is not shown and the preview
        // is not rebuilt, but ratio has already been updated.
        if (ratio2 == ratio0)
            return;

        // The cover hides the preview while it rebuilds; showCover fades it out once the player is
        // prepared again.
        final View view = getViewById(R.id.ivVideoCover);
        view.setVisibility(View.VISIBLE);
        int w1;
        int h1;

        if (ratio0 > 0) {
            Rect rect = new Rect();
            MiscUtils.fixClipRect(ratio0, videoView.getWidth(), videoView.getHeight(), rect);
            w1 = rect.width();
            h1 = rect.height();
        } else {
            w1 = videoView.getWidth();
            h1 = videoView.getHeight();
        }
        int[] dst0;
        if (ratio0 > 1f) {
            h1 = (int) (w1 / ratio0);
            dst0 = new int[]{w1, h1};
        } else {
            s = h1 * ratio0;
            w1 = (int) s;
            dst0 = new int[]{w1, h1};
        }

        ProportionFragmentModel proportionFragmentModel = new ProportionFragmentModel();
        int size = sceneList.size();
        int[] dst1 = {w0, h0};
        for (int i = 0; i < size; i++) {
            Scene scene = sceneList.get(i);
            proportionFragmentModel.fixMediaShowRectF(this, scene, dst0, dst1, ratio2);
        }
        // After a ratio change the Sure button is ignored until handleCloseClick sets isChanged
        // again.
        isChanged = false;
        rebuildPreview();
    }


    /**
     * Cancel always leaves. Any other id only acts while isChanged is true, and then playback is
     * paused before Sure returns the result.
     */
    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.ivCancel) {// 取消
            isChanged = false;
            onBackPressed();
        } else if (isChanged) {
            pausePlayback();
            if (id == R.id.ivSure) {// 确定

                returnResult();
            }
        }
    }

    /**
     * Seeds outSize with the preview's maximum side as width and 0 as height;
     * getMediaObjectOutSize then fills it from sceneList and ratio.
     */
    public final void computeOutSize() {
        outSize.set(videoView.getPreviewMaxWH(), 0);
        VirtualVideo.getMediaObjectOutSize(sceneList, ratio, outSize);

    }

    //获取输入数据
    public final void initMedia(Intent intent) {
        // Only the scene's first media is edited, so the scene must hold at least one.
        media = scene.getAllMedia().get(0);
        media.setBlendEnabled(true);

        VideoOb videoOb;
        // A VideoOb stored in the media's tag is reused; otherwise a new one is created and stored
        // there.
        if (media.getTag() != null)// 判断是否缓存过
            videoOb = (VideoOb) media.getTag();
        else {
            videoOb = new VideoOb(media);
            media.setTag(videoOb);
        }
        List<VisualFilterConfig> filterConfigs = media.getFilterList();

        // Only the first ChromaKey filter is adjusted. A NaN threshold, detected by comparing its
        // string form with that of NaN, is replaced by the value held in VideoOb.
        if (filterConfigs != null && filterConfigs.size() > 0) {// 处理色键
            for (VisualFilterConfig filterConfig : filterConfigs) {
                if (filterConfig instanceof VisualFilterConfig.ChromaKey) {
                    VisualFilterConfig.ChromaKey chromaKey = (VisualFilterConfig.ChromaKey) filterConfig;
                    float thresholdLower = chromaKey.getThresholdLower();
                    float thresholdUpper = chromaKey.getThresholdUpper();
                    thresholdLower = String.valueOf(thresholdLower).equals(String.valueOf(Float.NaN)) ? videoOb.getThresholdLower() : thresholdLower;
                    thresholdUpper = String.valueOf(thresholdUpper).equals(String.valueOf(Float.NaN)) ? videoOb.getThresholdUpper() : thresholdUpper;
                    chromaKey.setThresholdUpper(thresholdUpper);
                    chromaKey.setThresholdLower(thresholdLower * 2);
                    break;
                }
            }
        }
        // The angle is snapped down to a multiple of 90 and the remainder kept in angleDiff. For
        // example, 135 becomes 90 with angleDiff 45. Java's remainder keeps the sign, so -100
        // becomes -90 with angleDiff -10.
        int iAngle = media.getShowAngle();
        if (iAngle != 0) {
            int iDifferenceAngle = iAngle % 90;
            if (iDifferenceAngle != 0) {
                Logger.e("CropMirrorActivity iDifferenceAngle 0:" + iAngle);
                angleDiff = iDifferenceAngle;//保存实际的iidifferenceangle
                Logger.e("CropMirrorActivity iDifferenceAngle 1:" + angleDiff);
                iAngle = iAngle - angleDiff;
                media.setShowAngle(iAngle);
                Logger.e("CropMirrorActivity iDifferenceAngle 2:" + media.getShowAngle());

            }

        }
        media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        List<AnimationGroup> animationGroupList = media.getAnimGroupList();
        if (animationGroupList != null && animationGroupList.size() == 1 && animationGroupList.get(0).isValid()) {
            AnimationObject animationObject = animationGroupList.get(0).getAnimationObjectList().get(0);//动画
        }
        // Animations are cleared so the preview shows the media without them.
        media.setAnimationList(null);
        // outSize must exist before setCropRatio runs in initPlayer.
        outSize = new VirtualVideo.Size(0, 0);
    }

    public final void initViews() {
        TextView tvTitle = (TextView) getViewById(R.id.tvBottomTitle);
        tvTitle.setText(R.string.index_txt_canvas);
        View containerRl = getViewById(R.id.mRCLayout);
        // The bottom container's height is a fraction of the screen width plus 10dp, e.g. a 1080px
        // screen gives (int)(1080 / 3.5) = 308px plus 10dp.
        containerRl.getLayoutParams().height = (int) (1.0f * DensityUtils.getScreenWidth() / 3.5) + DensityUtils.dpToPx(10.0f);

        videoView = (VirtualVideoView) getViewById(R.id.vvMediaPlayer);
        previewFrame = (PreviewFrameLayout) getViewById(R.id.rlVideoCropFramePreview);
        tvProgress = (TextView) getViewById(R.id.tvProgress);
        btnPlay = (ImageView) getViewById(R.id.btnPlay);

        btnPlay.setOnClickListener(new PlayClickListener(this));


        DrawableTintUtil.tintDrawable(getViewById(R.id.ivSure), R.drawable.svg_checkmark_1_24dp, R.color.c5);
        DrawableTintUtil.tintDrawable(getViewById(R.id.ivCancel), R.drawable.svg_close_1_24dp, R.color.t1);


        // Example: 1920x1080 media gives 1.778, or 0.5625 when rotated to landscape.
        if (isMediaLandRotate()) {
            originalRatio = (float) (media.getHeightInternal() / (double) media.getWidthInternal());
        } else {//竖屏
            originalRatio = (float) (media.getWidthInternal() / (double) media.getHeightInternal());
        }

        previewFrame.setAspectRatio(ratio);
        // Tapping the preview toggles playback, the same as the play button.
        previewFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

    }

    /**
     * 初始化player
     */
    public final void initPlayer() {
        virtualVideo = new VirtualVideo();

        // The player calls these back after each build in rebuildPreview, not only the first.
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissDialog();
                float progress;
                // The view tag marks the first prepare: only then is the start position read from
                // the intent (default 0.1, negatives clamped to 0) and sought to.
                if (videoView.getTag() == null) {
                    progress = getIntent().getFloatExtra("extra_ext_progress", 0.1f);
                    if (progress < 0)
                        progress = 0;
                    Logger.e("CropMirrorActivity seekTo:" + progress);
                    videoView.seekTo(progress);// 进入第一次进行跳转
                    videoView.setTag(true);
                } else {
                    progress = 0;
                }
                // getDuration is converted to milliseconds; the total-time label is built from
                // progressMs.
                progressMs = MiscUtils.s2ms(virtualVideo.getDuration());// 更新进度时长大小
                if (0 == currentPosition) {// 是否第一次设置时长
                    String time = formatTime((int) (progress * 1000));
                    tvProgress.setText(time);
                }
                showCover();

                TextView view = findViewById(R.id.tvTotalTime);
                view.setText("/" + formatDuration(progressMs, false));
            }

            @Override
            public void onPlayerCompletion() { // 修改播放按钮状态
                btnPlay.setImageResource(R.drawable.svg_play2_2_22dp);
            }


            @Override
            public void onGetCurrentPosition(float currentPosition) {

                // For an image, position updates after the first prepare do not touch the progress
                // label.
                if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && videoView.getTag() != null) {
                    return;
                }
                String time = formatTime(MiscUtils.s2ms(currentPosition));
                tvProgress.setText(time);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                showToast(R.string.preview_error);
                return true;
            }

        });


        // The initial ratio comes from "media_asp", and -1 when absent selects the original.
        setCropRatio(getIntent().getFloatExtra("media_asp", -1f));
    }

    /**
     * 开始播放
     */
    public final void startPlayback() {
        videoView.start();
        btnPlay.setImageResource(R.drawable.svg_suspend2_1);
    }


    /**
     * 暂停播放
     */
    public final void pausePlayback() {
        // Checks for null because onPause can run after onDestroy has cleared videoView.
        if (videoView != null && videoView.isPlaying()) {
            btnPlay.setImageResource(R.drawable.svg_play2_2_22dp);
            videoView.pause();
        }
    }

    /**
     * 总时长(毫秒)
     */
    public int progressMs;

    public final void bindClickListeners() {
        BindOnClickListener bindOnClickListener = new BindOnClickListener(this);
        getViewById(R.id.ivCancel).setOnClickListener(bindOnClickListener);
        getViewById(R.id.ivSure).setOnClickListener(bindOnClickListener);
    }

    public void onClickReceived(View view) {
        handleClick(view);
    }

    private void handleClick(View v) {
        clickView(v);

    }

    public void onProportionClick(View view) {
        handleProportionClick(view);
    }


    public void onPlayClick(View view) {
        handlePlayClick(view);
    }

    private void handlePlayClick(View v) {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Pauses first, so the rebuild inside setCropRatio starts from a stopped player.
     */
    private void handleProportionClick(View v) {
        pausePlayback();
        int id = v.getId();
        if (id == R.id.rbCropOriginal) {//原始
            // The original ratio is applied as a numeric value, then ratio is reset to -1 so that
            // returnResult and selectProportionButton treat the choice as the original.
            setCropRatio(originalRatio);
            ratio = -1f;
        } else if (id == R.id.rbProportion1x1) {
            setCropRatio(1f);
        } else if (id == R.id.rbProportion169) {
            setCropRatio(16f / 9f);
        } else if (id == R.id.rbProportion916) {
            setCropRatio(9f / 16f);
        } else if (id == R.id.rbProportion43) {
            setCropRatio(4f / 3f);
        } else if (id == R.id.rbProportion34) {
            setCropRatio(3f / 4f);
        } else if (id == R.id.rbProportion45) {
            setCropRatio(4f / 5f);
        }

        // Swaps the selected background from the previous button to the clicked one.
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.setBackgroundResource(R.drawable.shape_common_select_normal);
        }
        v.setBackgroundResource(R.drawable.shape_common_select_select);
        v.setSelected(true);
        selectedView = v;

    }

    //关闭按钮
    public void onCloseClick(View view) {
        handleCloseClick(view);
    }

    /**
     * Marks the edit as changed, which is what lets the Sure button return a result, and hides the
     * clicked view.
     */
    private void handleCloseClick(View view) {
        isChanged = true;
        view.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // Cancelling still returns the playback position, but no ratio.
        Intent it = new Intent();
        it.putExtra("extra_ext_progress", videoView.getCurrentPosition());
        this.setResult(Activity.RESULT_CANCELED, it);
        if (videoView != null) {
            videoView.stop();//停掉stop
        }
        finish();
        this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 确认 保存
     */
    public final void returnResult() {
        Intent it = new Intent();
        it.putExtra("extra_ext_progress", videoView.getCurrentPosition());
        // A ratio of -1 tells the caller the original ratio was chosen.
        it.putExtra("media_asp", ratio);
        this.setResult(Activity.RESULT_OK, it);
        finish();
        this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * The cover fades over 400 ms, and CoverHideRunnable is posted after the same 400 ms delay.
     */
    public final void showCover() {
        videoView.setVisibility(View.VISIBLE);

        selectProportionButton();
        final View videoCoverImageView = getViewById(R.id.ivVideoCover);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        anim.setDuration(400);
        videoCoverImageView.startAnimation(anim);
        videoCoverImageView.postDelayed(new CoverHideRunnable(this, videoCoverImageView), 400);
    }

    /**
     * 重新 build.
     */
    public final void rebuildPreview() {
        // Saves the position because reset drops it, then rebuilds from media alone in a new Scene
        // and seeks back. An InvalidStateException from build is only printed and leaves the
        // player reset.
        currentPosition = videoView.getCurrentPosition();
        videoView.reset();
        virtualVideo.reset();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        virtualVideo.addScene(scene);
        try {
            virtualVideo.build(videoView);
            videoView.seekTo(currentPosition);

            String time = formatTime(MiscUtils.s2ms(currentPosition));
            tvProgress.setText(time);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置选中比例按钮
     */
    public final void selectProportionButton() {
        // Maps ratio back to its button using the same float expressions as handleProportionClick,
        // so the comparisons match exactly. A ratio that matches none keeps the previous
        // selectedView.
        if (selectedView != null) {
            selectedView.setBackgroundResource(R.drawable.shape_common_select_normal);
        }
        if (ratio == -1) {
            selectedView = getViewById(R.id.rbCropOriginal);
        } else if (ratio == 1) {
            selectedView = getViewById(R.id.rbProportion1x1);
        } else if (ratio == 16f / 9f) {
            selectedView = getViewById(R.id.rbProportion169);
        } else if (ratio == 9f / 16f) {
            selectedView = getViewById(R.id.rbProportion916);
        } else if (ratio == 4f / 3f) {
            selectedView = getViewById(R.id.rbProportion43);
        } else if (ratio == 3f / 4f) {
            selectedView = getViewById(R.id.rbProportion34);
        } else if (ratio == 4f / 5f) {
            selectedView = getViewById(R.id.rbProportion45);
        }
        selectedView.setBackgroundResource(R.drawable.shape_common_select_select);
    }


    @Override
    public void onDestroy() {
        // videoView is cleared after cleanUp so that later null checks skip it.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // Pausing here keeps the play button icon in step with the player while the activity is in
        // the background.
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
