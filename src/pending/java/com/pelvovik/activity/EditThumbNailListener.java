/*
 * Answers a thumbnail timeline's callbacks by forwarding them to an EditActivity. Query methods
 * read scene lists, data groups, mode and scroll state from the activity or its project model,
 * while event methods react to taps, long-press drags, transitions and trim tips. A drag starts in
 * onLongBegin, which sets the exporting flag and hides the timeline view, and ends in onLongSort
 * or onLongUp, which show the view again and clear the flag (onLongUp clears it after a 350 ms
 * delay). Clip moves and cover refreshes are queued on DraftManager as priority-5 tasks rather
 * than run inline.
 */
package com.pelvovik.activity;

import android.graphics.RectF;

import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.transition.TransitionFragment;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.listener.OnSimpleThumbNailListener;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import app.base.utils.DisplayUtils;
import app.base.utils.LogUtils;
import app.editor.listener.OnPositionListener;
import app.editor.ui.timeline.TipPopupHelper;
import app.editor.utils.EditValueUtils;
import app.editor.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class EditThumbNailListener extends OnSimpleThumbNailListener {

    /**
     * Every callback reads or changes this activity's views, project model or playback; it is held
     * for the listener's whole lifetime.
     */
    private final EditActivity editActivity;

    public EditThumbNailListener(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public ArrayList<TimeDataInfo> getMusicDataGroupList() {
        return editActivity.getDataGroupView().getMusicDataInfoList(editActivity.projectModel);
    }

    @Override
    public ArrayList<TimeDataInfo> getDataGroupList() {
        return editActivity.getDataGroupView().getDataInfoList();
    }

    @Override
    public float getCurrentItemTime() {
        // Reads a static field of EditValueUtils rather than activity state, so every instance
        // reports the same value.
        return EditValueUtils.itemTime;
    }

    @Override
    public boolean isWelt() {
        return false;
    }

    @Override
    public int getMode() {
        return editActivity.projectModel.getMode();
    }

    @Override
    public CaptionLiteObject getCover() {
        return editActivity.projectModel.getCover();
    }

    @Override
    public MediaObject getEnding() {
        return editActivity.projectModel.getEnding();
    }

    @Override
    public List<Scene> getSceneList() {
        return editActivity.getSceneList2();
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return editActivity.getThumbScrollView();
    }

    @Override
    public void refreshMatchCut(int len) {
        // The data group view and thumbnail controller are refreshed only when they exist; the
        // match-cut view then takes len as its move status and is redrawn.
        if (editActivity.getDataGroupView() != null) {
            editActivity.getDataGroupView().refreshMatchCutData();
        }
        if (editActivity.getThumbNailController() != null) {
            editActivity.getThumbNailController().refreshMatchCutData();
        }
        editActivity.getMatchCutView().setMoveStatue(len);
        editActivity.getMatchCutView().invalidate();
    }

    @Override
    public void registerPositionListener(OnPositionListener listener) {
        editActivity.registerPositionListener(listener);
    }

    @Override
    public void unregisterPositionListener(OnPositionListener listener) {
        editActivity.unregisterPositionListener(listener);
    }

    @Override
    public void checkShowTransitionTip(RectF rectF) {
        LogUtils.log(editActivity.logTag, "checkShowTransitionTip:" + rectF.toString());
        // Edit mode 2 suppresses the tip; otherwise the rectangle is passed on with the available
        // height and the current horizontal scroll offset.
        if (editActivity.getEditMode() == 2)
            return;
        TipPopupHelper timelineController = editActivity.getTimelineController();
        timelineController.showTransitionTip(editActivity, rectF, editActivity.availableHeight, editActivity.getThumbScrollView().getScrollX());
    }

    @Override
    public boolean isShowMenu() {
        return editActivity.isMenuShowing();
    }

    @Override
    public boolean checkActionEnable(boolean show) {
        return editActivity.canApplyChange(show);
    }

    @Override
    public int getIndexStartTime(int i) {
        // Element 0 of the scene range is the scene's start time.
        return editActivity.getSceneRange(i)[0];
    }

    @Override
    public boolean isRemaining() {
        return editActivity.isEditingEnabled();
    }

    @Override
    public int getTransitionIndex() {
        return editActivity.getTrackIndex();
    }

    @Override
    public void onLoad(int index, boolean fullClip) {
        // Indexes outside the scene list are ignored.
        if (index < 0 || index >= editActivity.getSceneList2().size()) return;
        Scene scene = editActivity.getSceneList2().get(index);
        // Reload the scene as a copy without its transition
        Scene cur = scene.copy();
        cur.setTransition(null);
        MediaObject mediaObject = cur.getAllMedia().get(0).copy();
        // The first media is copied and widened to its full intrinsic duration; image media
        // instead get the fixed range 0 to 30.
        mediaObject.setTimeRange(0, mediaObject.getIntrinsicDuration());
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mediaObject.setTimeRange(0, 30);
        }
        cur.getAllMedia().set(0, mediaObject);
        // The original scene is removed before the copy is inserted at the same index, so that
        // slot holds one entry; the current index is then set from the video duration passed
        // through s2ms, and any failure is only logged.
        try {
            editActivity.getVirtualVideo().removeScene(scene);
            editActivity.getVirtualVideo().addScene(cur, index);
            editActivity.setCurrentIndex(NumberUtils.s2ms(editActivity.getVirtualVideo().getDuration()));
        } catch (Exception e) {
            LogUtils.log(editActivity.logTag, "onLoad:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onClickCover() {
        // Cover editing is refused while actions are disabled, passing false as the show flag.
        if (!checkActionEnable(false)) {
            return;
        }
        AgentEvent.report("cover");
        editActivity.onDraftReady();
    }

    @Override
    public void onEnding() {
        editActivity.appendEndingClip(true);
    }

    @Override
    public void setSceneList(List<Scene> list) {
        // The activity's list is always replaced; the draft helper's copy is updated only once the
        // helper is ready.
        editActivity.setSceneList2(list);
        if (editActivity.isDraftHelperReady()) {
            editActivity.getDraftManagerHelper().setSceneList(list);
        }
    }

    @Override
    public void onSaveDraft(int delay) {
        DraftManager.getInstance().onSaveDraft(delay);
    }

    @Override
    public boolean onMute(boolean muteVolume) {
        // Returns false and leaves the view state untouched when actions are disabled; otherwise
        // applies the mute state and returns true.
        if (!checkActionEnable(false))
            return false;
        editActivity.applyViewState(muteVolume, true);
        return true;
    }

    @Override
    public void onAiScene(int index) {
        // Both index updates depend on the draft manager helper existing; the volume line group
        // gets the index with false as its second argument.
        if (editActivity.getDraftManagerHelper() != null) {
            editActivity.getDraftManagerHelper().setAiSceneIndex(index);
            editActivity.getVolumeLineGroup().setIndex(index, false);
        }
    }

    /**
     * Clears the exporting flag set by onLongBegin; onLongUp runs it as a delayed callback.
     */
    private void resetDragState() {
        editActivity.setExporting(false);
    }

    /**
     * pressStartTime holds the pressed scene's start and pressTimeOffset the playhead's distance
     * into it, e.g. a start of 4000 with position 5200 gives an offset of 1200.
     */
    private int pressStartTime = 0;
    private int pressTimeOffset = 0;

    @Override
    public void onSeekTo(int index, int time, boolean isManual) {
        editActivity.setSceneDuration(index);
    }

    @Override
    public void onSaveMediaStep(String key, int value) {
        editActivity.projectModel.saveMediaStep(key, value);
    }

    @Override
    public void onLongBegin(int index) {
        editActivity.refreshState(false, true);
        editActivity.setExporting(true);
        pressStartTime = editActivity.getSceneRange(index)[0];
        pressTimeOffset = editActivity.getCurrentPosition2(false) - pressStartTime;
        editActivity.getTimeLineView().setHide(true);
    }

    @Override
    public void onLongSort(int index, int pos) {
        // In mode 1 the state refresh follows whether the edit menu is currently showing.
        if (editActivity.projectModel.getMode() == 1) {
            editActivity.refreshState(editActivity.getEditMenuFragment().isShowing(), true);
        }
        editActivity.pausePlayback();
        editActivity.setIndex(index);
        // Dropping a clip on its own slot restores the timeline and flag and returns without
        // reporting events or queuing a move.
        if (index == pos) {
            editActivity.setExporting(false);
            editActivity.getTimeLineView().setHide(false);
            return;
        }
        AgentEvent.report("sort_save");
        AgentEvent.report("trim_use");
        editActivity.refreshSceneView();
        // The move runs as a priority-5 task on DraftManager, so the reorder completes after this
        // method returns.
        DraftManager.getInstance().execute(new RunnablePriority(5, new MoveClipTask(this, index, pos)));

        // A cover refresh is queued only while covers are shown and the cover info exists and
        // reports no change.
        if (ThumbNailLineGroup.isShowCover) {
            MediaCoverInfo coverInfo = editActivity.projectModel.getCoverInfo();
            if (coverInfo != null && !coverInfo.isChange()) {
                DraftManager.getInstance().execute(new RunnablePriority(5, new RefreshEditorTask(this)));
            }
        }
        editActivity.getTimeLineView().setHide(false);
        editActivity.setExporting(false);
    }

    @Override
    public void onLongUp(boolean isNext, int index) {
        if(editActivity.getEditMenuFragment() != null && editActivity.getEditMenuFragment().isShowing()) {
            editActivity.refreshState(true, true);
        }
        editActivity.pausePlayback();
        editActivity.setIndex(index);
        int[] timeRange = editActivity.getSceneRange(editActivity.getSourceIndex());
        int scrollPosition;
        // The scroll target sits 50 inside the source scene: past its start when isNext, else
        // before its end, e.g. range [3000, 8000] gives 3050 or 7950.
        if (isNext) {
            scrollPosition = timeRange[0] + 50;
        } else {
            scrollPosition = timeRange[1] - 50;
        }
        editActivity.setScrollPosition(scrollPosition);

        editActivity.refreshPreview(false, false);
        editActivity.seekAndScroll(editActivity.getScrollPosition(), false);
        if (editActivity.previewFrame != null) {
            // The exporting flag stays set for 350 ms after the drop, and is cleared this way only
            // when a preview frame exists to post on.
            editActivity.previewFrame.postDelayed(() -> resetDragState(), 350);
        }
        editActivity.getTimeLineView().setHide(false);

        // The backup is rebuilt from scene copies, and ExtSceneParam tags are cloned so backup
        // scenes hold their own tag objects.
        editActivity.getSceneListBackup().clear();
        for (int i = 0; i < editActivity.getSceneList2().size(); i++) {
            Scene scene = editActivity.getSceneList2().get(i).copy();
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                scene.setTag((((ExtSceneParam) tag).clone()));
            }
            editActivity.getSceneListBackup().add(scene);
        }
    }

    @Override
    public void onScene(int index) {
        editActivity.pausePlayback();
        editActivity.setIndex(index);
        // Only edit mode 1 reacts to a scene tap.
        if (editActivity.getEditMode() == 1) {
            if (isRemaining()) {
                editActivity.handleRemaining();
            } else {
                // Index -1 means nothing is selected and leaves edit mode; any other index clears
                // the checked and data group selections first.
                if (index != -1) {
                    editActivity.getEditorHelper().setCheckedIndex(-1);
                    editActivity.getDataGroupView().setIndex(-1);
                    editActivity.setLastClickTime(System.currentTimeMillis());
                    editActivity.setSceneEditing(false);
                    // The scene menu is shown unless an ending exists and the source index is the
                    // last scene.
                    if (editActivity.projectModel.getEnding() == null || editActivity.getSourceIndex() < editActivity.getSceneList2().size() - 1) {
                        editActivity.showSceneMenu(true, true);
                    }
                } else {
                    editActivity.exitEditMode();
                }
            }
        }
    }

    @Override
    public void onTransition(int index) {
        editActivity.getTimelineController().dismiss(editActivity);
        // Tapping the transition already open in a TransitionFragment only dismisses the tip.
        if (editActivity.getTrackIndex() == index && editActivity.getEditorHelper().getCurrentFragment() instanceof TransitionFragment) {
            return;
        }
        editActivity.pausePlayback();
        // The last scene has no following clip, so no transition can be opened for it.
        if (index + 1 >= editActivity.getSceneList2().size()) {
            return;
        }
        editActivity.setTrackIndex(index);
        Scene curClip = editActivity.getSceneList2().get(index);
        float curClipDuration = curClip.getDuration();
        float nextClipDuration = editActivity.getSceneList2().get(index + 1).getDuration();

        // Both clips must last at least 0.2, but a following clip with zero duration is accepted.
        if (curClipDuration < 0.2f || (nextClipDuration !=0 && nextClipDuration < 0.2f)) {
            editActivity.showMessageText(editActivity.getString(R.string.index_txt_tips45, "0.2"));
        } else {
            int mode = getMode();
            // Mode 11 is set below, so edit mode is exited only when not already in it.
            if (mode != 11) {
                editActivity.exitEditMode();
            }
            editActivity.onPreviewReady();

            int[] sceneRange = editActivity.getSceneRange(index);
            // Scrolls to 500 before the current scene's end.
            editActivity.setScrollPosition(sceneRange[1] - 500);
            editActivity.projectModel.setMode(11);
            editActivity.getThumbNailController().setIndex(-1);
            // The default duration is half of the smaller of half the current clip and the whole
            // next clip, e.g. 4 and 1.5 give min(2, 1.5) / 2 = 0.75.
            float duration = Math.min(curClipDuration / 2f, nextClipDuration) / 2f;
            editActivity.getEditorHelper().showTransition(duration, curClip.getTransition(),
                    editActivity.getTrackIndex());
        }

    }

    /**
     * Zero means not yet set; the first trim tip fills it with the screen width.
     */
    private int tipThreshold;

    @Override
    public void onTrimTipsShow(RectF rectF, RectF rectF2) {
        if (tipThreshold == 0) {
            tipThreshold = DisplayUtils.getScreenWidth();
        }
        int scrollX = editActivity.getThumbScrollView().getScrollX();
        // The left edge comes from rectF unless it has scrolled off the left side, in which case
        // rectF2 is used; either is then shifted by scrollX into visible coordinates, e.g. scrollX
        // 300 and rectF.left 200 switches to rectF2.left.
        float realLeft = rectF.left;
        if (realLeft - scrollX < 0) {
            realLeft = rectF2.left;
        }
        realLeft -= scrollX;
        if (!(realLeft < 0) && realLeft > tipThreshold) {
        }
    }
}
