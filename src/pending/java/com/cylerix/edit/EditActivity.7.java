package com.cylerix.edit;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.function.cover.CoverActivity;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.view.DragBorderLineView;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.AiVolumeNailLineGroup;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.util.ArrayList;
import java.util.List;

import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.dialog.SimpleDialog;
import app.ads.AdManager;
import app.export.ExportHandler;
import app.editor.controller.EditDataHandler;
import app.draft.save.DraftSaveManager;
import app.editor.host.EditorView;
import ui.aiautoclip.AutoClipController;
import app.export.callback.NoOpExportCallback;
import app.export.ui.ExportController;
import app.shop.contract.ShopContract;
import app.shop.presenter.ShopPresenter;
import app.media.EditorUtils;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {
    public RelativeLayout contentLayout;
    public View contentView;
    public long lastSeekTime;
    public int savedPosition;
    public Size videoSize;
    public TextView currentTimeText;
    public TextView timeText;
    public CenterlineView centerLine;
    public View overlayView;
    public AiVolumeNailLineGroup aiVolumeLineGroup;
    public ThumbNailLineGroupController mControl;
    //音频
    public AutoClipController audioTrackEditor;
    public ExportController captionController;
    public EditDataHandler editDataManager;
    public boolean pendingRefresh;
    public boolean pendingRestore;
    public FrameLayout previewContainer;
    public EditDragMediaView dragMediaView;
    public DragBorderLineView dragBorderView;
    public PreviewFrameLayout previewFrame;
    public ImageView btnPlay;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public ValueAnimator animator;
    public TextView durationText;
    public String logTag = "EditActivity";
    public boolean autoPlay = true;
    //打开进入的UI配置
    public UIConfiguration uiConfig = null;
    //导出配置
    public ExportConfiguration exportConfig = null;
    public int totalDuration = 0;
    public List<Scene> sceneList = new ArrayList<>();
    public int currentIndex = -1;
    public int pendingMode = 0;
    public boolean isExporting = false;
    public boolean autoScrollEnabled = true;
    public boolean isDragging = false;
    public boolean firstResume = true;
    public int lastIndex = -1;
    public boolean isPlaying = false;
    public int exportProgress = 0;
    public SimpleDialog progressDialog = null;
    public boolean dialogShowing = false;

    /**
     * Creates the export controller only on the first call and reuses it afterwards. Its callback
     * is an anonymous class, so it holds this activity and reads editDataManager and the scene
     * list at the moment each callback runs, not when it was built. Playback is paused and the
     * menu refreshed before the dialog opens.
     */
    public final void showExportDialog() {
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
                            if (EditActivity.getExportType(EditActivity.this) == 104) {//GIF综合埋点
                                AgentEvent.report("gif_export_close");
                            }
                            if (EditActivity.isAutoExport(EditActivity.this)) {
                                AgentEvent.report("auto_export_close");
                            }
                        } else {//cancel
                            AgentEvent.report("export_cancel");
                            AgentEvent.report("generate_cancel");
                            if (EditActivity.getExportType(EditActivity.this) == 104) {//GIF综合埋点
                                AgentEvent.report("gif_export_cancel");
                            }
                            if (EditActivity.isAutoExport(EditActivity.this)) {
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
                    EditActivity.recordExportRequest(EditActivity.this, size);
                    if (EditActivity.isAutoExport(EditActivity.this)) {
                        return false;//自动导出不进行判断
                    }
                    boolean canExportResult = EditActivity.canExportAtResolution(EditActivity.this, 0);
                    // When export is allowed, the account is not VIP and the export mode is not 2,
                    // the paywall is shown and the call returns true.
                    if (canExportResult && !CoreService.getInstance().getAccountModule().isVip()
                            && EditActivity.getExportMode(EditActivity.this) != 2) {
                        EditActivity.showVipPaywall(EditActivity.this, true, false);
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
                    EditActivity.onExportFinished(EditActivity.this);
                }

                @Override
                public void removeItem(int size) {
                    if (EditActivity.isAutoExport(EditActivity.this)) {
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
                        EditActivity.resetEditorState(EditActivity.this);
                        MediaObject mediaObject = new MediaObject(uid, MediaType.MEDIA_VIDEO_TYPE);

                        Scene sceneObj = new Scene();
                        sceneObj.setSceneMedia(mediaObject);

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
                    if (EditActivity.isAutoExport(EditActivity.this)) {
                        AgentEvent.report("auto_export_faild");
                    }
                    if (EditActivity.getExportType(EditActivity.this) == 104) {
                        AgentEvent.report("gif_export_faild");
                    }
                    if (type == -10) {//磁盘不足
                        if (EditActivity.getExportType(EditActivity.this) == 104) {
                            AgentEvent.report("gif_export_faild_storage");
                        }
                        AgentEvent.report("export_faild_storage");
                        AgentEvent.report("generate_faild_storage");
                        AgentEvent.report("storage");//磁盘不足
                        if (EditActivity.isAutoExport(EditActivity.this)) {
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
                    if (EditActivity.isAutoExport(EditActivity.this)) {
                        AgentEvent.report("auto_export_share");
                    }
                    if (EditActivity.getExportType(EditActivity.this) == 104) {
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
                            CaptionLiteObject captionLiteObject = word.getCaptionObject();
                            //修改xy坐标
                            captionLiteObject.adjustPosition(size.getWidth(), size.getHeight());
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
                    return editDataManager.getCurrentObject() != null;
                }

                // auto_vippopout is reported even for VIP accounts, but the subscribe popup only
                // opens for accounts that are not VIP.
                @Override
                public void cancel() {
                    //去购买VIP
                    AgentEvent.report("auto_vippopout");
                    if (!CoreService.getInstance().getAccountModule().isVip()) {
                        EditActivity.showSubscribePopup(EditActivity.this, true);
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
                    EditActivity.applyExportFlags(EditActivity.this, isShowPage, isExit);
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
                        float s = (float) mediaObject.getWidth() / mediaObject.getHeight();
                        if (Math.abs(s - scale) > 0.1) {
                            return scale;
                        } else {
                            return s;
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
                        float s = (float) w / h;
                        if (Math.abs(s - scale) > 0.1) {
                            return scale;
                        } else {
                            return s;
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
                            CaptionLiteObject captionLiteObject = word.getCaptionObject();
                            //修改xy坐标
                            captionLiteObject.adjustPosition(tSize.getWidth(), tSize.getHeight());
                        }
                    }

                    //取当前Scene_List的
                    List<Scene> newSceneList = new ArrayList<Scene>();
                    float tooalDuration = 0;
                    // Fast path when the range starts at zero and its end in milliseconds reaches
                    // the value from getCurrentIndex. The whole scene list is taken into a new
                    // ArrayList. That copies the list but keeps the same Scene objects.
                    if (EditorUtils.secondsToMillis(endTime) >= EditActivity.getCurrentIndex(EditActivity.this) && startTime == 0) {
                        newSceneList = new ArrayList<>(EditActivity.getSceneListOf(EditActivity.this));
                    } else {
                        // Slow path. pre and next are each scene's start and end on the original
                        // timeline in milliseconds. For example, with scenes of 4 s and 6 s, the
                        // second scene has pre=4000 and next=10000. Each scene takes exactly one
                        // branch below.
                        for (Scene scene0 : (List<Scene>) EditActivity.getSceneListOf(EditActivity.this)) {
                            Scene deepCopy = scene0.copy();//深度拷贝

                            int pre = EditorUtils.secondsToMillis(tooalDuration);
                            int next = EditorUtils.secondsToMillis(deepCopy.getDuration()) + pre;
                            tooalDuration += deepCopy.getDuration();
                            // The range lies inside this one scene. It is split at the start and
                            // then at the end. If both splits each added a piece, the list grew by
                            // two. Dropping the piece at the original position and the last piece
                            // then leaves only the middle piece.
                            if (EditorUtils.secondsToMillis(startTime) > pre && EditorUtils.secondsToMillis(endTime) <= next) {
                                UiLogger.log("addExportData delete:中间");
                                newSceneList.add(deepCopy);
                                int lastl = newSceneList.size();
                                EditActivity.this.splitScene("", true, newSceneList, EditorUtils.secondsToMillis(startTime), newSceneList.size() - 1, true);
                                EditActivity.this.splitScene("", true, newSceneList, EditorUtils.secondsToMillis(endTime), newSceneList.size() - 1, true);
                                if (lastl + 2 == newSceneList.size()) {
                                    lastl--;
                                    Scene scene = newSceneList.get(lastl);
                                    newSceneList.remove(scene);
                                    int scenenIn = EditorUtils.secondsToMillis(tooalDuration) + EditorUtils.secondsToMillis(scene.firstMediaObject().getTrimEndValue() - scene.firstMediaObject().getTrimStartValue());
                                    Scene scene2 = newSceneList.get(newSceneList.size() - 1);
                                    scenenIn += EditorUtils.secondsToMillis(scene2.firstMediaObject().getTrimEndValue() - scene2.firstMediaObject().getTrimStartValue());
                                    newSceneList.remove(scene2);
                                }
                            } else if (next < EditorUtils.secondsToMillis(startTime)) {
                            } else if (next > EditorUtils.secondsToMillis(startTime) && next < EditorUtils.secondsToMillis(endTime) && EditorUtils.secondsToMillis(startTime) > pre) {
                                UiLogger.log("addExportData delete:左边");
                                newSceneList.add(deepCopy);
                                int lastl = newSceneList.size();
                                boolean splitResult = EditActivity.this.splitScene("", true, newSceneList, EditorUtils.secondsToMillis(startTime), lastl - 1, true);
                                if (splitResult && lastl < newSceneList.size()) {
                                    Scene scene = newSceneList.get(newSceneList.size() - 2);
                                    newSceneList.remove(scene);
                                }
                            } else if (pre < EditorUtils.secondsToMillis(endTime) && next > EditorUtils.secondsToMillis(endTime)) {
                                UiLogger.log("addExportData delete:右边");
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
                    editDataManager.trimToRange(listWord, listSticker, listEffect, listFilter, listGraffit, listMosaic, EditorUtils.secondsToMillis(startTime), EditorUtils.secondsToMillis(endTime));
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
                    UiLogger.log(logTag, "export gif duration:" + duration);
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
                    SoundInfo soundInfo2 = aiVolumeLineGroup.getSoundInfo(sceneInd - 1);
                    if (soundInfo2.getMode() == 1) {
                        currentTimeText.setText(formatTime(ind - aiVolumeLineGroup.getHideSceneTime(sceneInd - 1, ind)));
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
}
