/*
 * An Android screen that edits the first media clip of a passed scene across four tabs (ids 0 to
 * 3, with 3 driving the crop overlay) and returns the result to the caller through setResult.
 * onCreate copies the scene and prepares the working `media`, a snapshot `initialMedia` and the
 * crop state. It then builds the views and tabs, and defers player setup until after layout. Page
 * fragments reach back through the MediaPlayerCallback from createPlayerCallbacks to rotate, flip,
 * pick crop ratios or hand over trim and split data. Each tab switch rebuilds the preview scene
 * from the shared fields, and the confirm button packs a tab-specific result.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.crop.adapter.CropMirrorPageAdapter;
import com.cylerix.function.crop.view.CropView;
import com.cylerix.model.ISortApi;
import com.cylerix.model.MediaAnimParam;
import com.cylerix.model.VideoOb;
import com.cylerix.view.PreviewFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sort.ui.BadgeTabAdapter;
import app.player.callback.MediaPlayerCallback;
import app.player.callback.MediaPlayerCallbackImpl;
import app.ui.lifecycle.LifecycleListener;
import app.share.SafeParser;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.ui.res.DrawableTints;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Every edit is applied to the `media` field and rebuilt into a new VirtualVideo scene, so fields
 * must be updated before loadVideoScene or applyCropMode runs.
 */
public class CropMirrorNewActivity extends BaseActivity<LifecycleListener> {
    /**
     * Private copy of the caller's scene; its first media object becomes `media`, and the scene
     * itself is returned only by the crop-tab result.
     */
    private Scene scene;
    /**
     * Media handed over by a page fragment through setCurrentMedia; its trim bounds are read for
     * tabs 0 and 1, and every page switch clears it so stale values are not returned.
     */
    private MediaObject splitMedia;
    /**
     * Replaced wholesale by setDurations; being a HashMap, the list built from it in returnResult
     * follows hash order, not key order.
     */
    private Map<String, Long> splitData = new HashMap<>();
    private BadgeTabAdapter navigatorAdapter;
    private RtlViewPager viewPager;
    private CropMirrorPageAdapter pageAdapter;
    /**
     * True until populatePages has refreshed all four pages and loaded the full-length scene once.
     */
    private boolean firstPageSetup = true;
    /**
     * -1 means not yet set; the first loadVideoScene replaces it with extraProgress, and it is the
     * value later passed to seekToFraction.
     */
    private float currentProgress = -1.0F;
    /**
     * Read from the intent, clamped to 0 or more, and echoed back in every result, including
     * cancel.
     */
    private float extraProgress;
    /**
     * Working media object that rotation, flipping and trim changes mutate in place before each
     * scene rebuild.
     */
    private MediaObject media;
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    private MagicIndicator magicIndicator;
    /**
     * Id of the selected tab; onPageSelected reads the previous value before overwriting it to
     * decide whether to reset crop state.
     */
    private String currentId = String.valueOf(0);
    private int currentIndex = 0;
    private CropView cropView;
    private PreviewFrameLayout previewFrame;
    private double aspectRatio;
    private TextView progressText;
    private VirtualVideoView videoView;
    private RelativeLayout playLayout;
    private ImageView playButton;
    private VirtualVideo virtualVideo;
    /**
     * Copy taken after animations are removed but before the angle is normalised; fragments get it
     * through getSelectedMedia.
     */
    private MediaObject originalMedia;
    private VideoOb videoOb;
    /**
     * Only its presence is checked, to decide whether returnResult reapplies the animation
     * parameters.
     */
    private AnimationObject animationObject;
    /**
     * Snapshot taken after angle normalisation and fit mode are set; supplies trim, show rect and
     * clip rect whenever a scene is rebuilt.
     */
    private MediaObject initialMedia;
    /**
     * Crop in displayed (rotated) coordinates; an empty rect tells applyCropMode to start from the
     * full frame.
     */
    private RectF cropRect;
    /**
     * Together with cropRatioChanged, decides whether the crop-save analytics events are sent.
     */
    private boolean cropEdited;
    private boolean cropRatioChanged;
    /**
     * Snapshot of crop rect, angle, crop mode and flip taken in setupPlayer; restoreInitialState
     * and the reset button copy these back.
     */
    private RectF initialRect;
    private int initialUIAngleFlip;
    private double initialAspectRatio;
    private int initialCropMode;
    private FlipType initialFlipType;
    private View watermarkView;
    private RelativeLayout watermarkContainer;
    private int videoWidth = 0;
    private int videoPosition;
    private boolean needExport = false;
    private boolean hideCropView = false;
    private boolean hidePlay = false;
    private float defaultCropAsp = 1f;
    /**
     * Posted 200 ms after crop changes and playback start; callers remove pending copies first so
     * only the latest one runs, and it shows the watermark and pins it to the crop corner.
     */
    private Runnable hideWmTask = new Runnable() {
        @Override
        public void run() {
            if (watermarkView != null) {
                watermarkView.setVisibility(View.VISIBLE);
            }
            layoutWatermark();
        }
    };

    /**
     * The context is cast to Activity, so it must be one; the result arrives under requestCode,
     * and the extra keys match those read in onCreate and initFromIntent.
     */
    public static void launch(Context context, Scene scene, float defaultAsp,
                              float getExtraProgress, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CropMirrorNewActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("param_default_crop_asp", defaultAsp);
        intent.putExtra("extra_ext_progress", getExtraProgress);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Order matters: initFromIntent fills `media` and flags that initViews reads, initViews
     * creates the viewPager and tab adapter that initSortItems uses, and setupPlayer is posted so
     * it runs after the view pager has been laid out.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "CropRotateMirrorActivity";
        setContentView(R.layout.activity_video_rotate_crop_new);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");
        // A missing extra defaults to 0.1, and negative values become 0.
        extraProgress = intent.getFloatExtra("extra_ext_progress", 0.1f);
        if (extraProgress < 0)
            extraProgress = 0;

        // Without a scene nothing can be shown, so the screen closes before any view or player is
        // set up.
        if (scene == null) {
            finish();
            return;
        }
        // Edits go to a copy, so the caller's scene is unchanged unless the crop result returns
        // this one.
        scene = scene.copy();
        AgentEvent.report("crop");
        initFromIntent(intent);
        initViews();
        initSortItems();
        bindClickListeners();
        viewPager.post(this::onLayoutReady);
    }

    /**
     * 初始化主数据
     *
     * @param intent intent
     */
    private void initFromIntent(Intent intent) {
        // Animations are dropped before the copy so originalMedia has none. An angle that is not a
        // multiple of 90 is reset, for example 45 becomes 0 while 270 is kept.
        media = scene.firstMediaObject();
        media.setAnimations(null);
        originalMedia = media.copy();
        if (media.getShowAngle() % 90 != 0) {
            media.setShowAngle(0);
        }

        // The snapshot is taken after the fit mode is set, so rebuilt scenes keep the
        // aspect-keeping fit mode.
        media.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        initialMedia = media.copy();
        // Reuses the VideoOb stored in the tag; otherwise one is built from the media path and
        // stored so later reads find it.
        videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
        } else {
            UiLogger.logError("############# \n:mVideoOb.TStart:" + videoOb.TStart
                    + "\nmVideoOb.TEnd:" + videoOb.TEnd
                    + "\nmVideoOb.nStart:" + videoOb.nStart
                    + "\nmVideoOb.nEnd:" + videoOb.nEnd
                    + "\nmVideoOb.rStart:" + videoOb.rStart
                    + "\nmVideoOb.rEnd:" + videoOb.rEnd
                    + "\nmMedia.getTrimStart():" + media.getTrimStart()
                    + "\nmMedia.getTrimEnd():" + media.getTrimEnd() + "\n");
        }
        // An animation object is captured only when there is exactly one group and it has objects.
        List<AnimationGroup> animationGroups = media.getAnimGroups();
        if (animationGroups != null && animationGroups.size() == 1 && animationGroups.get(0).hasAnimationObjects()) {
            animationObject = animationGroups.get(0).getAnimationObjects().get(0);
        }
        media.setAnimations(null);
        // -1 means the caller gave no default crop aspect.
        defaultCropAsp = intent.getFloatExtra("param_default_crop_asp", -1f);
        hideCropView = intent.getBooleanExtra("hide_crop_view", false);
        hidePlay = intent.getBooleanExtra("hide_play", false);
        needExport = intent.getBooleanExtra("need_export", false);
        // The watermark overlay exists only in export mode; it is added bottom-right and invisible
        // until hideWmTask shows it, and its close button asks before removing it.
        if (needExport) {
            watermarkContainer = (RelativeLayout) findViewById(R.id.rlVideoCropFramePreview);
            LayoutInflater inflater = LayoutInflater.from(this);
            watermarkView = inflater.inflate(R.layout.watermark_layout, null);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            watermarkView.setVisibility(View.INVISIBLE);
            watermarkContainer.addView(watermarkView, rlp);
            watermarkView.findViewById(R.id.ivWatermarkClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveWatermarkDialog();
                }
            });
        }
        float mediaAsp = intent.getFloatExtra("media_asp", -1f);
        // With a positive default aspect and crop mode 0 or 1, mode 1 is forced when there is no
        // real crop: the clip is null, empty or within 1 px of the full frame in either
        // orientation. For example, a 1920x1080 clip on 1080x1920 media counts as full frame.
        if (defaultCropAsp > 0 && (videoOb.getCropMode() == 1 || videoOb.getCropMode() == 1 || videoOb.getCropMode() == 0)
                && (media.getClipRect() == null || media.getClipRect().isEmpty()
                || (Math.abs(media.getClipRect().width() - media.getWidth()) < 1 && Math.abs(media.getClipRect().height() - media.getHeight()) < 1)
                || (Math.abs(media.getClipRect().width() - media.getHeight()) < 1 && Math.abs(media.getClipRect().height() - media.getWidth()) < 1))) {
            videoOb.setCropMode(1);
        }

        // An existing partial clip is kept. Otherwise a media_asp extra, when given, is turned
        // into a clip rect of that aspect fitted inside the media size.
        if (media.getClipRect() != null && !media.getClipRect().isEmpty()
                && (media.getClipRect().width() != media.getWidth() || media.getClipRect().height() != media.getHeight())) {
            if (-1f != mediaAsp) {
                cropRect = new RectF();
            }
        } else if (-1f != mediaAsp) {
            cropRect = new RectF();
            Rect outRect = new Rect();
            MiscUtils.fitRectToSize(mediaAsp, media.getWidth(), media.getHeight(), outRect);
            media.setClipRect(new RectF(outRect));
        }
    }

    /**
     * The player is released and the field nulled, so the null checks in pausePlayback and
     * seekToCurrentProgress skip it afterwards.
     */
    @Override
    public void onDestroy() {
        if (null != videoView) {
            videoView.releasePlayer();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        pausePlayback();
        super.onPause();
    }

    /**
     * Acts only while play is requested, so repeated calls are harmless. The icon, the player and
     * the page adapter are all updated together.
     */
    private void pausePlayback() {
        if (null != videoView && videoView.isPlayRequested()) {
            playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            videoView.pause();
            pageAdapter.onPlayerPause();
        }
    }

    // region 播放控制
    private void resumePlayback() {
        videoView.play();
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }

    /**
     * Same toggle as tapping the preview frame.
     */
    private void togglePlayback(View view) {
        if (videoView.isPlayRequested()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }
    // endregion

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化标签数据
     */
    private void initSortItems() {
        sortItems.clear();
        ISortApi clipSort = new ISortApi();
        clipSort.setId(String.valueOf(0));
        clipSort.setName(getResources().getString(R.string.index_txt_trim));
        clipSort.setType(String.valueOf(0));
        ISortApi spliSort = new ISortApi();
        spliSort.setId(String.valueOf(1));
        spliSort.setName(getResources().getString(R.string.index_txt_cutoff));
        spliSort.setType(String.valueOf(1));
        ISortApi splitSort = new ISortApi();
        splitSort.setId(String.valueOf(2));
        splitSort.setName(getResources().getString(R.string.index_txt_split));
        splitSort.setType(String.valueOf(2));
        ISortApi cropSort = new ISortApi();
        cropSort.setId(String.valueOf(3));
        cropSort.setName(getResources().getString(R.string.index_txt_crop));
        cropSort.setType(String.valueOf(3));
        sortItems.add(clipSort);
        sortItems.add(spliSort);
        sortItems.add(splitSort);
        sortItems.add(cropSort);
        navigatorAdapter.setItemsWithSelection(sortItems, 0);
        setupPages();
    }

    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        // Both buttons go through dispatchClick to clickView, which tells them apart by view id.
        View.OnClickListener listener = this::dispatchClick;
        findView(R.id.ivCancel).setOnClickListener(listener);
        findView(R.id.ivSure).setOnClickListener(listener);
    }

    /**
     * pages
     */
    private void setupPages() {
        if (pageAdapter == null) {
            pageAdapter = new CropMirrorPageAdapter(getSupportFragmentManager(), sortItems, currentIndex, createPlayerCallbacks());
        }
        viewPager.setAdapter(pageAdapter);
        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(createPageChangeListener());
    }

    /**
     * 创建监听器
     *
     * @return MediaPlayerCallback
     */
    private MediaPlayerCallback createPlayerCallbacks() {
        return new MediaPlayerCallbackImpl() {
            @Override
            public float getVolume() {
                // Adding 0.0f forces float division, giving the player's width-to-height ratio,
                // for example 1920/1080 ≈ 1.78.
                return (videoView.getVideoWidth() + 0.0f) / videoView.getVideoHeight();
            }

            @Override
            public void onVideoPause() {
                pausePlayback();
            }

            @Override
            public void onPrepared() {
                mirrorVideo();
            }

            @Override
            public void seekTo(int progress) {
                applyCropRatio(progress);
            }

            @Override
            public VirtualVideoView getMediaPlayer() {
                return videoView;
            }

            @Override
            public void onStart() {
                applyPortraitOrientation();
            }

            @Override
            public void release() {
                applyLandscapeOrientation();
            }

            @Override
            public void setDurations(Map<String, Long> mMap) {
                splitData = mMap;
            }

            @Override
            public MediaObject getCurrentMedia() {
                return initialMedia;
            }

            @Override
            public void setCurrentMedia(MediaObject media) {
                splitMedia = media;
            }

            @Override
            public MediaObject getSelectedMedia() {
                return originalMedia;
            }
        };
    }

    /**
     * 布局完成后初始化
     */
    private void onLayoutReady() {
        setupPlayer();
    }

    /**
     * 初始化VideoView
     */
    private void setupPlayer() {
        virtualVideo = new VirtualVideo();
        videoView.setOnInfoListener(new PlayerListener.OnInfoListener() {
            @Override
            public void onInfo(int what, int info) {
            }
        });

        videoView.setOnPlaybackListener(new PlayerListener.Listener() {
            @Override
            public void onPlayStateChanged(int progress, boolean isProgressChanged) {
                String timeStr = getFormattedString(progress);
                progressText.setText(timeStr);
                if (pageAdapter != null) {
                    pageAdapter.onProgressChanged(currentIndex, progress);
                }
            }

            @Override
            public void onPrepared() {
                playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            }

            // First-start work: hides the progress dialog, shows the crop overlay on tab 3,
            // schedules the watermark, and seeks once to extraProgress. The view tag marks that
            // the seek happened, so later calls skip it.
            @Override
            public void onCompletion() {
                DialogToastUtils.dismissProgress();
                if (!hideCropView && currentIndex == 3) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }
                if (watermarkView != null) {
                    watermarkView.removeCallbacks(hideWmTask);
                    watermarkView.postDelayed(hideWmTask, 200);
                }
                if (null == videoView.getTag()) {
                    UiLogger.logError("CropMirrorActivity seekTo:" + extraProgress);
                    videoView.seekToFraction(extraProgress);
                    videoView.setTag(true);
                }
                videoPosition = (int) virtualVideo.getDuration();
                // currentProgress is 0 only when extraProgress was 0, so the label shows 0 ms in
                // that case.
                if (currentProgress == 0) {
                    String timeStr = getFormattedString((int) (extraProgress * 1000));
                    progressText.setText(timeStr);
                }
                revealVideo();
                TextView totalTimeTextView = findViewById(R.id.tvTotalTime);
                // Shows the snapshot's trimmed length; a trim from 2.0 to 7.5 gives 5.5, converted
                // to milliseconds.
                totalTimeTextView.setText("/" + getFormattedStringWithFlag(EditorUtils.secondsToMillis(initialMedia.getTrimEnd() - initialMedia.getTrimStart()), false));
            }

            @Override
            public boolean onError(int what, int extra) {
                // Returning true reports the error as handled after showing the toast.
                showToastRes(R.string.preview_error);
                return true;
            }
        });
        // 按显示角度把裁剪区域换算到旋转后的坐标
        if (media.getShowAngle() != 0 && media.getClipRect() != null) {
            int width = media.getWidth();
            int height = media.getHeight();
            RectF clip = media.getClipRect();
            RectF rectF = new RectF();
            if (media.getShowAngle() == 90) {
                // Width and height of the rect swap. With media width 1920 and clip
                // (100,200,500,800), the result is (200,1420,800,1820).
                rectF.set(clip.top, width - clip.right, clip.top + clip.height(),
                        width - clip.right + clip.width());
            } else if (media.getShowAngle() == 180) {
                rectF.set(width - clip.right, height - clip.bottom, width - clip.right + clip.width(),
                        height - clip.bottom + clip.height());
            } else if (media.getShowAngle() == 270) {
                rectF.set(height - clip.bottom, clip.left, height - clip.bottom + clip.height(),
                        clip.left + clip.width());
            } else {
                rectF.set(clip);
            }
            cropRect = new RectF(rectF);
        } else {
            // If this rect is empty, applyCropMode later replaces it with the full showRect.
            cropRect = new RectF(media.getClipRect());
        }
        initialRect = new RectF(cropRect);
        initialUIAngleFlip = media.getShowAngle();
        initialCropMode = videoOb.getCropMode();
        initialFlipType = media.getFlipType();
        // Cleared so the preview plays uncropped; the crop is written back from cropView only in
        // returnResult.
        media.setClipRect(null);
        media.setShowRect(null);
        loadVideoScene(true);
        videoView.setAutoRepeat(true);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        viewPager = (RtlViewPager) findView(R.id.viewpager);
        magicIndicator = (MagicIndicator) findView(R.id.tabTopView);
        float textSize = 14;
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // A tab tap changes the page only if it differs, and always pauses playback.
        navigatorAdapter = new BadgeTabAdapter(textSize, textSize, DisplayUtil.dpToPx(textSize),
                new BadgeTabAdapter.OnTabClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (viewPager.getCurrentItem() != position) {
                            viewPager.setCurrentItem(position, true);
                        }
                        CropMirrorNewActivity.this.pausePlayback();
                    }
                });
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        findView(R.id.ivSure).setVisibility(View.VISIBLE);
        // Pager height is a 3.5th of the screen plus 10 dp; on a 2400 px screen that is 685 px
        // plus 10 dp.
        findView(R.id.viewpager).getLayoutParams().height = (int) ((DisplayUtil.getScreenHeight() * 1.0F / 3.5)) + DisplayUtil.dpToPx(10f);
        videoView = (VirtualVideoView) findView(R.id.vvMediaPlayer);
        cropView = (CropView) findView(R.id.cvVideoCrop);
        // Hidden until playback starts on tab 3 or the crop page is selected.
        cropView.setVisibility(View.INVISIBLE);
        previewFrame = (PreviewFrameLayout) findView(R.id.rlVideoCropFramePreview);
        playLayout = (RelativeLayout) findView(R.id.rl_play);
        if (hidePlay) {
            playLayout.setVisibility(View.GONE);
        }
        progressText = (TextView) findView(R.id.tvProgress);
        playButton = (ImageView) findView(R.id.btnPlay);
        playButton.setOnClickListener(this::togglePlayback);
        DrawableTints.setImageResourceTinted(findView(R.id.ivSure), R.drawable.svg_checkmark_1_24dp, R.color.c5);
        DrawableTints.setImageResourceTinted(findView(R.id.ivCancel), R.drawable.svg_close_1_24dp, R.color.t1);
        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropView.setIcropListener(new CropView.ICropListener() {
            @Override
            public void onCropChanged() {
            }

            @Override
            public void onCropEnd() {
            }
        });
        // When isRotatedMedia is true, height over width is used, so 1920x1080 media gives
        // 1080/1920 = 0.5625.
        if (isRotatedMedia()) {
            initialAspectRatio = (double) media.getHeight() / (double) media.getWidth();
        } else {
            initialAspectRatio = (double) media.getWidth() / (double) media.getHeight();
        }
        previewFrame.setAspectRatio(initialAspectRatio);
        aspectRatio = initialAspectRatio;
        previewFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlayRequested()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });
    }

    /**
     * 去除水印
     */
    private void showRemoveWatermarkDialog() {
        // Confirming removes the overlay and nulls the field, so every later watermark step is
        // skipped; cancelling leaves it in place.
        DialogToastUtils.showAlertDialogByRes(this, R.string.alert_remove_watermark, R.string.del, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                watermarkContainer.removeView(watermarkView);
                watermarkView = null;
            }
        }, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    // region 处理不同类型数据
    private void applyCropRatio(int progress) {
        cropRect.setEmpty();
        pausePlayback();
        cropEdited = true;
        cropRatioChanged = true;
        if (progress != 0 && progress != 1) {
            AgentEvent.report("crop_ratio");
        }
        applyCropMode(progress);
    }

    private void applyLandscapeOrientation() {
        cropEdited = true;
        pausePlayback();
        // false selects the horizontal flip in applyOrientation.
        applyOrientation(false);
        AgentEvent.report("crop_scape");
    }

    private void applyPortraitOrientation() {
        cropEdited = true;
        pausePlayback();
        // true selects the vertical flip in applyOrientation.
        applyOrientation(true);
        AgentEvent.report("crop_portrait");
    }

    private void mirrorVideo() {
        cropEdited = true;
        pausePlayback();
        // false makes rotateMedia subtract 90 degrees and empty the crop.
        rotateMedia(false);
        AgentEvent.report("crop_flipe");
    }
    // endregion

    /**
     * 处理返回
     */
    private void returnResult() {
        // Tab 3 maps the crop overlay's rect back to media coordinates by angle. At 180 on
        // 1920x1080, crop (100,100,500,400) becomes (1420,680,1820,980).
        if (currentIndex == 3) {
            RectF crop = cropView.getCrop();
            int width = media.getWidth();
            int height = media.getHeight();
            RectF rectF = null;
            if (media.getShowAngle() == 90) {
                rectF = new RectF(width - crop.bottom, crop.left, width - crop.bottom + crop.height(), crop.left + crop.width());
            } else if (media.getShowAngle() == 180) {
                rectF = new RectF(width - crop.right, height - crop.bottom, width - crop.right + crop.width(), height - crop.bottom + crop.height());
            } else if (media.getShowAngle() == 270) {
                rectF = new RectF(crop.top, height - crop.right, crop.top + crop.height(), height - crop.right + crop.width());
            } else {
                rectF = new RectF(crop.left, crop.top, crop.right, crop.bottom);
            }
            media.setShowAngle(media.getShowAngle());
            media.setClipRect(rectF);
            if (needExport) {
                transformSplitMedia(media);
            } else {
                // Crop analytics are sent only when something was edited.
                if (cropEdited || cropRatioChanged) {
                    AgentEvent.report("trim_use", true);
                    AgentEvent.report("crop_save");
                }
                media.setShowRect(null);
                Intent intent = new Intent();
                intent.putExtra("intent_extra_scene", scene);
                intent.putExtra("extra_ext_type", currentIndex);
                // The animation is reapplied only when both the VideoOb's animation parameters and
                // the captured animation object exist.
                if (null != videoOb) {
                    MediaAnimParam animParam = videoOb.getAnimParam();
                    if (null != animParam && null != animationObject)
                        EditorUtils.applyAnimation(this, scene.firstMediaObject(), animParam, defaultCropAsp);
                }
                intent.putExtra("extra_ext_progress", extraProgress);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        } else if (currentIndex == 0 || currentIndex == 1) {
            Intent intent = new Intent();
            intent.putExtra("extra_ext_progress", extraProgress);
            intent.putExtra("extra_ext_type", currentIndex);
            if (splitMedia != null) {
                intent.putExtra("extra_ext_tstart", splitMedia.getTrimStart());
                intent.putExtra("extra_ext_tend", splitMedia.getTrimEnd());
                if (currentIndex == 1) {
                    AgentEvent.report("cutoff");
                    AgentEvent.report("trim_use");
                }
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        } else if (currentIndex == 2) {
            Intent intent = new Intent();
            intent.putExtra("extra_ext_progress", extraProgress);
            intent.putExtra("extra_ext_type", currentIndex);
            ArrayList<Integer> splitValues = new ArrayList<>();
            for (Map.Entry<String, Long> entry : splitData.entrySet()) {
                UiLogger.logError("############ key = " + entry.getKey() + ", value = " + entry.getValue());
                splitValues.add(SafeParser.toInt(entry.getValue()));
            }
            intent.putIntegerArrayListExtra("extra_ext_splitdata", splitValues);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_ext_progress", extraProgress);
            intent.putExtra("extra_ext_type", currentIndex);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    private void transformSplitMedia(MediaObject media) {

    }

    @Override
    public void clickView(View v) {
        int svId = v.getId();
        if (svId == R.id.ivCancel) {
            onBackPressed();
            return;
        }
        pausePlayback();
        if (svId == R.id.tvResetAll) {
            cropRect = new RectF(initialRect);
            media.setShowAngle(initialUIAngleFlip);
            media.setFlipType(initialFlipType);
            applyCropMode(initialCropMode);
            media.setShowRect(null);
            media.setClipRect(null);
            previewFrame.setAspectRatio(initialAspectRatio);
            loadVideoScene(true);
            resumePlayback();
        } else if (svId == R.id.ivSure) {
            returnResult();
        }
    }

    /**
     * 分发点击事件
     *
     * @param v View
     */
    private void dispatchClick(View v) {
        clickView(v);
    }

    /**
     * 回退键
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_ext_progress", extraProgress);
        setResult(Activity.RESULT_CANCELED, intent);
        if (null != videoView)
            videoView.stop();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * A full rotate adds 180 degrees; otherwise 90 is subtracted, for example 0 becomes -90, the
     * crop is emptied and the watermark is hidden. The preview aspect is then recomputed and the
     * crop mode reapplied.
     */
    private void rotateMedia(boolean isFullRotate) {
        if (null == media) {
            return;
        }
        int angle = media.getShowAngle();
        media.setShowRect(null);
        media.setClipRect(null);
        if (isFullRotate) {
            angle += 180;
            media.setShowAngle(angle);
        } else {
            if (watermarkView != null) watermarkView.setVisibility(View.INVISIBLE);
            angle -= 90;
            media.setShowAngle(angle);
            cropRect = cropView.getCrop();
            cropRect.setEmpty();
        }
        if (isRotatedMedia()) {
            aspectRatio = (double) media.getHeight() / (double) media.getWidth();
        } else {
            aspectRatio = (double) media.getWidth() / (double) media.getHeight();
        }
        previewFrame.setAspectRatio(aspectRatio);
        virtualVideo.updateMediaObject(media);
        applyCropMode(videoOb.getCropMode());
    }

    /**
     * The flip type is toggled, not set, so two calls in the same direction restore the original
     * orientation.
     */
    private void applyOrientation(boolean isVertical) {
        if (isVertical) {
            media.setFlipType(EditorUtils.toggleFlipVertical(media));
        } else {
            media.setFlipType(EditorUtils.toggleFlipHorizontal(media));
        }
        virtualVideo.updateMediaObject(media);
    }

    /**
     * Shows the player, applies the stored crop mode, fills the pages, then fades the cover out
     * and hides it after 300 ms to match the animation.
     */
    private void revealVideo() {
        videoView.setVisibility(View.VISIBLE);
        applyCropMode(videoOb.getCropMode());
        View coverView = findView(R.id.ivVideoCover);
        populatePages();
        coverView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
        coverView.postDelayed(() -> coverView.setVisibility(View.GONE), 300);
    }

    /**
     * 切换标签
     *
     * @return ViewPager.OnPageChangeListener
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pausePlayback();
                UiLogger.logError("########### onPageSelected mCurrentID:" + currentId + ",isUpdateCrop:" + cropEdited + ",position:" + position);
                boolean isCropEidted = currentId.equals(String.valueOf(3)) || currentId.equals(String.valueOf(2));
                currentIndex = position;
                currentId = sortItems.get(position).getId();
                navigatorAdapter.selectById(currentId);
                if (isCropEidted) {
                    handleCropModeSwitch(currentIndex);
                }
                // Tabs 2 and 3 rebuild the scene with the snapshot's trim. Only tab 3 shows the
                // crop overlay, and every page clears splitMedia.
                if (position == 3) {//crop
                    UiLogger.logError("########### onPageSelected mVideoOb.getCropMode():" + videoOb.getCropMode());
                    loadVideoScene(false);
                    cropView.setVisibility(View.VISIBLE);
                    splitMedia = null;
                    pageAdapter.refreshPage(3, 0, videoOb.getCropMode());
                } else if (position == 2) {
                    loadVideoScene(false);
                    cropView.setVisibility(View.INVISIBLE);
                    splitMedia = null;
                    pageAdapter.refreshPage(2, 0, videoOb.getCropMode());
                } else if (position == 0) {
                    splitMedia = null;
                    cropView.setVisibility(View.INVISIBLE);
                    pageAdapter.refreshPage(0, 0, 0);
                } else if (position == 1) {
                    splitMedia = null;
                    cropView.setVisibility(View.INVISIBLE);
                    pageAdapter.refreshPage(1, 0, 0);
                } else {
                    cropView.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * The argument is the new page index. Index 2 only restores the snapshot, 0 and 1 restore it
     * and reload the full-length scene, and 3 only clears the edit flag.
     */
    private void handleCropModeSwitch(int cropMode) {
        cropEdited = false;
        if (cropMode == 2) {
            restoreInitialState();
        }
        if (cropMode != 0 && cropMode != 1) {
            return;
        }
        restoreInitialState();
        loadVideoScene(true);
    }

    /**
     * Mirrors the reset button without rebuilding the scene or starting playback.
     */
    private void restoreInitialState() {
        cropRect = new RectF(initialRect);
        media.setShowAngle(initialUIAngleFlip);
        media.setFlipType(initialFlipType);
        applyCropMode(initialCropMode);
        media.setShowRect(null);
        media.setClipRect(null);
        previewFrame.setAspectRatio(initialAspectRatio);
    }

    /**
     * true trims to the VideoOb split range, or to the whole intrinsic duration if it is not
     * split; false reuses the snapshot's trim. Tab 3 gets no clip, so the overlay frames the full
     * image. A fresh scene is built each call, a seek follows 200 ms later, and a build failure
     * shows a toast.
     */
    private void loadVideoScene(boolean suppressSplit) {
        if (currentProgress < 0) {
            currentProgress = extraProgress;
        }
        if (videoWidth <= 0) {
            videoWidth = videoView.getVideoWidth();
            videoView.getVideoHeight();
        }

        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        virtualVideo.reset();
        if (suppressSplit) {
            // This local shadows the field and is used only for the split trim here.
            VideoOb videoOb;
            if (initialMedia.getTag() != null) {
                videoOb = (VideoOb) initialMedia.getTag();
            } else {
                videoOb = new VideoOb(initialMedia);
            }
            if (videoOb.isSplit()) {
                media.setTrim(videoOb.getSpStart(), videoOb.getSpEnd());
            } else {
                media.setTrim(0, media.getIntrinsicDuration());
            }
        } else {
            media.setTrim(initialMedia.getTrimStart(), initialMedia.getTrimEnd());
        }
        // Other tabs preview with the snapshot's show and clip rects, so the user sees the already
        // applied crop.
        if (currentIndex == 3) {
            media.setShowRect(null);
            media.setClipRect(null);
        } else {
            RectF mRegion = initialMedia.getShowRectCopy();
            RectF cutRegion = initialMedia.getClipRect();
            media.setShowRect(mRegion);
            media.setClipRect(cutRegion);
        }

        Scene scene = new Scene();
        scene.replaceMediaObject(media);
        virtualVideo.addScene(scene);
        try {
            UiLogger.logError("########### onPageSelected currentProgress:" + currentProgress + ",floatExtra:" + extraProgress + ",mVideoOb.TStart:" + videoOb.TStart);
            virtualVideo.build(videoView);
            videoView.postDelayed(() -> seekToCurrentProgress(), 200);
            String timeStr = getFormattedString(EditorUtils.secondsToMillis(currentProgress));
            progressText.setText(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.preview_error);
        }
    }

    /**
     * Posted after build, so the player has the new scene before seeking.
     */
    private void seekToCurrentProgress() {
        if (videoView != null) {
            videoView.seekToFraction(currentProgress);
        }
    }

    /**
     * Runs only on tab 0. The first time it refreshes all four pages and loads the full-length
     * scene once; later calls refresh page 0 only.
     */
    private void populatePages() {
        if (currentIndex == 0) {
            if (firstPageSetup) {
                pageAdapter.refreshPage(3, 0, videoOb.getCropMode());
                pageAdapter.refreshPage(2, 0, videoOb.getCropMode());
                pageAdapter.refreshPage(1, 0, 0);
            }
            pageAdapter.refreshPage(0, 0, 0);
            if (firstPageSetup) {
                firstPageSetup = false;
                loadVideoScene(true);
            }
        }
    }

    /**
     * 设置裁剪模式
     *
     * @param cropMode 裁剪模式
     */
    private void applyCropMode(int cropMode) {
        if (watermarkView != null) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        RectF showRect = null;
        if (isRotatedMedia()) {
            showRect = new RectF(0, 0, media.getHeight(), media.getWidth());
        } else {
            showRect = new RectF(0, 0, media.getWidth(), media.getHeight());
        }
        videoOb.setCropMode(cropMode);
        if (cropRect.isEmpty()) {
            cropRect = new RectF(showRect);
        }
        cropView.initCrop(cropRect, showRect, 0);
        cropView.setHintText(getText(R.string.preview_crop).toString());
        // Modes map to ratios: 2 is square (1:1), 1 and anything unlisted free, 0 keeps the showRect shape, -1, -2, 3, 4 and 5 pass
        // fixed values. For mode 0 on a 1920x1080 showRect
        // the second argument is 1080/1920 = 0.5625.
        if (cropMode == 2) {
            cropView.setSquare();
        } else if (cropMode == 0) {
            cropView.setAspectRatio(1, 1 / (showRect.width() / showRect.height()));
        } else if (cropMode == -1) {
            cropView.setAspectRatio(1, 9.0F / 16.0F);
        } else if (cropMode == -2) {
            cropView.setAspectRatio(1, 16.0F / 9.0F);
        } else if (cropMode == 3) {
            cropView.setAspectRatio(1, 3.0F / 4.0F);
        } else if (cropMode == 4) {
            cropView.setAspectRatio(1, 4.0F / 3.0F);
        } else if (cropMode == 5) {
            cropView.setAspectRatio(1, 5.0F / 4.0F);
        } else {
            cropView.setFree();
        }

        if (watermarkView != null) {
            watermarkView.removeCallbacks(hideWmTask);
            watermarkView.postDelayed(hideWmTask, 200);
        }
    }

    /**
     * Decides throughout whether width and height are swapped for display.
     */
    private boolean isRotatedMedia() {
        return media.isUpright();
    }

    /**
     * Does nothing once the watermark has been removed or before the crop overlay exists.
     */
    private void layoutWatermark() {
        if (watermarkView != null && cropView != null) {
            RectF cropArea = cropView.getCropF();
            int containerWidth = watermarkContainer.getWidth();
            int containerHeight = watermarkContainer.getHeight();
            // cropArea is scaled by the container size, so its values act as fractions. A right
            // edge of 0.5 in a 1080 px container lands at 540.
            cropArea.left = cropArea.left * containerWidth;
            cropArea.right = cropArea.right * containerWidth;
            cropArea.top = cropArea.top * containerHeight;
            cropArea.bottom = cropArea.bottom * containerHeight;
            // Bottom-right aligned: crop right 540, bottom 960 and a 200x80 watermark give
            // layout(340,880,540,960).
            watermarkView.layout((int) (cropArea.right - watermarkView.getWidth()), (int) (cropArea.bottom - watermarkView.getHeight()), (int) cropArea.right, (int) cropArea.bottom);
        }
    }

}
