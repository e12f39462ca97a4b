package com.cylerix.edit;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.replace.ReplaceActivity;
import com.cylerix.model.RunnablePriority;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.SimpleDialog;
import lib.app.base.result.SaveResultHelper;
import app.textdirection.TextDirectionUtils;
import app.draft.save.DraftSaveManager;
import draft.cache.DraftStore;
import ui.aiautoclip.AutoClipController;
import app.shop.contract.ShopContract;
import app.shop.presenter.ShopPresenter;
import app.edit.tip.EditTipManager;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import lib.app.editor.controller.TrackTouchHandler;
import app.editor.host.EditorView;
import lib.app.host.LoadTask;
import lib.app.util.ActivityHolder;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import lib.app.util.PathUtils;
import lib.app.util.PlayerManager;
import app.media.TaskQueue;
import app.thumbcache.ThumbCache;
import app.sticker.CaptionStyleManager;
import app.sticker.StickerManager;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

import p.d.s_2;

/**
 * Editing screen that loads a draft's scenes on a background task, builds the timeline tracks on
 * the UI thread, and forwards draft saving to DraftSaveManager through the callback set in init().
 */
public class EditActivity extends BasePayActivity<ShopContract>
        implements View.OnClickListener, EditorView, ShopContract.ShopView {

    public RelativeLayout contentLayout;

    public View rootView;

    public int currentIndex;

    public Size videoSize;

    public TextView currentPositionText;

    public CenterlineView centerLine;

    public String endingPath;

    public String sourcePath;

    public String identifyText;

    public View speechTitleView;

    public View cancelSpeechView;

    public View startingView;

    public LinearLayout resolutionLayout;

    public MarqueeTextView identifyTipText;

    public TextView identifyPercentText;

    public AiVolumeNailLineGroup aiVolumeLineGroup;

    public EditTipManager actionBarHelper;

    public View insertButton;

    public ThumbNailLineGroupController thumbNailController;

    public TextView titleText;

    public TextView angleText;

    public EditorPanelController fragmentController;

    public EditMenuFragment editMenuFragment;

    public EditDataHandler editDataManager;

    public boolean needSaveDraft;

    public View loadingView;

    public FrameLayout previewContainer;

    public String exportPath;

    public FrameLayout contentLayout2;

    public View menuView;

    public VirtualVideoView videoView;

    public View maskView;

    public TextView guideTextView;

    public String logTag = "EditActivity";

    public ExportConfiguration exportConfig = null;

    public int currentDuration = 0;

    public List<Scene> sceneList = new ArrayList<>();

    public boolean isGuideShown = false;

    public int editMode2 = 1;

    public int editMode3 = 1;

    public boolean isPlaying = false;

    /**
     * Returning false from the callback lets the Handler's own handleMessage run after
     * dispatchMessage.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            EditActivity.dispatchMessage(EditActivity.this, msg);
            return false;
        }
    });

    public int pendingSeekPosition = 0;

    public boolean isAutoPlaying = false;

    public SimpleDialog progressDialog = null;

    public boolean exporting = false;

    public int snapshotNumber = 0;

    /**
     * Player settings, the thumbnail cache dir and the save callback are all set before the load
     * task is queued, because that task and its UI follow-ups use them.
     */
    public final void init() {
        speechTitleView = findViewById(R.id.viewTitleSpeech);
        speechTitleView.setOnClickListener(this);
        cancelSpeechView = findViewById(R.id.ivCancelSpeech);
        startingView = findViewById(R.id.llStarting);
        identifyTipText = (MarqueeTextView) findViewById(R.id.tvMsg);
        identifyPercentText = (TextView) findViewById(R.id.tvProgressText);
        speechTitleView.setVisibility(View.GONE);
        cancelSpeechView.setOnClickListener(this);
        insertButton = findViewById(R.id.btnInsert);
        insertButton.setOnClickListener(this);
        maskView = findView(R.id.viewMask);
        maskView.setOnClickListener(this);
        resolutionLayout = (LinearLayout) findView(R.id.llResolution);
        titleText = (TextView) findView(R.id.tvAiVideoSize);
        angleText = (TextView) findView(R.id.tvAngle);
        // Defaults to 1 when the extra is missing; source 1 hides the resolution panel and is the
        // only source that gets the ending assets.
        editMode3 = getIntent().getIntExtra("intent_extra_scene_source", 1);
        if (editMode3 == 1) {
            resolutionLayout.setVisibility(View.GONE);
        } else if (isResolutionEnabled()) {
            initResolutionPanel();
        }
        actionBarHelper = new EditTipManager();
        PlayerManager.setPreviewMode(true);
        PlayerManager.setHardwareDecode(true);
        initViews();
        rootView = findView(android.R.id.content);
        videoSize = new Size(0, 0);
        ThumbCache.getInstance().setCacheDir(PathUtils.getRootPath());
        ActivityHolder.getInstance().attach(this);
        TaskQueue.getInstance().reset();
        ((ShopPresenter) getPresenter()).queryPurchases();
        v.c.a.c.c().n(this);
        endingPath = PathUtils.getFilePath("endingNew", ".mp4");
        sourcePath = PathUtils.getFilePath("ending", ".jpg");
        exportConfig = new ExportConfiguration.Builder().get();
        // Copies the bundled ending clip and image out of the assets when they are missing
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // The asset copy runs only for scene source 1, and the clip is copied only when
                // the ending is enabled; existing files are never overwritten.
                if (EditActivity.getSceneSource(EditActivity.this) == 1) {
                    if (ThumbNailLineGroup.isShowEnding
                            && !MediaFileUtils.exists(EditActivity.getEndingPath(EditActivity.this))) {
                        CoreUtils.copyAsset(EditActivity.this.getAssets(), "ending.mp4",
                                EditActivity.getEndingPath(EditActivity.this));
                    }
                    if (!MediaFileUtils.exists(EditActivity.getSourcePath(EditActivity.this))) {
                        CoreUtils.copyAsset(EditActivity.this.getAssets(), "ending.jpg",
                                EditActivity.getSourcePath(EditActivity.this));
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        DraftSaveManager.getInstance().setCallback(new DraftSaveManager.Callback() {
            private void onSaveFinishedOnUi(boolean success, boolean showAd) {
                // finishSave runs before the loading dialog is dismissed, so the manager is idle
                // again before the result screen is shown.
                DraftSaveManager.getInstance().finishSave();
                DialogToastUtils.dismissLoading();
                // On failure the result screen gets 0 as its third argument; on success it gets 0
                // only when a user state exists and is purchased, otherwise 1.
                if (!success) {
                    EditActivity activity = EditActivity.this;
                    EditActivity.showMessage(activity, activity.getString(R.string.index_txt_tips28));
                    EditActivity.this.setResult(RESULT_CANCELED);
                }
                if (!success) {
                    SaveResultHelper.show(EditActivity.this, 0, 0, true);
                } else {
                    EditActivity activity = EditActivity.this;
                    SaveResultHelper.show(activity, 0,
                            EditActivity.getUserState(activity) != null
                                    && EditActivity.getUserState(EditActivity.this).isPurchased() ? 0 : 1, true);
                }
                UiLogger.log("###################### isShowAd1:" + showAd);
                if (showAd) {
                    EditActivity.showAd(EditActivity.this);
                }
                EditActivity.onDraftSaved(EditActivity.this);
            }

            // The tick value is ignored; this always forces a save of whatever draft the manager
            // holds at that moment.
            private void saveAgain(Long tick) throws Exception {
                saveDraft(DraftSaveManager.getInstance().getDraft(), true, null);
            }

            private void refreshCover(int type) {
                // Only save type 13 refreshes the cover, and only when the draft already has a
                // cover and the timeline views exist.
                if (type == 13 && DraftSaveManager.getInstance().getDraft() != null
                        && DraftSaveManager.getInstance().getDraft().getCoverInfo() != null
                        && DraftSaveManager.getInstance().getDraft().getCoverInfo().getCover() != null
                        && EditActivity.getThumbNailController(EditActivity.this) != null
                        && EditActivity.getUiHandler(EditActivity.this) != null) {
                    // Removing any queued message 30 first means bursts of saves refresh the cover
                    // once.
                    EditActivity.getUiHandler(EditActivity.this).removeMessages(30);
                    EditActivity.getUiHandler(EditActivity.this).sendEmptyMessage(30);
                }
            }

            @Override
            public boolean isExporting() {
                return EditActivity.isExporting(EditActivity.this);
            }

            @Override
            public void saveDraft(ShortVideoInfoImp imp, boolean force, Runnable runnable) {
                EditActivity.saveDraftInBackground(EditActivity.this, imp, force, runnable);
            }

            @Override
            public String getExportSettingJson() {
                if (EditActivity.getExportDialog(EditActivity.this) != null
                        && EditActivity.getExportDialog(EditActivity.this).getSettings() != null) {
                    return new Gson().toJson(EditActivity.getExportDialog(EditActivity.this).getSettings());
                }
                // Returns an empty string rather than null when no export dialog or settings
                // exist.
                return "";
            }

            @Override
            public List<Scene> getSceneList() {
                return EditActivity.getSceneList(EditActivity.this);
            }

            @Override
            public int getCurrentMode() {
                return EditActivity.getCurrentMode(EditActivity.this);
            }

            @Override
            public AutoClipController getAutoClipController() {
                return EditActivity.getAutoClipController(EditActivity.this);
            }

            @Override
            public boolean canDeleteSingleVideo() {
                return EditActivity.this.canDeleteSingleVideo();
            }

            @Override
            public EditDataHandler getHandler() {
                return EditActivity.this.editDataManager;
            }

            @Override
            public void onSaveFinished(int type, boolean success, boolean showAd) {
                // While the screen is closing, the result UI is shown right away and the
                // retry-for-cover step is skipped.
                if (EditActivity.isClosing(EditActivity.this)) {
                    EditActivity.this.runOnUiThread(() -> onSaveFinishedOnUi(success, showAd));
                } else {
                    try {
                        // Saves once more shortly after when the draft has no cover yet
                        if (DraftSaveManager.getInstance().getDraft() != null
                                && (DraftSaveManager.getInstance().getDraft().getCoverInfo() == null
                                || DraftSaveManager.getInstance().getDraft().getCoverInfo().getCover() == null)) {
                            // Any failure while scheduling is logged and swallowed so the cover
                            // refresh below still runs.
                            s_2.j(620L, TimeUnit.MILLISECONDS).i(p.d.f0.a.b()).e(p.d.f0.a.b())
                                    .f(tick -> saveAgain(tick));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EditActivity.this.runOnUiThread(() -> refreshCover(type));
                }
            }
        });
        // Queued at priority 1 on the draft executor; run() does the loading and hands UI work
        // back through runOnUiThread.
        DraftSaveManager.getInstance().execute(new RunnablePriority(1, new LoadTask() {
            private void notifyTimelineReady() {
                EditActivity.onTimelineReady(EditActivity.this, false, true);
            }

            private void onLoadFailed() {
                EditActivity.showToast(EditActivity.this, R.string.no);
                EditActivity.this.finish();
            }

            private void onLoaded() {
                EditActivity.initThumbNails(EditActivity.this);
                EditActivity.initAudioLines(EditActivity.this);
                EditActivity.initCaptionLines(EditActivity.this);
                EditActivity.initEffectLines(EditActivity.this);
                EditActivity.initPipLines(EditActivity.this);
                EditActivity.initFilterLines(EditActivity.this);
                EditActivity.setTimelineEnabled(EditActivity.this, true);
                EditActivity.setPlaying(EditActivity.this, false);
                PlayerManager.getPlayer().setEnableBGMode(false);
                PlayerManager.applyConfig();
                if (EditActivity.getSceneSource(EditActivity.this) == 1) {
                    EditActivity.initEnding(EditActivity.this);
                }
                // Runs before the ending scene is appended below, so the ending media is not
                // prepared here.
                for (Scene scene : (List<Scene>) EditActivity.getSceneList(EditActivity.this)) {
                    EditActivity.prepareMediaObject(EditActivity.this, scene.getFirstMediaObject(), 0, null);
                }
                EditActivity.initTrackSelection(EditActivity.this);
                EditActivity.getTrackTouchHandler(EditActivity.this)
                        .setOnTrackListener(new TrackTouchHandler.OnTrackListener() {
                            @Override
                            public void onMove(float x, float y) {
                                EditActivity.onTrackMove(EditActivity.this, x, y);
                            }

                            @Override
                            public void onInvalidate() {
                                EditActivity.getTimelineView(EditActivity.this).invalidate();
                            }

                            @Override
                            public void onRelease() {
                                EditActivity.getTrackLayout(EditActivity.this).setNeedRefresh(true);
                            }

                            @Override
                            public void onDelete() {
                                EditActivity.onTrackDelete(EditActivity.this);
                            }
                        });
                // Posting to the thumbnail group delays the ready notice until after the views
                // just set up have been handled by the UI queue.
                EditActivity.getThumbLineGroup(EditActivity.this).post(() -> notifyTimelineReady());
                // The ending is appended only when the draft asks for it, the clip file exists and
                // the source is 1; a failure there is logged and loading continues without it.
                if (DraftSaveManager.getInstance().getDraft() != null) {
                    if (DraftSaveManager.getInstance().getDraft().isShowEnding()
                            && MediaFileUtils.exists(EditActivity.getEndingPath(EditActivity.this))) {
                        try {
                            if (EditActivity.getSceneSource(EditActivity.this) == 1) {
                                MediaObject object = new MediaObject(EditActivity.getEndingPath(EditActivity.this),
                                        MediaType.MEDIA_VIDEO_TYPE);
                                EditActivity.this.editDataManager.setEndingMedia(object);
                                Scene scene = new Scene();
                                scene.replaceMediaObject(object);
                                EditActivity.getSceneList(EditActivity.this).add(scene);
                                EditActivity.getThumbNailController(EditActivity.this).addEnding(scene);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The video is reloaded before the draft state is restored, so restoration
                    // works on the rebuilt timeline.
                    EditActivity.this.reloadVideo(false);
                    EditActivity.restoreDraftState(EditActivity.this);
                } else {
                    EditActivity.this.reloadVideo(false);
                }
                EditActivity.scrollToPosition(EditActivity.this, 0);
                if (!CoreService.getInstance().getUserService().isVip()) {
                    EditActivity.this.setVisible(false);
                }
                EditActivity.initPlayer(EditActivity.this);
                // The guide is shown only to non-VIP users in edit mode when no export is running.
                if (!CoreService.getInstance().getUserService().isVip() && EditActivity.this.isEditMode()
                        && !EditActivity.isExporting(EditActivity.this)) {
                    EditActivity.showGuide(EditActivity.this, 13, true);
                }
            }

            private void initAutoClip() {
                if (EditActivity.getAutoClipController(EditActivity.this) != null) {
                    EditActivity.getAutoClipController(EditActivity.this)
                            .setup(EditActivity.getSceneList(EditActivity.this),
                                    EditActivity.getClipWidth(EditActivity.this),
                                    EditActivity.getClipHeight(EditActivity.this));
                    // Crop mode -1 means no saved crop; otherwise the draft's clip rect is
                    // applied, and nothing is applied when there is no draft.
                    if (EditActivity.getCropMode(EditActivity.this) == -1) {
                        EditActivity.getAutoClipController(EditActivity.this).setDefaultRect(true);
                    } else {
                        ShortVideoInfoImp imp = DraftSaveManager.getInstance().getDraft();
                        if (imp != null) {
                            EditActivity.getAutoClipController(EditActivity.this)
                                    .setClipRect(imp.getClipLeft(), imp.getClipTop(), imp.getClipRight(),
                                            imp.getClipBottom());
                        }
                    }
                }
            }

            @Override
            public void run() {
                ShortVideoInfoImp imp = EditActivity.loadDraft(EditActivity.this);
                if (EditActivity.getSceneList(EditActivity.this) != null
                        && EditActivity.getSceneList(EditActivity.this).size() != 0) {
                    // Draft duration is stored in seconds and converted to ms, e.g. 12.5 s becomes
                    // 12500; without a draft the summed scene duration is used.
                    int duration = imp != null ? EditorUtils.secondsToMillis(imp.getDuration())
                            : EditActivity.getTotalDuration(EditActivity.this);
                    EditActivity.this.editDataManager.setDuration(duration);
                    // Proportion defaults apply only when the wizard is off: mode 0, mode 1, or
                    // mode 2 with 16:9 (1.7777778) used when no proportion is set yet.
                    if (!EditActivity.getUiConfig(EditActivity.this).isEnableWizard()) {
                        if (EditActivity.getUiConfig(EditActivity.this).videoProportion == 0) {
                            EditActivity.this.editDataManager.setProportionMode(0);
                        } else if (EditActivity.getUiConfig(EditActivity.this).videoProportion == 1) {
                            if (EditActivity.this.editDataManager.getProportion() == 0.0F) {
                                EditActivity.this.editDataManager.setProportion(0.0F);
                            }
                            EditActivity.this.editDataManager.setProportionMode(1);
                        } else {
                            if (EditActivity.this.editDataManager.getProportion() == 0.0F) {
                                EditActivity.this.editDataManager.setProportion(1.7777778F);
                            }
                            EditActivity.this.editDataManager.setProportionMode(2);
                        }
                    }
                    if (imp != null) {
                        DraftSaveManager.getInstance().setDraft(imp);
                    }
                    DraftStore.getInstance().bind(EditActivity.this);
                    StickerManager.getInstance().setEnabled(true);
                    CaptionStyleManager.getInstance().load();
                    // Both tasks are posted in this order from the same thread, so the auto clip
                    // setup runs after the tracks are built.
                    EditActivity.this.runOnUiThread(() -> onLoaded());
                    EditActivity.this.runOnUiThread(() -> initAutoClip());
                    return;
                }
                // Reached only when the scene list is null or empty; the screen closes.
                EditActivity.this.runOnUiThread(() -> onLoadFailed());
            }
        }));
    }

    // Returns the index of the scene that holds the given position
    @Override
    public int getTrackStart(int currentPosition) {
        // Scene ranges are cumulative in ms, e.g. scenes of 2 s and 3 s cover 0-2000 and
        // 2000-5000. A position on a shared boundary such as 2000 returns the earlier scene (0);
        // 2500 returns 1. A position beyond the end, or an empty list, returns 0.
        int endPosition = 0;
        for (int index = 0; index < sceneList.size(); index++) {
            Scene scene = sceneList.get(index);
            endPosition += EditorUtils.secondsToMillis(scene.getDuration());
            int startPosition = endPosition - EditorUtils.secondsToMillis(scene.getDuration());
            if (startPosition < currentPosition && endPosition > currentPosition) {
                return index;
            }
            if (startPosition == currentPosition || endPosition == currentPosition) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        if (editDataManager != null) {
            // Skipped until the load task has created the data handler.
            refreshPreviewIfIdle(0);
        }
    }

    /**
     * True as soon as one caption has a non-empty animation list; false when the handler does not
     * exist yet.
     */
    public final boolean hasAnimatedCaption() {
        if (editDataManager == null) {
            return false;
        }
        for (WordInfo wordInfo : editDataManager.getWords()) {
            CaptionObject captionObject = wordInfo.getCaptionObject();
            if (captionObject != null) {
                List<AnimationObject> animationObjectList = captionObject.getAnimationObjectList();
                if (animationObjectList != null && animationObjectList.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void sendPendingRefresh() {
        // The flag is cleared first, so each shown guide triggers at most one refresh; message 28
        // is de-duplicated the same way as message 30.
        if (isGuideShown) {
            isGuideShown = false;
            messageHandler.removeMessages(28);
            messageHandler.sendEmptyMessage(28);
        }
    }

    public final void handleAlbumResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            boolean replaceVideo = data.getBooleanExtra("extra_replace_video", false);
            // The replace-video path always returns here, and opens the replace screen only when
            // at least one media item came back.
            if (replaceVideo) {
                ArrayList<Scene> trimVideoScenes = data.getParcelableArrayListExtra("intent_extra_scene");
                ArrayList<MediaObject> trimVideoMedias = data.getParcelableArrayListExtra("extra_media_list");
                float singleVideoDuration =
                        data.getFloatExtra("param_singlefixtrim_duration", 1f);
                if (trimVideoMedias != null && trimVideoMedias.size() > 0) {
                    ReplaceActivity.start(this, trimVideoScenes, trimVideoMedias.get(0),
                            singleVideoDuration, 607);
                }
                return;
            }

            ArrayList<String> identifyPaths = data.getStringArrayListExtra("album_result");
            MediaObject singleReplaceMedia = data.getParcelableExtra("extra_media_objects");
            if (identifyPaths == null && singleReplaceMedia == null) {
                return;
            }
            // Without a parcelable media item, the first album path is used; a non-null but empty
            // path list would throw here.
            if (singleReplaceMedia == null) {
                singleReplaceMedia = new MediaObject(identifyPaths.get(0), null);
            }
            // Ignored when currentIndex is outside the scene list.
            if (singleReplaceMedia != null && (currentIndex >= 0 && currentIndex < sceneList.size())) {
                MediaObject oldMediaObject = (MediaObject) sceneList.get(currentIndex).getMediaObjects().get(0);
                boolean isPhoto = singleReplaceMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
                // The new media inherits the old item's alpha, mix, rotation, crop rect and angle
                // so the replacement looks the same in place.
                singleReplaceMedia.setAlpha(oldMediaObject.getAlpha());
                singleReplaceMedia.setMixFactor(oldMediaObject.getMixFactor());
                VideoOb oldVideoOb = (VideoOb) oldMediaObject.getTag();
                singleReplaceMedia.setRotation(oldMediaObject.getRotation());
                singleReplaceMedia.setShowRect(oldMediaObject.getShowRectCopy());
                singleReplaceMedia.setShowAngle(oldMediaObject.getShowAngle());
                // A photo takes over the old item's duration, so the timeline length does not
                // change; animation clearing is copied from an old photo and forced on when
                // replacing a video.
                if (isPhoto) {
                    singleReplaceMedia.setIntrinsicDuration(oldMediaObject.getIntrinsicDuration());
                    singleReplaceMedia.setTrim(0.0F, oldMediaObject.getDuration());
                    if (oldMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        singleReplaceMedia.setClearImageAnimation(
                                oldMediaObject.isClearImageAnimation());
                    } else {
                        singleReplaceMedia.setClearImageAnimation(true);
                    }
                }
                Scene oldScene = sceneList.get(currentIndex);
                Scene newScene = new Scene();

                if (oldScene.getBackground() != null && oldMediaObject.getMediaPath().equals(
                        oldScene.getBackground().getPath())) {
                    MediaObject newFitMedia = new MediaObject(singleReplaceMedia.getMediaPath(), null);
                    newFitMedia.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    newFitMedia.setShowAngle(singleReplaceMedia.getShowAngle());
                    EditorUtils.fitRotatedRect(singleReplaceMedia, newFitMedia, 0.5f,
                            previewContainer.getWidth(), previewContainer.getHeight());
                } else {
                    // The old background is kept only when it is not built from the media being
                    // replaced.
                    newScene.setBackground(oldScene.getBackground());
                }
                newScene.replaceMediaObject(singleReplaceMedia);
                // The undo step is recorded before any data changes.
                editDataManager.recordStep(getString(R.string.edit_menu_replace), 36);
                // Length change in ms, e.g. replacing a 3 s clip with a 5 s clip shifts later
                // items by 2000; a shorter clip gives a negative shift.
                int diffDuration = EditorUtils.secondsToMillis(
                        singleReplaceMedia.getDuration() - oldMediaObject.getDuration());
                // Track indexes and total duration are read before the scene is swapped, so the
                // shift is based on the old timeline.
                int[] trackIndexes = getTrackIndexes(currentIndex);
                editDataManager.shiftAll(trackIndexes[0], trackIndexes[1], diffDuration,
                        trackIndexes[1], getDuration(), diffDuration);
                sceneList.set(currentIndex, newScene);
                ensureVideoObject((MediaObject) newScene.getMediaObjects().get(0),
                        0, null);
                thumbNailController.replace(currentIndex, newScene);

                setEditable(true, false);
                refreshMenuState();
                // The draft is saved only after the list, thumbnails and menus reflect the new
                // scene.
                DraftSaveManager.getInstance().save(1);
            }
        }
    }

    public final void setControlsEnabled(boolean enable) {
        // Passing -1 means the type 10 exception in updateControlsState never applies here.
        updateControlsState(enable, -1);
    }

    public final boolean hasUnpaidWord() {
        if (editDataManager == null) {
            return false;
        }
        for (WordInfo wordInfo : editDataManager.getWords()) {
            if (wordInfo.isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final void initBottomMenu() {
        // Menu
        findView(R.id.hsv_menu).setVisibility(View.VISIBLE);
        contentLayout2 = (FrameLayout) findView(R.id.view_menu_select);

        View btnEdit;
        View flAudio;
        View flText;
        View flMenuEffect;

        View btnAudio;
        View btnWord;
        View btnEffect;

        View flFilter;
        View btnFilter;

        // Each item gets a fifth of the screen width, e.g. 216 px on a 1080 px screen; the
        // selection indicator is one item wide plus the padding on both sides.
        int padding = DisplayUtil.dpToPx(10.0F);
        findView(R.id.view_bottom_menu).setVisibility(View.VISIBLE);

        int width = DisplayUtil.getScreenWidth() / 5;
        // Selected indicator width
        contentLayout2.getLayoutParams().width = width + padding * 2;

        btnEdit = findView(R.id.btn_menu_edit);
        flAudio = findView(R.id.fl_Audio);
        flText = findView(R.id.fl_text);
        flMenuEffect = findView(R.id.fl_menu_effect);
        flFilter = findView(R.id.fl_filter);
        btnAudio = findView(R.id.btn_menu_audio);
        btnEffect = findView(R.id.btn_menu_effect);
        btnWord = findView(R.id.btn_menu_word);
        btnFilter = findView(R.id.btn_menu_filter);

        // Menu item width
        btnEdit.getLayoutParams().width = width;
        flAudio.getLayoutParams().width = width;
        flMenuEffect.getLayoutParams().width = width;
        flText.getLayoutParams().width = width;
        flFilter.getLayoutParams().width = width;

        btnWord.getLayoutParams().width = width;
        btnAudio.getLayoutParams().width = width;
        btnEffect.getLayoutParams().width = width;
        btnFilter.getLayoutParams().width = width;

        // Red dots appear only after an app update and while their flags are still unset, since
        // those flags default to true.
        if (ConfigMng.getInstance().getBoolean("app_is_update", false)
                && ConfigMng.getInstance().getBoolean("key_speech_is_show_text_new", true)) {
            findView(R.id.iv_text_red).setVisibility(View.VISIBLE);
        }
        if (ConfigMng.getInstance().getBoolean("app_is_update", false)
                && ConfigMng.getInstance().getBoolean("key_macarcon_is_show", true)) {
            findView(R.id.iv_filter_red).setVisibility(View.VISIBLE);
        }

        // The indicator sits over the first item, overhanging it by the padding on each side. In
        // RTL layouts that item is the rightmost one, e.g. 1080 - 216 - 30 = 834 with 30 px
        // padding.
        if (TextDirectionUtils.isRtl()) {
            contentLayout2.setTranslationX(DisplayUtil.getScreenWidth() - width - padding);
        } else {
            contentLayout2.setTranslationX(0 - padding);
        }
        btnEdit.setSelected(true);
        editMode2 = 1;
        // The edit menu fragment is fetched and the menu initialised only once, even if this runs
        // again.
        if (editMenuFragment == null) {
            editMenuFragment = fragmentController.getEditMenu();
            fragmentController.initMenu(true);
        }
        // A positive action_source delays the save by 500 ms instead of entering trim mode.
        if (getIntent().getIntExtra("action_source", -1) > 0) {
            videoView.postDelayed(() -> saveIfAlive(), 500L);
        } else {
            toggleTrimMode(true);
        }
        View.OnClickListener menuClickListener = v -> onMenuClick(v);
        btnEdit.setOnClickListener(menuClickListener);
        btnAudio.setOnClickListener(menuClickListener);
        btnEffect.setOnClickListener(menuClickListener);
        btnWord.setOnClickListener(menuClickListener);
        btnFilter.setOnClickListener(menuClickListener);
    }

    public final void setTimelineZoom(int level) {
        editDataManager.saveDraftStep(level);
    }

    public final void updateControlsState(boolean enable, int type) {
        // Type 10 keeps the content layout enabled even when the other controls are disabled.
        contentLayout.setEnabled(enable || type == 10);
        // INVISIBLE rather than GONE keeps the watermark button's space in the layout.
        findViewById(R.id.ivRemoveWatermark).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (enable) {
            centerLine.setMode(0);
        }
    }

    @Override
    public EditDataHandler getTimeline() {
        return editDataManager;
    }

    @Override
    public void setClipState(int indexInPreview, boolean needcenter) {
        UiLogger.logDebug(logTag, "seekAndScroll " + indexInPreview);
        // Skips the seek when already at that position, unless centring is requested.
        if (indexInPreview == getCurrentPosition() && !needcenter) {
            return;
        }
        seekToPosition(indexInPreview);
        onSeekProgress(indexInPreview, false);
    }
}
