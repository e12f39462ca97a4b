package com.cylerix.edit;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.models.type.VReverseType;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.function.audio.EditMusicFragment;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import java.util.ArrayList;
import java.util.List;
import app.common.data.model.ItemInfo;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.permission.AnimatorUtils;
import app.draft.save.DraftSaveManager;
import app.editor.host.EditorView;
import app.editor.media.MediaReverser;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.SubtitleEditor;
import app.statusbar.StatusBarUtils;
import app.shop.contract.ShopContract;
import app.editor.ui.helper.ActionBarHelper;
import app.media.CollageThumbLoader;
import app.media.EditorUtils;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public static boolean isRunning;
    public ExtSeekBar2 seekBar;
    public RelativeLayout contentLayout;
    public ImageView backButton;
    public View rootView;
    public long lastSeekTime;
    public int currentIndex;
    public Size videoSize;
    public ImageView btnAdd;
    public AppCompatImageView btnPreview;
    public TextView currentPosDurationText;
    public TextView durationLabel;
    public CenterlineView centerLine;
    public String sourcePath;
    public ThumbHorizontalScrollView thumbScrollView;
    public String exportPath;
    public List<ItemInfo> itemInfoList;
    public View tipView;
    public MatchCutDataView matchCutDataView;
    public DataGroupView dataGroupView;
    public AiVolumeNailLineGroup aiVolumeLineGroup;
    public ActionBarHelper actionBarHelper;
    public ThumbNailLineGroupController thumbNailController;
    public EditorPanelController fragmentController;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataManager;
    public SubtitleEditor captionPresenter;
    public boolean mLoadSuccess;
    public long lastExportClickTime;
    public FrameLayout previewContainer;
    public String endingPath;
    public EditDragMediaView dragMediaView;
    public FrameLayout menuIndicator;
    public boolean exporting;
    public ImageView playButton2;
    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public int screenHeight;
    public TextView currentPositionText;
    public TextView durationText;
    public String logTag = "EditActivity";
    public boolean isAutoPlay = true;
    public ExportConfiguration exportConfiguration = null;
    public int totalDuration = 0;
    public float scrollOffset = 0.0F;
    public List<Scene> sceneList = new ArrayList<>();
    public List<Scene> sceneListCopy = new ArrayList<>();
    public boolean fullScreen = false;
    public boolean firstFocus = true;
    public boolean firstResume = true;
    public boolean firstLoad = true;
    public int playMode = 1;
    public int sourceAction = -1;
    public int editMode2 = 1;
    public boolean autoScrollEnabled = false;
    public int autoCutStep = 0;
    /**
     * Created during activity construction, so it runs on the main thread's looper. Returning
     * false lets Handler.handleMessage run as well.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            EditActivity.onHandleMessage(EditActivity.this, msg);
            return false;
        }
    });
    public boolean isDestroyRelease = false;
    public boolean isVipUnlocked = false;
    public boolean guideShown = false;

    public final void reverseCollage(CollageInfo collageInfo) {
        if (collageInfo == null) {
            return;
        }
        new MediaReverser(this).reverse(collageInfo.getMediaObject(), VReverseType.REVERSE_AUDIO, new MediaReverser.OnReverseListener() {
            private void refreshAfterReverse() {
                if (!EditActivity.this.isFinishing() && !EditActivity.this.isDestroyed()) {
                    EditActivity.getDataGroupViewOf(EditActivity.this).invalidate();
                    EditActivity activity = EditActivity.this;
                    activity.videoView.seekTo(activity.getCurrentPosition());
                }
            }

            @Override
            public void onReverseComplete(MediaObject reversed) {
                // A null result ends the callback with no toast, no step and no change to the
                // collage.
                if (reversed != null) {
                    AgentEvent.report("reverse_success");
                    EditActivity activity = EditActivity.this;
                    EditActivity.recordStep(activity, activity.getString(R.string.index_txt_reverse), 5);
                    // carry the original clip's settings over to the reversed media
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    reversed.setTimeRange(mediaObject.getTimeRangeStart(), mediaObject.getTimeRangeEnd());
                    reversed.setCropRect(mediaObject.getCropRect());
                    reversed.getExtraParams().setValue(mediaObject.getExtraParams().getValue());
                    reversed.setSpeed(mediaObject.getSpeed());
                    // replaceMedia must run before setMedia. It reads collageInfo.getMediaObject()
                    // as the old media, which setMedia then replaces with the reversed one.
                    EditActivity.getMediaEditor(EditActivity.this).replaceMedia(collageInfo.getMediaObject(), reversed);
                    collageInfo.setMedia(reversed, null);
                    EditActivity.this.editDataManager.markChanged(5);
                    EditActivity.showToast(EditActivity.this, R.string.index_txt_success);
                    EditActivity activity1;
                    TimeDataInfo<CollageInfo> info = new TimeDataCollage(activity1 = EditActivity.this, collageInfo,
                            EditActivity.getDataGroupViewOf(activity1).getIndex());
                    // The timeline item length comes from the reversed media's duration in
                    // seconds, converted to milliseconds, e.g. 3.5 s gives 3500.
                    info.setTime(EditorUtils.secondsToMillis(reversed.getDuration()));
                    EditActivity.getDataGroupViewOf(EditActivity.this).setDataItem(info, EditActivity.getDataGroupViewOf(EditActivity.this).getIndex());
                    TimeDataInfo currentData = EditActivity.getDataGroupViewOf(EditActivity.this).getCurrentData();
                    if (currentData != null) {
                        CollageThumbLoader loader = CollageThumbLoader.getInstance();
                        EditActivity activity2 = EditActivity.this;
                        loader.load(activity2, activity2.editDataManager.getCollages(), currentData.getIndex());
                    }
                    int index = EditActivity.getDataGroupViewOf(EditActivity.this).getIndex();
                    // Runs 500 ms later, so refreshAfterReverse checks that the activity is not
                    // finishing or destroyed before touching views.
                    EditActivity.getThumbNailController(EditActivity.this).postDelayed(() -> refreshAfterReverse(), 500L);
                    EditActivity.getMenuController(EditActivity.this).setPreviewIndex(index);
                }
            }
        });
    }

    @Override
    public void setEditable(boolean editable, boolean isFirst) {
        setTrackVisible(editable, getCurrentPosition());
    }

    @Override
    public int getVolume() {
        return sceneList.size();
    }

    /**
     * Counts only paid backgrounds whose type is not -5. hasPaidSceneBackground checks the -5 type
     * alone, so the two split paid backgrounds between them.
     */
    public final boolean hasPaidBackground() {
        for (Scene scene : this.sceneList) {
            BackgroundObject background = scene.getBackground();
            // Backgrounds without a tag, or without a background object, are not paid.
            BackgroundParams backgroundParams = background != null && background.getTag() != null ? (BackgroundParams) background.getTag() : null;
            if (backgroundParams != null && backgroundParams.isNeedPay() && backgroundParams.getType() != -5) {
                return true;
            }
        }
        return false;
    }

    /**
     * A canvas scale of 0 falls back to the width/height ratio stored by updatePreviewSize.
     * setPreviewAspectRatio is called only when the value differs.
     */
    public final void updatePreviewAspect() {
        float f = this.editDataManager.getCanvasScale();
        if (f == 0.0f) {
            f = this.scrollOffset;
        }
        if (f != this.videoView.getPreviewAspectRatio()) {
            UiLogger.logDebug(this.logTag, "asp:" + f);
            this.videoView.setPreviewAspectRatio(f);
        }
    }

    public final void toggleFullScreen() {
        if (!this.fullScreen) {
            // The playing state is captured before pausePlayback so playback can be resumed inside
            // full screen.
            boolean playing = isVideoPlaying();
            this.fullScreen = true;
            pausePlayback();
            if (this.editDataManager.getEditMode() != 0) {
                this.fragmentController.hideFragment();
                refreshMenuState();
            }
            if (CoreUtils.isIceCreamSandwichOrLater()) {
                // immersive full screen: hide navigation and status bars
                this.rootView.setSystemUiVisibility(5894);
            }
            this.contentLayout.setVisibility(View.GONE);
            findView(R.id.rl_play).setVisibility(View.GONE);
            findView(R.id.rl_menu).setVisibility(View.GONE);
            findView(R.id.fragment).setVisibility(View.GONE);
            findView(R.id.ll_full_screen).setVisibility(View.VISIBLE);
            this.durationText.setText(formatTime(totalDuration));
            // Maps the play position onto the seek bar range, e.g. 2500 of 10000 ms with max 100
            // gives 25. Within 10 ms of the end the bar is forced to 100, whatever its max. With
            // totalDuration 0 that end check always holds, so the bar shows 100.
            int progress = (int) ((getPlayPosition(false) * 1.0f / totalDuration * this.seekBar.getMax()));
            if (totalDuration - 10 <= getPlayPosition(false)) {
                progress = 100;
            }
            this.seekBar.setProgress(progress);
            this.currentPositionText.setText(formatTime(getPlayPosition(false)));
            if (playing) {
                onPlayPauseClicked();
            }
        } else {
            this.fullScreen = false;
            if (CoreUtils.isIceCreamSandwichOrLater()) {
                // Keeps only the layout-fullscreen flag, bringing the system bars back.
                this.rootView.setSystemUiVisibility(1024);
            }
            // Orientation 6 is sensor landscape. Leaving full screen returns to portrait (1).
            if (getRequestedOrientation() == 6) {
                setRequestedOrientation(1);
            }
            this.contentLayout.setVisibility(needsUpgrade() ? View.VISIBLE : View.GONE);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
            findView(R.id.rl_menu).setVisibility(View.VISIBLE);
            findView(R.id.fragment).setVisibility(View.VISIBLE);
            findView(R.id.ll_full_screen).setVisibility(View.GONE);
            // Converts the bar back to milliseconds, e.g. 50 of 100 over 8000 ms gives 4000. When
            // that is at or after 10 ms before the current position, the seek goes 10 ms earlier,
            // to 3990.
            int progress = (int) ((seekBar.getProgress() * 1.0f / seekBar.getMax() * totalDuration));
            int seekTime = progress;
            if (progress >= getPlayPosition(false) - 10) {
                seekTime = progress - 10;
            }
            setClipState(seekTime, true);
            pausePlayback();
            // onFullScreenExited runs 100 ms after the layout change, with playback paused.
            this.videoView.postDelayed(() -> onFullScreenExited(), 100L);
        }
        this.videoView.refreshPreview();
    }

    /**
     * All five menu buttons are cleared before one is selected. An unknown id leaves none selected
     * and moves the indicator to x = -10 dp.
     */
    public final void selectMenuButton(int viewId) {
        int offset = DisplayUtil.dpToPx(10.0F);
        int btn_menu_edit = R.id.btn_menu_edit;
        findView(btn_menu_edit).setSelected(false);
        int btn_menu_audio = R.id.btn_menu_audio;
        findView(btn_menu_audio).setSelected(false);
        int btn_menu_effect = R.id.btn_menu_effect;
        findView(btn_menu_effect).setSelected(false);
        int btn_menu_word = R.id.btn_menu_word;
        findView(btn_menu_word).setSelected(false);
        int btn_menu_filter = R.id.btn_menu_filter;
        findView(btn_menu_filter).setSelected(false);
        float indicatorX;
        if (viewId == btn_menu_edit) {
            editMode2 = 1;
            findView(btn_menu_edit).setSelected(true);
            indicatorX = findView(btn_menu_edit).getX();
        } else if (viewId == btn_menu_audio) {
            findView(btn_menu_audio).setSelected(true);
            editMode2 = 4;
            indicatorX = findView(R.id.fl_Audio).getX();
        } else if (viewId == btn_menu_effect) {
            findView(btn_menu_effect).setSelected(true);
            editMode2 = 20;
            indicatorX = findView(R.id.fl_menu_effect).getX();
        } else if (viewId == btn_menu_word) {
            findView(btn_menu_word).setSelected(true);
            editMode2 = 3;
            indicatorX = findView(R.id.fl_text).getX();
        } else if (viewId == btn_menu_filter) {
            editMode2 = 7;
            findView(btn_menu_filter).setSelected(true);
            indicatorX = findView(R.id.fl_filter).getX();
        } else {
            indicatorX = 0.0F;
        }
        // The indicator is shifted 10 dp left of the chosen item. Items other than edit use their
        // container frame's x.
        float translation = indicatorX - offset;
        AnimatorUtils.translateX(menuIndicator, 250L, translation);
    }

    @Override
    public ArrayList<SoundInfo> getMusicList() {
        return editDataManager.getMusicTracks();
    }

    @Override
    public void setPaused(boolean paused) {
        // The preview button may not be bound yet. Until then the call does nothing.
        if (this.btnPreview == null) {
            return;
        }
        // The preview button is enabled only while paused.
        this.btnPreview.setEnabled(paused);
    }

    @Override
    public void setTitle2(String title) {
        // Sent as message 33 through messageHandler, so onHandleMessage applies the title on that
        // handler's thread whatever thread calls this.
        Message message = Message.obtain();
        message.what = 33;
        message.obj = title;
        this.messageHandler.sendMessage(message);
    }

    /**
     * Applies only when isSingleDeletableVideo holds. The first media of the first scene is
     * stretched to the latest caption end when that exceeds every sound and collage end and
     * fitToMax is set. Otherwise it is trimmed to 0.2 s. For example, captions ending at 7500 ms
     * against others at 6000 give a 0 to 7.5 s trim.
     */
    public final void extendTimelineToLastItem(boolean fitToMax) {
        if (isSingleDeletableVideo()) {
            int maxEnd = 0;

            for (SoundInfo soundInfo : this.editDataManager.copyRecordings()) {
                if (soundInfo.getMusic().getTrimEnd() > maxEnd) {
                    maxEnd = soundInfo.getEnd();
                }
            }

            for (SoundInfo soundInfo : this.editDataManager.copyEffectSounds()) {
                if (soundInfo.getMusic().getTrimEnd() > maxEnd) {
                    maxEnd = soundInfo.getEnd();
                }
            }

            for (SoundInfo soundInfo : this.editDataManager.getMusicTracks()) {
                if (soundInfo.getMusic().getTrimEnd() > maxEnd) {
                    maxEnd = soundInfo.getEnd();
                }
            }

            for (CollageInfo collageInfo : this.editDataManager.getCollages()) {
                if (collageInfo.getEnd() > maxEnd) {
                    maxEnd = (int) collageInfo.getEnd();
                }
            }

            int wordEnd = 0;
            for (WordInfo wordInfo : this.editDataManager.getWords()) {
                if (wordInfo.getEnd() > wordEnd) {
                    wordEnd = (int) wordInfo.getEnd();
                }
            }

            try {
                MediaObject mediaObject = this.sceneList.get(0).firstMediaObject();
                if (wordEnd > maxEnd && fitToMax) {
                    mediaObject.setTrim(0.0f, EditorUtils.millisToSeconds(wordEnd));
                    mediaObject.setTimeRange(0.0f, EditorUtils.millisToSeconds(wordEnd));
                } else {
                    mediaObject.setTrim(0.0f, 0.2f);
                    mediaObject.setTimeRange(0.0f, 0.2f);
                }
                setEditable(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void updatePreviewSize() {
        // The size is reset to the preview maximum before fitSize adjusts it for the scenes and
        // canvas scale.
        this.videoSize.setSize(this.videoView.getPreviewMaxWH(), 0);
        VirtualUtils.fitSize(this.sceneList, this.editDataManager.getCanvasScale(), this.videoSize);
        // Stores the fitted preview's width/height ratio, e.g. 1080x1920 gives 0.5625. The 0.0f
        // forces float division.
        this.scrollOffset = this.videoSize.getWidth() / (this.videoSize.getHeight() + 0.0f);
    }

    public final void refreshCurrentItemMenu() {
        int editMode = this.editDataManager.getEditMode();
        final TimeDataInfo currentData = this.dataGroupView.getCurrentData();
        // For every mode except 1, currentData is non-null past this check, so the mode 3 and 20
        // branches may dereference it.
        if (currentData != null || editMode == 1) {
            boolean z = true;
            if (editMode == 3) {
                if (currentData.getType() == 31) {
                    if (this.editDataManager.getSticker(currentData.getIndex()) != null) {
                        this.captionPresenter.refreshAfterEdit(false);
                        setTimelineZoom(31);
                        postRefresh(81, false);

                    }
                } else if (currentData.getType() == 30) {
                    WordInfo word = this.editDataManager.getWord(currentData.getIndex());
                    if (word != null) {
                        this.captionPresenter.applyCaptionChange(false, null);
                        setTimelineZoom(30);
                        List<AnimationObject> anims = word.getCaptionObject().getAnimations();
                        // The second postRefresh argument says whether the caption has any
                        // animations.
                        postRefresh(80, anims != null ? anims.size() > 0 : false);
                    }
                }
            } else if (editMode == 20) {
                CollageInfo currentCollage = this.editDataManager.getCollage(currentData.getIndex());
                if (currentCollage != null) {
                    this.fragmentController.applyVolume(false, -1.0f);
                    // z is false when the collage media has no animation groups, null or empty.
                    if (currentCollage.getMediaObject().getAnimGroups() == null) {
                        z = false;
                    } else if (currentCollage.getMediaObject().getAnimGroups().size() <= 0) {
                        z = false;
                    }
                    postRefresh(82, z);
                }
            } else if (editMode != 1) {
            } else {
                if (!checkEditAllowed(false)) {
                    return;
                }
                refreshCurrentScene(false);
            }
        }
    }

    public final void onAutoExportClick() {
        AgentEvent.report("auto_export_click");
        AgentEvent.report("export_click");
        showExportDialog();
    }

    @Override
    public void setVisibleState(boolean applyChange, boolean reselect) {
        if (this.fragmentController.getCurrentPanelFragment() instanceof EditMusicFragment) {
            showBottomBarAnimated();
        }
        onPause2();
        hideMenuFragmentAndRefresh();
        updateMuteState();
        int editMode = this.editDataManager.getEditMode();
        if (editMode == 11) {
            pausePlayback();
            if (applyChange) {
                setEditable(true, false);
            }
            this.thumbNailController.setIndex(this.currentIndex);
            restoreMenuLayout();
        } else if (editMode == 10) {
            this.editDataManager.setEditMode(20);
        } else if (editMode == 6) {
            if (applyChange) {
                setEditable(true, false);
            }
        } else if (editMode == 20) {
            // In mode 20 a selected collage keeps its index across the timeline refresh. Other
            // selections only become editable when applyChange is set.
            if (this.dataGroupView.getCurrentData() instanceof TimeDataCollage) {
                this.thumbNailController.setShowMute(true);
                this.editMenuFragment.updatePipVolumeText();
                int index = this.dataGroupView.getIndex();
                updateProgress(getCurrentPosition(), false, true);
                this.fragmentController.setPreviewIndex(index);
                refreshTimeline(true);
                this.dataGroupView.setIndex(index);
            } else if (applyChange) {
                setEditable(true, false);
            }
        } else if (editMode == 5) {
            // The data group index is saved before refreshTimeline and restored after it.
            int index2 = this.dataGroupView.getIndex();
            updateProgress(getCurrentPosition(), false, true);
            this.fragmentController.setPreviewIndex(index2);
            refreshTimeline(true);
            this.dataGroupView.setIndex(index2);
        } else if (editMode == 3) {
            if (applyChange) {
                if (canDeleteSingleVideo()) {
                    setEditable(true, false);
                }
                this.editMenuFragment.restoreMenuType();
                this.dataGroupView.start(this.editDataManager);
            } else if (this.dataGroupView.getCurrentData() != null && reselect) {
                onDataSelected(this.dataGroupView.getIndex(), this.dataGroupView.getCurrentData().getType());
            }
        } else if (editMode == 13) {
            refreshMenuState();
            this.thumbNailController.invalidate();
            this.editDataManager.setEditMode(0);
        } else if (editMode == 9) {
            this.editDataManager.setEditMode(20);
        } else if (editMode == 4) {
            this.editMenuFragment.updateAudioVolumeText();
            this.thumbNailController.setShowMute(true);
            setEditable(false, false);
            this.dataGroupView.refreshMatchCutData();
            this.thumbNailController.refreshMatchCutData();
        } else if (editMode == 1) {
            copyScenes();
            this.thumbNailController.setShowMute(true);
            this.editMenuFragment.setVolumeText(getCurrentScene());
            // Without reselect, the drag media and position listeners are updated only while level
            // two is visible.
            if (!reselect) {
                if (this.editMenuFragment.isLevelTwoVisible()) {
                    this.thumbNailController.setIndex(getTrackCount());
                    updateDragMedia(true, true);
                    notifyPositionListeners(getCurrentPosition(), false);
                }
            } else {
                if (this.editMenuFragment.isLevelTwoVisible()) {
                    this.thumbNailController.setIndex(getTrackCount());
                }
                updateDragMedia(false, true);
                notifyPositionListeners(getCurrentPosition(), false);
            }
            this.dataGroupView.refreshMatchCutData();
            this.thumbNailController.refreshMatchCutData();
        } else if (editMode == 60) {
            this.thumbNailController.setShowMute(true);
        }
        this.currentPosDurationText.setVisibility(View.VISIBLE);
        this.durationLabel.setVisibility(View.VISIBLE);
        // The edit mode is read again because the branches above may change it: 10 and 9 switch to
        // 20, 13 switches to 0.
        int editModePop = this.editDataManager.getEditMode();
        if (editModePop == 2 || editModePop == 8) {
            restoreMenuLayout();
        }
        setControlsEnabled(true);
        // Level two is closed. It stays expanded only when there are several items and the mode is
        // not 1.
        this.editMenuFragment.toggleLevelTwo(false, this.editMenuFragment.hasMultipleItems() && editModePop != 1);
        if (editModePop != 1 && editModePop != 8) {
            this.btnAdd.setVisibility(View.GONE);
            setBusyState(false);
        }
        if (editModePop != 8) {
            this.btnPreview.setVisibility(View.GONE);
        }
        if (editModePop == 1 && !this.editMenuFragment.isLevelTwoVisible()) {
            this.centerLine.setMode(0);
            setThumbScrollTop(false);
            setTimeLineVisible(true);
        }
        this.videoView.refreshPreview();
        // The draft is saved with the mode in effect after this method's changes.
        DraftSaveManager.getInstance().save(editModePop);
        // The menu tab resets to 0 after 300 ms.
        this.playButton2.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditActivity.setMenuTab(EditActivity.this, 0);
            }
        }, 300L);
        // continue the auto-beat guide at the step it was left
        if (editModePop != 4 || this.autoCutStep != 2) {
            if (editModePop != 4 || this.autoCutStep != 3) {
                if ((editModePop != 4 && editModePop != 1) || this.autoCutStep != 4) {
                    if ((editModePop != 4 && editModePop != 1) || this.autoCutStep != 5) {
                        onVisibilityChanged(true);
                    } else {
                        this.playButton2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AgentEvent.report("autobeat_addvideopoint_success");
                                getMenuController(EditActivity.this).showAutoCut(5);
                                EditActivity.refreshSceneListOf(EditActivity.this);
                                if (getDataGroupViewOf(EditActivity.this) != null) {
                                    getDataGroupViewOf(EditActivity.this).refreshMatchCutData();
                                }
                                if (getThumbNailController(EditActivity.this) != null) {
                                    getThumbNailController(EditActivity.this).refreshMatchCutData();
                                }
                            }
                        }, 450L);
                        findView(R.id.ll_control).setVisibility(View.VISIBLE);
                    }
                } else {
                    this.playButton2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AgentEvent.report("autobeat_addvideo_success");
                            getMenuController(EditActivity.this).showAutoCut(4);
                        }
                    }, 450L);
                }
            } else {
                this.playButton2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AgentEvent.report("autobeat_addaudiopoint_success");
                        getMenuController(EditActivity.this).showAutoCut(3);
                    }
                }, 450L);
                findView(R.id.ll_control).setVisibility(View.VISIBLE);
            }
        } else {
            this.editDataManager.showStep(getString(R.string.index_txt_adjustment), 19, true);
            this.playButton2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMenuController(EditActivity.this).showAutoCut(2);
                }
            }, 450L);
        }
        // The save-draft tip is scheduled only when a source action was given and no auto-beat
        // step is in progress.
        if (this.sourceAction != -1 && this.autoCutStep <= 0) {
            this.actionBarHelper.scheduleSaveDraftTip(this, this.screenHeight);
        }
        int step = this.autoCutStep;
        // The reduction button stays hidden while the auto-beat guide is on steps 1 to 4.
        if (step < 5 && step > 0) {
            findView(R.id.btn_reduction).setVisibility(View.GONE);
        }
    }

    @Override
    public RectF getRect() {
        // Returns null before the drag view exists.
        if (this.dragMediaView == null) {
            return null;
        }
        this.dragMediaView.setVisibility(View.VISIBLE);
        // Centres the drag view over the preview by half the size difference, using integer
        // division before the cast. For example, widths 1081 and 900 give 90.
        float dragWidth = (float) ((this.dragMediaView.getWidth() - this.previewContainer.getWidth()) / 2);
        float dragHeight = (float) ((this.dragMediaView.getHeight() - this.previewContainer.getHeight()) / 2);
        MediaObject mediaObject = getCurrentScene().firstMediaObject();
        // Below API 24 the offset also includes the preview's top and, unless the status bar is
        // translucent, the status bar height.
        if (Build.VERSION.SDK_INT < 24) {
            dragHeight += (float) findView(R.id.llPreview).getTop();
            if (!isTranslucentStatusBar()) {
                dragHeight += (float) StatusBarUtils.getStatusBarHeight(this);
            }
        }
        this.dragMediaView.setTranX(dragWidth, dragHeight);
        // Media with animation groups is positioned through updateMediaRect, other media through
        // applyMediaRect.
        if (mediaObject.getAnimGroups() == null || mediaObject.getAnimGroups().size() <= 0) {
            applyMediaRect(mediaObject, false);
        } else {
            updateMediaRect(mediaObject, false);
        }
        // Returns a new RectF with the show rect's values, so the caller gets its own object. The
        // drag view is left visible.
        RectF rectF = new RectF();
        RectF showRect = this.dragMediaView.getShowRect();
        rectF.left = showRect.left;
        rectF.right = showRect.right;
        rectF.top = showRect.top;
        rectF.bottom = showRect.bottom;
        updateDragMedia(false, false);
        return rectF;
    }

    public final boolean hasPaidSceneBackground() {
        for (Scene scene : this.sceneList) {
            BackgroundObject background = scene.getBackground();
            BackgroundParams backgroundParams = background != null && background.getTag() != null ? (BackgroundParams) background.getTag() : null;
            if (backgroundParams != null && backgroundParams.isNeedPay() && backgroundParams.getType() == -5) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first media is disabled and kept at its aspect ratio, with image animation cleared.
     */
    public final void setSceneDefaults(Scene scene) {
        MediaObject firstMediaObject = scene.firstMediaObject();
        firstMediaObject.setClearImageAnimation(true);
        firstMediaObject.setEnabled(false);
        firstMediaObject.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
    }

    public final void enterPreviewState() {
        this.previewContainer.setVisibility(View.VISIBLE);
        this.editDataManager.setEditMode(5);
        this.editMenuFragment.selectMenuType(4);
        enterEditMode();
        setControlsEnabled(true);
        resetPlaybackState();
    }

    public final void onExportClickDebounced() {
        // Clicks within 1000 ms of the last accepted one are ignored. The timestamp is updated
        // only for accepted clicks, so a click at 1500 ms after one at 0 goes through.
        if (System.currentTimeMillis() - this.lastExportClickTime < 1000L) {
            return;
        }
        this.lastExportClickTime = System.currentTimeMillis();
        AgentEvent.report("export_click");
        AgentEvent.report("generate");
        showExportDialog();
    }

    @Override
    public int getTrackCount() {
        // Without a scroll view or scenes, the stored index is returned unchanged, possibly
        // negative.
        if (this.thumbScrollView == null || this.sceneList.size() == 0) {
            return this.currentIndex;
        }
        // The index is recomputed when it is out of range or the last seek is more than 200 ms
        // old. Otherwise the cached value is reused. A negative result is clamped to 0.
        if (this.currentIndex < 0 || this.currentIndex >= this.sceneList.size() || System.currentTimeMillis() - this.lastSeekTime > 200) {
            updateSceneIndex();
        }
        int i = this.currentIndex;
        if (i < 0) {
            i = 0;
        }
        this.currentIndex = i;
        return this.currentIndex;
    }

    /**
     * Pending when a watermark is set or the tracker panel is visible.
     */
    public final boolean hasPendingWork() {
        if (this.editDataManager.getWatermarkInfo() != null) {
            return true;
        }
        EditorPanelController fragmentController = this.fragmentController;
        return fragmentController != null && fragmentController.isTrackerVisible();
    }

    /**
     * Starts 100 ms before the end of the timeline and subtracts the hidden scene time of the last
     * sound item. For example, totalDuration 5000 gives 4900 before the subtraction. Returns 0
     * when there is no sound item at that index.
     */
    public final int computeRefreshProgress() {
        int mDuration = this.totalDuration - 100;
        int index = this.aiVolumeLineGroup.getSoundInfoAllSize() - 1;
        UiLogger.logLink("=refreshProgress= index:" + index + ",mDuration:" + this.totalDuration);
        SoundInfo soundInfo = this.aiVolumeLineGroup.getSoundInfo(index);
        if (soundInfo == null) {
            return 0;
        }
        if (soundInfo.getMode() != 1) {
            // With a positive duration but only one sound item (index 0), the result is 0. A
            // totalDuration of exactly 100 gives 0 here, and the hidden time is then subtracted
            // from 0.
            if (mDuration > 0 && index - 1 >= 0) {
                mDuration -= this.aiVolumeLineGroup.getHideSceneTime(index, mDuration);
            } else if (mDuration == 0) {
                mDuration -= this.aiVolumeLineGroup.getHideSceneTime(index, 0);
            } else {
                mDuration = 0;
            }
        } else if (mDuration == this.totalDuration) {
            AiVolumeNailLineGroup aiVolumeNailLineGroup = this.aiVolumeLineGroup;
            mDuration -= aiVolumeNailLineGroup.getHideSceneTime(aiVolumeNailLineGroup.getSoundInfoAllSize() - 1, mDuration);
        } else if (this.aiVolumeLineGroup.getSwitchSceneByIndex(50 + mDuration) == index) {
            mDuration -= this.aiVolumeLineGroup.getHideSceneTime(index, 0);
        } else {
            int switchSceneByIndex = this.aiVolumeLineGroup.getSwitchSceneByIndex(mDuration + 50);
            mDuration = (mDuration <= 0 || switchSceneByIndex - 1 < 0) ? mDuration - this.aiVolumeLineGroup.getHideSceneTime(switchSceneByIndex, 0) : mDuration - this.aiVolumeLineGroup.getHideSceneTime(switchSceneByIndex, mDuration);
        }
        return mDuration;
    }
}
