/*
 * Provides a chroma-key editing screen for one media object: the caller hands over scenes and the
 * object, the user picks a key color from the preview and tunes thresholds with seek bars, and the
 * edited object is returned as the activity result. onCreate binds views, wires playback and
 * timeline callbacks, builds the preview and then loads any existing chroma key into the fields.
 * Every slider move, color pick or reset funnels through applyChromaKey, which rebuilds a
 * ChromaKey filter and swaps it into the object's filter list. Playback, timeline scrolls and zoom
 * gestures keep the video position, the thumbnail strip and the color-picker snapshot in step.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.listener.OnSimpleThumbNailListener;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import lib.base.log.Logger;
import lib.common.arch.mvp.presenter.BasePresenter;
import lib.editor.listener.ScrollViewListener;
import lib.editor.utils.Config;
import lib.editor.utils.CutPicManager;
import lib.editor.utils.DataCache;
import lib.editor.utils.PathUtils;
import lib.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CutPicActivity extends BaseActivity<BasePresenter> implements CutPicManager.OnCutPicListener {
    public PreviewFrameLayout previewLayout;
    public VirtualVideoView videoView;
    public ThumbHorizontalScrollView timelineScroll;
    public ThumbNailLineGroup thumbnailGroup;
    public RelativeLayout videoLayout;
    public TextView resetButton;
    public ColorpickerView colorPicker;
    public ExtSeekBar2 upperSeekBar;
    public ExtSeekBar2 mode1LowerSeekBar;
    public ExtSeekBar2 mode2LowerSeekBar;

    /**
     * Thresholds are kept per mode as fractions of a seek bar's range (0 to 1), so switching mode
     * does not lose the other mode's values; initState overwrites these starting values.
     */
    public float mode1ThresholdUpper = 0.5f;
    public float mode1ThresholdLower = 0.5f;
    public float mode2ThresholdUpper = 0.5f;
    public float mode2ThresholdLower = 0.5f;
    public int mode = 1;
    public int chromaColor = 0;
    /**
     * -1 means no chroma key was found on entry; restoreThresholds checks for this value before
     * using the saved pair.
     */
    public float savedUpperThreshold = -1f;
    public float savedLowerThreshold = -1f;
    public int savedChromaColor = 0;

    public MediaObject mediaObject;
    public VirtualVideo virtualVideo;
    /**
     * Length of the media in milliseconds, set in buildPreview and used as the upper clamp in
     * seekVideo and for the timeline width.
     */
    public int duration;
    /**
     * Timeline zoom factor shared with the thumbnail listener; larger values make the timeline
     * line shorter in updateTimelineWidth.
     */
    public float zoomScale = 1.0f;
    public List<Scene> sceneList = new ArrayList<>();

    /**
     * The scenes travel through DataCache under "intent_extra_scene" rather than the intent, while
     * the media object goes in as a parcelable extra. The context must be an Activity, or the cast
     * throws ClassCastException.
     */
    public static void start(Context context, List<Scene> scenes, MediaObject mediaObject, int requestCode) {
        Intent intent = new Intent(context, CutPicActivity.class);
        DataCache.getInstance().put("intent_extra_scene", scenes);
        intent.putExtra("extra_cut_pic", mediaObject);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters below: bindViews must run before setupPlayback and initState, which use
        // the bound views, and buildPreview inside initState needs both the views and mediaObject.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_pic);
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button reports the event and then hands the edited object back.
                AgentEvent.report("chroma_use");
                returnResult();
            }
        });
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.mixer_txt_chroma);

        // With no scenes the activity closes before any view is bound, so none of the later setup
        // runs.
        List<Scene> intentScenes = DataCache.getInstance().get("intent_extra_scene");
        if (intentScenes == null || intentScenes.size() <= 0) {
            finish();
            return;
        }
        // The cached list is copied into this activity's own list, which the thumbnail listener
        // later returns from getSceneList.
        sceneList.addAll(intentScenes);

        // mediaObject must be non-null from here on: bindViews reads its path and applyChromaKey
        // reads its tag without checking.
        mediaObject = getIntent().getParcelableExtra("extra_cut_pic");

        bindViews();
        setupPlayback();
        initState();
        setupZoom();
    }

    /**
     * Builds the preview first, then sets default thresholds (mode 1 upper 0.1, lower 0; mode 2
     * upper 0, lower 0.1), overrides them from the first ChromaKey in the object's filter list,
     * shows the lower bar for the chosen mode, syncs the bars and applies the key.
     */
    public final void initState() {
        CutPicManager.getInstance().init(this);
        CutPicManager.getInstance().setListener(this);
        thumbnailGroup.setSceneList(sceneList);

        buildPreview();

        mode1ThresholdUpper = 0.1f;
        mode1ThresholdLower = 0f;
        mode2ThresholdUpper = 0f;
        mode2ThresholdLower = 0.1f;
        savedUpperThreshold = -1f;
        savedLowerThreshold = -1f;
        savedChromaColor = 0;
        mode = 1;

        if (mediaObject != null) {
            List<VisualFilterConfig> filterList = mediaObject.getFilterList();
            // The VideoOb tag is created and attached once so later reads, here and in
            // applyChromaKey, share one instance that remembers the last thresholds.
            VideoOb video = null;
            if (mediaObject.getTag() != null) {
                video = (VideoOb) mediaObject.getTag();
            } else {
                video = new VideoOb(mediaObject);
                mediaObject.setTag(video);
            }
            if (filterList != null && filterList.size() > 0) {
                // take the settings of the first chroma key filter
                for (VisualFilterConfig config : filterList) {
                    if (config instanceof VisualFilterConfig.ChromaKey) {
                        VisualFilterConfig.ChromaKey chromaKey = (VisualFilterConfig.ChromaKey) config;
                        mode = chromaKey.getMode();
                        // thresholds that are NaN fall back to the ones stored in the tag
                        if (mode == 1) {
                            mode1ThresholdLower = chromaKey.getThresholdLower();
                            mode1ThresholdUpper = chromaKey.getThresholdUpper();
                            // String.valueOf(Float.NaN) is "NaN", so this compares the text form
                            // to detect a NaN threshold and replaces it with the value last stored
                            // in the tag.
                            if (String.valueOf(mode1ThresholdLower).equals(String.valueOf(Float.NaN))) {
                                mode1ThresholdLower = video.getThresholdLower();
                            }
                            if (String.valueOf(mode1ThresholdUpper).equals(String.valueOf(Float.NaN))) {
                                mode1ThresholdUpper = video.getThresholdUpper();
                            }
                        } else {
                            mode2ThresholdLower = chromaKey.getThresholdLower();
                            mode2ThresholdUpper = chromaKey.getThresholdUpper();
                            if (String.valueOf(mode2ThresholdLower).equals(String.valueOf(Float.NaN))) {
                                mode2ThresholdLower = video.getThresholdLower();
                            }
                            if (String.valueOf(mode2ThresholdUpper).equals(String.valueOf(Float.NaN))) {
                                mode2ThresholdUpper = video.getThresholdUpper();
                            }
                        }
                        chromaColor = chromaKey.getColor();
                        // The saved pair is taken from the mode 1 fields, which is what
                        // restoreThresholds writes back.
                        savedUpperThreshold = mode1ThresholdUpper;
                        savedLowerThreshold = mode1ThresholdLower;
                        savedChromaColor = chromaColor;
                        break;
                    }
                }
            }
        }

        // Only mode 2 keeps its own value; any other mode, such as 0 or 3, is forced to 1 and
        // shows the mode 1 lower bar.
        if (mode == 2) {
            findView(R.id.ll_mode1_lower).setVisibility(View.GONE);
            findView(R.id.ll_mode2_lower).setVisibility(View.VISIBLE);
        } else {
            mode = 1;
            findView(R.id.ll_mode1_lower).setVisibility(View.VISIBLE);
            findView(R.id.ll_mode2_lower).setVisibility(View.GONE);
        }
        syncSeekBars();
        applyChromaKey();
    }

    public final void setupPlayback() {
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Retried 300 ms after preparation: if no snapshot has reached the color picker yet
            // and the activity is still alive, it starts another cut and shows the picker circle.
            private void refreshCover() {
                if (colorPicker.getOriginalBitmap() == null && !isFinishing() && !isDestroyed()) {
                    startCutPicture();
                    colorPicker.showCycleNow();
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e("CutPicActivity", "onPlayerError: " + what + ">>>" + extra);
                return super.onPlayerError(what, extra);
            }

            @Override
            public void onGetCurrentPosition(float currentPlayTime) {
                thumbnailGroup.startLoadPicture();
                thumbnailGroup.onGetPosition(TimeUtils.s2ms(currentPlayTime), false);
                timelineScroll.appScrollTo(timelineScroll.getScrollX(TimeUtils.s2ms(currentPlayTime)), false);
                startCutPicture();
            }

            @Override
            public void onPlayerPrepared() {
                // On preparation the video and timeline go to time 0 before the first snapshot and
                // thumbnail load.
                scrollToTime(0);
                startCutPicture();
                thumbnailGroup.startLoadPicture();
                videoView.postDelayed(() -> refreshCover(), 300L);
                colorPicker.showCycleNow();
            }

            @Override
            public void onPlayerCompletion() {
            }
        });

        thumbnailGroup.setBase(true);
        thumbnailGroup.setListener(new OnSimpleThumbNailListener() {
            @Override
            public void onSeekTo(int position, int lastPosition, boolean push) {
                // Seeks from the thumbnail strip go through seekVideo, so they are clamped to
                // 0..duration.
                seekVideo(position);
            }

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }

            @Override
            public float getCurrentItemTime() {
                // Returns the current zoom factor, not a time.
                return zoomScale;
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public int getMode() {
                return 0;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public int getTransitionIndex() {
                return 0;
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }
        });
    }

    /**
     * Finds the views and attaches the reset, color, seek bar and scroll listeners. Each bar
     * listener converts progress to a fraction of the bar's max and applies the key only when the
     * change came from the user, so programmatic updates from syncSeekBars change the fields
     * without re-filtering.
     */
    public final void bindViews() {
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        timelineScroll = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);
        thumbnailGroup = (ThumbNailLineGroup) findView(R.id.thumbnail);
        videoLayout = (RelativeLayout) findView(R.id.rlVideoLayout);
        resetButton = (TextView) findView(R.id.tvReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first strips every chroma key from the filter list, then
                // restoreThresholds(true) puts mode 1 back to its defaults and re-applies a key
                // with the saved color.
                clearChromaFilters();
                restoreThresholds(true);
            }
        });
        colorPicker = (ColorpickerView) findView(R.id.color_picker);
        colorPicker.setListener(new ColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                setChromaColor(color);
            }
        });
        upperSeekBar = (ExtSeekBar2) findView(R.id.sb_degree_upper);
        mode1LowerSeekBar = (ExtSeekBar2) findView(R.id.sb_mode1_lower);
        mode2LowerSeekBar = (ExtSeekBar2) findView(R.id.sb_mode2_lower);
        upperSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mode == 1) {
                    // The upper bar is shared by both modes, so its value goes to whichever mode
                    // is active.
                    mode1ThresholdUpper = (float) progress / ((float) seekBar.getMax() + 0.0f);
                } else {
                    mode2ThresholdUpper = (float) progress / ((float) seekBar.getMax() + 0.0f);
                }
                if (fromUser) {
                    applyChromaKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mode1LowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mode1ThresholdLower = (float) progress / ((float) seekBar.getMax() + 0.0f);
                if (fromUser) {
                    applyChromaKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // the mode 2 lower bar runs reversed, so its value is inverted
        mode2LowerSeekBar.setReverse();
        mode2LowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: if the bar's max were 100, progress 30 gives 1 - 0.3 = 0.7;
                // syncSeekBars applies the inverse, (1 - 0.7) * 100 = 30.
                mode2ThresholdLower = 1.0f - ((float) progress) / (((float) seekBar.getMax()) + 0.0f);
                if (fromUser) {
                    applyChromaKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        timelineScroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(int oldTimePx, int newTimePx, boolean fromUser, boolean isLimitEnd) {
                // Every scroll seeks the video to the timeline's progress and moves the
                // thumbnails; a new snapshot is cut only when the scroll hits its limit, otherwise
                // thumbnails are loaded with argument 2.
                seekVideo(timelineScroll.getProgress());
                thumbnailGroup.onGetPosition(timelineScroll.getProgress(), false);
                if (isLimitEnd) {
                    thumbnailGroup.startLoadPictureSeek();
                    startCutPicture();
                } else {
                    thumbnailGroup.startLoadPicture(2);
                }
            }

            @Override
            public void onActionUp() {
                // Releasing the finger does the same work as reaching the scroll limit: load
                // thumbnails for the seek and cut a snapshot.
                thumbnailGroup.startLoadPictureSeek();
                startCutPicture();
            }

            @Override
            public void computeScroll(int x) {
            }

            @Override
            public boolean isIntercept() {
                return false;
            }
        });
        LinearLayout scrollLayout = (LinearLayout) findView(R.id.ll_scroll);
        // The extension check is case-sensitive, so a path ending in ".GIF" counts as a still
        // image here.
        String mediaPath = mediaObject.getMediaPath();
        // still images have no timeline to scroll
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                && !mediaPath.endsWith(".gif")
                && !mediaPath.endsWith(".webp")) {
            // Still images other than gif and webp have their scroll area hidden.
            scrollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pinch on the thumbnail area rescales the timeline: the factor is measured from the zoom at
     * touch-down, clamped, stored globally in Config and locally, and the timeline is resized and
     * scrolled back to the time that was showing when the gesture began.
     */
    public final void setupZoom() {
        ((EditZoomRelativeLayout) findView(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            public int startPosition = 0;
            public float startZoom = 1.0f;

            @Override
            public void onDown() {
                thumbnailGroup.zoomStart();
                startZoom = zoomScale;
                startPosition = getCurrentPosition();
            }

            @Override
            public void onZoom(double v1) {
                // Scaling from startZoom rather than the running zoomScale keeps repeated
                // callbacks from compounding. Example: startZoom 1.0 and factor 0.1 give 0.1,
                // clamped up to 0.2.
                float scale = (float) (startZoom * v1);
                scale = Math.max(0.2f, Math.min(Config.maxZoom, scale));
                Config.setZoom(scale);
                zoomScale = scale;
                thumbnailGroup.zoomChange();
                updateTimelineWidth(duration);
                scrollToTime(startPosition);
            }

            @Override
            public void onUp() {
                thumbnailGroup.sortEnd();
            }

            @Override
            public void onOtherAction(MotionEvent event) {
                thumbnailGroup.cancelLongPress();
            }
        });
    }

    /**
     * Rebuilds the VirtualVideo: reuses it through reset if it exists, sizes the preview to the
     * object's aspect ratio, adds a full-length mask scene and the edited object as a
     * picture-in-picture layer, then builds into the view. A failure creating the mask only logs,
     * and build still runs without that scene.
     */
    public final void buildPreview() {
        if (videoView == null) {
            return;
        }
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        } else {
            virtualVideo.reset();
        }
        videoView.reset();

        float asp = mediaObject.getShowAsp();
        videoView.setPreviewAspectRatio(asp);
        previewLayout.setAspectRatio(asp);

        // getDuration is in seconds; for 2.5 s this gives 2500 ms.
        duration = (int) (1000.0f * mediaObject.getDuration());

        // Both ranges cover the whole object, so the preview plays it from 0 to its full length.
        mediaObject.setTimelineRange(0.0f, mediaObject.getDuration());
        mediaObject.setTimeRange(0.0f, mediaObject.getDuration());

        mediaObject.setBlendEnabled(true);

        // the mask picture is copied from the assets on first use
        String maskPicPath = PathUtils.getTempFilePath("CutPic", ".png");
        // The mask file is written from assets only when the temp path has no file yet, so later
        // builds reuse it.
        if (!FileUtils.isExist(maskPicPath)) {
            CoreUtils.assetRes2File(getAssets(), "msk.png", maskPicPath);
        }

        try {
            MediaObject maskObject = new MediaObject(this, maskPicPath);
            maskObject.setClearImageDefaultAnimation(false);
            maskObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            // The mask is given the object's duration, timeline range and display rectangle so it
            // lines up with the object for the whole preview.
            maskObject.setIntrinsicDuration(mediaObject.getDuration());
            maskObject.setTimelineRange(0.0f, mediaObject.getDuration());
            maskObject.setShowRectF(mediaObject.getShowRectF());

            Scene maskScene = new Scene();
            maskScene.addMedia(maskObject);
            maskObject.refresh();
            virtualVideo.addScene(maskScene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        virtualVideo.addPIPMediaObject(mediaObject);
        updateTimelineWidth(duration);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Line width is ceil(seconds / zoomScale * Config.pixelsPerSecond); for 10000 ms at zoom 2
     * that is 5 seconds' worth of pixels. The thumbnail strip is made one screen width wider than
     * the line.
     */
    public final void updateTimelineWidth(int width) {
        DisplayMetrics metrics = CoreUtils.getMetrics();
        int screenWidth = metrics.widthPixels;

        int totalWidth = (int) Math.ceil(TimeUtils.ms2s(width) / zoomScale * Config.pixelsPerSecond);
        timelineScroll.setDuration(width);
        timelineScroll.setLineWidth(totalWidth);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        lp.width = screenWidth + totalWidth;
        thumbnailGroup.setLayoutParams(lp);
    }

    public final void startCutPicture() {
        colorPicker.setShowZoom(false);
        // The video layout height is passed along with the picker, view and object; the result
        // comes back through onCutPicComplete.
        CutPicManager.getInstance().startCutPic(this, colorPicker, videoView, mediaObject, videoLayout.getHeight());
    }

    /**
     * Rebuilds the filter list from copies of every filter that is not a ChromaKey and installs
     * it; a null filter list leaves the object unchanged.
     */
    public final void clearChromaFilters() {
        if (mediaObject == null) {
            return;
        }
        List<VisualFilterConfig> filterConfigList = mediaObject.getFilterList();
        if (filterConfigList != null) {
            List<VisualFilterConfig> newFilterList = new ArrayList<>();
            for (int i = 0; i < filterConfigList.size(); i++) {
                if (!(filterConfigList.get(i) instanceof VisualFilterConfig.ChromaKey)) {
                    newFilterList.add(filterConfigList.get(i).copy());
                }
            }
            setFilterList(newFilterList);
        }
    }

    /**
     * With false, the saved pair is used if either value differs from -1, otherwise the mode 1
     * defaults; with true the defaults are used directly. In both cases the saved color is
     * restored, the key is applied and the bars are synced.
     */
    public final void restoreThresholds(boolean resetToDefault) {
        if (!resetToDefault) {
            if (savedUpperThreshold != -1f || savedLowerThreshold != -1f) {
                mode1ThresholdUpper = savedUpperThreshold;
                mode1ThresholdLower = savedLowerThreshold;
            } else {
                mode1ThresholdUpper = 0.1f;
                mode1ThresholdLower = 0f;
            }
        } else {
            mode1ThresholdUpper = 0.1f;
            mode1ThresholdLower = 0f;
        }
        chromaColor = savedChromaColor;
        applyChromaKey();
        syncSeekBars();
    }

    public final void syncSeekBars() {
        // Progress is the fraction times the bar's max, truncated to an int; the mode 2 lower bar
        // is fed 1 minus its threshold to match its reversed direction.
        int upperProgress = (int) ((mode == 1 ? mode1ThresholdUpper : mode2ThresholdUpper) * upperSeekBar.getMax());
        upperSeekBar.setProgress(upperProgress);
        mode1LowerSeekBar.setProgress((int) (mode1ThresholdLower * mode1LowerSeekBar.getMax()));
        mode2LowerSeekBar.setProgress((int) ((1.0f - mode2ThresholdLower) * mode2LowerSeekBar.getMax()));
    }

    /**
     * Creates a fresh ChromaKey from chromaColor and the active mode's two thresholds, mirrors
     * those thresholds into the object's VideoOb tag (used by initState as the NaN fallback), and
     * installs the key through applyChromaFilter.
     */
    public final void applyChromaKey() {
        VideoOb videoInfo;
        if (mediaObject.getTag() != null) {
            videoInfo = (VideoOb) mediaObject.getTag();
        } else {
            videoInfo = new VideoOb(mediaObject);
            mediaObject.setTag(videoInfo);
        }

        VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(chromaColor);
        chromaKey.setMode(mode);
        if (mode == 1) {
            videoInfo.setThresholdLower(mode1ThresholdLower);
            videoInfo.setThresholdUpper(mode1ThresholdUpper);
            chromaKey.setThresholdUpper(mode1ThresholdUpper);
            chromaKey.setThresholdLower(mode1ThresholdLower);
        } else {
            videoInfo.setThresholdLower(mode2ThresholdLower);
            videoInfo.setThresholdUpper(mode2ThresholdUpper);
            chromaKey.setThresholdUpper(mode2ThresholdUpper);
            chromaKey.setThresholdLower(mode2ThresholdLower);
        }

        applyChromaFilter(chromaKey);
    }

    public void setChromaColor(int color) {
        chromaColor = color;
        applyChromaKey();
    }

    /**
     * For a ChromaKey: copies the old list, drops the first entry if its id is 0, then replaces
     * the first ChromaKey or, if none, inserts the new one at index 0. Example: [B, oldKey]
     * becomes [B, newKey]; [B] becomes [newKey, B]. For other filters: keeps only a copy of the
     * first ChromaKey and appends the new filter unless its id is 0. A null config clears the
     * list.
     */
    public final void applyChromaFilter(VisualFilterConfig filterConfig) {
        if (mediaObject == null) {
            return;
        }
        if (filterConfig != null) {
            List<VisualFilterConfig> filterConfigList = new ArrayList<>();
            List<VisualFilterConfig> oldFilterList = mediaObject.getFilterList();
            if (filterConfig instanceof VisualFilterConfig.ChromaKey) {
                if (oldFilterList != null) {
                    filterConfigList.addAll(oldFilterList);
                }
                if (filterConfigList.size() > 0 && filterConfigList.get(0).getId() == 0) {
                    filterConfigList.remove(0);
                }
                // replace an existing chroma key, otherwise put it first
                int i = 0;
                while (true) {
                    if (i >= filterConfigList.size()) {
                        break;
                    } else if (filterConfigList.get(i) instanceof VisualFilterConfig.ChromaKey) {
                        filterConfigList.set(i, filterConfig);
                        break;
                    } else {
                        i++;
                    }
                }
                // The loop leaves i equal to the size only when no ChromaKey was found.
                if (i == filterConfigList.size()) {
                    filterConfigList.add(0, filterConfig);
                }
            } else {
                if (oldFilterList != null) {
                    int i = 0;
                    while (true) {
                        if (i >= oldFilterList.size()) {
                            break;
                        } else if (oldFilterList.get(i) instanceof VisualFilterConfig.ChromaKey) {
                            filterConfigList.add(oldFilterList.get(i).copy());
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                if (filterConfig.getId() != 0) {
                    filterConfigList.add(filterConfig);
                }
            }
            setFilterList(filterConfigList);
        } else {
            setFilterList(null);
        }
    }

    /**
     * Every filter change goes through here; an InvalidArgumentException from the object is logged
     * and the previous filters stay as they were.
     */
    public final void setFilterList(List<VisualFilterConfig> configs) {
        if (mediaObject != null) {
            try {
                mediaObject.changeFilterList(configs);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public final void returnResult() {
        Intent data = new Intent();
        ArrayList<MediaObject> resultList = new ArrayList<>();
        resultList.add(mediaObject);
        data.putParcelableArrayListExtra("extra_media_list", resultList);
        // -1 is Activity.RESULT_OK; the single edited object is returned in a list under
        // "extra_media_list".
        setResult(-1, data);
        finish();
    }

    /**
     * Only the lower bound is clamped here; seekVideo additionally caps the seek at duration,
     * while the scroll uses the position as given.
     */
    public final void scrollToTime(int position) {
        position = Math.max(0, position);
        seekVideo(position);
        timelineScroll.appScrollTo(timelineScroll.getScrollX(position), false);
    }

    public final void seekVideo(int position) {
        // Example: with duration 10000, a request for 12000 seeks to 10000 and -50 seeks to 0.
        position = Math.max(0, Math.min(position, duration));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.ms2s(position));
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when there is no video view, which makes a zoom gesture scroll back to the
        // start.
        return videoView != null ? TimeUtils.s2ms(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public void onCutPicComplete(Bitmap bitmap, int left, int top, int width, int height) {
        Logger.info("CutPicActivity", "onCutPicComplete");
        // The view updates are posted to the UI thread so they run there whatever thread delivers
        // the snapshot. The first snapshot also passes the video layout size to the picker; later
        // ones replace only the bitmap.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (colorPicker.getOriginalBitmap() == null) {
                    colorPicker.setOriginalDrawable(bitmap, left, top, videoLayout.getWidth(), videoLayout.getHeight());
                } else {
                    colorPicker.setOriginalDrawable(bitmap);
                }
            }
        });
    }
}
