package com.cylerix.edit;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.VideoObjectPack;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.syvitia.android.ad.AdUtils;
import java.util.ArrayList;
import java.util.List;
import app.share.SafeParser;
import app.codes.ServiceCodes;
import app.draft.save.DraftSaveManager;
import app.editor.helper.actionbar.ActionBarHelper;
import ui.aiautoclip.AutoClipController;
import app.shop.contract.ShopContract;
import app.editor.kit.MediaObjectUtils;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.KeyframeHandler;
import app.editor.host.EditorView;
import app.media.EditorUtils;
import app.media.PathUtils;
import app.media.StorageUtils;
import app.editor.log.DisplayUtil;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public View bottomBar;
    public TextView titleText;
    public TextView timeText;
    public TextView currentTimeText;
    public TextView guideTextView;
    public CenterlineView centerLine;
    public LinearLayout trackLayout;
    public View menuView2;
    public RelativeLayout contentLayout;
    public ImageView btnAdd;
    public AppCompatImageView btnPreview;
    public ImageView playButton;
    public ImageView playButton2;
    public ImageView btnPlay;
    public View anchorView2;
    public ImageView anchorView;
    public ImageView actionImage;
    public View actionBarView;
    public RelativeLayout bottomBarLayout2;
    public View menuView;
    public View bottomMenuView;
    public DataGroupView dataGroupView;
    public PreviewFrameLayout previewFrame;
    public AiVolumeNailLineGroup aiVolumeLineGroup;

    public TextView angleText;
    public EditMenuFragment editMenuFragment;
    public EditorPanelController fragmentController;
    public EditDataHandler editDataManager;
    public ThumbNailLineGroupController thumbNailController;
    public KeyframeHandler dragHelper;
    public VirtualVideo virtualVideo;
    public EditDragMediaView dragMediaView;
    public ActionBarHelper actionBarHelper;
    public CollageInfo collageInfo;
    public AutoClipController autoClipController;
    public String logTag = "EditActivity";
    public float zoomScale = 10.0F;
    /**
     * 要导出的参数设置
     */
    public ExportConfiguration exportConfig = null;
    /**
     * 视频总时长  毫秒
     */
    public int totalDuration = 0;
    public int screenHeight;
    /**
     * This flag is static, so it is shared by every EditActivity instance.
     */
    public static boolean editFlag;
    /**
     * 所有的片段
     */
    public List<Scene> sceneList = new ArrayList<>();
    /**
     * 当前编辑的是第几个
     */
    public int currentIndex;
    /**
     * 编辑的index
     */
    public int currentIndex2 = -1;
    public boolean fullScreen = false;
    public boolean isExtractSpeech;
    public boolean autoScrollEnabled = true;
    public boolean isScrolling = false;
    public boolean isScrolling2 = false;
    public boolean isScrolling3 = false;
    public boolean isPastEnd;

    public boolean isAutoScroll = true;
    //来自哪个点击事件
    public int sourceAction = -1;

    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();

    public int editMode2 = 1;
    public int autoCutStep = 0;

    public TextView currentPositionText;

    /**
     * Returning false lets the Handler's own handleMessage run after this callback, as Android's
     * Handler does.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            EditActivity.dispatchHandlerMessage(EditActivity.this, msg);
            return false;
        }
    });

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
                    showToast(R.string.index_txt_tips30);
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
                        MediaObjectUtils.copyProperties(videoObjectPack.mediaObject, copy);
                        Scene newScene = new Scene();
                        newScene.addMedia(videoObjectPack.mediaObject);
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
                            if (!background.isCustom() && background.isBlur()) {
                                // rebuild the background from the reversed media
                                MediaObject newMedia = newScene.firstMediaObject();
                                BackgroundObject newBackground = new BackgroundObject(newMedia.getMediaPath(), newMedia.getMediaType(), true);
                                newBackground.setIntensity(background.getIntensity());
                                newBackground.setTag(params);
                                newScene.setBackground(newBackground);
                            } else {
                                newScene.setBackground(background);
                            }
                        }
                        // The undo step is recorded before sceneList is changed. The replacement
                        // then goes into the slot at currentIndex, which is assumed to hold the
                        // scene from getCurrentScene.
                        editDataManager.saveUndoStep(getString(R.string.index_txt_reverse));
                        sceneList.set(currentIndex, newScene);
                        thumbNailController.setSceneList(sceneList);
                        DraftSaveManager.getInstance().save(1);
                        reloadScenes(true, false);
                        showToast(R.string.index_txt_success);
                        return;
                    }
                }
                reverseScene(scene);
            } else {
                showToast(R.string.fix_video);
            }
        } else if (editMode == 5 || editMode == 20) {
            // In modes 5 and 20, only collage data is reversed. Any other selected data, or no
            // selection, does nothing.
            TimeDataInfo currentData = dataGroupView.getCurrentData();
            if (currentData != null && currentData instanceof TimeDataCollage) {
                CollageInfo info = editDataManager.getCollageInfo(currentData.getIndex());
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
                        addEditStep(getString(R.string.index_txt_reverse), 5);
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
                        MediaObjectUtils.copyProperties(videoObjectPack.mediaObject, copy);
                        Object reverseTag = videoObjectPack.mediaObject.getTag();
                        if (reverseTag instanceof VideoOb) {
                            ((VideoOb) reverseTag).setVideoObjectPack(null);
                        }
                        // The old media must be taken from info before setMedia overwrites it.
                        // After that call, info returns the new object.
                        virtualVideo.replaceMedia(info.getMediaObject(), videoObjectPack.mediaObject);
                        info.setMedia(videoObjectPack.mediaObject, null);
                        showToast(R.string.index_txt_success);
                        DraftSaveManager.getInstance().save(5);
                        showToast(R.string.index_txt_success);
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
                    showToast(R.string.fix_video);
                }
            }
        }
    }

    public final void runSceneInBackground(final float paramFloat, final Scene paramScene) {
        // runScene runs on the heavy thread pool, not the calling thread. Note that the argument
        // order differs from this method's order.
        ThreadPoolUtils.executeHeavy(() -> runScene(paramScene, paramFloat));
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
        this.bottomBarLayout2 = (RelativeLayout) this.findView(R.id.rl_fu_screen);
        this.guideTextView = (TextView) this.findView(R.id.tv_prompt);
        ImageView localImageView = (ImageView) this.findView(R.id.ivWatermark);
        this.contentLayout = (RelativeLayout) this.findView(R.id.flWatermark);

        this.contentLayout.setVisibility(needsUpgrade() ? View.VISIBLE : View.GONE);
        this.menuView = this.findView(R.id.rl_menu);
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
                        showToastText(getString(R.string.index_txt_faild));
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
                        showToastText(getString(R.string.error_freeze_failure));
                    }
                    DraftSaveManager.getInstance().save(1);
                }
            }
            // Loading is dismissed even when msg.obj is null.
            dismissLoading();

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
            String str = (String) msg.obj;
            if (!TextUtils.isEmpty(str)) {
                angleText.setText(str);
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
        if (!isEditReady) {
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
            this.titleText.setText(this.getResources().getString(R.string.index_txt_duration) + " " + formatTime(autoClipController.getOriginDuration()) + " -> " + formatTime(computeRefreshProgress()));
        }

        if (this.fullScreen) {
            this.currentPositionText.setText(this.formatTime(curPosition));
        }

        if (this.isPreviewMode() && this.autoClipController != null && this.autoClipController.isApplied()
                && this.aiVolumeLineGroup.getSoundInfoAllSize() > 0) {
            this.seekToAiScene(progress);
        } else {
            this.updateTimeText(curPosition);
            this.setDurationText(this.totalDuration);

            boolean needOnPositionChange;
            if (fragmentController.isMainMenu()) {
                int[] arrayOfInt = this.getTrackIndexes(this.currentIndex);
                needOnPositionChange = (curPosition < arrayOfInt[0] || curPosition > arrayOfInt[1]);
                if (needOnPositionChange) {
                    if (findView(R.id.ll_menu_fragment).isClickable()) {
                        setIndex(this.getTrackCount());
                        thumbNailController.setIndex(currentIndex, true);
                        onPositionChanged(false, false);
                        fragmentController.refreshMenu();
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
                    if (!this.editMenuFragment.isSubMenuShowing() && editMode2 != 1) {
                        thumbNailController.setIndex(-1, !this.editMenuFragment.isSubMenuShowing());
                    } else {
                        thumbNailController.setIndex(currentIndex, !this.editMenuFragment.isSubMenuShowing());
                    }
                }
                // The fragment is told only when the end state changes. isPastEnd keeps the last
                // value.
                if (editMenuFragment != null && isPastEnd != isEnd) {
                    editMenuFragment.setTimelineEnd(isEnd);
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
            this.dragHelper.updateKeyframe(progress, this.sceneList.get(this.currentIndex).firstMediaObject(), this.getTrackIndexes(this.currentIndex), this.dragMediaView, this.dragMediaView.isShowStroke());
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

                        getEditorVideo().refreshMediaObject(newObj);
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
}
