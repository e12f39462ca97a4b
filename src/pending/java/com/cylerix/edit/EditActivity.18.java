package com.cylerix.edit;

import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.MediaAnimParam;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.dialog.VipSubscribePopupDialog;
import com.cylerix.view.edit.AiThumbNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.syvitia.googlepay.GoogleBillingUtil;
import java.util.ArrayList;
import java.util.List;

import app.billing.DialogGate;
import app.core.EditorSession;
import app.dialog.SimpleDialog;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.SubtitleEditor;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.export.ui.ExportController;
import app.media.CollageThumbLoader;
import app.media.EditorUtils;
import app.media.SceneVideoManager;
import app.media.ScreenConfig;
import app.media.TaskQueue;
import app.payment.PayUtils;
import app.permission.ToastUtil;
import app.shop.contract.ShopContract;
import app.thumbcache.ThumbCache;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public static boolean isCreated;
    public static boolean isActive;
    public static boolean isAutoSave = true;
    public ExtSeekBar2 seekBar;
    public View rootView;
    public VipSubscribePopupDialog vipPopupDialog;
    public int currentIndex;
    public CenterlineView centerLine;
    public LinearLayout toolbarLayout;
    public DataGroupView dataGroupView;
    public AiThumbNailLineGroup aiThumbNailGroup;
    public ThumbNailLineGroupController thumbNailController;
    public ExportController captionController;
    public EditorPanelController fragmentController;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataManager;
    public SubtitleEditor captionPresenter;
    public View menuView2;
    public FrameLayout previewContainer;
    public String currentSubtitle;
    public EditDragMediaView dragMediaView;
    public boolean endingAdded;
    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public int screenHeight;
    public ImageView fullPlayButton;
    public TextView currentPositionText;
    public TextView durationText;
    public String logTag = "EditActivity";
    public float zoomScale = 10.0F;
    public ExportConfiguration exportConfig = null;
    public int totalDuration = 0;
    public float scrollOffset = 0.0F;
    public List<Scene> sceneList = new ArrayList<>();
    public int editMode = 1;
    public List<WelraRelEntities.Entities> payEntities = new ArrayList<>();
    public int editMode3 = 1;
    public boolean isPlaying = false;
    public int identifyType = 0;

    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            EditActivity.handleUiMessage(EditActivity.this, message);
            // Returning false lets the Handler also run its own handleMessage after the callback.
            return false;
        }
    });

    public float baseWidthRatio = 0.0F;
    public int frameIndex = 0;
    public SimpleDialog progressDialog = null;
    public boolean isPreviewing = false;
    public int autoSeekTarget = 0;
    public int autoSeekFrom = 0;
    public boolean isAutoSeekPending = false;
    public SparseArray<PositionListener> positionListeners = new SparseArray<>();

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
        videoView.postDelayed(() -> delayedPreviewRefresh(), 500L);
    }

    public final boolean checkCollageTouched(float x, float y, boolean fromUser) {
        CollageInfo info = editDataManager.getSelectedCollage();
        // The time window is inclusive at both ends; only the selected collage is tested.
        if (info != null && info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
            RectF showRect = info.getMediaObject().getShowRectF();
            Matrix matrix = new Matrix();
            matrix.setRotate(-info.getMediaObject().getAngle(), showRect.centerX(), showRect.centerY());
            float[] point = new float[2];
            // Converts the touch to 0..1 preview coordinates, the space of the show rect, then
            // undoes the collage rotation about the rect centre. This lets an axis-aligned
            // contains() test the rotated area.
            matrix.mapPoints(point, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
            if (showRect.contains(point[0], point[1])) {
                editCollage();
                pausePlayback();
                return true;
            }
        }
        return false;
    }

    public final void updateAnimMediaRect(MediaObject media, boolean force) {
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        float progress = MiscUtils.ms2s(getCurrentPosition() - getSceneRange(currentIndex)[0]);
        Object tag = media.getTag();
        MediaAnimParam animParam;
        if (tag instanceof VideoOb) {
            animParam = ((VideoOb) tag).getAnimParam();
        } else {
            animParam = null;
        }
        if (animParam == null) {
            List<AnimationGroup> groups = media.getAnimGroupList();
            // Media with an animation group but no key-frame params is placed by the progress
            // update instead of here.
            if (groups != null && groups.size() > 0) {
                updateProgress(getCurrentPosition(), false, true);
            } else {
                RectF showRect = media.getShowRectF();
                if (showRect.isEmpty()) {
                    // An empty show rect is treated as the full frame, 0..1, and written back to
                    // the media and the video before being scaled to container pixels.
                    showRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                    media.setShowRectF(showRect);
                    getEditorVideo().updateMedia(media);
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
        while (frameIndex < size && !(((MediaAnimParam.IFrame) animParam.getList().get(frameIndex)).getAnimationObject().getAtTime() > progress)) {
            frameIndex++;
        }
        // Clamp: a playhead before the first frame gives -1 and becomes 0; one past the last frame
        // gives size and becomes size - 1.
        frameIndex = Math.max(0, Math.min(size - 1, frameIndex - 1));
        MediaAnimParam.IFrame frame = (MediaAnimParam.IFrame) animParam.getList().get(frameIndex);
        float dstAngle = frame.getDstAngle();
        // Reads the same index from the first animation group, so that group's list must line up
        // one to one with animParam's frame list.
        AnimationObject groupObject = (AnimationObject) ((AnimationGroup) media.getAnimGroupList().get(0)).getList().get(frameIndex);
        float widthF = width;
        float heightF = height;
        PointF leftTop = new PointF(groupObject.getLeftTop().x * widthF, groupObject.getLeftTop().y * heightF);
        PointF rightBottom = new PointF(groupObject.getRightBottom().x * widthF, groupObject.getRightBottom().y * heightF);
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
        PointF frameLeftTop = new PointF(animationObject.getLeftTop().x * widthF, animationObject.getLeftTop().y * heightF);
        PointF frameRightBottom = new PointF(animationObject.getRightBottom().x * widthF, animationObject.getRightBottom().y * heightF);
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
        baseWidthRatio = new Rect((int) mappedFrameLeftTop[0], (int) mappedFrameLeftTop[1],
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
            editDataManager.onSceneRemoved(range[0], range[1], range[1], totalDuration, range[0] - range[1]);
            List<Scene> list = sceneList;
            list.remove(list.size() - 1);
            thumbNailController.removeEding();
            editDataManager.setEnding(null, true);
            EditorSession.getInstance().getDraft().setEndingAdded(false);
            refreshTimeline(true, false);
        }
    }

    public final void openSoundText(int duration, SoundInfo info) {
        UiLogger.logInfo("######################## CoreService.getInstance().getAccountModule().getSoundTextCount():"
                + CoreService.getInstance().getAccountModule().getSoundTextCount());
        showSoundTextPanel(info);
    }

    @Override
    public void setProgress2(int height) {
        this.setThumbScrollTop(true);
        menuView2.setSelected(true);
        menuView2.getLayoutParams().height = height;
        // The height is set at once and applied again after 100 ms.
        menuView2.postDelayed(() -> applyMenuHeight(height), 100L);
    }

    @Override
    public void setDirty(boolean dirty) {
        // This flag is the one onPause2 checks to decide whether a range preview needs stopping.
        this.isPreviewing = dirty;
    }

    public final boolean checkGraffitiTouched(boolean fromUser) {
        ArrayList<GraffitiInfo> list = editDataManager.getGraffitiList();
        // Walks from the last entry back, so where items overlap in time, the one added last wins.
        for (int i = list.size() - 1; i >= 0; i--) {
            GraffitiInfo info = list.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                if (fromUser && !isMenuShowing()) {
                    editGraffiti();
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
        if (v.c.a.c.c().h(this)) {
            v.c.a.c.c().p(this);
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
            initPresenter();
        }
        int duration = 0;
        int type = identifyType;
        // Type 34 takes the length from the passed sound itself. Types 44 and 32 take it from the
        // voice and audio lists. Any other type takes the whole project in edit type 3, else the
        // current scene.
        if (type == 34) {
            UiLogger.logInfo("######################## duration soundInfo.getTrimEnd():" + info.getTrimEnd());
            duration = info.getTrimEnd() - info.getTrimStart();
        } else {
            int trimEnd;
            int trimStart;
            if (type == 44) {
                ArrayList<SoundInfo> list = editDataManager.getVoiceList();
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
                    SoundInfo item = editDataManager.getVoice(currentData.getIndex());
                    trimEnd = item.getTrimEnd();
                    trimStart = item.getTrimStart();
                    duration = trimEnd - trimStart + 0;
                }
            } else if (type != 32) {
                if (getEditDataManager().getEditType() == 3) {
                    duration = getDuration();
                } else {
                    duration = EditorUtils.secToMs(getCurrentScene().getDuration());
                }
            } else {
                ArrayList<SoundInfo> list = editDataManager.getAudioList();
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
                    SoundInfo item = editDataManager.getAudio(currentData.getIndex());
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
        UiLogger.logInfo("######################## duration:" + duration);
        openSoundText(duration, info);
    }

    @Override
    public int getSelectedIndex() {
        return fragmentController.getSelectedIndex();
    }

    public final void checkEndingWordTouched(float x, float y) {
        // The ending is live only in the last part of the timeline. With totalDuration 30000 ms
        // and an ending of 3 s, taps count from 27000 ms on.
        if (editDataManager.getEndingMedia() != null
                && getCurrentPosition() >= totalDuration - EditorUtils.secToMs(editDataManager.getEndingMedia().getDuration())) {
            WordInfo info = editDataManager.getEndingWord();
            RectF showRect = info.getCaptionObject().getShowRect();
            Matrix matrix = new Matrix();
            matrix.setRotate(-info.getRotateAngle(), showRect.centerX(), showRect.centerY());
            float[] point = new float[2];
            // Same hit test as the collage one: normalise the touch, then undo the caption
            // rotation about its rect centre.
            matrix.mapPoints(point, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
            if (showRect.contains(point[0], point[1])) {
                pausePlayback();
                captionPresenter.editEnding();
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
                EditActivity.accessTogglePlay(EditActivity.this);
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
                EditActivity.accessExitFullScreen(EditActivity.this);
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
                    EditActivity.accessResumePlay(EditActivity.this);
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

    public final void showVipDialog(int type, boolean checkGate) {
        // VIP accounts never see the dialog; with checkGate set, the shared gate can also block
        // it.
        if (CoreService.getInstance().getAccountModule().isVip()) {
            return;
        }
        if (checkGate && !DialogGate.instance.canShow()) {
            return;
        }
        if (presenter == null) {
            initPresenter();
        }
        Dialog dialog = vipPopupDialog;
        // Only one subscribe dialog is kept; a visible one is closed before a new one is built.
        if (dialog != null && dialog.isShowing()) {
            vipPopupDialog.dismiss();
        }
        // A type of 0 or less adds no function and shows nothing.
        boolean showDialog = false;
        ArrayList<Integer> functions = new ArrayList<>();
        if (type == 13 && isTimeLimited()) {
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
                        EditActivity.accessFeatureHandler(EditActivity.this).restore();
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
                    PayUtils.openVipPage(EditActivity.this, 13);
                }

                @Override
                public void onTryClick(int clickType) {
                    EditActivity.this.setVipMoreClicked(false);
                    if (GoogleBillingUtil.k()) {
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
                        EditActivity.accessBillingForQuery(EditActivity.this).queryProducts(new String[]{EditActivity.this.payEntities.get(0).payItem.itemId});
                        EditActivity.accessBillingForPrepare(EditActivity.this).prepare();
                        EditActivity.accessBillingForPurchase(EditActivity.this).purchase(EditActivity.this.payEntities.get(0).payItem);
                        return;
                    }
                    EditActivity activity = EditActivity.this;
                    PayUtils.openVipPage(activity, EditActivity.accessBillingForPage(activity).getPageSource());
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
        if (this.getShortVideoInfo() != null && this.getShortVideoInfo().isEndingEnabled()) {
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
        ArrayList<MOInfo> list = editDataManager.getMosaicList();
        // Newest first, so the top mosaic wins where regions overlap. No rotation is undone here,
        // and the rect test runs in 0..1 preview coordinates.
        for (int i = list.size() - 1; i >= 0; i--) {
            MOInfo info = list.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF showRectF = info.getShowRectF();
                float[] point = {x / previewFrame.getWidth(), y / previewFrame.getHeight()};
                if (showRectF.contains(point[0], point[1])) {
                    if (fromUser && !isMenuShowing()) {
                        editMosaic();
                    }
                    dataGroupView.setSelectId(info.getId());
                    pausePlayback();
                    return true;
                }
            }
        }
        return false;
    }
}
