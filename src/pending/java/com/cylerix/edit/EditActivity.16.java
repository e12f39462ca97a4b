package com.cylerix.edit;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.ConfigService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.AudioInfo;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.TransitionTagInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.edit.TimelineView;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.editor.log.UiLogger;
import app.permission.ToastUtil;
import app.draft.save.DraftSaveManager;
import draft.cache.DraftStore;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.shop.contract.ShopContract;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.IntentCache;

/**
 * 剪辑模块
 */
public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {

    public boolean isExtractSpeech;
    public long lastSeekTime;
    public int currentIndex;
    public ImageView anchorView;
    public Size videoSize;
    public ImageView playButton2;
    public TextView guideTextView;
    public long lastPauseTime;
    public boolean isChanged;
    public CenterlineView centerLine;
    public ThumbHorizontalScrollView thumbScrollView;
    public String sourcePath;
    public TimelineView timelineView;
    public View coverView;
    public MatchCutDataView matchCutView;
    public DataGroupView dataGroupView;
    public LinearLayout trackLayout;
    public ThumbNailLineGroupController thumbNailController;
    public EditorPanelController fragmentController;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataManager;
    public boolean isExporting2;
    public boolean exporting;
    public FrameLayout previewContainer;
    public String draftName;
    public EditDragMediaView dragMediaView;
    public long draftCreateTime;
    public FrameLayout contentLayout;
    public ImageView iconView;
    public VirtualVideoView videoView;
    public ImageView fullPlayButton;
    public String logTag = "EditActivity";
    public UIConfiguration uiConfig = null;
    public ExportConfiguration exportConfig = null;
    public int totalDuration = 0;
    public int currentDuration = 0;
    public List<Scene> sceneList = new ArrayList<>();
    public boolean fullScreen = false;
    public int shortVideoId = -1;
    public boolean isFullScreenTouch = false;
    public boolean isGuideShown = false;
    public boolean isNewProject = false;
    public int fromAction = -1;
    public int sourceAction = -1;
    public boolean isAudioMode = false;
    public int identifyType = 0;
    public int audioEditMode = 0;
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Returning false lets the Handler's own handleMessage run after this callback.
            EditActivity.dispatchHandlerMessage(EditActivity.this, message);
            return false;
        }
    });
    public boolean hasPlayedMatchCut = false;
    public boolean isCheckedMatchCut = false;
    public boolean isPreviewing = false;
    public SparseArray<PositionListener> positionListeners = new SparseArray<>();

    @Override
    public void setControls(boolean isSeeking, boolean isUserSeek, boolean isSlowMotion) {
        int startTime = getCurrentPosition();
        if (isUserSeek) {
            editDataManager.onPlayStateChanged(isSlowMotion);
            // The index is read before start() and written back after it, so restarting the group
            // view keeps its selection.
            int previousIndex = dataGroupView.getIndex();
            dataGroupView.start(editDataManager);
            dataGroupView.setIndex(previousIndex);
            notifyPositionListeners(startTime, false);
            if (isSeeking) {
                setEditable(true, false);
            }
        } else {
            if (isSeeking) {
                setEditable(true, false);
            }

            // Keeps the position inside the current track, 50 in from either end. With a range of
            // [1000, 5000], a start of 1000 or less moves to 1050, and one above 5000 moves to
            // 4950.
            int[] trackRange = getTrackIndexes(this.currentIndex);
            if (startTime <= trackRange[0]) {
                setClipState(trackRange[0] + 50, false);
            } else if (startTime > trackRange[1]) {
                setClipState(trackRange[1] - 50, false);
            }

            thumbNailController.refreshChangeSpeed(isSlowMotion);
            startPictureLoad(true);
        }
    }

    @Override
    public void setSelectable(boolean isUndo) {
        if (isUndo) {
            // Drops pending message 28 before the undo guide is shown.
            messageHandler.removeMessages(28);
            showGuideText();
            if (guideTextView != null) {
                guideTextView.setText(R.string.index_txt_guide15);
            }
        } else {
            sendPendingRefresh();
        }
    }

    /**
     * A non-null transition tag is cast to TransitionTagInfo.
     */
    public final boolean hasPayTransition() {
        for (Scene scene : sceneList) {
            TransitionObject transition = scene.getTransition();
            if (transition != null
                    && transition.getTag() != null
                    && ((TransitionTagInfo) transition.getTag()).isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final void applyBackgroundToScene(Scene scene, boolean useSceneBackground) {
        try {
            boolean isPipMode;
            if (useSceneBackground) {
                isPipMode = scene.getExtParam() instanceof ExtSceneParam;
                BackgroundObject bgObject = new BackgroundObject(Color.BLACK);
                bgObject.setParams(new BackgroundParams());
                scene.setBackground(bgObject);
                // Muted projects get volume 0 and others get 100. The original volume is reset to
                // 100 on both paths.
                scene.getMediaObject().setVolume(editDataManager.isMute() ? 0 : 100);
                editDataManager.setOriginalVolume(100);
            } else {
                // Throws on an empty scene list. The catch below swallows it and leaves the scene
                // unchanged.
                Scene sceneAtIndex0 = (Scene) getSceneList().get(0);
                BackgroundObject bgObject = sceneAtIndex0.getBackground();
                if (bgObject != null) {
                    // Color and non-blur backgrounds are shared by reference with the first scene.
                    // A blur background is rebuilt from this scene's own media with the first
                    // scene's blur amount.
                    if (bgObject.isColor() || !bgObject.isBlur()) {
                        scene.setBackground(sceneAtIndex0.getBackground());
                    } else if (bgObject.isBlur()) {
                        // 模糊背景按当前场景的媒体重新生成
                        MediaObject sceneMedia = scene.getMediaObject();
                        BackgroundObject localBg = new BackgroundObject(sceneMedia.getMediaPath(), sceneMedia.getMediaType(), true);
                        localBg.setBlur(bgObject.getBlur());
                        scene.setBackground(localBg);
                    }
                }

                scene.getMediaObject().setVolume(editDataManager.isMute() ? 0 : 100);
                editDataManager.setOriginalVolume(100);
                isPipMode = false;
            }

            MediaObject mediaObject = scene.getMediaObject();
            boolean shouldHideAudio = false;
            // Images get the 4-second default only outside speech extraction, only without a
            // custom duration, and only when the tag is not a VideoOb with an active deletion type
            // above 0. The 0.2-second placeholders built in initShortVideoInfo carry type 1, so
            // they keep their length.
            if (!getIntent().getBooleanExtra("intent_extra_is_select_extract_speech", false)
                    && (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
                    && !mediaObject.isCustomDuration()
                    && (!(mediaObject.getTag() instanceof VideoOb)
                    || !(((VideoOb) mediaObject.getTag()).getActiveDeletionType() > 0))) {
                shouldHideAudio = true;
            }

            if (shouldHideAudio) {
                // Scenes whose extra parameter is an ExtSceneParam keep their time range. Only the
                // default-duration flag is set on them.
                if (!isPipMode) {
                    mediaObject.setIntrinsicDuration(4.0F);
                    mediaObject.setTimeRange(0.0F, 4.0F);
                }
                mediaObject.setDefaultImageDuration(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setSoundName(String name, int position) {
        editDataManager.recordStep(name, position);
    }

    public void showLoading() {
        // Skips the dialog once the activity is finishing or destroyed.
        if (!isDestroyed() && !isFinishing()) {
            DialogToastUtils.showLoading(this, "", false, null);
        }
    }

    @Override
    public void updateRange(int duration, int currentPosition) {
        int seekIndex = dataGroupView.getIndexUniqueId(duration, currentPosition);

        // Runs only while the track layout is visible. Any earlier message 29 is removed first, so
        // only the latest position is queued, with the duration in arg1 and the seek index in
        // arg2.
        if (trackLayout != null && trackLayout.getVisibility() == View.VISIBLE) {
            messageHandler.removeMessages(29);
            Message msg = messageHandler.obtainMessage(29, duration, seekIndex);
            messageHandler.sendMessage(msg);

            refreshPreviewIfIdle(duration);
        }
    }

    @Override
    public int addAudio(AudioInfo audioInfo, boolean isNewAudio) {
        if (audioInfo == null) {
            return 0;
        }

        UiLogger.log("refreshAudioRecord isAudioRecording：" + exporting + " ,mDuration:" + totalDuration
                + " ,isRecording:" + isNewAudio
                + " ,mAudioInfo.getEndRecordTime():" + audioInfo.getEndRecordTime());

        // exporting holds the recording state passed in. Stopping clears the extension flag,
        // pauses, resets isChanged and stamps lastPauseTime, which pausePlayer compares against.
        exporting = isNewAudio;
        if (!isNewAudio) {
            isExporting2 = false;
            pauseVideo();
            isChanged = false;
            lastPauseTime = System.currentTimeMillis();
            return 0;
        }

        // Once the recording reaches the end, or has already done so, each call grows the timeline
        // by 10 and scrolls to the new end. For example, 5000 becomes 5010. isExporting2 stays set
        // until a call with isNewAudio false clears it.
        if (audioInfo.getEndRecordTime() >= totalDuration || isExporting2) {
            isExporting2 = true;
            int duration = totalDuration + 10;

            currentDuration = duration;
            totalDuration = duration;
            setThumbWidth(duration, true);

            UiLogger.log("refreshAudioRecord " + totalDuration);
            UiLogger.log("refreshAudioRecord scroll:" + thumbScrollView.getScrollX(currentDuration));
            thumbScrollView.appScrollTo(thumbScrollView.getScrollX(currentDuration), true);
            updateTimeText(totalDuration);
            setDurationText(totalDuration);
            return totalDuration;
        }

        // Before the end is reached, the caller gets the playhead position. A null audioInfo gives
        // 0.
        return getCurrentPosition();
    }

    public final boolean checkVipFunction(int type) {
        UiLogger.log("################# checkUserVipFunction:" + (sourceAction != 104 && isEditMode()));
        // Paid features are only checked for source action 104 or outside edit mode. Any other
        // case returns true at the end. Type 0 tests every feature, while any other type tests
        // only the checks tagged with it, so types 8 and 81 each cover two checks.
        if (sourceAction == 104 || !isEditMode()) {
            if ((type == 0 || type == 1) && hasNonFreeMedia()) {
                return true;
            }
            if ((type == 0 || type == 11) && hasPayTransition()) {
                return true;
            }
            if ((type == 0 || type == 31) && hasPayStickers()) {
                return true;
            }
            if ((type == 0 || type == 12) && isEditorReady()) {
                return true;
            }
            if ((type == 0 || type == 30) && hasUnpaidWord()) {
                return true;
            }
            if ((type == 0 || type == 78) && hasFlowerPayText()) {
                return true;
            }
            if ((type == 0 || type == 8) && hasPaidSceneBackground()) {
                return true;
            }
            if ((type == 0 || type == 8) && hasPaidBackground()) {
                return true;
            }
            if ((type == 0 || type == 6) && hasPayEffect()) {
                return true;
            }
            if ((type == 0 || type == 7) && hasPayEffect2()) {
                return true;
            }
            if ((type == 0 || type == 9) && hasAudioTracks()) {
                return true;
            }
            // The watermark counts only while the remote config flag remove_watermark_free is
            // false.
            if ((type == 0 || type == 67) && shouldShowWatermark()
                    && !ConfigService.getInstance().getConfig().getBoolean("remove_watermark_free")) {
                return true;
            }
            // With type 0, a pending-work hit returns this panel check directly, so the checks
            // after it are skipped for that call. The result is true when there is no menu
            // fragment, no current panel fragment, or the panel is still editing.
            if ((type == 0 || type == 10) && hasPendingWork()) {
                return editMenuFragment == null
                        || fragmentController.getCurrentFragment() == null
                        || fragmentController.isEditing();
            }
            if (type == 0 && hasPayVideo()) {
                return true;
            }
            if ((type == 0 || type == 81) && hasAnimation()) {
                return true;
            }
            if ((type == 0 || type == 81) && hasStickerAnimation()) {
                return true;
            }
            if ((type == 0 || type == 80) && hasAnimatedCaption()) {
                return true;
            }
            return (type == 0 || type == 84) && hasAnimationGroups();
        }
        return true;
    }

    /**
     * Every scene gets a fresh black background with default params, and its volume follows the
     * mute state.
     */
    public final void applyBackgroundToScenes(List<Scene> scenes) {
        for (Scene scene : scenes) {
            applyBackgroundToScene(scene, true);
        }
    }

    public final void setSoundMute(boolean mute, boolean closeType) {
        if (closeType) {
            // The undo step is recorded before the change, and only for toggles marked by
            // closeType.
            getTimeline().recordStep(getString(R.string.audio_txt_volume), 1);
        }
        editDataManager.setMute(mute);
        thumbNailController.setMute(editDataManager.isMute());
        fragmentController.refresh();
        // Per-scene volume is 0 when muted, else the VideoOb volume factor, with -1 or 0 read as
        // 100. Scenes without a tag get 100. A non-null tag is cast to VideoOb.
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            MediaObject mediaObject = scene.getMediaObject();
            int value = 100;
            if (mute) {
                value = 0;
            } else if (mediaObject.getTag() != null) {
                value = ((VideoOb) mediaObject.getTag()).getVolumeFactor();
                if (value == -1 || value == 0) {
                    value = 100;
                }
            }

            mediaObject.setVolume(value);
            // When an ending is present, the last scene is always silent.
            if (i == sceneList.size() - 1 && editDataManager.getEnding() != null) {
                mediaObject.setVolume(0);
            }

            getEditorVideo().updateMedia(mediaObject);
        }

        if (closeType) {
            DraftSaveManager.getInstance().markChanged(60);
            if (mute) {
                AgentEvent.report("soundtrack_close");
                ToastUtil.showToast(R.string.index_txt_tips5);
            } else {
                AgentEvent.report("soundtrack_open");
                ToastUtil.showToast(R.string.index_txt_tips6);
            }
        }

        if (editMenuFragment != null) {
            editMenuFragment.updateScene(getCurrentScene());
        }
    }

    public final void showLockPopup() {
        PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.popup_lock, null);

        CheckBox lockSizeCheckBox = (CheckBox) view.findViewById(R.id.cb_size);
        CheckBox lockAnglCheckBox = (CheckBox) view.findViewById(R.id.cb_angle);

        lockSizeCheckBox.setChecked(dragMediaView.isLockSize());
        lockAnglCheckBox.setChecked(dragMediaView.isLockAngle());

        lockSizeCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            getDragMediaView(this).setLockSize(isChecked);
        });

        lockAnglCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            getDragMediaView(this).setLockAngle(isChecked);
        });

        popupWindow.setContentView(view);
        popupWindow.setWidth(CoreUtils.dpToPixel(140.0F));
        popupWindow.setHeight(CoreUtils.dpToPixel(200.0F));
        popupWindow.setAnimationStyle(R.style.popup);
        // A transparent background, together with outside-touchable and focusable, lets a tap
        // outside dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Dims the activity window to 0.6 while the popup is up. The dismiss listener restores it
        // to 1.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = EditActivity.this.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The offsets place the 200 dp tall popup 90 dp left of the anchor and 225 dp up from its
        // bottom, so it sits above the anchor.
        popupWindow.showAsDropDown(anchorView, -CoreUtils.dpToPixel(90.0F), -CoreUtils.dpToPixel(225.0F));
    }

    /**
     * Start is the sum of the durations of all scenes before the current one. With scenes of 2000
     * and 3500 ms before a 1000 ms current scene, the range is [5500, 6500].
     */
    @Override
    public int[] getCurrentSceneRange() {
        int start = 0;
        for (int i = 0; i < getCurrentSceneIndex(); i++) {
            start += EditorUtils.secondsToMs(sceneList.get(i).getDuration());
        }
        return new int[]{start, EditorUtils.secondsToMs(sceneList.get(getCurrentSceneIndex()).getDuration()) + start};
    }

    /**
     * Counts as paid when any global filter needs pay or any scene's VideoOb media parameters do.
     * Scenes without media are skipped.
     */
    public final boolean hasPayEffect2() {
        for (FilterInfo filter : editDataManager.getFilterList()) {
            if (filter.isNeedPay()) {
                return true;
            }
        }
        for (Scene scene : sceneList) {
            if (scene.getMediaObject() == null) continue;
            MediaObject mediaObject = scene.getMediaObject();
            if (mediaObject.getTag() instanceof VideoOb
                    && ((VideoOb) mediaObject.getTag()).getMediaParamImp() != null
                    && ((VideoOb) mediaObject.getTag()).getMediaParamImp().isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final ShortVideoInfoImp initShortVideoInfo() {
        DraftSaveManager.getInstance().reset();
        ShortVideoInfoImp editInfo;
        // An id other than -1 loads the draft. A missing draft finishes the activity and returns
        // null. The new-project path also returns null, so the return value alone does not tell
        // the two apart.
        if ((shortVideoId = getIntent().getIntExtra("intent_extra_short_id", -1)) != -1) {
            DraftStore.getInstance().init(this);
            editInfo = DraftStore.getInstance().getDraft(shortVideoId);
            if (editInfo == null) {
                finish();
                return null;
            }
            // A positive last duration overrides the stored one after conversion with msToSeconds.
            int lastDuration = getIntent().getIntExtra("extra_last_duration", -1);
            if (lastDuration > 0) {
                editInfo.setDuration(EditorUtils.msToSeconds(lastDuration));
            }
            draftName = editInfo.getName();
            draftCreateTime = editInfo.getCreateTime();
        } else {
            editInfo = null;
        }

        if (editInfo != null) {
            // Scenes come from the intent extra first, then from IntentCache, and only then from
            // the draft.
            ArrayList scenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            if (scenes == null) {
                scenes = (ArrayList) IntentCache.getInstance().get("intent_extra_scene");
            }
            if (scenes != null) {
                sceneList = scenes;
            } else {
                sceneList.clear();
                sceneList.addAll(editInfo.getSceneList());
            }
            editDataManager.setShortVideoInfo(editInfo);
            editDataManager.setAudioList(editInfo.getAudioList());
            editDataManager.setProportion(editInfo.getProportion());
            exportConfig = editInfo.getExportConfig();
            uiConfig = editInfo.getUIConfig();

            // Only the first scene's background is checked. If it is a file that no longer exists,
            // every scene with media gets a free blur background of its own media at 0.1.
            int size = sceneList.size();
            List<Scene> list = sceneList;
            BackgroundObject background;
            // 草稿的背景图片文件已不存在
            boolean backgroundMissing = list != null && list.size() > 0
                    && (background = sceneList.get(0).getBackground()) != null
                    && !background.isColor()
                    && !new File(background.getPath()).exists();
            boolean hasDeletedMedia = false;
            for (int i = 0; i < size; i++) {
                Scene scene = sceneList.get(i);
                MediaObject mediaObject = scene.getMediaObject();
                if (mediaObject != null) {
                    // The draft_deleted report fires when any scene's VideoOb tag has a media type
                    // other than -1.
                    if (mediaObject.getTag() instanceof VideoOb && ((VideoOb) mediaObject.getTag()).getMediaType() != -1) {
                        hasDeletedMedia = true;
                    }
                    if (backgroundMissing) {
                        MediaObject sceneMedia = scene.getMediaObject();
                        BackgroundObject blurBg = new BackgroundObject(sceneMedia.getMediaPath(), sceneMedia.getMediaType(), true);
                        blurBg.setBlur(0.1F);
                        scene.setBackground(blurBg);
                        BackgroundParams params = new BackgroundParams();
                        params.setNeedPay(false);
                        blurBg.setParams(params);
                    }
                }
            }
            if (hasDeletedMedia) {
                AgentEvent.report("draft_deleted");
                // runOnUiThread lets the notice touch views whichever thread this method runs on.
                runOnUiThread(() -> notifyDraftMediaDeleted());
            }
        } else {
            AgentEvent.report("operate1", true);
            AgentEvent.report("add_operate");
            // The extract-speech extra is stored in isExtractSpeech as part of the test.
            if (isExtractSpeech = getIntent().getBooleanExtra("intent_extra_is_select_extract_speech", false)) {
                try {
                    sceneList = new ArrayList<>();
                    Scene scene = new Scene();
                    // Builds a single 0.2-second placeholder image scene from sourcePath. Active
                    // deletion type 1 keeps applyBackgroundToScene from stretching it to 4
                    // seconds.
                    MediaObject mediaObject = scene.addMedia(sourcePath, MediaType.MEDIA_IMAGE_TYPE);
                    mediaObject.setTimeRange(0.0F, 0.2F);
                    mediaObject.setIntrinsicDuration(0.2F);
                    initMediaObject(mediaObject, 0, null);
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    videoOb.setActiveDeletionType(1);
                    mediaObject.setTag(videoOb);
                    sceneList.add(scene);
                    getIntent().putExtra("action_source_sub", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AgentEvent.report("extractext_record_add");
                messageHandler.postDelayed(() -> startSpeechExtract(), 1500L);
            } else {
                // For a new project, scenes come from the intent extra, else from IntentCache.
                // Only when both are null are the audio and action-88 starts tried. If neither
                // applies, sceneList stays null, which the null check before applying backgrounds
                // allows.
                ArrayList list = (ArrayList) (sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene"));
                isNewProject = true;
                if (list == null && (sceneList = IntentCache.getInstance().get("intent_extra_scene")) == null) {
                    fromAction = getIntent().getIntExtra("action_source", -1);
                    UiLogger.log("######################## fromAction:" + fromAction);
                    SoundInfo soundInfo = (SoundInfo) getIntent().getParcelableExtra("intent_extra_audio");
                    if (soundInfo != null) {
                        try {
                            sceneList = new ArrayList<>();
                            Scene scene = new Scene();
                            MediaObject mediaObject = scene.addMedia(sourcePath, MediaType.MEDIA_IMAGE_TYPE);
                            mediaObject.setTimeRange(0.0F, 0.2F);
                            mediaObject.setIntrinsicDuration(0.2F);
                            initMediaObject(mediaObject, 0, null);
                            VideoOb videoOb = (VideoOb) mediaObject.getTag();
                            videoOb.setActiveDeletionType(1);
                            mediaObject.setTag(videoOb);
                            sceneList.add(scene);
                            if (soundInfo.getMode() == 32) {
                                getTimeline().addExtractAudio(soundInfo, false, true);
                                // Setting this extra makes later checks, including the one in
                                // applyBackgroundToScene, treat the project as speech extraction.
                                getIntent().putExtra("intent_extra_is_select_extract_speech", true);
                            } else {
                                getTimeline().addMusic(soundInfo, true);
                            }
                            // The intent is rewritten to action source 4, so later reads of it see
                            // the rewritten source.
                            getIntent().putExtra("action_source", 4);
                            getIntent().putExtra("action_source_sub", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UiLogger.log("######################## duration add soundInfo:");
                        if (getIntent().getBooleanExtra("intent_extra_is_chagne_text", false)) {
                            AgentEvent.report("teleprompter_identify");
                            identifyType = 34;
                            messageHandler.postDelayed(() -> identifySoundText(this, soundInfo), 1000L);
                        } else if (soundInfo.getMode() == 32) {
                            AgentEvent.report("extractext_audio_add");
                            identifyType = 32;
                            // Identification starts after 500 ms and the word menu opens after
                            // 1500 ms, so the menu opens after identification has been started.
                            messageHandler.postDelayed(() -> startIdentify(this, 32), 500L);
                            messageHandler.postDelayed(() -> {
                                setCurrentMenuId(this, R.id.btn_menu_word);
                                showMenuFragment(getCurrentMenuId(this));
                            }, 1500L);
                        }
                    } else if (fromAction == 88) {
                        try {
                            sceneList = new ArrayList<>();
                            Scene scene = new Scene();
                            MediaObject mediaObject = scene.addMedia(sourcePath, MediaType.MEDIA_IMAGE_TYPE);
                            mediaObject.setTimeRange(0.0F, 0.2F);
                            mediaObject.setIntrinsicDuration(0.2F);
                            initMediaObject(mediaObject, 0, null);
                            VideoOb videoOb = (VideoOb) mediaObject.getTag();
                            videoOb.setActiveDeletionType(1);
                            mediaObject.setTag(videoOb);
                            sceneList.add(scene);
                            audioEditMode = 1;
                            messageHandler.postDelayed(() -> {
                                // The delayed task can fire after the activity starts closing, and
                                // then it does nothing.
                                if (!isDestroyed() && !isFinishing()) {
                                    setCurrentMenuId(this, R.id.btn_menu_audio);
                                    showMenuFragment(getCurrentMenuId(this));
                                    getMenuFragment(this).setCurrentTab(1);
                                    getViewById(this, R.id.btn_reduction).setVisibility(View.GONE);
                                }
                            }, 300L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // With no proportion extra, the proportion is 0.
            editDataManager.setProportion(getIntent().getFloatExtra("extra_media_proportion", 0.0F));
            exportConfig = new ExportConfiguration.Builder().get();
            uiConfig = new UIConfiguration.Builder().get();
            if (isAutoCreate()) {
                AgentEvent.report("auto_video_add");
            }
            List<Scene> list = sceneList;
            if (list != null) {
                applyBackgroundToScenes(list);
            }
        }
        return editInfo;
    }

    /**
     * Pauses at most once per 200 ms. isChanged is true during the pause, so a call made meanwhile
     * falls through. In full screen, pausing also clears pending message 26.
     */
    public void pausePlayer() {
        // 两次暂停之间至少间隔 200ms
        if (videoView != null && System.currentTimeMillis() - lastPauseTime >= 200L && !isChanged) {
            UiLogger.logWithTag(logTag, "mVirtualVideoView pause");
            isChanged = true;
            fragmentController.setPlayState(false);
            fragmentController.pauseAll();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            isChanged = false;
            int playIcon = R.drawable.svg_play2_2_22dp;
            playButton2.setImageResource(playIcon);
            if (fullScreen) {
                messageHandler.removeMessages(26);
                fullPlayButton.setImageResource(playIcon);
            }
            lastPauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows the guide once. The flag is set only when the view exists, so a call made before the
     * view is ready does not use up the one showing.
     */
    public final void showGuideText() {
        if (isGuideShown) return;
        if (guideTextView != null) {
            isGuideShown = true;
            guideTextView.setVisibility(View.VISIBLE);
            guideTextView.setText(R.string.index_txt_guide1);
            Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            guideTextView.startAnimation(alphaAnimation);
        }
    }
}
