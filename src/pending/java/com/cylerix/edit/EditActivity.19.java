package com.cylerix.edit;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.matchcut.AutoCutStepFragment;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.edit.TimelineView;
import java.util.ArrayList;
import java.util.List;

import app.dialog.SimpleDialog;
import app.draft.save.DraftSaveManager;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.KeyframeHandler;
import app.editor.controller.SubtitleEditor;
import app.editor.host.EditorView;
import app.editor.log.UiLogger;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.shop.contract.ShopContract;
import app.shop.presenter.ShopPresenter;
import ui.aiautoclip.AutoClipController;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView,
        ShopContract.ShopView {
    public ExtSeekBar2 playerSeekBar;
    public RelativeLayout clControlExport;
    public long mOldCurrentDuration;
    public int currentIndex;
    public int mVideoQuality;
    public Size resolution;
    public RelativeLayout mActionBarLayout;
    public long mSeekTime;
    public TextView tvCurrentDuration;
    public CenterlineView centerlineView;
    public LinearLayout llMenuViews;
    public TimelineView timelineView;
    public DataTimeLineView dataTimeLineView;
    public MatchCutDataView matchCutDataView;
    public DataGroupView dataGroupView;
    public LinearLayout llDataGroup;
    public AiThumbNailLineGroup aiThumbLineGroup;
    public AiVolumeNailLineGroup aiVolumeLineGroup;
    public View btn_add;
    public ThumbNailLineGroupController thumbNailLineGroupController;
    public AutoClipController backController;
    public EditorPanelController menuController;
    public EditDataHandler editDataManager;
    public SubtitleEditor captionPresenter;
    public KeyframeHandler editDrag;
    public View menuView2;
    public FrameLayout linerContainer;
    public String mDraftPath;
    public ImageView mActionBarPlay;
    public PreviewFrameLayout plContainer;
    public VirtualVideoView playerView;
    public VirtualVideo mEditorVideo;
    public ValueAnimator mChangeExp;
    public int progressSeekBar;
    public ImageView full_play_btn;
    public ExportConfiguration mExportConfiguration = null;
    /** total duration of the scene, in ms */
    public int mDuration = 0;
    /** current time, in ms */
    public int mCurrentDuration = 0;
    public List<Scene> mTimelineData = new ArrayList<>();
    public boolean mIsFullScreen = false;
    public int mSeekToSceneIndex = -1;
    public boolean rightToLeftAnimLast = false;
    public boolean mEnableUpdateTime = true;
    public boolean mEnableAutoPlay = true;
    public int mEditModel = 1;
    public int hintId = -1;
    public List<WelraRelEntities.Entities> welraRelList = new ArrayList<>();
    public int mMenuType = 1;
    public boolean isSeekChange3 = false;
    public int mMenuTabIndex = 0;
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            EditActivity.handleAutoCutMsg(EditActivity.this, message);
            // Every message goes through the auto-cut handler first. Returning false lets the
            // Handler run its own handleMessage afterwards.
            return false;
        }
    });
    public SimpleDialog mSimpleDialog = null;
    public boolean mIsEffectSeeked = false;
    public int mEffectPreviewEnd = 0;
    public int mEffectPreviewStart = 0;
    public boolean mIsEffectPreviewing = false;

    /**
     * The caption editor and data handler are created before the menu controller, because the menu
     * controller takes the data handler.
     */
    public final void initEditControllers() {
        linerContainer = (FrameLayout) findView(R.id.linear_container);
        captionPresenter = new SubtitleEditor(findView(R.id.ll_input), this);
        llDataGroup = (LinearLayout) findView(R.id.ll_data_group);
        (editDataManager = new EditDataHandler(this, findView(R.id.btn_undo), findView(R.id.btn_reduction),
                (EditDragMediaView) findView(R.id.drag_pip)))
                .setCallback(new EditDataHandler.Callback() {
            @Override
            public Scene getSelectedScene() {
                return EditActivity.this.getSelectedScene();
            }

            @Override
            public DataGroupView getDataGroupView() {
                return EditActivity.getDataGroupViewOf(EditActivity.this);
            }

            @Override
            public FrameLayout getLinearContainer() {
                return EditActivity.getLinearContainerOf(EditActivity.this);
            }

            @Override
            public void refreshData(boolean z1, boolean z2) {
                EditActivity.this.refreshData(z1, z2);
            }

            @Override
            public void onAutoCutNextStep() {
                UiLogger.e("################## mAutoCutNowStep:" + EditActivity.getAutoCutNowStepOf(EditActivity.this) + ","
                        + EditActivity.getAutoCutTimeOf(EditActivity.this) + ",mDuration:" + EditActivity.getDurationOf(EditActivity.this));
                // The deletion type is read from the first scene's tag, which must be a VideoOb.
                // With no scenes it falls back to 2, which never counts as the type-1 case below.
                int deletionType = EditActivity.getSceneListOf(EditActivity.this).size() > 0
                        ? ((VideoOb) ((Scene) EditActivity.getSceneListOf(EditActivity.this).get(0)).getMediaObject().getTag())
                        .getActiveDeletionType() : 2;
                // This is a step machine driven by the current auto-cut step. Steps 1 and 2 go to
                // the music step. Steps 3 and 4 go to the add step, but only when the auto-cut
                // time is at least 4000 and the first scene's deletion type is not 1. In every
                // other case, step 3 goes to the adjust step and step 5 goes to the finish step.
                if (EditActivity.getAutoCutNowStepOf(EditActivity.this) != 1 && EditActivity.getAutoCutNowStepOf(EditActivity.this) != 2) {
                    if (EditActivity.getAutoCutNowStepOf(EditActivity.this) != 3 && EditActivity.getAutoCutNowStepOf(EditActivity.this) != 4
                            || EditActivity.getAutoCutTimeOf(EditActivity.this) < 4000 || deletionType == 1) {
                        if (EditActivity.getAutoCutNowStepOf(EditActivity.this) == 3) {
                            EditActivity activity = EditActivity.this;
                            activity.editDataManager.showStep(activity.getString(R.string.index_txt_adjustment), 19, true);
                            EditActivity.getMenuControllerOf(EditActivity.this).showAdjustMenu();
                            EditActivity.findAdjustStepViewOf(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
                            // The new step is written 300 ms later, and only if the current menu
                            // fragment is an AutoCutStepFragment at that moment. Otherwise the
                            // stored step stays as it was.
                            EditActivity.getActionButtonOf(EditActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() != null
                                            && EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() instanceof AutoCutStepFragment) {
                                        EditActivity.setAutoCutNowStepOf(EditActivity.this, 2);
                                        ((AutoCutStepFragment) EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment()).setStep(2);
                                        EditActivity.getActionButtonOf(EditActivity.this).setEnabled(true);
                                    }
                                }
                            }, 300L);
                        } else if (EditActivity.getAutoCutNowStepOf(EditActivity.this) == 5) {
                            EditActivity.getMenuControllerOf(EditActivity.this).showFinishMenu();
                            EditActivity.findFinalStepViewOf(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
                            EditActivity.getActionButtonOf(EditActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() != null
                                            && EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() instanceof AutoCutStepFragment) {
                                        EditActivity.setAutoCutNowStepOf(EditActivity.this, 4);
                                        ((AutoCutStepFragment) EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment()).setStep(4);
                                    }
                                }
                            }, 300L);
                        }
                    } else {
                        EditActivity activity = EditActivity.this;
                        activity.editDataManager.showStep(activity.getString(R.string.index_btn_add), 36, true);
                        // This appends a 0.2 s placeholder image scene tagged with deletion type
                        // 1. Any exception here is swallowed, so the menu switch and step update
                        // below still run even if the scene was not added.
                        try {
                            EditActivity.setMediaListOf(EditActivity.this, new ArrayList<>());
                            Scene scene = new Scene();
                            MediaObject object = scene.addMedia(EditActivity.getPlaceholderImageOf(EditActivity.this), MediaType.MEDIA_IMAGE_TYPE);
                            object.setTimeRange(0.0F, 0.2F);
                            object.setIntrinsicDuration(0.2F);
                            EditActivity.applyMediaSettingsOf(EditActivity.this, object, 0, null);
                            VideoOb ob = (VideoOb) object.getTag();
                            // Type 1 marks the scene for removal. A first scene carrying this type
                            // also keeps later calls out of this add branch.
                            ob.setActiveDeletionType(1);
                            object.setTag(ob);
                            EditActivity.getSceneListOf(EditActivity.this).add(scene);
                            EditActivity.getTimelineViewOf(EditActivity.this).setSceneList(EditActivity.getSceneListOf(EditActivity.this));
                            refreshData(true, false);
                            EditActivity.this.seekToPosition(0, true);
                            EditActivity.this.refreshScenes();
                        } catch (Exception e2) {}
                        EditActivity.clickMenuOf(EditActivity.this, R.id.btn_menu_audio);
                        EditActivity activity1 = EditActivity.this;
                        activity1.switchMenu(EditActivity.getMenuStateOf(activity1));
                        EditActivity.getDataGroupViewOf(EditActivity.this).setIndex(0);
                        EditActivity.findAddStepViewOf(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
                        if (EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() != null
                                && EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() instanceof AutoCutStepFragment) {
                            EditActivity.setAutoCutNowStepOf(EditActivity.this, 3);
                            ((AutoCutStepFragment) EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment()).setStep(3);
                        }
                    }
                } else {
                    // The step is reset, shown and applied in this order, and the action button
                    // stays disabled until a later step enables it again.
                    EditActivity.this.editDataManager.resetStep();
                    EditActivity activity = EditActivity.this;
                    activity.editDataManager.showStep(activity.getString(R.string.audio_txt_music), 32, true);
                    EditActivity.this.editDataManager.applyStep();
                    EditActivity.getActionButtonOf(EditActivity.this).setEnabled(false);
                    refreshData(true, false);
                    EditActivity.findMusicStepViewOf(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
                    if (EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() != null
                            && EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() instanceof AutoCutStepFragment) {
                        EditActivity.setAutoCutNowStepOf(EditActivity.this, 1);
                        ((AutoCutStepFragment) EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment()).setStep(1);
                    }
                }
            }

            @Override
            public void setSelectLastItem(int i2) {
                EditActivity.getDataGroupViewOf(EditActivity.this).setSelectLastItem(i2);
            }

            @Override
            public void onDataChanged() {
                EditActivity.onDataChangedOf(EditActivity.this);
            }

            @Override
            public boolean isMenuLocked() {
                // The menu counts as locked whenever its fragment view is not clickable.
                return !EditActivity.findMenuViewOf(EditActivity.this, R.id.ll_menu_fragment).isClickable();
            }

            @Override
            public void onSelectChanged(boolean z1) {
                // Selecting marks the line at the data group's index. Deselecting clears the
                // selection instead.
                if (z1) {
                    EditActivity.getLineControllerOf(EditActivity.this).setSelected(EditActivity.getDataGroupViewOf(EditActivity.this).getIndex(), z1);
                } else {
                    EditActivity.resetSelectionOf(EditActivity.this, true);
                }
            }

            @Override
            public void onEditComplete(int i2, boolean z1) {
                // Nothing is updated until an editor video exists. The action button is re-enabled
                // only when editing is not locked.
                if (EditActivity.getEditorVideoOf(EditActivity.this) == null) {
                    return;
                }
                EditActivity.setPlayStateOf(EditActivity.this, 0);
                EditActivity.getActionButtonOf(EditActivity.this).setEnabled(!EditActivity.isLockedOf(EditActivity.this));
                EditActivity activity = EditActivity.this;
                EditActivity.setPlayDurationOf(activity, EditorUtils.secondsToMs(EditActivity.getEditorVideoOf(activity).getDuration()));
                EditActivity.this.updateTimeText();
                if (EditActivity.this.editDataManager.hasDragMedia()) {
                    EditActivity.this.showDragView(false, true);
                } else {
                    EditActivity.getOverlayViewOf(EditActivity.this).setVisibility(View.GONE);
                }
                // A false flag restores the seek position and views. A true flag skips all of this
                // and only resets the seek index and pauses.
                if (!z1) {
                    EditActivity.setRestoringOf(EditActivity.this, false);
                    if (EditActivity.getDataGroupViewOf(EditActivity.this).getVisibility() == View.VISIBLE) {
                        EditActivity.getDataGroupViewOf(EditActivity.this).start(EditActivity.this.editDataManager);
                    }
                    int currentTime = EditActivity.this.getPlayTime(true);
                    long sceneStart = 0L;
                    // Step back one gap when the time sits just before a scene boundary
                    for (Scene scene : (List<Scene>) EditActivity.getSceneListOf(EditActivity.this)) {
                        long position = currentTime;
                        if (position < sceneStart && Math.abs(sceneStart - position) < EditActivity.this.getSceneGap()) {
                            currentTime -= EditActivity.this.getSceneGap();
                            break;
                        }
                        sceneStart += scene.getDuration();
                    }
                    // Mode 1 refreshes the media before seeking, and mode 2 only seeks. Mode 18
                    // also resets playback and pushes the duration back to the data handler. Any
                    // other mode only refreshes the player without seeking.
                    if (i2 == 1) {
                        EditActivity.refreshMediaOf(EditActivity.this);
                        EditActivity.this.restoreSeek(true, currentTime);
                    } else if (i2 == 2) {
                        EditActivity.this.restoreSeek(true, currentTime);
                    } else if (i2 == 18) {
                        EditActivity.this.restoreSeek(true, currentTime);
                        EditActivity.resetPlayOf(EditActivity.this);
                        EditActivity activity1 = EditActivity.this;
                        activity1.editDataManager.setDuration(EditActivity.getDurationOf(activity1));
                    } else {
                        EditActivity.this.playerView.refresh();
                    }
                    if (EditActivity.isAiModeOf(EditActivity.this)) {
                        // In AI mode, every AI view gets the new scene list. The defaults come
                        // from the first scene's VideoOb tag, and only when at least one scene
                        // exists.
                        EditActivity.getAiVolumeControllerOf(EditActivity.this).refreshSceneList(EditActivity.getSceneListOf(EditActivity.this));
                        EditActivity.getAiThumbGroupOf(EditActivity.this).setSceneList(EditActivity.getSceneListOf(EditActivity.this));
                        EditActivity.getDataTimelineOf(EditActivity.this).setSceneList(EditActivity.getSceneListOf(EditActivity.this));
                        if (EditActivity.getSceneListOf(EditActivity.this) != null && EditActivity.getSceneListOf(EditActivity.this).size() > 0) {
                            VideoOb ob = (VideoOb) ((Scene) EditActivity.getSceneListOf(EditActivity.this).get(0)).getMediaObject().getTag();
                            EditActivity.getAiVolumeControllerOf(EditActivity.this)
                                    .setDefaultValues(ob.getVolumeMax(), ob.getmAiVolumeDefValue(), ob.getmAiLengthDefValue(),
                                    ob.getmAiFatherDefValue());
                            return;
                        }
                    }
                    return;
                }
                EditActivity.updateSeekIndexOf(EditActivity.this, -1, 0);
                EditActivity.this.onVideoPause();
            }

            @Override
            public void onDeleteCollage(int i2) {
                UiLogger.e("onDeleteCollage index:" + i2);
                EditActivity.getMenuControllerOf(EditActivity.this).removeCollage(i2);
                EditActivity.getMenuControllerOf(EditActivity.this).refreshCollages();
            }

            @Override
            public boolean isProjectActive() {
                return EditActivity.this.getProjectInfo() != null && EditActivity.this.getProjectInfo().isActive();
            }

            @Override
            public float getZoom() {
                return EditActivity.this.editDataManager.getZoom();
            }

            @Override
            public void onDurationChanged() {
                // The play duration leaves out the handler's defaultIndex, while the total
                // duration keeps it.
                EditActivity.setPlayDurationOf(EditActivity.this, getDuration() - EditActivity.this.getEditDataHandler().defaultIndex());
                EditActivity.setTotalDurationOf(EditActivity.this, getDuration());
            }

            @Override
            public void onDataItemChanged(TimeDataInfo info, int i2) {
                if (EditActivity.getDataGroupViewOf(EditActivity.this).getVisibility() == View.VISIBLE) {
                    if (info != null && i2 >= 0) {
                        // A type-30 item whose caption is still in the init state is moved to
                        // ready before being shown. A null item or a negative index only redraws
                        // the group. Nothing happens while the group is hidden.
                        if (info.getType() == 30
                                && EditActivity.this.editDataManager.getDataItem(i2).getCaptionObject().getState() == CaptionObject.STATE_INIT) {
                            EditActivity.this.editDataManager.getDataItem(i2).getCaptionObject().setState(CaptionObject.STATE_READY);
                        }
                        EditActivity.getDataGroupViewOf(EditActivity.this).setDataItem(info, i2);
                    } else {
                        EditActivity.getDataGroupViewOf(EditActivity.this).invalidate();
                    }
                }
            }

            @Override
            public void onAdjustValue(float f2) {
                EditActivity.this.onPause();
                EditActivity.setAdjustingOf(EditActivity.this, true);
                EditActivity.applyAdjustValueOf(EditActivity.this, f2);
            }

            @Override
            public int getCurrentTime() {
                return EditActivity.this.getPlayTime(false);
            }

            @Override
            public int getDuration() {
                return EditActivity.getDurationOf(EditActivity.this);
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return EditActivity.getEditorVideoOf(EditActivity.this);
            }

            @Override
            public int getProgress() {
                // The progress is 0 until the seek bar exists.
                if (EditActivity.getSeekBarOf(EditActivity.this) == null) {
                    return 0;
                }
                return EditActivity.getSeekBarOf(EditActivity.this).getProgress();
            }

            @Override
            public List<Scene> getSceneList() {
                return EditActivity.getSceneListOf(EditActivity.this);
            }

            @Override
            public void onProgressChanged(int i2, int i3) {
                // Progress that arrives after the activity is destroyed is ignored.
                if (EditActivity.this.isDestroyed()) {
                    return;
                }
                if (EditActivity.getProgressLayoutOf(EditActivity.this) != null
                        && EditActivity.getProgressLayoutOf(EditActivity.this).getVisibility() == View.VISIBLE) {
                    // Any message 29 still pending is dropped first, so only the latest progress,
                    // carried in arg1 and arg2, waits to be handled. This happens only while the
                    // progress layout is visible.
                    EditActivity.getHandlerOf(EditActivity.this).removeMessages(29);
                    Message message = EditActivity.getHandlerOf(EditActivity.this).obtainMessage(29, i2, i3);
                    EditActivity.getHandlerOf(EditActivity.this).sendMessage(message);
                    EditActivity.setPlayStateOf(EditActivity.this, 0);
                }
            }

            @Override
            public void onSaveDraft(int i2) {
                DraftSaveManager.getInstance().save(i2);
                if (EditActivity.isAiModeOf(EditActivity.this)) {
                    // The AI thumbnail position update is posted to the root view, so it runs
                    // after the draft save call returns.
                    EditActivity.getRootViewOf(EditActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            EditActivity.getAiThumbGroupOf(EditActivity.this).onGetPosition(EditActivity.this.getPlayTime(false), false);
                        }
                    });
                }
            }

            @Override
            public void onSeekTo(int i2, boolean z1) {
                EditActivity.this.onSeekTo(i2, z1);
            }

            @Override
            public List<Scene> getPipSceneList() {
                return EditActivity.getPipSceneListOf(EditActivity.this);
            }

            @Override
            public void updateIndex(int i2) {
                EditActivity.this.updateIndex(i2);
            }

            @Override
            public void onUndoReduction(ArrayList<Scene> list) {
                if (EditActivity.getDragMediaViewOf(EditActivity.this) == null) {
                    return;
                }
                boolean lockSize = EditActivity.getDragMediaViewOf(EditActivity.this).isLockSize();
                boolean lockAngle = EditActivity.getDragMediaViewOf(EditActivity.this).isLockAngle();
                // Keep the locked size and angle of the current media when restoring scenes
                if (EditActivity.isLockEnabledOf(EditActivity.this) && EditActivity.getSceneListOf(EditActivity.this).size() == list.size()
                        && (lockSize || lockAngle)) {
                    for (int index = 0; index < list.size(); index++) {
                        Scene scene = list.get(index);
                        MediaObject object = scene.getMediaObject();
                        MediaObject object1 = ((Scene) EditActivity.getSceneListOf(EditActivity.this).get(index)).getMediaObject();
                        if (object != null && object1 != null) {
                            if (!object.getMediaPath().equals(object1.getMediaPath())) {
                                break;
                            }
                            if (lockSize) {
                                object.setShowRectF(object1.getShowRectF());
                                // Media with keyframes takes the rectangle through the
                                // rotated-rect helper. Media without keyframes takes it directly.
                                if (object.getKeyFrames() != null && object.getKeyFrames().size() > 0) {
                                    EditActivity.applyRotatedRectOf(EditActivity.this, object.getRotateAngle(), object1.getShowRectF());
                                } else {
                                    object.setShowRectF(object1.getShowRectF());
                                }
                                getEditorVideo().updateScene(scene);
                            }
                            if (lockAngle) {
                                object.setShowAngle(object1.getShowAngle());
                            }
                        }
                    }
                }
                // The list is refilled in place rather than replaced, so every holder of the same
                // list object sees the restored scenes.
                EditActivity.getSceneListOf(EditActivity.this).clear();
                EditActivity.getSceneListOf(EditActivity.this).addAll(list);
                if (EditActivity.this.editDataManager.getEditMode() == 1) {
                    EditActivity.this.refreshScenes();
                }
                EditActivity activity = EditActivity.this;
                EditActivity.setReductionStateOf(activity, EditActivity.getTimelineViewOf(activity).undoReduction(list));
            }

            @Override
            public VirtualVideoView getPlayerView() {
                return EditActivity.this.playerView;
            }

            @Override
            public void onItemRemoved(int i2) {}
        });
        menuController = new EditorPanelController(this, findView(R.id.ll_root), editDataManager, getSupportFragmentManager(), mMenuType,
                new MenuListener(this));
        editDrag = new KeyframeHandler(this);
    }

    /**
     * Nothing is saved unless the project was modified. In that case the callback, if any, runs at
     * once.
     */
    public final void saveCoverAndDraft(ShortVideoInfoImp imp, boolean z1, Runnable runnable) {
        if (!mIsModified) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // When a cover is being shown and the draft already has a cover and is marked changed, no
        // snapshot is taken and only the callback runs.
        if (ThumbNailLineGroup.isShowCover && imp.getDraftInfo() != null
                && (imp.getDraftInfo() == null || imp.getDraftInfo().getCover() != null)
                && imp.getDraftInfo().isChange()) {
            if (runnable != null) {
                runnable.run();
            }
        } else if (runnable != null && getPlayTime(true) != 0) {
            runOnUiThread(() -> showSavingLoading());
            // Snapshot of the current frame, used as the draft cover
            Bitmap bitmap = mEditorVideo.getSnapshot(this, -1L, playerView.getVideoWidth(), playerView.getVideoHeight(), mVideoQuality < 4);
            runOnUiThread(() -> saveDraftWithCover(bitmap, imp, z1, runnable));
        } else {
            saveDraftWithoutCover(imp, z1, runnable);
        }
    }

    @Override
    public void setIndex(int i2) {
        currentIndex = i2;
    }

    public final void getWelraRel(boolean payDirectly, boolean isBannerPay) {
        // The guide list is fetched, behind a progress dialog, only when it is empty and this is
        // not a banner payment. A banner payment always shows the guide directly, even with an
        // empty list.
        if (welraRelList.size() <= 0 && !isBannerPay) {
            DialogToastUtils.showProgressWithMessage(this, "");
            ((ShopPresenter) getPresenter()).getGuidePays(payDirectly);
            return;
        }
        showWelraRel(payDirectly, isBannerPay);
    }

    @Override
    public void onSelectMenu(int i2) {
        onMenuSelect(i2, true);
    }

    @Override
    public boolean onEffectApply(EffectObject object, String obj, boolean z1) {
        stopPlay();
        if (z1) {
            // Preview the effect over the next three seconds
            if (mIsEffectPreviewing || this.mIsEffectSeeked) {
                // Any earlier preview is rolled back to its start before the new window is set
                // from the current position.
                seekToPosition(mEffectPreviewStart, false);
                mIsEffectPreviewing = false;
                this.mIsEffectSeeked = false;
            }
            int currentPosition = getCurrentPosition();
            mEffectPreviewStart = currentPosition;
            mEffectPreviewEnd = currentPosition + 3000;
            mIsEffectPreviewing = true;
            seekToPosition(currentPosition, false);
            this.mIsEffectSeeked = true;
            startEffectPreview();
            return true;
        }
        if (editDataManager.getEditMode() == 1) {
            int index = currentIndex;
            // In edit mode 1, false is returned only when no scene is selected at a valid index.
            // Every other path returns true.
            if (index < 0 || index >= mTimelineData.size()) {
                return false;
            }
            if (TextUtils.isEmpty(obj)) {
                clearEffectPreview();
                // The effect time is clamped to at most the duration and at least 50 ms, then
                // converted to seconds. For example, 12000 ms into a 10000 ms project gives 10000,
                // and a position of 0 gives 50. A duration under 50 still gives 50.
                addEffect(EditorUtils.msToSeconds(Math.max(Math.min(getCurrentPosition(), getDuration()), 50)), null);
            } else {
                // A non-empty string is not applied here. It is posted as message 24, which
                // mHandler routes through handleAutoCutMsg.
                Message message = Message.obtain();
                message.what = 24;
                message.obj = obj;
                mHandler.sendMessage(message);
            }
        }
        return true;
    }

    @Override
    public boolean canSplitAt(int i2) {
        // A negative split time is treated as 0.
        int max = Math.max(i2, 0);
        int defaultIndex = editDataManager.defaultIndex();
        int available = mDuration - defaultIndex;
        // A split too close to the end is refused. The margin is one twentieth of the usable
        // length, capped at 100 ms. With mDuration 10000 and defaultIndex 0, the margin is 100, so
        // times above 9900 are refused. With 1000 usable, the margin is 50 and the limit is 950.
        // When under 20 is usable, integer division makes the margin 0.
        if ((float) max > available - Math.min(available / 20, 100)) {
            showToast(getString(R.string.index_txt_tips45, String.valueOf(0.1)));
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelect(int i2, boolean z1) {
        selectItem(i2, z1, true);
    }

    /**
     * True is returned and the collage selected only when the touch lands inside one. When the
     * flag is set, the edit menu is opened if it is not already shown.
     */
    public final boolean selectCollageAt(float x, float y, boolean z1) {
        ArrayList<CollageInfo> list = editDataManager.getCollages();
        // Collages are searched from last to first, so where several overlap, the one latest in
        // the list wins. Only collages whose start and end span the current position can be hit.
        for (int index = list.size() - 1; index >= 0; index--) {
            CollageInfo info = list.get(index);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF rect = info.getMediaObject().getShowRectF();
                // Undo the media rotation before testing the touch point against its rectangle
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getMediaObject().getRotateAngle(), rect.centerX(), rect.centerY());
                float[] mapped = new float[2];
                matrix.mapPoints(mapped, new float[]{x / plContainer.getWidth(), y / plContainer.getHeight()});
                if (rect.contains(mapped[0], mapped[1])) {
                    if (z1 && !isEditMenuShown()) {
                        showEditMenu();
                    }
                    stopPlay();
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        return false;
    }
}
