package com.cylerix.edit;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.BackgroundParams;
import com.cylerix.view.DragBorderLineView;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.speech.WordTiming;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.permission.AnimatorUtils;
import app.dialog.Dialogs;
import app.editor.controller.EditDataHandler;
import app.main.controller.edit.EditToolController;
import app.editor.controller.EditorPanelController;
import app.draft.save.DraftSaveManager;
import draft.cache.DraftStore;
import ui.aiautoclip.AutoClipController;
import app.edit.tip.EditTipManager;
import app.export.ui.ExportController;
import app.shop.contract.ShopContract;
import app.editor.host.EditorView;
import app.media.EditorUtils;
import app.share.SafeParser;

import p.d.s_2;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView,
        ShopContract.ShopView {
    public String logTag = "EditActivity";

    public EditMenuFragment editMenuFragment;

    public CenterlineView centerLine;

    /**
     * 当前选中的Scene索引
     */
    public int currentIndex;

    public List<AnimationObject> animationList;

    public MediaObject currentAnimationObj;

    public float zoomScale = 10.0F;
    public ImageView playButton;
    public FrameLayout previewContainer;
    public AutoClipController audioTrackEditor;
    public boolean isAutoPlay = true;
    public String sourcePath;
    public int totalDuration = 0;
    public RelativeLayout contentLayout;
    /**
     * 存储的Sene列表
     */
    public List<Scene> sceneList = new ArrayList<>();
    public EditDataHandler editDataManager;
    public EditorPanelController fragmentController;
    public boolean isExporting = false;
    public boolean isDragging = false;
    public boolean isAutoScroll = true;
    public boolean isFromAction = false;
    public ExportController captionPresenter;
    public EditTipManager actionBarHelper;
    public View actionBarView;
    public boolean coverRefreshing;
    public int editMode = 1;
    public int sourceAction = -1;
    public Map<String, Integer> shownActions = new HashMap<>();
    public int editMode2 = 1;
    public long draftCreateTime;
    public int autoCutStep = 0;

    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            EditActivity.onHandlerMessage(EditActivity.this, message);
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    public boolean isAutoPlaying = false;
    public int autoSeekFrom = 0;

    public EditToolController toolController;

    private void postAnimatorUpdate(final ValueAnimator valueAnimator) {
        if (valueAnimator == null || !alive || anchorView == null) {
            return;
        }
        // The animator itself is passed on, so its state is read when the posted work runs.
        anchorView.post(() -> applyAnimatorUpdate(valueAnimator));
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
        reloadVideo(true, false);
        showToast(R.string.index_txt_success);
    }

    private void updateActionButton(int functionId, boolean needShow) {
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
        anchorView.post(() -> applyAnimatedFraction(animatedFraction));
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
            getEditorVideo().refreshMediaObject(mediaObject);
        }
    }

    private void refreshCover(Bitmap bitmap, final ShortVideoInfoImp shortVideoInfoImp, final boolean refresh,
                              final Runnable runnable) {
        this.videoView.showCover(bitmap);
        UiLogger.logDebug(this.logTag, "refreshCover seekto");
        this.videoView.seekToPosition(0L);
        // The cover-done callback runs 260 ms after the seek to position 0 is requested, not at
        // once.
        s_2.j(260L, TimeUnit.MILLISECONDS).i(p.d.f0.a.b()).e(p.d.f0.a.b()).f(time -> onCoverSeekDone(shortVideoInfoImp, refresh, runnable, time));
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
        onDiscardDone();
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
        if (isPlayingBack()) {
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
                onWatermarkChanged(1);
            }
        }
        previewFrame.invalidate();
    }

    private void refreshLayout() {
        updateLayoutState();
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
            editMenuFragment = fragmentController.getEditMenuFragment();
        }
        fragmentController.setFromAction(true);
        switch (sourceAction) {
            case 2:
            case 8:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                openMediaEdit(false);
                break;
            case 4:
                selectBottomMenu(R.id.btn_menu_audio);
                switchMenuMode(editMode2);
                // action_source_sub defaults to true, so the music library opens unless the caller
                // turns it off.
                if (openSub) {
                    fragmentController.openMusicLibrary();
                }
                break;
            case 5:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                break;
            case 6:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.openSpecialEffects();
                break;
            case 7:
                selectBottomMenu(R.id.btn_menu_filter);
                switchMenuMode(editMode2);
                fragmentController.openFilters();
                break;
            case 9:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.openStickers();
                break;
            case 10:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.openFrames();
                break;
            case 11:
                selectBottomMenu(R.id.btn_menu_effect);
                switchMenuMode(editMode2);
                fragmentController.openOverlays();
                break;
            case 18:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.openReverse();
                break;
            case 23:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.openTransition();
                break;
            case 30:
                selectBottomMenu(R.id.btn_menu_word);
                // Cases 30, 66 and 67 open their function without calling switchMenuMode.
                openWordFunction(66, -1);
                break;
            case 31:
                selectBottomMenu(R.id.btn_menu_word);
                switchMenuMode(editMode2);
                openSubtitleEdit();
                break;
            case 33:
                selectBottomMenu(R.id.btn_menu_audio);
                switchMenuMode(editMode2);
                fragmentController.openSoundEffects();
                break;
            case 34:
                selectBottomMenu(R.id.btn_menu_audio);
                switchMenuMode(editMode2);
                fragmentController.openRecording(false);
                break;
            case 35:
                selectBottomMenu(R.id.btn_menu_filter);
                switchMenuMode(editMode2);
                fragmentController.openAdjust();
                break;
            case 61:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.openAnimation();
                break;
            case 63:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.openSpeed();
                break;
            case 64:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                openEditTool();
                break;
            case 65:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.openCanvas();
                break;
            case 66:
                selectBottomMenu(R.id.btn_menu_edit);
                openMediaEdit(true);
                break;
            case 67:
                selectBottomMenu(R.id.btn_menu_word);
                // action_source_index is used only by this case and defaults to 0.
                openWordFunction(67, sourceIndex);
                break;
            case 68:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.openCrop();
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
                    openFunction(43);
                }
                break;
            case 94:
                selectBottomMenu(R.id.btn_menu_edit);
                switchMenuMode(editMode2);
                fragmentController.openVolume();
                break;
            case 9998:
                selectBottomMenu(R.id.btn_menu_word);
                switchMenuMode(editMode2);
                openFunction(42);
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
        refreshEditorState();
    }

    private void onMenuClick(View view) {
        selectBottomMenu(view.getId());
        switchMenuMode(editMode2);
    }

    private void restartPlayback() {
        resetPlaybackState();
        videoView.start();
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
        ExportController controller = captionPresenter;
        if (controller != null) {
            controller.onCoverChanged(cover, true);
        }
    }

    private void openRecordFromMenu() {
        selectBottomMenu(R.id.btn_menu_audio);
        switchMenuMode(editMode2);
        fragmentController.openRecording(true);
    }

    public AiThumbNailLineGroup aiThumbNailGroup;
    public DataGroupView dataGroupView;
    public TextView timeText;
    public ThumbNailLineGroupController thumbNailController;
    public DragBorderLineView dragBorderView;
    public EditDragMediaView dragMediaView;

    public PreviewFrameLayout previewFrame;
    public View bottomMenuView;
    public VirtualVideoView videoView;
    public View anchorView;
    public AiVolumeNailLineGroup aiVolumeLineGroup;
    public VirtualVideo virtualVideo;
    public View loadingView;
    public View identifyLayout;
    public TextView identifyPercentText;
    public String identifyText;
    public MarqueeTextView identifyTipText;
    public String currentSubtitle;
    public List<WordTiming> trackList;

}
