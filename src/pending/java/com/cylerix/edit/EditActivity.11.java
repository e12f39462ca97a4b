package com.cylerix.edit;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.model.AnimInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.EffectsTag;
import com.cylerix.model.MediaAnimParam;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataAudioLineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.editor.log.UiLogger;
import app.speech.WordTiming;
import app.dialog.SimpleDialog;
import app.permission.ToastUtil;
import app.editor.controller.CaptionStyler;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.SubtitleEditor;
import app.shop.presenter.ShopPresenter;
import app.video.pay.shop.impl.ShopPresenterImpl;
import app.video.utils.CaptionDefaults;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.editor.host.EditorView;

public class EditActivity extends BasePayActivity<ShopPresenter>
        implements View.OnClickListener, EditorView, ShopPresenter.ShopView {

    public static boolean sEditorActive;
    public RelativeLayout contentLayout;
    public View rootView;
    public long lastSeekTime;
    public int currentIndex;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public CenterlineView centerlineView;
    public View bottomBar;
    public DataTimeLineView timeLineView;
    public MatchCutDataView matchCutView;
    public CollageInfo collageInfo;
    public LinearLayout resolutionLayout;
    public MarqueeTextView marqueeTitle;
    public LinearLayout trackLayout;
    public TextView identifyTipText;
    public ThumbNailLineGroupController thumbNailController;
    public DataAudioView audioView;
    public DataAudioLineView audioLineView;
    public EditorPanelController pager;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataManager;
    public SubtitleEditor captionPresenter;
    public FrameLayout previewContainer;
    public String infoId;
    public EditDragMediaView dragMediaView;
    public View actionBarView;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public int imageDuration;
    public boolean isAutoPlay = true;
    public UIConfiguration uiConfig = null;
    public int totalDuration = 0;
    public List<Scene> sceneList = new ArrayList<>();
    public List<Scene> backupScenes = new ArrayList<>();
    public int currentIndex2 = -1;
    public int pendingMode = 0;
    public boolean autoScrollEnabled = true;
    public boolean editLocked = false;
    public int editMode = 1;
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();
    public int lastIndex = -1;
    public boolean hasPendingPay = false;
    public boolean isPlaying = false;
    public int pendingPayIndex = 0;
    public int selectedIndex = -1;
    public int addedCount = 0;
    public SimpleDialog progressDialog = null;
    public boolean isPreviewing = false;
    public int autoSeekTarget = 0;
    public int autoSeekFrom = 0;
    public boolean isAutoSeekPending = false;

    public final void showCanvasMenu(boolean animate) {
        // The mode is set before enterEditMode, which runs with it already in place.
        editDataManager.setEditMode(2);
        enterEditMode();
        pager.showCanvasMenu(editDataManager.getCanvasScale(), animate);
        setControlsEnabled(false);
        updateDragMedia(true, false);
    }

    public final void seekToPosition2(int position) {
        // The position is clamped to 0…totalDuration ms before conversion to seconds. The edit
        // lock is cleared even when there is no view.
        position = Math.max(0, Math.min(position, totalDuration));
        VirtualVideoView view = videoView;
        if (view != null) {
            view.seekToFraction(EditorUtils.millisToSeconds(position));
        }
        editLocked = false;
    }

    @Override
    public void onUpdate() {
        updateSceneIndex();
        // -1 is passed when no menu is open, so nothing is highlighted.
        thumbNailController.setIndex(pager.isCurrentMenuOpen() ? currentIndex : -1, !editMenuFragment.isLevelTwoVisible());
    }

    @Override
    public void setScrollable(boolean value) {
        // The time labels are hidden while scrolling is on and shown otherwise.
        if (value) {
            currentTimeText.setVisibility(View.INVISIBLE);
            totalTimeText.setVisibility(View.INVISIBLE);
        } else {
            currentTimeText.setVisibility(View.VISIBLE);
            totalTimeText.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isEditorReady() {
        // This is false when there is no data handler.
        return editDataManager != null
                && !editDataManager.hasNoGraffiti();
    }

    public final float getSeekStep() {
        // Normally a step is 0.1 s. A video shorter than that steps by half its length, for
        // example 0.03 s for 0.06 s.
        if (virtualVideo.getDurationSeconds() < 0.1) {
            return virtualVideo.getDurationSeconds() / 2;
        } else {
            return 0.1f;
        }
    }

    public final void fitSelectedMediaToPreview() {
        int mode = editDataManager.getEditMode();
        // Only modes 1 and 8 refit media. Other modes reset the caption transform, or confirm the
        // inner edit when the menu fragment is visible.
        if (mode == 1 || mode == 8) {
            if (currentIndex >= 0) {
                if (currentIndex < sceneList.size()) {
                    Scene scene = sceneList.get(currentIndex);
                    MediaObject mo = scene.firstMediaObject();
                    VideoOb videoOb = (VideoOb) mo.getTag();
                    if (videoOb != null) {
                        AnimInfo animInfo = videoOb.getAnimInfo();
                        MediaAnimParam animParam = videoOb.getAnimParam();
                        List<AnimationGroup> animationGroups = mo.getAnimGroups();
                        if (animInfo != null && animParam != null && animationGroups != null && animationGroups.size() >= 1) {
                            EditorUtils.applyAnimation(this, mo, animParam, editDataManager.getCanvasScale());
                        }
                    }
                    RectF rectF = new RectF();
                    float ratio;
                    RectF clipRect = mo.getClipRect();
                    if (clipRect != null && !clipRect.isEmpty()) {
                        // A non-empty clip rect sets the aspect ratio; otherwise the raw media
                        // size does.
                        ratio = clipRect.width() / clipRect.height();
                    } else {
                        ratio = (mo.getWidth() * 1.0f) / mo.getHeight();
                    }
                    // Fit the media into the canvas while keeping its aspect ratio
                    if (ratio > editDataManager.getCanvasScale()) {
                        // Media wider than the canvas fills the width and is letterboxed
                        // vertically. With a canvas scale of 1.0 and a ratio of 2.0, the rect is
                        // (0, 0.25, 1, 0.75).
                        rectF.set(0, (1 - (editDataManager.getCanvasScale() / ratio)) / 2, 1, ((editDataManager.getCanvasScale() / ratio) + 1) / 2);
                    } else {
                        // Media narrower than the canvas fills the height and is pillarboxed. With
                        // a scale of 1.0 and a ratio of 0.5, the rect is (0.25, 0, 0.75, 1).
                        rectF.set((1 - (ratio / editDataManager.getCanvasScale())) / 2, 0, ((ratio / editDataManager.getCanvasScale()) + 1) / 2, 1);
                    }
                    mo.setShowAngle(0);
                    mo.setShowRect(rectF);
                    getEditorVideo().refreshMediaObject(mo);

                    // This converts the normalised show rect into pixels of the preview container
                    // for the drag overlay.
                    RectF rect = new RectF(rectF.left * previewContainer.getWidth(), rectF.top * previewContainer.getHeight(),
                            rectF.right * previewContainer.getWidth(), rectF.bottom * previewContainer.getHeight());
                    dragMediaView.setData(rect, 0, true);
                    refreshCurrentScene(true);
                }
            }
        } else {
            if (findView(R.id.ll_menu_fragment).getVisibility() == View.GONE) {
                captionPresenter.resetTransform();
            } else {
                pager.confirmInnerEdit();
            }
        }
    }

    // Inserts recognised speech as captions batch by batch; each batch schedules the next one.
    public void insertSpeechWords(List<WordTiming> words, boolean replaceOld, int index, long startTime, long endTime) {
        marqueeTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each delayed run gives up if trimming is in progress when it fires, which
                    // stops all later batches too.
                    if (EditActivity.isTrimmingOf(EditActivity.this)) {
                        return;
                    }
                    EditActivity.setSelectedIndex(EditActivity.this, index);
                    List<WordInfo> list = new ArrayList<>();
                    UiLogger.logLink("############################ mSpeechLists add : " + words.size());
                    Iterator<WordTiming> iterator = words.iterator();
                    int order = 1;
                    float offset = 0.0F;
                    while (iterator.hasNext()) {
                        WordTiming timing = iterator.next();
                        WordInfo info = new WordInfo();
                        // IDs in a batch are the base ID plus 1, 2, 3… in word order.
                        info.setId(EditorUtils.getBaseId() + order);
                        info.setSpeechText(true);
                        info.setInputTextColor(Color.parseColor("#f8f8ff"));
                        info.setTimelineRange(timing.start, timing.end);
                        UiLogger.logLink("#################### processingData wordInfo.setTimelineRange: " + timing.start + "," + timing.end);
                        info.setText(timing.text);
                        String text = timing.text;
                        String convertedText = CaptionStyler.convertText(text);
                        info.setInputText(text);
                        info.setInputText(text, convertedText);
                        info.setStyleId(-705793796);
                        DisplayMetrics metrics = new DisplayMetrics();
                        EditActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // For example, a density of 3.0 gives about 2.73.
                        info.setDisf(metrics.density / 1.1F);
                        CaptionStyleInfo styleInfo = CaptionStyleUtils.findStyle(EditActivity.this, CaptionDefaults.getStyleId());
                        CaptionStyler.applyStyle(styleInfo, info);
                        info.setStyleId(styleInfo.styleId);
                        int width = EditActivity.getPreviewFrame(EditActivity.this).getWidth();
                        int height = EditActivity.getPreviewFrame(EditActivity.this).getHeight();
                        info.getCaptionObject().setEditable(false);
                        RectF bounds = new RectF(0.01F, 0.01F, 0.99F, 0.99F);
                        info.getCaptionObject().setBoundsRect(bounds);
                        info.getCaptionObject().setPreviewSize(width, height);
                        // Each caption starts at the end offset of the one before it. The first
                        // caption in every batch starts at 0.
                        info.getCaptionObject().setStartOffset(offset);
                        offset = info.getCaptionObject().endOffset;
                        info.getCaptionObject().setPosition(0.0F, 0.3F);
                        info.setTencentAI(true);
                        info.setSpeechType(timing.type);
                        list.add(info);
                        order++;
                    }
                    UiLogger.logLink("############################ mSpeechLists size:" + EditActivity.getTrackList(EditActivity.this).size()
                            + " ,sendIndex:" + EditActivity.getSavedPosition(EditActivity.this) + ", speechLists:" + words.size()
                            + " ,addSpeechCount:" + EditActivity.getCurrentMode(EditActivity.this) + ", mSpeechTextType:"
                            + EditActivity.getPendingSeek(EditActivity.this) + " ,index:" + index);
                    EditActivity activity = EditActivity.this;
                    // The flag is true only while nothing has been counted yet, so only the first
                    // batch of a run passes true.
                    activity.editDataManager.addSpeechWords(list, EditActivity.getCurrentMode(activity) <= 0, replaceOld, index, startTime, endTime,
                            EditActivity.getPendingSeek(EditActivity.this));
                    EditActivity activity1 = EditActivity.this;
                    // The count is increased before the progress text is built, so the percentage
                    // shown includes this batch.
                    EditActivity.setCurrentMode(activity1, EditActivity.getCurrentMode(activity1) + words.size());
                    if (EditActivity.getProgressDialog(EditActivity.this) != null) {
                        String message = EditActivity.this.getResources()
                                .getString(R.string.identify_txt_inserting,
                                String.valueOf((int) (3.0F / EditActivity.getTrackList(EditActivity.this).size() * 100.0F
                                * EditActivity.getCurrentMode(EditActivity.this) / 3.0F)));
                        UiLogger.logLink("############################ mSpeechLists progress: " + message);
                        EditActivity.getProgressDialog(EditActivity.this).setMessage(message);
                    }
                    UiLogger.logLink("############################ mSpeechLists addSpeechCount: "
                            + EditActivity.getCurrentMode(EditActivity.this) + ",mSpeechLists.size():"
                            + EditActivity.getTrackList(EditActivity.this).size());
                    // Insertion is finished once the running count of added words reaches the
                    // track list size. Until then, the code below schedules another batch instead
                    // of closing the progress UI.
                    if (EditActivity.getCurrentMode(EditActivity.this) >= EditActivity.getTrackList(EditActivity.this).size()) {
                        String message = EditActivity.this.getResources()
                                .getString(R.string.identify_txt_inserting, String.valueOf(100));
                        UiLogger.logLink("############################ mSpeechLists progress: " + message);
                        if (EditActivity.getProgressDialog(EditActivity.this) != null) {
                            EditActivity.getProgressDialog(EditActivity.this).setMessage(message);
                        }
                        if (EditActivity.getPendingSeek(EditActivity.this) == 34) {
                            AgentEvent.report("teleprompter_identify_success");
                        } else if (EditActivity.getPendingSeek(EditActivity.this) == 44) {
                            AgentEvent.report("identifyrecord_success");
                        } else {
                            AgentEvent.report("identifytext_success");
                        }
                        AgentEvent.report("text_use");
                        // The success toast and re-enabling editing are delayed 1000 ms. The
                        // progress views are reset at once.
                        EditActivity.getMarqueeTitle(EditActivity.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UiLogger.logLink("############################ mSpeechLists progress: index_txt_success");
                                ToastUtil.show(R.string.index_txt_success);
                                EditActivity.this.setEditable(true, false);
                            }
                        }, 1000L);
                        EditActivity.getIdentifyProgressView(EditActivity.this).setVisibility(View.GONE);
                        EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                        EditActivity.getIdentifyStartView(EditActivity.this).setVisibility(View.VISIBLE);
                        EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                        EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                        EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);
                        UiLogger.logLink("#################### mEditDataHandler.getEditMode():" + EditActivity.this.editDataManager.getEditMode());
                        // The switch to the word menu and the reset of the selection happen only
                        // when a progress dialog exists.
                        if (EditActivity.getProgressDialog(EditActivity.this) != null) {
                            EditActivity.getProgressDialog(EditActivity.this).dismiss();
                            EditActivity.selectMenuButton(EditActivity.this, R.id.btn_menu_word);
                            EditActivity.getMenuContainer(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.this.editDataManager.setEditMode(3);
                            EditActivity activity2 = EditActivity.this;
                            EditActivity.setEditMenuOf(activity2, EditActivity.getMenuController(activity2).getEditMenu());
                            EditActivity.getEditMenuOf(EditActivity.this).selectMenuType(3);
                            EditActivity.getDataGroupViewOf(EditActivity.this).setIndex(-1);
                            EditActivity.setSelectedIndex(EditActivity.this, -1);
                            EditActivity.getSpeechButton(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getSpeechButton(EditActivity.this).setEnabled(true);
                        }
                        return;
                    }
                    // Collect the next batch (up to every third entry) and schedule it
                    List batch = new ArrayList<>();
                    for (int i = EditActivity.getSavedPosition(EditActivity.this); i < EditActivity.getTrackList(EditActivity.this).size(); i++) {
                        // A batch closes at the next multiple of three after the saved position,
                        // or at the last entry. The last entry is added to the batch itself; the
                        // entry at a closing multiple of three is not, and it starts the next
                        // batch. With seven entries and a saved position of 0, the batches are 0–2
                        // and then 3–6.
                        if (i % 3 == 0 && i != EditActivity.getSavedPosition(EditActivity.this)
                                || i == EditActivity.getTrackList(EditActivity.this).size() - 1) {
                            if (i == EditActivity.getTrackList(EditActivity.this).size() - 1) {
                                batch.add(EditActivity.getTrackList(EditActivity.this).get(i));
                            }
                            List nextBatch = new ArrayList<>();
                            nextBatch.addAll(batch);
                            EditActivity.this.insertSpeechWords(nextBatch, replaceOld, index, startTime, endTime);
                            // Setting the saved position after the recursive call is fine. That
                            // call only posts a delayed run, which cannot start before this run
                            // returns, so the next batch always reads the updated position.
                            EditActivity.setSavedPosition(EditActivity.this, i);
                            return;
                        }
                        UiLogger.logLink("############################ mSpeechLists add index: " + i);
                        batch.add(EditActivity.getTrackList(EditActivity.this).get(i));
                    }
                } catch (Exception ignored) {
                }
            }
        }, 300L);
    }

    @Override
    public void onPayGuidesLoaded(@Nullable List<? extends WelraRelEntities.Entities> list, boolean fromUser) {
        payEntities.clear();
        if (list != null) {
            payEntities.addAll(list);
        }
        DialogToastUtils.dismissProgress();
        // A frequency tip has priority. After that, pending requests are served in this order:
        // item pay, export pay, the unlock retried from onUnlockClicked, and finally the plain pay
        // guide.
        if (shouldShowFrequencyTip()) {
            showFrequencyPayTip(fromUser);
        } else {
            int index = pendingPayIndex;
            if (index > 0) {
                showItemPay(index, true);
            } else if (hasPendingPay) {
                showExportPay(null);
                // The export and unlock flags are cleared once served; pendingPayIndex is left as
                // it is.
                hasPendingPay = false;
            } else if (isPlaying) {
                onUnlockClicked();
                isPlaying = false;
            } else {
                showWelraRel(fromUser, false);
            }
        }
    }

    @Override
    public void onCancelEditing() {
        getTimeline().clearSelection();
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void previewEffect(EffectObject effect, EffectObject oldEffect) {
        onPause2();
        // The preview lasts at least 1000 ms and becomes an absolute end time below. An effect
        // from 2000 to 2500 ms previews from 2000 to 3000.
        autoSeekTarget = Math.max(1000, (int) (effect.getEndTime() - effect.getStartTime()));
        if (oldEffect != null) {
            virtualVideo.removeEffect(oldEffect);
        }
        virtualVideo.addEffect(effect);
        autoSeekFrom = (int) effect.getStartTime();
        // Seek only when the playhead is not already at the effect's start.
        if (autoSeekFrom != getCurrentPosition()) {
            setClipState(autoSeekFrom, false);
        }
        isPreviewing = true;
        isAutoSeekPending = false;
        autoSeekTarget += autoSeekFrom;
        onPlayPauseClicked();
    }

    public final boolean hasPaidEffects() {
        for (EffectObject effect : editDataManager.getEffects()) {
            Object tag = effect.getTag();
            if (tag instanceof EffectsTag && ((EffectsTag) tag).isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final int getCurrentEditMode() {
        int mode = editDataManager.getEditMode();
        // This applies only while the level-two menu of type 53 is open. The selected bottom
        // button then decides the mode, and with none selected the stored mode is kept.
        if (editMenuFragment.isLevelTwoVisible() && editMenuFragment.getMenuType() == 53) {
            if (findView(R.id.btn_menu_edit).isSelected()) {
                mode = 32;
            } else if (findView(R.id.btn_menu_audio).isSelected()) {
                mode = 4;
            } else if (findView(R.id.btn_menu_effect).isSelected()) {
                mode = 20;
            } else if (findView(R.id.btn_menu_word).isSelected()) {
                mode = 3;
            } else if (findView(R.id.btn_menu_filter).isSelected()) {
                mode = 7;
            }
        }
        return mode;
    }

    public final void showDataMenu() {
        FrameLayout container = previewContainer;
        if (container != null && editDataManager != null && pager != null) {
            container.setVisibility(View.VISIBLE);
            editDataManager.setEditMode(3);
            editMenuFragment = pager.getEditMenu();
            editMenuFragment.selectMenuType(11);
            enterEditMode();
            setControlsEnabled(true);
            // The add panel opens automatically only when there are no data items.
            if (editDataManager.getDataItems().size() <= 0) {
                pager.showAddDataPanel();
            }
        }
    }

    public final void setAudioViewsVisible(boolean showAudio, boolean showLine) {
        View view = audioView;
        if (view == null) {
            return;
        }
        if (showAudio) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        audioView.invalidate();
        if (showLine) {
            audioLineView.setVisibility(View.VISIBLE);
        } else {
            audioLineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnlockClicked() {
        if (callbackManager == null) {
            initCallbackManager();
        }
        editMode = 55;
        ArrayList<Integer> enabledIds = (ArrayList<Integer>) getEnabledFunctionIds();
        enabledIds.add(55);
        openPicker(enabledIds);
        // Pay guides not loaded yet: load them first and continue once they arrive
        if (payEntities.size() <= 0) {
            DialogToastUtils.showProgressWithMessage(this, "");
            ((ShopPresenterImpl) getPresenter()).loadPayGuides(false);
            // This flag makes onPayGuidesLoaded call onUnlockClicked again, which reopens the
            // picker before purchasing.
            isPlaying = true;
            return;
        }
        // The first loaded pay guide's item is always the one bought.
        callbackManager.setProductIds(new String[]{payEntities.get(0).payItem.itemId});
        callbackManager.prepare();
        callbackManager.purchase(payEntities.get(0).payItem);
    }

    @Override
    public void onStop2() {
        actionBarView.setVisibility(View.VISIBLE);
        actionBarView.setEnabled(true);
    }

    @Override
    public SubtitleEditor getSceneEditor() {
        return captionPresenter;
    }

    public final boolean hasFlowerPayText() {
        if (editDataManager == null) return false;
        for (final WordInfo wordInfo : editDataManager.getWords()) {
            if (wordInfo.getFlowerTextInfo() != null && wordInfo.getFlowerTextInfo().isNeedPay()) return true;
        }
        return false;
    }

    public final int getTotalDuration2() {
        int total = 0;
        final int sceneCount = sceneList.size();
        for (int i = 0; i < sceneCount; i++) {
            Scene scene = sceneList.get(i);
            // Each scene is converted to milliseconds separately, so any rounding adds up per
            // scene.
            total += EditorUtils.secondsToMillis(scene.getDuration());
        }
        return total;
    }

    public final void showWordMenu(int selectType, int mType) {
        if (previewContainer == null) return;
        if (editDataManager == null || pager == null) return;
        // The red dot is cleared once, and the change is saved so it stays hidden.
        if (findView(R.id.iv_text_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_text_red).setVisibility(View.GONE);
            ConfigMng.getInstance().putBoolean2("key_speech_is_show_text_new", false);
            ConfigMng.getInstance().commit();
        }
        previewContainer.setVisibility(View.VISIBLE);
        editDataManager.setEditMode(3);
        editMenuFragment = pager.getEditMenu();
        editMenuFragment.selectMenuType(3);
        enterEditMode();
        setControlsEnabled(true);
        // The subtitle panel opens automatically only when there are no words yet and a type was
        // given.
        if (editDataManager.getWords().size() <= 0 && selectType != -1) {
            pager.showSubText(selectType, mType);
        }
    }

    public final void updateTimeText(int position) {
        // When canDeleteSingleVideo holds, the label always shows the time for 0.
        if (canDeleteSingleVideo()) {
            position = 0;
        }
        currentTimeText.setText(formatTime(position));
    }

    @Override
    public ArrayList<SoundInfo> getAudioList() {
        return editDataManager.getRecordings();
    }

    @Override
    public float getTransitionDuration(ArrayList<TransitionObject> sels, int index) {
        UiLogger.logLink("==onTransition==");
        pausePlayback();
        onPause2();
        autoSeekTarget = 0;
        int timeMs;
        if (sels.size() > 1) {
            float lastTime = 0;
            for (int i = 0; i < sels.size() && i < sceneList.size(); i++) {
                TransitionObject to = sels.get(i);
                Scene scene = sceneList.get(i);
                // The first transition is limited to half its scene. Each later one is limited to
                // what the previous transition left of its scene. A computed 0 makes the next step
                // act like the first.
                lastTime = Math.min(lastTime == 0 ? scene.getDuration() / 2 : (scene.getDuration() - lastTime), to.getDuration());
                if ((i + 1) < sceneList.size()) {
                    // This also keeps the transition within half of the following scene and within
                    // 10.
                    lastTime = Math.min(Math.min(lastTime, sceneList.get(i + 1).getDuration() / 2), 10);
                }
                to.setDuration((long) (lastTime * 1000));

                virtualVideo.removeTransition(scene);
                scene.setTransition(sels.get(i));
                virtualVideo.updateTransition(scene);
                autoSeekTarget = i == currentIndex2 ? (int) to.getDuration() : autoSeekTarget;
            }
            showError2(getString(R.string.index_txt_success));
            timeMs = 0;
        } else {
            if (index != -1) {
                currentIndex2 = index;
            }
            TransitionObject to = sels.get(0);
            if (currentIndex2 < 0 || currentIndex2 >= sceneList.size()) {
                lastSeekTime = 0;
                currentIndex2 = getTrackCount();
            }
            Scene scene = sceneList.get(currentIndex2);
            virtualVideo.removeTransition(scene);
            // This caps the transition at half the scene length and at 10 s. A 3 s scene allows
            // 1500 ms; a 30 s scene is capped at 10000 ms.
            timeMs = (int) Math.min((int) (scene.getDuration() * 1000) / 2, 10000.0F);
            to.setDuration(Math.min(to.getDuration(), timeMs));
            scene.setTransition(sels.get(0));
            virtualVideo.updateTransition(scene);
            autoSeekTarget = (int) to.getDuration();
        }
        // Preview the transition around the end of the selected scene
        if (index == -1) {
            autoSeekTarget = Math.max(1500, autoSeekTarget * 2);
            autoSeekFrom = getSceneBounds(currentIndex2)[1] - autoSeekTarget / 2;
            autoSeekTarget = autoSeekFrom + autoSeekTarget;
            setClipState(autoSeekFrom, false);
            isPreviewing = true;
            videoView.postDelayed(this::onTransitionSettled, 300);
        }
        // The multi-scene path always returns 0 seconds.
        return EditorUtils.millisToSeconds(timeMs);
    }

    public final boolean hasAudioTracks() {
        return editDataManager.getMosaics().size() > 0;
    }

    public int[] getSceneRange(List<Scene> scenes, int index) {
        // -1 stands for the current scene.
        if (index == -1) {
            index = currentIndex;
        }
        int sceneStart = 0;
        int sceneEnd;
        // An empty list gives {0, 0} rather than failing on the lookup.
        if (scenes.size() == 0) {
            return new int[]{0, 0};
        }
        // An index past either end is clamped to the first or last scene. With durations of 2 s, 3
        // s and 4 s, index 1 gives {2000, 5000}.
        index = Math.max(0, Math.min(index, scenes.size() - 1));
        for (int i = 0; i < index; i++) {
            sceneStart += EditorUtils.secondsToMillis(scenes.get(i).getDuration());
        }
        sceneEnd = EditorUtils.secondsToMillis(scenes.get(index).getDuration());
        sceneEnd += sceneStart;
        return new int[]{sceneStart, sceneEnd};
    }

    // Which items a tap on the preview may select depends on the current edit mode.
    public final void handleTouchAt(float tx, float ty) {
        if (editDataManager == null) return;
        // Taps are ignored while the menu fragment is clickable.
        if (findView(R.id.ll_menu_fragment).isClickable()) return;
        int mode = editDataManager.getEditMode();
        if (mode == 0) {
            // In mode 0 the first hit wins, in this order: item, collage, sticker, graffiti,
            // caption.
            if (selectItemAt(tx, ty, true)) return;
            if (selectCollageAt(tx, ty, true)) return;
            if (hitSticker(tx, ty, true)) return;
            if (hitGraffiti(true)) return;
            hitCaption(tx, ty);
        } else if (mode == 3) {
            selectItemAt(tx, ty, false);
        } else if (mode != 5 && mode != 20) {
            if (mode == 9) {
                if (!hitCollage(tx, ty, false)) {
                    selectCollageAt(tx, ty, false);
                    hitSticker(tx, ty, false);
                }
            } else if (mode == 12) {
                hitGraffiti(false);
            }
        } else if (!hitCollage(tx, ty, false)) {
            selectCollageAt(tx, ty, false);
            hitSticker(tx, ty, false);
        }
    }
}
