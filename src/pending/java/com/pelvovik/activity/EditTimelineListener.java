/*
 * Takes the timeline editing callbacks of EditManager.OnEditListener and carries each out on the
 * owning EditActivity, mostly through its static accessors and its projectModel. Edits such as
 * moving a clip between the scene list and the collage overlays, flipping, rotating and splitting
 * first record a step or action on projectModel, then change scenes, media or timeline data. Query
 * callbacks read the activity's scene index, the selected timeline data and the project mode. The
 * helper runnables and consumer hold this listener to reach the activity when they run.
 */
package com.pelvovik.activity;

import android.view.View;

import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataEffect;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataMOInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import lib.common.app.support.AccessChecker;
import lib.editor.app.v1.presenter.EditPresenter;
import lib.editor.main.manager.EditManager;
import lib.editor.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m.d.s_2;

public class EditTimelineListener implements EditManager.OnEditListener {

    /**
     * Owning activity; the helper runnables and DelayedRefreshConsumer also reach it through this
     * field.
     */
    public final EditActivity editActivity;

    public EditTimelineListener(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public void build() {
        try {
            // The position is read before the editor video is rebuilt and restored with seekTo
            // afterwards; if build throws InvalidStateException the trace is printed and no seek
            // is made.
            int seek = editActivity.getCurrentPosition2(false);
            editActivity.getEditorVideo().build(editActivity.getEditor());
            EditActivity.seekTo(editActivity, seek);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTogglePreview(boolean b) {
        editActivity.togglePreview(b);
    }

    /**
     * Collage true turns the selected overlay into a new scene in the main list; false turns the
     * current scene into an overlay. Both end by clearing the editing flag, reloading and saving a
     * draft.
     */
    @Override
    public void onSwitchTrack(boolean collage) {
        if (collage) {
            TimeDataInfo timeDataInfo = EditActivity.getDataGroupView(editActivity).getCurrentData();
            // Without selected data the call returns before recording anything, skipping the
            // shared tail too.
            if (timeDataInfo == null) {
                return;
            }
            editActivity.projectModel.recordStep(editActivity.getString(R.string.prompt_switch_spindle), 38);
            // The collage is fetched before deleteCollage so its media can still be copied into
            // the new scene.
            CollageInfo collageInfo = editActivity.projectModel.getCollage(timeDataInfo.getIndex());
            EditActivity.getMenuController(editActivity).setMenuMode(4);
            editActivity.projectModel.deleteCollage(collageInfo, false);
            EditActivity.getCollageController(editActivity).refresh();
            int index = editActivity.getCurrentIndex();
            // When an ending exists, a current index at or past the ending is clamped to the
            // last scene before it.
            if (editActivity.projectModel.getEnding() != null && index >= EditActivity.getScenes(editActivity).size() - 1) {
                index = EditActivity.getScenes(editActivity).size() - 2;
            }

            // range is the scene's start and end; e.g. [2000, 6000] has midpoint 4000, so position
            // 3000 inserts at index at time 2000, and 5000 inserts at index + 1 at time 6000.
            int[] range = editActivity.getSceneRange(index);
            int time;
            // insert before or after the current scene, whichever edge is closer
            if (editActivity.getCurrentPosition2(false) < (range[0] + range[1]) / 2) {
                time = range[0];
            } else {
                time = range[1];
                index++;
            }
            // The track index is read before the scene list changes and goes to insertTime with
            // the insertion time.
            int cur = EditActivity.getTrackIndex(editActivity);
            ArrayList<Scene> sceneArrayList = new ArrayList<>();
            // A copy of the overlay media, its timeline range reset to 0..0, is wrapped in a fresh
            // scene that initScene prepares.
            MediaObject mediaObject = collageInfo.getMediaObject().copy();
            mediaObject.setTimelineRange(0, 0);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            EditActivity.initScene(editActivity, scene);
            sceneArrayList.add(scene);
            int duration = NumberUtils.sToMs(scene.getDuration());
            EditActivity.getScenes(editActivity).add(index, scene);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb != null) {
                EditActivity.applyExtPic(editActivity, (MediaObject) scene.getAllMedia().get(0), videoOb.isExtPic, videoOb.getExtpic());
            } else {
                EditActivity.applyExtPic(editActivity, (MediaObject) scene.getAllMedia().get(0), 0, null);
            }
            if (EditActivity.getTimelineAdapter(editActivity) != null) {
                EditActivity.getTimelineAdapter(editActivity).addSceneList(sceneArrayList, index);
            }
            // Scroll position is set to the new scene's start, read after insertion; the
            // ScrollToCurrentRunnable posted below seeks there when the track view runs it.
            EditActivity.setScrollPosition(editActivity, editActivity.getSceneRange(index)[0]);
            EditActivity.getTimelineAdapter(editActivity).startLoadPicture();
            // insertTime gets the insertion point, the saved track index and the new scene's
            // length after sToMs.
            editActivity.projectModel.insertTime(time, cur, duration);
            EditActivity.getTrackView(editActivity).post(new ScrollToCurrentRunnable(this));
        } else {
            // The index is synced from the timeline adapter first; an invalid one ends the call
            // before anything is recorded.
            editActivity.setIndex(EditActivity.getTimelineAdapter(editActivity).getIndex());
            if (EditActivity.isIndexInvalid(editActivity)) return;
            editActivity.projectModel.recordStep(editActivity.getString(R.string.prompt_switch_pip), 39);
            List<Scene> Scenes = EditActivity.getScenes(editActivity);
            // An ending counts as a scene, so one clip must remain besides it: no ending and size
            // 1 shows the message, with an ending size 2 shows it and size 3 goes on.
            if (Scenes.size() <= 1 || editActivity.projectModel.getEnding() != null) {
                if (editActivity.projectModel.getEnding() == null || Scenes.size() <= 2) {
                    EditActivity.showMessage(editActivity, "At least one video");
                    return;
                }
            }
            // The range is read before removal, after which the same index names the next scene.
            int[] range = editActivity.getSceneRange(EditActivity.getSceneIndex(editActivity));
            Scene scene = Scenes.remove(EditActivity.getSceneIndex(editActivity));
            EditActivity.getTimelineAdapter(editActivity).delete(EditActivity.getSceneIndex(editActivity));
            editActivity.refreshSelection();
            // Seeks to the end of the scene now before the removed one's index, or to 0 when the
            // first scene was removed.
            int t = 0;
            if (EditActivity.getSceneIndex(editActivity) > 0) {
                t = editActivity.getSceneRange(EditActivity.getSceneIndex(editActivity) - 1)[1];
            }
            editActivity.seekAndScroll(t, false);
            // The removed scene's first media is copied and given its old range through msToS,
            // keeping the overlay at the same time span.
            MediaObject mediaObject = ((MediaObject) scene.getAllMedia().get(0)).copy();
            mediaObject.setTimelineRange(NumberUtils.msToS(range[0]), NumberUtils.msToS(range[1]));
            CollageInfo collageInfo = new CollageInfo(mediaObject, null, null);
            editActivity.projectModel.addCollage(collageInfo);
        }
        EditActivity.setEditing(editActivity, false);
        editActivity.reload(true, false);
        DraftManager.getInstance().onSaveDraft(1);
    }

    @Override
    public boolean checkActionEnable(boolean isAlert) {
        return EditActivity.isActionEnabled(editActivity, isAlert);
    }

    @Override
    public void onReverseClip() {
        if (!checkActionEnable(false)) {
            return;
        }
        EditActivity.reverseClip(editActivity, false);
    }

    @Override
    public void onFlip(boolean isVertical) {
        TimeDataInfo timeDataInfo = EditActivity.getDataGroupView(editActivity).getCurrentData();
        // For a selected sticker only a vertical request acts, toggling FLIP_TYPE_HORIZONTAL on
        // and off; a horizontal request falls to the scene branch.
        if (isVertical && timeDataInfo instanceof TimeDataSticker) {
            editActivity.projectModel.recordStep(editActivity.getString(R.string.trim_txt_Flip), 31);
            StickerInfo stickerInfo = ((TimeDataSticker) timeDataInfo).getData();
            if (stickerInfo.getFlipType() != FlipType.FLIP_TYPE_HORIZONTAL) {
                stickerInfo.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else {
                stickerInfo.setFlipType(FlipType.FLIP_TYPE_NONE);
            }
        } else if (EditActivity.getSceneIndex(editActivity) >= 0 && EditActivity.getSceneIndex(editActivity) < EditActivity.getScenes(editActivity).size()) {
            // The scene path needs a valid scene index and flips the scene's first media.
            editActivity.projectModel.recordAction(isVertical ? editActivity.getString(R.string.trim_txt_Flip) : editActivity.getString(R.string.trim_txt_Flip1));
            Scene scene = EditActivity.getScenes(editActivity).get(EditActivity.getSceneIndex(editActivity));
            MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
            AgentEvent.report("trim_use", true);
            AgentEvent.report("crop_use", true);
            AgentEvent.report(isVertical ? mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ? "crop_videolandscape" : "crop_photolandscape" : mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ? "crop_videoportrait" : "crop_photoportrait");
            // A sideways angle inverts the branch; e.g. with no flip, a vertical request sets
            // FLIP_TYPE_HORIZONTAL at angle 0 but FLIP_TYPE_VERTICAL at 90.
            if (isRotatedSideways(mediaObject) ? !isVertical : isVertical) {
                // The same flip clears; the opposite flip is cleared and replaced by a 180 degree
                // turn, as mirroring both axes equals a half turn.
                if (FlipType.FLIP_TYPE_HORIZONTAL == mediaObject.getFlipType()) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else if (FlipType.FLIP_TYPE_VERTICAL == mediaObject.getFlipType()) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                    rotateBy(mediaObject, 180);
                } else {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }
            } else {
                if (FlipType.FLIP_TYPE_VERTICAL == mediaObject.getFlipType()) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == mediaObject.getFlipType()) {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                    rotateBy(mediaObject, 180);
                } else {
                    mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                }
            }
            // The background copies the flip only when the tag's blur is not -1 and a background
            // exists, then the scene editor updates.
            Object object = scene.getTag();
            if (object instanceof ExtSceneParam) {
                ExtSceneParam extSceneParam = (ExtSceneParam) object;
                MediaObject bgMediaObject = scene.getBackground();
                if (extSceneParam.getBgBlur() != -1 && bgMediaObject != null) {
                    bgMediaObject.setFlipType(mediaObject.getFlipType());
                    EditActivity.getSceneEditor(editActivity).updateScene(scene);
                }
            }
            mediaObject.refresh();
            DraftManager.getInstance().onSaveDraft(1);
        }
    }

    /**
     * True adds 180, false subtracts 90, without wrapping, so four calls with false take 0 to
     * -360.
     */
    public final void rotateObject(boolean IS_VERTICAL_ROTATE, MediaObject mediaObject) {
        int showAngle = mediaObject.getShowAngle();
        if (IS_VERTICAL_ROTATE) {
            mediaObject.setShowAngle(showAngle + 180);
        } else {
            mediaObject.setShowAngle(showAngle - 90);
        }
    }

    /**
     * Adds angel, refreshes the media and shows the negated angle on the rotate view, as onRotate
     * does after its turn.
     */
    public final void rotateBy(MediaObject mediaObject, int angel) {
        mediaObject.setShowAngle(mediaObject.getShowAngle() + angel);
        mediaObject.refresh();
        EditActivity.getRotateView(editActivity).setAngle(-mediaObject.getShowAngle());
    }

    // true when the show angle is close to 90 or 270 degrees
    public final boolean isRotatedSideways(MediaObject mediaObject) {
        int showAngle = mediaObject.getShowAngle();
        // Java's % keeps the dividend's sign, so adding 360 before the second % maps any angle
        // into 0..359; e.g. -90 becomes 270.
        showAngle = (showAngle % 360 + 360) % 360;
        // Up to 45 off 90 or 270 counts, inclusive: 135 returns true, 136 does not, and 200, being
        // 110 and -70 off, returns false.
        if (Math.abs(showAngle - 90) > 45) {
            showAngle -= 270;
            if (Math.abs(showAngle) > 45) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRotate() {
        if (EditActivity.getRotateView(editActivity).isLockAngle()) {
            return;
        }
        if (EditActivity.getSceneIndex(editActivity) >= 0 && EditActivity.getSceneIndex(editActivity) < EditActivity.getScenes(editActivity).size()) {
            editActivity.projectModel.recordAction(editActivity.getString(R.string.trim_txt_Flip2));
            Scene scene = EditActivity.getScenes(editActivity).get(EditActivity.getSceneIndex(editActivity));
            MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
            ExtSceneParam extSceneParam;
            Object object = scene.getTag();
            AgentEvent.report("trim_use", true);
            AgentEvent.report("crop_use", true);
            AgentEvent.report(mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ? "crop_videoflipe" : "crop_photoflipe");
            // Each call adds -90, e.g. 0 to -90, and the rotate view shows the negation, 90.
            rotateObject(false, mediaObject);
            mediaObject.refresh();
            EditActivity.getRotateView(editActivity).setAngle(-mediaObject.getShowAngle());
            if (object instanceof ExtSceneParam) {
                extSceneParam = (ExtSceneParam) object;
                MediaObject bgMediaObject = scene.getBackground();
                // With blur not -1 and a background, the background gets the normalized angle; a
                // reload follows only if the scene has a transition.
                if (extSceneParam.getBgBlur() != -1 && bgMediaObject != null) {
                    bgMediaObject.setShowAngle(NumberUtils.normalizeAngle(mediaObject.getShowAngle()));
                    EditActivity.getSceneEditor(editActivity).updateScene(scene);
                    if (scene.getTransition() != null) {
                        editActivity.reload(false, false);
                    }
                }
            } else {
                // A scene without an ExtSceneParam tag gets a new one, so the angle below always
                // has somewhere to go.
                extSceneParam = new ExtSceneParam();
                scene.setTag(extSceneParam);
            }
            // The stored angle is the raw, unnormalized show angle, e.g. -270 after three turns.
            extSceneParam.setAngle(mediaObject.getShowAngle());
            EditActivity.setModified(editActivity, true);
            DraftManager.getInstance().onSaveDraft(1);
            EditActivity.setFrameVisible(editActivity, true, true);
        }
    }

    @Override
    public void setStartNature(int startNature) {
        EditActivity.applyStartNature(editActivity, startNature);
    }

    @Override
    public void onDelete() {
        EditActivity.deleteCurrent(editActivity);
    }

    @Override
    public void setNature(int nature) {
        EditActivity.applyNature(editActivity, nature);
    }

    @Override
    public boolean isReady() {
        return ((EditPresenter) editActivity.getPresenter()).isPrepared();
    }

    @Override
    public void onAddOverlay() {
        if (editActivity.projectModel.getCollageList().size() == 0) {
            editActivity.reload(true, false);
        }
        AgentEvent.report("overlapping");
        SelectMediaActivity.startForResult(editActivity, 3, true, false, 1, true, 609);
    }

    @Override
    public void invalidateTimeline() {
        EditActivity.getDataGroupView(editActivity).invalidate();
    }

    @Override
    public void onMenuClosed(int mode) {
        // For menu modes 7, 3 and 20, a DelayedRefreshConsumer, which calls resetZoomIfNeeded, is
        // attached to a chain built with 600 ms; the adjust panel is hidden in every mode.
        if (mode == 7 || mode == 3 || mode == 20) {
            s_2.j(600L, TimeUnit.MILLISECONDS)
                    .i(m.d.f0.a.b())
                    .e(m.d.v.b.a.a())
                    .f(new DelayedRefreshConsumer(this));
        }

        EditActivity.showAdjustPanel(editActivity, false);
    }

    @Override
    public void onCopyClip() {
        if (!checkActionEnable(false)) {
            return;
        }
        EditActivity.copyClip(editActivity, false);
    }

    @Override
    public void onReplace() {
        // The current scene's first media picks the argument: 1 for video, 2 for anything else.
        MediaObject object = (MediaObject) editActivity.getCurrentScene().getAllMedia().get(0);
        if (object == null) return;
        boolean isVideo = object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
        if (isVideo) {
            SelectMediaActivity.startForReplace(editActivity, 1, false, 607);
        } else {
            SelectMediaActivity.startForReplace(editActivity, 2, false, 607);
        }
    }

    @Override
    public void onCheckChanged(boolean check) {
        EditActivity.setChecked(editActivity, check);
    }

    @Override
    public void onCrop() {
        Scene scene = editActivity.getCurrentScene();
        if (((MediaObject) scene.getAllMedia().get(0)).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            // Width is cast to float so 1920 by 1080 gives about 1.78, not 1; the fourth argument
            // is the offset into the scene, e.g. 5500 - 4000 = 1500 ms, through msToS.
            CropMirrorActivity.start(editActivity, scene, (float) editActivity.videoView.getVideoWidth() / editActivity.videoView.getVideoHeight(),
                    NumberUtils.msToS(editActivity.getCurrentPosition2(false) - editActivity.getSceneRange(EditActivity.getSceneIndex(editActivity))[0]), 606);
        } else {
            CropMirrorNewActivity.start(editActivity, scene, (float) editActivity.videoView.getVideoWidth() / editActivity.videoView.getVideoHeight(),
                    NumberUtils.msToS(editActivity.getCurrentPosition2(false) - editActivity.getSceneRange(EditActivity.getSceneIndex(editActivity))[0]), 606);
        }
    }

    @Override
    public void onRefreshMenu() {
        editActivity.refreshMenu();
    }

    @Override
    public void onAudioSelected(boolean selected) {
        // The frame is hidden on audio selection except in project modes 8 and 2.
        if (editActivity.projectModel.getMode() != 8 && editActivity.projectModel.getMode() != 2) {
            EditActivity.setFrameVisible(editActivity, false, true);
        }
        EditActivity.setAudioSelected(editActivity, selected);
    }

    @Override
    public ArrayList<SoundInfo> getMusicInfos() {
        return editActivity.projectModel.getMusicList();
    }

    @Override
    public ArrayList<SoundInfo> getAudioInfos() {
        return editActivity.projectModel.getAudioList();
    }

    @Override
    public List<Scene> getSceneList() {
        return EditActivity.getScenes(editActivity);
    }

    @Override
    public int getCountByType(int type) {
        return editActivity.countByType(type);
    }

    @Override
    public void onOpenTool() {
        prepareEditor(true);
        EditActivity.getVideoToolManager(editActivity).setMode(1);
        EditActivity.showMainMenu(editActivity, false);
    }

    @Override
    public void onEditMore() {
        EditActivity.editMore(editActivity);
    }

    @Override
    public Object getCurrent() {
        TimeDataInfo dataInfo = EditActivity.getDataGroupView(editActivity).getCurrentData();
        if (dataInfo == null)
            return null;
        // The time data processor is stopped only when data is selected, before the lookup.
        EditActivity.getTimeDataProcessor(editActivity).stop();
        int mode = editActivity.projectModel.getMode();
        // Mode picks the source; within modes 3 and 4 the type code picks the getter, e.g. 31 a
        // sticker, 34 a sound, and other types give null.
        if (mode == 3) {
            return (dataInfo.getType() == 30) ? editActivity.projectModel.getSubtitle(dataInfo.getIndex())
                    : ((dataInfo.getType() == 31) ? editActivity.projectModel.getSticker(dataInfo.getIndex()) : null);
        } else if (mode == 5) {
            return editActivity.projectModel.getCollage(dataInfo.getIndex());
        } else if (mode == 4) {
            return (dataInfo.getType() == 32)
                    ? editActivity.projectModel.getMusic(dataInfo.getIndex())
                    : ((dataInfo.getType() == 33)
                    ? editActivity.projectModel.getRecord(dataInfo.getIndex())
                    : ((dataInfo.getType() == 34)
                    ? editActivity.projectModel.getSound(dataInfo.getIndex())
                    : null));
        } else if (mode == 9) {
            return editActivity.projectModel.getMOInfo(dataInfo.getIndex());
        } else if (mode == 7) {
            return editActivity.projectModel.getFilter(dataInfo.getIndex());
        } else if (mode == 6) {
            return editActivity.projectModel.getAdjust(dataInfo.getIndex());
        } else if (mode == 20) {
            if (dataInfo instanceof TimeDataEffect) {
                return ((TimeDataEffect) dataInfo).getEffectInfo();
            } else if (dataInfo instanceof TimeDataCollage) {
                return ((TimeDataCollage) dataInfo).getCollageInfo();
            } else if (dataInfo instanceof TimeDataMOInfo) {
                return editActivity.projectModel.getMOInfo(dataInfo.getIndex());
            }
        }

        return null;

    }

    @Override
    public void onRangeChanged(int progress1, int progress2) {
        EditActivity.updateRange(editActivity, progress1, progress2, false);
    }

    @Override
    public void onClearSelect() {
        EditActivity.getDataGroupView(editActivity).setSelect(-1);
        editActivity.refreshSelection();
    }

    @Override
    public void showGallery(boolean show) {
        // The gallery is loaded only when shown; hiding uses GONE, so the list takes no layout
        // space.
        if (show)
            EditActivity.getGalleryHelper(editActivity).load(editActivity);
        EditActivity.getGalleryList(editActivity).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIndexChanged(int render) {
        // The data group view may be null here, in which case the index change is dropped.
        if (EditActivity.getDataGroupView(editActivity) != null) {
            EditActivity.getDataGroupView(editActivity).setIndex(render);
        }
    }

    @Override
    public boolean canEditAtCurrent(boolean isChange) {
        return editActivity.canEditAt(editActivity.getCurrentPosition2(false), isChange);
    }

    @Override
    public void showBottomPanel(int y) {
        // The height goes into the layout params now, and the Y offset, computed from y, is
        // applied 100 ms later through postDelayed.
        prepareEditor(true);
        EditActivity.getBottomLayout(editActivity).setSelected(true);
        EditActivity.getBottomLayout(editActivity).getLayoutParams().height = y;
        EditActivity.getBottomLayout(editActivity).postDelayed(() -> setPanelOffset(y), 100);
    }

    // aligns the bottom layout with the bottom of the fragment container
    private void setPanelOffset(int height) {
        // E.g. a fragment 1600 px tall and a height of 500 put the panel's top at 1100, so its
        // bottom meets the fragment's bottom.
        EditActivity.getBottomLayout(editActivity).setY(EditActivity.findView(editActivity, R.id.fragment).getHeight() - height);
    }

    public int prepareEditor(boolean z) {
        return EditActivity.preparePanel(editActivity, z);
    }

    @Override
    public void onCropRatio() {
        EditActivity.setCropRatio(editActivity);
    }

    @Override
    public void onAddMedia() {
        // Same picker call as onAddOverlay except for the third and last arguments, and with no
        // reload.
        SelectMediaActivity.startForResult(editActivity, 3, false, false, 1, true, 620);
    }

    @Override
    public void onOpenSceneList() {
        // A SceneListRunnable is handed to AccessChecker.checkAndRun; when it runs, it applies
        // this listener's scene list to the activity.
        AccessChecker.checkAndRun(editActivity, 3, new SceneListRunnable(this), 730);
    }

    @Override
    public int getMenuHeight() {
        return EditActivity.measureMenuHeight(editActivity);
    }

    @Override
    public int getMaxLevel() {
        // 0 when the data group view is null or the delete-blank menu is GONE; otherwise the data
        // group view's own maximum level.
        return EditActivity.getDataGroupView(editActivity) == null ? 0 : (EditActivity.getDeleteBlankMenu(editActivity).getVisibility() != View.GONE ? EditActivity.getDataGroupView(editActivity).getMaxLevel() : 0);
    }

    @Override
    public int getBottomHeight() {
        return EditActivity.measureBottomHeight(editActivity);
    }

    @Override
    public void setEffectDotVisible(boolean visible) {
        EditActivity.findChildView(editActivity, R.id.iv_menu_effect_red).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEditEnd() {
    }

    @Override
    public float getNextSceneDuration() {
        // -1 means no next scene; e.g. with 3 scenes, index 2 gives 3 <= 3 and -1, while index 1
        // returns scene 2's duration unconverted from getDuration.
        return EditActivity.getScenes(editActivity).size() <= EditActivity.getSceneIndex(editActivity) + 1 ? -1 : EditActivity.getScenes(editActivity).get(EditActivity.getSceneIndex(editActivity) + 1).getDuration();
    }

    @Override
    public void onSplit() {
        AgentEvent.report("trim_use", true);
        AgentEvent.report("split");
        // In mode 1 the action check and index sync come first, and a valid index records a scene
        // step; the data split below runs in any mode.
        if (editActivity.projectModel.getMode() == 1) {
            if (!checkActionEnable(false)) {
                return;
            }
            editActivity.setIndex(EditActivity.getTimelineAdapter(editActivity).getIndex());
            if (!EditActivity.isIndexInvalid(editActivity)) {
                editActivity.recordSceneStep(editActivity.getString(R.string.index_txt_split));
            }
        }
        TimeDataInfo dataInfo = EditActivity.getDataGroupView(editActivity).getCurrentData();
        if (dataInfo != null) {
            // Split needs at least 100 ms on each side of the position; e.g. data from 1000 to
            // 3000 split at 1050 leaves 50 and shows the tip, while 2000 splits.
            if (dataInfo.getTimelineEnd() - editActivity.getCurrentPosition2(false) >= 100
                    && editActivity.getCurrentPosition2(false) - dataInfo.getTimelineStart() >= 100) {
                EditActivity.getTimeDataProcessor(editActivity).stop();
                EditActivity.recordDataStep(editActivity, editActivity.getString(R.string.index_txt_split), dataInfo.getType());
                // A false split result calls onSplitFailed after the step is already recorded.
                if (!dataInfo.split()) {
                    EditActivity.onSplitFailed(editActivity);
                }
            } else {
                EditActivity.showToast(editActivity, editActivity.getString(R.string.index_txt_tips45, "0.5"));
            }
        }
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onFreezeFrame() {
        EditActivity.freezeFrame(editActivity);
    }

    @Override
    public void onHideFrame() {
        EditActivity.setFrameVisible(editActivity, false, true);
    }

    @Override
    public void onOpenPanel() {
        EditActivity.openPanel(editActivity);
    }
}
