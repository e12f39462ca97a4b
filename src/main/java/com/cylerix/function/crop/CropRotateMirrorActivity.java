/*
 * Lets the user crop, rotate in 90-degree steps and mirror the first media object of a scene
 * passed in the intent, over a looping preview with a draggable crop frame. onCreate reads the
 * extras (initFromIntent), wires the proportion buttons and crop view, then initPlayer turns any
 * stored clip rectangle into rotated display coordinates, snapshots the starting state for reset,
 * clears the media's clip so the preview shows the whole frame, and builds the player. When the
 * player reports completion, fadeOutCover checks the matching proportion button and applyCropMode
 * sets up the crop frame. confirmCrop maps the frame back to unrotated media coordinates, then
 * either exports or returns the scene with RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.cylerix.function.crop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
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

import java.util.List;

import app.ui.lifecycle.LifecycleListener;
import app.export.ExportHandler;
import app.media.DialogToastUtils;
import app.media.EditorUtils;

public class CropRotateMirrorActivity extends BaseActivity<LifecycleListener> {
    /**
     * The scene read from the intent; its first media object is edited in place and this same
     * scene is put into the result intent.
     */
    public Scene scene;// 处理对象
    public RadioGroup proportionGroup;
    public MediaObject mediaObject;  //单个媒体
    public VideoOb videoOb; //扩展
    public VirtualVideoView playerView;
    public CropView cropView;
    public View resetAllView;
    /**
     * Gate for clickView: each action clears it, and only applyCropMode sets it again, so toolbar
     * clicks other than cancel are ignored until the crop frame has been rebuilt.
     */
    public boolean cropEnabled;
    public boolean showProportion = true;//显示裁剪选项
    public boolean hideCropView = false;//不显示裁剪框
    /**
     * Width over height of the media as displayed, swapped when isSwappedRotation is true; reset
     * uses it to restore the preview frame's shape.
     */
    public double aspectRatio;

    public PreviewFrameLayout previewFrame;

    /**
     * Crop rectangle in display (rotated) media pixels; an empty rect tells applyCropMode to start
     * from the whole croppable area.
     */
    public RectF cropRect;
    /**
     * initialCropRect through initialFlipType are snapshotted once in initPlayer and restored by
     * the reset button.
     */
    public RectF initialCropRect;
    public int initialRotation;
    public int initialCropMode;
    public FlipType initialFlipType;
    /**
     * Posted 200 ms after the crop frame is rebuilt or playback completes; it shows the watermark
     * again and pins it to the frame's bottom-right corner.
     */
    public Runnable showWatermarkTask = new Runnable() {
        @Override
        public void run() {
            if (watermarkView != null) {
                watermarkView.setVisibility(View.VISIBLE);
            }
            layoutWatermark();
        }

    };
    public VirtualVideo virtualVideo;

    public boolean needExport = false;
    public RelativeLayout cropFrameContainer;
    public View watermarkView;
    /**
     * Replaced in initFromIntent; the -1 default used there when the extra is missing turns off
     * default-aspect selection.
     */
    public float defaultCropAspect = 1.0f;
    // 动画
    public AnimationObject animationObject;
    /**
     * Crop frame captured in onPause and reapplied in onResume.
     */
    public RectF savedCropRect = null;
    /**
     * Set before leaving the screen so onPause does not hide the crop view during the exit
     * transition.
     */
    public boolean finishing = false;

    /**
     * Opens this screen with the proportion buttons hidden and no export, so the edited scene
     * comes back through onActivityResult; context must be an Activity because of the cast below.
     */
    public static void launch(Context context, Scene thumbScene, float mediaAspectRatio, boolean hideMirror, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CropRotateMirrorActivity.class);
        intent.putExtra("intent_extra_scene", thumbScene);
        intent.putExtra("show_proportion", false);
        intent.putExtra("media_asp", mediaAspectRatio);
        intent.putExtra("hide_mirror", hideMirror);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void clickView(View v) {
        // Cancel is handled before the cropEnabled check, so leaving works even while an action is
        // still being applied.
        int id = v.getId();
        if (id == R.id.ivCancel) {
            cropEnabled = false;
            finishing = true;
            onBackPressed();
            return;
        }
        if (!cropEnabled) {
            return;
        }
        //开始操作前暂停播放
        pausePreview();
        // Reset restores the snapshotted rect, angle, flip and crop mode; applyCropMode runs
        // before the preview is rebuilt, and the clip and show rects are cleared so the player
        // keeps showing the full frame with the crop drawn over it.
        if (id == R.id.tvResetAll) {
            cropEnabled = false;
            cropRect = new RectF(initialCropRect);
            mediaObject.setShowAngle(initialRotation);
            mediaObject.setFlipType(initialFlipType);
            applyCropMode(initialCropMode);
            mediaObject.setShowRect(null);
            mediaObject.setClipRect(null);
            previewFrame.setAspectRatio(aspectRatio);
            setResetEnabled(false);
            refreshPreview();
            startPreview();
        } else if (id == R.id.ivRotate) {
            cropEnabled = false;
            rotateMedia(false);
            refreshPreview();
            startPreview();
            setResetEnabled(true);
        } else if (id == R.id.ivMirrorUpdown) {
            cropEnabled = false;
            mirrorMedia(true);
            setResetEnabled(true);
        } else if (id == R.id.ivMirrorLeftright) {
            cropEnabled = false;
            mirrorMedia(false);
            setResetEnabled(true);
        } else if (id == R.id.ivSure) {//保存按钮
            confirmCrop();
        }
    }


    // 裁剪修改事件
    public final void applyCropMode(int mode) {
        //原比例0 自由比例1  1:1 2
        RectF rf;
        // Rebuilds the crop frame for a mode: 0 original, 1 free (also any unknown value), 2
        // square, and -1, -2, 3, 4 for fixed ratios. The second setAspectRatio argument is height
        // over width, e.g. mode 0 on a 1920x1080 display area gives r = 1080 / 1920 = 0.5625. The
        // watermark is hidden during the rebuild and shown again 200 ms later.
        if (watermarkView != null) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        // The croppable area is the media size in display orientation, so with isSwappedRotation
        // true a 1920x1080 media gives 1080x1920.
        if (isSwappedRotation()) {
            rf = new RectF(0, 0, mediaObject.getHeight(), mediaObject.getWidth());
        } else {
            rf = new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());//可以裁剪的范围，显示的范围)
        }
        videoOb.setCropMode(mode);
        // After a proportion click, a rotation or a start with no clip, cropRect is empty and the
        // frame covers the whole area.
        if (cropRect.isEmpty()) {
            cropRect = new RectF(rf);
        }
        cropView.initCrop(cropRect, rf, 0);
        cropEnabled = true;//添加手动调整范围
        float r = 0;
        // Ratio buttons only apply when proportions are shown; otherwise the frame keeps the shape
        // of the current rect and only moves.
        if (showProportion) {
            cropView.setHintText(getText(R.string.preview_crop).toString());
            if (mode == 2) {
                cropView.setSquare(); //1 1 方形裁边
            } else if (mode == 0) {
                r = 1.0f / (rf.width() / rf.height());
                cropView.setAspectRatio(1, r); //原比例
            } else if (mode == -1) {//9/16
                r = 9.0f / 16.0f;
                cropView.setAspectRatio(1, r);
            } else if (mode == -2) {//16/9
                r = 16.0f / 9.0f;
                cropView.setAspectRatio(1, r);
            } else if (mode == 3) { //4/3
                r = 3.0f / 4.0f;
                cropView.setAspectRatio(1, r);
            } else if (mode == 4) {//3/4
                r = 4.0f / 3.0f;
                cropView.setAspectRatio(1, r);
            } else {
                cropView.setFree();
            }
        } else {
            // e.g. an 800x600 cropRect gives r = 600 / 800 = 0.75, locking that shape.
            r = 1.0f / (cropRect.width() / cropRect.height());
            cropView.setAspectRatio(1, r);
            cropView.setCanMove(true);
        }
        if (watermarkView != null) {
            watermarkView.removeCallbacks(showWatermarkTask);
            watermarkView.postDelayed(showWatermarkTask, 200);
        }
    }

    /**
     * Width and height swap in display space whenever mediaObject.isUpright() is true; every
     * aspect and bounds calculation here branches on this.
     */
    public final boolean isSwappedRotation() {
        return mediaObject.isUpright();
    }

    /**
     * getCropF is scaled by the container size, so it holds fractions; e.g. right 0.75 in a 1000
     * px wide container becomes 750. The watermark keeps its measured size and its bottom-right
     * corner is placed on the frame's bottom-right corner.
     */
    public final void layoutWatermark() {
        if (watermarkView != null && cropView != null) {
            RectF rf = cropView.getCropF(); // 匡的位置
            int cw = cropFrameContainer.getWidth();
            int ch = cropFrameContainer.getHeight();
            rf.left = rf.left * cw;
            rf.right = rf.right * cw;
            rf.top = rf.top * ch;
            rf.bottom = rf.bottom * ch;
            watermarkView.layout((int) (rf.right - watermarkView.getWidth()), (int) (rf.bottom - watermarkView.getHeight()), (int) rf.right, (int) (rf.bottom));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initFromIntent needs scene, initCropView binds playerView and cropView,
        // and initPlayer needs playerView and the crop mode initFromIntent may have set.
        super.onCreate(savedInstanceState);
        logTag = CropRotateMirrorActivity.class.getSimpleName();
        setContentView(R.layout.activity_video_rotate_crop2);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");
        // Without a scene nothing can be edited, so the screen closes before any view setup.
        if (scene == null) {
            finish();
            return;
        }
        initFromIntent(intent);
        initProportionButtons();
        initCropView();
        initPlayer();
        // Values below 0.1, including a missing extra, are raised to 0.1 before seeking, so they
        // all seek to the same point.
        float progress = getIntent().getFloatExtra("extra_ext_progress", 0.1f);
        if (progress < 0.1f) {
            progress = 0.1f;
        }
        playerView.seekToFraction(progress);
    }

    public final void initFromIntent(Intent intent) {
        // Forces KEEP_ASPECTRATIO fitting on the media being edited.
        mediaObject = scene.firstMediaObject();
        mediaObject.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        mediaObject.copy();
        // The VideoOb tag carries the crop mode; it is created from the media path and attached
        // when the media has none.
        videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) { //初始化 媒体扩展数据
            videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
            mediaObject.setTag(videoOb);
        }
        // Only when there is exactly one animation group with objects is its first object kept;
        // confirmCrop uses it to decide whether to reapply animation. Animations are then removed
        // from the media so the preview plays without them.
        List<AnimationGroup> groups = mediaObject.getAnimGroups();
        if (groups != null && groups.size() == 1 && groups.get(0).hasAnimationObjects()) {
            animationObject = groups.get(0).getAnimationObjects().get(0);
        }
        mediaObject.setAnimations(null);
        defaultCropAspect = intent.getFloatExtra("param_default_crop_asp", -1);
        showProportion = intent.getBooleanExtra("show_proportion", true);
        hideCropView = intent.getBooleanExtra("hide_crop_view", false);
        String title = intent.getStringExtra("title");
        TextView titleTv = findView(R.id.tvBottomTitle);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setText(R.string.preview_crop);
        }
        needExport = intent.getBooleanExtra("need_export", false);
        // Export mode adds a watermark overlay at the container's bottom-right, hidden until
        // showWatermarkTask runs; its close button asks before removing it.
        if (needExport) {
            cropFrameContainer = findViewById(R.id.rlVideoCropFramePreview);
            watermarkView = LayoutInflater.from(this).inflate(R.layout.watermark_layout, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            watermarkView.setVisibility(View.INVISIBLE);
            cropFrameContainer.addView(watermarkView, params);
            View close = watermarkView.findViewById(R.id.ivWatermarkClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveWatermarkDialog();
                }
            });
        }
        boolean hideMirror = intent.getBooleanExtra("hide_mirror", false);
        LinearLayout llRotateMirror = findView(R.id.llRotateMirror);
        if (hideMirror) {//去掉旋转
            llRotateMirror.setVisibility(View.GONE);
        }

        if (!showProportion) {//去掉比例选择
            View ivProportionLayout = findView(R.id.ivProportionLayout);
            ivProportionLayout.setVisibility(View.GONE);
        }
        float aspectRatio = intent.getFloatExtra("media_asp", -1);
        // A default crop aspect is applied only in mode 0 or 1 and only when the media has no real
        // clip: null, empty, or within 1 px of the full frame in either orientation. Within 0.01
        // it maps ~1.0 to mode 2, ~0.5625 to -2, ~1.7778 to -1 and the media's own width/height to
        // 0; e.g. 0.56 is 0.0025 from 0.5625, giving -2. Any other aspect selects free mode 1.
        if (defaultCropAspect > 0 && (videoOb.getCropMode() == 1 || videoOb.getCropMode() == 1 || videoOb.getCropMode() == 0)) {
            if (mediaObject.getClipRect() == null || mediaObject.getClipRect().isEmpty() || (Math.abs(mediaObject.getClipRect().width() - mediaObject.getWidth()) < 1 && Math.abs(mediaObject.getClipRect().height() - mediaObject.getHeight()) < 1) || (Math.abs(mediaObject.getClipRect().width() - mediaObject.getHeight()) < 1 && Math.abs(mediaObject.getClipRect().height() - mediaObject.getWidth()) < 1)) {
                if (Math.abs(defaultCropAspect - 1.0f) < 0.01f) {
                    videoOb.setCropMode(2);
                } else if (Math.abs(defaultCropAspect - 0.5625f) < 0.01f) {
                    videoOb.setCropMode(-2);
                } else if (Math.abs(defaultCropAspect - 1.7777778f) < 0.01f) {
                    videoOb.setCropMode(-1);
                } else if (Math.abs(defaultCropAspect - (float) mediaObject.getWidth() / mediaObject.getHeight()) < 0.01f) {
                    videoOb.setCropMode(0);
                } else {//都不等于 新比例,切换为自由剪辑比例框
                    videoOb.setCropMode(1);
                    if (defaultCropAspect > 0) {
                        cropRect = new RectF();
                    }
                }
            }
        }
        // Unlike the check above, this one compares the clip with the unrotated media size
        // exactly.
        if (mediaObject.getClipRect() != null && !mediaObject.getClipRect().isEmpty() && (mediaObject.getClipRect().width() != mediaObject.getWidth() || mediaObject.getClipRect().height() != mediaObject.getHeight())) {
            if (-1 != aspectRatio) {//视频宽高比
                cropRect = new RectF();
            }
        } else {//不存在剪辑区域,按宽高比增加一个默认的剪辑
            // With no real clip and a media_asp extra, MiscUtils.fitInsideRect builds a clip of
            // that aspect inside the media size, and initPlayer then uses it as the starting crop.
            if (-1 != aspectRatio) {
                cropRect = new RectF();
                Rect rect = new Rect();
                MiscUtils.fitInsideRect(aspectRatio, mediaObject.getWidth(), mediaObject.getHeight(), rect);
                RectF rf = new RectF(rect);
                mediaObject.setClipRect(rf);
            }
        }
    }

    public final void initPlayer() {
        virtualVideo = new VirtualVideo();
        // onCompletion is where the crop frame comes back: it shows cropView unless hidden,
        // schedules the watermark and runs fadeOutCover, which calls applyCropMode and so sets
        // cropEnabled again.
        playerView.setOnPlaybackListener(new PlayerListener.Listener() {

            @Override
            public boolean onError(int what, int extra) {
                showToastRes(R.string.preview_error);
                return true;
            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompletion() {
                DialogToastUtils.dismissProgress();
                if (!hideCropView) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }
                if (watermarkView != null) {
                    watermarkView.removeCallbacks(showWatermarkTask);
                    watermarkView.postDelayed(showWatermarkTask, 200);
                }
                fadeOutCover();
            }

            @Override
            public void onPlayStateChanged(int state, boolean fullscreen) {
            }
        });
        // Maps the stored clip from unrotated media coordinates to display coordinates;
        // confirmCrop applies the inverse. e.g. at 90 on 1920x1080, clip (0,0,960,1080) gives tmpX
        // = 0 and tmpY = 1920 - 960 = 960, so (0,960,1080,1920) in the 1080x1920 display. Any
        // angle other than 90, 180 or 270 leaves the clip unchanged.
        if (mediaObject.getShowAngle() != 0 && mediaObject.getClipRect() != null) {//有旋转角度的情况下的裁剪地址
            int mediaWidth = mediaObject.getWidth();
            int mediaHeight = mediaObject.getHeight();
            RectF clipRect = mediaObject.getClipRect();
            RectF actualCropRect = new RectF();
            if (mediaObject.getShowAngle() == 90) {
                float tmpX = clipRect.top;
                float tmpY = mediaWidth - clipRect.right;
                actualCropRect.set(tmpX, tmpY, tmpX + clipRect.height(), tmpY + clipRect.width());
            } else if (mediaObject.getShowAngle() == 180) {
                float tmpX = mediaWidth - clipRect.right;
                float tmpY = mediaHeight - clipRect.bottom;
                actualCropRect.set(tmpX, tmpY, tmpX + clipRect.width(), tmpY + clipRect.height());
            } else if (mediaObject.getShowAngle() == 270) {
                float tmpX = mediaHeight - clipRect.bottom;
                float tmpY = clipRect.left;
                actualCropRect.set(tmpX, tmpY, tmpX + clipRect.height(), tmpY + clipRect.width());
            } else {
                actualCropRect.set(clipRect);
            }
            cropRect = new RectF(actualCropRect);
        } else {
            // A null clip gives a zero rect through the RectF copy constructor, which
            // applyCropMode then expands to the whole area.
            cropRect = new RectF(mediaObject.getClipRect());
        }
        // Snapshot for the reset button, taken after the clip has been mapped into display
        // coordinates.
        initialCropRect = new RectF(cropRect);
        setResetEnabled(false);
        initialRotation = mediaObject.getShowAngle();
        initialCropMode = videoOb.getCropMode();
        initialFlipType = mediaObject.getFlipType();
        // The clip is written back only in confirmCrop; until then the preview plays the full
        // frame under the crop view.
        mediaObject.setClipRect(null);
        mediaObject.setShowRect(null);
        refreshPreview();
        playerView.setAutoRepeat(true);
    }

    public final void initProportionButtons() {
        // Every proportion button clears cropEnabled and empties cropRect, so applyCropMode starts
        // the new ratio from the whole area. Only original and 1:1 enable reset directly; the
        // others leave that to onCropChanged.
        proportionGroup = findView(R.id.rgCropProportionLine);
        RadioButton originalBtn = findView(R.id.rbCropOriginal);//原比例
        RadioButton freeBtn = findView(R.id.rbCropFree);//自由
        RadioButton proportion1v1Btn = findView(R.id.rbProportion1x1);//1:1比例
        RadioButton proportion169Btn = findView(R.id.rbProportion169);//9:16
        RadioButton proportion916Btn = findView(R.id.rbProportion916);//16：9
        RadioButton proportion43Btn = findView(R.id.rbProportion43);//4:3
        RadioButton proportion34Btn = findView(R.id.rbProportion34);//3:4

        originalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropEnabled = false;
                cropRect.setEmpty();
                applyCropMode(0);
                setResetEnabled(true);
            }
        });
        freeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropEnabled = false;
                cropRect.setEmpty();
                applyCropMode(1);
            }
        });

        proportion1v1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropEnabled = false;
                cropRect.setEmpty();
                applyCropMode(2);
                setResetEnabled(true);
            }
        });

        proportion169Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropEnabled = false;
                cropRect.setEmpty();
                applyCropMode(-1);
            }
        });
        proportion916Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropEnabled = false;
                cropRect.setEmpty();
                applyCropMode(-2);
            }
        });
        proportion43Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropEnabled = false;
                cropRect.setEmpty();
                applyCropMode(3);
            }
        });
        proportion34Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropEnabled = false;
                cropRect.setEmpty();
                applyCropMode(4);
            }
        });
    }

    public final void initCropView() {
        // onCropChanged enables reset once the frame's size differs from the unrotated media size,
        // and moves the watermark along; taps on the frame or the preview toggle playback.
        playerView = findView(R.id.vvMediaPlayer);
        cropView = findView(R.id.cvVideoCrop);
        resetAllView = findView(R.id.tvResetAll);
        previewFrame = findView(R.id.rlVideoCropFramePreview);

        //设置裁剪边框的样式
        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropView.setIcropListener(new CropView.ICropListener() {

            @Override
            public void onCropChanged() {
                // resetAllView's clickable state doubles as the reset-enabled flag, so this check
                // runs only until the first real change.
                if (!resetAllView.isClickable()) {
                    if (cropView.getCrop().width() != mediaObject.getWidth() || cropView.getCrop().height() != mediaObject.getHeight()) {
                        setResetEnabled(true);
                    }

                }
                layoutWatermark();
            }

            @Override
            public void onCropClick() {//点击时
                if (playerView.isPlayRequested()) {
                    pausePreview();
                } else {
                    startPreview();
                }
            }
        });
        // The preview frame takes the displayed aspect, e.g. 1920x1080 with isSwappedRotation true
        // gives 1080 / 1920 = 0.5625.
        if (isSwappedRotation()) {
            aspectRatio = (double) mediaObject.getHeight() / mediaObject.getWidth();
        } else {
            aspectRatio = (double) mediaObject.getWidth() / mediaObject.getHeight();
        }
        previewFrame.setAspectRatio(aspectRatio);
        previewFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView.isPlayRequested()) {
                    pausePreview();
                } else {
                    startPreview();
                }
            }
        });
    }

    public final void showRemoveWatermarkDialog() {
        // Confirming removes the overlay and nulls watermarkView; every later watermark step
        // checks for null, so it is not shown or laid out again.
        DialogToastUtils.showAlertDialogByRes(this, R.string.alert_remove_watermark, R.string.del, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cropFrameContainer.removeView(watermarkView);
                watermarkView = null;
            }
        }, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public final void exportMedia(final MediaObject target) {
        // The export builds a fresh scene holding only the target media and reports it ready at
        // once with onReady(0).
        ExportHandler h = new ExportHandler(CropRotateMirrorActivity.this, new ExportHandler.ExportRunner() {
            @Override
            public void prepare(VirtualVideo instance, final ExportHandler.ExportReadyCallback callback) {
                Scene copyScene = new Scene();
                copyScene.replaceMediaObject(target);
                instance.addScene(copyScene);
                callback.onReady(0);
            }
        });
        // Export aspect is the clip's width over height, e.g. 1080x1080 gives 1.0; with no clip it
        // passes 0.
        RectF rf = target.getClipRect();
        float exportAspect;
        if (rf != null && !rf.isEmpty()) {
            exportAspect = rf.width() / rf.height();
        } else {
            exportAspect = 0;
        }
        h.exportDefault(exportAspect, true);
    }

    // 旋转
    public final void rotateMedia(boolean flipHorizontal) {
        // true adds 180 degrees and keeps the crop view; false, the only value passed here, adds
        // 90, hides the crop view and watermark and empties cropRect. The cover is shown over the
        // preview until onCompletion fades it.
        if (mediaObject == null) {
            return;
        }
        int showRotation = mediaObject.getShowAngle();
        mediaObject.setShowRect(null);
        mediaObject.setClipRect(null);
        findView(R.id.ivVideoCover).setVisibility(View.VISIBLE);
        if (flipHorizontal) {
            mediaObject.setShowAngle(showRotation + 180);
        } else {
            cropView.setVisibility(View.INVISIBLE);
            if (watermarkView != null) {
                watermarkView.setVisibility(View.INVISIBLE);
            }
            mediaObject.setShowAngle(showRotation + 90);
            cropRect = cropView.getCrop();
            cropRect.setEmpty();
        }
        // The preview frame follows the new orientation, e.g. 1920x1080 becomes 1080 / 1920 =
        // 0.5625 when isSwappedRotation is true.
        if (isSwappedRotation()) {
            previewFrame.setAspectRatio((double) mediaObject.getHeight() / mediaObject.getWidth());
        } else {
            previewFrame.setAspectRatio((double) mediaObject.getWidth() / mediaObject.getHeight());
        }
    }

    public final void confirmCrop() {
        // Converts the frame from display coordinates back to unrotated media pixels, the inverse
        // of initPlayer's mapping. e.g. at 180 on 1920x1080, crop (100,50,1100,650) gives tmpX =
        // 1920 - 1100 = 820 and tmpY = 1080 - 650 = 430, so clip (820,430,1820,1030).
        RectF crop = cropView.getCrop();
        RectF clipRect;
        int w = mediaObject.getWidth();
        int h = mediaObject.getHeight();
        // 将旋转后显示坐标中的裁剪区域换算回媒体原始方向
        if (mediaObject.getShowAngle() == 90) {
            float tmpX = w - crop.bottom;
            float tmpY = crop.left;
            clipRect = new RectF(tmpX, tmpY, tmpX + crop.height(), tmpY + crop.width());
        } else if (mediaObject.getShowAngle() == 180) {
            float tmpX = w - crop.right;
            float tmpY = h - crop.bottom;
            clipRect = new RectF(tmpX, tmpY, tmpX + crop.width(), tmpY + crop.height());
        } else if (mediaObject.getShowAngle() == 270) {
            float tmpX = crop.top;
            float tmpY = h - crop.right;
            clipRect = new RectF(tmpX, tmpY, tmpX + crop.height(), tmpY + crop.width());
        } else {
            clipRect = new RectF(crop.left, crop.top, crop.right, crop.bottom);
        }
        mediaObject.setClipRect(clipRect);
        // Export mode writes the result through ExportHandler; otherwise the edited scene goes
        // back to the caller.
        if (needExport) {//是否需要导出
            exportMedia(mediaObject);
        } else {//关闭预览界面
            mediaObject.setShowRect(null);
            Intent intent = new Intent();
            intent.putExtra("intent_extra_scene", scene);
            if (videoOb != null) {
                //处理旧的动画数据
                MediaAnimParam param = videoOb.getAnimParam();
                // Animation is reapplied only when the VideoOb has a parameter and an animation
                // object was removed on entry.
                if (param != null && animationObject != null) {
                    //需要进行最后动画效果是否存在的判断
                    EditorUtils.applyAnimation(this, scene.firstMediaObject(), param, defaultCropAspect);
                }
            }
            // The playback position goes back to the caller on both confirm and cancel.
            intent.putExtra("extra_ext_progress", playerView.getCurrentPositionForSS());
            setResult(RESULT_OK, intent);
            // Set before finish so onPause keeps the crop view visible during the fade-out.
            finishing = true;
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel returns RESULT_CANCELED with the position and stops the player before closing.
        final Intent intent = new Intent();
        intent.putExtra("extra_ext_progress", playerView.getCurrentPositionForSS());
        setResult(RESULT_CANCELED, intent);
        if (playerView != null) {
            playerView.stop();
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onDestroy() {
        // playerView is nulled after release so later null checks skip it.
        if (playerView != null) {
            playerView.releasePlayer();
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The frame is saved so onResume can restore it; the crop view is hidden only when not
        // leaving.
        if (cropView != null) {
            savedCropRect = cropView.getCrop();
            if (!finishing) {
                cropView.setVisibility(View.INVISIBLE);
            }
        }
        pausePreview();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The saved rect is passed as both the crop and its bounds.
        if (savedCropRect != null) {
            cropRect = new RectF(savedCropRect);
            cropView.initCrop(cropRect, cropRect, 0);
        }

        super.onResume();
    }

    public final void fadeOutCover() {
        // Checks the radio button for the current mode and rebuilds the crop frame before fading
        // the cover away.
        checkProportionRadio();
        applyCropMode(videoOb.getCropMode());
        View cover = findView(R.id.ivVideoCover);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        cover.startAnimation(a);
        cover.setVisibility(View.GONE);
    }

    public final void refreshPreview() {
        // Media changes show in the preview only after this runs: the player is reset, then its
        // callback adds a new scene with mediaObject and builds it into playerView. Build failures
        // are printed and not rethrown.
        virtualVideo.resetWithCallback(new Runnable() {
            @Override
            public void run() {
                Scene copyScene = new Scene();
                copyScene.replaceMediaObject(mediaObject);
                virtualVideo.addScene(copyScene);

                try {
                    virtualVideo.build(playerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void checkProportionRadio() {
        //原比例0 自由比例1  1:1 2
        if (videoOb.getCropMode() == 1) {
            proportionGroup.check(R.id.rbCropFree);
        }
        //裁剪模式（1：1；9：16；16:9）
        else if (videoOb.getCropMode() == 2) {//1：1
            proportionGroup.check(R.id.rbProportion1x1);
        } else if (videoOb.getCropMode() == -1) {//9:16
            proportionGroup.check(R.id.rbProportion169);
        } else if (videoOb.getCropMode() == -2) {//16：9
            proportionGroup.check(R.id.rbProportion916);
        } else if (videoOb.getCropMode() == 3) {//4:3
            proportionGroup.check(R.id.rbProportion43);
        } else if (videoOb.getCropMode() == 4) {//3:4
            proportionGroup.check(R.id.rbProportion34);
        } else {
            proportionGroup.check(R.id.rbCropOriginal);//原比例
        }
    }

    public final void setResetEnabled(boolean enabled) {
        if (enabled) {
            resetAllView.setClickable(true);
        } else {
            resetAllView.setClickable(false);
        }
    }

    public final void mirrorMedia(boolean vertical) {
        // EditorUtils works out the toggled flip from the current one; true is the up-down button,
        // false left-right.
        if (vertical) {
            mediaObject.setFlipType(EditorUtils.toggleFlipVertical(mediaObject));
        } else {
            mediaObject.setFlipType(EditorUtils.toggleFlipHorizontal(mediaObject));
        }
        refreshPreview();
        startPreview();
    }

    public final void pausePreview() {
        // The player is paused only if play was requested, but the play icon is always shown on
        // the crop view.
        if (playerView != null && playerView.isPlayRequested()) {
            playerView.pause();
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_play);
        cropView.setStatebmp(bmp);
    }

    public final void startPreview() {
        // The pause icon shows for 500 ms, then is cleared so the frame has no icon while playing.
        playerView.play();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause);
        cropView.setStatebmp(bmp);
        cropView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.setStatebmp(null);
            }
        }, 500);
    }
}
