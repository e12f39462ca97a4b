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
import app.editor.log.UiLogger;
import app.ui.lifecycle.LifecycleListener;
import app.permission.ImageSaver;
import app.editor.host.EditorView;
import app.model.info.TrackInfo;
import app.shop.contract.ShopContract;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.permission.TimeFormatter;
import android.content.Intent;
import android.text.TextUtils;
import com.cylerix.model.BackgroundParams;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import app.speech.WordTiming;
import app.editor.log.DisplayUtil;
import app.permission.AnimatorUtils;
import app.dialog.Dialogs;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.draft.save.DraftSaveManager;
import draft.cache.DraftStore;
import ui.aiautoclip.AutoClipController;
import app.edit.tip.EditTipManager;
import app.export.ui.ExportController;
import app.share.SafeParser;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.MosaicObject;
import com.cylerix.core.module.ConfigService;
import com.cylerix.edit.batch.BatchWordEditActivity;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataWord;
import app.editor.controller.KeyframeHandler;
import app.editor.host.PositionListener;
import app.dialog.SimpleDialog;
import app.permission.ToastUtil;
import app.statusbar.StatusBarUtils;
import app.editor.log.FileUtils2;
import android.graphics.Color;
import android.util.DisplayMetrics;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.function.matchcut.MatchCutVoiceFragment;
import com.cylerix.function.speed.SpeedFragment;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.AudioMusicInfo;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.music.SoundActivity;
import com.cylerix.view.edit.ThumbNailLineGroup;
import app.activity.ActivityStack;
import app.editor.controller.CaptionStyler;
import app.editor.controller.SubtitleEditor;
import app.media.DialogToastUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.payment.PayCheck;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.function.subtitle.SubTextFragment;
import com.cylerix.model.EffectsTag;
import com.cylerix.model.TransitionTagInfo;
import app.media.SpeechTextManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.cylerix.core.models.media.Music;
import com.cylerix.model.ExtSceneParam;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import app.editor.host.Toggleable;
import app.media.CollageThumbLoader;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.function.cover.CoverActivity;
import app.ads.AdManager;
import app.export.ExportHandler;
import app.export.callback.NoOpExportCallback;
import app.shop.presenter.ShopPresenter;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import com.cylerix.core.parser.StickerParserUtils;
import com.cylerix.function.VolumeFragment;
import com.cylerix.function.audio.AudioFragment;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.timedata.TimeDataAudio;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataEffect;
import com.cylerix.model.timedata.TimeDataFilter;
import com.cylerix.model.timedata.TimeDataGraffiti;
import com.cylerix.model.timedata.TimeDataMOInfo;
import com.cylerix.model.timedata.TimeDataSticker;
import com.cylerix.utils.GiphyParserUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.os.VibrationEffect;
import android.os.Vibrator;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.function.canvas.model.ProportionFragmentModel;
import com.cylerix.model.MediaAnimParam;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import app.codes.ServiceCodes;
import app.export.AudioReverser;
import app.export.MediaGeometry;
import app.media.IntentCache;
import com.cylerix.core.models.type.AspectRatioFitMode;
import com.cylerix.core.models.type.VReverseType;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.function.audio.EditMusicFragment;
import androidx.annotation.Nullable;
import com.cylerix.model.AnimInfo;
import com.cylerix.function.matchcut.AutoCutStepFragment;
import com.cylerix.function.speech.SpeechTextFragment;
import java.util.Collections;
import app.player.callback.ExportCallback;
import app.export.resolution.ExportSettingDialog;
import android.view.animation.DecelerateInterpolator;
import com.cylerix.function.cutout.CutPicActivity;
import app.permission.MessageUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.view.dialog.FrequencyPayTipDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.function.replace.ReplaceActivity;
import com.cylerix.model.RunnablePriority;
import app.textdirection.TextDirectionUtils;
import app.editor.host.Task2;
import app.media.TaskQueue;
import app.thumbcache.ThumbCache;
import app.sticker.CaptionStyleManager;
import app.sticker.StickerManager;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import com.cylerix.model.AudioInfo;
import java.io.File;
import android.os.Bundle;
import android.view.MenuItem;
import androidx.fragment.app.Fragment;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.ServerApi;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cylerix.core.api.ServiceAddress;
import app.payment.PurchaseManager;
import com.syvitia.googlepay.GoogleBillingUtil;
import app.media.SceneVideoManager;
import app.payment.PayUtils;
import android.view.ViewTreeObserver;
import com.cylerix.view.dialog.VipUseTipDialog;
import java.math.BigDecimal;
import app.permission.NotchUtils;
import app.media.FileCheckUtils;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.edit.listener.OnSimpleThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;
import app.editor.host.ScrollInterceptor;

import com.cylerix.core.listener.PlayerListener;
import androidx.appcompat.widget.Toolbar;
import com.cylerix.model.VideoObjectPack;
import app.media.StorageUtils;
import app.editor.log.StartupFlags;
import com.cylerix.view.ad.LoadingADHelper;
import com.cylerix.view.dialog.EndingDialog;

/**
 * Main editing activity for the video editor.
 */
/**
 * \u7f16\u8f91
 */
/**
 * Editing screen that loads a draft's scenes on a background task, builds the timeline tracks on
 * the UI thread, and forwards draft saving to DraftSaveManager through the callback set in init().
 */
/**
 * 剪辑模块
 */
/**
 * Editing screen: hosts the preview, timeline, menus and export, and routes activity results,
 * clicks and back presses to the controllers held below.
 */
/**
* 编辑页面
*/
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
    public VipSubscribePopupDialog vipPopupDialog;
    /**
     * 当前选中的Scene索引
     */
    /**
     * current clip index
     */
    /**
     * 当前编辑的是第几个
     */
    public int currentIndex = -1;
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
    public CenterlineView centerLine;
    public String draftPath;
    public boolean isSaved;
    public ThumbHorizontalScrollView thumbScrollView;
    public String coverPath;
    public String musicPath;
    public LinearLayout timelineLayout;
    public TimelineView timelineView;
    public View guideView;
    public DataTimeLineView timeLineView;
    public View guideMaskView;
    public MatchCutDataView matchCutView;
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
    public EditorPanelController editPanel;
    public View menuView;
    /**
     * track
     */
    public ThumbNailLineGroupController thumbNailController;
    public TextView durationText;
    //音频
    public AutoClipController audioTrackEditor;
    public View vipView;
    public DataAudioView audioView;
    public SubtitleEditor captionPresenter;
    public DataAudioLineView audioLineView;
    public TextView timeText;
    public EditorPanelController fragmentController;
    public boolean isSeeking;
    public EditMenuFragment editMenuFragment;
    // 是否在滑动
    public boolean isScrolling;
    public EditDataHandler editDataManager;
    public boolean isLoaded;
    public EditDataHandler clipManager;
    public boolean isRestored;
    public KeyframeHandler trackManager;
    public View toolbarView;
    public long playStartTime;
    public View menuLayout;
    public RelativeLayout contentLayout;
    public String musicName;
    public EditDragMediaView dragMediaView;
    public long durationMs;
    public DragBorderLineView dragBorderView;
    public FrameLayout guideLayout;
    public boolean isFirstLoad;
    public View maskView;
    public ImageView fullScreenIcon;
    public PreviewFrameLayout previewFrame;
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
    public ImageView exportIcon;
    public View keyframeView;
    public TextView positionText;
    public TextView totalDurationText;
    public String logTag = "EditActivity";
    public float maxZoomScale = 10.0F;
    //是否需要自动播放
    public boolean autoPlay = true;
    //打开进入的UI配置
    public UIConfiguration uiConfig = null;
    //导出配置
    /**
     * 要导出的参数设置
     */
    public ExportConfiguration exportConfig = null;
    public int previewWidth = 0;
    public int scrollPosition = 0;
    public int scrollOffset = 0;
    public float aspectRatio = 0.0F;
    /**
     * 存储的Sene列表
     */
    /**
     * 所有的片段
     */
    public List<Scene> sceneList = new ArrayList<>();
    /**
     * Backup copies of sceneList, rebuilt by copyScenes.
     */
    public List<Scene> backupScenes = new ArrayList<>();
    /**
     * A value of -1 means nothing is selected. selectedSceneIndex, lastMenuId, pendingAction and
     * pendingMenuId use the same convention.
     * A value of -1 means no selection.
     */
    public int selectedIndex = -1;
    public int scrollState = 0;
    public boolean isDragging = false;
    public boolean isFullScreen = false;
    public int selectedSceneIndex = -1;
    public boolean isTipShown = false;
    public boolean canShowTips = true;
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
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();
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
     * Returning false from the callback lets the Handler's own handleMessage run after
     * handleEditMessage.
     * Returning false lets the Handler's own handleMessage run after the callback.
     * Created during activity construction, so it runs on the main thread's looper. Returning
     * false lets Handler.handleMessage run as well.
     * dispatchMessage.
     * Returning false lets the Handler's own handleMessage run after this callback, as Android's
     * Handler does.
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

    public static void callSaveDraft2(EditActivity activity, boolean asNewDraft, boolean fromBack) {
        activity.saveDraft2(asNewDraft, fromBack);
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

    public static View callFindView3(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static LinearLayout getCollageLayout(EditActivity activity) {
        return activity.collageLayout;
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
        // At the end the mask is removed from layout, and all of actionBarAnimator's update
        // listeners are cleared so a later run of the animator no longer drives the mask.
        if (progress >= 1) {
            maskView.setVisibility(View.GONE);
            actionBarAnimator.removeAllUpdateListeners();
        }
    }

    public static int setScrollState(EditActivity activity, int value) {
        activity.scrollState = value;
        return value;
    }

    public static int getPendingAction(EditActivity activity) {
        return activity.pendingAction;
    }

    public static VipSubscribePopupDialog getVipSubscribePopupDialog(EditActivity activity) {
        return activity.vipPopupDialog;
    }

    public static int callGetCurrentPosition(EditActivity activity) {
        return activity.getCurrentPosition();
    }

    public static int setPendingAction(EditActivity activity, int value) {
        activity.pendingAction = value;
        return value;
    }

    public static CenterlineView getCenterlineView(EditActivity activity) {
        return activity.centerLine;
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

    public static View getMaskView(EditActivity activity) {
        return activity.maskView;
    }

    public static void callShowExitDialog(EditActivity activity) {
        activity.showExitDialog();
    }

    public static PreviewFrameLayout getPreviewFrameLayout(EditActivity activity) {
        return activity.previewFrame;
    }

    /**
     * 刷新预览（Activity存活时）
     * <p>
     * 判断 Activity 是否存活，存活则刷新预览，避免对已销毁页面操作
     */
    // onCreate makes the status bar transparent; the drag offset then leaves its height out.
    public final boolean isTranslucentStatusBar() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || getWindow().getStatusBarColor() == Color.TRANSPARENT;
    }

    private void refreshPreviewIfAlive() {
        if (!isFinishing() && !isDestroyed()) {
            videoView.refreshPreview(); // 刷新预览
        }
    }

    public static SubtitleEditor getOverlayEditor(EditActivity activity) {
        return activity.captionPresenter;
    }

    public static void callOnExportClicked(EditActivity activity) {
        activity.onExportClickDebounced();
    }

    public static UserWealthInfo getUserWealthInfo(EditActivity activity) {
        return activity.userWealthInfo;
    }

    public static LifecycleListener getPresenter(EditActivity activity) {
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
        return activity.isAutoCut;
    }

    public static LifecycleListener getPresenter2(EditActivity activity) {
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

    public static ExtSeekBar2 getSeekBar(EditActivity activity) {
        return activity.seekBar;
    }

    public static LifecycleListener getPresenter3(EditActivity activity) {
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
            isAudioMode = false;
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
            selectMenuButton(R.id.btn_menu_edit);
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
        activity.hideLoading();
    }

    public static LifecycleListener getPresenter4(EditActivity activity) {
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
        activity.showLoadingWithText(true, message);
    }

    public static DragBorderLineView getDragBorderLineView(EditActivity activity) {
        return activity.dragBorderView;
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

    public static View callFindView4(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static void callUpdatePreviewRect(EditActivity activity, float value, RectF rect, Scene scene) {
        activity.applySceneTransform(value, rect, scene);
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
                newMediaObject.setAdjustObject(sourceMediaObject.getAdjustObject().copy());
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

    public static void callOnPositionChanged(EditActivity activity, boolean seek, boolean pause) {
        activity.onPositionChanged(seek, pause);
    }

    public static View callFindView6(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static List<Scene> getSceneList(EditActivity activity) {
        return activity.sceneList;
    }

    public static ImageView getFullScreenIcon(EditActivity activity) {
        return activity.fullScreenIcon;
    }

    public static void callShowToast(EditActivity activity, int resId) {
        activity.showToastRes(resId);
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

    public static boolean setIsCancelled(EditActivity activity, boolean value) {
        activity.isCancelled = value;
        return value;
    }

    public static LifecycleListener getPresenter5(EditActivity activity) {
        return activity.presenter;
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

    public static DataTimeLineView getDataTimeLineView(EditActivity activity) {
        return activity.timeLineView;
    }

    public static LifecycleListener getPresenter6(EditActivity activity) {
        return activity.presenter;
    }

    public static void callAddScenes(EditActivity activity, ArrayList list) {
        activity.addScenes(list);
    }

    public static LifecycleListener getPresenter7(EditActivity activity) {
        return activity.presenter;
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

    public static MatchCutDataView getMatchCutDataView(EditActivity activity) {
        return activity.matchCutView;
    }

    public static LifecycleListener getPresenter8(EditActivity activity) {
        return activity.presenter;
    }

    public static AutoClipController getAudioTrackEditor(EditActivity activity) {
        return activity.audioTrackEditor;
    }

    public static void callShowLoading2(EditActivity activity, String message) {
        activity.showLoadingWithText(true, message);
    }

    public static DataGroupView getDataGroupViewOf(EditActivity activity) {
        return activity.dataGroupView;
    }

    public static DataGroupView accessDataGroup(EditActivity activity) {
        return activity.dataGroupView;
    }

    public static List<Scene> getSceneListOf(EditActivity activity) {
        return activity.sceneList;
    }

    public static List<Scene> accessSceneList(EditActivity activity) {
        return activity.sceneList;
    }

    public static MarqueeTextView getMarqueeTitle(EditActivity activity) {
        return activity.marqueeTitle;
    }

    public static FrameLayout getContentFrame(EditActivity activity) {
        return activity.contentFrame;
    }

    public static ThumbNailLineGroupController getThumbNailController(EditActivity activity) {
        return activity.thumbNailController;
    }

    public static View getOverlayView(EditActivity activity) {
        return activity.menuView2;
    }

    public static View getOverlayViewOf(EditActivity activity) {
        return activity.dragMediaView;
    }

    public static EditDragMediaView getDragMediaView(EditActivity activity) {
        return activity.dragMediaView;
    }

    public static EditDragMediaView getDragMediaViewOf(EditActivity activity) {
        return activity.dragMediaView;
    }

    public static SimpleDialog getProgressDialog(EditActivity activity) {
        return activity.progressDialog;
    }

    public static MediaObject getSelectedMedia(EditActivity activity) {
        return activity.selectedMedia;
    }

    public static TextView getPromptTextView(EditActivity activity) {
        return activity.guideTextView;
    }

    public static LinearLayout accessDataContainer(EditActivity activity) {
        return activity.llDataGroup;
    }

    public static List<AnimationObject> getPendingAnimations(EditActivity activity) {
        return activity.animationObjects;
    }

    public static void setPendingAnimations(EditActivity activity, List<AnimationObject> value) {
        activity.animationObjects = value;
    }

    // Set when the canvas ratio changes; the next video size report runs the size handler once.
    public boolean sizeUpdating;

    public static boolean isSizeUpdating(EditActivity activity) {
        return activity.sizeUpdating;
    }

    public static void setSizeUpdating(EditActivity activity, boolean value) {
        activity.sizeUpdating = value;
    }

    public static void setMaxTime(EditActivity activity, int value) {
        activity.mDuration = value;
    }

    public static int getMaxTime(EditActivity activity) {
        return activity.mDuration;
    }

    public static boolean isTrackLocked(EditActivity activity) {
        return activity.editLocked;
    }

    public static boolean isLockedOf(EditActivity activity) {
        return activity.editLocked;
    }

    public static void showWarning(EditActivity activity, String text) {
        activity.showToast(text);
    }

    public static void showMessage(EditActivity activity, String text) {
        activity.showToast(text);
    }

    public static void openMenuAt(EditActivity activity, int menuId) {
        activity.openMenu(menuId);
    }

    public static void setMenuTab(EditActivity activity, int index) {
        activity.mMenuTabIndex = index;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public ThumbHorizontalScrollView getThumbScroll() {
        return thumbScrollView;
    }

    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    public EditTipManager getTipManager() {
        return actionBarHelper;
    }

    public MatchCutDataView getDragView() {
        return matchCutView;
    }

    public static AudioFragment accessAudioFragment(EditActivity activity) {
        return activity.fragmentController.audioFragment;
    }

    public static View findEditView(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static View getViewAtIndexR(EditActivity activity, int id) {
        return activity.findView(id);
    }

    public static void showTip(EditActivity activity, String text) {
        activity.showToast(text);
    }

    public void setTotalDuration(int duration) {
        totalDuration = duration;
    }

    public AiVolumeNailLineGroup getAiVolumeLineGroup() {
        return aiVolumeLineGroup;
    }

    public List<Scene> getBackupScenes() {
        return backupScenes;
    }

    public boolean isShowMenu() {
        return isMenuShown;
    }

    public static ThumbNailLineGroupController getThumbLineGroup(EditActivity activity) {
        return activity.thumbNailController;
    }

    public static void dispatchHandlerMessage(EditActivity activity, Message message) {
        activity.dispatchMessage(message);
    }

    public static void setReachedEnd(EditActivity activity, boolean value) {
        activity.isPastEnd = value;
    }

    public static void setVideoDuration(EditActivity activity, int duration) {
        activity.totalDuration = duration;
    }

    public static int getDataMode(EditActivity activity) {
        return activity.getCurrentEditMode();
    }

    public static void onEditReset(EditActivity activity) {
        activity.copyScene();
    }

    public static void deleteSelected(EditActivity activity) {
        activity.handleMenuBack();
    }

    public static void setTrackMute(EditActivity activity, boolean mute) {
        activity.setSoundMute(mute, true);
    }

    public static void recordStep(EditActivity activity, String label, int type) {
        activity.editDataManager.recordStep(label, type);
    }

    /** index of the scene whose outgoing transition is being edited, set by the timeline's transition taps */
    public int transitionIndex = -1;

    public int getTransitionIndex() {
        return transitionIndex;
    }

    public void setTransitionIndex(int index) {
        transitionIndex = index;
    }

    public static int accessTransitionIndex(EditActivity activity) {
        return activity.transitionIndex;
    }

    public static AutoClipController accessAiPanel(EditActivity activity) {
        return activity.audioTrackEditor;
    }

    public AutoClipController getAiSceneController() {
        return audioTrackEditor;
    }

    public static void setPreviewState(EditActivity activity, boolean isStart, boolean isShowStroke) {
        activity.updateDragMedia(isStart, isShowStroke);
    }

    public static void updateCropRect(EditActivity activity, float rotate, RectF rect, Scene scene) {
        activity.applySceneTransform(rotate, rect, scene);
    }

    public static View getWatermarkView(EditActivity activity) {
        return activity.findView(R.id.flWatermark);
    }

    public static void applyExtPicture(EditActivity activity, MediaObject object, int mode, ExtPicInfo extPicInfo) {
        activity.ensureVideoObject(object, mode, extPicInfo);
    }

    public static View getActionButtonOf(EditActivity activity) {
        return activity.playButton2;
    }

    public static RelativeLayout accessControlBar(EditActivity activity) {
        return activity.mActionBarLayout;
    }

    public static int getSavedPosition(EditActivity activity) {
        return activity.savedPosition;
    }

    public static CenterlineView accessCenterLine(EditActivity activity) {
        return activity.centerLine;
    }

    public static List<WordTiming> getTrackList(EditActivity activity) {
        return activity.trackList;
    }

    public static int getTotalDuration(EditActivity activity) {
        return activity.totalDuration;
    }

    public static LinearLayout getToolbarLayout(EditActivity activity) {
        return activity.toolbarLayout;
    }

    public static String getSourcePath(EditActivity activity) {
        return activity.sourcePath;
    }

    public static ExtSeekBar2 getSeekBarOf(EditActivity activity) {
        return activity.seekBar;
    }

    public static ExtSeekBar2 accessSeekBar(EditActivity activity) {
        return activity.seekBar;
    }

    public static PreviewFrameLayout getPreviewFrame(EditActivity activity) {
        return activity.previewFrame;
    }

    public static long getPlayStartTime(EditActivity activity) {
        return activity.playStartTime;
    }

    public static TextView getHintText(EditActivity activity) {
        return activity.hintText;
    }

    public static EditorPanelController getFragmentController(EditActivity activity) {
        return activity.fragmentController;
    }

    public static EditorPanelController getMenuController(EditActivity activity) {
        return activity.fragmentController;
    }

    public static ExportSettingDialog getExportSettingDialog(EditActivity activity) {
        return activity.exportSettingDialog;
    }

    public static EditMenuFragment getEditMenuFragment(EditActivity activity) {
        return activity.editMenuFragment;
    }

    public static EditMenuFragment accessMenuFragment(EditActivity activity) {
        return activity.editMenuFragment;
    }

    public static MatchCutDataView accessMatchCutView(EditActivity activity) {
        return activity.matchCutView;
    }

    public static View getToolbarView(EditActivity activity) {
        return activity.toolbarView;
    }

    public static ThumbHorizontalScrollView getThumbScrollView(EditActivity activity) {
        return activity.thumbScrollView;
    }

    // Scrolls the thumbnail line to a timeline position in ms.
    public static void accessScrollToPosition(EditActivity activity, int position, boolean smooth) {
        activity.thumbScrollView.appScrollTo(activity.thumbScrollView.getScrollX(position), smooth);
    }

    public static void scrollToPosition(EditActivity activity, int position) {
        accessScrollToPosition(activity, position, false);
    }

    public static ThumbHorizontalScrollView accessScrollView(EditActivity activity) {
        return activity.thumbScrollView;
    }

    public static View getRootViewOf(EditActivity activity) {
        return activity.rootView;
    }

    public static ImageView getPlayButton(EditActivity activity) {
        return activity.playButton;
    }

    public static View getMenuLayout(EditActivity activity) {
        return activity.menuLayout;
    }

    public static List<Scene> updateSceneList(EditActivity activity, List<Scene> value) {
        activity.sceneList = value;
        return value;
    }

    public static List<WordTiming> setTrackList(EditActivity activity, List<WordTiming> value) {
        activity.trackList = value;
        return value;
    }

    public static boolean setMenuShown(EditActivity activity, boolean value) {
        activity.isMenuShown = value;
        return value;
    }

    public static int setTotalDurationOf(EditActivity activity, int value) {
        activity.totalDuration = value;
        return value;
    }

    public static int setSavedPosition(EditActivity activity, int value) {
        activity.savedPosition = value;
        return value;
    }

    public static ExportSettingDialog setExportSettingDialog(EditActivity activity, ExportSettingDialog value) {
        activity.exportSettingDialog = value;
        return value;
    }

    public static long setStartTime(EditActivity activity, long value) {
        activity.startTime = value;
        return value;
    }

    public static VirtualVideo getEditorVideoOf(EditActivity activity) {
        return activity.getEditorVideo();
    }

    public static VirtualVideo accessEditorVideo(EditActivity activity) {
        return activity.getEditorVideo();
    }

    public static boolean accessIsPlaying(EditActivity activity) {
        return activity.isPlaying();
    }

    public static int accessDuration(EditActivity activity) {
        return activity.getDuration();
    }

    public static int getDurationOf(EditActivity activity) {
        return activity.getDuration();
    }

    public static void accessSetPosition(EditActivity activity, int position) {
        activity.setPosition(position);
    }

    public static int getCurrentSceneIndex(EditActivity activity) {
        return activity.currentIndex;
    }

    @Override
    public int getCurrentSceneIndex() {
        return currentIndex;
    }

    public static ThumbNailLineGroupController accessThumbController(EditActivity activity) {
        return activity.thumbNailController;
    }

    public static ThumbNailLineGroupController getThumbController(EditActivity activity) {
        return activity.thumbNailController;
    }

    public static AiThumbNailLineGroup accessAiController(EditActivity activity) {
        return activity.aiThumbNailGroup;
    }

    public static AiThumbNailLineGroup getAiThumbGroupOf(EditActivity activity) {
        return activity.aiThumbNailGroup;
    }

    public static AiVolumeNailLineGroup accessVolumeController(EditActivity activity) {
        return activity.aiVolumeLineGroup;
    }

    public static AiVolumeNailLineGroup getAiVolumeControllerOf(EditActivity activity) {
        return activity.aiVolumeLineGroup;
    }

    public static Handler accessHandler(EditActivity activity) {
        return activity.messageHandler;
    }

    public static Handler getHandlerOf(EditActivity activity) {
        return activity.messageHandler;
    }

    public static Handler getUiHandler(EditActivity activity) {
        return activity.messageHandler;
    }

    public static String getEndingPath(EditActivity activity) {
        return activity.endingPath;
    }

    public static View getBottomBar(EditActivity activity) {
        return activity.bottomBar;
    }

    public static int getAutoCutNowStepOf(EditActivity activity) {
        return activity.autoCutStep;
    }

    public static DragBorderLineView getDragBorderLine(EditActivity activity) {
        return activity.dragBorderView;
    }

    public static VipSubscribePopupDialog accessVipDialog(EditActivity activity) {
        return activity.vipPopupDialog;
    }

    public static EditTipManager accessTipManager(EditActivity activity) {
        return activity.actionBarHelper;
    }

    public static int setAutoCutNowStepOf(EditActivity activity, int value) {
        activity.autoCutStep = value;
        return value;
    }

    public static boolean setPayInProgress(EditActivity activity, boolean value) {
        activity.isPaying = value;
        return value;
    }

    public static List<Scene> accessSetSceneList(EditActivity activity, List<Scene> value) {
        activity.sceneList = value;
        return value;
    }

    public static int accessSetDuration(EditActivity activity, int value) {
        activity.totalDuration = value;
        return value;
    }

    public static int getEditMode(EditActivity activity) {
        return activity.editMode3;
    }

    public static boolean setPlaying(EditActivity activity, boolean value) {
        activity.isPlaying = value;
        return value;
    }

    public static boolean accessSetMute(EditActivity activity, boolean value) {
        activity.isMute = value;
        return value;
    }

    public static boolean accessSetAutoScroll(EditActivity activity, boolean value) {
        activity.isAutoScroll = value;
        return value;
    }

    // Scroll flags read by the thumbnail scroll listener: a reset scroll seeks nowhere, a seek lock
    // swallows one scroll event's seek, and the data layers follow the scroll while syncData holds.
    public boolean scrollReset;
    public boolean seekLocked;
    public boolean syncData = true;
    public boolean userScroll;

    public static boolean accessIsScrollReset(EditActivity activity) {
        return activity.scrollReset;
    }

    public static boolean accessIsSeekLocked(EditActivity activity) {
        return activity.seekLocked;
    }

    public static void accessSetSeekLocked(EditActivity activity, boolean value) {
        activity.seekLocked = value;
    }

    public static boolean accessIsSyncData(EditActivity activity) {
        return activity.syncData;
    }

    public static void accessSetUserScroll(EditActivity activity, boolean value) {
        activity.userScroll = value;
    }

    public static void accessRefreshTime(EditActivity activity) {
        activity.updateTimeText(activity.getCurrentPosition());
    }

    public static int callGetSceneCount(EditActivity activity) {
        return activity.getSceneCount();
    }

    public static LifecycleListener getPresenter9(EditActivity activity) {
        return activity.presenter;
    }

    public static EditorPanelController getMenuControllerOf(EditActivity activity) {
        return activity.fragmentController;
    }

    public static EditorPanelController getMenuPresenter(EditActivity activity) {
        return activity.fragmentController;
    }

    /**
     * The AI clip's duration after silence trimming, in ms, as the auto-clip controller last
     * reported it; the export settings dialog takes it as its duration.
     */
    public int aiCountProgress;

    public static int getAiCountProgress(EditActivity activity) {
        return activity.aiCountProgress;
    }

    public static void setAiCountProgress(EditActivity activity, int value) {
        activity.aiCountProgress = value;
    }

    public static int getPendingSeek(EditActivity activity) {
        return activity.identifyType;
    }

    public static int getVideoDuration(EditActivity activity) {
        return activity.getDuration();
    }

    public static TextView getSubtitleText(EditActivity activity) {
        return activity.identifyPercentText;
    }

    public static View getPlaybackBar(EditActivity activity) {
        return activity.loadingView;
    }

    public static AutoClipController getAutoClipController(EditActivity activity) {
        return activity.audioTrackEditor;
    }

    public static String getPendingTitle(EditActivity activity) {
        return activity.identifyText;
    }

    public static ExportSettingDialog getExportDialog(EditActivity activity) {
        return activity.exportSettingDialog;
    }

    public static boolean isExporting(EditActivity activity) {
        return activity.isExporting;
    }

    public static boolean accessIsShowMenu(EditActivity activity) {
        return activity.isMenuShown;
    }

    public static boolean accessMenuShowing(EditActivity activity) {
        return activity.isMenuShown;
    }

    public static SubtitleEditor accessCaptionHelper(EditActivity activity) {
        return activity.captionPresenter;
    }

    public static View getSpeechButton(EditActivity activity) {
        return activity.insertButton;
    }

    public static TimelineView getTimelineViewOf(EditActivity activity) {
        return activity.timelineView;
    }

    public static PreviewFrameLayout previewFrameOf(EditActivity activity) {
        return activity.previewFrame;
    }

    public static MarqueeTextView tipTextViewOf(EditActivity activity) {
        return activity.identifyTipText;
    }

    public static int identifyTypeOf(EditActivity activity) {
        return activity.identifyType;
    }

    public static Dialog dialogOf(EditActivity activity) {
        return activity.identifyDialog;
    }

    public static String setPendingTitle(EditActivity activity, String value) {
        activity.identifyText = value;
        return value;
    }

    public List<AnimationObject> animationList;

    public MediaObject currentAnimationObj;
    //时间轴缩放倍数
    public float zoomScale = 10.0F;
    public FrameLayout previewContainer;
    public boolean isAutoPlay = true;
    public String sourcePath;
    //视频总时长
    /**
     * 视频总时长  毫秒
     */
    public int totalDuration = 0;
    public boolean isAutoScroll = true;
    public boolean isFromAction = false;
    public ExportController captionController;
    public EditTipManager actionBarHelper;
    public View actionBarView;
    public boolean coverRefreshing;
    public int editMode = 1;
    //来自哪个点击事件
    public int sourceAction = -1;
    public Map<String, Integer> shownActions = new HashMap<>();
    public long draftCreateTime;
    public boolean isAutoPlaying = false;

    public EditorPanelController toolController;

    private void postAnimatorUpdate(final ValueAnimator valueAnimator) {
        if (valueAnimator == null || !alive || anchorView == null) {
            return;
        }
        // The animator itself is passed on, so its state is read when the posted work runs.
        anchorView.post(() -> onFadeAnimationUpdate(valueAnimator));
    }

    private void replaceScene(Scene oldScene, Scene newScene) {
        if (newScene == null) {
            return;
        }
        AgentEvent.report("trim_use", true);
        AgentEvent.report("reverse_success");
        // The undo step is saved before the scene list changes, so undo restores the scene that is
        // about to be replaced.
        editDataManager.saveStepWithLabel(getString(R.string.index_txt_reverse));
        BackgroundObject background = sceneList.get(currentIndex).getBackground();
        if (background != null) {
            // An enabled media background is rebuilt from the new scene's first media, keeping
            // only the blur value. A colour or disabled background is carried over as the same
            // object.
            if (background.isEnabled() && !background.isColorBackground()) {
                MediaObject mediaObject = newScene.firstMediaObject();
                BackgroundObject backgroundObject2 = new BackgroundObject(mediaObject.getMediaPath(),
                        mediaObject.getMediaType(), true);
                backgroundObject2.setBlurValue(background.getBlurValue());
                backgroundObject2.setTag(new BackgroundParams());
                newScene.setBackground(backgroundObject2);
            } else {
                newScene.setBackground(background);
            }
        }
        // currentIndex must be a valid index into sceneList here. It is also read above to take
        // the old background.
        sceneList.set(currentIndex, newScene);
        thumbNailController.setSceneList(sceneList);
        DraftSaveManager.getInstance().save(1);
        reloadVideo(true);
        showToastRes(R.string.index_txt_success);
    }

    public void updateActionButton(int functionId, boolean needShow) {
        // Function 67, id 0, or a hide request clears the pending function tag. The button can
        // still be shown below for other reasons.
        if (functionId == 0 || functionId == 67 || !needShow) {
            bottomMenuView.setTag(null);
        } else {
            bottomMenuView.setTag(functionId);
        }
        boolean isVip = CoreService.getInstance().getAccountModule().isVip();
        // VIP users never see the button. Non-VIP users see it if it was requested, if
        // checkVipFunction(0) is true, or if a function tag is still set.
        if (!isVip && (needShow || checkVipFunction(0) || bottomMenuView.getTag() != null)) {
            needShow = true;
        } else {
            needShow = false;
        }
        if (needShow) {
            // 添加编辑事件
            if (functionId > 0 && (!shownActions.containsKey(functionId + ""))) {
                shownActions.put(functionId + "", functionId);
                editMode = functionId;
                reportTipsEvent(functionId);
            }
        } else {
            // Hiding resets the record, so the same function is reported again the next time it
            // shows.
            shownActions.clear();
        }
        bottomMenuView.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    private void onAnimatorFraction(final ValueAnimator valueAnimator) {
        if (valueAnimator == null || !alive || anchorView == null) {
            return;
        }
        // The fraction is read now, before posting. The posted work sees the value at call time,
        // not at the moment it runs.
        final float animatedFraction = valueAnimator.getAnimatedFraction();
        anchorView.post(() -> applyFadeAlpha(animatedFraction));
    }

    private void seekPlayer(int position) {
        this.videoView.seekToPosition(position);
    }

    private void scrollToCurrentPosition() {
        // The player reports its position in seconds. The data group view expects milliseconds
        // against totalDuration.
        int secondsToMillis = EditorUtils.secondsToMillis(this.videoView.getCurrentPositionForSS());
        this.dataGroupView.goToStartY(this.dataGroupView.getGotoLevel(secondsToMillis, this.totalDuration));
    }

    private void applyMediaList(ArrayList<MediaObject> arrayList) {
        ArrayList<MediaObject> mediaList = arrayList;
        // The draft is saved before the media are pushed to the player.
        DraftSaveManager.getInstance().save(2);
        this.virtualVideo.updateAllMedia();
        updateAspectRatio(false);
        Iterator<MediaObject> iterator = mediaList.iterator();
        while (iterator.hasNext()) {
            MediaObject mediaObject = iterator.next();
            // The image-animation clear flag is reset on each media object before it is refreshed
            // in the player.
            mediaObject.setClearImageAnimation(false);
            getEditorVideo().updateMediaObject(mediaObject);
        }
    }

    private void refreshCover(Bitmap bitmap, final ShortVideoInfoImp shortVideoInfoImp, final boolean refresh,
                              final Runnable runnable) {
        this.videoView.showCover(bitmap);
        UiLogger.logDebug(this.logTag, "refreshCover seekto");
        this.videoView.seekToPosition(0L);
        // The cover-done callback runs 260 ms after the seek to position 0 is requested, not at
        // once.
        Observable.timer(260L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(time -> resetAndRefreshCover(shortVideoInfoImp, refresh, runnable, time));
    }

    private void discardDraft(Dialog dialog, View view) {
        dialog.dismiss();
        AgentEvent.report("out_discard");
        // With no subtitle text the draft is deleted. Otherwise the draft keeps its original
        // creation time and is saved with the subtitle. With no draft, neither branch does
        // anything.
        if (TextUtils.isEmpty(this.currentSubtitle)) {
            if (DraftSaveManager.getInstance().getDraft() != null) {
                DraftStore.getInstance().deleteById(DraftSaveManager.getInstance().getDraft().getId());
            }
        } else {
            if (DraftSaveManager.getInstance().getDraft() != null) {
                DraftSaveManager.getInstance().getDraft().setCreateTime(this.draftCreateTime);
                DraftStore.getInstance().updateWithData(DraftSaveManager.getInstance().getDraft(), this.currentSubtitle);
            }
        }
        // Preview mode also resets the auto-clip editor before leaving.
        if (isPreviewMode()) {
            audioTrackEditor.restoreDefaults();
        }
        showInterstitialAdIfReady();
        finish();
    }

    /**
     * Rescales the overlay container's margins from the previous preview size to the current one
     * and keeps it inside the preview. prevHeight and prevWidth must be non-zero, or the integer
     * division throws. For example, a top margin of 100 with prevHeight 800 and a new height of
     * 400 becomes 50.
     */
    private void fixContainerAspectRatio(int prevHeight, int prevWidth) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        int dpToPx = DisplayUtil.dpToPx(10.0f);
        UiLogger.logLink("fixContainerAspRatio " + layoutParams.topMargin + " " + previewFrame.getHeight() + " " + prevHeight);
        // Uses the stored unclamped margin from the last resize when there is one. The current
        // topMargin may already have been clamped.
        int topMargin = previewFrame.getTag() != null ? SafeParser.toInt(previewFrame.getTag()) : layoutParams.topMargin;
        int height = (topMargin * previewFrame.getHeight()) / prevHeight;
        int height2 = (previewFrame.getHeight() - contentLayout.getHeight()) - dpToPx;
        UiLogger.logLink("fixContainerAspRatio " + height + " " + height2);
        // The tag stores the scaled margin before clamping. Later resizes start from this value,
        // so a margin clamped on a small preview returns to its proportional position on a larger
        // one.
        previewFrame.setTag(height);
        // Keeps a 10dp gap below the container. If the preview is shorter than the container, this
        // limit is negative.
        if (height > height2) {
            height = height2;
        }
        int leftMargin = (layoutParams.leftMargin * previewFrame.getWidth()) / prevWidth;
        if (leftMargin > (previewFrame.getWidth() - contentLayout.getWidth()) - dpToPx) {
            leftMargin = (previewFrame.getWidth() - contentLayout.getWidth()) - dpToPx;
        }
        layoutParams.topMargin = height;
        layoutParams.leftMargin = leftMargin;
        this.contentLayout.setLayoutParams(layoutParams);
        if (needsUpgrade()) {
            this.contentLayout.setVisibility(View.VISIBLE);
            AnimatorUtils.fadeIn(this.contentLayout, 200L, null, 0.0f, 1.0f);
        }
        if (DraftSaveManager.getInstance().getDraft() != null) {
            ExportConfiguration configuration = DraftSaveManager.getInstance().getDraft().getExportConfig();
            // Watermark offsets follow the clamped margins that were actually applied, not the
            // stored unclamped one.
            if (configuration.isUpdateWatermarkCoordinate) {
                configuration.xAdj = layoutParams.leftMargin;
                configuration.yAdj = layoutParams.topMargin;
                DraftSaveManager.getInstance().save(1);
            }
        }
        previewFrame.invalidate();
    }

    private void invalidateDataGroup() {
        this.dataGroupView.invalidate();
    }

    /**
     * 根据启动来源打开对应的功能菜单
     */
    private void handleActionSource() {
        sourceAction = getIntent().getIntExtra("action_source", -1);
        Intent intent = getIntent();
        int sourceIndex = intent.getIntExtra("action_source_index", 0);
        boolean openSub = getIntent().getBooleanExtra("action_source_sub", true);
        // Launches without an action_source extra return here, before any menu or fragment is
        // touched.
        if (sourceAction == -1) {
            return;
        }
        if (editMenuFragment == null) {
            editMenuFragment = fragmentController.getEditMenu();
        }
        isFromAction = true;
        switch (sourceAction) {
            case 2:
            case 8:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                showCanvasMenu(false);
                break;
            case 4:
                selectBottomMenu(R.id.btn_menu_audio);
                switchMenuMode(editMode2);
                // action_source_sub defaults to true, so the music library opens unless the caller
                // turns it off.
                if (openSub) {
                    fragmentController.showMusic();
                }
                break;
            case 5:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                break;
            case 6:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.showEffects();
                break;
            case 7:
                selectBottomMenu(R.id.btn_menu_filter);
                switchMenuMode(editMode2);
                fragmentController.showFilter();
                break;
            case 9:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onMosaic();
                break;
            case 10:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.showWatermark();
                break;
            case 11:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.addScene();
                break;
            case 18:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onMatchCut();
                break;
            case 23:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onChroma();
                break;
            case 30:
                selectBottomMenu(R.id.btn_menu_word);
                // Cases 30, 66 and 67 open their function without calling switchMenuMode.
                fragmentController.showSubText(66, -1);
                break;
            case 31:
                selectBottomMenu(R.id.btn_menu_word);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onSticker();
                break;
            case 33:
                selectBottomMenu(R.id.btn_menu_audio);
                switchMenuMode(editMode2);
                fragmentController.showSoundEffects();
                break;
            case 34:
                selectBottomMenu(R.id.btn_menu_audio);
                switchMenuMode(editMode2);
                fragmentController.showAudioRecord(false);
                break;
            case 35:
                selectBottomMenu(R.id.btn_menu_filter);
                switchMenuMode(editMode2);
                fragmentController.showToningFragment();
                break;
            case 61:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onSpeed();
                break;
            case 63:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onBeauty();
                break;
            case 64:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                reverseVideo();
                break;
            case 65:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onCrop();
                break;
            case 66:
                selectBottomMenu(R.id.btn_menu_edit);
                showCanvasMenu(true);
                break;
            case 67:
                selectBottomMenu(R.id.btn_menu_word);
                // action_source_index is used only by this case and defaults to 0.
                fragmentController.showSubText(67, sourceIndex);
                break;
            case 68:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onMask();
                break;
            case 86:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                boolean hasVideo = false;
                // Function 43 opens only if some scene's first media is a video. Every scene is
                // expected to have a first media object.
                for (Scene scene : sceneList) {
                    if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        hasVideo = true;
                        break;
                    }
                }
                if (hasVideo) {
                    startIdentify(43);
                }
                break;
            case 94:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.editorListener.onVoiceChange();
                break;
            case 9998:
                selectBottomMenu(R.id.btn_menu_word);
                switchMenuMode(editMode2);
                startIdentify(42);
                break;
            default:
                break;
        }
    }

    private void refreshIfAlive() {
        // Skips the refresh once the activity is destroyed, since the views may be gone.
        if (isDestroyed()) {
            return;
        }
        refreshEditor();
    }

    private void onMenuClick(View view) {
        selectBottomMenu(view.getId());
        switchMenuMode(editMode2);
    }

    private void restartPlayback() {
        resetPlaybackState();
        videoView.play();
    }

    private void showGuideDialog() {
        Dialogs.createTipDialog(this, getString(R.string.index_txt_guide14), getString(R.string.index_txt_guide13),
                R.string.index_btn_gotit, null).show();
    }

    private void onCoverRefreshed(boolean refresh, String cover) {
        if (refresh && thumbNailController != null) {
            UiLogger.logDebug(logTag, "refreshCover 3");
            // Drops any pending message 30 first, so repeated cover refreshes queue only one.
            messageHandler.removeMessages(30);
            messageHandler.sendEmptyMessage(30);
        }
        ExportController controller = captionController;
        if (controller != null) {
            controller.setProgressText(cover, true);
        }
    }

    private void openRecordFromMenu() {
        selectBottomMenu(R.id.btn_menu_audio);
        switchMenuMode(editMode2);
        fragmentController.showAudioRecord(true);
    }
    public View bottomMenuView;
    public ImageView anchorView;
    public View identifyLayout;
    public TextView identifyPercentText;
    public String identifyText;
    public MarqueeTextView identifyTipText;
    public String currentSubtitle;
    public List<WordTiming> trackList;
    public View menuView2;
    public KeyframeHandler dragHelper;
    public ImageView playButton2;
    public ImageView fullPlayButton;
    public TextView currentTimeText;
    public boolean fullScreen = false;
    public int editMode3 = 1;
    public int dragStartY;
    public boolean hasPendingPay = false;
    //执行识别类型
    public int identifyType = 0;
    public long lastTimelineMs;
    public boolean timelineTrimmed;
    public Dialog identifyDialog;
    public SimpleDialog progressDialog = null;
    public boolean isAutoSeekPending = false;

    public SparseArray<PositionListener> positionListeners = new SparseArray<>();

    private void loadDraftScene(ShortVideoInfoImp draft, boolean isTrial, Runnable callback, Long playPosition) throws Exception {
        saveCoverAndDraft(draft, isTrial, callback);
    }

    private boolean onPreviewTouch(View view, MotionEvent event) {
        return findView(R.id.llPreview).dispatchTouchEvent(event);
    }

    private void postRefresh() {
        if (!isFinishing() && !isDestroyed()) {
            this.dataGroupView.invalidate();
            this.videoView.seekToPosition(getCurrentPosition() + 10);
        }
    }

    private boolean onDragTouch(GestureDetector gestureDetector, int minTopMargin, View view, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        gestureDetector.onTouchEvent(event);
        // The action is masked with 255 so a pointer index in the high bits cannot change the
        // match. Cases 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; other actions only
        // reach the invalidate below.
        switch (event.getAction() & 255) {
            case 0: {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Stores the touch point's offset from the view's current margins. Each move then
                // keeps the same grab point under the finger instead of jumping the view's corner
                // to it.
                this.dragStartX = x - params.leftMargin;
                this.dragStartY = y - params.topMargin;
                break;
            }
            case 1: {
                setTimelineZoom(1);
                break;
            }
            case 2: {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int leftMargin = x - this.dragStartX;
                int topMargin = y - this.dragStartY;
                // Each axis moves only while its new margin stays in range; otherwise it keeps its
                // last value and is not clamped to the edge. Example: preview width 1080, content
                // width 200 and minTopMargin 20 allow leftMargin from 0 to 860.
                if (leftMargin <= this.previewFrame.getWidth() - this.contentLayout.getWidth() - minTopMargin && leftMargin >= 0) {
                    lp.leftMargin = leftMargin;
                }
                if (topMargin <= this.previewFrame.getHeight() - this.contentLayout.getHeight() - minTopMargin && topMargin >= 0) {
                    lp.topMargin = topMargin;
                }
                view.setLayoutParams(lp);
                // The dragged margins are copied into the draft's export configuration as
                // xAdj/yAdj, and the flag marks the watermark coordinates as updated. With no
                // draft, only the on-screen position changes.
                if (DraftSaveManager.getInstance().getDraft() != null) {
                    ExportConfiguration exportConfiguration = DraftSaveManager.getInstance().getDraft().getExportConfiguration();
                    exportConfiguration.xAdj = lp.leftMargin;
                    exportConfiguration.yAdj = lp.topMargin;
                    exportConfiguration.isUpdateWatermarkCoordinate = true;
                    break;
                }
            }
        }
        // Runs for every action, and returning true consumes the whole gesture stream.
        this.previewFrame.invalidate();
        return true;
    }

    private void applyScene(int targetPosition, Runnable runnable) {
        updatePreviewAspect();
        applyToVideo(this.virtualVideo, true);
        addMusicToVideo(this.virtualVideo);
        this.virtualVideo.buildAt(this.videoView, targetPosition);
        clearPendingState();
        if (runnable != null) {
            runnable.run();
        }
    }

    private void requestLayoutIfAlive() {
        if (isDestroyed()) {
            return;
        }
        this.dataGroupView.requestLayout();
    }

    public int applyTimelineToVideo(VirtualVideo targetVideo, List<Scene> clips, boolean includeTrailingAdjustments, ArrayList<FilterInfo> activeFilters, ArrayList<EffectObject> activeEffects, ArrayList<WordInfo> activeCaptions, ArrayList<StickerInfo> activeStickers, ArrayList<GraffitiInfo> activeGraffiti, ArrayList<MOInfo> activeMosaics, ArrayList<CollageInfo> activeCollages, boolean skipLogo) {
        int totalAppliedDuration = 0;
        // True only when the target is this activity's own virtualVideo. That target receives the
        // Scene instances from the clip list; any other target receives scene.copy().
        boolean isRenderingForExport = targetVideo == this.virtualVideo;
        if (!isPreviewMode() || isRenderingForExport) {
            Iterator<Scene> iterator = clips.iterator();
            while (iterator.hasNext()) {
                Scene scene = iterator.next();
                // With includeTrailingAdjustments false, the loop stops at the first scene whose
                // first media path equals the ending media's path. That scene and every later one
                // are left out of both the video and the duration.
                if (!includeTrailingAdjustments && this.editDataManager.getEndingMedia() != null && scene.firstMediaObject().getMediaPath().equals(this.editDataManager.getEndingMedia().getMediaPath())) {
                    break;
                }
                if (isRenderingForExport) {
                    targetVideo.addScene(scene);
                } else {
                    targetVideo.addScene(scene.copy());
                }
                // The duration is summed in milliseconds: scenes of 2.5 s and 1.5 s give 4000.
                totalAppliedDuration += EditorUtils.secondsToMillis(scene.getDuration());
            }
        } else {
            // In preview mode, for a target other than virtualVideo, the clip list is ignored, so
            // totalAppliedDuration stays 0 from this branch.
            addAiClipsToVideo(targetVideo);
        }
        // Set before the effect, caption and graffiti trims below. For targets other than
        // virtualVideo it is set back to totalDuration at the end.
        this.editDataManager.setTimelineTime(totalAppliedDuration);
        if (isRenderingForExport) {
            // Only the activity's own video trims the timeline data; the result is kept in
            // timelineTrimmed.
            this.timelineTrimmed = this.editDataManager.cutAt(totalAppliedDuration);
        }
        int editModeType = this.editDataManager.getEditMode();
        Iterator<FilterInfo> filterIterator = activeFilters.iterator();
        while (filterIterator.hasNext()) {
            FilterInfo filter = filterIterator.next();
            // A filter entry with an adjust object is added only as an adjustment, and its filter
            // object is not used.
            if (filter.getAdjustObject() != null) {
                targetVideo.addAdjust(filter.getAdjustObject());
            } else {
                targetVideo.addFilter(filter.getFilterObject());
            }
        }
        ArrayList<EffectObject> trimmedEffects = this.editDataManager.trimEffects(null, activeEffects);
        if (trimmedEffects != null && trimmedEffects.size() > 0) {
            Iterator<EffectObject> effectIterator = trimmedEffects.iterator();
            while (effectIterator.hasNext()) {
                EffectObject effect = effectIterator.next();
                // Effects whose name does not resolve to an existing path are skipped without
                // notice.
                if (!FileUtils2.pathExists(effect.getName())) {
                    continue;
                }
                targetVideo.addEffect(effect);
            }
        }
        ArrayList<CaptionObject> captions = this.editDataManager.getCaptions(activeCaptions);
        if (captions != null && captions.size() > 0) {
            Iterator<CaptionObject> captionIterator = captions.iterator();
            while (captionIterator.hasNext()) {
                CaptionObject caption = captionIterator.next();
                targetVideo.addCaption(caption);
            }
        }
        // The ending caption covers the last ScreenConfig.endingDuration seconds. Example: total
        // 30000 ms and endingDuration 3 give 27000–30000 ms. It applies only when editMode3 is 1
        // and an ending exists.
        if (this.editMode3 == 1 && this.editDataManager.getEndingMedia() != null) {
            WordInfo draftWord = this.editDataManager.getWordDraft();
            if (draftWord != null) {
                draftWord.setTimelineRange(totalAppliedDuration - EditorUtils.secondsToMillis(ScreenConfig.endingDuration), totalAppliedDuration, false);
                targetVideo.addCaption(draftWord.getCaptionObject());
            }
        }
        ArrayList<CaptionLiteObject> stickerLiteObjects = this.editDataManager.getStickerLiteObjects(activeStickers);
        if (stickerLiteObjects != null && stickerLiteObjects.size() > 0) {
            Iterator<CaptionLiteObject> stickerIterator = stickerLiteObjects.iterator();
            while (stickerIterator.hasNext()) {
                CaptionLiteObject sticker = stickerIterator.next();
                targetVideo.addSticker(sticker);
            }
        }
        ArrayList<GraffitiInfo> graffitiInfos = this.editDataManager.trimGraffiti(activeGraffiti);
        if (graffitiInfos != null && graffitiInfos.size() > 0) {
            Iterator<GraffitiInfo> graffitiIterator = graffitiInfos.iterator();
            while (graffitiIterator.hasNext()) {
                GraffitiInfo graffiti = graffitiIterator.next();
                // Graffiti goes through addSticker as a lite object, on the same layer path as
                // stickers.
                targetVideo.addSticker(graffiti.getLiteObject());
            }
        }
        ArrayList<MosaicObject> mosaicObjects = this.editDataManager.toMosaicObjects(activeMosaics);
        if (mosaicObjects != null && mosaicObjects.size() > 0) {
            int i = 0;
            int size = mosaicObjects.size();
            while (i < size) {
                targetVideo.addMosaic(mosaicObjects.get(i));
                i++;
            }
        }
        addCollageClips(targetVideo, activeCollages);
        // Edit mode 10 gets neither a watermark nor the logo.
        if (editModeType != 10) {
            WatermarkObject watermark = this.editDataManager.createWatermark();
            if (watermark != null) {
                UiLogger.logDebug(this.logTag, "watermark " + watermark.getClipRectF().toString());
                targetVideo.addWatermark(watermark, false);
            } else {
                // The logo is added only when no watermark object exists, the target is not
                // virtualVideo, needsUpgrade() is true and skipLogo is false.
                if (targetVideo != this.virtualVideo && needsUpgrade() && !skipLogo) {
                    addLogoWatermark(targetVideo, totalAppliedDuration);
                }
            }
        }
        // Only the activity's own video updates totalDuration, so building a second video never
        // changes the editor's length.
        if (targetVideo == this.virtualVideo) {
            this.totalDuration = totalAppliedDuration;
        } else {
            this.editDataManager.setTimelineTime(this.totalDuration);
        }
        return totalAppliedDuration;
    }

    /**
     * Deleting the only real clip does not shrink the list. Scene 0 is replaced by a 0.2 s image
     * placeholder from sourcePath, so sceneList never becomes empty.
     */
    public final void deleteLastScene() {
        try {
            setSoundName(getString(R.string.index_btn_delete), 36);
            // musicDuration is used only as zero or non-zero. Zero means no recording, effect
            // sound, music, collage or caption ends after 0. That choice sets deletion type 1 or 2
            // and decides whether playButton2 is disabled.
            int musicDuration = 0;
            for (SoundInfo soundInfo : this.editDataManager.copyRecordingsList()) {
                if (soundInfo.getMusic().getLineEnd() > musicDuration) {
                    musicDuration = soundInfo.getEnd();
                }
            }
            for (SoundInfo soundInfo : this.editDataManager.copyEffectSounds()) {
                if (soundInfo.getMusic().getLineEnd() > musicDuration) {
                    musicDuration = soundInfo.getEnd();
                }
            }
            for (SoundInfo soundInfo : this.editDataManager.getMusicTrackList()) {
                if (soundInfo.getMusic().getLineEnd() > musicDuration) {
                    musicDuration = soundInfo.getEnd();
                }
            }
            for (CollageInfo collageInfo : this.editDataManager.getCollages()) {
                if (collageInfo.getEnd() > musicDuration) {
                    musicDuration = (int) collageInfo.getEnd();
                }
            }
            for (WordInfo wordInfo : this.editDataManager.getWords()) {
                if (wordInfo.getEnd() > musicDuration) {
                    musicDuration = wordInfo.getEnd();
                }
            }
            int[] sceneRange = getTrackIndexes(this.currentIndex);
            // The shift amount is start minus end, a negative scene length. Example: range [2000,
            // 7000] moves later items by -5000 ms.
            this.editDataManager.shiftTimeline(sceneRange[0], sceneRange[1], sceneRange[1], this.totalDuration, sceneRange[0] - sceneRange[1]);
            // The watermark is dropped from both the edit data and the video so the two stay in
            // step.
            if (this.editDataManager.getWatermarkInfo() != null) {
                this.editDataManager.setWatermarkInfo(null, false);
                this.virtualVideo.clearWatermarks();
            }
            setLocked(false, false);
            Scene scene = new Scene();
            MediaObject mediaObject = scene.importMedia(this.sourcePath, MediaType.MEDIA_IMAGE_TYPE);
            mediaObject.setTrim(0.0f, 0.2f);
            mediaObject.setIntrinsicDuration(0.2f);
            ensureVideoObject(mediaObject, 0, null);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            videoOb.setActiveDeletionType(musicDuration == 0 ? 1 : 2);
            mediaObject.setTag(videoOb);
            this.sceneList.set(0, scene);
            this.thumbNailController.setSceneList(this.sceneList);
            // Saved only after the placeholder is in sceneList and the thumbnails, so the draft
            // holds the replaced scene.
            DraftSaveManager.getInstance().save(1);
            setTrackVisible(true, 0);
            setClipState(0, true);
            refreshMenuState();
            if (musicDuration == 0) {
                this.playButton2.setEnabled(false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean isEditMode() {
        // time_limit is in minutes, and 0 turns the check off. Duration is whole seconds after
        // integer division: with a limit of 5, 300999 ms gives 300 and passes, while 301000 ms is
        // over.
        int time = ConfigService.getInstance().getToolsModule().getInt("time_limit");
        return time != 0 && getDuration() / 1000 > time * 60;
    }

    public final void notifyPositionListeners(int position, boolean isCutVideo) {
        if (this.positionListeners == null) {
            return;
        }
        for (int i = 0; i < this.positionListeners.size(); i++) {
            this.positionListeners.valueAt(i).onGetPosition(position, isCutVideo);
        }
    }

    public final void refreshTimeline(boolean force) {
        refreshTimelines(force, this.dataGroupView.getIndex());
    }

    // The data handler's refreshPreview(scrollToCurrent, force): redraws the timelines and, when
    // asked, brings the data group to the player's position.
    public final void refreshData(boolean scrollToCurrent, boolean force) {
        refreshTimeline(force);
        if (scrollToCurrent) {
            scrollToCurrentPosition();
        }
    }

    // Redraws the preview frame unless the player is running (a playing video draws itself).
    public final void refreshPreviewIfIdle(int position) {
        if (!isPlaying()) {
            UiLogger.logDebug(logTag, "refreshPreviewIfIdle " + position);
            refreshPreviewIfAlive();
        }
    }

    // Shows the menu of the edit mode just set. The container turns clickable only when showPanel opens a panel in it.
    public final void enterEditMode() {
        pausePlayer();
        fullScreen = false;
        centerLine.setShowAddBtn(false);
        View panel = findView(R.id.ll_menu_fragment);
        panel.setVisibility(View.VISIBLE);
        setMenuShown(this, true);
    }

    public final void startPlayback() {
        // While music is being edited, the button applies the music edit and does not start
        // playback.
        if (this.fragmentController.isMusicEditing()) {
            this.fragmentController.applyEditMusic();
        } else {
            if (isPreviewMode()) {
                // The toast only informs the user; playback still starts.
                if (this.audioTrackEditor.hasActiveSoundAndAdjusted()) {
                    ToastUtil.showText(getResources().getString(R.string.auto_msg_novideo));
                }
                // The clip state is reset unless a scene switch is showing at this position. It is
                // always reset within 100 ms of the end.
                if (!this.aiThumbNailGroup.getIsSwitchSceneByShow(getCurrentPosition()) || Math.abs(getCurrentPosition() - this.totalDuration) < 100) {
                    setClipState(0, false);
                }
            }
            this.videoView.play();
            this.playButton.setImageResource(R.drawable.svg_suspend2_1);
            if (this.fullScreen) {
                this.fullPlayButton.setImageResource(R.drawable.svg_suspend2_1);
            }
        }
    }

    @Override
    public int[] getTrackIndexes(int index) {
        return getSceneRange(this.sceneList, index);
    }

    public int[] getSceneRange(int index) {
        return getSceneRange(this.sceneList, index);
    }

    @Override
    public int[] getTrackIndexes() {
        return getSceneRange(this.sceneList, -1);
    }

    @Override
    public VirtualVideoView getVideoView() {
        return videoView;
    }

    @Override
    public ShortVideoInfoImp getShortVideoInfo() {
        return DraftSaveManager.getInstance().getDraft();
    }

    public int[] getSceneBounds(int index) {
        return getSceneRange(this.sceneList, index);
    }

    public int[] getSceneTimeRange(int index) {
        return getSceneRange(this.sceneList, index);
    }

    @Override
    public void onUndo() {
        // The two posts run 1000 ms apart on the same handler. The word menu is selected only
        // after menu 44 has been opened.
        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditActivity.openMenuAt(EditActivity.this, 44);
            }
        }, 500L);
        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditActivity.this.selectMenuButton(R.id.btn_menu_word);
                EditActivity.this.handleMenuAction(EditActivity.this.editMode2);
            }
        }, 1500L);
    }

    public int applyToVideo(VirtualVideo virtualVideo, boolean skipLogo) {
        return applyAllToVideo(virtualVideo, skipLogo, false);
    }

    public final void deleteCurrentScene() {
        // The index is re-read from the thumbnail controller first, so the checks below use the
        // current selection.
        setIndex(this.thumbNailController.getIndex());
        if (!isCurrentIndexInvalid()) {
            if (checkEditAllowed(false)) {
                if (this.currentIndex == this.sceneList.size() - 1 && this.editDataManager.getEndingMedia() != null) {
                    deleteEnding();
                    return;
                }
                // && binds tighter than ||. A clip is removed outright when more than one scene
                // exists without an ending, or more than two with an ending counted. Otherwise the
                // last real clip is replaced by a placeholder.
                if (this.sceneList.size() > 1 && this.editDataManager.getEndingMedia() == null || (this.editDataManager.getEndingMedia() != null && this.sceneList.size() > 2)) {
                    int[] sceneRange = getTrackIndexes(this.currentIndex);
                    // If other timeline items overlap the removed range, deletion waits for the
                    // user to confirm.
                    if (this.editDataManager.hasOverlap(sceneRange[0], sceneRange[1], sceneRange[1], this.totalDuration, sceneRange[0] - sceneRange[1])) {
                        Dialogs.showWithoutTitle(this, R.string.index_txt_delete4, R.string.index_btn_confirm,
                                R.string.index_btn_cancel, (dialog, which) -> onDeleteConfirmed(sceneRange, dialog, which), (dialog, which) -> dialog.dismiss()).show();
                        return;
                    }
                    deleteScene(sceneRange);
                } else {
                    deleteLastScene();
                }
            }
        }
    }

    /**
     * This check also rewrites currentIndex as a side effect.
     */
    public final boolean isCurrentIndexInvalid() {
        setIndex(this.thumbNailController.getIndex());
        return this.currentIndex < 0 || this.currentIndex >= this.sceneList.size();
    }

    public final void onOverlapResult(int resultCode, Intent data) {
        ArrayList<MediaObject> parcelableArrayListExtra;
        // -1 is Activity.RESULT_OK. The alive check stops a result arriving after teardown from
        // editing the timeline.
        if (resultCode == -1 && data != null && this.alive) {
            AgentEvent.report("overlapping_add_success");
            if ((parcelableArrayListExtra = data.getParcelableArrayListExtra("extra_media_list")) != null && parcelableArrayListExtra.size() != 0) {
                MediaObject mediaObject = parcelableArrayListExtra.get(0);
                MediaObject firstMediaObject = getCurrentScene().firstMediaObject();
                float horizontalPercent = 0.5f;
                float verticalPercent = 0.5f;
                // The box is half the container width unless the current clip is landscape and the
                // added media is portrait. In that case it is 0.3.
                RectF rectF = (firstMediaObject.getWidth() <= firstMediaObject.getHeight() || mediaObject.getWidth() >= mediaObject.getHeight()) ? new RectF(0.0f, 0.0f, horizontalPercent, verticalPercent) : new RectF(0.0f, 0.0f, 0.3f, 0.3f);
                // bottom is recomputed so the box keeps the media's aspect ratio in container
                // space. Adding 0.0f forces float division. Example: a 1080×1920 container, width
                // 0.5 and 1920×1080 media give 540 / 1.778 ≈ 304 px, so bottom ≈ 0.158.
                rectF.bottom = (getContainer().getWidth() * rectF.width() / (mediaObject.getWidth() / (mediaObject.getHeight() + 0.0f))) / getContainer().getHeight();
                // A random offset within the space left places several overlays apart.
                rectF.offset((float) (Math.random() * (1.0f - rectF.right)), (float) (Math.random() * (1.0f - rectF.bottom)));
                mediaObject.setShowRect(rectF);
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaObject.setClearImageAnimation(true);
                }
                float startTime = EditorUtils.millisToSeconds(getCurrentPosition());
                // The overlay starts at the playhead and lasts the media's own duration.
                mediaObject.setTimeRange(startTime, mediaObject.getDuration() + startTime);
                this.collageInfo = new CollageInfo(mediaObject, null, null);
                mediaObject.setTag(new VideoOb(mediaObject));
                // The step is recorded before the media is added, so it captures the state before
                // the addition.
                getTimeline().recordStep(getString(R.string.index_btn_add), 5);
                this.virtualVideo.addMedia(this.collageInfo.getMediaObject());
                getTimeline().addCollage(this.collageInfo);
                setThumbWidth(EditorUtils.secondsToMillis(this.virtualVideo.getDurationSeconds()), false);
                AgentEvent.report("effects_use", true);
                AgentEvent.report("overlapping_use", true);
            }
        }
    }

    public final void refreshTimelines(boolean force, int centerPosition) {
        this.timeLineView.invalidate();
        copyScenes();
        this.thumbNailController.invalidate();
        this.audioView.invalidate();
        this.audioLineView.invalidate();
        // 0 is View.VISIBLE. The data group restarts only when forced or while the track layout is
        // shown.
        if (force || this.trackLayout.getVisibility() == 0) {
            int editMode2 = getCurrentEditMode();
            UiLogger.logLink("DataGroupView index " + centerPosition);
            this.dataGroupView.start(this.editDataManager, centerPosition, 0, editMode2);
        }
    }

    public final void openBatchWordEditor(ArrayList<Scene> scenes) {
        TimeDataInfo dataInfo = this.dataGroupView.getCurrentData();
        WordInfo wordInfo = null;
        // A caption is passed as the starting selection only when the current timeline item is a
        // word; otherwise null.
        if (dataInfo != null && (dataInfo instanceof TimeDataWord)) {
            wordInfo = ((TimeDataWord) dataInfo).getWordInfo();
        }
        BatchWordEditActivity.launch(this, scenes, getTimeline().getWords(), wordInfo, getDuration(), 720);
    }

    /**
     * Returns the playback position, taking the scroll progress instead when the two have drifted apart.
     */
    @Override
    public int setPlayButtonState(boolean isPlaying) {
        VirtualVideoView view = this.videoView;
        if (view != null) {
            // While a preview is running and playback is not requested, the preview's start
            // position is reported.
            if (this.isPreviewing && !isPlaying) {
                return this.autoSeekFrom;
            }
            int currentPosition = (int) view.getCurrentPosition();
            int progress = this.thumbScrollView.getProgress();
            // The correction applies only when the progress is non-negative, differs by more than
            // 500 ms, the player is not at 0 and not playing, and the progress is within
            // totalDuration. Example: player 1200 and scroll 3000 return 3000.
            if (progress >= 0 && Math.abs(progress - currentPosition) > 500 && currentPosition != 0 && !isVideoPlaying() && progress <= this.totalDuration) {
                UiLogger.logLink("getCurrentPosition correct " + progress);
                // The seek is posted to the UI thread, so the returned progress can lead the
                // player until that seek runs.
                runOnUiThread(() -> seekPlayer(progress));
                return progress;
            }
            return currentPosition;
        }
        // With no video view, the position is 0.
        return 0;
    }

    @Override
    public void onClipCut() {
        this.editMenuFragment.restoreMenuType();
    }

    @Override
    public void setCurrentTime(int time) {
        seekToPosition2(time);
        this.thumbScrollView.setProgress(time);
    }

    public int applyAllToVideo(VirtualVideo targetVideo, boolean skipLogo, boolean isPreview) {
        return applyTimelineToVideo(targetVideo, this.sceneList, skipLogo, this.editDataManager.getFilters(), this.editDataManager.getEffects(),
                this.editDataManager.getWords(), this.editDataManager.getStickers(), this.editDataManager.getTrimmedGraffiti(),
                this.editDataManager.getMosaics(), this.editDataManager.getCollages(), isPreview);
    }

    public final void updateDragMedia(boolean isStart, boolean isShowStroke) {
        if (this.dragMediaView == null) {
            return;
        }
        UiLogger.logDebug(this.logTag, "dragMedia:" + isStart + "  isShowStroke:" + isShowStroke);
        if (isStart) {
            this.dragMediaView.setVisibility(View.VISIBLE);
            // The difference is halved in integer arithmetic before it becomes a float. A
            // difference of 81 gives 40, not 40.5.
            float centerWidth = (this.dragMediaView.getWidth() - this.previewContainer.getWidth()) / 2;
            float centerHeight = (this.dragMediaView.getHeight() - this.previewContainer.getHeight()) / 2;
            MediaObject firstMediaObject = getCurrentScene().firstMediaObject();
            // Below API 24 the offset also adds the preview's top and, on devices without notch
            // support, the status bar height.
            if (Build.VERSION.SDK_INT < 24) {
                centerHeight += (float) findView(R.id.llPreview).getTop();
                if (!isNotchSupported()) {
                    centerHeight += (float) StatusBarUtils.getStatusBarHeight(this);
                }
            }
            UiLogger.logLink("dragMedia:" + centerWidth + " " + centerHeight);
            this.dragMediaView.setTranX(centerWidth, centerHeight);
            boolean hasAnimGroups = firstMediaObject.getAnimGroups() != null && firstMediaObject.getAnimGroups().size() > 0;
            // Media with animation groups uses updateMediaRect; media without them uses
            // applyMediaRect.
            if (!hasAnimGroups) {
                updateAnimMediaRect(firstMediaObject, isShowStroke);
            } else {
                updateMediaRect(firstMediaObject, isShowStroke);
            }
            this.actionBarHelper.scheduleTwoFingersTip(this);
            showGuideText();
            int[] sceneRange = getTrackIndexes(this.currentIndex);
            this.dragHelper.setMediaProgress(getCurrentPosition(), firstMediaObject, sceneRange, this.dragMediaView, isShowStroke);
        } else {
            sendPendingRefresh();
            setBusyState(false);
            this.anchorView.setVisibility(View.GONE);
            // INVISIBLE keeps the drag view's layout space. reset() clears it for the next drag.
            this.dragMediaView.setVisibility(View.INVISIBLE);
            this.dragMediaView.reset();
        }
    }

	public static boolean isAutoSave = true;
	public boolean isExtractSpeech;
	public String endingPath;
	public View bottomBar;
    /**
     * 编辑的index
     */
    public int currentIndex2 = -1;
	public int lastIndex = -1;
	public boolean isPlaying = false;

	/**
	 * A null list counts as allowed, and so does an empty one. Otherwise every id must be 37 or
	 * 79.
	 */
	public final boolean isAllowedIdList(ArrayList<Integer> idList) {
		if (idList == null) {
			return true;
		}
		for (Integer id : idList) {
			if (id.intValue() != 37 && id.intValue() != 79) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scenes are inserted after insertAt, so the first new scene lands at insertAt + 1. For
	 * example, with insertAt 2 and three added items, they go to 3, 4 and 5, and pos is 3.
	 */
	public final void onAddMediaResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || virtualVideo == null) {
			return;
		}
		refreshTimeline(false);
		onClipCut();
		editDataManager.seek(0);
		editDataManager.recordStep(getString(R.string.index_btn_add), 36);
		ArrayList<MediaObject> addList = data.getParcelableArrayListExtra("extra_media_list");
		if (addList == null) return;

		boolean shouldReplace = isSingleDeletableVideo();
		int addCount = addList.size();
		int insertAt = getCurrentSceneIndex();
		// This bound is taken from the unclamped current index, before insertAt is moved, and is
		// what shiftDraft uses to shift existing timed data.
		int beforeSceneBounds = getSceneBounds(insertAt)[1];
		int beforeTotalSceneTime = totalDuration;
		if (insertAt < 0 || insertAt >= sceneList.size()) {
			insertAt = sceneList.size();
		}
		ArrayList<Scene> addScenes = new ArrayList<>();
		// Keep the ending scene last
		if (editDataManager.getMainMedia() != null && insertAt == sceneList.size() - 1) {
			insertAt--;
		}
		int afterTotalSceneTime = 0;
		for (int i = 0; i < addCount; i++) {
			MediaObject mediaObj = addList.get(i);
			// Still images (not GIFs) get a fixed four-second duration and trim, so
			// afterTotalSceneTime counts 4000 ms for each.
			if (mediaObj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObj.getGif()) {
				mediaObj.setIntrinsicDuration(4.0f);
				mediaObj.setTrim(0.0f, 4.0f);
			}
			Scene scene = new Scene();
			scene.replaceMediaObject(mediaObj);
			afterTotalSceneTime += EditorUtils.secondsToMillis(scene.getDuration());
			applyBackgroundToScene(scene, false);
			setSceneDefaults(scene);
			addScenes.add(scene);
			int where = insertAt + i + 1;
			virtualVideo.insertScene(scene, where);
			sceneList.add(where, scene);
			int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
			if (isExtPic == 1) {
				ExtPicInfo extPicInfo = data.getParcelableExtra("extra_ext_pic_info");
				ensureVideoObject(scene.firstMediaObject(), isExtPic, extPicInfo);
			} else {
				ensureVideoObject(scene.firstMediaObject(), isExtPic, null);
			}
		}
		int pos = insertAt + 1;
		// When the project was a single deletable video, the new scenes go in first and old scene
		// 0 is removed afterwards, so the list never becomes empty. Everything then shifts down
		// one place, hence pos - 1 and zeroed before-values.
		if (shouldReplace) {
			sceneList.remove(0);
			thumbNailController.setSceneList(sceneList);
			playButton2.setEnabled(true);
			setLocked(false, true);
			beforeSceneBounds = 0;
			beforeTotalSceneTime = 0;
			pos -= 1;
		} else {
			thumbNailController.addSceneList(addScenes, pos);
		}
		editDataManager.shiftDraft(beforeSceneBounds, beforeTotalSceneTime, afterTotalSceneTime);
		int[] bounds = getSceneBounds(pos);
		// Playback seeks to the start of the first inserted scene plus the scene gap, then scrolls
		// the thumbnails to that scene once the seek is ready.
		autoSeekFrom = bounds[0] + getSceneGap();
		DraftSaveManager.getInstance().save(1);
		final int scrollToIndex = pos;
		scheduleAfterSeek(true, autoSeekFrom, () -> {
			thumbNailController.setIndex(scrollToIndex, true);
		});
	}

	public final void refreshActionButton(int index) {
		Object panel = fragmentController.getCurrentPanelFragment();
		// While the speed or match-cut voice panel is visible, the action button is left
		// unchanged.
		boolean speedPanelShown = panel != null
				&& (panel instanceof SpeedFragment && !((SpeedFragment) panel).isHidden()
				|| panel instanceof MatchCutVoiceFragment && !((MatchCutVoiceFragment) panel).isHidden());
		if (!speedPanelShown) {
			postRefresh(index, false);
		}
	}

	public final void showPauseButton() {
		// Playback starts only when ActivityStack reports a running activity.
		if (!ActivityStack.getInstance().hasRunningActivity()) {
			return;
		}
		videoView.play();
		playButton.setImageResource(R.drawable.svg_suspend2_1);
		if (fullScreen) {
			fullPlayButton.setImageResource(R.drawable.svg_suspend2_1);
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		if (playButton != null) {
			playButton.setEnabled(isLoading);
			maskView.setVisibility((isLoading ? View.GONE : View.VISIBLE));
		}
	}

	@Override
	public void showTrackList() {
		if (bottomMenuView != null) {
			bottomMenuView.setTag(null);
		}
	}

	public void addEndingScene(boolean flag) {
		// The ending is added only when there is no main media, endings are enabled, the file
		// exists and at least one scene is present.
		if (editDataManager.getMainMedia() == null && ThumbNailLineGroup.isShowEnding && MediaFileUtils.isFileExists(endingPath)
				&& sceneList.size() != 0) {
			try {
				MediaObject endingMedia = new MediaObject(endingPath, MediaType.MEDIA_VIDEO_TYPE);
				Scene scene = new Scene();
				scene.replaceMediaObject(endingMedia);
				TransitionObject transition = sceneList.get(sceneList.size() - 1).getTransition();
				// Shorten the transition leading into the ending
				if (transition != null && transition.getDuration() > 1L) {
					transition.setDuration(1L);
					thumbNailController.changeScene(sceneList.size() - 1, sceneList.get(sceneList.size() - 1));
				}
				sceneList.add(scene);
				thumbNailController.addEnding(scene);
				editDataManager.setEndingMedia(endingMedia);
				onPositionChanged(true, false);
				View view = dataGroupView;
				if (view != null && view.getVisibility() == View.VISIBLE) {
					dataGroupView.setEnding();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void onCoverResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		MediaCoverInfo mediaCoverInfo = data.getParcelableExtra("extra_cover");
		if (mediaCoverInfo == null) {
			return;
		}
		editDataManager.recordStep(getString(R.string.prompt_cover), 13);
		editDataManager.setCoverInfo(mediaCoverInfo);
		thumbNailController.freshCoverBitmap();
		DraftSaveManager.getInstance().save(13);
	}

	public final boolean isVideoPlaying() {
		return videoView != null && videoView.isPlayRequested();
	}

	public final void onMusicResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("album_result");
			AudioMusicInfo mexBean = data.getParcelableExtra("musicinfo.....");
			int endtime;
			Integer isEditId = data.getIntExtra("iseditId", 0);
			// A single picked track (no path list) or an edit of an existing track is built here
			// from mexBean. Any other result goes to handleMusicResult.
			if (paths == null || isEditId > 0) {
				if (mexBean == null) {
					return;
				}
				SoundInfo soundInfo = new SoundInfo();
				if (isEditId > 0) {
					SoundInfo temp = null;
					for (SoundInfo bean : editDataManager.getTrimmedMusic()) {
						if (bean.getId() == isEditId.intValue()) {
							temp = bean;
							break;
						}
					}
					soundInfo.setAddTime(temp.getAddTime());
					if (isAutoSave) {
						endtime = mexBean.getEnd();
					} else {
						// Outside auto-save mode the clip may not run past totalDuration -
						// defaultIndex(). For example, with playhead 10000, start 2000, end 12000,
						// total 15000 and defaultIndex 0, endtime is min(20000, 15000) - 10000 +
						// 2000 = 7000, so 5000 ms play from 10000.
						endtime = Math.min(getCurrentPosition() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - getCurrentPosition()
								+ mexBean.getStart();
					}
					soundInfo.setName(mexBean.getName());
					soundInfo.setTrimStart(mexBean.getStart());
					soundInfo.setTrimEnd(endtime);
					soundInfo.setId(isEditId);
					if (temp != null) {
						soundInfo.setMediaObject(temp.getMediaObject());
						soundInfo.setStart(temp.getStart());
						soundInfo.setEnd(temp.getStart() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
					}
				} else {
					if (isAutoSave) {
						endtime = mexBean.getEnd();
					} else {
						endtime = Math.min(getCurrentPosition() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - getCurrentPosition()
								+ mexBean.getStart();
					}
					soundInfo.setName(mexBean.getName());
					soundInfo.setAddTime(System.currentTimeMillis());
					soundInfo.setTrimStart(mexBean.getStart());
					soundInfo.setTrimEnd(endtime);
					soundInfo.setId(EditorUtils.millisSuffix());
					soundInfo.setStart(getCurrentPosition());
					int endTime = getCurrentPosition() + soundInfo.getTrimEnd() - soundInfo.getTrimStart();
					UiLogger.logLink("onAddMusic endTime:" + endTime);
					soundInfo.setEnd(endTime);
				}
				soundInfo.setPath(mexBean.getPath());
				editDataManager.addMusic(soundInfo, isEditId > 0, true);
				onAddAudioDone();
			} else {
				handleMusicResult(mexBean, resultCode, data);
			}
		}
	}

	public final void postRefresh(int index, boolean isSceneChange) {
		// This runs only in edit mode for users without PayCheck access. The update is posted, so
		// it runs on a later pass of the view's message queue.
		if (bottomMenuView != null && !isPreviewMode() && !PayCheck.INSTANCE.isAllowed()) {
			bottomMenuView.post(() -> updateActionButton(index, isSceneChange));
		}
	}

	public final void startPictureLoad(boolean isSeek) {
		if (isSeek) {
			thumbNailController.startLoadPictureSeek();
		} else {
			thumbNailController.startLoadPicture(2);
		}
	}

	@Override
	public Scene getCurrentScene() {
		// Returns null for an empty list. Otherwise getCurrentSceneIndex() must be within range.
		if (sceneList != null && !sceneList.isEmpty()) {
			int index = getCurrentSceneIndex();
			return sceneList.get(index);
		}
		return null;
	}

	@Override
	public void selectTrack(int selectIndex) {
		currentIndex2 = selectIndex;
	}

	public final void selectMedia() {
		// Clicks within one second of the last accepted click are ignored.
		if (System.currentTimeMillis() - lastClickTime < 1000L) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// -1 means no limit. For example, a limit of 50 with 48 media gives 2, and 0 means the
		// limit is reached, so a toast is shown instead.
		int maxCount = -1;
		if (uiConfig.mediaCountLimit > 0) {
			maxCount = uiConfig.mediaCountLimit - sceneList.size();
		}
		if (maxCount == 0) {
			String okText = getString(R.string.media_un_exceed_num, uiConfig.mediaCountLimit);
			DialogToastUtils.showToastAsync(this, null, okText, 0);
		} else {
			SelectMediaActivity.startAppendAlbum(this, 3, false, maxCount, 601);
		}
	}

	public final void showDataGroupView() {
		audioView.setVisibility(View.GONE);
		audioView.invalidate();
		centerLine.setMode(1);
		trackLayout.setVisibility(View.VISIBLE);
		dataGroupView.setStartY();
		dataGroupView.start(editDataManager);
		setTimeLineVisible(false);
		setThumbScrollTop(true);
		// -1 clears the thumbnail selection while the data tracks are shown.
		thumbNailController.setIndex(-1);
	}

	/**
	 * Requires sceneList to be non-empty, because get(0) is reached whenever the size is at most
	 * one. It is true only for one scene whose first media carries a VideoOb with an active
	 * deletion type above 0.
	 */
	public final boolean isSingleDeletableVideo() {
		if (sceneList.size() > 1) {
			return false;
		}
		MediaObject media = sceneList.get(0).firstMediaObject();
		if (media.getTag() == null || !(media.getTag() instanceof VideoOb)) {
			return false;
		}
		VideoOb videoOb = (VideoOb) media.getTag();
		return videoOb.getActiveDeletionType() > 0;
	}

	public final void onSoundResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			AudioMusicInfo mexBean = data.getParcelableExtra(SoundActivity.Companion.getSoundInfoKey());
			Integer isEditId = data.getIntExtra(SoundActivity.Companion.getEditIdKey(), 0);
			if (mexBean == null) {
				return;
			}
			SoundInfo soundInfo = new SoundInfo();
			int endtime;
			if (isEditId > 0) {
				soundInfo.setId(isEditId);
				SoundInfo temp = null;
				for (SoundInfo bean : editDataManager.getEffectSoundList()) {
					if (bean.getId() == isEditId.intValue()) {
						temp = bean;
						break;
					}
				}
				soundInfo.setAddTime(temp.getAddTime());
				if (isAutoSave) {
					endtime = mexBean.getEnd();
				} else {
					// When editing, the clamp is anchored at the existing sound's start instead of
					// the playhead.
					endtime =
							Math.min(temp.getStart() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - temp.getStart()
									+ mexBean.getStart();
				}
				soundInfo.setName(mexBean.getName());
				soundInfo.setTrimStart(mexBean.getStart());
				soundInfo.setTrimEnd(endtime);
				if (temp != null) {
					soundInfo.setStart(temp.getStart());
					soundInfo.setEnd(temp.getStart() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
				}
			} else {
				if (isAutoSave) {
					endtime = mexBean.getEnd();
				} else {
					endtime =
							Math.min(getCurrentPosition() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - getCurrentPosition()
									+ mexBean.getStart();
				}
				soundInfo.setName(mexBean.getName());
				soundInfo.setAddTime(System.currentTimeMillis());
				soundInfo.setTrimStart(mexBean.getStart());
				soundInfo.setTrimEnd(endtime);
				soundInfo.setId(EditorUtils.millisSuffix());
				soundInfo.setStart(getCurrentPosition());
				soundInfo.setEnd(getCurrentPosition() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
			}
			soundInfo.setPath(mexBean.getPath());
			editDataManager.addEffectSound(soundInfo, isEditId > 0, true);
			onPositionChanged(false, false);
		}
		// The seek also runs when the result is cancelled or empty.
		seekToCurrentPosition();
	}

	public void pauseVideo() {
		if (videoView == null) {
			return;
		}
		videoView.stop();
		playButton.setImageResource(R.drawable.svg_play2_2_22dp);
	}

	@Override
	public int getSelectedTrack() {
		// The ending scene, when present, is not counted.
		int trackCount = sceneList.size();
		if (getShortVideoInfo() != null && getShortVideoInfo().hasEnding()) {
			trackCount--;
		}
		return trackCount;
	}

	public final void refreshCurrentScene(boolean needPost) {
		// currentIndex must also be below sceneList.size().
		if (currentIndex >= 0 && dragHelper != null) {
			Scene scene = sceneList.get(currentIndex);
			applySceneAnimation(needPost, scene, null);
		}
	}

	public final void onSceneEditResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			Scene scene = data.getParcelableExtra("intent_extra_scene");
			if (scene != null) {
				MediaObject newMediaObject = scene.firstMediaObject();
				TimeDataInfo currentTimeData = dataGroupView.getCurrentData();
				if (currentTimeData == null) {
					return;
				}
				// isRevert makes sure only one "adjustment" step is recorded for the crop and
				// show-rect checks. Once one is recorded, the later rotation and flip steps are
				// not recorded either.
				MediaObject oldMediaObject = editDataManager.getCollage(currentTimeData.getIndex()).getMediaObject();
				boolean isRevert = false;
				if (!oldMediaObject.getClipRect().contains(newMediaObject.getClipRect())) {
					getTimeline().recordStep(getString(R.string.index_txt_adjustment), 5);
					isRevert = true;
				}
				VideoOb nVideoOb = (VideoOb) newMediaObject.getTag();
				if (nVideoOb != null) {
					VideoOb oVideoOb = (VideoOb) oldMediaObject.getTag();
					if (oVideoOb != null) {
						if (oVideoOb.getCropMode() != nVideoOb.getCropMode()) {
							getTimeline().recordStep(getString(R.string.index_txt_adjustment), 5);
							isRevert = true;
						}
						oVideoOb.setCropMode(nVideoOb.getCropMode());
					} else {
						oldMediaObject.setTag(nVideoOb);
					}
				}

				RectF newClipRect = newMediaObject.getClipRect();
				oldMediaObject.setClipRect(newClipRect);
				RectF oldRect = oldMediaObject.getShowRectCopy();
				float oldScale = oldRect.width() / oldRect.height();
				// Keep the shown area when the crop aspect ratio changes
				if (newClipRect.width() / newClipRect.height() != oldScale) {
					RectF rectF = new RectF(0f, 0f, 0f, 0f);
					float w = 0f;
					float h = 0f;
					if (oldMediaObject.getWidth() < oldMediaObject.getHeight()) {
						w = oldRect.width();
						h = (w * previewContainer.getWidth() * newClipRect.height() / newClipRect.width()) / previewContainer.getHeight();
					} else {
						h = oldRect.height();
						w = (h * previewContainer.getHeight() * newClipRect.width() / newClipRect.height()) / previewContainer.getWidth();
					}
					float x = oldRect.left + w;
					float y = oldRect.top + h;
					rectF.set(oldRect.left, oldRect.top, x, y);
					if (!isRevert && newMediaObject.getShowRectCopy().height() != 0f) {
						if (!oldMediaObject.getShowRectCopy().contains(newMediaObject.getShowRectCopy())) {
							getTimeline().recordStep(getString(R.string.index_txt_adjustment), 5);
							isRevert = true;
						}
					}
					oldMediaObject.setShowRect(rectF);
					// Keyframe rects are rescaled only after the new show rect is set, so they
					// follow the resized rect.
					dragHelper.scaleKeyframeRects(oldMediaObject);
				}

				if (newMediaObject.getShowAngle() != oldMediaObject.getShowAngle()) {
					if (!isRevert) {
						getTimeline().recordStep(getString(R.string.trim_txt_Flip2), 5);
					}
					oldMediaObject.setShowAngle(newMediaObject.getShowAngle());
					if (oldMediaObject.getAnimGroups() != null && oldMediaObject.getAnimGroups().size() > 0) {
						fragmentController.applyVolume(false, newMediaObject.getShowAngle());
					}
				}

				if (oldMediaObject.getFlipType() != newMediaObject.getFlipType()) {
					if (!isRevert) {
						// The step label depends on whether the new flip equals the horizontally
						// toggled old flip.
						getTimeline().recordStep(getString(newMediaObject.getFlipType() == EditorUtils.toggleFlipHorizontal(oldMediaObject) ? R.string.trim_txt_Flip
								: R.string.trim_txt_Flip1), 5);
					}
					// A flip change clears any animation groups on the item.
					oldMediaObject.setFlipType(newMediaObject.getFlipType());
					List<AnimationGroup> animationGroup = oldMediaObject.getAnimGroups();
					if (animationGroup != null && animationGroup.size() > 0) {
						oldMediaObject.setAnimations(null);
					}
				}
				getEditorVideo().updateMediaTimeline(oldMediaObject);
				fragmentController.setPreviewIndex(currentTimeData.getIndex());
			}
		}
	}

	/**
	 * Same test as isSingleDeletableVideo, and it also requires no words, recordings, sound
	 * tracks, music tracks or collages.
	 */
	public boolean canDeleteSingleVideo() {
		if (sceneList.size() != 1) {
			return false;
		}
		MediaObject media = sceneList.get(0).firstMediaObject();
		if (media.getTag() == null || !(media.getTag() instanceof VideoOb)) {
			return false;
		}
		VideoOb videoOb = (VideoOb) media.getTag();
		return videoOb.getActiveDeletionType() > 0 && editDataManager.getWords().size() == 0 && editDataManager.getRecordings()
				.size() == 0 && editDataManager.getEffectSoundList().size() == 0 && editDataManager.getMusicTrackList().size() == 0 && editDataManager.getCollages().size() == 0;
	}

	public final void onWordResult(int resultCode, Intent data) {
		// 0 is RESULT_CANCELED, so any other code is handled as a result.
		if (resultCode == 0 || data == null) {
			return;
		}
		WordInfo sameWord = null;
		DialogToastUtils.showProgressWithMessage(this, null);
		setSoundName(getString(R.string.batchtext_txt_text), 30);
		WordInfo oldWordInfo = null;
		TimeDataInfo dataInfo = dataGroupView.getCurrentData();
		if (dataInfo != null && dataInfo instanceof TimeDataWord) {
			oldWordInfo = ((TimeDataWord) dataInfo).getWordInfo();
		}
		ArrayList<WordInfo> newWordList = data.getParcelableArrayListExtra("intent_extra_word");
		captionPresenter.exitEditing();
		onClipCut();
		// The words are copied first because removeWordById changes the manager's list while it is
		// being iterated. All old captions are removed, and only the returned list is put back.
		ArrayList<WordInfo> oldWordList = new ArrayList<>(editDataManager.getWords());
		for (WordInfo wordInfo : oldWordList) {
			virtualVideo.removeCaptionLayer(wordInfo.getCaptionObject(), true);
			editDataManager.removeWordById(wordInfo);
		}
		ArrayList<WordInfo> resultList = new ArrayList<>();
		if (newWordList != null && newWordList.size() != 0) {
			// The first newly created caption sizes itself from 0, and each later new caption
			// reuses that font size, so a batch of new captions shares one size.
			float fontScale = 0.0f;
			for (WordInfo wordInfo : newWordList) {
				try {
					String text = wordInfo.getText();
					// Words with empty text are dropped from the result, which deletes them.
					if (TextUtils.isEmpty(text)) {
						continue;
					}
					resultList.add(wordInfo);
					String formattedText = CaptionStyler.formatText(text);
					wordInfo.setInputText(text);
					wordInfo.setInputText(text, formattedText);
					CaptionObject captionObject = wordInfo.getCaptionObject();
					if (wordInfo.isNewEditing()) {
						wordInfo.setInputTextColor(Color.parseColor("#f8f8ff"));
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						wordInfo.setDisf(dm.density / 1.1f);
						CaptionStyleInfo styleInfo = CaptionStyleUtils.loadTextSample(this, PathUtils.getCaptionStyleDir());
						CaptionStyler.applyCaptionStyle(styleInfo, wordInfo);
						wordInfo.setStyleId(styleInfo.textColor);
						int w = previewFrame.getWidth();
						int h = previewFrame.getHeight();
						captionObject.setBubble(false);
						captionObject.setTextRectF(new RectF(0.01F, 0.01F, 0.99F, 0.99F));
						captionObject.resize(w, h);
						captionObject.applyFontSize(fontScale);
						fontScale = captionObject.fontSize;
						captionObject.offsetRects(0.0f, 0.3f);
					}
					captionObject.setEditMode(CaptionObject.MODE_MULTI);
					virtualVideo.updateCaption(captionObject);
					wordInfo.setReCalculation(false);
					wordInfo.setNewEditing(false);
					if (oldWordInfo != null && wordInfo.getId() == oldWordInfo.getId()) {
						sameWord = wordInfo;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		editDataManager.replaceWords(resultList, sameWord);
		// The word that was selected before editing stays selected, and the clip state moves to
		// its start.
		if (sameWord != null) {
			setClipState(sameWord.getStart(), false);
		}
		DialogToastUtils.dismissProgress();
	}
    public long lastSeekTime;

    /**
     * 清除付费项
     */
    public final void removeNeedPayItems() {
        // Any subtitle edit still open in the panel is confirmed first, so the word list checked
        // below already holds the pending text.
        if (30 == editDataManager.getEditMode() || fragmentController.getCurrentPanelFragment() instanceof SubTextFragment) {
            ((SubTextFragment) fragmentController.getCurrentPanelFragment()).confirmIfReady();
        }

        // Selection is cleared before items are removed, so nothing stays selected that no longer
        // exists.
        dataGroupView.setSelect(-1);
        refreshMenuState();

        //美化
        boolean sceneStepRecorded = false;
        // Beauty is removed from every scene that has it, whatever its pay flag. Only the first
        // removal records an undo step.
        for (Scene scene : sceneList) {
            MediaObject mediaObject = scene.firstMediaObject();
            if (mediaObject.getBeautyObject() != null) {
                if (!sceneStepRecorded) {
                    getTimeline().recordStep(getString(R.string.vip_txt_vip2), 1);
                    sceneStepRecorded = true;
                }
                virtualVideo.unlinkBeauty(mediaObject);
                mediaObject.setBeautyObject(null);
            }
        }

        //转场（与美化共用一次记录）
        for (Scene scene : sceneList) {
            TransitionObject transitionObject = scene.getTransition();
            if (transitionObject != null && transitionObject.getData() != null && ((TransitionTagInfo) transitionObject.getData()).isNeedPay()) {
                if (!sceneStepRecorded) {
                    getTimeline().saveStepWithLabel(getString(R.string.index_txt_transition));
                    sceneStepRecorded = true;
                }
                virtualVideo.removeTransition(scene);
            }
        }

        //移除贴纸
        List<StickerInfo> stickerDelList = new ArrayList<>();
        for (StickerInfo stickerInfo : editDataManager.getStickers()) {
            if (stickerInfo.isNeedPay()) {
                // 删除贴纸
                if (stickerInfo != null) {
                    getEditorVideo().removeSticker(stickerInfo.getLiteObject());
                }
                stickerDelList.add(stickerInfo);
            }
        }
        if (stickerDelList.size() > 0) {
            // The step is recorded before removeAll, so the undo snapshot still holds the
            // stickers.
            editDataManager.recordStep(getString(R.string.index_btn_delete), 31);
            editDataManager.getStickers().removeAll(stickerDelList);
            editDataManager.saveStepChange(31, true);
        }
        boolean stickerChanged = stickerDelList.size() > 0;

        //移除马赛克
        boolean mosaicChanged = false;
        // Every mosaic is removed, not only paid ones.
        List<MOInfo> mosaicDelList = new ArrayList<>();
        for (MOInfo mosaicObject : editDataManager.getMosaics()) {
            getEditorVideo().removeMosaic(mosaicObject.getObject());
            mosaicDelList.add(mosaicObject);
        }
        if (mosaicDelList.size() > 0) {
            editDataManager.recordStep(getString(R.string.index_btn_delete), 9);
            editDataManager.getMosaics().removeAll(mosaicDelList);
            editDataManager.saveStepChange(9, true);
            mosaicChanged = true;
        }
        fragmentController.refreshOverlay();

        //水印
        boolean watermarkChanged = false;
        if (editDataManager.getWatermarkInfo() != null) {
            // The step is recorded before the watermark is cleared, so undo can bring it back.
            editDataManager.recordStep(getString(R.string.index_btn_delete), 10);
            editDataManager.setWatermarkInfo(null, false);
            virtualVideo.clearWatermarks();
            watermarkChanged = true;
        }

        setLocked(false, true);
        //画笔
        boolean graffitiChanged = false;
        //背景
        boolean backgroundChanged = false;
        for (Scene scene : sceneList) {
            BackgroundObject backgroundObject = scene.getBackground();
            if (backgroundObject != null && backgroundObject.getTag() != null && ((BackgroundParams) backgroundObject.getTag()).isNeedPay()) {
                if (!backgroundChanged) {
                    getTimeline().recordStep(getString(R.string.index_txt_reset), 8);
                    backgroundChanged = true;
                }
                // The paid background becomes plain black. A fresh BackgroundParams tag keeps the
                // tag non-null, so later casts of the tag still work.
                BackgroundObject backgroundObject1 = new BackgroundObject(Color.BLACK);
                backgroundObject1.setTag(new BackgroundParams());
                scene.setBackground(backgroundObject1);
                getEditorVideo().updateBackground(scene);
            }
        }

        //付费文字
        boolean wordChanged = false;
        // Each word is checked twice, for a paid font and for paid flower text. One RESET step,
        // recorded once through wordChanged, covers both cases for all words.
        for (WordInfo wordInfo : editDataManager.getWords()) {
            if (wordInfo.isNeedPay()) {
                if (!wordChanged) {
                    getTimeline().recordStep(getString(R.string.index_txt_reset), 30);
                    wordChanged = true;
                }
                // Failures are caught per word, so one bad caption does not stop the rest from
                // being cleaned.
                try {
                    wordInfo.setTtfLocalPath(null);//清除字体
                    // Clearing the flag keeps a later pass from treating this word as paid again.
                    wordInfo.setNeedPay(false);

                    getEditorVideo().removeCaptionLayer(wordInfo.getCaptionObject(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //清除花字
            if (wordInfo.getFlowerTextInfo() != null && wordInfo.getFlowerTextInfo().isNeedPay()) {
                if (!wordChanged) {
                    getTimeline().recordStep(getString(R.string.index_txt_reset), 30);
                    wordChanged = true;
                }
                try {
                    wordInfo.setFlowerTextInfo(null);

                    getEditorVideo().removeCaptionLayer(wordInfo.getCaptionObject(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // All trimmed graffiti counts, regardless of pay state. setGraffiti(null) then drops it in
        // one step.
        List<GraffitiInfo> graffitiDelList = new ArrayList<>();
        for (GraffitiInfo graffitiInfo : editDataManager.getTrimmedGraffiti()) {
            graffitiDelList.add(graffitiInfo);
        }
        if (graffitiDelList.size() > 0) {
            editDataManager.recordStep(getString(R.string.index_btn_delete), 12);
            editDataManager.setGraffiti(null);
            editDataManager.saveStepChange(12, false);
            graffitiChanged = true;
        }

        //特效
        boolean effectChanged = false;
        List<EffectObject> effectObjectList = new ArrayList<>();
        // Candidates come from the sorted view, but removal happens on getEffects(), the
        // underlying list.
        for (EffectObject effectObject : editDataManager.getSortedEffects()) {
            Object tag = effectObject.getData();
            // Only effects whose data is an EffectsTag can be marked paid. Effects with other data
            // are kept.
            if (tag != null && tag instanceof EffectsTag && ((EffectsTag) tag).isNeedPay()) {
                effectObjectList.add(effectObject);
            }
        }
        if (effectObjectList.size() > 0) {
            editDataManager.recordStep(getString(R.string.index_btn_delete), 6);
            editDataManager.getEffects().removeAll(effectObjectList);
            editDataManager.saveStepChange(6, false);
            for (EffectObject effectObject : effectObjectList) {
                virtualVideo.removeEffect(effectObject);
            }
            effectChanged = true;
        }

        //滤镜
        List<FilterInfo> filterObjectsDelList = new ArrayList<>();
        for (FilterInfo filterInfo : editDataManager.getFilters()) {
            if (filterInfo.isNeedPay()) {
                filterObjectsDelList.add(filterInfo);
            }
        }
        if (filterObjectsDelList.size() > 0) {
            editDataManager.recordStep(getString(R.string.index_btn_delete), 7);
            for (FilterInfo filterInfo : filterObjectsDelList) {
                editDataManager.removeFilterInfo(filterInfo, false);
                getEditorVideo().removeFilter(filterInfo.getFilterObject());
            }
        }

        //关键帧
        boolean keyFrameChanged = false;
        // One try covers all four keyframe passes. An exception in one pass skips the passes after
        // it, but the flags already set still drive the refresh below.
        try {
            //字幕
            boolean wordKeyFrameRecorded = false;
            // Each kind of keyframe (caption 80, sticker 81, collage 82, main video 84) records
            // its own single undo step, on the first item that has keyframes.
            for (WordInfo captionObject : editDataManager.getWords()) {
                CaptionObject captionLiteObject = captionObject.getCaptionObject();
                if (captionLiteObject != null) {
                    List<AnimationObject> animationObjectList = captionLiteObject.getAnimationObjectList();
                    if (animationObjectList != null && animationObjectList.size() > 0) {
                        if (!wordKeyFrameRecorded) {
                            keyFrameChanged = true;
                            getTimeline().recordStep(getString(R.string.index_btn_delete), 80);
                            wordKeyFrameRecorded = true;
                        }
                        captionPresenter.applyAnimationList(captionObject, animationObjectList);
                        getEditorVideo().updateCaption(captionLiteObject);
                        dataGroupView.setIndex(-1);
                    }
                }
            }

            //贴纸
            boolean stickerKeyFrameRecorded = false;
            for (StickerInfo sticker : editDataManager.getStickers()) {
                CaptionLiteObject captionLite = sticker.getLiteObject();
                if (captionLite != null) {
                    List<AnimationObject> animationList = captionLite.getAnimations();
                    if (animationList != null && animationList.size() > 0) {
                        if (!stickerKeyFrameRecorded) {
                            keyFrameChanged = true;
                            editDataManager.recordStep(getString(R.string.index_btn_delete), 81);
                            stickerKeyFrameRecorded = true;
                        }
                        // The sticker is frozen at its first keyframe's pose. The rotation sign is
                        // flipped when it becomes the object angle, so a first keyframe with
                        // rotate 30 gives angle -30.
                        AnimationObject firstAnim = animationList.get(0);
                        captionLite.setShowRect(firstAnim.getRectPosition());
                        captionLite.setAngle(-firstAnim.getRotate());
                        // The emptied list is set back on the object so the sticker reports no
                        // animations.
                        animationList.clear();
                        captionLite.setAnimations(animationList);
                        getEditorVideo().updateSticker(captionLite);
                        dataGroupView.setIndex(-1);
                    }
                }
            }

            //贴图
            boolean collageKeyFrameRecorded = false;
            for (CollageInfo collage : editDataManager.getCollages()) {
                MediaObject mediaObject = collage.getMediaObject();
                List<AnimationGroup> animGroups = mediaObject.getAnimGroups();
                // Only the first animation group is checked. A collage whose first group is empty
                // keeps its keyframes.
                List animationList = animGroups != null && animGroups.size() > 0 ? animGroups.get(0).getAnimationObjects() : null;
                if (animationList != null && animationList.size() > 0) {
                    if (!collageKeyFrameRecorded) {
                        keyFrameChanged = true;
                        editDataManager.recordStep(getString(R.string.index_btn_delete), 82);
                        collageKeyFrameRecorded = true;
                    }
                    // Same flattening as stickers: position from the first keyframe, angle
                    // negated, all groups cleared.
                    AnimationObject firstAnim = (AnimationObject) animationList.get(0);
                    collage.getMediaObject().setShowRect(firstAnim.getRectPosition());
                    collage.getMediaObject().setShowAngle(-firstAnim.getRotate());
                    collage.getMediaObject().getAnimGroups().clear();
                    getEditorVideo().updateMediaTimeline(collage.getMediaObject());
                    dataGroupView.setIndex(-1);
                }
            }

            //主视频
            boolean sceneKeyFrameRecorded = false;
            // Main-video keyframes are flattened the same way, one scene at a time.
            for (Scene scene : sceneList) {
                MediaObject mediaObject = scene.firstMediaObject();
                List<AnimationGroup> animGroups = mediaObject.getAnimGroups();
                List animationList = animGroups != null && animGroups.size() > 0 ? animGroups.get(0).getAnimationObjects() : null;
                if (animationList != null && animationList.size() > 0) {
                    if (!sceneKeyFrameRecorded) {
                        keyFrameChanged = true;
                        editDataManager.recordStep(getString(R.string.index_btn_delete), 84);
                        sceneKeyFrameRecorded = true;
                    }
                    AnimationObject firstAnim = (AnimationObject) animationList.get(0);
                    mediaObject.setShowRect(firstAnim.getRectPosition());
                    mediaObject.setShowAngle(-firstAnim.getRotate());
                    mediaObject.getAnimGroups().clear();
                    getEditorVideo().updateMediaObject(mediaObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重置画面
        if (watermarkChanged || wordChanged || graffitiChanged || keyFrameChanged) {
            setEditable(true, false);
        } else if (effectChanged || stickerChanged || mosaicChanged) {
            getVideoView().refreshPreview();
        }
        refreshTimeline(true);

        //退出编辑模式
        if (!isEditMode()) {
            this.editMode = -1;
            bottomMenuView.setTag(null);
            bottomMenuView.setVisibility(View.GONE);
        }
    }

    public final void showIdentifyCancelDialog() {
        // When the tip shows one of these identify states, or SpeechTextManager is not idle, the
        // task is cancelled without asking and the view switches to the 0% progress layout.
        if (identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips2))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips3))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips4))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips5))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips8))
                || identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips9))
                || !SpeechTextManager.idle) {
            SpeechTextManager.addPendingId(identifyText);
            bottomBar.setVisibility(View.GONE);
            identifyPercentText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            identifyPercentText.setText("0%");
            identifyTipText.setText("");
            identifyTipText.setVisibility(View.GONE);
        } else {
            // Types 42 and 43 are text identification and 44 is recording, each reported under its
            // own cancel event.
            if (identifyType == 42 || identifyType == 43) {
                AgentEvent.report("identifytext_cancel");
            } else if (identifyType == 44) {
                AgentEvent.report("identifyrecord_cancel");
            }
            identifyDialog = Dialogs.showTwoButtons(this, getString(R.string.identify_txt_tips1), getString(R.string.index_btn_confirm), getString(R.string.index_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the confirm button the same type split decides which success
                            // event is reported.
                            if (EditActivity.getPendingSeek(EditActivity.this) == 42 || EditActivity.getPendingSeek(EditActivity.this) == 43) {
                                AgentEvent.report("identifytext_cancel_success");
                            } else if (EditActivity.getPendingSeek(EditActivity.this) == 44) {
                                AgentEvent.report("identifyrecord_cancel_success");
                            }
                            SpeechTextManager.addPendingId(EditActivity.getPendingTitle(EditActivity.this));
                            EditActivity.setIsCancelled(EditActivity.this, true);
                            EditActivity.getBottomBar(EditActivity.this).setVisibility(View.GONE);
                            EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                            EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                            EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the cancel button, if the list is non-empty the pending title is
                            // cleared and the selection refreshed. Otherwise the tip text is put
                            // back to match the identify type.
                            if (EditActivity.getTrackList(EditActivity.this) != null) {
                                if (EditActivity.getTrackList(EditActivity.this) != null && EditActivity.getTrackList(EditActivity.this).size() > 0) {
                                    EditActivity.setPendingTitle(EditActivity.this, "");
                                    EditActivity.this.addClips(EditActivity.getTrackList(EditActivity.this), ConfigMng.getInstance().getBoolean("key_speech_is_clear", true),
                                            EditActivity.this.insertStart, EditActivity.this.insertEnd, EditActivity.this.identifyType, true, EditActivity.this.speechTimestamp);
                                } else {
                                    EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.VISIBLE);
                                    EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.GONE);
                                    if (EditActivity.getPendingSeek(EditActivity.this) == 34 || EditActivity.getPendingSeek(EditActivity.this) == 44) {
                                        EditActivity.getMarqueeTitle(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips4));
                                    } else if (EditActivity.getPendingSeek(EditActivity.this) == 32) {
                                        EditActivity.getMarqueeTitle(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips8));
                                    }
                                    else {
                                        EditActivity.getMarqueeTitle(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips2));
                                    }
                                }
                            }
                        }
                    });
            identifyDialog.show();
        }
    }

    /**
     * With onlyInitVip the info is only cached and the progress dismissed. No pay guide or export
     * follows.
     */
    @Override
    public void showWealth(UserWealthInfo userWealthInfo, boolean onlyInitVip) {
        this.userWealthInfo = userWealthInfo;

        DialogToastUtils.dismissProgress();

        if (onlyInitVip) {
            return;
        }

        // A null info takes the export branch, the same as a VIP user.
        if (null != userWealthInfo && !userWealthInfo.getIsVip()) {
            refreshPreviewIfIdle(0);

            getWelraRel(true, false);
        } else {
            showExportDialog();
        }
    }

    public final void applySceneAnimation(boolean newAnim, Scene scene, Boolean autoFill) {
        // A negative currentIndex or a missing dragHelper makes this a no-op.
        if (currentIndex >= 0 && dragHelper != null) {
            MediaObject mainMedia = editDataManager.getMainMedia();
            // When a main media exists the last scene cannot take keyframes. With 5 scenes,
            // indexes 0 to 3 pass the check and index 4 returns.
            if ((mainMedia != null && currentIndex >= sceneList.size() - 1) || currentIndex >= sceneList.size()) {
                return;
            }
            // The media comes from the scene argument, while the track indexes come from
            // currentIndex. Callers must pass the scene at currentIndex.
            MediaObject mediaObj = scene.firstMediaObject();
            int[] indexArr = getTrackIndexes(currentIndex);
            dragHelper.applyMediaKeyframes(mediaObj, getTrackIndexes(currentIndex), newAnim, dragMediaView, autoFill);
            dragHelper.setMediaProgress(getCurrentPosition(), mediaObj, indexArr, dragMediaView, dragMediaView.isShowStroke());
            updateDragMedia(true, dragMediaView.isShowStroke());
            thumbNailController.freshKeyframe(currentIndex);

            setTimelineZoom(0);
            List<AnimationGroup> mAnimGroups = mediaObj.getAnimGroups();
            // 84 is the same id the main-video keyframe step uses. The flag tells whether the
            // media still has animation groups.
            postRefresh(84, mAnimGroups != null && mAnimGroups.size() > 0);
        }
    }

    public final void replaceMediaFromIntent(int result, Intent intent) {
        if (result == RESULT_OK && intent != null) {
            MediaObject newMedia = intent.getParcelableExtra("extra_media_objects");
            // Without a media object in the result, nothing is replaced and no undo step is
            // recorded.
            if (newMedia == null) {
                return;
            }
            // The new media's trim range fills all three start/end pairs of the VideoOb.
            VideoOb newvideoOb = new VideoOb(newMedia.getTrimStart(), newMedia.getTrimEnd(),
                    newMedia.getTrimStart(), newMedia.getTrimEnd(),
                    newMedia.getTrimStart(), newMedia.getTrimEnd(),
                    1,
                    (ExtPicInfo) intent.getParcelableExtra("extra_ext_pic_info"), 1);
            Scene scene1 = new Scene();
            newMedia.setTag(newvideoOb);
            scene1.replaceMediaObject(newMedia);
            // The undo step is saved before sceneList changes, so undo restores the old scene.
            editDataManager.saveStepWithLabel(getString(R.string.edit_menu_add_media));
            // currentIndex must already point at an existing scene. set() replaces it and never
            // grows the list.
            sceneList.set(currentIndex, scene1);
            thumbNailController.replace(currentIndex, scene1);
            setEditable(true, false);

            refreshMenuState();

            // The draft is saved after the replacement so a reopened draft shows the new media.
            DraftSaveManager.getInstance().save(1);
        }
    }

    public final boolean isMenuFragmentClickable() {
        return findView(R.id.ll_menu_fragment).isClickable();
    }

    // 音乐菜单红点隐藏
    public final void showAudioMenu() {
        // The red dot is hidden only once. The stored flag keeps it hidden on later launches, and
        // commit() makes that flag persist.
        if (findView(R.id.iv_audio_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_audio_red).setVisibility(View.GONE);
            ConfigMng.getInstance().putBoolean2("key_music_is_show", false);
            ConfigMng.getInstance().commit();
        }
        editMenuFragment = fragmentController.getEditMenu();
        // Menu type 2 and edit mode 4 are set before enterEditMode(), which runs with this mode in
        // place.
        editMenuFragment.selectMenuType(2);
        editDataManager.setEditMode(4);
        enterEditMode();
        setControlsEnabled(true);
    }
    public boolean isAudioMode = false;

    /**
     * replace picture(exchange)
     *
     * @param resultCode
     * @param data
     */
    public final void replacePip(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) return;
        ArrayList<String> resultData = data.getStringArrayListExtra("album_result");
        if (resultData != null) {
            MediaObject object = null;
            try {
                // An empty result list throws here, is caught, and leaves object null, so the
                // method returns.
                object = new MediaObject(resultData.get(0), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object == null) {
                return;
            }
            TimeDataInfo dataBase = dataGroupView.getCurrentData();
            if (dataBase == null) {
                return;
            }
            CollageInfo collageInfo = editDataManager.getCollage(dataBase.getIndex());
            MediaObject pipObject = collageInfo.getMediaObject();
            UiLogger.logDebug(logTag, "replacePIP rect old " + pipObject.getShowRectCopy().toString());
            // 素材处理
            float scale = pipObject.getShowRectCopy().width() * previewContainer.getWidth() * 1f / pipObject.getWidth();
            float cx = pipObject.getShowRectCopy().centerX();
            float cy = pipObject.getShowRectCopy().centerY();
            float w = scale * object.getWidth();
            float h = scale * object.getHeight();
            RectF rectf = new RectF(cx, cy, cx, cy);
            // Negative insets grow the zero-size rect around the old centre. With scale 0.25, a
            // 1200×800 source, a 1000 px wide and 500 px high preview: w=300 and h=200, so the
            // half-extents are 0.15 and 0.2.
            rectf.inset(-w * 1f / previewContainer.getWidth() / 2,
                    -h * 1f / previewContainer.getHeight() / 2);

            object.setShowRect(rectf);
            UiLogger.logDebug(logTag, "replacePIP rect new " + rectf.toString());

            object.setShowAngle(pipObject.getShowAngle());
            object.setSpeed(pipObject.getSpeed());
            object.setAlpha(pipObject.getAlpha());
            object.setFilterObject(pipObject.getFilterObject());
            object.setAdjustObject(pipObject.getAdjustObject());
            object.setMask(pipObject.getMask());
            // Source time that fills the old clip's timeline length at its speed, capped at the
            // new media's length. E.g. 4 s at speed 2 needs 8 s of source.
            object.setTrim(0, Math.min(pipObject.getDuration() * pipObject.getSpeed(), object.getIntrinsicDuration()));
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                object.setClearImageAnimation(true);// 图片动画清理
            }
            UiLogger.logLink("replacePIP 0 :" + pipObject.getDuration() + " " + object.getDuration());
            // A shorter replacement keeps the old start but ends when its own media runs out.
            // Otherwise it takes the old range exactly.
            if (pipObject.getDuration() > object.getDuration()) {
                object.setTimeRange(pipObject.getStartTime(), pipObject.getStartTime() + object.getIntrinsicDuration());
            } else {
                object.setTimeRange(pipObject.getStartTime(), pipObject.getEndTime());
            }
            UiLogger.logLink("replacePIP 1 :" + object.getStartTime() + " " + object.getEndTime());
            UiLogger.logLink("replacePIP 2 :" + pipObject.getStartTime() + " " + pipObject.getEndTime());
            UiLogger.logLink("replacePIP 4 :" + pipObject.getDuration() + " " + object.getDuration());
            // 记录步骤
            getTimeline().recordStep(getString(R.string.index_txt_adjustment), 5);
            collageInfo.setMedia(object, null);
            virtualVideo.replaceObject(pipObject, object);

            TimeDataInfo newDataBase = dataGroupView.getCurrentData();
            if (newDataBase != null) {// 集锦缩略图更新
                CollageThumbLoader.getInstance().generate(this, editDataManager.getCollages(), newDataBase.getIndex());
            }
            // Read before start() so that the selection restored below is the one shown before the
            // refresh.
            int tmpIndex = dataGroupView.getIndex();
            dataGroupView.start(editDataManager, collageInfo.hashCode(), 5);

            // 缩略图更新
            thumbNailController.postDelayed(this::invalidateDataGroup, 300);

            fragmentController.setPreviewIndex(
                    tmpIndex
            );// 选中段落
        }
    }

    public void handleMenuAction(int action) {
        // Action codes other than 1, 4, 20, 3 and 7 are ignored.
        if (action == 1) {
            setAudioViewsVisible(true, false);
            toggleTrimMode(true);
        } else if (action == 4) {
            setAudioViewsVisible(false, false);
            AgentEvent.report("audio");
            showAudioMenu();
        } else if (action == 20) {
            setAudioViewsVisible(false, true);
            enterEffectMode();
        } else if (action == 3) {
            setAudioViewsVisible(false, true);
            showWordMenu(-1, -1);
        } else if (action == 7) {
            setAudioViewsVisible(false, true);
            enterFilterMode();
        }
    }

    @Override
    public void setTrackVisible(boolean visible, int progress) {
        scheduleAfterSeek(visible, progress, null);
    }

    /**
     * Splits the AI clip segments of each scene into separate scenes and reopens the editor with them.
     */
    public final void removeAiClipsAndRestart() {
        ArrayList<Scene> scenes = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("#.0");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        for (Scene sceneObject : sceneList) {
            // Requires the first media object of every scene to carry a VideoOb tag.
            VideoOb videoOb = (VideoOb) sceneObject.firstMediaObject().getTag();
            List<SoundInfo> aiClipObjs = videoOb.getmAiClipObjs();
            for (SoundInfo trackSound : aiClipObjs) {
                // Only clips with positive length and mode 1 become scenes. Other clips are
                // dropped.
                if (trackSound.getEnd() - trackSound.getStart() > 0 && trackSound.getMode() == 1) {
                    Scene sceneObject1 = sceneObject.copy();
                    MediaObject mediaObject = sceneObject1.firstMediaObject();
                    // AI clip bounds are milliseconds relative to the trim start, while trims are
                    // seconds. E.g. trim start 2.0 s with a clip of 1500–4000 ms gives a trim of
                    // 3.5–6.0 s.
                    mediaObject.setTrim(trackSound.getStart() / 1000f + mediaObject.getTrimStart(), trackSound.getEnd() / 1000f + mediaObject.getTrimStart());
                    VideoOb videoOb1 = (VideoOb) mediaObject.getTag();
                    // Each new scene starts with no AI clips or audio track values, so it does not
                    // carry the splits that produced it.
                    videoOb1.setAudioTrackValues(new ArrayList<>());
                    videoOb1.setmAiClipObjs(new ArrayList<>());
                    mediaObject.setTag(videoOb1);
                    scenes.add(sceneObject1);
                }
            }
        }

        // The restart only happens once the draft has a saved id above 0. Otherwise the split
        // scenes are discarded and nothing changes.
        if (DraftSaveManager.getInstance().getDraft() != null
                && DraftSaveManager.getInstance().getDraft().getId() > 0) {//草稿已保存
            onVideoPause();
            finishEditing();
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
            intent.setClass(this, EditActivity.class);
            intent.putExtra("intent_change_time", false);
            setResult(0, intent);
            startActivityForResult(intent, 102);
            overridePendingTransition(0, 0);
            super.finish();
        }
    }


    /**
     * 弹出退出编辑页的提示对话框
     */
    public final void showExitDialog() {
        // An open, visible Toggleable panel is told about the exit request before any dialog
        // appears.
        if (fragmentController.getCurrentPanelFragment() != null
                && !fragmentController.getCurrentPanelFragment().isHidden()
                && fragmentController.getCurrentPanelFragment() instanceof Toggleable) {
            ((Toggleable) fragmentController.getCurrentPanelFragment()).isEnabled();
        }

        // Without an action bar to anchor the dialog, the editor exits with no prompt.
        if (actionBarView == null) {
            exitEditor();
            return;
        }

        final View view = LayoutInflater.from(this).inflate(R.layout.layout_edit_exit_tips,
                (ViewGroup) findViewById(R.id.ll_root), false);
        final Dialog dialog = Dialogs.createViewCancelable(this, view, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP;
        // Pinned below the action bar and 10 dp wider than the screen.
        layoutParams.width = DisplayUtil.getScreenWidth() + DisplayUtil.dpToPx(10.0F);
        layoutParams.y = actionBarView.getBottom();
        layoutParams.x = 0;

        dialog.show();
        // Tapping the dialog body dismisses it. The two buttons have their own handlers.
        view.setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.btnSave).setOnClickListener(v ->
                onSaveDraftDialogClick(dialog, v));
        view.findViewById(R.id.btnExit).setOnClickListener(v ->
                discardDraft(dialog, v));
    }

    /**
     * 复制功能
     */
    public final void copyScene() {
        AgentEvent.report("trim_use", true);
        AgentEvent.report("copy");
        int editMode = editDataManager.getEditMode();
        captionPresenter.exitEditing();
        if (editMode == 1) {// scene edit
            if (!checkEditAllowed(false)) {
                return;
            }
            // The step is saved before the scene list changes.
            editDataManager.saveStepWithLabel(getString(R.string.index_btn_copy));
            int oldDurationBefore = getSceneTimeRange(currentIndex)[1];
            int oldDuration = totalDuration;
            int duration = 0;
            Scene sceneObjectNew = getCurrentScene().copy();

            // The tags are replaced by clones, so the new scene holds its own ExtSceneParam and
            // VideoOb instead of the ones it was copied with.
            if (sceneObjectNew.getTag() instanceof ExtSceneParam) {// 复制复杂参数
                sceneObjectNew.setTag(((ExtSceneParam) sceneObjectNew.getTag()).clone());
            }
            if (sceneObjectNew.firstMediaObject().getTag() instanceof VideoOb) {// 复制复杂参数
                sceneObjectNew.firstMediaObject().setTag(new VideoOb((VideoOb) sceneObjectNew.firstMediaObject().getTag()));
            }
            duration += EditorUtils.secondsToMillis(sceneObjectNew.getDuration());
            sceneList.add(currentIndex + 1, sceneObjectNew);
            thumbNailController.addScene(currentIndex + 1, sceneObjectNew);
            // Shifts draft items lying after the original scene's end by the copy's length in
            // milliseconds.
            editDataManager.shiftDraft(oldDurationBefore, oldDuration, duration);
            // Clearing first leaves at most one pending message 29 however often this runs.
            messageHandler.removeMessages(29);
            messageHandler.sendEmptyMessage(29);

            // record draft
            DraftSaveManager.getInstance().save(1);
            // Read after the insert: currentIndex still names the original scene, whose end plus
            // the gap is where the copy begins.
            int[] lastTimes = getSceneTimeRange(currentIndex);
            currentIndex += 1;
            thumbNailController.setIndex(currentIndex, !editMenuFragment.isLevelTwoVisible());
            autoSeekFrom = lastTimes[1] + getSceneGap();
            setTrackVisible(true, lastTimes[1] + getSceneGap());
            if (editMenuFragment.isLevelTwoVisible()) {// 裁剪二级菜单显示状态
                editMenuFragment.updateMenuForScene(
                        true,
                        sceneObjectNew, true, false, false);
            }
        } else {// other
            // Outside scene mode the selected data item copies itself. No selection or a refused
            // copy shows the failure toast.
            TimeDataInfo dataBase = dataGroupView.getCurrentData();
            if (dataBase == null) {
                showToast(getString(R.string.index_txt_faild));
                return;
            }
            if (!dataBase.onCopy(totalDuration)) {
                showToast(getString(R.string.index_txt_faild));
                return;
            }
        }

    }

    public final void openPicker(List<Integer> mediaTypes) {
        // Only a mode of 0 or less is resolved: from the first requested media type, else from the
        // data handler. The result stays in the field for later calls.
        if (editMode <= 0) {
            if (mediaTypes != null && mediaTypes.size() > 0) {
                editMode = mediaTypes.get(0);
            } else {
                editMode = editDataManager.getEditMode();
            }
        }
        // Maps the edit mode to a picker request code. Mode 86 further splits on identifyType, and
        // unknown modes use -1.
        switch (editMode) {
            case 1:
                // mediaTypes must be an ArrayList or null, or the cast throws.
                getPayHelper().init(14, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 11:
                getPayHelper().init(20, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 13:
                getPayHelper().init(13, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 60:
                getPayHelper().init(35, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 77:
                getPayHelper().init(37, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 86:
                if (identifyType == 34) {
                    getPayHelper().init(53, (ArrayList<Integer>) mediaTypes, logTag, this);
                } else if (identifyType == 44) {
                    getPayHelper().init(54, (ArrayList<Integer>) mediaTypes, logTag, this);
                } else {
                    getPayHelper().init(39, (ArrayList<Integer>) mediaTypes, logTag, this);
                }
                break;
            case 30:
                getPayHelper().init(17, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 31:
                getPayHelper().init(16, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 6:
                getPayHelper().init(19, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 7:
                getPayHelper().init(18, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 8:
                getPayHelper().init(15, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 9:
                getPayHelper().init(38, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            default:
                getPayHelper().init(-1, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
        }
    }

    /**
     * Marks whether the editor is being exited normally.
     *
     * @param normal true for a normal exit
     */
    public final void setNormalExitTag(boolean normal) {
        // Does nothing without short video info, but the call is still logged.
        if (getShortVideoInfo() != null) {
            getShortVideoInfo().setNormalExit(normal);
        }
        UiLogger.logLink("tagNormalExit " + normal);
    }

    @Override
    public void setMuted(boolean isMuted) {
        updateThumbnailSelection(isMuted);
    }

    public void addMusicToVideo(VirtualVideo vv) {
        UiLogger.logLink("addMusic===");
        // A null video is a no-op, and nothing is cleared.
        if (vv == null) {
            return;
        }
        // Rebuilds the music list from scratch in this order: recordings, effect sounds, then
        // music tracks.
        vv.clearMusic();
        List<Music> musics = new ArrayList<>();
        for (SoundInfo soundObject : editDataManager.copyRecordingsList()) {
            musics.add(soundObject.getMusic());
        }
        for (SoundInfo soundObject : editDataManager.copyEffectSounds()) {
            musics.add(soundObject.getMusic());
        }
        for (SoundInfo soundObject : editDataManager.getMusicTrackList()) {
            musics.add(soundObject.getMusic());
        }
        int size = musics.size();
        for (int i = 0; i < size; ++i) {
            Music music = musics.get(i);
            // Sounds whose file no longer exists are skipped rather than added.
            if (FileUtils2.pathExists(music.getMusicPath())) {
                vv.addMusic(music);
            }
        }

    }
    public View contentView;
    public int savedPosition;
    public View overlayView;
    public boolean pendingRefresh;
    public boolean pendingRestore;
    public ImageView btnPlay;
    public ValueAnimator animator;
    public int pendingMode = 0;
    //是否自动滚动
    public boolean autoScrollEnabled = true;
    public boolean firstResume = true;
    public boolean dialogShowing = false;

    /**
     * Creates the export controller only on the first call and reuses it afterwards. Its callback
     * is an anonymous class, so it holds this activity and reads editDataManager and the scene
     * list at the moment each callback runs, not when it was built. Playback is paused and the
     * menu refreshed before the dialog opens.
     */
    public final void showExportDialog() {
        updatePreviewSize(); // the export's preview and sizes follow the project's fitted size
        if (captionController == null) {
            captionController = new ExportController(this, new NoOpExportCallback() {
                @Override
                public long getTime(int type) {
                    return EditActivity.this.getDuration();
                }

                @Override
                public void setFlags(boolean isShowPageFlag, boolean isCancelFlag) {
                    // Reports nothing unless isShowPageFlag is set. With isCancelFlag false it
                    // reports close events, and with it true, cancel events. Export type 104 adds
                    // the GIF events, and auto export adds its own.
                    if (isShowPageFlag) {
                        if (!isCancelFlag) {//close
                            AgentEvent.report("export_close");
                            AgentEvent.report("generate_close1");
                            if (EditActivity.this.sourceAction == 104) {//GIF综合埋点
                                AgentEvent.report("gif_export_close");
                            }
                            if (EditActivity.this.isAutoCut) {
                                AgentEvent.report("auto_export_close");
                            }
                        } else {//cancel
                            AgentEvent.report("export_cancel");
                            AgentEvent.report("generate_cancel");
                            if (EditActivity.this.sourceAction == 104) {//GIF综合埋点
                                AgentEvent.report("gif_export_cancel");
                            }
                            if (EditActivity.this.isAutoCut) {
                                AgentEvent.report("auto_export_cancel");
                            }
                        }
                    }
                }

                @Override
                public void reset() {//重置
                    // Only refreshes the menu when an edit mode other than 0 is active.
                    if (editDataManager.getEditMode() != 0) {
                        EditActivity.this.refreshMenuState();
                    }
                }

                @Override
                public String getPath(int type) {//获取资源路径
                    return "";
                }

                @Override
                public String getName(int type) {//获取资源路径
                    // The cover shown with the export comes from the edited cover path if there is
                    // one. Otherwise it comes from the draft's cover. If neither is set, it
                    // returns null.
                    CaptionLiteObject cap = editDataManager.getCoverLiteObject();
                    if (cap != null) {//若当前有制作封面  且封面选择过后的图片
                        if (!TextUtils.isEmpty(cap.getPath())) {
                            return cap.getPath();
                        }
                    }
                    if (DraftSaveManager.getInstance().getDraft() != null) {
                        if (!TextUtils.isEmpty(DraftSaveManager.getInstance().getDraft().getCover())) {
                            return DraftSaveManager.getInstance().getDraft().getCover();
                        }
                    }
                    return null;
                }

                @Override
                public int getCount() {
                    return EditActivity.getExportMode(EditActivity.this);
                }

                @Override
                public Size getSize(int type) {
                    return videoSize;
                }

                @Override
                public ExportConfiguration getExportConfig(int size) {
                    // Returns null when there is no draft.
                    if (DraftSaveManager.getInstance().getDraft() == null)
                        return null;
                    return DraftSaveManager.getInstance().getDraft().getExportConfiguration();
                }

                @Override
                public float getDuration() {
                    return editDataManager.getCanvasScale();
                }

                @Override
                public List<Scene> getSceneList() {
                    return EditActivity.getSceneListOf(EditActivity.this);
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }

                // Decides whether the requested export goes ahead behind a paywall check. The
                // request is always recorded first, even for auto export. Auto export then returns
                // false without any check.
                @Override
                public boolean isSelected(int size) {
                    EditActivity.setPendingAction(EditActivity.this, size);
                    if (EditActivity.this.isAutoCut) {
                        return false;//自动导出不进行判断
                    }
                    boolean canExportResult = EditActivity.this.checkVipFunction(0);
                    // When export is allowed, the account is not VIP and the export mode is not 2,
                    // the paywall is shown and the call returns true.
                    if (canExportResult && !CoreService.getInstance().getAccountModule().isVip()
                            && EditActivity.getExportMode(EditActivity.this) != 2) {
                        EditActivity.this.showVipTipDialog(true, false);
                        return canExportResult;
                    } else if (!canExportResult || CoreUtils.getNetworkType(EditActivity.this) == 0 || EditActivity.getExportMode(EditActivity.this) == 2) {
                        return false;
                    }
                    // Missing wealth info starts a loadWealth request and returns false for this
                    // call. A later call sees the loaded info.
                    if (EditActivity.getUserWealthInfo(EditActivity.this) == null) {
                        ((ShopPresenter) EditActivity.this.getPresenter()).loadWealth(true);
                        return false;
                    }
                    return !EditActivity.getUserWealthInfo(EditActivity.this).getIsVip() && canExportResult;
                }

                @Override
                public void setLooping(boolean looping) {
                    DraftSaveManager.getInstance().setRunning(looping);
                }

                @Override
                public void setMuted(boolean disable) {
                    EditActivity.this.setTrackVisible(!disable, EditActivity.this.getCurrentPosition());
                }

                @Override
                public void release() {
                    EditActivity.this.removeAiClipsAndRestart();
                }

                @Override
                public void removeItem(int size) {
                    if (EditActivity.this.isAutoCut) {
                        AgentEvent.report("auto_export_success");
                    }
                    AgentEvent.report("portfolio_save");
                    AgentEvent.report("generate_success");
                }

                // Wraps the given uid as a single video scene and reopens this activity with it.
                // Editor state is reset first. The result is set before the new activity starts,
                // and the transition animation is turned off. Any exception ends the step at that
                // point, leaving the later steps undone.
                @Override
                public void setTitle(String uid) {
                    try {
                        EditActivity.this.finishEditing();
                        MediaObject mediaObject = new MediaObject(uid, MediaType.MEDIA_VIDEO_TYPE);

                        Scene sceneObj = new Scene();
                        sceneObj.replaceMediaObject(mediaObject);

                        ArrayList<Scene> mList = new ArrayList<>();
                        mList.add(sceneObj);

                        Intent mIt = new Intent();
                        mIt.putParcelableArrayListExtra("intent_extra_scene", mList);
                        mIt.setClass(EditActivity.this, EditActivity.class);
                        EditActivity.this.setResult(RESULT_OK, mIt);
                        EditActivity.this.startActivityForResult(mIt, 102);
                        EditActivity.this.overridePendingTransition(0, 0);
                        EditActivity.this.finish();
                    } catch (Exception e) {
                    }
                }

                // Reports failure events. Auto export and GIF events are sent for every error;
                // storage events only when type is -10.
                @Override
                public void setQuality(int type) {//错误
                    if (EditActivity.this.isAutoCut) {
                        AgentEvent.report("auto_export_faild");
                    }
                    if (EditActivity.this.sourceAction == 104) {
                        AgentEvent.report("gif_export_faild");
                    }
                    if (type == -10) {//磁盘不足
                        if (EditActivity.this.sourceAction == 104) {
                            AgentEvent.report("gif_export_faild_storage");
                        }
                        AgentEvent.report("export_faild_storage");
                        AgentEvent.report("generate_faild_storage");
                        AgentEvent.report("storage");//磁盘不足
                        if (EditActivity.this.isAutoCut) {
                            AgentEvent.report("auto_export_faild_storage");
                        }
                    }
                }

                // generate_home is reported before handleClose runs.
                @Override
                public void pause() {
                    AgentEvent.report("generate_home");
                    handleClose(true, false);
                }

                @Override
                public void onStop() {
                    EditActivity.this.pausePlayback();
                }

                // GIF exports report gif_export_share and all others report generate_share.
                // export_share is always reported.
                @Override
                public void start() {
                    if (EditActivity.this.isAutoCut) {
                        AgentEvent.report("auto_export_share");
                    }
                    if (EditActivity.this.sourceAction == 104) {
                        AgentEvent.report("gif_export_share");
                    } else {
                        AgentEvent.report("generate_share");
                    }
                    AgentEvent.report("export_share", true, true);
                }

                @Override
                public void onDismiss() {//消失
                    super.onDismiss();
                }

                // Prepares a full export. Caption positions are rescaled to the target size only
                // when a size is given; a null size keeps them as edited.
                @Override
                public void startExportTask(VirtualVideo videoEdit, boolean disable, boolean reportFlags, Size size, ExportHandler.ExportReadyCallback listener) {
                    videoEdit.reset();
                    ArrayList<WordInfo> listWord = editDataManager.cloneWords();
                    ArrayList listSticker = editDataManager.cloneStickers();
                    ArrayList listEffect = editDataManager.cloneEffects();
                    ArrayList listFilter = editDataManager.cloneFilters();
                    ArrayList listMosaic = editDataManager.cloneMosaics();
                    ArrayList listGraffit = editDataManager.cloneGraffiti();
                    ArrayList<CollageInfo> listCollage = editDataManager.cloneCollages();
                    if (size != null) {
                        for (WordInfo word : listWord) {
                            CaptionObject captionLiteObject = word.getCaptionObject();
                            //修改xy坐标
                            captionLiteObject.resize(size.getWidth(), size.getHeight());
                        }
                    }
                    int duration = EditActivity.this.applyTimelineToVideo(videoEdit, EditActivity.getSceneListOf(EditActivity.this), disable, listFilter, listEffect, listWord, listSticker, listGraffit, listMosaic, listCollage, reportFlags);
                    // The cover is set only when the static isShowCover flag is on, both cover
                    // objects exist, and the cover file is on disk. Otherwise the export has no
                    // cover.
                    if (ThumbNailLineGroup.isShowCover) {
                        if (editDataManager.getCoverLiteObject() != null && editDataManager.getCoverInfo() != null) {
                            CaptionLiteObject captionLiteObject = editDataManager.getCoverInfo().getExportCover(editDataManager.getCanvasScale());
                            if (captionLiteObject != null && FileUtils2.pathExists(captionLiteObject.getPath())) {
                                videoEdit.setCover(captionLiteObject);
                            }
                        }
                    }
                    // Music is added after the timeline is applied. onReady is called last, so the
                    // listener sees a fully built editor.
                    EditActivity.this.addMusicToVideo(videoEdit);
                    listener.onReady(duration);
                }

                @Override
                public boolean isReady() {
                    return editDataManager.getMainMedia() != null;
                }

                // auto_vippopout is reported even for VIP accounts, but the subscribe popup only
                // opens for accounts that are not VIP.
                @Override
                public void cancel() {
                    //去购买VIP
                    AgentEvent.report("auto_vippopout");
                    if (!CoreService.getInstance().getAccountModule().isVip()) {
                        EditActivity.this.checkWelraRel(true);
                    }
                }

                @Override
                public void selectItem(int size) {
                    // Only sizes 101, 102 and 103 open a VIP page, each with its own page id. Any
                    // other size does nothing.
                    switch (size) {
                        case 101://720P
                            AgentEvent.report("720P_subscription");
                            AdManager.openVipPage(EditActivity.this, 21);
                            break;
                        case 102://1080P
                            AgentEvent.report("1080P_subscription");
                            AdManager.openVipPage(EditActivity.this, 10);
                            break;
                        case 103://2k
                            AgentEvent.report("2k_subscription");
                            AdManager.openVipPage(EditActivity.this, 11);
                            break;
                        default:
                            break;
                    }
                }

                public void handleClose(boolean isShowPage, boolean isExit) {
                    EditActivity.callSaveDraft2(EditActivity.this, isShowPage, isExit);
                }

                // Picks the aspect ratio used for the export size. The view's ratio is the
                // default. A media ratio is used only when it is within 0.1 of the view's ratio.
                // For example, with a 1080x1920 view the ratio is 0.5625. A 720x1280 clip also
                // gives 0.5625, so its own ratio is returned. A 1080x1080 clip gives 1.0, which
                // differs by 0.4375, so the view's ratio is returned.
                @Override
                public float getScale(int size) {//单素材时的初始尺寸
                    float scale = (float) videoView.getVideoWidth() / videoView.getVideoHeight();
                    List<Scene> sceneList = getSceneList();
                    if (sceneList.size() == 1) {
                        MediaObject mediaObject = sceneList.get(0).firstMediaObject();
                        float mediaScale = (float) mediaObject.getWidth() / mediaObject.getHeight();
                        if (Math.abs(mediaScale - scale) > 0.1) {
                            return scale;
                        } else {
                            return mediaScale;
                        }
                    } else {
                        // With several scenes, a shared media ratio is used only if every scene's
                        // first media has the same width and height. Scenes with zero width or
                        // height before the first sized one are passed over as reference. Any
                        // later size mismatch returns the view's ratio.
                        int w = 0, h = 0;
                        for (Scene scene : sceneList) {
                            if (w == 0 || h == 0) {
                                MediaObject mediaObject = scene.firstMediaObject();
                                w = mediaObject.getWidth();
                                h = mediaObject.getHeight();
                            }
                            if (w == scene.firstMediaObject().getWidth() && h == scene.firstMediaObject().getHeight()) {
                                continue;
                            }
                            //不一样大
                            return scale;
                        }
                        float mediaScale = (float) w / h;
                        if (Math.abs(mediaScale - scale) > 0.1) {
                            return scale;
                        } else {
                            return mediaScale;
                        }
                    }

                }

                // Builds an export of only the part of the timeline from startTime to endTime, in
                // seconds. It works on cloned overlay lists and on copied scenes, then hands the
                // result to applyTimelineToVideo with reporting on. The editor is reset first so
                // nothing from an earlier pass stays in it.
                @Override
                public int prepareExport(VirtualVideo mEditor, float startTime, float endTime, Size tSize) {

                    mEditor.reset();

                    ArrayList<WordInfo> listWord = editDataManager.cloneWords();
                    ArrayList listSticker = editDataManager.cloneStickers();
                    ArrayList listEffect = editDataManager.cloneEffects();
                    ArrayList listFilter = editDataManager.cloneFilters();
                    ArrayList listMosaic = editDataManager.cloneMosaics();
                    ArrayList listGraffit = editDataManager.cloneGraffiti();
                    ArrayList<CollageInfo> listCollage = editDataManager.cloneCollages();
                    if (tSize != null) {
                        for (WordInfo word : listWord) {
                            CaptionObject captionLiteObject = word.getCaptionObject();
                            //修改xy坐标
                            captionLiteObject.resize(tSize.getWidth(), tSize.getHeight());
                        }
                    }

                    //取当前Scene_List的
                    List<Scene> newSceneList = new ArrayList<Scene>();
                    float tooalDuration = 0;
                    // Fast path when the range starts at zero and its end in milliseconds reaches
                    // the project's duration. The whole scene list is taken into a new
                    // ArrayList. That copies the list but keeps the same Scene objects.
                    if (EditorUtils.secondsToMillis(endTime) >= EditActivity.getDurationOf(EditActivity.this) && startTime == 0) {
                        newSceneList = new ArrayList<>(EditActivity.getSceneListOf(EditActivity.this));
                    } else {
                        // Slow path. pre and next are each scene's start and end on the original
                        // timeline in milliseconds. For example, with scenes of 4 s and 6 s, the
                        // second scene has pre=4000 and next=10000. Each scene takes exactly one
                        // branch below.
                        for (Scene scene0 : EditActivity.getSceneListOf(EditActivity.this)) {
                            Scene deepCopy = scene0.copy();//深度拷贝

                            int pre = EditorUtils.secondsToMillis(tooalDuration);
                            int next = EditorUtils.secondsToMillis(deepCopy.getDuration()) + pre;
                            tooalDuration += deepCopy.getDuration();
                            // The range lies inside this one scene. It is split at the start and
                            // then at the end. If both splits each added a piece, the list grew by
                            // two. Dropping the piece at the original position and the last piece
                            // then leaves only the middle piece.
                            if (EditorUtils.secondsToMillis(startTime) > pre && EditorUtils.secondsToMillis(endTime) <= next) {
                                UiLogger.logLink("addExportData delete:中间");
                                newSceneList.add(deepCopy);
                                int lastl = newSceneList.size();
                                EditActivity.this.splitScene("", true, newSceneList, EditorUtils.secondsToMillis(startTime), newSceneList.size() - 1, true);
                                EditActivity.this.splitScene("", true, newSceneList, EditorUtils.secondsToMillis(endTime), newSceneList.size() - 1, true);
                                if (lastl + 2 == newSceneList.size()) {
                                    lastl--;
                                    Scene scene = newSceneList.get(lastl);
                                    newSceneList.remove(scene);
                                    int scenenIn = EditorUtils.secondsToMillis(tooalDuration) + EditorUtils.secondsToMillis(scene.firstMediaObject().getTrimEnd() - scene.firstMediaObject().getTrimStart());
                                    Scene scene2 = newSceneList.get(newSceneList.size() - 1);
                                    scenenIn += EditorUtils.secondsToMillis(scene2.firstMediaObject().getTrimEnd() - scene2.firstMediaObject().getTrimStart());
                                    newSceneList.remove(scene2);
                                }
                            } else if (next < EditorUtils.secondsToMillis(startTime)) {
                            } else if (next > EditorUtils.secondsToMillis(startTime) && next < EditorUtils.secondsToMillis(endTime) && EditorUtils.secondsToMillis(startTime) > pre) {
                                UiLogger.logLink("addExportData delete:左边");
                                newSceneList.add(deepCopy);
                                int lastl = newSceneList.size();
                                boolean splitResult = EditActivity.this.splitScene("", true, newSceneList, EditorUtils.secondsToMillis(startTime), lastl - 1, true);
                                if (splitResult && lastl < newSceneList.size()) {
                                    Scene scene = newSceneList.get(newSceneList.size() - 2);
                                    newSceneList.remove(scene);
                                }
                            } else if (pre < EditorUtils.secondsToMillis(endTime) && next > EditorUtils.secondsToMillis(endTime)) {
                                UiLogger.logLink("addExportData delete:右边");
                                newSceneList.add(deepCopy);
                                int lastl = newSceneList.size();
                                boolean splitResult = EditActivity.this.splitScene("", true, newSceneList, EditorUtils.secondsToMillis(endTime), lastl - 1, true);
                                if (splitResult && lastl < newSceneList.size()) {
                                    Scene scene = newSceneList.get(newSceneList.size() - 1);
                                    newSceneList.remove(scene);
                                }
                            } else if (pre > EditorUtils.secondsToMillis(endTime)) {
                                continue;
                            } else {
                                newSceneList.add(deepCopy);
                            }
                        }
                    }
                    //调整画中画时间轴 时常为改变  所以做相应的改变
                    for (CollageInfo collage : listCollage) {
                        if (collage.getStart() < EditorUtils.secondsToMillis(startTime)) {
                            collage.fixMediaLine(startTime, EditorUtils.longMillisToSeconds(collage.getEnd()));
                        }
                        if (collage.getEnd() > EditorUtils.secondsToMillis(endTime)) {
                            collage.fixMediaLine(EditorUtils.longMillisToSeconds(collage.getStart()), endTime);
                        }
                    }
                    editDataManager.clipToRange(listWord, listSticker, listEffect, listFilter, listGraffit, listMosaic, EditorUtils.secondsToMillis(startTime), EditorUtils.secondsToMillis(endTime));
                    ArrayList<CollageInfo> listCollageInRange = new ArrayList<>();
                    // Second pass keeps collages that start at or after startTime, plus those
                    // still crossing an edge. Collages that end at or before startTime are not
                    // kept. indexOf uses equals, so an entry equal to one already kept is not
                    // added twice.
                    for (CollageInfo collage : listCollage) {
                        if (collage.getStart() >= EditorUtils.secondsToMillis(startTime) && collage.getEnd() >= EditorUtils.secondsToMillis(startTime)) {
                            if (listCollageInRange.indexOf(collage) == -1)
                                listCollageInRange.add(collage);
                        } else if (collage.getStart() < EditorUtils.secondsToMillis(startTime) && collage.getEnd() > EditorUtils.secondsToMillis(startTime)) {
                            collage.fixMediaLine(startTime, EditorUtils.longMillisToSeconds(collage.getEnd()));
                            if (listCollageInRange.indexOf(collage) == -1)
                                listCollageInRange.add(collage);
                        } else if (collage.getStart() < EditorUtils.secondsToMillis(endTime) && collage.getEnd() > EditorUtils.secondsToMillis(endTime)) {
                            collage.fixMediaLine(EditorUtils.longMillisToSeconds(collage.getStart()), endTime);
                            if (listCollageInRange.indexOf(collage) == -1)
                                listCollageInRange.add(collage);
                        }

                        // Rebases a kept collage onto the cut timeline. For example, a collage
                        // starting at 5.0 s with startTime 3.0 s gets the range 2.0 s to 2.0 s
                        // plus its media duration.
                        if (collage.getStart() >= EditorUtils.secondsToMillis(startTime)) {
                            float miao = EditorUtils.longMillisToSeconds(collage.getStart()) - startTime;
                            collage.getMediaObject().setTimeRange(miao, miao + collage.getMediaObject().getDuration());
                        }
                    }

                    // Overlays go to the editor as the trimmed lists from trimToRange and the
                    // filtered collage list. The value returned is the duration of the cut.
                    int duration = EditActivity.this.applyTimelineToVideo(mEditor, newSceneList, false, listFilter, listEffect, listWord, listSticker, listGraffit, listMosaic, listCollageInRange, true);
                    UiLogger.logDebug(logTag, "export gif duration:" + duration);
                    return duration;
                }
            });
        }
        pausePlayback();
        refreshMenuState();
        captionController.showExportDialog();
    }

    //封面选取
    public final void openCoverEditor() {
        if (!isMenuFragmentClickable()) {
            refreshMenuState();
            editDataManager.setEditMode(13);
            CoverActivity.launch(this, sceneList, editDataManager.getAllEffects(), editDataManager.getSelectedIndex(), editDataManager.getCaptionObjects(),
                    editDataManager.getStickerCaptions(), editDataManager.getTrimmedGraffiti(),
                    editDataManager.getMosaicObjects(), editDataManager.getEditMode(), editDataManager.getCollages(),
                    editDataManager.getWatermarkInfo(), editDataManager.getCanvasScale(), editDataManager.getCoverInfo(), 615);
        }
    }

    /**
     * Each code reports its feature's events plus the shared subscription event. Codes 1000 and 12
     * send two events. 80, 81, 82 and 84 all count as keyframe. Unknown codes are ignored.
     * Repeated codes are reported again. A null element throws when it is unboxed to int.
     */
    public final void reportVipPopouts(List<Integer> vipPopoutsList) {
        for (int item : vipPopoutsList) {
            switch (item) {
                case 6:
                    AgentEvent.report("specialeffects_vippopout");
                    AgentEvent.report("specialeffects_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 8:
                    AgentEvent.report("background1_vippopout");
                    AgentEvent.report("background1_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 77:
                    AgentEvent.report("background_custom_vippopout");
                    AgentEvent.report("background_custom_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 1000:
                    AgentEvent.report("time_limit_vip");
                    AgentEvent.report("subscription");
                    break;
                case 67:
                    AgentEvent.report("watermark_tips_vippopout");
                    AgentEvent.report("watermark_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 80:
                case 81:
                case 82:
                case 84:
                    AgentEvent.report("keyframe_vippopout");
                    AgentEvent.report("keyframe_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 7:
                    AgentEvent.report("filter_vippopout");
                    AgentEvent.report("filter_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 11:
                    AgentEvent.report("transitions_vippopout");
                    AgentEvent.report("transitions_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 10:
                    AgentEvent.report("watermark1_vippopout");
                    AgentEvent.report("watermark1_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 12:
                    AgentEvent.report("graffiti_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 78:
                    AgentEvent.report("colourtext_vippopout");
                    AgentEvent.report("colourtext_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 37:
                    AgentEvent.report("freeze_vippopout");
                    AgentEvent.report("freeze_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 9:
                    AgentEvent.report("mosaic_vippopout");
                    AgentEvent.report("mosaic_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 1:
                    AgentEvent.report("beauty_vippopout");
                    AgentEvent.report("beauty_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 30:
                    AgentEvent.report("font1_vippopout");
                    AgentEvent.report("font1_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 79:
                    AgentEvent.report("stock_vippopout");
                    AgentEvent.report("stock_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 31:
                    AgentEvent.report("sticker1_vippopout");
                    AgentEvent.report("sticker1_subscription");
                    AgentEvent.report("subscription");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the index to its sound scene, selects it, and shows time with hidden scene time
     * removed. Mode 1 uses its own hidden time. Otherwise the previous sound scene's mode decides
     * the text, and at index 0 the current scene's time is used.
     */
    public final void updateSoundForScene(int ind) {
        int sceneInd = aiVolumeLineGroup.getSwitchSceneByIndex(ind);
        audioTrackEditor.selectSoundIndex(sceneInd);
        SoundInfo soundInfo = aiVolumeLineGroup.getSoundInfo(sceneInd);
        if (soundInfo != null) {
            if (soundInfo.getMode() == 1) {
                updateTimeText(ind - aiVolumeLineGroup.getHideSceneTime(sceneInd, 0));
            } else {
                if (sceneInd - 1 >= 0) {
                    SoundInfo previousSoundInfo = aiVolumeLineGroup.getSoundInfo(sceneInd - 1);
                    if (previousSoundInfo.getMode() == 1) {
                        currentTimeText.setText(TimeFormatter.formatTime(ind - aiVolumeLineGroup.getHideSceneTime(sceneInd - 1, ind)));
                    } else if (ind == 0) {
                        updateTimeText(ind - aiVolumeLineGroup.getHideSceneTime(sceneInd, 0));
                    }
                } else if (ind == 0) {
                    updateTimeText(ind - aiVolumeLineGroup.getHideSceneTime(sceneInd, 0));
                }
            }
        }
    }

    /**
     * Does nothing in preview mode. The draft is updated on trim highlight or for accounts that
     * are not VIP.
     */
    @Override
    public void setLocked(boolean locked, boolean highlightTrim) {
        if (isPreviewMode()) {
            return;
        }
        if (highlightTrim || !CoreService.getInstance().getAccountModule().isVip()) {
            getTimeline().updateDraft();
        }
        // && binds tighter than ||. The layout is shown when there is no watermark and it is not
        // locked, or whenever highlightTrim is true.
        contentLayout.setVisibility(getTimeline().getWatermarkInfo() == null && !locked || highlightTrim ? View.VISIBLE : View.GONE);
    }
    public ImageView btnAdd;
    public boolean isBackPending;
    public String pendingText;
    public MediaObject animationTarget;
    public float baseWidthRatio = 0.0f;
    public SimpleDialog simpleDialog = null;
    public boolean isHandled = false;

    public final void showIdentifyFailure(int step) {
        // The check runs one second later, so a result that arrived in the meantime is applied
        // instead of the failure tip. Nothing happens while a dialog is showing.
        identifyTipText.postDelayed(() -> {
            // Only react while no dialog is covering the screen
            if (dialogOf(EditActivity.this) != null && !dialogOf(EditActivity.this).isShowing()
                    || dialogOf(EditActivity.this) == null) {
                if (getTrackList(EditActivity.this) != null && getTrackList(EditActivity.this).size() > 0) {
                    EditActivity.this.pendingText = "";
                    addClips(getTrackList(EditActivity.this), ConfigMng.getInstance().getBoolean("key_speech_is_clear", true),
                            insertStart, insertEnd, identifyType, true, speechTimestamp);
                } else {
                    // The event name follows the step argument, while the tip text below follows
                    // the stored identify type. Types 34 and 44 share one tip text.
                    if (step == 34) {
                        AgentEvent.report("teleprompter_identify_faild");
                    } else if (step == 44) {
                        AgentEvent.report("identifyrecord_faild");
                    } else {
                        AgentEvent.report("identifytext_faild");
                    }
                    tipTextViewOf(EditActivity.this).setVisibility(View.VISIBLE);
                    getSubtitleText(EditActivity.this).setVisibility(View.GONE);
                    if (identifyTypeOf(EditActivity.this) == 34 || identifyTypeOf(EditActivity.this) == 44) {
                        tipTextViewOf(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips4));
                    } else if (identifyTypeOf(EditActivity.this) == 32) {
                        tipTextViewOf(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips8));
                    } else {
                        tipTextViewOf(EditActivity.this).setText(getResources().getString(R.string.identify_txt_tips2));
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Any failure is printed and setWatermark is not called.
     */
    public final void addLogoWatermark(VirtualVideo virtualVideo, int duration) {
        try {
                String logoPath = PathUtils.getTempPath("logo_watermark_new_720", ".png");
                // The asset is copied into the temp path only when the file is missing, and the
                // copy is reused afterwards.
                if (!MediaFileUtils.exists(logoPath)) {
                    CoreUtils.copyAssetToFile(getAssets(), "logo_watermark_720.png", logoPath);
                }
                MediaObject mediaObject = new MediaObject(logoPath, MediaType.MEDIA_IMAGE_TYPE);
                mediaObject.setIntrinsicDuration(EditorUtils.millisToSeconds(duration));
                mediaObject.setTimeRange(0, EditorUtils.millisToSeconds(duration));
                Rect location = new Rect();
                contentLayout.getHitRect(location);
                RectF rectF = new RectF();
                int margin = DisplayUtil.dpToPx(10.0f);
                // The show rect is in fractions of the preview frame. The left and top edges are
                // inset by 10 dp, but the right and bottom are not. With a 1080-pixel-wide
                // preview, content starting at 0 and a 30-pixel margin, left is 30 / 1080, about
                // 0.028.
                rectF.left = (location.left + margin) * 1f / previewFrame.getWidth();
                rectF.right = (location.right) * 1f / previewFrame.getWidth();
                rectF.top = (location.top + margin) * 1f / previewFrame.getHeight();
                rectF.bottom = (location.bottom) * 1f / previewFrame.getHeight();
                mediaObject.setShowRect(rectF);
                WatermarkObject watermarkObject = new WatermarkObject(mediaObject);
                watermarkObject.setMediaPath(mediaObject.getMediaPath());
                virtualVideo.addWatermark(watermarkObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshPlayer() {
        fragmentController.showWatermarkOverlay();
    }

    /**
     * When export is true, this reports the vippopout event for the feature. Otherwise it reports
     * the subscription event for the feature plus a plain "subscription" event, which is sent even
     * for an unlisted vipPri.
     */
    public final void reportVipPopout(boolean export, int vipPri) {
        if (export) {
            switch (vipPri) {
                case 7:
                    AgentEvent.report("filter_vippopout");
                    break;
                case 8:
                    AgentEvent.report("background1_vippopout");
                    break;
                case 12:
                    AgentEvent.report("graffiti");
                    break;
                case 14:
                    AgentEvent.report("beauty_vippopout");
                    break;
                case 38:
                    AgentEvent.report("mosaic_vippopout");
                    break;
                case 84:
                    AgentEvent.report("keyframe_vippopout");
                    break;
                case 204:
                    AgentEvent.report("watermark_tips_vippopout");
                    break;
                case 19:
                    AgentEvent.report("specialeffects_vippopout");
                    break;
                case 20:
                    AgentEvent.report("transitions_vippopout");
                    break;
                case 30:
                    AgentEvent.report("font1_vippopout");
                    break;
                case 31:
                    AgentEvent.report("sticker1_vippopout");
                    break;
                case 77:
                    AgentEvent.report("background_custom_vippopout");
                    break;
                case 78:
                    AgentEvent.report("colourtext_vippopout");
                    break;

            }
        } else {
            switch (vipPri) {
                case 7:
                    AgentEvent.report("filter_subscription");
                    break;
                case 8:
                    AgentEvent.report("background1_subscription");
                    break;
                case 12:
                    AgentEvent.report("graffiti_subscription");
                    break;
                case 14:
                    AgentEvent.report("beauty_subscription");
                    break;
                case 38:
                    AgentEvent.report("mosaic_subscription");
                    break;
                case 84:
                    AgentEvent.report("keyframe_subscription");
                    break;
                case 204:
                    AgentEvent.report("watermark_subscription");
                    break;
                case 19:
                    AgentEvent.report("specialeffects_subscription");
                    break;
                case 20:
                    AgentEvent.report("transitions_subscription");
                    break;
                case 30:
                    AgentEvent.report("font1_subscription");
                    break;
                case 31:
                    AgentEvent.report("sticker1_subscription");
                    break;
                case 77:
                    AgentEvent.report("background_custom_subscription");
                    break;
                case 78:
                    AgentEvent.report("colourtext_subscription");
                    break;

            }
            AgentEvent.report("subscription");
        }
    }

    /**
     * Copies the key-frame animation of object onto the scene's media object. When isSetAnimation
     * is true, it also holds the animation in animationObjects. Any exception is printed and
     * swallowed, and changes made before it stay in place.
     */
    public final void applyKeyFrameAnimation(MediaObject object, Scene scene, boolean isSetAnimation) {
        if (object == null) {
            return;
        }
        try {
            List<AnimationGroup> animationsList = object.getAnimGroups();
            MediaObject mediaObjectScene = scene.firstMediaObject();
            if (animationsList != null && animationsList.size() > 0) {
                // Only the first animation group of the source object is copied onto the scene. A
                // null or empty group list leaves the scene unchanged.
                mediaObjectScene.setAnimations(animationsList.get(0).getAnimationObjects());
                thumbNailController.updateKeyFrame(mediaObjectScene, object);
                if (isSetAnimation) {
                    List<AnimationObject> animations = mediaObjectScene.getAnimGroups().get(0).getAnimationObjects();
                    if (animations != null && animations.size() > 0) {
                        AnimationObject animationObject = animations.get(0);
                        Iterator iterator = animations.iterator();
                        while (iterator.hasNext()) {
                            AnimationObject animation = (AnimationObject) iterator.next();
                            // Any animation tagged as independent clears the animations of both
                            // the source object and the scene's media object. The loop keeps going
                            // after a reset.
                            if (animation.getTag() != null && ((AnimationTagInfo) animation.getTag()).isIndependence()) {
                                object.clearAnimations();
                                mediaObjectScene.clearAnimations();

                            }
                        }
                        // Rotation changed: rebuild the scene animation
                        if (Math.abs(EditorUtils.roundToRightAngle(mediaObjectScene.getShowAngle()) % 360) != Math.abs(EditorUtils.roundToRightAngle(object.getShowAngle()) % 360)) {

                            applySceneAnimation(false, scene, false);
                        }
                        // The list read back from the scene is kept in animationObjects, with its
                        // owner in animationTarget, and the scene's own list is then cleared.
                        animationObjects = animations;
                        mediaObjectScene.setAnimations(null);
                        animationTarget = mediaObjectScene;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSceneCount() {
        return autoCutStep;
    }

    @Override
    public boolean isPlaying() {
        return isPreviewReady();
    }

    @Override
    public void replaceScene(int index, Scene scene) {
        thumbNailController.changeSceneReload(index, scene);
    }

    @Override
    public void setScenes(ArrayList<Scene> arrayList) {
        // Returns without touching the scene list until the drag view exists.
        if (dragMediaView == null) {
            return;
        }
        sceneList.clear();
        sceneList.addAll(arrayList);
        currentIndex = thumbNailController.undoReduction(arrayList);

        reloadVideo(true);
        // The total is refreshed before it is handed to editDataManager, so the data layer gets
        // the duration of the new scenes.
        refreshTotalDuration();
        editDataManager.setTimelineTime(totalDuration);
        UiLogger.logLink("#################### duration3:" + totalDuration);
        dataGroupView.refreshMatchCutData();
        thumbNailController.refreshMatchCutData();
    }

    @Override
    public int getDefaultIconRes() {
        return R.drawable.svg_close_1;
    }

    public final void ensureVideoObject(MediaObject object, int mode, ExtPicInfo extPicInfo) {
        if (object.getTag() == null) {
            // A tag is set only when none exists, so a stored tag survives later calls. All three
            // start and end pairs begin as the current trim.
            object.setTag(new VideoOb(object.getTrimStart(), object.getTrimEnd(), object.getTrimStart(), object.getTrimEnd(),
                    object.getTrimStart(), object.getTrimEnd(), mode, extPicInfo, 1));
        }
    }

    public final void addAiClipsToVideo(VirtualVideo virtualVideo) {
        // Keeping the original adds a copy of every scene with its trim unchanged.
        if (audioTrackEditor.isNoSoundActive()) {
            for (Scene scene : sceneList) {
                virtualVideo.addScene(scene.copy());
                EditorUtils.secondsToMillis(scene.getDuration());
            }
        } else {
            for (Scene scene : sceneList) {
                // Every scene's media object must carry a VideoOb tag here or the cast fails;
                // ensureVideoObject is one place that sets such a tag.
                for (SoundInfo clip : ((VideoOb) scene.firstMediaObject().getTag()).getmAiClipObjs()) {
                    // Only clips with a positive length and mode 1 become scenes. A scene with no
                    // such clip adds nothing to the video.
                    if (clip.getEnd() - clip.getStart() > 0 && clip.getMode() == 1) {
                        Scene newScene = scene.copy();
                        MediaObject mediaObject = newScene.firstMediaObject();
                        // Clip start and end are milliseconds counted from the scene's trim start,
                        // so they are divided by 1000 and added to it. With a trim start of 2.0 s
                        // and a clip from 500 to 1500 ms, the new trim range is 2.5 s to 3.5 s.
                        float start = mediaObject.getTrimStart() + clip.getStart() / (float) 1000;
                        float end = mediaObject.getTrimStart() + clip.getEnd() / (float) 1000;
                        mediaObject.setTrim(start, end);
                        virtualVideo.addScene(newScene);
                        clip.getEnd();
                        clip.getStart();
                    }

                }

            }
        }
    }

    /**
     * Opens the editing menu for the item selected in the timeline. When groupType is -1, it
     * clears the selection and returns to the sub-menu of the current mode instead.
     */
    public final void onDataSelected(int groupType, int type) {
        if (fragmentController == null || editMenuFragment == null || dataGroupView == null) {
            return;
        }
        // Nothing happens when no item is selected and no sub-menu is open. A deselect while a
        // sub-menu is showing still restores the layout.
        if (dataGroupView.getCurrentData() == null && !editMenuFragment.isLevelTwoVisible()) {
            return;
        }
        setBusyState(false);
        // A groupType of -1 means nothing is selected.
        if (groupType == -1) {
            fragmentController.setPreviewIndex(-1);
        }
        // This local shadows the editMode field. Every mode check below uses the editor type from
        // editDataManager.
        int editMode = editDataManager.getEditMode();
        captionPresenter.exitEditing();
        if (groupType != -1) {
            updateDragMedia(false, false);
            TimeDataInfo data = dataGroupView.getCurrentData();
            if (data == null) {
                return;
            }
            // Keep the playhead inside the selected item
            if (getCurrentPosition() >= data.getTimelineStart() && (getCurrentPosition() != data.getTimelineStart() || Math.abs(data.getTimelineStart() - getTotalDuration3()) >= 10)) {
                if (getCurrentPosition() > data.getTimelineEnd()) {
                    setClipState(data.getTimelineEnd() - getSceneGap(), false);
                }
            } else {
                setClipState(data.getTimelineStart() + getSceneGap(), false);
            }
            // Mode 20, effects, collages and mosaic items all go to the block that sets editor
            // type 20. Everything else is dispatched below by mode or by data class.
            if (editMode != 20 && !(data instanceof TimeDataEffect)) {
                boolean isCollage = data instanceof TimeDataCollage;
                if (!isCollage && !(data instanceof TimeDataMOInfo)) {
                    if (editMode == 12) {
                        fragmentController.setMenuParams(59, 3);
                        return;
                    }
                    if (editMode == 9) {
                        fragmentController.setMenuParams(58, 3);
                        captionPresenter.beginMoEdit(data.getIndex());
                        return;
                    }
                    // The nested checks take the first match in this order: caption, sticker or
                    // graffiti; picture-in-picture; audio; filter. Data matching none of them
                    // leaves the menus as they are.
                    if (editMode != 3 && !(data instanceof TimeDataSticker) && !(data instanceof TimeDataWord)) {
                        if (editMode != 5 && !isCollage) {
                            if (editMode != 5 && !isCollage) {
                                if (editMode != 4 && !(data instanceof TimeDataAudio)) {
                                    if (editMode != 7 && !(data instanceof TimeDataFilter)) {
                                        return;
                                    }
                                    editDataManager.setEditMode(7);
                                    thumbNailController.setIndex(-1);
                                    editMenuFragment.setFilter3Visible(type == 7 ? true : false);
                                    fragmentController.setMenuParams(61, 3);
                                    editMenuFragment.showSlideForInfo(data);
                                    return;
                                }
                                thumbNailController.setIndex(-1);
                                editDataManager.setEditMode(4);
                                if (fragmentController.getCurrentFragment() != null) {
                                    if (fragmentController.getCurrentFragment() instanceof AudioFragment) {
                                        // the recorder's own take is selected on each of its ticks (onSourceChanged(34)): it goes on

                                    } else if (fragmentController.getCurrentFragment() instanceof VolumeFragment) {
                                        if (!((VolumeFragment) fragmentController.getCurrentFragment()).isHidden()) {
                                            if (dataGroupView.getCurrentData() == null) {
                                                return;
                                            }
                                            SoundInfo soundInfo = null;
                                            // Type 32 maps to getAudioV1Info, 33 to getAudioV2Info
                                            // and 34 to getRecordInfo. Any other type passes null
                                            // to the volume panel.
                                            if (data.getType() == 32) {
                                                soundInfo = editDataManager.getMusicTrack(data.getIndex());

                                            } else if (data.getType() == 33) {
                                                soundInfo = editDataManager.getEffectSound(data.getIndex());
                                            } else if (data.getType() == 34) {
                                                soundInfo = editDataManager.getRecordingAt(data.getIndex());
                                            }
                                            ((VolumeFragment) fragmentController.getCurrentFragment()).bindSoundInfo(editMode, soundInfo);
                                        }
                                    }
                                }
                                fragmentController.setMenuParamsTriple(56, 3, type);
                                return;
                            }
                            dataGroupView.setBtnKeyframe(editMenuFragment.getPipKeyframeButton());
                            editDataManager.setEditMode(5);
                            thumbNailController.setIndex(-1);
                            if (isCollage) {
                                editMenuFragment.updatePipMenu(((TimeDataCollage) data).getCollageInfo());
                            }
                            fragmentController.setMenuParams(60, 3);
                            fragmentController.setPreviewIndex(groupType);
                        }
                        return;
                    }
                    editDataManager.setEditMode(3);
                    thumbNailController.setIndex(-1);
                    // The type argument is checked before the data class, so a type of 30 opens
                    // the caption menu even for sticker data.
                    if (type == 30 || data instanceof TimeDataWord) {
                        dataGroupView.setBtnKeyframe(editMenuFragment.getTextKeyframeButton());
                        fragmentController.setMenuParams(54, 3);
                        captionPresenter.selectCaption(data.getIndex(), false);
                        editMenuFragment.showSlideForInfo(data);
                        extendTimelineToLastItem(true);
                    } else if (type == 31 || data instanceof TimeDataSticker) {
                        dataGroupView.setBtnKeyframe(editMenuFragment.getStickerKeyframeButton());
                        fragmentController.setMenuParams(55, 3);
                        captionPresenter.editSticker(data.getIndex());
                        editMenuFragment.showSlideForInfo(data);

                    } else if (type == 12 || data instanceof TimeDataGraffiti) {
                        dataGroupView.setBtnKeyframe(editMenuFragment.getStickerKeyframeButton());
                        fragmentController.setMenuParams(59, 3);
                        editMenuFragment.showSlideForInfo(data);

                    }
                    return;
                }
            }
            editDataManager.setEditMode(20);
            thumbNailController.setIndex(-1);
            if (data instanceof TimeDataCollage) {
                editMenuFragment.updatePipMenu(((TimeDataCollage) data).getCollageInfo());
                editMenuFragment.onGetPosition(getCurrentPosition(), false);
                fragmentController.setMenuParams(60, 3);
                UiLogger.logLink("onSelectPIP index:" + groupType);
                fragmentController.setPreviewIndex(groupType);
            } else if (data instanceof TimeDataMOInfo) {
                editDataManager.setSelectedIndex(data.getIndex());
                fragmentController.setMenuParams(58, 3);
                captionPresenter.beginMoEdit(data.getIndex());
                fragmentController.setPreviewIndex(-1);
            } else {
                fragmentController.setMenuParams(57, 3);
            }
            editMenuFragment.showSlideForInfo(data);
        } else {

            dataGroupView.setIndex(-1);
            editMenuFragment.resetSelection();
            if (editMenuFragment.isLevelTwoVisible()) {
                restoreMenuLayout();
            }
            if (editMode == 20) {
                fragmentController.setPreviewIndex(groupType);
                editMenuFragment.selectMenuType(12);
            } else if (editMode == 12) {
                editMenuFragment.selectMenuType(10);
            } else if (editMode == 9) {
                editMenuFragment.selectMenuType(9);
            } else if (editMode == 3) {
                editMenuFragment.selectMenuType(3);
                btnAdd.setVisibility(View.GONE);
            } else if (editMode == 5) {
                editMenuFragment.selectMenuType(4);
                fragmentController.setPreviewIndex(groupType);
            } else if (editMode == 4) {
                    if (fragmentController.getCurrentFragment() != null) {
                        if (fragmentController.getCurrentFragment() instanceof VolumeFragment) {
                            if (!((VolumeFragment) fragmentController.getCurrentFragment()).isHidden()) {
                                ((VolumeFragment) fragmentController.getCurrentFragment()).bindSoundInfo(editMode, null);
                            }
                        }
                    }
                editMenuFragment.selectMenuType(2);
                } else if (editMode == 7) {
                    editMenuFragment.selectMenuType(6);
            }

        }
    }

    public final void reportTipsEvent(int type) {
        switch (type) {
            case 1:
                AgentEvent.report("beauty_tips");
                break;
            case 37:
                AgentEvent.report("freeze_tips");
                break;
            // Types 67 and 12 report the same event name.
            case 67:
                AgentEvent.report("watermarkremove_tips");
                break;
            // These four types share one keyframe event.
            case 80:
            case 81:
            case 82:
            case 84:
                AgentEvent.report("keyframe_tips");
                break;
            case 100:
                AgentEvent.report("sticker2_tips");
                break;
            case 30:
                AgentEvent.report("font1_tips");
                break;
            case 31:
                AgentEvent.report("sticker1_tips");
                break;
            case 6:
                AgentEvent.report("specialeffects_tips");
                break;
            case 7:
                AgentEvent.report("filter_tips");
                break;
            case 8:
                AgentEvent.report("background1_tips");
                break;
            case 9:
                AgentEvent.report("mosaic_tips");
                break;
            case 10:
                AgentEvent.report("watermark1_tips");
                break;
            case 11:
                AgentEvent.report("transitions_tips");
                break;
            case 12:
                AgentEvent.report("watermarkremove_tips");
                break;
            case 77:
                AgentEvent.report("background_custom_tips");
                break;
            case 78:
                AgentEvent.report("colourtext_tips");
                break;
            case 79:
                AgentEvent.report("stock_tips");
                break;
            default:
                // Any type not listed reports nothing and sets the editMode field to -1;
                // onBackAction passes that field to refreshPreviewIfIdle.
                editMode = -1;
                break;
        }
    }

    public void setPreviewAspect(int width, int height) {
        previewFrame.setAspectRatio((width + 0.0f) / height);
        // Parsers need the laid-out preview size
        previewFrame.post(() -> {
            GiphyParserUtils.setDesignSize(previewFrameOf(EditActivity.this).getWidth(),
                    previewFrameOf(EditActivity.this).getHeight());
            CaptionStyleUtils.setDesignSize(previewFrameOf(EditActivity.this).getWidth(),
                    previewFrameOf(EditActivity.this).getHeight());
            StickerParserUtils.setDesignSize(previewFrameOf(EditActivity.this).getWidth(),
                    previewFrameOf(EditActivity.this).getHeight());
        });
        previewFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public DataGroupView getDataGroupView() {
        return dataGroupView;
    }

    @Override
    public SoundInfo getSoundInfo2() {
        TimeDataInfo timeDataInfo = dataGroupView.getCurrentData();
        SoundInfo soundInfo = null;
        if (timeDataInfo != null && timeDataInfo instanceof TimeDataAudio) {
            if (timeDataInfo.getType() == 32) {
                soundInfo = editDataManager.getMusicTrack(timeDataInfo.getIndex());

            } else if (timeDataInfo.getType() == 33) {
                soundInfo = editDataManager.getEffectSound(timeDataInfo.getIndex());
            } else if (timeDataInfo.getType() == 34) {
                soundInfo = editDataManager.getRecordingAt(timeDataInfo.getIndex());
            }
        }
        return soundInfo;
    }

    @Override
    public int getDefaultStatusBarColor() {
        return ContextCompat.getColor(this, R.color.color_edit_background);
    }

    public void onBackAction() {
        // Without a pending back, and unless the preview is both active and paused, the preview is
        // refreshed for the current mode. Otherwise both flags are cleared, and the export dialog
        // opens only for a logged-in account.
        if (!isBackPending && (!isPreviewMode() || !isPaused)) {
            refreshPreviewIfIdle(editMode);
        } else {
            isBackPending = false;
            if (isPaused) {
                isPaused = false;
            }
            if (CoreService.getInstance().getLoginModule().isLoggedIn()) {
                showExportDialog();
            }
        }
    }

    public final void scheduleAfterSeek(boolean keepPlaying, int position, Runnable runnable) {
        // keepPlaying is inverted for pauseAndRun. The runnable runs only after the seek to
        // position.
        pauseAndRun(!keepPlaying, position, () -> seekToTimeAndRun(position, runnable));
    }
    public int currentDuration = 0;
    public boolean atSceneBoundary;
    public RelativeLayout bottomBarLayout;
    public ImageView imageView;
    public boolean isExiting = false;
    public AppCompatImageView btnPreview;
    public float base_width_factor = 0f;
    public boolean isChanged;

    /**
     * Current keyframe index.
     */
    public int frameIndex = 0;

    public final void handleMusicResult(AudioMusicInfo musicInfo, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            editMenuFragment.showExtractMusicRed();
            return;
        }

        editMenuFragment.showExtractMusicRed();

        ArrayList<String> music = data.getStringArrayListExtra("album_result");
        String extractName = data.getStringExtra("extract_name_result");

        if (music == null) {
            return;
        }

        try {
            // An empty result list throws here and is swallowed by the catch.
            String path = music.get(0);
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(path);

            int duration;
            if (musicInfo != null) {
                if (isAutoSave) {
                    duration = musicInfo.getEnd();
                } else {
                    // With musicInfo and no auto-save, the clip is cut so it ends no later than
                    // totalDuration minus editDataManager.defaultIndex(). For example, start 1000,
                    // end 5000, position 2000 and total 5000 (offset 0) give end = min(6000, 5000)
                    // = 5000 and duration 5000 - 2000 + 1000 = 4000. That becomes trimEnd, so the
                    // clip plays from 2000 to 5000.
                    int end = Math.min(getCurrentPosition() + (musicInfo.getEnd() - musicInfo.getStart()), totalDuration - editDataManager.defaultIndex());
                    duration = end - getCurrentPosition() + musicInfo.getStart();
                }
            } else {
                String temp = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing or non-numeric duration throws here, and the catch below drops the
                // whole add.
                int parsed = Integer.parseInt(temp);
                if (isAutoSave) {
                    duration = parsed;
                } else {
                    // Without musicInfo, the metadata duration is capped in the same way. For
                    // example, position 2000, file 9000 and total 6000 give min(11000, 6000) -
                    // 2000 = 4000.
                    duration = Math.min(getCurrentPosition() + parsed, totalDuration - editDataManager.defaultIndex()) - getCurrentPosition();
                }
            }
            //从路径截取歌名
            String title = TextUtils.isEmpty(extractName) ? path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".mp3")) : extractName;

            SoundInfo soundInfo = new SoundInfo();
            soundInfo.setName(title);

            if (musicInfo != null) {
                soundInfo.setTrimStart(musicInfo.getStart());
            } else {
                soundInfo.setTrimStart(0);
            }

            soundInfo.setTrimEnd(duration);
            soundInfo.setStart(getCurrentPosition());
            // The timeline end is the current position plus the trimmed length (trimEnd -
            // trimStart), not plus trimEnd.
            soundInfo.setEnd(getCurrentPosition() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
            int durationMillis = soundInfo.getEnd() - soundInfo.getStart();
            soundInfo.setId(EditorUtils.millisSuffix());
            soundInfo.setPath(path);
            soundInfo.setAddTime(System.currentTimeMillis());

            editDataManager.addMusic(soundInfo, true, true);
            onAddAudioDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleMenuBack() {
        int mode = editDataManager.getEditMode();
        // Any open caption edit is closed first, whatever the mode.
        captionPresenter.exitEditing();
        // Each mode deletes or clears its own item and then selects the menu that belongs to it.
        if (mode == 1) { // 删除视频
            deleteCurrentScene();
        } else if (mode == 20) {
            TimeDataInfo data = dataGroupView.getCurrentData();
            if (data instanceof TimeDataEffect || data instanceof TimeDataMOInfo) {
                dataGroupView.delete();
            } else if (data instanceof TimeDataCollage) {
                fragmentController.pausePreview();
                dataGroupView.setIndex(-1);
                updateDuration();
            }
            refreshMenuState();
        } else if (mode == 6) {
            editMenuFragment.selectMenuTypeWithLevel(5, 3);
            dataGroupView.delete();
        } else if (mode == 5) {
            editMenuFragment.selectMenuType(4);
            fragmentController.pausePreview();
            updateDuration();
        } else if (mode == 12) { // 过度效果
            editMenuFragment.selectMenuType(10);
            dataGroupView.delete();
        } else if (mode == 9) {
            dataGroupView.delete();
            editMenuFragment.selectMenuType(12);
        } else if (mode == 3) {
            dataGroupView.delete();
            refreshMenuState();
            // Removing this data may leave a single deletable video, so the scene state is
            // refreshed.
            if (isSingleDeletableVideo()) {
                extendTimelineToLastItem(true);
            }
        } else if (mode == 4) {
            editMenuFragment.selectMenuType(2);
            dataGroupView.delete();
        } else if (mode == 7) {
            editMenuFragment.selectMenuType(6);
            dataGroupView.delete();
        }
    }

    public final void updateSceneIndex() {
        int index = 0, size = sceneList.size();
        int position = getCurrentPosition();
        // Uses the scroll progress when the player reports 0 but the strip has been scrolled.
        position = position == 0 && thumbScrollView.getProgress() != 0 ? thumbScrollView.getProgress() : position;
        // accumulated end time of the scenes
        int remaining = 0;
        // Finds the first scene whose accumulated end reaches the position. For example, scenes of
        // 2 s and 3 s end at 2000 and 5000: position 2000 maps to scene 0, and 2500 maps to scene
        // 1.
        for (; index < size; index++) {
            remaining += EditorUtils.secondsToMillis(sceneList.get(index).getDuration());
            if (position <= remaining) {
                break;
            }
        }
        lastSeekTime = System.currentTimeMillis();
        // A position past every scene leaves index == size, so it is clamped to the last scene. An
        // empty list yields -1.
        setIndex(Math.min(index, size - 1));
    }

    /**
     * Get duration time.
     */
    public final void refreshTotalDuration() {
        totalDuration = EditorUtils.secondsToMillis(virtualVideo.getDurationSeconds());
        setThumbWidth(totalDuration, false);
    }

    @Override
    public void moveScene(int fromIndex, int toIndex) {
        if (isMenuFragmentClickable()) {
            return;
        }
        EditTipManager tipManager = actionBarHelper;
        if (tipManager != null) {
            tipManager.showSlideMenuTip(this, fromIndex, toIndex);
        }
    }

    @Override
    public void setSceneVisible(boolean visible, final int index) {
        // autoPlay is cleared before the reload so the video stays paused afterwards. The runnable
        // restores the clip state once loading finishes.
        autoPlay = false;
        pausePlayback();
        loadVideo(!visible, new Runnable() {
            @Override
            public void run() {

                setClipState(index, false);
            }
        }, index);

        ArrayList<SoundInfo> musics = editDataManager.getRecordings();
        // Moves the track view to the level of the most recent recording.
        if (musics != null && musics.size() > 0) {
            SoundInfo soundInfo = musics.get(musics.size() - 1);
            int level = soundInfo.getLevel();
            dataGroupView.moveLevel(level);
        }
    }

    public void onActivityResumed() {
        // The pay guide is only checked in preview mode, for non-VIP accounts, after the activity
        // was paused.
        if (isPreviewMode()) {
            if (!CoreService.getInstance().getAccountModule().isVip()) {
                if (isPaused) {
                    checkWelraRel(true);
                }
            }
        }
    }

    @Override
    public ShopContract createPresenter() {
        return new ShopPresenter(this);
    }

    /**
     * Finish EditActivity.
     */
    public final void finishEditing() {
        UiLogger.logDebug(logTag, "==finish==");
        // The zoom factor is held statically in ScreenConfig, so it is reset to 1.0 here or the
        // next editor would start zoomed.
        ScreenConfig.setZoomTime(1.0f);
        IntentCache.getInstance().clear();
        DraftSaveManager.getInstance().release();
        releaseManagers();
    }

    public final void enterTransitionMode() {
        editDataManager.setEditMode(12);
        editMenuFragment.selectMenuType(10);
        enterEditMode();
        setControlsEnabled(false);
        // When getTrimmedGraffiti() is empty, the controller is told there are no transitions.
        if (editDataManager.getTrimmedGraffiti().size() <= 0) {
            fragmentController.showDoodle();
        }
    }

    public void refreshMenuState() {
        if (findView(R.id.ll_menu_fragment).isClickable() && autoCutStep <= 0) {
            hideMenuFragmentAndRefresh();
        }
        restoreMenuLayout();
    }

    public final void vibrateDevice() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 40 ms one-shot. VibrationEffect exists from API 26, and older devices use the
                // duration overload.
                vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(40);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float getSpeed() {
        float speed = virtualVideo.getDurationSeconds();
        // With an ending present, the last scene is left out of the sum.
        if (getShortVideoInfo() != null && getShortVideoInfo().hasEnding()) {
            speed = 0;
            // Sums the first media object's duration of each scene except the last one.
            for (int i = 0; i < sceneList.size() - 1; i++) {
                Scene scene = sceneList.get(i);
                speed += scene.firstMediaObject().getDuration();
            }
        }
        return speed;
    }

    @Override
    public boolean isRecording() {
        return isVideoPlaying();
    }

    @Override
    public void setSelected2(int m, boolean s) {
        postRefresh(m, s);
    }

    /**********************************************************************************************/

    public boolean seekToCurrentPosition() {
        return checkZoomAndRun(getCurrentPosition(), null);
    }

    public final void applyRotationScale(float degree, RectF newscale) {
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            // Get preview video size.
            int width = previewContainer.getWidth();
            int height = previewContainer.getHeight();
            MediaObject mediaObject = sceneList.get(currentIndex).firstMediaObject();
            if (mediaObject.getTag() != null && ((VideoOb) mediaObject.getTag()).getAnimParam() != null) {
                MediaAnimParam params = ((VideoOb) mediaObject.getTag()).getAnimParam();
                List<MediaAnimParam.IFrame> list = params.getList();
                int count = list.size();
                // frameIndex must be a valid index into this keyframe list, otherwise get throws.
                MediaAnimParam.IFrame frame = list.get(frameIndex);
                AnimationObject animobj = frame.getAnimationObject().copy();
                float fWidth = width;
                float fHeight = height;
                // The animation corners are fractions of the container, so they are scaled to
                // pixels by its current width and height.
                Point lt = new Point((int) (animobj.getLt().x * fWidth), (int) (animobj.getLt().y * fHeight));
                Point rb = new Point((int) (animobj.getRb().x * fWidth), (int) (animobj.getRb().y * fHeight));
                float angle = frame.getAngle();
                PointF anchor = new PointF((lt.x + rb.x) * 0.5f, (lt.y + rb.y) * 0.5f);
                Matrix matrix = new Matrix();
                // Un-rotates both corners about the box centre so that r1 is the unrotated box in
                // pixels, whose centre is the reference for dx/dy.
                matrix.setRotate(-angle, anchor.x, anchor.y);
                float[] t = new float[2];
                float[] b = new float[2];
                float[] p1 = new float[]{lt.x, lt.y};
                float[] p2 = new float[]{rb.x, rb.y};
                matrix.mapPoints(t, p1);
                matrix.mapPoints(b, p2);
                Rect r1 = new Rect((int) t[0], (int) t[1], (int) b[0], (int) b[1]);
                float aimDegree = degree - angle + mediaObject.getShowAngle();
                // The new scale is measured against base_width_factor, the width the keyframes
                // were built at.
                float scale = newscale.width() * fWidth / base_width_factor;
                int dx = (int) (newscale.centerX() * fWidth - r1.centerX());
                int dy = (int) (newscale.centerY() * fHeight - r1.centerY());
                List<AnimationObject> dstdata = new ArrayList<>();
                // The same offset, target angle and scale are applied to every keyframe, so the
                // whole animation moves together.
                for (int i = 0; i < count; i++) {
                    frame = params.getList().get(i);
                    AnimationObject ao = frame.getAnimationObject().copy();
                    float angle1 = frame.getAngle();
                    float dstAngle = MediaGeometry.applyAnimationTransform(i, ao, dx, dy, width, height, aimDegree, angle1, scale);
                    frame.setDstAngle(dstAngle);
                    dstdata.add(ao);
                }
                mediaObject.setAnimations(dstdata);
                getEditorVideo().updateMediaObject(mediaObject);

            } else {
                // Without keyframes, the angle is stored negated and truncated to int.
                mediaObject.setShowAngle((int) (-degree));
                mediaObject.setShowRect(newscale);
                getEditorVideo().updateMediaObject(mediaObject);
            }
        }
    }

    public final void toggleTrimMode(boolean flag) {
        if (isExiting || thumbNailController == null || isDestroyed() || isFinishing()) {
            return;
        }

        if (flag) {
            updateThumbnailSelection(true);
            if (editMenuFragment == null) {
                editMenuFragment = fragmentController.getEditMenu();
            }
            thumbNailController.setBtnKeyframe(null);
            fragmentController.initMenu(true);
            setIndex(getCurrentSceneIndex());
            thumbNailController.setIndex(currentIndex, true);
        } else {
            updateThumbnailSelection(false);
            int[] b = getSceneTimeRange(currentIndex);
            // On leaving trim mode, the playhead is moved 50 ms inside the scene's range if it
            // sits on or past an edge. For example, range [3000, 8000] at 8000 becomes 7950.
            if (getCurrentPosition() <= b[0]) {
                setClipState(b[0] + 50, false);
            } else if (getCurrentPosition() >= b[1]) {
                setClipState(b[1] - 50, false);
            }
            if (editMenuFragment == null) {
                editMenuFragment = fragmentController.getEditMenu();
            }
            thumbNailController.setBtnKeyframe(editMenuFragment.getKeyframeButton());
            fragmentController.initMenu(true);

            if (editDataManager.getEditMode() == 11) {
                currentIndex2 = currentIndex;
            }
        }
        MediaObject main = editDataManager.getMainMedia();
        int trimMenuType = 53;
        //如果是最后一个元素 加载激励广告
        if (main != null && currentIndex >= sceneList.size() - 1) {
            AdUtils.getInstance().loadRewardAd(this, ServiceCodes.getAlternateCode(), new SimpleGoogleAdmob());
            updateDragMedia(false, false);
            editMenuFragment.selectMenuType(flag ? 1 : trimMenuType);
            editMenuFragment.updateMenuForScene(false, getCurrentScene(), false, true, false);
            AgentEvent.report("ending");
        } else {
            updateDragMedia(!flag, true);
            setBusyState(true);
            editMenuFragment.selectMenuType(flag ? 1 : trimMenuType);
            // Entering trim with the playhead past the last scene's end deselects every thumbnail.
            // The flag is kept in atSceneBoundary for restoreMenuLayout.
            boolean atEnd = flag && Math.min(getCurrentPosition(), getDuration()) > getSceneTimeRange(sceneList.size() - 1)[1];
            if (atEnd) {
                thumbNailController.setIndex(-1, true);
            }
            atSceneBoundary = atEnd;
            editMenuFragment.updateMenuForScene(true, getCurrentScene(), false, false, atEnd);
            AgentEvent.report("trim");
        }

        if (findView(R.id.btn_menu_edit).isSelected()) {
            if (!flag) {
                trackLayout.setVisibility(View.VISIBLE);
                dataGroupView.start(editDataManager, -1, -1, 4);
            } else {
                trackLayout.setVisibility(View.GONE);
            }
        }
        if (findView(R.id.btn_menu_edit).isSelected()) {
            if (!flag) {
                audioView.setVisibility(View.GONE);
                audioView.invalidate();
                trackLayout.setVisibility(View.VISIBLE);
                dataGroupView.start(editDataManager, -1, -1, 4);
            } else {
                audioView.setVisibility(View.VISIBLE);
                audioView.invalidate();
                trackLayout.setVisibility(View.GONE);
            }
        }
        dataGroupView.setIndex(-1);
        // Whichever branch ran, the activity always leaves here in edit mode 1 with controls
        // enabled.
        editDataManager.setEditMode(1);
        setControlsEnabled(true);
        resetPlaybackState();
    }

    /**
     * 恢复视频截取之前的布局样式
     */
    public final void restoreMenuLayout() {
        if (thumbNailController == null || editDataManager == null || isDestroyed()) {
            return;
        }
        boolean invalidMain;
        // editMode2 picks the restored layout: 1 shows the audio view and selects the current
        // scene, and anything else shows the track layout with no thumbnail selected.
        editDataManager.setEditMode(editMode2);
        if (editMode2 == 1) {
            audioView.setVisibility(View.VISIBLE);
            audioView.invalidate();
            setIndex(getTrackCount()); // the scene at the playhead, also after a deselection (-1)
            thumbNailController.setIndex(getCurrentSceneIndex(), true);

            if (editMenuFragment != null) {
                editMenuFragment.selectMenuFromId(editMode2);
                // The ending scene counts as the last scene only while main media exists.
                invalidMain = editDataManager.getMainMedia() != null && currentIndex == sceneList.size() - 1;
                editMenuFragment.updateMenuForScene(true, getCurrentScene(), false, invalidMain, atSceneBoundary);
            }
            trackLayout.setVisibility(View.GONE);
            updateThumbnailSelection(true);
        } else {
            audioView.setVisibility(View.GONE);
            audioView.invalidate();
            if (editMenuFragment != null) {
                editMenuFragment.selectMenuFromId(editMode2);
            }
            trackLayout.setVisibility(View.VISIBLE);
            thumbNailController.setIndex(-1);
            updateThumbnailSelection(false);
        }

        updateDragMedia(false, true);
        fragmentController.setPreviewIndex(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        audioLineView.invalidate();
        centerLine.setMode(0);
        findView(R.id.paint_view).setVisibility(View.GONE);
        onVisibilityChanged(true);
        // Reset before setThumbWidth so the timeline is redrawn from the start of totalDuration.
        currentDuration = 0;
        setThumbWidth(totalDuration, false);

        btnAdd.setVisibility(View.GONE);
        btnPreview.setVisibility(View.GONE);
        setThumbScrollTop(false);
        refreshTimeline(false);
        captionPresenter.exitEditing();
        setControlsEnabled(true);

        refreshFooter();
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    /**
     * Clamps the timeline zoom into [1, 3]; when it had to change, seeks after a short delay,
     * otherwise runs the given runnable at once.
     */
    public boolean checkZoomAndRun(final int position, final Runnable runnable) {
        boolean zoomed = false;
        // Outside editMode3 == 1 nothing is clamped and the runnable is never run.
        if (editMode3 != 1) {
            return false;
        }
        float targetFactor = ScreenConfig.zoomTime;
        // At most one of the two clamps can fire, because the factor cannot be both above 3 and
        // below 1.
        if (targetFactor > 3.0f) {
            ScreenConfig.setZoomTime(3.0f);
            thumbNailController.zoomChange();
            setThumbWidth(totalDuration, false);
            zoomed = true;
        }
        if (targetFactor < 1.0f) {
            ScreenConfig.setZoomTime(1.0f);
            thumbNailController.zoomChange();
            setThumbWidth(totalDuration, false);
            zoomed = true;
        }

        if (zoomed) {
            // The runnable only runs inside seekAfterZoom, 300 ms after the clamp. Callers get
            // true and must not run follow-up work themselves.
            videoView.postDelayed(() -> seekAndRefreshTimeline(position, runnable), 300);
            return true;
        }

        if (runnable != null) {
            runnable.run();
        }

        return false;
    }

    public final void updateAspectRatio(boolean loadRatio) {

        // The sizes are read before setAspectRatio, so fixContainerAspectRatio receives the
        // pre-change frame size, as height then width.
        int fgWidth = previewFrame.getWidth();
        int fgHeight = previewFrame.getHeight();

        float asp = editDataManager.getCanvasScale();
        // A canvas scale of 0 falls back to the video's own width-to-height ratio.
        if (asp == 0) { //取视频比例
            asp = (float) videoSize.getWidth() / videoSize.getHeight();
        }
        UiLogger.logDebug(logTag, "asp:" + asp);
        previewFrame.setAspectRatio(asp);
        videoView.setPreviewAspectRatio(asp);

        if (!loadRatio) {
            contentLayout.setVisibility(View.GONE);
            previewFrame.post(() -> fixContainerAspectRatio(fgHeight, fgWidth));
        }
    }

    /**
     * Effect mode.
     */
    public final void enterEffectMode() {
        // The red dot is hidden once and the flag is persisted, so it stays hidden on later
        // launches.
        if (findView(R.id.iv_menu_effect_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_menu_effect_red).setVisibility(View.GONE);

            ConfigUtil config = ConfigMng.getInstance();
            config.putBoolean2("key_effect_is_show_newIcon", false);
            config.commit();
        }
        editDataManager.setEditMode(20);
        editMenuFragment.selectMenuType(12);
        enterEditMode();
        setControlsEnabled(true);
    }

    public final void reverseScene(final Scene scene) {
        // The bounds check is on currentIndex, not on the scene passed in. The replacement happens
        // when the reverser calls back.
        if (currentIndex < 0 || currentIndex >= sceneList.size()) {
            return;
        }
        AgentEvent.report("reverse");
        AudioReverser converter = new AudioReverser(this);
        converter.reverseSceneAudio(scene, reversedScene -> {
            replaceScene(scene, reversedScene);
        });
    }

    @Override
    public void onRedo() {
        SubtitleEditor editor = captionPresenter;
        if (editor != null) {
            editor.exitEditing();
        }
        getContainer().removeAllViews();
    }

    public final boolean checkEditAllowed(boolean force) {

        // force skips only the first check. The second one still blocks.
        if (isSingleDeletableVideo() && !force) {
            ToastUtil.showResId(R.string.index_txt_tips34);
            return false;
        }
        if (canDeleteSingleVideo()) {
            ToastUtil.showResId(R.string.index_txt_tips34);
            return false;
        }
        return true;
    }

    /**
     * Video ratio
     *
     * @param asp
     */
    public final void applyAspectRatio(float asp) {

        float oldAsp = editDataManager.getCanvasScale();
        MediaObject mediaObject = null;
        editDataManager.setCanvasScale(asp);
        updatePreviewSize();

        float canAsp = editDataManager.getCanvasScale();
        // A canvas scale of 0 means the canvas follows the video ratio. A rotated upright first
        // clip therefore swaps width and height.
        if (canAsp == 0f) {
            mediaObject = sceneList.get(0).firstMediaObject();
            if (mediaObject.getShowAngle() != 0 && mediaObject.isUpright()) {
                // This swaps the shared videoSize in place, so each call with a rotated upright
                // first clip flips it again.
                videoSize.setSize(videoSize.getHeight(), videoSize.getWidth());
                aspectRatio = videoSize.getWidth() / (videoSize.getHeight() + 0.0f);

            }
        }

        int screenWidth = videoView.getVideoWidth();
        int screenHeight = videoView.getVideoHeight();

        float videoAsp = videoSize.getWidth() / (videoSize.getHeight() + 0.0f);
        int fixWidth = findView(R.id.llPreview).getWidth();
        int fixHeight = findView(R.id.llPreview).getHeight();

        // Fits the video ratio inside the preview. For example, a 1080-wide preview at 16:9 gives
        // a height of 607, while portrait video keeps the height and narrows the width.
        if (videoAsp >= 1f) {
            fixHeight = (int) (fixWidth / videoAsp);
        } else {
            fixWidth = (int) (fixHeight * videoAsp);
        }
        final int fwidth = fixWidth;
        final int fheight = fixHeight;

        // Compares the video ratio with the previous canvas scale. Nothing is recomputed when they
        // match.
        if (videoAsp != oldAsp) {

            int finalHeight;
            int finalWidth;
            // With an old canvas ratio, the crop of that ratio inside the video view is the
            // reference. Otherwise the full video view is used.
            if (oldAsp > 0) {
                Rect crop = new Rect();
                MiscUtils.fitRectToSize(oldAsp, videoView.getVideoWidth(), videoView.getVideoHeight(), crop);
                finalWidth = crop.width();
                finalHeight = crop.height();
            } else {
                finalWidth = screenWidth;
                finalHeight = screenHeight;
            }

            int[] outSize;
            if (oldAsp > 1f) {
                int fixedWidth = finalWidth;
                outSize = new int[]{fixedWidth, (int) (fixedWidth / oldAsp)};
            } else {
                int fixedHeight = finalHeight;
                outSize = new int[]{(int) (fixedHeight * oldAsp), fixedHeight};
            }

            ProportionFragmentModel model = new ProportionFragmentModel();
            int count = sceneList.size();
            int[] vsize = new int[]{fwidth, fheight};
            final ArrayList<MediaObject> clearlist = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Scene cell = sceneList.get(i);
                // Clips not yet flagged are flagged and remembered, so that applyMediaList can
                // handle exactly those once the new ratio is applied.
                if (!cell.firstMediaObject().getClearImageAnimation()) {
                    clearlist.add(cell.firstMediaObject());
                    cell.firstMediaObject().setClearImageAnimation(true);
                }
                model.fixMediaShowRectF(this, cell, outSize, vsize, videoAsp);
            }

            EditorUtils.applyCanvasRatio(screenWidth, screenHeight, videoSize.getWidth(), videoSize.getHeight(), editDataManager,
                    () -> applyMediaList(clearlist), fwidth, fheight, virtualVideo, videoView);
        }
    }

    public final void enterFilterMode() {
        // The red dot is hidden once and the flag is persisted, so it stays hidden on later
        // launches.
        if (findView(R.id.iv_filter_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_filter_red).setVisibility(View.GONE);

            ConfigMng.getInstance().putBoolean2("key_macarcon_is_show", false);
            ConfigMng.getInstance().commit();
        }
        editDataManager.setEditMode(7);
        editMenuFragment.selectMenuType(6);
        enterEditMode();
        setControlsEnabled(true);
    }
    public static boolean isRunning;
    public TextView currentPosDurationText;
    public TextView durationLabel;
    public String exportPath;
    public View tipView;
    public boolean mLoadSuccess;
    public long lastExportClickTime;
    public FrameLayout menuIndicator;
    public boolean exporting;
    public int screenHeight;
    public TextView currentPositionText;
    public List<Scene> sceneListCopy = new ArrayList<>();
    public boolean firstFocus = true;
    public boolean firstLoad = true;
    public int playMode = 1;
    public boolean isDestroyRelease = false;
    public boolean isVipUnlocked = false;
    public boolean guideShown = false;

    // After a reverse: redraw the data group and seek the player to where it stands.
    private void refreshAfterReverse() {
        if (!isFinishing() && !isDestroyed()) {
            getDataGroupViewOf(this).invalidate();
            videoView.seekToPosition(getCurrentPosition());
        }
    }

    public final void reverseCollage(CollageInfo collageInfo) {
        if (collageInfo == null) {
            return;
        }
        new AudioReverser(this).reverseAudio(collageInfo.getMediaObject(), VReverseType.REVERSE_AUDIO, new AudioReverser.MediaCallback() {
            @Override
            public void onMedia(MediaObject reversed) {
                // A null result ends the callback with no toast, no step and no change to the
                // collage.
                if (reversed != null) {
                    AgentEvent.report("reverse_success");
                    EditActivity activity = EditActivity.this;
                    EditActivity.recordStep(activity, activity.getString(R.string.index_txt_reverse), 5);
                    // carry the original clip's settings over to the reversed media
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    reversed.setTimeRange(mediaObject.getStartTime(), mediaObject.getEndTime());
                    reversed.setClipRect(mediaObject.getClipRect());
                    reversed.getBlendParams().setBlendType(mediaObject.getBlendParams().getBlendType());
                    reversed.setSpeed(mediaObject.getSpeed());
                    // replaceMedia must run before setMedia. It reads collageInfo.getMediaObject()
                    // as the old media, which setMedia then replaces with the reversed one.
                    EditActivity.this.getEditorVideo().replaceObject(collageInfo.getMediaObject(), reversed);
                    collageInfo.setMedia(reversed, null);
                    EditActivity.this.editDataManager.saveDraftStep(5);
                    EditActivity.callShowToast(EditActivity.this, R.string.index_txt_success);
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
                        loader.generate(activity2, activity2.editDataManager.getCollages(), currentData.getIndex());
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
        float ratio = this.editDataManager.getCanvasScale();
        if (ratio == 0.0f) {
            ratio = this.aspectRatio;
        }
        if (ratio != this.videoView.getPreviewAspectRatio()) {
            UiLogger.logDebug(this.logTag, "asp:" + ratio);
            this.videoView.setPreviewAspectRatio(ratio);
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
                this.fragmentController.hidePanel();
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
            this.durationText.setText(TimeFormatter.formatTime(totalDuration));
            // Maps the play position onto the seek bar range, e.g. 2500 of 10000 ms with max 100
            // gives 25. Within 10 ms of the end the bar is forced to 100, whatever its max. With
            // totalDuration 0 that end check always holds, so the bar shows 100.
            int progress = (int) ((getPlayPosition(false) * 1.0f / totalDuration * this.seekBar.getMax()));
            if (totalDuration - 10 <= getPlayPosition(false)) {
                progress = 100;
            }
            this.seekBar.setProgress(progress);
            this.currentPositionText.setText(TimeFormatter.formatTime(getPlayPosition(false)));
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
            // refreshIfAlive runs 100 ms after the layout change, with playback paused.
            this.videoView.postDelayed(() -> refreshIfAlive(), 100L);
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
        AnimatorUtils.translateXSimple(menuIndicator, 250L, translation);
    }

    public final void selectBottomMenu(int viewId) {
        selectMenuButton(viewId);
    }

    public final void switchMenuMode(int action) {
        handleMenuAction(action);
    }

    public final void pausePlayback() {
        pausePlayer();
    }

    @Override
    public ArrayList<SoundInfo> getMusicList() {
        return editDataManager.getMusicTrackList();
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

            for (SoundInfo soundInfo : this.editDataManager.copyRecordingsList()) {
                if (soundInfo.getMusic().getTrimEnd() > maxEnd) {
                    maxEnd = soundInfo.getEnd();
                }
            }

            for (SoundInfo soundInfo : this.editDataManager.copyEffectSounds()) {
                if (soundInfo.getMusic().getTrimEnd() > maxEnd) {
                    maxEnd = soundInfo.getEnd();
                }
            }

            for (SoundInfo soundInfo : this.editDataManager.getMusicTrackList()) {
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
                    wordEnd = wordInfo.getEnd();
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
        this.aspectRatio = this.videoSize.getWidth() / (this.videoSize.getHeight() + 0.0f);
    }

    public final void refreshCurrentItemMenu() {
        int editMode = this.editDataManager.getEditMode();
        final TimeDataInfo currentData = this.dataGroupView.getCurrentData();
        // For every mode except 1, currentData is non-null past this check, so the mode 3 and 20
        // branches may dereference it.
        if (currentData != null || editMode == 1) {
            boolean hasAnimGroups = true;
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
                        List<AnimationObject> anims = word.getCaptionObject().getAnimationObjectList();
                        // The second postRefresh argument says whether the caption has any
                        // animations.
                        postRefresh(80, anims != null ? anims.size() > 0 : false);
                    }
                }
            } else if (editMode == 20) {
                CollageInfo currentCollage = this.editDataManager.getCollage(currentData.getIndex());
                if (currentCollage != null) {
                    this.fragmentController.applyVolume(false, -1.0f);
                    // hasAnimGroups is false when the collage media has no animation groups, null or empty.
                    if (currentCollage.getMediaObject().getAnimGroups() == null) {
                        hasAnimGroups = false;
                    } else if (currentCollage.getMediaObject().getAnimGroups().size() <= 0) {
                        hasAnimGroups = false;
                    }
                    postRefresh(82, hasAnimGroups);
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
        this.currentPositionText.setVisibility(View.VISIBLE);
        this.durationText.setVisibility(View.VISIBLE);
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
                                EditActivity.getThumbNailController(EditActivity.this).setSceneList(EditActivity.getSceneListOf(EditActivity.this));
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
            updateAnimMediaRect(mediaObject, false);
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
        int index = this.currentIndex;
        if (index < 0) {
            index = 0;
        }
        this.currentIndex = index;
        return this.currentIndex;
    }

    /**
     * Pending when a watermark is set or the tracker panel is visible.
     */
    public final boolean hasPendingWork() {
        if (this.editDataManager.getWatermarkInfo() != null) {
            return true;
        }
        return fragmentController != null && fragmentController.isFragmentVisibleOnPreview();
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

    public static boolean sEditorActive;
    public TextView totalTimeText;
    public LinearLayout resolutionLayout;
    public MarqueeTextView marqueeTitle;
    public String infoId;
    public int imageDuration;
    public boolean editLocked = false;
    public int pendingPayIndex = 0;
    public int addedCount = 0;
    public int autoSeekTarget = 0;

    public final void showCanvasMenu(boolean animate) {
        // The mode is set before enterEditMode, which runs with it already in place.
        editDataManager.setEditMode(2);
        enterEditMode();
        fragmentController.showCanvas(editDataManager.getCanvasScale(), animate);
        setControlsEnabled(false);
        updateDragMedia(true, false);
    }

    public final void seekTo(int position, boolean fromUser) {
        seekToPosition2(position);
        onSeekProgress(position, fromUser);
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
        thumbNailController.setIndex(fragmentController.isCurrentMenuOpen() ? currentIndex : -1, !editMenuFragment.isLevelTwoVisible());
    }

    @Override
    public void setScrollable(boolean value) {
        // The time labels are hidden while scrolling is on and shown otherwise.
        if (value) {
            currentTimeText.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
        } else {
            currentTimeText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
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
                    getEditorVideo().updateMediaObject(mo);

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
                fragmentController.confirmInnerEdit();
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
                    if (EditActivity.this.isCancelled) {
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
                        info.setId(EditorUtils.millisSuffix() + order);
                        info.setSpeechText(true);
                        info.setInputTextColor(Color.parseColor("#f8f8ff"));
                        info.setTimelineRange(timing.startMs, timing.endMs);
                        UiLogger.logLink("#################### processingData wordInfo.setTimelineRange: " + timing.startMs + "," + timing.endMs);
                        info.setText(timing.word);
                        String text = timing.word;
                        String convertedText = CaptionStyler.formatText(text);
                        info.setInputText(text);
                        info.setInputText(text, convertedText);
                        info.setStyleId(-705793796);
                        DisplayMetrics metrics = new DisplayMetrics();
                        EditActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // For example, a density of 3.0 gives about 2.73.
                        info.setDisf(metrics.density / 1.1F);
                        CaptionStyleInfo styleInfo = CaptionStyleManager.getInstance().findStyle(info.getStyleId());
                        CaptionStyler.applyCaptionStyle(styleInfo, info);
                        int width = EditActivity.getPreviewFrame(EditActivity.this).getWidth();
                        int height = EditActivity.getPreviewFrame(EditActivity.this).getHeight();
                        info.getCaptionObject().setBubble(false);
                        RectF bounds = new RectF(0.01F, 0.01F, 0.99F, 0.99F);
                        info.getCaptionObject().setTextRectF(bounds);
                        info.getCaptionObject().resize(width, height);
                        // Each caption takes the font size of the one before it. The first caption in
                        // every batch passes 0, which picks the size that fits its box.
                        info.getCaptionObject().applyFontSize(offset);
                        offset = info.getCaptionObject().fontSize;
                        info.getCaptionObject().offsetRects(0.0F, 0.3F);
                        info.setTencentAI(true);
                        info.setSpeechType(timing.speakerTag);
                        list.add(info);
                        order++;
                    }
                    UiLogger.logLink("############################ mSpeechLists size:" + EditActivity.getTrackList(EditActivity.this).size()
                            + " ,sendIndex:" + EditActivity.getSavedPosition(EditActivity.this) + ", speechLists:" + words.size()
                            + " ,addSpeechCount:" + EditActivity.this.addedCount + ", mSpeechTextType:"
                            + EditActivity.getPendingSeek(EditActivity.this) + " ,index:" + index);
                    EditActivity activity = EditActivity.this;
                    // The flag is true only while nothing has been counted yet, so only the first
                    // batch of a run passes true.
                    activity.editDataManager.addWordList(list, activity.addedCount <= 0, replaceOld, index, startTime, endTime,
                            EditActivity.getPendingSeek(EditActivity.this));
                    EditActivity activity1 = EditActivity.this;
                    // The count is increased before the progress text is built, so the percentage
                    // shown includes this batch.
                    activity1.addedCount = activity1.addedCount + words.size();
                    if (EditActivity.getProgressDialog(EditActivity.this) != null) {
                        String message = EditActivity.this.getResources()
                                .getString(R.string.identify_txt_inserting,
                                String.valueOf((int) (3.0F / EditActivity.getTrackList(EditActivity.this).size() * 100.0F
                                * EditActivity.this.addedCount / 3.0F)));
                        UiLogger.logLink("############################ mSpeechLists progress: " + message);
                        EditActivity.getProgressDialog(EditActivity.this).setMessage(message);
                    }
                    UiLogger.logLink("############################ mSpeechLists addSpeechCount: "
                            + EditActivity.this.addedCount + ",mSpeechLists.size():"
                            + EditActivity.getTrackList(EditActivity.this).size());
                    // Insertion is finished once the running count of added words reaches the
                    // track list size. Until then, the code below schedules another batch instead
                    // of closing the progress UI.
                    if (EditActivity.this.addedCount >= EditActivity.getTrackList(EditActivity.this).size()) {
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
                        EditActivity.getBottomBar(EditActivity.this).setVisibility(View.GONE);
                        EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                        EditActivity.getSpeechButton(EditActivity.this).setVisibility(View.VISIBLE);
                        EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                        EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                        EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);
                        UiLogger.logLink("#################### mEditDataHandler.getEditMode():" + EditActivity.this.editDataManager.getEditMode());
                        // The switch to the word menu and the reset of the selection happen only
                        // when a progress dialog exists.
                        if (EditActivity.getProgressDialog(EditActivity.this) != null) {
                            EditActivity.getProgressDialog(EditActivity.this).dismiss();
                            EditActivity.this.selectMenuButton(R.id.btn_menu_word);
                            EditActivity.this.menuLayout.setVisibility(View.VISIBLE);
                            EditActivity.this.editDataManager.setEditMode(3);
                            EditActivity activity2 = EditActivity.this;
                            activity2.editMenuFragment = EditActivity.getMenuController(activity2).getEditMenu();
                            EditActivity.getEditMenuFragment(EditActivity.this).selectMenuType(3);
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
    public void showPayGuides(@Nullable List<? extends WelraRelEntities.Entities> list, boolean fromUser) {
        payEntities.clear();
        if (list != null) {
            payEntities.addAll(list);
        }
        DialogToastUtils.dismissProgress();
        // In preview mode, for accounts that are not VIP (as checkWelraRel's callers check), the
        // frequency tip has priority. After that, pending requests are served in this order: item
        // pay, the identify from startIdentify, the unlock retried from onUnlockClicked, and
        // finally the plain pay guide.
        if (isPreviewMode() && !CoreService.getInstance().getAccountModule().isVip()) {
            showFrequencyPayTip(fromUser);
        } else {
            int index = pendingPayIndex;
            if (index > 0) {
                showVipDialog(index, true);
            } else if (hasPendingPay) {
                applySoundInfo(null);
                // The identify and unlock flags are cleared once served; pendingPayIndex is left as
                // it is.
                hasPendingPay = false;
            } else if (isPlaying) {
                onUnlockClicked();
                isPlaying = false;
            } else {
                getWelraRel(fromUser, false);
            }
        }
    }

    @Override
    public void onPrepared() {
        getTimeline().setSelectedIndex(-1);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void swapEffect(EffectObject effect, EffectObject oldEffect) {
        onPause2();
        // The preview lasts at least 1000 ms and becomes an absolute end time below. An effect
        // from 2000 to 2500 ms previews from 2000 to 3000.
        autoSeekTarget = Math.max(1000, (int) (effect.getEnd() - effect.getStart()));
        if (oldEffect != null) {
            virtualVideo.removeEffect(oldEffect);
        }
        virtualVideo.addEffect(effect);
        autoSeekFrom = (int) effect.getStart();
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
            Object tag = effect.getData();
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
        if (container != null && editDataManager != null && fragmentController != null) {
            container.setVisibility(View.VISIBLE);
            editDataManager.setEditMode(3);
            editMenuFragment = fragmentController.getEditMenu();
            editMenuFragment.selectMenuType(11);
            enterEditMode();
            setControlsEnabled(true);
            // The sticker panel opens automatically only when there are no stickers.
            if (editDataManager.getStickers().size() <= 0) {
                fragmentController.showSticker();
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
        if (getPayHelper() == null) {
            initPayFlow();
        }
        editMode = 55;
        ArrayList<Integer> enabledIds = (ArrayList<Integer>) getEnabledFunctionIds();
        enabledIds.add(55);
        openPicker(enabledIds);
        // Pay guides not loaded yet: load them first and continue once they arrive
        if (payEntities.size() <= 0) {
            DialogToastUtils.showProgressWithMessage(this, "");
            ((ShopPresenter) getPresenter()).loadPayGuides(false);
            // This flag makes showPayGuides call onUnlockClicked again, which reopens the
            // picker before purchasing.
            isPlaying = true;
            return;
        }
        // The first loaded pay guide's item is always the one bought.
        getPayHelper().setSubSkus(new String[]{payEntities.get(0).payItem.itemId});
        getPayHelper().consumeSubs();
        getPayHelper().startPurchase(payEntities.get(0).payItem);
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
        if (editDataManager == null || fragmentController == null) return;
        // The red dot is cleared once, and the change is saved so it stays hidden.
        if (findView(R.id.iv_text_red).getVisibility() == View.VISIBLE) {
            findView(R.id.iv_text_red).setVisibility(View.GONE);
            ConfigMng.getInstance().putBoolean2("key_speech_is_show_text_new", false);
            ConfigMng.getInstance().commit();
        }
        previewContainer.setVisibility(View.VISIBLE);
        editDataManager.setEditMode(3);
        editMenuFragment = fragmentController.getEditMenu();
        editMenuFragment.selectMenuType(3);
        enterEditMode();
        setControlsEnabled(true);
        // The subtitle panel opens automatically only when there are no words yet and a type was
        // given.
        if (editDataManager.getWords().size() <= 0 && selectType != -1) {
            fragmentController.showSubText(selectType, mType);
        }
    }

    public final void updateTimeText(int position) {
        // When canDeleteSingleVideo holds, the label always shows the time for 0.
        if (canDeleteSingleVideo()) {
            position = 0;
        }
        currentTimeText.setText(TimeFormatter.formatTime(position));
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
            showToast(getString(R.string.index_txt_success));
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
            videoView.postDelayed(this::playPauseIfPreviewing, 300);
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
            if (checkMosaicTouched(tx, ty, true)) return;
            if (checkGraffitiTouched(true)) return;
            checkEndingWordTouched(tx, ty);
        } else if (mode == 3) {
            selectItemAt(tx, ty, false);
        } else if (mode != 5 && mode != 20) {
            if (mode == 9) {
                if (!checkCollageTouched(tx, ty, false)) {
                    selectCollageAt(tx, ty, false);
                    checkMosaicTouched(tx, ty, false);
                }
            } else if (mode == 12) {
                checkGraffitiTouched(false);
            }
        } else if (!checkCollageTouched(tx, ty, false)) {
            selectCollageAt(tx, ty, false);
            checkMosaicTouched(tx, ty, false);
        }
    }

    private static final String EXTRA_SCENE = "intent_extra_scene";
    private static final String EXTRA_TSTART = "extra_ext_tstart";
    private static final String EXTRA_TEND = "extra_ext_tend";

    private final static int STEP_AUDIO = 1;
    private final static int STEP_SYN = 2;
    private final static int STEP_VIDEO = 3;
    private final static int STEP_VOICE_CONFIRM = 5;

    public long startTime;
    public View anchorView2;
    public View insertButton;
    public ExportSettingDialog mediaTimelineHelper;
    public float previewScale = 0.0F;

    /**
     * Applies a rotation and display rect to the scene's media. A null scene is ignored. Media
     * with animation groups goes through keyframes at the current position; otherwise angle and
     * rect are set directly and the editor video is updated.
     */
    public final void applySceneTransform(float rotate, RectF rect, Scene scene) {
        if (scene == null) {
            return;
        }
        MediaObject mediaObject = scene.firstMediaObject();
        List<AnimationGroup> animationGroups = mediaObject.getAnimGroups();
        if (animationGroups != null && animationGroups.size() > 0) {
            applyRotationScale(rotate, rect);
        } else {
            // -1 means keep the current angle. Otherwise the angle is negated and truncated, so
            // 30.7 becomes -30.
            if (rotate != -1.0F) {
                mediaObject.setShowAngle((int) -rotate);
            }
            mediaObject.setShowRect(rect);
        }
        // With keyframes, the change is recorded as a keyframe using the scene's bounds, and the
        // thumbnail row refreshes that scene's keyframe marks.
        if (animationGroups != null && animationGroups.size() > 0) {
            int[] sceneBounds = getSceneBounds(currentIndex);
            dragHelper.applyMediaKeyframes(mediaObject, sceneBounds, true, null, Boolean.FALSE);
            dragHelper.setMediaProgress(getCurrentPosition(), mediaObject, sceneBounds, dragMediaView, true);
            thumbNailController.freshKeyframe(currentIndex);
        } else {
            getEditorVideo().updateMediaObject(mediaObject);
        }
    }

    @Override
    public void setRecording(boolean recording) {
        int height;
        if(recording){
            setThumbScrollTop(true);
            menuView2.setSelected(false);
            height = screenHeight;
            menuView2.getLayoutParams().height = height;
        } else {
            setThumbScrollTop(true);
            menuView2.setSelected(true);
            // Integer math multiplies first: a screenHeight of 1920 gives 1440.
            height = screenHeight*3/4;
            menuView2.getLayoutParams().height = height;
        }
        // A final copy is needed so the lambda can capture it. The height is applied again through
        // setMenuOffsetY 100 ms later.
        final int menuHeight = height;
        menuView2.postDelayed(() -> {
            setMenuOffsetY(menuHeight);
        },100);

    }

    @Override
    public void setVolume(int step) {
        // Steps are ignored unless the auto-cut flow is active (autoCutStep above 0).
        if(autoCutStep<=0){
            return;
        }
        // The step is stored before the switch, even when the panel check below fails.
        autoCutStep = step;
        switch (step){
            case STEP_SYN:
                UiLogger.logLink("############### mEditMenuHandler.getCurrentFragment():"+fragmentController.getCurrentPanelFragment());
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_addaudiopoint");
                    fragmentController.showMatchCutVoice();
                }
                break;
            case STEP_AUDIO:
                AgentEvent.report("autobeat_addaudio");
                fragmentController.showMusic();
                break;
            case STEP_VIDEO:
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_addvideo");
                    selectMedia();
                }
                break;
            case STEP_VOICE_CONFIRM:
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_confirm");
                    // Setting 0 ends the flow, so later calls return at the guard above.
                    autoCutStep = 0;
                    setVisibleState(false,false);
                    if(dataGroupView!=null){
                        dataGroupView.refreshMatchCutData();
                    }
                    if(thumbNailController!=null){
                        thumbNailController.refreshMatchCutData();
                    }
                    findView(R.id.btn_reduction).setVisibility(View.VISIBLE);
                    findView(R.id.ll_control).setVisibility(View.VISIBLE);
                    selectMenuButton(R.id.btn_menu_edit);
                    handleMenuAction(editMode2);
                }
                break;
            case 4:
                if(fragmentController.getCurrentPanelFragment()!=null && fragmentController.getCurrentPanelFragment() instanceof AutoCutStepFragment){
                    AgentEvent.report("autobeat_addvideopoint");
                    fragmentController.showMatchCutMain();
                }
                break;
        }
    }

    /**
     * Marks everything muted unless some counted scene has a nonzero volume. An empty list counts
     * as muted.
     */
    public final void updateMuteState(){
        if(thumbNailController==null){
            return;
        }
        int i = 0;
        boolean isAllMute = true;
        for(Scene scene:sceneList){
            // When main media exists, the last scene's volume is not counted. With volumes [0, 0,
            // 100] and main media present, the result is muted.
            if(scene.firstMediaObject().getMixFactor()!=0 &&
                    (i<sceneList.size()-1  || editDataManager.getMainMedia()==null)){
                isAllMute = false;
            }
            i++;
        }
        editDataManager.setMuted(isAllMute);
        thumbNailController.setMute(isAllMute);
    }

    /**
     * Returns the later of the summed scene durations and the latest timeline end of any collage,
     * effect sound or trimmed music, in ms. For example, scenes of 4000 and 6000 with music ending
     * at 12.5 s give 12500. Ends are truncated to whole ms.
     */
    public final int getTotalDuration3() {
        int time = 0;
        for (Scene scene : sceneList) {
            time = (int) (time + scene.getDuration());
        }
        for(CollageInfo collageInfo:editDataManager.getCollages()){
            if(collageInfo.getMediaObject().getTimelineEnd()*1000f>time){
                time = (int) (collageInfo.getMediaObject().getTimelineEnd()*1000f);
            }
        }
        for(SoundInfo music:editDataManager.copyEffectSounds()){
            if(music.getMusic().getLineEnd()*1000f>time){
                time = (int) (music.getMusic().getLineEnd()*1000f);
            }
        }
        for(SoundInfo music:editDataManager.getTrimmedMusic()){
            if(music.getMusic().getLineEnd()*1000f>time){
                time = (int) (music.getMusic().getLineEnd()*1000f);
            }
        }
        return time;
    }

    public final void showEditMode() {
        // Mode 9 is set on both the data manager and the menu so the two agree before edit mode is
        // entered.
        editDataManager.setEditMode(9);
        previewContainer.setVisibility(View.VISIBLE);
        editMenuFragment.selectMenuType(9);
        enterEditMode();
        setControlsEnabled(true);
    }

    public final int setThumbScrollTop(boolean isEdit) {
        // Returns 0 when the thumbnail controller does not exist yet.
        if(thumbNailController==null) return 0;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)thumbNailController.getLayoutParams();
        int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int timeHeight = getResources().getDimensionPixelOffset(R.dimen.edit_menu_time_height);
        int space = screenHeight - menuWidth - timeHeight;
        int thumbHeight = getResources().getDimensionPixelOffset(R.dimen.edit_menu_thumbnail);
        int halfSpace = space / 2;
        int halfThumb = thumbHeight / 2;
        // The margin is always 12 dp converted to pixels, and that value is returned.
        params.topMargin = DisplayUtil.dpToPx(12.0F);
        UiLogger.logDebug(logTag, "setThumbScrollTop " + params.topMargin);
        return params.topMargin;
    }

    public final void onEditResult(int resultCode, Intent data) {
        // This seek runs for any result code whenever data is present. A missing progress extra
        // reads as -1 s.
        if (data != null) {
            float progress = data.getFloatExtra("extra_ext_progress", -1f);
            int[] bounds2 = getSceneBounds(this.currentIndex);
            int[] bound = null;
            if (this.currentIndex > 0) {
                bound = getSceneBounds(this.currentIndex - 1);
            }
            int tStart2 = bounds2[0] + EditorUtils.secondsToMillis(progress);
            // keep the seek position inside the scene when the progress sits on its end
            boolean isSceneEnd = bounds2[1] == EditorUtils.secondsToMillis(progress)
                    || bound != null && bounds2[1] - bound[1] == EditorUtils.secondsToMillis(progress);
            if (isSceneEnd) {
                // Example: the scene spans 4000–9000 ms, the previous scene ends at 4000, and
                // progress is 5.0 s. That gives 5000, which equals the scene length, so the seek
                // moves from 9000 to 8950. With currentIndex 0 there is no previous bound, and
                // only the absolute end check applies.
                tStart2 -= 50;
            }
            setClipState(tStart2, false);
        }
        if (resultCode == RESULT_OK && data != null) {
            int extType = data.getIntExtra("extra_ext_type", -1);
            MediaObject newMediaObject;
            if (extType == 3) {
                Scene scene = data.getParcelableExtra(EXTRA_SCENE);
                if (scene == null) {
                    return;
                }
                // The old media object is copied before the returned scene replaces it, so
                // applyKeyFrameAnimation can map keyframes from the previous state.
                MediaObject oldMiaObject = sceneList.get(currentIndex).firstMediaObject().copy();
                newMediaObject = scene.firstMediaObject();
                newMediaObject.setSourceTag(oldMiaObject.getSourceTag());
                RectF cropRect = newMediaObject.getClipRect();
                float poRatio;
                if (cropRect == null || cropRect.isEmpty()) {
                    poRatio = (float) newMediaObject.getWidth() / (float) newMediaObject.getHeight();
                } else {
                    UiLogger.logDebug(logTag, "crop "+cropRect.toString());
                    poRatio = cropRect.width() / cropRect.height();
                }
                float viewRatio = (float) videoView.getVideoWidth() / (float )videoView.getVideoHeight();
                RectF rect = new RectF();
                // The fit rect is computed inside a box 1000 wide with the preview's aspect ratio.
                // With a 16:9 preview the box is 1000 × 562, and a square crop fits as a 562-wide
                // rect within it.
                MiscUtils.fitInsideRectF(poRatio, 1000, (int) (1000f / viewRatio), rect);
                // A default rect on a clip whose old version had no animation groups stores a null
                // show rect instead of the computed one.
                if (newMediaObject.isDefaultRect() && (oldMiaObject.getAnimGroups() == null || oldMiaObject.getAnimGroups().size() == 0)) {
                    rect = null;
                }
                newMediaObject.setShowRect(rect);

                applyKeyFrameAnimation(oldMiaObject, scene, true);
                // The undo step is saved before the scene list changes; the other branches follow
                // the same order.
                editDataManager.saveStepWithLabel(getString(R.string.index_txt_crop));
                sceneList.set(currentIndex, scene);
                thumbNailController.onChange(scene, currentIndex);
                if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                    virtualVideo.updateSceneMedia(sceneList.get(currentIndex));
                }
                setEditable(true, false);
                if (editMenuFragment.isLevelTwoVisible()) {
                    updateDragMedia(true, true);
                }
                DraftSaveManager.getInstance().save(1);
            } else if (extType == 0) {
                float tStart2 = data.getFloatExtra(EXTRA_TSTART, -1f);
                float tEnd = data.getFloatExtra(EXTRA_TEND, -1f);
                // Both extras must be present and non-negative. A missing one reads as -1 and the
                // result is ignored.
                if (tStart2 >= 0 && tEnd >= 0) {
                    editDataManager.saveStepWithLabel(getString(R.string.index_txt_crop));
                    Scene scene = sceneList.get(currentIndex);
                    // The copy is taken before setTimeRange, so applyKeyFrameAnimation receives
                    // the pre-trim state.
                    MediaObject oldMediaObject = scene.firstMediaObject().copy();
                    MediaObject effects = scene.firstMediaObject();
                    effects.setTimeRange(tStart2, tEnd);
                    effects.getClipRect();
                    applyKeyFrameAnimation(oldMediaObject, scene, false);
                    sceneList.set(currentIndex, scene);
                    thumbNailController.onChange(scene, currentIndex);
                    if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                        virtualVideo.updateSceneMedia(sceneList.get(currentIndex));
                    }
                    setEditable(true, false);
                    if (editMenuFragment.isLevelTwoVisible()) {
                        updateDragMedia(true, true);
                    }
                    DraftSaveManager.getInstance().save(1);
                }
            } else if (extType == 1) {
                float tStart2 = data.getFloatExtra(EXTRA_TSTART, -1f);
                float tEnd2 = data.getFloatExtra(EXTRA_TEND, -1f);
                if (tStart2 >= 0 && tEnd2 >= 0) {
                    editDataManager.saveStepWithLabel(getString(R.string.index_txt_crop));
                    // Both halves are separate copies with cloned VideoOb tags. Marking one half
                    // as split therefore leaves the other half's tag and the stored list entry
                    // alone until both are written back below.
                    Scene scene = sceneList.get(currentIndex).copy();
                    if (scene.firstMediaObject().getTag() instanceof VideoOb) {
                        scene.firstMediaObject().setTag(new VideoOb((VideoOb) scene.firstMediaObject().getTag()));
                    }
                    Scene scene2 = sceneList.get(currentIndex).copy();
                    if (scene2.firstMediaObject().getTag() instanceof VideoOb) {
                        scene2.firstMediaObject().setTag(new VideoOb((VideoOb) scene2.firstMediaObject().getTag()));
                    }
                    MediaObject mediaObject = scene.firstMediaObject();
                    newMediaObject = scene2.firstMediaObject();
                    VideoOb videoOb1, background;
                    if (mediaObject.getTag() != null) {
                        videoOb1 = (VideoOb) mediaObject.getTag();
                        background = (VideoOb) newMediaObject.getTag();
                    } else {
                        videoOb1 = new VideoOb(mediaObject);
                        background = new VideoOb(newMediaObject);
                    }
                    mediaObject.setTimeRange(0, tStart2);
                    // isSplit() is read here, before setSplit(true) below. An already split clip's
                    // second half ends at its duration; an unsplit one ends at its full source
                    // duration. With tStart2 3 s, tEnd2 5 s and a 10 s unsplit source, the halves
                    // are 0–3 s and 5–10 s, and the span between them is left out.
                    newMediaObject.setTimeRange(tEnd2, videoOb1.isSplit() ? newMediaObject.getDuration() : newMediaObject.getIntrinsicDuration());
                    videoOb1.setSplit(true);
                    // The split bounds are read after setTimeRange, so they record each half's new
                    // trim.
                    videoOb1.setSpStart(mediaObject.getTrimStart());
                    videoOb1.setSpEnd(mediaObject.getTrimEnd());
                    background.setSplit(true);
                    background.setSpStart(newMediaObject.getTrimStart());
                    background.setSpEnd(newMediaObject.getTrimEnd());
                    mediaObject.setTag(videoOb1);
                    newMediaObject.setTag(background);
                    sceneList.set(currentIndex, scene);
                    // The second half goes directly after the first, which shifts every later
                    // scene up by one index.
                    sceneList.add(currentIndex + 1, scene2);
                    thumbNailController.setSceneList(sceneList);
                    dataGroupView.refreshMatchCutData();
                    thumbNailController.refreshMatchCutData();
                    setEditable(true, false);
                    if (editMenuFragment.isLevelTwoVisible()) {
                        updateDragMedia(true, true);
                    }
                    DraftSaveManager.getInstance().save(1);
                }
            } else {
                if (extType == 2) {
                    ArrayList splitdata = data.getIntegerArrayListExtra("extra_ext_splitdata");
                    if (splitdata != null && splitdata.size() > 0) {
                        // The points must be ascending because each part starts at endP, the
                        // previous point.
                        Collections.sort(splitdata);
                        editDataManager.saveStepWithLabel(getString(R.string.index_txt_crop));
                        Scene scene = sceneList.get(currentIndex).copy();
                        float endP = 0;
                        VideoOb effects2;
                        for (int j = 0; j < splitdata.size(); j++) {
                            // Every part is copied from the unmodified copy held in scene, so
                            // getTrimStart() returns the original trim start on every pass. The
                            // VideoOb tag is cloned so that the split flag and bounds set on one
                            // part do not land on another.
                            Scene part = scene.copy();
                            if (part.firstMediaObject().getTag() instanceof VideoOb) {
                                part.firstMediaObject().setTag(new VideoOb((VideoOb) part.firstMediaObject().getTag()));
                            }
                            MediaObject mediaObject1 = part.firstMediaObject();
                            float tStart = mediaObject1.getTrimStart() + endP;
                            // The expression reduces to trimStart plus the split point, so each
                            // part ends at its own point measured from the scene's trimmed start,
                            // not from the timeline. With trimStart 2 s and points [1000, 4000]
                            // ms, the parts cover 2–3 s and 3–6 s.
                            float tEnd = mediaObject1.getTrimStart() + endP + ((EditorUtils.millisToSeconds((Integer) splitdata.get(j)) - endP));
                            UiLogger.logLink("################ mediaObject mediaObject.getTrimStart():" + mediaObject1.getTrimStart()
                                    + ",mediaObject.getTrimEnd():" + mediaObject1.getTrimEnd() + " tStart:" + tStart + ", tEnd:" + tEnd);
                            mediaObject1.setTimeRange(tStart, tEnd);
                            if (mediaObject1.getTag() == null) {
                                effects2 = new VideoOb(mediaObject1);
                            } else {
                                effects2 = (VideoOb) mediaObject1.getTag();
                            }
                            effects2.setSplit(true);
                            effects2.setSpStart(mediaObject1.getTrimStart());
                            effects2.setSpEnd(mediaObject1.getTrimEnd());
                            mediaObject1.setTag(effects2);
                            applyKeyFrameAnimation(scene.firstMediaObject(), scene, false);
                            if (j == 0) {
                                sceneList.set(currentIndex, part);
                            } else {
                                sceneList.add(currentIndex + j, part);
                            }
                            endP = EditorUtils.millisToSeconds((Integer) splitdata.get(j));
                        }
                        MediaObject mediaObject = scene.firstMediaObject();
                        Scene lastPart = scene.copy();
                        if (lastPart.firstMediaObject().getTag() instanceof VideoOb) {
                            lastPart.firstMediaObject().setTag(new VideoOb((VideoOb) lastPart.firstMediaObject().getTag()));
                        }
                        MediaObject mediaObject2 = lastPart.firstMediaObject();
                        float tStart = mediaObject2.getTrimStart() + endP;
                        UiLogger.logLink("############### mediaObject.getTrimEnd() - mediaObject.getTrimStart()" + (mediaObject2.getTrimEnd() - mediaObject2.getTrimStart()) + ",endP:" + endP);
                        // This reduces to the original trimEnd, so the last part runs from the
                        // final split point to the scene's end. Continuing the example with
                        // trimEnd 10 s, it covers 6–10 s. N split points always yield N + 1
                        // scenes.
                        float tEnd = mediaObject2.getTrimStart() + endP + ((mediaObject2.getTrimEnd() - mediaObject2.getTrimStart()) - endP);
                        UiLogger.logLink("################ mediaObject mediaObject.getTrimStart():" + mediaObject2.getTrimStart()
                                + ",mediaObject.getTrimEnd():" + mediaObject2.getTrimEnd() + " tStart:" + tStart + ", tEnd:" + tEnd);
                        mediaObject2.setTimeRange(tStart, tEnd);
                        if (mediaObject2.getTag() == null) {
                            effects2 = new VideoOb(mediaObject2);
                        } else {
                            effects2 = (VideoOb) mediaObject2.getTag();
                        }
                        effects2.setSplit(true);
                        effects2.setSpStart(mediaObject2.getTrimStart());
                        effects2.setSpEnd(mediaObject2.getTrimEnd());
                        mediaObject2.setTag(effects2);
                        applyKeyFrameAnimation(mediaObject, scene, false);

                        // The first part replaced currentIndex and parts 1..N-1 were inserted
                        // right after it, so currentIndex + N is the slot directly after them.
                        sceneList.add(currentIndex + splitdata.size(), lastPart);

                        thumbNailController.setSceneList(sceneList);

                        setTrackVisible(true, getCurrentPosition() + getSceneGap());
                        if (editMenuFragment.isLevelTwoVisible()) {
                            updateDragMedia(true, true);
                        }
                        DraftSaveManager.getInstance().save(1);
                    }
                }
            }
        }
    }

    public final void openMenu(int menuId) {
        seekTo(menuId, false);
    }

    @Override
    public void addSound(int start, int duration, int type, SoundInfo music) {
        // When the bottom bar is hidden, a request always proceeds. While the bar is visible, a
        // request proceeds only if all of these hold: the tip text is tips2 or tips3; for types 44
        // and 34 it is also tips4 or tips5; for type 32 it is also tips8 or tips9. Any other case
        // only shows the toast.
        if ((bottomBar.getVisibility() == View.VISIBLE &&
                (!identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips2)) &&
                        !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips3)))) ||
                bottomBar.getVisibility() == View.VISIBLE && (!identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips5))
                        && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips4))) && (type == 44 || type == 34) ||
                bottomBar.getVisibility() == View.VISIBLE && (!identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips8))
                        && !identifyTipText.getText().equals(getResources().getString(R.string.identify_txt_tips9))) && type == 32) {
            ToastUtil.showTextWithOptions(getResources().getString(R.string.identify_txt_tips6), 1, Gravity.CENTER);
        } else {
            identifyType = type;
            exportProgress = duration;
            // Reset so the result callback builds a fresh list.
            trackList = null;
            List<Scene> scenes = new ArrayList<>();
            long finalStart = 0;
            UiLogger.logLink("############### 11 mSpeechTextType:" + identifyType);
            // For these two types the offset is taken from the passed sound, and scenes stays
            // empty.
            if (identifyType == 44 || identifyType == 32) {
                finalStart = music.getStart();
            } else {
                List<Scene> sceneList = getSceneList();
                if (start < 0) {
                    int sumTime = 0;
                    for (Scene scene : sceneList) {
                        // A negative start means the request covers the timeline from its
                        // beginning. Scene copies are collected until duration ms is reached, and
                        // the scene that crosses it is cut short. With scenes of 3 s, 4 s and 5 s
                        // and a duration of 5000, the result is the full 3 s scene plus the first
                        // 2 s of the second. The comparison is strict, so a duration at or beyond
                        // the total copies every scene untrimmed.
                        if (sumTime + EditorUtils.secondsToMillis(scene.getDuration()) > duration) {
                            Scene part = scene.copy();
                            MediaObject mediaObject = part.firstMediaObject();
                            mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + EditorUtils.millisToSeconds(duration - sumTime));
                            scenes.add(part);
                            break;
                        }
                        sumTime += EditorUtils.secondsToMillis(scene.getDuration());
                        scenes.add(scene.copy());
                    }
                } else {
                    // A non-negative start is used as a scene index. Only the current scene is
                    // sent, trimmed to duration when the lengths differ. finalStart becomes the
                    // summed durations of the scenes before that index.
                    Scene currentScene = getCurrentScene().copy();
                    if (duration != EditorUtils.secondsToMillis(currentScene.getDuration())) {
                        MediaObject mediaObject = currentScene.firstMediaObject();
                        mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + EditorUtils.millisToSeconds(duration));
                    }
                    scenes.add(currentScene);
                    // start offset of the current scene
                    for (int i = 0; i < start; i++) {
                        finalStart += sceneList.get(i).firstMediaObject().getDuration();
                    }
                }
            }
            // The current time as a string becomes the identifier passed to whichever recognition
            // call runs below.
            identifyText = String.valueOf(System.currentTimeMillis());

            insertButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);

            identifyPercentText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            // Progress starts at 1% and is overwritten by onProgressUpdate.
            identifyPercentText.setText("1%");
            identifyTipText.setText("");
            identifyTipText.setVisibility(View.GONE);
            List<SoundInfo> musics = new ArrayList<>();
            SoundInfo audio = this.getSoundInfo2();
            if (identifyType == 44) {
                musics = editDataManager.getRecordingsList();
            } else if (identifyType == 32) {
                musics = editDataManager.getMusicTrackList();
            } else if(identifyType == 9999){
                musics.addAll(editDataManager.getRecordingsList());
                musics.addAll(editDataManager.getMusicTrackList());
            }
            UiLogger.logLink("############### 11 soundInfos.size:" + musics.size() + ",soundInfoTmp:" + audio);

            // && binds tighter than ||. The batch path therefore always runs for type 9999, and
            // runs for 44 or 32 only when more than one sound exists and getSoundInfo2() returned
            // null. Every other request falls through to recognizeScenes. The return keeps both
            // calls from running.
            if ((identifyType == 44 || identifyType == 32) && musics != null && musics.size() > 1 && audio == null || identifyType == 9999) {
                List<Scene> mainTracks = null;
                if(identifyType == 9999){
                    mainTracks = getSceneList();
                }
                SpeechTextManager.startExport(this, new Handler(), duration, identifyText, identifyType, mainTracks, new ArrayList<>(musics),
                        new ExportCallback() {
                            @Override
                            public void onSuccess(String path) {
                            }

                            @Override
                            public void onProgressUpdate(String proTitle, int percent) {
                                EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                                EditActivity.getSubtitleText(EditActivity.this).setText(String.valueOf(percent) + "%");
                            }

                            @Override
                            public void onFailed(int errorCode, String error, String input) {
                                // Failures are passed to selectTrack with the error code.
                                EditActivity.this.selectTrack(errorCode);
                            }

                            @Override
                            public void onCancelled() {
                                // Cancelling hides the bottom bar, restores the playback bar and
                                // resets the shown percent to 0%.
                                EditActivity.getBottomBar(EditActivity.this).setVisibility(View.GONE);
                                EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                                EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.VISIBLE);
                                EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                                EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                                EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void onExportFinished(String proTitle, String outPath, int index, int totalCount, List<WordTiming> words, long wordsStart) {
                                // Results are dropped while a visible SpeechTextFragment is the
                                // current panel. Otherwise the words replace the contents of
                                // trackList, their start time is stored, and the result is applied
                                // one second later by showIdentifyFailure.
                                if (EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() != null
                                        && !EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment().isHidden()
                                        && EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() instanceof SpeechTextFragment) {
                                    return;
                                }
                                EditActivity.setStartTime(EditActivity.this, wordsStart);
                                if (EditActivity.getTrackList(EditActivity.this) == null) {
                                    EditActivity.setTrackList(EditActivity.this, new ArrayList<>());
                                }
                                EditActivity.getTrackList(EditActivity.this).clear();
                                EditActivity.getTrackList(EditActivity.this).addAll(words);
                                EditActivity activity = EditActivity.this;
                                activity.showIdentifyFailure(EditActivity.getPendingSeek(activity));
                            }
                        });

                return;
            }

            SpeechTextManager.separateAudio(this, new Handler(), scenes, duration, start, identifyText, finalStart, type, music,
                    new ExportCallback() {
                        @Override
                        public void onSuccess(String path) {

                        }

                        @Override
                        public void onProgressUpdate(String proTitle, int percent) {
                            EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                            EditActivity.getSubtitleText(EditActivity.this).setText(String.valueOf(percent) + "%");
                        }

                        @Override
                        public void onFailed(int errorCode, String error, String input) {
                            EditActivity.this.selectTrack(errorCode);
                        }

                        @Override
                        public void onCancelled() {
                            EditActivity.getBottomBar(EditActivity.this).setVisibility(View.GONE);
                            EditActivity.getSubtitleText(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getPlaybackBar(EditActivity.this).setVisibility(View.VISIBLE);
                            EditActivity.getSubtitleText(EditActivity.this).setText("0%");
                            EditActivity.getMarqueeTitle(EditActivity.this).setText("");
                            EditActivity.getMarqueeTitle(EditActivity.this).setVisibility(View.GONE);
                        }

                        @Override
                        public void onExportFinished(String proTitle, String outPath, int index, int totalCount, List<WordTiming> words, long wordsStart) {
                            if (EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() != null
                                    && !EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment().isHidden()
                                    && EditActivity.getMenuController(EditActivity.this).getCurrentPanelFragment() instanceof SpeechTextFragment) {
                                return;
                            }
                            EditActivity.setStartTime(EditActivity.this, wordsStart);
                            if (EditActivity.getTrackList(EditActivity.this) == null) {
                                EditActivity.setTrackList(EditActivity.this, new ArrayList<>());
                            }
                            EditActivity.getTrackList(EditActivity.this).clear();
                            EditActivity.getTrackList(EditActivity.this).addAll(words);
                            EditActivity activity = EditActivity.this;
                            activity.showIdentifyFailure(EditActivity.getPendingSeek(activity));
                        }
                    });
        }
    }
    public String TAG = "EditActivity";
    public int lastDuration = 0;
    public LinearLayout toolbarLayout;
    public boolean isExporting2 = false;
    public int pendingSeekPosition = 0;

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
            getEditorVideo().updateMediaObject(mediaObject);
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
        int lineWidth = (int) Math.ceil(EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize);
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
        int timeWidth = (int) Math.ceil(EditorUtils.millisToSeconds(duration) / ScreenConfig.zoomTime * ScreenConfig.itemSize);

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
    public void showWealthError(int code) {
        showError(code);
    }

    @Override
    public void addClips(List<WordTiming> list, boolean merge, int index, int duration, int total, boolean append, long startTime) {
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
            selectMenuButton(R.id.btn_menu_word);
            previewContainer.setVisibility(View.VISIBLE);
            editDataManager.setEditMode(3);
            editMenuFragment = fragmentController.getEditMenu();
            editMenuFragment.selectMenuType(3);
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
        showDataGroupView();
        // -1 marks an empty or null list.
        long firstBegin = list != null && list.size() > 0 ? list.get(0).startMs : -1L;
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
            insertSpeechWords(speechBatch, merge, index, firstBegin, startTime);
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
            dataGroupView.post(() -> refreshTimeline(false));
        }
    }

    public final boolean seekToSavedPosition() {
        if (isVideoPlaying()) {
            return false;
        }
        if (isMenuFragmentClickable() && fragmentController.isFragmentVisibleOnPreview()) {
            // Playback covers the cutout span from its position up to position plus duration. True
            // means playback was started.
            autoSeekFrom = fragmentController.getEditPosition();
            autoSeekTarget = autoSeekFrom + fragmentController.getEditDuration();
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
        if (hasPayVideo()) selected.add(1);
        if (hasPayTransition()) selected.add(11);
        if (hasPaidSticker()) selected.add(31);
        if (hasUnpaidWord()) selected.add(30);
        if (hasFlowerPayText()) selected.add(78);
        if (hasPaidSceneBackground()) selected.add(77);
        if (hasPaidBackground()) selected.add(8);
        if (hasPaidEffects()) selected.add(6);
        if (hasPayEffect2()) selected.add(7);
        if (hasAudioTracks()) selected.add(9);
        // The watermark id is added only while the remote "remove_watermark_free" switch is off.
        if (shouldShowWatermark() && !ConfigService.getInstance().getToolsModule().isFunctionEnabled("remove_watermark_free")) {
            selected.add(67);
        }
        if (hasPendingWork()) selected.add(10);
        if (hasPayVideo()) selected.add(79);
        if (hasAnimatedCaption()) selected.add(80);
        if (hasStickerAnimation()) selected.add(81);
        if (hasAnimation()) selected.add(82);
        if (hasMediaAnimation()) selected.add(84);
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
        return draft.getType() == 2 && (fragmentController == null || !fragmentController.isWatermarkVisible());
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
        if (CoreService.getInstance().getAccountModule().isVipActive(false)) {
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
        showVipDialog(type, isSeeking);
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

        setThumbWidth(duration, false);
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
        return hasMedia && DraftSaveManager.getInstance().getDraft().isWatermarkAllowed(editDataManager.getWatermarkInfo());
    }

    public final void postRefreshPreview() {
        videoView.post(this::refreshPreviewIfAlive);
    }

    public void updateDuration() {
        if (videoView == null || isDestroyed() || isExporting2) {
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
                int maxDuration = EditorUtils.secondsToMillis(ScreenConfig.endingDuration);
                int start = totalDuration - maxDuration;
                int end = totalDuration;
                wordDraft.setTimelineRange(start, end, true);
                virtualVideo.updateCaption(wordDraft.getCaptionObject());
            }
        }
        setThumbWidth(totalDuration, false);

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
                        List<SoundInfo> mAiClipObjs = ob.getmAiClipObjs();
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
                            videoView.postDelayed(() -> pausePlayerIfPresent(), 100);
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
    public static boolean isCreated;
    public TextView durationTipText;
    public boolean endingAdded;
    public boolean isMixVip;
    public boolean autoStickers;
    public FrameLayout frameContainer;
    public ImageView ivCut;
    public ValueAnimator actionBarAnimator;
    public int functionType = -1;
    public boolean hidePlayStamp = false;
    public SimpleDialog progressDialog2 = null;

    @Override
    public void setFrozen(boolean enabled) {
        if (getCurrentScene() == null) {
            return;
        }
        int mode = getTimeline().getEditMode();
        if (mode != 5 && mode != 20) {
            MediaObject object = getCurrentScene().firstMediaObject();
            List<AnimationGroup> list = object.getAnimGroups();
            if (list != null && list.size() > 0) {
                int[] range = getSceneRange(currentIndex);
                dragHelper.applyMediaKeyframes(object, range, true, null, Boolean.FALSE);
                dragHelper.setMediaProgress(getCurrentPosition(), object, range, dragMediaView, true);
                thumbNailController.freshKeyframe(currentIndex);
            }
        } else {
            // 拼图模式
            TimeDataInfo currentData = dataGroupView.getCurrentData();
            if (currentData != null && currentData instanceof TimeDataCollage) {
                CollageInfo collageInfo = ((TimeDataCollage) currentData).getCollageInfo();
                fragmentController.applyVolume(true, -1.0F);
                // Menu item 82 is marked as active exactly when the collage media has at least one
                // animation group.
                postRefresh(82, collageInfo.getMediaObject().getAnimGroups() != null ? collageInfo.getMediaObject().getAnimGroups().size() > 0 : false);
            }
        }
    }

    @Override
    public void setTrackEnabled(int position, boolean flag) {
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
            List<AnimationGroup> list = scene.firstMediaObject().getAnimGroups();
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
            setAudioViewsVisible(true, false);
            findView(R.id.btn_reduction).setVisibility(8);
            if (fragmentController.getCurrentFragment() != null && fragmentController.getCurrentFragment() instanceof AutoCutStepFragment) {
                AgentEvent.report("autobeat_addaudio_success");
                ((AutoCutStepFragment) fragmentController.getCurrentFragment()).setStep(2);
                playButton2.setEnabled(true);
            }
        } else {
            scheduleAfterSeek(false, getCurrentPosition() + 50, null);
        }
    }

    /**
     * When no pay entities are cached this only shows a progress dialog and asks the presenter to
     * load them; it does not show the tip itself in that call.
     */
    public final void checkWelraRel(boolean showGuide) {
        if (payEntities.size() <= 0) {
            DialogToastUtils.showProgressWithMessage(this, "");
            ((ShopPresenter) getPresenter()).loadPayGuides(showGuide);
            return;
        }
        showFrequencyPayTip(showGuide);
    }

    @Override
    public void finish() {
        if (!AdManager.isReady()) {
            AdManager.openPage(this, 0);
        }
        super.finish();
    }

    @Override
    public void setTrackState(int position, boolean flag) {
        seekTo(position, flag);
    }

    /**
     * The first scene that has an extra setting decides the result; scenes after it are never
     * checked.
     */
    public final boolean hasCustomMediaSetting() {
        for (Scene scene : sceneList) {
            MediaObject object = scene.firstMediaObject();
            if (object.getAdjustObject() != null) {
                return !object.getAdjustObject().isDefault();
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
                    EditActivity.getAutoClipController(EditActivity.this).hideFragmentAndSaveDefaults();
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
     * Previews a span of the timeline.
     * autoSeekFrom and autoSeekTarget record where preview should stop, and isAutoSeekPending
     * marks that stop as still due.
     */
    public void startPreview(int seekFrom, int position, int seekTarget) {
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
                videoView.postDelayed(() -> startPlayback(), 800L);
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

    // The player's position in ms.
    public final int getPlayPosition(boolean exact) {
        return (int) videoView.getCurrentPosition();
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
        return editDataManager.getEndingMedia();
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
        if (getPayHelper() == null) {
            initPayFlow();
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
                EditActivity.this.needCheckVip = showGuide;
                AgentEvent.report("auto_vippopout_more");
                AgentEvent.report("subscription");
                AdManager.openVipPage(EditActivity.this, 35);
            }

            @Override
            public void onTryClick() {
                dialog.dismiss();
                EditActivity.this.needCheckVip = showGuide;
                EditActivity.accessSetVipFunctions(EditActivity.this, functionIds);
                AgentEvent.report("auto_subscription");
                AgentEvent.report("subscription");
                // payEntities is read again at click time rather than captured, so a list emptied
                // after the dialog opened falls through to the VIP page.
                List<WelraRelEntities.Entities> entities = EditActivity.this.payEntities;
                if (entities != null && entities.size() != 0) {
                    EditActivity.setPayInProgress(EditActivity.this, true);
                    // Only the first entity is purchased: its item id is queried, billing is
                    // connected, then the purchase is started, in that order.
                    EditActivity.this.getPayHelper().setSubSkus(new String[]{EditActivity.this.payEntities.get(0).payItem.itemId});
                    EditActivity.this.getPayHelper().consumeSubs();
                    EditActivity.this.getPayHelper().startPurchase(EditActivity.this.payEntities.get(0).payItem);
                    return;
                }
                AdManager.openVipPage(EditActivity.this, 35);
            }
        });
        // Resetting lastIndex makes the 104 case apply to a single showing of the tip.
        lastIndex = -1;
    }

    public ShortVideoInfoImp getDraftInfo() {
        return DraftSaveManager.getInstance().getDraft();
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
        if (editDataManager == null) {
            return false;
        }
        ArrayList<StickerInfo> list = editDataManager.getStickers();
        if (list == null) {
            return false;
        }
        for (StickerInfo info : list) {
            if (info == null) {
                return false;
            }
            CaptionLiteObject liteObject = info.getLiteObject();
            if (liteObject != null) {
                List<AnimationObject> animations = liteObject.getAnimations();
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
            (audioTrackEditor = new AutoClipController(this, findView(R.id.ll_root), getSupportFragmentManager())).setPlayer(new AutoClipController.AutoClipHost() {
                private void adjustY(int height) {
                    EditActivity.getOverlayView(EditActivity.this)
                            .setY(EditActivity.callFindView(EditActivity.this, R.id.fragment).getHeight() - height);
                }

                @Override
                public int[] getSceneRange(int index) {
                    return EditActivity.this.getSceneRange(index);
                }

                @Override
                public void setAutoEditing(boolean enabled) {
                    // The drag preview is not reset in modes 8 and 2; controls are enabled or
                    // disabled in every mode.
                    if (EditActivity.this.editDataManager.getEditMode() != 8 && EditActivity.this.editDataManager.getEditMode() != 2) {
                        EditActivity.setPreviewState(EditActivity.this, false, true);
                    }
                    EditActivity.this.setControlsEnabled(enabled);
                }

                @Override
                public void refreshPlayback() {
                }

                @Override
                public void setPlayerScenes(List<Scene> list) {
                    EditActivity.updateSceneList(EditActivity.this, list);
                }

                @Override
                public void stopPlayback() {
                    EditActivity.this.pausePlayerIfPresent();
                }

                @Override
                public SoundInfo getSoundInfoAt(int index) {
                    return EditActivity.this.aiVolumeLineGroup.getSoundInfo(index);
                }

                @Override
                public void clearSelection() {
                    EditActivity.this.hideMenuFragment();
                    EditActivity.this.setControlsEnabled(true);
                }

                @Override
                public void showStatusText(String path) {
                    EditActivity.this.editDataManager.saveStepWithLabel(path);
                }

                @Override
                public void updateProgressLabel(int duration) {
                    EditActivity.setAiCountProgress(EditActivity.this, duration);
                    if (DraftSaveManager.getInstance().getDraft() != null) {
                        // The draft stores seconds: a duration of 15000 ms is saved as 15.0.
                        DraftSaveManager.getInstance().getDraft().setAiClipDuration(duration / 1000.0F);
                    }
                    UiLogger.logLink("################# setAiClipDuration duration:" + duration + " ,getAiCountProgress():"
                            + EditActivity.getAiCountProgress(EditActivity.this));
                    // The hint text is rebuilt 200 ms later and reads the progress current at that
                    // moment, formatted as "original -> new".
                    EditActivity.getHintText(EditActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int progress = EditActivity.getAiCountProgress(EditActivity.this);
                            EditActivity.this.setDurationText(progress);
                            TextView view = EditActivity.getHintText(EditActivity.this);
                            String label = EditActivity.this.getResources().getString(R.string.index_txt_duration);
                            EditActivity activity = EditActivity.this;
                            view.setText(label + " " + TimeFormatter.formatTime(EditActivity.getAutoClipController(activity).getTotalDuration()) + " -> "
                                    + TimeFormatter.formatTime(progress));
                        }
                    }, 200L);
                    if (EditActivity.getAutoClipController(EditActivity.this).hasActiveSoundAndAdjusted()) {
                        EditActivity.this.updateTimeText(0);
                    }
                }

                @Override
                public void showStatusMessage(String path) {
                    EditActivity.this.editDataManager.showStep(path, 1, true);
                }

                @Override
                public int getCurrentPosition() {
                    return EditActivity.this.getPlayPosition(false);
                }

                @Override
                public int getModeValue(int type) {
                    return EditActivity.this.getPosition(type);
                }

                @Override
                public void setModeValue(int height) {
                    EditActivity.this.setThumbScrollTop(true);
                    EditActivity.getOverlayView(EditActivity.this).setSelected(true);
                    EditActivity.getOverlayView(EditActivity.this).getLayoutParams().height = height;
                    // The panel height is applied at once, and the vertical position 100 ms later,
                    // so the overlay's bottom lines up with the fragment's height.
                    EditActivity.getOverlayView(EditActivity.this).postDelayed(() -> adjustY(height), 100L);
                }
            });
            audioTrackEditor.initViews();
        }
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView arrow = (ImageView) EditActivity.this.findViewById(R.id.ivResolution);
                arrow.animate().setDuration(200L).rotation(180.0F);
                float statusBarHeight = StatusBarUtils.getStatusBarHeight(EditActivity.this);
                // 弹窗位于标题栏下方
                int offset = statusBarHeight != 0.0F ? (int) (statusBarHeight + EditActivity.getToolbarLayout(EditActivity.this).getHeight() + DisplayUtil.dpToPx(11.0F))
                        : StatusBarUtils.getStatusBarHeight(EditActivity.this) + EditActivity.getToolbarLayout(EditActivity.this).getHeight();
                EditActivity activity = EditActivity.this;
                ExportSettingDialog settingDialog = ExportSettingDialog.create(activity, new ExportSettingDialog.SettingSource() {
                    @Override
                    public ExportSettingDialog.ExportSetting getSavedSetting() {
                        // Returns null when there is no draft or its export JSON is empty, so the
                        // dialog falls back to its own default.
                        if (DraftSaveManager.getInstance().getDraft() == null) {
                            return null;
                        }
                        String json = DraftSaveManager.getInstance().getDraft().getExportParams();
                        if (!TextUtils.isEmpty(json)) {
                            return (ExportSettingDialog.ExportSetting) new Gson()
                                    .fromJson(json, new TypeToken<ExportSettingDialog.ExportSetting>() {}.getType());
                        }
                        return null;
                    }

                    @Override
                    public int getDuration() {
                        return EditActivity.getAiCountProgress(EditActivity.this);
                    }

                    @Override
                    public void onResolutionSelected(String json) {}

                    @Override
                    public int getType() {
                        // Type 2 is fixed for this dialog.
                        return 2;
                    }
                });
                settingDialog.show(offset);
                EditActivity.setExportSettingDialog(activity, settingDialog);
                EditActivity.getExportSettingDialog(EditActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((TextView) EditActivity.this.findViewById(R.id.tvResolution))
                                .setText(EditActivity.getExportSettingDialog(EditActivity.this).getSetting().getResolutionText(EditActivity.this));
                        // The arrow rotates back on dismiss, mirroring the 180 degree turn on
                        // open.
                        arrow.animate().setDuration(300L).rotation(0.0F);
                    }
                });
            }
        });
    }

    @Override
    public boolean isTrackEmpty() {
        // True only when the playhead is strictly past the end of the last scene's range.
        return getCurrentPosition() > getSceneRange(sceneList.size() - 1)[1];
    }

    @Override
    public void setShowing(boolean silent) {
        UiLogger.logLink("checkTimeoutExportDuration 1");
        if (DraftSaveManager.getInstance().getDraft() != null && (DraftSaveManager.getInstance().getDraft().isOverTimeLimit() || editDataManager.isOverTimeLimit()) && !silent) {
            editDataManager.setOverTimeLimit(true);
            return;
        }
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return;
        }
        UiLogger.logLink("checkTimeoutExportDuration 2");
        int limit = ConfigService.getInstance().getToolsModule().getInt("time_limit");
        // The dialog is raised only outside editMode3 2. The limit marker is written to both the
        // draft and the data handler, so later checks stop at the first branch.
        if (isEditMode() && editMode3 != 2) {
            if (DraftSaveManager.getInstance().getDraft() != null) {
                DraftSaveManager.getInstance().getDraft().setOverTimeLimit(true);
            }
            editDataManager.setOverTimeLimit(true);
            // The "time_limit" config value is inserted into the message text as a string.
            Dialog dialog = Dialogs.showWithMessage(this, getString(R.string.index_txt_limit, String.valueOf(limit)),
                    R.string.index_txt_vip2, R.string.index_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (!silent) {
                        AgentEvent.report("time_limit_vip");
                        AgentEvent.report("subscription");
                    }
                    dialogInterface.dismiss();
                    AdManager.openVipPage(EditActivity.this, 13);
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
        ArrayList<StickerInfo> list = editDataManager.getStickers();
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
                        EditActivity.getFragmentController(EditActivity.this).hidePanel();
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
     * autoPlay is cleared before pausing, then the video is reloaded at the target position and the
     * runnable is run.
     */
    public void pauseAndRun(boolean delay, int position, Runnable runnable) {
        autoPlay = false;
        pausePlayback();
        loadVideo(delay, runnable, position);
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

    public View speechTitleView;

    public View cancelSpeechView;

    public View startingView;

    public TextView angleText;

    public boolean needSaveDraft;

    public FrameLayout contentLayout2;

    public TextView guideTextView;

    public boolean isGuideShown = false;

    public int snapshotNumber = 0;

    /**
     * Player settings, the thumbnail cache dir and the save callback are all set before the load
     * task is queued, because that task and its UI follow-ups use them.
     */
    public final void init() {
        identifyLayout = speechTitleView = bottomBar = findViewById(R.id.viewTitleSpeech); // startIdentify and addSound read the bar's state
        loadingView = findViewById(R.id.viewLoadingSpeech);
        speechTitleView.setOnClickListener(this);
        cancelSpeechView = findViewById(R.id.ivCancelSpeech);
        startingView = bottomLayout = findViewById(R.id.llStarting);
        marqueeTitle = identifyTipText = (MarqueeTextView) findViewById(R.id.tvMsg);
        identifyPercentText = (TextView) findViewById(R.id.tvProgressText);
        speechTitleView.setVisibility(View.GONE);
        cancelSpeechView.setOnClickListener(this);
        insertButton = findViewById(R.id.btnInsert);
        insertButton.setOnClickListener(this);
        maskView = findView(R.id.viewMask);
        maskView.setOnClickListener(this);
        resolutionLayout = (LinearLayout) findView(R.id.llResolution);
        titleText = (TextView) findView(R.id.tvAiVideoSize);
        durationTipText = hintText = (TextView) findView(R.id.tvDurationTip);
        angleText = (TextView) findView(R.id.tvAngle);
        // Defaults to 1 when the extra is missing; source 1 hides the resolution panel and is the
        // only source that gets the ending assets.
        editMode3 = getIntent().getIntExtra("intent_extra_scene_source", 1);
        timelineType = editMode3; // source 2 (AI auto-clip) sets up the AI strips in initTimelineViews
        if (editMode3 == 1) {
            resolutionLayout.setVisibility(View.GONE);
        } else if (isPreviewMode()) {
            showAiClipPanel();
        }
        actionBarHelper = new EditTipManager();
        // An earlier editor's draft (one still open when media is shared in) is dropped before initViews reads
        // it (needsUpgrade), not only when the draft loads (initShortVideoInfo): the editor starts as on a first open.
        DraftSaveManager.getInstance().release();
        initViews();
        // The preview, the controllers and the view groups are bound before the draft loads.
        initVideoView();
        initEditControllers();
        initDragView();
        initPlayerViews();
        initBottomMenu();
        rootView = findView(android.R.id.content);
        videoSize = new Size(0, 0);
        ThumbCache.getInstance().open(PathUtils.getRootPath());
        DraftSaveManager.getInstance().attach(this);
        TaskQueue.getInstance().reset();
        PayUtils.Companion.queryAndConsumePurchases(); // the owned purchases; the pay guides load when a tip needs them
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        endingPath = PathUtils.getTempPath("endingNew", "mp4");
        sourcePath = PathUtils.getTempPath("ending", "jpg");
        exportConfig = new ExportConfiguration.Builder().get();
        // Copies the bundled ending clip and image out of the assets when they are missing
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void doInBackground() {
                // The asset copy runs only for scene source 1, and the clip is copied only when
                // the ending is enabled; existing files are never overwritten.
                if (EditActivity.this.editMode3 == 1) {
                    if (ThumbNailLineGroup.isShowEnding
                            && !MediaFileUtils.exists(EditActivity.getEndingPath(EditActivity.this))) {
                        CoreUtils.copyAssetToFile(EditActivity.this.getAssets(), "ending.mp4",
                                EditActivity.getEndingPath(EditActivity.this));
                    }
                    if (!MediaFileUtils.exists(EditActivity.getSourcePath(EditActivity.this))) {
                        CoreUtils.copyAssetToFile(EditActivity.this.getAssets(), "ending.jpg",
                                EditActivity.getSourcePath(EditActivity.this));
                    }
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
            }
        });
        DraftSaveManager.getInstance().setCallback(new DraftSaveManager.Callback() {
            private void onSaveFinishedOnUi(boolean success, boolean showAd) {
                // The running flag is cleared before the loading dialog is dismissed, so the manager is idle
                // again before the result screen is shown.
                DraftSaveManager.getInstance().setRunning(false);
                DialogToastUtils.dismissProgress();
                // On failure the ad call gets 0 as its ad type; on success it gets 0
                // only for a VIP account, otherwise 1.
                if (!success) {
                    EditActivity activity = EditActivity.this;
                    EditActivity.showMessage(activity, activity.getString(R.string.index_txt_tips28));
                    EditActivity.this.setResult(RESULT_CANCELED);
                }
                if (!success) {
                    AdManager.showInterstitialWithFlag(EditActivity.this, 0, 0, true);
                } else {
                    EditActivity activity = EditActivity.this;
                    AdManager.showInterstitialWithFlag(activity, 0,
                            CoreService.getInstance().getAccountModule().isVip() ? 0 : 1, true);
                }
                UiLogger.logLink("###################### isShowAd1:" + showAd);
                if (showAd) {
                    EditActivity.this.showInterstitialAdIfReady();
                }
                EditActivity.this.exitEditor();
            }

            // The tick value is ignored; this always forces a save of whatever draft the manager
            // holds at that moment.
            private void saveAgain(Long tick) throws Exception {
                saveDraft(DraftSaveManager.getInstance().getDraft(), true, null);
            }

            private void refreshCover(int type) {
                // Only save type 13 refreshes the cover, and only when the draft already has a
                // cover and the timeline views exist.
                if (type == 13 && DraftSaveManager.getInstance().getDraft() != null
                        && DraftSaveManager.getInstance().getDraft().getCoverInfo() != null
                        && DraftSaveManager.getInstance().getDraft().getCoverInfo().getCover() != null
                        && EditActivity.getThumbNailController(EditActivity.this) != null
                        && EditActivity.getUiHandler(EditActivity.this) != null) {
                    // Removing any queued message 30 first means bursts of saves refresh the cover
                    // once.
                    EditActivity.getUiHandler(EditActivity.this).removeMessages(30);
                    EditActivity.getUiHandler(EditActivity.this).sendEmptyMessage(30);
                }
            }

            @Override
            public boolean isAiMode() {
                return EditActivity.this.isAiMode();
            }

            @Override
            public int getDuration() {
                return EditActivity.this.getDuration();
            }

            @Override
            public boolean isExporting() {
                return EditActivity.isExporting(EditActivity.this);
            }

            @Override
            public void saveDraft(ShortVideoInfoImp imp, boolean force, Runnable runnable) {
                EditActivity.this.saveCoverAndDraft(imp, force, runnable);
            }

            @Override
            public String getExportSettingJson() {
                if (EditActivity.getExportDialog(EditActivity.this) != null
                        && EditActivity.getExportDialog(EditActivity.this).getSetting() != null) {
                    return new Gson().toJson(EditActivity.getExportDialog(EditActivity.this).getSetting());
                }
                // Returns an empty string rather than null when no export dialog or settings
                // exist.
                return "";
            }

            @Override
            public List<Scene> getSceneList() {
                return EditActivity.getSceneList(EditActivity.this);
            }


            @Override
            public boolean isEmptyDraft() {
                return EditActivity.this.sceneList.isEmpty();
            }

            @Override
            public int getCurrentMode() {
                return EditActivity.this.addedCount;
            }

            @Override
            public AutoClipController getAutoClipController() {
                return EditActivity.getAutoClipController(EditActivity.this);
            }

            @Override
            public boolean canDeleteSingleVideo() {
                return EditActivity.this.canDeleteSingleVideo();
            }

            @Override
            public EditDataHandler getHandler() {
                return EditActivity.this.editDataManager;
            }

            @Override
            public void onSaveFinished(int type, boolean success, boolean showAd) {
                // While the screen is closing, the result UI is shown right away and the
                // retry-for-cover step is skipped.
                if (EditActivity.this.isExporting) {
                    EditActivity.this.runOnUiThread(() -> onSaveFinishedOnUi(success, showAd));
                } else {
                    try {
                        // Saves once more shortly after when the draft has no cover yet
                        if (DraftSaveManager.getInstance().getDraft() != null
                                && (DraftSaveManager.getInstance().getDraft().getCoverInfo() == null
                                || DraftSaveManager.getInstance().getDraft().getCoverInfo().getCover() == null)) {
                            // Any failure while scheduling is logged and swallowed so the cover
                            // refresh below still runs.
                            Observable.timer(620L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                                    .subscribe(tick -> saveAgain(tick));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EditActivity.this.runOnUiThread(() -> refreshCover(type));
                }
            }
        });
        // Queued at priority 1 on the draft executor; run() does the loading and hands UI work
        // back through runOnUiThread.
        DraftSaveManager.getInstance().post(new RunnablePriority(1, new Task2() {
            private void notifyTimelineReady() {
                EditActivity.callOnPositionChanged(EditActivity.this, false, true);
            }

            private void onLoadFailed() {
                EditActivity.callShowToast(EditActivity.this, R.string.no);
                EditActivity.this.finish();
            }

            private void onLoaded() {
                EditActivity.this.initTimelineViews();
                EditActivity.accessDataGroup(EditActivity.this).start(EditActivity.this.editDataManager, -1, -1, 4);
                EditActivity.accessDataGroup(EditActivity.this).start(EditActivity.this.editDataManager, -1, -1, 3);
                EditActivity.accessDataGroup(EditActivity.this).start(EditActivity.this.editDataManager, -1, -1, 20);
                EditActivity.accessDataGroup(EditActivity.this).start(EditActivity.this.editDataManager, -1, -1, 5);
                EditActivity.accessDataGroup(EditActivity.this).start(EditActivity.this.editDataManager, -1, -1, 7);
                EditActivity.setTimelineEnabled(EditActivity.this, true);
                EditActivity.setPlaying(EditActivity.this, false);
                if (EditActivity.this.editMode3 == 1 && EditActivity.this.editDataManager.getWordDraft() == null) {
                    EditActivity.this.editDataManager.createWordDraft();
                }
                // Runs before the ending scene is appended below, so the ending media is not
                // prepared here.
                for (Scene scene : EditActivity.getSceneList(EditActivity.this)) {
                    EditActivity.applyExtPicture(EditActivity.this, scene.firstMediaObject(), 0, null);
                }
                EditActivity.callRefreshTimeline(EditActivity.this, true);
                EditActivity.getOverlayEditor(EditActivity.this)
                        .setEditCallback(new SubtitleEditor.EditCallback() {
                            @Override
                            public void onCanvasClick(float x, float y) {
                                EditActivity.this.handleTouchAt(x, y);
                            }

                            @Override
                            public void onRefresh() {
                                EditActivity.getTimelineViewOf(EditActivity.this).invalidate();
                            }

                            @Override
                            public void onEditRequest() {
                                EditActivity.getFragmentController(EditActivity.this).showSubtitleEditor(true);
                            }

                            @Override
                            public void onDelete() {
                                EditActivity.accessDataGroup(EditActivity.this).delete();
                            }
                        });
                // Posting to the thumbnail group delays the ready notice until after the views
                // just set up have been handled by the UI queue.
                EditActivity.getThumbLineGroup(EditActivity.this).post(() -> notifyTimelineReady());
                // The ending is appended only when the draft asks for it, the clip file exists and
                // the source is 1; a failure there is logged and loading continues without it.
                if (DraftSaveManager.getInstance().getDraft() != null) {
                    if (DraftSaveManager.getInstance().getDraft().hasEnding()
                            && MediaFileUtils.exists(EditActivity.getEndingPath(EditActivity.this))) {
                        try {
                            if (EditActivity.this.editMode3 == 1) {
                                MediaObject object = new MediaObject(EditActivity.getEndingPath(EditActivity.this),
                                        MediaType.MEDIA_VIDEO_TYPE);
                                EditActivity.this.editDataManager.setEndingMedia(object);
                                Scene scene = new Scene();
                                scene.replaceMediaObject(object);
                                EditActivity.getSceneList(EditActivity.this).add(scene);
                                EditActivity.getThumbNailController(EditActivity.this).addEnding(scene);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The video is reloaded before the draft state is restored, so restoration
                    // works on the rebuilt timeline.
                    EditActivity.this.reloadVideo(false);
                    EditActivity.this.adjustTimeScale();
                } else {
                    EditActivity.this.reloadVideo(false);
                }
                EditActivity.scrollToPosition(EditActivity.this, 0);
                if (!CoreService.getInstance().getAccountModule().isVip()) {
                    EditActivity.this.setVisible(false);
                }
                EditActivity.callSetLoading(EditActivity.this, true);
                EditActivity.this.finishLoadAndRefresh(0); // the clips are loaded: AI source binds its strips and starts the auto clip
                // The guide is shown only to non-VIP users in edit mode when no export is running.
                if (!CoreService.getInstance().getAccountModule().isVip() && EditActivity.this.isEditMode()
                        && !EditActivity.isExporting(EditActivity.this)) {
                    EditActivity.this.showGuideDialog();
                }
            }

            private void initAutoClip() {
                if (EditActivity.getAutoClipController(EditActivity.this) != null) {
                    EditActivity.getAutoClipController(EditActivity.this)
                            .setSceneListOnly(EditActivity.getSceneList(EditActivity.this));
                }
            }

            @Override
            public void run() {
                ShortVideoInfoImp imp = EditActivity.this.initShortVideoInfo();
                if (EditActivity.getSceneList(EditActivity.this) != null
                        && EditActivity.getSceneList(EditActivity.this).size() != 0) {
                    // Draft duration is stored in seconds and converted to ms, e.g. 12.5 s becomes
                    // 12500; without a draft the summed scene duration is used.
                    int duration = imp != null ? EditorUtils.secondsToMillis(imp.getDuration())
                            : EditActivity.getTotalDuration(EditActivity.this);
                    EditActivity.this.editDataManager.setTimelineTime(duration);
                    // Proportion defaults apply only when the wizard is off: mode 0, mode 1, or
                    // mode 2 with 16:9 (1.7777778) used when no proportion is set yet.
                    if (!EditActivity.getUiConfig(EditActivity.this).isEnableWizard()) {
                        if (EditActivity.getUiConfig(EditActivity.this).videoProportion == 0) {
                            EditActivity.this.aspectMode = 0;
                        } else if (EditActivity.getUiConfig(EditActivity.this).videoProportion == 1) {
                            if (EditActivity.this.aspectRatio == 0.0F) {
                                EditActivity.this.aspectRatio = 0.0F;
                            }
                            EditActivity.this.aspectMode = 1;
                        } else {
                            if (EditActivity.this.aspectRatio == 0.0F) {
                                EditActivity.this.aspectRatio = 1.7777778F;
                            }
                            EditActivity.this.aspectMode = 2;
                        }
                    }
                    if (imp != null) {
                        DraftSaveManager.getInstance().setCurrentDraft(imp);
                    }
                    DraftStore.getInstance().init(EditActivity.this);
                    StickerManager.getInstance().setEnabled(true);
                    CaptionStyleManager.getInstance().load();
                    // Both tasks are posted in this order from the same thread, so the auto clip
                    // setup runs after the tracks are built.
                    EditActivity.this.runOnUiThread(() -> onLoaded());
                    EditActivity.this.runOnUiThread(() -> initAutoClip());
                    return;
                }
                // Reached only when the scene list is null or empty; the screen closes.
                EditActivity.this.runOnUiThread(() -> onLoadFailed());
            }
        }));
    }

    // Returns the index of the scene that holds the given position
    @Override
    public int getTrackStart(int currentPosition) {
        // Scene ranges are cumulative in ms, e.g. scenes of 2 s and 3 s cover 0-2000 and
        // 2000-5000. A position on a shared boundary such as 2000 returns the earlier scene (0);
        // 2500 returns 1. A position beyond the end, or an empty list, returns 0.
        int endPosition = 0;
        for (int index = 0; index < sceneList.size(); index++) {
            Scene scene = sceneList.get(index);
            endPosition += EditorUtils.secondsToMillis(scene.getDuration());
            int startPosition = endPosition - EditorUtils.secondsToMillis(scene.getDuration());
            if (startPosition < currentPosition && endPosition > currentPosition) {
                return index;
            }
            if (startPosition == currentPosition || endPosition == currentPosition) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        if (editDataManager != null) {
            // Skipped until the load task has created the data handler.
            refreshPreviewIfIdle(0);
        }
    }

    /**
     * True as soon as one caption has a non-empty animation list; false when the handler does not
     * exist yet.
     */
    public final boolean hasAnimatedCaption() {
        if (editDataManager == null) {
            return false;
        }
        for (WordInfo wordInfo : editDataManager.getWords()) {
            CaptionObject captionObject = wordInfo.getCaptionObject();
            if (captionObject != null) {
                List<AnimationObject> animationObjectList = captionObject.getAnimationObjectList();
                if (animationObjectList != null && animationObjectList.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void sendPendingRefresh() {
        // The flag is cleared first, so each shown guide triggers at most one refresh; message 28
        // is de-duplicated the same way as message 30.
        if (isGuideShown) {
            isGuideShown = false;
            messageHandler.removeMessages(28);
            messageHandler.sendEmptyMessage(28);
        }
    }

    public final void handleAlbumResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            boolean replaceVideo = data.getBooleanExtra("extra_replace_video", false);
            // The replace-video path always returns here, and opens the replace screen only when
            // at least one media item came back.
            if (replaceVideo) {
                ArrayList<Scene> trimVideoScenes = data.getParcelableArrayListExtra("intent_extra_scene");
                ArrayList<MediaObject> trimVideoMedias = data.getParcelableArrayListExtra("extra_media_list");
                float singleVideoDuration =
                        data.getFloatExtra("param_singlefixtrim_duration", 1f);
                if (trimVideoMedias != null && trimVideoMedias.size() > 0) {
                    ReplaceActivity.start3(this, trimVideoScenes, trimVideoMedias.get(0),
                            singleVideoDuration, 607);
                }
                return;
            }

            ArrayList<String> identifyPaths = data.getStringArrayListExtra("album_result");
            MediaObject singleReplaceMedia = data.getParcelableExtra("extra_media_objects");
            if (identifyPaths == null && singleReplaceMedia == null) {
                return;
            }
            // Without a parcelable media item, the first album path is used; a non-null but empty
            // path list would throw here.
            if (singleReplaceMedia == null) {
                singleReplaceMedia = new MediaObject(identifyPaths.get(0), null);
            }
            // Ignored when currentIndex is outside the scene list.
            if (singleReplaceMedia != null && (currentIndex >= 0 && currentIndex < sceneList.size())) {
                MediaObject oldMediaObject = sceneList.get(currentIndex).getMediaObjects().get(0);
                boolean isPhoto = singleReplaceMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
                // The new media inherits the old item's alpha, mix, rotation, crop rect and angle
                // so the replacement looks the same in place.
                singleReplaceMedia.setAlpha(oldMediaObject.getAlpha());
                singleReplaceMedia.setMixFactor(oldMediaObject.getMixFactor());
                VideoOb oldVideoOb = (VideoOb) oldMediaObject.getTag();
                singleReplaceMedia.setRotation(oldMediaObject.getRotation());
                singleReplaceMedia.setShowRect(oldMediaObject.getShowRectCopy());
                singleReplaceMedia.setShowAngle(oldMediaObject.getShowAngle());
                // A photo takes over the old item's duration, so the timeline length does not
                // change; animation clearing is copied from an old photo and forced on when
                // replacing a video.
                if (isPhoto) {
                    singleReplaceMedia.setIntrinsicDuration(oldMediaObject.getIntrinsicDuration());
                    singleReplaceMedia.setTrim(0.0F, oldMediaObject.getDuration());
                    if (oldMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        singleReplaceMedia.setClearImageAnimation(
                                oldMediaObject.getClearImageAnimation());
                    } else {
                        singleReplaceMedia.setClearImageAnimation(true);
                    }
                }
                Scene oldScene = sceneList.get(currentIndex);
                Scene newScene = new Scene();

                if (oldScene.getBackground() != null && oldMediaObject.getMediaPath().equals(
                        oldScene.getBackground().getText())) {
                    MediaObject newFitMedia = new MediaObject(singleReplaceMedia.getMediaPath(), null);
                    newFitMedia.setAspectFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    newFitMedia.setShowAngle(singleReplaceMedia.getShowAngle());
                    EditorUtils.fitRotatedRect(singleReplaceMedia, newFitMedia, 0.5f,
                            previewContainer.getWidth(), previewContainer.getHeight());
                } else {
                    // The old background is kept only when it is not built from the media being
                    // replaced.
                    newScene.setBackground(oldScene.getBackground());
                }
                newScene.replaceMediaObject(singleReplaceMedia);
                // The undo step is recorded before any data changes.
                editDataManager.recordStep(getString(R.string.edit_menu_replace), 36);
                // Length change in ms, e.g. replacing a 3 s clip with a 5 s clip shifts later
                // items by 2000; a shorter clip gives a negative shift.
                int diffDuration = EditorUtils.secondsToMillis(
                        singleReplaceMedia.getDuration() - oldMediaObject.getDuration());
                // Track indexes and total duration are read before the scene is swapped, so the
                // shift is based on the old timeline.
                int[] trackIndexes = getTrackIndexes(currentIndex);
                editDataManager.shiftAll(trackIndexes[0], trackIndexes[1], diffDuration,
                        trackIndexes[1], getDuration(), diffDuration);
                sceneList.set(currentIndex, newScene);
                ensureVideoObject(newScene.getMediaObjects().get(0),
                        0, null);
                thumbNailController.replace(currentIndex, newScene);

                setEditable(true, false);
                refreshMenuState();
                // The draft is saved only after the list, thumbnails and menus reflect the new
                // scene.
                DraftSaveManager.getInstance().save(1);
            }
        }
    }

    public final void setControlsEnabled(boolean enable) {
        // Passing -1 means the type 10 exception in updateControlsState never applies here.
        updateControlsState(enable, -1);
    }

    public static void setTimelineEnabled(EditActivity activity, boolean enable) {
        activity.setControlsEnabled(enable);
    }

    public static void setDragEnabled(EditActivity activity, boolean changed) {
        activity.setFrozen(changed);
    }

    public final boolean hasUnpaidWord() {
        if (editDataManager == null) {
            return false;
        }
        for (WordInfo wordInfo : editDataManager.getWords()) {
            if (wordInfo.isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final void initBottomMenu() {
        // Menu
        (toolbarView = findView(R.id.hsv_menu)).setVisibility(View.VISIBLE);
        contentLayout2 = (FrameLayout) findView(R.id.view_menu_select);

        View btnEdit;
        View flAudio;
        View flText;
        View flMenuEffect;

        View btnAudio;
        View btnWord;
        View btnEffect;

        View flFilter;
        View btnFilter;

        // Each item gets a fifth of the screen width, e.g. 216 px on a 1080 px screen; the
        // selection indicator is one item wide plus the padding on both sides.
        int padding = DisplayUtil.dpToPx(10.0F);
        findView(R.id.view_bottom_menu).setVisibility(View.VISIBLE);

        int width = DisplayUtil.getScreenWidth() / 5;
        // Selected indicator width
        contentLayout2.getLayoutParams().width = width + padding * 2;

        btnEdit = findView(R.id.btn_menu_edit);
        flAudio = findView(R.id.fl_Audio);
        flText = findView(R.id.fl_text);
        flMenuEffect = findView(R.id.fl_menu_effect);
        flFilter = findView(R.id.fl_filter);
        btnAudio = findView(R.id.btn_menu_audio);
        btnEffect = findView(R.id.btn_menu_effect);
        btnWord = findView(R.id.btn_menu_word);
        btnFilter = findView(R.id.btn_menu_filter);

        // Menu item width
        btnEdit.getLayoutParams().width = width;
        flAudio.getLayoutParams().width = width;
        flMenuEffect.getLayoutParams().width = width;
        flText.getLayoutParams().width = width;
        flFilter.getLayoutParams().width = width;

        btnWord.getLayoutParams().width = width;
        btnAudio.getLayoutParams().width = width;
        btnEffect.getLayoutParams().width = width;
        btnFilter.getLayoutParams().width = width;

        // Red dots appear only after an app update and while their flags are still unset, since
        // those flags default to true.
        if (ConfigMng.getInstance().getBoolean("app_is_update", false)
                && ConfigMng.getInstance().getBoolean("key_speech_is_show_text_new", true)) {
            findView(R.id.iv_text_red).setVisibility(View.VISIBLE);
        }
        if (ConfigMng.getInstance().getBoolean("app_is_update", false)
                && ConfigMng.getInstance().getBoolean("key_macarcon_is_show", true)) {
            findView(R.id.iv_filter_red).setVisibility(View.VISIBLE);
        }

        // The indicator sits over the first item, overhanging it by the padding on each side. In
        // RTL layouts that item is the rightmost one, e.g. 1080 - 216 - 30 = 834 with 30 px
        // padding.
        if (TextDirectionUtils.isRtl()) {
            contentLayout2.setTranslationX(DisplayUtil.getScreenWidth() - width - padding);
        } else {
            contentLayout2.setTranslationX(0 - padding);
        }
        btnEdit.setSelected(true);
        editMode2 = 1;
        // The edit menu fragment is fetched and the menu initialised only once, even if this runs
        // again.
        if (editMenuFragment == null) {
            editMenuFragment = fragmentController.getEditMenu();
            fragmentController.initMenu(true);
        }
        // A positive action_source opens its function 500 ms later instead of entering trim mode.
        if (getIntent().getIntExtra("action_source", -1) > 0) {
            videoView.postDelayed(() -> handleActionSource(), 500L);
        } else {
            toggleTrimMode(true);
        }
        View.OnClickListener menuClickListener = v -> onMenuClick(v);
        btnEdit.setOnClickListener(menuClickListener);
        btnAudio.setOnClickListener(menuClickListener);
        btnEffect.setOnClickListener(menuClickListener);
        btnWord.setOnClickListener(menuClickListener);
        btnFilter.setOnClickListener(menuClickListener);
    }

    public final void setTimelineZoom(int level) {
        editDataManager.saveDraftStep(level);
    }

    public final void updateControlsState(boolean enable, int type) {
        // Type 10 keeps the content layout enabled even when the other controls are disabled.
        contentLayout.setEnabled(enable || type == 10);
        // INVISIBLE rather than GONE keeps the watermark button's space in the layout.
        findViewById(R.id.ivRemoveWatermark).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (enable) {
            centerLine.setMode(0);
        }
    }

    @Override
    public EditDataHandler getTimeline() {
        return editDataManager;
    }

    @Override
    public void setClipState(int indexInPreview, boolean needcenter) {
        UiLogger.logDebug(logTag, "seekAndScroll " + indexInPreview);
        // Skips the seek when already at that position, unless centring is requested.
        if (indexInPreview == getCurrentPosition() && !needcenter) {
            return;
        }
        seekToPosition2(indexInPreview);
        onSeekProgress(indexInPreview, false);
    }
    public long lastPauseTime;
    public String draftName;
    public ImageView iconView;
    public int shortVideoId = -1;
    public boolean isFullScreenTouch = false;
    public boolean isNewProject = false;
    public int fromAction = -1;
    public int audioEditMode = 0;
    public boolean hasPlayedMatchCut = false;
    public boolean isCheckedMatchCut = false;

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
                    && transition.getData() != null
                    && ((TransitionTagInfo) transition.getData()).isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final void applyBackgroundToScene(Scene scene, boolean useSceneBackground) {
        try {
            boolean isPipMode;
            if (useSceneBackground) {
                isPipMode = scene.getTag() instanceof ExtSceneParam;
                BackgroundObject bgObject = new BackgroundObject(Color.BLACK);
                bgObject.setTag(new BackgroundParams());
                scene.setBackground(bgObject);
                // Muted projects get volume 0 and others get 100. The original volume is reset to
                // 100 on both paths.
                scene.firstMediaObject().setMixFactor(editDataManager.isMuted() ? 0 : 100);
                editDataManager.setVolume(100);
            } else {
                // Throws on an empty scene list. The catch below swallows it and leaves the scene
                // unchanged.
                Scene sceneAtIndex0 = getSceneList().get(0);
                BackgroundObject bgObject = sceneAtIndex0.getBackground();
                if (bgObject != null) {
                    // Color and non-blur backgrounds are shared by reference with the first scene.
                    // A blur background is rebuilt from this scene's own media with the first
                    // scene's blur amount.
                    if (bgObject.isColorBackground() || !bgObject.isEnabled()) {
                        scene.setBackground(sceneAtIndex0.getBackground());
                    } else if (bgObject.isEnabled()) {
                        // 模糊背景按当前场景的媒体重新生成
                        MediaObject sceneMedia = scene.firstMediaObject();
                        BackgroundObject localBg = new BackgroundObject(sceneMedia.getMediaPath(), sceneMedia.getMediaType(), true);
                        localBg.setBlurValue(bgObject.getBlurValue());
                        scene.setBackground(localBg);
                    }
                }

                scene.firstMediaObject().setMixFactor(editDataManager.isMuted() ? 0 : 100);
                editDataManager.setVolume(100);
                isPipMode = false;
            }

            MediaObject mediaObject = scene.firstMediaObject();
            boolean shouldHideAudio = false;
            // Still images (not GIFs) get the 4-second default only outside speech extraction, only without a
            // custom duration, and only when the tag is not a VideoOb with an active deletion type
            // above 0. The 0.2-second placeholders built in initShortVideoInfo carry type 1, so
            // they keep their length.
            if (!getIntent().getBooleanExtra("intent_extra_is_select_extract_speech", false)
                    && (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) && !mediaObject.getGif()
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
            DialogToastUtils.showProgressDialog(this, "", false, null);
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

        UiLogger.logLink("refreshAudioRecord isAudioRecording：" + exporting + " ,mDuration:" + totalDuration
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

            UiLogger.logLink("refreshAudioRecord " + totalDuration);
            UiLogger.logLink("refreshAudioRecord scroll:" + thumbScrollView.getScrollX(currentDuration));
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
        UiLogger.logLink("################# checkUserVipFunction:" + (sourceAction != 104 && isEditMode()));
        // Paid features are only checked for source action 104 or outside edit mode. Any other
        // case returns true at the end. Type 0 tests every feature, while any other type tests
        // only the checks tagged with it, so types 8 and 81 each cover two checks.
        if (sourceAction == 104 || !isEditMode()) {
            if ((type == 0 || type == 1) && hasPayVideo()) {
                return true;
            }
            if ((type == 0 || type == 11) && hasPayTransition()) {
                return true;
            }
            if ((type == 0 || type == 31) && hasPaidSticker()) {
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
            if ((type == 0 || type == 6) && hasPaidEffects()) {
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
                    && !ConfigService.getInstance().getToolsModule().isFunctionEnabled("remove_watermark_free")) {
                return true;
            }
            // With type 0, a pending-work hit returns this panel check directly, so the checks
            // after it are skipped for that call. The result is true when there is no menu
            // fragment, no current panel fragment, or the panel is still editing.
            if ((type == 0 || type == 10) && hasPendingWork()) {
                return editMenuFragment == null
                        || fragmentController.getCurrentFragment() == null
                        || fragmentController.isWatermarkVisible();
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
            return (type == 0 || type == 84) && hasMediaAnimation();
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
        editDataManager.setMuted(mute);
        thumbNailController.setMute(editDataManager.isMuted());
        fragmentController.getEditMenu().refreshMenuLayout();
        // Per-scene volume is 0 when muted, else the VideoOb volume factor, with -1 or 0 read as
        // 100. Scenes without a tag get 100. A non-null tag is cast to VideoOb.
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            MediaObject mediaObject = scene.firstMediaObject();
            int value = 100;
            if (mute) {
                value = 0;
            } else if (mediaObject.getTag() != null) {
                value = ((VideoOb) mediaObject.getTag()).getVolumeFactor();
                if (value == -1 || value == 0) {
                    value = 100;
                }
            }

            mediaObject.setMixFactor(value);
            // When an ending is present, the last scene is always silent.
            if (i == sceneList.size() - 1 && editDataManager.getEndingMedia() != null) {
                mediaObject.setMixFactor(0);
            }

            getEditorVideo().updateMediaObject(mediaObject);
        }

        if (closeType) {
            DraftSaveManager.getInstance().save(60);
            if (mute) {
                AgentEvent.report("soundtrack_close");
                ToastUtil.showToast(R.string.index_txt_tips5);
            } else {
                AgentEvent.report("soundtrack_open");
                ToastUtil.showToast(R.string.index_txt_tips6);
            }
        }

        if (editMenuFragment != null) {
            editMenuFragment.setVolumeText(getCurrentScene());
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
        popupWindow.setWidth(CoreUtils.dpToPx(140.0F));
        popupWindow.setHeight(CoreUtils.dpToPx(200.0F));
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
        popupWindow.showAsDropDown(anchorView, -CoreUtils.dpToPx(90.0F), -CoreUtils.dpToPx(225.0F));
    }

    /**
     * Start is the sum of the durations of all scenes before the current one. With scenes of 2000
     * and 3500 ms before a 1000 ms current scene, the range is [5500, 6500].
     */
    @Override
    public int[] getCurrentSceneRange() {
        int start = 0;
        for (int i = 0; i < getCurrentSceneIndex(); i++) {
            start += EditorUtils.secondsToMillis(sceneList.get(i).getDuration());
        }
        return new int[]{start, EditorUtils.secondsToMillis(sceneList.get(getCurrentSceneIndex()).getDuration()) + start};
    }

    /**
     * Counts as paid when any global filter needs pay or any scene's VideoOb media parameters do.
     * Scenes without media are skipped.
     */
    public final boolean hasPayEffect2() {
        for (FilterInfo filter : editDataManager.getFilters()) {
            if (filter.isNeedPay()) {
                return true;
            }
        }
        for (Scene scene : sceneList) {
            if (scene.firstMediaObject() == null) continue;
            MediaObject mediaObject = scene.firstMediaObject();
            if (mediaObject.getTag() instanceof VideoOb
                    && ((VideoOb) mediaObject.getTag()).getMediaParamImp() != null
                    && ((VideoOb) mediaObject.getTag()).getMediaParamImp().isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final ShortVideoInfoImp initShortVideoInfo() {
        DraftSaveManager.getInstance().release();
        ShortVideoInfoImp editInfo;
        // An id other than -1 loads the draft. A missing draft finishes the activity and returns
        // null. The new-project path also returns null, so the return value alone does not tell
        // the two apart.
        if ((shortVideoId = getIntent().getIntExtra("intent_extra_short_id", -1)) != -1) {
            DraftStore.getInstance().init(this);
            editInfo = DraftStore.getInstance().getShortVideoById(shortVideoId);
            if (editInfo == null) {
                finish();
                return null;
            }
            // A positive last duration overrides the stored one after conversion with msToSeconds.
            int lastDuration = getIntent().getIntExtra("extra_last_duration", -1);
            if (lastDuration > 0) {
                editInfo.setDuration(EditorUtils.millisToSeconds(lastDuration));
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
            editDataManager.loadFromDraft(editInfo);
            editDataManager.setRecordings(editInfo.getRecordingList());
            aspectRatio = editInfo.getCanvasScale();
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
                    && !background.isColorBackground()
                    && !new File(background.getText()).exists();
            boolean hasDeletedMedia = false;
            for (int i = 0; i < size; i++) {
                Scene scene = sceneList.get(i);
                MediaObject mediaObject = scene.firstMediaObject();
                if (mediaObject != null) {
                    // The draft_deleted report fires when any scene's VideoOb tag has a media type
                    // other than -1.
                    if (mediaObject.getTag() instanceof VideoOb && ((VideoOb) mediaObject.getTag()).getMediaType() != -1) {
                        hasDeletedMedia = true;
                    }
                    if (backgroundMissing) {
                        MediaObject sceneMedia = scene.firstMediaObject();
                        BackgroundObject blurBg = new BackgroundObject(sceneMedia.getMediaPath(), sceneMedia.getMediaType(), true);
                        blurBg.setBlurValue(0.1F);
                        scene.setBackground(blurBg);
                        BackgroundParams params = new BackgroundParams();
                        params.setNeedPay(false);
                        blurBg.setTag(params);
                    }
                }
            }
            if (hasDeletedMedia) {
                AgentEvent.report("draft_deleted");
                // runOnUiThread lets the notice touch views whichever thread this method runs on.
                runOnUiThread(() -> showToastRes(R.string.library_txt_tips3));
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
                    MediaObject mediaObject = scene.importMedia(sourcePath, MediaType.MEDIA_IMAGE_TYPE);
                    mediaObject.setTimeRange(0.0F, 0.2F);
                    mediaObject.setIntrinsicDuration(0.2F);
                    ensureVideoObject(mediaObject, 0, null);
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    videoOb.setActiveDeletionType(1);
                    mediaObject.setTag(videoOb);
                    sceneList.add(scene);
                    getIntent().putExtra("action_source_sub", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AgentEvent.report("extractext_record_add");
                messageHandler.postDelayed(() -> openRecordFromMenu(), 1500L);
            } else {
                // For a new project, scenes come from the intent extra, else from IntentCache.
                // Only when both are null are the audio and action-88 starts tried. If neither
                // applies, sceneList stays null, which the null check before applying backgrounds
                // allows.
                ArrayList list = (ArrayList) (sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene"));
                isNewProject = true;
                if (list == null && (sceneList = IntentCache.getInstance().get("intent_extra_scene")) == null) {
                    fromAction = getIntent().getIntExtra("action_source", -1);
                    UiLogger.logLink("######################## fromAction:" + fromAction);
                    SoundInfo soundInfo = (SoundInfo) getIntent().getParcelableExtra("intent_extra_audio");
                    if (soundInfo != null) {
                        try {
                            sceneList = new ArrayList<>();
                            Scene scene = new Scene();
                            MediaObject mediaObject = scene.importMedia(sourcePath, MediaType.MEDIA_IMAGE_TYPE);
                            mediaObject.setTimeRange(0.0F, 0.2F);
                            mediaObject.setIntrinsicDuration(0.2F);
                            ensureVideoObject(mediaObject, 0, null);
                            VideoOb videoOb = (VideoOb) mediaObject.getTag();
                            videoOb.setActiveDeletionType(1);
                            mediaObject.setTag(videoOb);
                            sceneList.add(scene);
                            if (soundInfo.getMode() == 32) {
                                getTimeline().addMusic(soundInfo, false, true);
                                // Setting this extra makes later checks, including the one in
                                // applyBackgroundToScene, treat the project as speech extraction.
                                getIntent().putExtra("intent_extra_is_select_extract_speech", true);
                            } else {
                                getTimeline().addMusic(soundInfo, false, true);
                            }
                            // The intent is rewritten to action source 4, so later reads of it see
                            // the rewritten source.
                            getIntent().putExtra("action_source", 4);
                            getIntent().putExtra("action_source_sub", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UiLogger.logLink("######################## duration add soundInfo:");
                        if (getIntent().getBooleanExtra("intent_extra_is_chagne_text", false)) {
                            AgentEvent.report("teleprompter_identify");
                            identifyType = 34;
                            messageHandler.postDelayed(() -> prepareSoundText(soundInfo), 1000L);
                        } else if (soundInfo.getMode() == 32) {
                            AgentEvent.report("extractext_audio_add");
                            identifyType = 32;
                            // Identification starts after 500 ms and the word menu opens after
                            // 1500 ms, so the menu opens after identification has been started.
                            messageHandler.postDelayed(() -> startIdentify(32), 500L);
                            messageHandler.postDelayed(() -> {
                                this.menuIndex = R.id.btn_menu_word;
                                selectMenuButton(this.menuIndex);
                            }, 1500L);
                        }
                    } else if (fromAction == 88) {
                        try {
                            sceneList = new ArrayList<>();
                            Scene scene = new Scene();
                            MediaObject mediaObject = scene.importMedia(sourcePath, MediaType.MEDIA_IMAGE_TYPE);
                            mediaObject.setTimeRange(0.0F, 0.2F);
                            mediaObject.setIntrinsicDuration(0.2F);
                            ensureVideoObject(mediaObject, 0, null);
                            VideoOb videoOb = (VideoOb) mediaObject.getTag();
                            videoOb.setActiveDeletionType(1);
                            mediaObject.setTag(videoOb);
                            sceneList.add(scene);
                            audioEditMode = 1;
                            messageHandler.postDelayed(() -> {
                                // The delayed task can fire after the activity starts closing, and
                                // then it does nothing.
                                if (!isDestroyed() && !isFinishing()) {
                                    this.menuIndex = R.id.btn_menu_audio;
                                    selectMenuButton(this.menuIndex);
                                    switchMenuMode(editMode2);
                                    callFindView(this, R.id.btn_reduction).setVisibility(View.GONE);
                                }
                            }, 300L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // With no proportion extra, the proportion is 0.
            aspectRatio = getIntent().getFloatExtra("extra_media_proportion", 0.0F);
            exportConfig = new ExportConfiguration.Builder().get();
            uiConfig = new UIConfiguration.Builder().get();
            if (isAutoCut) {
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
            UiLogger.logDebug(logTag, "mVirtualVideoView pause");
            isChanged = true;
            fragmentController.pauseAudio(false); // a recording over the video stops with it
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            isChanged = false;
            int playIcon = R.drawable.svg_play2_2_22dp;
            playButton.setImageResource(playIcon);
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

    /**
     * Snap distance in dp, converted to pixels once per drag listener.
     */
    private static final int DRAG_SNAP_THRESHOLD_DP = 20;
    /**
     * Length of the snap window, counted from the last unsnapped event; see onRectChange.
     */
    private static final long DRAG_SNAP_COOLDOWN_MS = 1000L;

    public static boolean isActivityVisible;
    /**
     * Set by the batch screen when it opens the editor, and by the template editor once the rating
     * card it owes after an export is shown.
     */
    public static boolean fromBatchEdit;
    public static boolean pendingScore;
    public static boolean isActive;
    public long speechTimestamp;
    public String identifyTaskId;
    public boolean needCheckVip;
    public boolean isPaying;
    public FrameLayout contentFrame;
    public boolean vipChanged;
    public ExportSettingDialog exportSettingDialog;
    public int vipCheckMode = 1;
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
                            EditActivity.this.vibrateDevice();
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
                    scene = EditActivity.getSceneList(EditActivity.this).get(EditActivity.getCurrentSceneIndex(EditActivity.this));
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
                    List<AnimationGroup> anims = (EditActivity.getSceneList(EditActivity.this)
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
            ToastUtil.showResId(R.string.index_txt_tips34);
            return;
        }
        if (isVideoPlaying()) {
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
            ToastUtil.showTextWithOptions(getResources().getString(R.string.identify_txt_tips6), 1, 17);
            return;
        }
        if (type == 44) {
            AgentEvent.report("identifyrecord");
        }
        // Kept for later reads by the network error handler and the insert button.
        identifyType = type;
        hasPendingPay = true;
        applySoundInfo(null);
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
            onAddMediaResult(resultCode, intent);
        } else if (requestCode == 605) {
            onAddMediaResult(resultCode, intent);
        } else if (requestCode == 604) {
            onMusicResult(resultCode, intent);
        } else if (requestCode == 618) {
            onSoundResult(resultCode, intent);
        } else if (requestCode == 606) {
            onEditResult(resultCode, intent);
        } else if (requestCode == 607) {
            handleAlbumResult(resultCode, intent);
        } else if (requestCode == 608) {
            replaceMediaFromIntent(resultCode, intent);
        } else if (requestCode == 609) {
            onOverlapResult(resultCode, intent);
        } else if (requestCode == 610) {
            onSceneEditResult(resultCode, intent);
        } else if (requestCode == 611) {
            replacePip(resultCode, intent);
        } else if (requestCode == 615) {
            // For 615, the timeline zoom and duration are refreshed before the cover result
            // is applied, and the edit mode is set last.
            thumbNailController.zoomChange();
            updateDuration();
            onCoverResult(resultCode, intent);
            editDataManager.setEditMode(editMode);
        } else if (requestCode == 616) {
            // -1 is Activity.RESULT_OK. A cancelled pick or a missing intent means onMusicResult
            // is not called.
            if (resultCode == -1 && intent != null) {
                handleMusicResult((AudioMusicInfo) intent.getParcelableExtra("musicinfo....."), resultCode, intent);
            }
        } else if (requestCode == 620) {
            handleCutPicResult(resultCode, intent);
        } else if (requestCode == 621) {
            onOverlapResult(resultCode, intent);
        } else if (requestCode == 720) {
            onWordResult(resultCode, intent);
        } else if (requestCode == 730) {
            // The cast requires sceneList to stay an ArrayList. Assigning any other List type
            // would throw ClassCastException here.
            updateSceneList(this, (ArrayList<Scene>) sceneList);
        } else {
            // Any code not listed goes to fragmentController.
            fragmentController.handleActivityResult(requestCode, resultCode, intent);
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
        // With the menu panel clickable, back leaves match-cut mode, or closes the menu when the
        // open panel does not consume it.
        if (findViewById(R.id.ll_menu_fragment).isClickable()) {
            if (editDataManager.hasMatchCut()) {
                setVisibleState(false, false);
                fragmentController.initMenu(true);
            } else if (fragmentController.onBackPressed() == 0) {
                setVisibleState(false, false);
            }
        } else {
            // Otherwise the order is: step back in the edit menu, leave full screen, let the
            // export controller consume back, and exit only while that controller is not showing.
            Fragment menuFragment = editMenuFragment;
            if (menuFragment != null && !menuFragment.isHidden() && editMenuFragment.isLevelTwoVisible()) {
                fragmentController.onMenuBackPressed();
            } else if (fullScreen) {
                toggleFullScreen();
            } else {
                ExportController controller = captionController;
                if (controller == null || !controller.onBackPressed()) {
                    ExportController current = captionController;
                    if (current == null || !current.isDialogShowing()) {
                        showExitDialog();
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
            if (editDataManager.hasMatchCut()) {
                ExportSettingDialog dialog = exportSettingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                audioTrackEditor.refreshProgress();
                if (audioTrackEditor.isNoSoundActive()) {
                    ToastUtil.showText(getResources().getString(R.string.auto_msg_novideo));
                } else {
                    onAutoExportClick();
                }
            } else {
                // An open subtitle or sticker panel applies its pending changes before the export
                // dialog is shown.
                fragmentController.confirmInnerEdit();
                showExportDialog();
            }
        } else if (id == R.id.flWatermark) {
            AgentEvent.report("watermarkremove");
            fragmentController.showWatermarkOverlay();
        } else if (id == R.id.ivSave) {
            // Pending changes of an open subtitle or sticker panel are applied before the draft
            // is saved.
            fragmentController.confirmInnerEdit();
            AgentEvent.report("save");
            saveDraft2(false, true);
        } else if (id != R.id.btnHideVideo && id != R.id.btnFullScreen) {
            if (id == R.id.btn_check_all) {
                View checkAll = anchorView2;
                checkAll.setSelected(!checkAll.isSelected());
                fragmentController.setFragmentPlaying(anchorView2.isSelected());
            } else if (id == R.id.viewVipTips) {
                hasPendingPay = false;
                showVipTipDialog(false, false);
            } else if (id != R.id.viewMask) {
                if (id == R.id.ivCancelSpeech) {
                    showIdentifyCancelDialog();
                } else if (id == R.id.btnInsert) {
                    addClips(trackList, ConfigMng.getInstance().getBoolean("key_speech_is_clear", true),
                            insertStart, insertEnd, identifyType, true, speechTimestamp);
                } else if (id != R.id.viewTitleSpeech) {
                    // Every id from here on clears the current selection first, play included.
                    editDataManager.setSelectedIndex(-1);
                    if (id == R.id.btn_play) {
                        if (!seekToSavedPosition()) {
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
                                int position = getTrackIndexes()[0] - 50;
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
                                    int[] range = getTrackIndexes();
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
                                showLockPopup();
                            } else if (id == R.id.btn_reset) {
                                captionPresenter.resetTransform();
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
        if (isMenuFragmentClickable()) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setTransparentStatusBar(getWindow());
        setupWindowFlags();
        isCreated = true;
        isActivityVisible = false;
        setContentView(R.layout.activity_edit);
        AgentEvent.report("operate");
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
        ((ShopContract) getPresenter()).loadWealth(true);
        ServerApi.adActivityStartReport(this, ServiceAddress.getAppId());
        IGGAds.doPreload(this);
    }

    @Override
    public void onDelete() {
        deleteCurrentScene();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Failures while releasing the purchase manager are ignored so that destroy completes.
        try {
            PurchaseManager manager = getPayHelper();
            if (manager != null) {
                manager.endConnection();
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
            if (vipCheckMode == 1 && !getEnabledFunctionIds().isEmpty()) {
                vipChanged = true;
            }
        } else if (event.getAction() == ActionEnum.NETWORKERR && !TextUtils.isEmpty(identifyTaskId)) {
            SpeechTextManager.cancelTask(identifyTaskId, null);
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
        fragmentController.setMenuColor(view.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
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
            // pausePlayerQuietly runs 200 ms after pausePlayback.
            handler.postDelayed(() -> pausePlayerQuietly(), 200L);
            ExportController controller = captionController;
            if (controller != null && controller.isDialogShowing()) {
                captionController.dismissDialog();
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
                    DialogToastUtils.showToast(this, null, getString(R.string.un_allow_video_photo), 0);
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
            if (editDataManager.hasMatchCut() && !CoreService.getInstance().getAccountModule().isVip()) {
                checkWelraRel(true);
            }
            needCheckVip = false;
            if (CoreService.getInstance().getAccountModule().isVip()) {
                updateActionButton(0, false);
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
        onActivityResumed();
        int menuType = pendingPayIndex;
        // pendingPayIndex is reset only for these menu types, which also refresh the menus and
        // leave audio mode.
        if (menuType == 14 || menuType == 38 || menuType == 204 || menuType == 201) {
            pendingPayIndex = 0;
            refreshMenuState();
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
            seekToPosition2(position);
        }
        updateProgress(position, false, true);
    }

    @Override
    public void onVideoPause() {
        pausePlayback();
    }

    @Override
    public void onVideoStart() {
        startPlayback();
    }

    @Override
    public int getPosition(int type) {
        switch (type) {
            case 4:
                return DisplayUtil.dpToPx(130.0F);
            case 30:
                return screenHeight + DisplayUtil.dpToPx(36.0F);
            case 40:
                return DisplayUtil.dpToPx(180.0F);
            case 88:
                return DisplayUtil.dpToPx(186.0F);
            case 16:
                return DisplayUtil.dpToPx(120.0F) + DisplayUtil.getScreenWidth() / 5;
            case 17:
                return screenHeight + DisplayUtil.dpToPx(100.0F);
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
            case 11:
            case 35:
                // The cast needs the thumbnail controller to sit in a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbNailController.getLayoutParams();
                // Pixels left above the timeline: the screen height minus the bar height, the
                // thumbnail top margin, the time row height and 8dp.
                return screenHeight - ScreenConfig.barHeight - lp.topMargin
                        - getResources().getDimensionPixelOffset(R.dimen.edit_menu_time_height)
                        - DisplayUtil.dpToPx(8.0F);
        }
        // Types not listed fall back to the full screen height.
        return screenHeight;
    }

    @Override
    public void onPause2() {
        // Acts only while a range preview is running. It stops playback, returns to the saved
        // position and clears both preview flags.
        if (this.isPreviewing) {
            UiLogger.logDebug(this.logTag, "stopPreview");
            pausePlayback();
            setClipState(autoSeekFrom, false);
            this.isPreviewing = false;
            isAutoSeekPending = false;
        }
    }

    @Override
    public void setRange(int start, int length, int resumePosition) {
        // The position to return to when the preview stops; onPause2 seeks back to it.
        autoSeekFrom = resumePosition;
        // The end of the previewed span in ms, for example start 4000 and length 2000 give 6000.
        autoSeekTarget = length + start;
        setClipState(start, true);
        isAutoSeekPending = true;
        isPreviewing = true;
        // The refresh is deferred by half a second, after the seek to start has been issued.
        videoView.postDelayed(() -> refreshAndPlayPauseIfPreviewing(), 500L);
    }

    public final boolean checkCollageTouched(float x, float y, boolean fromUser) {
        CollageInfo info = editDataManager.getEditingCollage();
        // The time window is inclusive at both ends; only the selected collage is tested.
        if (info != null && info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
            RectF showRect = info.getMediaObject().getShowRectCopy();
            Matrix matrix = new Matrix();
            matrix.setRotate(-info.getMediaObject().getShowAngle(), showRect.centerX(), showRect.centerY());
            float[] point = new float[2];
            // Converts the touch to 0..1 preview coordinates, the space of the show rect, then
            // undoes the collage rotation about the rect centre. This lets an axis-aligned
            // contains() test the rotated area.
            matrix.mapPoints(point, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
            if (showRect.contains(point[0], point[1])) {
                showCanvasMenu(false);
                pausePlayback();
                return true;
            }
        }
        return false;
    }

    public final void updateAnimMediaRect(MediaObject media, boolean force) {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        float progress = EditorUtils.millisToSeconds(getCurrentPosition() - getSceneRange(currentIndex)[0]);
        Object tag = media.getTag();
        MediaAnimParam animParam;
        if (tag instanceof VideoOb) {
            animParam = ((VideoOb) tag).getAnimParam();
        } else {
            animParam = null;
        }
        if (animParam == null) {
            List<AnimationGroup> groups = media.getAnimGroups();
            // Media with an animation group but no key-frame params is placed by the progress
            // update instead of here.
            if (groups != null && groups.size() > 0) {
                updateProgress(getCurrentPosition(), false, true);
            } else {
                RectF showRect = media.getShowRectCopy();
                if (showRect.isEmpty()) {
                    // An empty show rect is treated as the full frame, 0..1, and written back to
                    // the media and the video before being scaled to container pixels.
                    showRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                    media.setShowRect(showRect);
                    getEditorVideo().updateMediaObject(media);
                }
                RectF rect = new RectF(showRect.left * previewContainer.getWidth(), showRect.top * previewContainer.getHeight(),
                        showRect.right * previewContainer.getWidth(), showRect.bottom * previewContainer.getHeight());
                dragMediaView.setData(rect, -media.getShowAngle(), force);
            }
            return;
        }
        // find the key frame in effect at the current position
        int size = animParam.getList().size();
        frameIndex = 0;
        // Walks to the first key frame whose time is later than the playhead, then steps back one,
        // so the frame in effect is the last one not after progress. Progress is in seconds from
        // the current scene's start. With frames at 0, 1.0 and 2.5 s and progress 1.3, the loop
        // stops at index 2 and the frame used is index 1.
        while (frameIndex < size && !(animParam.getList().get(frameIndex).getAnimationObject().getAtTime() > progress)) {
            frameIndex++;
        }
        // Clamp: a playhead before the first frame gives -1 and becomes 0; one past the last frame
        // gives size and becomes size - 1.
        frameIndex = Math.max(0, Math.min(size - 1, frameIndex - 1));
        MediaAnimParam.IFrame frame = animParam.getList().get(frameIndex);
        float dstAngle = frame.getDstAngle();
        // Reads the same index from the first animation group, so that group's list must line up
        // one to one with animParam's frame list.
        AnimationObject groupObject = media.getAnimGroups().get(0).getAnimationObjects().get(frameIndex);
        float widthF = width;
        float heightF = height;
        PointF leftTop = new PointF(groupObject.getLt().x * widthF, groupObject.getLt().y * heightF);
        PointF rightBottom = new PointF(groupObject.getRb().x * widthF, groupObject.getRb().y * heightF);
        PointF center = new PointF((leftTop.x + rightBottom.x) * 0.5F, (leftTop.y + rightBottom.y) * 0.5F);
        Matrix matrix = new Matrix();
        // Rotates the corners by the negated angle about the rectangle's centre, in container
        // pixels, so the drag view gets the corners in the frame's unrotated space.
        matrix.setRotate(-dstAngle, center.x, center.y);
        float[] mappedLeftTop = new float[2];
        float[] mappedRightBottom = new float[2];
        float[] srcLeftTop = {leftTop.x, leftTop.y};
        float[] srcRightBottom = {rightBottom.x, rightBottom.y};
        matrix.mapPoints(mappedLeftTop, srcLeftTop);
        matrix.mapPoints(mappedRightBottom, srcRightBottom);
        RectF dstRect = new RectF(mappedLeftTop[0], mappedLeftTop[1], mappedRightBottom[0], mappedRightBottom[1]);
        AnimationObject animationObject = frame.getAnimationObject();
        PointF frameLeftTop = new PointF(animationObject.getLt().x * widthF, animationObject.getLt().y * heightF);
        PointF frameRightBottom = new PointF(animationObject.getRb().x * widthF, animationObject.getRb().y * heightF);
        PointF frameCenter = new PointF((frameLeftTop.x + frameRightBottom.x) * 0.5F, (frameLeftTop.y + frameRightBottom.y) * 0.5F);
        Matrix frameMatrix = new Matrix();
        frameMatrix.setRotate(-frame.getAngle(), frameCenter.x, frameCenter.y);
        float[] mappedFrameLeftTop = new float[2];
        float[] mappedFrameRightBottom = new float[2];
        float[] srcFrameLeftTop = {frameLeftTop.x, frameLeftTop.y};
        float[] srcFrameRightBottom = {frameRightBottom.x, frameRightBottom.y};
        frameMatrix.mapPoints(mappedFrameLeftTop, srcFrameLeftTop);
        frameMatrix.mapPoints(mappedFrameRightBottom, srcFrameRightBottom);
        // Stores a pixel width, truncated to int through Rect, not a ratio.
        base_width_factor = new Rect((int) mappedFrameLeftTop[0], (int) mappedFrameLeftTop[1],
                (int) mappedFrameRightBottom[0], (int) mappedFrameRightBottom[1]).width();
        // The drag view angle is relative to the media's own show angle.
        dragMediaView.setData(dstRect, dstAngle - media.getShowAngle(), force);
    }

    public final void removeEnding() {
        if (editMode3 == 1 && editDataManager.getEndingMedia() != null && endingAdded) {
            // Cleared before the removal work, so a second call does nothing.
            endingAdded = false;
            // The range is taken while the ending is still the last scene; removing it from
            // sceneList first would return the range of the scene before it.
            int[] range = getSceneRange(sceneList.size() - 1);
            // The last argument is start minus end, so it is negative: the timeline shrinks by the
            // ending's length.
            editDataManager.shiftTimeline(range[0], range[1], range[1], totalDuration, range[0] - range[1]);
            List<Scene> list = sceneList;
            list.remove(list.size() - 1);
            thumbNailController.removeEding();
            editDataManager.setEndingMedia(null);
            DraftSaveManager.getInstance().getDraft().setHasEnding(false);
            refreshTimeline(true);
        }
    }

    public final void openSoundText(int duration, SoundInfo info) {
        UiLogger.logLink("######################## CoreService.getInstance().getAccountModule().getSoundTextCount():"
                + CoreService.getInstance().getAccountModule().getSoundTextCount());
        applySoundInfo(info);
    }

    @Override
    public void setProgress2(int height) {
        this.setThumbScrollTop(true);
        menuView2.setSelected(true);
        menuView2.getLayoutParams().height = height;
        // The height is set at once and applied again after 100 ms.
        menuView2.postDelayed(() -> setMenuOffsetY(height), 100L);
    }

    @Override
    public void setDirty(boolean dirty) {
        // This flag is the one onPause2 checks to decide whether a range preview needs stopping.
        this.isPreviewing = dirty;
    }

    public final boolean checkGraffitiTouched(boolean fromUser) {
        ArrayList<GraffitiInfo> list = editDataManager.getTrimmedGraffiti();
        // Walks from the last entry back, so where items overlap in time, the one added last wins.
        for (int i = list.size() - 1; i >= 0; i--) {
            GraffitiInfo info = list.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                if (fromUser && !isMenuShown) {
                    enterTransitionMode();
                }
                pausePlayback();
                dataGroupView.setSelectId(info.getId());
                return true;
            }
        }
        return false;
    }

    public final void updateMediaRect(MediaObject media, boolean force) {
        RectF rect = getMediaRect(media);
        dragMediaView.setData(rect, -media.getShowAngle(), force);
    }

    public final void releaseResources() {
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        if (captionController != null) {
            captionController = null;
        }
        isActive = false;
        UiLogger.logDebug(logTag, "==onDestroy==");
        Handler handler = messageHandler;
        // Queued and delayed messages, such as the 5 s control bar timer, are dropped before the
        // player and views below are released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Every part is checked for null because this can run before all of them were created.
        if (null != videoView) {
            videoView.releasePlayer();
        }
        if (null != virtualVideo) {
            virtualVideo.pausePlayback();
        }
        if (null != fragmentController) {
            fragmentController.releasePreview();
        }
        if (null != editDataManager) {
            editDataManager.clearAll();
        }
        if (null != captionPresenter) {
            captionPresenter.destroy();
        }
        if (null != dragMediaView) {
            dragMediaView.recycler();
        }
        if (null != thumbNailController) {
            thumbNailController.recycler();
        }
        if (null != dataGroupView) {
            dataGroupView.recycler();
        }
        if (null != positionListeners) {
            positionListeners.clear();
        }
    }

    public final void prepareSoundText(SoundInfo info) {
        if (presenter == null) {
            getPresenter();
        }
        int duration = 0;
        int type = identifyType;
        // Type 34 takes the length from the passed sound itself. Types 44 and 32 take it from the
        // voice and audio lists. Any other type takes the whole project in edit type 3, else the
        // current scene.
        if (type == 34) {
            UiLogger.logLink("######################## duration soundInfo.getTrimEnd():" + info.getTrimEnd());
            duration = info.getTrimEnd() - info.getTrimStart();
        } else {
            int trimEnd;
            int trimStart;
            if (type == 44) {
                ArrayList<SoundInfo> list = editDataManager.getRecordingsList();
                // With no voice clips there is nothing to convert, so the user gets a toast and no
                // panel opens.
                if (list == null || list != null && list.size() <= 0) {
                    ToastUtil.showTextWithOptions(getResources().getString(R.string.speech_txt_tips3), 1, 17);
                    return;
                }
                TimeDataInfo currentData = dataGroupView.getCurrentData();
                // If the selected timeline item is a voice clip, only its trimmed length counts;
                // otherwise all voice clips are summed.
                if (currentData == null || currentData.getType() != 34) {
                    for (SoundInfo item : list) {
                        duration += item.getTrimEnd() - item.getTrimStart();
                    }
                } else {
                    SoundInfo item = editDataManager.getRecordingAt(currentData.getIndex());
                    trimEnd = item.getTrimEnd();
                    trimStart = item.getTrimStart();
                    duration = trimEnd - trimStart + 0;
                }
            } else if (type != 32) {
                if (getTimeline().getEditMode() == 3) {
                    duration = getDuration();
                } else {
                    duration = EditorUtils.secondsToMillis(getCurrentScene().getDuration());
                }
            } else {
                ArrayList<SoundInfo> list = editDataManager.getMusicTrackList();
                if (list == null || list != null && list.size() <= 0) {
                    ToastUtil.showTextWithOptions(getResources().getString(R.string.speech_txt_tips3), 1, 17);
                    return;
                }
                TimeDataInfo currentData = dataGroupView.getCurrentData();
                // Same rule for the audio list: the selected type-32 item alone, or else the sum
                // of all.
                if (currentData == null || currentData.getType() != 32) {
                    for (SoundInfo item : list) {
                        duration += item.getTrimEnd() - item.getTrimStart();
                    }
                } else {
                    SoundInfo item = editDataManager.getMusicTrack(currentData.getIndex());
                    trimEnd = item.getTrimEnd();
                    trimStart = item.getTrimStart();
                    duration = trimEnd - trimStart + 0;
                }
            }
        }
        // at least one minute
        if (duration < 60000) {
            // Two clips of 20000 and 15000 ms sum to 35000 ms, which becomes 60000 here.
            duration = 60000;
        }
        UiLogger.logLink("######################## duration:" + duration);
        openSoundText(duration, info);
    }

    @Override
    public int getSelectedIndex() {
        return editDataManager.getSelectedIndex();
    }

    public final void checkEndingWordTouched(float x, float y) {
        // The ending is live only in the last part of the timeline. With totalDuration 30000 ms
        // and an ending of 3 s, taps count from 27000 ms on.
        if (editDataManager.getEndingMedia() != null
                && getCurrentPosition() >= totalDuration - EditorUtils.secondsToMillis(editDataManager.getEndingMedia().getDuration())) {
            WordInfo info = editDataManager.getWordDraft();
            RectF showRect = info.getCaptionObject().getShowRect();
            Matrix matrix = new Matrix();
            matrix.setRotate(-info.getRotateAngle(), showRect.centerX(), showRect.centerY());
            float[] point = new float[2];
            // Same hit test as the collage one: normalise the touch, then undo the caption
            // rotation about its rect centre.
            matrix.mapPoints(point, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
            if (showRect.contains(point[0], point[1])) {
                pausePlayback();
                captionPresenter.beginWordEdit();
            }
        }
    }

    public final void initPlayerViews() {
        fullPlayButton = (ImageView) findView(R.id.btn_full_play);
        currentPositionText = (TextView) findView(R.id.tv_current_time);
        durationText = (TextView) findView(R.id.tv_total_time);
        seekBar = (ExtSeekBar2) findView(R.id.sb_time);
        fullPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditActivity.this.onPlayPauseClicked();
                if (EditActivity.accessIsPlaying(EditActivity.this)) {
                    // Message 26 fires 5 s after play starts. Removing the pending one first keeps
                    // a single timer, restarted on each tap.
                    EditActivity.accessHandler(EditActivity.this).removeMessages(26);
                    EditActivity.accessHandler(EditActivity.this).sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
        findView(R.id.btn_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditActivity.this.toggleFullScreen();
                EditActivity.accessHandler(EditActivity.this).removeMessages(26);
            }
        });
        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps seek bar progress onto the timeline in ms. With max 1000, progress 250
                    // and a 40000 ms duration, this gives 10000. Only user drags seek.
                    int position = (int) (progress * 1.0F / EditActivity.accessSeekBar(EditActivity.this).getMax()
                            * EditActivity.accessDuration(EditActivity.this));
                    EditActivity.this.setClipState(position, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Remembers the play state before the drag pauses it, so release can resume only
                // what was playing.
                wasPlaying = EditActivity.accessIsPlaying(EditActivity.this);
                EditActivity.this.pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (wasPlaying) {
                    EditActivity.this.startPlayback();
                }
                if (EditActivity.accessIsPlaying(EditActivity.this)) {
                    EditActivity.accessHandler(EditActivity.this).removeMessages(26);
                    EditActivity.accessHandler(EditActivity.this).sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
        findView(R.id.ll_full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While playing, a tap hides the bar. A tap when it is hidden shows it and
                // restarts the 5 s timer; while paused, the bar is never hidden here.
                if (EditActivity.accessControlBar(EditActivity.this).getVisibility() == View.VISIBLE) {
                    if (EditActivity.accessIsPlaying(EditActivity.this)) {
                        EditActivity.accessControlBar(EditActivity.this).setVisibility(View.GONE);
                    }
                } else {
                    EditActivity.accessControlBar(EditActivity.this).setVisibility(View.VISIBLE);
                    if (EditActivity.accessIsPlaying(EditActivity.this)) {
                        EditActivity.accessHandler(EditActivity.this).removeMessages(26);
                        EditActivity.accessHandler(EditActivity.this).sendEmptyMessageDelayed(26, 5000L);
                    }
                }
            }
        });
    }

    public final void releaseManagers() {
        // Pending tasks are cancelled before the shared managers are released.
        TaskQueue.getInstance().cancelAll();
        SceneVideoManager.getInstance().release();
        ThumbCache.getInstance().release();
        CollageThumbLoader.getInstance().release();
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        SparseArray<PositionListener> listeners = this.positionListeners;
        if (null != listeners) {
            // Keyed by hashCode: registering the same listener again, or another with an equal
            // hash code, replaces the earlier entry.
            listeners.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void setSpeed(int type) {
        showVipDialog(type, false);
    }

    // The subscribe popup's state: shown or not, the type it was shown for, whether a purchase is
    // pending, whether "more" was clicked, and the functions a purchase from it unlocks.
    public boolean vipShowing;
    public int vipType;
    public boolean vipPending;
    public boolean vipMoreClicked;
    public ArrayList<Integer> vipFunctions = new ArrayList<>();

    public final void setVipState(boolean showing, int type) {
        vipShowing = showing;
        vipType = type;
    }

    public final void setVipMoreClicked(boolean clicked) {
        vipMoreClicked = clicked;
    }

    public static void accessSetVipShowing(EditActivity activity, boolean value) {
        activity.vipShowing = value;
    }

    public static void accessSetVipPending(EditActivity activity, boolean value) {
        activity.vipPending = value;
    }

    public static void accessSetVipState(EditActivity activity, boolean showing, int type) {
        activity.setVipState(showing, type);
    }

    public static void accessSetVipFunctions(EditActivity activity, ArrayList<Integer> functions) {
        activity.vipFunctions = functions;
    }

    public final void showVipDialog(int type, boolean checkGate) {
        // VIP accounts never see the dialog; with checkGate set, the shared gate can also block
        // it.
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return;
        }
        if (presenter == null) {
            getPresenter();
        }
        Dialog dialog = vipPopupDialog;
        // Only one subscribe dialog is kept; a visible one is closed before a new one is built.
        if (dialog != null && dialog.isShowing()) {
            vipPopupDialog.dismiss();
        }
        // A type of 0 or less adds no function and shows nothing.
        boolean showDialog = false;
        ArrayList<Integer> functions = new ArrayList<>();
        if (type == 13 && isEditMode()) {
            functions.add(Integer.valueOf(13));
            showDialog = true;
        } else if (type > 0) {
            functions.add(Integer.valueOf(type));
            showDialog = true;
        }
        if (showDialog) {
            AgentEvent.report("time_limit");
            setVipState(true, type);
            VipSubscribePopupDialog instance = VipSubscribePopupDialog.getInstance(this, type);
            vipPopupDialog = instance;
            // getInstance may return null. vipPopupDialog is then null too, and no listener is
            // attached.
            if (instance == null) {
                return;
            }
            instance.setOnClickListener(new VipSubscribePopupDialog.OnClickListener() {
                @Override
                public void onDismiss(int dismissType) {
                    EditActivity.accessCenterLine(EditActivity.this).setShowAddBtn(true);
                    EditActivity.accessVipDialog(EditActivity.this).dismiss();
                    // Only these dismiss types restore the feature handler and clear the
                    // VIP-showing flag.
                    if (dismissType == 14 || dismissType == 38 || dismissType == 204 || dismissType == 12) {
                        EditActivity.this.refreshMenuState();
                        EditActivity.accessSetVipShowing(EditActivity.this, false);
                    }
                }

                @Override
                public void onMoreClick(int clickType) {
                    if (clickType == 13) {
                        AgentEvent.report("time_limit_vip");
                    }
                    EditActivity.this.setVipMoreClicked(true);
                    EditActivity.accessCenterLine(EditActivity.this).setShowAddBtn(true);
                    EditActivity.accessVipDialog(EditActivity.this).dismiss();
                    EditActivity.accessSetVipPending(EditActivity.this, false);
                    EditActivity.accessSetVipState(EditActivity.this, false, clickType);
                    AdManager.openVipPage(EditActivity.this, 13);
                }

                @Override
                public void onTryClick(int clickType) {
                    EditActivity.this.setVipMoreClicked(false);
                    if (GoogleBillingUtil.isBillingReady()) {
                        EditActivity.accessVipDialog(EditActivity.this).dismiss();
                    }
                    EditActivity.accessCenterLine(EditActivity.this).setShowAddBtn(true);
                    if (clickType == 13) {
                        AgentEvent.report("time_limit_vip");
                    }
                    EditActivity.accessSetVipState(EditActivity.this, false, clickType);
                    EditActivity.accessSetVipFunctions(EditActivity.this, functions);
                    List<WelraRelEntities.Entities> entities = EditActivity.this.payEntities;
                    // With pay entities loaded, the first entry is queried, prepared and bought
                    // directly; otherwise the VIP page opens.
                    if (entities != null && entities.size() != 0) {
                        EditActivity.this.getPayHelper().setSubSkus(new String[]{EditActivity.this.payEntities.get(0).payItem.itemId});
                        EditActivity.this.getPayHelper().consumeSubs();
                        EditActivity.this.getPayHelper().startPurchase(EditActivity.this.payEntities.get(0).payItem);
                        return;
                    }
                    EditActivity activity = EditActivity.this;
                    AdManager.openVipPage(activity, activity.getPayHelper().getPaySource());
                }
            });
        }
    }

    @Override
    public List<Scene> getScenes() {
        ArrayList<Scene> scenes = new ArrayList<>();
        scenes.addAll(sceneList);
        // Returns a new list, so callers can change it without touching sceneList. When the ending
        // is enabled, its scene is always last and is left out.
        if (this.getShortVideoInfo() != null && this.getShortVideoInfo().hasEnding()) {
            scenes.remove(scenes.size() - 1);
        }
        return scenes;
    }

    @Override
    public void onNewStickerFound() {
        EditMenuFragment fragment = this.editMenuFragment;
        if (fragment != null) {
            fragment.showStickerRed();
        }
    }

    public final boolean checkMosaicTouched(float x, float y, boolean fromUser) {
        ArrayList<MOInfo> list = editDataManager.getMosaics();
        // Newest first, so the top mosaic wins where regions overlap. No rotation is undone here,
        // and the rect test runs in 0..1 preview coordinates.
        for (int i = list.size() - 1; i >= 0; i--) {
            MOInfo info = list.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF showRectF = info.getShowRectF();
                float[] point = {x / previewFrame.getWidth(), y / previewFrame.getHeight()};
                if (showRectF.contains(point[0], point[1])) {
                    if (fromUser && !isMenuShown) {
                        showEditMode();
                    }
                    dataGroupView.setSelectId(info.getId());
                    pausePlayback();
                    return true;
                }
            }
        }
        return false;
    }
    public RelativeLayout clControlExport;
    public long mOldCurrentDuration;
    public int mVideoQuality;
    public Size resolution;
    public RelativeLayout mActionBarLayout;
    public long mSeekTime;
    public TextView tvCurrentDuration;
    public LinearLayout llMenuViews;
    public LinearLayout llDataGroup;
    public View btn_add;
    public FrameLayout linerContainer;
    public String mDraftPath;
    public ImageView mActionBarPlay;
    public ValueAnimator mChangeExp;
    public int progressSeekBar;
    public ImageView full_play_btn;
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
    public int mMenuType = 1;
    public boolean isSeekChange3 = false;
    public int mMenuTabIndex = 0;
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            EditActivity.callDispatchMessage(EditActivity.this, message);
            // Every message goes through dispatchMessage first. Returning false lets the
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
        previewContainer = linerContainer = contentFrame = (FrameLayout) findView(R.id.linear_container);
        captionPresenter = new SubtitleEditor(findView(R.id.ll_input), this);
        trackLayout = llDataGroup = (LinearLayout) findView(R.id.ll_data_group);
        (editDataManager = new EditDataHandler(this, findView(R.id.btn_undo), findView(R.id.btn_reduction),
                (EditDragMediaView) findView(R.id.drag_pip)))
                .setHost(new EditDataHandler.EditorHost() {
            @Override
            public Scene getCurrentScene() {
                return EditActivity.this.getCurrentScene();
            }

            @Override
            public DataGroupView getDataGroup() {
                return EditActivity.getDataGroupViewOf(EditActivity.this);
            }

            @Override
            public FrameLayout getPreviewLayout() {
                return EditActivity.this.linerContainer;
            }

            @Override
            public void refreshPreview(boolean scrollToCurrent, boolean force) {
                EditActivity.this.refreshData(scrollToCurrent, force);
            }

            @Override
            public void onUndoStateChanged() {
                UiLogger.logError("################## mAutoCutNowStep:" + EditActivity.getAutoCutNowStepOf(EditActivity.this) + ","
                        + EditActivity.getDurationOf(EditActivity.this) + ",mDuration:" + EditActivity.getDurationOf(EditActivity.this));
                // The deletion type is read from the first scene's tag, which must be a VideoOb.
                // With no scenes it falls back to 2, which never counts as the type-1 case below.
                int deletionType = EditActivity.getSceneListOf(EditActivity.this).size() > 0
                        ? ((VideoOb) EditActivity.getSceneListOf(EditActivity.this).get(0).firstMediaObject().getTag())
                        .getActiveDeletionType() : 2;
                // This is a step machine driven by the current auto-cut step. Steps 1 and 2 go to
                // the music step. Steps 3 and 4 go to the add step, but only when the auto-cut
                // time is at least 4000 and the first scene's deletion type is not 1. In every
                // other case, step 3 goes to the adjust step and step 5 goes to the finish step.
                if (EditActivity.getAutoCutNowStepOf(EditActivity.this) != 1 && EditActivity.getAutoCutNowStepOf(EditActivity.this) != 2) {
                    if (EditActivity.getAutoCutNowStepOf(EditActivity.this) != 3 && EditActivity.getAutoCutNowStepOf(EditActivity.this) != 4
                            || EditActivity.getDurationOf(EditActivity.this) < 4000 || deletionType == 1) {
                        if (EditActivity.getAutoCutNowStepOf(EditActivity.this) == 3) {
                            EditActivity activity = EditActivity.this;
                            activity.editDataManager.showStep(activity.getString(R.string.index_txt_adjustment), 19, true);
                            EditActivity.getMenuControllerOf(EditActivity.this).showToningFragment();
                            EditActivity.callFindView(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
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
                            EditActivity.getMenuControllerOf(EditActivity.this).showAutoCut(4);
                            EditActivity.callFindView(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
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
                            EditActivity.setSceneList(EditActivity.this, new ArrayList<>());
                            Scene scene = new Scene();
                            MediaObject object = scene.importMedia(EditActivity.getSourcePath(EditActivity.this), MediaType.MEDIA_IMAGE_TYPE);
                            object.setTimeRange(0.0F, 0.2F);
                            object.setIntrinsicDuration(0.2F);
                            EditActivity.applyExtPicture(EditActivity.this, object, 0, null);
                            VideoOb ob = (VideoOb) object.getTag();
                            // Type 1 marks the scene for removal. A first scene carrying this type
                            // also keeps later calls out of this add branch.
                            ob.setActiveDeletionType(1);
                            object.setTag(ob);
                            EditActivity.getSceneListOf(EditActivity.this).add(scene);
                            EditActivity.getThumbNailController(EditActivity.this).setSceneList(EditActivity.getSceneListOf(EditActivity.this));
                            refreshData(true, false);
                            EditActivity.this.seekTo(0, true);
                            EditActivity.this.reloadVideo(false);
                        } catch (Exception e2) {}
                        EditActivity.this.selectBottomMenu(R.id.btn_menu_audio);
                        EditActivity activity1 = EditActivity.this;
                        activity1.switchMenuMode(activity1.editMode2);
                        EditActivity.getDataGroupViewOf(EditActivity.this).setIndex(0);
                        EditActivity.callFindView(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
                        if (EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() != null
                                && EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() instanceof AutoCutStepFragment) {
                            EditActivity.setAutoCutNowStepOf(EditActivity.this, 3);
                            ((AutoCutStepFragment) EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment()).setStep(3);
                        }
                    }
                } else {
                    // The step is reset, shown and applied in this order, and the action button
                    // stays disabled until a later step enables it again.
                    EditActivity.this.editDataManager.refreshTimeline();
                    EditActivity activity = EditActivity.this;
                    activity.editDataManager.showStep(activity.getString(R.string.audio_txt_music), 32, true);
                    EditActivity.this.editDataManager.saveStepChange(32, false);
                    EditActivity.getActionButtonOf(EditActivity.this).setEnabled(false);
                    refreshData(true, false);
                    EditActivity.callFindView(EditActivity.this, R.id.btn_reduction).setVisibility(View.GONE);
                    if (EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() != null
                            && EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment() instanceof AutoCutStepFragment) {
                        EditActivity.setAutoCutNowStepOf(EditActivity.this, 1);
                        ((AutoCutStepFragment) EditActivity.getMenuControllerOf(EditActivity.this).getCurrentFragment()).setStep(1);
                    }
                }
            }

            @Override
            public void onSourceChanged(int type) {
                EditActivity.getDataGroupViewOf(EditActivity.this).setSelectLastItem(type);
            }

            @Override
            public void reloadTimeline() {
                EditActivity.this.refreshTimeline(true);
            }

            @Override
            public boolean isPlaying() {
                // The menu counts as locked whenever its fragment view is not clickable.
                return !EditActivity.callFindView(EditActivity.this, R.id.ll_menu_fragment).isClickable();
            }

            @Override
            public void setBusy(boolean busy) {
                // Selecting marks the line at the data group's index. Deselecting clears the
                // selection instead.
                if (busy) {
                    EditActivity.getDataGroupViewOf(EditActivity.this).setSelect(EditActivity.getDataGroupViewOf(EditActivity.this).getIndex());
                } else {
                    EditActivity.getEditMenuFragment(EditActivity.this).resetSelection();
                }
            }

            @Override
            public void onStepChanged(int type, boolean byUser) {
                // Nothing is updated until an editor video exists. The action button is re-enabled
                // only when editing is not locked.
                if (EditActivity.getEditorVideoOf(EditActivity.this) == null) {
                    return;
                }
                EditActivity.this.refreshPreviewIfIdle(0);
                EditActivity.getActionButtonOf(EditActivity.this).setEnabled(!EditActivity.isLockedOf(EditActivity.this));
                EditActivity activity = EditActivity.this;
                EditActivity.setMaxTime(activity, EditorUtils.secondsToMillis(EditActivity.getEditorVideoOf(activity).getDuration()));
                EditActivity.this.updateTimeText(EditActivity.this.setPlayButtonState(false));
                if (EditActivity.this.editDataManager.getMainMedia() != null) {
                    EditActivity.this.updateDragMedia(false, true);
                } else {
                    EditActivity.getOverlayViewOf(EditActivity.this).setVisibility(View.GONE);
                }
                // A false flag restores the seek position and views. A true flag skips all of this
                // and only resets the seek index and pauses.
                if (!byUser) {
                    EditActivity.this.pendingRestore = false;
                    if (EditActivity.getDataGroupViewOf(EditActivity.this).getVisibility() == View.VISIBLE) {
                        EditActivity.getDataGroupViewOf(EditActivity.this).start(EditActivity.this.editDataManager);
                    }
                    int currentTime = EditActivity.this.setPlayButtonState(true);
                    long sceneStart = 0L;
                    // Step back one gap when the time sits just before a scene boundary
                    for (Scene scene : EditActivity.getSceneListOf(EditActivity.this)) {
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
                    if (type == 1) {
                        EditActivity.this.getEditorVideo().updateAllMedia();
                        EditActivity.this.scheduleAfterSeek(true, currentTime, null);
                    } else if (type == 2) {
                        EditActivity.this.scheduleAfterSeek(true, currentTime, null);
                    } else if (type == 18) {
                        EditActivity.this.scheduleAfterSeek(true, currentTime, null);
                        EditActivity.this.resetPlaybackState();
                        EditActivity activity1 = EditActivity.this;
                        activity1.editDataManager.setTimelineTime(EditActivity.getDurationOf(activity1));
                    } else {
                        EditActivity.this.videoView.refreshPreview();
                    }
                    if (EditActivity.this.isAiMode()) {
                        // In AI mode, every AI view gets the new scene list. The defaults come
                        // from the first scene's VideoOb tag, and only when at least one scene
                        // exists.
                        EditActivity.getAutoClipController(EditActivity.this).setSceneListOnly(EditActivity.getSceneListOf(EditActivity.this));
                        EditActivity.getAiThumbGroupOf(EditActivity.this).setSceneList(EditActivity.getSceneListOf(EditActivity.this));
                        if (EditActivity.getSceneListOf(EditActivity.this) != null && EditActivity.getSceneListOf(EditActivity.this).size() > 0) {
                            VideoOb ob = (VideoOb) EditActivity.getSceneListOf(EditActivity.this).get(0).firstMediaObject().getTag();
                            EditActivity.getAutoClipController(EditActivity.this)
                                    .applyManualValues(ob.getVolumeMax(), ob.getmAiVolumeDefValue(), ob.getmAiLengthDefValue(),
                                    ob.getmAiFatherDefValue());
                            return;
                        }
                    }
                    return;
                }
                EditActivity.this.onDataSelected(-1, 0);
                EditActivity.this.onVideoPause();
            }

            @Override
            public void seekTo(int position) {
                EditActivity.this.onSeekTo(position, false);
            }

            public void onDeleteCollage(int index) {
                UiLogger.logError("onDeleteCollage index:" + index);
                EditActivity.getMenuControllerOf(EditActivity.this).setPreviewIndex(index);
                EditActivity.getMenuControllerOf(EditActivity.this).pausePreview();
            }

            @Override
            public boolean hasExtraScene() {
                return EditActivity.this.editDataManager.getEndingMedia() != null;
            }

            @Override
            public float getCanvasRatio() {
                return EditActivity.this.editDataManager.getCanvasScale();
            }

            @Override
            public void onAudioLengthChanged() {
                // The play duration leaves out the handler's defaultIndex, while the total
                // duration keeps it.
                EditActivity.setMaxTime(EditActivity.this, getDuration() - EditActivity.this.getTimeline().defaultIndex());
                EditActivity.setTotalDurationOf(EditActivity.this, getDuration());
            }

            @Override
            public void replaceTimeData(TimeDataInfo info, int index) {
                if (EditActivity.getDataGroupViewOf(EditActivity.this).getVisibility() == View.VISIBLE) {
                    if (info != null && index >= 0) {
                        // A type-30 item whose caption is still in the init state is moved to
                        // ready before being shown. A null item or a negative index only redraws
                        // the group. Nothing happens while the group is hidden.
                        if (info.getType() == 30
                                && EditActivity.this.editDataManager.getWord(index).getCaptionObject().getState() == CaptionObject.STATE_INIT) {
                            EditActivity.this.editDataManager.getWord(index).getCaptionObject().setState(CaptionObject.STATE_READY);
                        }
                        EditActivity.getDataGroupViewOf(EditActivity.this).setDataItem(info, index);
                    } else {
                        EditActivity.getDataGroupViewOf(EditActivity.this).invalidate();
                    }
                }
            }

            @Override
            public void setCanvasRatio(float ratio) {
                EditActivity.this.onPause();
                EditActivity.setSizeUpdating(EditActivity.this, true);
                EditActivity.this.applyAspectRatio(ratio);
            }

            @Override
            public int getCurrentTime() {
                return EditActivity.this.setPlayButtonState(false);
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
            public void recordUndoStep(int type, int stepId) {
                // Progress that arrives after the activity is destroyed is ignored.
                if (EditActivity.this.isDestroyed()) {
                    return;
                }
                if (EditActivity.getTrackLayout(EditActivity.this) != null
                        && EditActivity.getTrackLayout(EditActivity.this).getVisibility() == View.VISIBLE) {
                    // Any message 29 still pending is dropped first, so only the latest progress,
                    // carried in arg1 and arg2, waits to be handled. This happens only while the
                    // progress layout is visible.
                    EditActivity.getHandlerOf(EditActivity.this).removeMessages(29);
                    Message message = EditActivity.getHandlerOf(EditActivity.this).obtainMessage(29, type, stepId);
                    EditActivity.getHandlerOf(EditActivity.this).sendMessage(message);
                    EditActivity.this.refreshPreviewIfIdle(0);
                }
            }

            @Override
            public void onSaveDraft(int type) {
                DraftSaveManager.getInstance().save(type);
                if (EditActivity.this.isAiMode()) {
                    // The AI thumbnail position update is posted to the root view, so it runs
                    // after the draft save call returns.
                    EditActivity.getRootViewOf(EditActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            EditActivity.getAiThumbGroupOf(EditActivity.this).onGetPosition(EditActivity.this.setPlayButtonState(false), false);
                        }
                    });
                }
            }

            @Override
            public void onSeekTo(int position, boolean force) {
                EditActivity.this.onSeekTo(position, force);
            }

            @Override
            public List<Scene> getSceneListCopy() {
                return EditActivity.getSceneListOf(EditActivity.this);
            }

            @Override
            public void onSceneSelected(int index) {
                EditActivity.this.setIndex(index);
            }

            @Override
            public void setScenes(ArrayList<Scene> list) {
                if (EditActivity.getDragMediaViewOf(EditActivity.this) == null) {
                    return;
                }
                boolean lockSize = EditActivity.getDragMediaViewOf(EditActivity.this).isLockSize();
                boolean lockAngle = EditActivity.getDragMediaViewOf(EditActivity.this).isLockAngle();
                // Keep the locked size and angle of the current media when restoring scenes
                if (EditActivity.isLockedOf(EditActivity.this) && EditActivity.getSceneListOf(EditActivity.this).size() == list.size()
                        && (lockSize || lockAngle)) {
                    for (int index = 0; index < list.size(); index++) {
                        Scene scene = list.get(index);
                        MediaObject object = scene.firstMediaObject();
                        MediaObject object1 = EditActivity.getSceneListOf(EditActivity.this).get(index).firstMediaObject();
                        if (object != null && object1 != null) {
                            if (!object.getMediaPath().equals(object1.getMediaPath())) {
                                break;
                            }
                            if (lockSize) {
                                object.setShowRect(object1.getShowRectCopy());
                                // Media with keyframes takes the rectangle through the
                                // rotated-rect helper. Media without keyframes takes it directly.
                                if (object.getAnimGroups() != null && object.getAnimGroups().size() > 0) {
                                    EditActivity.this.applyRotationScale(object.getShowAngle(), object1.getShowRectCopy());
                                } else {
                                    object.setShowRect(object1.getShowRectCopy());
                                }
                                getEditorVideo().updateSceneMedia(scene);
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
                    EditActivity.this.reloadVideo(false);
                }
                EditActivity activity = EditActivity.this;
                activity.currentIndex = EditActivity.getThumbNailController(activity).undoReduction(list);
            }

            @Override
            public VirtualVideoView getPreviewView() {
                return EditActivity.this.videoView;
            }

            @Override
            public void selectItem(int itemId) {}
        });
        fragmentController = new EditorPanelController(this, findView(R.id.ll_root), editDataManager, getSupportFragmentManager(), mMenuType,
                new EditMenuListener(this));
        dragHelper = new KeyframeHandler(this);
    }

    /**
     * Nothing is saved unless the project was modified. In that case the callback, if any, runs at
     * once.
     */
    public final void saveCoverAndDraft(ShortVideoInfoImp imp, boolean z1, Runnable runnable) {
        if (!editDataManager.isDirty()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // When a cover is being shown and the draft already has a cover and is marked changed, no
        // snapshot is taken and only the callback runs.
        if (ThumbNailLineGroup.isShowCover && imp.getCoverInfo() != null
                && (imp.getCoverInfo() == null || imp.getCoverInfo().getCover() != null)
                && imp.getCoverInfo().isChange()) {
            if (runnable != null) {
                runnable.run();
            }
        } else if (runnable != null && setPlayButtonState(true) != 0) {
            runOnUiThread(() -> showLoading());
            // Snapshot of the current frame, used as the draft cover
            Bitmap bitmap = virtualVideo.getSnapshotAt(this, -1L, videoView.getVideoWidth(), videoView.getVideoHeight(), mVideoQuality < 4);
            runOnUiThread(() -> refreshCover(bitmap, imp, z1, runnable));
        } else {
            refreshCover(imp, z1, runnable);
        }
    }

    @Override
    public void setIndex(int index) {
        currentIndex = index;
    }

    public final void getWelraRel(boolean payDirectly, boolean isBannerPay) {
        // The guide list is fetched, behind a progress dialog, only when it is empty and this is
        // not a banner payment. A banner payment always shows the guide directly, even with an
        // empty list.
        if (payEntities.size() <= 0 && !isBannerPay) {
            DialogToastUtils.showProgressWithMessage(this, "");
            ((ShopPresenter) getPresenter()).loadPayGuides(payDirectly);
            return;
        }
        showVipTipDialog(payDirectly, isBannerPay);
    }

    @Override
    public void setMode(int mode) {
        openMenu(mode);
    }

    @Override
    public boolean applyEffect(EffectObject object, String obj, boolean z1) {
        pausePlayback();
        if (z1) {
            // Preview the effect over the next three seconds
            if (mIsEffectPreviewing || this.mIsEffectSeeked) {
                // Any earlier preview is rolled back to its start before the new window is set
                // from the current position.
                seekToPosition2(mEffectPreviewStart);
                mIsEffectPreviewing = false;
                this.mIsEffectSeeked = false;
            }
            int currentPosition = getCurrentPosition();
            mEffectPreviewStart = currentPosition;
            mEffectPreviewEnd = currentPosition + 3000;
            mIsEffectPreviewing = true;
            seekToPosition2(currentPosition);
            this.mIsEffectSeeked = true;
            setRange(mEffectPreviewStart, mEffectPreviewEnd - mEffectPreviewStart, mEffectPreviewStart);
            return true;
        }
        if (editDataManager.getEditMode() == 1) {
            int index = currentIndex;
            // In edit mode 1, false is returned only when no scene is selected at a valid index.
            // Every other path returns true.
            if (index < 0 || index >= sceneList.size()) {
                return false;
            }
            if (TextUtils.isEmpty(obj)) {
                onPause2();
                // The effect time is clamped to at most the duration and at least 50 ms, then
                // converted to seconds. For example, 12000 ms into a 10000 ms project gives 10000,
                // and a position of 0 gives 50. A duration under 50 still gives 50.
                runSceneInBackground(EditorUtils.millisToSeconds(Math.max(Math.min(getCurrentPosition(), getDuration()), 50)), null);
            } else {
                // A non-empty string is not applied here. It is posted as message 24, which
                // mHandler routes through dispatchMessage.
                Message message = Message.obtain();
                message.what = 24;
                message.obj = obj;
                mHandler.sendMessage(message);
            }
        }
        return true;
    }

    @Override
    public boolean isIndexValid(int index) {
        // A negative split time is treated as 0.
        int max = Math.max(index, 0);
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
    public void setFocus(int position, boolean focused) {
        fragmentController.updateOverlay(position, focused);
    }

    /**
     * True is returned and the collage selected only when the touch lands inside one. When the
     * flag is set, the edit menu is opened if it is not already shown.
     */
    public final boolean selectCollageAt(float x, float y, boolean fromUser) {
        ArrayList<CollageInfo> list = editDataManager.getCollages();
        // Collages are searched from last to first, so where several overlap, the one latest in
        // the list wins. Only collages whose start and end span the current position can be hit.
        for (int index = list.size() - 1; index >= 0; index--) {
            CollageInfo info = list.get(index);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF rect = info.getMediaObject().getShowRectCopy();
                // Undo the media rotation before testing the touch point against its rectangle
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getMediaObject().getShowAngle(), rect.centerX(), rect.centerY());
                float[] mapped = new float[2];
                matrix.mapPoints(mapped, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rect.contains(mapped[0], mapped[1])) {
                    if (fromUser && !isShowMenu()) {
                        enterPreviewState();
                    }
                    pausePlayback();
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        return false;
    }
    public ImageView actionImage;
    public int coverRetryCount = 0;

    // The offset the transition tip is given, set once the layout is known.
    public static void setSpacing(EditActivity activity, int value) {
        activity.tipOffset = value;
    }

    public final void setupToolbarListeners() {
        View toolbar = findView(R.id.viewToolbar);
        toolbar.setOnTouchListener((v, event) -> onPreviewTouch(v, event));
        playButton.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        findView(R.id.btnFullScreen).setOnClickListener(this);
        findView(R.id.btn_fast_start).setOnClickListener(this);
        findView(R.id.btn_fast_end).setOnClickListener(this);
        anchorView.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        actionImage.setOnClickListener(this);
        btnPreview.setOnClickListener(this);
        playButton2.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        final int margin = DisplayUtil.dpToPx(10.0F);
        findView(R.id.pfl_video).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the thumbnail controller is missing, the listener stays registered and
                // waits for a later layout pass.
                if (getThumbNailController(EditActivity.this) == null) return;
                // The listener removes itself so the placement below runs once. Versions before
                // API 16 only have the older removal method.
                if (Build.VERSION.SDK_INT < 16) {
                    ViewTreeObserver vto = EditActivity.this.findView(R.id.pfl_video).getViewTreeObserver();
                    vto.removeGlobalOnLayoutListener(this);
                } else {
                    ViewTreeObserver vto = EditActivity.this.findView(R.id.pfl_video).getViewTreeObserver();
                    vto.removeOnGlobalLayoutListener(this);
                }
                // Top padding by the inset is applied only on API 21 and above, and only on
                // screens without a notch.
                if (!NotchUtils.hasNotch(EditActivity.this)) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        setSpacing(EditActivity.this, DisplayUtil.dpToPx(6.0F));
                        EditActivity.this.rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(EditActivity.this), 0, 0);
                    }
                }
                int top = getThumbNailController(EditActivity.this).getTop();
                int timeTop = EditActivity.this.setThumbScrollTop(false) + EditActivity.this.getResources().getDimensionPixelOffset(R.dimen.edit_menu_time_height);
                EditActivity.this.centerLine.setThumbMarginTop(top, timeTop);

                ExportConfiguration conf = null;
                if (DraftSaveManager.getInstance().getDraft() != null) {
                    conf = DraftSaveManager.getInstance().getDraft().getExportConfiguration();
                }
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) getWatermarkView(EditActivity.this).getLayoutParams();
                // The watermark uses the draft's saved offsets when they were updated. Otherwise
                // it sits 10 dp from the bottom-right corner.
                if (conf != null && conf.isUpdateWatermarkCoordinate) {
                    mp.topMargin = conf.yAdj;
                    mp.leftMargin = conf.xAdj;
                } else {
                    // Measuring with WRAP_CONTENT in both directions gives the watermark size
                    // before the layout pass.
                    getWatermarkView(EditActivity.this).measure(-2, -2);
                    // For example, a 1080x1920 preview with a 200x60 watermark and a 30 px margin
                    // gives a left margin of 850 and a top margin of 1830.
                    mp.topMargin = getPreviewFrame(EditActivity.this).getHeight() - margin - getWatermarkView(EditActivity.this).getMeasuredHeight();
                    mp.leftMargin = getPreviewFrame(EditActivity.this).getWidth() - margin - getWatermarkView(EditActivity.this).getMeasuredWidth();
                }
                getWatermarkView(EditActivity.this).setLayoutParams(mp);
                getWatermarkView(EditActivity.this).invalidate();
            }
        });

        anchorView2.setOnClickListener(this);
        bottomMenuView.setOnClickListener(this);
        // A single tap on the content layout reports the event and shows the watermark overlay.
        GestureDetector mDoubleTapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                AgentEvent.report("watermarkremove");
                getMenuController(EditActivity.this).showWatermarkOverlay();
                return true;
            }
        });
        contentLayout.setOnTouchListener((v, event) -> onDragTouch(mDoubleTapDetector, margin, v, event));
    }

    public final void setTimeLineVisible(boolean visible) {
        View view = timeLineView;
        if (view == null) {
            return;
        }
        // GONE, not INVISIBLE, so the timeline gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showVipTipDialog(final boolean forceRefresh, final boolean isAiExp) {
        if (presenter == null) {
            getPresenter();
        }
        // The enabled ids must come back as an ArrayList because more ids are appended to it
        // below.
        ArrayList<Integer> ids = (ArrayList<Integer>) getEnabledFunctionIds();
        if (bottomMenuView.getTag() instanceof Integer) {
            Integer menuId = (Integer) bottomMenuView.getTag();
            // The menu id is added only if it is not already in the list.
            if (ids.indexOf(menuId) == -1) {
                ids.add(menuId);
            }
        }
        // Index 104 is the special case. It adds neither 1000 nor itself, and its dialog has no
        // dim, where the normal amount is 0.80.
        if (isEditMode() && editMode3 != 2 && lastIndex != 104) {
            ids.add(1000);
        } else if (isPreviewMode()) {
            ids.add(60);
        }
        if (lastIndex != -1 && lastIndex != 104) {
            ids.add(lastIndex);
        }

        boolean isSpecial = lastIndex == 104;
        VipUseTipDialog dialog = VipUseTipDialog.getInstance(this, EditorUtils.buildVipUseTypes(ids), payEntities, isSpecial ? 0 : 0.80f);
        if (dialog == null) return;
        dialog.setIsAiExp(isAiExp);
        // The cancel label here is what onRecoveryClick checks to skip the preview refresh.
        if (isSpecial || isAllowedIdList(ids)) {
            dialog.setBtnCancelText(R.string.index_btn_cancel);
        }
        reportVipPopouts(ids);
        dialog.setOnClickListener(new VipUseTipDialog.OnClickListener() {
            @Override
            public void onTryClick() {
                dialog.dismiss();
                accessSetVipPending(EditActivity.this, forceRefresh);
                accessSetVipFunctions(EditActivity.this, ids);
                // The AI path always opens the VIP page with source 35. Without pay entities, the
                // presenter's pay source is used instead. Otherwise the first entity's item is
                // bought.
                if (isAiExp) {
                    AgentEvent.report("subscription");
                    AdManager.openVipPage(EditActivity.this, 35);
                    return;
                }
                if (payEntities == null || payEntities.size() == 0) {
                    AdManager.openVipPage(EditActivity.this, EditActivity.this.getPayHelper().getPaySource());
                    return;
                }
                EditActivity.this.getPayHelper().setSubSkus(new String[]{payEntities.get(0).payItem.itemId});
                EditActivity.this.getPayHelper().consumeSubs();
                EditActivity.this.getPayHelper().startPurchase(payEntities.get(0).payItem);
            }

            @Override
            public void onRecoveryClick() {
                dialog.dismiss();
                if (!isSpecial && !EditActivity.this.isVipUnlocked) {
                    // The refresh runs only when the button does not read as cancel and VIP is not
                    // unlocked.
                    String s = dialog.getBtnRemove().getText().toString();
                    if (!s.equals(getString(R.string.index_btn_cancel))) {
                        DialogToastUtils.showProgressWithMessage(EditActivity.this, "");
                        EditActivity.this.removeNeedPayItems();
                        DialogToastUtils.dismissProgress();
                        EditActivity.this.updateActionButton(0, false);
                    }
                }
            }
        });
        // 重置值
        lastIndex = -1;
    }

    @Override
    public CollageInfo getCollageInfo2() {
        // Returns null unless the current time data is a collage.
        if (dataGroupView == null) return null;
        TimeDataInfo data = dataGroupView.getCurrentData();
        if (data instanceof TimeDataCollage) {
            return ((TimeDataCollage) data).getCollageInfo();
        }
        return null;
    }

    public final boolean selectItemAt(float x, float y, boolean touch) {
        ArrayList<StickerInfo> stickers = editDataManager.getStickers();
        // Items are checked from last to first so the topmost one wins. Stickers are tested before
        // captions, and only items whose range includes the current position, with both ends
        // inclusive, can be hit.
        for (int i = stickers.size() - 1; i >= 0; --i) {
            StickerInfo sticker = stickers.get(i);
            if (sticker.getStart() <= getCurrentPosition() && sticker.getEnd() >= getCurrentPosition()) {
                RectF original = sticker.getRectOriginal();
                Matrix m = new Matrix();
                // Rotating the touch point back by the item's angle lets an unrotated rect test a
                // rotated item.
                m.setRotate(-sticker.getRotateAngle(), original.centerX(), original.centerY());
                float[] dst = new float[2];
                m.mapPoints(dst, new float[]{x, y});
                if (original.contains((int) dst[0], (int) dst[1])) {
                    // The menu opens only when dismissDragMedia reports nothing was dismissed.
                    // Either way, playback pauses and the item is selected.
                    if (touch && !dismissDragMedia()) {
                        showWordMenu(-1, -1);
                    }
                    pausePlayback();
                    dataGroupView.setSelectId(sticker.getId());
                    return true;
                }
            }
        }
        ArrayList<WordInfo> words = editDataManager.getWords();
        for (int i = words.size() - 1; i >= 0; --i) {
            WordInfo word = words.get(i);
            if (word.getStart() <= getCurrentPosition() && word.getEnd() >= getCurrentPosition()) {
                RectF rectF = word.getCaptionObject().getShowRect();
                Matrix m = new Matrix();
                m.setRotate(-word.getRotateAngle(), rectF.centerX(), rectF.centerY());
                float[] dst = new float[2];
                // caption rects are normalized to the preview size
                m.mapPoints(dst, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (rectF.contains(dst[0], dst[1])) {
                    if (touch && !dismissDragMedia()) {
                        showWordMenu(-1, -1);
                    }
                    pausePlayback();
                    dataGroupView.setSelectId(word.getId());
                    return true;
                }
            }
        }
        return false;
    }

    public final void adjustTimeScale() {
        // This runs only in mode 1, and only when the intent does not set intent_change_time to
        // false.
        if (editMode3 == 1 && getIntent().getBooleanExtra("intent_change_time", true)) {
            int duration = 0;
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                duration = duration + EditorUtils.secondsToMillis(scene.getDuration());
            }
            // A non-zero scale saved in the draft wins over the duration-based default, so a
            // reopened draft keeps its zoom.
            if (DraftSaveManager.getInstance().getDraft() != null && DraftSaveManager.getInstance().getDraft().getTimelineScale().floatValue() != 0.0F) {
                ScreenConfig.setZoomTime(DraftSaveManager.getInstance().getDraft().getTimelineScale());
            } else {
                if (duration >= 10 * 1000) {
                    // longer videos start zoomed out, never below 0.2
                    float seconds = (float) duration / 1000;
                    // The scale is sqrt(seconds - 4) - 2, cut to one decimal. A 20 s timeline
                    // gives sqrt(16) - 2 = 2.0, and a 10 s one gives sqrt(6) - 2 = 0.44, which
                    // becomes 0.4. Anything below 0.2 is raised to 0.2.
                    float sum = Float.parseFloat(new BigDecimal(Math.sqrt(seconds - 4) - 2).setScale(1, BigDecimal.ROUND_DOWN).toString());
                    ScreenConfig.setZoomTime(Math.max(0.2f, sum));
                } else {
                    ScreenConfig.setZoomTime(1);
                }
            }

            float width = DisplayUtil.getScreenWidth() - 20;
            // This is the seconds each unit width must cover to fit the whole timeline on screen.
            // For example, 60 s over 30 units gives 2.0. It is cut to one decimal and never set
            // below minMaxScale.
            float maxTime = (float) duration / 1000 / (width / ScreenConfig.itemSize);
            maxTime = Float.parseFloat(new BigDecimal(maxTime).setScale(1, BigDecimal.ROUND_DOWN).toString());
            if (ScreenConfig.minMaxScale >= maxTime) {
                maxTime = ScreenConfig.minMaxScale;
            }
            ScreenConfig.setMaxZoomTime(maxTime);
        }
    }

    public final void onPositionChanged(boolean seek, boolean pause) {
        // currentIndex must be a valid index into sceneList, because it is read back below.
        currentIndex = getTrackCount();
        int editMode = editDataManager.getEditMode();
        if (editMode == 1) {
            thumbNailController.setIndex(currentIndex, !seek);
        }
        clearPendingState();

        fragmentController.switchSceneIfVisible();
        // The drag media is not shown in edit modes 8 and 2.
        updateDragMedia(pause, editDataManager.getEditMode() != 8 && editDataManager.getEditMode() != 2);
        if (editMenuFragment != null && !editMenuFragment.isHidden()) {
            boolean forceRefresh = editMenuFragment.getMenuType() == 1 || editMenuFragment.getMenuType() == 53;
            // isLast holds only when a main media exists and the current scene is the final one.
            boolean isLast = editDataManager.getMainMedia() != null && currentIndex == sceneList.size() - 1;
            editMenuFragment.updateMenuForScene(forceRefresh, sceneList.get(currentIndex), true, isLast, isAutoPlaying);
        }
    }

    public final void refreshCover(ShortVideoInfoImp shortVideoInfo, final boolean seek, final Runnable runnable) {
        if (!isActive) {
            return;
        }
        // A cover that is shown and marked as changed is kept, and no snapshot is taken.
        if (ThumbNailLineGroup.isShowCover && shortVideoInfo.getCoverInfo() != null && (shortVideoInfo.getCoverInfo() == null || shortVideoInfo.getCoverInfo().getCover() != null) && shortVideoInfo.getCoverInfo().isChange()) {
            return;
        }
        UiLogger.logDebug(logTag, "refreshCover 2");
        if (videoView == null) return;
        // The longer side of the cover becomes coverSize and the other side keeps the aspect
        // ratio. With a ratio of 16/9 and a coverSize of 400, that is 400x225. If the view has no
        // ratio yet, the first scene's media is used instead.
        float ratio = 1.0f * videoView.getVideoWidth() / videoView.getVideoHeight();
        if (ratio == 0) {
            MediaObject media = sceneList.get(0).firstMediaObject();
            ratio = 1.0f * media.getWidth() / media.getHeight();
        }
        Size size = new Size(0, 0);
        if (ratio > 1) {
            int w = ScreenConfig.coverSize;
            size.setWidth(w);
            size.setHeight((int) (w / ratio));
        } else {
            int h = ScreenConfig.coverSize;
            size.setWidth((int) (h * ratio));
            size.setHeight(h);
        }
        if (size.getWidth() == 0 || size.getHeight() == 0) return;
        final float stamp = getSeekStep();
        // The first three attempts ask for an exact frame. Later attempts allow a less exact one,
        // so a snapshot can still come back.
        boolean exactFrame = coverRetryCount < 3;
        Bitmap cover = virtualVideo.getSnapshotAt(this, EditorUtils.secondsToMillis(stamp), size.getWidth(), size.getHeight(), exactFrame);
        // a blank or single-color snapshot means nothing was rendered yet, so retry
        if (cover != null && !cover.sameAs(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), cover.getConfig()))) {
            Bitmap script = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), cover.getConfig());
            // Fills the test bitmap with the opaque colour of the top-left pixel. If the snapshot
            // equals it, the frame is one flat colour and is treated as not rendered.
            int color = cover.getPixel(0, 0);
            script.eraseColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            if (!script.sameAs(cover)) {
                UiLogger.logDebug(logTag, "snapshotCover：已有渲染画面");
                // The previous cover file is deleted before the new one is written to the draft's
                // cover path.
                if (FileCheckUtils.isValidPath(shortVideoInfo.getCover())) {
                    FileUtils2.deletePath(shortVideoInfo.getCover());
                }
                String coverPath = PathUtils.getFilePath(String.valueOf(shortVideoInfo.getId()), "cover", "jpg");
                ImageSaver.saveBitmap(cover, coverPath);
                // The bitmap is recycled once saved, so only the file path is used after this
                // point.
                cover.recycle();
                CaptionLiteObject coverObj = null;
                try {
                    coverObj = new CaptionLiteObject(coverPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The cover spans the whole frame, from 0,0 to 1,1, and lasts from 0 up to the
                // snapshot time.
                coverObj.setShowRect(new RectF(0, 0, 1, 1));
                coverObj.setTimelineSeconds(0, stamp);
                MediaCoverInfo coverInfo = new MediaCoverInfo();
                coverInfo.setCover(coverObj);
                editDataManager.setCoverInfo(coverInfo);
                shortVideoInfo.setCoverInfo(editDataManager.getCoverInfo());
                runOnUiThread(() -> onCoverRefreshed(seek, coverPath));
                if (runnable != null) {
                    hideLoading();
                    runnable.run();
                }
                UiLogger.logDebug(logTag, "refreshCover:" + coverPath);
                return;
            }
        }
        // Failed snapshots are retried every 200 ms, for at most five attempts in total. Once
        // retries run out, the runnable still runs, so callers are not left waiting.
        if (++coverRetryCount < 5) {
            UiLogger.logDebug(logTag, "refreshCover fail:" + coverRetryCount);
            Observable.timer(200L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(time -> loadDraftScene(shortVideoInfo, seek, runnable, time));
        } else if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void unregisterPositionListener(PositionListener l) {
        // Entries are keyed by the listener's hashCode, so the same instance, or an equal hash,
        // must be passed. A null listener throws.
        if (positionListeners != null) positionListeners.remove(l.hashCode());
    }

    @Override
    public void setSize(int width, int height) {
        startPreview(height, width, height);
    }

    @Override
    public int[] getTrackRange() {
        return getTrackIndexes(currentIndex);
    }

    public final boolean dismissDragMedia() {
        // The edit menu is fetched again before checking, since initMenu may replace it.
        fragmentController.initMenu(true);
        this.editMenuFragment = fragmentController.getEditMenu();
        // Returns true when there is no menu or drag view to dismiss. Returns false after hiding
        // the drag views and pausing.
        if (editMenuFragment == null || dragMediaView == null) {
            return true;
        }
        // Resetting lastSeekTime makes the next seek start fresh.
        lastSeekTime = 0;
        dragMediaView.setVisibility(View.INVISIBLE);
        findView(R.id.drag_pip).setVisibility(View.GONE);
        pausePlayback();
        return false;
    }
    public static boolean sEditing;
    public long lastTime;
    public int savedIndex;
    public ImageView ivPreview;
    public long startTimestamp;
    public TextView tvTime;
    public TextView tvDuration;
    public boolean scrollLocked;
    public String extraInfo;
    public View layoutClipEdit;
    public ValueAnimator valueAnimator;
    public int tipOffset;
    public ImageView ivPlay;
    public int duration = 0;
    public int currentTime = 0;
    public float marginLeft = 0.0F;
    public boolean isLoading = false;
    public boolean firstShow = true;
    public boolean enableSeek = true;
    public boolean isAudio = false;
    public int aspectMode = 1;
    public int lastPosition = -1;
    public int timelineType = 1;

    // AI mode is the other timeline type: the AI thumbnail and volume strips stand in for the plain one.
    public final boolean isAiMode() {
        return timelineType != 1;
    }
    public int pendingIndex = -1;
    public boolean isTracking = false;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean needRefresh = false;

    // Binds the timeline views and wires up their listeners.
    public final void initTimelineViews() {
        // Nothing is bound when the activity is finishing or destroyed, and every view field keeps
        // its previous value.
        if (!isDestroyed() && !isFinishing()) {
            thumbScrollView = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);
            toolbarLayout = timelineLayout = (LinearLayout) findView(R.id.rl_timeline);
            timelineView = (TimelineView) findView(R.id.timeline);
            centerLine = (CenterlineView) findView(R.id.center_line);
            // controller is assigned only in these two branches. The calls further down use it
            // without a check, so either timelineType is 1 or AI mode is on.
            if (timelineType == 1) {
                thumbNailController = (ThumbNailLineGroup) findView(R.id.thumbnail);
            } else if (isAiMode()) {
                // In AI mode the plain thumbnail strip is hidden (8 is View.GONE) and the AI
                // strips take its place. The center line loses its add button.
                findView(R.id.thumbnail).setVisibility(8);
                aiThumbNailGroup = (AiThumbNailLineGroup) findView(R.id.aiThumbnail);
                aiVolumeLineGroup = (AiVolumeNailLineGroup) findView(R.id.aiVolumenail);
                thumbNailController = aiThumbNailGroup;
                centerLine.setShowAddBtn(false);
            }
            timeLineView = (DataTimeLineView) findView(R.id.dataline);
            matchCutView = (MatchCutDataView) findView(R.id.matchdataline);
            dataGroupView = (DataGroupView) findView(R.id.data_group);
            audioView = (DataAudioView) findView(R.id.audio);
            audioLineView = (DataAudioLineView) findView(R.id.audioline);
            // The red dot appears only when both flags are true. "key_music_is_show" defaults to
            // true, so a missing key shows the dot once "app_is_update" is set.
            if (ConfigMng.getInstance().getBoolean("app_is_update", false)
                    && ConfigMng.getInstance().getBoolean("key_music_is_show", true)) {
                findView(R.id.iv_audio_red).setVisibility(0);
            } else {
                findView(R.id.iv_audio_red).setVisibility(8);
            }
            setMenuShown(this, false);
            // bottomLayout is not bound in this method, so it has to be assigned before this call.
            bottomLayout.setVisibility(8);
            // All four data views share the same editDataManager instance.
            audioView.setParamHandler(editDataManager);
            audioLineView.setParamHandler(editDataManager);
            timeLineView.setParamHandler(editDataManager);
            matchCutView.setParamHandler(editDataManager);
            // The time is reset before updateDuration so the shown time starts from zero.
            currentTime = 0;
            updateDuration();
            timeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
                @Override
                public ThumbHorizontalScrollView getScroll() {
                    return EditActivity.accessScrollView(EditActivity.this);
                }

                @Override
                public void onClick() {
                    // A tap on the data line closes the menu only when something is selected and
                    // the mode is 1.
                    if (EditActivity.getSelectedIndex(EditActivity.this) != -1 && EditActivity.this.editDataManager.getEditMode() == 1) {
                        EditActivity.this.refreshMenuState();
                    }
                }

                @Override
                public void onClickPIP(int id) {
                    // A PIP tap always pauses and selects the id. The PIP menu opens only if no
                    // menu is already showing.
                    EditActivity.this.pausePlayer();
                    if (!EditActivity.accessMenuShowing(EditActivity.this)) {
                        EditActivity.this.enterPreviewState();
                    }
                    EditActivity.accessDataGroup(EditActivity.this).setSelectId(id);
                }
            });
            adjustTimeScale();
            thumbNailController.setSceneList(sceneList);
            if (isAiMode()) {
                aiVolumeLineGroup.setSceneList(sceneList);
            }
            audioView.setListener(new DataAudioView.OnAudioListener() {
                @Override
                public ThumbHorizontalScrollView getScroll() {
                    return EditActivity.accessScrollView(EditActivity.this);
                }

                @Override
                public void onClick() {
                    // A tap on audio opens the audio fragment only when no menu is showing.
                    // Otherwise it does nothing.
                    if (!EditActivity.accessMenuShowing(EditActivity.this)) {
                        EditActivity.this.selectMenuButton(R.id.btn_menu_audio);
                        EditActivity activity = EditActivity.this;
                        activity.showFragment(EditActivity.accessAudioFragment(activity));
                    }
                }

                @Override
                public void onDown() {
                    EditActivity.this.pausePlayer();
                }
            });
            centerLine.setListener(new CenterlineView.OnCenterListener() {
                @Override
                public void onAdd() {
                    // Before adding media, an open menu is closed when the menu container is
                    // clickable or the mode is 1. Playback is then paused.
                    if (EditActivity.callFindView(EditActivity.this, R.id.ll_menu_fragment).isClickable()
                            || EditActivity.this.editDataManager.getEditMode() == 1) {
                        EditActivity.this.refreshMenuState();
                    }
                    EditActivity.this.pausePlayer();
                    EditActivity.this.selectMedia();
                    AgentEvent.report("operate_add");
                }
            });
            thumbScrollView.setScrollViewListener(new ScrollInterceptor() {
                @Override
                public void onScrollChanged(int scrollX, boolean byUser, boolean isEnd) {
                    // Java binds && tighter than ||, so this reads as "AI mode OR (thumbnail
                    // controller present AND not zooming)". In AI mode the thumbnail zoom state is
                    // not checked here; the volume strip's zoom state is checked on the next
                    // condition instead. Scroll events fired while a pinch zoom is running are
                    // dropped, because onZoom restores the scroll position itself.
                    if (EditActivity.this.isAiMode() || EditActivity.accessThumbController(EditActivity.this) != null
                            && !EditActivity.accessThumbController(EditActivity.this).isZoomIng()) {
                        EditActivity activity = EditActivity.this;
                        // The event is also skipped while the activity is inactive or scrolling is
                        // locked.
                        if (EditActivity.isActive && !activity.scrollLocked && (!activity.isAiMode()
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
                                EditActivity.this.seekToPosition2(progress);
                                EditActivity.this.isPastEnd = isEnd;
                            } else {
                                EditActivity.accessSetSeekLocked(EditActivity.this, false);
                            }
                            // The data layers are synced with the same progress value, which is 0
                            // during a reset.
                            if (EditActivity.accessIsSyncData(EditActivity.this)) {
                                EditActivity.this.updateProgress(progress, false, isEnd);
                            }
                            EditTipManager tipManager = EditActivity.accessTipManager(EditActivity.this);
                            EditActivity scrollActivity = EditActivity.this;
                            tipManager.updateTransitionTipPosition(scrollActivity, EditActivity.accessScrollView(scrollActivity).getScrollX());
                            // The user-scroll flag is cleared after every handled event, not only
                            // at the end.
                            EditActivity.accessSetUserScroll(EditActivity.this, false);
                            EditActivity.accessRefreshTime(EditActivity.this);
                            // The video view is refreshed once the scroll settles, not on every
                            // intermediate position.
                            if (isEnd) {
                                UiLogger.logDebug(EditActivity.this.TAG, "onScrollChanged end");
                                EditActivity.this.videoView.refreshPreview();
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
            thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    UiLogger.logLink("==onSingleTapConfirmed==");
                    // In mode 1, a tap with no menu showing pauses playback and closes the menu.
                    // Returning false leaves the tap unconsumed.
                    if (EditActivity.this.editDataManager.getEditMode() == 1 && !EditActivity.accessIsShowMenu(EditActivity.this)) {
                        UiLogger.logLink("==onSingleTapConfirmed== MODE_SPINDLE");
                        EditActivity.this.pausePlayer();
                        EditActivity.this.refreshMenuState();
                    }
                    if (EditActivity.accessMenuFragment(EditActivity.this) != null) {
                        EditActivity.accessMenuFragment(EditActivity.this).hideSlideFrame();
                    }
                    // In AI mode, any tap with a thumbnail controller present pauses playback.
                    if (EditActivity.this.isAiMode() && EditActivity.accessThumbController(EditActivity.this) != null) {
                        EditActivity.this.pausePlayer();
                    }
                    return false;
                }
            });
            ((EditZoomRelativeLayout) findView(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
                // startPosition and startItemTime are captured in onDown, so each onZoom scale
                // applies to the state at gesture start and does not compound across events.
                public int startPosition = 0;
                public float startItemTime = 1.0F;
                // Holds the selection removed during zooming so onUp can restore it. It stays -1
                // when nothing was selected.
                public int pendingSelectIndex = -1;

                @Override
                public void onDown() {
                    UiLogger.logDebug(EditActivity.this.TAG, "zoomLayout onDown");
                    // Zoom starts on the controller before capturing the start state. Playback is
                    // paused so the current position stays fixed during the gesture.
                    EditActivity.accessThumbController(EditActivity.this).zoomStart();
                    EditActivity.this.pausePlayer();
                    startItemTime = ScreenConfig.zoomTime;
                    startPosition = EditActivity.this.getCurrentPosition();
                }

                @Override
                public void onOtherAction(MotionEvent event) {
                    EditActivity.accessThumbController(EditActivity.this).cancelLongPress();
                }

                @Override
                public void onUp() {
                    UiLogger.logDebug(EditActivity.this.TAG, "zoomLayout onUp");
                    // Without a menu fragment, the rest of onUp is skipped, including sortEnd and
                    // the reset of pendingSelectIndex.
                    if (EditActivity.accessMenuFragment(EditActivity.this) == null) {
                        return;
                    }
                    EditActivity.accessThumbController(EditActivity.this).sortEnd();
                    if (EditActivity.this.editDataManager.getEditMode() == 1 && EditActivity.accessMenuFragment(EditActivity.this).getMenuType() == 53) {
                        EditActivity.accessThumbController(EditActivity.this).setHideHandle(false);
                    }
                    int index = pendingSelectIndex;
                    if (index != -1) {
                        EditActivity.this.refreshTimelines(false, index);
                    }
                    pendingSelectIndex = -1;
                }

                @Override
                public void onZoom(double scale) {
                    // While zoom is disabled, the gesture changes nothing, not even the draft's
                    // changed flag.
                    if (EditActivity.this.canDeleteSingleVideo()) {
                        return;
                    }
                    float zoomTime = (float) (startItemTime * scale);
                    EditActivity.this.isAiMode();
                    // The new item time is clamped to between 0.2 and ScreenConfig.maxZoomTime.
                    // Starting from 1.0, a scale of 0.5 gives 0.5 and a scale of 0.1 gives 0.2.
                    float max = Math.max(0.2F, Math.min(ScreenConfig.maxZoomTime, zoomTime));
                    UiLogger.logDebug(EditActivity.this.TAG, "zoomLayout zoomTime " + max);
                    ScreenConfig.setZoomTime(max);
                    EditActivity.accessThumbController(EditActivity.this).zoomChange();
                    if (EditActivity.this.isAiMode() && EditActivity.accessVolumeController(EditActivity.this) != null) {
                        EditActivity.accessVolumeController(EditActivity.this).zoomChange();
                    }
                    EditActivity activity = EditActivity.this;
                    // Pixels per millisecond changed, so the max time is reapplied. The view then
                    // scrolls back to the time under the playhead at gesture start.
                    EditActivity.setMaxTime(activity, EditActivity.accessDuration(activity));
                    EditActivity.accessScrollToPosition(EditActivity.this, startPosition, false);
                    // Every zoom step marks the draft as changed.
                    DraftSaveManager.getInstance().save(1);
                    // The data-group selection is captured once per gesture and only while the
                    // data container is visible (0 is View.VISIBLE). It is captured before
                    // refreshSelect below clears the selection with -1.
                    if (pendingSelectIndex == -1 && EditActivity.accessDataContainer(EditActivity.this).getVisibility() == 0) {
                        pendingSelectIndex = EditActivity.accessDataGroup(EditActivity.this).getIndex();
                    }
                    EditActivity.this.refreshTimelines(false, -1);
                }
            });
            thumbNailController.setListener(new TimelineListener(this));
            if (isAiMode()) {
                TextView view = (TextView) findViewById(R.id.tvResolution);
                // The resolution label comes from the draft's saved JSON when a draft exists and
                // the JSON is non-empty. Otherwise it uses Resolution.of(2).
                if (DraftSaveManager.getInstance().getDraft() != null) {
                    String resolutionJson = DraftSaveManager.getInstance().getDraft().getExportParams();
                    if (!TextUtils.isEmpty(resolutionJson)) {
                        view.setText(((ExportSettingDialog.ExportSetting) new Gson()
                                .fromJson(resolutionJson, new TypeToken<ExportSettingDialog.ExportSetting>() {}.getType())).getResolutionText(this));
                    } else {
                        view.setText(ExportSettingDialog.ExportSetting.load(2).getResolutionText(this));
                    }
                } else {
                    view.setText(ExportSettingDialog.ExportSetting.load(2).getResolutionText(this));
                }
                aiVolumeLineGroup.setListener(new OnSimpleThumbNailListener() {
                    public int tipThreshold;

                    @Override
                    public void checkShowTransitionTip(RectF rect) {
                        UiLogger.logDebug(EditActivity.this.TAG, "checkShowTransitionTip:" + rect.toString());
                        // At tip state 2, transition tips are not shown.
                        if (EditActivity.this.editMode3 == 2) {
                            return;
                        }
                        EditTipManager tipManager = EditActivity.accessTipManager(EditActivity.this);
                        EditActivity activity = EditActivity.this;
                        tipManager.showTransitionTip(activity, rect, activity.tipOffset, EditActivity.accessScrollView(activity).getScrollX());
                    }

                    @Override
                    public CaptionLiteObject getCover() {
                        return EditActivity.this.editDataManager.getCoverLiteObject();
                    }

                    @Override
                    public float getCurrentItemTime() {
                        return ScreenConfig.zoomTime;
                    }

                    @Override
                    public ArrayList<TimeDataInfo> getDataGroupList() {
                        return EditActivity.accessDataGroup(EditActivity.this).getDataInfoList();
                    }

                    @Override
                    public MediaObject getEnding() {
                        return EditActivity.this.editDataManager.getEndingMedia();
                    }

                    @Override
                    public int getIndexStartTime(int index) {
                        // The start time is element 0 of the pair returned by getSceneTimes.
                        return EditActivity.this.getSceneTimeRange(index)[0];
                    }

                    @Override
                    public int getMode() {
                        return EditActivity.this.editDataManager.getEditMode();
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
                        return EditActivity.this.isSingleDeletableVideo();
                    }

                    @Override
                    public boolean isShowMenu() {
                        return EditActivity.accessIsShowMenu(EditActivity.this);
                    }

                    @Override
                    public void onAiScene(int index) {
                        if (EditActivity.accessAiPanel(EditActivity.this) != null) {
                            EditActivity.accessAiPanel(EditActivity.this).selectSoundIndex(index);
                            EditActivity.accessAiController(EditActivity.this).setIndex(index, false);
                        }
                    }

                    @Override
                    public void onClickCover() {
                        if (!checkActionEnable(false)) {
                            return;
                        }
                        AgentEvent.report("cover");
                        EditActivity.this.openCoverEditor();
                    }

                    @Override
                    public void onEnding() {
                        EditActivity.this.addEndingScene(true);
                    }

                    @Override
                    public void onLoad(int index, boolean byUser) {
                        // Indices outside the scene list are ignored.
                        if (index >= 0 && index < EditActivity.accessSceneList(EditActivity.this).size()) {
                            Scene scene = EditActivity.accessSceneList(EditActivity.this).get(index);
                            // The ExtSceneParam and a VideoOb tag are cloned separately, so the
                            // reloaded scene holds its own instances of them and does not modify
                            // the original scene's objects.
                            Scene sceneCopy = scene.copy();
                            if (sceneCopy.getTag() instanceof ExtSceneParam) {
                                sceneCopy.setTag(((ExtSceneParam) sceneCopy.getTag()).clone());
                            }
                            if (sceneCopy.firstMediaObject().getTag() instanceof VideoOb) {
                                sceneCopy.firstMediaObject().setTag(new VideoOb((VideoOb) sceneCopy.firstMediaObject().getTag()));
                            }
                            sceneCopy.setTransition(null);
                            MediaObject object = sceneCopy.firstMediaObject();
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
                                EditActivity.accessEditorVideo(EditActivity.this).insertScene(sceneCopy, index);
                                EditActivity activity = EditActivity.this;
                                // The editor reports its duration in seconds and it is stored in
                                // milliseconds, so 12.5 becomes 12500.
                                EditActivity.accessSetDuration(activity, EditorUtils.secondsToMillis(EditActivity.accessEditorVideo(activity).getDuration()));
                            } catch (Exception e) {
                                UiLogger.logDebug(EditActivity.this.TAG, "onLoad:" + e.getMessage());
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
                        EditActivity.this.setSoundMute(mute, true);
                        return true;
                    }

                    @Override
                    public void onSaveDraft(int step) {
                        DraftSaveManager.getInstance().save(step);
                        // After saving, the AI controller is re-synced with the current playhead.
                        EditActivity.accessAiController(EditActivity.this).onGetPosition(EditActivity.this.getCurrentPosition(), false);
                    }

                    @Override
                    public void onSaveMediaStep(String step, int index) {
                        EditActivity.this.editDataManager.recordStep(step, index);
                    }

                    @Override
                    public void onScene(int index) {
                        EditActivity.this.pausePlayer();
                        EditActivity.this.setIndex(index);
                    }

                    @Override
                    public void onSeekTo(int position, int index, boolean byUser) {
                        EditActivity.this.seekToPosition2(position);
                    }

                    @Override
                    public void onTrimTipsShow(RectF rect, RectF nextRect) {
                        if (tipThreshold == 0) {
                            tipThreshold = ScreenConfig.screenWidth;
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
                        if (EditActivity.this.isAiMode()) {
                            EditActivity.accessAiController(EditActivity.this).setSceneList(EditActivity.accessSceneList(EditActivity.this), refresh);
                            EditActivity.accessAiPanel(EditActivity.this).setScenes(list);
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
                        if (EditActivity.this.isAiMode()) {
                            // The operation index is set before the list, and the list is passed
                            // with refresh false.
                            EditActivity.accessAiController(EditActivity.this).setIndexOper(index);
                            EditActivity.accessAiController(EditActivity.this).setSceneList(EditActivity.accessSceneList(EditActivity.this), false);
                            EditActivity.accessAiPanel(EditActivity.this).setScenes(list);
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
                    int mode = EditActivity.this.editDataManager.getEditMode();
                    // Taps on the data group are forwarded only in modes 5 and 20.
                    if (mode == 5 || mode == 20) {
                        EditActivity.accessMenuFragment(EditActivity.this).schedulePipCutoutCheck();
                    }
                }
            });
            dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
                public int downTimelineEnd;

                private void refreshCaption(CaptionObject object) {
                    EditActivity.this.getEditorVideo().updateCaption(object);
                }

                @Override
                public void changeWidth(int time) {
                    UiLogger.logLink("changeWidth: time " + time);
                    // Converts the data length to pixels and adds one screen width. For example,
                    // 5000 ms at itemTime 1.0 s and itemWidth 100 px gives ceil(5 / 1.0 * 100) =
                    // 500 px, plus 1080 on a 1080 px wide screen, for a width of 1580.
                    int width = (int) Math.ceil(EditorUtils.millisToSeconds(time) / ScreenConfig.zoomTime * ScreenConfig.itemSize) + CoreUtils.getDisplayMetrics2().widthPixels;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) EditActivity.accessDataContainer(EditActivity.this)
                            .getLayoutParams();
                    layoutParams.width = width;
                    EditActivity.accessDataContainer(EditActivity.this).setLayoutParams(layoutParams);
                    TimeDataInfo currentData = EditActivity.accessDataGroup(EditActivity.this).getCurrentData();
                    UiLogger.logLink("changeWidth: time  INDEX " + currentData.getIndex());
                    // Only word data pushes the timing change into the editor. The caption is
                    // flagged with FLAG_TIME so updateCaption applies the new range.
                    if (currentData instanceof TimeDataWord) {
                        WordInfo info = EditActivity.this.editDataManager.getWord(currentData.getIndex());
                        if (info != null) {
                            info.setTimelineRange(info.getStart(), info.getEnd());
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
                        return EditActivity.accessMenuFragment(EditActivity.this).getTextKeyframeButton();
                    }
                    if (type == 31) {
                        return EditActivity.accessMenuFragment(EditActivity.this).getStickerKeyframeButton();
                    }
                    if (type == 5) {
                        return EditActivity.accessMenuFragment(EditActivity.this).getPipKeyframeButton();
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
                    return EditActivity.accessDataGroup(EditActivity.this).getMusicDataInfoList(EditActivity.this.editDataManager);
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
                    return EditActivity.accessMenuFragment(EditActivity.this).computeSlideShow(info);
                }

                @Override
                public void initRefreshMatchCut() {
                    if (EditActivity.accessThumbController(EditActivity.this) != null) {
                        EditActivity.accessThumbController(EditActivity.this).refreshMatchCutData();
                    }
                }

                @Override
                public void maxLevel(boolean isMax) {
                    EditActivity.accessCenterLine(EditActivity.this).setLevel(isMax);
                }

                @Override
                public void onChangeLevel() {
                    // In modes 5 and 20, the editor's collages are cleared and re-added from the
                    // handler's list, so their order follows that list. The view refreshes in
                    // every mode.
                    if (EditActivity.this.editDataManager.getEditMode() == 5 || EditActivity.this.editDataManager.getEditMode() == 20) {
                        ArrayList<CollageInfo> list = EditActivity.this.editDataManager.getCollages();
                        EditActivity.accessEditorVideo(EditActivity.this).removeMediaObjects();
                        List<MediaObject> mediaList = new ArrayList<>();
                        for (CollageInfo info : list) {
                            mediaList.add(info.getMediaObject());
                        }
                        EditActivity.accessEditorVideo(EditActivity.this).addMediaList(mediaList);
                    }
                    EditActivity.this.videoView.refreshPreview();
                }

                @Override
                public void onClickHnad(EditMenuFragment.SlideShow show) {
                    EditActivity.accessMenuFragment(EditActivity.this).updateSlideView(show);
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
                    int position = EditorUtils.secondsToMillis(EditActivity.accessScrollView(EditActivity.this).getScrollX() * 1.0F / ScreenConfig.itemSize * ScreenConfig.zoomTime);
                    EditActivity.accessSetPosition(EditActivity.this, position);
                    EditActivity activity = EditActivity.this;
                    activity.setThumbWidth(EditActivity.accessDuration(activity), false);
                }

                @Override
                public void onIndex(int index, int type) {
                    UiLogger.logDebug(EditActivity.this.TAG, "onIndex index:" + index);
                    EditActivity.this.onDataSelected(index, type);
                }

                @Override
                public void onMaxTime(int maxTime) {
                    EditActivity.this.setThumbWidth(maxTime, false);
                    EditActivity.setMaxTime(EditActivity.this, maxTime);
                }

                @Override
                public void onMoveY(int dy) {
                    if (EditActivity.accessMenuFragment(EditActivity.this) != null && EditActivity.accessMenuFragment(EditActivity.this).isSlideShowing()) {
                        EditActivity.accessMenuFragment(EditActivity.this).updateSlideView(EditActivity.accessMenuFragment(EditActivity.this).getSlideState(EditActivity.accessDataGroup(EditActivity.this).getCurrentData()));
                    }
                }

                @Override
                public void onSeekTo(int position, boolean exact) {
                    // An exact seek goes through the public seekTo. Either way, the seek is marked
                    // as ended.
                    if (exact) {
                        EditActivity.this.seekTo(position, false);
                    } else {
                        EditActivity.this.seekToPosition2(position);
                    }
                    EditActivity.this.isPastEnd = true;
                }

                @Override
                public void onUp(int index, TimeDataInfo info) {
                    UiLogger.logLink("DataGroupView onUp ");
                    int mode = EditActivity.this.editDataManager.getEditMode();
                    // The data layers are synced to the playhead on every release, including when
                    // index is negative.
                    EditActivity.this.updateProgress(getCurrentPosition(), false, true);
                    if (index >= 0) {
                        // Modes 3, 30 and 31 take the caption/text branch. All other modes are
                        // resolved here, and only modes that do not return early reach selectData.
                        if (mode != 3 && mode != 30 && mode != 31) {
                            if (mode == 9) {
                                // In mode 9, selectData runs only when the caption helper has no
                                // current item.
                                if (EditActivity.accessCaptionHelper(EditActivity.this).getWordInfo() != null) {
                                    return;
                                }
                            } else {
                                if (mode == 4) {
                                    EditActivity.this.refreshTimelines(false, index);
                                    return;
                                }
                                if (mode == 12) {
                                    return;
                                }
                                if (mode == 5) {
                                    EditActivity.this.openMenu(5);
                                    return;
                                }
                                // In modes 6, 7 and 20, only type 5 data opens menu 5. Every case
                                // returns without selecting data.
                                if (mode == 6 || mode == 7 || mode == 20) {
                                    TimeDataInfo currentData = EditActivity.accessDataGroup(EditActivity.this).getCurrentData();
                                    if (currentData != null && currentData.getType() == 5) {
                                        EditActivity.accessMenuFragment(EditActivity.this).schedulePipCutoutCheck();
                                        EditActivity.this.openMenu(5);
                                    } else if (currentData != null && currentData.getType() == 9) {}
                                    return;
                                }
                            }
                            EditActivity.this.editDataManager.setSelectedIndex(index);
                        } else {
                            TimeDataInfo currentData = EditActivity.accessDataGroup(EditActivity.this).getCurrentData();
                            if (currentData != null && currentData.getType() == 30) {
                                EditActivity.accessCaptionHelper(EditActivity.this).selectCaption(currentData.getIndex(), false);
                                EditActivity.this.openMenu(30);
                            } else if (currentData != null && currentData.getType() == 31) {
                                if (EditActivity.accessCaptionHelper(EditActivity.this).isStickerVisible()) {
                                    EditActivity.accessCaptionHelper(EditActivity.this).exitEditing();
                                }
                                EditActivity.this.openMenu(31);
                            }
                            // Duration changes only when the caption's end moved and either passes
                            // the current duration, passes the media length, or started past the
                            // media length. With media 10000 ms, duration 10000 and a drag from
                            // 8000 to 9000, nothing changes. A drag from 8000 to 11000 sets the
                            // duration to 11000.
                            if (info != null && info.getType() == 30) {
                                int mediaDuration = EditActivity.this.getTotalDuration2();
                                if (info.getTimelineEnd() != downTimelineEnd && (info.getTimelineEnd()
                                        > EditActivity.accessDuration(EditActivity.this) || info.getTimelineEnd() > mediaDuration || downTimelineEnd > mediaDuration)) {
                                    EditActivity.accessSetDuration(EditActivity.this, info.getTimelineEnd());
                                    EditActivity activity = EditActivity.this;
                                    EditActivity.setMaxTime(activity, EditActivity.accessDuration(activity));
                                    UiLogger.logLink("DataGroupView onUp time " + EditActivity.accessDuration(EditActivity.this));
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
                                        EditActivity.this.loadVideo(true, () -> refreshCaption(captionObject), currentPosition);
                                    } else {
                                        EditActivity.this.getEditorVideo().updateCaption(captionObject);
                                        EditActivity.this.getEditorVideo().updateCaption(captionObject);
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
                    DraftSaveManager.getInstance().save(step);
                    if (EditActivity.accessAiController(EditActivity.this) != null) {
                        EditActivity.accessAiController(EditActivity.this).onGetPosition(getCurrentPosition(), false);
                    }
                }

                @Override
                public void saveStep(int step) {
                    EditActivity.this.editDataManager.saveStep(step);
                }

                @Override
                public void setIndex(int index) {
                    // Only -1 has an effect here: it clears the caption selection. Other indices
                    // are ignored.
                    if (index == -1) {
                        EditActivity.accessCaptionHelper(EditActivity.this).exitEditing();
                    }
                }
            });
            hasLoaded = true;
        }
    }
    public View loadingLayout;
    public MarqueeTextView recognition_info_text;
    public View hint_info_long_times;
    public View bottomView;
    public boolean hasLoaded;
    public String videoPath;
    public ImageView coverImageView;
    // 是否暂停状态
    public boolean isPause = true;
    public int preIndex = -1;
    public boolean lockPay = false;
    public boolean isClearLock = false;
    public boolean isPlayerSeeking = false;

    public void reloadVideo(boolean seekPlay) {
        loadVideo(seekPlay, null, 0);
    }

    public final void updateKeyframePosition() {
        // Keyframe state is kept only while the level-two menu is visible.
        if (editMenuFragment != null && editMenuFragment.isLevelTwoVisible()) {
            TimeDataInfo currentData = dataGroupView.getCurrentData();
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
        UiLogger.logInfo(logTag, "onProportionChanged:" + scale);
        isAutoPlay = true;
        videoView.hideCover(-1L);
        applyAspectRatio(scale);
        // The drag view is refreshed 500 ms later, only when it is visible and the change doesn't
        // come from entering.
        if (dragMediaView.getVisibility() == View.VISIBLE && !enter) {
            actionBarView.postDelayed(() -> updateDragMediaDefault(), 500L);
        }
    }

    public final void initVideoView() {
        previewFrame = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.view_video);
        previewFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only single-pointer touches are forwarded. Returning false leaves the event to
                // other handlers.
                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    EditActivity.this.handleTouchAt(x, y);
                }
                return false;
            }
        });
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerListener.Listener() {

            private void refreshAfterPlay() {
                EditActivity.this.startPlayback();
            }

            private void notifyMenuController() {
                if (EditActivity.getMenuPresenter(EditActivity.this) == null) {
                    return;
                }
                EditActivity.getMenuPresenter(EditActivity.this).refreshFragments(getCurrentPosition());
            }

            private void retryAfterRebuild(boolean play) {
                // Restarts only if playback was running before the error, 200 ms after the
                // rebuild.
                if (play) {
                    videoView.postDelayed(() -> refreshAfterPlay(), 200L);
                }
            }

            private void handleCoverOf(ShortVideoInfoImp shortVideoInfoImp, Long aLong) throws Exception {
                EditActivity.this.saveCoverAndDraft(shortVideoInfoImp, true, null);
            }

            @Override
            public void onPlayStateChanged(int position, boolean playWhenReady) {
                // Updates are ignored in full screen, and when playback is neither active nor
                // about to start.
                if (!fullScreen && (EditActivity.accessIsPlaying(EditActivity.this) || playWhenReady)) {
                    // The position passes through the range check first, so the index and progress
                    // below may show the range start, not the player position.
                    int state = handleIndexOverflow(position);
                    EditActivity.this.setClipState(state, false);
                    EditActivity.getThumbController(EditActivity.this).startLoadPicture();
                    EditActivity.getMenuPresenter(EditActivity.this).refreshFragments(state);
                    // A position within 100 ms of the duration counts as the end. Example:
                    // duration 10000 and position 9950 set the flag.
                    if (Math.abs(position - EditActivity.getVideoDuration(EditActivity.this)) < 100) {
                        EditActivity.setReachedEnd(EditActivity.this, true);
                    }
                }
            }

            @Override
            public void onCompletion() {
                // Completion during export leaves the play state and buttons untouched.
                if (exporting) {
                    return;
                }
                EditActivity.getMenuPresenter(EditActivity.this).onPlayerCompletion();
                videoView.pause();
                ImageView playButton = EditActivity.getPlayButton(EditActivity.this);
                int playIcon = R.drawable.svg_play2_2_22dp;
                playButton.setImageResource(playIcon);
                if (EditActivity.this.fullScreen) {
                    EditActivity.getUiHandler(EditActivity.this).removeMessages(26);
                    EditActivity.this.fullPlayButton.setImageResource(playIcon);
                }
                // Passing the full duration ends any range playback still running.
                handleIndexOverflow(EditActivity.getVideoDuration(EditActivity.this));
                EditActivity.this.resetPlaybackState();
                // The menu state is refreshed one second after completion.
                videoView.postDelayed(() -> notifyMenuController(), 1000L);
            }

            @Override
            public boolean onErrorWithMessage(int errorCode, int msgCode, String message) {
                // Play state and thumbnail progress are read before the rebuild, so playback can
                // resume at the same place.
                if (errorCode == -100) {
                    UiLogger.logInfo(logTag, "播放器挂了，重新BUILD");
                    boolean playWhenReady = EditActivity.accessIsPlaying(EditActivity.this);
                    int progress = EditActivity.getThumbScrollView(EditActivity.this).getProgress();
                    EditActivity.this.loadVideo(true, () -> retryAfterRebuild(playWhenReady), progress);
                }
                // The base result is returned for every error code, including after a rebuild.
                return super.onErrorWithMessage(errorCode, msgCode, message);
            }

            @Override
            public void onPrepared() {
                // Nothing runs after release or before the thumbnail controller exists.
                if (!EditActivity.this.isDestroyRelease && EditActivity.getThumbController(EditActivity.this) != null) {
                    UiLogger.logInfo(logTag, "=== onPlayerPrepared 1");
                    // The player duration must reach max time, the data view and the timeline
                    // before the steps below read them.
                    EditActivity.setVideoDuration(EditActivity.this, videoView.getDuration());
                    EditActivity.setMaxTime(EditActivity.this, EditActivity.getVideoDuration(EditActivity.this));
                    EditActivity.getDataGroupViewOf(EditActivity.this).setMaxTime(EditActivity.getMaxTime(EditActivity.this));
                    editDataManager.setTimelineTime(EditActivity.getVideoDuration(EditActivity.this));
                    if (EditActivity.getEditMode(EditActivity.this) == 1) {
                        EditActivity.this.updateSceneIndex();
                    } else {
                        EditActivity.this.updateProgress(getCurrentPosition(), false, false);
                        TextView durationText = EditActivity.this.durationText;
                        durationText.setText(getResources().getString(R.string.index_txt_duration) + " "
                                + TimeFormatter.formatTime(EditActivity.getAutoClipController(EditActivity.this).getTotalDuration())
                                + " -> " + TimeFormatter.formatTime(EditActivity.getTotalDuration(EditActivity.this)));
                    }
                    if (TextUtils.isEmpty(EditActivity.getHintText(EditActivity.this).getText())
                            || EditActivity.getEditMode(EditActivity.this) == 1) {
                        EditActivity.this.setDurationText(EditActivity.getVideoDuration(EditActivity.this));
                    }
                    hideLoading();
                    boolean paused = isPause;
                    // 首次加载时，如有需付费的素材则打开对应菜单
                    if (EditActivity.this.firstLoad) {
                        // The flag is cleared before the scan, so the paid-material menu opens on
                        // the first prepare only.
                        EditActivity.this.firstLoad = false;
                        Iterator<Scene> iterator = EditActivity.getSceneList(EditActivity.this).iterator();
                        // The scan stops at the first paid scene, so the menu opens at most once.
                        while (iterator.hasNext()) {
                            MediaObject mediaObject = iterator.next().firstMediaObject();
                            if (mediaObject.getTag() != null && mediaObject.getTag() instanceof VideoOb
                                    && ((VideoOb) mediaObject.getTag()).isNeedPay()) {
                                EditActivity.this.updateActionButton(79, true);
                                break;
                            }
                        }
                    }
                    // The ending scene is added only in mode 1 for non-VIP accounts, and only with
                    // no draft yet or while a save is in progress.
                    if (EditActivity.getEditMode(EditActivity.this) == 1 && !CoreService.getInstance().getAccountModule().isVip()
                            && ThumbNailLineGroup.isShowEnding
                            && (DraftSaveManager.getInstance().getDraft() == null || DraftSaveManager.getInstance().getSaving())) {
                        addEndingScene(false);
                    }
                    EditActivity.this.setThumbWidth(EditActivity.getVideoDuration(EditActivity.this), false);
                    EditActivity.getThumbController(EditActivity.this).startLoadPicture(EditActivity.getSceneList(EditActivity.this));
                    // The initial draft is saved only if none exists, so later prepares don't
                    // create a new one.
                    if (DraftSaveManager.getInstance().getDraft() == null) {
                        DraftSaveManager.getInstance().save(1);
                    }
                    EditActivity.this.refreshTimeline(false);
                    if (EditActivity.this.needRefresh) {
                        // The flag is cleared before the restart, so each request restarts the
                        // data view once.
                        EditActivity.this.needRefresh = false;
                        UiLogger.logDebug(logTag, "onPlayerPrepared isRefreshData" + EditActivity.this.needRefresh);
                        DataGroupView dataGroupView = EditActivity.getDataGroupViewOf(EditActivity.this);
                        dataGroupView.start(editDataManager, EditActivity.getDataGroupViewOf(EditActivity.this).getIndex(), 0,
                                EditActivity.getDataMode(EditActivity.this));
                    }
                    // 倍速、卡点音乐页面未显示时，收起二级菜单
                    if (!CoreService.getInstance().getAccountModule().isVip() && isEditMode()
                            && (EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment() == null
                            || !(EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment() instanceof SpeedFragment
                            && !((SpeedFragment) EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment()).isHidden())
                            && !(EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment() instanceof MatchCutVoiceFragment
                            && !((MatchCutVoiceFragment) EditActivity.getMenuPresenter(EditActivity.this).getCurrentFragment()).isHidden()))) {
                        EditActivity.this.updateActionButton(0, false);
                    }
                    int viewMask = R.id.view_mask;
                    if (EditActivity.callFindView(EditActivity.this, viewMask).getVisibility() == View.VISIBLE) {
                        EditActivity.callFindView(EditActivity.this, viewMask).setVisibility(View.GONE);
                    }
                    final ShortVideoInfoImp shortVideoInfoImp = DraftSaveManager.getInstance().getDraft();
                    // A cover is made only for an existing draft that has no cover info or a null
                    // cover, 300 ms after prepare.
                    if (shortVideoInfoImp != null && (shortVideoInfoImp.getCoverInfo() == null
                            || shortVideoInfoImp.getCoverInfo() != null && shortVideoInfoImp.getCoverInfo().getCover() == null)) {
                        Observable.timer(300L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                                .subscribe(delay -> handleCoverOf(shortVideoInfoImp, delay));
                    }
                    if (EditActivity.getPendingAnimations(EditActivity.this) != null && EditActivity.getSelectedMedia(EditActivity.this) != null) {
                        // The pending animations are copied into a new list and then cleared, so
                        // they are applied to the selected media once.
                        ArrayList clones = new ArrayList<>(EditActivity.getPendingAnimations(EditActivity.this));
                        EditActivity.getSelectedMedia(EditActivity.this).setAnimations(clones);
                        getEditorVideo().updateMediaObject(EditActivity.getSelectedMedia(EditActivity.this));
                        EditActivity.setPendingAnimations(EditActivity.this, null);
                    }
                    EditActivity.this.refreshCurrentScene(true);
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
                int end = EditActivity.getVideoDuration(EditActivity.this) - EditActivity.this.autoSeekTarget <= 200
                        ? Math.min(EditActivity.this.autoSeekTarget - 200, EditActivity.getVideoDuration(EditActivity.this))
                        : Math.min(EditActivity.this.autoSeekTarget, EditActivity.getVideoDuration(EditActivity.this));
                // Acts only during range playback; reaching the computed end or the full duration
                // both stop it.
                if (EditActivity.this.isPreviewing
                        && (position >= end || position >= EditActivity.getVideoDuration(EditActivity.this))) {
                    // With seek-to-start set, the clip state moves back to the position the
                    // preview saved (autoSeekFrom, as onPause2 does) and that position is
                    // returned instead of the raw one.
                    if (EditActivity.this.isAutoSeekPending) {
                        setClipState(EditActivity.this.autoSeekFrom, false);
                        EditActivity.this.isAutoSeekPending = false;
                        EditActivity.this.isPreviewing = false;
                        pausePlayback();
                        return EditActivity.this.autoSeekFrom;
                    }
                    // Without seek-to-start, playback stops but the raw position is still
                    // returned.
                    EditActivity.this.isPreviewing = false;
                    pausePlayback();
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
                    setPreviewAspect(width, height);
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
        UiLogger.logDebug(logTag, "=loadVideo=");
        // The playing flag is cleared before the early return, so it is false even when there is
        // no view.
        this.isPlaying = false;
        if (videoView == null) {
            hideLoading();
            return;
        }
        // With a callback, applyScene waits for the reset to finish; without one, the reset gets
        // no callback and applyScene runs at once.
        Runnable applyRunnable = () -> applyScene(seekIndex, runnable);
        virtualVideo.resetWithCallback(runnable == null ? null : applyRunnable);
        if (runnable == null) {
            applyRunnable.run();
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
                clone.firstMediaObject().setTag(new VideoOb((VideoOb) clone.firstMediaObject().getTag()));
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
    public RelativeLayout bottomBarLayout2;
    /**
     * This flag is static, so it is shared by every EditActivity instance.
     */
    public static boolean editFlag;
    public boolean isScrolling2 = false;
    public boolean isScrolling3 = false;
    public boolean isPastEnd;

    public final void reverseVideo() {
        int editMode = editDataManager.getEditMode();
        if (editMode == 1) {
            Scene scene = getCurrentScene();
            MediaObject mediaObject = scene.firstMediaObject();
            // Any exception while estimating space is only printed, and the reversal goes on. This
            // check also runs before the null check on the media object. Each integer division
            // truncates. For example, 8,000,000 bps over 10,000 ms gives 8 * 10000 / 1000 / 8 =
            // 10.
            try {
                // estimated output size in MB, checked against free storage
                int needSize = exportConfig.getVideoBitratebps() / 1000 / 1000 * totalDuration / 1000 / 8;
                if (!StorageUtils.hasEnoughSpace(PathUtils.getStoragePath(), needSize)) {
                    showToastRes(R.string.index_txt_tips30);
                    AgentEvent.report("storage");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mediaObject == null) {
                return;
            }
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                Object tag = mediaObject.getTag();
                if (tag != null) {
                    VideoOb ob = (VideoOb) tag;
                    if (ob.getVideoObjectPack() != null) {
                        VideoObjectPack videoObjectPack = ob.getVideoObjectPack();
                        VideoOb reverseOb = (VideoOb) videoObjectPack.mediaObject.getTag();
                        if (!videoObjectPack.isReverse) {
                            // The cached reverse only covers the range [originReverseStartTime,
                            // originReverseEndTime]. A trim reaching outside it on either side
                            // falls back to reverseScene, which builds a new reverse.
                            if (ob.rStart < videoObjectPack.originReverseStartTime) {
                                reverseScene(scene);
                                return;
                            }
                            float rEnd = ob.rEnd;
                            float originReverseEndTime = videoObjectPack.originReverseEndTime;
                            if (rEnd > originReverseEndTime) {
                                reverseScene(scene);
                                return;
                            }
                            // This mirrors the trim inside the reversed file. With
                            // originReverseEndTime 10 and a trim of 2..5, the reversed clip plays
                            // 5..8.
                            reverseOb.rStart = originReverseEndTime - rEnd;
                            reverseOb.rEnd = originReverseEndTime - ob.rStart;
                        } else {
                            // An already-reversed clip is mapped back with the same mirror
                            // formula, with no range check.
                            float originReverseEndTime = videoObjectPack.originReverseEndTime;
                            reverseOb.rStart = originReverseEndTime - ob.rEnd;
                            reverseOb.rEnd = originReverseEndTime - ob.rStart;
                        }
                        // The copy's own pack is cleared, then the copy is wrapped in a new pack
                        // with isReverse flipped. Reversing again then swaps back to this media,
                        // and packs are not nested inside packs.
                        MediaObject copy = mediaObject.copy();
                        ((VideoOb) copy.getTag()).setVideoObjectPack(null);
                        // Speed must be set before nStart and nEnd, which divide by it. For
                        // example, rStart 4000 at speed 2 gives nStart 2000, truncated to int.
                        videoObjectPack.mediaObject.setSpeed(mediaObject.getSpeed());
                        reverseOb.setMatchCutPoints(ob.getMatchCutPoints());
                        reverseOb.nStart = (int) (reverseOb.rStart / videoObjectPack.mediaObject.getSpeed());
                        reverseOb.nEnd = (int) (reverseOb.rEnd / videoObjectPack.mediaObject.getSpeed());
                        reverseOb.setCropMode(ob.getCropMode());
                        reverseOb.setVideoObjectPack(new VideoObjectPack(copy, !videoObjectPack.isReverse,
                                videoObjectPack.originReverseStartTime, videoObjectPack.originReverseEndTime));
                        AudioReverser.copyMediaProperties(videoObjectPack.mediaObject, copy);
                        Scene newScene = new Scene();
                        newScene.replaceMediaObject(videoObjectPack.mediaObject);
                        newScene.setTransition(scene.getTransition());
                        Object reverseTag = videoObjectPack.mediaObject.getTag();
                        if (reverseTag instanceof VideoOb) {
                            ((VideoOb) reverseTag).setVideoObjectPack(null);
                        }
                        BackgroundObject background = scene.getBackground();
                        if (background != null) {
                            BackgroundParams params = new BackgroundParams();
                            if (background.getTag() != null) {
                                params.setNeedPay(((BackgroundParams) background.getTag()).isNeedPay());
                            }
                            // A non-custom blur background is made from the clip itself, so it is
                            // rebuilt from the reversed media's path. Any other background is
                            // reused as it is. The need-pay flag is carried over only when the old
                            // background has a BackgroundParams tag.
                            if (background.isEnabled()) {
                                // rebuild the background from the reversed media
                                MediaObject newMedia = newScene.firstMediaObject();
                                BackgroundObject newBackground = new BackgroundObject(newMedia.getMediaPath(), newMedia.getMediaType(), true);
                                newBackground.setBlurValue(background.getBlurValue());
                                newBackground.setTag(params);
                                newScene.setBackground(newBackground);
                            } else {
                                newScene.setBackground(background);
                            }
                        }
                        // The undo step is recorded before sceneList is changed. The replacement
                        // then goes into the slot at currentIndex, which is assumed to hold the
                        // scene from getCurrentScene.
                        editDataManager.saveStepWithLabel(getString(R.string.index_txt_reverse));
                        sceneList.set(currentIndex, newScene);
                        thumbNailController.setSceneList(sceneList);
                        DraftSaveManager.getInstance().save(1);
                        reloadVideo(true);
                        showToastRes(R.string.index_txt_success);
                        return;
                    }
                }
                reverseScene(scene);
            } else {
                showToastRes(R.string.fix_video);
            }
        } else if (editMode == 5 || editMode == 20) {
            // In modes 5 and 20, only collage data is reversed. Any other selected data, or no
            // selection, does nothing.
            TimeDataInfo currentData = dataGroupView.getCurrentData();
            if (currentData != null && currentData instanceof TimeDataCollage) {
                CollageInfo info = editDataManager.getCollage(currentData.getIndex());
                if (info == null) {
                    return;
                }
                MediaObject mediaObject = info.getMediaObject();
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    pausePlayback();
                    VideoOb ob = (VideoOb) mediaObject.getTag();
                    if (ob != null && ob.getVideoObjectPack() != null) {
                        // The edit step is added before the range check, so it is recorded even
                        // when the collage falls back to reverseCollage below.
                        editDataManager.recordStep(getString(R.string.index_txt_reverse), 5);
                        VideoObjectPack videoObjectPack = ob.getVideoObjectPack();
                        VideoOb reverseOb = (VideoOb) videoObjectPack.mediaObject.getTag();
                        if (!videoObjectPack.isReverse) {
                            if (ob.rStart < videoObjectPack.originReverseStartTime) {
                                reverseCollage(info);
                                return;
                            }
                            float rEnd = ob.rEnd;
                            float originReverseEndTime = videoObjectPack.originReverseEndTime;
                            if (rEnd > originReverseEndTime) {
                                reverseCollage(info);
                                return;
                            }
                            reverseOb.rStart = originReverseEndTime - rEnd;
                            reverseOb.rEnd = originReverseEndTime - ob.rStart;
                        } else {
                            float originReverseEndTime = videoObjectPack.originReverseEndTime;
                            reverseOb.rStart = originReverseEndTime - ob.rEnd;
                            reverseOb.rEnd = originReverseEndTime - ob.rStart;
                        }
                        MediaObject copy = mediaObject.copy();
                        ((VideoOb) copy.getTag()).setVideoObjectPack(null);
                        videoObjectPack.mediaObject.setSpeed(mediaObject.getSpeed());
                        reverseOb.nStart = (int) (reverseOb.rStart / videoObjectPack.mediaObject.getSpeed());
                        reverseOb.nEnd = (int) (reverseOb.rEnd / videoObjectPack.mediaObject.getSpeed());
                        reverseOb.setCropMode(ob.getCropMode());
                        reverseOb.setVideoObjectPack(new VideoObjectPack(copy, !videoObjectPack.isReverse,
                                videoObjectPack.originReverseStartTime, videoObjectPack.originReverseEndTime));
                        AudioReverser.copyMediaProperties(videoObjectPack.mediaObject, copy);
                        Object reverseTag = videoObjectPack.mediaObject.getTag();
                        if (reverseTag instanceof VideoOb) {
                            ((VideoOb) reverseTag).setVideoObjectPack(null);
                        }
                        // The old media must be taken from info before setMedia overwrites it.
                        // After that call, info returns the new object.
                        virtualVideo.replaceObject(info.getMediaObject(), videoObjectPack.mediaObject);
                        info.setMedia(videoObjectPack.mediaObject, null);
                        showToastRes(R.string.index_txt_success);
                        DraftSaveManager.getInstance().save(5);
                        showToastRes(R.string.index_txt_success);
                        // The refresh runs 500 ms later on the thumbnail view's queue, not right
                        // away.
                        thumbNailController.postDelayed(() -> refreshAfterReverse(), 500L);
                    } else {
                        // A collage video with no VideoOb tag gets one built from its path before
                        // reverseCollage runs.
                        if (ob == null) {
                            mediaObject.setTag(VideoOb.createVideoOb(mediaObject.getMediaPath()));
                        }
                        reverseCollage(info);
                    }
                } else {
                    showToastRes(R.string.fix_video);
                }
            }
        }
    }

    public final void runSceneInBackground(final float paramFloat, final Scene paramScene) {
        // freezeFrameAsScene runs on the heavy thread pool, not the calling thread. Note that the argument
        // order differs from this method's order.
        ThreadPoolUtils.executeHeavy(() -> freezeFrameAsScene(paramScene, paramFloat));
    }


    public final void initViews() {

        setupToolbar((Toolbar) this.findView(R.id.viewToolbar), false);

        this.getSupportActionBar().setTitle("");
        this.actionBarView = this.findView(R.id.viewTitleMotion);
        this.actionImage = (ImageView) this.findView(R.id.btn_keyframe);
        this.playButton = (ImageView) this.findView(R.id.btn_play);
        this.currentTimeText = (TextView) this.findView(R.id.tv_progress);
        this.timeText = (TextView) this.findView(R.id.tv_totalDuration);
        this.anchorView = (ImageView) this.findView(R.id.btn_lock);
        this.btnAdd = (ImageView) this.findView(R.id.btn_reset);
        this.btnPreview = (AppCompatImageView) this.findView(R.id.btn_reset_bg);
        this.playButton2 = (ImageView) this.findView(R.id.btnExport);
        this.btnPlay = (ImageView) this.findView(R.id.ivSave);

        this.btnPlay.setVisibility(View.VISIBLE);
        this.mActionBarLayout = this.bottomBarLayout = this.bottomBarLayout2 = (RelativeLayout) this.findView(R.id.rl_fu_screen); // a tap in full screen and onResume show it
        this.guideTextView = (TextView) this.findView(R.id.tv_prompt);
        ImageView localImageView = (ImageView) this.findView(R.id.ivWatermark);
        this.contentLayout = (RelativeLayout) this.findView(R.id.flWatermark);

        this.contentLayout.setVisibility(needsUpgrade() ? View.VISIBLE : View.GONE);
        this.menuView = this.findView(R.id.rl_menu);
        this.menuLayout = this.findView(R.id.ll_menu);
        // The menu height is a fraction of the screen height. On the sw360 bucket with a screen
        // height of 1400 px or less, it is forced to 0.46, so 1280 px gives 588.
        float proportion = SafeParser.toFloat(this.getResources().getString(R.string.edit_main_bottom_height_proportion));
        if ("sw360".equals(getResources().getString(R.string.values_sw)) && DisplayUtil.getScreenHeight() <= 1400) {
            proportion = 0.46f;
        }

        if (StartupFlags.initialized) {
            UiLogger.logLink("bottom height pro " + proportion + " " + getResources().getString(R.string.values_sw));
        }
        this.screenHeight = (int) (DisplayUtil.getScreenHeight() * proportion);
        // Both menu containers get the same height. The parent is asked for layout so the change
        // takes effect.
        this.menuView.getLayoutParams().height = this.screenHeight;

        this.menuView2 = this.findView(R.id.ll_menu_fragment);
        this.menuView2.getLayoutParams().height = this.screenHeight;
        ((ViewGroup) this.menuView.getParent()).requestLayout();
        this.anchorView2 = this.findView(R.id.btn_check_all);

        this.sourceAction = this.getIntent().getIntExtra("action_source", -1);
        if (!isPreviewMode()) {
            // && binds tighter than ||. The helper is shown when autoCutStep is 0 or less and one
            // of these holds: the source is 0 or less (-1 when the extra is absent) without speech
            // extraction, the source is 4 without speech extraction, or the source is 5.
            if ((this.sourceAction <= 0 && !this.isExtractSpeech
                    || this.sourceAction == 4 && !this.isExtractSpeech
                    || this.sourceAction == 5)
                    && autoCutStep <= 0) {
                this.actionBarHelper.init(this, this.screenHeight);
                this.actionBarHelper.show(this);
            }
        }


        bottomMenuView = findView(R.id.viewVipTips);
        // Export is disabled while canDeleteSingleVideo is true.
        playButton2.setEnabled(!canDeleteSingleVideo());

        updateTimeText(0);
        setupToolbarListeners();
    }


    /**
     * Handles messages from handler
     *
     * @param msg
     */
    public final void dispatchMessage(Message msg) {
        if (msg.what == 22) {
            pausePlayback();
            virtualVideo.updateAllMedia();

        } else if (msg.what == 24) {
            if (msg.obj != null) {
                Scene localScene = (Scene) msg.obj;

                UiLogger.logDebug(logTag, "FREEZE new scene is null  = " + (localScene == null));
                int i = getTrackCount();
                editDataManager.recordStep(getString(R.string.index_txt_freeze), 37);
                Scene scene = getCurrentScene();
                int[] arrayOfInt = getTrackIndexes(i);
                // splitAtCurrentPosition runs only when the earlier tests pass, because of
                // short-circuit evaluation. Those tests are: the scene is longer than 1 second,
                // and the playhead is more than 100 ms from both of its ends. Otherwise no split
                // is tried, and the branch below inserts without splitting.
                if (scene.getDuration() > 1.0F && getCurrentPosition() - arrayOfInt[0] > 100
                        && arrayOfInt[1] - getCurrentPosition() > 100 && splitAtCurrentPosition(null, false)) {
                    if (localScene != null) {
                        // After a successful split, the frozen scene goes at i + 1, between the
                        // two halves.
                        sceneList.add(i + 1, localScene);
                        thumbNailController.addScene(i + 1, localScene);

                        int t = getTrackIndexes(i + 1)[0];
                        editDataManager.shiftDraft(t, this.totalDuration, EditorUtils.secondsToMillis(scene.getDuration()));
                        this.currentIndex = i;
                        // Adding 50 ms to the start puts the playhead just inside the inserted
                        // scene rather than on its boundary.
                        setTrackVisible(true, t + 50);
                        thumbNailController.setIndex(i + 1, true);
                    } else {
                        showToast(getString(R.string.index_txt_faild));
                    }
                    DraftSaveManager.getInstance().save(1);
                } else if ((i >= 0) && (i < sceneList.size())) {
                    if (localScene != null) {
                        arrayOfInt = getTrackIndexes(i);
                        int t;
                        // With no split, a playhead within 100 ms of the scene start inserts
                        // before the scene, and anywhere else inserts after it.
                        if (Math.abs(getCurrentPosition() - arrayOfInt[0]) <= 100) {
                            sceneList.add(i, localScene);
                            thumbNailController.addScene(i, localScene);
                            t = arrayOfInt[0];
                        } else {
                            sceneList.add(i + 1, localScene);
                            thumbNailController.addScene(i + 1, localScene);
                            t = arrayOfInt[1];
                        }
                        if (this.editDataManager.getEditMode() != 6) {
                            this.refreshMenuState();
                        }
                        this.editDataManager.shiftDraft(t, this.totalDuration, EditorUtils.secondsToMillis(localScene.getDuration()));
                        setTrackVisible(true, t + 50);
                    } else {
                        showToast(getString(R.string.error_freeze_failure));
                    }
                    DraftSaveManager.getInstance().save(1);
                }
            }
            // Loading is dismissed even when msg.obj is null.
            hideLoading();

        } else if (msg.what == 31) {
            if (collageInfo == null) {
                return;
            }

        } else if (msg.what == 29) {
            UiLogger.logLink("FRESH_DATA index:" + msg.arg2);
            boolean callSync;
            // A value of -1 in either arg means a full restart of the data group. Otherwise the
            // restart targets index arg2 with type arg1.
            if (msg.arg2 == -1 || msg.arg1 == -1) {
                if (msg.arg1 == 7 || msg.arg1 == 35) {
                    isMenuFragmentClickable();
                }
                dataGroupView.start(editDataManager);
            } else {
                callSync = (msg.arg1 == 5 || msg.arg1 == 20);
                // A layout request follows 400 ms later only for types 5 and 20, and only when
                // start reports true.
                if (dataGroupView.start(editDataManager, msg.arg2, msg.arg1) && callSync) {
                    thumbNailController.postDelayed(() -> {
                        requestLayoutIfAlive();
                    }, 400L);
                }
            }
            if (editMenuFragment != null) {
                editMenuFragment.collapseLevelTwo();
            }
        } else if (msg.what == 30) {
            thumbNailController.freshCoverBitmap();
        } else if (msg.what == 32) {
            AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456");
        } else if (msg.what == 33) {
            angleText.setVisibility(View.VISIBLE);
            String text = (String) msg.obj;
            if (!TextUtils.isEmpty(text)) {
                angleText.setText(text);
            }
            // Clearing pending hide messages restarts the 1000 ms timer. Repeated angle updates
            // keep the text visible until one second after the last one.
            messageHandler.removeMessages(34);
            messageHandler.sendEmptyMessageDelayed(34, 1000L);
        } else if (msg.what == 34) {
            angleText.setVisibility(View.GONE);
        } else if (msg.what == 28) {
            // The prompt fades out and is set to GONE only when the animation ends, if the view
            // still exists.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
            guideTextView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    if (EditActivity.getPromptTextView(EditActivity.this) == null) {
                        return;
                    }
                    EditActivity.getPromptTextView(EditActivity.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                }

                @Override
                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });
        } else if (msg.what == 26) {
            bottomBarLayout2.setVisibility(View.GONE);
        }
    }


    public final void updateProgress(int progress, boolean fromEdit, boolean needNotify) {
        if (!hasLoaded) {
            return;
        }

        if (editDataManager == null) {
            return;
        }
        updateDuration();
        // The playhead is clamped to [0, totalDuration]. For example, -30 becomes 0, and 12000
        // with a total of 10000 becomes 10000. The fast-start and fast-end checks below still use
        // the raw progress.
        int curPosition = Math.max(0, Math.min(progress, this.totalDuration));
        boolean bool3 = (isSingleDeletableVideo() || progress <= 0);
        final View fastStart = findView(R.id.btn_fast_start);
        boolean tmpValue = !bool3;
        if (fastStart.isEnabled() != tmpValue) {
            fastStart.setEnabled(tmpValue);
        }

        View fastEnd = this.findView(R.id.btn_fast_end);
        boolean bool2;
        if (this.isSingleDeletableVideo() || progress >= this.getDuration()) {
            bool2 = false;
        } else {
            bool2 = true;
        }

        if (fastEnd.isEnabled() != bool2) {
            fastEnd.setEnabled(bool2);
        }

        if (this.isPreviewMode()) {
            this.titleText.setText(this.getResources().getString(R.string.index_txt_duration) + " " + TimeFormatter.formatTime(audioTrackEditor.getTotalDuration()) + " -> " + TimeFormatter.formatTime(computeRefreshProgress()));
        }

        if (this.fullScreen) {
            this.currentPositionText.setText(TimeFormatter.formatTime(curPosition));
        }

        if (this.isPreviewMode() && this.audioTrackEditor != null && this.audioTrackEditor.isAdjustingState()
                && this.aiVolumeLineGroup.getSoundInfoAllSize() > 0) {
            this.seekToAiScene(progress);
        } else {
            this.updateTimeText(curPosition);
            this.setDurationText(this.totalDuration);

            boolean needOnPositionChange;
            if (fragmentController.isCurrentMenuOpen()) {
                int[] arrayOfInt = this.getTrackIndexes(this.currentIndex);
                needOnPositionChange = (curPosition < arrayOfInt[0] || curPosition > arrayOfInt[1]);
                if (needOnPositionChange) {
                    if (findView(R.id.ll_menu_fragment).isClickable()) {
                        setIndex(this.getTrackCount());
                        thumbNailController.setIndex(currentIndex, true);
                        onPositionChanged(false, false);
                        fragmentController.getEditMenu().refreshMenuLayout();
                        this.updateDragMedia(false, true);
                        if (editDataManager.getEditMode() == 11) {
                            currentIndex2 = currentIndex;
                        }
                    } else if (!isScrolling) {
                        // This early return also skips the keyframe refresh and listener
                        // notification below.
                        if (trackLayout.getVisibility() == View.VISIBLE && dataGroupView.getIndex() != -1) {
                            this.updateDragMedia(false, true);
                            return;
                        }
                        // The index moves by exactly one scene per update. A jump across several
                        // scenes needs several updates to catch up.
                        if (editMenuFragment != null && (progress < arrayOfInt[0] || progress > arrayOfInt[1])) {
                            if (progress < arrayOfInt[0]) {
                                this.currentIndex -= 1;
                            } else {
                                this.currentIndex += 1;
                            }
                            onPositionChanged(false, false);
                            restoreMenuLayout();
                        }
                    }
                }

                int lastEnd = getTrackIndexes(sceneList.size() - 1)[1];
                boolean afterLast = progress > lastEnd;
                boolean isEnd = false;
                // at the total duration, passing the last scene only counts after a 2000 ms margin
                if (afterLast && progress >= totalDuration) {
                    lastEnd += 2000;
                    if (progress >= lastEnd) {
                        isEnd = afterLast;
                    }
                } else {
                    isEnd = afterLast;
                }
                if (isEnd) {
                    if (thumbNailController.getIndex() != -1 && !((ThumbNailLineGroup) thumbNailController).isTriming()) {
                        thumbNailController.setIndex(-1, true);
                    }
                } else if (thumbNailController.getIndex() != currentIndex) {
                    if (!this.editMenuFragment.isLevelTwoVisible() && editMode2 != 1) {
                        thumbNailController.setIndex(-1, !this.editMenuFragment.isLevelTwoVisible());
                    } else {
                        thumbNailController.setIndex(currentIndex, !this.editMenuFragment.isLevelTwoVisible());
                    }
                }
                // The fragment is told only when the end state changes. isPastEnd keeps the last
                // value.
                if (editMenuFragment != null && isPastEnd != isEnd) {
                    editMenuFragment.updateMenuForScene(true, getCurrentScene(), false, false, isEnd);
                }
                isPastEnd = isEnd;
            } else if (editDataManager.getEditMode() == 8 || editDataManager.getEditMode() == 2) {
                int[] arrayOfInt = getTrackIndexes(currentIndex);
                needOnPositionChange = (curPosition < arrayOfInt[0] || curPosition > arrayOfInt[1]);
                if (needOnPositionChange) {
                    // In modes 8 and 2, the index follows the playhead one scene at a time, with
                    // no check against the list bounds here.
                    if (progress < arrayOfInt[0]) {
                        this.currentIndex -= 1;
                    } else {
                        this.currentIndex += 1;
                    }
                    this.onPositionChanged(false, true);
                }
            }
        }
        /**   刷新 每个 轨道的 data   */
        if (this.dataGroupView.getVisibility() == View.VISIBLE) {
            this.dataGroupView.freshKeyframe(progress);
        }

        this.notifyPositionListeners(progress, fromEdit);
        if (this.dragHelper != null) {
            // This bounds check ends the method before sceneList is indexed. Listeners have
            // already been notified by then.
            if (this.currentIndex < 0 || this.currentIndex >= this.sceneList.size()) {
                return;
            }
            this.dragHelper.setMediaProgress(progress, this.sceneList.get(this.currentIndex).firstMediaObject(), this.getTrackIndexes(this.currentIndex), this.dragMediaView, this.dragMediaView.isShowStroke());
        }
    }

    public boolean verifyInput(String paramString) {
        return splitAtCurrentPosition(paramString, true);
    }

    @Override
    public void addScenes(ArrayList<Scene> paramArrayList) {
        int i = 0;
        // Without a drag view the method returns before replacing sceneList, so the new scenes are
        // dropped.
        if (dragMediaView == null) {
            return;
        }
        boolean isLockSize = dragMediaView.isLockSize();
        boolean isLockAngle = dragMediaView.isLockAngle();

        // Locked size and angle are carried over only when the new list has the same number of
        // scenes. Copying stops at the first scene whose media path differs, and earlier scenes
        // keep what was copied.
        if (this.isAutoScroll && sceneList.size() == paramArrayList.size() && (isLockSize || isLockAngle)) {
            while (i < paramArrayList.size()) {
                MediaObject newObj = paramArrayList.get(i).firstMediaObject();
                MediaObject lastObj = sceneList.get(i).firstMediaObject();

                if (newObj != null && lastObj != null) {
                    if (!newObj.getMediaPath().equals(lastObj.getMediaPath())) {
                        break;
                    }
                    if (isLockSize) {
                        newObj.setShowRect(lastObj.getShowRectCopy());
                        if (newObj.getAnimGroups() != null && newObj.getAnimGroups().size() > 0) {
                            applyRotationScale(newObj.getRotation(), lastObj.getShowRectCopy());
                        } else {
                            newObj.setShowRect(lastObj.getShowRectCopy());
                        }

                        getEditorVideo().updateMediaObject(newObj);
                    }

                    if (isLockAngle) {
                        newObj.setShowAngle(lastObj.getShowAngle());
                    }
                }
                i++;
            }
        }
        // The list is replaced in place, not reassigned, so holders of this list see the new
        // contents.
        sceneList.clear();
        sceneList.addAll(paramArrayList);
        refreshMenuState();
        // currentIndex is taken from the controller after the list is replaced.
        currentIndex = thumbNailController.undoReduction(paramArrayList);
    }

    @Override
    public void setVisibleOnly(boolean visible) {
        setSoundMute(visible, false);
    }

    @Override
    public void onEnd() {
        DataGroupView view = this.dataGroupView;
        // The data group restarts at its current index with type 0.
        view.start(editDataManager, view.getIndex(), 0);
    }
public float zoomFactor = 0.0F;
public boolean hasEdited = false;
public boolean needReload = false;

    public boolean isPositionValid(int nPos, boolean isAlert) {
        boolean isValid = true;
        // Negative positions are checked as 0.
        nPos = Math.max(nPos, 0);
        int dur = editDataManager.defaultIndex();
        // m is the usable length. For example, m = 1000 reserves min(50, 100) = 50, so positions
        // past 950 fail. m = 4000 reserves 100, so the limit is 3900.
        int m = totalDuration - dur;

        // 末尾保留 1/20 时长，最多 100ms
        if ((float) nPos > m - Math.min(m / 20, 100)) {
            if (isAlert) {
                showToast(getString(R.string.index_txt_tips45, String.valueOf(0.1)));
            }
            isValid = false;
        }
        return isValid;
    }
    public final void updateThumbnailSelection(boolean needSet) {
        // Selection is not synced while the video plays.
        if (isVideoPlaying()) {
            return;
        }
        boolean hasData = dataGroupView.getVisibility() != View.GONE && trackLayout.getVisibility() != View.GONE && dataGroupView.getCurrentData() != null;
        if (!hasData || !editMenuFragment.isLevelTwoVisible()) {
            return;
        }

        // Only menu categories 12, 3 and 6 follow the selection. needSet chooses update over
        // recompute.
        if (editMenuFragment.getMenuCategory() == 12 || editMenuFragment.getMenuCategory() == 3 || editMenuFragment.getMenuCategory() == 6) {
            if (!needSet) {
                editMenuFragment.computeSlideShow(dataGroupView.getCurrentData());
            } else {
                editMenuFragment.updateSlideForInfo(dataGroupView.getCurrentData());
            }
        }
    }
    public final void deleteScene(int[] rangeTimeMs) {
        // Recorded before anything changes so the step captures the pre-delete state.
        this.editDataManager.recordStep(getString(R.string.index_btn_delete), 36);
        int startTime = rangeTimeMs[0];
        int endTime = rangeTimeMs[1];
        int editX = 0;
        // A negative shift of the removed length pulls later timeline items earlier. It runs
        // before the scene leaves the list.
        this.editDataManager.shiftTimeline(startTime, endTime, endTime, totalDuration, startTime - endTime);
        sceneList.remove(currentIndex);
        thumbNailController.delete(currentIndex);
        DraftSaveManager.getInstance().save(1);
        int currentX;
        // The cursor goes to the end of the previous scene minus the gap. When the first scene was
        // removed, it goes to the start of the new first scene plus the gap. editX stays 0 if
        // currentIndex is negative.
        if (currentIndex == 1) {
            currentIndex--;
            currentX = getSceneBounds(currentIndex)[1];
            editX = currentX - getSceneGap();
            UiLogger.logLink("deleteScene: 1 "+editX);
        } else if (currentIndex == 0) {
            currentIndex = 0;
            currentX = getSceneBounds(currentIndex)[0];
            editX = currentX + getSceneGap();
            UiLogger.logLink("deleteScene: 2 "+editX);
        } else if (currentIndex > 0) {
            currentIndex--;
            currentX = getSceneBounds(currentIndex)[1];
            editX = currentX - getSceneGap();
            UiLogger.logLink("deleteScene: 3 "+editX);
        }
        actionBarHelper.dismissTransitionTip(EditActivity.this);
        thumbNailController.setIndex(currentIndex);
        setTrackVisible(true, editX);
        refreshMenuState();
    }
    public final void resetPlaybackState() {}
// While busy (a scene job is running) the play button does nothing.
public boolean busy;
public final void setBusyState(boolean isBusy) {
busy = isBusy;
}
public final boolean isBusy() {
return busy;
}
public final boolean isPreviewMode() {
// Mode 2 is preview. The field starts at 1.
return editMode3 == 2;
}
/**
 * 在 offset 处把 index 对应的场景拆成两段；silence 为 true 时只改列表，不刷新界面
 */
public boolean splitScene(String opName, boolean silence, List<Scene> list, int offset, int index, boolean innerAnim) {
if (index < 0 || index >= list.size()) {
return false;
}
Scene scene;
// Interactive splits act on the current scene, so it must match list.get(index).
if (!silence) {
scene = getCurrentScene();
} else {
scene = list.get(index);
}
int[] rangeMs = getSceneRange(list, index);
// Only interactive splits refuse cuts within 100 ms of either edge. Silent splits cut anywhere.
if (!silence && (offset - rangeMs[0] <= 100 || rangeMs[1] - offset <= 100)) {
if (!TextUtils.isEmpty(opName)) {
showToast(getString(R.string.index_txt_tips45, String.format("%s", Float.valueOf(0.1F))));
}
return false;
}
if (!TextUtils.isEmpty(opName) && !silence) {
editDataManager.saveStepWithLabel(opName);
}
// Offset inside the scene in ms, turned into seconds of source media by the speed. For example, a
// scene starting at 1000 ms, split at 1500 ms at speed 2, cuts 1.0 s into the source.
float seconds = EditorUtils.millisToSeconds(offset - rangeMs[0]) * scene.firstMediaObject().getSpeed();
Scene rightScene = scene.copy();
// Clone the ext param and the tag so the two halves do not share mutable state.
if (rightScene.getTag() instanceof ExtSceneParam) {
rightScene.setTag(((ExtSceneParam) rightScene.getTag()).clone());
}
if (rightScene.firstMediaObject().getTag() instanceof VideoOb) {
rightScene.firstMediaObject().setTag(new VideoOb((VideoOb) rightScene.firstMediaObject().getTag()));
}
MediaObject leftMedia = scene.firstMediaObject();
// Copy taken before trimming, so keyframes of both halves are rebuilt against the unsplit media.
MediaObject leftOriginal = leftMedia.copy();
// The copy made above keeps the outgoing transition, so it now belongs to the right half only.
scene.setTransition(null);
MediaObject rightMedia = rightScene.firstMediaObject();
if (leftMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
float intrinsicDuration = leftMedia.getIntrinsicDuration();
leftMedia.setIntrinsicDuration(seconds);
rightMedia.setIntrinsicDuration(EditorUtils.millisToSeconds(rangeMs[1] - rangeMs[0]) - seconds);
VideoOb tagA;
VideoOb tagB;
if (leftMedia.getTag() != null) {
tagA = (VideoOb) leftMedia.getTag();
tagB = (VideoOb) rightMedia.getTag();
} else {
tagA = new VideoOb(leftMedia);
tagB = new VideoOb(rightMedia);
}
ArrayList<Integer> matchCutPoints = tagA.getMatchCutPoints();
ArrayList<Integer> cutAList = new ArrayList<>();
ArrayList<Integer> cutBList = new ArrayList<>();
// Points before the new left length stay on the left. Points before the old length move right,
// rebased by the left length. Later points are dropped.
for (Integer matchCutPoint : matchCutPoints) {
boolean add = false;
if (matchCutPoint < EditorUtils.secondsToMillis(leftMedia.getIntrinsicDuration())) {
cutAList.add(matchCutPoint);
add = true;
}
if (!add && matchCutPoint < EditorUtils.secondsToMillis(intrinsicDuration)) {
cutBList.add(matchCutPoint - EditorUtils.secondsToMillis(leftMedia.getIntrinsicDuration()));
}
}
if (matchCutPoints != null && matchCutPoints.size() > 0) {
tagA.setMatchCutPoints(cutAList);
tagB.setMatchCutPoints(cutBList);
}
tagA.setSplit(true);
tagA.setSpStart(0F);
tagA.setSpEnd(seconds);
tagB.setSplit(true);
tagB.setSpStart(0F);
tagB.setSpEnd(EditorUtils.millisToSeconds(rangeMs[1] - rangeMs[0]) - seconds);
leftMedia.setTag(tagA);
rightMedia.setTag(tagB);
} else {
// Video halves share one source and split its trim range at trimStart + seconds.
leftMedia.setTrim(leftMedia.getTrimStart(), leftMedia.getTrimStart() + seconds);
rightMedia.setTrim(rightMedia.getTrimStart() + seconds, rightMedia.getTrimEnd());
VideoOb tagA;
VideoOb tagB;
if (leftMedia.getTag() != null) {
tagA = (VideoOb) leftMedia.getTag();
tagB = (VideoOb) rightMedia.getTag();
} else {
tagA = new VideoOb(leftMedia);
tagB = new VideoOb(rightMedia);
}
tagA.setSplit(true);
tagA.setSpStart(leftMedia.getTrimStart());
tagA.setSpEnd(leftMedia.getTrimEnd());
tagB.setSplit(true);
tagB.setSpStart(rightMedia.getTrimStart());
tagB.setSpEnd(rightMedia.getTrimEnd());
leftMedia.setTag(tagA);
rightMedia.setTag(tagB);
}
thumbNailController.updateKeyFrame(leftMedia, leftOriginal);
thumbNailController.updateKeyFrame(rightMedia, leftOriginal);
// 转场时长不超过场景时长的一半
TransitionObject rightTransition = rightScene.getTransition();
if (rightTransition != null) {
// Clamp to half the new scene length. For example, a 1000 ms transition on a 800 ms half becomes
// 400 ms.
rightTransition.setDuration(Math.min(rightTransition.getDuration(), rightScene.getDurationMillis() / 2L));
rightScene.setTransition(rightTransition);
}
// The previous scene's transition now ends on the shortened left half, so it is clamped against
// that half.
if (index > 0) {
Scene prevScene = list.get(index - 1);
TransitionObject prevTransition = prevScene.getTransition();
if (prevTransition != null) {
prevTransition.setDuration(Math.min(prevTransition.getDuration(), scene.getDurationMillis() / 2L));
prevScene.setTransition(prevTransition);
}
}
// Set before add, so the left half keeps its index and the right half lands at index + 1.
list.set(index, scene);
list.add(index + 1, rightScene);
if (!silence) {
thumbNailController.split(scene, rightScene, innerAnim);
}
if (!silence) {
// After a visible split, the right half becomes current.
currentIndex = index + 1;
int leftBoundary = offset + getSceneGap();
DraftSaveManager.getInstance().save(1);
setTrackVisible(true, leftBoundary);
refreshMenuState();
}
return true;
}
public boolean splitAtCurrentPosition(String opName, boolean innerAnim) {
int position = getCurrentPosition();
return splitScene(opName, false, sceneList, position, currentIndex, innerAnim);
}

public final void refreshFooter() {
if (canDeleteSingleVideo()) {
contentLayout.setVisibility(View.GONE);
} else if (isSingleDeletableVideo()) {
setLocked(false, false);
}
}

public final void addCollageClips(VirtualVideo videoSdk, ArrayList<CollageInfo> ai) {
// Null or empty input adds nothing.
if (ai == null || ai.isEmpty()) {
return;
}
for (CollageInfo collageInfo : ai) {
videoSdk.addMediaWithBlend(collageInfo.getMediaObject());
}
}
public final void releaseEditResources() {}
    public final void clearPendingState() {}
public final void deleteEnding() {
// 付费用户，或者免费用户开启免费逻辑
AgentEvent.report("ending_delete");
// Members delete at once. Otherwise the config switch picks between the subscription page and a
// reward ad.
if (CoreService.getInstance().getAccountModule().isVip()) {
int[] rangeTimeMs = getSceneBounds(currentIndex);
int startTime = rangeTimeMs[0];
int endTime = rangeTimeMs[1];
editDataManager.shiftTimeline(startTime, endTime, endTime, totalDuration, startTime - endTime);
sceneList.remove(currentIndex);
thumbNailController.removeEding();
editDataManager.setMainMedia(null, true);
DraftSaveManager.getInstance().getDraft().setHasEnding(false);
refreshMenuState();
setEditable(true, false);
} else if (ConfigService.getInstance().getToolsModule().getInt("remove_film_tail_free") == 0) {
AgentEvent.report("ending_subscription");
AgentEvent.report("subscription");
AdManager.openVipPage(EditActivity.this, 23);
} else {
//ad
if (!AdUtils.getInstance().isAdLoading(ServiceCodes.getAlternateCode())) {
AdUtils.getInstance().loadRewardAd(EditActivity.this, ServiceCodes.getAlternateCode(), new SimpleGoogleAdmob());
}
EndingDialog.showDialog(EditActivity.this)
.setTvTitle(EditActivity.this.getString(R.string.vip_txt_vip7))
.setTvVipText(EditActivity.this.getString(R.string.index_txt_vip11))
.setTvVipSubText(EditActivity.this.getString(R.string.index_txt_unlock1))
.setTvAdText(EditActivity.this.getString(R.string.index_txt_free))
.setOnClickCallBack(new EndingDialog.ClickCallBack() {
@Override
public void onAdClick(final EndingDialog dialog) {
LoadingADHelper.Companion.newInstance(EditActivity.this, EditActivity.callFindView(EditActivity.this, R.id.layoutFragment))
.show(false, new LoadingADHelper.IADCallback() {
public final void deleteLastEnding() {
// With one scene or none left, or without the manager or controller, nothing is removed and only
// the menu refreshes.
if (getSceneList(EditActivity.this) == null || getSceneList(EditActivity.this).size() == 0 || getSceneList(EditActivity.this).size() == 1
|| editDataManager == null || getThumbNailController(EditActivity.this) == null) {
refreshMenuState();
} else {
// The ending is always taken as the last scene.
int pos = getSceneList(EditActivity.this).size() - 1;
int[] rangeTimeMs1 = getSceneBounds(pos);
int startTime1 = rangeTimeMs1[0];
int endTime1 = rangeTimeMs1[1];
editDataManager.shiftTimeline(startTime1, endTime1, endTime1, EditActivity.this.currentIndex, startTime1 - endTime1);
getSceneList(EditActivity.this).remove(pos);
if (getThumbNailController(EditActivity.this) != null) {
getThumbNailController(EditActivity.this).removeEding();
}
editDataManager.setMainMedia(null, true);
refreshMenuState();
setEditable(true, false);
}
}
@Override
public void loadAdFail() {
//播放广告失败，默认一个
dialog.dismiss();
deleteLastEnding();
}

@Override
public void onPlayClose(boolean playComplete) {
// Closing the ad early keeps the ending and leaves the dialog open.
if (!playComplete) {
return;
}
dialog.dismiss();
deleteLastEnding();
}

@Override
public void onInterstitialAdClose() {

}

@Override
public void onRewardAdClose() {

}
});
}

@Override
public void onVipClick(EndingDialog dialog) {
AgentEvent.report("ending_subscription");
AgentEvent.report("subscription");
AdManager.openVipPage(EditActivity.this, 23);
dialog.dismiss();
}
});
}
}
public final void notifyPlayerCompletion() {
if (positionListeners == null) {
return;
}
// Listeners are notified in key order. The keys themselves are ignored.
for (int i = 0; i < positionListeners.size(); i++) {
PositionListener playerListener = positionListeners.valueAt(i);
playerListener.onPlayerCompletion();
}
}
public final void onVisibilityChanged(boolean visible) {}
@Override
public void onDataChanged(Object data) {}
public void onPositionChanged(int position) {}
@Override
public void onItemRemoved(Object item) {}
@Override
public void updateItem(int oldIndex, Object newItem) {}
@Override
public ArrayList<SoundInfo> getSoundList() {
return editDataManager.getEffectSoundList();
}
@Override
public void onRestore() {}
/**
 * Fixed offset from a scene edge, so the track position lands inside a scene rather than on its
 * boundary.
 */
public int getSceneGap() {
return 30;
}
@Override
public void setAlpha(int alpha) {}
}
