package com.cylerix.edit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataCollage;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.dialog.VipUseTipDialog;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.SimpleDialog;
import app.permission.ImageSaver;
import app.permission.NotchUtils;
import app.ads.AdManager;
import app.draft.save.DraftSaveManager;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.export.resolution.ExportSettingDialog;
import app.shop.contract.ShopContract;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import lib.app.utils.FileCheckUtils;
import lib.app.utils.PathUtils;
import app.media.ScreenConfig;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

import p.d.s_2;

public class EditActivity extends BasePayActivity<ShopContract> implements android.view.View.OnClickListener, EditorView, ShopContract.ShopView {

    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public ImageView playButton, playButton2;
    public DataTimeLineView timeLineView;
    public DataGroupView dataGroupView;
    public ThumbNailLineGroupController thumbNailController;
    public ExportSettingDialog mediaTimelineHelper;
    public ImageView btnAdd, anchorView, btnPlay;
    public ImageView actionImage;
    public AppCompatImageView btnPreview;
    public EditMenuFragment editMenuFragment;
    public View bottomBar;
    public EditorPanelController fragmentController;
    public int currentIndex;
    public View anchorView2;
    public View bottomMenuView;
    public EditDragMediaView dragMediaView;
    public AiThumbNailLineGroup aiThumbNailGroup;
    public long lastSeekTime;
    public RelativeLayout contentLayout;
    public LinearLayout toolbarLayout;
    public String logTag = "EditActivity";
    public int lastDuration = 0;
    public float scrollOffset = 0;
    public int screenHeight;
    public List<Scene> sceneList = new ArrayList<>();
    public EditDataHandler editDataManager;
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();
    public int editMode3 = 1;
    public int lastIndex = -1;
    public int coverRetryCount = 0;
    public boolean isAutoPlaying;
    public SimpleDialog progressDialog = null;
    public long lastExportClickTime;
    public boolean isPreviewing = false;
    public boolean atSceneBoundary = false;
    public boolean isAutoSeekPending = false;
    public SparseArray<PositionListener> positionListeners = new SparseArray<>();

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
                    ViewTreeObserver vto = getPflVideoView(EditActivity.this, R.id.pfl_video).getViewTreeObserver();
                    vto.removeGlobalOnLayoutListener(this);
                } else {
                    ViewTreeObserver vto = getPflVideoViewCompat(EditActivity.this, R.id.pfl_video).getViewTreeObserver();
                    vto.removeOnGlobalLayoutListener(this);
                }
                // Top padding by the inset is applied only on API 21 and above, and only on
                // screens without a notch.
                if (!NotchUtils.hasNotch(EditActivity.this)) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        setSpacing(EditActivity.this, DisplayUtil.dpToPx(6.0F));
                        getRootLayout(EditActivity.this).setPadding(0, getTopInset(EditActivity.this), 0, 0);
                    }
                }
                int top = getThumbNailController(EditActivity.this).getTop();
                int timeTop = getPositionByFlag(EditActivity.this, false) + EditActivity.this.getResources().getDimensionPixelOffset(R.dimen.edit_menu_time_height);
                getCenterLineView(EditActivity.this).setThumbMarginTop(top, timeTop);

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
            initPresenter();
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
                setVipFlag(EditActivity.this, forceRefresh);
                updateVipList(EditActivity.this, ids);
                // The AI path always opens the VIP page with source 35. Without pay entities, the
                // presenter's pay source is used instead. Otherwise the first entity's item is
                // bought.
                if (isAiExp) {
                    AgentEvent.report("subscription");
                    AdManager.openVipPage(EditActivity.this, 35);
                    return;
                }
                if (payEntities == null || payEntities.size() == 0) {
                    AdManager.openVipPage(EditActivity.this, getPlayerPresenter(EditActivity.this).getPaySource());
                    return;
                }
                getPaymentManager(EditActivity.this).setSubSkus(new String[]{payEntities.get(0).payItem.itemId});
                getSubPaymentManager(EditActivity.this).consumeSubs();
                getPresenter(EditActivity.this).startPurchase(payEntities.get(0).payItem);
            }

            @Override
            public void onRecoveryClick() {
                dialog.dismiss();
                if (!isSpecial && !isVipUnlocked(EditActivity.this)) {
                    // The refresh runs only when the button does not read as cancel and VIP is not
                    // unlocked.
                    String s = dialog.getBtnRemove().getText().toString();
                    if (!s.equals(getString(R.string.index_btn_cancel))) {
                        DialogToastUtils.showProgressWithMessage(EditActivity.this, "");
                        refreshPreview(EditActivity.this);
                        DialogToastUtils.dismissProgress();
                        EditActivity.this.refreshUi(true);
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
                        openEditMenu();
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
                ScreenConfig.setScale(DraftSaveManager.getInstance().getDraft().getTimelineScale());
            } else {
                if (duration >= 10 * 1000) {
                    // longer videos start zoomed out, never below 0.2
                    float seconds = (float) duration / 1000;
                    // The scale is sqrt(seconds - 4) - 2, cut to one decimal. A 20 s timeline
                    // gives sqrt(16) - 2 = 2.0, and a 10 s one gives sqrt(6) - 2 = 0.44, which
                    // becomes 0.4. Anything below 0.2 is raised to 0.2.
                    float sum = Float.parseFloat(new BigDecimal(Math.sqrt(seconds - 4) - 2).setScale(1, BigDecimal.ROUND_DOWN).toString());
                    ScreenConfig.setScale(Math.max(0.2f, sum));
                } else {
                    ScreenConfig.setScale(1);
                }
            }

            float width = DisplayUtil.getScreenWidth() - 20;
            // This is the seconds each unit width must cover to fit the whole timeline on screen.
            // For example, 60 s over 30 units gives 2.0. It is cut to one decimal and never set
            // below minMaxScale.
            float maxTime = (float) duration / 1000 / (width / ScreenConfig.unitWidth);
            maxTime = Float.parseFloat(new BigDecimal(maxTime).setScale(1, BigDecimal.ROUND_DOWN).toString());
            if (ScreenConfig.minMaxScale >= maxTime) {
                maxTime = ScreenConfig.minMaxScale;
            }
            ScreenConfig.setMaxScale(maxTime);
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
            editMenuFragment.computeSlideShow(forceRefresh, sceneList.get(currentIndex), true, isLast, isAutoPlaying);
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
            MediaObject media = sceneList.get(0).getMedia();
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
                String coverPath = PathUtils.getFilePath(shortVideoInfo.getDraftId(), "cover", "jpg");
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
                coverObj.setShowRectF(new RectF(0, 0, 1, 1));
                coverObj.setTimelineRange(0, stamp);
                MediaCoverInfo coverInfo = new MediaCoverInfo();
                coverInfo.setCover(coverObj);
                editDataManager.setCoverInfo(coverInfo);
                shortVideoInfo.setCoverInfo(editDataManager.getCoverInfo());
                runOnUiThread(() -> refreshCoverImage(seek, coverPath));
                if (runnable != null) {
                    dismissLoading();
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
            s_2.j(200L, TimeUnit.MILLISECONDS)
                    .i(p.d.f0.a.b())
                    .e(p.d.f0.a.b())
                    .f(time -> loadDraftScene(shortVideoInfo, seek, runnable, time));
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
    public int[] getTrackIndexes2() {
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

}
