package com.cylerix.edit;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import app.dialog.Dialogs;
import app.dialog.SimpleDialog;
import app.draft.save.DraftSaveManager;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.SubtitleEditor;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;
import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.media.CollageThumbLoader;
import app.media.EditorUtils;
import app.shop.contract.ShopPresenter;

public class EditActivity extends BasePayActivity<ShopPresenter> implements View.OnClickListener, EditorView,
        ShopPresenter.ShopView {
    public long lastClickTime;
    public int currentIndex;  // current scene index
    public long lastSeekTime;
    public Size videoSize;
    public CenterlineView centerLine;
    public DataGroupView dataGroupView;
    public ThumbNailLineGroupController thumbNailController;
    public EditorPanelController fragmentController;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataManager;
    public SubtitleEditor captionPresenter;
    public FrameLayout previewContainer;
    public View actionBarView;
    public VirtualVideo virtualVideo;
    public String logTag = "EditActivity";
    public ExportConfiguration exportConfig = null;
    public int totalDuration = 0;
    public List<Scene> sceneList = new ArrayList<>();
    public boolean isAudioMode = false;
    public int editMode = 1;
    public int identifyType = 0;

    /**
     * Returning false lets the Handler's own handleMessage run after the callback.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            EditActivity.handleEditMessage(EditActivity.this, message);
            return false;
        }
    });

    public boolean isAutoPlaying = false;
    public SimpleDialog progressDialog = null;
    public boolean isPreviewing = false;
    public int autoSeekFrom = 0;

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
        prepareSeek(visible, progress, null);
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
                    mediaObject.setTrim(trackSound.getStart() / 1000f + mediaObject.getTrimStartValue(), trackSound.getEnd() / 1000f + mediaObject.getTrimStartValue());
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
            ((Toggleable) fragmentController.getCurrentPanelFragment()).onExitRequested();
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
                saveAndExit(dialog, v));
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
                sceneObjectNew.firstMediaObject().setTag(((VideoOb) sceneObjectNew.firstMediaObject().getTag()).clone());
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
                callbackManager.openMediaPicker(14, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 11:
                callbackManager.openMediaPicker(20, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 13:
                callbackManager.openMediaPicker(13, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 60:
                callbackManager.openMediaPicker(35, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 77:
                callbackManager.openMediaPicker(37, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 86:
                if (identifyType == 34) {
                    callbackManager.openMediaPicker(53, (ArrayList<Integer>) mediaTypes, logTag, this);
                } else if (identifyType == 44) {
                    callbackManager.openMediaPicker(54, (ArrayList<Integer>) mediaTypes, logTag, this);
                } else {
                    callbackManager.openMediaPicker(39, (ArrayList<Integer>) mediaTypes, logTag, this);
                }
                break;
            case 30:
                callbackManager.openMediaPicker(17, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 31:
                callbackManager.openMediaPicker(16, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 6:
                callbackManager.openMediaPicker(19, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 7:
                callbackManager.openMediaPicker(18, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 8:
                callbackManager.openMediaPicker(15, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            case 9:
                callbackManager.openMediaPicker(38, (ArrayList<Integer>) mediaTypes, logTag, this);
                break;
            default:
                callbackManager.openMediaPicker(-1, (ArrayList<Integer>) mediaTypes, logTag, this);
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
        for (SoundInfo soundObject : editDataManager.copyRecordings()) {
            musics.add(soundObject.getMusic());
        }
        for (SoundInfo soundObject : editDataManager.copyEffectSounds()) {
            musics.add(soundObject.getMusic());
        }
        for (SoundInfo soundObject : editDataManager.getMusicTracks()) {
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
}
