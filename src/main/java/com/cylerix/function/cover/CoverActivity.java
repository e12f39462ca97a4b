/*
 * Lets the user build a project's cover from a video frame or from a cropped photo, and lay text
 * and stickers over it. The user picks a video frame by scrolling a thumbnail timeline. onCreate
 * reads the scenes, the project overlays and a copy of the incoming cover, and refreshPreview
 * rebuilds the VirtualVideo through applyEdits whenever the content changes. Text and sticker
 * edits come back through onDataChanged and onItemRemoved, which snapshot both lists onto the undo
 * stack before changing them. save renders the cover off the main thread, fills coverInfo and
 * returns it through onBackPressed. Paid items send non-VIP accounts to the VIP dialog instead of
 * saving.
 */
package com.cylerix.function.cover;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.api.entities.UserWealthInfo;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.listener.PlayerListener;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.MosaicObject;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.crop.CropRotateMirrorActivity;
import com.cylerix.function.sticker.StickerFragment;
import com.cylerix.function.subtitle.SubTextFragment;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.AudioInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.view.ColorpickerView;
import com.cylerix.view.ExtRoundRectSimpleDraweeView;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.dialog.VipUseTipDialog;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.listener.OnSimpleThumbNailListener;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import app.share.SafeParser;
import app.share.ShareUtils;
import app.ui.res.DrawableTints;
import app.dialog.Dialogs;
import app.permission.AnimatorUtils;
import app.permission.ImageSaver;
import app.permission.ToastUtil;
import app.ads.AdManager;
import app.editor.controller.EditDataHandler;
import app.editor.controller.SubtitleEditor;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.ImageLoader3;
import app.media.IntentCache;
import app.media.PathUtils;
import app.media.ScreenConfig;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.host.ScrollInterceptor;
import app.shop.contract.ShopContract;
import app.shop.presenter.ShopPresenter;
import app.speech.WordTiming;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

/**
 * 封面编辑界面
 */
public class CoverActivity extends BasePayActivity implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public String TAG = "CoverActivity";
    public RelativeLayout coverLayout;
    public VirtualVideoView videoView;
    public LinearLayout editLayout;
    public LinearLayout scrollLayout;
    public AppCompatImageView smallCover;
    public ExtRoundRectSimpleDraweeView coverImage;
    public LinearLayout llCover;
    public MarqueeTextView menuVideo;
    public MarqueeTextView menuCover;
    public MarqueeTextView menuText;
    public MarqueeTextView menuSticker;
    public FrameLayout menuSelectView;
    public ThumbNailLineGroup thumbnailGroup;
    public ThumbHorizontalScrollView timelineScroll;
    public FrameLayout container;
    public PreviewFrameLayout previewFrame;
    public ColorpickerView colorPicker;
    /**
     * Holds the id of the selected top menu button, R.id.btn_menu_video or R.id.btn_menu_cover.
     * applyEdits, save, onMenuChanged and switchToCoverTab all branch on it.
     */
    public int selectedMenu;
    public SubTextFragment subTextFragment;
    public StickerFragment stickerFragment;
    public View maskView;
    public ValueAnimator showAnimator;
    public ValueAnimator hideAnimator;
    public View menuFragmentView;
    public FragmentManager fragmentManager;
    public BaseFragment currentFragment;
    public View vipTipsView;

    /**
     * Undo snapshots with the newest first: push adds at the head and pollFirst takes from it.
     * Each entry holds the state of both overlay lists as it was before a recorded change.
     */
    public Deque<UndoState> undoStack = new LinkedBlockingDeque<UndoState>();
    /**
     * Filled only by undo, with the state that undo replaced. Any new recorded change clears it
     * through pushUndo(true, ...), while restoreState keeps the rest.
     */
    public Deque<UndoState> redoStack = new LinkedBlockingDeque<UndoState>();
    public View undoButton;
    public View reductionButton;
    /**
     * Localized action labels for the undo and redo toasts. They are loaded in init and stay null
     * before it runs.
     */
    public String deleteText;
    public String addText;
    public String adjustText;
    /**
     * Working cover edited by this screen. originalCoverInfo is the object read from the intent,
     * and the exit dialog puts it back before leaving.
     */
    public MediaCoverInfo coverInfo;
    public MediaCoverInfo originalCoverInfo;
    /**
     * Index passed to setFocus and later handed to the text fragment with every picked colour. It
     * is -1 until the colour picker first opens.
     */
    public int selectedIndex = -1;
    public List<Scene> sceneList = new ArrayList<>();

    public VirtualVideo virtualVideo;
    /**
     * Gates onBackPressed: a result intent is set only after a photo crop was applied or save ran.
     */
    public boolean isCoverChanged = false;
    public int saveMode = 0; // 1：视频封面模式，2：照片封面模式
    public String oldPhotoPath; // 使用手机照片时的自己的原图路径
    /**
     * Timeline length in milliseconds. applyEdits rebuilds it from the scene durations, onPrepared
     * replaces it with the player's duration, and seekToTime clamps to it.
     */
    public int totalDuration;
    /**
     * Preview width over height, from the "asp" extra. save, the preview frame and the photo
     * editor all size against it.
     */
    public float aspectRatio = 0.0f;
    /**
     * Last timeline position in ms, set by a finger drag or by the first prepare. -1 means unset,
     * which makes the first onPrepared jump to the saved cover time.
     */
    public int playPosition = -1;
    public ArrayList<EffectObject> effectList;
    public ArrayList<CaptionObject> captionList;
    public ArrayList<CaptionLiteObject> liteStickerList;
    public ArrayList<GraffitiInfo> graffitiList;
    public ArrayList<MosaicObject> mosaicList;
    /**
     * Copied from the intent. applyEdits skips the watermark when this equals 10.
     */
    public int editMode;
    public ArrayList<CollageInfo> collageList;
    public CollageInfo watermarkCollage;
    /**
     * Fixed at 290dp in initViews. showFragment and setProgress2 use it as the menu panel height.
     */
    public int bottomHeight;
    /**
     * Cover text and sticker layers, seeded from the incoming cover. Edits change these lists, not
     * coverInfo, until save writes them back.
     */
    public ArrayList<WordInfo> wordInfos = new ArrayList<>();
    public ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
    /**
     * The item a fragment is editing but has not committed yet, set by updateItem. needPayAny and
     * getPayItems count it, so a paid choice that is not yet confirmed still shows the VIP tip.
     */
    public Object tempOperObj = null;
    /**
     * Purchase options from the presenter. While this list is empty, showVipDialog requests the
     * options instead of showing the dialog.
     */
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();

    /**
     * True while the user drags the timeline. applyEdits and scrollToPosition clear it, so
     * onPreviewBuilt can tell whether a drag happened during the rebuild delay.
     */
    public boolean isFingerScrolling = false;

    /**
     * 记录显示过的状态
     */
    public Map<String, Integer> visibleTipsMap = new HashMap<>();

    /**
     * Opens this screen for a result. The scenes travel through IntentCache under
     * "intent_extra_scene" rather than in the intent, and onDestroy clears that cache. A null list
     * is left out of the bundle, so the matching field reads back as null. The context is cast to
     * Activity, so it must be one.
     */
    public static void launch(Context context, List<Scene> sceneList,
                              ArrayList<EffectObject> mEffectList, int mediaId, ArrayList<CaptionObject> captionList, List<CaptionLiteObject> liteStickerList, ArrayList<GraffitiInfo> graffitiList, ArrayList<MosaicObject> mosaicList,
                              int editMode, ArrayList<CollageInfo> collageList, CollageInfo waterMarkCollage,
                              float asp, MediaCoverInfo coverInfo, int requestCode) {
        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtra("asp", asp);
        intent.putExtra("extra_cover", coverInfo);
        IntentCache.getInstance().put("intent_extra_scene", sceneList);

        Bundle extras = new Bundle();
        if (null != mEffectList) {
            extras.putParcelableArrayList("extra_effect", mEffectList);
        }
        extras.putInt("extra_mv_id", mediaId);
        if (null != captionList) {
            extras.putParcelableArrayList("extra_caption", captionList);
        }
        if (null != liteStickerList) {
            // The list is cast to ArrayList for the bundle, so callers must pass an ArrayList
            // instance here.
            extras.putParcelableArrayList("extra_sticker", (ArrayList) liteStickerList);
        }
        if (null != graffitiList) {
            extras.putParcelableArrayList("extra_graffiti", graffitiList);
        }
        if (null != mosaicList) {
            extras.putParcelableArrayList("extra_mosaic", mosaicList);
        }
        extras.putInt("extra_edit_mode", editMode);
        if (null != collageList) {
            extras.putParcelableArrayList("extra_collages", collageList);
        }
        if (null != waterMarkCollage) {
            extras.putParcelable("extra_water_mark", waterMarkCollage);
        }
        intent.putExtras(extras);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 视频暂停播放
     */
    public final void pauseVideo() {
        // videoView becomes null in onDestroy; this guard lets late callbacks call pauseVideo
        // without effect.
        if (videoView == null) {
            return;
        }
        videoView.pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        Intent intent = getIntent();
        // The incoming cover is kept as read. coverInfo is a new object filled from it by setData,
        // and the exit dialog swaps the original back in.
        originalCoverInfo = (MediaCoverInfo) intent.getParcelableExtra("extra_cover");
        coverInfo = new MediaCoverInfo();
        coverInfo.setData(originalCoverInfo);
        if (coverInfo.getWordInfoList() != null) {
            wordInfos.addAll(coverInfo.getWordInfoList());
        }
        if (coverInfo.getStickerList() != null) {
            stickerInfos.addAll(coverInfo.getStickerList());
        }
        // With the photo path cleared, photo-mode save falls back to the existing cover path
        // unless a photo is cropped in this session. deleteCover likewise clears photo fields only
        // after such a crop.
        coverInfo.setPhotoPath(null);
        aspectRatio = intent.getFloatExtra("asp", aspectRatio);
        List<Scene> scenes = IntentCache.getInstance().get("intent_extra_scene");
        // Without scenes there is nothing to preview, so the screen closes before any view is set
        // up.
        if (null != scenes && scenes.size() > 0) {
            sceneList.addAll(scenes);
        } else {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        effectList = bundle.getParcelableArrayList("extra_effect");
        bundle.getInt("extra_mv_id");
        captionList = bundle.getParcelableArrayList("extra_caption");
        liteStickerList = bundle.getParcelableArrayList("extra_sticker");
        graffitiList = bundle.getParcelableArrayList("extra_graffiti");
        mosaicList = bundle.getParcelableArrayList("extra_mosaic");
        editMode = bundle.getInt("extra_edit_mode");
        collageList = bundle.getParcelableArrayList("extra_collages");
        watermarkCollage = (CollageInfo) bundle.getParcelable("extra_water_mark");

        // The order matters: views must exist before listeners attach. init triggers the first
        // refreshPreview, so the playback listener from setupListeners is already in place when
        // the player prepares.
        initViews();
        setupListeners();
        init();
        setupZoom();
    }

    /**
     * 请求购买所需东西列表
     */
    public List<Integer> getPayItems() {
        // Builds the VIP item types shown in the dialog: 31 for stickers, 30 for text and 78 for
        // flower text. The committed lists are checked first and the pending tempOperObj second,
        // with flags so a type is added once. Example: no paid committed items and a pending
        // WordInfo that is paid and has paid flower text gives [30, 78].
        List<Integer> list = new ArrayList<>();
        boolean addSticker = false;
        boolean addText = false;
        boolean addWord = false;
        if (hasStickerNeedPay()) {
            list.add(31);
            addSticker = true;
        }
        if (hasWordNeedPay()) {
            list.add(30);
            addText = true;
        }
        if (hasFlowerTextNeedPay()) {
            list.add(78);
            addWord = true;
        }
        // A pending sticker adds 31 only if the committed stickers did not already add it.
        if (tempOperObj instanceof StickerInfo && ((StickerInfo) tempOperObj).isNeedPay() && !addSticker) {
            list.add(31);
        }
        if (tempOperObj instanceof WordInfo) {
            if (((WordInfo) tempOperObj).isNeedPay() && !addText) {
                list.add(30);
            }
            if (((WordInfo) tempOperObj).getFlowerTextInfo() != null && ((WordInfo) tempOperObj).getFlowerTextInfo().isNeedPay() && !addWord) {
                list.add(78);
            }
        }
        return list;
    }

    /**
     * 初始化界面变量
     */
    public final void initViews() {
        // The proportion becomes 0.46 on sw360 layouts whose screen is at most 1400 px tall.
        String heightProStr = getResources().getString(R.string.edit_main_bottom_height_proportion);
        float heightPro = SafeParser.toFloat(heightProStr);
        if ("sw360".equals(getResources().getString(R.string.values_sw)) && DisplayUtil.getScreenHeight() <= 1400) {
            heightPro = 0.46f;
        }
        if (StartupFlags.initialized) {
            UiLogger.logLink("bottom height pro " + heightPro + " " + getResources().getString(R.string.values_sw));
        }
        bottomHeight = DisplayUtil.dpToPx(290f);
        maskView = findViewById(R.id.rlTop);
        vipTipsView = findViewById(R.id.viewVipTips);
        vipTipsView.setOnClickListener(this);
        menuFragmentView = findViewById(R.id.ll_menu_fragment);
        undoButton = findViewById(R.id.btn_undo);
        // Undo and redo start disabled; pushUndo, undo and restoreState enable them as the stacks
        // fill.
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(this);
        reductionButton = findViewById(R.id.btn_reduction);
        reductionButton.setEnabled(false);
        reductionButton.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();

        findViewById(R.id.ivCancel).setOnClickListener(this);
        findViewById(R.id.ivSure).setOnClickListener(this);
        findViewById(R.id.llCrop).setVisibility(View.GONE);
        coverImage = findViewById(R.id.iv_cover);
        timelineScroll = findViewById(R.id.hsv_timeline);
        thumbnailGroup = findViewById(R.id.thumbnail);
        container = findViewById(R.id.linear_container);
        previewFrame = findViewById(R.id.pfl_video);
        videoView = findViewById(R.id.view_video);
        // When ShareUtils.isAvailable() reports true, the video view draws in a software layer.
        if (ShareUtils.isAvailable()) {
            videoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        coverLayout = findViewById(R.id.rl_cover);
        smallCover = findViewById(R.id.iv_small_cover);
        editLayout = findViewById(R.id.ll_edit);
        scrollLayout = findViewById(R.id.ll_scroll);
        initMenuViews();
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        smallCover.setOnClickListener(this);
        // Every one-finger event, moves included, runs the sticker and text hit test.
        // handleTouchSelect returns at once while a fragment is open, so the first hit opens an
        // editor and later events do nothing. Returning false lets the touch continue to other
        // handlers.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiLogger.logLink("################# onTouch:" + event.getPointerCount());
                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    CoverActivity.this.handleTouchAt(x, y);
                }
                return false;
            }
        });
        timelineScroll.setScrollViewListener(new ScrollInterceptor() {
            @Override
            public boolean isIntercept() {
                return false;
            }

            @Override
            public void onActionDown() {

            }

            @Override
            public void onScrollChanged(int l, boolean isFinger, boolean defaults) {
                // A finger drag pauses playback and marks the drag; applyEdits or scrollToPosition
                // clear the mark later.
                if (isFinger) {
                    isFingerScrolling = true;
                    pauseVideo();
                }
                if (!isVideoPlaying()) {
                    UiLogger.logLink("################# onTouch isFinger:" + isFingerScrolling);
                    // Only a drag moves playPosition and seeks. App scrolls made by
                    // scrollToPosition only refresh the thumbnails at the stored position.
                    if (CoverActivity.this.isFingerScrolling) {
                        playPosition = timelineScroll.getProgress();
                        seekToTime(timelineScroll.getProgress());
                    }
                    thumbnailGroup.onGetPosition(playPosition, false);
                    // defaults selects the seek-style thumbnail load; otherwise the loader runs
                    // with mode 2.
                    if (defaults) {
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
        // Picked colours go to the text fragment with selectedIndex; while any other fragment is
        // open they are ignored.
        colorPicker.setListener(new ColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                if (currentFragment instanceof SubTextFragment) {
                    UiLogger.logLink("############### ccc:" + color);
                    ((SubTextFragment) currentFragment).onColorChanged(color, selectedIndex);
                }
            }
        });
    }

    /**
     * 播放器及缩略图监听
     */
    public final void setupListeners() {
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        videoView.setOnPlaybackListener(new PlayerListener.Listener() {
            @Override
            public void onPlayStateChanged(int position, boolean force) {
                // Moves the thumbnails and the timeline to the player position only while a play
                // was requested or force is set, and while the activity is not finishing or
                // destroyed.
                if (videoView != null && (videoView.isPlayRequested() || force)
                        && !isFinishing() && !isDestroyed()) {
                    thumbnailGroup.startLoadPicture();
                    thumbnailGroup.onGetPosition(position, false);
                    timelineScroll.appScrollTo(timelineScroll.getScrollX(position), false);
                }
            }

            @Override
            public boolean onError(int what, int extra) {
                Log.e(TAG, "onPlayerError: " + what + ">>>" + extra);
                return super.onError(what, extra);
            }

            @Override
            public void onPrepared() {
                // The player's duration replaces the scene sum that applyEdits set.
                totalDuration = EditorUtils.secondsToMillis(virtualVideo.getDurationSeconds());
                // Only the first prepare after launch jumps to the saved cover time. Later
                // rebuilds keep the position the user chose.
                if (playPosition < 0) {
                    UiLogger.logLink("#################### onPlayerPrepared mDuration:"
                            + EditorUtils.secondsToMillis(coverInfo.getCoverTime()) + ",mPosition:" + playPosition);
                    scrollToPosition(EditorUtils.secondsToMillis(coverInfo.getCoverTime()));
                    playPosition = EditorUtils.secondsToMillis(coverInfo.getCoverTime());
                }
                UiLogger.logLink("#################### onPlayerPrepared 333 mDuration:"
                        + EditorUtils.secondsToMillis(coverInfo.getCoverTime()) + ",mPosition:" + playPosition);
            }

            @Override
            public void onCompletion() {

            }
        });
        thumbnailGroup.setBase(true);
        thumbnailGroup.setListener(new OnSimpleThumbNailListener() {
            @Override
            public float getCurrentItemTime() {
                // Thumbnail spacing follows the shared zoom factor that setupZoom adjusts.
                return ScreenConfig.zoomTime;
            }

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }

            @Override
            public void onLongBegin(int index) {
                pauseVideo();
            }

            @Override
            public void onLongSort(int from, int to) {
                pauseVideo();
            }

            @Override
            public void onSeekTo(int position, int index, boolean fromUser) {
                seekToTime(position);
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }
        });
    }

    /**
     * Pinch zoom on the thumbnail strip scales ScreenConfig.zoomTime from its value at touch down
     * and clamps it to [0.2, maxZoomTime]. It then resizes the strip and scrolls back to the time
     * held at touch down. Example: base 1.0 and a pinch factor of 0.1 give 0.1, which is clamped
     * to 0.2.
     */
    public final void setupZoom() {
        EditZoomRelativeLayout rlThumbnail = (EditZoomRelativeLayout) findViewById(R.id.rl_thumbnail);
        rlThumbnail.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Per-gesture state captured in onDown, so every onZoom of a gesture scales from the
            // same base and returns to the same time.
            public int downPosition = 0;
            public float baseZoom = 1.0f;

            @Override
            public void onZoom(double zoom) {
                float zoomTime = (float) (baseZoom * zoom);
                ScreenConfig.setZoomTime(Math.max(0.2f, Math.min(ScreenConfig.maxZoomTime, zoomTime)));
                thumbnailGroup.zoomChange();
                updateTimeline(totalDuration);
                scrollToPosition(downPosition);
            }

            @Override
            public void onDown() {
                thumbnailGroup.zoomStart();
                pauseVideo();
                baseZoom = ScreenConfig.zoomTime;
                downPosition = getCurrentPositionMs();
            }

            @Override
            public void onUp() {
                thumbnailGroup.sortEnd();
            }

            @Override
            public void onOtherAction(MotionEvent event) {
                thumbnailGroup.cancelLongPress();
            }
        });
    }

    /**
     * Rebuilds the whole preview: the existing VirtualVideo is reset and applyEdits adds the
     * content again in the callback. reset true also adds the project's effects, captions,
     * stickers, graffiti, mosaics, collages and watermark again. false adds only the scenes and
     * the cover text and stickers.
     */
    public final void refreshPreview(boolean reset) {
        if (videoView == null) {
            return;
        }
        // Created lazily on first use; onDestroy sets it back to null.
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        videoView.setPreviewAspectRatio(aspectRatio);
        previewFrame.setAspectRatio(aspectRatio);
        // The flag travels in a one-element array because applyEdits may clear it from inside the
        // callback.
        boolean[] resetFlags = {reset};
        virtualVideo.resetWithCallback(() -> applyEdits(resetFlags));
    }

    /**
     * checked opens the colour picker over a still frame at the current position, and does nothing
     * if the picker is already visible. unchecked hides the picker and releases its resources.
     */
    @Override
    public void setFocus(final int index, boolean checked) {
        if (checked) {
            if (colorPicker.getVisibility() == View.VISIBLE) {
                return;
            }
            // The snapshot is rendered on the heavy thread pool; showFrameCover then posts the
            // view work back through handler.
            ThreadPoolUtils.executeHeavy(new Runnable() {
                @Override
                public void run() {
                    // getTrackCount returns 0 in this class, so the first scene's first media
                    // object supplies the crop rectangle.
                    int currentIndex = getTrackCount();
                    MediaObject mediaObject = (MediaObject) sceneList.get(currentIndex).getMediaObjects().get(0);
                    RectF rect = mediaObject.copy().getShowRectCopy();
                    // A missing or empty show rect means the whole frame, in normalised 0..1
                    // units.
                    if (rect == null || rect.isEmpty()) {
                        rect = new RectF(0, 0, 1, 1);
                    }
                    // Example: a rect width of 0.5 on a 1080 px container asks for a 540 px wide
                    // snapshot. A zero-size container stops the work.
                    int width = (int) (rect.width() * container.getWidth());
                    int height = (int) (rect.height() * container.getHeight());
                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    Bitmap snapshot = virtualVideo.getSnapshot(CoverActivity.this, getCurrentPositionMs(), width, height);
                    if (snapshot == null) {
                        return;
                    }
                    showFrameCover(snapshot, index);
                }
            });
        } else {
            colorPicker.setVisibility(View.GONE);
            colorPicker.hideCycleNow();
            colorPicker.recycler();
        }
    }

    @Override
    public void setProgress2(int mTotalSeconds) {
        // Expands the menu panel to bottomHeight now and positions it 100 ms later through
        // adjustMenuFragmentY.
        menuFragmentView.setSelected(true);
        menuFragmentView.getLayoutParams().height = bottomHeight;
        menuFragmentView.postDelayed(() -> adjustMenuFragmentY(), 100L);
    }

    private void adjustMenuFragmentY() {
        // Y is the fragment area's height minus the panel height, so the panel's bottom meets the
        // area's bottom. Example: an area of 1600 px and a panel of 870 px give y 730.
        menuFragmentView.setY(findView(R.id.fragment).getHeight() - bottomHeight);
    }

    private void adjustMenuFragmentHeight() {
        // Same placement as adjustMenuFragmentY; showFragment schedules it after resizing the
        // panel.
        menuFragmentView.setY(findView(R.id.fragment).getHeight() - bottomHeight);
    }

    /**
     * Fits the snapshot inside the container, keeping the media's aspect ratio, and centres it.
     * Example: container 1080x1920 and media 1920x1080. Since 0.5625 is below 1.78, the height
     * becomes 1080*1080/1920 = 607 and the width stays 1080. The vertical offset is (1920-607)/2 =
     * 656.
     */
    public void showFrameCover(final Bitmap snapshot, int index) {
        // Stored before posting, so the colour callback sends this index.
        selectedIndex = index;
        // setFocus calls this from a worker thread, so the view changes are posted to handler,
        // which was created with the activity on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int currentIndex = getTrackCount();
                MediaObject mediaObject = (MediaObject) sceneList.get(currentIndex).getMediaObjects().get(0);
                int originalWidth = mediaObject.getWidth();
                int originalHeight = mediaObject.getHeight();
                int dstHeight, dstWidth;
                int containerWidth = container.getWidth();
                int containerHeight = container.getHeight();
                dstWidth = container.getWidth();
                dstHeight = container.getHeight();
                if (containerWidth * 1.0f / containerHeight > originalWidth * 1.0f / originalHeight) {
                    dstWidth = originalWidth * dstHeight / originalHeight;
                } else {
                    dstHeight = originalHeight * dstWidth / originalWidth;
                }
                Bitmap scaleBitmap = ImageSaver.scaleBitmap(snapshot, dstWidth, dstHeight);
                colorPicker.setOriginalDrawable(scaleBitmap, mediaObject.getShowAngle(), dstWidth, dstHeight,
                        dstWidth == containerWidth ? 0.0f : (containerWidth - dstWidth) / 2,
                        dstHeight == containerHeight ? 0.0f : (containerHeight - dstHeight) / 2);
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setIsShowAlways(true);
                colorPicker.showCycleNow();
                colorPicker.setIsShowAlways(false);
            }
        });
    }

    /**
     * 显示退出确认弹窗
     */
    public final void showExitDialog() {
        // Confirming discards the session by putting the original cover object back, then leaves
        // through onBackPressed. A result is sent only if isCoverChanged was already set, for
        // instance after a photo crop.
        Dialogs.showWithTitleRes(this,
                R.string.cover_txt_edit1,
                R.string.cover_txt_edit,
                R.string.index_btn_confirm,
                R.string.index_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        coverInfo = originalCoverInfo;
                        onBackPressed();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * 处理触摸结果
     */
    public final void handleTouchAt(float x, float y) {
        handleTouchSelect(x, y, true);
    }

    /**
     * Commits a text or sticker coming back from its fragment. An entry with the same id is
     * replaced in place; otherwise the object is appended. recordUndo runs before the list
     * changes, so the snapshot holds the state before this edit. Objects of other types are
     * ignored.
     */
    @Override
    public void onDataChanged(Object object) {
        if (object instanceof WordInfo) {
            boolean isAdd = true;
            WordInfo wordInfo = (WordInfo) object;
            int index = 0;
            for (WordInfo info : wordInfos) {
                if (info.getId() == wordInfo.getId()) {
                    isAdd = false;
                    break;
                }
                index++;
            }
            if (isAdd) {
                // The undo toast labels this as an add under type 30, shown as text by
                // buildUndoMessage.
                recordUndo(30, addText);
                wordInfos.add(wordInfo);
            } else {
                recordUndo(30, adjustText);
                wordInfos.set(index, wordInfo);
            }
            // Checks the VIP tip again; type 30 is reported once while paid items remain.
            postVipTips(30, false);
        } else if (object instanceof StickerInfo) {
            boolean isAdd = true;
            StickerInfo stickerInfo = (StickerInfo) object;
            int index = 0;
            for (StickerInfo info : stickerInfos) {
                if (info.getId() == stickerInfo.getId()) {
                    isAdd = false;
                    break;
                }
                index++;
            }
            if (isAdd) {
                recordUndo(31, addText);
                stickerInfos.add(stickerInfo);
            } else {
                recordUndo(31, adjustText);
                stickerInfos.set(index, stickerInfo);
            }
            postVipTips(31, false);
        }
    }

    /**
     * Removes the first entry with a matching id. The undo entry is recorded before the search,
     * even when nothing matches, and the preview is rebuilt only when something was removed. Any
     * object that is not a WordInfo gets the sticker label 31 in the undo entry.
     */
    @Override
    public void onItemRemoved(Object obj) {
        // The pending item is cleared first, so a deleted paid item no longer counts in
        // needPayAny.
        tempOperObj = null;
        UiLogger.logLink("###################### onDelCoverData:mTempOperObj:" + tempOperObj);
        boolean isText = obj instanceof WordInfo;
        recordUndo(isText ? 30 : 31, deleteText);
        if (isText) {
            WordInfo wordInfo = (WordInfo) obj;
            boolean isContain = false;
            int index = 0;
            for (WordInfo info : wordInfos) {
                if (info.getId() == wordInfo.getId()) {
                    isContain = true;
                    wordInfos.remove(index);
                    break;
                }
                index++;
            }
            if (isContain) {
                refreshPreview(true);
            }
            postVipTips(30, false);
        } else if (obj instanceof StickerInfo) {
            StickerInfo stickerInfo = (StickerInfo) obj;
            boolean isContain = false;
            int index = 0;
            for (StickerInfo info : stickerInfos) {
                if (info.getId() == stickerInfo.getId()) {
                    isContain = true;
                    stickerInfos.remove(index);
                    break;
                }
                index++;
            }
            if (isContain) {
                // Deleting a sticker also closes the open fragment; deleting a text leaves it
                // open.
                hideFragment();
                refreshPreview(true);
            }
            postVipTips(31, false);
        }
    }

    /**
     * 保存
     */
    public final void save() {
        // Chooses one of three paths. Video mode, or any existing text or sticker, renders a frame
        // on a worker thread. Photo mode without overlays builds the cover from the chosen photo
        // or the existing cover path. Any other case clears the cover. The edited lists go back
        // into coverInfo first and isCoverChanged is set, so each completed path returns a result
        // through onBackPressed.
        coverInfo.setWordInfoList(wordInfos);
        coverInfo.setStickerList(stickerInfos);
        tempOperObj = null;
        isCoverChanged = true;
        if ((saveMode == 1) ||
                ((wordInfos != null && wordInfos.size() > 0) || (stickerInfos != null && stickerInfos.size() > 0))) {
            pauseVideo();
            DialogToastUtils.showProgressWithMessage(this, getString(R.string.loading));
            AgentEvent.report("cover_video_save");
            ThreadPoolUtils.executeHeavy(new Runnable() {
                @Override
                public void run() {
                    if (virtualVideo == null) {
                        DialogToastUtils.dismissProgress();
                        return;
                    }
                    Size videoSize = new Size(0, 0);
                    // The render size keeps the preview ratio with the long side at the screen
                    // width. Example with a 1080 px screen: ratio 1.5 gives 1080x720, ratio 0.5
                    // gives 540x1080, and ratio 1 takes the else branch, giving 1080x1080.
                    if (aspectRatio > 1) {
                        videoSize.setWidth(ScreenConfig.screenWidth);
                        videoSize.setHeight((int) (ScreenConfig.screenWidth / aspectRatio));
                    } else {
                        videoSize.setWidth((int) (ScreenConfig.screenWidth * aspectRatio));
                        videoSize.setHeight(ScreenConfig.screenWidth);
                    }
                    UiLogger.logLink("getVideoCurrentPosition() " + getCurrentPositionMs());
                    // Renders the frame at the current position with everything now in the
                    // VirtualVideo, cover text and stickers included.
                    Bitmap bitmap = virtualVideo.getSnapshotAt(CoverActivity.this, getCurrentPositionMs(), videoSize.getWidth(), videoSize.getHeight(), true);
                    if (virtualVideo == null || bitmap == null) {
                        DialogToastUtils.dismissProgress();
                        return;
                    }
                    String filePath = buildCoverPath();
                    try {
                        if (!ImageSaver.saveBitmap(bitmap, filePath, false)) {
                            DialogToastUtils.dismissProgress();
                            return;
                        }
                        bitmap.recycle();
                        // With overlays, the saved frame becomes a still image cover rather than a
                        // video-time cover, so the cover time is reset to 0.
                        if ((wordInfos != null && wordInfos.size() > 0) || (stickerInfos != null && stickerInfos.size() > 0)) {
                            if (wordInfos != null && wordInfos.size() > 0) {
                                AgentEvent.report("cover_stickers_use");
                            }
                            if (stickerInfos != null && stickerInfos.size() > 0) {
                                AgentEvent.report("cover_text_use");
                            }
                            // The image fills the whole frame (the 0..1 rect) for
                            // ScreenConfig.defaultCoverSeconds, converted to milliseconds.
                            CaptionLiteObject liteObject = new CaptionLiteObject(filePath);
                            liteObject.setShowRect(new RectF(0, 0, 1, 1));
                            liteObject.setTimeline(0, (long) (ScreenConfig.defaultCoverSeconds * 1000));
                            coverInfo.setCover(liteObject);
                            coverInfo.setCoverVideo(false);
                            coverInfo.setCoverTime(0);
                            coverInfo.setChange(true);
                            // For a video-frame cover, the project's own captions and stickers are
                            // removed and the frame is rendered again. That second image goes to
                            // the old and crop paths. When a photo was chosen, its own source path
                            // is kept instead.
                            if (TextUtils.isEmpty(oldPhotoPath) && selectedMenu == R.id.btn_menu_video) {
                                if (captionList != null) {
                                    for (CaptionObject captionObject : captionList) {
                                        virtualVideo.removeCaption(captionObject);
                                    }
                                }
                                if (liteStickerList != null) {
                                    for (CaptionLiteObject captionLiteObject : liteStickerList) {
                                        virtualVideo.removeSticker(captionLiteObject);
                                    }
                                }
                                Bitmap bg = virtualVideo.getSnapshotAt(CoverActivity.this, getCurrentPositionMs(), videoSize.getWidth(), videoSize.getHeight(), true);
                                String path = "";
                                if (bg != null) {
                                    path = buildOldCoverPath();
                                    try {
                                        if (!ImageSaver.saveBitmap(bg, path, false)) {
                                            path = "";
                                        }
                                        bg.recycle();
                                    } catch (Exception e) {
                                    }
                                }
                                // The same clean path serves as both original and crop source. It
                                // is "" when the second snapshot or its save fails.
                                coverInfo.setPhotoOldPath(path);
                                coverInfo.setPhotoOldCorpPath(path);
                            } else if (!TextUtils.isEmpty(oldPhotoPath)){
                                coverInfo.setPhotoOldPath(oldPhotoPath);
                            }
                            onBackPressed();
                        } else {
                            // Video mode without overlays: the handler records a video-time cover
                            // on the main thread and leaves from there.
                            handler.obtainMessage(2, filePath).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogToastUtils.dismissProgress();
                    }
                }
            });
        } else if (saveMode == 2) {
            pauseVideo();
            AgentEvent.report("cover_photo_save");
            String filePath = coverInfo.getPhotoPath();
            if (!TextUtils.isEmpty(filePath)) {
                CaptionLiteObject liteObject = new CaptionLiteObject(filePath);
                liteObject.setShowRect(new RectF(0, 0, 1, 1));
                liteObject.setTimeline(0, (long) (ScreenConfig.defaultCoverSeconds * 1000));
                coverInfo.setCover(liteObject);
            } else {
                if (!TextUtils.isEmpty(coverInfo.getCoverPath())) {
                    try {
                        CaptionLiteObject liteObject = new CaptionLiteObject(coverInfo.getCoverPath());
                        liteObject.setShowRect(new RectF(0, 0, 1, 1));
                        liteObject.setTimeline(0, (long) (ScreenConfig.defaultCoverSeconds * 1000));
                        coverInfo.setCover(liteObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    coverInfo.setCover(null);
                }
            }
            coverInfo.setCoverVideo(false);
            coverInfo.setCoverTime(0);
            coverInfo.setChange(true);
            onBackPressed();
        } else {
            // With no save mode set and no overlays, the cover is cleared.
            coverInfo.setCover(null);
            coverInfo.setCoverVideo(false);
            coverInfo.setCoverTime(0);
            coverInfo.setChange(true);
            onBackPressed();
        }
    }

    public final String buildCoverPath() {
        // Each call asks PathUtils for a new temporary jpg path. buildOldCoverPath does the same
        // for the frame rendered without project overlays.
        return PathUtils.createTempPath("Temp_virtual_cover", "jpg");
    }

    public final String buildOldCoverPath() {
        return PathUtils.createTempPath("Temp_virtual_cover_old", "jpg");
    }

    /**
     * 将贴纸和文字加到编辑上
     */
    private void applyEdits(boolean[] reset) {
        // Runs as the reset callback of refreshPreview and rebuilds the timeline content.
        // totalDuration starts at 0 and sums the durations of the scenes that are added.
        totalDuration = 0;
        if (selectedMenu == R.id.btn_menu_cover) {
            Scene scene = new Scene();
            String coverPath;
            // A cropped photo path wins over the plain cover path. When it is set, the project
            // overlays are left out, whatever refreshPreview asked for.
            if (TextUtils.isEmpty(coverInfo.getPhotoOldCorpPath())) {
                coverPath = coverInfo.getCoverPath();
            } else {
                coverPath = coverInfo.getPhotoOldCorpPath();
            }
            if (!TextUtils.isEmpty(coverInfo.getPhotoOldCorpPath())) {
                reset[0] = false;
            }
            // When the chosen image file is missing, the video scenes are used instead.
            if (FileUtils2.pathExists(coverPath)) {
                UiLogger.logDebug(TAG, "loadVideo imgPath:" + coverPath);
                MediaObject mediaObject = new MediaObject(coverPath, MediaType.MEDIA_IMAGE_TYPE);
                // The still image lasts as long as all scenes together, as given by getDuration.
                mediaObject.setIntrinsicDurationMillis(getDuration());
                mediaObject.setTimeRange(0.0f, mediaObject.getIntrinsicDuration());
                scene.replaceMediaObject(mediaObject);
                virtualVideo.addScene(scene);
                totalDuration = (int) (totalDuration + scene.getDurationMillis());
            } else {
                for (Scene item : sceneList) {
                    virtualVideo.addScene(item);
                    totalDuration = (int) (totalDuration + item.getDurationMillis());
                }
            }
        } else {
            for (Scene item : sceneList) {
                virtualVideo.addScene(item);
                totalDuration = (int) (totalDuration + item.getDurationMillis());
            }
        }
        // The caller's project overlays are layered on only for a reset build; the watermark is
        // skipped when editMode is 10.
        if (reset[0]) {
            if (effectList != null && effectList.size() > 0) {
                for (EffectObject effect : effectList) {
                    virtualVideo.addEffect(effect);
                }
            }
            if (captionList != null && captionList.size() > 0) {
                for (CaptionObject captionObject : captionList) {
                    virtualVideo.addCaption(captionObject);
                }
            }
            if (liteStickerList != null && liteStickerList.size() > 0) {
                for (CaptionLiteObject liteSticker : liteStickerList) {
                    virtualVideo.addSticker(liteSticker);
                }
            }
            if (graffitiList != null && graffitiList.size() > 0) {
                for (GraffitiInfo graffitiInfo : graffitiList) {
                    virtualVideo.addSticker(graffitiInfo.getLiteObject());
                }
            }
            if (mosaicList != null && mosaicList.size() > 0) {
                int size = mosaicList.size();
                for (int i = 0; i < size; i++) {
                    virtualVideo.addMosaic(mosaicList.get(i));
                }
            }
            // Collages are copied into a new list before their media objects are added.
            ArrayList<CollageInfo> collages = new ArrayList<>();
            if (collageList != null && collageList.size() > 0) {
                collages.addAll(collageList);
            }
            for (CollageInfo info : collages) {
                virtualVideo.addMedia(info.getMediaObject());
            }
            if (editMode != 10) {
                if (watermarkCollage != null) {
                    WatermarkObject watermark = watermarkCollage.getWatermarkObject();
                    if (watermark != null) {
                        virtualVideo.addWatermark(watermark, false);
                    }
                }
            }
        }
        // Cover text and stickers are added on every build, with each text set to
        // CaptionObject.MODE_MULTI.
        if (wordInfos != null && wordInfos.size() > 0) {
            for (WordInfo wordInfo : wordInfos) {
                wordInfo.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                virtualVideo.addCaption(wordInfo.getCaptionObject());
            }
        }
        if (stickerInfos != null && stickerInfos.size() > 0) {
            for (StickerInfo stickerInfo : stickerInfos) {
                CaptionLiteObject liteObject = stickerInfo.getLiteObject();
                // 封面只保留第一帧
                if (liteObject.getFrames() != null && liteObject.getFrames().size() > 1) {
                    liteObject.setFrames(liteObject.getFrames().subList(0, 1));
                }
                virtualVideo.addSticker(liteObject);
            }
        }
        // A finger scroll before this rebuild is over. One during the wait below sets the flag again.
        isFingerScrolling = false;
        // The timeline is resized to the new totalDuration before the build.
        updateTimeline(totalDuration);
        try {
            virtualVideo.build(videoView);
            // 300 ms after the build, onPreviewBuilt restores the play position.
            videoView.postDelayed(() -> onPreviewBuilt(), 300L);
        } catch (Exception e) {
        }
    }

    private void onPreviewBuilt() {
        // If a drag happened during the delay, seeking to its position is enough. Otherwise a set
        // position is sought; an unset one (-1) scrolls to the start, since scrollToPosition
        // clamps it to 0. The preview is then redrawn.
        if (videoView != null && !isDestroyed() && !isFinishing()) {
            if (isFingerScrolling) {
                seekToTime(playPosition);
            } else {
                if (playPosition >= 0) {
                    seekToTime(playPosition);
                } else {
                    scrollToPosition(playPosition);
                }
                UiLogger.logDebug(TAG, "mPosition :" + playPosition);
                videoView.refreshPreview();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return getCurrentPositionMs();
    }

    @Override
    public int getDuration() {
        // Sums each scene's getDuration converted by EditorUtils.secondsToMillis. It can differ
        // from totalDuration, which comes from getDurationMillis or from the player.
        int length = 0;
        for (Scene item : sceneList) {
            length += EditorUtils.secondsToMillis(item.getDuration());
        }
        return length;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public void setVisibleState(boolean originFile, boolean isSelect) {
        // Closes the open fragment and pushes the current state of each cover sticker and text
        // into the VirtualVideo without a rebuild. It then checks the VIP tip again and drops the
        // pending item.
        hideFragment();

        if (stickerInfos != null && stickerInfos.size() > 0) {
            for (StickerInfo stickerInfo : stickerInfos) {
                virtualVideo.updateSticker(stickerInfo.getLiteObject());
            }
        }
        if (wordInfos != null && wordInfos.size() > 0) {
            for (WordInfo wordInfo : wordInfos) {
                wordInfo.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                virtualVideo.updateCaption(wordInfo.getCaptionObject());
            }
        }
        postVipTips(0, false);
        tempOperObj = null;
    }

    /**
     * 回退记录添加
     *
     * @param moduleId 类型
     * @param text     类型描述
     */
    public final void recordUndo(int moduleId, String text) {
        // Records a new user change, so the redo history is dropped.
        pushUndo(true, moduleId, text);
    }

    /**
     * 回退记录添加
     *
     * @param clearRedo 是否清空重做记录
     * @param position  类型
     * @param text      类型描述
     */
    public final void pushUndo(boolean clearRedo, int position, String text) {
        // Snapshots the current lists, built from clone of each text and toNew of each sticker,
        // and pushes the snapshot at the head of undoStack. Redo is disabled here; restoreState
        // enables it again while entries remain.
        undoButton.setEnabled(true);

        ArrayList<WordInfo> tempWord = new ArrayList<>();
        ArrayList<StickerInfo> tempSticker = new ArrayList<>();
        for (WordInfo wordInfo : wordInfos) {
            tempWord.add(wordInfo.clone());
        }
        for (StickerInfo stickerInfo : stickerInfos) {
            tempSticker.add(stickerInfo.toNew());
            UiLogger.logLink("###################### addUndo1:" + stickerInfo.getId());
        }
        UndoState undoState = new UndoState(position, text, tempWord, tempSticker);
        undoStack.push(undoState);
        reductionButton.setEnabled(false);
        // restoreState passes false so the remaining redo entries survive.
        if (clearRedo) {
            redoStack.clear();
        }
    }

    /**
     * 恢复状态
     */
    public final void restoreState() {
        // Redo: the current state is pushed onto the undo stack without clearing redo. The newest
        // redo snapshot is then applied and announced in a toast.
        if (redoStack.size() == 0) {
            reductionButton.setEnabled(false);
            return;
        }
        UndoState redState = redoStack.pollFirst();
        pushUndo(false, redState.position, redState.text);
        applyUndoState(redState);
        // pushUndo disabled redo above; this enables it again when entries remain.
        reductionButton.setEnabled(redoStack.size() != 0);
        ToastUtil.showText(buildUndoMessage(getResources().getString(R.string.index_txt_restore, ""), redState.position, redState.text));
    }

    /**
     * 应用状态
     *
     * @param undoState 状态
     */
    public final void applyUndoState(UndoState undoState) {
        // Replaces both lists with the snapshot's entries, which then become the live objects, and
        // rebuilds the preview with the project overlays.
        wordInfos.clear();
        wordInfos.addAll(undoState.wordInfos);
        stickerInfos.clear();
        stickerInfos.addAll(undoState.stickerInfos);
        refreshPreview(true);
    }

    /**
     * 构建回退/重做名称
     *
     * @param head     头
     * @param position 类型
     * @param text     类型描述
     */
    public final String buildUndoMessage(String head, int position, String text) {
        // Joins the head, a type label and the action text. Type 30 adds the text label, 31 the
        // sticker label, and any other type adds nothing, so the result is head, the label, "·"
        // and the text.
        StringBuilder builder = new StringBuilder();
        builder.append(head);
        if (position == 30) {
            builder.append(getResources().getString(R.string.index_txt_text));
        } else if (position == 31) {
            builder.append(getResources().getString(R.string.index_txt_sticker));
        }
        builder.append("·").append(text);
        return builder.toString();
    }

    /**
     * 撤销
     */
    public final void undo() {
        // Undo: the current lists are snapshotted into a redo entry that keeps the popped entry's
        // type and label. The popped snapshot is then applied.
        if (undoStack.size() == 0) {
            undoButton.setEnabled(false);
            return;
        }
        ArrayList<WordInfo> tempWord = new ArrayList<>();
        ArrayList<StickerInfo> tempSticker = new ArrayList<>();
        for (WordInfo wordInfo : wordInfos) {
            tempWord.add(wordInfo.clone());
        }
        for (StickerInfo stickerInfo : stickerInfos) {
            tempSticker.add(stickerInfo.toNew());
        }

        UndoState undoState = undoStack.pollFirst();
        UndoState redoState = new UndoState(undoState.position, undoState.text, tempWord, tempSticker);
        redoStack.push(redoState);
        reductionButton.setEnabled(true);
        applyUndoState(undoState);
        undoButton.setEnabled(undoStack.size() != 0);
        ToastUtil.showText(buildUndoMessage(getResources().getString(R.string.index_txt_revoke, ""), undoState.position, undoState.text));
    }

    /**
     * 删除封面
     */
    public void deleteCover() {
        // Photo fields are cleared only when a photo was chosen in this session, since onCreate
        // empties the photo path. The large cover image and the edit controls are cleared in every
        // case.
        if (coverImage == null) {
            return;
        }
        if (!TextUtils.isEmpty(coverInfo.getPhotoPath())) {
            coverInfo.setPhotoPath(null);
            coverInfo.setPhotoOldPath(null);
            coverInfo.setCover(null);
            coverInfo.setChange(true);
        }
        // Loading an empty path clears the displayed image at its current size.
        ImageLoader3.loadImageSized(this, coverImage, "", false, coverImage.getWidth(), coverImage.getHeight(), 1);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * 切换至封面tab
     */
    public final void switchToCoverTab() {
        ((TextView) findViewById(R.id.tv_cover_video)).setTextColor(getResources().getColor(R.color.t1));
        ((AppCompatImageView) findViewById(R.id.iv_cover_video)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_image_1, R.color.t1));

        ((TextView) findViewById(R.id.tv_cover_photo)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_photo)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_cover_text, R.color.t4));

        ((TextView) findViewById(R.id.tv_cover_sticker)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_sticker)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_stickers, R.color.t4));

        // The chosen tab is tinted t1 and the other two t4. In the cover tab, video mode shows the
        // frame strip and cover mode shows the edit controls.
        llCover.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.GONE);
        menuSticker.setVisibility(View.GONE);
        menuSelectView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_text).setVisibility(View.GONE);
        findViewById(R.id.ll_sticker).setVisibility(View.GONE);
        if (selectedMenu == R.id.btn_menu_video) {
            videoView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        } else if (selectedMenu == R.id.btn_menu_cover) {
            videoView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换至文字tab
     */
    public final void switchToTextTab() {
        ((TextView) findViewById(R.id.tv_cover_video)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_video)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_image_1, R.color.t4));

        ((TextView) findViewById(R.id.tv_cover_photo)).setTextColor(getResources().getColor(R.color.t1));
        ((AppCompatImageView) findViewById(R.id.iv_cover_photo)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_cover_text, R.color.t1));

        ((TextView) findViewById(R.id.tv_cover_sticker)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_sticker)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_stickers, R.color.t4));

        // The text tab hides the cover menu and its panels and shows only the text panel; the
        // sticker tab below does the same with the sticker panel.
        llCover.setVisibility(View.GONE);
        menuText.setVisibility(View.VISIBLE);
        menuSticker.setVisibility(View.GONE);
        menuSelectView.setVisibility(View.GONE);
        findViewById(R.id.ll_text).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_sticker).setVisibility(View.GONE);
        scrollLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * 切换至贴纸tab
     */
    public final void switchToStickerTab() {
        ((TextView) findViewById(R.id.tv_cover_video)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_video)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_image_1, R.color.t4));

        ((TextView) findViewById(R.id.tv_cover_photo)).setTextColor(getResources().getColor(R.color.t4));
        ((AppCompatImageView) findViewById(R.id.iv_cover_photo)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_cover_text, R.color.t4));

        ((TextView) findViewById(R.id.tv_cover_sticker)).setTextColor(getResources().getColor(R.color.t1));
        ((AppCompatImageView) findViewById(R.id.iv_cover_sticker)).setBackground(DrawableTints.getTintedDrawable(this, R.drawable.svg_stickers, R.color.t1));

        llCover.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
        menuSticker.setVisibility(View.VISIBLE);
        menuSelectView.setVisibility(View.GONE);
        findViewById(R.id.ll_text).setVisibility(View.GONE);
        findViewById(R.id.ll_sticker).setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * 切换至视频模式
     */
    public final void switchToVideoMode() {
        // Video mode makes save frame-based and shows the scroll strip; showCoverMode sets
        // saveMode 2 and shows the edit controls instead.
        saveMode = 1;
        coverLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * 显示封面模式
     */
    public final void showCoverMode() {
        saveMode = 2;
        coverLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新时间轴显示
     */
    public final void updateTimeline(int totalDuration) {
        // lineWidth is the duration in seconds divided by zoomTime and multiplied by itemSize,
        // rounded up. The thumbnail group is one screen width wider. Example: 10 s at zoom 2 with
        // itemSize 100 gives 500 px, so a 1080 px screen makes the group 1580 px wide.
        int screenWidth = DisplayUtil.getScreenWidth();
        int lineWidth = (int) Math.ceil(EditorUtils.millisToSeconds(totalDuration) / ScreenConfig.zoomTime * ScreenConfig.itemSize);
        timelineScroll.setDuration(totalDuration);
        timelineScroll.setLineWidth(lineWidth);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        lp.width = screenWidth + lineWidth;
        thumbnailGroup.setLayoutParams(lp);
    }

    /**
     * 初始化
     */
    public final void init() {
        // Picks the starting menu from the incoming cover. No cover, or a video-frame cover,
        // starts in video mode; an image cover starts in cover mode with crop shown.
        deleteText = getResources().getString(R.string.index_btn_delete);
        addText = getResources().getString(R.string.index_btn_add);
        adjustText = getResources().getString(R.string.index_txt_adjustment);
        thumbnailGroup.setSceneList(sceneList);
        // The small thumbnail shows the current cover path when there is one.
        if (!TextUtils.isEmpty(coverInfo.getCoverPath())) {
            ImageLoader3.loadImageWithRadius(CoverActivity.this, smallCover, coverInfo.getCoverPath(), DisplayUtil.dpToPx(4f));
        }
        if (coverInfo.getCover() == null) {
            selectedMenu = R.id.btn_menu_video;
            switchToVideoMode();
        } else if (coverInfo.isCoverVideo()){
            selectedMenu = R.id.btn_menu_video;
            switchToVideoMode();
        } else {
            selectedMenu = R.id.btn_menu_cover;
            showCoverMode();
            findViewById(R.id.llCrop).setVisibility(View.VISIBLE);
        }
        // virtualVideo is still null on the first init, so this builds the first preview.
        if (virtualVideo == null) {
            refreshPreview(true);
        }
        previewFrame.setAspectRatio(aspectRatio);
        // Menu selection and the first VIP check are posted, so they run after onCreate returns.
        llCover.post(new Runnable() {
            @Override
            public void run() {
                selectMenuItem(selectedMenu);
                postVipTips(0, false);

            }
        });
    }

    @Override
    public void updateItem(int type, Object item) {
        // Remembers the item a fragment is editing, so the VIP tip reflects it before it is
        // committed.
        tempOperObj = item;
        postVipTips(type, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause2() {
        postVipTips(0, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 613) { // 照片裁剪完成
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getStringExtra("picture_path");
                // The photo editor returns the cropped path and the source path; the handler
                // applies them on the main thread.
                oldPhotoPath = data.getStringExtra("picture_old_path");
                handler.obtainMessage(1, path).sendToTarget();
            }
        } else if (requestCode == 612) { // 选择照片完成
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
                if (pathList != null && pathList.size() > 0) {
                    // Only the first chosen image is edited, at the preview ratio, and its result
                    // comes back as 613.
                    CoverPictureEditActivity.startEditor(this, pathList.get(0), aspectRatio, getString(R.string.cover_txt_cover), true, 613);
                }
            }
        } else if (requestCode == 619) { // 交给贴纸界面处理
            // Results for 619 go to the sticker fragment if it has been created.
            if (stickerFragment != null) {
                stickerFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 菜单按下
     */
    private void onMenuClick(View view) {
        // selectMenuItem updates selectedMenu before onMenuChanged reads it.
        selectMenuItem(view.getId());
        onMenuChanged();
    }

    /**
     * 菜单选择改变
     */
    public final void onMenuChanged() {
        // The preview is rebuilt because applyEdits picks still-image or video scenes from
        // selectedMenu.
        refreshPreview(true);
        if (selectedMenu == R.id.btn_menu_video) {
            switchToVideoMode();
        } else if (selectedMenu == R.id.btn_menu_cover) {
            showCoverMode();
        }
    }

    /**
     * 菜单项被选中
     *
     * @param menuId 选中id
     */
    public final void selectMenuItem(int menuId) {
        // Both buttons are deselected, then the chosen one is selected and the highlight slides to
        // its x over 250 ms. An unknown id leaves neither selected and moves the highlight to 0.
        findViewById(R.id.btn_menu_video).setSelected(false);
        findViewById(R.id.btn_menu_cover).setSelected(false);
        float x = 0;
        if (menuId == R.id.btn_menu_video) {
            selectedMenu = R.id.btn_menu_video;
            findViewById(R.id.btn_menu_video).setSelected(true);
            x = findViewById(R.id.btn_menu_video).getX();
            findViewById(R.id.llCrop).setVisibility(View.GONE);
        } else if (menuId == R.id.btn_menu_cover) {
            selectedMenu = R.id.btn_menu_cover;
            findViewById(R.id.btn_menu_cover).setSelected(true);
            x = findViewById(R.id.btn_menu_cover).getX();
            // Crop is offered only for an image cover, not for one taken from a video frame.
            if (coverInfo != null && !coverInfo.isCoverVideo()) {
                findViewById(R.id.llCrop).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llCrop).setVisibility(View.GONE);
            }
        }

        AnimatorUtils.translateXSimple(menuSelectView, 250L, x);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivCancel) {
            showExitDialog();
        } else if (view.getId() == R.id.ivSure) {
            // Non-VIP accounts with any paid item, committed or pending, get the VIP dialog
            // instead of saving.
            boolean needPay = !CoreService.getInstance().getAccountModule().isVip() && needPayAny();
            if (needPay) {
                showVipDialog();
            } else {
                save();
            }
        } else if (view.getId() == R.id.btn_delete) {
            deleteCover();
        } else if (view.getId() == R.id.btn_edit) {
            // Opens crop on the current cover path and does nothing without one. Its result
            // returns as 613, like the photo editor's.
            String coverPath = coverInfo.getCoverPath();
            if (!TextUtils.isEmpty(coverPath)) {
                try {
                    MediaObject result = new MediaObject(coverPath, MediaType.MEDIA_IMAGE_TYPE);
                    result.setClearImageAnimation(true);
                    Scene scene = new Scene();
                    scene.replaceMediaObject(result);
                    CropRotateMirrorActivity.launch(this, scene, aspectRatio, true, 613);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (view.getId() == R.id.iv_small_cover) {
            // Opens the album for a picture; the pick returns as 612 and then goes to the photo
            // editor.
            SelectMediaActivity.startAlbumWithCrop(this,
                    true,
                    2,
                    1,
                    true,
                    false,
                    false,
                    612);
        } else if (view.getId() == R.id.ll_cover_cover) {
            switchToCoverTab();
        } else if (view.getId() == R.id.ll_cover_text) {
            switchToTextTab();
            AgentEvent.report("cover_text");
            openTextEditor(null);
        } else if (view.getId() == R.id.ll_cover_sticker) {
            switchToStickerTab();
            AgentEvent.report("cover_stickers");
            openStickerEditor(null, -1);
        } else if (view.getId() == R.id.llCrop) {
            // The crop source is the cover path for a video-frame cover. Otherwise it is the
            // cropped-photo path when set, else the cover path.
            CoverPictureEditActivity.startEditor(this,
                    coverInfo.isCoverVideo() ? coverInfo.getCoverPath() :
                            TextUtils.isEmpty(coverInfo.getPhotoOldCorpPath()) ? coverInfo.getCoverPath() : coverInfo.getPhotoOldCorpPath(),
                    aspectRatio, getString(R.string.cover_txt_cover),
                    true,
                    613);
        } else if (view.getId() == R.id.rv_text_add) {
            AgentEvent.report("cover_text");
            openTextEditor(null);
        } else if (view.getId() == R.id.rv_sticker_add) {
            AgentEvent.report("cover_stickers");
            openStickerEditor(null, -1);
        } else if (view.getId() == R.id.rv_sticker_custom) {
            AgentEvent.report("cover_stickers");
            // The custom and giphy entries open the sticker editor on pages 2 and 1; -1 keeps the
            // fragment's current page.
            openStickerEditor(null, 2);
        } else if (view.getId() == R.id.rv_sticker_giphy) {
            AgentEvent.report("cover_stickers");
            openStickerEditor(null, 1);
        } else if (view.getId() == R.id.btn_undo) {
            // Undo and redo change the lists, so the VIP tip is checked again.
            undo();
            postVipTips(0, false);
        } else if (view.getId() == R.id.btn_reduction) {
            restoreState();
            postVipTips(0, false);
        } else if (view.getId() == R.id.viewVipTips) {
            showVipDialog();
        }
    }

    /**
     * 打开文本编辑
     */
    public final void openTextEditor(WordInfo wordInfo) {
        // The text fragment is created once and reused. null opens it for a new text. An existing
        // text is switched from single to multi edit mode before it is handed over.
        if (subTextFragment == null) {
            subTextFragment = SubTextFragment.newInstance();
        }
        subTextFragment.setMenuLayout((LinearLayout) findViewById(R.id.ll_menu_fragment));
        if (wordInfo == null) {
            subTextFragment.setConfirmed(true);
        } else {
            if (wordInfo.getCaptionObject().getEditMode() == CaptionObject.MODE_SINGLE) {
                wordInfo.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
            }
            subTextFragment.setEditInfo(false, 0, wordInfo);
        }
        subTextFragment.setEditMode(true);
        showFragment(subTextFragment);
    }

    /**
     * 打开贴纸编辑
     */
    public final void openStickerEditor(StickerInfo stickerInfo, int page) {
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance();
        }
        if (stickerInfo != null) {
            // While an existing sticker is being edited, it is taken out of the VirtualVideo.
            virtualVideo.removeSticker(stickerInfo.getLiteObject());
        }
        stickerFragment.setSelectedSticker(stickerInfo);
        stickerFragment.setFragmentManager(fragmentManager);
        if (page >= 0) {
            stickerFragment.setCurrentPage(page);
        }
        stickerFragment.setEditMode(true);
        showFragment(stickerFragment);
    }

    /**
     * 显示fragment动画
     *
     * @param fragment Fragment
     */
    public final void showFragment(BaseFragment fragment) {
        // Sizes the panel and hides the previous fragment. It adds or shows the new fragment in
        // one transaction, committed with state loss allowed, then starts the mask animation.
        menuFragmentView.setSelected(true);
        menuFragmentView.getLayoutParams().height = bottomHeight;
        menuFragmentView.postDelayed(() -> adjustMenuFragmentHeight(), 100L);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Set custom animations for fragment transitions
        transaction.setCustomAnimations(
                R.anim.editor_preview_slide_in,
                R.anim.editor_preview_slide_out);

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        // A fragment is added only the first time; later opens just show it again, keeping its
        // state.
        if (!fragment.isAdded()) {
            transaction.add(R.id.ll_menu_fragment, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            transaction.show(fragment)
                    .commitAllowingStateLoss();
        }
        currentFragment = fragment;
        startShowAnimation();
    }

    /**
     * 隐藏fragment
     */
    public final void hideFragment() {
        // With nothing open, no transaction runs and no animation starts.
        if (currentFragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        startHideAnimation();
    }

    /**
     * 显示Fragment动画
     */
    public final void startShowAnimation() {
        // The animator is created once and reused. Each call adds onHideAnimationStart as an
        // update listener; it fades the mask from alpha 1 to 0, hides it at the end and then
        // clears this animator's listeners.
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0f, 1f);
            showAnimator.setDuration(500L);
            showAnimator.setInterpolator(new DecelerateInterpolator());
        }
        showAnimator.addUpdateListener(this::onHideAnimationStart);
        // The mask is disabled while the panel is up.
        maskView.setEnabled(false);
        showAnimator.start();
    }

    /**
     * 隐藏Fragment动画
     */
    public final void startHideAnimation() {
        // The reverse of startShowAnimation: the mask is made visible and enabled and fades in
        // with the fraction. At the end, onShowAnimationFrame clears this animator's listeners.
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(0f, 1f);
            hideAnimator.setDuration(500L);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
        }

        hideAnimator.addUpdateListener(this::onShowAnimationUpdate);
        maskView.setVisibility(View.VISIBLE);
        maskView.setEnabled(true);
        hideAnimator.start();
    }

    /**
     * Keeps only entries that need no payment; a text is dropped if either it or its flower text
     * is paid. One undo entry is recorded when anything is dropped, labelled sticker (31) if the
     * sticker count changed and text (30) otherwise. The preview is rebuilt in any case.
     */
    public final void removeUnpaidItems() {
        tempOperObj = null;
        ArrayList<StickerInfo> tempSticker = new ArrayList<>();
        for (StickerInfo stickerInfo : stickerInfos) {
            if (!stickerInfo.isNeedPay()) {
                tempSticker.add(stickerInfo);
            }
        }
        ArrayList<WordInfo> tempWord = new ArrayList<>();
        for (WordInfo wordInfo : wordInfos) {
            boolean trash = wordInfo.isNeedPay();
            trash = wordInfo.getFlowerTextInfo() != null &&
                    wordInfo.getFlowerTextInfo().isNeedPay() ? true : trash;
            if (!trash) {
                tempWord.add(wordInfo);
            }
        }

        if (stickerInfos.size() != tempSticker.size() || wordInfos.size() != tempWord.size()) {
            recordUndo(stickerInfos.size() != tempSticker.size() ? 31 : 30, deleteText);
        }

        stickerInfos.clear();
        stickerInfos.addAll(tempSticker);
        wordInfos.clear();
        wordInfos.addAll(tempWord);
        refreshPreview(true);
        postVipTips(0, false);
    }

    /**
     * Scans in list order: the first paid sticker returns true, and a null entry ends the scan
     * with false.
     */
    public final boolean hasStickerNeedPay() {
        if (stickerInfos == null) {
            return false;
        }
        for (StickerInfo stickerInfo : stickerInfos) {
            if (stickerInfo == null) {
                return false;
            }
            if (stickerInfo.isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the text's own paid flag only; hasFlowerTextNeedPay checks the flower text.
     */
    public final boolean hasWordNeedPay() {
        for (WordInfo wordInfo : wordInfos) {
            if (wordInfo.isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasFlowerTextNeedPay() {
        for (WordInfo wordInfo : wordInfos) {
            if (wordInfo.getFlowerTextInfo() != null && wordInfo.getFlowerTextInfo().isNeedPay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps to [0, totalDuration] in ms and seeks the view with the value converted by
     * millisToSeconds. Example: with totalDuration 5000, a seek to 7000 goes to 5000 and a seek to
     * -3 goes to 0.
     */
    public final void seekToTime(int seekTime) {
        seekTime = Math.max(0, Math.min(seekTime, totalDuration));
        if (videoView != null) {
            videoView.seekToFraction(EditorUtils.millisToSeconds(seekTime));
        }
    }

    public final void scrollToPosition(int progressPosition) {
        // Negative positions, including the unset -1, go to the start. This scroll is the app's own
        // and seeks here, so it ends any finger scroll.
        isFingerScrolling = false;
        progressPosition = Math.max(0, progressPosition);
        seekToTime(progressPosition);
        UiLogger.logLink("#################### onPlayerPrepared222 mDuration:"+ timelineScroll.getScrollX(progressPosition));
        timelineScroll.appScrollTo(timelineScroll.getScrollX(progressPosition), false);
    }

    /**
     * While a fragment is open, taps select nothing. Otherwise stickers and then texts are tested
     * from last to first, so the top layer wins. Only items whose start to end range contains the
     * current position count. The tap is rotated back by the item's angle around its rect centre
     * before the containment test.
     */
    public final boolean handleTouchSelect(float x, float y, boolean isPerform) {
        boolean result = false;
        if (currentFragment != null) {
            return result;
        }
        for (int i = stickerInfos.size() - 1; i >= 0; i--) {
            StickerInfo stickerInfo = stickerInfos.get(i);
            // setPlayButtonState returns the current position in ms and ignores its argument.
            if (stickerInfo.getStart() <= setPlayButtonState(false) &&
                    stickerInfo.getEnd() >= setPlayButtonState(false)) {
                // Sticker rects are tested in view pixels, with the mapped point truncated to
                // ints.
                RectF showRect = stickerInfo.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-stickerInfo.getRotateAngle(), showRect.centerX(), showRect.centerY());
                float[] fs = new float[2];
                matrix.mapPoints(fs, new float[]{x, y});
                if (showRect.contains((int) fs[0], (int) fs[1])) {
                    result = true;
                    pauseVideo();
                    openStickerEditor(stickerInfo, -1);
                    return result;
                }
            }
        }
        for (int i = wordInfos.size() - 1; i >= 0; i--) {
            WordInfo wordInfo = wordInfos.get(i);
            if (wordInfo.getStart() <= setPlayButtonState(false) &&
                    wordInfo.getEnd() >= setPlayButtonState(false)) {
                RectF showRect = wordInfo.getCaptionObject().getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-wordInfo.getRotateAngle(), showRect.centerX(), showRect.centerY());
                float[] fs = new float[2];
                // Text rects are normalised, so the tap is divided by the preview frame size
                // first. Example: a tap at 540,960 in a 1080x1920 frame tests the point 0.5,0.5.
                matrix.mapPoints(fs, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (showRect.contains(fs[0], fs[1])) {
                    result = true;
                    pauseVideo();
                    openTextEditor(wordInfo);
                    return result;
                }
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The cover is returned only when isCoverChanged was set; otherwise the caller gets the
        // default result.
        if (isCoverChanged) {
            Intent intent = new Intent();
            intent.putExtra("extra_cover", coverInfo);
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public int setPlayButtonState(boolean show) {
        return getCurrentPositionMs();
    }

    public int getCurrentPositionMs() {
        // Returns 0 once onDestroy has released videoView.
        if (videoView != null) {
            return EditorUtils.secondsToMillis(videoView.getCurrentPositionForSS());
        } else {
            return 0;
        }
    }

    public final void initMenuViews() {
        // Starts on the video menu and the cover tab; init may switch the menu later. Both menu
        // buttons share onMenuClick.
        menuVideo = findViewById(R.id.btn_menu_video);
        menuCover = findViewById(R.id.btn_menu_cover);
        menuText = findViewById(R.id.btn_menu_text);
        menuSticker = findViewById(R.id.btn_menu_sticker);

        llCover = findViewById(R.id.ll_cover);
        menuSelectView = findViewById(R.id.view_menu_select);

        selectedMenu = R.id.btn_menu_video;
        menuVideo.setSelected(true);
        View.OnClickListener listener = view -> onMenuClick(view);
        menuVideo.setOnClickListener(listener);
        menuCover.setOnClickListener(listener);
        switchToCoverTab();
    }

    public final boolean isVideoPlaying() {
        return videoView != null && videoView.isPlayRequested();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open fragment first; otherwise it asks before discarding edits. The key
        // is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction()) {
            if (currentFragment != null) {
                hideFragment();
                return true;
            } else {
                showExitDialog(); // 返回键按钮的动作
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the player released before the view reference is dropped.
        // Clearing IntentCache removes the scenes that launch stored.
        releaseVideoPlayback();
        if (videoView != null) {
            videoView.releasePlayer();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.pausePlayback();
            virtualVideo = null;
        }
        if (thumbnailGroup != null) {
            thumbnailGroup.recycler();
        }
        IntentCache.getInstance().clear();
    }

    public final void releaseVideoPlayback() {
        // Stops playback only when both the view and the video exist.
        if (videoView != null && virtualVideo != null) {
            videoView.stop();
        }
    }

    @Override
    public void showWealth(UserWealthInfo result, boolean success) {

    }

    @Override
    public void showError(int code) {
        // A presenter error dismisses any progress dialog shown while waiting.
        DialogToastUtils.dismissProgress();
    }

    @Override
    public void showWealthError(int code) {
    }

    @Override
    public void onNewStickerFound() {
    }

    @Override
    public void showPayGuides(@Nullable List<? extends WelraRelEntities.Entities> entities, boolean isVipReward) {
        // Stores the purchase options, then calls showVipDialog again now that it has data.
        payEntities.clear();
        if (entities != null) {
            payEntities.addAll(entities);
        }
        DialogToastUtils.dismissProgress();
        showVipDialog();
    }

    public final void showVipDialog() {
        // Without purchase options it shows progress and asks the presenter; showPayGuides calls
        // back here when they arrive.
        if (payEntities.size() <= 0) {
            DialogToastUtils.showProgressWithMessage(CoverActivity.this, "");
            ((ShopPresenter) getPresenter()).loadPayGuides(false);
            return;
        }
        if (getPayHelper() == null) {
            initPayFlow();
        }
        List<Integer> vipUseTypes = getPayItems();
        // getInstance may return null, in which case nothing is shown or reported.
        VipUseTipDialog dialog = VipUseTipDialog.getInstance(this, EditorUtils.buildVipUseTypes(vipUseTypes), payEntities, 0.8f);
        if (dialog == null) {
            return;
        }
        reportVipPopout(vipUseTypes);
        dialog.setOnClickListener(new VipUseTipDialog.OnClickListener() {
            @Override
            public void onRecoveryClick() {
                dialog.dismiss();
                // When the remove button reads as cancel, the dialog only closes and the items
                // stay.
                if (dialog.getBtnRemove().getText().toString().equals(CoverActivity.this.getString(R.string.index_btn_cancel))) {
                    return;
                }
                DialogToastUtils.showProgressWithMessage(CoverActivity.this, "");
                // Paid items are stripped and the open fragment is closed; afterwards saving no
                // longer needs VIP.
                removeUnpaidItems();
                DialogToastUtils.dismissProgress();
                CoverActivity.this.onVipItemsRemoved(true);
                CoverActivity.this.hideFragment();
            }

            @Override
            public void onTryClick() {
                dialog.dismiss();
                getPayHelper().init(-1, vipUseTypes, TAG, CoverActivity.this);
                // With no options the VIP page opens; otherwise the first option's item is bought
                // directly.
                if (CoverActivity.this.payEntities == null || CoverActivity.this.payEntities.size() == 0) {
                    AdManager.openVipPage(CoverActivity.this, getPayHelper().getPaySource());
                } else {
                    getPayHelper().setSubSkus(new String[]{CoverActivity.this.payEntities.get(0).payItem.itemId});
                    getPayHelper().consumeSubs();
                    getPayHelper().startPurchase(CoverActivity.this.payEntities.get(0).payItem);
                }
            }

        });
    }

    @Override
    public FrameLayout getContainer() {
        return container;
    }

    @Override
    public VirtualVideoView getVideoView() {
        return videoView;
    }

    /**
     * 回退信息实体
     */
    public class UndoState {

        /**
         * Type shown in the toast: 30 for text, 31 for stickers.
         */
        public int position;
        /**
         * Action label shown in the toast, such as the add, adjust or delete text.
         */
        public String text;
        /**
         * Snapshot lists; the constructor replaces these defaults with the lists passed in.
         */
        public ArrayList<WordInfo> wordInfos = new ArrayList<>();
        public ArrayList<StickerInfo> stickerInfos = new ArrayList<>();

        public UndoState(int position, String text, ArrayList<WordInfo> wordInfos, ArrayList<StickerInfo> stickerInfos) {
            this.position = position;
            this.text = text;
            this.wordInfos = wordInfos;
            this.stickerInfos = stickerInfos;
        }
    }

    /**
     * Main-thread handler for two messages. Message 1 applies a cropped photo as the cover, and
     * message 2 finishes a save that took a video frame. The progress dialog is dismissed first
     * for both.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            DialogToastUtils.dismissProgress();
            if (msg.what == 1) {
                String photoPath = (String) msg.obj;
                if (!TextUtils.isEmpty(photoPath)) {
                    // deleteCover first clears any earlier photo and the large cover image.
                    deleteCover();
                    coverInfo.setCoverVideo(false);
                    coverInfo.setPhotoPath(photoPath);
                    // The cropped image serves as both the photo and its crop path, so applyEdits
                    // previews it as a still scene.
                    coverInfo.setPhotoOldCorpPath(photoPath);
                    coverInfo.setPhotoOldPath(oldPhotoPath);
                    isCoverChanged = true;
                    ImageLoader3.loadImageWithRadius(CoverActivity.this, smallCover, coverInfo.getPhotoPath(), DisplayUtil.dpToPx(4f));

                    // The edit controls come back only if neither the text panel nor the sticker
                    // panel is open.
                    if (findViewById(R.id.ll_text).getVisibility() == View.GONE &&
                            findViewById(R.id.ll_sticker).getVisibility() == View.GONE) {
                        editLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.llCrop).setVisibility(View.VISIBLE);
                    }
                    // false keeps the project overlays out of the still-image preview.
                    refreshPreview(false);
                }
            } else if (msg.what == 2) {
                String path = (String) msg.obj;
                if (!TextUtils.isEmpty(path)) {
                    CaptionLiteObject liteObject = new CaptionLiteObject(path);
                    liteObject.setShowRect(new RectF(0, 0, 1, 1));
                    // The cover is the frame image. coverVideo true and the current time in
                    // seconds mark it as taken from the video.
                    liteObject.setTimelineSeconds(0, ScreenConfig.defaultCoverSeconds);
                    coverInfo.setCover(liteObject);
                    coverInfo.setCoverVideo(true);
                    coverInfo.setCoverTime(EditorUtils.millisToSeconds(getCurrentPositionMs()));
                    UiLogger.logLink("getVideoCurrentPosition() " + getCurrentPositionMs());
                    coverInfo.setChange(true);
                    coverInfo.setPhotoOldPath(path);
                    // An empty crop path keeps later previews from treating this frame as a
                    // cropped photo.
                    coverInfo.setPhotoOldCorpPath("");
                }
                // Leaves even when the path is empty.
                onBackPressed();
            }
            return false;
        }
    });

    /**
     * 统计信息
     *
     * @param type 类型
     */
    public final void reportTips(int type) {
        // Maps a VIP type to its tip event. 80, 81, 82 and 84 share one event, and unknown types
        // report nothing.
        switch (type) {
            case 1:
                AgentEvent.report("beauty_tips");
                break;
            case 37:
                AgentEvent.report("freeze_tips");
                break;
            case 67:
                AgentEvent.report("watermarkremove_tips");
                break;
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
                break;
        }
    }

    /**
     * 统计信息
     *
     * @param types VipUseTypes
     */
    public final void reportVipPopout(List<Integer> types) {
        // For each type, reports its popout and subscription events and a generic "subscription"
        // event, so two matching types send the generic event twice. Type 1000 has its own event
        // instead of a popout event.
        for (Integer type : types) {
            switch (type) {
                case 1:
                    AgentEvent.report("beauty_vippopout");
                    AgentEvent.report("beauty_subscription");
                    AgentEvent.report("subscription");
                    break;
                case 37:
                    AgentEvent.report("freeze_vippopout");
                    AgentEvent.report("freeze_subscription");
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
                case 1000:
                    AgentEvent.report("time_limit_vip");
                    AgentEvent.report("subscription");
                    break;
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
                case 77:
                    AgentEvent.report("background_custom_vippopout");
                    AgentEvent.report("background_custom_subscription");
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
                default:
                    break;
            }
        }
    }

    /**
     * 刷新vip提示状态
     */
    public final void postVipTips(int type, boolean show) {
        // Posts the check to the tip view's queue so it runs after the current UI work. It does
        // nothing before initViews sets the view.
        if (vipTipsView == null) {
            return;
        }
        vipTipsView.post(() -> refreshVipTipsVisibility(type));
    }

    /**
     * 动画显示更新
     */
    private void onShowAnimationUpdate(ValueAnimator animation) {
        // Skips the update when the inherited alive flag is false or the mask is missing.
        if (animation == null || !alive || maskView == null) {
            return;
        }
        // The fraction is read now and applied in the posted frame.
        float actionTime = animation.getAnimatedFraction();
        maskView.post(() -> onShowAnimationFrame(actionTime));
    }

    private void onHideAnimationUpdate(ValueAnimator animation) {
        float actionTime = animation.getAnimatedFraction();
        // At fraction 1 the mask is gone and the show animator's listeners are cleared, so the
        // next start adds a single new one.
        maskView.setAlpha(1 - actionTime);
        if (actionTime >= 1f) {
            maskView.setVisibility(View.GONE);
            showAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * 遮罩渐显，结束时移除监听
     */
    private void onShowAnimationFrame(float value) {
        // At fraction 1 the mask is fully shown and the hide animator's listeners are cleared.
        maskView.setAlpha(value);
        if (value >= 1f) {
            hideAnimator.removeAllUpdateListeners();
        }
    }

    private void onHideAnimationStart(ValueAnimator animation) {
        // startShowAnimation installs this as its update listener. After the same guard as
        // onShowAnimationUpdate, it posts each frame to onHideAnimationUpdate.
        if (animation == null || !alive || maskView == null) {
            return;
        }
        maskView.post(() -> onHideAnimationUpdate(animation));
    }

    @Override
    public ShopContract createPresenter() {
        return new ShopPresenter(this);
    }

    /**
     * 刷新当前显示的vipTips
     */
    private void refreshVipTipsVisibility(int type) {
        // The tip shows for non-VIP accounts with anything paid. Each positive type is reported
        // once while the tip stays visible, and hiding the tip clears the record so the type can
        // be reported again. Type 0 only refreshes visibility.
        boolean isVipVisible = !CoreService.getInstance().getAccountModule().isVip() && needPayAny();
        if (isVipVisible) {
            if (type > 0 && !visibleTipsMap.containsKey(String.valueOf(type))) {
                visibleTipsMap.put(String.valueOf(type), type);
                reportTips(type);
            }
        } else {
            visibleTipsMap.clear();
        }
        vipTipsView.setVisibility(isVipVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs the same checks as getPayItems but returns at the first hit: committed paid stickers,
     * texts or flower texts, then a paid pending item.
     */
    public final boolean needPayAny() {
        if (hasStickerNeedPay()) { // 贴纸
            return true;
        }

        if (hasWordNeedPay()) { // 文字
            return true;
        }

        if (hasFlowerTextNeedPay()) { // 花字
            return true;
        }

        if (tempOperObj != null) {
            if (tempOperObj instanceof StickerInfo && ((StickerInfo) tempOperObj).isNeedPay()) {
                return true;
            }
            if (tempOperObj instanceof WordInfo) {
                if (((WordInfo) tempOperObj).isNeedPay()) {
                    return true;
                }
                if (((WordInfo) tempOperObj).getFlowerTextInfo() != null &&
                        ((WordInfo) tempOperObj).getFlowerTextInfo().isNeedPay()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Most of the EditorView methods from here down do nothing or return 0, false, null or an
     * empty array for this screen.
     */
    @Override
    public int[] getTrackIndexes(int index) {
        return new int[0];
    }

    @Override
    public void onRedo() {

    }

    @Override
    public void onCancel2() {

    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public Scene getCurrentScene() {
        // Returns null, so callers going through EditorView get no current scene here.
        return null;
    }

    @Override
    public void setPosition(int position) {

    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setSceneVisible(boolean visible, int position) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void setLocked(boolean locked, boolean userAction) {

    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void replaceScene(int index, Scene scene) {

    }

    @Override
    public void addScenes(ArrayList<Scene> sceneList) {

    }

    @Override
    public DataGroupView getDataGroupView() {
        return null;
    }

    @Override
    public SoundInfo getSoundInfo2() {
        return null;
    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void setTrackVisible(boolean visible, int animationType) {

    }

    public float getZoom() {
        return 0.0f;
    }

    @Override
    public boolean isTrackEmpty() {
        return false;
    }

    @Override
    public void setTrackEnabled(int index, boolean checked) {

    }

    @Override
    public void onClipCut() {

    }

    public void setPlayState(boolean playing, boolean userAction) {

    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public ArrayList<SoundInfo> getSoundList() {
        return null;
    }

    @Override
    public void setRecording(boolean recording) {

    }

    @Override
    public void setTitle2(String title) {

    }

    @Override
    public RectF getRect() {
        return null;
    }

    /**
     * Returns 0; setFocus and showFrameCover use it as the scene index, so they read the first
     * scene.
     */
    @Override
    public int getTrackCount() {
        return 0;
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void setEnabled2(boolean enabled) {

    }

    /**
     * Separate from the player listener's onPrepared in setupListeners, which does the work on
     * prepare.
     */
    @Override
    public void onPrepared() {

    }

    @Override
    public void swapEffect(EffectObject from, EffectObject to) {

    }

    @Override
    public void onUndo() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public SubtitleEditor getSceneEditor() {
        return null;
    }

    @Override
    public ArrayList<SoundInfo> getAudioList() {
        return null;
    }

    @Override
    public float getTransitionDuration(ArrayList<TransitionObject> transitions, int index) {
        return 0.0f;
    }

    @Override
    public void setMirror(boolean mirror) {

    }

    @Override
    public void selectTrack(int track) {

    }

    @Override
    public void addSound(int resId, int start, int duration, SoundInfo info) {

    }

    /**
     * Returns false; code in this class checks isVideoPlaying instead.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    public void updateAudio(int index) {

    }

    @Override
    public void addClips(List<WordTiming> pathList, boolean useVip, int soundId, int soundStart, int soundDuration, boolean replaceAudio, long baseSourceTime) {

    }

    @Override
    public void setScrollable(boolean enabled) {

    }

    public void onClipCopy() {

    }

    @Override
    public void setDirty(boolean dirty) {

    }

    @Override
    public void setVisibleOnly(boolean visibleOnly) {

    }

    public void onMenuClosed() {

    }

    public void refreshItem(int index) {

    }

    @Override
    public void setPaused(boolean originFile) {

    }

    @Override
    public void setSelected2(int index, boolean force) {

    }

    @Override
    public MediaObject getEnding() {
        return null;
    }

    /**
     * Returns null, unlike the thumbnail listener's getSceneList, which returns the sceneList
     * field.
     */
    @Override
    public List<Scene> getSceneList() {
        return null;
    }

    @Override
    public ShortVideoInfoImp getShortVideoInfo() {
        return null;
    }

    public void onClipDeleted() {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * The VIP dialog calls this after removing unpaid items; it does nothing here.
     */
    public void onVipItemsRemoved(boolean removed) {

    }

    @Override
    public int getTrackStart(int index) {
        return 0;
    }

    @Override
    public EditDataHandler getTimeline() {
        return null;
    }

    @Override
    public void setClipState(int index, boolean visible) {

    }

    @Override
    public void setControls(boolean scene, boolean effect, boolean options) {

    }

    @Override
    public void setLoading(boolean originFile) {

    }

    @Override
    public void moveScene(int from, int to) {

    }

    @Override
    public int addAudio(AudioInfo info, boolean controlMusic) {
        return 0;
    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public int[] getTrackRange() {
        return new int[0];
    }

    public void onClipSplit() {

    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onSeekTo(int position, boolean fromUser) {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public int getPosition(int index) {
        return 0;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void setRange(int start, int duration, int streamDuration) {

    }

    @Override
    public void setFrozen(boolean originFile) {

    }

    @Override
    public int getSceneCount() {
        return 0;
    }

    @Override
    public void registerPositionListener(PositionListener listener) {

    }

    @Override
    public List<Scene> getScenes() {
        return null;
    }

    public void onReverse() {

    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public boolean applyEffect(EffectObject effect, String type, boolean fillTrack) {
        return false;
    }

    /**
     * Accepts any index.
     */
    @Override
    public boolean isIndexValid(int index) {
        return true;
    }

    @Override
    public void setCurrentTime(int currentTime) {

    }

    @Override
    public CollageInfo getCollageInfo2() {
        return null;
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {

    }

    @Override
    public void updateRange(int start, int duration) {

    }

    @Override
    public int[] getTrackIndexes() {
        return new int[0];
    }

    public void removeAudio(int index) {

    }

    @Override
    public void setScale2(float scale, boolean live) {

    }

    @Override
    public void setScenes(ArrayList<Scene> sceneList) {

    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public void onExport() {
    }

    @Override
    public void setEditable(boolean editable, boolean isForce) {
    }

    @Override
    public void setSelectable(boolean selectable) {
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void showTrackList() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public int getSelectedTrack() {
        return 0;
    }

    @Override
    public void onUnlockClicked() {
    }

    @Override
    public void setShowing(boolean showing) {
    }

    @Override
    public void setMode(int mode) {
    }

    /**
     * Returns a new empty list rather than null.
     */
    @Override
    public ArrayList<SoundInfo> getMusicList() {
        return new ArrayList<>();
    }

    @Override
    public int[] getCurrentSceneRange() {
        return new int[0];
    }

    @Override
    public void setTrackState(int track, boolean show) {
    }

    @Override
    public int getCurrentSceneIndex() {
        return 0;
    }

    public void onPreviewEnd() {

    }

}
