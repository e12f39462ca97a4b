package com.cylerix.edit;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.matchcut.MatchCutVoiceFragment;
import com.cylerix.function.speed.SpeedFragment;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.SimpleDialog;
import app.module.device.util.DeviceUtils;
import app.draft.save.DraftSaveManager;
import app.module.edit.presenter.EditPresenter;
import app.editor.controller.EditDataHandler;
import app.module.listener.ScaleChangeListener;
import app.util.log.LogUtil;

import p.d.s_2;

public class EditActivity extends BasePayActivity<EditPresenter> implements View.OnClickListener, ScaleChangeListener, EditPresenter.EditView {
    public View contentView;
    public Size videoSize;
    public MatchCutDataView matchCutView;
    public View loadingLayout;
    public DataGroupView materialView;
    public MarqueeTextView recognition_info_text;
    public AiThumbNailLineGroup aiView;
    public View anchorView;
    public View hint_info_long_times;
    public View bottomView;
    public boolean hasLoaded;
    public EditMenuFragment menuController;
    public EditDataHandler editDataManager;
    public boolean fullScreen;
    public boolean exporting;
    public String videoPath;
    public EditDragMediaView dragMediaView;
    public View actionBarView;
    public ImageView coverImageView;
    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public View guideView;
    public String logTag = "EditActivity";
    public boolean isAutoPlay = true;
    public List<Scene> sceneList = new ArrayList<>();
    /**
     * Backup copies of sceneList, rebuilt by copyScenes.
     */
    public List<Scene> backupScenes = new ArrayList<>();
    public boolean isChanged = false;
    // 是否暂停状态
    public boolean isPause = true;
    public boolean isPlaying = false;
    // 是否在滑动
    public boolean isScrolling = false;
    public int preIndex = -1;
    public boolean lockPay = false;
    public boolean isClearLock = false;
    public SimpleDialog progressDialog = null;
    public boolean isPlayerSeeking = false;

    public void reloadVideo(boolean seekPlay) {
        loadVideo(seekPlay, null, 0);
    }

    public final void updateKeyframePosition() {
        EditMenuFragment menuController = this.menuController;
        // Keyframe state is kept only while the level-two menu is visible.
        if (menuController != null && menuController.isLevelTwoVisible()) {
            TimeDataInfo currentData = materialView.getCurrentData();
            if (currentData == null) {
                return;
            }
            // Only data of type 5, 30 or 31 that has a keyframe button goes on.
            if (currentData.getType() != 5 && currentData.getType() != 30 && currentData.getType() != 31
                    || currentData.getBtnKeyframe() == null) {
                return;
            }
            // 关键帧按钮仅在素材时间范围内可用
            currentData.getBtnKeyframe()
                    .setEnabled(getCurrentPosition() >= currentData.getTimelineStart()
                    && getCurrentPosition() <= currentData.getTimelineEnd());
        }
    }

    public final void showIdentifySuccess() {
        hint_info_long_times.setVisibility(View.VISIBLE);
        recognition_info_text.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        recognition_info_text.setText(getResources().getString(R.string.identify_txt_ssuccess));
    }

    @Override
    public void setScale2(float scale, boolean enter) {
        // Playback is paused even when the scale doesn't change.
        onPause();
        if (scale == editDataManager.getCanvasScale()) {
            return;
        }
        LogUtil.info(logTag, "onProportionChanged:" + scale);
        isAutoPlay = true;
        videoView.hideCover(-1L);
        applyAspectRatio(scale);
        // The drag view is refreshed 500 ms later, only when it is visible and the change doesn't
        // come from entering.
        if (dragMediaView.getVisibility() == View.VISIBLE && !enter) {
            actionBarView.postDelayed(() -> refreshDragView(), 500L);
        }
    }

    public final void initVideoView() {
        previewFrame = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.view_video);
        if (DeviceUtils.isSoftwareRenderRequired()) {
            videoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        previewFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only single-pointer touches are forwarded. Returning false leaves the event to
                // other handlers.
                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    EditActivity.onPreviewTouch(EditActivity.this, x, y);
                }
                return false;
            }
        });
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerListener.Listener() {

            private void refreshAfterPlay() {
                EditActivity.startPlayback(EditActivity.this);
            }

            private void notifyMenuController() {
                if (EditActivity.getMenuPresenter(EditActivity.this) == null) {
                    return;
                }
                EditActivity.getMenuPresenter(EditActivity.this).refreshState();
            }

            private void retryAfterRebuild(boolean play) {
                // Restarts only if playback was running before the error, 200 ms after the
                // rebuild.
                if (play) {
                    videoView.postDelayed(() -> refreshAfterPlay(), 200L);
                }
            }

            private void handleCoverOf(ShortVideoInfoImp shortVideoInfoImp, Long aLong) throws Exception {
                EditActivity.saveCover(EditActivity.this, shortVideoInfoImp, true, null);
            }

            @Override
            public void onPositionChanged(int position, boolean playWhenReady) {
                // Updates are ignored in full screen, and when playback is neither active nor
                // about to start.
                if (!fullScreen && (EditActivity.isPlaybackActive(EditActivity.this) || playWhenReady)) {
                    // The position passes through the range check first, so the index and progress
                    // below may show the range start, not the player position.
                    int state = handleIndexOverflow(position);
                    EditActivity.setIndex(EditActivity.this, state, false);
                    EditActivity.getThumbController(EditActivity.this).startLoadPicture();
                    EditActivity.getMenuPresenter(EditActivity.this).onProgress(state);
                    // A position within 100 ms of the duration counts as the end. Example:
                    // duration 10000 and position 9950 set the flag.
                    if (Math.abs(position - EditActivity.getVideoDuration(EditActivity.this)) < 100) {
                        EditActivity.setReachedEnd(EditActivity.this, true);
                    }
                }
            }

            @Override
            public void onPlayerCompletion() {
                // Completion during export leaves the play state and buttons untouched.
                if (exporting) {
                    return;
                }
                EditActivity.getMenuPresenter(EditActivity.this).setPlayCompleted(true);
                videoView.pause();
                ImageView playButton = EditActivity.getPlayButton(EditActivity.this);
                int playIcon = R.drawable.svg_play2_2_22dp;
                playButton.setImageResource(playIcon);
                if (EditActivity.hasSecondPreview(EditActivity.this)) {
                    EditActivity.getUiHandler(EditActivity.this).removeMessages(26);
                    EditActivity.getSecondPlayButton(EditActivity.this).setImageResource(playIcon);
                }
                // Passing the full duration ends any range playback still running.
                handleIndexOverflow(EditActivity.getVideoDuration(EditActivity.this));
                EditActivity.resetPlayState(EditActivity.this);
                // The menu state is refreshed one second after completion.
                videoView.postDelayed(() -> notifyMenuController(), 1000L);
            }

            @Override
            public boolean onPlayerError(int errorCode, int msgCode, String message) {
                // Play state and thumbnail progress are read before the rebuild, so playback can
                // resume at the same place.
                if (errorCode == -100) {
                    LogUtil.info(logTag, "播放器挂了，重新BUILD");
                    boolean playWhenReady = EditActivity.isPlaybackActive(EditActivity.this);
                    int progress = EditActivity.getThumbScrollView(EditActivity.this).getProgress();
                    EditActivity.delayedRun(EditActivity.this, true, progress, () -> retryAfterRebuild(playWhenReady));
                }
                // The base result is returned for every error code, including after a rebuild.
                return super.onPlayerError(errorCode, msgCode, message);
            }

            @Override
            public void onPlayerPrepared() {
                // Nothing runs after release or before the thumbnail controller exists.
                if (!EditActivity.isReleased(EditActivity.this) && EditActivity.getThumbController(EditActivity.this) != null) {
                    LogUtil.info(logTag, "=== onPlayerPrepared 1");
                    // The player duration must reach max time, the data view and the timeline
                    // before the steps below read them.
                    EditActivity.setVideoDuration(EditActivity.this, videoView.getDuration());
                    EditActivity.setMaxTime(EditActivity.this, EditActivity.getVideoDuration(EditActivity.this));
                    EditActivity.getDataGroupView(EditActivity.this).setMaxTime(EditActivity.getMaxTime(EditActivity.this));
                    editDataManager.setTimelineTime(EditActivity.getVideoDuration(EditActivity.this));
                    if (EditActivity.getEditMode(EditActivity.this) == 1) {
                        EditActivity.setSceneByPosition(EditActivity.this, getCurrentPosition());
                    } else {
                        EditActivity.updateProgress(EditActivity.this, getCurrentPosition());
                        TextView durationText = EditActivity.getDurationTextView(EditActivity.this);
                        durationText.setText(getResources().getString(R.string.index_txt_duration) + " "
                                + formatDuration(EditActivity.getProject(EditActivity.this).getOriginalDuration())
                                + " -> " + formatDuration(EditActivity.getTotalDuration(EditActivity.this)));
                    }
                    if (TextUtils.isEmpty(EditActivity.getHintTextView(EditActivity.this).getText())
                            || EditActivity.getEditMode(EditActivity.this) == 1) {
                        EditActivity.setProgress(EditActivity.this, EditActivity.getVideoDuration(EditActivity.this));
                    }
                    dismissLoading();
                    boolean paused = isPause;
                    // 首次加载时，如有需付费的素材则打开对应菜单
                    if (EditActivity.isFirstPrepared(EditActivity.this)) {
                        // The flag is cleared before the scan, so the paid-material menu opens on
                        // the first prepare only.
                        EditActivity.setFirstPrepared(EditActivity.this, false);
                        Iterator<Scene> iterator = EditActivity.getSceneList(EditActivity.this).iterator();
                        // The scan stops at the first paid scene, so the menu opens at most once.
                        while (iterator.hasNext()) {
                            MediaObject mediaObject = iterator.next().firstMediaObject();
                            if (mediaObject.getTag() != null && mediaObject.getTag() instanceof VideoOb
                                    && ((VideoOb) mediaObject.getTag()).isNeedPay()) {
                                EditActivity.selectItem(EditActivity.this, 79, true);
                                break;
                            }
                        }
                    }
                    // The ending scene is added only in mode 1 for non-VIP accounts, and only with
                    // no draft yet or while a save is in progress.
                    if (EditActivity.getEditMode(EditActivity.this) == 1 && !CoreService.getInstance().getAccountManager().isVip()
                            && ThumbNailLineGroup.isShowEnding
                            && (DraftSaveManager.getInstance().getDraft() == null || DraftSaveManager.getInstance().getSaving())) {
                        addEndingScene(false);
                    }
                    EditActivity.setProgressPosition(EditActivity.this, EditActivity.getVideoDuration(EditActivity.this));
                    EditActivity.getThumbController(EditActivity.this).startLoadPicture(EditActivity.getSceneList(EditActivity.this));
                    // The initial draft is saved only if none exists, so later prepares don't
                    // create a new one.
                    if (DraftSaveManager.getInstance().getDraft() == null) {
                        DraftSaveManager.getInstance().save(1);
                    }
                    EditActivity.refreshTimeRangSelect(EditActivity.this);
                    if (EditActivity.isRefreshData(EditActivity.this)) {
                        // The flag is cleared before the restart, so each request restarts the
                        // data view once.
                        EditActivity.setRefreshData(EditActivity.this, false);
                        LogUtil.debug("onPlayerPrepared isRefreshData" + EditActivity.isRefreshData(EditActivity.this));
                        DataGroupView dataGroupView = EditActivity.getDataGroupView(EditActivity.this);
                        dataGroupView.start(editDataManager, EditActivity.getDataGroupView(EditActivity.this).getIndex(), 0,
                                EditActivity.getDataMode(EditActivity.this));
                    }
                    // 倍速、卡点音乐页面未显示时，收起二级菜单
                    if (!CoreService.getInstance().getAccountManager().isVip() && isEditMode()
                            && (EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment() == null
                            || !(EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment() instanceof SpeedFragment
                            && !((SpeedFragment) EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment()).isHidden())
                            && !(EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment() instanceof MatchCutVoiceFragment
                            && !((MatchCutVoiceFragment) EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment()).isHidden()))) {
                        EditActivity.selectItem(EditActivity.this, 0, false);
                    }
                    int viewMask = R.id.view_mask;
                    if (EditActivity.lookupView(EditActivity.this, viewMask).getVisibility() == View.VISIBLE) {
                        EditActivity.locateView(EditActivity.this, viewMask).setVisibility(View.GONE);
                    }
                    final ShortVideoInfoImp shortVideoInfoImp = DraftSaveManager.getInstance().getDraft();
                    // A cover is made only for an existing draft that has no cover info or a null
                    // cover, 300 ms after prepare.
                    if (shortVideoInfoImp != null && (shortVideoInfoImp.getCoverInfo() == null
                            || shortVideoInfoImp.getCoverInfo() != null && shortVideoInfoImp.getCoverInfo().getCover() == null)) {
                        s_2.j(300L, TimeUnit.MILLISECONDS).i(p.d.f0.a.b()).e(p.d.f0.a.b())
                                .f(delay -> handleCoverOf(shortVideoInfoImp, delay));
                    }
                    if (EditActivity.getPendingAnimations(EditActivity.this) != null && EditActivity.getSelectedMedia(EditActivity.this) != null) {
                        // The pending animations are copied into a new list and then cleared, so
                        // they are applied to the selected media once.
                        ArrayList clones = new ArrayList<>(EditActivity.getPendingAnimations(EditActivity.this));
                        EditActivity.getSelectedMedia(EditActivity.this).setAnimations(clones);
                        getEditorVideo().refreshMediaObject(EditActivity.getSelectedMedia(EditActivity.this));
                        EditActivity.setPendingAnimations(EditActivity.this, null);
                    }
                    EditActivity.updateScene(EditActivity.this);
                    EditActivity.getThumbController(EditActivity.this).refresh(true);
                    // The saving flag is reset last, after the ending-scene check above has read
                    // it.
                    DraftSaveManager.getInstance().setSaving(false);
                }
            }

            // 区间播放到末尾时停止，需要时回到起点
            public final int handleIndexOverflow(int position) {
                // Ranges ending within 200 ms of the clip end stop 200 ms early, otherwise at the
                // range end, capped by duration. Example: duration 10000 and end 9900 give 9700;
                // end 5000 gives 5000; end 12000 gives 10000.
                int end = EditActivity.getVideoDuration(EditActivity.this) - EditActivity.getPlayEndTime(EditActivity.this) <= 200
                        ? Math.min(EditActivity.getPlayEndTime(EditActivity.this) - 200, EditActivity.getVideoDuration(EditActivity.this))
                        : Math.min(EditActivity.getPlayEndTime(EditActivity.this), EditActivity.getVideoDuration(EditActivity.this));
                // Acts only during range playback; reaching the computed end or the full duration
                // both stop it.
                if (EditActivity.isPlayingRange(EditActivity.this)
                        && (position >= end || position >= EditActivity.getVideoDuration(EditActivity.this))) {
                    // With seek-to-start set, the clip state moves back to the range start and
                    // that start is returned, so callers report the start instead of the raw
                    // position.
                    if (EditActivity.isSeekToStart(EditActivity.this)) {
                        setClipState(EditActivity.getPlayStartTime(EditActivity.this), false);
                        EditActivity.setSeekToStart(EditActivity.this, false);
                        EditActivity.setPlayingRange(EditActivity.this, false);
                        stopPlayback();
                        return EditActivity.getPlayStartTime(EditActivity.this);
                    }
                    // Without seek-to-start, playback stops but the raw position is still
                    // returned.
                    EditActivity.setPlayingRange(EditActivity.this, false);
                    stopPlayback();
                }
                return position;
            }
        });
        videoView.setOnInfoListener(new PlayerListener.OnInfoListener() {
            @Override
            public void onInfo(int width, int height) {
                // The canvas scale is set on every info callback. Example: 1080 by 1920 gives
                // 0.5625.
                editDataManager.setCanvasScale(width * 1.0f / height);
                // The size handler runs once for each time the updating flag is set.
                if (EditActivity.isSizeUpdating(EditActivity.this)) {
                    onVideoSizeUpdated(width, height);
                    EditActivity.setSizeUpdating(EditActivity.this, false);
                }
            }
        });
    }

    /**
     * 重置VirtualVideo并重新加载视频
     *
     * @param seekIndex 预览index位置
     */
    public void loadVideo(boolean isPlaying, Runnable runnable, int seekIndex) {
        LogUtil.debug("=loadVideo=");
        // The playing flag is cleared before the early return, so it is false even when there is
        // no view.
        this.isPlaying = false;
        if (videoView == null) {
            dismissLoading();
            return;
        }
        // With a callback, applyScene waits for the reset to finish; without one, the reset gets
        // no callback and applyScene runs at once.
        Runnable runnable2 = () -> applyScene(seekIndex, runnable);
        virtualVideo.resetWithCallback(runnable == null ? null : runnable2);
        if (runnable == null) {
            runnable2.run();
        }
        refreshPreviewIfIdle(0);
    }

    public final void copyScenes() {
        // Without the match-cut view no backup is taken, and the previous backup stays.
        if (matchCutView == null) {
            return;
        }
        backupScenes.clear();
        for (int i = 0; i < sceneList.size(); i++) {
            Scene clone = sceneList.get(i).copy();
            // Scene and media tags are cloned separately, so the backups don't share those tag
            // objects with the live scenes.
            if (clone.getTag() instanceof ExtSceneParam) {
                clone.setTag(((ExtSceneParam) clone.getTag()).clone());
            }
            if (clone.firstMediaObject().getTag() instanceof VideoOb) {
                clone.firstMediaObject().setTag(((VideoOb) clone.firstMediaObject().getTag()).clone());
            }
            backupScenes.add(clone);
        }
        // The view is shown only while match-cut data exists, and is redrawn either way.
        if (editDataManager.hasMatchCut()) {
            matchCutView.setVisibility(View.VISIBLE);
        } else {
            matchCutView.setVisibility(View.GONE);
        }
        matchCutView.invalidate();
    }
}
