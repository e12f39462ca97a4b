/*
 * Lets the user choose a cover for a video project: either a frame of the preview at the current
 * play position, or a picture picked from the album and cropped, with text and sticker overlays on
 * top. onCreate reads the scenes from DataCache and the other project parts from the intent, and
 * rebuildPreview puts them all into previewVideo, which plays in the VirtualVideoView. Text and
 * sticker edits arrive through the EditActivityCallback methods onAddCoverData and onDelCoverData,
 * and each one first pushes cloned copies of wordList and stickerList onto undoStack. saveCover
 * renders snapshots on a pool thread and hands the updated MediaCoverInfo back through setResult
 * in onBackPressed. Non-VIP users with a paid item get the VIP dialog instead of the save.
 */
package com.pelvovik.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.api.entities.UserWealthInfo;
import com.cylerix.core.module.CoreService;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BasePayActivity;
import com.pelvovik.fragment.subtitle.SubTextFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.sticker.StickerFragment;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.dialog.VipUseTipDialog;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.listener.OnSimpleThumbNailListener;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import app.common.base.DrawableTintUtil;
import app.common.base.dialog.DialogUtil;
import app.common.base.helper.ActivityHelper;
import app.common.base.util.BitmapFileUtils;
import app.common.base.util.ToastUtil;
import app.common.base.util.ViewAnimUtil;
import app.common.device.util.AppShareHelper;
import app.common.device.util.DownloadIdHelper;
import app.editor.activity.presenter.VipPresenter;
import app.editor.activity.presenter.impl.VipPresenterImpl;
import app.editor.listener.EditActivityCallback;
import app.editor.listener.PositionListener;
import app.editor.listener.ScrollViewListener;
import app.editor.manager.EffectHelper;
import app.editor.manager.param.ParamHandler;
import app.editor.utils.Config;
import app.editor.utils.DataCache;
import app.editor.utils.DialogUtils;
import app.editor.utils.ImageLoader;
import app.editor.utils.PathUtils;
import app.editor.utils.TimeUtils;
import app.lib.model.data.RangeInfo;
import app.lib.util.DebugConfig;
import app.lib.util.DensityUtils;
import app.lib.util.Logger;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 封面页Activity
 */
public class CoverActivity extends BasePayActivity implements View.OnClickListener, EditActivityCallback, VipPresenter.Callback {

    /**
     * 封装数据
     */
    public MediaCoverInfo coverInfo;
    /**
     * The cover exactly as it arrived in the intent. coverInfo is a separate object filled from it
     * by setData, and the exit dialog assigns this one back to coverInfo so the session's edits
     * are dropped.
     */
    public MediaCoverInfo originalCoverInfo;
    public PreviewFrameLayout previewLayout;
    /**
     * previewVideo is reset and refilled with every project part plus the words and stickers, and
     * it is bound to videoView. snapshotVideo receives only the scenes, once, on rebuildPreview's
     * first call. saveCover uses it to capture the frame without overlays.
     */
    public VirtualVideo previewVideo, snapshotVideo;
    public VirtualVideoView videoView;
    public AppCompatImageView smallCoverView;
    /**
     * Length in milliseconds of what previewVideo currently holds. rebuildPreview recomputes it,
     * onPlayerPrepared overwrites it with the player's own duration, and seekVideo clamps
     * positions to it.
     */
    public int totalDuration;
    public MarqueeTextView videoMenuView, coverMenuView, textMenuView, stickerMenuView;
    public LinearLayout coverOptionsLayout;
    public FrameLayout menuSelectView;
    /**
     * View id of the selected top menu, either R.id.btn_menu_video or R.id.btn_menu_cover.
     * rebuildPreview reads it to choose between the scene list and the single cover picture, and
     * showVideoTab reads it to pick the layout.
     */
    public int menuMode;
    public FrameLayout linearContainer;
    public ColorpickerView colorPicker;
    public View topView;
    public View menuFragmentView;
    public BaseFragment currentFragment;
    /**
     * Height in pixels given to the fragment container whenever a fragment or the expanded menu is
     * shown. initViews sets it to 290dp.
     */
    public int bottomHeight;
    /**
     * Both animators are created lazily and reused. Each start adds an update listener, and the
     * listeners are removed once the animated fraction reaches 1.
     */
    public ValueAnimator fragmentShowAnimator, fragmentHideAnimator;
    public ArrayList<EffectInfo> effectList;
    public ArrayList<CaptionObject> captionList;
    public ArrayList<CaptionLiteObject> subtitleList;
    public ArrayList<GraffitiInfo> graffitiList;
    public ArrayList<DewatermarkObject> mosaicList;
    public ArrayList<CollageInfo> collageList;

    public CollageInfo watermarkCollage;
    /**
     * Passed through from the caller unchanged. rebuildPreview adds the watermark collage only
     * when this is not 10.
     */
    public int editMode;
    public int mvId;

    public UIConfiguration uiConfig = null;
    public RelativeLayout coverLayout;
    public LinearLayout editLayout, scrollLayout;
    public ExtRoundRectSimpleDraweeView coverImageView;
    /**
     * The "picture_old_path" returned with request 613. Message 1 and saveCover store it as the
     * cover's old photo path.
     */
    public String oldPicturePath;
    public ThumbHorizontalScrollView timelineScrollView;
    public ThumbNailLineGroup thumbnailGroup;
    /**
     * Width divided by height of the video, read from the "asp" extra. It stays 0 until onCreate
     * reads it, and it drives the preview shape and the size of saved snapshots.
     */
    public float aspectRatio = 0;
    /**
     * The index passed to showColorPicker. It is kept until the color picker reports a color, then
     * handed to SubTextFragment.onColorPicked.
     */
    public int pendingIndex = -1;
    public List<Scene> sceneList = new ArrayList<>();
    /**
     * onBackPressed sets RESULT_OK with coverInfo only when this is true. A picked picture and
     * every saveCover branch set it.
     */
    public boolean hasChanges = false;
    /**
     * 1 after switchToVideoMode, 2 after switchToCoverMode, and 0 before either has run. saveCover
     * branches on it.
     */
    public int editState = 0;

    public View undoButton, redoButton;
    public View vipTipsView;

    public StickerFragment stickerFragment;

    public String deleteLabel;
    public String addLabel;
    public String adjustLabel;

    /**
     * Timeline position in milliseconds that rebuildPreview seeks back to after a rebuild. It is
     * -1 until onPlayerPrepared first sets it from the stored cover time, and scroll seeks update
     * it.
     */
    public int playPosition = -1;
    /**
     * Both deques keep the newest snapshot at the head, because push and pollFirst both work on
     * the head. recordUndo clears redoStack whenever a new edit is made.
     */
    public Deque<EditSnapshot> undoStack = new LinkedBlockingDeque<>();
    public Deque<EditSnapshot> redoStack = new LinkedBlockingDeque<>();

    public FragmentManager fragmentManager;
    /**
     * The live text and sticker items on the cover. They start as copies of coverInfo's lists, and
     * undo, redo and removePaidItems replace their contents in place rather than replacing the
     * list objects.
     */
    public ArrayList<WordInfo> wordList = new ArrayList<>();
    public ArrayList<StickerInfo> stickerList = new ArrayList<>();
    public SubTextFragment subTextFragment;
    /**
     * An item a fragment is editing but has not committed yet, set through setTempObject. It
     * counts in needsPayForEdit and collectPayTypes, and it is cleared by save, exit from edit,
     * delete and removal of paid items.
     */
    public Object tempOperObj = null;

    /**
     * Pay options loaded by the presenter. showVipDialog requests them while this list is empty
     * and builds the dialog from it otherwise.
     */
    public List<WelraRelEntities.Entities> welraRelList = new ArrayList<>();
    /**
     * Becomes true when the user drags the timeline and stays true until seekToPlayerPosition
     * resets it. While it is set, scroll changes seek the player to the scroll position.
     */
    public boolean userScrolling = false;

    /**
     * Built with the looper of the thread that constructs the activity, which is the main thread,
     * so results produced elsewhere are applied on the UI thread. Message 1 comes from
     * onActivityResult with a cropped picture, and message 2 comes from saveCover's pool thread
     * with a snapshot path. Any message first dismisses the loading dialog.
     */
    public Handler messageHandler = new Handler(msg -> {
        DialogUtils.dismissLoading();
        switch (msg.what) {
            // A new picture replaces the photo cover. deleteCover clears the old one, the new path
            // becomes both the photo path and the cropped old path, and the rebuild lets cover
            // mode preview it.
            case 1:
                String picturePath = (String) msg.obj;
                if (!TextUtils.isEmpty(picturePath)) {
                    deleteCover();
                    coverInfo.setCoverVideo(false);
                    coverInfo.setPhotoPath(picturePath);
                    coverInfo.setPhotoOldCorpPath(picturePath);
                    coverInfo.setPhotoOldPath(oldPicturePath);
                    hasChanges = true;
                    ImageLoader.loadRound(CoverActivity.this, smallCoverView,
                                                            coverInfo.getPhotoPath(), DensityUtils.dp2px(4));
                    editLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.llCrop).setVisibility(View.VISIBLE);
                    rebuildPreview();
                }
                break;
            // The frame snapshot becomes a full-frame caption, rect 0 to 1 on both axes, shown
            // from 0 to Config.coverDuration. The cover is marked as a video frame at the current
            // play time in seconds. onBackPressed runs even when the path is empty, so the
            // activity closes either way.
            case 2:
                picturePath = (String) msg.obj;
                if (!TextUtils.isEmpty(picturePath)) {
                    CaptionLiteObject captionLiteObject = new CaptionLiteObject(null, picturePath);
                    captionLiteObject.setShowRectF(new RectF(0, 0, 1, 1));
                    captionLiteObject.setTimelineRange(0, Config.coverDuration);
                    coverInfo.setCover(captionLiteObject);
                    coverInfo.setCoverVideo(true);
                    coverInfo.setCoverTime(TimeUtils.ms2s(getCurrentPosition()));
                    Logger.e("getVideoCurrentPosition() " + getCurrentPosition());
                    coverInfo.setChange(true);
                    coverInfo.setPhotoOldPath(picturePath);
                    coverInfo.setPhotoOldCorpPath("");
                }
                onBackPressed();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which a plain Handler
        // leaves empty.
        return false;
    });

    /**
     * Operation types whose tip event has already been reported while pay is needed. refreshVipTip
     * clears the map once no pay is needed, so a type is reported at most once in each such
     * stretch.
     */
    public Map<String, Integer> shownTips = new HashMap<>();


    /**
     * @param context       上下文
     * @param sceneList     片段列表
     * @param effectList    滤镜
     * @param mvId          mv id,无为0
     * @param captionList   字幕
     * @param subtitleList  贴图
     * @param graffitiList  涂鸦
     * @param dewatermarkList 马赛克
     * @param editMode      编辑模式
     * @param collageList   画中画
     * @param watermarkCollage 水印
     * @param aspectRatio   视频比例
     * @param coverInfo     封面相关
     * @param requestCode   请求码
     */
    public static void start(Context context, List<Scene> sceneList,
                             ArrayList<EffectInfo> effectList, int mvId,
                             ArrayList<CaptionObject> captionList, List<CaptionLiteObject> subtitleList, ArrayList<GraffitiInfo> graffitiList, ArrayList<DewatermarkObject> dewatermarkList,
                             int editMode, ArrayList<CollageInfo> collageList, CollageInfo watermarkCollage,
                             float aspectRatio, MediaCoverInfo coverInfo, int requestCode) {
        // The scenes travel through the DataCache singleton under "intent_extra_scene" rather than
        // in the intent. onCreate reads them back, and onDestroy clears the whole cache.
        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtra("asp", aspectRatio);
        intent.putExtra("extra_cover", coverInfo);
        DataCache.getInstance().put("intent_extra_scene", sceneList);
        Bundle bundle = new Bundle();
        if (effectList != null) bundle.putParcelableArrayList("extra_effect", effectList);
        bundle.putInt("extra_mv_id", mvId);
        if (captionList != null) bundle.putParcelableArrayList("extra_caption", captionList);
        // The caller must pass an ArrayList here, because the list is cast to ArrayList before it
        // goes into the bundle.
        if (subtitleList != null)
            bundle.putParcelableArrayList("extra_sticker", (ArrayList<? extends Parcelable>) subtitleList);
        if (graffitiList != null) bundle.putParcelableArrayList("extra_graffiti", graffitiList);
        if (dewatermarkList != null)
            bundle.putParcelableArrayList("extra_mosaic", dewatermarkList);
        bundle.putInt("extra_edit_mode", editMode);
        if (collageList != null) bundle.putParcelableArrayList("extra_collages", collageList);
        if (watermarkCollage != null) bundle.putParcelable("extra_water_mark", watermarkCollage);
        intent.putExtras(bundle);
        // The context must be an Activity, since the cover is returned through
        // startActivityForResult and its requestCode.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * @param savedInstanceState 保存实例的bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);

        Intent intent = getIntent();
        originalCoverInfo = intent.getParcelableExtra("extra_cover");
        // Edits go to a new object filled from the original, so the original stays as it was and
        // cancelling can return it.
        coverInfo = new MediaCoverInfo();
        coverInfo.setData(originalCoverInfo);
        if (coverInfo.getWordInfoList() != null) {
            wordList.addAll(coverInfo.getWordInfoList());
        }
        if (coverInfo.getStickerList() != null) {
            stickerList.addAll(coverInfo.getStickerList());
        }
        // The photo path starts empty, so it is set only by a picture picked in this session.
        // deleteCover and the editState 2 branch of saveCover test it.
        coverInfo.setPhotoPath(null);
        aspectRatio = intent.getFloatExtra("asp", aspectRatio);
        List<Scene> scenes = DataCache.getInstance().get("intent_extra_scene");
        // Without scenes there is nothing to preview, and the activity finishes at once.
        if (scenes != null && scenes.size() > 0) {
            sceneList.addAll(scenes);
            uiConfig = SdkEntry.getSdkService().getUIConfig();

            Bundle bundle = intent.getExtras();
            effectList = bundle.getParcelableArrayList("extra_effect");
            mvId = bundle.getInt("extra_mv_id");
            captionList = bundle.getParcelableArrayList("extra_caption");
            subtitleList = bundle.getParcelableArrayList("extra_sticker");
            graffitiList = bundle.getParcelableArrayList("extra_graffiti");
            mosaicList = bundle.getParcelableArrayList("extra_mosaic");
            editMode = bundle.getInt("extra_edit_mode");
            collageList = bundle.getParcelableArrayList("extra_collages");
            watermarkCollage = bundle.getParcelable("extra_water_mark");
            // initViews must run first because the later steps use its views. initListeners comes
            // before initData so the player listener is already set when initData's rebuildPreview
            // builds the video.
            initViews();
            initListeners();
            initData();
            initZoom();
        } else {
            finish();
        }
    }

    /**
     * 初始化UI
     */
    public final void initViews() {
        // The proportion computed here, including the 0.46 override on sw360 screens up to 1400 px
        // tall, is only logged in debug builds. bottomHeight below comes from a fixed 290dp.
        String bottomHeightProportion = getResources().getString(R.string.edit_main_bottom_height_proportion);
        float bottomHeightProportionFloat = DownloadIdHelper.parseFloat(bottomHeightProportion);
        if ("sw360".equals(getResources().getString(R.string.values_sw)) && DensityUtils.getScreenHeight() <= 1400) {
            bottomHeightProportionFloat = 0.46f;
        }
        if (DebugConfig.debug) {
            Logger.e("bottom height pro " + bottomHeightProportionFloat + " " + getResources().getString(R.string.values_sw));
        }
        bottomHeight = DensityUtils.dp2px(290);
        topView = findViewById(R.id.rlTop);
        vipTipsView = findViewById(R.id.viewVipTips);
        vipTipsView.setOnClickListener(this);
        menuFragmentView = findViewById(R.id.ll_menu_fragment);
        undoButton = findViewById(R.id.btn_undo);
        // Both buttons start disabled because the stacks are empty. pushUndoState, undo and redo
        // enable and disable them as the stacks change.
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.btn_reduction);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        findViewById(R.id.ivCancel).setOnClickListener(this);
        findViewById(R.id.ivSure).setOnClickListener(this);
        findViewById(R.id.llCrop).setVisibility(View.GONE);
        coverImageView = findViewById(R.id.iv_cover);
        timelineScrollView = findViewById(R.id.hsv_timeline);
        thumbnailGroup = findViewById(R.id.thumbnail);
        linearContainer = findViewById(R.id.linear_container);
        previewLayout = findViewById(R.id.pfl_video);
        videoView = findViewById(R.id.vvp_video);
        // On devices flagged by AppShareHelper, the video view is drawn with a software layer.
        if (AppShareHelper.needSoftwareLayer()) videoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        coverLayout = findViewById(R.id.rl_cover);
        smallCoverView = findViewById(R.id.iv_small_cover);
        editLayout = findViewById(R.id.ll_edit);
        scrollLayout = findViewById(R.id.ll_scroll);
        initMenus();
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        smallCoverView.setOnClickListener(this);
        // Single-finger touches on the preview container are hit-tested against stickers and
        // words. Returning false does not consume the event, so the view's own touch handling
        // still runs.
        linearContainer.setOnTouchListener((v, event) -> {
            Logger.e("################# onTouch:" + event.getPointerCount());
            if (event.getPointerCount() == 1) {
                handleTouch(event.getX(), event.getY());
            }
            return false;
        });
        timelineScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public boolean isIntercept() {
                return false;
            }

            @Override
            public void onScrollChanged(int scrollX, int oldScrollX, boolean isFinger, boolean isStart) {
                // A finger drag marks user scrolling and pauses playback, so the player's position
                // updates no longer move the timeline under the finger.
                if (isFinger) {
                    userScrolling = true;
                    pausePreview();
                }
                // While the video plays, the timeline is moved by onGetCurrentPosition, so nothing
                // is sought here. When paused, a user scroll seeks to the scroll progress and
                // keeps it in playPosition. Thumbnails load through startLoadPictureSeek at the
                // start of a scroll and through startLoadPicture(2) otherwise.
                if (!isVideoPlaying()) {
                    Logger.e("################# onTouch isFinger:" + userScrolling);
                    if (userScrolling) {
                        playPosition = timelineScrollView.getProgress();
                        seekVideo(timelineScrollView.getProgress());
                    }
                    thumbnailGroup.onGetPosition(playPosition, false);
                    if (isStart) {
                        thumbnailGroup.startLoadPictureSeek();
                    } else {
                        thumbnailGroup.startLoadPicture(2);
                    }
                }
            }

            @Override
            public void computeScroll(int scrollX) {

            }

            @Override
            public void onActionUp() {

            }
        });
        findViewById(R.id.ll_cover_cover).setOnClickListener(this);
        findViewById(R.id.ll_cover_text).setOnClickListener(this);
        findViewById(R.id.ll_cover_sticker).setOnClickListener(this);
        findViewById(R.id.llCrop).setOnClickListener(this);
        findViewById(R.id.rv_text_add).setOnClickListener(this);
        findViewById(R.id.rv_sticker_add).setOnClickListener(this);
        findViewById(R.id.rv_sticker_custom).setOnClickListener(this);
        findViewById(R.id.rv_sticker_giphy).setOnClickListener(this);
        colorPicker = findViewById(R.id.color_picker);
        // The picked color goes to the text fragment together with pendingIndex, which was set
        // when the snapshot overlay appeared. If any other fragment is open, the color is dropped.
        colorPicker.setListener(new ColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                if (currentFragment instanceof SubTextFragment) {
                    Logger.e("############### ccc:" + color);
                    ((SubTextFragment) currentFragment).onColorPicked(color, pendingIndex);
                }
            }
        });
    }

    /**
     * 撤销/恢复时保存的文字和贴图状态
     */
    public class EditSnapshot {
        /**
         * The code stores 30 for text items and 31 for stickers. buildUndoLabel turns this value
         * into the toast label.
         */
        public int operationType;
        public String operationLabel;
        /**
         * Each snapshot owns its lists. pushUndoState and undo fill them with clones, and
         * restoreState copies their elements into the live lists.
         */
        public ArrayList<WordInfo> wordSnapshot = new ArrayList<>();
        public ArrayList<StickerInfo> stickerSnapshot = new ArrayList<>();

        /**
         * Keeps the given lists without copying them, so callers pass lists built just for this
         * snapshot.
         */
        public EditSnapshot(int type, String label, ArrayList<WordInfo> words, ArrayList<StickerInfo> stickers) {
            operationType = type;
            operationLabel = label;
            wordSnapshot = words;
            stickerSnapshot = stickers;
        }
    }

    /**
     * 设置右上角文字提示
     *
     * @param type 操作类型
     */
    private void refreshVipTip(int type) {
        // Pay is needed only for a non-VIP user who has a paid item. A positive type is reported
        // at most once. Type 0, passed by undo, redo and the VIP-state callback, only updates the
        // visibility.
        boolean needPay = !CoreService.getInstance().getAccountModule().isVip() && needsPayForEdit();
        if (needPay) {
            if (type > 0 && !shownTips.containsKey(String.valueOf(type))) {
                shownTips.put(String.valueOf(type), type);
                reportVipTips(type);
            }
        } else {
            shownTips.clear();
        }
        vipTipsView.setVisibility(needPay ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否需要付费
     */
    public final boolean needsPayForEdit() {
        // Checks the committed stickers, then the words, then the words' flower text, and finally
        // the uncommitted tempOperObj. It returns at the first paid item it finds.
        if (hasStickerNeedPay()) {
            return true;
        }
        if (hasTextNeedPay()) {
            return true;
        }
        if (hasTextFlowerNeedPay()) {
            return true;
        }
        if (tempOperObj != null) {
            if (tempOperObj instanceof StickerInfo && ((StickerInfo) tempOperObj).isNeedPay())
                return true;
            if (tempOperObj instanceof WordInfo) {
                if (((WordInfo) tempOperObj).isNeedPay()) return true;
                if (((WordInfo) tempOperObj).getFlowerTextInfo() != null && ((WordInfo) tempOperObj).getFlowerTextInfo().isNeedPay())
                    return true;
            }
        }
        return false;
    }

    /**
     * 花字是否需要付费
     */
    public final boolean hasTextFlowerNeedPay() {
        // Only words that carry flower text info are checked, and only that info's own pay flag
        // counts here.
        for (WordInfo wordInfo : wordList) {
            if (wordInfo.getFlowerTextInfo() != null && wordInfo.getFlowerTextInfo().isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文字是否需要付费
     */
    public final boolean hasTextNeedPay() {
        for (WordInfo wordInfo : wordList) {
            if (wordInfo.isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 贴图是否需要付费
     */
    public final boolean hasStickerNeedPay() {
        if (stickerList == null) {
            return false;
        }
        // The loop returns false as soon as it meets a null entry, so stickers after a null entry
        // are not checked.
        for (StickerInfo stickerInfo : stickerList) {
            if (stickerInfo == null) {
                return false;
            } else if (stickerInfo.isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing before initViews sets vipTipsView. Otherwise the refresh is posted to the view,
     * so it runs on the main thread after the caller's current work, such as the list changes in
     * onAddCoverData.
     */
    public final void updateVipTipView(int type, boolean delay) {
        if (vipTipsView == null) {
            return;
        }
        vipTipsView.post(() -> refreshVipTip(type));
    }

    /**
     * 初始化菜单
     */
    public final void initMenus() {
        videoMenuView = findViewById(R.id.btn_menu_video);
        coverMenuView = findViewById(R.id.btn_menu_cover);
        textMenuView = findViewById(R.id.btn_menu_text);
        stickerMenuView = findViewById(R.id.btn_menu_sticker);
        coverOptionsLayout = findViewById(R.id.ll_cover);
        menuSelectView = findViewById(R.id.view_menu_select);
        //记录当前模式
        menuMode = R.id.btn_menu_video;
        // Only the video and cover menu buttons get this listener. The text and sticker menu views
        // are just shown and hidden by the tab methods.
        videoMenuView.setSelected(true);
        View.OnClickListener listener = v -> onMenuClicked(v);
        videoMenuView.setOnClickListener(listener);
        coverMenuView.setOnClickListener(listener);
        // menuMode is set just above because showVideoTab reads it to pick the layout. initData
        // may switch the mode afterwards.
        showVideoTab();
    }

    /**
     * 模式变化，重新构建预览并切换布局
     */
    public final void onModeChanged() {
        // The rebuild comes first because rebuildPreview reads menuMode to decide between the
        // scene list and the single cover picture.
        rebuildPreview();
        if (menuMode == R.id.btn_menu_video) {
            switchToVideoMode();
        } else if (menuMode == R.id.btn_menu_cover) {
            switchToCoverMode();
        }
    }

    /**
     * 切换到视频模式
     */
    public final void switchToVideoMode() {
        // Video mode shows the thumbnail timeline for picking a frame. Cover mode below hides the
        // timeline and shows the picture edit row instead. Both modes keep coverLayout hidden and
        // the video view visible.
        editState = 1;
        coverLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * 切换到封面模式
     */
    public final void switchToCoverMode() {
        editState = 2;
        coverLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the activity leaves the foreground. Nothing resumes it automatically
        // afterwards.
        pausePreview();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivCancel) {
            showExitDialog();
        } else if (v.getId() == R.id.ivSure) {
            // Non-VIP users with any paid text, sticker or pending item get the VIP dialog instead
            // of the save.
            if (!CoreService.getInstance().getAccountModule().isVip() && needsPayForEdit()) {
                showVipDialog();
            } else {
                saveCover();
            }
        } else if (v.getId() == R.id.btn_delete) {
            deleteCover();
        } else if (v.getId() == R.id.btn_edit) {
            // The current cover image is wrapped in a one-media scene and sent to the crop screen
            // with request 613, so its result comes back through the same onActivityResult path as
            // the picture editor's. If MediaObject rejects the path, the error is only printed.
            String coverPath = coverInfo.getCoverPath();
            if (!TextUtils.isEmpty(coverPath)) {
                try {
                    MediaObject mediaObject = new MediaObject(coverPath);
                    mediaObject.setClearImageDefaultAnimation(true);
                    com.alvaza.models.Scene mScene = VirtualVideo.createScene();
                    mScene.addMedia(mediaObject);
                    CropRotateMirrorActivity.startCrop(CoverActivity.this, mScene, aspectRatio, true, 613);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

        } else if (v.getId() == R.id.iv_small_cover) {
            // Opens the album with request 612. onActivityResult passes the first chosen item on
            // to the picture editor under 613, and that result reaches messageHandler as message
            // 1.
            SelectMediaActivity.startSelect(this, true, 2, 1, true, false, false, 612);
        } else if (v.getId() == R.id.ll_cover_cover) {
            showVideoTab();
        } else if (v.getId() == R.id.ll_cover_text) {
            showTextTab();
            AgentEvent.report("cover_text");
            // Choosing the text or sticker tab also opens its editor at once with a new, empty
            // item.
            openTextEditor(null);
        } else if (v.getId() == R.id.ll_cover_sticker) {
            showStickerTab();
            AgentEvent.report("cover_stickers");
            openStickerEditor(null, -1);
        } else if (v.getId() == R.id.llCrop) {
            // The editor gets the cover path when the cover is a video frame, and otherwise the
            // old uncropped photo path, so each crop starts again from the uncropped source.
            com.pelvovik.picture.EditPictureActivity.startEditActivity(CoverActivity.this, coverInfo.isCoverVideo() ? coverInfo.getCoverPath() : coverInfo.getPhotoOldPath(), aspectRatio, getString(R.string.cover_txt_cover), true, 613);
        } else if (v.getId() == R.id.rv_text_add) {
            AgentEvent.report("cover_text");
            openTextEditor(null);
        } else if (v.getId() == R.id.rv_sticker_add) {
            AgentEvent.report("cover_stickers");
            openStickerEditor(null, -1);
        } else if (v.getId() == R.id.rv_sticker_custom) {
            AgentEvent.report("cover_stickers");
            // The sticker editor is opened with show type 2 for the custom entry and 1 for the
            // other entry here. A value of -1, as used elsewhere, leaves the fragment's current
            // type unchanged.
            openStickerEditor(null, 2);
        } else if (v.getId() == R.id.rv_sticker_giphy) {
            AgentEvent.report("cover_stickers");
            openStickerEditor(null, 1);
        } else if (v.getId() == R.id.btn_undo) {
            undo();
            // Type 0 only updates the tip's visibility after the lists have changed, without
            // reporting a tip event.
            updateVipTipView(0, false);
        } else if (v.getId() == R.id.btn_reduction) {
            redo();
            updateVipTipView(0, false);
        } else if (v.getId() == R.id.viewVipTips) {
            showVipDialog();
        }
    }

    /**
     * 恢复操作
     */
    public final void redo() {
        // An empty stack just turns the button off.
        if (redoStack.size() == 0) {
            redoButton.setEnabled(false);
            return;
        }
        EditSnapshot snapshot = redoStack.pollFirst();
        // The current lists go onto the undo stack without clearing redoStack, which is why false
        // is passed. The redone operation's type and label are reused so that undoing it again
        // shows the same text.
        pushUndoState(false, snapshot.operationType, snapshot.operationLabel);
        restoreState(snapshot);
        redoButton.setEnabled(redoStack.size() != 0);
        ToastUtil.show(buildUndoLabel(getResources().getString(R.string.index_txt_restore, ""), snapshot.operationType, snapshot.operationLabel));
    }

    /**
     * 撤销操作
     */
    public final void undo() {
        if (undoStack.size() == 0) {
            undoButton.setEnabled(false);
            return;
        }

        // The current lists are cloned before the restore so redo can return to them. The local
        // stickerList hides the field, which is why the second loop reads this.stickerList.
        ArrayList<WordInfo> textList = new ArrayList<>();
        ArrayList<StickerInfo> stickerList = new ArrayList<>();

        for (WordInfo wordInfo : wordList) {
            textList.add(wordInfo.clone());
        }
        for (StickerInfo stickerInfo : this.stickerList) {
            stickerList.add(stickerInfo.clone());
        }
        EditSnapshot snapshot = undoStack.pollFirst();
        EditSnapshot redoSnapshot = new EditSnapshot(snapshot.operationType, snapshot.operationLabel, textList, stickerList);

        // The redo entry carries the undone operation's type and label, so both toasts name the
        // same action.
        redoStack.push(redoSnapshot);
        redoButton.setEnabled(true);
        restoreState(snapshot);
        undoButton.setEnabled(undoStack.size() != 0);
        ToastUtil.show(buildUndoLabel(getResources().getString(R.string.index_txt_revoke, ""), snapshot.operationType, snapshot.operationLabel));

    }

    /**
     * 恢复封面所有数据状态
     *
     * @param snapshot 之前保存的数据状态
     */
    public final void restoreState(EditSnapshot snapshot) {
        //还原文字信息
        wordList.clear();
        // The snapshot's element objects themselves are placed in the live lists. The preview
        // still holds the old captions, so it has to be rebuilt afterwards.
        wordList.addAll(snapshot.wordSnapshot);
        //还原贴图信息
        stickerList.clear();
        stickerList.addAll(snapshot.stickerSnapshot);
        //重新构建视频工程
        rebuildPreview();
    }

    /**
     * Joins the prefix, a text or sticker label for types 30 and 31, a "·" and the action. For
     * type 30 with action "Add", that gives the prefix, the index_txt_text string, "·" and "Add".
     * Other types get no middle part.
     */
    public final String buildUndoLabel(String prefix, int type, String action) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(prefix);
        if (type == 30) {
            stringBuilder.append(getResources().getString(R.string.index_txt_text));
        } else if (type == 31) {
            stringBuilder.append(getResources().getString(R.string.index_txt_sticker));
        }
        return stringBuilder.append("·").append(action).toString();
    }

    /**
     * 保存操作之前存储当前状态信息
     *
     * @param isFirstPush   是否清空恢复栈
     * @param operationType 操作类型
     * @param operationLabel 显示信息
     */
    public final void pushUndoState(boolean isFirstPush, int operationType, String operationLabel) {
        // Each element is cloned so later edits to the live items cannot change the snapshot.
        undoButton.setEnabled(true);
        ArrayList<WordInfo> textList = new ArrayList<>();
        ArrayList<StickerInfo> stickerList = new ArrayList<>();
        for (WordInfo wordInfo : wordList) {
            textList.add(wordInfo.clone());
        }
        for (StickerInfo stickerInfo : this.stickerList) {
            stickerList.add(stickerInfo.clone());
            Logger.e("###################### addUndo1:" + stickerInfo.getId());
        }
        EditSnapshot snapshot = new EditSnapshot(operationType, operationLabel, textList, stickerList);
        undoStack.push(snapshot);
        // The redo button is turned off even when redo calls this, and redo turns it back on
        // afterwards if entries remain. Only isFirstPush true, the new-edit case, empties
        // redoStack.
        redoButton.setEnabled(false);
        if (isFirstPush) {
            redoStack.clear();
        }
    }

    public final void recordUndo(int operationType, String operationLabel) {
        // New edits come through here, so making a change always drops the redo history.
        pushUndoState(true, operationType, operationLabel);
    }

    /**
     * 菜单监听回调
     *
     * @param v view
     */
    private void onMenuClicked(View v) {
        selectMenu(v.getId());
        onModeChanged();
    }

    /**
     * 选择菜单
     *
     * @param menuId id
     */
    public final void selectMenu(int menuId) {
        // Both buttons are deselected before the chosen one is selected. The indicator then slides
        // over 250 ms to that button's x. An unknown id leaves menuMode unchanged and slides the
        // indicator to x 0.
        findViewById(R.id.btn_menu_video).setSelected(false);
        findViewById(R.id.btn_menu_cover).setSelected(false);
        float transX = 0;
        if (menuId == R.id.btn_menu_video) {
            menuMode = menuId;
            findViewById(R.id.btn_menu_video).setSelected(true);
            transX = findViewById(R.id.btn_menu_video).getX();
            findViewById(R.id.llCrop).setVisibility(View.GONE);
        } else if (menuId == R.id.btn_menu_cover) {
            menuMode = menuId;
            findViewById(R.id.btn_menu_cover).setSelected(true);
            transX = findViewById(R.id.btn_menu_cover).getX();
            // The crop row is shown only in cover mode with a picture cover. A missing coverInfo
            // or a video-frame cover hides it.
            if (coverInfo == null || coverInfo.isCoverVideo()) {
                findViewById(R.id.llCrop).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llCrop).setVisibility(View.VISIBLE);
            }
        }
        ViewAnimUtil.translateX(menuSelectView, 250, transX);
    }

    /**
     * 显示视频Tab
     */
    public final void showVideoTab() {
        ((TextView) findViewById(R.id.tv_cover_video)).setTextColor(getResources().getColor(R.color.t1));
        ((AppCompatImageView) findViewById(R.id.iv_cover_video)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_image_1, R.color.t1));
        ((TextView) findViewById(R.id.tv_cover_photo)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_photo)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_edit_text, R.color.t4));
        ((TextView) findViewById(R.id.tv_cover_sticker)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_sticker)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_stickers, R.color.t4));
        // The video tab highlights its own icon and text in color t1 and dims the others to t4.
        // The text and sticker tabs below follow the same pattern for their own entries.
        coverOptionsLayout.setVisibility(View.VISIBLE);
        textMenuView.setVisibility(View.GONE);
        stickerMenuView.setVisibility(View.GONE);
        menuSelectView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_text).setVisibility(View.GONE);
        findViewById(R.id.ll_sticker).setVisibility(View.GONE);
        // The video option lays itself out by the selected top menu: in video mode it shows the
        // timeline, and in cover mode it shows the edit row.
        if (menuMode == R.id.btn_menu_video) {
            videoView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        } else if (menuMode == R.id.btn_menu_cover) {
            videoView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示文字Tab
     */
    public final void showTextTab() {
        ((TextView) findViewById(R.id.tv_cover_video)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_video)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_image_1, R.color.t4));
        ((TextView) findViewById(R.id.tv_cover_photo)).setTextColor(getResources().getColor(R.color.t1));
        ((AppCompatImageView) findViewById(R.id.iv_cover_photo)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_edit_text, R.color.t1));
        ((TextView) findViewById(R.id.tv_cover_sticker)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_sticker)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_stickers, R.color.t4));
        coverOptionsLayout.setVisibility(View.GONE);
        textMenuView.setVisibility(View.VISIBLE);
        stickerMenuView.setVisibility(View.GONE);
        menuSelectView.setVisibility(View.GONE);
        findViewById(R.id.ll_text).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_sticker).setVisibility(View.GONE);
        // Both the timeline and the cover edit row are hidden while text is being added, leaving
        // the text panel under the preview.
        scrollLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }


    /**
     * 显示贴图Tab
     */
    public final void showStickerTab() {
        ((TextView) findViewById(R.id.tv_cover_video)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_video)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_image_1, R.color.t4));
        ((TextView) findViewById(R.id.tv_cover_photo)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_photo)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_edit_text, R.color.t4));
        ((TextView) findViewById(R.id.tv_cover_sticker)).setTextColor(getResources().getColor(R.color.t1));
        ((AppCompatImageView) findViewById(R.id.iv_cover_sticker)).setBackground(DrawableTintUtil.getTintDrawable(this, R.drawable.svg_stickers, R.color.t1));
        coverOptionsLayout.setVisibility(View.GONE);
        textMenuView.setVisibility(View.GONE);
        stickerMenuView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_text).setVisibility(View.GONE);
        findViewById(R.id.ll_sticker).setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        menuSelectView.setVisibility(View.GONE);
    }

    /**
     * 隐藏fragment
     */
    public final void hideFragment() {
        if (currentFragment == null) {
            return;
        }
        // commitAllowingStateLoss lets the hide go through even after the activity state has been
        // saved. The top bar then fades back in through showTopView.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        showTopView();
    }

    /**
     * 显示fragment
     *
     * @param fragment 将显示的fragment
     */
    public final void showFragment(BaseFragment fragment) {
        menuFragmentView.setSelected(true);
        // The container takes bottomHeight, and 100 ms later its y is set to the height of
        // R.id.fragment minus bottomHeight. For a 2000 px view and an 870 px bottomHeight, y
        // becomes 1130.
        menuFragmentView.getLayoutParams().height = bottomHeight;
        menuFragmentView.postDelayed(() -> menuFragmentView.setY(findView(R.id.fragment).getHeight() - bottomHeight), 100);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.editor_preview_slide_in, R.anim.editor_preview_slide_out);
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        // The first time, the fragment is added to the container; after that it is only shown, so
        // the same instance is reused between openings. The previously shown fragment is hidden in
        // the same transaction.
        if (!fragment.isAdded()) {
            // 提交事务
            fragmentTransaction.add(R.id.ll_menu_fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
        showFragmentAnimation();
    }

    /**
     * fragment显示动画，淡出顶部栏
     */
    public final void showFragmentAnimation() {
        if (fragmentShowAnimator == null) {
            fragmentShowAnimator = ValueAnimator.ofFloat(0, 1);
            fragmentShowAnimator.setDuration(500);
            fragmentShowAnimator.setInterpolator(new DecelerateInterpolator());
        }
        // A new listener is added on every call, and updateTopViewHide removes all of them when
        // the fraction reaches 1. topView is disabled so it does not react while it fades out.
        fragmentShowAnimator.addUpdateListener(animation -> postFragmentAnimation(animation));
        topView.setEnabled(false);
        fragmentShowAnimator.start();
    }

    /**
     * 在主线程刷新顶部栏淡出
     */
    private void postFragmentAnimation(ValueAnimator animation) {
        // isActive comes from the base class. Once the activity is no longer active, updates are
        // skipped. The posted runnable reads the animator's fraction only when it runs.
        if (animation != null && isActive) {
            View topView = this.topView;
            if (topView != null) {
                topView.post(() -> updateTopViewHide(animation));
            }
        }
    }

    /**
     * topview淡出动画
     */
    private void updateTopViewHide(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        topView.setAlpha(1.0F - fraction);
        // At the end of the fade, the bar is taken out of the layout entirely, not just made
        // transparent.
        if (fraction >= 1) {
            topView.setVisibility(View.GONE);
            fragmentShowAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * fragment隐藏动画，淡入顶部栏
     */
    public final void showTopView() {
        if (fragmentHideAnimator == null) {
            fragmentHideAnimator = ValueAnimator.ofFloat(0, 1);
            fragmentHideAnimator.setDuration(500);
            fragmentHideAnimator.setInterpolator(new DecelerateInterpolator());
        }
        fragmentHideAnimator.addUpdateListener(animation -> postTopViewShow(animation));
        // The bar is made visible and enabled before the animation, and its alpha then climbs from
        // 0 to 1.
        topView.setVisibility(View.VISIBLE);
        topView.setEnabled(true);
        fragmentHideAnimator.start();
    }

    private void postTopViewShow(ValueAnimator animation) {
        if (animation != null && isActive && topView != null) {
            // Unlike the hide path, the fraction is read here and passed on as a value, so the
            // posted update uses the fraction from the moment of the frame.
            float fraction = animation.getAnimatedFraction();
            topView.post(() -> updateTopViewShow(fraction));
        }
    }

    private void updateTopViewShow(float fraction) {
        topView.setAlpha(fraction);
        // The bar stays visible when the fade-in ends; only the listeners are removed.
        if (fraction >= 1) {
            fragmentHideAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * 初始化Data
     */
    public final void initData() {
        // These labels name the actions in undo and redo toasts, and onAddCoverData and
        // onDelCoverData record them with each snapshot.
        deleteLabel = getResources().getString(R.string.index_btn_delete);
        addLabel = getResources().getString(R.string.index_btn_add);
        adjustLabel = getResources().getString(R.string.index_txt_adjustment);
        thumbnailGroup.setSceneList(sceneList);
        // When a cover already exists, the small thumbnail shows it with 4dp rounded corners.
        if (!TextUtils.isEmpty(coverInfo.getCoverPath())) {
            ImageLoader.loadRound(this, smallCoverView,
                                                    coverInfo.getCoverPath(), DensityUtils.dp2px(4));
        }
        // With no cover or a video-frame cover, editing starts in video mode. A picture cover
        // starts in cover mode with the crop row visible.
        if (coverInfo.getCover() == null) {
            menuMode = R.id.btn_menu_video;
            switchToVideoMode();
        } else {
            if (coverInfo.isCoverVideo()) {
                menuMode = R.id.btn_menu_video;
                switchToVideoMode();
            } else {
                menuMode = R.id.btn_menu_cover;
                switchToCoverMode();
                findViewById(R.id.llCrop).setVisibility(View.VISIBLE);
            }
        }
        // The preview is built here only if nothing has built it yet.
        if (previewVideo == null) {
            rebuildPreview();
        }
        previewLayout.setAspectRatio(aspectRatio);
        // selectMenu runs after onCreate returns, once the menu buttons may have been placed,
        // because it reads their x positions for the indicator.
        coverOptionsLayout.post(() -> {
            selectMenu(menuMode);
            updateVipTipView(0, false);
        });
    }

    /**
     * 显示字体编辑页
     *
     * @param bean 数据源
     */
    public final void openTextEditor(WordInfo bean) {
        // One fragment instance is kept and reused for every opening.
        if (subTextFragment == null) {
            subTextFragment = SubTextFragment.newInstance();
        }
        subTextFragment.setMenuLayout((LinearLayout) findViewById(R.id.ll_menu_fragment));
        // A null bean starts a new text. An existing word is handed over for editing with the
        // arguments false and 0.
        if (bean == null) {
            subTextFragment.setNewText(true);
        } else {
            subTextFragment.setEditData(false, 0, bean);
        }
        subTextFragment.setCoverMode(true);
        showFragment(subTextFragment);
    }

    /**
     * 显示贴图编辑页
     *
     * @param bean      数据源
     * @param indexTemp type
     */
    public final void openStickerEditor(StickerInfo bean, int indexTemp) {
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance();
        }
        // An existing sticker's objects are taken out of previewVideo before the fragment receives
        // it, and a later rebuildPreview adds the stickers back. Any exception during the removal
        // is swallowed.
        if (bean != null) {
            try {
                bean.removeListLiteObject(previewVideo);
            } catch (Exception ex) {

            }
        }
        stickerFragment.setStickerInfo(bean);
        stickerFragment.setFragmentManager(fragmentManager);
        // A negative index keeps the fragment's current show type.
        if (indexTemp >= 0) {
            stickerFragment.setShowType(indexTemp);
        }
        stickerFragment.setCoverMode(true);
        showFragment(stickerFragment);
    }

    /**
     * 按退出按钮时确认是否放弃修改
     */
    public final void showExitDialog() {
        DialogUtil.createDialog(this, R.string.cover_txt_edit1,
                R.string.cover_txt_edit, R.string.index_btn_confirm, R.string.index_btn_cancel, (dialog, which) -> {
                    // Confirming puts the original cover back and leaves through onBackPressed.
                    // That returns the original only if hasChanges was already set, for example by
                    // a picture picked earlier.
                    dialog.dismiss();
                    coverInfo = originalCoverInfo;
                    onBackPressed();
                }, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * 保存操作
     */
    public final void saveCover() {
        // The overlays are committed to coverInfo and the pending item is dropped before any
        // branch. hasChanges is set so that every branch returns a result.
        coverInfo.setWordInfoList(wordList);
        coverInfo.setStickerList(stickerList);
        tempOperObj = null;
        hasChanges = true;
        // A frame is rendered when in video mode or when any overlay exists. A picture cover
        // without overlays only wraps the photo path, and anything else clears the cover.
        if (editState == 1 || (wordList != null && wordList.size() > 0) || (stickerList != null && stickerList.size() > 0)) {
            pausePreview();
            DialogUtils.showLoading(this, getString(R.string.loading));
            AgentEvent.report("cover_video_save");
            // Snapshots are rendered on a pool thread. UI results come back through runOnUiThread
            // or messageHandler.
            ThreadPoolUtils.executeEx(() -> {
                String picturePath1, picturePath2;
                if (previewVideo == null) {
                    runOnUiThread(DialogUtils::dismissLoading);
                    return;
                }
                VirtualVideo.Size size = new VirtualVideo.Size(0, 0);
                // The snapshot keeps the video's shape, with its longer side equal to
                // Config.coverSize. With a coverSize of 1280, an aspect ratio of 1.7778 gives 1280
                // × 720, and 0.5625 gives 720 × 1280.
                if (aspectRatio > 1) {
                    size.width = Config.coverSize;
                    size.height = (int) (size.width / aspectRatio);
                } else {
                    size.height = Config.coverSize;
                    size.width = (int) (size.height * aspectRatio);
                }
                Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                Bitmap oldBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                // snapshotVideo has no overlays, so this captures the plain frame at the same
                // position. Its file becomes the old path used for later re-cropping. If the
                // capture fails, the path is empty.
                if (snapshotVideo.getSnapshot(CoverActivity.this, TimeUtils.ms2s(getCurrentPosition()), oldBitmap, true)) {
                    picturePath2 = createOldSnapshotPath();
                    try {
                        BitmapUtils.saveBitmapToFile(oldBitmap, true, 100, picturePath2);
                        oldBitmap.recycle();
                    } catch (Exception ex) {
                    }
                } else {
                    oldBitmap.recycle();
                    picturePath2 = "";
                }
                Logger.e("getVideoCurrentPosition() " + getCurrentPosition());
                // The preview with all overlays is captured at the same position and becomes the
                // new cover image.
                if (previewVideo != null && previewVideo.getSnapshot(CoverActivity.this, TimeUtils.ms2s(getCurrentPosition()), bitmap, true)) {
                    picturePath1 = createSnapshotPath();
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, true, 100, picturePath1);
                        bitmap.recycle();
                        // With overlays, the cover becomes this rendered picture with cover time 0
                        // and no longer counts as a video frame.
                        if (wordList != null && wordList.size() > 0 || (stickerList != null && stickerList.size() > 0)) {
                            if (wordList != null && wordList.size() > 0) {
                                AgentEvent.report("cover_stickers_use");
                            }
                            if (stickerList != null && stickerList.size() > 0) {
                                AgentEvent.report("cover_text_use");
                            }
                            CaptionLiteObject captionLiteObject = new CaptionLiteObject(null, picturePath1);
                            captionLiteObject.setShowRectF(new RectF(0, 0, 1, 1));
                            captionLiteObject.setTimelineRange(0, Config.coverDuration);
                            coverInfo.setCover(captionLiteObject);
                            coverInfo.setCoverVideo(false);
                            coverInfo.setCoverTime(0.0f);
                            coverInfo.setChange(true);
                            // If no picture was picked and the mode is video, the plain frame
                            // becomes both the old path and the cropped path. A picture picked in
                            // this session keeps its own old path. In any other case, the old
                            // paths stay as they were.
                            if (TextUtils.isEmpty(oldPicturePath) && menuMode == R.id.btn_menu_video) {
                                coverInfo.setPhotoOldPath(picturePath2);
                                coverInfo.setPhotoOldCorpPath(picturePath2);
                            } else if (!TextUtils.isEmpty(oldPicturePath)) {
                                coverInfo.setPhotoOldPath(oldPicturePath);
                            }
                            onBackPressed();
                            return;
                        }
                        // Without overlays, the frame path goes to message 2. On the main thread
                        // it records the cover as a video frame at the current time and closes the
                        // activity.
                        messageHandler.obtainMessage(2, picturePath1).sendToTarget();
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        runOnUiThread(DialogUtils::dismissLoading);
                        return;
                    }
                }
                // This is reached only when the preview snapshot failed: nothing is sent back and
                // the loading is let go.
                bitmap.recycle();
                runOnUiThread(DialogUtils::dismissLoading);
            });
        } else if (editState == 2) {
            pausePreview();
            AgentEvent.report("cover_photo_save");
            String picturePath = coverInfo.getPhotoPath();
            // A photo picked in this session wins, then the existing cover path, and with neither
            // the cover is cleared. Every outcome gets cover time 0 and is marked as changed.
            if (!TextUtils.isEmpty(picturePath)) {
                CaptionLiteObject captionLiteObject = new CaptionLiteObject(null, picturePath);
                captionLiteObject.setShowRectF(new RectF(0, 0, 1, 1));
                captionLiteObject.setTimelineRange(0, Config.coverDuration);
                coverInfo.setCover(captionLiteObject);
            } else if (!TextUtils.isEmpty(coverInfo.getCoverPath())) {
                try {
                    CaptionLiteObject captionLiteObject = new CaptionLiteObject(null, coverInfo.getCoverPath());
                    captionLiteObject.setShowRectF(new RectF(0, 0, 1, 1));
                    captionLiteObject.setTimelineRange(0, Config.coverDuration);
                    coverInfo.setCover(captionLiteObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                coverInfo.setCover(null);
            }
            coverInfo.setCoverVideo(false);
            coverInfo.setCoverTime(0);
            coverInfo.setChange(true);
            onBackPressed();
        } else {
            // Reached with editState 0 and no overlays, and it clears the cover.
            coverInfo.setCover(null);
            coverInfo.setCoverVideo(false);
            coverInfo.setCoverTime(0);
            coverInfo.setChange(true);
            onBackPressed();
        }
    }

    public final String createOldSnapshotPath() {
        // The plain frame and the composed frame are requested from PathUtils under different temp
        // prefixes, so the two png files are kept apart.
        return PathUtils.getTempPath("Temp_virtual_cover_old", "png");
    }

    public final String createSnapshotPath() {
        return PathUtils.getTempPath("Temp_virtual_cover", "png");
    }

    @Override
    public void onBackPressed() {
        // Only with hasChanges is coverInfo returned with RESULT_OK. Otherwise the caller receives
        // the Activity default result with no data. The fade transition matches the one used in
        // start.
        if (hasChanges) {
            Intent intent = new Intent();
            intent.putExtra("extra_cover", coverInfo);
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open fragment. With none open, it asks whether to discard the edits
        // instead of leaving straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && currentFragment != null) {
            hideFragment();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment == null) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void refreshMenu() {

    }

    @Override
    public void onMenuBack() {

    }

    @Override
    public void setOriginalSound(boolean old) {

    }

    @Override
    public void onExitEdit(boolean isFinish, boolean isUndo) {
        // Called when a fragment finishes. The preview is rebuilt from the committed lists, and
        // the pending item is dropped so it no longer counts toward pay.
        hideFragment();
        rebuildPreview();
        updateVipTipView(0, false);
        tempOperObj = null;
    }

    @Override
    public void onPipChanged() {

    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean canEdit(int index) {
        return true;
    }

    @Override
    public void hideMenu(boolean isOutSide) {

    }

    @Override
    public int getMenuType() {
        return 0;
    }

    @Override
    public int[] getTimeRangeAt(int time) {
        return new int[0];
    }

    @Override
    public int getActionValue(int action) {
        return 0;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public void onDurationChanged(int duration) {

    }

    @Override
    public void onMenuHide(boolean isOutSide) {

    }

    @Override
    public void build() {

    }

    @Override
    public void showVolumeLine(List<RangeInfo> ranges, boolean canClick, int index, int startTimelineTime, int lineWidth, boolean isHisVolume, long hisVolumeUs) {

    }

    @Override
    public void seekToStart(int startTimelineTime) {

    }

    @Override
    public void onLineWidth(int width, boolean isHisVolumeVideo) {

    }

    @Override
    public void hideEditMenu() {

    }

    @Override
    public void onSpeedChanging(boolean isSpeed) {

    }

    @Override
    public void onSpeedApplied(boolean isSpeed) {

    }

    @Override
    public void replaceScene(int index, com.alvaza.models.Scene scene) {

    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        // A change in VIP state can show or hide the tip, so its visibility is recomputed with
        // type 0.
        updateVipTipView(0, false);
    }

    @Override
    public void onPayFail() {
        super.onPayFail();
    }

    @Override
    public VipPresenter createPresenter() {
        // showVipDialog casts getPresenter() to VipPresenterImpl, so this must keep returning that
        // type.
        return new VipPresenterImpl(this);
    }

    @Override
    public boolean isMusicMode() {
        return false;
    }

    /**
     * 销毁数据清理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the view is cleaned up and the video is released.
        stopPreview();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (previewVideo != null) {
            previewVideo.release();
            previewVideo = null;
        }
        if (thumbnailGroup != null) {
            thumbnailGroup.recycler();
        }
        // Clears the whole cache, not only the scene entry put there by start.
        DataCache.getInstance().clear();
    }

    /**
     * 重新绘制
     */
    public final void rebuildPreview() {
        if (videoView == null) {
            return;
        }
        // The first call creates both videos, and later calls only reset previewVideo.
        // snapshotVideo receives the scenes a single time.
        if (previewVideo == null) {
            previewVideo = new VirtualVideo();
            snapshotVideo = new VirtualVideo();
            for (com.alvaza.models.Scene scene : sceneList) {
                snapshotVideo.addScene(scene);
            }

        } else {
            previewVideo.reset();
        }
        videoView.build();
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setPreviewAspectRatio(aspectRatio);
        previewLayout.setAspectRatio(aspectRatio);
        totalDuration = 0;
        // Cover mode previews the cropped picture, or the cover path when no crop exists,
        // stretched over the project's full duration so the timeline keeps its length. Scenes of
        // 3000 and 2000 ms give a 5 s picture. A path that MediaObject rejects leaves the video
        // empty and totalDuration at 0.
        if (menuMode == R.id.btn_menu_cover) {
            com.alvaza.models.Scene mScene = new com.alvaza.models.Scene();
            try {
                MediaObject mediaObject = new MediaObject(TextUtils.isEmpty(coverInfo.getPhotoOldCorpPath()) ? coverInfo.getCoverPath() : coverInfo.getPhotoOldCorpPath());
                mediaObject.setIntrinsicDuration(TimeUtils.ms2s(getDuration()));
                mediaObject.setTimeRange(0, mediaObject.getIntrinsicDuration());
                mScene.addMedia(mediaObject);
                previewVideo.addScene(mScene);
                totalDuration += TimeUtils.s2ms(mScene.getDuration());
            } catch (InvalidArgumentException e) {
            }
        } else {
            // Video mode adds every scene and sums their durations in milliseconds.
            for (com.alvaza.models.Scene scene : sceneList) {
                previewVideo.addScene(scene);
                totalDuration += TimeUtils.s2ms(scene.getDuration());
            }
        }
        if (effectList != null && effectList.size() > 0) {
            EffectHelper.applyEffects(previewVideo, effectList);
        }
        if (mvId != 0) {
            previewVideo.setMV(mvId);
        }
        // uiConfig is set in onCreate only when scenes exist, and that is the only path that leads
        // here.
        previewVideo.setEnableTitlingAndSpEffectOuter(uiConfig.enableTitlingAndSpecialEffectOuter);
        if (captionList != null && captionList.size() > 0) {
            for (CaptionObject captionObject : captionList) {
                previewVideo.addCaption(captionObject);
            }
        }
        if (subtitleList != null && subtitleList.size() > 0) {
            for (CaptionLiteObject captionLiteObject : subtitleList) {
                previewVideo.addSubtitle(captionLiteObject);
            }
        }

        if (graffitiList != null && graffitiList.size() > 0) {
            for (GraffitiInfo graffitiInfo : graffitiList) {
                previewVideo.addSubtitle(graffitiInfo.getLiteObject());
            }
        }
        if (mosaicList != null && mosaicList.size() > 0) {
            for (int i = 0, count = mosaicList.size(); i < count; i++) {
                previewVideo.addDewatermark(mosaicList.get(i));
            }
        }
        ArrayList<CollageInfo> collageInfos = new ArrayList<>();
        if (collageList != null && collageList.size() > 0) {
            collageInfos.addAll(collageList);
        }
        // The watermark's media line is fitted to the whole preview before it is added. A total of
        // 5000 ms fits it to 0 through 5 s.
        if (editMode != 10 && watermarkCollage != null) {
            watermarkCollage.fixMediaLine(0, TimeUtils.ms2s(totalDuration));
            collageInfos.add(watermarkCollage);
        }
        if (wordList != null && wordList.size() > 0) {
            for (WordInfo wordInfo : wordList) {
                previewVideo.addCaption(wordInfo.getCaptionObject());
            }
        }
        // A sticker object whose frame list has more than one entry has that list emptied before
        // it is added. This changes the objects held in stickerList itself.
        if (stickerList != null && stickerList.size() > 0) {
            for (StickerInfo stickerInfo : stickerList) {
                for (CaptionLiteObject mLiteObject : stickerInfo.getList()) {
                    if (mLiteObject.getFrameList() != null && mLiteObject.getFrameList().size() > 1)
                        mLiteObject.getFrameList().clear();
                    previewVideo.addSubtitle(mLiteObject);
                }
            }
        }
        // Collages, the watermark among them, are applied in one call after all captions and
        // subtitles have been added.
        EffectHelper.applyCollages(previewVideo, collageInfos);
        updateTimelineWidth(totalDuration);
        try {
            // After the build, the position is restored. A user-set or stored position is sought
            // directly. While playPosition is still -1, seekToPlayerPosition moves to 0 and
            // scrolls the timeline to match.
            previewVideo.build(videoView);
            if (userScrolling) {
                seekVideo(playPosition);
            } else if (playPosition >= 0) {
                seekVideo(playPosition);
            } else {
                seekToPlayerPosition(playPosition);
            }
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }

    }

    public final void initZoom() {
        ((EditZoomRelativeLayout) findViewById(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Both values are captured when the gesture starts, so the zoom factors apply to the
            // starting state instead of building up on each other.
            int startPosition = 0;
            float baseItemTime = 1.0F;

            @Override
            public void onZoom(double zoom) {
                // The item time is the base value times the zoom, clamped between 0.2 and
                // Config.maxItemTime. A base of 1.0 with a zoom of 1.5 gives 1.5 s per thumbnail
                // when that is under the maximum. The timeline is then resized and kept at the
                // position from the start of the gesture.
                float newItemTime = (float) (baseItemTime * zoom);
                Config.setItemTime(Math.max(.2f, Math.min(Config.maxItemTime, newItemTime)));
                thumbnailGroup.zoomChange();
                updateTimelineWidth(totalDuration);
                seekToPlayerPosition(startPosition);
            }

            @Override
            public void onDown() {
                thumbnailGroup.zoomStart();
                pausePreview();
                baseItemTime = Config.itemTime;
                startPosition = getCurrentPosition();
            }

            @Override
            public void onUp() {
                thumbnailGroup.sortEnd();
            }

            @Override
            public void onOtherAction(MotionEvent e) {
                thumbnailGroup.cancelLongPress();
            }
        });
    }

    public final void initListeners() {
        // An empty listener still marks the view as clickable, as setOnClickListener always does.
        videoView.setOnClickListener(view -> {
        });
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // On the first prepare, with playPosition still negative, the player seeks to the
                // stored cover time and keeps it. A cover time of 2.5 s seeks to 2500 ms, and
                // later rebuilds return there.
                totalDuration = TimeUtils.s2ms(previewVideo.getDuration());
                if (playPosition < 0) {
                    Logger.e("#################### onPlayerPrepared mDuration:" + TimeUtils.s2ms(coverInfo.getCoverTime()) + ",mPosition:" + playPosition);
                    seekToPlayerPosition(TimeUtils.s2ms(coverInfo.getCoverTime()));
                    playPosition = TimeUtils.s2ms(coverInfo.getCoverTime());
                }
                Logger.e("#################### onPlayerPrepared 333 mDuration:" + TimeUtils.s2ms(coverInfo.getCoverTime()) + ",mPosition:" + playPosition);
            }

            @Override
            public void onGetCurrentPosition(float time) {
                // During playback, the thumbnails and timeline follow the player. The scroll
                // listener ignores these scrolls while the video plays.
                thumbnailGroup.startLoadPicture();
                thumbnailGroup.onGetPosition(TimeUtils.s2ms(time), false);
                int scrollX = timelineScrollView.getScrollX(TimeUtils.s2ms(time));
                timelineScrollView.appScrollTo(scrollX, false);
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public boolean onPlayerError(int error, int extra) {
                Log.e(tag, "onPlayerError: " + error + ">>>" + extra);
                return super.onPlayerError(error, extra);
            }
        });
        thumbnailGroup.setBase(true);
        thumbnailGroup.setListener(new OnSimpleThumbNailListener() {
            @Override
            public float getCurrentItemTime() {
                // The thumbnail group reads the same item time that zooming changes, so both stay
                // in step.
                return Config.itemTime;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public List<com.alvaza.models.Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public void onSeekTo(int position, int index, boolean isFinish) {
                // A seek requested by the thumbnails goes through seekVideo, which clamps it to
                // the preview length.
                seekVideo(position);
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScrollView;
            }

            @Override
            public void onLongBegin(int index) {
                // Both long press and sorting pause the preview.
                pausePreview();
            }

            @Override
            public void onLongSort(int fromPos, int toPos) {
                pausePreview();
            }
        });
    }

    /**
     * 根据视频时长设置时间轴宽度
     *
     * @param duration 视频时间
     */
    public final void updateTimelineWidth(int duration) {
        int screenWith = CoreUtils.getMetrics().widthPixels;
        // Width is ceil(seconds / itemTime × itemWidth). For 5000 ms, an itemTime of 1.0 and an
        // itemWidth of 60, that is 300 px. The thumbnail group gets the screen width plus that
        // amount.
        int timelineWidth = (int) Math.ceil(TimeUtils.ms2s(duration) / Config.itemTime * Config.itemWidth);
        timelineScrollView.setDuration(duration);
        timelineScrollView.setLineWidth(timelineWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        layoutParams.width = screenWith + timelineWidth;
        thumbnailGroup.setLayoutParams(layoutParams);
    }

    /**
     * seekTo
     *
     * @param position 时间
     */
    public final void seekVideo(int position) {
        // The position is clamped to 0 through totalDuration, so 7000 with a total of 5000 seeks
        // to 5 s. Nothing happens without a view, for example after onDestroy.
        position = Math.max(0, Math.min(position, totalDuration));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.ms2s(position));
        }
    }

    public final void seekToPlayerPosition(int position) {
        // Negative positions, such as the initial -1, become 0. The timeline is scrolled to match,
        // as the app's own scroll, so it ends any finger scroll.
        userScrolling = false;
        position = Math.max(0, position);
        seekVideo(position);
        Logger.e("#################### onPlayerPrepared222 mDuration:" + timelineScrollView.getScrollX(position));
        timelineScrollView.appScrollTo(timelineScrollView.getScrollX(position), false);
    }

    /**
     * 暂停
     */
    public final void pausePreview() {
        if (videoView == null)
            return;
        videoView.pause();
    }

    /**
     * 结束
     */
    public final void stopPreview() {
        // Stopping requires a built video as well as the view.
        if (videoView != null && previewVideo != null) {
            videoView.stop();
        }
    }

    /**
     * 是否在播放
     */
    public final boolean isVideoPlaying() {
        // Without a view, this reports that nothing is playing.
        return videoView != null && videoView.isPlaying();
    }

    /**
     * 接触事件，检测是否点中贴图或文字
     *
     * @param x x
     * @param y y
     */
    public final void handleTouch(float x, float y) {
        // Container touches always go through the hit test, and its result is not used here.
        hitTestItems(x, y, true);
    }

    /**
     * 碰撞测试
     *
     * @param x x
     * @param y y
     * @return false不匹配
     */
    public final boolean hitTestItems(float x, float y, boolean onContainer) {
        //如果子弹窗打开，直接返回
        if (currentFragment != null) {
            return false;
        }
        // Stickers are tested before words, so a sticker lying over a word wins the touch. An
        // item's time range counts when it includes the current position at either end.
        if (stickerList != null && stickerList.size() > 0) {
            // 逆序遍历，优先命中后添加的贴图
            for (int i = stickerList.size() - 1; i >= 0; i--) {
                StickerInfo stickerInfo = stickerList.get(i);
                // 判断是否在当前时间段
                if (stickerInfo.getStart() <= getProgress(false) && stickerInfo.getEnd() >= getProgress(false)) {
                    // The touch point is rotated by the negative of the item's angle around the
                    // rect's centre, so the unrotated rect can be tested. Sticker rects are
                    // compared in raw container pixels, truncated to int.
                    RectF rect = stickerInfo.getRectOriginal();
                    // 判断碰撞
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-stickerInfo.getRotateAngle(),
                            rect.centerX(), rect.centerY());
                    float[] point = new float[2];
                    matrix.mapPoints(point, new float[]{x, y});
                    if (rect.contains((int) point[0], (int) point[1])) {
                        pausePreview();
                        openStickerEditor(stickerInfo, -1);
                        // A hit pauses playback, opens the matching editor and ends the test with
                        // true.
                        return true;
                    }
                }
            }
        }

        if (wordList != null && wordList.size() > 0) {
            // 逆序遍历，优先命中后添加的文字
            for (int i = wordList.size() - 1; i >= 0; i--) {
                WordInfo wordInfo = wordList.get(i);
                // 判断是否在当前时间段
                if (wordInfo.getStart() <= getProgress(false) && wordInfo.getEnd() >= getProgress(false)) {
                    RectF rect = wordInfo.getCaptionObject().getCaptionDisplayRectF();
                    //判断碰撞
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-wordInfo.getRotateAngle(), rect.centerX(), rect.centerY());
                    float[] point = new float[2];
                    // Word rects use 0 to 1 preview units, so the touch is first divided by the
                    // preview's size. x = 540 on a 1080 px wide preview becomes 0.5.
                    matrix.mapPoints(point, new float[]{x/ previewLayout.getWidth(), y / previewLayout.getHeight()});
                    if (rect.contains(point[0], point[1])) {
                        pausePreview();
                        openTextEditor(wordInfo);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取当前进度时间
     *
     * @param onlyTimeline 是否只取时间轴
     * @return 当前位置(毫秒)
     */
    @Override
    public int getProgress(boolean onlyTimeline) {
        // Both values of onlyTimeline give the player's position in milliseconds.
        return getCurrentPosition();
    }

    /**
     * 获取当前位置
     *
     * @return 当前位置(毫秒)
     */
    public int getCurrentPosition() {
        if (videoView != null) {
            // The player reports seconds, and this converts them to milliseconds. Without a view
            // it returns 0.
            return TimeUtils.s2ms(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public void setPlaying(boolean isPlay) {

    }

    @Override
    public void onMenuClose() {

    }

    @Override
    public void setIndex(int position) {

    }

    @Override
    public void onDelCoverData(Object tempObj) {
        tempOperObj = null;
        Logger.e("###################### onDelCoverData:mTempOperObj:" + tempOperObj);
        // The snapshot is taken before the removal and labelled as a delete. Any object that is
        // not a WordInfo is recorded as type 31. The entry is recorded even when no item matches.
        recordUndo(tempObj instanceof WordInfo ? 30 : 31, deleteLabel);
        if (tempObj instanceof WordInfo) {
            boolean boo = false;
            int index = 0;
            // Items are matched by id. The loop stops right after remove, so the iterator does not
            // go on over the changed list.
            for (WordInfo info : wordList) {
                if (info.getId() == ((WordInfo) tempObj).getId()) {
                    wordList.remove(index);
                    boo = true;
                    break;
                }
                index++;
            }
            // The preview is rebuilt only when something was removed, and a removed sticker also
            // closes the fragment. The tip is refreshed either way.
            if (boo) {
                rebuildPreview();
            }
            updateVipTipView(30, false);
        } else if (tempObj instanceof StickerInfo) {
            boolean boo = false;
            int index = 0;
            for (StickerInfo info : stickerList) {
                if (info.getId() == ((StickerInfo) tempObj).getId()) {
                    stickerList.remove(index);
                    boo = true;
                    break;
                }
                index++;
            }

            if (boo) {
                hideFragment();
                rebuildPreview();
            }
            updateVipTipView(31, false);
        }
    }

    @Override
    public void onMenuHidden() {
    }

    @Override
    public void onAddCoverData(Object tempObj) {
        // Adds or updates by id: an unknown id is appended, and a known one replaces the entry at
        // its index. Clones are stored so later changes the fragment makes to tempObj do not reach
        // the list. The preview is not rebuilt here.
        if (tempObj instanceof WordInfo) {
            boolean boo = true;
            int index = 0;
            for (WordInfo info : wordList) {
                if (info.getId() == ((WordInfo) tempObj).getId()) {
                    boo = false;
                    break;
                }
                index++;
            }
            if (boo) {
                // The undo snapshot is taken before the change. A new item is labelled as an add
                // and an existing one as an adjustment.
                recordUndo(30, addLabel);
                wordList.add(((WordInfo) tempObj).clone());
            } else {
                recordUndo(30, adjustLabel);
                wordList.set(index, ((WordInfo) tempObj).clone());
            }
            updateVipTipView(30, false);
        } else if (tempObj instanceof StickerInfo) {
            boolean boo = true;
            int index = 0;
            for (StickerInfo info : stickerList) {
                if (info.getId() == ((StickerInfo) tempObj).getId()) {
                    boo = false;
                    break;
                }
                index++;
            }
            if (boo) {
                recordUndo(31, addLabel);
                stickerList.add(((StickerInfo) tempObj).clone());
            } else {
                recordUndo(31, adjustLabel);
                stickerList.set(index, ((StickerInfo) tempObj).clone());
            }
            updateVipTipView(31, false);
        }
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onSeekTo(int position, boolean isFinish) {
    }

    @Override
    public void onEndTimeChanged(int startTimeTime) {
    }

    @Override
    public void onSceneSelected(int startTimeTime) {
    }

    @Override
    public DataGroupView getDataGroupView() {
        return null;
    }

    @Override
    public void onExportProgress(int percentage, int index) {
    }

    @Override
    public int[] getSelectedRange() {
        return new int[0];
    }

    @Override
    public ShortVideoInfoImp getShortVideoInfo() {
        return null;
    }

    @Override
    public void setScenes(ArrayList<com.alvaza.models.Scene> currentSceneList) {
    }

    @Override
    public ArrayList<SoundInfo> getSoundList() {
        return null;
    }

    @Override
    public ArrayList<SoundInfo> getAudioList() {
        return null;
    }

    @Override
    public void seekTime(float time, boolean startPlay) {
    }

    @Override
    public void setDisplayMode(int player, int displayMode) {
    }

    @Override
    public void onMove(int i, int o, int time) {
    }

    @Override
    public void setAutoSplit(boolean enableAutoSplit) {
    }

    @Override
    public void setTextShadow(int textShadow, boolean isTemplate) {
    }

    @Override
    public boolean isShowingMenu() {
        return false;
    }

    @Override
    public void showGuide(boolean show) {

    }

    @Override
    public void onDubbingChanged(boolean delete, boolean isHandFree) {
    }

    @Override
    public void clearSelection(boolean isClear) {
    }

    @Override
    public void updateSound(int startTime, int endTime, int offsetTime, SoundInfo soundInfo) {
    }

    @Override
    public void onDeleteResult(boolean isDeleted, boolean needConfirmMenu) {
    }

    @Override
    public void updateScenes(ArrayList<com.alvaza.models.Scene> tempList) {
    }

    @Override
    public SoundInfo getMusic() {
        return null;
    }

    @Override
    public com.alvaza.models.Scene getCurrentScene() {
        return null;
    }

    @Override
    public void onTimeChanged(int time) {
    }

    @Override
    public void onStartTimeSet(int startTimeTime) {
    }

    @Override
    public void showColorPicker(int index, boolean show) {
        // If the picker is already visible, a second request is ignored.
        if (show) {
            if (colorPicker.getVisibility() == View.VISIBLE) {
                return;
            }
            // The snapshot is rendered on a pool thread, sized to the show rect of the first
            // scene's first media within the container, because getSelectedIndex returns 0 here.
            // An empty or missing rect means the full container: a 0.5-wide rect on a 1080 px
            // container gives 540 px. A zero size stops the work.
            ThreadPoolUtils.executeEx(() -> {
                int selectIndex = getSelectedIndex();
                RectF rectF = sceneList.get(selectIndex).getAllMedia().get(0).copy().getShowRectF();
                if (rectF == null || rectF.isEmpty()) {
                    rectF = new RectF(0, 0, 1, 1);
                }
                int width = (int) (rectF.width() * linearContainer.getWidth());
                int height = (int) (rectF.height() * linearContainer.getHeight());
                if (width <= 0 || height <= 0) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (previewVideo.getSnapshot(CoverActivity.this, TimeUtils.ms2s(getCurrentPosition()), bitmap, true)) {
                    showSnapshotOverlay(bitmap, index);
                }
            });

        } else {
            // Hiding the picker also makes it release its current image through recycler.
            colorPicker.setVisibility(View.GONE);
            colorPicker.hideCycleNow();
            colorPicker.recycler();
        }
    }

    @Override
    public void applyMediaParam(IMediaParamImp mediaParam) {
    }

    /**
     * 显示快照，供取色器取色
     *
     * @param bitmap  快照
     * @param resType 取色对应的索引
     */
    public void showSnapshotOverlay(Bitmap bitmap, int resType) {
        // pendingIndex is kept so onColorSelected can pass it on with the picked color. The view
        // work is posted to messageHandler so it runs on the main thread.
        pendingIndex = resType;
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                int selectIndex = getSelectedIndex();
                sceneList.get(selectIndex);
                MediaObject mediaObject = sceneList.get(selectIndex).getAllMedia().get(0);
                mediaObject.setBlendEnabled(true);
                int width = mediaObject.getWidth();
                int height = mediaObject.getHeight();
                int parentWidth = linearContainer.getWidth();
                int parentHeight = linearContainer.getHeight();
                int imgWidth = linearContainer.getWidth();
                int imgHeight = linearContainer.getHeight();
                // The media is fitted inside the container with its shape kept and centred. For a
                // 1080 × 1200 container and a 1920 × 1080 media, the container is the narrower of
                // the two, so imgHeight becomes 1080 × 1080 / 1920 = 607 and the top offset (1200
                // − 607) / 2 = 296.
                if ((parentWidth * 1.0F / parentHeight) > (width * 1.0F / height)) {
                    imgWidth = (width * imgHeight) / height;
                } else {
                    imgHeight = (height * imgWidth) / width;
                }

                Bitmap scaledBitmap = BitmapFileUtils.scaleBitmap(bitmap, imgWidth, imgHeight);
                colorPicker.setOriginalDrawable(scaledBitmap, mediaObject.getShowAngle(), imgWidth, imgHeight, (imgWidth == parentWidth ? 0.0F : (parentWidth - imgWidth) / 2),
                        imgHeight == parentHeight ? 0.0F : (parentHeight - imgHeight) / 2);
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setIsShowAlways(true);
                colorPicker.showCycleNow();
                colorPicker.setIsShowAlways(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 613 comes from the crop screen and the picture editor. The new path goes to
        // messageHandler as message 1, and the old path is kept in oldPicturePath.
        if (requestCode == 613) {
            if (resultCode == RESULT_OK && data != null) {
                String picturesPath = data.getStringExtra("picture_path");
                oldPicturePath = data.getStringExtra("picture_old_path");
                messageHandler.obtainMessage(1, picturesPath).sendToTarget();
            }
        } else if (requestCode == 612) {
            // The album result only starts the picture editor on its first item. The cover changes
            // when that editor returns under 613.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> list = data.getStringArrayListExtra("album_result");
                if (list != null && list.size() > 0) {
                    com.pelvovik.picture.EditPictureActivity.startEditActivity(this, list.get(0), aspectRatio, getString(R.string.cover_txt_cover), true, 613);
                }
            }
        } else if (requestCode == 619) {
            // Request 619 belongs to the sticker fragment and is forwarded to it unchanged.
            if (stickerFragment != null) {
                stickerFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void deleteCover() {
        if (coverImageView == null) {
            return;
        }
        // The cover fields are cleared only when a photo was picked in this session. The large
        // cover image is cleared either way by loading an empty path, and the edit row is hidden.
        // Before initViews, nothing happens.
        if (!TextUtils.isEmpty(coverInfo.getPhotoPath())) {
            coverInfo.setPhotoPath(null);
            coverInfo.setPhotoOldPath(null);
            coverInfo.setCover(null);
            coverInfo.setChange(true);
        }
        ImageLoader.load(this, coverImageView, "", false, coverImageView.getWidth(), coverImageView.getHeight(), 1);
        editLayout.setVisibility(View.GONE);
    }

    @Override
    public ParamHandler getParamHandler() {
        return null;
    }

    @Override
    public void expandMenu(int damp) {
        // Uses the same container geometry as showFragment, without changing which fragment is
        // shown.
        menuFragmentView.setSelected(true);
        menuFragmentView.getLayoutParams().height = bottomHeight;
        menuFragmentView.postDelayed(() -> menuFragmentView.setY(findView(R.id.fragment).getHeight() - bottomHeight), 100);
    }

    @Override
    public void setTempObject(int tabIndex, Object data) {
        // The tab index is also used as the tip type, so a tab index of 30 reports the text tip at
        // most once while pay is needed.
        tempOperObj = data;
        updateVipTipView(tabIndex, false);
    }

    /**
     * 获取容器
     */
    @Override
    public FrameLayout getContainer() {
        return this.linearContainer;
    }

    @Override
    public int getDuration() {
        // Adds up every scene's duration in milliseconds, whatever the mode: scenes of 2.5 s and
        // 1.5 s give 4000. rebuildPreview uses this to stretch the cover picture.
        int duration = 0;
        for (Scene scene : sceneList) {
            duration += TimeUtils.s2ms(scene.getDuration());
        }
        return duration;
    }

    /**
     * 获取VideoEditor
     */
    @Override
    public VirtualVideoView getEditor() {
        return this.videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return this.previewVideo;
    }

    @Override
    public int getSceneIndex(int start) {
        return 0;
    }

    @Override
    public void onModeChange(int mode) {
    }

    @Override
    public void onStartChanged(int startTime, boolean isStart) {
    }

    @Override
    public void onVolumeChanged(boolean old, int startTimeTime, boolean isStart) {
    }

    @Override
    public void onStartTimeChanged(int startTimeTime) {
    }

    @Override
    public int addAudio(AudioInfo audioInfo, boolean isReset) {
        return 0;
    }

    @Override
    public void applyToAll(boolean all) {
    }

    @Override
    public void resetAll() {
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void seekAndPause(int startTimeTime, boolean isNoPlay) {
    }

    @Override
    public void refreshScenes(boolean allPlay, boolean anim, boolean needRebuild, int[] indexs) {
    }

    @Override
    public MediaObject getEnding() {
        return null;
    }

    @Override
    public boolean isTemplateMode() {
        return false;
    }

    @Override
    public CollageInfo getWatermark() {
        return null;
    }

    @Override
    public void onSortEnd() {
    }

    @Override
    public void replaceEffect(EffectInfo effectInfo, String oldPath, int editType, EffectInfo newEffectInfo) {
    }

    @Override
    public boolean addEffect(EffectInfo effectInfo, String path, boolean isReplace) {
        return false;
    }

    @Override
    public void onMediaReplaced() {
    }

    @Override
    public void setTransitions(ArrayList<Transition> transitions, int transRes) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlay) {
    }

    @Override
    public void onTrimFinish(boolean isFinish) {
    }

    @Override
    public void onRecordFinish(boolean isFinish) {
    }

    @Override
    public int getEditType() {
        return 0;
    }

    @Override
    public void openMedia(int startTimeTime, int defaultMediaTab) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public int getMaxDuration() {
        return 0;
    }

    @Override
    public void registerPositionListener(PositionListener positionListener) {

    }

    @Override
    public void unregisterPositionListener(PositionListener positionListener) {

    }

    @Override
    public List<Scene> getSceneList() {
        return null;
    }

    @Override
    public List<com.alvaza.models.Scene> getAllScenes() {
        return null;
    }

    @Override
    public void setCoverUrl(String coverUrl) {
    }

    @Override
    public void onTrackChanged(int index, int start, int end) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public boolean isExporting() {
        return false;
    }

    @Override
    public void onEditChanged(boolean changed, boolean anim, boolean rebuild) {
    }

    @Override
    public void onUserWealthInfo(UserWealthInfo info, boolean isFinish) {
    }

    @Override
    public void onWelraRelResult(List<WelraRelEntities.Entities> entitieList, boolean isFinish) {
        // The list is replaced and the loading started by showVipDialog is dismissed before the
        // dialog is opened again. If the result is empty, showVipDialog takes its request branch
        // once more.
        welraRelList.clear();
        if (entitieList != null) {
            welraRelList.addAll(entitieList);
        }
        DialogUtils.dismissLoading();
        showVipDialog();
    }

    public List<Integer> collectPayTypes() {
        // Lists 31 for stickers, 30 for words and 78 for flower text, each at most once. The
        // pending item adds its types only when the committed lists did not already. A paid
        // committed sticker plus a pending paid word gives [31, 30].
        List<Integer> list = new ArrayList<>();
        boolean has = false;
        if (hasStickerNeedPay()) {
            has = true;
            list.add(31);
        }
        boolean textListPay = false;
        if (hasTextNeedPay()) {
            textListPay = true;
            list.add(30);
        }
        boolean textFlowerPay = false;
        if (hasTextFlowerNeedPay()) {
            list.add(78);
            textFlowerPay = true;
        }
        if (tempOperObj != null) {
            if (tempOperObj instanceof StickerInfo && ((StickerInfo) tempOperObj).isNeedPay()) {
                if (!has)
                    list.add(31);
            }
            if (tempOperObj instanceof WordInfo) {
                if (((WordInfo) tempOperObj).isNeedPay()) {
                    if (!textListPay) {
                        list.add(30);
                    }
                }
                if (((WordInfo) tempOperObj).getFlowerTextInfo() != null && ((WordInfo) tempOperObj).getFlowerTextInfo().isNeedPay()) {
                    if (!textFlowerPay)
                        list.add(78);
                }
            }
        }
        return list;
    }

    /**
     * 去掉需要付费的贴图和文字
     */
    public final void removePaidItems() {
        // Free stickers and words are kept. A word with a paid flower text counts as paid even if
        // its own flag is free.
        tempOperObj = null;
        ArrayList<StickerInfo> freeStickers = new ArrayList<>();
        for (StickerInfo stickerInfo : stickerList) {
            if (!stickerInfo.isNeedPay()) {
                freeStickers.add(stickerInfo);
            }
        }
        ArrayList<WordInfo> freeWords = new ArrayList<>();
        for (WordInfo wordInfo : wordList) {
            boolean needPay = wordInfo.isNeedPay();
            if (wordInfo.getFlowerTextInfo() != null && wordInfo.getFlowerTextInfo().isNeedPay()) {
                needPay = true;
            }
            if (!needPay) {
                freeWords.add(wordInfo);
            }
        }
        // When anything is removed, one undo entry is recorded, typed 31 if the stickers changed
        // and 30 otherwise, so undo brings the paid items back.
        if (stickerList.size() != freeStickers.size() || wordList.size() != freeWords.size()) {
            recordUndo(stickerList.size() != freeStickers.size() ? 31 : 30, deleteLabel);
        }
        stickerList.clear();
        stickerList.addAll(freeStickers);
        wordList.clear();
        wordList.addAll(freeWords);
        rebuildPreview();
        updateVipTipView(0, false);
    }

    public final void showVipDialog() {
        // Without a loaded pay guide, the list is requested first and onWelraRelResult calls back
        // into this method.
        if (welraRelList.size() > 0) {
            // The pay manager comes from the base class and is initialised on first use.
            if (payManager == null) {
                initPayManager();
            }
            ArrayList<Integer> tmpList = (ArrayList<Integer>) collectPayTypes();
            // The dialog title is built from the types of the items that need pay.
            String titleName = TimeUtils.getVipTitle(tmpList);

            VipUseTipDialog dialog = com.pelvovik.ui.dialog.VipUseTipDialog.getInstance(CoverActivity.this, titleName, welraRelList, 0.8f);
            // When no dialog instance is returned, nothing is reported and nothing is shown.
            if (dialog == null) return;
            reportVipPopouts(tmpList);
            dialog.setOnClickListener(new com.pelvovik.ui.dialog.VipUseTipDialog.OnClickListener() {
                @Override
                public void onRecoveryClick() {
                    dialog.dismiss();
                    // If the remove button shows the cancel text, the dialog only closes.
                    // Otherwise the paid items are removed and the menus and fragment are closed.
                    if (dialog.getBtnRemove().getText().toString().equals(getString(R.string.index_btn_cancel)))
                        return;
                    DialogUtils.showLoading(CoverActivity.this, "");
                    removePaidItems();
                    DialogUtils.dismissLoading();
                    hideMenu(true);
                    hideFragment();
                }

                @Override
                public void onTryClick() {
                    dialog.dismiss();
                    // The purchase uses the first pay option of the loaded list. Without options,
                    // the VIP page opens instead.
                    payManager.initPay(-1, tmpList, tag, CoverActivity.this);
                    if (welraRelList != null && welraRelList.size() != 0) {
                        payManager.querySkus(new String[]{welraRelList.get(0).payItem.itemId});
                        payManager.startConnection();
                        payManager.purchase(welraRelList.get(0).payItem);
                    } else {
                        ActivityHelper.openVipPage(CoverActivity.this, payManager.getVipPage());
                    }
                }
            });
        } else {
            DialogUtils.showLoading(CoverActivity.this, "");
            ((VipPresenterImpl) getPresenter()).loadWelraRel(false);
        }
    }

    public final void reportVipPopouts(List<Integer> list) {
        // Each listed type reports its own events plus "subscription". Types not listed here
        // report nothing.
        for (int tag : list) {
            switch (tag) {
                case 30:
                    AgentEvent.report("font1_vippopout");
                    AgentEvent.report("font1_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 31:
                    AgentEvent.report("sticker1_vippopout");
                    AgentEvent.report("sticker1_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 78:
                    AgentEvent.report("colourtext_vippopout");
                    AgentEvent.report("colourtext_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 79:
                    AgentEvent.report("stock_vippopout");
                    AgentEvent.report("stock_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 77:
                    AgentEvent.report("background_custom_vippopout");
                    AgentEvent.report("background_custom_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 37:
                    AgentEvent.report("freeze_vippopout");
                    AgentEvent.report("freeze_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 6:
                    AgentEvent.report("specialeffects_vippopout");
                    AgentEvent.report("specialeffects_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 7:
                    AgentEvent.report("filter_vippopout");
                    AgentEvent.report("filter_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 8:
                    AgentEvent.report("background1_vippopout");
                    AgentEvent.report("background1_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 9:
                    AgentEvent.report("mosaic_vippopout");
                    AgentEvent.report("mosaic_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 10:
                    AgentEvent.report("watermark1_vippopout");
                    AgentEvent.report("watermark1_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 11:
                    AgentEvent.report("transitions_vippopout");
                    AgentEvent.report("transitions_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 1:
                    AgentEvent.report("beauty_vippopout");
                    AgentEvent.report("beauty_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 1000:
                    AgentEvent.report("time_limit_vip");
                    AgentEvent.report("subscription");
                    break;
                case 67:
                    AgentEvent.report("watermarkremove_vippopout");
                    AgentEvent.report("watermarkremove_subscription");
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
                case 12:
                    AgentEvent.report("graffiti_subscription");
                    AgentEvent.report("subscription");
                    break;

            }
        }
    }

    public final void reportVipTips(int type) {
        // Reports the tip event for one type. refreshVipTip calls this at most once per type while
        // pay is needed, and types not listed here report nothing.
        switch (type) {
            case 30:
                AgentEvent.report("font1_tips");
                break;
            case 31:
                AgentEvent.report("sticker1_tips");
                break;
            case 100:
                AgentEvent.report("sticker2_tips");
                break;
            case 78:
                AgentEvent.report("colourtext_tips");
                break;
            case 79:
                AgentEvent.report("stock_tips");
                break;
            case 77:
                AgentEvent.report("background_custom_tips");
                break;
            case 37:
                AgentEvent.report("freeze_tips");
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
            case 1:
                AgentEvent.report("beauty_tips");
                break;
            case 80:
            case 81:
            case 82:
            case 84:
                AgentEvent.report("keyframe_tips");
                break;
            case 67:
                AgentEvent.report("watermarkremove_tips");
                break;
        }
    }

    @Override
    public void onSplit() {

    }

    @Override
    public RectF getCropRect() {
        return null;
    }

    @Override
    public int[] getIndices() {
        return new int[0];
    }

    @Override
    public void onAnimEnd() {

    }
}
