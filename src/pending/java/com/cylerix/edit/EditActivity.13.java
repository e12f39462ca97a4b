package com.cylerix.edit;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.cutout.CutPicActivity;
import com.cylerix.function.matchcut.MatchCutVoiceFragment;
import com.cylerix.function.speed.SpeedFragment;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.DataAudioLineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.edit.TimelineView;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import com.syvitia.android.ad.AdUtils;
import java.util.ArrayList;
import java.util.List;
import app.editor.log.UiLogger;
import app.speech.WordTiming;
import app.codes.ServiceCodes;
import app.dialog.SimpleDialog;
import app.permission.MessageUtils;
import app.draft.save.DraftSaveManager;
import ui.aiautoclip.AutoClipController;
import app.shop.contract.ShopContract;
import app.shop.presenter.ShopPresenter;
import app.edit.tip.EditTipManager;
import app.export.ui.ExportController;
import app.editor.host.EditorView;
import app.export.MediaGeometry;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.share.SafeParser;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.ScreenConfig;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public String TAG = "EditActivity";
    public int totalDuration = 0;
    public int lastDuration = 0;
    public int currentDuration = 0;
    public List<Scene> sceneList = new ArrayList<>();
    public VirtualVideo virtualVideo;
    public FrameLayout previewContainer;
    public VirtualVideoView videoView;
    public EditorPanelController fragmentController;
    public EditDataHandler editDataManager;
    public ThumbHorizontalScrollView thumbScrollView;
    public LinearLayout toolbarLayout;
    public EditMenuFragment editMenuFragment;
    public ValueAnimator animator;
    public DataTimeLineView timeLineView;

    public TimelineView timelineView;
    public DataGroupView dataGroupView;
    public DataAudioLineView audioLineView;

    public MatchCutDataView matchCutView;

    public ThumbNailLineGroupController thumbNailController;
    public AiThumbNailLineGroup aiThumbNailGroup;
    public AiVolumeNailLineGroup aiVolumeLineGroup;

    public DataAudioView audioView;
    public TextView timeText;
    public TextView currentTimeText;
    public LinearLayout trackLayout;

    public String currentSubtitle;
    public boolean isExporting2 = false;
    public boolean isExporting = false;
    public boolean editLocked = false;
    public ExportController captionController;
    public int editMode = 1;
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();
    public int editMode3 =1;
    public AutoClipController audioTrackEditor;
    public View actionBarView;

    public TextView titleText;

    public EditTipManager actionBarHelper;

    public int identifyType =0;

    public int pendingPayIndex = 0;

    public int selectedIndex = -1;
    public List<WordTiming> trackList;
    public int addedCount = 0;
    public int pendingSeekPosition = 0;
    public boolean isAutoPlaying = false;
    public SimpleDialog progressDialog = null;
    public boolean isPreviewing = false;
    public int autoSeekTarget = 0;
    public int autoSeekFrom = 0;
    public boolean isAutoSeekPending = false;

    @Override
    public boolean isReady() {
        // This reports the value last passed to setLooping.
        return editLocked;
    }

    public final boolean hasAnimation() {
        if (editDataManager == null) return false;
        List<CollageInfo> collages = editDataManager.getCollages();
        for (CollageInfo collage : collages) {
            if (collage == null) continue;
            MediaObject mediaObject = collage.getMediaObject();
            // Only the first animation group is checked. The media object of each non-null collage
            // is assumed to be present.
            List<AnimationGroup> list = mediaObject.getAnimGroups();
            if (list != null && list.size() > 0) {
                List<?> animationObjects = list.get(0).getAnimationObjects();
                if (animationObjects != null && animationObjects.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final RectF getMediaRect(final MediaObject mediaObject) {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        RectF rect = MediaGeometry.fitRectToMedia(mediaObject, width, height);
        // An empty fitted rect falls back to the full unit rect, which is written back to the
        // media object and refreshed in the editor. Otherwise a stored non-empty show rect wins
        // over the fitted one.
        if (rect.isEmpty()) {
            rect = new RectF(0, 0, 1, 1);
            mediaObject.setShowRect(rect);
            getEditorVideo().refreshMediaObject(mediaObject);
        } else {
            RectF showRect = mediaObject.getShowRectCopy();
            if (showRect != null && !showRect.isEmpty()) {
                rect = showRect;
            }
        }
        // The rect is normalized, so it is scaled to pixels. For example, (0.25, 0, 0.75, 1) in a
        // 1080x1920 container gives (270, 0, 810, 1920).
        return new RectF(rect.left * width, rect.top * height, rect.right * width, rect.bottom * height);
    }

    public final void handleCutPicResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (null != data) {
                ArrayList<Scene> scenes = data.getParcelableArrayListExtra("intent_extra_scene");
                ArrayList<MediaObject> mediaObjects = data.getParcelableArrayListExtra("extra_media_list");
                if (mediaObjects != null && mediaObjects.size() > 0) {
                    // Only the first returned media object is forwarded, with request code 621.
                    CutPicActivity.start2(this, scenes, mediaObjects.get(0), 621);
                }
            }
        }
    }

    public final void setThumbWidth(int duration, boolean ignoreSingleState) {
        if (thumbScrollView == null) {
            return;
        }
        // The width never shrinks below the current duration while that duration is positive.
        if (duration < currentDuration && currentDuration > 0) {
            duration = currentDuration;
        }
        // In the single-deletable-video state, the timeline collapses to zero length unless
        // ignoreSingleState is set.
        if (canDeleteSingleVideo() && !ignoreSingleState) {
            duration = 0;
        }
        UiLogger.logLink("setThumbWidth: time " + duration);
        int screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        // Pixels per second come from thumbItemWidth per thumbDuration, rounded up. For example,
        // 2.5 s at 1 s per 60 px item gives 150 px. One screen width is added as extra scroll
        // room.
        int lineWidth = (int) Math.ceil(EditorUtils.millisToSeconds(duration) / ScreenConfig.thumbDuration * ScreenConfig.thumbItemWidth);
        int thumbWidth = lineWidth + screenWidth;
        thumbScrollView.setDuration(duration);
        thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
        layoutParams.width = thumbWidth;
        toolbarLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams timeLayoutParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timeLayoutParams.width = thumbWidth;
        timelineView.setLayoutParams(timeLayoutParams);

        LinearLayout.LayoutParams thumbLayoutParams = (LinearLayout.LayoutParams) thumbNailController.getLayoutParams();
        thumbLayoutParams.width = thumbWidth;
        thumbNailController.setLayoutParams(thumbLayoutParams);
        // The AI volume track only exists in preview mode, so it is resized only then.
        if (isPreviewMode() && aiVolumeLineGroup != null) {
            UiLogger.logLink("############# mAiVolumeNailLineGroup");
            LinearLayout.LayoutParams aiThumbLayoutParams = (LinearLayout.LayoutParams) aiVolumeLineGroup.getLayoutParams();
            aiThumbLayoutParams.width = thumbWidth;
            aiVolumeLineGroup.setLayoutParams(aiThumbLayoutParams);
        }
        LinearLayout.LayoutParams audioLayoutParams = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        audioLayoutParams.width = thumbWidth;
        audioView.setLayoutParams(audioLayoutParams);


        LinearLayout.LayoutParams audioLineLayoutParams = (LinearLayout.LayoutParams) audioLineView.getLayoutParams();
        audioLineLayoutParams.width = thumbWidth;
        audioLineView.setLayoutParams(audioLineLayoutParams);

        LinearLayout.LayoutParams dataLayoutParams = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        dataLayoutParams.width = thumbWidth;
        dataGroupView.setLayoutParams(dataLayoutParams);

        LinearLayout.LayoutParams trackLayoutParams = (LinearLayout.LayoutParams) trackLayout.getLayoutParams();
        trackLayoutParams.width = thumbWidth;
        trackLayout.setLayoutParams(trackLayoutParams);

        // This is the same value as lineWidth. Both timeline views get the same width as the other
        // tracks.
        int timeWidth = (int) Math.ceil(EditorUtils.millisToSeconds(duration) / ScreenConfig.thumbDuration * ScreenConfig.thumbItemWidth);

        timeLineView.setWidth(screenWidth + timeWidth);
        matchCutView.setWidth(screenWidth + timeWidth);

        // A refresh is skipped for VIP users and while a visible speed or match-cut voice panel is
        // open.
        boolean isPanelVisible = CoreService.getInstance().getAccountModule().isVip() || (fragmentController.getCurrentPanelFragment() != null
                && (fragmentController.getCurrentPanelFragment() instanceof SpeedFragment && !((SpeedFragment) fragmentController.getCurrentPanelFragment()).isHidden()
                || (fragmentController.getCurrentPanelFragment() instanceof MatchCutVoiceFragment && !((MatchCutVoiceFragment) fragmentController.getCurrentPanelFragment()).isHidden())));
        if (!isPanelVisible) {
            postRefresh(0, false);
        }
        refreshFooter();
    }

    @Override
    public void showError(int code) {
        DialogToastUtils.dismissProgress();
        MessageUtils.showError(code);
    }

    @Override
    public void addSpeechLists(List<WordTiming> list, boolean merge, int index, int duration, int total, boolean append, long startTime) {
        UiLogger.logLink("############################ addSpeechLists index111111111111 index\uff1a" + index);
        int type = identifyType;
        // For identify types 34 and 44 with a type-34 item selected, the insert index is forced to
        // the last word of the list.
        if ((type == 34 || type == 44) && dataGroupView.getCurrentData() != null && dataGroupView.getCurrentData().getType() == 34) {
            index = list.size() - 1;
        }
        UiLogger.logLink("############################ addSpeechLists index22222222 index\uff1a" + index + "," + editDataManager.getEditMode());
        // Speech longer than 60000 ms gets a non-cancelable progress dialog starting at 0. Shorter
        // speech switches straight to the word menu in edit mode 3.
        if (duration > 60000) {
            if (progressDialog == null) {
                progressDialog = new SimpleDialog(this, true, null);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.identify_txt_inserting, String.valueOf(0)));
        } else {
            selectMenu(R.id.btn_menu_word);
            previewContainer.setVisibility(View.VISIBLE);
            editDataManager.setEditMode(3);
            editMenuFragment = fragmentController.getMenuFragment();
            editMenuFragment.setMenuMode(3);
            dataGroupView.setIndex(-1);
            selectedIndex = -1;
            actionBarView.setVisibility(View.VISIBLE);
            actionBarView.setEnabled(true);
        }
        // The incoming list replaces trackList unless this is an append onto existing words. In
        // that case trackList is left as it was.
        if (trackList == null || trackList.size() <= 0 || !append) {
            if (trackList == null) {
                trackList = new ArrayList<>();
            }
            trackList.clear();
            trackList.addAll(list);
        }
        isAutoPlaying = false;
        addedCount = 0;
        pendingSeekPosition = 0;
        List<WordTiming> batch = new ArrayList<>();
        editDataManager.setEditMode(3);
        prepareSpeechInsert();
        // -1 marks an empty or null list.
        long firstBegin = list != null && list.size() > 0 ? list.get(0).begin : -1L;
        // Only the first batch of words is inserted here; pendingSeekPosition keeps the index where it stopped
        for (int i = 0; i < list.size(); i++) {
            // Worked example of the batching. For six words, indices 0 to 2 are collected. At
            // index 3 the loop falls through without adding that word, inserts the three collected
            // words, stores 3 in pendingSeekPosition and stops. For three words, index 2 is the
            // last one, so it is added before the insert and pendingSeekPosition becomes 2. An
            // empty list inserts nothing and leaves pendingSeekPosition at 0.
            if ((i % 3 != 0 || i == 0) && i != list.size() - 1) {
                batch.add(list.get(i));
                continue;
            }
            if (i == list.size() - 1) {
                batch.add(list.get(i));
            }
            List<WordTiming> speechBatch = new ArrayList<>(batch);
            UiLogger.logLink("############################ mSpeechLists addSpeechCoun 1111111111\uff1a" + i);
            processSpeechLists(speechBatch, merge, index, firstBegin, startTime);
            pendingSeekPosition = i;
            break;
        }
    }

    @Override
    public void setMirror(boolean mirror) {
        dataGroupView.setOverlappingAdd(mirror);
        if (mirror) {
            // The overlap refresh is posted so that it runs after the view has applied the new
            // flag.
            dataGroupView.post(() -> refreshOverlapping());
        }
    }

    public final boolean seekToSavedPosition() {
        if (isVideoPlaying()) {
            return false;
        }
        if (isMenuFragmentClickable() && fragmentController.isFragmentVisibleOnPreview()) {
            // Playback covers the cutout span from its position up to position plus angle. True
            // means playback was started.
            autoSeekFrom = fragmentController.getCutoutPosition();
            autoSeekTarget = autoSeekFrom + fragmentController.getCutoutAngle();
            isAutoSeekPending = false;
            setClipState(autoSeekFrom, false);
            isPreviewing = true;
            onPlayPauseClicked();
            fragmentController.hideCutoutOverlay();
            return true;
        }
        return false;
    }

    public List<Integer> getEnabledFunctionIds() {
        List<Integer> selected = new ArrayList<>();
        if (hasNonFreeMedia()) selected.add(1);
        if (hasPayTransition()) selected.add(11);
        if (hasPayStickers()) selected.add(31);
        if (hasUnpaidWord()) selected.add(30);
        if (hasFlowerPayText()) selected.add(78);
        if (hasPaidSceneBackground()) selected.add(77);
        if (hasPaidBackground()) selected.add(8);
        if (hasPayEffect()) selected.add(6);
        if (hasPayEffect2()) selected.add(7);
        if (hasAudioTracks()) selected.add(9);
        // The watermark id is added only while the remote "remove_watermark_free" switch is off.
        if (shouldShowWatermark() && !ConfigService.getInstance().getToolsModule().isSwitchOn("remove_watermark_free")) {
            selected.add(67);
        }
        if (hasPendingWork()) selected.add(10);
        if (hasPayVideo()) selected.add(79);
        if (hasAnimatedCaption()) selected.add(80);
        if (hasStickerAnimation()) selected.add(81);
        if (hasAnimation()) selected.add(82);
        if (hasAnimationGroups()) selected.add(84);
        // Ids are appended in a fixed order and each one appears at most once.
        if (isEditorReady()) selected.add(12);
        return selected;
    }

    public final void refreshEditor() {
        editDataManager.refreshTimeline();
    }

    public final void setDurationText(int duration) {
        if (canDeleteSingleVideo()) {
            duration = 0;
        }
        // Durations under 1000 ms are formatted with the flag set. The single-deletable-video
        // state shows zero.
        timeText.setText("/" + getFormattedStringWithFlag(duration, duration < 1000));
    }

    @Override
    public void onReset() {
        if (actionBarHelper != null) {
            actionBarHelper.dismissSlideMenuTip(this);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        this.editLocked = looping;
    }

    public final boolean shouldShowWatermark() {
        ShortVideoInfoImp draft = DraftSaveManager.getInstance().getDraft();
        if (draft == null) {
            return false;
        }
        return draft.getEditType() == 2 && draft.getTemplate() == null && (fragmentController == null || !fragmentController.isWatermarkVisible());
    }

    public final void applySoundInfo(SoundInfo info) {
        // Null info counts as zero length, so it takes the direct display path. One minute or more
        // goes through addSound.
        int duration = info != null ? info.getTrimEnd() - info.getTrimStart() : 0;
        if (duration < 60000) {
            fragmentController.showSpeechText(info, identifyType);
        } else {
            addSound(-1, duration, identifyType, info);
        }
    }

    public final void saveDraft2(boolean asNewDraft, boolean fromBack) {
        onVideoPause();
        boolean needsUpdate = true;
        // This is marked before saving so that other paths treat the activity as exiting.
        isExporting = true;
        setNormalExitTag(true);
        ShortVideoInfoImp draft = DraftSaveManager.getInstance().getDraft();
        if (draft != null) {
            // The progress flag is not requested when a shown cover has been changed.
            if (ThumbNailLineGroup.isShowCover && draft.getCoverInfo() != null && (draft.getCoverInfo() == null || draft.getCoverInfo().getCover() != null)
                    && draft.getCoverInfo().isChange()) {
                needsUpdate = false;
            }
            // The running flag is only set if no save is already running.
            if (!DraftSaveManager.getInstance().getRunning()) {
                DraftSaveManager.getInstance().setRunning(needsUpdate);
            }
        }
        DraftSaveManager.getInstance().saveNow(asNewDraft, fromBack);
    }

    public final void showInterstitialAdIfReady() {
        if (CoreService.getInstance().getAccountModule().hasAdFreeRights(false)) {
            return;
        }
        // The interstitial is shown only when the user has no ad-free rights and a loaded ad is
        // not still loading.
        if (!AdUtils.getInstance().isLoadedAd(ServiceCodes.getPrimaryCode())) {
            return;
        }
        if (AdUtils.getInstance().isAdLoading(ServiceCodes.getPrimaryCode())) {
            return;
        }
        AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456");
        // The fade transition is applied right after the ad is shown.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void setEnabled2(boolean muted) {
        thumbNailController.setMute(editDataManager.isMuted());
    }

    public final boolean isPreviewReady() {
        if (fragmentController == null) return false;
        if (editDataManager == null) return false;
        if (isVideoPlaying()) return false;
        if (fragmentController.isFragmentVisibleOnPreview()) return false;
        if (editDataManager.getEditMode() == 6 && isMenuFragmentClickable()) return false;
        return true;
    }

    public final void handleSeekRequest(int type, boolean isSeeking) {
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return;
        }
        // The requested type is kept so it can be used once the pay flow continues.
        pendingPayIndex = type;
        editMode = -1;
        // With no pay guides loaded yet, they are fetched behind a progress dialog, and no dialog
        // is shown on this call.
        if (payEntities.size() <= 0) {
            DialogToastUtils.showProgressWithMessage(this, "");
            ((ShopPresenter) getPresenter()).loadPayGuides(false);
            return;
        }
        showTimeLimitDialog(type, isSeeking);
    }

    public final void exitEditor() {
        finishEditing();
        finish();
    }

    public final void showBottomBarAnimated() {
        // Returns if the bar is already fully shown or enabled. The animator is created once and
        // reused.
        if (actionBarView.getAlpha() == 1.0f || actionBarView.isEnabled()) {
            return;
        }
        actionBarHelper.dismissCheckAllTip(this);
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(500L);
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.addUpdateListener(this::onAnimatorFraction);
        actionBarView.setVisibility(View.VISIBLE);
        actionBarView.setEnabled(true);
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the panel controller and closes tip popups before normal dispatch.
        // actionBarHelper must be set before the first touch.
        if (fragmentController != null) {
            fragmentController.dispatchTouchEvent(ev);
        }
        if (audioTrackEditor != null) {
            audioTrackEditor.dismissTipPopup();
        }
        actionBarHelper.dismissAll(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onExport() {
        actionBarHelper.showAlignmentCutTip(this);
    }

    @Override
    public void setPosition(int position) {
        // Zoom is applied before the scene selection and the redraws that depend on it. The seek
        // comes last.
        thumbNailController.zoomChange();
        int duration = totalDuration;

        selectScene(duration);
        DraftSaveManager.getInstance().setRunning(true);
        timeLineView.invalidate();
        copyScenes();
        thumbNailController.invalidate();
        onSeekProgress(position, false);
    }

    public final boolean needsUpgrade() {
        // Preview mode never needs an upgrade. Without a draft, only non-VIP users do. With a
        // draft, it depends on the paid watermark check.
        if (isPreviewMode()) return false;
        boolean hasMedia = DraftSaveManager.getInstance().getDraft() != null;
        if (!hasMedia && !CoreService.getInstance().getAccountModule().isVip()) return true;
        return hasMedia && DraftSaveManager.getInstance().getDraft().hasPaidWatermark(editDataManager.getWatermarkInfo());
    }

    public final void postRefreshPreview() {
        videoView.post(this::initFromIntent);
    }

    public void updateDuration() {
        if (videoView == null || !isAlive || isExporting2) {
            return;
        }
        int duration = videoView.getDuration();
        // Zero or an unchanged duration leaves all state untouched.
        if (duration == 0 || duration == totalDuration) {
            return;
        }
        totalDuration = duration;
        editDataManager.setTimelineTime(duration);
        if (DraftSaveManager.getInstance().getDraft() != null) {
            ShortVideoInfoImp draft = DraftSaveManager.getInstance().getDraft();
            // In edit mode 1 the draft stores the live total. In other modes it stores
            // lastDuration.
            if (editMode3 == 1) {
                draft.setDuration(canDeleteSingleVideo() ? 0.0f : EditorUtils.millisToSeconds(totalDuration));
            } else {
                draft.setDuration(EditorUtils.millisToSeconds(lastDuration));
            }
        }
        if (thumbNailController != null && editDataManager.getMainMedia() != null) {
            WordInfo wordDraft = editDataManager.getWordDraft();
            if (wordDraft != null) {
                // The word draft is pinned to the last tailDuration of the timeline. For example,
                // a 30000 ms total with a 2000 ms tail gives 28000 to 30000.
                int maxDuration = EditorUtils.secondsToMillis(ScreenConfig.tailDuration);
                int start = totalDuration - maxDuration;
                int end = totalDuration;
                wordDraft.setTimelineRange(start, end, true);
                virtualVideo.updateCaption(wordDraft.getCaptionObject());
            }
        }
        selectScene(totalDuration);

        // The current position is clamped into 0..totalDuration before it is shown.
        duration = Math.min(getCurrentPosition(), totalDuration);
        duration = Math.max(0, duration);
        if (editMode3 == 1) {
            updateTimeText(duration);
            setDurationText(totalDuration);
        } else {
            audioTrackEditor.refreshProgress();
        }
    }

    public final void seekToAiScene(int position) {
        int current = aiVolumeLineGroup.getSeekSwitchSceneByIndex(position);
        // A negative result skips the selection, but the same index is still passed to
        // getSoundInfo below.
        if (current >= 0) {
            audioTrackEditor.selectSoundIndex(current);
            aiVolumeLineGroup.setHideHandleAi(false);
            aiThumbNailGroup.setIndex(current, false);
            aiVolumeLineGroup.setIndex(current, false);
        }
        SoundInfo soundInfo = aiVolumeLineGroup.getSoundInfo(current);
        if (soundInfo != null) {
            if (isVideoPlaying()) {
                if (soundInfo.getMode() == 0) {
                    if (current + 1 < aiVolumeLineGroup.getSoundInfoAllSize() && aiVolumeLineGroup.getSoundInfo(current + 1).getMode() == 0) {
                        // Use the last mode-0 sound before the next mode-1 sound
                        int targetIndex = current;
                        while (targetIndex < aiVolumeLineGroup.getSoundInfoAllSize() && aiVolumeLineGroup.getSoundInfo(targetIndex).getMode() != 1) {
                            targetIndex++;
                        }
                        soundInfo = aiVolumeLineGroup.getSoundInfo(targetIndex - 1);
                    }
                    int endTime = 0;
                    // The sound name is read as a 1-based sub-scene number. For name "3", scenes 0
                    // and 1 contribute the end of their last AI clip to endTime. Each of those
                    // scenes' first media object must carry a VideoOb tag.
                    int playSubSceneIndex = SafeParser.toInt(soundInfo.getName()) - 1;
                    for (int i = 0; i < playSubSceneIndex; i++) {
                        Scene scene = sceneList.get(i);
                        VideoOb ob = (VideoOb) scene.firstMediaObject().getTag();
                        ArrayList<SoundInfo> mAiClipObjs = ob.getmAiClipObjs();
                        if (mAiClipObjs != null && mAiClipObjs.size() > 0) {
                            SoundInfo presentInfo = mAiClipObjs.get(mAiClipObjs.size() - 1);
                            endTime += presentInfo.getEnd();
                        }
                    }
                    if (position < totalDuration) {
                        // If playback has already passed this clip's absolute end, only nudge
                        // forward by 100 ms. Otherwise jump just past the clip's end.
                        if ((soundInfo.getEnd() + endTime) < position) {
                            position = position + 100;
                            UiLogger.logLink("111 showAiProgress " + position + ",sumDuration:" + endTime + " ,soundInfo.getEnd():" + soundInfo.getEnd() + " ,playSubSceneIndex:" + current);
                        } else {
                            // This reduces to the clip's absolute end plus 10 ms. For example,
                            // with end 4000, earlier scenes summing to 6000 and position 8000, the
                            // seek goes to 10010.
                            position = (soundInfo.getEnd() + endTime) - position + position + 10;
                            UiLogger.logLink("222 showAiProgress " + position + ",sumDuration:" + endTime + " ,soundInfo.getEnd():" + soundInfo.getEnd() + " ,playSubSceneIndex:" + current);
                        }
                        onSeekTo(position, true);
                        // Reaching or passing the total releases the player 100 ms later, after
                        // the seek has been posted.
                        if (position >= totalDuration) {
                            UiLogger.logDebug(TAG, "showAiProgress pause");
                            videoView.postDelayed(() -> releasePlayer(), 100);
                        }
                        // Returning here leaves the time text for the next progress callback.
                        return;
                    } else {
                        pausePlayback();
                    }
                } else if (position >= totalDuration) {
                    pausePlayback();
                }

                // The displayed time excludes the hidden scene time before the current sound.
                if (current != 0 || position <= 0 || soundInfo.getMode() == 1) {
                    updateTimeText(position - aiVolumeLineGroup.getHideSceneTime(current, 0));
                }
            } else {
                if (soundInfo.getMode() == 1) {
                    if (position != totalDuration) {
                        // Probe 50 ms ahead so that a position sitting on a scene boundary
                        // resolves to the scene that is starting.
                        if (aiVolumeLineGroup.getSwitchSceneByIndex(position + 50) == current) {
                            updateTimeText(position - aiVolumeLineGroup.getHideSceneTime(current, 0));
                        } else {
                            int targetIndex = aiVolumeLineGroup.getSwitchSceneByIndex(position + 50);
                            if (position > 0 && targetIndex - 1 >= 0) {
                                updateTimeText(position - aiVolumeLineGroup.getHideSceneTime(targetIndex, position));
                            } else if (position == 0) {
                                updateTimeText(position - aiVolumeLineGroup.getHideSceneTime(targetIndex, 0));
                            }
                        }
                    } else {
                        // At the very end, the hidden time is measured against the last sound.
                        currentTimeText.setText(getFormattedString(position - aiVolumeLineGroup.getHideSceneTime(aiVolumeLineGroup.getSoundInfoAllSize() - 1, position)));
                    }
                } else {
                    if (position > 0 && current - 1 >= 0) {
                        updateTimeText(position - aiVolumeLineGroup.getHideSceneTime(current, position));
                    } else if (position == 0) {
                        updateTimeText(position - aiVolumeLineGroup.getHideSceneTime(current, 0));
                    }
                }
            }
        }
    }

}
