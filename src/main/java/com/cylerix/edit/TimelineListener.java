/*
 * Connects the thumbnail timeline to the edit screen by forwarding each timeline callback to the
 * owning EditActivity, which holds the scenes, playback and edit-mode state. A long-press drag
 * runs through three callbacks in turn. onLongBegin records the pressed scene's start and the
 * playhead offset into it, sets isDragging and hides the data timeline. onLongSort either ends the
 * drag when the scene did not move or queues a ClipAdjustTask on the draft saver. onLongUp reloads
 * the video and then rebuilds the backup scene copies. onLoad swaps one scene in the virtual video
 * for an untrimmed copy, and onTransition opens the transition menu for the gap after a tapped
 * scene.
 */
package com.cylerix.edit;

import android.graphics.RectF;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.function.transition.TransitionFragment;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.model.RunnablePriority;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.edit.DataTimeLineView;
import com.cylerix.view.edit.listener.OnSimpleThumbNailListener;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.draft.save.DraftSaveManager;
import app.edit.tip.EditTipManager;
import app.editor.host.PositionListener;
import app.media.EditorUtils;
import app.media.ScreenConfig;

public class TimelineListener extends OnSimpleThumbNailListener {

    /**
     * Owning screen; every callback reads or changes scene, playback and menu state through it.
     */
    final EditActivity editActivity;

    public TimelineListener(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public ArrayList<TimeDataInfo> getDataGroupList() {
        return editActivity.getDataGroupView().getDataInfoList();
    }

    @Override
    public void onAiScene(int position) {
        if (editActivity.getAiSceneController() != null) {
            editActivity.getAiSceneController().selectSoundIndex(position);
            editActivity.getAiVolumeLineGroup().setIndex(position, false);
        }
    }

    @Override
    public float getCurrentItemTime() {
        // Returns the shared ScreenConfig.zoomTime rather than a per-item value, so the result
        // depends only on the current zoom.
        return ScreenConfig.zoomTime;
    }

    /**
     * Start of the long-pressed scene, taken from getSceneTimeRange in onLongBegin.
     */
    public int itemStartTime = 0;
    /**
     * Distance from that scene's start to the playhead at press time, e.g. a scene starting at
     * 4000 with the playhead at 5200 gives 1200; negative if the playhead sat before the scene.
     */
    public int pressOffset = 0;

    @Override
    public void onLongBegin(int index) {
        editActivity.getTipManager().dismissTransitionTip(editActivity);
        EditActivity.setPreviewState(editActivity, false, true);
        editActivity.isDragging = true;
        itemStartTime = editActivity.getSceneTimeRange(index)[0];
        pressOffset = editActivity.getCurrentPosition() - itemStartTime;
        EditActivity.getDataTimeLineView(editActivity).setHide(true);
    }

    @Override
    public void onLongSort(int index, int dest) {
        // Only in edit mode 1 does the preview state follow the edit menu's visibility; other
        // modes keep the state onLongBegin set.
        if (editActivity.editDataManager.getEditMode() == 1) {
            EditActivity.setPreviewState(editActivity, EditActivity.getEditMenuFragment(editActivity).isVisible(), true);
        }
        editActivity.pausePlayback();
        editActivity.setIndex(index);
        // Dropping a scene at its own index ends the drag with no report and no save task, undoing
        // the flag and hide from onLongBegin.
        if (index == dest) {
            editActivity.isDragging = false;
            EditActivity.getDataTimeLineView(editActivity).setHide(false);
            return;
        }
        AgentEvent.report("sort_save");
        AgentEvent.report("trim_use");
        // The reorder itself runs later as ClipAdjustTask at priority 5 on the draft save queue;
        // the drag flag and timeline are restored right away without waiting for it.
        editActivity.showLoading();
        DraftSaveManager.getInstance().post(new RunnablePriority(
                5, new ClipAdjustTask(this, index, dest)));
        EditActivity.getDataTimeLineView(editActivity).setHide(false);
        editActivity.isDragging = false;
    }

    @Override
    public void onLongUp(boolean first, int currentIndex, final Runnable callback) {
        if (EditActivity.getEditMenuFragment(editActivity) != null && EditActivity.getEditMenuFragment(editActivity).isVisible()) {
            EditActivity.setPreviewState(editActivity, true, true);
        }
        editActivity.pausePlayback();
        editActivity.setIndex(currentIndex);

        // Reads the current scene after setIndex and puts the scroll offset one scene gap inside
        // it: after its start when first is true, before its end otherwise; range [3000, 8000]
        // with gap 100 gives 3100 or 7900.
        int[] startEndArr = editActivity.getSceneTimeRange(editActivity.getCurrentSceneIndex());
        EditActivity.setScrollOffset(editActivity, first ? startEndArr[0] + editActivity.getSceneGap() : startEndArr[1] - editActivity.getSceneGap());
        // The rebuild, and with it the caller's callback, runs only when loadVideo invokes its
        // completion runnable.
        editActivity.loadVideo(false, () -> rebuildSceneList(callback), 0);
    }

    private void resetSceneState() {
        editActivity.isDragging = false;
    }

    /**
     * Runs the callback first, restores the clip state at the saved scroll offset, clears
     * isDragging 350 ms later through the video view (only if one exists) and shows the data
     * timeline again.
     */
    private void rebuildSceneList(final Runnable callback) {
        if (callback != null) {
            callback.run();
        }
        editActivity.setClipState(EditActivity.getScrollOffset(editActivity), true);
        if (null != editActivity.videoView) {
            editActivity.videoView.postDelayed(() -> resetSceneState(), 350);
        }
        DataTimeLineView timeLineView = EditActivity.getDataTimeLineView(editActivity);
        timeLineView.setHide(false);

        // 更新backupScenes
        editActivity.getBackupScenes().clear();
        // Each backup is a Scene copy whose ExtSceneParam tag and first media's VideoOb tag are
        // replaced with new instances, so the backups do not share those tag objects with the live
        // scenes.
        for (int i = 0; i < editActivity.getScenes().size(); i++) {
            Scene scene = editActivity.getScenes().get(i).copy();
            if (scene.getTag() instanceof ExtSceneParam) {
                scene.setTag(((ExtSceneParam) scene.getTag()).clone());
            }
            if (scene.firstMediaObject().getTag() instanceof VideoOb) {
                scene.firstMediaObject().setTag(new VideoOb((VideoOb) scene.firstMediaObject().getTag()));
            }
            editActivity.getBackupScenes().add(scene);
        }
    }

    @Override
    public boolean onMute(boolean mute) {
        // When editing is not allowed, returns false and leaves the sound state unchanged.
        if (!checkActionEnable(false)) {
            return false;
        }

        editActivity.setSoundMute(mute, true);
        return true;
    }

    /**
     * Delegates to checkEditAllowed; onMute and onClickCover both pass false before acting.
     */
    @Override
    public boolean checkActionEnable(boolean dismissRecommendDialog) {
        return editActivity.checkEditAllowed(dismissRecommendDialog);
    }

    @Override
    public CaptionLiteObject getCover() {
        return editActivity.editDataManager.getCoverLiteObject();
    }

    @Override
    public void onClickCover() {
        if (!checkActionEnable(false)) {
            return;
        }
        AgentEvent.report("cover");
        editActivity.openCoverEditor();
    }

    @Override
    public void onScene(int index) {
        editActivity.pausePlayback();
        editActivity.setIndex(index);
        // Pausing and setIndex always happen; everything below runs only when editMode3 is 1.
        if (editActivity.editMode3 == 1) {
            // When isRemaining is true the player only seeks to the current position and the
            // selection is left as it is.
            if (isRemaining()) {
                editActivity.seekToCurrentPosition();
                return;
            }
            // A real index clears the data-group selection, stamps lastClickTime and leaves scene
            // editing; index -1 only refreshes the menu.
            if (index != -1) {
                editActivity.editDataManager.setSelectedIndex(-1);
                editActivity.getDataGroupView().setIndex(-1);
                editActivity.lastClickTime = System.currentTimeMillis();
                editActivity.getSceneEditor().exitEditing();
                // Trim mode is toggled off unless an ending media exists and the current scene is
                // the last, e.g. with 5 scenes and an ending, index 4 skips it.
                if (editActivity.editDataManager.getEndingMedia() == null || editActivity.getCurrentSceneIndex() < editActivity.getScenes().size() - 1) {
                    editActivity.toggleTrimMode(false);
                    editActivity.onUpdate(); // the open trim menu shows the scene's trim handles
                }
            } else {
                editActivity.refreshMenuState();
            }
        }
    }

    @Override
    public void onEnding() {
        editActivity.addEndingScene(true);
    }

    @Override
    public void onTransition(int index) {
        editActivity.getTipManager().dismissTransitionTip(editActivity);
        // Tapping the transition that is already open in the transition fragment does nothing.
        if (editActivity.getTransitionIndex() == index && EditActivity.getMenuController(editActivity).getCurrentFragment() instanceof TransitionFragment) {
            return;
        }

        editActivity.pausePlayback();

        // The incoming index names the scene before the gap; after the increment it names the
        // scene after it, so a tap after the last scene returns.
        index++;
        if (index >= editActivity.getScenes().size()) {
            return;
        }

        // Stored before the duration check, so it stays set even when the check below rejects the
        // gap.
        editActivity.setTransitionIndex(index - 1);
        Scene former = editActivity.getScenes().get(index - 1);
        Scene behind = editActivity.getScenes().get(index);
        float minDuration = 0.2f;
        // Either neighbour shorter than 0.2 shows a toast and stops; a following scene of zero
        // duration is exempt from the check.
        if (former.getDuration() < minDuration || (behind.getDuration() != 0 && behind.getDuration() < minDuration)) {
            editActivity.showToast(editActivity.getString(R.string.index_txt_tips45, String.valueOf(minDuration)));
            return;
        }

        if (getMode() != 11) {
            editActivity.refreshMenuState();
        }

        editActivity.enterTransitionMode();

        // Scrolls to 500 before the end of the scene ahead of the gap.
        EditActivity.setScrollOffset(editActivity, editActivity.getSceneTimeRange(index - 1)[1] - 500);
        editActivity.editDataManager.setEditMode(11);
        EditActivity.getThumbNailController(editActivity).setIndex(-1);
        float maxDuration = 10f;
        // Offered length is half the shorter neighbour, capped at 10: scenes of 3 and 30 give 1.5,
        // while 40 and 50 give 10.
        float transitionDuration = Math.min(Math.min(former.getDuration() / 2f, behind.getDuration() / 2f), maxDuration);
        EditActivity.getMenuController(editActivity).showTransition(transitionDuration, former.getTransition(), editActivity.getTransitionIndex());
    }

    @Override
    public void onTrimTipsShow(RectF transitionRect, RectF effectRectF) {
        if (trimThreshold == 0) {
            trimThreshold = DisplayUtil.getScreenWidth();
        }
        RectF correctTransitionRect = transitionRect;
        float left = correctTransitionRect.left - editActivity.getThumbScroll().getScrollX() < 0 ? effectRectF.left : correctTransitionRect.left;
        float dis = left - editActivity.getThumbScroll().getScrollX();
        if (dis >= 0 && dis > trimThreshold) {
        }
    }

    /**
     * Zero until the first onTrimTipsShow call, which sets it to the screen width.
     */
    public int trimThreshold = 0;

    @Override
    public void refreshMatchCut(int status) {
        // Each target is null-checked before its match-cut data is refreshed; the drag view then
        // gets the status and is redrawn.
        if (editActivity.getDataGroupView() != null) {
            editActivity.getDataGroupView().refreshMatchCutData();
        }
        if (EditActivity.getThumbNailController(editActivity) != null) {
            EditActivity.getThumbNailController(editActivity).refreshMatchCutData();
        }
        editActivity.getDragView().setMoveStatue(status);
        editActivity.getDragView().invalidate();
    }

    @Override
    public void registerPositionListener(PositionListener l) {
        editActivity.registerPositionListener(l);
    }

    @Override
    public void unregisterPositionListener(PositionListener l) {
        editActivity.unregisterPositionListener(l);
    }

    @Override
    public void onSeekTo(int position, int ms, boolean checked) {
        editActivity.seekTo(position, false);
    }

    @Override
    public boolean isRemaining() {
        return editActivity.isSingleDeletableVideo();
    }

    @Override
    public MediaObject getEnding() {
        return editActivity.editDataManager.getEndingMedia();
    }

    @Override
    public boolean isShowMenu() {
        return editActivity.isShowMenu();
    }

    @Override
    public int getTransitionIndex() {
        return editActivity.getTransitionIndex();
    }

    @Override
    public List<Scene> getSceneList() {
        return editActivity.getSceneList(); // the timeline reorders the project's own list
    }

    @Override
    public void setSceneList(List<Scene> sceneList, boolean remaining) {
        // The remaining flag is not read; the AI scene controller receives the same list only in
        // AI mode.
        EditActivity.setSceneList(editActivity, sceneList);
        if (editActivity.isAiMode()) {
            editActivity.getAiSceneController().setScenes(sceneList);
        }
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return editActivity.getThumbScroll();
    }

    @Override
    public void checkShowTransitionTip(RectF rectF) {
        UiLogger.logDebug(editActivity.logTag, "checkShowTransitionTip:" + rectF.toString());
        // No tip is shown when editMode3 is 2; otherwise it is placed using the screen height and
        // the current horizontal scroll.
        if (editActivity.editMode3 == 2) {
            return;
        }
        final EditTipManager tipManager = editActivity.getTipManager();
        tipManager.showTransitionTip(editActivity, rectF, editActivity.screenHeight, editActivity.getThumbScroll().getScrollX());
    }

    @Override
    public void onSaveMediaStep(String path, int step) {
        editActivity.editDataManager.recordStep(path, step);
    }

    @Override
    public void onSaveDraft(int index) {
        DraftSaveManager.getInstance().save(index);
    }

    @Override
    public void onLoad(int index, final boolean first) {
        // Out-of-range indices are ignored, and first is not read. The replacement is a copy with
        // its own tags, no transition, and its first media reset to the full intrinsic length, or
        // 0 to 30 for an image.
        if (index >= 0 && index < editActivity.getScenes().size()) {
            Scene srcScene = editActivity.getScenes().get(index);
            Scene scene = srcScene.copy();
            if (scene.getTag() instanceof ExtSceneParam) {
                scene.setTag(((ExtSceneParam) scene.getTag()).clone());
            }
            if (scene.firstMediaObject().getTag() instanceof VideoOb) {
                scene.firstMediaObject().setTag(new VideoOb((VideoOb) scene.firstMediaObject().getTag()));
            }
            scene.setTransition(null);
            MediaObject cloneMediaObject = scene.firstMediaObject().copy();
            cloneMediaObject.setTrim(0, cloneMediaObject.getIntrinsicDuration());
            if (cloneMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                cloneMediaObject.setTrim(0, 30);
            }
            // Writes the untrimmed clone into slot 0 of the list returned by the copy's
            // getAllMedia.
            scene.getAllMedia().set(0, cloneMediaObject);
            try {
                // The source scene is removed before the copy is inserted at the same index, and
                // the total duration is then recomputed through secondsToMillis. An exception is
                // only logged, leaving whatever state the removal or insertion had reached.
                editActivity.getVirtualVideo().removeScene(srcScene);
                editActivity.getVirtualVideo().insertScene(scene, index);
                editActivity.setTotalDuration(EditorUtils.secondsToMillis(editActivity.getVirtualVideo().getDuration()));
            } catch (Exception e) {
                UiLogger.logDebug(editActivity.logTag, "onLoad:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isWelt() {
        return false;
    }

    @Override
    public int getMode() {
        return editActivity.editDataManager.getEditMode();
    }

    @Override
    public int getIndexStartTime(int index) {
        // The same value onLongBegin stores in itemStartTime.
        return editActivity.getSceneTimeRange(index)[0];
    }

}
