package com.cylerix.edit;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.dialog.Dialogs;
import app.dialog.SimpleDialog;
import app.main.common.manager.preview.PreviewSettings;
import app.main.common.route.AppNavigator;
import app.main.common.vip.VipManager;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.KeyframeHandler;
import app.main.draft.DraftManager;
import ui.aiautoclip.AutoClipController;
import app.shop.presenter.ShopPresenter;
import app.main.edit.shop.impl.ShopPresenterImpl;
import app.main.edit.view.ActionBarController;
import app.export.resolution.ExportSettingDialog;
import app.editor.host.EditorView;
import app.media.DialogToastUtils;
import app.statusbar.StatusBarUtils;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.ConfigService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.matchcut.AutoCutStepFragment;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.dialog.FrequencyPayTipDialog;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BasePayActivity<ShopPresenter> implements View.OnClickListener, EditorView, ShopPresenter.ShopView {
    public static boolean isCreated;
    public ExtSeekBar2 seekBar;
    public View rootView;
    public int currentIndex;
    public ImageView btnPlay;
    public Size videoSize;
    public CenterlineView centerLine;
    public ThumbHorizontalScrollView thumbScrollView;
    public LinearLayout toolbarLayout;
    public View anchorView2;
    public DataGroupView dataGroupView;
    public LinearLayout resolutionLayout;
    public MarqueeTextView identifyTipText;
    public TextView identifyPercentText;
    public AiThumbNailLineGroup aiThumbNailGroup;
    public View menuView2;
    public ActionBarController actionBarController;
    public ThumbNailLineGroupController thumbNailController;
    public TextView durationTipText;
    public AutoClipController audioTrackEditor;
    public EditorPanelController fragmentController;
    public boolean endingAdded;
    public EditDataHandler editDataManager;
    public boolean isMixVip;
    public boolean autoStickers;
    public KeyframeHandler dragHelper;
    public View anchorView;
    public FrameLayout frameContainer;
    public String currentSubtitle;
    public EditDragMediaView dragMediaView;
    public View actionBarView;
    public ImageView playButton2;
    public PreviewFrameLayout previewFrame;
    public ImageView ivCut;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public ValueAnimator actionBarAnimator;
    public TextView titleText;
    public String logTag = "EditActivity";
    //时间轴缩放倍数
    public float zoomScale = 10.0F;
    public UIConfiguration uiConfig = null;
    public ExportConfiguration exportConfig = null;
    //视频总时长
    public int totalDuration = 0;
    public int lastDuration = 0;
    public int currentDuration = 0;
    public float scrollOffset = 0.0F;
    public List<Scene> sceneList = new ArrayList<>();
    public int currentIndex2 = -1;
    public boolean isAudioMode = false;
    public boolean fullScreen = false;
    //是否自动滚动
    public boolean autoScrollEnabled = true;
    //是否需要自动播放
    public boolean autoPlay = true;
    public int editMode = 1;
    public int functionType = -1;
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();
    public int editMode3 = 1;
    public int lastIndex = -1;
    public boolean hidePlayStamp = false;
    //执行识别类型
    public int identifyType = 0;
    public int autoCutStep = 0;
    public int pendingSeekPosition = 0;
    public SimpleDialog progressDialog2 = null;
    public boolean isPreviewing = false;
    public int autoSeekTarget = 0;
    public int autoSeekFrom = 0;
    public boolean isAutoSeekPending = false;

    @Override
    public void onKeyframeRefresh(boolean enabled) {
        if (getCurrentScene() == null) {
            return;
        }
        int mode = getEditDataManager().getMode();
        if (mode != 5 && mode != 20) {
            MediaObject object = getCurrentScene().getFirstMediaObject();
            List<AnimationGroup> list = object.getAnimGroups();
            if (list != null && list.size() > 0) {
                int[] range = getSceneRange(currentIndex);
                dragHelper.updateKeyframes(object, range, true, null, Boolean.FALSE);
                dragHelper.locateKeyframe(getCurrentPosition(), object, range, dragMediaView, true);
                thumbNailController.freshKeyframe(currentIndex);
            }
        } else {
            // 拼图模式
            TimeDataInfo currentData = dataGroupView.getCurrentData();
            if (currentData != null && currentData instanceof TimeDataCollage) {
                CollageInfo collageInfo = ((TimeDataCollage) currentData).getCollageInfo();
                fragmentController.refreshKeyframe(true, -1.0F);
                // Menu item 82 is marked as active exactly when the collage media has at least one
                // animation group.
                updateMenuItem(82, collageInfo.getMediaObject().getAnimGroups() != null ? collageInfo.getMediaObject().getAnimGroups().size() > 0 : false);
            }
        }
    }

    @Override
    public void onSeek(int position, boolean flag) {
        seekTo(position, flag);
    }

    /**
     * Checks only the first animation group of each scene's first media object; null scenes are
     * skipped.
     */
    public final boolean hasMediaAnimation() {
        for (Scene scene : sceneList) {
            if (scene == null) {
                continue;
            }
            List<AnimationGroup> list = scene.getFirstMediaObject().getAnimGroups();
            if (list != null && list.size() > 0) {
                List animations = list.get(0).getAnimationObjects();
                if (animations != null && animations.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void onActionBarClick() {
        UiLogger.logDebug(logTag, "ActionBar");
        if (!actionBarView.isEnabled()) {
            return;
        }
        actionBarController.attach(this);
        if (actionBarAnimator == null) {
            (actionBarAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
            actionBarAnimator.setInterpolator(new DecelerateInterpolator());
        }
        actionBarAnimator.addUpdateListener(animator -> postAnimatorUpdate(animator));
        actionBarView.setEnabled(false);
        actionBarAnimator.start();
    }

    public final void onAddAudioDone() {
        // Step 1 of function 88: adding audio moves the auto-cut fragment to step 2, hides the
        // reduction button and re-enables play. Outside that flow the playhead is nudged 50 ms
        // forward.
        if (functionType == 88 && autoCutStep == 1) {
            updateTopButtons(true, false);
            findView(R.id.btn_reduction).setVisibility(8);
            if (fragmentController.getCurrentFragment() != null && fragmentController.getCurrentFragment() instanceof AutoCutStepFragment) {
                AgentEvent.report("autobeat_addaudio_success");
                ((AutoCutStepFragment) fragmentController.getCurrentFragment()).setStep(2);
                playButton2.setEnabled(true);
            }
        } else {
            prepareSeek(false, getCurrentPosition() + 50);
        }
    }

    /**
     * When no pay entities are cached this only shows a progress dialog and asks the presenter to
     * load them; it does not show the tip itself in that call.
     */
    public final void checkWelraRel(boolean showGuide) {
        if (payEntities.size() <= 0) {
            DialogToastUtils.showProgressWithMessage(this, "");
            ((ShopPresenterImpl) getPresenter()).loadPayGuides(showGuide);
            return;
        }
        showFrequencyPayTip(showGuide);
    }

    @Override
    public void finish() {
        if (!AppNavigator.isHomeOpened()) {
            AppNavigator.openHome(this);
        }
        super.finish();
    }

    @Override
    public void onPanelSeek(int position, boolean flag) {
        fragmentController.seek(position, flag);
    }

    /**
     * The first scene that has an extra setting decides the result; scenes after it are never
     * checked.
     */
    public final boolean hasCustomMediaSetting() {
        for (Scene scene : sceneList) {
            MediaObject object = scene.getFirstMediaObject();
            if (object.getExtraSetting() != null) {
                return !object.getExtraSetting().isDefault();
            }
        }
        return false;
    }

    /**
     * Guarded by fullScreen, which is set before the slide-out starts, so a second call during the
     * animation does nothing. The fragment itself is hidden only when the animation ends.
     */
    public final void hideMenuFragment() {
        int ll_menu_fragment = R.id.ll_menu_fragment;
        if (findView(ll_menu_fragment).isClickable() && !fullScreen) {
            onPause2();
            fullScreen = true;
            currentIndex2 = -1;
            menuView2.setSelected(false);
            menuView2.setVisibility(8);
            anchorView.setSelected(false);
            // The add button on the centre line is shown only in editMode3 1.
            if (editMode3 == 1) {
                centerLine.setShowAddBtn(true);
            } else {
                centerLine.setShowAddBtn(false);
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            findView(ll_menu_fragment).startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    EditActivity.getAutoClipController(EditActivity.this).hideFragment();
                    EditActivity.setMenuShown(EditActivity.this, false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
        }
    }

    /**
     * Previews a span of the timeline; does nothing when preview is turned off globally.
     * autoSeekFrom and autoSeekTarget record where preview should stop, and isAutoSeekPending
     * marks that stop as still due.
     */
    public void startPreview(int seekFrom, int position, int seekTarget) {
        if (!PreviewSettings.getInstance().isEnabled()) {
            return;
        }
        // A negative position means "preview the current scene". For a range of [2000, 5000] it
        // seeks to 2050, sets both stop markers to 5000 and resumes playback 800 ms later, once
        // the seek has had time to settle.
        if (position < 0) {
            // 预览当前片段
            int[] range = getSceneRange(currentIndex);
            if (range != null && range.length > 1) {
                this.autoSeekFrom = range[1];
                this.autoSeekTarget = range[1];
                UiLogger.logLink("onPreview " + range[0]);
                seekTo(range[0] + 50, false);
                isAutoSeekPending = true;
                this.isPreviewing = true;
                videoView.postDelayed(() -> resumePlayback(), 800L);
            }
        } else {
            // With an explicit position, playback state is shown at once via the pause button
            // instead of waiting for a delayed resume.
            this.autoSeekFrom = seekFrom;
            this.autoSeekTarget = seekTarget;
            seekTo(position, false);
            isAutoSeekPending = true;
            this.isPreviewing = true;
            showPauseButton();
        }
    }

    @Override
    public int getCurrentPosition() {
        return getPlayPosition(false);
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public MediaObject getEnding() {
        return editDataManager.getEnding();
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    /**
     * Builds the pay tip from payEntities, which must already be loaded; checkWelraRel is the
     * entry point that loads them first when the list is empty.
     */
    public final void showFrequencyPayTip(boolean showGuide) {
        if (callbackManager == null) {
            initCallbacks();
        }
        ArrayList functionIds = (ArrayList) getEnabledFunctionIds();
        // Function id 60 is added to the enabled ids that the "try" button applies.
        functionIds.add(Integer.valueOf(60));
        // Only lastIndex 104 passes 0.0 as the dialog's float argument; every other value passes
        // 0.8.
        int purchaseFlag = lastIndex == 104 ? 1 : 0;
        // getInstance may return null, in which case no listener is attached and lastIndex is left
        // unchanged.
        FrequencyPayTipDialog dialog = FrequencyPayTipDialog.getInstance(this, payEntities, purchaseFlag != 0 ? 0.0F : 0.8F);
        if (dialog == null) {
            return;
        }
        dialog.setOnClickListener(new FrequencyPayTipDialog.OnClickListener() {
            @Override
            public void onRecoveryClick() {
                dialog.dismiss();
                EditActivity.setPayInProgress(EditActivity.this, false);
                EditActivity.applyWelraRel(EditActivity.this, showGuide);
                AgentEvent.report("auto_vippopout_more");
                AgentEvent.report("subscription");
                AppNavigator.openVipPage(EditActivity.this, 35);
            }

            @Override
            public void onTryClick() {
                dialog.dismiss();
                EditActivity.applyWelraRel(EditActivity.this, showGuide);
                EditActivity.applyEnabledFunctions(EditActivity.this, functionIds);
                AgentEvent.report("auto_subscription");
                AgentEvent.report("subscription");
                // payEntities is read again at click time rather than captured, so a list emptied
                // after the dialog opened falls through to the VIP page.
                List<WelraRelEntities.Entities> entities = EditActivity.this.payEntities;
                if (entities != null && entities.size() != 0) {
                    EditActivity.setPayInProgress(EditActivity.this, true);
                    // Only the first entity is purchased: its item id is queried, billing is
                    // connected, then the purchase is started, in that order.
                    EditActivity.getPayPresenter(EditActivity.this).queryProducts(new String[]{EditActivity.this.payEntities.get(0).payItem.itemId});
                    EditActivity.getBillingHelper(EditActivity.this).connect();
                    EditActivity.getPurchaseHelper(EditActivity.this).purchase(EditActivity.this.payEntities.get(0).payItem);
                    return;
                }
                AppNavigator.openVipPage(EditActivity.this, 35);
            }
        });
        // Resetting lastIndex makes the 104 case apply to a single showing of the tip.
        lastIndex = -1;
    }

    @Override
    public ShortVideoInfoImp getDraftInfo() {
        return DraftManager.getInstance().getCurrentDraft();
    }

    /**
     * 清除标识，避免误会恢复预览
     */
    @Override
    public void onCancel2() {
        isPreviewing = false;
        isAutoSeekPending = false;
    }

    public final boolean hasStickerAnimation() {
        EditDataHandler editDataManager = this.editDataManager;
        if (editDataManager == null) {
            return false;
        }
        ArrayList<StickerInfo> list = editDataManager.getStickerList();
        if (list == null) {
            return false;
        }
        for (StickerInfo info : list) {
            if (info == null) {
                return false;
            }
            CaptionLiteObject liteObject = info.getLiteObject();
            if (liteObject != null) {
                List<AnimationObject> animations = liteObject.getAnimationList();
                if (animations != null && animations.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void hideLoading() {
        DialogToastUtils.dismissProgress();
    }

    /**
     * The timeline and progress use the value clamped to 0..totalDuration. The seek bar maps
     * progress onto its own scale: with progress 5000, totalDuration 20000 and max 1000 it moves
     * to 250.
     */
    public final void onSeekProgress(int progress, boolean fromUser) {
        int max = Math.max(0, Math.min(progress, totalDuration));
        updateProgress(max, fromUser, true);
        UiLogger.logDebug(logTag, "onProgress " + progress);
        // While paused, the thumbnail strip scrolls only when its own progress differs, which
        // skips a scroll that would change nothing; during playback it always follows.
        if (!isVideoPlaying()) {
            if (thumbScrollView.getProgress() != progress) {
                ThumbHorizontalScrollView view = thumbScrollView;
                view.appScrollTo(view.getScrollX(max), false);
            }
        } else {
            ThumbHorizontalScrollView view = thumbScrollView;
            view.appScrollTo(view.getScrollX(max), false);
        }
        if (isAudioMode) {
            SeekBar bar = seekBar;
            bar.setProgress((int) (progress * 1.0F / totalDuration * bar.getMax()));
        }
    }

    public final void showAiClipPanel() {
        resolutionLayout.setVisibility(0);
        durationTipText.setVisibility(0);
        ((LinearLayout.LayoutParams) durationTipText.getLayoutParams()).setMargins(DisplayUtil.getScreenWidth() / 2 + DisplayUtil.dpToPx(0.0F), -DisplayUtil.dpToPx(28.0F), 0, 0);
        // The auto-clip controller and its listener are built once and reused by later calls.
        if (audioTrackEditor == null) {
            (audioTrackEditor = new AutoClipController(this, findView(R.id.ll_root), getSupportFragmentManager())).setListener(new AutoClipController.Listener() {
                private void adjustY(int height) {
                    EditActivity.getOverlayView(EditActivity.this)
                            .setY(EditActivity.getFragmentView(EditActivity.this, R.id.fragment).getHeight() - height);
                }

                @Override
                public int[] getSceneRange(int index) {
                    return EditActivity.this.getSceneRange(index);
                }

                @Override
                public void onHide(boolean enabled) {
                    // Top buttons are not updated in modes 8 and 2; controls are enabled or
                    // disabled in every mode.
                    if (EditActivity.this.editDataManager.getMode() != 8 && EditActivity.this.editDataManager.getMode() != 2) {
                        EditActivity.updateButtons(EditActivity.this, false, true);
                    }
                    EditActivity.setControlsEnabled(EditActivity.this, enabled);
                }

                @Override
                public void onShow() {
                    // Draft state 1 is set when the panel shows; the export dialog's dismiss sets
                    // it back to 0.
                    DraftManager.getInstance().setState(1);
                }

                @Override
                public void onScenesChanged(List<Scene> list) {
                    EditActivity.updateSceneList(EditActivity.this, list);
                }

                @Override
                public void onPauseRequest() {
                    if (EditActivity.shouldPause(EditActivity.this)) {
                        EditActivity.this.pausePreview();
                    }
                }

                @Override
                public SoundInfo getSoundInfo(int index) {
                    return EditActivity.getSoundController(EditActivity.this).getSoundInfo(index);
                }

                @Override
                public void onReset() {
                    EditActivity.resetOverlay(EditActivity.this);
                    EditActivity.setControlsEnabled(EditActivity.this, true);
                }

                @Override
                public void onPathSelected(String path) {
                    EditActivity.this.editDataManager.selectPath(path);
                }

                @Override
                public void setAiClipDuration(int duration) {
                    EditActivity.setAiCountProgress(EditActivity.this, duration);
                    if (DraftManager.getInstance().getCurrentDraft() != null) {
                        // The draft stores seconds: a duration of 15000 ms is saved as 15.0.
                        DraftManager.getInstance().getCurrentDraft().setAiClipDuration(duration / 1000.0F);
                    }
                    UiLogger.logLink("################# setAiClipDuration duration:" + duration + " ,getAiCountProgress():"
                            + EditActivity.getAiCountProgress(EditActivity.this));
                    // The hint text is rebuilt 200 ms later and reads the progress current at that
                    // moment, formatted as "original -> new".
                    EditActivity.getHintText(EditActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int progress = EditActivity.getAiCountProgress(EditActivity.this);
                            EditActivity.updateAiDuration(EditActivity.this, progress);
                            TextView view = EditActivity.getHintText(EditActivity.this);
                            String label = EditActivity.this.getResources().getString(R.string.index_txt_duration);
                            EditActivity activity = EditActivity.this;
                            view.setText(label + " " + activity.formatTime(EditActivity.getAutoClipController(activity).getOriginalDuration()) + " -> "
                                    + EditActivity.this.formatTime(progress));
                        }
                    }, 200L);
                    if (EditActivity.getAutoClipController(EditActivity.this).shouldResetProgress()) {
                        EditActivity.resetAiState(EditActivity.this, 0);
                    }
                }

                @Override
                public void onPathAdded(String path) {
                    EditActivity.this.editDataManager.addPath(path, 1, true);
                }

                @Override
                public int getCurrentPosition() {
                    return EditActivity.this.getPlayPosition(false);
                }

                @Override
                public int getSceneStart(int index) {
                    return EditActivity.this.getSceneStart(index);
                }

                @Override
                public void onPanelHeightChanged(int height) {
                    EditActivity.setOverlayShown(EditActivity.this, true);
                    EditActivity.getOverlayView(EditActivity.this).setSelected(true);
                    EditActivity.getOverlayView(EditActivity.this).getLayoutParams().height = height;
                    // The panel height is applied at once, and the vertical position 100 ms later,
                    // so the overlay's bottom lines up with the fragment's height.
                    EditActivity.getOverlayView(EditActivity.this).postDelayed(() -> adjustY(height), 100L);
                }
            });
        }
        audioTrackEditor.show();
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView arrow = (ImageView) EditActivity.this.findViewById(R.id.ivResolution);
                arrow.animate().setDuration(200L).rotation(180.0F);
                float statusBarHeight = BaseActivity.statusBarHeight;
                // 弹窗位于标题栏下方
                int offset = statusBarHeight != 0.0F ? (int) (statusBarHeight + EditActivity.getToolbarLayout(EditActivity.this).getHeight() + DisplayUtil.dpToPx(11.0F))
                        : StatusBarUtils.getStatusBarHeight(EditActivity.this) + EditActivity.getToolbarLayout(EditActivity.this).getHeight();
                EditActivity activity = EditActivity.this;
                ExportSettingDialog settingDialog = ExportSettingDialog.create(activity, new ExportSettingDialog.Callback() {
                    @Override
                    public ExportSettingDialog.Setting loadSetting() {
                        // Returns null when there is no draft or its export JSON is empty, so the
                        // dialog falls back to its own default.
                        if (DraftManager.getInstance().getCurrentDraft() == null) {
                            return null;
                        }
                        String json = DraftManager.getInstance().getCurrentDraft().getExportSettingJson();
                        if (!TextUtils.isEmpty(json)) {
                            return (ExportSettingDialog.Setting) new Gson()
                                    .fromJson(json, new TypeToken<ExportSettingDialog.Setting>() {}.getType());
                        }
                        return null;
                    }

                    @Override
                    public int getDuration() {
                        return EditActivity.getAiCountProgress(EditActivity.this);
                    }

                    @Override
                    public void onSettingChanged(String json) {}

                    @Override
                    public int getType() {
                        // Type 2 is fixed for this dialog.
                        return 2;
                    }
                });
                settingDialog.setTopOffset(offset);
                EditActivity.setExportSettingDialog(activity, settingDialog);
                EditActivity.getExportSettingDialog(EditActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DraftManager.getInstance().setState(0);
                        ((TextView) EditActivity.this.findViewById(R.id.tvResolution))
                                .setText(EditActivity.getExportSettingDialog(EditActivity.this).getSetting().getLabel(EditActivity.this));
                        // The arrow rotates back on dismiss, mirroring the 180 degree turn on
                        // open.
                        arrow.animate().setDuration(300L).rotation(0.0F);
                    }
                });
            }
        });
    }

    @Override
    public boolean isAtEnd() {
        // True only when the playhead is strictly past the end of the last scene's range.
        return getCurrentPosition() > getSceneRange(sceneList.size() - 1)[1];
    }

    @Override
    public void checkTimeoutExportDuration(boolean silent) {
        UiLogger.logLink("checkTimeoutExportDuration 1");
        if (DraftManager.getInstance().getCurrentDraft() != null && (DraftManager.getInstance().getCurrentDraft().isOverTimeLimit() || editDataManager.isOverTimeLimit()) && !silent) {
            editDataManager.setOverTimeLimit(true);
            return;
        }
        if (VipManager.INSTANCE.isVip()) {
            return;
        }
        UiLogger.logLink("checkTimeoutExportDuration 2");
        int limit = ConfigService.getInstance().getConfig().getInt("time_limit");
        // The dialog is raised only outside editMode3 2. The limit marker is written to both the
        // draft and the data handler, so later checks stop at the first branch.
        if (isOverTimeLimit() && editMode3 != 2) {
            if (DraftManager.getInstance().getCurrentDraft() != null) {
                DraftManager.getInstance().getCurrentDraft().setOverTimeLimit(true);
            }
            editDataManager.setOverTimeLimit(true);
            // The "time_limit" config value is inserted into the message text as a string.
            Dialog dialog = Dialogs.showConfirm(this, getString(R.string.index_txt_limit, String.valueOf(limit)),
                    R.string.index_txt_vip2, R.string.index_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (!silent) {
                        AgentEvent.report("time_limit_vip");
                        AgentEvent.report("subscription");
                    }
                    dialogInterface.dismiss();
                    AppNavigator.openVipPage(EditActivity.this, 13);
                }
            }, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                if (!silent) {
                    AgentEvent.report("time_limit_cancel");
                }
            });
            // Neither outside touches nor back can dismiss the dialog; the user must pick the VIP
            // or cancel button. Analytics events are sent only when silent is false.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            if (!silent) {
                AgentEvent.report("time_limit");
            }
        }
    }

    public final boolean hasPaidSticker() {
        EditDataHandler editDataManager = this.editDataManager;
        if (editDataManager == null) {
            return false;
        }
        ArrayList<StickerInfo> list = editDataManager.getStickerList();
        if (list == null) {
            return false;
        }
        for (StickerInfo info : list) {
            if (info == null) {
                return false;
            }
            if (info.isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same hiding sequence as hideMenuFragment, but the end callback also refreshes thumbnails and
     * skips all work once the activity is destroyed.
     */
    public final void hideMenuFragmentAndRefresh() {
        int ll_menu_fragment = R.id.ll_menu_fragment;
        if (findView(ll_menu_fragment).isClickable() && !fullScreen) {
            onPause2();
            fullScreen = true;
            currentIndex2 = -1;
            menuView2.setSelected(false);
            menuView2.setVisibility(8);
            anchorView.setSelected(false);
            if (editMode3 == 1) {
                centerLine.setShowAddBtn(true);
            } else {
                centerLine.setShowAddBtn(false);
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            findView(ll_menu_fragment).startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (EditActivity.getFragmentController(EditActivity.this) != null && !EditActivity.this.isDestroyed()) {
                        EditActivity.getFragmentController(EditActivity.this).hideFragment();
                        EditActivity.getThumbNailController(EditActivity.this).refreshView();
                        EditActivity.setMenuShown(EditActivity.this, false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
        }
    }

    /**
     * autoPlay is cleared before pausing, then the runnable is handed on with the delay flag and
     * target position.
     */
    public void pauseAndRun(boolean delay, int position, Runnable runnable) {
        autoPlay = false;
        pausePreview();
        runAfterPlaybackChange(delay, position, runnable);
    }

    public final void showIdentifyTips(int state) {
        // The percentage label restarts at 1% on every call.
        identifyPercentText.setText("1%");
        identifyTipText.setVisibility(0);
        anchorView2.setVisibility(8);
        // State -1 selects the first text of each pair: types 34 and 44 share tips4 and tips5,
        // type 32 uses tips8 and tips9, and every other type uses tips2 and tips3.
        if (state == -1) {
            int type = identifyType;
            if (type != 34 && type != 44) {
                if (type == 32) {
                    identifyTipText.setText(getResources().getString(R.string.identify_txt_tips8));
                } else {
                    identifyTipText.setText(getResources().getString(R.string.identify_txt_tips2));
                }
            } else {
                identifyTipText.setText(getResources().getString(R.string.identify_txt_tips4));
            }
        } else {
            int type = identifyType;
            if (type != 34 && type != 44) {
                if (type == 32) {
                    identifyTipText.setText(getResources().getString(R.string.identify_txt_tips9));
                } else {
                    identifyTipText.setText(getResources().getString(R.string.identify_txt_tips3));
                }
            } else {
                identifyTipText.setText(getResources().getString(R.string.identify_txt_tips5));
            }
        }
    }
}
