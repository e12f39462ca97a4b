package com.cylerix.edit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.api.entities.UserWealthInfo;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.function.audio.AudioFragment;
import com.cylerix.function.matchcut.AutoCutStepFragment;
import com.cylerix.function.speech.SpeechTextFragment;
import com.cylerix.model.AudioMusicInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.DragBorderLineView;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.ServerApi;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.editor.log.UiLogger;
import app.speech.WordTiming;
import app.main.common.config.AppInfo;
import app.dialog.SimpleDialog;
import app.payment.PurchaseManager;
import app.main.common.statusbar.StatusBarUtils;
import app.main.common.util.ToastUtils;
import app.draft.save.DraftSaveManager;
import ui.aiautoclip.AutoClipController;
import app.export.ui.ExportController;
import app.export.resolution.ExportSettingDialog;
import app.shop.contract.ShopContract;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.main.host.EditPanelFragment;
import app.editor.host.EditorView;
import app.main.utils.ActivityCollector;
import app.media.DialogToastUtils;
import app.main.utils.IdentifyTaskUtils;
import app.main.utils.audio.AudioPlayerManager;

/**
 * Editing screen: hosts the preview, timeline, menus and export, and routes activity results,
 * clicks and back presses to the controllers held below.
 */
public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {

    /**
     * Snap distance in dp, converted to pixels once per drag listener.
     */
    private static final int DRAG_SNAP_THRESHOLD_DP = 20;
    /**
     * Length of the snap window, counted from the last unsnapped event; see onRectChange.
     */
    private static final long DRAG_SNAP_COOLDOWN_MS = 1000L;

    public static boolean isActivityVisible;
    public static boolean isCreated;
    public static boolean isActive;
    public long speechTimestamp;
    public View rootView;
    public RelativeLayout bottomBarLayout;
    public long lastClickTime;
    public String identifyTaskId;
    public List<WordTiming> trackList;
    public View identifyLayout;
    public View loadingView;
    public DataGroupView dataGroupView;
    public MarqueeTextView identifyTipText;
    public LinearLayout trackLayout;
    public View anchorView2;
    public ThumbNailLineGroupController thumbNailController;
    public AutoClipController autoClipController;
    public ExportController captionController;
    public EditorPanelController fragmentController;
    public boolean needCheckVip;
    public EditMenuFragment editMenuFragment;
    public boolean isPaying;
    public EditDataHandler editDataManager;
    public String draftName;
    public EditDragMediaView dragMediaView;
    public long draftCreateTime;
    public DragBorderLineView dragBorderView;
    public FrameLayout contentFrame;
    public boolean vipChanged;
    public PreviewFrameLayout previewFrame;
    public UserWealthInfo userWealthInfo;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public ExportSettingDialog exportSettingDialog;
    public String logTag = "EditActivity";
    public int totalDuration = 0;
    public List<Scene> sceneList = new ArrayList<>();
    public boolean fullScreen = false;
    public boolean isAudioMode = false;
    public boolean autoPlay = true;
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();
    public int editMode = 1;
    public int vipCheckMode = 1;
    public boolean hasPendingPay = false;
    public boolean isBackPending = false;
    public int identifyType = 0;
    public int pendingPayIndex = 0;
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Returning false lets Handler also run its own handleMessage after the dispatch.
            EditActivity.dispatchHandlerMessage(EditActivity.this, message);
            return false;
        }
    });
    public int insertStart = -1;
    public int insertEnd = 0;
    public SimpleDialog blockingDialog = null;
    public boolean initialized = false;

    @Override
    public void onRefresh() {
        thumbNailController.refresh(false);
    }

    /**
     * True when any scene's first media is a VideoOb that needs payment. Scenes without media are
     * skipped, and an empty list gives false.
     */
    public final boolean hasPayVideo() {
        for (Scene scene : sceneList) {
            if (scene.firstMediaObject() == null) {
                continue;
            }
            MediaObject mediaObject = scene.firstMediaObject();
            if (mediaObject.getTag() instanceof VideoOb && ((VideoOb) mediaObject.getTag()).isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化拖动预览区域
     */
    public final void initDragView() {
        dragMediaView = (EditDragMediaView) findView(R.id.drag_media);
        dragBorderView = (DragBorderLineView) findView(R.id.dbl_view);
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {

            private final int snapThreshold = CoreUtils.dpToPxRounded(DRAG_SNAP_THRESHOLD_DP);
            RectF normRect = new RectF();
            private boolean horSnapped = false;
            private boolean verSnapped = false;
            private long lastHorTime = 0L;
            private long lastVerTime = 0L;
            private boolean vibrateArmed = true;

            @Override
            public float getHeight() {
                return EditActivity.getContentFrame(EditActivity.this).getHeight();
            }

            @Override
            public float getWidth() {
                return EditActivity.getContentFrame(EditActivity.this).getWidth();
            }

            @Override
            public void onDown() {
                // Saved on touch down, before onRectChange alters the crop, so the step holds the
                // state from before the drag.
                editDataManager.saveStepWithLabel(getString(R.string.index_txt_drag));
                // Snap state starts clear for each gesture. vibrateArmed is reset in onTouchUp,
                // not here.
                horSnapped = false;
                verSnapped = false;
                pausePlayback();
            }

            @Override
            public boolean onRectChange(RectF rectF, float scale, boolean isFromDrag) {
                UiLogger.logDebug(logTag, "onRectChange :" + rectF.toString());
                // normRect holds the rect as fractions of the content frame, 0 to 1 on each axis.
                // For example, a 200 px wide rect starting at 100 in a 1000 px frame gives left
                // 0.1 and right 0.3.
                normRect.set(rectF.left / EditActivity.getContentFrame(EditActivity.this).getWidth()
                        , rectF.top / EditActivity.getContentFrame(EditActivity.this).getHeight()
                        , rectF.right / EditActivity.getContentFrame(EditActivity.this).getWidth()
                        , rectF.bottom / EditActivity.getContentFrame(EditActivity.this).getHeight());
                // Proximity is tested in drag view pixels. A center within snapThreshold (20 dp in
                // px) of the view's middle counts as on the center line.
                PointF drawCenter = EditActivity.getDragMediaView(EditActivity.this).getCenter();
                float centerX = EditActivity.getDragMediaView(EditActivity.this).getWidth() * 1.0f / 2.0f;
                boolean drawHor = Math.abs(drawCenter.x - centerX) < snapThreshold;
                // Returned to the drag view: false when either axis snapped and the shown rect was
                // replaced, true when the rect stays as dragged.
                boolean isAttraction = true;
                // Snap to the horizontal center only while the previous snap is recent
                if (drawHor && System.currentTimeMillis() - lastHorTime < DRAG_SNAP_COOLDOWN_MS) {
                    UiLogger.logDebug(logTag, "onRectChange drawHor:" + drawHor + ",isFromDrag:" + isFromDrag);
                    // Centers the rect and keeps its width. For example, width 0.4 gives left 0.3
                    // and right 0.7. The result is scaled back to pixels for the drag view.
                    float left = (1 - normRect.width()) * 1.0f / 2.0f;
                    float right = normRect.width() + left;
                    normRect.set(left, normRect.top, right, normRect.bottom);
                    EditActivity.getDragMediaView(EditActivity.this).setMoveShowRect(
                            normRect.left * EditActivity.getContentFrame(EditActivity.this).getWidth(),
                            normRect.top * EditActivity.getContentFrame(EditActivity.this).getHeight(),
                            normRect.right * EditActivity.getContentFrame(EditActivity.this).getWidth(),
                            normRect.bottom * EditActivity.getContentFrame(EditActivity.this).getHeight());
                    isAttraction = false;
                } else {
                    // Refreshed on every event where the center is outside the threshold or the
                    // window has run out. The snap therefore holds for at most 1000 ms after the
                    // last unsnapped event. Holding the center inside the zone longer lets one
                    // event through unsnapped and restarts the window.
                    lastHorTime = System.currentTimeMillis();
                }
                if (isFromDrag) {
                    EditActivity.getDragBorderLine(EditActivity.this).drawHorLine(drawHor);
                }
                float centerY = EditActivity.getDragMediaView(EditActivity.this).getHeight() * 1.0f / 2.0f;
                boolean drawVer = Math.abs(drawCenter.y - centerY) < snapThreshold;
                if (drawVer && System.currentTimeMillis() - lastVerTime < DRAG_SNAP_COOLDOWN_MS) {
                    UiLogger.logDebug(logTag, "onRectChange isFromDrag:" + isFromDrag + ",drawVer:" + drawVer);
                    // Same centering on the vertical axis, with its own 1000 ms window kept in
                    // lastVerTime.
                    float top = (1 - normRect.height()) * 1.0f / 2.0f;
                    float bottom = normRect.height() + top;
                    normRect.set(normRect.left, top, normRect.right, bottom);
                    EditActivity.getDragMediaView(EditActivity.this).setMoveShowRect(
                            normRect.left * EditActivity.getContentFrame(EditActivity.this).getWidth(),
                            normRect.top * EditActivity.getContentFrame(EditActivity.this).getHeight(),
                            normRect.right * EditActivity.getContentFrame(EditActivity.this).getWidth(),
                            normRect.bottom * EditActivity.getContentFrame(EditActivity.this).getHeight());
                    isAttraction = false;
                } else {
                    lastVerTime = System.currentTimeMillis();
                }
                if (isFromDrag) {
                    EditActivity.getDragBorderLine(EditActivity.this).drawVerLine(drawVer);
                }
                // Vibration fires only on the event that enters a zone, because horSnapped and
                // verSnapped still hold the previous event's state. The first entry of each
                // gesture clears vibrateArmed without vibrating, and onTouchUp sets it again, so
                // later entries in the same gesture vibrate.
                if ((drawHor && !horSnapped) || (drawVer && !verSnapped)) {
                    if (isFromDrag) {
                        if (!vibrateArmed) {
                            EditActivity.vibrateOnSnap(EditActivity.this);
                        }
                        vibrateArmed = false;
                    }
                }

                // Stored after the vibration check so the next event can tell a fresh entry from
                // staying in the zone.
                horSnapped = drawHor;
                verSnapped = drawVer;
                Scene scene = null;
                // The crop update gets a null scene when the current index is outside sceneList.
                if (EditActivity.getCurrentSceneIndex(EditActivity.this) >= 0
                        && EditActivity.getCurrentSceneIndex(EditActivity.this) < EditActivity.getSceneList(EditActivity.this).size()) {
                    scene = (Scene) EditActivity.getSceneList(EditActivity.this).get(EditActivity.getCurrentSceneIndex(EditActivity.this));
                }
                EditActivity.updateCropRect(EditActivity.this, scale, normRect, scene);
                isActivityVisible = true;
                return isAttraction;
            }

            @Override
            public void onTouchUp() {
                // Both guide lines are hidden and the draft is saved once per gesture, not on
                // every rect change.
                EditActivity.getDragBorderLine(EditActivity.this).drawHorLine(false);
                EditActivity.getDragBorderLine(EditActivity.this).drawVerLine(false);
                AgentEvent.report("crop_zoom");
                AgentEvent.report("trim_use");
                DraftSaveManager.getInstance().save(1);
                vibrateArmed = true;
                // Dragging is re-enabled only when the current scene's first media has at least
                // one animation group.
                if (EditActivity.getCurrentSceneIndex(EditActivity.this) >= 0) {
                    List<AnimationGroup> anims = ((Scene) EditActivity.getSceneList(EditActivity.this)
                            .get(EditActivity.getCurrentSceneIndex(EditActivity.this))).firstMediaObject().getAnimGroups();
                    if (anims != null && anims.size() > 0) {
                        EditActivity.setDragEnabled(EditActivity.this, true);
                    }
                }
            }

            @Override
            public void onClick(float x, float y) {
            }
        });
    }

    /**
     * Does nothing without a video view and only shows a toast while busy. Otherwise it toggles
     * playback.
     */
    public final void onPlayPauseClicked() {
        if (videoView == null) {
            return;
        }
        if (isBusy()) {
            ToastUtils.showRes(R.string.index_txt_tips34);
            return;
        }
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    public final void startIdentify(int type) {
        // While the identify layout is visible, its tip text decides whether a new request is
        // refused with a toast. With the layout hidden, the request always proceeds.
        if (identifyLayout.getVisibility() == View.VISIBLE
                && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips2))
                && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips3))
                || identifyLayout.getVisibility() == View.VISIBLE
                && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips5))
                && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips4))
                && (type == 44 || type == 34)
                || identifyLayout.getVisibility() == View.VISIBLE
                && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips8))
                && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips9))
                && type == 32) {
            ToastUtils.showCustom(getResources().getString(R.string.identify_txt_tips6), 1, 17);
            return;
        }
        if (type == 44) {
            AgentEvent.report("identifyrecord");
        }
        // Kept for later reads by the network error handler and the insert button.
        identifyType = type;
        hasPendingPay = true;
        startSpeechRecognition(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The export controller sees every result, before the virtualVideo check.
        ExportController controller = captionController;
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, intent);
        }
        // Without a virtualVideo, no request code below is handled, including the fallback to
        // fragmentController.
        if (virtualVideo == null) {
            return;
        }
        if (requestCode == 601) {
            onMediaSelectResult(resultCode, intent);
        } else if (requestCode == 605) {
            onMediaSelectResult(resultCode, intent);
        } else if (requestCode == 604) {
            onReplaceMediaResult(resultCode, intent);
        } else if (requestCode == 618) {
            onCropResult(resultCode, intent);
        } else if (requestCode == 606) {
            onTextResult(resultCode, intent);
        } else if (requestCode == 607) {
            onStickerResult(resultCode, intent);
        } else if (requestCode == 608) {
            onFilterResult(resultCode, intent);
        } else if (requestCode == 609) {
            onEffectResult(resultCode, intent);
        } else if (requestCode == 610) {
            onTransitionResult(resultCode, intent);
        } else if (requestCode == 611) {
            onSpeedResult(resultCode, intent);
        } else if (requestCode == 615) {
            // For 615, the timeline zoom and duration are refreshed before the proportion result
            // is applied, and the edit mode is set last.
            thumbNailController.zoomChange();
            updateDuration(totalDuration);
            onProportionResult(resultCode, intent);
            editDataManager.setEditMode(editMode);
        } else if (requestCode == 616) {
            // -1 is Activity.RESULT_OK. A cancelled pick or a missing intent means onMusicResult
            // is not called.
            if (resultCode == -1 && intent != null) {
                onMusicResult((AudioMusicInfo) intent.getParcelableExtra("musicinfo....."), resultCode, intent);
            }
        } else if (requestCode == 620) {
            onReverseResult(resultCode, intent);
        } else if (requestCode == 621) {
            onEffectResult(resultCode, intent);
        } else if (requestCode == 720) {
            onCoverResult(resultCode, intent);
        } else if (requestCode == 730) {
            // The cast requires sceneList to stay an ArrayList. Assigning any other List type
            // would throw ClassCastException here.
            onScenesChanged((ArrayList<Scene>) sceneList);
        } else {
            // Any code not listed goes to fragmentController.
            fragmentController.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while SpeechTextFragment or AutoCutStepFragment is current, or while
        // the blocking dialog shows.
        if (fragmentController.getCurrentFragment() != null && fragmentController.getCurrentFragment() instanceof SpeechTextFragment) {
            return;
        }
        Dialog dialog = blockingDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (fragmentController.getCurrentFragment() != null && fragmentController.getCurrentFragment() instanceof AutoCutStepFragment) {
            return;
        }
        // With the menu panel clickable, back leaves match-cut mode, or closes the menu at level
        // 0. At deeper levels it does nothing.
        if (findViewById(R.id.ll_menu_fragment).isClickable()) {
            if (isMatchCutMode()) {
                exitMatchCut();
                showMenu(true);
            } else if (fragmentController.getMenuLevel() == 0) {
                closeMenu(false, false);
            }
        } else {
            // Otherwise the order is: step back in the edit menu, leave full screen, let the
            // export controller consume back, and exit only while that controller is not showing.
            Fragment menuFragment = editMenuFragment;
            if (menuFragment != null && !menuFragment.isHidden() && editMenuFragment.canGoBack()) {
                fragmentController.back();
            } else if (fullScreen) {
                toggleFullScreen();
            } else {
                ExportController controller = captionController;
                if (controller == null || !controller.handleBack()) {
                    ExportController current = captionController;
                    if (current == null || !current.isShowing()) {
                        exitEdit();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ignore repeated clicks within 200 ms
        if (System.currentTimeMillis() - lastClickTime < 200L) {
            return;
        }
        // Only accepted clicks restart the window. Taps at 0, 150 and 250 ms run the first and the
        // third.
        lastClickTime = System.currentTimeMillis();
        int id = view.getId();
        if (id == R.id.btnExport) {
            if (isMatchCutMode()) {
                ExportSettingDialog dialog = exportSettingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                autoClipController.sync();
                if (autoClipController.hasNoVideo()) {
                    ToastUtils.showText(getResources().getString(R.string.auto_msg_novideo));
                } else {
                    exportMatchCut();
                }
            } else {
                // A visible EditPanelFragment applies its pending changes before the export dialog
                // is shown.
                if (fragmentController.getCurrentFragment() != null && !fragmentController.getCurrentFragment().isHidden()
                        && fragmentController.getCurrentFragment() instanceof EditPanelFragment) {
                    ((EditPanelFragment) fragmentController.getCurrentFragment()).applyChanges();
                }
                showExportDialog();
            }
        } else if (id == R.id.flWatermark) {
            AgentEvent.report("watermarkremove");
            fragmentController.removeWatermark();
        } else if (id == R.id.ivSave) {
            // Pending changes of a visible EditPanelFragment are applied before the draft is
            // saved.
            if (fragmentController.getCurrentFragment() != null && !fragmentController.getCurrentFragment().isHidden()
                    && fragmentController.getCurrentFragment() instanceof EditPanelFragment) {
                ((EditPanelFragment) fragmentController.getCurrentFragment()).applyChanges();
            }
            AgentEvent.report("save");
            saveDraft(false, true);
        } else if (id != R.id.btnHideVideo && id != R.id.btnFullScreen) {
            if (id == R.id.btn_check_all) {
                View checkAll = anchorView2;
                checkAll.setSelected(!checkAll.isSelected());
                fragmentController.selectAll(anchorView2.isSelected());
            } else if (id == R.id.viewVipTips) {
                hasPendingPay = false;
                showVipDialog(false, false);
            } else if (id != R.id.viewMask) {
                if (id == R.id.ivCancelSpeech) {
                    cancelSpeechRecognition();
                } else if (id == R.id.btnInsert) {
                    insertSpeechText(trackList, ConfigMng.getInstance().getBoolean("key_speech_is_clear", true),
                            insertStart, insertEnd, identifyType, true, speechTimestamp);
                } else if (id != R.id.viewTitleSpeech) {
                    // Every id from here on clears the current selection first, play included.
                    editDataManager.cancelSelection();
                    if (id == R.id.btn_play) {
                        if (!interceptPlayClick()) {
                            onPlayPauseClicked();
                        }
                    } else {
                        int btnFastStart = R.id.btn_fast_start;
                        if (id == btnFastStart) {
                            pausePlayback();
                            // With the track row visible and an item selected, the jump goes to
                            // that item's start rather than the scene boundary.
                            if (trackLayout.getVisibility() == View.VISIBLE && dataGroupView.getCurrentData() != null) {
                                TimeDataInfo currentData = dataGroupView.getCurrentData();
                                if (currentData != null) {
                                    seekTo(currentData.getTimelineStart(), false);
                                } else {
                                    seekTo(0, false);
                                }
                            } else {
                                // Seeks 50 before the current scene's start, e.g. a range starting
                                // at 2000 seeks to 1950. A first scene starting at 0 gives -50,
                                // which disables the button.
                                int position = getSceneRange()[0] - 50;
                                seekTo(position, false);
                                if (position <= 0) {
                                    findView(btnFastStart).setEnabled(false);
                                } else {
                                    findView(btnFastStart).setEnabled(true);
                                }
                            }
                            // Fast-end is always re-enabled after a jump back, and fast-end in
                            // turn re-enables fast-start.
                            findView(R.id.btn_fast_end).setEnabled(true);
                        } else {
                            int btnFastEnd = R.id.btn_fast_end;
                            if (id == btnFastEnd) {
                                pausePlayback();
                                findView(btnFastStart).setEnabled(true);
                                if (trackLayout.getVisibility() == View.VISIBLE && dataGroupView.getCurrentData() != null) {
                                    TimeDataInfo currentData = dataGroupView.getCurrentData();
                                    if (currentData != null) {
                                        seekTo(currentData.getTimelineEnd(), false);
                                    } else {
                                        seekTo(totalDuration, false);
                                    }
                                } else {
                                    int[] range = getSceneRange();
                                    // Seeks 50 past the scene end, e.g. a range ending at 5000
                                    // seeks to 5050. The button is disabled once the position
                                    // reaches getDuration().
                                    int position = range[1] + 50;
                                    // The last scene stops at its own end
                                    if (thumbNailController.getIndex() == sceneList.size() - 1) {
                                        position = range[1];
                                    }
                                    seekTo(position, false);
                                    if (position >= getDuration()) {
                                        findView(btnFastEnd).setEnabled(false);
                                    } else {
                                        findView(btnFastEnd).setEnabled(true);
                                    }
                                }
                            } else if (id == R.id.btn_lock) {
                                toggleLock();
                            } else if (id == R.id.btn_reset) {
                                resetTransform();
                            }
                        }
                    }
                }
            }
        } else {
            toggleFullScreen();
        }
    }

    public void onClickMenu(View view) {
        if (checkMenuClickable()) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setTransparent(this);
        initWindow();
        isCreated = true;
        isActivityVisible = false;
        setContentView(R.layout.activity_edit);
        AgentEvent.report("operate");
        ActivityCollector.add(this);
        // On API 23 and above, init waits for the storage permission, and 0 is
        // PackageManager.PERMISSION_GRANTED. Below 23 the permission is granted at install, so
        // init runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            List<String> permissions = new ArrayList<>();
            if (permission != 0) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (!permissions.isEmpty()) {
                // Request code 1 is matched in onRequestPermissionsResult, which calls init on
                // grant or finishes on denial.
                requestPermissions(permissions.toArray(new String[0]), 1);
            } else {
                init();
            }
        } else {
            init();
        }
        ((ShopContract) getPresenter()).loadData(true);
        ServerApi.adActivityStartReport(this, AppInfo.getAppId());
        IGGAds.doPreload(this);
    }

    @Override
    public void onDelete() {
        deleteCurrent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Failures while releasing the purchase manager are ignored so that destroy completes.
        try {
            PurchaseManager manager = purchaseManager;
            if (manager != null) {
                manager.release();
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        // A VIP event marks the cached wealth info as VIP. vipChanged is set only in vipCheckMode
        // 1 with a pending VIP item.
        if (event.getAction() == ActionEnum.VIP) {
            UserWealthInfo info = userWealthInfo;
            if (info != null) {
                info.isVip = 1;
            }
            if (vipCheckMode == 1 && editDataManager.getPendingVipItem() != null) {
                vipChanged = true;
            }
        } else if (event.getAction() == ActionEnum.NETWORKERR && !TextUtils.isEmpty(identifyTaskId)) {
            IdentifyTaskUtils.cancel(identifyTaskId);
            identifyTaskId = "";
            identifyTipText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            int type = identifyType;
            // The failure text depends on the type: tips5 for 34 and 44, tips9 for 32, tips3
            // otherwise.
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

    public void onLevelMenu(View view) {
        pausePlayback();
        fragmentController.openLevelMenu(view.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitEdit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        UiLogger.logDebug(logTag, "==onPause 1==");
        // Nothing here runs while AudioFragment is current. Playback, the audio player and the
        // caption controller are left as they are.
        if (!(fragmentController.getCurrentFragment() instanceof AudioFragment)) {
            pausePlayback();
            // onDelayedPause runs 200 ms after pausePlayback.
            handler.postDelayed(() -> onDelayedPause(), 200L);
            AudioPlayerManager.getInstance().pause();
            ExportController controller = captionController;
            if (controller != null && controller.isShowing()) {
                captionController.hide();
            }
        }
        UiLogger.logDebug(logTag, "==onPause 2==");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Each result is handled separately. With the single permission requested in onCreate,
            // init runs at most once. An empty result array, as when the request is interrupted,
            // leads to neither init nor finish.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == 0) {
                    init();
                } else {
                    DialogToastUtils.showMessage(this, null, getString(R.string.un_allow_video_photo), 0);
                    finish();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // Skipped while a payment is in progress. Because the flag is cleared here, the check runs
        // once each time needCheckVip is set.
        if (needCheckVip && !isPaying) {
            if (isMatchCutMode() && !CoreService.getInstance().getPurchaseModule().isVip()) {
                checkMatchCutVip(true);
            }
            needCheckVip = false;
            if (CoreService.getInstance().getPurchaseModule().isVip()) {
                refreshVipState();
            }
        }
        ExportController controller = captionController;
        if (controller != null) {
            controller.onResume();
        }
        // While full screen is on, the bottom bar and system UI flags are applied again on each
        // resume.
        if (fullScreen) {
            bottomBarLayout.setVisibility(View.VISIBLE);
            rootView.setSystemUiVisibility(5894);
        }
        onResumeRefresh();
        int menuType = pendingPayIndex;
        // pendingPayIndex is reset only for these menu types, which also refresh the menus and
        // leave audio mode.
        if (menuType == 14 || menuType == 38 || menuType == 204 || menuType == 201) {
            pendingPayIndex = 0;
            fragmentController.refreshMenus();
            isAudioMode = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onSeekTo(int position, boolean fromUser) {
        // User seeks go through seekTo, other seeks through seekToPosition. The progress UI is
        // updated in both cases.
        if (fromUser) {
            seekTo(position, false);
        } else {
            seekToPosition(position);
        }
        updateProgressUi(true);
    }

    @Override
    public void onVideoPause() {
        pausePlayback();
    }

    @Override
    public void onVideoStart() {
        startPlayback();
    }
}
