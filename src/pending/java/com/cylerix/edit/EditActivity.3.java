package com.cylerix.edit;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.MosaicObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.ConfigService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.edit.batch.BatchWordEditActivity;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataWord;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.DataAudioLineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.KeyframeHandler;
import app.draft.save.DraftSaveManager;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.core.module.audio.AudioTrackEditor;
import app.shop.contract.ShopContract;
import app.edit.tip.EditTipManager;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.dialog.Dialogs;
import app.dialog.SimpleDialog;
import app.permission.ToastUtil;
import app.statusbar.StatusBarUtils;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

/**
 * Main editing activity for the video editor.
 */
public class EditActivity
        extends BasePayActivity<ShopContract>
        implements
        View.OnClickListener,
        EditorView,
        ShopContract.ShopView {
    public String logTag = "EditActivity";
    public String sourcePath;
    public ExportConfiguration exportConfig = null;
    public int totalDuration = 0;
    public RelativeLayout contentLayout;
    public PreviewFrameLayout previewFrame;
    public FrameLayout previewContainer;
    public View menuView2;
    public DataGroupView dataGroupView;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public List<Scene> sceneList = new ArrayList<>();
    public List<Scene> backupScenes = new ArrayList<>();

    public AudioTrackEditor audioTrackEditor;
    public EditMenuFragment editMenuFragment;
    public DataAudioLineView audioLineView;
    public KeyframeHandler dragHelper;
    public DataAudioView audioView;
    public EditDragMediaView dragMediaView;
    public TextView titleText;
    public ImageView playButton;
    public ImageView playButton2;
    public ImageView fullPlayButton;
    public TextView currentTimeText;
    public LinearLayout trackLayout;
    public EditTipManager actionBarHelper;

    public AiThumbNailLineGroup aiThumbNailGroup;
    public boolean fullScreen = false;
    public ThumbHorizontalScrollView thumbScrollView;

    public ThumbNailLineGroupController thumbNailController;
    public EditDataHandler editDataManager;
    public int editMode3 = 1;
    public int dragStartX;
    public int dragStartY;
    public DataTimeLineView timeLineView;
    public boolean hasPendingPay = false;
    public int identifyType = 0;
    public CollageInfo collageInfo;
    public String currentSubtitle;
    public EditorPanelController fragmentController;
    public ImageView anchorView;
    public long lastTimelineMs;
    public boolean timelineTrimmed;

    /**
     * Returning false from the callback lets the Handler's own handleMessage run after
     * handleEditMessage.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            EditActivity.handleEditMessage(EditActivity.this, msg);
            return false;
        }
    });

    public int selectedIndex = -1, addedCount = 0, pendingSeekPosition = 0;
    public Dialog identifyDialog;
    public boolean isAutoPlaying = false;
    public SimpleDialog progressDialog = null;
    public boolean isPreviewing = false;
    public int autoSeekTarget = 0, autoSeekFrom = 0;
    public boolean isAutoSeekPending = false;

    public SparseArray<PositionListener> positionListeners = new SparseArray<>();
    public int currentIndex;

    private void loadDraftScene(ShortVideoInfoImp draft, boolean isTrial, Runnable callback, Long playPosition) throws Exception {
        saveCoverThenRun(draft, isTrial, callback);
    }

    private boolean onPreviewTouch(View view, MotionEvent event) {
        return findView(R.id.llPreview).dispatchTouchEvent(event);
    }

    private void postRefresh() {
        if (!isFinishing() && !isDestroyed()) {
            this.dataGroupView.invalidate();
            this.videoView.seekToPosition(getCurrentPosition() + 10);
        }
    }

    private boolean onDragTouch(GestureDetector gestureDetector, int minTopMargin, View view, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        gestureDetector.onTouchEvent(event);
        // The action is masked with 255 so a pointer index in the high bits cannot change the
        // match. Cases 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; other actions only
        // reach the invalidate below.
        switch (event.getAction() & 255) {
            case 0: {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Stores the touch point's offset from the view's current margins. Each move then
                // keeps the same grab point under the finger instead of jumping the view's corner
                // to it.
                this.dragStartX = x - params.leftMargin;
                this.dragStartY = y - params.topMargin;
                break;
            }
            case 1: {
                setTimelineZoom(1);
                break;
            }
            case 2: {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int m = x - this.dragStartX;
                int n = y - this.dragStartY;
                // Each axis moves only while its new margin stays in range; otherwise it keeps its
                // last value and is not clamped to the edge. Example: preview width 1080, content
                // width 200 and minTopMargin 20 allow leftMargin from 0 to 860.
                if (m <= this.previewFrame.getWidth() - this.contentLayout.getWidth() - minTopMargin && m >= 0) {
                    lp.leftMargin = m;
                }
                if (n <= this.previewFrame.getHeight() - this.contentLayout.getHeight() - minTopMargin && n >= 0) {
                    lp.topMargin = n;
                }
                view.setLayoutParams(lp);
                // The dragged margins are copied into the draft's export configuration as
                // xAdj/yAdj, and the flag marks the watermark coordinates as updated. With no
                // draft, only the on-screen position changes.
                if (DraftSaveManager.getInstance().getDraft() != null) {
                    ExportConfiguration exportConfiguration = DraftSaveManager.getInstance().getDraft().getExportConfiguration();
                    exportConfiguration.xAdj = lp.leftMargin;
                    exportConfiguration.yAdj = lp.topMargin;
                    exportConfiguration.isUpdateWatermarkCoordinate = true;
                    break;
                }
            }
        }
        // Runs for every action, and returning true consumes the whole gesture stream.
        this.previewFrame.invalidate();
        return true;
    }

    private void applyScene(int targetPosition, Runnable runnable) {
        updatePreviewAspect();
        applyToVideo(this.virtualVideo, true);
        addMusicToVideo(this.virtualVideo);
        this.virtualVideo.buildAt(this.videoView, targetPosition);
        clearPendingState();
        if (runnable != null) {
            runnable.run();
        }
    }

    private void requestLayoutIfAlive() {
        if (isDestroyed()) {
            return;
        }
        this.dataGroupView.requestLayout();
    }

    public int applyTimelineToVideo(VirtualVideo targetVideo, List<Scene> clips, boolean includeTrailingAdjustments, ArrayList<FilterInfo> activeFilters, ArrayList<EffectObject> activeEffects, ArrayList<WordInfo> activeCaptions, ArrayList<StickerInfo> activeStickers, ArrayList<GraffitiInfo> activeGraffiti, ArrayList<MOInfo> activeMosaics, ArrayList<CollageInfo> activeCollages, boolean skipLogo) {
        int totalAppliedDuration = 0;
        // True only when the target is this activity's own virtualVideo. That target receives the
        // Scene instances from the clip list; any other target receives scene.copy().
        boolean isRenderingForExport = targetVideo == this.virtualVideo;
        if (!isPreviewMode() || isRenderingForExport) {
            Iterator<Scene> iterator = clips.iterator();
            while (iterator.hasNext()) {
                Scene scene = iterator.next();
                // With includeTrailingAdjustments false, the loop stops at the first scene whose
                // first media path equals the ending media's path. That scene and every later one
                // are left out of both the video and the duration.
                if (!includeTrailingAdjustments && this.editDataManager.getEndingMedia() != null && scene.firstMediaObject().getMediaPath().equals(this.editDataManager.getEndingMedia().getMediaPath())) {
                    break;
                }
                if (isRenderingForExport) {
                    targetVideo.addScene(scene);
                } else {
                    targetVideo.addScene(scene.copy());
                }
                // The duration is summed in milliseconds: scenes of 2.5 s and 1.5 s give 4000.
                totalAppliedDuration += EditorUtils.secondsToMillis(scene.getDuration());
            }
        } else {
            // In preview mode, for a target other than virtualVideo, the clip list is ignored, so
            // totalAppliedDuration stays 0 from this branch.
            addAiClipsToVideo(targetVideo);
        }
        // Set before the effect, caption and graffiti trims below. For targets other than
        // virtualVideo it is set back to totalDuration at the end.
        this.editDataManager.setTimelineTime(totalAppliedDuration);
        if (isRenderingForExport) {
            // Only the activity's own video trims the timeline data; the result is kept in
            // timelineTrimmed.
            this.timelineTrimmed = this.editDataManager.trimAtTime(totalAppliedDuration);
        }
        int editModeType = this.editDataManager.getEditMode();
        Iterator<FilterInfo> filterIterator = activeFilters.iterator();
        while (filterIterator.hasNext()) {
            FilterInfo filter = filterIterator.next();
            // A filter entry with an adjust object is added only as an adjustment, and its filter
            // object is not used.
            if (filter.getAdjustObject() != null) {
                targetVideo.addAdjust(filter.getAdjustObject());
            } else {
                targetVideo.addFilter(filter.getFilterObject());
            }
        }
        ArrayList<EffectObject> trimmedEffects = this.editDataManager.trimEffects(null, activeEffects);
        if (trimmedEffects != null && trimmedEffects.size() > 0) {
            Iterator<EffectObject> effectIterator = trimmedEffects.iterator();
            while (effectIterator.hasNext()) {
                EffectObject effect = effectIterator.next();
                // Effects whose name does not resolve to an existing path are skipped without
                // notice.
                if (!FileUtils2.pathExists(effect.getName())) {
                    continue;
                }
                targetVideo.addEffect(effect);
            }
        }
        ArrayList<CaptionObject> captions = this.editDataManager.getCaptions(activeCaptions);
        if (captions != null && captions.size() > 0) {
            Iterator<CaptionObject> captionIterator = captions.iterator();
            while (captionIterator.hasNext()) {
                CaptionObject caption = captionIterator.next();
                targetVideo.addCaption(caption);
            }
        }
        // The ending caption covers the last ScreenConfig.endingDuration seconds. Example: total
        // 30000 ms and endingDuration 3 give 27000–30000 ms. It applies only when editMode3 is 1
        // and an ending exists.
        if (this.editMode3 == 1 && this.editDataManager.getEndingMedia() != null) {
            WordInfo draftWord = this.editDataManager.getWordDraft();
            if (draftWord != null) {
                draftWord.setTimelineRange(totalAppliedDuration - EditorUtils.secondsToMillis(ScreenConfig.endingDuration), totalAppliedDuration, false);
                targetVideo.addCaption(draftWord.getCaptionObject());
            }
        }
        ArrayList<CaptionLiteObject> stickerLiteObjects = this.editDataManager.getStickerLiteObjects(activeStickers);
        if (stickerLiteObjects != null && stickerLiteObjects.size() > 0) {
            Iterator<CaptionLiteObject> stickerIterator = stickerLiteObjects.iterator();
            while (stickerIterator.hasNext()) {
                CaptionLiteObject sticker = stickerIterator.next();
                targetVideo.addSticker(sticker);
            }
        }
        ArrayList<GraffitiInfo> graffitiInfos = this.editDataManager.trimGraffiti(activeGraffiti);
        if (graffitiInfos != null && graffitiInfos.size() > 0) {
            Iterator<GraffitiInfo> graffitiIterator = graffitiInfos.iterator();
            while (graffitiIterator.hasNext()) {
                GraffitiInfo graffiti = graffitiIterator.next();
                // Graffiti goes through addSticker as a lite object, on the same layer path as
                // stickers.
                targetVideo.addSticker(graffiti.getLiteObject());
            }
        }
        ArrayList<MosaicObject> mosaicObjects = this.editDataManager.toMosaicObjects(activeMosaics);
        if (mosaicObjects != null && mosaicObjects.size() > 0) {
            int i = 0;
            int size = mosaicObjects.size();
            while (i < size) {
                targetVideo.addMosaic(mosaicObjects.get(i));
                i++;
            }
        }
        addCollageClips(targetVideo, activeCollages);
        // Edit mode 10 gets neither a watermark nor the logo.
        if (editModeType != 10) {
            WatermarkObject watermark = this.editDataManager.createWatermark();
            if (watermark != null) {
                UiLogger.logDebug(this.logTag, "watermark " + watermark.getClipRectF().toString());
                targetVideo.setWatermark(watermark, false);
            } else {
                // The logo is added only when no watermark object exists, the target is not
                // virtualVideo, needsUpgrade() is true and skipLogo is false.
                if (targetVideo != this.virtualVideo && needsUpgrade() && !skipLogo) {
                    addLogoWatermark(targetVideo, totalAppliedDuration);
                }
            }
        }
        // Only the activity's own video updates totalDuration, so building a second video never
        // changes the editor's length.
        if (targetVideo == this.virtualVideo) {
            this.totalDuration = totalAppliedDuration;
        } else {
            this.editDataManager.setTimelineTime(this.totalDuration);
        }
        return totalAppliedDuration;
    }

    /**
     * Deleting the only real clip does not shrink the list. Scene 0 is replaced by a 0.2 s image
     * placeholder from sourcePath, so sceneList never becomes empty.
     */
    public final void deleteLastScene() {
        try {
            setSoundName(getString(R.string.index_btn_delete), 36);
            // musicDuration is used only as zero or non-zero. Zero means no recording, effect
            // sound, music, collage or caption ends after 0. That choice sets deletion type 1 or 2
            // and decides whether playButton2 is disabled.
            int musicDuration = 0;
            for (SoundInfo soundInfo : this.editDataManager.copyRecordings()) {
                if (soundInfo.getMusic().getTimelineEnd() > musicDuration) {
                    musicDuration = soundInfo.getEnd();
                }
            }
            for (SoundInfo soundInfo : this.editDataManager.copyEffectSounds()) {
                if (soundInfo.getMusic().getTimelineEnd() > musicDuration) {
                    musicDuration = soundInfo.getEnd();
                }
            }
            for (SoundInfo soundInfo : this.editDataManager.getMusicTracks()) {
                if (soundInfo.getMusic().getTimelineEnd() > musicDuration) {
                    musicDuration = soundInfo.getEnd();
                }
            }
            for (CollageInfo collageInfo : this.editDataManager.getCollages()) {
                if (collageInfo.getEnd() > musicDuration) {
                    musicDuration = (int) collageInfo.getEnd();
                }
            }
            for (WordInfo wordInfo : this.editDataManager.getWords()) {
                if (wordInfo.getEnd() > musicDuration) {
                    musicDuration = (int) wordInfo.getEnd();
                }
            }
            int[] sceneRange = getTrackIndexes(this.currentIndex);
            // The shift amount is start minus end, a negative scene length. Example: range [2000,
            // 7000] moves later items by -5000 ms.
            this.editDataManager.shiftTimeline(sceneRange[0], sceneRange[1], sceneRange[1], this.totalDuration, sceneRange[0] - sceneRange[1]);
            // The watermark is dropped from both the edit data and the video so the two stay in
            // step.
            if (this.editDataManager.getWatermarkInfo() != null) {
                this.editDataManager.setWatermarkInfo(null, false);
                this.virtualVideo.clearWatermarks();
            }
            setLocked(false, false);
            Scene scene = new Scene();
            MediaObject mediaObject = scene.importMedia(this.sourcePath, MediaType.MEDIA_IMAGE_TYPE);
            mediaObject.setTrim(0.0f, 0.2f);
            mediaObject.setIntrinsicDuration(0.2f);
            ensureVideoObject(mediaObject, 0, null);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            videoOb.setActiveDeletionType(musicDuration == 0 ? 1 : 2);
            mediaObject.setTag(videoOb);
            this.sceneList.set(0, scene);
            this.thumbNailController.setSceneList(this.sceneList);
            // Saved only after the placeholder is in sceneList and the thumbnails, so the draft
            // holds the replaced scene.
            DraftSaveManager.getInstance().save(1);
            setTrackVisible(true, 0);
            setClipState(0, true);
            refreshMenuState();
            if (musicDuration == 0) {
                this.playButton2.setEnabled(false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean isEditMode() {
        // time_limit is in minutes, and 0 turns the check off. Duration is whole seconds after
        // integer division: with a limit of 5, 300999 ms gives 300 and passes, while 301000 ms is
        // over.
        int time = ConfigService.getInstance().getToolsModule().getInt("time_limit");
        return time != 0 && getDuration() / 1000 > time * 60;
    }

    public final void notifyPositionListeners(int position, boolean isCutVideo) {
        if (this.positionListeners == null) {
            return;
        }
        for (int i = 0; i < this.positionListeners.size(); i++) {
            this.positionListeners.valueAt(i).onGetPosition(position, isCutVideo);
        }
    }

    public final void refreshTimeline(boolean force) {
        refreshTimelines(force, this.dataGroupView.getIndex());
    }

    public final void onPlayPauseClicked() {
        // While music is being edited, the button applies the music edit and does not start
        // playback.
        if (this.fragmentController.isMusicEditing()) {
            this.fragmentController.applyEditMusic();
        } else {
            if (isPreviewMode()) {
                // The toast only informs the user; playback still starts.
                if (this.audioTrackEditor.hasActiveSoundAndAdjusted()) {
                    ToastUtil.showText(getResources().getString(R.string.auto_msg_novideo));
                }
                // The clip state is reset unless a scene switch is showing at this position. It is
                // always reset within 100 ms of the end.
                if (!this.aiThumbNailGroup.getIsSwitchSceneByShow(getCurrentPosition()) || Math.abs(getCurrentPosition() - this.totalDuration) < 100) {
                    setClipState(0, false);
                }
            }
            this.videoView.play();
            this.playButton.setImageResource(R.drawable.svg_suspend2_1);
            if (this.fullScreen) {
                this.fullPlayButton.setImageResource(R.drawable.svg_suspend2_1);
            }
        }
    }

    @Override
    public int[] getTrackIndexes(int index) {
        return getSceneRange(this.sceneList, index);
    }

    @Override
    public void onUndo() {
        // The two posts run 1000 ms apart on the same handler. The word menu is selected only
        // after menu 44 has been opened.
        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditActivity.openMenuAt(EditActivity.this, 44);
            }
        }, 500L);
        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditActivity.selectMenuId(EditActivity.this, R.id.btn_menu_word);
                EditActivity.this.handleMenuAction(EditActivity.getMenuPosition(EditActivity.this));
            }
        }, 1500L);
    }

    public int applyToVideo(VirtualVideo virtualVideo, boolean skipLogo) {
        return applyAllToVideo(virtualVideo, skipLogo, false);
    }

    public final void deleteCurrentScene() {
        // The index is re-read from the thumbnail controller first, so the checks below use the
        // current selection.
        setIndex(this.thumbNailController.getIndex());
        if (!isCurrentIndexInvalid()) {
            if (checkEditAllowed(false)) {
                if (this.currentIndex == this.sceneList.size() - 1 && this.editDataManager.getEndingMedia() != null) {
                    deleteEnding();
                    return;
                }
                // && binds tighter than ||. A clip is removed outright when more than one scene
                // exists without an ending, or more than two with an ending counted. Otherwise the
                // last real clip is replaced by a placeholder.
                if (this.sceneList.size() > 1 && this.editDataManager.getEndingMedia() == null || (this.editDataManager.getEndingMedia() != null && this.sceneList.size() > 2)) {
                    int[] sceneRange = getTrackIndexes(this.currentIndex);
                    // If other timeline items overlap the removed range, deletion waits for the
                    // user to confirm.
                    if (this.editDataManager.hasOverlap(sceneRange[0], sceneRange[1], sceneRange[1], this.totalDuration, sceneRange[0] - sceneRange[1])) {
                        Dialogs.showWithoutTitle(this, R.string.index_txt_delete4, R.string.index_btn_confirm,
                                R.string.index_btn_cancel, (dialog, which) -> onDeleteSceneConfirmed(sceneRange, dialog, which), (dialog, which) -> dialog.dismiss()).show();
                        return;
                    }
                    deleteScene(sceneRange);
                } else {
                    deleteLastScene();
                }
            }
        }
    }

    /**
     * This check also rewrites currentIndex as a side effect.
     */
    public final boolean isCurrentIndexInvalid() {
        setIndex(this.thumbNailController.getIndex());
        return this.currentIndex < 0 || this.currentIndex >= this.sceneList.size();
    }

    public final void onOverlapResult(int resultCode, Intent data) {
        ArrayList<MediaObject> parcelableArrayListExtra;
        // -1 is Activity.RESULT_OK. The alive check stops a result arriving after teardown from
        // editing the timeline.
        if (resultCode == -1 && data != null && this.alive) {
            AgentEvent.report("overlapping_add_success");
            if ((parcelableArrayListExtra = data.getParcelableArrayListExtra("extra_media_list")) != null && parcelableArrayListExtra.size() != 0) {
                MediaObject mediaObject = parcelableArrayListExtra.get(0);
                MediaObject firstMediaObject = getCurrentScene().firstMediaObject();
                float horizontalPercent = 0.5f;
                float verticalPercent = 0.5f;
                // The box is half the container width unless the current clip is landscape and the
                // added media is portrait. In that case it is 0.3.
                RectF rectF = (firstMediaObject.getWidth() <= firstMediaObject.getHeight() || mediaObject.getWidth() >= mediaObject.getHeight()) ? new RectF(0.0f, 0.0f, horizontalPercent, verticalPercent) : new RectF(0.0f, 0.0f, 0.3f, 0.3f);
                // bottom is recomputed so the box keeps the media's aspect ratio in container
                // space. Adding 0.0f forces float division. Example: a 1080×1920 container, width
                // 0.5 and 1920×1080 media give 540 / 1.778 ≈ 304 px, so bottom ≈ 0.158.
                rectF.bottom = (getContainer().getWidth() * rectF.width() / (mediaObject.getWidth() / (mediaObject.getHeight() + 0.0f))) / getContainer().getHeight();
                // A random offset within the space left places several overlays apart.
                rectF.offset((float) (Math.random() * (1.0f - rectF.right)), (float) (Math.random() * (1.0f - rectF.bottom)));
                mediaObject.setShowRect(rectF);
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaObject.setClearImageAnimation(true);
                }
                float startTime = EditorUtils.millisToSeconds(getCurrentPosition());
                // The overlay starts at the playhead and lasts the media's own duration.
                mediaObject.setTimeRange(startTime, mediaObject.getDuration() + startTime);
                this.collageInfo = new CollageInfo(mediaObject, null, null);
                mediaObject.setTag(new VideoOb(mediaObject));
                // The step is recorded before the media is added, so it captures the state before
                // the addition.
                getTimeline().recordStep(getString(R.string.index_btn_add), 5);
                this.virtualVideo.addMedia(this.collageInfo.getMediaObject());
                getTimeline().addCollage(this.collageInfo);
                selectScene(EditorUtils.secondsToMillis(this.virtualVideo.getDurationSeconds()));
                AgentEvent.report("effects_use", true);
                AgentEvent.report("overlapping_use", true);
            }
        }
    }

    public final void refreshTimelines(boolean force, int centerPosition) {
        this.timeLineView.invalidate();
        copyScenes();
        this.thumbNailController.invalidate();
        this.audioView.invalidate();
        this.audioLineView.invalidate();
        // 0 is View.VISIBLE. The data group restarts only when forced or while the track layout is
        // shown.
        if (force || this.trackLayout.getVisibility() == 0) {
            int editMode2 = getCurrentEditMode();
            UiLogger.logLink("DataGroupView index " + centerPosition);
            this.dataGroupView.start(this.editDataManager, centerPosition, 0, editMode2);
        }
    }

    public final void openBatchWordEditor(ArrayList<Scene> scenes) {
        TimeDataInfo dataInfo = this.dataGroupView.getCurrentData();
        WordInfo wordInfo = null;
        // A caption is passed as the starting selection only when the current timeline item is a
        // word; otherwise null.
        if (dataInfo != null && (dataInfo instanceof TimeDataWord)) {
            wordInfo = ((TimeDataWord) dataInfo).getWordInfo();
        }
        BatchWordEditActivity.launch(this, scenes, getTimeline().getWords(), wordInfo, getDuration(), 720);
    }

    /**
     * Returns the playback position, taking the scroll progress instead when the two have drifted apart.
     */
    @Override
    public int setPlayButtonState(boolean isPlaying) {
        VirtualVideoView view = this.videoView;
        if (view != null) {
            // While a preview is running and playback is not requested, the preview's start
            // position is reported.
            if (this.isPreviewing && !isPlaying) {
                return this.autoSeekFrom;
            }
            int currentPosition = (int) view.getCurrentPosition();
            int progress = this.thumbScrollView.getProgress();
            // The correction applies only when the progress is non-negative, differs by more than
            // 500 ms, the player is not at 0 and not playing, and the progress is within
            // totalDuration. Example: player 1200 and scroll 3000 return 3000.
            if (progress >= 0 && Math.abs(progress - currentPosition) > 500 && currentPosition != 0 && !isVideoPlaying() && progress <= this.totalDuration) {
                UiLogger.logLink("getCurrentPosition correct " + progress);
                // The seek is posted to the UI thread, so the returned progress can lead the
                // player until that seek runs.
                runOnUiThread(() -> seekPlayer(progress));
                return progress;
            }
            return currentPosition;
        }
        // With no video view, the position is 0.
        return 0;
    }

    @Override
    public void onClipCut() {
        this.editMenuFragment.restoreMenuType();
    }

    @Override
    public void setCurrentTime(int time) {
        seekToPosition(time);
        this.thumbScrollView.setProgress(time);
    }

    public int applyAllToVideo(VirtualVideo targetVideo, boolean skipLogo, boolean isPreview) {
        return applyTimelineToVideo(targetVideo, this.sceneList, skipLogo, this.editDataManager.getFilters(), this.editDataManager.getEffects(),
                this.editDataManager.getWords(), this.editDataManager.getStickers(), this.editDataManager.getTrimmedGraffiti(),
                this.editDataManager.getMosaics(), this.editDataManager.getCollages(), isPreview);
    }

    public final void updateDragMedia(boolean isStart, boolean isShowStroke) {
        if (this.dragMediaView == null) {
            return;
        }
        UiLogger.logDebug(this.logTag, "dragMedia:" + isStart + "  isShowStroke:" + isShowStroke);
        if (isStart) {
            this.dragMediaView.setVisibility(View.VISIBLE);
            // The difference is halved in integer arithmetic before it becomes a float. A
            // difference of 81 gives 40, not 40.5.
            float centerWidth = (this.dragMediaView.getWidth() - this.previewContainer.getWidth()) / 2;
            float centerHeight = (this.dragMediaView.getHeight() - this.previewContainer.getHeight()) / 2;
            MediaObject firstMediaObject = getCurrentScene().firstMediaObject();
            // Below API 24 the offset also adds the preview's top and, on devices without notch
            // support, the status bar height.
            if (Build.VERSION.SDK_INT < 24) {
                centerHeight += (float) findView(R.id.llPreview).getTop();
                if (!isNotchSupported()) {
                    centerHeight += (float) StatusBarUtils.getStatusBarHeight(this);
                }
            }
            UiLogger.logLink("dragMedia:" + centerWidth + " " + centerHeight);
            this.dragMediaView.setTranX(centerWidth, centerHeight);
            boolean hasAnimGroups = firstMediaObject.getAnimGroups() != null && firstMediaObject.getAnimGroups().size() > 0;
            // Media with animation groups uses updateMediaRect; media without them uses
            // applyMediaRect.
            if (!hasAnimGroups) {
                applyMediaRect(firstMediaObject, isShowStroke);
            } else {
                updateMediaRect(firstMediaObject, isShowStroke);
            }
            this.actionBarHelper.scheduleTwoFingersTip(this);
            showGuideText();
            int[] sceneRange = getTrackIndexes(this.currentIndex);
            this.dragHelper.setMediaProgress(getCurrentPosition(), firstMediaObject, sceneRange, this.dragMediaView, isShowStroke);
        } else {
            sendPendingRefresh();
            setBusyState(false);
            this.anchorView.setVisibility(View.GONE);
            // INVISIBLE keeps the drag view's layout space. reset() clears it for the next drag.
            this.dragMediaView.setVisibility(View.INVISIBLE);
            this.dragMediaView.reset();
        }
    }
}
