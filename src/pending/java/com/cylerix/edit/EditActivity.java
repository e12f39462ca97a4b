package com.cylerix.edit;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.api.entities.UserWealthInfo;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.ExtPicInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.DragBorderLineView;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.dialog.VipSubscribePopupDialog;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataAudioLineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.MatchCutDataView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.cylerix.view.edit.TimelineView;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.adapter.entity.ListItem;
import app.editor.log.UiLogger;
import app.editor.base.presenter.BasePresenter;
import app.editor.base.task.EditSession;
import app.permission.ImageSaver;
import app.editor.controller.data.EditClipManager;
import app.editor.controller.data.EditDataManager;
import app.editor.controller.data.EditTrackManager;
import app.editor.controller.data.FragmentController;
import app.editor.host.EditorView;
import app.editor.host.TrackInfo;
import app.editor.ui.audio.AudioTrackEditor;
import app.editor.ui.panel.EditPanel;
import app.editor.ui.panel.overlay.OverlayEditor;
import app.editor.ui.panel.overlay.state.PanelState;
import app.shop.contract.ShopContract;
import app.media.EditorUtils;
import app.editor.util.PathUtils;
import app.media.ScreenConfig;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {

    /**
     * Length, in seconds, of the image clip that a freeze frame creates.
     */
    private static final int FREEZE_DURATION_SEC = 4;

    /**
     * Static session flags are shared by every instance of this activity. sessionEnabled starts
     * out true.
     */
    public static boolean sessionActive;
    public static boolean sessionRestored;
    public static boolean sessionChanged;
    public static boolean sessionEnabled = true;
    public ExtSeekBar2 seekBar;
    public long lastClickTime;
    public int menuIndex;
    public RelativeLayout bottomLayout;
    public int menuOffset;
    public ImageView previewImageView;
    public boolean isMenuShown;
    public View rootView;
    public long seekTime;
    public VipSubscribePopupDialog vipSubscribePopupDialog;
    public int currentIndex;
    public long exportStartTime;
    public ImageView playButton;
    public int exportProgress;
    public Size videoSize;
    public ImageView fullscreenButton;
    public AppCompatImageView vipIcon;
    public ImageView backButton;
    public RelativeLayout tipLayout;
    public long loadStartTime;
    public TextView titleText;
    public TextView tipText;
    public long loadEndTime;
    public TextView exportText;
    public boolean isExported;
    public CenterlineView centerlineView;
    public String draftPath;
    public boolean isSaved;
    public ThumbHorizontalScrollView thumbScrollView;
    public String coverPath;
    public String musicPath;
    public LinearLayout timelineLayout;
    public List<ListItem> itemList;
    public TimelineView timelineView;
    public View guideView;
    public DataTimeLineView dataTimeLineView;
    public View guideMaskView;
    public MatchCutDataView matchCutDataView;
    public CollageInfo collageInfo;
    public View loadingView;
    public DataGroupView dataGroupView;
    public LinearLayout collageLayout;
    public MarqueeTextView marqueeTextView;
    public LinearLayout trackLayout;
    public TextView hintText;
    public AiThumbNailLineGroup aiThumbNailGroup;
    public View coverView;
    public Dialog exitDialog;
    public AiVolumeNailLineGroup aiVolumeLineGroup;
    public EditPanel editPanel;
    public View menuView;
    public ThumbNailLineGroupController thumbNailController;
    public TextView durationText;
    public AudioTrackEditor audioTrackEditor;
    public View vipView;
    public DataAudioView dataAudioView;
    public OverlayEditor overlayEditor;
    public DataAudioLineView dataAudioLineView;
    public TextView timeText;
    public FragmentController fragmentController;
    public boolean isSeeking;
    public EditMenuFragment editMenuFragment;
    public boolean isScrolling;
    public EditDataManager editDataManager;
    public boolean isLoaded;
    public EditClipManager clipManager;
    public boolean isRestored;
    public EditTrackManager trackManager;
    public View toolbarView;
    public long playStartTime;
    public View menuLayout;
    public FrameLayout contentLayout;
    public String musicName;
    public EditDragMediaView editDragMediaView;
    public long durationMs;
    public DragBorderLineView dragBorderLineView;
    public FrameLayout guideLayout;
    public boolean isFirstLoad;
    public View maskView;
    public ImageView fullScreenIcon;
    public PreviewFrameLayout previewFrameLayout;
    public ImageView coverImage;
    public UserWealthInfo userWealthInfo;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public ValueAnimator fadeOutAnimator;
    public boolean isVip;
    public ValueAnimator fadeInAnimator;
    public List<AnimationObject> animationObjects;
    public int animationIndex;
    public MediaObject selectedMedia;
    public PanelState panelState;
    public ImageView exportIcon;
    public View keyframeView;
    public TextView positionText;
    public TextView totalDurationText;
    public String logTag = "EditActivity";
    public float maxZoomScale = 10.0F;
    public boolean autoPlay = true;
    public UIConfiguration uiConfig = null;
    public ExportConfiguration exportConfig = null;
    public int previewWidth = 0;
    public int scrollPosition = 0;
    public int scrollOffset = 0;
    public float aspectRatio = 0.0F;
    public List<Scene> sceneList = new ArrayList<>();
    public List<Scene> backupScenes = new ArrayList<>();
    /**
     * A value of -1 means nothing is selected. selectedSceneIndex, lastMenuId, pendingAction and
     * pendingMenuId use the same convention.
     */
    public int selectedIndex = -1;
    public int scrollState = 0;
    public boolean isDragging = false;
    public boolean isFullScreen = false;
    public int selectedSceneIndex = -1;
    public boolean isTipShown = false;
    public boolean canPlay = true;
    public boolean isExporting = false;
    public boolean isCollage = false;
    public boolean showGuide = true;
    public boolean isCancelled = false;
    public boolean isFirstPlay = true;
    public boolean isMute = false;
    public boolean isZooming = false;
    public int editPageMode = 1;
    public int lastMenuId = -1;
    public Map<String, Integer> menuCountMap = new HashMap<>();
    public List<WelraRelEntities.Entities> welraRelList = new ArrayList<>();
    public int editMode2 = 1;
    public int exportMode = 1;
    public int pendingAction = -1;
    public boolean isAutoCut = false;
    public boolean isAutoCutDone = false;
    public int retryCount = 0;
    public int autoCutStep = 0;
    public int exportResolution = 0;
    /**
     * Every message is forwarded to dispatchMessage. Returning false lets the Handler run its own
     * handleMessage afterwards as well. The Handler is built while the activity is constructed, so
     * it uses that thread's Looper, and work posted here runs there. Code 24 carries a new
     * freeze-frame Scene in obj; code 29 is sent from finishLoadAndRefresh.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            EditActivity.callDispatchMessage(EditActivity.this, message);
            return false;
        }
    });
    public float lastScale = 0.0F;
    public int lastScrollX = 0;
    public int pendingMenuId = -1;
    public int dragStartX = 0;
    public int dragEndX = 0;
    public int dragIndex = 0;
    public boolean isDragMoved = false;
    public EditSession editSession = null;
    public boolean isPreviewing = false;
    public int previewPosition = 0;
    public int autoSeekFrom = 0;
    public boolean isPaused = false;
    public SparseArray<TrackInfo> trackInfoArray = new SparseArray<>();

    public static boolean getIsMute(EditActivity activity) {
        return activity.isMute;
    }

    public static void callOnPlayPauseClicked(EditActivity activity) {
        activity.onPlayPauseClicked();
    }

    public static EditSession getEditSession(EditActivity activity) {
        return activity.editSession;
    }

    public static boolean callIsPreviewMode(EditActivity activity) {
        return activity.isPreviewMode();
    }

    public static boolean setIsMute(EditActivity activity, boolean value) {
        activity.isMute = value;
        return value;
    }

    public static View callFindView(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static void callSaveDraft2(EditActivity activity, boolean z1, boolean z2) {
        activity.saveDraft2(z1, z2);
    }

    public static View callFindView2(EditActivity activity, int id) {
        return activity.findView(id);
    }

    /**
     * runOnUiThread runs the reset at once when already on the UI thread; otherwise it only posts
     * it. In that case refreshCover can start before the preview has been reset to 0.
     */
    private void resetAndRefreshCover(ShortVideoInfoImp shortVideoInfoImp, boolean z, Runnable r, Long l) throws Exception {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetPreviewToStart();
            }
        });
        refreshCover(shortVideoInfoImp, z, r);
    }

    public static void callSelectScene(EditActivity activity, int index) {
        activity.selectScene(index);
    }

    public static View callFindView3(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static void callResetMenu(EditActivity activity) {
        activity.resetMenu();
    }

    public static LinearLayout getCollageLayout(EditActivity activity) {
        return activity.collageLayout;
    }

    public static void callSetPlayButtonVisible(EditActivity activity, boolean visible) {
        activity.setPlayButtonVisible(visible);
    }

    public static int getScrollState(EditActivity activity) {
        return activity.scrollState;
    }

    public static int getSelectedSceneIndex(EditActivity activity) {
        return activity.selectedSceneIndex;
    }

    public static boolean setIsTipShown(EditActivity activity, boolean value) {
        activity.isTipShown = value;
        return value;
    }

    /**
     * 淡出动画更新监听器
     * <p>
     * 根据动画进度更新遮罩视图透明度，动画完成时隐藏视图并移除监听器
     */
    private void onFadeAnimationUpdate(ValueAnimator animation) {
        // The animated fraction goes from 0 to 1 and is mapped to alpha 1 to 0. Example: fraction
        // 0.25 gives alpha 0.75.
        float progress = animation.getAnimatedFraction();
        // 将动画进度（0→1）映射为透明度（1→0）
        maskView.setAlpha(1 - progress);
        // At the end the mask is removed from layout, and all of fadeOutAnimator's update
        // listeners are cleared so a later run of the animator no longer drives the mask.
        if (progress >= 1) {
            maskView.setVisibility(View.GONE);
            fadeOutAnimator.removeAllUpdateListeners();
        }
    }

    public static boolean callIsEditing(EditActivity activity) {
        return activity.isEditing();
    }

    public static int setScrollState(EditActivity activity, int value) {
        activity.scrollState = value;
        return value;
    }

    public static int getPendingAction(EditActivity activity) {
        return activity.pendingAction;
    }

    public static VipSubscribePopupDialog getVipSubscribePopupDialog(EditActivity activity) {
        return activity.vipSubscribePopupDialog;
    }

    public static void callScrollToPosition(EditActivity activity, int position, boolean z1, boolean z2) {
        activity.scrollToPosition(position, z1, z2);
    }

    public static int callGetCurrentPosition(EditActivity activity) {
        return activity.getCurrentPosition();
    }

    public static int setPendingAction(EditActivity activity, int value) {
        activity.pendingAction = value;
        return value;
    }

    public static CenterlineView getCenterlineView(EditActivity activity) {
        return activity.centerlineView;
    }

    /**
     * 应用淡入动画透明度
     * <p>
     * 设置遮罩视图透明度，透明度达到 1 时移除监听器
     */
    private void applyFadeAlpha(float alpha) {
        maskView.setAlpha(alpha);
        // Unlike the fade-out, reaching full alpha leaves the mask visible. Only the listeners on
        // fadeInAnimator are cleared.
        if (alpha >= 1) {
            fadeInAnimator.removeAllUpdateListeners(); // 移除监听器
        }
    }

    public static void callSetEditEnabled(EditActivity activity, boolean enabled) {
        activity.setEditEnabled(enabled);
    }

    public static View getMaskView(EditActivity activity) {
        return activity.maskView;
    }

    public static boolean callIsMenuEnabled(EditActivity activity, int menuId) {
        return activity.isMenuEnabled(menuId);
    }

    public static void callShowTrack(EditActivity activity, boolean show, int type) {
        activity.showTrack(show, type);
    }

    public static void callShowExitDialog(EditActivity activity) {
        activity.showExitDialog();
    }

    public static PreviewFrameLayout getPreviewFrameLayout(EditActivity activity) {
        return activity.previewFrameLayout;
    }

    public static void callSwitchFullScreen(EditActivity activity, boolean z1, boolean z2) {
        activity.switchFullScreen(z1, z2);
    }

    public static void callRemoveScenes(EditActivity activity, List list) {
        activity.removeScenes(list);
    }

    /**
     * 刷新预览（Activity存活时）
     * <p>
     * 判断 Activity 是否存活，存活则刷新预览，避免对已销毁页面操作
     */
    private void refreshPreviewIfAlive() {
        if (!isFinishing() && !isDestroyed()) {
            videoView.refreshPreview(); // 刷新预览
        }
    }

    public static OverlayEditor getOverlayEditor(EditActivity activity) {
        return activity.overlayEditor;
    }

    public static void callOnExportClicked(EditActivity activity) {
        activity.onExportClicked();
    }

    public static UserWealthInfo getUserWealthInfo(EditActivity activity) {
        return activity.userWealthInfo;
    }

    public static BasePresenter getPresenter(EditActivity activity) {
        return activity.presenter;
    }

    /**
     * 跳转到指定时间并执行回调
     * <p>
     * 接近结尾时回退半个场景间隔，设置进度后执行回调，延迟 300ms 刷新预览。
     */
    private void seekToTimeAndRun(int position, Runnable runnable) {
        // Positions within half a scene gap of the end are pulled back by that half gap. Example:
        // duration 10000 and gap 400 give a threshold of 9800, so 9900 becomes 9700, and 9800
        // itself also shifts. Odd gaps round down, so gap 401 shifts by 200.
        int targetTime;
        if (position >= videoView.getDuration() - getSceneGap() / 2) {
            targetTime = position - getSceneGap() / 2;
        } else {
            targetTime = position;
        }
        setClipState(targetTime, true);
        // The callback runs synchronously after the clip state is set, before the delayed preview
        // refresh.
        if (runnable != null) {
            runnable.run();
        }
        // The refresh is delayed by 300 ms. It goes through refreshPreviewIfAlive because the
        // activity may be finishing or destroyed by the time it runs.
        videoView.postDelayed(() -> {
            refreshPreviewIfAlive(); // 刷新预览
        }, 300);
    }

    public static boolean callIsAutoCutMode(EditActivity activity) {
        return activity.isAutoCutMode();
    }

    public static void callOnLoadFinished(EditActivity activity) {
        activity.onLoadFinished();
    }

    public static void callInitPlayer(EditActivity activity) {
        activity.initPlayer();
    }

    public static BasePresenter getPresenter2(EditActivity activity) {
        return activity.presenter;
    }

    /**
     * 重置预览到起始帧
     * <p>
     * 将预览进度设置为 0 并刷新预览，确保从片头显示
     */
    private void resetPreviewToStart() {
        // The seek must come before the refresh so the refreshed frame is the one at position 0.
        videoView.seekToPosition(0); // 设置到起始位置
        videoView.refreshPreview(); // 刷新预览
    }

    public static void callShowMenu(EditActivity activity, boolean show, int type) {
        activity.showMenu(show, type);
    }

    public static ExtSeekBar2 getSeekBar(EditActivity activity) {
        return activity.seekBar;
    }

    public static void callUpdateUndoState(EditActivity activity, boolean value) {
        activity.updateUndoState(value);
    }

    public static BasePresenter getPresenter3(EditActivity activity) {
        return activity.presenter;
    }

    /**
     * 设置菜单Y轴偏移量
     * <p>
     * 菜单Y轴位置为 fragment 容器高度减去偏移量
     */
    private void setMenuOffsetY(int offsetY) {
        // The menu's top is placed offsetY pixels above the bottom of the fragment container.
        // Example: height 1200 and offset 300 give Y = 900. Before layout the container height is
        // 0, which gives Y = -offsetY.
        menuLayout.setY(findView(R.id.fragment).getHeight() - offsetY);
    }

    public static void callOnSeekProgress(EditActivity activity, int progress, boolean value) {
        activity.onSeekProgress(progress, value);
    }

    public static RelativeLayout getTipLayout(EditActivity activity) {
        return activity.tipLayout;
    }

    public static void callHideLoading(EditActivity activity) {
        activity.hideLoading();
    }

    public static int getScrollPosition(EditActivity activity) {
        return activity.scrollPosition;
    }

    /**
     * Runs after clips are loaded: it refreshes the duration and position, applies VIP-dependent
     * limits, and continues an auto-cut flow if one is in progress.
     */
    private void finishLoadAndRefresh(int cutIndex) {

        refreshTotalDuration();
        // Any queued message 29 is dropped before a new one is sent, so at most one is pending.
        // Both of its args are -1.
        messageHandler.removeMessages(29);
        Message msg = messageHandler.obtainMessage(29, -1, -1);
        messageHandler.sendMessage(msg);
        // currentIndex must be set before onPositionChanged so the position update uses the new
        // clip index.
        this.currentIndex = cutIndex;
        onPositionChanged(false, false);


        //关闭音频编辑
        if (!CoreService.getInstance().getAccountModule().isVip()) {
            setAudioEnabled(false);
        }

        // In preview mode the audio editor is bound to the current scene list and the AI thumbnail
        // and volume lines before its auto-clip panel is shown.
        if (isPreviewMode() && audioTrackEditor != null) {
            audioTrackEditor.bindScenesAndGroups(sceneList, aiThumbNailGroup, aiVolumeLineGroup);
            audioTrackEditor.showAutoClipPanel(true);
        }

        checkZoomAndRun(autoSeekFrom, null);

        editMenuFragment.refreshMenuLayout();
        // Auto-cut step 3 switches to the edit menu, hides the reduction button, and moves the
        // auto-cut flow on to step 4.
        if (autoCutStep == 3) {
            updateMenuSelection(R.id.btn_menu_edit);
            handleMenuAction(editMode2);
            AgentEvent.report("autobeat_addvideo_success");
            findView(R.id.btn_reduction).setVisibility(View.GONE);
            fragmentController.showAutoCut(4);
        }

        // The account's VIP state is checked again here, separately from the audio check above.
        if (!CoreService.getInstance().getAccountModule().isVip() && isEditMode()) {
            handleSeekRequest(13, true);
        }

    }

    public static int getSelectedIndex(EditActivity activity) {
        return activity.selectedIndex;
    }

    public static void callDispatchMessage(EditActivity activity, Message message) {
        activity.dispatchMessage(message);
    }

    public static void callHideLoadingView(EditActivity activity) {
        activity.hideLoadingView();
    }

    public static BasePresenter getPresenter4(EditActivity activity) {
        return activity.presenter;
    }

    /**
     * 设置菜单Y轴偏移量
     * <p>
     * 以 fragment 容器底部为基准定位菜单
     */
    private void setMenuOffsetYFromBottom(int offsetY) {
        // Uses the same formula as setMenuOffsetY: Y = container height - offsetY.
        menuLayout.setY(findView(R.id.fragment).getHeight() - offsetY);
    }

    public static int setSelectedIndex(EditActivity activity, int value) {
        activity.selectedIndex = value;
        return value;
    }

    public static TextView getTipText(EditActivity activity) {
        return activity.tipText;
    }

    public static void callHideKeyboard(EditActivity activity) {
        activity.hideKeyboard();
    }

    public static int setScrollPosition(EditActivity activity, int value) {
        activity.scrollPosition = value;
        return value;
    }

    /**
     * 暂停播放器
     */
    private void pausePlayerQuietly() {
        // Unlike pausePlayerIfPresent, this expects videoView to be set.
        videoView.pause();
    }

    public static void callShowLoading(EditActivity activity, String message) {
        activity.showLoading(message);
    }

    public static DragBorderLineView getDragBorderLineView(EditActivity activity) {
        return activity.dragBorderLineView;
    }

    public static void callHideTip(EditActivity activity) {
        activity.hideTip();
    }

    public static boolean setIsScrolling(EditActivity activity, boolean value) {
        activity.isScrolling = value;
        return value;
    }

    /**
     * 设置进度并滚动时间轴
     * <p>
     * 设置预览进度，刷新时间轴后执行回调
     */
    private void seekAndRefreshTimeline(int progress, Runnable runnable) {
        // Nothing runs, not even the callback, unless the activity is running and not destroyed.
        // The progress is applied before the timeline is refreshed so the timeline reflects it.
        if (isRunning && !isDestroyed()) {
            onSeekProgress(progress, true); // 调用进度回调
            refreshTimeline(true); // 刷新时间轴
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public static int getExportMode(EditActivity activity) {
        return activity.exportMode;
    }

    public static void callStopPlayback(EditActivity activity) {
        activity.stopPlayback();
    }

    public static void callUpdateTipLayout(EditActivity activity) {
        activity.updateTipLayout();
    }

    public static void callHideMenu(EditActivity activity) {
        activity.hideMenu();
    }

    public static LinearLayout getTrackLayout(EditActivity activity) {
        return activity.trackLayout;
    }

    /**
     * 暂停播放器（如果存在）
     * <p>
     * 如果播放器对象存在（非 null），则暂停播放；不存在则不做任何操作
     */
    private void pausePlayerIfPresent() {
        // Reads the field once into a local, so the null check and the pause use the same player
        // reference.
        VirtualVideoView player = videoView;
        if (player != null) {
            player.pause();
        }
    }

    public static String getDraftPath(EditActivity activity) {
        return activity.draftPath;
    }

    public static long setSeekTime(EditActivity activity, long value) {
        activity.seekTime = value;
        return value;
    }

    public static UIConfiguration getUiConfig(EditActivity activity) {
        return activity.uiConfig;
    }

    public static void callRefreshPlayState(EditActivity activity) {
        activity.refreshPlayState();
    }

    public static View callFindView4(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static PanelState getPanelState(EditActivity activity) {
        return activity.panelState;
    }

    public static void callOnMenuVisibilityChanged(EditActivity activity, boolean visible) {
        activity.onMenuVisibilityChanged(visible);
    }

    public static void callUpdatePreviewRect(EditActivity activity, float value, RectF rect, Scene scene) {
        activity.updatePreviewRect(value, rect, scene);
    }

    public static void callClosePanel(EditActivity activity, boolean value) {
        activity.closePanel(value);
    }

    public static boolean callIsMenuOpen(EditActivity activity) {
        return activity.isMenuOpen();
    }

    /**
     * 冻结当前帧作为场景
     * 截取当前帧为图片，生成新场景并通过消息发送
     */
    private void freezeFrameAsScene(Scene targetScene, float targetTime) {
        // Takes the frame at targetTime (in seconds), saves it as an image, and builds a new image
        // scene that keeps the look of the source clip. If no frame comes back, no file is
        // written, no scene is built and no message is sent.
        Bitmap currentFrameBitmap = null;
        VirtualVideo snapshotVideo = null;
        String frameImagePath = "";
        // A null targetScene means "use the current scene". It also means the snapshot below is
        // taken from the whole project, so targetTime is then a project time, not a time inside
        // one scene.
        Scene sourceScene = targetScene == null ? getCurrentScene() : targetScene;
        // Snapshot width starts at the screen width. When the canvas scale is not above 1, the
        // width is scaled by the clip's aspect ratio, and the height is always width / aspect
        // ratio. Example: screen 1080, ratio 0.5625, scale 1 gives (int)607.5 = 607 wide and
        // (int)(607 / 0.5625) = 1079 high. With scale 2, the size is 1080 x 1920.
        int width = ScreenConfig.screenWidth;
        if (!(editDataManager.getCanvasScale() > 1)) {
            width = (int) (width * sourceScene.firstMediaObject().getAspectRatio());
        }
        // When a scene is given, a separate VirtualVideo holding only that scene is built, so the
        // snapshot time is measured from the start of that scene and the main project video is
        // left untouched.
        if (targetScene != null) {
            snapshotVideo = new VirtualVideo();
            snapshotVideo.addScene(targetScene);
            snapshotVideo.buildSnapshot();
        } else {
            snapshotVideo = virtualVideo;
        }

        // EditorUtils.secondsToMillis converts the seconds value to the millisecond position the
        // snapshot call expects.
        currentFrameBitmap = snapshotVideo.getSnapshotAt(this, EditorUtils.secondsToMillis(targetTime), width,
                (int) (width / sourceScene.firstMediaObject().getAspectRatio()), false);
        if (currentFrameBitmap != null) {
            // The file name comes from the current time in milliseconds, so each freeze gets its
            // own image path.
            frameImagePath = PathUtils.createImagePath(System.currentTimeMillis(), false);
            ImageSaver.saveBitmap(currentFrameBitmap, frameImagePath);
            // The bitmap is recycled right after it is saved to disk. Only the saved file path is
            // used from here on.
            currentFrameBitmap.recycle();
            MediaObject newMediaObject = null;
            Scene newScene = new Scene();
            MediaObject sourceMediaObject = sourceScene.firstMediaObject();


            newMediaObject = new MediaObject(frameImagePath,
                    MediaType.MEDIA_IMAGE_TYPE);

            // Still image frames get a fixed length of FREEZE_DURATION_SEC seconds, not the source
            // clip's length.
            newMediaObject.setIntrinsicDuration(FREEZE_DURATION_SEC);

            newMediaObject.setAlpha(sourceMediaObject.getAlpha());
            newMediaObject.setClearImageAnimation(true);
            // Wrapping the rects in new RectF instances means the new clip's show and clip rects
            // are separate objects from the ones on the source clip.
            newMediaObject.setShowRect(new RectF(sourceMediaObject.getShowRectCopy()));
            newMediaObject.setClipRect(new RectF(sourceMediaObject.getClipRect()));

            // Effect objects are carried over only when the source has them. Each one is passed
            // through its own copy()/duplicate() call, and any effect missing on the source stays
            // unset on the new clip.
            if (sourceMediaObject.getMask() != null) {
                newMediaObject.setMask(sourceMediaObject.getMask().copy());
            }
            if (sourceMediaObject.getBeautyObject() != null) {
                newMediaObject.setBeautyObject(sourceMediaObject.getBeautyObject().copy());
            }
            if (sourceMediaObject.getAdjustObject() != null) {
                newMediaObject.setAdjustObject(sourceMediaObject.getAdjustObject().duplicate());
            }
            if (sourceMediaObject.getCutoutObject() != null) {
                newMediaObject.setCutoutObject(sourceMediaObject.getCutoutObject().copy());
            }

            if (sourceMediaObject.getFilterObject() != null) {
                newMediaObject.setFilterObject(sourceMediaObject.getFilterObject().copy());
            }

            newMediaObject.setShowAngle(sourceMediaObject.getShowAngle());

            new VideoOb(newMediaObject).setFromMode(37);

            newScene.replaceMediaObject(newMediaObject);
            // The background is copied from the source scene. When the copied background is
            // enabled, its text is pointed at the new frame image path.
            if (sourceScene.getBackground() != null) {
                BackgroundObject background = sourceScene.getBackground().copy();
                if (background.isEnabled()) {
                    background.setText(newMediaObject.getMediaPath());
                }
                newScene.setBackground(background);
            }
            // The scene is handed over as message 24 rather than inserted directly, so the
            // insertion runs on the handler's thread in dispatchMessage.
            Message mHandlerMessage = Message.obtain();
            mHandlerMessage.what = 24;
            mHandlerMessage.obj = newScene;
            messageHandler.sendMessage(mHandlerMessage);
            UiLogger.logDebug(logTag, "FREEZE send new scene is null  = " + (newScene == null));

        }

    }

    private void showPauseIfPreviewing() {
        if (isPreviewing) {
            showPauseButton();
        }
    }

    public static View callFindView5(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static void callOnPositionChanged(EditActivity activity, boolean z1, boolean z2) {
        activity.onPositionChanged(z1, z2);
    }

    public static View callFindView6(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static List getSceneList(EditActivity activity) {
        return activity.sceneList;
    }

    public static ImageView getFullScreenIcon(EditActivity activity) {
        return activity.fullScreenIcon;
    }

    public static PanelState setPanelState(EditActivity activity, PanelState value) {
        activity.panelState = value;
        return value;
    }

    public static void callExitEdit(EditActivity activity, boolean z1, boolean z2) {
        activity.exitEdit(z1, z2);
    }

    public static void callShowToast(EditActivity activity, int resId) {
        activity.showToast(resId);
    }

    public static void callUpdateFullScreenButton(EditActivity activity, boolean value) {
        activity.updateFullScreenButton(value);
    }

    public static int getScrollOffset(EditActivity activity) {
        return activity.scrollOffset;
    }

    private void onDeleteConfirmed(int[] seletedIndexs, DialogInterface dialog, int which) {
        // The dialog is dismissed before the selected scenes are deleted.
        dialog.dismiss();
        deleteScene(seletedIndexs);
    }

    private void updateDragMediaDefault() {
        updateDragMedia(true, false);
    }

    public static void callSetLoading(EditActivity activity, boolean loading) {
        activity.setLoading(loading);
    }

    public static void callStartPlayback(EditActivity activity) {
        activity.startPlayback();
    }

    public static boolean setIsSeeking(EditActivity activity, boolean value) {
        activity.isSeeking = value;
        return value;
    }

    public static List setSceneList(EditActivity activity, List list) {
        activity.sceneList = list;
        return list;
    }

    public static int setScrollOffset(EditActivity activity, int value) {
        activity.scrollOffset = value;
        return value;
    }

    public static void callOnScenesChanged(EditActivity activity) {
        activity.onScenesChanged();
    }

    public static boolean setIsCancelled(EditActivity activity, boolean value) {
        activity.isCancelled = value;
        return value;
    }

    public static BasePresenter getPresenter5(EditActivity activity) {
        return activity.presenter;
    }

    public static void callHideGuide(EditActivity activity) {
        activity.hideGuide();
    }

    public static RelativeLayout getBottomLayout(EditActivity activity) {
        return activity.bottomLayout;
    }

    /**
     * The preview is refreshed before play/pause is toggled. Nothing happens when not previewing.
     */
    private void refreshAndPlayPauseIfPreviewing() {
        if (isPreviewing) {
            videoView.refreshPreview();
            onPlayPauseClicked();
        }
    }

    public static boolean callCheckExit(EditActivity activity, boolean value) {
        return activity.checkExit(value);
    }

    public static DataTimeLineView getDataTimeLineView(EditActivity activity) {
        return activity.dataTimeLineView;
    }

    public static BasePresenter getPresenter6(EditActivity activity) {
        return activity.presenter;
    }

    public static void callReplaceMedia(EditActivity activity, MediaObject mediaObject, int index, ExtPicInfo info) {
        activity.replaceMedia(mediaObject, index, info);
    }

    public static void callOnSceneMoved(EditActivity activity, int from, int to) {
        activity.onSceneMoved(from, to);
    }

    public static void callAddScenes(EditActivity activity, ArrayList list) {
        activity.addScenes(list);
    }

    public static void callOnVideoPrepared(EditActivity activity) {
        activity.onVideoPrepared();
    }

    public static BasePresenter getPresenter7(EditActivity activity) {
        return activity.presenter;
    }

    public static void callHidePanel(EditActivity activity) {
        activity.hidePanel();
    }

    public static void callRefreshTimeline(EditActivity activity, boolean value) {
        activity.refreshTimeline(value);
    }

    /**
     * The dialog closes first, then the draft is saved with saveDraft2(false, true), and the
     * "out_save" event is reported.
     */
    private void onSaveDraftDialogClick(Dialog dialog, View v) {
        dialog.dismiss();
        saveDraft2(false, true);
        AgentEvent.report("out_save");
    }

    private void playPauseIfPreviewing() {
        if (isPreviewing) {
            onPlayPauseClicked();
        }
    }

    public static boolean callIsDraftChanged(EditActivity activity) {
        return activity.isDraftChanged();
    }

    public static MatchCutDataView getMatchCutDataView(EditActivity activity) {
        return activity.matchCutDataView;
    }

    public static BasePresenter getPresenter8(EditActivity activity) {
        return activity.presenter;
    }

    public static void callOnScenesLoaded(EditActivity activity) {
        activity.onScenesLoaded();
    }

    public static AudioTrackEditor getAudioTrackEditor(EditActivity activity) {
        return activity.audioTrackEditor;
    }

    public static void callShowLoading2(EditActivity activity, String message) {
        activity.showLoading(message);
    }

    public static int callGetSceneCount(EditActivity activity) {
        return activity.getSceneCount();
    }

    public static BasePresenter getPresenter9(EditActivity activity) {
        return activity.presenter;
    }

}
