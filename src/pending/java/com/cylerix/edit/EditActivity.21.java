package com.cylerix.edit;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataWord;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataAudioLineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.edit.TimelineView;
import com.cylerix.view.edit.listener.OnSimpleThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

import app.media.ScreenConfig;
import app.editor.log.UiLogger;
import app.editor.controller.EditDataHandler;
import app.draft.save.DraftSaveManager;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.host.ScrollInterceptor;
import app.editor.model.record.EditRecord;
import app.shop.contract.ShopContract;
import app.edit.tip.EditTipManager;
import app.editor.ui.tip.panel.EditPanel;
import app.export.resolution.ExportSettingDialog;
import app.media.EditorUtils;
import app.editor.utils.TimelineZoom;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public static boolean sEditing;
    public RelativeLayout contentLayout;
    public long lastTime;
    public int savedIndex;
    public Size videoSize;
    public ImageView ivPreview;
    public long startTimestamp;
    public CenterlineView centerline;
    public ThumbHorizontalScrollView timelineScrollView;
    public LinearLayout timelineLayout;
    public TimelineView timeline;
    public DataTimeLineView dataTimeLineView;
    public MatchCutDataView matchCutDataView;
    public CollageInfo mCollageInfo;
    public DataGroupView dataGroupView;
    public LinearLayout bottomLayout;
    public AiThumbNailLineGroup aiThumbNailLineGroup;
    public View coverView;
    public AiVolumeNailLineGroup aiVolumeNailLineGroup;
    public EditTipManager editTipManager;
    public ThumbNailLineGroupController controller;
    public TextView tvTime;
    public DataAudioView dataAudioView;
    public EditPanel editPanel;
    public DataAudioLineView dataAudioLineView;
    public TextView tvDuration;
    public EditDataHandler dataHandler;
    public boolean scrollLocked;
    public String extraInfo;
    public View layoutClipEdit;
    public PreviewFrameLayout previewFrameLayout;
    public VirtualVideoView videoView;
    public ValueAnimator valueAnimator;
    public int tipOffset;
    public ImageView ivPlay;
    public String TAG = "EditActivity";
    public float zoomScale = 10.0F;
    public ExportConfiguration exportConfiguration = null;
    public int duration = 0;
    public int currentTime = 0;
    public float marginLeft = 0.0F;
    public List<Scene> sceneList = new ArrayList<>();
    public int selectedIndex = -1;
    public boolean isLoading = false;
    public boolean isFullScreen = false;
    public boolean firstShow = true;
    public boolean enableSeek = true;
    public boolean isAudio = false;
    public int aspectMode = 1;
    public int lastPosition = -1;
    public int timelineType = 1;
    public int pendingIndex = -1;
    public boolean isTracking = false;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean needRefresh = false;
    public EditRecord editRecord = null;
    public boolean isPaused = false;

    // Binds the timeline views and wires up their listeners.
    public final void initTimelineViews() {
        // Nothing is bound when the activity is finishing or destroyed, and every view field keeps
        // its previous value.
        if (!isDestroyed() && !isFinishing()) {
            timelineScrollView = (ThumbHorizontalScrollView) bindView(R.id.hsv_timeline);
            timelineLayout = (LinearLayout) bindView(R.id.rl_timeline);
            timeline = (TimelineView) bindView(R.id.timeline);
            centerline = (CenterlineView) bindView(R.id.center_line);
            // controller is assigned only in these two branches. The calls further down use it
            // without a check, so either timelineType is 1 or AI mode is on.
            if (timelineType == 1) {
                controller = (ThumbNailLineGroup) bindView(R.id.thumbnail);
            } else if (isAiMode()) {
                // In AI mode the plain thumbnail strip is hidden (8 is View.GONE) and the AI
                // strips take its place. The center line loses its add button.
                bindView(R.id.thumbnail).setVisibility(8);
                aiThumbNailLineGroup = (AiThumbNailLineGroup) bindView(R.id.aiThumbnail);
                aiVolumeNailLineGroup = (AiVolumeNailLineGroup) bindView(R.id.aiVolumenail);
                controller = aiThumbNailLineGroup;
                centerline.setShowAddBtn(false);
            }
            dataTimeLineView = (DataTimeLineView) bindView(R.id.dataline);
            matchCutDataView = (MatchCutDataView) bindView(R.id.matchdataline);
            dataGroupView = (DataGroupView) bindView(R.id.data_group);
            dataAudioView = (DataAudioView) bindView(R.id.audio);
            dataAudioLineView = (DataAudioLineView) bindView(R.id.audioline);
            // The red dot appears only when both flags are true. "key_music_is_show" defaults to
            // true, so a missing key shows the dot once "app_is_update" is set.
            if (ConfigMng.getInstance().getBoolean("app_is_update", false)
                    && ConfigMng.getInstance().getBoolean("key_music_is_show", true)) {
                bindView(R.id.iv_audio_red).setVisibility(0);
            } else {
                bindView(R.id.iv_audio_red).setVisibility(8);
            }
            setMenuVisible(false);
            // bottomLayout is not bound in this method, so it has to be assigned before this call.
            bottomLayout.setVisibility(8);
            // All four data views share the same dataHandler instance.
            dataAudioView.setParamHandler(dataHandler);
            dataAudioLineView.setParamHandler(dataHandler);
            dataTimeLineView.setParamHandler(dataHandler);
            matchCutDataView.setParamHandler(dataHandler);
            // The time is reset before updateDuration so the shown time starts from zero.
            currentTime = 0;
            updateDuration(duration);
            dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
                @Override
                public ThumbHorizontalScrollView getScroll() {
                    return EditActivity.accessScrollView(EditActivity.this);
                }

                @Override
                public void onClick() {
                    // A tap on the data line closes the menu only when something is selected and
                    // the mode is 1.
                    if (EditActivity.accessSelectedId(EditActivity.this) != -1 && EditActivity.this.dataHandler.getMode() == 1) {
                        EditActivity.this.closeMenu();
                    }
                }

                @Override
                public void onClickPIP(int id) {
                    // A PIP tap always pauses and selects the id. The PIP menu opens only if no
                    // menu is already showing.
                    EditActivity.this.pausePlayer();
                    if (!EditActivity.accessMenuShowing(EditActivity.this)) {
                        EditActivity.accessShowPipMenu(EditActivity.this);
                    }
                    EditActivity.accessDataGroup(EditActivity.this).setSelectId(id);
                }
            });
            initThumbnailLine();
            controller.setSceneList(sceneList);
            if (isAiMode()) {
                aiVolumeNailLineGroup.setSceneList(sceneList);
            }
            dataAudioView.setListener(new DataAudioView.OnAudioListener() {
                @Override
                public ThumbHorizontalScrollView getScroll() {
                    return EditActivity.accessScrollView(EditActivity.this);
                }

                @Override
                public void onClick() {
                    // A tap on audio opens the audio fragment only when no menu is showing.
                    // Otherwise it does nothing.
                    if (!EditActivity.accessMenuShowing(EditActivity.this)) {
                        EditActivity.accessSetMenuId(EditActivity.this, R.id.btn_menu_audio);
                        EditActivity activity = EditActivity.this;
                        activity.showFragment(EditActivity.accessAudioFragment(activity));
                    }
                }

                @Override
                public void onDown() {
                    EditActivity.this.pausePlayer();
                }
            });
            centerline.setListener(new CenterlineView.OnCenterListener() {
                @Override
                public void onAdd() {
                    // Before adding media, an open menu is closed when the menu container is
                    // clickable or the mode is 1. Playback is then paused.
                    if (EditActivity.accessFindView(EditActivity.this, R.id.ll_menu_fragment).isClickable()
                            || EditActivity.this.dataHandler.getMode() == 1) {
                        EditActivity.this.closeMenu();
                    }
                    EditActivity.this.pausePlayer();
                    EditActivity.accessAddMedia(EditActivity.this);
                    AgentEvent.report("operate_add");
                }
            });
            timelineScrollView.setScrollViewListener(new ScrollInterceptor() {
                @Override
                public void onScrollChanged(int scrollX, boolean byUser, boolean isEnd) {
                    // Java binds && tighter than ||, so this reads as "AI mode OR (thumbnail
                    // controller present AND not zooming)". In AI mode the thumbnail zoom state is
                    // not checked here; the volume strip's zoom state is checked on the next
                    // condition instead. Scroll events fired while a pinch zoom is running are
                    // dropped, because onZoom restores the scroll position itself.
                    if (EditActivity.accessIsAiMode(EditActivity.this) || EditActivity.accessThumbController(EditActivity.this) != null
                            && !EditActivity.accessThumbController(EditActivity.this).isZoomIng()) {
                        EditActivity activity = EditActivity.this;
                        // The event is also skipped while the activity is inactive or scrolling is
                        // locked.
                        if (activity.active && !activity.scrollLocked && (!EditActivity.accessIsAiMode(activity)
                                || EditActivity.accessVolumeController(EditActivity.this) == null
                                || !EditActivity.accessVolumeController(EditActivity.this).isZoomIng())) {
                            // Only user drags stop auto-scroll and pause playback. Scrolls driven
                            // by playback keep playing.
                            if (byUser) {
                                EditActivity.accessSetAutoScroll(EditActivity.this, false);
                                EditActivity.this.pausePlayer();
                            }
                            int progress;
                            // While the scroll-reset flag is set, progress is 0 and no seek is
                            // issued. The else branch also clears the seek lock, so one lock
                            // suppresses exactly one scroll event's seek.
                            if (!EditActivity.accessIsScrollReset(EditActivity.this)) {
                                progress = EditActivity.accessScrollView(EditActivity.this).getProgress();
                            } else {
                                progress = 0;
                            }
                            if (!EditActivity.accessIsScrollReset(EditActivity.this) && !EditActivity.accessIsSeekLocked(EditActivity.this)) {
                                EditActivity.accessSeekTo(EditActivity.this, progress);
                                EditActivity.accessSetSeekEnd(EditActivity.this, isEnd);
                            } else {
                                EditActivity.accessSetSeekLocked(EditActivity.this, false);
                            }
                            // The data layers are synced with the same progress value, which is 0
                            // during a reset.
                            if (EditActivity.accessIsSyncData(EditActivity.this)) {
                                EditActivity.accessSyncDataPosition(EditActivity.this, progress, false, isEnd);
                            }
                            EditTipManager tipManager = EditActivity.accessTipManager(EditActivity.this);
                            EditActivity scrollActivity = EditActivity.this;
                            tipManager.onScroll(scrollActivity, EditActivity.accessScrollView(scrollActivity).getScrollX());
                            // The user-scroll flag is cleared after every handled event, not only
                            // at the end.
                            EditActivity.accessSetUserScroll(EditActivity.this, false);
                            EditActivity.accessRefreshTime(EditActivity.this);
                            // The video view is refreshed once the scroll settles, not on every
                            // intermediate position.
                            if (isEnd) {
                                UiLogger.log(EditActivity.this.TAG, "onScrollChanged end");
                                EditActivity.this.videoView.refresh();
                            }
                        }
                    }
                }

                @Override
                public void computeScroll(int scrollX) {}

                @Override
                public boolean isIntercept() {
                    // Touches are never intercepted, so child views always receive them.
                    return false;
                }

                @Override
                public void onActionDown() {}

                @Override
                public void onActionUp() {}
            });
            timelineScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    UiLogger.print("==onSingleTapConfirmed==");
                    // In mode 1, a tap with no menu showing pauses playback and closes the menu.
                    // Returning false leaves the tap unconsumed.
                    if (EditActivity.this.dataHandler.getMode() == 1 && !EditActivity.accessIsShowMenu(EditActivity.this)) {
                        UiLogger.print("==onSingleTapConfirmed== MODE_SPINDLE");
                        EditActivity.this.pausePlayer();
                        EditActivity.this.closeMenu();
                    }
                    if (EditActivity.accessMenuPanel(EditActivity.this) != null) {
                        EditActivity.accessMenuPanel(EditActivity.this).onTimelineTap();
                    }
                    // In AI mode, any tap with a thumbnail controller present pauses playback.
                    if (EditActivity.accessIsAiMode(EditActivity.this) && EditActivity.accessThumbController(EditActivity.this) != null) {
                        EditActivity.this.pausePlayer();
                    }
                    return false;
                }
            });
            ((EditZoomRelativeLayout) bindView(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
                // startPosition and startItemTime are captured in onDown, so each onZoom scale
                // applies to the state at gesture start and does not compound across events.
                public int startPosition = 0;
                public float startItemTime = 1.0F;
                // Holds the selection removed during zooming so onUp can restore it. It stays -1
                // when nothing was selected.
                public int pendingSelectIndex = -1;

                @Override
                public void onDown() {
                    UiLogger.log(EditActivity.this.TAG, "zoomLayout onDown");
                    // Zoom starts on the controller before capturing the start state. Playback is
                    // paused so the current position stays fixed during the gesture.
                    EditActivity.accessThumbController(EditActivity.this).zoomStart();
                    EditActivity.this.pausePlayer();
                    startItemTime = TimelineZoom.itemTime;
                    startPosition = EditActivity.this.getCurrentPosition();
                }

                @Override
                public void onOtherAction(MotionEvent event) {
                    EditActivity.accessThumbController(EditActivity.this).cancelLongPress();
                }

                @Override
                public void onUp() {
                    UiLogger.log(EditActivity.this.TAG, "zoomLayout onUp");
                    // Without a menu fragment, the rest of onUp is skipped, including sortEnd and
                    // the reset of pendingSelectIndex.
                    if (EditActivity.accessMenuFragment(EditActivity.this) == null) {
                        return;
                    }
                    EditActivity.accessThumbController(EditActivity.this).sortEnd();
                    if (EditActivity.this.dataHandler.getMode() == 1 && EditActivity.accessMenuFragment(EditActivity.this).isKeyFrameMode()) {
                        EditActivity.accessThumbController(EditActivity.this).setHideHandle(false);
                    }
                    int index = pendingSelectIndex;
                    if (index != -1) {
                        EditActivity.accessRefreshSelect(EditActivity.this, false, index);
                    }
                    pendingSelectIndex = -1;
                }

                @Override
                public void onZoom(double scale) {
                    // While zoom is disabled, the gesture changes nothing, not even the draft's
                    // changed flag.
                    if (EditActivity.this.isZoomDisabled()) {
                        return;
                    }
                    float zoomTime = (float) (startItemTime * scale);
                    EditActivity.accessIsAiMode(EditActivity.this);
                    // The new item time is clamped to between 0.2 and TimelineZoom.maxItemTime.
                    // Starting from 1.0, a scale of 0.5 gives 0.5 and a scale of 0.1 gives 0.2.
                    float max = Math.max(0.2F, Math.min(TimelineZoom.maxItemTime, zoomTime));
                    UiLogger.log(EditActivity.this.TAG, "zoomLayout zoomTime " + max);
                    TimelineZoom.setItemTime(max);
                    EditActivity.accessThumbController(EditActivity.this).zoomChange();
                    if (EditActivity.accessIsAiMode(EditActivity.this) && EditActivity.accessVolumeController(EditActivity.this) != null) {
                        EditActivity.accessVolumeController(EditActivity.this).zoomChange();
                    }
                    EditActivity activity = EditActivity.this;
                    // Pixels per millisecond changed, so the max time is reapplied. The view then
                    // scrolls back to the time under the playhead at gesture start.
                    EditActivity.accessSetMaxTime(activity, EditActivity.accessDuration(activity));
                    EditActivity.accessScrollToPosition(EditActivity.this, startPosition, false);
                    // Every zoom step marks the draft as changed.
                    DraftSaveManager.getInstance().setChanged(true);
                    // The data-group selection is captured once per gesture and only while the
                    // data container is visible (0 is View.VISIBLE). It is captured before
                    // refreshSelect below clears the selection with -1.
                    if (pendingSelectIndex == -1 && EditActivity.accessDataContainer(EditActivity.this).getVisibility() == 0) {
                        pendingSelectIndex = EditActivity.accessDataGroup(EditActivity.this).getIndex();
                    }
                    EditActivity.accessRefreshSelect(EditActivity.this, false, -1);
                }
            });
            controller.setListener(new MainThumbNailListener(this));
            if (isAiMode()) {
                TextView view = (TextView) findViewById(R.id.tvResolution);
                // The resolution label comes from the draft's saved JSON when a draft exists and
                // the JSON is non-empty. Otherwise it uses Resolution.of(2).
                if (DraftSaveManager.getInstance().getCurrentDraft() != null) {
                    String resolutionJson = DraftSaveManager.getInstance().getCurrentDraft().getResolutionJson();
                    if (!TextUtils.isEmpty(resolutionJson)) {
                        view.setText(((ExportSettingDialog.Resolution) new Gson()
                                .fromJson(resolutionJson, new TypeToken<ExportSettingDialog.Resolution>() {}.getType())).getName(this));
                    } else {
                        view.setText(ExportSettingDialog.Resolution.of(2).getName(this));
                    }
                } else {
                    view.setText(ExportSettingDialog.Resolution.of(2).getName(this));
                }
                aiVolumeNailLineGroup.setListener(new OnSimpleThumbNailListener() {
                    public int tipThreshold;

                    @Override
                    public void checkShowTransitionTip(RectF rect) {
                        UiLogger.log(EditActivity.this.TAG, "checkShowTransitionTip:" + rect.toString());
                        // At tip state 2, transition tips are not shown.
                        if (EditActivity.accessTipState(EditActivity.this) == 2) {
                            return;
                        }
                        EditTipManager tipManager = EditActivity.accessTipManager(EditActivity.this);
                        EditActivity activity = EditActivity.this;
                        tipManager.showTransitionTip(activity, rect, activity.tipOffset, EditActivity.accessScrollView(activity).getScrollX());
                    }

                    @Override
                    public CaptionLiteObject getCover() {
                        return EditActivity.this.dataHandler.getCover();
                    }

                    @Override
                    public float getCurrentItemTime() {
                        return TimelineZoom.itemTime;
                    }

                    @Override
                    public ArrayList<TimeDataInfo> getDataGroupList() {
                        return EditActivity.accessDataGroup(EditActivity.this).getDataInfoList();
                    }

                    @Override
                    public MediaObject getEnding() {
                        return EditActivity.this.dataHandler.getEnding();
                    }

                    @Override
                    public int getIndexStartTime(int index) {
                        // The start time is element 0 of the pair returned by getSceneTimes.
                        return EditActivity.this.getSceneTimes(index)[0];
                    }

                    @Override
                    public int getMode() {
                        return EditActivity.this.dataHandler.getMode();
                    }

                    @Override
                    public List<Scene> getSceneList() {
                        return EditActivity.accessSceneList(EditActivity.this);
                    }

                    @Override
                    public ThumbHorizontalScrollView getScroll() {
                        return EditActivity.accessScrollView(EditActivity.this);
                    }

                    @Override
                    public int getTransitionIndex() {
                        return EditActivity.accessTransitionIndex(EditActivity.this);
                    }

                    @Override
                    public boolean isRemaining() {
                        return EditActivity.accessIsRemaining(EditActivity.this);
                    }

                    @Override
                    public boolean isShowMenu() {
                        return EditActivity.accessIsShowMenu(EditActivity.this);
                    }

                    @Override
                    public void onAiScene(int index) {
                        if (EditActivity.accessAiPanel(EditActivity.this) != null) {
                            EditActivity.accessAiPanel(EditActivity.this).selectScene(index);
                            EditActivity.accessAiController(EditActivity.this).setIndex(index, false);
                        }
                    }

                    @Override
                    public void onClickCover() {
                        if (!checkActionEnable(false)) {
                            return;
                        }
                        AgentEvent.report("cover");
                        EditActivity.accessShowCover(EditActivity.this);
                    }

                    @Override
                    public void onEnding() {
                        EditActivity.this.showEnding(true);
                    }

                    @Override
                    public void onLoad(int index, boolean byUser) {
                        // Indices outside the scene list are ignored.
                        if (index >= 0 && index < EditActivity.accessSceneList(EditActivity.this).size()) {
                            Scene scene = (Scene) EditActivity.accessSceneList(EditActivity.this).get(index);
                            // The ExtSceneParam and a VideoOb tag are cloned separately, so the
                            // reloaded scene holds its own instances of them and does not modify
                            // the original scene's objects.
                            Scene sceneCopy = scene.copy();
                            if (sceneCopy.getExtParam() instanceof ExtSceneParam) {
                                sceneCopy.setExtParam(((ExtSceneParam) sceneCopy.getExtParam()).clone());
                            }
                            if (sceneCopy.getPrimary().getTag() instanceof VideoOb) {
                                sceneCopy.getPrimary().setTag(((VideoOb) sceneCopy.getPrimary().getTag()).clone());
                            }
                            sceneCopy.setExtra(null);
                            MediaObject object = sceneCopy.getPrimary().getMediaObject();
                            // The media is reset to its full intrinsic length. Images always get a
                            // fixed range of 0 to 30 instead.
                            object.setTimeRange(0.0F, object.getIntrinsicDuration());
                            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                                object.setTimeRange(0.0F, 30.0F);
                            }
                            try {
                                // The old scene is removed and the copy is inserted at the same
                                // index, keeping scene order. On an exception, the error is only
                                // logged and the duration is not recomputed.
                                EditActivity.accessEditorVideo(EditActivity.this).removeScene(scene);
                                EditActivity.accessEditorVideo(EditActivity.this).addScene(sceneCopy, index);
                                EditActivity activity = EditActivity.this;
                                // The editor reports its duration in seconds and it is stored in
                                // milliseconds, so 12.5 becomes 12500.
                                EditActivity.accessSetDuration(activity, EditorUtils.secondsToMs(EditActivity.accessEditorVideo(activity).getDuration()));
                            } catch (Exception e) {
                                UiLogger.log(EditActivity.this.TAG, "onLoad:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public boolean onMute(boolean mute) {
                        // When the action is not enabled, mute is left unchanged and false tells
                        // the caller nothing happened.
                        if (!checkActionEnable(false)) {
                            return false;
                        }
                        EditActivity.accessSetMute(EditActivity.this, mute, true);
                        return true;
                    }

                    @Override
                    public void onSaveDraft(int step) {
                        DraftSaveManager.getInstance().saveDraft(step);
                        // After saving, the AI controller is re-synced with the current playhead.
                        EditActivity.accessAiController(EditActivity.this).onGetPosition(EditActivity.this.getCurrentPosition(), false);
                    }

                    @Override
                    public void onSaveMediaStep(String step, int index) {
                        EditActivity.this.dataHandler.saveMediaStep(step, index);
                    }

                    @Override
                    public void onScene(int index) {
                        EditActivity.this.pausePlayer();
                        EditActivity.this.setIndex(index);
                    }

                    @Override
                    public void onSeekTo(int position, int index, boolean byUser) {
                        EditActivity.accessSeekTo(EditActivity.this, position);
                    }

                    @Override
                    public void onTrimTipsShow(RectF rect, RectF nextRect) {
                        if (tipThreshold == 0) {
                            tipThreshold = ScreenConfig.getScreenWidth();
                        }
                        float left = (rect.left - EditActivity.accessScrollView(EditActivity.this).getScrollX() < 0.0F ? nextRect.left : rect.left)
                                - EditActivity.accessScrollView(EditActivity.this).getScrollX();
                        if (!(left < 0.0F) && left > tipThreshold) {}
                    }

                    @Override
                    public void refreshMatchCut(int status) {
                        if (EditActivity.accessDataGroup(EditActivity.this) != null) {
                            EditActivity.accessDataGroup(EditActivity.this).refreshMatchCutData();
                        }
                        if (EditActivity.accessThumbController(EditActivity.this) != null) {
                            EditActivity.accessThumbController(EditActivity.this).refreshMatchCutData();
                        }
                        EditActivity.accessMatchCutView(EditActivity.this).setMoveStatue(status);
                        EditActivity.accessMatchCutView(EditActivity.this).invalidate();
                    }

                    @Override
                    public void registerPositionListener(PositionListener listener) {
                        EditActivity.this.registerPositionListener(listener);
                    }

                    // Both overloads store the list. Only in AI mode is it pushed to the AI
                    // controller and panel, and the controller re-synced with the playhead.
                    @Override
                    public void setSceneList(List<Scene> list, boolean refresh) {
                        EditActivity.accessSetSceneList(EditActivity.this, list);
                        if (EditActivity.accessIsAiMode(EditActivity.this)) {
                            EditActivity.accessAiController(EditActivity.this).setSceneList(EditActivity.accessSceneList(EditActivity.this), refresh);
                            EditActivity.accessAiPanel(EditActivity.this).updateScenes(list);
                            EditActivity.accessAiController(EditActivity.this)
                                    .onGetPosition(EditActivity.this.getCurrentPosition(), false);
                        }
                    }

                    @Override
                    public void unregisterPositionListener(PositionListener listener) {
                        EditActivity.this.unregisterPositionListener(listener);
                    }

                    @Override
                    public void setSceneList(List<Scene> list, int index) {
                        EditActivity.accessSetSceneList(EditActivity.this, list);
                        if (EditActivity.accessIsAiMode(EditActivity.this)) {
                            // The operation index is set before the list, and the list is passed
                            // with refresh false.
                            EditActivity.accessAiController(EditActivity.this).setIndexOper(index);
                            EditActivity.accessAiController(EditActivity.this).setSceneList(EditActivity.accessSceneList(EditActivity.this), false);
                            EditActivity.accessAiPanel(EditActivity.this).updateScenes(list);
                            EditActivity.accessAiController(EditActivity.this)
                                    .onGetPosition(EditActivity.this.getCurrentPosition(), false);
                        }
                    }

                    @Override
                    public boolean isWelt() {
                        return false;
                    }

                    @Override
                    public void onLongBegin(int index) {}

                    @Override
                    public void onLongSort(int from, int to) {}

                    @Override
                    public void onLongUp(boolean changed, int index, Runnable runnable) {}

                    @Override
                    public void onTransition(int index) {}
                });
            }
            dataGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int mode = EditActivity.this.dataHandler.getMode();
                    // Taps on the data group are forwarded only in modes 5 and 20.
                    if (mode == 5 || mode == 20) {
                        EditActivity.accessMenuFragment(EditActivity.this).onDataGroupClick();
                    }
                }
            });
            dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
                public int downTimelineEnd;

                private void refreshCaption(CaptionObject object) {
                    EditActivity.this.getEditorVideo().refreshCaption(object);
                }

                @Override
                public void changeWidth(int time) {
                    UiLogger.print("changeWidth: time " + time);
                    // Converts the data length to pixels and adds one screen width. For example,
                    // 5000 ms at itemTime 1.0 s and itemWidth 100 px gives ceil(5 / 1.0 * 100) =
                    // 500 px, plus 1080 on a 1080 px wide screen, for a width of 1580.
                    int width = (int) Math.ceil(EditorUtils.msToSeconds(time) / TimelineZoom.itemTime * TimelineZoom.itemWidth) + CoreUtils.getDisplayMetrics().widthPixels;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) EditActivity.accessDataContainer(EditActivity.this)
                            .getLayoutParams();
                    layoutParams.width = width;
                    EditActivity.accessDataContainer(EditActivity.this).setLayoutParams(layoutParams);
                    TimeDataInfo currentData = EditActivity.accessDataGroup(EditActivity.this).getCurrentData();
                    UiLogger.print("changeWidth: time  INDEX " + currentData.getIndex());
                    // Only word data pushes the timing change into the editor. The caption is
                    // flagged with FLAG_TIME so updateCaption applies the new range.
                    if (currentData instanceof TimeDataWord) {
                        WordInfo info = EditActivity.this.dataHandler.getWordInfo(currentData.getIndex());
                        if (info != null) {
                            info.getCaptionObject().markChanged(CaptionObject.FLAG_TIME);
                            EditActivity.accessEditorVideo(EditActivity.this).updateCaption(info.getCaptionObject());
                        }
                    }
                }

                @Override
                public EditMenuItem getBtnKeyFrame(int type) {
                    if (EditActivity.accessMenuFragment(EditActivity.this) == null) {
                        return null;
                    }
                    // The key frame item is chosen by data type: 30, 31 and 5. Any other type, or
                    // a missing menu fragment, gives null.
                    if (type == 30) {
                        return EditActivity.accessMenuFragment(EditActivity.this).getCaptionKeyFrameItem();
                    }
                    if (type == 31) {
                        return EditActivity.accessMenuFragment(EditActivity.this).getTextKeyFrameItem();
                    }
                    if (type == 5) {
                        return EditActivity.accessMenuFragment(EditActivity.this).getPipKeyFrameItem();
                    }
                    return null;
                }

                @Override
                public int getCurrentPosition() {
                    return EditActivity.this.getCurrentPosition();
                }

                @Override
                public int getDuration() {
                    return EditActivity.accessDuration(EditActivity.this);
                }

                @Override
                public ArrayList<TimeDataInfo> getMusicDataGroupList() {
                    return EditActivity.accessDataGroup(EditActivity.this).getMusicDataInfoList(EditActivity.this.dataHandler);
                }

                @Override
                public List<Scene> getSceneList() {
                    return EditActivity.accessSceneList(EditActivity.this);
                }

                @Override
                public ThumbHorizontalScrollView getScroll() {
                    return EditActivity.accessScrollView(EditActivity.this);
                }

                @Override
                public EditMenuFragment.SlideShow getSlideMenuState(TimeDataInfo info) {
                    return EditActivity.accessMenuFragment(EditActivity.this).getSlideShow(info);
                }

                @Override
                public void initRefreshMatchCut() {
                    if (EditActivity.accessThumbController(EditActivity.this) != null) {
                        EditActivity.accessThumbController(EditActivity.this).refreshMatchCutData();
                    }
                }

                @Override
                public void maxLevel(boolean isMax) {
                    EditActivity.accessLevelView(EditActivity.this).setLevel(isMax);
                }

                @Override
                public void onChangeLevel() {
                    // In modes 5 and 20, the editor's collages are cleared and re-added from the
                    // handler's list, so their order follows that list. The view refreshes in
                    // every mode.
                    if (EditActivity.this.dataHandler.getMode() == 5 || EditActivity.this.dataHandler.getMode() == 20) {
                        ArrayList<CollageInfo> list = EditActivity.this.dataHandler.getCollageInfoList();
                        EditActivity.accessEditorVideo(EditActivity.this).clearCollages();
                        List<MediaObject> mediaList = new ArrayList<>();
                        for (CollageInfo info : list) {
                            mediaList.add(info.getMediaObject());
                        }
                        EditActivity.accessEditorVideo(EditActivity.this).addCollages(mediaList);
                    }
                    EditActivity.this.videoView.refresh();
                }

                @Override
                public void onClickHnad(EditMenuFragment.SlideShow show) {
                    EditActivity.accessMenuFragment(EditActivity.this).onClickHandle(show);
                }

                @Override
                public void onDown(TimeDataInfo info) {
                    getDuration();
                    if (info != null) {
                        // The end at press time is kept so onUp can tell whether this drag changed
                        // the end.
                        downTimelineEnd = info.getTimelineEnd();
                    }
                }

                @Override
                public void onFastMove() {
                    // This is the inverse of the width formula: scrollX / itemWidth * itemTime
                    // gives seconds. For example, scrollX 250 with itemWidth 100 and itemTime 0.5
                    // gives 1.25 s, which is then converted to milliseconds.
                    int position = EditorUtils.secondsToMs(EditActivity.accessScrollView(EditActivity.this).getScrollX() * 1.0F / TimelineZoom.itemWidth * TimelineZoom.itemTime);
                    EditActivity.accessSetPosition(EditActivity.this, position);
                    EditActivity activity = EditActivity.this;
                    EditActivity.accessUpdateMaxScroll(activity, EditActivity.accessDuration(activity));
                }

                @Override
                public void onIndex(int index, int type) {
                    UiLogger.log(EditActivity.this.TAG, "onIndex index:" + index);
                    EditActivity.accessOnIndex(EditActivity.this, index, type);
                }

                @Override
                public void onMaxTime(int maxTime) {
                    EditActivity.accessOnMaxTime(EditActivity.this, maxTime);
                    EditActivity.accessSetMaxTime(EditActivity.this, maxTime);
                }

                @Override
                public void onMoveY(int dy) {
                    if (EditActivity.accessMenuFragment(EditActivity.this) != null && EditActivity.accessMenuFragment(EditActivity.this).isSlideShowing()) {
                        EditActivity.accessMenuFragment(EditActivity.this).updateSlide(EditActivity.accessMenuFragment(EditActivity.this).getSlideState());
                    }
                }

                @Override
                public void onSeekTo(int position, boolean exact) {
                    // An exact seek goes through the public seekTo. Either way, the seek is marked
                    // as ended.
                    if (exact) {
                        EditActivity.this.seekTo(position, false);
                    } else {
                        EditActivity.accessSeekTo(EditActivity.this, position);
                    }
                    EditActivity.accessSetSeekEnd(EditActivity.this, true);
                }

                @Override
                public void onUp(int index, TimeDataInfo info) {
                    UiLogger.print("DataGroupView onUp ");
                    int mode = EditActivity.this.dataHandler.getMode();
                    // The data layers are synced to the playhead on every release, including when
                    // index is negative.
                    EditActivity.accessSyncDataPosition(EditActivity.this, getCurrentPosition(), false, true);
                    if (index >= 0) {
                        // Modes 3, 30 and 31 take the caption/text branch. All other modes are
                        // resolved here, and only modes that do not return early reach selectData.
                        if (mode != 3 && mode != 30 && mode != 31) {
                            if (mode == 9) {
                                // In mode 9, selectData runs only when the caption helper has no
                                // current item.
                                if (EditActivity.accessCaptionHelper(EditActivity.this).getCurrentItem() != null) {
                                    return;
                                }
                            } else {
                                if (mode == 4) {
                                    EditActivity.this.showDataMenu(false, index);
                                    return;
                                }
                                if (mode == 12) {
                                    return;
                                }
                                if (mode == 5) {
                                    EditActivity.this.openMenu(5, false);
                                    return;
                                }
                                // In modes 6, 7 and 20, only type 5 data opens menu 5. Every case
                                // returns without selecting data.
                                if (mode == 6 || mode == 7 || mode == 20) {
                                    TimeDataInfo currentData = EditActivity.accessDataGroup(EditActivity.this).getCurrentData();
                                    if (currentData != null && currentData.getType() == 5) {
                                        EditActivity.accessMenuFragment(EditActivity.this).onDataGroupClick();
                                        EditActivity.this.openMenu(5, false);
                                    } else if (currentData != null && currentData.getType() == 9) {}
                                    return;
                                }
                            }
                            EditActivity.this.dataHandler.selectData(index);
                        } else {
                            TimeDataInfo currentData = EditActivity.accessDataGroup(EditActivity.this).getCurrentData();
                            if (currentData != null && currentData.getType() == 30) {
                                EditActivity.accessCaptionHelper(EditActivity.this).selectCaption(currentData.getIndex(), false);
                                EditActivity.this.openMenu(30, false);
                            } else if (currentData != null && currentData.getType() == 31) {
                                if (EditActivity.accessCaptionHelper(EditActivity.this).isEditing()) {
                                    EditActivity.accessCaptionHelper(EditActivity.this).finishEdit();
                                }
                                EditActivity.this.openMenu(31, false);
                            }
                            // Duration changes only when the caption's end moved and either passes
                            // the current duration, passes the media length, or started past the
                            // media length. With media 10000 ms, duration 10000 and a drag from
                            // 8000 to 9000, nothing changes. A drag from 8000 to 11000 sets the
                            // duration to 11000.
                            if (info != null && info.getType() == 30) {
                                int mediaDuration = EditActivity.accessMediaDuration(EditActivity.this);
                                if (info.getTimelineEnd() != downTimelineEnd && (info.getTimelineEnd()
                                        > EditActivity.accessDuration(EditActivity.this) || info.getTimelineEnd() > mediaDuration || downTimelineEnd > mediaDuration)) {
                                    EditActivity.accessSetDuration(EditActivity.this, info.getTimelineEnd());
                                    EditActivity activity = EditActivity.this;
                                    EditActivity.accessSetMaxTime(activity, EditActivity.accessDuration(activity));
                                    UiLogger.print("DataGroupView onUp time " + EditActivity.accessDuration(EditActivity.this));
                                    int currentPosition = getCurrentPosition();
                                    // A playhead left beyond the new end is pulled back to the
                                    // end, so the seek stays inside the shortened timeline.
                                    if (info.getTimelineEnd() < getCurrentPosition()) {
                                        currentPosition = info.getTimelineEnd();
                                    }
                                    // The cast assumes every type 30 entry is a TimeDataWord.
                                    CaptionObject captionObject = ((TimeDataWord) info).getWordInfo().getCaptionObject();
                                    // The player is rebuilt only when the end moves from past the
                                    // media length back inside it. For example, media 10000 with a
                                    // drag from 12000 to 9000 rebuilds. The caption is refreshed
                                    // in the rebuild callback, after the new player exists. Every
                                    // other case updates and refreshes the caption in place and
                                    // seeks back.
                                    if (downTimelineEnd > mediaDuration && info.getTimelineEnd() < mediaDuration) {
                                        EditActivity.this.rebuildPlayer(true, currentPosition, () -> refreshCaption(captionObject));
                                    } else {
                                        EditActivity.this.getEditorVideo().updateCaption(captionObject);
                                        EditActivity.this.getEditorVideo().refreshCaption(captionObject);
                                        EditActivity.this.seekTo(currentPosition, false);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void reSetFontPreview() {
                    EditActivity.accessDataGroup(EditActivity.this).getIndex();
                }

                @Override
                public void saveDraft(int step) {
                    DraftSaveManager.getInstance().saveDraft(step);
                    if (EditActivity.accessAiController(EditActivity.this) != null) {
                        EditActivity.accessAiController(EditActivity.this).onGetPosition(getCurrentPosition(), false);
                    }
                }

                @Override
                public void saveStep(int step) {
                    EditActivity.this.dataHandler.saveStep(step);
                }

                @Override
                public void setIndex(int index) {
                    // Only -1 has an effect here: it clears the caption selection. Other indices
                    // are ignored.
                    if (index == -1) {
                        EditActivity.accessCaptionHelper(EditActivity.this).clearSelection();
                    }
                }
            });
        }
    }
}
