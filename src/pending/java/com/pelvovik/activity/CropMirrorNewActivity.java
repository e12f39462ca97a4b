/*
 * Edits the first media of a Scene passed in by the caller through four tabs: trim, cutoff, split
 * and crop. These tabs also hold rotate, flip and ratio actions, and the result goes back to the
 * caller as an activity result. onCreate runs initMedia, initViews, initSortItems (which calls
 * initPager), initPlayer and initButtons in that order, and each step relies on fields the earlier
 * ones set. Every change to media is previewed by rebuildPreview, which resets the player and
 * builds a new one-media scene. Each player preparation then runs showCoverAnimation and
 * applyCropMode again. The crop is edited in display coordinates inside CropView and mapped back
 * to media coordinates by confirmCrop, while the initial* snapshot fields let tab switches and
 * Reset All undo every change.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.adapter.CropMirrorPageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.crop.CropView;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.VideoOb;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import app.base.util.DensityUtils;
import app.base.util.Logger;
import app.common.data.util.DownloadIdHelper;
import app.common.ui.DrawableTintUtil;
import app.common.ui.mvp.base.BasePresenter;
import app.editor.adapter.TabNavigatorAdapter;
import app.editor.dialog.CropRatioDialog;
import app.editor.listener.CropActionAdapter;
import app.editor.listener.CropActionListener;
import app.editor.util.DialogUtils;
import app.editor.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Video rotation/mirror/crop editor activity.
 */
public class CropMirrorNewActivity extends BaseActivity<BasePresenter> {

    /**
     * Tab strip adapter; onPageSelected keeps its selected id equal to currentId.
     */
    public TabNavigatorAdapter tabAdapter;
    /**
     * Created once in initPager with the callback from createCropCallback, so the pages can call
     * back into this activity; setPageState, updateProgress and notifyPause drive it from here.
     */
    public CropMirrorPageAdapter pageAdapter;
    /**
     * Filled by initSortItems with four items whose ids "0" to "3" equal their list index, so a
     * pager position and a tab id can be compared directly.
     */
    public ArrayList<ISortApi> sortItems = new ArrayList<>();

    /** Preview player */
    public VirtualVideoView videoView;
    /**
     * Rebuilt in rebuildPreview: reset, given a fresh one-media scene, then built into videoView.
     */
    public VirtualVideo virtualVideo;

    /**
     * Its rectangle is in display (rotated) coordinates; confirmCrop maps it back to media
     * coordinates using the show angle.
     */
    public CropView cropView;

    /** Media being edited */
    public MediaObject media;
    /** Video configuration */
    public VideoOb videoOb;
    /** Trimmed media reported by the trim/cutoff page */
    public MediaObject trimMedia;
    /** Copy of the media after the initial adjustments */
    public MediaObject originalMedia;
    /** Copy of the media before the initial adjustments */
    public MediaObject mediaCopy;
    /** Split points reported by the split page */
    public Map<String, Long> splitPoints = new HashMap<>();

    /** Progress passed in by the caller, in seconds */
    public float extraProgress = 0;
    /** Scene progress - current position */
    public float currentProgress = -1;
    /** Crop rectangle in media coordinate space */
    public RectF cropRect;

    /** Whether initialization is needed on first load */
    public boolean needsInit = true;
    /** Current ViewPager position and ID */
    public int currentType = 0;
    /**
     * String form of the selected tab id; it starts as "0", which matches tab 0 and currentType 0.
     */
    public String currentId = String.valueOf(0);
    /** Whether this is a user crop operation */
    public boolean userAction = false;
    /** Whether crop is currently active */
    public boolean cropActive;
    /** Default crop aspect ratio */
    public float defaultCropAspect = 1;

    public ImageView playButton;
    public TextView progressText;
    /**
     * Set on each player preparation from virtualVideo's duration converted to milliseconds.
     */
    public int durationMs;
    public RelativeLayout playLayout;

    /**
     * Taken only when the media had exactly one valid animation group, before the animation list
     * is cleared; confirmCrop calls TimeUtils.applyAnimParam only when this is non-null.
     */
    public AnimationObject mAnimationObject;
    public PreviewFrameLayout previewFrame;

    /**
     * The crop rectangle, angle, crop mode and flip type are captured in initPlayer, and the
     * aspect is captured in initViews; restoreCropState and Reset All copy these back into media.
     */
    public RectF initialCropRect;
    public int initialShowAngle;
    public int initialCropMode;
    public FlipType initialFlipType;
    public double initialAspect;
    /**
     * Recomputed by rotateCrop from the rotated frame, while initialAspect keeps the starting
     * value.
     */
    public double currentAspect;

    public MagicIndicator tabIndicator;
    public RtlViewPager viewPager;
    public RelativeLayout watermarkContainer;
    public View watermarkView;
    /**
     * Read from the "need_export" extra; when true, initMedia adds a watermark overlay and
     * confirmCrop opens the export dialog instead of finishing with a result.
     */
    public boolean needExport = false;
    public boolean hideCropView = false;
    public boolean hidePlay = false;
    /**
     * Cached by the first rebuildPreview that reads a positive width from the player; while it is
     * still zero, later calls read it again.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public Scene scene;

    /**
     * Angle difference within 90-degree range
     */
    public int iDifferenceAngle;

    /**
     * Posted with a 200 ms delay after each crop-mode change and each player preparation, with any
     * pending post removed first, so only the latest one runs; it shows the watermark and aligns
     * it to the current crop.
     */
    public Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (watermarkView != null) watermarkView.setVisibility(View.VISIBLE);
            layoutWatermark();
        }
    };

    /**
     * Shared listener for ivCancel and ivSure, set up in initButtons.
     */
    private void handleClick(View v) {
        clickView(v);
    }

    public static void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Play button handler; the icon change happens inside pausePlayback and startPlayback.
     */
    private void togglePlayback(View v) {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Stores sceneProgress under "param_default_crop_asp", which initMedia reads back as
     * defaultCropAspect, and currentTime under "extra_ext_progress", which onCreate reads. The
     * context is cast to Activity, so it must be one; the result arrives through setResult in
     * confirmCrop or onBackPressed.
     */
    public static void launch(Context context, Scene scene, float sceneProgress, float currentTime, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CropMirrorNewActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("param_default_crop_asp", sceneProgress);
        intent.putExtra("extra_ext_progress", currentTime);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Apply a crop ratio mode.
     * @param cropMode crop mode of the video configuration
     */
    public final void applyCropMode(int cropMode) {
        // The watermark stays hidden while the crop changes; the hideCoverRunnable posted at the
        // end shows it again.
        if(watermarkView!=null){
            watermarkView.setVisibility(View.INVISIBLE);
        }
        // The bounds are swapped for a landscape rotation, so a 1920x1080 media becomes a
        // 1080x1920 rectangle.
        RectF media_rect;
        if (isLandscapeRotate()) {
            media_rect = new RectF(0, 0,
                    media.getHeight(), media.getWidth());
        } else {
            media_rect = new RectF(0, 0,
                    media.getWidth(), media.getHeight());
        }

        videoOb.setCropMode(cropMode);
        // An empty crop, as left by applyCropRatioInternal or rotateCrop, restarts from the full
        // media bounds.
        if (cropRect.isEmpty()) cropRect = new RectF(media_rect);
        cropView.initCrop(cropRect, media_rect, 0);
        cropActive = true;

        cropView.setHintText(getText(R.string.preview_crop).toString());

        // Apply the selected aspect ratio
        if (cropMode == 2) {
            cropView.applyFreeAspect();
        } else if (cropMode == 0) {
            // Mode 0 passes height over width of media_rect: for 1920x1080 it passes 1/(1920/1080)
            // = 0.5625. Mode 2 is free, modes -2, -1, 3, 4 and 5 pass fixed fractions, and any
            // other mode uses the view's default aspect.
            cropView.applyAspectRatio(1f, 1f / (media_rect.width() / media_rect.height()));
        } else if (cropMode == -1) {
            cropView.applyAspectRatio(1f, 9f / 16f);
        } else if (cropMode == -2) {
            cropView.applyAspectRatio(1f, 16f / 9f);
        } else if (cropMode == 3) {
            cropView.applyAspectRatio(1f, 3f / 4f);
        } else if (cropMode == 4) {
            cropView.applyAspectRatio(1f, 4f / 3f);
        } else if (cropMode == 5) {
            cropView.applyAspectRatio(1f, 5f / 4f);
        } else {
            cropView.applyDefaultAspect();
        }
        if(watermarkView!=null){
            // Any earlier pending show is cancelled so the watermark appears 200 ms after the last
            // change.
            watermarkView.removeCallbacks(hideCoverRunnable);
            watermarkView.postDelayed(hideCoverRunnable,200);
        }
    }

    public final boolean isLandscapeRotate() {
        // Decides throughout the class whether width and height are swapped when computing bounds
        // and aspects.
        return this.media.checkIsLandRotate();
    }

    public final void layoutWatermark(){
        if(watermarkView!=null&&cropView!=null){
            // getCropF values are multiplied by the container size, so they are treated as
            // fractions: a right edge of 0.75 in an 800 px wide container becomes 600.
            RectF cropF = cropView.getCropF();

            int cw = watermarkContainer.getWidth();
            int ch = watermarkContainer.getHeight();
            cropF.left*=cw;
            cropF.right*=cw;
            cropF.top*=ch;
            cropF.bottom*=ch;

            // Places the watermark with its bottom-right corner on the crop's bottom-right corner,
            // keeping its current measured size.
            watermarkView.layout((int) (cropF.right-watermarkView.getWidth()),(int) (cropF.bottom-watermarkView.getHeight()),(int) cropF.right,(int) cropF.bottom);
        }
    }
    /**
     * Every page switch pauses playback, updates the tab selection, and rebuilds or restores the
     * preview for the new tab.
     */
    public final ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int variable) {
                CropMirrorNewActivity.this.pausePlayback();
                Logger.log("########### onPageSelected mCurrentID:" + currentId + ",isUpdateCrop:" + userAction + ",position:" + variable);
                // This flag is decided from the tab being left, before currentId is overwritten:
                // leaving split ("2") or crop ("3") restores the initial crop through applyCropTab
                // for the new position.
                boolean isUpdateCrop = false;
                if (currentId.equals(String.valueOf(3)) || currentId.equals(String.valueOf(2))) {
                    isUpdateCrop = true;
                }

                currentType = variable;
                currentId = sortItems.get(currentType).getId();
                tabAdapter.setSelectedId(currentId);
                if (isUpdateCrop) {
                    applyCropTab(currentType);
                }
                // The crop and split tabs rebuild over originalMedia's trim range, and only the
                // crop tab shows the crop view. The four known tabs clear trimMedia, so
                // confirmCrop never sends a trim reported by another tab.
                if (variable == 3) {
                    Logger.log("########### onPageSelected mVideoOb.getCropMode():" + videoOb.getCropMode());
                    rebuildPreview(false);
                    cropView.setVisibility(View.VISIBLE);
                    trimMedia = null;
                    pageAdapter.setPageState(3, 0, videoOb.getCropMode());
                } else if (variable == 2) {
                    rebuildPreview(false);
                    cropView.setVisibility(View.INVISIBLE);
                    trimMedia = null;
                    pageAdapter.setPageState(2, 0, videoOb.getCropMode());
                } else if (variable == 0) {
                    trimMedia = null;
                    cropView.setVisibility(View.INVISIBLE);
                    pageAdapter.setPageState(0, 0, 0);
                } else if (variable == 1) {
                    trimMedia = null;
                    cropView.setVisibility(View.INVISIBLE);
                    pageAdapter.setPageState(1, 0, 0);
                } else {
                    cropView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * Bridges page actions to this activity (ratio, flips, rotation, pause) and collects the trim
     * and split results that confirmCrop later sends back.
     */
    public final CropActionListener createCropCallback() {
        return new CropActionAdapter() {
            @Override
            public void onScapeCrop() {
                applyScapeCropInternal();
            }
            @Override
            public void onPortraitCrop() {
                applyPortraitCropInternal();
            }
            @Override
            public void onVideoPause() {
                CropMirrorNewActivity.this.pausePlayback();
            }
            @Override
            public MediaObject getMediaCopy() {
                return mediaCopy;
            }
            @Override
            public VirtualVideoView getMediaPlayer() {
                return videoView;
            }
            @Override
            public void onRatio(int ratio) {
                applyCropRatioInternal(ratio);
            }
            @Override
            public void onMirror() {
                mirrorFlip();
            }
            @Override
            public MediaObject getOriginalMedia() {
                return originalMedia;
            }
            @Override
            public float getVideoRatio() {
                // Adding 0.0f forces float division: 1280x720 gives about 1.78; a height of 0
                // gives infinity or NaN.
                return (videoView.getVideoWidth() + 0.0f) / videoView.getVideoHeight();
            }
            @Override
            public void onTrimMediaChanged(MediaObject value) {
                trimMedia = value;
            }
            @Override
            public void onSplitPointsChanged(Map<String, Long> value) {
                splitPoints = value;
            }
        };
    }

    public final void initMedia(Intent intent) {
        // Needs a scene holding at least one media, and onCreate must have called setContentView
        // first because the watermark branch looks up views. mediaCopy is taken before the blend,
        // angle and fit-mode changes, and originalMedia after them.
        media = scene.getAllMedia().get(0);
        media.setAnimationList(null);
        media.refresh();
        mediaCopy = media.copy();
        media.setBlendEnabled(true);
        // An existing VideoOb tag is reused; otherwise a new one is attached so later tag reads
        // find it.
        if (media.getTag() != null) {
            videoOb = (VideoOb) media.getTag();
        } else {
            videoOb = new VideoOb(media);
            media.setTag(videoOb);
        }

        // Replace NaN thresholds with the configured ones and double the lower bound
        List<VisualFilterConfig> filterList = media.getFilterList();
        if (filterList != null && filterList.size() > 0) {
            for (VisualFilterConfig filterConfig : filterList) {
                if (filterConfig instanceof VisualFilterConfig.ChromaKey) {
                    VisualFilterConfig.ChromaKey chromakey = ((VisualFilterConfig.ChromaKey) filterConfig);
                    float thresholdLower = chromakey.getThresholdLower();
                    float thresholdUpper = chromakey.getThresholdUpper();

                    // NaN never equals itself, so NaN is detected by comparing string forms.
                    // Because of the break below, only the first chroma key filter is changed, and
                    // its lower threshold is doubled whether or not it was NaN.
                    thresholdLower = String.valueOf(thresholdLower).equals(String.valueOf(Float.NaN)) ? videoOb.getThresholdLower() : thresholdLower;
                    thresholdUpper = String.valueOf(thresholdUpper).equals(String.valueOf(Float.NaN)) ? videoOb.getThresholdUpper() : thresholdUpper;

                    chromakey.setThresholdUpper(thresholdUpper);
                    chromakey.setThresholdLower(thresholdLower * 2);
                    break;
                }
            }
        }

        // Keep only the multiple-of-90 part of the angle; the remainder is added back on save
        int iAngle = media.getShowAngle();
        if(iAngle!=0&&iAngle%90!=0){//有倾斜角度
            Logger.log("CropMirrorActivity iDifferenceAngle 0:"+iAngle);
            // Java's remainder keeps the sign: -100 gives -10 and stores -90, while 100 gives 10
            // and stores 90.
            iDifferenceAngle = iAngle%90;//不能被90整除的角度

            Logger.log("CropMirrorActivity iDifferenceAngle 1:"+iDifferenceAngle);
            media.setShowAngle(iAngle-iDifferenceAngle);

            Logger.log("CropMirrorActivity iDifferenceAngle 2:"+media.getShowAngle());
        }
        media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        originalMedia = media.copy();
        videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
        }else{
            Logger.log("############# \n"
                    + ":mVideoOb.TStart:" + videoOb.TStart
                    + "\nmVideoOb.TEnd:" + videoOb.TEnd
                    + "\nmVideoOb.nStart:" + videoOb.nStart
                    + "\nmVideoOb.nEnd:" + videoOb.nEnd
                    + "\nmVideoOb.rStart:" + videoOb.rStart
                    + "\nmVideoOb.rEnd:" + videoOb.rEnd
                    + "\nmMedia.getTrimStart():" + media.getTrimStart()
                    + "\nmMedia.getTrimEnd():" + media.getTrimEnd() + "\n"
            );
        }

        // The animation object is kept only for exactly one valid group; the list is cleared again
        // right after.
        List<AnimationGroup> animList = media.getAnimGroupList();
        if (animList != null
                && animList.size() == 1
                && animList.get(0).isValid()) {
            mAnimationObject = animList.get(0).getAnimationObjectList().get(0);
        }
        media.setAnimationList(null);

        // Defaults to -1 when the extra is missing, which keeps the cropMode override below from
        // running.
        defaultCropAspect = intent.getFloatExtra("param_default_crop_asp", -1);
        hideCropView = intent.getBooleanExtra("hide_crop_view", false);
        hidePlay = intent.getBooleanExtra("hide_play", false);
        needExport = intent.getBooleanExtra("need_export", false);
        // The watermark is anchored bottom-right and starts invisible until hideCoverRunnable
        // shows and aligns it; its close icon asks before removing it.
        if (needExport) {
            watermarkContainer = findViewById(R.id.rlVideoCropFramePreview);
            watermarkView = LayoutInflater.from(this).inflate(R.layout.watermark_layout, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            watermarkView.setVisibility(View.INVISIBLE);
            watermarkContainer.addView(watermarkView, params);
            watermarkView.findViewById(R.id.ivWatermarkClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveWatermarkDialog();
                }
            });
        }
        float default_local_asp = intent.getFloatExtra("media_asp", -1);
        float default_asp = defaultCropAspect;
        // With a positive default aspect and crop mode 0 or 1, the mode becomes 1 when there is no
        // clip, or when the clip covers the whole frame within 1 px in either orientation. For
        // example, a 1080x1920 clip on a 1920x1080 media matches the swapped case.
        if (default_asp > 0
                && (videoOb.getCropMode() == 1
                || videoOb.getCropMode() == 1
                || videoOb.getCropMode() == 0
        )) {
            if (media.getClipRectF() != null && !media.getClipRectF().isEmpty()) {
                if (
                        (Math.abs(media.getClipRectF().width() - media.getWidthInternal()) < 1
                                && Math.abs(media.getClipRectF().height() - media.getHeightInternal()) < 1
                        )
                                || (Math.abs(media.getClipRectF().width() - media.getHeightInternal()) < 1
                                && Math.abs(media.getClipRectF().height() - media.getWidthInternal()) < 1
                        )
                ) {
                    videoOb.setCropMode(1);
                }
            } else {
                videoOb.setCropMode(1);
            }

        }

        // A clip that differs from the frame size by exact float comparison counts as a real crop
        // and is kept, with cropRect left empty when "media_asp" is given. Otherwise a given
        // "media_asp" builds a fitted clip through MiscUtils.fixClipRect; initPlayer later assigns
        // cropRect again.
        if(media.getClipRectF() != null && !media.getClipRectF().isEmpty()
                && (media.getClipRectF().width() != media.getWidth() || media.getClipRectF().height() != media.getHeight())
        ){
            if(default_local_asp != -1){
                cropRect = new RectF();
            }
        }else{
            if(default_local_asp != -1){
                cropRect = new RectF();
                Rect rect = new Rect();
                MiscUtils.fixClipRect(default_local_asp, media.getWidth(), media.getHeight(), rect);
                media.setClipRectF(new RectF(rect));
            }
        }
    }

    /***
     * Builds the bottom tab items.
     */
    public final void initSortItems() {
        // Items are added in id order, so pager position, list index and id all agree; this is
        // what onPageSelected and confirmCrop rely on.
        sortItems.clear();
        ISortApi trim = new ISortApi();
        trim.setId(String.valueOf(0));
        trim.setName(getResources().getString(R.string.index_txt_trim));
        trim.setType(String.valueOf(0));

        ISortApi spe = new ISortApi();
        spe.setId(String.valueOf(1));
        spe.setName(getResources().getString(R.string.index_txt_cutoff));
        spe.setType(String.valueOf(1));

        ISortApi effects = new ISortApi();
        effects.setId(String.valueOf(2));
        effects.setName(getResources().getString(R.string.index_txt_split));
        effects.setType(String.valueOf(2));

        ISortApi filters = new ISortApi();
        filters.setId(String.valueOf(3));
        filters.setName(getResources().getString(R.string.index_txt_crop));
        filters.setType(String.valueOf(3));

        sortItems.add(trim);
        sortItems.add(spe);
        sortItems.add(effects);
        sortItems.add(filters);
        tabAdapter.setItems(sortItems, 0);
        initPager();
    }

    /**
     * Needs media from initMedia for the aspect; must run before initSortItems, which uses
     * tabAdapter and viewPager.
     */
    public final void initViews() {
        viewPager = (RtlViewPager) findView(R.id.viewpager);
        tabIndicator = (MagicIndicator) findView(R.id.tabTopView);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        tabAdapter = new TabNavigatorAdapter(14, 14, DensityUtils.dp2px(14), new TabNavigatorAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                if (viewPager.getCurrentItem() != i) {
                    viewPager.setCurrentItem(i, true);
                }
                // Tapping a tab pauses playback.
                CropMirrorNewActivity.this.pausePlayback();
            }
        });
        commonNavigator.setAdapter(tabAdapter);
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
        findView(R.id.ivSure).setVisibility(View.VISIBLE);
        // The pager takes a fixed share of the screen: a 2340 px tall screen gives 2340/3.5 = 668
        // px plus 10 dp.
        findView(R.id.viewpager).getLayoutParams().height =
                (int) (1f * DensityUtils.getScreenHeight() / 3.5) + DensityUtils.dp2px(10);

        videoView = (VirtualVideoView) findView(R.id.vvMediaPlayer);
        cropView = (CropView) findView(R.id.cvVideoCrop);
        cropView.setVisibility(View.INVISIBLE);
        previewFrame = (PreviewFrameLayout) findView(R.id.rlVideoCropFramePreview);
        playLayout = (RelativeLayout) findView(R.id.rl_play);
        if (hidePlay) playLayout.setVisibility(View.GONE);
        progressText = (TextView) findView(R.id.tvProgress);
        playButton = (ImageView) findView(R.id.btnPlay);
        playButton.setOnClickListener(this::togglePlayback);
        DrawableTintUtil.setTint(findView(R.id.ivSure), R.drawable.svg_checkmark_1_24dp, R.color.c5);
        DrawableTintUtil.setTint(findView(R.id.ivCancel), R.drawable.svg_close_1_24dp, R.color.t1);
        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropView.setIcropListener(new CropView.CropListener() {
            @Override
            public void onCropStart() {
            }

            @Override
            public void onCropEnd() {
            }
        });
        if (isLandscapeRotate()) {
            // This is the displayed frame's width over height; a 1920x1080 media under landscape
            // rotation gives 1080/1920 = 0.5625.
            initialAspect = (double) media.getHeight() / media.getWidth();
        } else {
            initialAspect = (double) media.getWidth() / media.getHeight();
        }
        previewFrame.setAspectRatio(initialAspect);
        currentAspect = initialAspect;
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
     * Runs after initMedia and initViews; the listener stays for the activity's lifetime and
     * onPlayerPrepared fires again after each rebuildPreview.
     */
    public final void initPlayer() {
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissLoading();
                if (!hideCropView && currentType == 3) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }

                if(watermarkView!=null){
                    watermarkView.removeCallbacks(hideCoverRunnable);
                    watermarkView.postDelayed(hideCoverRunnable,200);
                }
                // A null tag marks the first preparation, which seeks to the caller's progress;
                // mirrorFlip sets and clears the tag around its image refresh.
                if (videoView.getTag() == null) {
                    Logger.log("CropMirrorActivity seekTo:" + extraProgress);
                    videoView.seekTo(extraProgress);
                    videoView.setTag(true);
                }
                durationMs = MiscUtils.s2ms(virtualVideo.getDuration());
                // currentProgress is set by rebuildPreview to extraProgress before the player
                // prepares, so this is 0 when the caller passed 0 or the player reported position
                // 0.
                if (currentProgress == 0) {
                    String text = formatProgress((int) (1000 * extraProgress));
                    progressText.setText(text);
                }
                showCoverAnimation();
                TextView textView = findViewById(R.id.tvTotalTime);
                // The total shown is originalMedia's trimmed length in milliseconds, not the
                // current time range.
                textView.setText("/" + formatDuration(MiscUtils.s2ms(originalMedia.getTrimEnd() - originalMedia.getTrimStart()),false));
            }

            @Override
            public void onPlayerCompletion() {
                playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // The position arrives in seconds; it is kept so rebuildPreview can seek back to
                // it, and it is forwarded to the current page.
                currentProgress = position;
                String text = formatProgress(MiscUtils.s2ms(position));
                progressText.setText(text);
                if (pageAdapter != null) {
                    pageAdapter.updateProgress(currentType, position);
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                showToast(R.string.preview_error);
                return true;
            }
        });

        // Sync the cropRect to the initial media position
        if (media.getShowAngle() != 0) {
            // Maps the stored clip from media coordinates into display coordinates for the angle,
            // the inverse of confirmCrop. At 90 with width 1920, clip (100,200,500,600) becomes
            // (200,1420,600,1820); any other nonzero angle, such as -90, is copied unchanged.
            int width = media.getWidth();
            int height = media.getHeight();

            RectF clipRect = media.getClipRectF();
            RectF showRectF = new RectF();
            if (media.getShowAngle() == 90) {
                showRectF.set(clipRect.top, (width - clipRect.right),
                        clipRect.top + clipRect.height(),
                        (width - clipRect.right) + clipRect.width()
                );
            } else if (media.getShowAngle() == 180) {
                showRectF.set((width - clipRect.right), (height - clipRect.bottom),
                        (width - clipRect.right) + clipRect.width(),
                        (height - clipRect.bottom) + clipRect.height()
                );
            } else if (media.getShowAngle() == 270) {
                showRectF.set((height - clipRect.bottom), clipRect.left,
                        (height - clipRect.bottom) + clipRect.height(),
                        clipRect.left + clipRect.width()
                );
            } else {
                showRectF.set(clipRect);
            }
            cropRect = new RectF(showRectF);
        } else {
            cropRect = new RectF(media.getClipRectF());
        }
        // These snapshots back restoreCropState and Reset All.
        initialCropRect = new RectF(cropRect);
        initialShowAngle = media.getShowAngle();
        initialCropMode = videoOb.getCropMode();
        initialFlipType = media.getFlipType();

        // Clear temporary clip/show data
        media.setClipRectF(null);
        media.setShowRectF(null);

        // Build the preview
        rebuildPreview(true);
        videoView.setAutoRepeat(true);
    }

    /**
     * Only initSortItems calls this; an offscreen limit of 4 keeps all four pages alive, so each
     * one keeps its state across tab switches.
     */
    public final void initPager() {
        if (pageAdapter == null) {
            pageAdapter = new CropMirrorPageAdapter(getSupportFragmentManager(), sortItems, currentType, createCropCallback());
        }
        viewPager.setAdapter(pageAdapter);
        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(currentType, false);
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(createPageChangeListener());
    }

    public final void initButtons() {
        View.OnClickListener on = this::handleClick;
        findView(R.id.ivCancel).setOnClickListener(on);
        findView(R.id.ivSure).setOnClickListener(on);
    }

    /**
     * Show a confirmation dialog for removing the watermark
     */
    public final void showRemoveWatermarkDialog() {
        // Confirming removes the overlay, clears the export watermark path and nulls the field, so
        // every later watermark null check skips it.
        DialogUtils.showConfirm(this, R.string.alert_remove_watermark, R.string.del,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        watermarkContainer.removeView(watermarkView);
                        SdkEntry.getSdkService().getExportConfig().watermarkPath = null;
                        watermarkView = null;
                    }
                },
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }

    /**
     * 设置裁剪比例
     */
    public final void applyCropRatioInternal(int ratioIndex) {
        // The crop is emptied so applyCropMode refills it to full bounds in the new ratio, and
        // applyCropMode sets cropActive back to true. The ratio index is used directly as the crop
        // mode, and modes 0 and 1 are not reported.
        cropActive = false;
        cropRect.setEmpty();
        pausePlayback();
        userAction = true;
        ratioChanged = true;

        if (ratioIndex != 0 && ratioIndex != 1) {
            AgentEvent.report("crop_ratio");
        }
        applyCropMode(ratioIndex);
    }

    //保存视频
    public final void exportCurrentMedia(MediaObject media) {
        // The scene builder adds only the given media and returns 0. The dialog receives the
        // clip's aspect, for example 1.0 for a 1080x1080 clip, or 0 when there is no clip.
        CropRatioDialog.SceneBuilder createVideo = new CropRatioDialog.SceneBuilder() {
            @Override
            public long build(VirtualVideo virtualVideo) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(media);
                virtualVideo.addScene(scene);

                return 0L;
            }
        };
        CropRatioDialog cropDialogUtils = new CropRatioDialog(this, createVideo);
        RectF clipRectF = media.getClipRectF();
        float cropAspect = 0;
        if (clipRectF != null && !clipRectF.isEmpty()) {
            cropAspect = clipRectF.width() / clipRectF.height();
        }

        cropDialogUtils.show(cropAspect, true);
    }

    /**
     * Set by applyCropRatioInternal; together with userAction it decides whether confirmCrop
     * reports the save, and applyCropTab does not reset it.
     */
    public boolean ratioChanged;

    /**
     * Flips the media for the landscape option.
     */
    public final void applyScapeCropInternal() {
        // Steps to the previous flip type through setFlip, which rebuilds the preview;
        // applyPortraitCropInternal steps to the next one.
        userAction = true;
        pausePlayback();
        cropActive = false;

        setFlip(false);

        AgentEvent.report("crop_scape");
    }

    /**
     * Flips the media for the portrait option.
     */
    public final void applyPortraitCropInternal() {
        userAction = true;
        pausePlayback();
        cropActive = false;

        setFlip(true);

        AgentEvent.report("crop_portrait");
    }

    /**
     * Rotates the media by 180 degrees, or by -90 degrees and clears the crop.
     * @param up true to rotate by 180 degrees
     */
    public final void rotateCrop(boolean up) {
        // Clears the clip and show rects and swaps the video for its cover image; the next player
        // preparation brings the video back in showCoverAnimation. The angle is not normalized, so
        // repeated calls go 0, -90, -180.
        if (null == media) {
            return;
        }
        int angle = media.getShowAngle();
        media.setShowRectF(null);
        media.setClipRectF(null);
        findView(R.id.ivVideoCover).setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        if (up) {
            angle += 180;
            media.setShowAngle(angle);
        } else {
            cropView.setVisibility(View.INVISIBLE);
            if(watermarkView!=null){
                watermarkView.setVisibility(View.INVISIBLE);
            }
            angle -= 90;
            media.setShowAngle(angle);
            // Emptying the crop makes the next applyCropMode start from the full rotated bounds.
            RectF rect = cropView.getCrop();
            rect.setEmpty();
            cropRect = rect;
        }
        // The preview frame's aspect follows the new angle, because width and height swap on
        // landscape rotation.
        if (isLandscapeRotate()) {
            currentAspect = (double) media.getHeight() / media.getWidth();
            previewFrame.setAspectRatio(currentAspect);
        } else {
            currentAspect = (double) media.getWidth() / media.getHeight();
            previewFrame.setAspectRatio(currentAspect);
        }
    }

    /**
     * On the crop tab, the display-space crop is mapped back to media coordinates. At 90 with
     * width 1920, (200,1420,600,1820) becomes (100,200,500,600), the inverse of the mapping in
     * initPlayer.
     */
    public final void confirmCrop() {
        if (currentType == 3) {
            RectF rect = cropView.getCrop();
            int width = media.getWidth();
            int height = media.getHeight();
            RectF realRectF = null;
            if (media.getShowAngle() == 90) {
                realRectF = new RectF(width - rect.bottom, rect.left, width - rect.bottom + rect.height(), rect.left + rect.width());
            } else if (media.getShowAngle() == 180) {
                realRectF = new RectF(width - rect.right, height - rect.bottom, width - rect.right + rect.width(), height - rect.bottom + rect.height());
            } else if (media.getShowAngle() == 270) {
                realRectF = new RectF(rect.top, height - rect.right, rect.top + rect.height(), height - rect.right + rect.width());
            } else {
                realRectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
            }
            media.setClipRectF(realRectF);
            // Export works on a copy with the residual angle restored, leaves media unchanged and
            // keeps the activity open.
            if (needExport) {
                MediaObject exportMedia = media.copy();
                exportMedia.setShowAngle(exportMedia.getShowAngle()+iDifferenceAngle);
                exportCurrentMedia(exportMedia);
                return;
            }
            // The residual angle removed in initMedia is added back before the scene is returned.
            media.setShowAngle(media.getShowAngle()+iDifferenceAngle);
            if (userAction || ratioChanged) {
                AgentEvent.report("trim_use", true);
                AgentEvent.report("crop_save");
            }
            media.setShowRectF(null);
            Intent intent = new Intent();
            intent.putExtra("intent_extra_scene", scene);
            intent.putExtra("extra_ext_type", currentType);
            if (null != videoOb) {
                MediaAnimParam param = videoOb.getAnimParam();
                if (param != null && mAnimationObject != null) {
                    TimeUtils.applyAnimParam(this, scene.getAllMedia().get(0), param, defaultCropAspect);
                }
            }
            intent.putExtra("extra_ext_progress", extraProgress);
            setResult(Activity.RESULT_OK, intent);

            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            return;
        }

        /* Handle trim/cutoff/split results */
        if (currentType == 0 || currentType == 1) {
            final Intent intent = new Intent();
            intent.putExtra("extra_ext_progress", extraProgress);
            intent.putExtra("extra_ext_type", currentType);
            if (null != trimMedia) {
                intent.putExtra("extra_ext_tstart", trimMedia.getTrimStart());
                intent.putExtra("extra_ext_tend", trimMedia.getTrimEnd());
                if (currentType == 1) {
                    AgentEvent.report("cutoff");
                    AgentEvent.report("trim_use");
                }
            }
            setResult(Activity.RESULT_OK, intent);
        } else if (currentType == 2) {
            final Intent intent = new Intent();
            intent.putExtra("extra_ext_progress", extraProgress);
            intent.putExtra("extra_ext_type", currentType);
            ArrayList<Integer> list = new ArrayList<>();
            // Only the map values go into the result, each converted to an int by
            // DownloadIdHelper.toInt; the keys are only logged.
            for (Map.Entry<String, Long> entry : splitPoints.entrySet()) {
                Logger.log("############ key = " + entry.getKey() + ", value = " + entry.getValue());
                list.add(DownloadIdHelper.toInt(entry.getValue()));
            }

            intent.putIntegerArrayListExtra("extra_ext_splitdata", list);
            setResult(Activity.RESULT_OK, intent);
        } else {
            final Intent intent = new Intent();
            intent.putExtra("extra_ext_progress", extraProgress);

            intent.putExtra("extra_ext_type", currentType);
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Runs on every player preparation: it shows the video, refreshes tab states, applies the crop
     * mode again (which sets cropActive) and fades the cover out, hiding it after 300 ms.
     */
    public final void showCoverAnimation() {
        videoView.setVisibility(View.VISIBLE);

        //初始化底部Tab状态
        updateTabStates();

        applyCropMode(videoOb.getCropMode());

        View cover = findView(R.id.ivVideoCover);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        cover.startAnimation(animation);
        cover.postDelayed(() -> hideView(cover), 300);
    }

    /***
     *  viewpage Tab 切换，对应操作
     */
    public final void applyCropTab(int position) {
        // Called with the new position after leaving the split or crop tab. Positions 0, 1 and 2
        // restore the initial crop, and 0 and 1 also rebuild over the full or split range;
        // position 3 changes nothing here.
        userAction = false;
        if (position == 2) {
            restoreCropState();
        }

        if (position == 0 || position == 1) {
            restoreCropState();
            rebuildPreview(true);
        }
    }

    /**
     * 还原到初始化裁剪
     */
    public final void restoreCropState() {
        // The angle and flip are restored before applyCropMode because it reads the landscape
        // rotation to compute bounds. cropRect is set first so the crop view starts from the
        // initial rectangle.
        cropActive = false;
        cropRect = new RectF(initialCropRect);
        media.setShowAngle(initialShowAngle);
        media.setFlipType(initialFlipType);
        applyCropMode(initialCropMode);
        // Clear temporary show/clip data
        media.setShowRectF(null);
        media.setClipRectF(null);
        previewFrame.setAspectRatio(initialAspect);
    }

    public final void rebuildPreview(boolean self) {
        // A negative progress means nothing has been seeked yet, so the caller's progress is used.
        if (currentProgress < 0) {
            currentProgress = extraProgress;
        }
        if (videoWidth <= 0) {
            videoWidth = videoView.getVideoWidth();
            videoHeight = videoView.getVideoHeight();
        }
        videoView.reset();
        virtualVideo.reset();
        // self=true uses the split range stored in originalMedia's VideoOb, or else the whole
        // intrinsic duration; false uses originalMedia's trim range.
        if (self) {
            VideoOb videoObOrigin;
            if (originalMedia.getTag() != null) {
                videoObOrigin = (VideoOb) originalMedia.getTag();
            } else {
                videoObOrigin = new VideoOb(originalMedia);
            }
            if (videoObOrigin.isSplit()) {
                media.setTimeRange(videoObOrigin.getSpStart(),
                        videoObOrigin.getSpEnd());
            } else {
                media.setTimeRange(0, media.getIntrinsicDuration());
            }

        } else {
            media.setTimeRange(originalMedia.getTrimStart(),
                    originalMedia.getTrimEnd());
        }
        if (currentType == 3) {
            media.setShowRectF(null);
        } else {
            // Outside the crop tab, the saved clip's aspect is fitted inside a 1000-wide box
            // shaped like the video. A 1920x1080 video gives a 1000x562 box, and a square clip
            // gives ratio 1. No show rect is set when originalMedia is landscape-rotated.
            RectF clipRectF = originalMedia.getClipRectF();
            float clipRatio = originalMedia.getWidth()
                    / (originalMedia.getHeight() + 0.0f);
            if (clipRectF != null && !clipRectF.isEmpty()) {
                clipRatio = clipRectF.width() / clipRectF.height();
            }
            float ratio = videoWidth / (videoHeight + 0.0f);
            int viewWidth = 1000;
            int viewHeight = (int) (viewWidth / ratio);
            RectF showRectF = new RectF();
            MiscUtils.fixShowRectF(clipRatio, viewWidth, viewHeight, showRectF);
            media.setShowRectF(!originalMedia.checkIsLandRotate() ? showRectF : null);
        }

        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        virtualVideo.addScene(scene);
        // If build throws InvalidStateException, the seek and progress text are skipped and the
        // trace is printed.
        try {
            Logger.log("########### onPageSelected currentProgress:" + currentProgress
                    + ",floatExtra:" + extraProgress
                    + ",mVideoOb.TStart:" + videoOb.TStart);
            virtualVideo.build(videoView);
            videoView.seekTo(currentProgress);
            String text = formatProgress(MiscUtils
                    .s2ms(currentProgress));
            progressText.setText(text);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickView(android.view.View v) {
        // Cancel always works; Reset All and confirm are ignored while cropActive is false. Ratio,
        // flip and rotate actions clear it, and it is set again by the applyCropMode that runs on
        // each player preparation.
        int id = v.getId();
        if (id == R.id.ivCancel) {
            cropActive = false;
            onBackPressed();
            return;
        }
        if (!cropActive)
            return;

        pausePlayback();
        if (id == R.id.tvResetAll) {

            // Performs the same restore as restoreCropState, then rebuilds over the full range and
            // plays; applyCropMode leaves cropActive true afterwards.
            cropActive = false;
            cropRect = new RectF(initialCropRect);
            media.setShowAngle(initialShowAngle);
            media.setFlipType(initialFlipType);
            applyCropMode(initialCropMode);
            media.setShowRectF(null);
            media.setClipRectF(null);
            previewFrame.setAspectRatio(initialAspect);

            rebuildPreview(true);
            startPlayback();

        } else if (id == R.id.ivSure) {
            confirmCrop();
        }
    }

    /**
     * Update bottom tab states
     */
    public final void updateTabStates() {
        // Acts only while tab 0 is current. needsInit is cleared before rebuildPreview, so the
        // rebuild's own preparation, which returns here through showCoverAnimation, does not
        // rebuild again.
        if (currentType == 0) {
            if (needsInit) {
                pageAdapter.setPageState(3, 0, videoOb.getCropMode());
                pageAdapter.setPageState(2, 0, videoOb.getCropMode());
                pageAdapter.setPageState(1, 0, 0);
            }
            pageAdapter.setPageState(0, 0, 0);

            if (needsInit) {
                needsInit = false;
                rebuildPreview(true);
            }
        }
    }

    /**
     * Set portrait/landscape flip
     */
    public final void setFlip(boolean isPortrait) {
        // Portrait steps to the next flip type and landscape to the previous one; the preview
        // keeps originalMedia's trim range.
        if (isPortrait) {
            this.media.setFlipType(TimeUtils.nextFlipType(this.media));
        } else {
            this.media.setFlipType(TimeUtils.prevFlipType(this.media));
        }
        rebuildPreview(false);
    }

    /**
     * Rotates the media by -90 degrees and clears the crop.
     */
    public final void mirrorFlip() {
        // Rotates by -90 and rebuilds. An image is briefly played for 100 ms, then paused and
        // sought back to currentProgress. The tag is set during that window so a preparation would
        // skip the seek to extraProgress, and it is cleared afterwards.
        userAction = true;
        pausePlayback();
        cropActive = false;

        rotateCrop(false);

        rebuildPreview(false);
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            videoView.setTag(true);
            videoView.start();
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.pause();
                    videoView.seekTo(currentProgress);
                    videoView.setTag(null);
                }
            }, 100);
        }
        AgentEvent.report("crop_flipe");
    }

    /**
     * Pause video playback
     */
    public final void pausePlayback() {
        // Acts only while playing; it then resets the icon and tells the pages, so pageAdapter
        // must already exist.
        if (videoView != null && videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.svg_play2_2_22dp);
            videoView.pause();
            pageAdapter.notifyPause();
        }
    }

    public final void startPlayback() {
        videoView.start();
        playButton.setImageResource(R.drawable.svg_suspend2_1);
    }

    @Override
    public void onBackPressed() {
        // Cancelling still returns the caller's progress and stops the player before finishing.
        final Intent intent = new Intent();
        intent.putExtra("extra_ext_progress", extraProgress);
        setResult(Activity.RESULT_CANCELED, intent);
        if (null != videoView) {
            videoView.stop();
        }

        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finishes at once if AlvaZa is not initialized or no scene was passed. A missing progress
        // defaults to 0.1 and a negative one becomes 0; all edits then work on scene.copy().
        super.onCreate(savedInstanceState);
        TAG = "CropRotateMirrorActivity";
        if (!AlvaZa.isInitialized()) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_video_rotate_crop_new);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");
        extraProgress = intent.getFloatExtra("extra_ext_progress", 0.1f);
        if (extraProgress < 0) {
            extraProgress = 0;
        }

        if (scene == null) {
            finish();
            return;
        }
        scene = scene.copy();

        AgentEvent.report("crop");
        initMedia(intent);
        initViews();
        initSortItems();
        initPlayer();
        initButtons();
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // The player is cleaned up and nulled, so the null-checked methods skip it afterwards.
            videoView.cleanUp();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback is paused whenever the activity leaves the foreground.
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
